package com.garvivex.renie.util;

import android.content.Context;

public class Util {
    public static float density = 1f;
    public static int densityInt = 1;

    // This build is the free app; the paid one is a separate package, so nothing sets this.
    public static boolean isPaidApp = false;
    public static boolean isCustomFieldEnabled = true;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        // The density is truncated, so 2.75 becomes 2 and 0.75 becomes 0.
        densityInt = (int) density;
    }
}
