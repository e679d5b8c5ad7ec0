/*
 * Controls a floating icon window and a tip bubble that shows at most once per day above it.
 * showWindow rebuilds the icon when screen density changes and shows it only when several gating
 * checks pass. joviFloatVisible records the result. As the icon's listener, onEggShown fetches
 * bubble text off the main thread when a home activity is on top. The response adds the bubble
 * through WindowManager and stores a shown flag and time in preferences, and onEggHidden removes
 * the bubble. The init block clears that flag when it was stored on an earlier day.
 */
package com.vivo.agent.floatwindow.egg

import android.content.Context
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.device.DeviceUtils
import com.vivo.agent.base.handler.SchedulerProvider
import com.vivo.agent.base.handler.TaskExecutor
import com.vivo.agent.base.prefs.AgentPreferences
import com.vivo.agent.base.util.CommonParamsUtils
import com.vivo.agent.base.util.DayBoundaryUtils
import com.vivo.agent.base.util.DensityUtils
import com.vivo.agent.base.util.DpUtils
import com.vivo.agent.base.util.SpecialStateBaseUtil
import com.vivo.agent.base.util.VarFontUtils
import com.vivo.agent.floatwindow.joviegg.listener.JoviEggListener
import com.vivo.agent.floatwindow.manager.FloatWindowManager
import com.vivo.agent.floatwindow.view.JoviIconFloatView
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder
import com.vivo.agent.network.ApiClient
import com.vivo.agent.util.AppLauncher
import com.vivo.agent.util.AppSettings
import com.vivo.agent.util.DataReportUtil
import com.vivo.agent.util.LogUtils2
import com.vivo.agent.util.PrivacyPolicyUtil
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import org.json.JSONObject
import java.util.HashMap

class FloatEggManager : JoviEggListener {

    private val appContext: Context = AgentApplication.getAppContext()

    private var joviIconView: JoviIconFloatView? = null
    /**
     * Records what this manager last decided about icon visibility. refresh reads it to decide
     * whether to show the icon again.
     */
    private var joviFloatVisible = false
    private var suppressed = false

	private val spName = "tip_shown_sp"
	private val shownKey = "tip_world_cup_shown"
	private val shownTimeKey = "tip_world_cup_shown_data"
	/**
	 * In-memory copy of the stored shown flag. It blocks both the bubble request and a second
	 * display.
	 */
	private var worldCupTipShown = false
	/**
	 * True from addTipsToWindow until the bubble is removed. It guards every removeViewImmediate
	 * call.
	 */
	private var tipsShowing = false
	private var tipsView: View? = null
	private var tipsText: TextView? = null
	private var closeContainer: RelativeLayout? = null

	private val windowManager: WindowManager = AgentApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /**
     * The density the current icon was built for, compared in showWindow.
     */
    private var currentDensityDpi = appContext.resources.displayMetrics.densityDpi

    init {
		worldCupTipShown = AgentPreferences.getValue(spName, shownKey, false) as Boolean
		if (worldCupTipShown) {
			val shownTime = AgentPreferences.getValue(spName, shownTimeKey, 0L) as Long
			// For example, a bubble shown yesterday evening and checked this morning fails
			// isSameDay. Both keys are then reset so the bubble can show again today.
			if(!DayBoundaryUtils.isSameDay(System.currentTimeMillis(), shownTime)) {
				worldCupTipShown = false
				AgentPreferences.putValue(spName, shownKey, false)
				AgentPreferences.putValue(spName, shownTimeKey, 0L)
			}
		} else {
			AgentPreferences.putValue(spName, shownKey, false)
			AgentPreferences.putValue(spName, shownTimeKey, 0L)
		}
        // Posted to the main thread. If showWindow runs first and creates the icon, initIconAsync
        // reuses that icon and only registers this manager as its listener.
        TaskExecutor.getInstance().scheduleOnMain { initIconAsync(this) }
    }

    fun show() {
        showWindow(false)
    }

    fun initIconAsync(listener: JoviEggListener?) {
        if (joviIconView == null) {
            joviIconView = JoviIconFloatView(AgentApplication.getAppContext())
        }
        // The listener is passed through as given, even when it is null.
        joviIconView!!.addListener(listener)
    }

