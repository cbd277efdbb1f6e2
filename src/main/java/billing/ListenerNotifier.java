/*
 * Delivers a finished SKU details query to its listener on whichever thread runs it. It copies the
 * response code and debug message into a new BillingResult and passes that, with the details list,
 * to onSkuDetailsResponse.
 */
package billing;

import app.billing.SubscriptionPriceUpdater;

import java.util.List;

public final class ListenerNotifier implements Runnable {

          public final SkuDetailsQuery owner;
          public final SkuDetailsResult result;
          public ListenerNotifier(SkuDetailsQuery skuQuery, SkuDetailsResult skuDetailsResult) {
                    this.owner = skuQuery;
                    this.result = skuDetailsResult;
          }
          @Override
          public final void run()
          {
                    // The cast requires the owner's listener to be a SubscriptionPriceUpdater; any
                    // other listener type throws ClassCastException when this runs.
                    SubscriptionPriceUpdater priceUpdater=(SubscriptionPriceUpdater) this.owner.listener;
                    SkuDetailsResult result=this.result;
                    int responseCode=result.responseCode;
                    String debugMessage= result.debugMessage;
                    BillingResult billingResult=new BillingResult();
                    billingResult.responseCode=responseCode;
                    billingResult.debugMessage=debugMessage;
                    List skuDetailsList=(List) this.result.skuDetailsList;
                    priceUpdater.onSkuDetailsResponse(billingResult, skuDetailsList);
          }
}
