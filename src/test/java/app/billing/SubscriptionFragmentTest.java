/*
 * Robolectric tests of the paid state: each starts MainActivity, opens the subscription screen
 * through the bottom navigation, and feeds billing callbacks such as acknowledgements and history
 * answers straight to the handlers. Results are checked in three places: the expiry stored in the
 * default preferences, LocationState's isCacheValid, and the screens' buttons and banners. A
 * restart clears the process singletons, so whatever survives must come from the stored
 * preferences. With no Play Store in the test environment, the billing client never becomes ready
 * and only the handlers change state.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.core.LocationTracker;
import app.fuel.LocationState;
import app.fuel.StationManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.jalsalix.fuelfinder.MainActivity;
import com.jalsalix.fuelfinder.R;
import com.jalsalix.fuelfinder.UI.log.ConsumptionDetailActivity;
import com.jalsalix.fuelfinder.UI.log.DriverLogDetailActivity;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionFragmentTest {

    /**
     * One day in milliseconds, used to place purchase times in the past.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private ActivityController<MainActivity> controller;
    /**
     * The fragment is a single shared instance, so each test reaches the screen that the current
     * activity has shown.
     */
    private final SubscriptionFragment fragment = SubscriptionFragment.INSTANCE;

    @Before
    public void freshStart() {
        // Clears LocationState so each test reads the stored expiry afresh instead of inheriting
        // the last test's state.
        LocationState.instance = null;
    }

    @After
    public void close() {
        // the screens are single instances: the next test's activity takes them over
        controller.pause().stop().destroy();
    }

    /** Starts the app, which reads the stored expiry. */
    private MainActivity start() {
        // setup runs the activity through create, start and resume, so the screens exist before
        // the test clicks.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the start asks for the manifest's permissions; that dialog stays unanswered
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(controller.get()).getNextStartedActivity().getAction());
        // a device outside the ad-free ranges (ads.n10), whatever this machine's own address
        LocationState.getInstance().locationReady = false;
        // The permission request started during setup stays unanswered, so no test relies on a
        // granted location.
        return controller.get();
    }

    /** Opens the subscription screen through the bottom navigation. */
    private MainActivity open(MainActivity activity) {
        // The click goes through the navigation view; idling the looper lets the fragment change
        // finish before any view lookup.
        activity.findViewById(R.id.navigation_subscription).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private MainActivity open() {
        return open(start());
    }

    /** A restart: the activity goes, the process state with it, and the app starts again. */
    private MainActivity restart() {
        // Tears the activity down fully before the singletons are cleared, so nothing still
        // running can recreate them with old state.
        controller.pause().stop().destroy();
        LocationState.instance = null;
        StationManager.instance = null;
        LocationTracker.instance = null;
        return start();
    }

    /**
     * Builds a Purchase from its JSON form; only the product id and the purchase time differ
     * between calls.
     */
    private static Purchase purchase(String sku, long purchaseTime) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseTime\":" + purchaseTime
                + ",\"purchaseToken\":\"token-1\",\"purchaseState\":0,\"acknowledged\":false}", "sig");
    }

    /**
     * Only the response code matters to the handlers under test.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * Returns -1 when no expiry has been stored, the value the unpaid tests expect.
     */
    private long storedExpiry() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getLong(RuntimeEnvironment.getApplication().getString(R.string.pref_subscription_key), -1L);
    }

    @Test
    public void withoutPlayStoreTheScreenReportsBillingUnavailableAndStaysUnpaid() {
        MainActivity activity = open();

        TextView status = activity.findViewById(R.id.textViewBillingStatus);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertTrue(status.getText().toString(), status.getText().toString().toLowerCase().contains("unavailable"));
        // The client is not ready, so no product details load and the buttons have nothing to buy.
        assertFalse(fragment.billingClient.isReady());

        // Nothing has a price, so a click buys nothing.
        activity.findViewById(R.id.buttonQuarterSubscription).performClick();
        activity.findViewById(R.id.buttonYearSubscription).performClick();
        ShadowLooper.idleMainLooper();
        // The quarter button stays enabled, which marks an unpaid screen; after a valid purchase
        // the test below expects it disabled.
        assertTrue(activity.findViewById(R.id.buttonQuarterSubscription).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adDonationView).getVisibility());
        assertFalse(LocationState.getInstance().isCacheValid());
        assertEquals(-1L, storedExpiry());
    }

    @Test
    public void insideAnAdFreeRangeThereIsNoBannerButTheAppStaysUnpaid() {
        MainActivity activity = start();
        // what the start sets when the device's address lies in one of the ranges (ads.n10)
        LocationState.getInstance().locationReady = true;
        open(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.adDonationView).getVisibility());
        assertTrue(activity.findViewById(R.id.buttonQuarterSubscription).isEnabled());
    }

    @Test
    public void acknowledgedPurchaseStoresExpiryHidesBannerAndSurvivesRestart() throws Exception {
        MainActivity activity = open();
        // Bought a day ago, so a three-month expiry still lies in the future.
        long bought = System.currentTimeMillis() - DAY;
        new PurchaseAcknowledger(fragment, purchase("subscription_3_months", bought), activity)
                .onAcknowledgePurchaseResponse(result(BillingClient.BillingResponseCode.OK));

        // The expected expiry comes from the fragment's own calculation, so the test checks that
        // it is stored, not its length.
        long expiry = SubscriptionFragment.computeExpiryTime(fragment, bought, "subscription_3_months");
        assertEquals(expiry, storedExpiry());
        assertTrue(LocationState.getInstance().isCacheValid());
        // A valid expiry disables the purchase buttons at once, without a restart.
        assertFalse(activity.findViewById(R.id.buttonQuarterSubscription).isEnabled());

        // After the restart only the stored expiry can make the cache valid and hide the banner.
        activity = open(restart());
        assertTrue(LocationState.getInstance().isCacheValid());
        assertEquals(View.GONE, activity.findViewById(R.id.adDonationView).getVisibility());
        assertFalse(activity.findViewById(R.id.buttonYearSubscription).isEnabled());
    }

    @Test
    public void expiredOrUnacknowledgedPurchaseLeavesTheBanner() throws Exception {
        MainActivity activity = open();
        // An ERROR acknowledgement must store nothing, so the default -1 is still read back.
        new PurchaseAcknowledger(fragment, purchase("subscription_1_year", System.currentTimeMillis()), activity)
                .onAcknowledgePurchaseResponse(result(BillingClient.BillingResponseCode.ERROR));
        assertEquals(-1L, storedExpiry());

        // A yearly purchase 400 days old: its expiry is stored but already past, so the cache
        // stays invalid.
        long bought = System.currentTimeMillis() - 400 * DAY;
        new PurchaseAcknowledger(fragment, purchase("subscription_1_year", bought), activity)
                .onAcknowledgePurchaseResponse(result(BillingClient.BillingResponseCode.OK));
        assertTrue(storedExpiry() > 0);
        assertFalse(LocationState.getInstance().isCacheValid());

        // The restart reads that past expiry and still shows the banner and enabled buttons.
        activity = open(restart());
        assertFalse(LocationState.getInstance().isCacheValid());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adDonationView).getVisibility());
        assertTrue(activity.findViewById(R.id.buttonQuarterSubscription).isEnabled());
    }

    @Test
    public void historyRestoresTheLatestExpiryAndListsThePurchases() throws Exception {
        MainActivity activity = open();
        long now = System.currentTimeMillis();
        // Two subscription records: a quarter bought ten days ago and a year bought 800 days ago,
        // whose expiry has long passed.
        PurchaseHistoryRecord quarter = new PurchaseHistoryRecord(
                "{\"productId\":\"subscription_3_months\",\"purchaseTime\":" + (now - 10 * DAY) + ",\"purchaseToken\":\"a\"}", "s");
        PurchaseHistoryRecord old = new PurchaseHistoryRecord(
                "{\"productId\":\"subscription_1_year\",\"purchaseTime\":" + (now - 800 * DAY) + ",\"purchaseToken\":\"b\"}", "s");
        new SubscriptionHistoryHandler(fragment).onPurchaseHistoryResponse(result(BillingClient.BillingResponseCode.OK), Arrays.asList(quarter, old));
        PurchaseHistoryRecord beer = new PurchaseHistoryRecord(
                "{\"productId\":\"virtual_beer\",\"purchaseTime\":" + (now - 20 * DAY) + ",\"purchaseToken\":\"c\"}", "s");
        new InAppPurchaseHistoryHandler(fragment).onPurchaseHistoryResponse(result(BillingClient.BillingResponseCode.OK), Arrays.asList(beer));

        // The test expects the in-app purchase from twenty days ago to give the latest expiry, so
        // it wins over the quarter's.
        long beerExpiry = SubscriptionFragment.computeExpiryTime(fragment, now - 20 * DAY, "virtual_beer");
        assertEquals(beerExpiry, LocationState.getInstance().expiryTime);
        assertEquals(beerExpiry, storedExpiry());
        ListView list = activity.findViewById(R.id.list);
        // One row per history record: two subscriptions, then the in-app purchase.
        assertEquals(3, list.getAdapter().getCount());
        // The in-app row is third, after the subscription rows, and is marked with the in-app
        // label.
        assertTrue(((String) list.getAdapter().getItem(2)).endsWith(activity.getString(R.string.text_small_inapp)));

        // A failed history query changes nothing.
        new SubscriptionHistoryHandler(fragment).onPurchaseHistoryResponse(result(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE), null);
        assertEquals(beerExpiry, storedExpiry());
    }

    /** Shows each screen that places a banner; the banner shows the ads stand-in only while unpaid. */
    private void assertBanners(MainActivity activity, boolean unpaid) {
        // Each pair is a navigation item and the banner view id on the screen it opens.
        int[][] screens = {{R.id.navigation_favorites, R.id.adFavoriteView}, {R.id.navigation_log, R.id.adLogView},
                {R.id.navigation_subscription, R.id.adDonationView}, {R.id.navigation_stations, R.id.adStationView}};
        for (int[] screen : screens) {
            activity.findViewById(screen[0]).performClick();
            ShadowLooper.idleMainLooper();
            assertBanner(activity, screen[1], unpaid);
            // Only the favourites screen has the unsubscribed notice, which follows the same paid
            // state as the banners.
            if (screen[0] == R.id.navigation_favorites)
                assertEquals(unpaid, activity.findViewById(R.id.textViewFavoriteUnsubscription).isShown());
            if (screen[0] == R.id.navigation_log) {
                // a car, added through the menu's dialog, lets the lists' headers open the detail screens
                shadowOf(activity).clickMenuItem(R.id.submenu_new_car);
                ShadowLooper.idleMainLooper();
                // Confirming the new-car dialog adds a car, which the detail checks below need.
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                assertBanner(detail(activity, R.id.listConsumption, ConsumptionDetailActivity.class), R.id.adConsumptionDetailView, unpaid);
                assertBanner(detail(activity, R.id.listLogbook, DriverLogDetailActivity.class), R.id.adDriverLogDetailView, unpaid);
            }
        }
        // The search screen is reached through the options menu, not the bottom navigation.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        ShadowLooper.idleMainLooper();
        assertBanner(activity, R.id.adSearchView, unpaid);
    }

    /** Taps a list's header and starts the detail screen it asks for. */
    private static Activity detail(MainActivity activity, int listId, Class<? extends Activity> screen) {
        ListView list = activity.findViewById(listId);
        // Position 0 is the list's header; the click should start the detail screen instead of
        // opening an entry.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The started intent is replayed into a new activity, since Robolectric records the start
        // but does not run it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void assertBanner(Activity screen, int id, boolean shown) {
        ShadowLooper.idleMainLooper();
        View banner = screen.findViewById(id);
        assertTrue(banner instanceof AdView);
        // A banner counts as shown only when it and its parents are visible and it covers a
        // nonzero height on screen; a hidden or zero-height banner counts as absent.
        Rect onScreen = new Rect();
        assertEquals(screen.getResources().getResourceEntryName(id), shown,
                banner.isShown() && banner.getGlobalVisibleRect(onScreen) && onScreen.height() > 0);
    }

    @Test
    public void everyScreenShowsTheBannerWhileUnpaidAndNoneWithAValidStoredExpiry() {
        // A fresh start with nothing stored checks that every screen shows its banner.
        assertBanners(start(), true);

        // a valid expiry stored as the purchase handlers store it: the next start reads it
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong(RuntimeEnvironment.getApplication().getString(R.string.pref_subscription_key), System.currentTimeMillis() + DAY).commit();
        // The expiry is written with commit, so it is on disk before the restart reads it.
        assertBanners(restart(), false);
    }
}
