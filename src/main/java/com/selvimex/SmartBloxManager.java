package com.selvimex;

import com.selvimex.domain.xref.EntityXRefResult;

import java.util.List;

/**
 * Keeps which smart block the user is in ("HOUSE" on the home screen) and the smart blocks whose
 * records are locked while edited (the entity-lock cross reference the home screen loads).
 */
public class SmartBloxManager {

    private static SmartBloxManager instance = new SmartBloxManager();

    private String selectedSmartBloxSrc;
    private List<EntityXRefResult> entityLockEnabledSB;

    private SmartBloxManager() {
    }

    public static SmartBloxManager getInstance() {
        return instance;
    }

    public void setSelectedSmartBloxSrc(String selectedSmartBloxSrc) {
        this.selectedSmartBloxSrc = selectedSmartBloxSrc;
    }

    public void setEntityLockEnabledSB(List<EntityXRefResult> entityLockEnabledSB) {
        this.entityLockEnabledSB = entityLockEnabledSB;
    }
}
