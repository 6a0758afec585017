package com.gardevo.pcnetandroid.jsapi;

import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;

import org.json.JSONException;
import org.json.JSONObject;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Bridge service for a reading page's folio data; pages get its name in the init data.
 */
@Singleton
public class FolioDataApi extends JsApiService {
    @Inject
    FolioDataApi() {
    }

    @Override
    public String getName() {
        return "folioDataService";
    }

    @Override
    protected JSONObject getInitJson() {
        try {
            return new JSONObject().put("path", getName());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            return null;
        }
    }
}
