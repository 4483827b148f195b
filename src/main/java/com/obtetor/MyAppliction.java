/*
 * Holds the process-wide application object, giving activities one shared preference helper and
 * the installed version name. onCreate stores the instance in a static field, so getInstance
 * returns null until the framework has created the application.
 */
package com.obtetor;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obtetor.util.PrefHelper;

public class MyAppliction extends Application {
	public static final String PREFERENCE_NAME = "_sharedinfo";
	public static MyAppliction mInstance;
	PrefHelper mSpUtil;
	
	public static MyAppliction getInstance() {
		return mInstance;
	}

	/**
	 * Builds the helper on first call and returns the same one afterwards. It is synchronized so
	 * two threads cannot each create one, and every caller reads the same preference file.
	 */
	public synchronized PrefHelper getSpUtil() {
		if (mSpUtil == null) {
			mSpUtil = new PrefHelper(this, PREFERENCE_NAME);
		}
		return mSpUtil;
	}
	
	// 获取此刻获取应用程序版本信息
	public String getVersion() {
		PackageManager manager = this.getPackageManager();
		// Stays empty if the package lookup fails, so callers get "" rather than null.
		String version = "";
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}
}
