/*
 * Displays a match schedule as list rows. Each row shows a line with date, time and type, a state
 * badge, team names, scores and two flag images. The match list comes from the constructor, and
 * getView reads it by position. bindMatchState styles the badge from the state text and hides the
 * score area for upcoming matches.
 */
package com.vivo.agent.view.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.model.bean.MatchScheduleData;

import java.util.ArrayList;
import java.util.List;

public class MatchInfoAdapter extends BaseAdapter {
    /**
     * The default empty list is replaced by the constructor argument, which may be null. getCount
     * and getItem allow for that, while getView reads the list directly.
     */
    private List<MatchScheduleData.MatchItem> matches = new ArrayList<>();

    public MatchInfoAdapter(List<MatchScheduleData.MatchItem> matches) {
        this.matches = matches;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
        if (matches != null) {
            return matches.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // An empty list or a position at or past the end returns null instead of throwing.
        if (!CollectionUtils.isEmpty(matches) && position < matches.size()) {
            return matches.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;
        MatchInfoViewHolder holder;
        if (convertView == null) {
            // A new row is inflated and its views are cached only when there is no convertView.
            // Otherwise the holder in the tag is reused.
            itemView = inflater.inflate(R.layout.item_match_info, null);
            holder = new MatchInfoViewHolder();
            holder.dateTimeTypeText = (TextView) itemView.findViewById(R.id.tv_date_time_type);
            holder.scoreInfoLayout = (RelativeLayout) itemView.findViewById(R.id.rl_score_info);
            holder.stateText = (TextView) itemView.findViewById(R.id.tv_state);
            holder.homeTeamText = (TextView) itemView.findViewById(R.id.tv_team_home);
            holder.guestTeamText = (TextView) itemView.findViewById(R.id.tv_team_guest);
            holder.homeScoreText = (TextView) itemView.findViewById(R.id.tv_score_home);
            holder.guestScoreText = (TextView) itemView.findViewById(R.id.tv_score_guest);
            holder.homeFlagIcon = (ImageView) itemView.findViewById(R.id.iv_home_flag);
            holder.guestFlagIcon = (ImageView) itemView.findViewById(R.id.iv_guest_flag);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (MatchInfoViewHolder) itemView.getTag();
        }
        // Reads the list directly rather than through getItem, relying on the ListView asking only
        // for positions below getCount.
        MatchScheduleData.MatchItem item = matches.get(position);
        String time = item.getTime();
        // Cut "HH:mm:ss" down to "HH:mm"
        if (!TextUtils.isEmpty(time) &&
                time.matches("([0-1]?[0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$")
                && time.length() > 5) {
            // For example "20:45:00" becomes "20:45". Text that fails the pattern, such as
            // "20:45", is shown unchanged.
            time = time.substring(0, 5);
        }
        // Date, time and type are joined by two spaces. A null part appears as the text "null",
        // because string concatenation turns null into "null".
        holder.dateTimeTypeText.setText(String.valueOf(item.getDate() + "  "
                + time + "  "
                + item.getType()));
        bindMatchState(holder.scoreInfoLayout, holder.stateText, item.getState());
        holder.homeTeamText.setText(item.getHomeTeam());
        holder.guestTeamText.setText(item.getGuestTeam());
        // String.valueOf is used because a numeric argument to setText would be read as a resource
        // id.
        holder.homeScoreText.setText(String.valueOf(item.getHomeScore()));
        holder.guestScoreText.setText(String.valueOf(item.getGuestScore()));
        // Both flags use the same placeholder drawable and the same scale factor, so the two sides
        // stay the same size.
        ImageLoader.getInstance().loadWithScale(parent.getContext(), item.getHomeFlagUrl(), holder.homeFlagIcon,
                R.drawable.ic_jovi_va_png_search_avatar_default, 0.0476f);
        ImageLoader.getInstance().loadWithScale(parent.getContext(), item.getGuestFlagUrl(), holder.guestFlagIcon,
                R.drawable.ic_jovi_va_png_search_avatar_default, 0.0476f);
        return itemView;
    }

    /**
     * Each state is accepted in either of two spellings. Upcoming matches hide the score area.
     * Playing and finished matches show it, with their own background and shared text color. Any
     * other state, including null, becomes the badge text as given, styled like playing, with
     * scores shown.
     */
    private void bindMatchState(RelativeLayout scoreInfoLayout, TextView stateText, String state) {
        // Returns without changes if either view is missing from the inflated layout.
        if (stateText == null || scoreInfoLayout == null) {
            return;
        }
        if ("UPCOMING".equals(state) || "未开始".equals(state)) {
            stateText.setBackgroundResource(R.drawable.match_state_upcoming_background);
            stateText.setTextColor(stateText.getContext().getResources()
                    .getColor(R.color.textMatchStateUpComing));
            stateText.setText(stateText.getContext().getResources().getString(R.string.match_info_state_upcoming));
            scoreInfoLayout.setVisibility(View.GONE);
        } else if ("PLAYING".equals(state) || "进行中".equals(state) ) {
            stateText.setBackgroundResource(R.drawable.match_state_playing_background);
            stateText.setTextColor(stateText.getContext().getResources()
                    .getColor(R.color.textMatchStatePlayingOrFinished));
            stateText.setText(stateText.getContext().getResources().getString(R.string.match_info_state_playing));
            scoreInfoLayout.setVisibility(View.VISIBLE);
        } else if ("FINISHED".equals(state) || "已结束".equals(state) ) {
            stateText.setBackgroundResource(R.drawable.match_state_finished_background);
            stateText.setTextColor(stateText.getContext().getResources()
                    .getColor(R.color.textMatchStatePlayingOrFinished));
            stateText.setText(stateText.getContext().getResources().getString(R.string.match_info_state_finished));
            scoreInfoLayout.setVisibility(View.VISIBLE);
        } else {
            stateText.setText(state);
            stateText.setTextColor(stateText.getContext().getResources()
                    .getColor(R.color.textMatchStatePlayingOrFinished));
            stateText.setBackgroundResource(R.drawable.match_state_playing_background);
            scoreInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Kept in the row's tag so a recycled row skips the findViewById calls.
     */
    public class MatchInfoViewHolder {
        public TextView dateTimeTypeText;
        public TextView stateText;
        public TextView homeTeamText;
        public TextView guestTeamText;
        public TextView homeScoreText;
        public TextView guestScoreText;
        public RelativeLayout scoreInfoLayout;
        public ImageView homeFlagIcon;
        public ImageView guestFlagIcon;
    }
}
