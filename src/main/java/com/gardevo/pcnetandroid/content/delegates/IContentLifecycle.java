package com.gardevo.pcnetandroid.content.delegates;

import com.gardevo.pcnetandroid.content.IContent;
import com.gardevo.pcnetandroid.signal.Signal;

/**
 * The ready state of a piece of content; handlers are told each time it changes.
 */
public interface IContentLifecycle {
    /**
     * Declared from least to most ready.
     */
    enum ReadyState {
        NOT_READY,
        LOADING,
        READY_TO_DISPLAY
    }

    ReadyState getReadyState();

    void addReadyToDisplayHandler(Signal.Handler<IContent> handler);

    void removeReadyToDisplayHandler(Signal.Handler<IContent> handler);
}
