/*
 * Animates a view's height between two values by rewriting its LinearLayout.LayoutParams on each
 * frame, linearly in interpolated time before any easing the interpolator adds. The view must
 * already carry LinearLayout.LayoutParams, or the cast in the constructor fails.
 */
package com.bridania.uu.fitness.mylistview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandAnimation extends Animation {
	private View mAnimatedView;

	private int mDeltaValue;

	private int mFromValue;
	private int mToValue;

	private LinearLayout.LayoutParams mViewLayoutParams;

	public ExpandAnimation(View view, int fromValue, int toValue, int duration) {
		this.setDuration(duration);
		mAnimatedView = view;
		mFromValue = fromValue;
		mToValue = toValue;
		mDeltaValue = toValue - fromValue;
		mViewLayoutParams = (LinearLayout.LayoutParams) mAnimatedView
				.getLayoutParams();
	}

	/**
	 * Makes sure the exact target height is applied only once, even if the final frame at time 1.0
	 * is delivered more than once.
	 */
	private boolean mWasEndedAlready = false;

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			// E.g. from 0 to 200 at interpolated time 0.25 gives a height of 50.
			mViewLayoutParams.height = (int) (mFromValue + (mDeltaValue * interpolatedTime));
			mAnimatedView.setLayoutParams(mViewLayoutParams);
			mAnimatedView.requestLayout();
		} else if (mWasEndedAlready == false) {
			mViewLayoutParams.height = mToValue;
			mAnimatedView.setLayoutParams(mViewLayoutParams);
			mAnimatedView.requestLayout();
			mWasEndedAlready = true;
		}
	}
}
