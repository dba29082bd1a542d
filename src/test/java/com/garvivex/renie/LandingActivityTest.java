/*
 * Drives LandingActivity as the launcher: a new user registers, creates a PIN and reaches the
 * empty list; a signed-in user skips the form; and a wrong password or an empty email only brings
 * a message. launch resolves the launch intent from the package, so the manifest's launcher entry
 * is checked too, and submit fills both fields and presses the given button.
 */
package com.garvivex.renie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.garvivex.renie.v2.MainActivityV2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LandingActivityTest extends AppTest {

    private LandingActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.garvivex.renie");
        assertEquals(LandingActivity.class.getName(), launcher.getComponent().getClassName());
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, launcher).setup().get();
        idle();
        return landing;
    }

    private void submit(LandingActivity landing, String email, String password, int button) {
        ((EditText) landing.findViewById(R.id.etEmail)).setText(email);
        ((EditText) landing.findViewById(R.id.etPassword)).setText(password);
        landing.findViewById(button).performClick();
        idle();
    }

    @Test
    public void newUserRegistersCreatesPinAndReachesEmptyList() {
        LandingActivity landing = launch();
        // Registering signs the new user in, so the success path opens InitActivity.
        submit(landing, "a@x.io", "secret1", R.id.btnRegister);

        InitActivity init = next(landing, InitActivity.class);
        // A new account has no vault, so this PIN creates it.
        enterPin(init, "1234");
        MainActivityV2 main = next(init, MainActivityV2.class);

        // A new vault has no entries, so the empty view shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.containerEmpty).getVisibility());
    }

    @Test
    public void signedInUserGoesStraightToInit() {
        register(true);
        LandingActivity landing = launch();
        // With a current user, onCreate opens InitActivity and finishes at once.
        assertTrue(landing.isFinishing());
        assertEquals(InitActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndEmptyEmailAreRefusedWithAMessage() {
        String email = register(true);
        // Signed out again so that the form is shown.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        LandingActivity landing = launch();

        submit(landing, email, "wrong", R.id.btnLogin);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Authentication failed"));
        // An empty email is caught before any sign-in is tried.
        submit(landing, "", "secret1", R.id.btnLogin);
        assertEquals("Email and password cannot be empty", ShadowToast.getTextOfLatestToast());
        // Neither attempt started another screen.
        assertNull(shadowOf(landing).getNextStartedActivity());
    }
}
