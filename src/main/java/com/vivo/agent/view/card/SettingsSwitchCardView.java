/*
 * Shows one system setting as a voice-assistant card with a toggle switch, and applies the user's
 * toggles to the device. setCardStyle must run first: it inflates one of three stub layouts and
 * points the shared view fields at it. bindCardData then fills those views from a
 * SettingsSwitchCardData and copies the type, state, reply text and source into fields. Each
 * switch change goes through onCheckedChanged to updateSwitchStatus, which uses cardType to pick a
 * device setter or a settings key, reports the change and writes the new state back to the card
 * data. Taps on the head or center build a payload from the same fields and dispatch it.
 */
package com.vivo.agent.view.card;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.ColorStateList;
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

import androidx.constraintlayout.widget.Group;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.scene.RedPocketHandler;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.SettingsSwitchCardData;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.PermissionUtil;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The class is its own click listener and checked-change listener, so a single instance handles
 * taps on the head, the center and the action button, and every change of the switch.
 */
public class SettingsSwitchCardView extends BaseDynamicCardView implements View.OnClickListener, BbkMoveBoolButton.OnCheckedChangeListener, CardBindable {
    private static final String TAG = "SettingsSwitchCardView";
    private final int defaultDelay = 1000;
    /**
     * Each of the three layouts is inflated at most once; a non-null card field shows that its
     * stub has already been used.
     */
    private View floatCard;
    private View fullCard;
    private View flipCard;
    private ViewStub floatStub;
    private ViewStub fullStub;
    private ViewStub flipStub;
    /**
     * Shared by all three styles; it points at the head of whichever layout setCardStyle last
     * inflated.
     */
    private ViewGroup headView;//用来控制整体的显示和隐藏
    private TextView nameText;
    private ImageView iconView;
    private BbkMoveBoolButton switchButton;
    private TextView contentText;
    private TextView bottomText;
    /**
     * Only showBottomText and hideBottomText change this group, and only type 53 calls them.
     */
    private Group bottomTextGroup;
    private LinearLayout centerLayout;
    private LinearLayout errorLayout;
    /**
     * The float and full button rows are made visible only for type 103, in float and full mode
     * respectively.
     */
    private RelativeLayout floatBtnLayout;
    private RelativeLayout fullBtnLayout;
    /**
     * Null until bindCardData receives a SettingsSwitchCardData; updateSwitchStatus, getCardType,
     * addHeader and onHide dereference it without a check.
     */
    private SettingsSwitchCardData cardData;
    private CardSourceView sourceView;
    /**
     * Seeded from the card data when bound, overwritten at the start of each toggle, and sent as
     * the target state in the toggle payload built by onClick.
     */
    private boolean switchOn = false;
    /**
     * Selects the branch in updateSwitchStatus, the source name in bindCardData and the payload
     * kind in onClick; non-negative values also index the switch-name array.
     */
    private int cardType;
    /**
     * A single-entry map of the form {from=value}, passed with every vertical-scene report.
     */
    private Map<String, String> sourceFrom = null;
    /**
     * Starts as the card data's reply text. Toggles of types 15, 16, 17 and 103 replace it with an
     * open or close string, and onClick sends it for those same types.
     */
    private String nlgText;

    public SettingsSwitchCardView(Context context) {
        super(context);
    }

    /**
     * Every constructor only forwards to the base class; the view fields stay null until
     * setCardStyle runs.
     */
    public SettingsSwitchCardView(Context context, ViewGroup parent, int index) {
        super(context, parent, index);
    }

