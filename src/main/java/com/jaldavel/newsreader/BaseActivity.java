package com.jaldavel.newsreader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaldavel.newsreader.data.sharedpref.NGRSharedPreference;
import com.google.android.gms.ads.AdView;

public class BaseActivity extends AppCompatActivity{

    protected FrameLayout mAdLayout;
    protected Toolbar toolbar;
    protected TextView titleTextView;
    protected AdView adViewAdMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(NGRSharedPreference.sharedInstance().getCurrentTheme()
                    == NGRSharedPreference.ENUM_THEME.THEME_DARK){
            // The theme is set before subclasses call setContentView, so their views inflate with
            // the dark style.
            setTheme(R.style.AppThemeDark);
        }
    }

    protected void inflated(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) findViewById(R.id.toolbar_title);
        // Layouts without a toolbar keep the default action bar, and the calls below are skipped.
        if(toolbar == null){
            return;
        }
        // As we are using Toolbar, we should retrieve it and set it
        // to be our ActionBar
        setSupportActionBar(toolbar);
        // This call is optional, but if you wish to hide the ActionBar title
        // this will do the trick
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Before inflated() runs, or without a title view, only the window title changes.
        if(titleTextView == null) {
            return;
        }
        titleTextView.setText(title);
    }

    @Override
    protected void onPause() {
        // The ad is paused before the activity pauses and resumed only after it resumes.
        if(adViewAdMob != null) {
            adViewAdMob.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adViewAdMob != null) {
            adViewAdMob.resume();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (adViewAdMob != null) {
                // The ad view is detached from its parent, if it has one, before being destroyed;
                // exceptions are swallowed so teardown continues.
                ViewGroup parent = (ViewGroup) adViewAdMob.getParent();
                if (parent != null) {
                    parent.removeView(adViewAdMob);
                }
                adViewAdMob.destroy();
            }
        } catch (Exception e) {
            // do nothing
        }
        // Exceptions from the superclass teardown are printed, not rethrown.
        try {
            super.onDestroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
