/*
 * Connects a web page about a pet to native speech and NLU services. The page calls one bridge
 * method with an action name and a JSON string, and that JSON names a page function in
 * "callbackFunction". The presenter stores that name and answers later by calling the function
 * with one JSON string argument, when scene updates, TTS callbacks, lifecycle changes or skill
 * clicks arrive. A query from the page sets waitingData and posts a 1000 ms timeout, and the next
 * scene update or that timeout clears it. release() drops the view, every stored callback and the
 * handler, so no call after it reaches a page.
 */
package com.vivo.agent.business.chatmode.presenter

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.vivo.agent.base.handler.TaskExecutor
import com.vivo.agent.base.intentparser.LocalSceneItem
import com.vivo.agent.base.util.PushSdkHelper
import com.vivo.agent.business.chatmode.model.ChatGameInfo
import com.vivo.agent.business.chatmode.model.ChatModel
import com.vivo.agent.business.chatmode.model.ModelPlaceholder
import com.vivo.agent.business.chatmode.model.PetAttributes
import com.vivo.agent.business.chatmode.model.PetInfo
import com.vivo.agent.business.chatmode.model.PetNulResult
import com.vivo.agent.business.chatmode.model.PetResult
import com.vivo.agent.business.chatmode.util.CatSkillStrings
import com.vivo.agent.business.chatmode.view.ChatWebContainer
import com.vivo.agent.business.chatmode.view.PetSkillWindow
import com.vivo.agent.event.EventDispatcher
import com.vivo.agent.model.ChatViewStatusManager
import com.vivo.agent.model.carddata.AskCardData
import com.vivo.agent.model.carddata.BaseCardData
import com.vivo.agent.report.SmartVoiceManager
import com.vivo.agent.service.AgentServiceManager
import com.vivo.agent.speech.SpeechCallback
import com.vivo.agent.util.AppSettings
import com.vivo.agent.util.LogUtils2
import com.vivo.v5.webkit.WebSettings
import com.vivo.v5.webkit.WebView
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * @Description: 宠物页面交互
 * 功能：负责宠物页面的交互功能：JS交互，数据交互，语音播报相关状态处理，
 * 接收视图层点击事件
 */
