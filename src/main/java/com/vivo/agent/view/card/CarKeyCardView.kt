/*
 * Renders a car key card in one of two styles, full screen (style 1) or floating, and fills its
 * content area with one of four inflated layouts chosen by the bound data: a status reply, a
 * mileage figure, fuel and battery levels, or a command's progress and result. setCardStyle
 * inflates the matching view stub, applies the _fold dimensions when not on the fold inner screen,
 * and installs the click handler. bindCardData then loads the car's logo, name and picture, runs
 * one content builder and reports the card title. Each builder sets cardTitle and hands a reply
 * text to publishTitle, which stores it in the card data and refreshes either the full-screen
 * header or the floating window status. While attached, the view listens on the full-screen event
 * engine for status and update-time changes, which animate the execute layout from progress to
 * result.
 */
package com.vivo.agent.view.card

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.device.DeviceUtils
import com.vivo.agent.base.util.DayBoundaryUtils
import com.vivo.agent.base.util.FontSizeUtils
import com.vivo.agent.base.util.ImageLoader
import com.vivo.agent.base.util.SpecialStateBaseUtil
import com.vivo.agent.base.util.VarFontUtils
import com.vivo.agent.base.view.custom.FontScaleableTextView
import com.vivo.agent.commonbusiness.floatfullscreen.carddata.CarKeyResultListener
import com.vivo.agent.floatwindow.manager.FloatWindowManager
import com.vivo.agent.fullscreeninteraction.animation.FullScreenAnimationUtil
import com.vivo.agent.fullscreeninteraction.callback.FullScreenEventListener
import com.vivo.agent.fullscreeninteraction.event.FullScreenEventEngine
import com.vivo.agent.model.carddata.BaseCardData
import com.vivo.agent.model.carddata.CarKeyCardData
import com.vivo.agent.speech.PayloadBuilder
import com.vivo.agent.speech.PayloadSender
import com.vivo.agent.util.AgentModeFlags
import com.vivo.agent.util.DataReportUtil
import com.vivo.agent.util.LogUtils2
import com.vivo.agent.view.custom.RadiusImageView
import com.vivo.aisdk.net.payload.VivoPayload

import java.util.HashMap

/**
 * Every style check in this class compares against 1. Style 1 takes the full-screen colours,
 * placeholders, header update and "full" report value, and any other value takes the floating
 * variants.
 */
class CarKeyCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0) : BaseCardView(context, attrs, defStyleAttr), CardBindable {

    /**
     * Last bound data. onStatusChanged and publishTitle write status and title text into it, and
     * onDetachedFromWindow clears it, so later writes through the null-safe calls are dropped.
     */
    private var cardData: CarKeyCardData? = null

    /**
     * Gates the root click. Only showCarExecuteCard sets it true, when status is 0, and
     * onStatusChanged resets it to false. So a tap on a status, mileage or power card always opens
     * car key management, while a normal execute card ignores taps until a status change arrives.
     */
    private var isStatusNormal: Boolean = false
    /**
     * Set by whichever content builder ran last. While it is null, neither the click report nor
     * addHeader sends anything.
     */
    private var cardTitle: String? = null

