/*
 * Lists text-to-speech voices (Vcn) with an icon, name and recommend tag, checking the one whose
 * id matches the shared ScreenTtsViewModel. Binding reads the view model to choose the checked
 * row; a click writes the voice's name and id back into it and redraws every row, so the check can
 * move to the clicked voice. Until setViewModel supplies a view model, clicks only redraw the
 * list.
 */
package com.vivo.agent.executor.screen.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vivo.agent.R
import com.vivo.agent.base.util.ImageLoader
import com.vivo.agent.base.util.VarFontUtils
import com.vivo.agent.executor.screen.base.BaseAdapter
import com.vivo.agent.executor.screen.base.BaseViewHolder
import com.vivo.agent.executor.screen.bean.Vcn
import com.vivo.agent.executor.screen.viewmodel.ScreenTtsViewModel

class TimeBreAdapter(recyclerView: RecyclerView) :
    BaseAdapter<Vcn>(recyclerView.context) {
    private var viewModel: ScreenTtsViewModel? = null
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as BaseViewHolder<Vcn>, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Vcn> {
        val view: View = LayoutInflater.from(getContext())
            .inflate(R.layout.screen_timebre_item, parent, false)
        return TimeBreHolder(view)
    }

    override fun bindViewHolder(holder: BaseViewHolder<Vcn>, position: Int) {
        super.bindViewHolder(holder, position)
        if (holder is TimeBreHolder) {
            holder.bind(position)
        }
    }

    fun setViewModel(viewModel: ScreenTtsViewModel?) {
        this.viewModel = viewModel
    }

    companion object {}

    inner class TimeBreHolder (itemView: View) :
        BaseViewHolder<Vcn>(itemView) {
        private val nameView: TextView
        private val iconView: ImageView
        private var statusView: View
        private var recommendTag: ImageView

        init {
            nameView = itemView.findViewById(R.id.tv_timbre_name)
            iconView = itemView.findViewById(R.id.iv_timbre_icon)
            statusView = itemView.findViewById(R.id.check_status)
            recommendTag = itemView.findViewById(R.id.iv_recommd_tag)
        }

        fun bind(position: Int) {
            // No range check here: an out-of-range position throws.
            val vcn: Vcn = items[position]
            ImageLoader.getInstance()
                .loadCircle(getContext(), vcn.icon_url, iconView, R.drawable.ic_screen_timbre_defulte)
            nameView.text = vcn.vcn_name
            if (vcn.isRecommend) {
                show(recommendTag)
            } else {
                hide(recommendTag)
            }
            // Elvis binds tighter than ==, so title's value, or subtitle when that value is null,
            // is compared with vcn_id.
            if (viewModel?.title?.value ?: viewModel?.subtitle == vcn.vcn_id) {
                show(statusView)
                nameView.isSelected = true
                VarFontUtils.setFontWeight(nameView, 70, 700)
            } else {
                // INVISIBLE rather than GONE keeps the check's space, so the name does not shift
                // between selected and unselected rows.
                makeInvisible(statusView)
                nameView.isSelected = false
                VarFontUtils.setFontWeight(nameView, 60, 600)
            }
            // The listener is replaced on every bind and captures this row's vcn.
            itemView.setOnClickListener { v: View -> handleClick(this@TimeBreAdapter, vcn, v) }
        }

        private fun handleClick(adapter: TimeBreAdapter, vcn: Vcn, view: View) {
            // Both fields are written through postValue; notifyDataSetChanged then rebinds every
            // row so bind re-reads title.
            adapter.viewModel?.hint?.postValue(vcn.vcn_name)
            adapter.viewModel?.title?.postValue(vcn.vcn_id)
            adapter.notifyDataSetChanged()
        }
    }
}
