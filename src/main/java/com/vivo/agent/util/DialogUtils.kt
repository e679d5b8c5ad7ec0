/*
 * Builds and styles the app's AlertDialogs: a privacy intro, a base-function notice, a privacy
 * consent prompt, an uninstall prompt and a question-number list. The privacy and base-function
 * dialogs inflate a layout and put a SpannableStringBuilder from a string resource into a
 * TextView. They lay clickable and blue color spans at fixed character offsets, and
 * LinkMovementMethod makes those links respond to taps. The object keeps the most recent uninstall
 * and privacy dialogs in fields, so span clicks, show listeners and the broadcast receiver can
 * reach and dismiss them. The uninstall dialog registers a receiver when shown and unregisters it
 * on dismiss, so show and dismiss must come in pairs. Some methods return a builder for the caller
 * to finish and show; the others create the dialog themselves.
 */
package com.vivo.agent.util

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.business.recordview.UserPrivacyJoviIconView
import com.vivo.agent.base.device.ActivityFlagUtil
import com.vivo.agent.base.device.ActivityLauncher
import com.vivo.agent.base.device.DeviceUtils
import com.vivo.agent.base.dialog.DialogActionListener
import com.vivo.agent.base.prefs.MultiProcessSpSettings
import com.vivo.agent.base.util.DataReportUtil
import com.vivo.agent.base.util.DensityUtils
import com.vivo.agent.base.util.DpUtils
import com.vivo.agent.base.util.FontsUtils
import com.vivo.agent.base.util.RomVersionUtil
import com.vivo.agent.base.util.SpecialStateBaseUtil
import com.vivo.agent.base.util.VarFontUtils
import com.vivo.agent.base.util.VigourThemeUtil
import com.vivo.agent.base.util.WakeupSupportUtil
import com.vivo.agent.report.SmartVoiceManager
import com.vivo.agent.view.activities.EngineSettingsMainActivity
import com.vivo.agent.view.activities.UserExperienceContentActivity
import com.vivo.agent.view.activities.UserPolicyActivity
import com.vivo.agent.view.activities.UserPrivacyPolicyActivity
import com.vivo.agent.view.adapter.QaNumDialogAdapter

/**
 * Being a singleton, its dialog fields outlive any one call, and each new build overwrites what
 * the previous call stored.
 */
object DialogUtils {
    /** The dialogs helper, under the name some Java callers read it by. */
    @JvmField
    val instance: DialogUtils = this

    /**
     * Holds the last dialog from buildUninstallDialog; ButtonStyleShowListener styles whatever
     * this field holds at show time, and HomeWatcherReceiver dismisses it.
     */
    private var uninstallDialog: AlertDialog? = null
    /**
     * Holds the last dialog from buildPrivacyDialog; the Dismiss*Span links close it after opening
     * a page, and the next build dismisses it first if it is still showing.
     */
    private var privacyDialog: AlertDialog? = null
    /**
     * A single receiver instance, made on first use, is shared by register and unregister, so the
     * dismiss listener removes the same object that the show path added.
     */
    private val homeWatcher by lazy {
        HomeWatcherReceiver()
    }

