package com.vivo.agent.fullscreeninteraction.fullscreenhotcommand.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.vivo.agent.R;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.fullscreeninteraction.fullscreenhotcommand.adapter.FullScreenHotCommandAdapter;
import com.vivo.agent.fullscreeninteraction.fullscreenhotcommand.viewmodel.FullScreenHotCommandViewModel;
import com.vivo.agent.fullscreeninteraction.view.FullScreenInteractionActivity;
import com.vivo.agent.fullscreeninteraction.view2.FullScreenViewCallback;
import com.vivo.agent.fullscreeninteraction.view2.FullScreenWindowListener;

/**
 * The hot commands of the full-screen page (layout full_screen_hot_command_layout); the list
 * is loaded by FullScreenHotCommandViewModel.
 */
public class FullScreenHotCommandView extends LinearLayout implements HotCommandView, FullScreenViewCallback {
    private FullScreenWindowListener callback;
    private FullScreenHotCommandViewModel viewModel;
    private RecyclerView recyclerView;

    public FullScreenHotCommandView(Context context) {
        super(context);
    }

    public FullScreenHotCommandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenHotCommandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(FullScreenWindowListener callback) {
        this.callback = callback;
    }

    public void initView() {
        recyclerView = findViewById(R.id.full_screen_hot_command_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // A tapped command is sent as if the user had spoken it.
        FullScreenHotCommandAdapter adapter = new FullScreenHotCommandAdapter(getContext(), new ArrayList<>());
        adapter.setItemClickListener((v, item) -> {
            if (callback instanceof FullScreenInteractionActivity) {
                ((FullScreenInteractionActivity) callback).onSendCommand(item.getContent());
            }
        });
        recyclerView.setAdapter(adapter);
        viewModel = new FullScreenHotCommandViewModel(this, recyclerView);
        // Online the server's commands show; without a network, the offline ones of the model service.
        if (NetworkUtils.isNetworkConnected()) {
            viewModel.refreshCommands();
        } else {
            viewModel.loadCommands();
        }
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == VISIBLE && isAttachedToWindow();
    }

    public void onResume() {
        if (viewModel != null && !viewModel.hasCommands()) {
            viewModel.refreshCommands();
        }
    }

    public void onPause() {
        if (viewModel != null) {
            viewModel.saveSort();
        }
    }

    /** Shown again as the page's content: reloads the list when it is empty. */
    @Override
    public void onRefresh() {
        setVisibility(VISIBLE);
        onResume();
    }

    @Override
    public void onBack() {
        onHide();
    }

    public void onHide() {
        setVisibility(GONE);
    }

    public void onDestroy() {
        if (viewModel != null) {
            viewModel.cancelRequests();
        }
    }

    public void updateConfiguration(Configuration newConfig, boolean refreshByOrientation) {
        if (refreshByOrientation && recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
