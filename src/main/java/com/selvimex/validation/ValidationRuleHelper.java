package com.selvimex.validation;

/**
 * Which set of field validation rules applies: the KCMA tenant's own or the standard ones.
 */
public class ValidationRuleHelper {

    private static ValidationRuleHelper validationRuleHelper = new ValidationRuleHelper();

    private boolean useKCMAValidations;

    public static ValidationRuleHelper getInstance() {
        return validationRuleHelper;
    }

    private ValidationRuleHelper() {
    }

    public void setUseKCMAValidations(boolean useKCMAValidations) {
        this.useKCMAValidations = useKCMAValidations;
    }
}
