/*
 * Binds a list of TopPlayers.Player entries to rows of the item_top_players layout, showing rank,
 * team, player name and either the goals column or the assists column. The rankingType string
 * given to the constructor picks the column: "ranking_type_scorers" hides assists, and any other
 * value, null included, hides goals. The adapter keeps the caller's list reference, so getCount,
 * getItem and getView all read that same list.
 */
package com.vivo.agent.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.model.bean.TopPlayers;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class TopPlayersAdapter extends BaseAdapter {
    private final String logTag = "TopPlayersAdapter";
    /**
     * The empty list is replaced by the constructor argument, so passing null leaves players null
     * and getCount then reports 0 rows.
     */
    private List<TopPlayers.Player> players = new ArrayList<>();
    private String rankingType;

    public TopPlayersAdapter(List<TopPlayers.Player> players, String rankingType) {
        this.players = players;
        this.rankingType = rankingType;
    }

    @Override
    public int getCount() {
        if (players != null) {
            return players.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (players != null) {
            return players.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so ids are not stable if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        PlayerViewHolder playerViewHolder;
        Context context = viewGroup.getContext();
        LayoutInflater mInflater = LayoutInflater.from(context);
        // A fresh row is inflated only when the list view has nothing to recycle; its child
        // lookups are cached in a PlayerViewHolder stored as the row tag and read back from getTag
        // on reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_top_players, null);
            playerViewHolder = new PlayerViewHolder();
            playerViewHolder.ranking = (TextView) convertView.findViewById(R.id.tv_ranking);
            playerViewHolder.teamName = convertView.findViewById(R.id.tv_team_name);
            playerViewHolder.playerName = convertView.findViewById(R.id.tv_player_name);
            playerViewHolder.totalAndPenaltyGoals = convertView.findViewById(R.id.tv_total_and_penalty_goals);
            playerViewHolder.assists = convertView.findViewById(R.id.tv_assists);
            convertView.setTag(playerViewHolder);
        } else {
            playerViewHolder = (PlayerViewHolder) convertView.getTag();
        }
        // Indexes the list directly and relies on the list view asking only for positions below
        // getCount.
        TopPlayers.Player player = players.get(i);
        playerViewHolder.ranking.setText(player.getRanking() + "");
        playerViewHolder.teamName.setText(player.getTeamName());
        playerViewHolder.playerName.setText(player.getPlayerName());
        // A player with 12 goals, 3 of them penalties, shows "12(3)"; with 0 penalties it shows
        // just "12".
        String goalsStr = player.getTotalGoals() + "";
        if (player.getPenaltyGoal() > 0) {
            goalsStr += "(" + player.getPenaltyGoal() + ")";
        }
        playerViewHolder.totalAndPenaltyGoals.setText(goalsStr);
        playerViewHolder.assists.setText(player.getAssists() + "");
        // The constant is the receiver of equals, so a null rankingType takes the assists branch
        // instead of throwing.
        if ("ranking_type_scorers".equals(rankingType)) {
            LogUtils2.debug(logTag, "getView: " + rankingType + " show scorers");
            playerViewHolder.assists.setVisibility(View.GONE);
        } else {
            LogUtils2.debug(logTag, "getView: " + rankingType + " show assists");
            playerViewHolder.totalAndPenaltyGoals.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the five text views of one row so rebinding skips findViewById.
     */
    public class PlayerViewHolder {
        public TextView ranking; // 排名
        public TextView teamName; // 球队名称
        public TextView playerName; // 球员名称
        public TextView totalAndPenaltyGoals; // 进球数
        public TextView assists; // 助攻数
    }
}
