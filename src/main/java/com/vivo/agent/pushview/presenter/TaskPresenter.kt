/*
 * Turns an encoded deep link into one of three actions and, for two of them, follows the user
 * through a settings page before reporting a finished task to the server. executeTaskFromUrl reads
 * the jparams query, records openType and taskEventName, then branches on scheme and host. A
 * recognize link forwards a command to the activity. The key and wakeup links either report at
 * once when no change is needed or arm a per-page state at 0. onSettingsActivityStart moves a
 * matching state from 0 to 1, and the check methods report only from state 1 with a true value,
 * then clear it; all of this lives in one singleton, so reset clears it between uses.
 */
package com.vivo.agent.pushview.presenter

import android.net.Uri
import android.text.TextUtils
import com.google.gson.JsonObject
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.handler.SchedulerProvider
import com.vivo.agent.base.util.CommonParamsUtils
import com.vivo.agent.base.util.DeviceUtils2
import com.vivo.agent.base.util.SystemPropertyUtil
import com.vivo.agent.network.ApiClient
import com.vivo.agent.util.AppSettings
import com.vivo.agent.util.LogUtils2
import com.vivo.agent.view.PushViewActivity2
import io.reactivex.Single
import java.net.URLDecoder
import org.json.JSONObject

object TaskPresenter {

    private const val TAG = "TaskPresenter"

    // Task state: -1 no task, 0 waiting for the settings page, 1 settings page opened
    private var firstTaskState: Int? = -1
    private var secondTaskState: Int? = -1
    private var taskEventName: String? = null
    var openType: String? = null
    /**
     * Set true only by handleTaskResult when the server answers code "0"; only reset sets it back
     * to false.
     */
    var taskSucceeded = false

    fun reset() {
        firstTaskState = -1
        secondTaskState = -1
        taskEventName = null
        openType = null
        taskSucceeded = false
    }

    fun executeTaskFromUrl(url: String, activity: PushViewActivity2?): Boolean {
        try {
            // A malformed escape throws here and is caught below, so the call returns false.
            val decodedUrl = URLDecoder.decode(url, "UTF-8")
            if (TextUtils.isEmpty(decodedUrl)) return false
            val uri = Uri.parse(decodedUrl)
            val jparams = uri.getQueryParameter("jparams")
            // Without jparams nothing is stored and false is returned.
            if(jparams == null || TextUtils.isEmpty(jparams)) return false
            LogUtils2.info(TAG, "executeTaskFromUrl url = $jparams")
            val jparamsJson = JSONObject(jparams)
            // Keys absent from jparams leave the previous openType or taskEventName in place.
            if(jparamsJson.has("openType")) {
                openType = jparamsJson.getString("openType")
            }
            if(jparamsJson.has("taskEventName")) {
                // The prefix is stripped, so "wukong_abc" is stored as "abc".
                taskEventName = jparamsJson.getString("taskEventName").replace("wukong_", "")
            }
            val authority = uri.scheme
            val path = uri.host
            when {
                (authority == "agent" && path == "jovikeysetting") -> executeAikeyTask()
                (authority == "agent" && path == "joviwakeupsetting") -> executeFeedbackTask()
                (authority == "agent" && path == "recognize") -> {
                    handleCommand(jparamsJson, activity)
                }
                else -> LogUtils2.info(TAG, "no right task!")
            }
            // True even when no branch matched; false comes only from empty input or an exception.
            return true
        } catch (e:Exception) {
            LogUtils2.error(TAG, "URLDecoder.decode err: ", e)
            return false
        }
    }

    private fun handleCommand(jparamsJson: JSONObject, activity: PushViewActivity2?) {
        val command = if(jparamsJson.has("command")) jparamsJson.getString("command") else null
        // A non-boolean isFloat throws JSONException, which executeTaskFromUrl catches and turns
        // into false.
        val isFloat = if(jparamsJson.has("isFloat")) jparamsJson.getBoolean("isFloat") else false
        LogUtils2.info(TAG, "command = $command")
        if (command != null && activity != null) {
            activity.runCommand(command, isFloat)
        }
    }

