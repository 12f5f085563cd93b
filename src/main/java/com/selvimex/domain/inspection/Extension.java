package com.selvimex.domain.inspection;

/**
 * The extension values of an inspected equipment.
 */
public class Extension {
}
