/*
 * Applies SKU details from the billing library to the subscription screen. On success, the owner's
 * skuDetailsList is refilled with every returned entry. The buttons for the quarterly and yearly
 * subscriptions show each SKU's description and price. The billing status text is always made
 * visible and shows the library's debug message when the query failed.
 */
package app.billing;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jalsalix.fuelfinder.R;

import java.util.List;
import java.util.Locale;

/*
 * This class implements the SkuDetailsResponseListener from google play in case we are notified that all SKU data has been loaded.
 * Inside the onSkuDetailsResponse, we configure the specific SKU data into the correct buttons.
 */
public class SubscriptionPriceUpdater implements SkuDetailsResponseListener
{
	public final SubscriptionFragment owner;
	public final Activity activity;

	public SubscriptionPriceUpdater(SubscriptionFragment owner, Activity activity)
	{
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList)
	{
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null)
		{
			// The list is cleared only on success, so a failed query keeps the details loaded
			// earlier.
			owner.skuDetailsList.clear();
			for (SkuDetails skuDetails : skuDetailsList)
			{
				// Only the two subscription SKUs update a button, but each returned SKU, known or
				// not, is added to the owner's list.
				if (skuDetails.getSku().equals("subscription_3_months"))
				{
					Button subscriptionButton = activity.findViewById(R.id.buttonQuarterSubscription);
					// The button shows the description on the first line and the price on the
					// second.
					String buttonText = String.format(Locale.getDefault(),"%s\n%s", skuDetails.getDescription(), skuDetails.getPrice());
					subscriptionButton.setText(buttonText);
				}
				else if (skuDetails.getSku().equals("subscription_1_year"))
				{
					Button subscriptionButton = activity.findViewById(R.id.buttonYearSubscription);
					String buttonText = String.format(Locale.getDefault(),"%s\n%s", skuDetails.getDescription(), skuDetails.getPrice());
					subscriptionButton.setText(buttonText);
				}
				owner.skuDetailsList.add(skuDetails);
			}
		}

		TextView billingStatus = activity.findViewById(R.id.textViewBillingStatus);
		billingStatus.setVisibility(View.VISIBLE);
		// On success the status view keeps whatever text it already had.
		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
		{
			billingStatus.setText(billingResult.getDebugMessage());
		}
	}
}
