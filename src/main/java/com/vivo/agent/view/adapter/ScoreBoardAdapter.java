/*
 * Shows a league table in which each row holds one team's ranking, games played, wins, draws,
 * losses, goals and points. The list given to the constructor is read by position, and every cell
 * is set each time a row is bound, so recycled rows show only current data.
 */
package com.vivo.agent.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.model.bean.MatchScoreBoard;

import java.util.ArrayList;
import java.util.List;

public class ScoreBoardAdapter extends BaseAdapter {
    /**
     * The default empty list is replaced by the constructor argument, which may be null. getCount
     * treats null as zero rows.
     */
    private List<MatchScoreBoard.TeamStanding> items = new ArrayList<>();

    public ScoreBoardAdapter(List<MatchScoreBoard.TeamStanding> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null, rather than throwing, when the list is empty or the position is at or past
        // its end.
        if (!CollectionUtils.isEmpty(items) && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id follows the row slot, not the team.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;
        ScoreBoardViewHolder holder;
        if (convertView == null) {
            // A row is inflated and its eight text views are cached in a holder only when no view
            // can be recycled.
            itemView = inflater.inflate(R.layout.item_score_board, null);
            holder = new ScoreBoardViewHolder();
            holder.rankingText = (TextView) itemView.findViewById(R.id.tv_ranking);
            holder.teamText = (TextView) itemView.findViewById(R.id.tv_team);
            holder.totalGamesText = (TextView) itemView.findViewById(R.id.tv_total_games);
            holder.wonText = (TextView) itemView.findViewById(R.id.tv_won);
            holder.drawnText = (TextView) itemView.findViewById(R.id.tv_drawn);
            holder.lostText = (TextView) itemView.findViewById(R.id.tv_lost);
            holder.goalForAndAgainstText = (TextView) itemView.findViewById(R.id.tv_goal_for_and_against);
            holder.pointsText = (TextView) itemView.findViewById(R.id.tv_points);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ScoreBoardViewHolder) itemView.getTag();
        }
        // Reads the list directly, so position must be below getCount.
        MatchScoreBoard.TeamStanding item = items.get(position);
        // Each value goes through String.valueOf, because an int passed to setText would be taken
        // as a resource id.
        holder.rankingText.setText(String.valueOf(item.getRanking()));
        holder.teamText.setText(String.valueOf(item.getTeam()));
        holder.totalGamesText.setText(String.valueOf(item.getTotalGames()));
        holder.wonText.setText(String.valueOf(item.getWon()));
        holder.drawnText.setText(String.valueOf(item.getDrawn()));
        holder.lostText.setText(String.valueOf(item.getLost()));
        // Goals for and against share one cell, so 12 for and 5 against shows as "12/5".
        holder.goalForAndAgainstText.setText(String.valueOf(item.getGoalsFor() + "/" + item.getGoalsAgainst()));
        holder.pointsText.setText(String.valueOf(item.getPoints()));
        return itemView;
    }

    /**
     * Kept in the row's tag, with one field for each cell of the table row.
     */
    public class ScoreBoardViewHolder {
        public TextView rankingText;
        public TextView teamText;
        public TextView totalGamesText;
        public TextView wonText;
        public TextView drawnText;
        public TextView lostText;
        public TextView goalForAndAgainstText;
        public TextView pointsText;
    }
}
