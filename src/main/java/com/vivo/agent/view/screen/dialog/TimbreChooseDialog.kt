/*
 * Shows a dialog that lists the available voices in a three-column grid. The constructor inflates
 * the layout and builds the grid and adapter. onPrepareView, which overrides a hook of the base
 * dialog, then loads the voice list from VcnUtil into the adapter and redraws it. setViewModel
 * forwards the view model to that adapter, so it works only after construction. The companion
 * keeps the last created dialog so callers can dismiss it or ask whether it is showing, and it
 * clears that reference on dismiss.
 */
package com.vivo.agent.view.screen.dialog

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vivo.agent.R
import com.vivo.agent.executor.screen.adapter.TimeBreAdapter
import com.vivo.agent.executor.screen.bean.VcnUtil
import com.vivo.agent.executor.screen.viewmodel.ScreenTtsViewModel

/**
 * @Description: 音色选择
 */
class TimbreChooseDialog(context: Context) : ScreenBaseDialog(context) {

    private val titleText: String by lazy { context.getString(R.string.screen_dialog_timbre) }
    private val closeText: String by lazy { context.getString(R.string.screen_dialog_close) }
    private val recyclerView: RecyclerView
    /**
     * Assigned by setupRecyclerView during init, so it is set before any public method can run.
     */
    private lateinit var adapter: TimeBreAdapter
    private var viewModel: ScreenTtsViewModel? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_screen_timbre_choose, null)
        recyclerView = view.findViewById(R.id.timbre_listview)

        setTitle(getTitle())
        setNegativeButton(getClose())
        setView(view)
        // Must run after recyclerView is found above, because the adapter is built on it.
        setupRecyclerView()
    }

    private fun getTitle(): String {
        return titleText
    }

    private fun getClose(): String {
        return closeText
    }

    private fun setupRecyclerView() {
        // Set up the Grid Layout Manager and Adapter for RecyclerView
        val gridLayoutManager = GridLayoutManager(context, 3)
        // The adapter receives the RecyclerView itself rather than a list of items.
        adapter = TimeBreAdapter(recyclerView)

        recyclerView.layoutManager = gridLayoutManager
        recyclerView.adapter = adapter
    }

    override fun onPrepareView() {
        // If queryVcns returns null, or its vcn_list is null, the adapter keeps its previous items
        // but is still told to redraw.
        val data = VcnUtil.queryVcns()
        data?.let {
            it.vcn_list?.let {
                adapter.items = it
            }
        }
        adapter.notifyDataSetChanged()
    }

    fun setViewModel(mScreenTtsViewModel: ScreenTtsViewModel): ScreenBaseDialog {
        viewModel = mScreenTtsViewModel
        // The dialog itself only stores the view model; the adapter is the part that uses it.
        adapter.setViewModel(mScreenTtsViewModel)
        return this
    }

    override fun show() {
        super.show()
        enableCanceledOnTouchOutside()
    }

    companion object {
        private var instance: TimbreChooseDialog? = null

        fun create(context: Context): TimbreChooseDialog {
            instance = TimbreChooseDialog(context)
            return instance!!
        }

        fun dismiss() {
            instance?.dismiss()
            // Clearing the reference makes isShowing return false until create is called again.
            instance = null
        }

        fun isShowing(): Boolean {
            return instance != null && instance!!.isShowing()
        }
    }
}
