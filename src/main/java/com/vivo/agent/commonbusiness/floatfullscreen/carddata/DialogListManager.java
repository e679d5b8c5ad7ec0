/*
 * Keeps a lazily created singleton copy of the full-screen dialog list, made of ask card groups,
 * and answers queries about its newest card. setDialogList replaces the contents from a caller's
 * list, which FloatFullscreenCardManager does after adding a card or removing a dialog.
 * syncDialogList drops the newest card from this copy, pushes the result back into
 * FloatFullscreenCardManager and then clears every card view held by FloatFullscreenStateManager,
 * so the data and view layers both restart from the trimmed list.
 */
package com.vivo.agent.commonbusiness.floatfullscreen.carddata;

import com.vivo.agent.commonbusiness.floatfullscreen.cardview.FloatFullscreenStateManager;
import com.vivo.agent.model.carddata.AskCardGroup;
import com.vivo.agent.model.carddata.BaseCardData;

import java.util.ArrayList;
import java.util.List;

public class DialogListManager {
    private static volatile DialogListManager sInstance;

    /**
     * 全屏页面的卡片数据列表
     */
    private List<AskCardGroup> mDialogs = new ArrayList<>();

    public static DialogListManager getInstance() {
        if (sInstance == null) {
            synchronized (DialogListManager.class) {
                if (sInstance == null) {
                    sInstance = new DialogListManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Copies the element references rather than keeping the caller's list, so later changes to the
     * caller's list itself do not show here; a null argument leaves the list empty.
     */
    public void setDialogList(List<AskCardGroup> mAllDialogs) {
        mDialogs.clear();
        if (mAllDialogs != null) {
            mDialogs.addAll(mAllDialogs);
        }
    }

    public BaseCardData getLastCard() {
        int dialogCount = mDialogs.size();
        if (dialogCount == 0) {
            return null;
        }
        AskCardGroup askCardGroup = mDialogs.get(dialogCount - 1);
        if (askCardGroup == null) {
            return null;
        }
        List<BaseCardData> cards = askCardGroup.getCards();
        if (cards == null || cards.size() == 0) {
            return null;
        }
        return cards.get(cards.size() - 1);
    }

    public BaseCardData removeLastCard() {
        int dialogCount = mDialogs.size();
        if (dialogCount == 0) {
            return null;
        }
        AskCardGroup askCardGroup = mDialogs.get(dialogCount - 1);
        if (askCardGroup == null) {
            return null;
        }
        List<BaseCardData> cards = askCardGroup.getCards();
        if (cards == null || cards.size() == 0) {
            return null;
        }
        return cards.remove(cards.size() - 1);
    }

    public void syncDialogList() {
        removeLastCard();
        FloatFullscreenCardManager.getInstance().setAllDialogList(mDialogs);
        FloatFullscreenStateManager.getInstance().clearCardViews();
    }
}
