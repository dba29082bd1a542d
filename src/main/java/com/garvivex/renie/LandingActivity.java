/*
 * Routes the app's start: with a current user it hands over to InitActivity at once and never
 * shows a layout; otherwise it shows an email and password form whose two buttons sign in or
 * register. Both buttons share one check for empty fields and one completion handler, which opens
 * InitActivity on success or shows the error message on failure. Every hand-over finishes this
 * activity.
 */
package com.garvivex.renie;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garvivex.renie.util.SharedPreferencesHelper;
import com.garvivex.renie.v3.CoroutineHelper;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The launcher: a signed-in user goes straight on to InitActivity, anyone else signs in or
 * registers with email and password first.
 */
public class LandingActivity extends AppCompatActivity {
    EditText etEmail, etPassword;
    FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before getTheme, which reads the preferences this sets up.
        SharedPreferencesHelper.init(this);
        // Apply the stored theme before any screen is drawn.
        CoroutineHelper.INSTANCE.switchTheme(SharedPreferencesHelper.getTheme() == 0);
        super.onCreate(savedInstanceState);
        mAuth = FirebaseAuth.getInstance();
        // Returns before setContentView, so the views and listeners below are never set up for a
        // signed-in user.
        if (mAuth.getCurrentUser() != null) {
            openInit();
            return;
        }
        setContentView(R.layout.activity_landing);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        findViewById(R.id.btnLogin).setOnClickListener(this::onLoginClick);
        findViewById(R.id.btnRegister).setOnClickListener(this::onRegisterClick);
    }

    private void onLoginClick(View view) {
        if (isFormFilled()) {
            // The email is trimmed but the password is sent as typed, so spaces in it count.
            handle(mAuth.signInWithEmailAndPassword(etEmail.getText().toString().trim(), etPassword.getText().toString()));
        }
    }

    private void onRegisterClick(View view) {
        if (isFormFilled()) {
            handle(mAuth.createUserWithEmailAndPassword(etEmail.getText().toString().trim(), etPassword.getText().toString()));
        }
    }

    private boolean isFormFilled() {
        // Only the email is trimmed for this check, so a password made only of spaces passes it.
        if (etEmail.getText().toString().trim().equals("") || etPassword.getText().toString().equals("")) {
            Toast.makeText(this, "Email and password cannot be empty", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void handle(Task<AuthResult> task) {
        // Bound to the activity, so the listener is dropped if the activity stops before the task
        // ends.
        task.addOnCompleteListener(this, result -> {
            if (result.isSuccessful()) {
                openInit();
            } else {
                // On failure the task carries the exception, whose message follows the fixed
                // prefix.
                Toast.makeText(this, "Authentication failed: " + result.getException().getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openInit() {
        startActivity(new Intent(this, InitActivity.class));
        finish();
    }
}
