/*
 * Shows the detail face of a video flip card and starts playback from it. setCardData takes the
 * first VideoDetailContentBean from the card's VideoDetailCardData and fills the cover, labels,
 * cast and foldable description. setSource then indexes the play sources by package name and picks
 * one, and loadPlaySource pushes that source's urls into the card data and the series view.
 * Play-button and episode clicks go through startPlay, which opens an episode url or, when the
 * source app is missing, sends an app-open scene. setCardData must run first, because every
 * handler reads detailData, currentSource and detailMap, which it fills.
 */
package com.vivo.agent.view.card.video;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.touch.ViewListenerHolder;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.intentparser.VideoAllCommandBuilder;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.model.bean.video.VideoDetailContentBean;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.FlipCardData;
import com.vivo.agent.model.carddata.VideoDetailCardData;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.adapter.VideoSourceAdapter;
import com.vivo.agent.view.card.flipCardView.FlipCardDetailViewBase;
import com.vivo.agent.view.custom.CustomChildListView;
import com.vivo.agent.view.custom.ExtensibleTextLayout;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.vivowidget.AnimButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlipCardDetailViewVideo extends FlipCardDetailViewBase {

    private ImageView coverImage;
    private TextView classView;       //电影 - 字样 （动漫 ）
    private TextView extraInfoView;   //免费 超清 2集 （共34集）
    private TextView titleView;
    private TextView areaYearView; //制片国家 上映时间
    private TextView actView; //cast

    private LinearLayout sourceLayout;
    private ExtensibleTextLayout descLayout; //简介
    private AnimButton playButton;
    private VideoSeriesView seriesView;  //选集 数字list

    private ImageView fromIcon;  //播放源Icon
    private TextView fromView; //  播放源名称

    /**
     * Set in setCardData and read by every click handler; it also stores the chosen source, its
     * urls and the source name as summary.
     */
    private VideoDetailCardData detailData;
    /**
     * Decides the description line count and whether episodes show as a variety list or as
     * numbered buttons.
     */
    private String videoType;

    /**
     * 详情内容列表
     */
    private List<VideoDetailContentBean.Details> sourceDetails;
    /**
     * 内容map，播放源为key
     */
    private Map<String, VideoDetailContentBean.Details> detailMap = new HashMap<>();
    /**
     * 选中的播放源
     */
    private String currentSource = "";

    public FlipCardDetailViewVideo(Context context) {
        super(context);
    }

    public FlipCardDetailViewVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlipCardDetailViewVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs from setCardData only after the data checks pass, so with no data the views stay
     * unbound and no listeners are attached.
     */
    private void initViews() {
        coverImage = findViewById(R.id.iv_video_detail_image);
        classView = findViewById(R.id.video_class);
        extraInfoView = findViewById(R.id.video_extra_info);
        titleView = findViewById(R.id.tv_video_detail_title);
        areaYearView = findViewById(R.id.tv_video_detail_area_pub_year);
        actView = findViewById(R.id.tv_video_detail_act);
        fromIcon = findViewById(R.id.iv_video_detail_from_icon);
        sourceLayout = findViewById(R.id.video_source_select_other);
        descLayout = findViewById(R.id.tv_video_detail_desc);
        playButton = findViewById(R.id.bt_video_detail_play);
        seriesView = findViewById(R.id.video_tv_series_view);
        fromView = findViewById(R.id.tv_video_detail_from);
        new ViewListenerHolder(playButton, clickListener);
        descLayout.setmUnfoldClickListener(new ExtensibleTextLayout.OnUnfoldClickListener() {
            @Override
            public void onUnfoldClick(View view) {
                // Only unfolding the main text is reported, with the label "1".
                if (view.getId() == R.id.extensible_main_text) {
                    detailData.reportClick(0, "1");
                }
            }
        });
    }

    /**
     * Shared by the play button and the source row; onViewClick tells them apart by view id.
     */
    private ViewListenerHolder.RightTextClickListener clickListener = (v) -> onViewClick(v);

    private void onViewClick(View v) {
        LogUtils2.info("FlipCardDetailViewVideo", "OnClickListener v.id: " + v.getId());
        switch (v.getId()) {
            case R.id.bt_video_detail_play:
                // Episode indexes are 1-based here, so 1 plays the first url.
                startPlay(1);
                detailData.reportClick(0, playButton.getText().toString());
                break;
            case R.id.video_source_select_other:
                showSourceDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is built on the current activity, and its list uses the same sourceDetails list
     * that onSourceSelected indexes, so a row position maps straight to a detail.
     */
    private void showSourceDialog() {
        View mListView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_listview_layout, null);
        CustomChildListView listView = mListView.findViewById(R.id.dialog_listview);
        listView.setAdapter(new VideoSourceAdapter(getContext(), sourceDetails));

        AlertDialog.Builder builder = new AlertDialog.Builder(AgentApplication.getCurrentActivity(), R.style.VivoDialogTheme);
        builder.setTitle(getResources().getString(R.string.choose_play_source)).setView(mListView).setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) ->
                onSourceSelected(alertDialog, parent, view, position, id));
    }

    /**
     * Picking the source already in use only closes the dialog; a different package reloads the
     * urls, series view and source label.
     */
    private void onSourceSelected(AlertDialog alertDialog, AdapterView<?> parent, View view, int position, long id) {
        String source = sourceDetails.get(position).getAppPkgName();
        if (!currentSource.equals(source)) {
            currentSource = source;
            loadPlaySource();
        }
        alertDialog.dismiss();
    }

    @Override
    public void setCardData(FlipCardData flipCardData) {
        super.setCardData(flipCardData);
        // Returns without binding anything when the card has no detail data or the video list is
        // empty.
        detailData = (VideoDetailCardData) flipCardData.getFlipCardDetailData();
        if (detailData == null) {
            return;
        }
        List<VideoDetailContentBean> videoList = detailData.getVideoList();
        if (videoList.size() == 0) {
            return;
        }
        initViews();
        // Only the first video in the list is shown.
        VideoDetailContentBean data = videoList.get(0);
        videoType = data.getType();
        ImageLoader.getInstance().loadCenterCropPlaceholder(getContext(), data.getImage(), coverImage, R.drawable.rubbish_classification_cover);
        classView.setText(videoType);
        extraInfoView.setText(data.getExtra_info());
        titleView.setText(data.getTitle());
        areaYearView.setText(data.getArea() + " | " + data.getPub_year());
        actView.setText(formatAct(data));
        // Movies get 6 description lines before folding; every other type gets 3.
        int lineCount = 3;
        if (VideoAllCommandBuilder.VIDEO_CONTENT_TYPE_MOVIE.equals(videoType)) {
            lineCount = 6;
        }
        descLayout.setFoldTextWithIntro(data.getComment(), lineCount, true);
        setSource(data);
        reportExposure(FlipCardData.CARD_TYPE_VIDEO);
    }

    /**
     * Shortens the cast to at most three names; "A|B|C|D" becomes "A | B | C", while "A|B" is
     * returned unchanged with its original separators. Null data or an empty cast gives "".
     */
    public String formatAct(VideoDetailContentBean data) {
        String act = "";
        if (data != null) {
            act = data.getAct();
            if (TextUtils.isEmpty(act)) {
                return "";
            }
            String[] acts = act.split("\\|");
            if (acts.length > 3) {
                return acts[0] + " | " + acts[1] + " | " + acts[2];
            } else {
                return data.getAct();
            }
        }
        return act;
    }

    private void setSource(VideoDetailContentBean data) {
        // With no sources the method returns early, so currentSource keeps its earlier value and
        // nothing is loaded.
        sourceDetails = data.getDetails();
        if (sourceDetails.isEmpty()) {
            return;
        }
        List<String> sourceList = new ArrayList<>();
        for (VideoDetailContentBean.Details detail : sourceDetails) {
            String sourceName = detail.getAppPkgName();
            LogUtils2.info("FlipCardDetailViewVideo", "setSource detail.sourceName " + sourceName);
            // A package that appears twice keeps only its last detail in the map, but it still
            // appears twice in sourceList.
            detailMap.put(sourceName, detail);
            sourceList.add(sourceName);
        }
        LogUtils2.info("FlipCardDetailViewVideo", "setSource sourceList: " + sourceList);

        // A single source hides the switch row with INVISIBLE, which keeps its space; only when
        // there are several is the row made clickable.
        if (sourceList.size() == 1) {
            sourceLayout.setVisibility(View.INVISIBLE);
        } else {
            sourceLayout.setVisibility(View.VISIBLE);
            new ViewListenerHolder(sourceLayout, clickListener);
        }
        //遍历播放源，取首个已安装的播放源
        List<String> localSourceList = new ArrayList<>();
        // The first installed package wins. For sources [p1, p2] with only p2 installed, p2 is
        // chosen; with neither installed, the fallback below picks p1.
        for (String videoSource : sourceList) {
            if (AppSelectUtil.isAppInstalled(getContext(), videoSource)) {
                localSourceList.add(videoSource);
                currentSource = videoSource;
                break;
            }
        }
        //若均未安装则取第一个播放源
        if (localSourceList.size() == 0) {
            currentSource = sourceList.get(0);
        }
        videoType = data.getType();
        loadPlaySource();
    }

    /**
     * The source is stored in detailData before the lookup, so it changes even when that package
     * has no detail or urls.
     */
    private void loadPlaySource() {
        detailData.setSource(currentSource);
        VideoDetailContentBean.Details details = detailMap.get(currentSource);
        if (details == null) {
            return;
        }
        List<VideoDetailContentBean.Urls> urlsList = details.getUrls();
        if (urlsList == null || urlsList.isEmpty()) {
            return;
        }
        detailData.setUrls(urlsList);
        // Variety shows get a list built from the url entries; other types get numbered buttons,
        // one per url.
        if (VideoAllCommandBuilder.VIDEO_CONTENT_TYPE_VARIETY.equals(videoType)) {
            seriesView.setVarietyList(urlsList, seriesListener);
        } else {
            seriesView.updateTvView(urlsList.size(), seriesListener);
        }
        fromView.setText(details.getSourceName());
        // Must follow setText above, because the talkback description is built from fromView's
        // current text.
        updateSourceDesc();
        // The source name saved as summary later becomes the app name in openApp when the source
        // is not installed.
        detailData.setSummary(details.getSourceName());
        ImageLoader.getInstance().loadRounded(getContext(), details.getIcon(), fromIcon,
                R.drawable.rubbish_classification_cover, 4);
        // Each source load, including the first one in setSource, reports a click labelled "3".
        detailData.reportClick(0, "3");
    }

    VideoSeriesView.SeriesClickListener seriesListener = (index, text) -> onSeriesClick(index, text);

    private void onSeriesClick(int index, String text) {
        LogUtils2.info("FlipCardDetailViewVideo", "VideoItemClickListener series number: " + index);
        startPlay(index);
        // The reported text is kept only for the "more" string or "..."; any episode label such as
        // "5" is reported as "2".
        if (!TextUtils.equals(text, getResources().getString(R.string.hybrid_more)) &&
                !TextUtils.equals(text, "...")) {
            text = "2";
        }
        detailData.reportClick(index, text);
    }

    private void updateSourceDesc() {
        fromView.setContentDescription(getResources().getString(R.string.talkback_source, fromView.getText()));
    }

    /**
     * Before branching it marks the full-screen state as animating and clears the float window's
     * card data. When currentSource is not installed it flags a new card and opens that app
     * instead of playing.
     */
    private void startPlay(int index) {
        FullScreenStateHolder.getInstance().setAnimating(true);
        FloatWindowManager.getInstance().updateCardData((BaseCardData) null);
        if (!AppSelectUtil.isAppInstalled(getContext(), currentSource)) {
            LogUtils2.info("FlipCardDetailViewVideo", "startPlayVideo 播放源未安装");
            FullScreenStateHolder.getInstance().setHasNewCard(true);
            openApp(detailData.getSource(), detailData.getSummary());
            return;
        }
        // The index is 1-based, so index n plays urls[n-1]; an index larger than the url count
        // dispatches nothing.
        if (index <= detailData.getUrls().size()) {
            PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildOpenUrl(
                    detailData.getUrls().get(index - 1).getUrl_app()));
        }
    }

    /**
     * 调起应用
     */
    public void openApp(String appPkg, String appName) {
        LogUtils2.debug("FlipCardDetailViewVideo", "openAppIntent");
        Map<String, String> entities = new HashMap<>();
        entities.put("app", appPkg);
        entities.put("app_name", appName);
        entities.put("byImitated", "true");

        Map<String, String> data = new HashMap<>();
        data.put("asr", getResources().getString(R.string.open) + appName);
        data.put("text", getResources().getString(R.string.open_other_translate_app));
        data.put("type", "0");
        data.put("display", getResources().getString(R.string.push_open_app));
        PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildScene("system.app_open", "0", "0", data, entities));
    }
}
