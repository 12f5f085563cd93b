package com.selvimex.domain.product;

/**
 * A party of a product registration (e.g. SDE), by category and code.
 */
public class ProductRegistrationParty {
    private String partyCategory;
    private String partyCode;

    public String getPartyCategory() {
        return partyCategory;
    }

    public void setPartyCategory(String partyCategory) {
        this.partyCategory = partyCategory;
    }

    public String getPartyCode() {
        return partyCode;
    }

    public void setPartyCode(String partyCode) {
        this.partyCode = partyCode;
    }
}
