package com.selvimex.domain.form;

import java.util.List;

/**
 * The form sync request: the records the device holds.
 */
public class FormEntityRequest {
    private List<Entities> entities;

    public List<Entities> getEntities() {
        return entities;
    }

    public void setEntities(List<Entities> entities) {
        this.entities = entities;
    }
}
