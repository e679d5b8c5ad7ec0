package com.vivo.hiboard.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import com.vivo.hiboard.share.ui.activity.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * ShareUtils.showShareDialog: with WeChat installed it offers the share dialog, and the WeChat
 * friend item starts the WeChat entry activity with the link, title and text.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    @Test
    public void weChatItemOfTheShareDialogStartsTheWeChatShare() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResolveInfo weChat = new ResolveInfo();
        weChat.activityInfo = new ActivityInfo();
        weChat.activityInfo.packageName = "com.tencent.mm";
        weChat.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
        weChat.activityInfo.applicationInfo = new ApplicationInfo();
        weChat.activityInfo.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent().setPackage("com.tencent.mm"), weChat);

        ShareUtils.getInstance().init(activity.getApplicationContext())
                .showShareDialog(activity, "https://example.com/a", "A title", "Some text", true);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = (ListView) shadowOf(dialog).getView();
        shadowOf(items).performItemClick(0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.com/a", started.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("A title", started.getStringExtra("title"));
        assertEquals("Some text", started.getStringExtra("desc"));
        assertEquals(1, started.getIntExtra("shareType", 0));
    }
}
