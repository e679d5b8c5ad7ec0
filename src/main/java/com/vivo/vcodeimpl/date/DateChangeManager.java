package com.vivo.vcodeimpl.date;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the date changes: on the system's date, time and time zone broadcasts,
 * each time the formatted day differs from the last one seen.
 */
public final class DateChangeManager {
    private final List<AnotherDayListener> listeners = new CopyOnWriteArrayList<>();
    private volatile String lastDay;
    private boolean registered;

    private DateChangeManager() {
    }

    private static class Holder {
        private static final DateChangeManager INSTANCE = new DateChangeManager();
    }

    public static DateChangeManager getInstance() {
        return Holder.INSTANCE;
    }

    public String formatToday() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public synchronized void registerListener(AnotherDayListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (!registered) {
            registered = true;
            lastDay = formatToday();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            Context context = TrackerConfigImpl.getInstance().getContext();
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    checkDay();
                }
            }, filter);
        }
    }

    public void unregisterListener(AnotherDayListener listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners when the day is not the one seen last. */
    public void checkDay() {
        String today = formatToday();
        if (!today.equals(lastDay)) {
            lastDay = today;
            for (AnotherDayListener l : listeners) {
                l.onAnotherDay(today);
            }
        }
    }
}
