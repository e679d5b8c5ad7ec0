/*
 * Shows a game time-out prompt that the user can only leave through its exit or refresh button.
 * Each button reports its choice to the optional ChatBreakTimeCallback and then dismisses the
 * dialog. The "arguments_type" argument picks the look. Type 2 uses the fixed cat-care drawables
 * and the save text. Any other type uses the day or night background and the refresh text, which
 * is reapplied on configuration changes.
 */
package com.vivo.agent.business.chatmode.activity

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.vivo.agent.R
import com.vivo.agent.base.util.SpecialStateBaseUtil
import com.vivo.agent.business.chatmode.listener.ChatBreakTimeCallback

class GameTimeOutDialog : DialogFragment() {
    /**
     * Set by the host through setCallBack before the user taps a button; when it is unset, the
     * buttons only dismiss the dialog.
     */
    private var callBack: ChatBreakTimeCallback? = null
    /**
     * Read once in onCreate; 1 is also the value used when no arguments are supplied.
     */
    private var dialogType = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getArguments()?.let {
            dialogType = it.getInt("arguments_type", 1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Back presses and outside taps are blocked, so the two buttons are the only way to close
        // the dialog.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        return LayoutInflater.from(context)
            .inflate(R.layout.fragment_game_time_out_dialog, container, false)
    }

    fun setCallBack(callBack: ChatBreakTimeCallback) {
        this.callBack = callBack
    }

    override fun onResume() {
        super.onResume()
        // Types 1 and 3 (and any value other than 2) get the same refresh text and night-aware
        // background; only type 2 takes the cat-care styling.
        if (dialogType != 1) {
            if (dialogType != 2) {
                updateBackground()
                requireView().findViewById<TextView>(R.id.refreshGame).text =
                    resources.getString(R.string.game_time_out_dialog_refresh_button)
            } else {
                requireView().findViewById<RelativeLayout>(R.id.timeOutDialogContent)
                    .background = resources.getDrawable(R.drawable.game_time_out_dialog_cat_care, null)
                requireView().findViewById<TextView>(R.id.refreshGame).background =
                    resources.getDrawable(R.drawable.game_time_out_refresh_button_cat_bg, null)
                requireView().findViewById<TextView>(R.id.refreshGame).setTextColor(
                    resources.getColor(
                        R.color.game_time_out_dialog_refresh_button_cat_color
                    )
                )
                requireView().findViewById<TextView>(R.id.refreshGame).text =
                    resources.getString(R.string.game_time_out_dialog_refresh_save_button)
            }
        } else {
            updateBackground()
            requireView().findViewById<TextView>(R.id.refreshGame).text =
                resources.getString(R.string.game_time_out_dialog_refresh_button)
        }
        // Listeners are set on every resume, replacing the previous ones rather than adding more;
        // exit passes false to onEditModeChanged.
        requireView().findViewById<TextView>(R.id.exitGame).setOnClickListener { v: View? ->
            //答题时间过长退出游戏
            if (callBack != null) {
                callBack?.onEditModeChanged(false)
            }
            dismiss()
        }
        // Refresh passes true, and the callback runs before dismiss so the host reacts while the
        // dialog is still attached.
        requireView().findViewById<TextView>(R.id.refreshGame).setOnClickListener { v: View? ->
            //答题时间过长刷新游戏
            if (callBack != null) {
                callBack?.onEditModeChanged(true)
            }
            dismiss()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Type 2 keeps its fixed cat-care look, so a night-mode switch does not repaint it.
        if (dialogType != 2) {
            updateBackground()
        }
    }

    /**
     * Uses requireView, so it must only run while the dialog view exists; it sets the background,
     * button background and button text color together so they always match.
     */
    private fun updateBackground() {
        if (SpecialStateBaseUtil.isNightModeUsed()) {
            requireView().findViewById<RelativeLayout>(R.id.timeOutDialogContent)
                .background = resources.getDrawable(R.drawable.game_time_out_dialog_normal_night, null)
            requireView().findViewById<TextView>(R.id.refreshGame).background =
                resources.getDrawable(R.drawable.game_time_out_refresh_button_bg_night, null)
            requireView().findViewById<TextView>(R.id.refreshGame)
                .setTextColor(resources.getColor(R.color.refresh_game_text_night))
        } else {
            requireView().findViewById<RelativeLayout>(R.id.timeOutDialogContent)
                .background = resources.getDrawable(R.drawable.game_time_out_dialog_normal, null)
            requireView().findViewById<TextView>(R.id.refreshGame).background =
                resources.getDrawable(R.drawable.game_time_out_refresh_button_bg, null)
            requireView().findViewById<TextView>(R.id.refreshGame)
                .setTextColor(resources.getColor(R.color.os_11_common_blue))
        }
    }

    companion object
}
