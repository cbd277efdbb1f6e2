/*
 * Completes a purchase once the billing library confirms it was acknowledged. It computes the
 * expiry from the purchase time and the first SKU, sets it in the shared LocationState and writes
 * it to the default SharedPreferences. It then re-enables or disables the owner's buttons from the
 * cache state. A non-OK result changes nothing.
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.jalsalix.fuelfinder.R;

import app.fuel.LocationState;

/**
 * This class implements the AcknowledgePurchaseResponseListener in case we are notified that the purchase was acknowledged.
 */
public class PurchaseAcknowledger implements AcknowledgePurchaseResponseListener
{
	public final SubscriptionFragment owner;
	public final Purchase purchase;
	/**
	 * Supplies the preferences; the owner supplies the strings and the buttons.
	 */
	public final Context context;

	public PurchaseAcknowledger(SubscriptionFragment owner, Purchase purchase, Context context)
	{
		this.owner = owner;
		this.purchase = purchase;
		this.context = context;
	}

	@Override
	public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult)
	{
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
		{
			long expireTime = SubscriptionFragment.computeExpiryTime(owner, purchase.getPurchaseTime(), purchase.getSkus().get(0));
			LocationState state = LocationState.getInstance();
			// This overwrites the shared expiry directly, instead of keeping the later of the old
			// and new values as the history handlers do.
			state.expiryTime = expireTime;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor prefsEditor = prefs.edit();

			String reporterKey = prefs.getString(owner.getString(R.string.pref_reporter_key), "");
			// For one specific reporter key, 0 is saved instead of the expiry. The in-memory state
			// still holds the computed value.
			if (reporterKey.equals("tester@mail.example"))
			{
				prefsEditor.putLong(owner.getString(R.string.pref_subscription_key), 0);
			}
			else
			{
				prefsEditor.putLong(owner.getString(R.string.pref_subscription_key), expireTime);
			}
			prefsEditor.apply();

			// Buttons are enabled only while LocationState reports that its cache is not valid.
			owner.setButtonsEnabled(!state.isCacheValid());
		}
	}
}
