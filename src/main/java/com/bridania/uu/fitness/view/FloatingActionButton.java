/*
 * Visibility is the state both calls check: show() makes the view VISIBLE and then raises alpha
 * from 0 to 1, while hide() lowers alpha to 0 and only then sets GONE. mIsAniming is true from the
 * start of either fade until its end.
 */
package com.bridania.uu.fitness.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A small floating text button that fades in on show() and fades out to GONE on hide().
 */
public class FloatingActionButton extends TextView {
    private static final long DURATION = 300;
    private boolean mIsAniming;

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True while a show or hide is running.
     */
    public boolean isAniming() {
        return mIsAniming;
    }

    public void show() {
        if (getVisibility() == VISIBLE) {
            return;
        }
        // The view is made visible first so that the fade up from 0 can be seen.
        setVisibility(VISIBLE);
        fade(0f, 1f, false);
    }

    public void hide() {
        // A hide while already gone does nothing, and a show() during a hide fade also returns
        // early, since the view stays VISIBLE until that fade ends.
        if (getVisibility() != VISIBLE) {
            return;
        }
        fade(1f, 0f, true);
    }

    private void fade(float from, float to, final boolean goneAtEnd) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", from, to);
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag clears only when the animator reports its end.
                mIsAniming = false;
                if (goneAtEnd) {
                    setVisibility(GONE);
                }
            }
        });
        mIsAniming = true;
        animator.start();
    }
}
