/*
 * Loads and shows interstitial ads unless the stored ispurchase preference equals "yes".
 * showFullscreenAds creates a new InterstitialAd and requests an ad, with a listener that starts
 * the next load whenever a shown ad is closed. showInterstitial then shows the loaded ad on
 * roughly half of its calls, picked at random. showInterstitial relies on the ad object created by
 * showFullscreenAds, so that call has to come first.
 */
package com.belrotor.slowmotionvideo.network;

import android.app.Activity;
import android.util.Log;

import com.belrotor.slowmotionvideo.R;
import com.belrotor.slowmotionvideo.utils.Preferenc;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

import static com.belrotor.slowmotionvideo.utils.ConstantFlag.ispurchase;

public class AdsClass {

    private Activity activity;
    private InterstitialAd mInterstitialAd;
    private Preferenc preferenc;
    private static final  String TAG = "AdsClass";

    public AdsClass(Activity activity) {
        this.activity = activity;
        preferenc = new Preferenc(activity);
    }

    public void showFullscreenAds() {
        // For a purchaser this branch only logs, so mInterstitialAd is never created.
        if (preferenc.getString(ispurchase).equals("yes")) {
            Log.e(TAG, "showFullscreenAds: ");
        } else {
            mInterstitialAd = new InterstitialAd(activity);
            mInterstitialAd.setAdUnitId(activity.getString(R.string.interstitial_full_screen));
            // Devices whose ids are listed in these string resources receive test ads instead of
            // live ones.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(activity.getResources().getString(R.string.samsung1))
                    .addTestDevice(activity.getResources().getString(R.string.samsung))
                    .addTestDevice(activity.getResources().getString(R.string.mi))
                    .addTestDevice(activity.getResources().getString(R.string.lenovo))
                    .addTestDevice(activity.getResources().getString(R.string.oppo))
                    .build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e(TAG, "onAdLoaded: ");
                }

                @Override
                public void onAdClosed() {
                    // Closing an ad starts a fresh load, replacing mInterstitialAd, so the next
                    // showInterstitial call sees the new ad once it has loaded.
                    super.onAdClosed();
                    Log.e(TAG, "onAdClosed: ");
                    // Preload the next interstitial once this one is dismissed
                    showFullscreenAds();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.e(TAG, "onAdFailedToLoad: ");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    Log.e(TAG, "onAdLeftApplication: ");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Log.e(TAG, "onAdOpened: ");
                }
            });
        }

    }

    public void showInterstitial() {
        if (preferenc.getString(ispurchase).equals("yes")) {
            Log.e(TAG, "showInterstitial: ");
        } else {
            // The ad is shown only when the draw is 1 and an ad has finished loading; otherwise
            // the call does nothing.
            int number = getRandomNumber(1, 2);
            Log.e(TAG, "showInterstitial: " + number);
            if (number == 1 && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }

    /**
     * Returns a value in the inclusive range min..max: for (1, 2), nextInt(2) gives 0 or 1, plus 1
     * gives 1 or 2.
     */
    private int getRandomNumber(int min, int max) {
        Random rand = new Random();
        return rand.nextInt(max - min + 1) + min;
    }
}
