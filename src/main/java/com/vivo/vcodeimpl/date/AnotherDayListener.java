package com.vivo.vcodeimpl.date;

/**
 * Told when the local date changes, with the new date (yyyyMMdd).
 */
public interface AnotherDayListener {
    void onAnotherDay(String latestDay);
}
