/*
 * Hosts one full-screen result page with a background image, a back bar with a title and an
 * optional icon link, a content area and a feedback view. The constructor inflates the layout with
 * the car display context and caches the child views. Callers then pass a card container and its
 * question group to loadDialogData. That method adds the container and uses only the last card of
 * the group to set the back bar, title, icon, corner background and the starting state of the
 * feedback view. Later, showApprovalView reveals a feedback view left INVISIBLE, updateWindowStyle
 * forwards style changes to the first child card, and clearViews releases the cards and empties
 * the page. Orientation changes redraw the background and, on tablets, reapply the side paddings.
 */
package com.vivo.agent.fullscreeninteraction.fullscreencard.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.FontsUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.VigourThemeUtil;
import com.vivo.agent.commonbusiness.floatfullscreen.background.CardBackgroundManager;
import com.vivo.agent.commonbusiness.floatfullscreen.carddata.FloatFullscreenCardManager;
import com.vivo.agent.commonbusiness.floatfullscreen.commonview.ApprovalAgainstView;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.fullscreeninteraction.FullScreenDataReport;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.fullscreeninteraction.animation.FullScreenAnimationUtil;
import com.vivo.agent.fullscreeninteraction.event.FullScreenEventEngine;
import com.vivo.agent.model.carddata.AskCardGroup;
import com.vivo.agent.model.carddata.BaikeQaCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.HybridCardData;
import com.vivo.agent.model.carddata.ModulesData;
import com.vivo.agent.model.carddata.setlist.BaseSetCardData;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.AccessibilityUtil;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.card.newbase.CardView;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.common.BbkTitleView;

import java.util.List;

public class CommonPageView extends FrameLayout {
    private static final String TAG = "CommonPageView";
    /**
     * Root returned by inflation; the null check in initViews keeps the layout from being inflated
     * twice into this view.
     */
    private View layoutView;
    /**
     * Holds the container added by loadDialogData; updateWindowStyle and setTransitionImageVis
     * treat its child at index 0 as the current card.
     */
    private RelativeLayout contentView;

    private ImageView backgroundImage;
    private View backClickView;
    private TextView backTitleText;

    private RelativeLayout backLayout;
    private View titleLayout;
    private ImageView transitionImage;

    private LinearLayout iconLayout;
    private TextView iconTextView;
    private ImageView iconImageView;

    private ApprovalAgainstView approvalAgainstView;

    private boolean showFlag = false;

    /**
     * Context of the car display, used for inflation, screen metrics and the back string; it must
     * be set before initViews runs.
     */
    private Context appContext;

    /**
     * 记录横竖屏的标记量
     */
    private int orientation = -1;

    public CommonPageView(Context context) {
        super(context);
        // Assigned before initViews because inflation and the background measurement both use it.
        appContext = DisplayManager.getCarContext();
        initViews();
    }

    public ImageView getIvBackBkg() {
        return backgroundImage;
    }

