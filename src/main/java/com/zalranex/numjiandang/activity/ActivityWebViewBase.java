/*
 * Web detail screen: takes the RetDangxun from the "RETDANGXUN" extra, uses its title for the bar,
 * and loads the address that MyHttpClient.url builds from its content field. A progress bar tracks
 * loading and hides at 100.
 */
package com.zalranex.numjiandang.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetDangxun;
import com.zalranex.numjiandang.httpclient.MyHttpClient;

/**
 * 网页详情
 */
public class ActivityWebViewBase extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// Required extra; a missing one leaves retDangxun null and setBarTitle's argument
		// expression throws.
		RetDangxun retDangxun = (RetDangxun) getIntent().getSerializableExtra("RETDANGXUN");
		setBarTitle(retDangxun.getTitle());
		setLeftButtonEnable();
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		WebView webView = (WebView) findViewById(R.id.WebView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Visible while progress is below 100 and gone once it reaches 100.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		webView.loadUrl(MyHttpClient.url(retDangxun.getContent()));
	}

	/**
	 * No-op; private messages are ignored here.
	 */
	@Override
	public void message(MessagePrivateContactproson msg) {
	}
}
