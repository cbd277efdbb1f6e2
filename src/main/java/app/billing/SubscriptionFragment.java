/*
 * Shows the subscription screen and talks to the Play billing client for it. onCreateView wires
 * two buttons that look up a matching entry in skuDetailsList and start a billing flow for it.
 * onResume builds a new client whose purchase listener acknowledges finished purchases, then
 * connects it; a successful setup queries the two subscription prices and the in-app and
 * subscription purchase histories. The client and both lists are public fields that are handed,
 * together with the fragment, to the listener objects given to the client. onViewCreated may show
 * a banner and sets whether the buttons are enabled, and onDestroy closes the connection.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.BannerAdController;
import app.fuel.LocationState;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.jalsalix.fuelfinder.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment that lists subscription prices, starts purchases through the billing client and
 * acknowledges completed purchases. The client is created in onResume and torn down in onDestroy,
 * so purchase buttons only work between those two calls.
 */
public class SubscriptionFragment extends Fragment {
    /**
     * Null until the first onResume that has an activity, and replaced by a new client on every
     * later onResume.
     */
    public BillingClient billingClient;
    /**
     * The purchase buttons search this list and launch a flow only for an entry whose SKU id
     * equals theirs, so clicks do nothing while it holds no match.
     */
    public final ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
    /**
     * Emptied on each successful billing setup and shown in the list view by updateSkuList.
     */
    public final ArrayList<String> skuNames = new ArrayList<>();

    public static final SubscriptionFragment INSTANCE = new SubscriptionFragment();


    /**
     * Only starts the purchase UI; the outcome of the purchase arrives later through the
     * PurchasesUpdatedListener set in onResume, not through this result.
     */
    public static void launchBillingFlow(SubscriptionFragment subscriptionFragment, BillingClient billingClient, SkuDetails skuDetails) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();

        Activity activity = subscriptionFragment.getActivity();

        BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
        // Response code 0 is the library's OK code; both branches only log.
        if (result.getResponseCode() == 0) {
            System.out.println("Response: " + result.getResponseCode());
        } else {
            System.out.println("Response: " + result.getDebugMessage() + " - " + result.getResponseCode());
        }
    }

    /**
     * Gives the end time in epoch milliseconds for a purchase time and SKU, using the default time
     * zone. Calendar clamps the day of month, so day 31 plus three months landing in a 30-day
     * month becomes day 30. The three one-off SKUs get ten years. Any other SKU returns 0, and a
     * null SKU throws NullPointerException from the string switch.
     */
    public static long computeExpiryTime(SubscriptionFragment subscriptionFragment, long purchaseTime, String sku) {
        Date date = new Date(purchaseTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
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
        final Activity activity = subscriptionFragment.getActivity();
        // Does nothing once the fragment is detached or not added, so it can be called safely
        // from late billing callbacks. The adapter shows the shared skuNames list directly.
        if (activity != null && subscriptionFragment.isAdded()) {
            // Looks the list up in the whole activity hierarchy rather than in this fragment's own
            // view.
            final ListView skuList = (ListView) activity.findViewById(R.id.list);
            ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(
                    activity, android.R.layout.simple_list_item_1, android.R.id.text1, subscriptionFragment.skuNames);
            // A new adapter is set on every call, so the list reflects skuNames as it stands at
            // the time of the call.
            skuList.setAdapter(itemsAdapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null client means onResume never ran with an activity; only a client that reports
        // ready is disconnected.
        if (this.billingClient != null && this.billingClient.isReady()) {
            this.billingClient.endConnection();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final Activity activity = getActivity();
        // Without an activity no client is built, and billingClient keeps its previous value.
        if (activity == null) {
            return;
        }

        PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                // Code 0 is OK; a null purchase list is skipped as well.
                if (responseCode == 0 && purchases != null) {
                    for (Purchase purchase : purchases) {
                        SubscriptionFragment subscriptionFragment = SubscriptionFragment.this;
                        Context context = subscriptionFragment.getContext();
                        boolean shouldAcknowledge = false;
                        // When the fragment has lost its context, every purchase in the batch is
                        // skipped and none is acknowledged.
                        if (context == null) {
                            continue;
                        }
                        // Only purchases that are not pending and not yet acknowledged
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING && !purchase.isAcknowledged()) {
                            shouldAcknowledge = true;
                        }

                        if (shouldAcknowledge) {
                            String token = purchase.getPurchaseToken();
                            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
                            BillingClient billingClient = subscriptionFragment.billingClient;
                            // The acknowledgement result goes to this listener, which gets the
                            // fragment, the purchase and the context.
                            PurchaseAcknowledger listener = new PurchaseAcknowledger(subscriptionFragment, purchase, context);
                            billingClient.acknowledgePurchase(params, listener);
                        }
                    }
                } else if (responseCode == 1) {
                    System.out.println("purchasesUpdated: " + billingResult.getDebugMessage());
                } else {
                    System.out.println("purchasesUpdated: " + billingResult.getDebugMessage());
                }
            }
        };

        // Pending purchases are enabled, which is why the listener above leaves PENDING purchases
        // unacknowledged.
        this.billingClient = BillingClient.newBuilder(activity).setListener(purchaseListener).enablePendingPurchases().build();

        // The client was just created, so this is normally true. The setup result, including
        // immediate failures, is always delivered through onBillingSetupFinished.
        if (!this.billingClient.isReady()) {
            BillingClient billingClient = this.billingClient;
            BillingClientStateListener listener = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    int responseCode = billingResult.getResponseCode();

                    // On OK the status text shows the connected message; the catch covers a layout
                    // where the status view is not present.
                    if (responseCode == 0) {
                        try {
                            TextView billingStatus = (TextView) activity.findViewById(R.id.textViewBillingStatus);
                            billingStatus.setVisibility(View.VISIBLE);
                            billingStatus.setText(R.string.text_onBillingServiceConnected);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        SubscriptionFragment.this.skuNames.clear();

                        SubscriptionFragment fragment = SubscriptionFragment.this;

                        BillingClient client = fragment.billingClient;
                        androidx.fragment.app.FragmentActivity fragmentActivity = fragment.getActivity();
                        // The price query runs only while attached, but both history queries below
                        // run either way.
                        if (fragmentActivity != null) {
                            ArrayList<String> skus = new ArrayList<>();
                            // These are the same SKU ids that the buttons and computeExpiryTime
                            // match on; type "subs" is the subscription product type.
                            skus.add("subscription_3_months");
                            skus.add("subscription_1_year");

                            ArrayList<String> skuList = new ArrayList<>(skus);

                            // Receives the SKU details response for the two subscriptions.
                            SubscriptionPriceUpdater priceUpdater = new SubscriptionPriceUpdater(fragment, fragmentActivity);

                            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType("subs").build();
                            client.querySkuDetailsAsync(params, priceUpdater);
                        }

                        // In-app purchase history.
                        SubscriptionFragment inAppFragment = SubscriptionFragment.this;
                        BillingClient inAppClient = inAppFragment.billingClient;
                        // Purchase history is queried once per product type, so in-app items and
                        // subscriptions need separate requests with their own handlers.
                        inAppClient.queryPurchaseHistoryAsync("inapp", new InAppPurchaseHistoryHandler(inAppFragment));

                        // Subscription purchase history.
                        SubscriptionFragment subscriptionFragment = SubscriptionFragment.this;
                        BillingClient subscriptionClient = subscriptionFragment.billingClient;
                        subscriptionClient.queryPurchaseHistoryAsync("subs", new SubscriptionHistoryHandler(subscriptionFragment));

                    } else {
                        try {
                            TextView billingStatus = (TextView) activity.findViewById(R.id.textViewBillingStatus);
                            billingStatus.setVisibility(View.VISIBLE);
                            // On failure the library's debug message is shown instead of the
                            // connected text.
                            billingStatus.setText(billingResult.getDebugMessage());
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A lost connection is not reported here; the field keeps this client until the
                // next onResume builds another.
                @Override
                public void onBillingServiceDisconnected() {
                }
            };

            billingClient.startConnection(listener);

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LocationState locationState = LocationState.getInstance();
        // The donation banner is created only when location is not ready and the cache is not
        // valid.
        if(!locationState.locationReady){
            if(!locationState.isCacheValid()) {
                try {
                    new BannerAdController(getActivity(), R.id.adDonationView);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

        // The purchase buttons are enabled exactly when the location cache is not valid.
        this.setButtonsEnabled(!locationState.isCacheValid());

    }

    /**
     * Finds the buttons through the activity rather than the fragment's view, and returns without
     * changes when detached.
     */
    public final void setButtonsEnabled(boolean enabled){
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        Button threeMonthsButton = (Button)activity.findViewById(R.id.buttonQuarterSubscription);
        Button twelveMonthsButton = (Button)activity.findViewById(R.id.buttonYearSubscription);

        threeMonthsButton.setEnabled(enabled);
        twelveMonthsButton.setEnabled(enabled);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setHasOptionsMenu(true) is set right after the base creation step.
        super.onCreate(savedInstanceState);
        // Lets this fragment add items to the options menu.
        this.setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view;

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_subscription, container, false);

        Button threeMonthsButton = view.findViewById(R.id.buttonQuarterSubscription);
        // Uses the first entry whose SKU id matches and reads billingClient at click time, so the
        // client from the latest onResume is the one used.
        threeMonthsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (SkuDetails skuDetails : SubscriptionFragment.this.skuDetailsList) {
                    if (skuDetails.getSku().equals("subscription_3_months")) {
                        SubscriptionFragment.launchBillingFlow(SubscriptionFragment.this, SubscriptionFragment.this.billingClient, skuDetails);
                        break;
                    }
                }

            }
        });

        Button twelveMonthsButton = view.findViewById(R.id.buttonYearSubscription);
        // Same lookup as the quarterly button, for the yearly SKU.
        twelveMonthsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (SkuDetails skuDetails : SubscriptionFragment.this.skuDetailsList) {
                    if (skuDetails.getSku().equals("subscription_1_year")) {
                        SubscriptionFragment.launchBillingFlow(SubscriptionFragment.this, SubscriptionFragment.this.billingClient, skuDetails);
                        break;
                    }
                }
            }
        });

        return view;
    }
}
