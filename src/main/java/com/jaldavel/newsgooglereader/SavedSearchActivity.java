/*
 * Shows the saved-searches screen: onCreate places a SavedSearchFragment in the frame, sets up
 * analytics, and loads a banner when DataManager allows it. A query submitted from the action-bar
 * SearchView opens SearchActivity with the query under SEARCHED_STRING rather than searching here.
 * The ad frame stays hidden until the AdListener callbacks report a received ad, and is hidden
 * again on failure.
 */
package com.jaldavel.newsgooglereader;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.jaldavel.newsgooglereader.data.DataManager;
import com.jaldavel.newsgooglereader.fragments.NewsListFragment;
import com.jaldavel.newsgooglereader.fragments.SavedSearchFragment;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

public class SavedSearchActivity extends RootSherlockFragmentActivity
		implements
			SearchView.OnQueryTextListener,
			AdListener {

	/**
	 * Extra key that carries the submitted query to SearchActivity.
	 */
	public final static String SEARCHED_STRING = "SEARCHED_STRING";

	/**
	 * Action-bar search item, set in onCreateOptionsMenu; it is null until the menu is built,
	 * hence the null checks before collapsing.
	 */
	private MenuItem mSearchView;
	/**
	 * Query text shown by launchQuery as a NewsListFragment in search mode and as the bar title.
	 */
	private String mSearchQuery = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_layout);

		final ActionBar ab = getSupportActionBar();
		ab.setTitle(R.string.saved_search);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);

		putFragment();

		mAdLayout = (FrameLayout) findViewById(R.id.ad_content);
		// Kept hidden until onReceiveAd makes it visible, so no empty space shows while an ad
		// loads or when none arrives.
		mAdLayout.setVisibility(View.GONE);
		// The base onCreate does not set the tracker, so it is created here.
		if (mGaTracker == null) {
			EasyTracker.getInstance().setContext(this);
			mGaInstance = GoogleAnalytics.getInstance(this);
			mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));
		}

		if (DataManager.sharedInstance().loadAd())
			initAd();
	}

	private void putFragment() {

		Bundle args = new Bundle();
		// An empty argument bundle is passed; the fragment receives no parameters.
		Fragment listFragment = Fragment.instantiate(getApplicationContext(), SavedSearchFragment.class.getName(), args);

		// Execute a transaction, replacing any existing fragment
		// with this one inside the frame.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.search_frame_layout, listFragment);
		fragmentTransaction.commit();
	}

	private void initAd() {
		// Create the adView
		mAdLayout.setVisibility(View.GONE);
		// The frame is cleared before the new banner is added, and stays hidden until onReceiveAd;
		// the base onDestroy detaches and destroys the banner.
		adViewAdMob = new AdView(this, AdSize.BANNER, getString(R.string.admob_publisher_id));

		// Initiate a generic request to load it with an ad
		adViewAdMob.loadAd(new AdRequest());
		adViewAdMob.setAdListener(this);

		mAdLayout.removeAllViews();
		mAdLayout.addView(adViewAdMob);
	}

	@Override
	public void onDismissScreen(Ad arg0) {
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
		mAdLayout.setVisibility(View.GONE);
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
	}

	@Override
	public void onPresentScreen(Ad arg0) {
	}

	@Override
	public void onReceiveAd(Ad arg0) {
		mAdLayout.setVisibility(View.VISIBLE);
	}

	private void launchQuery() {

		if (mGaTracker != null && mSearchQuery != null)
			mGaTracker.sendEvent("feature", "search", mSearchQuery, null);

		Bundle args = new Bundle();
		args.putBoolean("search_mode", true);
		args.putString("search_query", mSearchQuery);
		Fragment listFragment = Fragment.instantiate(getApplicationContext(),
				NewsListFragment.class.getName(), args);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.search_frame_layout, listFragment);
		fragmentTransaction.commit();

		getSupportActionBar().setTitle(mSearchQuery);

		if (mSearchView != null)
			mSearchView.collapseActionView();
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		// The query is logged, then handed to SearchActivity; collapsing the action view closes
		// the search field once the results open in that activity.
		if (mGaTracker != null && query != null)
			mGaTracker.sendEvent("feature", "search", query, null);

		Intent searchIntent = new Intent(getApplicationContext(), SearchActivity.class);
		searchIntent.putExtra(SEARCHED_STRING, query);
		startActivity(searchIntent);

		if (mSearchView != null)
			mSearchView.collapseActionView();

		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves text-change handling to the SearchView's default behaviour.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.search_only, menu);

		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// The searchable configuration is taken from this activity's own component.
		mSearchView = menu.findItem(R.id.menu_search);
		// Assumes current activity is the searchable activity
		SearchView searchView = (SearchView) mSearchView.getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setOnQueryTextListener(this);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		boolean res = false;

		// The action-bar home button behaves like the back button; other items are reported as not
		// handled.
		switch (item.getItemId()) {
			case android.R.id.home :
				onBackPressed();
				res = true;
				break;

		}

		return res;
	}

}
