/*
 * Shows a bonus badge that pops in, animates its score text and arc, then shrinks away. A caller
 * runs initViews once the children exist and sets the source with setBonusFrom, and for the
 * new-intent source also sets the score with setScore. It then calls updateBonusScore to fill the
 * text and startBonusViewAnimation to play it; exitBonusState hides the badge. The source string
 * decides where the displayed score comes from.
 */
package com.vivo.agent.floatwindow.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.RotationEvaluator;
import com.vivo.agent.view.ScaleEvaluator;

public class JoviBonusView extends RelativeLayout {
    private ImageView arcView;
    private TextView scoreView;
    private Context context;
    private String bonusFrom;
    /**
     * Points shown for the new-intent source; the like source overwrites this value from
     * preferences.
     */
    private int score;

    public JoviBonusView(Context context) {
        super(context);
        this.context = context;
    }

    public JoviBonusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public JoviBonusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Must run before updateBonusScore or startBonusViewAnimation, both of which use these two
     * views.
     */
    public void initViews() {
        arcView = findViewById(R.id.jovi_record_bonus_arc);
        scoreView = findViewById(R.id.jovi_record_bonus_score);
    }

    /**
     * Picks the text by source. from_like reads point_thumbs_up (default 1) and stores it in
     * score. from_new_intent shows the score already set. A null source shows 1 and leaves score
     * untouched. Any other string leaves the text empty.
     */
    public void updateBonusScore() {
        String scoreString = "";
        if (bonusFrom != null) {
            LogUtils2.info("JoviBonusView", "bonusFrom: " + bonusFrom);
            if ("from_like".equals(bonusFrom)) {
                score = (int) AgentPreferences.getDefaultValue("point_thumbs_up", 1);
                scoreString = getResources().getString(R.string.jovi_bonus_score, score);
            }
            if ("from_new_intent".equals(bonusFrom)) {
                scoreString = getResources().getString(R.string.jovi_bonus_score, score);
            }
        } else {
            LogUtils2.warn("JoviBonusView", "bonusFrom not set!");
            scoreString = getResources().getString(R.string.jovi_bonus_score, 1);
        }
        LogUtils2.info("JoviBonusView", "bonus score: " + scoreString);

        scoreView.setText(scoreString);
    }

    public void setBonusFrom(String bonusFrom) {
        this.bonusFrom = bonusFrom;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void startBonusViewAnimation() {
        LogUtils2.debug("JoviBonusView", "startBonusViewAnimation");
        setVisibility(View.VISIBLE);
        // Starts transparent so nothing shows before the fade-in animator's first frame.
        setAlpha(0f);

        PathInterpolator interpolator = new PathInterpolator(0.167f, 0.98f, 0.2f, 1f);// deceleration
        LinearInterpolator linearInterpolator = new LinearInterpolator(); // linear

        // Animation bouncing in
        ObjectAnimator bounceScaleX = ObjectAnimator.ofFloat(this, "scaleX", 0.5f, 1f);
        bounceScaleX.setInterpolator(interpolator);
        bounceScaleX.setDuration(300);

        ObjectAnimator bounceScaleY = ObjectAnimator.ofFloat(this, "scaleY", 0.5f, 1f);
        bounceScaleY.setInterpolator(interpolator);
        bounceScaleY.setDuration(300);

        ObjectAnimator bounceAlpha = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        bounceAlpha.setInterpolator(linearInterpolator);
        bounceAlpha.setDuration(200);

        // Animation for score
        ScaleEvaluator scaleEvaluator = new ScaleEvaluator();

        // With start and end both 0, any other scale the score view takes comes from
        // ScaleEvaluator.
        ObjectAnimator scoreScaleX = ObjectAnimator.ofObject(scoreView, "scaleX", scaleEvaluator, 0, 0);
        scoreScaleX.setInterpolator(linearInterpolator);
        scoreScaleX.setDuration(1000);

        ObjectAnimator scoreScaleY = ObjectAnimator.ofObject(scoreView, "scaleY", scaleEvaluator, 0, 0);
        scoreScaleY.setInterpolator(linearInterpolator);
        scoreScaleY.setDuration(1000);

        // Animation for arc
        RotationEvaluator rotationEvaluator = new RotationEvaluator();

        // Any other angle likewise comes from RotationEvaluator. It runs 1600 ms, past the
        // fade-out that ends at 1400 ms, so its last part plays while the badge is transparent.
        ObjectAnimator arcRotation = ObjectAnimator.ofObject(arcView, "rotation", rotationEvaluator, 0, 0);
        arcRotation.setInterpolator(linearInterpolator);
        arcRotation.setDuration(1600);

        // Animation for bouncing away
        ObjectAnimator outScaleX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.5f);
        outScaleX.setInterpolator(linearInterpolator);
        outScaleX.setDuration(100);
        outScaleX.setStartDelay(1300);

        ObjectAnimator outScaleY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.5f);
        outScaleY.setInterpolator(linearInterpolator);
        outScaleY.setDuration(100);
        outScaleY.setStartDelay(1300);

        ObjectAnimator outAlpha = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        outAlpha.setInterpolator(linearInterpolator);
        outAlpha.setDuration(100);
        outAlpha.setStartDelay(1300);

        AnimatorSet animatorSet = new AnimatorSet();
        // with() starts every animator together, so the timeline comes from durations and start
        // delays alone. Afterwards the view stays VISIBLE at alpha 0 until exitBonusState.
        animatorSet.play(bounceScaleX).with(bounceScaleY).with(bounceAlpha).with(scoreScaleX).with(scoreScaleY)
                .with(arcRotation).with(outScaleX).with(outScaleY).with(outAlpha);
        animatorSet.start();
    }

    /**
     * Hides the badge and frees its layout space; it does not stop an animation already running.
     */
    public void exitBonusState() {
        LogUtils2.debug("JoviBonusView", "exitBonusState");
        setVisibility(View.GONE);
    }

}
