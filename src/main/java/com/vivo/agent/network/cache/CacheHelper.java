/*
 * Writes a JSON response into the URL cache table through the app's ContentResolver, keyed by the
 * record's URL and stored with its offset and limit.
 */
package com.vivo.agent.network.cache;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.util.LogUtils;
import com.vivo.agent.content.database.DatabaseProvider;

public class CacheHelper {

    public static void updateJsonObject(String json, CacheRecord cacheRecord) {
        // Null or empty JSON returns early, so an existing cached row is never overwritten with
        // nothing.
        if (json == null || json.isEmpty()) {
            return;
        }

        LogUtils.info("CacheHelper", "updateJsonObjectToDb ," + cacheRecord.getUrl());
        ContentValues values = new ContentValues();
        String url = cacheRecord.getUrl();
        values.put("url", url);
        values.put("data_offset", cacheRecord.getOffset());
        values.put("data_limit", cacheRecord.getLimit());
        values.put("jsonobject", json);
        ContentResolver resolver = BaseApplication.Companion.getAppContext().getContentResolver();
        String whereClause = "url = ?";
        // Only rows already stored under this url change; when no such row exists, update returns
        // 0 and no row is added.
        int result = resolver.update(DatabaseProvider.urlCacheUri, values, whereClause, new String[]{url});
        if (result < 0) {
            LogUtils.info("CacheHelper", "update error ,uri is " + DatabaseProvider.urlCacheUri);
        }
    }
}
