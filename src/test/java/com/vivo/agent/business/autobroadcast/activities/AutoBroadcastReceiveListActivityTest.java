package com.vivo.agent.business.autobroadcast.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Button;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.business.autobroadcast.model.AutoBroadcastReceiveViewModel;
import com.vivo.agent.business.autobroadcast.model.ReceiveBean;
import com.vivo.agent.content.database.DatabaseProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The contacts whose messages are read aloud for one app: a receiver added on the page is
 * stored for that app, and the list shows it between its title and its add button; its row opens the name editor,
 * whose left button reads Cancel; once the editor is closed the page's Back (the picture alone) leaves the page.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoBroadcastReceiveListActivityTest {

    private static int rowsFor(AutoBroadcastReceiveListActivity activity, String pkg) {
        try (Cursor cursor = activity.getContentResolver().query(DatabaseProvider.autoBroadcastReceiveListUri,
                null, "package_name = ?", new String[]{pkg}, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    private static void waitFor(AutoBroadcastReceiveListActivity activity, String pkg, int rows) throws Exception {
        for (int i = 0; i < 1500 && rowsFor(activity, pkg) != rows; i++) {
            Thread.sleep(20);
        }
        // the list is rebuilt on the worker and posted to the main thread
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void addedReceiverIsStoredAndListed() throws Exception {
        Robolectric.setupContentProvider(DatabaseProvider.class, DatabaseProvider.AUTHORITY);
        Intent intent = new Intent().putExtra(AutoBroadcastReceiveListActivity.EXTRA_PACKAGE_NAME, "com.tencent.mm");
        AutoBroadcastReceiveListActivity activity = Robolectric.buildActivity(AutoBroadcastReceiveListActivity.class, intent)
                .setup().get();
        RecyclerView list = activity.findViewById(R.id.auto_broadcast_receive_list);
        waitFor(activity, "com.tencent.mm", 0);
        // two titles and two add buttons
        assertEquals(4, list.getAdapter().getItemCount());

        AutoBroadcastReceiveViewModel viewModel = new ViewModelProvider(activity).get(AutoBroadcastReceiveViewModel.class);
        viewModel.addReceiver(new ReceiveBean("com.tencent.mm", "Mom", "category_friend"), 1);
        waitFor(activity, "com.tencent.mm", 1);

        assertEquals(1, rowsFor(activity, "com.tencent.mm"));
        assertEquals(0, rowsFor(activity, "com.tencent.mobileqq"));
        assertEquals(5, list.getAdapter().getItemCount());

        // Mom's row opens the editor: its left button is the Cancel word alone
        Button back = activity.getTitleView().getLeftButton();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(activity.getString(R.string.tws_command_dialog_cancel), back.getText().toString());
        assertNotEquals(R.drawable.bbktitle_btn_back, shadowOf(back.getBackground()).getCreatedFromResId());
        back.performClick();

        // the editor closed, the title bar's back button shows Back with no word and goes back
        assertEquals("", back.getText().toString());
        assertEquals(R.drawable.bbktitle_btn_back, shadowOf(back.getBackground()).getCreatedFromResId());
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