    public SettingsSwitchCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsSwitchCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Applies a new switch state to the device for the current cardType. Some cases call a
     * dedicated setter. Many only choose a settings key, which is written once after the switch.
     * The change is then reported. cardData is updated only while ret stays true, and only the
     * Bluetooth case can set ret to false. Types 39 and 51 can refuse to turn on: they uncheck the
     * button and return early, so nothing is reported or stored.
     */
    private void updateSwitchStatus(boolean status) {
        LogUtils2.debug(TAG, "update swith status： " + status);
        // Turning type 39 on is refused when the product model contains either listed string and
        // DC dimming is enabled; turning it off is never blocked here.
        if (cardType == 39 && status) {
            if ((ExecutorStatus.productModel.contains("PD1923") || ExecutorStatus.productModel.contains("PD1924")) && ExecutorStatus.isDcDimmingEnabled()) {
                LogUtils2.debug(TAG, "dc mode is on, can not open dark mode!");
                switchButton.setChecked(false);
                return;
            }
        }
        // Stored before the switch so that every branch and the final settings write read the same
        // value.
        this.switchOn = status;
        // An empty key means the branch has already applied the change itself; a non-empty key is
        // written after the switch.
        String settingsEnableStr = "";
        boolean ret = true;

        // Types without a case, such as 105, change nothing on the device but are still reported
        // and stored in cardData.
        switch (cardType) {
            case 0:
                ExecutorStatus.getInstance().setWifiEnabled(switchOn);
                break;
            case 1:
                settingsEnableStr = "game_do_not_disturb";
                break;
            case 2:
                ExecutorStatus.getInstance().setTethering(switchOn);
                break;
            case 3:
                // The only result that is checked; a false return keeps the card data's old on
                // state.
                ret = ExecutorStatus.getInstance().setBluetoothEnabled(switchOn);
                break;
            case 4:
                ExecutorStatus.getInstance().setLocationMode(switchOn);
                break;
            case 5:
                ExecutorStatus.getInstance().setDataNetworkEnabled(switchOn);
                break;
            case 6:
                ExecutorStatus.getInstance().setScreenRotationLock(switchOn);
                break;
            case 7:
                ExecutorStatus.getInstance().setAirplaneMode(switchOn);
                break;
            case 8:
                ExecutorStatus.getInstance().setAutoLuminance(switchOn);
                break;
            case 9:
                ExecutorStatus.getInstance().setPowerSavingMode(switchOn);
                break;
            case 10:
                ExecutorStatus.getInstance().setMobileNetworkEnabled(switchOn);
                break;
            case 11:
                ExecutorStatus.getInstance().setZenMode(switchOn);
                break;
            case 12:
                ExecutorStatus.getInstance().setVibrateMode(switchOn);
                break;
            case 13:
                ExecutorStatus.getInstance().setRingerSilent(switchOn);
                break;
            case 14:
                // Converts the boolean to 1 or 0 for setRoamingData; the first argument is passed
                // unchanged either way.
                if (status) {
                    ExecutorStatus.setRoamingData(-10, 1);
                } else {
                    ExecutorStatus.setRoamingData(-10, 0);
                }
                break;
            case 15:
                ExecutorStatus.getInstance().setVoiceBroadcast(switchOn);
                // Types 15, 16, 17 and 103 also swap nlgText for a matching open or close string,
                // so the toggle payload sent later from onClick carries the current wording.
                if (switchOn) {
                    nlgText = context.getResources().getString(R.string.voice_broadcast_open);
                } else {
                    nlgText = context.getResources().getString(R.string.voice_broadcast_close);
                }
                break;
            case 16:
                ExecutorStatus.getInstance().setVoiceWakeup(switchOn);
                if (switchOn) {
                    nlgText = context.getResources().getString(R.string.voice_wakeup_open);
                } else {
                    nlgText = context.getResources().getString(R.string.voice_wakeup_close);
                }
                break;
            case 17:
                ExecutorStatus.getInstance().setJoviKeyInput(switchOn);
                if (switchOn) {
                    nlgText = context.getResources().getString(R.string.intelligent_dic_open);
                } else {
                    nlgText = context.getResources().getString(R.string.intelligent_dic_close);
                }
                break;
            case 18:
                ExecutorStatus.setCarMode(status);
                break;
            case 19:
                settingsEnableStr = "electroic_mode_enabled";
                break;
            case 20:
                settingsEnableStr = "background_call_enabled";
                break;
            case 21:
                settingsEnableStr = "game_wifi_connect_disabled";
                break;
            case 22:
                settingsEnableStr = "drive_start_mode";
                break;
            case 23:
                settingsEnableStr = "shield_notification_reminder_enabled";
                break;
            case 24:
                settingsEnableStr = "call_voice_broadcast_enabled";
                break;
            case 25:
                settingsEnableStr = "refused_call_enabled";
                break;
            case 26:
                settingsEnableStr = "vtouch_switch";
                break;
            case 27:
                settingsEnableStr = "status_bar_ai_enable";
                break;
            case 28:
                settingsEnableStr = "VivoKeyboard";
                break;
            case 29:
                settingsEnableStr = "Dial_Pad";
                break;
            case 30:
                settingsEnableStr = "Pin_Lock";
                break;
            case 31:
                settingsEnableStr = "onehand";
                break;
            case 32:
                settingsEnableStr = "vivo_mini_screen_gesture_enable";
                break;
            case 33:
                settingsEnableStr = "smartkey_primary_switch";
                break;
            case 34:
                settingsEnableStr = "flash_light_remind";
                break;
            case 35:
                settingsEnableStr = "hiboard_enabled";
                break;
            case 36:
                // Types 36 and 37 are written through the global-settings setter with a fixed key
                // instead of through settingsEnableStr.
                ExecutorStatus.setGlobalSettingsEnable("phone_number_strange_block", status);
                break;
            case 37:
                ExecutorStatus.setGlobalSettingsEnable("phone_number_null_block", status);
                break;
            case 38:
                settingsEnableStr = "screen_off_remind";
                break;
            case 39:
                ExecutorStatus.setNightMode(status);
                break;
            case 40:
                ExecutorStatus.setNfcEnabled(status);
                break;
            case 41:
                settingsEnableStr = "bbk_smart_wakeup";
                break;
            case 42:
                settingsEnableStr = "bbk_raiseup_wake_enable_setting";
                break;
            case 43:
                settingsEnableStr = "smartkey_shot_switch";
                break;
            case 44:
                RedPocketHandler.setRedPocketSwitch(status);
                break;
            case 45:
                settingsEnableStr = "lockscreen_sounds_enabled";
                break;
            case 46:
                settingsEnableStr = "bbk_input_method_sound";
                break;
            case 47:
                settingsEnableStr = "haptic_feedback_enabled";
                break;
            case 48:
                settingsEnableStr = "screenshot_sounds_enabled";
                break;
            case 49:
                ExecutorStatus.setRestrictBackground(status);
                break;
            case 50:
                settingsEnableStr = "accessibility_display_inversion_enabled";
                break;
            case 51:
                // Turning type 51 on goes ahead only while isSuperResolutionNotStopped returns
                // true. Otherwise the button is unchecked, a too-hot message is displayed,
                // switchOn is reset to false and the method returns, so neither the report nor
                // cardData records the attempt. Turning it off always goes through.
                if(status){
                    if(ExecutorStatus.isSuperResolutionNotStopped()) {
                        ExecutorStatus.setSuperResolutionEnabled(switchOn);
                    }else{
                        switchButton.setChecked(false);
                        LogUtils2.error(TAG,"device temprature is too high");
                        EventDispatcher.getInstance().requestDisplay(AgentApplication.getContext().getString(R.string.device_too_hot));
                        this.switchOn = false;
                        return;
                    }
                }else {
                    ExecutorStatus.setSuperResolutionEnabled(status);
                }
                break;
            case 52:
                ExecutorStatus.setPowerWakeup(status);
                break;
            case 53:
                // Turning type 53 on calls no setter here: it sends a reverse-charge state notice
                // with false and shows a reminder under the switch. Turning it off hides the
                // reminder and then disables reverse wireless charging.
                if (status) {
                    ExecutorStatus.notifyReverseChargeState(false);
                    showBottomText(context.getString(R.string.setting_reverse_charge_remind));
                } else {
                    hideBottomText();
                    ExecutorStatus.setReverseWirelessCharge(context, false);
                }
                break;
            case 54:
                ExecutorStatus.getInstance().setNumberMarkRecognize(switchOn);
                break;
            case 55:
                ExecutorStatus.getInstance().setSystemSwitchEnabled(switchOn);
                break;
            case 56:
                ExecutorStatus.getInstance().setSystemOptionEnabled(switchOn);
                break;
            case 57:
                // The package/class string is split at the slash by unflattenFromString into the
                // ComponentName that is passed on.
                String talkBackServiceComponentName = "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService";
                ExecutorStatus.getInstance().setAccessibilityServiceEnabled(ComponentName.unflattenFromString(talkBackServiceComponentName), switchOn);
                break;
            case 99:
                PermissionUtil.applyTargetPermission(status);
                break;
            case 100:
                PermissionUtil.setFloatWindowMode(status);
                break;
            case 101:
                PermissionUtil.setTargetScreenLockedAction(status);
                break;
            case 102:
                // On and off call different list setters, and each receives an empty string.
                if (status) {
                    ExecutorStatus.getInstance().setMacAccessWhiteList("");
                } else {
                    ExecutorStatus.getInstance().setMacAccessBlackList("");
                }
                break;
            case 103:
                // The new state is reported as type "1" or "0" under a fixed event id before the
                // setting itself is applied.
                Map<String, String> reportMap = new HashMap<>();
                reportMap.put("type", status ? "1" : "0");
                DataReportUtil.getInstance().scheduleReport("051|001|01|032", reportMap);
                ExecutorStatus.setForbidAiKeyWhenLand(status);
                if (switchOn) {
                    nlgText = context.getResources().getString(R.string.forb_aikey_open);
                } else {
                    nlgText = context.getResources().getString(R.string.forb_aikey_close);
                }
                break;
            case 104:
                PermissionUtil.toggleTargetPermission(status);
                break;
            case 106:
                ExecutorStatus.getInstance().setAppSwitchEnabled("", switchOn);
                break;
            default:
                break;
        }
        // Reports action 1 for on and 2 for off, together with the type and source. bindCardData
        // reports the same card with -1 when it is first shown.
        if (status) {
            DataReportUtil.getInstance().reportVerticalScene(true, 1, cardType, sourceFrom);
        } else {
            DataReportUtil.getInstance().reportVerticalScene(true, 2, cardType, sourceFrom);
        }
        // Placed after the switch so that all key-only cases share one write. For example, type 20
        // switched on writes background_call_enabled as enabled.
        if (!TextUtils.isEmpty(settingsEnableStr)) {
            LogUtils2.debug(TAG, "update swith status ： " + settingsEnableStr);
            ExecutorStatus.setSettingsEnable(settingsEnableStr, this.switchOn);
        }
        // Keeps the data object in step with the switch, so that binding the same object again
        // checks the button to match.
        if (ret) {
            cardData.setOn(status);
        } else {
            LogUtils2.warn(TAG, "Type " + cardType + ", success " + ret);
        }
    }

