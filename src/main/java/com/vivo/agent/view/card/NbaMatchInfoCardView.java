/*
 * Renders a match summary card with both teams' logos and totals, a per-quarter score strip, a
 * date line, a status badge and a player list grouped under team header rows, and opens match
 * details when the bottom "more" text is tapped. initViews must run before bindData, because
 * bindData writes to the views it looks up and fills the list the adapter was given. bindData
 * rebuilds the quarter strip and refills that shared player list on each call, then stores the
 * deep link and web link that onClick later hands to jumpToDeepLink. MatchPlayerAdapter draws two
 * row kinds, team headers and player rows, chosen by each row's type value.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.bean.NbaMatchInfo;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.NbaMatchInfoCardData;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.card.newbase.ScrollCardView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Scrollable card that binds NbaMatchInfoCardData to a fixed layout and acts as the click listener
 * for its own "more" text.
 */
public class NbaMatchInfoCardView extends ScrollCardView implements View.OnClickListener, CardBindable {

    private final String TAG = "NBAMatchInfoCardView";

    /**
     * Values compared against the boxscore's English status in updateMatchState; any other value
     * counts as an unknown state.
     */
    public final String STATE_CREATED = "created";
    public final String STATE_INPROGRESS = "inprogress";
    public final String STATE_HALFTIME = "halftime";
    public final String STATE_CLOSED = "closed"; //比赛结束

    private ImageView homeFlag;
    private ImageView guestFlag;
    private TextView totalHomeScore;
    private TextView totalGuestScore;
    private TextView homeTeamText;
    private TextView guestTeamText;
    private TextView vsText;
    private TextView dateTimeText;
    private TextView timeText;
    private TextView homeTeamText2;
    private TextView guestTeamText2;
    private TextView homeScore;
    private TextView guestScore;
    private TextView stateText;
    private ListView playerList;
    private TextView titleText;
    private TextView nlgText;
    private TextView moreText;
    /**
     * Taken from the card data at the end of each bindData call and read only when the "more" text
     * is clicked.
     */
    private String h5Link;
    private String deepLink;

    /**
     * Read once per view from the application's resources; formatMatchDate uses
     * Calendar.DAY_OF_WEEK minus one as the index, so the array is expected to start with Sunday.
     */
    private String[] weekNames = AgentApplication.getContext().getResources().getStringArray(R.array.day_of_week);

    private LinearLayout scoreLayout;
    private Context context;
    private HorizontalScrollView quarterScroll;

    /**
     * The one list instance shared with the adapter: bindData changes its contents in place and
     * never replaces it, so the adapter keeps seeing the current rows.
     */
    private List<NbaMatchInfo.Summary.TeamSummary.Player> players;
    private MatchPlayerAdapter adapter;

    public NbaMatchInfoCardView(Context context) {
        super(context);
        this.context = context;
    }

    public NbaMatchInfoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NbaMatchInfoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void initViews(int position) {
        super.initViews(position);
        nlgText = findViewById(R.id.card_nlg_text);
        titleText = findViewById(R.id.tv_card_title);
        dateTimeText = findViewById(R.id.tv_date_time_type);
        timeText = findViewById(R.id.tv_time);
        stateText = findViewById(R.id.tv_state);
        homeTeamText = findViewById(R.id.tv_team_home);
        guestTeamText = findViewById(R.id.tv_team_guest);
        homeTeamText2 = findViewById(R.id.tv_team_home2);
        guestTeamText2 = findViewById(R.id.tv_team_guest2);
        totalHomeScore = findViewById(R.id.tv_total_score_home);
        totalGuestScore = findViewById(R.id.tv_total_score_guest);
        homeScore = findViewById(R.id.tv_score_home);
        guestScore = findViewById(R.id.tv_score_guest);
        vsText = findViewById(R.id.tv_vs);
        homeFlag = findViewById(R.id.iv_home_flag);
        guestFlag = findViewById(R.id.iv_guest_flag);
        scoreLayout = findViewById(R.id.ll_match_score);
        playerList = findViewById(R.id.lv_match_players);
        moreText = findViewById(R.id.tv_card_bottom_more);
        quarterScroll = findViewById(R.id.hsv_quarters);
        // Stops the quarter strip from showing an over-scroll effect when it is scrolled past
        // either end.
        quarterScroll.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
        moreText.setOnClickListener(this);

        players = new ArrayList<>();
        adapter = new MatchPlayerAdapter(players);
        playerList.setAdapter(adapter);
    }

