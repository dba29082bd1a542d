/*
 * Loads the remote settings from the Firebase "config" node into a shared static Config and keeps
 * them current through a persistent listener. Until the first snapshot arrives, callers see the
 * defaults of a new Config and latestConfig stays false.
 */
package com.garvivex.renie.manager;

import com.garvivex.renie.model.Config;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class ConfigManager {
    public static Config config = new Config();
    public static boolean latestConfig = false;
    public static void getConfigs(){
        DatabaseReference reference = FirebaseDBManager.getConfigInstance();
        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node leaves the current config as it was.
                if (dataSnapshot.exists()) {
                    config = dataSnapshot.getValue(Config.class);
                    latestConfig = true;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
