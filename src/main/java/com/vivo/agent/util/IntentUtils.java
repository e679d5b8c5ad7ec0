/*
 * Looks up a title in the flip launcher's location_card provider. It returns the first row's
 * intent split at "/" into its parts, or null if no row qualifies. It also posts a scene payload
 * as a sticky EventBus event.
 */
package com.vivo.agent.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class IntentUtils {

    /**
     * 查询应用是否在翻盖外屏上
     *
     * @param title 查询的标题
     * @return intent 按 "/" 拆分后的结果，未找到时返回 null
     */
    public static String[] queryFlipComponent(String title) {
        Cursor queryCursor = null;
        try {
            // Rows are filtered by title through the selection argument. The cursor is closed in
            // finally on every path.
            queryCursor = AgentApplication.getApplication2().getContentResolver().query(Uri.parse("content://com.vivo.fliplauncher.settings/location_card"), null, "title = ?", new String[]{
                    title}, null);//指定查询条件
            if (queryCursor != null && queryCursor.getCount() > 0) {
                while (queryCursor.moveToNext()) {
                    ContentValues contentValues = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(queryCursor, contentValues);
                    if (TextUtils.isEmpty(contentValues.getAsString("intent"))) {
                        continue;
                    }
                    // Example: "com.a/.Main" gives ["com.a", ".Main"]. Extra slashes give more
                    // parts, and the whole array is returned.
                    String[] split = (contentValues.getAsString("intent")).split("/");
                    // An intent without "/" gives fewer than two parts. Such a row is skipped and
                    // the search moves on to the next row.
                    if (split.length < 2 || TextUtils.isEmpty(split[0]) || TextUtils.isEmpty(split[1])) {
                        continue;
                    }
                    LogUtils2.d("FlipAppQueryUtil", "app is in flip outside");
                    return split;
                }
            }
        } catch (Exception e) {
            // Any exception, such as an unavailable provider, is logged, and the method falls
            // through to return null.
            LogUtils2.d("FlipAppQueryUtil", "query count error" + e.getMessage());
        } finally {
            if (queryCursor != null) {
                LogUtils2.d("FlipAppQueryUtil", " is close ");
                queryCursor.close();
            }
        }
        LogUtils2.d("FlipAppQueryUtil", "app is not in flip outside");
        return null;
    }

    public static void postPayloadEvent(String event, Map<String, String> handlerParamMap) {
        // The two string arguments are fixed at "0" and the first map is empty, so only event and
        // handlerParamMap vary between calls.
        VerticalsPayload verticalsPayload = PayloadBuilder.buildScene(event, "0", "0", new HashMap(), handlerParamMap);
        // postSticky keeps the last event of this type, so subscribers that register later still
        // receive it.
        EventBus.getDefault().postSticky(new PayloadDispatcherEvent(verticalsPayload));
    }

}
