/*
 * Opens a screen that shows a bundled HTML licenses page in a WebView, where the action bar's home
 * button acts as back.
 */
package com.jaldavel.newsgooglereader;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.view.MenuItem;

public class LicensesActivity extends RootSherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.licenses_activity);
		getSupportActionBar().setTitle(R.string.pref_reminder_licenses);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		WebView webView = (WebView) findViewById(R.id.web_view);

		// Loads the page from the app's assets folder.
		webView.loadUrl("file:///android_asset/licenses.html");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is consumed; any other item returns false.
		boolean returnValue = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			returnValue = true;
			break;
		default:
			break;
		}

		return returnValue;
	}
}
