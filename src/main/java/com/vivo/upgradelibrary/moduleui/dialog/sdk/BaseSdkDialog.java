/*
 * Builds and drives the upgrade dialog shown inside the upgrade activity. initDialog wraps a
 * subclass-supplied content view in a CompatDialog, shows it and then looks up the child views by
 * id. updateDialog takes the pending DialogInfo from BridgeRegistry and clears it there, hides the
 * views and walks the info's integer-keyed map: each key picks a view, and resolveValue turns each
 * value into display text. Click and checked listeners come from the same DialogInfo, and
 * commitViewInfo writes progress and checkbox state back into it before returning it to the
 * registry. Back key, dismiss, home and destroy events are routed through the negative or positive
 * button's click handler, while TalkBack announcements share progress fields with helper classes.
 */
package com.vivo.upgradelibrary.moduleui.dialog.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.bean.DialogInfo;
import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.BridgeRegistry;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.common.modulebridge.bridge.INotification;
import com.vivo.upgradelibrary.common.upgrademode.UpgradeInfo;
import com.vivo.upgradelibrary.common.upgrademode.download.DownloadManager;
import com.vivo.upgradelibrary.common.utils.BuildUtils;
import com.vivo.upgradelibrary.common.utils.ConfigUtils;
import com.vivo.upgradelibrary.common.utils.FormatUtils;
import com.vivo.upgradelibrary.common.utils.ScreenUtils;
import com.vivo.upgradelibrary.moduleui.common.utils.ActivityUtils;
import com.vivo.upgradelibrary.moduleui.dialog.DialogUI;
import com.vivo.upgradelibrary.upmode.appdialog.DialogListener;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;
import com.vivo.upgradelibrary.vivostyledialog.widget.CompatDialog;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Map;

/**
 * Subclasses supply the content view, layout, theme and width bounds; this base owns the
 * CompatDialog, the view references and the DialogInfo currently rendered.
 */
public abstract class BaseSdkDialog implements DialogUI {

    /**
     * Integer encoding of the checkbox state kept in the view info map under key 71; resolveValue
     * turns 1 into "true" and any other value into "false".
     */
    private static final int CHECKED_OFF = 0;
    private static final int CHECKED_ON = 1;

    /**
     * Created in initDialog only when the upgrade activity exists; showDialog, dismissDialog and
     * updateDialog check it for null before use.
     */
    protected CompatDialog dialog;

    /**
     * Built by createContentView; bindViews and resolveValue search it for child views by id.
     */
    protected View rootView;

    protected TextView titleView;

    protected ScrollView scrollView;
    protected LinearLayout versionLayout;
    protected LinearLayout sizeLayout;
    protected TextView versionView;
    protected TextView slashView;
    protected TextView sizeView;
    protected TextView patchSizeView;
    /**
     * Plain-text form of the joined version and size line, set only in the horizontal branch of
     * updateSubtitle and used as the content description of versionLayout when TalkBack is on; it
     * stays null until that branch runs.
     */
    private String versionSizeText;

    protected LinearLayout descLayout;
    protected TextView descTitleView;
    protected TextView descView;

    protected ViewGroup progressLayout;
    protected ProgressBar progressBar;
    protected TextView progressTextView;

    protected TextView installMessageView;
    protected TextView errorMessageView;
    protected CheckBox checkBox = null;

    protected TextView positiveButton;
    protected TextView negativeButton;
    protected TextView singleButton;
    protected ViewGroup positiveButtonLayout;
    protected ViewGroup negativeButtonLayout;
    protected ViewGroup singleButtonLayout;
    protected ViewGroup buttonLayout;
    /**
     * Count of button keys (11, 12, 13) found in the last processed map; it is reset to 0 for each
     * map and passed to onItemCountChanged.
     */
    protected int visibleItemCount;

    private final String TAG = "SdkDialog";
    protected static boolean sEnabled;
    public static String sSdkTag;

    /**
     * The description most recently taken from BridgeRegistry by updateDialog, replaced on every
     * call even with null; commitViewInfo hands it back to the registry.
     */
    private DialogInfo dialogInfo;

    /**
     * Copied from DialogInfo on each update; while it is false, KeyListener swallows back presses
     * so the dialog stays open.
     */
    private boolean backKeyUsed = false;

    /**
     * Fetched from UpgradeModleBuilder in bindViews; it receives the root view once and an
     * updateDialog callback after every rendered update.
     */
    private DialogListener dialogListener = null;

    /**
     * Set true by showDialog and false by dismissDialog; DismissListener leaves the activity
     * running only when this is false and the activity is still active.
     */
    private boolean finishOnDismiss = true;

    /**
     * Resource and size hooks that each concrete dialog must supply.
     */
    protected abstract int getLayoutResId();

    protected abstract int getThemeResId();

    protected abstract int getMinWidth();

    protected abstract int getMaxWidth();

    @Override
    public void initDialog() {
        UpgradeLogger.info(TAG, "initDialog");
        // The activity is looked up statically; without it no dialog is created, and later calls
        // to updateDialog and showDialog return early because dialog stays null.
        VivoUpgradeActivityDialog activityDialog = VivoUpgradeActivityDialog.getActivity();
        if (activityDialog == null) {
            UpgradeLogger.error(TAG, "activityDialog is null!");
            return;
        }
        rootView = createContentView(activityDialog);
        dialog = new CompatDialog(activityDialog);
        dialog.setView(rootView);
        dialog.buildDialog();
        // Outside touches never cancel; back handling is left to KeyListener and to the
        // setCancelable call in updateDialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new KeyListener());

        // The dismiss listener decides whether closing the dialog also ends the upgrade activity.
        dialog.setOnDismissListener(new DismissListener());
        dialog.show();
        // dialog has show , bind components.
        bindViews();
    }

    /**
     * The returned view's ids must match those bindViews looks up; ids that are absent leave their
     * fields null, and the null-checking setters then skip them.
     */
    public abstract View createContentView(Activity activityDialog);

    @Override
    public final void updateProgress(final int progress) {
        updateDownloadProgress(progressBar, progressTextView, String.valueOf(progress));
    }

    @Override
    public final void commitViewInfo() {
        DialogInfo writeInfo = dialogInfo;
        if (writeInfo != null) {
            Map<Integer, Integer> map = writeInfo.getViewInfoMap();
            if (map != null) {
                if (progressBar != null && map.containsKey(6)) {
                    map.put(6, progressBar.getProgress());
                }

                // the checked state is stored under key 71
                if (checkBox != null && map.containsKey(7)) {
                    map.put(71, checkBox.isChecked() ? CHECKED_ON : CHECKED_OFF);
                }
            }
        }
        BridgeRegistry.getInstance().setDialogInfo(dialogInfo);
    }

