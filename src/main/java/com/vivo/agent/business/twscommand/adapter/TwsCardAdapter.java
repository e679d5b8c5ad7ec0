package com.vivo.agent.business.twscommand.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.base.model.bean.SkillDetailBean;
import com.vivo.agent.business.twscommand.view.CheckItemView;
import com.vivo.agent.business.twscommand.viewmodel.TwsCommandViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one command list of the earphone command card: the command text and a radio button on
 * the checked one. A tap posts the row's position to the view model, as the official position for
 * official commands and as the history position for the user's own.
 */
public class TwsCardAdapter extends RecyclerView.Adapter<TwsCardAdapter.ViewHolder> {

    public List<SkillDetailBean> items = new ArrayList<>();

    private final Context context;
    private TwsCommandViewModel viewModel;

    public TwsCardAdapter(Context context) {
        this.context = context;
    }

    public void setViewModel(TwsCommandViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(new CheckItemView(context));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SkillDetailBean bean = items.get(position);
        CheckItemView itemView = (CheckItemView) holder.itemView;
        itemView.getCommandContentView().setText(bean.getContent());
        itemView.getCheckIconView().setChecked(TextUtils.equals(bean.getChecked(), "checked"));
        itemView.getCheckIconView().setClickable(false);
        itemView.setOnClickListener(v -> onItemClick(holder.getAdapterPosition()));
    }

    private void onItemClick(int position) {
        if (viewModel == null || position < 0 || position >= items.size()) {
            return;
        }
        if (TextUtils.equals(items.get(position).getOfficial(), "yes")) {
            viewModel.officialCheckedPosition.setValue(position);
        } else {
            viewModel.historyCheckedPosition.setValue(position);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(CheckItemView itemView) {
            super(itemView);
        }
    }
}
