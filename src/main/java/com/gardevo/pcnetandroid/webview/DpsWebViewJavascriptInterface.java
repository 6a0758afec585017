/*
 * Exposes three methods to page JavaScript through WebView's JavascriptInterface bridge. jsEvent
 * and api15CanScroll forward to the JavascriptEventHandler given at construction. openInNewWindow
 * routes a requested URL to the NavigationController or to an external app, tagging analytics with
 * the overlay id.
 */
package com.gardevo.pcnetandroid.webview;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.foliomodel.parser.OverlayType;
import com.gardevo.pcnetandroid.folioview.controller.NavigationController;
import com.gardevo.pcnetandroid.utils.ExternalIntentHandler;
import com.gardevo.pcnetandroid.utils.UriUtils;
import com.gardevo.pcnetandroid.utils.concurrent.ThreadUtils;
import com.google.common.base.Strings;

import javax.inject.Inject;

public class DpsWebViewJavascriptInterface {

    @Inject NavigationController _navigationController;
    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject ThreadUtils _threadUtils;

    private JavascriptEventHandler _handler;
    private String _webOverlayId;


    public DpsWebViewJavascriptInterface(JavascriptEventHandler onJSEventHandler, String overlayId) {
        // Injection happens first; a null handler throws IllegalArgumentException, while a null
        // overlay id is accepted and passed on to analytics.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        if (onJSEventHandler == null) {
            throw new IllegalArgumentException("Handler cannot be null.");
        }
        _handler = onJSEventHandler;
        _webOverlayId = overlayId;
    }

    @JavascriptInterface
    public void openInNewWindow(String windowURL) {
        // Null or empty URLs are ignored without logging.
        if (!Strings.isNullOrEmpty(windowURL)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", windowURL);
            final Uri uri = Uri.parse(windowURL);
            if ("navto".equalsIgnoreCase(uri.getScheme())) {
                // Bridge methods run off the UI thread, so navto and goto handling is posted to
                // it; file and HTTP URIs go to handleUri directly on the calling thread.
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _navigationController.handleNavToUri(uri);
                    }
                });

            } else if ("goto".equalsIgnoreCase(uri.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _navigationController.handleGoToUri(uri);
                    }
                });

            } else if (UriUtils.isFileUri(uri) || UriUtils.isHttpUri(uri)) {
                _navigationController.handleUri(uri, true);
            } else if (!_externalIntentHandler.handleUriWithAnalytics(uri, _webOverlayId, OverlayType.WEBVIEW)) {
                DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", windowURL);
            }
        }
    }

    @JavascriptInterface
    public void jsEvent(String type, final int x, final int y, int width, int height, boolean consumed)
    {
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "received event! Type: [%s], Position: [%d, %d], consumed: %s",
                type, x, y, consumed);

        _handler.onJSEvent(type, x, y, width, height, consumed);
    }

    //NOTE: This method is not to be called directly! It is used behind the scenes with Javascript
    @JavascriptInterface
    public boolean api15CanScroll(int x, int y, int directionX, int directionY)
    {
        // The handler's answer goes back synchronously to the calling script as a boolean.
        return _handler.canScroll(x, y, directionX, directionY);
    }
}
