/*
 * Shows a list of video source rows, each with an icon, a display name and a radio button, and
 * tracks which single row is checked. The host fills the rows through setItems and may preselect
 * one with setCheckedPosition. Both that setter and a row tap go through updateCheckedPosition,
 * which stores the index and rebinds every row so that at most one radio is checked. After a tap,
 * the listener gets the checked index 50 ms later on the main thread.
 */
package com.vivo.agent.view.card.qatopview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vivo.agent.R
import com.vivo.agent.base.handler.TaskExecutor
import com.vivo.agent.base.util.ImageLoader
import com.vivo.agent.util.LogUtils
import com.vivo.agent.view.custom.ComRoundImageView
import java.util.concurrent.TimeUnit

class MovieSrcAdapter(val context: Context, private val itemClickListener: OnItemClickListener) :
    RecyclerView.Adapter<MovieSrcAdapter.ItemViewHolder>() {

    companion object {
        private const val TAG = "MovieSrcAdapter"
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Only stored and returned for the caller through setPosition and getPosition; binding never
     * reads it.
     */
    private var position = RecyclerView.NO_POSITION

    /**
     * Index of the checked row, or NO_POSITION (-1) when none is checked; every bind compares its
     * row against it.
     */
    private var checkedPosition = RecyclerView.NO_POSITION

    /**
     * Null until setItems is called, and getItemCount reports 0 while it is null.
     */
    private var items: ArrayList<QaCardInfo>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        LogUtils.i(TAG, "onCreateViewHolder")
        return ItemViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.movie_qa_source_list_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        LogUtils.i(TAG, "onBindViewHolder = " + holder.nameView.text)
        // With no items set, info is null, so the loader gets a null icon address and the name
        // text is cleared.
        val info = items?.get(position)
        ImageLoader.getInstance().loadImageWithFlag(
            context, info?.icon,
            holder.icon, R.drawable.shape_all_img_default_background,
            R.drawable.shape_all_img_default_background, false
        )
        // Only four known source keys map to a display name; any other key, or a null one, gives
        // null and leaves the name empty.
        val name = when (info?.source) {
            "maoyan" -> {
                "猫眼"
            }
            "tencent" -> {
                "腾讯视频"
            }
            "youku" -> {
                "优酷"
            }
            "iqiyi" -> {
                "爱奇艺"
            }
            else -> {
                null
            }
        }
        holder.nameView.text = name
        holder.checkBox.isChecked = position == checkedPosition
        // The tap handler reads itemIndex at click time instead of capturing position, so a
        // recycled holder reports the row it shows now.
        holder.itemIndex = position
        holder.rootView.setOnClickListener {
            LogUtils.i(TAG, "holder.viewHolder.setOnClickListener")
            // Example: tapping row 2 while row 0 is checked sets checkedPosition to 2, rebinds all
            // rows and checks row 2's radio at once; tapping the already checked row skips this
            // but still notifies.
            if (checkedPosition != holder.itemIndex) {
                updateCheckedPosition(holder.itemIndex)
                holder.checkBox.isChecked = true
            }
            // checkedPosition is read when the delayed task runs, so a change made within those 50
            // ms is what the listener receives.
            TaskExecutor.getInstance().scheduleOnMainDelayed({
                itemClickListener.onItemClick(checkedPosition)
            }, 50, TimeUnit.MILLISECONDS)
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * Replaces the list without notifying; rows refresh on the next notify, such as the one
     * setCheckedPosition triggers.
     */
    fun setItems(list: ArrayList<QaCardInfo>) {
        this.items = list
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    fun getPosition(): Int {
        return this.position
    }

    fun setCheckedPosition(checkedPosition: Int) {
        updateCheckedPosition(checkedPosition)
    }

    fun getCheckedPosition(): Int {
        return checkedPosition
    }

    private fun updateCheckedPosition(checkedPosition: Int) {
        this.checkedPosition = checkedPosition
        // Rebinding every row clears the previously checked radio; without it two rows could show
        // as checked.
        notifyDataSetChanged()
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemIndex = 0
        val icon: ComRoundImageView = itemView.findViewById(R.id.src_icon)
        val nameView: TextView = itemView.findViewById(R.id.src_name)
        val checkBox: RadioButton = itemView.findViewById(R.id.src_check_box)
        val rootView: View = itemView;

        init {
            // The radio ignores taps so that each click reaches rootView's listener.
            checkBox.isClickable = false
            // The drawable is looked up by name in the vivo package at runtime; getIdentifier
            // returns 0 when no such resource exists.
            checkBox.setButtonDrawable(
                context.resources.getIdentifier(
                    "vigour_btn_radio_light",
                    "drawable", "vivo"
                )
            )
            icon.setRadius(8f)
        }

    }
}
