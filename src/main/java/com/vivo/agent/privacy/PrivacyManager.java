/*
 * Keeps on/off privacy switches in the private "PrivacyConfig" preferences, with an in-memory
 * cache in front. Values are stored as 1 for enabled and 0 for disabled, with -1 marking a missing
 * entry. savePrivacyState writes to the cache and the preferences together. loadPrivacyState fills
 * the cache from the preferences, or from a default, on the first read. notifyPrivacyChanged
 * updates only the cache and tells the registered listeners. Every access to the cache or the
 * listener list holds the class lock.
 */
package com.vivo.agent.privacy;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.view.activities.SettingsPrivacyActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * User privacy manager.
 */

public class PrivacyManager {
    private static SharedPreferences prefs = AgentApplication.getContext().getSharedPreferences("PrivacyConfig", Context.MODE_PRIVATE);
    /**
     * Once a key is cached, loads never read the preferences for it again; only savePrivacyState
     * and notifyPrivacyChanged replace cached values.
     */
    private static HashMap<String,Integer> stateCache = new HashMap<String,Integer>();
    /**
     * Created by the first addPrivacyListener; null until then.
     */
    private static ArrayList<PrivacyListener> listeners;
    public static int UNSET_VALUE = -1;
    public static int ENABLED_VALUE = 1;
    public static int DISABLED_VALUE = 0;



    /**
     * Registers only in the main process (named as the package) and :amservice. Each call
     * registers another receiver, and senders need the named permission.
     */
    public static void registerPrivacyReceiver(Context context, String processName) {
        synchronized(PrivacyManager.class) {
            if(TextUtils.equals(processName,context.getPackageName())
            || TextUtils.equals(processName,"com.vivo.base.agent:amservice")) {
                    IntentFilter intentFilter = new IntentFilter("com.vivo.agent.ACTION_PRIVACY_CHANGED");
                    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                    ActivityLauncher.registerReceiverWithPermissionAndFlags(context,new PrivacyChangeReceiver(),
                    intentFilter, "com.vivo.agent.privacy.PERMISSION_STATE_CHANGE",null, Context.RECEIVER_NOT_EXPORTED);
            }
        }
    }

    /**
     * 保存隐私设置缓存
     */
    public static void savePrivacyState(String privacyName,boolean enabled) {
		synchronized(PrivacyManager.class) {
            int value = enabled ? ENABLED_VALUE : DISABLED_VALUE;
            // The preference write is skipped when the cache already holds the same value; a
            // missing key, or one that differs, is written to both.
            Integer curVal = stateCache.get(privacyName);
            
			if (curVal == null || curVal == UNSET_VALUE || curVal != value) {
                stateCache.put(privacyName, value);
                prefs.edit().putInt(privacyName, value).apply();
            }
		}
    }

    /**
     * 判断某个隐私是否开启
     */
    public static boolean isPrivacyEnabled(String privacyName) {
		return loadPrivacyState(privacyName,true);
	}
    
    /**
     * 获取某个隐私是否授权
     * 
     * @param defaultEnabled 未保存过时使用的默认值
     */
	public static boolean loadPrivacyState(String key,boolean defaultEnabled) {
        synchronized(PrivacyManager.class) {
            Integer value = stateCache.get(key);
            // On a cache miss the stored value is used, or the default if none is stored, and the
            // result is cached, so the first default wins: loadPrivacyState("x", false) on an
            // unsaved key caches 0, and a later isPrivacyEnabled("x") returns false although its
            // default is true.
            if(value == null) {
                value = prefs.getInt(key, UNSET_VALUE);
                if(value == UNSET_VALUE) {
                    value = defaultEnabled? ENABLED_VALUE : DISABLED_VALUE;
                }
                stateCache.put(key,value);
            }
            // Any value other than 0 counts as enabled, including values other than 1 put in by
            // notifyPrivacyChanged.
            return value != DISABLED_VALUE;
        }
    }
    
    /**
     * 打开隐私设置页面
     */
    public static void openPrivacySettings(Context context) {
        Intent privacySetting = new Intent(context,SettingsPrivacyActivity.class);
        // NEW_TASK is added only when ActivityFlagUtil asks for it.
        if (ActivityFlagUtil.needsNewTaskFlag()) {
            privacySetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityLauncher.startActivitySafely(context, privacySetting);
    }
    
    /**
     * 隐私授权更改
     */
    public static void notifyPrivacyChanged(String action,int value) {
        synchronized(PrivacyManager.class) {
            // The new value is cached even when there are no listeners, but it is not written to
            // the preferences, so a new process reads the stored value instead.
            stateCache.put(action,value);
            if(listeners == null || listeners.isEmpty()) {
                return;
            }
            // Listeners run while the lock is held and receive true only for 1. They must not add
            // or remove listeners from inside this callback, since the list is iterated directly.
            for(PrivacyListener listener: listeners) {
                listener.onPrivacyChanged(action,value == ENABLED_VALUE);
            }
		}
    }
    
    /**
     * 增加监听者，当隐私授权更改时会通知
     */
    public static void addPrivacyListener(PrivacyListener listener) {
        if(listener == null) {
            return;
        }
        synchronized(PrivacyManager.class) {
            if(listeners == null) {
                listeners = new ArrayList<PrivacyListener>();
            }
            // Duplicates are not checked, so a listener added twice is notified twice per change.
            listeners.add(listener);
        }
    }

     /**
     * 删除监听者
     */
    public static void removePrivacyListener(PrivacyListener listener) {
        if(listener == null) {
            return;
        }
        synchronized(PrivacyManager.class) {
            if(listeners != null) {
                // Removes one occurrence per call.
                listeners.remove(listener);
            }
        }
    }
    
}