    @Override
    public final void clickHome() {
        // Reacts to the home key by moving an ongoing download to the background through the
        // positive button, but only when that button is the back-download action.
        UpgradeLogger.info(TAG, "clickHome");
        String deviceCategory = BuildUtils.getDeviceType();
        // Foldable devices are excluded before any notification or download state is read.
        if ("foldable".equals(deviceCategory)) {
            UpgradeLogger.info(TAG, "DEVICE_FOLDABLE , abort");
            return;
        }

        INotification iNotification = BridgeRegistry.getInstance().getNotification();
        if (iNotification == null) {
            UpgradeLogger.info(TAG, "iNotification==null");
            return;
        }

        boolean areNotificationsEnabled = iNotification.areNotificationsEnabled(ModuleManager.getInstance().getContext());
        boolean hasDownloadingTask = DownloadManager.getInstance().hasDownloadingTask();
        boolean isNotificationShowing = iNotification.isNotificationShowing();
        // All three must hold: a download is running, its notification is not yet showing and
        // notifications are allowed; otherwise the state is only logged.
        if (hasDownloadingTask && !isNotificationShowing && areNotificationsEnabled) {
            if (dialogInfo != null && dialogInfo.getViewInfoMap() != null) {
                Integer leftBtnId = this.dialogInfo.getViewInfoMap().get(11);
                // Compares the resolved strings of key 11's id and MSG_BACK_DOWNLOAD, so different ids with
                // the same text match. If dialogInfo or its map is null this check is skipped and
                // the click still happens.
                if (leftBtnId == null || !FormatUtils.getString(leftBtnId).equals(FormatUtils.getString(FormatUtils.MSG_BACK_DOWNLOAD))) {
                    UpgradeLogger.info(TAG, "leftBtnText is not back download ：" + leftBtnId);
                    return;
                }
            }
            // The click runs whatever listener bindListeners attached for key 11.
            if (positiveButton != null) {
                positiveButton.performClick();
            }
        } else {
            UpgradeLogger.info(TAG, "hasDownloadingTask is " + hasDownloadingTask
                    + "  isNotificationShowing " + isNotificationShowing
                    + " areNotificationsEnabled is " + areNotificationsEnabled);
        }
    }

    @Override
    public final void onResume() {
        // Asks the notification bridge to refresh its notification; nothing happens when no bridge
        // is registered.
        UpgradeLogger.info(TAG, "onResume");
        INotification iNotification = BridgeRegistry.getInstance().getNotification();
        if (iNotification == null) {
            UpgradeLogger.info(TAG, "onResume iNotification==null");
            return;
        }
        iNotification.refreshNotification(ModuleManager.getInstance().getContext());
    }

    @Override
    public void onDestroy(boolean finishing) {
        UpgradeLogger.info(TAG, "onDestroy");
        // The positive button is the one clicked, if any, while a download is running.
        handleDestroy(this.positiveButton, finishing);
    }

    /**
     * Acts only while a download is running. A finishing activity always gets the click; a
     * non-finishing one gets it only when ActivityUtils counts at most one activity, so a count of
     * 3 while not finishing does nothing.
     */
    protected static void handleDestroy(TextView button, boolean isFinishing) {
        if (button == null) {
            UpgradeLogger.info("SdkDialog", "button is null !");
            return;
        }
        int activityNum = ActivityUtils.getActivityCount();
        UpgradeLogger.info("SdkDialog", "onDestroy activityNum " + activityNum);
        if (DownloadManager.getInstance().hasDownloadingTask() && button != null) {
            UpgradeLogger.info("SdkDialog", "onDestroy hasDownloadingTask " + DownloadManager.getInstance().hasDownloadingTask());
            if (!isFinishing) {
                if (activityNum <= 1) {
                    UpgradeLogger.info("SdkDialog", "onDestroy  mPositiveBtn.performClick()");
                    button.performClick();
                }
            } else {
                UpgradeLogger.info("SdkDialog", "onDestroy mPositiveBtn.performClick() ");
                button.performClick();
            }
        }
    }

