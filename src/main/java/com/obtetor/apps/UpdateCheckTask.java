/*
 * Checks for an app update off the UI thread and reacts on the UI thread. doInBackground converts
 * the parameters to strings for requestUpdate. requestUpdate posts the version field to the given
 * address and parses any non-empty reply into an UpdateEntity. handleUpdate then shows either the
 * update dialog with the description and download URL, or a toast with the server message.
 */
package com.obtetor.apps;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.obtetor.bean.UpdateEntity;
import com.obtetor.util.HttpUtils;
import com.obtetor.util.LogUtil;
import com.obtetor.util.NetworkUtil;
import com.obtetor.util.UpdateParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class UpdateCheckTask extends AsyncTask
{
    final MainActivity mainActivity;

    UpdateCheckTask(MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    /**
     * Expects at least two strings: index 0 is passed to postForm, and index 1 is sent as
     * version_number. Returns null when offline, when the reply is empty, or when the parser
     * yields null.
     */
    protected UpdateEntity requestUpdate(String... params)
    {
        UpdateEntity update = null;
        if(!NetworkUtil.isNetworkAvailable(mainActivity))
        {
            // runs on the background thread, so the toast is posted to the UI thread
            mainActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(mainActivity.getApplicationContext(), "\u8FDE\u63A5\u5931\u8D25  \u8BF7\u68C0\u67E5\u7F51\u7edc\u8BBE\u7F6E", Toast.LENGTH_SHORT).show();
                }
            });
        } else
        {
            List<NameValuePair> form = new ArrayList<NameValuePair>();
            form.add(new BasicNameValuePair("version_number", params[1]));
            String response = HttpUtils.postForm(params[0], form);
            if(!TextUtils.isEmpty(response))
                update = UpdateParser.parseUpdate(response);
        }
        return update;
    }

    protected void handleUpdate(UpdateEntity update)
    {
        super.onPostExecute(update);
        // A null result, from no network or an empty reply, shows nothing.
        if(update != null)
        {
            LogUtil.logInfo("ObteTor", "result=" + update);
            // Only code "0" is acted on: a new_code of "1" opens the dialog and any other new_code
            // shows msg. Every other code is dropped silently.
            if("0".equals(update.code))
                if("1".equals(update.new_code))
                    mainActivity.showUpdateDialog(update.desc, update.up_url);
                else
                    Toast.makeText(mainActivity.getApplicationContext(), update.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return requestUpdate(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result)
    {
        handleUpdate((UpdateEntity)result);
    }

    protected void onPreExecute()
    {
        super.onPreExecute();
    }
}
