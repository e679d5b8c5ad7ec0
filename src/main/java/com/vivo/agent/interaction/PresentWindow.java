/*
 * Runs voice interaction requests and consent dialogs on the main looper: callers post messages
 * through the package methods, and handleMessage does the work. A start request starts the agent
 * service, installs the private callback on the session controller and starts the interaction with
 * flags built by toWindowFlags. The session controller's callbacks are posted back through the
 * same handler and passed on to whatever resultListener showDialog last stored. The privacy and
 * Jovi dialogs take one of two paths depending on DeviceUtils.getFlipState(). The dialog fields
 * record which dialogs are up, so later requests and the dismiss message can close them.
 */
package com.vivo.agent.interaction;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.FontsUtils;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.VarFontUtils;
import com.vivo.agent.base.util.VigourThemeUtil;
import com.vivo.agent.event.FlipPermissionEvent;
import com.vivo.agent.interact.DialogParams;
import com.vivo.agent.interact.InteractionModes;
import com.vivo.agent.report.InteractionCallback;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.report.VoiceSessionController;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.util.DialogUtils;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.activities.FlipOutSidePrivacyPermissionActivity;
import com.vivo.agent.view.activities.UserExperienceContentActivity;
import com.vivo.agent.view.activities.UserPolicyActivity;
import com.vivo.agent.view.activities.UserPrivacyPolicyActivity;
import com.vivo.agent.view.activities.UserServicesPolicyActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 在主线程上启动语音交互，并弹出隐私政策与Jovi相关对话框
 */
class PresentWindow extends InteractionController.BasePresenter implements Handler.Callback {

    /**
     * Carries one start request from showDialog to the handler; type already holds the output of
     * toWindowFlags, not the caller's raw type.
     */
    private static final class DialogRequest {

        String appId;
        int type;
        PresentWindowBuilder options;

        public DialogRequest(String appId, int type, PresentWindowBuilder options) {
            this.appId = appId;
            this.type = type;
            this.options = options;
        }
    }

    /**
     * Values of Message.what that handleMessage switches on; they only need to stay distinct from
     * each other.
     */
    private final static int MSG_START_INTERACTION = 1;
    private final static int MSG_STOP_INTERACTION = 2;
    private final static int MSG_SPEECHING_START = 10;
    private final static int MSG_UNSHOW_MESSAGE = 11;
    private final static int MSG_CARD_SHOWN = 12;
    private final static int MSG_SHOW_PRIVACY_DIALOG = 100;
    private final static int MSG_PRIVACY_DIALOG_DISMISS = 101;
    private final static int MSG_SHOW_JOVI_DIALOG = 102;

    /**
     * Taken from the SmartVoiceManager singleton in the constructor; the private callback is
     * installed on it again before each start.
     */
    private VoiceSessionController interactionManager;

    private AlertDialog privacyDialog;
    /**
     * Slot 0 holds the secondary dialog opened by the privacy dialog's exit button; it is
     * overwritten on each press, and MSG_PRIVACY_DIALOG_DISMISS closes it.
     */
    private AlertDialog[] agreeDialogs = new AlertDialog[1];
    /**
     * Jovi dialog last shown while the flip state was not 1; also closed by
     * MSG_PRIVACY_DIALOG_DISMISS.
     */
    private AlertDialog uninstallDialog;
    /**
     * Jovi dialog last shown while the flip state was 1; MSG_PRIVACY_DIALOG_DISMISS does not close
     * it.
     */
    private AlertDialog openJoviDialog;

    /**
     * Flip callback registered while a state-1 Jovi dialog is up; it is cleared on dismiss only if
     * no newer callback has replaced it.
     */
    private DeviceUtils.FlipDisplayCallback joviStateListener;
    /**
     * Click listener saved when consent is requested through the state-1 activity; onEvent passes
     * the result to it.
     */
    private DialogInterface.OnClickListener flipPermissionListener;

