/*
 * Lets the user edit and save a custom form of address of up to 10 letters, digits or CJK
 * characters, then writes the server-confirmed value to local storage. onCreate exits early unless
 * launched from the system, then fills the editor from intent extras. From then on, textWatcher
 * filters each edit and keeps the counter and the full-length tip up to date. The finish button,
 * and the positive button of the discard dialog, both call saveAppellation, which shows
 * savingDialog and passes saveCallback to IconApi.updateAppellation. The callback closes the
 * dialog and either stores, reports and broadcasts the new value and finishes, or shows a toast.
 * The back key and the left title button use isAppellationChanged to choose between finishing and
 * asking first.
 */
package com.vivo.agent.view.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.base.util.VigourThemeUtil;
import com.vivo.agent.base.web.json.bean.AppellationJsonBean;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.network.IconApi;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.action.ActionManager;
import com.vivo.agent.view.BaseActivity;
import com.vivo.agent.view.custom.JoviTextView;

import java.util.HashMap;
import java.util.Map;

public class EditCustomAppellationActivity extends BaseActivity {
    /**
     * Intent extra key for the starting value; a non-empty "AppellationDiyHandler" extra takes
     * priority over it.
     */
    private static String nickNameExtra = "nick_name";
    /**
     * Starting value after the 10-character clip in onCreate; isAppellationChanged compares the
     * current text against it.
     */
    private String originalAppellation = null;
    private LinearLayout editNameLayout;
    private View dividerView;
    private EditText nameEditText;
    private JoviTextView countText;

    private JoviTextView fullTipText;
    /**
     * Non-null only between showSavingDialog and dismissSavingDialog, so a second dismiss does
     * nothing.
     */
    private AlertDialog savingDialog;
    /**
     * Set only after the launch check passes, so onDestroy skips teardown for instances that
     * finished before their views were bound.
     */
    private boolean isCreated = false;
    private String diyAppellation;

