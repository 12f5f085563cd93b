/*
 * Models one service record as a mutable bean: identity and classification strings, dates, a lock,
 * the requester, provider and payee, schedules, service requests, attachments, comments, relations
 * and four amount blocks. Every field starts null, and each setter stores the given reference
 * directly, so lists and nested objects are shared with whoever set them. No method computes,
 * checks or links values: the record-level amounts are not derived from the service requests'
 * amounts, and the two relation lists are kept apart.
 */
package com.selvimex.domain.serviceentity;

import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.common.EntityComment;
import com.selvimex.domain.common.EntityExtension;
import com.selvimex.domain.common.EntityRelation;
import com.selvimex.domain.common.EntitySchedule;
import com.selvimex.domain.common.Reason;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.domain.relatedentity.Relation;
import java.util.List;

/**
 * A service record (service order, quote, claim, support case, ...): its category/type/status, requester, provider, payment, schedules and service requests with their amounts.
 */
public class ServiceEntity {
    /**
     * Boxed Long, so it can be null; it stays null until setId is called.
     */
    private Long id;
    private String entityCode;
    private String entityCategory;
    private String entitySubCategory;
    private String entityType;
    /**
     * The status is free text; nothing here restricts its values or the order in which they
     * change.
     */
    private String entityStatus;
    /**
     * The reference and its id are set separately, and nothing keeps the two matched; the same
     * holds for the integration pair below.
     */
    private String entityReference;
    private String entityReferenceId;
    private String integrationReference;
    private String integrationReferenceId;
    private String source;
    /**
     * Both dates are text in whatever format the caller supplies; nothing here parses or orders
     * them, so date comparisons must parse them first.
     */
    private String createdDate;
    private String updatedDate;
    /**
     * This list of string ids is separate from the Long id above, and neither is filled from the
     * other.
     */
    private List<String> entityIds;
    /**
     * The lock is only held here; no setter in this class reads it, so changing the record does
     * not require a lock at this level.
     */
    private EntityLock entityLockInfo;
    private ServiceEntityRequester requester;
    private ServiceEntityProvider provider;
    private ServiceEntityPayment payment;
    private List<EntitySchedule> schedules;
    /**
     * Each service request carries its own amounts, and they are not summed into the record-level
     * amounts below.
     */
    private List<ServiceEntityRequest> serviceRequests;
    private List<Reason> reasons;
    private EntityExtension extension;
    private List<EntityAttachment> attachments;
    private List<EntityComment> comments;
    /**
     * The element type is Object, so the compiler checks nothing about entries; readers must test
     * and cast each one.
     */
    private List<Object> messages;
    /**
     * The two relation lists have different element types and independent setters; filling one
     * leaves the other null or unchanged.
     */
    private List<Relation> entityRelationList;
    private List<EntityRelation> entityRelations;
    /**
     * These four amounts are separate references; setting the part, labor or other amount does not
     * change totalAmount.
     */
    private ServiceEntityAmount partAmount;
    private ServiceEntityAmount laborAmount;
    private ServiceEntityAmount otherAmount;
    private ServiceEntityAmount totalAmount;
    /**
     * ServiceEntityAmount has no currency field, so this string is the only currency value on the
     * record.
     */
    private String currencyCode;
    /**
     * dbStatus is a separate string from entityStatus; setting one does not change the other.
     */
    private String dbStatus;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEntityCode() {
        return entityCode;
    }

    public void setEntityCode(String entityCode) {
        this.entityCode = entityCode;
    }

    public String getEntityCategory() {
        return entityCategory;
    }

    public void setEntityCategory(String entityCategory) {
        this.entityCategory = entityCategory;
    }

    public String getEntitySubCategory() {
        return entitySubCategory;
    }

    public void setEntitySubCategory(String entitySubCategory) {
        this.entitySubCategory = entitySubCategory;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getEntityStatus() {
        return entityStatus;
    }

    public void setEntityStatus(String entityStatus) {
        this.entityStatus = entityStatus;
    }

    public String getEntityReference() {
        return entityReference;
    }

    public void setEntityReference(String entityReference) {
        this.entityReference = entityReference;
    }

    public String getEntityReferenceId() {
        return entityReferenceId;
    }

    public void setEntityReferenceId(String entityReferenceId) {
        this.entityReferenceId = entityReferenceId;
    }

    public String getIntegrationReference() {
        return integrationReference;
    }

    public void setIntegrationReference(String integrationReference) {
        this.integrationReference = integrationReference;
    }

    public String getIntegrationReferenceId() {
        return integrationReferenceId;
    }

    public void setIntegrationReferenceId(String integrationReferenceId) {
        this.integrationReferenceId = integrationReferenceId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public List<String> getEntityIds() {
        return entityIds;
    }

    public void setEntityIds(List<String> entityIds) {
        this.entityIds = entityIds;
    }

    public EntityLock getEntityLockInfo() {
        return entityLockInfo;
    }

    public void setEntityLockInfo(EntityLock entityLockInfo) {
        this.entityLockInfo = entityLockInfo;
    }

    public ServiceEntityRequester getRequester() {
        return requester;
    }

    public void setRequester(ServiceEntityRequester requester) {
        this.requester = requester;
    }

    public ServiceEntityProvider getProvider() {
        return provider;
    }

    public void setProvider(ServiceEntityProvider provider) {
        this.provider = provider;
    }

    public ServiceEntityPayment getPayment() {
        return payment;
    }

    public void setPayment(ServiceEntityPayment payment) {
        this.payment = payment;
    }

    public List<EntitySchedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<EntitySchedule> schedules) {
        this.schedules = schedules;
    }

    public List<ServiceEntityRequest> getServiceRequests() {
        return serviceRequests;
    }

    public void setServiceRequests(List<ServiceEntityRequest> serviceRequests) {
        this.serviceRequests = serviceRequests;
    }

    public List<Reason> getReasons() {
        return reasons;
    }

    public void setReasons(List<Reason> reasons) {
        this.reasons = reasons;
    }

    public EntityExtension getExtension() {
        return extension;
    }

    public void setExtension(EntityExtension extension) {
        this.extension = extension;
    }

    public List<EntityAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<EntityAttachment> attachments) {
        this.attachments = attachments;
    }

    public List<EntityComment> getComments() {
        return comments;
    }

    public void setComments(List<EntityComment> comments) {
        this.comments = comments;
    }

    /**
     * Returns the stored list itself, so adding to it changes this record.
     */
    public List<Object> getMessages() {
        return messages;
    }

    public void setMessages(List<Object> messages) {
        this.messages = messages;
    }

    public List<Relation> getEntityRelationList() {
        return entityRelationList;
    }

    public void setEntityRelationList(List<Relation> entityRelationList) {
        this.entityRelationList = entityRelationList;
    }

    public List<EntityRelation> getEntityRelations() {
        return entityRelations;
    }

    public void setEntityRelations(List<EntityRelation> entityRelations) {
        this.entityRelations = entityRelations;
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

    /**
     * Returns whatever was last set; no total is computed from the other three amounts.
     */
    public ServiceEntityAmount getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(ServiceEntityAmount totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getDbStatus() {
        return dbStatus;
    }

    public void setDbStatus(String dbStatus) {
        this.dbStatus = dbStatus;
    }
}
