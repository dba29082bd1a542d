/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which
 * no registry here serves. It keeps the whole tree in memory for the life of the process, as JSON
 * (Gson), and calls its listeners back on the main thread, as the real client does. Only the members
 * that the app calls are here.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final JsonObject root = new JsonObject();
    private final List<Object[]> listeners = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    private static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    synchronized DataSnapshot snapshot(String path) {
        JsonElement node = root;
        for (String key : keys(path)) {
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
        }
        String[] keys = keys(path);
        return new DataSnapshot(keys.length == 0 ? null : keys[keys.length - 1], node == null ? null : node.deepCopy());
    }

    void addListener(String path, ValueEventListener listener) {
        synchronized (this) {
            listeners.add(new Object[]{path, listener});
        }
        notify(path, listener);
    }

    /** Writes value at path (null removes it), then tells every listener on the path, above it or below it. */
    Task<Void> write(String path, JsonElement value) {
        List<Object[]> affected = new ArrayList<>();
        synchronized (this) {
            String[] keys = keys(path);
            JsonObject parent = root;
            for (int i = 0; i < keys.length - 1; i++) {
                JsonElement child = parent.get(keys[i]);
                if (child == null || !child.isJsonObject()) {
                    child = new JsonObject();
                    parent.add(keys[i], child);
                }
                parent = child.getAsJsonObject();
            }
            // An empty path has no last key here; the real client lets the root be set.
            if (value == null || value.isJsonNull()) {
                parent.remove(keys[keys.length - 1]);
            } else {
                parent.add(keys[keys.length - 1], value);
            }
            for (Object[] entry : listeners) {
                String other = (String) entry[0];
                // Fires even when nothing changed; the real client raises value events only on
                // change.
                if (other.equals(path) || path.startsWith(other + "/") || other.startsWith(path + "/")) {
                    affected.add(entry);
                }
            }
        }
        for (Object[] entry : affected) {
            notify((String) entry[0], (ValueEventListener) entry[1]);
        }
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        mainThread.post(() -> source.setResult(null));
        return source.getTask();
    }

    void notify(String path, final ValueEventListener listener) {
        final DataSnapshot snapshot = snapshot(path);
        mainThread.post(() -> listener.onDataChange(snapshot));
    }
}
