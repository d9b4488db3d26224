/*
 * Displays the user agreement from the text_agreement string resource in a WebView, with a back
 * control that finishes the screen.
 */
package com.dranonex.huoyuntong.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;

/**
 * 用户协议
 */
public class OrderActivity extends Activity {

	private WebView fullWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(this);
		setContentView(R.layout.webview);
		fullWebView = (WebView) findViewById(R.id.fullWebView);
		// Loaded as text/plain in UTF-8, so the resource shows verbatim rather than being parsed
		// as HTML; a null base URL falls back to about:blank.
		fullWebView.loadDataWithBaseURL(null, getString(R.string.text_agreement), "text/plain", "utf-8", null);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}
}
