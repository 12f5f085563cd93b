package com.selvimex.support.domainhandler;

import com.selvimex.domain.serviceentity.ServiceEntity;

/**
 * Holds the support request shown by the support screens (inbox open, template menu, view).
 */
public class SupportProductDetails {

    private static SupportProductDetails instance = new SupportProductDetails();

    private ServiceEntity serviceEntity;

    public static SupportProductDetails getInstance() {
        return instance;
    }

    public ServiceEntity getServiceEntity() {
        return serviceEntity;
    }

    public void setServiceEntity(ServiceEntity serviceEntity) {
        this.serviceEntity = serviceEntity;
    }
}
