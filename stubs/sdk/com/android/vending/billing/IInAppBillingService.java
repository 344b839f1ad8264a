// Stand-in for the Play Store's in-app billing v3 interface, which no registry serves:
// only the members that GamePurchaseService calls.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken)
            throws RemoteException;

    /**
     * This stub only casts; real AIDL wraps a remote binder in a proxy.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        // The service is in-process: its binder is the service itself.
        public static IInAppBillingService asInterface(IBinder obj) {
            return (IInAppBillingService) obj;
        }
    }
}
