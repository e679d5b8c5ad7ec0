package com.vivo.agent.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.model.carddata.QQMusicCardData;
import com.vivo.agent.view.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.List;

/**
 * The song list of the full-screen QQ music card. The selected row is the current song: it shows
 * whether it is playing and a favour button. A tap on a row reports its position and song. Changes
 * are redrawn through the header wrapper the list shows.
 */
public class QQMusicCardAdapter extends RecyclerView.Adapter<QQMusicCardAdapter.Holder> {
    private final Context context;
    private final List<QQMusicCardData.QQMusicCardItemData> songs;
    private int selectedPosition;
    private boolean selectedPlaying;
    private HeaderAndFooterWrapper headerWrapper;
    private OnItemClickListener itemClickListener;
    private OnFavorClickListener favorClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, String songName);
    }

    public interface OnFavorClickListener {
        void onFavorClick(QQMusicCardData.QQMusicCardItemData itemData, View favorView);
    }

    public QQMusicCardAdapter(Context context, List<QQMusicCardData.QQMusicCardItemData> songs,
            int selectedPosition) {
        this.context = context;
        this.songs = songs;
        this.selectedPosition = selectedPosition;
    }

    public void setHeaderWrapper(HeaderAndFooterWrapper headerWrapper) {
        this.headerWrapper = headerWrapper;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnFavorClickListener(OnFavorClickListener listener) {
        this.favorClickListener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        refresh();
    }

    public void setSelectedItemPlaying(boolean playing) {
        this.selectedPlaying = playing;
        refresh();
    }

    public void setSelectedItemFavor(boolean favor) {
        if (songs != null && selectedPosition >= 0 && selectedPosition < songs.size()) {
            songs.get(selectedPosition).setFavourite(favor);
            refresh();
        }
    }

    private void refresh() {
        if (headerWrapper != null) {
            headerWrapper.notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_qqmusic_card_song, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        QQMusicCardData.QQMusicCardItemData item = songs.get(position);
        boolean selected = position == selectedPosition;
        holder.song.setText(item.getSongTitle());
        holder.singer.setText(item.getSigerTitle());
        holder.itemView.setSelected(selected);
        holder.itemView.setActivated(selected && selectedPlaying);
        holder.favor.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.favor.setSelected(item.isFavourite());
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, item.getSongTitle());
            }
        });
        holder.favor.setOnClickListener(v -> {
            if (favorClickListener != null) {
                favorClickListener.onFavorClick(item, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs == null ? 0 : songs.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView song;
        final TextView singer;
        final ImageView favor;

        Holder(View view) {
            super(view);
            song = view.findViewById(R.id.qqmusic_item_song);
            singer = view.findViewById(R.id.qqmusic_item_singer);
            favor = view.findViewById(R.id.qqmusic_item_favor);
        }
    }
}
