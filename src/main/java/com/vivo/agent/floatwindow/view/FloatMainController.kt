package com.vivo.agent.floatwindow.view

import android.content.Context
import com.vivo.agent.R
import com.vivo.agent.base.handler.SchedulerProvider
import com.vivo.agent.floatwindow.custom.FloatMainTextView
import com.vivo.agent.floatwindow.custom.FloatRecommendRV
import com.vivo.agent.floatwindow.recommandcommand.model.CommandType
import com.vivo.agent.floatwindow.recommandcommand.model.RecommendCommandList
import com.vivo.agent.model.bean.HotComandBean
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Random

/**
 * The tip text and the recommended commands of the main state of a float window.
 */
class FloatMainController(
    private val context: Context,
    private val tipsText: FloatMainTextView,
    private val queryView: FloatRecommendRV
) {
    private var extraTips: List<String> = emptyList()
    private var commandRequest: Disposable? = null

    /**
     * Shows a tip: one of the extra tips when there are any, the tip of the ext style for
     * types 16 and 32, else the tip for the time of day (or the default one with
     * internationalization).
     */
    @JvmOverloads
    fun showTip(type: Int = 0, internationalization: Boolean = false) {
        when {
            extraTips.isNotEmpty() -> tipsText.text = extraTips[Random().nextInt(extraTips.size)]
            FloatViewUtils.isTypeThirtyTwo(type) -> tipsText.setText(R.string.ext_search_tip)
            FloatViewUtils.getLowBits(type) == 16 -> tipsText.setText(R.string.ext_default_tip)
            else -> tipsText.showTip(internationalization)
        }
    }

    fun setExtraTips(tips: List<String>) {
        extraTips = tips
        if (tips.isNotEmpty()) {
            showTip()
        }
    }

    /** Loads the recommended commands (cached, else the defaults) and shows them. */
    fun refreshRecommendCommands() {
        disposeRequests()
        commandRequest = Single.fromCallable {
            RecommendCommandList.getCommandsForType(CommandType.FloatWinCommandType).commands
                .mapNotNull { it.content }
                .map { HotComandBean(0, it) }
        }
            .subscribeOn(SchedulerProvider.getIoScheduler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ commands ->
                queryView.setList(commands)
                queryView.showCommand(false, true)
            }, { })
    }

    /** The network state may have changed: the commands are loaded again. */
    fun refreshNetState() {
        refreshRecommendCommands()
    }

    fun disposeRequests() {
        commandRequest?.dispose()
        commandRequest = null
    }
}
