package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.n_2;

import app.core.BannerAdController;
import app.fuel.LocationState;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.jalsalix.fuelfinder.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import billing.AcknowledgePurchaseParams;
import billing.BillingClient;
import billing.BillingClientImpl;
import billing.BillingClientStateListener;
import billing.BillingFlowParams;
import billing.BillingResponseCodes;
import billing.BillingResult;
import billing.BillingServiceConnection;
import billing.BillingTask;
import billing.BuyIntentTask;
import billing.PurchasesUpdatedListener;
import billing.PurchasesUpdatedReceiver;
import billing.SkuDetailsTask;
import billing.SkuRequest;
import billing.TimeoutHandler;

import billinghelper.BillingHelper;

/**
 * Fragment that lists subscription prices, starts purchases through the billing client and
 * acknowledges completed purchases. The client is created in i0 and torn down in a0, so purchase
 * buttons only work between those two calls.
 */
public class SubscriptionFragment extends n_2 {
    public BillingClient billingClient;
    public final ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
    public final ArrayList<String> skuNames = new ArrayList<>();

    public static final SubscriptionFragment INSTANCE = new SubscriptionFragment();


    /**
     * Starts the purchase screen for one SKU. The result is always printed, and when the screen
     * could not be started the failure also goes to the client's purchase listener. Throws
     * IllegalArgumentException if skuDetails is null.
     */
    public static void launchBillingFlow(SubscriptionFragment subscriptionFragment, BillingClient billingClient, SkuDetails skuDetails) {
        ArrayList<SkuDetails> selectedSkus = new ArrayList<>();
        selectedSkus.add(skuDetails);
        // The list always holds exactly one element here, so this check and the multi-SKU checks
        // below never fire. They take effect only if more SKUs are added.
        if (selectedSkus.isEmpty()) {
            throw new IllegalArgumentException("SkuDetails must be provided.");
        }
        int skuCount = selectedSkus.size();
        for (int index = 0; index < skuCount; index++) {
            if (selectedSkus.get(index) == null) {
                throw new IllegalArgumentException("SKU cannot be null.");
            }
        }
        if (selectedSkus.size() > 1) {
            SkuDetails firstSku = selectedSkus.get(0);
            String firstType = firstSku.b();
            int typeCount = selectedSkus.size();
            for (int index = 0; index < typeCount; index++) {
                SkuDetails otherSku = selectedSkus.get(index);
                // A "play_pass_subs" entry on either side skips the type check, so it can be mixed
                // with any other type.
                if (!firstType.equals("play_pass_subs") && !otherSku.b().equals("play_pass_subs") && !firstType.equals(otherSku.b())) {
                    throw new IllegalArgumentException("SKUs should have the same type.");
                }
            }
            String firstPackage = firstSku.c();
            int packageCount = selectedSkus.size();
            for (int index = 0; index < packageCount; index++) {
                SkuDetails otherSku = selectedSkus.get(index);
                if (!firstType.equals("play_pass_subs") && !otherSku.b().equals("play_pass_subs") && !firstPackage.equals(otherSku.c())) {
                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                }
            }
        }
        BillingFlowParams flowParams = new BillingFlowParams();
        // Extra params are flagged whenever the SKU carries a non-empty package name. A client
        // without extra-param support then rejects the purchase further down.
        flowParams.a = !selectedSkus.get(0).c().isEmpty();
        flowParams.b = null;
        flowParams.e = null;
        flowParams.c = null;
        flowParams.d = null;
        flowParams.f = 0;
        flowParams.g = selectedSkus;
        flowParams.h = false;

        Activity activity = subscriptionFragment.r();
        BillingClientImpl billingClientImpl = (BillingClientImpl) billingClient;

        BillingResult result = null;
        // Set once the purchase screen was started; then no failure is reported to the listener
        boolean launched = false;
        // Every early failure below leaves result non-null and launched false, so the listener
        // always hears about it before the result is printed.
        if (billingClientImpl.a()) {
            ArrayList<SkuDetails> skus = new ArrayList<>();
            skus.addAll(flowParams.g);
            SkuDetails firstSku = skus.get(0);
            String skuType = firstSku.b();
            String skuToReplace = flowParams.c;
            // Subscription SKUs need the client's subscription capability, and a replacement SKU
            // needs update support. These checks run in order, so only the first missing
            // capability is reported.
            if (skuType.equals("subs") && !billingClientImpl.h) {
                BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions.");
                result = BillingResponseCodes.SUBSCRIPTIONS_NOT_SUPPORTED;
            } else if (skuToReplace != null && !billingClientImpl.i) {
                BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions update.");
                result = BillingResponseCodes.SUBSCRIPTIONS_UPDATE_NOT_SUPPORTED;
            } else if ((flowParams.h || flowParams.b != null || flowParams.e != null || flowParams.f != 0 || flowParams.a)
                    && !billingClientImpl.k) {
                BillingHelper.logWarn("BillingClient", "Current client doesn't support extra params for buy intent.");
                result = BillingResponseCodes.EXTRA_PARAMS_NOT_SUPPORTED;
            } else if (skus.size() > 1 && !billingClientImpl.p) {
                BillingHelper.logWarn("BillingClient", "Current client doesn't support multi-item purchases.");
                result = BillingResponseCodes.MULTI_ITEM_NOT_SUPPORTED;
            } else {
                String skuListText = "";
                for (int index = 0; index < skus.size(); index++) {
                    skuListText = skuListText + skus.get(index);
                    if (index < skus.size() - 1) {
                        skuListText = skuListText.concat(", ");
                    }
                }
                BillingHelper.logVerbose("BillingClient",
                        "Constructing buy intent for " + skuListText + ", item type: " + skuType);
                Callable task = null;
                // With extra-param support the buy intent is built from a Bundle of optional keys.
                // Each key is added only when its value is set, so empty strings are never sent.
                if (billingClientImpl.k) {
                    boolean pendingPurchasesSupported = billingClientImpl.l;
                    boolean pendingPurchasesEnabled = billingClientImpl.q;
                    String libraryVersion = billingClientImpl.b;
                    Bundle extraParams = new Bundle();
                    extraParams.putString("playBillingLibraryVersion", libraryVersion);
                    int prorationMode = flowParams.f;
                    if (prorationMode != 0) {
                        extraParams.putInt("prorationMode", prorationMode);
                    }
                    if (!TextUtils.isEmpty(flowParams.b)) {
                        extraParams.putString("accountId", flowParams.b);
                    }
                    if (!TextUtils.isEmpty(flowParams.e)) {
                        extraParams.putString("obfuscatedProfileId", flowParams.e);
                    }
                    if (flowParams.h) {
                        extraParams.putBoolean("vr", true);
                    }
                    if (!TextUtils.isEmpty(flowParams.c)) {
                        extraParams.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{flowParams.c})));
                    }
                    if (!TextUtils.isEmpty(flowParams.d)) {
                        extraParams.putString("oldSkuPurchaseToken", flowParams.d);
                    }
                    // TextUtils.isEmpty(null) is true, so these three puts never run.
                    if (!TextUtils.isEmpty(null)) {
                        extraParams.putString("oldSkuPurchaseId", null);
                    }
                    if (!TextUtils.isEmpty(null)) {
                        extraParams.putString("paymentsPurchaseParams", null);
                    }
                    if (pendingPurchasesSupported && pendingPurchasesEnabled) {
                        extraParams.putBoolean("enablePendingPurchases", true);
                    }
                    ArrayList<String> skuDetailsTokens = new ArrayList<>();
                    ArrayList<String> offerIdTokens = new ArrayList<>();
                    ArrayList<String> offerIds = new ArrayList<>();
                    ArrayList<Integer> offerTypes = new ArrayList<>();
                    boolean hasOfferIdToken = false;
                    boolean hasOfferId = false;
                    boolean hasOfferType = false;
                    for (int index = 0; index < skus.size(); index++) {
                        SkuDetails sku = skus.get(index);
                        if (!sku.b.optString("skuDetailsToken").isEmpty()) {
                            skuDetailsTokens.add(sku.b.optString("skuDetailsToken"));
                        }
                        // The offer id token comes from the raw JSON string, while the other offer
                        // fields come from the parsed object. A JSON parse failure leaves that
                        // SKU's entry as "", so all three offer lists keep one entry per SKU in
                        // SKU order.
                        String originalJson = sku.a;
                        String offerIdToken = "";
                        try {
                            offerIdToken = new JSONObject(originalJson).optString("offer_id_token");
                        } catch (JSONException e) {
                            // no offer id token; keep the empty value
                        }
                        String offerId = sku.b.optString("offer_id");
                        int offerType = sku.b.optInt("offer_type");
                        offerIdTokens.add(offerIdToken);
                        hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                        offerIds.add(offerId);
                        hasOfferId |= !TextUtils.isEmpty(offerId);
                        offerTypes.add(Integer.valueOf(offerType));
                        hasOfferType |= offerType != 0;
                    }
                    if (!skuDetailsTokens.isEmpty()) {
                        extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                    }
                    // Only this failure can set result inside the extra-params branch. It leaves
                    // task null, so no request is made and the failure goes to the listener.
                    if (hasOfferIdToken) {
                        if (!billingClientImpl.n) {
                            result = BillingResponseCodes.OFFER_ID_TOKEN_NOT_SUPPORTED;
                        } else {
                            extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                        }
                    }
                    if (result == null) {
                        if (hasOfferId) {
                            extraParams.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                        }
                        if (hasOfferType) {
                            extraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                        }
                        boolean hasSkuPackageName;
                        if (!TextUtils.isEmpty(firstSku.c())) {
                            extraParams.putString("skuPackageName", firstSku.c());
                            hasSkuPackageName = true;
                        } else {
                            hasSkuPackageName = false;
                        }
                        if (!TextUtils.isEmpty(null)) {
                            extraParams.putString("accountName", null);
                        }
                        // The first SKU travels as the main argument of the request, so only
                        // indexes 1 and up are listed as additional SKUs.
                        if (skus.size() > 1) {
                            ArrayList<String> additionalSkus = new ArrayList<>(skus.size() - 1);
                            ArrayList<String> additionalSkuTypes = new ArrayList<>(skus.size() - 1);
                            for (int index = 1; index < skus.size(); ++index) {
                                additionalSkus.add((skus.get(index)).a());
                                additionalSkuTypes.add((skus.get(index)).b());
                            }
                            extraParams.putStringArrayList("additionalSkus", additionalSkus);
                            extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                        }
                        // The proxy package is read from the intent of the hosting activity. If
                        // that package is not installed, the literal "package not found" is sent
                        // as its version.
                        if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                            String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                            extraParams.putString("proxyPackage", proxyPackage);
                            try {
                                extraParams.putString("proxyPackageVersion", billingClientImpl.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                            } catch (PackageManager.NameNotFoundException e) {
                                extraParams.putString("proxyPackageVersion", "package not found");
                            }
                        }
                        // The highest level the client supports is chosen. 15 needs both the o
                        // flag and a package name, otherwise 9 when l is set, 7 for the h flag,
                        // and 6 as the fallback.
                        int apiVersion = billingClientImpl.o && hasSkuPackageName ? 15 : (billingClientImpl.l ? 9 : (flowParams.h ? 7 : 6));
                        task = new BuyIntentTask(billingClientImpl, apiVersion, firstSku, skuType, flowParams, extraParams);
                    }
                } else if (skuToReplace != null) {
                    task = new BillingTask(billingClientImpl, flowParams, firstSku);
                } else {
                    task = new BillingTask(billingClientImpl, firstSku, skuType);
                }

