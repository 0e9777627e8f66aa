/*
 * Animates the height of a view held in an AbsListView by rewriting its layout params on every
 * frame, from the view's measured height at construction toward a target height. Either
 * constructor captures the view and casts its params. It then computes the height gap once and
 * installs a decelerating interpolator. After that, applyTransformation reads startHeight and
 * diffHeight on each frame. The key and list position are only stored for callers, and
 * reverseAnimation snaps the height back to the captured start.
 */
package com.jaldavel.newsreader;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;

/**
 * An animation that can take care of custom values and
 * avoid glitches. Can be used to reproduce a smooth height change.
 *
 */
public class AbsListViewHeightAnimation extends Animation {

    public static final String ANIM_KEY_SHOW = "animKeyShow";
    public static final String ANIM_KEY_HIDE = "animKeyHide";
    /**
     * Defaults to -1 and is only stored here and handed back by getPosInList.
     */
    private int mPosInList = -1;
    /**
     * The start size value.
     */
    private float startHeight = -1;
    /**
     * The end size value.
     */
    private float endHeight = -1;
    /**
     * Start minus end, so it is positive when shrinking; it stays -1 unless both heights were
     * above -1 when computeHeight ran.
     */
    private float diffHeight = -1;

    /**
     * The view we modify.
     */
    private View mView;
    private AbsListView.LayoutParams mLayoutParams;

    private String mAnimationKey;

    /**
     * @param startHeight start height; replaced by the view's measured height
     * @param endHeight   height reached at the end of the animation
     */
    public AbsListViewHeightAnimation(float startHeight, float endHeight,
                                      View view, String animKey, int posInList) {
        mPosInList = posInList;
        mAnimationKey = animKey;
        this.startHeight = startHeight;
        this.endHeight = endHeight;
        mView = view;
        // The cast throws ClassCastException unless the view already carries
        // AbsListView.LayoutParams.
        mLayoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
        // Overwrites the startHeight argument stored just above, so the animation always starts
        // from the measured height, which is 0 if the view has not been measured yet.
        this.startHeight = view.getMeasuredHeight();
        computeHeight();
        setInterpolator(new DecelerateInterpolator());
        // Keeps the last frame's transformation applied after the animation ends.
        setFillAfter(true);
    }

    /**
     * Mainly use for the height changing case
     */
    public AbsListViewHeightAnimation(float endHeight, View view,
                                      String animKey,
                                      int posInList) {
        mPosInList = posInList;
        mAnimationKey = animKey;
        this.endHeight = endHeight;
        mView = view;
        mLayoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
        this.startHeight = view
                .getMeasuredHeight();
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
        mAnimationKey = animationKey;
    }

    private void computeHeight() {
        if (startHeight > -1 && endHeight > -1) {
            diffHeight = startHeight - endHeight;
        }
    }

    public float getStartHeight() {
        return startHeight;
    }

    /**
     * diffHeight is not recomputed, so a new start shifts every frame by the same amount and the
     * final height becomes newStart minus the original gap; setEndHeight likewise only changes
     * what getEndHeight returns.
     */
    public void setStartHeight(float startHeight) {
        this.startHeight = startHeight;
    }

    public float getEndHeight() {
        return endHeight;
    }

    public void setEndHeight(float endHeight) {
        this.endHeight = endHeight;
    }

    @Override
    protected void applyTransformation(float iTime, Transformation trans) {
        super.applyTransformation(iTime, trans);

        // iTime has already passed through the decelerating interpolator. For example, start 200
        // and end 50 give diffHeight 150, so at iTime 0.5 the height is 200 - 75 = 125 and at 1.0
        // it is 50; the int cast drops fractions.
        final int newHeight = (int) (startHeight - (diffHeight * iTime));
        mLayoutParams.height = newHeight;
        mView.setLayoutParams(mLayoutParams);
        mView.invalidate();
    }

    /**
     * Applies the captured start height at once, without animating, and does nothing if no view or
     * params were captured.
     */
    public void reverseAnimation() {
        if (mView != null && mLayoutParams != null) {
            mLayoutParams.height = (int) startHeight;
            mView.setLayoutParams(mLayoutParams);
            mView.invalidate();
        }
    }
}
