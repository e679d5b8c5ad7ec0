/*
 * Builds a settings screen of switches that decide whether the assistant may act on certain map
 * and music apps while the screen is locked, storing each choice as a boolean keyed by package
 * name in a private SharedPreferences file. onCreate rejects launches that ReflectionUnit does not
 * report as coming from the system, inflates the preference XML, and caches the categories and
 * switches. onResume then adapts the screen every time it is shown. Without screen-executor
 * support the map rows are kept, turned into install tips or removed synchronously, and the music
 * category has already been removed. With that support, install checks run on a background
 * scheduler and applyInstalledState updates the rows on the main thread. Every toggle goes through
 * onPreferenceChange, which checks lock-screen control permission before saving an enable, may ask
 * for a map upgrade instead, and reports the change.
 */
package com.vivo.agent.view.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.viewsettings.ViewSettingsUtils;
import com.vivo.agent.common.PreferenceActivityCompat;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.SettingIsMenuEvent;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.intentparser.ScreenExcutorManager;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.intentparser.appselector.AppSelectorManager;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.MusicSourceUtils;
import com.vivo.agent.util.action.ActionManager;
import com.vivo.agent.view.custom.BoolAndTextPreference;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as change listener on every switch found in initPreferences, so all toggles
 * arrive in onPreferenceChange.
 */
public class ScreenUnlockSettingsActivity extends PreferenceActivityCompat implements Preference.OnPreferenceChangeListener {
    private final String TAG = "ScreenUnlockSettingsActivity";
    private BoolAndTextPreference phoneCallPref;
    private BoolAndTextPreference gaodeMapPref;
    private BoolAndTextPreference baiduMapPref;
    private BoolAndTextPreference qqMusicPref;
    private BoolAndTextPreference qqMusicPadPref;
    private BoolAndTextPreference neteaseMusicPref;
    private BoolAndTextPreference kugouMusicPref;
    private PreferenceCategory mapCategory;
    private PreferenceCategory titleCategory;
    private PreferenceCategory musicCategory;
    private PreferenceCategory systemCategory;
    /**
     * Name of the private preferences file; each key inside it is a package name, and each value
     * is whether that app is enabled for lock-screen use.
     */
    private final String PREFS_NAME = "app_settings_screen_unlock_info";
    private SharedPreferences sharedPrefs;
    private String gaodeMapPackage = "com.autonavi.minimap";
    private String baiduMapPackage = "com.baidu.BaiduMap";
    /**
     * Key of the map category, used to look it up in initPreferences and again in
     * updateCategoryDividers to test whether it is still on screen.
     */
    public static String MAP_SETTINGS_KEY = "map_settings";
    private ListView listView;
    private String titleKey = "system_settings_title";
    /**
     * Loaded once in onCreate and set as the tip text on any row whose app is not installed.
     */
    private String installTipText;
    /**
     * Set once in onCreate; it selects which branch of onResume runs and whether turning a map
     * switch on may open the upgrade dialog.
     */
    private boolean screenExecutorSupported = false; //是否支持屏幕执行器
    private AlertDialog mapUpdateDialog; //地图版本升级提示
    /**
     * Package whose switch opened the upgrade dialog; the dialog buttons and
     * dismissMapUpdateDialog compare it with the two map packages to know which switch to turn
     * back off. While it is empty, neither comparison matches.
     */
    private String pendingMapPackage = ""; //等待确认的地图
    /**
     * Intent whose target key highlightPreference scrolls to; set in onCreate or onNewIntent and
     * cleared after onResume uses it.
     */
    private Intent pendingIntent; //用于查找给定的Key在Preference中的位置

    /**
     * Holds each background install query started in onResume; cleared in onDestroy so a late
     * result is not delivered to a destroyed screen.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set only on tablets, in onCreate. It removes the map, phone-call and system rows and checks
     * the pad music package instead of the map packages.
     */
    private boolean restrictedMode = false; //限制模式 平板
    /**
     * True only after onCreate passes the launch check; onDestroy uses it to skip cleanup for an
     * instance that finished at once.
     */
    private boolean created = false;

