package com.vivo.agent.business.chatmode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.model.bean.HotComandBean;

import java.util.List;

/**
 * The row of recommended queries under the chat. The list is the caller's; it refills it and
 * notifies the adapter.
 */
public class ChatRecommendAdapter extends RecyclerView.Adapter<ChatRecommendAdapter.RecommendHolder> {

    public interface RecommendItemClickListener {
        default void onItemClick(View view, int position, HotComandBean command) {
            onRecommendItemClick(view, position, command);
        }

        /** The same click under the playground's name. */
        default void onRecommendItemClick(View view, int position, HotComandBean command) {
        }
    }

    private final Context context;
    private final List<HotComandBean> commands;
    private RecommendItemClickListener listener;

    public ChatRecommendAdapter(Context context, List<HotComandBean> commands) {
        this.context = context;
        this.commands = commands;
    }

    public void setOnItemClickListener(RecommendItemClickListener listener) {
        this.listener = listener;
    }

    public void setRecommendItemClickListener(RecommendItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    @NonNull
    @Override
    public RecommendHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_recommend, parent, false);
        return new RecommendHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecommendHolder holder, int position) {
        final HotComandBean command = commands.get(position);
        holder.text.setText(command.getContent());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, holder.getAdapterPosition(), command);
            }
        });
    }

    @Override
    public int getItemCount() {
        return commands == null ? 0 : commands.size();
    }

    static class RecommendHolder extends RecyclerView.ViewHolder {
        final TextView text;

        RecommendHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.chat_recommend_text);
        }
    }
}