    /**
     * Handed to interactionManager; each method only posts a message, so resultListener always
     * runs on the main thread whatever thread the session controller calls from. Text travels in
     * obj and codes or statuses in arg1.
     */
    private final InteractionCallback callback = new InteractionCallback() {
        @Override
        public void onUnshowMessage(String text, int code) {
            Message message = handler.obtainMessage(MSG_UNSHOW_MESSAGE);
            message.obj = text;
            message.arg1 = code;
            message.sendToTarget();
        }

        @Override
        public void onSpeechingStart(int status) {
            handler.obtainMessage(MSG_SPEECHING_START, status, 0).sendToTarget();
        }

        @Override
        public void onCardShown(int status) {
            handler.obtainMessage(MSG_CARD_SHOWN, status, 0).sendToTarget();
        }
    };

    /**
     * Bound to the main looper with this object as its Callback, so every dialog and interaction
     * step below runs on the main thread.
     */
    private final Handler handler;

    /**
     * Set by showDialog and replaced on every call; while it is null, relayed callbacks are
     * dropped.
     */
    private InteractionCallback resultListener;


    PresentWindow(Context context, PresentContext provider) {
        super(context, provider);
        handler = new Handler(Looper.getMainLooper(), this);
        interactionManager = SmartVoiceManager.getInstance();
    }

    /**
     * Always returns true, so the Handler's own handleMessage is never reached.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_INTERACTION:
                // A null request is skipped. Otherwise the service is started first, then the
                // callback is installed before startInteraction, so callbacks from this
                // interaction reach the handler.
                DialogRequest request = (DialogRequest) msg.obj;
                if (request != null) {
                    AgentServiceManager.getInstance().startService(AgentApplication.getContext());
                    interactionManager.setCallback(callback);
                    interactionManager.startInteraction(request.appId, request.type, request.options);
                }
                break;
            case MSG_STOP_INTERACTION:
                interactionManager.stopInteraction();
                break;
            case MSG_SPEECHING_START:
                if (null != resultListener) {
                    resultListener.onSpeechingStart(msg.arg1);
                }
                break;
            case MSG_UNSHOW_MESSAGE:
                if (null != resultListener) {
                    resultListener.onUnshowMessage((String) msg.obj, msg.arg1);
                }
                break;
            case MSG_CARD_SHOWN:
                if (null != resultListener) {
                    resultListener.onCardShown(msg.arg1);
                }
                break;
            case MSG_SHOW_PRIVACY_DIALOG:
                // DialogParams layout set by postPrivacyDialog: first is the click listener,
                // second is the cancel listener, third is the appId; arg1 carries the privacy
                // type.
                DialogParams dp = (DialogParams) msg.obj;
                if (null != dp) {
                    showPrivacyDialog(msg.arg1, (DialogInterface.OnClickListener) dp.first,
                            (DialogInterface.OnCancelListener) dp.second, (String) dp.third);
                }
                break;
            case MSG_SHOW_JOVI_DIALOG:
                // Layout set by postJoviDialog: confirm, cancel and dismiss listeners. Passing
                // true lets showJoviDialog close an earlier Jovi dialog for the same screen first.
                DialogParams dialogParams = (DialogParams) msg.obj;
                showJoviDialog((DialogInterface.OnClickListener) dialogParams.first,
                        (DialogInterface.OnClickListener) dialogParams.second,
                        (DialogInterface.OnDismissListener) dialogParams.third, true
                );
                break;
            case MSG_PRIVACY_DIALOG_DISMISS:
                // Closes each tracked dialog only if it is showing, so the message can be sent at
                // any time, even when no dialog exists.
                if (privacyDialog != null && privacyDialog.isShowing()) {
                    privacyDialog.dismiss();
                }
                if (uninstallDialog != null && uninstallDialog.isShowing()) {
                    uninstallDialog.dismiss();
                }
                if (null != agreeDialogs && agreeDialogs.length > 0 && null != agreeDialogs[0] && agreeDialogs[0].isShowing()) {
                    agreeDialogs[0].dismiss();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Only packs arguments and posts, so it can be called from any thread; the dialog is built
     * later in showPrivacyDialog.
     */
    void postPrivacyDialog(String appId, int type, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        DialogParams dialogParams = new DialogParams();
        dialogParams.first = listener;
        dialogParams.second = cancelListener;
        dialogParams.third = appId;
        Message msg = handler.obtainMessage(MSG_SHOW_PRIVACY_DIALOG, dialogParams);
        msg.arg1 = type;
        msg.sendToTarget();
    }

