package com.selvimex.dywidgets;

/**
 * Holds meta widgets (a section page, a field-group dialog or view) and rebuilds them from the
 * host's current domain JSON when a widget changed a value others depend on.
 */
public interface MZDynamicViewContainer {
    void reloadUI();
}
