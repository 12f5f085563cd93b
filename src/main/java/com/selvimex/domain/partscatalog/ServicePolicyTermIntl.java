package com.selvimex.domain.partscatalog;

/**
 * The name of a service policy term in one locale.
 */
public class ServicePolicyTermIntl {
    private String termName;

    public String getTermName() {
        return termName;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }
}
