/*
 * When its delayed message arrives, it clears the activity's exit-pending flag, which closes the
 * double-back exit window.
 */
package com.obtetor.apps;

import android.os.Handler;
import android.os.Message;

class ExitResetHandler extends Handler {
	final MainActivity activity;

	ExitResetHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.exitPending = false;
	}
}