    private fun executeFeedbackTask() {
        val isEnableFeedback = DeviceUtils2.isWakeupEnhanceSupported()
        val status = DeviceUtils2.isWakeupOnForCurrentMode()
        LogUtils2.info(TAG, "executeTaskFromUrl isEnableFeedback = $isEnableFeedback, status = $status")
        // Only a supported but switched-off wakeup arms the second task. Otherwise the task is
        // reported now, and a missing taskEventName throws here, which executeTaskFromUrl also
        // catches.
        if (isEnableFeedback && !status) {
            secondTaskState = 0
        } else {
            updateTaskResult(taskEventName!!)
            taskEventName = null
        }
    }

    private fun executeAikeyTask() {
        val hasAikey = SystemPropertyUtil.getProperty("persist.vivo.support.aikey", "0")
        val powerWakeUp = AppSettings.getInstance().getPowerWakeupSwitch()
        LogUtils2.info(TAG, "executeTaskFromUrl hasAikey = $hasAikey, powerWakeUp = $powerWakeUp")
        // The property is compared as the string "1"; it defaults to "0" when unset.
        if ("1" == hasAikey || powerWakeUp == 1) {
            updateTaskResult(taskEventName!!)
            taskEventName = null
        } else {
            firstTaskState = 0
        }
    }

    fun onSettingsActivityStart(activityName: String) {
        // KeySettingsActivity pairs with the first task and WakeupSettingsActivity with the
        // second.
        val isSub = activityName == "KeySettingsActivity"
        if (isSub) {
            if (firstTaskState == 0) {
                firstTaskState = 1
            } else {
                // Opening the page with no armed task also clears taskEventName, which both tasks
                // share.
                firstTaskState = -1
                taskEventName = null
            }
        } else if (activityName == "WakeupSettingsActivity") {
            if (secondTaskState == 0) {
                secondTaskState = 1
            } else {
                secondTaskState = -1
                taskEventName = null
            }
        } else {
            LogUtils2.debug(TAG, "realExecuteTask activityName have not task")
        }
    }

    fun onSettingsActivityExit(activityName: String) {
        // Leaving either page drops its task, so the result must arrive through a check method
        // before exit.
        val isSub = activityName == "KeySettingsActivity"
        if ((isSub)) {
            firstTaskState = -1
            taskEventName = null
        } else if (activityName == "WakeupSettingsActivity") {
            secondTaskState = -1
            taskEventName = null
        } else {
            LogUtils2.debug(TAG, "realExitTask activityName have not task")
        }
    }

    fun checkFirstTaskResult(newValue: Boolean) {
        LogUtils2.info(TAG, "checkFirstTaskResult mFirstTaskStart = $firstTaskState, newValue = $newValue")
        if (firstTaskState == 1 && newValue) {
            taskEventName?.let { updateTaskResult(it) }
        }
        // State is cleared whatever the outcome, so each armed task reports at most once.
        firstTaskState = -1
        taskEventName = null
    }

    fun checkSecondTaskResult(newValue: Boolean) {
        LogUtils2.info(TAG, "checkSecondTaskResult mSecondTaskStart = $secondTaskState, newValue = $newValue")
        if (secondTaskState == 1 && newValue) {
            taskEventName?.let { updateTaskResult(it) }
        }
        secondTaskState = -1
        taskEventName = null
    }


    fun updateTaskResult(taskId: String) {
        LogUtils2.info(TAG, "updateTaskResult taskId = $taskId")
        // An empty id sends no request.
        if (TextUtils.isEmpty(taskId)) return
        // Parameters are built and the request made on the IO scheduler; the callbacks are not
        // moved to another thread.
        Single
            .fromCallable<Map<String, String>> { buildTaskParams(taskId) }
            .flatMap { ApiClient.getInstance().apiService.finishDoubleDawnTask(it) }
            .subscribeOn(SchedulerProvider.getIoScheduler())
            .subscribe(this::handleTaskResult, this::onTaskError)
    }

    private fun handleTaskResult(resultJsonBean: JsonObject) {
        LogUtils2.info(TAG, "updateTaskResult data = $resultJsonBean")
        // Only a code of "0" counts as success; any other code leaves taskSucceeded unchanged.
        if (resultJsonBean.get("code").asString == "0") {
            taskSucceeded = true
        }
    }

    private fun onTaskError(e: Throwable) {
        LogUtils2.error(TAG, "updateTaskResult, error : ", e)
    }


    /**
     * Adds taskId to the common request parameters, and that map is sent to finishDoubleDawnTask.
     */
    private fun buildTaskParams(s: String): Map<String, String> {
        val args = CommonParamsUtils.buildCommonParams(AgentApplication.getContext(), true)
        args.put("taskId", s)
        return args
    }
}