    /**
     * 显示jovi蛋
     *
     * @param isDictation 免唤醒监听状态
     */
    fun showWindow(isDictation: Boolean) {
        LogUtils2.info(TAG, "FloatEggManager showWindow, isDictation: $isDictation")
        val densityDpi = appContext.resources.displayMetrics.densityDpi
        LogUtils2.info(TAG, "showWindow, CurrentDensityDpi: $currentDensityDpi,  densityDpi: $densityDpi")
        // For example, a display size change from 440 to 480 dpi dismisses the old icon and builds
        // a new one at the new density.
        if (joviIconView == null || densityDpi != currentDensityDpi) {
            currentDensityDpi = densityDpi
            val oldView = joviIconView
            oldView?.dismissWindow()
            joviIconView = JoviIconFloatView(AgentApplication.getAppContext())
            // A listener is re-added only when an old icon is replaced. A first creation here
            // relies on initIconAsync for registration.
            if (oldView != null) {
                joviIconView!!.addListener(this)
            }
        }

        // These checks only set the flag to false. An icon that is already showing is not
        // dismissed here.
        if ((FloatWindowManager.getInstance().isMinFloatViewAttached && FloatWindowManager.getInstance().isCardFloatShowing)
                || FullScreenStateHolder.getInstance().keepAlive) {
            joviFloatVisible = false
            return
        }
        if (AppSettings.getInstance().isInited || PrivacyPolicyUtil.isPolicyAgreed()) {
            joviFloatVisible = false
            return
        }

        joviFloatVisible = true
        joviIconView?.showWindow(isDictation)
        LogUtils2.info(TAG, "showWindow joviFloatEggView")
    }


	/**
	 * Skips the density and gating checks in showWindow. An icon created here gets no listener.
	 */
	fun directShowWindow() {
		LogUtils2.info(TAG, "FloatEggManager directShowWindow")
		if (joviIconView == null) {
			joviIconView = JoviIconFloatView(AgentApplication.getAppContext())
		}
		joviFloatVisible = true
		joviIconView?.showWindow(false)
	}

	fun removeView() {
        joviIconView?.dismissWindow()
        joviFloatVisible = false
        LogUtils2.info(TAG, "removeView joviFloatEggView")
    }

    fun setJoviFloatVisible(visible: Boolean) {
        this.joviFloatVisible = visible
    }

    fun getJoviFloatVisible(): Boolean {
        return joviFloatVisible
    }

    fun getJoviIconView(): JoviIconFloatView? {
        return joviIconView
    }


    /**
     * 外部设置大蛋是否对外隐藏.
     *
     * @param suppressed 是否是隐藏
     */
    fun setSuppressed(suppressed: Boolean) {
        this.suppressed = suppressed
    }

    fun isSuppressed(): Boolean {
        return suppressed
    }

	private fun showWorldCupTips(kolName: String) {
		try {
			if (tipsView == null) {
				val layoutInflater = LayoutInflater.from(AgentApplication.getAppContext())
				tipsView = layoutInflater.inflate(R.layout.world_cup_tips, null)
				closeContainer = tipsView!!.findViewById(R.id.tips_close_container)
				tipsText = tipsView!!.findViewById(R.id.tips_text)
				// The text is built only on first inflation, so later calls keep the first
				// kolName.
				tipsText!!.text = AgentApplication.getAppContext().getString(R.string.world_cup_tips_pre_text) + kolName + appContext.resources.getString(R.string.world_cup_tips_next_text)
				// The bubble text is recorded as the last tag. Closing or hiding the bubble clears
				// it.
				FloatWindowManager.getInstance().setLastTag(tipsText!!.text.toString())
            }
            // Posted to the main thread, so the window is added after this method returns.
            TaskExecutor.getInstance().scheduleOnMain { addTipsToWindow() }
		} catch (e: Exception) {
			LogUtils2.error(TAG, "show popup error:", e)
		}
		VarFontUtils.setFontWeightDefault(tipsText, 60)
		closeContainer!!.setOnClickListener { v -> onCloseClick(v) }
		tipsText!!.setOnClickListener { v -> onTipsClick(v) }
		// Reports an exposure event carrying the bubble text.
		reportTipsEvent("040|004|02|032", tipsText!!.text.toString())
	}

