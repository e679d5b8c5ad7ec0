/*
 * Runs a parsed script of UI actions for one voice intent, one action at a time, on a single
 * worker thread. handleInstruction queues processInstruction, which resets state, builds the
 * action list either from the cached tail of a paused run or by parsing the script in the payload,
 * registers for accessibility events and starts at index 0. Each ActionRunnable checks its
 * conditions, then hands the node to SimulateHelper or a display helper, and the result returns
 * through execute, which advances, retries, steps back, pauses for the user or stops. A pause
 * keeps the unrun tail in remainedActionList so a later client.confirm, client.select_list or
 * repeat of the same intent resumes it, while stopExecute discards that tail.
 */
package com.vivo.agent.newexecution.executor

import android.content.Context
import android.os.SystemClock
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.google.gson.Gson
import com.vivo.actor.sdk.AccessibilityEventListener
import com.vivo.actor.sdk.ActorManagerApi
import com.vivo.actor.sdk.ResponseEventUtil
import com.vivo.actor.sdk.command.IntentCommand
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.executor.actor.ActorAccessibilityService
import com.vivo.agent.newexecution.model.AccessibilityNode
import com.vivo.agent.newexecution.model.ActionCondition
import com.vivo.agent.newexecution.model.ActionInteraction
import com.vivo.agent.newexecution.model.ActionNode
import com.vivo.agent.newexecution.model.ExecuteInfo
import com.vivo.agent.newexecution.model.ExecuteNode
import com.vivo.agent.newexecution.model.ScriptBean
import com.vivo.agent.newexecution.parser.ScriptParser
import com.vivo.agent.util.LogUtils2
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Acts as its own ExecuteInfoConsumer and accessibility listener, so every action result and
 * window event is routed back into the same mutable state (actionList, curActionIndex,
 * triggerCondition). That state is only consistent while the changes go through the single worker
 * thread, except TYPE_WINDOW_CONTENT_CHANGED handling, which runs on the thread that delivers the
 * event.
 */
