/*
 * Presents a bottom-sheet menu that fills in the app name, version, signed-in user and stored PIN,
 * and wires each row to an action: remembering the PIN, rating, sharing, opening a web page,
 * buying, switching theme, and generating or copying a password. onCreateView assigns every view
 * field before setupTheme and setupDrawerItems run, because both helpers use those fields
 * directly. The context field is also set there from getActivity() and is shared by the click
 * handlers, so they rely on the fragment still being attached.
 */
package com.garvivex.renie.v3;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ShareCompat;

import com.garvivex.renie.R;
import com.garvivex.renie.subsriptionbilling.BillingActivity;
import com.garvivex.renie.util.PasswordGenerator;
import com.garvivex.renie.util.SharedPreferencesHelper;
import com.garvivex.renie.util.Util;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Objects;

public class MenuDialogFragment extends BottomSheetDialogFragment {

    /**
     * These view fields stay null until onCreateView looks them up in the inflated layout.
     */
    ImageView ivGenerate, ivCopy;
    TextView tvAppName, txtVersion, txtPasswordGenerated, txtUser, txtPinNote;
    SwitchCompat toggleRememberPin, switchTheme;
    View pinContainer, rateContainer, shareContainer, webContainer, buyContainer, passwordContainer;



    /**
     * Set in onCreateView from getActivity(); it is null before that call.
     */
    private Context context;

    public MenuDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * The rated flag is saved before checking for a handler, so it becomes true even when no app
     * can open the store page.
     */
    private void openMarketPage(AlertDialog dialog, View view) {
        dialog.dismiss();

        SharedPreferencesHelper.setHaveRated(true);

        final String appPackageName = context.getApplicationContext().getPackageName(); // getPackageName() from Context or Activity object
        final Uri uri = Uri.parse("market://details?id=" + appPackageName);
        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

        // Starting the intent only when at least one activity resolves it avoids the exception
        // startActivity throws when nothing handles the scheme.
        if (context.getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0)
        {
            startActivity(rateAppIntent);
        }

    }

