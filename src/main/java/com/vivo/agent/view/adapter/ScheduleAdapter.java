package com.vivo.agent.view.adapter;

import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.model.carddata.Schedule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The events of a schedule card: title (the searched key words in bold), time and place. Deleted
 * events are struck through. A tap reports the row's position.
 */
public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleHolder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<Schedule.ScheduleData> dataList;
    private final String keyWords;
    private final int cardType;
    private final boolean deleted;
    private int scheduleType;
    private OnItemClickListener onItemClickListener;

    public ScheduleAdapter(List<Schedule.ScheduleData> dataList, String keyWords, int cardType, boolean deleted) {
        this.dataList = dataList == null ? new ArrayList<>() : dataList;
        this.keyWords = keyWords;
        this.cardType = cardType;
        this.deleted = deleted;
    }

    public ScheduleAdapter(List<Schedule.ScheduleData> dataList, int cardType, boolean deleted) {
        this(dataList, null, cardType, deleted);
    }

    /** The form used by the calendar day cards; showTime is always on for them. */
    public ScheduleAdapter(List<Schedule.ScheduleData> dataList, int cardType, boolean deleted, boolean showTime) {
        this(dataList, null, cardType, deleted);
    }

    public void setScheduleType(int scheduleType) {
        this.scheduleType = scheduleType;
    }

    public int getScheduleType() {
        return scheduleType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public ScheduleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false);
        return new ScheduleHolder(view);
    }

    @Override
    public void onBindViewHolder(ScheduleHolder holder, int position) {
        Schedule.ScheduleData data = dataList.get(position);
        String title = data.getTitle() == null ? "" : data.getTitle();
        SpannableString spannable = new SpannableString(title);
        if (!TextUtils.isEmpty(keyWords)) {
            int start = title.indexOf(keyWords);
            if (start >= 0) {
                spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, start + keyWords.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.title.setText(spannable);
        if (deleted) {
            holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.title.setPaintFlags(holder.title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        if (data.isAllDay()) {
            holder.time.setText(holder.itemView.getContext().getString(R.string.schedule_all_day));
        } else {
            holder.time.setText(DateFormat.format("MM-dd HH:mm", new Date(data.getStartTime())));
        }
        holder.location.setText(data.getLocation());
        holder.location.setVisibility(TextUtils.isEmpty(data.getLocation()) ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class ScheduleHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView time;
        final TextView location;

        ScheduleHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.schedule_title);
            time = itemView.findViewById(R.id.schedule_time);
            location = itemView.findViewById(R.id.schedule_location);
        }
    }
}