    @Override
    public void bindData(BaseCardData data) {
        super.bindData(data);
        if (data == null) {
            return;
        }
        // Unchecked cast: the caller must pass NbaMatchInfoCardData, otherwise a
        // ClassCastException is thrown here.
        NbaMatchInfoCardData cardData = (NbaMatchInfoCardData) data;
        LogUtils2.debug(TAG, "NbaMatchInfoCardData: " + cardData);
        NbaMatchInfo nbaMatchInfo = cardData.getNbaMatchInfo();
        if (nbaMatchInfo != null) {
            ImageLoader.getInstance().loadWithScale(homeFlag.getContext(), nbaMatchInfo.getHomeLog(),
                    homeFlag, R.drawable.ic_jovi_va_png_search_avatar_default, 0.0476F);
            ImageLoader.getInstance().loadWithScale(guestFlag.getContext(), nbaMatchInfo.getAwayLog(),
                    guestFlag, R.drawable.ic_jovi_va_png_search_avatar_default, 0.0476F);
            totalHomeScore.setText(nbaMatchInfo.getBoxscore().getHomeScore());
            totalGuestScore.setText(nbaMatchInfo.getBoxscore().getAwayScore());
            List<NbaMatchInfo.Scores> scores = nbaMatchInfo.getScores();
            // When scores is null or empty the previous strip is left as it was, because
            // removeAllViews only runs inside this branch.
            if (scores != null && scores.size() > 0) {
                int size = scores.size();
                scoreLayout.removeAllViews();
                // Up to four reported quarters always give exactly four equal-weight columns, so
                // the strip keeps its shape early in a game. For example, with two entries,
                // columns 1 and 2 show data, while columns 3 and 4 show the labels "3" and "4"
                // with blank scores.
                if (size < 5) {
                    for (int i = 0; i < 4; i++) {
                        View scoreLayoutView = LayoutInflater.from(context)
                                .inflate(R.layout.item_nba_match_score_layout, null, false);
                        LinearLayout.LayoutParams layoutParams =
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                        // Positions past the end of the list produce a null item, which triggers
                        // the placeholder label and empty scores below.
                        NbaMatchInfo.Scores scoreItem = size > i ? scores.get(i) : null;
                        scoreLayoutView.setLayoutParams(layoutParams);
                        TextView quarterText = scoreLayoutView.findViewById(R.id.tv_quarter);
                        quarterText.setText(scoreItem != null ? scoreItem.getQuarter() : (i + 1) + "");
                        TextView homeScoreText = scoreLayoutView.findViewById(R.id.tv_score_home);
                        homeScoreText.setText(scoreItem != null ? scoreItem.getHome() : "");
                        TextView guestScoreText = scoreLayoutView.findViewById(R.id.tv_score_guest);
                        guestScoreText.setText(scoreItem != null ? scoreItem.getAway() : "");
                        scoreLayout.addView(scoreLayoutView);
                    }

                } else {
                    // Five or more entries, such as overtime periods, get one fixed 40dp column
                    // each instead of shared weights, so the strip grows wider than the card and
                    // scrolls inside the horizontal scroll view.
                    for (int i = 0; i < size; i++) {
                        View scoreLayoutView = LayoutInflater.from(context)
                                .inflate(R.layout.item_nba_match_score_layout, null, false);
                        LinearLayout.LayoutParams layoutParams =
                                new LinearLayout.LayoutParams(DensityUtils.dpToPx(context, 40F), LinearLayout.LayoutParams.WRAP_CONTENT);
                        NbaMatchInfo.Scores scoreItem = size > i ? scores.get(i) : null;
                        scoreLayoutView.setLayoutParams(layoutParams);
                        TextView quarterText = scoreLayoutView.findViewById(R.id.tv_quarter);
                        quarterText.setText(scoreItem != null ? scoreItem.getQuarter() : i + "");
                        TextView homeScoreText = scoreLayoutView.findViewById(R.id.tv_score_home);
                        homeScoreText.setText(scoreItem != null ? scoreItem.getHome() : "");
                        TextView guestScoreText = scoreLayoutView.findViewById(R.id.tv_score_guest);
                        guestScoreText.setText(scoreItem != null ? scoreItem.getAway() : "");
                        scoreLayout.addView(scoreLayoutView);
                    }
                }
            }

            // Builds a flat list: a synthetic header row for the home team, then its players, then
            // the same for the away team. A team with a null or empty player list is left out
            // together with its header.
            List<NbaMatchInfo.Summary.TeamSummary.Player> allPlayer = new ArrayList<>();
            List<NbaMatchInfo.Summary.TeamSummary.Player> home = nbaMatchInfo.getSummary().getHome().getPlayers();
            List<NbaMatchInfo.Summary.TeamSummary.Player> away = nbaMatchInfo.getSummary().getAway().getPlayers();

            if (home != null && home.size() > 0) {
                NbaMatchInfo.Summary.TeamSummary.Player homeHeader = new NbaMatchInfo.Summary.TeamSummary.Player();
                homeHeader.setFirstName(nbaMatchInfo.getSummary().getHome().getTotal().getTeamName());
                homeHeader.setPlayerLogo(nbaMatchInfo.getHomeLog());
                // Type 1 makes the adapter draw this row with the team header layout, where the
                // first name holds the team name and the player logo holds the team logo.
                homeHeader.setType(1);
                allPlayer.add(homeHeader);
                allPlayer.addAll(home);
            }
            if (away != null && away.size() > 0) {
                NbaMatchInfo.Summary.TeamSummary.Player awayHeader = new NbaMatchInfo.Summary.TeamSummary.Player();
                awayHeader.setFirstName(nbaMatchInfo.getSummary().getAway().getTotal().getTeamName());
                awayHeader.setPlayerLogo(nbaMatchInfo.getAwayLog());
                awayHeader.setType(1);
                allPlayer.add(awayHeader);
                allPlayer.addAll(away);
            }

            titleText.setText(nbaMatchInfo.getBoxscore().getType());
            // The list is cleared and refilled in place, followed by notifyDataSetChanged, so the
            // ListView redraws from the same list object the adapter holds.
            players.clear();
            players.addAll(allPlayer);
            adapter.notifyDataSetChanged();

            //body
            homeTeamText.setText(String.valueOf(nbaMatchInfo.getSummary().getHome().getTotal().getTeamName() +
                    context.getString(R.string.suffix_team_home)));
            guestTeamText.setText(String.valueOf(nbaMatchInfo.getSummary().getAway().getTotal().getTeamName() +
                    context.getString(R.string.suffix_team_guest)));
            homeTeamText2.setText(nbaMatchInfo.getSummary().getHome().getTotal().getTeamName());
            guestTeamText2.setText(nbaMatchInfo.getSummary().getAway().getTotal().getTeamName());
            homeScore.setText(nbaMatchInfo.getBoxscore().getHomeScore());
            guestScore.setText(nbaMatchInfo.getBoxscore().getAwayScore());
            // The date line gets a relative or absolute day plus the weekday from formatMatchDate,
            // while the raw time string goes to its own view.
            dateTimeText.setText(formatMatchDate(nbaMatchInfo.getBoxscore().getDate(), nbaMatchInfo.getBoxscore().getTime()));
            timeText.setText(nbaMatchInfo.getBoxscore().getTime());
            //build match status
            updateMatchState(stateText, vsText, nbaMatchInfo.getBoxscore().getStatusEn(), nbaMatchInfo.getBoxscore().getStatus(), nbaMatchInfo.getBoxscore().getTimeStr(), homeTeamText, guestTeamText);
        }
        // Saved for the click handler; they can be null or empty, and jumpToDeepLink then does
        // nothing.
        deepLink = cardData.getDeepLink();
        h5Link = cardData.getH5Link();
    }

