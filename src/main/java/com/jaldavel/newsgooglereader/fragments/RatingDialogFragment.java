/*
 * A DialogFragment whose content is built in code. onCreateView marks the popup as displayed in
 * the shared preferences, then builds a five-star RatingBar. Each rating the user sets is passed
 * to the interface given through setInterface.
 */
package com.jaldavel.newsgooglereader.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.jaldavel.newsgooglereader.R;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;

/**
 * Asks the user to rate the app with a five-star bar; the chosen rating goes to the interface.
 * Once shown, the popup is recorded as displayed so that it does not come again. The bar is the
 * fragment's own view, which the dialog shows, so that the fragment counts as visible.
 */
public class RatingDialogFragment extends DialogFragment {

    public interface RatingBarInterface {
        void onVote(float rating);
    }

    private RatingBarInterface mInterface;

    public void setInterface(RatingBarInterface anInterface) {
        mInterface = anInterface;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recorded when the view is built, before any vote, so a dismissal without a rating still
        // counts as displayed.
        NGRSharedPreference.sharedInstance().setPopupDisplayed(getActivity());
        RatingBar ratingBar = new RatingBar(getActivity());
        ratingBar.setNumStars(5);
        // Whole-star steps, so the rating passed on is a whole number of stars.
        ratingBar.setStepSize(1);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // fromUser filters out changes made in code, so only a touch reaches onVote. When
                // no interface is set, the vote is dropped.
                if (fromUser && mInterface != null) {
                    mInterface.onVote(rating);
                }
            }
        });
        getDialog().setTitle(R.string.rating_title);
        return ratingBar;
    }
}
