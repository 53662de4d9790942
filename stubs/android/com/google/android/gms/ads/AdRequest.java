// Stand-in for the Google Mobile Ads SDK's AdRequest: the stand-in InterstitialAd needs nothing
// from it.
package com.google.android.gms.ads;

public class AdRequest
{
    public static class Builder
    {
        public Builder addTestDevice(String deviceId)
        {
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
