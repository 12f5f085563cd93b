package com.selvimex.partinformation.common;

import com.selvimex.domain.part.PartSubstitute;

/**
 * The part substitute chosen in the substitutes list, read by the substitute view screens.
 */
public class PartRelatedPartsubstDetails {

    private static PartRelatedPartsubstDetails instance = new PartRelatedPartsubstDetails();

    private PartSubstitute partSubstitute;

    public static PartRelatedPartsubstDetails getInstance() {
        return instance;
    }

    public PartSubstitute getPartSubstitute() {
        return partSubstitute;
    }

    public void setPartSubstitute(PartSubstitute partSubstitute) {
        this.partSubstitute = partSubstitute;
    }
}
