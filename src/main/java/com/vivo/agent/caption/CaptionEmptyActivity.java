package com.vivo.agent.caption;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.vivo.agent.base.device.ActivityLauncher;

/**
 * An empty activity that asks the user to allow capturing what other apps play. When allowed,
 * the result goes to CaptionVoiceService, which starts recording; when refused, the captions are
 * switched off.
 */
public class CaptionEmptyActivity extends Activity {
    private static final int REQUEST_PROJECTION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            MediaProjectionManager manager =
                    (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            ActivityLauncher.startActivityForResultSafely(this, manager.createScreenCaptureIntent(),
                    REQUEST_PROJECTION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PROJECTION) {
            Intent service = new Intent(this, CaptionVoiceService.class);
            if (resultCode == RESULT_OK && data != null) {
                service.putExtra(CaptionVoiceService.EXTRA_RESULT_INTENT, data);
                ActivityLauncher.startServiceSafely(this, service);
            } else {
                CaptionStateSettingHelper.turnOffCaption(this);
                ActivityLauncher.stopServiceSafely(this, service);
            }
        }
        finish();
    }
}
