/*
 * Shows the AI caption settings screen, unless ReflectionUnit.isLaunchedFromSystem returns false
 * or the settings open in an installed external caption app; in either case the activity finishes
 * at once. When it stays, onCreate applies the theme and builds the title bar, and the delegate
 * and view model are wired up only in a post on the root view. adjustSettingLayout switches four
 * title/control pairs between a stacked left-aligned form and a side-by-side right-aligned form on
 * tablets in break mode, and runs again on every configuration change. On a foldable in break mode
 * opened from the settings menu, Back opens the home view pager.
 */
package com.vivo.agent.caption.acvitity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import com.vivo.agent.R
import com.vivo.agent.base.device.ActivityLauncher
import com.vivo.agent.base.device.DeviceUtils
import com.vivo.agent.base.util.ActivitySplitUtils
import com.vivo.agent.base.util.DensityUtils
import com.vivo.agent.base.util.FontSizeUtils
import com.vivo.agent.base.util.IntentExtraUtil
import com.vivo.agent.base.util.ReflectionUnit
import com.vivo.agent.base.util.RomVersionUtil
import com.vivo.agent.base.util.SpecialStateBaseUtil
import com.vivo.agent.caption.CaptionLauncher
import com.vivo.agent.caption.setting.CaptionSettingViewDelegate
import com.vivo.agent.caption.view.AICaptionSwitcher
import com.vivo.agent.caption.viewmodel.CaptionSettingViewModel
import com.vivo.agent.util.AppSettings
import com.vivo.agent.util.LogUtils2
import com.vivo.common.BbkTitleView

class CaptionSettingActivity :PrivacyCompatActivity(){
    /**
     * Read from the "settingIsMenu" intent extra, defaulting to false; with foldable break mode it
     * hides the title back button and changes what the back key does.
     */
    private var isSettingMenu = false
    /**
     * Set only after onCreate passes the system-launch check, so onDestroy can skip unregistering
     * on an instance that finished before that point.
     */
    private var isCreated=false

    private val settingViewModel by lazy {
        ViewModelProvider(this)[CaptionSettingViewModel::class.java]
    }

    /**
     * findViewById runs on first access, so this must not be touched before setContentView; its
     * first use is inside the rootView.post block.
     */
    private val viewDelegate by lazy {
        CaptionSettingViewDelegate(this, settingViewModel, findViewById(R.id.rootView))
    }

    companion object{
        private const val TAG = "CaptionSettingActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!ReflectionUnit.isLaunchedFromSystem(this)) {
            try {
                finish()
            } catch (e: Exception) {
                LogUtils2.i(TAG, "onCreate finish ERROR!")
            }
            return
        }
        isCreated=true
        // The external app is tried only when installed; the menu visibility setting is passed
        // along to it.
        val startAICaptionAppSuccess = if (CaptionLauncher.isScreenAgentInstalled(applicationContext)) {
            CaptionLauncher.openCaptionSetting(this, "from_jovi_caption_setting", AppSettings.getInstance().isMenuVisible)
        } else {
            false
        }
        LogUtils2.i(TAG, "jovi caption setting, startAICaptionAppSuccess: $startAICaptionAppSuccess")
        // Finishing here, before setTheme and setContentView, means no layout is ever inflated for
        // a successful hand-off.
        if (startAICaptionAppSuccess){
            finish()
            return
        }

