/*
 * Holds one part line of a service request: its code, name, type, flags, amount, relations, order
 * and return references, an optional Part, and lists of kits and serials. Fields are null until
 * set, and references are stored as given.
 */
package com.selvimex.domain.serviceentity;

import com.selvimex.domain.common.EntityRelation;
import com.selvimex.domain.part.Part;
import com.selvimex.domain.relatedentity.Relation;
import java.util.List;

/**
 * A part used on a service request, with its amount.
 */
public class ServiceEntityRequestPart {
    private Long id;
    /**
     * partCode and partName are plain text set on their own; nothing here reads them from the part
     * field, so they can differ from it.
     */
    private String partCode;
    private String partName;
    private String partType;
    /**
     * The ship, return and kit flags are Strings, so null, empty or any text can appear.
     */
    private String isShipPart;
    private String isReturn;
    private ServiceEntityAmount partAmount;
    /**
     * Two relation lists of different element types with independent setters; filling one does not
     * fill the other.
     */
    private List<Relation> entityRelationList;
    private List<EntityRelation> entityRelations;
    /**
     * partId and the part object are set independently; setting one does not update the other.
     */
    private Long partId;
    /**
     * isKit is not tied to partKits; the list is neither filled nor cleared when the flag changes.
     */
    private String isKit;
    /**
     * The order and return references are free text, unchecked against isShipPart or isReturn.
     */
    private String orderReference;
    private String returnReference;
    private Part part;
    private List<ServiceEntityRequestPartKit> partKits;
    /**
     * The number of serials is not tied to any quantity in partAmount; both are set separately.
     */
    private List<ServiceEntityRequestPartSerial> partSerials;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPartCode() {
        return partCode;
    }

    public void setPartCode(String partCode) {
        this.partCode = partCode;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getPartType() {
        return partType;
    }

    public void setPartType(String partType) {
        this.partType = partType;
    }

    public String getIsShipPart() {
        return isShipPart;
    }

    public void setIsShipPart(String isShipPart) {
        this.isShipPart = isShipPart;
    }

    public String getIsReturn() {
        return isReturn;
    }

    public void setIsReturn(String isReturn) {
        this.isReturn = isReturn;
    }

    public ServiceEntityAmount getPartAmount() {
        return partAmount;
    }

    public void setPartAmount(ServiceEntityAmount partAmount) {
        this.partAmount = partAmount;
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

    public Long getPartId() {
        return partId;
    }

    public void setPartId(Long partId) {
        this.partId = partId;
    }

    public String getIsKit() {
        return isKit;
    }

    public void setIsKit(String isKit) {
        this.isKit = isKit;
    }

    public String getOrderReference() {
        return orderReference;
    }

    public void setOrderReference(String orderReference) {
        this.orderReference = orderReference;
    }

    public String getReturnReference() {
        return returnReference;
    }

    public void setReturnReference(String returnReference) {
        this.returnReference = returnReference;
    }

    public Part getPart() {
        return part;
    }

    public void setPart(Part part) {
        this.part = part;
    }

    public List<ServiceEntityRequestPartKit> getPartKits() {
        return partKits;
    }

    public void setPartKits(List<ServiceEntityRequestPartKit> partKits) {
        this.partKits = partKits;
    }

    public List<ServiceEntityRequestPartSerial> getPartSerials() {
        return partSerials;
    }

    public void setPartSerials(List<ServiceEntityRequestPartSerial> partSerials) {
        this.partSerials = partSerials;
    }
}
