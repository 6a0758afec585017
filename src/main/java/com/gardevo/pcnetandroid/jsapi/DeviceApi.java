/*
 * Reports device and network facts to JavaScript as "deviceService". getInitJson sends a single
 * snapshot of the device ID, OS, device name, purchasing availability and network state.
 * onActivate then subscribes to NetworkUtils' network-changed signal, so each change pushes an
 * update carrying only networkType and isOnline.
 */
package com.gardevo.pcnetandroid.jsapi;

import android.net.NetworkInfo;
import android.os.Build;

import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.purchasing.PurchasingServiceFactory;
import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.utils.DeviceUtils;
import com.gardevo.pcnetandroid.utils.NetworkType;
import com.gardevo.pcnetandroid.utils.NetworkUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DeviceApi extends JsApiService {

    DeviceUtils _deviceUtils;
    NetworkUtils _networkUtils;
    PurchasingServiceFactory _purchasingServiceFactory;

    @Inject
    DeviceApi(DeviceUtils deviceUtils, NetworkUtils networkUtils,
              PurchasingServiceFactory purchasingServiceFactory) {
        _deviceUtils = deviceUtils;
        _networkUtils = networkUtils;
        _purchasingServiceFactory = purchasingServiceFactory;
    }

    /**
     * Stays null until onActivate creates the handler and adds it to the network signal.
     */
    private Signal.Handler<NetworkInfo> _networkChangeHandler = null;

    /*********************************************
     *
     * JsApiService Interface
     *
     ********************************************/

    @Override
    public String getName() {
        return "deviceService";
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject initData;
        try {
            initData = new JSONObject();
            JSONObject update = new JSONObject();

            initData.put("path", getName());

            update.put("deviceId", _deviceUtils.getDeviceId());
            update.put("os", "Android " + Build.VERSION.RELEASE);
            update.put("deviceName", _deviceUtils.getDeviceName());
            // True exactly when the factory returns a non-null purchasing service at init time;
            // later changes are not pushed.
            update.put("isPurchasingEnabled", (_purchasingServiceFactory.getPurchasingService() != null));
            update.put("isOnline", _networkUtils.isOnline());
            update.put(
                    "networkType",
                    NetworkType.getNetworkType(_networkUtils.getNetworkInfo()).toString()
            );
            // The visitor-ID key reuses the device ID, so both keys always carry the same value.
            update.put("omnitureVisitorId", _deviceUtils.getDeviceId());

            initData.put("update", update);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            initData = null;
        }
        return initData;
    }

    @Override
    public JSONObject onActivate() {
        // Add event listener for network changes
        _networkChangeHandler = new Signal.Handler<NetworkInfo>() {
            @Override
            public void onDispatch(NetworkInfo value) {
                JSONObject updateJson = new JSONObject();
                JSONObject update = new JSONObject();

                // A null NetworkInfo counts as offline, as does one that is not connected. In that
                // case the type is forced to UNKNOWN instead of being derived, so JavaScript never
                // sees a concrete type while offline.
                boolean isOnline = false;
                if (value != null) {
                    if(value.isConnected()) {
                        isOnline = true;
                    }
                }

                try {
                    update.put(NETWORK_TYPE, isOnline ? NetworkType.getNetworkType(value).toString() : NetworkType.UNKNOWN.toString());
                    update.put(IS_ONLINE, isOnline);
                    updateJson.put("update", update);
                } catch (JSONException e) {
                    // The update is still sent after a JSONException, so JavaScript may receive an
                    // object with a missing or empty "update".
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
                 sendUpdate(updateJson);
            }
        };

        _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);

        return super.onActivate();

    }

    /**
     * The same key strings appear literally in getInitJson, so the init snapshot and later network
     * updates use matching field names.
     */
    final static String NETWORK_TYPE = "networkType";
    final static String IS_ONLINE = "isOnline";
}
