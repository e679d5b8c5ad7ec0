/*
 * Shows one page of a first-boot guide and reports the user's choice to the caller through
 * setResult codes. onCreate reads two system properties and picks a mode: 1 when the wakeup
 * solution type is "chip" or "chip software", 2 when the ai key property is "1", and 3 otherwise.
 * It then inflates the layout that fits the ROM version. Below ROM 12, initTitleViews inflates one
 * of three title stubs. From ROM 12 on, initVersion12Views binds a single fixed set of views.
 * Because only one branch fills its view fields, the others stay null, which is why so many
 * methods null-check or branch on the ROM version again. Mode 1's bottom button starts voice-print
 * training and finishes with RESULT_WAKEUP_TRAINED once that returns RESULT_OK. Modes 2 and 3
 * finish with RESULT_CONTINUE. In mode 3, two switches write the wakeup settings and show or hide
 * the bottom button.
 */
package com.vivo.agent.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BbkMoveBoolButton;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.DeviceUtils2;
import com.vivo.agent.base.util.NavBarManager;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.base.util.SystemPropertyUtil;
import com.vivo.agent.business.reddotshow.RedDotShowSpUtil;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.LogUtils2;

/**
 * 开机引导交互页面。
 *
 */
public class JoviBootNewActivity extends Activity implements View.OnClickListener {
    /**
     * Tag passed to every LogUtils2 call in this activity.
     */
    private static String LOG_TAG = "JoviBootNewActivity";

    /**
     * Raw value of the ai key property. Only the exact string "1" selects mode 2, and only when
     * the wakeup type has not already selected mode 1.
     */
    private String aiKeyValue;
    /**
     * Read with a default of "0", so a device without this property falls into mode 3 unless its
     * wakeup type selects mode 1.
     */
    private static String AI_KEY_PROPERTY = "persist.vivo.support.aikey";

    /**
     * Views from the old title zone. Only the last branch of initTitleViews fills these fields, so
     * on other ROMs they stay null and the text setters skip them.
     */
    private ImageView backgroundImage;

    private ImageView newBackImage;
    private TextView titleTips;
    private TextView subtitle;
    private RelativeLayout nextStepRom91Layout;
    private RelativeLayout titleLayout;
    private RelativeLayout nextStepLayout;
    private Button bottomButton;

    /**
     * Views from the new title zone, filled only when RomVersionUtil.isRomBetween9_1And11() holds.
     */
    private ImageView newBackButton;
    private TextView newSkip;
    private TextView newMainTitle;
    private TextView newSubtitle;
    private TextView newTitleTips;
    private Button newBottomButton;

    /**
     * Three title stubs, of which at most one is inflated. The other two are set GONE so that only
     * one header shows.
     */
    private ViewStub oldTitleStub;
    private ViewStub newTitleStub;
    /**
     * The *11 fields below are filled only in the isRomAtLeast11 branch of initTitleViews.
     */
    private ViewStub title11Stub;
    private View backButton11;
    private TextView skip11;
    private TextView mainTitle11;
    private TextView titleTips11;
    private Button bottomButton11;
    /**
     * When set, the skip text colour and the bottom button background are replaced in the 9.1–11
     * and 11 title branches.
     */
    private boolean isIqoo;

    private final int defaultMode = 1;
    /**
     * Read from the wakeup solution type property, with "none" as the default. The values "chip"
     * and "chip software" select mode 1.
     */
    private String wakeupMode = "none";
    /**
     * -1 until onCreate sets 1, 2 or 3. onResume, initVersion12Views and onClick all branch on it,
     * so it must be set before those run.
     */
    private int mode = -1;
    /**
     * Set from RomVersionUtil.isRomExactly11_5(). It switches the chip or switch layouts and
     * restyles the 11-version title and button.
     */
    private boolean isNewSystem = false;

    /**
     * Left-side chip layout. adjustLayoutForDisplay hides it on non-default displays, and on 11.5
     * initWakeupChipLayouts hides it in favour of the 11.5 layout.
     */
    private View wakeupChipLayout;
    private View wakeupChipRom115Layout;
    /**
     * Holds whichever nex_back view adjustLayoutForDisplay finds for the current ROM.
     */
    private View nextBackView;

    /**
     * Views bound by initVersion12Views. They are null below ROM 12, so setButtonsVisibility
     * touches bottomButton12 only on ROM 12 and later.
     */
    private View backButton12;
    private TextView skip12;
    private TextView mainTitle12;
    private TextView titleTips12;
    private Button bottomButton12;

    /**
     * Result codes handed back to the starting activity. RESULT_BACK comes from the back buttons
     * or the back key, and RESULT_CONTINUE from skip or next.
     */
    private static int RESULT_CONTINUE = 20;
    private static int RESULT_BACK = 21;
    private static int RESULT_WAKEUP_TRAINED = 22;
    /**
     * Only mode 3 finds these switches, so in other modes they stay null and onResume checks them
     * before use.
     */
    private BbkMoveBoolButton powerSwitch;
    private BbkMoveBoolButton backerSwitch;

