package com.vivo.agent.business.chatmode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vivo.agent.R;
import com.vivo.agent.business.chatmode.model.PlayGroundSkill;

import java.util.ArrayList;
import java.util.List;

/**
 * One playground page's list. Type 1 (games) lists groups: a title and subtitle each; other types
 * list skills: an icon and a name each.
 */
public class PlayGroundGroupAdapter extends RecyclerView.Adapter<PlayGroundGroupAdapter.ItemHolder> {
    private final Context context;
    private final int type;
    private final List<Object> items = new ArrayList<>();

    public PlayGroundGroupAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void updateData(List<?> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_playground_group, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof PlayGroundSkill) {
            PlayGroundSkill group = (PlayGroundSkill) item;
            holder.title.setText(group.getSkillType());
            holder.subtitle.setText(group.getSkillSubtitle());
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
        } else if (item instanceof PlayGroundSkill.PlayGroundSkillItem) {
            PlayGroundSkill.PlayGroundSkillItem skill = (PlayGroundSkill.PlayGroundSkillItem) item;
            holder.title.setText(skill.getSkillName());
            holder.subtitle.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            Glide.with(context).load(skill.getImageUrl()).into(holder.icon);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getType() {
        return type;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView subtitle;

        ItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.playground_item_icon);
            title = itemView.findViewById(R.id.playground_item_title);
            subtitle = itemView.findViewById(R.id.playground_item_subtitle);
        }
    }
}
