/*
 * Base for handlers that turn one DisplayContent into a card on screen, spoken output, or both.
 * Subclasses implement handle() and call showDisplay(), which creates a DefaultDisplayCallback on
 * first use and forwards to it. The callback stores any recommended queries and uses the Nlg type
 * to decide between a chat card and a speech request. It then either requests the card or starts
 * recognition directly. The Context sits in a static field, so each new handler replaces the
 * context that every handler sees.
 */
package com.vivo.agent.executor.display;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.agent.base.intentparser.DisplayContent;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.intentparser.model.BaseData;
import com.vivo.agent.base.intentparser.model.Nlg;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.model.carddata.ChatCardData;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.util.LogUtils2;

import java.util.List;

public abstract class BaseDisplayHandler<T extends BaseData> {
    /**
     * Static, so every subclass instance shares it. Each constructor call overwrites it with the
     * application context of its argument, never the passed context itself.
     */
    protected static Context context;

    /**
     * Assigned only inside showDisplay, and only to a DefaultDisplayCallback, so within this class
     * it is always the default implementation.
     */
    private DisplayCallback callback;
    /**
     * The simple name of the runtime subclass, e.g. "JumpDisplayHandler", used as the log tag.
     */
    private final String tag = getClass().getSimpleName();

    public BaseDisplayHandler(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Four-argument form. The default callback fills in a pending time of 6000 before doing the
     * work.
     */
    public void showDisplay(DisplayContent displayContent, boolean recognizeEnabled, boolean executable, boolean isLast) {
        if (callback == null) {
            callback = new DefaultDisplayCallback();
        }
        callback.showDisplay(displayContent, recognizeEnabled, executable, isLast);
    }

    /**
     * Lets a caller choose the pending time; JumpDisplayHandler passes 500 after a successful
     * launch.
     */
    public void showDisplay(DisplayContent displayContent, boolean recognizeEnabled, boolean executable, boolean isLast, int pendingTime) {
        if (callback == null) {
            callback = new DefaultDisplayCallback();
        }
        callback.showDisplay(displayContent, recognizeEnabled, executable, isLast, pendingTime);
    }

    /**
     * Processes one display item. DisplayDispatcher reads the result: false resets the whole
     * sequence, and true with items still pending may schedule the next one.
     */
    public abstract boolean handle(LocalSceneItem sceneItem, DisplayContent<T> data, boolean recognizeEnabled, boolean isLast);

    private class DefaultDisplayCallback implements DisplayCallback {

        @Override
        public void showDisplay(DisplayContent displayContent, boolean recognizeEnabled, boolean executable, boolean isLast) {
            // Forwards with 6000. Only 500 has a special effect below, so this path never
            // dismisses the mini float window.
            showDisplay(displayContent, recognizeEnabled, executable, isLast, 6000);
        }

        @Override
        public void showDisplay(DisplayContent displayContent, boolean recognizeEnabled, boolean executable, boolean isLast, int pendingTime) {
            LogUtils2.debug(tag, "showDisplay: " + executable + isLast + pendingTime);
            List<String> recommendList = displayContent.getRecommendList();
            // Recommendations are published only when non-empty, so an empty list leaves earlier
            // queries in place.
            if (!CollectionUtils.isEmpty(recommendList)) {
                EventDispatcher.getInstance().setmRecommendQuery(recommendList);
            }
            Nlg nlg = displayContent.getNlg();
            ChatCardData chatCardData = null;
            // Type 0 only builds a card from text or image and requests no speech. Every other
            // type first requests speech from the first non-empty of audio URI, TTS text and plain
            // text, in that order.
            if (nlg.getType() == 0) {
                if (!TextUtils.isEmpty(nlg.getText()) || !TextUtils.isEmpty(nlg.getImg())) {
                    chatCardData = new ChatCardData(nlg.getAudio(), nlg.getImg(), null,
                            false, nlg.getText());
                }
            } else {
                if (!TextUtils.isEmpty(nlg.getAudio())) {
                    Uri audioUri = Uri.parse(nlg.getAudio());
                    if (audioUri != null) {
                        EventDispatcher.getInstance().requestNlg(audioUri);
                    }
                } else if (!TextUtils.isEmpty(nlg.getTts())) {
                    EventDispatcher.getInstance().requestNlg(nlg.getTts(), true);
                } else if (!TextUtils.isEmpty(nlg.getText())) {
                    EventDispatcher.getInstance().requestNlg(nlg.getText(), true);
                }
                // For type 2 the card carries only the image, with text null, so the text may be
                // spoken but is not shown. Other non-zero types show both.
                if (2 == nlg.getType()) {
                    if (!TextUtils.isEmpty(nlg.getImg())) {
                        chatCardData = new ChatCardData(nlg.getAudio(), nlg.getImg(), null,
                                false, null);
                    }
                } else if (!TextUtils.isEmpty(nlg.getText()) || !TextUtils.isEmpty(nlg.getImg())) {
                    chatCardData = new ChatCardData(nlg.getAudio(), nlg.getImg(), null,
                            false, nlg.getText());
                }
            }
            // With a card, the recognize flag travels on the card. Without one, recognition starts
            // directly only for the last executable item, and only if recording is not already
            // running.
            if (chatCardData != null) {
                chatCardData.setNeedRecognizeFlag(executable && isLast);
                EventDispatcher.getInstance().requestCardView(chatCardData);
            } else {
                if (executable && isLast) {
                    boolean isRecording = SmartVoiceManager.getInstance()
                            .isRecording();
                    if (!isRecording) {
                        AgentServiceManager.getInstance().sendRecognizeStart();
                    }
                }
            }
            // The mini float window is dismissed only for pending time 500, on the last item, when
            // it is not executable and the Nlg type is non-zero. For example, pendingTime 6000
            // never reaches this call.
            if (500 == pendingTime) {
                if (isLast && (!executable && nlg.getType() != 0)) {
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(
                            500, true);
                }
            }
        }
    }

    /**
     * Implemented here by DefaultDisplayCallback, whose four-argument method forwards to the
     * five-argument one with 6000.
     */
    public interface DisplayCallback {

        void showDisplay(DisplayContent displayContent,
                         boolean recognizeEnabled, boolean executable, boolean isLast);

        void showDisplay(DisplayContent displayContent,
                         boolean recognizeEnabled, boolean executable, boolean isLast, int pendingTime);

    }

}
