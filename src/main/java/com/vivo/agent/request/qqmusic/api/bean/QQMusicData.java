package com.vivo.agent.request.qqmusic.api.bean;

import com.vivo.agent.model.carddata.QQMusicCardData;

import java.util.List;

/**
 * What the last QQ Music card showed, kept between requests: its song items and their song mids
 * (same order), and whether the card should guide the user to the music source setting.
 */
public class QQMusicData {
    private static List<QQMusicCardData.QQMusicCardItemData> mOldCardlist;
    private static List<String> mOldSongMidList;
    private static boolean isNeedSettingGuide;

    public static List<QQMusicCardData.QQMusicCardItemData> getmOldCardlist() {
        return mOldCardlist;
    }

    public static void setmOldCardlist(List<QQMusicCardData.QQMusicCardItemData> oldCardlist) {
        mOldCardlist = oldCardlist;
    }

    public static List<String> getmOldSongMidList() {
        return mOldSongMidList;
    }

    public static void setmOldSongMidList(List<String> oldSongMidList) {
        mOldSongMidList = oldSongMidList;
    }

    public static boolean isIsNeedSettingGuide() {
        return isNeedSettingGuide;
    }

    public static void setIsNeedSettingGuide(boolean needSettingGuide) {
        isNeedSettingGuide = needSettingGuide;
    }
}
