/*
 * Exposes analytics settings to the JavaScript bridge under the name settingsService. getInitJson
 * reports the tracker's current enabled state. call handles incoming actions, and only
 * displaySettingsDialog opens the settings screen. onActivate subscribes to the tracker's enabled
 * signal, so later changes are pushed to JavaScript through sendUpdate.
 */
package com.gardevo.pcnetandroid.jsapi;

import android.app.Activity;
import android.content.Intent;

import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.analytics.TrackerService;
import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.library.settings.SettingsActivity;
import com.gardevo.pcnetandroid.signal.Signal;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsApi extends JsApiService {

    private TrackerService _trackerService;
    private Signal.Handler<Boolean> _changeHandler = null;

    @Inject
	public SettingsApi(TrackerService trackerService) {
        _trackerService = trackerService;
	}

	@Override
	public String getName() {
        return "settingsService";
	}

	/**
	 * Produces {"path":"settingsService","update":{"analytics":{"update":{"isEnabled":<tracker
	 * state>,"isSupported":true}}}}, or null if any put throws.
	 */
	@Override
	protected JSONObject getInitJson() {
        JSONObject result = null;
		try {
            result = new JSONObject();
            JSONObject updates = new JSONObject();
            result.put("path", getName());
           
            JSONObject analyticsStatus = new JSONObject();
            analyticsStatus.put("isEnabled", _trackerService.getTrackerEnabled());
            analyticsStatus.put("isSupported", true);

            JSONObject analyticsUpdate = new JSONObject();
            analyticsUpdate.put("update", analyticsStatus);

            updates.put("analytics", analyticsUpdate);
            result.put("update", updates);
		} catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            // The partly built object is discarded, so callers receive null rather than incomplete
            // JSON.
            result = null;
		}
		return result;
	}

	@Override
	protected void call(JsApiAction action) {
        try {
            // getString throws when the action data has no "method" key, which is caught below and
            // logged; an unknown method name is only logged.
            String methodName = action.data.getString("method");
            if (methodName.equals("displaySettingsDialog")) {
                Activity activity = MainApplication.getCurrentActivity();
                Intent settingsActivityIntent = new Intent(activity, SettingsActivity.class);

                // REORDER_TO_FRONT brings an already running settings activity forward instead of
                // stacking another copy; the request code is 0.
                settingsActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Start settings activity from current activity context.
                activity.startActivityForResult(settingsActivityIntent, 0);
            } else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, 
                                    "Warning: the method received from javascript is not supported by native viewer");
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
	}

	@Override
	public JSONObject onActivate() {
        // Every onActivate call creates and adds a fresh handler. Its messages carry only path
        // plus {"isEnabled": value}, sent under the "analytics" key, unlike the fuller init JSON.
        _changeHandler = new Signal.Handler<Boolean>() {
            public void onDispatch(Boolean enabled) {
                JSONObject msg = new JSONObject();

                JSONObject props = new JSONObject();

                try {
                    msg.put("path", SettingsApi.this.getName());
                    props.put("isEnabled", enabled);

                    msg.put("update", props);
                    SettingsApi.this.sendUpdate(msg, "analytics");
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        };

        _trackerService.getTrackerEnabledSignal().add(_changeHandler);
        return super.onActivate();
	}
}
