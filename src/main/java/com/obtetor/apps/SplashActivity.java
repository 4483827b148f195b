/*
 * Shows the splash layout before the main screen. With auto login on, it starts GetCookieTask with
 * the login endpoint and the saved username and password, and no delayed launch is scheduled.
 * Otherwise launchRunnable runs after 2000 ms.
 */
package com.obtetor.apps;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.obtetor.MyAppliction;
import com.obtetor.R;
import com.obtetor.util.LogUtil;
import com.obtetor.util.PrefHelper;

public class SplashActivity extends Activity
{
	private MyAppliction app;

	PrefHelper spHelper;
	Handler handler;
	long cookieRequestTime;
	Runnable launchRunnable;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		app = MyAppliction.getInstance();
		spHelper = app.getSpUtil();
		handler = new Handler();
		launchRunnable = new OpenMainRunnable(this);

		// 判断是否自动登录
		if (spHelper.isAutoLogin())
		{
			LogUtil.logInfo("ObteTor", "是自动登陆,准备获取Cookie");
			new GetCookieTask(this).execute(
					"https://android.shop.example/index.php?m=default&c=user&a=login",
					spHelper.getUsername(), spHelper.getPassword());
		}
		else
		{
			handler.postDelayed(launchRunnable, 2000);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes any pending launch, so the main screen is not opened after the splash has been
		// destroyed.
		handler.removeCallbacks(launchRunnable);
	}

}
