/*
 * Lets a web view's back key step through its own history, under three conditions: the key is
 * going down, the view has history, and the bottom tab bar is hidden. Returning true consumes the
 * key. Otherwise it is left for the activity's own key handling.
 */
package com.obtetor.apps;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

class WebKeyListener implements View.OnKeyListener {
	final MainActivity activity;
	private final WebView webView;

	WebKeyListener(MainActivity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int visibility = activity.bottomLayout.getVisibility();
			if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()
					&& visibility == View.GONE) {
				webView.goBack();
				return true;
			}
		}

		return false;
	}
}
