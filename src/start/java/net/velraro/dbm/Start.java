package net.velraro.dbm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// The start: Robolectric hosts the app as Android would, with the billing stand-in bound as
// Play's billing service, starts the launcher activity (on -Dpath=FILE when given) and the
// FileSelect that it starts, and prints the texts that the screen then shows.
@RunWith(RobolectricTestRunner.class)
public class Start
{
	static void print(View v){
		if(v.getVisibility() != View.VISIBLE)
			return;
		if(v instanceof AdView)
			System.out.println("[ad]");
		if(v instanceof TextView && ((TextView)v).getText().length() > 0)
			System.out.println(((TextView)v).getText());
		if(v instanceof ViewGroup){
			for(int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
				print(((ViewGroup)v).getChildAt(i));
		}
	}

	@Test
	public void start() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"),
			new InAppBillingService(app, "0.99 EUR"));
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
		if(System.getProperty("path") != null)
			intent.putExtra("path", System.getProperty("path"));
		Activity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Intent next = shadowOf(a).getNextStartedActivity();
		if(next != null && next.getComponent() != null)
			a = Robolectric.buildActivity(FileSelect.class, next).setup().get();
		// the billing answer comes from a thread of MainActivity's own
		for(int i = 0; i < 100 && a.findViewById(R.id.adView) == null; i++){
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("== " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView());
		if(ShadowToast.getTextOfLatestToast() != null)
			System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
	}
}
