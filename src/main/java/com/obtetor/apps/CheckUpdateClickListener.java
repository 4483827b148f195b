/*
 * On tap, starts an UpdateCheckTask. The task gets the update endpoint and the installed version
 * name as its two arguments, so the reply can be judged against the current version.
 */
package com.obtetor.apps;

import android.view.View;

class CheckUpdateClickListener implements View.OnClickListener {
	final MainActivity activity;

	CheckUpdateClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new UpdateCheckTask(activity).execute(
				"http://ios.shop.example/index.php?m=api&c=settings&a=upgrade",
				activity.app.getVersion());
	}
}
