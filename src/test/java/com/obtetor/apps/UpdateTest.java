/*
 * Runs the upgrade flow from MainActivity against a local server that reports version 1.1 and
 * serves a 20000-byte APK. Tapping the version label asks the server. An older app gets an alert
 * with the server's description, and the alert's positive button opens a progress dialog while the
 * download runs on a separate thread. The tests check the up-to-date and no-network toasts. They
 * also check that a download matching the app's package and signatures is saved and handed to the
 * installer, and that after cancelling, an unsigned download is deleted.
 */
package com.obtetor.apps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obtetor.R;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private ShopServer shop;
	private MainActivity main;
	// the folder MainActivity fixed when its class was loaded
	private final File apk = new File((String) ReflectionHelpers.getStaticField(MainActivity.class, "apkDir"), "shop.apk");

	@Before
	public void setUp() throws Exception {
		// AsyncTask work runs inline as in LaunchTest; the download has its own thread and is
		// polled for instead.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shop = new ShopServer().start();
		shop.useAsProxy();
		shop.latestVersion = "1.1";
		shop.desc = "修复若干问题";
		// 20000 zero bytes, which is the total the progress dialog must end at.
		shop.apk = new byte[20000];
		main = Robolectric.setupActivity(MainActivity.class);
	}

	@After
	public void tearDown() throws Exception {
		shop.stop();
	}

	private void tapVersion() {
		main.findViewById(R.id.tv_version).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the download runs on its own thread: wait for it as a user would */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for up to ten seconds of real time, idling the main looper each time
		// so that callbacks posted from the download thread run. The final assert fails the test
		// on timeout.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private ProgressDialog upgrade() {
		tapVersion();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复若干问题", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog at this point is the progress dialog that accepting opened.
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void sameVersionToastsTheServersMessage() {
		shop.latestVersion = "1.0";
		tapVersion();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noNetworkToasts() {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		tapVersion();
		assertEquals("连接失败  请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void upgradeInstallsAnApkSignedLikeTheApp() throws Exception {
		// The same signature is set on the downloaded archive and on the installed package, and
		// the package names match, which is what lets the check pass.
		Signature[] signatures = { new Signature("0a0b0c") };
		PackageInfo archive = new PackageInfo();
		archive.packageName = main.getPackageName();
		archive.signatures = signatures;
		shadowOf(main.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).signatures = signatures;

		ProgressDialog progress = upgrade();
		// The activity finishing marks that the flow has reached its end.
		waitFor(main::isFinishing);
		assertArrayEquals(shop.apk, Files.readAllBytes(apk.toPath()));
		// Max and progress both equal the byte count, so the dialog received the download's total
		// and its last done count.
		assertEquals(20000, progress.getMax());
		assertEquals(20000, progress.getProgress());
		assertFalse(progress.isShowing());
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void cancelDismissesProgressAndAnUnsignedApkIsDeleted() throws Exception {
		ProgressDialog progress = upgrade();
		// The negative button dismisses the dialog; the downloaded file still reaches the
		// signature check afterwards.
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
		// No archive info is registered for the file in this test, so the signature check fails,
		// and its log line marks when that has happened.
		waitFor(() -> ShadowLog.getLogsForTag("ObteTor").stream()
				.anyMatch(log -> log.msg.startsWith("apk签名校验失败")));
		assertFalse(apk.exists());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}
}
