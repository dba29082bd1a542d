/*
 * Lists an entry's extra fields. The "data" extra is parsed as a JSON array of NewField and handed
 * to EntryExtraFieldAdapter for the ListView, and the "title" extra becomes the toolbar title. The
 * up button, drawn as a close icon, finishes the screen.
 */
package com.garvivex.renie;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garvivex.renie.adapter.EntryExtraFieldAdapter;
import com.garvivex.renie.model.NewField;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class FieldsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_extra_fields);
        String sTitle = getIntent().getStringExtra("title");
        String sFields = getIntent().getStringExtra("data");


        // The anonymous TypeToken subclass carries the generic ArrayList<NewField> type, which a
        // plain class literal cannot pass to Gson.
        ArrayList<NewField> newFields = new Gson().fromJson(sFields, new TypeToken<ArrayList<NewField>>() {
        }.getType());
        ((ListView) (findViewById(R.id.containerList))).setAdapter(new EntryExtraFieldAdapter(this, newFields));

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(sTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_close);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
