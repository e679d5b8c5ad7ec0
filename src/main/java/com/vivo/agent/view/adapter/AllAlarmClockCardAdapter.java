package com.vivo.agent.view.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.util.AlarmUtils;

import java.util.List;

/**
 * The rows of the alarm cards: time, label and state of each alarm. In select mode every row
 * carries its number ("1.") so the user can pick one by voice; in delete mode the rows are struck
 * through and show the card's text (e.g. "deleted") as their state.
 */
public class AllAlarmClockCardAdapter extends RecyclerView.Adapter<AllAlarmClockCardAdapter.AlarmHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final List<AlarmUtils.Alarm> alarmList;
    private final int cardStyle;
    private boolean selectMode;
    private boolean deleteMode;
    private String showText;
    private OnItemClickListener onItemClickListener;

    public AllAlarmClockCardAdapter(List<AlarmUtils.Alarm> alarmList, int cardStyle) {
        this.alarmList = alarmList;
        this.cardStyle = cardStyle;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public int getCardStyle() {
        return cardStyle;
    }

    @Override
    public AlarmHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm_clock, parent, false);
        return new AlarmHolder(view);
    }

    @Override
    public void onBindViewHolder(AlarmHolder holder, int position) {
        AlarmUtils.Alarm alarm = alarmList.get(position);
        String time = alarm.getTimeText();
        holder.time.setText(selectMode ? (position + 1) + ". " + time : time);
        holder.label.setText(alarm.label);
        holder.label.setVisibility(TextUtils.isEmpty(alarm.label) ? View.GONE : View.VISIBLE);
        if (deleteMode) {
            holder.time.setPaintFlags(holder.time.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.state.setText(showText);
        } else {
            holder.time.setPaintFlags(holder.time.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.state.setText(holder.itemView.getContext().getString(
                    alarm.enabled ? R.string.alarm_state_on : R.string.alarm_state_off));
        }
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return alarmList == null ? 0 : alarmList.size();
    }

    static class AlarmHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView label;
        final TextView state;

        AlarmHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.alarm_time);
            label = itemView.findViewById(R.id.alarm_label);
            state = itemView.findViewById(R.id.alarm_state);
        }
    }
}
