package com.garvivex.renie.subsriptionbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.garvivex.renie.AppTest;
import com.garvivex.renie.R;
import com.garvivex.renie.model.Config;
import com.garvivex.renie.v2.MainActivityV2;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

public class BillingActivityTest extends AppTest {

    private static SkuDetails sku(String id, String title, String price) throws Exception {
        return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"title\":\"" + title
                + "\",\"description\":\"All of " + title + "\",\"price\":\"" + price + "\",\"subscriptionPeriod\":\"P1M\"}");
    }

    @Test
    public void storeItemsAreListedAndATappedRowStartsThePurchaseFlow() throws Exception {
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        idle();
        ListView lvSku = billing.findViewById(R.id.lvSku);
        assertEquals(null, lvSku.getAdapter());

        PlayBillingUtil.subjectSkuList.onNext(Arrays.asList(sku("monthly", "Premium", "$1.99"), sku("family", "Family", "$3.99")));
        idle();
        assertEquals(2, lvSku.getAdapter().getCount());
        TextView row = (TextView) lvSku.getAdapter().getView(1, null, lvSku).findViewById(R.id.txtIntroductory);
        assertEquals("$3.99 / 1 month", row.getText().toString());

        ShadowLog.clear();
        lvSku.performItemClick(null, 0, 0);
        assertFalse(ShadowLog.getLogsForTag("asdasd").isEmpty());
    }

    @Test
    public void configLimitOffersTheSubscriptionFromTheMenu() {
        Config config = new Config();
        config.maxEntry = 2;
        config.title = "Go premium";
        config.message = "Limit reached";
        config.yes = "Subscribe";
        config.no = "Later";
        FirebaseDatabase.getInstance().getReference("config").setValue(config);
        MainActivityV2 main = newVault();
        save("Bank", "bob", "x1");
        save("Mail", "bob", "");
        // The store's part: billing is ready, and the user has no purchase.
        PlayBillingUtil.subjectInit.onNext(true);
        idle();

        shadowOf(main).clickMenuItem(R.id.menu_add);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Go premium", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Limit reached", ((TextView) dialog.findViewById(R.id.txtMsg)).getText().toString());
        assertEquals("Later", ((TextView) dialog.findViewById(R.id.btnNo)).getText().toString());
        dialog.findViewById(R.id.btnYes).performClick();
        assertEquals(BillingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        FirebaseDatabase.getInstance().getReference("config").removeValue();
    }

    @Test
    public void purchasesDecideWhetherTheUserMayProceed() throws Exception {
        assertTrue(PlayBillingUtil.allowProceed());
        PlayBillingUtil.retrievedPurchases = true;
        assertFalse(PlayBillingUtil.allowProceed());

        PlayBillingUtil util = PlayBillingUtil.getInstance(Robolectric.buildActivity(BillingActivity.class).get());
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        util.onPurchasesUpdated(ok, Collections.singletonList(new Purchase("{\"purchaseState\":4}", "")));
        assertFalse(PlayBillingUtil.allowProceed());
        util.onPurchasesUpdated(ok, Collections.singletonList(new Purchase("{\"purchaseState\":1}", "")));
        assertTrue(PlayBillingUtil.isSubscribed);
        assertTrue(PlayBillingUtil.allowProceed());
    }
}
