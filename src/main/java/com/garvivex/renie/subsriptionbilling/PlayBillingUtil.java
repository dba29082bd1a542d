/*
 * Wraps a single Google Play Billing client for subscriptions and reports results through static
 * RxJava subjects. Construction, done through getInstance, connects the client and emits
 * subjectInit on success. After that, getSkuList publishes product details for the configured ids,
 * and haveActivePurchase records the subscription state in static flags and in the database.
 * Purchases started through startPurchase come back in onPurchasesUpdated. The subjects do not
 * replay, so listeners must subscribe before events fire.
 */
package com.garvivex.renie.subsriptionbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.garvivex.renie.R;
import com.garvivex.renie.manager.ConfigManager;
import com.garvivex.renie.manager.DataManager;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlayBillingUtil implements PurchasesUpdatedListener {
    /**
     * Singleton instance, cleared by endConnection.
     */
    private static PlayBillingUtil playBillingUtil;
    private static BillingClient billingClient;
    public static PublishSubject<Boolean> subjectInit = PublishSubject.create();
    public static PublishSubject<List<SkuDetails>> subjectSkuList = PublishSubject.create();
    public static PublishSubject<List<Purchase>> subjectGetPurchases = PublishSubject.create();
    /**
     * Set by haveActivePurchase; allowProceed reads it together with isSubscribed.
     */
    public static boolean retrievedPurchases = false;
    public static boolean isSubscribed = false;

    private PlayBillingUtil(Activity activity) {
        // The library requires pending purchases to be enabled before it builds the client; this
        // instance receives the purchase updates.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // Connect to the Google Play Billing service
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    subjectInit.onNext(true);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Returns true until purchases have been queried, and after that only while a subscription is
     * active. Before haveActivePurchase runs it returns true; after it finds none, it returns
     * false.
     */
    public static boolean allowProceed() {
        return !retrievedPurchases || isSubscribed;
    }

    /**
     * Maps an ISO 8601 subscription period to text, for example "P3M" to "3 months"; any other
     * period, such as "P2W", yields an empty string.
     */
    public static String getBillingCycle(String cycle) {
        if (cycle.equals("P1W")) {
            return "1 week";
        } else if (cycle.equals("P1M")) {
            return "1 month";
        } else if (cycle.equals("P3M")) {
            return "3 months";
        } else if (cycle.equals("P6M")) {
            return "6 months";
        } else if (cycle.equals("P1Y")) {
            return "1 year";
        }

        return "";
    }

    /**
     * The activity is used only when the instance is first created; later calls return the
     * existing client whatever the argument.
     */
    public static PlayBillingUtil getInstance(Activity activity) {
        if (playBillingUtil == null) {
            playBillingUtil = new PlayBillingUtil(activity);
        }

        return playBillingUtil;
    }

    /**
     * Fills the dialog_rate layout with the title, message and button labels from ConfigManager.
     * Yes opens BillingActivity, and both buttons dismiss the dialog. Exceptions are swallowed, so
     * a failure during setup is silent.
     */
    public static void showSubscriptionInfo(Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialogTheme);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_rate, null);

            builder.setView(view);

            TextView txtTitle = view.findViewById(R.id.txtTitle);
            TextView txtMessage = view.findViewById(R.id.txtMsg);
            txtTitle.setText(ConfigManager.config.title);
            txtMessage.setText(ConfigManager.config.message);

            final AlertDialog dialog = builder.create();
            dialog.show();

            AppCompatButton btnClose = view.findViewById(R.id.btnNo);
            AppCompatButton btnYes = view.findViewById(R.id.btnYes);
            btnClose.setText(ConfigManager.config.no);
            btnYes.setText(ConfigManager.config.yes);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent billingActivity = new Intent(context, BillingActivity.class);
                    context.startActivity(billingActivity);
                    dialog.dismiss();
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Only sets the flag to true; a non-OK result, or purchases that are all pending, leave it
        // as it was.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && hasPurchased(purchases)) {
            isSubscribed = true;
        }
    }

    /**
     * True when the list holds at least one purchase in the PURCHASED state. Null lists and null
     * entries count as none, and pending purchases do not count.
     */
    private static boolean hasPurchased(@Nullable List<Purchase> purchases) {
        if (purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first cached subscription purchase in whatever state it is, or null when there
     * are none.
     */
    public Purchase checkPurchases() {
        Purchase purchase = null;

        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result != null && result.getPurchasesList() != null && result.getPurchasesList().size() > 0) {
            purchase = result.getPurchasesList().get(0);
        }
        return purchase;
    }

    /**
     * Clearing the instance makes the next getInstance build and connect a new client.
     */
    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
            playBillingUtil = null;
        }
    }

    /**
     * Uses the values of the config skuList map as product ids, ignoring its keys, and queries
     * them as subscriptions. Results are published only when the list is non-empty, and exceptions
     * are swallowed, so a failed query leaves subscribers without an event.
     */
    public void getSkuList() {
        try {
            List<String> skuList = new ArrayList<>();
            for (Map.Entry<String, String> item:ConfigManager.config.skuList.entrySet()) {
                skuList.add(item.getValue());
            }

            if (skuList.size() == 0) {
                // Nothing came from firebase, load this as default
                skuList = new ArrayList<>();
                skuList.add("sub_test_1");
            }
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                subjectSkuList.onNext(skuDetailsList);
                            }
                        }
                    });
        } catch (Exception ex) {

        }
    }

    /**
     * Queries the cached subscriptions synchronously and sets retrievedPurchases and isSubscribed
     * from them, so allowProceed now follows the real state. It then writes the version and the
     * purchase flag under the user's node, which requires DataManager.uid to be set.
     */
    public void haveActivePurchase(Activity activity) {
        boolean active = false;
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result != null && hasPurchased(result.getPurchasesList())) {
            active = true;
        }

        retrievedPurchases = true;
        if (active) {
            isSubscribed = true;
        } else {
            isSubscribed = false;
        }

        // Set version tracker
        DataManager.setVersion(activity);
        DataManager.setPurchased(active);
    }

    /**
     * Opens the Play purchase screen for the chosen product. The outcome arrives later in
     * onPurchasesUpdated, and the immediate launch result is only logged.
     */
    public void startPurchase(Activity parentActivity, SkuDetails details) {
        BillingFlowParams.Builder billingBuilder = BillingFlowParams.newBuilder().setSkuDetails(details);
        BillingResult responseCode = billingClient.launchBillingFlow(parentActivity, billingBuilder.build());
        Log.d("asdasd", "l : " + responseCode);
    }
}
