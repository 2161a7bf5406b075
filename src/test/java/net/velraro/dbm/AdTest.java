/*
 * Checks MainActivity's ad and its "Hide ad" purchase. Before each test an InAppBillingService
 * object built with the price "0.99 EUR" is registered through Robolectric as the service for the
 * com.android.vending component. openAndWait opens a database and polls the main looper until the
 * ad view is present or absent as asked, because the billing answer arrives on another thread. The
 * tests then read the view tree and the action-bar menu through Ui's helpers. Owner adds "hide_ad"
 * to the purchase list that getPurchases returns, so the app sees a buyer who already owns it.
 */
package net.velraro.dbm;

import static net.velraro.dbm.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AdTest
{
	InAppBillingService billing;

	@Before
	public void bindBilling(){
		Application app = RuntimeEnvironment.getApplication();
		billing = new InAppBillingService(app, "0.99 EUR");
		// Robolectric hands this object to any bindService call for that component name, so
		// MainActivity's billing calls reach it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), billing);
	}

	// the billing answer comes from a thread of the activity's own
	static Activity openAndWait(boolean ad) throws InterruptedException {
		// The recursive CTE inserts 101 rows, one more than a page of 100, so browsing gives "1 -
		// 100 / 101" and then a second page holding one row.
		Activity a = open(db("create table t(a text)",
			"with recursive n(i) as (select 1 union all select i+1 from n where i < 101) insert into t select i from n"));
		// Polls at most 100 times, with a 20 ms sleep each, so about 2 s, and stops once the
		// presence of adView equals ad; on timeout it returns anyway and the caller's assertions
		// fail.
		for(int i = 0; i < 100 && (a.findViewById(R.id.adView) != null) != ad; i++){
			Thread.sleep(20);
			idle();
		}
		return a;
	}

	@Test
	public void anUnpaidUserSeesTheAdAndBuyingHideAdRemovesIt() throws Exception {
		Activity a = openAndWait(true);
		assertTrue(a.findViewById(R.id.adView) instanceof AdView);
		assertSame(a.findViewById(R.id._root), a.findViewById(R.id.adView).getParent());
		assertEquals("Tables,Another DB,Hide ad", menuTitles(a));
		menu(a, "Hide ad");
		// The message is hide_ad_mes formatted with the same price string the bound service was
		// built with.
		assertEquals(a.getString(R.string.hide_ad_mes, "0.99 EUR"), shadowOf(dialog()).getMessage().toString());
		ok();
		// Confirming starts the purchase for a result, with request code 1001 and sku "hide_ad";
		// the ad stays until that result comes back.
		ShadowActivity.IntentForResult buy = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1001, buy.requestCode);
		assertEquals("hide_ad", buy.intent.getStringExtra("sku"));
		assertNotNull(a.findViewById(R.id.adView));

		// Only a RESULT_OK reply removes the ad view and drops "Hide ad" from the menu, as the
		// asserts after idle() show.
		shadowOf(a).receiveResult(buy.intent, Activity.RESULT_OK, new Intent());
		idle();
		assertNull(a.findViewById(R.id.adView));
		assertEquals("Tables,Another DB", menuTitles(a));
	}

	@Test
	public void pagesChangeInPlaceInTheOneActivityAndTheAdStays() throws Exception {
		Activity a = openAndWait(true);
		View ad = a.findViewById(R.id.adView);
		// Browse reaches Ui.next, which delivers a SINGLE_TOP Intent for MainActivity to this same
		// activity through newIntent, so `a` stays the activity under test throughout.
		tapTable(a, "t", "Browse");
		next(a);
		assertNull(a.findViewById(R.id.tables));
		assertEquals("1 - 100 / 101", BrowseTest.message(a));
		tap(a.findViewById(R.id._main), "Next");
		next(a);
		// A single child in _main shows the new page replaced the old one instead of being added
		// beside it.
		assertEquals(1, ((ViewGroup)a.findViewById(R.id._main)).getChildCount());
		assertEquals("101 - 101 / 101", BrowseTest.message(a));
		menu(a, "Tables");
		next(a);
		assertNull(a.findViewById(R.id.table));
		assertNotNull(find(a.findViewById(R.id.tables), "t"));
		// assertSame proves the same AdView object survived all three page changes.
		assertSame(ad, a.findViewById(R.id.adView));
		assertEquals("Tables,Another DB,Hide ad", menuTitles(a));
	}

	// a billing service whose purchases hold "hide_ad": the owner's answer, for this test alone
	static class Owner extends InAppBillingService
	{
		Owner(Context c){
			super(c, "0.99 EUR");
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken){
			// getStringArrayList returns null when the key is missing, so this relies on the
			// superclass putting INAPP_PURCHASE_ITEM_LIST into the Bundle.
			Bundle b = super.getPurchases(apiVersion, packageName, type, continuationToken);
			b.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add("hide_ad");
			return b;
		}
	}

	@Test
	public void anOwnerOfHideAdSeesNoAd() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Registering Owner for the same component name replaces the service set in bindBilling,
		// for this test only.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), new Owner(app));
		// Waiting for "no ad" returns at once if the ad has not yet been added, so the extra 300
		// ms sleep and idle give the billing answer time to arrive before the checks.
		Activity a = openAndWait(false);
		Thread.sleep(300);
		idle();
		assertNull(a.findViewById(R.id.adView));
		assertEquals("Tables,Another DB", menuTitles(a));
	}
}
