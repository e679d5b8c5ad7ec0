package com.vivo.agent.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.model.carddata.MapChooseCardData;

import java.util.List;

/**
 * The numbered map places of the float window's choice card. Rows are drawn by MapChooseAdapter;
 * a tap reports the row, its place and its 0-based position.
 */
public class MapChooseFloatCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<MapChooseCardData.MapChooseItemData> list;
    private final MapChooseAdapter rows;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, MapChooseCardData.MapChooseItemData data, int position);
    }

    public MapChooseFloatCardAdapter(Context context, List<MapChooseCardData.MapChooseItemData> list) {
        this.list = list;
        this.rows = new MapChooseAdapter(context, R.layout.map_choose_float_card_item, list);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(rows.getView(0, null, parent)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View row = rows.getView(position, holder.itemView, (ViewGroup) holder.itemView.getParent());
        row.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, list.get(pos), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
