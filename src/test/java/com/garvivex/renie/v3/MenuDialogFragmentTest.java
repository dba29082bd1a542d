package com.garvivex.renie.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.garvivex.renie.AppTest;
import com.garvivex.renie.LandingActivity;
import com.garvivex.renie.R;
import com.garvivex.renie.subsriptionbilling.BillingActivity;
import com.garvivex.renie.util.SharedPreferencesHelper;
import com.garvivex.renie.v2.MainActivityV2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MenuDialogFragmentTest extends AppTest {
    private MainActivityV2 main;
    private View sheet;

    /** Opens the sheet from the bottom bar's navigation button. */
    private void openSheet() {
        ViewGroup bar = main.findViewById(R.id.bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        idle();
        sheet = ((MenuDialogFragment) main.getSupportFragmentManager().findFragmentByTag("MenuDialogFragment")).getView();
    }

    private String text(int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    private Intent tap(int id) {
        sheet.findViewById(id).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void sheetShowsAppVersionUserAndPin() {
        String email = register(true);
        main = unlock("1234");
        openSheet();
        openSheet();
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        assertEquals(main.getString(R.string.app_name), text(R.id.tvAppName));
        assertEquals("Version 3.0.1", text(R.id.txtVersion));
        assertEquals(email, text(R.id.txtUser));
        assertEquals("PIN: 1234", text(R.id.txtPinNote));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.buyContainer).getVisibility());
    }

    @Test
    public void generatedPasswordChangesAndIsCopied() {
        main = newVault();
        openSheet();
        idleFor(1000);
        String first = text(R.id.txtPasswordGenerated);
        tap(R.id.ivGenerate);
        idleFor(1000);
        String second = text(R.id.txtPasswordGenerated);
        assertNotEquals(first, second);
        assertTrue(second.length() > 0);

        tap(R.id.ivCopy);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(second, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void turningRememberPinOffClearsTheStoredPin() {
        main = newVault();
        openSheet();
        tap(R.id.pinContainer);
        assertEquals(false, ((SwitchCompat) sheet.findViewById(R.id.togglePin)).isChecked());
        assertNull(SharedPreferencesHelper.getPIN());
    }

    @Test
    public void themeSwitchChangesNightModeAndIsRemembered() {
        main = newVault();
        openSheet();
        ((SwitchCompat) sheet.findViewById(R.id.switchTheme)).setChecked(true);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(0, SharedPreferencesHelper.getTheme());

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        Robolectric.buildActivity(LandingActivity.class).create();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        CoroutineHelper.INSTANCE.switchTheme(false);
    }

    @Test
    public void rateYesOpensTheStoreAndRecordsTheRating() {
        main = newVault();
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + main.getPackageName()));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "Store";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        openSheet();

        tap(R.id.rateContainer);
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.btnYes).performClick();
        idle();
        assertEquals(store.getData(), shadowOf(main).getNextStartedActivity().getData());
        assertTrue(main.getSharedPreferences("renie", Context.MODE_PRIVATE).getBoolean("have_rated", false));
    }

    @Test
    public void shareWebAndBuyRowsStartTheirScreens() {
        main = newVault();
        openSheet();
        assertEquals(Intent.ACTION_CHOOSER, tap(R.id.shareContainer).getAction());
        assertEquals(Uri.parse("https://cloudpass.example"), tap(R.id.webContainer).getData());
        assertEquals(BillingActivity.class.getName(), tap(R.id.buyContainer).getComponent().getClassName());
    }
}
