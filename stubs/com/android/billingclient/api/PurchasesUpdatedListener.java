// Stand-in for Play Billing's purchases-updated listener.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int code, List<Purchase> purchases);
}
