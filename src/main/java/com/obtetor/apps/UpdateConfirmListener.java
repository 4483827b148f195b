/*
 * Positive button of the update dialog. It logs and downloads the URL at index 1 of the update
 * info array, so the array must hold at least two entries, with the message at index 0.
 */
package com.obtetor.apps;

import android.content.DialogInterface;

import com.obtetor.util.LogUtil;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	private final String[] updateInfo;

	UpdateConfirmListener(MainActivity activity, String[] updateInfo) {
		this.activity = activity;
		this.updateInfo = updateInfo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LogUtil.logInfo("ObteTor", "显示下载对话框,下载文件:" + updateInfo[1]);
		activity.downloadApk(updateInfo[1]);
	}
}
