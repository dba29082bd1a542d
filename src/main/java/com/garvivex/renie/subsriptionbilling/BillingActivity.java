/*
 * Lists subscription products and starts a purchase when one is tapped. onResume subscribes to the
 * three PlayBillingUtil subjects and then obtains the billing singleton, whose connection emits
 * subjectInit. That event triggers the product query and the purchase check, and the product list
 * fills the ListView. onDestroy ends the billing connection and disposes the subscriptions.
 */
package com.garvivex.renie.subsriptionbilling;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.garvivex.renie.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BillingActivity extends AppCompatActivity {
    /**
     * Holds this activity for use inside anonymous listeners, where this refers to the listener
     * instead.
     */
    Activity activity;
    ListView lvSku;

    public Disposable disposableSkuList;
    public Disposable disposableInit;
    public Disposable disposableGetPurchases;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        lvSku = findViewById(R.id.lvSku);
        activity = this;

        // The up button arrives as android.R.id.home in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Each subscription is created only while its field is null, so repeated onResume calls do not
     * subscribe twice. All handlers are observed on the main thread because they touch views and
     * toasts.
     */
    private void initDisposables() {
        if (disposableGetPurchases == null) {
            disposableGetPurchases = PlayBillingUtil.subjectGetPurchases
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<List<Purchase>>() {
                        @Override
                        public void accept(List<Purchase> purchases) {
                            Toast.makeText(activity, purchases.toString(), Toast.LENGTH_LONG).show();
                            Purchase purchaseEntry = purchases.get(0);
                            purchases.toString();
                        }
                    }).subscribe();
        }

        if (disposableSkuList == null) {
            disposableSkuList = PlayBillingUtil.subjectSkuList
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<List<SkuDetails>>() {
                        @Override
                        public void accept(List<SkuDetails> skuDetails) {
                            setupList(skuDetails);
                        }
                    }).subscribe();
        }

        // Fires after the billing connection reports OK; both calls need a ready client, so they
        // wait for this event.
        if (disposableInit == null) {
            disposableInit = PlayBillingUtil.subjectInit
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aboolean) {
                            PlayBillingUtil.getInstance(activity).getSkuList();
                            PlayBillingUtil.getInstance(activity).haveActivePurchase(activity);
                        }
                    })
                    .subscribe();
        }
    }

    /**
     * A new adapter replaces the old one on each product emission. The click handler reads the
     * tapped SkuDetails from that adapter and starts the purchase flow for it.
     */
    private void setupList(final List<SkuDetails> skuDetails) {
        final SkuListAdapter skuListAdapter = new SkuListAdapter(activity, skuDetails);
        lvSku.setAdapter(skuListAdapter);

        lvSku.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayBillingUtil.getInstance(activity).startPurchase(activity, skuListAdapter.getItem(position));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ending the connection also clears the singleton, so the next getInstance builds and
        // connects a fresh client.
        PlayBillingUtil.getInstance(activity).endConnection();
        // The null checks cover an activity destroyed before its first onResume.
        if (disposableInit != null) {
            disposableInit.dispose();
        }
        if (disposableSkuList != null) {
            disposableSkuList.dispose();
        }
        if (disposableGetPurchases != null) {
            disposableGetPurchases.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only home finishes the activity, but every item is reported as handled.
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribing before getInstance matters because PublishSubject does not replay, so an
        // init event emitted before subscription would be lost.
        initDisposables();
        PlayBillingUtil.getInstance(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