    @Override
    public void setCardStyle(int style) {
        super.setCardStyle(style);
        LogUtils2.debug(TAG, "initView: " + style);
        floatStub = findViewById(R.id.float_card_setting_switch_view_stub);
        fullStub = findViewById(R.id.full_card_setting_switch_view_stub);
        flipStub = findViewById(R.id.flip_card_setting_switch_view_stub);
        if (style == 1) {
            if (fullCard == null) {
                fullCard = fullStub.inflate();
                headView = fullCard.findViewById(R.id.settings_switch_full_card_head);
                applyBackground(style == 1, headView);
                errorLayout = fullCard.findViewById(R.id.settings_switch_float_like_error);
                centerLayout = fullCard.findViewById(R.id.card_settings_switch_center);
                sourceView = fullCard.findViewById(R.id.bottom_card_source_view);
                switchButton = fullCard.findViewById(R.id.card_settings_switch_btn);
                floatBtnLayout = fullCard.findViewById(R.id.float_btn_layout);
                fullBtnLayout = fullCard.findViewById(R.id.full_btn_layout);
                contentText = fullCard.findViewById(R.id.card_settings_switch_content);
                bottomText = fullCard.findViewById(R.id.card_settings_switch_bottom);
                bottomTextGroup = fullCard.findViewById(R.id.bottom_text_group);
            }
        } else if (style == 2) {
            if (flipCard == null) {
                flipCard = flipStub.inflate();
                headView = flipCard.findViewById(R.id.settings_switch_full_card_head);
                errorLayout = flipCard.findViewById(R.id.settings_switch_float_like_error);
                centerLayout = flipCard.findViewById(R.id.card_settings_switch_center);
                sourceView = flipCard.findViewById(R.id.bottom_card_source_view);
                switchButton = flipCard.findViewById(R.id.card_settings_switch_btn);
                floatBtnLayout = flipCard.findViewById(R.id.float_btn_layout);
                fullBtnLayout = flipCard.findViewById(R.id.full_btn_layout);
                contentText = flipCard.findViewById(R.id.card_settings_switch_content);
                bottomText = flipCard.findViewById(R.id.card_settings_switch_bottom);
                bottomTextGroup = flipCard.findViewById(R.id.bottom_text_group);
                // The flip layout gets the source view's outer colors, and night-mode changes are
                // blocked for the whole card.
                sourceView.applyOutColors();
                SpecialStateBaseUtil.forbidNightMode(flipCard);
            }
        } else {
            if (floatCard == null) {
                floatCard = floatStub.inflate();
                headView = floatCard.findViewById(R.id.settings_switch_full_card_head);
                errorLayout = floatCard.findViewById(R.id.settings_switch_float_like_error);
                centerLayout = floatCard.findViewById(R.id.card_settings_switch_center);
                sourceView = floatCard.findViewById(R.id.bottom_card_source_view);
                switchButton = floatCard.findViewById(R.id.card_settings_switch_btn);
                floatBtnLayout = floatCard.findViewById(R.id.float_btn_layout);
                fullBtnLayout = floatCard.findViewById(R.id.full_btn_layout);
                contentText = floatCard.findViewById(R.id.card_settings_switch_content);
                bottomText = floatCard.findViewById(R.id.card_settings_switch_bottom);
                bottomTextGroup = floatCard.findViewById(R.id.bottom_text_group);
                // The float layout gets the source view's float colors.
                sourceView.applyFloatColors();
            }
        }
        // The icon and name views sit inside the chosen layout's source view, so they are read
        // after the branch. The icon starts as the settings drawable, and bindCardData replaces it
        // only for type 54.
        iconView = sourceView.getImageViewIcon();
        nameText = sourceView.getTextViewName();
        iconView.setImageDrawable(context.getDrawable(R.drawable.icon_sys_settings));
        SpecialStateBaseUtil.forbidNightMode(iconView);
        // The center and the head both route to onClick, where their ids share one branch; the
        // switch routes to onCheckedChanged.
        centerLayout.setOnClickListener(this);
        headView.setOnClickListener(this);
        switchButton.setOnBBKCheckedChangeListener(this);
        // Must come after switchButton is assigned above, because applySwitchColors returns
        // without doing anything while the button is null.
        applySwitchColors();
    }