class ScriptExecutor(context: Context, private val scriptDataParser: ScriptParser) :
    AccessibilityEventListener, ExecuteInfoConsumer {
    companion object {
        private const val TAG = "ScriptExecutor"
    }

    private var actorManager: ActorManagerApi? = null          // 执行Actor的上下文
    private var accessibilityService: ActorAccessibilityService? = null
    /**
     * The command whose payload the actions read. Client intents never replace a stored command,
     * so after a pause it still holds the original request, and processInstruction writes the
     * chosen "number" into its payload.
     */
    private var intentCommand: IntentCommand? = null
    private var triggerCondition: ActionCondition? = null      // 动作list中，包含无障碍事件监听条件的动作(1个)
    private var optionalActionPair: Pair<AccessibilityNode?, String>? = null // 黑盒异步监听节点，异步时间返回后动作list中，对节点进行处理(1个)
    /**
     * Last parsed script, kept only for the version and package fields of failure reports; a
     * resumed run keeps the one from the run it resumes.
     */
    private var scriptBean: ScriptBean? = null
    private val actionList = ArrayList<ActionNode>()           // 当前执行的动作list
    private val remainedActionList = ArrayList<ActionNode>()   // 未执行的动作list，剩余唤起时使用
    /**
     * One worker thread runs both instruction handling and every ActionRunnable, so an action
     * queued from a callback starts only after the current task returns. Window change callbacks
     * also queue their trigger check on it.
     */
    private val executorService = Executors.newSingleThreadExecutor()
    private var curActionIndex = 0                             // 当前执行动作的索引
    /**
     * Does the page matching, node simulation, jump handling and page id lookup; it receives the
     * accessibility service on each instruction before any action runs.
     */
    private val simulator = SimulateHelper(context)
    /**
     * Indexes already started in this run; an index counts as new only on its first non-retry
     * start, so stepping forward again onto a handled index keeps its original start time.
     */
    private val handledIndexes = LinkedHashSet<Int>()
    /**
     * Start time of the current action, passed to the simulator so its timing spans retries of the
     * same action.
     */
    private var lastActionTime = 0L
    /**
     * App version code from the payload, -1 when absent; used with the parser's page info to
     * resolve the current page id.
     */
    private var appVersionCode = -1
    /**
     * Only the default display branch of showDisplay serializes to JSON, so Gson is built on first
     * use.
     */
    private val gson by lazy { Gson() }

    // 1、更新上下文
    // 2、更新意图命令
    // 3、清空之前执行的动作list
    // 4、初始化本地动作list，返回或者重新解析
    // 5、设置accessibilityService无障碍事件监听器
    // 6、执行操作
    fun handleInstruction(
        data: String,
        intentCommand: IntentCommand,
        actorManagerApi: ActorManagerApi,
        accessibilityService: ActorAccessibilityService
    ) {
        LogUtils2.debug(TAG, "handleInstruction:${intentCommand.intent} ${data}")
        // Returns at once; all work runs on the worker thread, behind any action still queued
        // there. The data argument is only logged, and the script is read from the command
        // payload.
        executorService.submit {
            processInstruction(actorManagerApi, intentCommand, accessibilityService)
        }
    }

    private fun processInstruction(
        actorManagerApi: ActorManagerApi,
        intentCommand: IntentCommand,
        accessibilityService: ActorAccessibilityService
    ) {
        try {
            // 每次唤起通知上层
            actorManagerApi.notifyAgent(0)

            // 重置当前执行的动作index
            curActionIndex = 0

            // Marks a reply that may resume a paused run: the same intent as the stored command, a
            // confirmed client.confirm, or a client.select_list with a number. selectSlotValue is
            // the 1-based choice, -1 when none was given.
            var isMatchSelectSlot = false
            var selectSlotValue = -1
            if(intentCommand.intent == this@ScriptExecutor.intentCommand?.intent){
                isMatchSelectSlot = true
            }

            // Any intent starting with "client" is a reply to an earlier prompt. A declined
            // confirm, an empty selection or an unknown client intent ends the run here, before
            // any state is replaced.
            if (intentCommand.intent.startsWith("client")) {
                if (intentCommand.intent == "client.confirm") {
                    // 确认执行操作，还是放弃本次指令执行
                    if (intentCommand.payload["confirm"] != "1") {
                        // 放弃执行
                        actorManagerApi.onEvent("failure")
                        showDisplay(
                            ActionInteraction(
                                AgentApplication.getAppContext().getString(R.string.canceled)
                            )
                        )
                        stopExecute()
                        return
                    }
                    isMatchSelectSlot = true
                } else if (intentCommand.intent == "client.select_list") {
                    val numberInSelectList = intentCommand.payload["number"]
                    if (numberInSelectList.isNullOrEmpty()) {
                        actorManagerApi.onEvent("success")
                        val swt = AgentApplication.getAppContext().getString(R.string.setting_password_goto_tips)
                        showDisplay(ActionInteraction(swt))
                        stopExecute()
                        return
                    } else {
                        // A non-numeric value throws here. The catch below logs it and
                        // reports failure to the agent.
                        selectSlotValue = Integer.parseInt(numberInSelectList)
                        isMatchSelectSlot = true
                        //接下来就是取出原来保存的动作列表，用选择的动作根据Slot确定当前要点击的选项
                    }
                } else {
                    // 其他客户端指令，放弃执行
                    actorManagerApi.onEvent("failure")
                    showDisplay(
                        ActionInteraction(
                            AgentApplication.getAppContext().getString(R.string.canceled)
                        )
                    )
                    stopExecute()
                    return
                }
            }

            this.actorManager = actorManagerApi
            this.accessibilityService = accessibilityService
            // A first call stores whatever command arrives, but later client replies leave the
            // original command in place, so the actions keep seeing the slots of the request they
            // were built for.
            if (this.intentCommand != null) {
                if (!(intentCommand.intent.startsWith("client"))) {
                    this.intentCommand = intentCommand
                }
            } else {
                this.intentCommand = intentCommand
            }
            LogUtils2.debug(TAG, "handleInstruction: remained " + remainedActionList.isEmpty())
            // Both lists are rebuilt on every instruction, and curActionIndex was set to 0 above,
            // so a resumed run starts at the head of the cached tail, not at its old index.
            actionList.clear()
            handledIndexes.clear()
            // Resume path. Example: a 5-action run paused with items 2..4 cached; the user says 3
            // in client.select_list, so payload "number" becomes "2" (zero-based) and the new
            // actionList holds those 3 items, with old item 2 now at index 0. Without a cached
            // tail, even a matching reply falls through to parsing the payload script.
            if (remainedActionList.isNotEmpty() && isMatchSelectSlot) {
                val number = selectSlotValue - 1
                this@ScriptExecutor.intentCommand?.payload!!.put("number", number.toString())
                actionList.addAll(remainedActionList)
            } else {
                // Null when the payload has no script_data; the list then stays empty and
                // handleAction reports no_support.
                scriptBean = getActionListFromIntent(intentCommand)
                actionList.addAll(scriptBean?.actionList ?: emptyList())
            }
            // 清空暂存的未执行的动作list
            clearRemainedActionList()

            // 置空触发条件节点
            setTriggerCondition(null)

            // The service and listener must be set before the first action is queued, because the
            // runnable and the window-change trigger both read pages through them.
            simulator.setService(accessibilityService)
            this.accessibilityService?.registerAccessibilityEventListener(this)
            handleAction(curActionIndex,false)
        } catch (e: Exception) {
            // Any exception in setup, such as a non-numeric selection, a malformed
            // app_version_code or a parser error, ends the run with failure and clears all state.
            LogUtils2.error(TAG, "handleInstruction:", e)
            actorManagerApi.onEvent("failure")
            stopExecute()
        }

    }

    // 从唤起中获取动作list
    private fun getActionListFromIntent(intentCommand: IntentCommand): ScriptBean? {
        val scriptData = intentCommand.payload["script_data"]
        if (!scriptData.isNullOrEmpty()) {
            appVersionCode = intentCommand.payload["app_version_code"]?.toInt() ?: -1
            val scriptBean = scriptDataParser.parseScriptBean(scriptData)
            LogUtils2.debug(TAG, "getActionListFromIntent:$scriptBean")
            return scriptBean
        }
        return null
    }

    // 动作执行前判断pageInfo
    private fun checkPageInfoBeforeAction(condition: ActionCondition): Boolean {
        // A condition without pageInfo always passes; otherwise the current screen must match it.
        return (if (condition.pageInfo != null) {
            simulator.isUiMatched(condition.pageInfo)
        } else {
            true
        }).also {
            LogUtils2.debug(TAG, "checkPageInfoBeforeAction:$it -> ${condition.pageInfo}")
        }
    }

    /**
     * Validates the index, updates timing and the optional async node for the action, then queues
     * an ActionRunnable rather than running it, so the action starts only after the current worker
     * task returns. Example: PREVIOUS at index 0 reaches here with -1, which ends the run with
     * no_support.
     */
    private fun handleAction(curActionIndex: Int, isRetry: Boolean) {
        LogUtils2.debug(TAG, "handleAction: index $curActionIndex->retry $isRetry")

        if (actionList.isEmpty() || curActionIndex < 0 || curActionIndex >= actionList.size) {
            showDisplay(ActionInteraction("action list is null or out of index"))
            actorManager?.onEvent("no_support")
            stopExecute()
            return
        }

        val actionNode = actionList[curActionIndex]

        // 不是重试，也之前未执行过，则更新动作开始时间
        if (!isRetry && !handledIndexes.contains(curActionIndex)) {
            lastActionTime = SystemClock.elapsedRealtime()
            simulator.setStartTime(lastActionTime)
        }
        handledIndexes.add(curActionIndex)

        // Replaced on every action, so a content-change watch from an earlier action stops as soon
        // as the next action starts; null when this action has none.
        optionalActionPair = actionNode.optionalAction?.let { Pair(it, actionNode.appPkg) }

        // Passes the stored command, which the bounds check above does not cover: the command is
        // stored before the first handleAction, so it is only null if stopExecute ran first.
        executorService.submit(ActionRunnable(this@ScriptExecutor, this, actionNode, intentCommand!!, isRetry))
    }

    /**
     * One queued step for a single action: wait, check the action's conditions, then dispatch on
     * actionType. Any outcome that continues the run reaches execute through callBack, which
     * queues the next runnable.
     */
    class ActionRunnable(
        val executor: ScriptExecutor,
        private val callBack: ExecuteInfoConsumer,
        private val actionNode: ActionNode,
        private val intentCommand: IntentCommand,
        private val isRetry:Boolean
    ) : Runnable {
        override fun run() {
            // A first attempt waits the node's own waitTime when positive; a retry waits the
            // simulator's retryTime instead, whatever waitTime is. Both block the single worker
            // thread.
            if (!isRetry) {
                if (actionNode.waitTime > 0) {
                    executor.waitTime(actionNode.waitTime)
                }
            } else {
                executor.waitTime(executor.simulator.retryTime)
            }
            try {
                val conditionList = actionNode.conditionList
                if (!conditionList.isNullOrEmpty()) {
                    LogUtils2.debug(TAG, "condition list: $conditionList")
                    // Conditions are checked in order, and the first failing one ends the action.
                    for (condition in conditionList) {
                        if (condition.pageInfo != null) {
                            var checkPageInfo = executor.checkPageInfoBeforeAction(condition)

                            // Polls the page every 30 ms for up to 3500 ms, which blocks the
                            // worker, so no other queued work, including window-change triggers,
                            // runs during the wait.
                            val triggerTime = SystemClock.elapsedRealtime()
                            // 3.5秒的事件间隔
                            while (!checkPageInfo
                                && SystemClock.elapsedRealtime() - triggerTime < 3500
                            ) {
                                Thread.sleep(30)
                                LogUtils2.debug(TAG, "judgeConditionBeforeAction: in interval")
                                checkPageInfo = executor.checkPageInfoBeforeAction(condition)
                            }

                            // A matching page-error reminder replaces the condition's own message,
                            // and checkPageErrRemind has already reported the failure in that
                            // case.
                            if (!checkPageInfo) {
                                if (!executor.checkPageErrRemind(actionNode)) {
                                    executor.showDisplay(condition.interaction)
                                }
                                executor.actorManager?.onEvent("failure")
                                executor.stopExecute()
                                return
                            }
                        }

                        val checkSlot = condition.checkSlot
                        if (!checkSlot.isNullOrEmpty()) {
                            LogUtils2.debug(TAG, "check slot ${condition}.checkSlot in ${intentCommand.payload}")
                            // Slots are checked only for non-client commands, and the payload
                            // checked is the stored original one, which on resume carries the
                            // "number" written by processInstruction.
                            if (intentCommand.intent == null || !intentCommand.intent.startsWith("client")) {
                                val slotValue = intentCommand.payload?.get(checkSlot)
                                if (slotValue.isNullOrEmpty()) {
                                    executor.fillNlgOrNot(condition.interaction, intentCommand)
                                    executor.showDisplay(condition.interaction)
                                    // A TTS prompt ends the request as success without caching;
                                    // any other prompt caches from the current index, so the
                                    // resumed run retries this same action with the slot filled.
                                    if ("TTS" == condition.interaction.type) {
                                        executor.actorManager?.onEvent("success")
                                    } else {
                                        // 缓存当前执行位置
                                        executor.addRemainedActionList(executor.curActionIndex)
                                        executor.actorManager?.onEvent("userinteraction")
                                    }
                                    return
                                }
                            }
                        }
                    }
                }

                val executeNode = ExecuteNode(actionNode, intentCommand, isRetry)
                // Each branch reports its result through callBack; an unknown type shows the
                // generic error and stops.
                when (actionNode.actionType) {
                    "SIMULATE" -> {
                        executor.simulateNode(executeNode, callBack)
                    }
                    "DISPLAY_NODE_INFO" -> {
                        executor.handleDisplayActionWithNodeInfo(executeNode, callBack)
                    }
                    "JUMP" -> {
                        executor.executeNode(executeNode, callBack)
                    }
                    "DISPLAY" -> {
                        executor.handleDisplayAction(executeNode, callBack)
                    }
                    else -> executor.showExecuteError()
                }
            } catch (e: Exception) {
                LogUtils2.error(TAG, "simulate err", e)
                executor.showExecuteError()
            }
        }
    }

    /**
     * Jump actions are executed entirely by the simulator; its result is routed through the
     * consumer, which decides the next step, and its state is also returned.
     */
    private fun executeNode(executeNode: ExecuteNode, callBack: ExecuteInfoConsumer): SimulateState {
        val executeInfo = simulator.handleJumpAction(executeNode)
        callBack.execute(executeInfo)
        return executeInfo.state
    }

    /**
     * Same flow as executeNode, but for simulated UI operations such as clicks and input on the
     * target app.
     */
    private fun simulateNode(executeNode: ExecuteNode, callBack: ExecuteInfoConsumer):SimulateState{
        LogUtils2.debug(TAG, "handleSimulateAction: $executeNode")
        val simulateExecuteInfo = simulator.handleSimulateAction(executeNode)
        callBack.execute(simulateExecuteInfo)
        return simulateExecuteInfo.state
    }

    private fun handleActionRetry() {
        LogUtils2.debug(TAG, "handleActionRetry: curActionIndex $curActionIndex")
        handleAction(curActionIndex,true)
    }

    /**
     * Decrements the field before use and retries the earlier action without resetting its start
     * time.
     */
    private fun handleActionPrevious() {
        LogUtils2.debug(TAG, "handleActionPrevious: curActionIndex $curActionIndex")
        handleAction(--curActionIndex,true)
    }

    /**
     * Clears the pending trigger first so a later window change cannot advance the run a second
     * time.
     */
    private fun handleActionContinue() {
        LogUtils2.debug(TAG, "handleActionContinue: curActionIndex $curActionIndex")
        setTriggerCondition(null)
        handleAction(++curActionIndex,false)
    }
        
    /**
     * Shows the node's interaction after slot or nlg filling. A TTS prompt counts as SUCCESS and
     * the run moves on; any other type, or no interaction (type null), yields INTERACTION, which
     * pauses or, on the last action, fails the run.
     */
    private fun handleDisplayAction(executeNode: ExecuteNode, callBack: ExecuteInfoConsumer): SimulateState {
        LogUtils2.debug(TAG, "handleDisplayAction:${curActionIndex} -> $executeNode")
        val actionInteraction = executeNode.actionNode.actionInteraction
        actionInteraction?.let {
            fillNlgOrNot(it, executeNode.intentCommand)
        }
        LogUtils2.debug(TAG, "handleDisplayAction:${actionInteraction}")
        showDisplay(actionInteraction)
        val state = if (actionInteraction?.type != "TTS") SimulateState.INTERACTION else SimulateState.SUCCESS
        callBack.execute(ExecuteInfo(state, executeNode.actionNode))
        return state
    }

    /**
     * Lets the simulator act on the node first, then shows the interaction and routes the
     * simulator's state, so the next step depends on the simulation result, not on the display.
     */
    private fun handleDisplayActionWithNodeInfo(executeNode: ExecuteNode, callBack: ExecuteInfoConsumer): SimulateState {
        LogUtils2.debug(TAG, "handleDisplayActionWithNodeInfo: ${executeNode}")
        val state = simulator.simulate(executeNode.actionNode)
        val actionInteraction = executeNode.actionNode.actionInteraction
        LogUtils2.debug(TAG, "handleDisplayActionWithNodeInfo actionInteraction: ${actionInteraction}")
        showDisplay(actionInteraction)
        callBack.execute(ExecuteInfo(state, executeNode.actionNode))
        return state
    }

    /**
     * Rewrites the interaction's tts in place, so the script node keeps the filled text
     * afterwards. A tts containing "nlg." becomes the command's nlg, or its content when nlg is
     * null; otherwise "slot.contact" becomes payload["contact"], or the content when that slot is
     * absent. Text without either marker is left as is.
     */
    private fun fillNlgOrNot(actionInteraction: ActionInteraction, intentCommand: IntentCommand) {
        val nlgIndex = actionInteraction.tts.indexOf("nlg.")
        LogUtils2.debug(TAG, "fillNlgOrNot: $nlgIndex")
        if (nlgIndex >= 0) {
            val nlgSlot = actionInteraction.tts.substring(nlgIndex + "nlg.".length)
            val nlgResult = intentCommand.nlg ?: intentCommand.content
            actionInteraction.tts = nlgResult
        } else {
            val slotIndex = actionInteraction.tts.indexOf("slot.")
            LogUtils2.debug(TAG, "fillNlgOrNot: $slotIndex")
            if (slotIndex >= 0) {
                val slot = actionInteraction.tts.substring(slotIndex + "slot.".length)
                val slotValue = intentCommand.payload[slot] ?: intentCommand.content
                actionInteraction.tts = slotValue
            }
        }

    }

    /**
     * Shared ending for an unknown action type or an exception in a runnable: a generic error
     * message, a failure event and a full stop.
     */
    private fun showExecuteError() {
        showDisplay(ActionInteraction(AgentApplication.getAppContext().getString(R.string.study_skill_execute_error)))
        actorManager?.onEvent("failure")
        stopExecute()
    }

    /**
     * Appends actionList[index..end] to the cache; an index at or past the end caches nothing.
     * Example: a 4-item list cached from 1 keeps items 1, 2, 3.
     */
    private fun addRemainedActionList(index: Int) {
        LogUtils2.debug(TAG, "addRemainedActionList: $index in [0..${actionList.size})")
        if (index < actionList.size) {
            val subList = actionList.subList(index, actionList.size)
            LogUtils2.debug(TAG, "addRemainedActionList: $subList")
            remainedActionList.addAll(subList)
        }
    }

    private fun clearRemainedActionList() {
        LogUtils2.debug(TAG, "clearRemainedActionList:")
        remainedActionList.clear()
    }

    private fun setTriggerCondition(triggerCondition: ActionCondition?) {
        LogUtils2.debug(TAG, "setTriggerCondition: $triggerCondition")
        this.triggerCondition = triggerCondition
    }

    /**
     * Chooses the display channel by interaction type: a spoken question, a confirm card with
     * default confirm and cancel labels, a selection card carrying the list size, or plain text
     * for anything else. Null shows nothing, and after stopExecute the null actorManager makes
     * every branch a no-op.
     */
    private fun showDisplay(actionInteraction: ActionInteraction?) {
        LogUtils2.debug(TAG, "showDisplay: $actionInteraction")
        actionInteraction?.let {
            when (actionInteraction.type) {
                "RECOGNIZE_AFTER_TTS" -> {
                    actorManager?.requestAsk(actionInteraction.tts)
                }
                "CONFIRM_RECOGNIZE_AFTER_TTS" -> {
                    val pbtn = actionInteraction.displayParameter?.pbtn
                        ?: AgentApplication.getAppContext().getString(R.string.confirm)
                    val nbtn = actionInteraction.displayParameter?.nbtn
                        ?: AgentApplication.getAppContext().getString(R.string.cancel)
                    val extra = mapOf<String, Any>("pbtn" to pbtn, "nbtn" to nbtn)
                    val event = ResponseEventUtil.createResponseEvent(
                        "userinteraction",
                        intentCommand?.packageName,
                        intentCommand?.intent,
                        actionInteraction.tts,
                        1,
                        2,
                        null,
                        extra
                    )
                    actorManager?.requestDisplay(event)
                }
                "SELECT_RECOGNIZE_AFTER_TTS" -> {
                    val extra = mapOf<String, Any>("list_size" to actionInteraction.listLength.toString())
                    val event = ResponseEventUtil.createResponseEvent(
                        "userinteraction",
                        intentCommand?.packageName,
                        intentCommand?.intent,
                        actionInteraction.tts,
                        1,
                        3,
                        null,
                        extra
                    )
                    actorManager?.requestDisplay(event)
                }
                else -> {
                    val map = mapOf<String, Any>("nlgText" to actionInteraction.tts, "disappearType" to "2")
                    actorManager?.requestDisplay(gson.toJson(map))
                }
            }

        }
    }

    /**
     * Ends a run: clears the index, both lists and the handled set, and drops the service and
     * manager, so later actorManager calls do nothing. The stored intentCommand, scriptBean,
     * triggerCondition and optionalActionPair are kept; the command is what a later instruction
     * compares against.
     */
    fun stopExecute() {
        LogUtils2.debug(TAG, "stopExecute: ")
        curActionIndex = 0
        actionList.clear()
        handledIndexes.clear()
        clearRemainedActionList()
        accessibilityService = null
        actorManager = null
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?, source: AccessibilityNodeInfo?) {
        event?.let {

            when (it.eventType) {
                // Checked on the worker thread behind queued actions; when the page saved by a
                // hang-up or select step appears, the run continues with the next index.
                AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED -> {
                    executorService.execute {
                        triggerCondition?.let { t ->
                            LogUtils2.debug(TAG, "onAccessibilityEvent: $t")
                            t.pageInfo?.let { pageInfo ->
                                if (simulator.isUiMatched(pageInfo)) {
                                    handleActionContinue()
                                }
                            }
                        }
                    }
                }
                // Handled on the delivering thread for events from the action's app only. The
                // watched node is dropped after any result except RETRY_SIMULATE, so it is handled
                // at most once per action.
                AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED -> {
                    optionalActionPair?.let { pair ->
                        if (pair.second == event.packageName) {
                            val status = simulator.handleAccessibilityNode(pair.first, pair.second)
                            LogUtils2.debug(TAG, "onAccessibilityEvent: $status->$pair")
                            when (status) {
                                SimulateState.RETRY_SIMULATE -> {

                                }
                                else -> {
                                    optionalActionPair = null
                                }
                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * Interruption is logged and the wait ends early; the action then proceeds.
     */
    private fun waitTime(waitTime: Long) {
        LogUtils2.debug(TAG, "waitTime: $waitTime")
        try {
            Thread.sleep(waitTime)
        } catch (e: Exception) {
            LogUtils2.debug(TAG, "waitTime: ", e)
        }

    }

    /**
     * Single routing point for every action result. Each branch either queues another runnable,
     * pauses with a userinteraction event and a cached tail, waits for a window trigger, or stops;
     * unknown states count as failure.
     */
    override fun execute(info: ExecuteInfo) {
        LogUtils2.debug(TAG, "onActionState: $info")
        when (info.state) {
            //模拟执行成功
            SimulateState.SUCCESS -> onActionSucceed(info.actionNode)
            SimulateState.ERROR -> onActionFailed(info.actionNode)
            SimulateState.PREVIOUS -> handleActionPrevious()
            SimulateState.INTERACTION -> onActionInteraction(info.actionNode)
            SimulateState.REQUEST_SELECT -> onActionRequestSelect(info.actionNode,info.listLength)
            SimulateState.REQUEST_CLICK -> onActionHangUp(info.actionNode)
            SimulateState.REQUEST_SELECT_OR_CLICK -> onActionRequestSelectOrHandUp(info.actionNode,info.listLength)
            SimulateState.RETRY_SIMULATE -> onActionRetry(info)
            else -> onActionFailed(info.actionNode)
        }
    }

    /**
     * When the simulator asks for a UI check and the current page has an error reminder, the run
     * fails; otherwise the same index is queued again after retryTime, so with no matching
     * reminder the retries continue as long as the simulator keeps returning RETRY_SIMULATE.
     */
    private fun onActionRetry(info: ExecuteInfo) {
        LogUtils2.debug(TAG, "onActionRetry : $curActionIndex ${info.needCheckUi}")
        if (info.needCheckUi && checkPageErrRemind(info.actionNode)) {
            actorManager?.onEvent("failure")
            stopExecute()
        } else {
            handleActionRetry()
        }
    }

    private fun onActionSucceed(actionNode: ActionNode) {
        LogUtils2.debug(TAG, "onActionSucceed : $curActionIndex")
        // On the last action, DISPLAY nodes already showed their interaction, so only other types
        // show it here before success.
        if (curActionIndex == actionList.size - 1) {
            if (actionNode.actionType != "DISPLAY") {
                showDisplay(actionNode.actionInteraction)
            }
            actorManager?.onEvent("success")
            // Reached only for a negative index; a list smaller than the index cannot occur
            // because handleAction checked it.
            stopExecute()
        } else if (curActionIndex < actionList.size - 1 && curActionIndex >= 0) {
            // A middle action with its own interaction pauses the run. The cache starts at the
            // next index, so a resume continues after this action.
            if (actionNode.actionInteraction != null && actionNode.actionType != "DISPLAY") {
                showDisplay(actionNode.actionInteraction)
                addRemainedActionList(curActionIndex + 1)
                actorManager?.onEvent("userinteraction")
            } else {
                handleAction(++curActionIndex,false)
            }
        } else {
            stopExecute()
        }
    }

    private fun onActionFailed(actionNode: ActionNode) {
        // Resolves which known page is on screen, using the app's page info, the common pages and
        // appVersionCode.
        val pageId = simulator.getPageIdWithCommon(scriptDataParser.getPageInfoByPkg(actionNode.appPkg),appVersionCode,scriptDataParser.getCommonPageInfo())
        LogUtils2.debug(TAG, "onActionFailed: $curActionIndex $pageId")
        var errText = actionNode.accessibilityNode?.errText
        // The first reminder whose pageId equals the current page replaces the node's default
        // errText; with neither, nothing is shown but failure is still sent.
        actionNode.pageErrRemindList?.let { errList ->
            if (!errList.isNullOrEmpty()) {
                for (p in errList) {
                    if (p.pageId == pageId) {
                        errText = p.tts
                        break
                    }
                }
            }
        }

        showDisplay(errText?.let {
            ActionInteraction(it)
        })
        actorManager?.onEvent("failure")
        // The report must run before stopExecute, since it reads actionList[curActionIndex].
        // INPUT_SEARCH failures are reported as "search_data_error" instead of the page id.
        reportActionFailure(if(actionNode.accessibilityNode?.simulateType == "INPUT_SEARCH") "search_data_error" else pageId, actionNode.actionType)
        stopExecute()
    }

    /**
     * Builds the failure report. For SIMULATE actions the reason is the page id, or "handle_error"
     * when it is blank; every other type reports "jump_link_error". Plugin and app fields are
     * added only when a script was parsed.
     */
    private fun reportActionFailure(pageId: String?, actionType: String) {
        val reportParams = LinkedHashMap<String, String>()
        val failureReason = if(actionType == "SIMULATE"){
            //模拟执行
            if (pageId.isNullOrBlank()) "handle_error" else pageId
        } else {
            //通话跳转等
            "jump_link_error"
        }
        reportParams["failure_reason"] = failureReason
        reportParams["plugin_step"] = actionList[curActionIndex].actionName
        reportParams["execute_type"] = "script"

        scriptBean?.let {
            reportParams["plugin_version"] = "${it.appV}_${it.clientV}"
            reportParams["app"] = it.appPkg
            reportParams["app_version"] = scriptDataParser.getPkgVersionName(it.appPkg)
        }
        actorManager?.reportVivoData("00017|032", reportParams, -1)
    }

    /**
     * Example with 4 actions: at index 0, 1 or 2 the remainder from the next index is cached and
     * the run pauses; at index 3 an interaction result ends the run as failure.
     */
    private fun onActionInteraction(actionNode: ActionNode) {
        LogUtils2.debug(TAG, "onActionInteraction: $curActionIndex")
        when {
            curActionIndex in 0..(actionList.size - 2) -> {
                addRemainedActionList(curActionIndex + 1)
                actorManager?.onEvent("userinteraction")
            }
            curActionIndex == actionList.size - 1 -> {
                actorManager?.onEvent("failure")
                stopExecute()
            }
            else -> {
            }
        }
    }

    /**
     * Only the first page condition of the next action is armed as the trigger, after a hang-up
     * tip. Without a next action or a page condition, no event is sent and the run just stays
     * where it is.
     */
    private fun onActionHangUp(actionNode: ActionNode) {
        LogUtils2.debug(TAG, "onActionHangUp: $curActionIndex")
        if (curActionIndex + 1 < actionList.size) {
            val nextNode = actionList[curActionIndex + 1]
            nextNode.conditionList?.let { conditions ->
                if (!conditions.isNullOrEmpty()) {
                    for (condition in conditions) {
                        if (condition.pageInfo != null) {
                            showDisplay(
                                ActionInteraction(
                                    AgentApplication.getAppContext().getString(R.string.hang_up_tips)
                                )
                            )
                            setTriggerCondition(condition)
                            return
                        }
                    }
                }
            }

        }
    }

    /**
     * Turns the current node into an item click driven by the "number" slot and caches from this
     * same index, so the client.select_list reply re-runs it with the chosen zero-based number in
     * the payload.
     */
    private fun onActionRequestSelect(actionNode: ActionNode,listLength:Int) {
        LogUtils2.debug(TAG, "onActionRequestSelect: $curActionIndex")
        showDisplay(ActionInteraction(AgentApplication.getAppContext().getString(R.string.select_tips), "SELECT_RECOGNIZE_AFTER_TTS", listLength = listLength))
        val templateActionNode = actionList[curActionIndex]
        templateActionNode.accessibilityNode?.simulateType = "CLICK_ITEM"
        templateActionNode.accessibilityNode?.checkSlot = "number"
        addRemainedActionList(curActionIndex )
        actorManager?.onEvent("userinteraction")
    }

    // 可能存在多条结果
    private fun onActionRequestSelectOrHandUp(actionNode: ActionNode, listLength: Int) {
        LogUtils2.debug(TAG, "onActionRequestSelectOrHandUp: $curActionIndex")
        if (curActionIndex + 1 < actionList.size) {
            val nextNode = actionList[curActionIndex + 1]
            nextNode.conditionList?.let { conditions ->
                if (!conditions.isNullOrEmpty()) {
                    for (condition in conditions) {
                        if (condition.pageInfo != null) {
                            setTriggerCondition(condition)
                        }
                    }
                }
            }
        }
        showDisplay(ActionInteraction(AgentApplication.getAppContext().getString(R.string.select_tips), "SELECT_RECOGNIZE_AFTER_TTS", listLength = listLength))
        actorManager?.notifyAgent(1)
        actorManager?.notifyAgent(11)
        // Only simulateType is changed here, without the checkSlot that onActionRequestSelect also
        // sets.
        actionList[curActionIndex].accessibilityNode?.simulateType = "CLICK_ITEM"
        addRemainedActionList(curActionIndex)
        actorManager?.onEvent("userinteraction")
    }

    /**
     * Returns true when the current page matches one of the node's reminders, after showing that
     * reminder and reporting it; the caller must still send failure and stop. A node without
     * reminders always returns false.
     */
    private fun checkPageErrRemind(actionNode: ActionNode): Boolean {
        val errList = actionNode.pageErrRemindList
        if (!errList.isNullOrEmpty()) {
            val pageIdWithCommon = simulator.getPageIdWithCommon(scriptDataParser.getPageInfoByPkg(actionNode.appPkg),appVersionCode,scriptDataParser.getCommonPageInfo())
            LogUtils2.debug(TAG, "onActionRetry: getPageId:$pageIdWithCommon")
            for (p in errList) {
                if (p.pageId == pageIdWithCommon) {
                    showDisplay(
                        ActionInteraction(
                            p.tts
                        )
                    )
                    reportActionFailure(pageIdWithCommon, actionNode.actionType)
                    return true
                }
            }
        }
        return false
    }

}
