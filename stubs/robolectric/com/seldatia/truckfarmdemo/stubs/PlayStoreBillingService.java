// Stand-in for the Play Store's in-app billing service, which is on the phone and not here:
// an in-process IInAppBillingService that answers from the products it is given and the
// purchases it owns. Nothing is paid unless a test calls pay().
package com.seldatia.truckfarmdemo.stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class PlayStoreBillingService extends IInAppBillingService.Stub {

    private final Context context;
    private final Map<String, String> prices = new LinkedHashMap<>();
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();

    public PlayStoreBillingService(Context context) {
        this.context = context;
    }

    /** Lists a product, as a developer does in the store's console. */
    public synchronized void addProduct(String productId, String price) {
        prices.put(productId, price);
    }

    /** The user pays: the product is owned under a new token; returns what the screen hands back. */
    public synchronized Intent pay(String productId, int purchaseState) {
        // Purchase data here holds only productId, purchaseToken and purchaseState, and no
        // INAPP_DATA_SIGNATURE is returned, unlike the Play Store.
        String token = UUID.randomUUID().toString();
        JSONObject purchase = new JSONObject(Map.of(
                "productId", productId, "purchaseToken", token, "purchaseState", purchaseState));
        owned.put(token, purchase);
        return new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase.toString());
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type,
                                             Bundle skusBundle) {
        List<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (ids.isEmpty()) {
            ids = new ArrayList<>(prices.keySet());
        }
        ArrayList<String> details = new ArrayList<>();
        for (String id : ids) {
            if (prices.containsKey(id)) {
                details.add(new JSONObject(Map.of("productId", id, "price", prices.get(id))).toString());
            }
        }
        Bundle bundle = response(0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        // This ignores the type and the continuation token and returns every owned purchase in one
        // page, with neither INAPP_PURCHASE_ITEM_LIST nor INAPP_DATA_SIGNATURE_LIST, unlike the
        // Play Store.
        ArrayList<String> data = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            data.add(purchase.toString());
        }
        Bundle bundle = response(0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
                                            String type, String developerPayload) {
        if (!prices.containsKey(sku)) {
            return response(4);
        }
        for (JSONObject purchase : owned.values()) {
            if (sku.equals(purchase.optString("productId"))) {
                return response(7);
            }
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE");
        Bundle bundle = response(0);
        bundle.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName,
                                            String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
