/*
 * Holds a cart line's product by its code and its localized names, reusing PartIntl for each name.
 */
package com.selvimex.domain.partscatalog;

import java.util.List;

/**
 * The product of a cart line.
 */
public class PickListProduct {
    private String productCode;
    /**
     * Null until set; each entry is a PartIntl holding the name in one locale.
     */
    private List<PartIntl> productIntl;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public List<PartIntl> getProductIntl() {
        return productIntl;
    }

    public void setProductIntl(List<PartIntl> productIntl) {
        this.productIntl = productIntl;
    }
}
