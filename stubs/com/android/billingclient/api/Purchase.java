// Stand-in for Play Billing's purchase and its query result.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public static class PurchasesResult {
        private final int code;
        private final List<Purchase> purchases;

        PurchasesResult(int code, List<Purchase> purchases) {
            this.code = code;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return code;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
