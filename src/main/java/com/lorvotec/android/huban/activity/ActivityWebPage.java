/*
 * Shows one of two web pages in a WebView, chosen by the boolean "showmore" Intent extra: true
 * gives the about title and ABOUT_URL, false gives the self_info_name title and RULE_URL. The page
 * loads at creation only when checkInvalid accepts SIGN_URL. A site-change Handler registered with
 * HandleHelper reloads the same choice whenever it receives a message, and onDestroy deregisters
 * it.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.StaticFunction;

public class ActivityWebPage extends Activity {
	private boolean showAbout = false;
	/**
	 * View变量
	 */
	private Button dummyButton = null;
	private Button dummyMore = null;
	private TextView dummyTextView = null;
	private WebView dummyWebView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_dummy);
		try {
			showAbout = this.getIntent().getBooleanExtra("showmore", false);
			dummyButton = (Button) findViewById(R.id.title_return);
			dummyMore = (Button) findViewById(R.id.title_more);
			dummyTextView = (TextView) findViewById(R.id.title_text);
			dummyWebView = (WebView) findViewById(R.id.view_page);
			String fragmentitle = getResources().getString(
					showAbout ? R.string.list_item_about : R.string.self_info_name);
			dummyTextView.setText(fragmentitle);
			dummyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The "more" button is hidden on this screen.
			dummyMore.setVisibility(View.GONE);
			// The Handler reads the showAbout field when a message arrives, so it reloads the page
			// chosen at creation.
			HandleHelper.getInstance().registerSiteChangeHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					dummyWebView.loadUrl(showAbout?CommonConfig.ABOUT_URL:CommonConfig.RULE_URL);
				}
			});
			// JavaScript is enabled before any loadUrl call, so it applies to the first page as
			// well.
			dummyWebView.getSettings().setJavaScriptEnabled(true);
			if(StaticFunction.checkInvalid(CommonConfig.SIGN_URL)){
				dummyWebView.loadUrl(showAbout?CommonConfig.ABOUT_URL:CommonConfig.RULE_URL);
			}
		} catch (Exception e) {
			LogUtility.i("ActivityAroundPeople", e.getMessage());
		}
		// Logged after the try block, so it runs even when setup threw.
		LogUtility.i("ActivityAroundPeople", "Create Success");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		// Pairs with the registration made in onCreate.
		HandleHelper.getInstance().deregisterSiteChangeHandler();
	}
}
