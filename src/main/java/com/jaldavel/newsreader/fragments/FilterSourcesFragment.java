/*
 * Lets the user view, add and remove entries of a persisted set of filtered source names. The set
 * is read from FilteredSourcePreference into filteredSources and copied into the objects array,
 * which the inner adapter reads directly for both its row count and its rows, so every change must
 * rebuild objects and then call notifyDataSetChanged. Adding goes through a dialog whose OK button
 * writes the typed text to the preference and calls onDismiss(true) to reload. Deleting goes
 * through each row's delete button, whose tag carries the row position into deleteFilter, and
 * screen views plus add and delete events are sent to the app's analytics tracker.
 */
package com.jaldavel.newsreader.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldavel.newsreader.NewsGoogleReaderApp;
import com.jaldavel.newsreader.R;
import com.jaldavel.newsreader.data.sharedpref.FilteredSourcePreference;
import com.jaldavel.newsreader.data.sharedpref.NGRSharedPreference;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashSet;
import java.util.Set;

public class FilterSourcesFragment extends Fragment implements View.OnClickListener
{
    private ListView mListview;
    private FilteredSourceAdapter mAdapter;
    /**
     * Snapshot of filteredSources in its iteration order; positions in this array are the
     * positions the list shows and the ones deleteFilter counts against.
     */
    private String[] objects;
    private Button mAddButton;
    private Set<String> filteredSources = new HashSet<>();
    /**
     * Text field of the most recently built add dialog; showDialog reassigns it each time and the
     * OK handler reads it.
     */
    private EditText mEditText;
    private Set<String> mSource;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(R.layout.fragment_filteredsource, container, false);
        filteredSources = FilteredSourcePreference.sharedInstance().getFilteredSources(getActivity());
        // Filled here, before onViewCreated creates the adapter, so the adapter's first getCount
        // already sees the stored sources.
        objects = filteredSources.toArray(new String[filteredSources.size()]);

        mListview = (ListView) result.findViewById(R.id.sourceListView);
        mAddButton = (Button) result.findViewById(R.id.sourceAddButton);
        mAddButton.setOnClickListener(this);

        // Analytics
        Tracker t = ((NewsGoogleReaderApp) getActivity().getApplication()).getTracker();
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.AppViewBuilder().build());

        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Resource 0 is passed because getView inflates cell_search itself, and getCount and
        // getView read objects rather than the adapter's own item list.
        mAdapter = new FilteredSourceAdapter(getActivity(), 0);
        mListview.setAdapter(mAdapter);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.sourceAddButton)
        {
            showDialog();
        }
    }

    private void showDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(R.string.pref_reminder_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog,int id)
            {
                // Only non-empty text is stored, and only while the fragment is attached, since
                // both the analytics call and the preference write go through getActivity;
                // otherwise the dialog just closes.
                if (getActivity() != null && mEditText.getText() != null && !mEditText.getText().toString().isEmpty())
                {
                    // Analytics
                    ((NewsGoogleReaderApp) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("filter_source")
                            .setAction("add_filter")
                            .setLabel(mEditText.getText().toString())
                            .build());
                    FilteredSourcePreference.sharedInstance().addFilteredSource(getActivity(), mEditText.getText().toString());
                    // Reload after the write so the new entry shows up in the list.
                    onDismiss(true);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.pref_reminder_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                dialog.dismiss();
            }
        });
        LayoutInflater li = LayoutInflater.from(getContext());
        View view = li.inflate(R.layout.add_filter_dialog, null);

        mEditText = ((EditText) view.findViewById(R.id.dialog_filter_custo_entry));
        mEditText.setTextColor(getResources().getColor(R.color.color_text_black));

        builder.setView(view);
        builder.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the home item is handled, mapped to back navigation; returning false leaves every
        // other item to other handlers.
        if (item.getItemId() != android.R.id.home)
        {
            return false;
        }
        getActivity().onBackPressed();
        return true;
    }

    /**
     * Reloads the set from the preference and rebuilds objects when selectionChanged is true;
     * false changes nothing.
     */
    public void onDismiss(final boolean selectionChanged)
    {
        if (selectionChanged)
        {
            filteredSources = FilteredSourcePreference.sharedInstance().getFilteredSources(getActivity());
            objects = filteredSources.toArray(new String[filteredSources.size()]);
            mAdapter.notifyDataSetChanged();
        }
    }

    private class FilteredSourceAdapter extends ArrayAdapter<String> implements View.OnClickListener
    {
        private LayoutInflater li;
        private FilteredSourceAdapter(final Context context, final int resource)
        {
            super(context, resource);
            li = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            // Before objects is set the list shows zero rows.
            if(objects != null)
            {
                return objects.length;
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                // Inflate only when there is no recycled row to reuse.
                convertView = li.inflate(R.layout.cell_search, parent, false);
            }
            TextView textfield = (TextView) convertView.findViewById(R.id.search_title);
            textfield.setText(objects[position]);
            // Row position is stored as a tag so click handling can find which entry a view
            // belongs to.
            textfield.setTag(position);
            ImageButton buttonDelete = (ImageButton) convertView.findViewById(R.id.search_button_delete);
            // Dark theme swaps the delete icon; otherwise the layout's own image stays.
            if(NGRSharedPreference.sharedInstance().getCurrentTheme() == NGRSharedPreference.ENUM_THEME.THEME_DARK)
            {
                buttonDelete.setImageResource(R.drawable.btn_delete_dark);
            }
            buttonDelete.setTag(position);
            buttonDelete.setOnClickListener(this);

            return convertView;
        }

        @Override
        public void onClick(View view)
        {
            if(view.getId() == R.id.search_button_delete)
            {
                // The tag set in getView is the boxed row position.
                deleteFilter((int)view.getTag());
            }
        }
    }

    /**
     * Removes the tag-th element by walking filteredSources in iteration order, the same order
     * toArray used to build objects; for example tag 2 skips the first two entries and removes the
     * third. The break right after remove stops the loop from advancing the iterator of a set it
     * has just changed, and a tag past the end removes nothing. The set is then saved, objects
     * rebuilt and the list refreshed.
     */
    private void deleteFilter(int tag)
    {
        int index = 0;
        for(String source : filteredSources)
        {
            if (index == tag)
            {
                filteredSources.remove(source);
                break;
            }
            index++;
        }
        FilteredSourcePreference.sharedInstance().saveSources(getActivity(), filteredSources);
        // Refresh list
        objects = filteredSources.toArray(new String[filteredSources.size()]);
        mAdapter.notifyDataSetChanged();

        // Analytics
        ((NewsGoogleReaderApp) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("filter_source")
                .setAction("delete_filter")
                .build());
    }
}
