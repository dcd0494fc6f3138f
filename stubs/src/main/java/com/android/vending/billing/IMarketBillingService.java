// Stand-in for Google Play's in-app billing v1/v2 service interface (AIDL com.android.vending.billing.IMarketBillingService),
// written from the project's callers. Nothing on this host serves billing: a binder that is not a local
// IMarketBillingService answers every request with RESPONSE_CODE 3 (billing unavailable). A test may bind its own Stub.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {

	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMarketBillingService asInterface(IBinder binder) {
			IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IMarketBillingService) {
				return (IMarketBillingService) local;
			}
			return new Stub() {
				@Override
				public Bundle sendBillingRequest(Bundle request) {
					return IInAppBillingService.Stub.unavailable();
				}
			};
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
