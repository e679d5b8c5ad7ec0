/*
 * Shows an overlay dialog that asks the user to accept an updated privacy policy. show builds the
 * dialog once, with a link in the summary text that opens UserPrivacyPolicyActivity, and hides the
 * Jovi float window while the dialog is built. Agree saves the policy version. On dismissal the
 * dialog field is cleared and the float window may come back.
 */
package com.vivo.agent.userprivacybusiness

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.device.ActivityLauncher
import com.vivo.agent.base.util.SpecialStateBaseUtil
import com.vivo.agent.base.util.VigourThemeUtil
import com.vivo.agent.floatwindow.manager.FloatWindowManager
import com.vivo.agent.util.LogUtils2
import com.vivo.agent.util.PrivacyPolicyUtil
import com.vivo.agent.view.activities.UserPrivacyPolicyActivity

class UserPrivacyUpdateDialog {
    /**
     * Null until show builds the dialog and again after onDismissed. show checks this to decide
     * whether to build a new dialog or reshow the existing one.
     */
    private var dialog: AlertDialog? = null

    fun show(context: Context) {
        if (dialog == null) {
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_privacy_policy_update, null)
            val tvSubmit = view.findViewById<TextView>(R.id.dialog_privacy_policy_update_summit)
            val builder = SpannableStringBuilder()
            builder.append(context.getString(R.string.update_privacy_policy_summit))
            // The clickable span and the colour span both cover characters 12 to 21 of the summary
            // string, so that string must hold at least 22 characters or setSpan throws.
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(context, UserPrivacyPolicyActivity::class.java)
                    ActivityLauncher.startActivitySafely(context, intent)
                    // Dismissing here triggers onDismissed, which clears the field and may restore
                    // the float window.
                    dialog!!.dismiss()
                }
            }, 12, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.btn_blue_color)), 12,
                22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvSubmit.text = builder
            // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent
            // highlight hides the colour flash on press.
            tvSubmit.movementMethod = LinkMovementMethod.getInstance()
            tvSubmit.setHighlightColor(context.resources.getColor(R.color.transparent))

            FloatWindowManager.getInstance().disposeJoviEggShowTask()
            FloatWindowManager.getInstance().removeJoviFloatView()

            dialog = AlertDialog.Builder(context, VigourThemeUtil.getAlertDialogStyle())
                .setView(view)
                .setNegativeButton(
                    R.string.user_privacy_policy_dialog_disagree
                ) { dialog: DialogInterface?, which: Int -> onDisagreeClicked(dialog, which) }
                .setPositiveButton(
                    R.string.user_privacy_policy_dialog_agree
                ) { dialog: DialogInterface?, which: Int -> onAgreeClicked(dialog, which) }
                .setOnDismissListener { dialog: DialogInterface -> onDismissed(dialog) }
                .create()
            // TYPE_APPLICATION_OVERLAY lets the dialog appear over other apps even when the
            // context is not an activity. On Android O and later this requires the overlay
            // permission.
            dialog?.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
            dialog?.getButton(AlertDialog.BUTTON_POSITIVE)
                ?.background = context.resources.getDrawable(
                R.drawable.vigour_alert_dialog_btn_background_ok, null
            )
            dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(
                context.resources
                    .getColorStateList(R.color.vigour_alert_dialog_btn_text_ok, null)
            )
            dialog?.show()
        } else {
            // A dialog that exists but is hidden is shown again rather than rebuilt, so it keeps
            // its spans and listeners.
            if (!dialog!!.isShowing) {
                LogUtils2.error("UserPrivacyUpdateView", "show!!")
                dialog?.show()
            }
        }
    }

    private fun onAgreeClicked(dialog: DialogInterface?, which: Int) {
        PrivacyPolicyUtil.savePolicyVersion()
    }

    private fun onDisagreeClicked(dialog: DialogInterface?, which: Int) {
    }

    /**
     * Runs on every dismissal, whichever button or the link closed the dialog, and always sets the
     * agreed flag to false. The float window comes back only when a current activity exists and
     * SpecialStateBaseUtil says that activity needs it.
     */
    private fun onDismissed(dialog: DialogInterface) {
        this@UserPrivacyUpdateDialog.dialog = null
        PrivacyPolicyUtil.setPolicyAgreed(false)
        if (AgentApplication.getCurrentActivity() != null &&
            SpecialStateBaseUtil.isActivityNeedShowJoviFloat(AgentApplication.getCurrentActivity())
        ) {
            FloatWindowManager.getInstance().setJoviFloatVisible(true)
        }
    }
}
