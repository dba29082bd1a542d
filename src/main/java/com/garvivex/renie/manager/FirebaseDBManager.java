/*
 * Lazily creates and caches the FirebaseDatabase instance and two root references: "data" for user
 * entries and "config" for remote settings. Both getters share the one database instance. Each
 * reference is created on its first request and reused after that.
 */
package com.garvivex.renie.manager;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class FirebaseDBManager {
    public static DatabaseReference databaseReference;
    public static DatabaseReference databaseConfigReference;
    static FirebaseDatabase database;

    public static DatabaseReference getConfigInstance() {
        if (database == null) {
            database = FirebaseDatabase.getInstance();
        }
        if (databaseConfigReference == null) {
            databaseConfigReference = database.getReference("config");
        }

        return databaseConfigReference;
    }

    public static DatabaseReference getInstance() {
        if (database == null) {
            database = FirebaseDatabase.getInstance();
        }
        if (databaseReference == null) {
            databaseReference = database.getReference("data");
        }

        return databaseReference;
    }
}