    /**
     * Returns without changes when the badge view is null or either status string is empty.
     * Otherwise it maps the English status to a state number and sets the badge background, colour
     * and text, plus the centre text between the teams.
     */
    private void updateMatchState(TextView textView, TextView vsText, String statusEn, String status, String timeStr, TextView homeTeamName, TextView guestTeamName) {
        if (textView == null || TextUtils.isEmpty(statusEn) || TextUtils.isEmpty(status)) {
            return;
        }
        // A game that has not started hides the two team-name-with-suffix views; every other
        // status shows them.
        homeTeamName.setVisibility(STATE_CREATED.equals(statusEn) ? GONE : VISIBLE);
        guestTeamName.setVisibility(STATE_CREATED.equals(statusEn) ? GONE : VISIBLE);
        // Maps the status to 1 for not started, 2 for in progress, 3 for half time, 0 for finished
        // and -1 for anything else. The second switch below picks the look from this number.
        int state = 0;
        switch (statusEn) {
            case STATE_CREATED://未开始
                state = 1;
                break;
            case STATE_INPROGRESS://进行中
                state = 2;
                break;
            case STATE_HALFTIME: //半场
                state = 3;
                break;
            case STATE_CLOSED://结束
                state = 0;
                break;
            default:
                state = -1;
                break;
        }
        switch (state) {
            //已结束，"已结束"
            case 0:
                textView.setBackgroundResource(R.drawable.match_state_finished_background);
                textView.setTextColor(textView.getContext().getResources().getColor(R.color.textMatchStatePlayingOrFinished));
                textView.setText(textView.getContext().getResources().getString(R.string.match_info_state_finished));
                vsText.setText(vsText.getContext().getResources().getString(R.string.data_invalid));
                vsText.setTextColor(vsText.getContext().getResources().getColor(R.color.color_black));
                break;
            //未开始：显示"vs"
            case 1:
                textView.setBackgroundResource(R.drawable.match_state_upcoming_background);
                textView.setTextColor(textView.getContext().getResources().getColor(R.color.textMatchStateUpComing));
                textView.setText(textView.getContext().getResources().getString(R.string.match_info_state_upcoming));
                vsText.setText(textView.getContext().getResources().getString(R.string.match_info_team_vs));
                vsText.setTextColor(vsText.getContext().getResources().getColor(R.color.color_sub_title));
                break;
            //进行中，显示比赛时间
            case 2:
            // Half time is drawn the same way as in progress: the playing background with the game
            // clock text in the badge.
            case 3:
                textView.setBackgroundResource(R.drawable.match_state_playing_background);
                textView.setTextColor(textView.getContext().getResources().getColor(R.color.textMatchStatePlayingOrFinished));
                textView.setText(timeStr);
                vsText.setText(vsText.getContext().getResources().getString(R.string.data_invalid));
                vsText.setTextColor(vsText.getContext().getResources().getColor(R.color.color_black));
                break;
            //未知状态显示进行中
            default:
                // An unrecognised status uses the playing style but shows the localized status
                // string as it was received.
                textView.setBackgroundResource(R.drawable.match_state_playing_background);
                textView.setTextColor(textView.getContext().getResources().getColor(R.color.textMatchStatePlayingOrFinished));
                textView.setText(status);
                vsText.setText(vsText.getContext().getResources().getString(R.string.data_invalid));
                vsText.setTextColor(vsText.getContext().getResources().getColor(R.color.color_black));
                break;
        }
    }

