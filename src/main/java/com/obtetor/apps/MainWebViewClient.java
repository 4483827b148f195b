/*
 * Shows the main activity's loading layout while a page loads, hides it when the page finishes,
 * and logs load errors. Each finished page's URL is kept in currentUrl. shouldOverrideUrlLoading
 * performs every navigation itself so it can attach that URL as a Referer header.
 */
package com.obtetor.apps;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtetor.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

class MainWebViewClient extends WebViewClient
{
    /**
     * Null until the first page finishes; only shouldOverrideUrlLoading reads it.
     */
    private String currentUrl;
    final MainActivity mainActivity;

    MainWebViewClient(MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    public void onPageFinished(WebView webview, String url)
    {
        super.onPageFinished(webview, url);
        LogUtil.logInfo("ObteTor", "PageFinished_URL=" + url);
        currentUrl = url;
        mainActivity.loadingLayout.setVisibility(View.GONE);
    }

    public void onPageStarted(WebView webview, String url, Bitmap favicon)
    {
        super.onPageStarted(webview, url, favicon);
        mainActivity.loadingLayout.setVisibility(View.VISIBLE);
    }

    public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl)
    {
        LogUtil.logError("ObteTor", errorCode + "\n" + description);
        super.onReceivedError(webview, errorCode, description, failingUrl);
    }

    public boolean shouldOverrideUrlLoading(WebView webview, String newUrl)
    {
        // send the last finished page as Referer when there is one
        if(!TextUtils.isEmpty(currentUrl))
        {
            Map<String, String> header = new HashMap<String, String>();
            header.put("Referer", currentUrl);
            webview.loadUrl(newUrl, header);
        } else
        {
            webview.loadUrl(newUrl);
        }

        // Returning true tells the WebView that this method has already handled the navigation, so
        // it does not load newUrl a second time.
        return true;
    }
}
