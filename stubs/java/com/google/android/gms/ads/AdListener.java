/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that can't be had here: the listener of an
 * ad's events, each a no-op until overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
