/*
 * Supplies the serial form: it posts to the serial-info service with two fields. The start item
 * holds only partNumber, so the serialNumber field begins empty and is added on save.
 */
package com.selvimex.partinformation.activity;

import com.google.gson.JsonObject;
import com.selvimex.Constants;

/**
 * A new serial number of the part.
 */
public class PartRltdPartSerialNewEditActivity extends PartRltdItemNewActivity {

    @Override
    String serviceUrl() {
        return Constants.PART_RLTD_SERIALINFO_URL;
    }

    @Override
    String[][] fields() {
        return new String[][]{{"partNumber", "Part"}, {"serialNumber", "Serial number"}};
    }

    @Override
    JsonObject startItem(String partCode) {
        JsonObject serial = new JsonObject();
        serial.addProperty("partNumber", partCode);
        return serial;
    }
}
