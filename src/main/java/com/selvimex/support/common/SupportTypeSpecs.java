package com.selvimex.support.common;

import android.graphics.Typeface;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.CommonUtilities;
import com.selvimex.common.ModuleSpecs;

import java.util.Properties;

/**
 * The support type, font and names that the support request singletons (SupportSpecs,
 * SupportSpecsMeta) keep next to the activity, container and drawer.
 */
public abstract class SupportTypeSpecs extends ModuleSpecs {

    // 0 = product support (SB_SUPPORT), 1 = parts support (SB_PARTS_SUPPORT).
    public int supportType = 0;
    public String supportTypeSrc = "SB_SUPPORT";
    public Properties support_entities_properties;
    public Properties support_service_properties;
    public Typeface typeFace;

    protected void setSupportType(AppCompatActivity activityInstance, int supportType) {
        this.supportType = supportType;
        this.supportTypeSrc = supportType == 1 ? "SB_PARTS_SUPPORT" : "SB_SUPPORT";
        this.typeFace = Typeface.createFromAsset(activityInstance.getAssets(), "fonts/ccmize.ttf");
        this.support_entities_properties = CommonUtilities.getInstance().getServiceProperties(activityInstance, "entity_names.properties");
        this.support_service_properties = CommonUtilities.getInstance().getServiceProperties(activityInstance, "support_services.properties");
    }
}