    /**
     * Below ROM 12, each mode pairs its own layout with initTitleViews, a text setter and a chip
     * or switch initializer. From ROM 12, modes 1 and 2 share one layout and mode 3 has its own,
     * and initVersion12Views runs for all three. The window styling, display adjustments and
     * boot-time reset run in every case, after the content view exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Both properties are read before any layout is chosen, because they alone decide the
        // mode.
        wakeupMode = SystemPropertyUtil.getProperty("persist.vivo.voicewakeup.solution.type", "none");
        aiKeyValue = SystemPropertyUtil.getProperty(AI_KEY_PROPERTY, "0");
        isIqoo = RomVersionUtil.isIqooSeriesPhone();
        isNewSystem = RomVersionUtil.isRomExactly11_5();
        LogUtils2.info(LOG_TAG, "mWakeupMode = " + wakeupMode + "; mHasAikey = " + aiKeyValue + " , IsIqoo = " + isIqoo);
        //先低版本判断，后高版本判断.
        if(!RomVersionUtil.isRomAtLeast12()){
            // The wakeup type is tested before the ai key. For example, wakeupMode "chip" with
            // aiKeyValue "1" gives mode 1, not mode 2.
            if("chip software".equals(wakeupMode) || "chip".equals(wakeupMode)) {
                mode = 1;
                setContentView(R.layout.jovi_boot_wakeup_layout);

                // initTitleViews must run first: it inflates the stub and fills the title fields
                // that setWakeupTexts then writes into.
                initTitleViews();
                setWakeupTexts();
                initWakeupChipLayouts();

            }else if("1".equals(aiKeyValue)) {
                mode = 2;
                setContentView(R.layout.jovi_boot_ai_layout);
                initTitleViews();

                setNextStepTexts();
                initWakeupChipLayouts();

            } else if(!"1".equals(aiKeyValue)) {
                mode = 3;
                setContentView(R.layout.jovi_boot_no_ai_no_wake_layout);

                initTitleViews();

                setNoAiTexts();
                // Mode 3 has no chip layouts. Instead it finds the two switches that onResume
                // later syncs.
                initSwitchesAndListeners();

            }
        }else{
            if("chip software".equals(wakeupMode) || "chip".equals(wakeupMode)) {
                mode = 1;
                setContentView(R.layout.jovi_boot_wakeup_version12_layout);
                // Stored so that adjustLayoutForDisplay can hide it on a non-default display.
                wakeupChipLayout = findViewById(R.id.ai_or_wakeup_chip_rom12_layout);

            }else if("1".equals(aiKeyValue)) {
                mode = 2;
                setContentView(R.layout.jovi_boot_wakeup_version12_layout);
                wakeupChipLayout = findViewById(R.id.ai_or_wakeup_chip_rom12_layout);

            } else if(!"1".equals(aiKeyValue)) {
                mode = 3;
                setContentView(R.layout.jovi_boot_no_wakeup_no_ai_version12_layout);
            }
            // Runs after setContentView, and after mode is set, because it finds views in the new
            // layout and picks texts by mode.
            initVersion12Views();
        }
        applyStatusBarStyle(this);
        // Must follow layout setup: it reads wakeupChipLayout and the title and button fields that
        // the branches above filled.
        adjustLayoutForDisplay();
        // Both boot times are reset to -1 each time this page is created.
        AgentSessionInfo.setBootStartTime(-1L);
        AgentSessionInfo.setBootEndTime(-1L);
    }

    /**
     * Every resume re-reads the stored switch settings, so values changed while another screen was
     * on top show up here. Only mode 3 has switches to sync. For example, power 0 with backer 1
     * leaves the bottom button visible and only the backer switch checked.
     */
    @Override
    public void onResume() {
        super.onResume();
        int powerWakeUp = AppSettings.getInstance().getPowerWakeupSwitch();
        int backerWakeUp = AppSettings.getInstance().getBackerWakeupSwitch();
        LogUtils2.info(LOG_TAG, "onResume powerWakeUp = " + powerWakeUp
                + ", backerWakeUp = " + backerWakeUp + ", mMode = " + mode);
        if(mode == 3){
            // The button hides only when neither setting equals 1. Any other value counts as off
            // for the switch state below.
            if(powerWakeUp != 1 && backerWakeUp != 1){
                setButtonsVisibility(View.GONE);
            } else {
                setButtonsVisibility(View.VISIBLE);
            }
            if(powerWakeUp == 1) {
                if (powerSwitch != null) {
                    powerSwitch.setChecked(true);
                }
            } else {
                if (powerSwitch != null) {
                    powerSwitch.setChecked(false);
                }
            }
            if(backerWakeUp == 1){
                if(backerSwitch != null) {
                    backerSwitch.setChecked(true);
                }
            } else {
                if(backerSwitch != null) {
                    backerSwitch.setChecked(false);
                }
            }
        }
        LogUtils2.info(LOG_TAG, "onResume end");
    }

