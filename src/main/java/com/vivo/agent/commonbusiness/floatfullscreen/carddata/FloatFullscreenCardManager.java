/*
 * Owns the lazily created singleton list of ask card groups shown on the full-screen page, and
 * registers itself with FullScreenEventEngine when created. addAskData starts a group for a query.
 * addCardData files each result card into the newest group or a new one, copies the list into
 * DialogListManager, applies the card background and schedules a refresh event on the main thread.
 * Most other readers and writers act on the newest group's newest card, and position 0 in
 * getDialogData means newest.
 */
package com.vivo.agent.commonbusiness.floatfullscreen.carddata;

import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.commonbusiness.floatfullscreen.background.CardBackgroundManager;
import com.vivo.agent.event.FullScreenInteractionEvent;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.fullscreeninteraction.event.FullScreenEventEngine;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.AskCardGroup;
import com.vivo.agent.model.carddata.BaikeQaCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.ChatCardData;
import com.vivo.agent.model.carddata.HybridCardData;
import com.vivo.agent.util.HybridCardReporter;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FloatFullscreenCardManager implements FloatFullScreenListener {
    private static volatile FloatFullscreenCardManager sInstance;

    /**
     * 全屏页面的卡片数据列表
     */
    private final List<AskCardGroup> dialogs = new ArrayList<>();

    public static FloatFullscreenCardManager getInstance() {
        if (sInstance == null) {
            synchronized (FloatFullscreenCardManager.class) {
                if (sInstance == null) {
                    sInstance = new FloatFullscreenCardManager();
                    // Registration sits inside the locked block, so it happens only for the one
                    // instance created; the engine reaches clearCards through
                    // FloatFullScreenListener.
                    FullScreenEventEngine.getInstance().addListener(sInstance);
                }
            }
        }
        return sInstance;
    }


    public void addAskData(final AskCardData askData) {
        int size = dialogs.size();
        LogUtils2.i("CardDataManager", "addAskData askContent = "
                + askData.getTextContent() + ", size = " + size
                + ", askData.getSecondLevelCardFlag() = " + askData.getSecondLevelCardFlag());
        AskCardGroup cardGroup = new AskCardGroup();
        cardGroup.setAskCard(askData);
        // A first-level ask replaces the whole history so the page shows only this query; a
        // second-level ask is appended after the existing groups.
        if (!askData.getSecondLevelCardFlag()) {
            dialogs.clear();
        }
        dialogs.add(cardGroup);

        FullScreenStateHolder.getInstance().setVisible(false);
    }

    public void addCardData(final BaseCardData cardData) {
        // While the holder reports landscape, the card is dropped without touching the list or
        // scheduling a refresh.
        if (FullScreenStateHolder.getInstance().getLandscape()) {
            LogUtils2.e("CardDataManager", "click back just now");
            return;
        }
        // Chat cards that report they cannot be shown are dropped in the same way.
        if (cardData instanceof ChatCardData) {
            if (!((ChatCardData) cardData).isCanShowCard()) {
                return;
            }
        }
        int size = dialogs.size();
        LogUtils2.i("CardDataManager", "addCardData size = " + size
                + ", cardData.getSecondLevelCardFlag() = " + cardData.getSecondLevelCardFlag()
                + ", cardData.getStartCardFlag() = " + cardData.getStartCardFlag());
        if (cardData.getSecondLevelCardFlag()) {
            // Second-level cards are capped by group count. With 15 or more groups the card is not
            // stored: a toast is shown, the hybrid content (null for other card types) is reported
            // with the toast text, and event 32 is posted instead of a refresh.
            if (size >= 15) {
                ToastUtils.showToast(BaseApplication.Companion.getAppContext(),
                        AgentApplication.getContext().getString(R.string.baike_page_over_load_toast), Toast.LENGTH_SHORT);
                HybridCardData hybridCardData = null;
                if (cardData instanceof HybridCardData) {
                    hybridCardData = (HybridCardData) cardData;
                } else if (cardData instanceof BaikeQaCardData) {
                    hybridCardData = ((BaikeQaCardData) cardData).getHybridCardData();
                }
                HybridCardReporter.INSTANCE.reportCardContent(hybridCardData, AgentApplication.getContext().getString(R.string.baike_page_over_load_toast));
                EventBus.getDefault().post(new FullScreenInteractionEvent(32));
                return;
            }
            // A start card normally opens a new group; the branch below is the one case that
            // reuses the newest group.
            if (cardData.getStartCardFlag()) {
                AskCardGroup currentCard = getDialogData(0);
                AskCardData mCurrentAskCard = currentCard != null ? currentCard.getAskCard() : null;
                // 百科问答卡片，延续ask展示，还未有卡片
                if (cardData instanceof BaikeQaCardData && currentCard != null && mCurrentAskCard != null && !TextUtils.isEmpty(currentCard.getAskText()) && mCurrentAskCard.getSecondLevelCardFlag() && currentCard.getCards().size() == 0) {
                    currentCard.setAskCard(null);
                    currentCard.addCard(cardData);
                } else {
                    AskCardGroup nextCard = new AskCardGroup();
                    nextCard.addCard(cardData);
                    dialogs.add(nextCard);
                    FullScreenStateHolder.getInstance().setVisible(false);
                }
            } else {
                // A continuation card joins the newest group, creating one first when the list is
                // empty.
                AskCardGroup currentCard;
                if (size == 0) {
                    currentCard = new AskCardGroup();
                    dialogs.add(currentCard);
                } else {
                    currentCard = dialogs.get(dialogs.size() - 1);
                }
                currentCard.addCard(cardData);
            }
        } else {
            AskCardGroup cardGroup;
            // First-level cards leave exactly one group. A start card gets a fresh group, and a
            // continuation reuses the newest group only when it is the sole group. Otherwise a new
            // group is made and the older groups are discarded.
            if (cardData.getStartCardFlag()) {
                cardGroup = new AskCardGroup();
            } else {
                if (size == 1) {
                    cardGroup = dialogs.get(dialogs.size() - 1);
                } else {
                    cardGroup = new AskCardGroup();
                }
            }
            cardGroup.addCard(cardData);
            dialogs.clear();
            dialogs.add(cardGroup);
            FullScreenStateHolder.getInstance().setVisible(false);
        }
        // Each stored card gets setBySelf(false) before the background is chosen from it.
        cardData.setBySelf(false);
        CardBackgroundManager.getInstance().applyBackgroundByCard(cardData);

        // DialogListManager receives its copy right away, before the scheduled event 28 is
        // dispatched on the main thread.
        DialogListManager.getInstance().setDialogList(dialogs);
        // 通知全屏更新卡片
        TaskExecutor.getInstance().scheduleOnMain(FloatFullscreenCardManager::notifyFullScreenRefresh);
    }

    private static void notifyFullScreenRefresh() {
        FullScreenEventEngine.getInstance().dispatchEvent(28, null);
    }

    /**
     * Replaces the newest group's last card with the given one, or appends it when that group has
     * no cards; with no groups, a new one-card group is added. Unlike addCardData, it neither
     * copies the list to DialogListManager nor triggers a refresh.
     */
    public void updateLastCard(BaseCardData cardData) {
        if (dialogs.size() != 0) {
            List<BaseCardData> cards = dialogs.get(dialogs.size() - 1).getCards();
            if (cards.size() != 0) {
                cards.remove(cards.size() - 1);
            }
            cards.add(cardData);
        } else {
            AskCardGroup card = new AskCardGroup();
            card.addCard(cardData);
            dialogs.add(card);
        }
    }

    /**
     * 获取全屏展示的卡片数据列表
     *
     * @param position 0 最后一个卡片数据 1 上一个卡片数据
     */
    public AskCardGroup getDialogData(int position) {
        int size = dialogs.size();
        LogUtils2.i("CardDataManager", "getDialogData pos = " + position
                + ", size = " + size);
        // Any position other than 0 or 1, or a list too short for it, gives null; with four
        // groups, position 1 returns index 2.
        if (position == 0) {
            if (size > 0) {
                return dialogs.get(dialogs.size() - 1);
            }
        } else if (position == 1) {
            if (size > 1) {
                return dialogs.get(dialogs.size() - 2);
            }
        }
        return null;
    }

    /**
     * Position here is a plain list index counted from the oldest group, not the newest-first
     * position of getDialogData. Out-of-range values are ignored, and a successful removal copies
     * the list into DialogListManager again.
     */
    public void removeDialog(int position) {
        if (dialogs.size() > position && position >= 0) {
            dialogs.remove(position);
            DialogListManager.getInstance().setDialogList(dialogs);
        }
    }

    public int getDialogCount() {
        return dialogs.size();
    }

    /**
     * 获取当前页面的消息条数
     *
     * @return 当前页面卡片数量
     */
    public int getLastDialogCardCount() {
        // Returns -1 when there is no group, 0 when the newest group's card list is null, and
        // otherwise that list's size.
        AskCardGroup currentCard = null;
        if (dialogs.size() > 0) {
            currentCard = dialogs.get(dialogs.size() - 1);
        }

        if (currentCard == null) {
            return -1;
        }

        if (currentCard.getCards() == null) {
            return 0;
        }
        return currentCard.getCards().size();
    }

    /**
     * 获取当前推荐列表
     *
     * @return 推荐列表
     */
    public List<String> getRecommendList() {
        List<String> recommendQueryList = new ArrayList<>();
        int dialogCount = dialogs.size();
        if (dialogCount == 0) {
            return recommendQueryList;
        }

        AskCardGroup askCardGroup = dialogs.get(dialogCount - 1);
        if (askCardGroup == null) {
            return recommendQueryList;
        }

        List<BaseCardData> cards = askCardGroup.getCards();
        if (cards != null && cards.size() != 0) {
            BaseCardData currentCardData = cards.get(cards.size() - 1);
            // Recommendations come only from a first-level newest card while a single group
            // remains; second-level cards, several groups or no cards all give a new empty list.
            if (currentCardData.getSecondLevelCardFlag()) {
                return recommendQueryList;
            }
            if (getDialogCount() > 1) {
                return recommendQueryList;
            }
            return currentCardData.getRecommendList();
        }
        return recommendQueryList;
    }

    /**
     * Same lookup as DialogListManager.getLastCard, but on this manager's own list.
     */
    public BaseCardData getLastCard() {
        int dialogCount = dialogs.size();
        if (dialogCount == 0) {
            return null;
        }
        AskCardGroup askCardGroup = dialogs.get(dialogCount - 1);
        if (askCardGroup == null) {
            return null;
        }
        List<BaseCardData> cards = askCardGroup.getCards();
        if (cards == null || cards.size() == 0) {
            return null;
        }
        return cards.get(cards.size() - 1);
    }

    /**
     * Removes the newest card of the newest group without copying the list or refreshing.
     */
    public void removeLastCard() {
        int dialogCount = dialogs.size();
        if (dialogCount == 0) {
            return;
        }
        AskCardGroup askCardGroup = dialogs.get(dialogCount - 1);
        if (askCardGroup == null) {
            return;
        }
        List<BaseCardData> cards = askCardGroup.getCards();
        if (cards == null || cards.size() == 0) {
            return;
        }
        cards.remove(cards.size() - 1);
    }

    /**
     * Empties only this list and leaves the DialogListManager copy untouched.
     */
    @Override
    public void clearCards() {
        dialogs.clear();
    }

    /**
     * Does nothing when there is no group, no card or a null newest card.
     */
    public void setPraiseState(int state) {
        int dialogCount = dialogs.size();
        if (dialogCount == 0) {
            return;
        }
        AskCardGroup askCardGroup = dialogs.get(dialogCount - 1);
        if (askCardGroup.getCards() == null || askCardGroup.getCards().size() == 0) {
            return;
        }
        int currentPos = askCardGroup.getCards().size() - 1;
        BaseCardData currentCardData = askCardGroup.getCards().get(currentPos);
        if (currentCardData == null) {
            return;
        }
        currentCardData.setPraiseClickState(state);
    }

    /**
     * Counterpart of setPraiseState that returns -1 in every case where there is no card to read.
     */
    public int getPraiseState() {
        int dialogCount = dialogs.size();
        if (dialogCount == 0) {
            return -1;
        }
        AskCardGroup askCardGroup = dialogs.get(dialogCount - 1);
        if (askCardGroup.getCards() == null || askCardGroup.getCards().size() == 0) {
            return -1;
        }
        int currentPos = askCardGroup.getCards().size() - 1;
        BaseCardData currentCardData = askCardGroup.getCards().get(currentPos);
        if (currentCardData == null) {
            return -1;
        }
        return currentCardData.getPraiseClickState();
    }

    /**
     * Used by DialogListManager.syncDialogList after it trims its copy; the list must not be null,
     * since addAll is called on it directly.
     */
    public void setAllDialogList(List<AskCardGroup> list) {
        dialogs.clear();
        dialogs.addAll(list);
        LogUtils2.d("CardDataManager", "setMAllDialogList: " + dialogs.size());
    }
}
