package com.vivo.agent.business.chatmode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import com.vivo.agent.base.chat.ChatSkill;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.business.chatmode.model.ChatCatGameViewModel;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.testing.Privacy;
import com.vivo.v5.webkit.WebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.ApiServer;

/**
 * The pet chat game: the game page opens the scene's enter link, and a scene without one
 * closes the page; its skill bar comes from the main API server (persist.vivo.agent.baseurl).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatCatGameActivityTest {

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ChatCatGameActivity open(String link) {
        Map<String, String> slot = new HashMap<>();
        if (link != null) {
            slot.put("enter_link", link);
        }
        LocalSceneItem scene = new LocalSceneItem();
        scene.setSlot(slot);
        ChatViewStatusManager.getInstance().setCurrentSceneItem(scene);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("vivo.intent.action.CHAT_CAT_GAME").setPackage(context.getPackageName());
        assertEquals(ChatCatGameActivity.class.getName(), intent.resolveActivity(context.getPackageManager()).getClassName());
        return Robolectric.buildActivity(ChatCatGameActivity.class, intent).setup().get();
    }

    @Test
    public void gameOpensTheScenesLinkAndClosesWithoutOne() {
        ChatCatGameActivity activity = open("http://127.0.0.1/pet/index.html");
        assertFalse(activity.isFinishing());
        WebView web = find(activity.getWindow().getDecorView());
        assertNotNull(web);
        assertEquals("http://127.0.0.1/pet/index.html", web.getUrl());

        assertTrue(open(null).isFinishing());
    }

    @Test
    public void skillBarComesFromTheMainApiServer() throws Exception {
        ApiServer server = new ApiServer().answer("/chatmode/skillbar/homepage",
                "{\"code\":0,\"data\":[{\"id\":3,\"skillName\":\"riddles\",\"userQuery\":\"play riddles\"}]}").start();
        try {
            ShadowSystemProperties.override("persist.vivo.agent.baseurl", server.base());
            // The user has confirmed the privacy dialog.
            Privacy.agree(null);
            ChatCatGameActivity activity = open("http://127.0.0.1/pet/index.html");
            ChatCatGameViewModel model = new ViewModelProvider(activity).get(ChatCatGameViewModel.class);
            long end = System.currentTimeMillis() + 30_000;
            while (model.chatSkills.getValue() == null && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            List<ChatSkill> skills = model.chatSkills.getValue();
            assertEquals(server.requests.toString(), 1, skills.size());
            assertEquals("riddles", skills.get(0).getSkillName());
            assertTrue(server.bodies.get(0), server.bodies.get(0).contains("foldableState="));
        } finally {
            server.stop();
        }
    }
}
