/*
 * Bridges analytics calls from JavaScript to the native TrackerService under the service name
 * "analyticsService". call reads the action's "method" name, its "event" object and that object's
 * nested "variables" object. It then forwards the variable strings to trackFolioPurchaseExtra for
 * the two purchase methods, or to trackCustom for custom events. The init payload carries only the
 * path, and the only state is the injected tracker.
 */
package com.gardevo.pcnetandroid.jsapi;

import com.gardevo.pcnetandroid.analytics.PurchaseType;
import com.gardevo.pcnetandroid.analytics.TrackEventType;
import com.gardevo.pcnetandroid.analytics.TrackerService;
import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AnalyticsApi extends JsApiService {

    /**
     * Receives every tracked event; set once by the constructor and never replaced.
     */
    TrackerService _trackerService;

    @Inject
    AnalyticsApi(TrackerService trackerService) {
        _trackerService = trackerService;
    }

    /*********************************************
     *
     * JsApiService Interface
     *
     ********************************************/

    @Override
    public String getName() {
        return "analyticsService";
    }

    /**
     * Produces {"path":"analyticsService"} with no "update" object, because analytics exposes
     * nothing for JavaScript to read. If a JSONException occurs, it is logged and null is returned
     * instead of a partial object.
     */
    @Override
    protected JSONObject getInitJson() {
        JSONObject initData = null;

        try {
            initData = new JSONObject();
            initData.put("path", getName());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);

            initData = null;
        }

        return initData;
    }

    @Override
    protected void call(JsApiAction action) {
        // "event" and "variables" are read with the throwing getters before the method name is
        // compared. So any call that lacks them, even one with an unsupported method, ends in the
        // JSONException branch and logs "Method not found on call action" rather than the
        // unsupported-method warning.
        try {
            String method = action.data.getString("method");
            JSONObject event = action.data.getJSONObject(TD_EVENT);
            JSONObject eventVar = event.getJSONObject(TD_EVENT_VAR);
            // Every variable is read with optString, which gives "" for a missing key, so a sparse
            // variables object still gets tracked. The entitlement category string is turned into
            // a PurchaseType, and the sixth argument is "" here because no price exists yet at
            // purchase start.
            if (method.equals("trackPurchaseStart")) {
                _trackerService.trackFolioPurchaseExtra(TrackEventType.FOLIO_PURCHASE_START,
                        PurchaseType.fromString(eventVar.optString(TD_EVENT_VAR_ENTITLEMENT_CATEGORY)),
                        eventVar.optString(TD_EVENT_VAR_PRODUCT_ID),
                        "",
                        eventVar.optString(TD_EVENT_VAR_FOLIO_MANIFEST_ID),
                        "",
                        null,
                        null,
                        eventVar.optString(TD_EVENT_VAR_SCREEN_ID),
                        eventVar.optString(TD_EVENT_VAR_STACK_ID),
                        eventVar.optString(TD_EVENT_VAR_STACK_TITLE),
                        eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE1),
                        eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE2),
                        eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE3),
                        eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE4),
                        eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE5),
                        eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE6),
                        eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE7),
                        eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE8),
                        eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE9),
                        eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE10)
                );
            } else if (method.equals("trackPurchaseComplete")) {
                // Same argument list as trackPurchaseStart except that the sixth argument carries
                // "purchasePrice" from the variables object.
                _trackerService.trackFolioPurchaseExtra(TrackEventType.FOLIO_PURCHASE_COMPLETE,
                        PurchaseType.fromString(eventVar.optString(TD_EVENT_VAR_ENTITLEMENT_CATEGORY)),
                        eventVar.optString(TD_EVENT_VAR_PRODUCT_ID),
                        "",
                        eventVar.optString(TD_EVENT_VAR_FOLIO_MANIFEST_ID),
                        eventVar.optString(TD_EVENT_VAR_PURCHASE_PRICE),
                        null,
                        null,
                        eventVar.optString(TD_EVENT_VAR_SCREEN_ID),
                        eventVar.optString(TD_EVENT_VAR_STACK_ID),
                        eventVar.optString(TD_EVENT_VAR_STACK_TITLE),
                        eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE1),
                        eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE2),
                        eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE3),
                        eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE4),
                        eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE5),
                        eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE6),
                        eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE7),
                        eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE8),
                        eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE9),
                        eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE10)
                );
            } else if (method.equals("trackCustomEvent")) {
                TrackEventType trackEventType;
                // The event name sits on the "event" object itself, not inside "variables". For
                // example,
                // {"method":"trackCustomEvent","event":{"analyticsEvent":"customEvent3","variables":{"productId":"p1"}}}
                // maps to CUSTOM_EVENT3 and calls trackCustom with "p1" and "" for every other
                // field.
                String analyticsEvent = event.optString(TD_ANALYTICS_EVENT);
                trackEventType = getCustomEventType(analyticsEvent);
                // An unrecognised event name maps to null, and the call is dropped without any log
                // entry.
                if (null != trackEventType) {
                    _trackerService.trackCustom(trackEventType,
                            eventVar.optString(TD_EVENT_VAR_PRODUCT_ID),
                            eventVar.optString(TD_EVENT_VAR_FOLIO_MANIFEST_ID),
                            eventVar.optString(TD_EVENT_VAR_PURCHASE_PRICE),
                            eventVar.optString(TD_EVENT_VAR_SCREEN_ID),
                            eventVar.optString(TD_EVENT_VAR_STACK_ID),
                            eventVar.optString(TD_EVENT_VAR_STACK_TITLE),
                            eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE1),
                            eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE2),
                            eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE3),
                            eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE4),
                            eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE5),
                            eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE6),
                            eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE7),
                            eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE8),
                            eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE9),
                            eventVar.optString(TD_EVENT_VAR_CUSTOM_VARIABLE10)
                    );
                }
            } else {
                // Reached for any method name other than the three handled above; the action is
                // otherwise ignored.
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    /**
     * Maps the exact, case-sensitive strings "customEvent1" to "customEvent10" onto CUSTOM_EVENT1
     * to CUSTOM_EVENT10. Because equals is used rather than a prefix test, "customEvent10" cannot
     * match the "customEvent1" branch. A null or unmatched name returns null.
     */
    private TrackEventType getCustomEventType(String analyticsEvent) {
        TrackEventType type = null;
        if (null != analyticsEvent) {
            if (analyticsEvent.equals("customEvent1")) {
                type = TrackEventType.CUSTOM_EVENT1;
            } else if (analyticsEvent.equals("customEvent2")) {
                type = TrackEventType.CUSTOM_EVENT2;
            } else if (analyticsEvent.equals("customEvent3")) {
                type = TrackEventType.CUSTOM_EVENT3;
            } else if (analyticsEvent.equals("customEvent4")) {
                type = TrackEventType.CUSTOM_EVENT4;
            } else if (analyticsEvent.equals("customEvent5")) {
                type = TrackEventType.CUSTOM_EVENT5;
            } else if (analyticsEvent.equals("customEvent6")) {
                type = TrackEventType.CUSTOM_EVENT6;
            } else if (analyticsEvent.equals("customEvent7")) {
                type = TrackEventType.CUSTOM_EVENT7;
            } else if (analyticsEvent.equals("customEvent8")) {
                type = TrackEventType.CUSTOM_EVENT8;
            } else if (analyticsEvent.equals("customEvent9")) {
                type = TrackEventType.CUSTOM_EVENT9;
            } else if (analyticsEvent.equals("customEvent10")) {
                type = TrackEventType.CUSTOM_EVENT10;
            }
        }
        return type;
    }

    //Track event object
    final static String TD_EVENT_VAR_ENTITLEMENT_CATEGORY = "entitlementCategory";
    /**
     * Keys read from the "variables" object; the ten custom-variable keys are passed to the
     * tracker in order 1 to 10 after the stack title.
     */
    final static String TD_EVENT_VAR_PRODUCT_ID = "productId";
    final static String TD_EVENT_VAR_FOLIO_MANIFEST_ID = "folioManifestId";
    final static String TD_EVENT_VAR_PURCHASE_PRICE = "purchasePrice";
    final static String TD_EVENT_VAR_SCREEN_ID = "screenId";
    final static String TD_EVENT_VAR_STACK_ID = "stackId";
    final static String TD_EVENT_VAR_STACK_TITLE = "stackTitle";
    final static String TD_EVENT_VAR_CUSTOM_VARIABLE1 = "customVariable1";
    final static String TD_EVENT_VAR_CUSTOM_VARIABLE2 = "customVariable2";
    final static String TD_EVENT_VAR_CUSTOM_VARIABLE3 = "customVariable3";
    final static String TD_EVENT_VAR_CUSTOM_VARIABLE4 = "customVariable4";
    final static String TD_EVENT_VAR_CUSTOM_VARIABLE5 = "customVariable5";
    final static String TD_EVENT_VAR_CUSTOM_VARIABLE6 = "customVariable6";
    final static String TD_EVENT_VAR_CUSTOM_VARIABLE7 = "customVariable7";
    final static String TD_EVENT_VAR_CUSTOM_VARIABLE8 = "customVariable8";
    final static String TD_EVENT_VAR_CUSTOM_VARIABLE9 = "customVariable9";
    final static String TD_EVENT_VAR_CUSTOM_VARIABLE10 = "customVariable10";

    //trackEvent object
    final static String TD_EVENT_VAR = "variables";

    //main td event object
    final static String TD_EVENT = "event";

    /**
     * Key on the "event" object that names which custom event trackCustomEvent reports.
     */
    final static String TD_ANALYTICS_EVENT = "analyticsEvent";

}
