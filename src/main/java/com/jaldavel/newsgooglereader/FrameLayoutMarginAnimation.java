/*
 * Animates one margin of a view inside a FrameLayout from a start value to an end value. The side
 * comes from FLMarginAnimationDirection, and the constructors fix the start, the end and their
 * difference. On each frame, applyTransformation writes the interpolated value into the view's
 * FrameLayout.LayoutParams and applies them again. The key is only stored so callers can tell
 * animations apart through getAnimationKey.
 */
package com.jaldavel.newsgooglereader;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class FrameLayoutMarginAnimation extends Animation {

	public final static String ANIM_KEY_SHOW = "animKeyShow";
	public final static String ANIM_KEY_HIDE = "animKeyHide";
	
	private float startMargin = -1f;
	private float endMargin = -1f;
	/**
	 * End minus start, fixed by the constructors; the margin setters leave it unchanged.
	 */
	private float diffMargin = -1f;
	private View mView;
	private FrameLayout.LayoutParams mLayoutParams;
	
	private FLMarginAnimationDirection mDirection;
	private String mAnimationKey;
	
	
	public enum FLMarginAnimationDirection {
		LEFT,
		RIGHT,
		TOP,
		BOTTOM
	}

	
	public FrameLayoutMarginAnimation(float startMargin, float endMargin, View view, FLMarginAnimationDirection direction, String animKey) {
		mAnimationKey = animKey;
		this.startMargin = startMargin;
		this.endMargin = endMargin;
		mView = view;
		// The view must already carry FrameLayout.LayoutParams, or this cast throws
		// ClassCastException.
		mLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		mDirection = direction;
		diffMargin = endMargin - startMargin;
		setInterpolator(new DecelerateInterpolator());
		// Fill-after keeps the end margin once the animation finishes.
		setFillAfter(true);
		
	}

	
	// starts from the view's current margin on the given side
	public FrameLayoutMarginAnimation(float endMargin, View view, FLMarginAnimationDirection direction, String animKey) {
		mAnimationKey = animKey;
		this.endMargin = endMargin;
		mView = view;
		mLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		mDirection = direction;
		if (mDirection == FLMarginAnimationDirection.LEFT) {
			startMargin = mLayoutParams.leftMargin;
		} else if (mDirection == FLMarginAnimationDirection.RIGHT) {
			startMargin = mLayoutParams.rightMargin;
		} else if (mDirection == FLMarginAnimationDirection.TOP) {
			startMargin = mLayoutParams.topMargin;
		} else {
			// BOTTOM, and also a null direction, fall into this branch.
			startMargin = mLayoutParams.bottomMargin;
		}
		diffMargin = endMargin - startMargin;
		setInterpolator(new DecelerateInterpolator());
		setFillAfter(true);
		
	}	
	
	public String getAnimationKey() {
		return mAnimationKey;
	}

	public void setAnimationKey(String animationKey) {
		mAnimationKey = animationKey;
	}	
	
	public float getStartMargin() {
		return startMargin;
	}

	public void setStartMargin(float startMargin) {
		this.startMargin = startMargin;
	}

	public float getEndMargin() {
		return endMargin;
	}

	public void setEndMargin(float endMargin) {
		this.endMargin = endMargin;
	}

	private void computeMargin() {
		if (diffMargin > 0f) {
			return;
		} else {
			if (startMargin > -1f 
					&& endMargin> -1f) {
				diffMargin = endMargin - startMargin;
			}
		}
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// The margin moves linearly: a start of 0 and an end of 300 give a diff of 300, so at
		// interpolated time 0.5 the margin is 150; a negative diff moves it the other way, and the
		// int cast drops fractions.
		int newValue = (int) ((startMargin + (diffMargin*interpolatedTime)));
		if (mDirection == FLMarginAnimationDirection.LEFT) {
			mLayoutParams.leftMargin = newValue;
		} else if (mDirection == FLMarginAnimationDirection.RIGHT) {
			mLayoutParams.rightMargin = newValue;
		} else if (mDirection == FLMarginAnimationDirection.TOP) {
			mLayoutParams.topMargin = newValue;
		} else {
			// As in the constructor, BOTTOM or a null direction sets the bottom margin.
			mLayoutParams.bottomMargin = newValue;
		}
		mView.setLayoutParams(mLayoutParams);
		mView.invalidate();
	}
	
	
}
