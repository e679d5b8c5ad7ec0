/*
 * Shows the detail page for one film inside a flip card. setCardData takes the detail bean from
 * the card data and resolves the child views. It fills poster, score, title, source and duration,
 * actors, director, release text and a folded synopsis, then reports exposure. Two user actions
 * share reportClick: the buy button sends an open-URL payload for the ticket deeplink, and
 * unfolding the synopsis passes the marker "1". Both paths read detailData, so they depend on
 * setCardData having stored a detail bean with content.
 */
package com.vivo.agent.view.card.cinematicket;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.touch.ViewListenerHolder;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.model.bean.cinematicket.CinemaTicketDetailContentBean;
import com.vivo.agent.model.carddata.FlipCardData;
import com.vivo.agent.model.carddata.cinematicket.CinemaTicketDetailCardData;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.view.card.flipCardView.FlipCardDetailViewBase;
import com.vivo.agent.view.custom.ExtensibleTextLayout;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.vivowidget.AnimButton;

import java.util.HashMap;

public class FlipCardDetailViewCinemaTicket extends FlipCardDetailViewBase {
    private ExtensibleTextLayout descLayout;
    private ImageView posterImage;
    private TextView scoreText;
    private TextView titleText;
    private TextView areaDurationText;
    private TextView mainActorText;
    private TextView directorText;
    private TextView publicTimeText;
    private AnimButton buyButton;
    private String TAG = "FlipCardDetailViewCinemaTicket";
    private CinemaTicketDetailCardData detailData;

    public FlipCardDetailViewCinemaTicket(Context context) {
        super(context);
    }

    public FlipCardDetailViewCinemaTicket(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public FlipCardDetailViewCinemaTicket(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs the inflated layout; setCardData calls it on every bind, so views and listeners are
     * resolved again each time data arrives.
     */
    private void initViews(){
        descLayout = findViewById(R.id.cinema_ticket_detail_desc);
        posterImage = findViewById(R.id.cinema_ticket_detail_image);
        scoreText = findViewById(R.id.cinema_ticket_score);
        titleText = findViewById(R.id.cinema_ticket_detail_title);
        areaDurationText = findViewById(R.id.cinema_ticket_detail_area_and_duration);
        mainActorText = findViewById(R.id.cinema_ticket_detail_main_act);
        directorText = findViewById(R.id.cinema_ticket_detail_director);
        publicTimeText = findViewById(R.id.cinema_ticket_detail_public_time);
        buyButton = findViewById(R.id.cinema_ticket_go_buy);
        new ViewListenerHolder(buyButton,this::onBuyClick);
        descLayout.setmUnfoldClickListener(new ExtensibleTextLayout.OnUnfoldClickListener() {
            @Override
            public void onUnfoldClick(View v) {
                // Only taps on the main text count; the marker "1" makes reportClick log the
                // synopsis instead of a button label.
                if(v.getId() == R.id.extensible_main_text) {
                    reportClick("1");
                }
            }
        });
    }

    /**
     * The deeplink comes from the content bound last. The report uses the button's visible label,
     * so changing that text changes the logged content.
     */
    private void onBuyClick(View v){
        PayloadSender.dispatch(
                (VivoPayload) PayloadBuilder.buildOpenUrl(detailData.getDetailContent().getTicketDeeplink()));
        reportClick(buyButton.getText().toString());
    }

    private void reportClick(String btn){
        HashMap<String, String> params = new HashMap();
        params.put("sec_category", getContext().getString(R.string.cinema_movie));
        // The marker "1" logs the name followed by the synopsis text. Any other value is appended
        // to the name, so a buy tap logs the name followed by the button label.
        if (TextUtils.equals(btn, "1")) {
            // 点击了文本内容
            params.put("content", detailData.getDetailContent().getName() + detailData.getDetailContent().getDrama());
        } else {
            params.put("content", detailData.getDetailContent().getName() + btn);
        }
        params.put("type", Integer.toString(FlipCardData.CARD_TYPE_CINEMA_TICKET));
        DataReportUtil.getInstance().scheduleReport("094|001|01|032", params);
    }

    @Override
    public void setCardData(FlipCardData cardData) {
        super.setCardData(cardData);
        // The cast expects cinema ticket detail data; any other detail type throws
        // ClassCastException here, before the null checks.
        detailData = (CinemaTicketDetailCardData) cardData.getFlipCardDetailData();
        if (detailData == null) {
            return;
        }
        // Without content the views stay unbound and no exposure is reported.
        if (detailData.getDetailContent() == null) {
            return;
        }
        initViews();
        CinemaTicketDetailContentBean detailBean = detailData.getDetailContent();

        loadAvatar(detailBean.getAvatar());
        scoreText.setText(String.valueOf(detailBean.getScore()));
        titleText.setText(detailBean.getName());
        // Joins source and duration with a bar and appends the minutes unit, e.g. source A and
        // duration 120 give "A | 120" plus the unit string.
        areaDurationText.setText(detailBean.getSource() + " | " +
                detailBean.getDuration() + getContext().getString(R.string.scene_date_minite));

        mainActorText.setText(getContext().getString(R.string.cinema_ticket_main_actor) +
                detailBean.getStars());
        directorText.setText(getContext().getString(R.string.cinema_ticket_director) +
                detailBean.getDirectors());
        publicTimeText.setText(detailBean.getPubDesc());
        descLayout.setFoldTextWithIntro(detailBean.getDrama(),6, true);
        reportExposure(FlipCardData.CARD_TYPE_CINEMA_TICKET);
    }

    /**
     * Puts the poster size, 72 by 106 dp in pixels, into the first w.h placeholder; at a scale of
     * 3 that would be "216.318". replaceFirst treats the pattern as a regex, so the dot matches
     * any one character. avatarURL must be non-null.
     */
    private void loadAvatar(String avatarURL) {
        //将avatarURL中的w.h替换成图片的宽高
        String newReplace =
                DensityUtils.dpToPx(getContext(), 72) + "."
                        + DensityUtils.dpToPx(getContext(), 106);
        String newURL = avatarURL.replaceFirst("w.h", newReplace);
        ImageLoader.getInstance().loadCenterCropPlaceholder(getContext(), newURL,
                posterImage, R.drawable.rubbish_classification_cover);
    }
}
