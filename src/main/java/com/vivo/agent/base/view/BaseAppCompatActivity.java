/*
 * Base activity that records whether it was opened with the "jumpByPush" extra and, if so, turns
 * the back key into a PushSdkHelper.retrunJoviHome call. It also queues an idle handler that logs
 * once, the first time the thread's message queue goes idle.
 */
package com.vivo.agent.base.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.vivo.agent.base.util.LogUtils;
import com.vivo.agent.base.util.PushSdkHelper;

public class BaseAppCompatActivity extends AppCompatActivity implements BaseView {
    private static String TAG = "BaseAppCompatActivity";
    public boolean jumpedByPush = false;

    private MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            return onInit();
        }
    };

    private static boolean onInit() {
        LogUtils.info(TAG, "onInit");
        // Returning false makes MessageQueue drop the handler after this run.
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Any exception while reading the extra is only logged, and jumpedByPush keeps its last
        // value.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                jumpedByPush = intent.getBooleanExtra("jumpByPush", false);
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, e.getLocalizedMessage(), e);
        }
        Looper.myQueue().addIdleHandler(idleHandler);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && jumpedByPush) {
            PushSdkHelper.retrunJoviHome();
            jumpedByPush = false;
            finish();
            // Skips super, so default back handling does not run; the flag was cleared so a later
            // press behaves normally.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the handler in case the queue never went idle before destruction.
        Looper.myQueue().removeIdleHandler(idleHandler);
    }
}
