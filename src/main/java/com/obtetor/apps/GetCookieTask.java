/*
 * Runs a cookie request off the UI thread for the splash screen, stores any cookie it gets, and
 * then schedules the splash activity's launch runnable. doInBackground converts the raw parameters
 * to strings and hands them to requestCookie. requestCookie checks connectivity, posts username
 * and password form fields, and writes the elapsed time into the activity's cookieRequestTime.
 * onPostExecute then passes the result to handleCookie on the UI thread, which reads that time to
 * decide the launch delay.
 */
package com.obtetor.apps;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.obtetor.util.HttpUtils;
import com.obtetor.util.LogUtil;
import com.obtetor.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class GetCookieTask extends AsyncTask
{
    final SplashActivity splashActivity;

    GetCookieTask(SplashActivity splashActivity)
    {
        this.splashActivity = splashActivity;
    }

    /**
     * Expects at least three strings: index 0 goes to fetchCookie as its first argument, and
     * indexes 1 and 2 become the username and password fields. Returns null without a network, and
     * cookieRequestTime is then left unchanged.
     */
    protected String requestCookie(String... params)
    {
        String cookie = null;
        if(!NetworkUtil.isNetworkAvailable(splashActivity))
        {
            // runs on the background thread, so the toast is posted to the UI thread
            splashActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(splashActivity.getApplicationContext(), "\u8FDE\u63A5\u5931\u8D25  \u8BF7\u68C0\u67E5\u7F51\u7edc\u8BBE\u7F6E", Toast.LENGTH_SHORT).show();
                }
            });
        } else
        {
            List<NameValuePair> form = new ArrayList<NameValuePair>();
            form.add(new BasicNameValuePair("username", params[1]));
            form.add(new BasicNameValuePair("password", params[2]));
            long start = System.currentTimeMillis();
            cookie = HttpUtils.fetchCookie(params[0], form);
            // how long the cookie request took
            splashActivity.cookieRequestTime = System.currentTimeMillis() - start;
        }
        return cookie;
    }

    protected void handleCookie(String cookie)
    {
        super.onPostExecute(cookie);
        // A null or empty cookie does nothing, so nothing is saved and launchRunnable is never
        // posted.
        if(!TextUtils.isEmpty(cookie))
        {
            LogUtil.logInfo("ObteTor", "GetCookieTask_COOKIE received");
            splashActivity.spHelper.saveCookie(cookie);
            // The cookie is saved even when the activity is closing, but the launch is skipped.
            // For example, a 500 ms request gives a postDelayed of 2000 - 500 = 1500 ms.
            if(splashActivity.isFinishing())
                return;
            // keep the splash screen up for at least two seconds in total
            if(splashActivity.cookieRequestTime < 2000L)
                splashActivity.handler.postDelayed(splashActivity.launchRunnable, 2000L - splashActivity.cookieRequestTime);
            else
                splashActivity.handler.post(splashActivity.launchRunnable);
        }
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // The elements are copied into a String[]; an element that is not a String throws
        // ArrayStoreException here.
        return requestCookie(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result)
    {
        handleCookie((String)result);
    }

    protected void onPreExecute()
    {
        super.onPreExecute();
    }
}
