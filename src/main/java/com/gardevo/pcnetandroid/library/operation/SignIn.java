/*
 * Checks the credentials with the entitlement service, then matches every entitlement against
 * every folio in the library model by product id. Each match copies the entitlement type and
 * subscriber fields onto that folio, using the operation's key. setCredentials must run before
 * doWork, because doWork reads the stored username and password.
 */
package com.gardevo.pcnetandroid.library.operation;

import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.entitlement.DirectEntitlementResponse;
import com.gardevo.pcnetandroid.entitlement.Entitlement;
import com.gardevo.pcnetandroid.entitlement.EntitlementService;
import com.gardevo.pcnetandroid.entitlement.exceptions.EntitlementException;
import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.model.Folio;
import com.gardevo.pcnetandroid.model.vo.FolioDescriptor;
import com.google.common.base.Strings;

import java.util.List;

import javax.inject.Inject;

/**
 * Signs in, then writes the account's entitlements onto the folios with their product ids and
 * saves the library. A refused sign-in ends in an EntitlementException, kept as the error. An
 * entitlement list that cannot be read is logged, and the account stays signed in.
 */
public class SignIn extends Operation<Void> {
    @Inject
    EntitlementService _entitlementService;
    @Inject
    LibraryModel _libraryModel;

    private String _username;
    private String _password;

    @Inject
    SignIn() {
        super(true);
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // The library model is the owner, so the _key used below comes from the library model.
        // Folio.checkKey accepts that key as well as the folio's own.
        setOwner(_libraryModel);
    }

    void setCredentials(String username, String password) {
        _username = username;
        _password = password;
    }

    @Override
    protected void doWork() throws Throwable {
        DirectEntitlementResponse response = _entitlementService.signIn(_username, _password);
        // A response without a token, whether null or empty, counts as a refusal. Nothing in the
        // library is touched in that case.
        if (Strings.isNullOrEmpty(response.token)) {
            throw new EntitlementException("Sign in refused: " + response.httpResponseCode + " " + response.errorCode);
        }

        boolean foliosUpdated = false;
        List<Entitlement> entitlements;
        try {
            entitlements = _entitlementService.getEntitlements();
        } catch (EntitlementException exception) {
            DpsLog.e(DpsLogCategory.AUTHENTICATION, exception, "exception while trying to get entitlements.");
            // Returning normally, rather than rethrowing, keeps the sign-in successful while
            // leaving every folio unchanged and unsaved.
            return;
        }
        for (Folio folio : _libraryModel.getFolios().values()) {
            for (Entitlement entitlement : entitlements) {
                // Entitlements with a null product id are skipped. A folio with a null product id
                // never matches, because equals(null) is false.
                if (entitlement.productId != null && entitlement.productId.equals(folio.getProductId())) {
                    FolioDescriptor descriptor = new FolioDescriptor();
                    descriptor.id = folio.getId();
                    // These values are turned from null into "" because Folio.change treats a null
                    // value as "keep the old one". An empty string overwrites a stale value; for
                    // example, an old subscriberId "s1" becomes "" when the entitlement has none.
                    descriptor.entitlementType = Strings.nullToEmpty(entitlement.type);
                    descriptor.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
                    descriptor.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);
                    // The |= keeps the flag true once any folio has changed. A folio that matches
                    // two entitlements is updated twice, and the later entitlement's values win.
                    foliosUpdated |= folio.updateWith(_key, descriptor);
                }
            }
        }
        // The library is only saved when at least one folio actually changed.
        if (foliosUpdated) {
            _libraryModel.persist();
        }
    }
}
