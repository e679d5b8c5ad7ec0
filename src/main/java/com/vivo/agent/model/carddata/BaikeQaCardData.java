package com.vivo.agent.model.carddata;

import com.vivo.agent.view.card.qatopview.QaCardInfo;
import com.vivo.agent.view.card.setlist.SwitchHeaderBean;
import com.vivo.agent.view.card.setlist.TtsExtraBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An encyclopedia answer page: a top view (headerLayoutStyle picks "full-size", "video",
 * "video_text", "no_top_view" or the general one) over a quick-app card with tabs. The top view
 * shows poster, title, brief and, for films, year, country, length, tags and where to watch.
 * ceilingHeight is the collapsed height of the top area in dp.
 */
public class BaikeQaCardData extends BaseCardData {
    public static final int CARD_TYPE = 90;

    private HybridCardData hybridCardData;
    private List<String> tabs = new ArrayList<>();
    private String startIndex;
    private boolean complexHybridCard;
    private String type;
    private String title;
    private String brief;
    private String poster;
    private String text;
    private String briefIcon;
    private String briefIconDark;
    private String query;
    private String sid;
    private String sole;
    private String intentKey;
    private String headerLayoutStyle;
    private boolean isV5Video;
    private float originCeilingHeight;
    /** Whether the card view has added the large-font increase to the ceiling heights. */
    private boolean fontIncreaseAdded;
    private String ceilingTitle;
    private String ceilingSubtitle;
    private JSONObject topClickLink;
    private SwitchHeaderBean switchHeader;
    private TtsExtraBean ttsExtraBean = new TtsExtraBean();
    private String subPageBackTitle;
    private Object pubYearInfo;
    private String pubCountryInfo;
    private String videoLengthInfo;
    private String videoTagsInfo;
    private List<QaCardInfo> playSourceBeanList;

    public BaikeQaCardData(HybridCardData hybridCardData) {
        super(CARD_TYPE);
        this.hybridCardData = hybridCardData;
    }

    public HybridCardData getHybridCardData() {
        return hybridCardData;
    }

    public List<String> getTabs() {
        return tabs;
    }

    public void setTabs(List<String> tabs) {
        this.tabs = tabs;
    }

    public String getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(String startIndex) {
        this.startIndex = startIndex;
    }

    public boolean getComplexHybridCard() {
        return complexHybridCard;
    }

    public void setComplexHybridCard(boolean complexHybridCard) {
        this.complexHybridCard = complexHybridCard;
    }

    @Override
    public boolean isComplexHybridCard() {
        return complexHybridCard;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getBriefIcon() {
        return briefIcon;
    }

    public void setBriefIcon(String briefIcon) {
        this.briefIcon = briefIcon;
    }

    public String getBriefIconDark() {
        return briefIconDark;
    }

    public void setBriefIconDark(String briefIconDark) {
        this.briefIconDark = briefIconDark;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSole() {
        return sole;
    }

    public void setSole(String sole) {
        this.sole = sole;
    }

    public String getIntentKey() {
        return intentKey;
    }

    public void setIntentKey(String intentKey) {
        this.intentKey = intentKey;
    }

    public String getHeaderLayoutStyle() {
        return headerLayoutStyle;
    }

    public void setHeaderLayoutStyle(String headerLayoutStyle) {
        this.headerLayoutStyle = headerLayoutStyle;
    }

    public boolean isV5Video() {
        return isV5Video;
    }

    public void setV5Video(boolean v5Video) {
        isV5Video = v5Video;
    }

    public float getOriginCeilingHeight() {
        return originCeilingHeight;
    }

    public void setOriginCeilingHeight(float originCeilingHeight) {
        this.originCeilingHeight = originCeilingHeight;
    }

    public boolean isFontIncreaseAdded() {
        return fontIncreaseAdded;
    }

    public void setFontIncreaseAdded(boolean fontIncreaseAdded) {
        this.fontIncreaseAdded = fontIncreaseAdded;
    }

    public String getCeilingTitle() {
        return ceilingTitle;
    }

    public void setCeilingTitle(String ceilingTitle) {
        this.ceilingTitle = ceilingTitle;
    }

    public String getCeilingSubtitle() {
        return ceilingSubtitle;
    }

    public void setCeilingSubtitle(String ceilingSubtitle) {
        this.ceilingSubtitle = ceilingSubtitle;
    }

    public JSONObject getTopClickLink() {
        return topClickLink;
    }

    public void setTopClickLink(JSONObject topClickLink) {
        this.topClickLink = topClickLink;
    }

    public SwitchHeaderBean getSwitchHeader() {
        return switchHeader;
    }

    public void setSwitchHeader(SwitchHeaderBean switchHeader) {
        this.switchHeader = switchHeader;
    }

    public TtsExtraBean getTtsExtraBean() {
        return ttsExtraBean;
    }

    public void setTtsExtraBean(TtsExtraBean ttsExtraBean) {
        this.ttsExtraBean = ttsExtraBean;
    }

    public String getSubPageBackTitle() {
        return subPageBackTitle;
    }

    public void setSubPageBackTitle(String subPageBackTitle) {
        this.subPageBackTitle = subPageBackTitle;
    }

    public Object getPubYearInfo() {
        return pubYearInfo;
    }

    public void setPubYearInfo(Object pubYearInfo) {
        this.pubYearInfo = pubYearInfo;
    }

    public String getPubCountryInfo() {
        return pubCountryInfo;
    }

    public void setPubCountryInfo(String pubCountryInfo) {
        this.pubCountryInfo = pubCountryInfo;
    }

    public String getVideoLengthInfo() {
        return videoLengthInfo;
    }

    public void setVideoLengthInfo(String videoLengthInfo) {
        this.videoLengthInfo = videoLengthInfo;
    }

    public String getVideoTagsInfo() {
        return videoTagsInfo;
    }

    public void setVideoTagsInfo(String videoTagsInfo) {
        this.videoTagsInfo = videoTagsInfo;
    }

    public List<QaCardInfo> getPlaySourceBeanList() {
        return playSourceBeanList;
    }

    public void setPlaySourceBeanList(List<QaCardInfo> playSourceBeanList) {
        this.playSourceBeanList = playSourceBeanList;
    }
}
