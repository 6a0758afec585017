package com.gardevo.pcnetandroid.signal;

/**
 * A typed event that handlers subscribe to.
 */
public interface Signal<T> {
    interface Handler<T> {
        void onDispatch(T data);
    }

    void add(Handler<T> handler);

    /**
     * The handler is removed before its first call.
     */
    void addOnce(Handler<T> handler);

    void remove(Handler<T> handler);
}
