/*
 * Shows one player's profile and season statistics in a scrolling card, and opens a detail page
 * from the card's bottom "more" button. initViews must run first: it looks up every child view,
 * attaches the click listener and sets the stat columns' left padding by screen type. bindData
 * then fills those views from an NbaPlayerInfoCardData, using "unknown" for a missing profile
 * field and "data invalid" for a missing stat, and stores the two links. onClick reads those
 * stored links, so a click before any bind finds both empty and does nothing.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.model.bean.NbaPlayerInfo;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.NbaPlayerInfoCardData;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.card.newbase.ScrollCardView;

import java.util.Locale;

public class NbaPlayInfoCardView extends ScrollCardView implements View.OnClickListener,
        CardBindable {
    private final String TAG = "NbaPlayInfoCardView";
    /**
     * Kept from whichever constructor ran; used for string resources, dp-to-px conversion and
     * startActivity, so it must outlive the card's bound data.
     */
    private Context context;
    private TextView playerName;
    private TextView jerseyNumber;
    private TextView position;
    private TextView teamName;
    private TextView birthday;
    private TextView heightAndWeight;
    private TextView salary;
    private TextView score;
    private TextView scoreRanking;
    private TextView reboundTitle;
    private TextView rebound;
    private TextView reboundRanking;
    private TextView assistsTitle;
    private TextView assists;
    private TextView assistsRanking;
    private TextView shootingPercentage;
    private TextView shootingPercentageRanking;
    private TextView freeThrowPercentageTitle;
    private TextView freeThrowPercentage;
    private TextView freeThrowPercentageRanking;
    private TextView threePointPercentageTitle;
    private TextView threePointPercentage;
    private TextView threePointPercentageRanking;
    private ImageView teamFlag;
    private ImageView playerAvatar;
    private TextView moreButton;
    /**
     * Set by bindData and read only when the more button is clicked; null until a bind supplies
     * it, which TextUtils.isEmpty treats as empty.
     */
    private String deepLink;
    private String h5Link;
    /**
     * Pixel values of 43dp and 57dp, computed in initViews from the context's density; before that
     * call both are 0.
     */
    private int smallPadding;
    private int largePadding;

    public NbaPlayInfoCardView(Context context) {
        super(context);
        this.context = context;
    }

    public NbaPlayInfoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NbaPlayInfoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void initViews(int cardStyle) {
        super.initViews(cardStyle);
        playerName = findViewById(R.id.tv_player_name);
        jerseyNumber = findViewById(R.id.tv_number);
        position = findViewById(R.id.tv_position);
        teamName = findViewById(R.id.tv_team_name);
        birthday = findViewById(R.id.tv_birthday);
        heightAndWeight = findViewById(R.id.tv_height_and_weight);
        salary = findViewById(R.id.tv_salary);

        score = findViewById(R.id.tv_score);
        scoreRanking = findViewById(R.id.tv_score_ranking);
        reboundTitle = findViewById(R.id.tv_rebound_title);
        rebound = findViewById(R.id.tv_rebound);
        reboundRanking = findViewById(R.id.tv_rebound_ranking);
        assistsTitle = findViewById(R.id.tv_assists_title);
        assists = findViewById(R.id.tv_assists);
        assistsRanking = findViewById(R.id.tv_assists_ranking);
        shootingPercentage = findViewById(R.id.tv_shooting_percentage);
        shootingPercentageRanking = findViewById(R.id.tv_shooting_percentage_ranking);
        freeThrowPercentageTitle = findViewById(R.id.tv_free_throw_percentage_title);
        freeThrowPercentage = findViewById(R.id.tv_free_throw_percentage);
        freeThrowPercentageRanking = findViewById(R.id.tv_free_throw_percentage_ranking);
        threePointPercentageTitle = findViewById(R.id.tv_three_point_percentage_title);
        threePointPercentage = findViewById(R.id.tv_three_point_percentage);
        threePointPercentageRanking = findViewById(R.id.tv_three_point_percentage_ranking);
        teamFlag = findViewById(R.id.iv_team_flag);
        playerAvatar = findViewById(R.id.iv_player_avatar);

        moreButton = findViewById(R.id.tv_card_bottom_more);
        // The card itself handles the click; onClick dispatches on the view id, and this is the
        // only view registered.
        moreButton.setOnClickListener(this);
        smallPadding = DensityUtils.dpToPx(context, 43.0F);
        largePadding = DensityUtils.dpToPx(context, 57.0F);
        // On a screen that is not the fold's inner display, the rebound and free-throw columns get
        // the 43dp left inset and the assists and three-point columns get 57dp; the score and
        // shooting-percentage columns are never touched. Only the left edge changes, because top,
        // right and bottom are read back from each view's current padding.
        if (!DeviceUtils.isFoldInnerScreen()) {
            reboundTitle.setPadding(smallPadding, reboundTitle.getPaddingTop(),
                    reboundTitle.getPaddingRight(), reboundTitle.getPaddingBottom());
            rebound.setPadding(smallPadding, rebound.getPaddingTop(),
                    rebound.getPaddingRight(), rebound.getPaddingBottom());
            reboundRanking.setPadding(smallPadding, reboundRanking.getPaddingTop(),
                    reboundRanking.getPaddingRight(), reboundRanking.getPaddingBottom());

            assistsTitle.setPadding(largePadding, assistsTitle.getPaddingTop(),
                    assistsTitle.getPaddingRight(), assistsTitle.getPaddingBottom());
            assists.setPadding(largePadding, assists.getPaddingTop(),
                    assists.getPaddingRight(), assists.getPaddingBottom());
            assistsRanking.setPadding(largePadding, assistsRanking.getPaddingTop(),
                    assistsRanking.getPaddingRight(), assistsRanking.getPaddingBottom());

            freeThrowPercentageTitle.setPadding(smallPadding, freeThrowPercentageTitle.getPaddingTop(),
                    freeThrowPercentageTitle.getPaddingRight(), freeThrowPercentageTitle.getPaddingBottom());
            freeThrowPercentage.setPadding(smallPadding, freeThrowPercentage.getPaddingTop(),
                    freeThrowPercentage.getPaddingRight(), freeThrowPercentage.getPaddingBottom());
            freeThrowPercentageRanking.setPadding(smallPadding, freeThrowPercentageRanking.getPaddingTop(),
                    freeThrowPercentageRanking.getPaddingRight(), freeThrowPercentageRanking.getPaddingBottom());

            threePointPercentageTitle.setPadding(largePadding, threePointPercentageTitle.getPaddingTop(),
                    threePointPercentageTitle.getPaddingRight(), threePointPercentageTitle.getPaddingBottom());
            threePointPercentage.setPadding(largePadding, threePointPercentage.getPaddingTop(),
                    threePointPercentage.getPaddingRight(), threePointPercentage.getPaddingBottom());
            threePointPercentageRanking.setPadding(largePadding, threePointPercentageRanking.getPaddingTop(),
                    threePointPercentageRanking.getPaddingRight(), threePointPercentageRanking.getPaddingBottom());

        } else {
            // The inner screen zeroes the same twelve left paddings rather than leaving them
            // alone, so calling initViews again after the screen type changes replaces the earlier
            // insets instead of keeping them.
            reboundTitle.setPadding(0, reboundTitle.getPaddingTop(),
                    reboundTitle.getPaddingRight(), reboundTitle.getPaddingBottom());
            rebound.setPadding(0, rebound.getPaddingTop(),
                    rebound.getPaddingRight(), rebound.getPaddingBottom());
            reboundRanking.setPadding(0, reboundRanking.getPaddingTop(),
                    reboundRanking.getPaddingRight(), reboundRanking.getPaddingBottom());

            assistsTitle.setPadding(0, assistsTitle.getPaddingTop(),
                    assistsTitle.getPaddingRight(), assistsTitle.getPaddingBottom());
            assists.setPadding(0, assists.getPaddingTop(),
                    assists.getPaddingRight(), assists.getPaddingBottom());
            assistsRanking.setPadding(0, assistsRanking.getPaddingTop(),
                    assistsRanking.getPaddingRight(), assistsRanking.getPaddingBottom());

            freeThrowPercentageTitle.setPadding(0, freeThrowPercentageTitle.getPaddingTop(),
                    freeThrowPercentageTitle.getPaddingRight(), freeThrowPercentageTitle.getPaddingBottom());
            freeThrowPercentage.setPadding(0, freeThrowPercentage.getPaddingTop(),
                    freeThrowPercentage.getPaddingRight(), freeThrowPercentage.getPaddingBottom());
            freeThrowPercentageRanking.setPadding(0, freeThrowPercentageRanking.getPaddingTop(),
                    freeThrowPercentageRanking.getPaddingRight(), freeThrowPercentageRanking.getPaddingBottom());

            threePointPercentageTitle.setPadding(0, threePointPercentageTitle.getPaddingTop(),
                    threePointPercentageTitle.getPaddingRight(), threePointPercentageTitle.getPaddingBottom());
            threePointPercentage.setPadding(0, threePointPercentage.getPaddingTop(),
                    threePointPercentage.getPaddingRight(), threePointPercentage.getPaddingBottom());
            threePointPercentageRanking.setPadding(0, threePointPercentageRanking.getPaddingTop(),
                    threePointPercentageRanking.getPaddingRight(), threePointPercentageRanking.getPaddingBottom());
        }
    }

    @Override
    public void bindData(BaseCardData baseCardData) {
        // The parent's binding runs first; everything below needs baseCardData to be an
        // NbaPlayerInfoCardData, and any other subtype makes the cast throw ClassCastException.
        super.bindData(baseCardData);
        if (baseCardData != null) {
            NbaPlayerInfoCardData cardData = (NbaPlayerInfoCardData) baseCardData;
            LogUtils2.debug(TAG, "NbaPlayerInfoCardData: " + cardData);
            if (null != cardData) {
                NbaPlayerInfo info = cardData.getPlayerInfo();
                if (null != info) {
                    // With a first name the two parts are joined by a middle dot, e.g. first "A"
                    // and last "B" give "A·B"; without one only the last name is shown, and that
                    // may itself be empty.
                    if (!TextUtils.isEmpty(info.getBaseInfo().getFirstNameCn())) {
                        playerName.setText(info.getBaseInfo().getFirstNameCn() + "·" + info.getBaseInfo().getLastNameCn());
                    } else {
                        playerName.setText(info.getBaseInfo().getLastNameCn());
                    }
                    // Each profile field below follows the same rule: show the value when
                    // non-empty, otherwise the localized "unknown" string, so no view keeps text
                    // from an earlier bind.
                    if (!TextUtils.isEmpty(info.getBaseInfo().getBirthday())) {
                        birthday.setText(info.getBaseInfo().getBirthday());
                    } else {
                        birthday.setText(context.getString(R.string.unknown));
                    }
                    // The height string is parsed as an integer and divided by 100, so "206" shows
                    // as "2.06". "%.2f" uses the default locale, so the decimal separator can be a
                    // comma. A non-integer height throws NumberFormatException, which is caught
                    // here. heightAndWeight then shows "unknown", and the rest of the binding
                    // still runs.
                    try {
                        if (!TextUtils.isEmpty(info.getBaseInfo().getHeight())
                                && !TextUtils.isEmpty(info.getBaseInfo().getWeight())) {
                            // Example: height "206" and weight "100" give "2.06" followed by the
                            // height unit, a space, "100" and the weight unit; the weight is shown
                            // as received and never parsed.
                            double height = (Integer.parseInt(info.getBaseInfo().getHeight())
                                    * 1.0 / 100);
                            heightAndWeight.setText(String.format(Locale.getDefault(), "%.2f", height)
                                    + context.getString(R.string.unit_height) + " "
                                    + info.getBaseInfo().getWeight() + context.getString(R.string.unit_weight));
                        } else if (!TextUtils.isEmpty(info.getBaseInfo().getHeight())) {
                            double height = (Integer.parseInt(info.getBaseInfo().getHeight())
                                    * 1.0 / 100);
                            heightAndWeight.setText(String.format(Locale.getDefault(), "%.2f", height)
                                    + context.getString(R.string.unit_height)
                                    + " " + context.getString(R.string.unknown));
                        } else if (!TextUtils.isEmpty(info.getBaseInfo().getWeight())) {
                            heightAndWeight.setText(context.getString(R.string.unknown)
                                    + " " + info.getBaseInfo().getWeight() + context.getString(R.string.unit_weight));
                        } else {
                            heightAndWeight.setText(context.getString(R.string.unknown));
                        }
                    } catch (Exception e) {
                        heightAndWeight.setText(context.getString(R.string.unknown));
                    }
                    if (!TextUtils.isEmpty(info.getBaseInfo().getSalary())) {
                        // The salary string is shown as received, with the dollar unit string
                        // appended.
                        salary.setText(info.getBaseInfo().getSalary() + context.getString(R.string.unit_salary_dollar));
                    } else {
                        salary.setText(context.getString(R.string.unknown));
                    }
                    if (!TextUtils.isEmpty(info.getBaseInfo().getJerseyNumber())) {
                        // The jersey number gets the octothorpe string as its prefix, e.g. "23"
                        // becomes that sign followed by "23".
                        jerseyNumber.setText(context.getString(R.string.octothorpe)
                                + info.getBaseInfo().getJerseyNumber());
                    } else {
                        jerseyNumber.setText(context.getString(R.string.unknown));
                    }
                    if (!TextUtils.isEmpty(info.getBaseInfo().getPosition())) {
                        position.setText(info.getBaseInfo().getPosition());
                    } else {
                        position.setText(context.getString(R.string.unknown));
                    }
                    // The team name is the only text field set without an empty check, so an empty
                    // or null value leaves the view blank rather than showing "unknown".
                    teamName.setText(info.getBaseInfo().getTeamNameCn());
                    // Each of the six stats uses the same pattern: the value goes into its view,
                    // or "data invalid" when empty, and the ranking view is shown with the ranking
                    // prefix and the rank, or hidden.
                    if (!TextUtils.isEmpty(info.getStatsRank().getPoints().getScore())) {
                        score.setText(info.getStatsRank().getPoints().getScore());
                    } else {
                        score.setText(context.getString(R.string.data_invalid));
                    }
                    if (!TextUtils.isEmpty(info.getStatsRank().getPoints().getRank())) {
                        // VISIBLE is set again whenever a rank exists because an earlier bind may
                        // have set GONE on this same view; without it a reused card would keep the
                        // rank hidden.
                        scoreRanking.setVisibility(VISIBLE);
                        scoreRanking.setText(context.getString(R.string.player_statistic_ranking_prefix) +
                                info.getStatsRank().getPoints().getRank());
                    } else {
                        // GONE rather than INVISIBLE, so the missing rank also gives up its space
                        // in the layout.
                        scoreRanking.setVisibility(GONE);
                    }
                    if (!TextUtils.isEmpty(info.getStatsRank().getRebounds().getScore())) {
                        rebound.setText(info.getStatsRank().getRebounds().getScore());
                    } else {
                        rebound.setText(context.getString(R.string.data_invalid));
                    }
                    if (!TextUtils.isEmpty(info.getStatsRank().getRebounds().getRank())) {
                        reboundRanking.setVisibility(VISIBLE);
                        reboundRanking.setText(context.getString(R.string.player_statistic_ranking_prefix) +
                                info.getStatsRank().getRebounds().getRank());
                    } else {
                        reboundRanking.setVisibility(GONE);
                    }
                    if (!TextUtils.isEmpty(info.getStatsRank().getAssists().getScore())) {
                        assists.setText(info.getStatsRank().getAssists().getScore());
                    } else {
                        assists.setText(context.getString(R.string.data_invalid));
                    }
                    if (!TextUtils.isEmpty(info.getStatsRank().getAssists().getRank())) {
                        assistsRanking.setVisibility(VISIBLE);
                        assistsRanking.setText(context.getString(R.string.player_statistic_ranking_prefix) +
                                info.getStatsRank().getAssists().getRank());
                    } else {
                        assistsRanking.setVisibility(GONE);
                    }
                    if (!TextUtils.isEmpty(info.getStatsRank().getThreePointsPct().getScore())) {
                        threePointPercentage.setText(info.getStatsRank().getThreePointsPct().getScore());
                    } else {
                        threePointPercentage.setText(context.getString(R.string.data_invalid));
                    }
                    if (!TextUtils.isEmpty(info.getStatsRank().getThreePointsPct().getRank())) {
                        threePointPercentageRanking.setVisibility(VISIBLE);
                        threePointPercentageRanking.setText(context.getString(R.string.player_statistic_ranking_prefix) +
                                info.getStatsRank().getThreePointsPct().getRank());
                    } else {
                        threePointPercentageRanking.setVisibility(GONE);
                    }
                    if (!TextUtils.isEmpty(info.getStatsRank().getFreeThrowsPct().getScore())) {
                        freeThrowPercentage.setText(info.getStatsRank().getFreeThrowsPct().getScore());
                    } else {
                        freeThrowPercentage.setText(context.getString(R.string.data_invalid));
                    }
                    if (!TextUtils.isEmpty(info.getStatsRank().getFreeThrowsPct().getRank())) {
                        freeThrowPercentageRanking.setVisibility(VISIBLE);
                        freeThrowPercentageRanking.setText(context.getString(R.string.player_statistic_ranking_prefix) +
                                info.getStatsRank().getFreeThrowsPct().getRank());
                    } else {
                        freeThrowPercentageRanking.setVisibility(GONE);
                    }
                    if (!TextUtils.isEmpty(info.getStatsRank().getFieldGoalsPct().getScore())) {
                        shootingPercentage.setText(info.getStatsRank().getFieldGoalsPct().getScore());
                    } else {
                        shootingPercentage.setText(context.getString(R.string.data_invalid));
                    }
                    if (!TextUtils.isEmpty(info.getStatsRank().getFieldGoalsPct().getRank())) {
                        shootingPercentageRanking.setVisibility(VISIBLE);
                        shootingPercentageRanking.setText(context.getString(R.string.player_statistic_ranking_prefix) +
                                info.getStatsRank().getFieldGoalsPct().getRank());
                    } else {
                        shootingPercentageRanking.setVisibility(GONE);
                    }
                    // Both images go through the shared ImageLoader with a fallback drawable for
                    // each view, so a missing or failed URL shows that drawable; the avatar and
                    // the team flag use the same scale factor.
                    ImageLoader.getInstance().loadWithScale(playerAvatar.getContext(),
                            info.getBaseInfo().getPlayerAvatar(), playerAvatar, R.drawable.ic_player_avatar_default,
                            0.15625f);
                    ImageLoader.getInstance().loadWithScale(teamFlag.getContext(),
                            info.getBaseInfo().getTeamFlag(), teamFlag, R.drawable.ic_jovi_va_png_search_avatar_default,
                            0.15625f);
                }
                // The links are read even when the player info is null, so the more button still
                // works for a card that has no profile data.
                deepLink = cardData.getDeepLink();
                h5Link = cardData.getH5Link();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the more button is handled; any other id falls through to default and nothing
        // happens.
        switch (v.getId()) {
            case R.id.tv_card_bottom_more:
                jumpToDeepLink(h5Link, deepLink);
                break;
            default:
                break;
        }
    }

    private void jumpToDeepLink(String h5Link, String deepLink) {
        // The deep link is tried first and the web link is only a fallback: if the deep link is
        // empty the web link is used, and if both are empty nothing happens.
        LogUtils2.debug(TAG, "jumpToDeepLink: deepLink:" + deepLink + ";h5Link:" + h5Link);
        if (!TextUtils.isEmpty(deepLink)) {
            // The intent carries only a data URI with no explicit action, so which activity opens
            // is decided by the system's intent resolution for that URI.
            Intent intent = new Intent();
            intent.setData(Uri.parse(deepLink));
            // NEW_TASK is required because the context may not be an Activity, and starting an
            // activity from a non-Activity context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // When this start fails, for example because no app handles the URI, the exception
                // is logged and the web link is tried instead; a successful start never opens the
                // web link.
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtils2.debug(TAG, "jumpToDeepLink: Exception is " + e.toString());
                jumpToH5Link(h5Link);
                return;
            }
        } else {
            if (!TextUtils.isEmpty(h5Link)) {
                jumpToH5Link(h5Link);
                return;
            }
        }
    }

    /**
     * Opens the web link with ACTION_VIEW so any app that views the URI can handle it; an empty
     * link does nothing.
     */
    private void jumpToH5Link(String h5Link) {
        if (!TextUtils.isEmpty(h5Link)) {
            Uri linkUri = Uri.parse(h5Link);
            Intent webIntent = new Intent(Intent.ACTION_VIEW, linkUri);
            webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // A failure here is only logged; there is no further fallback, so the click ends
                // silently.
                context.startActivity(webIntent);
            } catch (Exception e) {
                LogUtils2.debug(TAG, "jumpToH5Link: Exception is " + e.toString());
            }
        }
    }
}
