// Stand-in for Play Billing's connection listener (BillingClientStateListener).
package com.android.billingclient.api;

public interface c_2 {
    // Setup finished with this code.
    void a(int code);

    // Disconnected.
    void b();
}
