package com.vivo.agent.executor.screen.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.vivo.agent.R;
import com.vivo.agent.executor.screen.ScreenTtsSpUtil;
import com.vivo.common.widget.ScrollNumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Screen reading: the panel's "add a batch" entry opens the batch-count dialog
 * (ScreenFloatDialogActivity); the count chosen on its picker becomes the number of articles a
 * batch catch adds.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenFloatDialogActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void theBatchCountChosenInTheDialogIsStored() {
        ScreenTtsSpUtil.setSyncedTtsLimit(5);
        ScreenFloatDialogActivity.Companion.startBatchCatchDialog(app, false, "-1");
        Intent started = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(ScreenFloatDialogActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ScrollNumberPicker picker = dialog.findViewById(R.id.scrollNumberPicker);
        // The stored count is selected when the dialog shows.
        assertEquals("5", picker.getSelectItemText());
        picker.setScrollItemPositionByIndex(6);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(8, ScreenTtsSpUtil.getSyncedTtsLimit());
    }
}
