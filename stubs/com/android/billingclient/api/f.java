// Stand-in for Play Billing's purchases-updated listener.
package com.android.billingclient.api;

import java.util.List;

public interface f {
    void a(int code, List<e> purchases);
}
