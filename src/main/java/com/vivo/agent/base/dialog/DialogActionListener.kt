/*
 * Callbacks a dialog reports to: positive and negative clicks, key presses, the moment before
 * showing, and dismissal.
 */
package com.vivo.agent.base.dialog

import android.content.DialogInterface
import android.view.KeyEvent

/**
 * DialogActionListener.kt
 *
 * 弹窗的点击事件
 *
 */
interface DialogActionListener {

    fun onClickPositive()

    fun onClickNegative()

    fun onKeyListener(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?) : Boolean

    fun preShow()

    fun onDismissListener()
}
