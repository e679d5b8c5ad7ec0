package com.vivo.agent.business.chatmode.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.testing.Privacy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.ApiServer;

/**
 * The game skill of a chat page's skill bar opens the playground. A class of its own: the skill bar
 * reaches the main API server set before the first fetch in the process.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatGameSkillTest {

    /** The text view with this text, or null; with shown, only a shown one. */
    private static TextView text(View view, String text, boolean shown) {
        if (view instanceof TextView && (!shown || view.isShown()) && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text, shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user taps the game skill in the skill bar: the playground opens with a game tab and a skill tab. */
    @Test
    public void theGameSkillOpensThePlaygroundWithItsTabs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String game = context.getString(R.string.game_title);
        ApiServer server = new ApiServer().answer("/chatmode/skillbar/homepage",
                "{\"code\":0,\"data\":[{\"id\":3,\"skillName\":\"" + game + "\",\"userQuery\":\"games\"}]}").start();
        try {
            ShadowSystemProperties.override("persist.vivo.agent.baseurl", server.base());
            Privacy.agree(null);
            Intent intent = new Intent("vivo.intent.action.CHAT_V_PLAY").setPackage(context.getPackageName())
                    .putExtra("originQuery", "idiom game");
            ChatVPlayActivity activity = Robolectric.buildActivity(ChatVPlayActivity.class, intent).setup().get();
            View root = activity.getWindow().getDecorView();
            ((View) ChatVPlayActivityTest.waitFor(() -> text(root, game, true)).getParent()).performClick();
            Dialog playground = ChatVPlayActivityTest.waitFor(ShadowDialog::getLatestDialog);
            assertTrue(playground.isShowing());
            View tabs = playground.findViewById(R.id.tl_play_ground);
            assertNotNull(text(tabs, context.getString(R.string.playground_game_module), false));
            assertNotNull(text(tabs, context.getString(R.string.playground_skill_module), false));
        } finally {
            server.stop();
        }
    }
}
