/*
 * Tracks one custom view at a time. onShowCustomView hides the web view and lays the video over
 * the root layout; onHideCustomView removes the video and shows the web view again; onBackPressed
 * goes through the same hide path. A non-null mVideoView means full screen is active, and the
 * callback hears of each switch.
 */
package com.jaldavel.newsgooglereader.views;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.RelativeLayout;

/**
 * Shows a page's full-screen video in place of the WebView, inside the article's root layout, and
 * tells the activity when full screen starts and ends.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final VideoEnabledWebView mWebView;
    private final RelativeLayout mRootLayout;
    private ToggledFullscreenCallback mCallback;
    private View mVideoView;
    private CustomViewCallback mVideoViewCallback;

    public VideoEnabledWebChromeClient(VideoEnabledWebView webView, RelativeLayout rootLayout) {
        mWebView = webView;
        mRootLayout = rootLayout;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        mVideoView = view;
        mVideoViewCallback = callback;
        // INVISIBLE rather than GONE keeps the web view's place in the layout while the video
        // covers it.
        mWebView.setVisibility(View.INVISIBLE);
        mRootLayout.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mCallback != null) {
            mCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // Guards against a second hide, which would otherwise report leaving full screen a second
        // time.
        if (mVideoView == null) {
            return;
        }
        mRootLayout.removeView(mVideoView);
        mVideoView = null;
        if (mVideoViewCallback != null) {
            // Informs the WebView that its custom view was dismissed.
            mVideoViewCallback.onCustomViewHidden();
        }
        mWebView.setVisibility(View.VISIBLE);
        if (mCallback != null) {
            mCallback.toggledFullscreen(false);
        }
    }

    /**
     * Leaves full screen when a video is shown; returns whether back was used for that.
     */
    public boolean onBackPressed() {
        if (mVideoView != null) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
