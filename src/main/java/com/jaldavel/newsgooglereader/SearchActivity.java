/*
 * Shows news search results for a query and lets the user run new searches or save the current
 * one. onCreate reads the query from the launching intent, then launchQuery swaps a
 * NewsListFragment in search mode into the search frame. Queries submitted from the action-bar
 * SearchView go through the same launchQuery path. mSearchQuery is shared by launchQuery and
 * addSearch, so it is assigned before either runs. When DataManager allows ads, a banner is loaded
 * whose layout stays hidden until an ad arrives.
 */
package com.jaldavel.newsgooglereader;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.jaldavel.newsgooglereader.data.DataManager;
import com.jaldavel.newsgooglereader.data.sql.NGRDataBase;
import com.jaldavel.newsgooglereader.fragments.NewsListFragment;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

public class SearchActivity extends RootSherlockFragmentActivity implements SearchView.OnQueryTextListener, AdListener
{
	public static final String		SEARCHED_STRING	= "SEARCHED_STRING";

	/**
	 * Starts empty so launchQuery and addSearch have a non-null value when no extra was passed.
	 */
	private String					mSearchQuery	= "";
	/**
	 * The search menu item, null until onCreateOptionsMenu runs.
	 */
	private MenuItem				mSearchView;

	/* Private methods */

	private void initAd()
	{
		// The container stays hidden while loading; onReceiveAd shows it and onFailedToReceiveAd
		// keeps it hidden.
		mAdLayout.setVisibility(View.GONE);
		// Criamos um adView passando o contexto, um AdSize e um publisherID
		adViewAdMob = new AdView(this, AdSize.BANNER, getString(R.string.admob_publisher_id));

		// Fazemos uma requisicao para obter um anuncio
		adViewAdMob.loadAd(new AdRequest());

		// Existe um listener que informa os callbacks da propaganda
		adViewAdMob.setAdListener(this);

		mAdLayout.removeAllViews();
		mAdLayout.addView(adViewAdMob);
	}

	/* Overrided methods */

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_layout);

		ActionBar ab = getSupportActionBar();

		// Without the extra the title is left as is and the search runs with the empty query.
		if (getIntent() != null && getIntent().getStringExtra(SEARCHED_STRING) != null)
		{
			mSearchQuery = getIntent().getStringExtra(SEARCHED_STRING);
			ab.setTitle(mSearchQuery);
		}

		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);

		// Runs before the options menu exists, so mSearchView is still null and nothing is
		// collapsed here.
		launchQuery();

		mAdLayout = (FrameLayout) findViewById(R.id.ad_content);
		mAdLayout.setVisibility(View.GONE);

		if (mGaTracker != null)
		{
			EasyTracker.getInstance().setContext(this);

			mGaInstance = GoogleAnalytics.getInstance(this);

			// Get tracker.
			mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));
		}

		if (DataManager.sharedInstance().loadAd())
		{
			initAd();
		}
	}

	private void launchQuery() {

		if (mGaTracker != null && mSearchQuery != null) {
			mGaTracker.sendEvent("feature", "search", mSearchQuery, null);
		}

		Bundle args = new Bundle();
		args.putBoolean("search_mode", true);
		args.putString("search_query", mSearchQuery);
		// A new fragment per query; replace drops the previous results, so repeated searches don't
		// stack.
		Fragment frag = Fragment.instantiate(getApplicationContext(), NewsListFragment.class.getName(),
				args);
		final FragmentManager fragMgr = getSupportFragmentManager();
		final FragmentTransaction fragTrans = fragMgr.beginTransaction();
		fragTrans.replace(R.id.search_frame_layout, frag);
		fragTrans.commit();

		getSupportActionBar().setTitle(mSearchQuery);

		// Collapses the search field after a submit so the new results and title are visible.
		if (mSearchView != null) {
			mSearchView.collapseActionView();
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		// Storing the query first lets launchQuery and a later addSearch both use it.
		mSearchQuery = query;
		launchQuery();

		// True marks the submit as handled by this activity.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		// False leaves text changes to the SearchView; searches run only on submit.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.search, menu);
		SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		mSearchView = menu.findItem(R.id.menu_search);

		SearchView sherlockSearchView = (SearchView) mSearchView.getActionView();
		// Binds the view to this activity's searchable configuration; the listener routes submits
		// to onQueryTextSubmit.
		sherlockSearchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
		sherlockSearchView.setOnQueryTextListener(this);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Items other than home and add return false without reaching the superclass.
		boolean ret = false;
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				ret = true;
			break;
			case R.id.menu_add:
				addSearch();
				ret = true;
			break;
		}

		return ret;
	}

	private void addSearch()
	{
		// Saves only a non-empty query; opened without the extra, mSearchQuery is "" and nothing
		// is stored or shown.
		if (mSearchQuery != null && mSearchQuery.length() > 0)
		{
			NGRDataBase.sharedInstance(getApplication()).addTopics(mSearchQuery);
			Toast.makeText(getApplicationContext(), getString(R.string.search_saved_toast, mSearchQuery), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onDismissScreen(Ad arg0)
	{

	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1)
	{
		mAdLayout.setVisibility(View.GONE);
	}

	@Override
	public void onLeaveApplication(Ad arg0)
	{

	}

	@Override
	public void onPresentScreen(Ad arg0)
	{

	}

	@Override
	public void onReceiveAd(Ad arg0)
	{
		mAdLayout.setVisibility(View.VISIBLE);
	}
}
