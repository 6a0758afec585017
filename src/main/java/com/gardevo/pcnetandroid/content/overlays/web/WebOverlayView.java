/*
 * A web view for one overlay of an article. The overlay's id is passed to the DpsAbstractWebView
 * constructor, and getContentUri answers with the overlay's uri. The view starts invisible.
 * getData and getFolioOverlay return the same overlay object. Its Tracker reports the overlay's
 * first start to the injected tracker service.
 */
package com.gardevo.pcnetandroid.content.overlays.web;

import android.content.Context;
import android.net.Uri;

import com.gardevo.pcnetandroid.analytics.TrackerService;
import com.gardevo.pcnetandroid.content.overlays.IOverlayView;
import com.gardevo.pcnetandroid.foliomodel.WebviewOverlay;
import com.gardevo.pcnetandroid.foliomodel.parser.OverlayType;
import com.gardevo.pcnetandroid.webview.DpsAbstractWebView;

import javax.inject.Inject;

/**
 * A web overlay of an article. It stays hidden until tapped, then loads and shows its page.
 */
public class WebOverlayView extends DpsAbstractWebView implements IOverlayView {
    @Inject TrackerService _trackerService;

    private final WebviewOverlay _overlay;
    private final Tracker _tracker = new Tracker();

    public WebOverlayView(Context context, WebviewOverlay overlay) {
        super(context, overlay.id);
        _overlay = overlay;
        // Starts invisible. FolioViewActivity forwards touches to this view through its overlay
        // area only while the view is not visible.
        setVisibility(INVISIBLE);
    }

    @Override
    protected Uri getContentUri() {
        return _overlay.uri;
    }

    @Override
    public WebviewOverlay getData() {
        return _overlay;
    }

    public WebviewOverlay getFolioOverlay() {
        return _overlay;
    }

    public Tracker getTracker() {
        return _tracker;
    }

    /**
     * Records the first use of the overlay.
     */
    public class Tracker {
        /**
         * Set by the first trackStart, so later calls report nothing, even with a different
         * autoStart.
         */
        private boolean _started = false;

        /**
         * Synchronized, so two threads calling at once still report only one start.
         */
        public synchronized void trackStart(boolean autoStart) {
            if (!_started) {
                _started = true;
                _trackerService.trackOverlayStart(_overlay.id, OverlayType.WEBVIEW, autoStart);
            }
        }
    }
}
