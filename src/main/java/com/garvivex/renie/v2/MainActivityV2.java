/*
 * Runs the main list screen for a signed-in user. It shows stored entries, filters them by search
 * text, and opens the edit screen to add or change one. A Firebase auth listener drives
 * navigation: once no user is signed in, it restarts the task at the landing activity, which is
 * how logout and back take effect. Entry data arrives through RxJava subjects subscribed in
 * initDisposables, whose handlers rebuild the list adapter on the main thread. onResume refreshes
 * config, purchase state and data each time the screen returns. Adding is gated by an entry limit
 * and account verification in the non-paid build, then capped at 100 entries in showAdd for every
 * path.
 */
package com.garvivex.renie.v2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;

import com.garvivex.renie.BaseActivity;
import com.garvivex.renie.EditActivity;
import com.garvivex.renie.LandingActivity;
import com.garvivex.renie.R;
import com.garvivex.renie.adapter.EntryExpandableAdapterV2;
import com.garvivex.renie.manager.ConfigManager;
import com.garvivex.renie.manager.DataManager;
import com.garvivex.renie.model.Entry;
import com.garvivex.renie.subsriptionbilling.PlayBillingUtil;
import com.garvivex.renie.subsriptionbilling.TokenHelper;
import com.garvivex.renie.util.Global;
import com.garvivex.renie.util.SharedPreferencesHelper;
import com.garvivex.renie.util.Util;
import com.garvivex.renie.v3.CoroutineHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Acts as its own click listener for the add button, the floating action button and the
 * verification-email button, and onClick routes them by view id.
 */