    /**
     * Finds all three bottom buttons and all three stubs, then inflates exactly one stub. The
     * 9.1–11 range test comes first, so a ROM that passes both it and isRomAtLeast11 takes the
     * first branch. All three buttons receive this activity as click listener whether they are
     * shown or not.
     */
    private void initTitleViews(){
        bottomButton = (Button)findViewById(R.id.jovi_boot_bottom_button);
        oldTitleStub = (ViewStub)findViewById(R.id.old_title_zone);
        newBottomButton = (Button)findViewById(R.id.jovi_boot_new_bottom_button);
        newTitleStub = (ViewStub)findViewById(R.id.new_title_zone);
        bottomButton11 = (Button)findViewById(R.id.jovi_boot_bottom_button_11_version);
        title11Stub = (ViewStub)findViewById(R.id.title_zone_11_version);


        if(RomVersionUtil.isRomBetween9_1And11()) {
            // Inflating replaces the stub. The title views are then looked up inside the inflated
            // view rather than the whole content view.
            View newTitleView = newTitleStub.inflate();
            newBackButton = (ImageView) newTitleView.findViewById(R.id.jovi_boot_new_back_button);
            newSkip = (TextView) newTitleView.findViewById(R.id.jovi_boot_new_skip);
            newMainTitle = (TextView) newTitleView.findViewById(R.id.main_title);
            newTitleTips = (TextView) newTitleView.findViewById(R.id.title_new_tips);
            newSubtitle = (TextView) newTitleView.findViewById(R.id.new_subtitle);
            newBackButton.setOnClickListener(this);
            newSkip.setOnClickListener(this);
            // Hides the other title zones and buttons, so only this zone and newBottomButton show.
            oldTitleStub.setVisibility(View.GONE);
            bottomButton.setVisibility(View.GONE);
            newTitleStub.setVisibility(View.VISIBLE);
            newBottomButton.setVisibility(View.VISIBLE);
            title11Stub.setVisibility(View.GONE);
            bottomButton11.setVisibility(View.GONE);
            if(isIqoo){
                //iqoo 适配-----
                newSkip.setTextColor(getResources().getColor(R.color.jovi_boot_new_text_color));
                newBottomButton.setBackground(getResources().getDrawable(R.drawable.jovi_boot_button_selector_background_monster_ui));
            }

        }else if(RomVersionUtil.isRomAtLeast11()){
            View title11View = title11Stub.inflate();
            // Cast to LinearLayout but stored as a View, because only clicks and padding are
            // needed from it.
            backButton11 = (LinearLayout)title11View.findViewById(R.id.jovi_boot_back_button_11_version);
            skip11 = (TextView)title11View.findViewById(R.id.jovi_boot_skip_11_version);
            backButton11.setOnClickListener(this);
            skip11.setOnClickListener(this);
            mainTitle11 = (TextView)title11View.findViewById(R.id.main_title_11_version);
            titleTips11 = (TextView)title11View.findViewById(R.id.title_tips_11_version);
            oldTitleStub.setVisibility(View.GONE);
            bottomButton.setVisibility(View.GONE);
            newTitleStub.setVisibility(View.GONE);
            newBottomButton.setVisibility(View.GONE);
            title11Stub.setVisibility(View.VISIBLE);
            bottomButton11.setVisibility(View.VISIBLE);
            if(isIqoo){
                //iqoo 适配-----
                skip11.setTextColor(getResources().getColor(R.color.jovi_boot_new_text_color));
                bottomButton11.setBackground(getResources().getDrawable(R.drawable.jovi_boot_button_selector_background_monster_ui));
            }
            // 11.5 restyle. Each LayoutParams is copied from the view's current params, given new
            // margins and rules, and set back. Without this step the view keeps the layout's
            // original position.
            if(isNewSystem){
                //11.5 适配
                backButton11.setPaddingRelative(AppLauncher.dpToPx(30), 0, 0, 0);
                mainTitle11.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                RelativeLayout.LayoutParams theMainTitle = new RelativeLayout.LayoutParams(mainTitle11.getLayoutParams());
                theMainTitle.setMargins(AppLauncher.dpToPx(36), AppLauncher.dpToPx(30), AppLauncher.dpToPx(36), 0);
                theMainTitle.addRule(RelativeLayout.BELOW, R.id.jovi_boot_back_button_11_version);
                // -1 is RelativeLayout.TRUE, so this rule aligns the title to the parent's start
                // edge.
                theMainTitle.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
                mainTitle11.setLayoutParams(theMainTitle);
                titleTips11.setTextColor(getResources().getColor(R.color.boot_text_new_sub_title_color));
                titleTips11.setGravity(Gravity.START);
                RelativeLayout.LayoutParams theTitleTips = new RelativeLayout.LayoutParams(titleTips11.getLayoutParams());
                theTitleTips.addRule(RelativeLayout.BELOW, mainTitle11.getId());
                theTitleTips.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
                theTitleTips.setMargins(AppLauncher.dpToPx(36), AppLauncher.dpToPx(14), AppLauncher.dpToPx(36), 0);
                titleTips11.setLayoutParams(theTitleTips);
                skip11.setTextColor(getResources().getColor(R.color.color_black));
                bottomButton11.setBackgroundResource(R.drawable.jovi_boot_button_rom115_short_background);
                RelativeLayout.LayoutParams theButton = new RelativeLayout.LayoutParams(bottomButton11.getLayoutParams());
                // Keeps the button's existing top margin while changing the sides to 60 dp and the
                // bottom to 48 dp.
                theButton.setMargins(AppLauncher.dpToPx(60), theButton.topMargin, AppLauncher.dpToPx(60), AppLauncher.dpToPx(48));
                theButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                theButton.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bottomButton11.setLayoutParams(theButton);
            }
        } else {
            // Fallback for ROMs that pass neither version test: the old title zone with its own
            // back image and next-step layouts.
            View oldTitleView = oldTitleStub.inflate();
            backgroundImage = (ImageView) oldTitleView.findViewById(R.id.jovi_boot_background);
            newBackImage = (ImageView)oldTitleView.findViewById(R.id.jovi_boot_new_back);
            nextStepRom91Layout = (RelativeLayout)oldTitleView.findViewById(R.id.next_step_rom91);
            titleLayout = (RelativeLayout)oldTitleView.findViewById(R.id.jovi_boot_title);
            nextStepLayout = (RelativeLayout)oldTitleView.findViewById(R.id.next_step);
            titleTips = (TextView)oldTitleView.findViewById(R.id.title_tips);
            subtitle = (TextView)oldTitleView.findViewById(R.id.subtitle);
            newBackImage.setOnClickListener(this);
            nextStepLayout.setOnClickListener(this);
            nextStepRom91Layout.setOnClickListener(this);
            oldTitleStub.setVisibility(View.VISIBLE);
            bottomButton.setVisibility(View.VISIBLE);
            // The 9.1 next-step layout gets a click listener but starts hidden. Only next_step is
            // shown here.
            nextStepRom91Layout.setVisibility(View.GONE);
            newTitleStub.setVisibility(View.GONE);
            newBottomButton.setVisibility(View.GONE);
            title11Stub.setVisibility(View.GONE);
            bottomButton11.setVisibility(View.GONE);
        }

        // Runs after the three buttons are found, because it rewrites all three sets of
        // LayoutParams.
        adjustBottomButtons();

        bottomButton.setOnClickListener(this);
        newBottomButton.setOnClickListener(this);
        bottomButton11.setOnClickListener(this);


    }

