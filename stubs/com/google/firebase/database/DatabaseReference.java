/*
 * Stand-in for the Realtime Database's DatabaseReference: a path into FirebaseDatabase's in-memory
 * tree (see FirebaseDatabase).
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // Keys go unchecked; the real client rejects '.', '#', '$', '[' and ']'.
        return new DatabaseReference(database, path + "/" + pathString);
    }

    public Task<Void> setValue(Object value) {
        return database.write(path, new Gson().toJsonTree(value));
    }

    public Task<Void> removeValue() {
        return database.write(path, null);
    }

    /** Calls the listener with what the path holds now, then again after each write that touches it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    /** Calls the listener once, with what the path holds now. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.notify(path, listener);
    }
}
