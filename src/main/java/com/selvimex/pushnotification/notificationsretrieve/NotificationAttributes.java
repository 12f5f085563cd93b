/*
 * Read-only holder for the seven text properties of one column. There are getters but no setters
 * or constructor.
 */
package com.selvimex.pushnotification.notificationsretrieve;

/**
 * One column of the notifications view, as the saved search defines it.
 */
public class NotificationAttributes {

    /**
     * Nothing here assigns the fields, so they stay null unless something fills them by
     * reflection.
     */
    private String name;
    private String type;
    private String label;
    /**
     * hidden is text rather than a boolean, so whoever reads it must do any conversion.
     */
    private String hidden;
    private String alignment;
    private String labelCode;
    private String displayType;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getHidden() {
        return hidden;
    }

    public String getAlignment() {
        return alignment;
    }

    public String getLabelCode() {
        return labelCode;
    }

    public String getDisplayType() {
        return displayType;
    }
}
