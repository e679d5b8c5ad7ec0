/*
 * Keeps a single binding to a separate speech tools service and forwards integer codes, text or
 * bundles to it over Binder. bind starts a connection only when no service is held. The
 * ServiceConnection then sets or clears mService and notifies the stored listener. Every send
 * helper ends in sendCodesBundle, which drops the message while no service is held. The instance
 * lock guards bind, unbind and sending, and the connection callbacks take the same lock when they
 * swap mService.
 */
package com.vivo.speechsdk.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.speechsdk.common.utils.LogUtil;

public class SdkToolClient {

    private static String TAG = "SdkToolClient";
    private static final String SDK_TOOLS_PACKAGE = "com.vivo.speechsdk.tools";
    private static final String ACTION_SDK_TOOLS = "com.vivo.intent.action.SPEECHSDK_TOOLS";
    private static final String SDK_TOOLS_SERVICE = "com.vivo.speechsdk.tools.service.SdkToolsService";
    private static final String KEY_CALL_PACKAGE = "call_package_name";

    private SdkTools mService;
    private Context mContext;
    private ConnectionListener mCallback;
    private static SdkToolClient sInstance = null;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            // The listener is notified after mService is updated and outside the lock.
            synchronized (SdkToolClient.this) {
                mService = SdkTools.Stub.asInterface(arg1);
            }
            if (mCallback != null) {
                mCallback.onConnected();
            }
            LogUtil.i(TAG, "Sdk Tools Connected ");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            synchronized (SdkToolClient.this) {
                mService = null;
            }
            if (mCallback != null) {
                mCallback.onDisconnected();
            }
            LogUtil.i(TAG, "Sdk Tools Disconnected");
        }
    };

    private SdkToolClient() {

    }

    /**
     * Creates the single client lazily and checks again under the class lock.
     */
    public static SdkToolClient getInstance() {
        if (sInstance == null) {
            synchronized (SdkToolClient.class) {
                if (sInstance == null) {
                    sInstance = new SdkToolClient();
                }
            }
        }
        return sInstance;
    }

    public boolean isConnected() {
        // Reads mService without the lock; true only means a binder has been received and not yet
        // cleared.
        return null != mService;
    }

    /**
     * Does nothing before the first bind or after an earlier unbind. It clears mService
     * itself because an explicit unbindService does not trigger onServiceDisconnected.
     */
    public synchronized void unbind() {
        if (null == mContext) {
            return;
        }
        try {
            mContext.unbindService(mConnection);
        } catch (Exception e) {
            LogUtil.v(TAG, "unbind sdk tools failed");
        }
        mService = null;
        mContext = null;
    }

    public synchronized void bind(Context context, ConnectionListener listener) {
        if (context == null) {
            return;
        }

        // Context and listener are replaced on every call, even while connected, so a later
        // disconnect notifies the newest listener.
        mContext = context;
        mCallback = listener;
        try {
            // While a service is held no new bind is made, and the new listener gets no
            // onConnected call.
            if (null == mService) {
                Intent intent = new Intent();
                intent.setAction(ACTION_SDK_TOOLS);
                intent.setPackage(SDK_TOOLS_PACKAGE);
                intent.putExtra(KEY_CALL_PACKAGE, context.getPackageName());
                // An explicit component names the target service class inside the tools package,
                // and the caller's package name is sent as an extra.
                intent.setComponent(new ComponentName(
                        SDK_TOOLS_PACKAGE,
                        SDK_TOOLS_SERVICE));
                // The return value is ignored, so if the service cannot be found the client stays
                // unconnected and no callback fires.
                context.bindService(intent, mConnection, Context.BIND_IMPORTANT);
            }
        } catch (Exception e) {
            LogUtil.v(TAG, "bind sdk tools failed");
        }
    }

    public void sendCode(int code, int param) {
        // Passes param as the event argument and 0 as the final param.
        sendCodes(code, param, 0);
    }

    public void sendText(int code, String content) {
        sendCodesText(code, 0, 0, content);
    }

    public void sendBundle(int code, Bundle bundle) {
        sendCodesBundle(code, 0, 0, bundle);
    }

    public void sendCodeText(int code, int param, String content) {
        sendCodesText(code, param, 0, content);
    }

    public void sendCodes(int code, int event, int param) {
        // An empty string is sent as text, so the bundle always carries the content key.
        sendCodesText(code, event, param, "");
    }

    public synchronized void sendCodesText(int code, int event, int param,
                                           String text) {
        // The bundle is built only while connected, with the text stored under key_info_content.
        if (isConnected()) {
            Bundle bundle = new Bundle();
            bundle.putString("key_info_content", text);
            sendCodesBundle(code, event, param, bundle);
        }
    }

    public synchronized void sendCodesBundle(int code, int event, int param,
                                             Bundle bundle) {
        if (null != mService) {
            try {
                // The call is one-way and returns without waiting for the service; only a Binder
                // failure such as a dead remote is caught and logged.
                mService.sendInfo(code, event, param, bundle);
            } catch (RemoteException e) {
                LogUtil.e(TAG, "send remote info failed");
            }
        }
    }
}
