/*
 * Lets the user type or dictate a custom command for the connected TWS device, has the server
 * check it, and saves it through the shared view model. onFinishInflate binds the child views and
 * wires the click, touch and text listeners, the newline input filter and the example adapter. The
 * text watcher keeps the clear icon, the two complete buttons and the too-long warning in step
 * with the input, and after dictation it keeps only the newly added text. A click on either
 * complete button calls checkAndSaveCommand, then onCommandCheckResult, then saveCommand, then
 * onCommandSaved, with the server calls on the IO scheduler and their results on the main thread.
 * onClick reads the view model's MAC bean, so setViewModel must be called before the complete
 * buttons can be clicked.
 */
package com.vivo.agent.business.twscommand.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.model.bean.MacBean;
import com.vivo.agent.base.model.bean.SkillDetailBean;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.base.util.IoUtils;
import com.vivo.agent.base.touch.ViewListenerHolder;
import com.vivo.agent.business.twscommand.model.TwsCommandStatus;
import com.vivo.agent.business.twscommand.adapter.TwsExampleInputAdapter;
import com.vivo.agent.business.twscommand.viewmodel.TwsCommandViewModel;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.state.WindowState;
import com.vivo.agent.intentparser.DictationCommandBuilder;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.vivowidget.AnimButton;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwsCreateCommandView extends ConstraintLayout implements View.OnClickListener {

    private static final String TAG = "TwsCreateCommandView";

    private Context mContext;
    /**
     * Shared with the hosting page; it supplies the MAC bean, the check and save calls, and the
     * LiveData that onCommandSaved and the official-command link update.
     */
    private TwsCommandViewModel mTwsCommandViewModel;
    private RecyclerView mExampleList;
    private EditText mEditText;
    private ImageView mClearIcon;
    private ImageView mVoiceIcon;
    private TextView mTooLongText;
    private AnimButton mCompleteButton;
    private AnimButton mCompleteReviewButton;
    private TextView mAddOfficialCommandText;
    private TwsExampleInputAdapter mInputAdapter;
    /**
     * The adapter is handed this same list instance in onFinishInflate, so setExampleList refills
     * it in place instead of replacing it.
     */
    private final List<SkillDetailBean> mExampleData = new ArrayList<>();
    private InputMethodManager mInputManager;
    private ViewListenerHolder mClearIconListener;
    private ViewListenerHolder mVoiceIconListener;
    // 快捷语音指令
    private boolean mIsDictation = false;
    /**
     * Length of the field's text just before the latest change while dictating; afterTextChanged
     * cuts this many characters off to keep only the dictated part.
     */
    private int mPrefix;

    public TwsCreateCommandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Passes null attrs to the two-argument constructor, which passes defStyleAttr 0 to the
     * three-argument one.
     */
    public TwsCreateCommandView(Context context) {
        this(context, null);
        mContext = context;
    }

    public TwsCreateCommandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    public void setViewModel(TwsCommandViewModel viewModel) {
        mTwsCommandViewModel = viewModel;
    }

    public void setCompleteEnable(boolean isEnable) {
        // Before onFinishInflate has bound the buttons, this returns without doing anything.
        if (mCompleteButton == null || mCompleteReviewButton == null) {
            return;
        }
        mCompleteButton.setEnabled(isEnable);
        mCompleteReviewButton.setEnabled(isEnable);
        if (isEnable) {
            mCompleteButton.setAlpha(1f);
            mCompleteReviewButton.setAlpha(1f);
        } else {
            // Disabled buttons are dimmed to 30% opacity. Both buttons always share the same
            // enabled state.
            mCompleteButton.setAlpha(0.3f);
            mCompleteReviewButton.setAlpha(0.3f);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mExampleList = findViewById(R.id.tws_example_list);
        mEditText = findViewById(R.id.tws_edit_text);
        mTooLongText = findViewById(R.id.tws_text_too_long);
        mClearIcon = findViewById(R.id.tws_clear_icon);
        mVoiceIcon = findViewById(R.id.tws_voice_icon);
        mCompleteButton = findViewById(R.id.tws_command_complete);
        mAddOfficialCommandText = findViewById(R.id.tws_add_official_command_text);
        mCompleteReviewButton = findViewById(R.id.tws_command_complete_review);
        // The field starts empty, so the clear icon and the complete buttons start hidden or
        // disabled. The watcher changes them once text arrives.
        mClearIcon.setVisibility(GONE);
        mCompleteButton.setOnClickListener(this);
        mCompleteReviewButton.setOnClickListener(this);
        mAddOfficialCommandText.setOnClickListener(this);
        setCompleteEnable(false);
        mEditText.addTextChangedListener(mTextWatcher);
        mEditText.setOnTouchListener(mOnTouchListener);
        // Appends the newline-rejecting filter after any filters the layout already set.
        addTextFilter(mEditText);
        mClearIconListener = new ViewListenerHolder(mClearIcon, this::onClearIconClick);
        mVoiceIconListener = new ViewListenerHolder(mVoiceIcon, this::onVoiceIconClick);

        ImageView icon = findViewById(R.id.tws_icon);
        // Outside the foldable's inner screen, the icon is centred horizontally and pinned to the
        // parent's top with a 10 dp margin.
        if (!DeviceUtils.isFoldInnerScreen()) {
            LayoutParams lp = (LayoutParams) icon.getLayoutParams();
            lp.startToStart = LayoutParams.PARENT_ID;
            lp.endToEnd = LayoutParams.PARENT_ID;
            lp.topToTop = LayoutParams.PARENT_ID;
            lp.topMargin = AppLauncher.dpToPx(10);
            icon.setLayoutParams(lp);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(AgentApplication.getAppContext());
        mExampleList.setLayoutManager(layoutManager);
        mInputAdapter = new TwsExampleInputAdapter();
        mExampleList.setAdapter(mInputAdapter);
        // The adapter and this view share one list, so notifyDataSetChanged is enough to show
        // later refills.
        mInputAdapter.dataList = mExampleData;
        mInputAdapter.notifyDataSetChanged();
    }

    private void onClearIconClick(View view) {
        clearInput();
    }

    private void onVoiceIconClick(View view) {
        if (mTwsCommandViewModel != null) {
            // Reports code "1", the dictation entry of the example input, before dictation starts.
            mTwsCommandViewModel.reportClick("1");//示例输入-口述入口
        }
        startDictation();
    }

    public void setExampleList(List<SkillDetailBean> exampleList) {
        mExampleData.clear();
        // Needs onFinishInflate to have run first, because mInputAdapter is created there.
        mExampleData.addAll(exampleList);
        mInputAdapter.notifyDataSetChanged();
    }

    private final TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Called before every change. Outside dictation, or when the field is empty, the
            // prefix is 0, so the whole text counts as new.
            if (mIsDictation && mEditText != null && !TextUtils.isEmpty(s)) {
                mPrefix = s.length();
            } else {
                mPrefix = 0;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text hides the clear icon and disables both complete buttons.
            if (s.length() <= 0) {
                if (mClearIcon != null) {
                    mClearIcon.setVisibility(GONE);
                }
                setCompleteEnable(false);
            } else {
                if (mClearIcon != null) {
                    mClearIcon.setVisibility(VISIBLE);
                }
                // Text counts as a valid command only if something is left after
                // IoUtils.removePunctuation and trim. For example, text that is only punctuation
                // and spaces keeps the buttons disabled.
                if (!TextUtils.isEmpty(IoUtils.removePunctuation(s.toString()).trim())) {
                    setCompleteEnable(true);
                } else {
                    setCompleteEnable(false);
                }
                if (mTooLongText != null) {
                    // 25 or more characters shows the warning but does not block input or saving.
                    if (s.length() >= 25) {
                        mTooLongText.setVisibility(VISIBLE);
                    } else {
                        mTooLongText.setVisibility(GONE);
                    }
                }
            }
            // Undoes the global state that startDictation set: dictation mode off, float window
            // removed, menu flag cleared.
            if (mIsDictation) {
                DictationCommandBuilder.getInstance().setIsDictationMode(false);
                FloatWindowManager.getInstance().removeFloatWindow();
                SpecialStateBaseUtil.setMenuFlag(false);
                String result = null;
                if (!TextUtils.isEmpty(s)) {
                    // Example: the field held "hi" (prefix 2) and now reads "hi turn up".
                    // substring(2) gives " turn up", which trims to "turn up". If the text did not
                    // grow past the prefix, all of it is used.
                    if (s.length() > mPrefix) {
                        result = s.toString().substring(mPrefix);
                    } else {
                        result = s.toString();
                    }

                    result = result.trim();
                }
                if (mEditText != null && !TextUtils.isEmpty(result)) {
                    // Detaching the watcher keeps setText from re-entering this method. The
                    // too-long check is repeated below because that re-entry no longer happens.
                    mEditText.removeTextChangedListener(this);
                    mEditText.setText(result);
                    int length = result.length();
                    mEditText.setSelection(length);
                    if (mTooLongText != null) {
                        if (length >= 25) {
                            mTooLongText.setVisibility(VISIBLE);
                        } else {
                            mTooLongText.setVisibility(GONE);
                        }
                    }
                    mEditText.addTextChangedListener(this);
                    // Only a non-empty result ends dictation. If the result is empty, mIsDictation
                    // stays true and the next change is again treated as dictated text.
                    mIsDictation = false;
                }
            }
        }
    };

    private final OnTouchListener mOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            requestEditFocus();
            // Returning false leaves the touch to the EditText, so cursor placement still works
            // while focus and the keyboard are requested.
            return false;
        }
    };

    public void setCommandContent(String content) {
        // Empty content is ignored. setText fires the watcher, which updates the clear icon and
        // the button state.
        if (mEditText != null && !TextUtils.isEmpty(content)) {
            mEditText.setText(content);
            int length = content.length();
            if (length >= 25) {
                mTooLongText.setVisibility(VISIBLE);
            } else {
                mTooLongText.setVisibility(GONE);
            }
        }
    }

    /**
     * Puts the app into dictation mode, shows the float window in its dictation state, starts
     * recognition, vibrates briefly on a background task and pauses the listener. Setting
     * mIsDictation makes the watcher handle the next text change as dictated input.
     */
    private void startDictation() {
        DictationCommandBuilder.getInstance().setIsDictationMode(true);
        DictationCommandBuilder.getInstance().setWriteSuccessExit(true);
        FloatWindowManager.getInstance().showFloatWindow(-1, 2, true);
        FloatWindowManager.getInstance().setWindowState(WindowState.DictationState.INSTANCE);
        SpecialStateBaseUtil.setMenuFlag(true);
        AgentServiceManager.getInstance().startRecognize("04_float");
        TaskExecutor.getInstance().postNormal(() -> AppLaunchUtil2.vibrateShort(AgentApplication.getAppContext()));
        SmartVoiceManager.getInstance().pauseListening();
        mIsDictation = true;
    }

    private void clearInput() {
        if (mEditText != null) {
            // Setting empty text makes the watcher hide the clear icon and disable the complete
            // buttons.
            mEditText.setText("");
            mEditText.requestFocus();
        }
    }

    public void saveCommand(String text) {
        // Without a view model or a connected device's MAC bean there is nothing to attach the
        // command to, so this returns silently.
        if (mTwsCommandViewModel == null) {
            return;
        }
        MacBean macBean = mTwsCommandViewModel.getMacBean();
        if (macBean == null) {
            return;
        }
        final SkillDetailBean save = new SkillDetailBean();
        save.setMac(macBean.getMac());
        save.setDeviceName(macBean.getDeviceName());
        save.setContent(text);
        // A user command is stored already marked "checked" with official set to "no", because the
        // server check in onCommandCheckResult has already passed.
        save.setCheckStatus("checked");
        save.setOfficial("no");
        // The save runs on the IO scheduler. On success, onCommandSaved runs on the main thread
        // with the returned id. A failure is only logged.
        mTwsCommandViewModel.saveCommand(save).subscribeOn(SchedulerProvider.getIoScheduler()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(id -> onCommandSaved(save, id),
                        error -> LogUtils2.error(TAG, "save command error:", error));
    }

    /**
     * 检测指令是否合法
     */
    private void checkAndSaveCommand(final String text, final boolean isAddAndTest) {
        // With no network a toast is shown and no check is sent. The check below needs the server.
        if (!NetworkUtils.isNetworkAvailable()) {
            LogUtils2.debug(TAG, "do check and save net invalid");
            ToastUtils.showToast(AgentApplication.getAppContext(),
                    AgentApplication.getAppContext().getResources().getString(R.string.net_error), 0);
            return;
        }
        // Empty text, or no view model, ends here silently. The caller passes trimmed text.
        if (!TextUtils.isEmpty(text) && mTwsCommandViewModel != null) {
            mTwsCommandViewModel.checkCommand(text).subscribeOn(SchedulerProvider.getIoScheduler()).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(
                            result -> onCommandCheckResult(text, isAddAndTest, result),
                            error -> onCheckError(error));

        }
    }

    @Override
    public void onClick(View view) {
        // Trimmed so that leading and trailing spaces are neither checked nor saved.
        String text = mEditText.getText().toString().trim();
        int id = view.getId();
        if (id == R.id.tws_command_complete) {
            //完成
            if (mTwsCommandViewModel.getMacBean() == null) {
                ToastUtils.showToast(mContext, mContext.getString(R.string.tws_notify_when_not_connect), 2000);
                return;
            }
            if (mTwsCommandViewModel != null) {
                // Codes "3" and "4" tell the plain complete button apart from the
                // complete-and-listen button.
                mTwsCommandViewModel.reportClick("3");
            }
            checkAndSaveCommand(text, false);
        } else if (id == R.id.tws_command_complete_review) {
            //完成并试听
            if (mTwsCommandViewModel.getMacBean() == null) {
                ToastUtils.showToast(mContext, mContext.getString(R.string.tws_notify_when_not_connect), 2000);
                return;
            }
            if (mTwsCommandViewModel != null) {
                mTwsCommandViewModel.reportClick("4");
            }
            checkAndSaveCommand(text, true);
        } else if (id == R.id.tws_add_official_command_text) {
            // 从自定义指令 页面跳回到官方指令页面
            if (mTwsCommandViewModel != null) {
                // Setting selectedPage to "2" makes the page observing it switch back to the
                // official commands.
                mTwsCommandViewModel.selectedPage.setValue("2");
                mTwsCommandViewModel.reportClick("2");
            }
        }
    }

    private InputMethodManager getInputManager() {
        // Fetched lazily from the EditText's context and cached. It stays null while mEditText is
        // null.
        if (mInputManager == null) {
            if (mEditText != null) {
                mInputManager = (InputMethodManager) mEditText.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
            }
        }
        return mInputManager;
    }

    private void requestEditFocus() {
        if (mEditText != null) {
            mEditText.requestFocus();
        } else {
            return;
        }
        // The keyboard is shown 300 ms after focus is requested, not right away.
        mEditText.postDelayed(this::showSoftKeyboard, 300);
    }

    private void showSoftKeyboard() {
        InputMethodManager manager = getInputManager();
        if (manager != null) {
            manager.showSoftInput(mEditText, 0);
            mEditText.requestFocus();
        }
    }

    private void addTextFilter(EditText editText) {
        InputFilter filter = new InputFilter() {

            // Matches any run of characters that are not newlines.
            Pattern pattern = Pattern.compile("[^\n]+");

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                    int dstart, int dend) {
                // Input made only of newlines has no match and is replaced by "" with a toast.
                // Input with any other character, such as "a\nb", matches and passes unchanged.
                // Empty source is excluded by the equals check.
                Matcher m = pattern.matcher(source.toString());
                if (!m.find() && !source.equals("")) {//排除换行符
                    ToastUtils.showToast(BaseApplication.Companion.getApplication(),
                            AgentApplication.getAppContext().getString(R.string.teach_error_string), 0);
                    return "";
                }
                // Returning null tells the framework to accept the source as is.
                return null;
            }
        };
        InputFilter[] filters = editText.getFilters();
        // Copies the existing filters into an array one slot longer and puts the new filter last,
        // so earlier filters still apply first.
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        final int filterLen = filters.length;
        for (int i = 0; i < filterLen; i++) {
            newFilters[i] = filters[i];
        }
        newFilters[filters.length] = filter;
        editText.setFilters(newFilters);
    }

    /**
     * Adds the saved bean to the view model's list, empties the current example and official lists
     * in place, then posts a fresh status titled with the official-command title to commandState.
     * Runs on the main thread, so setValue is allowed.
     */
    private void onCommandSaved(SkillDetailBean save, Integer id) throws Exception {
        mTwsCommandViewModel.updateCommandList(save);
        List<SkillDetailBean> showList = mTwsCommandViewModel.exampleCommands.getValue();
        List<SkillDetailBean> allDataList = mTwsCommandViewModel.officialCommands.getValue();
        if (showList != null) {
            showList.clear();
        }
        if (allDataList != null) {
            allDataList.clear();
        }
        TwsCommandStatus commandStatus = new TwsCommandStatus();
        commandStatus.setTitle(getResources().getString(R.string.tws_official_command_title));
        mTwsCommandViewModel.commandState.setValue(commandStatus);
    }

    /**
     * Any failure of the check call is shown to the user as a network error and logged.
     */
    private static void onCheckError(Throwable error) throws Exception {
        ToastUtils.showToast(AgentApplication.getAppContext(),
                AgentApplication.getAppContext().getResources().getString(R.string.net_error), 0);
        LogUtils2.error(TAG, "check command legal error:", error);
    }

    private void onCommandCheckResult(String text, boolean isAddAndTest, Integer result) throws Exception {
        // Code 0 means the command passed. The save is started and, for complete-and-listen, the
        // command is played right away without waiting for the save.
        if (result == 0) {
            // 保存指令，进行下一步操作
            saveCommand(text);
            if (isAddAndTest) {
                // 点击添加并试听
                FloatWindowManager.getInstance().playCommand(text);
            }
        } else {
            // Code 20003 marks an illegal command. Any other non-zero code, or a null mContext,
            // gets the network-error toast instead.
            if (mContext != null && result == 20003) {
                // 指令不合法弹 toast
                ToastUtils.showToast(AgentApplication.getAppContext(),
                        mContext.getString(R.string.tws_command_illegal), 2000);
            } else {
                // 网络错误弹 toast
                ToastUtils.showToast(AgentApplication.getAppContext(),
                        AgentApplication.getAppContext().getResources().getString(R.string.net_error), 0);
            }
            LogUtils2.debug(TAG, "check command legal code is :" + result);
        }
    }
}
