/*
 * Shows a tappable list of choices taken from an IntentChooseCardData and turns a tap into
 * follow-up actions. setCardStyle must run first, because it inflates the float or full-screen
 * stub and assigns listView. bindCardData then fills that list with an IntentChooseAdapter and
 * installs a click listener chosen by the card's intent type. On a tap, types 0, 1, 4 and 3 record
 * report parameters in the shared chosenParams map, request an ask card with the tapped row's name
 * and submit a client.select_list event with the 1-based choice index. Type 2 instead either sends
 * the cancel command or routes the package to install or the app store.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadCreateEvent;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.IntentChooseCardData;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.util.ActionReportUtil;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.adapter.IntentChooseAdapter;
import com.vivo.agent.view.custom.BaseSelectListCardView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class IntentChooseCardView extends BaseSelectListCardView implements CardBindable {
    /**
     * Assigned only in setCardStyle, so it is null until a style has been set; every click handler
     * also reads it to subtract header rows from the tapped position.
     */
    private ListView listView;
    private IntentChooseAdapter adapter;

    private IntentChooseCardData cardData;
    private final int timeoutMillis = 500;
    private Context context;
    /**
     * Report parameters written by bindCardData and by every click handler. The map lives as long
     * as the view, so keys written by one bind or tap remain until a later one overwrites them.
     */
    private Map<String, String> chosenParams = new HashMap<>();

    private View fullChooseView;
    private View floatChooseView;
    private ViewStub floatChooseStub;
    private ViewStub fullChooseStub;
    private Handler handler = new Handler();

    public IntentChooseCardView(Context context) {
        super(context);
        this.context = context;
    }

    public IntentChooseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public IntentChooseCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void bindCardData(BaseCardData cardData) {
        super.bindCardData(cardData);
        if (cardData == null) {
            return;
        }
        // The cast throws ClassCastException for any other card data subtype; a null card returns
        // above, after the base class has already seen it.
        this.cardData = (IntentChooseCardData) cardData;
        LogUtils2.v("IntentChooseCardView", "IntentChooseCardData: " + cardData);
        chosenParams.put("button_type", "choose_list");
        chosenParams.put("list", String.valueOf(((IntentChooseCardData) cardData).getList()));

        // Report values by type: 1 and 4 give unclear and no_intent, 2 gives no_app, and 0 or any
        // other type except 3 gives do_for_more. Type 3 writes neither key.
        if ((((IntentChooseCardData) cardData).getIntentType() == 1) || (((IntentChooseCardData) cardData).getIntentType() == 4)) {
            chosenParams.put("execute_link", "unclear");
            chosenParams.put("intent", "no_intent");
        } else if (((IntentChooseCardData) cardData).getIntentType() == 2) {
            chosenParams.put("execute_link", "no_app");
            chosenParams.put("intent", AgentSessionInfo.getActionType());
        } else if (3 != ((IntentChooseCardData) cardData).getIntentType()) {
            chosenParams.put("execute_link", "do_for_more");
            chosenParams.put("intent", AgentSessionInfo.getActionType());
        }

        LogUtils2.i("IntentChooseCardView", "" + ((IntentChooseCardData) cardData).getIntentType());
        // cardStyle comes from the base class; 1 selects the full-screen row layout and any other
        // value the float-window row layout.
        int adapterResource = R.layout.float_window_list_icon_item;
        if (cardStyle == 1) {
            adapterResource = R.layout.full_screen_list_icon_item;
        }
        // Held in an AtomicReference so the anonymous click listener can read it. It stays null
        // when the slot map or its intent entry is missing, and the equals checks below then fail.
        AtomicReference<String> intent = new AtomicReference<>();
        if (cardData != null && ((IntentChooseCardData) cardData).getSlot() != null
                && ((IntentChooseCardData) cardData).getSlot().get("intent") != null) {
            intent.set(((IntentChooseCardData) cardData).getSlot().get("intent").toString());
            LogUtils2.d("IntentChooseCardView", "intent: " + intent.get());
        }
        // The type branches are mutually exclusive and each needs a non-null, non-empty list.
        // Otherwise no adapter or listener is installed and listView keeps whatever it had.
        if (((IntentChooseCardData) cardData).getIntentType() == 0 && ((IntentChooseCardData) cardData).getList() != null && !((IntentChooseCardData) cardData).getList().isEmpty()) {
            List<IntentChooseCardData.IntentChooseItemData> list = ((IntentChooseCardData) cardData).getList();
            adapter = new IntentChooseAdapter(context, adapterResource, list, ((IntentChooseCardData) cardData).getIntentType());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row positions count header views, so these are subtracted. For example, with
                    // one header a tap at position 1 gives pos 0, which is reported as choice "1".
                    int pos = position - listView.getHeaderViewsCount();
                    // Type 0 reports the app name resolved from the row's package, where the other
                    // branches report the intent text.
                    chosenParams.put("content", AppIconManager.getInstance().getAppName(list.get(pos).getPackageName()));
                    chosenParams.put("message_id", AgentSessionInfo.getUtterance());
                    chosenParams.put("session_id", AgentSessionInfo.getRequestId());
                    chosenParams.put("packageName", list.get(pos).getPackageName());
                    requestCardForName(view);
                    DataReportUtil.getInstance().scheduleReport("035|001|01|032", chosenParams);
                    // The ASR text is the localized choice-request string formatted with the
                    // 1-based index.
                    Map<String, String> control = PayloadBuilder.buildAsrTextSlot(
                            AgentApplication.getContext().getString(R.string.moran_list_choose_request, pos + 1 + ""), "");
                    addHeader();
                    FullScreenStateHolder.getInstance().setAnimating(true);
                    // The event carries the card's original slot map plus the 1-based index as a
                    // string, so the selection is resolved against the same slots that produced
                    // the list.
                    SmartVoiceManager.getInstance().submitEvent(new PayloadCreateEvent("client.select_list", ((IntentChooseCardData) cardData).getSlot(), control, (pos + 1) + ""));
                    LogUtils2.v("IntentChooseCardView", "IntentChooseCard clicked item NO: " + (pos + 1) + ", Data: "
                            + list.get(pos).toString());
                }
            });
        }
        if ((((IntentChooseCardData) cardData).getIntentType() == 1 || ((IntentChooseCardData) cardData).getIntentType() == 4) && ((IntentChooseCardData) cardData).getList() != null && !((IntentChooseCardData) cardData).getList().isEmpty()) {
            List<IntentChooseCardData.IntentChooseItemData> list = ((IntentChooseCardData) cardData).getList();
            adapter = new IntentChooseAdapter(context, adapterResource, list, ((IntentChooseCardData) cardData).getIntentType());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int pos = position - listView.getHeaderViewsCount();
                    // Types 1 and 4 report the row's intent text as content and also record its
                    // package.
                    chosenParams.put("content", list.get(pos).getIntent());
                    chosenParams.put("message_id", AgentSessionInfo.getUtterance());
                    chosenParams.put("session_id", AgentSessionInfo.getRequestId());
                    chosenParams.put("packageName", list.get(pos).getPackageName());
                    DataReportUtil.getInstance().scheduleReport("035|001|01|032", chosenParams);
                    requestCardForName(view);
                    Map<String, String> control = PayloadBuilder.buildAsrTextSlot(
                            AgentApplication.getContext().getString(R.string.moran_list_choose_request, pos + 1 + ""), "");
                    addHeader();
                    FullScreenStateHolder.getInstance().setAnimating(true);
                    SmartVoiceManager.getInstance().submitEvent(new PayloadCreateEvent("client.select_list", ((IntentChooseCardData) cardData).getSlot(), control, (pos + 1) + ""));
                    LogUtils2.v("IntentChooseCardView", "IntentChooseCard clicked item NO: " + (pos + 1) + ", Data: "
                            + list.get(pos).toString());
                    // Pairs with the report at the end of bindCardData: showing the delete card
                    // reports false, and choosing an entry here reports true.
                    if ("system.app_delete".equals(intent.get())) {
                        DataReportUtil.getInstance().reportVerticalScene(true, -1, 4402, null);

                    }
                }
            });
        }

        if (((IntentChooseCardData) cardData).getIntentType() == 2 && ((IntentChooseCardData) cardData).getList() != null && !((IntentChooseCardData) cardData).getList().isEmpty()) {
            List<IntentChooseCardData.IntentChooseItemData> list = ((IntentChooseCardData) cardData).getList();
            // The not-need entry is appended to the card data's own list. The flag stored on that
            // data stops a second bind of the same object from appending it twice.
            if (!((IntentChooseCardData) cardData).hasAddNotNeed) {
                list.add(new IntentChooseCardData.IntentChooseItemData(getResources().getString(R.string.not_need)));
                ((IntentChooseCardData) cardData).setHasAddNotNeed(true);
            }
            adapter = new IntentChooseAdapter(context, adapterResource, list, 2);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This branch sets recognize type 1 and clears the result card; it never
                    // submits a select_list event.
                    SmartVoiceManager.getInstance().onRecognizeType(1);
                    int pos = position - listView.getHeaderViewsCount();
                    IntentChooseCardData.IntentChooseItemData data = list.get(pos);
                    chosenParams.put("content", data.toString());
                    chosenParams.put("message_id", AgentSessionInfo.getUtterance());
                    chosenParams.put("session_id", AgentSessionInfo.getRequestId());
                    DataReportUtil.getInstance().scheduleReport("035|001|01|032", chosenParams);
                    LogUtils2.v("IntentChooseCardView", "IntentChooseCard clicked item NO: " + (pos + 1) + ", Data: " + data.getPackageName());
                    FloatWindowManager.getInstance().clearResultCard();
                    FullScreenStateHolder.getInstance().setAnimating(true);
                    // The appended entry is recognized by matching its package name against the
                    // same not_need string used to create it. Choosing it sends the localized
                    // cancel command and requests no card.
                    if (getResources().getString(R.string.not_need).equals(data.getPackageName())) {
                        EventDispatcher.getInstance().sendCommand(getResources().getString(R.string.cancel));
                    } else {
                        requestCardForName(view);
                        // When containsUnInstallApp accepts the package, the manual-download
                        // prompt is spoken, installSysApp is called and the minimized float window
                        // is hidden at once. Otherwise the package's app store page is opened.
                        if (ActionReportUtil.containsUnInstallApp(data.getPackageName())) {
                            String content = context.getString(R.string.appstore_download_manual);
                            EventDispatcher.getInstance().requestNlg(content, true);
                            ActionReportUtil.installSysApp(data.getPackageName());
                            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                        } else {
                            AppSelectUtil.jumpToAppStore(context, data.getPackageName(), "03", "3");
                        }
                        // Reported for both the install path and the app-store path, but not for
                        // the not-need entry.
                        EventDispatcher.getInstance().onRespone("success");
                    }
                }
            });
        }

        // Type 3 behaves like types 1 and 4 but writes no packageName and has no delete-scene
        // report.
        if (3 == ((IntentChooseCardData) cardData).getIntentType() && ((IntentChooseCardData) cardData).getList() != null && !((IntentChooseCardData) cardData).getList().isEmpty()) {
            List<IntentChooseCardData.IntentChooseItemData> list = ((IntentChooseCardData) cardData).getList();
            adapter = new IntentChooseAdapter(context, adapterResource, list, 3);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int pos = position - listView.getHeaderViewsCount();
                    chosenParams.put("content", list.get(pos).getIntent());
                    chosenParams.put("message_id", AgentSessionInfo.getUtterance());
                    chosenParams.put("session_id", AgentSessionInfo.getRequestId());
                    DataReportUtil.getInstance().scheduleReport("035|001|01|032", chosenParams);
                    requestCardForName(view);
                    Map<String, String> control = PayloadBuilder.buildAsrTextSlot(
                            AgentApplication.getContext().getString(
                                    R.string.moran_list_choose_request, pos + 1 + ""), "");
                    addHeader();
                    FullScreenStateHolder.getInstance().setAnimating(true);
                    SmartVoiceManager.getInstance().submitEvent(new PayloadCreateEvent(
                            "client.select_list",
                            ((IntentChooseCardData) cardData).getSlot(), control,
                            (pos + 1) + ""));
                    LogUtils2.v("IntentChooseCardView", "IntentChooseCard clicked item NO: " + (pos + 1) + ", Data: "
                            + list.get(pos).toString());
                }
            });
        }

        // Reported once per bind whenever the slot intent is app deletion, whatever the intent
        // type or list contents.
        if ("system.app_delete".equals(intent.get())) {
            DataReportUtil.getInstance().reportVerticalScene(false, -1, 4402, null);

        }

    }

    /**
     * Reads the name TextView of the tapped row and requests an AskCardData with that text. A row
     * without that view requests nothing.
     */
    public void requestCardForName(View view) {
        TextView textView = view.findViewById(R.id.intent_choose_name);
        if (textView != null) {
            String name = textView.getText().toString();
            AskCardData askCardData = new AskCardData(name);
            EventDispatcher.getInstance().requestCardView(askCardData);
        }
    }

    @Override
    public void setCardStyle(int cardStyleType) {
        super.setCardStyle(cardStyleType);
        // After a stub inflates it is removed from the hierarchy, so these lookups return null on
        // later calls. The null checks on the inflated views keep a stub from being inflated
        // twice.
        floatChooseStub = findViewById(R.id.float_intent_choose_view_stub);
        fullChooseStub = findViewById(R.id.full_intent_choose_view_stub);
        if (cardStyleType == 1) {
            // listView is assigned only on the first inflation of a style, so it keeps the list of
            // whichever style was inflated most recently.
            if (fullChooseView == null) {
                fullChooseView = fullChooseStub.inflate();
                listView = fullChooseView.findViewById(R.id.full_list_choose);
                listView.setOverScrollMode(OVER_SCROLL_NEVER);
            }
        } else {
            if (floatChooseView == null) {
                floatChooseView = floatChooseStub.inflate();
                listView = floatChooseView.findViewById(R.id.float_list_choose);
            }
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Stops timer 102 of MinFloatDisappearEngine as soon as this layout finishes inflating.
        MinFloatDisappearEngine.getInstance().stopTimer(102);
    }
}
