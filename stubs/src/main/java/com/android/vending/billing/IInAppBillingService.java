// Stand-in for Google Play's in-app billing v3 service interface (AIDL com.android.vending.billing.IInAppBillingService),
// written from the project's callers. Nothing on this host serves billing: a binder that is not a local
// IInAppBillingService gets an answer of "billing unavailable" (3) to every call. A test may bind its own Stub.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder binder) {
			IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IInAppBillingService) {
				return (IInAppBillingService) local;
			}
			return new Stub() {
				public int isBillingSupported(int apiVersion, String packageName, String type) {
					return 3;
				}

				public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
					return unavailable();
				}

				public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
					return unavailable();
				}

				public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
					return unavailable();
				}

				public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
					return 3;
				}
			};
		}

		static Bundle unavailable() {
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 3);
			return b;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
