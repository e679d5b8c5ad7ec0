package com.vivo.agent.intentparser.appselector;

import android.content.Context;
import android.content.Intent;

import com.vivo.agent.R;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.AppsCardData;
import com.vivo.agent.report.ReportParams;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Lets the user pick the app a command runs in: a list card of the apps (the answer, a name or a
 * number, comes back as the next command with the card's slots), a list of apps to install, and
 * the way to the app store for a missing app.
 */
public class AppSelectorManager {
    private static volatile AppSelectorManager sInstance;

    public static AppSelectorManager getInstance() {
        if (sInstance == null) {
            synchronized (AppSelectorManager.class) {
                if (sInstance == null) {
                    sInstance = new AppSelectorManager();
                }
            }
        }
        return sInstance;
    }

    private Context getContext() {
        return BaseApplication.Companion.getContext();
    }

    /** Opens the app store page of packageName (traceId and from go with it for the store's statistics). */
    public void jumpToAppStore(String packageName, String traceId, String from) {
        AppSelectUtil.jumpToAppStore(getContext(), packageName, traceId, from);
    }

    /** Asks which of the installed apps runs the command intent. */
    public void requestUserChoose(List<String> packages, String intent, String packageName, String tips) {
        showAppList(packages, intent, packageName, tips);
    }

    /** None of the apps is installed: offers them for installing. */
    public void requestInstallListCard(String intent, List<String> packages, String packageName) {
        showAppList(packages, intent, packageName, getContext().getString(R.string.app_is_not_installed_tips));
    }

    /** Opens the app when it is installed, else its app store page. */
    public void requestJumpToSearchApp(String appName, String packageName) {
        Context context = getContext();
        Intent launch = AppSelectUtil.isAppInstalled(context, packageName)
                ? context.getPackageManager().getLaunchIntentForPackage(packageName) : null;
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityLauncher.startActivitySafely(context, launch);
        } else {
            jumpToAppStore(packageName, "", "");
        }
    }

    private void showAppList(List<String> packages, String intent, String packageName, String tips) {
        if (packages == null || packages.isEmpty()) {
            return;
        }
        Map<String, String> slots = ReportParams.CardParams.buildListCard(intent, packageName, "", 0, "", "");
        JSONArray names = new JSONArray();
        List<AppsCardData.AppData> apps = new ArrayList<>();
        for (String pkg : packages) {
            AppsCardData.AppData app = new AppsCardData.AppData(pkg, false);
            app.setAppName(AppSelectUtil.getAppName(pkg));
            apps.add(app);
            names.put(app.getAppName() == null ? pkg : app.getAppName());
        }
        slots.put("listlen", String.valueOf(packages.size()));
        slots.put("list_content", names.toString());
        EventDispatcher.getInstance().requestNlg(tips, true);
        EventDispatcher.getInstance().requestCardView(new AppsCardData(tips, apps), slots);
    }

    /** Orders the apps of a choice: installed ones first, then by package name. */
    public static class MyComparator implements Comparator<String> {
        @Override
        public int compare(String a, String b) {
            Context context = BaseApplication.Companion.getContext();
            boolean ia = context != null && AppSelectUtil.isAppInstalled(context, a);
            boolean ib = context != null && AppSelectUtil.isAppInstalled(context, b);
            if (ia != ib) {
                return ia ? -1 : 1;
            }
            return a.compareTo(b);
        }
    }
}
