/*
 * Shows the current weather and a short forecast for one weather topic, which comes from the
 * fragment arguments. Data is read first from the DataManager cache under the topic key. When the
 * cache is empty or a refresh is forced, coordinates are worked out and a Volley JSON request is
 * queued; its parsed result is cached and then drawn by handleResponse. The content scroll view
 * and the error layout take turns on screen through showLoader, showError and showData. Views are
 * bound in onCreateView, so every other method needs it to have run first.
 */
package com.jaldavel.newsgooglereader.fragments;

import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jaldavel.newsgooglereader.MainActivity;
import com.jaldavel.newsgooglereader.NewsGoogleReaderApp;
import com.jaldavel.newsgooglereader.R;
import com.jaldavel.newsgooglereader.data.DataManager;
import com.jaldavel.newsgooglereader.data.Utils;
import com.jaldavel.newsgooglereader.data.meteo.MeteoCurrentCondition;
import com.jaldavel.newsgooglereader.data.meteo.MeteoData;
import com.jaldavel.newsgooglereader.data.meteo.MeteoPrevision;
import com.jaldavel.newsgooglereader.data.objects.MeteoTopics;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsgooglereader.views.MeteoDay;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.json.JSONException;
import org.json.JSONObject;

public class MeteoFragment extends SherlockFragment {
	/**
	 * Argument key for a serializable MeteoTopics; its key, title and coordinates drive every
	 * cache lookup and request.
	 */
	public static final String ARG_METEO_DATA = "meteo_data";
	/**
	 * Weather data last read from the cache or the network; a failed request can redraw it instead
	 * of showing an error.
	 */
	private MeteoData mMeteoData;
	private MeteoTopics mMeteoTopics;
	private PullToRefreshScrollView mScrollView;
	
	/**
	 * Forecast views for the days after today, filled from forecast entries 1 to 4.
	 */
	private MeteoDay mDayOne;
	private MeteoDay mDayTwo;
	private MeteoDay mDayThree;
	private MeteoDay mDayFour;
	
	private TextView mMeteoTown;
	/**
	 * Shows the weather as a text glyph rather than an image, which is why it gets the icon font
	 * below.
	 */
	private TextView mMeteoImage;
	private TextView mMeteoDegrees;
	private TextView mMeteoComment;
	private TextView mMeteoHum;
	private TextView mMeteoWind;
	private TextView mMeteoCloud;
	private TextView mMeteoTemp;
	
	private Button mRetryButton;
	private TextView mErrorView;
	private ProgressBar mProgressBar;
	private RelativeLayout mErrorLayout;

