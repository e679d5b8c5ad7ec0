package com.vivo.agent.model.carddata;

import android.support.v4.media.MediaMetadataCompat;

import com.vivo.agent.service.mediasession.MediaItemBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The little-sleep card: the audio list (star stories, type 1, or white noise, type 0), the sleep
 * timer in milliseconds, and the item playing when the card is opened again from the
 * notification.
 */
public class LittleSleepCardData extends BaseCardData {
    public static final int CARD_TYPE = 80;

    private final int mAudioType;
    private final List<MediaItemBase> mAudioList;
    private long mCountDown;
    private MediaMetadataCompat mCurrentPostion;

    @SuppressWarnings("unchecked")
    public LittleSleepCardData(int audioType, List audioList) {
        super(CARD_TYPE);
        this.mAudioType = audioType;
        this.mAudioList = audioList == null ? new ArrayList<>() : (List<MediaItemBase>) audioList;
    }

    public int getmAudioType() {
        return mAudioType;
    }

    public List<MediaItemBase> getmAudioList() {
        return mAudioList;
    }

    public long getmCountDown() {
        return mCountDown;
    }

    public void setmCountDown(long countDown) {
        this.mCountDown = countDown;
    }

    public MediaMetadataCompat getmCurrentPostion() {
        return mCurrentPostion;
    }

    public void setmCurrentPostion(MediaMetadataCompat currentPostion) {
        this.mCurrentPostion = currentPostion;
    }

    @Override
    public String toString() {
        return "LittleSleepCardData{type=" + mAudioType + ", size=" + mAudioList.size() + ", countDown=" + mCountDown + "}";
    }
}
