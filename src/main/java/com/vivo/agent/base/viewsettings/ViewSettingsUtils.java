/*
 * Turns ROM-specific list and scroll effects on or off and highlights a preference row. All of
 * this goes through reflection, so platforms without those methods are skipped instead of failing.
 * Each helper looks up the method by name with a boolean or int parameter, invokes it, and catches
 * any exception, either logging it or ignoring it.
 */
package com.vivo.agent.base.viewsettings;

import android.content.Intent;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.vivo.agent.base.util.BaseLogUtils;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.utils.ReflectUtils;

import java.lang.reflect.Method;

/**
 * 特色设置统一工具类
 */
public class ViewSettingsUtils {

    private final static String TAG = "ViewSettingsUtils";

    /**
     * 设置ScrollView弹性效果
     */
    public static void setScrollSpringEffect(View view, boolean enable) {
        try {
            // The method is found on ScrollView but invoked on the passed view, so a view not
            // derived from ScrollView ends in the catch and is only logged.
            Method method = ScrollView.class.getMethod("setSpringEffect", boolean.class );
            method.invoke(view, enable);
        } catch (Exception e) {
            BaseLogUtils.error(TAG, "setScrollSpringEffect error :" + e.getMessage());
        }
    }

    /**
     * 设置ScrollView边缘效果
     */
    public static void setScrollEdgeEffect(View view, boolean enable) {
        try {
            Method method = ScrollView.class.getMethod("setEdgeEffect", boolean.class);
            method.invoke(view, enable);
        } catch (Exception e) {
            BaseLogUtils.error(TAG, "setScrollEdgeEffect error :" + e.getMessage());
        }
    }

    /**
     * 设置ListView效果
     * 1、开启弹簧效果
     * 2、关闭悬停模式
     * 3、关闭边缘效果
     * 4、开启拖动滚动条
     */
    public static void enableListEffects(AbsListView listView) {
        if (listView == null) {
            return;
        }
        Method setSpringEffectMethod = null;
        Method setHoldingModeMethod = null;
        Method setEdgeEffectMethod = null;
        Method setDragScrollbarEnableMethod = null;
        try {
            // Looked up on the runtime class, so subclasses that add these methods are found.
            setSpringEffectMethod = ReflectUtils.getMethod(
                    listView.getClass(), "setSpringEffect", new Class[]{boolean.class});
            setHoldingModeMethod = ReflectUtils.getMethod(
                    listView.getClass(), "setHoldingModeEnabled", new Class[]{boolean.class});
            setEdgeEffectMethod = ReflectUtils.getMethod(
                    listView.getClass(), "setEdgeEffect", new Class[]{boolean.class});
            setDragScrollbarEnableMethod = ReflectUtils.getMethod(
                    listView.getClass(), "setDragScrollbarEnable", new Class[]{boolean.class});
            // Each call runs only if its method was found; an exception from one call skips the
            // remaining calls.
            if (setSpringEffectMethod != null) {
                ReflectUtils.invokeMethod(listView, setSpringEffectMethod, new Object[]{true});
            }
            if (setHoldingModeMethod != null) {
                ReflectUtils.invokeMethod(listView, setHoldingModeMethod, new Object[]{false});
            }
            if (setEdgeEffectMethod != null) {
                ReflectUtils.invokeMethod(listView,setEdgeEffectMethod,new Object[]{false});
            }
            if (setDragScrollbarEnableMethod != null) {
                ReflectUtils.invokeMethod(listView,setDragScrollbarEnableMethod,new Object[]{true});
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Finds the first preference in the screen whose key equals the intent's fragment args key,
     * asks the list to highlight that row, then scrolls to it. Does nothing when any argument is
     * null or the key is empty.
     */
    public static void highlightPreference(Intent intent, final PreferenceScreen category, final ListView listView) {
        if (intent == null || category == null || listView == null) {
            return;
        }
        try {
            final String highlightMenuKey = intent.getStringExtra(":settings:fragment_args_key");
            if (TextUtils.isEmpty(highlightMenuKey)) {
                return;
            }
            int count = category.getPreferenceCount();
            for (int n = 0; n < count; n++) {
                if (TextUtils.equals(highlightMenuKey, category.getPreference(n).getKey())) {
                    // Copied to a final local for use in the delayed runnable.
                    final int position = n;
                    Class<?> clazz = listView.getClass();
                    try {
                        BaseLogUtils.debug(TAG, "high light " + n);
                        Method method = clazz.getMethod(
                                "highlightBackground", new Class[]{int.class});
                        // The row index passed depends on the ROM version: preference 2 highlights
                        // row 2 on ROM 13 or later and row 3 before it.
                        if (RomVersionUtil.isRomAtLeast13()) {
                            method.invoke(listView, new Object[]{n});
                        } else {
                            method.invoke(listView, new Object[]{n + 1});
                        }
                        // Scrolling is delayed 200 ms, and the selection uses the unshifted index
                        // on every ROM.
                        listView.postDelayed(new Runnable() {
                            public void run() {
                                listView.setSelection(position);
                            }
                        }, 200);
                        // Stops after the first match whether or not the call succeeded.
                        return;
                    } catch (Exception e) {
                        BaseLogUtils.error(TAG, "exception is ", e);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            BaseLogUtils.debug(TAG, "error is ", e);
        }
    }

}
