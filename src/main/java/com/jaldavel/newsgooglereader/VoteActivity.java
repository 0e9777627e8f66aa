/*
 * Shows a list of proposals, lets the user pick exactly one, and on OK reports the choice to
 * analytics and marks the user as having voted. Three parallel string arrays supply each row's id,
 * title and description; the adapter builds rows from them, and their radio buttons emulate single
 * choice. Row clicks and direct radio taps both end in handleItemCheck, which records
 * mSelectedProp and enables OK. The changeProgrammatically flag is raised around every code-driven
 * setChecked so onCheckedChanged reacts only to taps by the user.
 */
package com.jaldavel.newsgooglereader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

public class VoteActivity extends RootSherlockFragmentActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * Position of the chosen proposal, -1 until the user picks one.
	 */
	private int				mSelectedProp	= -1;
	private ListView		mListView;
	private VoteAdapter		mAdapter;
	/**
	 * propTitle and propText are indexed by the same positions as propId, whose length sets the
	 * row count, so they must be at least as long.
	 */
	private String[]		propTitle;
	private String[]		propText;
	private String[]		propId;
	private Button			mButtonCancel;
	private Button			mButtonOk;
	/**
	 * True while code changes radio states, telling onCheckedChanged to ignore those changes.
	 */
	private boolean			changeProgrammatically;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle(R.string.suggestion);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		setContentView(R.layout.vote_layout);

		propTitle = getResources().getStringArray(R.array.prop_title_array);
		propText = getResources().getStringArray(R.array.prop_desc_array);
		propId = getResources().getStringArray(R.array.prop_id_array);

		mListView = (ListView) findViewById(R.id.vote_listview);
		mAdapter = new VoteAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		mButtonCancel = (Button) findViewById(R.id.buttonCancel);
		mButtonOk = (Button) findViewById(R.id.buttonOk);
		mButtonCancel.setOnClickListener(this);
		mButtonOk.setOnClickListener(this);
		// Disabled until a proposal is chosen, so onClick never reads propId at -1.
		mButtonOk.setEnabled(false);

		if (NGRSharedPreference.sharedInstance().getCurrentTheme() == NGRSharedPreference.ENUM_THEME.THEME_DARK)
		{
			((TextView) findViewById(R.id.text_eplain)).setTextColor(getApplicationContext().getResources()
					.getColor(R.color.color_text_black));
		}

		EasyTracker.getInstance().setContext(this);

		mGaInstance = GoogleAnalytics.getInstance(this);

		// Get tracker.
		mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(android.os.Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		changeProgrammatically = false;
		handleItemCheck(position, view);
	}

	private void handleItemCheck(int position, View view)
	{
		changeProgrammatically = true;
		mSelectedProp = position;
		// Clears every visible radio before checking the tapped one, which gives single choice.
		uncheckAllItems();
		RadioButton button = (RadioButton) view.findViewById(R.id.radio_button);
		button.setChecked(true);
		mButtonOk.setEnabled(true);
		changeProgrammatically = false;
	}

	private void uncheckAllItems()
	{
		changeProgrammatically = true;
		if (mListView != null)
		{
			// Only rows on screen are children; rows scrolled out get their state from
			// mSelectedProp when getView rebinds them.
			for (int i = 0; i < mListView.getChildCount(); i++)
			{
				RadioButton button = (RadioButton) mListView.getChildAt(i).findViewById(R.id.radio_button);

				button.setChecked(false);
			}
		}
		changeProgrammatically = false;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.buttonCancel)
		{
			finish();
		}
		else if (v.getId() == R.id.buttonOk)
		{
			// mSelectedProp is at least 0 here because OK is enabled only by handleItemCheck.
			String selectedId = propId[mSelectedProp];
			if (mGaTracker != null){
				// The action carries VOTE_VERSION, e.g. "session_3" when it is 3, so votes from
				// different rounds stay apart.
				mGaTracker.sendEvent("vote", "session_" + String.valueOf(NGRSharedPreference.VOTE_VERSION), selectedId, null);
			}
			
			NGRSharedPreference.sharedInstance().setVoted(getApplicationContext());

			finish();
		}
	}

	private class VoteAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return propId.length;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows already have this activity as listener, so setting their checked state
			// below would otherwise trigger onCheckedChanged.
			changeProgrammatically = true;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.cell_vote,
						parent, false);
			}

			RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.radio_button);
			if (position == mSelectedProp)
			{
				radioButton.setChecked(true);
			}
			else
			{
				radioButton.setChecked(false);
			}

			radioButton.setOnCheckedChangeListener(VoteActivity.this);

			TextView tvTitle = (TextView) convertView.findViewById(R.id.prop_title);
			tvTitle.setText(propTitle[position]);
			TextView tvText = (TextView) convertView.findViewById(R.id.prop_desc);
			tvText.setText(propText[position]);

			if (NGRSharedPreference.sharedInstance().getCurrentTheme() == NGRSharedPreference.ENUM_THEME.THEME_DARK)
			{
				tvTitle.setTextColor(getApplicationContext().getResources().getColor(
						R.color.color_text_black));
				tvText.setTextColor(getApplicationContext().getResources().getColor(R.color.color_text_black));
			}

			// The tag lets onCheckedChanged map a tapped radio back to its position.
			convertView.setTag(position);
			changeProgrammatically = false;
			return convertView;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (isChecked && !changeProgrammatically)
		{
			// Relies on the radio's direct parent being the row root tagged in getView; tapping
			// the radio in row 2 reads tag 2 and selects proposal 2.
			View view = (View) buttonView.getParent();
			int tag = (Integer) view.getTag();
			handleItemCheck(tag, view);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.suggestions, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item != null && item.getItemId() == R.id.menu_mail)
		{
			// Builds a mailto URI with subject and body from string resources and offers a chooser
			// of mail apps; this branch then falls through to the superclass.
			String uriText = "mailto:" + "ideas@app.example" + "?subject="
					+ getString(R.string.idea_mail_object) + "&body=" + getString(R.string.idea_mail_text);

			Uri uri = Uri.parse(uriText);

			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.setData(uri);
			startActivity(Intent.createChooser(sendIntent, "Send Email"));
		}
		else if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
