package com.vivo.agent.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.agent.base.dialog.DialogActionListener;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.userprivacybusiness.PrivacyDialogHelper;
import com.vivo.agent.util.LogUtils2;
import com.vivo.common.BbkTitleView;

/**
 * Base of the settings screens: a PreferenceActivity with a BbkTitleView above the list.
 * <p>
 * A settings page is shown either alone (normal mode: a back button) or beside the settings
 * menu of a split screen (menu mode: no back button, the menu is the way back). The back button
 * goes to the Callback when one is set, else to onBackPressed.
 * <p>
 * The page is the listener of the privacy consent dialog it asks for (requestPrivacyAgreement):
 * agreeing runs the PrivacyCallback given there, once; declining drops it.
 */
public class PreferenceActivityCompat extends PreferenceActivity implements DialogActionListener {

    /** Takes the title bar's back click instead of onBackPressed. */
    public interface Callback {
        void onBackClicked();
    }

    /** Told once the user has agreed to the privacy dialog that requestPrivacyAgreement showed. */
    public interface PrivacyCallback {
        void onAgreed();
    }

    private PrivacyCallback privacyCallback;

    protected BbkTitleView titleView;
    private Callback callback;
    private View.OnClickListener backClickListener;
    private boolean splitMode;
    private boolean menuMode;
    private String pageTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pages' switches save to the app's default preferences file, the one AgentPreferences reads.
        getPreferenceManager().setSharedPreferencesName(AgentPreferences.DEFAULT_PREFS);
        ViewGroup content = findViewById(android.R.id.content);
        titleView = new BbkTitleView(this);
        if (content != null) {
            View list = content.getChildCount() > 0 ? content.getChildAt(0) : null;
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (list != null) {
                content.removeView(list);
                root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            }
            content.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setupTitleView();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleView != null) {
            titleView.setCenterText(title);
        }
    }

    /** Back button (unless in menu mode) and the page title. */
    public void setupTitleView() {
        if (titleView == null) {
            return;
        }
        titleView.setLeftButtonClickListener(this::onBackClick);
        if (menuMode) {
            titleView.hideLeftButton();
        } else {
            titleView.showLeftButton();
            titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        }
        titleView.setCenterText(getTitle());
    }

    public void initTitleView() {
        setupTitleView();
    }

    public void initViews() {
        setupTitleView();
    }

    public void updateTitleView() {
        applyNormalMode();
    }

    public void updateMenuTitleView() {
        applyMenuMode();
    }

    /** Called once the preferences are in place; shows the title for them. */
    public void onSettingsCreated() {
        setupTitleView();
    }

    private void onBackClick(View view) {
        if (backClickListener != null) {
            backClickListener.onClick(view);
        } else if (callback != null) {
            callback.onBackClicked();
        } else {
            onBackPressed();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setBackClickListener(View.OnClickListener listener) {
        backClickListener = listener;
    }

    public void setTitleBackClickListener(View.OnClickListener listener) {
        setBackClickListener(listener);
    }

    public TextView getTitleTextView() {
        return titleView.getCenterView();
    }

    public Button getTitleRightButton() {
        return titleView.getRightButton();
    }

    public void showRightButton() {
        titleView.showRightButton();
    }

    public void hideRightButton() {
        titleView.getRightButton().setVisibility(View.GONE);
    }

    public void setRightButtonClickListener(View.OnClickListener listener) {
        titleView.getRightButton().setOnClickListener(listener);
    }

    /** The page sits beside the settings menu: no back button. */
    public void applyMenuMode() {
        menuMode = true;
        setupTitleView();
    }

    /** The page stands alone: with a back button. */
    public void applyNormalMode() {
        menuMode = false;
        setupTitleView();
    }

    public void initMenuStyle() {
        applyMenuMode();
    }

    public void switchToMenuStyle() {
        applyMenuMode();
    }

    public void applyNormalStyle() {
        applyNormalMode();
    }

    public boolean isMenuMode() {
        return menuMode;
    }

    public void enterSplitMode() {
        splitMode = true;
    }

    public void exitSplitMode() {
        splitMode = false;
    }

    public boolean isSplitMode() {
        return splitMode;
    }

    public void setPageTag(String tag) {
        pageTag = tag;
    }

    public String getPageTag() {
        return pageTag;
    }

    /** Vendor list styling; the stock preference list draws no category dividers of its own. */
    public void setCategoryDividerVisible(PreferenceCategory category, boolean visible) {
        LogUtils2.debug("PreferenceActivityCompat", "divider " + (category == null ? null : category.getKey()) + " " + visible);
    }

    /** Vendor overscroll effect; the stock list has none to switch. */
    public void setScrollSpringEffect(PreferenceCategory category, boolean enabled) {
        LogUtils2.debug("PreferenceActivityCompat", "spring " + (category == null ? null : category.getKey()) + " " + enabled);
    }

    public static void applyOpenTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void applyCloseTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Shows the privacy consent dialog unless the user has agreed already. True when the dialog is
     * shown: callback then runs once the user agrees. False when no dialog was due; callback is
     * not run.
     */
    public boolean requestPrivacyAgreement(PrivacyCallback callback) {
        privacyCallback = callback;
        boolean shown = PrivacyDialogHelper.INSTANCE.show(this, this);
        if (!shown) {
            privacyCallback = null;
        }
        return shown;
    }

    /** The user agreed: the pending PrivacyCallback runs. */
    @Override
    public void onClickPositive() {
        PrivacyCallback callback = privacyCallback;
        privacyCallback = null;
        if (callback != null) {
            callback.onAgreed();
        }
    }

    /** The user declined: the pending PrivacyCallback is dropped. */
    @Override
    public void onClickNegative() {
        privacyCallback = null;
    }

    @Override
    public boolean onKeyListener(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void preShow() {
    }

    @Override
    public void onDismissListener() {
    }
}
