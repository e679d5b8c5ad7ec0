/*
 * Shows a list card of up to eight items with a source footer. The footer's check-more control
 * appears only when there are more than eight items and a link URL exists. setCardStyle looks up
 * the views and wires the check-more click, and bindCardData then fills the ListView and installs
 * an item click handler. An item tap and a check-more tap both set the recognize type and dispatch
 * an open-URL payload: the item with its own URL, the footer with the stored linkUrl.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vivo.agent.R;
import com.vivo.agent.fullscreeninteraction.FullScreenInteractionManager;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.DuerListCardData;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.adapter.DuerListCardAdapter;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuerListCardView extends BaseCardView implements CardBindable {
    private final String TAG = "DuerListCardView";
    private Context mContext;
    private ListView listView;
    private CardSourceView sourceView;
    /**
     * Set by bindCardData only when the list has more than eight items and a link URL is present;
     * read by addHeader.
     */
    private String linkUrl;

    public DuerListCardView(Context context) {
        super(context);
        this.mContext = context;
    }

    public DuerListCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public DuerListCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    @Override
    public void setCardStyle(int style) {
        super.setCardStyle(style);
        // Must run before bindCardData, which uses listView and sourceView.
        listView = (ListView) findViewById(R.id.duer_list_card_list);
        sourceView = (CardSourceView) findViewById(R.id.duer_text_card_from);
        sourceView.getImageViewIcon().setImageResource(R.drawable.duer_card_icon);
        sourceView.getTextViewName().setText(R.string.xiaodu_provicde_services);
        sourceView.announceTalkback();
        sourceView.getTextViewName().setTextSize(10);
        sourceView.setCheckMoreClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check-more control is made visible only when linkUrl was set, so a tap here
                // dispatches the stored link.
                addHeader();
            }
        });

        Map<String, String> cardParams = new HashMap<>();
        cardParams.put("intention", "search_list");
        DataReportUtil.getInstance().scheduleReport("095|001|02|032",
                cardParams);
    }

    @Override
    public void bindCardData(BaseCardData cardData) {
        super.bindCardData(cardData);
        if (cardData != null) {
            DuerListCardData duerListCardData = (DuerListCardData) cardData;
            LogUtils2.v(TAG, "DuerListCardData: " + duerListCardData);
            if (duerListCardData.getList() != null) {
                LogUtils2.v(TAG, "DuerListCardData: " + duerListCardData.getList().size());
            }
            // A min-flag card returns before any adapter or click handler is set.
            if (duerListCardData.getMinFlag()) {
                return;
            }
            if (duerListCardData.getList() == null) {
                return;
            }
            DuerListCardAdapter adapter;
            final List<DuerListCardData.DuerListCardItemData> cardItems = duerListCardData.getList();
            // Only the first eight items are shown; for example, with 12 items a copy of items 0-7
            // backs the adapter. The items are copied into a new list instead of passing the
            // subList view itself.
            if (cardItems.size() > 8) {
                List<DuerListCardData.DuerListCardItemData> newlist = new ArrayList<>();
                newlist.addAll(cardItems.subList(0, 8));
                adapter = new DuerListCardAdapter(mContext, R.layout.duer_list_card_item,
                        newlist);
            } else {
                adapter = new DuerListCardAdapter(mContext, R.layout.duer_list_card_item,
                        cardItems);
            }
            listView.setAdapter(adapter);
            // With 12 items and a non-empty link URL the check-more control is shown; with 8 or
            // fewer items, or with no link, it is hidden.
            if (duerListCardData.getList().size() > 8) {
                if (duerListCardData.getLink() != null && !TextUtils.isEmpty(duerListCardData.getLink().getUrl())) {
                    linkUrl = duerListCardData.getLink().getUrl();
                    sourceView.setCheckMoreVisibility(true);
                } else {
                    sourceView.setCheckMoreVisibility(false);
                }
            } else {
                sourceView.setCheckMoreVisibility(false);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions index the full list, which matches the displayed items because
                    // only the first eight are shown; the size check rejects an out-of-range
                    // position.
                    if (cardItems.size() > position) {
                        DuerListCardData.DuerListCardItemData cardItemData = cardItems.get(position);
                        // Items without a URL ignore the tap.
                        if (!TextUtils.isEmpty(cardItemData.getUrl())) {
                            // Marks the full-screen interaction as animating before the open-URL
                            // payload is sent.
                            FullScreenInteractionManager.getInstance().setAnimating(true);
                            Map<String, String> cardParams = new HashMap<>();
                            cardParams.put("intention", "search_list");
                            DataReportUtil.getInstance().scheduleReport("034|001|01|032",
                                    cardParams);
                            SmartVoiceManager.getInstance().isSpeaking();
                            SmartVoiceManager.getInstance().onRecognizeType(1);
                            PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildOpenUrl(cardItemData.getUrl()));
                        }
                    }
                }
            });
        }
    }

    private void addHeader() {
        // Same dispatch sequence as an item tap, but using the footer link; linkUrl stays null if
        // no list with more than eight items and a link has been bound.
        SmartVoiceManager.getInstance().isSpeaking();
        SmartVoiceManager.getInstance().onRecognizeType(1);
        PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildOpenUrl(linkUrl));
    }
}
