package com.vivo.agent.business.joviplayground.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lights the stars of the game-over dialog. The star row (the inflated stub) holds one view per
 * star; the first stageStars are shown, and of those the first litStars are lit. The star that
 * changed this game (the last lit one on a win, the one after it on a loss) is animated.
 */
public class StarRatingAnimator {
    private static final float DIM_ALPHA = 0.3f;
    private final int stageStars;
    private final View starRow;
    private final boolean isWin;
    private final int litStars;

    public StarRatingAnimator(int stageStars, View starRow, boolean isWin, int litStars) {
        this.stageStars = stageStars;
        this.starRow = starRow;
        this.isWin = isWin;
        this.litStars = litStars;
    }

    public void playAnimation() {
        if (!(starRow instanceof ViewGroup)) {
            return;
        }
        ViewGroup row = (ViewGroup) starRow;
        for (int i = 0; i < row.getChildCount(); i++) {
            View star = row.getChildAt(i);
            star.setVisibility(i < stageStars ? View.VISIBLE : View.GONE);
            star.setAlpha(i < litStars ? 1f : DIM_ALPHA);
        }
        int changed = isWin ? litStars - 1 : litStars;
        if (changed >= 0 && changed < Math.min(stageStars, row.getChildCount())) {
            View star = row.getChildAt(changed);
            ObjectAnimator fade = isWin ? ObjectAnimator.ofFloat(star, "alpha", DIM_ALPHA, 1f)
                    : ObjectAnimator.ofFloat(star, "alpha", 1f, DIM_ALPHA);
            fade.setDuration(500);
            fade.start();
        }
    }

    /** A band change: the old badge fades out while the new badge and the flower grow in. */
    public void lightStars3(View upgrade, View nextUpgrade, View flower) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(upgrade, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(nextUpgrade, "scaleX", 0.5f, 1f),
                ObjectAnimator.ofFloat(nextUpgrade, "scaleY", 0.5f, 1f),
                ObjectAnimator.ofFloat(flower, "alpha", 0f, 1f));
        set.setDuration(500);
        set.start();
    }
}
