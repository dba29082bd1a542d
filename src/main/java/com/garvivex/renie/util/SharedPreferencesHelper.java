/*
 * Static getters and setters over one private preferences file for the stored PIN, the
 * remember-PIN flag, the rated flag and the theme. init must run before any of them, as the file
 * handle stays null until then; both activities call it in onCreate. Writes use apply, so they
 * reach disk later but are read back at once.
 */
package com.garvivex.renie.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    private static final String PIN = "pin";
    private static final String REMEMBER_PIN = "remember_pin";
    private static final String HAVE_RATED = "have_rated";
    private static final String THEME = "theme";

    private static SharedPreferences preferences;

    public static void init(Context context) {
        // The application context keeps this static field from holding on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences("renie", Context.MODE_PRIVATE);
    }

    public static String getPIN() {
        // Null when no PIN is stored, as after resetPIN.
        return preferences.getString(PIN, null);
    }

    public static void setPIN(String pin) {
        preferences.edit().putString(PIN, pin).apply();
    }

    public static void resetPIN() {
        preferences.edit().remove(PIN).apply();
    }

    public static boolean getIsRememberPin() {
        // True unless turned off, so by default the PIN stays stored after unlocking.
        return preferences.getBoolean(REMEMBER_PIN, true);
    }

    public static void setIsRememberPin(boolean remember) {
        preferences.edit().putBoolean(REMEMBER_PIN, remember).apply();
    }

    public static void setHaveRated(boolean rated) {
        preferences.edit().putBoolean(HAVE_RATED, rated).apply();
    }

    /** 0 is the dark theme, as MenuDialogFragment reads it; the light theme is the default. */
    public static int getTheme() {
        return preferences.getInt(THEME, 1);
    }

    public static void setTheme(int theme) {
        preferences.edit().putInt(THEME, theme).apply();
    }
}
