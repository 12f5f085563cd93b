/*
 * Carries a term's code with its localized names; each ServicePolicyTermIntl in the list holds one
 * term name, and the list stays null until set.
 */
package com.selvimex.domain.partscatalog;

import java.util.List;

/**
 * A service policy term: its code and names.
 */
public class ServicePolicyTerm {
    private String code;
    private List<ServicePolicyTermIntl> intls;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<ServicePolicyTermIntl> getIntls() {
        return intls;
    }

    public void setIntls(List<ServicePolicyTermIntl> intls) {
        this.intls = intls;
    }
}
