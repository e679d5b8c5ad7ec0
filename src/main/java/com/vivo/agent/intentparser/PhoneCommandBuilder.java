package com.vivo.agent.intentparser;

import android.content.Context;

import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.call.PhoneBaseActor;
import com.vivo.agent.util.LogUtils2;

/**
 * The "phone" domain: hands a phone command (answer, dial pad, call records, blacklist, own
 * number...) to its phone actor, which drives the phone app.
 */
public class PhoneCommandBuilder extends CommandBuilder {
    private static final String TAG = "PhoneCommandBuilder";

    public PhoneCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        PhoneBaseActor actor = PhoneBaseActor.getActor(command);
        if (actor == null || !actor.isHandledAction(item)) {
            LogUtils2.w(TAG, "no phone actor for " + command);
            EventDispatcher.getInstance().onResponseForFailure("not_support");
            return;
        }
        actor.handleItem(item);
    }
}
