/*
 * Builds the purchase-history list and the stored expiry from the billing library's report of
 * one-off purchases. Each record's expiry comes from SubscriptionFragment.computeExpiryTime, and
 * the latest one is kept, starting from the expiry already held in the shared LocationState. Each
 * record also appends a "date: label" line to the owner's skuNames. The final expiry is saved to
 * the default SharedPreferences and copied back into LocationState.
 * SubscriptionFragment.updateSkuList is then called to show the list.
 */
package app.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.jalsalix.fuelfinder.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.fuel.LocationState;

/**
 * This class implements PurchaseHistoryResponseListener from google play in case we bought the in-app items.
 * We check the one-off purchases to see if any are valid and configure the results.
 */
public class InAppPurchaseHistoryHandler implements PurchaseHistoryResponseListener
{
	/**
	 * The fragment's skuNames list gets one line per record, and its resources supply the labels
	 * and the preference key. Fragment.getString works only while the fragment is attached.
	 */
	public final SubscriptionFragment owner;

	public InAppPurchaseHistoryHandler(SubscriptionFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchaseHistoryRecords)
	{
		try
		{
			// If the query failed or returned no list, the handler goes straight to updateSkuList
			// and leaves the expiry and the preferences alone.
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseHistoryRecords != null)
			{
				LocationState state = LocationState.getInstance();
				// Because the stored expiry is the starting point, the result can only move later.
				// For example, with 1000 stored and records expiring at 800 and 1500, 1500 is
				// kept.
				long currentExpiry = state.expiryTime;
				for (PurchaseHistoryRecord purchaseRecord : purchaseHistoryRecords)
				{
					// Only the first SKU of each record is used, both for the expiry and for the
					// label.
					long expireTime = SubscriptionFragment.computeExpiryTime(owner, purchaseRecord.getPurchaseTime(), purchaseRecord.getSkus().get(0));
					if (expireTime > currentExpiry)
					{
						currentExpiry = expireTime;
					}

					Locale dkLocale = new Locale("da", "DK");
					// The pattern puts day before month, with a dash before the year and a 24-hour
					// time.
					SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM-yyyy HH:mm:ss", dkLocale);
					switch (purchaseRecord.getSkus().get(0))
					{
						case "virtual_beer":
							owner.skuNames.add(simpleDate.format(new java.util.Date(purchaseRecord.getPurchaseTime())) + ": " + owner.getString(R.string.text_small_inapp));
							break;
						case "two_virtual_beers":
							owner.skuNames.add(simpleDate.format(new java.util.Date(purchaseRecord.getPurchaseTime())) + ": " + owner.getString(R.string.text_medium_inapp));
							break;
						case "virtual_coffee_and_cake":
							owner.skuNames.add(simpleDate.format(new java.util.Date(purchaseRecord.getPurchaseTime())) + ": " + owner.getString(R.string.text_large_inapp));
							break;
						// SKUs not listed above are still shown, with the unknown-subscription
						// label.
						default:
							owner.skuNames.add(simpleDate.format(new java.util.Date(purchaseRecord.getPurchaseTime())) + ": " + owner.getString(R.string.text_subscription_unknown));
					}
				}

				androidx.fragment.app.FragmentActivity activity;
				activity = owner.getActivity();
				// The preference and the shared state are written only while the fragment has an
				// activity. A detached fragment leaves both as they were, while skuNames has
				// already been filled.
				if (activity != null)
				{
					android.content.SharedPreferences.Editor preferenceEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
					preferenceEditor.putLong(owner.getString(R.string.pref_subscription_key), currentExpiry);
					preferenceEditor.apply();
					state.expiryTime = currentExpiry;
				}
			}
			SubscriptionFragment.updateSkuList(owner);
		}
		catch (IllegalStateException stateException)
		{
			// Fragment.getString throws IllegalStateException when the fragment isn't attached.
			// The rest of the callback is then dropped, and updateSkuList may not run.
			stateException.printStackTrace();
		}
	}
}
