// Stand-in for AdMob's interstitial: always loaded; when shown it closes on the next main-loop turn.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    // Loaded.
    public boolean isLoaded() {
        return true;
    }

    // Show; the listener is read when the ad closes, so it may be set after this call.
    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdClosed();
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
