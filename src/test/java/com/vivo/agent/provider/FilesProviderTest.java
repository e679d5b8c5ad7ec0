package com.vivo.agent.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * FilesProvider: another app reads a file of the app's files/ directory through the
 * provider's content URI; paths that climb out of files/ are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesProviderTest {
    private static final String AUTHORITY = "com.vivo.agent.files";

    private Context context() {
        Robolectric.setupContentProvider(FilesProvider.class, AUTHORITY);
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void fileUnderFilesDirIsReadThroughContentUri() throws Exception {
        Context context = context();
        File dir = new File(context.getFilesDir(), "skin");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "theme.json"))) {
            out.write("{\"color\":\"blue\"}".getBytes(StandardCharsets.UTF_8));
        }

        Uri uri = Uri.parse("content://" + AUTHORITY + "/skin/theme.json");
        // read through the descriptor itself: closing a ParcelFileDescriptor needs java.io opened
        // to Robolectric, which this JVM setup does not do
        ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
        try (InputStream in = new FileInputStream(pfd.getFileDescriptor())) {
            byte[] buf = new byte[64];
            int n = in.read(buf);
            assertEquals("{\"color\":\"blue\"}", new String(buf, 0, n, StandardCharsets.UTF_8));
        }
    }

    @Test
    public void pathLeavingFilesDirIsRefused() throws Exception {
        Context context = context();
        File secret = new File(context.getFilesDir().getParentFile(), "shared_prefs.xml");
        try (FileOutputStream out = new FileOutputStream(secret)) {
            out.write(1);
        }
        Uri uri = Uri.parse("content://" + AUTHORITY + "/skin/../../shared_prefs.xml");
        try {
            context.getContentResolver().openFileDescriptor(uri, "r");
            fail("a path with ../ must not be opened");
        } catch (FileNotFoundException expected) {
            // refused
        }
    }
}