    /**
     * Fills the fields that onResume depends on, namely sharedPrefs, screenExecutorSupported,
     * installTipText and restrictedMode, before the first onResume runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a launch reported as coming from the system goes on; any other caller finishes
        // before anything is inflated, and created stays false.
        if (!ReflectionUnit.isLaunchedFromSystem(this)) {
            try {
                finish();
            } catch (Exception e) {
                LogUtils2.info(TAG, "onCreate finish ERROR!");
            }
            return;
        }
        created = true;
        listView = findViewById(android.R.id.list);
        ViewSettingsUtils.enableListEffects(listView);
        try {
            // An inflation failure is only logged, so every findPreference in initPreferences may
            // return null; that is why each use of a preference is null-checked.
            addPreferencesFromResource(R.xml.preference_settings_screenunlock_activity);
        } catch (Exception e) {
            LogUtils2.debug(TAG, e.getLocalizedMessage(), e);
        }
        sharedPrefs = getBaseContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        screenExecutorSupported = ScreenExcutorManager.isSupportScreenExcutor(AgentApplication.getContext());
        // Menu style applies only off the fold inner screen and when the menu is visible; onEvent,
        // onKeyDown and onKeyUp repeat this same test.
        if (DeviceUtils.isFoldInnerScreen() || !AppSettings.getInstance().isMenuVisible()) {
            applyNormalStyle();
        } else {
            initMenuStyle();
        }
        setTitle(R.string.screen_unlock_tips);

        installTipText = getString(R.string.app_not_inwhite_install_tips);
        initPreferences();
        //初始化时间
        AgentSessionInfo.setWakeTime(-1L);
        AgentSessionInfo.setEndTime(-1L);

        pendingIntent = getIntent();
        //平板
        if (DeviceUtils.isTablet()) {
            restrictedMode = true;
        }
        try {
            pendingIntent = getIntent();
        } catch (Exception e) {
            LogUtils2.debug(TAG, "error is ", e);
        }
        PermissionRequester.showPrivacyDialog(this, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so style events arrive only while the screen
        // is visible.
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread. It repeats the onCreate rule but takes the menu flag from the
     * event, and it uses switchToMenuStyle rather than initMenuStyle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SettingIsMenuEvent settingIsMenuEvent) {
        if (DeviceUtils.isFoldInnerScreen() || !settingIsMenuEvent.isSettingIsMenu()) {
            applyNormalStyle();
        } else {
            switchToMenuStyle();
        }
    }

    /**
     * Looks up each category and switch by its XML key and attaches this activity as change
     * listener; a key missing from the XML leaves its field null. The second map row sets its
     * divider off, and the last music row leaves its divider untouched.
     */
    private void initPreferences() {
        systemCategory = (PreferenceCategory) findPreference("system_settings");
        phoneCallPref = (BoolAndTextPreference) findPreference("lock_screen_phone_call_no_limited");
        if (phoneCallPref != null) {
            phoneCallPref.setOnPreferenceChangeListener(this);
            phoneCallPref.setShowDivider(true);
        }
        gaodeMapPref = (BoolAndTextPreference) findPreference("unlock_screen_gaode_map");
        if (gaodeMapPref != null) {
            gaodeMapPref.setOnPreferenceChangeListener(this);
            gaodeMapPref.setShowDivider(true);

        }
        baiduMapPref = (BoolAndTextPreference) findPreference("unlock_screen_baidu_map");
        if (baiduMapPref != null) {
            baiduMapPref.setOnPreferenceChangeListener(this);
            baiduMapPref.setShowDivider(false);
        }
        mapCategory = (PreferenceCategory) findPreference(MAP_SETTINGS_KEY);
        titleCategory = (PreferenceCategory) findPreference(titleKey);
        musicCategory = (PreferenceCategory) findPreference("music_settings");
        qqMusicPref = (BoolAndTextPreference) findPreference("unlock_screen_qq_music");
        if (qqMusicPref != null) {
            qqMusicPref.setOnPreferenceChangeListener(this);
            qqMusicPref.setShowDivider(true);
        }
        qqMusicPadPref = (BoolAndTextPreference) findPreference("unlock_screen_qq_music_pad");
        if (qqMusicPadPref != null) {
            qqMusicPadPref.setOnPreferenceChangeListener(this);
            qqMusicPadPref.setShowDivider(true);
        }
        neteaseMusicPref = (BoolAndTextPreference) findPreference("unlock_screen_netease_music");
        if (neteaseMusicPref != null) {
            neteaseMusicPref.setOnPreferenceChangeListener(this);
            neteaseMusicPref.setShowDivider(true);
        }
        kugouMusicPref = (BoolAndTextPreference) findPreference("unlock_screen_kugou_music");
        if (kugouMusicPref != null) {
            kugouMusicPref.setOnPreferenceChangeListener(this);
        }

        //不支持屏幕执行器时移除音乐设置
        ScreenExcutorManager.getInstance(AgentApplication.getContext());
        // Without executor support the music category is disabled and removed, which matches
        // onResume, where that case fills only the map rows.
        if (!ScreenExcutorManager.isSupportScreenExcutor(AgentApplication.getContext())) {
            if (musicCategory != null) {
                musicCategory.setEnabled(false);
                getPreferenceScreen().removePreference(musicCategory);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setCallback(null);
        // Without executor support the map rows are decided synchronously here; with it, the
        // background query below decides every row.
        if (!screenExecutorSupported) {
            //更新地图选项卡
            if (ActivityFlagUtil.isMapSettingSupported() && !restrictedMode) {
                //下载了百度地图 版本符合 则正常显示选项卡
                boolean hasBeenRemoved = false;
                // For each map app: installed and supported gives a switch that defaults on;
                // installed and only whitelisted gives one that defaults off; not installed but
                // whitelisted shows an install tip; anything else removes the row.
                if (AppSelectUtil.isAppInstalled(getBaseContext(), baiduMapPackage)) {
                    if (baiduMapPref != null && MusicSourceUtils.isBaiduMapSupported()) {
                        baiduMapPref.setSwitchChecked(sharedPrefs.getBoolean(baiduMapPackage, true));
                    } else if (baiduMapPref != null && MusicSourceUtils.isBaiduMapInWhiteList()) {
                        baiduMapPref.setSwitchChecked(sharedPrefs.getBoolean(baiduMapPackage, false));
                    } else {
                        // Records that the first map row was removed, so the second map check can
                        // tell whether both rows are gone.
                        hasBeenRemoved = true;
                        if (baiduMapPref != null) {
                            getPreferenceScreen().removePreference(baiduMapPref);
                        }
                    }
                } else {
                    //如果白名单 尚未安装应用名 显示安装提示选项卡
                    if (baiduMapPref != null && MusicSourceUtils.isBaiduMapInWhiteList()) {
                        baiduMapPref.setTipText(installTipText);
                        baiduMapPref.setTipClickListener(v -> onBaiduMapTipClick(v));
                    } else {
                        hasBeenRemoved = true;
                        if (baiduMapPref != null) {
                            getPreferenceScreen().removePreference(baiduMapPref);
                        }
                    }
                }
                //两个地图都被移除时才移除地图分类
                boolean removeMapCategory = false;
                //下载了高德地图 版本符合白名单 则正常显示选项卡
                if (AppSelectUtil.isAppInstalled(getBaseContext(), gaodeMapPackage)) {
                    if (gaodeMapPref != null && MusicSourceUtils.isGaodeMapSupported()) {
                        gaodeMapPref.setSwitchChecked(sharedPrefs.getBoolean(gaodeMapPackage, true));
                    } else if (gaodeMapPref != null && MusicSourceUtils.isGaodeMapInWhiteList()) {
                        gaodeMapPref.setSwitchChecked(sharedPrefs.getBoolean(gaodeMapPackage, false));
                    } else {
                        // removeMapCategory becomes true only when this second row is removed and
                        // the first was removed too; if the first row was kept it stays false and
                        // the category remains.
                        removeMapCategory = hasBeenRemoved;
                        if (gaodeMapPref != null) {
                            getPreferenceScreen().removePreference(gaodeMapPref);
                        }
                    }
                } else {
                    //如果白名单 尚未安装应用名 显示安装提示选项卡
                    if (gaodeMapPref != null && MusicSourceUtils.isGaodeMapInWhiteList()) {
                        gaodeMapPref.setTipText(installTipText);
                        gaodeMapPref.setTipClickListener(v -> onGaodeMapTipClick(v));
                    } else {
                        removeMapCategory = hasBeenRemoved;
                        if (gaodeMapPref != null) {
                            getPreferenceScreen().removePreference(gaodeMapPref);
                        }
                    }
                }
                //如果全都没有则移除导航栏
                if (removeMapCategory) {
                    // With both map rows gone, the category is removed and the title switches to
                    // the screen_title_tips_without_guide text.
                    if (mapCategory != null) {
                        getPreferenceScreen().removePreference(mapCategory);
                    }
                    if (titleCategory != null)
                        titleCategory.setTitle(AgentApplication.getContext().getString(R.string.screen_title_tips_without_guide));
                }
            } else {
                //非白名单则直接移除导航栏
                if (titleCategory != null)
                    titleCategory.setTitle(AgentApplication.getContext().getString(R.string.screen_title_tips_without_guide));
                // When map settings are unsupported, or on a tablet, both map rows and their
                // category are removed outright and the title uses the no-guide text.
                if (baiduMapPref != null) {
                    getPreferenceScreen().removePreference(baiduMapPref);
                }
                if (gaodeMapPref != null) {
                    getPreferenceScreen().removePreference(gaodeMapPref);
                }
                if (mapCategory != null) {
                    getPreferenceScreen().removePreference(mapCategory);
                }
            }
        } else {
            // queryInstalledApps, including the flag writes in initPerSettingPreferences, runs on
            // SchedulerProvider's normal scheduler. Rows are updated on the main thread by
            // applyInstalledState, and failures are only logged by onLoadError.
            Disposable disposable = Observable.<Map<String, Boolean>>create(e -> queryInstalledApps(e))
                    .subscribeOn(SchedulerProvider.getNormalScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(e -> applyInstalledState(e), e -> onLoadError(e));

            disposables.add(disposable);

            // On tablets the map rows are removed at once, while the query result comes later;
            // applyInstalledState leaves map rows alone in restricted mode.
            if (restrictedMode) {
                //平板移除地图设置
                if (baiduMapPref != null) getPreferenceScreen().removePreference(baiduMapPref);
                if (gaodeMapPref != null) getPreferenceScreen().removePreference(gaodeMapPref);
                if (mapCategory != null) getPreferenceScreen().removePreference(mapCategory);
            }

        }

        // The phone-call switch mirrors ExecutorStatus, not sharedPrefs, and is read again on
        // every resume.
        if (!restrictedMode) {
            //通话设置
            if (phoneCallPref != null) {
                phoneCallPref.setSwitchChecked(ExecutorStatus.getInstance().isLockScreenPhoneCallNoLimited());
            }
        } else {
            if (phoneCallPref != null) {
                // On tablets the phone-call row and the system category are both removed.
                getPreferenceScreen().removePreference(phoneCallPref);
            }

            //平板去除标题
            if (systemCategory != null) getPreferenceScreen().removePreference(systemCategory);
        }


        //高亮传入的key
        ViewSettingsUtils.highlightPreference(pendingIntent, getPreferenceScreen(), listView);
        // Cleared so the highlight happens once per incoming intent; onNewIntent sets it again.
        pendingIntent = null;

        // Runs last, after every removal above, because it tests which categories are still on
        // screen.
        updateCategoryDividers();
    }

    /**
     * Used by the non-executor branch of onResume; the executor branch attaches
     * onBaiduMapInstallClick, which has the same effect.
     */
    private void onBaiduMapTipClick(View view) {
        jumpToAppStore2(baiduMapPackage);
    }

    private void onGaodeMapTipClick(View view) {
        jumpToAppStore2(gaodeMapPackage);
    }

    /**
     * Maps each package name to whether it is installed. On phones this covers the two map
     * packages, on tablets the pad music package, and in both cases the three music packages. For
     * example, a phone gets five entries with none for the pad package. Before emitting the single
     * value, it lets initPerSettingPreferences sync the stored flags with current permission.
     */
    private void queryInstalledApps(ObservableEmitter e) throws Exception {
        Map<String, Boolean> stringBooleanMap = new HashMap<>();
        if (!restrictedMode) {
            stringBooleanMap.put(gaodeMapPackage, AppSelectUtil.isAppInstalled(getBaseContext(), gaodeMapPackage));
            stringBooleanMap.put(baiduMapPackage, AppSelectUtil.isAppInstalled(getBaseContext(), baiduMapPackage));
        } else {
            stringBooleanMap.put("com.tencent.qqmusicpad", AppSelectUtil.isAppInstalled(getBaseContext(), "com.tencent.qqmusicpad"));
        }
        stringBooleanMap.put("com.tencent.qqmusic", AppSelectUtil.isAppInstalled(getBaseContext(), "com.tencent.qqmusic"));
        stringBooleanMap.put("com.netease.cloudmusic", AppSelectUtil.isAppInstalled(getBaseContext(), "com.netease.cloudmusic"));
        stringBooleanMap.put("com.kugou.android", AppSelectUtil.isAppInstalled(getBaseContext(), "com.kugou.android"));

        initPerSettingPreferences(stringBooleanMap);

        e.onNext(stringBooleanMap);
    }

    /**
     * Each lookup checks for a null entry before unboxing, so a package absent from the map counts
     * as not installed and gets the install tip. Installed rows show their stored flag, which
     * defaults to on.
     */
    private void applyInstalledState(Map stringMap) throws Exception {
        if (stringMap != null) {
            if (null!= titleCategory)
                titleCategory.setTitle(AgentApplication.getContext().getString(R.string.screen_title_tips_with_music));


            if (!restrictedMode) {
                if (gaodeMapPref != null && stringMap.get(gaodeMapPackage) != null && (boolean) stringMap.get(gaodeMapPackage)) {
                    gaodeMapPref.setSwitchChecked(sharedPrefs.getBoolean(gaodeMapPackage, true));
                } else {
                    //高德未安装 显示安装提示
                    if (gaodeMapPref != null) {
                        gaodeMapPref.setTipText(installTipText);
                        gaodeMapPref.setTipClickListener(v -> onGaodeMapInstallClick(v));
                    }
                }
                //百度
                if (baiduMapPref != null && stringMap.get(baiduMapPackage) != null && (boolean) stringMap.get(baiduMapPackage)) {
                    baiduMapPref.setSwitchChecked(sharedPrefs.getBoolean(baiduMapPackage, true));
                } else {
                    //百度未安装 显示安装提示
                    if (baiduMapPref != null) {
                        baiduMapPref.setTipText(installTipText);
                        baiduMapPref.setTipClickListener(v -> onBaiduMapInstallClick(v));
                    }
                }
                // On phones the pad music row is removed every time a result arrives.
                if (qqMusicPadPref != null)
                    getPreferenceScreen().removePreference(qqMusicPadPref);
            } else {
                //平板 QQpad
                if (qqMusicPadPref != null && stringMap.get("com.tencent.qqmusicpad") != null && (boolean) stringMap.get("com.tencent.qqmusicpad")) {
                    // The default is the negation of isTablet; restrictedMode is set only when
                    // isTablet returned true in onCreate, so this default is false while that
                    // result holds.
                    qqMusicPadPref.setSwitchChecked(sharedPrefs.getBoolean("com.tencent.qqmusicpad", !DeviceUtils.isTablet()));
                } else {
                    if (null != qqMusicPadPref) {
                        qqMusicPadPref.setTipText(installTipText);
                        qqMusicPadPref.setTipClickListener(v -> onQqMusicPadTipClick(v));
                    }
                }
            }

            // QQ
            if (qqMusicPref != null && stringMap.get("com.tencent.qqmusic") != null && (boolean) stringMap.get("com.tencent.qqmusic")) {
                // Music rows are filled the same way on phones and tablets: the stored flag when
                // installed, otherwise the install tip with a click handler that opens the store.
                qqMusicPref.setSwitchChecked(sharedPrefs.getBoolean("com.tencent.qqmusic", true));
            } else {
                //QQ音乐未安装 显示安装提示
                if (qqMusicPref != null) {
                    qqMusicPref.setTipText(installTipText);
                    qqMusicPref.setTipClickListener(v -> onQqMusicTipClick(v));
                }
            }
            if (neteaseMusicPref != null && stringMap.get("com.netease.cloudmusic") != null && (boolean) stringMap.get("com.netease.cloudmusic")) {
                neteaseMusicPref.setSwitchChecked(sharedPrefs.getBoolean("com.netease.cloudmusic", true));
            } else {
                //网易云音乐未安装 显示安装提示
                if (neteaseMusicPref != null) {
                    neteaseMusicPref.setTipText(installTipText);
                    neteaseMusicPref.setTipClickListener(v -> onNeteaseMusicTipClick(v));
                }
            }
            if (kugouMusicPref != null && stringMap.get("com.kugou.android") != null && (boolean) stringMap.get("com.kugou.android")) {
                kugouMusicPref.setSwitchChecked(sharedPrefs.getBoolean("com.kugou.android", true));
            } else {
                //酷狗音乐未安装 显示安装提示
                if (kugouMusicPref != null) {
                    kugouMusicPref.setTipText(installTipText);
                    kugouMusicPref.setTipClickListener(v -> onKugouMusicTipClick(v));
                }
            }

        }
    }

    private void onGaodeMapInstallClick(View v) {
        jumpToAppStore2(gaodeMapPackage);
    }

    private void onBaiduMapInstallClick(View v) {
        jumpToAppStore2(baiduMapPackage);
    }

    private void onQqMusicPadTipClick(View v) {
        jumpToAppStore2("com.tencent.qqmusicpad");
    }

    private void onQqMusicTipClick(View v) {
        jumpToAppStore2("com.tencent.qqmusic");
    }

    private void onNeteaseMusicTipClick(View v) {
        jumpToAppStore2("com.netease.cloudmusic");
    }

    private void onKugouMusicTipClick(View v) {
        jumpToAppStore2("com.kugou.android");
    }

    /**
     * Only logs; rows keep the state the XML gave them when the install query fails.
     */
    private void onLoadError(Throwable e) throws Exception {
        LogUtils2.debug(TAG, "onResume: " + e.getMessage());
    }

    /**
     * The first visible category has its top divider hidden. With neither the system nor the map
     * category present, the music category is first and its top divider is hidden.
     */
    private void updateCategoryDividers() {
        PreferenceCategory sysCat = (PreferenceCategory) findPreference("system_settings");
        PreferenceCategory mapCat = (PreferenceCategory) findPreference(MAP_SETTINGS_KEY);
        PreferenceCategory musicCat = (PreferenceCategory) findPreference("music_settings");
        //系统和地图分类都为空，music category为第一个，去掉第一个分隔线
        if (sysCat == null && mapCat == null && musicCat != null) {
            // Categories are tested in screen order: system, then map, then music. For example, on
            // a tablet both the system and map categories are removed, so music is first and loses
            // its top divider. If all three are absent, null reaches hideCategoryDivider, whose
            // caught exception is only logged.
            hideCategoryDivider(musicCat);
        } else if (sysCat == null) {
            //地图category为第一个，去掉第一个分隔线
            hideCategoryDivider(mapCat);
        } else {
            hideCategoryDivider(sysCat);
        }
    }

    /**
     * Calls setDividerShow(false) on the category through reflection; if that method does not
     * exist or the category is null, the exception is caught and logged, and the divider stays as
     * it was.
     */
    private void hideCategoryDivider(PreferenceCategory category) {
        try {
            Class<?> clazz = Class.forName("android.preference.PreferenceCategory");
            Method m = clazz.getDeclaredMethod("setDividerShow", boolean.class);
            m.setAccessible(true);
            m.invoke(category, false);
        } catch (Exception e) {
            LogUtils2.error(TAG, "hideDivider err");
        }
    }

    /**
     * 跳转到应用市场 参见{@link AppSelectorManager#jumpToAppStore}
     *
     * @param packageName
     */
    private void jumpToAppStore2(String packageName) {
        // Every install tip and the upgrade flow's store jump pass the same two fixed arguments.
        AppSelectorManager.getInstance().jumpToAppStore(packageName, "05", "4");
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Closing a still-open upgrade dialog also turns the pending map switch off and saves it
        // disabled, so leaving the screen counts as declining.
        dismissMapUpdateDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips cleanup when onCreate returned early after finish; otherwise it disposes any
        // install query still running.
        if (!created) {
            return;
        }
        created = false;
        disposables.clear();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        Map<String, String> params = new HashMap<>();
        // newValue is cast to Boolean, so every registered preference must deliver a Boolean; the
        // reported switch value is "1" for on and "2" for off.
        Boolean booleanValue = (Boolean) newValue;
        params.put("switch", booleanValue ? "1" : "2");
        LogUtils2.debug(TAG, "onPreferenceChange: " + key + " " + newValue);
        // An unknown key falls through and is still reported, with only the switch value.
        switch (key) {
            case "lock_screen_phone_call_no_limited":
                params.put("unlock", "1");
                ExecutorStatus.getInstance().setLockScreenPhoneCallNoLimited(booleanValue.booleanValue());
                break;
            case "unlock_screen_gaode_map":
                // When the executor is unsupported and the map app is whitelisted but not
                // supported, turning the switch on opens the upgrade dialog instead of saving. The
                // report below still goes out, without an unlock value.
                if (!screenExecutorSupported && !MusicSourceUtils.isGaodeMapSupported() && MusicSourceUtils.isGaodeMapInWhiteList() && booleanValue) {
                    showMapUpdateDialog(getBaseContext());
                    // Set right after the dialog is shown; its buttons read it only when clicked,
                    // which happens later on the main thread.
                    pendingMapPackage = gaodeMapPackage;
                    break;
                }
                params.put("unlock", "3");
                // Turning on can be refused by checkScreenPermission, in which case nothing is
                // saved; turning off always saves false.
                enableAppIfPermitted(gaodeMapPackage, booleanValue, AgentApplication.getContext().getString(R.string.screen_map_gaode));
                break;
            case "unlock_screen_baidu_map":
                if (!screenExecutorSupported && !MusicSourceUtils.isBaiduMapSupported() && MusicSourceUtils.isBaiduMapInWhiteList() && booleanValue) {
                    showMapUpdateDialog(getBaseContext());
                    pendingMapPackage = baiduMapPackage;
                    break;
                }
                params.put("unlock", "2");
                enableAppIfPermitted(baiduMapPackage, booleanValue, AgentApplication.getContext().getString(R.string.screen_map_baidu));
                break;
            case "unlock_screen_qq_music":
                params.put("unlock", "4");
                enableAppIfPermitted("com.tencent.qqmusic", booleanValue, AgentApplication.getContext().getString(R.string.music_qq));
                break;
            case "unlock_screen_qq_music_pad":
                params.put("unlock", "7");
                enableAppIfPermitted("com.tencent.qqmusicpad", booleanValue, AgentApplication.getContext().getString(R.string.music_qq_pad));
                break;
            case "unlock_screen_netease_music":
                params.put("unlock", "5");
                enableAppIfPermitted("com.netease.cloudmusic", booleanValue, AgentApplication.getContext().getString(R.string.music_netease));
                break;
            case "unlock_screen_kugou_music":
                params.put("unlock", "6");
                enableAppIfPermitted("com.kugou.android", booleanValue, AgentApplication.getContext().getString(R.string.music_kugou));
                break;
            default:
                break;
        }
        DataReportUtil.getInstance().scheduleReport("014|009|01|032", params);
        // Returning true accepts the change for every key; the dialog's cancel paths turn the
        // switch back off themselves.
        return true;
    }

    /**
     * description 初始化单个设置项
     *
     * @param stringBooleanMap
     */
    private void initPerSettingPreferences(Map<String, Boolean> stringBooleanMap) {
        // For each installed app whose stored flag is on or unset, it rewrites the flag to whether
        // lock-screen control is allowed now. For example, a flag stored on while permission is
        // now denied becomes off, and applyInstalledState then shows it off. Apps stored off stay
        // off.
        LogUtils2.debug(TAG, "initPerSettingPreferences");

        if (!restrictedMode) {
            if (stringBooleanMap.get(gaodeMapPackage) != null &&
                    stringBooleanMap.get(gaodeMapPackage) && sharedPrefs.getBoolean(gaodeMapPackage, true)) {
                saveAppEnabled(gaodeMapPackage, AppLaunchUtil2.isControlActionAllowed(AgentApplication.getContext(), gaodeMapPackage));
            }
            if (stringBooleanMap.get(baiduMapPackage) != null &&
                    stringBooleanMap.get(baiduMapPackage) && sharedPrefs.getBoolean(baiduMapPackage, true)) {
                saveAppEnabled(baiduMapPackage, AppLaunchUtil2.isControlActionAllowed(AgentApplication.getContext(), baiduMapPackage));
            }
        } else {
            //平板初始化qq包名
            if (stringBooleanMap.get("com.tencent.qqmusicpad") != null &&
                    stringBooleanMap.get("com.tencent.qqmusicpad") && sharedPrefs.getBoolean("com.tencent.qqmusicpad", true)) {
                saveAppEnabled("com.tencent.qqmusicpad", AppLaunchUtil2.isControlActionAllowed(AgentApplication.getContext(), "com.tencent.qqmusicpad"));
            }

        }
        if (stringBooleanMap.get("com.tencent.qqmusic") != null &&
                stringBooleanMap.get("com.tencent.qqmusic") && sharedPrefs.getBoolean("com.tencent.qqmusic", true)) {
            saveAppEnabled("com.tencent.qqmusic", AppLaunchUtil2.isControlActionAllowed(AgentApplication.getContext(), "com.tencent.qqmusic"));
        }

        if (stringBooleanMap.get("com.netease.cloudmusic") != null &&
                stringBooleanMap.get("com.netease.cloudmusic") && sharedPrefs.getBoolean("com.netease.cloudmusic", true)) {
            saveAppEnabled("com.netease.cloudmusic", AppLaunchUtil2.isControlActionAllowed(AgentApplication.getContext(), "com.netease.cloudmusic"));
        }

        if (stringBooleanMap.get("com.kugou.android") != null &&
                stringBooleanMap.get("com.kugou.android") && sharedPrefs.getBoolean("com.kugou.android", true)) {
            saveAppEnabled("com.kugou.android", AppLaunchUtil2.isControlActionAllowed(AgentApplication.getContext(), "com.kugou.android"));
        }
    }


    /**
     * description 使能对应的应用，开启时先检查锁屏权限
     *
     * @param packageName
     * @param isEnable
     * @param nickName
     */
    private void enableAppIfPermitted(String packageName, boolean isEnable, String nickName) {
        // Only enabling needs permission. Disabling skips the check, so the null nickName passed
        // by the dialog paths is never formatted.
        if (isEnable) {
            if (!checkScreenPermission(packageName, nickName))
                return;
        }
        saveAppEnabled(packageName, isEnable);
    }

    /**
     * apply writes asynchronously. sharedPrefs is null only when onCreate returned early, and in
     * that case the write is dropped.
     */
    private void saveAppEnabled(String packageName, boolean isEnable) {
        if (sharedPrefs != null) {
            SharedPreferences.Editor spEditor = sharedPrefs.edit();
            spEditor.putBoolean(packageName, isEnable);
            spEditor.apply();
        }
    }

    private void showMapUpdateDialog(Context ctx) {
        // The dialog is built on the activity itself, and the three handlers all act on
        // pendingMapPackage.
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(ScreenUnlockSettingsActivity.this);
        dlgBuilder.setMessage(R.string.screen_map_update_tips)
                .setTitle(R.string.screen_map_update_title)
                .setPositiveButton(R.string.screen_map_update_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirm opens the store for the pending map app and stores that app as
                        // disabled.
                        AppSelectUtil.jumpToAppStore(getBaseContext(), pendingMapPackage, "05", "4");
                        enableAppIfPermitted(pendingMapPackage, false, null);
                    }
                })
                .setNegativeButton(R.string.screen_map_update_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //恢复开关状态
                        if (baiduMapPref != null && pendingMapPackage != null && pendingMapPackage.equals(baiduMapPackage)) {
                            baiduMapPref.setSwitchChecked(false);
                        } else if (gaodeMapPref != null && pendingMapPackage != null && pendingMapPackage.equals(gaodeMapPackage)) {
                            gaodeMapPref.setSwitchChecked(false);
                        }
                        enableAppIfPermitted(pendingMapPackage, false, null);
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back closes the dialog through dismissMapUpdateDialog, which also resets
                        // the switch; returning false leaves the key to the dialog's default
                        // handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dismissMapUpdateDialog();
                        }
                        return false;
                    }
                });

        mapUpdateDialog = dlgBuilder.create();
        // While the activity is finishing the dialog is created but not shown, so the isShowing
        // check in dismissMapUpdateDialog skips it.
        if (!this.isFinishing())
            mapUpdateDialog.show();

    }

    private void dismissMapUpdateDialog() {
        // Acts only on a dialog still showing, so once a button has closed it, onStop does nothing
        // here.
        if (mapUpdateDialog != null && mapUpdateDialog.isShowing()) {
            mapUpdateDialog.dismiss();
            if (pendingMapPackage != null && pendingMapPackage.equals(baiduMapPackage)) {
                if (baiduMapPref != null)
                    baiduMapPref.setSwitchChecked(false);
            } else if (pendingMapPackage != null && pendingMapPackage.equals(gaodeMapPackage)) {
                if (gaodeMapPref != null)
                    gaodeMapPref.setSwitchChecked(false);
            }
            //恢复开关状态
            enableAppIfPermitted(pendingMapPackage, false, null);
        }
    }

    /**
     * description 检查锁屏应用操作权限
     *
     * @param packageName  包名
     * @return
     */
    private boolean checkScreenPermission(String packageName, String nickName) {
        // Returns true at once when control is allowed. Otherwise it speaks the
        // need_screen_permission message with the app's display name and opens the system
        // lock-screen action control page. It then returns false, so the caller saves nothing.
        LogUtils2.debug(TAG, "permissionJudge " + packageName);
        boolean allowed = AppLaunchUtil2.isControlActionAllowed(AgentApplication.getContext(), packageName);
        LogUtils2.debug(TAG, "permissionJudge " + allowed);
        if (allowed)
            return true;
        //没有权限则播报并弹页面
        String noPermissionMsg = AgentApplication.getContext().getString(R.string.need_screen_permission, nickName);
        EventDispatcher.getInstance().requestNlg(noPermissionMsg, true);

        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.ScreenLockedActionControlActivity"));
        // NEW_TASK is needed because the page is started from the application context rather than
        // from this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent);
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored for the onResume that follows, which highlights the key the intent carries and
        // then clears it.
        pendingIntent = intent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In menu style, back runs ACTION_ACCOUNT_LEVEL_BACK and then the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !DeviceUtils.isFoldInnerScreen() && AppSettings.getInstance().isMenuVisible()) {
            ActionManager.getInstance().execute(ActionManager.ACTION_ACCOUNT_LEVEL_BACK, null);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Below API 33, in menu style, releasing back is consumed here, so super never sees the
        // key-up; from API 33 on, super handles it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && keyCode == KeyEvent.KEYCODE_BACK && !DeviceUtils.isFoldInnerScreen() && AppSettings.getInstance().isMenuVisible()) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
