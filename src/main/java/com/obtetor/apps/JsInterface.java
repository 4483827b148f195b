/*
 * Exposes methods to page JavaScript under the name "obtetor". Each tab method posts a fixed
 * message code to the activity's tab handler, so the work happens on that handler's thread.
 * rememberLogin stores the credentials and switches auto login on.
 */
package com.obtetor.apps;

import android.webkit.JavascriptInterface;

import com.obtetor.util.PrefHelper;

class JsInterface {
	final MainActivity activity;

	JsInterface(MainActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void hideTab() {
		activity.tabHandler.sendEmptyMessage(8);
	}

	@JavascriptInterface
	public void showTab() {
		activity.tabHandler.sendEmptyMessage(0);
	}

	@JavascriptInterface
	public void showHome() {
		activity.tabHandler.sendEmptyMessage(1);
	}

	/**
	 * Each value is committed separately, and auto login is set only after both credentials are
	 * stored.
	 */
	@JavascriptInterface
	public void rememberLogin(String username, String password) {
		PrefHelper spHelper = activity.app.getSpUtil();
		spHelper.saveUsername(username);
		spHelper.savePassword(password);
		spHelper.setAutoLogin(true);
	}
}
