/*
 * A WebView that remembers its chrome client when that client is a VideoEnabledWebChromeClient.
 * Code holding the view can then reach the client's onBackPressed.
 */
package com.jaldavel.newsgooglereader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The article's WebView; it keeps the VideoEnabledWebChromeClient it is given, so that back can
 * leave full-screen video first.
 */
public class VideoEnabledWebView extends WebView {

    private VideoEnabledWebChromeClient mVideoEnabledWebChromeClient;

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Any other client, including null, clears the stored one, so the getter never returns a
        // client the view no longer uses.
        mVideoEnabledWebChromeClient = client instanceof VideoEnabledWebChromeClient ? (VideoEnabledWebChromeClient) client : null;
        super.setWebChromeClient(client);
    }

    public VideoEnabledWebChromeClient getVideoEnabledWebChromeClient() {
        return mVideoEnabledWebChromeClient;
    }
}
