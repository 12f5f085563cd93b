package com.selvimex.partinformation.activity;

import com.google.gson.JsonObject;

/**
 * A new component of the part: the component part and its quantity.
 */
public class PartRltdPartComponentNewActivity extends PartRltdItemNewActivity {

    @Override
    String serviceUrl() {
        return "/partComponent";
    }

    @Override
    String[][] fields() {
        // the part's components are counted by part_code (PartInfoListAdapter): the part is kept as part.code
        return new String[][]{{"part.code", "Part"}, {"componentPart.code", "Component part"}, {"quantity", "Quantity"}};
    }

    @Override
    JsonObject startItem(String partCode) {
        JsonObject part = new JsonObject();
        part.addProperty("code", partCode);
        JsonObject component = new JsonObject();
        component.add("part", part);
        return component;
    }
}
