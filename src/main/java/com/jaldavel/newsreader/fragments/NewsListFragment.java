/*
 * Shows one news topic, or one search query, as a list of RSS items fetched off the UI thread. The
 * view is built in onCreateView, and onViewCreated starts the first load through launchThread,
 * which runs an AsyncChannel task whose result comes back on the UI thread to displayData. That
 * method chooses between the list and the error panel, and the error panel doubles as the loader.
 * The sort menu and sortIfNeeded switch the adapter between a sorted copy of the items and the
 * channel's own order, driven by a shared preference.
 */
package com.jaldavel.newsreader.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldavel.newsreader.MainActivity;
import com.jaldavel.newsreader.R;
import com.jaldavel.newsreader.adapter.TabsAdapter;
import com.jaldavel.newsreader.data.ItemAdapter;
import com.jaldavel.newsreader.data.RSSThread;
import com.jaldavel.newsreader.data.objects.RSSChannel;
import com.jaldavel.newsreader.data.objects.RSSItem;
import com.jaldavel.newsreader.data.objects.Topics;
import com.jaldavel.newsreader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsreader.data.sql.NGRDataBase;

import java.util.ArrayList;
import java.util.Collections;

public class NewsListFragment extends GeoFragment implements TabsAdapter.onSortListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String ARG_CATEGORY_NUMBER = "category_number";
    public static final String ARG_SEARCH_MODE = "search_mode";
    public static final String ARG_SEARCH_QUERY = "search_query";
    private TextView mErrorView;
    private AsyncChannel mAsyncChannel;
    private ListView mListView;
    private ItemAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Topics mTopic;
    private RelativeLayout mErrorLayout;
    private Button mRetryButton;
    private ProgressBar mProgressBar;
    /**
     * Last successful channel; its item list keeps the feed's original order, so unsort can
     * restore it.
     */
    private RSSChannel mRSSChannel;
    /**
     * Separate copy of the channel's items that gets sorted in place, so mRSSChannel's list is
     * never reordered.
     */
    private ArrayList<RSSItem> mSortedItems;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_news, container, false);
        setHasOptionsMenu(true);
        // The topic is always looked up by category number first, even in search mode, where it is
        // then replaced.
        int category_number = getArguments().getInt(ARG_CATEGORY_NUMBER);
        mTopic = NGRDataBase.sharedInstance(getActivity()).getTopic(category_number);
        if (getArguments().getBoolean(ARG_SEARCH_MODE)) {
            // In search mode a transient topic is built whose key and title are both the query,
            // and its search flag is passed on to RSSThread.
            mTopic = new Topics();
            mTopic.setSearch(true);
            mTopic.setKey(getArguments().getString(ARG_SEARCH_QUERY));
            mTopic.setTitle(getArguments().getString(ARG_SEARCH_QUERY));
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout) ret.findViewById(R.id.swipe_refresh_layout);
        mListView = (ListView) ret.findViewById(R.id.pull_refresh_list);
        mAdapter = new ItemAdapter(getActivity(), 0);
        mErrorLayout = (RelativeLayout) ret.findViewById(R.id.error_layout);
        mRetryButton = (Button) ret.findViewById(R.id.error_button);
        mErrorView = (TextView) ret.findViewById(R.id.error_textview);
        mProgressBar = (ProgressBar) ret.findViewById(R.id.progress);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);
        // The retry button has three roles: ask for location permission, open the app's settings
        // after a denial, or force a reload with the loader shown.
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRequestPermission) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_CODE_PERMISSION_LOCATION);
                } else if (mPremissionDenied) {
                    startInstalledAppDetailsActivity(getActivity());
                } else {
                    launchThread(true, true);
                }

            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(this);
        return ret;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First load is not forced, so showLoader only shows the spinner if the list is still
        // hidden.
        launchThread(false, false);
    }

    private void launchThread(boolean force, boolean forceShowLoader) {
        // Skips silently when the fragment is detached or has no topic, since the task needs the
        // application context and a topic key.
        if (getActivity() != null && getActivity().getApplicationContext() != null
                && mTopic != null) {
            // The "geo" topic (case-insensitive) cannot load without fine location, so the error
            // panel is reused to explain this, and the retry button then requests the permission.
            if (mTopic.getKey().equalsIgnoreCase("geo") &&
                    ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mErrorView.setText(R.string.location_permission_explain);
                mRetryButton.setText(R.string.grant_location_permission);
                mRequestPermission = true;
                showError();
                return;
            }
            mAsyncChannel = new AsyncChannel(mTopic.getKey(), getActivity().getApplicationContext(),
                    force);
            // The thread pool executor lets this task run alongside other AsyncTasks instead of
            // queuing behind them.
            mAsyncChannel.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            showLoader(force, forceShowLoader);
        }
    }

    private void showLoader(boolean force, boolean forceShowLoader) {
        // A forced swipe refresh leaves the list visible, since the swipe layout shows its own
        // spinner; the full-screen loader appears on a first load (list still GONE) or when
        // forceShowLoader is set, as after retry or a granted permission.
        if ((!force && mListView.getVisibility() == View.GONE) || forceShowLoader) {
            mErrorLayout.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mErrorView.setVisibility(View.GONE);
            mRetryButton.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }
    }

    private void showError(int errorcode) {
        showError();
        mErrorView.setText(R.string.error_occured);
        String errString = String.valueOf(errorcode);
        // Maps the code to a message by its leading digit: 404 or 200 give the topic-unavailable
        // text, 999 gives the network text, while 503 or a one-digit code such as 0 keep the
        // generic text.
        if (errString.length() > 1) {
            if (!errString.startsWith("5")) {
                if (errString.startsWith("4") || errString.startsWith("2")) {
                    mErrorView.setText(R.string.error_topic_available);
                } else if (errString.equalsIgnoreCase("999")) {
                    mErrorView.setText(R.string.error_network);
                }
            }
        }
    }

    private void showData() {
        mSwipeRefreshLayout.setRefreshing(false);
        mListView.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
    }

    private void displayData(RSSChannel newsItems) {
        // Only a 200 with at least one item counts as data; a 200 with an empty list falls through
        // to showError(200), which shows the topic-unavailable message.
        if (newsItems != null && newsItems.getErrorCode() == 200 &&
                newsItems.getItems()!= null && newsItems.getItems().size() > 0) {
            mRSSChannel = newsItems;
            mSortedItems = new ArrayList<>(newsItems.getItems());
            // The saved order preference is applied to every fresh load, not only when the menu is
            // used.
            if (NGRSharedPreference.sharedInstance().isOrderedByDate(getActivity())) {
                Collections.sort(mSortedItems);
            }
            mAdapter.setItems(mSortedItems);
            showData();
        } else if (newsItems != null) {
            showError(newsItems.getErrorCode());
        } else {
            // A null channel is treated as code 0, which has one digit and so keeps the generic
            // error text.
            showError(0);
        }
    }

    @Override
    public void onSortRequested() {

    }

    @Override
    public void onRefresh() {
        if (getActivity() != null) {
            // Forced reload without the full-screen loader; the swipe spinner is stopped later by
            // showData or showError.
            launchThread(true, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && getActivity() != null) {
            // Only the first result is read, as a single permission is requested.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity)getActivity()).updateLocation(getActivity(), true);
                }
                mRequestPermission = false;
                launchThread(true, true);
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                mRequestPermission = false;
                // With the denied flag set, the next retry tap opens the app's details screen
                // instead of asking again.
                mPremissionDenied = true;
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest
                        .permission.ACCESS_FINE_LOCATION)) {
                    mErrorView.setText(R.string.location_permission_explain);
                    mRetryButton.setText(R.string.grant_location_permission);
                }
                else {
                    mErrorView.setText(R.string.location_permission_explain);
                    mRetryButton.setText(R.string.grant_location_permission);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == R.id.menu_sort) {
                sortByDate();
                // The preference is written after the in-memory sort, so later loads and
                // sortIfNeeded follow the same choice.
                NGRSharedPreference.sharedInstance().setOrderedByDate(getActivity(), true);
            } else if (item.getItemId() == R.id.menu_sorted) {
                unsort();
                NGRSharedPreference.sharedInstance().setOrderedByDate(getActivity(), false);
            }
        }
        // Rebuilds the options menu after the order change; this runs even when the item was
        // neither sort entry.
        getActivity().supportInvalidateOptionsMenu();
        return super.onOptionsItemSelected(item);
    }

    private void sortByDate() {
        // Null until the first successful load, so the menu is a no-op before data arrives.
        if (mSortedItems != null) {
            // Order comes from RSSItem's own compareTo; the list is sorted in place and handed
            // back to the adapter.
            Collections.sort(mSortedItems);
            mAdapter.setItems(mSortedItems);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void unsort() {
        if (mRSSChannel != null && mRSSChannel.getItems() != null) {
            // Hands the adapter the channel's untouched list, which restores the feed order
            // without re-fetching.
            mAdapter.setItems(mRSSChannel.getItems());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the spinner and the list and shows the message with its retry button; the int overload
     * then sets the message text.
     */
    private void showError() {
        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.VISIBLE);
        mRetryButton.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    /**
     * Public hook for re-applying the saved order from outside the fragment; it does nothing until
     * a successful load has set both item lists.
     */
    public void sortIfNeeded() {
        if (mRSSChannel != null && mSortedItems != null && mAdapter != null) {
            if (NGRSharedPreference.sharedInstance().isOrderedByDate(getActivity())) {
                sortByDate();
            } else {
                unsort();
            }
        }
    }

    private class AsyncChannel extends AsyncTask<Void, Void, RSSChannel> {

        private String mCat;
        private Context mContext;
        private boolean mForce;

        AsyncChannel(String cat, Context context, boolean force) {
            mCat = cat;
            mContext = context;
            mForce = force;
        }

        @Override
        protected RSSChannel doInBackground(Void... params) {
            // Reads mTopic from the fragment on the background thread to pass the search flag, and
            // mForce is passed on to RSSThread.
            return RSSThread.getChannel(mCat, mContext, mForce, mTopic.isSearch());
        }

        @Override
        protected void onPostExecute(RSSChannel news) {
            // Runs on the UI thread, so displayData can touch the views directly.
            displayData(news);
            super.onPostExecute(news);
        }

    }

}
