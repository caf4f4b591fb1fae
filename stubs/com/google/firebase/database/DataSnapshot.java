// Stand-in for Firebase Realtime Database snapshots: a copy of a node taken when a read is answered.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds a path and the value read there; child follows each key segment down nested maps, and any
 * step through a non-map yields null.
 */
public class DataSnapshot {
    private final List<String> path;
    private final Object value;

    DataSnapshot(List<String> path, Object value) {
        this.path = path;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public DataSnapshot child(String key) {
        List<String> childPath = FirebaseDatabase.split(path, key);
        Object v = value;
        for (String part : childPath.subList(path.size(), childPath.size())) {
            v = v instanceof Map ? ((Map<?, ?>) v).get(part) : null;
        }
        return new DataSnapshot(childPath, v);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (value instanceof Map) {
            for (Object key : ((Map<?, ?>) value).keySet()) {
                out.add(child((String) key));
            }
        }
        return out;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }
}