    /**
     * 由调用处显示弹框
     * */
    fun buildPrivacyIntroDialog(
        context: Context,
        span: ClickableSpan?,
        listener : CompoundButton.OnCheckedChangeListener?
    ): AlertDialog.Builder {
        // The pad check only adjusts padding, margins, font weight and size below; the choice of
        // text further down is made by isTablet, a separate check.
        val isPad = DeviceUtils.isProductMatch(2)
        val inflater = LayoutInflater.from(context)
        // Inflating with a null parent means the root's XML layout params are not applied; the
        // dialog's setView supplies the container.
        val constraintLayout =
            inflater.inflate(R.layout.dialog_message_user_privacy, null)
        val checkUserExperience =
            constraintLayout.findViewById<CheckBox>(com.vivo.base.agent.R.id.user_experience_program_checkbox)
        val checkPrompt = constraintLayout.findViewById<TextView>(com.vivo.base.agent.R.id.checkboxTv)
        SpecialStateBaseUtil.forbidNightMode(checkUserExperience)
        // The caller's listener gets the checkbox itself as the button; with a null listener,
        // toggling only changes the box.
        checkUserExperience.setOnCheckedChangeListener { buttonView, isChecked ->
            listener?.onCheckedChanged(checkUserExperience, isChecked)
        }
        // On ROM 13 and later the top padding is zeroed and the sides and bottom use
        // dialog_padding.
        if (RomVersionUtil.isRomAtLeast13()) {
            val padding = AgentApplication.getContext().resources
                    .getDimensionPixelSize(R.dimen.dialog_padding)
            constraintLayout.setPadding(padding, 0, padding, padding)
        }
        val privacyText = constraintLayout.findViewById<TextView>(R.id.dialog_message_user_privacy)
        // The pad padding replaces the left, right and bottom values set above, but keeps the
        // current top (0 on ROM 13+).
        if (isPad) {
            constraintLayout.setPadding(
                DpUtils.dpToPx(24F),
                constraintLayout.paddingTop,
                DpUtils.dpToPx(24F),
                DpUtils.dpToPx(19F)
            )
            FontsUtils.applyFontWeight60(privacyText)
            privacyText.textSize = 11f
            val recordSurface = constraintLayout.findViewById<UserPrivacyJoviIconView>(R.id.jovi_record_surface)
            val experienceLayout = constraintLayout.findViewById<LinearLayout>(R.id.user_experience_layout)
            (recordSurface.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = DpUtils.dpToPx(31F)
            (recordSurface.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = DpUtils.dpToPx(13F)
            (experienceLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = DpUtils.dpToPx(9F)
        }

        // Each wrapper opens its own page and then forwards the click to the caller's span, so the
        // caller can react to any link; with a null span only the page opens.
        val userExperienceSpan: ClickableSpan = ChainedUserExperienceSpan(context, span)
        val joviServiceSpan: ClickableSpan = ChainedJoviUserServiceSpan(context, span)
        val privacyPolicySpan: ClickableSpan = ChainedUserPrivacyPolicySpan(context, span)
        val userPrivacySpan: ClickableSpan = ChainedUserPolicySpan(context, span)
        // Four separate color spans are needed because one span object can sit in a Spannable only
        // once; setting the same object again would move it to the new range.
        val joviServiceStyle = ForegroundColorSpan(
            ContextCompat.getColor(
                context,
                R.color.btn_blue_color
            )
        )
        val userPolicyStyle = ForegroundColorSpan(
            ContextCompat.getColor(
                context,
                R.color.btn_blue_color
            )
        )
        val userPrivacyStyle = ForegroundColorSpan(
            ContextCompat.getColor(
                context,
                R.color.btn_blue_color
            )
        )
        val userExperiencePrivacyStyle = ForegroundColorSpan(
            ContextCompat.getColor(
                context,
                R.color.btn_blue_color
            )
        )
        val spannableString = SpannableStringBuilder()
        // Branch order matters: tablet wins over wakeup enhance, which wins over the default. Each
        // offset pair is a fixed start and exclusive end in the chosen string. For example,
        // 109..119 colors 10 characters and the next link starts at 120, one character later. If a
        // string resource or its translation changes, these numbers must change with it, and an
        // end past the text length makes setSpan throw IndexOutOfBoundsException.
        when {
            DeviceUtils.isTablet() -> {
                spannableString.append(context.resources.getString(R.string.jovi_privacy_intruduction_pad))
                spannableString.setSpan(joviServiceSpan, 109, 119, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(joviServiceStyle, 109, 119, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(privacyPolicySpan, 120, 130, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(userPolicyStyle, 120, 130, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(userPrivacySpan, 131, 137, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(userPrivacyStyle, 131, 137, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(userExperienceSpan, 138, 144, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(userExperiencePrivacyStyle, 138, 144, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // The four links here are 10, 10, 6 and 8 characters long; in the tablet string the
            // last link is only 6 (138..144).
            WakeupSupportUtil.isWakeupEnhanceSupported() -> {
                spannableString.append(context.resources.getString(R.string.jovi_privacy_intruduction_wakeup))
                spannableString.setSpan(joviServiceSpan, 125, 135, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(joviServiceStyle, 125, 135, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(privacyPolicySpan, 136, 146, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(userPolicyStyle, 136, 146, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(userPrivacySpan, 147, 153, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(userPrivacyStyle, 147, 153, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(userExperienceSpan, 154, 162, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(userExperiencePrivacyStyle, 154, 162, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            else -> {
                // The default string has the same link lengths as the wakeup string, shifted 5
                // characters earlier: 120..130 instead of 125..135.
                spannableString.append(context.resources.getString(R.string.jovi_privacy_introduction))
                spannableString.setSpan(joviServiceSpan, 120, 130, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(joviServiceStyle, 120, 130, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(privacyPolicySpan, 131, 141, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(userPolicyStyle, 131, 141, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(userPrivacySpan, 142, 148, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(userPrivacyStyle, 142, 148, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(userExperienceSpan, 149, 157, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(userExperiencePrivacyStyle, 149, 157, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        privacyText.text = spannableString
        // Without LinkMovementMethod the ClickableSpans never receive taps; the transparent
        // highlight stops a tapped link from painting a background.
        privacyText.movementMethod = LinkMovementMethod.getInstance()
        privacyText.highlightColor = context.resources.getColor(android.R.color.transparent)
        // This runs after the pad branch, so the 11 size set there is replaced by 12 sp on every
        // device.
        privacyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        // Adds 2 dp of extra spacing between lines with a multiplier of 1.
        privacyText.setLineSpacing(DensityUtils.dpToPx(AgentApplication.getContext(), 2F).toFloat(), 1f)
        VarFontUtils.setFontWeightDefault(privacyText, 60)
        VarFontUtils.setFontWeightDefault(checkPrompt, 60)


        // Only the content view is set; the caller adds buttons and shows the dialog.
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(context, VigourThemeUtil.getAlertDialogStyle()).setView(constraintLayout)

        return builder
    }

    /**
     * Creates the dialog, stores it in uninstallDialog and attaches the show and dismiss
     * listeners; the returned value is the field, which is non-null right after create.
     */
    fun buildUninstallDialog(context: Context, listener: DialogListener?): AlertDialog? {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.layout_jovi_uninstall_dialog, null)

        //修改粗细
        val joviUninstallTitle : TextView = view.findViewById(R.id.joviUninstallTtile)
        FontsUtils.applyFontWeight75(joviUninstallTitle)

        val builder = AlertDialog.Builder(
            context,
            VigourThemeUtil.getAlertDialogStyle()
        )
            .setView(view)
        // Cancel only dismisses; the confirm button opens the engine settings page and then
        // dismisses.
        builder.setNegativeButton(context.getString(R.string.cancel), DismissDialogClickListener())
            .setPositiveButton(
                context.getString(R.string.open_jovi_confirm),
                OpenEngineSettingsClickListener(context)
            )
        uninstallDialog = builder.create()
        // Button styling has to wait for the show listener because AlertDialog creates its buttons
        // only when it is shown.
        uninstallDialog?.setOnShowListener (ButtonStyleShowListener (context))
        // On dismiss, the receiver is removed and then the caller's listener is told.
        uninstallDialog?.setOnDismissListener (DismissReceiverListener(listener))
        return uninstallDialog
    }

    /**
     * Gives the positive button the confirm background, text colors and weight 70, then starts
     * listening for home, recent-apps and the app's privacy-dialog broadcast while the dialog is
     * up.
     */
    private class ButtonStyleShowListener(private val context : Context) : DialogInterface.OnShowListener {
        override fun onShow(dialog: DialogInterface?) {
            uninstallDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.background = context.resources.getDrawable(R.drawable.vigour_alert_dialog_btn_background_ok, null)
            uninstallDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(context.resources.getColorStateList(R.color.vigour_alert_dialog_btn_text_ok, null))
            VarFontUtils.setFontWeightDefault(uninstallDialog?.getButton(AlertDialog.BUTTON_POSITIVE), 70)
            registerCloseReceiver()
        }
    }

    private class DismissReceiverListener(private val listener: DialogListener?) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            // This requires that the show listener has registered homeWatcher earlier; Android
            // throws IllegalArgumentException when a receiver that is not registered is
            // unregistered.
            AgentApplication.getContext().unregisterReceiver(homeWatcher)
            listener?.onDismissed()
        }
    }

    private class DismissDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }

    }

    /**
     * The new-task flag is added only when ActivityFlagUtil asks for it. The launch uses the
     * application context, not the dialog's context, and the dialog is dismissed after the launch
     * is attempted.
     */
    private class OpenEngineSettingsClickListener(private val context : Context) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            val intent = Intent(context, EngineSettingsMainActivity::class.java)
            if (ActivityFlagUtil.needsNewTask()) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // The settings screen receives this string under the settings fragment-args key; what
            // it does with the value is decided in that screen.
            intent.putExtra(":settings:fragment_args_key", "jovi_uninstall_switch")
            ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent)
            dialog?.dismiss()
        }

    }

    /**
     * Called once for each dismissal of the uninstall dialog, after the receiver has been
     * unregistered.
     */
    interface DialogListener {
        fun onDismissed()
    }

    /**
     * 基础版功能弹框
     * */
    fun buildBaseFunctionDialog(context: Context,
                                baseClickableSpanListener : ClickableSpan,
                                base_checkbox_status : Boolean = false,
                                listener: CompoundButton.OnCheckedChangeListener? = null
    ): AlertDialog.Builder {
        val userExperiencePrivacy: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_base_function_retain, null)
        val checkUserExperience =
            userExperiencePrivacy.findViewById<CheckBox>(com.vivo.base.agent.R.id.user_experience_program_checkbox)
        // The checkbox is set before its listener is attached, so the initial state is not
        // reported to the caller.
        val flag : Boolean = base_checkbox_status
        SpecialStateBaseUtil.forbidNightMode(checkUserExperience)
        checkUserExperience.setChecked(flag)
        checkUserExperience.setOnCheckedChangeListener { buttonView, isChecked ->
            listener?.onCheckedChanged(checkUserExperience, isChecked)
        }

        val textViewOne : TextView = userExperiencePrivacy.findViewById<TextView>(R.id.dialog_base_function_text_one)
        FontsUtils.applyFontWeight55(textViewOne)


        // A flip state of 1 selects the flip text; the same check below hides the experience row
        // and shifts every link offset.
        val textMsg: String = if (DeviceUtils.getFlipState() == 1) {
            context.resources.getString(R.string.base_function_text_one_flip)
        } else {
            context.resources.getString(R.string.base_function_text_one)
        }
        //要显示的文本
        val message = SpannableStringBuilder()

        //拼接文本
        message.append(textMsg)

        // Three of the four links forward the click to baseClickableSpanListener; the user
        // agreement link (UserPolicySpan) only opens its page and does not call back.
        val joviUserService : ClickableSpan = ChainedJoviUserServiceSpanWithCallback(
            context, baseClickableSpanListener
        )
        val userService : ClickableSpan = ChainedUserPrivacyPolicySpanWithCallback(
            context, baseClickableSpanListener
        ) //隐私权政策
        val userHelperService : ClickableSpan = UserPolicySpan(
            context
        )                     //用户协议
        val agentUserFeedback :ClickableSpan = ChainedUserExperienceSpanWithCallback(
            context, baseClickableSpanListener
        )

        /**
         * 设置超链接样式
         */
        val joviUserServiceStyle: ForegroundColorSpan = ForegroundColorSpan(
            ContextCompat.getColor(
                context,
                R.color.btn_blue_color
            )
        )
        val clickUserService: ForegroundColorSpan = ForegroundColorSpan(
            ContextCompat.getColor(
                context,
                R.color.btn_blue_color
            )
        )
        val clickUserHelpService: ForegroundColorSpan = ForegroundColorSpan(
            ContextCompat.getColor(
                context,
                R.color.btn_blue_color
            )
        )
        val clickAgentUserFeedback : ForegroundColorSpan = ForegroundColorSpan(
            ContextCompat.getColor(
                context,
                R.color.btn_blue_color
            )
        )

        val userExperienceLayout: LinearLayout =
            userExperiencePrivacy.findViewById<LinearLayout>(R.id.user_experience_layout)

        /**
         * 处理折叠第二屏样式
         */
        var d=0
        if (DeviceUtils.getFlipState() == 1) {
            userExperienceLayout.visibility = View.GONE
            d=54
        }
        /**
         *     拼接文本的时候需要调整
         *     Jovi语音用户服务协议 ->237-247
         *     隐私权政策 -> 248-258
         *     用户协议 -> 259-265
         *     用户体验改善计划-> 266-274
         */
        message.setSpan(joviUserService, 237-d, 247-d, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        message.setSpan(userService, 248-d, 258-d, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        message.setSpan(userHelperService, 259-d, 265-d, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        message.setSpan(agentUserFeedback, 266-d, 274-d, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        message.setSpan(joviUserServiceStyle, 237-d, 247-d, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        message.setSpan(clickUserService, 248-d, 258-d, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        message.setSpan(clickUserHelpService, 259-d, 265-d, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        message.setSpan(clickAgentUserFeedback, 266-d, 274-d, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


        // The colored, clickable message only reacts to taps once the movement method below is
        // set.
        textViewOne.text = message
        textViewOne.movementMethod = LinkMovementMethod.getInstance()
        textViewOne.highlightColor = context.resources.getColor(android.R.color.transparent)



        // Returns a titled builder with no buttons; DialogBuilder.create adds the agree and cancel
        // buttons.
        val sureDialog: AlertDialog.Builder = AlertDialog.Builder(context, VigourThemeUtil.getAlertDialogStyle())
            .setTitle(context.resources.getString(R.string.base_function_title))
            .setView(userExperiencePrivacy)

        return sureDialog

    }
    /**
     * API level O is required because the dialog window type is set to TYPE_APPLICATION_OVERLAY,
     * which Android added in that version.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun buildPrivacyDialog(context: Context, listener: DialogActionListener?): AlertDialog {
        var checked: CompoundButton.OnCheckedChangeListener

        val inflater = LayoutInflater.from(context)
        val constraintLayout =
            inflater.inflate(R.layout.dialog_message_user_privacy, null)
        val checkUserExperience =
            constraintLayout.findViewById<CheckBox>(com.vivo.base.agent.R.id.user_experience_program_checkbox)
        val checkPrompt = constraintLayout.findViewById<TextView>(com.vivo.base.agent.R.id.checkboxTv)
        SpecialStateBaseUtil.forbidNightMode(checkUserExperience)
        // The initial state comes from AppSettings and is set before the listener is attached, so
        // restoring it does not trigger a report.
        checkUserExperience.setChecked(AppSettings.getInstance().isUserExperienceDialogShown)
        // Every toggle updates SmartVoiceManager's send-button source, but an agreement record is
        // written only when the box becomes checked.
        checked = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            SmartVoiceManager.getInstance().setSendButtonSource(isChecked)
            if (isChecked) {
                DataReportUtil.instance.recordAgreement(
                    isChecked,
                    DataReportUtil.code25600,
                    DataReportUtil.typeTwo
                )
            }
        }
        checkUserExperience.setOnCheckedChangeListener(checked)

        // paddingX and paddingY read the same dimension; the result is equal sides and bottom with
        // a zero top.
        if (RomVersionUtil.isRomAtLeast13()) {
            val paddingX = AgentApplication.getContext().resources.getDimensionPixelSize(R.dimen.dialog_padding)
            val paddingY = AgentApplication.getContext().resources.getDimensionPixelSize(R.dimen.dialog_padding)
            constraintLayout.setPadding(
                paddingY,
                0,
                paddingY,
                paddingX
            )
        }
        val privacyText = constraintLayout.findViewById<TextView>(R.id.dialog_message_user_privacy)
        // These spans open their page and then dismiss whatever dialog privacyDialog holds, which
        // is the last one built here.
        val userService =
            DismissUserExperienceSpan(context)
        val joviUserService : ClickableSpan =
            DismissJoviUserServiceSpan(context)
        val userPrivacy : ClickableSpan =
            DismissUserPrivacyPolicySpan(context)
        val userHelperService : ClickableSpan = DismissUserPolicySpan(
            context
        )
        /**
         * 设置超链接样式
         */
        val joviUserServiceStyle: ForegroundColorSpan = ForegroundColorSpan(
            ContextCompat.getColor(
                context,
                R.color.btn_blue_color
            )
        )
        val clickUserService: ForegroundColorSpan = ForegroundColorSpan(
            ContextCompat.getColor(
                context,
                R.color.btn_blue_color
            )
        )
        val clickUserHelpService: ForegroundColorSpan = ForegroundColorSpan(
            ContextCompat.getColor(
                context,
                R.color.btn_blue_color
            )
        )
        val clickUserPrivacy : ForegroundColorSpan = ForegroundColorSpan(
            ContextCompat.getColor(
                context,
                R.color.btn_blue_color
            )
        )

        val textMsg: String = if (DeviceUtils.getFlipState() == 1) {
            context.resources.getString(R.string.base_function_to_all_flip)
        } else {
            context.resources.getString(R.string.base_function_to_all)
        }
        //要显示的文本
        val message = SpannableStringBuilder()
        /**
         * 处理折叠第二屏样式
         */
        var d=0
        // Flip text moves each link 7 characters earlier: 85..95 becomes 78..88 and 114..122
        // becomes 107..115.
        if (DeviceUtils.getFlipState() == 1) {
            d=7
        }
        //拼接文本
        message.append(textMsg)
        // Link order in the text is user service, privacy policy, user agreement, then user
        // experience (the span held in userService).
        message.setSpan(joviUserService, 85-d, 95-d, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        message.setSpan(userPrivacy, 96-d, 106-d, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        message.setSpan(userHelperService, 107-d, 113-d, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        message.setSpan(userService, 114-d, 122-d, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        message.setSpan(joviUserServiceStyle, 85-d, 95-d, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        message.setSpan(clickUserService, 96-d, 106-d, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        message.setSpan(clickUserHelpService, 107-d, 113-d, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        message.setSpan(clickUserPrivacy, 114-d, 122-d, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacyText.text = message
        privacyText.movementMethod = LinkMovementMethod.getInstance()
        privacyText.highlightColor = context.resources.getColor(android.R.color.transparent)
        privacyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        privacyText.setLineSpacing(DensityUtils.dpToPx(AgentApplication.getContext(), 2F).toFloat(), 1f)
        VarFontUtils.setFontWeightDefault(privacyText, 60)
        VarFontUtils.setFontWeightDefault(checkPrompt, 60)

        // A still-visible dialog from an earlier call is closed before the field is replaced, so
        // this method leaves at most one of its dialogs on screen.
        if (privacyDialog != null) {
            if (privacyDialog!!.isShowing) {
                privacyDialog!!.dismiss()
            }
        }

        val builder: AlertDialog.Builder
        var dis: DeviceUtils.FlipDisplayCallback? = null
        // On the flip screen the builder uses the flip context and the base-function layout, with
        // the experience row hidden and the same message at 10 sp.
        if (DeviceUtils.getFlipState() == 1) {
            //折叠第二屏样式
            builder = AlertDialog.Builder(DeviceUtils.getFlipContext(), VigourThemeUtil.getAlertDialogStyle())
            val userExperiencePrivacy: View =
                LayoutInflater.from(context).inflate(R.layout.dialog_base_function_retain, null)
            val textViewOne = userExperiencePrivacy.findViewById<TextView>(R.id.dialog_base_function_text_one)
            val userExperienceLayout = userExperiencePrivacy.findViewById<LinearLayout>(R.id.user_experience_layout)
            userExperienceLayout.visibility = View.GONE
            textViewOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            textViewOne.text = message
            textViewOne.movementMethod = LinkMovementMethod.getInstance()
            textViewOne.highlightColor = context.resources.getColor(android.R.color.transparent)
            builder.setTitle(R.string.app_name).setView(userExperiencePrivacy)
            // The callback is kept in dis so the dismiss listener can unregister it; until then a
            // change to state 31 rebuilds and shows a new dialog.
            dis = FlipDialogShower(context, listener)
            DeviceUtils.registerActivityFlipDisplayCallback(dis)
        } else {
            builder = AlertDialog.Builder(context, VigourThemeUtil.getAlertDialogStyle())
                .setView(constraintLayout)
        }
        // AlertDialog buttons dismiss the dialog by default. Agree first stores
        // instraction_dialog_show as true across processes and then notifies the listener.
        builder.setPositiveButton(
            context.getString(R.string.user_privacy_policy_dialog_agree),
            DialogInterface.OnClickListener { dialog, which ->
                MultiProcessSpSettings.setValueMultiProcess("instraction_dialog_show",true)
                listener?.onClickPositive()
            })
            .setNegativeButton(
                AgentApplication.getContext().resources.getString(R.string.user_privacy_policy_dialog_exit),
                DialogInterface.OnClickListener { dialog, which ->
                    listener?.onClickNegative()
                })
            .setOnDismissListener(
                DialogInterface.OnDismissListener { dialog ->
                    if (dis != null) {
                        DeviceUtils.unregisterActivityFlipDisplayCallback(dis)
                    }
                    listener?.onDismissListener()
                })
            .setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
                return@OnKeyListener (listener?.onKeyListener(dialog, keyCode, event)) ?: false
            })
        privacyDialog = builder.create()

        // Styles the buttons once they exist: the positive button gets the confirm background, its
        // colors and weight 60, and the negative button gets black text and weight 60.
        privacyDialog?.setOnShowListener(DialogInterface.OnShowListener { dialog ->
            // 更改按钮文本颜色
            val dialog = dialog as AlertDialog
            val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)

            positiveButton.background = AgentApplication.getContext().resources.getDrawable(R.drawable.vigour_alert_dialog_btn_background_ok, null)
            positiveButton.setTextColor(AgentApplication.getContext().resources.getColorStateList(R.color.dialog_positive_button_text_color, null))
            FontsUtils.applyFontWeight60(positiveButton)
            val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            negativeButton.setTextColor(
                AgentApplication.getContext().getResources().getColorStateList(
                    R.color.dialog_negative_button_text_color_black
                    , null
                )
            )
            FontsUtils.applyFontWeight60(negativeButton)
        })

        // The overlay window type lets the dialog appear without an activity window, but it needs
        // the overlay permission at show time.
        if (privacyDialog!=null && privacyDialog?.window!=null) {
            privacyDialog!!.window!!.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        }
        // create never returns null, so the assertion holds.
        return privacyDialog!!
    }

    /**
     * Listens for the system close-dialogs action and the app's own privacy-dialog action;
     * RECEIVER_EXPORTED lets broadcasts from outside the app reach the receiver.
     */
    private fun registerCloseReceiver() {
        val mfilter = IntentFilter()
        mfilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        mfilter.addAction("com.vivo.intent.action.SHOW_PRIVACY_DIALOG")
        AgentApplication.getContext().registerReceiver(homeWatcher, mfilter, Context.RECEIVER_EXPORTED)
    }

    /**
     * For close-system-dialogs, only the homekey and recentapps reasons dismiss the uninstall
     * dialog and other reasons are ignored. The app's privacy-dialog action dismisses it
     * unconditionally. Either dismissal goes through DismissReceiverListener, which unregisters
     * this receiver.
     */
    class HomeWatcherReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                val reason = intent.getStringExtra("reason")
                if ("homekey" == reason
                    || "recentapps" == reason
                )
                    uninstallDialog?.dismiss()
            } else if (TextUtils.equals(action, "com.vivo.intent.action.SHOW_PRIVACY_DIALOG")) {
                uninstallDialog?.dismiss()
            }
        }
    }

    private class ChainedUserExperienceSpan(
        private val context: Context,
        private val span: ClickableSpan?
    ) : ClickableSpan() {
        @RequiresApi(Build.VERSION_CODES.O_MR1)
        override fun onClick(widget: View) {
            val intent = Intent(context, UserExperienceContentActivity::class.java)
            // NEW_TASK is needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ActivityLauncher.startActivitySafely(context, intent)
            span?.onClick(widget)
        }

        /**
         * super turns on the link underline, and this removes it; the color still comes from the
         * spans on the same range.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    /**
     * Opens the user-service screen through an implicit action limited to this app's package,
     * starting it directly with context.startActivity rather than through ActivityLauncher.
     */
    private class ChainedJoviUserServiceSpan(
        private val context: Context,
        private val span: ClickableSpan?
    ) : ClickableSpan() {
        @RequiresApi(Build.VERSION_CODES.O_MR1)
        override fun onClick(widget: View) {
            val intent = Intent()
            intent.setAction("vivo.intent.action.JOVI_USER_SERVICE")
            intent.setPackage(context.packageName)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            span?.onClick(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    private class ChainedUserPrivacyPolicySpan(
        private val context: Context,
        private val span: ClickableSpan?
    ) : ClickableSpan() {
        @RequiresApi(Build.VERSION_CODES.O_MR1)
        override fun onClick(widget: View) {
            val intent = Intent(context, UserPrivacyPolicyActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ActivityLauncher.startActivitySafely(context, intent)
            span?.onClick(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    private class ChainedUserPolicySpan(
        private val context: Context,
        private val span: ClickableSpan?
    ) : ClickableSpan() {
        @RequiresApi(Build.VERSION_CODES.O_MR1)
        override fun onClick(widget: View) {
            val intent = Intent(context, UserPolicyActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ActivityLauncher.startActivitySafely(context, intent)
            span?.onClick(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    /**
     * 基础版弹框点击链接
     * */
    private class UserPolicySpan(private val context: Context) : ClickableSpan() {
        @RequiresApi(Build.VERSION_CODES.O_MR1)
        override fun onClick(widget: View) {
            // Opens the user agreement without forwarding the click, which is why the
            // base-function dialog's caller is never told about this link.
            val intent = Intent(context, UserPolicyActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ActivityLauncher.startActivitySafely(context, intent)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }


    /**
     * 基础版弹框点击链接，并回调点击事件
     * */

    private class ChainedUserExperienceSpanWithCallback (private val context: Context, private val span: ClickableSpan):
        ClickableSpan() {
        @RequiresApi(Build.VERSION_CODES.O_MR1)
        override fun onClick(widget: View) {
            // Unlike the Chained* spans above, the callback here is non-null and is called after
            // every launch.
            val intent = Intent(context, UserExperienceContentActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ActivityLauncher.startActivitySafely(context, intent)
            span.onClick(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    private class ChainedJoviUserServiceSpanWithCallback (private val context: Context, private val span: ClickableSpan):
        ClickableSpan() {
        @RequiresApi(Build.VERSION_CODES.O_MR1)
        override fun onClick(widget: View) {
            // Same implicit-action launch as ChainedJoviUserServiceSpan, followed by the callback.
            val intent = Intent()
            intent.setAction("vivo.intent.action.JOVI_USER_SERVICE")
            intent.setPackage(context.packageName)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            span.onClick(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }
    private class ChainedUserPrivacyPolicySpanWithCallback(private val context: Context, private val span: ClickableSpan):
        ClickableSpan() {
        @RequiresApi(Build.VERSION_CODES.O_MR1)
        override fun onClick(widget: View) {
            val intent = Intent(context, UserPrivacyPolicyActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ActivityLauncher.startActivitySafely(context, intent)
            span.onClick(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    private class DismissUserExperienceSpan(private val context: Context) : ClickableSpan() {
        @RequiresApi(Build.VERSION_CODES.O_MR1)
        override fun onClick(widget: View) {
            val intent = Intent(context, UserExperienceContentActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ActivityLauncher.startActivitySafely(context, intent)
            // Dismisses through the shared field, not the widget's dialog, so it closes whichever
            // privacy dialog was built last.
            privacyDialog?.dismiss()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    private class DismissJoviUserServiceSpan(private val context: Context) : ClickableSpan() {
        @RequiresApi(Build.VERSION_CODES.O_MR1)
        override fun onClick(widget: View) {
            val intent = Intent()
            intent.setAction("vivo.intent.action.JOVI_USER_SERVICE")
            intent.setPackage(context.packageName)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            // The page is started before the dismiss, so dismiss listeners run after the launch
            // request.
            privacyDialog?.dismiss()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    private class DismissUserPrivacyPolicySpan(private val context: Context) : ClickableSpan() {
        @RequiresApi(Build.VERSION_CODES.O_MR1)
        override fun onClick(widget: View) {
            val intent = Intent(context, UserPrivacyPolicyActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ActivityLauncher.startActivitySafely(context, intent)
            privacyDialog?.dismiss()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    private class DismissUserPolicySpan(private val context: Context) : ClickableSpan() {
        @RequiresApi(Build.VERSION_CODES.O_MR1)
        override fun onClick(widget: View) {
            val intent = Intent(context, UserPolicyActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ActivityLauncher.startActivitySafely(context, intent)
            privacyDialog?.dismiss()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    private class FlipDialogShower(private val context: Context, private val listener: DialogActionListener?) : DeviceUtils.FlipDisplayCallback {
        @RequiresApi(Build.VERSION_CODES.O)
        override fun onFlipStateChanged(oldState: Int, newState: Int) {
            // Only a change to state 31 rebuilds and shows the privacy dialog; the callback then
            // unregisters itself, so it fires at most once.
            if (31 == newState) {
                buildPrivacyDialog(context, listener).show()
                DeviceUtils.unregisterActivityFlipDisplayCallback(this)
            }
        }
    }

    /**
     * On ROM 13 and later this replaces any show listener already set, because a Dialog keeps only
     * one.
     */
    fun applyDialogStyle(alertDialog : AlertDialog, resources : Resources) {
        // 将 applyStyleOnShow 方法应用到对话框的显示监听器上
        if (RomVersionUtil.isRomAtLeast13()) {
            alertDialog.setOnShowListener(DialogInterface.OnShowListener { dialog -> applyStyleOnShow(resources, dialog) })
        }
    }

    /**
     * Both helpers call getButton, which returns null before the dialog is shown, so they must run
     * from a show listener.
     */
    private fun applyStyleOnShow(resources : Resources, dialog : DialogInterface) {
        applyOkButtonStyle(dialog, resources)
        applyCancelButtonStyle(dialog, resources)
    }

    /**
     * The dialog must be an AlertDialog, or the cast throws ClassCastException.
     */
    fun applyCancelButtonStyle(dialog: DialogInterface, resources: Resources) {
        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
            resources.getColorStateList(
                R.color.dialog_negative_button_text_color_black
                , null)
        )
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
            resources.getColorStateList(
                R.color.vigour_alert_dialog_btn_text_cancel
                , null)
        )
        // The weight axis value 600 requires a variable font; with other fonts it has no effect.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getPaint().setFontVariationSettings("'wght' 600");
    }

    fun applyOkButtonStyle(dialog: DialogInterface, resources: Resources) {
        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).background =
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.vigour_alert_dialog_btn_background_ok, null
            )
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
            ResourcesCompat.getColorStateList(
                resources,
                R.color.vigour_alert_dialog_btn_text_ok, null
            )
        )
        // The confirm button gets weight 700, heavier than the 600 used for cancel.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).getPaint().setFontVariationSettings("'wght' 700");
    }

    /**
     * Builds and shows the list at once. The adapter receives the dialog so an item can close it;
     * a tap outside or on cancel also closes it. dataList is passed to the adapter as given, null
     * included.
     */
    fun showQaNumDialog(context: Context, dataList: List<String>?) {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(context, 51314692)
        val dialogCheckMore: View =
            LayoutInflater.from(context).inflate(R.layout.qa_numlist_dialog_layout, null)
        val checkMoreList = dialogCheckMore.findViewById<RecyclerView>(R.id.qa_num_list)
        val title = dialogCheckMore.findViewById<TextView>(R.id.qa_num_title)
        val cancel = dialogCheckMore.findViewById<TextView>(R.id.qa_num_list_cancel)

        FontsUtils.applyFontWeight65(cancel)
        FontsUtils.applyFontWeight75(title)

        builder.setView(dialogCheckMore)
        val alertDialog = builder.create()
        alertDialog?.setCanceledOnTouchOutside(true)
        val qaNumDialogAdapter = QaNumDialogAdapter(
            dataList,
            AgentApplication.getContext(), alertDialog
        )
        checkMoreList.setAdapter(qaNumDialogAdapter)
        val layoutManager = LinearLayoutManager(context)
        checkMoreList.setLayoutManager(layoutManager)
        cancel.setOnClickListener { v ->
            alertDialog?.dismiss()
        }

        alertDialog?.show()
    }
    /**
     * Builds the base-function dialog over other apps; its buttons and dismissal report to the listener.
     */
    object DialogBuilder {
        @JvmStatic
        fun create(context: Context, listener: DialogActionListener?): AlertDialog {
            // The empty span means the links only open their pages; the checkbox starts unchecked
            // and has no listener.
            val dialog = DialogUtils.buildBaseFunctionDialog(context, object : ClickableSpan() {
                override fun onClick(widget: View) {}
            })
                .setPositiveButton(context.getString(R.string.base_function_agree_all)) { _, _ -> listener?.onClickPositive() }
                .setNegativeButton(context.getString(R.string.cancel)) { _, _ -> listener?.onClickNegative() }
                .setOnDismissListener { listener?.onDismissListener() }
                .create()
            // The overlay window type lets this dialog show from a non-activity context, given the
            // overlay permission.
            dialog.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
            return dialog
        }
    }
}
