/*
 * Shows a novel's chapter list in a RecyclerView, one inflated catalogue row per NovelArticleBean.
 * RecyclerView calls onCreateViewHolder, which builds a CatalogueHolder, and onBindViewHolder,
 * which runs the base bind hook and then CatalogueHolder.bind to set the chapter text,
 * reading-state colour, marquee and mark icon. Clicks go to the listener stored in BaseAdapter,
 * with the row's current adapter position.
 */
package com.vivo.agent.executor.screen.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.vivo.agent.R
import com.vivo.agent.content.model.screen.bean.NovelArticleBean
import com.vivo.agent.executor.screen.base.BaseAdapter
import com.vivo.agent.executor.screen.base.BaseViewHolder
import com.vivo.agent.util.LogUtils

class CatalogueAdapter(recyclerView: RecyclerView) :
    BaseAdapter<NovelArticleBean>(recyclerView.context) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because every holder comes from createItemViewHolder, which returns a
        // CatalogueHolder.
        bindViewHolder(holder as BaseViewHolder<NovelArticleBean>, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is ignored, so all rows share one layout.
        return createItemViewHolder(parent, viewType)
    }

    fun createItemViewHolder(parent: ViewGroup, i: Int): BaseViewHolder<NovelArticleBean> {
        val view: View = LayoutInflater.from(getContext()).inflate(R.layout.screen_catalogue_item, parent, false)
        return CatalogueHolder(view)
    }

    override fun bindViewHolder(holder: BaseViewHolder<NovelArticleBean>, position: Int) {
        super.bindViewHolder(holder, position)
        if (holder is CatalogueHolder) {
            holder.bind(position)
        }
    }

    companion object {}

    inner class CatalogueHolder constructor(itemView: View) :
        BaseViewHolder<NovelArticleBean>(itemView) {
        /**
         * The three text colours are resolved once when the holder is created and reused on every
         * bind.
         */
        private val readedColor: Int
        private val readingColor: Int
        private val normalColor: Int
        private val icon: ImageView
        private val descView: TextView
        private val markView: ImageView

        init {
            readedColor =
                ContextCompat.getColor(getContext(), R.color.screen_catalogue_readed)
            readingColor =
                ContextCompat.getColor(getContext(), R.color.screen_catalogue_reading)
            normalColor =
                ContextCompat.getColor(getContext(), R.color.screen_catalogue_nomal)
            icon = itemView.findViewById(R.id.iv_catalogue_item_icon)
            descView = itemView.findViewById(R.id.tv_catalogue_item_desc)
            markView = itemView.findViewById(R.id.iv_mark)
            snapshootBackground()
        }

        // Applies the system list selector background when the vivo theme provides it
        private fun snapshootBackground() {
            try {
                val id =
                    getContext().resources.getIdentifier("vigour_list_background_selector_light", "drawable", "vivo")
                // getIdentifier returns 0 when the drawable is absent, and then the layout's own
                // background is kept.
                if (id > 0) {
                    itemView.background =
                        ContextCompat.getDrawable(getContext(), id)
                }
            } catch (e: Exception) {
                LogUtils.debug("TimeBreAdapter", "Exception: " + e.message)
            }
        }

        fun bind(i: Int) {
            // An out-of-range position gives a null bean, which shows the tips string, hides the
            // mark and uses the normal colour.
            val novelArticleBean: NovelArticleBean? = if (i in items.indices) items[i] else null
            val desc = novelArticleBean?.chapter ?: getContext().getString(R.string.screen_catalogue_chapter_tips)
            descView.text = desc
            // The icon is hidden first and shown again only for the chapter being read, since a
            // recycled row keeps its last state.
            hide(icon)
            // readed: 3 = chapter being read, 4 = chapter already read
            if (novelArticleBean?.mark == 1 && novelArticleBean?.readed != 3) {
                // The mark shows only when mark is 1 and the chapter is not the one being read;
                // for example mark 1 with readed 4 shows it, and with readed 3 hides it.
                markView.visibility = View.VISIBLE
            } else {
                markView.visibility = View.GONE
            }
            when (novelArticleBean?.readed) {
                3 -> {
                    show(icon)
                    descView.setTextColor(readingColor)
                    // A marquee scrolls only while the TextView is selected, so the reading row is
                    // selected and the other rows are deselected with end ellipsis.
                    descView.isSelected = true
                    descView.ellipsize = TextUtils.TruncateAt.MARQUEE
                }

                4 -> {
                    descView.setTextColor(readedColor)
                    descView.isSelected = false
                    descView.ellipsize = TextUtils.TruncateAt.END
                }

                else -> {
                    descView.setTextColor(normalColor)
                    descView.isSelected = false
                    descView.ellipsize = TextUtils.TruncateAt.END
                }
            }
            // The listener is replaced on every bind and reads adapterPosition at click time, so
            // it follows moves made after binding.
            itemView.setOnClickListener { v: View -> handleClick(this@CatalogueAdapter, this@CatalogueHolder, v) }
        }

        private fun handleClick(adapter: CatalogueAdapter, holder: CatalogueHolder, view: View) {
            val onItemClickListener = adapter.getItemClickListener()
            // Nothing happens when no listener is set; the position may be
            // RecyclerView.NO_POSITION if the row is being removed.
            onItemClickListener?.onItemClick(view, holder.adapterPosition)
        }
    }
}
