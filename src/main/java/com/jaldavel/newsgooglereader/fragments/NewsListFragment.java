/*
 * Shows the news items of one topic, or of a search query, in a pull-to-refresh list. The topic is
 * looked up in the database by the number in the arguments, and in search mode it is replaced by a
 * search topic built from the query. Each load runs an AsyncChannel task, which fetches the
 * channel off the main thread and hands it to displayData. displayData either fills the
 * ItemAdapter or turns the channel's error code into a message. The first load starts once the
 * view exists, and pull-to-refresh and the retry button rerun it with a forced refresh.
 */
package com.jaldavel.newsgooglereader.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldavel.newsgooglereader.R;
import com.jaldavel.newsgooglereader.data.ItemAdapter;
import com.jaldavel.newsgooglereader.data.RSSThread;
import com.jaldavel.newsgooglereader.data.objects.RSSChannel;
import com.jaldavel.newsgooglereader.data.objects.Topics;
import com.jaldavel.newsgooglereader.data.sql.NGRDataBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class NewsListFragment extends Fragment {

	/**
	 * Argument keys: a topic number for the database lookup, and a search flag together with its
	 * query.
	 */
	public static final String ARG_CATEGORY_NUMBER = "category_number";
	public static final String ARG_SEARCH_QUERY = "search_query";
	public static final String ARG_SEARCH_MODE = "search_mode";
	private RSSChannel mRSSChannel;
	private PullToRefreshListView mListView;
	private ItemAdapter mAdapter;
	private AsyncChannel mAsyncChannel;
	private String mCategory;
	private RSSThread mThread;
	
	private Topics mTopic;
	private Button mRetryButton;
	private TextView mErrorView;
	private ProgressBar mProgressBar;
	private RelativeLayout mErrorLayout;
	private boolean mSearchMode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_news, container,
				false);
		int number = getArguments().getInt(ARG_CATEGORY_NUMBER);
		mTopic = NGRDataBase.sharedInstance(getActivity()).getTopic(number);
		// In search mode the query serves as both key and title, and the topic read from the
		// database is discarded.
		if(getArguments().getBoolean(ARG_SEARCH_MODE)) {
			mTopic = new Topics();
			mTopic.setSearch(true);
			mTopic.setKey(getArguments().getString(ARG_SEARCH_QUERY));
			mTopic.setTitle(getArguments().getString(ARG_SEARCH_QUERY));
		}
		
		mListView = ((PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list));

		mAdapter = new ItemAdapter(getActivity(), 0);
		mErrorLayout = (RelativeLayout) rootView
				.findViewById(R.id.error_layout);
		mRetryButton = (Button) rootView.findViewById(R.id.error_button);
		mErrorView = (TextView) rootView.findViewById(R.id.error_textview);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress);
		mListView.setAdapter(mAdapter);
		// The adapter also handles clicks on its own rows.
		mListView.setOnItemClickListener(mAdapter);
		
		mRetryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				launchThread(true, true);
			}
		});

		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The callback does nothing once the fragment has no activity. Otherwise
						// it stamps the current date and time as the last-update label and reloads
						// without the full-screen loader.
						if(getActivity() != null) {
							String label = DateUtils.formatDateTime(getActivity()
									.getApplicationContext(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
	
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							launchThread(true, false);
						}
					}
				});

		return rootView;
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		launchThread(false, false);
	}
	
	/**
	 * force asks RSSThread.getChannel for a fresh fetch, and showLoader swaps the list for the
	 * spinner. Nothing happens without an activity or a topic.
	 */
	private void launchThread(boolean force, boolean showLoader) {
		if (getActivity() != null && getActivity().getApplicationContext() != null && mTopic != null) {
			mAsyncChannel = new AsyncChannel(mTopic.getKey(), getActivity()
					.getApplicationContext(), force);

			// executeOnExecutor exists only from Honeycomb on, and there plain execute() runs
			// tasks one at a time. The thread pool lets loads from several fragments run at once.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				mAsyncChannel.execute();
			} else {
				mAsyncChannel.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
			showLoader(force, showLoader);
		}
	}

	/**
	 * A first load (false, false) shows the spinner only if the list is hidden. Pull-to-refresh
	 * (true, false) never shows it and leaves the list under its own indicator. Retry (true, true)
	 * always shows it.
	 */
	private void showLoader(boolean force, boolean showLoader) {
		if ((!force && mListView.getVisibility() == View.GONE) || showLoader) {
			mErrorLayout.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mErrorView.setVisibility(View.GONE);
			mRetryButton.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
		}
	}

	/**
	 * The default text is generic, and only codes of two or more digits change it. A leading 4 or
	 * 2 means the topic is not available, 999 means a network error, and a leading 5 keeps the
	 * generic text. For example, 404 and 200 (a valid reply with no items) both give the topic
	 * message, while 0 stays generic.
	 */
	private void showError(int errorCode) {
		mListView.onRefreshComplete();
		mProgressBar.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.VISIBLE);
		mErrorView.setVisibility(View.VISIBLE);
		mRetryButton.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mErrorView.setText(R.string.error_occured);
		String errorCodeString = String.valueOf(errorCode);
		if(errorCodeString.length() > 1){
			if(!errorCodeString.startsWith("5")) {
				if(errorCodeString.startsWith("4") || errorCodeString.startsWith("2")){
					mErrorView.setText(R.string.error_topic_available);
				} else if (errorCodeString.equalsIgnoreCase("999")){
					mErrorView.setText(R.string.error_network);
				}
			}
		}
	}

	private void showData() {
		mListView.onRefreshComplete();
		mListView.setVisibility(View.VISIBLE);
		mErrorLayout.setVisibility(View.GONE);
	}

	/**
	 * Fetches the channel for a key on a background thread and passes it to displayData on the
	 * main thread. The search flag is read from the fragment's current topic while the task runs.
	 */
	private class AsyncChannel extends AsyncTask<Void, Void, RSSChannel> {

		AsyncChannel(String cat, Context context, boolean forceRefresh) {
			mCat = cat;
			mContext = context;
			mForce = forceRefresh;
		}

		private String mCat;
		private Context mContext;
		private boolean mForce;

		@Override
		protected RSSChannel doInBackground(Void... params) {
			return RSSThread.getChannel(mCat, mContext, mForce, mTopic.isSearch());
		}

		@Override
		protected void onPostExecute(RSSChannel result) {
			displayData(result);
			super.onPostExecute(result);
		}
	}

	/**
	 * Success needs code 200 and at least one item; only then is the channel kept and the adapter
	 * refilled. A null result counts as error code 0.
	 */
	private void displayData(RSSChannel item) {
		if((item != null && item.getErrorCode() == 200 && item.getItems() != null && item.getItems().size() > 0)) {
			mRSSChannel = item;
			mAdapter.setItems(mRSSChannel.getItems());
			showData();
		} else if(item != null) {
			showError(item.getErrorCode());
		} else {
			showError(0);
		}
	}
}
