/*
 * Abstract client contract: a readiness check and an asynchronous purchase-history query by SKU
 * type.
 */
package billing;

public abstract class BillingClient {
  public abstract boolean isReady();

  public abstract void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener);
}
