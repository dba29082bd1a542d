/*
 * Follows InitActivity through two returns to the vault: signing in again after a logout with the
 * PIN remembered, and with the PIN not remembered, where it must be typed again and a wrong one is
 * refused. Both start from a verified new account with PIN 1234 and use AppTest's helpers to move
 * from screen to screen.
 */
package com.garvivex.renie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvivex.renie.util.SharedPreferencesHelper;
import com.garvivex.renie.v2.MainActivityV2;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class InitActivityTest extends AppTest {

    /**
     * The password matches the one register gives each account.
     */
    private void signInAgain(String email) {
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1");
        idle();
    }

    @Test
    public void afterLogoutSigningInAgainOpensTheListWithTheRememberedPin() {
        String email = register(true);
        MainActivityV2 main = unlock("1234");
        // A second list screen, built and destroyed, stands beside main to show that logout acts
        // only on the activity whose menu was used.
        ActivityController<MainActivityV2> rotated = Robolectric.buildActivity(MainActivityV2.class).setup();
        idle();
        rotated.pause().stop().destroy();
        shadowOf(main).clickMenuItem(R.id.menu_logout);
        idle();
        assertTrue(main.isFinishing());
        // The destroyed instance is not finished by the logout from main.
        assertFalse(rotated.get().isFinishing());

        LandingActivity landing = next(main, LandingActivity.class);
        ((EditText) landing.findViewById(R.id.etEmail)).setText(email);
        ((EditText) landing.findViewById(R.id.etPassword)).setText("secret1");
        landing.findViewById(R.id.btnLogin).performClick();
        idle();
        InitActivity init = next(landing, InitActivity.class);
        // The remembered PIN lets InitActivity open the list without any PIN being entered.
        assertEquals(MainActivityV2.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgottenPinMustBeEnteredAgainAndAWrongOneIsRefused() {
        String email = register(true);
        // The helper needs its preferences before the flag can be set, ahead of any activity
        // calling init.
        SharedPreferencesHelper.init(org.robolectric.RuntimeEnvironment.getApplication());
        SharedPreferencesHelper.setIsRememberPin(false);
        unlock("1234");
        save("Bank", "bob", "x1");
        // With remembering off, openMain removed the stored PIN on unlocking.
        assertNull(SharedPreferencesHelper.getPIN());

        signInAgain(email);
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        idle();
        // No PIN is stored, so the vault asks for it instead of offering to create one.
        assertEquals("Enter your PIN", ((TextView) init.findViewById(R.id.txtPinTitle)).getText().toString());
        enterPin(init, "9999");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        // A wrong PIN leaves the user on this screen.
        assertNull(shadowOf(init).getNextStartedActivity());

        enterPin(init, "1234");
        MainActivityV2 main = next(init, MainActivityV2.class);
        ListView list = main.findViewById(R.id.lvList);
        // The right PIN opens the vault with the entry saved before.
        assertEquals(1, list.getAdapter().getCount());
    }
}
