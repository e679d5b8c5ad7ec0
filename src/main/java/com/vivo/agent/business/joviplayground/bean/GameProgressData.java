package com.vivo.agent.business.joviplayground.bean;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The board game's progress, as the game server sends it. Three roles (0 user, 1 jovi, 2 xiaoice)
 * each walk their own colour route (roleColorList, 1 yellow, 2 red, 3 blue); stepList holds each
 * role's index on its route. A route's event positions start interaction games. A role that reaches
 * the last index of its route wins. pauseList counts turns a role still sits out.
 */
public class GameProgressData {
    /** The flow step the view model sets (see GameMainViewModel). */
    public int currentEvent;

    private int[] roleColorList = new int[]{1, 2, 3};
    private int[] yellowPositionList = new int[0];
    private int[] redPositionList = new int[0];
    private int[] bluePositionList = new int[0];
    private int[] yellowEventPosition = new int[0];
    private int[] redEventPosition = new int[0];
    private int[] blueEventPosition = new int[0];
    private String[] yellowEventNameList = new String[0];
    private String[] redEventNameList = new String[0];
    private String[] blueEventNameList = new String[0];
    private int[] stepList = new int[3];
    private int[] pauseList = new int[3];
    private int[] nextStepIndexList = new int[3];
    private int currentRoleIndex;
    private int currentRollDiceNumber;
    private String currentInteractiveGameName;
    private String currentInteractiveEnglishGame;
    private String interactiveGameQuery;
    private GameResult interactiveGameResult;
    private int winerIndex = -1;
    private boolean needInitMap = true;

    private final transient Random random = new Random();

    public int[] getRoleColorList() {
        return roleColorList;
    }

    public int[] getYellowPositionList() {
        return yellowPositionList;
    }

    public int[] getRedPositionList() {
        return redPositionList;
    }

    public int[] getBluePositionList() {
        return bluePositionList;
    }

    public int[] getYellowEventPosition() {
        return yellowEventPosition;
    }

    public int[] getRedEventPosition() {
        return redEventPosition;
    }

    public int[] getBlueEventPosition() {
        return blueEventPosition;
    }

    public String[] getYellowEventNameList() {
        return yellowEventNameList;
    }

    public String[] getRedEventNameList() {
        return redEventNameList;
    }

    public String[] getBlueEventNameList() {
        return blueEventNameList;
    }

    public int[] getStepList() {
        return stepList;
    }

    public int[] getPauseList() {
        return pauseList;
    }

    public int[] getNextStepIndexList() {
        return nextStepIndexList;
    }

    public int getCurrentRoleIndex() {
        return currentRoleIndex;
    }

    public int getCurrentRollDiceNumber() {
        return currentRollDiceNumber;
    }

    public String getCurrentInteractiveGameName() {
        return currentInteractiveGameName;
    }

    public String getCurrentInteractiveEnglishGame() {
        return currentInteractiveEnglishGame;
    }

    public String getInteractiveGameQuery() {
        return interactiveGameQuery;
    }

    public GameResult getInteractiveGameResult() {
        return interactiveGameResult;
    }

    public void setInteractiveGameResult(GameResult interactiveGameResult) {
        this.interactiveGameResult = interactiveGameResult;
    }

    public int getWinerIndex() {
        return winerIndex;
    }

    public boolean isNeedInitMap() {
        return needInitMap;
    }

    public void setNeedInitMap(boolean needInitMap) {
        this.needInitMap = needInitMap;
    }

    public boolean checkGameCopleted() {
        return winerIndex != -1;
    }

    public boolean isUserWin() {
        return winerIndex == 0;
    }

    public boolean isCurrentUserTurn() {
        return currentRoleIndex == 0;
    }

    public boolean isCurrentUserPause() {
        return pauseList[currentRoleIndex] > 0;
    }

    public boolean isCurrentGameIdiom() {
        return TextUtils.equals(currentInteractiveEnglishGame, "idiom");
    }

    /** Sets up the current turn: where the dice would take the current role and its game there. */
    public void initProgress() {
        interactiveGameResult = null;
        if (currentRollDiceNumber <= 0) {
            currentRollDiceNumber = random.nextInt(6) + 1;
        }
        updateNextStep();
    }

    /**
     * Ends the current turn: a paused role only uses up one pause; otherwise the role moves by the
     * dice to its next step, then every role by the interaction result. A role at its route's end
     * wins. Unless the game is over, the next role's turn is rolled.
     */
    public void saveProgress() {
        if (pauseList[currentRoleIndex] > 0) {
            pauseList[currentRoleIndex]--;
        } else {
            stepList[currentRoleIndex] = nextStepIndexList[currentRoleIndex];
            if (interactiveGameResult != null && interactiveGameResult.getMoveSteps() != null) {
                int[] moves = interactiveGameResult.getMoveSteps();
                for (int i = 0; i < stepList.length && i < moves.length; i++) {
                    stepList[i] = clampStep(i, stepList[i] + moves[i]);
                }
            }
        }
        interactiveGameResult = null;
        for (int i = 0; i < stepList.length; i++) {
            if (stepList[i] >= lastIndex(i)) {
                winerIndex = i;
                break;
            }
        }
        if (winerIndex != -1) {
            currentInteractiveGameName = null;
            currentInteractiveEnglishGame = null;
            return;
        }
        currentRoleIndex = (currentRoleIndex + 1) % stepList.length;
        currentRollDiceNumber = random.nextInt(6) + 1;
        updateNextStep();
    }

    /** The step a logged-in user's turn saves on the server. */
    public Map<String, String> apendToSaveStepQueryParam(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("stepList", Arrays.toString(stepList));
        params.put("pauseList", Arrays.toString(pauseList));
        params.put("currentRoleIndex", String.valueOf(currentRoleIndex));
        params.put("currentRollDiceNumber", String.valueOf(currentRollDiceNumber));
        params.put("winerIndex", String.valueOf(winerIndex));
        return params;
    }

    private void updateNextStep() {
        int role = currentRoleIndex;
        int next = clampStep(role, stepList[role] + currentRollDiceNumber);
        nextStepIndexList[role] = next;
        currentInteractiveGameName = null;
        currentInteractiveEnglishGame = null;
        int color = roleColorList[role];
        int[] eventPositions = color == 1 ? yellowEventPosition : color == 2 ? redEventPosition : blueEventPosition;
        String[] eventNames = color == 1 ? yellowEventNameList : color == 2 ? redEventNameList : blueEventNameList;
        for (int i = 0; i < eventPositions.length && i < eventNames.length; i++) {
            if (eventPositions[i] == next) {
                currentInteractiveGameName = eventNames[i];
                currentInteractiveEnglishGame = eventNames[i];
                break;
            }
        }
    }

    private int lastIndex(int role) {
        int color = roleColorList[role];
        int[] route = color == 1 ? yellowPositionList : color == 2 ? redPositionList : bluePositionList;
        return Math.max(route.length - 1, 0);
    }

    private int clampStep(int role, int step) {
        return Math.max(0, Math.min(step, lastIndex(role)));
    }
}
