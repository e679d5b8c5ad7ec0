package com.vivo.agent.view.activities.speakersettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;

import java.util.ArrayList;

/**
 * Inner list of the classical voices: a row per voice with its name and download button. The
 * current role's row is shown selected; tapping a row chooses that role.
 */
public class SpeakerClassicalVoiceAdapter extends RecyclerView.Adapter<SpeakerClassicalVoiceAdapter.ClassicalViewHolder> {
    private Context context;
    private SpeakerSettingsViewModel viewModel;
    private ArrayList<SpeakerPageBean> pages = new ArrayList<>();

    public SpeakerClassicalVoiceAdapter(Context context) {
        this.context = context;
        viewModel = new ViewModelProvider((FragmentActivity) context).get(SpeakerSettingsViewModel.class);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public ClassicalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classical_voice, parent, false);
        return new ClassicalViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(ClassicalViewHolder holder, int position) {
        SpeakerPageBean bean = pages.get(position);
        holder.bind(bean);
        holder.nameText.setText(bean.getAlias());
        holder.itemView.setSelected(bean.getId() == viewModel.getCurrentRoleId());
        holder.itemView.setOnClickListener(v -> {
            int current = viewModel.getCurrentRoleId();
            if (bean.getId() != current) {
                viewModel.previousRoleId.setValue(current);
                viewModel.pendingRoleId.setValue(bean.getId());
                viewModel.selectRole(bean.getId());
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onViewRecycled(ClassicalViewHolder holder) {
        holder.unbind();
    }

    public void setPages(ArrayList<SpeakerPageBean> dataList) {
        if (dataList != null && dataList.size() > 0) {
            pages.clear();
            pages.addAll(dataList);
            notifyDataSetChanged();
        }
    }

    static class ClassicalViewHolder extends VoiceViewHolder {
        TextView nameText;

        ClassicalViewHolder(Context context, View itemView) {
            super(context, itemView);
            nameText = itemView.findViewById(R.id.tv_voice_name);
        }
    }
}
