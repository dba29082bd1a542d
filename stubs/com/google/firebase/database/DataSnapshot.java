/*
 * Stand-in for the Realtime Database's DataSnapshot: a copy of one node of FirebaseDatabase's
 * in-memory tree, mapped onto classes with Gson.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final JsonElement value;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value;
    }

    /** As in the real database, a node with no children does not exist. */
    public boolean exists() {
        return value != null && !(value.isJsonObject() && value.getAsJsonObject().size() == 0);
    }

    public <T> T getValue(Class<T> valueType) {
        // Gson maps fields; the real client uses getters, setters and public fields.
        return exists() ? new Gson().fromJson(value, valueType) : null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> child : value.getAsJsonObject().entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    public String getKey() {
        return key;
    }
}
