// Stand-in for Play Billing's purchase and its query result.
package com.android.billingclient.api;

import java.util.List;

public class e {
    private final String sku;

    /**
     * Built from a sku alone, unlike the library's purchase, which is parsed from signed purchase
     * JSON.
     */
    e(String sku) {
        this.sku = sku;
    }

    public String d() {
        return sku;
    }

    public static class a_2 {
        private final int code;
        private final List<e> purchases;

        a_2(int code, List<e> purchases) {
            this.code = code;
            this.purchases = purchases;
        }

        public int b() {
            return code;
        }

        public List<e> a() {
            return purchases;
        }
    }
}
