/*
 * Stores and reads user behavior records, each a type, name and time, through the user behavior
 * stats content URI, using the find, add and delete helpers of AbsModel. extractData overrides the
 * AbsModel row converter and hands each cursor row to parseBehaviorStats, which builds a bean.
 * Listing returns rows oldest first, and deletion matches a record on all three fields.
 */
package com.vivo.agent.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.agent.content.database.DatabaseProvider;
import com.vivo.agent.content.model.AbsModel;
import com.vivo.agent.model.bean.UserBehaviorStatsBean;
import com.vivo.agent.util.LogUtils2;

import java.util.List;

public class UserBehaviorStatsModel extends AbsModel {

    private static String logTag = "UserBehaviorStatsModel";

    @Override
    public Object extractData(Context context, Cursor cursor) {
        return parseBehaviorStats(context, cursor);
    }

    /**
     * Reads only the cursor's current row and does not move it; a missing column leaves that bean
     * field at its default instead of failing.
     */
    public UserBehaviorStatsBean parseBehaviorStats(Context context, Cursor cursor) {
        UserBehaviorStatsBean behaviorStatsBean = new UserBehaviorStatsBean();
        int columnIndex = cursor.getColumnIndex("name");
        if (columnIndex >= 0) {
            behaviorStatsBean.setName(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("type");
        if (columnIndex >= 0) {
            behaviorStatsBean.setType(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("time");
        if (columnIndex >= 0) {
            behaviorStatsBean.setTime(cursor.getLong(columnIndex));
        }
        return behaviorStatsBean;
    }

    /**
     * No filter, so every stored row comes back, sorted by time from oldest to newest.
     */
    public List<UserBehaviorStatsBean> queryBehaviorStats(Context context) {
        return find(context, DatabaseProvider.userBehaviorStatsUri, null, null, null,
                "time ASC");
    }

    public void saveBehaviorStat(Context context, int type, String name, long time) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("name", name);
        values.put("time", time);
        // The URI of the new row is only logged, not returned.
        Uri uri = add(context, DatabaseProvider.userBehaviorStatsUri, values);
        LogUtils2.verbose(logTag, "saveOneBehaviorStat uri: " + uri);
    }

    /**
     * Removes every row whose type, name and time all equal the arguments; if no row matches,
     * nothing is removed.
     */
    public void deleteBehaviorStat(Context context, int type, String name, long time) {
        LogUtils2.verbose(logTag, "deleteOneBehavior type: " + type + " name: " + name + " time: " +
                time);
        // Rows match on type, name and time. The arguments are bound in the same order.
        StringBuilder whereClauseBuilder = new StringBuilder()
                .append("type").append(" =? ");
        whereClauseBuilder.append(" AND ")
                .append("name").append(" =? ");
        whereClauseBuilder.append(" AND ")
                .append("time").append(" =? ");
        delete(context, DatabaseProvider.userBehaviorStatsUri, whereClauseBuilder.toString(),
                new String[]{Integer.toString(type), name, Long.toString(time)});
    }
}
