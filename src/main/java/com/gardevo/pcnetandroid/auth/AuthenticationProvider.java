/*
 * Sign-in state and sign-out; the graph supplies EntitlementService for this type.
 */
package com.gardevo.pcnetandroid.auth;

import com.gardevo.pcnetandroid.signal.Signal;

public interface AuthenticationProvider {
    boolean isAuthenticated();

    void logout();

    /**
     * Dispatches the new signed-in state.
     */
    Signal<Boolean> getAuthenticationChangedSignal();
}
