/*
 * Reads the device call log through the ContentResolver, after checking READ_CALL_LOG permission,
 * for one of two results: the "simid" column of the top call record, or the newest call matching
 * any of a contact's numbers. Each method builds a query URI carrying limit 1 and offset 0 and
 * sorts by the provider's default order. It reads only the first row and closes the cursor in a
 * finally block. Failures are logged and turned into a default result instead of being thrown.
 */
package com.vivo.agent.intentparser.message;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import androidx.core.app.ActivityCompat;

import com.vivo.agent.util.LogUtils2;

import java.util.List;

public class CallLogUtil {

    private static final String TAG = "CallLogUtil";

    /**
     * Returns the "simid" value of the first row under the default call-log sort order. It returns
     * -1 when permission is missing, when no row comes back, or when the query or the read throws.
     */
    public static int getRecentCallSimId(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            LogUtils2.error(TAG, "get: call log cursor  no permission");
            return -1;
        }
        Cursor callLogCursor = null;
        int simIdLast = -1;
        try {
            // The limit and offset query parameters ask the provider for a single row; the code
            // below reads only the first row in any case.
            Uri calluri = CallLog.Calls.CONTENT_URI.buildUpon()
                    .appendQueryParameter("limit", "1")
                    .appendQueryParameter("offset", "0")
                    .build();
            callLogCursor = context.getApplicationContext()
                    .getContentResolver().query(calluri, new String[]{
                                    "simid"
                            }
                    , null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
            // getCount is checked before moveToNext, so an empty or null result leaves simIdLast
            // at -1.
            if (callLogCursor != null && callLogCursor.getCount() > 0
                    && callLogCursor.moveToNext()) {
                int simId = callLogCursor.getColumnIndex("simid");
                simIdLast = callLogCursor.getInt(simId);
                LogUtils2.debug(TAG, "get: call log last id " + simIdLast);
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "get: call log recent ", e);
        } finally {
            // Closing in finally releases the cursor on both the normal and the exceptional path;
            // a failed close is only logged.
            if (null != callLogCursor) {
                try {
                    callLogCursor.close();
                } catch (Exception e) {
                    LogUtils2.error(TAG, "callLogCursor close", e);
                }
            }
        }
        return simIdLast;

    }


    /**
     * Returns null only when READ_CALL_LOG is not granted. Otherwise it always returns a
     * CallLogInfo, which stays empty when the list is empty, when nothing matches, or when an
     * exception occurs. A null list throws inside the try and is caught, so it also gives an empty
     * result.
     */
    public static CallLogInfo getLastCallInfoByContactsNumber(Context context, List<PhoneInfo> phoneInfoList) {
        LogUtils2.debug(TAG, "getLastCallInfoByContactsNumber: ");
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            LogUtils2.error(TAG, "get: call log cursor  no permission");
            return null;
        }

        Cursor callLogCursor = null;
        CallLogInfo callLogInfo = new CallLogInfo();
        try {
            int size = phoneInfoList.size();
            if (size == 0) {
                return callLogInfo;
            }
            String selSql = null;
            StringBuilder stringBuilder = new StringBuilder();
            String[] selSqlParams = new String[size];
            // Builds one placeholder per number joined by " or ". Two numbers give "number=? or
            // number=?" with the params {num0, num1}, so the values are bound as arguments rather
            // than pasted into the selection text.
            for (int i = 0; i < size; i++) {
                if (i > 0) {
                    stringBuilder.append(" or ");
                }
                stringBuilder.append(CallLog.Calls.NUMBER + "=?");

                PhoneInfo phoneInfo = phoneInfoList.get(i);
                selSqlParams[i] = phoneInfo.getPhoneNum();
            }
            selSql = stringBuilder.toString();

            Uri calluri = CallLog.Calls.CONTENT_URI.buildUpon()
                    .appendQueryParameter("limit", "1")
                    .appendQueryParameter("offset", "0")
                    .build();
            // DEFAULT_SORT_ORDER puts the newest date first, so the first row is the latest call
            // with any of the given numbers.
            callLogCursor = context.getApplicationContext()
                    .getContentResolver().query(calluri, new String[]{
                                    CallLog.Calls.NUMBER,
                                    CallLog.Calls.CACHED_NAME,
                                    CallLog.Calls.DATE
                            }
                    , selSql, selSqlParams, CallLog.Calls.DEFAULT_SORT_ORDER);
            if (callLogCursor != null && callLogCursor.getCount() > 0
                    && callLogCursor.moveToNext()) {

                int numberColumn = callLogCursor.getColumnIndex(CallLog.Calls.NUMBER);
                int dateColumn = callLogCursor.getColumnIndex(CallLog.Calls.DATE);
                int nameColumn = callLogCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);

                String number = callLogCursor.getString(numberColumn);
                // DATE is read with getString, so the stored timestamp arrives as its text form,
                // not as a number.
                String date = callLogCursor.getString(dateColumn);
                String name = callLogCursor.getString(nameColumn);

                callLogInfo.setNumber(number);
                callLogInfo.setName(name);
                callLogInfo.setDate(date);
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "get: call log by contact " + e.getMessage());
        } finally {
            if (null != callLogCursor) {
                try {
                    callLogCursor.close();
                } catch (Exception e) {
                    LogUtils2.error(TAG, "callLogCursor close", e);
                }
            }
        }

        return callLogInfo;


    }


}
