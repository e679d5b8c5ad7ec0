/*
 * Binds two parallel lists into privacy dialog rows, pairing the title and content at the same
 * position.
 */
package com.vivo.agent.view.adapter

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vivo.agent.R
import com.vivo.agent.base.util.RomVersionUtil

class PrivacyDialogAdapter : RecyclerView.Adapter<PrivacyDialogAdapter.ViewHolder>() {

    /**
     * Both lists must be assigned before the RecyclerView asks for the count, since reading an
     * unset lateinit property throws.
     */
    lateinit var titles: List<String>
    lateinit var contents: List<String>

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tv_item_dialog_privacy_title)
        val contentView: TextView = itemView.findViewById(R.id.tv_item_dialog_privacy_content)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_privacy, parent, false);
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.titleView.text = titles[position]
        holder.contentView.text = contents[position]

        // On ROM 13 or later the title is set to 12sp; on older ROMs it keeps the layout's own
        // size.
        if(RomVersionUtil.isRomAtLeast13()) {
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }
    }

    override fun getItemCount(): Int {
        // Lists of different lengths give zero rows, so a mismatch shows nothing instead of
        // indexing past the shorter list.
        if (titles.size == contents.size) {
            return titles.size
        }
        return 0
    }
}
