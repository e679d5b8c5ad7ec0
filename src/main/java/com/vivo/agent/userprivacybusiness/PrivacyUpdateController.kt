/*
 * Builds and shows the privacy agreement dialog and, when the user declines with hasFunctionDialog
 * set, a second dialog offering full, base-only or no consent. showDialog creates the privacy
 * dialog once and reuses it, registering a close-system-dialogs receiver each time it shows it.
 * The dismiss and cancel listeners unregister that receiver and report dismissal to the current
 * DialogActionListener. Each agree path stores a consent flag, then runs confirmAgreement and
 * notifyAgreementChanged with the checkbox state. The local waitDismiss flag passes the receiver
 * and the dismissal report from the privacy dialog to the function dialog.
 */
package com.vivo.agent.userprivacybusiness

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CompoundButton
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.dialog.DialogActionListener
import com.vivo.agent.base.device.ActivityLauncher
import com.vivo.agent.base.device.DeviceUtils
import com.vivo.agent.base.prefs.AgentPreferences
import com.vivo.agent.base.util.AccountUtils
import com.vivo.agent.util.DataReportUtil
import com.vivo.agent.base.util.FontsUtils
import com.vivo.agent.base.util.RomVersionUtil
import com.vivo.agent.base.util.SpecialStateBaseUtil
import com.vivo.agent.executor.handler.ExecutorStatus
import com.vivo.agent.model.initdata.ContactCacheWriter
import com.vivo.agent.privacy.PermissionRequester
import com.vivo.agent.report.SmartVoiceManager
import com.vivo.agent.service.AgentServiceManager
import com.vivo.agent.util.AppSettings
import com.vivo.agent.util.DialogUtils
import com.vivo.agent.util.PrivacyPolicyUtil
import com.vivo.agent.util.ReportSwitchManager
import com.vivo.agent.util.SpeakerToneSetter
import com.vivo.agent.web.UpdateDataEngine

class PrivacyUpdateController {

    /**
     * Used only when the instruction dialog setting says the plain agreement flow is already
     * handled and an updated policy still needs showing.
     */
    private val updateDialog = UserPrivacyUpdateDialog()
    private var privacyDialog: AlertDialog? = null
    private var baseFunctionDialog: AlertDialog? = null
    private var actionListener: DialogActionListener? = null

    /**
     * Guards register and unregister so repeated shows or dismissals never register the receiver
     * twice or unregister it when absent.
     */
    private var receiverRegistered = false

