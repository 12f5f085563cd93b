package com.selvimex.domain.part;

/**
 * A part of the parts information catalog: the same record as the parts catalog's part.
 */
public class Part extends com.selvimex.domain.partscatalog.Part {
}
