package com.vivo.agent.business.chatmode.activity;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.model.ChatViewStatusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 43, "V play": the action opens the play page under the asked query, and the user's own words
 * go out as the command once, becoming the running scene.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatVPlayActivityTest {

    @Test
    public void actionOpensThePageAndSendsTheUserQueryOnce() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("vivo.intent.action.CHAT_V_PLAY").setPackage(context.getPackageName())
                .putExtra("originQuery", "idiom game")
                .putExtra("userQuery", "play the idiom game");
        ComponentName target = intent.resolveActivity(context.getPackageManager());
        assertEquals(ChatVPlayActivity.class.getName(), target.getClassName());

        ChatVPlayActivity activity = Robolectric.buildActivity(ChatVPlayActivity.class, intent).setup().get();

        assertEquals("idiom game", ((TextView) activity.findViewById(R.id.chat_full_title)).getText().toString());
        assertEquals("play the idiom game", ChatViewStatusManager.getInstance().getSceneTip());
        assertEquals("", activity.getIntent().getStringExtra("userQuery"));
        assertEquals("", activity.getIntent().getStringExtra("originQuery"));
    }
}
