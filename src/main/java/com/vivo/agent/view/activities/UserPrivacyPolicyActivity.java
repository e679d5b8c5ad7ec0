/*
 * Shows a privacy-policy page as one long scroll of weighted text, and finishes at once unless
 * ReflectionUnit reports a system launch. onCreate fills every section through bindSectionTexts
 * and setStyledText. It then picks text variants, link views, titles and hidden sections from the
 * setup-wizard extra and from tablet, foldable, ROM-level and product checks. Auto-linked URLs are
 * rewrapped as TelSpan, so tapping a link that starts with "tel" opens a confirmation dialog
 * before the dialer. On tablets, SDK entries are read from resources off the main thread and added
 * as views. The voice-ready setting may be forced on while the page lives, and onDestroy puts back
 * the value captured in onCreate.
 */
package com.vivo.agent.view.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.util.DeviceInfo;
import com.vivo.agent.base.util.IntentExtraUtil;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.ActivitySplitUtils;
import com.vivo.agent.base.util.ResourceUtil;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.FontSizeUtils;
import com.vivo.agent.base.util.VarFontUtils;
import com.vivo.agent.base.viewsettings.ViewSettingsUtils;
import com.vivo.agent.floatwindow.util.OrientationUtil;
import com.vivo.agent.intentparser.IManagerCommandBuilder;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.view.BaseActivity;
import com.vivo.common.BbkTitleView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The title-bar calls used below (getTitleView, setTitleLeftButtonClickListener,
 * setTitleClickListener) are inherited, not declared here. The class keeps only the state needed
 * between onCreate and onDestroy, plus the container that the asynchronous SDK load fills.
 */
public class UserPrivacyPolicyActivity extends BaseActivity {
    /**
     * Same action string that isAndroidSettingsSupported queries; that method passes the literal
     * directly rather than this field.
     */
    private final String ASSISTANT_ACTION = "vivo.settings.ASSISTANT_ACTION";
    /**
     * Log tag text; the logging calls below pass the same literal instead of this field.
     */
    private final String TAG = "UserPrivacyPolicyActivity";
    /**
     * Set only after the system-launch check in onCreate passes, so onDestroy restores the voice
     * setting only for an instance that actually captured it. An early-finished instance would
     * otherwise write back the default false.
     */
    private boolean created = false;
    /**
     * Voice-ready value read in onCreate, before it may be forced on; onDestroy writes it back.
     */
    private boolean listeningWasEnabled;
    /**
     * The page's scroll container: it gets the edge and spring settings and is the target of the
     * reflective scroll-to-top on title taps.
     */
    private ScrollView scrollView;
    /**
     * Parent for the SDK item views. Only tablets fill it, and only after the background load
     * delivers its result on the main thread.
     */
    private LinearLayout sdkContainer;

