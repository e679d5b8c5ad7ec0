/*
 * Base RecyclerView adapter holding the item list, context and optional click listener shared by
 * the screen adapters. Item count follows items.size, and binding casts each holder to
 * BaseViewHolder and calls its bindViewHolder hook, which subclasses extend.
 */
package com.vivo.agent.executor.screen.base

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList

abstract class BaseAdapter<T> constructor(ctx: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var itemClickListener: OnItemClickListener? = null
    /**
     * Assigning items here triggers no notify; callers must notify the RecyclerView themselves.
     */
    open var items: List<T> = ArrayList()
    private val layoutInflater: LayoutInflater
    private val context: Context

    protected fun getItemClickListener(): OnItemClickListener? {
        return itemClickListener
    }

    protected fun getContext(): Context {
        return context
    }

    fun setItemClickListener(onItemClickListener: OnItemClickListener) {
        itemClickListener = onItemClickListener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast assumes onCreateViewHolder returns only BaseViewHolder instances.
        bindViewHolder(holder as BaseViewHolder<T>, position)
    }

    open fun bindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        holder.bindViewHolder(holder, position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    init {
        layoutInflater = LayoutInflater.from(ctx)
        context = ctx
    }

    companion object
}
