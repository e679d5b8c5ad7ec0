package com.vivo.agent.executor.handler;

import android.content.Context;
import android.content.pm.PackageManager;

import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.privacy.PermissionResultCallback;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.util.Map;

/**
 * Base for the setting handlers. Subclasses parse an executor JSON reply, act on it, and answer
 * through EventDispatcher.
 */
public abstract class AbsSettingHandler {
    public final String logTag = "AbsSettingHandler";

    protected final PermissionResultCallback permissionListener = new PermissionResultCallback() {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            int pendingCode = PermissionRequester.getPendingCode();
            // Callbacks for any other request code, and empty results, are ignored, so a stale
            // request never resends the payload.
            if (requestCode != pendingCode || grantResults == null || grantResults.length <= 0) return;

            boolean grantedAll = true;
            for (int r : grantResults) {
                if (r == PackageManager.PERMISSION_DENIED) {
                    grantedAll = false;
                    break;
                }
            }
            // The current vertical payload is dispatched again only if every permission was
            // granted. A single denial drops it.
            if (grantedAll) {
                // 全部授权后重新处理当前载荷
                final VivoPayload payload = IntentParserManager.getInstance().getCurrentVerticalsPayload();
                PayloadSender.dispatch(payload);
            }
        }
    };

    /**
     * Static field: each constructor overwrites it with the application context, and all handlers
     * share it.
     */
    protected static Context appContext;

    /** The context the handler was made with; the assistant's own handlers read it. */
    protected Context mContext;

    public abstract void handleCommand(String executorResponse);

    public abstract void handleCommandWithPayload(String executorResponse, Map<String, String> payload);

    public AbsSettingHandler(Context context) {
        appContext = context.getApplicationContext();
        mContext = context;
    }

    public void notifyAgent2() {
        EventDispatcher.getInstance().notifyAgent(0);
    }

    /** Before a settings page opens: tells the agent, so the float window makes way. */
    protected void prepareForJump() {
        notifyAgent2();
    }

    /** Before the default-card page opens: the window gives up its place like for any jump. */
    protected void showSwitchCardPlaceholder() {
        prepareForJump();
    }
}
