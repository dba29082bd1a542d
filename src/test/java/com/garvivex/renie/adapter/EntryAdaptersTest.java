package com.garvivex.renie.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvivex.renie.AppTest;
import com.garvivex.renie.EditActivity;
import com.garvivex.renie.FieldsActivity;
import com.garvivex.renie.R;
import com.garvivex.renie.model.Entry;
import com.garvivex.renie.model.NewField;
import com.google.android.material.textfield.TextInputEditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

public class EntryAdaptersTest extends AppTest {

    private static ArrayList<Entry> entries() {
        Entry bank = new Entry();
        bank.uid = "bank";
        bank.title = "Bank";
        bank.username = "bob";
        bank.extraFields.add(new NewField("PIN code", "4321"));
        Entry mail = new Entry();
        mail.uid = "mail";
        mail.title = "Mail";
        return new ArrayList<>(Arrays.asList(bank, mail));
    }

    @Test
    public void entryAdapterShowsEachTitle() {
        EditActivity host = Robolectric.buildActivity(EditActivity.class).setup().get();
        ListView list = new ListView(host);
        list.setAdapter(new EntryAdapter(host, entries()));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Mail", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void expandableRowsExpandAndOpenTheEditorAndTheExtraFields() {
        EditActivity host = Robolectric.buildActivity(EditActivity.class).setup().get();
        ListView list = new ListView(host);
        list.setAdapter(new EntryExpandableAdapter(host, entries()));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("-", ((TextView) row.findViewById(R.id.txtPassword)).getText().toString());

        row.performClick();
        idleFor(1000);
        assertEquals(180f, row.findViewById(R.id.btnExpand).getRotation(), 0f);
        assertEquals(1f, row.findViewById(R.id.btnEdit).getAlpha(), 0f);

        row.findViewById(R.id.btnEdit).performClick();
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Bank", new com.google.gson.Gson().fromJson(edit.getStringExtra("entry"), Entry.class).title);

        row.findViewById(R.id.btnMore).performClick();
        FieldsActivity fields = Robolectric.buildActivity(FieldsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ListView containerList = fields.findViewById(R.id.containerList);
        assertEquals(1, containerList.getAdapter().getCount());
        View field = containerList.getAdapter().getView(0, null, containerList);
        assertEquals("4321", ((TextInputEditText) field.findViewById(R.id.etTitle)).getText().toString());
        assertEquals("Bank", fields.getSupportActionBar().getTitle().toString());
    }
}
