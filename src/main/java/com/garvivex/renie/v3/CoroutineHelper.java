package com.garvivex.renie.v3;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;

import com.garvivex.renie.util.SharedPreferencesHelper;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows the bottom-sheet menu through one MenuHelper per host activity, and switches the theme.
 */
public class CoroutineHelper {
    public static final CoroutineHelper INSTANCE = new CoroutineHelper();

    private final Map<Context, MenuHelper> menuHelpers = new WeakHashMap<>();

    private CoroutineHelper() {
    }

    public void showBottomSheet(Context context, FragmentManager fragmentManager) {
        // Each context gets one MenuHelper, which later calls reuse.
        MenuHelper menuHelper = menuHelpers.get(context);
        if (menuHelper == null) {
            menuHelper = new MenuHelper(context);
            menuHelpers.put(context, menuHelper);
        }
        menuHelper.showDialog(fragmentManager);
    }

    /** Stores the theme, 0 for the dark one, and switches night mode to it. */
    public void switchTheme(boolean on) {
        // The theme is stored as well as applied, so the startup call in LandingActivity writes
        // back the value it read.
        SharedPreferencesHelper.setTheme(on ? 0 : 1);
        // Changing the default night mode recreates the running AppCompat activities.
        AppCompatDelegate.setDefaultNightMode(on ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }
}
