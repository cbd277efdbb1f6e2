/*
 * Mutable holder for one SKU query's inputs and outcome. responseCode starts at zero, and the
 * other fields start null or false.
 */
package billing;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public class SkuQuery {
          public String sku;

          public String token;
          public boolean complete;
          public String packageName;

          public ArrayList<SkuDetails>skuDetailsList;
          public String skuType;
          public int responseCode=0;
          public boolean fromCache;
}
