package com.selvimex.entityxref;

import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.xref.EntityXRefResult;

import java.util.List;

/**
 * Told the answer of a cross-reference request: first the whole answer, then, when it succeeded,
 * the cross reference's result list.
 */
public interface EntityXrefListener {
    void onEntityXrefCompleted(MizeResponse mizeResponse);

    void onEntityXrefCompleted(List<EntityXRefResult> resultList);
}
