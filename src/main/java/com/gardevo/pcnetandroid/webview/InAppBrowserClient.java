/*
 * Loads each requested URL in the same view and returns true, marking the navigation handled.
 */
package com.gardevo.pcnetandroid.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InAppBrowserClient extends WebViewClient {

	// Keeps every navigation inside this WebView.
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

}