    /**
     * Order matters here. The launch check comes before any view is created. Text binding runs
     * before the visibility, auto-link and override steps, which rely on the views already holding
     * their default text.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        getWindow().setBackgroundDrawableResource(R.color.color_white);
        super.onCreate(bundle);
        // When the launch is not from the system, the activity finishes and returns before
        // setContentView, leaving created false. The try guards only finish itself, and both paths
        // return.
        if (!ReflectionUnit.isLaunchedFromSystem(this)) {
            try {
                finish();
                return;
            } catch (Exception e) {
                LogUtils2.info("UserPrivacyPolicyActivity", "onCreate finish ERROR!");
                return;
            }
        }
        this.created = true;
        setContentView(R.layout.activity_user_privacy_policy);
        this.scrollView = (ScrollView) findViewById(R.id.scroll_privacy_view);
        Intent intent = getIntent();
        // Fills every section with weighted spans first; the five link views below get their text
        // replaced again right after.
        bindSectionTexts();
        TextView t1 = (TextView) findViewById(R.id.privacy_subtitle_third_one_two_view);
        TextView t2 = (TextView) findViewById(R.id.privacy_subtitle_third_one_six_view);
        TextView t3 = (TextView) findViewById(R.id.privacy_subtitle_fifth_two_content_foot_view);
        TextView t4 = (TextView) findViewById(R.id.privacy_subtitle_seventh_one_content_view);
        TextView t5 = (TextView) findViewById(R.id.privacy_subtitle_eighth_one_view);
        TextView t11 = (TextView) findViewById(R.id.privacy_subtitle_third_one_two_nolink_view);
        TextView t12 = (TextView) findViewById(R.id.privacy_subtitle_third_one_six_nolink_view);
        TextView t13 = (TextView) findViewById(R.id.privacy_subtitle_fifth_two_content_foot_nolink_view);
        TextView t14 = (TextView) findViewById(R.id.privacy_subtitle_seventh_one_content_nolink_view);
        TextView t15 = (TextView) findViewById(R.id.privacy_subtitle_eighth_one_nolink_view);
        // On tablets the masks are set before setText so they take effect: 1 is Linkify.WEB_URLS,
        // 2 is Linkify.EMAIL_ADDRESSES, and 0 turns auto-linking off for t3. On other devices
        // these views keep whatever mask they already have.
        if (DeviceUtils.isTablet()) {
            t1.setAutoLinkMask(1);
            t3.setAutoLinkMask(0);
            t5.setAutoLinkMask(2);
        }
        // These calls replace the styled text from bindSectionTexts with plain strings, dropping
        // the weight spans. With an auto-link mask set, setText is where link spans are created,
        // and linkifyUrls later reads them.
        t1.setText(getString(R.string.privacy_subtitle_third_one_two));
        t2.setText(getString(R.string.privacy_subtitle_third_one_six));
        t3.setText(getString(R.string.privacy_subtitle_fifth_two_content_foot));
        t4.setText(getString(R.string.privacy_subtitle_seventh_one_content));
        t5.setText(getString(R.string.privacy_subtitle_eighth_one));
        // The flag defaults to false when the intent, its extras or the key is missing, so only an
        // explicit true takes the setup-wizard path.
        Bundle extras = IntentExtraUtil.getExtras(intent);
        boolean fromSetupWizard = false;
        if (intent != null && extras != null) {
            fromSetupWizard = extras.getBoolean("intent_from_setupwizard");
        }
        // Each of these sections exists twice: a link view (t1–t5) and a no-link view (t11–t15)
        // with the same words, and one of each pair stays visible. In the setup wizard the no-link
        // copies are shown, so no tappable link is offered.
        if (fromSetupWizard) {
            LogUtils2.debug("UserPrivacyPolicyActivity", "intent_from_setupwizard!!");
            t1.setVisibility(View.GONE);
            t2.setVisibility(View.GONE);
            t3.setVisibility(View.GONE);
            t4.setVisibility(View.GONE);
            t5.setVisibility(View.GONE);
        } else {
            t11.setVisibility(View.GONE);
            t12.setVisibility(View.GONE);
            t13.setVisibility(View.GONE);
            t14.setVisibility(View.GONE);
            t15.setVisibility(View.GONE);
            linkifyUrls(t1);
            linkifyUrls(t3);
            linkifyUrls(t5);
        }
        ViewSettingsUtils.setScrollEdgeEffect(this.scrollView, false);
        ViewSettingsUtils.setScrollSpringEffect(this.scrollView, true);
        // paragraph_seven is looked up through scrollView and paragraph_seventeen through the
        // activity. Both already hold default text from bindParagraphTexts and may be overwritten
        // below by device checks.
        TextView paragraphSeventeen = (TextView) findViewById(R.id.privacy_paragraph_seventeen);
        TextView paragraphSeven = (TextView) this.scrollView.findViewById(R.id.privacy_paragraph_seven);
        this.sdkContainer = (LinearLayout) findViewById(R.id.privacySDKLL);
        boolean isAssistantSupport = isAssistantSupported();
        boolean isAndroidSettingsSupport = isAndroidSettingsSupported();
        LogUtils2.debug("UserPrivacyPolicyActivity", "isAssistantSupport: " + isAssistantSupport + ", isAndroidSettingsSupport: " + isAndroidSettingsSupport);
        // The new-version text needs both probes to be true. The ROM-11 branch below replaces this
        // text again when it runs, so this setting survives only on tablets or on ROMs below 11.
        if (isAssistantSupport && isAndroidSettingsSupport) {
            paragraphSeven.setText(R.string.privacy_paragraph_seven_new_version);
        }
        // The title is set here and set again below once the setup-wizard and ROM checks are
        // known; updateTitleLayout runs in between and does not read the title.
        setTitle(R.string.Jovi_user_privacy_policy);
        updateTitleLayout();
        // In the setup wizard the title is null, and the header image is hidden only on ROMs below
        // 13. Outside the wizard, ROM 13 and later get an empty title and older ROMs keep the
        // policy title.
        if (fromSetupWizard) {
            if (!RomVersionUtil.isRomAtLeast13()) {
                ((ImageView) findViewById(R.id.privacy_image)).setVisibility(View.GONE);
            }
            setTitle(null);
        } else if (RomVersionUtil.isRomAtLeast13()) {
            setTitle("");
        } else {
            setTitle(R.string.Jovi_user_privacy_policy);
        }
        FontSizeUtils.setTitleViewFontScaleLevel(getTitleView(), true, 6);
        // The top spacer shows on tablets or on ROMs below 13; it is hidden only on a non-tablet
        // with ROM 13 or later.
        findViewById(R.id.top_blank).setVisibility((DeviceUtils.isTablet() || !RomVersionUtil.isRomAtLeast13()) ? View.VISIBLE : View.GONE);
        VarFontUtils.setFontWeightDefault((TextView) findViewById(R.id.privacy_title), 75);
        // Back finishes the page; tapping the title scrolls to the top through
        // invokeScrollTopBack.
        setTitleLeftButtonClickListener(view -> onBackClick(view));
        setTitleClickListener(view -> onTitleClick(view));
        boolean isPad = DeviceUtils.isTablet();
        // Tablets start the asynchronous SDK load and hide sections five and eight, their blank
        // spacers, and two items of section thirteen. The SDK views appear only after onCreate has
        // returned.
        if (isPad) {
            loadSdkList(fromSetupWizard);
            findViewById(R.id.privacy_subtitle_five).setVisibility(View.GONE);
            findViewById(R.id.privacy_subtitle_five_one).setVisibility(View.GONE);
            findViewById(R.id.privacy_subtitle_five_bottom_blank).setVisibility(View.GONE);
            findViewById(R.id.privacy_subtitle_eight).setVisibility(View.GONE);
            findViewById(R.id.privacy_subtitle_eight_one).setVisibility(View.GONE);
            findViewById(R.id.privacy_subtitle_eight_bottom_blank).setVisibility(View.GONE);
            findViewById(R.id.privacy_subtitle_thirteen_one).setVisibility(View.GONE);
            findViewById(R.id.privacy_subtitle_thirteen_four).setVisibility(View.GONE);
        }
        LogUtils2.debug("UserPrivacyPolicyActivity", "isPad: " + isPad);
        // Only on non-tablets with ROM 11 or later. Paragraph seven gets a text chosen by product
        // code, where one code has its own string, and paragraph seventeen gets a ROM-specific
        // text.
        if (RomVersionUtil.isRomAtLeast11() && !isPad) {
            if ("PD1938".equals(DeviceInfo.getProduct())) {
                paragraphSeven.setText(getString(R.string.privacy_paragraph_seven_for_1938));
            } else {
                paragraphSeven.setText(getString(R.string.privacy_paragraph_seven_for_jovi_os));
            }
            paragraphSeventeen.setText(getString(R.string.privacy_paragraph_seventeen_for_x_jovi_os));
        }
        // Runs after the ROM-11 block, so on a non-tablet that passes this series check, this
        // paragraph-seventeen text wins over the one set just above.
        if (RomVersionUtil.isIqooSeriesPhone() && !isPad) {
            paragraphSeventeen.setText(getString(R.string.privacy_paragraph_seventeen_for_jovi_os));
        }
        // Both session timestamps are reset to -1 every time the page is created past the launch
        // check.
        AgentSessionInfo.setWakeTime(-1L);
        AgentSessionInfo.setEndTime(-1L);
        // Captured before any change, so onDestroy can put back the value the user had. If
        // updateInstructionDialog() returns false, the setting is forced true for as long as this
        // page lives.
        this.listeningWasEnabled = AppSettings.getInstance().isVoiceReady();
        if (!AppSettings.getInstance().updateInstructionDialog()) {
            LogUtils2.info("UserPrivacyPolicyActivity", "setIsNeedForbidListening");
            AppSettings.getInstance().setVoiceReady(true);
        }
    }

    /**
     * Bound to the title bar's left button; finishing leads to onDestroy, which restores the voice
     * setting.
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * Bound to taps on the title; has no visible effect when the scroll view lacks a scrollTopBack
     * method.
     */
    private void onTitleClick(View view) {
        invokeScrollTopBack();
    }

