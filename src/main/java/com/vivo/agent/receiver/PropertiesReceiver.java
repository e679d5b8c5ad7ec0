/*
 * Reacts to a broadcast saying a unified configuration update has finished and, based on the first
 * identifier in its extras, pulls the matching configuration rows from a content provider on a
 * background thread. getConfigUri chooses the provider URI from the SDK level and the version code
 * of the package looked up in getAbeVersionCode. Hot-words rows are parsed as XML string arrays
 * into '&'-joined preference values, screen-TTS rows are copied to a file after two version
 * checks, and caption rows go through CaptionConfigs when their JSON 'ver' is higher than the
 * stored one. Version numbers kept in AgentPreferences gate each update, so content at the same or
 * an older version is skipped.
 */
package com.vivo.agent.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.caption.CaptionConfigs;
import com.vivo.agent.executor.screen.ScreenTtsPropertiesUtil;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.LogUtils2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PropertiesReceiver extends BroadcastReceiver {

    /**
     * Only the unified-config finish action is handled; any other action is just logged. Each
     * branch hands its work to a background executor, so provider queries, parsing and file writes
     * run outside onReceive. Hot-words and screen-TTS work is posted only when
     * AppSettings.updateInstructionDialog() returns true, while caption work always goes to the IO
     * scheduler.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils2.info("PropertiesReceiver", "onReceive: " + action);
        //监听配置发生变化的广播
        if ("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_AiAgent".equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.get("identifiers") != null) {
                // Only the first identifier is read. A null or empty array becomes the empty
                // string, which falls to the default case and does nothing.
                String[] identify = (String[]) extras.get("identifiers");
                String identifyStr = identify != null && identify.length > 0 ? identify[0] : "";
                LogUtils2.info("PropertiesReceiver", "onReceive identify: " + identifyStr);
                switch (identifyStr) {
                    case "com.vivo.agent_hot_words":
                        boolean hasConfirmPermission = AppSettings.getInstance().updateInstructionDialog();
                        LogUtils2.info("PropertiesReceiver", "onReceive  hasConfirmPermission:" + hasConfirmPermission);
                        if (hasConfirmPermission) {
                            // The hot-words identifier runs updateAllConfigs, so the screen-TTS
                            // config is checked again as well.
                            TaskExecutor.getInstance().postNormal(() -> runHotWordsUpdate(context));
                        }
                        break;
                    case "com.vivo.agent_screen_tts":
                        boolean confirmPermission = AppSettings.getInstance().updateInstructionDialog();
                        LogUtils2.info("PropertiesReceiver", "onReceive  hasConfirmPermission:" + confirmPermission);
                        if (confirmPermission) {
                            TaskExecutor.getInstance().postNormal(() -> runScreenTtsUpdate(context));
                        }
                        break;
                    case "com.vivo.agent_ai_caption":
                        SchedulerProvider.executeIo(() -> runCaptionUpdate(context));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Thin static wrappers that serve as the bodies of the posted tasks.
     */
    private static void runScreenTtsUpdate(Context context) {
        PropertiesReceiver.updateScreenTtsConfig(context);
    }

    private static void runHotWordsUpdate(Context context) {
        PropertiesReceiver.updateAllConfigs(context);
    }

    private static void runCaptionUpdate(Context context) {
        PropertiesReceiver.updateCaptionConfig(context);
    }

    /**
     * 解析字幕
     */
    public static void updateCaptionConfig(Context context) {
        LogUtils2.info("PropertiesReceiver", "updateCaptionConfig");
        // Passed as selection arguments with a null selection string, so which rows come back is
        // decided by the provider.
        String configs[] = {"AiAgent", "1", "2", "com.vivo.agent_ai_caption"};
        ContentResolver contentResolver = context.getContentResolver();
        ContentProviderClient contentProviderClient = null;
        Cursor cursor = null;
        try {
            // The query runs only when an unstable client can be acquired for the URI. A null
            // client means nothing is queried, and nothing is logged.
            contentProviderClient = contentResolver.acquireUnstableContentProviderClient(Uri.parse(PropertiesReceiver.getConfigUri(context)));
            if (contentProviderClient != null) {
                cursor = contentResolver.query(Uri.parse(PropertiesReceiver.getConfigUri(context)), null,
                        null, configs, null);
                if (cursor != null) {
                    // moveToFirst runs before the count check. An empty cursor is caught by
                    // getCount() and reaches the else branch, so the loop never starts.
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        while (!cursor.isAfterLast()) {
                            byte[] data = cursor.getBlob(cursor.getColumnIndex("filecontent"));
                            // A null or empty blob becomes the empty string, which the isEmpty
                            // check then skips.
                            String fileContent = data != null && data.length > 0 ? new String(data, "UTF-8") : "";
                            if (!TextUtils.isEmpty(fileContent)) {
                                JsonObject object = new JsonParser().parse(fileContent).getAsJsonObject();
                                if (object != null) {
                                    //如果本地ver大于已使用的ver，则写入文件
                                    if (object.has("ver") && object.get("ver").getAsInt() > (int) AgentPreferences.getValue("caption_pref", "ver", 0)) {
                                        CaptionConfigs.writeFile(context, fileContent);
                                    }
                                }
                            }
                            cursor.moveToNext();
                        }
                    } else {
                        LogUtils2.debug("PropertiesReceiver", "NO DATA in AiAgent DB!");
                    }
                } else {
                    LogUtils2.debug("PropertiesReceiver", "Cursor of AiAgent DB is null!");
                }
            }
        } catch (Exception e) {
            // Any failure in the pass lands here, for example content that is not a JSON object or
            // a provider error. It ends the remaining rows, and the finally block still closes the
            // cursor and then the client.
            LogUtils2.error("PropertiesReceiver", "OPEN AiAgent DB!!! e=" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
        }
    }

    /**
     * Returns true only for the hot-words identifier, and only when the stored hot_words_version
     * (default "-1") is lower than fileVersion. Stored "3" with file "4" gives true; "4" with "4"
     * gives false. If either value fails to parse as an integer, a null fileVersion included, the
     * method returns true and forces an update. Every other identifier returns false.
     */
    public static boolean isHotWordsUpdateNeeded(String identifyStr, String fileVersion) {
        boolean result = false;
        if ("com.vivo.agent_hot_words".equals(identifyStr)) {
            int oldVersion, nowVersion;
            try {
                oldVersion = Integer.valueOf(AgentPreferences.getValue("hot_words_list", "hot_words_version", "-1").toString());
                nowVersion = Integer.valueOf(fileVersion);
                LogUtils2.info("PropertiesReceiver", "oldVersion: " + oldVersion + ", nowVersion: " + nowVersion);
            } catch (Exception e) {
                LogUtils2.error("PropertiesReceiver", "", e);
                return true;
            }
            if (oldVersion < nowVersion) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Applies two version gates. First, the row's fileversion must exceed
     * screen_tts/screen_tts_server_ver (default 0). Second, the 'version' field inside the JSON
     * content must exceed the list version from ScreenTtsPropertiesUtil.syncListVersion(). An
     * empty fileVersion returns false right away.
     */
    public static boolean isScreenTtsUpdateNeeded(String identifyStr, String fileContent, String fileVersion) {
        if (TextUtils.isEmpty(fileVersion)) {
            return false;
        }
        // An unparseable fileVersion stays at -1, so it fails the first gate whenever the stored
        // server version is 0 or more.
        int serverSCreenTtsConfig = -1;
        try {
            serverSCreenTtsConfig = Integer.parseInt(fileVersion);
        } catch (Exception exception) {
            //ignore
        }
        int localScreenTtsConfig = (int) AgentPreferences.getValue("screen_tts", "screen_tts_server_ver", 0);
        LogUtils2.debug("PropertiesReceiver", "server version is " + serverSCreenTtsConfig + ", local version is " + localScreenTtsConfig);

        boolean result = false;
        if ("com.vivo.agent_screen_tts".equals(identifyStr) && serverSCreenTtsConfig > localScreenTtsConfig) {
            //update the config version first, and then parse content.
            AgentPreferences.putValue("screen_tts", "screen_tts_server_ver", serverSCreenTtsConfig);
            // Empty or malformed content leaves nowVersion at -1. optInt returns 0 when the
            // 'version' key is missing.
            int nowVersion = -1;
            try {
                if (!TextUtils.isEmpty(fileContent)) {
                    JSONObject root = new JSONObject(fileContent);
                    nowVersion = root.optInt("version");
                }
            } catch (JSONException e) {
                LogUtils2.error("PropertiesReceiver", "parse json err", e);
            }

            try {
                int oldVersion = ScreenTtsPropertiesUtil.syncListVersion();
                LogUtils2.info("PropertiesReceiver", "oldVersion: " + oldVersion + ", nowVersion: " + nowVersion);

                // Example: syncListVersion() returns 2 and the JSON version is 3, so
                // screen_tts_list_ver becomes 3 and the caller copies the content. If
                // syncListVersion throws, the method still returns true, but the list version is
                // not stored.
                if (oldVersion < nowVersion) {
                    AgentPreferences.putValue("screen_tts", "screen_tts_list_ver", nowVersion);
                    result = true;
                }
            } catch (Exception e) {
                LogUtils2.error("PropertiesReceiver", "exception is " + e);
                result = true;
            }
        }
        return result;
    }

    /**
     * 获取沟通的provider的uri
     *
     * @param context context
     * @return uri Of provider
     */
    public static String getConfigUri(Context context) {
        // Does a package lookup on every call, and each query pass below calls this twice: once to
        // acquire the client and once to query.
        if (isUnifiedConfigSupported(context)) {
            return "content://com.vivo.abe.unifiedconfig.provider/configs";
        } else {
            return "content://com.vivo.daemonservice.unifiedconfigprovider/configs";
        }
    }

    /**
     * 根据Abe版本和Sdk版本判断是否支持统一配置
     */
    public static boolean isUnifiedConfigSupported(Context context) {
        int sdk = Build.VERSION.SDK_INT;
        int abeCode = getAbeVersionCode(context);
        LogUtils2.debug("CommonUtil", "sdkVersion = " + sdk + " abeCode = " + abeCode);
        // Both conditions must hold: a version code of at least 40700 and an SDK level above 27. A
        // package that is not installed reports 0, which selects the second URI.
        return abeCode >= 40700 && sdk > 27;
    }

    /**
     * 获取abe版本code
     */
    public static int getAbeVersionCode(Context context) {
        // Returns 0 when the package is not installed, because NameNotFoundException is caught and
        // logged. Otherwise it reads the int versionCode field.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo("com.vivo.abe", 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils2.error("PropertiesReceiver", "", e);
        }
        return versionCode;
    }


    /**
     * Hot words run before screen TTS. Each pass acquires and closes its own client and catches
     * its own exceptions, so a failure in the first does not stop the second.
     */
    public static void updateAllConfigs(Context context) {
        updateHotWordsConfig(context);
        updateScreenTtsConfig(context);
    }

    /**
     * Queries with the hot-words selection arguments and checks each returned row's identifier and
     * fileversion through isHotWordsUpdateNeeded before parsing its content as XML. Rows with any
     * other identifier are read but skipped by that check.
     */
    private static void updateHotWordsConfig(Context context) {
        ContentProviderClient contentProviderClient = null;
        Cursor cursor = null;
        String configs[] = {"AiAgent", "1", "1", "com.vivo.agent_hot_words"};
        ContentResolver resolver = context.getContentResolver();
        try {
            LogUtils2.info("PropertiesReceiver", "handleIntent: " + configs);
            contentProviderClient = resolver.acquireUnstableContentProviderClient(Uri.parse(PropertiesReceiver.getConfigUri(context)));
            if (contentProviderClient != null) {
                // Unlike updateCaptionConfig, this query goes through the acquired client rather
                // than through the resolver.
                cursor = contentProviderClient.query(Uri.parse(PropertiesReceiver.getConfigUri(context)), null,
                        null, configs, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    LogUtils2.info("PropertiesReceiver", "handleIntent: " + cursor);
                    if (cursor.getCount() > 0) {
                        while (!cursor.isAfterLast()) {
                            String fileId = cursor.getString(cursor.getColumnIndex("id"));
                            String identified = cursor.getString(cursor.getColumnIndex("identifier"));
                            String fileVersion = cursor.getString(cursor.getColumnIndex("fileversion"));
                            byte[] data = cursor.getBlob(cursor.getColumnIndex("filecontent"));
                            // A null blob throws here, and the outer catch turns that into a
                            // logged end of the pass.
                            String fileContent = new String(data, "UTF-8");
                            LogUtils2.debug("PropertiesReceiver", "init Config  fileId:" + fileId + " identified:" + identified + " fileVersion:" + fileVersion);
                            // 解析configs文件
                            if (isHotWordsUpdateNeeded(identified, fileVersion)) {
                                LogUtils2.info("PropertiesReceiver", "update hotwords");
                                try {
                                    // getBytes() uses the platform default charset, which is UTF-8
                                    // on Android and matches the encoding handed to the parser.
                                    // saveHotWordsFromStream catches its own parser and IO errors.
                                    // This catch handles any other exception, so the loop goes on
                                    // to the next row.
                                    saveHotWordsFromStream(new ByteArrayInputStream(fileContent.getBytes()), fileVersion);
                                } catch (Exception e) {
                                    LogUtils2.error("PropertiesReceiver", "", e);
                                }
                            } else {
                                LogUtils2.info("PropertiesReceiver", "do not need update hotwords, version: " + fileVersion);
                            }
                            cursor.moveToNext();
                        }
                    } else {
                        LogUtils2.debug("PropertiesReceiver", "NO DATA in AiAgent DB!");
                    }
                } else {
                    LogUtils2.debug("PropertiesReceiver", "Cursor of AiAgent DB is null!");
                }
            }

        } catch (Exception e) {
            LogUtils2.error("PropertiesReceiver", "", e);
            LogUtils2.error("PropertiesReceiver", "OPEN AiAgent DB!!! e=" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
        }
    }


    /**
     * Walks the provider rows the same way as updateHotWordsConfig, but with the screen-TTS
     * selection arguments. Rows that pass isScreenTtsUpdateNeeded have their raw content copied
     * unchanged to the file from ScreenTtsPropertiesUtil.getCopyFile().
     */
    private static void updateScreenTtsConfig(Context context) {
        ContentProviderClient contentProviderClient = null;
        Cursor cursor = null;
        String configs[] = {"AiAgent", "1", "2", "com.vivo.agent_screen_tts"};
        ContentResolver resolver = context.getContentResolver();
        try {
            LogUtils2.info("PropertiesReceiver", "handleIntent: " + configs);
            contentProviderClient = resolver.acquireUnstableContentProviderClient(Uri.parse(PropertiesReceiver.getConfigUri(context)));
            if (contentProviderClient != null) {
                cursor = contentProviderClient.query(Uri.parse(PropertiesReceiver.getConfigUri(context)), null,
                        null, configs, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    LogUtils2.info("PropertiesReceiver", "handleIntent: " + cursor);
                    if (cursor.getCount() > 0) {
                        while (!cursor.isAfterLast()) {
                            String fileId = cursor.getString(cursor.getColumnIndex("id"));
                            String identified = cursor.getString(cursor.getColumnIndex("identifier"));
                            String fileVersion = cursor.getString(cursor.getColumnIndex("fileversion"));
                            byte[] data = cursor.getBlob(cursor.getColumnIndex("filecontent"));
                            String fileContent = new String(data, "UTF-8");
                            LogUtils2.debug("PropertiesReceiver", "init Config  fileId:" + fileId + " identified:" + identified);
                            // 解析configs文件
                            if (PropertiesReceiver.isScreenTtsUpdateNeeded(identified, fileContent, fileVersion)) {
                                LogUtils2.info("PropertiesReceiver", "update screen tts file");
                                File targetFile = ScreenTtsPropertiesUtil.getCopyFile();
                                // By this point isScreenTtsUpdateNeeded has already stored the new
                                // version numbers. If this copy throws, the outer catch ends the
                                // pass and those stored versions stay advanced.
                                ScreenTtsPropertiesUtil.copyStream(new ByteArrayInputStream(fileContent.getBytes()), targetFile);
                            } else {
                                LogUtils2.info("PropertiesReceiver", "do not need update screen tts");
                            }
                            cursor.moveToNext();
                        }
                    } else {
                        LogUtils2.debug("PropertiesReceiver", "NO DATA in AiAgent DB!");
                    }
                } else {
                    LogUtils2.debug("PropertiesReceiver", "Cursor of AiAgent DB is null!");
                }
            }

        } catch (Exception e) {
            LogUtils2.error("PropertiesReceiver", "", e);
            LogUtils2.error("PropertiesReceiver", "OPEN AiAgent DB!!! e=" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
        }
    }

    /**
     * Walks the XML with a pull parser. Each string-array start tag sets typeValue, each item
     * inside it adds its text to the list for that type, and each string-array end tag commits
     * that list, '&'-joined, under a key of its own in hot_words_list. Unknown types are ignored.
     * save_status is set false first and becomes true only after the whole document parses, so
     * hasSavedHotWords() reports false after a failed parse. Arrays committed before the failure
     * stay in preferences. The stream is closed in every case.
     */
    public static void saveHotWordsFromStream(InputStream is, String fileVersion) {
        if (is == null) {
            return;
        }
        boolean hasWritten = false;
        PropertiesReceiver.setHotWordsSaveStatus(hasWritten);
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xr = factory.newPullParser();
            xr.setInput(is, "utf-8");
            int event = xr.getEventType();

            List<String> configList = new ArrayList<>();
            List<String> srcAsrConfigList = new ArrayList<>();
            List<String> destAsrConfigList = new ArrayList<>();
            List<String> srcTtsConfigList = new ArrayList<>();
            List<String> destTtsConfigList = new ArrayList<>();


            String typeValue = "";
            while (event != XmlPullParser.END_DOCUMENT) {
                String tagName = xr.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("string-array".equals(tagName)) {
                            // Reads the first attribute by its position, whatever that attribute's
                            // name is.
                            typeValue = xr.getAttributeValue(0);
                        } else if ("item".equals(tagName)) {
                            switch (typeValue) {
                                case "hotwords":
                                    // nextText() consumes the item's text and moves to its end
                                    // tag, so the END_TAG case then sees 'item' and not
                                    // 'string-array'.
                                    configList.add(xr.nextText());
                                    break;
                                case "replace_src_asr":
                                    srcAsrConfigList.add(xr.nextText());
                                    break;
                                case "replace_dest_asr":
                                    destAsrConfigList.add(xr.nextText());
                                    break;
                                case "replace_src_tts":
                                    srcTtsConfigList.add(xr.nextText());
                                    break;
                                case "replace_dest_tts":
                                    destTtsConfigList.add(xr.nextText());
                                    break;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:

                        // The lists are never cleared. If two arrays share a type, the second
                        // commit holds the items of both.
                        if ("string-array".equals(tagName)) {
                            switch (typeValue) {
                                case "hotwords":
                                    AgentPreferences.commitValue("hot_words_list", "hot_words_config", joinWithAmpersand(configList));
                                    break;
                                case "replace_src_asr":
                                    AgentPreferences.commitValue("hot_words_list", "replace_src_asr_config", joinWithAmpersand(srcAsrConfigList));
                                    break;
                                case "replace_dest_asr":
                                    AgentPreferences.commitValue("hot_words_list", "replace_dest_asr_config", joinWithAmpersand(destAsrConfigList));
                                    break;
                                case "replace_src_tts":
                                    AgentPreferences.commitValue("hot_words_list", "replace_src_tts_config", joinWithAmpersand(srcTtsConfigList));
                                    break;
                                case "replace_dest_tts":
                                    AgentPreferences.commitValue("hot_words_list", "replace_dest_tts_config", joinWithAmpersand(destTtsConfigList));
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                event = xr.next();
            }
            // The version is stored only after a full parse. After a failed parse
            // hot_words_version is unchanged, so isHotWordsUpdateNeeded accepts the same file
            // again.
            hasWritten = true;
            AgentPreferences.commitValue("hot_words_list", "hot_words_version", fileVersion);
        } catch (XmlPullParserException e) {
            hasWritten = false;
            LogUtils2.error("PropertiesReceiver", "", e);
        } catch (IOException e) {
            hasWritten = false;
            LogUtils2.error("PropertiesReceiver", "", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    LogUtils2.error("PropertiesReceiver", "", e);
                }
            }
            PropertiesReceiver.setHotWordsSaveStatus(hasWritten);
        }
    }

    private static void setHotWordsSaveStatus(boolean hasSaved) {
        AgentPreferences.commitValue("hot_words_list", "save_status", hasSaved);
    }

    /**
     * Defaults to false when no status has been stored yet.
     */
    public static boolean hasSavedHotWords() {
        boolean hasSave = (boolean) AgentPreferences.getValue("hot_words_list", "save_status", false);
        LogUtils2.info("PropertiesReceiver", "hasSave: " + hasSave);
        return hasSave;
    }

    /**
     * Appends '&' after every element, the last one included: ["a","b"] becomes "a&b&". A null or
     * empty list gives "".
     */
    public static String joinWithAmpersand(List<String> list) {
        String joinedString = "";
        if (list != null && list.size() > 0) {
            for (String str : list) {
                joinedString = joinedString + str;
                joinedString = joinedString + "&";
            }
        }
        return joinedString;
    }

    /**
     * Reverses joinWithAmpersand. String.split drops trailing empty strings, so "a&b&" yields
     * ["a","b"], while "" yields the one-element array [""].
     */
    public static String[] splitByAmpersand(Object object) {
        String source = object.toString();
        return source.split("&");
    }
}
