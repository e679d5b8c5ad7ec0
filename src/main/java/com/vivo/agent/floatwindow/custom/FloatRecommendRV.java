/*
 * Shows a horizontal row of suggested commands under the floating assistant window and reports
 * which ones were seen and used. Data enters three ways: recommendation strings via
 * setmRecommendList followed by show2/showView with isRecommend true, a ready list via setList, or
 * commands that showQueryCommend3 loads from RecommendCommandList. Each way fills the shared
 * mFloatMainQueryList. updateLayout then either builds the layout manager, decorations and adapter
 * on its first call or refreshes the adapter on later calls. mLastCompletelyVisibleIndex marks how
 * far exposure has been reported, so scrolling reports only newly visible items; hide sends the
 * adapter's command log and resets that mark.
 */
package com.vivo.agent.floatwindow.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.TranslateYAnimation;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.recommandcommand.RecommendCommandUtil;
import com.vivo.agent.floatwindow.recommandcommand.adapter.FloatMainQueryAdapter;
import com.vivo.agent.floatwindow.recommandcommand.model.CommandType;
import com.vivo.agent.floatwindow.recommandcommand.model.RecommendCommandList;
import com.vivo.agent.floatwindow.util.FullRecommendItemDecoration;
import com.vivo.agent.model.AppIdManager;
import com.vivo.agent.model.bean.HotComandBean;
import com.vivo.agent.offline.ModelManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatRecommendRV extends RecyclerView {
    private final String TAG = "MinFloat-FloatRecommendRV";
    private final int maxRecommendCount = 6;
    /**
     * Filled and read on the main thread. Iterating a synchronized list still needs an explicit
     * lock on it, which the report loops take.
     */
    private final List<HotComandBean> mFloatMainQueryList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Built at field initialisation; its horizontal orientation is set only in the first
     * updateLayout call, which also attaches it.
     */
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
    private FloatMainQueryAdapter mFloatMainQueryAdapter;
    private List<String> mRecommendList = new ArrayList<>();
    /**
     * Copied from the updateLayout argument; it decides the visibility gate in showView, the
     * report "source" and whether hide sends the command log.
     */
    private boolean isFullRecommendView = false;
    /**
     * Turned on by showView and off by hide in full mode; showRecommend2 does nothing in full mode
     * while this is false.
     */
    private boolean isShowFullRecommendView = false;
    /**
     * Index of the last item already reported as exposed; -1 means none, so the next report starts
     * at index 0.
     */
    private int mLastCompletelyVisibleIndex = -1;
    /**
     * Set by showView/showCommand before the list is built; it decides whether scroll-idle and
     * layout callbacks report exposure.
     */
    private boolean isRecommend = false;
    private AnimationSet recommendShowAnim;
    private PathInterpolator mShowInterpolator = new PathInterpolator(0.3f, 0.977f, 0.32f, 1.0f);
    private LinearInterpolator mAlphaInterpolator = new LinearInterpolator();
    /**
     * Start offset of the slide-in, 33dp converted to pixels; the view slides from this offset up
     * to 0.
     */
    private float mTranslateDistance = DensityUtils.dpToPx(AgentApplication.getAppContext(), 33);

    public FloatRecommendRV(@NonNull Context context) {
        super(context);
    }

    public FloatRecommendRV(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatRecommendRV(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the list and reports every entry as exposed at once; with 4 entries the mark is
     * reset to -1 and reportRecommendData(3) covers indexes 0 to 3. The adapter is not refreshed
     * here.
     */
    public void setList(List<HotComandBean> commandList) {
        mFloatMainQueryList.clear();
        mFloatMainQueryList.addAll(commandList);
        mLastCompletelyVisibleIndex = -1;
        reportRecommendData(commandList.size() - 1);
    }

    /**
     * The first call does one-time setup: listeners, decoration and an adapter whose type comes
     * from the current mode. Later calls only scroll back and refresh, so the type and decoration
     * picked first stay even if isFullRecommendView changes.
     */
    public void updateLayout(boolean isFullRecommendView) {
        LogUtils2.d(TAG, "updateLayout isRecommend: "+isRecommend+", mFloatMainQueryAdapter: "+mFloatMainQueryAdapter+", isFull: "+isFullRecommendView+", mFloatMainQueryList: "+mFloatMainQueryList);
        this.isFullRecommendView = isFullRecommendView;
        if (mFloatMainQueryAdapter == null) {
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            setLayoutManager(mLayoutManager);
            setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            addOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only horizontal movement in the non-full view restarts the disappear timer
                    // and sends the TTS-start signal; vertical or zero deltas are ignored.
                    if (dx != 0 && !FloatRecommendRV.this.isFullRecommendView) {
                        MinFloatDisappearEngine.getInstance().startTimer(6000, 4, false);
                        AgentServiceManager.getInstance().sendRecognizeTTSStart(7);
                    }
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    LogUtils2.d(TAG, "onScrollStateChanged newState: " + newState+", isRecommend: "+isRecommend);
                    if (isRecommend) {
                        // Reporting waits for the idle state, so a fling sends one report with the
                        // final last visible position instead of one per frame.
                        if (newState == SCROLL_STATE_IDLE) {
                            reportRecommendData(mLayoutManager.findLastVisibleItemPosition());
                        }
                    }
                }
            });
            // Flip state 1 sizes the decoration from the flip-screen context, 4dp line and 16dp
            // divider. Otherwise the line is 4dp on tablets and 5dp elsewhere, with -1 as the
            // second argument.
            if (DeviceUtils.getFlipState() == 1) {
                int dividerWidth = DensityUtils.dipToPxWithContext(16, DeviceUtils.getFlipContext());
                int lineWidth = DensityUtils.dipToPxWithContext(4,  DeviceUtils.getFlipContext());
                FullRecommendItemDecoration divider = new FullRecommendItemDecoration(lineWidth,dividerWidth);
                addItemDecoration(divider);
            } else {
                addItemDecoration(new FullRecommendItemDecoration(DensityUtils.dpToPx(AgentApplication.getAppContext(), (DeviceUtils.isTablet() ? 4 : 5)), -1));
            }

            // Adapter type: 1 for the full view, else 2 when flip state is 1, else 0.
            int type;
            if (this.isFullRecommendView) {
                type = 1;
            } else {
                if (DeviceUtils.getFlipState() == 1) {
                    type = 2;
                } else {
                    type = 0;
                }
            }
            // The adapter gets the same list instance, so later clear/add calls change what it
            // shows once it is notified.
            mFloatMainQueryAdapter = new FloatMainQueryAdapter(mFloatMainQueryList, type);
            setAdapter(mFloatMainQueryAdapter);
            if (isRecommend) {
                // Before the first layout findLastVisibleItemPosition returns -1 (NO_POSITION),
                // which reportRecommendData would ignore. The report waits for one global layout,
                // and the listener removes itself so it runs once.
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        LogUtils2.d(TAG, "onGlobalLayout");
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        reportRecommendData(mLayoutManager.findLastVisibleItemPosition());
                    }
                });
            }
        } else {
            // Back to the start so the visible range, and the exposure report based on it, matches
            // the new data.
            scrollToPosition(0);
            mFloatMainQueryAdapter.updateCommandList(mFloatMainQueryList);
            mFloatMainQueryAdapter.notifyDataSetChanged();
            if (isRecommend) {
                // If a layout already exists, report at once; a -1 position means nothing is laid
                // out yet, so the report waits for the next layout.
                if (mLayoutManager.findLastVisibleItemPosition() >= 0){
                    reportRecommendData(mLayoutManager.findLastVisibleItemPosition());
                } else{
                    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            LogUtils2.d(TAG, "onGlobalLayout");
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            reportRecommendData(mLayoutManager.findLastVisibleItemPosition());
                        }
                    });
                }

            }
        }
    }

    /**
     * Same as showView with offline false, so the non-recommend path loads commands on the IO
     * scheduler.
     */
    public void show2(boolean isRecommend, boolean isAnim) {
        showView(isRecommend, isAnim, false);
    }

    public void showView(boolean isRecommend, boolean isAnim, boolean offline) {
        LogUtils2.d(TAG, "show: " + isRecommend);
        if (isFullRecommendView) {
            isShowFullRecommendView = true;
        }

        // The full view skips this gate. Otherwise showing is refused when neither the min float
        // view is attached nor float view 9 is showing, in dictation mode, or in landscape on a
        // fold inner screen of a non-tablet.
        if ((!isFullRecommendView) && ((!FloatWindowManager.getInstance().isMinFloatViewAttached() && !FloatViewManager.getInstance().isShowing(9, null))
                || FloatWindowManager.getInstance().isDictationMode2()
                || (SpecialStateBaseUtil.isLandscape() && (!DeviceUtils.isTablet() && DeviceUtils.isFoldInnerScreen())))) {
            LogUtils2.i(TAG, "show() failed!");
            return;
        }
        // Stored before building the list, because updateLayout and the scroll listener read it to
        // decide on reporting.
        this.isRecommend = isRecommend;
        if (isRecommend) {
            showRecommend2(isAnim);
        } else {
            showQueryCommend3(isAnim, offline);
        }
    }

    /**
     * Stricter gate than showView: the min float view must be attached, and landscape on any
     * non-tablet is refused. The non-recommend path shows the current list instead of loading one.
     */
    public void showCommand(boolean isRecommend, boolean isAnim) {
        LogUtils2.d(TAG, "show: " + isRecommend);
        if (!FloatWindowManager.getInstance().isMinFloatViewAttached() || FloatWindowManager.getInstance().isDictationMode2() || (!DeviceUtils.isTablet() && SpecialStateBaseUtil.isLandscape())) {
            LogUtils2.i(TAG, "show() failed!");
            return;
        }
        this.isRecommend = isRecommend;
        if (isRecommend) {
            showRecommend2(isAnim);
        } else {
            showHotSkillExt2(isAnim);
        }
    }

    public void hide() {
        LogUtils2.d(TAG, "hide");
        if (isFullRecommendView) {
            isShowFullRecommendView = false;
        }
        // Reports only when the view was visible, so a second hide in a row sends nothing and
        // leaves the mark alone. The full view skips the command log but still resets the mark.
        if (getVisibility() == VISIBLE) {
            if (!isFullRecommendView) {
                // 上报数据。
                reportHotCommandData();
            }
            resetLastCompletelyVisibleIndex();
        }
        // Stops a running show animation before the view becomes GONE.
        clearAnimation();
        setVisibility(GONE);
    }

    private void showRecommend2(boolean isAnim) {
        LogUtils2.d(TAG, "showRecommend(): " + mRecommendList + ", isFullRecommendView = " + isFullRecommendView + ", isShowFullRecommendView = " + isShowFullRecommendView);
        // In full mode the list is rebuilt only while the full view is marked shown, which
        // prevents refilling after hide.
        if (isFullRecommendView && !isShowFullRecommendView) {
            return;
        }
        mFloatMainQueryList.clear();
        // The list is replaced, so the mark returns to -1 and every new item can be reported
        // again.
        mLastCompletelyVisibleIndex = -1;
        if (mRecommendList != null && mRecommendList.size() > 0) {
            for (String item : mRecommendList) {
                HotComandBean hotCommand = RecommendCommandUtil.INSTANCE.toHotCommand(item);
                hotCommand.setRecommendData(true);
                if (hotCommand != null) {
                    mFloatMainQueryList.add(hotCommand);
                }
            }
            LogUtils2.d(TAG, "withAnim: " + isAnim + ", update recommend: " + mFloatMainQueryList);
            // The list is handed to DataReportUtil before the layout refresh, and only when
            // recommendations exist.
            DataReportUtil.getInstance().setHotCommands(mFloatMainQueryList);
            updateLayout(isFullRecommendView);
            // Adapter reporting stays off until the show animation ends; without animation it is
            // turned back on right away.
            mFloatMainQueryAdapter.setReportEnabled(false);
            setVisibility(VISIBLE);
            if (isAnim) {
                clearAnimation();
                // getRecommendShowAnim keeps a strong reference in the recommendShowAnim field, so
                // the weak reference still resolves here. The listener replaces any earlier one on
                // that shared set.
                WeakReference<AnimationSet> animRef = new WeakReference<>(getRecommendShowAnim());
                AnimationSet recommendShowAnim = animRef.get();
                if (recommendShowAnim != null) {
                    startAnimation(recommendShowAnim);
                    recommendShowAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            LogUtils2.d(TAG, "start animation , forbid click");
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mFloatMainQueryAdapter.setReportEnabled(true);
                            LogUtils2.d(TAG, "end animation , allow click");
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            } else {
                mFloatMainQueryAdapter.setReportEnabled(true);
            }
        } else {
            // With no recommendations the cleared list is still pushed to the adapter before the
            // view becomes GONE.
            updateLayout(isFullRecommendView);
            setVisibility(GONE);
        }
    }

    /**
     * Always passes false to updateLayout, which also resets isFullRecommendView. An empty result
     * gives INVISIBLE, which keeps the layout space, unlike hide's GONE.
     */
    private void setVisibilityWithAnim(boolean hasRes, boolean withAnim) {
        if (hasRes) {
            updateLayout(false);
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
            if (withAnim) {
                clearAnimation();
                startAnimation(getRecommendShowAnim());
            }
        } else {
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Offline mode shows the current list as it is. Online mode loads on the IO scheduler, then
     * converts and shows on the main thread, where the adapter reads the list. onQueryFinished is
     * called on every path, including errors.
     */
    private void showQueryCommend3(boolean withAnim, boolean offline) {
        LogUtils2.d(TAG, "showQueryCommend() withAnim: " + withAnim + ",  offline " + offline);
        if (offline) {
            // Offline uses whatever the list already holds, such as data from setList; nothing is
            // loaded.
            boolean hasRes = mFloatMainQueryList != null && mFloatMainQueryList.size() > 0;
            if (hasRes) {
                DataReportUtil.getInstance().setHotCommands(mFloatMainQueryList);
            }
            setVisibilityWithAnim(hasRes, withAnim);
            RecommendCommandList.RecommendCommandFactory.onQueryFinished(CommandType.FloatWinCommandType.INSTANCE);
        } else {
            // Load the commands off the main thread, then fill the list and show them on the main thread
            Single.fromCallable(() -> loadSkillModel())
                    .subscribeOn(SchedulerProvider.getIoScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(beans -> convertSkills(beans))
                    .subscribe(hasRes -> onQuerySuccess(withAnim, hasRes), error -> onQueryError(error));
        }
    }

    /**
     * Runs on the IO scheduler; an exception thrown here reaches onQueryError instead of the
     * success path.
     */
    private static RecommendCommandList loadSkillModel() throws Exception {
        return RecommendCommandList.RecommendCommandFactory.load(CommandType.FloatWinCommandType.INSTANCE);
    }

    /**
     * Runs on the main thread and replaces the shared list. Each entry gets id 0 and is marked as
     * non-recommend data. An empty command list yields false.
     */
    private Boolean convertSkills(RecommendCommandList beans) throws Exception {
        List<RecommendCommandList.RecommendCommand> skills = beans.getCommands();
        LogUtils2.d(TAG, "skillBeans length:" + skills.size());
        mFloatMainQueryList.clear();
        HotComandBean localHotCommand;
        for (RecommendCommandList.RecommendCommand skill : skills) {
            localHotCommand = new HotComandBean(0, skill.getContent());
            // URLs are copied only when non-empty, so empty ones leave the bean's own values.
            if (!TextUtils.isEmpty(skill.getImgUrl())) {
                localHotCommand.setFileUrl(skill.getImgUrl());
            }
            if (!TextUtils.isEmpty(skill.getBackgroundUrl())) {
                localHotCommand.setBackgroundUrl(skill.getBackgroundUrl());
            }
            localHotCommand.setRecommendData(false);
            LogUtils2.d(TAG, "" + localHotCommand);
            mFloatMainQueryList.add(localHotCommand);
        }
        LogUtils2.d(TAG, "mFloatMainQueryList: " + mFloatMainQueryList);
        final boolean hasRes = mFloatMainQueryList != null && mFloatMainQueryList.size() > 0;
        if (hasRes) {
            DataReportUtil.getInstance().setHotCommands(mFloatMainQueryList);
        }
        return hasRes;
    }

    private void onQuerySuccess(boolean withAnim, Boolean hasRes) throws Exception {
        LogUtils2.d(TAG, "showQueryCommend hasRes = " + hasRes);
        // Success path: visibility follows the converted result, then the factory is told the
        // query finished.
        setVisibilityWithAnim(hasRes, withAnim);
        RecommendCommandList.RecommendCommandFactory.onQueryFinished(CommandType.FloatWinCommandType.INSTANCE);
    }

    /**
     * The error path only signals completion and logs; visibility and list contents stay as
     * convertSkills or earlier calls left them.
     */
    private void onQueryError(Throwable error) throws Exception {
        RecommendCommandList.RecommendCommandFactory.onQueryFinished(CommandType.FloatWinCommandType.INSTANCE);
        LogUtils2.e(TAG, "showQueryCommend: " + error.getMessage(), error);
    }


    private void showHotSkillExt2(boolean withAnim) {
        LogUtils2.d(TAG, "showHotSkillExt()");
        // Shows the current list without loading. Every entry is reported as exposed at once: with
        // 3 items the mark resets to -1 and reportRecommendData(2) covers indexes 0 to 2.
        boolean hasRes = mFloatMainQueryList != null && mFloatMainQueryList.size() > 0;
        if (hasRes) {
            mLastCompletelyVisibleIndex = -1;
            reportRecommendData(mFloatMainQueryList.size() - 1);
            DataReportUtil.getInstance().setHotCommands(mFloatMainQueryList);
            LogUtils2.d(TAG, "showHotSkillExt hasRes = " + hasRes);
            setVisibilityWithAnim(hasRes, withAnim);
        } else {
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Reports items after the mark up to the given index. Each content is pipe-joined, and
     * business_content pairs the 1-based position with the content. With mark -1, index 2 and
     * contents A, B, C it sends "A|B|C" and "1#A|2#B|3#C". A later call with 4 sends only D and E
     * as "4#D|5#E". An index at or below the mark sends nothing.
     */
    public void reportRecommendData(int lastVisibleItemIndex) {
        if (!canReport()) {
            LogUtils2.e(TAG, "FloatRecommendRv reportRecommendData Error , report interrupt");
            return;
        }
        LogUtils2.d(TAG, "reportRecommendData, mLastCompletelyVisibleIndex: " + mLastCompletelyVisibleIndex + ", index: " + lastVisibleItemIndex);
        StringBuilder command = new StringBuilder();
        StringBuilder ordercontent = new StringBuilder(); //序号+上报数据
        if (mFloatMainQueryList.size() > 0 && lastVisibleItemIndex > mLastCompletelyVisibleIndex) {
            Map<String, String> queryList = new HashMap<>();
            synchronized (mFloatMainQueryList) {
                // Clamped to the list end, so a visible position from older, longer data cannot
                // index past the current list.
                int lastIndex = Math.min(lastVisibleItemIndex, mFloatMainQueryList.size() - 1);
                for (int i = mLastCompletelyVisibleIndex + 1; i <= lastIndex; i++) {
                    String content = mFloatMainQueryList.get(i).getContent();
                    LogUtils2.d(TAG, "i: " + i + ", content: " + content);
                    if (TextUtils.isEmpty(command)) {
                        command.append(content);
                        ordercontent.append(i + 1);
                        ordercontent.append("#");
                        ordercontent.append(content);
                    } else {
                        command.append("|");
                        command.append(content);
                        ordercontent.append("|");
                        ordercontent.append(i + 1);
                        ordercontent.append("#");
                        ordercontent.append(content);
                    }
                }
            }

            LogUtils2.d(TAG, "command: " + command);
            queryList.put("type", "3");
            queryList.put("content", command.toString());
            queryList.put("business_content", ordercontent.toString());
            queryList.put("pro_id", AppIdManager.getInstance().getProId());
            // The action is split at its first dot, giving "dropping" (before) and "intension"
            // (after); "qa.general_qa" gives qa and general_qa. With no dot or no payload both are
            // empty, and query comes from the nlg "asr" entry when present.
            LocalSceneItem item = EventDispatcher.getInstance().getCurrentVerticalPayloadNotClear();
            String action = "";
            String intention = "";
            String slot = "";
            String query = "";
            if (item != null) {
                action = item.getAction();
                if (item.getNlg() != null) {
                    if (item.getNlg().containsKey("asr")) {
                        query = item.getNlg().get("asr");
                    }
                }
            }
            if (!TextUtils.isEmpty(action)) {
                final int index = action.indexOf(".");
                if (index >= 0) {
                    slot = action.substring(0, index);
                    intention = action.substring(index + 1);
                }
            }
            queryList.put("dropping", slot);
            queryList.put("intension", intention);
            queryList.put("query", query);
            queryList.put("sessionid", AgentSessionInfo.getRequestId());
            if (isFullRecommendView) {
                // Source is 1 for the full view and 0 otherwise.
                queryList.put("source", "1");
            } else {
                queryList.put("source", "0");
            }

            // Second-level fields are added only for the qa slot. general_qa reads service_scene
            // and service_intent from the payload slots, baidu_qa uses srcIntentKey for both, and
            // any other qa intention is copied into both.
            if ("qa".equals(slot) && "general_qa".equals(intention)) {
                queryList.put("drooping_2", item != null ? item.getSlot().get("service_scene") : null);
                queryList.put("intent_2", item != null ? item.getSlot().get("service_intent") : null);
            } else if ("qa".equals(slot) && "baidu_qa".equals(intention)) {
                queryList.put("drooping_2", item != null ? item.getSlot().get("srcIntentKey") : null);
                queryList.put("intent_2", item != null ? item.getSlot().get("srcIntentKey") : null);
            } else if ("qa".equals(slot)) {
                queryList.put("drooping_2", intention);
                queryList.put("intent_2", intention);
            }

            DataReportUtil.getInstance().scheduleReport("067|001|02|032", queryList);
            // The mark takes the passed index, not the clamped one, so an index past the end also
            // blocks items appended up to that index.
            mLastCompletelyVisibleIndex = lastVisibleItemIndex;
        }
    }

    /**
     * Sends the adapter's command log together with the whole list: ids joined by "^" and 1-based
     * positions placed straight before each content, e.g. "1A^2B". The log is then emptied, so the
     * same entries are not sent twice.
     */
    public void reportHotCommandData() {
        if (!canReport()) {
            LogUtils2.e(TAG, "FloatRecommendRv reportHotCommandData Error , report interrupt");
            return;
        }
        if (mFloatMainQueryAdapter == null || TextUtils.isEmpty(mFloatMainQueryAdapter.getCommandLog())) {
            return;
        }

        Map<String, String> reportMap = new HashMap<String, String>();
        reportMap.put("content", mFloatMainQueryAdapter.getCommandLog().toString());
        reportMap.put("type", "01");
        // Source 8 when the page id is "10", 6 otherwise.
        if (AgentSessionInfo.getPageId().equals("10")) {
            reportMap.put("source", "8");
        } else {
            reportMap.put("source", "6");
        }
        synchronized (mFloatMainQueryList) {
            StringBuilder id = new StringBuilder();
            StringBuilder content = new StringBuilder();
            List<HotComandBean> tempDataList = mFloatMainQueryList;
            int size = tempDataList.size();
            for (int i = 0; i < size; i++) {
                if (i != 0) {
                    id.append("^");
                    content.append("^");
                }
                id.append(tempDataList.get(i).getId());
                content.append(i + 1).append(tempDataList.get(i).getContent());
            }
            reportMap.put("orderid", id.toString());
            reportMap.put("business_content", content.toString());
        }
        String lastRespFromCloudQuestion = AppIdManager.getInstance().getSessionValue();
        // app_id is added only when the session value is non-empty.
        if (!TextUtils.isEmpty(lastRespFromCloudQuestion)) {
            reportMap.put("app_id", lastRespFromCloudQuestion);
        }
        DataReportUtil.getInstance().scheduleReport("041|001|02|032", reportMap);
        mFloatMainQueryAdapter.getCommandLog().setLength(0);
    }

    /**
     * False on an empty list. Also false when the first entry equals the network_setting string
     * resource and the offline model is not ready; any other first entry allows reporting.
     */
    private boolean canReport() {
        if (mFloatMainQueryList.size() == 0) {
            return false;
        }
        String firstCommand = mFloatMainQueryList.get(0).getContent();
        return !AgentApplication.getAppContext().getString(R.string.network_setting).equals(firstCommand) || ModelManager.getInstance(AgentApplication.getAppContext()).isOfflineModelReady();
    }

    /**
     * Keeps the caller's list reference; it is read only by the next showRecommend2 call.
     */
    public void setmRecommendList(List<String> mRecommendList) {
        LogUtils2.d(TAG, "setmRecommendList: " + mRecommendList);
        this.mRecommendList = mRecommendList;
    }

    public void resetLastCompletelyVisibleIndex() {
        LogUtils2.d(TAG, "resetLastCompletelyVisibleIndex!");
        mLastCompletelyVisibleIndex = -1;
    }

    /**
     * Requires a prior updateLayout, because the adapter is null until its first call; the same
     * holds for resumeAdapter.
     */
    public void pauseAdapter() {
        mFloatMainQueryAdapter.pause();
    }

    public void resumeAdapter() {
        mFloatMainQueryAdapter.resume();
    }

    /**
     * Built once and reused. The view slides from the 33dp offset to 0 over 500ms on the path
     * curve while fading in over 150ms linearly. AnimationSet(false) lets each part keep its own
     * interpolator, and both start after 50ms.
     */
    public AnimationSet getRecommendShowAnim() {
        if (recommendShowAnim == null) {
            TranslateYAnimation translateYAnimation = new TranslateYAnimation(mTranslateDistance, 0);
            translateYAnimation.setDuration(500);
            translateYAnimation.setInterpolator(mShowInterpolator);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(150);
            alphaAnimation.setInterpolator(mAlphaInterpolator);
            recommendShowAnim = new AnimationSet(false);
            recommendShowAnim.addAnimation(translateYAnimation);
            recommendShowAnim.addAnimation(alphaAnimation);
            recommendShowAnim.setStartOffset(50);
        }
        return recommendShowAnim;
    }
}
