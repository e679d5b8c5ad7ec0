package com.vivo.agent.model.carddata;

import com.vivo.agent.model.bean.video.VideoDetailContentBean;
import com.vivo.agent.util.DataReportUtil;

import java.util.HashMap;
import java.util.List;

/**
 * The detail page of a video flip card: the video (the first of videoList) and the play source the
 * user is on (source: the app package, summary: its name, urls: its episodes).
 */
public class VideoDetailCardData extends FlipCardDetailData {
    private final List<VideoDetailContentBean> videoList;
    private String source;
    private String summary;
    private List<VideoDetailContentBean.Urls> urls;

    public VideoDetailCardData(List<VideoDetailContentBean> videoList) {
        this.videoList = videoList;
    }

    public List<VideoDetailContentBean> getVideoList() {
        return videoList;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<VideoDetailContentBean.Urls> getUrls() {
        return urls;
    }

    public void setUrls(List<VideoDetailContentBean.Urls> urls) {
        this.urls = urls;
    }

    /**
     * Reports a click on the detail page: index is the episode (0 when none), btn what was clicked
     * ("1" the description, "2" an episode number, "3" a play source loaded, or a button's text).
     */
    public void reportClick(int index, String btn) {
        VideoDetailContentBean video = videoList.get(0);
        HashMap<String, String> params = new HashMap<>();
        params.put("sec_category", video.getType());
        params.put("content", video.getTitle());
        params.put("btn", btn);
        params.put("index", Integer.toString(index));
        params.put("source", summary);
        params.put("type", Integer.toString(FlipCardData.CARD_TYPE_VIDEO));
        DataReportUtil.getInstance().scheduleReport("094|001|01|032", params);
    }
}
