/*
 * Shows an app card with a download or update button. setCardStyle inflates the full layout for
 * type 1, or the float layout for any other type, once each, caching its icon, name, source strip
 * and button. initDownloadView then sets up the button and an app-store source strip. bindCardData
 * labels the button from the app status and loads the icon by one of three routes. Tapping the
 * button submits a "client.confirm" payload event carrying the slot from the last bound data and
 * the button text.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.model.bean.AppInfo;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.dispatcher.EventDispatcher;
import com.vivo.agent.event.PayloadCreateEvent;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.model.carddata.AppCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.network.IconApi;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.custom.BaseSelectCardView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppCardView extends BaseSelectCardView implements View.OnClickListener, CardBindable {
    private final String TAG = "AppCardView";
    private Map<String, String> params;
    /**
     * The slot map from the last bound data, sent with the confirm event. It is null until app
     * data has been bound.
     */
    private Map<String, String> slot;
    private AppCardData cardData;

    private ImageView iconView;
    private TextView nameView;
    private View fullView, floatView;
    private ViewStub fullStub, floatStub;
    private CardSourceView sourceView;
    private Button downloadButton;
    /**
     * A status of 1 labels the button as update; any other value labels it as download.
     */
    private int appStatus;

    private ImageView appIcon;
    private TextView appNameView;

    public AppCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        params = new HashMap<>();
    }

    @Override
    public void setCardStyle(int cardTpe) {
        super.setCardStyle(cardTpe);
        floatStub = (ViewStub) findViewById(R.id.float_app_view_stub);
        fullStub = (ViewStub) findViewById(R.id.full_app_view_stub);
        // Views are looked up only when a layout is first inflated. Later calls for an already
        // inflated type leave the fields on the layout inflated last.
        if (cardTpe == 1) {
            if (fullView == null) {
                fullView = fullStub.inflate();
                iconView = (ImageView) fullView.findViewById(R.id.app_icon);
                nameView = (TextView) fullView.findViewById(R.id.app_name);
                sourceView = (CardSourceView) fullView.findViewById(R.id.card_app_sourceview);
                downloadButton = (Button) fullView.findViewById(R.id.app_card_download);
                initDownloadView();
                // Only the full layout applies the card background to its content view.
                applyBackground(cardTpe == 1, R.id.content_view);
            }
        } else {
            if (floatView == null) {
                floatView = floatStub.inflate();
                iconView = (ImageView) floatView.findViewById(R.id.app_icon);
                nameView = (TextView) floatView.findViewById(R.id.app_name);
                sourceView = (CardSourceView) floatView.findViewById(R.id.card_app_sourceview);
                sourceView.applyFloatColors();
                downloadButton = (Button) floatView.findViewById(R.id.app_card_download);
                initDownloadView();
            }
        }
    }

    /**
     * Requires sourceView and downloadButton to be set. The button gets bold text and this view as
     * its click handler. The source strip shows the app store name, with one of two store icons
     * chosen by phone series.
     */
    private void initDownloadView() {
        downloadButton.setTypeface(Typeface.DEFAULT_BOLD);
        downloadButton.setOnClickListener(this);
        appIcon = sourceView.getImageViewIcon();
        appNameView = sourceView.getTextViewName();
        appNameView.setText(getResources().getString(R.string.appstore_name));
        sourceView.announceTalkback();
        if (RomVersionUtil.isIqooSeriesPhone()) {
            appIcon.setImageDrawable(context.getDrawable(R.drawable.icon_sys_monster_appstore));
        } else {
            appIcon.setImageDrawable(context.getDrawable(R.drawable.icon_sys_funtouch_appstore));
        }
    }

    @Override
    public void bindCardData(final BaseCardData baseCardData) {
        super.bindCardData(baseCardData);
        if (!(baseCardData instanceof AppCardData)) {
            return;
        }
        final AppCardData appCardData = (AppCardData) baseCardData;
        cardData = appCardData;
        LogUtils2.verbose(TAG, "AppCardData: " + cardData);
        slot = cardData.getSlot();
        appStatus = cardData.getAppStatus();
        if (appStatus == 1) {
            downloadButton.setText(getResources().getString(R.string.app_update));
        } else {
            downloadButton.setText(getResources().getString(R.string.app_download));
        }
        // The icon URL takes precedence over the package name. When both are empty, the icon view
        // keeps whatever it showed before.
        if (!TextUtils.isEmpty(cardData.getAppIconUrl())) {
            // The bitmap is downloaded in a task handed to TaskExecutor. loadAppIcon then posts
            // the result back to the view to display it.
            TaskExecutor.getInstance().postNormal(() -> loadAppIcon(appCardData));
        } else if (!TextUtils.isEmpty(cardData.getPackageName())) {
            // The agent's own package uses the bundled icon and makes no network call.
            if ("com.vivo.agent".equals(cardData.getPackageName())) {
                iconView.setImageResource(R.drawable.jovi_va_appicon);
            } else {
                // Looks the icon up online by package name, passing an empty string and "zh_CN". A
                // null or empty result only logs.
                IconApi.getOnlineIcon(cardData.getPackageName(),
                        "",
                        "zh_CN",
                        new DataManager.LoadCallback() {
                            @Override
                            public <T> void onDataLoaded(T data) {
                                if (data == null) {
                                    LogUtils2.debug(TAG, "updateOnlineAppName failed 2");
                                    return;
                                }
                                List<AppInfo> dataList = (List<AppInfo>) data;
                                if (CollectionUtils.isEmpty(dataList)) {
                                    LogUtils2.debug(TAG, "updateOnlineAppName failed 1");
                                    return;
                                }
                                // Every returned item loads into the same iconView, with a default
                                // icon as placeholder and corner radius 6.
                                for (AppInfo item : dataList) {
                                    LogUtils2.info(TAG, "updateOnlineAppName: " + appCardData.getPackageName() + " - " + item.getAppName());
                                    ImageLoader.getInstance().loadRounded(context, item.getAppIcon(), iconView, R.drawable.jovi_va_default_app_icon, 6);
                                }
                            }

                            @Override
                            public void onDataLoadFail() {
                                LogUtils2.debug(TAG, "updateOnlineAppName onDataLoadFail");
                            }
                        });
            }
        }
        // The name is set straight away, while the icon may arrive later from the background
        // paths.
        nameView.setText(cardData.getAppName());
    }

    /**
     * Runs off the UI thread, so the bitmap is handed to the view through post rather than set
     * directly.
     */
    private void loadAppIcon(AppCardData baseCardData) {
        final Bitmap iconBitmap = ImageLoader.getInstance().downloadBitmap(AgentApplication.getContext(), baseCardData.getAppIconUrl());
        iconView.post(() -> showIcon(iconBitmap));
    }

    private void showIcon(Bitmap iconBitmap) {
        iconView.setImageBitmap(iconBitmap);
    }

    /**
     * Only the download button acts. Its current label, update or download, is sent both as the
     * content parameter and as the ASR text slot of the confirm event.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.app_card_download) {
            params.put("content", downloadButton.getText().toString());
            params.put("message_id", AgentSessionInfo.getUtterance());
            params.put("session_id", AgentSessionInfo.getRequestId());
            Map<String, String> search = PayloadBuilder.buildAsrTextSlot(downloadButton.getText().toString(), "");
            EventDispatcher.getInstance().submitEvent(new PayloadCreateEvent("client.confirm", slot, search, "1"));
        }
    }

    /**
     * A selection count of 0 sets the data's left text to cancel, and a count of 1 sets its right
     * text to select. Any other count changes nothing here, and nothing changes before data is
     * bound.
     */
    @Override
    public void updateCardSelectNum(int number) {
        super.updateCardSelectNum(number);
        LogUtils2.verbose(TAG, "updateCardSelectNum" + number);
        if (number == 0 && cardData != null) {
            cardData.setLeftText(getResources().getString(R.string.chosen_cancel));
        }
        if (number == 1 && cardData != null) {
            cardData.setRightText(getResources().getString(R.string.chosen_select));
        }
    }

    /**
     * Once inflation finishes, stops timer 102 of the minimised-float disappear engine.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        MinFloatDisappearEngine.getInstance().stopTimer(102);
    }
}
