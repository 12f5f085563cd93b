package com.selvimex.domain.productfilter;

/**
 * A brand chosen in the product filter.
 */
public class BrandItem {
    private String brandName;

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }
}
