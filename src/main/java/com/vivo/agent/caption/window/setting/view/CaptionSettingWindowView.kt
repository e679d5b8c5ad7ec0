package com.vivo.agent.caption.window.setting.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.vivo.agent.R
import com.vivo.agent.caption.setting.CaptionSettingViewDelegate
import com.vivo.agent.caption.view.AICaptionSwitcher
import com.vivo.agent.caption.viewmodel.CaptionSettingViewModel
import com.vivo.common.BbkTitleView

/**
 * The caption settings page of CaptionSettingActivity, shown in a window. The title's back button
 * closes it through the OnCloseListener; the stored settings are observed while it is attached.
 */
class CaptionSettingWindowView(context: Context) : FrameLayout(context), LifecycleOwner {

    interface OnCloseListener {
        fun onClose()
    }

    private val lifecycleRegistry = LifecycleRegistry(this)
    private val settingViewModel = CaptionSettingViewModel()
    private var closeListener: OnCloseListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.activity_caption_setting, this, true)
        val titleView = findViewById<BbkTitleView>(R.id.bbk_titleview)
        titleView.setCenterText(resources.getText(R.string.setting_preference_aicaption_title))
        titleView.showLeftButton()
        titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
        titleView.setLeftButtonClickListener { closeListener?.onClose() }
        findViewById<View>(R.id.scrollView).visibility = View.VISIBLE
        val viewDelegate = CaptionSettingViewDelegate(this, settingViewModel, this)
        viewDelegate.initView()
        viewDelegate.observeViewModel()
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    fun setOnCloseListener(listener: OnCloseListener) {
        closeListener = listener
    }

    /** Reloads the stored settings and the caption switch into the page. */
    fun refresh() {
        settingViewModel.initSettings(context)
        findViewById<AICaptionSwitcher>(R.id.switcherLayout).refresh()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        settingViewModel.initSettings(context)
        settingViewModel.registerListener(context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        settingViewModel.unregisterListener(context)
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }
}
