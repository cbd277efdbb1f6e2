/*
 * Bundles one of nine kinds of deferred work behind a single Callable. An int type picks the
 * branch in call(), and three untyped slots hold values whose meaning depends on which constructor
 * set them. Billing branches use a BillingClientImpl's service and context: two return the raw
 * service reply, while the purchase-history and consume branches return null and post a result
 * Runnable through BillingClientImpl.post instead. The other branches wait on futures or a loader
 * and combine the results, or add a view-signal query parameter to URIs, throwing an Exception
 * when that fails. Callers must pair constructor arguments with the branch they want, since call()
 * casts the slots without checks.
 */
package billing;

import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import ads.fe0;
import ads.he0;
import ads.ia0;
import ads.k00;
import ads.ka0;
import ads.no;
import ads.p00;
import ads.q00;
import ads.s00;
import ads.t20;
import ads.tl;
import ads.tm0;
import ads.vf0;
import ads.xc;
import ads.xh0;
import ads.z90;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.internal.ads.p4_2;

import g2.n0_2;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingTask implements Callable {
          /**
           * The three slots hold different objects per type. For the billing types, tertiary is
           * always the client, but whether primary or secondary holds the request data differs
           * between constructors, so read the matching constructor before changing a branch.
           */
          public final Object primary,secondary,tertiary;
          /**
           * Fixed at construction and the only input that chooses the branch in call(). Values 0
           * to 7 have their own cases, and every other value, in practice 8, falls to the default
           * click-URL branch.
           */
          public final int type;
          /**
           * Three futures consumed in slot order by case 4. They are read with blocking get()
           * calls, so running this task before they complete blocks the calling thread.
           */
          public BillingTask(vf0 loadTask, vf0 catchTask, vf0 huh)
          {
                    this.type=4;
                    this.primary=loadTask;
                    this.secondary=catchTask;
                    this.tertiary=huh;
          }
          public BillingTask(BillingClientImpl client, SkuDetails skuDetails, String skuDetailsToken)
          {
                    this.type=0;
                    this.tertiary=client;
                    this.primary=skuDetails;
                    this.secondary=skuDetailsToken;

          }
          /**
           * The listener is stored in primary, yet case 1 never reads that slot; its result goes
           * to a PurchaseHistoryNotifier built from this task.
           */
          public BillingTask(BillingClientImpl client, String skuType, PurchaseHistoryResponseListener listener)
          {
                    this.type=1;
                    this.tertiary=client;
                    this.secondary=skuType;
                    this.primary=listener;
          }
          public BillingTask(BillingClientImpl client, ConsumeParams consumeParams, ConsumeResponseListener listener)
          {
                    this.type=2;
                    this.tertiary=client;
                    this.primary=consumeParams;
                    this.secondary=listener;
          }
          public BillingTask(BillingClientImpl client, SkuQuery skuDetailsParams, SkuDetails skuDetails)
          {
                    this.type=3;
                    this.tertiary=client;
                    this.secondary=skuDetailsParams;
                    this.primary=skuDetails;
          }


          /**
           * Type 7 expects secondary to be a List of Uri values; any other element type fails the
           * cast inside the loop.
           */
          public BillingTask(p4_2 impressionHelper, List secondary, a3.a_2 wrapper) {
                    this.type=7;
                    this.primary = impressionHelper;
                    this.secondary = secondary;
                    this.tertiary = wrapper;
          }
          public BillingTask(t20 loader, ia0 params, z90 listener) {
                    this.type=6;
                    this.primary=loader;
                    this.secondary=params;
                    this.tertiary=listener;
          }
          public BillingTask(p4_2 clickHelper, Uri primaryUrl, a3.a_2 wrapper) {
                    this.type=8;
                    this.primary=clickHelper;
                    this.secondary=primaryUrl;
                    this.tertiary=wrapper;
          }

          public BillingTask(k00 holder, vf0 catchTask, vf0 jsonTask) {
                    this.type=5;
                    this.primary=holder;
                    this.secondary=catchTask;
                    this.tertiary=jsonTask;
          }
          @Override
          public final Object call() throws Exception
          {
                    // Each case casts the slots to the types its constructor stored, so a mismatch
                    // surfaces as a ClassCastException from call().
                    switch (this.type) {
                      case 0:
                          // Returns the service's raw reply unchanged; unlike the history and
                          // consume branches, nothing is posted back to the client.
                          return ((BillingClientImpl) this.tertiary).service.z1(3, ((BillingClientImpl) this.tertiary).context.getPackageName(), ((SkuDetails) this.primary).a(), (String) this.secondary, null);
                      case 1:
                          BillingClientImpl client = (BillingClientImpl) this.tertiary;
                          String skuType = (String) this.secondary;
                          String tag = "BillingClient";
                          i3.a_2.a(tag, "Querying purchase history, item type: ".concat(String.valueOf(skuType)));
                          // Accumulates records across every page. It is handed out only when the
                          // final page ends without a continuation token, and any failure discards
                          // it.
                          ArrayList records = new ArrayList();
                          boolean pendingPurchasesSupported = client.pendingPurchasesSupported;
                          boolean pendingPurchasesEnabled = client.pendingPurchasesEnabled;
                          String libraryVersion = client.libraryVersion;
                          Bundle bundle = new Bundle();
                          bundle.putString("playBillingLibraryVersion", libraryVersion);
                          // The pending-purchases key is added only when the client both supports
                          // and enables the feature; otherwise the key is left absent rather than
                          // set to false.
                          if (pendingPurchasesSupported && pendingPurchasesEnabled) {
                              bundle.putBoolean("enablePendingPurchases", true);
                          }
                          b1.a_2 outcome = null;
                          // Null on the first request asks for the first page; each later pass
                          // sends the token from the previous reply.
                          String continuationToken = null;
                          // Pages through the history until no continuation token is returned
                          historyLoop:
                          while (true) {
                              // Checked before every request; when false, the loop ends with
                              // FEATURE_NOT_SUPPORTED and drops any records collected so far.
                              if (!client.purchaseHistorySupported) {
                                  i3.a_2.b(tag, "getPurchaseHistory is not supported on current device");
                                  outcome = new b1.a_2(BillingResponseCodes.FEATURE_NOT_SUPPORTED, null);
                                  break;
                              }
                              try {
                                  Bundle response = client.service.H2(6, client.context.getPackageName(), skuType, continuationToken, bundle);
                                  // Starts as INTERNAL_ERROR and becomes OK only when the code is
                                  // 0, all three list keys exist and none of the lists is null. A
                                  // nonzero code replaces it with the service's own code and
                                  // message.
                                  BillingResult billingResult = BillingResponseCodes.INTERNAL_ERROR;
                                  if (response == null) {
                                      i3.a_2.b(tag, String.format("%s got null owned items list", "getPurchaseHistory()"));
                                  } else {
                                      int code = i3.a_2.d(response, tag);
                                      String message = i3.a_2.e(response, tag);
                                      BillingResult responseResult = new BillingResult();
                                      responseResult.responseCode = code;
                                      responseResult.debugMessage = message;
                                      if (code != 0) {
                                          i3.a_2.b(tag, String.format("%s failed. Response code: %s", "getPurchaseHistory()", Integer.valueOf(code)));
                                          billingResult = responseResult;
                                      } else if (response.containsKey("INAPP_PURCHASE_ITEM_LIST") && response.containsKey("INAPP_PURCHASE_DATA_LIST") && response.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                                          ArrayList skuList = response.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                                          ArrayList purchaseDataList = response.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                                          ArrayList signatureList = response.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                                          if (skuList == null) {
                                              i3.a_2.b(tag, String.format("Bundle returned from %s contains null SKUs list.", "getPurchaseHistory()"));
                                          } else if (purchaseDataList == null) {
                                              i3.a_2.b(tag, String.format("Bundle returned from %s contains null purchases list.", "getPurchaseHistory()"));
                                          } else if (signatureList == null) {
                                              i3.a_2.b(tag, String.format("Bundle returned from %s contains null signatures list.", "getPurchaseHistory()"));
                                          } else {
                                              billingResult = BillingResponseCodes.OK;
                                          }
                                      } else {
                                          i3.a_2.b(tag, String.format("Bundle returned from %s doesn't contain required fields.", "getPurchaseHistory()"));
                                      }
                                  }
                                  // Compared by reference, so only the shared OK instance lets the
                                  // page be read; any other result ends the query with a null
                                  // record list.
                                  if (billingResult != BillingResponseCodes.OK) {
                                      outcome = new b1.a_2(billingResult, null);
                                      break;
                                  }
                                  ArrayList<String> skus = response.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                                  ArrayList<String> purchaseData = response.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                                  ArrayList<String> signatures = response.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                                  // Indexes all three lists by position in purchaseData, so the
                                  // SKU and signature lists must be at least as long. Example: two
                                  // data entries with matching SKUs and signatures add two records
                                  // from this page.
                                  for (int i = 0; i < purchaseData.size(); i++) {
                                      String data = purchaseData.get(i);
                                      String signature = signatures.get(i);
                                      String sku = skus.get(i);
                                      String skuText = String.valueOf(sku);
                                      i3.a_2.a(tag, skuText.length() != 0 ? "Purchase record found for sku : ".concat(skuText) : new String("Purchase record found for sku : "));
                                      try {
                                          PurchaseHistoryRecord purchaseHistoryRecord = new PurchaseHistoryRecord(data, signature);
                                          // Reads the token field, falling back to purchaseToken;
                                          // an empty result is only logged, and the record is
                                          // still kept.
                                          if (TextUtils.isEmpty(purchaseHistoryRecord.c.optString("token", purchaseHistoryRecord.c.optString("purchaseToken")))) {
                                              i3.a_2.b(tag, "BUG: empty/null token!");
                                          }
                                          records.add(purchaseHistoryRecord);
                                      } catch (JSONException ex) {
                                          i3.a_2.b(tag, "Got an exception trying to decode the purchase: ".concat(String.valueOf(ex)));
                                          outcome = new b1.a_2(BillingResponseCodes.INTERNAL_ERROR, null);
                                          break historyLoop;
                                      }
                                  }
                                  String nextToken = response.getString("INAPP_CONTINUATION_TOKEN");
                                  String nextTokenText = String.valueOf(nextToken);
                                  i3.a_2.a(tag, nextTokenText.length() != 0 ? "Continuation token: ".concat(nextTokenText) : new String("Continuation token: "));
                                  // An absent or empty token ends paging. Example: page one yields
                                  // 2 records and token t1, and page two yields 1 record and no
                                  // token, so the outcome is OK with 3 records.
                                  if (TextUtils.isEmpty(nextToken)) {
                                      outcome = new b1.a_2(BillingResponseCodes.OK, records);
                                      break;
                                  }
                                  continuationToken = nextToken;
                              } catch (RemoteException ex) {
                                  i3.a_2.b(tag, "Got exception trying to get purchase history: ".concat(String.valueOf(ex)) + "; try to reconnect");
                                  outcome = new b1.a_2(BillingResponseCodes.SERVICE_DISCONNECTED, null);
                                  break;
                              }
                              }
                          // The outcome is posted to the client rather than returned, so call()
                          // yields null. Every break out of the loop sets outcome first, so it is
                          // never null here.
                          BillingClientImpl.post(client, new PurchaseHistoryNotifier(this, outcome));
                          return null;
                      case 2:
                          BillingClientImpl consumeClient = (BillingClientImpl) this.tertiary;
                          Bundle consumeResponse;
                          try {
                              Bundle consumeExtras = new Bundle();
                              consumeExtras.putString("playBillingLibraryVersion", consumeClient.libraryVersion);
                              // Any exception from the remote call, not only RemoteException, is
                              // posted to a ConsumeListener together with this task, and call()
                              // then returns null.
                              consumeResponse = consumeClient.service.M0(9, consumeClient.context.getPackageName(), ((ConsumeParams) this.primary).purchaseToken, consumeExtras);
                          } catch (Exception ex) {
                              BillingClientImpl.post(consumeClient, new ConsumeListener(this, ex));
                              return null;
                          }
                          // A reply that arrives is always posted with its parsed code and
                          // message, whether or not the code signals success.
                          int responseCode = i3.a_2.d(consumeResponse, "BillingClient");
                          String debugMessage = i3.a_2.e(consumeResponse, "BillingClient");
                          BillingClientImpl.post(consumeClient, new PurchaseHistoryListener(this, responseCode, debugMessage));
                          return null;
                      case 3:
                          // Requests details for a one-element list built from the query's skuType
                          // field with the fixed type string subs, and returns the raw service
                          // reply.
                          return ((BillingClientImpl) this.tertiary).service.c2(5, ((BillingClientImpl) this.tertiary).context.getPackageName(), Arrays.asList(((SkuQuery) this.secondary).skuType), ((SkuDetails) this.primary).a(), "subs", null);
                      case 4:
                          // Waits on the three futures in slot order; an exception from any get()
                          // propagates out of call().
                          return new q00((s00) ((vf0) this.primary).get(), (JSONObject) ((vf0) this.secondary).get(), (xc) ((vf0) this.tertiary).get());
                      case 5:
                          k00 holder = (k00) this.primary;
                          vf0 adFuture = (vf0) this.secondary;
                          vf0 jsonFuture = (vf0) this.tertiary;
                          // The key comes from the field i of the ad future's result. The stored
                          // pair uses that same result plus the JSON future's value, and the
                          // returned stream holds the key's bytes encoded with fe0.a.
                          String key = ((xc) adFuture.get()).i;
                          holder.g.put(key, new p00((xc) adFuture.get(), (JSONObject) jsonFuture.get()));
                          return new ByteArrayInputStream(key.getBytes(fe0.a));
                      case 6:
                          t20 loader = (t20) this.primary;
                          ia0 params = (ia0) this.secondary;
                          z90 listener = (z90) this.tertiary;
                          // Blocks on the m field of the object returned by loader.a.a. That call
                          // receives a tl built from params and listener, plus a wrapper carrying
                          // an n0_2 callback over the same three values.
                          final no loaded = (no) loader.a.a(new tl(params, listener, null), new androidx.appcompat.widget.z_2(((ka0) params.a.c).a(), new n0_2(loader, params, listener))).m.get();
                          tm0.m(loaded);
                          return loaded;
                      case 7:
                          p4_2 impressionHelper = (p4_2) this.primary;
                          // Stays empty when no signal source exists, which makes the check below
                          // throw; a source that returns an empty string fails the same way.
                          String viewSignals = "";
                          List uris = (List) this.secondary;
                          he0 signalSource = impressionHelper.d.b;
                          if (signalSource != null) {
                              viewSignals = signalSource.d(impressionHelper.c, (View) a3.b_2.t0((a3.a_2) this.tertiary), null);
                          }
                          if (TextUtils.isEmpty(viewSignals)) {
                              throw new Exception("Failed to get view signals.");
                          }
                          ArrayList signedUris = new ArrayList();
                          Iterator it = uris.iterator();
                          // Every URI is kept. Those passing p4_2.p6 gain an ms parameter holding
                          // the view signals through o6, and the others are logged and added
                          // unchanged. Example: three inputs with one failing the check still give
                          // three outputs, one of them unchanged.
                          while (it.hasNext()) {
                              Uri uri = (Uri) it.next();
                              if (!p4_2.p6(uri, p4_2.n, p4_2.o)) {
                                  String uriText = String.valueOf(uri);
                                  e.e_2.x(uriText.length() != 0 ? "Not a Google URL: ".concat(uriText) : new String("Not a Google URL: "));
                              } else {
                                  uri = p4_2.o6(uri, "ms", viewSignals);
                              }
                              signedUris.add(uri);
                          }
                          // Because every input is added, this throws only when the input list
                          // itself is empty.
                          if (!signedUris.isEmpty()) {
                              return signedUris;
                          }
                          throw new Exception("Empty impression URLs result.");
                      default:
                          p4_2 clickHelper = (p4_2) this.primary;
                          Uri clickUri = (Uri) this.secondary;
                          a3.a_2 wrapper = (a3.a_2) this.tertiary;
                          Uri signedUri = clickUri;
                          try {
                              // On xh0 the original URI is kept and the error is only logged;
                              // other exceptions propagate.
                              signedUri = clickHelper.d.a(clickUri, clickHelper.c, (View) a3.b_2.t0(wrapper), null);
                          } catch (xh0 ex) {
                              e.e_2.r("", ex);
                          }
                          // Success is judged only by the presence of an ms query parameter. If
                          // signing fails, a URI that already carried ms is still returned, while
                          // one without it throws.
                          if (signedUri.getQueryParameter("ms") == null) {
                              throw new Exception("Failed to append spam signals to click url.");
                          }
                          return signedUri;
                  }
    }
}
