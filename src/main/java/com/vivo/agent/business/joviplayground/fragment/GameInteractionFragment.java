/*
 * Runs one game conversation inside a bottom-anchored dialog that back presses and outside touches
 * cannot dismiss. On start it sends the query passed to newInstance. While resumed it gets card
 * data and speech-status callbacks from AgentServiceManager and reposts them to the UI thread.
 * Cards go into a chat RecyclerView and refresh a horizontal strip of suggestions, and each card
 * decides whether the voice and text input stays on screen. Speech statuses move the record button
 * between states through a weakly referenced Handler that can defer changes until an animation
 * ends. A pending query in PlaygroundDataManager makes PlaygroundMainActivity leave the game,
 * checked on back press, on resume and when recognition starts.
 */
package com.vivo.agent.business.joviplayground.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.f.OnSpeechStatusChangeListener;
import com.vivo.agent.base.model.bean.AccountBean;
import com.vivo.agent.base.util.AccountUtils;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.business.chatmode.activity.ActivityHandler;
import com.vivo.agent.business.chatmode.adapter.ChatCardAdapter;
import com.vivo.agent.business.chatmode.adapter.ChatRecommendAdapter;
import com.vivo.agent.business.chatmode.view.AutoScrollRecyclerView;
import com.vivo.agent.business.chatmode.view.ChatFullJoviRecordView;
import com.vivo.agent.business.chatmode.view.RecordingRoundView;
import com.vivo.agent.business.joviplayground.activity.PlaygroundMainActivity;
import com.vivo.agent.business.joviplayground.bean.GameProgressData;
import com.vivo.agent.business.joviplayground.util.PlaygroundDataManager;
import com.vivo.agent.business.joviplayground.viewmodel.GameMainViewModel;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.chat.ChatDisplayManger;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.recommandcommand.RecommendCommandUtil;
import com.vivo.agent.model.AppIdManager;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.model.bean.AlertDisplayData;
import com.vivo.agent.model.bean.HotComandBean;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.report.CardDataNotifier;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.PhoneFinder;
import com.vivo.agent.util.SaveImageTask;
import com.vivo.agent.util.SpeechPlaybackManager;
import com.vivo.agent.view.activities.FindPhoneActivity;
import com.vivo.agent.view.custom.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Because the class is a LiveData Observer of GameProgressData, bindViewModel can register the
 * fragment itself, and onChanged passes each value to onGameProgressChanged.
 */
