package com.vivo.agent.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.preference.Preference;
import android.util.AttributeSet;

import com.vivo.agent.R;
import com.vivo.agent.base.prefs.AgentPreferences;

/**
 * The settings entry "check update": its summary tells whether a newer version was found, from
 * the result of a check or from the version code the last check stored ("new_version_code").
 */
public class UpgradePreference extends Preference {

    public UpgradePreference(Context context) {
        super(context);
        refreshState();
    }

    public UpgradePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshState();
    }

    public UpgradePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshState();
    }

    private PackageInfo installed() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "New version available" while the stored version code is newer than the installed one,
     * otherwise the installed version.
     */
    public void refreshState() {
        PackageInfo info = installed();
        long installedCode = info == null ? 0 : info.getLongVersionCode();
        Object stored = AgentPreferences.getDefaultValue("new_version_code", -1);
        long newCode = stored instanceof Number ? ((Number) stored).longValue() : -1;
        if (newCode > installedCode) {
            setSummary(R.string.upgrade_pref_new_version_available);
        } else {
            String name = info == null || info.versionName == null ? "" : info.versionName;
            setSummary(getContext().getString(R.string.upgrade_pref_current_version, name));
        }
    }

    /**
     * The result of a check the user started: the new version's name, or that this is the latest.
     */
    public void setUpgradeResult(boolean hasNewVersion, String versionDesc) {
        if (hasNewVersion) {
            setSummary(getContext().getString(R.string.upgrade_pref_new_version, versionDesc == null ? "" : versionDesc));
        } else {
            setSummary(R.string.upgrade_pref_latest_version);
        }
    }
}
