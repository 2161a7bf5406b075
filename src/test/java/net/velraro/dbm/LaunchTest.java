/*
 * Launches MainActivity with no extras and checks its start-up: it requests read and write
 * external storage permissions, binds the billing service through its BIND action in the
 * com.android.vending package, starts FileSelect with no "path" extra, and finishes itself. Unlike
 * Ui.start, no permissions are granted first.
 */
package net.velraro.dbm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void launcherAsksForStorageBindsBillingOpensFileSelectAndFinishes(){
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity sa = shadowOf(a);
		assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
			sa.getLastRequestedPermission().requestedPermissions);
		Intent bind = shadowOf(a.getApplication()).getNextStartedService();
		assertEquals("com.android.vending.billing.InAppBillingService.BIND", bind.getAction());
		assertEquals("com.android.vending", bind.getPackage());
		// Exactly one service connection stays bound after start-up.
		assertEquals(1, shadowOf(a.getApplication()).getBoundServiceConnections().size());
		Intent next = sa.getNextStartedActivity();
		assertEquals(FileSelect.class.getName(), next.getComponent().getClassName());
		assertFalse(next.hasExtra("path"));
		assertTrue(a.isFinishing());
	}
}