    /**
     * Call this only once per view: a ViewStub removes itself from the hierarchy when inflated, so
     * a second call finds no stub and fails on the null lookup.
     */
    override fun setCardStyle(style: Int) {
        super.setCardStyle(style)
        if (style == 1) {
            findViewById<ViewStub>(R.id.fullCarKeyViewStub).inflate()
            applyFullScreenStyle()
        } else {
            findViewById<ViewStub>(R.id.floatCarKeyViewStub).inflate()
        }

        // Screens other than the fold inner screen get the _fold dimensions for the car picture,
        // the logo, the name and time texts, and the content's minimum height. The inner screen
        // keeps the values from the layout.
        if (!DeviceUtils.isFoldInnerScreen()) {
            val sampleParams = findViewById<ImageView>(R.id.carSampleIv).layoutParams as RelativeLayout.LayoutParams
            sampleParams.width = resources.getDimensionPixelSize(R.dimen.car_sample_img_width_fold)
            sampleParams.height = resources.getDimensionPixelSize(R.dimen.car_sample_img_height_fold)
            sampleParams.topMargin = resources.getDimensionPixelSize(R.dimen.car_key_car_sample_margin_top_fold)

            val carLogoParams = findViewById<ImageView>(R.id.myCarLogoIv).layoutParams as ViewGroup.MarginLayoutParams
            carLogoParams.topMargin =
                resources.getDimensionPixelSize(R.dimen.car_key_my_car_icon_margin_top_fold)
            val carNameParams = findViewById<TextView>(R.id.myCarNameTv).layoutParams as ViewGroup.MarginLayoutParams
            carNameParams.topMargin = resources.getDimensionPixelSize(R.dimen.car_key_my_car_margin_top_fold)
            val updateTimeParams = findViewById<TextView>(R.id.updateTimeTv).layoutParams as ViewGroup.MarginLayoutParams
            updateTimeParams.topMargin = resources.getDimensionPixelSize(R.dimen.car_key_my_car_margin_top_fold)

            findViewById<LinearLayout>(R.id.contentLayout).minimumHeight =
                resources.getDimensionPixelSize(R.dimen.car_key_layout_min_height_fold)
        }
        // The lambda captures the style argument for its report, while addHeader reads the base
        // class style property.
        findViewById<RelativeLayout>(R.id.cardCarKeyRootLayout).setOnClickListener {
            if (!isStatusNormal) {
                // Only the report depends on a title being present; the URL dispatch below runs
                // even when cardTitle is null.
                cardTitle?.let { title ->
                    DataReportUtil.getInstance().scheduleReport(
                        "093|001|01|032",
                        HashMap<String, String>().apply {
                            put("btn", title)
                            put("type","10")
                            put("screen", if (style == 1) "full" else "float")
                        })
                }
                // Building or dispatching the URL-open payload may throw, including a
                // ClassCastException from the cast to VivoPayload. Any exception is logged, and
                // the tap then has no further effect.
                try {
                    PayloadSender.dispatch(PayloadBuilder.buildUrlOpenWithSession("vivocarkey://com.vivo.car.networking/CarKeyManage?from=5", "", "") as VivoPayload)
                } catch (e: Exception) {
                    LogUtils2.error(TAG, "car key manager jump fail")
                }
            }
        }
    }

    /**
     * Schedules a report carrying the current title as content. bindCardData calls this after the
     * content builder, so cardTitle already holds that builder's title.
     */
    private fun addHeader() {
        cardTitle?.let { title ->
            DataReportUtil.getInstance().scheduleReport(
                "093|001|02|032",
                HashMap<String, String>().apply {
                    put("content",title)
                    put("type","10")
                    put("screen", if (style == 1) "full" else "float")
                })
        }
    }

    /**
     * Full-screen only: disables night mode for the root, replaces both horizontal margins with
     * the page margin, and gives the three header texts their full-screen colours.
     */
    private fun applyFullScreenStyle() {
        SpecialStateBaseUtil.forbidNightMode(findViewById<RelativeLayout>(R.id.cardCarKeyRootLayout))
        val layoutParams = findViewById<RelativeLayout>(R.id.cardCarKeyRootLayout).layoutParams as ViewGroup.MarginLayoutParams
        val margin = resources.getDimensionPixelSize(R.dimen.page_horizontal_margin)
        layoutParams.marginStart = margin
        layoutParams.marginEnd = margin

        findViewById<TextView>(R.id.carNameTv)
            .setTextColor(getColorCompat(R.color.car_key_full_car_name_text_color))
        findViewById<TextView>(R.id.myCarNameTv)
            .setTextColor(getColorCompat(R.color.car_key_full_my_car_name_text_color))
        findViewById<TextView>(R.id.updateTimeTv)
            .setTextColor(getColorCompat(R.color.car_key_full_my_car_name_text_color))
    }

    /**
     * Passes a null theme, so the colour resolves without any theme attributes.
     */
    private fun getColorCompat(id: Int): Int {
        return resources.getColor(id, null)
    }

