package com.vivo.agent.business.chatmode.listener;

/**
 * 聊天模式回调的父接口
 */
public interface ChatCallback {
}
