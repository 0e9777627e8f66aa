/*
 * Base activity for the app's fragment screens: it applies the dark theme when stored, reports
 * start and stop to EasyTracker, and tears down the banner on destroy. Subclasses fill the
 * protected ad and analytics fields themselves.
 */
package com.jaldavel.newsgooglereader;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class RootSherlockFragmentActivity extends SherlockFragmentActivity {

	protected AdView adViewAdMob;
	protected FrameLayout mAdLayout;
	protected GoogleAnalytics mGaInstance;
	protected Tracker mGaTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applied after super.onCreate but before subclasses call setContentView, so their layouts
		// are inflated with the dark theme.
		if (NGRSharedPreference.sharedInstance().getCurrentTheme() == NGRSharedPreference.ENUM_THEME.THEME_DARK)
			setTheme(R.style.AppThemeDark);

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {

		try {
			// A banner is detached from its parent before being destroyed; one that was never
			// attached is left alone. Any exception is swallowed so super.onDestroy still runs.
			if (adViewAdMob != null) {
				ViewGroup parent = (ViewGroup) adViewAdMob.getParent();
				if (parent != null) {
					parent.removeView(adViewAdMob);
					adViewAdMob.destroy();
				}
			}
		} catch (Exception e) {
		}

		// Exceptions from the framework's teardown are printed instead of propagated.
		try {
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
