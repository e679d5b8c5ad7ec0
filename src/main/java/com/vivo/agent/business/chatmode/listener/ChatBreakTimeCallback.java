/*
 * Chat callback reporting edit-mode toggles and changes in the selected-item count.
 */
package com.vivo.agent.business.chatmode.listener;

public interface ChatBreakTimeCallback extends ChatCallback {
    void onEditModeChanged(boolean inEditMode);
    void onSelectedCountChanged(int selectedCount);
}
