/*
 * Holds the library state: folios and subscriptions are loaded lazily from their DAOs into
 * signaling maps, and changes to that state require a modification key. The update, signIn,
 * signOut and subscribe methods start operations from the injected OperationFactory on the
 * background executor, but only while no state-changing operation is registered. registerOperation
 * gives a state-changing operation the current key, and operationComplete clears it and swaps in a
 * fresh key. Changes to isSignedIn, isCurrentlySubscribed and currentStateChangingOperation go out
 * through the changed signal. Most state is guarded by the instance lock, and each lazy load is
 * also guarded by the lock of its loaded flag.
 */
package com.gardevo.pcnetandroid.library.model;

import com.gardevo.pcnetandroid.auth.AuthenticationProvider;
import com.gardevo.pcnetandroid.configuration.SettingsService;
import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.library.operation.LibraryUpdate;
import com.gardevo.pcnetandroid.library.operation.Operation;
import com.gardevo.pcnetandroid.library.operation.OperationFactory;
import com.gardevo.pcnetandroid.library.operation.OperationOwner;
import com.gardevo.pcnetandroid.library.operation.SignIn;
import com.gardevo.pcnetandroid.library.operation.SignOut;
import com.gardevo.pcnetandroid.library.operation.Subscribe;
import com.gardevo.pcnetandroid.model.Folio;
import com.gardevo.pcnetandroid.model.FolioFactory;
import com.gardevo.pcnetandroid.model.PropertyChange;
import com.gardevo.pcnetandroid.model.Subscription;
import com.gardevo.pcnetandroid.persistence.PersistenceManager;
import com.gardevo.pcnetandroid.purchasing.PurchasingService;
import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.signal.SignalFactory;
import com.gardevo.pcnetandroid.signal.collection.SignalingHashMap;
import com.gardevo.pcnetandroid.signal.collection.SignalingMap;
import com.gardevo.pcnetandroid.utils.AssetUtils;
import com.gardevo.pcnetandroid.utils.ModificationKey;
import com.gardevo.pcnetandroid.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance per object graph, so every consumer shares the same maps, key and current
 * operation.
 */
@Singleton
public class LibraryModel implements OperationOwner {
    @Inject
    FolioFactory _folioFactory;
    @Inject
    SettingsService _settingsService;
    @Inject
    PersistenceManager _persistenceManager;
    @Inject
    OperationFactory _operationFactory;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    SignalFactory _signalFactory;
    @Inject
    AssetUtils _assetUtils;

    /**
     * validateKey compares against this by identity. operationComplete replaces it, so a key
     * handed to a finished operation stops validating.
     */
    protected ModificationKey                                   _modificationKey         = new ModificationKey();
    /**
     * Keyed by operation id; every registered operation stays here until operationComplete removes
     * it.
     */
    protected final SignalingHashMap<String, Operation<?>>      _currentOperations       = new SignalingHashMap<String, Operation<?>>();
    /**
     * At most one at a time; while non-null, update, signIn, signOut and subscribe start nothing
     * and return null.
     */
    protected Operation<?>                                      _currentStateChangingOperation = null;

    /**
     * Set to true before the first load runs and never reset, so the DAO read happens at most
     * once, even if it fails partway.
     */
    private AtomicBoolean _haveLoadedFolios = new AtomicBoolean(false);
    protected AtomicBoolean _haveLoadedSubscriptions = new AtomicBoolean(false);

    /**
     * Keyed by folio id; filled by the first _getFolios call and changed only through the keyed
     * add and remove methods.
     */
    private final SignalingHashMap<String, Folio> _folios
            = new SignalingHashMap<String, Folio>();
    /**
     * Keyed by each subscription's hash key, so a subscription with an existing key replaces the
     * stored one.
     */
    private final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription>   _subscriptions       = new SignalingHashMap<Subscription.SubscriptionHashKey, Subscription>();
    private String                                              _serverLastModifiedDate           = null;

