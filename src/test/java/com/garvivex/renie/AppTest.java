package com.garvivex.renie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.garvivex.renie.manager.ConfigManager;
import com.garvivex.renie.manager.DataManager;
import com.garvivex.renie.manager.FirebaseDBManager;
import com.garvivex.renie.model.Config;
import com.garvivex.renie.model.Entry;
import com.garvivex.renie.subsriptionbilling.PlayBillingUtil;
import com.garvivex.renie.v2.MainActivityV2;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * Shared set-up: the app's subjects subscribe on the io scheduler, which runs in place here so that
 * no event is published before its subscriber is there; accounts and the database live for the
 * process, so each test takes a new account.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static int accounts = 0;

    @Before
    public void setUpApp() {
        // The trampoline scheduler runs io work in place, as the class comment requires.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        FirebaseAuth.getInstance().signOut();
        // Static state left by the previous test is cleared here.
        FirebaseDBManager.databaseReference = null;
        ConfigManager.latestConfig = false;
        ConfigManager.config = new Config();
        PlayBillingUtil.retrievedPurchases = false;
        PlayBillingUtil.isSubscribed = false;
        idle();
    }

    @After
    public void tearDownApp() {
        // Resetting restores the real io scheduler for whatever runs next.
        RxJavaPlugins.reset();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what is due within the given time, animations and delayed posts included. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String newEmail() {
        // The counter gives each call a new email for the life of the process.
        return "user" + (++accounts) + "@x.io";
    }

    /** A new signed-in account; a verified one has sent its verification email and signed in again. */
    protected static String register(boolean verified) {
        String email = newEmail();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Every account shares the password "secret1". The tasks are not awaited before
        // getCurrentUser() is read.
        auth.createUserWithEmailAndPassword(email, "secret1");
        if (verified) {
            auth.getCurrentUser().sendEmailVerification();
            auth.signOut();
            auth.signInWithEmailAndPassword(email, "secret1");
        }
        idle();
        return email;
    }

    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // The activity is built from the started intent itself, so its extras carry through.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens InitActivity for the signed-in user and unlocks the vault with pin, or creates it. */
    protected static MainActivityV2 unlock(String pin) {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Idling delivers the vault answer that was posted to the main thread before the PIN is
        // typed.
        idle();
        enterPin(init, pin);
        return next(init, MainActivityV2.class);
    }

    protected static void enterPin(InitActivity init, String pin) {
        ((EditText) init.findViewById(R.id.etPin)).setText(pin);
        init.findViewById(R.id.btnConfirm).performClick();
        idle();
    }

    /** A verified new user's empty vault, with PIN 1234. */
    protected static MainActivityV2 newVault() {
        register(true);
        return unlock("1234");
    }

    protected static Entry save(String title, String username, String password) {
        Entry entry = new Entry();
        // Using nanoTime gives each entry a distinct createdDate within a test.
        entry.createdDate = String.valueOf(System.nanoTime());
        entry.title = title;
        entry.username = username;
        entry.password = password;
        DataManager.save(entry);
        idle();
        return entry;
    }
}
