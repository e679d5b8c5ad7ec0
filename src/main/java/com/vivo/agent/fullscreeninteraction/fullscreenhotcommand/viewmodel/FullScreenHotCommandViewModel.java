/*
 * Fills a RecyclerView of suggested voice commands and swaps each new list in with a fade-out,
 * then a fade-in. Lists come from four sources: the on-device offline model (loadCommands), a
 * paged server endpoint keyed by a "sort" page number (refreshCommands), a key-value cache of
 * earlier server responses, or five built-in defaults. Three counters track the page this instance
 * started at, the page to request or read next, and how far online paging got. saveSort persists
 * that last counter for the next instance. Rx results, including cache writes, are handled on the
 * main thread.
 */
package com.vivo.agent.fullscreeninteraction.fullscreenhotcommand.viewmodel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.common.BaseAgentComponent;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.CommonParamsUtils;
import com.vivo.agent.fullscreeninteraction.animation.FullScreenAnimationUtil;
import com.vivo.agent.fullscreeninteraction.animation.LastSortPrefs;
import com.vivo.agent.fullscreeninteraction.fullscreenhotcommand.bean.HotCommandItem;
import com.vivo.agent.fullscreeninteraction.fullscreenhotcommand.bean.HotCommandList;
import com.vivo.agent.fullscreeninteraction.fullscreenhotcommand.adapter.FullScreenHotCommandAdapter;
import com.vivo.agent.fullscreeninteraction.fullscreenhotcommand.view.HotCommandView;
import com.vivo.agent.model.command.CommandKey;
import com.vivo.agent.model.command.CommonKeyValueModel;
import com.vivo.agent.network.ApiClient;
import com.vivo.agent.offline.ModelManager;
import com.vivo.agent.util.LogUtils2;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenHotCommandViewModel extends BaseAgentComponent{
    /**
     * The fallback message swaps in the new list when the fade-out's end callback has not arrived
     * within 300 ms.
     */
    private static final int MSG_WHAT_ANIMATION_END = 1002;
    private static final String TAG = "FullScreenHotCommandViewModel";
    private HotCommandView hotCommandView;
    private Context context;

    private Disposable onlineDisposable;
    private Disposable offlineDisposable;
    private Disposable localDisposable;

    /**
     * Sort page read from preferences at construction; it is the lower bound when stepping back
     * through cached pages.
     */
    private int originSort;
    /**
     * Page that the next online request asks for, or that the next cache read uses.
     */
    private int currentSort;
    /**
     * Starts at originSort and grows by one for each non-empty online page, so it ends one above
     * the highest page fetched; saveSort persists it.
     */
    private int latestSort;
    /**
     * Online attempts made so far; after three, refreshCommands only reads the cache. Only the
     * constructor sets it to zero.
     */
    private int requestCount;
    /**
     * Raw server JSON is cached under a key built from the sort value, so later refreshes can
     * replay a page without the network.
     */
    private CommonKeyValueModel dataStore = new CommonKeyValueModel();
    /**
     * Set on the third online attempt, so the first cache read afterwards steps currentSort back
     * by two.
     */
    private boolean reduceSortPending = false;
    private boolean commandsAvailable = true;
    private AnimationHandler animationHandler = new AnimationHandler(this);
    private RecyclerView recyclerView;

    /**
     * Last list passed to updateAdapter; the fallback handler shows this one.
     */
    private List<HotCommandItem> displayedCommands = new ArrayList<>();
    /**
     * Built-in commands shown when nothing else is available, and used to pad online lists up to
     * five entries.
     */
    private List<HotCommandItem> defaultCommands = new ArrayList<>();

    public FullScreenHotCommandViewModel(HotCommandView view, RecyclerView recyclerView) {
        this.requestCount = 0;
        this.hotCommandView = view;
        this.recyclerView = recyclerView;
        context = AgentApplication.getContext();
        initSort();
    }

    private void initSort() {
        originSort = LastSortPrefs.getLastSort();
        currentSort = originSort;
        latestSort = originSort;
        long curTime = System.currentTimeMillis();
        long lastZeroSortTime = LastSortPrefs.getLastZeroSortTime();
        // 1209600000 ms is 14 days. Math.abs also triggers the reset when the stored time lies 14
        // or more days in the future.
        long sortBound = 1209600000L;
        if (Math.abs(curTime - lastZeroSortTime) >= sortBound) {//14天
            // The reset only writes preferences, because originSort was already read above. A
            // later saveSort in this instance overwrites this zero with latestSort.
            LastSortPrefs.saveLastSort(0);
            LastSortPrefs.saveLastZeroSortTime(curTime);
        }
        loadDefaultCommands();
        LogUtils2.debug(TAG,"mOriginSort = "+originSort+" , lastZero = "+lastZeroSortTime+" , cur = "+curTime);
    }

    /**
     * Order matters: padding in updateAdapter takes entries from the front of this list.
     */
    private void loadDefaultCommands() {
        defaultCommands.clear();
        HotCommandItem hotCommandItem1 = new HotCommandItem();
        hotCommandItem1.setContent(AgentApplication.getContext().getResources().getString(R.string.fs_command_love));
        hotCommandItem1.setIconRes(R.drawable.fs_command_love);
        defaultCommands.add(hotCommandItem1);
        HotCommandItem hotCommandItem2 = new HotCommandItem();
        hotCommandItem2.setContent(context.getResources().getString(R.string.fs_command_chat));
        hotCommandItem2.setIconRes(R.drawable.fs_command_chat);
        defaultCommands.add(hotCommandItem2);
        HotCommandItem hotCommandItem3 = new HotCommandItem();
        hotCommandItem3.setContent(context.getResources().getString(R.string.fs_command_back));
        hotCommandItem3.setIconRes(R.drawable.fs_command_back);
        defaultCommands.add(hotCommandItem3);
        HotCommandItem hotCommandItem4 = new HotCommandItem();
        hotCommandItem4.setContent(context.getResources().getString(R.string.fs_command_weather));
        hotCommandItem4.setIconRes(R.drawable.fs_command_weather);
        defaultCommands.add(hotCommandItem4);
        HotCommandItem hotCommandItem5 = new HotCommandItem();
        hotCommandItem5.setContent(context.getString(R.string.fs_command_music));
        hotCommandItem5.setIconRes(R.drawable.fs_command_music);
        defaultCommands.add(hotCommandItem5);
    }

    public void loadCommands() {
        // Reads offline command JSON on the IO scheduler and expects data.contents as an array of
        // objects with content and sceneName; items are flagged local and shown without padding.
        offlineDisposable = Single.fromCallable(() -> {
            return ModelManager.getInstance(AgentApplication.getContext()).getOfflineCommandData();
        }).map(localData -> {
            List<HotCommandItem> commandsOfLocal = new ArrayList<>();
            // An empty string gives an empty list, which updateAdapter ignores, so the current
            // list stays on screen.
            if (!TextUtils.isEmpty(localData)) {
                try {
                    JSONObject  jasonObject = new JSONObject(localData);
                    JSONArray contents = jasonObject.getJSONObject("data").getJSONArray("contents");
                    for (int index = 0, count = contents.length();index < count;index++) {
                        JSONObject object = contents.optJSONObject(index);
                        HotCommandItem hotCommandItem = new HotCommandItem(object.optString("content"), null, object.optString("sceneName"));
                        hotCommandItem.setLocal(true);
                        commandsOfLocal.add(hotCommandItem);
                    }
                } catch (JSONException e) {
                    // Items parsed before the exception are kept, so a partly bad array still
                    // shows its leading entries.
                    LogUtils2.error(TAG, "updateOfflineCommandData fail is ",e);
                }
            }
            return commandsOfLocal;
        }).subscribeOn(SchedulerProvider.getIoScheduler())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(commandsOfLocal -> {
              if (commandsOfLocal == null) {
                  commandsOfLocal = new ArrayList<>();
              }
              updateAdapter(commandsOfLocal, true);
          }, throwable -> {
              // Any other failure in reading or parsing shows a single network-settings item
              // instead.
              HotCommandItem hotCommandItem = new HotCommandItem();
              hotCommandItem.setContent(context.getString(R.string.network_setting));
              hotCommandItem.setIconRes(R.drawable.icon_sys_settings);
              List<HotCommandItem> listLocal = new ArrayList<HotCommandItem>();
              listLocal.add(0,hotCommandItem);
              updateAdapter(listLocal, true);
              LogUtils2.error(TAG,"updateOfflineCommandData error, " + throwable);
          });
    }

    /**
     * Cancels all in-flight loads, then picks the source. From requestCount 0, calls one to three
     * go online, and the third sets reduceSortPending; the fourth and every later call read the
     * cache. Empty or failed online responses call back here, so one refresh can use up the
     * remaining online attempts before falling back.
     */
    public void refreshCommands() {
        disposeRequests();
        if (requestCount < 3) {
            requestCount++;
            if (requestCount >= 3) {
                reduceSortPending = true;
            }
            getOnlineData(currentSort);
        } else {
            if (reduceSortPending) {
                reduceSortPending = false;
                // Example: originSort 2 and currentSort 7 give 5; currentSort 3 gives 2, because
                // the result never drops below the starting page.
                currentSort = Math.max(currentSort - 2, originSort);
            }
            getLocalData(currentSort);
        }

    }

    private void getOnlineData(int sort) {
        // Requests page sort with type 2 plus the common params; a response slower than 5 s ends
        // in the error branch.
        onlineDisposable = Observable.fromCallable(() -> {
            Map<String,String> params = CommonParamsUtils.buildCommonParams(AgentApplication.getContext(),true);
            params.put("type", "2");
            params.put("sort", String.valueOf(sort));
            return params;
        }).flatMap(params -> ApiClient.getInstance().getApiService().getHotCommands(params))
          .timeout(5 * 1000, TimeUnit.MILLISECONDS)
          .subscribeOn(SchedulerProvider.getIoScheduler())
          .observeOn(AndroidSchedulers.mainThread())
          .map(jsonObject -> {
              // This map runs on the main thread, after observeOn. The raw JSON is cached under
              // this page before toCommandData checks code, so a response with a nonzero code is
              // cached too.
              LogUtils2.debug(TAG, "onlineData");
              CommandKey.FullScreenHotCommand key = new CommandKey.FullScreenHotCommand(String.valueOf(sort));
              dataStore.addOrUpdate(key.getKey(), jsonObject.toString());
              return toCommandData(jsonObject);
          })
          .subscribe(hotCmdListBean -> {
              if (hotCmdListBean.getContents() != null && hotCmdListBean.getContents().size() > 0) {
                  // Moving both counters makes the next online request ask for the following page
                  // and records progress for saveSort.
                  currentSort++;
                  latestSort++;
                  commandsAvailable = true;
                  updateAdapter(hotCmdListBean.getContents(), false);
              } else {
                  // An empty page counts as a failed attempt.
                  refreshCommands();
              }
          }, throwable -> {
              LogUtils2.error(TAG, "getOnlineData error, ", throwable);
              refreshCommands();
          });
    }

    private void getLocalData(int sort) {
        // Replays the cached response for sort. Starting from Observable.just(0) runs the lookup
        // and parse inside the chain, so their failures reach the error callback.
        localDisposable = Observable.just(0)
                 .timeout(5 * 1000,TimeUnit.MILLISECONDS)
                 .subscribeOn(SchedulerProvider.getIoScheduler())
                 .observeOn(AndroidSchedulers.mainThread())
                 .map(v -> {
                      // RxJava 2 rejects null from map, so a missing cache entry ends in the error
                      // branch and the defaults are shown.
                      CommandKey.FullScreenHotCommand key = new CommandKey.FullScreenHotCommand(String.valueOf(sort));
                      return dataStore.findValueByKey(key.getKey());
                  })
                 .map(commonKeyValueBean -> {
                     LogUtils2.debug(TAG, "localData");
                     // A cached body with a nonzero code makes toCommandData throw, which also
                     // ends in the defaults.
                     return toCommandData(new JsonParser().parse(commonKeyValueBean.getValue()).getAsJsonObject());
                 })
                 .subscribe(hotCmdListBean -> {
                     // Adjusts before checking the result, so the next cache read moves to another
                     // page whether or not this one worked; the sort read here was captured when
                     // the call was made.
                     adjustSortIndex();
                     if (hotCmdListBean != null && hotCmdListBean.getContents() != null && hotCmdListBean.getContents().size() > 0) {
                         commandsAvailable = true;
                         updateAdapter(hotCmdListBean.getContents(), false);
                     } else {
                         showDefaultCommands();
                     }
                 }, throwable -> {
                     LogUtils2.error(TAG, "getLocalData error, ", throwable);
                     adjustSortIndex();
                      showDefaultCommands();
                 });
    }

    /**
     * Unwraps a server envelope: code must be 0, and data is converted to HotCommandList through a
     * Gson round trip. Thrown exceptions reach the caller's error branch: online callers retry
     * through refreshCommands, and cache callers show the defaults.
     */
    private HotCommandList toCommandData(JsonObject jsonObject) {
        int code = jsonObject.get("code").getAsInt();
        if (code == 0) {
            JsonObject dataJsonObject = jsonObject.get("data").getAsJsonObject();
            if (dataJsonObject != null) {
                Gson gson = new Gson();
                return gson.fromJson(gson.toJson(dataJsonObject), HotCommandList.class);
            } else{
                throw new IllegalArgumentException("dataJsonObject is null ");
            }
        } else{
            throw new IllegalArgumentException("code is not 0 , value is "+code);
        }
    }

    /**
     * Picks the next cached page by walking downward and wrapping around. With new pages this
     * session, take origin 4 and latest 6: current 6 becomes 5, then 4, then 3, and the gap of 3
     * then resets it to 5. Without new pages, take origin 2: current 2 becomes 1, then 0, then
     * back to 2. With origin 0 it stays at 0.
     */
    private void adjustSortIndex() {
        if (latestSort > originSort) {
            if (latestSort - currentSort >= 3) {
                currentSort = latestSort - 1;
            } else if (currentSort >= 1 && currentSort < latestSort) {
                currentSort--;
            } else {
                currentSort = latestSort - 1;
            }
        } else {
            if (originSort - currentSort >= 3) {
                currentSort = originSort;
            } else if (currentSort >= 1 && currentSort <= originSort) {
                currentSort--;
            } else {
                currentSort = originSort;
            }
        }
    }

    private void updateAdapter(List<HotCommandItem> newData, boolean isOffline) {
        // An empty list changes nothing, and no animation runs.
        if(CollectionUtils.isEmpty(newData)) {
            return;
        }
        // Lists under five entries are padded in place from the front of the defaults; two server
        // items, for example, get the first three defaults appended to the caller's own list.
        if (!isOffline && newData.size() < 5) {
            newData.addAll(defaultCommands.subList(0, (5 - newData.size())));
        }
        // Copy kept for the fallback handler, which always shows the most recent list even when
        // updates overlap.
        displayedCommands.clear();
        displayedCommands.addAll(newData);
        FullScreenHotCommandAdapter adapter = (FullScreenHotCommandAdapter) recyclerView.getAdapter();
        // Without an adapter only displayedCommands changes; nothing is shown or reported.
        if (adapter != null) {
            if (hotCommandView.isVisible() && !CollectionUtils.isEmpty(newData)) {
                adapter.reportCommands(newData);
            }
            AlphaAnimation fadeOutAnimation = FullScreenAnimationUtil.createFadeOutAlpha();
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    LogUtils2.debug(TAG,"onAnimationStart");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LogUtils2.debug(TAG,"onAnimationEnd");
                    // Cancels the fallback so the list is not swapped and faded in a second time.
                    animationHandler.removeMessages(MSG_WHAT_ANIMATION_END);
                    adapter.setData(newData);
                    recyclerView.startAnimation(FullScreenAnimationUtil.createHalfFadeAlpha());
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            recyclerView.startAnimation(fadeOutAnimation);
            // Only one fallback is pending at a time, so a new update replaces the previous one.
            // If the end callback arrives within 300 ms, the fallback never runs.
            animationHandler.removeMessages(MSG_WHAT_ANIMATION_END);
            animationHandler.sendEmptyMessageDelayed(MSG_WHAT_ANIMATION_END, 300);
        }
    }

    /**
     * 是否有推荐列表
     */
    public boolean hasCommands() {
        // Starts true and becomes false once the defaults are shown. It becomes true again when
        // online or cached commands are shown.
        return commandsAvailable;
    }

    private void showDefaultCommands() {
        // Marks commands as unavailable for hasCommands, then shows the defaults. They are already
        // five long, so no padding happens.
        commandsAvailable = false;
        updateAdapter(defaultCommands,false);
    }

    /**
     * Stops pending loads; a scheduled animation fallback message stays pending.
     */
    public void cancelRequests() {
        disposeRequests();
    }

    private void disposeRequests() {
        if (offlineDisposable != null && !offlineDisposable.isDisposed()) {
            offlineDisposable.dispose();
        }
        if (onlineDisposable != null && !onlineDisposable.isDisposed()) {
            onlineDisposable.dispose();
        }
        if (localDisposable != null && !localDisposable.isDisposed()) {
            localDisposable.dispose();
        }
    }

    /**
     * The next instance then starts one page past the last non-empty online page of this session.
     */
    public void saveSort() {
        LastSortPrefs.saveLastSort(latestSort);
    }


    /**
     * Runs on the main looper and holds the view model weakly, so a pending delayed message does
     * not keep it alive; once the view model is collected, the message does nothing.
     */
    private static class AnimationHandler extends Handler {
        private WeakReference<FullScreenHotCommandViewModel> viewRef = null;


        public AnimationHandler(FullScreenHotCommandViewModel viewModel) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference<>(viewModel);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reached only when the fade-out's end callback did not cancel the message in time. It
            // shows displayedCommands, the newest list, rather than the list the animation was
            // started for.
            if(msg.what == MSG_WHAT_ANIMATION_END){
                LogUtils2.debug(TAG,"hide content animation onEnd not response.");
                FullScreenHotCommandViewModel vm = viewRef.get();
                if(vm == null){
                    return;
                }
                if (vm.recyclerView.getAdapter() != null) {
                    ((FullScreenHotCommandAdapter)vm.recyclerView.getAdapter()).setData(vm.displayedCommands);
                }
                vm.recyclerView.startAnimation(FullScreenAnimationUtil.createHalfFadeAlpha());
            }
        }
    }
}
