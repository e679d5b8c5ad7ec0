package com.vivo.agent.business.twscommand.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.base.model.bean.SkillDetailBean;
import com.vivo.agent.business.twscommand.view.ItemTextCenterView;

import java.util.ArrayList;
import java.util.List;

/** The example commands under the input of the create page, one centred text each. */
public class TwsExampleInputAdapter extends RecyclerView.Adapter<TwsExampleInputAdapter.ViewHolder> {

    public List<SkillDetailBean> dataList = new ArrayList<>();

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(new ItemTextCenterView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ((ItemTextCenterView) holder.itemView).setSkillBean(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(ItemTextCenterView itemView) {
            super(itemView);
        }
    }
}
