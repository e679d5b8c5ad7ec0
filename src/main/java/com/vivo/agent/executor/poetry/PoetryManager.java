package com.vivo.agent.executor.poetry;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.commonbusiness.floatfullscreen.carddata.DialogListManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.news.CardMediaPlayerUtil;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.HybridCardData;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.util.LogUtils2;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single shared instance. cardData and playIndex carry state between calls, so
 * playNext/playPrevious and the switch methods act on whatever card was stored last.
 */
public class PoetryManager {
    /**
     * Written on every false return of switchToNext and switchToPrevious and read right after by
     * playNext/playPrevious, so the spoken tip matches the most recent failure.
     */
    private static String failureTip;
    private int playIndex;
    private static PoetryManager instance=new PoetryManager();
    private HybridCardData cardData;

    public static PoetryManager getInstance() {
        return instance;
    }

    /**
     * Acts only when the last dialog card is a HybridCardData. For any other card nothing is
     * spoken and no response event is sent.
     */
    public void playNext() {
        BaseCardData mcardData = DialogListManager.getInstance().getLastCard();

        if (mcardData instanceof HybridCardData) {
            HybridCardData hybridCardData = (HybridCardData) mcardData;
            // Must be stored before switchToNext(), because getPoetryData() reads this.cardData.
            this.cardData = hybridCardData;
            if (switchToNext()) {
                LogUtils2.debug("PoetryCardServiceManager", "nextPoetry");
                EventDispatcher.getInstance().requestNlg(AgentApplication.getContext().getString(com.vivo.agent.R.string.ok), true);
                hybridCardData.setAutoStartPlay(true);
                EventDispatcher.getInstance().requestCardView(hybridCardData);
                EventDispatcher.getInstance().onRespone("success");
            } else {
                // On failure the card is shown again with auto play off. The dialog list is synced
                // first only for second-level cards.
                hybridCardData.setAutoStartPlay(false);
                EventDispatcher.getInstance().requestNlg(failureTip, true);
                if (hybridCardData.getSecondLevelCardFlag()) {
                    DialogListManager.getInstance().syncDialogList();
                }
                EventDispatcher.getInstance().requestCardView(hybridCardData);
                EventDispatcher.getInstance().onRespone("failure");
            }
        }
    }

    /**
     * Mirror of playNext(), stepping backwards through the list.
     */
    public void playPrevious() {
        BaseCardData mcardData = DialogListManager.getInstance().getLastCard();
        if (mcardData instanceof HybridCardData) {
            HybridCardData hybridCardData = (HybridCardData) mcardData;
            this.cardData = hybridCardData;
            if (switchToPrevious()) {
                LogUtils2.debug("PoetryCardServiceManager", "prePoetry");
                EventDispatcher.getInstance().requestNlg(AgentApplication.getContext().getString(com.vivo.agent.R.string.ok), true);
                hybridCardData.setAutoStartPlay(true);
                EventDispatcher.getInstance().requestCardView(hybridCardData);
                EventDispatcher.getInstance().onRespone("success");
            } else {
                hybridCardData.setAutoStartPlay(false);
                EventDispatcher.getInstance().requestNlg(failureTip, true);
                if (hybridCardData.getSecondLevelCardFlag()) {
                    DialogListManager.getInstance().syncDialogList();
                }
                EventDispatcher.getInstance().requestCardView(hybridCardData);
                EventDispatcher.getInstance().onRespone("failure");
            }
        }
    }

    /**
     * The switch methods write the new index into the card data, not into this field, so callers
     * keep it in step with the entry being played.
     */
    public void setPlayIndex(int playIndex){
        this.playIndex = playIndex;
    }

