package com.gardevo.pcnetandroid.library.operation;

/**
 * Holds running operations; a state-changing one gets the owner's modification key.
 */
public interface OperationOwner {
    void registerOperation(Operation<?> operation);

    void operationComplete(Operation<?> operation);
}