    @Override
    public final void updateDialog() {
        UpgradeLogger.info(TAG, "updateDialog");
        // Take-and-clear: removing the info from the registry keeps the same description from
        // being consumed twice.
        DialogInfo info = BridgeRegistry.getInstance().getDialogInfo();
        if (info != null) {
            BridgeRegistry.getInstance().setDialogInfo(null);
        }

        // Assigned before the showing check, so a hidden dialog still records the info and a later
        // commitViewInfo returns it.
        dialogInfo = info;

        // Views are left untouched while the dialog is not on screen.
        if (dialogInfo == null || dialog == null || !dialog.isShowing()) {
            return;
        }

        // judge backKeyUsed
        backKeyUsed = dialogInfo.isBackKeyUsed();
        // Back-key cancel is enabled only when both screen and config allow it; otherwise the back
        // key is gated only by KeyListener.
        if (ScreenUtils.allowBackCancel() && ConfigUtils.supportsCancelable()) {
            if(dialog != null){
                UpgradeLogger.info(TAG, "setCancelable");
                dialog.setCancelable(backKeyUsed);
            }
        }

        UpgradeLogger.info(TAG, "updateDialog");
        // Hiding first means views whose keys are absent from this map do not keep content from an
        // earlier state.
        hideAllViews();
        if (dialogInfo == null) {
            UpgradeLogger.info(TAG, "dialogInfo is null");
        } else {
            // Reset so the count reflects only this map's button keys.
            visibleItemCount = 0;
            Map<Integer, Integer> map = dialogInfo.getViewInfoMap();
            if (map == null) {
                UpgradeLogger.info(TAG, "dialogInfo.getViewInfoMap() is null");
            } else {
                for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                    Integer key = entry.getKey();
                    // resolveValue is called again for setViewText below; for key 5 it also
                    // changes the visibility of the version layout, so that runs twice per entry.
                    String value = resolveValue(entry.getKey(), entry.getValue());
                    UpgradeLogger.info(TAG, key + "--" + value);
                    switch (key) {
                        case 1:
                            setTextSafe(titleView, value);
                            setViewVisible(titleView, View.VISIBLE);
                            break;
                        case 2:
                            setTextSafe(versionView, value);
                            setViewVisible(versionView, View.VISIBLE);
                            break;
                        case 4:
                            setTextSafe(descTitleView, value);
                            setViewVisible(descTitleView, View.VISIBLE);
                            break;
                        case 5:
                            // The formatted description is set as plain text through toString.
                            setTextSafe(descView, ActivityUtils.formatDescription(value).toString());
                            setViewVisible(descView, View.VISIBLE);
                            break;
                        case 6:
                            // For key 6, resolveValue returns the progress as a decimal string,
                            // which updateDownloadProgress parses back.
                            updateDownloadProgress(progressBar, progressTextView, value);
                            UpgradeLogger.debug(TAG, "recycleAnnounceDownload：" + this.progressValue);

                            // With TalkBack on in the new style, the first update sets the
                            // progress layout's content description and records its time, and
                            // every update posts ProgressDescriptionUpdater on the main looper;
                            // the handler and runnable are made once and reused.
                            if(ConfigUtils.isNewStyle() && BuildUtils.isTalkbackEnabled()){
                                if(this.firstAnnounce){
                                    // progressValue was just set through updateDownloadProgress,
                                    // so 0 means the download is starting and the start message
                                    // replaces the percent text for this first description.
                                    if(this.progressValue == 0){
                                        this.announceText = FormatUtils.getString(FormatUtils.MSG_DOWNLOAD_STARTED);
                                    }
                                    progressLayout.setContentDescription(this.announceText);
                                    this.announceTime = SystemClock.elapsedRealtime();
                                    this.firstAnnounce = false;
                                }
                                if(this.handler == null){
                                    this.handler = new Handler(Looper.getMainLooper());
                                }
                                if(this.announceRunnable == null){
                                    this.announceRunnable = new ProgressDescriptionUpdater(this);
                                }
                                this.handler.post(this.announceRunnable);
                            }

                            setViewVisible(progressLayout, View.VISIBLE);
                            setViewVisible(progressTextView, View.VISIBLE);
                            setViewVisible(progressBar, View.VISIBLE);
                            break;
                        case 7:
                            // The key 7 text is the checkbox label; its checked state comes
                            // separately from key 71.
                            setTextSafe(checkBox, value);
                            setViewVisible(checkBox, View.VISIBLE);
                            break;
                        case 9:
                            setTextSafe(installMessageView, value);
                            setViewVisible(installMessageView, View.VISIBLE);
                            break;
                        case 10:
                            setTextSafe(errorMessageView, value);
                            setViewVisible(errorMessageView, View.VISIBLE);
                            break;
                        case 21://total size
                            // The size value is the total size from getSizeText, wrapped by the
                            // MSG_SIZE format.
                            setTextSafe(sizeView, FormatUtils.getString(FormatUtils.MSG_SIZE, value));
                            setViewVisible(sizeView, View.VISIBLE);
                            break;
                        case 22://patchSize
                            setTextSafe(patchSizeView, value);
                            setViewVisible(patchSizeView, View.VISIBLE);
                            break;
                        // resolveValue has already turned the stored 0 or 1 into "false" or
                        // "true"; Boolean.parseBoolean gives true only for "true", ignoring case.
                        case 71:
                            if (checkBox == null) {
                                UpgradeLogger.error(TAG, "CheckBox " + value + " is null");
                            } else {
                                if (TextUtils.isEmpty(value)) {
                                    checkBox.setChecked(false);
                                } else {
                                    try {
                                        checkBox.setChecked(Boolean.parseBoolean(value));
                                    } catch (Exception e) {
                                        UpgradeLogger.error(TAG, "CheckBox_value"+value);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // set view text
                    setViewText(entry.getKey(), resolveValue(entry.getKey(), entry.getValue()));
                    // For example, a map with keys 11 and 13 yields a count of 2.
                    switch (entry.getKey().intValue()) {
                        case 11:
                        case 12:
                        case 13:
                            visibleItemCount++;
                            break;
                        default:
                            break;
                    }

                }
                // Runs after the loop because it needs keys 2, 21 and 22 together, and it may
                // replace the text that cases 2 and 21 set.
                updateSubtitle(map);

                // The restored checked state is applied once; commitViewInfo puts key 71 back only
                // when key 7 is present.
                map.remove(71);
                onItemCountChanged(visibleItemCount);
            }
        }
        // Listeners are rebound on every update because each DialogInfo carries its own.
        bindListeners();
        if (this.dialogListener != null) {
            dialogListener.updateDialog();
        }
        // Rerun so accessibility descriptions pick up the texts just set.
        setupTalkback();
    }

    /**
     * Receives visibleItemCount after each map pass; it does nothing by default.
     */
    protected void onItemCountChanged(int count) {

    }

    @Override
    public final void showDialog() {
        UpgradeLogger.info(TAG, "showDialog");
        if (this.dialog != null && VivoUpgradeActivityDialog.getActivity() != null) {
            this.finishOnDismiss = true;
            this.dialog.show();
        }
    }

    @Override
    public final void dismissDialog() {
        UpgradeLogger.info(TAG, "dismissDialog");
        if (this.dialog != null) {
            this.finishOnDismiss = false;
            this.dialog.dismiss();
        }
    }

    /**
     * Click listeners go to buttons by key 11 to 13 through setViewClickListener; only key 7 takes
     * a checked-change listener. A null click map returns before any checked listener is bound.
     */
    private void bindListeners() {
        if (dialogInfo == null) {
            UpgradeLogger.info(TAG, "dialogInfo is null");
            return;
        }
        Map<Integer, View.OnClickListener> viewListenerMap = dialogInfo.getViewListenerMap();
        if (viewListenerMap == null) {
            UpgradeLogger.info(TAG, "dialogInfo.getViewListenerMap is null");
            return;
        }
        for (Map.Entry<Integer, View.OnClickListener> entry : viewListenerMap.entrySet()) {
            UpgradeLogger.debug(TAG, "mapOnclickListener key :" + entry.getKey());
            setViewClickListener(entry.getKey(), entry.getValue());
        }

        Map<Integer, CompoundButton.OnCheckedChangeListener> checkedChangeListenerMap = dialogInfo.getCheckedChangeListenerMap();
        if (checkedChangeListenerMap == null) {
            UpgradeLogger.info(TAG, "dialogInfo.getCheckedChangeListenerMap is null");
            return;
        }
        for (Map.Entry<Integer, CompoundButton.OnCheckedChangeListener> entry : checkedChangeListenerMap.entrySet()) {
            UpgradeLogger.debug(TAG, "mapOnCheckedChangedListener key :" + entry.getKey());
            Integer id = entry.getKey();
            CompoundButton.OnCheckedChangeListener listener = entry.getValue();
            switch (id) {
                case 7:
                    if (checkBox == null) {
                        UpgradeLogger.info(TAG, "chackbox is null ");
                        // Skips to the next entry instead of leaving the loop.
                        continue;
                    }
                    checkBox.setOnCheckedChangeListener(listener);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Joins version and size into one subtitle when the version layout is horizontal; otherwise it
     * only strikes through the total size when a patch size exists.
     */
    private void updateSubtitle(Map<Integer, Integer> map) {
        if (this.versionLayout == null) {
            return;
        }
        if (this.versionView == null) {
            return;
        }
        // Cases 2 and 21 of resolveValue ignore the value, so the version and total size come from
        // the current upgrade info even when the map lacks those keys; only empty upgrade info
        // stops the method below.
        String versionValue = resolveValue(2, map.get(2));
        String sizeValue = resolveValue(21, map.get(21));

        String patchSize = "";
        if (map.containsKey(22)) {
            patchSize = resolveValue(22, map.get(22));
        }
        if (TextUtils.isEmpty(versionValue) || TextUtils.isEmpty(sizeValue)) {
            return;
        }
        // version and size in the same layout: join them in the version view, hide the size views,
        // and set marquee ellipsize and scroll.
        if (this.versionLayout.getOrientation() == LinearLayout.HORIZONTAL) {

            setNightMode(this.versionView);

            // title and use slash words.
            StringBuilder builder = new StringBuilder();
            builder.append(versionValue);

            // slash char.
            if (ConfigUtils.isNewStyle()) {
                // The separator is a full-width space, a slash and another full-width space.
                builder.append("　/　");
            } else {
                // The old style uses no slash; full-width spaces stand in for the size layout's
                // margin.
                VivoUpgradeActivityDialog dialog = VivoUpgradeActivityDialog.getActivity();
                if (dialog != null) {
                    Resources.Theme theme = dialog.getTheme();
                    TypedArray marginAttr = theme.obtainStyledAttributes(new int[]{
                            R.attr.vivo_upgrade_subtitle_size_layout_margin_horizontal});
                    Resources resources = dialog.getResources();
                    int defMargin = resources.getDimensionPixelSize(R.dimen.vivo_upgrade_size_marginleft);
                    // Integer division runs before the rounding, so for example a 24 px margin
                    // with 8 px spaces gives 3, and 20 px gives 2.
                    int marginSpace = marginAttr.getDimensionPixelSize(0, defMargin)
                            / resources.getDimensionPixelSize(R.dimen.vivo_upgrade_space_size);
                    // number of space chars that fill the size layout's horizontal margin
                    BigDecimal divideResult = new BigDecimal(marginSpace);
                    marginSpace = divideResult.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    for (int i = 0; i < marginSpace; ++i) {
                        builder.append("　");
                    }
                    marginAttr.recycle();
                }
            }
            builder.append(FormatUtils.getString(FormatUtils.MSG_SIZE, sizeValue)).append("　").append(patchSize);

            SpannableString spannableStringBuilder = new SpannableString(builder.toString());

            // Only the slash is coloured, and only in the new style; -1 means no activity was
            // available.
            int colorId = getThemeColor();
            if (colorId != -1 && ConfigUtils.isNewStyle()) {
                int slashPosition = builder.toString().indexOf("/");
                if (slashPosition >= 0) {
                    ForegroundColorSpan fcs = new ForegroundColorSpan(colorId);
                    spannableStringBuilder.setSpan(fcs, slashPosition, slashPosition + 1,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }

            // Strikes out the total size when a patch size follows. The builder ends with the size
            // text, a full-width space and the patch, so with sizeValue "30MB" and patch "12MB"
            // and length L, the span runs from L-9 to L-5, covering "30MB", on the assumption that
            // the MSG_SIZE text ends with the value.
            if (map.containsKey(22)) {
                int sizeStartRemove = builder.length() - patchSize.length()
                        - 1 - sizeValue.length();
                int sizeEndRemove = builder.length() - patchSize.length()
                        - 1;
                if(sizeStartRemove >= 0 && sizeStartRemove < builder.length()){
                    spannableStringBuilder.setSpan(new StrikethroughSpan(), sizeStartRemove,
                            sizeEndRemove, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            // The spoken form names the patch size when there is one and the total size otherwise.
            this.versionSizeText = versionValue + "　/　" + FormatUtils.getString(FormatUtils.MSG_SIZE,
                    TextUtils.isEmpty(patchSize) ? sizeValue : patchSize);
            this.versionView.setText(spannableStringBuilder);
            // A marquee needs single line, focus and selection; -1 repeats it forever.
            this.versionView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            this.versionView.setFocusable(true);
            this.versionView.setSelected(true);
            this.versionView.setSingleLine();
            this.versionView.setMarqueeRepeatLimit(-1);
            // remove slash and size view.
            if (this.slashView != null) {
                this.slashView.setVisibility(View.GONE);
            }
            if (this.sizeLayout != null) {
                this.sizeLayout.setVisibility(View.GONE);
            }
        } else {
            // Vertical layout: the version and size views keep the text set by cases 2 and 21;
            // only the strike-through is added here.
            if (this.sizeView == null) {
                return;
            }

            if (map.containsKey(22)) {
                String sizeValue3 = FormatUtils.getString(FormatUtils.MSG_SIZE, sizeValue);
                SpannableString strike = new SpannableString(sizeValue3);
                // Strikes the trailing value inside the formatted text; for example a formatted
                // length of 9 with a 4-character value marks characters 5 to 9. The bounds check
                // only keeps the span inside the string.
                int sizeStartRemove3 = sizeValue3.length() - sizeValue.length();
                int sizeEndRemove3 = sizeValue3.length();
                if(sizeStartRemove3 >= 0 && sizeStartRemove3 < sizeValue3.length()){
                    strike.setSpan(new StrikethroughSpan(), sizeStartRemove3,
                            sizeEndRemove3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                this.sizeView.setText(strike);
            }
        }
    }

    /**
     * Turns a map entry into display text: most keys treat the value as a message id for
     * FormatUtils.getString, while some ignore it and read the current upgrade info. The result
     * may be empty, which is only logged.
     */
    private String resolveValue(Integer id, Integer value) {
        String result = "";
        switch (id) {
            case 71: // checkbox_value
                if (value == CHECKED_ON) {
                    result = "true";
                } else {
                    result = "false";
                }
                break;
            case 11: // back download
                // Value 23 gives the background-download label followed by the total size in
                // parentheses, for example the label then "(30MB)".
                if (value == 23) {
                    String size = getSizeText(false);
                    result = FormatUtils.getString(FormatUtils.MSG_BACKGROUND_DOWNLOAD) + "(" + size + ")";
                } else {
                    result =  FormatUtils.getString(value);
                }
                break;
            case 2: // get version
                UpgradeInfo curUpgradeInfo = ModuleManager.getInstance().getUpgradeInfo();
                if (curUpgradeInfo != null && curUpgradeInfo.getAppupdateInfo() != null) {
                    // The version name gets a "V" prefix inside the MSG_VERSION format; the result
                    // stays empty without upgrade info.
                    result = "" + FormatUtils.getString(FormatUtils.MSG_VERSION, "V" + curUpgradeInfo.getAppupdateInfo().vername);
                }
                break;
            case 21: {
                // total size.
                result = getSizeText(false);
                break;
            }
            case 22: {
                // patch size.
                result = getSizeText(true);
                break;
            }
            case 6: // get download progress.
                // For example 57 becomes "57".
                result = Integer.toString(value);
                break;
            case 7:
                // Value 9 gives the ignore-days message filled with the configured number of days.
                if (9 == value) {
                    result = FormatUtils.getString(FormatUtils.MSG_IGNORE_DAYS, Integer.toString(UpgradeModleBuilder.getsIgnoreDays()));
                } else {
                    result = FormatUtils.getString(value);
                }
                break;
            case 9:
                // Key 9 ignores its value and always shows the install-ready message.
                result = FormatUtils.getString(FormatUtils.MSG_INSTALL_READY);
                break;
            case 5: {
                // Besides choosing the text, this case shows or hides the version and size layout;
                // value 52 hides it.
                View versionSizeLayout = null;
                boolean needshow = true;
                try {
                    versionSizeLayout = rootView.findViewById(R.id.vivo_upgrade_subtitle_version_layout);
                } catch (Throwable e) {
                    UpgradeLogger.error(TAG, "has no R.id.version_size_layout");
                }
                // Value 5 means the description from the upgrade info; any other value is a
                // message id.
                if (5 == value) {
                    UpgradeInfo info = ModuleManager.getInstance().getUpgradeInfo();
                    if (info != null && info.getAppupdateInfo() != null) {
                        result = info.getAppupdateInfo().description;
                    }
                } else {
                    result = FormatUtils.getString(value);
                    if (52 == value) {
                        needshow = false;
                    }
                }
                if (versionSizeLayout != null) {
                    versionSizeLayout.setVisibility(needshow ? View.VISIBLE : View.GONE);
                }
                break;
            }
            default:
                result = FormatUtils.getString(value);
                break;
        }

        if (TextUtils.isEmpty(result)) {
            UpgradeLogger.info(TAG, "switchKeyReturnValue content null");
        }
        return result;
    }

    /**
     * Formats the patch size or the total size from the current upgrade info, or returns "" when
     * there is none.
     */
    private static String getSizeText(boolean isPatch) {
        UpgradeInfo curUpgradeInfo = ModuleManager.getInstance().getUpgradeInfo();
        if (curUpgradeInfo == null || curUpgradeInfo.getAppupdateInfo() == null) {
            return "";
        }
        return isPatch ? FormatUtils.formatSize(curUpgradeInfo.getAppupdateInfo().patchSize)
                : FormatUtils.formatSize(curUpgradeInfo.getAppupdateInfo().size);
    }

    /**
     * Key 11 fills the positive button, 12 the single button and 13 the negative button; both the
     * button and its layout are made visible because hideAllViews hid both.
     */
    protected void setViewText(Integer id, String value) {
        switch (id) {
            case 11:
                setTextSafe(positiveButton, value);
                setViewVisible(positiveButtonLayout, View.VISIBLE);
                setViewVisible(positiveButton, View.VISIBLE);
                break;
            case 12:
                setTextSafe(singleButton, value);
                setViewVisible(singleButtonLayout, View.VISIBLE);
                setViewVisible(singleButton, View.VISIBLE);
                break;
            case 13:
                setTextSafe(negativeButton, value);
                setViewVisible(negativeButtonLayout, View.VISIBLE);
                setViewVisible(negativeButton, View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same key-to-button mapping as setViewText, so a key's text and listener land on the
     * same button.
     */
    protected void setViewClickListener(Integer id, View.OnClickListener listener) {
        switch (id) {
            case 11:
                setClickListenerSafe(positiveButton, listener);
                break;
            case 12:
                setClickListenerSafe(singleButton, listener);
                break;
            case 13:
                setClickListenerSafe(negativeButton, listener);
                break;
            default:
                break;
        }
    }

    protected static void setClickListenerSafe(View button, View.OnClickListener listener) {
        if (button == null) {
            UpgradeLogger.info("SdkDialog", "viewSetOnClickListener :view is null");
            return;
        }
        button.setOnClickListener(listener);
    }

    /**
     * Both views are required. Empty text counts as 0, while text that is not an integer makes
     * Integer.parseInt throw NumberFormatException. The announcement state is updated before the
     * views, so "42" records 42, sets the bar to 42 and shows "42%".
     */
    private void updateDownloadProgress(ProgressBar proBar, TextView textView, String rateStr) {
        if (proBar == null) {
            UpgradeLogger.error(TAG, "ProgressBar " + rateStr + " is null");
            return;
        }
        if (textView == null) {
            UpgradeLogger.error(TAG, "textView " + rateStr + " is null");
            return;
        }
        int rate = 0;
        if (!TextUtils.isEmpty(rateStr)) {
            rate = Integer.parseInt(rateStr);
        }
        String rateText = rate + "%";
        updateProgressAnnouncement(rate);

        setPercentText(textView, rateText);
        proBar.setProgress(rate);
    }

    /**
     * In the new style the last character, the percent sign, is drawn at 11 dp and the digits in
     * bold; for "42%" bold covers 0 to 2 and the small size covers 2 to 3.
     */
    private static void setPercentText(TextView textView, String progressText) {
        if (textView == null) {
            return;
        }
        if (!TextUtils.isEmpty(progressText) && ConfigUtils.isNewStyle()) {
            SpannableString styledText = new SpannableString(progressText);
            styledText.setSpan(new AbsoluteSizeSpan(11, true),
                    progressText.length() - 1, progressText.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            styledText.setSpan(new StyleSpan(Typeface.BOLD), 0, progressText.length() - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(styledText);
        } else {
            textView.setText(progressText);
        }
    }

    /**
     * Logs and skips when the view is missing from the layout.
     */
    protected static void setTextSafe(TextView textView, String text) {
        if (textView == null) {
            UpgradeLogger.error("SdkDialog", "textView " + text + " is null");
            return;
        }
        textView.setText(text);
    }

    /**
     * Only VISIBLE and GONE are applied; any other value, such as INVISIBLE, leaves the view
     * unchanged.
     */
    protected static void setViewVisible(View tv, int visible) {
        if (tv == null) {
            return;
        }
        switch (visible) {
            case View.VISIBLE: {
                tv.setVisibility(View.VISIBLE);
                break;
            }
            case View.GONE: {
                tv.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs after show; lookups of ids absent from the layout leave their fields null. The external
     * listener then gets the root view, and TalkBack setup follows.
     */
    protected final void bindViews() {
        if (rootView == null) {
            return;
        }
        titleView = rootView.findViewById(R.id.vivo_upgrade_title);

        // sub title views.
        scrollView = rootView.findViewById(R.id.vivo_upgrade_subtitle_scrollview);
        versionLayout = rootView.findViewById(R.id.vivo_upgrade_subtitle_version_layout);
        sizeLayout = rootView.findViewById(R.id.vivo_upgrade_subtitle_size_layout);
        versionView = rootView.findViewById(R.id.vivo_upgrade_subtitle_version);
        slashView = rootView.findViewById(R.id.vivo_upgrade_subtitle_slash);
        sizeView = rootView.findViewById(R.id.vivo_upgrade_subtitle_size);
        patchSizeView = rootView.findViewById(R.id.vivo_upgrade_subtitle_patch_size);

        descLayout = rootView.findViewById(R.id.vivo_upgrade_desc_layout);
        descTitleView = rootView.findViewById(R.id.vivo_upgrade_desc_title);
        descView = rootView.findViewById(R.id.vivo_upgrade_desc);

        progressLayout = rootView.findViewById(R.id.vivo_upgrade_download_progress_layout);
        progressBar = rootView.findViewById(R.id.vivo_upgrade_download_progress);
        progressTextView = rootView.findViewById(R.id.vivo_upgrade_download_progress_text);
        installMessageView = rootView.findViewById(R.id.vivo_upgrade_install_message);
        errorMessageView = rootView.findViewById(R.id.vivo_upgrade_error_message);
        checkBox = rootView.findViewById(R.id.vivo_upgrade_checkbox);

        positiveButton = rootView.findViewById(R.id.vivo_upgrade_positive_btn);
        negativeButton = rootView.findViewById(R.id.vivo_upgrade_negative_btn);
        singleButton = rootView.findViewById(R.id.vivo_upgrade_single_btn);
        positiveButtonLayout = rootView.findViewById(R.id.vivo_upgrade_positive_btn_layout);
        negativeButtonLayout = rootView.findViewById(R.id.vivo_upgrade_negative_btn_layout);
        singleButtonLayout = rootView.findViewById(R.id.vivo_upgrade_single_btn_layout);
        buttonLayout = rootView.findViewById(R.id.ly_btn);
        // let the desc layout can scroll.
        if (descView != null) {
            // Lets a long description scroll inside its own TextView.
            descView.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        dialogListener = UpgradeModleBuilder.getsDialogListener();
        if (dialogListener != null ){
            dialogListener.initDialog(rootView);
        }
        setupTalkback();
    }

    /**
     * slashView, sizeLayout, versionLayout, scrollView, descLayout and buttonLayout are not reset
     * here, so the GONE set by updateSubtitle stays in place across updates.
     */
    protected void hideAllViews() {
        setViewVisible(titleView, View.GONE);
        setViewVisible(versionView, View.GONE);
        setViewVisible(sizeView, View.GONE);
        setViewVisible(patchSizeView, View.GONE);
        setViewVisible(descTitleView, View.GONE);
        setViewVisible(descView, View.GONE);
        setViewVisible(progressLayout, View.GONE);
        setViewVisible(checkBox, View.GONE);
        setViewVisible(installMessageView, View.GONE);
        setViewVisible(errorMessageView, View.GONE);
        setViewVisible(positiveButton, View.GONE);
        setViewVisible(singleButton, View.GONE);
        setViewVisible(negativeButton, View.GONE);
        setViewVisible(positiveButtonLayout, View.GONE);
        setViewVisible(negativeButtonLayout, View.GONE);
        setViewVisible(singleButtonLayout, View.GONE);
    }

    @Override
    public void onConfigureChanged() {
        // In the new style with TalkBack on, ongoing speech is interrupted; any exception from the
        // accessibility service is ignored.
        if (ConfigUtils.isNewStyle() && BuildUtils.isTalkbackEnabled()) {
            UpgradeLogger.debug(TAG, "onConfigureChanged and interrupt talkback!!!");
            try {
                AccessibilityManager accessibilityManager = (AccessibilityManager) ModuleManager.getInstance().getContext()
                        .getSystemService(Context.ACCESSIBILITY_SERVICE);
                accessibilityManager.interrupt();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the variable-font 'wght' axis on API 26 and above, so 700 becomes "'wght' 700"; older
     * versions are left unchanged.
     */
    protected static void setFontWeight(TextView view, int weight) {
        try {
            if (view != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    view.getPaint().setFontVariationSettings("'wght' " + weight);
                }
            }
        } catch (Exception e) {
            UpgradeLogger.error("SdkDialog", "setTextViewTypeFace " + e.getMessage());
        }
    }

    /**
     * WRAP_CONTENT restores automatic sizing; pixel values fix the window height.
     */
    private void setDialogHeight(int height) {
        final Window window = dialog.getDialog().getWindow();
        if (window == null || window.getAttributes() == null) {
            return;
        }

        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.height = height;
        window.setAttributes(attributes);
    }

    // 去掉parentPanel的顶部间距
    private void removeTopMargin() {
        // The platform "parentPanel" view is found by name; only a LinearLayout with margin layout
        // params is changed.
        final VivoUpgradeActivityDialog dialog = VivoUpgradeActivityDialog.getActivity();
        final Window window = this.dialog.getDialog().getWindow();
        if (dialog == null || window == null) {
            return;
        }
        View rootPanel = window.findViewById(dialog.getResources().getIdentifier("parentPanel", "id", "android"));
        if (rootPanel == null || !(rootPanel instanceof LinearLayout)) {
            return;
        }

        final LinearLayout rootLayout = ((LinearLayout) rootPanel);
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootLayout.getLayoutParams();

        params.topMargin = 0;
        rootLayout.setLayoutParams(params);
    }

    // 获取parentPanel上下的外边距与内边距之和
    private int getParentPanelExtraHeight() {
        // Returns 0 when the panel is not found, so callers add nothing; for example margins of 16
        // and 16 plus paddings of 8 and 8 give 48.
        final VivoUpgradeActivityDialog dialog = VivoUpgradeActivityDialog.getActivity();
        final Window window = this.dialog.getDialog().getWindow();
        if (dialog == null || window == null) {
            return 0;
        }
        View rootPanel = window.findViewById(dialog.getResources().getIdentifier("parentPanel", "id", "android"));

        if (rootPanel == null || !(rootPanel instanceof LinearLayout)) {
            return 0;
        }

        final LinearLayout rootLayout = ((LinearLayout) rootPanel);
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootLayout.getLayoutParams();

        return params.bottomMargin + params.topMargin + rootLayout.getPaddingBottom() + rootLayout.getPaddingTop();
    }

    protected final void adjustDialogHeight(int forcedWidth) {
        // Keeps the dialog within two-thirds of the screen height by shrinking the description, or
        // the scroll view around it, down to at least one line; beyond that it shrinks the whole
        // dialog.
        UpgradeLogger.debug(TAG, "adjustDialogHeight ");
        final VivoUpgradeActivityDialog dialog = VivoUpgradeActivityDialog.getActivity();
        if (dialog == null || descView == null || rootView == null) {
            return;
        }

        final Resources resources = dialog.getResources();
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            resources.getConfiguration().screenWidthDp, resources.getDisplayMetrics());
        // The width is the smallest of forcedWidth, the display width in pixels and screenWidthDp
        // converted to pixels.
        width = Math.min(forcedWidth, Math.min(resources.getDisplayMetrics().widthPixels, width));

        int totalHeight = dialog.getResources().getDisplayMetrics().heightPixels; // 屏幕总高度
        // For example, a 2400 px screen gives a 1600 px limit.
        int decorHeight = totalHeight * 2 / 3; // Dialog的最高高度

        // 先把描述和scrollView的高度恢复为自适应，再测量整体高度
        descView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (scrollView != null) {
            scrollView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        setDialogHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 测量decor的高度
        rootView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST));
        // An AT_MOST spec with the largest size leaves the height effectively unbounded, giving
        // the natural content height.
        int decorMeasuredHeight = rootView.getMeasuredHeight();

        if (decorMeasuredHeight <= decorHeight) {
            UpgradeLogger.debug(TAG, "the desc height is less than available height, do nothing!");
            return;
        } else {
            UpgradeLogger.debug(TAG, "the desc height is higher than available height ");
            String descText;
            if (descView.getText() == null) {
                descText = "";
            } else {
                descText = descView.getText().toString();
            }
            // The description's natural height comes from the full root measurement taken before
            // its text is swapped.
            int topDesHeight = descView.getMeasuredHeight();
            descView.setText("A"); //展示一行文字时占用的高度
            descView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(totalHeight, View.MeasureSpec.AT_MOST));
            int oneLineMeasuredHeigh = descView.getMeasuredHeight();

            // For example, a measured 1900 px against the 1600 px limit gives a diff of 300 px.
            int diff = decorMeasuredHeight - decorHeight;
            //展示完整的描述
            descView.setText(descText);
            //如果没ScrollView，就直接调整描述的高度
            if (scrollView == null) {
                //如果改小高度后还是不小于一行描述的时候
                if (topDesHeight - diff >= oneLineMeasuredHeigh) {
                    // For example, a 500 px description with a 300 px diff shrinks to 200 px, as
                    // long as that is at least one line, say 40 px.
                    descView.setHeight(topDesHeight - diff);
                } else {
                    //去掉顶部间距
                    removeTopMargin();
                    //描述的高度初始化为一行
                    descView.setHeight(oneLineMeasuredHeigh);
                    //然后变更整个最外层布局的高度
                    int dialogNewHeight = decorMeasuredHeight - topDesHeight + oneLineMeasuredHeigh;
                    setDialogHeight(Math.min(dialogNewHeight + getParentPanelExtraHeight(), totalHeight));
                }
            } else { //如果有ScrollView
                // The platform buttonPanel is measured only while this layout's own button row is
                // not visible.
                int buttonPanelHeight = 0;
                // 按钮栏可见时buttonPanelHeight保持为0，隐藏时测量系统对话框的buttonPanel
                if (this.buttonLayout.getVisibility() != View.VISIBLE) {
                    final Activity activity = VivoUpgradeActivityDialog.getActivity();
                    final Window window = this.dialog.getDialog().getWindow();
                    if (activity != null && window != null) {
                        final View buttonPanel = window.findViewById(activity.getResources().getIdentifier("buttonPanel", "id", "android"));
                        if (buttonPanel != null && buttonPanel.getVisibility() == View.VISIBLE) {
                            buttonPanel.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec(totalHeight, View.MeasureSpec.AT_MOST));
                            buttonPanelHeight = buttonPanel.getMeasuredHeight();
                        }
                    }
                }

                int scrollViewHeight = scrollView.getMeasuredHeight();
                // 剩下的高度是总预留高度-按钮高度-除scrollView以外的高度
                int maxScrollHeight = decorHeight - buttonPanelHeight
                        - (decorMeasuredHeight - scrollViewHeight);
                int miniScrollHeight = scrollViewHeight - topDesHeight + oneLineMeasuredHeigh;

                if (maxScrollHeight >= miniScrollHeight) {
                    // 如果可以容纳一行desc，就调整一下scrollView的高度就行了
                    UpgradeLogger.debug(TAG, "the dialog height can show least one line desc");
                    final ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
                    layoutParams.height = maxScrollHeight;
                    scrollView.setLayoutParams(layoutParams);
                } else {
                    // 先调整一下顶部间距，再调整一下scrollView的高度，接着变更Dialog的高度
                    UpgradeLogger.debug(TAG, "modify the dialog height");
                    removeTopMargin();
                    scrollView.getLayoutParams().height = miniScrollHeight;
                    // The dialog keeps everything except the description, which shrinks to one
                    // line inside the scroll view.
                    int dialogNewHeight = decorMeasuredHeight - topDesHeight + oneLineMeasuredHeigh;
                    setDialogHeight(Math.min(dialogNewHeight + getParentPanelExtraHeight(), totalHeight));
                }
            }
        }
    }

    /**
     * With TalkBack on, this sets delegates on the buttons, checkbox and progress layout, gives
     * the description layout the visible description title plus the description text, and sets the
     * window title; on API 28 and above it also sets pane titles. Each call creates new delegates.
     */
    private void setupTalkback() {
        if (BuildUtils.isTalkbackEnabled()) {
            UpgradeLogger.debug(TAG, "support talkback!!!!");
            final ButtonAccessibilityDelegate delegate = new ButtonAccessibilityDelegate(this);
            positiveButton.setAccessibilityDelegate(delegate);
            singleButton.setAccessibilityDelegate(delegate);
            negativeButton.setAccessibilityDelegate(delegate);
            descLayout.setContentDescription(
                    (descTitleView.getVisibility() == View.VISIBLE ? descTitleView.getText().toString() : "")
                            + descView.getText().toString());

            final Window window = dialog.getDialog().getWindow();
            if (window != null) {
                window.setTitle(FormatUtils.getString(FormatUtils.MSG_WINDOW_TITLE));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                titleView.setAccessibilityPaneTitle(" ");
                positiveButton.setAccessibilityPaneTitle(" ");
                negativeButton.setAccessibilityPaneTitle(" ");
                singleButton.setAccessibilityPaneTitle(" ");
                descLayout.setAccessibilityPaneTitle(" ");
                checkBox.setAccessibilityPaneTitle(" ");
            }
            versionLayout.setContentDescription(versionSizeText);
            checkBox.setAccessibilityDelegate(new CheckableAccessibilityDelegate(this));
            progressLayout.setAccessibilityDelegate(new ProgressBarAccessibilityDelegate(this));
        } else {
            UpgradeLogger.debug(TAG, "not support talkback!!!!");
        }
    }

    /**
     * Calls setNightMode(int) with 0 through reflection when the view's class declares it; when it
     * does not, the exception is only logged.
     */
    protected static void setNightMode(View view) {
        int mode = 0;
        UpgradeLogger.info("SdkDialog", "setNightMode mode:" + mode);
        if (view == null) {
            return;
        }
        try {
            Method method = view.getClass().getMethod("setNightMode", int.class);
            method.invoke(view, mode);
        } catch (Exception e) {
            UpgradeLogger.info("SdkDialog", "setNightMode exception:" + e);
        }
    }

    /**
     * Reads the theme's upgrade colour attribute, falling back to the library colour resource; -1
     * means no activity was available.
     */
    public static int getThemeColor() {
        Context context = VivoUpgradeActivityDialog.getActivity();
        if (context == null) {
            return -1;
        }
        int[] attrId = R.styleable.upgrade_color;
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrId);
        int colorId = typedArray.getColor(R.styleable.upgrade_color_vivo_upgrade_theme_color,
                context.getResources().getColor(com.vivo.upgradelibrary.R.color.vivo_upgrade_theme_color));
        typedArray.recycle();
        return colorId;
    }

    /**
     * Last percent recorded by updateProgressAnnouncement; package-private like the fields below,
     * so helpers in this package that receive this instance can use them.
     */
    int progressValue;

    /**
     * The progress text for TalkBack: the downloaded message followed by the percent, or the start
     * message on a first update at 0.
     */
    String announceText;

    /**
     * Cleared after the first progress update handled with TalkBack on, so the description and
     * time are set only once.
     */
    boolean firstAnnounce = true;

    /**
     * elapsedRealtime of that first progress description.
     */
    long announceTime = 0;

    /**
     * Main-looper handler created on the first TalkBack progress update.
     */
    Handler handler;

    /**
     * Created once and posted again on each progress update.
     */
    private Runnable announceRunnable;

    boolean pendingUpdate;

    /**
     * When the activity is active and dismissal was programmatic, nothing happens. Otherwise,
     * while the activity is active, the negative button's click handles the close; without that
     * button the activity is finished directly. An inactive activity is left alone.
     */
    private final class DismissListener implements DialogInterface.OnDismissListener {
        private DismissListener() {
        }

        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
            UpgradeLogger.info(TAG, "OnDialogDismissListener");
            if (VivoUpgradeActivityDialog.isActive() && !BaseSdkDialog.this.finishOnDismiss) {
                UpgradeLogger.info(TAG, "OnDialogDismissListener no finish activity");
                return;
            }

            if (VivoUpgradeActivityDialog.isActive()) {
                UpgradeLogger.info(TAG, "OnDialogDismissListener finish activity");
                if (BaseSdkDialog.this.negativeButton != null) {
                    BaseSdkDialog.this.negativeButton.performClick();
                } else {
                    UpgradeLogger.info(TAG, "OnDialogDismissListener finish");
                    VivoUpgradeActivityDialog dialog = VivoUpgradeActivityDialog.getActivity();
                    if (dialog != null) {
                        dialog.innerFinishActivity();
                    }
                }
            }
        }
    }

    /**
     * Reacts only to the first release of the back key. While backKeyUsed is false it returns
     * true, consuming the event so the dialog stays. Otherwise it clicks the negative button and
     * returns false so default handling goes on; other keys also return false.
     */
    public final class KeyListener implements DialogInterface.OnKeyListener {
        @Override
        public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP
                    && keyEvent.getRepeatCount() == 0) {
                UpgradeLogger.info(TAG, "OnKeyBackListener");
                if (!BaseSdkDialog.this.backKeyUsed) {
                    UpgradeLogger.info(TAG, "mBackKeyUsed is " + BaseSdkDialog.this.backKeyUsed);
                    return true;
                }

                if (BaseSdkDialog.this.negativeButton != null) {
                    BaseSdkDialog.this.negativeButton.performClick();
                }
            }
            return false;
        }
    }

    @Override
    public final void announce(int type, String text) {
        if(!BuildUtils.isTalkbackEnabled()){
            return;
        }
        switch (type){
            case 6:
                if(this.progressLayout == null){
                    return;
                }
                this.progressLayout.postDelayed(new AccessibilityAnnounceRunnable(this), 100L);
                break;
            case 10:
                if(this.errorMessageView == null){
                    return;
                }
                if(!TextUtils.isEmpty(text)){
                    this.errorMessageView.setContentDescription(text);
                }
                this.errorMessageView.postDelayed(new AccessibilityEventRunnable(this), 100L);
                break;
            default:
                break;
        }
    }

    @Override
    public final void announceText(View view, String text) {
        // Announces only non-empty text for a non-null view while TalkBack is on, on API 16 and
        // above.
        if(view != null && !TextUtils.isEmpty(text) && BuildUtils.isTalkbackEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            view.announceForAccessibility(text);
        }
    }

    /**
     * Without a progress layout the state is left unchanged; otherwise 42 gives the downloaded
     * message followed by "42%".
     */
    private void updateProgressAnnouncement(int progress) {
        if(this.progressLayout == null){
            return;
        }
        this.progressValue = progress;
        this.announceText = FormatUtils.getString(FormatUtils.MSG_DOWNLOADED) + this.progressValue + "%";
    }

    /**
     * The text of an upgrade message number.
     */
    public static String getStringRes(int id) {
        return FormatUtils.getString(id);
    }
}
