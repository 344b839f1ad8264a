/*
 * Wraps the Google Play In-App Billing service for "inapp" items so native game code can query,
 * buy and consume products. open() binds to the Play Store's billing service, and the connection
 * callback stores the typed interface in mService. Every request method except purchaseEnd does
 * nothing until that binding exists. Detail queries, owned-purchase queries and consumption each
 * run on a new background thread and report through native callbacks with result 0 for success or
 * 1 for failure, so those callbacks arrive off the UI thread. Buying takes two steps:
 * purchaseStart launches the Play purchase screen with request code 1001, and the host activity
 * must forward its activity result to purchaseEnd.
 */
package com.seldatia.truckfarmdemo;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePurchaseService {

    static {
        // Loads the native library behind the four native callbacks at the end of the class; this
        // runs once, when the class is first initialized.
        System.loadLibrary("truckfarm");
    }

    private static final String TAG = "GamePurchaseService";

    Activity mActivity;
    /**
     * Set asynchronously by mServiceConn once binding completes and cleared again on disconnect.
     * While it is null, the request methods return without calling back.
     */
    IInAppBillingService mService;

    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes later requests skip the service instead of using a dead
            // binder.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // asInterface turns the raw binder into the typed billing interface used by every
            // request.
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    public GamePurchaseService(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * bindService returns before the connection exists, so mService is still null right after
     * open(). A request made before onServiceConnected runs is dropped with no callback.
     */
    public void open() {
        Log.d(TAG, "open begin call");
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limiting the intent to the Play Store package means only that app's service can answer
        // this bind action.
        serviceIntent.setPackage("com.android.vending");
        mActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        Log.d(TAG, "open end call");
    }

    public void close() {
        if (mService != null) {
            mActivity.unbindService(mServiceConn);
        }
    }

    /**
     * Fetches product details off the UI thread and passes them to onGetSkuDetails. Each Purchase
     * gets only productId and price.
     */
    public void getSkuDetails() {
        if (mService != null) {
            final ArrayList<String> skuList = new ArrayList<String>();

            final Bundle querySkus = new Bundle();
            // "ITEM_ID_LIST" is the bundle key from which the billing service reads the product
            // ids to describe.
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

            final GamePurchaseService service = this;

            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        // The first argument, 3, is the billing API version. This remote call
                        // blocks, which is why it runs on its own thread.
                        Bundle skuDetails = mService.getSkuDetails(3, mActivity.getPackageName(), "inapp", querySkus);

                        int response = skuDetails.getInt("RESPONSE_CODE");
                        // RESPONSE_CODE 0 means success. Any other code, a RemoteException or a
                        // malformed JSON entry falls through to the failure callback with null and
                        // 1.
                        if (response == 0) {
                            ArrayList<String> responseList
                                    = skuDetails.getStringArrayList("DETAILS_LIST");

                            ArrayList<Purchase> purchases = new ArrayList<Purchase>();
                            for (String thisResponse : responseList) {
                                JSONObject object = new JSONObject(thisResponse);

                                Purchase p = new Purchase();
                                p.purchaseId = object.getString("productId");
                                p.price = object.getString("price");

                                purchases.add(p);
                            }

                            // The return skips the failure callback below, so exactly one callback
                            // fires per request.
                            service.onGetSkuDetails(purchases.toArray(new Purchase[purchases.size()]), 0);
                            return;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                    }
                    service.onGetSkuDetails(null, 1);
                }
            });
            t.start();

        }
    }

    /**
     * Lists the user's owned items and passes them to onGetPurchases. Each Purchase carries
     * productId and purchaseToken, and consume later needs that token.
     */
    public void getPurchases() {
        if (mService != null) {
            final GamePurchaseService service = this;

            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        Bundle ownedItems = mService.getPurchases(3,
                                mActivity.getPackageName(), "inapp", null);

                        int response = ownedItems.getInt("RESPONSE_CODE");
                        if (response == 0) {

                            ArrayList<String> purchaseDataList =
                                    ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                            ArrayList<Purchase> purchases = new ArrayList<Purchase>();
                            for (int i = 0; i < purchaseDataList.size(); ++i) {
                                String purchaseData = purchaseDataList.get(i);
                                JSONObject jo = new JSONObject(purchaseData);

                                int state = jo.getInt("purchaseState");
                                // Only entries whose purchaseState is 0 are reported; others are
                                // skipped and leave no gap in the array.
                                if (state != 0) continue;

                                Purchase p = new Purchase();
                                p.purchaseId = jo.getString("productId");
                                p.purchaseToken = jo.getString("purchaseToken");

                                purchases.add(p);
                            }

                            service.onGetPurchases(purchases.toArray(new Purchase[purchases.size()]), 0);
                            return;
                        }
                    } catch (RemoteException e) {
                    } catch (JSONException e) {
                    }
                    service.onGetPurchases(null, 1);
                }
            });
            t.start();
        }
    }

    /**
     * Starts the Play purchase flow for itemId. Success here only means the purchase screen
     * opened; the outcome arrives later through purchaseEnd. If the buy intent cannot be fetched
     * or sent, onPurchase(null, 1) is called at once on the caller's thread.
     */
    public void purchaseStart(String itemId) {
        Log.d(TAG, "purchaseStart begin call");
        if (mService != null) {
            Log.d(TAG, "purchaseStart mService is alive");
            try {
                Log.d(TAG, "purchaseStart: getBuyIntent");
                Bundle buyIntentBundle = mService.getBuyIntent(3, mActivity.getPackageName(),
                        itemId, "inapp", /*developerPayload*/ null);
                int response = buyIntentBundle.getInt("RESPONSE_CODE");

                if (response == 0) {
                    Log.d(TAG, "purchaseStart: buyIntentBundle.getIn returned 0");
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                            1001, new Intent(), 0, 0, 0);
                    Log.d(TAG, "purchaseStart: startIntentSenderForResult");
                    Log.d(TAG, "purchaseStart end call");
                    return;
                }
            } catch (RemoteException e) {
                Log.d(TAG, "purchaseStart RemoteException");
            } catch (IntentSender.SendIntentException e) {
                Log.d(TAG, "purchaseStart SendIntentException");
            }
            Log.d(TAG, "purchaseStart: fail");
            onPurchase(null, 1);
            Log.d(TAG, "purchaseStart end call");
        }
    }

    /**
     * Receives every activity result. A different request code, a non-OK result or purchase data
     * that fails to parse all end in onPurchase(null, 1). On success, the Purchase carries
     * productId and purchaseToken.
     */
    public void purchaseEnd(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "purchaseEnd begin call");
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            Activity activity = mActivity;

            if (resultCode == mActivity.RESULT_OK) {
                try {
                    Log.d(TAG, "purchaseEnd result OK");
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");

                    Purchase p = new Purchase();
                    p.purchaseId = jo.getString("productId");
                    p.purchaseToken = jo.getString("purchaseToken");

                    onPurchase(p, 0);
                    return;
                } catch (JSONException e) {
                }
            }
        }
        Log.d(TAG, "purchaseEnd error result");
        onPurchase(null, 1);
        Log.d(TAG, "purchaseEnd end call");
    }

    /**
     * Consumes a purchase by its token so the item can be bought again. onConsume receives the
     * same token with 0 when the service returns 0, and 1 otherwise.
     */
    public void consume(String purchaseToken) {
        if (mService != null) {
            // The token is copied into a final local so the anonymous Runnable can capture it.
            final String finalPurchaseToken = purchaseToken;
            final GamePurchaseService service = this;

            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        int response = mService.consumePurchase(3, mActivity.getPackageName(), finalPurchaseToken);

                        if (response == 0) {
                            service.onConsume(finalPurchaseToken, 0);
                            return;
                        }
                    } catch (RemoteException e) {
                    }

                    service.onConsume(finalPurchaseToken, 1);
                }
            });
            t.start();
        }
    }

    /**
     * Implemented in the native library. In every callback, result 1 comes with null data.
     */
    public native void onGetSkuDetails(Purchase[] product, int result);

    public native void onGetPurchases(Purchase[] product, int result);

    public native void onPurchase(Purchase product, int result);

    public native void onConsume(String purchaseToken, int result);
}
