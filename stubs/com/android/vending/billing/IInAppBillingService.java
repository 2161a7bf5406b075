// Stand-in for Google Play's in-app billing interface, which is not rebuilt here: only the
// members that MainActivity calls, and a Stub whose asInterface hands back a local service.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface
{
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService
	{
		static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub(){
			attachInterface(this, DESCRIPTOR);
		}

		// null for a null binder; the service itself for a local one (no remote proxy here)
		public static IInAppBillingService asInterface(IBinder obj){
			if(obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if(iin instanceof IInAppBillingService)
				return (IInAppBillingService)iin;
			return null;
		}

		@Override
		public IBinder asBinder(){
			return this;
		}
	}
}
