/*
 * Runs the launch path once and prints the screen it ends on. The launcher activity found through
 * the package manager is built, and the main looper is advanced by two seconds of fake time. If
 * the splash has started another activity and is finishing, that activity is built with the same
 * intent in its place. The view tree under the content root is then printed depth first, one line
 * per view that has an id.
 */
package com.obtetor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shop.ShopServer;

/**
 * Starts the app as Android would, with Robolectric as its host: the manifest's
 * application, then its launcher activity, with the shop stand-in serving; after
 * the splash has run its course it prints what the screen shows. Not a test:
 * the README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		ShopServer shop = new ShopServer().start();
		shop.useAsProxy();
		Activity activity = launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		// Two seconds is the splash's delay before it starts the next activity, as LaunchTest
		// checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(activity).getNextStartedActivity();
		// An activity that is not finishing stays the printed one, even if it started another.
		if (next != null && activity.isFinishing()) {
			activity = launch(next);
		}
		System.out.println("activity: " + activity.getClass().getName());
		print(activity.findViewById(android.R.id.content), activity);
		shop.stop();
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		// The component's class name gives the class to build, and building it with the same
		// intent passes on everything the splash put there.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void print(View view, Activity activity) {
		// Views without an id, and the content root itself, print no line, but their children are
		// still visited.
		if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
			String line = activity.getResources().getResourceEntryName(view.getId())
					+ (view.isShown() ? " (shown)" : " (hidden)");
			if (view instanceof WebView) {
				line += " loaded " + shadowOf((WebView) view).getLastLoadedUrl();
			} else if (view instanceof TextView) {
				line += " \"" + ((TextView) view).getText() + "\"";
				// A text color equal to the selected-tab color marks the tab as selected, the same
				// test MainScreenTest uses.
				if (((TextView) view).getCurrentTextColor() == activity.getColor(R.color.tab_p_bg)) {
					line += " selected";
				}
			}
			System.out.println(line);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), activity);
			}
		}
	}
}
