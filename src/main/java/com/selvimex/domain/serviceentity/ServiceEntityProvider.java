package com.selvimex.domain.serviceentity;

/**
 * The business entity that provides a service, with its address. One not picked yet has an empty
 * type code (the order screen strips empty texts from the record it reads).
 */
public class ServiceEntityProvider extends ServiceEntityParty {
    public ServiceEntityProvider() {
        setTypeCode("");
    }
}
