// Stand-in for the Play store's billing service, which is not served. It answers as for a user who
// paid nothing; nothing in the app binds it: a test registers it as the service the app binds
// (on a device the store app answers) and may set sku details, record purchases or make it answer an error.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreStandIn extends IInAppBillingService.Stub {

    private static final int BILLING_UNAVAILABLE = 3;

    private static final Map<String, JSONObject> skuDetails = new LinkedHashMap<>();
    private static final Set<String> purchases = new LinkedHashSet<>();
    private static int errorCode;

    /** For tests: the store's details of sku. */
    public static synchronized void setSkuDetails(String sku, String price, String description) {
        try {
            skuDetails.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                    .put("price", price).put("title", sku).put("description", description));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** For tests: sku counts as bought. */
    public static synchronized void recordPurchase(String sku) {
        purchases.add(sku);
    }

    /** For tests: the store answers the purchases query with this error code (0: answers normally). */
    public static synchronized void answerError(int code) {
        errorCode = code;
    }

    /** For tests: forget the details, purchases and error set so far. */
    public static synchronized void reset() {
        skuDetails.clear();
        purchases.clear();
        errorCode = 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        synchronized (StoreStandIn.class) {
            if (skus != null) {
                for (String sku : skus) {
                    if (skuDetails.containsKey(sku)) {
                        details.add(skuDetails.get(sku).toString());
                    }
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    /** Refuses every purchase: no BUY_INTENT. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle bundle = new Bundle();
        // Always answers BILLING_UNAVAILABLE (3) with no BUY_INTENT, whereas the Play store
        // returns a pending intent for a purchasable sku.
        bundle.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        synchronized (StoreStandIn.class) {
            bundle.putInt("RESPONSE_CODE", errorCode);
            if (errorCode != 0) {
                return bundle;
            }
            // Only the sku list is returned, and type and continuationToken are ignored; the Play
            // store also returns purchase data, signatures and a continuation token.
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(purchases));
        }
        return bundle;
    }
}
