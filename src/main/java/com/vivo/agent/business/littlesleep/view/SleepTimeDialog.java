/*
 * Shows a title-less dialog at the bottom of the screen where the user picks a minute count from 0
 * to 90 in steps of 5, then reports that choice to a ProgressListener. The constructor builds the
 * window and views right away. The confirm button parses the picked text and passes it on. The
 * cancel button drops the listener. The listener field is cleared after a report, so a later click
 * or delayed task finds nothing to call.
 */
package com.vivo.agent.business.littlesleep.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.agent.R;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.business.littlesleep.ProgressListener;
import com.vivo.common.widget.ScrollNumberPicker;

import java.util.concurrent.TimeUnit;

public class SleepTimeDialog extends Dialog implements View.OnClickListener {
    private ScrollNumberPicker picker;
    private TextView leftButton;
    private TextView rightButton;

    private ProgressListener listener;

    /**
     * Copies the field into a local so the null check and the call use one reference. Clearing it
     * afterwards makes a second run of this method do nothing.
     */
    private void dispatchSelected(int selected) {
        ProgressListener listener = this.listener;
        if (listener != null) {
            listener.onProgressChanged(selected);
            this.listener = null;
        }
    }

    public SleepTimeDialog(Context context, ProgressListener listener) {
        super(context);
        this.listener = listener;
        requestWindow();
    }

    private void requestWindow() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        setContentView(R.layout.little_sleep_time_selcet);
        initViews();
    }

    private void initViews() {
        picker = findViewById(R.id.sleep_time_picker);
        picker.setPickerTextColor(Color.parseColor("#579CF8"));
        picker.setSelectedItemTextColor(Color.parseColor("#579CF8"));
        leftButton = findViewById(R.id.sleep_time_left);
        rightButton = findViewById(R.id.sleep_time_right);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        // Nineteen slots, because i takes the values 0, 5, …, 90, which is 90 / 5 + 1 = 19
        // entries.
        String[] strings = new String[19];
        int index = 0;
        for (int i = 0; i <= 90; i += 5) {
            strings[index] = String.valueOf(i);
            index++;
        }
        picker.setRange(strings, 5);
        picker.setPickText("分");
        picker.setSelectedItemTextSize(70f);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel clears the listener before dismissing, so no minute value is reported.
        if (id == R.id.sleep_time_left) {
            listener = null;
            dismiss();
        } else if (id == R.id.sleep_time_right) {
            if (listener != null) {
                // Stays -1 if the picked text does not parse as an integer, and -1 is then passed
                // to the listener as is.
                int minute = -1;
                try {
                    minute = Integer.parseInt(picker.getSelectItemText());
                } catch (Exception e) {
                    // ignore
                }

                // Zero minutes pauses playback. If a player exists, 0 is reported 100 ms later and
                // the method returns early. With no player, execution falls through and 0 is
                // reported at once.
                if (minute == 0){
                    ToastUtils.showToast(BaseApplication.instance.getAppContext(), "已为您暂停播放，请设置播放时长", Toast.LENGTH_SHORT);
                    if (LittleSleepViewManager.getInstance().getPlayer() != null){
                        LittleSleepViewManager.getInstance().getPlayer().pause();
                        final int selected = minute;
                        // The listener is left set on this path so dispatchSelected can still
                        // deliver 0 once the delay ends, and it clears the listener itself.
                        TaskExecutor.getInstance().scheduleOnMainDelayed(
                                () -> dispatchSelected(selected), 100L, TimeUnit.MILLISECONDS);
                        dismiss();
                        return;
                    }
                }

                listener.onProgressChanged(minute);
            }
            listener = null;
            dismiss();
        }
    }
}
