/*
 * Models one service request inside a ServiceEntity: its codes, complaint and corrective action,
 * resolution, coverage, entitlement, repair site, and lists of products, parts, labors and other
 * charges, each line carrying its own ServiceEntityAmount. The four request-level amounts are
 * fields of their own; no method sums the line amounts into them, so callers must keep them
 * consistent. Every field is null until set, and setters store references without copying.
 */
package com.selvimex.domain.serviceentity;

import com.selvimex.domain.common.EntityAddress;
import java.util.List;

/**
 * One service request of a service record: its type, complaint, products, parts, labors and other charges with their amounts; the import fields name a parts import job.
 */
public class ServiceEntityRequest {
    /**
     * Boxed Long, so an unset id reads as null.
     */
    private Long id;
    private String requestCode;
    private String requestType;
    /**
     * The tenant code is held on each request, with no link to any value of the parent record.
     */
    private String tenantCode;
    /**
     * The complaint code, name and description are set one by one; the name is not looked up from
     * the code.
     */
    private String complaintCode;
    private String complaintName;
    private String complaintDescription;
    /**
     * The corrective action code and description are likewise independent strings.
     */
    private String correctiveActionCode;
    private String correctiveActionDescription;
    /**
     * Setting a resolution does not stamp resolvedDate; the date is text set on its own, in the
     * caller's format.
     */
    private String resolution;
    private String resolvedDate;
    /**
     * Coverage is free text and is separate from the entitlement object; neither is derived from
     * the other.
     */
    private String coverage;
    private String jobCode;
    /**
     * importFrom, importFileType and importFileName are plain strings with separate setters;
     * nothing checks that they agree.
     */
    private String importFrom;
    private String importFileType;
    private String pickListCode;
    /**
     * An entitlement reference holding only an id; null means none was set.
     */
    private ServiceEntityEntitlement entitlement;
    /**
     * The repair site address is separate from each product's customer address, and neither is
     * copied from the other.
     */
    private EntityAddress repairSiteAddress;
    /**
     * Despite the singular name this is a list, so a request can hold several products or none.
     */
    private List<ServiceEntityRequestProduct> product;
    /**
     * The part, labor and other-charge lists are independent; adding a line does not change
     * partAmount, laborAmount or otherAmount.
     */
    private List<ServiceEntityRequestPart> parts;
    private List<ServiceEntityRequestLabor> labors;
    private List<ServiceEntityRequestOther> otherCharges;
    /**
     * Request-level amounts, set directly rather than computed from the line lists above.
     */
    private ServiceEntityAmount partAmount;
    private ServiceEntityAmount laborAmount;
    private ServiceEntityAmount otherAmount;
    private ServiceEntityAmount totalAmount;
    private String importFileName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getComplaintCode() {
        return complaintCode;
    }

    public void setComplaintCode(String complaintCode) {
        this.complaintCode = complaintCode;
    }

    public String getComplaintName() {
        return complaintName;
    }

    public void setComplaintName(String complaintName) {
        this.complaintName = complaintName;
    }

    public String getComplaintDescription() {
        return complaintDescription;
    }

    public void setComplaintDescription(String complaintDescription) {
        this.complaintDescription = complaintDescription;
    }

    public String getCorrectiveActionCode() {
        return correctiveActionCode;
    }

    public void setCorrectiveActionCode(String correctiveActionCode) {
        this.correctiveActionCode = correctiveActionCode;
    }

    public String getCorrectiveActionDescription() {
        return correctiveActionDescription;
    }

    public void setCorrectiveActionDescription(String correctiveActionDescription) {
        this.correctiveActionDescription = correctiveActionDescription;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getResolvedDate() {
        return resolvedDate;
    }

    public void setResolvedDate(String resolvedDate) {
        this.resolvedDate = resolvedDate;
    }

    public String getCoverage() {
        return coverage;
    }

    public void setCoverage(String coverage) {
        this.coverage = coverage;
    }

    public String getJobCode() {
        return jobCode;
    }

    public void setJobCode(String jobCode) {
        this.jobCode = jobCode;
    }

    public String getImportFrom() {
        return importFrom;
    }

    public void setImportFrom(String importFrom) {
        this.importFrom = importFrom;
    }

    public String getImportFileType() {
        return importFileType;
    }

    public void setImportFileType(String importFileType) {
        this.importFileType = importFileType;
    }

    public String getPickListCode() {
        return pickListCode;
    }

    public void setPickListCode(String pickListCode) {
        this.pickListCode = pickListCode;
    }

    public ServiceEntityEntitlement getEntitlement() {
        return entitlement;
    }

    public void setEntitlement(ServiceEntityEntitlement entitlement) {
        this.entitlement = entitlement;
    }

    public EntityAddress getRepairSiteAddress() {
        return repairSiteAddress;
    }

    public void setRepairSiteAddress(EntityAddress repairSiteAddress) {
        this.repairSiteAddress = repairSiteAddress;
    }

    /**
     * Returns the stored list itself, or null when it was never set.
     */
    public List<ServiceEntityRequestProduct> getProduct() {
        return product;
    }

    public void setProduct(List<ServiceEntityRequestProduct> product) {
        this.product = product;
    }

    public List<ServiceEntityRequestPart> getParts() {
        return parts;
    }

    public void setParts(List<ServiceEntityRequestPart> parts) {
        this.parts = parts;
    }

    public List<ServiceEntityRequestLabor> getLabors() {
        return labors;
    }

    public void setLabors(List<ServiceEntityRequestLabor> labors) {
        this.labors = labors;
    }

    public List<ServiceEntityRequestOther> getOtherCharges() {
        return otherCharges;
    }

    public void setOtherCharges(List<ServiceEntityRequestOther> otherCharges) {
        this.otherCharges = otherCharges;
    }

    public ServiceEntityAmount getPartAmount() {
        return partAmount;
    }

    public void setPartAmount(ServiceEntityAmount partAmount) {
        this.partAmount = partAmount;
    }

    public ServiceEntityAmount getLaborAmount() {
        return laborAmount;
    }

    public void setLaborAmount(ServiceEntityAmount laborAmount) {
        this.laborAmount = laborAmount;
    }

    public ServiceEntityAmount getOtherAmount() {
        return otherAmount;
    }

    public void setOtherAmount(ServiceEntityAmount otherAmount) {
        this.otherAmount = otherAmount;
    }

    public ServiceEntityAmount getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(ServiceEntityAmount totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getImportFileName() {
        return importFileName;
    }

    public void setImportFileName(String importFileName) {
        this.importFileName = importFileName;
    }
}
