package com.gardevo.pcnetandroid.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * WebView-specific utilities.
 */
@Singleton
public class WebViewUtils {
	@Inject
	public WebViewUtils() { }

	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	public void applyViewerConfig(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setDomStorageEnabled(true); //for html localstorage support
		// The database path is only set before KitKat
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			File dir = webView.getContext().getDir("webdb", Context.MODE_PRIVATE);
			webView.getSettings().setDatabasePath(dir.getPath());
		}
		webSettings.setDatabaseEnabled(true); //for web databases support
		webSettings.setJavaScriptEnabled(true); //for javascript support

		//Remote Debugging of the WebViews is available from KitKat
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// FLAG_DEBUGGABLE is set only on debuggable builds, so other builds never enable
			// inspection here. This code never turns it off again.
			boolean debuggable = (webView.getContext().getApplicationInfo().flags
					& ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			if (debuggable) {
				// This is a static switch: it enables debugging for every WebView in the process,
				// not just this one.
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}
	}
}
