/*
 * Shows one feed article in a video-capable WebView. onCreate reads the serialized RSSItem from
 * the launching Intent and titles the screen from its source or title. It then configures the
 * WebView and loads the item's link with no-cache request headers, with an action-bar spinner
 * running until the page client reports a finished page. The options menu shares the title and
 * link through a share provider or opens the link in an external browser, and logs both as
 * analytics events when a tracker exists. Fullscreen video callbacks hide and restore the action
 * bar, and an optional banner ad becomes visible only after one is received.
 */
package com.jaldavel.newsgooglereader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.jaldavel.newsgooglereader.data.DataManager;
import com.jaldavel.newsgooglereader.data.objects.RSSItem;
import com.jaldavel.newsgooglereader.views.VideoEnabledWebChromeClient;
import com.jaldavel.newsgooglereader.views.VideoEnabledWebView;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends RootSherlockFragmentActivity implements AdListener,
        VideoEnabledWebChromeClient.ToggledFullscreenCallback{

    /**
     * Intent extra key under which callers put the article; onCreate reads it with
     * getSerializableExtra and casts it to RSSItem.
     */
    public static final String WEBVIEW_ARTICLE  = "WEBVIEW_ARTICLE";
    // to avoid caching
    private Map<String, String> noCacheHeaders  = new HashMap<String, String>(2);
    /**
     * Set in onCreateOptionsMenu; its listener logs which app the user picked to share with.
     */
    private ShareActionProvider mShareActionProvider;

	//UI controls
	private VideoEnabledWebView mWebView;
    /**
     * Handed to the chrome client together with the WebView, made visible again when fullscreen
     * ends, and the view the WebView is removed from in onDestroy.
     */
    private RelativeLayout mRootLayout;
    private VideoEnabledWebChromeClient videoEnabledWebChromeClient;

	/**
	 * Link of the article as first loaded; shouldOverrideUrlLoading compares navigations against
	 * it and the browser menu item opens it. Stays null when no article extra was given.
	 */
	private String mUrl;
	private RSSItem mRSSItem;



    @Override
    protected void onPause() {
        // The WebView is looked up only when onCreate received an article, so it can still be null
        // here.
        if (mWebView != null)
        {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mWebView != null)
        {
            mWebView.onResume();
        }
        super.onResume();
    }

    @Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this comes before
        // super.onCreate and setContentView; it enables the indeterminate spinner switched on
        // below.
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);

        mRootLayout = (RelativeLayout) findViewById(R.id.content_frame);


		// Spinner is turned off again in the page client's onPageFinished.
		setSupportProgressBarIndeterminateVisibility(true);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

		 // mGaTracker and mGaInstance are inherited fields; a tracker is created here only if none
		 // is set yet.
		 if (mGaTracker == null) {
			// Get the GoogleAnalytics singleton.
		    mGaInstance = GoogleAnalytics.getInstance( this );
			mGaTracker = mGaInstance.getTracker( getString(R.string.ga_trackingId));
		 }

		// A missing extra leaves mRSSItem null, and then none of the WebView, URL or ad setup
		// below runs.
		mRSSItem = (RSSItem) getIntent().getSerializableExtra(WEBVIEW_ARTICLE);

		if (mRSSItem != null)
		{
            // The source name is preferred as the screen title; the article title is used only
            // when no source is set.
            if (mRSSItem.getSource() != null)
            {
                setTitle(mRSSItem.getSource());
            }
            else
            {
                setTitle(mRSSItem.getTitle());
            }


			mUrl = mRSSItem.getLink();
			
			mWebView = (VideoEnabledWebView) findViewById(R.id.webview);
            // Turns off saved passwords and form data, turns on JavaScript and zoom, and disables
            // the application cache with a minimal size. Any exception while applying these is
            // ignored and setup continues.
            try {
                mWebView.getSettings().setSavePassword(false);
                mWebView.getSettings().setSaveFormData(false);
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.getSettings().setBuiltInZoomControls(true);
                mWebView.getSettings().setSupportZoom(true);
                mWebView.getSettings().setAppCacheEnabled(false);
                mWebView.getSettings().setAppCacheMaxSize(1);
            }catch (Exception e){}

            // Initialize the VideoEnabledWebChromeClient and set event handlers
            videoEnabledWebChromeClient = new VideoEnabledWebChromeClient(mWebView, mRootLayout);
            // This activity receives toggledFullscreen callbacks to hide or show the action bar.
            videoEnabledWebChromeClient.setOnToggledFullscreen(this);
            mWebView.setWebChromeClient(videoEnabledWebChromeClient);

            // The page client hides the spinner, clears the cache after each page and reroutes
            // link clicks.
            mWebView.setWebViewClient(new BionicWebViewClient());

			mAdLayout = (FrameLayout) findViewById(R.id.ad_content);
			// Ad container stays hidden until onReceiveAd reports a loaded banner.
			mAdLayout.setVisibility(View.GONE);

            // Both headers ask servers and intermediate caches not to serve a stored copy; the
            // same map is reused for every later navigation in shouldOverrideUrlLoading.
            noCacheHeaders = new HashMap<String, String>(2);
            noCacheHeaders.put("Pragma", "no-cache");
            noCacheHeaders.put("Cache-Control", "no-cache");

			mWebView.loadUrl(mUrl, noCacheHeaders);

            // The banner is created only when the data manager allows ads.
            if (DataManager.sharedInstance().loadAd())
            {
                // Create the adView
                adViewAdMob = new AdView(this, AdSize.BANNER, getString(R.string.admob_publisher_id));
                adViewAdMob.loadAd(new AdRequest());

                // After the listener is attached, onReceiveAd and onFailedToReceiveAd show or hide
                // the container.
                adViewAdMob.setAdListener(this);
                mAdLayout.addView(adViewAdMob);
            }

		}
   }

	
	    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.webview, menu);

        // The provider comes from the share item of the webview menu. Its listener logs the chosen
        // app's package name and returns false, not handling the intent itself.
        mShareActionProvider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
        mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider shareActionProvider,
                                                 Intent intent) {
                if (mGaTracker != null && intent != null && intent.getComponent() != null)
                {
                    mGaTracker.sendEvent("share",
                            "target_selected", intent.getComponent().getPackageName(), null);
                }
                return false;
            }
        });



        // Set default intent
        Intent intent = getDefaultShareIntent();
        // The intent is null only when no article was received, and then the provider is given no
        // share intent.
        if (intent != null) mShareActionProvider.setShareIntent(intent);


        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Builds a plain-text ACTION_SEND intent whose subject is the share_object string formatted
     * with the article title, and whose body is the title, a blank line, then the link. A missing
     * title or link becomes an empty string, so title "Rain" with link "L" gives the body "Rain \n
     * \nL". Returns null when there is no article.
     */
    private Intent getDefaultShareIntent() {
        String subject = "";
        String mailTo = "";
        Intent result = null;
        if ( mRSSItem != null )
        {
            if (mRSSItem.getTitle() != null)
            {
                subject = mRSSItem.getTitle();
            }
            if (mRSSItem.getLink() != null)
            {
                mailTo = mRSSItem.getLink();
            }

            result = new Intent( android.content.Intent.ACTION_SEND );
            result.setType("text/plain");
            result.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_object, subject));
            result.putExtra(android.content.Intent.EXTRA_TEXT, subject + " \n \n" + mailTo);
        }

        return result;
    }

    @Override
    public void toggledFullscreen(boolean fullscreen)
    {
        if (getSupportActionBar() != null)
        {
            // Entering fullscreen only hides the action bar; leaving it also sets the WebView and
            // root layout back to visible before the bar is shown.
            if (fullscreen)
            {
                getSupportActionBar().hide();
            }
            else
            {
                mWebView.setVisibility(View.VISIBLE);
                mRootLayout.setVisibility(View.VISIBLE);
                getSupportActionBar().show();
            }
        }
    }



    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // True means the item was handled here; any other id reaches default and returns false,
        // leaving it to the framework.
        boolean result = true;

        switch ( item.getItemId() )
        {
	        // The Up button closes this activity rather than navigating to a parent screen.
	        case android.R.id.home:
	        {
				finish();
	        }
	        	break;
	        case   R.id.open_browser:
	        {
	        	if (mUrl != null)
	        	{
	        		// Opens the article's original link, not whatever page the WebView has
	        		// navigated to since.
	        		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
					startActivity(browserIntent);

                    if (mGaTracker != null && browserIntent != null)
                    {
                        mGaTracker.sendEvent("share",
                                "open_browser", null, null);
                    }
	        	}
	        }
	        	break;
        	default:
            {
        		result = false;
            }
        }
 
        return result;
    }
 

    /**
     * Back first lets the chrome client consume it, for example to leave fullscreen video. Next it
     * walks the WebView history. Only then does the activity close.
     */
    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.getVideoEnabledWebChromeClient() != null && mWebView.getVideoEnabledWebChromeClient().onBackPressed())
        {
        	return;
        }
        if ( mWebView != null && mWebView.canGoBack())
        {
        	mWebView.goBack();
        }
        else
        {
        	super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts activity tracking; paired with activityStop in onStop.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    /**
     * Page client used for every navigation in this activity's WebView.
     */
    private class BionicWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            try {
                // The cache is cleared after every finished page, with any exception ignored, and
                // only then is the spinner hidden.
                view.clearCache(true);
            }catch (Exception e){}
            super.onPageFinished(view, url);
            setSupportProgressBarIndeterminateVisibility(false);


		}


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // True tells the WebView the load was handled here. A URL equal to mUrl, ignoring
            // case, returns false, so the WebView loads it itself without the custom headers.
            boolean result = false;
            // other URLs are reloaded here with the no-cache headers
            if (!mUrl.equalsIgnoreCase(url))
            {
                view.loadUrl(url, noCacheHeaders);
                result = true;
            }
		    return result;
		}
        

    }


    @Override
    protected void onDestroy()
    {
        // Clears cache and history, loads a blank page, detaches both clients, removes the WebView
        // from the root layout and destroys it. Any exception, including one from a WebView that
        // was never set, is ignored so super.onDestroy still runs.
        try {
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.loadUrl("about:blank");
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mRootLayout.removeView(mWebView);
            mWebView.destroy();
        }catch (Exception e){}

        super.onDestroy();

    }

    // AdMob
    //===========================================================================

    @Override
    public void onDismissScreen(Ad ad) {
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
        // A failed load hides the container and immediately requests another ad, so this callback
        // can fire repeatedly.
        mAdLayout.setVisibility(View.GONE);
        adViewAdMob.loadAd(new AdRequest());
    }

    @Override
    public void onLeaveApplication(Ad ad) {
    }

    @Override
    public void onPresentScreen(Ad ad) {
    }

    @Override
    public void onReceiveAd(Ad ad) {
        // The container becomes visible only once a banner has arrived.
        mAdLayout.setVisibility(View.VISIBLE);
    }
}
