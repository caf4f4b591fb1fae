// Stand-in for Google Analytics' hit builder base: the hit's fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class f<T extends f<T>> {
    final Map<String, String> fields = new HashMap<>();

    // Custom dimension.
    @SuppressWarnings("unchecked")
    public T c(int index, String value) {
        fields.put("cd" + index, value);
        return (T) this;
    }

    public Map<String, String> build() {
        return new HashMap<>(fields);
    }
}
