/*
 * Links a Brand to a code and an isDefault flag string, and keeps locale names in an array rather
 * than the List that BusinessEntity uses. The array is stored and returned by reference, so writes
 * to its elements change this object.
 */
package com.selvimex.domain.businessentity;

/**
 * A brand a business entity deals in.
 */
public class BusinessEntityBrand {
    private Brand brand;
    private String code;
    private String isDefault;
    private BusinessEntityIntl[] intls;

    public Brand getBrand() {
        return brand;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public BusinessEntityIntl[] getIntls() {
        return intls;
    }

    public void setIntls(BusinessEntityIntl[] intls) {
        this.intls = intls;
    }
}
