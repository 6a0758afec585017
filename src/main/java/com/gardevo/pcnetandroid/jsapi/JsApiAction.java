package com.gardevo.pcnetandroid.jsapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One action a page sends: {"action": "call", "path": "libraryService", "data": {...}}. The path's
 * first part names the service it is for.
 */
public class JsApiAction {
    public final String action;
    public final String path;
    public final JSONObject data;

    public JsApiAction(JSONObject json) throws JSONException {
        action = json.getString("action");
        path = json.getString("path");
        data = json.optJSONObject("data") != null ? json.getJSONObject("data") : new JSONObject();
    }

    public String getDestination() {
        int dot = path.indexOf('.');
        return dot < 0 ? path : path.substring(0, dot);
    }
}