	/**
	 * Binds every view and switches to the loading state. Both pull-to-refresh and retry are wired
	 * to a forced reload, while the first load waits for onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_meteo, container, false);
		mMeteoTopics = (MeteoTopics) getArguments().getSerializable(ARG_METEO_DATA);
		
		mScrollView = ((PullToRefreshScrollView) rootView.findViewById(R.id.pull_refresh_scrollview));
		mMeteoTown = (TextView) rootView.findViewById(R.id.meteo_town);
		mMeteoImage = (TextView) rootView.findViewById(R.id.meteo_image);
		mMeteoDegrees = (TextView) rootView.findViewById(R.id.meteo_degrees);
		mMeteoComment = (TextView) rootView.findViewById(R.id.meteo_comment);
		mMeteoHum = (TextView) rootView.findViewById(R.id.meteo_humidity_value);
		mMeteoWind = (TextView) rootView.findViewById(R.id.meteo_wind_value);
		mMeteoCloud = (TextView) rootView.findViewById(R.id.meteo_cloud_value);
		mMeteoTemp = (TextView) rootView.findViewById(R.id.meteo_temp_value);
		
		mDayOne = (MeteoDay) rootView.findViewById(R.id.day_1);
		mDayTwo = (MeteoDay) rootView.findViewById(R.id.day_2);
		mDayThree = (MeteoDay) rootView.findViewById(R.id.day_3);
		mDayFour = (MeteoDay) rootView.findViewById(R.id.day_4);
		
		mErrorLayout = (RelativeLayout) rootView.findViewById(R.id.error_layout);
		mRetryButton = (Button) rootView.findViewById(R.id.error_button);
		mErrorView = (TextView) rootView.findViewById(R.id.error_textview);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress);
		
		// Weather icons are glyphs of the Climacons font
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Climacons.ttf");
		mMeteoImage.setTypeface(font);
		showLoader(true);
		
		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-to-refresh keeps the content on screen while it reloads, and its indicator
				// runs until showData or showError ends it; retry shows the full loader first.
				refreshData(true);
			}
		});
		
		mRetryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLoader(true);
				refreshData(true);
			}
		});
		return rootView;
	}
	
	@Override
	public void onResume() {
		// Each time the fragment resumes, cached data for the topic is redrawn without a network
		// call; a request goes out only when the cache is empty.
		refreshData(false);
		super.onResume();
	}
	
	/**
	 * force skips the cache check. Coordinates are sent as "lat,lng": the topic key "meteo" (in
	 * any case) uses the device's last known location and then the one saved in preferences, while
	 * other topics carry fixed coordinates. For example, 48.85 and 2.35 give "48.85,2.35".
	 */
	private void refreshData(boolean force) {
		mMeteoData = DataManager.sharedInstance().getMeteoData(mMeteoTopics.getKey());
		if(mMeteoData == null || force) {
			String lat_lng = "";
			if(mMeteoTopics.getKey().equalsIgnoreCase("meteo")) {
				Location loc = MainActivity.getLastKnownLocation(getSherlockActivity());
				if (loc == null) {
					lat_lng = NGRSharedPreference.sharedInstance().getLastKnownLocation(getSherlockActivity());
				} else {
					lat_lng = loc.getLatitude() + "," + loc.getLongitude();
				}
			} else {
				lat_lng = mMeteoTopics.getLat() + "," + mMeteoTopics.getLng();
			}
			// With no usable coordinate string, code 500 shows the location error and no request
			// is sent.
			if(lat_lng != null && lat_lng.length() > 0){
				launchMeteoRequest(lat_lng);
			} else {
				showError(500);
			}
		} else {
			handleResponse();
		}
	}
	
