/*
 * Runs one turn-based playground game session on the main thread. Calls made through
 * InteractionRepository run on the IO scheduler, and their results come back into LiveData that
 * the screen observes. The shared GameProgressData in progressLiveData is the central state, and
 * its currentEvent field takes numbered values that move the session along. A usual path is
 * initGame to load progress, then beginGame to show the guide. After that come onPlayerFinishMove,
 * startInteraction or requestInteraction, and onGameResult. Last is preserveGame, which saves and,
 * unless the game is complete, hands control back to playerTakeTurn. Logged-in users save and
 * confirm turns through the server, and others save locally.
 */
package com.vivo.agent.business.joviplayground.viewmodel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.util.AccountUtils;
import com.vivo.agent.base.web.json.bean.Response;
import com.vivo.agent.business.joviplayground.activity.PlaygroundMainActivity;
import com.vivo.agent.business.joviplayground.repository.InteractionRepository;
import com.vivo.agent.business.joviplayground.bean.DisplayContent;
import com.vivo.agent.business.joviplayground.bean.DisplayData;
import com.vivo.agent.business.joviplayground.bean.GameGuideStartData;
import com.vivo.agent.business.joviplayground.bean.GameProgressData;
import com.vivo.agent.business.joviplayground.bean.GameResult;
import com.vivo.agent.business.joviplayground.util.GameRecorder;
import com.vivo.agent.business.joviplayground.util.PlaygroundDataManager;
import com.vivo.agent.util.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class GameMainViewModel extends BaseGameViewModel {

    /**
     * Only read in this class, through getGuideStartData; beginGame uses it to pick the first or
     * repeat guide.
     */
    public MutableLiveData<GameGuideStartData> guideStartLiveData = new MutableLiveData<>();
    public MutableLiveData<GameProgressData> progressLiveData = new MutableLiveData<>();
    public MutableLiveData<DisplayData> displayLiveData = new MutableLiveData<>();
    public MutableLiveData<GameResult> gameResultLiveData = new MutableLiveData<>();
    /**
     * Receives the value 1 from signalNextStep each time an observer should move to its next step.
     */
    public MutableLiveData<Integer> stepSignalLiveData = new MutableLiveData<>();
    /**
     * Records a progress snapshot before every save and before a completed game's turn end is
     * confirmed.
     */
    private GameRecorder progressSaver = new GameRecorder();
    public InteractionRepository interactionRepository = new InteractionRepository();

    private static final String TAG = "BaseGameViewModel";

    /** The player's data the playground was opened with (extra "userdata"); null until set. */
    public GameGuideStartData getUserData() {
        return getGuideStartData();
    }

    /**
     * Saves the current step and then lets the next player act. Does nothing while no progress is
     * loaded.
     */
    public void preserveGame() {
        if (getProgressData() == null) {
            return;
        }
        // A completed game is recorded and its turn end confirmed instead of saving a step, so
        // playerTakeTurn is not reached on this path.
        if (getProgressData().checkGameCopleted()) {
            progressSaver.recordProgress(getProgressData());
            confirmTurnEnd();
            return;
        }

        if (AccountUtils.isLoggedIn(AgentApplication.getContext())) {
            LogUtils.d(TAG, "preserveGame online: " + progressLiveData.getValue().apendToSaveStepQueryParam(null).toString());
            // The save request is built from the current progress, and the reply is handled on the
            // main thread by onPreserveResponse or onPreserveError.
            interactionRepository.saveStep(
                    progressLiveData.getValue().apendToSaveStepQueryParam(null))
                    .subscribeOn(SchedulerProvider.getIoScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onPreserveResponse, this::onPreserveError);
        } else {
            // Offline path: it does the same recording, local save and turn hand-off as a
            // successful server save, without the round trip.
            GameProgressData data = progressLiveData.getValue();
            progressSaver.recordProgress(data);
            data.saveProgress();
            playerTakeTurn();
        }
    }

    /**
     * Progress is recorded and saved, and the turn passed on, only when checkResponse accepts the
     * reply. Otherwise the session stays on its current event.
     */
    private void onPreserveResponse(Response stepResponse) throws Exception {
        if (checkResponse(stepResponse)) {
            GameProgressData data = progressLiveData.getValue();
            progressSaver.recordProgress(data);
            data.saveProgress();
            playerTakeTurn();
        }
    }

    /**
     * A failed server save records nothing and takes no turn. Instead, a local broadcast lets the
     * screen show an alert.
     */
    private void onPreserveError(Throwable ex) throws Exception {
        LogUtils.e(TAG, "preserveGame exception!", ex);
        Intent intent = new Intent("ACTION_SHOW_PRESERVER_GAME_ALERT");
        LocalBroadcastManager.getInstance(AgentApplication.getContext()).sendBroadcast(intent);
    }

    /**
     * Picks the next event from the progress. A paused current user leads back into preserveGame,
     * the current user's turn sets 5, and any other turn sets 6.
     */
    private void playerTakeTurn() {
        LogUtils.d(TAG, "playerTakeTurn");
        GameProgressData data = getProgressData();
        if (data != null) {
            if (data.isCurrentUserPause()) {
                preserveGame();
            } else if (data.isCurrentUserTurn()) {
                setCurrentEvent(5);
            } else {
                setCurrentEvent(6);
            }
        }
    }

    /**
     * Loads progress from the server, as a new game or a continued one; both replies land in
     * progressLiveData.
     */
    public void initGame(boolean isNewGame) {
        LogUtils.d(TAG, "initGame start " + System.currentTimeMillis());
        if (isNewGame) {
            interactionRepository.startGame()
                    .subscribeOn(SchedulerProvider.getIoScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onStartGameResponse, this::onStartGameError);
        } else {
            interactionRepository.continueGame()
                    .subscribeOn(SchedulerProvider.getIoScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onContinueGameResponse, this::onContinueGameError);
        }
    }

    /**
     * The server's progress replaces the held object; setValue is usable because the reply is
     * observed on the main thread.
     */
    private void onStartGameResponse(Response response) throws Exception {
        LogUtils.d(TAG, "startGame " + System.currentTimeMillis());
        if (checkResponse(response)) {
            progressLiveData.setValue((GameProgressData)response.getData());
        }
    }

    /**
     * A failure is only logged, so progressLiveData keeps whatever it held before.
     */
    private void onStartGameError(Throwable ex) throws Exception {
        LogUtils.e(TAG, "startGame exception!", ex);
    }

    private void onContinueGameResponse(Response response) throws Exception {
        LogUtils.d(TAG, "continueGame " + System.currentTimeMillis());
        if (checkResponse(response)) {
            progressLiveData.setValue((GameProgressData)response.getData());
        }
    }

    private void onContinueGameError(Throwable ex) throws Exception {
        LogUtils.e(TAG, "continue game exception!", ex);
    }

    /**
     * Ends the current turn, then sets event 2 and republishes the progress. No-op while no
     * progress is loaded.
     */
    public void confirmTurnEnd() {
        if (getProgressData() == null) {
            return;
        }
        if (AccountUtils.isLoggedIn(AgentApplication.getContext())) {
            // The server is told whether the turn being ended was the current user's.
            interactionRepository.confirmTurnEnd(getProgressData().isCurrentUserTurn())
                    .subscribeOn(SchedulerProvider.getIoScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onConfirmTurnResponse, this::onConfirmTurnError);
        } else {
            // Offline, event 2 is set directly; setValue with the same object still notifies
            // observers.
            getProgressData().currentEvent = 2;
            progressLiveData.setValue(getProgressData());
        }
    }

    /**
     * The reply data must hold an Integer. Only 1 advances the event to 2, and any other value
     * leaves the session where it was.
     */
    private void onConfirmTurnResponse(Response response) throws Exception {
        if (checkResponse(response)) {
            int result = (int)response.getData();
            if (result == 1) {
                getProgressData().currentEvent = 2;
                progressLiveData.setValue(getProgressData());
            }
        }
    }

    private void onConfirmTurnError(Throwable ex) throws Exception {
        LogUtils.e(TAG, "continue game exception!", ex);
    }

    /**
     * Mutates the held object in place and then posts it, so getProgressData sees the new event at
     * once, while observers hear later on the main thread. Several posts before delivery arrive as
     * one notification carrying the last value.
     */
    public void setCurrentEvent(int event) {
        GameProgressData data = progressLiveData.getValue();
        if (data != null) {
            data.currentEvent = event;
            progressLiveData.postValue(data);
        }
    }

    public GameProgressData getProgressData() {
        return progressLiveData.getValue();
    }

    /**
     * Sets event 1 before initProgress, then requests the guide. It treats the user as new when no
     * guide start data is held.
     */
    public void beginGame() {
        GameProgressData data = getProgressData();
        if (data != null) {
            setCurrentEvent(1);
            data.initProgress();
            if (getGuideStartData() != null) {
                startGuide(getGuideStartData().isNewUser());
            } else {
                startGuide(true);
            }
        }
    }

    /**
     * Asks for "guide" display data, with "first" for a new user and "again" otherwise.
     */
    private void startGuide(boolean isNewUser) {
        if (getProgressData() != null) {
            interactionRepository.requestDisplayData(
                    "guide", isNewUser ? "first" : "again", null, null)
                    .subscribeOn(SchedulerProvider.getIoScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onGuideResponse, this::onGuideError);
        }
    }

    private void onGuideResponse(Response response) throws Exception {
        if (checkResponse(response)) {
            DisplayData data = (DisplayData) response.getData();
            if (data != null) {
                List<DisplayContent> displayContentList = data.getDisplayContentList();
                Activity activity = AgentApplication.getCurrentActivity();
                LogUtils.d(TAG, "startGameStartInteraction：" + activity);
                // Contents are shown only while the current activity is a PlaygroundMainActivity
                // that is neither destroyed nor finishing.
                if (activity != null && activity instanceof PlaygroundMainActivity && !activity.isDestroyed() && !activity.isFinishing()) {
                    PlaygroundDataManager.getInstance().showContents(displayContentList);
                }
                // The turn is taken even when the guide contents were not shown, provided the
                // reply carried data.
                playerTakeTurn();
            }
        }
    }

    private void onGuideError(Throwable ex) throws Exception {
        LogUtils.e(TAG, "startGameStartInteraction: err ", ex);
    }

    /**
     * Only events 5 and 6 start an interaction or a save; event 4, set by onGameResult when a move
     * is owed, goes straight to saving, and other events are ignored.
     */
    public void onPlayerFinishMove() {
        LogUtils.d(TAG, "onPlayerFinishMove");
        GameProgressData data = getProgressData();
        if (data != null) {
            if (data.currentEvent == 5
                    || data.currentEvent == 6) {
                if (!TextUtils.isEmpty(data.getCurrentInteractiveGameName())) { // 有互动游戏
                    startInteraction();
                } else {
                    preserveGame();
                }
            } else if (data.currentEvent == 4) {
                preserveGame();
            }
        }
    }

    public void signalNextStep() {
        stepSignalLiveData.postValue(1);
    }

    /**
     * Expects progress to be loaded, since it reads it without a null check. The user's turn or an
     * idiom game waits at event 3 for the player, and any other turn requests the interaction at
     * once.
     */
    public void startInteraction() {
        if (getProgressData().isCurrentUserTurn() || getProgressData().isCurrentGameIdiom()) { // 用户或者成语接龙
            setCurrentEvent(3);
        } else { // trigger interaction
            requestInteraction(false, null);
        }
    }

    /**
     * Asks the server for the display data that ends an interactive game, with the result and
     * players derived from whose turn it is.
     */
    public void requestInteraction(boolean isSuccess, String playerOverride) { // isSuccess 玩家是否成功，否则惩罚玩家
        GameProgressData data = getProgressData();
        String roleName = null;
        // The role index from the progress must be 0, 1 or 2, or the lookup throws.
        String[] roleNames = new String[]{"user", "jovi", "xiaoice"};
        // With no override, success is forced and "jovi" is used. For example, startInteraction's
        // call (false, null) on an AI turn becomes (true, "jovi").
        if (playerOverride == null) {
            isSuccess = true;
            playerOverride = roleNames[1];
        }

        if (data != null) {
            roleName = roleNames[data.getCurrentRoleIndex()];
            String interaction = data.getCurrentInteractiveEnglishGame();
            // 第一个参数interactiveGame=互动游戏英文
            // 第二个参数游戏结果result=success/fail
            // 第三个参数player=user,jovi,xiaoice
            // 第四个参数punishedPlayer=user,jovi,xiaoice
            String player = null;
            String result = null;
            String punishedPlayer = null;
            // In the idiom game, the override is the player, the result is always "fail" and
            // nobody is punished.
            if (TextUtils.equals(interaction, "idiom")) {
                player = playerOverride;
                punishedPlayer = null;
                result = "fail";
            } else {
                if (data.isCurrentUserTurn()) { // 玩家当前回合
                    player = roleName;
                    punishedPlayer = playerOverride;
                    result = isSuccess ? "success" : "fail";
                } else { // AI 回合
                    player = roleName;
                    punishedPlayer = null;
                    result = null;
                }
            }
            LogUtils.d(TAG, "requestInteraction: finishInteractiveGame：" + interaction + ";result" + result + ";player:" + player + ";punishedPlayer:" + punishedPlayer);
            interactionRepository.requestDisplayData
                    (interaction, result, player, punishedPlayer)
                    .subscribeOn(SchedulerProvider.getIoScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onInteractionResponse, this::onInteractionError);
        }
    }

    /**
     * Shows the result only when checkResponse accepts the reply and it carries data.
     */
    private void onInteractionResponse(Response stepResponse) throws Exception {
        if (checkResponse(stepResponse)) {
            DisplayData data = (DisplayData) stepResponse.getData();
            if (data != null) {
                showInteractionResult(data);
            }
        }
    }

    private void onInteractionError(Throwable ex) throws Exception {
        LogUtils.e(TAG, "getInteractionData: err", ex);
    }

    /**
     * The game result is published before the display check, so observers get it even when the
     * activity is gone.
     */
    private void showInteractionResult(DisplayData data) {
        if (data != null) {
            GameResult result = data.getGameResult();
            gameResultLiveData.setValue(result);
            Activity activity = AgentApplication.getCurrentActivity();
            LogUtils.d(TAG, "requestInteraction: gameResult：" + result + activity);
            if (activity != null && activity instanceof PlaygroundMainActivity && !activity.isDestroyed() && !activity.isFinishing()) {
                PlaygroundDataManager.getInstance().showDisplayData(data);
            }
        }
    }

    /**
     * Uses the cached recommendation for the named game instead of a request; a missing entry
     * gives null, which showInteractionResult ignores.
     */
    public void loadInteractionData(String interactiveGame) {
        if (!TextUtils.isEmpty(interactiveGame)) {
            showInteractionResult((DisplayData) PlaygroundDataManager.getInstance().getRecommendMap().get(interactiveGame));
        }
    }

    /**
     * Expects a non-null result. A result with no reward saves at once; otherwise the result is
     * stored on the progress before deciding.
     */
    public void onGameResult(GameResult gameResult) {
        if (gameResult.rewordNone()) {
            preserveGame();
        } else {
            GameProgressData data = getProgressData();
            if (data != null) {
                data.setInteractiveGameResult(gameResult);
                if (gameResult.shouldMove()) {
                    // Event 4 makes the next onPlayerFinishMove save the game after the move is
                    // made.
                    setCurrentEvent(4);
                } else {
                    preserveGame();
                }
            }
        }
    }

    public GameGuideStartData getGuideStartData() {
        return guideStartLiveData.getValue();
    }


}
