/*
 * Holds process-wide parts module state in a single eagerly created instance: the host activity,
 * the fragment container ID, the module name and the left drawer list. Each initPartsSpecs
 * overload records that state first and then routes the module name to a landing fragment, an
 * overview fragment, or the init method of the matching sub-module (order, catalog, returns). The
 * static newUI flag takes precedence over the module name, and when it is set the landing fragment
 * receives a bundle carrying the meta base URL read from parts.properties. getClientMetaBundle is
 * a separate helper that turns client meta into inbox bundle keys.
 */
package com.selvimex.parts;

import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.domain.clientmeta.ClientMeta;
import com.selvimex.partreturns.common.PartsReturnsSpecs;
import com.selvimex.parts.common.PartsOverviewFragment;
import com.selvimex.partscatalog.common.PartsCatalogSpecs;
import com.selvimex.partsorder.common.PartsOrderSpecs;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import java.util.ArrayList;
import java.util.List;

public class PartsSpecs {

    private static PartsSpecs partsSpecs = new PartsSpecs();
    public int container_ID = 0;
    public AppCompatActivity activityInstance = null;
    public int mainContainer_ID = 0;

    /**
     * Defaults to false; when true, both initPartsSpecs overloads open PartsLandingFragment
     * whatever the module name is.
     */
    public static boolean newUI = false;
    public AppCompatActivity mainActivityInstance = null;

    public String moduleName = null;

    public ExpandableListView mLeftDrawerList;

    public static PartsSpecs getInstance(){
        return partsSpecs;
    }

