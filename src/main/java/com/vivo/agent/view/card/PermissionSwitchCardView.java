/*
 * Shows one permission or setting toggle as a card, in either a full or a float layout inflated
 * from one of two ViewStubs. setCardStyle must run first: it inflates the chosen layout, caches
 * its child views in fields and wires the click and switch listeners. bindCardData then fills
 * those views from a PermissionSwitchCardData. Flipping the switch goes through onCheckedChanged
 * to updateSwitchStatus, which applies the change for the card's type and writes it back to the
 * data. Taps on the body or header dispatch a voice payload instead, reading cardType, isOn and
 * nlgText, which are copied from the last bound data.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BbkMoveBoolButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.model.bean.AppInfo;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.PermissionSwitchCardData;
import com.vivo.agent.model.carddata.SettingsSwitchCardData;
import com.vivo.agent.network.IconApi;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.PermissionUtil;

import java.util.List;

public class PermissionSwitchCardView extends BaseDynamicCardView implements View.OnClickListener,
        BbkMoveBoolButton.OnCheckedChangeListener, CardBindable {
    private final String logTag = "PermissionSwitchCardView";
    private CardSourceView sourceView;
    private ImageView sourceIconView;
    private TextView sourceNameView;
    private TextView appNameView;

    private TextView contentTextView;
    private BbkMoveBoolButton switchButton;
    private ViewStub fullViewStub;
    private ViewStub floatViewStub;
    private View fullCardView;
    private View floatCardLayout;
    private View cardRootView;
    private ImageView appIconView;
    private LinearLayout floatLikeErrorLayout;
    private LinearLayout centerLayout;
    private RelativeLayout floatBtnLayout;
    private RelativeLayout fullBtnLayout;
    private View dividerView;
    /**
     * Spoken text from the bound data, sent with the toggle payload in onClick.
     */
    private String nlgText;
    /**
     * Type code of the bound data. It selects the title source, the action the switch applies, the
     * payload sent on a tap and the value returned by getCardType.
     */
    private int cardType;
    private RelativeLayout fullCardHeadLayout;
    private PermissionSwitchCardData cardData;

    public PermissionSwitchCardView(Context context) {
        super(context);
    }

    public PermissionSwitchCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PermissionSwitchCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PermissionSwitchCardView(Context context, ViewGroup content, int style) {
        super(context, content, style);
    }

    private final int defaultValue = 1000;

    /**
     * Last switch state. It is taken from the data on bind, updated on each accepted switch
     * change, and sent with the toggle payload in onClick.
     */
    private boolean isOn = false;

    @Override
    public void setCardStyle(int style) {
        super.setCardStyle(style);
        LogUtils2.debug(logTag, "cardContainerType: " + style);
        // The stubs are looked up on every call, but each is used only while its inflated view is
        // still null.
        floatViewStub = findViewById(R.id.float_card_permission_switch_view_stub);
        fullViewStub = findViewById(R.id.full_card_permission_switch_view_stub);

        if (style == 1) {
            if (null == fullCardView) {
                // A ViewStub can be inflated only once, since inflating removes it from the
                // hierarchy; the null check makes later calls reuse the inflated view.
                fullCardView = fullViewStub.inflate();
            }
            // The full layout's views are bound again on each call, since a float call may have
            // replaced them.
            if (fullCardView != null) {
                appIconView = fullCardView.findViewById(R.id.app_icon);
                appNameView = fullCardView.findViewById(R.id.app_name);
                fullCardHeadLayout = fullCardView.findViewById(R.id.settings_switch_full_card_head);
                floatLikeErrorLayout = fullCardView.findViewById(R.id.settings_switch_float_like_error);
                centerLayout = fullCardView.findViewById(R.id.card_settings_switch_center);
                sourceView = fullCardView.findViewById(R.id.bottom_card_source_view);
                switchButton = fullCardView.findViewById(R.id.card_settings_switch_btn);
                floatBtnLayout = fullCardView.findViewById(R.id.float_btn_layout);
                fullBtnLayout = fullCardView.findViewById(R.id.full_btn_layout);
                contentTextView = fullCardView.findViewById(R.id.card_settings_switch_content);

                dividerView = fullCardView.findViewById(R.id.pad_divider);
                cardRootView = fullCardView.findViewById(R.id.parent);
                // On tablets the full card's root gets the card background drawable.
                if (DeviceUtils.isTablet()) {
                    cardRootView.setBackgroundResource(R.drawable.card_background);
                }
            }
        } else {
            if (null == floatCardLayout) {
                floatCardLayout = floatViewStub.inflate();
                appIconView = floatCardLayout.findViewById(R.id.app_icon);
                appNameView = floatCardLayout.findViewById(R.id.app_name);
                fullCardHeadLayout = floatCardLayout.findViewById(R.id.settings_switch_full_card_head);
                floatLikeErrorLayout = floatCardLayout.findViewById(R.id.settings_switch_float_like_error);
                centerLayout = floatCardLayout.findViewById(R.id.card_settings_switch_center);
                sourceView = floatCardLayout.findViewById(R.id.bottom_card_source_view);
                switchButton = floatCardLayout.findViewById(R.id.card_settings_switch_btn);
                floatBtnLayout = floatCardLayout.findViewById(R.id.float_btn_layout);
                fullBtnLayout = floatCardLayout.findViewById(R.id.full_btn_layout);
                contentTextView = floatCardLayout.findViewById(R.id.card_settings_switch_content);
                dividerView = floatCardLayout.findViewById(R.id.pad_divider);
                cardRootView = floatCardLayout.findViewById(R.id.parent);
                // Only the float layout applies float colors to its source view, and only on its
                // first inflation.
                sourceView.applyFloatColors();
            }
        }

        // The divider color follows the inherited cardStyle value: the full-card color for 1, the
        // float-card color otherwise.
        if (dividerView != null) {
            dividerView.setBackgroundColor(getResources().getColor(cardStyle == 1
                    ? R.color.full_card_im_reply_divider_color : R.color.float_card_im_reply_divider_color));
            SpecialStateBaseUtil.forbidNightMode(dividerView);
        }

        // These steps dereference sourceView, centerLayout, fullCardHeadLayout and switchButton,
        // so the inflated layout must contain those ids. Both the body and the header route taps
        // to onClick.
        sourceIconView = sourceView.getImageViewIcon();
        sourceNameView = sourceView.getTextViewName();
        sourceIconView.setImageDrawable(context.getDrawable(R.drawable.icon_sys_settings));
        SpecialStateBaseUtil.forbidNightMode(sourceIconView);
        centerLayout.setOnClickListener(this);
        fullCardHeadLayout.setOnClickListener(this);

        switchButton.setOnBBKCheckedChangeListener(this);

        sourceNameView.setText("应用权限");

        sourceView.announceTalkback();
        // A SettingsSwitchCardData is bound right away. bindCardData fills the views only if that
        // object passes its PermissionSwitchCardData check, and otherwise logs a warning.
        bindCardData(new SettingsSwitchCardData("话术", 1, true));
    }

    @Override
    public void bindCardData(BaseCardData cardData) {
        super.bindCardData(cardData);
        LogUtils2.debug(logTag, "loadCardData!!!");
        if (cardData instanceof PermissionSwitchCardData) {
            this.cardData = (PermissionSwitchCardData) cardData;
            boolean isFloatCard = this.cardData.getMinFlag();
            cardType = this.cardData.getType();
            isOn = this.cardData.isOn();
            nlgText = this.cardData.getNlg();

            if (isFloatCard) {
                floatLikeErrorLayout.setVisibility(View.VISIBLE);
                centerLayout.setBackgroundResource(R.drawable.card_bottom_float_background);
                // Only type 103 gets an action button, the do-not-remind right button. Left text
                // and listener are passed as null, so the left button is hidden.
                if (cardType == 103) {
                    floatBtnLayout.setVisibility(View.VISIBLE);
                    setActionButtons(isFloatCard, null, context.getString(R.string.donot_remind), null,this);
                } else {
                    floatBtnLayout.setVisibility(View.GONE);
                }
            } else {
                floatLikeErrorLayout.setVisibility(View.GONE);
                if (cardType == 103) {
                    fullBtnLayout.setVisibility(View.VISIBLE);
                    setActionButtons(isFloatCard, null, context.getString(R.string.donot_remind), null,this);
                } else {
                    fullBtnLayout.setVisibility(View.GONE);
                }
                // When the data asks to hide content, addHeader hides the header and body and
                // records that in the data; otherwise onHide shows both and clears the flag.
                if (this.cardData.isHideCardContent()){
                    addHeader();
                }else {
                    onHide();
                }
            }

            // The title starts from the settings name array. For the seven types listed below, the
            // data's own title replaces it; for example, type 104 shows getmTitleContent()
            // regardless of the array entry.
            contentTextView.setText(getSettingName(cardType));
            if (cardType == 102 || cardType == 106 || cardType == 103
                    || cardType == 99 || cardType == 100
                    || cardType == 101 || cardType == 104) {
                contentTextView.setText(this.cardData.getmTitleContent());
            }

            switchButton.setChecked(this.cardData.isOn());
            LogUtils2.debug(logTag, "set checked " + this.cardData.isOn());
            // A forced state disables the switch so the user cannot change it.
            switchButton.setEnabled(!this.cardData.isForceState());

            // The app icon loads asynchronously by package name. With an empty package name no
            // lookup runs and the icon view keeps its current image.
            if (!TextUtils.isEmpty(this.cardData.getSourcePkgName())) {
                IconApi.getOnlineIcon(this.cardData.getSourcePkgName(), "",
                        "zh_CN",
                        new DataManager.LoadCallback() {
                            @Override
                            public <T> void onDataLoaded(T data) {
                                if (data != null) {
                                    // The callback is generic, so the result is cast to a list of
                                    // AppInfo.
                                    List<AppInfo> list = (List<AppInfo>) data;
                                    if (!CollectionUtils.isEmpty(list)) {
                                        // Every entry loads its icon into the same appIconView,
                                        // rounded with radius 6 and the default app icon as
                                        // placeholder.
                                        for (AppInfo appInfo : list) {
                                            LogUtils2.info(logTag, "updateOnlineAppName: " + appInfo.getPackageName()
                                                    + " - " + appInfo.getAppName());
                                            ImageLoader.getInstance().loadRounded(context, appInfo.getAppIcon(), appIconView, R.drawable.jovi_va_default_app_icon, 6);
                                        }
                                    } else {
                                        LogUtils2.debug(logTag, "updateOnlineAppName failed 1");
                                    }
                                } else {
                                    LogUtils2.debug(logTag, "updateOnlineAppName failed 2");
                                }
                            }

                            @Override
                            public void onDataLoadFail() {
                                LogUtils2.debug(logTag, "updateOnlineAppName onDataLoadFail");
                            }
                        });
            }
            // The app name is set from the data at once, without waiting for the icon lookup.
            appNameView.setText(this.cardData.getSourceAppName());
        } else {
            LogUtils2.warn(getClass().getSimpleName(), "loadCardData # data is invaild!");
        }
    }

    /**
     * Looks the type up by index in the settings_switch_names array. An in-range entry of
     * needchange defers to ExecutorStatus.getCardTypeName, and any other entry is returned as is.
     * A negative type, a type at or past the array length, or an empty array gives an empty
     * string; for example, type 120 against a 50-entry array returns empty.
     */
    private String getSettingName(int type) {
        String[] settings = getContext().getResources().getStringArray(R.array.settings_switch_names);

        if (settings != null && settings.length > 0 && type >= 0 && type < settings.length) {
            if ("needchange".equals(settings[type])) {
                return ExecutorStatus.getCardTypeName(type);
            }
            return settings[type];
        }
        return "";
    }

    /**
     * 更新开关状态
     *
     * @param isOn 是否打开开关
     */
    private void updateSwitchStatus(boolean isOn) {
        LogUtils2.debug(logTag, "update swith status： " + isOn);

        // Type 39 cannot be switched on while DC dimming is enabled. In that case the switch is
        // pushed back off and nothing is stored or applied.
        if (cardType == 39
                && ExecutorStatus.isDcDimmingEnabled()
                && isOn) {
            LogUtils2.debug(logTag, "dc mode is on, can not open dark mode!");
            switchButton.setChecked(false);
            return;
        }
        // From here the new state is stored, applied for the card type and written back to the
        // data, so a later bind shows the same state.
        this.isOn = isOn;
        // Types 99, 100, 101 and 104 go to PermissionUtil, and 102 and 106 go to ExecutorStatus.
        // Any other type changes only the stored state.
        switch (cardType) {
            case 100:
                PermissionUtil.setFloatWindowMode(isOn);
                break;
            case 99:
                PermissionUtil.setTargetScreenLockedAction(isOn);
                break;
            case 101:
                PermissionUtil.applyTargetPermission(isOn);
                break;
            case 102:
                // Type 102 maps on to allowing network access and off to rejecting it.
                if (isOn) {
                    ExecutorStatus.getInstance().setNetworkAllowed("");
                } else {
                    ExecutorStatus.getInstance().setNetworkRejected("");
                }
                break;
            case 104:
                PermissionUtil.toggleTargetPermission(isOn);
                break;
            case 106:
                ExecutorStatus.getInstance().setWifiFirewall("", this.isOn);
            default:
                break;
        }
        if (!TextUtils.isEmpty("")) {
            LogUtils2.debug(logTag, "update swith status ： " + "");
            ExecutorStatus.setSettingsEnable("", this.isOn);
        }
        // cardData is written without a null check, so data must be bound before the switch can
        // change.
        cardData.setOn(isOn);
    }

    @Override
    public void onCheckedChanged(BbkMoveBoolButton buttonView, boolean isChecked) {
        updateSwitchStatus(isChecked);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.card_settings_switch_center || viewId == R.id.settings_switch_full_card_head) {
            FullScreenStateHolder.getInstance().setAnimating(true);
            if (cardType == 15
                    || cardType == 16
                    || cardType == 17
                    || cardType == 103) {
                SmartVoiceManager.getInstance().isSpeaking();
                SmartVoiceManager.getInstance().onRecognizeType(1);
                PayloadSender.dispatch(PayloadBuilder.buildAppSettingsToggle("com.vivo.base.agent", isOn, cardType, nlgText, cardData != null ? cardData.getSessionId() : null));
            } else {
                SmartVoiceManager.getInstance().isSpeaking();
                SmartVoiceManager.getInstance().onRecognizeType(1);
                PayloadSender.dispatch(PayloadBuilder.buildAppSettingsOpenWithSession("com.android.settings", cardType, cardData != null ? cardData.getSessionId() : null));
            }
        } else if (viewId == R.id.float_right_layout || viewId == R.id.full_right_layout) {
            // Only type 103 uses the right action button. A tap clears the remind setting through
            // setRemindForbidAiKey, then dims and disables the button; setActionButtons restores
            // it on the next bind.
            if (cardType == 103) {
                ExecutorStatus.setRemindForbidAiKey(context, false);
                v.setAlpha(0.5f);
                v.setEnabled(false);
            }
        }
    }

    /**
     * Picks the float or full button ids by the flag and looks them up across this view's whole
     * tree. A side is shown with its text and listener only when its text view exists and its
     * string is non-empty; otherwise its layout is hidden. Both calls in this class pass null for
     * the left side, so the left button is hidden whenever it is found.
     */
    private void setActionButtons(boolean isFloatCard, String leftStr, String rightStr, View.OnClickListener leftBtnClick, View.OnClickListener rightBtnClick) {
        View leftBtnLayout;
        View rightBtnLayout;
        TextView leftContent;
        TextView rightContent;
        if (isFloatCard) {
            leftBtnLayout = findViewById(R.id.float_left_layout);
            rightBtnLayout = findViewById(R.id.float_right_layout);
            leftContent = findViewById(R.id.left_content);
            rightContent = findViewById(R.id.right_content);
        } else {
            leftBtnLayout = findViewById(R.id.full_left_layout);
            rightBtnLayout = findViewById(R.id.full_right_layout);
            leftContent = findViewById(R.id.left_content_full);
            rightContent = findViewById(R.id.right_content_full);
        }
        if (leftContent != null && !TextUtils.isEmpty(leftStr)) {
            if (leftBtnLayout != null) {
                leftBtnLayout.setVisibility(View.VISIBLE);
            }
            leftContent.setText(leftStr);
            if (leftBtnLayout != null && leftBtnClick != null) {
                leftBtnLayout.setOnClickListener(leftBtnClick);
            }
        } else if (leftBtnLayout != null) {
            leftBtnLayout.setVisibility(View.GONE);
        }
        if (rightContent != null && !TextUtils.isEmpty(rightStr)) {
            if (rightBtnLayout != null) {
                // Alpha and enabled are reset because a tap on the type 103 right button dims and
                // disables it.
                rightBtnLayout.setAlpha(1f);
                rightBtnLayout.setVisibility(View.VISIBLE);
                rightBtnLayout.setEnabled(true);
            }
            rightContent.setText(rightStr);
            if (rightBtnLayout != null && rightBtnClick != null) {
                rightBtnLayout.setOnClickListener(rightBtnClick);
            }
        } else if (rightBtnLayout != null) {
            rightBtnLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCardType() {
        return cardData.getType() + 1020;
    }

    @Override
    public void addHeader() {
        // Hides the header and body and sets the data's hidden flag to true.
        fullCardHeadLayout.setVisibility(View.GONE);
        centerLayout.setVisibility(View.GONE);
        cardData.setHideCard(true);
    }

    @Override
    public void onHide() {
        // The reverse of addHeader: shows the header and body and clears the data's hidden flag.
        fullCardHeadLayout.setVisibility(View.VISIBLE);
        centerLayout.setVisibility(View.VISIBLE);
        cardData.setHideCard(false);
    }
}
