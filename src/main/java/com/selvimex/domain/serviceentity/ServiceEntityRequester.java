/*
 * Adds a reference string, a contact and an extension on top of ServiceEntityParty. Each field has
 * a plain getter and setter with no checks, so any of them is null until set.
 */
package com.selvimex.domain.serviceentity;

import com.selvimex.domain.common.EntityContact;
import com.selvimex.domain.common.EntityExtension;

/**
 * The business entity that requests a service, with its address, contact and extension values.
 */
public class ServiceEntityRequester extends ServiceEntityParty {
    private String reference;
    private EntityContact contact;
    private EntityExtension extension;

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public EntityContact getContact() {
        return contact;
    }

    public void setContact(EntityContact contact) {
        this.contact = contact;
    }

    public EntityExtension getExtension() {
        return extension;
    }

    public void setExtension(EntityExtension extension) {
        this.extension = extension;
    }
}