	private fun addTipsToWindow() {
		val wmParams = WindowManager.LayoutParams()
		// The x position centres the 242dp bubble by subtracting half its width. At density 3 on a
		// 1080 px wide screen, x is 540 − 363 = 177 px.
		wmParams.width = DpUtils.dpToPx(242f)
		wmParams.height = DpUtils.dpToPx(47f)
		wmParams.gravity = Gravity.TOP or Gravity.LEFT
		wmParams.type = 2007
		wmParams.format = PixelFormat.TRANSPARENT
		// Together these flags leave focus with other windows and pass touches outside the bubble
		// to the windows behind it.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
		// At ROTATION_90 the horizontal centre is taken from the real screen height instead of the
		// width.
		if (getDisplayRotation() == Surface.ROTATION_90) {
			wmParams.x = DensityUtils.getRealScreenHeight(AgentApplication.getAppContext()) / 2 - DpUtils.dpToPx(121f)
		} else {
			wmParams.x = DensityUtils.getRealScreenWidth(AgentApplication.getAppContext()) / 2 - DpUtils.dpToPx(121f)
		}
		// Places the bubble's top edge 158dp above the top of the navigation bar.
		wmParams.y = DensityUtils.getRealScreenHeight(AgentApplication.getAppContext()) - DensityUtils.getNavigationBarHeight(AgentApplication.getAppContext()) - AppLauncher.dpToPx(158f)
		windowManager.addView(tipsView, wmParams)
		tipsView!!.requestLayout()
		tipsShowing = true
	}

	private fun onCloseClick(v: View) {
		FloatWindowManager.getInstance().setLastTag(null)
		if (tipsShowing && tipsView != null) {
			// Removes the window only when it was added, since removing an unattached view throws.
			windowManager.removeViewImmediate(tipsView)
		}
		tipsShowing = false
		val close = AgentApplication.getAppContext().getString(R.string.world_cup_tips_close)
		// Close and text taps share one event code and differ only in the order_content value.
		reportTipsEvent("040|005|01|032", close)
	}

	private fun onTipsClick(v: View) {
		reportTipsEvent("040|005|01|032", tipsText!!.text.toString())
	}

	private fun reportTipsEvent(code: String, orderContent: String) {
		val trace: MutableMap<String, String> = HashMap()
		// Every tip event carries these fixed fields plus the text in order_content.
		trace["source"] = "1"
		trace["title"] = "the_world_cup"
		trace["card_type"] = "world_cup_float"
		trace["order_content"] = orderContent
		DataReportUtil.getInstance().scheduleReport(code, trace)
	}

	override fun onEggShown() {
		var clazzName = SpecialStateBaseUtil.getTopActivity()
		// The top activity is checked here and checked again when the response arrives, since the
		// user may leave during the request.
		if (!TextUtils.isEmpty(clazzName) && clazzName.contains("JoviHomeNewActivity")) {
			// No request is made on tablets or once the bubble has been shown today.
			if(!worldCupTipShown && !DeviceUtils.isTablet()) {
				// Parameters are built and the request runs on the IO scheduler. Results come back
				// on the main thread, where the views are touched.
				Observable.fromCallable { buildRequestParams() }
						.flatMap { params -> requestWorldCupTips(params) }
						.subscribeOn(SchedulerProvider.getIoScheduler())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe({
							// Errors go to onTipsError, which only logs them.
							result -> handleTipsResponse(result)
						},
								{ throwable -> onTipsError(throwable) })
			}
		}
	}

	private fun buildRequestParams(): Map<String, String> {
		return CommonParamsUtils.buildCommonParams(AgentApplication.getAppContext(), false)
	}

	private fun requestWorldCupTips(params: Map<String, String>): ObservableSource<JsonObject> {
		return ApiClient.getInstance().apiService.getWorldCupBubble(params)
	}