    /**
     * The ROM 12 layouts have no stubs, so views are found directly. The switch sets the tip and
     * button texts per mode. Only mode 3 binds the switch listeners, so powerSwitch and
     * backerSwitch stay null in modes 1 and 2.
     */
    private void initVersion12Views(){
        backButton12 = findViewById(R.id.jovi_boot_back_button_12_version);
        backButton12.setOnClickListener(this);
        skip12 = (TextView)findViewById(R.id.jovi_boot_skip_12_version);
        skip12.setOnClickListener(this);
        mainTitle12 = (TextView)findViewById(R.id.main_title_12_version);
        titleTips12 = (TextView)findViewById(R.id.title_tips_12_version);
        bottomButton12 = (Button)findViewById(R.id.jovi_boot_bottom_button_12_version);
        bottomButton12.setOnClickListener(this);
        // onCreate always sets mode to 1, 2 or 3 before calling this method, so the default case
        // is not reached from there.
        switch (mode){
            case 3:
                titleTips12.setText(R.string.jovi_boot_title_tip_1);
                bottomButton12.setText(R.string.jovi_boot_next_step);
                initSwitchListeners();
                break;
            case 2:
                titleTips12.setText(R.string.jovi_boot_title_tip_1);
                bottomButton12.setText(R.string.jovi_boot_next_step);
                break;
            case 1:
                titleTips12.setText(R.string.jovi_boot_title_tip_2);
                bottomButton12.setText(R.string.jovi_boot_set_wakeup_word);
                break;
            default:
                break;
        }
        // Adjusts the button only after its text is set, and only when navigation keys are on.
        adjustVersion12Button();
    }

    /**
     * Mode 1 texts. Each tip and subtitle is null-checked because only one title zone was
     * inflated. The buttons are used without checks, since initTitleViews has already dereferenced
     * them.
     */
    private void setWakeupTexts(){
        if(titleTips != null) {
            titleTips.setText(R.string.jovi_boot_title_tip_2);
            titleTips.setVisibility(View.VISIBLE);
        }
        if(newTitleTips != null) {
            newTitleTips.setText(R.string.jovi_boot_title_tip_2);
            newTitleTips.setVisibility(View.VISIBLE);
        }
        if(titleTips11 != null) {
            titleTips11.setText(R.string.jovi_boot_title_tip_2);
            titleTips11.setVisibility(View.VISIBLE);
        }
        if(subtitle != null) {
            subtitle.setVisibility(View.VISIBLE);
        }
        if(newSubtitle != null){
            newSubtitle.setVisibility(View.VISIBLE);
        }
        // All three button variants get the same text, so the visible one is correct whichever ROM
        // branch ran.
        bottomButton.setText(R.string.jovi_boot_set_wakeup_word);
        newBottomButton.setText(R.string.jovi_boot_set_wakeup_word);
        bottomButton11.setText(R.string.jovi_boot_set_wakeup_word);
    }

    /**
     * Mode 2 texts: the same tip as mode 3, with the subtitles shown.
     */
    private void setNextStepTexts(){
        if(titleTips != null) {
            titleTips.setText(R.string.jovi_boot_title_tip_1);
            titleTips.setVisibility(View.VISIBLE);
        }
        if(newTitleTips != null) {
            newTitleTips.setText(R.string.jovi_boot_title_tip_1);
            newTitleTips.setVisibility(View.VISIBLE);
        }
        if(titleTips11 != null) {
            titleTips11.setText(R.string.jovi_boot_title_tip_1);
            titleTips11.setVisibility(View.VISIBLE);
        }
        if(subtitle != null) {
            subtitle.setVisibility(View.VISIBLE);
        }
        if(newSubtitle != null){
            newSubtitle.setVisibility(View.VISIBLE);
        }
        bottomButton.setText(R.string.jovi_boot_next_step);
        newBottomButton.setText(R.string.jovi_boot_next_step);
        bottomButton11.setText(R.string.jovi_boot_next_step);
    }