    /**
     * Builds the date text. A match in the current year shows today, tomorrow, yesterday or "month
     * day"; a match in another year shows "year month day". A space and the weekday name are then
     * appended, or just a space when the weekday index is out of range.
     */
    private String formatMatchDate(Date date, String time) {
        Calendar nowCalendar = Calendar.getInstance();
        int nowYear = nowCalendar.get(Calendar.YEAR);
        int nowDay = nowCalendar.get(Calendar.DAY_OF_YEAR);
        // This is the same Calendar object as nowCalendar, not a copy, so the current year and day
        // must be read before setTime overwrites it with the match date.
        Calendar matchCalendar = nowCalendar;
        matchCalendar.setTime(date);
        int matchYear = matchCalendar.get(Calendar.YEAR);
        int matchMonth = matchCalendar.get(Calendar.MONTH);
        int matchDayInMonth = matchCalendar.get(Calendar.DAY_OF_MONTH);
        int matchDayInYear = matchCalendar.get(Calendar.DAY_OF_YEAR);
        int matchDayInWeek = matchCalendar.get(Calendar.DAY_OF_WEEK);

        StringBuffer dataBuffer = new StringBuffer();
        if (nowYear == matchYear) {
            // Compares day-of-year numbers. For example, if today is day 120, a match on day 121
            // is tomorrow and a match on day 119 is yesterday.
            if (matchDayInYear == nowDay) {
                dataBuffer.append(AgentApplication.getContext().getString(R.string.today));
            } else if (matchDayInYear == (nowDay + 1)) {
                dataBuffer.append(AgentApplication.getContext().getString(R.string.tomorrow));
            } else if ((matchDayInYear + 1) == nowDay) {
                dataBuffer.append(AgentApplication.getContext().getString(R.string.yesterday));
            } else {
                // Calendar.MONTH is zero-based, so one is added; a match on 5 March becomes 3, the
                // month suffix, 5, the day suffix.
                dataBuffer.append(matchMonth + 1);
                dataBuffer.append(AgentApplication.getContext().getString(R.string.month));
                dataBuffer.append(matchDayInMonth);
                dataBuffer.append(AgentApplication.getContext().getString(R.string.day));
            }
        } else {
            dataBuffer.append(matchYear);
            dataBuffer.append(AgentApplication.getContext().getString(R.string.year));
            dataBuffer.append(matchMonth + 1);
            dataBuffer.append(AgentApplication.getContext().getString(R.string.month));
            dataBuffer.append(matchDayInMonth);
            dataBuffer.append(AgentApplication.getContext().getString(R.string.day));
        }

        String dayOfWeek = "";
        // DAY_OF_WEEK runs from 1 (Sunday) to 7. The bound check keeps the index within the array
        // when the resource has fewer entries.
        if (matchDayInWeek > 0 && matchDayInWeek <= weekNames.length) {
            dayOfWeek = weekNames[matchDayInWeek - 1];
        }

        dataBuffer.append(" ").append(dayOfWeek);
        return dataBuffer.toString();
    }

