package com.vivo.agent.view.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.vivo.agent.base.dialog.DialogActionListener;
import com.vivo.agent.userprivacybusiness.PrivacyDialogHelper;

/**
 * Transparent host of the privacy consent dialog, for callers that have no window of their own
 * (the float window, full-screen interaction). The dialog's controller stores the consent; this
 * page ends when the dialog goes away, or at once when no dialog was due.
 */
public class BasePrivacyDialogActivity extends Activity {

    protected final DialogActionListener actionListener = new DialogActionListener() {
        @Override
        public void onClickPositive() {
            onPrivacyResult(DialogInterface.BUTTON_POSITIVE);
        }

        @Override
        public void onClickNegative() {
            onPrivacyResult(DialogInterface.BUTTON_NEGATIVE);
        }

        @Override
        public boolean onKeyListener(DialogInterface dialog, int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public void preShow() {
        }

        @Override
        public void onDismissListener() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PrivacyDialogHelper.INSTANCE.show(this, actionListener, true, false, true)) {
            finish();
        }
    }

    /** The user's answer: DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    protected void onPrivacyResult(int which) {
        finish();
    }
}
