/*
 * Process-wide coordinator for festival animations that routes play and stop requests to whichever
 * surface is present: the minimised float view if attached, otherwise the full-screen interaction
 * if it is kept alive, otherwise nothing. Stop requests run one second later, and their handles
 * are kept so a new playback can cancel every pending stop before it fires. It also builds the
 * local Lottie items for ids 1 to 3, sizing them on tablets, and holds a playing flag that the
 * animation view sets.
 */
package com.vivo.agent.business.festivalanime;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.model.AnimeModel;
import com.vivo.agent.business.festivalanime.model.FestivalAnimeItem;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.fullscreeninteraction.event.FullScreenEventEngine;
import com.vivo.agent.util.LogUtils2;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class FestivalAnimManager {

    /**
     * volatile together with the double-checked lock in getInstance, so at most one instance is
     * created and other threads see it fully built.
     */
    private static volatile FestivalAnimManager instance = null;
    /**
     * Copy-on-write so stopAnim can add handles while cancelLastStopTask iterates, without a
     * ConcurrentModificationException.
     */
    private final List<Disposable> stopTasks = new CopyOnWriteArrayList<>();
    /**
     * Plain field set by FestivalAnimView: true while a repeating local item plays, false for a
     * one-shot local item and after the view hides.
     */
    private boolean playing = false;

    private FestivalAnimManager() {
    }

    public static FestivalAnimManager getInstance() {
        if (instance == null) {
            synchronized (FestivalAnimManager.class) {
                if (instance == null) {
                    instance = new FestivalAnimManager();
                }
            }
        }
        return instance;
    }

    public void showAnim(final AnimeModel animeModel) {
        // The surface checks run on the main thread when the task executes, not at the moment
        // showAnim was called.
        TaskExecutor.getInstance().scheduleOnMain(new Runnable() {
            @Override
            public void run() {
                if (FloatWindowManager.getInstance().isMinFloatViewAttached()) {
                    FloatWindowManager.getInstance().showAnim(animeModel);
                } else if (FullScreenStateHolder.getInstance().getKeepAlive()) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("key_event_engine_festival_anim", animeModel);
                    // Event 24 carries the model under key_event_engine_festival_anim for the
                    // full-screen side to play.
                    FullScreenEventEngine.getInstance().dispatchEvent(24, map);
                }
            }
        });
    }

    public void stopAnim() {
        // 1秒后关掉
        LogUtils2.d("FestivalAnimManager", "stopAnim, will remove after 1s");
        // Each call schedules its own task, so two calls leave two pending hides unless
        // cancelLastStopTask runs in between.
        Disposable stopTask = TaskExecutor.getInstance().scheduleOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (FloatWindowManager.getInstance().isMinFloatViewAttached()) {
                    FloatWindowManager.getInstance().hideMinFloatView();
                    MinFloatDisappearEngine.getInstance().startTimer(0, 6, false);
                } else if (FullScreenStateHolder.getInstance().getKeepAlive()) {
                    HashMap<String, Object> map = new HashMap<>();
                    // Event 25 is sent with an empty map.
                    FullScreenEventEngine.getInstance().dispatchEvent(25, map);
                }
            }
        }, 1000, TimeUnit.MILLISECONDS);
        stopTasks.add(stopTask);
    }

    /**
     * Disposes every pending stop task, not only the latest, then forgets them all; tasks that
     * already ran or were disposed are skipped.
     */
    public void cancelLastStopTask() {
        LogUtils2.d("FestivalAnimManager", "cancelLastStopTask");
        // 取消所有的结束任务
        for (Disposable task : stopTasks) {
            if (!task.isDisposed()) {
                task.dispose();
            }
        }
        stopTasks.clear();
    }

    /**
     * Returns a local Lottie item for ids 1, 2 and 3, each given the same square size from
     * resources; any other id logs an error and returns null.
     */
    public AnimeModel createAnim(int id) {
        FestivalAnimeItem festivalAnimeItem;
        switch (id) {
            case 1: {
                festivalAnimeItem = (FestivalAnimeItem) AnimeItemFactory.INSTANCE.create(FestivalAnimeType.LocalImageType.INSTANCE, 0L, null, null, null, R.raw.clear_background_lottie, "clear_background_lottie", true);
                int size = AgentApplication.getContext().getResources().getDimensionPixelSize(R.dimen.pad_festival_setting_width_height);
                applyAnimSize(festivalAnimeItem, size, size);
                break;
            }

            case 2: {
                festivalAnimeItem = (FestivalAnimeItem) AnimeItemFactory.INSTANCE.create(FestivalAnimeType.LocalImageType.INSTANCE, 0L, null, null, null, R.raw.clear_dust_lottie, "clear_dust_lottie", true);
                int size = AgentApplication.getContext().getResources().getDimensionPixelSize(R.dimen.pad_festival_setting_width_height);
                applyAnimSize(festivalAnimeItem, size, size);
                break;
            }

            case 3: {
                festivalAnimeItem = (FestivalAnimeItem) AnimeItemFactory.INSTANCE.create(FestivalAnimeType.LocalImageType.INSTANCE, 0L, null, null, null, R.raw.clean_over_lottie, "clean_over_lottie", false);
                int size = AgentApplication.getContext().getResources().getDimensionPixelSize(R.dimen.pad_festival_setting_width_height);
                applyAnimSize(festivalAnimeItem, size, size);
                break;
            }

            default:
                LogUtils2.e("FestivalAnimManager", "id not matched: " + id);
                festivalAnimeItem = null;
                break;
        }

        return festivalAnimeItem;
    }

    /**
     * On tablets only, stores the width in currentFrame and the height in totalFrames;
     * FestivalAnimView reads these two back as the pixel layout size, and only on tablets.
     */
    private void applyAnimSize(FestivalAnimeItem animeItem, int width, int height) {
        if (animeItem != null && DeviceUtils.isTablet()) {
            animeItem.setCurrentFrame(width);
            animeItem.setTotalFrames(height);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
