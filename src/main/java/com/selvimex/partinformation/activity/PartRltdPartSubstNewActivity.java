/*
 * Gives the substitute form six fields, two of them nested code paths, and picks the starting item
 * in order of precedence: a copy, then the held substitute, then a new one.
 */
package com.selvimex.partinformation.activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.partinformation.common.PartInfoConstants;
import com.selvimex.partinformation.common.PartRelatedPartsubstDetails;

/**
 * A part substitute: new (of the part shown), edited (the one PartRelatedPartsubstDetails holds) or
 * copied (the copy in the extra COPY).
 */
public class PartRltdPartSubstNewActivity extends PartRltdItemNewActivity {

    @Override
    String serviceUrl() {
        return "/part/substitute";
    }

    @Override
    String[][] fields() {
        return new String[][]{{"originalPart.code", "Original part"}, {"substitutedPart.code", "New part"},
                {"code", "Substitute code"}, {"familyCode", "Family code"}, {"date", "Substitute date"}, {"endDate", "End date"}};
    }

    @Override
    JsonObject startItem(String partCode) {
        // A COPY extra takes precedence over everything else. Its text must parse to a JSON
        // object, or getAsJsonObject throws and onCreate fails.
        if (getIntent().hasExtra("COPY")) {
            return JsonParser.parseString(getIntent().getStringExtra("COPY")).getAsJsonObject();
        }
        // The held substitute is used only outside new mode. toJsonTree builds a separate tree, so
        // editing the form leaves the held object unchanged.
        if (PartRelatedPartsubstDetails.getInstance().getPartSubstitute() != null && !PartInfoConstants.IS_NEW_MODE) {
            return new Gson().toJsonTree(PartRelatedPartsubstDetails.getInstance().getPartSubstitute()).getAsJsonObject();
        }
        JsonObject substitute = new JsonObject();
        JsonObject originalPart = new JsonObject();
        originalPart.addProperty("code", partCode);
        substitute.add("originalPart", originalPart);
        return substitute;
    }
}
