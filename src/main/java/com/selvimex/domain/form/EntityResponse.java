package com.selvimex.domain.form;

/**
 * A form sync answer: the records it names.
 */
public class EntityResponse {
    private FormEntity[] entities;

    public FormEntity[] getEntities() {
        return entities;
    }

    public void setEntities(FormEntity[] entities) {
        this.entities = entities;
    }
}