                if (task != null) {
                    // The wait here and on get() is 5000 ms. This call blocks the calling thread,
                    // which is the UI thread when a button is clicked.
                    Future future = billingClientImpl.f(task, 5000L, null);
                    try {
                        Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                        int responseCode = BillingHelper.getResponseCode(buyIntentBundle, "BillingClient");
                        String debugMessage = BillingHelper.getDebugMessage(buyIntentBundle, "BillingClient");
                        // Response code 0 means success. The PendingIntent is passed to
                        // ProxyBillingActivity, which starts it; the purchase outcome arrives
                        // later through the PurchasesUpdatedListener, not here.
                        if (responseCode == 0) {
                            Intent proxyIntent = new Intent(activity, ProxyBillingActivity.class);
                            PendingIntent buyIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                            proxyIntent.putExtra("BUY_INTENT", buyIntent);
                            activity.startActivity(proxyIntent);
                            result = BillingResponseCodes.OK;
                            launched = true;
                        } else {
                            BillingHelper.logWarn("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                            result = new BillingResult();
                            result.a = responseCode;
                            result.b = debugMessage;
                        }
                    } catch (TimeoutException | CancellationException e) {
                        BillingHelper.logWarn("BillingClient",
                                "Time out while launching billing flow: ; for sku: " + skuListText + "; try to reconnect");
                        result = BillingResponseCodes.SERVICE_TIMEOUT;
                    } catch (Exception e) {
                        BillingHelper.logWarn("BillingClient",
                                "Exception while launching billing flow: ; for sku: " + skuListText + "; try to reconnect");
                        result = BillingResponseCodes.SERVICE_DISCONNECTED;
                    }
                }
            }
        } else {
            result = BillingResponseCodes.SERVICE_DISCONNECTED;
        }
        if (!launched) {
            billingClientImpl.e(result);
        }
        // result is non-null on every path that reaches this line. It is printed even after it was
        // sent to the listener.
        if (result.a == 0) {
            System.out.println("Response: " + result.a);
        } else {
            System.out.println("Response: " + result.b + " - " + result.a);
        }
    }

    /**
     * Returns the purchase time shifted by the product's length in the default Calendar time zone,
     * or 0 for an unknown SKU. For example, a purchase on 31 January plus 3 months lands on the
     * last day of April, because Calendar clamps the day. The one-off donation products get 10
     * years.
     */
    public static long computeExpiryTime(SubscriptionFragment subscriptionFragment, long purchaseTime, String sku) {
        Date date = new Date(purchaseTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // A null sku throws NullPointerException in this string switch.
        switch (sku) {
            case "subscription_3_months":
                calendar.add(Calendar.MONTH, 3);
                break;
            case "subscription_1_year":
                calendar.add(Calendar.YEAR, 1);
                break;
            case "virtual_beer":
            case "virtual_coffee_and_cake":
            case "two_virtual_beers":
                calendar.add(Calendar.YEAR, 10);
                break;
            default:
                return 0;
        }
        return calendar.getTimeInMillis();
    }

    public static void updateSkuList(final SubscriptionFragment subscriptionFragment) {
        final Activity activity = subscriptionFragment.r();
        // Does nothing once the fragment is detached or T() is false, so it can be called safely
        // from late billing callbacks. The adapter shows the shared skuNames list directly.
        if (activity != null && subscriptionFragment.T()) {
            final ListView skuList = (ListView) activity.findViewById(R.id.list);
            ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(
                    activity, android.R.layout.simple_list_item_1, android.R.id.text1, subscriptionFragment.skuNames);
            skuList.setAdapter(itemsAdapter);
        }
    }

    @Override
    public void a0() {
        this.F = true;
        if (this.billingClient != null && this.billingClient.a()) {
            BillingClientImpl billingClient = (BillingClientImpl) this.billingClient;
            try {
                billingClient.d.n();
                BillingServiceConnection serviceConnection = billingClient.g;
                if (serviceConnection != null) {
                    // The listener is cleared under the lock so a connection callback arriving
                    // late cannot report to a dead fragment.
                    synchronized (serviceConnection.lock) {
                        serviceConnection.listener = null;
                        serviceConnection.disconnected = true;
                    }
                }
                // Unbinding happens only when both the connection and the f field are set, but f
                // is cleared either way.
                if (billingClient.g != null && billingClient.f != null) {
                    BillingHelper.logVerbose("BillingClient", "Unbinding from service.");
                    billingClient.e.unbindService(billingClient.g);
                    billingClient.g = null;
                }
                billingClient.f = null;
                ExecutorService executor = billingClient.r;
                if (executor != null) {
                    executor.shutdownNow();
                    billingClient.r = null;
                }
            } catch (Exception e) {
                String exceptionText = String.valueOf(e);
                BillingHelper.logWarn("BillingClient", "There was an exception while ending connection: " + exceptionText);
            } finally {
                billingClient.a = 3;
            }
        }
    }

    @Override
    public void i0() {
        this.F = true;
        final Activity activity = r();
        if (activity == null) {
            return;
        }

        PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
            @Override
            public void a(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.a;
                if (responseCode == 0 && purchases != null) {
                    for (Purchase purchase : purchases) {
                        SubscriptionFragment subscriptionFragment = SubscriptionFragment.this;
                        Context context = subscriptionFragment.u();
                        boolean shouldAcknowledge = false;
                        if (context == null) {
                            continue;
                        }
                        // Only purchases that are not pending and not yet acknowledged
                        if (purchase.c.optInt("purchaseState", 1) != 4 && !purchase.c.optBoolean("acknowledged", true)) {
                            shouldAcknowledge = true;
                        }

                        if (shouldAcknowledge) {
                            JSONObject obj = purchase.c;
                            // optString never returns null, so this check never throws. An empty
                            // token is caught instead as INVALID_PURCHASE_TOKEN below.
                            String token = obj.optString("token", obj.optString("purchaseToken"));
                            if (token == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();
                            params.a = token;
                            BillingClient billingClient = subscriptionFragment.billingClient;
                            PurchaseAcknowledgeHandler listener = new PurchaseAcknowledgeHandler(subscriptionFragment, purchase, context);
                            BillingClientImpl clientImpl = (BillingClientImpl) billingClient;

                            BillingResult result;
                            if (!clientImpl.a()) {
                                result = BillingResponseCodes.SERVICE_DISCONNECTED;
                            } else if (TextUtils.isEmpty(params.a)) {
                                BillingHelper.logWarn("BillingClient", "Please provide a valid purchase token.");
                                result = BillingResponseCodes.INVALID_PURCHASE_TOKEN;
                            } else if (!clientImpl.l) {
                                result = BillingResponseCodes.ACKNOWLEDGE_NOT_SUPPORTED;
                            } else {
                                // When the task was queued, the handler gets the result
                                // asynchronously (or from TimeoutHandler after 30 s), so the loop
                                // moves on. Only a failed queue reports synchronously.
                                if ((Future) clientImpl.f(new BillingTask(clientImpl, params, listener), 30000L, new TimeoutHandler(listener)) != null) {
                                    continue;
                                }
                                result = clientImpl.c();
                            }

                            listener.a(result);
                        }
                    }
                } else if (responseCode == 1) {
                    System.out.println("purchasesUpdated: " + billingResult.b);
                } else {
                    System.out.println("purchasesUpdated: " + billingResult.b);
                }
            }
        };

        this.billingClient = new BillingClientImpl(null, activity, purchaseListener);

        // The client was just created, so this is normally true. The setup result, including
        // immediate failures, is always delivered through listener.a.
        if (!this.billingClient.a()) {
            BillingClient billingClient = this.billingClient;
            BillingClientStateListener listener = new BillingClientStateListener() {
                @Override
                public void a(BillingResult billingResult) {

                    int responseCode = billingResult.a;

                    if (responseCode == 0) {
                        try {
                            // The status view may be gone if the fragment's layout is not
                            // attached. The NPE catch keeps the setup going.
                            TextView billingStatus = (TextView) activity.findViewById(R.id.textViewBillingStatus);
                            billingStatus.setVisibility(View.VISIBLE);
                            billingStatus.setText(R.string.text_onBillingServiceConnected);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        // The names are cleared before the price query refills them through
                        // SubscriptionPriceUpdater. That refill is asynchronous, so the list may
                        // be briefly empty.
                        SubscriptionFragment.this.skuNames.clear();

                        SubscriptionFragment fragment = SubscriptionFragment.this;

                        BillingClient client = fragment.billingClient;
                        androidx.fragment.app.q_2 fragmentActivity = fragment.r();
                        if (fragmentActivity != null) {
                            ArrayList<String> skus = new ArrayList<>();
                            skus.add("subscription_3_months");
                            skus.add("subscription_1_year");

                            ArrayList<String> skuList = new ArrayList<>(skus);

                            SubscriptionPriceUpdater priceUpdater = new SubscriptionPriceUpdater(fragment, fragmentActivity);

                            BillingClientImpl clientImpl = (BillingClientImpl) client;

                            BillingResult result;
                            if (!clientImpl.a()) {
                                result = BillingResponseCodes.SERVICE_DISCONNECTED;
                                priceUpdater.a(result, null);
                            } else {
                                String skuType = "subs";
                                // The type is a fixed constant, so this branch never runs.
                                if (TextUtils.isEmpty(skuType)) {
                                    BillingHelper.logWarn("BillingClient", "Please fix the input params. SKU type can't be empty.");
                                    result = BillingResponseCodes.EMPTY_SKU_TYPE;
                                    priceUpdater.a(result, null);
                                } else {
                                    ArrayList<SkuRequest> skuRequests = new ArrayList<>();

                                    for (String sku : skuList) {
                                        if (TextUtils.isEmpty(sku)) {
                                            throw new IllegalArgumentException("SKU must be set.");
                                        } else {
                                            skuRequests.add(new SkuRequest(sku));
                                        }
                                    }

                                    // A null Future means the task could not be queued. Only in
                                    // that case is the failure reported here; otherwise
                                    // priceUpdater gets the result or a timeout.
                                    if ((Future) clientImpl.f(new SkuDetailsTask(clientImpl, skuType, skuRequests, priceUpdater), 30000L, new TimeoutHandler(priceUpdater)) == null) {
                                        result = clientImpl.c();
                                        priceUpdater.a(result, null);
                                    }
                                }
                            }
                        }

                        // In-app purchase history.
                        SubscriptionFragment inAppFragment = SubscriptionFragment.this;
                        BillingClient inAppClient = inAppFragment.billingClient;
                        inAppClient.b("inapp", new InAppPurchaseHistoryHandler(inAppFragment));

                        // Subscription purchase history.
                        SubscriptionFragment subscriptionFragment = SubscriptionFragment.this;
                        BillingClient subscriptionClient = subscriptionFragment.billingClient;
                        subscriptionClient.b("subs", new SubscriptionHistoryHandler(subscriptionFragment));

                    } else {
                        try {
                            TextView billingStatus = (TextView) activity.findViewById(R.id.textViewBillingStatus);
                            billingStatus.setVisibility(View.VISIBLE);
                            billingStatus.setText(billingResult.b);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            BillingResult setupResult;
            BillingClientImpl clientImpl = (BillingClientImpl) billingClient;
            if (clientImpl.a()) {
                BillingHelper.logVerbose("BillingClient", "Service connection is valid. No need to re-initialize.");
                setupResult = BillingResponseCodes.OK;
            } else {
                // State 1 is connecting and 3 is closed, so only other states, such as a fresh
                // client, start a bind.
                switch (clientImpl.a) {
                    case 1: {
                        BillingHelper.logWarn("BillingClient", "Client is already in the process of connecting to billing service.");
                        setupResult = BillingResponseCodes.CONNECTION_IN_PROGRESS;
                        break;
                    }
                    case 3: {
                        BillingHelper.logWarn("BillingClient", "Client was already closed and can\'t be reused. Please create another instance.");
                        setupResult = BillingResponseCodes.SERVICE_DISCONNECTED;
                        break;
                    }
                    default: {
                        clientImpl.a = 1;
                        androidx.appcompat.widget.z_2 broadcastManager = clientImpl.d;
                        PurchasesUpdatedReceiver receiver = (PurchasesUpdatedReceiver) broadcastManager.d;
                        Context context = (Context) broadcastManager.c;
                        IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        // The receiver is registered once per manager, and the flag guards against
                        // registering it twice.
                        if (!receiver.registered) {
                            context.registerReceiver((PurchasesUpdatedReceiver) receiver.manager.d, intentFilter);
                            receiver.registered = true;
                        }
                        BillingHelper.logVerbose("BillingClient", "Starting in-app billing setup.");
                        clientImpl.g = new BillingServiceConnection(clientImpl, listener);
                        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                        intent.setPackage("com.android.vending");
                        List<ResolveInfo> queryIntentServices = clientImpl.e.getPackageManager().queryIntentServices(intent, 0);
                        // Binding only goes to the Play Store package with a named service class.
                        // Any other match is refused.
                        if (queryIntentServices != null && !queryIntentServices.isEmpty()) {
                            ServiceInfo serviceInfo = queryIntentServices.get(0).serviceInfo;
                            String message;
                            if (serviceInfo != null) {
                                String packageName = serviceInfo.packageName;
                                String className = serviceInfo.name;
                                if (!"com.android.vending".equals(packageName) || className == null) {
                                    message = "The device doesn't have valid Play Store.";
                                } else {
                                    ComponentName component = new ComponentName(packageName, className);
                                    Intent intent2 = new Intent(intent);
                                    intent2.setComponent(component);
                                    intent2.putExtra("playBillingLibraryVersion", clientImpl.b);
                                    // On a successful bind the method returns at once, and the
                                    // connection object later calls listener with the real result.
                                    // Every failure drops the state back to 0 and reports
                                    // BILLING_UNAVAILABLE.
                                    if (clientImpl.e.bindService(intent2, clientImpl.g, 1)) {
                                        BillingHelper.logVerbose("BillingClient", "Service was bonded successfully.");
                                        return;
                                    }
                                    message = "Connection to Billing service is blocked.";
                                }
                                BillingHelper.logWarn("BillingClient", message);
                            }
                        }
                        clientImpl.a = 0;
                        BillingHelper.logVerbose("BillingClient", "Billing service unavailable on device.");
                        setupResult = BillingResponseCodes.BILLING_UNAVAILABLE;
                        break;
                    }
                }
            }
            listener.a(setupResult);

        }
    }

    @Override
    public void m0(View view, Bundle savedInstanceState) {
        LocationState locationState = LocationState.getInstance();
        if(!locationState.locationReady){
            if(!locationState.isCacheValid()) {
                try {
                    new BannerAdController(r(), R.id.adDonationView);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

        this.setButtonsEnabled(!locationState.isCacheValid());

    }

    /**
     * Returns quietly when detached. It throws NullPointerException if the current activity layout
     * lacks either button.
     */
    public final void setButtonsEnabled(boolean enabled){
        Activity activity = r();

        if (activity == null) {
            return;
        }

        Button threeMonthsButton = (Button)activity.findViewById(R.id.buttonQuarterSubscription);
        Button twelveMonthsButton = (Button)activity.findViewById(R.id.buttonYearSubscription);

        threeMonthsButton.setEnabled(enabled);
        twelveMonthsButton.setEnabled(enabled);
    }



    @Override
    public void X(Bundle savedInstanceState) {
        // C0(true) is set right after the base creation step.
        super.X(savedInstanceState);
        this.C0(true);
    }


    @Override
    public View Z(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view;

        view = inflater.inflate(R.layout.fragment_subscription, container, false);

        Button threeMonthsButton = view.findViewById(R.id.buttonQuarterSubscription);
        threeMonthsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing until the price query has filled skuDetailsList with the
                // matching SKU. If the list holds more than one match, only the first is bought.
                for (SkuDetails skuDetails : SubscriptionFragment.this.skuDetailsList) {
                    if (skuDetails.a().equals("subscription_3_months")) {
                        SubscriptionFragment.launchBillingFlow(SubscriptionFragment.this, SubscriptionFragment.this.billingClient, skuDetails);
                        break;
                    }
                }

            }
        });

        Button twelveMonthsButton = view.findViewById(R.id.buttonYearSubscription);
        twelveMonthsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (SkuDetails skuDetails : SubscriptionFragment.this.skuDetailsList) {
                    if (skuDetails.a().equals("subscription_1_year")) {
                        SubscriptionFragment.launchBillingFlow(SubscriptionFragment.this, SubscriptionFragment.this.billingClient, skuDetails);
                        break;
                    }
                }
            }
        });

        return view;
    }
}
