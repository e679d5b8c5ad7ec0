/*
 * Singleton facade that sends work to SchedulerProvider's normal or IO pools, to the main thread
 * or to AsyncHandler's looper, the target chosen by the method called. Pool methods return nothing
 * and ignore null runnables, while looper methods return a Disposable that can cancel the task
 * before it runs.
 */
package com.vivo.agent.base.handler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class TaskExecutor {
  private static volatile TaskExecutor instance;

  /**
   * Double-checked locking on the volatile field creates the instance once, even under concurrent
   * first calls.
   */
  public static TaskExecutor getInstance() {
    if (instance == null) {
      synchronized (TaskExecutor.class) {
        if (instance == null) {
          instance = new TaskExecutor();
        }
      }
    }
    return instance;
  }

  private TaskExecutor() {
  }

  public void postNormal(Runnable runnable) {
    SchedulerProvider.executeNormal(runnable);
  }

  public void postNormalDelayed(Runnable runnable, long delay, TimeUnit unit) {
    SchedulerProvider.executeNormalDelayed(runnable, delay, unit);
  }

  public void postIo(Runnable runnable) {
    SchedulerProvider.executeIo(runnable);
  }

  public void postIoDelayed(Runnable r, long delay, TimeUnit unit) {
    SchedulerProvider.executeIoDelayed(r, delay, unit);
  }

  public Disposable scheduleOnMain(Runnable r) {
    return AndroidSchedulers.mainThread().scheduleDirect(r);
  }

  public Disposable scheduleOnMainDelayed(Runnable r, long delay, TimeUnit unit) {
    return AndroidSchedulers.mainThread().scheduleDirect(r, delay, unit);
  }

  public Disposable scheduleOnAsync(Runnable r) {
    // Runs on the single thread that also handles AsyncHandler's messages, so tasks here execute
    // one at a time, and undelayed ones in posting order.
    return AndroidSchedulers.from(AsyncHandler.getHandler().getLooper()).scheduleDirect(r);
  }

  public Disposable scheduleOnAsyncDelayed(Runnable r, long delay, TimeUnit unit) {
    return AndroidSchedulers.from(AsyncHandler.getHandler().getLooper()).scheduleDirect(r, delay, unit);
  }

}
