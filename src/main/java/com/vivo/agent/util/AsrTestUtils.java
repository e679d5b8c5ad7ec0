/*
 * Writes ASR test output into a "vivoAsrTest" folder under the app's internal files directory:
 * appendAsrResult adds one line per call to asrResults.txt, while writeAsrStatus replaces the
 * whole content of asrStatus.txt. Both create the folder and file on demand through
 * getOrCreateFile and log, rather than throw, any I/O error. A public static switch string
 * controls isAsrTestOpen, which is true only when the switch equals "open".
 */
package com.vivo.agent.util;

import android.text.TextUtils;

import com.vivo.agent.app.AgentApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class AsrTestUtils {
    /**
     * Any value other than "open", including the default "close" or null, makes isAsrTestOpen
     * return false.
     */
    public static String asrSwitchState = "close";

    public static void appendAsrResult(String result) {
        FileWriter fileWriter = null;
        BufferedWriter bufWriter = null;
        try {
            File file;
            file = getOrCreateFile(AgentApplication.getContext().getFilesDir().getPath()
                    + "/vivoAsrTest", "asrResults.txt");
            // Opening in append mode keeps earlier results, and the newline after each result
            // keeps one result per line.
            fileWriter = new FileWriter(file, true);
            bufWriter = new BufferedWriter(fileWriter);
            bufWriter.write(result + "\n");
            bufWriter.flush();
        } catch (IOException e) {
            LogUtils2.error("AsrTestUtils", "error is ", e);
        } finally {
            // The buffered writer is closed first so its buffer is flushed into the file writer
            // before that is closed; each close has its own try so a failure in one still lets the
            // other run.
            if (bufWriter != null) {
                try {
                    bufWriter.close();
                } catch (IOException e) {
                    LogUtils2.error("AsrTestUtils", "error is ", e);
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    LogUtils2.error("AsrTestUtils", "error is ", e);
                }
            }
        }
    }

    public static void writeAsrStatus(String result) {
        FileWriter fileWriter = null;
        BufferedWriter bufWriter = null;
        try {
            File file;
            file = getOrCreateFile(AgentApplication.getContext().getFilesDir().getPath()
                    + "/vivoAsrTest", "asrStatus.txt");
            // Append is false, so each call truncates the file and it holds only the latest
            // status, with no trailing newline.
            fileWriter = new FileWriter(file, false);
            bufWriter = new BufferedWriter(fileWriter);
            bufWriter.write(result);
            bufWriter.flush();
        } catch (IOException e) {
            LogUtils2.error("AsrTestUtils", "error is ", e);
        } finally {
            if (bufWriter != null) {
                try {
                    bufWriter.close();
                } catch (IOException e) {
                    LogUtils2.error("AsrTestUtils", "error is ", e);
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    LogUtils2.error("AsrTestUtils", "error is ", e);
                }
            }
        }
    }

    private static File getOrCreateFile(String path, String fileName) {
        // The folder must exist before createNewFile, since that call does not create parent
        // directories.
        ensureDirectory(path);
        File successful = null;
        try {
            successful = new File(path, fileName);
            if (!successful.exists()) {
                successful.createNewFile();
            }
        } catch (Exception e) {
            LogUtils2.error("AsrTestUtils", "error is ", e);
        }
        // The File is returned even if creation failed, so the failure only surfaces when the
        // writer opens it.
        return successful;
    }

    private static void ensureDirectory(String path) {
        File file;
        try {
            file = new File(path);
            if (!file.exists()) {
                // mkdir creates just one level, which is enough here because the app's files
                // directory is the parent.
                file.mkdir();
            }
        } catch (Exception e) {
            LogUtils2.error("AsrTestUtils", "error is ", e);
        }
    }

    public static boolean isAsrTestOpen() {
        return TextUtils.equals(asrSwitchState, "open");
    }
}
