/*
 * Shows recommended commands in a RecyclerView and handles taps on them. updateCommandList puts
 * every item flagged as 2019-red ahead of the rest, and getItemViewType uses the same flag to pick
 * a holder type. Normal items are inflated from a layout chosen by source, styled according to the
 * paused flag, given an icon, and logged into commandLog as they bind. Red items get a plain text
 * view. Every tap goes through onRecommendClick, which either opens a settings screen or sends the
 * command on and reports it. The flag set by setReportEnabled gates all click handling, and
 * pause/resume flip the paused flag and rebind all rows.
 */
package com.vivo.agent.floatwindow.recommandcommand.adapter

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import androidx.recyclerview.widget.RecyclerView
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.audio.AudioSettingsManager
import com.vivo.agent.base.device.ActivityFlagUtil
import com.vivo.agent.base.device.ActivityLauncher
import com.vivo.agent.base.device.DeviceUtils
import com.vivo.agent.base.handler.SchedulerProvider
import com.vivo.agent.base.util.AgentSessionInfo
import com.vivo.agent.base.util.CommonParamsUtils
import com.vivo.agent.base.util.FontsUtils
import com.vivo.agent.base.util.ImageLoader
import com.vivo.agent.base.util.SpecialStateBaseUtil
import com.vivo.agent.business.joviplayground.util.PlaygroundDataManager
import com.vivo.agent.commonbusiness.floatview.FloatViewManager
import com.vivo.agent.event.EventDispatcher
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine
import com.vivo.agent.floatwindow.manager.FloatWindowManager
import com.vivo.agent.floatwindow.recommandcommand.view.EventCommandView2019
import com.vivo.agent.floatwindow.recommandcommand.view.RecommendItemView
import com.vivo.agent.model.AppIdManager
import com.vivo.agent.model.bean.HotComandBean
import com.vivo.agent.network.ApiClient
import com.vivo.agent.report.SmartVoiceManager
import com.vivo.agent.util.AccessibilityUtil
import com.vivo.agent.util.AppSettings
import com.vivo.agent.util.DataReportUtil
import com.vivo.agent.util.LogUtils2
import com.vivo.agent.view.activities.EngineSettingsMainActivity
import io.reactivex.Observable
import java.util.ArrayList

/**
 * The source value picks the layout for normal items and the styling applied to them: 1, 2 and any
 * other value each take a different path.
 */
