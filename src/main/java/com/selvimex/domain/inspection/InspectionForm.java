/*
 * Gathers everything one inspection record carries into a single mutable bean: identity and status
 * strings, the requestor, the equipment owner, the inspected equipments, the filled-in form, and
 * its attachments, comments, audits and relations. Nested parts are held as references to their
 * own beans. Every reference field is null until set, and each setter stores what it is given
 * without copying. Dates are kept as strings, so any date arithmetic or ordering has to parse them
 * first.
 */
package com.selvimex.domain.inspection;

import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.common.EntityComment;
import com.selvimex.domain.common.EntityExtension;
import com.selvimex.domain.common.Locale;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.domain.form.FormInstance;
import com.selvimex.domain.relatedentity.Relation;
import java.util.List;

/**
 * An inspection (PDI/checklist) record: its status, requestor, equipment owner and equipments, and the filled-in form instance; syncStatus marks the device copy as sent.
 */
public class InspectionForm {
    /**
     * Boxed Long, so a record that has not been given an id holds null here rather than 0.
     */
    private Long id;
    private String inspectionCode;
    private String inspectionType;
    /**
     * Holds the status as a code, while inspectionStatusName holds the text shown for it. The two
     * are set separately and nothing in this class keeps them in step.
     */
    private String inspectionStatus;
    private String inspectionStatusName;
    /**
     * Kept as text with no format enforced by this class, so parsing and time zone handling fall
     * to whoever reads it.
     */
    private String inspectionDate;
    private String inspectedBy;
    private String formCategory;
    /**
     * recordStatus and recordStatusCode are separate strings set independently, the same split as
     * the inspection status pair.
     */
    private String recordStatus;
    private String recordStatusCode;
    /**
     * Boxed Integer, so null can mean that no severity was recorded, which a primitive int could
     * not tell apart from 0.
     */
    private Integer errorSeverity;
    private String createdByUser;
    private String createdDate;
    private String updatedDate;
    /**
     * A primitive boolean, so it reads false until set and cannot express an unknown state the way
     * a boxed Boolean could.
     */
    private boolean syncStatus;
    /**
     * Uses the Locale type from the common package, not the form or localization Locale classes of
     * the same simple name, so imports must match when setting it.
     */
    private Locale locale;
    private EntityLock entityLockInfo;
    private InspectionFormRequestor requestor;
    private InspectionFormEquipmentOwner equipmentOwner;
    private List<InspectionFormEquipment> inspectionEquipments;
    /**
     * A single extension, kept beside the extensionList below that holds several; the two fields
     * are independent.
     */
    private EntityExtension extension;
    private List<EntityExtension> extensionList;
    /**
     * From here, the answers sit under formDefinition, then form, then its fields, sections or
     * section groups, with progress kept beside the definition on the FormInstance.
     */
    private FormInstance formInstance;
    private List<EntityAttachment> attachments;
    private List<EntityComment> comments;
    /**
     * The elements are typed only as Object, so readers must check and cast each entry before
     * using it.
     */
    private List<Object> audits;
    // The records made from this one (service order, quote, claim), as the server links them.
    private List<Relation> entityRelationList;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getInspectionCode() {
        return inspectionCode;
    }

    public void setInspectionCode(String inspectionCode) {
        this.inspectionCode = inspectionCode;
    }

    public String getInspectionType() {
        return inspectionType;
    }

    public void setInspectionType(String inspectionType) {
        this.inspectionType = inspectionType;
    }

    public String getInspectionStatus() {
        return inspectionStatus;
    }

    public void setInspectionStatus(String inspectionStatus) {
        this.inspectionStatus = inspectionStatus;
    }

    public String getInspectionStatusName() {
        return inspectionStatusName;
    }

    public void setInspectionStatusName(String inspectionStatusName) {
        this.inspectionStatusName = inspectionStatusName;
    }

    public String getInspectionDate() {
        return inspectionDate;
    }

    public void setInspectionDate(String inspectionDate) {
        this.inspectionDate = inspectionDate;
    }

    public String getInspectedBy() {
        return inspectedBy;
    }

    public void setInspectedBy(String inspectedBy) {
        this.inspectedBy = inspectedBy;
    }

    public String getFormCategory() {
        return formCategory;
    }

    public void setFormCategory(String formCategory) {
        this.formCategory = formCategory;
    }

    public String getRecordStatus() {
        return recordStatus;
    }

    public void setRecordStatus(String recordStatus) {
        this.recordStatus = recordStatus;
    }

    public String getRecordStatusCode() {
        return recordStatusCode;
    }

    public void setRecordStatusCode(String recordStatusCode) {
        this.recordStatusCode = recordStatusCode;
    }

    public Integer getErrorSeverity() {
        return errorSeverity;
    }

    public void setErrorSeverity(Integer errorSeverity) {
        this.errorSeverity = errorSeverity;
    }

    public String getCreatedByUser() {
        return createdByUser;
    }

    public void setCreatedByUser(String createdByUser) {
        this.createdByUser = createdByUser;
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

    public boolean isSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(boolean syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public EntityLock getEntityLockInfo() {
        return entityLockInfo;
    }

    public void setEntityLockInfo(EntityLock entityLockInfo) {
        this.entityLockInfo = entityLockInfo;
    }

    public InspectionFormRequestor getRequestor() {
        return requestor;
    }

    public void setRequestor(InspectionFormRequestor requestor) {
        this.requestor = requestor;
    }

    public InspectionFormEquipmentOwner getEquipmentOwner() {
        return equipmentOwner;
    }

    public void setEquipmentOwner(InspectionFormEquipmentOwner equipmentOwner) {
        this.equipmentOwner = equipmentOwner;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it changes this
     * record.
     */
    public List<InspectionFormEquipment> getInspectionEquipments() {
        return inspectionEquipments;
    }

    public void setInspectionEquipments(List<InspectionFormEquipment> inspectionEquipments) {
        this.inspectionEquipments = inspectionEquipments;
    }

    public EntityExtension getExtension() {
        return extension;
    }

    public void setExtension(EntityExtension extension) {
        this.extension = extension;
    }

    public List<EntityExtension> getExtensionList() {
        return extensionList;
    }

    public void setExtensionList(List<EntityExtension> extensionList) {
        this.extensionList = extensionList;
    }

    public FormInstance getFormInstance() {
        return formInstance;
    }

    public void setFormInstance(FormInstance formInstance) {
        this.formInstance = formInstance;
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

    public List<Object> getAudits() {
        return audits;
    }

    public void setAudits(List<Object> audits) {
        this.audits = audits;
    }

    public List<Relation> getEntityRelationList() {
        return entityRelationList;
    }
}
