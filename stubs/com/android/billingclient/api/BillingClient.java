// Stand-in for Play Billing's client (BillingClient): connects OK and answers unpaid; a launched flow is cancelled.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final List<Purchase> PURCHASES = new ArrayList<>();
    private final PurchasesUpdatedListener updates;

    BillingClient(PurchasesUpdatedListener updates) {
        this.updates = updates;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener updates;

        public Builder setListener(PurchasesUpdatedListener updates) {
            this.updates = updates;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(updates);
        }
    }

    // Connect: reports OK (0) on the main looper.
    public void startConnection(BillingClientStateListener state) {
        new Handler(Looper.getMainLooper()).post(() -> state.onBillingSetupFinished(0));
    }

    // Query purchases of a type ("inapp", "subs"): code 0 and what a test set for "inapp", else none.
    public Purchase.PurchasesResult queryPurchases(String type) {
        synchronized (PURCHASES) {
            return new Purchase.PurchasesResult(0, "inapp".equals(type) ? new ArrayList<>(PURCHASES) : new ArrayList<>());
        }
    }

    // Feature supported: 0.
    public int isFeatureSupported(String feature) {
        return 0;
    }

    // Launch a purchase flow: the user cancels (1), reported to the updates listener.
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        new Handler(Looper.getMainLooper()).post(() -> updates.onPurchasesUpdated(1, null));
        return 0;
    }

    // Test hook: the skus the account has bought ("inapp"); none by default.
    public static void setPurchasesForTest(String... skus) {
        synchronized (PURCHASES) {
            PURCHASES.clear();
            for (String sku : skus) {
                PURCHASES.add(new Purchase(sku));
            }
        }
    }
}
