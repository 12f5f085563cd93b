/*
 * Adds no members to CriteriaList; EntityXRef holds its criteria as this type.
 */
package com.selvimex.domain.xref;

import com.selvimex.domain.form.CriteriaList;

public class EntityXRefCriteria extends CriteriaList {
}
