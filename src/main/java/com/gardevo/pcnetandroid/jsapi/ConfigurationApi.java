/*
 * Serves app identity to JavaScript as "configurationService" and answers whether a URL can be
 * opened by another app. getInitJson sends the application ID, the marketing version and the
 * viewer version. call handles only canOpenURL and replies through sendUpdate with the request's
 * callbackId, so the JavaScript side can match each answer to its question.
 */
package com.gardevo.pcnetandroid.jsapi;

import android.net.Uri;

import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.utils.DeviceUtils;
import com.gardevo.pcnetandroid.utils.ExternalIntentHandler;
import com.google.common.base.Strings;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationApi extends JsApiService {

    private ExternalIntentHandler _externalIntentHandler;
    private DeviceUtils _deviceUtils;

    @Inject
    public ConfigurationApi(DeviceUtils deviceUtils, ExternalIntentHandler externalIntentHandler) {
        _deviceUtils = deviceUtils;
        _externalIntentHandler = externalIntentHandler;
    }

    /*********************************************
     *
     * JsApiService Interface
     *
     ********************************************/

    @Override
    public String getName() {
        return "configurationService";
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject initData;
        try {
            initData = new JSONObject();
            JSONObject update = new JSONObject();

            initData.put("path", getName());

            update.put("applicationID", _deviceUtils.getApplicationId());
            update.put("applicationVersion", _deviceUtils.getMarketingVersion());
            update.put("adobeApplicationVersion", MainApplication.VIEWER_VERSION.toString());

            initData.put("update", update);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            initData = null;
        }

        return initData;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            String method = action.data.getString("method");
            if(method.equals("canOpenURL")) {
                // Both keys are read with getString, so a missing one throws and is logged as
                // "Method not found". If either value is empty, no reply is sent at all, and the
                // caller's callback never fires.
                String urlToOpen = action.data.getString("url");
                String callbackId = action.data.getString("callbackId");
                if (!Strings.isNullOrEmpty(urlToOpen) && !Strings.isNullOrEmpty(callbackId)) {
                    // The reply has no "path", only the echoed callback ID and a boolean, for
                    // example {"update":{"callbackId":"7","urlCanBeOpened":true}}.
                    JSONObject jsonToSend = new JSONObject();
                    JSONObject update = new JSONObject();

                    update.put("callbackId", callbackId);
                    update.put("urlCanBeOpened", canUrlBeOpened(urlToOpen));

                    jsonToSend.put("update", update);

                    sendUpdate(jsonToSend);
                }
            } else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    /**
     * Any exception from parsing or from the intent check yields false, so the reply always
     * carries a boolean.
     */
    private boolean canUrlBeOpened(String url) {
        try {
            Uri uriToOpen = Uri.parse(url);
            return _externalIntentHandler.canHandleUri(uriToOpen);
        } catch (Exception e) {
            return false;
        }
    }

}
