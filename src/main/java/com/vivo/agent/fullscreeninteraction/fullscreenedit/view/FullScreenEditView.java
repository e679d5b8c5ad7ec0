/*
 * Full-screen text entry made of a text field, a send button and an exit button, all reporting to
 * an owner through a FullScreenWindowListener. The owner must call initViews after inflation and
 * setCallback before any click, because the view fields and the callback stay null until then.
 * enterEdit or refresh fill the field and may ask for the soft keyboard, which is retried on the
 * handler until it shows. A text watcher and setEditViewStyle keep the send button colour and the
 * sendEnabled flag matched to whether the field holds text. Sending trims the text and clears the
 * field, then after 500 ms it reports the text, dispatches it as a command and passes false to
 * setCardExpanded.
 */
package com.vivo.agent.fullscreeninteraction.fullscreenedit.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.fullscreeninteraction.view2.FullScreenWindowListener;
import com.vivo.agent.model.AppIdManager;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.SpeechRecognizerHolder;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * 全面屏编辑的view
 */
public class FullScreenEditView extends RelativeLayout implements View.OnClickListener
{
    private ImageView exitButton;
    private EditText editText;
    private Button sendButton;
    private FullScreenWindowListener callback;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * view. Both the keyboard retries and the delayed send run on it, and onDestroy empties it.
     */
    private Handler handler = new Handler();
    /**
     * Counts failed keyboard requests since the last showKeyboard call, which resets it to 0.
     */
    private int tryTimes = 0;
    private InputMethodManager inputMethodManager;
    /**
     * True once this view has asked for the keyboard. While it is true, refresh and enterEdit do
     * not ask again, and a tap on the field skips the callback. reset and setShowInputMethod
     * change it.
     */
    private boolean showInputMethod = false;
    /**
     * Resource ids for style 0, holding day values by default. The constructors swap in night
     * values when the night_mode boolean resource is true.
     */
    private int editBgRes = R.drawable.edittext_bg;
    private int layoutBgColor = R.color.float_keyboard_layout_bg_color;
    private int hintColor = R.color.search_skill_hint_color;
    private int textColor = R.color.color_black;
    /**
     * Mirrors whether the field holds text and is set by the watcher and by setEditViewStyle.
     * While it is false, the send button does nothing.
     */
    private boolean sendEnabled = false;
    private Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            // Retries every 100 ms while showSoftInput returns false. tryTimes is compared before
            // it is incremented, so after the first failing run up to ten more runs are posted,
            // eleven attempts in all. Any success ends the chain.
            if (!inputMethodManager.showSoftInput(editText, InputMethodManager.RESULT_UNCHANGED_SHOWN) && (tryTimes++) < 10 ) {
                handler.postDelayed(this, 100);
            }
            // Logged on every attempt, so the last line shows how many retries were used.
            LogUtils2.info("FullScreenEditView", "showInputKeyBoard mTryTimes = "+ tryTimes);
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only styles 0 and 1 recolour the button; with any other colorStyle a text change
            // leaves sendEnabled as it was.
            if (colorStyle == 0) {
                if (editText.getText() == null || editText.getText().length() == 0) {
                    sendButton.setTextColor(AgentApplication.getContext().getResources().getColor(R.color.send_edit_normal_prey, null));
                    sendEnabled = false;
                } else {
                    sendButton.setTextColor(AgentApplication.getContext().getResources().getColor(R.color.os_11_common_blue, null));
                    sendEnabled = true;
                }
            } else if (colorStyle == 1) {
                if (editText.getText() == null || editText.getText().length() == 0) {
                    sendButton.setTextColor(AgentApplication.getContext().getResources().getColor(R.color.send_edit_weather_prey, null));
                    sendEnabled = false;
                } else {
                    sendButton.setTextColor(AgentApplication.getContext().getResources().getColor(R.color.color_white, null));
                    sendEnabled = true;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    /**
     * Current colour style, starting at 0; the watcher reads it and setEditViewStyle compares
     * against it.
     */
    private int colorStyle = 0;
    public FullScreenEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors run the same setup, looking up the input method service and swapping
        // in the style-0 night resources, so a change here must also be made in the other
        // constructor.
        inputMethodManager = (InputMethodManager) AgentApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(AgentApplication.getContext().getResources().getBoolean(R.bool.night_mode)){
            editBgRes = R.drawable.edittext_bg_night;
            layoutBgColor = R.color.float_keyboard_layout_bg_color_night;
            hintColor = R.color.game_dialog_middle_text;
            textColor = R.color.color_white;
        }
    }

    public FullScreenEditView(Context context)
    {
        super(context);
        inputMethodManager = (InputMethodManager) AgentApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(AgentApplication.getContext().getResources().getBoolean(R.bool.night_mode)){
            editBgRes = R.drawable.edittext_bg_night;
            layoutBgColor = R.color.float_keyboard_layout_bg_color_night;
            hintColor = R.color.game_dialog_middle_text;
            textColor = R.color.color_white;
        }
    }

    public void setCallback(FullScreenWindowListener callback)
    {
        this.callback = callback;
    }

    /**
     * Must run once the children exist, because it looks them up by id; every method that touches
     * editText or sendButton depends on it having run.
     */
    public void initViews()
    {
        bindViews();
    }

    private void bindViews()
    {
        exitButton = findViewById(R.id.exit_edit);
        editText = findViewById(R.id.edit_content);
        sendButton = findViewById(R.id.send_edit_content);
        exitButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        editText.setOnClickListener(this);
        editText.addTextChangedListener(textWatcher);
        // Focuses the field at bind time so a later keyboard request has a target.
        editText.requestFocus();
        editText.setFocusable(true);
    }

    /**
     * 收起全面屏编辑
     */
    public void hideFullScreenEdit()
    {
        // Passes false to setCardExpanded, as the send path does, while the exit button passes
        // true.
        callback.setCardExpanded(false);
    }

    public void disableSystemWindowFit()
    {
        // Turns system window fitting off entirely, so insets are no longer applied as padding and
        // the top-inset override below has nothing to adjust.
        setFitsSystemWindows(false);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if (id == R.id.exit_edit)
        {
            callback.setCardExpanded(true);
        }
        else if (id == R.id.send_edit_content)
        {
            // A tap on send with an empty field is ignored here; the button itself stays
            // clickable.
            if(!sendEnabled){
                return;
            }
            submitContent();
        }
        else if(id == R.id.edit_content){
            LogUtils2.info("FullScreenEditView", "onClick R.id.edit_content mIsShowInputMethod = " + showInputMethod);
            // Once the keyboard has been requested here, taps on the field are handled locally.
            // Otherwise the owner is called through showCard with null, an empty string and true.
            if(showInputMethod){
                return;
            }
            callback.showCard(null, "", true);
        }
    }

    public void refresh(String command, boolean showInputMethod) {
        LogUtils2.info("FullScreenEditView", "refreshFullScreenEditView showInputMethod = " + showInputMethod + ", mIsShowInputMethod = " + this.showInputMethod + ", command = " + command);
        // A null or empty command keeps whatever text the field already has. Any other command
        // becomes the scene name and the field text, with the cursor placed at the end.
        if (!TextUtils.isEmpty(command)){
            AgentSessionInfo.setSceneName(command);
            editText.setText(command);
            editText.setSelection(command.length());
        }
        // The keyboard is requested only when the caller asks for it and this view has not already
        // asked since the last reset.
        if(showInputMethod && !this.showInputMethod) {
            showKeyboard();
        }
    }

    public void enterEdit(String command, boolean showInputMethod) {
        LogUtils2.info("FullScreenEditView", "enterFullScreenEditView showInputMethod = " + showInputMethod + ", mIsShowInputMethod = " + this.showInputMethod + ", command = " + command);
        // Unlike refresh, clears the field first, so an empty command starts a blank edit. The
        // cursor then goes to the end of the command, for example position 5 for "hello", or 0 for
        // null.
        editText.setText(null);
        if (!TextUtils.isEmpty(command)){
            AgentSessionInfo.setSceneName(command);
            editText.setText(command);
        }
        int len = command != null ? command.length() : 0;
        editText.setSelection(len);
        if ( showInputMethod && !this.showInputMethod ) {
            showKeyboard();
        }
        // Each time editing is entered, the speech recognizer holder gets keyboard state 2 with
        // true.
        SpeechRecognizerHolder.getInstance().setKeyboardState(2, true);
    }

    /** Stops a pending keyboard attempt when the page pauses. */
    public void onPause() {
        handler.removeCallbacks(showKeyboardRunnable);
    }

    /** Drops the pending keyboard attempts and the delayed send. */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public void reset() {
        // Clearing the text also fires the watcher, which turns the send button off. Clearing the
        // flag lets the next enterEdit or refresh request the keyboard again.
        editText.setText(null);
        this.showInputMethod = false;
    }

    private void showKeyboard() {
        LogUtils2.debug("FullScreenEditView", "showInputKeyBoard");
        // The flag is set before the first attempt, so the callers' checks filter out a second
        // request that arrives while retries are pending.
        this.showInputMethod = true;
        editText.requestFocus();
        editText.setFocusable(true);
        tryTimes = 0;
        // The first attempt runs 100 ms later on the handler, not immediately.
        handler.postDelayed(showKeyboardRunnable, 100);
    }

    private void submitContent()
    {
        // Trimming comes first, so whitespace-only input counts as empty. The field is cleared
        // even in that case, which also turns the send button off through the watcher.
        String content = editText.getText().toString().trim();
        editText.setText(null);
        if (TextUtils.isEmpty(content))
        {
            return;
        }
        // The send runs 500 ms later with the captured text. If onDestroy runs first, its
        // removeCallbacksAndMessages(null) drops it.
        handler.postDelayed(() -> sendCommand4(content), 500);

    }

    private void sendCommand4(String content) {
        Map<String, String> param = new HashMap<>();
        param.put("content", content);
        // Keyboard mode picks both the report's source value here and the command type passed to
        // sendCommand below: 35 in keyboard mode, 6 otherwise.
        if(SpeechRecognizerHolder.getInstance().isInKeyboardMode()){
            param.put("source", "keyboard_mode");
        } else {
            param.put("source", "normal");
        }
        DataReportUtil.getInstance().scheduleReport("063|000|01|032", param);
        Map<String, String> paramChatHome = new HashMap<>();
        paramChatHome.put("source", "13_keyboard");
        paramChatHome.put("pro_id", AppIdManager.getInstance().getProId());
        paramChatHome.put("app_id", DataReportUtil.DEFAULT_APP_ID);
        DataReportUtil.getInstance().scheduleReport("000|001|49|032", paramChatHome);
        // The text_type slot exists only around sendCommand, so it must be set before that call
        // and removed after it.
        EventDispatcher.getInstance().putNluSlot("text_type", "1");
        AgentSessionInfo.setSessionId(content);
        if(SpeechRecognizerHolder.getInstance().isInKeyboardMode()){
            EventDispatcher.getInstance().sendCommand(content, 35);
        } else {
            EventDispatcher.getInstance().sendCommand(content, 6);
        }
        EventDispatcher.getInstance().removeNluSlot("text_type");
        SmartVoiceManager.getInstance().setFromSendButton(true);
        // Passes false to setCardExpanded once the command has been dispatched.
        callback.setCardExpanded(false);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Zeroes the top inset before the default handling, so the status bar height is not
        // applied as top padding while the other insets still are.
        insets.top = 0;
        return super.fitSystemWindows(insets);
    }

    public void setEditViewStyle(int style) {
        LogUtils2.info("FullScreenEditView", "setEditViewStyle style = " + style + ", mColorStyle = " + colorStyle);

        // Returns early when the style is unchanged. Because colorStyle starts at 0, a call with 0
        // before any other style applies nothing, and the style-0 resources take effect only when
        // switching back from another style.
        if (style == colorStyle){
            return;
        }
        colorStyle = style;
        // Style 0 uses the resource ids chosen in the constructor and hands the view to
        // startNightMode. Style 1 calls forbidNightMode and uses fixed resources. Any other value
        // is stored but changes nothing.
        if (style == 0) {
            setBackgroundColor(AgentApplication.getContext().getResources().getColor(layoutBgColor, null));
            SpecialStateBaseUtil.startNightMode(this);
            editText.setBackground(AgentApplication.getContext().getResources().getDrawable(editBgRes, null));
            editText.setHintTextColor(AgentApplication.getContext().getResources().getColor(hintColor, null));
            editText.setTextColor(AgentApplication.getContext().getResources().getColor(textColor, null));
            // Button colour and sendEnabled are recomputed here because the field may already hold
            // text when the style changes, and the watcher reacts only to later edits.
            if (editText.getText() == null || editText.getText().length() == 0) {
                sendButton.setTextColor(AgentApplication.getContext().getResources().getColor(R.color.send_edit_normal_prey, null));
                sendEnabled = false;
            } else {
                sendButton.setTextColor(AgentApplication.getContext().getResources().getColor(R.color.os_11_common_blue, null));
                sendEnabled = true;
            }
        } else if (style == 1) {
            SpecialStateBaseUtil.forbidNightMode(this);
            setBackgroundColor(AgentApplication.getContext().getResources().getColor(R.color.send_layout_bg_color_weather, null));
            editText.setBackground(AgentApplication.getContext().getResources().getDrawable(R.drawable.edittext_bg_weather, null));
            editText.setHintTextColor(AgentApplication.getContext().getResources().getColor(R.color.ask_text_color, null));
            editText.setTextColor(AgentApplication.getContext().getResources().getColor(R.color.color_white, null));
            if (editText.getText() == null || editText.getText().length() == 0) {
                sendButton.setTextColor(AgentApplication.getContext().getResources().getColor(R.color.send_edit_weather_prey, null));
                sendEnabled = false;
            } else {
                sendButton.setTextColor(AgentApplication.getContext().getResources().getColor(R.color.color_white, null));
                sendEnabled = true;
            }
        }
    }

    /**
     * Lets the owner update the flag when the keyboard state changes elsewhere. Setting it to
     * false allows the next refresh or enterEdit to request the keyboard.
     */
    public void setShowInputMethod(boolean showInputMethod) {
        this.showInputMethod = showInputMethod;
    }

}