        // The theme is set before setContentView so the inflated views pick it up.
        setTheme(R.style.VigourTheme)
        isSettingMenu = IntentExtraUtil.getBooleanExtra(intent, "settingIsMenu", false)
        initViews()
    }

    private fun initViews(){
        setContentView(R.layout.activity_caption_setting)
        val titleView = findViewById<BbkTitleView>(R.id.bbk_titleview)
        titleView.setCenterText(resources.getText(R.string.setting_preference_aicaption_title))
        // The back button is hidden only when all three hold: foldable device, break mode and
        // opened from the menu; any other mix shows it.
        if(!(DeviceUtils.isFoldable()&& ActivitySplitUtils.isBreakMode(this)&&isSettingMenu)){
            titleView.showLeftButton()
            val backIcon = BbkTitleView.TITLE_BTN_BACK
            titleView.setLeftButtonIcon(backIcon)
            titleView.setLeftButtonClickListener { onBackPressed() }
        }else{
            titleView.hideLeftButton()
        }

        FontSizeUtils.setTitleViewFontScaleLevel(titleView, true, 6)
        // On ROM 13 and later the title bar height is forced to 84dp.
        if(RomVersionUtil.isRomAtLeast13()){
            val titleLayoutParams = titleView.layoutParams
            titleLayoutParams.height = DensityUtils.dpToPx(this,84f)
            titleView.layoutParams = titleLayoutParams
        }

        val scrollView = findViewById<NestedScrollView>(R.id.scrollView)
        // The divider shows only while the content is scrolled; returning to scrollY 0 hides it.
        scrollView.setOnScrollChangeListener { _, _, scrollY, _, _ -> titleView.showDivider(scrollY != 0) }

        val rootView = findViewById<LinearLayout>(R.id.rootView)
        // Deferred until the root view has been attached and laid out; the scroll view is revealed
        // and the delegate built before settings are loaded.
        rootView.post {
            findViewById<NestedScrollView>(R.id.scrollView).visibility=View.VISIBLE
            viewDelegate.initView()
            loadSettings()
        }
        // Runs synchronously, before the posted block above.
        adjustSettingLayout()
    }

    /**
     * Observers are attached before initSettings, so values it publishes reach the views; the
     * listener is registered last and removed in onDestroy.
     */
    private fun loadSettings(){
        viewDelegate.observeViewModel()
        settingViewModel.initSettings(this)
        settingViewModel.registerListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume, so the switcher reflects state changed while the screen was
        // in the background.
        findViewById<AICaptionSwitcher>(R.id.switcherLayout).refresh()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adjustSettingLayout()
    }

    // 调整设置项布局
    private fun adjustSettingLayout() {
        // Does nothing on phones or outside break mode, leaving the layout's own alignment in
        // place.
        if (DeviceUtils.isTablet() && ActivitySplitUtils.isBreakMode(this)) {
            if (!SpecialStateBaseUtil.isLandscape()) {//竖屏模式,设置项全左对齐(重力左)
                alignLeftControl(
                    findViewById<TextView>(R.id.videoSourceLanguageTitle),
                    findViewById<RadioGroup>(R.id.videoSourceLanguageGroup)
                )
                alignLeftControl(
                    findViewById<TextView>(R.id.captionLanguageTitle),
                    findViewById<RadioGroup>(R.id.captionLanguageGroup)
                )
                alignLeftControl(
                    findViewById<TextView>(R.id.fontSizeTitle),
                    findViewById<LinearLayout>(R.id.seekbarFontSizeContainer)
                )
                alignLeftControl(
                    findViewById<TextView>(R.id.backgroundAlphaTitle),
                    findViewById<LinearLayout>(R.id.seekbarBackgroundAlphaContainer)
                )
            } else {//横屏模式,设置项右对齐(重力右)
                alignRightControl(
                    findViewById<TextView>(R.id.videoSourceLanguageTitle),
                    findViewById<RadioGroup>(R.id.videoSourceLanguageGroup)
                )
                alignRightControl(
                    findViewById<TextView>(R.id.captionLanguageTitle),
                    findViewById<RadioGroup>(R.id.captionLanguageGroup)
                )
                alignRightControl(
                    findViewById<TextView>(R.id.fontSizeTitle),
                    findViewById<LinearLayout>(R.id.seekbarFontSizeContainer)
                )
                alignRightControl(
                    findViewById<TextView>(R.id.backgroundAlphaTitle),
                    findViewById<LinearLayout>(R.id.seekbarBackgroundAlphaContainer)
                )
            }

        }
    }

    /**
     * Returning early when gravity is already END keeps repeated configuration changes from
     * redoing the same layout.
     */
    private fun alignRightControl(titleLabel: View, settingLayout: View) {
        val params = settingLayout.layoutParams as FrameLayout.LayoutParams
        if (params.gravity == Gravity.END) {
            return
        }
        params.gravity = Gravity.END
        // Side-by-side form: no gap above the control, a fixed width from a dimension, and the
        // title centered vertically beside it.
        params.topMargin = 0
        params.width =
            resources.getDimensionPixelSize(R.dimen.caption_setting_content_setting_sub_title_height)
        settingLayout.layoutParams = params

        (titleLabel.layoutParams as FrameLayout.LayoutParams).gravity =
            Gravity.CENTER_VERTICAL
    }

    /**
     * Mirror of alignRightControl with the same early return, here on START.
     */
    private fun alignLeftControl(titleLabel: View, settingLayout: View) {
        val params = settingLayout.layoutParams as FrameLayout.LayoutParams
        if (params.gravity == Gravity.START) {
            return
        }
        params.gravity = Gravity.START
        // Stacked form: the control sits below the title, pushed down by the sub-title height, and
        // spans the full width while the title is pinned to the top.
        params.topMargin =
            resources.getDimensionPixelSize(R.dimen.caption_setting_content_setting_sub_title_height)
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        settingLayout.layoutParams = params

        (titleLabel.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.TOP
    }

    // 监听返回键按钮
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the back key on foldables is intercepted; everything else goes to the default
        // handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && DeviceUtils.isFoldable()) {
            if (ActivitySplitUtils.isBreakMode(this) && isSettingMenu) {
                val uriHomeVPStr = StringBuffer("agent://homeviewpager/home")
                uriHomeVPStr.append("?")
                    .append("setting_sub_finish")
                    .append("=1")
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(uriHomeVPStr.toString())
                )
                val activity: Activity = this
                ActivitySplitUtils.addCancelBreakFlag(intent, activity)
                // CLEAR_TOP with SINGLE_TOP brings an existing home instance forward instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                ActivityLauncher.startActivitySafely(this, intent)
                // Consuming the key stops the default back handling from running as well.
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Instances that finished before isCreated was set skip unregistering.
        if(!isCreated){
            return
        }
        isCreated=false
        settingViewModel.unregisterListener(this)
    }
}
