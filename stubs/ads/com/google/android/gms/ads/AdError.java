// Stand-in for the ad service's class of the same name (the real ad SDK is not used here): only
// the type that FullScreenContentCallback reports a failure with.
package com.google.android.gms.ads;

public class AdError {
}
