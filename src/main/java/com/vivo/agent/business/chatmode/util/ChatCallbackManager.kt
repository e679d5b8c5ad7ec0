package com.vivo.agent.business.chatmode.util

import com.vivo.agent.business.chatmode.listener.ChatCallback
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the chat screens' callbacks while they are shown.
 */
class ChatCallbackManager private constructor() {
    private val callbacks = CopyOnWriteArrayList<ChatCallback>()

    fun addCallback(callback: ChatCallback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }

    fun removeCallback(callback: ChatCallback) {
        callbacks.remove(callback)
    }

    fun getCallbacks(): List<ChatCallback> = callbacks

    companion object {
        private val manager by lazy { ChatCallbackManager() }

        fun getInstance(): ChatCallbackManager = manager
    }
}
