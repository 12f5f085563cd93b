package com.selvimex.channelconnect.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.common.SBNavUtils;
import com.selvimex.pushnotification.domain.Extra;

/**
 * Opens the record a tapped push notification or deep link names (the Extra JSON the splash
 * screen keeps in JSON_PUSH_EXTRA), straight in its record screen without going through an inbox.
 */
public class SmartBlockHandler {

    private final AppCompatActivity activity;

    public SmartBlockHandler(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void openRecordWithOutInbox(String extraJson) {
        if (extraJson == null) {
            return;
        }
        Extra extra = new Gson().fromJson(extraJson, Extra.class);
        if (extra == null || extra.getEntityType() == null || extra.getEntityId() == null) {
            return;
        }
        String sbName = getSmartBlockName(extra.getEntityType());
        if (sbName != null) {
            new SBNavUtils().openItemFromSB(activity, sbName, extra.getEntityId(), 0, extra.getEntityStatus());
        }
    }

    // The smart block of an entity type as deep_link_entity_names.properties names them.
    private String getSmartBlockName(String entityType) {
        switch (entityType.toLowerCase()) {
            case "serviceorder":
                return "SERVICE_ORDER";
            case "servicequote":
                return "SERVICE_QUOTE";
            case "claim":
                return "SB_WARRANTY";
            case "purchaseorder":
                return "PURCHASE_ORDER";
            case "orderreturn":
                return "SB_RETURNS";
            case "servicecontract":
                return "SERVICE_PLAN";
            case "inspectionform":
                return "SB_INSPECTION";
            case "supportrequest":
                return "SB_SUPPORT";
            case "productregistration":
                return "SB_REGISTRATION";
            default:
                return null;
        }
    }
}
