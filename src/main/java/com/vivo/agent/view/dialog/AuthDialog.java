package com.vivo.agent.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.vivo.agent.R;

/**
 * Asks the user to allow the page to use their account details. Agreeing or refusing is told to
 * the listener; the caller dismisses the dialog.
 */
public class AuthDialog extends AlertDialog {

    public interface AuthDialogListener {
        void onAuthAgreed();

        void onAuthRejected();
    }

    private final AuthDialogListener listener;

    public AuthDialog(Context context, String message, AuthDialogListener listener) {
        super(context);
        this.listener = listener;
        setMessage(message);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.confirm), (dialog, which) -> {
            if (this.listener != null) {
                this.listener.onAuthAgreed();
            }
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), (dialog, which) -> {
            if (this.listener != null) {
                this.listener.onAuthRejected();
            }
        });
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
