/*
 * Turns folios into JSON for pages. For each folio a subclass follows, it re-sends that JSON
 * through the subclass's sendFolioUpdate whenever the folio's changed signal fires. _folioHandlers
 * holds one handler per followed folio, so a folio keeps being followed until removeFolioSignals
 * is called for it.
 */
package com.gardevo.pcnetandroid.jsapi;

import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.model.Folio;
import com.gardevo.pcnetandroid.model.PropertyChange;
import com.gardevo.pcnetandroid.signal.Signal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A service that sends folios to pages and follows their changes.
 */
public abstract class FolioApiService extends JsApiService {
    /**
     * Keyed by folio. The stored handler is the exact one added to that folio's signal, which
     * removeFolioSignals needs in order to take it off again.
     */
    private final Map<Folio, Signal.Handler<List<PropertyChange<Folio>>>> _folioHandlers = new ConcurrentHashMap<Folio, Signal.Handler<List<PropertyChange<Folio>>>>();

    protected void init() {
    }

    /**
     * A change to the folio sends the folio anew; null is ignored.
     */
    protected void addFolioSignals(final Folio folio) {
        if (folio != null && !_folioHandlers.containsKey(folio)) {
            // The JSON is built when the signal dispatches, so the page gets the folio's current
            // values rather than the list of changes. A JSONException is logged and that update is
            // dropped.
            Signal.Handler<List<PropertyChange<Folio>>> handler = new Signal.Handler<List<PropertyChange<Folio>>>() {
                @Override
                public void onDispatch(List<PropertyChange<Folio>> changes) {
                    try {
                        // The cast holds because folio is non-null here, so getFolioJson returns a
                        // JSONObject.
                        sendFolioUpdate((JSONObject) getFolioJson(folio), folio);
                    } catch (JSONException e) {
                        DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                    }
                }
            };
            _folioHandlers.put(folio, handler);
            folio.getChangedSignal().add(handler);
        }
    }

    protected void removeFolioSignals(Folio folio) {
        // Only a handler added by addFolioSignals is removed; a folio that was never followed, or
        // null, does nothing.
        Signal.Handler<List<PropertyChange<Folio>>> handler = folio == null ? null : _folioHandlers.remove(folio);
        if (handler != null) {
            folio.getChangedSignal().remove(handler);
        }
    }

    /**
     * JSONObject.NULL for no folio.
     */
    protected Object getFolioJson(Folio folio) throws JSONException {
        if (folio == null) {
            return JSONObject.NULL;
        }
        JSONObject json = new JSONObject();
        json.put("id", folio.getId());
        json.put("productId", folio.getProductId());
        json.put("title", folio.getTitle());
        json.put("isFree", folio.isFree());
        json.put("version", folio.getVersion());
        json.put("installedVersion", folio.getInstalledVersion());
        json.put("isDownloading", folio.isDownloading());
        // Null becomes "" so this key is always present. For the other fields, org.json's put with
        // a null value leaves the key out.
        json.put("entitlementType", folio.getEntitlementType() == null ? "" : folio.getEntitlementType());
        return json;
    }

    protected abstract void sendFolioUpdate(JSONObject folioJson, Folio folio) throws JSONException;
}