    /**
     * Finds setSwitchColors by reflection with six ColorStateList parameters and calls it.
     * getDeclaredMethod searches only the runtime class itself, and any failure is logged, leaving
     * the switch with its own colors. The lists are passed as background begin and end, then ring
     * begin and end, then thumb begin and end, which is not the order in which they are loaded.
     */
    private void applySwitchColors() {
        if (switchButton == null) {
            return;
        }
        // Runs before the reflective call, so night mode stays blocked even if that call fails.
        SpecialStateBaseUtil.forbidNightMode(switchButton);
        Class<?> clazz = switchButton.getClass();
        try {
            Method method = clazz.getDeclaredMethod("setSwitchColors", ColorStateList.class, ColorStateList.class,
                    ColorStateList.class, ColorStateList.class, ColorStateList.class, ColorStateList.class);
            ColorStateList beginColor = getResources().getColorStateList(R.color.switch_bg_begin_color_list,null);
            ColorStateList endColor = getResources().getColorStateList(R.color.switch_bg_end_color_list,null);
            ColorStateList thumbBeginColor = getResources().getColorStateList(R.color.switch_thumb_begin_color_list,null);
            ColorStateList thumbEndColor = getResources().getColorStateList(R.color.switch_thumb_end_color_list,null);
            ColorStateList ringBeginColor = getResources().getColorStateList(R.color.switch_ring_begin_color_list,null);
            ColorStateList ringEndColor = getResources().getColorStateList(R.color.switch_ring_end_color_list,null);
            method.invoke(switchButton, beginColor, endColor, ringBeginColor, ringEndColor, thumbBeginColor, thumbEndColor);
        } catch (Exception e) {
            LogUtils2.error(TAG, "setSwitcherColor error: " + e);
        }
    }