    // Closes the dialogs when the user presses home or opens the recent apps
    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val reason = intent.getStringExtra("reason")
            if (TextUtils.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, intent.action)) {
                // The filter also admits a keyguard action, but only a close-system-dialogs intent
                // whose reason is exactly home or recents dismisses anything; all other broadcasts
                // are ignored.
                if (reason != null && ("homekey" == reason || "recentapps" == reason)) {
                    dismissDialogs()
                }
            }
        }
    }

    /**
     * Returns false when the update path is taken instead of the agreement dialog, otherwise true,
     * even when the dialog was already showing.
     */
    fun showDialog(
        context: Context,
        listener: DialogActionListener?,
        requestPermissions: Boolean,
        dialogTypeAlert: Boolean,
        hasFunctionDialog: Boolean
    ): Boolean {
        // Cancels any open agreement dialog before the update dialog, so the two never show
        // together.
        if (AppSettings.getInstance().updateInstructionDialog()) {
            privacyDialog?.cancel()
            if (PrivacyPolicyUtil.needShowUpdatePrivacyPolicy()) {
                updateDialog.show(context)
            }
            return false
        }
        // Stored on every call so the dialog callbacks, built only once, report to the latest
        // listener.
        actionListener = listener
        actionListener?.preShow()
        // Everything in this block, including context and hasFunctionDialog, is captured from the
        // first call that builds the dialog; later calls reuse it and change only the listener,
        // permissions and window type.
        if (privacyDialog == null) {
            val intentionChangeTz = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    dismissDialogs()
                }
            }
            // Set while the base function dialog replaces the privacy dialog, so its dismissal is not reported
            var waitDismiss = false
            // Captured by the checkbox callback and both button handlers, and used as the starting
            // state of the function dialog's checkbox, so a choice made in the first dialog
            // carries over.
            var checkBoxValue = false
            val builder = DialogUtils
                .buildPrivacyIntroDialog(context, intentionChangeTz, CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                    checkBoxValue = isChecked
                })
                .setPositiveButton(
                    AgentApplication.getAppContext().getResources().getString(R.string.user_privacy_policy_dialog_agree)
                ) { _, _ ->
                    AppSettings.getInstance().setInstructionDialogShown(true)
                    // The consent flag is saved before confirmAgreement, and the listener is told
                    // last, after the side effects have run.
                    confirmAgreement()
                    notifyAgreementChanged(checkBoxValue)
                    actionListener?.onClickPositive()
                }
                .setNegativeButton(
                    AgentApplication.getAppContext().getResources().getString(R.string.user_privacy_policy_dialog_exit)
                ) { _, _ ->
                    if (hasFunctionDialog) {
                        // An AlertDialog button click dismisses the privacy dialog right after
                        // this handler, so the flag must be set first to stop that dismissal from
                        // unregistering the receiver the function dialog still needs.
                        waitDismiss = true
                        val intentionChangeTz2 = object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                baseFunctionDialog?.dismiss()
                            }
                        }
                        // Built anew on each decline, replacing any earlier instance held in the
                        // field.
                        baseFunctionDialog = DialogUtils
                            .buildBaseFunctionDialog(context, intentionChangeTz2, checkBoxValue, CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                                checkBoxValue = isChecked
                            })
                            .setPositiveButton(
                                AgentApplication.getAppContext().getResources().getString(R.string.base_function_agree_all)
                            ) { dialog, which ->
                                AppSettings.getInstance().setInstructionDialogShown(true)
                                confirmAgreement()
                                notifyAgreementChanged(checkBoxValue)
                                actionListener?.onClickPositive()
                            }
                            .setNeutralButton(
                                AgentApplication.getAppContext().getResources().getString(R.string.base_function_agree_base)
                            ) { dialog, which ->
                                AppSettings.getInstance().setBaseInstructionDialogShown(true)
                                confirmAgreement()
                                notifyAgreementChanged(checkBoxValue)
                                actionListener?.onClickPositive()
                            }
                            .setNegativeButton(
                                AgentApplication.getAppContext().getResources().getString(R.string.base_function_cancel)
                            ) { dialog, which ->
                                AppSettings.getInstance().setInstructionDialogShown(false)
                                SpecialStateBaseUtil.setFirstTimeUse(context, false)
                                actionListener?.onClickNegative()
                            }
                            .create()
                        // With the privacy dialog's reporting suppressed, these listeners are the
                        // ones that release the receiver and tell the listener the flow ended.
                        baseFunctionDialog?.setOnDismissListener {
                            unregisterCloseReceiver()
                            actionListener?.onDismissListener()
                        }
                        baseFunctionDialog?.setOnCancelListener {
                            unregisterCloseReceiver()
                            actionListener?.onDismissListener()
                        }
                        // Buttons only exist once the dialog is shown, so their styling has to
                        // wait for this callback.
                        baseFunctionDialog?.setOnShowListener { dialog ->
                            val positiveButton = (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
                            positiveButton.setBackground(
                                AgentApplication.getAppContext().getResources().getDrawable(R.drawable.vigour_alert_dialog_btn_background_ok, null)
                            )
                            positiveButton.setTextColor(
                                AgentApplication.getAppContext().getResources().getColorStateList(R.color.dialog_positive_button_text_color, null)
                            )
                            FontsUtils.applyFontWeight60(positiveButton)
                            val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                            negativeButton.setTextColor(
                                AgentApplication.getAppContext().getResources().getColorStateList(R.color.dialog_negative_button_text_color_black, null)
                            )
                            FontsUtils.applyFontWeight60(negativeButton)
                            val neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                            neutralButton.setTextColor(
                                AgentApplication.getAppContext().getResources().getColorStateList(R.color.dialog_negative_button_text_color_black, null)
                            )
                            FontsUtils.applyFontWeight60(neutralButton)
                        }
                        // The overlay window type lets the dialog appear without an activity,
                        // matching the privacy dialog when it is shown as an alert.
                        baseFunctionDialog?.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                        baseFunctionDialog?.show()
                    } else {
                        // Without the function dialog, declining ends the flow at once: no consent
                        // flag is set and first-time use is cleared.
                        AppSettings.getInstance().setInstructionDialogShown(false)
                        SpecialStateBaseUtil.setFirstTimeUse(context, false)
                        actionListener?.onClickNegative()
                    }
                }
                .setOnKeyListener { dialog, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
                        // Home or back closes both dialogs, yet the event still goes on to the
                        // caller's key listener.
                        dismissDialogs()
                    }
                    // This is the listener from the call that built the dialog, not
                    // actionListener; without one the key is not consumed.
                    listener?.onKeyListener(dialog, keyCode, event) ?: false
                }
                .setOnDismissListener { dialog ->
                    if (!waitDismiss) {
                        unregisterCloseReceiver()
                        actionListener?.onDismissListener()
                    }
                    waitDismiss = false
                }
                .setOnCancelListener { dialog ->
                    if (!waitDismiss) {
                        unregisterCloseReceiver()
                        actionListener?.onDismissListener()
                    }
                }
            // Sets the speaker before the dialog is created, once per controller.
            SpeakerToneSetter.setYigeSpeaker()
            privacyDialog = builder.create()
            if (privacyDialog != null) {
                // A window feature has to be requested before the dialog first shows, which holds
                // here because show comes later.
                if (RomVersionUtil.isRomAtLeast13()) {
                    privacyDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                }
                DialogUtils.applyDialogStyle(privacyDialog!!, ActivityLauncher.getWrapContext(AgentApplication.getAppContext()).resources)
                privacyDialog?.setCanceledOnTouchOutside(false)
                privacyDialog?.setCancelable(true)
            }
        }
        // Permissions are requested on every call that asks for them, whether the dialog was just
        // built or reused.
        if (requestPermissions) {
            PermissionRequester.requestRuntimePermissions()
        }
        if (dialogTypeAlert) {
            privacyDialog?.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        }
        // Skipping an already visible dialog keeps repeated calls from showing it again; the
        // receiver is registered only after a real show.
        if (privacyDialog != null && !privacyDialog!!.isShowing) {
            privacyDialog?.show()
            registerCloseReceiver()
        }
        return true
    }

    /**
     * Only dialogs that are showing are dismissed, and each dismissal fires that dialog's dismiss
     * listener.
     */
    fun dismissDialogs() {
        privacyDialog?.let { if (it.isShowing) it.dismiss() }
        baseFunctionDialog?.let { if (it.isShowing) it.dismiss() }
    }

    /**
     * Public, so callers outside the dialogs can run the same consent side effects.
     */
    fun confirmAgreement() {
        val transferServiceOn = AgentPreferences.getValue(
            "com.vivo.agent_transfer_sp", "transfer_service_is_yes", false
        ) as Boolean
        // For a logged-out user with the transfer flag set, the stored pre-agreement name, or the
        // none string when absent, becomes the default appellation preference.
        if (!AccountUtils.isLoggedIn(AgentApplication.getAppContext()) && transferServiceOn) {
            val str = AgentPreferences.getValue(
                "com.vivo.agent_transfer_sp",
                "agent_appellation_before_agree",
                AgentApplication.getAppContext().getString(R.string.none)
            ) as String
            AgentPreferences.putDefaultValue("agent_appellation", str)
        }
        // The agreement is recorded as accepted, under one code on tablets and another on other
        // devices.
        DataReportUtil.getInstanceHolder().recordAgreement(
            true,
            if (DeviceUtils.isTablet()) DataReportUtil.getCode24500() else DataReportUtil.getCode24400(),
            DataReportUtil.getTypeTwo()
        )
        SpecialStateBaseUtil.setFirstTimeUse(AgentApplication.getAppContext(), false)
        AgentServiceManager.getInstance().pauseListening()
        SmartVoiceManager.getInstance().resumeSession()
        ReportSwitchManager.getInstance().setReportEnabled(true)
        // Contact data is initialised first; the online data update runs from the callback passed
        // to it.
        ContactCacheWriter.initData(AgentApplication.getAppContext()) {
            UpdateDataEngine.getInstance().updateOnlineData()
        }
        ExecutorStatus.getInstance().setHeadsetToggle(AgentApplication.getAppContext(), false)
    }

    /**
     * The checkbox state always goes to the send button source, but a second agreement record is
     * written only when it is checked.
     */
    private fun notifyAgreementChanged(checked: Boolean) {
        SmartVoiceManager.getInstance().setSendButtonSource(checked)
        if (checked) {
            DataReportUtil.getInstanceHolder().recordAgreement(
                checked,
                DataReportUtil.getCode25600(),
                DataReportUtil.getTypeTwo()
            )
        }
    }

    private fun registerCloseReceiver() {
        if (!receiverRegistered) {
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            filter.addAction("com.vivo.action.KEYGUARD_STATE_CHANGED")
            // High priority places this receiver ahead of normal-priority receivers for the same
            // broadcast.
            filter.priority = IntentFilter.SYSTEM_HIGH_PRIORITY
            ActivityLauncher.registerReceiverWithFlags(
                AgentApplication.getAppContext(),
                closeReceiver,
                filter,
                2
            )
            receiverRegistered = true
        }
    }

    /**
     * Called from every dismiss and cancel listener, so the flag check makes the second of a
     * dismiss and cancel pair a no-op.
     */
    private fun unregisterCloseReceiver() {
        if (receiverRegistered) {
            ActivityLauncher.unregisterReceiverSafely(
                AgentApplication.getAppContext(),
                closeReceiver
            )
            receiverRegistered = false
        }
    }

    companion object
}
