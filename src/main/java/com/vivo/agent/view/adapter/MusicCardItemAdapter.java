package com.vivo.agent.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.base.model.bean.MusicBean;

import java.util.List;

/**
 * The song list of the full-screen music card. A tap on a row plays that entry; the play button
 * of a row toggles or starts it. The row marked as playing is shown selected. listType is music,
 * album or program.
 */
public class MusicCardItemAdapter extends RecyclerView.Adapter<MusicCardItemAdapter.Holder> {
    private final Context context;
    private final List<MusicBean> musicList;
    private final String listType;
    private int playingPosition = -1;
    private OnMusicItemClickListener listener;

    public interface OnMusicItemClickListener {
        void onItemClick(int position);

        void onItemPlay(int position);
    }

    public MusicCardItemAdapter(Context context, List<MusicBean> musicList, String listType) {
        this.context = context;
        this.musicList = musicList;
        this.listType = listType;
    }

    public void setOnMusicItemClickListener(OnMusicItemClickListener listener) {
        this.listener = listener;
    }

    public MusicBean getItem(int position) {
        if (musicList == null || position < 0 || position >= musicList.size()) {
            return null;
        }
        return musicList.get(position);
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_music_card_song, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MusicBean bean = musicList.get(position);
        holder.song.setText(bean.getSong());
        // Programs have no singer.
        holder.singer.setText(bean.getSinger());
        holder.singer.setVisibility(TextUtils.isEmpty(bean.getSinger()) ? View.GONE : View.VISIBLE);
        holder.itemView.setSelected(position == playingPosition);
        // Only album rows have their own play button.
        holder.play.setVisibility(TextUtils.equals(listType, "album") ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position);
            }
        });
        holder.play.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemPlay(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return musicList == null ? 0 : musicList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView song;
        final TextView singer;
        final ImageView play;

        Holder(View view) {
            super(view);
            song = view.findViewById(R.id.music_item_song);
            singer = view.findViewById(R.id.music_item_singer);
            play = view.findViewById(R.id.music_item_play);
        }
    }
}
