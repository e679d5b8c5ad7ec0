package com.vivo.agent.model.carddata;

import org.json.JSONObject;

/**
 * A quick-app card: the card package (cardRpk) and the data it renders, plus the service it
 * comes from for reports. Offline or simple cards carry a native float form instead.
 */
public class HybridCardData extends BackgroundCardData {
    public static final int CARD_TYPE = 209;

    private String cardRpk;
    private String data;
    private JSONObject originalData;
    private String nlgText;
    private boolean lastData = true;
    private boolean loaded;
    private boolean autoStartPlay;
    private boolean offline;
    private boolean simpleData;
    private String floatSimpleCardData;
    private FloatHybridCardData floatHybridCardData;
    private ModulesData modulesData;
    private int itemHeight;
    private int adapterPosition = -1;
    private int viewCacheKey;

    public String asr;
    public String hybridCardType;
    public String serviceId;
    public String serviceIntent;
    public String serviceScene;
    public String serviceType;
    public String serviceVersion;

    public HybridCardData(String cardRpk, String data) {
        super(CARD_TYPE);
        this.cardRpk = cardRpk;
        this.data = data;
    }

    public String getCardRpk() {
        return cardRpk;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public JSONObject getOriginalData() {
        return originalData;
    }

    public void setOriginalData(JSONObject originalData) {
        this.originalData = originalData;
    }

    public String getNlgText() {
        return nlgText;
    }

    public void setNlgText(String nlgText) {
        this.nlgText = nlgText;
    }

    public boolean isLastData() {
        return lastData;
    }

    public void setLastData(boolean lastData) {
        this.lastData = lastData;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isAutoStartPlay() {
        return autoStartPlay;
    }

    public void setAutoStartPlay(boolean autoStartPlay) {
        this.autoStartPlay = autoStartPlay;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isSimpleData() {
        return simpleData;
    }

    public String getFloatSimpleCardData() {
        return floatSimpleCardData;
    }

    public void setFloatSimpleCardData(String floatSimpleCardData) {
        this.floatSimpleCardData = floatSimpleCardData;
        this.simpleData = floatSimpleCardData != null;
    }

    public FloatHybridCardData getFloatHybridCardData() {
        return floatHybridCardData;
    }

    public void setFloatHybridCardData(FloatHybridCardData floatHybridCardData) {
        this.floatHybridCardData = floatHybridCardData;
    }

    public ModulesData getModulesData() {
        return modulesData;
    }

    public void setModulesData(ModulesData modulesData) {
        this.modulesData = modulesData;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }

    public void setAdapterPosition(int adapterPosition) {
        this.adapterPosition = adapterPosition;
    }

    /** Key of the rendered view kept for reuse; 0 while none is kept. */
    public int getViewCacheKey() {
        return viewCacheKey;
    }

    public void setViewCacheKey(int viewCacheKey) {
        this.viewCacheKey = viewCacheKey;
    }
}
