// Stand-in for Firebase Realtime Database queries: single-value reads, optionally filtered by a child's value.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Serves single-value reads from FirebaseDatabase.read on the main looper; matches sort by key,
 * whereas Firebase orders orderByChild results by that child's value.
 */
public class Query {
    final List<String> path;
    private final String orderBy;
    private final String equal;

    Query(List<String> path, String orderBy, String equal) {
        this.path = path;
        this.orderBy = orderBy;
        this.equal = equal;
    }

    public Query orderByChild(String key) {
        return new Query(path, key, equal);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value);
    }

    // Single-value listen: answered on the main looper with what was written.
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(path, value())));
    }

    private Object value() {
        Object v = FirebaseDatabase.read(path);
        if (orderBy == null || equal == null) {
            return v;
        }
        Map<String, Object> out = new TreeMap<>();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object child = e.getValue();
                if (child instanceof Map && equal.equals(((Map<?, ?>) child).get(orderBy))) {
                    out.put((String) e.getKey(), child);
                }
            }
        }
        return out.isEmpty() ? null : out;
    }
}
