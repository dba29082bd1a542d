package com.garvivex.renie.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvivex.renie.AppTest;
import com.garvivex.renie.EditActivity;
import com.garvivex.renie.R;
import com.garvivex.renie.manager.DataManager;
import com.garvivex.renie.manager.FirebaseDBManager;
import com.garvivex.renie.model.Entry;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.RefusedReference;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class MainActivityV2Test extends AppTest {
    private MainActivityV2 main;
    private Intent request;

    private ListView list() {
        return main.findViewById(R.id.lvList);
    }

    private Entry row(int position) {
        return (Entry) list().getAdapter().getItem(position);
    }

    /** Starts the editor from the view or menu item, as the main screen does. */
    private EditActivity openEditor(Runnable tap) {
        tap.run();
        idle();
        request = shadowOf(main).peekNextStartedActivity();
        return next(main, EditActivity.class);
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Saves, waits for the editor to close and hands its result back to the list. */
    private void saveAndClose(EditActivity edit) {
        edit.findViewById(R.id.fabSave).performClick();
        idle();
        idleFor(1000);
        assertTrue(edit.isFinishing());
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle();
    }

    private EditActivity add(Runnable tap, String title, String username, String password) {
        EditActivity edit = openEditor(tap);
        type(edit, R.id.etTitle, title);
        type(edit, R.id.etUsername, username);
        type(edit, R.id.etPassword, password);
        return edit;
    }

    private String stored(String key) {
        String[] value = new String[1];
        FirebaseDatabase.getInstance().getReference("data").child(DataManager.uid).child(key)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        value[0] = dataSnapshot.getValue(String.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        idle();
        return value[0];
    }

    @Test
    public void entriesAddedFromButtonFabAndMenuAreStoredEncryptedAndListedByTitle() {
        main = newVault();
        assertEquals(View.VISIBLE, main.findViewById(R.id.containerEmpty).getVisibility());

        saveAndClose(add(() -> main.findViewById(R.id.btnAdd).performClick(), "alpha mail", "", ""));
        saveAndClose(add(() -> main.findViewById(R.id.fab).performClick(), "Bank", "bob", "x1"));
        saveAndClose(add(() -> shadowOf(main).clickMenuItem(R.id.menu_add), "Zeta", "", ""));

        assertEquals(3, list().getAdapter().getCount());
        assertEquals("alpha mail", row(0).title);
        assertEquals("Bank", row(1).title);
        assertEquals("Zeta", row(2).title);
        assertEquals("3", ((TextView) main.findViewById(R.id.txtCount)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.containerEmpty).getVisibility());

        String encrypted = stored(row(1).createdDate);
        assertFalse(encrypted.contains("bob"));
        assertTrue(DataManager.decrypt(encrypted, DataManager.ek).contains("\"username\":\"bob\""));
    }

    @Test
    public void searchKeepsEntriesMatchingEveryWord() {
        main = newVault();
        save("Bank", "bob", "x1");
        save("alpha mail", "", "");

        ((EditText) main.findViewById(R.id.etSearch)).setText("bank");
        idle();
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Bank", row(0).title);
        ((EditText) main.findViewById(R.id.etSearch)).setText("mail bob");
        idle();
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void onlyRowsWithDetailsExpandAndCollapse() {
        main = newVault();
        save("Bank", "bob", "x1");
        save("Mail", "bob", "");

        View bank = list().getAdapter().getView(0, null, list());
        View details = bank.findViewById(R.id.container);
        assertEquals(View.GONE, details.getVisibility());
        bank.performClick();
        idleFor(500);
        assertEquals(View.VISIBLE, details.getVisibility());
        bank.performClick();
        idleFor(500);
        assertEquals(View.GONE, details.getVisibility());

        View mail = list().getAdapter().getView(1, null, list());
        assertEquals(View.INVISIBLE, mail.findViewById(R.id.btnExpand).getVisibility());
        assertFalse(mail.hasOnClickListeners());
        assertFalse(list().getAdapter().getView(1, bank, list()).hasOnClickListeners());
    }

    @Test
    public void entryThatCannotBeDecryptedIsLeftOut() {
        main = newVault();
        save("Bank", "bob", "x1");
        save("Mail", "bob", "");
        FirebaseDatabase.getInstance().getReference("data").child(DataManager.uid).child("2").setValue("not encrypted");
        idle();
        assertEquals(2, list().getAdapter().getCount());
    }

    @Test
    public void refusedSaveOrDeleteKeepsTheEditorOpenForARetryAndAClosedEditorIgnoresResults() {
        main = newVault();
        EditActivity edit = add(() -> main.findViewById(R.id.fab).performClick(), "Bank", "bob", "x1");
        FirebaseDBManager.databaseReference = new RefusedReference();
        edit.findViewById(R.id.fabSave).performClick();
        idle();
        idleFor(1000);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        FirebaseDBManager.databaseReference = null;
        saveAndClose(edit);

        edit = openEditor(() -> list().performItemClick(list().getAdapter().getView(0, null, list()), 0, 0));
        FirebaseDBManager.databaseReference = new RefusedReference();
        edit.findViewById(R.id.ivDelete).performClick();
        idle();
        idleFor(1000);
        assertFalse(edit.isFinishing());

        ActivityController<EditActivity> closed = Robolectric.buildActivity(EditActivity.class).setup();
        closed.pause().stop().destroy();
        EditActivity.subjectDelete.onNext(true);
        idle();
        idleFor(1000);
        assertFalse(closed.get().isFinishing());
    }

    @Test
    public void emptyTitleIsRefused() {
        main = newVault();
        EditActivity edit = add(() -> main.findViewById(R.id.fab).performClick(), "  ", "bob", "x1");
        edit.findViewById(R.id.fabSave).performClick();
        idleFor(1000);
        assertEquals("Title cannot be empty", ((EditText) edit.findViewById(R.id.etTitle)).getError().toString());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void unverifiedUserGetsNoEditorUntilTheBannerSendsTheVerification() {
        String email = register(false);
        main = unlock("1234");
        assertEquals(View.VISIBLE, main.findViewById(R.id.containerNotVerified).getVisibility());

        main.findViewById(R.id.fab).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your email may not have been verified"));
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.btnSend).performClick();
        idle();
        assertEquals("Verification email sent to " + email, ShadowToast.getTextOfLatestToast());
        assertEquals("Please login again after you have verified your email.",
                ((TextView) main.findViewById(R.id.txtNotVerified)).getText().toString());
    }

    @Test
    public void entryEditedFromItsRowAndFromItsEditButtonThenDeleted() {
        main = newVault();
        save("Bank", "bob", "x1");

        View bank = list().getAdapter().getView(0, null, list());
        EditActivity edit = openEditor(() -> bank.findViewById(R.id.btnEdit).performClick());
        assertEquals("x1", ((EditText) edit.findViewById(R.id.etPassword)).getText().toString());
        type(edit, R.id.etPassword, "x2");
        saveAndClose(edit);

        edit = openEditor(() -> list().performItemClick(bank, 0, 0));
        assertEquals("x2", ((EditText) edit.findViewById(R.id.etPassword)).getText().toString());
        edit.findViewById(R.id.ivDelete).performClick();
        idle();
        idleFor(1000);
        assertTrue(edit.isFinishing());
        assertEquals(0, DataManager.passwords.size());
    }

    @Test
    public void customFieldIsSavedAndShownInTheRow() {
        main = newVault();
        EditActivity edit = add(() -> main.findViewById(R.id.fab).performClick(), "Bank", "bob", "x1");
        shadowOf(edit).clickMenuItem(R.id.menu_add_field);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtMsg)).setText("PIN code");
        dialog.findViewById(R.id.btnYes).performClick();
        ViewGroup container = edit.findViewById(R.id.container);
        ((TextInputLayout) container.getChildAt(container.getChildCount() - 1)).getEditText().setText("4321");
        saveAndClose(edit);

        assertEquals("PIN code", row(0).extraFields.get(0).title);
        assertEquals("4321", row(0).extraFields.get(0).content);
        View bank = list().getAdapter().getView(0, null, list());
        assertEquals("PIN code\n4321", ((TextView) bank.findViewById(R.id.extras)).getText().toString());
    }

    @Test
    public void freeUserLimitsStopTheEditor() {
        Map<String, Object> config = new HashMap<>();
        config.put("maxEntry", 2);
        FirebaseDatabase.getInstance().getReference("config").setValue(config);
        main = newVault();
        save("Bank", "bob", "x1");
        save("Mail", "bob", "");

        main.findViewById(R.id.fab).performClick();
        idle();
        assertEquals("Limit Reached", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        FirebaseDatabase.getInstance().getReference("config").removeValue();
    }

    @Test
    public void hundredRowsCapShowsItsToast() {
        main = newVault();
        for (int i = 0; i < 100; i++) {
            save("Entry " + i, "", "");
        }
        main.findViewById(R.id.fab).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("We have set a limit"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
