package com.jaldavel.newsgooglereader;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jaldavel.newsgooglereader.data.DataManager;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

/**
 * Splash screen that waits up to 6 seconds for an interstitial ad and then opens MainActivity.
 */
public class SplashActivity extends RootSherlockFragmentActivity
{
	/**
	 * interInit is true while the splash still owns the ad flow, and interShowed is true once the
	 * ad is on screen; the two runnables use these to decide who opens MainActivity.
	 */
	private boolean			interInit;
	private boolean			interShowed;

	private InterstitialAd	mInterstitial;

	private Handler			mHandler;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mHandler = new Handler();
		if (DataManager.sharedInstance().loadAd())
		{
			// Inicializamos o InterstitialAd (passando o contexto e o ID do publisher)
			interInit = true;
			interShowed = false;
			mInterstitial = new InterstitialAd(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

			// Criamos a requsicao de anuncio
			AdRequest adRequest = new AdRequest();

			mInterstitial.setAdListener(new AdListener() {
				@Override
				public void onReceiveAd(Ad ad) {
					if (mInterstitial != null)
					{
						mInterstitial.show();
						interShowed = true;
					}
				}
				@Override
				public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
					if (mInterstitial != null)
					{
						mInterstitial.stopLoading();
						interShowed = false;
					}
				}
				@Override
				public void onPresentScreen(Ad ad) {
					// Once shown, the ad is closed after 6 seconds by CloseInter, which then opens
					// MainActivity.
					mHandler.postDelayed(CloseInter, 6000);
				}
				@Override
				public void onDismissScreen(Ad ad) {
					if (mInterstitial != null)
					{
						mInterstitial.stopLoading();
						interShowed = false;
					}
				}
				@Override
				public void onLeaveApplication(Ad ad) {
					if (mInterstitial != null)
					{
						mInterstitial.stopLoading();
						interShowed = false;
					}
				}
			});

			// Iniciamos a a requisicao e definimos um pequeno basckoff de 6 segundos para mostrar o interstitial
			mInterstitial.loadAd(adRequest);
			
			// If no ad has been shown after 6 seconds, CheckInter gives up and opens MainActivity.
			mHandler.postDelayed(CheckInter, 6000);
		}
		else
		{
			// Without ads there is nothing to wait for.
			startActivity();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		if (mInterstitial != null)
		{
			mInterstitial.stopLoading();
		}
		if (mHandler != null)
		{
			// Remove pending runnables so neither opens MainActivity after this activity is
			// destroyed.
			mHandler.removeCallbacks(CloseInter);
			mHandler.removeCallbacks(CheckInter);
		}
		super.onDestroy();
	}
	
	private Runnable	CheckInter	= new Runnable() {

		@Override
		public void run() {

			if (interInit && !interShowed && mInterstitial != null)
			{
				mInterstitial.stopLoading();
				interInit = false;
				interShowed = false;
				startActivity();
			}
		}
	};
	private Runnable	CloseInter	= new Runnable() {

		@Override
		public void run() {

			// Also when the ad was closed or left early: CheckInter has already passed by then.
			if (mInterstitial != null && interInit)
			{
				mInterstitial.stopLoading();
				mInterstitial = null;
				interInit = false;
				interShowed = false;
				startActivity();
			}
		}
	};

	private void startActivity()
	{
		Intent mainAc = new Intent(this, MainActivity.class);
		mainAc.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(mainAc);
	}
}
