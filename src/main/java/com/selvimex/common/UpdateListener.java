package com.selvimex.common;

/**
 * Told when a reload has finished, with whatever the reload returned (may be null).
 */
public interface UpdateListener {
    void updateFinished(Object response);
}
