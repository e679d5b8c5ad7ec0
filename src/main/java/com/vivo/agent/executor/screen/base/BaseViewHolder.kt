/*
 * ViewHolder base with visibility helpers for any number of views and an empty bind hook that
 * BaseAdapter.bindViewHolder calls.
 */
package com.vivo.agent.executor.screen.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder<T> constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * GONE frees the views' layout space; makeInvisible keeps it.
     */
    fun hide(vararg views: View) {
        for (view in views) {
            view.visibility = View.GONE
        }
    }

    fun show(vararg views: View) {
        for (view in views) {
            view.visibility = View.VISIBLE
        }
    }

    fun makeInvisible(vararg views: View) {
        for (view in views) {
            view.visibility = View.INVISIBLE
        }
    }

    open fun bindViewHolder(holder: BaseViewHolder<T>, position: Int) {

    }
}
