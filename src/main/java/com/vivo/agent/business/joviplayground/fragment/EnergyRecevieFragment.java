/*
 * Shows the energy task list as a dialog, keeps it in step with the activity's GameGuideViewModel
 * and decides what a tap on each row does. Logged-in users work on viewModel.energyList and claim
 * energy through viewModel.addEnergyTask. Guests work on viewModel.cachedEnergyList and a locally
 * stored energy total. Both lists are observed in initList and pushed into the adapter, after
 * which row animations are refreshed. Claims, action-state loads and task completion all go
 * through refreshEnergyLists, which reorders the list and posts it back to its LiveData so the
 * observers redraw it. The broadcast receiver and the EventBus subscription are registered in
 * onCreate and released in onDestroy.
 */
package com.vivo.agent.business.joviplayground.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.audio.ActionStats;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AccountUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.business.joviplayground.bean.EnergyData;
import com.vivo.agent.business.joviplayground.util.PlaygroundDataManager;
import com.vivo.agent.business.joviplayground.viewmodel.GameGuideViewModel;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EnergyRecevieFragment extends DialogFragment {

    private RecyclerView recyclerView;
    private View blankView;
    private ImageView closeIcon;
    private EnergyListAdapter adapter;
    private GameGuideViewModel viewModel;
    /**
     * Row last sent to NLU by a tap on an inactive item; for guests, the broadcast receiver marks
     * this row active.
     */
    private int clickedPosition;
    private EnergyBoradReceiver energyReceiver;
    /**
     * Pixels in one dp, rounded to an int; set in onCreateView and used to size the custom toast.
     */
    private int dpScale;
    /**
     * Count of unreceived, inactive rows from the previous refreshEnergyLists call; the next call
     * compares against it to detect a finished task.
     */
    private int inactiveCount;
    /**
     * Read once in onCreate, so a login change while the dialog is open is not picked up.
     */
    private boolean loggedIn;
    /**
     * elapsedRealtime of the last "already received" toast, used to throttle that toast.
     */
    private long lastToastTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils2.debug("EnergyRecevieFragment", "energy list onCreate");
        energyReceiver = new EnergyBoradReceiver();
        IntentFilter intentFilter = new IntentFilter("intent_playground_energy_get");
        // Listens for the task-finished action, which refreshEnergyLists itself also sends for
        // logged-in users.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(energyReceiver, intentFilter);
        loggedIn = AccountUtils.isLoggedIn(AgentApplication.getContext());
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_energy_receive, container, false);
        recyclerView = view.findViewById(R.id.energy_receive_list);
        blankView = view.findViewById(R.id.view_blank);
        closeIcon = view.findViewById(R.id.close_icon);
        // Scoped to the activity, so the lists and flags outlive this dialog and are shared with
        // anything else that requests the model from the same activity.
        viewModel = new ViewModelProvider(getActivity()).get(GameGuideViewModel.class);
        initList();
        dpScale = DensityUtils.dpToPx(getContext(), 1.0f);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        LogUtils2.debug("EnergyRecevieFragment", "onCreateView");
        return view;
    }

    // 延迟 200ms 后刷新当前可见条目的动画状态
    private void startEnergyAnimation(List<EnergyData> list) {
        LogUtils2.debug("EnergyRecevieFragment", "start active energy data animation list");
        // The delay gives the adapter time to lay out rows after notifyDataSetChanged. Positions
        // that have no bound holder return null and are skipped; they get their state on a later
        // scroll or list change.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    EnergyListAdapter.EnergyViewHolder holder = (EnergyListAdapter.EnergyViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder != null) {
                        holder.updateAnimation(i);
                    }
                }
            }
        }, 200);
    }

    private void initList() {
        adapter = new EnergyListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.setLoggedIn(loggedIn);

        // Both observers are tied to the view lifecycle and are dropped with the view, while the
        // ViewModel keeps its values.
        viewModel.energyList.observe(getViewLifecycleOwner(), this::onLoggedEnergyChanged);

        viewModel.cachedEnergyList.observe(getViewLifecycleOwner(), this::onLocalEnergyChanged);

        adapter.setClickListener((position, energyData) -> onEnergyClicked(position, energyData));

        // Each scroll event schedules a fresh delayed pass over every list position, so newly
        // bound rows get the right sweep state.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                if (adapter != null && adapter.getEnergyList() != null) {
                    startEnergyAnimation(adapter.getEnergyList());
                }
            }
        });

        blankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // A logged-in user whose energyList is already set returns here and lets the observer
        // deliver it. A logged-in user without it, or a guest with no cached list, calls
        // loadLocalEnergyList with the login flag. A guest with a cached list fills the adapter at
        // once.
        if (loggedIn || viewModel.cachedEnergyList.getValue() == null) {
            if (loggedIn && viewModel.energyList.getValue() != null) return;
            viewModel.loadLocalEnergyList(loggedIn);
            return;
        }
        adapter.setEnergyList(viewModel.cachedEnergyList.getValue());
    }

    private void onLoggedEnergyChanged(List list) {
        adapter.setEnergyList(list);
        startEnergyAnimation(list);
    }

    private void onLocalEnergyChanged(List list) {
        adapter.setEnergyList(list);
        startEnergyAnimation(list);
    }

    /**
     * An unreceived, active item claims energy (through the server when logged in, in the local
     * store for guests). An unreceived, inactive item asks NLU to run its intent. A received item
     * only shows a throttled toast.
     */
    private void onEnergyClicked(int position, EnergyData data) {
        if (!data.isReceive()) {
            if (data.isActive()) {
                if (loggedIn) {
                    requestReceive(data, position);
                } else {
                    // Guests start at 100 stored energy and are capped at 300. For example, 240
                    // stored plus a 60 item gives 300 and is accepted, while 250 plus 60 gives 310
                    // and shows the full toast with nothing stored.
                    int energy = (Integer) AgentPreferences.getDefaultValue("my_energy", 100);
                    if (data.getEnergy() + energy <= 300) {
                        energy += data.getEnergy();
                        LogUtils2.debug("EnergyRecevieFragment", "finish task add  local energy: " + energy);
                        AgentPreferences.putDefaultValue("my_energy", energy);
                        showToast(getString(R.string.game_get_energy_success));
                        ActionStats.getInstance().record(14);
                        // Marks the item inside the cached list itself; refreshEnergyLists then
                        // reorders and reposts it so the observer redraws.
                        List<EnergyData> list = viewModel.cachedEnergyList.getValue();
                        list.get(position).setReceive(true);
                        refreshEnergyLists(list, 0);
                    } else {
                        showToast(getResources().getString(R.string.game_energy_full));
                    }
                }
            } else {
                requestNluTask(data, position);
            }
        } else {
            long currentClickTime = SystemClock.elapsedRealtime();
            // A tap less than 1500 ms after the last toast, say 1000 ms, shows nothing and leaves
            // lastToastTime unchanged.
            if (currentClickTime - lastToastTime > 1500) {
                lastToastTime = currentClickTime;
                showToast(getString(R.string.game_tommorw_get));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils2.debug("EnergyRecevieFragment", "onPause");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils2.debug("EnergyRecevieFragment", "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils2.debug("EnergyRecevieFragment", "onStop");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateDialogWidth();
    }

    private void updateDialogWidth() {
        // Returns when there is no dialog or window yet. Otherwise the width is 360 dp, except on
        // a fold's inner screen, where the dialog fills the parent.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (!DeviceUtils.isFoldInnerScreen()) {
            params.width = AppLauncher.dpToPx(360f);
        } else {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        window.setAttributes(params);
    }

    private void requestReceive(EnergyData data, int position) {
        // Runs the claim on the IO scheduler and handles the result on the main thread.
        // bindToLifecycle disposes the subscription with this fragment, so results do not arrive
        // after it is torn down.
        viewModel.addEnergyTask(data.getEnergy(), data.getAction())
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle())
                .subscribe(
                        code -> onReceiveResult(position, data, code),
                        throwable -> onReceiveError(throwable)
                );
    }

    private void onReceiveResult(int position, EnergyData data, Integer code) throws Exception {
        // Code 2 means the claim succeeded, -1 shows the energy-full toast, and any other code
        // shows the network toast.
        if (code == 2) {
            List<EnergyData> list = viewModel.energyList.getValue();
            list.get(position).setReceive(true);
            refreshEnergyLists(list, 0);
            ActionStats.getInstance().record(14);

            showToast(getString(R.string.game_get_energy_success));
            // Reloads action states with from 0, so this claim alone never sends the task-finished
            // broadcast.
            requestActionStates(0);
            HashMap<String, String> params = new HashMap<>();
            params.put("source", "1");
            params.put("content", data.getIntent());

            DataReportUtil.getInstance().scheduleReport("105|002|202|032", params);
        } else if (code == -1) {
            showToast(getResources().getString(R.string.game_energy_full));
        } else {
            showToast(getString(R.string.game_net_disconnect));
        }
    }

    private void onReceiveError(Throwable throwable) throws Exception {
        LogUtils2.error("EnergyRecevieFragment", "add energy  failure: " + throwable.toString());
        showToast(getString(R.string.game_net_disconnect));
    }

    /**
     * 未激活的动作：请求 nlu 执行该意图，并记录点击位置。
     */
    private void requestNluTask(EnergyData data, int position) {
        EventDispatcher.getInstance().requestNlu(data.getIntent());
        HashMap<String, String> params = new HashMap<>();
        params.put("source", "1");
        params.put("content", data.getIntent());
        DataReportUtil.getInstance().scheduleReport("107|001|202|032", params);
        PlaygroundDataManager.getInstance().setShowing(true);
        clickedPosition = position;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(energyReceiver);
        LogUtils2.debug("EnergyRecevieFragment", "energy list destroy");
        // Resets values that other observers of the activity-scoped model read. Logged-in users
        // also reload start data.
        viewModel.loadingState.postValue(false);
        viewModel.energyAddResult.postValue(0);
        if (loggedIn) {
            viewModel.loadStartData();
        }
        EventBus.getDefault().unregister(this);
    }

    private void showToast(String msg) {
        // Builds a toast from the application context with a hand-made TextView of 200 × 50 dp,
        // centered on screen.
        Toast toast = new Toast(getContext().getApplicationContext());
        TextView view = new TextView(getContext().getApplicationContext());
        view.setText(msg);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        view.setWidth(200 * dpScale);
        view.setHeight(50 * dpScale);
        view.setBackgroundResource(R.drawable.play_guide_toast_background);
        view.setTextColor(getResources().getColor(R.color.btn_white_color));
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDialogWidth();
        LogUtils2.debug("EnergyRecevieFragment", "onResume");
        // Only logged-in users reload action states on resume, and with from 0, so no broadcast
        // can follow.
        if (loggedIn) {
            requestActionStates(0);
        }
    }

    /*
        请求动作状态，成功后更新体力领取列表的状态；
    */

    private void requestActionStates(int from) {
        // Results are handled on the main thread, so refreshes run one at a time alongside the
        // adapter; the lists are updated through postValue.
        viewModel.loadActionStateMap()
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        map -> onActionStatesLoaded(from, map),
                        throwable -> onActionStatesError(throwable)
                );
    }

    private void onActionStatesLoaded(int from, Map map) throws Exception {
        List<EnergyData> list = viewModel.energyList.getValue();
        // An unset or empty logged-in list is left alone, so states that arrive before the list
        // loads are dropped.
        if (list == null || list.size() == 0) return;
        applyActionStates(list, map, from);
    }

    private static void onActionStatesError(Throwable throwable) throws Exception {
        LogUtils2.error("EnergyRecevieFragment", " request action states failure: " + throwable.toString());
    }

    private void applyActionStates(List<EnergyData> list, Map<String, Integer> map, int from) {
        for (EnergyData data : list) {
            // An action missing from the map counts as -1. State 1 marks the item received and
            // active, 0 marks it active but not received, and any other value marks it neither.
            // For example, a map holding only one action leaves every other item inactive.
            Integer state = map.get(data.getAction());
            if (state == null) state = -1;
            if (state == 1) {
                data.setReceive(true);
                data.setActive(true);
            } else if (state == 0) {
                data.setReceive(false);
                data.setActive(true);
            } else {
                data.setReceive(false);
                data.setActive(false);
            }
        }
        refreshEnergyLists(list, from);
    }

    private void refreshEnergyLists(List<EnergyData> list, int from) {
        LogUtils2.debug("EnergyRecevieFragment", "energy data size: " + list.size());
        // The list is split into unreceived items followed by received ones, keeping each group's
        // order: [R1, U1, R2, U2] becomes [U1, U2, R1, R2]. Only unreceived, inactive rows are
        // counted.
        int oldInactive = inactiveCount;
        LogUtils2.debug("EnergyRecevieFragment", "not active energys old :" + oldInactive);
        inactiveCount = 0;
        List<EnergyData> notReceiveList = new ArrayList<>();
        List<EnergyData> receiveList = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            EnergyData data = list.get(i);
            if (data.isReceive()) {
                receiveList.add(data);
            } else {
                notReceiveList.add(data);
                if (!data.isActive()) {
                    inactiveCount++;
                }
            }
        }
        LogUtils2.debug("EnergyRecevieFragment", "not active energys new :" + inactiveCount);
        //            登录用户由 from == 1 触发刷新时，未激活动作数减少则发送完成任务广播；
        if (loggedIn) {
            // With 3 inactive rows before and 2 after, the broadcast goes out. Because its extra
            // is "login", the receiver only shows the finish toast.
            if ((oldInactive > inactiveCount) && from == 1) {
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(AgentApplication.getContext());
                Intent intent = new Intent("intent_playground_energy_get");
                intent.putExtra("from", "login");
                broadcastManager.sendBroadcast(intent);
                LogUtils2.debug("EnergyRecevieFragment", "show login user finish task :");
            }
        }
        // Posts the reordered list to the LiveData for the current mode, and its observer resets
        // the adapter and the animations. postValue delivers later on the main thread, so getValue
        // returns the old list until then.
        notReceiveList.addAll(receiveList);
        if (loggedIn) {
            viewModel.energyList.postValue(notReceiveList);
            return;
        }
        viewModel.cachedEnergyList.postValue(notReceiveList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String eventType) {
        // EventBus delivers this on the main thread. Only this event, for logged-in users, reloads
        // with from 1, which is the one path that can send the task-finished broadcast.
        if ("min_float_view_disappear_action".equals(eventType) && loggedIn) {
            requestActionStates(1);
        }
    }

    public class EnergyBoradReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts whose "from" extra is "login" come from refreshEnergyLists and only show
            // a toast. Any other broadcast with this action marks the last NLU-requested row
            // active, but only for guests.
            if (intent != null && "login".equals(intent.getStringExtra("from"))) {
                if (loggedIn) {
                    showToast(getString(R.string.game_finish_task));
                }
                return;
            }
            if (!loggedIn) {
                List<EnergyData> list = viewModel.cachedEnergyList.getValue();
                list.get(clickedPosition).setActive(true);
                viewModel.cachedEnergyList.postValue(list);
                showToast(getString(R.string.game_finish_task));
            }
        }
    }
}
