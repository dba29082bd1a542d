package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** A reference whose writes the server refuses, as it does a write that its rules deny. */
public class RefusedReference extends DatabaseReference {
    public RefusedReference() {
        super(FirebaseDatabase.getInstance(), "data");
    }

    @Override
    public DatabaseReference child(String pathString) {
        return this;
    }

    @Override
    public Task<Void> setValue(Object value) {
        return Tasks.forException(new Exception("Permission denied"));
    }

    @Override
    public Task<Void> removeValue() {
        return setValue(null);
    }
}