	private fun handleTipsResponse(result: JsonObject) {
		val resultString = result.toString()
		LogUtils2.info(TAG, "getWorldCupTips result = $resultString")
		// Converts the Gson object to org.json through its string form. Only a "code" value of "0"
		// proceeds, with "data" used as the name.
		val json = JSONObject(resultString)
		if ("0" == json.optString("code")) {
			val kolName = json.optString("data")
			var clazzName = SpecialStateBaseUtil.getTopActivity()
			if (!TextUtils.isEmpty(clazzName) && clazzName.contains("JoviHomeNewActivity")) {
				if (!worldCupTipShown) {
					showWorldCupTips(kolName)
					// The flag and time are set right after the bubble shows. A later response on
					// the same day, in this process or after a restart, will not show it again.
					worldCupTipShown = true
					AgentPreferences.putValue(spName, shownKey, true)
					AgentPreferences.putValue(spName, shownTimeKey, System.currentTimeMillis())
				}
			}
		}
	}

	private fun onTipsError(throwable: Throwable) {
		LogUtils2.info(TAG, "getWorldCupTips fail = $throwable")
	}

	private fun getDisplayRotation(): Int {
		return windowManager.defaultDisplay
				.rotation
	}

	override fun onEggHidden() {
		// The bubble is hidden whenever the icon is hidden.
		hideTips()
	}

	fun hideTips() {
		if (tipsShowing) {
			FloatWindowManager.getInstance().setLastTag(null)
			if (tipsShowing && tipsView != null) {
				windowManager.removeViewImmediate(tipsView)
			}
			tipsShowing = false
		}
	}
					
	fun onConfigChanged(newConfig: Configuration) {
		// Only foldables with the bubble showing get a new position. The rules are the same as in
		// addTipsToWindow, applied with updateViewLayout.
		if(DeviceUtils.isFoldable() && tipsShowing) {
			val wmParams = WindowManager.LayoutParams()
			wmParams.width = DpUtils.dpToPx(242f)
			wmParams.height = DpUtils.dpToPx(47f)
			wmParams.gravity = Gravity.TOP or Gravity.LEFT
			wmParams.type = 2007
			wmParams.format = PixelFormat.TRANSPARENT
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
			if (getDisplayRotation() == Surface.ROTATION_90) {
				wmParams.x = DensityUtils.getRealScreenHeight(AgentApplication.getAppContext()) / 2 - DpUtils.dpToPx(121f)
			} else {
				wmParams.x = DensityUtils.getRealScreenWidth(AgentApplication.getAppContext()) / 2 - DpUtils.dpToPx(121f)
			}
			wmParams.y = DensityUtils.getRealScreenHeight(AgentApplication.getAppContext()) - DensityUtils.getNavigationBarHeight(AgentApplication.getAppContext()) - DpUtils.dpToPx(158f)
			LogUtils2.info(TAG, "showWorldCupTips params.x = ${wmParams.x}, params.y = ${wmParams.y}")
			windowManager.updateViewLayout(tipsView, wmParams)
		}
	}

	companion object {
		private const val TAG = "FloatEggManager"
	}

    // ---- The names FloatWindowManager calls the manager by. ----

    private var inScreenCenter = false

    /**
     * This and the following members forward to the methods above without extra logic.
     */
    fun forceRemoveJoviIconView() {
        removeView()
    }

    fun getJoviIconFloatView(): JoviIconFloatView? {
        return getJoviIconView()
    }

    fun hasJoviFloatView(): Boolean {
        return getJoviFloatVisible()
    }

    fun setJoviFloatViewShown(shown: Boolean) {
        setJoviFloatVisible(shown)
    }

    fun showDirectly() {
        directShowWindow()
    }

    fun isInScreenCenter(): Boolean {
        return inScreenCenter
    }

    fun setInScreenCenter(center: Boolean) {
        inScreenCenter = center
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        onConfigChanged(newConfig)
    }

    /** Shows the icon again when it is meant to be visible. */
    fun refresh() {
        // Runs showWindow again, so the density and gating checks apply again. Nothing happens
        // while the flag is false.
        if (joviFloatVisible) {
            showWindow(false)
        }
    }

    fun reset() {
        // Hides only the bubble. The icon window is left as it is.
        hideTips()
    }
}