    /**
     * The type check makes any other card data a no-op here beyond what the base class does with
     * it.
     */
    override fun bindCardData(data: BaseCardData) {
        super<BaseCardView>.bindCardData(data)
        if (data is CarKeyCardData) {
            this.cardData = data
            bindCarInfo(data)
            LogUtils2.info(TAG, "operationType ${data.operationType} voiceCode ${data.voiceCode}")
            // Dispatches by operation type: 0 shows the status reply, 1 shows mileage when
            // voiceCode is 10 and power otherwise, and 2 shows command execution. Any other value
            // inflates no content and leaves cardTitle unchanged, so addHeader reports the
            // previous title or nothing.
            when (data.operationType) {
                0 -> showCarStatusCard(data)
                1 -> {
                    if (data.voiceCode == 10) {
                        showMileageCard(data)
                    } else {
                        showPowerCard(data)
                    }
                }
                2 -> showCarExecuteCard(data)
                else -> LogUtils2.error(TAG, "car key data miss type!!")
            }
            // Must follow the builder, because each builder is what assigns cardTitle.
            addHeader()
        }
    }

    /**
     * Fills the parts shared by all four content types; the manufacturer logo falls back to a
     * default drawable while loading or on failure.
     */
    private fun bindCarInfo(data: CarKeyCardData) {
        ImageLoader.getInstance().loadWithPlaceholder(
            AgentApplication.getContext(),
            data.manufacturerLogo,
            findViewById<RadiusImageView>(R.id.carLogoIv),
            R.drawable.car_key_car_logo_default
        )
        findViewById<TextView>(R.id.carNameTv).text = data.carName

        // Only the placeholder differs between the two styles; the same carImage source is loaded
        // into the same view.
        if (style == 1) {
            ImageLoader.getInstance().loadWithPlaceholder(
                AgentApplication.getContext(),
                data.carImage,
                findViewById<ImageView>(R.id.carSampleIv),
                R.drawable.vector_car_key_img_default_full
            )
        } else {
            ImageLoader.getInstance().loadWithPlaceholder(
                AgentApplication.getContext(),
                data.carImage,
                findViewById<ImageView>(R.id.carSampleIv),
                R.drawable.vector_car_key_img_default_float
            )
        }
        // Mirrors the car picture horizontally. A scaleX of -1 flips it about the view's pivot,
        // which defaults to its centre.
        findViewById<ImageView>(R.id.carSampleIv).scaleX = -1f

        // Execute cards hide the update time until a failure or a status tick reveals it through
        // showUpdateTime. INVISIBLE keeps its space, so the layout does not shift when it appears.
        if (2 == data.operationType) {
            findViewById<TextView>(R.id.updateTimeTv).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.updateTimeTv).text =
                String.format(
                    resources.getString(R.string.car_key_date_update_time_format),
                    DayBoundaryUtils.formatCarKeyDate(data.updateTime)
                )
        }
        // Runs after the texts are set, and at font level 5 or more it moves the time text to its
        // own row.
        adjustFontScaleLayout()
    }

    /**
     * Sets the time text again with the same format as bindCarInfo, forces it visible, and fades
     * it in. It is used both on execute failure and on every tick.
     */
    private fun showUpdateTime(updateTime: Long) {
        findViewById<TextView>(R.id.updateTimeTv).visibility = View.VISIBLE
        findViewById<TextView>(R.id.updateTimeTv).text =
            String.format(
                resources.getString(R.string.car_key_date_update_time_format),
                DayBoundaryUtils.formatCarKeyDate(updateTime)
            )
        findViewById<TextView>(R.id.updateTimeTv).startAnimation(FullScreenAnimationUtil.createFadeInAlpha())
    }

    private fun adjustFontScaleLayout() {
        val curFontLevel = FontSizeUtils.getSysFontLevel(AgentApplication.getContext())
        LogUtils2.info(TAG, "curFontLevel $curFontLevel")
        // From system font level 5 up, the update time moves from its top-aligned, parent-end
        // position to a row below the my-car logo, aligned with the logo's start. Both logos are
        // then vertically aligned with their name texts through top and bottom rules. Level 4 and
        // below keep the rules from the layout.
        if (curFontLevel >= 5) {
            val updateTimeParams  = findViewById<TextView>(R.id.updateTimeTv).layoutParams as RelativeLayout.LayoutParams
            updateTimeParams.removeRule(RelativeLayout.ALIGN_TOP)
            updateTimeParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
            updateTimeParams.addRule(RelativeLayout.ALIGN_START, com.vivo.base.agent.R.id.myCarLogoIv)
            updateTimeParams.addRule(RelativeLayout.BELOW, com.vivo.base.agent.R.id.myCarLogoIv)
            updateTimeParams.topMargin = resources.getDimensionPixelSize(
                R.dimen.car_key_update_time_margin_top
            )
            updateTimeParams.bottomMargin = resources.getDimensionPixelSize(
                R.dimen.car_key_my_car_margin_bottom
            )
            updateTimeParams.marginEnd = 0
            // Reassigning the params makes the view request a new layout, so the changed rules
            // take effect.
            findViewById<TextView>(R.id.updateTimeTv).layoutParams = updateTimeParams

            val myCarLogoParams  = findViewById<ImageView>(R.id.myCarLogoIv).layoutParams as RelativeLayout.LayoutParams
            myCarLogoParams.bottomMargin = 0
            myCarLogoParams.topMargin = 0
            myCarLogoParams.removeRule(RelativeLayout.BELOW)
            myCarLogoParams.addRule(RelativeLayout.ALIGN_TOP, com.vivo.base.agent.R.id.myCarNameTv)
            myCarLogoParams.addRule(RelativeLayout.ALIGN_BOTTOM, com.vivo.base.agent.R.id.myCarNameTv)
            findViewById<ImageView>(R.id.myCarLogoIv).layoutParams = myCarLogoParams

            val mCarLogoParams  = findViewById<RadiusImageView>(R.id.carLogoIv).layoutParams as RelativeLayout.LayoutParams
            mCarLogoParams.topMargin = 0
            mCarLogoParams.addRule(RelativeLayout.ALIGN_TOP, com.vivo.base.agent.R.id.carNameTv)
            mCarLogoParams.addRule(RelativeLayout.ALIGN_BOTTOM, com.vivo.base.agent.R.id.carNameTv)
            findViewById<RadiusImageView>(R.id.carLogoIv).layoutParams = mCarLogoParams
        }
    }

    /**
     * 显示车钥匙状态
     */
    private fun showCarStatusCard(data: CarKeyCardData) {
        // The two-argument inflate attaches the new layout to contentLayout. Each call therefore
        // appends another content child.
        LayoutInflater.from(AgentApplication.getContext()).inflate(R.layout.card_car_key_car_status,
            findViewById<LinearLayout>(R.id.contentLayout))

        VarFontUtils.setFontWeightDefault(findViewById<TextView>(R.id.statusTv),
            75)
        if (!DeviceUtils.isFoldInnerScreen()) {
            val statusParams = findViewById<TextView>(R.id.statusTv).layoutParams as ViewGroup.MarginLayoutParams
            statusParams.marginStart = resources.getDimensionPixelSize(R.dimen.car_key_status_margin_start_fold)
            statusParams.topMargin = resources.getDimensionPixelSize(R.dimen.car_key_status_margin_top_fold)
        }

        cardTitle = this.resources.getString(R.string.car_key_query_card)
        if (style == 1)  {
            findViewById<TextView>(R.id.statusTv)
                .setTextColor(getColorCompat(R.color.car_key_full_status_text_color))
        }
        // The reply is built from resultCode, status and voiceCode, and it is used both as the
        // card body and as the published title.
        val statusReplay =
            AgentModeFlags.instance.getReplyForResult(data, data.resultCode, data.status, data.voiceCode)
        findViewById<TextView>(R.id.statusTv).text = statusReplay
        publishTitle(statusReplay)
    }

    /**
     * 显示车执行状态
     */
    private fun showCarExecuteCard(data: CarKeyCardData) {
        // Execute content has a progress row and a result text. Which one shows depends on status,
        // here and later in onStatusChanged.
        LayoutInflater.from(AgentApplication.getContext()).inflate(R.layout.card_car_key_car_execute,
            findViewById<LinearLayout>(R.id.contentLayout))

        VarFontUtils.setFontWeightDefault(findViewById<TextView>(R.id.processTv),
            75)
        VarFontUtils.setFontWeightDefault(findViewById<TextView>(R.id.resultTv),
            75)
        if (!DeviceUtils.isFoldInnerScreen()) {
            val processParams =  findViewById<TextView>(R.id.processTv).layoutParams as ViewGroup.MarginLayoutParams
            processParams.marginStart = resources.getDimensionPixelSize(R.dimen.car_key_process_margin_start_fold)
            val resultParams =  findViewById<TextView>(R.id.resultTv).layoutParams as ViewGroup.MarginLayoutParams
            resultParams.marginStart = resources.getDimensionPixelSize(R.dimen.car_key_process_margin_start_fold)
            resultParams.topMargin = resources.getDimensionPixelSize(R.dimen.car_key_status_margin_top_fold)
            val processLayoutParams =  findViewById<LinearLayout>(R.id.processLayout).layoutParams as ViewGroup.MarginLayoutParams
            processLayoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.car_key_status_margin_top_fold)
        }

        cardTitle = this.resources.getString(R.string.car_key_execute_card)
        if (style == 1)  {
            findViewById<TextView>(R.id.processTv).setTextColor(getColorCompat(R.color.car_key_full_process_text_color))
        }
        // Looks up a setVigourStyle(boolean) method by reflection on the progress bar's own
        // runtime class. getDeclaredMethod does not search superclasses. If the method is absent,
        // the exception is logged and the bar keeps its default look.
        try {
            findViewById<ProgressBar>(R.id.progressBar)
                .javaClass
                .getDeclaredMethod("setVigourStyle", Boolean::class.javaPrimitiveType)
                .invoke(findViewById<ProgressBar>(R.id.progressBar), true)
        } catch (e: Exception) {
            LogUtils2.error(TAG, "mProgress Exception is ：", e)
        }

        val statusReply = AgentModeFlags.instance.getReplyForStatus(data.replyText, data.status)
        // Status 0 leaves the progress row showing. Any other status switches straight to the
        // result. Example: status 1 hides processLayout, shows resultTv with the reply in the
        // style's colour, and reveals the update time. Status 2 does the same but leaves
        // resultTv's text as inflated.
        isStatusNormal = data.status == 0
        if (!isStatusNormal) {
            findViewById<LinearLayout>(R.id.processLayout).visibility = View.GONE
            findViewById<TextView>(R.id.resultTv).visibility = View.VISIBLE
            if (2 != data.status) {
                if (style == 1) {
                    findViewById<TextView>(R.id.resultTv).setTextColor(getColorCompat(R.color.car_key_full_process_text_color))
                } else {
                    findViewById<TextView>(R.id.resultTv).setTextColor(getColorCompat(R.color.car_key_process_text_color))
                }
                findViewById<TextView>(R.id.resultTv).text = statusReply
            }
            showUpdateTime(data.updateTime)
        }
        // Published in every case, so the title carries the reply even while progress is still
        // shown.
        publishTitle(statusReply)
    }

    /**
     * 状态改变时卡片效果
     */
    private fun onStatusChanged(status: Int) {
        // The flag and stored status are set before the early return below. So a tick on
        // non-execute content still re-enables the root click and updates cardData, but skips the
        // animation.
        isStatusNormal = false
        cardData?.status = status
        val animationSet =
            FullScreenAnimationUtil.createScaleOutSet()
        // processLayout is made GONE only when its scale-out finishes. It stays visible while
        // resultTv scales in alongside it.
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                findViewById<LinearLayout>(R.id.processLayout)?.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
        // processLayout and resultTv exist only in the execute layout, so other content layouts
        // return here.
        val processLayout = findViewById<LinearLayout>(R.id.processLayout) ?: return
        processLayout.startAnimation(animationSet)
        // Uses the replyText of the last bound data. After detach, cardData is null and a null
        // reply text is passed on.
        val statusReply = AgentModeFlags.instance.getReplyForStatus(cardData?.replyText, status)
        // Status 2 keeps resultTv's current text and colour; any other status replaces both.
        if (2 != status) {
            if (style == 1) {
                findViewById<TextView>(R.id.resultTv).setTextColor(getColorCompat(R.color.car_key_full_process_text_color))
            } else {
                findViewById<TextView>(R.id.resultTv).setTextColor(getColorCompat(R.color.car_key_process_text_color))
            }
            findViewById<TextView>(R.id.resultTv).text = statusReply
        }
        findViewById<TextView>(R.id.resultTv).visibility = View.VISIBLE
        findViewById<TextView>(R.id.resultTv).startAnimation(FullScreenAnimationUtil.createScaleInSet())
        publishTitle(statusReply)
    }

    /**
     * Shows the remaining mileage, with text scaling that depends on screen density and the system
     * font level.
     */
    private fun showMileageCard(data: CarKeyCardData) {
        LayoutInflater.from(AgentApplication.getContext()).inflate(R.layout.card_car_key_car_mileage,
            findViewById<LinearLayout>(R.id.contentLayout))

        VarFontUtils.setFontWeightDefault(findViewById<FontScaleableTextView>(R.id.mileageTipTv),
            75)
        VarFontUtils.setFontWeightDefault(findViewById<FontScaleableTextView>(R.id.mileageTv),
            75)

        if (!DeviceUtils.isFoldInnerScreen()) {
            val tipParams = findViewById<FontScaleableTextView>(R.id.mileageTipTv).layoutParams as ViewGroup.MarginLayoutParams
            tipParams.topMargin = resources.getDimensionPixelSize(R.dimen.car_key_mileage_tip_margin_top_fold)
            tipParams.marginStart = resources.getDimensionPixelSize(R.dimen.car_key_mileage_tip_margin_start_fold)

            val mileageParams = findViewById<FontScaleableTextView>(R.id.mileageTv).layoutParams as ViewGroup.MarginLayoutParams
            mileageParams.marginStart = resources.getDimensionPixelSize(R.dimen.car_key_mileage_margin_start_fold)
        }

        var fold1 = false
        val density = resources.displayMetrics.density
        LogUtils2.info(TAG, "density $density")
        // Screens denser than 3 always get font scale level 1, whatever the system font is.
        // Otherwise, scale level 3 applies only when the system font level is above 3, and levels
        // 3 and below leave fold1 false.
        if (density > 3) {
            findViewById<FontScaleableTextView>(R.id.mileageTv).setFontScaleLevel(1)
            fold1 = true
        } else {
            val curFontLevel = FontSizeUtils.getSysFontLevel(AgentApplication.getContext())
            if (curFontLevel > 3) {
                findViewById<FontScaleableTextView>(R.id.mileageTv).setFontScaleLevel(3)
                fold1 = true
            }
        }
        // Moves each start margin to the end side, after the _fold values have been applied. For
        // example, a mileage marginStart of 24 px becomes marginEnd 24 and marginStart 0, and the
        // tip text gets the same treatment.
        if (fold1) {
            val mileageParams = findViewById<FontScaleableTextView>(R.id.mileageTv).layoutParams as ViewGroup.MarginLayoutParams
            mileageParams.marginEnd = mileageParams.marginStart
            mileageParams.marginStart = 0

            val tipParams = findViewById<FontScaleableTextView>(R.id.mileageTipTv).layoutParams as ViewGroup.MarginLayoutParams
            tipParams.marginEnd = tipParams.marginStart
            tipParams.marginStart = 0
        }

        cardTitle = resources.getString(R.string.car_key_mileage_card)
        if (style == 1)  {
            findViewById<FontScaleableTextView>(R.id.mileageTipTv)
                .setTextColor(getColorCompat(R.color.car_key_full_mileage_tip_text_color))
            findViewById<FontScaleableTextView>(R.id.mileageTv)
                .setTextColor(getColorCompat(R.color.car_key_full_mileage_text_color))
        }
        // A negative mileage leaves the layout's own text and publishes no title, so the header or
        // float status keeps its previous text.
        if (data.rechargeMile >= 0) {
            findViewById<FontScaleableTextView>(R.id.mileageTv).text = String.format(
                resources.getString(R.string.car_key_mileage_format),
                data.rechargeMile.toInt()
            )
            val title = String.format(
                resources.getString(R.string.car_key_mileage_answer_format),
                data.rechargeMile.toInt()
            )
            publishTitle(title)
        }
    }

    /**
     * Shows fuel and battery levels as text plus progress bars. voiceCode decides which of the two
     * rows are attempted.
     */
    private fun showPowerCard(data: CarKeyCardData) {
        LayoutInflater.from(AgentApplication.getContext()).inflate(R.layout.card_car_key_car_power,
            findViewById<LinearLayout>(R.id.contentLayout))

        VarFontUtils.setFontWeightDefault(findViewById<FontScaleableTextView>(R.id.electricityPowerTv),
            75)
        VarFontUtils.setFontWeightDefault(findViewById<FontScaleableTextView>(R.id.oilPowerTv),
            75)
        if (!DeviceUtils.isFoldInnerScreen()) {
            val electricityParams = findViewById<RelativeLayout>(R.id.electricityPowerLayout).layoutParams as ViewGroup.MarginLayoutParams
            electricityParams.marginStart = resources.getDimensionPixelSize(R.dimen.car_key_power_layout_margin_start_fold)
            electricityParams.marginEnd = resources.getDimensionPixelSize(R.dimen.car_key_power_layout_margin_end_fold)

            val oilParams = findViewById<LinearLayout>(R.id.oilPowerLayout).layoutParams as ViewGroup.MarginLayoutParams
            oilParams.marginStart = resources.getDimensionPixelSize(R.dimen.car_key_power_layout_margin_start_fold)
            oilParams.marginEnd = resources.getDimensionPixelSize(R.dimen.car_key_power_layout_margin_end_fold)
        }

        cardTitle = resources.getString(R.string.car_key_power_card)
        if (style == 1)  {
            findViewById<FontScaleableTextView>(R.id.electricityPowerTv).setTextColor(getColorCompat(R.color.car_key_full_power_text_color))
            findViewById<FontScaleableTextView>(R.id.oilPowerTv).setTextColor(getColorCompat(R.color.car_key_full_power_text_color))
            // Both bars share the same full-screen progress drawable, replacing the floating one
            // from the layout.
            findViewById<ProgressBar>(R.id.electricityProgressBar).progressDrawable =
                ResourcesCompat.getDrawable(resources,
                    R.drawable.layer_list_car_key_power_progressbar_full,
                    null)
            findViewById<ProgressBar>(R.id.oilProgressBar).progressDrawable =
                ResourcesCompat.getDrawable(resources,
                    R.drawable.layer_list_car_key_power_progressbar_full,
                    null)
        }

        val powerDesc = AgentModeFlags.instance.getPowerDescription(data)
        // voiceCode 8 shows only fuel and 9 only battery, each with the single-row top margin. Any
        // other code binds both. If one value is negative, its bind call hides its layout and the
        // other row takes the single-row margin. Example: code 7 with electricity -1 and oil 60
        // hides electricityPowerLayout and calls resetOilMargin.
        when (data.voiceCode) {
            8 -> {
                bindOilQuantity(data)
                resetOilMargin()
                findViewById<RelativeLayout>(R.id.electricityPowerLayout).visibility = View.GONE
            }
            9 -> {
                bindElectricity(data)
                resetElectricityMargin()
                findViewById<LinearLayout>(R.id.oilPowerLayout).visibility = View.GONE
            }
            else -> {
                bindOilQuantity(data)
                bindElectricity(data)
                if (!DeviceUtils.isFoldInnerScreen()) {
                    // This two-row margin is overwritten by resetElectricityMargin below if the
                    // fuel row turned out hidden.
                    val twoParams = findViewById<FontScaleableTextView>(R.id.electricityPowerTv).layoutParams as ViewGroup.MarginLayoutParams
                    twoParams.topMargin =
                        resources.getDimensionPixelSize(R.dimen.car_key_two_power_margin_top_fold)
                }
                if (findViewById<LinearLayout>(R.id.oilPowerLayout).visibility == View.GONE) {
                    resetElectricityMargin()
                }
                if (findViewById<RelativeLayout>(R.id.electricityPowerLayout).visibility == View.GONE) {
                    resetOilMargin()
                }
            }
        }
        // Published whichever rows remained, using the description computed before binding.
        publishTitle(powerDesc)
    }

    /**
     * Sets the battery text's single-row top margin, using the _fold value when not on the fold
     * inner screen and the regular value otherwise, matching the other fold checks.
     */
    private fun resetElectricityMargin() {
        val oneMarginTop = if (!DeviceUtils.isFoldInnerScreen()) {
            resources.getDimensionPixelSize(R.dimen.car_key_one_power_margin_top_fold)
        } else {
            resources.getDimensionPixelSize(R.dimen.car_key_one_power_margin_top)
        }
        (findViewById<FontScaleableTextView>(R.id.electricityPowerTv).layoutParams as ViewGroup.MarginLayoutParams)
            .topMargin = oneMarginTop
    }

    /**
     * Same as resetElectricityMargin, but for the fuel text.
     */
    private fun resetOilMargin() {
        val oneMarginTop = if (!DeviceUtils.isFoldInnerScreen()) {
            resources.getDimensionPixelSize(R.dimen.car_key_one_power_margin_top_fold)
        } else {
            resources.getDimensionPixelSize(R.dimen.car_key_one_power_margin_top)
        }
        (findViewById<FontScaleableTextView>(R.id.oilPowerTv).layoutParams as ViewGroup.MarginLayoutParams)
            .topMargin = oneMarginTop
    }

    /**
     * Negative electricity hides the whole battery row. Otherwise the percentage is written as
     * text with its number enlarged, and the bar is set to the same value.
     */
    private fun bindElectricity(data: CarKeyCardData) {
        val colon = resources.getString(R.string.chinese_colon)
        val electricity = data.electricity
        if (electricity < 0) {
            findViewById<RelativeLayout>(R.id.electricityPowerLayout).visibility = View.GONE
        } else {
            val powerValueStr = String.format(
                resources.getString(R.string.car_key_power_text_format),
                data.electricity.toInt()
            )
            val electricityBuilder = SpannableStringBuilder(powerValueStr)
            // The span starts after the colon and stops before the last character, so only the
            // value is enlarged, to 18 dip. Example: a 7-character string with the colon at index
            // 2 spans indices 3 to 5. If the colon were absent, indexOf gives -1 and the span
            // starts at 0.
            electricityBuilder.setSpan(
                AbsoluteSizeSpan(18, true),
                powerValueStr.indexOf(colon) + 1,
                powerValueStr.length - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            findViewById<FontScaleableTextView>(R.id.electricityPowerTv).text = electricityBuilder
            // ProgressBar clamps the value to its range, so a reading above the bar's maximum
            // shows as full.
            findViewById<ProgressBar>(R.id.electricityProgressBar).progress = data.electricity.toInt()
        }
    }

    /**
     * Mirrors bindElectricity for fuel, with the same span rule, and hides the fuel row when the
     * quantity is negative.
     */
    private fun bindOilQuantity(data: CarKeyCardData) {
        val colon = resources.getString(R.string.chinese_colon)
        if (data.oilQuantity < 0) {
            findViewById<LinearLayout>(R.id.oilPowerLayout).visibility = View.GONE
        } else {
            val oilValueStr = String.format(
                resources.getString(R.string.car_key_oil_power_text_format),
                data.oilQuantity.toInt()
            )
            val oilBuilder = SpannableStringBuilder(oilValueStr)
            oilBuilder.setSpan(
                AbsoluteSizeSpan(18, true),
                oilValueStr.indexOf(colon) + 1,
                oilValueStr.length - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            findViewById<FontScaleableTextView>(R.id.oilPowerTv).text = oilBuilder
            findViewById<ProgressBar>(R.id.oilProgressBar).progress = data.oilQuantity.toInt()
        }
    }

    /**
     * 更新标题栏或floating栏的文本
     */
    private fun publishTitle(title: String) {
        // The title is kept on the card data, so the full-screen header update reads it from
        // there. The floating branch instead passes the text directly to the float window.
        cardData?.titleText = title
        if (1 == style) {
            updateHeader(cardData)
        } else {
            FloatWindowManager.getInstance().updateMinFloatStatus(
                1, title)
        }
    }

    /**
     * Registers for status ticks only while attached. The listener is cast to the engine's
     * listener type, so a non-matching CarKeyResultListener would throw here.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtils2.info(TAG, "onAttachedToWindow")
        FullScreenEventEngine.getInstance().addListener(tickListener as FullScreenEventListener)
    }

    /**
     * Unregisters the same listener instance, stops any running animations and drops the data.
     * After this, ticks no longer reach a card that is off screen.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogUtils2.info(TAG, "onDetachedFromWindow")
        FullScreenEventEngine.getInstance().removeListener(tickListener as FullScreenEventListener)
        findViewById<TextView>(R.id.updateTimeTv)?.clearAnimation()
        findViewById<LinearLayout>(R.id.processLayout)?.clearAnimation()
        findViewById<TextView>(R.id.resultTv)?.clearAnimation()
        cardData = null
    }

    /**
     * 车钥匙状态与更新时间变化回调
     */
    private val tickListener: CarKeyResultListener = CarKeyResultListener { status, updateTime ->
        showUpdateTime(updateTime)
        onStatusChanged(status)
    }

    companion object {
        private const val TAG = "CarKeyCardView"
    }
}
