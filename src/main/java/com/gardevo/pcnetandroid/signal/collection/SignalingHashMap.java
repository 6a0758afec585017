/*
 * Keeps values in a LinkedHashMap in insertion order and reports each batch of changes through two
 * signals. Reads and writes hold this object's lock, but the changes are collected under the lock
 * and dispatched after it is released, so handlers may read or change the map again. A single put
 * goes through putAll.
 */
package com.gardevo.pcnetandroid.signal.collection;

import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each change dispatches the list of values added or removed, after the map has changed. A value
 * replaced under the same key counts as removed.
 */
public class SignalingHashMap<K, V> implements SignalingMap<K, V> {
    private final Map<K, V> _map = new LinkedHashMap<K, V>();
    private final SignalFactory.SignalImpl<List<V>> _addSignal = new SignalFactory.SignalImpl<List<V>>();
    private final SignalFactory.SignalImpl<List<V>> _removeSignal = new SignalFactory.SignalImpl<List<V>>();

    @Override
    public synchronized V get(K key) {
        return _map.get(key);
    }

    @Override
    public synchronized Collection<V> values() {
        return new ArrayList<V>(_map.values());
    }

    @Override
    public synchronized Map<K, V> clone() {
        return new LinkedHashMap<K, V>(_map);
    }

    @Override
    public Signal<List<V>> getAddSignal() {
        return _addSignal;
    }

    @Override
    public Signal<List<V>> getRemoveSignal() {
        return _removeSignal;
    }

    public void put(K key, V value) {
        Map<K, V> map = new LinkedHashMap<K, V>();
        map.put(key, value);
        putAll(map);
    }

    public void putAll(Map<K, V> map) {
        List<V> added = new ArrayList<V>();
        List<V> removed = new ArrayList<V>();
        // Only the map update is locked, and the lists are handed to the signals outside the lock.
        synchronized (this) {
            for (Map.Entry<K, V> entry : map.entrySet()) {
                V old = _map.put(entry.getKey(), entry.getValue());
                // Identity check: putting the same object again under its key signals nothing. A
                // new key gives old == null, so the value counts only as added. For example,
                // replacing A with B under one key yields removed [A] and added [B].
                if (old != entry.getValue()) {
                    added.add(entry.getValue());
                    if (old != null) {
                        removed.add(old);
                    }
                }
            }
        }
        dispatch(removed, added);
    }

    public V remove(K key) {
        V removed;
        synchronized (this) {
            removed = _map.remove(key);
        }
        // A missing key, or a null stored value, sends no signal.
        if (removed != null) {
            List<V> list = new ArrayList<V>();
            list.add(removed);
            dispatch(list, new ArrayList<V>());
        }
        return removed;
    }

    public void removeAll(Collection<K> keys) {
        List<V> removed = new ArrayList<V>();
        synchronized (this) {
            for (K key : keys) {
                V value = _map.remove(key);
                if (value != null) {
                    removed.add(value);
                }
            }
        }
        // Keys without a value add nothing, and an empty list is not dispatched.
        dispatch(removed, new ArrayList<V>());
    }

    /**
     * Removals go before additions, so handlers see a replaced value leave before its successor
     * arrives.
     */
    private void dispatch(List<V> removed, List<V> added) {
        if (!removed.isEmpty()) {
            _removeSignal.dispatch(removed);
        }
        if (!added.isEmpty()) {
            _addSignal.dispatch(added);
        }
    }
}
