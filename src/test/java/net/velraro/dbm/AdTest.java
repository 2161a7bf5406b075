package net.velraro.dbm;

import static net.velraro.dbm.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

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
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), billing);
	}

	// the billing answer comes from a thread of the activity's own
	static Activity openAndWait(boolean ad) throws InterruptedException {
		Activity a = open(db("create table t(a text)"));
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
		assertEquals(a.getString(R.string.hide_ad_mes, "0.99 EUR"), shadowOf(dialog()).getMessage().toString());
		ok();
		ShadowActivity.IntentForResult buy = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1001, buy.requestCode);
		assertEquals("hide_ad", buy.intent.getStringExtra("sku"));
		assertNotNull(a.findViewById(R.id.adView));

		shadowOf(a).receiveResult(buy.intent, Activity.RESULT_OK, new Intent());
		idle();
		assertNull(a.findViewById(R.id.adView));
		assertEquals("Tables,Another DB", menuTitles(a));
	}

	@Test
	public void anOwnerOfHideAdSeesNoAd() throws Exception {
		billing.own("hide_ad");
		Activity a = openAndWait(false);
		Thread.sleep(300);
		idle();
		assertNull(a.findViewById(R.id.adView));
		assertEquals("Tables,Another DB", menuTitles(a));
	}
}
