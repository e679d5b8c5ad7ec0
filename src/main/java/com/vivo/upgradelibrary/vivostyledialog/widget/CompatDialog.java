/*
 * Wraps an AlertDialog.Builder themed by VivoThemeUtil, and later the AlertDialog it creates.
 * Calls must follow an order: builder setters (title, message, buttons, view) come before
 * buildDialog, and dialog setters (listeners, cancel flags) come after it, since those do nothing
 * while no dialog exists. Buttons set with text only route clicks through ButtonClickListener,
 * which records the button, dismisses the dialog and forwards to the listener from the matching
 * setXxxButtonClick. Overloads that take a listener pass it straight to the builder and skip that
 * tracking.
 */
package com.vivo.upgradelibrary.vivostyledialog.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.vivostyledialog.theme.ThemeUtil;
import com.vivo.upgradelibrary.vivostyledialog.theme.VivoThemeUtil;

public class CompatDialog {
    private AlertDialog.Builder mBuilder;

    private DialogInterface.OnClickListener mPositiveClickListener;
    private DialogInterface.OnClickListener mNegativeClickListener;
    private DialogInterface.OnClickListener mMiddleClickListener;

    /**
     * Stays -1 until a button added without its own listener is clicked; then it holds OK_BTN,
     * CANCEL_BTN or MIDDLE_BTN.
     */
    private int mClickBtnType = -1;
    private AlertDialog mDialog;
    private Context mContext;

    private static final int OK_BTN = 1;
    private static final int CANCEL_BTN = 2;
    private static final int MIDDLE_BTN = 3;

    public CompatDialog(Context context) {
        mContext = context;

        ThemeUtil themeUtil = VivoThemeUtil.getThemeUtil(context);
        // The ThemeUtil is shared process-wide, so every dialog built here gets the same theme id.
        int themeResId = themeUtil.getThemeResId();

        mBuilder = new AlertDialog.Builder(context, themeResId);
    }

    public CompatDialog setTitle(String title) {
        mBuilder.setTitle(title);
        return this;
    }
    public CompatDialog setTitle(int title) {
        mBuilder.setTitle(title);
        return this;
    }
    public CompatDialog setMessage(String message) {
        mBuilder.setMessage(message);
        return this;
    }

    public CompatDialog setPositiveButton(String text) {
        // The listener from setPositiveButtonClick is read at click time, so it may be set before
        // or after this call.
        mBuilder.setPositiveButton(text, new ButtonClickListener(OK_BTN));
        return this;
    }
    public CompatDialog setPositiveButton(int text) {
        mBuilder.setPositiveButton(text, new ButtonClickListener(OK_BTN));
        return this;
    }

