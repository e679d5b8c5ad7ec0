/*
 * Renders a news list in a RecyclerView under a source header whose "more" action opens the news
 * detail through the shared news service manager. A callback registered with that manager redraws
 * the whole list whenever any item reports an expand change. One adapter is created on the first
 * non-empty bind and then reused through setData on later binds. bindCardData also applies the
 * card data's hide flag through hideContent or showContent, which write the flag back to the card
 * data.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.vivo.agent.R;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.executor.news.NewsCardServiceManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.NewsCardData;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.MediaDataReporter;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.view.adapter.NewsCardAdapter;
import com.vivo.agent.view.card.callback.BooleanCallback;
import com.vivo.agent.web.json.NewsJson;

import java.util.ArrayList;
import java.util.List;

public class NewsCardView extends BaseDynamicScrollCardView implements CardBindable {

    private String TAG = "NewsCardView";

    private NewsCardData cardData;

    private RecyclerView recyclerView;
    private CardSourceView sourceView;
    private Context context;
    private List<NewsJson> newsList = new ArrayList<>();
    private NewsCardAdapter adapter;
    /**
     * Registered in setCardStyle and on attach, removed on detach. An expand change on any item redraws the
     * whole list.
     */
    private BooleanCallback listener = new BooleanCallback() {
        @Override
        public void onExpandChanged(int position, boolean show) {
            if (adapter != null) {
                // 更新显示方式
                adapter.notifyDataSetChanged();
            }
        }
    };

    public NewsCardView(Context context) {
        super(context);
        this.context = context;
    }

    public NewsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NewsCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void setCardStyle(int cardStyle) {
        super.setCardStyle(cardStyle);

        recyclerView = findViewById(R.id.news_list);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        sourceView = findViewById(R.id.card_news_card_sourceview);
        sourceView.getImageViewIcon().setImageResource(R.drawable.jovi_va_icon_news);
        sourceView.getTextViewName().setText(context.getString(R.string.news_tecent));
        sourceView.setRithtText(context.getString(R.string.duer_bottom_more));
        sourceView.setCheckMoreVisibility(true);
        sourceView.setCheckMoreClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fullscreen animating flag is set before the detail view is requested, and a
                // click report is sent both before and after the request.
                FullScreenStateHolder.getInstance().setAnimating(true);
                DataReportUtil.getInstance().scheduleReport("031|001|01|032", null);
                NewsCardServiceManager.getInstance().viewDetail();
                MediaDataReporter.reportFhdtClick("", context.getString(R.string.duer_bottom_more));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Registration happens here and again in onAttachedToWindow.
        NewsCardServiceManager.getInstance().addCallback(listener);
        if (DeviceUtils.isTablet()) {
            recyclerView.setBackgroundResource(R.drawable.card_background);
        }
    }

    @Override
    public void bindCardData(BaseCardData cardData) {
        super.bindCardData(cardData);
        this.cardData = (NewsCardData) cardData;
        // The field is replaced with the card's own list, and the adapter receives that same
        // reference.
        newsList = this.cardData.getNews();
        // With no news, the method returns early. The adapter's previous rows are cleared, and content
        // visibility is left unchanged.
        if (CollectionUtils.isEmpty(newsList)) {
            if (adapter != null) {
                adapter.setData(new ArrayList<>());
                adapter.notifyDataSetChanged();
            }
            return;
        }

        // The first bind with news creates the adapter. Later binds push the new list into it and
        // reattach it if the recycler has lost its adapter.
        if (adapter == null) {
            adapter = new NewsCardAdapter(context, newsList);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(newsList);
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }

            adapter.notifyDataSetChanged();
        }

        // Visibility follows the card data's flag on every non-empty bind, so a hidden state saved
        // earlier by hideContent is restored on rebind.
        if (this.cardData.isHideCardContent()) {
            hideContent();
        } else {
            showContent();
        }
    }

    /**
     * It writes to cardData, so it may only be called after a bind has set it.
     */
    @Override
    public void hideContent() {
        sourceView.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        cardData.setHideCard(true);
    }

    @Override
    public void showContent() {
        sourceView.setVisibility(VISIBLE);
        recyclerView.setVisibility(VISIBLE);
        cardData.setHideCard(false);
    }

    @Override
    protected void onAttachedToWindow() {
        LogUtils2.debug(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
        MediaDataReporter.reportFhdtOpen();
        // Removing before adding keeps this listener from stacking on top of the registration from
        // setCardStyle or from an earlier attach.
        NewsCardServiceManager.getInstance().removeCallback(listener);
        NewsCardServiceManager.getInstance().addCallback(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NewsCardServiceManager.getInstance().removeCallback(listener);
    }

    @Override
    public int getCardType() {
        return 2;
    }
}
