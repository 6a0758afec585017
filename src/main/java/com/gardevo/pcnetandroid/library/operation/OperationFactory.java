/*
 * Each create method asks an injected provider for an operation, runs its postConstruct, and then
 * gives it what it works on: an owner, credentials, a purchase or a folio. The setters always run
 * after postConstruct, so they act on an operation that has already been set up. SignIn sets its
 * own owner inside postConstruct, so createSignIn sets no owner. Subscribe does not, so
 * createSubscribe has to set one. The factory does not run the operations; it only returns them.
 */
package com.gardevo.pcnetandroid.library.operation;

import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.model.Folio;
import com.gardevo.pcnetandroid.purchasing.PurchasingService;
import com.gardevo.pcnetandroid.signal.Signal;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Makes operations from the graph, then runs their postConstruct.
 */
@Singleton
public class OperationFactory {
    /**
     * Providers are injected rather than instances so that each create call can ask the graph for
     * its own operation object. Unscoped types give a new instance on every get.
     */
    @Inject
    Provider<LibraryUpdate> _libraryUpdateProvider;
    @Inject
    Provider<SignIn> _signInProvider;
    @Inject
    Provider<SignOut> _signOutProvider;
    @Inject
    Provider<Subscribe> _subscribeProvider;
    @Inject
    Provider<FolioDownload> _folioDownloadProvider;

    @Inject
    public OperationFactory() {
    }

    public LibraryUpdate createUpdate(LibraryModel libraryModel) {
        LibraryUpdate update = _libraryUpdateProvider.get();
        update.postConstruct();
        update.setOwner(libraryModel);
        return update;
    }

    /**
     * The completion handler, when given, is told once the sign-in has ended.
     */
    public SignIn createSignIn(String username, String password, Signal.Handler<Operation<Void>> completionHandler) {
        SignIn signIn = _signInProvider.get();
        signIn.postConstruct();
        signIn.setCredentials(username, password);
        // A null handler is skipped, so no listener is added to the removed signal.
        if (completionHandler != null) {
            signIn.getRemovedSignal().addOnce(completionHandler);
        }
        return signIn;
    }

    public SignOut createSignOut() {
        SignOut signOut = _signOutProvider.get();
        signOut.postConstruct();
        return signOut;
    }

    /**
     * Subscribe does not override postConstruct, so the library model given here is the only owner
     * it gets.
     */
    public Subscribe createSubscribe(LibraryModel libraryModel, String productId, PurchasingService.PurchaseResponse purchaseResponse) {
        Subscribe subscribe = _subscribeProvider.get();
        subscribe.postConstruct();
        subscribe.setOwner(libraryModel);
        subscribe.setPurchase(productId, purchaseResponse);
        return subscribe;
    }

    public FolioDownload createDownload(Folio folio) {
        FolioDownload download = _folioDownloadProvider.get();
        download.postConstruct();
        download.setFolio(folio);
        return download;
    }
}
