package com.obtetor.apps;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class MainChromeClient extends WebChromeClient
{
    final MainActivity mainActivity;

    MainChromeClient(MainActivity mainactivity)
    {
        super();
        mainActivity = mainactivity;
    }

    public void onProgressChanged(WebView webview, int i)
    {
        super.onProgressChanged(webview, i);
    }

    public void onReceivedTitle(WebView webview, String s)
    {
        super.onReceivedTitle(webview, s);
    }
}