public class GameInteractionFragment extends DialogFragment implements View.OnClickListener,
        View.OnTouchListener, Observer<GameProgressData> {
    private static final String TAG = "Game-InteractionFragment";
    /**
     * Bundle key that newInstance writes and onCreate reads back into triggerQuery, so the query
     * survives the framework recreating the fragment from its arguments.
     */
    private static final String INTERACTION_BUNDLE_KEY_TRIGGER_QUERY = "bundle_key_trigger_query";


    private ConstraintLayout rootLayout;

    private ConstraintLayout bottomGroup;
    private ImageView loadingImageView;
    private ImageView switchInputButton;
    private View inputAreaShadow;
    private ChatFullJoviRecordView recordButton;
    private RecordingRoundView recordingRoundView;
    private EditText inputEditText;


    private View contentScrollLayout;
    private AutoScrollRecyclerView chatRecyclerView;
    private View recommendScrollLayout;
    private RecyclerView recommendRecyclerView;


    /**
     * Taken from loadingImageView only after updateLoadingAnimation may have swapped its resource,
     * so it is the animation of the drawable actually shown. onResume starts it and onPause stops
     * it only while the loading image is still visible, that is, before the first card that
     * reveals the content.
     */
    private AnimationDrawable loadingAnimation;

    private ChatCardAdapter chatCardAdapter;
    private ChatRecommendAdapter recommendAdapter;
    /**
     * The card most recently passed to chatCardAdapter by updateCardView; onDestroy removes it
     * from the adapter.
     */
    private BaseCardData lastCardData;
    /**
     * Backing list given to chatCardAdapter when the adapter is built; cards are added through the
     * adapter, not to this list directly.
     */
    private List<BaseCardData> cardDataList;

    /**
     * Query from the arguments. It picks the loading animation in updateLoadingAnimation and is
     * sent once from onActivityCreated with source 3; it stays null when no arguments were set.
     */
    private String triggerQuery = null;


    /**
     * Time of the click now being handled; previousTouchTime moves up to it only when the click is
     * accepted, so a rejected click does not push back the 400 ms window.
     */
    private long currentTouchTime;
    private long previousTouchTime;

    /**
     * Smallest gap, in milliseconds, between two accepted record-button clicks; the check is
     * strictly greater, so a click exactly 400 ms after the last one is ignored.
     */
    private final int minClickIntervalMs = 400;
    /**
     * Period of the keep-screen-on loop: keepScreenOn reposts message 0 after 5000 ms while
     * recording or while the agent runs.
     */
    private final int keepScreenOnDelayMs = 5 * 1000;

    /**
     * Handled the same as message 1 (force the button to idle), but sent only by the recognize-end
     * timeout. The error paths can then cancel the timeout without dropping a pending message 1.
     */
    private static final int MSG_REMOVE_RECORDING_CALLBACK = 8;

    /**
     * Delay after status 4 before message 8 forces the record button back to idle, in case no
     * later status moves it.
     */
    private final int recognizeEndTimeoutMs = 7000;


    /**
     * Shared with recommendAdapter. showRecommend clears and refills it in place, so
     * notifyDataSetChanged on the same adapter shows the new items.
     */
    private List<HotComandBean> recommendCommands = new ArrayList<HotComandBean>();

    //用于记住最后一次减后尾部展现的位置，用于计算曝光
    private int lastRecommendPosition;


    /**
     * Built in onActivityCreated on the hosting activity and cleared in onDestroy;
     * showInputKeyboard uses it for its delayed retries.
     */
    private ActivityHandler uiHandler;

    private InputMethodManager inputMethodManager;

    /**
     * Starts in voice mode. toggleInputMode flips it, onTouch reads it to decide whether to hide
     * the keyboard, and status 1 switches back to voice when it is false.
     */
    private boolean isVoiceMode = true;

    /**
     * The model whose progressLiveData this fragment observes. bindViewModel keeps it so the
     * observer can be removed before switching to another model.
     */
    private GameMainViewModel viewModel;

    public static long defaultDelayMillis = 1500L;
    /**
     * Handler created when the fragment is constructed, so it runs on that thread's Looper. It
     * holds the fragment weakly and serves delayed record-button changes, the keep-screen-on loop
     * and toasts for saved images.
     */
    private Handler handler = new FragmentHandler(this);


    /**
     * Empty means there is nothing to download. Only scanPicture sets it, from a non-empty URL,
     * and downloadPicture reads it, including after a permission prompt.
     */
    private String scannedPictureUrl = "";


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the
     * query travels in the arguments instead.
     */
    public GameInteractionFragment() {
    }

    /**
     * Adds the dialog fragment without a container view, which is what makes the dialog appear.
     * commitAllowingStateLoss avoids the exception a plain commit throws after the host saved its
     * state. Calling this twice is harmless because the isAdded check logs and skips the second
     * add, and any exception from the transaction is only logged.
     */
    public void showFragment(FragmentManager manager) {
        try {
            if (!isAdded()) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(this, "GameInteractionFragment");
                transaction.commitAllowingStateLoss();
            } else {
                LogUtils2.d(TAG, "GameInteractionFragment already added");
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, "error is :" + e.getMessage());
        }
    }

    /**
     * Puts the trigger query in the arguments bundle, not in a field, so onCreate can read it
     * again when the fragment is recreated.
     */
    public static GameInteractionFragment newInstance(String queryText) {
        GameInteractionFragment fragment = new GameInteractionFragment();
        Bundle bundle = new Bundle();
        bundle.putString(INTERACTION_BUNDLE_KEY_TRIGGER_QUERY, queryText);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads triggerQuery before onCreateDialog runs, because initViews chooses the loading
     * animation from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils2.d(TAG, "onCreate: ");
        Bundle arguments = getArguments();
        if (arguments != null) {
            triggerQuery = arguments.getString(INTERACTION_BUNDLE_KEY_TRIGGER_QUERY);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overriding onBackPressed means back never dismisses the dialog. It only asks
        // exitGameIfNeeded to hand over to the activity when a query is pending, and does nothing
        // otherwise.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialogTheme) {
            @Override
            public void onBackPressed() {
                exitGameIfNeeded();
            }
        };
        // Inflated with no parent and filled in by initViews before setContentView, so every view
        // field is set before onActivityCreated sends the first query.
        View root = getActivity().getLayoutInflater().inflate(R.layout.fragment_game_interaction, null);
        initViews(root);
        dialog.setContentView(root);
        // Together with the next line, the dialog closes only through the activity's exit path,
        // never through cancel or an outside tap.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is the screen height minus 90 dp minus the status bar. For example, a 2400 px
        // screen at density 3 with a 90 px status bar gives 2400 - 270 - 90 = 2040 px.
        params.height = DensityUtils.getScreenHeight(getActivity()) - DensityUtils.dpToPx(getActivity(), 90.0F) -
                DensityUtils.getStatusBarHeight(getActivity());
        dialogWindow.setAttributes(params);
        // The keyboard stays closed when the dialog opens; switchToEditMode opens it later through
        // showInputKeyboard.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return dialog;
    }

    /**
     * Sets up the shared chat state, creates uiHandler and starts loading the account icon, then
     * sends the trigger query. Because needHideView is true and the source is 3, sendQuery adds
     * the start_game slot.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils2.d(TAG, "onActivityCreated: ");
        ChatViewStatusManager.getInstance().setChatModeActive(true);
        ChatViewStatusManager.getInstance().setChatScene(true, "jovi_entertainment");
        ChatViewStatusManager.getInstance().setCurrentPosition(-1);
        ChatViewStatusManager.getInstance().setCurrentTag((String) null);
        uiHandler = new ActivityHandler(getActivity());
        fetchAccountIcon();
        ((PlaygroundMainActivity) getActivity()).setCurrentMode(2);
        sendQuery(triggerQuery, true, false, 3);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils2.d(TAG, "onStart: ");
    }


    /**
     * Listeners are registered here and removed in onPause, so card and speech callbacks reach
     * this fragment only while it is resumed. exitGameIfNeeded may leave the game right away if a
     * query was queued while the fragment was in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils2.d(TAG, "onResume: ");
        ((PlaygroundMainActivity) getActivity()).setCurrentMode(2);
        registerListeners();
        ChatViewStatusManager.getInstance().setChatModeActive(true);
        ChatViewStatusManager.getInstance().setChatScene(true, "jovi_entertainment");
        exitGameIfNeeded();
        switchRecordModeIfNeeded();
        // Restarts the loading animation only while the loading image is still on screen; once
        // updateCardView hides it, resume leaves it stopped.
        if (loadingImageView != null && loadingImageView.getVisibility() == View.VISIBLE && loadingAnimation != null) {
            loadingAnimation.start();
        }
    }

    /**
     * Besides unregistering, resetAllStatus cancels recognition and speech, clears every pending
     * handler message and turns off the chat scene. A background trip therefore ends the current
     * voice turn.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtils2.d(TAG, "onPause:");
        ((PlaygroundMainActivity) getActivity()).setCurrentMode(1);
        setRecordViewToIdle();
        unregisterListeners();
        resetAllStatus();
        if (loadingImageView != null && loadingImageView.getVisibility() == View.VISIBLE && loadingAnimation != null) {
            loadingAnimation.stop();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils2.d(TAG, "onStop: ");
        // Stops the round recording animation only if it is running, so a stop without a prior
        // recording does nothing.
        if (recordingRoundView != null && recordingRoundView.isAnimating()) {
            recordingRoundView.stopAnimation();
        }
    }

    /**
     * Takes the last card out of the shared adapter, resets the chat position and active flag, and
     * drops uiHandler's queued keyboard retries. Its messages are cleared before the field is
     * nulled so no retry runs on a dead view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils2.d(TAG, "onDestroy");
        chatCardAdapter.removeCardData(lastCardData);
        ChatViewStatusManager.getInstance().setCurrentPosition(-1);
        ChatViewStatusManager.getInstance().setChatModeActive(false);
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    /**
     * Called only from onCreateDialog. It looks up views, wires listeners and builds the chat list
     * with style type 2, the same type updateCardView stamps on each card.
     */
    private void initViews(View root) {
        SpecialStateBaseUtil.forbidNightMode(root);

        rootLayout = root.findViewById(R.id.chat_full_root);

        loadingImageView = root.findViewById(R.id.game_loading_animation);
        // Must come before reading the drawable, because it may replace the image resource and the
        // AnimationDrawable cast applies to whatever drawable is set afterwards.
        updateLoadingAnimation();
        loadingAnimation = (AnimationDrawable) loadingImageView.getDrawable();
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }

        bottomGroup = root.findViewById(R.id.bottom_group);
        switchInputButton = root.findViewById(R.id.chat_full_switch_input_btn);
        inputAreaShadow = root.findViewById(R.id.bottom_input_area_top_shadow);
        recordButton = root.findViewById(R.id.chat_full_record_btn);
        recordingRoundView = root.findViewById(R.id.chat_full_record_round_view);
        // Links the round view to the record button, so that switchToEditMode and onStop can hide
        // or stop the pair.
        recordButton.setRecordingTogetherView(recordingRoundView);
        SpecialStateBaseUtil.forbidNightMode(recordButton);


        contentScrollLayout = root.findViewById(R.id.contentScrollLayout);
        chatRecyclerView = root.findViewById(R.id.chat_content_rv);
        recommendScrollLayout = root.findViewById(R.id.recommendScrollLayout);
        recommendRecyclerView = root.findViewById(R.id.chat_full_recommend_view);


        recordButton.setOnClickListener(recordClickListener);

        inputEditText = root.findViewById(R.id.etInput);
        inputEditText.setOnEditorActionListener(editorActionListener);

        // These overlay views are declared near the end of the class but are bound here with the
        // rest. Both the overlay and its download button route clicks to onClick.
        scanPictureLayout = root.findViewById(R.id.chat_full_scan_picture_layout);
        scanImageView = root.findViewById(R.id.scan_imageview);
        pictureDownloadButton = root.findViewById(R.id.picture_download_btn);

        scanPictureLayout.setOnClickListener(this);
        pictureDownloadButton.setOnClickListener(this);


        // The touch listener only hides the keyboard in text mode and returns false, so scrolling
        // the chat is not blocked.
        chatRecyclerView.setOnTouchListener(this);
        switchInputButton.setOnClickListener(this);

        cardDataList = new ArrayList<>();
        chatCardAdapter = new ChatCardAdapter(getActivity(), cardDataList, 2);
        chatCardAdapter.setCardItemListener(chatCardListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                DensityUtils.dpToPx(AgentApplication.getContext(), 16.0F), true);
        chatRecyclerView.addItemDecoration(itemDecoration);
        chatRecyclerView.setLayoutManager(linearLayoutManager);
        chatRecyclerView.setAdapter(chatCardAdapter);
    }

    /**
     * Maps the game type of the trigger query to a loading animation. Types 1, 2 and 3 each set
     * their own drawable; type 0 and any other value keep the drawable from the layout.
     */
    private void updateLoadingAnimation() {
        int gameType = PlaygroundDataManager.getInstance().getGameType(triggerQuery);
        LogUtils2.d(TAG, "game name: " + triggerQuery + " game type: " + gameType);
        switch (gameType) {
            case 0:
                break;
            case 1:
                loadingImageView.setImageResource(R.drawable.playground_loading_anmation_list_three);
                break;
            case 2:
                loadingImageView.setImageResource(R.drawable.playground_loading_anmation_list_ice);
                break;
            case 3:
                loadingImageView.setImageResource(R.drawable.playground_loading_anmation_list_jovi);
            default:
                break;
        }
    }


    /**
     * Only for a logged-in account. The callback takes the first entry of the returned list and
     * stores its avatar URL in ChatViewStatusManager. A null or empty list, or a null first entry,
     * leaves the stored icon alone, and a failed load is only logged.
     */
    private void fetchAccountIcon() {
        LogUtils2.d(TAG, "hasLogin: " + AccountUtils.isLoggedIn(AgentApplication.getContext()));
        if (AccountUtils.isLoggedIn(AgentApplication.getContext())) {
            DataManager.getInstance().getAccount(new DataManager.LoadCallback() {
                @Override
                public <T> void onDataLoaded(T data) {
                    if (null != data) {
                        // The loader is generic, so the list type is only assumed here; the check
                        // above covers null but not a list of a different type.
                        List<AccountBean> accounts = (List<AccountBean>) data;
                        if (CollectionUtils.isEmpty(accounts)) {
                            return;
                        }
                        AccountBean account = accounts.get(0);
                        if (account != null) {
                            String url = account.getAvatarUrl();
                            LogUtils2.d(TAG, "get account icon: " + url);
                            ChatViewStatusManager.getInstance().setAccountIcon(url);
                        }
                    }
                }

                @Override
                public void onDataLoadFail() {
                    LogUtils2.e(TAG, "getAccount icon failed");
                }
            });
        }
    }

    /**
     * Paired with unregisterListeners in onPause, so both listeners are added and removed
     * together.
     */
    private void registerListeners() {
        AgentServiceManager.getInstance().addCardDataListener(dataChangeListener);
        AgentServiceManager.getInstance().addSpeechStatusListener(speechStatusListener);
    }

    private void unregisterListeners() {
        AgentServiceManager.getInstance().removeCardDataListener(dataChangeListener);
        AgentServiceManager.getInstance().removeSpeechStatusListener(speechStatusListener);
    }


    /**
     * A static class holding the fragment through a WeakReference, so delayed messages, such as
     * the 7-second timeout or the 5-second screen loop, do not keep a destroyed fragment alive.
     * Messages that need the fragment skip the work once it has been collected.
     */
    private static class FragmentHandler extends Handler {


        private WeakReference<GameInteractionFragment> fragmentRef;

        public FragmentHandler(GameInteractionFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (fragmentRef == null) {
                LogUtils2.e(TAG, "WeakReference is Null");
                return;
            }
            GameInteractionFragment fragment = fragmentRef.get();
            // Message 0 runs the keep-screen-on loop, messages 1 and 8 force the button to idle,
            // and message 2 forces recording. Messages 5 and 6 show toasts and need no fragment.
            switch (msg.what) {
                case 0:
                    if (fragment != null) {
                        fragment.keepScreenOn();
                    }
                    break;
                case 1:
                case MSG_REMOVE_RECORDING_CALLBACK:
                    if (fragment != null) {
                        fragment.updateToIdle();
                    }
                    break;
                case 2:
                    if (fragment != null) {
                        fragment.updateToRecording();
                    }
                    break;
                // Shows the fixed download-failed text from resources; this needs only the
                // application context, so it works after the fragment is gone.
                case 6:
                    String errorString = AgentApplication.getContext().getResources().getString(R.string
                            .download_image_failed);
                    ToastUtils.showToast(AgentApplication.getContext(), errorString, Toast.LENGTH_SHORT);
                    break;
                case 5:
                    // Reads the text from the message bundle key "toasttext"; empty text shows no
                    // toast.
                    String toastText = msg.getData().get("toasttext").toString();
                    if (!TextUtils.isEmpty(toastText)) {
                        ToastUtils.showToast(AgentApplication.getContext(), toastText, Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dispatches by view id. A tap on the picture overlay closes it through scanPicture(""), but
     * only while the overlay is visible.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_full_switch_input_btn) {
            toggleInputMode();
        } else if (id == R.id.picture_download_btn) {
            downloadPicture();
        } else if (id == R.id.chat_full_scan_picture_layout) {
            if (scanPictureLayout.getVisibility() == View.VISIBLE) {
                scanPicture("");
            }
        }
    }

    /**
     * On finger-up over the chat list in text mode, hides the keyboard so the user can read the
     * cards. Returning false leaves the event to the RecyclerView.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.chat_content_rv) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!isVoiceMode) {
                    LogUtils2.d(TAG, "hideInputKeyBoard");
                    hideInputKeyboard(inputEditText);
                }
            }
        }
        return false;
    }

    /**
     * A non-empty query in PlaygroundDataManager is passed to
     * PlaygroundMainActivity.exitGameInteraction. The true result lets status 1 in
     * updateSpeechStatus stop before it changes the record button.
     */
    public boolean exitGameIfNeeded() {
        String query = PlaygroundDataManager.getInstance().getQuery();
        LogUtils2.d(TAG, "exitInteractionGameIfNeed:" + query);
        if (!TextUtils.isEmpty(query)) {
            ((PlaygroundMainActivity) getActivity()).exitGameInteraction(query);
            return true;
        }
        return false;
    }


    /**
     * Card callbacks are declared to throw RemoteException and may arrive off the main thread, so
     * each card is posted to the UI thread. Cards that arrive while the shared show flag is false
     * are dropped after a log line.
     */
    private CardDataNotifier dataChangeListener = new CardDataNotifier.CardDataChangeListener
            () {
        @Override
        public void onDataChangeListener(BaseCardData timerCardData) throws RemoteException {
            final BaseCardData data = timerCardData;
            LogUtils2.d(TAG, "onDataChangeListener:" + data);
            if (ChatViewStatusManager.getInstance().getShowFlag()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCardView(data);
                    }
                });
            } else {
                LogUtils2.d(TAG, "onDataChangeListener showFlag false");
            }
        }
    };


    /**
     * 获取录音状态
     */
    private OnSpeechStatusChangeListener speechStatusListener = new OnSpeechStatusChangeListener.Stub() {
        @Override
        public void onStatusChangeListener(SpeechStatusEvent speechStatusEvent) throws RemoteException {
            final int status = speechStatusEvent.getStatus();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSpeechStatus(status);
                }
            });
        }
    };


    /**
     * Debounced record-button click: it is accepted only when more than 400 ms have passed since
     * the last accepted click and the button is neither animating nor busy. For example, accepted
     * at 800 ms and clicked at 1000 ms gives a 200 ms gap, so the click is ignored. The next click
     * at 1250 ms gives a 450 ms gap and is accepted.
     */
    private View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            currentTouchTime = System.currentTimeMillis();
            long diffDateTime = currentTouchTime - previousTouchTime;
            LogUtils2.v(TAG, "mRecordViewOnTouchListener the diff time is " + diffDateTime
                    + "operation flag " + recordButton.isAnimating());
            if (diffDateTime > minClickIntervalMs && !recordButton.isAnimating() && !recordButton.isBusy()) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("clickid", "5");
                LogUtils2.v(TAG, "mRecordViewOnTouchListener get the status: " + recordButton
                        .getStatus());
                // Any accepted click first stops an active phone search and a ringing playback, so
                // recording never competes with those sounds.
                if (PhoneFinder.getInstance(AgentApplication.getContext()).isFinding()) {
                    PhoneFinder.getInstance(AgentApplication.getContext()).stopFinding();
                }
                if (SpeechPlaybackManager.getInstance().isRinging()) {
                    SpeechPlaybackManager.getInstance().stopRing();
                }
                // Cancels deferred idle and recording changes so they cannot override the state
                // this click is about to set.
                handler.removeMessages(2);
                handler.removeMessages(1);
                // The action depends on the button state. At status 2, or while audio is
                // recording, the button goes to 6 and recognition stops. At 4 the event is
                // reported, the executor is reset and the button goes idle. At 0 a new recognition
                // starts with a short vibration. At 6 the button returns to 0.
                if (recordButton.getStatus() == 2 ||
                        SmartVoiceManager.getInstance().isRecording()) {
                    recordButton.setStatus(6);
                    LogUtils2.e(TAG, "touch stop");
                    AgentServiceManager.getInstance().sendRecognizeStop(true);
                    ChatViewStatusManager.getInstance().setRecordEnabled(false);
                } else if (recordButton.getStatus() == 4) {
                    Map<String, String> properties = new HashMap<>();
                    properties.put("reason", "by_user");
                    DataReportUtil.getInstance().scheduleReport("005|003|01|032", properties);
                    EventDispatcher.getInstance().resetCommandExecutor(3);
                    setRecordViewToIdle();
                } else if (recordButton.getStatus() == 0) {
                    AppSettings.getInstance().setPushEnabled(true);
                    AgentServiceManager.getInstance().startRecognize("05_client");
                    // The vibration runs through TaskExecutor, not inline, so the click handler
                    // returns without waiting for it.
                    TaskExecutor.getInstance().postNormal(this::vibrate);
                } else if (recordButton.getStatus() == 6) {
                    recordButton.setStatus(0);
                }
                // Runs for every accepted click, whichever branch was taken, and only then is the
                // click time stored as the new baseline.
                SmartVoiceManager.getInstance().startListening();
                previousTouchTime = currentTouchTime;
            }
        }

        // Uses the fragment's context at the time the task runs, not when the click happened.
        private void vibrate() {
            AppLaunchUtil2.vibrateShort(getContext());
        }
    };


    /**
     * 文本框事件处理
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_NULL) {//点击发射按钮后发送文字
                String content = inputEditText.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    inputEditText.setText("");
                    ChatViewStatusManager.getInstance().setNeedHideView(false);
                    sendVoiceQuery(content, false, 6);
                }
            }
            return true;
        }
    };

    /**
     * Each card callback only records its click time, and only when more than 1000 ms have passed
     * since the last recorded one. For example, clicks at 0, 600 and 1200 ms leave lastClickTime
     * at 0, 0, then 1200.
     */
    private ChatCardAdapter.CardItemListener chatCardListener = new ChatCardAdapter.CardItemListener() {
        // time of the last click that got past the one-second debounce
        private long lastClickTime = 0L;

        @Override
        public void onItemClick(View view, BaseCardData data, int position) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            if (elapsedRealtime - lastClickTime > 1000L) {
                lastClickTime = elapsedRealtime;
            }
        }

        @Override
        public void onItemLongClick(View view, BaseCardData data, int position) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            if (elapsedRealtime - lastClickTime > 1000L) {
                lastClickTime = elapsedRealtime;
            }
        }

        @Override
        public void onItemChildClick(View view, BaseCardData data, int position) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            if (elapsedRealtime - lastClickTime > 1000L) {
                lastClickTime = elapsedRealtime;
            }
        }
    };

    /**
     * Always stores needHideView, even for a null or empty query, but sends nothing in that case.
     * Source 3 adds the start_game slot. A typed query also adds the server_time_out slot when the
     * system setting "server_time_out_test" is 1, and the setting defaults to 0 when absent.
     */
    private void sendQuery(String query, boolean needHideView, boolean isVoice, int from) {
        ChatViewStatusManager.getInstance().setNeedHideView(needHideView);
        if (!TextUtils.isEmpty(query)) {
            AppSettings.getInstance().setAutoTrigger(true);
            if (from == 3) {
                EventDispatcher.getInstance().putNluSlot("start_game", "1");
            }
            if (!isVoice && Settings.System.getInt(AgentApplication.getContext().getContentResolver(),
                    "server_time_out_test", 0) == 1) {
                EventDispatcher.getInstance().putNluSlot("server_time_out", "1");
            }
            EventDispatcher.getInstance().sendCommand(query, from, isVoice);
        }
    }

    /**
     * needHideView is true while the command is dispatched and is then overwritten with the
     * caller's value, so this order decides what both sendCommand and later readers see.
     */
    private void sendVoiceQuery(String query, boolean needHideView, int from) {
        sendQuery(query, true, true, from);
        ChatViewStatusManager.getInstance().setNeedHideView(needHideView);
    }


    /**
     * The switch button toggles between the two modes depending on isVoiceMode.
     */
    private void toggleInputMode() {
        if (isVoiceMode) {
            switchToEditMode();
        } else {
            switchToVoiceMode();
        }
    }

    /**
     * Shows the record button, hides the text field and keyboard, and re-enables recording and
     * view hiding in the shared state, then reports the switch.
     */
    private void switchToVoiceMode() {

        inputAreaShadow.setVisibility(View.GONE);
        switchInputButton.setImageResource(R.drawable.game_keyboard);
        isVoiceMode = true;
        inputEditText.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        hideInputKeyboard(inputEditText);
        ChatViewStatusManager.getInstance().setRecordEnabled(true);
        ChatViewStatusManager.getInstance().setNeedHideView(true);
        AgentServiceManager.getInstance().reportKeyboardVoice("14_keyboard_voice");
    }

    /**
     * Turns off recording in the shared state and stops any live recognition and speech, so no
     * audio turn continues while typing. It then hides the record views, resets the button to idle
     * and opens the keyboard. The switch icon depends on the current model name.
     */
    private void switchToEditMode() {
        inputAreaShadow.setVisibility(View.VISIBLE);

        if ("xiaoice_mode".equals(ChatViewStatusManager.getInstance().getModelName())) {
            switchInputButton.setImageResource(R.drawable.xiaoice_icon);
            recordButton.applyXiaoIceStyle();
        } else {
            switchInputButton.setImageResource(R.drawable.chat_full_jovi_icon);
        }

        isVoiceMode = false;
        ChatViewStatusManager.getInstance().setRecordEnabled(false);
        if (SmartVoiceManager.getInstance().isRecording()) {
            AgentServiceManager.getInstance().stopRecognize();
        }

        AgentServiceManager.getInstance().stopSpeaking();
        inputEditText.setVisibility(View.VISIBLE);
        recordButton.stopAnimation();

        recordButton.setVisibility(View.GONE);
        recordingRoundView.setVisibility(View.GONE);
        LogUtils2.d(TAG, "switchToEditMode");
        setRecordViewToIdle();
        showInputKeyboard(inputEditText);
    }

    /**
     * The "xiaoice_mode" model name selects record mode 2; any other name, including null, selects
     * mode 0.
     */
    private void switchRecordModeIfNeeded() {
        String recordMode = ChatViewStatusManager.getInstance().getModelName();
        LogUtils2.d(TAG, "switchRecordModeIfNeed:" + recordMode);
        if ("xiaoice_mode".equals(recordMode)) {
            setRecordMode(2);
        } else {
            setRecordMode(0);
        }
    }

    /**
     * 显示输入法
     */
    private void showInputKeyboard(EditText editText) {
        LogUtils2.d(TAG, "showInputKeyboard");
        editText.setFocusable(true);
        editText.post(() -> focusEditText(editText));
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) AgentApplication.getContext().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
        }
        if (!inputMethodManager.showSoftInput(editText, 0)) {
            Runnable runnable = new Runnable() {
                int tryTimes = 1;

                @Override
                public void run() {
                    LogUtils2.d(TAG, "run: ");
                    editText.requestFocus();
                    if (!inputMethodManager.showSoftInput(editText, 0) && tryTimes++ < 10) {
                        uiHandler.postDelayed(this, 100);
                    } else {
                        LogUtils2.d(TAG, "showInputKeyboard tryTimes: " + tryTimes);
                    }
                }
            };
            uiHandler.postDelayed(runnable, 100);
        }
    }

    /**
     * Kept static so the posted lambda holds only the EditText, not the fragment.
     */
    private static void focusEditText(EditText editText) {
        editText.requestFocus();
    }

    /**
     * 关闭输入法
     */
    private void hideInputKeyboard(EditText editText) {
        if (editText != null) {
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) AgentApplication.getContext().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
            }
            boolean isActive = inputMethodManager.isActive();
            LogUtils2.d(TAG, "hideInputKeyBoard :" + isActive);
            if (isActive) {
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    /**
     * 显示推荐词
     */
    public void showRecommend(List<String> recommendList) {
        LogUtils2.d(TAG, "showRecommend: " + ((recommendList == null) ? "null" : recommendList));
        lastRecommendPosition = -1;
        if (recommendList != null && recommendList.size() > 0) {
            //恢复初始化状态
            recommendCommands.clear();
            for (String recommend : recommendList) {
                String content = recommend;
                String screenContent = "";
                try {
                    JSONObject jsonObject = new JSONObject(recommend);
                    content = (String) jsonObject.get("recommend_text");
                    screenContent = (String) jsonObject.get("on_screen");
                } catch (Exception e) {
                    // not JSON: the raw text is used as the content
                }
                recommendCommands.add(new HotComandBean(content, screenContent));
            }
            // The one-time layout listener removes itself on its first callback and reports the
            // items completely visible in the first layout; the scroll listener reports again each
            // time scrolling settles.
            recommendRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                    .OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recommendRecyclerView
                            .getLayoutManager();
                    recommendRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    LogUtils2.d(TAG, "first: " + layoutManager.findFirstVisibleItemPosition() + ", last: " +
                            layoutManager.findLastVisibleItemPosition() + ", last complete: " + layoutManager
                            .findLastCompletelyVisibleItemPosition());
                    reportRecommendExposure(layoutManager.findLastCompletelyVisibleItemPosition(), recommendCommands);
                }
            });
            recommendRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recommendRecyclerView
                                .getLayoutManager();
                        LogUtils2.d(TAG, "first: " + layoutManager.findFirstVisibleItemPosition() + ", last: " +
                                layoutManager.findLastVisibleItemPosition() + ", last complete: " + layoutManager
                                .findLastCompletelyVisibleItemPosition());
                        reportRecommendExposure(layoutManager.findLastCompletelyVisibleItemPosition(), recommendCommands);
                    }
                }
            });
            // The adapter and horizontal layout manager are created on the first call; later calls
            // reuse them and only notify the change.
            recommendScrollLayout.setVisibility(View.VISIBLE);
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            } else {
                recommendAdapter = new ChatRecommendAdapter(getActivity(), recommendCommands);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recommendRecyclerView.setLayoutManager(layoutManager);
                recommendAdapter.setRecommendItemClickListener(recommendItemListener);
                recommendRecyclerView.setAdapter(recommendAdapter);
            }

            // Delayed 100 ms so the chat list scrolls after the strip has appeared and the layout
            // has settled.
            chatRecyclerView.postDelayed(this::scrollToBottom, 100);
        } else {
            recommendScrollLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Skips an empty list, because position count - 1 would be -1.
     */
    private void scrollToBottom() {
        if (chatCardAdapter.getItemCount() > 0) {
            chatRecyclerView.smoothScrollToPosition(chatCardAdapter.getItemCount() - 1);
        }
    }


    /**
     * A suggestion click first takes its text through RecommendCommandUtil; empty text does
     * nothing. When the network is down and the text equals the network_setting string, wireless
     * settings open instead of sending a query. Otherwise the text is sent as source 1, and a
     * click report is built from the current vertical payload.
     */
    private ChatRecommendAdapter.RecommendItemClickListener recommendItemListener = new ChatRecommendAdapter
            .RecommendItemClickListener() {
        @Override
        public void onItemClick(View view, int position, HotComandBean cmd) {
            if (cmd != null) {
                String item = RecommendCommandUtil.INSTANCE.getRecommendText(cmd.getContent());
                if (!TextUtils.isEmpty(item)) {
                    if (!AgentServiceManager.getInstance().isNetworkAvailable() && AgentApplication.getContext().getString(R
                            .string.network_setting).equals(item)) {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        if (ActivityFlagUtil.isNewTaskNeeded()) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent);
                        return;
                    }
                    sendVoiceQuery(item, true, 1);
                    Map<String, String> map = new HashMap<>();
                    map.put("content", item);
                    map.put("type", "2");
                    map.put("pro_id", AppIdManager.getInstance()
                            .getProId());
                    LocalSceneItem incrementalRawItem = EventDispatcher.getInstance()
                            .getCurrentVerticalPayloadNotClear();
                    String action = "";
                    String nluText = "";
                    String dropping = "";
                    String intention = "";
                    if (incrementalRawItem != null) {
                        action = incrementalRawItem.getAction();
                        nluText = incrementalRawItem.getNlg() != null && incrementalRawItem.getNlg()
                                .containsKey("asr") ? incrementalRawItem.getNlg().get("asr") : "";
                    }
                    if (!TextUtils.isEmpty(action)) {
                        // Splits the action at its first dot: "qa.general_qa" gives dropping "qa"
                        // and intention "general_qa". An action with no dot leaves both empty.
                        int dotPosition = action.indexOf(".");
                        if (dotPosition >= 0) {
                            dropping = action.substring(0, dotPosition);
                            intention = action.substring(dotPosition + 1, action.length());
                        }
                    }
                    map.put("dropping", dropping);
                    map.put("intension", intention);
                    map.put("query", nluText);
                    map.put("source", "4");
                    // For qa intents the secondary fields come from the payload's slots.
                    // general_qa uses service_scene and service_intent, baidu_qa uses srcIntentKey
                    // for both, and any other qa intention copies the intention into both.
                    if (TextUtils.equals("qa", dropping) && TextUtils.equals("general_qa", intention)) {
                        map.put("drooping_2", incrementalRawItem != null ? incrementalRawItem.getSlot()
                                .get("service_scene") : null);
                        map.put("intent_2", incrementalRawItem != null ?
                                incrementalRawItem
                                        .getSlot().get("service_intent") : null);
                    } else if (TextUtils.equals("qa", dropping) && TextUtils.equals
                            ("baidu_qa", intention)) {
                        map.put("drooping_2", incrementalRawItem != null ? incrementalRawItem.getSlot()
                                .get("srcIntentKey") : null);
                        map.put("intent_2", incrementalRawItem != null ?
                                incrementalRawItem
                                        .getSlot().get("srcIntentKey") : null);
                    } else if (TextUtils.equals("qa", dropping)) {
                        map.put("drooping_2", intention);
                        map.put("intent_2", intention);
                    }
                    map.put("sessionid", AgentSessionInfo.getRequestId());
                    DataReportUtil.getInstance().scheduleReport("067|001|01|032", map);
                }
            }
        }
    };

    /**
     * Reports only items past the last reported position and joins their texts with "|". For five
     * items with last -1 and position 2, items 0 to 2 give "a|b|c" and last becomes 2; a later
     * position 4 adds "d|e". Position -1, meaning nothing fully visible, reports nothing.
     */
    private void reportRecommendExposure(int position, List<HotComandBean> recommendList) {
        if (position > lastRecommendPosition) {
            StringBuilder sb = new StringBuilder();
            Map<String, String> map = new HashMap<>();
            // The loop walks a copy of the list and stops at its size, so a position beyond the
            // list adds no text.
            List<HotComandBean> recommend = new ArrayList<>(recommendList);
            int size = recommend.size();
            for (int i = lastRecommendPosition + 1; i <= position && i < size; i++) {
                String text = recommend.get(i).getContent();
                if (sb.length() < 1) {
                    sb.append(text);
                } else {
                    sb.append("|").append(text);
                }
            }
            // Stores the position even when it lies beyond the list size, so those later indexes
            // are counted as reported.
            lastRecommendPosition = position;
            map.put("content", sb.toString());
            map.put("type", "2");
            map.put("pro_id", AppIdManager.getInstance().getProId());
            LocalSceneItem incrementalRawItem = EventDispatcher.getInstance()
                    .getCurrentVerticalPayloadNotClear();
            String action = "";
            String nluText = "";
            String dropping = "";
            String intention = "";
            if (incrementalRawItem != null) {
                action = incrementalRawItem.getAction();
                nluText = incrementalRawItem.getNlg() != null && incrementalRawItem
                        .getNlg().containsKey("asr") ? incrementalRawItem.getNlg().get("asr") : "";
            }
            if (!TextUtils.isEmpty(action)) {
                int dotPosition = action.indexOf(".");
                if (dotPosition >= 0) {
                    dropping = action.substring(0, dotPosition);
                    intention = action.substring(dotPosition + 1, action.length());
                }
            }
            map.put("dropping", dropping);
            map.put("intension", intention);
            map.put("query", nluText);
            map.put("sessionid", AgentSessionInfo.getRequestId());
            map.put("source", "4");
            if (TextUtils.equals("qa", dropping) && TextUtils.equals("general_qa", intention)) {
                map.put("drooping_2", incrementalRawItem != null ? incrementalRawItem.getSlot()
                        .get("service_scene") : null);
                map.put("intent_2", incrementalRawItem != null ?
                        incrementalRawItem
                                .getSlot().get("service_intent") : null);
            } else if (TextUtils.equals("qa", dropping) && TextUtils.equals
                    ("baidu_qa", intention)) {
                map.put("drooping_2", incrementalRawItem != null ? incrementalRawItem.getSlot()
                        .get("srcIntentKey") : null);
                map.put("intent_2", incrementalRawItem != null ?
                        incrementalRawItem
                                .getSlot().get("srcIntentKey") : null);
            } else if (TextUtils.equals("qa", dropping)) {
                map.put("drooping_2", intention);
                map.put("intent_2", intention);
            }
            // The analytics fields here match those in the click report, plus the joined exposure
            // text.
            DataReportUtil.getInstance().scheduleReport("067|001|02|032", map);
        }
    }

    /**
     * Run from onPause. It hides the keyboard, stops the chat display, sets record mode 0 and mode
     * 1, and turns off the chat scene. removeCallbacksAndMessages(null) clears every message,
     * which already covers the two single removals. Recognition and speech are cancelled unless
     * the minimized float view is attached or the find-phone screen is showing.
     */
    public void resetAllStatus() {
        LogUtils2.d(TAG, "resetAllStatus");
        hideInputKeyboard(inputEditText);
        ChatDisplayManger.getInstance().stopChatDisplay();
        ChatViewStatusManager.getInstance().setChatModeActive(false);
        setRecordMode(0);
        AppSettings.getInstance().setAutoTrigger(true);
        ChatViewStatusManager.getInstance().setChatScene(false, null);
        if (handler != null) {
            handler.removeMessages(4);
            handler.removeMessages(0);
            handler.removeCallbacksAndMessages(null);
        }
        ((PlaygroundMainActivity) getActivity()).setCurrentMode(1);
        if (!FloatWindowManager.getInstance().isMinFloatViewAttached() && !FindPhoneActivity
                .isShowing) {
            AgentServiceManager.getInstance().cancelRecognize();
            AgentServiceManager.getInstance().stopSpeaking();
        }
    }

    /**
     * Hops to the UI thread because handler messages and callers may run elsewhere. It does not
     * reset the button while audio is still recording, so a late idle message cannot override an
     * active session.
     */
    public void updateToIdle() {
        LogUtils2.v(TAG, "force updateToIdle!!!");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isRecording = SmartVoiceManager.getInstance().isRecording();
                if (recordButton != null && !isRecording) {
                    recordButton.setStatus(0);
                }
            }
        });
    }


    /**
     * Sets status 2 on the UI thread without checking the recording state, unlike updateToIdle.
     */
    public void updateToRecording() {
        LogUtils2.v(TAG, "updateToRecording!!!");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recordButton != null) {
                    recordButton.setStatus(2);
                }
            }
        });
    }

    /**
     * 设置控件变换成待机
     */
    public void setRecordViewToIdle() {
        LogUtils2.d(TAG, "setRecordViewToIdle");
        if (recordButton != null) {
            handler.removeMessages(2);
            handler.removeMessages(1);
            if (recordButton.isAnimating()) {
                handler.sendEmptyMessageDelayed(1,
                        recordButton.getTransitionAnimationMaxTime());
            } else {
                recordButton.setStatus(0);
            }
        }
    }

    /**
     * 设置控件变换成录音动画的特效
     */
    public void setIdleToRecording() {
        LogUtils2.d(TAG, "setIdleToRecording");
        if (recordButton != null) {
            handler.removeMessages(2);
            handler.removeMessages(1);
            if (recordButton.isAnimating()) {
                handler.sendEmptyMessageDelayed(2,
                        recordButton.getTransitionAnimationMaxTime());
            } else {
                recordButton.setStatus(2);
            }
        }
    }

    /**
     * 设置控件的模式，主要为语音助手模式和小冰小信模式
     */
    public void setRecordMode(final int mode) {
        LogUtils2.d(TAG, "setModel:" + mode);
        if (recordButton != null) {
            recordButton.post(new Runnable() {
                @Override
                public void run() {
                    recordButton.setMode(mode);
                }
            });
        }
    }

    /**
     * Removing the pending message first keeps only one keep-screen-on loop running, however often
     * statuses call this.
     */
    public void postKeepScreenOn() {
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    /**
     * Wakes the screen, then reschedules itself after 5 s. Operator precedence makes the condition
     * (button present and status 2) or the agent running, so the loop continues while the agent
     * runs even without a button.
     */
    private void keepScreenOn() {
        LogUtils2.i(TAG, "MSG_KEEP_SCREEN_ON");
        AppLaunchUtil2.wakeScreenAt(AgentApplication.getContext(), SystemClock.uptimeMillis());
        if (recordButton != null && recordButton.getStatus() ==
                2 || SmartVoiceManager.getInstance().isAgentRunning()) {
            handler.sendEmptyMessageDelayed(0, keepScreenOnDelayMs);
        }
    }

    /**
     * 更新界面展示
     */
    public void updateCardView(BaseCardData cardData) {
        LogUtils2.d(TAG, "updateCardView: " + cardData);
        cardData.setChatFlag(true);
        cardData.setStyleType(2);
        boolean needRemoveRecording = true;
        if (cardData instanceof AskCardData) {
            if (ChatViewStatusManager.getInstance().isIgnoreAskCard()) {
                ChatViewStatusManager.getInstance().setIgnoreAskCard(false);
                return;
            }
            needRemoveRecording = false;
        } else {
            needRemoveRecording = !TextUtils.isEmpty(PlaygroundDataManager.getInstance().getQuery());
            LogUtils2.d(TAG, "updateCardView:needRemoveRecording:" + needRemoveRecording);
            showRecommend(cardData.getRecommendList());
        }
        //遇到错误的时候普通气泡不显示，显示alert提示框，气泡消失
        if (cardData instanceof AnswerCardData
                && ((AnswerCardData) cardData).isErrorCard()) {
            // An error answer is not added to the chat. Its text is turned into an alert and sent
            // through a local broadcast, and the method returns before any views change.
            String text = String.valueOf(((AnswerCardData) cardData).getTextContent());
            AlertDisplayData alert = PlaygroundDataManager.getInstance().createAlert(text);
            Intent intent = new Intent("ACTION_SHOW_ALERT");
            intent.putExtra("alert_data", alert);
            LocalBroadcastManager.getInstance(AgentApplication.getContext()).sendBroadcast(intent);
            return;
        }
        // The first card that keeps the input reveals the content and controls and ends the
        // loading animation. A card that removes the input never does this.
        if (contentScrollLayout.getVisibility() != View.VISIBLE && !needRemoveRecording) {
            contentScrollLayout.setVisibility(View.VISIBLE);
            bottomGroup.setVisibility(View.VISIBLE);

            if (loadingAnimation != null) {
                loadingAnimation.stop();
            }
            loadingImageView.setVisibility(View.GONE);
        }
        lastCardData = cardData;
        chatCardAdapter.addCardData(cardData);
        chatRecyclerView.smoothScrollToPosition(chatCardAdapter.getItemCount() - 1);
        // When leaving, the keyboard closes and the record button and bottom controls hide.
        // Otherwise the record mode is matched to the current model again.
        if (needRemoveRecording) {
            hideInputKeyboard(inputEditText);
            recordButton.resetStatus();
            recordButton.stopAnimation();
            recordButton.setVisibility(View.GONE);
            bottomGroup.setVisibility(View.GONE);
        } else {
            switchRecordModeIfNeeded();
        }
    }

    /**
     * 更新录音状态
     */
    public void updateSpeechStatus(int status) {
        LogUtils2.d(TAG, "updateSpeechStatus: " + status);
        switch (status) {
            case 18:
                LogUtils2.d(TAG, "the speech status is: STATUS_TTS_OVER");
                LogUtils2.d(TAG, "updateSpeechStatus: " + ChatViewStatusManager.getInstance()
                        .getShowFlag() + ChatViewStatusManager.getInstance().getCurrentTag());
                break;
            case 15:
                LogUtils2.d(TAG, "the speech status is: STATUS_TTS_START");
                postKeepScreenOn();
                if (recordButton.getStatus() != 5) {
                    setRecordViewToIdle();
                }
                break;
            case 1:
                LogUtils2.d(TAG, "the speech status is: STATUS_RECOGNIZE_START");
                // Recognition start keeps the screen on, may exit the game and return, starts the
                // recording animation and forces voice mode so the record button is shown.
                postKeepScreenOn();
                if (exitGameIfNeeded()) {
                    return;
                }
                if (recordButton.getStatus() != 2
                        || SmartVoiceManager.getInstance().isRecording()) {
                    setIdleToRecording();
                }
                if (!isVoiceMode) {
                    switchToVoiceMode();
                }

                ChatViewStatusManager.getInstance().setRecordEnabled(true);
                ChatViewStatusManager.getInstance().setNeedHideView(true);
                break;
            case 4:
                LogUtils2.d(TAG, "the speech status is: STATUS_RECOGNIZE_END");
                postKeepScreenOn();
                if (recordButton.getStatus() == 2) {
                    recordButton.setStatus(6);
                    handler.sendEmptyMessageDelayed(MSG_REMOVE_RECORDING_CALLBACK, recognizeEndTimeoutMs);
                }
                break;
            case 12:
                LogUtils2.d(TAG, "the speech status is: STATUS_RECOGNIZE_CANCEL");
                setRecordViewToIdle();
                break;
            case 10:
            case 11:
            case 13:
            case 23:
                LogUtils2.d(TAG, "the speech status is: STATUS_RECOGNIZE_ERROR");
                setRecordViewToIdle();
                handler.removeMessages(MSG_REMOVE_RECORDING_CALLBACK);
                AgentServiceManager.getInstance().notifyRecognizeError();
                break;
            case 7:
                LogUtils2.d(TAG, "the speech status is: STATUS_RECOGNIZE_ERROR_DONT_SPEAK");
                // A no-speech result is ignored while the button is at 6 or 5; otherwise the
                // button goes idle and the timeout is cancelled.
                if (recordButton.getStatus() != 6) {
                    if (recordButton.getStatus() != 5) {
                        setRecordViewToIdle();
                        handler.removeMessages(MSG_REMOVE_RECORDING_CALLBACK);
                    }
                }
                break;
            case 3:
                LogUtils2.d(TAG, "the speech status is: STATUS_PARALLEL_RESULT");
                // Recording is re-enabled on a partial result only while the record button is
                // shown, so it stays disabled in text mode.
                if (recordButton.getVisibility() == View.VISIBLE) {
                    ChatViewStatusManager.getInstance().setRecordEnabled(true);
                }
                break;
            case 6:
                LogUtils2.d(TAG, "the speech status is: STATUS_NLU_RESULT");
                break;
            case 21:
                LogUtils2.d(TAG, "the speech status is: STATUS_RECOGNIZE_RESTART");
                break;
            case 20:
                LogUtils2.d(TAG, "the speech status is: STATUS_TTS_OVER");
                LogUtils2.d(TAG, "updateSpeechStatus: " + ChatViewStatusManager.getInstance()
                        .getShowFlag() + ChatViewStatusManager.getInstance().getCurrentTag());
            default:
                break;
        }
    }

    /**
     * Removes this observer from the previous model so progress from two models is never
     * delivered. LiveData ties the new observation to this fragment's lifecycle and drops it when
     * the fragment is destroyed.
     */
    public void bindViewModel(GameMainViewModel viewModel) {
        if (this.viewModel != null) {
            this.viewModel.progressLiveData.removeObserver(this);
        }
        this.viewModel = viewModel;
        viewModel.progressLiveData.observe(this, this);
    }

    @Override
    public void onChanged(GameProgressData data) {
        onGameProgressChanged(data);
    }

    /**
     * Hook for game progress values; it currently does nothing.
     */
    public void onGameProgressChanged(GameProgressData data) {
    }

    /**
     * True once updateCardView has revealed the content, since only it changes that visibility
     * here.
     */
    public boolean isContentVisible() {
        return contentScrollLayout.getVisibility() == View.VISIBLE;
    }

    private View scanPictureLayout;
    private ImageView scanImageView;
    private Button pictureDownloadButton;

    /**
     * A non-empty URL shows the picture overlay, stores the URL for downloadPicture, hides the
     * record button and turns the status bar black while loading with placeholder and error
     * images. An empty URL closes the overlay, restores the record button and default image, and
     * resets the status bar.
     */
    private void scanPicture(String imageUrl) {
        LogUtils2.d(TAG, "scanPicture: " + imageUrl);
        if (!TextUtils.isEmpty(imageUrl)) {
            recordButton.setVisibility(View.GONE);
            recordButton.stopAnimation();
            scannedPictureUrl = imageUrl;
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.color_black));
            ImageLoader.getInstance().loadFitCenterWithError(AgentApplication.getContext(), imageUrl, scanImageView,
                    R.drawable.ic_jovi_va_search_picture_transparent, R.drawable
                            .ic_jovi_va_png_search_avatar_default_full_width);
            scanPictureLayout.setVisibility(View.VISIBLE);
        } else {
            recordButton.setVisibility(View.VISIBLE);
            recordButton.startAnimation();
            scanPictureLayout.setVisibility(View.GONE);
            scanImageView.setImageResource(R.drawable.ic_jovi_va_png_search_avatar_default_full_width);
            setFullscreenStatusBar();
        }
    }

    /**
     * Does nothing without a stored URL. When ActivityFlagUtil.isAtLeastTiramisu() is true it
     * needs READ_MEDIA_IMAGES, otherwise read and write external storage. Missing permissions are
     * requested with code 500 and the result goes to onPermissionResult. Otherwise SaveImageTask
     * runs on the IO scheduler with the handler for its messages.
     */
    private void downloadPicture() {
        if (!TextUtils.isEmpty(scannedPictureUrl) && scannedPictureUrl != null) {
            LogUtils2.i(TAG, "download url: " + scannedPictureUrl);
            String[] permissions = null;
            if (ActivityFlagUtil.isAtLeastTiramisu()) {
                if (!PermissionRequester.hasMediaImagesPermission()) {
                    permissions = new String[]{
                            "android.permission.READ_MEDIA_IMAGES"
                    };
                }
            } else {
                if (!PermissionRequester.hasStoragePermission()) {
                    permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"};
                }
            }
            if (permissions != null) {
                PermissionRequester.requestPermission(permissions, 500, null, false, false,
                        (requestCode, permissions1, grantResults) -> onPermissionResult(500,
                                requestCode, permissions1, grantResults));
            } else {
                SchedulerProvider.executeIo(new SaveImageTask(handler, scannedPictureUrl));
            }
        }
    }

    /**
     * Ignores results for other request codes and checks only the first grant result. A denial is
     * logged and nothing is saved.
     */
    private void onPermissionResult(int expectRequestCode, int requestCode, String[] permissions,
                                    int[] grantResults) {
        if (requestCode == expectRequestCode) {
            if (grantResults != null && grantResults.length > 0 && (grantResults[0] == PackageManager
                    .PERMISSION_GRANTED)) {
                SchedulerProvider.executeIo(new SaveImageTask(handler, scannedPictureUrl));
            } else {
                LogUtils2.d(TAG, "request external storage permission fail !");
            }
        }
    }

    /**
     * 复原状态栏颜色
     */
    private void setFullscreenStatusBar() {
        Window window = getActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }


}
