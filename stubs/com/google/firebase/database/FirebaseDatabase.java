// Stand-in for Firebase Realtime Database: an in-memory tree for this process.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final Map<String, Object> ROOT = new TreeMap<>();
    private static long pushes;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    // Test hooks: empty the tree; read a copy of the value at a path (Map, String, Long, Double, Boolean or null).
    public static synchronized void reset() {
        ROOT.clear();
    }

    public static Object valueAt(String path) {
        return read(split(new ArrayList<>(), path));
    }

    static List<String> split(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                out.add(part);
            }
        }
        return out;
    }

    // Push keys are unique and sort in creation order.
    static synchronized String pushKey() {
        // Keys are a counter after "-N", unlike the library's push ids, which combine a timestamp
        // with random characters.
        return String.format("-N%018d", ++pushes);
    }

    static synchronized Object read(List<String> path) {
        Object node = ROOT;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    static synchronized void write(List<String> path, Object value) {
        Object v = normalize(value);
        if (path.isEmpty()) {
            ROOT.clear();
            if (v instanceof Map) {
                ROOT.putAll((Map<String, Object>) v);
            }
            return;
        }
        Map<String, Object> node = ROOT;
        for (String key : path.subList(0, path.size() - 1)) {
            Object next = node.get(key);
            if (!(next instanceof Map)) {
                if (v == null) {
                    return;
                }
                next = new TreeMap<String, Object>();
                node.put(key, next);
            }
            node = (Map<String, Object>) next;
        }
        String last = path.get(path.size() - 1);
        if (v == null) {
            node.remove(last);
        } else {
            node.put(last, v);
        }
        prune(ROOT);
    }

    // Firebase keeps no empty nodes.
    private static void prune(Map<?, ?> node) {
        for (Iterator<?> it = node.values().iterator(); it.hasNext(); ) {
            Object child = it.next();
            if (child instanceof Map) {
                prune((Map<?, ?>) child);
                if (((Map<?, ?>) child).isEmpty()) {
                    it.remove();
                }
            }
        }
    }

    // Whole numbers are stored (and read back) as Long, like the real service does.
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (value instanceof Double || value instanceof Float) {
                return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
            }
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            Map<String, Object> out = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = normalize(e.getValue());
                if (v != null) {
                    out.put(String.valueOf(e.getKey()), v);
                }
            }
            return out.isEmpty() ? null : out;
        }
        // A List or a plain object ends up here and throws, while the library stores a list under
        // index keys and maps an object's bean properties.
        throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> out = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            out.put((String) e.getKey(), copy(e.getValue()));
        }
        return out;
    }
}