public class MainActivityV2 extends BaseActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    Context context;
    ListView lvList;
    TextInputEditText etSearch;
    TextView txtCount,txtNotVerified;
    BottomAppBar btmBar;
    FloatingActionButton fab;
    AppCompatButton btnAdd,btnSend;
    private FirebaseAuth mAuth;
    /**
     * Kept in a field so onDestroy can unregister the same listener instance that onCreate added.
     */
    FirebaseAuth.AuthStateListener mAuthListener;
    ViewGroup containerNotVerified,containerEmpty;

    /**
     * The clicked view is not used; the sheet is shown through the coroutine helper with this
     * activity's fragment manager.
     */
    private void openBottomSheet(View view){
        CoroutineHelper.INSTANCE.showBottomSheet(context, getSupportFragmentManager());
    }

    /**
     * Called by the auth listener once when it is registered and again on each sign-in state
     * change. With no user it clears the back stack, starts the landing screen and finishes this
     * one; otherwise it only toggles the verification banner.
     */
    private void updateVerificationView(FirebaseAuth firebaseAuth){
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user==null){
            Intent intent=new Intent(this, LandingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.left_in,R.anim.right_out);
            finish();
        }else{
            // The banner shows only when the email is unverified and no phone number is attached,
            // so an account signed in by phone with an unverified email sees no banner.
            containerNotVerified.setVisibility((!user.isEmailVerified() && user.getPhoneNumber() == null) ? View.VISIBLE:View.GONE);
        }
    }

    /**
     * The token call runs on a fresh thread so it stays off the UI thread, and the result is
     * delivered back on the main thread.
     */
    private void getAccessToken() {
        Observable
                .fromCallable(new Callable <String>(){
                    @Override
                    public String call(){
                        return TokenHelper.getAccessToken();
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer <String>(){
                            @Override
                            public void accept(String data){
                                data=data;
                            }
                        },
                        new Consumer <Throwable>(){
                            @Override
                            public void accept(Throwable throwable){
                            }
                        });
    }

    /**
     * Uses the same threading pattern as getAccessToken, producing a Long expiry value.
     */
    private void getSubscriptionStatus() {
        Observable
                .fromCallable(new Callable<Long>() {
                    @Override
                    public Long call() {
                        return TokenHelper.getExpireDate("", "","");
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<Long>() {
                            @Override
                            public void accept(Long data) {
                                data=data;
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                            }
                        });
    }

    /**
     * Each subscription is created only while its field is null, so calling this from both
     * onCreate and onResume leaves one subscription per stream. All three deliver on the main
     * thread because their handlers touch views or start activities.
     */
    private void initDisposables(){
        if (disposableInit==null) {
            disposableInit = PlayBillingUtil.subjectInit
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer <Boolean>(){
                        @Override
                        public void accept(final Boolean aBoolean){
                            // Each initialisation signal from the billing helper triggers a check
                            // for an active purchase, with this activity as the host.
                            PlayBillingUtil.getInstance(MainActivityV2.this).haveActivePurchase((Activity) context);
                        }
                    })
                    .subscribe();
        }
        if (disposableRetrieve==null) {
            disposableRetrieve = subjectRetrieve
                    .subscribeOn(Schedulers.io ())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer <Boolean> (){
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // A false emission leaves the current list and placeholder untouched.
                            if (aBoolean) {
                                // Each true emission rebuilds the adapter from the full stored
                                // list. The click listener is rebound so it reads positions from
                                // this new adapter.
                                final EntryExpandableAdapterV2 adapter = new EntryExpandableAdapterV2(MainActivityV2.this, DataManager.passwords);
                                lvList.setAdapter(adapter);
                                lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        showEdit(adapter.getItem(position));
                                    }
                                });
                                containerEmpty.setVisibility(DataManager.passwords.size()>0?View.GONE:View.VISIBLE);
                            }
                        }
                    })
                    .subscribe();
        }
        if (disposableEdit==null) {
            disposableEdit = subjectEdit
                    .subscribeOn(Schedulers.io ())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer <Entry> (){
                        @Override
                        public void accept(Entry entry) throws Exception{
                            // An entry pushed on the edit subject opens the edit screen the same
                            // way a list tap does.
                            showEdit(entry);
                        }
                    })
                    .subscribe();
        }
    }

    /**
     * Sets the manual-logout flag before signing out, then signs out of both Firebase and Google.
     * This method does not navigate: the Firebase sign-out fires the auth listener with no user,
     * and updateVerificationView then sends the user to the landing screen.
     */
    public void logout(){
        Global.manualLogout = true;
        mAuth.signOut();
        // Google sign out
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build());
        mGoogleSignInClient.signOut();
    }
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Runs for any request and result code. Clearing the search text fires the TextWatcher,
        // which rebuilds the list and the count from DataManager.passwords after an add or edit.
        etSearch.setText("");
    }
    @Override
    public void onBackPressed(){
        // Back does not pop this screen directly; it logs out, and the auth listener then replaces
        // the task with the landing screen.
        logout();
    }

    @Override
    public void onClick(View view){
        // The inline add button and the floating action button take the same gated path.
        if (view.getId()==R.id.btnAdd || view.getId() ==R.id.fab){
            // The paid build skips the entry-limit and verification checks, but it still meets the
            // 100-entry cap inside showAdd.
            if (!Util.isPaidApp) {
                // The limit applies only once the latest remote config is loaded. With maxEntry 20
                // and 20 stored entries the dialog appears and nothing opens; with 19 entries the
                // check passes.
                if ((ConfigManager.latestConfig &&
                        (ConfigManager.latestConfig && DataManager.passwords.size() >= ConfigManager.config.maxEntry))
                ){
                    new MaterialAlertDialogBuilder(context)
                            .setTitle("Limit Reached")
                            .setMessage("You have reached the limit for non-subscribing users.\n\nConsider subscribing, purchase paid version or our other password managers variant.\n\nYour contribution will allow us to continuously improve and maintain our apps while providing free usage to who are not able to contribute.\n\nThank you for using CloudPass!")
                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    return;
                }
                // Blocks adding when no one is signed in, or when the account has neither a
                // verified email nor a phone number, matching the banner rule in
                // updateVerificationView.
                if (mAuth.getCurrentUser() == null || (!mAuth.getCurrentUser().isEmailVerified() && mAuth.getCurrentUser().getPhoneNumber() == null)){
                    // With no signed-in user, getEmail cannot be reached while building the
                    // message. The catch absorbs that, so no toast appears and the tap ends at the
                    // return below.
                    try{
                        Toast
                                .makeText(this,
                                        "Your email may not have been verified or try login again.\n" + mAuth.getCurrentUser().getEmail(),
                                        Toast.LENGTH_SHORT)
                                .show();
                    }catch (Exception e){
                    }
                    return;
                }
            }
            showAdd();
        }else if (view.getId() == R.id.btnSend) {
            // The verification button runs the same limit and verification checks with no
            // paid-build bypass, and these checks decide only whether showAdd runs.
            if (ConfigManager.latestConfig &&
                    (ConfigManager.latestConfig && DataManager.passwords.size() >= ConfigManager.config.maxEntry) ) {
                // Entry limit reached: nothing to add
            }else if (mAuth.getCurrentUser() == null || (!mAuth.getCurrentUser().isEmailVerified() && mAuth.getCurrentUser().getPhoneNumber() == null)){
                try {
                    Toast
                            .makeText(this,
                                    "Your email may not have been verified or try login again.\n" + mAuth.getCurrentUser().getEmail(),
                                    Toast.LENGTH_SHORT)

                            .show();
                } catch (Exception e) {
                }
            } else {
                showAdd();
            }
            // Separately from the branches above, a verification email is sent on each tap
            // whenever a user is signed in.
            if (mAuth.getCurrentUser() != null){
                // The button stays disabled until the send completes so repeated taps cannot queue
                // more requests. The listener re-enables it on both success and failure.
                btnSend.setEnabled(false);
                mAuth.getCurrentUser().sendEmailVerification()
                        .addOnCompleteListener(this, new OnCompleteListener <Void>(){
                            @Override
                            public void onComplete(@NonNull Task <Void> task){
                                btnSend.setEnabled(true);
                                if (task.isSuccessful()){
                                    // On success the banner text changes to ask the user to log in
                                    // again.
                                    txtNotVerified.setText("Please login again after you have verified your email.");
                                    Toast
                                            .makeText(MainActivityV2.this,
                                                    "Verification email sent to " + mAuth.getCurrentUser().getEmail(),
                                                    Toast.LENGTH_SHORT)
                                            .show();
                                }else{
                                    Toast.makeText(MainActivityV2.this, "Failed to send verification email.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainv2);
        this.context=this;
        Util.init(MainActivityV2.this);

        // Log the signing key hash of the installed package
        try {
            // The package queried depends on the paid flag. If that package is not installed, the
            // lookup throws and the empty catch skips logging.
            PackageInfo info = getPackageManager().getPackageInfo(
                    Util.isPaidApp?"com.example.passvault":"app.example.cloudpasswordmanager",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // The standard name SHA selects SHA-1, giving a 20-byte digest for each signing
                // certificate, which is logged as Base64.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        ActionBar bar=getSupportActionBar();
        if (bar!=null){
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
            bar.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
        }
        btmBar=findViewById(R.id.bar);
        fab=findViewById(R.id.fab);
        // The bottom bar's navigation icon opens the bottom sheet.
        btmBar.setNavigationOnClickListener(v -> openBottomSheet(v));
        fab.setOnClickListener(this);

        // These views are looked up before the auth listener is added, because the listener runs
        // once on registration and reads containerNotVerified.
        containerNotVerified=findViewById(R.id.containerNotVerified);
        containerEmpty=findViewById(R.id.containerEmpty);
        lvList=findViewById(R.id.lvList);
        btnAdd=findViewById(R.id.btnAdd);
        btnSend=findViewById(R.id.btnSend);
        txtNotVerified=findViewById(R.id.txtNotVerified);
        btnAdd.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        SharedPreferencesHelper.init(this);
        mAuth = FirebaseAuth.getInstance();
        // The lambda is stored so onDestroy can remove this same instance.
        mAuth.addAuthStateListener(mAuthListener = auth -> updateVerificationView(auth));
        // Subscriptions are set up before the data request so the list handlers are in place for
        // its result.
        initDisposables();
        DataManager.retrieve();
        setupSearch();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.main,menu);
        return true;
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unregistering keeps the auth listener from navigating after this activity is destroyed.
        mAuth.removeAuthStateListener(mAuthListener);
        if (disposableRetrieve!=null){
            disposableRetrieve.dispose();
        }
        if (disposableEdit!=null){
            disposableEdit.dispose();
        }
    }
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item){
        // Returns true for every item without acting on it.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id=item.getItemId();
        if (id==R.id.menu_add) {
            if (!Util.isPaidApp) {
                // Unlike the button path, this limit also checks PlayBillingUtil.allowProceed, so
                // the limit is not applied while that returns true. A blocked user sees
                // subscription info instead of the limit dialog.
                if (!PlayBillingUtil.allowProceed() && ConfigManager.latestConfig &&
                        (ConfigManager.latestConfig && DataManager.passwords.size() >= ConfigManager.config.maxEntry)
                ) {
                    PlayBillingUtil.showSubscriptionInfo(context);
                    return true;
                }
                if (mAuth.getCurrentUser() == null || (!mAuth.getCurrentUser().isEmailVerified() && mAuth.getCurrentUser().getPhoneNumber() == null)) {
                    try {
                        Toast
                                .makeText(this,
                                        "Your email may not have been verified or try login again.\n" + mAuth.getCurrentUser().getEmail(),
                                        Toast.LENGTH_SHORT)
                                .show();
                    } catch (Exception e) {
                    }
                    return true;
                }
            }
            showAdd();
        }else if (id==R.id.menu_logout) {
            // Logout ends on the landing screen through the auth listener.
            logout();
        }
        // Returns true for all items, including ones it does not handle.
        return true;
    }
    @Override
    public void onPause(){
        super.onPause();
        // The billing connection is closed on every pause, and purchases are checked again in
        // onResume.
        PlayBillingUtil.getInstance(this).endConnection();
    }
    @Override
    public void onResume(){
        super.onResume();
        // Remote config is fetched only until the latest copy is flagged; after that, resumes skip
        // the request.
        if (!ConfigManager.latestConfig) {
            ConfigManager.getConfigs();
        }
        if (PlayBillingUtil.getInstance(this) !=null) {
            PlayBillingUtil.getInstance(this).checkPurchases();
        }
        // initDisposables only adds subscriptions that are missing. retrieve then reloads the
        // entries, which may have changed on the edit screen.
        initDisposables();
        DataManager.retrieve();
    }
    public void setupSearch() {
        etSearch = findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            // Filtering runs on each text change over the whole stored list, testing the trimmed
            // text with Entry.isMatchSearchKeyword.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String target = s.toString().trim();
                // With no stored entries the placeholder is shown and no adapter is built, so the
                // list keeps its last adapter.
                if (DataManager.passwords.size() > 0) {
                    ArrayList<Entry> temp = new ArrayList<>();
                    for (Entry entry : DataManager.passwords) {
                        if (entry.isMatchSearchKeyword(target))
                            temp.add(entry);
                    }

                    // A new adapter over the matching entries replaces the old one, and the click
                    // listener is rebound so it reads positions from the new adapter.
                    final EntryExpandableAdapterV2 adapter = new EntryExpandableAdapterV2(MainActivityV2.this, temp);
                    lvList.setAdapter(adapter);
                    lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            showEdit(adapter.getItem(position));
                        }
                    });
                    // Placeholder visibility follows the full list, not the matches. With 5 stored
                    // entries and no matches the list is empty, but the placeholder stays hidden.
                    containerEmpty.setVisibility(DataManager.passwords.size()>0?View.GONE:View.VISIBLE);
                }else{
                    containerEmpty.setVisibility(View.VISIBLE);
                }
                // The count is the stored total, not the number of matches: 12 entries with 3
                // matches shows 12.
                updateCount(DataManager.passwords.size());
            }
        });
    }
    public void showAdd(){
        // A hard cap of 100 entries is checked on the full stored list, not on the search hits.
        if (DataManager.passwords.size()>=100) {
            Toast.makeText(this, "We have set a limit to the number of passwords a single user may have to prevent abuse. If you require a higher limit, please reach us by e-mail.", Toast.LENGTH_LONG).show();
            return;
        }
        // No extra is attached here, unlike showEdit. onActivityResult handles the return.
        startActivityForResult(new Intent(this, EditActivity.class),ADD_EDIT_REQUEST);
    }
    public void showEdit(Entry entry){
        Intent intent=new Intent(this, EditActivity.class);
        // The entry is passed as a Gson JSON string under the key entry, so any field Gson skips,
        // such as a transient one, is not sent.
        intent.putExtra("entry",new Gson().toJson(entry));
        startActivityForResult(intent,ADD_EDIT_REQUEST);
    }
    public void updateCount(int count) {
        // The view is looked up again on every call, so this works even though onCreate never
        // assigns txtCount.
        txtCount=findViewById(R.id.txtCount);
        txtCount.setText(String.valueOf(count));
    }
}
