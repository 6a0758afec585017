/*
 * Routes a WebView's JavaScript console output and alert() calls into the app's DpsLog under the
 * WEBVIEW and JS_BRIDGE categories, and answers web database quota requests. Alerts are suppressed
 * unless setJsAlertsEnabled(true) has been called, since the flag starts false.
 */
package com.gardevo.pcnetandroid.web;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;

public class DpsWebChromeClient extends WebChromeClient {

	private boolean _jsAlertsEnabled = false;

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		// Maps console levels to log levels: ERROR to e, LOG to i, WARNING to w, and every other
		// level (such as TIP or DEBUG) to d; each entry carries the source id and line number.
		if (ConsoleMessage.MessageLevel.ERROR.equals(consoleMessage.messageLevel())) {
			DpsLog.e(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", consoleMessage.message(), consoleMessage.sourceId(),
					consoleMessage.lineNumber());
		} else if (ConsoleMessage.MessageLevel.LOG.equals(consoleMessage.messageLevel())) {
			DpsLog.i(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", consoleMessage.message(), consoleMessage.sourceId(),
					consoleMessage.lineNumber());
		} else if (ConsoleMessage.MessageLevel.WARNING.equals(consoleMessage.messageLevel())) {
			DpsLog.w(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", consoleMessage.message(), consoleMessage.sourceId(),
					consoleMessage.lineNumber());
		} else {
			DpsLog.d(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", consoleMessage.message(), consoleMessage.sourceId(),
					consoleMessage.lineNumber());
		}
		// Returning true marks the message as handled, so WebView does not also report it itself.
		return true;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
							 JsResult result) {
		DpsLog.i(DpsLogCategory.JS_BRIDGE, "Message from JS: \"%s\"", message);
		// When alerts are disabled the result is confirmed and true returned, so no dialog appears
		// and the page's script carries on; when enabled, false lets WebView show its default
		// dialog.
		boolean block = !_jsAlertsEnabled;
		if (block) {
			result.confirm();
		}
		return block;
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
            long currentQuota, long estimatedDatabaseSize,
            long totalQuotaUsed, WebStorage.QuotaUpdater quotaUpdater) {
		// Grant twice the estimated database size.
		quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
	}
	
	public void setJsAlertsEnabled(boolean jsAlertsEnabled) {
		_jsAlertsEnabled = jsAlertsEnabled;
	}
}
