/*
 * Shows two command lists for the device named by the view model's MacBean inside a
 * TwsCommandCardView, and keeps them in step with the shared TwsCommandViewModel. Loads run as Rx
 * queries on the IO scheduler, deliver on the main thread, and write into the view model's
 * officialSkillList and historySkillList. LiveData observers copy those values into exampleList
 * and officialList and push them to the card. Observers on the two checked-position LiveData mark
 * the chosen bean "checked", save it, then reload both lists. The cached macBean gates every load,
 * and the manager's onStarted and onStopped callbacks clear it and reload.
 */
package com.vivo.agent.business.twscommand.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.vivo.agent.R;
import com.vivo.agent.base.bluetooth.BaseBluetoothManager;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.model.bean.MacBean;
import com.vivo.agent.base.model.bean.SkillDetailBean;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.bluetooth.BluetoothTwsManager;
import com.vivo.agent.business.twscommand.view.TwsCommandCardView;
import com.vivo.agent.business.twscommand.viewmodel.TwsCommandViewModel;
import com.vivo.agent.util.LogUtils2;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class TwsQuickCommandFragment extends BasedTwsCommandFragment implements BaseBluetoothManager.ManagerListener {

    private static final String TAG = "TwsQuickCommandFragment";
    /**
     * 快捷指令view
     */
    private TwsCommandCardView cardView;

    //官方指令
    public List<SkillDetailBean> exampleList = new ArrayList<>();

    //历史指令
    public List<SkillDetailBean> officialList = new ArrayList<>();

    /**
     * Read lazily from the view model by getMacBean and reused by every load. refreshCommands sets
     * it back to null so the next load reads it again. While the view model returns null it stays
     * null and is fetched again on the next call.
     */
    private MacBean macBean;

    /**
     * 注册监听并创建指令卡片视图
     *
     * @param inflater           inflater
     * @param container          ViewGroup
     * @param savedInstanceState savedInstanceState
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passes this fragment, as a ManagerListener, to the manager; onDestroyView makes the
        // matching unregisterCheckedCommand call.
        BluetoothTwsManager.initHandler().requestCheckedCommand(TwsQuickCommandFragment.this);
        //使用TwsCommandCardView的layout
        View root = inflater.inflate(R.layout.tws_command_card_view, container, false);
        //设置ViewModel
        cardView = root.findViewById(R.id.twsCommandView);
        // The card hands this reference to each adapter only when it creates it, so it must be set
        // before the observers deliver the first list.
        cardView.setViewModel(getViewModel());
        //返回根View
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //先把关注数据的情况处理好
        observeViewModel();
        //加载指令数据
        setupCommandData();
    }

    @Override
    public void onDestroyView() {
        // Matches the requestCheckedCommand registration made in onCreateView.
        BluetoothTwsManager.initHandler().unregisterCheckedCommand(TwsQuickCommandFragment.this);
        super.onDestroyView();
    }

    public static Fragment newInstance() {
        return new TwsQuickCommandFragment();
    }

    /**
     * 监听ViewModel的数据变化
     */
    private void observeViewModel() {
        // With no view model, nothing is observed and the card stays empty. Both observers use the
        // view lifecycle owner, so they are removed when the view is destroyed and do not pile up
        // when the view is created again.
        TwsCommandViewModel viewModel = getViewModel();
        if (viewModel == null) {
            return;
        }

        //官方指令
        viewModel.officialSkillList.observe(getViewLifecycleOwner(), TwsQuickCommandFragment.this::updateExampleList);
        //历史指令
        viewModel.historySkillList.observe(getViewLifecycleOwner(), TwsQuickCommandFragment.this::updateOfficialList);
    }

    /**
     * 更新官方指令列表
     *
     * @param exampleData exampleData
     */
    private void updateExampleList(List<SkillDetailBean> exampleData) {
        // Replaced wholesale on each emission; a null or empty value leaves exampleList empty and
        // clears the card's official recycler.
        exampleList.clear();
        if (exampleData != null && exampleData.size() > 0) {
            exampleList.addAll(exampleData);
        }
        // false routes the list to the card's official recycler. The card copies the entries into
        // its own list, so later edits to exampleList reach the adapter only through the next
        // call.
        cardView.updateCommands(exampleList, false);
    }

    /**
     * 更新历史指令列表
     *
     * @param officialData officialData
     */
    private void updateOfficialList(List<SkillDetailBean> officialData) {
        // Mirrors historySkillList. Unlike the official side, an empty list is copied as is.
        officialList.clear();
        if (officialData != null) {
            officialList.addAll(officialData);
        }
        // true routes the list to the card's history recycler.
        cardView.updateCommands(officialList, true);
    }

    /**
     * 设置和加载指令数据
     */
    private void setupCommandData() {
        // The official half runs first, then the history half; each one starts its load and then
        // observes its checked position.
        setupExampleCommands();
        setupOfficialCommands();
    }

    /**
     * 配置官方指令
     */
    private void setupExampleCommands() {
        TwsCommandViewModel viewModel = getViewModel();
        if (viewModel == null) {
            return;
        }

        loadExampleCommands(viewModel);
        observeCommandPosition(viewModel);

    }

    private MacBean getMacBean(TwsCommandViewModel viewModel) {
        // Caches only a non-null result.
        if (macBean == null) {
            macBean = viewModel.getMacBean();
        }
        return macBean;
    }

    /**
     * 观察官方指令选中位置变化
     *
     * @param viewModel viewModel
     */
    private void observeCommandPosition(TwsCommandViewModel viewModel) {
        // Every emission is treated as a selection, including the current value that LiveData
        // replays when observation starts.
        viewModel.officialCheckedPosition.observe(getViewLifecycleOwner(), integer -> {
            onExampleSelected(viewModel, integer);
        });
    }

    /**
     * 处理官方指令选中
     *
     * @param viewModel viewModel
     * @param position  position
     */
    private void onExampleSelected(TwsCommandViewModel viewModel, Integer position) {
        // Positions index exampleList, the copy of officialSkillList. null, -1 and indexes past
        // the end (e.g. 3 when the list holds 3 items) are ignored, so a selection that arrives
        // before its list is dropped.
        if (position == null || position == -1 || position >= exampleList.size()) {
            return;
        }

        SkillDetailBean selectedBean = exampleList.get(position);
        // Only an unchecked bean is saved, so picking the row that is already checked causes no
        // write and no reload. The flag is set on the shared bean object before the save starts.
        if (!TextUtils.equals(selectedBean.getChecked(), "checked")) {
            selectedBean.setChecked("checked");
            saveChecked(viewModel, selectedBean);
        }
    }

    /**
     * 配置历史指令
     */
    private void setupOfficialCommands() {
        TwsCommandViewModel viewModel = getViewModel();
        if (viewModel == null) {
            return;
        }

        loadOfficialCommands(viewModel);
        observeCommandType(viewModel);
    }

    @Override
    public void onChanged() {

    }

    /**
     * 监听历史指令选中位置变化
     *
     * @param viewModel viewModel
     */
    private void observeCommandType(TwsCommandViewModel viewModel) {
        viewModel.historyCheckedPosition.observe(getViewLifecycleOwner(), integer -> {
            onOfficialSelected(viewModel, integer);
        });
    }

    /**
     * 处理历史指令选中
     *
     * @param viewModel viewModel
     * @param position  position
     */
    private void onOfficialSelected(TwsCommandViewModel viewModel, Integer position) {
        // Same rules as onExampleSelected, but the position indexes officialList, the copy of
        // historySkillList.
        if (position == null || position == -1 || position >= officialList.size()) {
            return;
        }

        SkillDetailBean selectedBean = officialList.get(position);
        if (!TextUtils.equals(selectedBean.getChecked(), "checked")) {
            selectedBean.setChecked("checked");
            saveChecked(viewModel, selectedBean);
        }
    }

    /**
     * 保存选中状态
     *
     * @param viewModel viewModel
     * @param bean      bean
     */
    private void saveChecked(TwsCommandViewModel viewModel, SkillDetailBean bean) {
        //更新选中状态
        viewModel.updateCheckedCommand(bean).compose(
                AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle()).subscribeOn(
                        SchedulerProvider.getIoScheduler()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkedNum -> {
                    // The update runs on the IO scheduler and this callback runs on the main
                    // thread. The subscription is tied to the fragment lifecycle, and errors are
                    // only logged.
                    onCheckedSaved(viewModel, bean, checkedNum);
                }, TwsQuickCommandFragment::logHistoryError);
    }

    /**
     * 保存选中状态成功后的处理
     *
     * @param viewModel viewModel
     * @param bean      bean
     * @param checkedNum checkedNum
     */
    private void onCheckedSaved(TwsCommandViewModel viewModel, SkillDetailBean bean, Integer checkedNum) throws Exception {
        // A count of 0 only logs. Any other count reloads both lists and passes the chosen bean to
        // refreshCommandList. Both selection paths read the bean before saving it, so it is never
        // null here.
        if (checkedNum == 0) {
            LogUtils2.debug(TAG, "update quick command checked num is 0");
        } else {
            //刷新历史指令
            loadOfficialCommands(viewModel);
            //刷新官方指令
            loadExampleCommands(viewModel);
            if (bean != null) {
                viewModel.refreshCommandList(bean);
            }
        }
    }

    private static void logHistoryError(Throwable throwable) throws Exception {
        LogUtils2.error(TAG, "get TwsHistorySkillList error", throwable);
    }

    /**
     * 加载官方指令
     */
    public void loadExampleCommands(TwsCommandViewModel viewModel) {
        // With no MacBean, or with both MACs empty, an empty list is posted instead of running a
        // query. postValue delivers it on the main thread later, so the card clears
        // asynchronously.
        MacBean macBean = getMacBean(viewModel);
        if (macBean == null || (TextUtils.isEmpty(macBean.getLocalMac())
                && TextUtils.isEmpty(macBean.getRemoteMac()))) {
            viewModel.officialSkillList.postValue(new ArrayList<>());
            return;
        }

        // Read before the query starts, so onExampleLoaded judges the result by the version stored
        // at call time. 0 is the default, and stays in place until an initial load succeeds.
        int oldVersion = (int) AgentPreferences.getValue("tws_official_cmd_file", "tws_official_cmd_version", 0);

        // "yes" asks queryCommandList for this side; loadOfficialCommands passes "no" for the
        // history side.
        viewModel.queryCommandList(macBean, "yes")
                .compose(AndroidLifecycle.createLifecycleProvider(this)
                        .bindToLifecycle())
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(exampleOfficialSkillBeans -> {
                    onExampleLoaded(oldVersion, viewModel, exampleOfficialSkillBeans);
                }, throwable -> {
                    onExampleLoadError(viewModel, throwable);
                });
    }

    /**
     * 官方指令加载完成处理
     *
     * @param oldVersion oldVersion
     * @param viewModel  viewModel
     * @param exampleOfficialSkillBeans exampleOfficialSkillBeans
     */
    private void onExampleLoaded(int oldVersion, TwsCommandViewModel viewModel,
                                 List<SkillDetailBean> exampleOfficialSkillBeans) throws Exception {
        // Example: on the first run oldVersion is 0, so even a non-empty result is discarded,
        // deleteOfficialCommand is called and the initial set is loaded, which writes version 1 on
        // success. Later, with version 1, a non-empty result is shown directly, and a null or
        // empty one falls back to the initial set.
        boolean isDefault = oldVersion == 0;

        if (exampleOfficialSkillBeans != null && exampleOfficialSkillBeans.size() > 0 && !isDefault) {
            viewModel.officialSkillList.setValue(exampleOfficialSkillBeans);
            LogUtils2.debug(TAG, "TwsOfficialSkillList size is" + exampleOfficialSkillBeans.size());
        } else {
            if (isDefault) {
                LogUtils2.debug(TAG, "delete default version");
                viewModel.deleteOfficialCommand();
            }
            loadInitOfficialCommands(viewModel);
        }
    }

    /**
     * 官方指令加载失败处理
     *
     * @param viewModel viewModel
     * @param throwable throwable
     */
    private void onExampleLoadError(TwsCommandViewModel viewModel, Throwable throwable) throws Exception {
        // A failed query falls back to the initial set, the same as an empty result.
        loadInitOfficialCommands(viewModel);
        LogUtils2.error(TAG, "get TwsOfficialSkillList error", throwable);
    }

    /**
     * 加载初始官方指令
     */
    private void loadInitOfficialCommands(TwsCommandViewModel viewModel) {
        if (viewModel == null) {
            return;
        }

        // Errors are only logged and leave officialSkillList unchanged.
        viewModel.getInitOfficialCommands().compose(
                AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle())
                .subscribeOn(SchedulerProvider.getIoScheduler()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(twsHistorySkillBeans -> {
                    onInitOfficialLoaded(viewModel, twsHistorySkillBeans);
                }, TwsQuickCommandFragment::onInitOfficialError);
    }

    /**
     * 初始官方技能加载完成
     *
     * @param viewModel             viewModel
     * @param twsHistorySkillBeans twsHistorySkillBeans
     */
    private static void onInitOfficialLoaded(TwsCommandViewModel viewModel,
                                             List<SkillDetailBean> twsHistorySkillBeans) throws Exception {
        // A null or empty initial set changes nothing and leaves the version as it was. While it
        // is still 0, the next load repeats the delete and the initial load.
        if (twsHistorySkillBeans != null && twsHistorySkillBeans.size() > 0) {
            viewModel.officialSkillList.setValue(twsHistorySkillBeans);
            LogUtils2.debug(TAG, "the init TwsHistorySkillList size is" + twsHistorySkillBeans.size());
            // Version 1 makes later onExampleLoaded calls accept query results.
            AgentPreferences.putValue("tws_official_cmd_file", "tws_official_cmd_version", 1);
        }
    }

    /**
     * 初始官方技能加载失败
     *
     * @param throwable throwable
     */
    private static void onInitOfficialError(Throwable throwable) throws Exception {
        LogUtils2.error(TAG, "get the init TwsHistorySkillList error", throwable);
    }

    /**
     * 加载历史指令
     *
     * @param viewModel viewModel
     */
    public void loadOfficialCommands(TwsCommandViewModel viewModel) {
        MacBean macBean = getMacBean(viewModel);
        // Same MAC guard as loadExampleCommands, posting an empty history list instead.
        if (macBean == null || (TextUtils.isEmpty(macBean.getLocalMac())
                && TextUtils.isEmpty(macBean.getRemoteMac()))) {
            viewModel.historySkillList.postValue(new ArrayList<>());
            return;
        }

        viewModel.queryCommandList(macBean, "no")
                .compose(AndroidLifecycle.createLifecycleProvider(this)
                        .bindToLifecycle())
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(officialSkillBeans -> {
                    onOfficialLoaded(viewModel, officialSkillBeans);
                }, TwsQuickCommandFragment::onOfficialLoadError);
    }

    /**
     * 历史指令加载完成
     *
     * @param viewModel           viewModel
     * @param officialSkillBeans officialSkillBeans
     */
    private static void onOfficialLoaded(TwsCommandViewModel viewModel,
                                         List<SkillDetailBean> officialSkillBeans) throws Exception {
        // There is no fallback on this side; an empty result is shown as is and only null is
        // skipped.
        if (officialSkillBeans != null) {
            viewModel.historySkillList.setValue(officialSkillBeans);
            LogUtils2.debug(TAG, "TwsHistorySkillList size is" + officialSkillBeans.size());
        }
    }

    /**
     * 历史指令加载失败
     *
     * @param throwable throwable
     */
    private static void onOfficialLoadError(Throwable throwable) throws Exception {
        LogUtils2.error(TAG, "get TwsHistorySkillList error", throwable);
    }

    /**
     * The manager's start and stop callbacks both trigger a full reload of both lists.
     */
    @Override
    public void onStarted() {
        refreshCommands();
    }

    @Override
    public void onStopped() {
        refreshCommands();
    }

    private void refreshCommands() {
        // Clearing the cache makes getMacBean read the view model again, so the reload uses its
        // current MacBean.
        macBean = null;
        TwsCommandViewModel viewModel = getViewModel();
        if (viewModel != null) {
            loadExampleCommands(viewModel);
            loadOfficialCommands(viewModel);
        }
    }
}
