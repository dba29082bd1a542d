/*
 * Unlocks the vault by reacting to three static subjects that DataManager answers on: subjectEk
 * tells whether the vault is new, needs a PIN or is ready, subjectHash whether a tried PIN
 * matches, and subjectComplete that the list can open. All three are observed on the main thread,
 * and the handlers only change the title, show a toast or move on. The steps must run in order:
 * subscribe first, then set DataManager.uid, then call getEK. Each path ends in openMain, which
 * drops the stored PIN unless it is to be remembered and replaces this screen with the list.
 */
package com.garvivex.renie;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garvivex.renie.manager.DataManager;
import com.garvivex.renie.util.CryptoUtil;
import com.garvivex.renie.util.SharedPreferencesHelper;
import com.garvivex.renie.v2.MainActivityV2;
import com.google.firebase.auth.FirebaseAuth;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

/**
 * Unlocks the signed-in user's vault: DataManager reports the vault key, a new vault asks for a new
 * PIN and a missing or wrong stored PIN asks for it again, then the list opens.
 */
public class InitActivity extends AppCompatActivity {

    /**
     * Static, so they outlive any one activity and the publisher needs no reference to it; a
     * PublishSubject only hands on events sent after a subscriber is there, so nothing sent
     * earlier is replayed.
     */
    public static PublishSubject<String> subjectEk = PublishSubject.create();
    public static PublishSubject<Boolean> subjectHash = PublishSubject.create();
    public static PublishSubject<Boolean> subjectComplete = PublishSubject.create();

    /**
     * Holds the three subscriptions so onDestroy can end them; without that, the static subjects
     * would keep calling into a destroyed activity.
     */
    final CompositeDisposable disposables = new CompositeDisposable();
    TextView txtPinTitle;
    EditText etPin;
    /**
     * Set by onEk; it stays false until the first answer, so a click before that goes down the
     * PIN-check path.
     */
    boolean isNewVault = false;
    /**
     * The PIN sent for checking, kept until the hash answer arrives so that only a matching PIN
     * gets stored.
     */
    String triedPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        SharedPreferencesHelper.init(this);
        txtPinTitle = findViewById(R.id.txtPinTitle);
        etPin = findViewById(R.id.etPin);
        findViewById(R.id.btnConfirm).setOnClickListener(this::onConfirmClick);

        // Subscribed in place, not on the io scheduler, so DataManager's first answer cannot come
        // before its subscriber.
        disposables.add(subjectEk.observeOn(AndroidSchedulers.mainThread()).subscribe(this::onEk));
        disposables.add(subjectHash.observeOn(AndroidSchedulers.mainThread()).subscribe(this::onHash));
        disposables.add(subjectComplete.observeOn(AndroidSchedulers.mainThread()).subscribe(complete -> openMain()));

        // The user must be signed in: getCurrentUser returns null otherwise and this line would
        // throw.
        DataManager.uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DataManager.getEK();
    }

    private void onEk(String result) {
        // An empty answer marks a new vault and "nopin" a vault whose PIN is not stored; any other
        // value goes straight to the list.
        if (result.equals("")) {
            isNewVault = true;
            txtPinTitle.setText("Create a new PIN");
        } else if (result.equals("nopin")) {
            isNewVault = false;
            txtPinTitle.setText("Enter your PIN");
        } else {
            openMain();
        }
    }

    private void onHash(boolean match) {
        if (match) {
            SharedPreferencesHelper.setPIN(triedPin);
            // The matched PIN is stored first, then the key is asked for again, now with a PIN on
            // hand.
            DataManager.getEK();
        } else {
            Toast.makeText(this, "Wrong PIN", Toast.LENGTH_SHORT).show();
        }
    }

    private void onConfirmClick(View view) {
        String pin = etPin.getText().toString().trim();
        if (pin.equals("")) {
            Toast.makeText(this, "PIN cannot be empty", Toast.LENGTH_SHORT).show();
        } else if (isNewVault) {
            SharedPreferencesHelper.setPIN(pin);
            String key;
            try {
                // A fresh vault key: 32 random characters are hashed with SHA-256, cut to 32 hex
                // characters and reversed, giving 32 UTF-8 bytes, which CryptoUtil turns into a
                // 256-bit AES key.
                key = new StringBuilder(CryptoUtil.SHA256(CryptoUtil.generateRandomIV(32), 32)).reverse().toString();
            } catch (Exception e) {
                // CryptoUtil.SHA256 declares Exception; a failure here stops the app rather than
                // creating a vault without a key.
                throw new IllegalStateException(e);
            }
            DataManager.ek = key;
            // The plain key stays in memory in DataManager.ek, and only what encrypt makes of it
            // with the PIN goes to setEK.
            DataManager.setEK(DataManager.encrypt(key, pin));
        } else {
            triedPin = pin;
            DataManager.getHash(pin);
        }
    }

    private void openMain() {
        // The vault key can arrive both from setEK and from the key's listener: open the list once.
        if (isFinishing()) {
            return;
        }
        // The remember flag defaults to true; when it is off, the PIN is removed here, so the next
        // start asks for it.
        if (!SharedPreferencesHelper.getIsRememberPin()) {
            SharedPreferencesHelper.resetPIN();
        }
        startActivity(new Intent(this, MainActivityV2.class));
        // finish takes this screen off the back stack, so going back from the list does not return
        // to it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }
}
