/*
 * Screen for adding or editing one Entry. When the intent carries an "entry" JSON string, it is
 * parsed, its values fill the text inputs and each extra field becomes a dynamically added input;
 * otherwise the screen starts empty in add mode. save() gathers the inputs into an Entry for
 * DataManager.save, and deleting passes the loaded entry to DataManager.delete, each only when a
 * connection is present. Booleans emitted on the static subjectSave and subjectDelete are handled
 * on the main thread as outcomes: true closes the screen after one second, false shows an error.
 * The isSaving and isDeleting flags ignore repeat requests while one is pending.
 */
package com.garvivex.renie;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.garvivex.renie.manager.DataManager;
import com.garvivex.renie.model.Entry;
import com.garvivex.renie.model.NewField;
import com.garvivex.renie.util.Util;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

public class EditActivity extends AppCompatActivity {

    /**
     * Static, so one subject is shared by every EditActivity instance, and each emitted value
     * reaches whichever instance currently holds a subscription.
     */
    public static PublishSubject<Boolean> subjectSave = PublishSubject.create();
    public static PublishSubject<Boolean> subjectDelete = PublishSubject.create();

    /**
     * The save subscription is dropped in onPause and rebuilt in onResume, while the delete
     * subscription lives until onDestroy.
     */
    Disposable disposableSave, disposableDelete;

    /**
     * Set in onCreate before the options menu is built, so it decides which menu
     * onCreateOptionsMenu inflates.
     */
    boolean isEdit = false;
    Entry entry;
    EditText etTitle, etUsername, etPassword, etWebsite, etRemark;
    ImageView ivDelete;
    TextView tvTitle;
    FloatingActionButton fab;
    BottomAppBar bar;

    LinearLayout container;

    /**
     * One input per extra field, in the order added; save() walks this list to rebuild the extra
     * fields.
     */
    ArrayList<TextInputEditText> newFieldEditText = new ArrayList<>();
    ArrayList<NewField> newFields = new ArrayList<>();

    /**
     * Set when a request goes out and cleared on a failed result or a failed network check, so
     * taps in between are ignored.
     */
    boolean isSaving = false;
    boolean isDeleting = false;

