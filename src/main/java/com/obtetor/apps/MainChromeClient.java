/*
 * Chrome client for the main activity's web views whose progress and title callbacks only defer to
 * the WebChromeClient defaults; the stored activity reference is never read here.
 */
package com.obtetor.apps;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class MainChromeClient extends WebChromeClient
{
    final MainActivity mainActivity;

    MainChromeClient(MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    public void onProgressChanged(WebView webview, int newProgress)
    {
        super.onProgressChanged(webview, newProgress);
    }

    public void onReceivedTitle(WebView webview, String title)
    {
        super.onReceivedTitle(webview, title);
    }
}
