package com.vivo.agent.business.chatmode.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vivo.agent.R;
import com.vivo.agent.base.chat.ChatSkill;

import java.util.List;

/**
 * The chat screens' skill grid: icon and name of each skill.
 */
public class ChatSkillAdapter extends RecyclerView.Adapter<ChatSkillAdapter.SkillHolder> {

    public interface SkillItemClickListener {
        void onSkillClick(View view, int position, ChatSkill skill);
    }

    private final List<ChatSkill> skills;
    private SkillItemClickListener listener;

    public ChatSkillAdapter(List<ChatSkill> skills) {
        this.skills = skills;
    }

    public void setOnSkillClickListener(SkillItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemClickListener(SkillItemClickListener listener) {
        setOnSkillClickListener(listener);
    }

    public void setOnSkillItemClickListener(SkillItemClickListener listener) {
        setOnSkillClickListener(listener);
    }

    /** Replaces the shown skills with the given ones. */
    public void setData(List<ChatSkill> data) {
        if (data != skills) {
            skills.clear();
            if (data != null) {
                skills.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    public void setSkills(List<ChatSkill> data) {
        setData(data);
    }

    public void updateData(List<ChatSkill> data) {
        setData(data);
    }

    @NonNull
    @Override
    public SkillHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_skill, parent, false);
        return new SkillHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SkillHolder holder, int position) {
        final ChatSkill skill = skills.get(position);
        holder.name.setText(skill.getSkillName());
        Glide.with(holder.itemView.getContext()).load(skill.getImageUrl()).into(holder.icon);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSkillClick(v, holder.getAdapterPosition(), skill);
            }
        });
    }

    @Override
    public int getItemCount() {
        return skills == null ? 0 : skills.size();
    }

    static class SkillHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        SkillHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.chat_skill_icon);
            name = itemView.findViewById(R.id.chat_skill_name);
        }
    }
}
