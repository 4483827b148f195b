/*
 * Hosts the main screen: three web views for the home, user and cart pages, plus a native settings
 * panel, switched by four bottom tabs. onCreate sets up the shared helpers and gives every web
 * view the same clients and JavaScript bridge. It then loads all three pages up front and binds
 * the click listeners. When auto login is on, page loads carry the stored cookie and credentials
 * as request headers. The settings panel starts update checks, the about screen and the dialer.
 * Leaving with the back key takes two presses within two seconds.
 */
package com.obtetor.apps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtetor.MyAppliction;
import com.obtetor.R;
import com.obtetor.util.LogUtil;
import com.obtetor.util.PrefHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;

public class MainActivity extends Activity {
	FrameLayout rootLayout;
	WebView homeWebView, personWebView, cartWebView;
	LinearLayout loadingLayout, settingsLayout, bottomLayout;
	TextView tabHome, tabUser, tabCart, tabSettings;
	private ImageView callIcon;
	private TextView versionText, aboutText;
	MyAppliction app;
	/**
	 * Set by the first back press and cleared two seconds later by exitHandler. A second press
	 * while it is true leaves the app.
	 */
	boolean exitPending;
	private Handler exitHandler;
	private MainWebViewClient webViewClient;
	private MainChromeClient webChromeClient;
	private PrefHelper spHelper;
	/**
	 * Shared with JsInterface, which posts show-tab, hide-tab and home codes to it.
	 */
	TabHandler tabHandler;
	private File apkFile;
	/**
	 * Built once when the class loads. It ends with a separator, and downloadApk creates the
	 * folder when it is missing.
	 */
	private static final String apkDir = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "huigou"
			+ File.separator + "upapk" + File.separator;

