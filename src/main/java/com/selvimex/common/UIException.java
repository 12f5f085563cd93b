package com.selvimex.common;

/**
 * Thrown while a meta-driven screen is built from a definition that lacks a required part.
 */
public class UIException extends Exception {

    public UIException(String message) {
        super(message);
    }
}