    /**
     * Receives the result of IconApi.updateAppellation; every path ends with the saving dialog
     * closed.
     */
    private DataManager.UpdateCallback saveCallback = new DataManager.UpdateCallback() {

        @Override
        public <T> void onDataUpdated(T data) {
            dismissSavingDialog();
            if (data != null) {
                AppellationJsonBean bean = (AppellationJsonBean) data;
                // Code 0 means success. The stored value comes from the response, not the edit
                // box, so preferences and the Settings.System key "customize_appellation" hold
                // exactly what the server accepted.
                if (bean.getCode() == 0) {
                    AgentPreferences.putDefaultValue("agent_appellation",
                            bean.getData().getAppellation());

                    Settings.System.putString(AgentApplication.getContext().getContentResolver(),
                            "customize_appellation",
                            bean.getData().getAppellation());
                    Map<String, String> report = new HashMap<>();
                    report.put("word", bean.getData().getAppellation());
                    report.put("source", "setting");
                    DataReportUtil.getInstance().scheduleReport("014|003|01|032", report);

                    // The in-app change notification through ActionManager is skipped when running
                    // on a fold's inner screen.
                    if (!DeviceUtils.isFoldInnerScreen()) {
                        HashMap map = new HashMap();
                        map.put("appellation", bean.getData().getAppellation());
                        ActionManager.getInstance().notifyUpdate(ActionManager.ACTION_APPELLATION_CHANGED, map);
                    }

                    // Only a successful save closes the screen; on any error it stays open so the
                    // user can try again.
                    finish();
                } else {
                    // The server's message is preferred and falls back to the generic save-failed
                    // text when it is empty.
                    String errorString = bean.getMsg();
                    if (TextUtils.isEmpty(errorString)) {
                        errorString = getString(R.string.save_failed);
                    }
                    ToastUtils.showToast(BaseApplication.Companion.getAppContext(), errorString, Toast.LENGTH_SHORT);
                }
            } else {
                ToastUtils.showToast(BaseApplication.Companion.getAppContext(), R.string.save_failed, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onDataUpdateFail(int errorCode) {
            ToastUtils.showToast(BaseApplication.Companion.getAppContext(), R.string.save_failed, Toast.LENGTH_SHORT);

            dismissSavingDialog();
        }
    };
    /**
     * Latest intent delivered to the activity, from onCreate or onNewIntent.
     */
    private Intent currentIntent;

    /**
     * Strips every character outside ASCII digits, ASCII letters and the CJK range, then trims.
     * Example: typing "Jo vi!" gives "Jovi", which differs from the raw text, so a warning toast
     * appears, the field is rewritten to "Jovi" and the counter shows "4/10".
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String sourceText = s.toString();
            // 过滤特殊字符，只允许中文、英文、数字
            sourceText = removeMatches("[^0-9a-zA-Z\u4e00-\u9fa5]", sourceText); //匹配正则表达式的规则
            // setText re-enters onTextChanged with text that is already clean, so on that second
            // pass this comparison matches and no further rewrite happens.
            if (!sourceText.trim().equals(s.toString())) {
                ToastUtils.showToast(BaseApplication.Companion.getAppContext(),
                        getString(R.string.appellation_text_warning), Toast.LENGTH_SHORT);
                nameEditText.setText(sourceText.trim());
                nameEditText.setSelection(sourceText.trim().length());
            }

            // The counter uses the cleaned length, while updateFullTipVisibility reads the field
            // itself; an all-stripped input shows "0/10" and hides the tip.
            if (TextUtils.isEmpty(sourceText.trim())) {
                countText.setText("0/" + 10);
                fullTipText.setVisibility(View.GONE);
            } else {
                countText.setText(sourceText.trim().length() + "/10");
                updateFullTipVisibility();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Instances not launched from the system close at once and skip all setup, leaving
        // isCreated false.
        if (!ReflectionUnit.isLaunchedFromSystem(this)) {
            try {
                finish();
            } catch (Exception ee) {
                LogUtils2.i("EditCustomAppellationActivity", "onCreate finish ERROR!");
            }
            return;
        }

        isCreated = true;
        setContentView(R.layout.activity_edit_nickname);
        try {
            // Extras are read inside a try; if reading fails, both values stay null and the editor
            // starts empty.
            currentIntent = getIntent();
            originalAppellation = currentIntent.getStringExtra(nickNameExtra);
            diyAppellation = currentIntent.getStringExtra("AppellationDiyHandler");
        } catch (Exception e) {
            LogUtils2.d("EditCustomAppellationActivity", "error is ", e);
        }

        if (!TextUtils.isEmpty(diyAppellation)) {
            originalAppellation = diyAppellation;
        }

        editNameLayout = findViewById(R.id.editName_layout);
        nameEditText = (EditText) findViewById(R.id.edit_name_text);
        countText = (JoviTextView) findViewById(R.id.count);
        fullTipText = (JoviTextView) findViewById(R.id.edite_name_full_text);
        dividerView = findViewById(R.id.edit_custom_divider);
        fullTipText.setText(R.string.jovi_home_customize_appellation_max_num);

        nameEditText.setSelected(true);
        if (!TextUtils.isEmpty(originalAppellation)) {
            // Prefill is clipped to 10 characters. A 12-character value keeps its first 10, so the
            // counter shows "10/10" and the full tip becomes visible.
            if (originalAppellation.length() > 10) {
                originalAppellation = originalAppellation.substring(0, 10);
            }
            nameEditText.setText(originalAppellation);
            nameEditText.setSelection(originalAppellation.length());

            countText.setText(originalAppellation.length() + "/" + 10);
            updateFullTipVisibility();
        } else {
            countText.setText("0/" + 10);
        }
        nameEditText.setHint(R.string.edit_custom_name_hint);
        // The watcher is attached after the prefill, so the starting value is not run through the
        // character filter and triggers no warning.
        nameEditText.addTextChangedListener(textWatcher);

        setTitleText(getText(R.string.customize_appellation));
        // On a fold's inner screen, or when the menu is hidden, a left title button with the
        // unsaved-change check is shown; otherwise the title menu is shown and the back key is the
        // guarded exit.
        if (DeviceUtils.isFoldInnerScreen() || !AppSettings.getInstance().isMenuVisible()) {
            showTitleLeftButton();
            setTitleLeftButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isAppellationChanged()) {
                        finish();
                    } else {
                        showConfirmDialog();
                    }
                }
            });
        } else {
            showTitleMenu();
        }
        showTitleRightButton();
        setTitleRightButtonText(getText(R.string.edit_name_finish));

        // Only tablets get the finish button text recolored.
        if (DeviceUtils.isTablet()) {
            Button publishBn = getTitleRightButton();
            if (publishBn != null)
                publishBn.setTextColor(getColor(R.color.os_11_common_blue));
        }

        // The finish button saves whatever the field holds, without a separate emptiness check.
        getTitleRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveAppellation();
            }
        });

        AgentSessionInfo.setWakeTime(-1);
        AgentSessionInfo.setEndTime(-1);
        nameEditText.requestFocus();
        PermissionRequester.showPrivacyDialog(this, null);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Only the stored intent changes; extras are not re-read and the editor keeps its content.
        currentIntent = intent;
    }

    /**
     * The tip shows once the field holds 10 or more characters: a length of 10 shows it, a length
     * of 9 hides it.
     */
    private void updateFullTipVisibility() {
        final int currentLength = nameEditText.getText() == null ? 0 : nameEditText.getText().toString().length();
        if (currentLength >= 10) {
            fullTipText.setVisibility(View.VISIBLE);
        } else {
            fullTipText.setVisibility(View.GONE);
        }
    }

    /**
     * Removes every match of the regex, not just the first.
     */
    private String removeMatches(String regex, String orginal) {
        return orginal.replaceAll(regex, "");
    }

    /**
     * When offline, shows a toast and returns before any dialog or request. Otherwise the saving
     * dialog is opened before the request, so saveCallback always has a dialog to close.
     */
    private void saveAppellation() {
        //保存昵称到服务器
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            ToastUtils.showToast(BaseApplication.Companion.getAppContext(), R.string.no_net_warning_text, Toast.LENGTH_SHORT);
            return;
        }
        showSavingDialog();
        IconApi.updateAppellation(nameEditText.getText().toString(), saveCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Instances that finished during the launch check never bound nameEditText, so teardown is
        // skipped for them.
        if (!isCreated) {
            return;
        }
        isCreated = false;
        dismissSavingDialog();
        nameEditText.removeTextChangedListener(textWatcher);
    }

    /**
     * Builds a new themed dialog on each call and keeps it in savingDialog for
     * dismissSavingDialog.
     */
    private void showSavingDialog() {
        AlertDialog.Builder waitingDialogBuilder =
                new AlertDialog.Builder(this, VigourThemeUtil.getAlertDialogStyle());
        LayoutInflater mInflater = getLayoutInflater();
        View contentView = mInflater.inflate(R.layout.saving_dialog_view, null);
        waitingDialogBuilder.setView(contentView);
        savingDialog = waitingDialogBuilder.create();
        savingDialog.show();
    }

    /**
     * Asks whether to save before leaving: the negative button finishes without saving, and the
     * positive button runs saveAppellation, which finishes only if the save succeeds.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.edit_custom_name_confirm_title);
        builder.setMessage(R.string.edit_custom_name_confirm_message);
        builder.setNegativeButton(R.string.edit_name_confirm_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Dismiss is skipped once the activity is destroyed or finishing.
                if (dialogInterface != null && !EditCustomAppellationActivity.this.isDestroyed()
                        && !EditCustomAppellationActivity.this.isFinishing()) {
                    dialogInterface.dismiss();
                }
                finish();

            }
        });
        builder.setPositiveButton(R.string.edit_name_confirm_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (dialogInterface != null && !EditCustomAppellationActivity.this.isDestroyed()
                        && !EditCustomAppellationActivity.this.isFinishing()) {
                    dialogInterface.dismiss();
                }

                saveAppellation();
            }
        });
        builder.create().show();
    }

    /**
     * An empty field counts as unchanged, so leaving with a cleared field never prompts. Example:
     * starting value "Jovi" and current text "Jovia" gives true, so the confirm dialog appears.
     */
    private boolean isAppellationChanged() {
        String currentName = nameEditText.getText().toString();
        if (TextUtils.isEmpty(currentName)) {
            return false;
        }
        return !(TextUtils.isEmpty(currentName) == true || currentName.equals(originalAppellation));
    }

    /**
     * Back is handled on key up and consumed by returning true, so the default back handling does
     * not run; the screen either finishes or asks first.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isAppellationChanged()) {
                finish();
            } else {
                showConfirmDialog();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Errors from dismiss are logged and swallowed; clearing the reference lets the callback and
     * onDestroy both call this safely in either order.
     */
    private void dismissSavingDialog() {
        try {
            if (savingDialog != null) {
                savingDialog.dismiss();
                savingDialog = null;
            }
        } catch (Exception e) {
            LogUtils2.d("EditCustomAppellationActivity", "dismiss waiting dialog", e);
        }
    }

    /**
     * Hides the soft keyboard whenever the screen leaves the foreground; the null check covers
     * instances that finished before their views were bound.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (nameEditText != null) {
            hideSoftInput(nameEditText);
        }
    }

    private void hideSoftInput(EditText editTextview) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextview.getWindowToken(), 0);
    }

}
