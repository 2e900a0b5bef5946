/*
 * Draws three dots and, once started, brightens one at a time. It moves to the next every 300 ms
 * by re-posting a Runnable on the view's own queue. startAnimation and clearAnimation switch the
 * stop flag that both the stepper and onDraw read.
 */
package com.telraria.magicbox.common.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three dots that light up in turn while something is processing (e.g. a product being
 * extracted).
 */
public class AnimatedDotsView extends View {

    private static final int DOTS = 3;
    private static final long STEP_MILLIS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int litDot = 0;
    /**
     * Starts stopped, so every dot is drawn dim until startAnimation.
     */
    private boolean stop = true;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps the lit dot 0, 1, 2, 0 and so on.
            litDot = (litDot + 1) % DOTS;
            invalidate();
            postDelayed(this, STEP_MILLIS);
        }
    };

    public AnimatedDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    public void startAnimation() {
        // The guard keeps a second call from posting a second stepper, which would double the
        // speed.
        if (stop) {
            stop = false;
            postDelayed(step, STEP_MILLIS);
        }
    }

    public boolean isStop() {
        return stop;
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        stop = true;
        // The step keeps re-posting itself, so only removing it ends the loop.
        removeCallbacks(step);
        litDot = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius fits both the height and three dots spaced three radii apart; a 90 by 30 view
        // gives min(15, 10) = 10.
        float radius = Math.min(getHeight() / 2f, getWidth() / (DOTS * 3f));
        for (int i = 0; i < DOTS; i++) {
            paint.setAlpha(!stop && i == litDot ? 255 : 96);
            // With radius 10 in a 90-wide view, the centres fall at 15, 45 and 75.
            canvas.drawCircle(getWidth() / 2f + (i - 1) * radius * 3, getHeight() / 2f, radius, paint);
        }
    }
}