    /**
     * Inflates the page into this view and caches its children, applies the area padding to the
     * feedback view, themes the back button, wires the back click, records the starting
     * orientation and draws the first background.
     */
    private void initViews() {
        if (layoutView == null) {
            layoutView = LayoutInflater.from(appContext).inflate(R.layout.full_screen_common_page_layout, this);
        }
        backgroundImage = (ImageView) findViewById(R.id.iv_back_bkg);
        contentView = (RelativeLayout) findViewById(R.id.common_content_view);
        approvalAgainstView = (ApprovalAgainstView) findViewById(com.vivo.base.agent.R.id.approval_against_view);
        // Only the left and right padding are replaced; the top and bottom keep the values from
        // the layout.
        approvalAgainstView.setPadding(getResources().getDimensionPixelSize(R.dimen.full_screen_area_padding),
                approvalAgainstView.getPaddingTop(),
                getResources().getDimensionPixelSize(R.dimen.full_screen_area_padding),
                approvalAgainstView.getPaddingBottom());

        backLayout = (RelativeLayout) findViewById(R.id.back_view);

        ImageView backImageView = (ImageView)findViewById(R.id.backImage);
        setBackView(backImageView);

        titleLayout = findViewById(com.vivo.base.agent.R.id.titleLayout);
        backTitleText = (TextView) findViewById(R.id.backTitle);
        FontsUtils.applyFontWeight75(backTitleText);

        iconTextView = (TextView) findViewById(R.id.iconText);
        iconImageView = (ImageView) findViewById(R.id.iconImage);
        iconLayout = (LinearLayout) findViewById(R.id.iconLayout);

        transitionImage = (ImageView) findViewById(R.id.transition_image);

        backClickView = findViewById(R.id.backClick);
        backClickView.setOnClickListener(view -> onBackClick(view));

        // Stored so that onConfigurationChanged redraws only when the orientation really changes,
        // not on the first configuration callback.
        orientation = getResources().getConfiguration().orientation;
        updateBackgroundImage();
        setAccessibilityInfo();
    }

    /**
     * Reports a back click against the last card of dialog group 0 when that group has cards, then
     * dispatches event 5 to the full-screen event engine in every case; being static, it touches
     * no state of this view.
     */
    private static void onBackClick(View view) {
        List<BaseCardData> dataList = FloatFullscreenCardManager.getInstance().getDialogData(0).getCards();
        int size = dataList.size();
        if (size > 0) {
            BaseCardData baseCardData = dataList.get(size - 1);
            FullScreenDataReport.INSTANCE.reportClick(baseCardData, "back", null);
        }
        FullScreenEventEngine.getInstance().dispatchEvent(5, null);
    }

    /**
     * Tablets in night mode get a flat night color, tablets in day mode get a crop of the default
     * background bitmap, and all other devices get a flat color.
     */
    private void updateBackgroundImage() {
        if (DeviceUtils.isTablet()) {
            if (AgentApplication.getContext().getResources().getBoolean(R.bool.night_mode)) {
                backgroundImage.setImageResource(R.color.pad_fullscreen_bg_night_color);
            } else {
                int notificationHeight = DensityUtils.getStatusBarHeight(appContext);
                int realScreenWidth = DensityUtils.getRealScreenWidth(appContext);
                // The crop height is the real screen height minus the navigation bar, the status
                // bar and 82dp; for example 2560 − 96 − 72 − 164 (82dp at density 2) = 2228px.
                int realScreenHeight = DensityUtils.getRealScreenHeight(appContext) - DensityUtils.getNavigationBarHeight(AgentApplication.getContext())
                        - DensityUtils.getStatusBarHeight(AgentApplication.getContext()) - AppLauncher.dpToPx(82f);

                Bitmap bitmap = CardBackgroundManager.getInstance().createDefaultBitmap(false);
                // Cuts a window that starts just below the status bar; Bitmap.createBitmap throws
                // IllegalArgumentException if the offset plus the height, or the width, exceeds
                // the source bitmap.
                bitmap = Bitmap.createBitmap(bitmap, 0, notificationHeight, realScreenWidth, realScreenHeight);
                backgroundImage.setImageBitmap(bitmap);
            }
        } else {
            backgroundImage.setImageResource(R.color.full_screen_second_bkg);
        }
    }

    private void setBackView(ImageView imageView) {
        imageView.setBackgroundResource(VigourThemeUtil.getTitleButtonResId(BbkTitleView.TITLE_BTN_BACK));
    }

    /**
     * Gives the back click area a talkback label, role and click-action description, so screen
     * readers announce it as a navigate-up button.
     */
    private void setAccessibilityInfo() {
        AccessibilityUtil.setCustomAction(backClickView, getResources().getString(R.string.talkback_navigate_up),
                getResources().getString(R.string.talkback_button), AccessibilityNodeInfo.ACTION_CLICK,
                getResources().getString(R.string.talkback_activation));
    }

