/*
 * Keeps the signed-in account in the private shared preferences file "entitlement" as a token and
 * a user name; a stored token means signed in. signIn asks DirectEntitlementService for a token
 * and stores it with the user name, and logout clears both. Both changes go through setAccount,
 * which commits the preferences and then dispatches the new token and the new signed-in state on
 * two signals. getEntitlements sends a GET to the configured endpoint's /entitlements path, with
 * the token as authToken, and parses the XML reply with EntitlementParser.
 */
package com.gardevo.pcnetandroid.entitlement;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardevo.pcnetandroid.auth.AuthenticationProvider;
import com.gardevo.pcnetandroid.configuration.SettingsService;
import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.entitlement.exceptions.EntitlementException;
import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.signal.SignalFactory;
import com.gardevo.pcnetandroid.utils.HttpUtils;
import com.gardevo.pcnetandroid.utils.UriUtils;
import com.google.common.base.Strings;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Signs in against the entitlement server and keeps the account's token and user name in the
 * app's preferences; asks the server for the account's entitlements.
 */
@Singleton
public class EntitlementService implements AuthenticationProvider {
    private static final String PREFERENCE_TOKEN = "token";
    private static final String PREFERENCE_USER_NAME = "userName";

    private final DirectEntitlementService _directEntitlementService;
    private final EntitlementParser _entitlementParser;
    private final HttpUtils _httpUtils;
    private final SettingsService _settingsService;
    private final SharedPreferences _preferences;
    private final SignalFactory.SignalImpl<Boolean> _authenticationChangedSignal;
    private final SignalFactory.SignalImpl<String> _tokenChangedSignal;

    @Inject
    public EntitlementService(Context context, SignalFactory signalFactory, DirectEntitlementService directEntitlementService,
                              EntitlementParser entitlementParser, HttpUtils httpUtils, SettingsService settingsService) {
        _directEntitlementService = directEntitlementService;
        _entitlementParser = entitlementParser;
        _httpUtils = httpUtils;
        _settingsService = settingsService;
        // getToken and getUserName read this file on every call, so the stored entries are the
        // only account state.
        _preferences = context.getSharedPreferences("entitlement", Context.MODE_PRIVATE);
        _authenticationChangedSignal = signalFactory.createSignal();
        _tokenChangedSignal = signalFactory.createSignal();
    }

    public String getToken() {
        return _preferences.getString(PREFERENCE_TOKEN, null);
    }

    public String getUserName() {
        return _preferences.getString(PREFERENCE_USER_NAME, null);
    }

    @Override
    public boolean isAuthenticated() {
        // Only the presence of a token counts. signIn never stores an empty one, and sign-out
        // removes the key.
        return getToken() != null;
    }

    /**
     * Keeps the token when the server hands one out; the response tells the caller why not.
     */
    public DirectEntitlementResponse signIn(String userName, String password) throws Exception {
        DirectEntitlementResponse response = _directEntitlementService.getToken(userName, password);
        // A null or empty token leaves the stored account untouched, so a rejected sign-in keeps
        // any earlier account. The caller reads the reason from the response.
        if (!Strings.isNullOrEmpty(response.token)) {
            setAccount(response.token, userName);
        }
        return response;
    }

    @Override
    public void logout() {
        // The guard keeps the signals from firing when nobody is signed in.
        if (isAuthenticated()) {
            setAccount(null, null);
        }
    }

    @Override
    public Signal<Boolean> getAuthenticationChangedSignal() {
        return _authenticationChangedSignal;
    }

    public Signal<String> getTokenChangedSignal() {
        return _tokenChangedSignal;
    }

    /**
     * The entitlements of the signed-in account; signed out, the server lists none.
     */
    public List<Entitlement> getEntitlements() throws EntitlementException {
        String url = _settingsService.getString("Endpoints/DirectEntitlement");
        if (Strings.isNullOrEmpty(url)) {
            // Checked before any connection is made, so a missing setting fails fast.
            throw new EntitlementException("The direct entitlement endpoint setting is empty");
        }
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        String token = getToken();
        // Without a token, the request goes out with no query parameters.
        if (token != null) {
            parameters.add(new BasicNameValuePair("authToken", token));
        }
        List<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("Accept", "application/xml"));
        HttpURLConnection connection = null;
        try {
            connection = _httpUtils.createConnection(UriUtils.combinePathParts(url, "/entitlements"), parameters, null, headers, null, "GET", 0L);
            int responseCode = connection.getResponseCode();
            // Any code HttpUtils does not count as success, for example 401 or 500, becomes an
            // EntitlementException that includes the code.
            if (!HttpUtils.isHttpSuccessful(responseCode)) {
                throw new EntitlementException("Unsuccessful response code " + responseCode + " from the entitlement server");
            }
            // The parser closes the stream itself. The finally block then disconnects on success
            // and on every failure.
            return _entitlementParser.parseEntitlements(connection.getInputStream());
        } catch (IOException e) {
            throw new EntitlementException(e);
        } catch (EntitlementParserException e) {
            throw new EntitlementException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void setAccount(String token, String userName) {
        // commit writes synchronously before the signals fire, so listeners calling getToken see
        // the new value. putString with null removes the key, which is how sign-out clears both
        // entries.
        _preferences.edit().putString(PREFERENCE_TOKEN, token).putString(PREFERENCE_USER_NAME, userName).commit();
        DpsLog.i(DpsLogCategory.AUTHENTICATION, "Signed %s", token == null ? "out" : "in as " + userName);
        // The token signal fires first, then the boolean. Sign-in dispatches the token and true;
        // sign-out dispatches null and false.
        _tokenChangedSignal.dispatch(token);
        _authenticationChangedSignal.dispatch(token != null);
    }
}
