/*
 * Builds and shows a screen-overlay AlertDialog from settings gathered on one shared builder. The
 * chainable setters only record title, message, view, buttons, button type and listener.
 * showCancelable creates a new dialog from the builder each time and replaces any earlier one.
 * Button clicks reach the listener as position -1 for the positive button and -2 for the negative
 * one. ttsFlagCache stays true while the dialog is up, and every dismissal posts a
 * ScreenSessionState on EventBus.
 */
package com.vivo.agent.view.screen.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.vivo.agent.R
import com.vivo.agent.base.util.RomVersionUtil
import com.vivo.agent.executor.screen.ScreenSessionState
import com.vivo.agent.executor.screen.ScreenTtsSpUtil
import com.vivo.agent.util.AppLauncher
import org.greenrobot.eventbus.EventBus

/**
 * 屏幕相关对话框基类
 */
open class ScreenBaseDialog(@JvmField protected val context: Context) {

    companion object {}

    /**
     * Selects the background and text colour that applyButtonStyle gives the positive button,
     * which happens only on ROM 13 and above.
     */
    enum class ButtonType {
        DEFAULT, OK, DELETE
    }

    // 对话框主题资源 id
    private val builder: AlertDialog.Builder =
        AlertDialog.Builder(
            AppLauncher.getFixedAdjustContext(context),
            51314692
        )

    /**
     * Null until the first showCancelable call, and each later call replaces it with a new
     * instance created from the builder.
     */
    private var dialog: AlertDialog? = null
    /**
     * Kept so showCancelable can detach the view from the previous dialog before the builder
     * reuses it, because adding a View that still has a parent throws IllegalStateException.
     */
    private var customView: View? = null
    /**
     * Read when a button is clicked, not when the button is set, so calling setListener after
     * setPositiveButton still routes clicks.
     */
    @JvmField protected var listener: OnItemClickListener? = null
    private var buttonType = ButtonType.DEFAULT

    fun getContext(): Context {
        return context
    }

    protected fun getListener(): OnItemClickListener? {
        return listener
    }

    /**
     * 设置弹框主体显示内容
     */
    open fun setView(rootView: View): ScreenBaseDialog {
        builder.setView(rootView)
        customView = rootView
        return this
    }

    fun setTitle(title: String): ScreenBaseDialog {
        builder.setTitle(title)
        return this
    }

    fun setMessage(msg: String): ScreenBaseDialog {
        builder.setMessage(msg)
        return this
    }

    fun setPositiveButton(btnText: String): ScreenBaseDialog {
        // -1 matches DialogInterface.BUTTON_POSITIVE, and the -2 in setNegativeButton matches
        // BUTTON_NEGATIVE, as the interface doc says.
        builder.setPositiveButton(
            btnText
        ) { _, _ -> listener?.onItemClick(position = -1) }
        return this
    }

    fun setNegativeButton(btnText: String): ScreenBaseDialog {
        builder.setNegativeButton(btnText) { _, _ ->
            listener?.onItemClick(position = -2)
        }
        return this
    }

    /**
     * 设置按钮类型，默认为 DEFAULT
     */
    fun setButtonType(type: ButtonType): ScreenBaseDialog {
        // Takes effect only at the next showCancelable, because the style is attached when that
        // call creates the dialog.
        buttonType = type
        return this
    }

    fun setListener(listener: OnItemClickListener): ScreenBaseDialog {
        this.listener = listener
        return this
    }

    /**
     * 设置弹框dismiss原因为触摸外部也算作dismiss
     */
    protected fun enableCanceledOnTouchOutside() {
        // Does nothing before the first show because dialog is still null, so subclasses call it
        // after show.
        dialog?.setCanceledOnTouchOutside(true)
    }

    /**
     * 显示对话框
     */
    open fun show() {
        // Passes true, so touching outside the window cancels the dialog.
        showCancelable(true)
    }

