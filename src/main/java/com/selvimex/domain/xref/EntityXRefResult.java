/*
 * Adds no members to DropdownModel; EntityXRef holds its results as this type.
 */
package com.selvimex.domain.xref;

import com.selvimex.common.DropdownModel;

public class EntityXRefResult extends DropdownModel {
}
