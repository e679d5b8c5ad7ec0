/*
 * Debug-only game log: recordProgress is called once per turn with the current game snapshot and
 * appends text lines to a list kept between calls. The first call after a reset writes a header
 * with the board layout and starting positions, each call adds one turn line, and a call that
 * reports a winner closes the log. The finished list is handed to an IO task that writes it to a
 * file in the app's files directory, and a new list is started so the next call opens a new game.
 */
package com.vivo.agent.business.joviplayground.util;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.business.joviplayground.bean.GameProgressData;
import com.vivo.agent.util.LogUtils2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 小游戏进度记录
 */
public class GameRecorder {

    /**
     * Lines of the game in progress; an empty list makes the next recordProgress call write the
     * start header.
     */
    private ArrayList<String> pendingLogs;


    public GameRecorder() {
        pendingLogs = new ArrayList<>();
    }

    public void recordProgress(GameProgressData gameData){
        // When LogUtils2.DEBUG is false nothing is recorded and the list stays empty.
        if(!LogUtils2.DEBUG){
            return;
        }
        // Player labels indexed by role index; the same array names the current player and the
        // winner, so role indexes are expected to be 0 to 2.
        String[] roleNames = new String[]{"u", "j", "x"};
        StringBuilder sb = new StringBuilder();
        if(pendingLogs.isEmpty()){
            //process start
            pendingLogs.add("game start <<<<<<<<<<<<<<<<<<<<<<<<<");
            pendingLogs.add("playerPosition: " + Arrays.toString(gameData.getRoleColorList()));
            pendingLogs.add("1: " + Arrays.toString(gameData.getYellowPositionList()));
            pendingLogs.add("2: " + Arrays.toString(gameData.getRedPositionList()));
            pendingLogs.add("3: " + Arrays.toString(gameData.getBluePositionList()));
            pendingLogs.add("position1: " + Arrays.toString(gameData.getYellowEventPosition()));
            pendingLogs.add("position2: " + Arrays.toString(gameData.getRedEventPosition()));
            pendingLogs.add("position3: " + Arrays.toString(gameData.getBlueEventPosition()));
            pendingLogs.add("eventNameOne: " + Arrays.toString(gameData.getYellowEventNameList()));
            pendingLogs.add("eventNameTwo: " + Arrays.toString(gameData.getRedEventNameList()));
            pendingLogs.add("eventNameThree: " + Arrays.toString(gameData.getBlueEventNameList()));

            String[] colorName = new String[]{"yellow", "red", "blue"};
            int size = gameData.getRoleColorList().length;
            for (int i = 0; i < size; i++) {
                sb.append(roleNames[i]);
                // Colour codes are 1-based: 1 gives yellow, 2 red, 3 blue; for example, role 0
                // with colour 2 and step 5 appends "u at red position 5, ".
                sb.append(" at " + colorName[gameData.getRoleColorList()[i] - 1]);
                sb.append(" position " + gameData.getStepList()[i] + ", ");
            }
            pendingLogs.add(sb.toString());

            LogUtils2.debug("GameRecorder", "game record: " + "game start <<<<<<<<<<<<<<<<<<<<<<<<<");
            LogUtils2.debug("GameRecorder", "game record: " + sb.toString());

            // A fresh builder keeps the starting-position text out of the turn line built below.
            sb = new StringBuilder();
        }

        //process playing
        sb.append("stepList: " + Arrays.toString(gameData.getStepList()));
        sb.append("pauseList: " + Arrays.toString(gameData.getPauseList()));
        sb.append("nextStepIndexList: " + Arrays.toString(gameData.getNextStepIndexList()));
        sb.append("player: " + roleNames[gameData.getCurrentRoleIndex()]);
        sb.append(" number: " + gameData.getCurrentRollDiceNumber());
        sb.append(" game: " + gameData.getCurrentInteractiveGameName());
        sb.append(" gameresult: " + gameData.getInteractiveGameResult());
        pendingLogs.add(sb.toString());
        LogUtils2.debug("GameRecorder", "game record: " + sb.toString());

        int winnerIndex = gameData.getWinerIndex();
        // -1 means nobody has won yet.
        if (winnerIndex != -1) {
            //process end
            pendingLogs.add("game winner is " + roleNames[winnerIndex]);
            pendingLogs.add("game over >>>>>>>>>>>>>>>>>>>>>>>>>");
            LogUtils2.debug("GameRecorder", "game record: " + " game over >>>>>>>>>>>>>>>>>>>>>>>>>");
            //save log to file
            saveLogAsync(pendingLogs);
            // A new list means later turns never change the one handed to the IO task, and the
            // next call starts a new header.
            pendingLogs = new ArrayList<>();
        }
    }


    private void saveLogAsync(ArrayList<String> pendingLogs) {
        TaskExecutor.getInstance().postIo(()->writeLogFile(pendingLogs));
    }


    private static final String LOG_FILE_NAME = "game_record_log";
    private static void writeLogFile(ArrayList pendingLogs){
        //保存到文件
        String path = AgentApplication.getContext().getFilesDir().getAbsolutePath();
        File file = new File(path, LOG_FILE_NAME);
        // The file is replaced for every finished game, so it holds only the last one.
        if (file.exists()){
            file.delete();
        }
        FileWriter fw = null;
        try{
            file.createNewFile();
            fw = new FileWriter(file);
            final String newLine = System.getProperty("line.separator");
            for(int i = 0, size = pendingLogs.size();i<size;i++){
                fw.append((CharSequence)pendingLogs.get(i));
                fw.write(newLine);
            }
            fw.close();
        }catch (IOException e) {
            LogUtils2.error("GameRecorder", "saveGameRecord exception! " , e);
        } finally {
            // Closes the writer if the try block failed after opening it; write and close errors
            // are only logged, never rethrown.
            if(fw != null){
                try {
                    fw.close();
                } catch (IOException e){
                    LogUtils2.error("GameRecorder", "saveGameRecord close exception! " , e);
                }
            }
        }
    }

}
