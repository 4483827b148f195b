/*
 * Opens the about screen when its entry in the settings panel is tapped. The intent is built from
 * the application context with AboutActivity as its explicit target.
 */
package com.obtetor.apps;

import android.content.Intent;
import android.view.View;

class OpenAboutClickListener implements View.OnClickListener {
	final MainActivity activity;

	OpenAboutClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity
				.startActivity(new Intent(activity.getApplicationContext(),
						AboutActivity.class));
	}
}
