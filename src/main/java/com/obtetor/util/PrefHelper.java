/*
 * Keeps the login state in one private preference file: the auto login flag, username, password
 * and cookie. One editor is created in the constructor and reused by every setter. Each setter
 * writes one key and commits it synchronously before returning. When a key is absent, reads return
 * false for auto login, null for the cookie and an empty string for the username and password.
 */
package com.obtetor.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("CommitPrefEdits")
public class PrefHelper
{
	private String autoLoginKey = "shared_key_autologin";
	private String rememberAccountKey = "shared_key_remember_account";
	private String rememberPwdKey = "shared_key_remember_pwd";
	private String rememberCookieKey = "shared_key_remember_cookie";
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	/**
	 * spName selects the file. MyAppliction always passes the same name, so every caller sees the
	 * same values.
	 */
	public PrefHelper(Context ctx, String spName)
	{
		prefs = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public void saveCookie(String cookie)
	{
		editor.putString(rememberCookieKey, cookie);
		editor.commit();
	}

	public void setAutoLogin(boolean autoLogin)
	{
		editor.putBoolean(autoLoginKey, autoLogin);
		editor.commit();
	}

	public void saveUsername(String username)
	{
		editor.putString(rememberAccountKey, username);
		editor.commit();
	}

	public void savePassword(String password)
	{
		editor.putString(rememberPwdKey, password);
		editor.commit();
	}
	
	/**
	 * 是否自动登录
	 * 
	 * @return
	 */
	public boolean isAutoLogin()
	{
		return prefs.getBoolean(autoLoginKey, false);
	}

	/**
	 * 获得保存的Cookie
	 * @return
	 */
	public String getCookie()
	{
		// Returns null until saveCookie has been called, and MainActivity puts that value into its
		// header map as it is.
		return prefs.getString(rememberCookieKey, null);
	}

	/**
	 * 获取已设定的用户名
	 * 
	 * @return
	 */
	public String getUsername()
	{
		return prefs.getString(rememberAccountKey, "");
	}

	/**
	 * 获取已设定的密码
	 * 
	 * @return
	 */
	public String getPassword()
	{
		return prefs.getString(rememberPwdKey, "");
	}
}
