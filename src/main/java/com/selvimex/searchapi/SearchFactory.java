/*
 * Gives every caller the same MZSearchManagerImpl, created once when the class loads.
 */
package com.selvimex.searchapi;

/**
 * Hands out the search manager.
 */
public class SearchFactory {

    private static final MZSearchManager searchManager = new MZSearchManagerImpl();

    public static MZSearchManager getMZSearchManager() {
        return searchManager;
    }
}
