package com.selvimex.support.common;

/**
 * Holds the state of the support side panel: supporttypes keeps the text last searched for
 * (the complaint description of the record opened from the inbox).
 */
public class SmartpanelHandler {

    private static SmartpanelHandler instance = new SmartpanelHandler();

    public SupportTypesPanel supporttypes = new SupportTypesPanel();

    public static SmartpanelHandler getInstance() {
        return instance;
    }
}
