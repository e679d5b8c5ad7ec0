/*
 * Shows a list of map places for the user to pick from, either as a vertical floating list or as
 * paged car-life screens. setCardStyle inflates whichever layout the current window type calls
 * for, and bindData then fills it from MapChooseCardData. Tapping a float item sends a
 * list-selection payload, reports the click and asks for a follow-up card. Tapping a car-life item
 * posts the same kind of payload. The float footer shows the source app's icon and name, first
 * from local placeholders and then from async local and online lookups. extraParams, slot and
 * screenLock are set in bindData and read later by the click handlers.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.model.bean.AppInfo;
import com.vivo.agent.base.model.bean.AppWhiteListBean;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadCreateEvent;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.manager.ARManager;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.MapChooseCardData;
import com.vivo.agent.network.IconApi;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.BaseFlipListCardView;
import com.vivo.agent.view.adapter.CarlifeChooseAdapter;
import com.vivo.agent.view.adapter.MapChooseFloatCardAdapter;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapChooseCardView extends BaseFlipListCardView implements CardBindable {
    private final String TAG = "MapChooseCardView";
    private Context context;
    private RecyclerView floatRecyclerView;
    private MapChooseFloatCardAdapter floatAdapter;
    private View carLifeView;
    private View floatView;
    /**
     * Report parameters shared by bindData and item clicks. Keys are overwritten in place, so each
     * report carries the latest values.
     */
    private Map<String, String> extraParams = new HashMap<>();
    /**
     * Slot map from the bound card data, passed unchanged into every selection payload.
     */
    private Map slot;
    private String screenLock = "0";
    private ViewStub floatViewStub;
    private CardSourceView sourceView;
    private ImageView appIconView;
    private TextView appNameView;
    /**
     * Kept so the check-more handler can read the session id; it stays null until bindData
     * receives non-null data.
     */
    private BaseCardData cardData;

    public MapChooseCardView(Context context) {
        super(context);
        floatAdapter = null;
        this.context = context;
    }

    public MapChooseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        floatAdapter = null;
        this.context = context;
    }

    public MapChooseCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        floatAdapter = null;
        this.context = context;
    }

    @Override
    public void setCardStyle(int cardStyle) {
        super.setCardStyle(cardStyle);
        // Both stubs are found on every call, but each is inflated at most once: carLifeView is
        // checked for null here, and floatView inside initFloatView.
        floatViewStub = findViewById(R.id.map_choose_float_view_stub);
        ViewStub carlifeView = findViewById(R.id.map_choose_car_life_view_stub);
        // Car-life windows use the paged layout, otherwise the floating list is used.
        if (FloatViewManager.getInstance().isWindowType(5, null)) {
            if (carLifeView == null) {
                carLifeView = carlifeView.inflate();
            }
        } else {
            initFloatView();
        }
    }

    @Override
    public void bindData(BaseCardData cardData) {
        super.bindData(cardData);
        // These keys are written before the null check, so even a null card leaves them set.
        extraParams.put("button_type", "choose_list");
        extraParams.put("execute_link", "do_for_more");
        extraParams.put("intent", AgentSessionInfo.getActionType());
        if (cardData != null) {
            this.cardData = cardData;
            MapChooseCardData data = (MapChooseCardData) cardData;
            LogUtils2.v(TAG, "MapChooseCardData: " + data);
            extraParams.put("list", String.valueOf(data.getList()));
            slot = data.getSlot();
            screenLock = data.getScreenLock();

            List<MapChooseCardData.MapChooseItemData> list = data.getList();
            boolean carlifeCard = data.isCarlifeCard();
            if (carlifeCard) {
                // listCardData is inherited from the base flip-list view and is assigned only on
                // the car-life path.
                listCardData = data;
                // If setCardStyle did not inflate the car-life layout, bindCarLifeView does
                // nothing.
                bindCarLifeView(data);
            } else {
                // In card style 1 the float list is never built, and neither is the footer.
                if (cardStyle == 1) {
                    return;
                }
                floatAdapter = new MapChooseFloatCardAdapter(context, list);
                floatAdapter.setOnItemClickListener(new MapChooseFloatCardAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, MapChooseCardData.MapChooseItemData data, int position) {
                        // Position is zero-based while the spoken choice is one-based. For
                        // example, a tap at position 2 puts "3" both in the ASR text and in the
                        // event's selection argument.
                        extraParams.put("content", data.getLocation());
                        extraParams.put("message_id", AgentSessionInfo.getUtterance());
                        extraParams.put("session_id", AgentSessionInfo.getRequestId());
                        DataReportUtil.getInstance().scheduleReport("035|001|01|032", extraParams);
                        Map map = PayloadBuilder.buildAsrTextSlot(AgentApplication.getContext().getString(R.string.moran_list_choose_request, "" + (position + 1)), "");
                        PayloadCreateEvent event = new PayloadCreateEvent("client.select_list", slot, map, position + 1 + "");
                        event.setScreenLock(screenLock);
                        addHeader();
                        ARManager.getInstance().sendPayload(event, false);
                        LogUtils2.v(TAG, "MapChooseCard clicked item NO: " + (position + 1) + ", Data: " + data);
                        // The clicked row's own view is passed in, so the follow-up card is built
                        // from the text shown in that row.
                        requestItemCard(view);
                        FullScreenStateHolder.getInstance().setAnimating(true);
                    }
                });
                // If the float view was never inflated, the adapter is created but not attached.
                // setFloatFootView still runs and checks sourceView itself.
                if (floatRecyclerView != null) {
                    floatRecyclerView.setAdapter(floatAdapter);
                }
                setFloatFootView(data);
            }
        }
    }

    /**
     * Prefers item_main_content and falls back to item_only_main_content when the first is empty.
     * If item_main_content is missing from the view, no card is requested at all, even if the
     * other text view exists.
     */
    public void requestItemCard(View view){
        TextView tvMainContent = view.findViewById(R.id.item_main_content);
        TextView tvOnlyMainContent = view.findViewById(R.id.item_only_main_content);
        String mainString = "";
        if(tvMainContent != null){
            mainString = tvMainContent.getText().toString();
            if (TextUtils.isEmpty(mainString) && tvOnlyMainContent != null) {
                mainString = tvOnlyMainContent.getText().toString();
            }
            AskCardData askCardData = new AskCardData(mainString);
            EventDispatcher.getInstance().requestCardView(askCardData);
        }
    }

    /**
     * Local lookup first. An empty result or a failure falls through to loadOnlineIcon. Every
     * returned entry loads into the same appIconView.
     */
    private void loadAppIcon(final String packageName) {
        DataManager.getInstance().getIconByPackageName(packageName, new DataManager.LoadCallback() {
            @Override
            public <T> void onDataLoaded(T data) {
                if (data != null && !CollectionUtils.isEmpty((List<AppInfo>) data)) {
                    for (AppInfo info : (List<AppInfo>) data) {
                        LogUtils2.i(TAG, "updateIcon: " + packageName + " - " + info.getAppIcon());
                        ImageLoader.getInstance().loadThumbnail(context, info.getAppIcon(), appIconView, R.drawable.jovi_va_default_app_icon);
                    }
                } else {
                    loadOnlineIcon(packageName);
                }
            }

            @Override
            public void onDataLoadFail() {
                loadOnlineIcon(packageName);
            }
        });
    }

    /**
     * Local lookup first, with the online lookup as fallback. Each entry sets the text in turn, so
     * the last entry's name is the one left showing.
     */
    private void loadAppName(final String packageName) {
        DataManager.getInstance().getAppName(packageName, new DataManager.LoadCallback() {
            @Override
            public <T> void onDataLoaded(T data) {
                if (data != null && !CollectionUtils.isEmpty((List<AppWhiteListBean>) data)) {
                    for (AppWhiteListBean confList : (List<AppWhiteListBean>) data) {
                        LogUtils2.i(TAG, "updateAppName: " + packageName + " - " + confList.getAppName());
                        appNameView.setText(confList.getAppName());
                    }
                } else {
                    loadOnlineAppName(packageName);
                }
            }

            @Override
            public void onDataLoadFail() {
                loadOnlineAppName(packageName);
            }
        });
    }

    /**
     * Last step of the icon chain: failures are only logged, so the placeholder set in
     * setFloatFootView stays.
     */
    private void loadOnlineIcon(final String packageName) {
        IconApi.getOnlineIcon(packageName, "iconUrl", "zh_CN", new DataManager.LoadCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> void onDataLoaded(T data) {
                if (data == null) {
                    LogUtils2.d(TAG,"updateOnlineIcon failed 2");
                } else if (!CollectionUtils.isEmpty((List<AppInfo>) data)) {
                    for (AppInfo info : (List<AppInfo>) data) {
                        LogUtils2.i(TAG, "updateOnlineIcon: " + packageName + " - " + info.getAppIcon());
                        ImageLoader.getInstance().loadThumbnail(context, info.getAppIcon(), appIconView, R.drawable.jovi_va_default_app_icon);
                    }
                } else {
                    LogUtils2.d(TAG,"updateOnlineIcon failed 1");
                }
            }

            @Override
            public void onDataLoadFail() {
                LogUtils2.d(TAG,"updateOnlineIcon onDataLoadFail");
            }
        });
    }

    /**
     * Uses the same IconApi call as the icon lookup but with an empty second argument, and reads
     * the app name from the results. Failures are only logged.
     */
    private void loadOnlineAppName(final String packageName) {
        IconApi.getOnlineIcon(packageName, "", "zh_CN", new DataManager.LoadCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> void onDataLoaded(T data) {
                if (data == null) {
                    LogUtils2.d(TAG,"updateOnlineAppName failed 2");
                } else if (!CollectionUtils.isEmpty((List<AppInfo>) data)) {
                    for (AppInfo info : (List<AppInfo>) data) {
                        LogUtils2.i(TAG, "updateOnlineAppName: " + packageName + " - " + info.getAppName());
                        appNameView.setText(info.getAppName());
                    }
                } else {
                    LogUtils2.d(TAG,"updateOnlineAppName failed 1");
                }
            }

            @Override
            public void onDataLoadFail() {
                LogUtils2.d(TAG,"updateOnlineAppName onDataLoadFail");
            }
        });
    }

    private void setFloatFootView(final MapChooseCardData chooseData){
        if(sourceView != null){
            // For this package the check-more control is not configured, so its visibility and
            // listener stay as they were.
            if (TextUtils.equals("com.sdu.didi.psnger", chooseData.getPackageName())) {
                //移除查看全部点击事件
            } else {
                sourceView.setCheckMoreVisibility(true);
                sourceView.setRithtText(getResources().getString(R.string.query_all));
                sourceView.setCheckMoreClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ARManager.getInstance().isSpeaking();
                        ARManager.getInstance().onRecognizeType(1);
                        VerticalsPayload appOpenPayload = PayloadBuilder.buildAppOpen(chooseData.getPackageName(), null);
                        // Falls back to an empty session id when no card data has been bound.
                        appOpenPayload.setSessionId(cardData != null ? cardData.getSessionId() : "");
                        PayloadSender.dispatch((VivoPayload) appOpenPayload);
                    }
                });
            }
            appIconView = sourceView.getImageViewIcon();
            // The placeholder icon and name from AppIconManager show at once, and the async loads
            // started below may replace them later.
            appIconView.setBackground(AppIconManager.getInstance().getAppIcon(chooseData.getPackageName()));
            loadAppIcon(chooseData.getPackageName());
            appNameView = sourceView.getTextViewName();
            appNameView.setText(AppIconManager.getInstance().getAppName(chooseData.getPackageName()));
            sourceView.announceTalkback();
            loadAppName(chooseData.getPackageName());
        }
    }

    /**
     * Guarded by floatView, so repeated setCardStyle calls reuse the views from the first
     * inflation.
     */
    private void initFloatView() {
        if (floatView == null) {
            floatView = floatViewStub.inflate();
            sourceView = floatView.findViewById(R.id.map_choose_card_from);
            sourceView.applyFloatColors();
            floatRecyclerView = floatView.findViewById(R.id.location_content_float);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            floatRecyclerView.setLayoutManager(layoutManager);
        }
    }

    // Lays out up to nine items on vertical pages of three.
    private void bindCarLifeView(final MapChooseCardData data) {
        if (carLifeView != null) {
            ViewPager2 viewPager = carLifeView.findViewById(R.id.carlife_choose_card_view_pager);
            LinearLayout layout = carLifeView.findViewById(R.id.list_choose_indicator);
            View carlifeChooseCard = carLifeView.findViewById(R.id.carlife_bottom_card);
            // Night mode is read once per bind; switching modes later does not change this
            // background until the card is bound again.
            if (DisplayManager.getInstance().isNightMode()) {
                carlifeChooseCard.setBackground(getResources().getDrawable(R.drawable.carlife_window_bg_night, null));
            } else {
                carlifeChooseCard.setBackground(getResources().getDrawable(R.drawable.carlife_window_bg, null));
            }
            // Unregistering first keeps repeated binds from attaching the same callback to the
            // pager more than once.
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            viewPager.registerOnPageChangeCallback(pageChangeCallback);
            viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
            // Indicators and indicator views are cleared before the empty-list check, so an empty
            // list leaves the indicator row empty and no adapter set.
            indicators.clear();
            layout.removeAllViews();
            SpecialStateBaseUtil.forbidNightMode(layout);
            final List<MapChooseCardData.MapChooseItemData> list = data.getList();
            if (CollectionUtils.isEmpty(list)) {
                LogUtils2.d(TAG, "list is empty");
                return;
            }

            View vg;
            // The first page is created before the loop, so there is always at least one page.
            // Items at index 3 and 6 each open a new page. With 7 items, for example, there are 3
            // pages and item 6 sits alone on the third.
            vg = inflate(context, R.layout.float_car_life_page, null);
            pageViews.add(vg);
            int groupCount = 1; // 至少一组
            for (int i = 0, size = list.size(); i < size && i < 9; i++) {
                if (i == 3) {
                    groupCount = 2;
                    vg = inflate(context, R.layout.float_car_life_page, null);
                    pageViews.add(vg);
                } else if (i == 6) {
                    groupCount = 3;
                    vg = inflate(context, R.layout.float_car_life_page, null);
                    pageViews.add(vg);
                }
                View chooseLayout;
                // i % 3 picks the row slot within the current page: 0 maps to map_one, 1 to
                // map_two and 2 to map_three.
                switch (i % 3) {
                    default:
                    case 2:
                        chooseLayout = vg.findViewById(R.id.map_three);
                        break;
                    case 0:
                        chooseLayout = vg.findViewById(R.id.map_one);
                        break;
                    case 1:
                        chooseLayout = vg.findViewById(R.id.map_two);
                        break;
                }
                chooseLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The number is read back from the row's label rather than from the loop
                        // index. For example, "4." loses its final character and becomes "4",
                        // which is then sent as the selection.
                        TextView orderTv = v.findViewById(R.id.map_order);
                        if (orderTv != null && !TextUtils.isEmpty(orderTv.getText())) {
                            String order = (String) orderTv.getText();
                            order = order.substring(0,order.length()-1);
                            Map map = PayloadBuilder.buildAsrTextSlot(AgentApplication.getContext().getString(R.string.moran_list_choose_request, order), "");
                            ARManager.getInstance().postPayload(new PayloadCreateEvent("client.select_list", slot, map, order, "1"));
                            LogUtils2.v(TAG, "ContactsChooseCard clicked item NO: " + order);
                            addHeader();
                        }
                    }
                });
                TextView orderTv = chooseLayout.findViewById(R.id.map_order);
                TextView nameTv = chooseLayout.findViewById(R.id.map_place_name);
                TextView detailTv = chooseLayout.findViewById(R.id.map_place_address);
                if (DisplayManager.getInstance().isNightMode()) {
                    orderTv.setTextColor(context.getColor(R.color.color_white));
                    nameTv.setTextColor(context.getColor(R.color.color_white));
                    detailTv.setTextColor(context.getColor(R.color.color_white));
                } else {
                    orderTv.setTextColor(context.getColor(R.color.color_black));
                    nameTv.setTextColor(context.getColor(R.color.color_black));
                    detailTv.setTextColor(context.getColor(R.color.color_black));
                }
                MapChooseCardData.MapChooseItemData dt = list.get(i);
                // The trailing dot written here is the character the click handler strips off.
                orderTv.setText((i + 1) + ".");
                nameTv.setText(dt.getLocation());
                String distance = dt.getDistance();
                String locationTag = dt.getLocationTag();
                if (!TextUtils.isEmpty(locationTag)) {
                    // For example, a distance of "1.2km" with tag "home" is shown as "1.2km |
                    // home".
                    distance += " | " + locationTag;
                }
                detailTv.setText(distance);
            }

            viewPager.setAdapter(new CarlifeChooseAdapter(pageViews));
            // Group navigation is set up only when there is more than one page. A single page
            // hides the indicator row.
            if (groupCount > 1) {
                handleGroupClick(layout);
            } else
                layout.setVisibility(View.GONE);
            // Restores the page the card data records as current, for example after the card is
            // rebound.
            viewPager.setCurrentItem(data.getCurrentPage());
        }
    }
}