    /**
     * Public, and called from bindSectionTexts before the section texts. Headings and body lines
     * use one part each. Three-part entries build one paragraph from a 55-weight lead, a 65-weight
     * middle and a 55-weight tail. Several views bound here get their text replaced later in
     * onCreate.
     */
    public void bindParagraphTexts() {
        setStyledText((TextView) findViewById(R.id.dear_user), new int[][]{new int[]{R.string.dear_user, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_paragraph_one), new int[][]{new int[]{R.string.privacy_paragraph_one, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_paragraph_three), new int[][]{new int[]{R.string.privacy_paragraph_three, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_headline_one), new int[][]{new int[]{R.string.privacy_headline_one, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_headline_one_one), new int[][]{new int[]{R.string.privacy_headline_one_one, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_headline_one_two), new int[][]{new int[]{R.string.privacy_headline_one_two, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_headline_one_three), new int[][]{new int[]{R.string.privacy_headline_one_three, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_headline_one_four), new int[][]{new int[]{R.string.privacy_headline_one_four, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_headline_one_five), new int[][]{new int[]{R.string.privacy_headline_one_five, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_headline_one_six), new int[][]{new int[]{R.string.privacy_headline_one_six, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_headline_one_seven), new int[][]{new int[]{R.string.privacy_headline_one_seven, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_headline_one_eight), new int[][]{new int[]{R.string.privacy_headline_one_eight, 55}});
        // Same string as privacy_headline_one_one above, bound to a second view at weight 65
        // instead of 55.
        setStyledText((TextView) findViewById(R.id.privacy_headline_one_one_title), new int[][]{new int[]{R.string.privacy_headline_one_one, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_one), new int[][]{new int[]{R.string.privacy_subtitle_one, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_one_one), new int[][]{new int[]{R.string.privacy_subtitle_one_one_one, 55}, new int[]{R.string.privacy_subtitle_one_one_bold_one, 65}, new int[]{R.string.privacy_subtitle_one_one_two, 55}});
        // Default text only; onCreate may replace it with a variant paragraph based on the
        // assistant probes, ROM level and product code.
        setStyledText((TextView) findViewById(R.id.privacy_paragraph_seven), new int[][]{new int[]{R.string.privacy_subtitle_one_two, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_two), new int[][]{new int[]{R.string.privacy_subtitle_two, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_two_one), new int[][]{new int[]{R.string.privacy_subtitle_two_one_one, 55}, new int[]{R.string.privacy_subtitle_two_one_bold_one, 65}, new int[]{R.string.privacy_subtitle_two_one_two, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_three), new int[][]{new int[]{R.string.privacy_subtitle_three, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_three_one), new int[][]{new int[]{R.string.privacy_subtitle_three_one_one, 55}, new int[]{R.string.privacy_subtitle_three_one_bold_one, 65}, new int[]{R.string.privacy_subtitle_three_one_two, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_four), new int[][]{new int[]{R.string.privacy_subtitle_four, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_four_one), new int[][]{new int[]{R.string.privacy_subtitle_four_one_one, 55}, new int[]{R.string.privacy_subtitle_four_one_bold_one, 65}, new int[]{R.string.privacy_subtitle_four_one_two, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_five), new int[][]{new int[]{R.string.privacy_subtitle_five, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_five_one), new int[][]{new int[]{R.string.privacy_subtitle_five_one_one, 55}, new int[]{R.string.privacy_subtitle_five_one_bold_one, 65}, new int[]{R.string.privacy_subtitle_five_one_two, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_six), new int[][]{new int[]{R.string.privacy_subtitle_six, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_six_one), new int[][]{new int[]{R.string.privacy_subtitle_six_one_one, 55}, new int[]{R.string.privacy_subtitle_six_one_bold_one, 65}, new int[]{R.string.privacy_subtitle_six_one_two, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_seven), new int[][]{new int[]{R.string.privacy_subtitle_seven, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_seven_one), new int[][]{new int[]{R.string.privacy_subtitle_seven_one, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_eight), new int[][]{new int[]{R.string.privacy_subtitle_eight, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_eight_one), new int[][]{new int[]{R.string.privacy_subtitle_eight_one_one, 55}, new int[]{R.string.privacy_subtitle_eight_one_bold_one, 65}, new int[]{R.string.privacy_subtitle_eight_one_two, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_nine), new int[][]{new int[]{R.string.privacy_subtitle_nine, 65}});
        // Default text for paragraph seventeen; onCreate replaces it on non-tablets with ROM 11 or
        // later, or with the series check.
        setStyledText((TextView) findViewById(R.id.privacy_paragraph_seventeen), new int[][]{new int[]{R.string.privacy_subtitle_nine_one_one, 55}, new int[]{R.string.privacy_subtitle_nine_one_bold_one, 65}, new int[]{R.string.privacy_subtitle_nine_one_two, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_ten), new int[][]{new int[]{R.string.privacy_subtitle_ten, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_ten_one), new int[][]{new int[]{R.string.privacy_subtitle_ten_one, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_eleven), new int[][]{new int[]{R.string.privacy_subtitle_eleven, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_eleven_one), new int[][]{new int[]{R.string.privacy_subtitle_eleven_one, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_new_twelve_one), new int[][]{new int[]{R.string.privacy_screen_content_start, 55}, new int[]{R.string.privacy_screen_content_bold, 65}, new int[]{R.string.privacy_screen_content_end, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_twelve), new int[][]{new int[]{R.string.privacy_subtitle_twelve, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_twelve_one), new int[][]{new int[]{R.string.privacy_subtitle_twelve_one_one, 55}, new int[]{R.string.privacy_subtitle_twelve_one_bold_one, 65}, new int[]{R.string.privacy_subtitle_twelve_one_two, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_thirteen), new int[][]{new int[]{R.string.privacy_subtitle_thirteen, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_thirteen_one), new int[][]{new int[]{R.string.privacy_subtitle_thirteen_one, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_thirteen_two), new int[][]{new int[]{R.string.privacy_subtitle_thirteen_two, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_thirteen_three), new int[][]{new int[]{R.string.privacy_subtitle_thirteen_three, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_thirteen_four), new int[][]{new int[]{R.string.privacy_subtitle_thirteen_four, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_thirteen_six), new int[][]{new int[]{R.string.privacy_subtitle_thirteen_six, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_thirteen_seven), new int[][]{new int[]{R.string.privacy_subtitle_thirteen_seven, 55}});
        // The cancel paragraph appears only when DeviceUtils.isProductMatch(0) is true; otherwise
        // the view is hidden.
        if (DeviceUtils.isProductMatch(0)) {
            setStyledText((TextView) findViewById(R.id.privacy_subtitle_thirteen_cancel), new int[][]{new int[]{R.string.privacy_subtitle_eleven_pad_cancel, 65}});
        } else {
            findViewById(R.id.privacy_subtitle_thirteen_cancel).setVisibility(View.GONE);
        }
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fourteen), new int[][]{new int[]{R.string.privacy_subtitle_fourteen, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fourteen_one), new int[][]{new int[]{R.string.privacy_subtitle_fourteen_one, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fourteen_two), new int[][]{new int[]{R.string.privacy_subtitle_fourteen_two, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fourteen_three), new int[][]{new int[]{R.string.privacy_subtitle_fourteen_three, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fourteen_four), new int[][]{new int[]{R.string.privacy_subtitle_fourteen_four, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fourteen_five), new int[][]{new int[]{R.string.privacy_subtitle_fourteen_five, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fourteen_six), new int[][]{new int[]{R.string.privacy_subtitle_fourteen_six, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fourteen_seven), new int[][]{new int[]{R.string.privacy_subtitle_fourteen_seven, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fourteen_eight), new int[][]{new int[]{R.string.privacy_subtitle_fourteen_eight, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fourteen_nine), new int[][]{new int[]{R.string.privacy_subtitle_fourteen_nine, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fourteen_ten), new int[][]{new int[]{R.string.privacy_subtitle_fourteen_ten, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fourteen_eleven), new int[][]{new int[]{R.string.privacy_subtitle_fourteen_eleven, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fourteen_twelve), new int[][]{new int[]{R.string.privacy_subtitle_fourteen_twelve, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fifteen), new int[][]{new int[]{R.string.privacy_subtitle_fifteen, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_sixteen), new int[][]{new int[]{R.string.privacy_subtitle_sixteen, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_seventeen), new int[][]{new int[]{R.string.privacy_subtitle_seventeen, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_seventeen_one), new int[][]{new int[]{R.string.privacy_subtitle_seventeen_one, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_headline_one_two_title), new int[][]{new int[]{R.string.privacy_headline_one_two, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_headline_one_two_title), new int[][]{new int[]{R.string.privacy_headline_one_two, 65}});
    }

    /**
     * Runs bindParagraphTexts first, then the remaining section views. onCreate calls it once,
     * right after setContentView, because every findViewById here needs the inflated layout.
     */
    private void bindSectionTexts() {
        bindParagraphTexts();
        // The reverse of the usual three-part pattern: weight 65 for the first and last parts, 55
        // for the middle.
        setStyledText((TextView) findViewById(R.id.privacy_paragraph_two_view), new int[][]{new int[]{R.string.privacy_paragraph_two_bold_one, 65}, new int[]{R.string.privacy_paragraph_two_one, 55}, new int[]{R.string.privacy_paragraph_two_bold_two, 65}});
        // Reuses the privacy_headline_one_four string in another view, this time at weight 65.
        setStyledText((TextView) findViewById(R.id.privacy_headline_two_view), new int[][]{new int[]{R.string.privacy_headline_one_four, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_second_one_view), new int[][]{new int[]{R.string.privacy_subtitle_second_one, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_second_two_view), new int[][]{new int[]{R.string.privacy_subtitle_second_two, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_three_view), new int[][]{new int[]{R.string.privacy_headline_one_three, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_third_one_view), new int[][]{new int[]{R.string.privacy_subtitle_third_one, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_third_one_one_view), new int[][]{new int[]{R.string.privacy_subtitle_third_one_one, 65}});
        // Each link view and its nolink twin receive identical text, so whichever one onCreate
        // leaves visible reads the same.
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_third_one_two_view), new int[][]{new int[]{R.string.privacy_subtitle_third_one_two, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_third_one_two_nolink_view), new int[][]{new int[]{R.string.privacy_subtitle_third_one_two, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_third_one_three_view), new int[][]{new int[]{R.string.privacy_subtitle_third_one_three, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_third_one_four_view), new int[][]{new int[]{R.string.privacy_subtitle_third_one_four, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_third_one_five_view), new int[][]{new int[]{R.string.privacy_subtitle_third_one_five, 55}});
        // Five parts alternating 55 and 65. The spans are laid end to end, so each part starts
        // where the previous one ends.
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_third_one_six_view), new int[][]{new int[]{R.string.privacy_subtitle_third_one_six_one, 55}, new int[]{R.string.privacy_subtitle_third_one_six_bold_one, 65}, new int[]{R.string.privacy_subtitle_third_one_six_two, 55}, new int[]{R.string.privacy_subtitle_third_one_six_bold_two, 65}, new int[]{R.string.privacy_subtitle_third_one_six_three, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_third_one_six_nolink_view), new int[][]{new int[]{R.string.privacy_subtitle_third_one_six_one, 55}, new int[]{R.string.privacy_subtitle_third_one_six_bold_one, 65}, new int[]{R.string.privacy_subtitle_third_one_six_two, 55}, new int[]{R.string.privacy_subtitle_third_one_six_bold_two, 65}, new int[]{R.string.privacy_subtitle_third_one_six_three, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_third_one_seven_view), new int[][]{new int[]{R.string.privacy_subtitle_third_one_seven, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_third_two_view), new int[][]{new int[]{R.string.privacy_subtitle_third_two, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_third_two_one_view), new int[][]{new int[]{R.string.privacy_subtitle_third_two_one, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_third_three_view), new int[][]{new int[]{R.string.privacy_subtitle_third_three, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_third_three_one_view), new int[][]{new int[]{R.string.privacy_subtitle_third_three_one, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_third_three_two_view), new int[][]{new int[]{R.string.privacy_subtitle_third_three_two, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_third_three_three_view), new int[][]{new int[]{R.string.privacy_subtitle_third_three_three, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fourth_content_view), new int[][]{new int[]{R.string.privacy_subtitle_fourth_content, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fourth_one_view), new int[][]{new int[]{R.string.privacy_subtitle_fourth_one, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fourth_one_content_view), new int[][]{new int[]{R.string.privacy_subtitle_fourth_one_content, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fourth_two_view), new int[][]{new int[]{R.string.privacy_subtitle_fourth_two, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fourth_two_content_one_view), new int[][]{new int[]{R.string.privacy_subtitle_fourth_two_content_one, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fourth_two_content_two_view), new int[][]{new int[]{R.string.privacy_subtitle_fourth_two_content_two, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_headline_one_five_view), new int[][]{new int[]{R.string.privacy_headline_one_five, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fifth_content_view), new int[][]{new int[]{R.string.privacy_subtitle_fifth_content, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fifth_one_view), new int[][]{new int[]{R.string.privacy_subtitle_fifth_one, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fifth_one_content_view), new int[][]{new int[]{R.string.privacy_subtitle_fifth_one_content, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fifth_two_view), new int[][]{new int[]{R.string.privacy_subtitle_fifth_two, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fifth_two_content_view), new int[][]{new int[]{R.string.privacy_subtitle_fifth_two_content, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fifth_two_one_view), new int[][]{new int[]{R.string.privacy_subtitle_fifth_two_one, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fifth_two_two_view), new int[][]{new int[]{R.string.privacy_subtitle_fifth_two_two, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fifth_two_three_view), new int[][]{new int[]{R.string.privacy_subtitle_fifth_two_three, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fifth_two_four_view), new int[][]{new int[]{R.string.privacy_subtitle_fifth_two_four, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fifth_two_content_foot_view), new int[][]{new int[]{R.string.privacy_subtitle_fifth_two_content_foot, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fifth_two_content_foot_nolink_view), new int[][]{new int[]{R.string.privacy_subtitle_fifth_two_content_foot, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fifth_three_view), new int[][]{new int[]{R.string.privacy_subtitle_fifth_three, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fifth_three_one_view), new int[][]{new int[]{R.string.privacy_subtitle_fifth_three_one, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fifth_four_view), new int[][]{new int[]{R.string.privacy_subtitle_fifth_four, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fifth_four_one_view), new int[][]{new int[]{R.string.privacy_subtitle_fifth_four_one, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fifth_five_view), new int[][]{new int[]{R.string.privacy_subtitle_fifth_five, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fifth_five_one_view), new int[][]{new int[]{R.string.privacy_subtitle_fifth_five_one_one, 55}, new int[]{R.string.privacy_subtitle_fifth_five_one_bold_one, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_fifth_five_two_view), new int[][]{new int[]{R.string.privacy_subtitle_fifth_four_two, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_headline_one_six_view), new int[][]{new int[]{R.string.privacy_headline_one_six, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_sixth_one_view), new int[][]{new int[]{R.string.privacy_subtitle_sixth_one, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_sixth_two_view), new int[][]{new int[]{R.string.privacy_subtitle_sixth_two, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_sixth_three_view), new int[][]{new int[]{R.string.privacy_subtitle_sixth_three, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_headline_one_seven_view), new int[][]{new int[]{R.string.privacy_headline_one_seven, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_seventh_one_view), new int[][]{new int[]{R.string.privacy_subtitle_seventh_one, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_seventh_one_content_view), new int[][]{new int[]{R.string.privacy_subtitle_seventh_one_content, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_seventh_one_content_nolink_view), new int[][]{new int[]{R.string.privacy_subtitle_seventh_one_content, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_seventh_two_view), new int[][]{new int[]{R.string.privacy_subtitle_seventh_two, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_seventh_two_one_view), new int[][]{new int[]{R.string.privacy_subtitle_seventh_two_one, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_seventh_two_two_view), new int[][]{new int[]{R.string.privacy_subtitle_seventh_two_two, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_headline_one_eight_view), new int[][]{new int[]{R.string.privacy_headline_one_eight, 65}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_eighth_one_view), new int[][]{new int[]{R.string.privacy_subtitle_eighth_one_one, 55}, new int[]{R.string.privacy_subtitle_eighth_one_bold_one, 65}, new int[]{R.string.privacy_subtitle_eighth_one_two, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_eighth_one_nolink_view), new int[][]{new int[]{R.string.privacy_subtitle_eighth_one_one, 55}, new int[]{R.string.privacy_subtitle_eighth_one_bold_one, 65}, new int[]{R.string.privacy_subtitle_eighth_one_two, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_subtitle_eighth_two_view), new int[][]{new int[]{R.string.privacy_subtitle_eighth_two, 55}});
        setStyledText((TextView) findViewById(R.id.privacy_effective_date_view), new int[][]{new int[]{R.string.privacy_effective_date, 55}});
    }

    // Each part is {string resource id, font weight}; the parts are concatenated and each gets its own span.
    private void setStyledText(TextView textView, int[][] parts) {
        // Traced: parts {A of length 4, 55} and {B of length 6, 65} give the text A followed by B,
        // with a span over 0–4 at weight 55 and one over 4–10 at weight 65. An empty parts array
        // leaves the view with empty text.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int i = 0;
        int start = 0;
        // start carries the end of the previous span, which equals the builder's length after each
        // append.
        while (i < parts.length) {
            String string = getResources().getString(parts[i][0]);
            // Both branches give the same result, because with start at 0 the sum equals
            // string.length().
            int length = start != 0 ? string.length() + start : string.length();
            spannableStringBuilder.append((CharSequence) string);
            // With INCLUSIVE_INCLUSIVE, text later inserted at a span boundary would take that
            // span's weight.
            spannableStringBuilder.setSpan(ReflectionUnit.createTypefaceSpan(parts[i][1]), start, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            i++;
            start = length;
        }
        // Replaces any earlier text on the view, including text bound by a previous call.
        textView.setText(spannableStringBuilder);
    }

    // Replaces the auto-linked URL spans with TelSpan so phone links ask for confirmation.
    private void linkifyUrls(TextView textView) {
        // Reads the text that setText produced under the view's auto-link mask, so URL spans exist
        // only if auto-linking found links.
        CharSequence text = textView.getText();
        // Text without spans has nothing to replace, so the view is left as it is.
        if (!(text instanceof Spannable)) {
            return;
        }
        int length = text.length();
        Spannable spannable = (Spannable) text;
        // Spans are read from the original text because the copy below has its spans cleared and
        // would report none.
        URLSpan[] urls = spannable.getSpans(0, length, URLSpan.class);
        LogUtils2.debug("UserPrivacyPolicyActivity", "urls : " + urls.length);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        // Removes every span from the copy, including the original URLSpans, so only the new
        // TelSpans remain.
        spannableStringBuilder.clearSpans();
        for (URLSpan uRLSpan : urls) {
            // Each TelSpan keeps the original URL and the
            // same character range.
            spannableStringBuilder.setSpan(new TelSpan(uRLSpan.getURL()), spannable.getSpanStart(uRLSpan), spannable.getSpanEnd(uRLSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // The mask is cleared before setText so the view does not run auto-linking again over the
        // new text and add plain URL spans on top of the TelSpans.
        textView.setAutoLinkMask(0);
        textView.setText(spannableStringBuilder);
    }

    /**
     * Restores the setting once, and only for an instance that got past the launch check; created
     * is reset, so a repeated call does nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!this.created) {
            return;
        }
        this.created = false;
        AppSettings.getInstance().setVoiceReady(this.listeningWasEnabled);
    }

    /**
     * Runs when the activity handles a configuration change itself instead of being recreated, and
     * recomputes the title height and side padding.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateTitleLayout();
    }

    /**
     * Non-foldable devices return at once, keeping the layout's title height and padding. On the
     * inner screen the title is 52dp with no padding. On the outer screen the height comes from
     * the dimension resource, with 16dp of side padding in landscape outside split break mode.
     */
    private void updateTitleLayout() {
        if (!DeviceUtils.isFoldable()) {
            return;
        }
        BbkTitleView titleView = getTitleView();
        ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // A separate list view, looked up by an id from the base module's resources; it is not the
        // scrollView field.
        View scrollView = findViewById(com.vivo.base.agent.R.id.user_privacy_list);
        if (DeviceUtils.isFoldInnerScreen()) {
            layoutParams.height = AppLauncher.dpToPx(52.0f);
            scrollView.setPadding(0, 0, 0, 0);
        } else {
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.nex_title_bar_height);
            // Traced: 16dp is converted once. When OrientationUtil.isRotated90() is true the
            // result is left 0 and right 16dp; otherwise it is left 16dp and right 0, so the
            // padding sits on one side only.
            if (SpecialStateBaseUtil.isLandscape() && !ActivitySplitUtils.isBreakMode(this)) {
                boolean isRotated = OrientationUtil.isRotated90();
                int padding = AppLauncher.dpToPx(16.0f);
                int leftPadding = isRotated ? 0 : padding;
                if (!isRotated) {
                    padding = 0;
                }
                scrollView.setPadding(leftPadding, 0, padding, 0);
            } else {
                scrollView.setPadding(0, 0, 0, 0);
            }
        }
        titleView.setLayoutParams(layoutParams);
    }

    /**
     * Reads a boolean meta-data flag from the assistant package's manifest. A missing package,
     * missing meta-data or absent key all give false.
     */
    private boolean isAssistantSupported() {
        try {
            // Without GET_META_DATA, metaData would not be filled.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo("com.vivo.assistant", PackageManager.GET_META_DATA);
            if (appInfo == null || appInfo.metaData == null) {
                return false;
            }
            return appInfo.metaData.getBoolean("support.settings.jovi", false);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils2.error("UserPrivacyPolicyActivity", " isAssistantSupport  error: " + e);
            return false;
        }
    }

    /**
     * Combined with isAssistantSupported in onCreate to pick the new-version text for paragraph
     * seven. MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, and an empty
     * result gives false.
     */
    public boolean isAndroidSettingsSupported() {
        // Only the first resolved activity is checked,
        // and it must belong to a vivo package.
        Iterator<ResolveInfo> iterator = getPackageManager().queryIntentActivities(new Intent("vivo.settings.ASSISTANT_ACTION"), PackageManager.MATCH_DEFAULT_ONLY).iterator();
        if (iterator.hasNext()) {
            ResolveInfo resolveInfo = iterator.next();
            if (resolveInfo == null) {
                return false;
            }
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            // A first match without activityInfo also falls through to false.
            if (activityInfo != null && IManagerCommandBuilder.isVivoApk(getPackageManager(), activityInfo.applicationInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up a public no-argument scrollTopBack method on the scroll view's runtime class. If it
     * is absent, getMethod throws NoSuchMethodException, which is caught and logged, so the tap
     * does nothing.
     */
    public void invokeScrollTopBack() {
        try {
            Method m = this.scrollView.getClass().getMethod("scrollTopBack");
            m.invoke(this.scrollView);
        } catch (Exception e) {
            LogUtils2.error("UserPrivacyPolicyActivity", "error is ", e);
        }
    }

    /**
     * Reading runs on the IO scheduler and building views runs on the main thread, since views may
     * be changed only on the UI thread. The wizard flag is captured to choose the link behavior of
     * each item.
     */
    private void loadSdkList(final boolean fromSetupWizard) {
        Single.create(singleEmitter -> fetchSdkInfo(singleEmitter)).subscribeOn(SchedulerProvider.getIoScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> showSdkList(fromSetupWizard, (ArrayList) list));
    }

    /**
     * Emits a list with one String[] per array resource; with the single resource listed, the list
     * holds one entry. An exception from getStringArray reaches the Single as an error instead of
     * a success.
     */
    private void fetchSdkInfo(SingleEmitter singleEmitter) throws Exception {
        int[] sdk = {R.array.privacy_ym_ai_sdk};
        Resources res = getResources();
        ArrayList list = new ArrayList();
        for (int i = 0; i < sdk.length; i++) {
            list.add(res.getStringArray(sdk[i]));
        }
        singleEmitter.onSuccess(list);
    }

    /**
     * Adds nothing when CollectionUtils.isEmpty reports the list empty. Array entry i fills
     * ids[i], so the entries map to titleContent, organContent, purposeContent, dataTypeContent
     * and webLinkContent in that order.
     */
    private void showSdkList(boolean fromSetupWizard, ArrayList datas) throws Exception {
        if (!CollectionUtils.isEmpty(datas)) {
            int[] ids = {R.id.titleContent, R.id.organContent, R.id.purposeContent, R.id.dataTypeContent, R.id.webLinkContent};
            Iterator it = datas.iterator();
            while (it.hasNext()) {
                addSdkItem((String[]) it.next(), ids, fromSetupWizard);
            }
        }
    }

    /**
     * Inflates one item per array, adds it to sdkContainer before filling it, and puts each
     * non-empty entry into the view at the same index. Empty entries leave that view with its
     * layout text. The array may hold at most as many entries as viewIds, five here.
     */
    private void addSdkItem(String[] sdkInfos, int[] viewIds, boolean fromSetupWizard) {
        if (!ResourceUtil.isNotEmpty(sdkInfos)) {
            return;
        }
        // Inflated without a parent and then attached, so the item root's layout attributes are
        // not applied and the container supplies default params.
        View itemView = LayoutInflater.from(this).inflate(R.layout.privacy_sdk_item, (ViewGroup) null);
        this.sdkContainer.addView(itemView);
        for (int i = 0; i < sdkInfos.length; i++) {
            String sdkInfo = sdkInfos[i];
            if (!TextUtils.isEmpty(sdkInfo)) {
                ((TextView) itemView.findViewById(viewIds[i])).setText(sdkInfo);
                // The mask is set on webLinkContent after each non-empty entry: 0 in the setup
                // wizard, so no link is created, and 1 (Linkify.WEB_URLS) otherwise. A mask
                // affects only text set after it, so the link entry at index 4 uses the mask set
                // while handling an earlier non-empty entry.
                if (fromSetupWizard) {
                    ((TextView) itemView.findViewById(R.id.webLinkContent)).setAutoLinkMask(0);
                } else {
                    ((TextView) itemView.findViewById(R.id.webLinkContent)).setAutoLinkMask(1);
                }
            }
        }
    }

    /**
     * Keeps the URL of each auto-linked span. onClick sends phone links to a confirmation dialog
     * and everything else to URLSpan's own handling.
     */
    private class TelSpan extends URLSpan {
        public TelSpan(String str) {
            super(str);
        }

        @Override
        public void onClick(View view) {
            String link = getURL();
            // Any URL starting with the letters "tel" takes the dialog path; empty URLs fall
            // through to the default handler.
            if (!TextUtils.isEmpty(link) && link.startsWith("tel")) {
                UserPrivacyPolicyActivity.this.showTelDialog(link);
            } else {
                // URLSpan.onClick starts an ACTION_VIEW intent for the URL.
                super.onClick(view);
            }
        }
    }


    /**
     * Builds and shows a new dialog on every tap of a phone link. Nothing is dialed until the
     * positive button is pressed, and url is captured for that button's listener.
     */
    private void showTelDialog(final String url) {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_policay_confirm, (ViewGroup) null);
        TextView textView = (TextView) v.findViewById(R.id.dialog_privacy_policy_dialog_content_view);
        // The second argument is a theme resource id passed as a raw number.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 51314792);
        builder.setView(v);
        // Cancel sits on the neutral button and only dismisses the dialog.
        builder.setNeutralButton(getString(R.string.public_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(getString(R.string.privacy_policy_tel_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself. NEW_TASK lets the dialer start in its own task.
                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityLauncher.startActivitySafely(UserPrivacyPolicyActivity.this, intent);
            }
        });
        textView.setText(getString(R.string.privacy_policy_tel));
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
