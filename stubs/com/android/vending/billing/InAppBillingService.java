// Stand-in for Google Play's billing service, which is not rebuilt here. It answers unpaid:
// nothing is owned and nothing here sets an item owned, every asked id is offered at the price
// given to the constructor, and the buy intent only opens a purchase screen that never
// completes by itself.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends IInAppBillingService.Stub
{
	final Context context;
	final String price;

	public InAppBillingService(Context c, String p){
		context = c;
		price = p;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken){
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		return b;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle){
		ArrayList<String> details = new ArrayList<String>();
		try {
			for(String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")){
				details.add(new JSONObject().put("productId", sku).put("type", type).put("price", price).toString());
			}
		}
		catch(JSONException e){
			throw new IllegalStateException(e);
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload){
		Intent intent = new Intent("com.android.vending.billing.PURCHASE");
		intent.setPackage("com.android.vending");
		intent.putExtra("sku", sku);
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		return b;
	}
}
