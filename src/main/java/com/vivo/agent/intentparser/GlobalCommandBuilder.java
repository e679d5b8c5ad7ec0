package com.vivo.agent.intentparser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.util.LogUtils2;

/**
 * The "global" domain: commands that are not a vertical of their own. "open_intent" starts the
 * activity a caller left in {@link #mActivityIntent} just before it dispatched the payload (cards
 * and handlers open their pages this way, so that the opening goes through the command pipeline).
 */
public class GlobalCommandBuilder extends CommandBuilder {
    private static final String TAG = "GlobalCommandBuilder";

    /** The activity the next open_intent command starts; taken (cleared) by that command. */
    public static Intent mActivityIntent;

    public GlobalCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        if (command != null && command.endsWith("open_intent")) {
            Intent intent = mActivityIntent;
            mActivityIntent = null;
            if (intent == null) {
                EventDispatcher.getInstance().onResponseForFailure("no_intent");
                return;
            }
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                EventDispatcher.getInstance().onRespone("success");
            } catch (ActivityNotFoundException | SecurityException e) {
                LogUtils2.e(TAG, "open_intent: " + e.getMessage());
                EventDispatcher.getInstance().onResponseForFailure("activity_not_found");
            }
            return;
        }
        String nlg = item.getNlg().get("text");
        if (!TextUtils.isEmpty(nlg)) {
            EventDispatcher.getInstance().requestDisplay(nlg);
        }
        EventDispatcher.getInstance().onRespone("success");
    }
}
