/*
 * Edits the account nickname, up to 10 characters, and sends it to the server as the "nickname"
 * entry of a map passed to IconApi.editAccountInfor. onCreate checks how the screen was launched,
 * prefills the field from the "nick_name" extra and attaches a watcher that updates the counter
 * and the full-length tip, without filtering characters. The finish button rejects empty text and
 * then calls saveNickName, which checks the network, opens savingDialog and starts the request.
 * saveCallback closes the dialog, then finishes on success or shows a toast on failure. The back
 * key and the left title button consult isNickNameChanged to choose between finishing and the
 * discard dialog.
 */
package com.vivo.agent.view.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.agent.R;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.network.IconApi;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.BaseAccountActivity;

import java.util.HashMap;
import java.util.Map;

public class EditNickNameActivity extends BaseAccountActivity {
    private static String nickNameExtra = "nick_name";
    private String originalNickName = null;

    private EditText nameEditText;
    private TextView countText;
    private TextView fullTipText;
    private AlertDialog savingDialog;

    /**
     * Any message handled here closes the saving dialog; returning false lets the Handler's own
     * handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            dismissSavingDialog();
            return false;
        }
    });

    /**
     * Success ignores the payload and closes the screen. On failure, error code 20003 shows the
     * save_not_success text and every other code shows save_failed.
     */
    private DataManager.UpdateCallback saveCallback = new DataManager.UpdateCallback() {

        @Override
        public <T> void onDataUpdated(T data) {
            dismissSavingDialog();
            EditNickNameActivity.this.finish();
        }

        @Override
        public void onDataUpdateFail(int errorCode) {
            if (errorCode == 20003) {
                ToastUtils.showToast(BaseApplication.Companion.getAppContext(), R.string.save_not_success, Toast.LENGTH_SHORT);
            } else {
                ToastUtils.showToast(BaseApplication.Companion.getAppContext(), R.string.save_failed, Toast.LENGTH_SHORT);
            }
            dismissSavingDialog();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Instances not launched from the system finish immediately and skip setup.
        if (!ReflectionUnit.isLaunchedFromSystem(this)) {
            try {
                finish();
            } catch (Exception ee) {
                LogUtils2.i("EditNickNameActivity", "onCreate finish ERROR!");
            }
            return;
        }
        setContentView(R.layout.activity_edit_nickname);
        try {
            // If reading the extra fails, the nickname stays null and the editor starts empty.
            originalNickName = getIntent().getStringExtra(nickNameExtra);
        } catch (Exception e) {
            LogUtils2.d("EditNickNameActivity", "error is ",e);
        }
        nameEditText = (EditText) findViewById(R.id.edit_name_text);
        countText = (TextView) findViewById(R.id.count);
        fullTipText = (TextView) findViewById(R.id.edite_name_full_text);

        nameEditText.setSelected(true);
        if (!TextUtils.isEmpty(originalNickName)) {
            // Prefill is clipped to 10 characters, e.g. a 12-character nickname keeps its first 10
            // and the counter reads "10/10".
            if (originalNickName.length() > 10) {
                originalNickName = originalNickName.substring(0, 10);
            }
            nameEditText.setText(originalNickName);
            nameEditText.setSelection(originalNickName.length());
            countText.setText(originalNickName.length() + "/" + 10);
        } else {
            countText.setText("0/" + 10);
        }
        // Counts raw characters with no filtering. Example: "abc" gives "3/10"; reaching 10
        // characters shows the full tip in afterTextChanged.
        nameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    countText.setText("0/" + 10);
                    fullTipText.setVisibility(View.GONE);
                } else {
                    countText.setText(s.length() + "/" + 10);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int nameLength = nameEditText.getText().toString().length();
                if (s.length() >= 10) {
                    fullTipText.setVisibility(View.VISIBLE);
                } else {
                    fullTipText.setVisibility(View.GONE);
                }
            }
        });


        setTitleText(getText(R.string.user_infor_name));
        showTitleRightButton();
        setTitleRightButtonText(getText(R.string.edit_name_finish));

        // Empty text gets a warning toast here and never reaches saveNickName.
        getTitleRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(nameEditText.getText().toString())) {
                    ToastUtils.showToast(BaseApplication.Companion.getAppContext(), R.string.edit_name_null_warnning, Toast.LENGTH_SHORT);
                    return;
                }

                saveNickName();
            }
        });

        setTitleLeftButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isNickNameChanged()) {
                    finish();
                } else {
                    showConfirmDialog();
                }
            }
        });
        AgentSessionInfo.setWakeTime(-1);
        AgentSessionInfo.setEndTime(-1);

        PermissionRequester.showPrivacyDialog(this, null);
    }

    /**
     * Offline shows a toast and sends nothing. The emptiness check is repeated because the confirm
     * dialog's positive button calls this method directly.
     */
    private void saveNickName() {
        //保存昵称到服务器
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            ToastUtils.showToast(BaseApplication.Companion.getAppContext(), R.string.no_net_warning_text, Toast.LENGTH_SHORT);
            return;
        }

        if (TextUtils.isEmpty(nameEditText.getText().toString())) {
            return;
        }

        showSavingDialog();
        // The request body holds the single key "nickname" with the field's current text.
        Map<String, String> map = new HashMap<String, String>();
        map.put("nickname", nameEditText.getText().toString());
        IconApi.editAccountInfor(map, saveCallback);
    }

    @Override
    protected void onDestroy() {
        // Closes any open saving dialog before the activity is torn down.
        dismissSavingDialog();
        super.onDestroy();
    }


    private void showSavingDialog() {
        AlertDialog.Builder waitingDialogBuilder =
                new AlertDialog.Builder(this);
        LayoutInflater mInflater = getLayoutInflater();
        View contentView = mInflater.inflate(R.layout.saving_dialog_view, null);
        waitingDialogBuilder.setView(contentView);
        savingDialog = waitingDialogBuilder.create();
        savingDialog.show();
    }

    /**
     * Negative button finishes without saving; positive button runs saveNickName, which closes the
     * screen only after a successful save.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.edit_name_confirm_title);
        builder.setMessage(R.string.edit_name_confirm_message);
        builder.setNegativeButton(R.string.edit_name_confirm_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
                finish();

            }
        });
        builder.setPositiveButton(R.string.edit_name_confirm_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }

                saveNickName();
            }
        });
        builder.create().show();
    }

    /**
     * Empty text counts as unchanged. Example: starting nickname "Tom" and current text "Tom"
     * gives false, so the screen just finishes.
     */
    private boolean isNickNameChanged() {
        String currentName = nameEditText.getText().toString();
        return !(TextUtils.isEmpty(currentName) == true || currentName.equals(originalNickName));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isNickNameChanged()) {
                finish();
            } else {
                showConfirmDialog();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Clearing the reference makes a second call, such as from onDestroy after the callback, do
     * nothing.
     */
    private void dismissSavingDialog() {
        if (savingDialog != null) {
            savingDialog.dismiss();
            savingDialog = null;
        }
    }

}
