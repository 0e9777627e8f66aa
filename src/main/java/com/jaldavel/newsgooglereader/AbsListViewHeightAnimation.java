/*
 * Animates the layout height of a row inside an AbsListView from its measured height toward a
 * target height. Both constructors take the start from view.getMeasuredHeight() and work out the
 * difference once. On each frame, applyTransformation writes a new height into the view's
 * AbsListView.LayoutParams and applies them again. reverseAnimation sets the start height back
 * directly, and the key and list position are only stored so callers can read them back.
 */
package com.jaldavel.newsgooglereader;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;

public class AbsListViewHeightAnimation extends Animation {

	public final static String ANIM_KEY_SHOW = "animKeyShow";
	public final static String ANIM_KEY_HIDE = "animKeyHide";
	
	private float startHeight = -1f;
	private float endHeight = -1f;
	/**
	 * Start minus end, set once by computeHeight; the height setters do not update it.
	 */
	private float diffHeight = -1f;
	private View mView;
	private AbsListView.LayoutParams mLayoutParams;
	
	private int mPosInList;
	private String mAnimationKey;
	
	public float getStartHeight() {
		return startHeight;
	}

	public void setStartHeight(float startHeight) {
		this.startHeight = startHeight;
	}

	public float getEndHeight() {
		return endHeight;
	}

	public void setEndHeight(float endHeight) {
		this.endHeight = endHeight;
	}

	public AbsListViewHeightAnimation(float startH, float endH, View view, String animKey, int pos) {
		mPosInList = pos;
		mAnimationKey = animKey;
		startHeight = startH;
		endHeight = endH;
		mView = view;
		// The view must already carry AbsListView.LayoutParams, or this cast throws
		// ClassCastException.
		mLayoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
		// the measured height always replaces the given start height
		startHeight = view.getMeasuredHeight();
		
		computeHeight();
		
		setInterpolator(new DecelerateInterpolator());
		// Fill-after keeps the final height once the animation ends.
		setFillAfter(true);
	}

	public AbsListViewHeightAnimation(float endH, View view, String animKey, int pos) {
		mPosInList = pos;
		mAnimationKey = animKey;
		endHeight = endH;
		mView = view;
		mLayoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
		
		startHeight = view.getMeasuredHeight();
		
		computeHeight();
		setInterpolator(new DecelerateInterpolator());
		setFillAfter(true);
	}

	
	public int getPosInList() {
		return mPosInList;
	}

	public String getAnimationKey() {
		return mAnimationKey;
	}

	public void setAnimationKey(String animationKey) {
		this.mAnimationKey = animationKey;
	}

	private void computeHeight() {
		// Both heights must be above -1; otherwise diffHeight keeps its -1.
		if (startHeight > -1f 
			&& endHeight> -1f) {
			diffHeight = startHeight - endHeight;
		}
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// The height falls linearly with interpolated time: a start of 200 and an end of 50 give a
		// diff of 150, so at 0.5 the row is 200 - 75 = 125 pixels and at 1.0 it reaches 50; the
		// int cast drops any fraction.
		int newValue = (int) ((startHeight - (diffHeight*interpolatedTime)));
		mLayoutParams.height = newValue;
		mView.setLayoutParams(mLayoutParams);
		mView.invalidate();
	}
	
	public void reverseAnimation() {
		if (mView != null &&
				mLayoutParams != null) {
			mLayoutParams.height = (int) (startHeight);
			mView.setLayoutParams(mLayoutParams);
			mView.invalidate();
		}
	}
	
	
}