    /**
     * 更新window 样式
     */
    public void updateWindowStyle(int windowStyle, boolean initHeight) {
        // The style is stored in the shared state holder before the card at index 0 is notified,
        // so it is recorded even when no card is attached.
        FullScreenStateHolder.getInstance().setWindowStyle(windowStyle);
        boolean isForceFinishing = FullScreenStateHolder.getInstance().getForceFinish();
        // The value logged as pageID is the force-finish flag, written as 1 or 0.
        LogUtils2.info(TAG, "updateBussWindowStyle pageID = " + (isForceFinishing ? 1 : 0) + " , type = " + windowStyle);
        if (contentView.getChildAt(0) instanceof CardView) {
            ((CardView) contentView.getChildAt(0)).onWindowStyleChanged();
        }
        // With initHeight true the feedback view keeps its style; otherwise window style 3 maps to
        // feedback style 2 and every other style maps to 3.
        if (!initHeight && approvalAgainstView != null) {
            if (windowStyle == 3) {
                approvalAgainstView.setWindowStyle(2);
            } else {
                approvalAgainstView.setWindowStyle(3);
            }
        }
    }

    /**
     * The container is added before the empty check, so a group with no cards still shows its
     * container; every later decision looks only at the last card.
     */
    public void loadDialogData(View container,AskCardGroup askCardGroup) {
        List<BaseCardData> baseCardDataList = askCardGroup.getCards();
        contentView.addView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        if (baseCardDataList.size() == 0) {
            return;
        }

        BaseCardData baseCardData = baseCardDataList.get(baseCardDataList.size() - 1);
        LogUtils2.debug(TAG, "loadDialogData baseCardData.getShowPraise() = " + baseCardData.getShowPraise()
                + " , baseCardData.getSecondLevelCardFlag() =" + baseCardData.getSecondLevelCardFlag());
        // Night styling applies when the system night mode is in use or when the window style is
        // 4.
        boolean nightMode = SpecialStateBaseUtil.isNightModeUsed() || (FullScreenStateHolder.getInstance().getWindowStyle() == 4);

        // The white rounded background is set only in day styling, for a second-level card whose
        // source intent key is present and not GU_SHI_WEN, on a device that is not a tablet; when
        // these don't hold, nothing here resets the background.
        if (!nightMode && baseCardData.getSecondLevelCardFlag() && (baseCardData.getSrcIntentKey() != null
                && !baseCardData.getSrcIntentKey().equals("GU_SHI_WEN") && !DeviceUtils.isTablet())) {
            setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_bg_corner_white, null));
        }

        // Feedback is set up only when the card allows praise and its praise click state is -1. It
        // stays INVISIBLE so showApprovalView can reveal it later. Any other case hides it as
        // GONE, which showApprovalView then ignores.
        if (baseCardData.getShowPraise() && baseCardData.getPraiseClickState() == -1) {
            String problem = askCardGroup.getAskText();
            String answer = baseCardData.getContentText();
            int eventAction = baseCardData.getEventAction();
            if (nightMode) {
                approvalAgainstView.initViewState(3, problem, answer, eventAction);
            } else {
                approvalAgainstView.initViewState(2, problem, answer, eventAction);
            }
            approvalAgainstView.setVisibility(View.INVISIBLE);
        } else {
            approvalAgainstView.setVisibility(View.GONE);
        }
        // The back bar appears only for second-level cards.
        if (baseCardData.getSecondLevelCardFlag()) {
            backLayout.setVisibility(View.VISIBLE);
        } else {
            backLayout.setVisibility(View.GONE);
        }

        // Set-list cards take the title from the card itself and show the icon row only when both
        // the icon text and the icon URL are non-empty.
        if (baseCardData instanceof BaseSetCardData) {
            backTitleText.setText(((BaseSetCardData) baseCardData).getTitle());

            updateBackTitlePosition();

            BaseSetCardData baseSetCardData = (BaseSetCardData) baseCardData;
            if (TextUtils.isEmpty(baseSetCardData.getIconText()) || TextUtils.isEmpty(baseSetCardData.getIcon())
            ) {
                iconLayout.setVisibility(View.GONE);
            } else {
                iconLayout.setVisibility(View.VISIBLE);
                iconTextView.setText(baseSetCardData.getIconText());
                ImageLoader.getInstance().loadCenterCropPlaceholder(AgentApplication.getContext(),
                        baseSetCardData.getIcon(), iconImageView, R.drawable.ic_jovi_icon_small);
                // The listener captures this card; a click opens the card's icon link, or does
                // nothing if that link is empty.
                iconLayout.setOnClickListener(v -> onSetCardIconClick(baseCardData, v));
            }
        } else if (baseCardData instanceof BaikeQaCardData) {
            // Baike cards fall back to the localized back string when no sub-page title is given;
            // updateBackTitlePosition then hides the title bar, because the text equals that
            // string.
            BaikeQaCardData baikeQaCardData = (BaikeQaCardData) baseCardData;
            String subPageBackTitle = baikeQaCardData.getSubPageBackTitle();
            if (TextUtils.isEmpty(subPageBackTitle)) {
                subPageBackTitle = AgentApplication.getContext().getResources().getString(R.string.back);
            }
            backTitleText.setText(subPageBackTitle);
            updateBackTitlePosition();
            iconLayout.setVisibility(View.GONE);
        } else {
            // The icon row is hidden by default; only a hybrid card whose module data has both
            // icon text and an icon URL turns it back on.
            iconLayout.setVisibility(View.GONE);
            if (baseCardData instanceof HybridCardData) {
                HybridCardData hybridCardData = (HybridCardData) baseCardData;
                ModulesData modulesData = hybridCardData.getModulesData();
                if (modulesData != null) {
                    if (!TextUtils.isEmpty(modulesData.getIconText()) && !TextUtils.isEmpty(modulesData.getIcon())
                    ) {
                        iconLayout.setVisibility(View.VISIBLE);
                        iconTextView.setText(modulesData.getIconText());
                        ImageLoader.getInstance().loadCenterCropPlaceholder(AgentApplication.getContext(),
                                modulesData.getIcon(), iconImageView, R.drawable.ic_jovi_icon_small);
                    }
                    // The click listener depends only on the icon link, so it can be attached
                    // while the icon row stays hidden.
                    if (!TextUtils.isEmpty(modulesData.getIconLink())) {
                        iconLayout.setOnClickListener(v -> onModulesIconClick(modulesData, v));
                    }
                    // Without module data, the title text and its position are left as they were.
                    backTitleText.setText(modulesData.getName());
                    updateBackTitlePosition();
                }
            }
        }
    }

    private void onSetCardIconClick(BaseCardData baseCardData, View v) {
        String url = ((BaseSetCardData) baseCardData).getIconLink();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        openLink(url);
    }

    private void onModulesIconClick(ModulesData modulesData, View v) {
        openLink(modulesData.getIconLink());
    }

    /**
     * Wraps the URL in an ACTION_VIEW intent and hands it to the payload sender rather than
     * starting an activity from this view; FLAG_ACTIVITY_NEW_TASK is required when an activity is
     * started from a non-activity context.
     */
    private void openLink(String url) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VivoPayload payload = (VivoPayload) PayloadBuilder.buildIntentOpen(intent, "");
        PayloadSender.dispatch(payload);
    }

    /**
     * Reveals the feedback view only when loadDialogData left it INVISIBLE, so a GONE view never
     * appears and repeat calls do nothing once it is VISIBLE; with enableAnim set, the enter
     * animation set plays on it.
     */
    public void showApprovalView(boolean enableAnim) {
        if (approvalAgainstView != null && approvalAgainstView.getVisibility() == INVISIBLE) {
            approvalAgainstView.setVisibility(VISIBLE);
            if (enableAnim) {
                AnimationSet animationSet = FullScreenAnimationUtil.createEnterSet();
                approvalAgainstView.startAnimation(animationSet);
            }
        }
    }

    /**
     * The card's bottom padding follows the transition image: 40dp while the image is shown, 24dp
     * while it is hidden.
     */
    public void setTransitionImageVis(boolean vis) {
        if (transitionImage != null) {
            transitionImage.setVisibility(vis ? VISIBLE : GONE);
        }
        if (contentView.getChildAt(0) instanceof CardView) {
            ((CardView) contentView.getChildAt(0)).setBottomTransPadding(AppLauncher.dpToPx(vis ? 40f : 24f));
        }
    }

    /**
     * Releases each card child, or empties each other ViewGroup child, before detaching them, then
     * removes this view's own inflated children; the cached view fields still refer to the
     * detached views afterwards.
     */
    public void clearViews() {
        if (contentView != null) {
            int count = contentView.getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    View view = contentView.getChildAt(i);
                    if (view instanceof CardView) {
                        ((CardView) view).release();
                    } else if (view instanceof ViewGroup) {
                        ((ViewGroup) view).removeAllViews();
                    }
                }
            }
            contentView.removeAllViews();
        }
        removeAllViews();
    }

    public void removePopWindowView() {
        LogUtils2.info("floatResultView", "removePopWindowView");
        if (approvalAgainstView != null) {
            approvalAgainstView.dismissPopupWindow();
        }
    }

    /**
     * Reports false when there is no feedback view, so callers need no null check.
     */
    public boolean isPopWindowShowing() {
        if (approvalAgainstView != null) {
            return approvalAgainstView.isPopupWindowShowing();
        } else {
            return false;
        }
    }

    /**
     * 更新标题显示的位置
     */
    private void updateBackTitlePosition() {
        // The title bar is hidden when its text equals the localized back string; otherwise it is
        // centered in its parent, with any END_OF rule and start margin cleared.
        String title = backTitleText.getText().toString();
        LogUtils2.info(TAG, "updateBackTitlePosition title = " + title);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        //位置重置
        if (appContext.getString(R.string.back).equals(title)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.removeRule(RelativeLayout.END_OF);
            layoutParams.setMarginStart(AppLauncher.dpToPx(0f));
            titleLayout.setVisibility(View.VISIBLE);
        }
        // The params are reapplied in both branches so the rule changes take effect on the next
        // layout pass.
        titleLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only orientation changes matter here; other configuration changes leave the background
        // and the paddings untouched.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            updateBackgroundImage();
            if (DeviceUtils.isTablet()) {
                updatePaddings();
            }
        }
    }

    /**
     * Reads the area padding again after the configuration change. It applies that value as left
     * and right padding to the back bar, the content area and the transition image, and as left
     * and right margins to the feedback view. Each view is looked up by id and skipped if it is
     * missing.
     */
    private void updatePaddings() {
        int padding = getResources().getDimensionPixelSize(R.dimen.full_screen_area_padding);
        View backView = findViewById(R.id.back_view);
        if (backView != null) {
            backView.setPadding(padding, backView.getPaddingTop(), padding, backView.getPaddingBottom());
        }
        View contentView = findViewById(R.id.common_content_view);
        if (contentView != null) {
            contentView.setPadding(padding, contentView.getPaddingTop(), padding, contentView.getPaddingBottom());
        }
        View transitionView = findViewById(R.id.transition_image);
        if (transitionView != null) {
            transitionView.setPadding(padding, transitionView.getPaddingTop(), padding, transitionView.getPaddingBottom());
        }
        View approvalView = findViewById(com.vivo.base.agent.R.id.approval_against_view);
        if (approvalView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) approvalView.getLayoutParams();
            layoutParams.setMargins(padding, layoutParams.topMargin, padding, layoutParams.bottomMargin);
            approvalView.setLayoutParams(layoutParams);
        }
    }
}
