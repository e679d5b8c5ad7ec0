/*
 * Fixed-size thread pool with a bounded queue and name-prefixed threads, plus a one-thread
 * scheduler for delayed submissions and rejected-task retries. execute wraps plain Runnables in
 * PlainTask and runs a task inline when it belongs to this pool, which for unnamed tasks means the
 * caller is already a pool thread. Rejected tasks are retried after 500 ms through the scheduler
 * unless they are FutureTasks or abortable. Shutting the pool down also shuts down the scheduler.
 */
package com.vivo.agent.base.handler;

import android.os.Process;
import android.text.TextUtils;

import com.vivo.agent.base.util.LogUtils;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadPool extends ThreadPoolExecutor {

    private final ScheduledExecutorService scheduler;
    private String poolName;

    public NamedThreadPool(String name, int numThreads, int queueSize) {
        this(name, numThreads, queueSize, 0);
    }

    public NamedThreadPool(String name, int numThreads, int queueSize, int priority) {
        // Core and maximum size are both numThreads, so the pool never grows; the queue holds
        // queueSize tasks, and any submission beyond that goes to RetryRejectHandler.
        super(numThreads, numThreads, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(queueSize),
                new NamedThreadFactory(name, priority),
                new RetryRejectHandler());
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("pool name can't be null!");
        }
        this.poolName = name;
        // Its threads are named like ScheduledTask-NormalTask-thread-1, which does not start with
        // the pool name, so retries it submits are queued rather than run inline.
        scheduler = Executors.newScheduledThreadPool(1, new NamedThreadFactory("ScheduledTask-" + name, priority));
    }


    private void executeNow(Runnable r) {
        execute(r);
    }

    /**
     * The scheduler thread only waits out the delay; the task itself still goes through execute.
     */
    public void executeDelayed(Runnable r, long delay, TimeUnit unit) {
    scheduler.schedule(() -> executeNow(r), delay, unit);
  }

  @Override
  public void execute(Runnable r) {
    if (r == null) {
      throw new NullPointerException();
    }
    if (!(r instanceof PoolTask)) {
      r = new PlainTask(r);
    }
    // Runs synchronously on the caller and returns, skipping the queue and rejection entirely.
    if (((PoolTask) r).belongsTo(poolName)) {
      r.run();
      return;
    }
    super.execute(r);
  }


    @Override
    public void shutdown() {
        scheduler.shutdown();
        super.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        scheduler.shutdownNow();
        return super.shutdownNow();
    }

    @Override
    protected void terminated() {
        super.terminated();
        scheduler.shutdownNow();
    }

    @Override
    protected void finalize() {
        super.finalize();
        scheduler.shutdown();
    }


    private static class RetryRejectHandler implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            LogUtils.d("AggregationPool","rejectedExecution r: " + r);
            // Once the pool is shut down, a rejected task is silently dropped.
            if (!executor.isShutdown()) {
                if (r instanceof FutureTask) {
                    ((FutureTask) r).cancel(true);
                    return;
                }
                if (r instanceof PoolTask && ((PoolTask) r).isAbortable()) {
                    // cancel
                    LogUtils.d("AggregationPool","abort rejected r: " + r);
                    return;
                }
                ((NamedThreadPool) executor).executeDelayed(r, 500, TimeUnit.MILLISECONDS);
            }
        }
    }

  private static class NamedThreadFactory implements ThreadFactory {

      private final AtomicInteger counter = new AtomicInteger(1);
      private final ThreadGroup group;
      private final String namePrefix;
      private final int priority;

      NamedThreadFactory(String name, int version) {
          SecurityManager s = System.getSecurityManager();
          this.group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
          this.namePrefix = name + "-thread-";
          this.priority = version;
      }

      @Override
      public Thread newThread(Runnable r) {
          Thread t = new Thread(group, r, namePrefix + counter.getAndIncrement(), 0L) {
              @Override
              public void run() {
                  // Set inside run because Process.setThreadPriority applies to the calling
                  // thread, so it has to execute on the new thread itself; version carries this
                  // priority.
                  Process.setThreadPriority(priority);
                  super.run();
              }
          };
        if (t.isDaemon()) {
          t.setDaemon(false);
        }
        if (t.getPriority() != Thread.NORM_PRIORITY) {
          t.setPriority(Thread.NORM_PRIORITY);
        }
        return t;
      }
  }
}
