// Stand-in for the PushDownAnim library (com.thekhaeng.pushdownanim): views shrink while pressed
// and grow back on release; clicks still reach the listener through the views' own click handling.
package com.thekhaeng.pushdownanim;

import android.animation.TimeInterpolator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class PushDownAnim {

    public static final TimeInterpolator DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();

    private final View[] views;
    private int mode;
    private float scale = 0.97f;
    private long durationPush = 50;
    private long durationRelease = 125;
    private TimeInterpolator interpolatorPush = DEFAULT_INTERPOLATOR;
    private TimeInterpolator interpolatorRelease = DEFAULT_INTERPOLATOR;

    private PushDownAnim(View[] views) {
        this.views = views;
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    animateTo(v, pressedScale(v), durationPush, interpolatorPush);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    animateTo(v, 1f, durationRelease, interpolatorRelease);
                }
                // false: the view's own touch handling still runs and delivers the click
                return false;
            }
        };
        for (View view : views) {
            view.setOnTouchListener(touchListener);
        }
    }

    public static PushDownAnim setPushDownAnimTo(View... views) {
        return new PushDownAnim(views);
    }

    /** Mode 1 shrinks the view by {@code scale} dp; any other mode uses {@code scale} as a factor. */
    public PushDownAnim setScale(int mode, float scale) {
        this.mode = mode;
        this.scale = scale;
        return this;
    }

    public PushDownAnim setDurationPush(long duration) {
        durationPush = duration;
        return this;
    }

    public PushDownAnim setDurationRelease(long duration) {
        durationRelease = duration;
        return this;
    }

    public PushDownAnim setInterpolatorPush(TimeInterpolator interpolator) {
        interpolatorPush = interpolator;
        return this;
    }

    public PushDownAnim setInterpolatorRelease(TimeInterpolator interpolator) {
        interpolatorRelease = interpolator;
        return this;
    }

    public PushDownAnim setOnClickListener(View.OnClickListener listener) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    private float pressedScale(View v) {
        if (mode != 1) {
            return scale;
        }
        int size = Math.max(v.getWidth(), v.getHeight());
        if (size == 0) {
            return 1f;
        }
        float shrinkPx = scale * v.getResources().getDisplayMetrics().density;
        return Math.max(0f, 1f - shrinkPx / size);
    }

    private static void animateTo(View v, float target, long duration, TimeInterpolator interpolator) {
        v.animate().cancel();
        v.animate().scaleX(target).scaleY(target).setDuration(duration).setInterpolator(interpolator);
    }
}
