/*
 * Negative button of the update dialog. Tapping it does nothing beyond the dialog closing as
 * buttons normally do.
 */
package com.obtetor.apps;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	UpdateCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 用户手动取消
	}
}
