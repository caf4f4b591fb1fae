// Stand-in for Play Billing's connection listener (BillingClientStateListener).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    // Setup finished with this code.
    void onBillingSetupFinished(int code);

    // Disconnected.
    void onBillingServiceDisconnected();
}
