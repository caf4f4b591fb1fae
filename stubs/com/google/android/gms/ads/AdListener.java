// Stand-in for AdMob's ad listener.
package com.google.android.gms.ads;

public class AdListener {
    // The ad was closed.
    public void onAdClosed() {
    }
}