    public CompatDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        // Bypasses ButtonClickListener: mClickBtnType is not updated and any
        // setPositiveButtonClick listener is not used.
        mBuilder.setPositiveButton(text, listener);
        return this;
    }

    public CompatDialog setPositiveButton(int text, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(text, listener);
        return this;
    }

    public CompatDialog setPositiveButtonClick(DialogInterface.OnClickListener listener) {
        mPositiveClickListener = listener;
        return this;
    }

    public CompatDialog setNegativeButton(String text) {
        mBuilder.setNegativeButton(text, new ButtonClickListener(CANCEL_BTN));
        return this;
    }
    public CompatDialog setNegativeButton(int text) {
        mBuilder.setNegativeButton(text, new CompatDialog.ButtonClickListener(CANCEL_BTN));
        return this;
    }

    public CompatDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    public CompatDialog setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    public CompatDialog setNegativeButtonClick(DialogInterface.OnClickListener listener) {
        mNegativeClickListener = listener;
        return this;
    }

    public CompatDialog setMiddleButton(String text) {
        // Maps to the builder's neutral button.
        mBuilder.setNeutralButton(text, new ButtonClickListener(MIDDLE_BTN));
        return this;
    }
    public CompatDialog setMiddleButton(int text) {
        mBuilder.setNeutralButton(text, new ButtonClickListener(MIDDLE_BTN));
        return this;
    }

    public CompatDialog setMiddleButton(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setNeutralButton(text, listener);
        return this;
    }

    public CompatDialog setMiddleButton(int text, DialogInterface.OnClickListener listener) {
        mBuilder.setNeutralButton(text, listener);
        return this;
    }

    public CompatDialog setMiddleButtonClick(DialogInterface.OnClickListener listener) {
        mMiddleClickListener = listener;
        return this;
    }

    public CompatDialog setView(View view) {
        mBuilder.setView(view);
        return this;
    }

    public AlertDialog getDialog() {
        return mDialog;
    }

    public int getClickBtnType() {
        return mClickBtnType;
    }

    /**
     * whichButton takes AlertDialog's BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL; returns
     * null before buildDialog.
     */
    public Button getButton(int whichButton) {
        if (mDialog != null) {
            return mDialog.getButton(whichButton);
        }
        return null;
    }

    /**
     * 必须先调用create,生成Dialog
     * dialog = builder.create()
     */
    public CompatDialog buildDialog() {
        // Each call creates a fresh dialog from the builder's current settings and replaces the
        // previous one, so listeners or flags set on the old dialog are lost.
        mDialog = mBuilder.create();
        return this;
    }

    public void show() {
        // Shows only when the dialog is built, not already visible, and the context is an Activity
        // that is not finishing; a non-Activity context never shows it. Any exception from show is
        // swallowed.
        if (mDialog != null && !mDialog.isShowing() && !isActivityFinish()) {
            try {
                mDialog.show();
            } catch (Exception e) {
            }
        }
    }

    private boolean isActivityFinish() {
        if(mContext == null){
            return true;
        } else if(mContext instanceof Activity){
            return ((Activity) mContext).isFinishing();
        }

        return true;
    }

    public boolean isShowing() {
        if (mDialog != null) {
            return mDialog.isShowing();
        }
        return false;
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                UpgradeLogger.info("CompatDialog", "Exception:" + e);
            }
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (mDialog != null) {
            mDialog.setOnDismissListener(listener);
        }
    }
    public void setCanceledOnTouchOutside(boolean cancel) {
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(cancel);
        }
    }

    public void setCanceledWhenKeyBack(boolean cancel) {
        // Passing false does not remove a key listener already set. This method and
        // setOnKeyListener share the dialog's single key listener, so the later call replaces the
        // earlier one.
        if (mDialog != null && cancel) {
            mDialog.setOnKeyListener(new KeyBackListener(this));
        }
    }

    public void setCancelable(boolean cancel) {
        if (mDialog != null) {
            mDialog.setCancelable(cancel);
        }
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        if (mDialog != null) {
            mDialog.setOnKeyListener(onKeyListener);
        }
    }

    /**
     * An inner class, so it can read and write the outer dialog's fields at click time.
     */
    private final class ButtonClickListener implements DialogInterface.OnClickListener {
        private int buttonType;

        public ButtonClickListener(int type) {
            buttonType = type;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Recorded first, so getClickBtnType already reports this button inside the forwarded
            // listener.
            mClickBtnType = buttonType;
            if (mDialog != null && mDialog.isShowing()) {
                // Dismisses before forwarding, so the forwarded listener runs with the dialog
                // already closed.
                mDialog.dismiss();
            }

            // If no listener was set for the clicked type, the click only dismisses the dialog.
            switch (buttonType) {
                case OK_BTN:
                    if (null != mPositiveClickListener) {
                        mPositiveClickListener.onClick(dialog, which);
                    }
                    break;
                case CANCEL_BTN:
                    if (null != mNegativeClickListener) {
                        mNegativeClickListener.onClick(dialog, which);
                    }
                    break;
                case MIDDLE_BTN:
                    if (null != mMiddleClickListener) {
                        mMiddleClickListener.onClick(dialog, which);
                    }
                    break;
                default:break;
            }
        }
    }

}
