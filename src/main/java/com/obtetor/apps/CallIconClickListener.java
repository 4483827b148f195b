/*
 * Opens the phone dialer with no number filled in when the call icon is tapped. The call itself is
 * left to the user.
 */
package com.obtetor.apps;

import android.content.Intent;
import android.view.View;

class CallIconClickListener implements View.OnClickListener {
	final MainActivity activity;

	CallIconClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL));
	}
}
