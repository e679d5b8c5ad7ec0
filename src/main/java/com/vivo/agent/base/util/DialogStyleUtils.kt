/*
 * On ROM version 13 or later, restyles an AlertDialog's buttons once it is shown: the positive
 * button gets a drawable background, and the negative button gets a color state list for its text.
 * Styling waits for the show listener because getButton returns the buttons only after the dialog
 * has been shown.
 */
package com.vivo.agent.base.util

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.res.Resources
import androidx.core.content.res.ResourcesCompat
import com.vivo.agent.base.R

/**
 * DialogStyleUtils.kt
 *
 * 弹窗按钮样式管理
 *
 */
object DialogStyleUtils {

    fun applyDialogStyle(alertDialog: AlertDialog, resources: Resources) {
        if(RomVersionUtil.isRomAtLeast13()){
            // This replaces any show listener already set on the dialog; on older ROMs the dialog
            // is left as it is.
            alertDialog.setOnShowListener {
                styleDialogButtons(resources, it)
            }
        }
    }

    private fun styleDialogButtons(resources: Resources, dialog: DialogInterface) {
        // 设置正按钮样式
        setPositiveButtonBackground(dialog, resources)

        // 设置负按钮样式
        setNegativeButtonColor(dialog, resources)
    }

    private fun setNegativeButtonColor(
        di: DialogInterface,
        resources: Resources
    ) {
        val alertDialog = di as AlertDialog
        val negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        negativeButton.setTextColor(
            resources.getColorStateList(
                R.color.dialog_negative_button_text_color_black, null
            )
        )
    }


    private fun setPositiveButtonBackground(
        di: DialogInterface,
        resources: Resources
    ) {
        val alertDialog = di as AlertDialog
        val positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.background = ResourcesCompat.getDrawable(
            resources, R.drawable.vigour_alert_dialog_btn_background_ok, null
        )
    }
}
