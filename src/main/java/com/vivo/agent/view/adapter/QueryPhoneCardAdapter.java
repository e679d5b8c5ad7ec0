package com.vivo.agent.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;

import java.util.List;

/**
 * The related questions of a question-answer card, one row each; a tap on a row tells the
 * listener its position. fullCard picks the full-screen row layout.
 */
public class QueryPhoneCardAdapter extends RecyclerView.Adapter<QueryPhoneCardAdapter.QueryHolder> {
    private final Context context;
    private final List<String> questions;
    private final boolean fullCard;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public QueryPhoneCardAdapter(Context context, List<String> questions, boolean hotCommand, boolean fullCard) {
        this.context = context;
        this.questions = questions;
        this.fullCard = fullCard;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public QueryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = fullCard ? R.layout.item_query_phone_card_full : R.layout.item_query_phone_card;
        return new QueryHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(QueryHolder holder, int position) {
        holder.textView.setText(questions.get(position));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return questions == null ? 0 : questions.size();
    }

    static class QueryHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        QueryHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.query_item_text);
        }
    }
}
