package com.selvimex.components.customer;

/**
 * Told when CustomerNewActivity has finished saving the customer (its business entity then holds
 * the saved record), so the page refreshes its fields.
 */
public interface CustomerChangeListener {
    void onBusinessEntityTaskCompleted();
}
