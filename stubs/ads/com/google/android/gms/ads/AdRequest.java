// Stand-in for the ad service's class of the same name (the real ad SDK is not used here): an ad
// request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
