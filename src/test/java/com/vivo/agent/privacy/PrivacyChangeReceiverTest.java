package com.vivo.agent.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.view.activities.BasePrivacyDialogActivity;
import com.vivo.agent.view.activities.UserServicesPolicyActivity;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Privacy consent: a privacy change broadcast, received in the main process, updates the
 * consent state the app reads and tells the listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyChangeReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private final PrivacyListener listener = (type, isEnabled) -> heard.add(type + "=" + isEnabled);

    @After
    public void tearDown() {
        PrivacyManager.removePrivacyListener(listener);
    }

    private void receive(String name, Integer value) {
        Intent intent = new Intent("com.vivo.agent.ACTION_PRIVACY_CHANGED")
                .putExtra("extra_privacy_name", name);
        if (value != null) {
            intent.putExtra("extra_privacy_value", value);
        }
        // Sent as the system does, by a holder of the receiver's permission, to the main process.
        shadowOf(app).grantPermissions("com.vivo.agent.privacy.PERMISSION_STATE_CHANGE");
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withdrawnConsentIsReadBackAndHeard() {
        PrivacyManager.addPrivacyListener(listener);

        receive("location", PrivacyManager.DISABLED_VALUE);

        assertFalse(PrivacyManager.isPrivacyEnabled("location"));
        assertEquals(1, heard.size());
        assertEquals("location=false", heard.get(0));
    }

    @Test
    public void changeWithoutValueCountsAsConsentGiven() {
        receive("contacts", PrivacyManager.DISABLED_VALUE);
        PrivacyManager.addPrivacyListener(listener);

        receive("contacts", null);

        assertTrue(PrivacyManager.isPrivacyEnabled("contacts"));
        assertEquals("contacts=true", heard.get(0));
    }

    /** The privacy dialog's service terms link opens the assistant's user service page. */
    @Test
    public void theServiceTermsLinkOfThePrivacyDialogOpensTheTermsPage() {
        Intent privacyPage = new Intent(Intent.ACTION_VIEW, Uri.parse("agent://privacypermission"));
        ResolveInfo page = app.getPackageManager().resolveActivity(privacyPage, 0);
        assertEquals(BasePrivacyDialogActivity.class.getName(), page.activityInfo.name);
        Robolectric.buildActivity(BasePrivacyDialogActivity.class, privacyPage).setup();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_user_privacy);
        Spanned message = (Spanned) text.getText();
        shadowOf(app).clearNextStartedActivities();
        for (ClickableSpan link : message.getSpans(0, message.length(), ClickableSpan.class)) {
            if (link.getClass().getSimpleName().contains("JoviUserService")) {
                link.onClick(text);
            }
        }

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UserServicesPolicyActivity.class.getName(),
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);

        // The terms page opens and shows its text.
        UserServicesPolicyActivity terms = Robolectric.buildActivity(UserServicesPolicyActivity.class, started).setup().get();
        assertFalse(terms.isFinishing());
        assertEquals(app.getString(R.string.user_service_policy_text1_1) + app.getString(R.string.user_service_policy_text1_2)
                        + app.getString(R.string.user_service_policy_text1_3),
                ((TextView) terms.findViewById(R.id.text1Tv)).getText().toString());
    }
}
