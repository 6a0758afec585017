/*
 * Handles touch gestures on a DpsAbstractWebView. A hidden view treats a confirmed single tap as a
 * request to load its content, and web overlays report the start of interaction and HTTP link
 * clicks to analytics. Scroll deltas are logged and passed through unchanged.
 */
package com.gardevo.pcnetandroid.webview;

import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.analytics.TrackerService;
import com.gardevo.pcnetandroid.analytics.UrlDestination;
import com.gardevo.pcnetandroid.content.overlays.web.WebOverlayView;
import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.foliomodel.WebviewOverlay;
import com.gardevo.pcnetandroid.foliomodel.parser.OverlayType;
import com.gardevo.pcnetandroid.folioview.gesture.OnGestureListener;
import com.gardevo.pcnetandroid.utils.UriUtils;

import javax.inject.Inject;

public class DpsWebViewGestureListener extends OnGestureListener.SimpleOnGestureListener {
	private final DpsAbstractWebView _dpsWebView;

	@Inject TrackerService _trackerService;

	DpsWebViewGestureListener(DpsAbstractWebView webView) {
		_dpsWebView = webView;
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	/**
	 * ACTION_DOWN always precedes any other Motion Event.
	 */
	@Override
	public boolean onDown(MotionEvent event) {
		// Each press on a WebOverlayView starts its tracker, whether or not the view then accepts
		// input.
		if(_dpsWebView instanceof WebOverlayView) {
			((WebOverlayView)_dpsWebView).getTracker().trackStart(false);
		}

		// A hidden view always claims the press so a later tap can load it; a visible one claims
		// it only while user interaction is enabled.
		return _dpsWebView.getVisibility() != View.VISIBLE ?
				true : _dpsWebView.isUserInteractionEnabled();
	}

	/**
	 * While the web view is not visible, a single tap loads its content.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		if (_dpsWebView.getVisibility() != View.VISIBLE) {
			boolean consumed = _dpsWebView.loadContent();

			if (consumed && (_dpsWebView instanceof WebOverlayView)) {
				WebOverlayView wov = (WebOverlayView) _dpsWebView;
				WebviewOverlay overlay = wov.getFolioOverlay();
				Uri uri = overlay.uri;

				if (UriUtils.isHttpUri(uri)) {
					_trackerService.trackURLClicks(overlay.uri.toString(), UrlDestination.IN_WEB_VIEWER, overlay.id, OverlayType.WEBVIEW);
				}
			}
			// True is returned even when loadContent reports nothing consumed, so any tap on a
			// hidden view is taken. A click is tracked only when the load was consumed, the view
			// is an overlay and its URI is HTTP.
			return true;
		}
		return false;
	}
	
	@Override
	public OnGestureListener.Vector2D allowScroll(OnGestureListener.Vector2D scrollDelta) {
		DpsLog.d(DpsLogCategory.WEBVIEW, "WebOverlayView allowScroll [%d, %d]", scrollDelta.x, scrollDelta.y);
		return scrollDelta;
	}
}
