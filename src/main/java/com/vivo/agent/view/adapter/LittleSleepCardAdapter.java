package com.vivo.agent.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.service.mediasession.MediaItemBase;
import com.vivo.agent.view.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.List;

/**
 * The sleep audio list of the little-sleep card. The current row is the one the player plays; a
 * tap on a row reports its position and title. Changes are redrawn through the header wrapper the
 * list shows.
 */
public class LittleSleepCardAdapter extends RecyclerView.Adapter<LittleSleepCardAdapter.Holder> {
    private final Context context;
    private final List<MediaItemBase> audioList;
    private int currentPosition;
    private boolean playing;
    private HeaderAndFooterWrapper wrapper;
    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(int position, String source);
    }

    public LittleSleepCardAdapter(Context context, List<MediaItemBase> audioList, int currentPosition) {
        this.context = context;
        this.audioList = audioList;
        this.currentPosition = currentPosition;
    }

    public void setWrapper(HeaderAndFooterWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        refresh();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        refresh();
    }

    private void refresh() {
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_little_sleep_card, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MediaItemBase item = audioList.get(position);
        boolean current = position == currentPosition;
        holder.title.setText(item.getTitle());
        holder.itemView.setSelected(current);
        holder.itemView.setActivated(current && playing);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position, item.getTitle());
            }
        });
    }

    @Override
    public int getItemCount() {
        return audioList == null ? 0 : audioList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.little_sleep_item_title);
        }
    }
}
