// Stand-in for Play Billing's flow parameters (BillingFlowParams) and their builder.
package com.android.billingclient.api;

import java.util.ArrayList;

public class d {
    public static b_2 p() {
        return new b_2();
    }

    /**
     * Each setter ignores its argument, unlike the library's builder, which keeps it for the flow.
     */
    public static class b_2 {
        public b_2 c(String sku) {
            return this;
        }

        public b_2 d(String type) {
            return this;
        }

        public b_2 b(ArrayList<String> oldSkus) {
            return this;
        }

        public d a() {
            return new d();
        }
    }
}
