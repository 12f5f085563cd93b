package com.selvimex.domain.inspection;

/**
 * One entry of an inspected equipment's extension list.
 */
public class ExtensionList {
}