    /**
     * True only when all of these hold: FullScreenInteractionActivity is on top, the full-screen
     * holder has a pending refresh, the last card is a HybridCardData with intent key
     * "GU_SHI_WEN", and isCloudReady() returns false.
     */
    public boolean shouldAutoPlay() {
        boolean is_full = "com.vivo.agent.fullscreeninteraction.view.FullScreenInteractionActivity".equals(getTopActivityClassName(AgentApplication.getContext()));
        boolean fsCardViewShow = FullScreenStateHolder.getInstance().getPendingRefresh();
        BaseCardData lastCard = DialogListManager.getInstance().getLastCard();
        boolean isPoetryData = lastCard instanceof HybridCardData && "GU_SHI_WEN".equals(lastCard.getSrcIntentKey());
        boolean isMusicActive = SmartVoiceManager.getInstance().isCloudReady();
        // The media receiver name is only logged and takes no part in the result.
        LogUtils2.debug("PoetryCardServiceManager", "getFocusMediaName：" + getMediaReceiverName(AgentApplication.getContext()));
        LogUtils2.debug("PoetryCardServiceManager", "is_full:" + is_full + "    fsCardViewShow:" + fsCardViewShow + "   isMusicActive:" + isMusicActive + "   isHybridCardPlaying" + CardMediaPlayerUtil.getInstance().isHybridCardPlaying() + "   isPoetryData:" + isPoetryData);
        if (is_full && fsCardViewShow && isPoetryData) {
            if (!isMusicActive) {
                LogUtils2.debug("PoetryCardServiceManager", "!isMusicActive");
                return true;
            } else {
                LogUtils2.debug("PoetryCardServiceManager", "End");
            }
        }
        return false;
    }

    /**
     * Accepts the payload either wrapped in a "data" array, where the first element is used, or
     * unwrapped. It is a list only when "type" is "list"; any parse error or missing field gives
     * false.
     */
    public boolean isPoetryList() {
        try {
            if (!shouldAutoPlay()) {
                return false;
            }
            JSONObject mData = getPoetryData();
            if (mData != null && mData.has("data")) {
                // An empty "data" array yields null here, which ends in false.
                mData = mData.getJSONArray("data").optJSONObject(0);
            }
            if (mData != null && "list".equals(mData.getString("type"))) {
                return true;
            }
        } catch (Exception e) {
            LogUtils2.debug("PoetryCardServiceManager", "isPoetryList Exception:" + e.getMessage());
            return false;
        }
        return false;
    }

    /**
     * Counts list entries whose "audio" is non-empty, e.g. audio values "a", "", "b", "c" give 3.
     * Returns 0 when there is no "data"; an entry without "audio" throws.
     */
    public int getAudioCount() throws Exception {
        int i = 0;
        JSONObject mData = getPoetryData();
        if (mData == null || !mData.has("data")) {
            return 0;
        }
        JSONArray listData = mData.getJSONArray("data").optJSONObject(0).getJSONArray("list");
        int number = 0;
        while (i < listData.length()) {
            if (!TextUtils.isEmpty(listData.getJSONObject(i).getString("audio"))) {
                number++;
            }
            i++;
        }
        LogUtils2.debug("PoetryCardServiceManager", "number" + number);
        return number;
    }

