package com.vivo.agent.view.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.executor.news.NewsCardServiceManager;
import com.vivo.agent.web.json.NewsJson;

import java.util.List;

/** The rows of the news card: one title per news item; a tap reads that item aloud. */
public class NewsCardAdapter extends RecyclerView.Adapter<NewsCardAdapter.Holder> {
    private final Context context;
    private List<NewsJson> data;

    public NewsCardAdapter(Context context, List<NewsJson> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<NewsJson> data) {
        this.data = data;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.title.setText(data.get(position).getTrackTitle());
        holder.title.setOnClickListener(v ->
                NewsCardServiceManager.getInstance().readItem(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(TextView view) {
            super(view);
            title = view;
        }
    }
}
