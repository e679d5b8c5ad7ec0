/*
 * Shows one overlay AlertDialog at a time, picked by a type extra in the launch intent, for
 * deleting entries, choosing a batch number, confirming auto-delete or showing chapter info. The
 * companion starters build intents with FLAG_ACTIVITY_NEW_TASK and extras. onCreate then passes
 * the intent to handleIntent, which builds the matching dialog, shows it and sets the shared
 * showing flag. Button handlers write choices through ScreenTtsSpUtil and post ScreenSessionState
 * events on the default EventBus. Every dismissal posts ScreenSessionState(100), clears showing
 * and finishes the activity, so an instance lives only as long as its dialog.
 */
package com.vivo.agent.executor.screen.view

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.device.ActivityLauncher
import com.vivo.agent.base.util.DensityUtils
import com.vivo.agent.base.util.NetworkUtils
import com.vivo.agent.base.util.ReflectionUnit
import com.vivo.agent.base.util.RomVersionUtil
import com.vivo.agent.base.util.ToastUtils
import com.vivo.agent.base.util.VigourThemeUtil
import com.vivo.agent.executor.screen.ScreenDialogKeys
import com.vivo.agent.executor.screen.ScreenSessionState
import com.vivo.agent.executor.screen.ScreenTtsSpUtil
import com.vivo.agent.util.DialogUtils
import com.vivo.agent.util.LogUtils2
import com.vivo.agent.view.activities.VigourDialogActivity
import com.vivo.common.widget.ScrollNumberPicker
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

/**
 * Holds at most one dialog at a time, in dialog; the dismiss listener set in handleIntent ends the
 * activity together with that dialog.
 */
class ScreenFloatDialogActivity : VigourDialogActivity() {
    
    /**
     * Set only through setDialog from handleIntent; onNewIntent dismisses it when a dismiss-type
     * intent arrives.
     */
    private var dialog: AlertDialog? = null

