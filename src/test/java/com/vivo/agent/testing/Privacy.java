package com.vivo.agent.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.vivo.agent.userprivacybusiness.PrivacyDialogHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The user taps Agree on the privacy dialog of the page the app opens for it (agent://privacypermission). */
public final class Privacy {

    private Privacy() {
    }

    /** Opens the privacy page the app started (or, when null, the one its links name) and taps Agree. */
    public static void agree(Intent started) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // As on a fresh start, no privacy dialog is left over from an earlier test (the app holds it
        // weakly, but a collection is not certain to come).
        ReflectionHelpers.setField(PrivacyDialogHelper.INSTANCE, "controllerRef", null);
        Intent intent = started != null ? started
                : new Intent(Intent.ACTION_VIEW, Uri.parse("agent://privacypermission"));
        ResolveInfo page = app.getPackageManager().resolveActivity(intent, 0);
        if (page == null) {
            throw new AssertionError("nothing opens " + intent);
        }
        Robolectric.buildActivity(Class.forName(page.activityInfo.name).asSubclass(Activity.class), intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
