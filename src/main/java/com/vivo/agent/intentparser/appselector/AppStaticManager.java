package com.vivo.agent.intentparser.appselector;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.vivo.agent.base.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * App usage statistics for choosing among apps: after binding to the usage-statistics service,
 * keeps the packages most used in the foreground over the last week, most used first.
 */
public class AppStaticManager {
    private static final String TAG = "AppStaticManager";
    private static final long WEEK_MS = 7L * 24 * 60 * 60 * 1000;
    private static volatile AppStaticManager instance;

    private UsageStatsManager usageStatsManager;
    private volatile List<String> topFgApps = Collections.emptyList();

    public static AppStaticManager getInstance() {
        if (instance == null) {
            synchronized (AppStaticManager.class) {
                if (instance == null) {
                    instance = new AppStaticManager();
                }
            }
        }
        return instance;
    }

    /** True when the usage-statistics service is there. */
    public boolean bindAppStatisticManagerService(Context context) {
        if (usageStatsManager == null && context != null) {
            usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        }
        return usageStatsManager != null;
    }

    /** Reads the at most count packages with the longest foreground time. */
    public void setTopFgAppCountList(int count) {
        if (usageStatsManager == null) {
            return;
        }
        try {
            long now = System.currentTimeMillis();
            Map<String, UsageStats> stats = usageStatsManager.queryAndAggregateUsageStats(now - WEEK_MS, now);
            List<UsageStats> list = new ArrayList<>(stats.values());
            Collections.sort(list, (a, b) -> Long.compare(b.getTotalTimeInForeground(), a.getTotalTimeInForeground()));
            List<String> top = new ArrayList<>();
            for (int i = 0; i < list.size() && i < count; i++) {
                top.add(list.get(i).getPackageName());
            }
            topFgApps = top;
        } catch (Exception e) {
            LogUtils.e(TAG, "setTopFgAppCountList failed: " + e);
        }
    }

    public List<String> getTopFgApps() {
        return topFgApps;
    }
}