    companion object{
        private const val TAG = "ScreenFloatDialogActivity"
        /**
         * Shared across instances because it lives in the companion: set true in handleIntent
         * after a dialog is shown, and false in that dialog's dismiss listener; dismissDialog
         * reads it before launching anything.
         */
        private var showing = false

        fun isDialogShowing(): Boolean = showing

        /**
         * True selects the novel delete type, whose dialog adds a checkbox; false selects the
         * plain three-button delete dialog.
         */
        fun startDeleteDialog(context: Context, isAllDelete: Boolean) {
            val intent = Intent(context, ScreenFloatDialogActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (isAllDelete) {
                intent.putExtra(ScreenDialogKeys.dialogTypeKey(), ScreenDialogKeys.novelDeleteDialogType())
            } else {
                intent.putExtra(ScreenDialogKeys.dialogTypeKey(), ScreenDialogKeys.deleteDialogType())
            }
            ActivityLauncher.startActivitySafely(context, intent)
        }

        /**
         * needCatch and batchFrom travel under the literal keys "needCatch" and "batchFrom", which
         * handleIntent reads back under the same names.
         */
        fun startBatchCatchDialog(context: Context, needCatch: Boolean, batchFrom: String) {
            val intent = Intent(context, ScreenFloatDialogActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(ScreenDialogKeys.dialogTypeKey(), ScreenDialogKeys.batchNumberDialogType())
            intent.putExtra("needCatch", needCatch)
            intent.putExtra("batchFrom", batchFrom)
            ActivityLauncher.startActivitySafely(context, intent)
        }

        /**
         * deleteNum is used twice later: formatted into the dialog title and sent as a string in
         * the confirm event's params.
         */
        fun startAutoDeleteDialog(context: Context, deleteNum: Int, isBatchCatch: Boolean) {
            val intent = Intent(context, ScreenFloatDialogActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(ScreenDialogKeys.dialogTypeKey(), ScreenDialogKeys.autoDeleteDialogType())
            intent.putExtra("num", deleteNum)
            intent.putExtra("isBatchCatch", isBatchCatch)
            ActivityLauncher.startActivitySafely(context, intent)
        }

        fun startChapterDialog(context: Context) {
            val intent = Intent(context, ScreenFloatDialogActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(ScreenDialogKeys.dialogTypeKey(), ScreenDialogKeys.chapterDialogType())
            ActivityLauncher.startActivitySafely(context, intent)
        }

        /**
         * Launches nothing unless showing is true. The dismiss type maps to no dialog in
         * handleIntent, so a fresh instance just finishes, while onNewIntent dismisses the dialog
         * it already holds.
         */
        fun dismissDialog(context: Context) {
            if (isDialogShowing()) {
                val intent = Intent(context, ScreenFloatDialogActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra(ScreenDialogKeys.dialogTypeKey(), ScreenDialogKeys.dismissDialogType())
                ActivityLauncher.startActivitySafely(context, intent)
            }
        }
    }
    fun setDialog(dialog: AlertDialog?) {
        this.dialog = dialog
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When ReflectionUnit reports that the launch did not come from the system, the activity
        // finishes before any dialog is built. A failing finish() is only logged, and the return
        // still skips handleIntent.
        if (!ReflectionUnit.isLaunchedFromSystem(this)) {
            try {
                finish()
            } catch (e: Exception) {
                LogUtils2.info(TAG, "onCreate finish ERROR!")
            }
            return
        }
        handleIntent(intent)
    }

    override fun isTitleBarEnabled() = false

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only the dismiss type does anything here; any other dialog type arriving through a new
        // intent is ignored, so the current dialog stays up.
        if (ScreenDialogKeys.dismissDialogType() == intent?.extras?.getString(ScreenDialogKeys.dialogTypeKey())) dialog?.dismiss()
    }

    override fun onBackPressed() { 
        super.onBackPressed()
        // The activity is finished explicitly after the default back handling.
        finish()
    }

    private fun setWindowType(dialog: AlertDialog, type: Int) {
        // When the window or its attributes are null, the type is left unchanged. Otherwise it is
        // written into the existing attributes object.
        dialog.window?.attributes?.apply {
            this.type = type
        }
    }

    /**
     * The positive button's handler is empty, so a click only triggers AlertDialog's default
     * dismissal. The overlay window type lets the dialog draw above other apps.
     */
    private fun createChapterDialog(): AlertDialog =
        AlertDialog.Builder(this, VigourThemeUtil.getAlertDialogStyle())
            .setTitle(getString(R.string.screen_dialog_novel_chapter_title))
            .setMessage(getString(R.string.screen_dialog_novel_chapter_content))
            .setPositiveButton(AgentApplication.getContext().getString(R.string.screen_dialog_novel_chapter_button)
            ) { _: DialogInterface, _: Int -> }
            .create()
            .apply {
                // The dismiss listener in handleIntent skips resetting ttsFlagCache for the
                // chapter type, so the true set here is still in place after this dialog closes.
                setOnShowListener { _: DialogInterface? -> ScreenTtsSpUtil.ttsFlagCache = true }
                setWindowType(this, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
            }

    private fun createAutoDeleteDialog(deleteNum: Int, isBatchCatch: Boolean): AlertDialog {
        val builder = AlertDialog.Builder(this, VigourThemeUtil.getAlertDialogStyle())
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_screen_auto_delete, null)
        val autoDelete = view.findViewById<CheckBox>(R.id.auto_delete_checkbox)
        // The preference is written on every toggle, so the choice sticks even if the user then
        // presses cancel.
        autoDelete.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean -> ScreenTtsSpUtil.setAutoDelete(isChecked) }
        // deleteNum is passed as a format argument, for example 5 becomes "5" in the title.
        return builder.setTitle(getString(R.string.screen_tts_auto_delete_title, deleteNum.toString()))
            .setView(view)
            .setPositiveButton(
                AgentApplication.getContext().getString(R.string.screen_tts_auto_delete_confirm)
            ) { _: DialogInterface?, _: Int ->
                run {
                    // Posts code 3 with both values as strings; for example isBatchCatch true and
                    // deleteNum 5 give params {isBatchCatchKey: "true", deleteNumKey: "5"}.
                    val event = ScreenSessionState(3)
                    val params: MutableMap<String, String?> = HashMap()
                    params[ScreenDialogKeys.isBatchCatchKey()] = isBatchCatch.toString()
                    params[ScreenDialogKeys.deleteNumKey()] = deleteNum.toString()
                    event.params = params
                    EventBus.getDefault().post(event)
                }
            }
            .setNegativeButton(
                AgentApplication.getContext().getString(R.string.cancel)
            ) { _: DialogInterface?, _: Int -> }
            .create().apply {
                // Buttons are styled in the show listener because the AlertDialog buttons exist
                // only once the dialog is shown. Positive uses the delete colour, background and
                // weight 700; negative uses the cancel colour and weight 600.
                setOnShowListener { dialog: DialogInterface? ->
                    val dia = dialog as AlertDialog
                    dia.getButton(DialogInterface.BUTTON_POSITIVE).run {
                        setTextColor(this@ScreenFloatDialogActivity.resources.getColorStateList(R.color.vigour_alert_dialog_btn_text_del, null))
                        background = this@ScreenFloatDialogActivity.resources.getDrawable(R.drawable.vigour_alert_dialog_btn_background_del, null)
                        paint.fontVariationSettings = "'wght' 700"
                    }
                    dia.getButton(DialogInterface.BUTTON_NEGATIVE).run {
                        setTextColor(this@ScreenFloatDialogActivity.resources.getColorStateList(R.color.vigour_alert_dialog_btn_text_cancel, null))
                        paint.fontVariationSettings = "'wght' 600"
                    }
                    ScreenTtsSpUtil.ttsFlagCache = true
                }
                setWindowType(this, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
            }
    }

    /**
     * Calls setItemSpace(int) by reflection with 35dp converted to pixels. Any exception, such as
     * the method not being found, is logged and the picker keeps its own spacing.
     */
    fun setPickerItemSpace(scrollNumberPicker: ScrollNumberPicker) {
        try {
            val m = ScrollNumberPicker::class.java.getMethod("setItemSpace", Int::class.javaPrimitiveType!!)
            m.setAccessible(true)
            m.invoke(scrollNumberPicker, 
                DensityUtils.dpToPx(AgentApplication.getContext(), 35f))
        } catch (e: Exception) {
            LogUtils2.error(TAG, "forceVolumeControlStream: ", e)
        }
    }

    private fun createBatchNumberDialog(needCatch: Boolean, batchFrom: String): AlertDialog {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_screen_tts_num_choose, null)
        val scrollTxt = view.findViewById<TextView>(R.id.scrollNumberPickerText)
        // The hint differs when needCatch is set; the scrolling movement method lets long text
        // scroll inside the TextView.
        scrollTxt.setText(if (needCatch) getString(R.string.screen_tts_number_picker_text_for_catch)
                else getString(R.string.screen_tts_number_picker_text))
        scrollTxt.setMovementMethod(ScrollingMovementMethod.getInstance())
        val scrollNumberPicker = view.findViewById<ScrollNumberPicker>(R.id.scrollNumberPicker)
        scrollNumberPicker.setPickText(AgentApplication.getContext().getString(R.string.screen_tts_batch_patch_text))
        // The first argument, 2, is the offset that the show listener subtracts from the stored
        // limit to get the picker index.
        scrollNumberPicker.setRange(2, 10, 3)
        setPickerItemSpace(scrollNumberPicker)
        return AlertDialog.Builder(this, VigourThemeUtil.getAlertDialogStyle())
            .setView(view)
            .setTitle(AgentApplication.getContext().getString(R.string.screen_dialog_batch_num_title))
            .setNegativeButton(AgentApplication.getContext().getString(R.string.cancel)) { _, _ -> }
            .setPositiveButton(if (needCatch) AgentApplication.getContext().getString(R.string.screen_dialog_batch_num_confirm)
                else AgentApplication.getContext().getString(R.string.confirm)
            ) { _: DialogInterface?, _: Int ->
                run {
                    // With empty selected text nothing is saved or posted, and the dialog just
                    // closes by default.
                    if (!TextUtils.isEmpty(scrollNumberPicker.selectItemText)) {
                        val value = scrollNumberPicker.selectItemText
                        // The limit is saved before the needCatch check, so confirm always keeps
                        // the chosen number. Without needCatch the activity ends through the
                        // dismiss listener.
                        ScreenTtsSpUtil.setSyncedTtsLimit(value.toInt())
                        if (needCatch) {
                            // When connected, this posts code 4 carrying batchFrom. When offline,
                            // it shows a 2000 ms toast and posts no event. In both cases the
                            // activity finishes.
                            if (NetworkUtils.isNetworkConnected()) {
                                val event = ScreenSessionState(4)
                                val params: MutableMap<String, String?> = HashMap()
                                params[ScreenDialogKeys.batchFromKey()] = batchFrom
                                event.params = params
                                EventBus.getDefault().post(event)
                            } else {
                                ToastUtils.showToast(AgentApplication.getContext(),
                                    getString(R.string.screen_net_not_connect),
                                    2000)
                            }
                            finish()
                        }
                    }
                }
            }
            .create()
            .apply {
                setWindowType(this, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                // On ROM 13 and later the shared DialogUtils button styles are applied first. The
                // picker then moves to the saved limit, for example a stored 5 selects index 3.
                setOnShowListener { dialog0: DialogInterface? ->
                    if (RomVersionUtil.isRomAtLeast13()) {
                        DialogUtils.applyOkButtonStyle(this, getResources())
                        DialogUtils.applyCancelButtonStyle(this, getResources())
                    }
                    // the picker range starts at 2
                    scrollNumberPicker.setScrollItemPositionByIndex(ScreenTtsSpUtil.getSyncedTtsLimit() - 2)
                    ScreenTtsSpUtil.ttsFlagCache = true
                }
            }
    }

    /**
     * Three outcomes: positive posts code 1, neutral posts code 0, negative posts nothing. None of
     * them carries extra params.
     */
    private fun createDeleteDialog(): AlertDialog =
        AlertDialog.Builder(this, VigourThemeUtil.getAlertDialogStyle())
            .setTitle(
                AgentApplication.getContext().getString(R.string.screen_tts_delete_dialog_title)
            )
            .setPositiveButton(
                AgentApplication.getContext().getString(R.string.screen_tts_delete_dialog_readed)
            ) { _: DialogInterface?, _: Int ->
                LogUtils2.debug(TAG, "DELETEREADED")
                EventBus.getDefault()
                    .post(ScreenSessionState(1))
            }
            .setNeutralButton(
                AgentApplication.getContext().getString(R.string.screen_tts_delete_dialog_all)
            ) { _: DialogInterface?, _: Int ->
                LogUtils2.debug(TAG, "DELETEALL")
                EventBus.getDefault()
                    .post(ScreenSessionState(0))
            }
            .setNegativeButton(
                AgentApplication.getContext().getString(R.string.cancel)
            ) { _, _ -> }
            .create()
            .apply {
                // Neutral and positive take the delete colour at weight 700 and negative the
                // cancel colour at weight 600. This runs on show because getButton needs the shown
                // dialog.
                setOnShowListener { dialog0: DialogInterface? ->
                    (dialog0 as AlertDialog).run {
                        getButton(DialogInterface.BUTTON_NEUTRAL).run {
                            setTextColor(
                                this@ScreenFloatDialogActivity.resources.getColorStateList(R.color.btn_dialog_delete_color, null)
                            )
                            paint.fontVariationSettings = "'wght' 700"
                        }
                        getButton(DialogInterface.BUTTON_POSITIVE).run {
                            setTextColor(
                                this@ScreenFloatDialogActivity.resources.getColorStateList(R.color.btn_dialog_delete_color, null)
                            )
                            paint.fontVariationSettings = "'wght' 700"
                        }
                        getButton(DialogInterface.BUTTON_NEGATIVE).run {
                            setTextColor(
                                this@ScreenFloatDialogActivity.resources.getColorStateList(R.color.vigour_alert_dialog_btn_cancel, null)
                            )
                            paint.fontVariationSettings = "'wght' 600"
                        }
                    }
                    ScreenTtsSpUtil.ttsFlagCache = true
                }
                setWindowType(this, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
            }

    private fun createNovelDeleteDialog(): AlertDialog {
        val builder = AlertDialog.Builder(this, VigourThemeUtil.getAlertDialogStyle())
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_screen_novel_delete, null)
        val deleteNovel = view.findViewById<CheckBox>(R.id.novel_delete_checkbox)
        // The listener is attached before setChecked, so restoring the stored value also writes
        // that same value back through the listener.
        deleteNovel.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean -> ScreenTtsSpUtil.setDeleteAlsoNovel(isChecked) }
        deleteNovel.setChecked(ScreenTtsSpUtil.isDeleteAlsoNovel())
        return builder.setTitle(AgentApplication.getContext().getString(R.string.screen_tts_delete_dialog_title))
            .setView(view)
            .setPositiveButton(
                AgentApplication.getContext().getString(R.string.screen_tts_delete_dialog_readed)
            ) { _: DialogInterface?, _: Int ->
                LogUtils2.debug(TAG, "DELETEREADED")
                val event = ScreenSessionState(1)
                // isRunning carries the checkbox state at click time, and the neutral handler
                // below sets it the same way.
                event.isRunning = deleteNovel.isChecked
                EventBus.getDefault().post(event)
            }
            .setNeutralButton(
                AgentApplication.getContext().getString(R.string.screen_tts_delete_dialog_all)
            ) { _: DialogInterface?, _: Int ->
                LogUtils2.debug(TAG, "DELETEALL")
                val event = ScreenSessionState(0)
                event.isRunning = deleteNovel.isChecked
                EventBus.getDefault().post(event)
            }
            .setNegativeButton(
                AgentApplication.getContext().getString(R.string.cancel)
            ) { _, _ -> }
            .create().apply {
                setOnShowListener { dialog: DialogInterface? ->
                    val dia = dialog as AlertDialog
                    dia.getButton(DialogInterface.BUTTON_NEUTRAL).run {
                        setTextColor(this@ScreenFloatDialogActivity.resources.getColorStateList(R.color.btn_dialog_delete_color, null))
                        paint.fontVariationSettings = "'wght' 700"
                    }
                    dia.getButton(DialogInterface.BUTTON_POSITIVE).run {
                        setTextColor(this@ScreenFloatDialogActivity.resources.getColorStateList(R.color.btn_dialog_delete_color, null))
                        paint.fontVariationSettings = "'wght' 700"
                    }
                    dia.getButton(DialogInterface.BUTTON_NEGATIVE).run {
                        setTextColor(this@ScreenFloatDialogActivity.resources.getColorStateList(R.color.vigour_alert_dialog_btn_cancel, null))
                        paint.fontVariationSettings = "'wght' 600"
                    }
                    ScreenTtsSpUtil.ttsFlagCache = true
                }
                setWindowType(this, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
            }
    }

    /**
     * Inside let, the local val dialog shadows the field and setDialog copies it there. After the
     * block, dialog refers to the field again.
     */
    private fun handleIntent(intent: Intent) {
        intent.extras?.let {
            val dialog = when (it.getString(ScreenDialogKeys.dialogTypeKey())) {
                ScreenDialogKeys.deleteDialogType() -> createDeleteDialog()
                ScreenDialogKeys.novelDeleteDialogType() -> createNovelDeleteDialog()
                ScreenDialogKeys.batchNumberDialogType() -> {
                    val needCatch = it.getBoolean("needCatch")
                    val batchFrom = it.getString("batchFrom")
                    createBatchNumberDialog(needCatch, batchFrom!!)
                }
                ScreenDialogKeys.autoDeleteDialogType() -> {
                    val deleteNum = it.getInt("num")
                    val isBatchCatch = it.getBoolean("isBatchCatch")
                    createAutoDeleteDialog(deleteNum, isBatchCatch)
                }
                ScreenDialogKeys.chapterDialogType() -> createChapterDialog()
                else -> null
            }
            setDialog(dialog)
        }
        // The dialog is null when extras are missing or the type is unknown, including the dismiss
        // type. finish() does not return, but the null dialog skips both the show block and the
        // showing flag below.
        if (dialog == null) {
            finish()
        }
        
        // Captured here for the dismiss listener, with "" when the extra is absent; "" never
        // equals the chapter type, so the flag is cleared.
        val dialogType = intent.extras?.getString(ScreenDialogKeys.dialogTypeKey()) ?: ""
        dialog?.apply {
            // A touch outside the dialog cancels it, which also runs the dismiss listener and so
            // finishes the activity.
            setCanceledOnTouchOutside(true)
            // Every close path, whether a button, back, an outside touch or onNewIntent, ends
            // here: it posts code 100, clears ttsFlagCache unless this was the chapter dialog,
            // resets showing and finishes.
            setOnDismissListener { 
                EventBus.getDefault().post(ScreenSessionState(100))
                if (ScreenDialogKeys.chapterDialogType() != dialogType) {
                    ScreenTtsSpUtil.ttsFlagCache = false
                }
                showing = false
                finish()
            }
            show()
        }
        // Set after show(), and only when a dialog was built.
        if (dialog != null) showing = true
    }
}
