package com.vivo.agent.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.model.bean.CommandBean;
import com.vivo.agent.base.util.LogUtils;
import com.vivo.agent.content.database.DatabaseProvider;
import com.vivo.agent.content.model.AbsModel;

/**
 * The user's taught commands (learned skills): one row per command in common_key_value, keyed
 * "skill_command_" plus the command id, the bean as JSON.
 */
public class CommandDataManager {
    private static final String TAG = "CommandDataManager";
    private static final String KEY_PREFIX = "skill_command_";

    private static volatile CommandDataManager sInstance;

    private final Gson mGson = new Gson();
    private final AbsModel mKeyValueModel = new AbsModel() {
        @Override
        public Object extractData(Context context, Cursor cursor) {
            return cursor.getString(cursor.getColumnIndexOrThrow("value"));
        }
    };

    public static CommandDataManager getInstance() {
        if (sInstance == null) {
            synchronized (CommandDataManager.class) {
                if (sInstance == null) {
                    sInstance = new CommandDataManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Stores the command in place of the one with its id. oldVersion: a command taught before
     * commands had an openid (its flag is FLAG_OLD).
     */
    public void updateCommand(CommandBean command, boolean oldVersion) {
        if (command == null) {
            return;
        }
        Context context = BaseApplication.Companion.getAppContext();
        String key = KEY_PREFIX + command.getId();
        LogUtils.d(TAG, "updateCommand " + key + " old: " + oldVersion);
        mKeyValueModel.delete(context, DatabaseProvider.COMMON_KEY_VALUE_URI, "data_key = ?", new String[]{key});
        ContentValues v = new ContentValues();
        v.put("data_key", key);
        v.put("value", mGson.toJson(command));
        mKeyValueModel.add(context, DatabaseProvider.COMMON_KEY_VALUE_URI, v);
    }
}
