/*
 * Keeps the running Application in a static field once it is created, and builds one Volley
 * request queue on the application context the first time it is asked for. Callers anywhere reach
 * that same queue through getInstance().addToRequestQueue.
 */
package com.jaldavel.newsgooglereader;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley queue that images and weather requests go through.
 */
public class NewsGoogleReaderApp extends Application {

    private static NewsGoogleReaderApp sInstance;
    private RequestQueue mRequestQueue;

    public static NewsGoogleReaderApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this has run, so no caller may reach it before the
        // application is created.
        sInstance = this;
    }

    /**
     * Created on the first call.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