    /**
     * Expects onCreateView to have bound every view field first.
     */
    private void setupDrawerItems() {
        String currentEmail = "-";
        // Any exception while reading the user is ignored, leaving txtUser with the text from its
        // layout.
        try {
            // A phone number wins over an email, and "-" is used when there is no user or neither
            // value is set; an account with only an email shows that email.
            currentEmail = FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber() != null ?
                    FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber() :
                    (FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getEmail() != null ?
                            FirebaseAuth.getInstance().getCurrentUser().getEmail() : "-");

            txtUser.setText(currentEmail);
        } catch (Exception e) {
        }

        // The saved state is applied before the listener is attached, so restoring it does not
        // clear the PIN.
        if (SharedPreferencesHelper.getIsRememberPin())
            toggleRememberPin.setChecked(true);
        else
            toggleRememberPin.setChecked(false);

        // Tapping the row flips the switch, which fires the listener below.
        pinContainer.setOnClickListener(v -> togglePin(v));

        toggleRememberPin.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Turning the switch off also erases the stored PIN through resetPIN, while turning it
            // on only saves the flag.
            if (!isChecked) {
                SharedPreferencesHelper.setIsRememberPin(false);
                SharedPreferencesHelper.resetPIN();

            } else {
                SharedPreferencesHelper.setIsRememberPin(true);
            }
        });

        // A null PIN is shown as "-".
        String pin = SharedPreferencesHelper.getPIN() != null ? SharedPreferencesHelper.getPIN() : "-";
        txtPinNote.setText("PIN: " + pin);

        rateContainer.setOnClickListener(v -> onRateClicked(v));
        shareContainer.setOnClickListener(v -> onShareClicked(v));
        webContainer.setOnClickListener(v -> onWebClicked(v));

        //password
        generatePassword();
        // The password field is filled once as the sheet opens, and tapping this row or the
        // generate icon replaces it.
        passwordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generatePassword();
            }
        });
        ivGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generatePassword();
            }
        });

        // Copies the text shown at that moment, so during the first 200 ms of a regeneration fade
        // it is still the previous password.
        ivCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard();
            }
        });

        //buy
        if (!Util.isPaidApp) {
            // The purchase row appears only in the unpaid build.
            buyContainer.setVisibility(View.VISIBLE);
            buyContainer.setOnClickListener(v -> onBuyClicked(v));
        } else {
            buyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A stored theme of 0 checks the switch and any other value unchecks it, set before the
     * listener so the initial state does not call switchTheme.
     */
    private void setupTheme() {
        int theme = SharedPreferencesHelper.getTheme();
        boolean on = theme == 0;
        switchTheme.setChecked(on);
        switchTheme.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // Passes the new checked state straight through.
            CoroutineHelper.INSTANCE.switchTheme(isChecked);
        });

    }

    /**
     * The package name put into the shared store address depends on Util.isPaidApp; any exception,
     * such as a missing activity, is ignored and nothing is shown.
     */
    private void share() {

        try {
            String packageName = "app.example.cloudpasswordmanager";

            if (Util.isPaidApp)
                packageName="com.example.renie";

            ShareCompat.IntentBuilder.from(getActivity())
                    .setType("text/plain")
                    .setChooserTitle("Share via")
                    .setText("https://play.google.com/store/apps/details?id=" + packageName)
                    .startChooser();
        } catch (Exception e) {
        }
    }

    private void copyToClipboard() {
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Labels the clip "password" and copies the current text of txtPasswordGenerated.
        ClipData clip = ClipData.newPlainText("password", txtPasswordGenerated.getText().toString());
        clipboard.setPrimaryClip(clip);

        Toast.makeText(context, "Password Copied to Clipboard", Toast.LENGTH_SHORT).show();
    }

    private void showSubscriptionActivity() {
        Intent myIntent = new Intent(context, BillingActivity.class);
        context.startActivity(myIntent);
    }

    /**
     * Shows a new password from PasswordGenerator through the fade in handlePassword.
     */
    private void generatePassword() {
        handlePassword(txtPasswordGenerated, PasswordGenerator.generate());
    }

    /**
     * Fades the view to 50% opacity over 200 ms, swaps the text in the end action, then fades back
     * to full over 400 ms, so the change takes about 600 ms.
     */
    private void handlePassword(TextView tv, String newText) {
        tv.animate().alpha(0.5f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                tv.setText(newText);
                tv.animate().alpha(1f).setDuration(400).start();
            }
        }).start();
    }

    /**
     * Opens the site in whatever app handles ACTION_VIEW for that address.
     */
    private void onWebClicked(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://cloudpass.example")));
    }

    private void onShareClicked(View v) {
        share();
    }

    private void onRateClicked(View v) {
        showRate();
    }

    private void onBuyClicked(View v) {
        showSubscriptionActivity();
    }

    /**
     * Inverts the switch; setChecked fires the listener set in setupDrawerItems, so the saved flag
     * and PIN reset follow.
     */
    private void togglePin(View v) {
        if (toggleRememberPin.isChecked()) {
            toggleRememberPin.setChecked(false);
        } else
            toggleRememberPin.setChecked(true);
    }

    public static MenuDialogFragment newInstance() {
        return new MenuDialogFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On show, the sheet is forced to fully expanded instead of its default height;
        // requireNonNull throws if the fragment has no dialog yet.
        Objects.requireNonNull(getDialog()).setOnShowListener(dialog -> {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
            // design_bottom_sheet is the Material library's id for the sheet container view.
            View bottomSheetInternal = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            Objects.requireNonNull(bottomSheetInternal);
            BottomSheetBehavior.from(bottomSheetInternal).setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        View v = inflater.inflate(R.layout.dialog_fragment_bottom_sheet_menu, container, false);

        // Stored for the click handlers, which run after this method returns.
        context = getActivity();

        //link view
        tvAppName = v.findViewById(R.id.tvAppName);
        txtVersion = v.findViewById(R.id.txtVersion);
        txtPasswordGenerated = v.findViewById(R.id.txtPasswordGenerated);
        txtUser = v.findViewById(R.id.txtUser);

        toggleRememberPin = v.findViewById(R.id.togglePin);
        pinContainer = v.findViewById(R.id.pinContainer);
        txtPinNote = v.findViewById(R.id.txtPinNote);

        rateContainer = v.findViewById(R.id.rateContainer);
        shareContainer = v.findViewById(R.id.shareContainer);
        webContainer = v.findViewById(R.id.webContainer);
        passwordContainer = v.findViewById(R.id.passwordContainer);
        buyContainer = v.findViewById(R.id.buyContainer);

        ivGenerate = v.findViewById(R.id.ivGenerate);
        ivCopy = v.findViewById(R.id.ivCopy);

        switchTheme = v.findViewById(R.id.switchTheme);


        //init
        setupTheme();
        // getPackageInfo can throw NameNotFoundException, and setupDrawerItems sits after it in
        // this try, so that failure leaves every row unwired.
        try {
            tvAppName.setText(getString(R.string.app_name));

            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            txtVersion.setText("Version " + versionName);
            setupDrawerItems();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        return v;
    }

    public void showRate() {
        // Skips the dialog while the host activity is finishing.
        if (!getActivity().isFinishing()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.CustomDialogTheme);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialogView = inflater.inflate(R.layout.dialog_rate, null);
            dialogBuilder.setView(dialogView);

            final AlertDialog alertDialog = dialogBuilder.create();

            // The buttons come from dialogView, which was inflated above, so they can be found
            // after show().
            alertDialog.show();
            final Button btnNo = dialogView.findViewById(R.id.btnNo);
            final Button btnYes = dialogView.findViewById(R.id.btnYes);

            btnNo.setOnClickListener(v -> alertDialog.dismiss());
            // Yes goes through openMarketPage, which dismisses this dialog and saves the rated
            // flag.
            btnYes.setOnClickListener(v -> openMarketPage(alertDialog, v));
        }
    }
}
