package com.gardevo.pcnetandroid.signal.collection;

import com.gardevo.pcnetandroid.signal.Signal;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A map that tells which values were added and which were removed.
 */
public interface SignalingMap<K, V> {
    V get(K key);

    /**
     * A snapshot of the values.
     */
    Collection<V> values();

    /**
     * A plain copy of the map.
     */
    Map<K, V> clone();

    Signal<List<V>> getAddSignal();

    Signal<List<V>> getRemoveSignal();
}