    /**
     * Posts the Jovi dialog request; the three listeners are unpacked in handleMessage in the same
     * order.
     */
    void postJoviDialog(DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener, DialogInterface.OnDismissListener dismissListener) {
        DialogParams dialogParams = new DialogParams();
        dialogParams.first = listener;
        dialogParams.second = cancelListener;
        dialogParams.third = dismissListener;
        handler.obtainMessage(MSG_SHOW_JOVI_DIALOG, dialogParams).sendToTarget();
    }

    /**
     * Posts the dismiss request, so dialogs are closed on the main thread after any show messages
     * already queued.
     */
    void dismissDialogs() {
        handler.sendEmptyMessage(MSG_PRIVACY_DIALOG_DISMISS);
    }

    @Override
    public void release() {

    }

    /**
     * Wraps the mode in a fresh PresentWindowBuilder; setMode keeps 1 and turns any other value
     * into 0.
     */
    void showDialogWithType(String appId, int type, int mode, InteractionCallback callBack) {
        PresentWindowBuilder options = new PresentWindowBuilder();
        options.setMode(mode);
        showDialog(appId, type, options, callBack);
    }

    /**
     * resultListener is swapped at once on the caller's thread, before the posted start runs, so
     * callbacks still queued from an earlier interaction reach the new listener.
     */
    void showDialog(String appId, int type, PresentWindowBuilder options, InteractionCallback callBack) {
        resultListener = callBack;
        Message message = handler.obtainMessage(MSG_START_INTERACTION, 0, 0, new DialogRequest(appId, toWindowFlags(type), options));
        message.sendToTarget();
    }

    /**
     * Posted rather than called directly, so it runs after any start request already queued.
     */
    void stopInteraction() {
        handler.sendEmptyMessage(MSG_STOP_INTERACTION);
    }

    /**
     * Builds flags from two parts of type. The session part gives 8192 (exclusive) or 4096
     * (shared), checked in that order, else nothing. The display part maps 1 to 0x10, 2 to 0x20
     * and 64 to 0x40, and anything else to 0x30. Example: exclusive with display mode 2 gives
     * 0x2000 | 0x20 = 8224. Neither session mode with display mode 0 gives 0x30 = 48.
     */
    private int toWindowFlags(final int type) {
        int flags = 0;
        if (InteractionModes.InteractionModeUtils.isExclusiveMode(type)) {
            flags |= 8192;
        } else if (InteractionModes.InteractionModeUtils.isSharedMode(type)) {
            flags |= 4096;
        }
        switch (InteractionModes.InteractionModeUtils.getDisplayMode(type)) {
            case 1:
                flags |= 0x10;
                break;
            case 2:
                flags |= 0x20;
                break;
            case 64:
                flags |= 0x40;
                break;
            default:
                flags |= 0x30;
                break;
        }

        return flags;
    }

