/*
 * Shows a loading card whose image drawable, when it is an Animatable2, plays in an endless loop.
 * setCardStyle finds the image, keeps its animation, registers a callback that restarts it on
 * every end and starts it. onFinishInflate starts that same animation again, but only once
 * setCardStyle has captured it.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vivo.agent.R;
import com.vivo.agent.util.LogUtils2;

public class LoadingCardView extends BaseCardView implements CardBindable {
    private final String TAG = "LoadingCardView";
    private ImageView loadingImage;
    private Animatable2 loadingAnimation;
    private Context mContext;

    public LoadingCardView(Context context) {
        super(context);
        mContext = context;
    }

    public LoadingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public LoadingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public void setCardStyle(int cardStyle) {
        super.setCardStyle(cardStyle);
        LogUtils2.d(TAG, "loadingcard initview");
        // The image is looked up here rather than in a constructor, after the base class has
        // applied the style, so loadingImage stays null until setCardStyle has run.
        loadingImage = findViewById(R.id.loading_img);
        // Drawables that are not Animatable2 are shown as static images, and loadingAnimation
        // stays null.
        if (loadingImage.getDrawable() != null && loadingImage.getDrawable() instanceof Animatable2) {
            loadingAnimation = (Animatable2) loadingImage.getDrawable();
            // Restart the animation each time it ends so it loops.
            loadingAnimation.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    loadingAnimation.start();
                }
            });
            // The isRunning check avoids calling start on an animation that is already playing.
            if (!loadingAnimation.isRunning()) {
                loadingAnimation.start();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtils2.d(TAG, "loadingcard onFinishInflate");
        // Does nothing if setCardStyle has not yet stored an animation.
        if (loadingAnimation != null && !loadingAnimation.isRunning()) {
            loadingAnimation.start();
        }
    }
}
