/*
 * Shows an NBA team profile card: team facts, a logo and a scrollable roster, plus a "more" action
 * that opens a link. setCardStyle must run before bindCardData, because it looks up every child
 * view and creates the roster list and its adapter. bindCardData copies the team's base info into
 * the text views, refills that same roster list in place and tells the adapter to redraw. It also
 * stores the deep link and the web link that a tap on the "more" view later tries, deep link
 * first.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.bean.NbaTeamInfo;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.NbaTeamInfoCardData;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.card.newbase.ScrollCardView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NbaTeamInfoCardView extends ScrollCardView implements View.OnClickListener, CardBindable {

    private final String TAG = "NBATeamInfoCardView";

    /**
     * Kept from the constructor and used both for loading the team logo and for starting link
     * activities.
     */
    private Context context;

    private TextView teamNameView;
    private TextView englishNameView;
    private TextView gymnasiumView;
    private TextView rankingView;
    private TextView wonLostView;
    private TextView winRateView;
    private TextView coachView;
    private TextView managerView;
    private TextView bossView;
    private ImageView flagView;
    private ListView playersList;
    private TextView moreView;
    /**
     * Both links are replaced on every bind with non-null card data, even when the team info is
     * null, and are read only when "more" is clicked.
     */
    private String h5Link;
    private String deepLink;

    /**
     * The adapter holds this exact list instance, so bindCardData must clear and refill it rather
     * than assign a new list.
     */
    private List<NbaTeamInfo.PlayerStats> players = null;
    private TeamPlayersAdapter adapter = null;

    public NbaTeamInfoCardView(Context context) {
        super(context);
        this.context = context;
    }

    public NbaTeamInfoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NbaTeamInfoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void setCardStyle(int cardStyle) {
        super.setCardStyle(cardStyle);
        teamNameView = findViewById(R.id.tv_team_name);
        englishNameView = findViewById(R.id.tv_team_english_name);
        gymnasiumView = findViewById(R.id.tv_gymnasium);
        rankingView = findViewById(R.id.tv_ranking);
        wonLostView = findViewById(R.id.tv_won_lost);
        winRateView = findViewById(R.id.tv_win_rate);
        coachView = findViewById(R.id.tv_coach);
        managerView = findViewById(R.id.tv_manager);
        bossView = findViewById(R.id.tv_boss);
        flagView = findViewById(R.id.iv_team_flag);
        playersList = findViewById(R.id.lv_team_players);

        moreView = findViewById(R.id.tv_card_bottom_more);
        moreView.setOnClickListener(this);

        // The list starts empty, so the roster shows no rows until the first bind with team info.
        players = new ArrayList<>();
        adapter = new TeamPlayersAdapter(players);
        playersList.setAdapter(adapter);
    }

    @Override
    public void bindCardData(BaseCardData cardData) {
        super.bindCardData(cardData);
        if (cardData != null) {
            NbaTeamInfoCardData data = (NbaTeamInfoCardData) cardData;

            LogUtils2.debug(TAG, "NbaTeamInfoCardData: " + data);
            NbaTeamInfo nbaTeamInfo = data.getNbaTeamInfo();
            if (nbaTeamInfo != null) {
                teamNameView.setText(nbaTeamInfo.getBaseInfo().getTeamNameCn());
                englishNameView.setText(nbaTeamInfo.getBaseInfo().getTeamName());
                gymnasiumView.setText(nbaTeamInfo.getBaseInfo().getVenue());
                rankingView.setText(nbaTeamInfo.getBaseInfo().getStandings().getRank());
                // Joined as wins, dash, losses; for example, 50 wins and 32 losses show as
                // "50-32".
                wonLostView.setText(nbaTeamInfo.getBaseInfo().getStandings().getWins() + "-" +
                        nbaTeamInfo.getBaseInfo().getStandings().getLosses());
                // The win percentage arrives as a fraction string and is scaled to one decimal
                // place: "0.625" becomes 62.5 and shows as "62.5%". If the text is null or not a
                // number, the exception is swallowed and the view keeps whatever it showed before.
                // The default locale's decimal separator is used, so some locales show "62,5%".
                try {
                    winRateView.setText(String.format(Locale.getDefault(), "%.1f",
                            Float.parseFloat(nbaTeamInfo.getBaseInfo().getStandings().getWinPct()) * 100f) + "%");
                } catch (Exception e) {
                    // do nothing
                }
                coachView.setText(nbaTeamInfo.getBaseInfo().getCoach());
                managerView.setText(nbaTeamInfo.getBaseInfo().getExecutive());
                bossView.setText(nbaTeamInfo.getBaseInfo().getBoss());
                ImageLoader.getInstance().loadFitCenter(context, nbaTeamInfo.getBaseInfo().getTeamLogo(), flagView,
                        R.drawable.ic_jovi_va_png_search_avatar_default);

                // The roster is rebuilt from scratch on each bind. A null player list leaves the
                // roster empty, and the notify call makes the list view drop the old rows.
                players.clear();
                List<NbaTeamInfo.PlayerStats> playerStats = nbaTeamInfo.getPlayerStats();
                if (playerStats != null) {
                    players.addAll(playerStats);
                }
                adapter.notifyDataSetChanged();
            }

            deepLink = data.getDeepLink();
            h5Link = data.getH5Link();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_card_bottom_more) {
            jumpToDeepLink(h5Link, deepLink);
        }
    }

    /**
     * A non-empty deep link wins. If starting it throws, for example because no app handles the
     * URI, the web link is tried instead. With an empty deep link, the web link is opened
     * directly, and with both empty nothing happens.
     */
    private void jumpToDeepLink(String h5Url, String deepLink) {
        LogUtils2.debug(TAG, "jumpToDeepLink: deepLink:" + deepLink + ";h5Link:" + h5Url);

        if (!TextUtils.isEmpty(deepLink)) {
            // The intent carries only data and no action, so the URI alone decides which activity
            // resolves it.
            Intent intent = new Intent();
            Uri deeplinkUri = Uri.parse(deepLink);
            intent.setData(deeplinkUri);
            // A new task is required when the stored context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtils2.error(TAG, "", e);
                openH5Link(h5Url);
            }
        } else if (!TextUtils.isEmpty(h5Url)) {
            openH5Link(h5Url);
        }
    }

    /**
     * Opens the web link with a view intent; an empty link is ignored and a failed start is only
     * logged.
     */
    private void openH5Link(String h5Url) {
        if (!TextUtils.isEmpty(h5Url)) {
            Uri uri = Uri.parse(h5Url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtils2.error(TAG, "", e);
            }
        }
    }

    /**
     * Shows rows from a list that the card owns and mutates; it never copies it, so the owner's
     * notifyDataSetChanged is what refreshes it.
     */
    public static class TeamPlayersAdapter extends BaseAdapter {
        private final String TAG = "TeamPlayersAdapter";

        private List<NbaTeamInfo.PlayerStats> players = new ArrayList<>();

        public TeamPlayersAdapter(List<NbaTeamInfo.PlayerStats> players) {
            this.players = players;
        }

        @Override
        public int getCount() {
            return players != null ? players.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range or empty cases return null instead of throwing.
            if (!CollectionUtils.isEmpty(players) && position < players.size()) {
                return players.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            PlayerViewHolder holder;
            // A recycled row reuses the holder stored in its tag, so child view lookups happen
            // only once per inflated row.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_nba_team_player, null);
                holder = new PlayerViewHolder();
                holder.itemView = view;
                holder.playerNameView = view.findViewById(R.id.tv_player_name);
                holder.positionView = view.findViewById(R.id.tv_team_position);
                holder.salaryView = view.findViewById(R.id.tv_salary);
                holder.numberView = view.findViewById(R.id.tv_number);
                holder.avatarView = view.findViewById(R.id.iv_player_avatar);
                holder.arrowView = view.findViewById(R.id.iv_player_detail_arrow);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (PlayerViewHolder) view.getTag();
            }
            NbaTeamInfo.PlayerStats playerStats = players.get(position);
            if (playerStats != null) {
                // A non-empty first name is joined to the last name with a middle dot, so "A" and
                // "B" give "A·B". Otherwise only the last name is shown.
                String name = "";
                if (!TextUtils.isEmpty(playerStats.getFirstName())) {
                    name = playerStats.getFirstName() + "·" + playerStats.getLastName();
                } else {
                    name = playerStats.getLastName();
                }
                holder.playerNameView.setText(name);

                if (!TextUtils.isEmpty(playerStats.getPosition())) {
                    holder.positionView.setText(playerStats.getPosition());
                } else {
                    holder.positionView.setText(AgentApplication.getContext().getString(R.string.unknown));
                }

                // An empty salary, or the literal text "None" or "null", is shown as unknown. Any
                // other value gets the ten-thousand unit appended, so "3000" shows as 3000
                // followed by that unit.
                if (TextUtils.isEmpty(playerStats.getSalary())
                        || "None".equals(playerStats.getSalary())
                        || "null".equals(playerStats.getSalary())) {
                    holder.salaryView.setText(AgentApplication.getContext().getString(R.string.unknown));
                } else {
                    holder.salaryView.setText(playerStats.getSalary()
                            + AgentApplication.getContext().getString(R.string.unit_ten_thousand));
                }

                if (!TextUtils.isEmpty(playerStats.getJerseyNumber())) {
                    holder.numberView.setText(AgentApplication.getContext().getString(R.string.octothorpe)
                            + playerStats.getJerseyNumber());
                } else {
                    holder.numberView.setText(AgentApplication.getContext().getString(R.string.unknown));
                }

                ImageLoader.getInstance().loadWithScale(holder.avatarView.getContext(), playerStats.getPlayerLogo(), holder.avatarView,
                        R.drawable.ic_player_avatar_default, 0.0476f);

                // The listener is replaced on every bind, so a recycled row always sends the
                // command for the player it currently shows. The command is "#" followed by the
                // first and last names with no separator, for example "#AB". A null first name is
                // dropped, giving "#B".
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventDispatcher.getInstance().sendCommand("#" + (playerStats.getFirstName() != null ? playerStats.getFirstName() : "") + playerStats.getLastName());
                    }
                });

            }

            return view;
        }

        /**
         * Caches one row's child views; an instance is stored as the row view's tag and read back
         * when the row is recycled.
         */
        public class PlayerViewHolder {
            public View itemView;
            public TextView playerNameView;
            public TextView positionView;
            public TextView salaryView;
            public TextView numberView;
            public ImageView avatarView;
            public ImageView arrowView;
        }
    }
}