class FloatMainQueryAdapter(
    commandList: List<HotComandBean>,
    private val source: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TAG = "FloatMainQueryAdapter"
        private const val TYPE_NORMAL_ITEM = 1
        private const val TYPE_2019_RED_ITEM = 2
    }

    /**
     * This is assigned during init, before RecyclerView can ask for a count, so it is never read
     * uninitialized. It is replaced as a whole on each update.
     */
    private lateinit var showCommandList: List<HotComandBean>
    /**
     * Entries have the form "query#position" with one-based positions and are joined by "^". For
     * example, binding "A" at index 0 and then "B" at index 1 gives "A#1^B#2".
     */
    private val commandLog = StringBuffer()
    /**
     * Only back-to-back repeats are skipped. Binding A, A, B, A logs A, B and A again, because
     * lastRecordedQuery holds only the latest entry.
     */
    private var lastRecordedQuery = ""

    // 页面是否处于暂停状态（暂停时推荐词文字为灰色）
    private var paused = true
    // 是否响应推荐词点击
    private var reportEnabled = true

    /**
     * Fills showCommandList straight away so that it is set before any adapter callback runs.
     */
    init {
        updateCommandList(commandList)
    }

    /**
     * This is a stable partition: red items come first, each group keeps its input order, and [n1,
     * r1, n2, r2] becomes [r1, r2, n1, n2]. The method does not notify the adapter, so callers
     * must trigger a refresh. The positions logged and reported later are indexes into this sorted
     * list.
     */
    fun updateCommandList(recommendList: List<HotComandBean>) {
        val redList = ArrayList<HotComandBean>()
        val normalList = ArrayList<HotComandBean>()
        val sortedList = ArrayList<HotComandBean>()

        recommendList.forEach { item ->
            if (item?.isIs2019Red == true) {
                redList.add(item)
            } else {
                normalList.add(item)
            }
        }

        sortedList.addAll(redList)
        sortedList.addAll(normalList)

        showCommandList = sortedList
    }

    override fun getItemCount(): Int {
        return showCommandList.size
    }

    /**
     * Uses the same red flag as the partition, so red view types always fill the leading
     * positions.
     */
    override fun getItemViewType(position: Int): Int {
        val command = showCommandList[position]
        return if (command?.isIs2019Red == true) TYPE_2019_RED_ITEM else TYPE_NORMAL_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        return when (viewType) {
            TYPE_2019_RED_ITEM -> {
                val commandView2019 = EventCommandView2019(context)
                EventCommandViewHolder(commandView2019)
            }

            else -> {
                // Whatever layout is chosen, its root must be a RecommendItemView, or the cast
                // below throws ClassCastException.
                val layoutRes = when (source) {
                    1 -> {
                        R.layout.full_recommend_item
                    }

                    2 -> {
                        R.layout.flip_float_main_query_item
                    }

                    else -> {
                        R.layout.float_main_query_item2
                    }
                }
                val itemView = LayoutInflater.from(ActivityLauncher.getSafeContext(context))
                    .inflate(layoutRes, parent, false) as RecommendItemView
                // RecyclerView will not place this holder in its recycled pool, so a normal holder
                // is never moved to another position through reuse.
                RecommendCommandViewHolder(itemView).apply {
                    setIsRecyclable(false)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val command = showCommandList[position]
        when (holder) {
            is EventCommandViewHolder -> {
                holder.bind(command)
            }

            is RecommendCommandViewHolder -> {
                holder.bind(command, position)
            }
        }
    }

    inner class RecommendCommandViewHolder(private val recommendCommandView: RecommendItemView) :
        RecyclerView.ViewHolder(recommendCommandView) {

        /**
         * Night mode is blocked and the font weight is applied once per view, when the holder is
         * created, not on every bind.
         */
        init {
            SpecialStateBaseUtil.forbidNightMode(recommendCommandView)
            FontsUtils.applyFontWeight60(recommendCommandView)
        }

        /**
         * With a null command all styling and the click listener are skipped, but the
         * accessibility label is still set from whatever text the view already shows.
         */
        fun bind(command: HotComandBean?, position: Int) {
            if (null != command) {
                // Removes any earlier icon before the new one may load. When there is no icon URL,
                // or source is 2, a rebind then shows no stale icon.
                recommendCommandView.setCompoundDrawables(null, null, null, null)

                // record recommend command log
                if (!command.isRecommendData) {
                    recordQuery(command.content, position)
                }

                // For source 1, a paused page gets gray text and a light background, with a
                // separate drawable on tablets. An active page gets white text and a deep
                // background. Every other source always gets the night background and keeps its
                // text color.
                if (source == 1) {
                    if (paused) {
                        recommendCommandView.setTextColor(
                            AgentApplication.getAppContext().getColorStateList(R.color.btn_gray_color)
                        )
                    } else {
                        recommendCommandView.setTextColor(
                            AgentApplication.getAppContext().getColorStateList(R.color.btn_white_color)
                        )
                    }
                    val backgroundId = if (paused) {
                        if (DeviceUtils.isTablet()) {
                            R.drawable.full_screen_bottom_recommend_background_light_pad
                        } else {
                            R.drawable.full_screen_bottom_recommend_background_light
                        }
                    } else {
                        R.drawable.full_screen_bottom_recommend_background_deep
                    }
                    itemView.setBackgroundResource(backgroundId)
                } else {
                    itemView.setBackgroundResource(R.drawable.float_recommend_background_night)
                }

                val iconUrl = command.mFileUrl
                // An icon loads only for a non-blank URL outside source 2, with the default app
                // icon as placeholder and a size taken from the dimension resource.
                if (!iconUrl.isNullOrBlank() &&
                    source != 2
                ) {
                    ImageLoader.getInstance().loadCompoundDrawable(
                        itemView.context, iconUrl, recommendCommandView,
                        R.drawable.jovi_va_default_app_icon,
                        itemView.context.resources.getDimensionPixelSize(R.dimen.query_item_icon_size),
                        3
                    )
                }

                // Shows content unless it is null or blank, and falls back to doContent otherwise.
                // Content of " " therefore displays doContent.
                recommendCommandView.text = command.content?.takeIf { it.isNotBlank() } ?: command.doContent

                // A new listener is created on every bind, so a rebind resets the throttle window.
                val clickListener = ThrottledClickListener(
                    adapter = this@FloatMainQueryAdapter,
                    command = command,
                    position = position
                )
                recommendCommandView.setOnClickListener(clickListener)
            }

            setAccessibilityInfo()
        }

        /**
         * Suppresses repeated taps on one item and forwards only accepted taps to the adapter.
         */
        inner class ThrottledClickListener(
            private val adapter: FloatMainQueryAdapter,
            private val command: HotComandBean,
            private val position: Int
        ) : View.OnClickListener {
            /**
             * Starts at zero, so the first tap always passes the 1000 ms check.
             */
            private var lastClickTime = 0L
            override fun onClick(v: View) {
                val currentTime = System.currentTimeMillis()
                // lastClickTime is updated even when a tap is dropped. Tapping every 600 ms passes
                // the tap at 0, drops the one at 600, and drops the one at 1200 too, since only
                // 600 ms have passed since the previous tap.
                if (currentTime - lastClickTime > 1000) {
                    adapter.onRecommendClick(command, position)
                }
                lastClickTime = currentTime
            }
        }

        /**
         * Uses the current view text as the spoken label and exposes ACTION_CLICK with the
         * talkback strings. It must run after the text is set so that the label matches.
         */
        fun setAccessibilityInfo() {
            AccessibilityUtil.setCustomAction(
                recommendCommandView, recommendCommandView.text.toString(),
                AgentApplication.getAppContext().getString(R.string.talkback_button),
                AccessibilityNodeInfo.ACTION_CLICK, AgentApplication.getAppContext().getString(R.string.talkback_activation)
            )
        }
    }

    /**
     * Holds a 2019-red item. Its bind shows content only, without the doContent fallback, and
     * reports clicks with position -1.
     */
    inner class EventCommandViewHolder(recommendCommandView: EventCommandView2019) :
        RecyclerView.ViewHolder(recommendCommandView) {
        fun bind(command: HotComandBean?) {
            val view = itemView as? EventCommandView2019 ?: return
            if (command == null) return
            view.textViewCommand.text = command.content
            view.setOnClickListener {
                val adapter = this@FloatMainQueryAdapter
                adapter.onRecommendClick(command, -1)
            }
        }
    }

    /**
     * Called only for items that are not recommend data. An empty query is never logged, and
     * positions are stored one-based.
     */
    private fun recordQuery(query: String, position: Int) {
        if (!TextUtils.isEmpty(query) && !TextUtils.equals(query, lastRecordedQuery)) {
            if (TextUtils.isEmpty(commandLog)) {
                commandLog.append(query.plus("#").plus(position + 1))
            } else {
                commandLog.append("^").append(query.plus("#").plus(position + 1))
            }
            lastRecordedQuery = query
        }
    }

    /**
     * 处理推荐词点击事件
     */
    private fun onRecommendClick(command: HotComandBean, position: Int) {
        // With reporting disabled, the tap does nothing at all, not even the disappear handling
        // below.
        if (!reportEnabled) {
            return
        }
        // Outside car mode, with neither float 4 nor float 5 showing, all pending disappears are
        // cancelled. Otherwise only the disappear flag is reset.
        val isInCarMode = MinFloatDisappearEngine.getInstance().isInCarMode
        if (!isInCarMode
            && !FloatViewManager.getInstance().isShowing(4, null)
            && !FloatViewManager.getInstance().isShowing(5, null)
        ) {
            MinFloatDisappearEngine.getInstance().cancelAllDisappear()
        } else {
            MinFloatDisappearEngine.getInstance().resetDisappearFlag()
        }
        // Commands are recognized by exact equality between content and a localized string
        // resource.
        if (AgentApplication.getAppContext().getString(R.string.network_setting) == command.content) {
            val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
            if (ActivityFlagUtil.needNewTask()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ActivityLauncher.startActivitySafely(AgentApplication.getAppContext(), intent)
            // After launching, flip state 1 notifies the agent and shows float 9 with the
            // hide-window tag. Any other state dismisses the minimal float window.
            if (DeviceUtils.getFlipState() == 1) {
                EventDispatcher.getInstance().notifyAgent(32)
                FloatViewManager.getInstance().showFloat(9, "flip_command_hide_win", null)
            } else {
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false)
            }
        } else if (AgentApplication.getAppContext().getString(R.string.speaker_setting) == command.content) {
            var intent: Intent
            // Foldables get an explicit intent to the engine settings activity carrying the
            // speaker-setting deep link, and that intent always adds NEW_TASK, SINGLE_TOP and
            // CLEAR_TOP. Other devices use the custom action and add NEW_TASK only when needed.
            if (DeviceUtils.isFoldable()) {
                intent = EngineSettingsMainActivity.createIntent(AgentApplication.getAppContext())
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse("agent://enginesetting?subSetting=speakersetting")
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            } else {
                intent = Intent("vivo.intent.action.NEW_JOVI_BROADCAST_SETTINGS")
                if (ActivityFlagUtil.needNewTask()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            // Limits resolution of either intent to this app's own package.
            intent.setPackage(AgentApplication.getAppContext().packageName)
            ActivityLauncher.startActivitySafely(AgentApplication.getAppContext(), intent)
            if (DeviceUtils.getFlipState() == 1) {
                EventDispatcher.getInstance().notifyAgent(32)
                FloatViewManager.getInstance().showFloat(9, "flip_command_hide_win", null)
            } else {
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false)
            }
        } else {
            // Both game title strings switch the playground to mode 2 before the command is sent.
            if (AgentApplication.getAppContext().getString(R.string.game_title) == command.content
                || AgentApplication.getAppContext().getString(R.string.game_title_s) == command.content
            ) {
                PlaygroundDataManager.getInstance().setMode(2)
            }
            AppSettings.getInstance().setAutoTrigger(true)
            // The priority here is the reverse of the displayed text: doContent is sent when it is
            // not blank, otherwise content. The last argument is 1 for recommend data and 26 for
            // anything else.
            SmartVoiceManager.getInstance().sendCommand2(
                command.doContent.let {
                    if (it != null && it.isNotBlank()) {
                        it
                    } else {
                        command.content
                    }
                },
                position,
                if (command.isRecommendData) 1 else 26
            )
            if (command.isRecommendData) {
                val reportData: MutableMap<String?, String?> = mutableMapOf()
                reportData["content"] = command.content
                reportData["type"] = "3"
                reportData["pro_id"] = AppIdManager.getInstance().proId
                // Audio playback is stopped before the report for a recommend item is built.
                AudioSettingsManager.getInstance(AgentApplication.getAppContext()).stop2()

                // 上报推荐词intent信息
                val event = EventDispatcher.getInstance().currentVerticalPayloadNotClear
                var action = ""
                var query: String? = null
                if (event != null) {
                    action = event.action
                    if (event.nlg != null && event.nlg!!.containsKey("asr")) query = event.nlg!!["asr"] as String?
                }
                var intent: String? = null
                var intention: String? = null
                // Splits the action at the first dot, so "qa.general_qa" gives intention "qa" and
                // intent "general_qa". An action with no dot, or an empty one, leaves both null.
                val dotIndex = if (action.isNotEmpty()) action.indexOf(".") else -1
                if (dotIndex >= 0) {
                    intention = action.substring(0, dotIndex)
                    intent = action.substring(dotIndex+1)
                }
                reportData["dropping"] = intention
                reportData["intension"] = intent
                reportData["query"] = query
                // For example, position 0 with content "X" gives "1#X".
                reportData["business_content"] = (position + 1).toString() + "#" + command.content
                reportData["source"] = source.toString()

                // 上报一级意图(drooping_2)和二级意图(intent_2)
                if (TextUtils.equals("qa", intention) &&
                    TextUtils.equals("general_qa", intent)
                ) {
                    reportData["drooping_2"] = if (event == null || event.slot == null) null else event.slot!!["service_scene"]
                    reportData["intent_2"] = if (event == null || event.slot == null) null else event.slot!!["service_intent"]
                } else if (TextUtils.equals("qa", intention) &&
                    TextUtils.equals("baidu_qa", intent)
                ) {
                    reportData["drooping_2"] = if (event == null || event.slot == null) null else event.slot!!["srcIntentKey"]
                    reportData["intent_2"] = if (event == null || event.slot == null) null else event.slot!!["srcIntentKey"]
                } else if (TextUtils.equals("qa", intention)) {
                    reportData["drooping_2"] = intent
                    reportData["intent_2"] = intent
                }
                reportData["sessionid"] = AgentSessionInfo.getRequestId()
                DataReportUtil.getInstance().scheduleReport("067|001|01|032", reportData)
            } else {
                // Builds the common params, adds the query and calls reportClick on the IO
                // scheduler. Success and failure are only logged, and the subscription is not
                // kept.
                Observable.fromCallable { CommonParamsUtils.buildCommonParams(AgentApplication.getAppContext(), false) }
                    .flatMap { params ->
                        params["query"] = command.content
                        LogUtils2.info(TAG, "reportClickRecommend query" + command.content)
                        ApiClient.getInstance().apiService.reportClick(params)
                    }
                    .subscribeOn(SchedulerProvider.getIoScheduler())
                    .subscribe(
                        { baseResponse -> LogUtils2.info(TAG, "reportClickRecommend success: $baseResponse") },
                        { throwable -> LogUtils2.info(TAG, "reportClickRecommend fail: $throwable") }
                    )
                //点击热词上报数据
                val hotCommandReportMap: MutableMap<String?, String?> = mutableMapOf()
                // A page id of "10" reports source "8", and any other page reports "6".
                if (AgentSessionInfo.getPageId().equals("10")) {
                    hotCommandReportMap["source"] = "8"
                } else {
                    hotCommandReportMap["source"] = "6"
                }
                hotCommandReportMap["pos"] = "" + (position + 1)
                hotCommandReportMap["orderid"] = "" + command.id
                hotCommandReportMap["content"] = command.content
                hotCommandReportMap["pos"] = "" + (position + 1)
                // Has no separator, so position 2 with content "Y" gives "3Y".
                hotCommandReportMap["business_content"] = "" + (position + 1) + command.content
                // app_id is added only when the session value is not empty.
                val appId = AppIdManager.getInstance().sessionValue
                if (!TextUtils.isEmpty(appId)) {
                    hotCommandReportMap["app_id"] = appId
                }
                // A parallel result reports click_time "2", and anything else reports "1".
                if (FloatWindowManager.getInstance().isParallelResult()) {
                    hotCommandReportMap["click_time"] = "2"
                } else {
                    hotCommandReportMap["click_time"] = "1"
                }
                DataReportUtil.getInstance().scheduleReport("041|001|01|032", hotCommandReportMap)
            }
        }
    }


    /**
     * Returns the live buffer itself, so later binds keep appending to what the caller holds.
     */
    fun getCommandLog(): StringBuffer {
        return commandLog
    }

    fun getSource(): Int {
        return source
    }

    /**
     * Does nothing if the page is already paused. Otherwise it sets the flag and rebinds every row
     * so that source-1 items pick up the gray styling.
     */
    fun pause() {
        if (paused) {
            return
        }
        paused = true
        notifyDataSetChanged()
    }

    /**
     * paused starts true, so the first resume always triggers a full rebind with white text and
     * the deep background.
     */
    fun resume() {
        if (!paused) {
            return
        }
        paused = false
        notifyDataSetChanged()
    }

    /**
     * Setting this to false makes onRecommendClick ignore taps entirely, which covers launching
     * settings and sending commands, not only the reports.
     */
    fun setReportEnabled(enabled: Boolean) {
        reportEnabled = enabled
    }
}
