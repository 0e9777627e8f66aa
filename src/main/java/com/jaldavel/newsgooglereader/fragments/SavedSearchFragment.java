/*
 * Lists the searches saved in preferences; tapping one reopens it and its delete button removes
 * it. A copy of the saved set is kept in savedSearch, and objects holds an array snapshot of it
 * that the adapter reads by position. deleteSearch edits the set, writes it back, rebuilds the
 * snapshot and refreshes the list. An empty set swaps the list for the empty-state layout.
 */
package com.jaldavel.newsgooglereader.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldavel.newsgooglereader.R;
import com.jaldavel.newsgooglereader.SearchActivity;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsgooglereader.data.sharedpref.SavedSearchPreference;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SavedSearchFragment extends Fragment {
	private RelativeLayout mErrorLayout;
	private TextView mErrorView;
	private ListView mListView;
	private SavedSearchAdapter mAdapter;

	/**
	 * Working copy of the saved searches. objects must be rebuilt from it after every change so
	 * that positions stay matched.
	 */
	private Set<String> savedSearch = new HashSet<String>();
	private String[] objects;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_saved_search,
				container, false);

		mListView = ((ListView) rootView.findViewById(R.id.listview));
		mErrorLayout = (RelativeLayout) rootView.findViewById(R.id.error_layout);
		mAdapter = new SavedSearchAdapter(getActivity(), 0);
		
		// A copy: the set SharedPreferences returns must not be changed in place, or saveSearch
		// finds nothing changed and the deletion never reaches the file.
		savedSearch = new HashSet<String>(SavedSearchPreference.sharedInstance().getSavedSearch(getActivity()));
		
		objects =  savedSearch.toArray(new String[savedSearch.size()]);
		
		// With nothing saved, the empty-state layout is shown instead of the list.
		if(objects.length == 0){
			mErrorLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mErrorLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		mListView.setAdapter(mAdapter);
		return rootView;
	}

	/**
	 * Reads rows straight from objects, not from the ArrayAdapter's own list, which is never
	 * filled. It also handles clicks for every row.
	 */
	private class SavedSearchAdapter extends ArrayAdapter<String> implements View.OnClickListener {
		private LayoutInflater li;

		private SavedSearchAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			li = LayoutInflater.from(getContext());
		}

		@Override
		public int getCount() {
			return (objects != null) ? objects.length : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Get a new instance of the row layout view
				convertView = li.inflate(R.layout.cell_search, parent, false);
			}

			TextView tv = (TextView) convertView
					.findViewById(R.id.search_title);
			tv.setText(objects[position]);
			// The title and the delete button both carry the row position as their tag, and
			// onClick uses it to find the search.
			tv.setTag(position);
			ImageButton imgButton = (ImageButton) convertView.findViewById(R.id.search_button_delete);
			// Only the dark theme changes the icon; other themes keep the layout's default.
			if(NGRSharedPreference.sharedInstance().getCurrentTheme() == NGRSharedPreference.ENUM_THEME.THEME_DARK) {
				imgButton.setImageResource(R.drawable.btn_delete_dark);
			}
			imgButton.setTag(position);
			imgButton.setOnClickListener(this);
			tv.setOnClickListener(this);
			return convertView;
		}
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.search_title) {
				Intent i = new Intent(getActivity(), SearchActivity.class);
				// Opens SearchActivity with the saved text under the SEARCHED_STRING extra.
				i.putExtra("SEARCHED_STRING", objects[(Integer) (v.getTag())]);
				startActivity(i);
			} else if(v.getId() == R.id.search_button_delete){
				deleteSearch((Integer) (v.getTag()));
			}
		}
	}
	
	/**
	 * Removes the pos-th element the iterator visits: pos 2, for example, removes the third. A pos
	 * past the end removes nothing, but the set is still saved and the list redrawn.
	 */
	private void deleteSearch(int pos) {
		int i = 0;
		Iterator<String> iterator = savedSearch.iterator();
		// objects[] follows the set's iteration order, so the pos-th element is the one shown at pos
		while (iterator.hasNext()) {
			iterator.next();
			if(i == pos) {
				iterator.remove();
				break;
			}
			i++;
		}
		// The set is saved before the array is rebuilt, and notifyDataSetChanged runs last so that
		// getCount and getView see the new array.
		SavedSearchPreference.sharedInstance().saveSearch(getActivity(), savedSearch);
		objects =  savedSearch.toArray(new String[savedSearch.size()]);
		if(objects.length == 0){
			mErrorLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mErrorLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
	}
}
