/*
 * Records one substitution between two parts: the original part, the part that substitutes it, a
 * family code, a sequence number, and a validity window given by date and endDate. Both parts use
 * this package's Part, which extends the catalog Part without adding fields. The dates are
 * strings, so checking whether a substitution is in effect means parsing them first.
 */
package com.selvimex.domain.part;

/**
 * A substitution of one part by another, with its sequence and validity dates.
 */
public class PartSubstitute {
    private Long id;
    private String code;
    private String familyCode;
    /**
     * Boxed Long, so a missing sequence is null rather than 0, and any sorting by it has to handle
     * null.
     */
    private Long sequenceNo;
    private String date;
    private String endDate;
    private Part originalPart;
    private Part substitutedPart;
    private String comments;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFamilyCode() {
        return familyCode;
    }

    public void setFamilyCode(String familyCode) {
        this.familyCode = familyCode;
    }

    public Long getSequenceNo() {
        return sequenceNo;
    }

    public void setSequenceNo(Long sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Part getOriginalPart() {
        return originalPart;
    }

    public void setOriginalPart(Part originalPart) {
        this.originalPart = originalPart;
    }

    public Part getSubstitutedPart() {
        return substitutedPart;
    }

    public void setSubstitutedPart(Part substitutedPart) {
        this.substitutedPart = substitutedPart;
    }

    public String getComments() {
        return comments;
    }
}
