package com.vivo.agent.newexecution.executor

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.accessibility.AccessibilityNodeInfo
import com.vivo.agent.executor.actor.ActorAccessibilityService
import com.vivo.agent.newexecution.model.AccessibilityNode
import com.vivo.agent.newexecution.model.ActionNode
import com.vivo.agent.newexecution.model.ExecuteInfo
import com.vivo.agent.newexecution.model.ExecuteNode
import com.vivo.agent.newexecution.model.PageInfoOfApp
import com.vivo.agent.util.LogUtils2

/**
 * Runs script steps on the active window through the actor's accessibility service. A view that
 * is not (yet) on screen asks for a retry until timeout ms have passed since the step started.
 */
class SimulateHelper(private val context: Context) {
    companion object {
        private const val TAG = "SimulateHelper"
        private const val TIMEOUT = 5000L
    }

    private var service: ActorAccessibilityService? = null
    private var startTime = 0L
    val retryTime = 300L

    fun setService(service: ActorAccessibilityService?) {
        this.service = service
    }

    fun setStartTime(time: Long) {
        startTime = time
    }

    /**
     * The page shows when its activity (if given) is in front and all its features are found.
     */
    fun isUiMatched(pageInfo: PageInfoOfApp?): Boolean {
        if (pageInfo == null) return false
        if (!pageInfo.activity.isNullOrEmpty() && pageInfo.activity != service?.currentActivity) {
            return false
        }
        val root = service?.rootInActiveWindowSafe ?: return false
        return pageInfo.features?.all { findNodes(root, it, null, null, null).isNotEmpty() || findNodes(root, null, it, null, null).isNotEmpty() } ?: true
    }

    /**
     * The id of the first page on screen, the app's own pages (for its version) before the common
     * ones; null when none shows.
     */
    fun getPageIdWithCommon(pages: List<PageInfoOfApp>, versionCode: Int, commonPages: List<PageInfoOfApp>): String? {
        val forVersion = pages.filter {
            (it.minV <= 0 || versionCode >= it.minV) && (it.maxV <= 0 || versionCode <= it.maxV)
        }
        return (forVersion + commonPages).firstOrNull { isUiMatched(it) }?.pageId
    }

    fun handleJumpAction(executeNode: ExecuteNode): ExecuteInfo {
        val node = executeNode.actionNode
        val uri = node.jumpUri
        if (uri.isNullOrEmpty()) return ExecuteInfo(SimulateState.ERROR, node)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        if (node.appPkg.isNotEmpty()) intent.setPackage(node.appPkg)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            ExecuteInfo(SimulateState.SUCCESS, node)
        } catch (e: ActivityNotFoundException) {
            LogUtils2.e(TAG, "handleJumpAction: $uri", e)
            ExecuteInfo(SimulateState.ERROR, node)
        }
    }

    fun handleSimulateAction(executeNode: ExecuteNode): ExecuteInfo {
        val actionNode = executeNode.actionNode
        val target = actionNode.accessibilityNode ?: return ExecuteInfo(SimulateState.ERROR, actionNode)
        val nodes = service?.rootInActiveWindowSafe?.let {
            findNodes(it, target.viewId, target.text, target.desc, target.className)
        } ?: emptyList()
        if (nodes.isEmpty()) return retryOrFail(actionNode)
        val payload = executeNode.intentCommand.payload
        val ok = when (target.simulateType) {
            "CLICK_ITEM" -> {
                val index = payload?.get("number")?.toIntOrNull() ?: -1
                if (index !in nodes.indices) return ExecuteInfo(SimulateState.ERROR, actionNode)
                click(nodes[index])
            }
            "SELECT" -> {
                if (nodes.size > 1) return ExecuteInfo(SimulateState.REQUEST_SELECT, actionNode, nodes.size)
                click(nodes[0])
            }
            "SELECT_OR_CLICK" -> {
                if (nodes.size > 1) return ExecuteInfo(SimulateState.REQUEST_SELECT_OR_CLICK, actionNode, nodes.size)
                click(nodes[0])
            }
            "INPUT", "INPUT_SEARCH" -> {
                val text = target.inputSlot?.let { payload?.get(it) }
                if (text.isNullOrEmpty()) return ExecuteInfo(SimulateState.ERROR, actionNode)
                val args = Bundle()
                args.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text)
                nodes[0].performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, args)
            }
            "BACK" -> service?.performGlobalAction(android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK) ?: false
            else -> click(nodes[0])
        }
        LogUtils2.d(TAG, "handleSimulateAction: ${target.simulateType} -> $ok")
        return ExecuteInfo(if (ok) SimulateState.SUCCESS else SimulateState.ERROR, actionNode)
    }

    /**
     * Reads the text of the step's view into its interaction.
     */
    fun simulate(actionNode: ActionNode): SimulateState {
        val target = actionNode.accessibilityNode ?: return SimulateState.ERROR
        val root = service?.rootInActiveWindowSafe ?: return SimulateState.ERROR
        val node = findNodes(root, target.viewId, target.text, target.desc, target.className).firstOrNull()
            ?: return SimulateState.ERROR
        val text = node.text ?: node.contentDescription ?: return SimulateState.ERROR
        actionNode.actionInteraction?.let { it.tts = text.toString() }
        return SimulateState.SUCCESS
    }

    /**
     * Clicks the optional view of pkg when it shows; RETRY_SIMULATE while it does not.
     */
    fun handleAccessibilityNode(node: AccessibilityNode?, pkg: String): SimulateState {
        if (node == null) return SimulateState.ERROR
        val root = service?.rootInActiveWindowSafe ?: return SimulateState.RETRY_SIMULATE
        if (!TextUtils.isEmpty(root.packageName) && root.packageName.toString() != pkg) return SimulateState.RETRY_SIMULATE
        val found = findNodes(root, node.viewId, node.text, node.desc, node.className).firstOrNull()
            ?: return SimulateState.RETRY_SIMULATE
        return if (click(found)) SimulateState.SUCCESS else SimulateState.ERROR
    }

    private fun retryOrFail(actionNode: ActionNode): ExecuteInfo {
        return if (SystemClock.elapsedRealtime() - startTime < TIMEOUT) {
            ExecuteInfo(SimulateState.RETRY_SIMULATE, actionNode)
        } else {
            ExecuteInfo(SimulateState.ERROR, actionNode, needCheckUi = true)
        }
    }

    /**
     * Clicks the node, or its nearest clickable parent.
     */
    private fun click(node: AccessibilityNodeInfo): Boolean {
        var n: AccessibilityNodeInfo? = node
        while (n != null && !n.isClickable) n = n.parent
        return (n ?: node).performAction(AccessibilityNodeInfo.ACTION_CLICK)
    }

    private fun findNodes(
        root: AccessibilityNodeInfo, viewId: String?, text: String?, desc: String?, className: String?
    ): List<AccessibilityNodeInfo> {
        val out = ArrayList<AccessibilityNodeInfo>()
        if (viewId.isNullOrEmpty() && text.isNullOrEmpty() && desc.isNullOrEmpty()) return out
        fun walk(n: AccessibilityNodeInfo) {
            if ((viewId.isNullOrEmpty() || viewId == n.viewIdResourceName)
                && (text.isNullOrEmpty() || text == n.text?.toString())
                && (desc.isNullOrEmpty() || desc == n.contentDescription?.toString())
                && (className.isNullOrEmpty() || className == n.className?.toString())
            ) out.add(n)
            for (i in 0 until n.childCount) n.getChild(i)?.let { walk(it) }
        }
        walk(root)
        return out
    }
}
