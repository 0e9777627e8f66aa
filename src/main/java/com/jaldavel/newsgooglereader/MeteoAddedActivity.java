/*
 * Lets the user search weather locations by text, add a chosen result to the saved cities, and
 * delete saved cities through a contextual action mode. onCreate wires the views, and onPostCreate
 * fills the list adapter from the database. The search key, Enter key or add button calls
 * launchSearchRequest, which queues a Volley JSON request. Its response goes through parseResult
 * into the meteoAreas field, and displaySearchResult then builds a choice dialog from that same
 * field. Picking a result stores it in the database and the adapter; the adapter's selection
 * callbacks start, retitle or finish the delete action mode.
 */
package com.jaldavel.newsgooglereader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jaldavel.newsgooglereader.adapter.AddedCitiesAdapter;
import com.jaldavel.newsgooglereader.data.meteo.MeteoArea;
import com.jaldavel.newsgooglereader.data.objects.MeteoTopics;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsgooglereader.data.sql.NGRDataBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is where the user can search its meteo areas
 */
public class MeteoAddedActivity extends RootSherlockFragmentActivity implements AddedCitiesAdapter.OnItemSelectedListener,
		View.OnClickListener {

	private EditText mEditText;
	private TextView mMyLocation;
	private AddedCitiesAdapter mAdapter;
	private ListView mCitiesListView;
	private ProgressBar mProgressSearch;
	private View mAddLocationButton;
	/**
	 * Written by parseResult and read later by the dialog's click listener, so that listener
	 * indexes whichever list the latest parse produced.
	 */
	private ArrayList<MeteoArea> meteoAreas;
	/**
	 * Non-null only while the contextual delete mode is shown; onDestroyActionMode resets it to
	 * null.
	 */
	private ActionMode mActionMode;
	/**
	 * Kept so onDestroy can dismiss a still-open result dialog and avoid leaking its window.
	 */
	private AlertDialog dialogSingle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meteo_list_activity);
		mAddLocationButton = findViewById(R.id.addlocation_button);
		mMyLocation = (TextView) findViewById(R.id.mylocation_city_tv);
		mCitiesListView = (ListView) findViewById(R.id.cities_lv);
		mAdapter = new AddedCitiesAdapter(getApplicationContext(), 0);
		mAdapter.setSelectedListener(this);
		mEditText = (EditText) findViewById(R.id.addlocation_et);
		mProgressSearch = (ProgressBar) findViewById(R.id.progressCitySearch);
		mAddLocationButton.setOnClickListener(this);
		mEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// onKey is called for both key down and key up, so only the up event starts a
				// search; this gives one request per press, and down events are not consumed.
				if ((event.getAction() == KeyEvent.ACTION_UP) && ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
					launchSearchRequest(mEditText.getText().toString());
					closeKeyboard();
					ret = true;
				}
				return ret;
			}

		});
		if (NGRSharedPreference.sharedInstance().getCurrentTheme() == NGRSharedPreference.ENUM_THEME.THEME_DARK) {
			mEditText.setTextColor(getResources().getColor(R.color.color_text_black));
		}
		// The label keeps its layout text when no last location has been stored.
		String currentLocation = MainActivity.getLastCityLocation(getApplicationContext());
		if (currentLocation != null) {
			mMyLocation.setText(currentLocation);
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(R.string.pref_meteo_title);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The saved cities are loaded here, after onCreate has built the adapter, and the adapter
		// gets its data before it is attached to the list.
		mAdapter.setMeteoTopicses(NGRDataBase.sharedInstance(getApplicationContext()).getAllMeteoCities());
		mCitiesListView.setAdapter(mAdapter);
	}

	/**
	 * Toggles one row and keeps the action mode in step with the count. Selecting a first row
	 * moves the count from 0 to 1, starts the mode and sets the title "1 selected". Deselecting
	 * the last row finishes the mode.
	 */
	private void onListItemSelect(int position) {
		mAdapter.toggleSelection(position);
		boolean hasCheckedItems = mAdapter.getSelectedCount() > 0;

		if (hasCheckedItems && mActionMode == null) {
			// there are some selected items, start the actionMode
			mActionMode = startActionMode(new ActionModeCallback());
		}else if (!hasCheckedItems && mActionMode != null)
		// there no selected items, finish the actionMode
		{
			mActionMode.finish();
		}

		if (mActionMode != null) {
			mActionMode.setTitle(String.valueOf(mAdapter.getSelectedCount()) + " selected");
		}
	}

	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	@Override
	public void onItemSelectedListener(int position) {
		onListItemSelect(position);
	}

	@Override
	public void onClick(View v) {
		launchSearchRequest(mEditText.getText().toString());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			ret = false;
			break;
		}
		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.addmeteo, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// A search still on its way has no screen left to show its cities on.
		NewsGoogleReaderApp.getInstance().getRequestQueue().cancelAll(this);
		if (dialogSingle != null) {
			dialogSingle.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Where we parse the city search json to our objects
	 * 
	 * @param jsondata
	 */
	protected ArrayList<MeteoArea> parseResult(JSONObject jsondata) {
		// Always returns a non-null list, which is empty when the "search_api" or "result" key is
		// missing. The expected shape is {"search_api":{"result":[{...},...]}}. If a JSONException
		// occurs partway through, the areas parsed before it stay in the list. The initial
		// capacity of 10 is not a limit.
		meteoAreas = new ArrayList<MeteoArea>(10);
		if (jsondata.has("search_api")) {
			MeteoArea area;
			try {
				JSONObject search_api = jsondata.getJSONObject("search_api");
				if (search_api != null) {
					if (search_api.has("result")) {
						JSONArray meteos_array = search_api.getJSONArray("result");
						for (int i = 0; i < meteos_array.length(); i++) {
							area = new MeteoArea(meteos_array.getJSONObject(i));
							meteoAreas.add(area);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return meteoAreas;
	}

	private void launchSearchRequest(String constraint) {
		// Show the search progress
		mProgressSearch.setVisibility(View.VISIBLE);
		JsonObjectRequest jsonReq = null;

		// URL to be queried
		String meteo_search_url = MeteoArea.getMeteoUrl(constraint);
		jsonReq = new JsonObjectRequest(meteo_search_url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					try {
						// toString(4) can throw JSONException; in that case parsing and the dialog
						// are skipped, but the progress bar below is still hidden.
						VolleyLog.v("Response:%n %s", response.toString(4));
						parseResult(response);
						displaySearchResult();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mProgressSearch.setVisibility(View.GONE);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.e("Error: %s", error.getMessage());
				mProgressSearch.setVisibility(View.GONE);
			}
		});
		// Tagging the request with the activity lets the cancelAll(this) call in onDestroy drop
		// it.
		jsonReq.setTag(this);
		NewsGoogleReaderApp.getInstance().addToRequestQueue(jsonReq);
	}

	private void displaySearchResult() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setTitle("Choose a city");
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.select_dialog_item);
		// The field is null only if no response has been parsed yet; null and an empty list both
		// show the same error toast.
		if (meteoAreas != null) {
			if (meteoAreas.size() > 0) {
				for (int i = 0; i < meteoAreas.size(); i++) {
					// Each label has the form "name, region, country". Rows are added in list
					// order, so the dialog's which index maps straight back to meteoAreas.
					arrayAdapter.add(meteoAreas.get(i).getAreaName() + ", " + meteoAreas.get(i).getAreaRegion() + ", " + meteoAreas.get(i).getAreaCountry());
				}

				builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MeteoTopics mt = new MeteoTopics(meteoAreas.get(which));
						NGRDataBase.sharedInstance(getApplicationContext()).addMeteoTopics(mt);
						mAdapter.add(mt);
						dialog.dismiss();
						// reset the editText
						mEditText.setText("");
						mEditText.clearFocus();
						// Marks the database as needing a refresh after it has gained a city.
						NGRDataBase.sharedInstance(getApplicationContext()).setNeedRefresh(true);
					}
				});
				dialogSingle = builderSingle.create();
				dialogSingle.show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.error_search_city, Toast.LENGTH_LONG).show();
			}
		}else {
			Toast.makeText(getApplicationContext(), R.string.error_search_city, Toast.LENGTH_LONG).show();
		}

	}

	private class ActionModeCallback implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// inflate contextual menu
			mode.getMenuInflater().inflate(R.menu.deletemeteo, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false means the menu is left unchanged.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean ret = false;
			SparseBooleanArray selected;
			MeteoTopics itemMeteoToDelete;
			switch (item.getItemId()) {
			case R.id.menu_delete:
				// get selected items
				selected = mAdapter.getSelectedIds();
				// Captura todos los argumentos seleccionados
				for (int i = (selected.size() - 1); i >= 0; i--) {
					if (selected.valueAt(i)) {
						itemMeteoToDelete = mAdapter.getItem(selected.keyAt(i));
						NGRDataBase.sharedInstance(getApplicationContext()).deleteTopic(itemMeteoToDelete);
						mAdapter.remove(itemMeteoToDelete);
						NGRDataBase.sharedInstance(getApplicationContext()).setNeedRefresh(true);
					}
				}
				// close action mode
				mode.finish();
				ret = true;
				break;
			default:
				break;
			}
			return ret;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// remove selection
			mAdapter.removeSelection();
			mActionMode = null;
		}
	}
}
