// Stand-in for Google Analytics' tracker: records screen names and hits in static lists tests can read.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public static final List<String> SCREENS = Collections.synchronizedList(new ArrayList<>());
    public static final List<Map<String, String>> HITS = Collections.synchronizedList(new ArrayList<>());
    private String screen;

    Tracker() {
    }

    public void setScreenName(String name) {
        screen = name;
        SCREENS.add(name);
    }

    // Each recorded hit also carries the current screen name under "screen".
    public void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<>(hit);
        copy.put("screen", screen);
        HITS.add(copy);
    }
}
