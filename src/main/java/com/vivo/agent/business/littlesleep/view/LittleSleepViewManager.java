/*
 * A singleton that turns sleep-content beans into media items for the browser service and tracks
 * whether the sleep card is on screen. updateList converts star or white-noise beans into
 * MediaItems whose extras keys LittleSleepNotification reads. It and updateTimer send through the
 * inherited sendToService, which holds requests while the browser is not connected. showSleepCard
 * and dismissSleepCard toggle a flag that isSleepCardShowing combines with the inherited listener
 * and playing state. Several short methods near the end only forward to base-class members under
 * other names.
 */
package com.vivo.agent.business.littlesleep.view;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.business.littlesleep.PlayerCallback;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.model.bean.littlesleep.LittleSleepStarBean;
import com.vivo.agent.model.bean.littlesleep.LittleSleepWhiteNoiseBean;
import com.vivo.agent.model.carddata.LittleSleepCardData;
import com.vivo.agent.service.mediasession.MediaItemBase;
import com.vivo.agent.util.LogUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LittleSleepViewManager extends MediaClientHelper {
    private static final String TAG = "LittleSleepClientHelper";
    /**
     * Volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile LittleSleepViewManager instance;
    private int mediaType;
    private List<MediaItemBase> mMediaList;
    private LittleSleepCardData mCardData;

    /**
     * The constructor sets this to true, so every instance starts with announcements on.
     */
    private boolean mNeedTts = false;
    // True from showSleepCard until dismissSleepCard.
    private volatile boolean sleepCardShowing;

    public static LittleSleepViewManager getInstance() {
        if (instance == null) {
            synchronized (LittleSleepViewManager.class) {
                if (instance == null) {
                    instance = new LittleSleepViewManager();
                }
            }
        }
        return instance;
    }

    public LittleSleepViewManager() {
        // 是否需要读播报
        mNeedTts = true;
    }


    /**
     * A null or empty list does nothing. The first item's type decides the cast for all items: 1
     * means star beans, anything else means white-noise beans. Each media id is the item's index
     * as a string, for example "0", "1", "2".
     */
    public void updateList(List<MediaItemBase> mediaList, boolean isLoad) {
        LogUtils2.debug(TAG, "updateCurrentList " + isLoad);
        if (mediaList != null && mediaList.size() > 0) {
            mMediaList = mediaList;
            mediaType = mediaList.get(0).getType();
            ArrayList<MediaBrowserCompat.MediaItem> datas = new ArrayList<>();
            int includeFavoriteLen = mediaList.size();
            Bundle bundle;
            // One builder is reused. Both branches set the URI, title and subtitle, and extras and
            // id are set after, so no field carries over from the previous item.
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
            for (int i = 0; i < includeFavoriteLen; i++) {
                bundle = new Bundle();
                if (mediaType == 1) {
                    LittleSleepStarBean littleSleepStarBean = (LittleSleepStarBean) mediaList.get(i);
                    builder.setMediaUri(Uri.parse(littleSleepStarBean.getUrl()));
                    bundle.putString("key_icon_url", littleSleepStarBean.getImageUrl());
                    bundle.putString("key_sleep_star_name", littleSleepStarBean.getStarName());
                    builder.setTitle(littleSleepStarBean.getName());
                    builder.setSubtitle(littleSleepStarBean.getAudioUrl());
                    bundle.putString("key_sleep_type", "star");
                } else {
                    LittleSleepWhiteNoiseBean littleSleepWhiteNoiseBean = (LittleSleepWhiteNoiseBean) mediaList.get(i);
                    builder.setMediaUri(Uri.parse(littleSleepWhiteNoiseBean.getUrl()));
                    builder.setTitle(littleSleepWhiteNoiseBean.getName());
                    builder.setSubtitle(littleSleepWhiteNoiseBean.getCategory());
                    bundle.putString("key_icon_url", littleSleepWhiteNoiseBean.getCoverUrl());
                    // The big cover comes from the bean's description. Star items never set this
                    // key, which lets the notification tell the two kinds apart.
                    bundle.putString("key_icon_url_big", littleSleepWhiteNoiseBean.getDescription());
                    bundle.putString("key_sleep_type", littleSleepWhiteNoiseBean.getCategory());
                }
                builder.setExtras(bundle);
                builder.setMediaId(String.valueOf(i));
                datas.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
            Bundle bundleData = new Bundle();
            bundleData.putParcelableArrayList("key_media_item_list", datas);
            bundleData.putString("key_business_type", "business_little_sleep");
            // With isLoad false, the base class pauses the first PLAYING state that follows; with
            // isLoad true, playback starts normally.
            if (isLoad) {
                setNeedPauseMusic(false);
            } else {
                setNeedPauseMusic(true);
            }
            sendToService("ACTION_UPDATE_LIST", bundleData);
        }
    }

    /**
     * min is sent as key_timer_time and max as key_timer_delay. The notification calls this with
     * 2,400,000 and 3000 on each metadata change.
     */
    public void updateTimer(long min, long max) {
        LogUtils2.debug(TAG, "updateTimerCacultae: " + min + "delay: " + max);
        Bundle bundle = new Bundle();
        bundle.putString("key_business_type", "business_little_sleep");
        bundle.putLong("key_timer_time", min);
        bundle.putLong("key_timer_delay", max);
        sendToService("ACTION_TIMER_EVENT", bundle);
    }

    /**
     * Does nothing until setmCardData has supplied card data. The stored card data is changed in
     * place: the title is cleared, the current metadata is attached and the flags are set. The
     * current activity is finished if it is still alive, then the card view is requested.
     */
    public void showSleepCard() {
        LogUtils2.debug(TAG, "showSleepCard ");
        try {
            if (mCardData != null) {
                LogUtils2.debug(TAG, "showSleepCard true");
                LittleSleepCardData data = mCardData;
                data.setTitleText(null);
                data.setmCurrentPostion(getCurrentMetadata());
                data.setStartCardFlag(true);
                data.setNeedRecognizeFlag(false);
                // The reference or its target may already be gone, so both are checked before
                // finishing.
                WeakReference<Activity> wrActivity = AgentApplication.getCurrentActivityRef();
                if (wrActivity != null && wrActivity.get() != null) {
                    Activity activity = wrActivity.get();
                    if (activity != null && !activity.isDestroyed()) {
                        activity.finish();
                    }
                }

                FloatWindowManager.getInstance().setShowFullCardFlag(true);
                EventDispatcher.getInstance().requestCardView(mCardData);
                // The flag is set only after the card view request returns without throwing.
                sleepCardShowing = true;

                FloatWindowManager.getInstance().setCurrentCardData(mCardData);
            }
        } catch (Exception ex) {
            LogUtils2.error(TAG, "error is ", ex);
        }
    }

    public boolean getmNeedTts() {
        return mNeedTts;
    }

    public void setmNeedTts(boolean mNeedTts) {
        LogUtils2.debug(TAG, "mNeedTts is " + mNeedTts);
        this.mNeedTts = mNeedTts;
    }

    public void setmCardData(LittleSleepCardData cardData) {
        this.mCardData = cardData;
    }

    /**
     * The full card (showSleepCard), a sleep card in a window (it holds the player callback while attached), or its
     * sounds still playing after a new query's card took the window's place.
     */
    public boolean isSleepCardShowing() {
        return sleepCardShowing || listener != null || isPlaying();
    }

    public boolean isShowing() {
        return isSleepCardShowing();
    }

    public void dismissSleepCard() {
        LogUtils2.debug(TAG, "dismissSleepCard");
        // Clears only this flag. An attached listener or ongoing playback still makes
        // isSleepCardShowing return true.
        sleepCardShowing = false;
        FloatWindowManager.getInstance().setShowFullCardFlag(false);
    }

    // The names the sleep card and its dialogs call these under.
    public boolean getNeedTts() {
        return getmNeedTts();
    }

    public void setNeedTts(boolean needTts) {
        setmNeedTts(needTts);
    }

    public MediaMetadataCompat getMetadata() {
        return getCurrentMetadata();
    }

    public void sendCustomAction(String action, Bundle data) {
        sendToService(action, data);
    }

    public void setPlayerCallback(PlayerCallback callback) {
        setListener(callback);
    }

    public MediaControllerCompat.TransportControls getPlayer() {
        return getTransportControls();
    }

}
