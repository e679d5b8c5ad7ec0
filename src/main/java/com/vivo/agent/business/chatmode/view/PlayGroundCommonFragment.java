/*
 * One playground page: a list whose rows depend on type. It observes the matching LiveData of a
 * ChatSkillViewModel scoped to this fragment. If the network is down when the view is created, the
 * fragment unsubscribes and registers a default network callback. When the network returns while
 * the error page is visible, a message posted to the handler resubscribes and shows the list
 * again. The view model's status callbacks show the error page only when there is no network. Any
 * list delivery hides the error page and stops listening for the network. Configuration changes
 * refresh the rows, background and bottom padding.
 */
package com.vivo.agent.business.chatmode.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable2;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.business.chatmode.activity.ChatCatGameActivity;
import com.vivo.agent.business.chatmode.activity.ChatInteractionActivity;
import com.vivo.agent.business.chatmode.activity.ChatSkillViewModel;
import com.vivo.agent.business.chatmode.adapter.PlayGroundGroupAdapter;
import com.vivo.agent.common.ViewPressEffect;
import com.vivo.agent.util.LogUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 公共部分fragment，title外的部分
 */
public class PlayGroundCommonFragment extends Fragment implements ChatSkillViewModel.StatusCallback {

    /**
     * Type 1 shows game groups; any other value shows the skill list. The type is kept in the
     * arguments, so a fragment the system recreates through the no-arg constructor gets it back.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private PlayGroundGroupAdapter groupAdapter;
    private View errorLayout;
    private LinearLayout errorContainer;
    private ChatSkillViewModel viewModel;
    private int type;
    private View skillLayout;
    private RelativeLayout loadingLayout;
    private boolean dataLoaded = false;
    private ConnectivityManager connectivityManager;
    /**
     * Guards against registering the same callback twice and against unregistering one that was
     * never registered.
     */
    private boolean networkCallbackRegistered = false;
    /**
     * Holds the DeviceUtils.isFoldInnerScreen() result from onCreateView. It is used only in the
     * configuration-change log.
     */
    private boolean isNormalScreen = true;
    /**
     * Holds this fragment through a weak reference, so a pending message does not keep the
     * fragment alive. The network callback posts here instead of touching views itself, so the
     * reload runs on the handler's looper.
     */
    private final Handler handler = new FragmentHandler(this);
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // The reload is requested only while the error page is showing and a network check
            // confirms a connection. Message 1 makes the handler subscribe and show the list.
            if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE) {
                if (NetworkUtils.isNetworkAvailable(AgentApplication.getApplication2())) {
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        }
    };

    /**
     * Filled in onViewCreated. "source" is 5, 6 or 7 depending on the host activity, and
     * "card_type" follows type.
     */
    private Map<String,String> trackParams = new HashMap<>();

    public PlayGroundCommonFragment() {
    }

    public PlayGroundCommonFragment(int type) {
        this.type = type;
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        setArguments(arguments);
    }

    public static PlayGroundCommonFragment newInstance(int type) {
        return new PlayGroundCommonFragment(type);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The field's current value is the default, so arguments without "type" leave it
            // unchanged.
            type = getArguments().getInt("type", type);
        }
        rootView = inflater.inflate(R.layout.fragment_jovi_playground_common, container, false);
        connectivityManager = (ConnectivityManager) AgentApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        isNormalScreen = DeviceUtils.isFoldInnerScreen();
        // Needs rootView and type already set, because the adapter is created with type.
        initSkillList();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model must exist before the LiveData is observed and before subscribe or
        // unsubscribe, since all three dereference it.
        initViewModel();
        observeLiveData();
        if (NetworkUtils.isNetworkAvailable(AgentApplication.getApplication2())) {
            subscribeData();
        } else {
            unsubscribeData();
            // Offline at creation: the fragment listens for a network instead of loading, and
            // registers the callback at most once per registration cycle.
            if (!networkCallbackRegistered) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
                networkCallbackRegistered = true;
            }
        }
        if (getActivity() instanceof ChatInteractionActivity) {
            trackParams.put("source", String.valueOf(5));
        } else if (getActivity() instanceof ChatCatGameActivity) {
            trackParams.put("source", String.valueOf(6));
        } else {
            trackParams.put("source", String.valueOf(7));
        }

        if (type == 1) {
            trackParams.put("card_type", "chat_game");
        } else {
            trackParams.put("card_type", "chat_skill");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the list once per view. It sets a vertical LinearLayoutManager, applies the night
     * background if night mode is on, and applies the landscape padding rule.
     */
    private void initSkillList() {
        skillLayout = rootView.findViewById(R.id.layout_fragment_skill);
        loadingLayout = skillLayout.findViewById(R.id.network_loading_layout);
        recyclerView = skillLayout.findViewById(R.id.rv_playground_skill);
        if (SpecialStateBaseUtil.isNightModeUsed()) {
            recyclerView.setBackgroundResource(R.drawable.playground_recyclerview_night_bg);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        groupAdapter = new PlayGroundGroupAdapter(getActivity(),
                type);
        recyclerView.setAdapter(groupAdapter);
        updatePadding();
    }

    /**
     * 网络异常情况下展示界面
     */
    private void showNetworkError() {
        // A ViewStub leaves the hierarchy once inflated, so for the rest of this view it is found
        // only the first time. The errorLayout null check stops it from being inflated twice.
        // onDestroyView resets errorLayout so the next view inflates its own stub.
        ViewStub network_error = rootView.findViewById(R.id.layout_network_error);
        if (errorLayout == null) {
            errorLayout = network_error.inflate();
        }
        errorContainer = errorLayout.findViewById(R.id.linearLayout);
        if (SpecialStateBaseUtil.isNightModeUsed()) {
            errorContainer.setBackgroundResource(R.drawable.playground_recyclerview_night_bg);
        }
        TextView retry = errorLayout.findViewById(R.id.tv_retry);
        TextView open = errorLayout.findViewById(R.id.tv_set_network);
        ImageView view = errorContainer.findViewById(R.id.image);
        if (SpecialStateBaseUtil.isNightModeUsed()) {
            view.setImageResource(R.drawable.net_error_night);
        } else {
            view.setImageResource(R.drawable.net_error_normal);
        }
        // The icon animation is started only when the drawable supports Animatable2. Otherwise the
        // image stays static.
        if (view.getDrawable() instanceof Animatable2) {
            Animatable2 background = (Animatable2) view.getDrawable();
            background.start();
        }
        new ViewPressEffect(retry, v -> onRetry(v));
        new ViewPressEffect(open, v -> openWirelessSettings(v));

        errorLayout.setVisibility(View.VISIBLE);
        skillLayout.setVisibility(View.GONE);
    }

    /**
     * Switches to the list straight away. If loading fails again, onStatusChanged brings the error
     * page back.
     */
    private void onRetry(View v) {
        // Does nothing until the view model exists.
        if (viewModel != null) {
            subscribeData();
            skillLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }
    }

    private void openWirelessSettings(View v) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // Adds FLAG_ACTIVITY_NEW_TASK only when ActivityFlagUtil asks for it.
        if (ActivityFlagUtil.needNewTask()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityLauncher.startActivitySafely(getContext(), intent);
    }

    /**
     * getViewLifecycleOwner throws when there is no view. This and unsubscribeData must therefore
     * only run between onCreateView and onDestroyView, which is why onDestroyView drops pending
     * handler messages.
     */
    private void subscribeData() {
        viewModel.subscribe(getViewLifecycleOwner(), type);
    }
    private void unsubscribeData() {
        viewModel.unsubscribe(getViewLifecycleOwner(), type);
    }

    /**
     * ViewModelProvider(this) returns the same instance for this fragment every time, so the model
     * outlives view recreation. setup and addStatusCallback still run again for each new view.
     */
    private void initViewModel() {
        if (viewModel == null) {
            try {
                viewModel = new ViewModelProvider(this).get(ChatSkillViewModel.class);
            } catch (Exception e) {
                LogUtils2.error("PlayGroundCommonFragment", "error is ", e);
            }
        }
        viewModel = new ViewModelProvider(this).get(ChatSkillViewModel.class);
        viewModel.setup(this, type);
        viewModel.addStatusCallback(this);
    }

    /**
     * Only the list matching type is observed. It is tied to the view lifecycle, so the observer
     * is removed when the view is destroyed.
     */
    private void observeLiveData() {
        if (type == 1) {
            viewModel.groupListLiveData.observe(getViewLifecycleOwner(), groupList -> {
               onGroupListLoaded(groupList);
            });
        } else {
            viewModel.skillListLiveData.observe(getViewLifecycleOwner(), skillList -> {
               onSkillListLoaded(skillList);
            });
        }


    }

    /**
     * 数据加载完成后，隐藏网络错误界面
     */
    private void onGroupListLoaded(ArrayList groupList) {
        // A null list leaves the screen as it is, but the network callback is still unregistered.
        // Any delivery ends the listening.
        if (groupList != null) {
            if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE) {
                errorLayout.setVisibility(View.GONE);
            }
            if (groupAdapter != null) {
                groupAdapter.updateData(groupList);
            }
        }
        unregisterNetworkCallback();
    }

    private void onSkillListLoaded(ArrayList skillList) {
        if (skillList != null) {
            if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE) {
                errorLayout.setVisibility(View.GONE);
            }
            if (groupAdapter != null) {
                groupAdapter.updateData(skillList);
            }
        }
        unregisterNetworkCallback();
    }

    private void unregisterNetworkCallback() {
        if (networkCallbackRegistered) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallbackRegistered = false;
        }
    }

    @Override
    public void onStatusChanged(String error) {
        // After detaching there may be no view to show the error page on, so status reports are
        // dropped.
        if (isDetached()) {
            return;
        }
        // The view model reports "netError" or "noData". Either one shows the error page only
        // when there is really no network; otherwise it is ignored.
        if (TextUtils.equals(error, "netError")) {
            if (!NetworkUtils.isNetworkAvailable(AgentApplication.getApplication2())) {
                showNetworkError();
            }
        } else if (TextUtils.equals(error, "noData")) {
            if (!NetworkUtils.isNetworkAvailable(AgentApplication.getApplication2())) {
                showNetworkError();
            }
        }
    }

    /**
     * The reload needs the view: a network that comes back with no view waits for the next one,
     * whose onViewCreated loads or listens again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterNetworkCallback();
        // Drops a pending reload, which would otherwise call getViewLifecycleOwner and touch views
        // after they are gone.
        handler.removeCallbacksAndMessages(null);
        // The error page belongs to this view; the next view inflates its own.
        errorLayout = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (networkCallbackRegistered) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Rebinds every row, then reapplies the night or day background and the padding rule for
        // the new orientation or screen.
        super.onConfigurationChanged(newConfig);
        LogUtils2.debug("PlayGroundCommonFragment", "onConfigurationChanged mCurScreenNormal" + isNormalScreen);
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
        updateBackground();
        updatePadding();
    }

    private void updatePadding() {
        // Bottom padding equal to the navigation bar height is added only in landscape on a screen
        // that is not the fold's inner screen. Every other case gets zero padding.
        if (DeviceUtils.isFoldInnerScreen() || !SpecialStateBaseUtil.isLandscape()) {
            recyclerView.setPadding(0, 0, 0, 0);
        } else {
            recyclerView.setPadding(0, 0, 0, DensityUtils.getNavigationBarHeight(AgentApplication.getContext()));
        }
    }

    private void updateBackground() {
        if (SpecialStateBaseUtil.isNightModeUsed()) {
            recyclerView.setBackgroundResource(R.drawable.playground_recyclerview_night_bg);
            // The error container exists only after the error page has been shown once, so it may
            // be null here.
            if (errorContainer != null) {
                errorContainer.setBackgroundResource(R.drawable.playground_recyclerview_night_bg);
            }
        } else {
            recyclerView.setBackgroundResource(R.drawable.playground_recyclerview_bg);
            if (errorContainer != null) {
                errorContainer.setBackgroundResource(R.drawable.playground_recyclerview_bg);
            }
        }
    }

    private static class FragmentHandler extends Handler {

        private final WeakReference<PlayGroundCommonFragment> fragmentRef;

        FragmentHandler(PlayGroundCommonFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The fragment may already be collected, and the message is then ignored. Message 1 is
            // sent only by the network callback.
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    PlayGroundCommonFragment fragment = fragmentRef.get();
                    if (fragment != null) {
                        fragment.subscribeData();
                        fragment.showSkillList();
                    }
                    break;
            }
        }
    }

    /**
     * errorLayout is non-null here. Message 1 is sent only while the error page is visible, and
     * onDestroyView removes messages before it clears errorLayout.
     */
    private void showSkillList() {
        skillLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }
}
