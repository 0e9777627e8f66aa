/*
 * Hosts the app's main screen: a ViewPager of topic tabs built from the topics database, a left
 * drawer panel listing the same topics, an ad banner placed over the bottom of the pager, and
 * action-bar search. onCreate takes snapshots of settings; onPostCreate then builds the tabs,
 * selects one, starts the banner, binds the schedule client and may queue drawer peeks, and
 * onPostResume may queue the rating popup. Intents from notifications and widgets choose the tab
 * or open an article. Returning from settings reschedules the reminder and restarts the activity
 * when a setting that shapes the tabs or look has changed. Static helpers cache the device
 * location, city and region for the whole process.
 */
package com.jaldavel.newsgooglereader;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.jaldavel.newsgooglereader.adapter.TabsAdapter;
import com.jaldavel.newsgooglereader.data.BitmapLruCache;
import com.jaldavel.newsgooglereader.data.DataManager;
import com.jaldavel.newsgooglereader.data.objects.RSSItem;
import com.jaldavel.newsgooglereader.data.objects.Topics;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsgooglereader.data.sharedpref.ReminderUtils;
import com.jaldavel.newsgooglereader.data.sql.NGRDataBase;
import com.jaldavel.newsgooglereader.fragments.MeteoFragment;
import com.jaldavel.newsgooglereader.fragments.NewsListFragment;
import com.jaldavel.newsgooglereader.fragments.RatingDialogFragment;
import com.jaldavel.newsgooglereader.fragments.TimePickerDialogFragment;
import com.jaldavel.newsgooglereader.service.ScheduleClient;
import com.crittercism.app.Crittercism;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the listener for the tab adapter, search view, banner ad, time picker, schedule client,
 * rating dialog and drawer panel, so each of those reports back to this activity.
 */
