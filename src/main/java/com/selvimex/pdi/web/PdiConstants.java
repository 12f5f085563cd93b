package com.selvimex.pdi.web;

/**
 * Marks the PDI web tasks (the form save, sync and form-type calls).
 */
public interface PdiConstants {
}
