package com.vivo.agent.floatwindow.view.recognizevoiceview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The record button of the car-life window; it breathes while the answer is spoken.
 */
public class CarlifeRecordView extends RecognizeVoiceView {

    public CarlifeRecordView(Context context) {
        super(context);
    }

    public CarlifeRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarlifeRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startTtsPlaying() {
        startAnimation(false);
    }
}
