// Stand-in for the Google Mobile Ads SDK's AdListener (the real SDK calls Google's servers): every
// callback does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded() {}

    public void onAdOpened() {}

    public void onAdClosed() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdLeftApplication() {}
}
