/*
 * Holds a payment record's Long id with the payee's address and contact, each stored by reference
 * and null until set.
 */
package com.selvimex.domain.serviceentity;

import com.selvimex.domain.common.EntityAddress;
import com.selvimex.domain.common.EntityContact;

/**
 * Who is paid for a service: the payee's address and contact.
 */
public class ServiceEntityPayment {
    private Long id;
    /**
     * The address and the contact have separate setters, so either can be present without the
     * other.
     */
    private EntityAddress payeeAddress;
    private EntityContact payeeContact;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public EntityAddress getPayeeAddress() {
        return payeeAddress;
    }

    public void setPayeeAddress(EntityAddress payeeAddress) {
        this.payeeAddress = payeeAddress;
    }

    public EntityContact getPayeeContact() {
        return payeeContact;
    }

    public void setPayeeContact(EntityContact payeeContact) {
        this.payeeContact = payeeContact;
    }
}
