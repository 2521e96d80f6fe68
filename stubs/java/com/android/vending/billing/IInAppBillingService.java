// Stand-in for com.android.vending.billing.IInAppBillingService, the AIDL interface of the Play
// Store's in-app billing service (version 3), with the methods the app calls. Stub has the AIDL
// shape, for a service in the same process only: asInterface gives the local implementation that
// the binder holds (UnpaidBillingService answers as the store does for a user who bought nothing).
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service behind the binder; null when there is none (no remote calls here). */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IInAppBillingService) return (IInAppBillingService) iin;
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
