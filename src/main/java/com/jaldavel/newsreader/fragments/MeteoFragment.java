/*
 * Shows current weather and a short forecast for one MeteoTopics entry passed in the fragment
 * arguments. refreshData first checks the DataManager cache keyed by the topic key; on a miss or a
 * forced refresh it builds a "lat,lng" string, from device location for the "meteo" key, which
 * needs fine-location permission, or from the topic's own coordinates otherwise.
 * launchMeteoRequest then fetches JSON asynchronously with Retrofit, parses it into MeteoData,
 * caches it and calls handleResponse, which fills the views or switches to the error panel. The
 * inherited mRequestPermission and mPremissionDenied flags record the permission state and decide
 * what the retry button does.
 */
package com.jaldavel.newsreader.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaldavel.newsreader.MainActivity;
import com.jaldavel.newsreader.R;
import com.jaldavel.newsreader.data.DataManager;
import com.jaldavel.newsreader.data.Utils;
import com.jaldavel.newsreader.data.meteo.MeteoCurrentCondition;
import com.jaldavel.newsreader.data.meteo.MeteoData;
import com.jaldavel.newsreader.data.meteo.MeteoPrevision;
import com.jaldavel.newsreader.data.meteo.MeteoService;
import com.jaldavel.newsreader.data.objects.MeteoTopics;
import com.jaldavel.newsreader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsreader.views.MeteoDay;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MeteoFragment extends GeoFragment implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Arguments must be present and carry a serializable MeteoTopics under this key; onCreateView
     * reads it directly.
     */
    public static final String ARG_METEO_DATA = "meteo_data";
    private MeteoTopics mMeteoTopics;

    /**
     * Last cached or parsed data; null when handleResponse runs leads to the location error
     * message.
     */
    private MeteoData mMeteoData;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private TextView mMeteoTown;
    private TextView mMeteoImage;
    private TextView mMeteoDegrees;
    private TextView mMeteoComment;

    private TextView mMeteoHum;
    private TextView mMeteoWind;
    private TextView mMeteoCloud;
    private TextView mMeteoTemp;

    /**
     * Forecast slots filled from previsions at indexes 1 to 4; index 0 feeds the min/max line
     * instead.
     */
    private MeteoDay mDayOne;
    private MeteoDay mDayTwo;
    private MeteoDay mDayThree;
    private MeteoDay mDayFour;

    private RelativeLayout mErrorLayout;
    private Button mRetryButton;
    private ProgressBar mProgressBar;
    private TextView mErrorView;
    private ScrollView mScrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Bundle
        Bundle bundle = getArguments();
        View result = inflater.inflate(R.layout.fragment_meteo, container, false);
        mMeteoTopics = (MeteoTopics) bundle.getSerializable(ARG_METEO_DATA);
        mSwipeRefreshLayout = (SwipeRefreshLayout) result.findViewById(R.id.swipe_refresh_layout);
        mScrollView = ((ScrollView) result.findViewById(R.id.pull_refresh_scrollview));

        // Views
        mMeteoTown = (TextView) result.findViewById(R.id.meteo_town);
        mMeteoImage = (TextView) result.findViewById(R.id.meteo_image);
        mMeteoDegrees = (TextView) result.findViewById(R.id.meteo_degrees);
        mMeteoComment = (TextView) result.findViewById(R.id.meteo_comment);
        mMeteoHum = (TextView) result.findViewById(R.id.meteo_humidity_value);
        mMeteoWind= (TextView) result.findViewById(R.id.meteo_wind_value);
        mMeteoCloud = (TextView) result.findViewById(R.id.meteo_cloud_value);
        mMeteoTemp = (TextView) result.findViewById(R.id.meteo_temp_value);
        mDayOne = (MeteoDay) result.findViewById(R.id.day_1);
        mDayTwo = (MeteoDay) result.findViewById(R.id.day_2);
        mDayThree = (MeteoDay) result.findViewById(R.id.day_3);
        mDayFour = (MeteoDay) result.findViewById(R.id.day_4);

        // Error view
        mErrorLayout = (RelativeLayout) result.findViewById(R.id.error_layout);
        mRetryButton= (Button) result.findViewById(R.id.error_button);
        mErrorView = (TextView)result.findViewById(R.id.error_textview);
        mProgressBar = (ProgressBar)result.findViewById(R.id.progress);

        // ClimaCon Icon
        final Typeface climaConIcon = Typeface.createFromAsset(getActivity().getAssets(), "Climacons.ttf");
        // The Climacons font lets the weather icon be drawn as text, from strings found in
        // meteo_icon_ resources.
        mMeteoImage.setTypeface(climaConIcon);

        // Start in the loading state until refreshData, run from onResume, shows data or an error.
        showLoader(true);

        // Swipe view
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Retry
        mRetryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // Retry has three modes: ask for the permission again, open the app's settings
                // once it was denied, or otherwise force a new fetch.
                if (mRequestPermission)
                {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_PERMISSION_LOCATION);
                }
                else if (mPremissionDenied)
                {
                    startInstalledAppDetailsActivity(getActivity());
                }
                else
                {
                    showLoader(true);
                    refreshData(true);
                }
            }
        });

        return result;
    }

    @Override
    public void onResume()
    {
        // Not forced, so cached data is shown without a network call when present.
        refreshData(false);
        super.onResume();
    }

    private void refreshData(boolean forceRefresh)
    {
        // Read from the cache even when forcing, so a forced fetch that fails to parse or to
        // connect falls back to the cached data.
        mMeteoData = DataManager.sharedInstance().getMeteoData(mMeteoTopics.getKey());

        // Do we have data? if yes show them
        if (mMeteoData != null && !forceRefresh)
        {
            handleResponse();
            // if not, get them from WS
        }
        else
        {
            // Location
            String location = "";
            // Only the "meteo" key, compared ignoring case, uses device location; any other topic
            // uses its stored coordinates.
            if (mMeteoTopics.getKey().equalsIgnoreCase("meteo"))
            {
                if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    mErrorView.setText(R.string.location_permission_explain);
                    mRetryButton.setText(R.string.grant_location_permission);
                    // The flag makes the retry button request the permission instead of
                    // refetching.
                    mRequestPermission = true;
                    showError();
                    return;
                }
                location = getLatLng();
            }
            else
            {
                // For example latitude 48.85 and longitude 2.35 give "48.85,2.35".
                location = String.valueOf(mMeteoTopics.getLat()) + "," + String.valueOf(mMeteoTopics.getLng());
            }

            // A null or empty location is shown as the location error instead of sending a
            // request.
            if (location != null && location.length() > 0)
            {
                launchMeteoRequest(location);
            }
            else
            {
                showError(500);
            }

        }
    }

    private String getLatLng()
    {
        Location location = MainActivity.getLastKnownLocation(getActivity());
        // Falls back to the location saved in preferences when none is known, which may itself be
        // null or empty; callers check for that.
        return location == null ? NGRSharedPreference.sharedInstance().getLastKnownLocation(getActivity()) : location.getLatitude() + "," + location.getLongitude();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // When grantResults is empty the state is left unchanged apart from the super call.
        if (grantResults.length > 0 && getActivity() != null)
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // Refresh the activity's location first so getLatLng can pick up a fix now that
                // access is granted.
                if (getActivity() instanceof MainActivity)
                {
                    ((MainActivity) getActivity()).updateLocation(getActivity(), true);
                }
                String location = getLatLng();
                mRequestPermission = false;
                if (location != null && location.length() > 0)
                {
                    launchMeteoRequest(location);
                }
                else
                {
                    showError(500);
                }
            }
            else if (grantResults[0] == PackageManager.PERMISSION_DENIED)
            {
                mRequestPermission = false;
                // Both branches below set the same texts; the denied flag is what makes retry open
                // the app details screen.
                mPremissionDenied = true;
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    mErrorView.setText(R.string.location_permission_explain);
                    mRetryButton.setText(R.string.grant_location_permission);
                }
                else
                {
                    mErrorView.setText(R.string.location_permission_explain);
                    mRetryButton.setText(R.string.grant_location_permission);
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void launchMeteoRequest(final String location)
    {
        // MeteoData builds the request path from the location, and the service resolves it against
        // the fixed base URL.
        String meteoUrl = MeteoData.getFullMeteoUrl(location);
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.worldweatheronline.com/").build();
        MeteoService service = retrofit.create(MeteoService.class);
        Call<ResponseBody> call = service.getWeather(meteoUrl);
        // enqueue runs the call off the main thread; on Android, Retrofit delivers these callbacks
        // on the main thread, so they can touch views.
        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                try
                {
                    // body() can be null for an unsuccessful response, which the
                    // NullPointerException catch covers; after any of these errors mMeteoData
                    // keeps the value refreshData loaded.
                    JSONObject mainObject = new JSONObject(response.body().string());
                    mMeteoData = new MeteoData(mainObject);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
                // Caches whatever mMeteoData now holds, fresh, previously cached or null.
                DataManager.sharedInstance().setMeteoData(mMeteoTopics.getKey(), mMeteoData);
                handleResponse();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                // On network failure the current mMeteoData is shown: cached data on a forced
                // refresh, otherwise null and the location error.
                handleResponse();
            }
        });
    }

    private void handleResponse()
    {
        // The callback may arrive after the fragment is detached, when there is no activity for
        // resources or preferences.
        if (getActivity() == null)
            return;

        if (mMeteoData != null)
        {
            showData();

            String town = "";
            // Town name priority: the last city for the "meteo" key, then the API area name, then
            // the topic title, then the last city again.
            if (mMeteoTopics != null && mMeteoTopics.getKey() != null && mMeteoTopics.getKey().equalsIgnoreCase("meteo"))
            {
                town = MainActivity.getLastCityLocation(getActivity(), false);
            }
            else if (mMeteoData.getMeteoArea() != null && mMeteoData.getMeteoArea().getAreaName() != null)
            {
                town = mMeteoData.getMeteoArea().getAreaName();
            }
            else if (mMeteoTopics != null && mMeteoTopics.getTitle() != null)
            {
                town = mMeteoTopics.getTitle();
            }
            else if (town.length() <= 0)
            {
                town = MainActivity.getLastCityLocation(getActivity(), false);
            }

            mMeteoTown.setText(town);

            int unitTemp = NGRSharedPreference.sharedInstance().getTempUnit(getActivity());
            int unitWind = NGRSharedPreference.sharedInstance().getWindUnit(getActivity());
            MeteoCurrentCondition currentCondition = mMeteoData.getCurrentCondition();

            // Without a weather code the comment and icon lookups cannot run, so the generic error
            // is shown.
            if (currentCondition == null || currentCondition.getWeatherCode() == null)
            {
                showError(0);
                return;
            }

            String temp = "";
            // When the temp unit is 1 the Fahrenheit value is used; otherwise the Celsius value,
            // or an empty string if it is null.
            if (currentCondition.getTempC() != null)
            {
                temp = currentCondition.getTempC();
            }
            if (temp != null && unitTemp == 1)
            {
                temp = currentCondition.getTempF();
            }
            String wind = "";
            // If the km/h value is null, wind stays empty whatever the unit; otherwise unit 1
            // switches to the mph value.
            if (currentCondition.getWindspeedKmph() != null)
            {
                wind = currentCondition.getWindspeedKmph() + " km/h";
                if (unitWind == 1)
                {
                    wind = currentCondition.getWindspeedMiles() + " mph";
                }
            }

            mMeteoDegrees.setText(temp + "°");

            // The code is looked up as a string resource name, for example code 200 reads
            // meteo_code_200; null means no such resource and the unknown-code text is used.
            String weatherComment = Utils.getStringResourceByName("meteo_code_" + currentCondition.getWeatherCode(), getActivity());
            if (weatherComment != null)
            {
                mMeteoComment.setText(weatherComment);
            }
            else
            {
                mMeteoComment.setText(R.string.meteo_code_unknown);
            }
            String weatherIcon = Utils.getStringResourceByName("meteo_icon_" + currentCondition.getWeatherCode(), getActivity());
            if (weatherIcon != null)
            {
                mMeteoImage.setText(weatherIcon);
            }
            else
            {
                mMeteoImage.setText("l");
            }
            mMeteoWind.setText(wind);
            mMeteoHum.setText(currentCondition.getHumidity() + " %");
            mMeteoCloud.setText(currentCondition.getCloudCover() + " %");

            // Temperatures
            if (mMeteoData.getMeteoPrevisions() != null && mMeteoData.getMeteoPrevisions().size() > 0)
            {
                // Index 0 supplies the first forecast's min and max, with unit 1 selecting the
                // Fahrenheit getters.
                String minTemp = unitTemp != 1 ? mMeteoData.getMeteoPrevisions().get(0).getTempMinC() : mMeteoData.getMeteoPrevisions().get(0).getTempMinF();
                String maxTemp = unitTemp != 1 ? mMeteoData.getMeteoPrevisions().get(0).getTempMaxC() : mMeteoData.getMeteoPrevisions().get(0).getTempMaxF();
                mMeteoTemp.setText(minTemp + "° / " + maxTemp + "°");
                // Each slot is filled only if its index exists; with three previsions, day one and
                // day two are set and days three and four keep whatever they showed before.
                if (mMeteoData.getMeteoPrevisions().size() > 1)
                {
                    mDayOne.setData(mMeteoData.getMeteoPrevisions().get(1));
                }
                if (mMeteoData.getMeteoPrevisions().size() > 2)
                {
                    mDayTwo.setData(mMeteoData.getMeteoPrevisions().get(2));
                }
                if (mMeteoData.getMeteoPrevisions().size() > 3)
                {
                    mDayThree.setData(mMeteoData.getMeteoPrevisions().get(3));
                }
                if (mMeteoData.getMeteoPrevisions().size() > 4)
                {
                    mDayFour.setData(mMeteoData.getMeteoPrevisions().get(4));
                }
            }
        }
        else
        {
            showError(500);
        }
    }

    private void showLoader(boolean forceShow)
    {
        // Shown when forced, or when the content is hidden anyway, so a refresh over visible data
        // keeps that data on screen.
        if (forceShow || mScrollView.getVisibility() == View.GONE)
        {
            mErrorLayout.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mErrorView.setVisibility(View.GONE);
            mRetryButton.setVisibility(View.GONE);
            mScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * 500 selects the location error text; any other value shows the generic error.
     */
    private void showError(int error)
    {
        showError();
        if (error == 500)
        {
            mErrorView.setText(R.string.meteo_error_loc);
            mRetryButton.setText(R.string.retry);
        }
        else
        {
            mErrorView.setText(R.string.error_occured);
            mRetryButton.setText(R.string.retry);
        }
    }

    protected void showError()
    {
        // Stops the swipe spinner so it does not keep spinning over the error panel.
        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.VISIBLE);
        mRetryButton.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.GONE);
    }

    private void showData()
    {
        mSwipeRefreshLayout.setRefreshing(false);
        mScrollView.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh()
    {
        // A swipe always bypasses the cache and fetches again.
        refreshData(true);
    }
}
