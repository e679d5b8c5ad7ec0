/*
 * Presents the privacy consent card in the floating window and applies the user's choice. initView
 * wires the content and both buttons to onClick and turns a fixed character range of the policy
 * text into a link that opens the policy screen and closes the window. Agreeing records consent,
 * enables reporting, requests permissions and restarts voice handling. Declining clears the
 * consent flag and closes the window. The card takes no data.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vivo.agent.AgentService;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AccountUtils;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.model.AppIdManager;
import com.vivo.agent.model.bean.SessionData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.startchannelfactory.business.VoiceCommandBusiness;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.view.activities.UserPrivacyPolicyActivity;
import com.vivo.agent.web.UpdateDataEngine;

public class UserPrivacyCardView extends BaseCardView implements View.OnClickListener, CardBindable {
    private final String tag = "UserPrivacyCardView";

    private TextView contentView;

    private Button exitButton;
    private Button continueButton;

    private Context context12;

    public UserPrivacyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context12 = context;
    }

    @Override
    public void initView(int style) {
        super.initView(style);

        contentView = (TextView) findViewById(R.id.user_privacy_content);
        exitButton = (Button) findViewById(R.id.user_privacy_exit);
        continueButton = (Button) findViewById(R.id.user_privacy_continue);

        contentView.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        String privacyStr = getResources().getString(R.string.user_privacy_policy_dialog_content);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(privacyStr);
        // The link, its color and its underline all cover characters 78 up to, but not including,
        // 90; the loaded string must be at least 90 characters long, or setSpan throws.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context12, UserPrivacyPolicyActivity.class);
                intent.putExtra("fromWhere", "floatWindow");
                // NEW_TASK is added only when ActivityFlagUtil asks for it; starting an activity
                // from a non-activity context requires that flag.
                if (ActivityFlagUtil.needNewTask()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                ActivityLauncher.startActivitySafely(context12, intent);
                FloatWindowManager.getInstance().removeFloatWindowAndStatus();
            }
        }, 78, 90, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AgentApplication.getContext(), R.color.btn_blue_color)), 78, 90, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new UnderlineSpan(), 78, 90, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps to the ClickableSpan, while contentView's own click
        // matches no branch of onClick, so a tap outside the link does nothing.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        contentView.setText(ssb);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Stops timer 102 on the disappear engine as soon as the layout has been inflated.
        MinFloatDisappearEngine.getInstance().stopTimer(102);
    }

    /**
     * Left empty because all of the card's content comes from resources set up in initView.
     */
    @Override
    public void loadCardData(BaseCardData data) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.user_privacy_continue) {
            // 用户同意，记录已同意
            AppSettings.getInstance().setInstructionDialogShown(true);
            // Read from a separate preference file, with false as the default when the key is
            // missing.
            boolean isTransferServicePopupOpen = (boolean) AgentPreferences.getValue("com.vivo.agent_transfer_sp",
                    "transfer_service_is_yes", false);
            // Only a user who is not logged in and has the transfer flag set gets the appellation
            // saved before agreeing copied into the default preferences; if none was saved, the
            // none string is used instead.
            if (!AccountUtils.isLoggedIn(AgentApplication.getContext()) && isTransferServicePopupOpen) {
                AgentPreferences.putDefaultValue("agent_appellation", (String) AgentPreferences.getValue(
                        "com.vivo.agent_transfer_sp",
                        "agent_appellation_before_agree", AgentApplication.getContext().getString(R.string.none)));
            }

            PermissionRequester.requestRuntimePermissions();
            DataReportUtil.getInstance().setReportEnabled(true);
            AgentServiceManager.getInstance().sendStopTts();
            SmartVoiceManager.getInstance().resumeSession();

            // A null service, or a config string that matches neither action, leaves the wake-up
            // type as it was.
            AgentService agentService = AgentServiceManager.getInstance().getAgentService();
            if (agentService != null) {
                String action = agentService.getConfigString();
                if (TextUtils.equals(action, "vivo.settings.JOVI_KEY_SETTINGS_ACTION")) {
                    AppIdManager.getInstance().setParam(SessionData.wakeUpType, SessionData.code0);
                } else if (TextUtils.equals(action, "vivo.intent.action.JOVI_KEY_LONG_PRESS")) {
                    AppIdManager.getInstance().setParam(SessionData.wakeUpType, SessionData.code1);
                }
            }

            // A pending intent from the floating window takes priority, so the card hides itself
            // and the intent is handled; without one, the service is started from a fixed source.
            Intent intent = FloatWindowManager.getInstance().getPendingIntent();
            if (intent != null) {
                setVisibility(View.GONE);
                VoiceCommandBusiness.getInstance().handleOpenVoice(intent);
            } else {
                AgentServiceManager.getInstance().startFromSource("00_aiKey");
            }

            // The online data update is posted to the task executor rather than run inside the
            // click handler.
            TaskExecutor.getInstance().postNormal(UpdateDataEngine.getInstance()::updateOnlineData);
        } else if (id == R.id.user_privacy_exit) {
            // 用户不同意，设置标记表示尚未同意
            AppSettings.getInstance().setInstructionDialogShown(false);
            // Declining only resets the flag and closes the window; permissions, reporting and the
            // voice session are left untouched.
            FloatWindowManager.getInstance().removeFloatWindowAndStatus();
        }
    }
}
