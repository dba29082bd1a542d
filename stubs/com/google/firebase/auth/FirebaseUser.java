/*
 * Stand-in for Firebase Authentication's FirebaseUser (see FirebaseAuth): the account as it was at
 * sign-in, so a verification sent now shows from the next sign-in.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseUser {
    private final FirebaseAuth.Account account;
    private final boolean emailVerified;

    FirebaseUser(FirebaseAuth.Account account) {
        this.account = account;
        this.emailVerified = account.verified;
    }

    public String getUid() {
        return account.uid;
    }

    public String getEmail() {
        return account.email;
    }

    /** Email accounts have no phone number. */
    public String getPhoneNumber() {
        return null;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public Task<Void> sendEmailVerification() {
        // Marks the account verified; the real call only emails a link.
        account.verified = true;
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(null));
        return source.getTask();
    }
}
