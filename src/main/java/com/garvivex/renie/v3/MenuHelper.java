/*
 * Keeps one menu fragment and shows it through a given FragmentManager unless it is already added.
 */
package com.garvivex.renie.v3;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

public class MenuHelper {
    private Context context;

    private MenuDialogFragment menuDialogFragment;

    public MenuHelper(Context context) {
        this.context = context;
    }

    /**
     * Reuses the cached fragment; the isAdded check stops a second show, and any exception is
     * ignored.
     */
    public void showDialog(FragmentManager fm) {

        try {
            if (menuDialogFragment == null)
                menuDialogFragment = MenuDialogFragment.newInstance();

            //see if has been added
            if (!menuDialogFragment.isAdded())
                menuDialogFragment.show(fm, "MenuDialogFragment");

        } catch (Exception e) {
        }

    }


}
