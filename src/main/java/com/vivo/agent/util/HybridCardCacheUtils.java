/*
 * Tracks whether hybrid cards can be used, and keeps every card cache it hands out so all of them
 * can be emptied together. The singleton registers an engine listener when it is created. On an
 * engine update, support is reset to false and all caches are cleared. Then, if the hybrid_switch
 * preference is ON, the engine's availability is written to AgentApplication. updateHybridState
 * sets support from its flag plus the card platform's version code.
 */
package com.vivo.agent.util;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AppIconManager;

import java.util.ArrayList;

import org.brivirel.card.api.Card;
import org.brivirel.card.api.EngineStatusListener;
import org.brivirel.card.sdk.CardClient;
import org.brivirel.card.sdk.utils.CardConfig;
import org.brivirel.card.sdk.utils.CardUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * hybrid卡片初始化和缓存相关的信息。
 */
public class HybridCardCacheUtils {
    /**
     * 单例
     */
    private static volatile HybridCardCacheUtils instance;

    public static HybridCardCacheUtils getInstance() {
        // Double-checked locking: the volatile field makes the constructed instance visible to
        // other threads that skip the lock.
        if (instance == null) {
            synchronized (HybridCardCacheUtils.class) {
                if (instance == null) {
                    instance = new HybridCardCacheUtils();
                }
            }
        }
        return instance;
    }

    private HybridCardCacheUtils() {
        try {
            // A registration failure is only logged. The instance is still created, but engine
            // updates then reset nothing.
            CardClient.getInstance().setEngineStatusListener(new EngineStatusListener() {
                @Override
                public void onSdkEnabled() {

                }

                @Override
                public void onSdkDisabled() {

                }

                @Override
                public void onEngineUpdated() {
                    LogUtils2.d(logTag, "-----onEngineUpdated-----");
                    // Passing false keeps isHybridSupported false until updateHybridState is
                    // called again with true. The availability check below only sets the
                    // application flag.
                    updateHybridState(false);
                    clearCardCaches();
                    String hybridSwitch = (String) AgentPreferences.getDefaultValue("hybrid_switch", "OFF");
                    LogUtils2.d(logTag, "hybrid switch is :" + hybridSwitch);
                    if ("ON".equals(hybridSwitch)) {
                        try {
                            // Availability is checked against the agent's own version code. An
                            // exception leaves the application flag unchanged.
                            boolean engineAvailable = CardUtils.isEngineAvailable("004", AppIconManager.getInstance().getVersionCode(AgentApplication.getContext().getPackageName()), AgentApplication.getContext());
                            AgentApplication.setHybridEnabled(engineAvailable);
                        } catch (Exception e) {

                        }
                    }
                }
            });
        } catch (Exception e) {
            LogUtils2.e(logTag, "setEngineStatusListener error!", e);
        }

    }

    private static String logTag = "HybridCardCacheUtils";


    public String buildCardKey(String cardJson) {
        StringBuilder key = new StringBuilder();
        // optString turns missing fields into empty strings, and empty input or invalid JSON
        // returns an empty key. Example: {"rpkName":"a","rpkCardPath":"/b"} gives "a/b".
        if (!TextUtils.isEmpty(cardJson)) {//卡片解析，取rpkname和rpkCardPath区分
            try {
                JSONObject cardObject = new JSONObject(cardJson);
                String rpkName = cardObject.optString("rpkName");
                String rpkCardPath = cardObject.optString("rpkCardPath");
                key.append(rpkName);
                key.append(rpkCardPath);
            } catch (JSONException e) {
                LogUtils2.e(logTag, "", e);
            }
        }

        return key.toString();
    }

    /**
     * 是否支持Hybrid卡片。
     */
    private boolean hybridSupported = false;
    /**
     * 引擎版本是否可用。
     */
    private boolean engineEnabled = false;
    /**
     * 引擎版本。
     */
    private int engineVersion;

    /**
     * 控制是否使用HYBRID卡片。
     *
     * @return 使用hybrid卡片。
     */
    public boolean isHybridSupported() {
        return this.hybridSupported;
    }

    /**
     * 更新hybrid卡片支持状态。
     */
    public void updateHybridState(boolean state) {
        this.engineEnabled = state;
        this.engineVersion = AppIconManager.getInstance().getVersionCode(CardConfig.getPlatform());
        // Both conditions must hold, so a version below 10330196 turns support off even when state
        // is true.
        this.hybridSupported = state
                && engineVersion >= 10330196;
    }

    /**
     * 所有的卡片缓存。
     */
    private ArrayList<ArrayMap<String, Card>> cardCaches = new ArrayList<>();

    /**
     * 缓存清空。
     */
    public void clearCardCaches() {
        if (cardCaches != null) {
            // Each map is emptied before the list is cleared, so callers still holding a map from
            // newCardCache see it empty.
            for (ArrayMap map : cardCaches) {
                map.clear();
            }
            cardCaches.clear();
        }
    }

    /**
     * 新建一个卡片缓存。
     */
    public ArrayMap<String, Card> newCardCache() {
        ArrayMap<String, Card> cardCache = new ArrayMap<String, Card>();
        if (cardCaches != null) {
            LogUtils2.d(logTag, "cache new ArrayMap " + cardCache.toString());
            // Each new map is registered here so that clearCardCaches can reach it later.
            cardCaches.add(cardCache);
        }
        return cardCache;
    }
}
