package com.vivo.agent.content.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.model.bean.MacBean;
import com.vivo.agent.content.database.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The earphone message-broadcast records (table bluetooth_auto_broadcast): one row per earphone
 * MAC (column mac) and app package (column name), with state 1 while that app's messages are read
 * out on that earphone.
 */
public class TWSAutoBroadcastModel extends AbsModel {

    @Override
    public Object extractData(Context context, Cursor cursor) {
        MacBean bean = new MacBean();
        String mac = cursor.getString(cursor.getColumnIndexOrThrow("mac"));
        bean.setMac(mac);
        bean.setLocalMac(mac);
        bean.setPkgName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        bean.setOpen(cursor.getInt(cursor.getColumnIndexOrThrow("state")) == 1);
        return bean;
    }

    private static Context context() {
        return BaseApplication.Companion.getAppContext();
    }

    /** The MAC a bean's records are stored under: its local MAC, else its MAC. */
    public static String recordMac(MacBean bean) {
        if (bean == null) {
            return null;
        }
        return TextUtils.isEmpty(bean.getLocalMac()) ? bean.getMac() : bean.getLocalMac();
    }

    /** The records of this MAC whose broadcast is on. */
    public List<MacBean> getAutoBroadcastEnabledByMacSync(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return new ArrayList<>();
        }
        return find(context(), DatabaseProvider.bluetoothAutoBroadcastUri, null, "mac = ? AND state = 1",
                new String[]{mac}, "_id ASC");
    }

    /** Every record of the bean's earphone. */
    public List<MacBean> getAllByMacSync(MacBean bean) {
        String mac = recordMac(bean);
        if (TextUtils.isEmpty(mac)) {
            return new ArrayList<>();
        }
        return find(context(), DatabaseProvider.bluetoothAutoBroadcastUri, null, "mac = ?",
                new String[]{mac}, "_id ASC");
    }

    /**
     * Writes the bean's state for its earphone and package, adding the record when there is none;
     * gives the number of records written (0 when the bean names no earphone or package).
     */
    public int addOrUpdateSync(MacBean bean) {
        String mac = recordMac(bean);
        if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(bean.getPkgName())) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("mac", mac);
        values.put("name", bean.getPkgName());
        values.put("state", bean.isOpen() ? 1 : 0);
        int count = update(context(), DatabaseProvider.bluetoothAutoBroadcastUri, values, "mac = ? AND name = ?",
                new String[]{mac, bean.getPkgName()});
        if (count <= 0) {
            count = add(context(), DatabaseProvider.bluetoothAutoBroadcastUri, values) != null ? 1 : 0;
        }
        return count;
    }
}
