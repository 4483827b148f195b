/*
 * Checks the launch path against a local shop server that knows a single account. The tests cover
 * the splash's two-second delay, auto-login with credentials saved through the page's bridge,
 * separate preference files per helper, and the cases where a wrong password or no network leaves
 * the splash in place without a cookie. AsyncTask work runs inline, so idling the main looper is
 * enough to finish each login.
 */
package com.obtetor.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.obtetor.MyAppliction;
import com.obtetor.util.PrefHelper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private ShopServer shop;

	@Before
	public void setUp() throws Exception {
		// the background half of each AsyncTask runs at once, so every step can be waited for
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shop = new ShopServer().start();
		shop.useAsProxy();
		// Only this pair logs in, so the wrong-password test gets a refusal from the server.
		shop.accounts.put("alice", "secret");
	}

	@After
	public void tearDown() throws Exception {
		shop.stop();
	}

	private static void idle(long millis) {
		// Advances the main looper's fake clock by the given time, running every task that falls
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	private static PrefHelper prefs() {
		return MyAppliction.getInstance().getSpUtil();
	}

	@Test
	public void splashOpensMainAfterTwoSeconds() {
		// Setup may itself move the clock, so the wait is measured from before it. 1999 ms after
		// the start the next activity must not have started yet, and one more millisecond must
		// start it.
		long start = SystemClock.uptimeMillis();
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		idle(start + 1999 - SystemClock.uptimeMillis());
		assertNull(shadowOf(splash).getNextStartedActivity());
		idle(1);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void loginRememberedByThePageIsUsedAtTheNextLaunch() {
		MainActivity page = Robolectric.setupActivity(MainActivity.class);
		// Calling rememberLogin directly plays the page's part, which reaches the bridge under the
		// name obtetor.
		JsInterface bridge = (JsInterface) shadowOf(page.homeWebView).getJavascriptInterface("obtetor");
		bridge.rememberLogin("alice", "secret");

		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// Running only what is due now must not start the next activity; that has to wait for the
		// two-second delay.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
		idle(2000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		String cookie = prefs().getCookie();
		// The cookie is used as the message, so a failure shows what was saved.
		assertTrue(cookie, cookie.startsWith("PHPSESSID="));

		// Built from the splash's intent, MainActivity must send the saved cookie and the
		// credentials as headers when loading the cart page.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Map<String, String> headers = shadowOf(main.cartWebView).getLastAdditionalHttpHeaders();
		assertEquals(cookie, headers.get("Cookie"));
		assertEquals("alice", headers.get("username"));
		assertEquals("secret", headers.get("password"));
	}

	@Test
	public void eachHelperWritesToItsOwnPreferences() {
		PrefHelper app = prefs();
		// A helper on another file is made first, to show it does not redirect the application's
		// helper.
		new PrefHelper(MyAppliction.getInstance(), "other");
		app.saveCookie("PHPSESSID=1");
		assertEquals("PHPSESSID=1", app.getCookie());
	}

	@Test
	public void wrongPasswordKeepsTheSplash() {
		prefs().saveUsername("alice");
		prefs().savePassword("wrong");
		prefs().setAutoLogin(true);
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// Five seconds is well past the two-second delay, so a missing start means the failed
		// login kept the splash.
		idle(5000);
		assertNull(prefs().getCookie());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}

	@Test
	public void noNetworkToastsAndKeepsTheSplash() {
		ConnectivityManager cm = (ConnectivityManager) MyAppliction.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app must report by toast and save no cookie.
		shadowOf(cm).setActiveNetworkInfo(null);
		prefs().saveUsername("alice");
		prefs().savePassword("secret");
		prefs().setAutoLogin(true);
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		idle(5000);
		assertEquals("连接失败  请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertNull(prefs().getCookie());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
