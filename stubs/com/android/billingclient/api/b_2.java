// Stand-in for Play Billing's client (BillingClient): connects OK and answers unpaid; a launched flow is cancelled.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private static final List<e> PURCHASES = new ArrayList<>();
    private final f updates;

    b_2(f updates) {
        this.updates = updates;
    }

    public static b_3 c(Context context) {
        return new b_3();
    }

    public static class b_3 {
        private f updates;

        public b_3 b(f updates) {
            this.updates = updates;
            return this;
        }

        public b_2 a() {
            return new b_2(updates);
        }
    }

    // Connect: reports OK (0) on the main looper.
    public void e(c_2 state) {
        new Handler(Looper.getMainLooper()).post(() -> state.a(0));
    }

    // Query purchases of a type ("inapp", "subs"): code 0 and what a test set for "inapp", else none.
    public e.a_2 d(String type) {
        synchronized (PURCHASES) {
            return new e.a_2(0, "inapp".equals(type) ? new ArrayList<>(PURCHASES) : new ArrayList<>());
        }
    }

    // Feature supported: 0.
    public int a(String feature) {
        return 0;
    }

    // Launch a purchase flow: the user cancels (1), reported to the updates listener.
    public int b(Activity activity, d params) {
        new Handler(Looper.getMainLooper()).post(() -> updates.a(1, null));
        return 0;
    }

    // Test hook: the skus the account has bought ("inapp"); none by default.
    public static void setPurchasesForTest(String... skus) {
        synchronized (PURCHASES) {
            PURCHASES.clear();
            for (String sku : skus) {
                PURCHASES.add(new e(sku));
            }
        }
    }
}
