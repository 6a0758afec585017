/*
 * Subscription is a database row keyed by "productId/orderId", with a change signal that is not
 * stored. Only the end date changes after construction. setEndDate swaps it under the lock and
 * dispatches after leaving the lock, and only when the value differs. SubscriptionHashKey gives
 * equality by value over the same pair, for use as a map key. Subscription itself keeps the
 * default identity equality.
 */
package com.gardevo.pcnetandroid.model;

import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.persistence.PersistenceManager;
import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.signal.SignalFactory;
import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * A purchased subscription; it is active while it has no end date.
 */
@DatabaseTable(tableName = "subscriptions")
public class Subscription {
    @DatabaseField(id = true, columnName = "id")
    private String _id;
    @DatabaseField(columnName = "productId")
    private String _productId;
    @DatabaseField(columnName = "orderId")
    private String _orderId;
    /**
     * DATE_LONG stores the date as a milliseconds number rather than as a formatted string.
     */
    @DatabaseField(columnName = "startDate", dataType = DataType.DATE_LONG)
    private Date _startDate;
    @DatabaseField(columnName = "endDate", dataType = DataType.DATE_LONG)
    private Date _endDate;

    private final SignalFactory.SignalImpl<List<PropertyChange<Subscription>>> _changedSignal = new SignalFactory.SignalImpl<List<PropertyChange<Subscription>>>();

    /**
     * ORMLite uses this no-argument constructor when it builds subscriptions from rows.
     */
    Subscription() {
    }

    public Subscription(String productId, String orderId, Date startDate) {
        _productId = productId;
        _orderId = orderId;
        _startDate = startDate;
        // For product "p" and order "o", the id is "p/o". A null order id gives "p/null" through
        // string concatenation.
        _id = productId + "/" + orderId;
    }

    public static Dao<Subscription, String> getDao() throws SQLException {
        return MainApplication.getApplication().getApplicationGraph().get(PersistenceManager.class).getSubscriptionDao();
    }

    /**
     * A new key is built on each call. Two keys from the same subscription are equal but are not
     * the same object.
     */
    public SubscriptionHashKey getHashKey() {
        return new SubscriptionHashKey(_productId, _orderId);
    }

    /**
     * Null while the subscription is active.
     */
    public synchronized Date getEndDate() {
        return _endDate;
    }

    public void setEndDate(Date endDate) {
        Date oldEndDate;
        synchronized (this) {
            oldEndDate = _endDate;
            _endDate = endDate;
        }
        // Objects.equal is null-safe. Setting null when the end date is already null sends
        // nothing.
        if (!Objects.equal(oldEndDate, endDate)) {
            _changedSignal.dispatch(PropertyChange.createList(this, "endDate", oldEndDate, endDate));
        }
    }

    public Signal<List<PropertyChange<Subscription>>> getChangedSignal() {
        return _changedSignal;
    }

    public void persist() throws SQLException {
        // createOrUpdate inserts a new row or replaces the row with the same id.
        getDao().createOrUpdate(this);
    }

    /**
     * A subscription is known by its product and its order.
     */
    public static final class SubscriptionHashKey {
        private final String _productId;
        private final String _orderId;

        public SubscriptionHashKey(String productId, String orderId) {
            _productId = productId;
            _orderId = orderId;
        }

        @Override
        public boolean equals(Object obj) {
            // A null argument or a different type gives false through instanceof. Each field is
            // compared with null-safe equality.
            return obj instanceof SubscriptionHashKey && Objects.equal(_productId, ((SubscriptionHashKey) obj)._productId)
                    && Objects.equal(_orderId, ((SubscriptionHashKey) obj)._orderId);
        }

        @Override
        public int hashCode() {
            // The hash is built from the same two fields that equals compares, so equal keys
            // always hash the same.
            return Objects.hashCode(_productId, _orderId);
        }
    }
}
