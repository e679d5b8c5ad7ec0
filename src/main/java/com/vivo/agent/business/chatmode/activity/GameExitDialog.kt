/*
 * Shows the end-of-game summary as a dialog fragment, with the total and correct answer counts
 * read from its arguments in onCreate. Closing the dialog, by dismiss or by destruction, also
 * finishes the host activity if that activity is not already destroyed. onResume fills in the
 * counts, picks the top image from the score and applies the day or night background.
 * onConfigurationChanged reapplies that background.
 */
package com.vivo.agent.business.chatmode.activity

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.vivo.agent.R
import com.vivo.agent.base.util.SpecialStateBaseUtil
import com.vivo.agent.util.LogUtils2

class GameExitDialog : DialogFragment() {
    private var totalCount = 0
    private var correctCount = 0

    /**
     * Finishing here means closing the summary also leaves the screen that hosts it.
     */
    override fun dismiss() {
        super.dismiss()
        LogUtils2.debug("GameExitDialog", "dismiss dismiss ")
        if (activity != null && !requireActivity().isDestroyed) {
            getActivity()?.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or keys leave both counts at 0, which takes the else image in
        // onResume.
        getArguments()?.let {
            totalCount = it.getInt("totalCount", 0)
            correctCount = it.getInt("correctCount", 0)
        }
    }

    override fun onStart() {
        super.onStart()
        // The flags let the dialog window lay out behind the status bar and use dark status bar
        // icons.
        dialog?.window?.let { window ->
            var params = window.decorView.systemUiVisibility
            params = params or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.decorView.systemUiVisibility =
                params or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            // The attributes object is changed in place and then assigned back, because the window
            // only applies new dim settings on assignment.
            window.attributes = window.attributes?.let {
                it.dimAmount = 0.4f
                it
            }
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
        return LayoutInflater.from(context)
            .inflate(R.layout.fragment_game_exit_dialog, container, false)
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<TextView>(R.id.gameTotalCount).text = totalCount.toString()
        requireView().findViewById<TextView>(R.id.correctAnswerCount).text = correctCount.toString()
        // True when at least half the answers are correct, needing more than half for an odd
        // total. With total 5, 5/2 is 2, so 2 correct fails (5%2 is 1) and 3 passes. With total 4,
        // 2 correct passes. A total of 0 always goes to the else branch.
        if (totalCount > 0 && correctCount >= totalCount / 2 && (correctCount != totalCount / 2 || totalCount % 2 <= 0)) {
            requireView().findViewById<ImageView>(R.id.topImage).setImageDrawable(
                resources.getDrawable(R.drawable.game_exit_dialog_top_image, null)
            )
        } else {
            requireView().findViewById<ImageView>(R.id.topImage).setImageDrawable(
                resources.getDrawable(R.drawable.game_exit_dialog_top_image_good, null)
            )
        }
        // Runs on every resume, so a night-mode change made while the dialog was paused is picked
        // up.
        updateBackground()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also covers destruction without dismiss, such as being removed by the fragment manager.
        if (activity != null && !requireActivity().isDestroyed) {
            getActivity()?.finish()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateBackground()
    }

    /**
     * Does nothing while the view is null, for example before onCreateView.
     */
    fun updateBackground() {
        if (SpecialStateBaseUtil.isNightModeUsed()) {
            view?.findViewById<RelativeLayout>(R.id.dialogContent)?.setBackgroundResource(R.drawable.fragment_game_exit_dialog_backfround_night)
        } else {
            view?.findViewById<RelativeLayout>(R.id.dialogContent)?.setBackgroundResource(R.drawable.fragment_game_exit_dialog_backfround)
        }
    }

    companion object
}
