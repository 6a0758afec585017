/*
 * Steers navigation in the app's web views and prepares each loaded page. Link clicks are checked
 * with UriUtils and the injected NetworkUtils, and navto and goto links go to the
 * NavigationController instead of loading. On every page except about:blank, bridge scripts are
 * read from the app's assets and run in the page: one when loading starts and three after it
 * finishes. After those three the view is notified, and it must be a DpsAbstractWebView.
 */
package com.gardevo.pcnetandroid.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.folioview.controller.NavigationController;
import com.gardevo.pcnetandroid.utils.NetworkUtils;
import com.gardevo.pcnetandroid.utils.UriUtils;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Closer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.inject.Inject;

public class DpsWebViewClient extends WebViewClient
{
    @Inject NetworkUtils _networkUtils;
    @Inject NavigationController _navigationController;
    
    //region Construction
    public DpsWebViewClient() {
        ((MainApplication) MainApplication.getAppContext()).getApplicationGraph().inject(this);
    }
    //endregion

	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result;

		Uri uri = Uri.parse(url);

		// Order matters: an unresolvable URI is blocked before its scheme is looked at, so navto
		// and goto links are handled only when resolvable. Scheme matching ignores case, so NAVTO:
		// and navto: behave alike.
		if (!UriUtils.isResolvableUri(uri, _networkUtils)) {
			DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
			result = true;
		} else if ("navto".equalsIgnoreCase(uri.getScheme())) {
			_navigationController.handleNavToUri(uri);
			result = true;
		} else if ("goto".equalsIgnoreCase(uri.getScheme())) {
			_navigationController.handleGoToUri(uri);
			result = true;
		} else {
			DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
			// False lets the WebView load the URL itself.
			result = false;
		}

        return result;
    }

    @Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		DpsLog.e(DpsLogCategory.WEBVIEW, "Received Error [\"%d: %s\"] for url: %s", errorCode, description, failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    	if(!url.equals("about:blank")) {
			DpsLog.d(DpsLogCategory.WEBVIEW, "onPageStarted for url: %s", url);
    		// The early bridge script goes in as soon as loading starts, ahead of the scripts
    		// injected when the page finishes.
    		injectJavascript(view, readFile(view, "webview/adobe_event_bridge_early.js"));
    	}
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
    	DpsLog.d(DpsLogCategory.WEBVIEW, "onPageFinished for url: %s", url);
    	if (!url.equals("about:blank")) {
			// Tells the bridge script whether it runs on API 15 or lower.
			boolean can15Scroll = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;

			// The placeholder token in the bridge script is swapped for a JavaScript boolean
			// literal before injection: on API 15 it becomes true, and on API 16 and later it
			// becomes false.
			injectJavascript(view, readFile(view, "webview/adobe_event_bridge.js")
					.replace("VALUE_FROM_JAVA__IS_API_15",can15Scroll ? "true" : "false"));
    		injectJavascript(view, readFile(view, "webview/adobedps_walk_dom_elements.js"));
    		
    		injectJavascript(view, readFile(view, "webview/adobedps_new_windows.js"));

    		((DpsAbstractWebView)view).onPageFinished();
    	}
    }
    
    @SuppressLint("NewApi")
    private void injectJavascript(WebView view, String javascript) {
    	// Below KitKat, script runs by loading a javascript: URL; from KitKat on,
    	// evaluateJavascript is used and the null callback discards its result.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			view.loadUrl("javascript:" + javascript);
		} else {
			view.evaluateJavascript(javascript, null);
		}
    }
    
    private String readFile(WebView view, String path) {
    	Closer closer = Closer.create();
        // Stays null when the asset cannot be opened or read; the error is logged rather than
        // thrown.
        String result = null;
        try {
        	// Only the asset stream is registered with the Closer, which closes it in the finally
        	// block whether or not reading succeeded.
        	InputStream inputStream = closer.register(view.getContext().getAssets().open(path));
        	InputStreamReader reader = new InputStreamReader(inputStream, Charsets.UTF_8);
            result = CharStreams.toString(reader);
        } catch (IOException e) {
        	DpsLog.e(DpsLogCategory.WEBVIEW, e, "Cannot read %s", path);
        } finally {
        	try {
				closer.close();
			} catch (IOException e) {
				// closing IOException can be ignored
			}
        }

        return result;
    }
    
}