    /**
     * Fields are assigned before routing because getActivityInstance and getPartsMetaBaseUrl read
     * activityInstance. moduleName must be non-null unless newUI is set, since each later branch
     * calls equalsIgnoreCase on it; matching ignores case, so "parts order" and "MR" both reach
     * PartsOrderSpecs, and an unmatched name records state without navigating.
     */
    public void initPartsSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout drawerLayout, ExpandableListView leftDrawerList,
                               String moduleName) {
        this.container_ID = container_ID;
        // The current and main container and activity fields start out equal here.
        mainContainer_ID = container_ID;
        this.activityInstance = activityInstance;
        mainActivityInstance = activityInstance;
        this.moduleName = moduleName;
        this.mLeftDrawerList = leftDrawerList;
        if(newUI){

            Bundle bundle = new Bundle();
            bundle.putString("SB_NAME","PARTS_ORDER");
            bundle.putString("SB_SRC","sb_parts_order");
            bundle.putString("TYPE_CODE", "dealer");
            bundle.putString("META_BASE_URL",  getPartsMetaBaseUrl());
            // The base URL is prefixed verbatim with no separator, so a base of B yields
            // BSmartBlox-json?; any trailing slash has to be part of the property value.
            bundle.putString("URL", getPartsMetaBaseUrl() + "SmartBlox-json?");

            NavigationHandler.getInstance().navigateToFragment(container_ID,
                    activityInstance.getSupportFragmentManager(),
                    activityInstance.getSupportFragmentManager().beginTransaction(),
                    new PartsLandingFragment(), bundle);

        }else if (moduleName.equalsIgnoreCase("Parts Order")
                || moduleName.equalsIgnoreCase("MR")) {
            PartsOrderSpecs.getInstance().initPartsOrderSpecs(activityInstance, container_ID, drawerLayout, leftDrawerList);
        } else if (moduleName.equalsIgnoreCase("Parts Catalog")|| moduleName.equalsIgnoreCase("Parts")) {

            // With FEATURE_OVERVIEW included, catalog modules open PartsOverviewFragment scoped to
            // SB_PARTS; otherwise the catalog specs initialise directly with no bundle.
            if(AccessControlManager.getInstance().isFeatureIncluded(getActivityInstance(), "FEATURE_OVERVIEW")) {
                Bundle bundle = new Bundle();
                bundle.putString("selected_smartBlox_src","SB_PARTS");
                NavigationHandler.getInstance().
                        navigateToFragment(container_ID, activityInstance.getSupportFragmentManager(),
                                activityInstance.getSupportFragmentManager().beginTransaction(), new PartsOverviewFragment(), bundle);
            }else{
                PartsCatalogSpecs.getInstance().initPartsCatalogSpecs(activityInstance, container_ID, drawerLayout, leftDrawerList,null);
            }
        }
    }

    /**
     * Records state like the overload above but forwards the caller's bundle: under newUI only
     * Parts Order replaces it with the built landing bundle, and other modules pass theirs through
     * to PartsLandingFragment. The old-UI branches add Returns, leave Enhanced Schematics as a
     * no-op, and do not match MR or Parts.
     */
    public void initPartsSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout drawerLayout, ExpandableListView leftDrawerList,
                               String moduleName,Bundle bundle) {
        this.container_ID = container_ID;
        mainContainer_ID = container_ID;
        this.activityInstance = activityInstance;
        mainActivityInstance = activityInstance;
        this.moduleName = moduleName;
        this.mLeftDrawerList = leftDrawerList;

        if(newUI){

            if(moduleName.equalsIgnoreCase("Parts Order")){
                bundle = new Bundle();
                bundle.putString("SB_NAME","PARTS_ORDER");
                bundle.putString("SB_SRC","sb_parts_order");
                bundle.putString("TYPE_CODE", "dealer");
                bundle.putString("META_BASE_URL",  getPartsMetaBaseUrl());
                bundle.putString("URL", getPartsMetaBaseUrl() + "SmartBlox-json?");
            }

            NavigationHandler.getInstance().navigateToFragment(container_ID,
                    activityInstance.getSupportFragmentManager(),
                    activityInstance.getSupportFragmentManager().beginTransaction(),
                    new PartsLandingFragment(), bundle);

        }else if (moduleName.equalsIgnoreCase("Parts Order")) {
            PartsOrderSpecs.getInstance().initPartsOrderSpecs(activityInstance, container_ID, drawerLayout, leftDrawerList,bundle);
        } else if (moduleName.equalsIgnoreCase("Parts Catalog")) {
            PartsCatalogSpecs.getInstance().initPartsCatalogSpecs(activityInstance, container_ID, drawerLayout, leftDrawerList,null);
        }else if (moduleName.equalsIgnoreCase("Returns")) {
            PartsReturnsSpecs.getInstance().initPartsReturnsSpecs(activityInstance, container_ID, drawerLayout, leftDrawerList,bundle);
        }else if (moduleName.equalsIgnoreCase("Enhanced Schematics")) {

        }
    }

    /**
     * Base URL of the parts landing meta, set in the asset parts.properties (PARTS_META_BASE_URL).
     */
    private String getPartsMetaBaseUrl() {
        // Resolves through activityInstance, so it must run after initPartsSpecs has assigned that
        // field; both overloads call it only afterwards.
        return CommonUtilities.getInstance().getPropertyValueFromProperties(activityInstance, "parts.properties", "PARTS_META_BASE_URL");
    }

    public AppCompatActivity getActivityInstance() {
        return activityInstance;
    }

    public int getContainerID() {
        return container_ID;
    }

    List<String> labelCodes = new ArrayList<String>();

    /**
     * Replaces labelCodes with a new empty list on every call and returns that list.
     */
    protected List<String> getLabelCodes(AppCompatActivity appCompatActivity) {

        labelCodes = new ArrayList<>();

        return labelCodes;
    }

    /**
     * Maps client meta to inbox keys: entityName from its own key, and the first two children to
     * TAB1 and TAB2, each only when that child and its entity key are non-null, with a label added
     * only alongside its entity. SELECTED_INBOX is MY_QUEUE whenever at least one child exists.
     * One child with key X and no label gives entityName, ENTITY_NAME_TAB1=X and SELECTED_INBOX; a
     * null clientMeta gives an empty bundle.
     */
    public Bundle getClientMetaBundle(ClientMeta clientMeta) {
        Bundle bundle = new Bundle();
        if (clientMeta != null) {
            if (clientMeta.getEntityKey() != null) {
                bundle.putString("entityName", clientMeta.getEntityKey());
            }

            if (clientMeta.getChildrens() != null && clientMeta.getChildrens().size() > 0) {
                if (clientMeta.getChildrens().get(0) != null && clientMeta.getChildrens().get(0).getEntityKey() != null) {
                    bundle.putString("ENTITY_NAME_TAB1", clientMeta.getChildrens().get(0).getEntityKey());
                    if (clientMeta.getChildrens().get(0).getLabelName() != null) {
                        bundle.putString("LABEL_NAME_TAB1", clientMeta.getChildrens().get(0).getLabelName());
                    }
                }

                if (clientMeta.getChildrens().size() > 1 && clientMeta.getChildrens().get(1) != null && clientMeta.getChildrens().get(1).getEntityKey() != null) {
                    bundle.putString("ENTITY_NAME_TAB2", clientMeta.getChildrens().get(1).getEntityKey());
                    if (clientMeta.getChildrens().get(1).getLabelName() != null) {
                        bundle.putString("LABEL_NAME_TAB2", clientMeta.getChildrens().get(1).getLabelName());
                    }
                }

                bundle.putString("SELECTED_INBOX", "MY_QUEUE");

            }
        }
        return bundle;
    }
}
