/*
 * A web view for one HTML asset, whose URI gets the named anchor as its fragment. While attached,
 * it listens to the activity lifecycle service and pauses or resumes the page only for the
 * activity it was created in; detaching stops the listening. When the content is trusted, the
 * reading bridge is added in the constructor before the content is loaded.
 */
package com.gardevo.pcnetandroid.content;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.gardevo.pcnetandroid.foliomodel.HtmlAsset;
import com.gardevo.pcnetandroid.jsapi.ReadingApiMediator;
import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.signal.SignalFactory;
import com.gardevo.pcnetandroid.utils.ActivityLifecycleService;
import com.gardevo.pcnetandroid.webview.DpsAbstractWebView;

import com.google.common.base.Strings;

/**
 * Shows an HTML tile, at its named anchor when one is given. Trusted content gets the reading API.
 * The page pauses and resumes with the activity that shows it.
 */
public class HtmlAssetView extends DpsAbstractWebView {
    /**
     * The name reading pages call the ReadingApiMediator by.
     */
    public static final String READING_BRIDGE_NAME = "readingApiBridge";

    private final HtmlAsset _asset;
    private final String _namedAnchor;
    private final ActivityLifecycleService _activityLifecycleService;

    private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity activity) {
            // The service reports every activity, so only the one that is this view's context
            // counts.
            if (activity == getContext()) {
                onPause();
            }
        }
    };

    private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity activity) {
            if (activity == getContext()) {
                onResume();
            }
        }
    };

    public HtmlAssetView(
            Context context,
            HtmlAsset asset,
            LoadPriority.ContentType contentType,
            String namedAnchor,
            boolean trusted,
            SignalFactory signalFactory,
            ActivityLifecycleService activityLifecycleService) {
        super(context, null);
        _asset = asset;
        _namedAnchor = namedAnchor;
        if (trusted) {
            // Added before loadContent, so the page loaded next can call the bridge.
            addJavascriptInterface(new ReadingApiMediator(this), READING_BRIDGE_NAME);
        }
        _activityLifecycleService = activityLifecycleService;
        loadContent();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on attach and removed on detach, so a view taken off the screen is neither paused
        // nor kept by the service.
        _activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
        _activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        _activityLifecycleService.getActivityPausedSignal().remove(_activityPausedHandler);
        _activityLifecycleService.getActivityResumedSignal().remove(_activityResumedHandler);
        super.onDetachedFromWindow();
    }

    @Override
    protected Uri getContentUri() {
        // For example, a uri ending in page.html with the anchor intro gives page.html#intro,
        // replacing any fragment already there. A null or empty anchor leaves the uri as it is.
        return Strings.isNullOrEmpty(_namedAnchor) ? _asset.uri : _asset.uri.buildUpon().fragment(_namedAnchor).build();
    }
}
