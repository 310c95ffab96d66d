/*
 * Shows one web page inside the app with a title bar, a progress bar, and back and home buttons.
 * onCreate reads the url and homeurl extras and wires the WebView's two clients to the progress
 * bar and title. It then loads url only if it is non-empty. The back key walks the page history
 * before it closes the screen.
 */
package com.solrano.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A plain web page screen: loads extra "url"; links open in place; the home button loads extra "homeurl".
 */
public class WebViewAct extends Activity {
	private WebView webView;
	private ProgressBar progressBar;
	private TextView titleView;
	private String homeurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solrano_webview);
		String url = getIntent().getStringExtra("url");
		homeurl = getIntent().getStringExtra("homeurl");
		webView = (WebView) findViewById(R.id.solrano_webview_id);
		progressBar = (ProgressBar) findViewById(R.id.solrano_webview_progress_bar_id);
		titleView = (TextView) findViewById(R.id.solrano_webview_title_id);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String u) {
				view.loadUrl(u);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String u, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String u) {
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// WebChromeClient reports newProgress in the range 0 to 100.
				progressBar.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleView.setText(title);
			}
		});
		findViewById(R.id.solrano_webview_back_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View home = findViewById(R.id.solrano_webview_home_id);
		// A null or empty homeurl hides the home button, so the click handler set below can only
		// be reached while the button is shown.
		if (homeurl == null || homeurl.length() == 0) {
			home.setVisibility(View.GONE);
		}
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.loadUrl(homeurl);
			}
		});
		if (url != null && url.length() > 0) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first returns to the previous page in this WebView. Only when no history is left
		// does the key fall through and close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy so its internal state is freed while the
		// activity goes away.
		webView.destroy();
		super.onDestroy();
	}
}
