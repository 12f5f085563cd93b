package com.selvimex.domain.form;

/**
 * One record of a form sync answer: its id and whether the device copy is out of sync.
 */
public class FormEntity {
    private String id;
    private boolean outOfSync;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isOutOfSync() {
        return outOfSync;
    }

    public void setOutOfSync(boolean outOfSync) {
        this.outOfSync = outOfSync;
    }
}
