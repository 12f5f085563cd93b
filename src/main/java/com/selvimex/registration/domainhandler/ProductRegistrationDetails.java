package com.selvimex.registration.domainhandler;

import com.selvimex.domain.product.ProductRegistration;

/**
 * Holds the product registration shown by the registration screen (RegistrationTemplateActivity
 * sets it whenever it opens or reloads one).
 */
public class ProductRegistrationDetails {

    private static ProductRegistrationDetails instance = new ProductRegistrationDetails();

    private ProductRegistration productRegistration;

    public static ProductRegistrationDetails getInstance() {
        return instance;
    }

    public void setProductRegistration(ProductRegistration productRegistration) {
        this.productRegistration = productRegistration;
    }
}
