package com.selvimex.partsorder.common;

import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.CommonUtilities;
import com.selvimex.common.ModuleSpecs;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.service.serviceorder.common.ServiceOrderSpecs;
import com.selvimex.uimodel.MZMetaSummary;

/**
 * The steps the parts order and part return singletons share: init keeps the stored definition
 * and branding of the module's SB name, then opens its get-started screen (with FEATURE_OVERVIEW,
 * unless coming from the cart; its "URL" is the search card's definition) or its inbox in the container (with the options the caller passes).
 */
public abstract class PartsInboxSpecs extends ModuleSpecs {

    // Keeps the module's stored screen definition.
    protected abstract void keepMeta(MZMetaSummary meta);

    protected void init(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList, Bundle data,
                        String sbName, String entityName, String overviewScreen, String inboxScreen) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        MZMetaSummary meta = storedMeta(activityInstance, sbName);
        if (meta != null)
            keepMeta(meta);
        if (AccessControlManager.getInstance().isFeatureIncluded(activityInstance, "FEATURE_OVERVIEW")
                && (data == null || !data.getBoolean("FROM_CART"))) {
            Bundle args = new Bundle();
            args.putString("sb_name", sbName);
            args.putString("entityName", entityName);
            // the get-started search card's definition (GetCardJSonAsyncTask): the parts meta service of parts.properties
            args.putString("URL", CommonUtilities.getInstance().getPropertyValueFromProperties(activityInstance, "parts.properties", "PARTS_META_BASE_URL")
                    + "SmartBlox-json?entityName=" + entityName);
            openScreen(activityInstance, overviewScreen, args);
            return;
        }
        // The inbox's card format comes from the inbox definition of sbName (sb_name + URL), its
        // records from the entity entityName.
        Bundle args = data != null ? data : new Bundle();
        args.putString("sb_name", sbName);
        args.putString("URL", ServiceOrderSpecs.getInboxURL(activityInstance, sbName));
        if (args.getString("entityName") == null)
            args.putString("entityName", entityName);
        openScreen(activityInstance, inboxScreen, args);
    }
}
