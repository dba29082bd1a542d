/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), a sign-in service that
 * no registry here serves. Email and password accounts live in memory for the life of the process:
 * an unknown email or a wrong password fails, a new account is unverified, and a verification email
 * counts from the account's next sign-in. Listeners are called back on the main thread.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    /** An account as the service keeps it. */
    static class Account {
        final String uid = UUID.randomUUID().toString();
        final String email;
        final String password;
        boolean verified = false;

        Account(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    private static FirebaseAuth instance;

    private final Map<String, Account> accounts = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        mainThread.post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email)) {
            return fail("The email address is already in use by another account.");
        }
        Account account = new Account(email, password);
        accounts.put(email, account);
        return signIn(account);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        Account account = accounts.get(email);
        if (account == null) {
            return fail("There is no user record corresponding to this identifier.");
        }
        if (!account.password.equals(password)) {
            return fail("The password is invalid.");
        }
        return signIn(account);
    }

    private Task<AuthResult> signIn(Account account) {
        final FirebaseUser user = new FirebaseUser(account);
        currentUser = user;
        notifyListeners();
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        mainThread.post(() -> source.setResult(() -> user));
        return source.getTask();
    }

    private Task<AuthResult> fail(String message) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        mainThread.post(() -> source.setException(new Exception(message)));
        return source.getTask();
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            mainThread.post(() -> listener.onAuthStateChanged(this));
        }
    }
}