    /**
     * Mode 3 texts: the same tip and button text as mode 2, but with the subtitles hidden.
     */
    private void setNoAiTexts(){
        if(titleTips != null) {
            titleTips.setText(R.string.jovi_boot_title_tip_1);
            titleTips.setVisibility(View.VISIBLE);
        }
        if(newTitleTips != null) {
            newTitleTips.setText(R.string.jovi_boot_title_tip_1);
            newTitleTips.setVisibility(View.VISIBLE);
        }
        if(titleTips11 != null) {
            titleTips11.setText(R.string.jovi_boot_title_tip_1);
            titleTips11.setVisibility(View.VISIBLE);
        }
        if(subtitle != null) {
            subtitle.setVisibility(View.GONE);
        }
        if(newSubtitle != null){
            newSubtitle.setVisibility(View.GONE);
        }
        bottomButton.setText(R.string.jovi_boot_next_step);
        newBottomButton.setText(R.string.jovi_boot_next_step);
        bottomButton11.setText(R.string.jovi_boot_next_step);
    }

    /**
     * Used in modes 1 and 2 below ROM 12. On 11.5 the older chip layout is made INVISIBLE rather
     * than GONE, so it still takes up its space while the 11.5 layout shows.
     */
    private void initWakeupChipLayouts(){
        wakeupChipRom115Layout = findViewById(R.id.ai_or_wakeup_chip_rom115_layout);
        wakeupChipLayout = findViewById(R.id.ai_or_wakeup_chip_layout);
        if(isNewSystem) {
            wakeupChipLayout.setVisibility(View.INVISIBLE);
            wakeupChipRom115Layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mode 3 setup below ROM 12. Each switch writes its own Settings.System key as 1 or 0 and then
     * decides whether the bottom button shows. Turning a switch on always shows it. Turning one
     * off hides it only if the other switch's stored setting is 0. For example, turning power off
     * while backer is 1 leaves the button visible.
     */
    private void initSwitchesAndListeners(){
        View noAiNoWakeupChipFirstScreenLayout = findViewById(R.id.no_ai_no_wakeup_chip_first_screen_layout);
        View noAiNoWakeupChipSecondScreenLayout = findViewById(R.id.no_ai_no_wakeup_chip_second_screen_layout);
        // On 11.5 the first-screen layout shows, and the second-screen layout is made INVISIBLE so
        // it keeps its space.
        if(isNewSystem) {
            noAiNoWakeupChipFirstScreenLayout.setVisibility(View.VISIBLE);
            noAiNoWakeupChipSecondScreenLayout.setVisibility(View.INVISIBLE);
        }
        powerSwitch = (BbkMoveBoolButton)findViewById(R.id.boot_power_switch);
        backerSwitch = (BbkMoveBoolButton)findViewById(R.id.boot_backer_switch);
        powerSwitch.setOnBBKCheckedChangeListener(new BbkMoveBoolButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(BbkMoveBoolButton buttonView, boolean isChecked) {
                LogUtils2.info(LOG_TAG, "mPowerSwitch isChecked = " + isChecked);
                Settings.System.putInt(AgentApplication.getContext().getContentResolver(), "vivo_jovi_power_wakeup_switch", isChecked ? 1 : 0);
                // Only the power switch listener calls RedDotShowSpUtil.setSwitchChanged. The
                // backer listener below does not.
                RedDotShowSpUtil.setSwitchChanged(true);

                if (isChecked){
                    setButtonsVisibility(View.VISIBLE);
                } else {
                    // Reads the other switch through AppSettings rather than from the widget, so
                    // the decision follows the stored value.
                    if (AppSettings.getInstance().getBackerWakeupSwitch() == 0) {
                        setButtonsVisibility(View.GONE);
                    } else {
                        setButtonsVisibility(View.VISIBLE);
                    }
                }
            }
        });
        backerSwitch.setOnBBKCheckedChangeListener(new BbkMoveBoolButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(BbkMoveBoolButton buttonView, boolean isChecked) {
                LogUtils2.info(LOG_TAG, "mBackerSwitch isChecked = " + isChecked);
                Settings.System.putInt(AgentApplication.getContext().getContentResolver(), "vivo_jovi_backer_wakeup_switch", isChecked ? 1 : 0);
                if (isChecked){
                    setButtonsVisibility(View.VISIBLE);
                } else {
                    if (AppSettings.getInstance().getPowerWakeupSwitch() == 0) {
                        setButtonsVisibility(View.GONE);
                    } else {
                        setButtonsVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Same listener logic as initSwitchesAndListeners, for the ROM 12 mode-3 layout, which has no
     * first or second screen layouts to toggle.
     */
    private void initSwitchListeners(){
        powerSwitch = (BbkMoveBoolButton)findViewById(R.id.boot_power_switch);
        backerSwitch = (BbkMoveBoolButton)findViewById(R.id.boot_backer_switch);
        powerSwitch.setOnBBKCheckedChangeListener(new BbkMoveBoolButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(BbkMoveBoolButton buttonView, boolean isChecked) {
                LogUtils2.info(LOG_TAG, "mPowerSwitch isChecked = " + isChecked);
                Settings.System.putInt(AgentApplication.getContext().getContentResolver(), "vivo_jovi_power_wakeup_switch", isChecked ? 1 : 0);
                RedDotShowSpUtil.setSwitchChanged(true);

                if (isChecked){
                    setButtonsVisibility(View.VISIBLE);
                } else {
                    if (AppSettings.getInstance().getBackerWakeupSwitch() == 0) {
                        setButtonsVisibility(View.GONE);
                    } else {
                        setButtonsVisibility(View.VISIBLE);
                    }
                }
            }
        });
        backerSwitch.setOnBBKCheckedChangeListener(new BbkMoveBoolButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(BbkMoveBoolButton buttonView, boolean isChecked) {
                LogUtils2.info(LOG_TAG, "mBackerSwitch isChecked = " + isChecked);
                Settings.System.putInt(AgentApplication.getContext().getContentResolver(), "vivo_jovi_backer_wakeup_switch", isChecked ? 1 : 0);
                if (isChecked){
                    setButtonsVisibility(View.VISIBLE);
                } else {
                    if (AppSettings.getInstance().getPowerWakeupSwitch() == 0) {
                        setButtonsVisibility(View.GONE);
                    } else {
                        setButtonsVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Request code 1 must match the check in onActivityResult. That is how a successful training
     * run finishes this page with RESULT_WAKEUP_TRAINED. The wakeup word type comes from
     * DeviceUtils2 at the time of the call.
     */
    private void startVoicePrintTraining() {
        Intent intent = new Intent();
        intent.setAction("vivo.intent.action.wakeup.VOICEPRINT_TRAINING");
        intent.putExtra("path","02");
        intent.putExtra("key_wakeupword_type", DeviceUtils2.getWakeupWordType());
        ActivityLauncher.startActivityForResultSafely(JoviBootNewActivity.this, intent, 1);
    }

    /**
     * Applies the given visibility only to the button of the active ROM layout and forces the
     * other pre-12 buttons to GONE. On ROM 12 and later only bottomButton12 is touched, because
     * initTitleViews never ran there and the pre-12 button fields are null.
     */
    private void setButtonsVisibility(int visibility) {
        if (RomVersionUtil.isRomBetween9_1And11()){
            newBottomButton.setVisibility(visibility);
            bottomButton11.setVisibility(View.GONE);
            bottomButton.setVisibility(View.GONE);
        } else if (RomVersionUtil.isRomAtLeast11()) {
            if (RomVersionUtil.isRomAtLeast12()) {
                bottomButton12.setVisibility(visibility);
            } else {
                newBottomButton.setVisibility(View.GONE);
                bottomButton11.setVisibility(visibility);
                bottomButton.setVisibility(View.GONE);
            }
        } else {
            newBottomButton.setVisibility(View.GONE);
            bottomButton11.setVisibility(View.GONE);
            bottomButton.setVisibility(visibility);
        }
    }

    /**
     *隐藏左侧block(唤醒或识屏)，调整中间文本和下方按钮位置
     */
    private void adjustLayoutForDisplay() {
        // Display id 0 is the default display. The block below runs only when the activity is
        // shown on another display.
        if(getWindowManager().getDefaultDisplay().getDisplayId() != 0){
            // INVISIBLE hides the chip layouts but keeps their space, so surrounding views do not
            // shift into it.
            if(wakeupChipLayout != null){
                wakeupChipLayout.setVisibility(View.INVISIBLE);
            }
            if(wakeupChipRom115Layout != null){
                wakeupChipRom115Layout.setVisibility(View.INVISIBLE);
            }

            // The nex_back id depends on the ROM: ROM 12 layouts use nex_back_rom12, and the
            // others use nex_back_rom11.
            if(RomVersionUtil.isRomAtLeast12()){
                nextBackView = findViewById(R.id.nex_back_rom12);
            }else{
                nextBackView = findViewById(R.id.nex_back_rom11);
            }
            if(nextBackView != null){
                nextBackView.setVisibility(View.VISIBLE);
            }
            RelativeLayout.LayoutParams theTitle1 = new RelativeLayout.LayoutParams(nextBackView.getLayoutParams());
            // Moves the view to 42 dp side margins and 220 dp from the top, replacing its previous
            // rules.
            theTitle1.setMargins(AppLauncher.dpToPx(42), AppLauncher.dpToPx(220), AppLauncher.dpToPx(42), 0);
            nextBackView.setLayoutParams(theTitle1);
            if(RomVersionUtil.isRomAtLeast12()){
                //version12 不单独适配识屏唤醒位置。
                return;
            }
            // From here each ROM branch moves the title and bottom button for the non-default
            // display. In mode 3, onResume runs after onCreate and recomputes the button
            // visibility, so the VISIBLE forced here lasts only until then.
            if(RomVersionUtil.isRomBetween9_1And11()) {
                newBottomButton.setVisibility(View.VISIBLE);
                bottomButton.setVisibility(View.GONE);
                bottomButton11.setVisibility(View.GONE);
                RelativeLayout.LayoutParams theTitle = new RelativeLayout.LayoutParams(newMainTitle.getLayoutParams());
                theTitle.setMargins(AppLauncher.dpToPx(32), AppLauncher.dpToPx(52), AppLauncher.dpToPx(24), 0);
                newMainTitle.setLayoutParams(theTitle);
                RelativeLayout.LayoutParams theSubTitle = new RelativeLayout.LayoutParams(newSubtitle.getLayoutParams());
                theSubTitle.addRule(RelativeLayout.BELOW, newMainTitle.getId());
                theSubTitle.setMargins(AppLauncher.dpToPx(32), AppLauncher.dpToPx(55), AppLauncher.dpToPx(32), 0);
                newSubtitle.setLayoutParams(theSubTitle);

                RelativeLayout.LayoutParams theButton = new RelativeLayout.LayoutParams(newBottomButton.getLayoutParams());
                theButton.setMargins(AppLauncher.dpToPx(32), 0, AppLauncher.dpToPx(32), AppLauncher.dpToPx(24));
                // The -1 argument is RelativeLayout.TRUE, pinning the button to the parent's
                // bottom edge and centring it horizontally.
                theButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                theButton.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                newBottomButton.setLayoutParams(theButton);

            }else if(RomVersionUtil.isRomAtLeast11()){
                newBottomButton.setVisibility(View.GONE);
                bottomButton.setVisibility(View.GONE);
                bottomButton11.setVisibility(View.VISIBLE);

                // On 11.5 the title stays normal weight and start-aligned, 65 dp from the top.
                // Other 11 ROMs get a bold, horizontally centred title and 20 dp button sides
                // instead of 60 dp.
                if(isNewSystem) {
                    mainTitle11.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    RelativeLayout.LayoutParams theMainTitle11 = new RelativeLayout.LayoutParams(mainTitle11.getLayoutParams());
                    theMainTitle11.setMargins(AppLauncher.dpToPx(36), AppLauncher.dpToPx(65), 0, 0);
                    theMainTitle11.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
                    mainTitle11.setLayoutParams(theMainTitle11);
                    RelativeLayout.LayoutParams theButton11 = new RelativeLayout.LayoutParams(bottomButton11.getLayoutParams());
                    theButton11.setMargins(AppLauncher.dpToPx(60), 0, AppLauncher.dpToPx(60), AppLauncher.dpToPx(48));
                    theButton11.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                    theButton11.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                    bottomButton11.setLayoutParams(theButton11);
                } else  {
                    RelativeLayout.LayoutParams theButton11 = new RelativeLayout.LayoutParams(bottomButton11.getLayoutParams());
                    theButton11.setMargins(AppLauncher.dpToPx(20), 0, AppLauncher.dpToPx(20), AppLauncher.dpToPx(48));
                    theButton11.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                    theButton11.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                    bottomButton11.setLayoutParams(theButton11);
                    mainTitle11.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    RelativeLayout.LayoutParams theMainTitle11 = new RelativeLayout.LayoutParams(mainTitle11.getLayoutParams());
                    theMainTitle11.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                    theMainTitle11.setMargins(0, AppLauncher.dpToPx(65), AppLauncher.dpToPx(0), 0);
                    mainTitle11.setLayoutParams(theMainTitle11);
                }
            } else {
                // Old-layout branch: the same 32/52/24 dp title margins and 32/55/32 dp subtitle
                // margins as the 9.1–11 branch, applied to the old title views.
                RelativeLayout.LayoutParams theTitleOld = new RelativeLayout.LayoutParams(titleLayout.getLayoutParams());
                theTitleOld.setMargins(AppLauncher.dpToPx(32), AppLauncher.dpToPx(52), AppLauncher.dpToPx(24), 0);
                titleLayout.setLayoutParams(theTitleOld);
                RelativeLayout.LayoutParams theSubTitleOld = new RelativeLayout.LayoutParams(subtitle.getLayoutParams());
                theSubTitleOld.addRule(RelativeLayout.BELOW, titleLayout.getId());
                theSubTitleOld.setMargins(AppLauncher.dpToPx(32), AppLauncher.dpToPx(55), AppLauncher.dpToPx(32), 0);
                subtitle.setLayoutParams(theSubTitleOld);

                RelativeLayout.LayoutParams oldButton = new RelativeLayout.LayoutParams(bottomButton.getLayoutParams());
                oldButton.setMargins(AppLauncher.dpToPx(32), 0, AppLauncher.dpToPx(32), AppLauncher.dpToPx(24));
                oldButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                oldButton.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                bottomButton.setLayoutParams(oldButton);

                newBottomButton.setVisibility(View.GONE);
                bottomButton.setVisibility(View.VISIBLE);
                bottomButton11.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only when navigation keys are on. Each bottom margin is a fixed dp value minus the nav
     * bar height, which keeps the buttons at a consistent distance from the screen bottom. For
     * example, if dpToPx(58) returns 174 and the bar is 126 px high, the bottom margin becomes 48
     * px. The top margin of each copied LayoutParams is kept.
     */
    private void adjustBottomButtons(){
        if(NavBarManager.getInstance().isNavKeyOn()) {
            int navBarHeight = NavBarManager.getInstance().getBottomBarHeight();
            RelativeLayout.LayoutParams oldButton = new RelativeLayout.LayoutParams(bottomButton.getLayoutParams());
            oldButton.setMargins(AppLauncher.dpToPx(32), oldButton.topMargin, AppLauncher.dpToPx(32), AppLauncher.dpToPx(58) - navBarHeight);
            oldButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            oldButton.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bottomButton.setLayoutParams(oldButton);

            RelativeLayout.LayoutParams newOldButton = new RelativeLayout.LayoutParams(newBottomButton.getLayoutParams());
            newOldButton.setMargins(AppLauncher.dpToPx(32), newOldButton.topMargin, AppLauncher.dpToPx(32), AppLauncher.dpToPx(58) - navBarHeight);
            newOldButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            newOldButton.addRule(RelativeLayout.CENTER_HORIZONTAL);
            newBottomButton.setLayoutParams(newOldButton);

            // The 11-version button uses dpToPxInt(68) for the bottom. Its sides are 60 dp on 11.5
            // and 20 dp otherwise, matching the side margins set in initTitleViews and
            // adjustLayoutForDisplay.
            if (isNewSystem) {
                RelativeLayout.LayoutParams theButton11 = new RelativeLayout.LayoutParams(bottomButton11.getLayoutParams());
                theButton11.setMargins(AppLauncher.dpToPx(60), theButton11.topMargin, AppLauncher.dpToPx(60), AppLauncher.dpToPxInt(68) - navBarHeight);
                theButton11.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                theButton11.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bottomButton11.setLayoutParams(theButton11);
            } else {
                RelativeLayout.LayoutParams theButton11 = new RelativeLayout.LayoutParams(bottomButton11.getLayoutParams());
                theButton11.setMargins(AppLauncher.dpToPx(20), theButton11.topMargin, AppLauncher.dpToPx(20), AppLauncher.dpToPxInt(68) - navBarHeight);
                theButton11.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                theButton11.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bottomButton11.setLayoutParams(theButton11);
            }
        }
    }

    /**
     * ROM 12 counterpart of adjustBottomButtons: 40 dp sides and dpToPxInt(68) minus the nav bar
     * height at the bottom, applied only when navigation keys are on.
     */
    private void adjustVersion12Button(){
        if(NavBarManager.getInstance().isNavKeyOn()) {
            int navBarHeight = NavBarManager.getInstance().getBottomBarHeight();
            RelativeLayout.LayoutParams oldButton = new RelativeLayout.LayoutParams(bottomButton12.getLayoutParams());
            oldButton.setMargins(AppLauncher.dpToPx(40), oldButton.topMargin, AppLauncher.dpToPx(40), AppLauncher.dpToPxInt(68) - navBarHeight);
            oldButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            oldButton.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bottomButton12.setLayoutParams(oldButton);
        }
    }

    /**
     * On Lollipop and later, content is laid out behind a transparent status bar. On KitKat alone,
     * the translucent status flag is set instead. setSystemUiVisibility replaces the whole flag
     * set, so on M and later the final flags are light status bar plus layout fullscreen, without
     * LAYOUT_STABLE.
     */
    private void applyStatusBarStyle(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams winParams = window.getAttributes();
                final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                winParams.flags |= bits;
                window.setAttributes(winParams);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * The system back key ends the page the same way as the on-screen back buttons.
     */
    @Override
    public void onBackPressed(){
        setResult(RESULT_BACK);
        finish();
    }

    /**
     * Only request 1, from startVoicePrintTraining, is handled here. Any result other than
     * RESULT_OK leaves this page open so the user can try again, skip, or go back. Other request
     * codes are passed to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1) {
            if(resultCode == RESULT_OK){
                setResult(RESULT_WAKEUP_TRAINED);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each ROM's back, skip and bottom views share one handler, so adding a layout variant means
     * adding its id to the matching case group.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.jovi_boot_back_button_11_version:
            case R.id.jovi_boot_new_back_button:
            case R.id.jovi_boot_new_back:
            case R.id.jovi_boot_back_button_12_version:
                setResult(RESULT_BACK);
                finish();
                break;
            case R.id.jovi_boot_skip_11_version:
            case R.id.next_step:
            case R.id.next_step_rom91:
            case R.id.jovi_boot_new_skip:
            case R.id.jovi_boot_skip_12_version:
                // In mode 3, skip writes 0 to both wakeup settings before continuing, which drops
                // any switch changes made on this page. The bottom button in mode 3 keeps them.
                if(mode == 3){
                    Settings.System.putInt(AgentApplication.getContext().getContentResolver(), "vivo_jovi_power_wakeup_switch", 0);
                    Settings.System.putInt(AgentApplication.getContext().getContentResolver(), "vivo_jovi_backer_wakeup_switch", 0);
                }
                setResult(RESULT_CONTINUE);
                finish();
                break;
            case R.id.jovi_boot_bottom_button_11_version:
            case R.id.jovi_boot_new_bottom_button:
            case R.id.jovi_boot_bottom_button:
            case R.id.jovi_boot_bottom_button_12_version:
                // Mode 1 does not finish here. The page stays until training returns RESULT_OK to
                // onActivityResult.
                if (mode == 1) {
                    startVoicePrintTraining();
                } else if (mode == 2){
                    setResult(RESULT_CONTINUE);
                    finish();
                } else if (mode == 3){
                    setResult(RESULT_CONTINUE);
                    finish();
                }

                break;

        }
    }
}
