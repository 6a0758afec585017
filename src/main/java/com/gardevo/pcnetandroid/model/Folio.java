/*
 * Folio is a database row whose mutable fields change only through key-checked methods. Each such
 * method checks the key, changes the fields under the folio's lock, and sends the resulting
 * PropertyChange list on the changed signal after leaving the lock. The folio holds at most one
 * state-changing operation at a time. Registering that operation hands it the current key.
 * Completing it clears the slot and issues a fresh key, so the finished operation's key no longer
 * passes checkKey. None of the changes are written to the database until persist is called.
 */
package com.gardevo.pcnetandroid.model;

import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.library.operation.BaseFolioDownload;
import com.gardevo.pcnetandroid.library.operation.Operation;
import com.gardevo.pcnetandroid.library.operation.OperationOwner;
import com.gardevo.pcnetandroid.model.vo.FolioDescriptor;
import com.gardevo.pcnetandroid.persistence.PersistenceManager;
import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.signal.SignalFactory;
import com.gardevo.pcnetandroid.utils.ModificationKey;
import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * One issue of the library. Like LibraryModel, a folio owns its operations: its state-changing
 * operation (a download) gets the folio's key. Changes need that key or the library model's.
 */
@DatabaseTable(tableName = "folios")
public class Folio implements OperationOwner {
    /**
     * The id is the primary key. createOrUpdate and delete find the row by it.
     */
    @DatabaseField(id = true, columnName = "id")
    private String _id;
    @DatabaseField(columnName = "productId")
    private String _productId;
    @DatabaseField(columnName = "title")
    private String _title;
    @DatabaseField(columnName = "free")
    private boolean _free;
    @DatabaseField(columnName = "version")
    private int _version;
    /**
     * A new folio starts at -1. isInstalled treats any value from 0 upward as installed.
     */
    @DatabaseField(columnName = "installedVersion")
    private int _installedVersion = -1;
    @DatabaseField(columnName = "entitlementType")
    private String _entitlementType;
    @DatabaseField(columnName = "subscriberId")
    private String _subscriberId;
    @DatabaseField(columnName = "subscriberType")
    private String _subscriberType;
    @DatabaseField(columnName = "shouldPersist")
    private boolean _shouldPersist = true;

    /**
     * The key is not a database column. A folio loaded from the database gets a new key from this
     * initializer.
     */
    private ModificationKey _modificationKey = new ModificationKey();
    /**
     * Only the operation registered through registerOperation is kept here. It is not stored in
     * the database.
     */
    private Operation<?> _currentStateChangingOperation = null;
    private final SignalFactory.SignalImpl<List<PropertyChange<Folio>>> _changedSignal = new SignalFactory.SignalImpl<List<PropertyChange<Folio>>>();

    /**
     * ORMLite uses this no-argument constructor when it builds folios from rows.
     */
    Folio() {
    }

    Folio(String id) {
        _id = id;
    }

    /**
     * The DAO comes from the PersistenceManager singleton in the application graph, so this only
     * works once the application graph exists.
     */
    public static Dao<Folio, String> getDao() throws SQLException {
        return MainApplication.getApplication().getApplicationGraph().get(PersistenceManager.class).getFolioDao();
    }

    public String getId() {
        return _id;
    }

    public String getProductId() {
        return _productId;
    }

    public String getTitle() {
        return _title;
    }

    public boolean isFree() {
        return _free;
    }

    public int getVersion() {
        return _version;
    }

    public String getEntitlementType() {
        return _entitlementType;
    }

    /**
     * -1 when not installed.
     */
    public synchronized int getInstalledVersion() {
        return _installedVersion;
    }

    public boolean isInstalled() {
        return getInstalledVersion() > -1;
    }

    public synchronized boolean isDownloading() {
        // This is false when no operation is held, because instanceof is false for null.
        return _currentStateChangingOperation instanceof BaseFolioDownload;
    }

    public synchronized boolean shouldPersist() {
        return _shouldPersist;
    }

    public Signal<List<PropertyChange<Folio>>> getChangedSignal() {
        return _changedSignal;
    }

    /**
     * Takes the given values of the descriptor; true when any field changed.
     */
    public boolean updateWith(ModificationKey key, FolioDescriptor descriptor) {
        // checkKey throws before anything changes. The fields are changed under the lock, and the
        // listeners run after it has been released. For example, a descriptor whose only new value
        // is the title produces one change, one dispatch and a return of true.
        checkKey(key);
        List<PropertyChange<Folio>> changes = apply(descriptor);
        dispatch(changes);
        return !changes.isEmpty();
    }

