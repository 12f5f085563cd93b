package com.selvimex.domain.form;

import com.selvimex.uimodel.MZMetaAttrs;

/**
 * One name/value attribute of a form field (isdynamic, formula, ...).
 */
public class FieldProperties extends MZMetaAttrs {
}
