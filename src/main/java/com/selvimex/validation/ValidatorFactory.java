/*
 * One FormValidatorImpl is made at class load, and getFormValidator returns that same instance to
 * every caller.
 */
package com.selvimex.validation;

/**
 * Hands out the form validator.
 */
public class ValidatorFactory {

    private static final FormValidatorImpl formValidator = new FormValidatorImpl();

    public static FormValidatorImpl getFormValidator() {
        return formValidator;
    }
}