    /**
     * The subscription that refreshIsCurrentlySubscribed last chose; the model listens to its
     * changed signal while it is active.
     */
    private Subscription _activeSubscription = null;

    /**
     * Added once to a cancelled LibraryUpdate's removed signal, so the sign-out requested during
     * that update runs after the update is gone.
     */
    private final Signal.Handler<Operation<Void>> _chainedSignOutHandler = new Signal.Handler<Operation<Void>>() {
        @Override
        public void onDispatch(final Operation<Void> operation) {
            _signOut();
        }
    };

    /**
     * Only endDate changes matter, because refreshIsCurrentlySubscribed picks the active
     * subscription by a null end date; each endDate entry in the list triggers a refresh.
     */
    private final Signal.Handler<List<PropertyChange<Subscription>>> _subscriptionChangedHandler = new Signal.Handler<List<PropertyChange<Subscription>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Subscription>> changeList) {
            for(PropertyChange<Subscription> change : changeList) {
                if(change.getPropertyName().equals("endDate")) {
                    refreshIsCurrentlySubscribed();
                }
            }
        }
    };

    /**
     * Re-dispatches the authentication change as an isSignedIn property change; the old value is
     * taken as the negation of the new one.
     */
    private final Signal.Handler<Boolean> _authenticationChangedHandler = new Signal.Handler<Boolean>() {
        @Override
        public void onDispatch(final Boolean isSignedIn) {
            _changedSignal.dispatch(PropertyChange.createList(LibraryModel.this, "isSignedIn", !isSignedIn, isSignedIn));
        }
    };

    /**
     * Built from the constructor argument, not the injected _signalFactory field, because the
     * adapter injects fields only after the constructor returns.
     */
    private final SignalFactory.SignalImpl<List<PropertyChange<LibraryModel>>> _changedSignal;
    final AuthenticationProvider _authenticationProvider;

    @Inject
    public LibraryModel(final SignalFactory signalFactory,
                        final AuthenticationProvider authenticationProvider) {
        super();

        // Must be assigned before the auth handler is registered, since that handler dispatches on
        // this signal.
        _changedSignal = signalFactory.createSignal();

        _authenticationProvider = authenticationProvider;
        // Field initializers run before this constructor body, so the handler is already non-null
        // here.
        _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);
    }

    /**
     * Returns the live map rather than a copy, so callers can observe later additions and removals
     * through its signals.
     */
    public SignalingMap<String, Folio> getFolios() {
        SignalingHashMap<String,Folio> folios;
        try {
            folios = _getFolios();
        } catch (SQLException ex) {
            DpsLog.e(DpsLogCategory.DATABASE, ex, "There was a problem accessing the Database");
            folios = _folios;
        }
        return folios;
    }

    private SignalingHashMap<String, Folio> _getFolios() throws SQLException {
        // The flag lock makes concurrent first callers wait until loading is finished, and
        // getAndSet lets only one of them load.
        synchronized (_haveLoadedFolios) {
            if (!_haveLoadedFolios.getAndSet(true)) {
                // The instance lock keeps the load from interleaving with put and remove calls
                // from the keyed methods.
                synchronized (this) {
                    try {
                        for (final Folio folio : Folio.getDao()) {
                            // A folio is kept if it should persist or has an installed version;
                            // for example, shouldPersist false with version -1 is unpersisted and
                            // dropped.
                            if(folio.shouldPersist() || folio.getInstalledVersion() > -1) {
                                _folios.put(folio.getId(), folio);    
                            } else {
                                folio.unpersist();
                            }
                        }
                    } catch (SQLException ex) {
                        // An error here is logged, the map stays partly filled, and the flag stays
                        // true, so the load is not retried.
                        DpsLog.e(DpsLogCategory.DATABASE, ex, "There was a problem accessing the Database");
                    }
                }
            }
        }
        return _folios;
    }
    
    public SignalingMap<Subscription.SubscriptionHashKey, Subscription> getSubscriptions() {
        return _getSubscriptions();
    }

    private SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _getSubscriptions() {
        // Same once-only loading as _getFolios, using the subscriptions flag.
        synchronized (_haveLoadedSubscriptions) {
            if(!_haveLoadedSubscriptions.getAndSet(true)) {
                try {
                    synchronized (this) {
                        for(final Subscription subscription : Subscription.getDao()) {
                            _subscriptions.put(subscription.getHashKey(), subscription);
                        }
                        // The nested _getSubscriptions call re-enters locks this thread already
                        // holds and returns at once, because the flag is already set.
                        refreshIsCurrentlySubscribed();
                    }
                } catch(SQLException ex) {
                    DpsLog.e(DpsLogCategory.DATABASE, ex, "There was a problem accessing the Database");
                }
            }
        }
        return _subscriptions;
    }
    
    public Signal<List<PropertyChange<LibraryModel>>> getChangedSignal() {
        return _changedSignal;
    }

    /**
     * Builds a keyed map first, so two folios with the same id collapse to the last one, and the
     * stored folio with that id is replaced.
     */
    public void addFolios(final ModificationKey key, final List<Folio> folios) {
        if (!validateKey(key)) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

        try {
            final Map<String, Folio> foliosToAdd = new HashMap<String, Folio>();
            for (final Folio folio : folios) {
                foliosToAdd.put(folio.getId(), folio);

            }
            // Forces the database load before adding, so the loaded entries cannot later overwrite
            // the folios added here.
            final SignalingHashMap<String, Folio> folioMap = _getFolios();
            synchronized (this) {
                folioMap.putAll(foliosToAdd);
            }
        } catch (SQLException ex) {
            DpsLog.e(DpsLogCategory.DATABASE, ex, "There was a problem accessing the Database");
        }
    }

    /**
     * Accepts either the model's current key or a key that every listed folio validates; for
     * example, an empty list with a non-model key leaves validated false and throws.
     */
    public void removeFolios(final ModificationKey key, final List<Folio> folios) {
        boolean validated = validateKey(key);
        if (!validated) {
            // Without the model key, every folio must accept the key
            for (final Folio folio : folios) {
                validated = folio.validateKey(key);
                if (!validated) {
                    break;
                }
            }
        }
        if (!validated) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

        try {
            final List<String> ids = new ArrayList<String>();
            for (final Folio folio : folios) {
                ids.add(folio.getId());
            }
            final SignalingHashMap<String, Folio> folioMap = _getFolios();
            synchronized (this) {
                folioMap.removeAll(ids);
            }
        } catch (SQLException ex) {
            DpsLog.e(DpsLogCategory.DATABASE, ex, "There was a problem accessing the Database");
        }
    }

    /**
     * Requires the current key; subscriptions sharing a hash key collapse to the last one before
     * being merged.
     */
    public void addSubscriptions(final ModificationKey key, final List<Subscription> subscriptions) {
        if(!validateKey(key)) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

        final Map<Subscription.SubscriptionHashKey, Subscription> subscriptionsToAdd = new HashMap<Subscription.SubscriptionHashKey, Subscription>();
        for(final Subscription subscription : subscriptions) {
            subscriptionsToAdd.put(subscription.getHashKey(), subscription);
        }

        final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptionsWrapper = _getSubscriptions();
        synchronized (this) {
            subscriptionsWrapper.putAll(subscriptionsToAdd);

            // Re-evaluates the active subscription so isCurrentlySubscribed reflects the newly
            // added entries.
            refreshIsCurrentlySubscribed();
        }
    }

    public void removeSubscriptions(final ModificationKey key, final List<Subscription> subscriptions) {
        if(!validateKey(key)) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

        final List<Subscription.SubscriptionHashKey> subscriptionIds = new ArrayList<Subscription.SubscriptionHashKey>();
        for(final Subscription subscription : subscriptions) {
            subscriptionIds.add(subscription.getHashKey());
        }

        final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptionsWrapper = _getSubscriptions();
        synchronized (this) {
            subscriptionsWrapper.removeAll(subscriptionIds);

            // Removing the active subscription, or its key, clears it here and dispatches
            // isCurrentlySubscribed false.
            refreshIsCurrentlySubscribed();
        }
    }

    /**
     * Returns null if a state-changing operation is already current, or if start reports a double
     * start; otherwise returns the running update, with this model as its owner.
     */
    public LibraryUpdate update() {
        LibraryUpdate update = null;
        if(getCurrentStateChangingOperation() == null) {
            update = _operationFactory.createUpdate(this);
            try {
                update.start(_executor);
            } catch(Operation.DoubleStartException ex) {
                DpsLog.w(DpsLogCategory.MODEL, ex, "Unexpected double start");

                update = null;
            }
        }
        return update;
    }

    /**
     * Same gate as update: returns null while another state-changing operation is current, or
     * after a double start.
     */
    public SignIn signIn(final String username, final String password) {
        SignIn signIn = null;
        if(getCurrentStateChangingOperation() == null) {
            signIn = _operationFactory.createSignIn(username, password, null);
            try {
                signIn.start(_executor);
            } catch(Operation.DoubleStartException ex) {
                DpsLog.w(DpsLogCategory.MODEL, ex, "Unexpected double start");

                signIn = null;
            }
        }
        return signIn;
    }

    /**
     * With nothing current, signs out now. With a LibraryUpdate current, it cancels the update and
     * returns null, and the sign-out runs after the update is removed. With any other operation
     * current, it does nothing and returns null.
     */
    public SignOut signOut() {
        SignOut signOut = null;
        final Operation<?> currentOperation = getCurrentStateChangingOperation();
        if(currentOperation == null) {
            signOut = _signOut();
        } else if (currentOperation instanceof LibraryUpdate) {
            ((LibraryUpdate)currentOperation).getRemovedSignal().addOnce(_chainedSignOutHandler);
            currentOperation.cancel();
        }
        return signOut;
    }

    /**
     * Checks for a current operation again because it also runs from the chained handler, after
     * the cancelled update has finished.
     */
    private SignOut _signOut() {
        SignOut signOut = null;
        if(getCurrentStateChangingOperation() == null) {
            signOut = _operationFactory.createSignOut();
            try {
                signOut.start(_executor);
            } catch(Operation.DoubleStartException ex) {
                DpsLog.w(DpsLogCategory.MODEL, ex, "Unexpected double start");

                signOut = null;
            }
        }
        return signOut;
    }

    /**
     * On a double start the operation is still returned; update, signIn and signOut return null in
     * that case.
     */
    public Subscribe subscribe(final String productId, final PurchasingService.PurchaseResponse purchaseResponse) {
        Subscribe subscribe = null;
        if(getCurrentStateChangingOperation() == null) {
            subscribe = _operationFactory.createSubscribe(this, productId, purchaseResponse);
            try {
                subscribe.start(_executor);
            } catch(Operation.DoubleStartException ex) {
                DpsLog.w(DpsLogCategory.MODEL, ex, "Unexpected double start");
            }
        }
        return subscribe;
    }

    /**
     * Identity comparison; the field is never null, so a null key never validates.
     */
    public synchronized boolean validateKey(final ModificationKey key) {
        return key == _modificationKey;
    }

    public synchronized Operation<?> getCurrentStateChangingOperation() {
        return _currentStateChangingOperation;
    }

    /**
     * Operations that are not state-changing are only tracked. A state-changing one throws if
     * another is already current; otherwise it receives the key, and a change is dispatched while
     * the instance lock is still held.
     */
    @Override
    public synchronized void registerOperation(Operation<?> operation) {
        List<PropertyChange<LibraryModel>> changeList = null;

        if(operation.isStateChanging()) {
            if(_currentStateChangingOperation != null)
                throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");

            _currentStateChangingOperation = operation;
            _currentStateChangingOperation.provideKey(_modificationKey);
            changeList = PropertyChange.createList(this, "currentStateChangingOperation", null, _currentStateChangingOperation);
        }

        _currentOperations.put(operation.getId(), operation);

        if(changeList != null) {
            _changedSignal.dispatch(changeList);
        }
    }

    /**
     * When the completing operation is the current state-changing one, the slot is cleared and a
     * new key is made, so the old key fails validateKey from then on. A change from that operation
     * to null is then dispatched.
     */
    @Override
    public synchronized void operationComplete(Operation<?> operation) {
        _currentOperations.remove(operation.getId());

        if(_currentStateChangingOperation == operation) {
            _currentStateChangingOperation = null;
            _modificationKey = new ModificationKey();

            final List<PropertyChange<LibraryModel>> changeList = PropertyChange.createList(this, "currentStateChangingOperation", operation, null);

            _changedSignal.dispatch(changeList);
        }
    }

    public synchronized String getServerLastModifiedDate() {
        return _serverLastModifiedDate;
    }

    /**
     * The key is checked before taking the lock; the date is stored as given, including null.
     */
    public void setServerLastModifiedDate(final ModificationKey key, final String date) {
        if(!validateKey(key)) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

        synchronized (this) {
            _serverLastModifiedDate = date;
        }
    }

    public boolean isSignedIn() {
        return _authenticationProvider.isAuthenticated();
    }

    /**
     * Triggers the lazy load first so the answer reflects stored subscriptions, then reads the
     * active subscription without the instance lock.
     */
    public boolean isCurrentlySubscribed() {
        if(!_haveLoadedSubscriptions.get()) {
            _getSubscriptions();
        }

        return _activeSubscription != null;
    }

    /**
     * Picks the first subscription in map iteration order with a null end date and moves the
     * endDate listener onto it. If none has a null end date, it clears the active one. Example:
     * active A gets an end date, the handler calls this method, no subscription qualifies, A is
     * cleared, and isCurrentlySubscribed false is dispatched.
     */
    private void refreshIsCurrentlySubscribed() {
        final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptionsWrapper = _getSubscriptions();

        boolean changed = false;
        boolean isCurrentlySubscribed = false;
        synchronized(this) {
            for(final Subscription subscription : subscriptionsWrapper.values()) {
                if(subscription.getEndDate() == null) {
                    if(_activeSubscription != subscription) {
                        if(_activeSubscription != null) {
                            _activeSubscription.getChangedSignal().remove(_subscriptionChangedHandler);
                        }

                        _activeSubscription = subscription;
                        _activeSubscription.getChangedSignal().add(_subscriptionChangedHandler);
                        isCurrentlySubscribed = true;
                        changed = true;
                    } else {
                        isCurrentlySubscribed = true;
                    }
                    break;
                }
            }

            if(!isCurrentlySubscribed && _activeSubscription != null) {
                _activeSubscription = null;
                changed = true;
            }
        }

        // Dispatched outside the instance lock; the old value is assumed to be the opposite of the
        // new one.
        if(changed) {
            _changedSignal.dispatch(PropertyChange.createList(this, "isCurrentlySubscribed", !isCurrentlySubscribed, isCurrentlySubscribed));
        }
    }

    /**
     * Loads both maps if needed and saves subscriptions before folios; an SQLException in either
     * loop is logged and skips the remaining saves.
     */
    public void persist() {
        try {
            for(Subscription subscription : _getSubscriptions().values()) {
                subscription.persist();
            }

            for(Folio folio : _getFolios().values()) {
                folio.persist();
            }
        } catch(SQLException ex) {
            DpsLog.e(DpsLogCategory.DATABASE, ex, "Error when trying to persist LibraryModel state to database");
        }
    }
}
