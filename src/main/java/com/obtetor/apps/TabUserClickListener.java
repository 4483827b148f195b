/*
 * On tap, highlights the user tab and resets the other three tabs to their normal colour and icon.
 * It then refreshes the user web view through loadTab and makes that view the only visible page.
 * The root layout is shown again because the settings tab hides it.
 */
package com.obtetor.apps;

import android.view.View;

import com.obtetor.R;

class TabUserClickListener implements View.OnClickListener {
	final MainActivity activity;

	TabUserClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.tabHome.setTextColor(activity.getResources().getColor(
				R.color.tab_n_bg));
		activity.tabHome.setCompoundDrawablesWithIntrinsicBounds(null,
				activity.getResources().getDrawable(R.drawable.tab_1_n), null,
				null);
		activity.tabUser.setTextColor(activity.getResources().getColor(
				R.color.tab_p_bg));
		activity.tabUser.setCompoundDrawablesWithIntrinsicBounds(null,
				activity.getResources().getDrawable(R.drawable.tab_2_p), null,
				null);
		activity.tabCart.setTextColor(activity.getResources().getColor(
				R.color.tab_n_bg));
		activity.tabCart.setCompoundDrawablesWithIntrinsicBounds(null,
				activity.getResources().getDrawable(R.drawable.tab_3_n), null,
				null);
		activity.tabSettings.setTextColor(activity.getResources().getColor(
				R.color.tab_n_bg));
		activity.tabSettings.setCompoundDrawablesWithIntrinsicBounds(null,
				activity.getResources().getDrawable(R.drawable.tab_4_n), null,
				null);

		// With auto login off, this only reloads the page the user view already shows. With it on,
		// the user page is requested again with the stored headers.
		activity
				.loadTab(activity.personWebView,
						"https://ios.shop.example/index.php?m=default&c=user&client=android");
		// rootLayout holds the web views and is hidden by TabSettingsClickListener. Without this
		// line, the user page would stay hidden after coming back from settings.
		activity.rootLayout.setVisibility(View.VISIBLE);
		activity.homeWebView.setVisibility(View.GONE);
		activity.personWebView.setVisibility(View.VISIBLE);
		activity.cartWebView.setVisibility(View.GONE);
		activity.settingsLayout.setVisibility(View.GONE);
	}
}
