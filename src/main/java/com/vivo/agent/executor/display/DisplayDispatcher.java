/*
 * Process-wide singleton that walks a list of DisplayContent items one at a time. start() stores
 * the scene and list, builds an iterator under the lock, computes recognizeEnabled, clears the
 * wake-up flag and shows the first item. Later items are advanced either by a 1000 ms delayed task
 * or by the TTS completion callback registered in the constructor. Both paths call
 * requestNextDisplayContent, which passes the item to the handler that DisplayHandlerFactory picks
 * for its subView. A false handler result, a wake-up or a missing item resets the state.
 */
package com.vivo.agent.executor.display;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.intentparser.DisplayContent;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.executor.chat.DisplayEvent;
import com.vivo.agent.globalquery.GlobalQueryManager;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.SpeechCallback;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.LogUtils2;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class DisplayDispatcher {

    private List<DisplayContent> displayContents;

    /**
     * Guarded by lock. While null no sequence is running, and requestNextDisplayContent returns at
     * once.
     */
    private Iterator<DisplayContent> displayIterator;

    private LocalSceneItem sceneItem;

    private boolean recognizeEnabled;

    /**
     * A zero-length array used only as the monitor for the iterator.
     */
    private byte[] lock = new byte[0];

    private DisplayDispatcher() {
        // The TTS listener is registered once, when the singleton is built; nothing here removes
        // it.
        SmartVoiceManager.getInstance().addTtsListener(speakListener);
    }

    private static class SingletonHolder {
        /**
         * Built on the first getInstance call through the holder-class idiom, whose thread safety
         * comes from JVM class initialization.
         */
        private static DisplayDispatcher INSTANCE = new DisplayDispatcher();
    }

    public static DisplayDispatcher getInstance() {
        return DisplayDispatcher.SingletonHolder.INSTANCE;
    }

    /**
     * A null or empty list leaves any earlier iterator in place. After a reset that iterator is
     * null, so nothing is shown.
     */
    public void start(LocalSceneItem localSceneItem, List<DisplayContent> displayContents) {
        this.sceneItem = localSceneItem;
        this.displayContents = displayContents;
        synchronized (lock) {
            if (!CollectionUtils.isEmpty(this.displayContents)) {
                displayIterator = this.displayContents.iterator();
            }
        }
        boolean isSpeech = SmartVoiceManager.getInstance().isSpeechMode();
        LogUtils2.debug("GeneralDisplayManager", "is from send " + isSpeech);
        // Recognition after the display is enabled only when the input did not come through speech
        // mode and the chat view allows the animation.
        recognizeEnabled = !isSpeech && ChatViewStatusManager.getInstance().isJoviAnimAllowed();
        // Cleared before the first item, so a wake-up that arrives later stops the sequence at the
        // next request.
        AppSettings.getInstance().setWakeUp(false);
        requestNextDisplayContent();
    }

    private void requestNextDisplayContent() {
        LogUtils2.debug("GeneralDisplayManager", "requestNextDisplayContentIfNeed: ");
        DisplayContent displayContent = null;
        boolean isLast = false;
        synchronized (lock) {
            // The null check, next() and hasNext() all run under the lock, so onCompleted and the
            // delayed task cannot advance the iterator at the same time. For a two-item list,
            // isLast comes out false and then true.
            if (displayIterator == null || !displayIterator.hasNext()) {
                LogUtils2
                        .debug("GeneralDisplayManager", "requestNextDisplayContent: iterator empty");
                return;
            }
            if (displayIterator.hasNext()) {
                displayContent = displayIterator.next();
                isLast = !displayIterator.hasNext();
            }
        }
        // A wake-up flagged since start() ends the sequence instead of showing the item.
        if (displayContent != null && !AppSettings.getInstance().isWakeUp()) {
            boolean execute = DisplayHandlerFactory
                    .getHandler(AgentApplication.getContext(), displayContent.getSubView())
                    .handle(sceneItem, displayContent, recognizeEnabled, isLast);
            // The next item is scheduled after 1000 ms only when the handler succeeded, items
            // remain, and either recognition is off or the Nlg type is 0, for which the default
            // callback requests no speech. Otherwise onCompleted advances the sequence.
            if (execute && !isLast && (!recognizeEnabled || displayContent.getNlg().getType() == 0)) {
                TaskExecutor.getInstance().scheduleOnAsyncDelayed(this::requestNextDisplayContentDelayed, 1000,
                        TimeUnit.MILLISECONDS);
            }
            // A false result, which JumpDisplayHandler returns on launch failures, drops the
            // remaining items.
            if (!execute) {
                reset();
            }
        } else {
            reset();
        }
    }

    private void requestNextDisplayContentDelayed() {
        LogUtils2.debug("GeneralDisplayManager", "requestNextDisplayContentIfNeed delay");
        requestNextDisplayContent();
    }

    public void reset() {
        LogUtils2.debug("GeneralDisplayManager", "reset: ");
        // The iterator is cleared under the lock first, so any concurrent or later request stops
        // at its null check.
        synchronized (lock) {
            displayIterator = null;
        }
        sceneItem = null;
        displayContents = null;
    }

    private SpeechCallback speakListener = new SpeechCallback() {
        @Override
        public void onStart() {
            LogUtils2.debug("GeneralDisplayManager", "requestDisPlay onStart");
        }

        @Override
        public void onSpeakBegin() {
            LogUtils2.debug("GeneralDisplayManager", "requestDisPlay onSpeakBegin");
        }

        @Override
        public void onBufferProgress(int precent) {

        }

        @Override
        public void onSpeakPaused() {
            LogUtils2.debug("GeneralDisplayManager", "requestDisPlayContent onSpeakPaused");
        }

        @Override
        public void onSpeakResumed() {
            LogUtils2.debug("GeneralDisplayManager", "requestDisPlayContent onSpeakResumed");
        }

        @Override
        public void onCompleted(int errorCode) {
            LogUtils2.debug("GeneralDisplayManager", "requestDisPlayContent onCompleted:" + errorCode);
            // Re-entering the same lock in requestNextDisplayContent works because synchronized is
            // reentrant on one thread.
            synchronized (lock) {
                // An exhausted iterator means the last item's speech has ended, so a
                // DisplayEvent(1) is posted and the global query view is shown. With no sequence
                // at all, only the global query view is shown.
                if (displayIterator != null && !displayIterator.hasNext()) {
                    EventBus.getDefault().post(new DisplayEvent(1));
                    GlobalQueryManager.getInstance().showGlobalQuery();
                }
                if (displayIterator == null) {
                    GlobalQueryManager.getInstance().showGlobalQuery();
                }
                // Runs on every completion, error codes included. It returns at once when nothing
                // is pending.
                requestNextDisplayContent();
            }
        }

        @Override
        public void onDataReport(String key, Map reportData, int errorCode) {

        }
    };

}
