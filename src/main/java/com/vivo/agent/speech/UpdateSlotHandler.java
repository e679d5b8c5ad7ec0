/*
 * Buffers hotword slot updates keyed by slot type, keeping only the newest task per type, and
 * pushes them to a recognizer. addTask stores or replaces a task, releasing the one it displaced,
 * then flushes when a recognizer is given. flushTasks sends each SlotUpdateTask only to a
 * recognizer whose engine type is 0 or 2, releases every task whether sent or not, and empties the
 * map. Both methods lock the handler, so a flush never interleaves with an add.
 */
package com.vivo.agent.speech;

import com.vivo.agent.asr.recognizeprocess.IHotWordUpdateListener;
import com.vivo.agent.asr.recognizeprocess.Recognizer;
import com.vivo.agent.asr.recognizeprocess.UpdateSlotTask;
import com.vivo.agent.util.LogUtils2;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class UpdateSlotHandler {

    private ConcurrentMap<Integer, UpdateSlotTask> slotTasks = new ConcurrentHashMap<>();

    private String tag = "UpdateSlotHandler";

    /**
     * 同步执行所有缓存的任务，执行后释放并清空缓存
     * */
    public synchronized void flushTasks(Recognizer recognizer) {
        for (Integer slotType : slotTasks.keySet()) {
            UpdateSlotTask task = slotTasks.get(slotType);
            if (task != null) {
                LogUtils2.d("UpdateSlotHandler", "handleCache # SlotType = " + slotType);
                try {
                    if (task instanceof SlotUpdateTask) {
                        if (recognizer != null
                                && (recognizer.getEngineType() == 0
                                || recognizer.getEngineType() == 2)) {
                            recognizer.updateHotWord(task, new IHotWordUpdateListener() {
                                @Override
                                public void onUpdateSuccess() {
                                    LogUtils2.i(tag, "updateHotWord success");
                                }

                                @Override
                                public void onUpdateFailed(int errorId, String msg) {
                                    LogUtils2.i(tag, "onUpdateHotWord : " + errorId + " ; " + msg);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    LogUtils2.e(tag, "", e);
                }
                // Released even when the recognizer is null, of another engine type, or the update
                // threw, so a skipped update is dropped, not retried.
                task.release();
            }
        }
        slotTasks.clear();
    }

    public synchronized void addTask(Recognizer recognizer, SlotUpdateTask slotTask) {
        if (slotTask != null) {
            UpdateSlotTask previous = slotTasks.put(slotTask.getType(), slotTask);
            // The identity check stops a re-added instance from being released while it is still
            // stored.
            if (previous != null && previous != slotTask) {
                previous.release();
            }
        }
        if (recognizer != null) {
            flushTasks(recognizer);
        }
    }
}
