package com.vivo.agent.view.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The account profile: with nobody signed in, the profile page closes instead of loading.
 */
@RunWith(RobolectricTestRunner.class)
public class VivoAccountActivityTest {

    @Test
    public void signedOutProfileCloses() {
        VivoAccountActivity activity = Robolectric.buildActivity(VivoAccountActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
