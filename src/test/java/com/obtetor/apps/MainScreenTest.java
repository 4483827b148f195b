/*
 * Drives MainActivity's bottom tabs, web views and settings panel through its fields, with no
 * server started. Two helpers check the state after each step. assertSelectedTab compares each
 * tab's text color and top icon with the selected or normal pair. assertVisible requires the
 * listed views to be VISIBLE and the rest of the four to be GONE. The tests cover the start
 * screen, tab switching with reload, the web view client, the page bridge and back key, the exit
 * warning, and the about and call actions.
 */
package com.obtetor.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obtetor.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * These addresses are the pages each web view must have loaded at start; they are compared as
	 * whole strings, query included.
	 */
	private static final String HOME = "https://ios.shop.example/index.php?m=default&c=index&a=index&client=android";
	private static final String USER = "https://ios.shop.example/index.php?m=default&c=user&client=android";
	private static final String CART = "https://ios.shop.example/index.php?m=default&c=flow&a=cart&client=android";
	/**
	 * One row per tab in the order home, user, cart, settings, holding the normal icon at index 0
	 * and the pressed icon at index 1.
	 */
	private static final int[][] ICONS = {
			{ R.drawable.tab_1_n, R.drawable.tab_1_p }, { R.drawable.tab_2_n, R.drawable.tab_2_p },
			{ R.drawable.tab_3_n, R.drawable.tab_3_p }, { R.drawable.tab_4_n, R.drawable.tab_4_p } };
	private MainActivity main;

	@Before
	public void setUp() {
		main = Robolectric.setupActivity(MainActivity.class);
	}

	private void assertSelectedTab(int selected) {
		TextView[] tabs = { main.tabHome, main.tabUser, main.tabCart, main.tabSettings };
		for (int i = 0; i < tabs.length; i++) {
			// state picks both the color and the icon column: 1 for the selected tab and 0 for
			// every other tab.
			int state = i == selected ? 1 : 0;
			assertEquals(main.getColor(state == 1 ? R.color.tab_p_bg : R.color.tab_n_bg), tabs[i].getCurrentTextColor());
			// Index 1 of the compound drawables is the top one, and the shadow reports which
			// resource it was created from.
			assertEquals(ICONS[i][state], shadowOf(tabs[i].getCompoundDrawables()[1]).getCreatedFromResId());
		}
	}

	private void assertVisible(View... shown) {
		View[] all = { main.homeWebView, main.personWebView, main.cartWebView, main.settingsLayout };
		for (View v : all) {
			// An unlisted view must be GONE rather than INVISIBLE, so a view hidden the other way
			// also fails.
			assertEquals(java.util.Arrays.asList(shown).contains(v) ? View.VISIBLE : View.GONE, v.getVisibility());
		}
	}

	@Test
	public void startsOnHomeWithTheVersionShown() {
		assertVisible(main.homeWebView);
		assertSelectedTab(0);
		assertEquals(HOME, shadowOf(main.homeWebView).getLastLoadedUrl());
		assertEquals(USER, shadowOf(main.personWebView).getLastLoadedUrl());
		assertEquals(CART, shadowOf(main.cartWebView).getLastLoadedUrl());
		// 1.0 is the label's expected text and also the version UpdateTest's server treats as
		// current when it is told so.
		assertEquals("1.0", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void tabsShowAndReloadTheirView() {
		main.tabUser.performClick();
		assertVisible(main.personWebView);
		assertSelectedTab(1);
		// Each click reloads the chosen tab's view once, and the count is kept per view.
		assertEquals(1, shadowOf(main.personWebView).getReloadInvocations());

		main.tabCart.performClick();
		assertVisible(main.cartWebView);
		assertSelectedTab(2);
		assertEquals(1, shadowOf(main.cartWebView).getReloadInvocations());

		main.tabSettings.performClick();
		assertVisible(main.settingsLayout);
		// The settings tab also hides the root layout, and going back to home shows it again.
		assertEquals(View.GONE, main.rootLayout.getVisibility());
		assertSelectedTab(3);

		main.tabHome.performClick();
		assertVisible(main.homeWebView);
		assertEquals(View.VISIBLE, main.rootLayout.getVisibility());
		assertSelectedTab(0);
		// Home's count is 1 even though it was the start tab, because reaching it by a click
		// reloads it.
		assertEquals(1, shadowOf(main.homeWebView).getReloadInvocations());
	}

	@Test
	public void webViewClientShowsLoadingAndSendsReferer() {
		WebViewClient client = shadowOf(main.homeWebView).getWebViewClient();
		// The client's callbacks are called by hand, since no page really loads here.
		client.onPageStarted(main.homeWebView, HOME, null);
		assertEquals(View.VISIBLE, main.loadingLayout.getVisibility());
		client.onPageFinished(main.homeWebView, HOME);
		assertEquals(View.GONE, main.loadingLayout.getVisibility());

		// true means the client loaded the link itself in the same view, sending HOME, the page
		// that view had loaded, as the Referer.
		assertTrue(client.shouldOverrideUrlLoading(main.homeWebView, CART));
		assertEquals(CART, shadowOf(main.homeWebView).getLastLoadedUrl());
		assertEquals(HOME, shadowOf(main.homeWebView).getLastAdditionalHttpHeaders().get("Referer"));
	}

	@Test
	public void pageBridgeHidesShowsTabsAndReturnsHome() {
		JsInterface bridge = (JsInterface) shadowOf(main.personWebView).getJavascriptInterface("obtetor");
		// the web view's own key listener, as the framework's key dispatch would call it
		View.OnKeyListener keys = ReflectionHelpers.getField(
				ReflectionHelpers.callInstanceMethod(main.personWebView, "getListenerInfo"), "mOnKeyListener");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With history to go back to but the tabs showing, the view's listener must not consume
		// back, so back falls to the activity.
		shadowOf(main.personWebView).setCanGoBack(true);
		assertFalse(keys.onKey(main.personWebView, KeyEvent.KEYCODE_BACK, back));
		assertEquals(0, shadowOf(main.personWebView).getGoBackInvocations());

		// The looper is idled after each bridge call so that any change the bridge queued on the
		// main thread runs before the check.
		bridge.hideTab();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, main.bottomLayout.getVisibility());
		// Once the tabs are hidden, the same key is consumed and the view goes back exactly one
		// page.
		assertTrue(keys.onKey(main.personWebView, KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(main.personWebView).getGoBackInvocations());

		bridge.showTab();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.bottomLayout.getVisibility());

		// with the login remembered, returning home loads the home page with the login headers
		bridge.rememberLogin("alice", "secret");
		// Leaving home first makes showHome's switch back to the home view observable.
		main.tabSettings.performClick();
		bridge.showHome();
		shadowOf(Looper.getMainLooper()).idle();
		assertVisible(main.homeWebView);
		assertSelectedTab(0);
		assertEquals(HOME, shadowOf(main.homeWebView).getLastLoadedUrl());
		assertEquals("alice", shadowOf(main.homeWebView).getLastAdditionalHttpHeaders().get("username"));
	}

	@Test
	public void firstBackPressToastsAndIsForgottenAfterTwoSeconds() {
		// onKeyDown is called directly: a first back press only warns and sets exitPending.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertTrue(main.exitPending);
		// Two seconds of fake time are enough for exitPending to clear again.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertFalse(main.exitPending);
	}

	@Test
	public void aboutOpensAndItsBackIconClosesIt() {
		main.findViewById(R.id.tv_about).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		// The about screen is built from the recorded intent, because the started activity is only
		// recorded, not created.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		about.findViewById(R.id.iv_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void callIconOpensTheDialer() {
		main.findViewById(R.id.iv_call).performClick();
		// Only the dial action is checked, not the number it carries.
		assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
	}
}
