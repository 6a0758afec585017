/*
 * Opens URIs in other apps through a view intent and reports each opened URI to the tracker.
 * canHandleUri resolves the intent against the package manager first, so startActivity is called
 * only when some activity accepts the intent.
 */
package com.gardevo.pcnetandroid.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gardevo.pcnetandroid.analytics.TrackerService;
import com.gardevo.pcnetandroid.analytics.UrlDestination;
import com.gardevo.pcnetandroid.foliomodel.parser.OverlayType;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands URIs to other apps.
 */
@Singleton
public class ExternalIntentHandler {
    private final Context _context;
    private final TrackerService _trackerService;

    @Inject
    public ExternalIntentHandler(Context context, TrackerService trackerService) {
        _context = context;
        _trackerService = trackerService;
    }

    public boolean canHandleUri(Uri uri) {
        return createIntent(uri).resolveActivity(_context.getPackageManager()) != null;
    }

    /**
     * Opens the URI in the app that takes it and tracks the click; false when no app takes it.
     */
    public boolean handleUriWithAnalytics(Uri uri, String overlayId, OverlayType overlayType) {
        // A URI that no app accepts is neither started nor tracked, and the caller gets false.
        boolean handled = canHandleUri(uri);
        if (handled) {
            _context.startActivity(createIntent(uri));
            // Tracking runs only after startActivity returns without throwing.
            _trackerService.trackURLClicks(uri.toString(), UrlDestination.EXTERNAL_APP, overlayId, overlayType);
        }
        return handled;
    }

    private Intent createIntent(Uri uri) {
        // NEW_TASK lets startActivity work from a context that is not an activity, such as the
        // application context.
        return new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
