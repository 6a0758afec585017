/*
 * Exposes sign-in state to JavaScript as "authenticationService". The init payload and later
 * updates carry an "update" object holding the token and, for state changes, isUserAuthenticated
 * and userName. onActivate subscribes to the provider's authentication-changed signal and, when
 * the provider is an EntitlementService, to its token-changed signal, so each dispatch pushes a
 * fresh snapshot through sendUpdate. call handles only displaySignIn, which opens the sign-in
 * screen on the current LibraryActivity.
 */
package com.gardevo.pcnetandroid.jsapi;

import android.app.Activity;

import com.gardevo.pcnetandroid.LibraryActivity;
import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.auth.AuthenticationProvider;
import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.entitlement.EntitlementService;
import com.gardevo.pcnetandroid.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AuthenticationApi extends JsApiService {

    private AuthenticationProvider _authenticationProvider;


    /**
     * Held in fields; they stay null until onActivate creates and registers them.
     */
    private Signal.Handler<Boolean> _authenticationChangedHandler = null;
    private Signal.Handler<String> _tokenChangedHandler = null;

    @Inject
    AuthenticationApi(AuthenticationProvider authenticationProvider) {
        _authenticationProvider = authenticationProvider;
    }

    /*********************************************
     *
     * JsApiService Interface
     *
     ********************************************/

    @Override
    public String getName() {
        return "authenticationService";
    }

    /**
     * Both handlers are added to their signals before the call to the base onActivate, whose
     * result is returned as is.
     */
    @Override
    public JSONObject onActivate() {
        // Add event listeners for authentication service
        _authenticationChangedHandler = new Signal.Handler<Boolean>() {
            @Override
            public void onDispatch(Boolean value) {
                try {
                    // A null path means the "path" key is left out of pushed updates. The token
                    // and user name are read fresh from the provider, not from the signal.
                    sendUpdate(getUpdateJson(null, value));
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        };

        _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);

        // Only an EntitlementService supplies a token and user name, so other providers get no
        // token listener.
        if(_authenticationProvider instanceof EntitlementService) {

            // Add event listeners for token
            _tokenChangedHandler = new Signal.Handler<String>() {
                @Override
                public void onDispatch(String value) {
                    try {
                        // The token string passed by the signal is ignored; getTokenUpdateJson
                        // reads the current token and sends it without isUserAuthenticated or
                        // userName.
                        sendUpdate(getTokenUpdateJson(null));
                    } catch (JSONException e) {
                        DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                    }
                }
            };

            ((EntitlementService)_authenticationProvider).getTokenChangedSignal().add(_tokenChangedHandler);
        }

        return super.onActivate();
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject initData;
        try {
            // With a provider that is not an EntitlementService and a signed-in user, this yields
            // {"path":"authenticationService","update":{"isUserAuthenticated":true,"userName":"","token":""}}.
            initData = getUpdateJson(getName(), _authenticationProvider.isAuthenticated());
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
            // Method names other than displaySignIn are ignored without the warning the other
            // services log.
            if(method.equals("displaySignIn")) {
                // Are we already logged in?
                if(_authenticationProvider.isAuthenticated() == false)
                {
                    // The request is dropped unless the foreground activity is a LibraryActivity.
                    // runOnUiThread makes showAuthentication run on the UI thread whatever thread
                    // call runs on.
                    Activity currentActivity = MainApplication.getCurrentActivity();
                    if(currentActivity instanceof LibraryActivity) {
                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((LibraryActivity)currentActivity).showAuthentication();
                            }
                        });
                    }
                }
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    /*********************************************
     *
     * Helper Methods
     *
     ********************************************/
    private JSONObject getTokenUpdateJson(String path) throws JSONException {
        return getUpdateJson(path, null);
    }

    /**
     * Builds {"path":path,"update":{...}}. org.json's put with a null value leaves the key out, so
     * updates built with a null path carry no "path" key.
     */
    private JSONObject getUpdateJson(String path, Boolean isAuthenticated) throws JSONException {
        JSONObject init = new JSONObject();
        JSONObject update = new JSONObject();

        String token = null;
        String userName = null;

        if(_authenticationProvider instanceof EntitlementService) {
            EntitlementService service = (EntitlementService)_authenticationProvider;
            token = service.getToken();
            userName = service.getUserName();
        }

        init.put("path", path);

        // A null isAuthenticated marks a token-only update, so the user name is sent only together
        // with the sign-in flag.
        if (isAuthenticated != null) {
            update.put("isUserAuthenticated", isAuthenticated);
            update.put("userName", userName == null ? "" : userName);
        }
        // The token key is always present and is "" when the provider has no token.
        update.put("token", token == null ? "" : token);
        init.put("update", update);

        return init;
    }



}
