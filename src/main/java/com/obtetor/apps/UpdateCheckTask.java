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

import org.apache.http.message.BasicNameValuePair;

class UpdateCheckTask extends AsyncTask
{
    final MainActivity mainActivity;

    UpdateCheckTask(MainActivity mainactivity)
    {
        super();
        mainActivity = mainactivity;
    }

    protected UpdateEntity requestUpdate(String... as)
    {
        UpdateEntity updateentity = null;
        if(!NetworkUtil.isNetworkAvailable(mainActivity))
        {
            // runs on the background thread, so the toast is posted to the UI thread
            mainActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(mainActivity.getApplicationContext(), "\u8FDE\u63A5\u5931\u8D25  \u8BF7\u68C0\u67E5\u7F51\u7edc\u8BBE\u7F6E", 0).show();
                }
            });
        } else
        {
            List list = new ArrayList();
            list.add(new BasicNameValuePair("version_number", as[1]));
            String s = HttpUtils.postForm(as[0], list);
            if(!TextUtils.isEmpty(s))
                updateentity = UpdateParser.parseUpdate(s);
        }
        return updateentity;
    }

    protected void handleUpdate(UpdateEntity updateentity)
    {
        super.onPostExecute(updateentity);
        if(updateentity != null)
        {
            LogUtil.logInfo("ObteTor", (new StringBuilder()).append("result=").append(updateentity).toString());
            if("0".equals(updateentity.code))
                if("1".equals(updateentity.new_code))
                    mainActivity.showUpdateDialog(updateentity.desc, updateentity.up_url);
                else
                    Toast.makeText(mainActivity.getApplicationContext(), updateentity.msg, 0).show();
        }
    }

    @Override
    protected Object doInBackground(Object aobj[])
    {
        return requestUpdate(Arrays.copyOf(aobj, aobj.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        handleUpdate((UpdateEntity)obj);
    }

    protected void onPreExecute()
    {
        super.onPreExecute();
    }
}
