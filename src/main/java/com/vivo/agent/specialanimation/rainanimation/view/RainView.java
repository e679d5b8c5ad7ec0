/*
 * Draws 25 bitmap particles that drift down from above the screen, stepped by a 7000 ms linear
 * ValueAnimator. A constructor fills the bitmaps, either a single given bitmap or a set picked
 * from the ASR text or a fallback number, and then calls initAnimation to seed the particles and
 * build the animator. startAnimation runs it, each update moves every particle and asks for a
 * redraw, onDraw paints each bitmap centred on its particle, and the end of the animator asks
 * FloatViewManager to remove float view 2. release stops the animation and recycles the bitmaps.
 */
package com.vivo.agent.specialanimation.rainanimation.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RainView extends View {

    private Context context;
    /**
     * Resource ids selected by the ASR text or the number; they are decoded into bitmaps in list
     * order.
     */
    private List<Integer> drawableIds = new ArrayList<>();
    private List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Seeded in initAnimation, moved on each animator update, and drawn on each onDraw.
     */
    private List<RainParticle> particles = new ArrayList<>();

    /**
     * Stays 0 when there is no WindowManager; then every particle starts at x 0, y 0 with a
     * vertical speed of 0.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    private PaintFlagsDrawFilter drawFilter;
    private Paint paint;
    Rect drawRect = new Rect();
    private AnimatorSet animatorSet;
    private ValueAnimator motionAnimator;


    /**
     * With a single bitmap, every particle gets index 0 and draws bp.
     */
    public RainView(Context context, Bitmap bp) {
        super(context);

        this.context = context;

        WindowManager windowManager = (WindowManager) context.getSystemService
                (Context.WINDOW_SERVICE);
        if (windowManager != null) {

            screenWidth = windowManager.getDefaultDisplay().getWidth();
            screenHeight = windowManager.getDefaultDisplay().getHeight();
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // 抗锯齿
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint
                .FILTER_BITMAP_FLAG);
        // 先回收
        for (Bitmap b : bitmaps) {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
        drawableIds.clear();
        bitmaps.add(bp);
        initAnimation(context);

    }

    public RainView(Context context, String asr, int number) {
        super(context);
        LogUtils2.i("RainView", "RainView onCreate asr = " + asr);
        this.context = context;

        WindowManager windowManager = (WindowManager) context.getSystemService
                (Context.WINDOW_SERVICE);
        if (windowManager != null) {

            screenWidth = windowManager.getDefaultDisplay().getWidth();
            screenHeight = windowManager.getDefaultDisplay().getHeight();
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // 抗锯齿
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint
                .FILTER_BITMAP_FLAG);
        // 先回收
        for (Bitmap b : bitmaps) {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
        drawableIds.clear();


        // Each entry of rain_animation_words is compared with asr, and the index of the first
        // match picks a pair or set of drawables.
        String[] stringArray = AgentApplication.getContext().getResources().
                getStringArray(R.array.rain_animation_words);
        for (int i = 0, length = stringArray.length; i < length; i++) {
            if (stringArray[i].equals(asr)) {
                switch (i) {
                    case 0:
                    case 1:
                    case 8:
                    case 9:
                        drawableIds.add(R.drawable.dumplings_1);
                        drawableIds.add(R.drawable.dumplings_2);
                        break;
                    case 2:
                    case 3:
                    case 10:
                    case 11:
                        drawableIds.add(R.drawable.apple_1);
                        drawableIds.add(R.drawable.apple_2);
                        break;
                    case 4:
                    case 5:
                    case 12:
                    case 13:
                        drawableIds.add(R.drawable.christmas_1);
                        drawableIds.add(R.drawable.christmas_2);
                        break;
                    case 6:
                    case 7:
                    case 14:
                    case 15:
                        drawableIds.add(R.drawable.new_year_1);
                        drawableIds.add(R.drawable.new_year_2);
                        break;
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        drawableIds.add(R.drawable.gold);
                        drawableIds.add(R.drawable.money);
                        break;
                    case 20:
                    case 21:
                        drawableIds.add(R.drawable.spring_festival_1);
                        drawableIds.add(R.drawable.spring_festival_2);
                        break;
                    case 22:
                    case 23:
                        drawableIds.add(R.drawable.spring_begins_1);
                        drawableIds.add(R.drawable.spring_begins_2);
                        break;
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                        drawableIds.add(R.drawable.lantern_festival_1);
                        drawableIds.add(R.drawable.lantern_festival_2);
                        break;
                    case 28:
                    case 29:
                        drawableIds.add(R.drawable.valentines_day_3);
                        drawableIds.add(R.drawable.valentines_day_4);
                        break;
                    case 30:
                        drawableIds.add(R.drawable.rain_love);
                        drawableIds.add(R.drawable.rain_rabbit);
                        drawableIds.add(R.drawable.rain_moon);
                        drawableIds.add(R.drawable.rain_flower);
                        break;
                }
                // Stops at the first match; a matching index with no case adds nothing and falls
                // through to the number fallback.
                break;
            }
        }
        // Used when asr matched nothing; a number outside 0 to 8 leaves the list empty, so no
        // bitmaps load and nothing is drawn.
        if (drawableIds.size() == 0) {
            switch (number) {
                case 0:
                    drawableIds.add(R.drawable.dumplings_1);
                    drawableIds.add(R.drawable.dumplings_2);
                    break;
                case 1:
                    drawableIds.add(R.drawable.apple_1);
                    drawableIds.add(R.drawable.apple_2);
                    break;
                case 2:
                    drawableIds.add(R.drawable.christmas_1);
                    drawableIds.add(R.drawable.christmas_2);
                    break;
                case 3:
                    drawableIds.add(R.drawable.new_year_1);
                    drawableIds.add(R.drawable.new_year_2);
                    break;
                case 4:
                    drawableIds.add(R.drawable.gold);
                    drawableIds.add(R.drawable.money);
                    break;
                case 5:
                    drawableIds.add(R.drawable.spring_festival_1);
                    drawableIds.add(R.drawable.spring_festival_2);
                    break;
                case 6:
                    drawableIds.add(R.drawable.spring_begins_1);
                    drawableIds.add(R.drawable.spring_begins_2);
                    break;
                case 7:
                    drawableIds.add(R.drawable.lantern_festival_1);
                    drawableIds.add(R.drawable.lantern_festival_2);
                    break;
                case 8:
                    drawableIds.add(R.drawable.valentines_day_1);
                    drawableIds.add(R.drawable.valentines_day_2);
                    break;
            }
        }
        int length = drawableIds.size();
        for (int i = 0; i < length; i++) {
            Bitmap bp = BitmapFactory.decodeResource(this.context.getResources(), drawableIds.get(i));
            bitmaps.add(bp);
        }
        initAnimation(context);
    }

    private void initAnimation(Context context) {
        int size = bitmaps.size();
        // Always seeds 25 particles, with fresh random values for each.
        for (int i = 25; i > 0; i--) {
            RainParticle particle = new RainParticle();
            Random random = new Random();
            float v = random.nextFloat();
            // x lies between 10% and 90% of the width; e.g. width 1000 gives 900 at v = 0 and 100
            // as v nears 1.
            particle.setX(screenWidth * 0.9F - v * screenWidth * 0.8F);
            // Starts between one screen height above the top and the top edge, so particles fall
            // into view.
            particle.setY(random.nextFloat() * screenHeight * -1);
            // Horizontal step per update lies between -30*300/7000 and +30*300/7000, about -1.29
            // to +1.29 px.
            particle.setSpeedX((random.nextFloat() * 20F * 3 - 30) * 300 / 7000);
            // Vertical step per update lies between h*40/7000 and h*60/7000; e.g. h = 2000 gives
            // about 11.4 to 17.1 px.
            particle.setSpeedY(screenHeight * 2 * 20F / 7000 + (screenHeight * 3 * 20F / 7000 - screenHeight * 2 * 20F / 7000) * random.nextFloat());
            // nextFloat is below 1, so the index stays below size; with no bitmaps it is 0 and
            // onDraw skips it.
            particle.setBitmapIndex((int) (random.nextFloat() * size));
            particles.add(particle);
        }
        LinearInterpolator interpolator = new LinearInterpolator();

        // The animated value is never read; each update only serves as a tick that advances the
        // particles.
        motionAnimator = ValueAnimator.ofObject(null, 0, 0);
        motionAnimator.setDuration(7000);
        motionAnimator.setInterpolator(interpolator);
        motionAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                LogUtils2.i("RainView", "onAnimationEnd");
                // When the run ends, float view 2 is removed through FloatViewManager.
                FloatViewManager.getInstance().removeFloatView(2, null);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        motionAnimator.addUpdateListener(animator1 -> updateParticles(animator1));
    }

    /**
     * Moves every particle by one fixed step per tick, so the distance covered depends on the
     * number of frames, not on elapsed time.
     */
    private void updateParticles(ValueAnimator animator) {
        for (RainParticle particle : particles) {

                particle.setX(particle.getX() + particle.getSpeedX());
                particle.setY(particle.getY() + particle.getSpeedY());

        }

        postInvalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        for (RainParticle particle : particles) {
            // Skips indices outside bitmaps, which also covers an empty list.
            if (particle.getBitmapIndex() < 0 || particle.getBitmapIndex() >= bitmaps.size()) {
                continue;
            }
            Bitmap bt = bitmaps.get(particle.getBitmapIndex());
            canvas.setDrawFilter(drawFilter);
            // The destination rect is centred on the particle at the bitmap's own size; e.g.
            // 100x80 at (500,300) gives (450,260,550,340).
            int x = (int) (particle.getX() - bt.getWidth() / 2F);
            int y = (int) (particle.getY() - bt.getHeight() / 2F);
            int right = (int) (particle.getX() + bt.getWidth() / 2F);
            int bottom = (int) (particle.getY() + bt.getHeight() / 2F);
            drawRect.set(x, y, right, bottom);
            canvas.drawBitmap(bt, null, drawRect, paint);
        }

    }

    /**
     * 停止动画并释放位图资源
     */
    public void release() {
        LogUtils2.i("RainView", "destroy");
        // The animation is stopped first, so update ticks stop requesting redraws of bitmaps that
        // are about to be recycled.
        stopAnimation();
        for (Bitmap b : bitmaps) {
            recycleBitmap(b);
        }
        bitmaps.clear();
        particles.clear();
        context = null;
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (null == bitmap) {
            return;
        }
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Builds a new AnimatorSet around the same motionAnimator on each call; it relies on the
     * constructor having run initAnimation.
     */
    public void startAnimation() {
        LogUtils2.i("RainView", "startAnimation");
        animatorSet = new AnimatorSet();
        animatorSet.play(motionAnimator);
        animatorSet.start();
    }

    public void stopAnimation() {
        LogUtils2.i("RainView", "stopAnimation");
        // cancel is called only while the set is running; before startAnimation, animatorSet is
        // null and this does nothing.
        if(animatorSet != null && animatorSet.isRunning()){
            animatorSet.cancel();
        }
    }
}
