/*
 * Click listener that finishes the about screen it was built with, closing it.
 */
package com.obtetor.apps;

import android.view.View;

class AboutCloseListener implements View.OnClickListener {
	final AboutActivity activity;

	AboutCloseListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