    /**
     * Title typed in the new-field dialog; addNewField(null) reads it as the hint of the input it
     * creates.
     */
    String newTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        container = findViewById(R.id.container);
        tvTitle = findViewById(R.id.tvTitle);
        ivDelete = findViewById(R.id.ivDelete);
        fab = findViewById(R.id.fabSave);
        fab.setOnClickListener(this::onSaveClick);
        bar = findViewById(R.id.bar);
        bar.setNavigationOnClickListener(this::onNavigationClick);
        bar.getNavigationIcon().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP));
        etTitle = findViewById(R.id.etTitle);
        etTitle.clearFocus();
        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        etRemark = findViewById(R.id.etRemark);
        etWebsite = findViewById(R.id.etWebsite);

        setTitle("Add");
        // A missing or empty "entry" extra means add mode, so the delete icon is hidden and entry
        // stays null.
        if (getIntent().getStringExtra("entry") == null || getIntent().getStringExtra("entry").equals("")) {
            ivDelete.setVisibility(View.GONE);
        } else {
            // entry is set only in this branch; the delete paths and the edit branch of save() use
            // it.
            entry = new Gson().fromJson(getIntent().getStringExtra("entry"), Entry.class);
            etTitle.setText(entry.title);
            etUsername.setText(entry.username);
            etPassword.setText(entry.password);
            etRemark.setText(entry.note);
            etWebsite.setText(entry.url);
            // newFields now refers to the entry's own list, so when save() clears and refills it,
            // it is rewriting entry.extraFields itself.
            newFields = entry.extraFields;
            for (NewField field : newFields) {
                addNewField(field);
            }
            isEdit = true;
            tvTitle.setText("Edit");

            ivDelete.setOnClickListener(this::onDeleteClick);
        }

        // Also called from onResume; the null checks inside keep a second subscription from being
        // made.
        initDisposables();
    }

    private void onSaveClick(View view) {
        save();
    }

    /**
     * With null, the label comes from newTitle and a toast confirms the addition; otherwise the
     * label and text come from the given field. The input is recorded in newFieldEditText so
     * save() can read it back.
     */
    private void addNewField(NewField newField) {
        TextInputLayout newTIL = new TextInputLayout(this);
        LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        newTIL.setOrientation(LinearLayout.VERTICAL);
        TextInputEditText newET = new TextInputEditText(this);

        newTIL.setHint("New Field");
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Top margin is 40 multiplied by Util.densityInt.
        textParams.setMargins(0, (Util.densityInt * 40), 0, 0);
        newET.setLayoutParams(textParams);
        newET.setTextColor(getResources().getColor(R.color.colorPrimary));

        if (newField == null) {
            newTIL.setHint(newTitle);
            Toast.makeText(this, "Added new field \"" + newTitle + "\"", Toast.LENGTH_SHORT).show();
        }

        if (newField != null) {
            newTIL.setHint(newField.title);
            newET.setText(newField.content);
            newET.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
        // TextInputLayout places the edit text inside an inner frame, which is why save() climbs
        // two parents to reach the layout and its hint.
        newTIL.addView(newET, newParams);
        container.addView(newTIL);

        newFieldEditText.add(newET);
    }

    private void onNavigationClick(View view) {
        close();
    }

    private void initDisposables() {
        // Skipped when a subscription already exists, for example in onResume right after
        // onCreate.
        if (disposableSave == null)
            disposableSave = subjectSave
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean saved) throws Exception {
                            // Runs on the main thread because of observeOn, so the Handler posts
                            // to the main looper and the Toast can be shown. On true, isSaving
                            // stays set, so saves during the one-second wait before closing are
                            // ignored.
                            if (saved) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        close();
                                    }
                                }, 1000);
                            } else {
                                // A failed save can be retried.
                                isSaving = false;
                                Toast.makeText(EditActivity.this, "Error", Toast.LENGTH_SHORT).show();
                            }

                        }
                    })
                    .subscribe();

        if (disposableDelete == null)
            disposableDelete = subjectDelete
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean deleted) throws Exception {
                            // Cleared on every result, so a failed delete can be tried again at
                            // once.
                            isDeleting = false;
                            if (deleted) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        close();
                                    }
                                }, 1000);
                            } else {
                                Toast.makeText(EditActivity.this, "Error", Toast.LENGTH_SHORT).show();
                            }

                        }
                    })
                    .subscribe();

    }


    public void close() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Edit mode gets R.menu.edit and add mode gets R.menu.add.
        if (isEdit)
            getMenuInflater().inflate(R.menu.edit, menu);
        else getMenuInflater().inflate(R.menu.add, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            close();
        } else if (item.getItemId() == R.id.menu_delete || item.getItemId() == R.id.ivDelete) {
            // Needs a connection and no delete already pending; isNetworkAvailable shows its own
            // toast when offline.
            if (isNetworkAvailable(this) && !isDeleting) {
                isDeleting = true;
                DataManager.delete(entry);
            }
        } else if (item.getItemId() == R.id.menu_save) {
            save();
        } else if (item.getItemId() == R.id.menu_add_field) {
            showCreateTitle();
        }

        return super.onOptionsItemSelected(item);
    }

    private void onDeleteClick(View view) {

        if (isNetworkAvailable(this) && !isDeleting) {
            isDeleting = true;
            DataManager.delete(entry);
        }
    }

    private void save() {
        // Title is required after trimming: "  " becomes "", so only an error is shown on etTitle.
        // Other inputs may be empty and are stored untrimmed.
        if (!etTitle.getText().toString().trim().equals("")) {
            if (!isSaving) {
                isSaving = true;
                // Edit mode updates the loaded entry in place, so any of its other data is passed
                // unchanged to DataManager.save.
                if (isEdit) {
                    entry.title = etTitle.getText().toString();
                    entry.username = etUsername.getText().toString();
                    entry.password = etPassword.getText().toString();
                    entry.note = etRemark.getText().toString();
                    entry.url = etWebsite.getText().toString();
                    // Rebuilt from the inputs each time. An input whose trimmed content is empty
                    // is dropped; for example, a "PIN" field holding "  " is not saved.
                    newFields.clear();
                    for (TextInputEditText et : newFieldEditText) {
                        // The field's title is the hint of its enclosing TextInputLayout
                        String title = ((TextInputLayout) et.getParent().getParent()).getHint().toString().trim();
                        String content = et.getText().toString().trim();
                        if (content.length() > 0)
                            newFields.add(new NewField(title, content));
                    }
                    entry.extraFields = newFields;
                    // Values are already copied into the entry when this check fails; clearing
                    // isSaving lets the user retry after reconnecting.
                    if (!isNetworkAvailable(this)) {
                        isSaving = false;
                        return;
                    }
                    DataManager.save(entry);
                } else {
                    // Add mode builds a fresh Entry from the inputs instead of touching entry,
                    // which is null here.
                    Entry entryTemp = new Entry();
                    entryTemp.title = etTitle.getText().toString();
                    entryTemp.username = etUsername.getText().toString();
                    entryTemp.password = etPassword.getText().toString();
                    entryTemp.note = etRemark.getText().toString();
                    entryTemp.url = etWebsite.getText().toString();
                    newFields.clear();
                    for (TextInputEditText et : newFieldEditText) {
                        String title = ((TextInputLayout) et.getParent().getParent()).getHint().toString().trim();
                        String content = et.getText().toString().trim();
                        if (content.length() > 0)
                            newFields.add(new NewField(title, content));
                    }
                    entryTemp.extraFields = newFields;
                    if (!isNetworkAvailable(this)) {
                        isSaving = false;
                        return;
                    }
                    DataManager.save(entryTemp);
                }
            }
        } else {
            etTitle.setError("Title cannot be empty");
        }
    }

    private void showCreateTitle() {
        // No dialog is built once the activity is finishing, so none is attached to a closing
        // window.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
            final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_set_new_field_title, null);
            builder.setView(dialogView);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            final EditText txtMsg = dialogView.findViewById(R.id.txtMsg);
            Button btnNo = dialogView.findViewById(R.id.btnNo);
            Button btnYes = dialogView.findViewById(R.id.btnYes);

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // newTitle must be set before addNewField(null), which reads it; an empty
                    // title is accepted.
                    newTitle = txtMsg.getText().toString();
                    addNewField(null);
                    alertDialog.dismiss();
                }
            });
        }
    }


    /**
     * Returns true only when there is an active network that reports itself connected. Otherwise
     * it shows a long toast and returns false, so callers need no message of their own.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetwork = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();

        if (!isNetwork) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
        }

        return isNetwork;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        close();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the save subscription is dropped here, so save results emitted while paused are not
        // seen, since a PublishSubject does not replay; onResume subscribes again.
        if (disposableSave != null) {
            disposableSave.dispose();
            disposableSave = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initDisposables();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes both subscriptions without nulling them, since the activity is being torn down.
        if (disposableSave != null) {
            disposableSave.dispose();
        }
        if (disposableDelete != null) {
            disposableDelete.dispose();
        }
    }
}
