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
        return new String[][]{{"partCode", "Part"}, {"componentCode", "Component part"}, {"quantity", "Quantity"}};
    }

    @Override
    JsonObject startItem(String partCode) {
        JsonObject component = new JsonObject();
        component.addProperty("partCode", partCode);
        return component;
    }
}
