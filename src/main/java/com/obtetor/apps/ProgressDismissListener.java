/*
 * Handles the cancel button of the download progress dialog by dismissing that dialog. It acts on
 * the dialog passed in at construction, not on the dialog argument of onClick.
 */
package com.obtetor.apps;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class ProgressDismissListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	private final ProgressDialog progressDialog;

	ProgressDismissListener(MainActivity activity, ProgressDialog progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		progressDialog.dismiss();
	}
}
