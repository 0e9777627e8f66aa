/*
 * An Animation that moves one margin of a view inside a FrameLayout, chosen by direction, from a
 * start value to an end value. One constructor takes the start margin explicitly and the other
 * reads it from the view's current layout params. The distance to travel is computed once, and
 * applyTransformation writes the interpolated margin back into the same LayoutParams object on
 * each frame. Because fill-after is set, the view stays at the end margin when the animation
 * finishes.
 */
package com.jaldavel.newsreader;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class FrameLayoutMarginAnimation extends Animation
{
	
	public enum FLMarginAnimationDirection
	{
		LEFT, 
		RIGHT, 
		TOP, 
		BOTTOM
	}
	
	//Views
	private FrameLayout.LayoutParams mLayoutParams;
	private View mView;
	
	//Values
	private String mAnimationKey;
	/**
	 * -1 marks a margin that has not been set; computeMargin only trusts values above it.
	 */
	private float startMargin = -1;
	private float endMargin = -1;
	/**
	 * Set to end minus start in both constructors; applyTransformation reads only this and
	 * startMargin, not endMargin.
	 */
	private float diffMargin =  -1;
	private FLMarginAnimationDirection mDirection;
	
	public final static String ANIM_KEY_SHOW = "animKeyShow";
	public final static String ANIM_KEY_HIDE = "animKeyHide";

	public FrameLayoutMarginAnimation(float startMargin, float endMargin, View viewAnim, FLMarginAnimationDirection direction, String animationKey)
	{
		super();
		mAnimationKey = animationKey;
		this.startMargin = startMargin;
		this.endMargin = endMargin;
		mView = viewAnim;
		// The view's params must already be FrameLayout.LayoutParams, or this cast throws
		// ClassCastException.
		mLayoutParams = (FrameLayout.LayoutParams)mView.getLayoutParams();
		mDirection = direction;
		diffMargin = endMargin - startMargin;
		// The deceleration applies to interpolatedTime before applyTransformation sees it, so the
		// margin moves fast at first and slows near the end.
		setInterpolator(new DecelerateInterpolator());
		setFillAfter(true);
	}
	
	/**
	 * The start value is taken from the margin on the side being animated, so the animation
	 * continues from wherever the view currently sits.
	 */
	public FrameLayoutMarginAnimation(float endMargin, View viewAnim, FLMarginAnimationDirection direction, String animationKey)
	{
		super();
		mAnimationKey = animationKey;
		this.endMargin = endMargin;
		mView = viewAnim;
		mLayoutParams = (FrameLayout.LayoutParams)mView.getLayoutParams();
		mDirection = direction;
		if (mDirection == FLMarginAnimationDirection.LEFT) {
			startMargin = mLayoutParams.leftMargin;
		}
		else if(mDirection == FLMarginAnimationDirection.RIGHT)
		{
			startMargin = mLayoutParams.rightMargin;
		}
		else if(mDirection == FLMarginAnimationDirection.TOP)
		{
			startMargin = mLayoutParams.topMargin;
		}
		else //BOTTOM
		{
			startMargin = mLayoutParams.bottomMargin;
		}
		diffMargin = endMargin - startMargin;
		setInterpolator(new DecelerateInterpolator());
		setFillAfter(true);
	}

	/**
	 * @return the mAnimationKey
	 */
	public String getAnimationKey()
	{
		return mAnimationKey;
	}

	/**
	 * @param mAnimationKey the mAnimationKey to set
	 */
	public void setAnimationKey(String mAnimationKey)
	{
		this.mAnimationKey = mAnimationKey;
	}

	/**
	 * @return the startMargin
	 */
	public float getStartMargin()
	{
		return startMargin;
	}

	/**
	 * @param startMargin the startMargin to set
	 */
	public void setStartMargin(float startMargin)
	{
		this.startMargin = startMargin;
	}

	/**
	 * @return the endMargin
	 */
	public float getEndMargin()
	{
		return endMargin;
	}

	/**
	 * @param endMargin the endMargin to set
	 */
	public void setEndMargin(float endMargin)
	{
		this.endMargin = endMargin;
	}
	
	/**
	 * Keeps a positive diffMargin as it is; otherwise recomputes it from the stored margins, but
	 * only when both are above the -1 sentinel.
	 */
	private void computeMargin()
	{
		if(diffMargin > 0)
		{
			return;
		}
		if(startMargin > -1 && endMargin > -1)
		{
			diffMargin = endMargin - startMargin;
		}
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		super.applyTransformation(interpolatedTime, t);
		// For example, start 0 and end 200 at interpolatedTime 0.5 give 100. The int cast
		// truncates toward zero, so 0.7 of 15 gives 10.5 and then 10.
		int newVal = (int) (startMargin + diffMargin * interpolatedTime);
		if(mDirection == FLMarginAnimationDirection.LEFT)
		{
			mLayoutParams.leftMargin = newVal;
		}
		else if(mDirection == FLMarginAnimationDirection.RIGHT)
		{
			mLayoutParams.rightMargin = newVal;
		}
		else if(mDirection == FLMarginAnimationDirection.TOP)
		{
			mLayoutParams.topMargin = newVal;
		}
		else //BOTTOM
		{
			mLayoutParams.bottomMargin = newVal;
		}
		// Setting the params again is what requests a new layout with the changed margin; editing
		// the fields alone would not move the view.
		mView.setLayoutParams(mLayoutParams);
		mView.invalidate();
	}
}
