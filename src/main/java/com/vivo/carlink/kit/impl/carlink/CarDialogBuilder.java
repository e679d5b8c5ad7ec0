/*
 * Builds an ordinary AlertDialog and also registers that dialog with a remote car service. Each
 * title, message, button and cancelable setter records its text or flag in a CarDialogParams
 * object and then forwards the call to the base builder. create(callback) sends those params and
 * the callback to the service and keeps the returned id, then builds the local dialog. Wrapper
 * listeners attached to the dialog report show and dismiss events to the service under that id,
 * and only then call any listener the caller supplied. Setters and listeners must therefore be
 * given before create, because create reads them once.
 */
package com.vivo.carlink.kit.impl.carlink;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.RemoteException;
import android.view.LayoutInflater;

import com.vivo.carlink.aidl_bean.CarDialogParams;
import com.vivo.carlink.kit.DialogCallback;
import com.vivo.carlink.kit.impl.util.LogUtil;

public class CarDialogBuilder extends Builder {

    private static final String TAG = "CarDialogBuilder";
    /**
     * Only the values passed through the overridden setters reach this object; items and custom
     * views set through other Builder methods are not recorded.
     */
    CarDialogParams params = new CarDialogParams();
    OnShowListener onShowListener;
    onDismissListener onDismissListener;
    LayoutInflater layoutInflater;

    CarServiceProxy carServiceProxy;
    /**
     * Stays 0 until a service returns an id. Both wrapper listeners read this field when their
     * event fires, so if create runs again on the same builder, dialogs built earlier also report
     * the newer id.
     */
    int id;

    public CarDialogBuilder(Context context, CarServiceProxy carServiceProxy) {
        super(context);
        // Wrappers with a null delegate exist from the start, so create always has listeners to
        // attach even when the caller never sets any.
        onShowListener = new OnShowListener(null);
        onDismissListener = new onDismissListener(null);
        this.carServiceProxy = carServiceProxy;
    }

    public CarDialogBuilder(Context context, CarServiceProxy carServiceProxy, int themeResId) {
        super(context, themeResId);
        onShowListener = new OnShowListener(null);
        onDismissListener = new onDismissListener(null);
        this.carServiceProxy = carServiceProxy;
    }

    @Override
    public Builder setTitle(int titleId) {
        params.setmTitle(getString(titleId));
        return super.setTitle(titleId);
    }

    @Override
    public Builder setTitle(CharSequence title) {
        // toString is called on the argument, so title must be non-null; the same applies to the
        // other CharSequence setters.
        params.setmTitle(title.toString());
        return super.setTitle(title);
    }

    @Override
    public Builder setMessage(int messageId) {
        params.setmMessage(getString(messageId));
        return super.setMessage(messageId);
    }

    @Override
    public Builder setMessage(CharSequence message) {
        params.setmMessage(message.toString());
        return super.setMessage(message);
    }

    @Override
    public Builder setPositiveButton(int textId, OnClickListener listener) {
        params.setmPositiveButtonText(getString(textId));
        return super.setPositiveButton(textId, listener);
    }

