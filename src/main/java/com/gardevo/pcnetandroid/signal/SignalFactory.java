/*
 * Creates typed signals and holds the signal implementation the app's events dispatch through.
 * Handlers live in copy-on-write lists, so adding or removing them never blocks a running
 * dispatch. A handler registered by addOnce sits in both lists, and dispatch takes it out of both
 * before calling it.
 */
package com.gardevo.pcnetandroid.signal;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SignalFactory {
    @Inject
    public SignalFactory() {
    }

    public <T> SignalImpl<T> createSignal() {
        return new SignalImpl<T>();
    }

    /**
     * Dispatches to a snapshot of the handlers, so handlers may add or remove handlers while a
     * dispatch runs.
     */
    public static class SignalImpl<T> implements Signal<T> {
        private final CopyOnWriteArrayList<Handler<T>> _handlers = new CopyOnWriteArrayList<Handler<T>>();
        private final CopyOnWriteArrayList<Handler<T>> _onceHandlers = new CopyOnWriteArrayList<Handler<T>>();

        @Override
        public void add(Handler<T> handler) {
            // addIfAbsent keeps each handler in the list once, so adding the same handler twice
            // still gives one call per dispatch.
            _handlers.addIfAbsent(handler);
        }

        @Override
        public void addOnce(Handler<T> handler) {
            // Dispatch recognises a once handler by its presence in _onceHandlers, so the handler
            // must be in both lists.
            _onceHandlers.addIfAbsent(handler);
            add(handler);
        }

        @Override
        public void remove(Handler<T> handler) {
            _handlers.remove(handler);
            _onceHandlers.remove(handler);
        }

        public void dispatch(T data) {
            for (Handler<T> handler : _handlers) {
                // A once handler leaves both lists before its call, so a dispatch started from
                // inside the handler no longer reaches it. A handler removed earlier in this
                // dispatch is still in the snapshot but no longer in _handlers, so it is skipped.
                if (_onceHandlers.remove(handler)) {
                    _handlers.remove(handler);
                } else if (!_handlers.contains(handler)) {
                    continue;
                }
                handler.onDispatch(data);
            }
        }
    }
}
