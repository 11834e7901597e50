package com.dalrorex.callerflashlight;

import android.app.Application;

import com.dalrorex.callerflashlight.model.InstalledAppsData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

/**
 * The application: holds the interstitial ad shown between screens and the last loaded list of
 * installed apps.
 */
public class GlobalApp extends Application {

    private static InterstitialAd mInterstitialAd;
    private ArrayList<InstalledAppsData> installedAppsList;

    @Override
    public void onCreate() {
        super.onCreate();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.inters_adid));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the interstitial only when one has loaded; otherwise does nothing.
     */
    public static void showFullAdGoogle() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public void setInstalledAppsList(ArrayList<InstalledAppsData> installedAppsList) {
        this.installedAppsList = installedAppsList;
    }
}
