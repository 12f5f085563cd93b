package com.selvimex.domain.part;

import java.util.List;

/**
 * A part kit and the substitutes of its parts.
 */
public class PartKit {
    private List<PartSubstitute> partSubstitutes;

    public List<PartSubstitute> getPartSubstitutes() {
        return partSubstitutes;
    }

    public void setPartSubstitutes(List<PartSubstitute> partSubstitutes) {
        this.partSubstitutes = partSubstitutes;
    }
}
