package com.vivo.agent.event;

import com.vivo.agent.event.task.LaunchTask;
import com.vivo.agent.shortvalue.ShortValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Runs tasks when their event is sent. Tasks are submitted for an event key through builder();
 * send(key) runs them on their scheduler, higher priority first. A task submitted after its event
 * was sent runs at once.
 */
public class EventSender {
    private static final EventSender INSTANCE = new EventSender();

    private final Map<ShortValue, List<Entry>> tasks = new HashMap<>();
    private final Set<ShortValue> sent = new HashSet<>();
    private ProcessMapper processMapper;
    private int processType = -1;

    public static EventSender getInstance() {
        return INSTANCE;
    }

    public void setProcessMapper(ProcessMapper mapper, String processName) {
        processMapper = mapper;
        processType = (mapper != null && processName != null) ? mapper.getProcessType(processName) : -1;
    }

    public int getProcessType() {
        return processType;
    }

    public Builder builder() {
        return new Builder();
    }

    public void send(ShortValue event) {
        List<Entry> toRun;
        synchronized (this) {
            sent.add(event);
            List<Entry> list = tasks.get(event);
            toRun = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        for (Entry entry : toRun) {
            dispatch(event, entry);
        }
    }

    private void dispatch(ShortValue event, Entry entry) {
        Runnable r = () -> {
            if (!entry.task.run()) {
                synchronized (EventSender.this) {
                    List<Entry> list = tasks.get(event);
                    if (list != null) {
                        list.remove(entry);
                    }
                }
            }
        };
        if (entry.scheduler != null) {
            entry.scheduler.execute(r);
        } else {
            r.run();
        }
    }

    private void submit(Builder b) {
        if (b.event == null || b.task == null) {
            return;
        }
        Entry entry = new Entry(b.task, b.scheduler, b.priority);
        boolean alreadySent;
        synchronized (this) {
            List<Entry> list = tasks.get(b.event);
            if (list == null) {
                list = new ArrayList<>();
                tasks.put(b.event, list);
            }
            int i = 0;
            while (i < list.size() && list.get(i).priority >= entry.priority) {
                i++;
            }
            list.add(i, entry);
            alreadySent = sent.contains(b.event);
        }
        if (alreadySent) {
            dispatch(b.event, entry);
        }
    }

    private static class Entry {
        final LaunchTask task;
        final Executor scheduler;
        final int priority;

        Entry(LaunchTask task, Executor scheduler, int priority) {
            this.task = task;
            this.scheduler = scheduler;
            this.priority = priority;
        }
    }

    public class Builder {
        private ShortValue event;
        private Executor scheduler;
        private int priority;
        private LaunchTask task;

        public Builder event(ShortValue event) {
            this.event = event;
            return this;
        }

        public Builder scheduler(Executor scheduler) {
            this.scheduler = scheduler;
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder task(LaunchTask task) {
            this.task = task;
            return this;
        }

        public void submit() {
            EventSender.this.submit(this);
        }
    }
}
