/*
 * Turns analytics calls into single log lines at info level in the analytics category, and does
 * nothing while tracking is off. The on/off switch is a boolean in the private "analytics"
 * preferences, on by default, and each change to it is dispatched on a signal. Every public track
 * method passes name and value pairs to track, which writes the event name followed by name=value
 * for each pair.
 */
package com.gardevo.pcnetandroid.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.foliomodel.parser.OverlayType;
import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.signal.SignalFactory;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Records the analytics events it is given while tracking is on, and none while it is off. The
 * switch is kept in the app's preferences.
 */
@Singleton
public class TrackerService {
    private static final String PREFERENCE_ENABLED = "trackerEnabled";

    private final SharedPreferences _preferences;
    private final SignalFactory.SignalImpl<Boolean> _trackerEnabledSignal;

    @Inject
    public TrackerService(Context context, SignalFactory signalFactory) {
        _preferences = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        _trackerEnabledSignal = signalFactory.createSignal();
    }

    public boolean getTrackerEnabled() {
        // True when the preference has never been written, so tracking starts on.
        return _preferences.getBoolean(PREFERENCE_ENABLED, true);
    }

    public void setTrackerEnabled(boolean enabled) {
        // Writing the same value again neither saves nor dispatches.
        if (enabled != getTrackerEnabled()) {
            // apply updates the in-memory preferences at once and saves to disk in the background,
            // so the next getTrackerEnabled already sees the new value.
            _preferences.edit().putBoolean(PREFERENCE_ENABLED, enabled).apply();
            _trackerEnabledSignal.dispatch(enabled);
        }
    }

    public Signal<Boolean> getTrackerEnabledSignal() {
        return _trackerEnabledSignal;
    }

    public void trackFolioPurchaseExtra(TrackEventType eventType, PurchaseType purchaseType, String productId, String folioTitle,
                                        String folioManifestId, String purchasePrice, String currencyCode, String transactionId,
                                        String screenId, String stackId, String stackTitle, String... customVariables) {
        // customVariables is logged as one value, such as "[a, b]", or "[]" when none are given.
        track(eventType, "purchaseType", purchaseType, "productId", productId, "folioTitle", folioTitle,
                "folioManifestId", folioManifestId, "purchasePrice", purchasePrice, "currencyCode", currencyCode,
                "transactionId", transactionId, "screenId", screenId, "stackId", stackId, "stackTitle", stackTitle,
                "customVariables", Arrays.toString(customVariables));
    }

    public void trackCustom(TrackEventType eventType, String productId, String folioManifestId, String purchasePrice,
                            String screenId, String stackId, String stackTitle, String... customVariables) {
        track(eventType, "productId", productId, "folioManifestId", folioManifestId, "purchasePrice", purchasePrice,
                "screenId", screenId, "stackId", stackId, "stackTitle", stackTitle,
                "customVariables", Arrays.toString(customVariables));
    }

    public void trackURLClicks(String url, UrlDestination destination, String overlayId, OverlayType overlayType) {
        track(TrackEventType.URL_CLICK, "url", url, "destination", destination, "overlayId", overlayId, "overlayType", overlayType);
    }

    public void trackOverlayStart(String overlayId, OverlayType overlayType, boolean autoStart) {
        track(TrackEventType.OVERLAY_START, "overlayId", overlayId, "overlayType", overlayType, "autoStart", autoStart);
    }

    private void track(TrackEventType eventType, Object... namesAndValues) {
        if (getTrackerEnabled()) {
            StringBuilder event = new StringBuilder(eventType.name());
            // Names and values alternate, so the count must be even. For example,
            // trackOverlayStart("o1", type, true) logs "OVERLAY_START overlayId=o1
            // overlayType=<type> autoStart=true". A null value prints as "null".
            for (int i = 0; i < namesAndValues.length; i += 2) {
                event.append(' ').append(namesAndValues[i]).append('=').append(namesAndValues[i + 1]);
            }
            // The event goes in as the argument of a "%s" pattern rather than as the pattern
            // itself.
            DpsLog.i(DpsLogCategory.ANALYTICS, "%s", event);
        }
    }
}
