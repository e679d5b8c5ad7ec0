/*
 * Turns next, previous and position requests for an FM radio list into music commands and
 * remembers where playback is. radioCardData holds the list. playNext and playPrevious derive a
 * position from curPlayPosition, record targetPosition and nextDirection, then call playAt. playAt
 * moves curPlayPosition and sends a Gson-serialized SystemIntentCommand to SystemAppBridge with
 * commandCallback. radioCardData must be set before playNext runs.
 */
package com.vivo.agent.service;

import com.google.gson.Gson;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.systemapp.SystemAppBridge;
import com.vivo.agent.model.carddata.FMRadioCardData;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aivoice.sdk.command.SystemIntentCommand;

import java.util.HashMap;
import java.util.Map;

public class FmRadioManager {

    private static volatile FmRadioManager instance;
    private static String logTag = "FmRadioManager";

    /**
     * Index into the content list of the item last sent; only playAt and setCurPlayPosition change
     * it.
     */
    private int curPlayPosition = 0;
    /**
     * targetPosition and nextDirection record the latest requested move and are set before playAt,
     * even when playAt then sends nothing.
     */
    private int targetPosition = 0;
    private FMRadioCardData radioCardData;
    private SystemAppBridge.ConnectionCallback commandCallback;
    private boolean nextDirection = true; // 是不是下一首方向

    private FmRadioManager() {
    }

    public static FmRadioManager getInstance() {
        if (instance == null) {
            synchronized (FmRadioManager.class) {
                if (instance == null) {
                    instance = new FmRadioManager();
                }
            }
        }
        return instance;
    }

    public int getTargetPosition() {
        return targetPosition;
    }

    public void setTargetPosition(int targetPosition) {
        this.targetPosition = targetPosition;
    }

    public void setCurPlayPosition(int curPlayPosition) {
        this.curPlayPosition = curPlayPosition;
    }

    public int getCurPlayPosition() {
        return curPlayPosition;
    }

    public FMRadioCardData getRadioCardData() {
        return radioCardData;
    }

    public void setRadioCardData(FMRadioCardData radioCardData) {
        this.radioCardData = radioCardData;
    }

    public void setCommandCallback(SystemAppBridge.ConnectionCallback commandCallback) {
        this.commandCallback = commandCallback;
    }

    public boolean isNextDirection() {
        return nextDirection;
    }

    public void setNextDirection(boolean nextDirection) {
        this.nextDirection = nextDirection;
    }

    public void playNext() {
        LogUtils2.i(logTag,"nextFM curPlayRadioPosition: " + curPlayPosition);
        int nextPlayPostion = curPlayPosition + 1;
        // Wraps past the end: with 5 items at position 4, next is 5 == size, so play restarts at
        // 0. An empty list gives next 1, which playAt rejects.
        if (nextPlayPostion == radioCardData.getContentList().size()) {
            nextPlayPostion = 0;
        }
        nextDirection = true;
        targetPosition = nextPlayPostion;
        playAt(nextPlayPostion);
    }

    public void playPrevious() {
        LogUtils2.i(logTag,"previousFM curPlayRadioPosition: " + curPlayPosition);
        int previousPosition = curPlayPosition - 1;
        // No backward wrap: at position 0 the user hears the already-first prompt, the request
        // still counts as a success and no position changes.
        if (previousPosition == -1) {
            EventDispatcher.getInstance().requestNlg(AgentApplication.getContext().getString(R.string.already_the_first), true);
            EventDispatcher.getInstance().onRespone("success");
            return;
        }
        nextDirection = false;
        targetPosition = previousPosition;
        playAt(previousPosition);
    }

    public void playAt(int position) {
        LogUtils2.i(logTag, "play with position: " + position);
        // Only the upper bound is checked; playPrevious never passes a value below 0. A missing
        // list or an out-of-range position sends nothing.
        if (radioCardData != null && position < radioCardData.getContentList().size()) {
            curPlayPosition = position;
            LogUtils2.i(logTag,"curPlayRadioPosition: " + curPlayPosition);
            Map<String, String> extraData = new HashMap<>(3);
            // imusic_id carries the item's getThirdId value; content and content_text both carry
            // its title.
            extraData.put("imusic_id", radioCardData.getContentList().get(position).getThirdId());
            extraData.put("content", radioCardData.getContentList().get(position).getTitle());
            extraData.put("content_text", radioCardData.getContentList().get(position).getTitle());

            SystemIntentCommand command =
                    new SystemIntentCommand(0, 0, radioCardData.getTitleText(),
                            radioCardData.getAction(), extraData, "com.android.bbkmusic",
                            "", false);
            sendCommand(command);

        }
    }

    private void sendCommand(SystemIntentCommand command) {
        Gson gson = new Gson();
        String jsonCommand = gson.toJson(command);
        LogUtils2.i(logTag, "jsonCommand : " + jsonCommand);
        // commandCallback is whatever setCommandCallback last stored, possibly null.
        SystemAppBridge.getInstance().execute(jsonCommand, commandCallback);
    }

}
