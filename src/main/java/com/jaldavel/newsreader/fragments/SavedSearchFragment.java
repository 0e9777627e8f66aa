/*
 * Lists the searches saved in SavedSearchPreference, opens SearchActivity for a tapped one, and
 * removes one when its delete button is pressed. The stored set is copied into the objects array,
 * which the inner adapter reads by position. After each delete, the set is written back and the
 * array is rebuilt from it. When the array is empty, an error layout replaces the list.
 */
package com.jaldavel.newsreader.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldavel.newsreader.R;
import com.jaldavel.newsreader.SearchActivity;
import com.jaldavel.newsreader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsreader.data.sharedpref.SavedSearchPreference;

import java.util.HashSet;
import java.util.Set;

public class SavedSearchFragment extends Fragment {
    private SavedSearchAdapter mAdapter;
    private ListView mListView;
    /**
     * Holds the saved searches themselves; objects is only a snapshot of this set in iteration
     * order.
     */
    private Set<String> savedSearch = new HashSet<>();
    private TextView mErrorView;
    private String[] objects;
    private RelativeLayout mErrorLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_saved_search, container, false);
        mListView = (ListView) view.findViewById(R.id.listview);
        mErrorLayout = (RelativeLayout) view.findViewById(R.id.error_layout);
        mAdapter = new SavedSearchAdapter(getActivity(), 0);
        savedSearch = SavedSearchPreference.sharedInstance().getSavedSearch(getActivity());
        // Row positions follow this array's order, and deleteSearch relies on that.
        objects = savedSearch.toArray(new String[savedSearch.size()]);
        if (objects.length == 0) {
            mErrorLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mErrorLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        mListView.setAdapter(mAdapter);
        return view;
    }

    /**
     * getView inflates its own cell layout instead of using the resource passed to the superclass.
     * The count follows objects rather than the superclass's item list.
     */
    private class SavedSearchAdapter extends ArrayAdapter<String> implements View.OnClickListener {
        private LayoutInflater li;

        private SavedSearchAdapter(Context context, int resource) {
            super(context, resource);
            this.li = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return objects != null ? objects.length : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = li.inflate(R.layout.cell_search, parent, false);
            }
            TextView t = (TextView) v.findViewById(R.id.search_title);
            t.setText(objects[position]);
            // Both views carry the row position as their tag, so the shared onClick can tell which
            // search was hit.
            t.setTag(position);
            ImageButton imageButtonDelete = (ImageButton) v.findViewById(R.id.search_button_delete);
            // Only the dark theme swaps the delete icon. Other themes keep the layout's icon.
            if (NGRSharedPreference.sharedInstance().getCurrentTheme() == NGRSharedPreference.ENUM_THEME.THEME_DARK) {
                imageButtonDelete.setImageResource(R.drawable.btn_delete_dark);
            }
            imageButtonDelete.setTag(position);
            imageButtonDelete.setOnClickListener(this);
            t.setOnClickListener(this);
            return v;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.search_title) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // The tapped search string is passed to SearchActivity under the SEARCHED_STRING
                // extra.
                intent.putExtra("SEARCHED_STRING", objects[(int) v.getTag()]);
                startActivity(intent);
            } else if (v.getId() == R.id.search_button_delete) {
                deleteSearch((int) v.getTag());
            }
        }
    }

    private void deleteSearch(int i) {
        // Walks the set to its i-th element. Because objects was built from this same unchanged
        // set, position i here is the string shown in row i. For example, with rows a, b, c, a
        // delete at position 1 stops at b. An out-of-range index removes nothing but still
        // rewrites the preference.
        int iter = 0;
        for (String s : savedSearch) {
            if (iter == i) {
                savedSearch.remove(s);
                break;
            }
            iter++;
        }
        // Saves the reduced set, then rebuilds the snapshot and toggles the empty view the same
        // way onCreateView does.
        SavedSearchPreference.sharedInstance().saveSearch(getActivity(), savedSearch);
        objects = savedSearch.toArray(new String[savedSearch.size()]);
        if (objects.length == 0) {
            mErrorLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mErrorLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
    }
}