    /**
     * The deep link is tried first. If starting it throws, the web link is used instead. With no
     * deep link the web link is opened directly, and with neither link nothing happens.
     */
    private void jumpToDeepLink(String h5Link, String deepLink) {
        LogUtils2.debug(TAG, "jumpToDeepLink: deepLink:" + deepLink + ";h5Link:" + h5Link);
        if (!TextUtils.isEmpty(deepLink)) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(deepLink));
            // NEW_TASK is needed because the stored context may not be an Activity, and Android
            // only lets an Activity start another without this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtils2.error(TAG, "", e);
                openH5Link(h5Link);
            }
        } else if (!TextUtils.isEmpty(h5Link)) {
            openH5Link(h5Link);
        }
    }

    /**
     * Opens the web link with a plain VIEW intent. A failed start, for example when no app handles
     * the URI, is logged and otherwise ignored.
     */
    private void openH5Link(String h5Link) {
        if (!TextUtils.isEmpty(h5Link)) {
            Uri uri = Uri.parse(h5Link);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtils2.error(TAG, "", e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_card_bottom_more://查看详细

                jumpToDeepLink(h5Link, deepLink);
                break;
        }
    }

    /**
     * Adapter over the shared row list. Header rows (type 1) and player rows (type 0) each get
     * their own layout and view holder.
     */
    public static class MatchPlayerAdapter extends BaseAdapter {

        private List<NbaMatchInfo.Summary.TeamSummary.Player> players = new ArrayList<>();

        /**
         * Keeps the caller's list reference instead of a copy, so later changes to that list show
         * up after notifyDataSetChanged.
         */
        public MatchPlayerAdapter(List<NbaMatchInfo.Summary.TeamSummary.Player> players) {
            this.players = players;
        }

        @Override
        public int getCount() {
            return players != null ? players.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an empty list or a position past the end instead of throwing.
            return !CollectionUtils.isEmpty(players) && position < players.size() ? players.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Two view types, so every row's type must be 0 or 1 for the ListView to reuse recycled
         * views correctly.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The row type is read from the row object itself: the header rows built in bindData
            // carry 1, and player rows are drawn as type 0.
            return players != null && position < players.size() ? players.get(position).getType() : super.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rootView = null;
            PlayerViewHolder viewHolder = null;
            HeaderViewHolder headerHolder = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            int viewType = getItemViewType(position);
            if (convertView == null) {
                if (viewType == 0) {
                    viewHolder = new PlayerViewHolder();
                    rootView = inflater.inflate(R.layout.item_nba_match_player, null);
                    viewHolder.playerNameText = rootView.findViewById(R.id.tv_player_name);
                    viewHolder.scoreText = rootView.findViewById(R.id.tv_player_score);
                    viewHolder.reboundText = rootView.findViewById(R.id.tv_player_rebound);
                    viewHolder.assistText = rootView.findViewById(R.id.tv_player_assist);
                    viewHolder.avatarView = rootView.findViewById(R.id.iv_player_avatar);
                    viewHolder.detailArrowView = rootView.findViewById(R.id.iv_player_detail_arrow);
                    rootView.setTag(viewHolder);
                } else if (viewType == 1) {
                    headerHolder = new HeaderViewHolder();
                    rootView = inflater.inflate(R.layout.header_nba_match_player, null);
                    headerHolder.teamNameText = rootView.findViewById(R.id.tv_team_name);
                    headerHolder.teamFlagView = rootView.findViewById(R.id.iv_team_flag);
                    rootView.setTag(headerHolder);
                }
            } else {
                if (viewType == 0) {
                    viewHolder = (PlayerViewHolder) convertView.getTag();
                } else if (viewType == 1) {
                    headerHolder = (HeaderViewHolder) convertView.getTag();
                }
                rootView = convertView;
            }
            // The list is indexed directly here, so the position must lie within the list;
            // getCount keeps the ListView inside that range.
            NbaMatchInfo.Summary.TeamSummary.Player player = players.get(position);
            if (viewType == 0 && player != null && viewHolder != null) {
                if (!TextUtils.isEmpty(player.getFirstName())) {
                    // A non-empty first name gives "first·last"; otherwise only the last name is
                    // shown.
                    viewHolder.playerNameText.setText(String.valueOf(player.getFirstName() + "·" + player.getLastName()));

                } else {
                    viewHolder.playerNameText.setText(player.getLastName());
                }

                viewHolder.scoreText.setText(player.getPoints());
                viewHolder.reboundText.setText(player.getRebounds());
                viewHolder.assistText.setText(player.getAssists());
                ImageLoader.getInstance().loadWithScale(parent.getContext(),
                        player.getPlayerLogo(), viewHolder.avatarView,
                        R.drawable.ic_player_avatar_default, 0.0476F);
                // The listener is set again on every bind, so a recycled row sends the command for
                // the player it currently shows: "#" followed by the first name, or nothing when
                // it is null, and then the last name.
                viewHolder.detailArrowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //跳到详情
                        EventDispatcher.getInstance().sendCommand("#" + (player.getFirstName() != null ? player.getFirstName() : "") + player.getLastName());
                    }
                });
            } else if (viewType == 1 && player != null && headerHolder != null) {
                // For header rows the first name field holds the team name and the logo field
                // holds the team logo, as set up in bindData.
                headerHolder.teamNameText.setText(player.getFirstName());
                ImageLoader.getInstance().loadWithScale(parent.getContext(), player.getPlayerLogo(), headerHolder.teamFlagView, R.drawable.ic_jovi_va_png_search_avatar_default, 0.0476F);
            }
            return rootView;
        }

        /**
         * Cached views for a team header row, stored as the row's tag.
         */
        public static class HeaderViewHolder {
            public TextView teamNameText;
            public ImageView teamFlagView;
        }

        /**
         * Cached views for a player row, stored as the row's tag so recycled rows skip the
         * findViewById lookups.
         */
        public static class PlayerViewHolder {
            public TextView playerNameText;
            public TextView scoreText;
            public TextView reboundText;
            public TextView assistText;
            public ImageView avatarView;
            public ImageView detailArrowView;
        }
    }


}