    @Override
    public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
        params.setmPositiveButtonText(text.toString());
        return super.setPositiveButton(text, listener);
    }

    @Override
    public Builder setNegativeButton(int textId, OnClickListener listener) {
        params.setmNegativeButtonText(getString(textId));
        return super.setNegativeButton(textId, listener);
    }

    @Override
    public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
        params.setmNegativeButtonText(text.toString());
        return super.setNegativeButton(text, listener);
    }

    @Override
    public Builder setNeutralButton(int textId, OnClickListener listener) {
        params.setmNeutralButtonText(getString(textId));
        return super.setNeutralButton(textId, listener);
    }

    @Override
    public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
        params.setmNeutralButtonText(text.toString());
        return super.setNeutralButton(text, listener);
    }

    @Override
    public Builder setCancelable(boolean cancelable) {
        params.setmCancelable(cancelable);
        return super.setCancelable(cancelable);
    }

    @Override
    public Builder setOnDismissListener(OnDismissListener onDismissListener) {
        // The caller's listener is wrapped, so the service hears about the dismissal before that
        // listener runs.
        this.onDismissListener = new onDismissListener(onDismissListener);
        return super.setOnDismissListener(this.onDismissListener);
    }

    /**
     * This only stores a wrapper; the wrapper is attached to the dialog inside create, so calling
     * this after create has no effect on a dialog that is already built.
     */
    public Builder setOnShowListener(DialogInterface.OnShowListener listener) {
        this.onShowListener = new OnShowListener(listener);
        return this;
    }

    private String getString(int resId) {
        String value = getContext().getString(resId);
        // A null lookup result becomes "", so the params never receive null text from a resource
        // id.
        return value == null ? "" : value;
    }

    /**
     * callback may be null; that is only logged. Without a proxy or a connected service the dialog
     * is not registered, and a RemoteException is printed; either way the dialog is still built.
     */
    public AlertDialog create(DialogCallback callback) {
        AlertDialog dialog;
        if (callback == null) {
            LogUtil.d(TAG, "create callback == null");
        }
        if (carServiceProxy == null) {
            LogUtil.d(TAG, "create carServiceProxy == null");
        }

        if (carServiceProxy != null && carServiceProxy.getService() == null) {
            LogUtil.d(TAG, "create carServiceProxy.getService() == null");
        }

        LogUtil.d(TAG, "params = " + params.toString());
        try {
            // The service is looked up once here. If it is missing, createDialog is skipped and id
            // keeps its previous value, which is 0 on the first call.
            CarServiceProxy.CarService service = carServiceProxy == null ? null : carServiceProxy.getService();
            if (service != null) {
                id = service.createDialog(params, callback);
            }
            LogUtil.d(TAG, "create dialog:" + id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The local dialog is built whether or not registration succeeded or threw.
        dialog = super.create();

        LogUtil.d(TAG, "setOnShowListener dialog:" + id);
        // The dialog's listeners are replaced with the wrappers, which also covers the case where
        // only the base builder's own dismiss listener was set.
        dialog.setOnShowListener(onShowListener);
        LogUtil.d(TAG, "setOnDismissListener dialog:" + id);
        dialog.setOnDismissListener(onDismissListener);

        return dialog;
    }

    /**
     * Sends event 1 with the current id and then calls the caller's listener. A RemoteException is
     * printed and does not stop the delegate.
     */
    protected class OnShowListener implements DialogInterface.OnShowListener {
        DialogInterface.OnShowListener onShowListener;

        public OnShowListener(DialogInterface.OnShowListener onShowListener) {
            this.onShowListener = onShowListener;
        }

        @Override
        public void onShow(DialogInterface dialog) {
            try {
                LogUtil.d(TAG, "onShow dialog:" + id);
                // event 1: dialog shown
                CarServiceProxy.CarService service = carServiceProxy == null ? null : carServiceProxy.getService();
                if (service != null) {
                    service.onDialogEvent(id, 1);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The delegate is null when no listener was supplied, as with the wrapper the
            // constructor creates.
            if (onShowListener != null) {
                onShowListener.onShow(dialog);
            }
        }
    }

    /**
     * Mirrors OnShowListener but sends event 2 on dismissal; the service is fetched again at that
     * moment, so it may differ from the one seen in create.
     */
    protected class onDismissListener implements OnDismissListener {
        OnDismissListener dismissListener;

        public onDismissListener(OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            try {
                LogUtil.d(TAG, "onDismiss dialog:" + id);
                // event 2: dialog dismissed
                CarServiceProxy.CarService service = carServiceProxy == null ? null : carServiceProxy.getService();
                if (service != null) {
                    service.onDialogEvent(id, 2);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }
    }
}
