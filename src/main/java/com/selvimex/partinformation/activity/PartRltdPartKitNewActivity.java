package com.selvimex.partinformation.activity;

import com.google.gson.JsonObject;
import com.selvimex.Constants;

/**
 * A new kit item of the part: the part in the kit and its quantity.
 */
public class PartRltdPartKitNewActivity extends PartRltdItemNewActivity {

    @Override
    String serviceUrl() {
        return Constants.PART_RLTD_PARTKIT_URL;
    }

    @Override
    String[][] fields() {
        return new String[][]{{"partNumber", "Kit part"}, {"kitItemCode", "Item part"}, {"quantity", "Quantity"}};
    }

    @Override
    JsonObject startItem(String partCode) {
        JsonObject kitItem = new JsonObject();
        kitItem.addProperty("partNumber", partCode);
        return kitItem;
    }
}