    public void setInstalledVersion(ModificationKey key, int installedVersion) {
        checkKey(key);
        List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
        synchronized (this) {
            // installedVersion is boxed for change. Setting the same number again records nothing
            // and dispatches nothing.
            _installedVersion = change(changes, "installedVersion", _installedVersion, installedVersion);
        }
        dispatch(changes);
    }

    /**
     * No PropertyChange is sent for this field, so listeners on the changed signal never see it.
     */
    public void setShouldPersist(ModificationKey key, boolean shouldPersist) {
        checkKey(key);
        synchronized (this) {
            _shouldPersist = shouldPersist;
        }
    }

    public void persist() throws SQLException {
        getDao().createOrUpdate(this);
    }

    public void unpersist() throws SQLException {
        getDao().delete(this);
    }

    public synchronized boolean validateKey(ModificationKey key) {
        return key == _modificationKey;
    }

    public synchronized Operation<?> getCurrentStateChangingOperation() {
        return _currentStateChangingOperation;
    }

    @Override
    public void registerOperation(Operation<?> operation) {
        // An operation that is not state-changing is neither held nor given a key.
        if (operation.isStateChanging()) {
            List<PropertyChange<Folio>> changes;
            synchronized (this) {
                // The check and the assignment share one lock, so two threads cannot both register
                // a state-changing operation.
                if (_currentStateChangingOperation != null)
                    throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
                _currentStateChangingOperation = operation;
                // The operation gets the current key, and that key stays valid until
                // operationComplete replaces it.
                operation.provideKey(_modificationKey);
                changes = PropertyChange.createList(this, "currentStateChangingOperation", null, operation);
            }
            dispatch(changes);
        }
    }

    @Override
    public void operationComplete(Operation<?> operation) {
        List<PropertyChange<Folio>> changes = null;
        synchronized (this) {
            // Completing any operation other than the one held does nothing, and the key stays the
            // same.
            if (_currentStateChangingOperation == operation) {
                _currentStateChangingOperation = null;
                // A new key makes the finished operation's copy fail validateKey from now on.
                _modificationKey = new ModificationKey();
                changes = PropertyChange.createList(this, "currentStateChangingOperation", operation, null);
            }
        }
        if (changes != null) {
            dispatch(changes);
        }
    }

    /**
     * This is package-private and has no key check or dispatch, so FolioFactory can fill a new
     * folio directly. The descriptor's id is never applied, so a folio's id stays fixed.
     */
    synchronized List<PropertyChange<Folio>> apply(FolioDescriptor descriptor) {
        List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
        _productId = change(changes, "productId", _productId, descriptor.productId);
        _title = change(changes, "title", _title, descriptor.title);
        // change returns the old boxed value when descriptor.free is null, so the unboxing here
        // never meets a null.
        _free = change(changes, "free", _free, descriptor.free);
        _version = change(changes, "version", _version, descriptor.version);
        _entitlementType = change(changes, "entitlementType", _entitlementType, descriptor.entitlementType);
        _subscriberId = change(changes, "subscriberId", _subscriberId, descriptor.subscriberId);
        _subscriberType = change(changes, "subscriberType", _subscriberType, descriptor.subscriberType);
        return changes;
    }

    /**
     * A null new value keeps the old one.
     */
    private <V> V change(List<PropertyChange<Folio>> changes, String name, V oldValue, V newValue) {
        // Objects.equal is null-safe. For example, old "A" with new null keeps "A" and records
        // nothing, while old null with new "B" records a change.
        if (newValue == null || Objects.equal(oldValue, newValue)) {
            return oldValue;
        }
        changes.add(new PropertyChange<Folio>(this, name, oldValue, newValue));
        return newValue;
    }

    private void checkKey(ModificationKey key) {
        // The folio's own key is tried first. Only when it fails is the library model fetched from
        // the graph and asked.
        if (!validateKey(key) && !MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class).validateKey(key))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
    }

    private void dispatch(List<PropertyChange<Folio>> changes) {
        // An empty list is not sent, so listeners only ever receive real changes.
        if (!changes.isEmpty()) {
            _changedSignal.dispatch(changes);
        }
    }
}