    /**
     * Moves to the first later entry with audio. With fewer than two playable entries it fails
     * before searching, each case with its own tip.
     */
    public boolean switchToNext() {
        LogUtils2.debug("PoetryCardServiceManager", "nextPoetry");
        try {
            if (!isPoetryList()) {
                failureTip = AgentApplication.getContext().getString(com.vivo.agent.R.string.page_not_supported_return_list_page);
                return false;
            }
            int audioCount = getAudioCount();
            if (audioCount == 0) {
                failureTip = AgentApplication.getContext().getString(com.vivo.agent.R.string.currently_no_play_source);
                return false;
            } else if (audioCount == 1) {
                failureTip = AgentApplication.getContext().getString(com.vivo.agent.R.string.no_other_play_resources);
                return false;
            } else {
                // getPoetryData() parses a fresh object on each call, so the edits below affect
                // only this copy until it is re-encoded into cardData.
                JSONObject poetryData = getPoetryData();
                if (poetryData == null || !poetryData.has("data")) {
                    failureTip = AgentApplication.getContext().getString(com.vivo.agent.R.string.page_not_supported_return_list_page);
                    return false;
                }
                JSONObject mData = poetryData.getJSONArray("data").optJSONObject(0);
                JSONArray listData = mData.getJSONArray("list");
                // At or past the last entry there is nothing after it.
                if (playIndex >= listData.length() - 1) {
                    failureTip = AgentApplication.getContext().getString(com.vivo.agent.R.string.no_other_play_resources);
                    return false;
                } else {
                    // Entries without audio are skipped, e.g. playIndex 1 with audio values "x",
                    // "y", "", "", "z" moves to index 4.
                    int i = playIndex + 1;
                    while (i <= listData.length() - 1) {
                        if (TextUtils.isEmpty(listData.getJSONObject(i).getString("audio"))) {
                            i += 1;
                        } else {
                            LogUtils2.debug("PoetryCardServiceManager", "mData:" + mData.optInt("playIndex", -1) + "   i:" + i);
                            // mData is the object held inside poetryData, so these puts are part
                            // of what buildQueryString(poetryData) encodes.
                            mData.put("showType","full");
                            mData.put("playIndex", i);
                            cardData.setData(buildQueryString(poetryData));
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils2.debug("PoetryCardServiceManager", "Exception:" + e.getMessage());
        }
        // Reached when no later entry has audio or when parsing threw.
        failureTip = AgentApplication.getContext().getString(com.vivo.agent.R.string.no_other_play_resources);
        return false;
    }

    /**
     * Mirror of switchToNext(), searching from playIndex - 1 down to 0 for an entry with audio.
     */
    public boolean switchToPrevious() {
        JSONObject poetryData;
        JSONObject mData;
        int j;
        try {
            LogUtils2.debug("PoetryCardServiceManager", "prePoetry");
            if (!isPoetryList()) {
                failureTip = AgentApplication.getContext().getString(com.vivo.agent.R.string.page_not_supported_return_list_page);
                return false;
            }
            int audioCount = getAudioCount();
            if (audioCount == 0) {
                failureTip = AgentApplication.getContext().getString(com.vivo.agent.R.string.currently_no_play_source);
                return false;
            } else if (audioCount == 1) {
                failureTip = AgentApplication.getContext().getString(com.vivo.agent.R.string.no_other_play_resources);
                return false;
            } else {
                poetryData = getPoetryData();
                if (poetryData == null || !poetryData.has("data")) {
                    failureTip = AgentApplication.getContext().getString(com.vivo.agent.R.string.no_other_play_resources);
                    return false;
                } else {
                    mData = poetryData.getJSONArray("data").optJSONObject(0);
                    LogUtils2.debug("PoetryCardServiceManager", "playIndex:" + playIndex);
                    if (playIndex == 0) {
                        failureTip = AgentApplication.getContext().getString(com.vivo.agent.R.string.no_other_play_resources);
                        return false;
                    }
                    JSONArray listData = mData.getJSONArray("list");
                    j = playIndex - 1;
                    while (j >= 0) {
                        if (TextUtils.isEmpty(listData.getJSONObject(j).getString("audio"))) {
                            LogUtils2.debug("PoetryCardServiceManager", "i:" + j);
                            j--;
                        } else {
                            mData.put("showType", "full");
                            mData.put("playIndex", j);
                            cardData.setData(buildQueryString(poetryData));
                            LogUtils2.debug("PoetryCardServiceManager", "mData:" + cardData.getData().length());
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils2.debug("PoetryCardServiceManager", "Exception:" + e.getMessage());
            failureTip = AgentApplication.getContext().getString(com.vivo.agent.R.string.no_other_play_resources);
            return false;
        }
        failureTip = AgentApplication.getContext().getString(com.vivo.agent.R.string.no_other_play_resources);
        return false;
    }

    /**
     * The first cardDataList element is a JSON string whose "data" field is itself a JSON string,
     * so two parses are needed. Returns null when the list is missing or its first element is
     * empty; cardData must already be set.
     */
    public JSONObject getPoetryData() throws Exception {
        JSONArray jsonArray = this.cardData.getOriginalData().optJSONArray("cardDataList");
        if (jsonArray != null && jsonArray.length() > 0 && !TextUtils.isEmpty(jsonArray.getString(0))) {
            LogUtils2.debug("PoetryCardServiceManager", " cardDataList" + jsonArray.getString(0));
            JSONObject jsonObject = new JSONObject(jsonArray.getString(0));
            return new JSONObject(jsonObject.optString("data"));
        }
        return null;
    }

    /**
     * Flattens the top-level keys into "/?k1=v1&k2=v2" in the order keys() yields them. Values are
     * URL-encoded and keys are not. For keys a then b, {"a":1,"b":"x y"} gives "/?a=1&b=x+y"; an
     * empty object gives "".
     */
    private String buildQueryString(JSONObject cardDataObject) throws Exception {
        String exKeyValues = "";
        LogUtils2.debug("PoetryCardServiceManager", " cardDataObject" + cardDataObject);
        if (cardDataObject.length() > 0) {
            Iterator<String> keyValues = cardDataObject.keys();
            StringBuilder sb = new StringBuilder();
            String firstKey = keyValues.next();
            sb.append("/?");
            sb.append(firstKey);
            sb.append("=");
            sb.append(urlEncode(toStringValue(cardDataObject.opt(firstKey))));
            LogUtils2.debug("PoetryCardServiceManager", " sb start : " + sb);
            while (keyValues.hasNext()) {
                String key = keyValues.next();
                sb.append("&");
                sb.append(key);
                sb.append("=");
                sb.append(urlEncode(toStringValue(cardDataObject.opt(key))));
                LogUtils2.debug("PoetryCardServiceManager", " sb ing : " + sb);
            }
            return sb.toString();
        }
        return exKeyValues;
    }

    /**
     * Nested arrays and objects become their JSON text, which urlEncode() then escapes.
     */
    private static String toStringValue(Object value) {
        if (value instanceof JSONArray) {
            return value.toString();
        } else if (value instanceof JSONObject) {
            return value.toString();
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * Form encoding in UTF-8, so a space becomes "+".
     */
    private static String urlEncode(String url) {
        try {
            return URLEncoder.encode(url, "utf-8");
        } catch (Exception e) {
            LogUtils2.debug("PoetryCardServiceManager", "card encode Exception ", e);
            return null;
        }
    }

    /**
     * Returns null for a null context, which makes shouldAutoPlay() treat the screen as not full
     * screen.
     */
    public static String getTopActivityClassName(Context context) {
        String topActivityClassName = null;
        if (context != null) {
            ComponentName topActivity = ((ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;
            topActivityClassName = topActivity.getClassName();
            LogUtils2.debug("PoetryCardServiceManager", "getCurrentUIClass: ComponentName:" + topActivity);
        } else {
            LogUtils2.debug("PoetryCardServiceManager", "getCurrentUIClass: context is null");
        }
        LogUtils2.debug("PoetryCardServiceManager", "getCurrentUIClass: " + topActivityClassName);
        return topActivityClassName;
    }

    /**
     * Reads the media button receiver from secure settings and falls back to a second key when the
     * first is empty. The value is taken as "package/class". When the package part contains "{",
     * the text after the first "{" is returned, e.g. "a{pkg/cls" gives "pkg". Any exception,
     * including both settings being unset, gives null.
     */
    public String getMediaReceiverName(Context mcontext) {
        String packagename = null;
        try {
            String mediaButtonReceiver = Settings.Secure.getString(mcontext.getContentResolver(), "media_button_receiver");
            if (TextUtils.isEmpty(mediaButtonReceiver)) {
                mediaButtonReceiver = Settings.Secure.getString(mcontext.getContentResolver(), "vivo_media_button_receiver");
            }
            packagename = mediaButtonReceiver.split("/")[0];
            if (packagename.contains("{")) {
                return packagename.split("\\{")[1];
            }
            return packagename;
        } catch (Exception e) {
            LogUtils2.debug("PoetryCardServiceManager", "e: " + e);
            return null;
        }
    }
}