class PetChatGamePresenter(private var view: ChatWebContainer?) : PetSkillWindow.OnSkillClickListener,
    SpeechCallback {
    /**
     * Names of page functions. Each is read from the "callbackFunction" field of its bridge
     * action, and optString gives "" when that field is missing. callJsFunction clears
     * petInfoCallback and executeCommandCallback after use, but only when the page used the exact
     * names it checks for.
     */
    private var petInfoCallback: String? = null
    private var executeCommandCallback: String? = null
    private var skillPopupCallback: String? = null
    private var listenPetWindowCallback: String? = null
    private var skillEventCallback: String? = null
    /**
     * Last pet data built by handleSceneUpdate. petNluResult is also the value each new scene is
     * compared with to drop repeats.
     */
    private var petInfo: PetInfo? = null
    private var petNluResult: PetNulResult? = null
    /**
     * Kept only so handleGetUiLifeCycle can report the current state on request.
     */
    private var resumed: Boolean = false
    private var ttsStateCallback: String? = null
    private var lifecycleCallback: String? = null
    private var speakCompleteCallback: String? = null
    /**
     * blessingMode is passed to speakWithOptions. blessingPlaying blocks a second blessing request
     * and makes pause() stop speech.
     */
    private var blessingMode: Boolean = false
    private var blessingPlaying: Boolean = false
    /**
     * Set by the page (onPageChanged or executeCommand) or by a scene's nextPage. It is sent as
     * the catPageId NLU slot and copied to pendingText.
     */
    private var pageId: String? = null
    /**
     * triggerAutoRecord counts completed task-0 speeches in recordAfterTtsTimes while autoRecord
     * is true. handleSceneUpdate sets autoRecord again from receiveVoice.
     */
    private var autoRecord = true
    private var recordAfterTtsTimes = 0
    /**
     * True from the moment a page query is sent until the next scene update or the timeout
     * message. While it is true, handleExecuteCommand ignores new commands.
     */
    private var waitingData = false
    /**
     * Bound to the main looper. release() nulls it after clearing its pending messages.
     */
    private var handler: PresenterHandler? = PresenterHandler(this)

    companion object {
        private const val TAG = "ChatGamePresenter"

        const val ACTION_GET_PET_INFO = "getPetInfo"
        const val ACTION_EXECUTE_COMMAND = "executeCommand"
        const val ACTION_BACK_DOWN_LISTENER = "backDownListener"
        const val ACTION_LISTEN_PET_WINDOW = "listenPetWindow"
        const val ACTION_FINISH_ACTIVITY = "finishActivity"
        const val ACTION_GET_UI_LIFE_CYCLE = "getUiLifeCycle"
        const val ACTION_ON_PAGE_CHANGED = "onPageChanged"
        const val ACTION_SHOW_PET_SKILL_POPUP = "showPetSkillPopUp"
        const val ACTION_READ_BLESSING_TEXT = "readBlessingText"
        const val ACTION_STOP_TTS_SPEAK = "stopTtsSpeak"
        const val ACTION_HIDE_BOTTOM_VIEW = "hideBottomView"
        const val ACTION_SHOW_BOTTOM_VIEW = "showBottomView"
        const val ACTION_AUTO_MEDIA_PLAY = "autoMediaPlay"

        // The only message what used. PresenterHandler resets waitingData for any message it gets.
        private const val MESSAGE_RECOGNIZE_TIMEOUT = 1
    }

    /**
     * 桥接类
     */
    class PushViewJsBridge(presenter: PetChatGamePresenter) {
        /**
         * A weak reference, so the object registered in the WebView does not keep the presenter
         * alive. Once the presenter is collected, calls return at the null check below.
         */
        private val presenterRef = WeakReference(presenter)

        @JavascriptInterface
        fun invokeLocal(action: String, data: String?) {
            LogUtils2.info(TAG, "JS action $action data $data")
            val presenter = presenterRef.get() ?: return
            // Action names not listed here are ignored. For most actions data is a JSON string,
            // and the handlers throw on text that JSONObject cannot parse.
            when (action) {
                ACTION_GET_PET_INFO -> presenter.handleGetPetInfo(data)
                ACTION_EXECUTE_COMMAND -> presenter.handleExecuteCommand(data)
                ACTION_BACK_DOWN_LISTENER -> presenter.setBackDownCallback(data)
                ACTION_LISTEN_PET_WINDOW -> presenter.setListenPetWindowCallback(data)
                ACTION_FINISH_ACTIVITY -> presenter.handleFinishActivity(data)
                ACTION_GET_UI_LIFE_CYCLE -> presenter.handleGetUiLifeCycle(data)
                ACTION_ON_PAGE_CHANGED -> presenter.handleOnPageChanged(data)
                ACTION_SHOW_PET_SKILL_POPUP -> presenter.handleShowPetSkillPopUp(data)
                ACTION_READ_BLESSING_TEXT -> presenter.handleReadBlessingText(data)
                ACTION_STOP_TTS_SPEAK -> presenter.handleStopTtsSpeak(data)
                ACTION_HIDE_BOTTOM_VIEW -> presenter.setBottomViewVisible(false)
                ACTION_SHOW_BOTTOM_VIEW -> presenter.setBottomViewVisible(true)
                ACTION_AUTO_MEDIA_PLAY -> presenter.handleAutoMediaPlay(data)
            }
        }
    }

    /**
     * 功能
     * 向WebView的页面添加交互方法
     */
    fun setupWebView(webView: WebView?) {
        // A null webView leaves nothing configured and no bridge registered.
        webView?.run {
            settings?.apply {
                javaScriptEnabled = true
                mixedContentMode = 2
                domStorageEnabled = true
                allowFileAccess = false
                allowFileAccessFromFileURLs = false
                setSupportZoom(false)
                textSize = WebSettings.TextSize.NORMAL
                useWideViewPort = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                loadWithOverviewMode = true
            }
            // Page script reaches the bridge as PushViewApp.invokeLocal(action, data).
            addJavascriptInterface(PushViewJsBridge(this@PetChatGamePresenter), "PushViewApp")
        }
    }

    /**
     * 功能
     * 调用方法
     */
    private fun callJsFunction(function: String?, params: String? = "") {
        LogUtils2.info(TAG, "callbackJSFunction function $function params $params")
        function?.let {
            // Escaping, evaluating and clearing all run inside one posted main-thread task. A null
            // function name skips all of it.
            runOnMain {
                // 转义反斜杠和单引号，避免参数破坏JS字符串
                val safeParams = params?.replace("\\", "\\\\")?.replace("'", "\\'")
                // Backslashes are doubled before quotes are escaped, so the backslash added before
                // a quote is not doubled again. Example: function cb with params it's becomes
                // javascript:cb('it\'s'). The default "" params give an empty string argument.
                view?.webView?.evaluateJavascript("javascript:$it('$safeParams')") {
                    LogUtils2.info(TAG, "function $function callback success")
                }
                // 调用后清空回调
                if ("jovi_cb_getPetInfo" == function) {
                    petInfoCallback = null
                }
                if ("jovi_cb_executeCommand" == function) {
                    executeCommandCallback = null
                }
            }
        }
    }

    /**
     * 功能
     * 进入前台
     */
    fun resume() {
        resumed = true
        // Nothing reaches the page until it has registered lifecycleCallback through
        // getUiLifeCycle, because a null function name is skipped.
        notifyLifecycle("onResume")
    }

    /**
     * 功能
     * 退到后台
     */
    fun pause() {
        resumed = false
        // Only speech started by a blessing request is stopped on pause.
        if (blessingPlaying) {
            SmartVoiceManager.getInstance().stopSpeak()
        }
        notifyLifecycle("onPause")
    }

    /**
     * 功能
     * 获取宠物信息
     */
    fun handleGetPetInfo(param: String?) {
        // The callback is stored even when no pet data exists yet. A later scene update without a
        // skill answers it through petInfoCallback, and an existing petInfo is sent at once.
        param?.let {
            val jsonObject = JSONObject(param)
            val callback = jsonObject.optString("callbackFunction")
            petInfoCallback = callback
            if (petInfo != null) {
                callJsFunction(callback, Gson().toJson(petInfo))
            }
        }
    }

    /**
     * 功能
     * 设置宠物信息，并根据是否来自查询(query)，向页面返回宠物信息和nlu结果或者指令结果
     * 参数
     * sceneItem 场景参数
     * queryFromNative 是否来自本地查询
     */
    fun handleSceneUpdate(sceneItem: LocalSceneItem, queryFromNative: Boolean) {
        // Any arriving scene ends the wait started by handleExecuteCommand and cancels its
        // timeout, even if game_info is later missing.
        waitingData = false
        handler?.run {
            removeMessages(MESSAGE_RECOGNIZE_TIMEOUT)
        }
        //将场景展示信息序列化成实体类
        val display = Gson().fromJson(sceneItem.display, LocalSceneItem.Display::class.java)
        //从实体类中获取可组合技能
        val on_screen = ArrayList<String>()
        // Each recommendInfo entry is a JSON string.
        display.content.forEach { item ->
            item.recommendInfo?.run {
                on_screen.addAll(this)
            }
        }
        // Empty entries are skipped, the on_screen field of each entry is read, and the set
        // removes duplicates. Example: ["{\"on_screen\":\"a\"}", "{\"on_screen\":\"a\"}", ""]
        // becomes {"a"}. An entry without on_screen adds "".
        val set = on_screen.asSequence().filter { !TextUtils.isEmpty(it) }.map {
            JSONObject(it).optString("on_screen")
        }.toSet()
        //从实体类中获取nlg文本信息
        val introduction = ArrayList<String>()
        // Keeps, in order, the non-empty nlgText of every item whose type is not "xiaoice". The
        // size of this list later sets how many speeches happen before auto recording starts.
        display.content.map { item ->
            if (!TextUtils.isEmpty(item.nlgText) && !TextUtils.equals(
                    "xiaoice",
                    item.type
                )
            ) item.nlgText else null
        }.forEach {
            it?.run {
                introduction.add(this)
            }
        }
        // 将game_info中的宠物详细信息序列化成实体类
        val chatGameInfo = Gson().fromJson(
            sceneItem.slot["game_info"] as String?,
            ChatGameInfo::class.java
        )
        // When game_info is absent or parses to null, no state changes and no page callback runs.
        chatGameInfo?.run {
            val petAttributes = PetAttributes(
                this.userInfo.happiness,
                this.userInfo.vigour,
                this.userInfo.satiety,
                this.userInfo.cleanliness
            )
            val petInfo = PetInfo(
                this.userInfo.petName,
                this.userInfo.sex,
                this.userInfo.petKind,
                this.userInfo.age,
                this.userInfo.level,
                this.userInfo.experience,
                this.userInfo.friendliness,
                this.userInfo.isFirstEnter,
                this.userInfo.status,
                petAttributes,
                set
            )
            // petResult从nlu中获取
            val petNluResult = PetNulResult(
                getSkillDisplayName(this.skillName),
                if (!TextUtils.isEmpty(this.skillName)) 1 else 0,
                petInfo,
                introduction,
                set,
                getSkillDisplayName(this.unlockSkill),
                null,
                this.isTriggerSkill,
                nextPage
            )

            // A result equal to the stored one is dropped as a repeat, unless there is at most one
            // introduction text. Example: the same result twice with three texts gets logged as
            // "same data" the second time. With one text it is sent again.
            if (petNluResult != this@PetChatGamePresenter.petNluResult || introduction.size <= 1) {
                this@PetChatGamePresenter.petNluResult = petNluResult
                this@PetChatGamePresenter.petInfo = petInfo
                // recordAfterTtsTimes is not reset here, so counting goes on from its current
                // value.
                autoRecord = this.receiveVoice
                pageId = this.nextPage

                LogUtils2.info(TAG, "mPageId = nextPage $nextPage")
                // pendingText gets the pageId taken from this scene's nextPage.
                ChatViewStatusManager.getInstance().pendingText = pageId
                val petResult = PetResult(
                    mPetNluResult = petNluResult,
                    mQueryFromNative = true,
                    mPetInsulation = sceneItem.nlg["asr"] as String?
                )

                //告知detail页面指令执行并传回nlu结果
                LogUtils2.info(TAG, "queryFromNative $queryFromNative mPetNluResult ${Gson().toJson(petResult)}")
                // A native query reports to the listen-window callback. A page query first sends
                // plain pet info when no skill ran, then the NLU result to executeCommandCallback,
                // and both names are cleared once called.
                if (queryFromNative) {
                    callJsFunction(listenPetWindowCallback, Gson().toJson(petResult))
                } else {
                    if (TextUtils.isEmpty(this.skillName)) {
                        callJsFunction(petInfoCallback, Gson().toJson(petInfo))
                    }
                    callJsFunction(executeCommandCallback, Gson().toJson(this@PetChatGamePresenter.petNluResult))
                }
            } else {
                LogUtils2.info(TAG, "same data")
            }
        }
    }

    /**
     * 功能
     * 将询问卡片的文本内容返回给listenPetWindow回调
     */
    fun handleAskCard(askCardData: BaseCardData) {
        // Cards that are not AskCardData are ignored. Only the card's text is sent, with
        // mQueryFromNative false.
        val data = askCardData as? AskCardData
        data?.let {
            val petResult = PetResult(mQueryFromNative = false, mPetInsulation = it.textContent)
            callJsFunction(listenPetWindowCallback, Gson().toJson(petResult))
        }
    }

    /**
     * 功能
     * 获取展示的宠物技能名
     * 参数
     * skillName 技能英文名
     * 返回 技能对应中文名
     */
    @Suppress("NestedBlockDepth")
    private fun getSkillDisplayName(skillName: String?): String? {
        // Known skill keys map to CatSkillStrings text. Any other value, null included, is
        // returned unchanged.
        return when(skillName) {
            "touch_chin" -> CatSkillStrings.getTouchChin()
            "catch_mouse" -> CatSkillStrings.getCatchMouse()
            "vaccinate" -> CatSkillStrings.getVaccinate()
            "bath" -> CatSkillStrings.getBath()
            "miao" -> CatSkillStrings.getMiao()
            "mint" -> CatSkillStrings.getMint()
            "cat_food" -> CatSkillStrings.getCatFood()
            "sleep" -> CatSkillStrings.getSleep()
            "run_away" -> CatSkillStrings.getRunAway()
            "play_with_cat" -> CatSkillStrings.getPlayWithCat()
            "touch_tummy" -> CatSkillStrings.getTouchTummy()
            else -> skillName
        }
    }

    /**
     * 功能
     * 保存指令结果回调，execute执行
     */
    private fun handleExecuteCommand(param: String?) {
        LogUtils2.debug(TAG, "executeCommand mWaitingData $waitingData")
        // While a previous query awaits its scene, later commands are dropped without a reply,
        // even though the new callback name would not be stored.
        if (waitingData) return
        param?.let {
            val jsonObject = JSONObject(param)
            executeCommandCallback = jsonObject.optString("callbackFunction")
            val jsonParams = jsonObject.optJSONObject("param")
            val query = jsonParams?.optString("query")
            val id = jsonParams?.optString("pageId")
            // A query needs both query and pageId. The 1000 ms timeout clears waitingData if no
            // scene update arrives first.
            if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(id)) {
                handler?.removeMessages(MESSAGE_RECOGNIZE_TIMEOUT)
                handler?.sendEmptyMessageDelayed(MESSAGE_RECOGNIZE_TIMEOUT, 1000)
                waitingData = true
                pageId = id
                LogUtils2.info(TAG, "mPageId = pageId $id")
                ChatViewStatusManager.getInstance().pendingText = pageId




                // Runs on main: locks the chat animation, marks the next query as auto-triggered,
                // writes the slots, calls release on the view, then sends the query text with the
                // type value 6.
                runOnMain {
                    //锁定chatMode动画
                    ChatViewStatusManager.getInstance().setJoviAnimAllowed(false)
                    AppSettings.getInstance().isAutoTrigger = true
                    putModeSlots()
                    view?.run {
                        release()
                    }
                    EventDispatcher.getInstance().sendCommand(query, 6)
                }
            } else if (TextUtils.isEmpty(query) && "enter" == id) {
                callJsFunction(executeCommandCallback, Gson().toJson(petNluResult))
            }
        }
    }

    /**
     * 功能
     * 多轮（对话）slot标记
     */
    fun putModeSlots() {
        //发送给语义进行多轮标记
        EventDispatcher.getInstance().putNluSlot("mode_type", "1")
        // pageId may be null here, for example right after release().
        EventDispatcher.getInstance().putNluSlot("catPageId", pageId)
        //语音播报中则停止播报
        if (SmartVoiceManager.getInstance().isAgentRunning) {
            SmartVoiceManager.getInstance().stopSpeak()
        }
    }

    /**
     * 功能
     * 保存js上传的回调接口名
     */
    private fun setListenPetWindowCallback(param: String?) {
        param?.let {
            val jsonObject = JSONObject(param)
            listenPetWindowCallback = jsonObject.optString("callbackFunction")
        }
    }

    /**
     * 功能
     * 保存js上传的回调接口名
     */
    private fun setBackDownCallback(param: String?) {
        param?.let {
            val jsonObject = JSONObject(param)
            // Stored as skillPopupCallback, which invokeSkillPopupCallback calls on a back press.
            skillPopupCallback = jsonObject.optString("callbackFunction")
        }
    }

    /**
     * 功能
     * 向js回调backDownListener
     */
    fun invokeSkillPopupCallback(): Boolean {
        // Returns false when the page registered no back handler, so the caller handles back
        // itself. Otherwise the page function is called with an empty argument.
        val success = !TextUtils.isEmpty(skillPopupCallback)
        if (success) {
            callJsFunction(skillPopupCallback)
        }
        return success
    }

    /**
     * 功能
     * 关闭界面
     */
    private fun handleFinishActivity(param: String?) {
        param?.let {
            val jsonParams = JSONObject(param).optJSONObject("param")
            // Returns to the home screen only when param.returnJoviHome is true.
            if (jsonParams != null && jsonParams.optBoolean("returnJoviHome")) {
                PushSdkHelper.retrunJoviHome()
            }
        }
        // The view is reloaded whenever parsing succeeds, including when data is null.
        runOnMain {
            view?.reload()
        }
    }

    /**
     * 功能
     * 底部视图显示相关
     * @param show Boolean 是否显示底部视图。
     */
    private fun setBottomViewVisible(show: Boolean) {
        runOnMain {
            // The flag goes straight to setFullScreen. The hide action passes false and the show
            // action passes true.
            view?.setFullScreen(show)
        }
    }

    /**
     * 功能
     * 显示可组合技能的详情界面
     * 参数
     * param 可组合技能的参数
     */
    private fun handleShowPetSkillPopUp(param: String?) {
        param?.let {
            val jsonObject = JSONObject(param)
            skillEventCallback = jsonObject.optString("callbackFunction")
            // The "param" field is itself a JSON string that becomes a ChatModel. The presenter is
            // passed as the click listener, so onSkillClick answers skillEventCallback.
            val chatModel = Gson().fromJson(jsonObject.optString("param"), ChatModel::class.java)
            runOnMain {
                view?.apply {
                    loadCard(chatModel, this@PetChatGamePresenter)
                }
            }
        }
    }

    /**
     * 功能
     * js播放祝福语
     * 参数
     * param 播放祝福语的参数
     */
    private fun handleReadBlessingText(param: String?) {
        // Only one blessing plays at a time, and pause() or the TTS callbacks clear the flag.
        if (blessingPlaying) return
        param?.let {
            val jsonObject = JSONObject(param)
            speakCompleteCallback = jsonObject.optString("callbackFunction")
            val jsonParams = jsonObject.optJSONObject("param")
            val blessingText = jsonParams?.optString("blessingText")
            // Mode "1" turns on blessingMode. A missing param or any other mode leaves it false.
            blessingMode = "1" == jsonParams?.optString("mode")
            runOnMain {
                // Registering makes onCompleted and onSpeakPaused fire for this speech. Its task
                // id 0 is what lets onCompleted count it toward auto recording.
                SmartVoiceManager.getInstance().addTtsListener(this)
                SmartVoiceManager.getInstance().speakWithOptions(0, blessingText,
                    SmartVoiceManager.getInstance().currentSpeaker, false, blessingMode,null)
            }
            // Set right away, before the posted speak call runs, so a quick second request is
            // already refused.
            blessingPlaying = true
        }
    }

    /**
     * 功能
     * 停止tts播放，返回tts播放状态
     */
    private fun handleStopTtsSpeak(param: String?) {
        param?.let {
            val jsonObject = JSONObject(param)
            ttsStateCallback = jsonObject.optString("callbackFunction")
            // While speech runs, it is stopped and onCompleted answers the stored callback later
            // with the live running state. Otherwise the page gets ttsIsPlaying false at once.
            if (SmartVoiceManager.getInstance().isAgentRunning) {
                runOnMain {
                    SmartVoiceManager.getInstance().stopSpeak()
                }
            } else {
                val json = JSONObject()
                json.put("ttsIsPlaying", false)
                callJsFunction(ttsStateCallback, json.toString())
                ttsStateCallback = null
            }
        }
    }

    /**
     * 功能
     * 页面注入自动播放
     */
    private fun handleAutoMediaPlay(param: String?) {
        param?.let {
            val jsonObject = JSONObject(param)
            val callBack = jsonObject.optString("callbackFunction")
            val jsonParams = jsonObject.optJSONObject("param")
            // Autoplay without a user gesture is enabled, and the callback called, only when
            // param.auto is true. Otherwise the page gets no reply.
            if (jsonParams != null && jsonParams.optBoolean("auto")) {
                runOnMain {
                    view?.webView?.settings?.mediaPlaybackRequiresUserGesture = false
                    callJsFunction(callBack)
                }
            }
        }
    }

    /**
     * 功能
     * 获取界面生命周期
     */
    private fun handleGetUiLifeCycle(param: String?) {
        param?.let {
            val jsonObject = JSONObject(param)
            // The name stays stored, so notifyLifecycle later sends resume and pause changes to
            // the same function.
            lifecycleCallback = jsonObject.optString("callbackFunction")
            val json = JSONObject()
            json.put("lifecycle", if (resumed) "onResume" else "onPause")
            callJsFunction(lifecycleCallback, json.toString())
        }
    }

    /**
     * 功能
     * 生命周期
     */
    private fun notifyLifecycle(lifecycle: String?) {
        LogUtils2.info(TAG, "onUiLifeCycleListener $lifecycle")
        val json = JSONObject()
        json.put("lifecycle", lifecycle)
        // Sends {"lifecycle": ...} only once the page has registered lifecycleCallback.
        callJsFunction(lifecycleCallback, json.toString())
    }

    /**
     * 功能
     * pageId注入
     */
    private fun handleOnPageChanged(param: String?) {
        param?.let {
            val jsonObject = JSONObject(param)
            // A missing pageId field stores "".
            pageId = jsonObject.optString("pageId")
            LogUtils2.info(TAG, "onPageChanged $pageId")
        }
    }

    /**
     * 功能
     * 移除listener
     */
    fun release() {
        // Afterwards callJsFunction finds no view. The autoRecord, resumed, blessing and
        // waitingData flags keep their values.
        SmartVoiceManager.getInstance().removeTtsListener(this)
        view = null
        petInfoCallback = null
        executeCommandCallback = null
        skillPopupCallback = null
        listenPetWindowCallback = null
        petInfo = null
        petNluResult = null
        ttsStateCallback = null
        lifecycleCallback = null
        pageId = null
        speakCompleteCallback = null
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    /**
     * 功能
     * 触发自动录音
     */
    fun triggerAutoRecord() {
        LogUtils2.info(TAG, "triggeRecord start mAutoRecord $autoRecord mRecordAfterTtsTimes $recordAfterTtsTimes")
        if (autoRecord) {
            // Counts completed task-0 speeches. Example: with three introduction texts, recording
            // starts on the third completion if the icon is allowed then.
            recordAfterTtsTimes++
            val introSize = petNluResult?.introductionList?.size
            if (introSize != null && recordAfterTtsTimes == introSize && ChatViewStatusManager.getInstance().isJoviIconAllowed) {
                // Posts ModelPlaceholder, turns off push and starts recording. autoRecord then
                // turns false until a new scene sets it from receiveVoice.
                EventBus.getDefault().post(ModelPlaceholder())
                //关闭主动推送功能
                AppSettings.getInstance().setPushEnabled(false)
                //Agent触发自动录音
                AgentServiceManager.getInstance().startAutoRecord("05_client")
                autoRecord = false
                recordAfterTtsTimes = 0
            }
            LogUtils2.info(TAG, "triggeRecord end mAutoRecord $autoRecord mRecordAfterTtsTimes $recordAfterTtsTimes")
        }
    }

    /**
        * 功能
        * 可组合技能点击时发送
        */
    override fun onSkillClick(skillId: String?, skillName: String?) {
        // Reports the clicked skill's id as "type" and its name to the callback registered by
        // showPetSkillPopUp.
        val json = JSONObject()
        json.put("type", skillId)
        json.put("skillName", skillName)
        callJsFunction(skillEventCallback, json.toString())
    }


    /**
     * 功能
     * 在主线程执行
     */
    private fun runOnMain(action: () -> Unit) {
        // Every page-driven view, WebView and speech call goes through this main-thread
        // scheduling.
        TaskExecutor.getInstance().scheduleOnMain(Runnable(action))
    }

    /**
     * 语音tts开始播放
     */
    override fun onStart() {

    }

    override fun onSpeakBegin() {

    }

    /**
     * 功能
     * 语音进行tts播放暂停
     */
    override fun onSpeakPaused() {
        // A pause counts as the end of the blessing. It replies with code "1" as a string and
        // cancels auto recording, but only if a speak callback is waiting.
        blessingPlaying = false
        speakCompleteCallback?.let { callback ->
            val json = JSONObject()
            json.put("code", "1")
            LogUtils2.info(TAG, "onSpeakPaused")
            autoRecord = false
            recordAfterTtsTimes = 0
            callJsFunction(callback, json.toString())
        }
        speakCompleteCallback = null
    }

    /**
     * 功能
     * 语音进行tts播放恢复
     */
    override fun onSpeakResumed() {

    }

    /**
     * 功能
     * 语音进行tts播放进度缓冲
     */
    override fun onBufferProgress(progress: Int) {

    }

    /**
     * 功能
     * 语音进行tts播放行为结束后回调
     */
    override fun onCompleted(taskId: Int) {
        LogUtils2.info(TAG, "onCompleted $taskId")
        // A completed task 0 counts toward auto recording. Any other task id cancels it and resets
        // the count.
        if (taskId == 0) {
            triggerAutoRecord()
        } else {
            autoRecord = false
            recordAfterTtsTimes = 0
        }
        blessingPlaying = false
        blessingMode = false
        // Sends the numeric task id as code, then clears the name so the page is answered once.
        speakCompleteCallback?.let {
            val json = JSONObject()
            json.put("code", taskId)
            callJsFunction(it, json.toString())
            speakCompleteCallback = null
        }
        ttsStateCallback?.let {
            // Answers a pending stop request with whether the agent is still speaking after this
            // completion.
            val ttsIsPlaying = SmartVoiceManager.getInstance().isAgentRunning
            val json = JSONObject()
            json.put("ttsIsPlaying", ttsIsPlaying)
            callJsFunction(it, json.toString())
            ttsStateCallback = null
        }
    }

    /**
     * 功能
     * 汇报数据
     */
    override fun onDataReport(id: String?, map: Map<Any?, Any?>?, type: Int) {

    }

    /**
     * 超时后重置等待数据状态
     */
    class  PresenterHandler (presenter: PetChatGamePresenter) : Handler(Looper.getMainLooper()) {
        private val presenterRef = WeakReference(presenter)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            presenterRef.get()?.waitingData = false
        }
    }
}
