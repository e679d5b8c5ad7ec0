package com.vivo.agent.executor.screen;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.prefs.AgentPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The screen-reading app list that the system config provider hands out: the version of the
 * list stored here, and the file in the app's files dir that holds its copy.
 */
public class ScreenTtsPropertiesUtil {
    private static final String APP_LIST_FILE = "screen_tts_app_list.json";

    /** The version of the list copied last (screen_tts_list_ver), 0 before the first copy. */
    public static int syncListVersion() {
        return (int) AgentPreferences.getValue("screen_tts", "screen_tts_list_ver", 0);
    }

    /** Where a new copy of the list is written. */
    public static File getCopyFile() {
        return new File(BaseApplication.Companion.getAppContext().getFilesDir(), APP_LIST_FILE);
    }

    /** The list as the screen reader reads it: the copy last written. */
    public static File getAppListFile() {
        return getCopyFile();
    }

    public static void copyStream(InputStream in, File target) throws IOException {
        File tmp = new File(target.getPath() + ".tmp");
        try (InputStream input = in; OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            tmp.delete();
            throw e;
        }
        if (!tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("Could not replace " + target);
        }
    }
}
