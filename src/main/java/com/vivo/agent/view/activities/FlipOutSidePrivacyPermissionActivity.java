package com.vivo.agent.view.activities;

import com.vivo.agent.event.FlipPermissionEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The privacy consent page on a flip phone's outer screen. The caller (extra "appId" names the
 * asking app) waits for the answer as a FlipPermissionEvent.
 */
public class FlipOutSidePrivacyPermissionActivity extends BasePrivacyDialogActivity {
    private boolean answered;

    @Override
    protected void onPrivacyResult(int which) {
        answered = true;
        EventBus.getDefault().post(new FlipPermissionEvent(which));
        super.onPrivacyResult(which);
    }

    @Override
    protected void onDestroy() {
        // Leaving without an answer, e.g. through a policy link, interrupts the request.
        if (!answered) {
            answered = true;
            EventBus.getDefault().post(new FlipPermissionEvent(FlipPermissionEvent.BUTTON_INTERRUPT));
        }
        super.onDestroy();
    }
}
