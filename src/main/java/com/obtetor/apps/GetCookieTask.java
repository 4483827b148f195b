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

import org.apache.http.message.BasicNameValuePair;

class GetCookieTask extends AsyncTask
{
    final SplashActivity splashActivity;

    GetCookieTask(SplashActivity splashactivity)
    {
        super();
        splashActivity = splashactivity;
    }

    protected String requestCookie(String... as)
    {
        String s = null;
        if(!NetworkUtil.isNetworkAvailable(splashActivity))
        {
            // runs on the background thread, so the toast is posted to the UI thread
            splashActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(splashActivity.getApplicationContext(), "\u8FDE\u63A5\u5931\u8D25  \u8BF7\u68C0\u67E5\u7F51\u7edc\u8BBE\u7F6E", 0).show();
                }
            });
        } else
        {
            List list = new ArrayList();
            list.add(new BasicNameValuePair("username", as[1]));
            list.add(new BasicNameValuePair("password", as[2]));
            long l = System.currentTimeMillis();
            s = HttpUtils.fetchCookie(as[0], list);
            long l1 = System.currentTimeMillis();
            // how long the cookie request took
            splashActivity.cookieRequestTime = l1 - l;
        }
        return s;
    }

    protected void handleCookie(String s)
    {
        super.onPostExecute(s);
        if(!TextUtils.isEmpty(s))
        {
            LogUtil.logInfo("ObteTor", "GetCookieTask_COOKIE received");
            splashActivity.spHelper.saveCookie(s);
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
    protected Object doInBackground(Object aobj[])
    {
        return requestCookie(Arrays.copyOf(aobj, aobj.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        handleCookie((String)obj);
    }

    protected void onPreExecute()
    {
        super.onPreExecute();
    }
}