    /**
     * Builds the Jovi dialog for the current flip state: a title and message on state 1, and the
     * inflated uninstall layout otherwise. When called from the flip callback, needDimissDialog is
     * false, so the dialog already tracked for the target screen is left up.
     */
    private void showJoviDialog(DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener, DialogInterface.OnDismissListener dismissListener, boolean needDimissDialog) {
        AlertDialog.Builder joviDialogBuilder;
        // 1: 外屏
        if (DeviceUtils.getFlipState() == 1) {
            if (openJoviDialog != null && openJoviDialog.isShowing() && needDimissDialog) {
                openJoviDialog.dismiss();
            }
            joviDialogBuilder = new AlertDialog.Builder(DeviceUtils.getFlipContext(), 51314792);
            joviDialogBuilder.setTitle(R.string.open_jovi);
            joviDialogBuilder.setMessage(R.string.open_jovi_summary);

            // Fires on the next flip change, shows the dialog again for the new state and then
            // unregisters itself, so it reacts only once.
            joviStateListener = new DeviceUtils.FlipDisplayCallback() {
                @Override
                public void onFlipStateChanged(int oldState, int type) {
                    showJoviDialog(listener, cancelListener, dismissListener, false);
                    DeviceUtils.unregisterActivityFlipDisplayCallback(joviStateListener);
                }
            };
            DeviceUtils.registerActivityFlipDisplayCallback(joviStateListener);
        } else {
            if (uninstallDialog != null && uninstallDialog.isShowing() && needDimissDialog) {
                uninstallDialog.dismiss();
            }
            // On this screen the content comes from the inflated layout rather than
            // setTitle/setMessage; its title gets heavier font weight.
            joviDialogBuilder = new AlertDialog.Builder(context, 51314792);
            LayoutInflater inflater = LayoutInflater.from(context);
            View joviUninstallDialogContainer = inflater.inflate(R.layout.layout_jovi_uninstall_dialog, null);
            joviDialogBuilder.setView(joviUninstallDialogContainer);
            TextView tv = joviUninstallDialogContainer.findViewById(com.vivo.base.agent.R.id.joviUninstallTtile);
            FontsUtils.applyFontWeight75(tv);
        }

        joviDialogBuilder.setPositiveButton(R.string.open_jovi_confirm, listener);
        joviDialogBuilder.setNegativeButton(R.string.cancel, cancelListener);
        AlertDialog dialog = joviDialogBuilder.create();
        // Captures the callback current at creation, so this dialog's dismiss unregisters its own
        // callback even after joviStateListener has been replaced.
        final DeviceUtils.FlipDisplayCallback dialogStateListener = joviStateListener;
        // Buttons are styled in onShow because AlertDialog.getButton returns buttons only once the
        // dialog has been shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog alertDialog = (AlertDialog) dialogInterface;
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setBackground(AgentApplication.getContext().getResources().getDrawable(R.drawable.vigour_alert_dialog_btn_background_ok, null));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(AgentApplication.getContext().getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_ok, null));
                VarFontUtils.setFontWeightDefault(alertDialog.getButton(AlertDialog.BUTTON_POSITIVE), 70);
            }
        });

        // Passes the dismiss to the caller first, then closes the twin dialog kept for the other
        // flip state, so a dialog left over from before a flip does not stay on screen.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
                if (openJoviDialog != null && DeviceUtils.getFlipState() != 1) {
                    openJoviDialog.dismiss();
                } else if (uninstallDialog != null && DeviceUtils.getFlipState() == 1) {
                    uninstallDialog.dismiss();
                }
                if (dialogStateListener != null) {
                    DeviceUtils.unregisterActivityFlipDisplayCallback(dialogStateListener);
                    // Clears the field only if it still points to this dialog's callback, so a
                    // newer registration is kept.
                    if (joviStateListener == dialogStateListener) {
                        joviStateListener = null;
                    }
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        // TYPE_APPLICATION_OVERLAY lets the dialog appear from a non-activity context; the
        // platform requires the overlay permission for this window type.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        dialog.show();
        // The flip state is read again after show, so the dialog is stored in the field that
        // matches the current screen.
        if (DeviceUtils.getFlipState() == 1) {
            openJoviDialog = dialog;
        } else {
            uninstallDialog = dialog;
        }
    }

    /**
     * Delivered on the main thread after FlipOutSidePrivacyPermissionActivity posts its result.
     * The which value is forwarded with a null dialog, and the subscriber unregisters, so only the
     * first event after each request is handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FlipPermissionEvent event) {
        LogUtils2.info("ViewControllerDelegate", "FlipPermissionEvent is " + event.getWhich());
        if (flipPermissionListener != null) {
            flipPermissionListener.onClick(null, event.getWhich());
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * On flip state 1, consent is collected in a separate activity, and the answer comes back
     * through onEvent. Otherwise an AlertDialog is built with four inline links, an agree button
     * and an exit button.
     */
    private void showPrivacyDialog(int type, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener listener, String appId) {
        if (DeviceUtils.getFlipState() == 1) {
            // 当前在外屏，弹出全新界面，请求权限
            flipPermissionListener = clickListener;
            // Paired with the unregister in onEvent. The method must not run again before that
            // event arrives, since EventBus rejects a second registration of the same subscriber.
            EventBus.getDefault().register(this);

            Context flipContext = DeviceUtils.getFlipContext();
            Intent intent = new Intent();
            intent = new Intent(DeviceUtils.getFlipContext(), FlipOutSidePrivacyPermissionActivity.class);
            intent.putExtra("appId", appId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityOptions options = ActivityOptions.makeBasic();
            // Opens the activity on display id 1 in a new task.
            options.setLaunchDisplayId(1);
            ActivityLauncher.startActivityWithOptions(flipContext, intent, options.toBundle());
        } else {
            // Closes any earlier privacy dialog, so only one is tracked in privacyDialog.
            if (null != privacyDialog && privacyDialog.isShowing()) {
                privacyDialog.dismiss();
            }
            LayoutInflater inflater = LayoutInflater.from(context);
            View privacyDialogContainer = inflater.inflate(R.layout.dialog_message_user_privacy, null);
            TextView privacyDialogText = privacyDialogContainer.findViewById(R.id.dialog_message_user_privacy);
            CheckBox experienceProgramCb = privacyDialogContainer.findViewById(com.vivo.base.agent.R.id.user_experience_program_checkbox);
            SpecialStateBaseUtil.forbidNightMode(experienceProgramCb);
            // Each of the four links opens its policy page, reports BUTTON_INTERRUPT to the click
            // listener and then dismisses the privacy dialog. This one starts the activity with
            // context.startActivity, while the other three go through
            // ActivityLauncher.startActivitySafely.
            ClickableSpan servicesPolicySpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent serviceIntent = new Intent(context, UserServicesPolicyActivity.class);
                    if (ActivityFlagUtil.needNewTaskFlag()) {
                        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(serviceIntent);
                    if (null != clickListener) {
                        clickListener.onClick(privacyDialog, FlipPermissionEvent.BUTTON_INTERRUPT);
                    }
                    privacyDialog.dismiss();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }

            };
            ClickableSpan userPrivacySpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent privacyPolicyIntent = new Intent(context, UserPrivacyPolicyActivity.class);
                    if (ActivityFlagUtil.needNewTaskFlag()) {
                        privacyPolicyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    ActivityLauncher.startActivitySafely(context, privacyPolicyIntent);
                    if (null != clickListener) {
                        clickListener.onClick(privacyDialog, FlipPermissionEvent.BUTTON_INTERRUPT);
                    }
                    privacyDialog.dismiss();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }

            };
            ClickableSpan experienceProgramSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent experienceIntent = new Intent(context, UserExperienceContentActivity.class);
                    if (ActivityFlagUtil.needNewTaskFlag()) {
                        experienceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    ActivityLauncher.startActivitySafely(context, experienceIntent);
                    if (null != clickListener) {
                        clickListener.onClick(privacyDialog, FlipPermissionEvent.BUTTON_INTERRUPT);
                    }
                    privacyDialog.dismiss();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }

            };

            ClickableSpan usePolicySpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent policyIntent = new Intent(context, UserPolicyActivity.class);
                    if (ActivityFlagUtil.needNewTaskFlag()) {
                        policyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    ActivityLauncher.startActivitySafely(context, policyIntent);
                    if (null != clickListener) {
                        clickListener.onClick(privacyDialog, FlipPermissionEvent.BUTTON_INTERRUPT);
                    }
                    privacyDialog.dismiss();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };

            // Four separate colour spans are needed because setting the same span object twice on
            // a Spannable moves it instead of copying it.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            ForegroundColorSpan spanOne = new ForegroundColorSpan(AgentApplication.getContext().getColor(R.color.btn_blue_color));
            ForegroundColorSpan spanTwo = new ForegroundColorSpan(AgentApplication.getContext().getColor(R.color.btn_blue_color));
            ForegroundColorSpan spanThree = new ForegroundColorSpan(AgentApplication.getContext().getColor(R.color.btn_blue_color));
            ForegroundColorSpan spanFour = new ForegroundColorSpan(AgentApplication.getContext().getColor(R.color.btn_blue_color));
            boolean isPad = DeviceUtils.isTablet();
            // Span ranges are fixed character offsets into the chosen string resource, picked by
            // type (1 or any other value) and by tablet, with the end offset exclusive. Example:
            // on a phone with type 1, the services link covers characters 63 to 72, and 74 to 84
            // goes to the privacy link. If the text of a resource changes, its offsets must change
            // too, and an end past the text length makes setSpan throw.
            if (type == 1) {
                if (isPad) {
                    builder.append(context.getString(R.string.user_privacy_policy_dialog_content_ex_remind_pad));
                    builder.setSpan(servicesPolicySpan, 60, 70, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(spanOne, 60, 70, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(userPrivacySpan, 71, 81, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(spanTwo, 71, 81, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(usePolicySpan, 82, 88, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(spanThree, 82, 88, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(experienceProgramSpan, 89, 97, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(spanFour, 89, 97, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    builder.append(context.getString(R.string.user_privacy_policy_dialog_content_ex_remind));
                    builder.setSpan(servicesPolicySpan, 63, 73, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(spanOne, 63, 73, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(userPrivacySpan, 74, 84, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(spanTwo, 74, 84, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(usePolicySpan, 85, 91, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(spanThree, 85, 91, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(experienceProgramSpan, 92, 100, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(spanFour, 92, 100, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                if (isPad) {
                    builder.append(context.getString(R.string.user_privacy_policy_dialog_content_ex_pad));
                    builder.setSpan(servicesPolicySpan, 56, 66, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(spanOne, 56, 66, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(userPrivacySpan, 67, 77, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(spanTwo, 67, 77, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(usePolicySpan, 78, 84, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(spanThree, 78, 84, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(experienceProgramSpan, 85, 93, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(spanFour, 85, 93, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    builder.append(context.getString(R.string.user_privacy_policy_dialog_content_ex));
                    builder.setSpan(servicesPolicySpan, 59, 69, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(spanOne, 59, 69, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(userPrivacySpan, 70, 80, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(spanTwo, 70, 80, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(usePolicySpan, 81, 87, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(spanThree, 81, 87, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(experienceProgramSpan, 88, 96, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(spanFour, 88, 96, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            privacyDialogText.setText(builder);
            // LinkMovementMethod is what makes ClickableSpan clicks reach onClick; the transparent
            // highlight hides the pressed-link background.
            privacyDialogText.setMovementMethod(LinkMovementMethod.getInstance());
            privacyDialogText.setHighlightColor(context.getColor(R.color.transparent));
            AlertDialog.Builder dialog = new AlertDialog.Builder(context, VigourThemeUtil.getAlertDialogStyle());
            dialog.setView(privacyDialogContainer);
            // Agree hands the caller's listener straight to the dialog, with the positive button
            // id as which.
            dialog.setPositiveButton(R.string.user_privacy_policy_dialog_agree, clickListener);
            // Exit does not close the flow. It opens a second dialog whose three buttons each
            // forward their own dialog and which value to the same clickListener.
            dialog.setNegativeButton(R.string.user_privacy_policy_dialog_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Shadows the outer usePolicySpan; this span only closes the secondary dialog
                    // and is handed to DialogUtils to place in its text.
                    ClickableSpan usePolicySpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            agreeDialogs[0].dismiss();
                        }
                    };
                    agreeDialogs[0] = DialogUtils.INSTANCE.buildBaseFunctionDialog(context, usePolicySpan, false, null).setPositiveButton(AgentApplication.getContext().getString(R.string.base_function_agree_all), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clickListener.onClick(dialog, which);
                                }
                            }).setNeutralButton(AgentApplication.getContext().getString(R.string.base_function_agree_base), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clickListener.onClick(dialog, which);
                                }
                            }).setNegativeButton(AgentApplication.getContext().getString(R.string.base_function_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clickListener.onClick(dialog, which);
                                }
                            }).create();
                    // Same overlay window type as the privacy dialog, set before show.
                    agreeDialogs[0].getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    // Restyles the positive, negative and neutral buttons after show, when
                    // getButton can return them.
                    agreeDialogs[0].setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            AlertDialog alertDialog = (AlertDialog) dialog;
                            Button uninstallBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            uninstallBtn.setBackground(AgentApplication.getContext().getResources().getDrawable(R.drawable.vigour_alert_dialog_btn_background_ok, null));
                            uninstallBtn.setTextColor(AgentApplication.getContext().getResources().getColorStateList(R.color.dialog_positive_button_text_color, null));
                            FontsUtils.applyFontWeight60(uninstallBtn);
                            Button noBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            noBtn.setTextColor(AgentApplication.getContext().getResources().getColorStateList(R.color.dialog_negative_button_text_color_black, null));
                            FontsUtils.applyFontWeight60(noBtn);

                            Button contactUsBtn = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                            contactUsBtn.setTextColor(AgentApplication.getContext().getResources().getColorStateList(R.color.dialog_negative_button_text_color_black, null));
                            FontsUtils.applyFontWeight60(contactUsBtn);
                        }
                    });
                    agreeDialogs[0].show();
                }
            });
            privacyDialog = dialog.create();
            // On newer ROMs, the layout gets 28dp horizontal padding and the two buttons are
            // restyled on show; other versions keep default styling.
            if (RomVersionUtil.isRomAtLeast13()) {
                privacyDialogContainer.setPadding(DensityUtils.dpToPx(context, 28.0F), 0, DensityUtils.dpToPx(context, 28.0F), 0);
                privacyDialog.setCanceledOnTouchOutside(true);
                privacyDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        AlertDialog alertDialog = (AlertDialog) dialog;
                        Button uninstallBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        uninstallBtn.setBackground(AgentApplication.getContext().getResources().getDrawable(R.drawable.vigour_alert_dialog_btn_background_ok, null));
                        uninstallBtn.setTextColor(AgentApplication.getContext().getResources().getColorStateList(R.color.dialog_positive_button_text_color, null));
                        FontsUtils.applyFontWeight60(uninstallBtn);
                        Button noBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        noBtn.setTextColor(AgentApplication.getContext().getResources().getColorStateList(R.color.dialog_negative_button_text_color_black, null));
                        FontsUtils.applyFontWeight60(noBtn);

                    }
                });
            }
            // The cancel listener receives back-key and outside-touch cancels, not button clicks.
            privacyDialog.setOnCancelListener(listener);
            privacyDialog.setCanceledOnTouchOutside(true);
            privacyDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            privacyDialog.show();
        }
    }
}