	/**
	 * Looks up every view and sets the starting state: the home tab is highlighted, the other tabs
	 * use their normal colour and icon, and only the home web view is visible. It must run after
	 * setContentView, and after app is set, because it reads the version from app.
	 */
	private void initViews() {
		homeWebView = (WebView) findViewById(R.id.wv_home);
		personWebView = (WebView) findViewById(R.id.wv_pers);
		cartWebView = (WebView) findViewById(R.id.wv_pay);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		settingsLayout = (LinearLayout) findViewById(R.id.ll_set);
		loadingLayout = (LinearLayout) findViewById(R.id.pb_load);
		rootLayout = (FrameLayout) findViewById(R.id.ll_father);
		tabHome = (TextView) findViewById(R.id.tv_01);
		tabUser = (TextView) findViewById(R.id.tv_02);
		tabCart = (TextView) findViewById(R.id.tv_03);
		tabSettings = (TextView) findViewById(R.id.tv_04);
		callIcon = (ImageView) findViewById(R.id.iv_call);
		aboutText = (TextView) findViewById(R.id.tv_about);
		versionText = (TextView) findViewById(R.id.tv_version);

		versionText.setText(app.getVersion());

		tabHome.setTextColor(getResources().getColor(R.color.tab_p_bg));
		tabHome.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
				.getDrawable(R.drawable.tab_1_p), null, null);
		tabUser.setTextColor(getResources().getColor(R.color.tab_n_bg));
		tabUser.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
				.getDrawable(R.drawable.tab_2_n), null, null);
		tabCart.setTextColor(getResources().getColor(R.color.tab_n_bg));
		tabCart.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
				.getDrawable(R.drawable.tab_3_n), null, null);
		tabSettings.setTextColor(getResources().getColor(R.color.tab_n_bg));
		tabSettings.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
				.getDrawable(R.drawable.tab_4_n), null, null);

		homeWebView.setVisibility(View.VISIBLE);
		personWebView.setVisibility(View.GONE);
		cartWebView.setVisibility(View.GONE);
		settingsLayout.setVisibility(View.GONE);
	}

	/**
	 * Gives a web view the shared clients and settings. JavaScript is enabled so pages can call
	 * the bridge registered here. The key listener is given the view itself, so the back key walks
	 * that view's own history.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView(WebView wv) {
		wv.setWebViewClient(webViewClient);
		wv.setWebChromeClient(webChromeClient);
		wv.setScrollbarFadingEnabled(true);
		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);// 启用JS脚本
		ws.setBuiltInZoomControls(true);// 设置显示缩放按钮
		ws.setLightTouchEnabled(true);
		wv.addJavascriptInterface(new JsInterface(this), "obtetor");
		wv.setOnKeyListener(new WebKeyListener(this, wv));
	}

	/**
	 * Refreshes a tab when it is selected. With auto login on, url is requested fresh with the
	 * stored cookie, username and password as headers. With auto login off, the current page is
	 * reloaded and url is ignored.
	 */
	void loadTab(WebView wv, String url) {
		if (spHelper.isAutoLogin()) {
			LogUtil.logInfo("ObteTor", "TAB点击事件，用户登录");
			Map<String, String> header = new HashMap<String, String>();
			header.put("Cookie", spHelper.getCookie());
			header.put("username", spHelper.getUsername());
			header.put("password", spHelper.getPassword());
			wv.loadUrl(url, header);
		} else {
			LogUtil.logInfo("ObteTor", "刷新");
			wv.reload();
		}
	}

	/**
	 * Each listener reads this activity's view fields, so this must run after initViews has filled
	 * them.
	 */
	private void bindTabClicks() {
		tabHome.setOnClickListener(new TabHomeClickListener(this));

		tabUser.setOnClickListener(new TabUserClickListener(this));

		tabCart.setOnClickListener(new TabCartClickListener(this));

		tabSettings.setOnClickListener(new TabSettingsClickListener(this));

		callIcon.setOnClickListener(new CallIconClickListener(this));

		aboutText.setOnClickListener(new OpenAboutClickListener(this));

		versionText.setOnClickListener(new CheckUpdateClickListener(this));
	}

	/**
	 * Shows a cancelable horizontal progress dialog, creates the download folder if needed, and
	 * saves the file as shop.apk there. ApkDownloadCallback updates the dialog and installs on
	 * success. The cancel button goes to ProgressDismissListener.
	 */
	protected void downloadApk(String url) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setTitle("正在下载");
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new ProgressDismissListener(this, pd));
		pd.show();
		FinalHttp fh = new FinalHttp();

		File dirFile = new File(apkDir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();// 创建父路径
		}
		// The name is fixed, so each download writes to the same file.
		apkFile = new File(dirFile, "shop.apk");
		fh.download(url, apkFile.getAbsolutePath(),
				new ApkDownloadCallback(this, pd));
	}

	/**
	 * info[0] becomes the message. The whole array goes to UpdateConfirmListener, which reads
	 * info[1] as the download URL, so callers must pass at least two values.
	 */
	protected void showUpdateDialog(String... info) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("有新的版本");
		b.setMessage(info[0]);
		b.setPositiveButton("升级", new UpdateConfirmListener(this, info));
		b.setNegativeButton("取消", new UpdateCancelListener(this));
		b.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The application instance must already exist here, because the preference helper comes
		// from it.
		app = MyAppliction.getInstance();
		spHelper = app.getSpUtil();
		// The handler and both clients are created before configureWebView, which attaches them to
		// each web view.
		tabHandler = new TabHandler(this);
		webViewClient = new MainWebViewClient(this);
		webChromeClient = new MainChromeClient(this);
		initViews();
		configureWebView(homeWebView);
		configureWebView(personWebView);
		configureWebView(cartWebView);

		// 判断是否已经登录
		if (spHelper.isAutoLogin()) {
			// Auto login: all three pages are requested with the stored cookie and credentials as
			// headers, so the first request already carries them.
			Map<String, String> header = new HashMap<String, String>();
			header.put("Cookie", spHelper.getCookie());
			header.put("username", spHelper.getUsername());
			header.put("password", spHelper.getPassword());
			homeWebView
					.loadUrl(
							"https://ios.shop.example/index.php?m=default&c=index&a=index&client=android",
							header);
			personWebView
					.loadUrl(
							"https://ios.shop.example/index.php?m=default&c=user&client=android",
							header);
			cartWebView
					.loadUrl(
							"https://ios.shop.example/index.php?m=default&c=flow&a=cart&client=android",
							header);
		} else {
			// Without auto login, the same three pages load with no extra headers.
			homeWebView
					.loadUrl("https://ios.shop.example/index.php?m=default&c=index&a=index&client=android");
			personWebView
					.loadUrl("https://ios.shop.example/index.php?m=default&c=user&client=android");
			cartWebView
					.loadUrl("https://ios.shop.example/index.php?m=default&c=flow&a=cart&client=android");
		}
		bindTabClicks();

		exitHandler = new ExitResetHandler(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each web view is taken out of the root layout before it is destroyed.
		rootLayout.removeView(homeWebView);
		homeWebView.destroy();
		rootLayout.removeView(personWebView);
		personWebView.destroy();
		rootLayout.removeView(cartWebView);
		cartWebView.destroy();
	}

	/**
	 * Consumes the back key. The first press shows a hint and arms exitPending for 2000 ms. A
	 * press inside that window opens the home screen and ends the process. Other keys get the
	 * default handling. When a focused web view consumes back through WebKeyListener, this method
	 * is not reached.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!exitPending) {
				exitPending = true;
				Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
				// Example: a press at t=0 arms the flag, and ExitResetHandler clears it at t=2000
				// ms. A press at t=1500 exits, while a press at t=2500 shows the hint again.
				exitHandler.sendEmptyMessageDelayed(0, 2000);
			} else {
				Intent closeIntent = new Intent(Intent.ACTION_MAIN);
				closeIntent.addCategory(Intent.CATEGORY_HOME);
				startActivity(closeIntent);
				System.exit(0);
			}
		} else {
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}
}