public class MainActivity extends RootSherlockFragmentActivity implements TabsAdapter.OnSwipe, SearchView.OnQueryTextListener,
        AdListener, TimePickerDialogFragment.TimePickerInterface,  ScheduleClient.ScheduleClientListener, RatingDialogFragment.RatingBarInterface, LeftPanelView.DragNDropDrawerListener, LeftPanelView.LeftPanelViewListener {

    /**
     * Request code for the settings screen, matched in onActivityResult.
     */
    private static final int RESULT_SETTINGS = 1;
    /**
     * Request code whose result makes onActivityResult call the drawer panel's onDismiss(true).
     */
    public static final int RESULT_PANEL = 2;

    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    private ViewPager mPager;
    private TabsAdapter adapter;
    /**
     * Static so the next instance sees it: set true when state is saved and false again on
     * restore. onDestroy clears the shared caches only while it is false.
     */
    private static boolean onOrientationChanged = false;
    /**
     * Link of the last article opened from an intent's WEBVIEW_ARTICLE extra.
     */
    private static String lastNotifUrl = null;
    /**
     * meteoEnabled, lastTextSize and mPreviousEditionCode are snapshots of settings taken in
     * onCreate. onActivityResult restarts the activity when a stored value differs from its
     * snapshot.
     */
    private static boolean meteoEnabled = true;
    private static int lastTextSize;
    /**
     * Banner height, and pager height minus that banner height, both in pixels and measured once
     * by PagerListener. onPageScrolled does nothing while either is still zero.
     */
    private static int sBannerHeight;
    private static float sPagerHeight;
    /**
     * interShowed and interInit gate CheckInter, which stops the interstitial load only when it
     * was started but never shown.
     */
    private InterstitialAd mInterstitial;
    private boolean interShowed;
    private boolean interInit;
    private Handler mHandler;
    private MenuItem mSearchView;
    private ScheduleClient scheduleClient;
    private RatingDialogFragment mRatingDialogFragment;
    protected DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Topics as last read from the database by recreateTabs, in tab order.
     */
    private ArrayList<Topics> mTopics;
    private LeftPanelView mDrawerPanel;
    /**
     * Timestamps and pixel coordinates for the synthetic touches of peekDrawer; the point lies one
     * pixel from the drawer layout's left edge.
     */
    private long downTime;
    private long eventTime;
    private int x = 1;
    private int y = 100;
    private String mPreviousEditionCode;
    /**
     * True while the user has not voted in the current session; it selects the ideas menu.
     */
    private boolean showIdeas;
    /**
     * Process-wide caches filled by the static location helpers and shared by every instance.
     */
    private static String sCity;
    private static String sLocality;
    private static Location sLocation;
    /**
     * Theme returned by initTheme in onCreate, compared with the current theme after settings
     * close.
     */
    private NGRSharedPreference.ENUM_THEME previousTheme;
    /**
     * Tab to select. Drawer clicks and widget intents set it, and selectItem applies it.
     */
    private int mSelectedTab = 0;

    /**
     * One-shot layout listener. It waits for the first layout that gives the pager a height,
     * stores the pager height minus one banner height, and removes itself. It then places the
     * banner with that value as its top margin, so the banner sits over the pager's bottom band.
     * For example, a 1000 px pager and a 50 px banner give a 950 px top margin.
     */
    private ViewTreeObserver.OnGlobalLayoutListener PagerListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (mPager != null && mPager.getMeasuredHeight() > 0 && getApplicationContext() != null) {
                sPagerHeight = mPager.getMeasuredHeight();
                sBannerHeight = (int) getApplicationContext().getResources().getDimension(R.dimen.ad_banner_height);
                sPagerHeight -= sBannerHeight;
                // removeOnGlobalLayoutListener exists only from Jelly Bean on, so older releases
                // need the earlier method name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                if (mAdLayout != null) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mAdLayout.getLayoutParams();
                    // Falls back to full width and banner height when the view has no params yet.
                    // The cast assumes the banner's parent is a FrameLayout.
                    if (lp == null) {
                        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) getApplicationContext().getResources().getDimension(R.dimen.ad_banner_height));
                    }
                    lp.topMargin = (int) sPagerHeight;
                    mAdLayout.setLayoutParams(lp);
                }
            }
        }
    };

    /**
     * Stops an interstitial that began loading but was never shown, and clears both flags. onPause
     * removes this runnable from the handler.
     */
    private Runnable CheckInter = new Runnable() {
        @Override
        public void run() {
            if (interInit && !interShowed && mInterstitial != null) {
                mInterstitial.stopLoading();
                interInit = false;
                interShowed = false;
            }
        }
    };

    /**
     * Returns the newest cached fix without requesting a new one. It tries the network provider's
     * last location first, the GPS one only if that is null, and finally the best provider for
     * fine accuracy, chosen among enabled and disabled providers alike. It may return null.
     */
    public static Location getLocation(Context context) {
        Location result = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!isGPSEnabled && !isNetworkEnabled) {
                // Do nothing
            } else {
                // First get location from Network Provider
                if (isNetworkEnabled) {
                    Log.d("Network", "Network Enabled");
                    if (manager != null) {
                        result = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }

                }
                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled) {
                    if (result == null) {
                        if (manager != null) {
                            result = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the provider lookup, such as a missing location permission, is
            // printed, and the result stays as found so far.
            e.printStackTrace();
        }

        // This fallback runs outside the try, so an exception from it reaches the caller.
        if(result == null) {
            LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);

            String provider = locManager.getBestProvider(criteria, false);
            if (provider != null) {
                result = locManager.getLastKnownLocation(provider);
            }
        }
        return result;
    }

    /**
     * Reads the location once and keeps it in sLocation for the rest of the process. The value is
     * persisted only when found, and a null result is retried on the next call.
     */
    public static Location getLastKnownLocation(Context context) {
       if(sLocation == null) {
           sLocation = getLocation(context);
           if(sLocation != null) {
               NGRSharedPreference.sharedInstance().setLaskKnownLocation(context, sLocation);
           }
       }
        return sLocation;
    }

    /**
     * Resolves the city name by reverse geocoding the cached location. It geocodes again while the
     * cached city is null, empty or equal to the second entry of the topic_array resource. That
     * entry is also the last-resort value, so a placeholder gets replaced once a location appears.
     * Otherwise it falls back to the stored city, then to that resource entry.
     */
    public static String getLastCityLocation(Context context) {
        if(sCity == null || sCity.equalsIgnoreCase("") || sCity.equalsIgnoreCase(context.getResources().getStringArray(R.array.topic_array)[1])) {
            if(sLocation == null) {
                sLocation = getLastKnownLocation(context);
            }
            if(sLocation != null) {
                Geocoder gcd = new Geocoder(context, Locale.getDefault());
                List<Address> addresses;
                try {
                    // Asks for a single address. An IOException from the geocoder leaves the city
                    // as it was.
                    addresses = gcd.getFromLocation(sLocation.getLatitude(),
                            sLocation.getLongitude(), 1);
                    if (addresses.size() > 0) {
                        // getLocality can return null, and that null is stored too; the fallback
                        // below then applies.
                        sCity = addresses.get(0).getLocality();
                        NGRSharedPreference.sharedInstance().setLaskKnownCity(context, sCity);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // From here on sCity is non-null: either the stored city or, when none is stored, the
        // resource entry.
        if(sCity == null) {
            sCity = NGRSharedPreference.sharedInstance().getLastKnownCity(context);
            if(sCity == null || sCity.length() <= 0) {
                sCity = context.getResources().getStringArray(R.array.topic_array)[1];
            }
        }

        return sCity;
    }

    /**
     * Works like getLastCityLocation but for the region. Only a null value triggers geocoding, and
     * there is no resource fallback, so this can return null.
     */
    public static String getLastLocalityLocation(Context context) {
        if(sLocality == null) {
            if(sLocation == null) {
                sLocation = getLastKnownLocation(context);
            }
            if(sLocation != null) {
                Geocoder gcd = new Geocoder(context, Locale.getDefault());
                List<Address> addresses;
                try {
                    addresses = gcd.getFromLocation(sLocation.getLatitude(),
                            sLocation.getLongitude(), 1);
                    if (addresses.size() > 0) {
                        // Prefers the administrative area. Without one, the first two characters
                        // of the postal code are used, so 12345 gives 12.
                        sLocality = addresses.get(0).getAdminArea();
                        if(sLocality == null) {
                            sLocality = addresses.get(0).getPostalCode();
                            if(sLocality != null && sLocality.length() > 2) {
                                sLocality = sLocality.substring(0,2);
                            }
                        }
                        // Stored even when the value is null.
                        NGRSharedPreference.sharedInstance().setLaskKnownLocality(context, sLocality);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if(sLocality == null) {
            sLocality =  NGRSharedPreference.sharedInstance().getLastKnownLocality(context);
        }

        return sLocality;
    }

    /**
     * Logs the popup to analytics and shows the rating dialog with this activity as its callback.
     * Any exception while showing is printed, and the popup is skipped for this run.
     */
    private Runnable ShowPopupRating = new Runnable() {
        @Override
        public void run() {
            try {
                if(mGaTracker != null) {
                    mGaTracker.sendEvent("rate", "show_popup", "", null);
                }
                mRatingDialogFragment = new RatingDialogFragment();
                mRatingDialogFragment.setInterface(MainActivity.this);
                mRatingDialogFragment.show(getSupportFragmentManager(), "RatingDialogFragment");
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Takes snapshots of settings, finds the pager, drawer and banner container, wires the drawer
     * toggle and sets up analytics. It then handles the launching intent without selecting a tab,
     * since onPostCreate does that once the tabs exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate and setContentView; the returned theme is kept for the change
        // check in onActivityResult.
        previousTheme = NGRSharedPreference.sharedInstance().initTheme(getApplicationContext());

        super.onCreate(savedInstanceState);

        Crittercism.init(getApplicationContext(), getString(R.string.crittercism_id));

        setContentView(R.layout.activity_main);

        meteoEnabled = NGRSharedPreference.sharedInstance().isMeteoEnable(getApplicationContext());
        lastTextSize = NGRSharedPreference.sharedInstance().getTextSize(getApplicationContext());
        mPreviousEditionCode = NGRSharedPreference.sharedInstance().getEditionCode(getApplicationContext());

        mHandler = new Handler();

        mPager = (ViewPager) findViewById(R.id.main_pager);
        adapter = new TabsAdapter(this, mPager);

        // The action bar's starting title is kept as the title shown while the drawer is open.
        mTitle = mDrawerTitle = getSupportActionBar().getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerPanel = (LeftPanelView) findViewById(R.id.left_drawer);
        mDrawerPanel.setDragNDropDrawerListener(this);
        mDrawerPanel.setListener(this);
        mDrawerPanel.setFragmentActivity(this);

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {

            // Restores the current tab title, then lets the panel hide its buttons and refresh
            // quietly after any edits made while it was open.
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                mDrawerPanel.hideButtonsIfNeeded();
                mDrawerPanel.silentRefresh();
            }

            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        // Creates the shared bitmap cache up front.
        BitmapLruCache.sharedInstance();

        mAdLayout = (FrameLayout) findViewById(R.id.ad_content);
        // Stays hidden until onReceiveAd reports a loaded banner.
        mAdLayout.setVisibility(View.GONE);
        EasyTracker.getInstance().setContext(this);
        // Sets the inherited analytics fields before handleIntent, which sends events through
        // mGaTracker.
        mGaInstance = GoogleAnalytics.getInstance(this);
        mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));

        handleIntent(getIntent(), false);
    }

    /**
     * Runs after onCreate. It hooks up drawer clicks and the toggle, builds the tabs from the
     * database, and registers PagerListener, which can only measure once the pager is laid out.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerPanel.setItemCLickListener(new DrawerItemClickListener());
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        recreateTabs();

        mPager.getViewTreeObserver().addOnGlobalLayoutListener(PagerListener);

        showTabsNav();
        // Only on a fresh start; after a restore the pager keeps its restored page.
        if (savedInstanceState == null) {
            selectItem(mSelectedTab);
        }

        // The banner is built only when the data manager allows ads. It starts loading before it
        // is attached and stays hidden until onReceiveAd.
        if(DataManager.sharedInstance().loadAd()) {
            mAdLayout.setVisibility(View.GONE);
            adViewAdMob = new AdView(this, AdSize.BANNER, getString(R.string.admob_publisher_id));
            adViewAdMob.loadAd(new AdRequest());
            adViewAdMob.setAdListener(this);
            mAdLayout.removeAllViews();
            mAdLayout.addView(adViewAdMob);
        }

        // Binding reports back through onScheduleClientBinded, and onStop unbinds.
        scheduleClient = new ScheduleClient(this, this);
        scheduleClient.doBindService();
        mDrawerToggle.syncState();

        // When the preference asks for the hint, two peeks are queued at 2 s and 3.5 s and the
        // session is counted. onPause removes any peek not yet run.
        if(NGRSharedPreference.sharedInstance().displayDrawerAnim(getApplicationContext())) {
            mHandler.postDelayed(PeekDrawer, 2000);
            mHandler.postDelayed(PeekDrawer, 3500);
            NGRSharedPreference.sharedInstance().addDrawerSession(getApplicationContext());
        }
    }

    /**
     * Simulates a press held near the drawer's left edge: an ACTION_DOWN at (x, y), then an
     * ACTION_UP 800 ms later. DrawerLayout answers a held edge touch by peeking the drawer out,
     * and the release lets it close again. With the delays set in onPostCreate, the presses span
     * 2.0 to 2.8 s and 3.5 to 4.3 s.
     */
    protected void peekDrawer() {
        downTime = SystemClock.uptimeMillis();
        eventTime = SystemClock.uptimeMillis() + 100;

        MotionEvent motionEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_DOWN,
                x,
                y,
                0
        );
        mDrawerLayout.dispatchTouchEvent(motionEvent);
        // Each obtained event is recycled after dispatch, which returns it to the pool.
        motionEvent.recycle();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downTime = SystemClock.uptimeMillis();
                eventTime = SystemClock.uptimeMillis() + 100;

                MotionEvent motionEvent = MotionEvent.obtain(
                        downTime,
                        eventTime,
                        MotionEvent.ACTION_UP,
                        x,
                        y,
                        0
                );
                mDrawerLayout.dispatchTouchEvent(motionEvent);
                motionEvent.recycle();
            }
        }, 800);
    }

    /**
     * Kept as a field so onPause can remove this same instance from the handler.
     */
    private Runnable PeekDrawer = new Runnable() {
        @Override
        public void run() {
            peekDrawer();
        }
    };

    /**
     * Clears the action-bar tabs and refills the current adapter with one tab per database topic.
     * The adapter is not emptied here, so callers pass a fresh one: onPostCreate uses the one from
     * onCreate, and refreshData builds a new one first.
     */
    private void recreateTabs() {
        if(getSupportActionBar() != null) {
            getSupportActionBar().removeAllTabs();
        }
        // The page listener is detached while tabs change and attached again only after the
        // adapter is set.
        mPager.setOnPageChangeListener(null);
        mTopics = NGRDataBase.sharedInstance(getApplicationContext()).getAllTopics();
        for (int i = 0; i < mTopics.size(); i++) {
            Bundle args = new Bundle();
            // Each fragment learns its tab index as category_number.
            args.putInt("category_number", i);
            if (mTopics.get(i).isMeteo()) {
                args.putSerializable("meteo_data", mTopics.get(i));
                addTab(mTopics.get(i).getTitle(), MeteoFragment.class, args);
            } else {
                // The geo topic is titled with the current city, which may trigger a geocoder
                // lookup. The n topic gets the edition name from settings.
                if(mTopics.get(i).getKey().equalsIgnoreCase("geo")) {
                    mTopics.get(i).setTitle(getLastCityLocation(getApplicationContext()));
                } else if(mTopics.get(i).getKey().equalsIgnoreCase("n")){
                    mTopics.get(i).setTitle(NGRSharedPreference.sharedInstance().getEditionName(getApplicationContext()));
                }
                addTab(mTopics.get(i).getTitle(), NewsListFragment.class, args);
            }
        }
        mPager.setAdapter(adapter);
        mPager.setOnPageChangeListener(adapter);
        // Clears the database's refresh flag, so onResume rebuilds nothing more until the flag is
        // raised again.
        NGRDataBase.sharedInstance(getApplicationContext()).setNeedRefresh(false);
    }

    /**
     * The click listener for ListView in the navigation drawer
     */
    public class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stored so the chosen tab is the one selected again later, for example by
            // onNewIntent.
            mSelectedTab = position;
            selectItem(mSelectedTab);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        handleIntent(intent, true);
    }

    /**
     * Reads extras from notifications and widgets: it logs where the app was opened from, picks
     * the tab and opens any attached article. Tab selection is applied only when selectTab is
     * true. onCreate passes false because the tabs do not exist yet.
     */
    private void handleIntent(Intent intent, boolean selectTab) {
        Bundle b = intent.getExtras();
        if(b != null) {
            if(mGaTracker != null) {
                if(b.getBoolean("FROM_NOTIF", false)) {
                    mGaTracker.sendEvent("notif", "open_notif", "", null);
                }
                if(b.getBoolean("OPEN_FROM_WIDGET", false)) {
                    mGaTracker.sendEvent("widget", "open_from_widget", "", null);
                    if(b.getBoolean("OPEN_FROM_WIDGET_ALL", false)) {
                        mGaTracker.sendEvent("widget", "open_from_widget", "news_meteo", null);
                    } else if(b.getBoolean("OPEN_FROM_WIDGET_NEWS", false)) {
                        mGaTracker.sendEvent("widget", "open_from_widget", "news_only", null);
                    } else if(b.getBoolean("OPEN_FROM_WIDGET_METEO", false)) {
                        mGaTracker.sendEvent("widget", "open_from_widget", "meteo_only", null);
                    }
                }
            }

            // A widget topic id wins over the meteo flag. With topics of ids 4, 9 and 12 and an id
            // of 9, tab 1 is chosen. Without an id, the first topic keyed meteo is chosen. With no
            // match, mSelectedTab keeps its value.
            int meteoTopicId = b.getInt("METEO_WIDGET_TOPIC_ID", -1);
            String meteo = b.getString("METEO_WIDGET_METEO");
            if (meteoTopicId > -1 || meteo != null) {
                ArrayList<Topics> topics = NGRDataBase.sharedInstance(getApplicationContext()).getAllTopics();
                if(topics != null) {
                    for (int i = 0; i < topics.size(); i++) {
                        if(meteoTopicId > -1) {
                            if (topics.get(i) != null && topics.get(i).getTopicId() == meteoTopicId) {
                                mSelectedTab = i;
                                break;
                            }
                        } else if(meteo != null) {
                            if(topics.get(i) != null && topics.get(i).getKey().equalsIgnoreCase("meteo")) {
                                mSelectedTab = i;
                                break;
                            }
                        }
                    }
                }
            }
            RSSItem item = (RSSItem) b.getSerializable("WEBVIEW_ARTICLE");
            if (item != null) {
                lastNotifUrl = item.getLink();
                Intent webIntent = new Intent(getApplicationContext(), WebViewActivity.class);
                webIntent.putExtra("WEBVIEW_ARTICLE", item);
                // Needed because the activity is started from the application context rather than
                // from this activity.
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(webIntent);
            }
        }
        if(selectTab) {
            selectItem(mSelectedTab);
        }
    }

    /**
     * Cancels work queued on the handler. It also records how long after the first resume the
     * pause came, which onPostResume subtracts from the rating delay.
     */
    @Override
    protected void onPause() {
        if (mInterstitial != null) {
            mInterstitial.stopLoading();
        }
        if(mHandler != null) {
            mHandler.removeCallbacks(PeekDrawer);
            mHandler.removeCallbacks(ShowPopupRating);
            timesEllapse = System.currentTimeMillis() - timestamp;
            mHandler.removeCallbacks(CheckInter);
        }
        super.onPause();
    }

    private long timestamp;
    private long timesEllapse;

    /**
     * Schedules the rating popup 30 s after the first resume, counting the time before the last
     * pause, and never sooner than 2 s. Pausing 10 s after the first resume gives 20 s on the next
     * resume; pausing after 40 s gives -10 s, raised to 2 s.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        if(timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }

        long showIn = 30000;

        showIn -= timesEllapse;

        if(showIn < 2000) {
            showIn = 2000;
        }

        // addSession is called on every resume. The popup is queued only when it returns more than
        // 5 and the popup has not been shown yet.
        if (NGRSharedPreference.sharedInstance().addSession(getApplicationContext()) > 5 && !NGRSharedPreference.sharedInstance().isPopupDisplayed(getApplicationContext())) {
            // The handler of onCreate, so onPause still removes the peek callbacks.
            if (mHandler == null) {
                mHandler = new Handler();
            }
            mHandler.postDelayed(ShowPopupRating, showIn);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        onOrientationChanged = false;
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Also runs when the activity goes to the background, so a destroy that follows keeps the
     * caches as well.
     */
    protected void onSaveInstanceState(Bundle outState) {
        onOrientationChanged = true;
        super.onSaveInstanceState(outState);
    }

    /**
     * Overload that takes a string resource id for the title.
     */
    protected void addTab(int titleId, Class fragment, Bundle args) {
        adapter.addTab(getString(titleId), fragment, args);
    }

    protected void addTab(CharSequence title, Class fragment, Bundle args) {
        adapter.addTab(title, fragment, args);
    }

    /**
     * Hides the title and switches to tab navigation, only if the bar is not already in that mode.
     */
    private void showTabsNav() {
        ActionBar ab = getSupportActionBar();
        if (ab.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }
    }

    /**
     * Chooses the location menu on a meteo page, the ideas menu while showIdeas is set, and the
     * main menu otherwise. Each of these menus must contain menu_search, since its action view is
     * used without a null check.
     */
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        if (adapter.currentFragmentIsMeteo()) {
            getSupportMenuInflater().inflate(R.menu.location, menu);
        } else if(showIdeas) {
            getSupportMenuInflater().inflate(R.menu.ideas, menu);
        } else {
            getSupportMenuInflater().inflate(R.menu.main, menu);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Get the SearchView and set the searchable configuration
        mSearchView = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) mSearchView.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // This listener routes submitted queries to SearchActivity.
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The home button toggles the drawer and counts as handled. Other items open their screen and
     * then leave the return value to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean handled = true;

        if(item != null && item.getItemId() == android.R.id.home ) {
            if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        } else {
            if(item != null && item.getItemId() == R.id.menu_bulb ) {
                Intent vote = new Intent(this, VoteActivity.class);
                startActivity(vote);
            }
            if(item != null && item.getItemId() == R.id.menu_location ) {
                Intent meteoActivity = new Intent(this, MeteoAddedActivity.class);
                startActivity(meteoActivity);
            }
            if(item != null && item.getItemId() == R.id.action_settings ) {
                // When the user clicks "Settings" menu
                Intent i = new Intent(this, NewsPreferencesActivity.class);
                // Settings open for a result so onActivityResult can apply any changes.
                startActivityForResult(i, RESULT_SETTINGS);
            }
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * After settings, reschedules or cancels the reminder. It then restarts this activity when the
     * theme, weather option, edition or text size differs from its snapshot; the else-if chain
     * restarts at most once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_SETTINGS:
                if (scheduleClient != null) {
                    if (ReminderUtils.sharedInstance().isReminderActivated(getApplicationContext())) {
                        scheduleClient.setAlarmForNotification();
                        if (mGaTracker != null) {
                            // The label is hour:minute without padding, so 09:05 is sent as 9:5.
                            mGaTracker.sendEvent("notif", "init_notif", Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" + Calendar.getInstance().get(Calendar.MINUTE), null);
                        }
                    } else {
                        scheduleClient.cancelAlarmForNotification();
                        if (mGaTracker != null) {
                            mGaTracker.sendEvent("notif", "cancel_notif", "", null);
                        }
                    }
                }
                if (previousTheme != NGRSharedPreference.sharedInstance().getCurrentTheme()) {
                    Intent restartIntent = new Intent(this, MainActivity.class);
                    // Finishing and then starting a fresh instance rebuilds everything from the
                    // new settings.
                    MainActivity.this.finish();
                    startActivity(restartIntent);
                } else if (meteoEnabled != NGRSharedPreference.sharedInstance().isMeteoEnable(getApplicationContext())) {
                    Intent restartIntent = new Intent(this, MainActivity.class);
                    MainActivity.this.finish();
                    startActivity(restartIntent);
                } else if(!mPreviousEditionCode.equalsIgnoreCase(NGRSharedPreference.sharedInstance().getEditionCode(getApplicationContext()))) {
                    Intent restartIntent = new Intent(this, MainActivity.class);
                    MainActivity.this.finish();
                    startActivity(restartIntent);
                } else if(lastTextSize != NGRSharedPreference.sharedInstance().getTextSize(getApplicationContext())) {
                    Intent restartIntent = new Intent(this, MainActivity.class);
                    MainActivity.this.finish();
                    startActivity(restartIntent);
                }
                break;
            case RESULT_PANEL:
                if(mDrawerPanel != null) {
                    mDrawerPanel.onDismiss(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the drawer's checked row in step with the swiped page and rebuilds the menu, which
     * depends on whether the page is meteo.
     */
    @Override
    public void onTabSwiped(int position) {
        mDrawerPanel.setItemChecked(position, true);
        supportInvalidateOptionsMenu();
    }

    /**
     * Slides the banner down during a swipe and back up by its end. The offset is doubled and
     * folded back past one banner height: with a 50 px banner, offsets 0.25, 0.5 and 0.75 give 25,
     * 50 and 25 px. Does nothing until PagerListener has measured.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mAdLayout != null && sBannerHeight > 0 && sPagerHeight > 0f && mAdLayout.getLayoutParams() != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mAdLayout.getLayoutParams();
            int margin = (int) (sBannerHeight * (2 * positionOffset));
            if (margin > sBannerHeight) {
                int dif = margin - sBannerHeight;
                margin = sBannerHeight - dif;
            }
            lp.topMargin = (int) (sPagerHeight + margin);
            mAdLayout.setLayoutParams(lp);
        }
    }

    /**
     * Returning true marks the query as handled, so the SearchView does not start its own search.
     * The action view collapses after SearchActivity is launched.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        Intent searchIntent = new Intent(getApplicationContext(), SearchActivity.class);
        searchIntent.putExtra("SEARCHED_STRING", query);
        startActivity(searchIntent);
        if (mSearchView != null) {
            mSearchView.collapseActionView();
        }
        return true;
    }

    /**
     * Returning false leaves typing to the SearchView's default handling.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onDismissScreen(Ad arg0) {

    }

    @Override
    public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
        // Hides the banner container so no empty band is shown.
        mAdLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLeaveApplication(Ad arg0) {
    }

    @Override
    public void onPresentScreen(Ad arg0) {
    }

    @Override
    public void onReceiveAd(Ad arg0) {
        if (mAdLayout != null) {
            mAdLayout.setVisibility(View.VISIBLE);
        }
        if(mGaTracker != null) {
            mGaTracker.sendEvent("ads", "banner", "onReceiveAd", null);
        }
    }

    /**
     * Sets today's date to the chosen hour and minute with zero seconds and schedules the
     * reminder; for example, 7 and 30 give 07:30:00 today. Missing keys read as 0, which means
     * midnight.
     */
    @Override
    public void onOkDialog(Bundle args) {
        if(args != null) {
            Calendar calendar = Calendar.getInstance();
            int hour = args.getInt("dialog_hour");
            int minutes = args.getInt("dialog_minutes");

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minutes);
            calendar.set(Calendar.SECOND, 0);

            Log.d("DatePicker", calendar.getTime().toGMTString());
            scheduleClient.setAlarmForNotification(calendar);
        }
    }

    /**
     * On first binding, if the reminder was never initialised, schedules it for the current time.
     */
    @Override
    public void onScheduleClientBinded() {
        if(!ReminderUtils.sharedInstance().isReminderInit(getApplicationContext())) {
            scheduleClient.setAlarmForNotification(Calendar.getInstance());
            if (mGaTracker != null) {
                mGaTracker.sendEvent("notif", "init_notif", Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" + Calendar.getInstance().get(Calendar.MINUTE), null);
            }
        }
    }

    /**
     * Closes the dialog and logs the rating. For ratings above 3.5 it opens the store page, trying
     * the market: scheme first and the web page when no app handles it. A rating of exactly 3.5
     * counts as low.
     */
    @Override
    public void onVote(float rating) {
        if (mRatingDialogFragment != null && mRatingDialogFragment.isVisible()) {
            try {
                mRatingDialogFragment.dismiss();
            } catch (Exception e) {
                //Do nothing
            }
        }

        if(mGaTracker != null) {
            mGaTracker.sendEvent("rate", "vote_popup", String.valueOf(rating), null);
        }

        if (rating > 3.5) {
            final String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            Toast.makeText(getApplicationContext(), R.string.rating_toast, Toast.LENGTH_LONG).show();
        } else {
          Toast.makeText(getApplicationContext(), R.string.rating_bad_toast, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * While an item is dragged in the panel, the drawer is locked open so the drag cannot close
     * it; onDragStop unlocks it.
     */
    @Override
    public void onDragStart() {
        if(mDrawerLayout.getDrawerLockMode(GravityCompat.START) != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        }
    }

    @Override
    public void onDragStop() {
        if(mDrawerLayout.getDrawerLockMode(GravityCompat.START) != DrawerLayout.LOCK_MODE_UNLOCKED) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Builds a new adapter so recreateTabs starts from empty, then notifies it.
     */
    @Override
    public void refreshData() {
        adapter = new TabsAdapter(this, mPager);
        recreateTabs();
        adapter.notifyDataSetChanged();
    }

    /**
     * Moves the pager to the tab with animation and checks the matching drawer row. It then sets
     * the title from the database's category title for that index and closes the drawer.
     */
    private void selectItem(int position) {
        mPager.setCurrentItem(position, true);
        mDrawerPanel.setItemChecked(position, true);
        setTitle(NGRDataBase.sharedInstance(getApplicationContext()).getCategoryTitle(position, getApplicationContext()));
        mDrawerLayout.closeDrawer(mDrawerPanel);
    }

    /**
     * Keeping the title in mTitle lets onDrawerClosed restore it.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    /**
     * Reloads the banner and recomputes showIdeas, which chooses the menu in onCreateOptionsMenu.
     * Tabs and the drawer's rows are rebuilt if the database flagged a change.
     */
    @Override
    protected void onResume() {
        if (adViewAdMob != null) {
            adViewAdMob.loadAd(new AdRequest());
        }
        showIdeas = !NGRSharedPreference.sharedInstance().hasVotedForCurrentSession(getApplicationContext());
        supportInvalidateOptionsMenu();

        if(NGRDataBase.sharedInstance(getApplicationContext()).needRefresh()) {
            refreshData();
            // The drawer's rows are refreshed too, since they list the same topics.
            mDrawerPanel.silentRefresh();
        }
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Releases the binding made in onPostCreate.
     */
    @Override
    public void onStop() {
        if (scheduleClient != null) {
            scheduleClient.doUnbindService();
        }
        super.onStop();
    }

    /**
     * Caches are cleared only when the instance goes away without saved state; after
     * onSaveInstanceState the flag keeps them for the next instance. Banner loading stops either
     * way.
     */
    @Override
    protected void onDestroy() {
        if(!onOrientationChanged) {
            DataManager.sharedInstance().clearCache();
            BitmapLruCache.sharedInstance().clearCache();
        }
        if (mInterstitial != null) {
            mInterstitial.stopLoading();
        }

        if(adViewAdMob != null) {
            adViewAdMob.stopLoading();
        }
        super.onDestroy();
    }
}
