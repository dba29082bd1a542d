/*
 * Stores and reads a user's password entries in Firebase under data/<uid>, encrypting each one and
 * publishing results to RxJava subjects on the activities. A per-user key ek is stored encrypted
 * with the PIN at child "0", and child "1" holds the word CLOUD encrypted with the PIN so that a
 * PIN can be checked. Children "p" and "v" hold the purchase flag and the app version. uid must be
 * set before any database call, and getEK must fill ek before retrieve or save can use it.
 */
package com.garvivex.renie.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.garvivex.renie.BaseActivity;
import com.garvivex.renie.EditActivity;
import com.garvivex.renie.InitActivity;
import com.garvivex.renie.model.Entry;
import com.garvivex.renie.util.CryptoUtil;
import com.garvivex.renie.util.SharedPreferencesHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DataManager {
    /**
     * Rebuilt from scratch on every retrieve callback and kept sorted by title.
     */
    public static ArrayList<Entry> passwords = new ArrayList<>();
    /**
     * Key of this user's node under data; every path below is built from it.
     */
    public static String uid;
    /**
     * Decrypted entry key, set by getEK only when the stored PIN decrypts node "0".
     */
    public static String ek;
    public static String tempEk;

    /**
     * Base64 decode without line wrapping; the bytes become a String in the platform default
     * charset.
     */
    public static String decode(String base64) {
        return new String(Base64.decode(base64.getBytes(), Base64.NO_WRAP));
    }

    /**
     * Splits the input into a 16-character IV prefix and the ciphertext after it, the layout that
     * encrypt produces. Any failure, including null input or input shorter than 16 characters, is
     * caught and yields an empty string. getEK, getHash and retrieve each treat that as a failed
     * decryption.
     */
    public static String decrypt(String encryptedText, String passwordText) {
        String decryptedText = "";

        try {
            CryptoUtil cryptoUtil = new CryptoUtil();

            // Hash key
            String key = CryptoUtil.SHA256(passwordText, 32);
            String iv = encryptedText.substring(0, 16);

            decryptedText = cryptoUtil.decrypt(encryptedText.substring(16), key, iv);

        } catch (Exception ex) {
            ex.printStackTrace();
            decryptedText = "";
        }

        return decryptedText;
    }

    /**
     * Removes the entry's node, keyed by its createdDate. A failure publishes false to
     * EditActivity.subjectDelete, and the completion listener publishes true only on success, so a
     * failed delete yields one false and no true.
     */
    public static void delete(Entry entry) {
        DatabaseReference dbRef = FirebaseDBManager.getInstance();
        dbRef.child(uid).child(entry.createdDate).removeValue()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        EditActivity.subjectDelete.onNext(false);
                    }
                }).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful())
                    EditActivity.subjectDelete.onNext(true);
            }
        });
    }

    public static String encode(String normal) {
        return new String(Base64.encode(normal.getBytes(), Base64.NO_WRAP));
    }

    /**
     * Output is the IV followed by the ciphertext, so decrypt can cut the first 16 characters back
     * off. Any exception returns an empty string.
     */
    public static String encrypt(String plainText, String passwordText) {
        String encryptedText = "";
        try {
            CryptoUtil cryptoUtil = new CryptoUtil();

            // Hash key
            String key = CryptoUtil.SHA256(passwordText, 32);

            String iv = CryptoUtil.generateRandomIV(16);

            encryptedText = cryptoUtil.encrypt(plainText, key, iv);

            // Append IV in front
            encryptedText = iv + encryptedText;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedText;
    }

    /**
     * Persistent listener on node "0", so it fires again on every change. A missing node publishes
     * "". A value the stored PIN cannot decrypt publishes "nopin" and leaves ek unchanged.
     * Otherwise the decrypted key is stored in ek and also published to InitActivity.subjectEk.
     */
    public static void getEK() {
        DatabaseReference dbRef = FirebaseDBManager.getInstance();
        dbRef.child(uid).child("0").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    tempEk = dataSnapshot.getValue(String.class);

                    String result = DataManager.decrypt(tempEk, SharedPreferencesHelper.getPIN());
                    if (result.equals("")) {
                        result = "nopin";
                    } else {
                        // Only set ek if PIN is correct
                        ek = result;
                    }
                    InitActivity.subjectEk.onNext(result);
                } else {
                    InitActivity.subjectEk.onNext("");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * One-shot read of node "1". The PIN is accepted when that value decrypts to CLOUD, the marker
     * that setEK writes. A missing node or any other result publishes false to
     * InitActivity.subjectHash.
     */
    public static void getHash(final String tryWithThisPin) {
        DatabaseReference dbRef = FirebaseDBManager.getInstance();
        dbRef.child(uid).child("1").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    String encrypted = dataSnapshot.getValue(String.class);
                    String decrypted = DataManager.decrypt(encrypted, tryWithThisPin);

                    boolean match = decrypted.equals("CLOUD");
                    InitActivity.subjectHash.onNext(match);
                } else {
                    InitActivity.subjectHash.onNext(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Persistent listener on the whole user node, so every write, including save and delete,
     * triggers a full reload. Each child except the reserved keys is decrypted with ek and parsed
     * from JSON. subjectRetrieve receives true after each reload.
     */
    public static void retrieve() {
        DatabaseReference dbRef = FirebaseDBManager.getInstance();
        dbRef.child(uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Cleared first so that repeated callbacks do not append duplicates.
                passwords.clear();

                for (DataSnapshot item : dataSnapshot.getChildren()) {
                    // Reserved nodes for the key, the PIN check, the purchase flag and the
                    // version, written by setEK, setPurchased and setVersion.
                    if (item.getKey().equals("0") || item.getKey().equals("1") || item.getKey().equals("p") || item.getKey().equals("v")) {
                        continue;
                    }

                    String encrypted = item.getValue(String.class);
                    String decrypted = DataManager.decrypt(encrypted, ek);
                    Entry entry = new Gson().fromJson(decrypted, Entry.class);
                    // An entry that does not decrypt parses to null and is left out.
                    if (entry != null)
                        passwords.add(entry);
                }

                // Sort by title, ignoring case
                Collections.sort(passwords, new Comparator<Entry>() {
                    @Override
                    public int compare(Entry obj1, Entry obj2) {
                        return obj1.title.compareToIgnoreCase(obj2.title);
                    }
                });

                BaseActivity.subjectRetrieve.onNext(true);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Serializes the entry to JSON, encrypts it with ek and writes it to the node named by
     * createdDate, so saving an edited entry replaces its earlier value. Results reach
     * EditActivity.subjectSave the same way delete reports them.
     */
    public static void save(Entry entry) {
        String json = new Gson().toJson(entry);
        String encrypted = DataManager.encrypt(json, ek);

        DatabaseReference dbRef = FirebaseDBManager.getInstance();
        dbRef.child(uid).child(entry.createdDate).setValue(encrypted)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        EditActivity.subjectSave.onNext(false);
                    }
                }).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful())
                    EditActivity.subjectSave.onNext(true);
            }
        });
    }

    /**
     * Writes the given value to node "0" and signals InitActivity.subjectComplete once that write
     * succeeds. getEK later decrypts this node with the stored PIN, so the value must be in
     * encrypt's IV-plus-ciphertext form under that PIN.
     */
    public static void setEK(String ekStringHashedAndReversed) {
        DatabaseReference dbRef = FirebaseDBManager.getInstance();
        dbRef.child(uid).child("0").setValue(ekStringHashedAndReversed)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful())
                            InitActivity.subjectComplete.onNext(true);
                    }
                });

        String value = "CLOUD";    // For validating cloud data
        String encrypted = DataManager.encrypt(value, SharedPreferencesHelper.getPIN());
        // This write's completion is not reported; only node "0" drives subjectComplete.
        dbRef.child(uid).child("1").setValue(encrypted);
    }

    /**
     * Stores the subscription flag under "p"; exceptions are printed and ignored.
     */
    public static void setPurchased(Boolean purchased) {
        try {
            DatabaseReference dbRef = FirebaseDBManager.getInstance();
            dbRef.child(uid).child("p").setValue(purchased);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the app's versionName under "v"; a missing package only prints the stack trace.
     */
    public static void setVersion(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;

            DatabaseReference dbRef = FirebaseDBManager.getInstance();
            dbRef.child(uid).child("v").setValue(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
