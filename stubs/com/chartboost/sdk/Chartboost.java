package com.chartboost.sdk;

import android.app.Activity;

/**
 * Stand-in for the Chartboost interstitial ad SDK: it reaches no ad server, caches nothing and
 * shows no ad, so no ad is ever open for the back key to close.
 */
public class Chartboost {

    private static final Chartboost sInstance = new Chartboost();

    public static Chartboost sharedChartboost() {
        return sInstance;
    }

    public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
    }

    public void startSession() {
    }

    public void cacheInterstitial() {
    }

    public void showInterstitial() {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public boolean onBackPressed() {
        return false;
    }
}
