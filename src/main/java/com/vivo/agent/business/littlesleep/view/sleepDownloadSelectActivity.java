/*
 * Shows a full-screen confirmation page that may appear over the lock screen and turn the screen
 * on. It offers cancel and confirm for downloading one fixed app package. Confirm dispatches an
 * app-download payload for that package, labelled with the sleep title string, and then closes.
 * Cancel only closes.
 */
package com.vivo.agent.business.littlesleep.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.aisdk.net.payload.VivoPayload;

public class sleepDownloadSelectActivity extends Activity implements View.OnClickListener {
    private TextView cancelButton;
    private TextView confirmButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lays out content as if the status bar were hidden while keeping the reported insets
        // stable, so the layout can extend behind the bar.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // This flag is needed for the navigation bar colour set on the next line to take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_white));
        setContentView(R.layout.little_sleep_download);
        initViews();
    }
    private void initViews(){
        cancelButton = findViewById(R.id.sleep_download_cancel);
        confirmButton = findViewById(R.id.sleep_download_confim);
        ScrollView scrollView = findViewById(R.id.sleep_scroll_view);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sleep_download_cancel) {
            finish();
        } else if (id == R.id.sleep_download_confim) {
            // The payload is sent before finish, so the download request goes out whether or not
            // this page is still visible afterwards.
            PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildAppDownload("com.psyone.brainmusic", getString(R.string.sleep_title), true, null));
            finish();
        }
    }
}
