/*
 * Receives progress and completion events from a file download. It drives a progress dialog and,
 * on success, hands the saved APK to the system installer. Before installing, it compares the
 * archive's package name and signatures with those of the installed app, and deletes the file
 * instead when they differ.
 */
package com.obtetor.apps;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.obtetor.util.LogUtil;

import java.io.File;
import java.util.Arrays;

import net.tsz.afinal.http.AjaxCallBack;

class ApkDownloadCallback extends AjaxCallBack {
	final MainActivity activity;
	private final ProgressDialog progressDialog;

	ApkDownloadCallback(MainActivity activity, ProgressDialog progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	/**
	 * Dismisses the dialog first, so it is closed on both the reject path and the install path. On
	 * a failed check the file is deleted and nothing else happens. Otherwise the installer opens
	 * and this activity finishes.
	 */
	public void installApk(File apkFile) {
		LogUtil.logInfo("ObteTor", "下载成功,安装apk:"
				+ apkFile.getAbsolutePath());
		progressDialog.dismiss();
		if (!isSignedAsInstalledApp(apkFile)) {
			LogUtil.logError("ObteTor", "apk签名校验失败:"
					+ apkFile.getAbsolutePath());
			apkFile.delete();
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);// 安装APK
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
		activity.finish();
		super.onSuccess(apkFile);
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature and names this
	 * app's package. Its signature array must also equal the installed one element by element, in
	 * order. A parse failure or a failed lookup gives false.
	 */
	private boolean isSignedAsInstalledApp(File apkFile) {
		PackageManager pm = activity.getPackageManager();
		String packageName = activity.getPackageName();
		PackageInfo archive = pm.getPackageArchiveInfo(
				apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !packageName.equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onFailure(Throwable t, String strMsg) {
		super.onFailure(t, strMsg);
		progressDialog.dismiss();
		LogUtil.logError("ObteTor", "下载失败..." + t.getStackTrace() + strMsg);
	}

	@Override
	public void onLoading(long count, long current) {
		// count is the total size and current is the amount done so far. Both are cast to int for
		// the dialog.
		progressDialog.setMax((int) count);
		progressDialog.setProgress((int) current);
		super.onLoading(count, current);
	}

	@Override
	public void onSuccess(Object t) {
		// The library passes the saved file as an Object, so it is cast back to File here.
		installApk((File) t);
	}
}
