/*
 * Keeps one ready state per content view, starting at NOT_READY, and dispatches the content on a
 * signal whenever the state actually changes.
 */
package com.gardevo.pcnetandroid.content.delegates;

import com.gardevo.pcnetandroid.content.IContent;
import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.signal.SignalFactory;

/**
 * Holds a content view's ready state and tells the handlers of each change.
 */
public class ContentLifecycle implements IContentLifecycle {
    private final IContent _content;
    private final SignalFactory.SignalImpl<IContent> _readyStateChangedSignal;
    /**
     * Volatile so that a state written on one thread is seen by readers on another.
     */
    private volatile ReadyState _readyState = ReadyState.NOT_READY;

    public ContentLifecycle(IContent content, SignalFactory signalFactory) {
        _content = content;
        _readyStateChangedSignal = signalFactory.createSignal();
    }

    @Override
    public ReadyState getReadyState() {
        return _readyState;
    }

    public void setReadyState(ReadyState readyState) {
        // Setting the current state again dispatches nothing.
        if (_readyState != readyState) {
            _readyState = readyState;
            // Handlers get the content, not the new state, and read getReadyState to learn it.
            _readyStateChangedSignal.dispatch(_content);
        }
    }

    @Override
    public void addReadyToDisplayHandler(Signal.Handler<IContent> handler) {
        _readyStateChangedSignal.add(handler);
    }

    @Override
    public void removeReadyToDisplayHandler(Signal.Handler<IContent> handler) {
        _readyStateChangedSignal.remove(handler);
    }
}
