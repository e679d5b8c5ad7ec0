package com.vivo.upgradelibrary.upmode.appdialog;

import android.view.View;

/**
 * Lets the host app adjust the upgrade dialog's views.
 */
public interface DialogListener {
    void initDialog(View rootView);

    void updateDialog();
}
