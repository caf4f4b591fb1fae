// Stand-in for Firebase Realtime Database references: a path in the in-memory tree.
package com.google.firebase.database;

import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, null, null);
    }

    public DatabaseReference child(String key) {
        return new DatabaseReference(FirebaseDatabase.split(path, key));
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    /**
     * Writes at once and returns nothing, unlike the library's setValue, which returns a Task.
     */
    public void setValue(Object value) {
        FirebaseDatabase.write(path, value);
    }

    public void removeValue() {
        FirebaseDatabase.write(path, null);
    }
}