	/**
	 * Queues the request on the app-wide Volley queue. Volley calls both listeners later on the
	 * main thread.
	 */
	private void launchMeteoRequest(String latLng) {
		JsonObjectRequest request = new JsonObjectRequest(MeteoData.getMeteoUrl(latLng), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if(response != null) {
						try {
							VolleyLog.v("Response:%n %s", response.toString(4));
							// The result is parsed, then cached under the topic key, then drawn,
							// so a later refreshData(false) finds it without a new request.
							mMeteoData = new MeteoData(response);
							DataManager.sharedInstance().setMeteoData(mMeteoTopics.getKey(), mMeteoData);
							handleResponse();
						} catch (JSONException e) {
							e.printStackTrace();
							// A body that fails to parse gets the generic error, not the location
							// one.
							showError(0);
						}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
						// With no weather stored, this is a network error, not a location one.
						if (mMeteoData != null) {
							handleResponse();
						} else {
							showError(0);
						}
					}
				});
		NewsGoogleReaderApp.getInstance().addToRequestQueue(request);
	}
	
	/**
	 * Does nothing when the fragment has no activity, because the resources and preferences it
	 * reads need one. Missing data shows the location error (500), and data without a current
	 * weather code shows the generic error.
	 */
	private void handleResponse() {
		if (getSherlockActivity() != null) {
			if(mMeteoData != null) {
				showData();
				String town = "";
				// Town name order: the last city for the device-location topic, else the area name
				// from the response, else the topic title, else the last city.
				if(mMeteoTopics != null && mMeteoTopics.getKey() != null && mMeteoTopics.getKey().equalsIgnoreCase("meteo")) {
					town = MainActivity.getLastCityLocation(getSherlockActivity());
				}else if(mMeteoData.getMeteoArea() != null && mMeteoData.getMeteoArea().getAreaName() != null) {
					town = mMeteoData.getMeteoArea().getAreaName();
				} else if(mMeteoTopics != null && mMeteoTopics.getTitle() != null) {
					town = mMeteoTopics.getTitle();
				} else if(town.length() <= 0){
					town = MainActivity.getLastCityLocation(getSherlockActivity());
				}
				mMeteoTown.setText(town);
				// A unit value of 1 selects Fahrenheit or miles per hour; any other value keeps
				// Celsius and km/h.
				int tempUnit = NGRSharedPreference.sharedInstance().getTempUnit(getActivity());
				int windUnit = NGRSharedPreference.sharedInstance().getWindUnit(getActivity());
				
				MeteoCurrentCondition current = mMeteoData.getCurrentCondition();
				if(current != null && current.getWeatherCode() != null) {
					String tempC = "";
					if(current.getTempC() != null) {
						tempC = current.getTempC();
					}
					// With tempUnit 1 the Fahrenheit reading replaces the Celsius one, even when
					// no Celsius value was present.
					if(tempC != null && tempUnit == 1) {
						tempC = current.getTempF();
					}
					String wind = "";
					// Wind stays empty when no km/h value exists, even if a miles value does.
					if(current.getWindspeedKmph() != null) {
						wind = current.getWindspeedKmph() + " km/h";
						if(windUnit == 1) {
							wind = current.getWindspeedMiles();
							wind += " mph";
						}
					}
					mMeteoDegrees.setText(tempC + "°" );
					// Weather codes map to string resources by name suffix: code 113, for example,
					// reads meteo_code_113 and meteo_icon_113. An unknown code falls back to a
					// generic text and a default glyph.
					String meteoCode = Utils.getStringResourceByName("meteo_code_" + current.getWeatherCode(), getActivity());
					if(meteoCode != null) {
						mMeteoComment.setText(meteoCode);
					} else {
						mMeteoComment.setText(R.string.meteo_code_unknown);
					}
					String meteoIcon = Utils.getStringResourceByName("meteo_icon_" + current.getWeatherCode(), getActivity());
					if(meteoIcon != null) {
						mMeteoImage.setText(meteoIcon);
					} else {
						mMeteoImage.setText("l");
					}
					mMeteoWind.setText(wind);
					mMeteoHum.setText(current.getHumidity() + " %");
					mMeteoCloud.setText(current.getCloudCover() + " %");
					
					// Forecast entry 0 is taken as today and gives the min / max line.
					if(mMeteoData.getMeteoPrevisions() != null && mMeteoData.getMeteoPrevisions().size() > 0) {
						String tempMin = mMeteoData.getMeteoPrevisions().get(0).getTempMinC();
						if(tempUnit == 1) {
							tempMin = mMeteoData.getMeteoPrevisions().get(0).getTempMinF();
						}
						String tempMax = mMeteoData.getMeteoPrevisions().get(0).getTempMaxC();
						if(tempUnit == 1) {
							tempMax = mMeteoData.getMeteoPrevisions().get(0).getTempMaxF();
						}
						mMeteoTemp.setText(tempMin + "° / " + tempMax + "°");
						
						// A shorter forecast fills only the first day views.
						MeteoDay[] days = { mDayOne, mDayTwo, mDayThree, mDayFour };
						// With 3 entries, i takes the values 1 and 2 and fills days[0] and
						// days[1]. With 6 entries, i stops at 4 once all four views are filled.
						for (int i = 1; i <= days.length && i < mMeteoData.getMeteoPrevisions().size(); i++) {
							days[i - 1].setData(mMeteoData.getMeteoPrevisions().get(i));
						}
					}
				} else {
					showError(0);
				}
			} else {
				showError(500);
			}
		}
	}
	
	/**
	 * Replaces the content with the spinner and hides the error text and retry button. With force
	 * false it acts only when the content is already hidden.
	 */
	private void showLoader(boolean force) {
		if (force || mScrollView.getVisibility() == View.GONE) {
			mErrorLayout.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mErrorView.setVisibility(View.GONE);
			mRetryButton.setVisibility(View.GONE);
			mScrollView.setVisibility(View.GONE);
		}
	}

	/**
	 * Ends any running pull-to-refresh before hiding the content, then shows the message with a
	 * retry button. Code 500 means no usable location; every other code gets the generic text.
	 */
	private void showError(int errorCode) {
		mScrollView.onRefreshComplete();
		mProgressBar.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.VISIBLE);
		mErrorView.setVisibility(View.VISIBLE);
		mRetryButton.setVisibility(View.VISIBLE);
		mScrollView.setVisibility(View.GONE);
		if(errorCode == 500) {
			mErrorView.setText(R.string.meteo_error_loc);
		} else {
			mErrorView.setText(R.string.error_occured);
		}
	}

	/**
	 * Ends the pull-to-refresh animation and shows the content in place of the loading or error
	 * state.
	 */
	private void showData() {
		mScrollView.onRefreshComplete();
		mScrollView.setVisibility(View.VISIBLE);
		mErrorLayout.setVisibility(View.GONE);
	}
}
