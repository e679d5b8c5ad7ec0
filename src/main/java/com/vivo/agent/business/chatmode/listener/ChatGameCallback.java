/*
 * Chat callback told which item and child position changed.
 */
package com.vivo.agent.business.chatmode.listener;

public interface ChatGameCallback extends ChatCallback {

    void onItemChanged(int position, int childPosition);
}
