/*
 * Describes one product unit as a mutable bean: its numeric id, serial number, model, brand and
 * category codes, and status. It also holds two warranty end dates kept as strings, an extension,
 * and relations to parent serials. Every field starts null, and no warranty dates are compared or
 * computed here.
 */
package com.selvimex.domain.product;

import com.selvimex.domain.common.EntityExtension;
import java.util.List;

/**
 * A product serial: its serial number, model, brand, category, warranty end dates and relations.
 */
public class ProductSerial {
    /**
     * Boxed Long, null until set.
     */
    private Long id;
    private String serialNumber;
    private String model;
    private String brandCode;
    private String categoryCode;
    private String statusCode;
    /**
     * The standard and extended warranty end dates are separate strings; this class does not parse
     * them or decide which one applies.
     */
    private String stdWarrantyEndDate;
    private String extWarrantyEndDate;
    private EntityExtension extension;
    /**
     * Each relation names a parent serial number, and the list allows several; it may also be
     * null.
     */
    private List<ProductSerialRelation> productSerialRelations;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrandCode() {
        return brandCode;
    }

    public void setBrandCode(String brandCode) {
        this.brandCode = brandCode;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStdWarrantyEndDate() {
        return stdWarrantyEndDate;
    }

    public void setStdWarrantyEndDate(String stdWarrantyEndDate) {
        this.stdWarrantyEndDate = stdWarrantyEndDate;
    }

    public String getExtWarrantyEndDate() {
        return extWarrantyEndDate;
    }

    public void setExtWarrantyEndDate(String extWarrantyEndDate) {
        this.extWarrantyEndDate = extWarrantyEndDate;
    }

    public EntityExtension getExtension() {
        return extension;
    }

    public void setExtension(EntityExtension extension) {
        this.extension = extension;
    }

    public List<ProductSerialRelation> getProductSerialRelations() {
        return productSerialRelations;
    }

    public void setProductSerialRelations(List<ProductSerialRelation> productSerialRelations) {
        this.productSerialRelations = productSerialRelations;
    }
}
