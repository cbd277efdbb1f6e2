package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import app.fuel.LocationState;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.jalsalix.fuelfinder.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionFragmentTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private ActivityController<AppCompatActivity> controller;
    private SubscriptionFragment fragment;

    @Before
    public void freshStart() {
        LocationState.instance = null;
    }

    /** Hosts the screen the way the bottom navigation shows it; MainActivity takes this over. */
    private AppCompatActivity open() {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        fragment = new SubscriptionFragment();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** A restart: the process state is gone and the start reads the stored expiry back. */
    private AppCompatActivity restart() {
        controller.pause().stop().destroy();
        LocationState.instance = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        LocationState.getInstance().expiryTime = prefs.getLong(RuntimeEnvironment.getApplication().getString(R.string.pref_subscription_key), 0L);
        return open();
    }

    private static Purchase purchase(String sku, long purchaseTime) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseTime\":" + purchaseTime
                + ",\"purchaseToken\":\"token-1\",\"purchaseState\":0,\"acknowledged\":false}", "sig");
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private long storedExpiry() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getLong(RuntimeEnvironment.getApplication().getString(R.string.pref_subscription_key), -1L);
    }

    @Test
    public void withoutPlayStoreTheScreenReportsBillingUnavailableAndStaysUnpaid() {
        AppCompatActivity activity = open();

        TextView status = activity.findViewById(R.id.textViewBillingStatus);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertTrue(status.getText().toString(), status.getText().toString().toLowerCase().contains("unavailable"));
        assertFalse(fragment.billingClient.isReady());

        // Nothing has a price, so a click buys nothing.
        activity.findViewById(R.id.buttonQuarterSubscription).performClick();
        activity.findViewById(R.id.buttonYearSubscription).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.buttonQuarterSubscription).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adDonationView).getVisibility());
        assertFalse(LocationState.getInstance().isCacheValid());
        assertEquals(-1L, storedExpiry());
    }

    @Test
    public void insideAnAdFreeRangeThereIsNoBannerButTheAppStaysUnpaid() {
        LocationState.getInstance().locationReady = true;
        AppCompatActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.adDonationView).getVisibility());
        assertTrue(activity.findViewById(R.id.buttonQuarterSubscription).isEnabled());
    }

    @Test
    public void acknowledgedPurchaseStoresExpiryHidesBannerAndSurvivesRestart() throws Exception {
        AppCompatActivity activity = open();
        long bought = System.currentTimeMillis() - DAY;
        new PurchaseAcknowledger(fragment, purchase("subscription_3_months", bought), activity)
                .onAcknowledgePurchaseResponse(result(BillingClient.BillingResponseCode.OK));

        long expiry = SubscriptionFragment.computeExpiryTime(fragment, bought, "subscription_3_months");
        assertEquals(expiry, storedExpiry());
        assertTrue(LocationState.getInstance().isCacheValid());
        assertFalse(activity.findViewById(R.id.buttonQuarterSubscription).isEnabled());

        activity = restart();
        assertTrue(LocationState.getInstance().isCacheValid());
        assertEquals(View.GONE, activity.findViewById(R.id.adDonationView).getVisibility());
        assertFalse(activity.findViewById(R.id.buttonYearSubscription).isEnabled());
    }

    @Test
    public void expiredOrUnacknowledgedPurchaseLeavesTheBanner() throws Exception {
        AppCompatActivity activity = open();
        new PurchaseAcknowledger(fragment, purchase("subscription_1_year", System.currentTimeMillis()), activity)
                .onAcknowledgePurchaseResponse(result(BillingClient.BillingResponseCode.ERROR));
        assertEquals(-1L, storedExpiry());

        long bought = System.currentTimeMillis() - 400 * DAY;
        new PurchaseAcknowledger(fragment, purchase("subscription_1_year", bought), activity)
                .onAcknowledgePurchaseResponse(result(BillingClient.BillingResponseCode.OK));
        assertTrue(storedExpiry() > 0);
        assertFalse(LocationState.getInstance().isCacheValid());

        activity = restart();
        assertFalse(LocationState.getInstance().isCacheValid());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adDonationView).getVisibility());
        assertTrue(activity.findViewById(R.id.buttonQuarterSubscription).isEnabled());
    }

    @Test
    public void historyRestoresTheLatestExpiryAndListsThePurchases() throws Exception {
        AppCompatActivity activity = open();
        long now = System.currentTimeMillis();
        PurchaseHistoryRecord quarter = new PurchaseHistoryRecord(
                "{\"productId\":\"subscription_3_months\",\"purchaseTime\":" + (now - 10 * DAY) + ",\"purchaseToken\":\"a\"}", "s");
        PurchaseHistoryRecord old = new PurchaseHistoryRecord(
                "{\"productId\":\"subscription_1_year\",\"purchaseTime\":" + (now - 800 * DAY) + ",\"purchaseToken\":\"b\"}", "s");
        new SubscriptionHistoryHandler(fragment).onPurchaseHistoryResponse(result(BillingClient.BillingResponseCode.OK), Arrays.asList(quarter, old));
        PurchaseHistoryRecord beer = new PurchaseHistoryRecord(
                "{\"productId\":\"virtual_beer\",\"purchaseTime\":" + (now - 20 * DAY) + ",\"purchaseToken\":\"c\"}", "s");
        new InAppPurchaseHistoryHandler(fragment).onPurchaseHistoryResponse(result(BillingClient.BillingResponseCode.OK), Arrays.asList(beer));

        long beerExpiry = SubscriptionFragment.computeExpiryTime(fragment, now - 20 * DAY, "virtual_beer");
        assertEquals(beerExpiry, LocationState.getInstance().expiryTime);
        assertEquals(beerExpiry, storedExpiry());
        ListView list = activity.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(((String) list.getAdapter().getItem(2)).endsWith(activity.getString(R.string.text_small_inapp)));

        // A failed history query changes nothing.
        new SubscriptionHistoryHandler(fragment).onPurchaseHistoryResponse(result(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE), null);
        assertEquals(beerExpiry, storedExpiry());
    }
}