    @Override
    public void bindCardData(BaseCardData data) {
        super.bindCardData(data);
        LogUtils2.debug(TAG, "loadCardData!!!");
        if (!(data instanceof SettingsSwitchCardData)) {
            LogUtils2.warn(this.getClass().getSimpleName(), "loadCardData # data is invaild!");
            return;
        }
        cardData = (SettingsSwitchCardData) data;
        // A true min flag gives the float treatment, with the error layout shown and the float
        // background on the center.
        boolean isFloat = cardData.getMinFlag();
        cardType = cardData.getType();
        switchOn = cardData.isOn();
        nlgText = cardData.getNlg();
        // For example, a from value of 2 becomes the map {from=2}.
        sourceFrom = Collections.singletonMap("from", String.valueOf(cardData.getmFrom()));
        if (isFloat) {
            errorLayout.setVisibility(VISIBLE);
            centerLayout.setBackgroundResource(R.drawable.card_bottom_float_background);
            // Type 103 gets only a right-hand "do not remind" button. Its left text is null, so
            // the left side is hidden, and this view handles the tap.
            if (this.cardType == 103) {
                floatBtnLayout.setVisibility(VISIBLE);
                bindActionButtons(isFloat, null,
                        context.getString(R.string.donot_remind), null, this);
            } else {
                floatBtnLayout.setVisibility(GONE);
            }
        } else {
            errorLayout.setVisibility(GONE);
            if (this.cardType == 103) {
                fullBtnLayout.setVisibility(VISIBLE);
                bindActionButtons(isFloat, null,
                        context.getString(R.string.donot_remind), null, this);
            } else {
                fullBtnLayout.setVisibility(GONE);
            }
            // Full mode only: a true hide flag calls addHeader, which hides the head and center;
            // otherwise onHide shows them. Both write the flag back to cardData.
            if (cardData.isHideCardContent()) {
                addHeader();
            } else {
                onHide();
            }
        }
        // The title comes from the name array first. Types 99 to 104 except 105, and type 106,
        // then replace it with the title text carried in the card data.
        contentText.setText(getSwitchName(cardType));
        if (cardType == 102 || cardType == 106
                || cardType == 103
                || cardType == 99
                || cardType == 100
                || cardType == 101
                || cardType == 104){
            contentText.setText(cardData.getmTitleContent());
        }
        // The switch shows the stored state, and a forced state disables the switch so that the
        // user cannot toggle it.
        switchButton.setChecked(cardData.isOn());
        LogUtils2.debug(TAG, "set checked " + cardData.isOn());
        switchButton.setEnabled(!cardData.isForceState());

        // Chooses the source name shown under the card. Unlisted types show the system settings
        // app name.
        switch (cardType) {
            case 35:
                nameText.setText(getResources().getString(R.string.desktop_settings));
                break;
            case 36:
                nameText.setText(getResources().getString(R.string.harassment_interception));
                break;
            case 99:
            case 100:
            case 101:
            case 104:
                nameText.setText(cardData.getmCardname());
                break;
            case 105:
                nameText.setText(getResources().getString(R.string.developer_option));
                break;
            case 42:
                nameText.setText(getResources().getString(R.string.intelligent_experience));
                break;
            case 43:
                nameText.setText(getResources().getString(R.string.super_screen_capture));
                break;
            case 38:
                nameText.setText(getResources().getString(R.string.settings_app_name));
                break;
            case 41:
                nameText.setText(getResources().getString(R.string.settings_app_name));
                break;
            case 54:
                nameText.setText(context.getString(R.string.main_settings_title));
                // Type 54 also replaces the settings icon with the icon of the agent's own
                // package.
                iconView.setImageDrawable(AppIconManager.getInstance().getAppIcon("com.vivo.base.agent"));
                break;
            case 53:
                nameText.setText(AppIconManager.getInstance().getAppName(
                        "com.android.settings"));
                // Type 53 shows the same reverse-charge reminder at bind time when it is already
                // on, matching what updateSwitchStatus does on a toggle.
                if (cardData.isOn()) {
                    showBottomText(context.getString(R.string.setting_reverse_charge_remind));
                }
                break;

            default:
                nameText.setText(AppIconManager.getInstance().getAppName("com.android.settings"));
                break;
        }
        sourceView.announceTalkback();
        // The false flag and action -1 distinguish this display report from the toggle reports
        // sent by updateSwitchStatus.
        DataReportUtil.getInstance().reportVerticalScene(false, -1, cardType, sourceFrom);
    }

