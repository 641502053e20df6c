/*
 * Loads the "url" extra in a WebView titled with "name". A WebViewClient shows the loading panel
 * when a page starts and hides it when the page finishes. On a load error it reveals the error
 * image, which nothing in this class hides again.
 */
package com.dravaza.hrquestions;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page at the "url" extra inside the app, titled with the "name" extra.
 */
public class ReadActivityLive extends ActionBarActivity {

	WebView webView;
	View loading_panel, error_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_live);
		getSupportActionBar().setTitle(getIntent().getExtras().getString("name"));
		loading_panel = findViewById(R.id.loadingPanel);
		error_image = findViewById(R.id.iv_error_image);

		webView = (WebView) findViewById(R.id.the_webview);
		// The client is set before loadUrl so that the first page's start and finish events reach
		// these callbacks.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loading_panel.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loading_panel.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				error_image.setVisibility(View.VISIBLE);
			}
		});
		webView.loadUrl(getIntent().getExtras().getString("url"));
	}
}
