/*
 * Handles UI-thread messages for the main activity's bottom tab bar by their what code. Code 8
 * hides the bar and 0 shows it. Code 1 gives the home tab the pressed color and icon, resets the
 * user, cart and settings tabs to their normal look, loads the home page into homeWebView, and
 * shows only that web view in the root layout. Any other code is ignored.
 */
package com.obtetor.apps;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obtetor.R;
import com.obtetor.util.LogUtil;

class TabHandler extends Handler
{
    final MainActivity mainActivity;

    TabHandler(MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        // Codes 8 and 0 equal the values of View.GONE and View.VISIBLE.
        switch(message.what)
        {
        default:
            return;

        case 8:
            LogUtil.logInfo("ObteTor", "\u9690\u85CFTAB");
            mainActivity.bottomLayout.setVisibility(View.GONE);
            return;

        case 0:
            LogUtil.logInfo("ObteTor", "\u663E\u793ATAB");
            mainActivity.bottomLayout.setVisibility(View.VISIBLE);
            return;

        case 1:
            LogUtil.logInfo("ObteTor", "\u663E\u793A\u9996\u9875");
            mainActivity.tabHome.setTextColor(mainActivity.getResources().getColor(R.color.tab_p_bg));
            mainActivity.tabHome.setCompoundDrawablesWithIntrinsicBounds(null, mainActivity.getResources().getDrawable(R.drawable.tab_1_p), null, null);

            mainActivity.tabUser.setTextColor(mainActivity.getResources().getColor(R.color.tab_n_bg));
            mainActivity.tabUser.setCompoundDrawablesWithIntrinsicBounds(null, mainActivity.getResources().getDrawable(R.drawable.tab_2_n), null, null);

            mainActivity.tabCart.setTextColor(mainActivity.getResources().getColor(R.color.tab_n_bg));
            mainActivity.tabCart.setCompoundDrawablesWithIntrinsicBounds(null, mainActivity.getResources().getDrawable(R.drawable.tab_3_n), null, null);

            mainActivity.tabSettings.setTextColor(mainActivity.getResources().getColor(R.color.tab_n_bg));
            mainActivity.tabSettings.setCompoundDrawablesWithIntrinsicBounds(null, mainActivity.getResources().getDrawable(R.drawable.tab_4_n), null, null);

            // This fixed address is passed to loadTab on every code-1 message, not only the first.
            String url = "https://ios.shop.example/index.php?m=default&c=index&a=index&client=android";
            mainActivity.loadTab(mainActivity.homeWebView, url);
            // The root layout is made visible and the other content views are hidden, so only the
            // home page shows no matter which tab was showing before.
            mainActivity.rootLayout.setVisibility(View.VISIBLE);
            mainActivity.homeWebView.setVisibility(View.VISIBLE);
            mainActivity.personWebView.setVisibility(View.GONE);
            mainActivity.cartWebView.setVisibility(View.GONE);
            mainActivity.settingsLayout.setVisibility(View.GONE);
            return;
        }
    }
}
