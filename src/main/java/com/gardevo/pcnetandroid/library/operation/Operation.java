/*
 * Each operation runs doWork on the given executor at most once. Callers must call postConstruct
 * after injection and setOwner before start; provideKey supplies the key that subclasses use for
 * model changes. When the work ends, by success, failure, or a cancel before it began, the owner
 * is told first and the removed signal is dispatched after. Listeners therefore run after the
 * owner has released the operation.
 */
package com.gardevo.pcnetandroid.library.operation;

import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.signal.SignalFactory;
import com.gardevo.pcnetandroid.utils.ModificationKey;

import java.util.UUID;
import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * Work that runs once on an executor, registered with its owner while it runs. Once the owner has
 * let go of it, the removed signal is dispatched.
 */
public abstract class Operation<T> {
    @Inject
    SignalFactory _signalFactory;

    /**
     * Null until provideKey is called; subclasses pass it to model setters.
     */
    protected ModificationKey _key = null;

    private final boolean _isStateChanging;
    private final String _id = UUID.randomUUID().toString();
    private OperationOwner _owner = null;
    private SignalFactory.SignalImpl<Operation<T>> _removedSignal;
    private boolean _started = false;
    /**
     * Volatile so a cancel from any thread is seen by the worker thread polling isCancelled.
     */
    private volatile boolean _cancelled = false;
    private volatile Throwable _error = null;

    public Operation(boolean isStateChanging) {
        _isStateChanging = isStateChanging;
    }

    /**
     * Runs once the injected fields are set.
     */
    public void postConstruct() {
        // Created here rather than in the constructor because _signalFactory is injected only
        // after construction. getRemovedSignal returns null until this runs.
        _removedSignal = _signalFactory.createSignal();
    }

    public void setOwner(OperationOwner owner) {
        _owner = owner;
    }

    protected abstract void doWork() throws Throwable;

    /**
     * Registers with the owner, then runs doWork on the executor.
     */
    public void start(Executor executor) throws DoubleStartException {
        // Only the flag check is locked. A second start throws before anything is registered or
        // run.
        synchronized (this) {
            if (_started) {
                throw new DoubleStartException();
            }
            _started = true;
        }
        _owner.registerOperation(this);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A cancel before the executor runs the task skips doWork, but the operation
                    // still completes and signals.
                    if (!_cancelled) {
                        doWork();
                    }
                } catch (Throwable t) {
                    DpsLog.w(DpsLogCategory.MODEL, t, "%s failed", Operation.this.getClass().getSimpleName());
                    // Any Throwable, errors included, is caught and kept for getError rather than
                    // rethrown on the executor thread.
                    _error = t;
                } finally {
                    // The owner is released before the removed signal's listeners run.
                    _owner.operationComplete(Operation.this);
                    _removedSignal.dispatch(Operation.this);
                }
            }
        });
    }

    public void cancel() {
        _cancelled = true;
    }

    public boolean isCancelled() {
        return _cancelled;
    }

    /**
     * What made doWork fail, or null.
     */
    public Throwable getError() {
        return _error;
    }

    public boolean isStateChanging() {
        return _isStateChanging;
    }

    public String getId() {
        return _id;
    }

    public void provideKey(ModificationKey key) {
        _key = key;
    }

    public Signal<Operation<T>> getRemovedSignal() {
        return _removedSignal;
    }

    public static class DoubleStartException extends Exception {
        private static final long serialVersionUID = 1L;
    }
}
