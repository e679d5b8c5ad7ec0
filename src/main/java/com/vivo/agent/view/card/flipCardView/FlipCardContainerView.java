/*
 * Hosts a flip card and fills its content layout with either a list adapter or a detail view,
 * chosen from the card data's current type and card type. bindCardData and refreshCard both run
 * updateCardView. Each run builds a fresh list adapter or inflates a fresh detail layout, and that
 * replaces whatever the content layout held. In list mode the adapter's exposure report waits for
 * the next global layout pass, so row visibility is measured on laid-out views.
 */
package com.vivo.agent.view.card.flipCardView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.vivo.agent.R;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.FlipCardData;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.card.CardBindable;
import com.vivo.agent.view.card.cinematicket.CinemaTicketCard;
import com.vivo.agent.view.card.cinematicket.FlipCardDetailViewCinemaTicket;
import com.vivo.agent.view.card.newbase.ScrollCardView;
import com.vivo.agent.view.card.video.FlipCardDetailViewVideo;
import com.vivo.agent.view.card.video.VideoFlipCardView;

public class FlipCardContainerView extends ScrollCardView implements CardBindable {
    private static String logTag = "FlipCardContainerView";

    private FlipCardData cardData;
    private View adapterView;
    private FlipCardListViewBase listView = null;
    private FlipCardDetailViewBase detailView;
    private LinearLayout contentLayout;

    public FlipCardContainerView(Context context) {
        super(context);
    }

    public FlipCardContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlipCardContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCardAlpha(int alpha) {
        super.setCardAlpha(alpha);
    }

    @Override
    public void bindCardData(BaseCardData cardData) {
        super.bindCardData(cardData);
        // Looked up on each bind; attachAdapter and showDetailView both clear and refill this
        // layout.
        contentLayout = findViewById(R.id.flip_card_content_layout);
        this.cardData = (FlipCardData) cardData;
        updateCardView();
    }

    private void updateCardView() {
        LogUtils2.info(logTag, "updateCardView currentType: " + cardData.getCurrentType() + " cardType: " + cardData.mCardType);
        // 1: list mode, otherwise detail mode; 49: video, 53: cinema ticket
        if (this.cardData.getCurrentType() == 1) {
            // Other card types leave listView unchanged, so on the first call it stays null and
            // nothing is attached.
            switch (cardData.mCardType) {
                case 49:
                    listView = new VideoFlipCardView(context);
                    break;
                case 53:
                    listView = new CinemaTicketCard(context);
                    break;
            }
            if (listView != null) {
                attachAdapter(listView);
            }
        } else {
            switch (cardData.mCardType) {
                case 49:
                    // Inflated with a null root, so the view stays detached until showDetailView
                    // adds it; the cast relies on the layout's root being that class.
                    detailView = (FlipCardDetailViewVideo) inflate(context, R.layout.flip_card_detail_video, null);
                    break;
                case 53:
                    detailView = (FlipCardDetailViewCinemaTicket) inflate(context, R.layout.flip_card_detail_cinema_ticket, null);
                    break;
            }

            if (detailView != null) {
                showDetailView();
            }
        }
    }

    private void attachAdapter(FlipCardListViewBase adapter) {
        adapter.bindCardData(cardData);
        // The adapter's container exists only after its bindCardData has inflated it, so these
        // calls must stay in this order.
        adapterView = adapter.getContainerView();
        contentLayout.removeAllViews();
        contentLayout.addView(adapterView);
        // The listener reports on the first global layout and then removes itself, so the report
        // runs once, after the rows have sizes and positions that buildReportContent can test.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adapter.reportCardData(cardData.mCardType);
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void showDetailView() {
        contentLayout.removeAllViews();
        contentLayout.addView(detailView);
        detailView.setCardData(cardData);
    }

    @Override
    public void refreshCard() {
        super.refreshCard();
        // Rebuilds from the current cardData, so a changed current type switches between the list
        // and detail views.
        updateCardView();
    }
}
