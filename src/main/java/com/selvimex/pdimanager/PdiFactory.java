package com.selvimex.pdimanager;

/**
 * Hands out the PDI manager.
 */
public class PdiFactory {

    private static final MZPDIManager pdiManager = new MZPDIManagerImpl();

    public static MZPDIManager getMZPDIManager() {
        return pdiManager;
    }
}