    /**
     * Shows the bottom group and its text together; it relies on setCardStyle having assigned both
     * views.
     */
    private void showBottomText(String text) {
        bottomTextGroup.setVisibility(VISIBLE);
        bottomText.setText(text);
    }

    private void hideBottomText() {
        bottomTextGroup.setVisibility(GONE);
    }

    /**
     * Indexes the settings_switch_names array by type. It returns an empty string when the array
     * is empty, the type is negative or the type is at or past the array length. An entry equal to
     * "needchange" is replaced by the name from ExecutorStatus.getCardTypeName.
     */
    private String getSwitchName(int type) {
        String[] names = getContext().getResources().getStringArray(R.array.settings_switch_names);
        if (names == null || names.length <= 0 || type < 0 || type >= names.length) {
            return "";
        }
        if ("needchange".equals(names[type])) {
            return ExecutorStatus.getCardTypeName(type);
        }
        return names[type];
    }

    @Override
    public void onCheckedChanged(BbkMoveBoolButton buttonView, boolean isChecked) {
        updateSwitchStatus(isChecked);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.card_settings_switch_center:
            case R.id.settings_switch_full_card_head:
                FullScreenStateHolder.getInstance().setAnimating(true);
                if (cardType != 15 && cardType != 16
                        && cardType != 17
                        && cardType != 103) {
                    SmartVoiceManager.getInstance().isSpeaking();
                    SmartVoiceManager.getInstance().onRecognizeType(1);
                    PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildAppSettingsOpenWithSession("com.android.settings", cardType,
                            cardData == null ? null : cardData.getSessionId()));
                } else {
                    SmartVoiceManager.getInstance().isSpeaking();
                    SmartVoiceManager.getInstance().onRecognizeType(1);
                    PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildAppSettingsToggle("com.vivo.base.agent", switchOn,
                            cardType, nlgText, cardData == null ? null : cardData.getSessionId()));
                }
                break;
            case R.id.float_right_layout:
            case R.id.full_right_layout:
                // Only type 103 acts on the right button: it turns the forbid-key reminder off,
                // then dims and disables the button. bindActionButtons restores full alpha and
                // enables it on the next bind.
                if (this.cardType == 103) {
                    ExecutorStatus.setRemindForbidAiKey(context, false);
                    view.setAlpha(0.5f);
                    view.setEnabled(false);
                }
                break;
        }
    }

    /**
     * The flag chooses between the float and full ids, which are looked up in this view's whole
     * hierarchy. A side is shown only when its text view exists and its text is not empty;
     * otherwise it is hidden. A listener is attached only when it is non-null. The right side is
     * reset to alpha 1 and enabled, which undoes the dimming that onClick applies.
     */
    private void bindActionButtons(boolean flag, String leftText,
                                   String rightText, View.OnClickListener leftClick,
                                   View.OnClickListener rightClick) {
        View leftLayout;
        View rightLayout;
        TextView leftTextView;
        TextView rightTextView;
        if (flag) {
            leftLayout = findViewById(R.id.float_left_layout);
            rightLayout = findViewById(R.id.float_right_layout);
            leftTextView = (TextView) findViewById(R.id.left_content);
            rightTextView = (TextView) findViewById(R.id.right_content);
        } else {
            leftLayout = findViewById(R.id.full_left_layout);
            rightLayout = findViewById(R.id.full_right_layout);
            leftTextView = (TextView) findViewById(R.id.left_content_full);
            rightTextView = (TextView) findViewById(R.id.right_content_full);
        }

        if (leftTextView != null && !TextUtils.isEmpty(leftText)) {
            if (leftLayout != null) {
                leftLayout.setVisibility(View.VISIBLE);
            }
            leftTextView.setText(leftText);
            if (leftLayout != null && leftClick != null) {
                leftLayout.setOnClickListener(leftClick);
            }
        } else if (leftLayout != null) {
            leftLayout.setVisibility(View.GONE);
        }

        if (rightTextView != null && !TextUtils.isEmpty(rightText)) {
            if (rightLayout != null) {
                rightLayout.setAlpha(1f);
                rightLayout.setVisibility(View.VISIBLE);
                rightLayout.setEnabled(true);
            }
            rightTextView.setText(rightText);
            if (rightLayout != null && rightClick != null) {
                rightLayout.setOnClickListener(rightClick);
            }
        } else if (rightLayout != null) {
            rightLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public int getCardType() {
        return cardData.getType() + 1020;
    }

    @Override
    public void addHeader() {
        headView.setVisibility(GONE);
        centerLayout.setVisibility(GONE);
        cardData.setHideCard(true);
    }

    @Override
    public void onHide() {
        headView.setVisibility(View.VISIBLE);
        centerLayout.setVisibility(View.VISIBLE);
        cardData.setHideCard(false);
    }

    @Override
    public boolean hasPendingContent() {
        return true;
    }

}
