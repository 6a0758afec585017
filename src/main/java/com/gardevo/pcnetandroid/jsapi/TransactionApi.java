package com.gardevo.pcnetandroid.jsapi;

import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;

import org.json.JSONException;
import org.json.JSONObject;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Bridge service for purchases; the page learns its name and nothing more, since no store is available (PurchasingServiceFactory).
 */
@Singleton
public class TransactionApi extends JsApiService {
    @Inject
    TransactionApi() {
    }

    @Override
    public String getName() {
        return "transactionService";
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
