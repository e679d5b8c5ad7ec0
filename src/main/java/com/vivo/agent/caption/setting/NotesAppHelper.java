package com.vivo.agent.caption.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.agent.base.device.ActivityLauncher;

import java.util.List;

/**
 * Saves the caption rows as one note: the rows, one a line, are sent as plain text to the notes
 * app.
 */
public class NotesAppHelper {
    public static final String NOTES_PACKAGE = "com.android.notes";

    /** False when there is nothing to save or the notes app can't be started. */
    public static boolean saveRecords(Context context, List<String> records) {
        if (context == null || records == null || records.isEmpty()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(NOTES_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", records));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return ActivityLauncher.startActivitySafely(context, intent);
    }
}
