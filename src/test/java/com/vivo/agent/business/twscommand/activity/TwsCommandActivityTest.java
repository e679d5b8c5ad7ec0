package com.vivo.agent.business.twscommand.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.vivo.agent.R;
import com.vivo.agent.business.twscommand.fragment.TwsCreateCommandFragment;
import com.vivo.agent.business.twscommand.fragment.TwsQuickCommandFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The earphone command page: it opens on the quick-command card, "create command" turns
 * it into the create page under that title, and back returns to the card.
 */
@RunWith(RobolectricTestRunner.class)
public class TwsCommandActivityTest {

    private static Fragment shown(TwsCommandActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
    }

    @Test
    public void createEntryOpensTheCreatePageAndBackReturnsToTheCard() {
        TwsCommandActivity activity = Robolectric.buildActivity(TwsCommandActivity.class).setup().get();
        assertTrue(shown(activity) instanceof TwsQuickCommandFragment);
        assertEquals(activity.getString(R.string.tws_official_command_title), activity.getTitleView().getCenterView().getText().toString());

        activity.findViewById(R.id.tws_create_command_text).performClick();
        Fragment create = shown(activity);
        assertTrue(create instanceof TwsCreateCommandFragment);
        assertNotNull(activity.findViewById(R.id.tws_edit_text));
        assertEquals(activity.getString(R.string.tws_create_command_title), activity.getTitleView().getCenterView().getText().toString());

        activity.onBackPressed();
        assertTrue(shown(activity) instanceof TwsQuickCommandFragment);
        assertEquals(activity.getString(R.string.tws_official_command_title), activity.getTitleView().getCenterView().getText().toString());
    }
}