    /**
     * @param cancelable：触摸窗口外取消弹窗
     */
    open fun showCancelable(cancelable: Boolean) {
        // Removes the old dismiss listener first, so replacing a dialog that is showing neither
        // clears the flag nor posts the session event.
        dialog?.setOnDismissListener(null)
        dialog?.dismiss()
        // Detaches the reused custom view from the old dialog's content so builder.create can
        // attach it again.
        customView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        dialog = builder.create()
        // TYPE_APPLICATION_OVERLAY draws the window above other apps, which on Android needs the
        // draw-over-other-apps permission.
        setWindowType(dialog, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        // Runs after the dialog and its window type exist but before the button styling and show.
        onPrepareView()

        // 根据ROM版本和按钮类型，将对话框按钮类型改为vigour类型
        dialog?.let {
            if (RomVersionUtil.isRomAtLeast13()) {
                applyButtonStyle(it, buttonType)
            }
        }
        // 弹窗显示期间置为 true，关闭时复位
        ScreenTtsSpUtil.ttsFlagCache = true
        dialog?.setOnDismissListener {
            ScreenTtsSpUtil.ttsFlagCache = false
            EventBus.getDefault().post(ScreenSessionState(100))
        }
        dialog?.setCanceledOnTouchOutside(cancelable)
        // The flag is set before show() and cleared by the dismiss listener, or here if show()
        // fails, so it stays true for as long as the dialog is up. Every dismissal posts
        // ScreenSessionState(100).
        try {
            dialog?.show()
        } catch (e: RuntimeException) {
            ScreenTtsSpUtil.ttsFlagCache = false
            throw e
        }
    }

    /**
     * 用于子类在显示前配置视图
     */
    open fun onPrepareView() {
    }

    fun dismiss() {
        // Fires the dismiss listener set in showCancelable, which clears the flag and posts the
        // event, and does nothing if show was never called.
        dialog?.dismiss()
    }

    fun isShowing(): Boolean {
        // Returns false before the first show, because dialog is still null then.
        return dialog?.isShowing == true
    }

    /**
     * 设置对话框窗口类型
     */
    private fun setWindowType(dialog: AlertDialog?, type: Int) {
        // Changes the window attributes object in place before show adds the window.
        dialog?.window?.attributes?.type = type
    }

    // 根据 ROM 版本动态设置按钮样式
    private fun applyButtonStyle(
        dialog: AlertDialog,
        type: ButtonType
    ): AlertDialog {
        if (RomVersionUtil.isRomAtLeast13()) {
            // The style is applied in the show listener because getButton returns null until the
            // dialog has been shown, and setting this replaces any earlier show listener.
            dialog.setOnShowListener {
                val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                button?.let {
                    when (type) {
                        ButtonType.DEFAULT -> {
                            it.setTextColor(
                                it.context.resources.getColorStateList(
                                    R.color.vigour_alert_dialog_btn_text_ok, null
                                )
                            )
                            // Sets the variable-font weight axis to 700, bold, and all three cases
                            // do the same.
                            it.paint?.setFontVariationSettings("'wght' 700")
                        }

                        ButtonType.OK -> {
                            it.background = ContextCompat.getDrawable(
                                it.context,
                                R.drawable.vigour_alert_dialog_btn_background_ok
                            )
                            it.setTextColor(
                                it.context.resources.getColorStateList(
                                    R.color.vigour_alert_dialog_btn_text_ok, null
                                )
                            )
                            it.paint?.setFontVariationSettings("'wght' 700")
                        }

                        // Same as OK except for the delete background drawable and text colour.
                        ButtonType.DELETE -> {
                            it.background = ContextCompat.getDrawable(
                                it.context,
                                R.drawable.vigour_alert_dialog_btn_background_del
                            )
                            it.setTextColor(
                                it.context.resources.getColorStateList(
                                    R.color.vigour_alert_dialog_btn_text_del, null
                                )
                            )
                            it.paint?.setFontVariationSettings("'wght' 700")
                        }
                    }

                }
            }
        }
        return dialog
    }

    /**
     * 子项点击回调接口
     */
    interface OnItemClickListener {
        /**
         * 确定按钮位置-1  取消位置-2
         */
        fun onItemClick(
            text: String = "",
            position: Int = -1
        )
    }
}
