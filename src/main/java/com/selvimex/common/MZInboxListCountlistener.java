package com.selvimex.common;

/**
 * Told the total number of records an inbox list holds, once its search returns.
 */
public interface MZInboxListCountlistener {
    void updateCount(String count);
}
