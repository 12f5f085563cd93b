package com.selvimex.service.serviceorder.activity;

import android.view.Menu;
import android.view.MenuInflater;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.domain.relatedentity.Relation;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.dywidgets.MZActivity_template_SO;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import java.util.List;
import org.json.JSONObject;

/**
 * Service order template activity. Builds the options menu and toggles the
 * visibility of its items by mode, status, role and client type.
 */
public class ServiceOrder_template_so extends MZActivity_template_SO {

    private List<String> removeKeys;
    private boolean isHPClient = false;

    /**
     * Always returns true so the menu is shown even when a step fails. Any exception is printed
     * and swallowed, which can leave items only partly toggled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // delete unwanted key from serviceOder json
        try {
            // Keys in removeKeys are stripped before Gson parses the order. If this fails,
            // domObjJSonString keeps its previous text and is still parsed below.
            JSONObject json = new JSONObject(domObjJSonString);
            json = removeObjectFromJson(json, removeKeys);
            domObjJSonString = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            serviceOrder = getGson().fromJson(domObjJSonString,
                    ServiceEntity.class);
            // Branch order sets precedence: checkBlueStar wins over isHPClient, which wins over
            // the generic rules. Both early returns skip initializeOfflineMenu.
            if (checkBlueStar()) {
                inflater.inflate(R.menu.so_template_menu, menu);
                enableBlueStarMenuOption(menu);
                return true;
            } else if (isHPClient) {
                inflater.inflate(R.menu.so_template_menu, menu);
                enableHPMenuOption(menu);
                return true;
            } else {
                inflater.inflate(R.menu.so_template_menu, menu);
                // When a roles JSON exists, the roles-driven setup replaces all the hard-coded
                // group, status and mode rules below.
                if (Utils.getInstance().getMenuOptionsRolesJson(this) != null)
                    enableMenuOptionsBasedOnRoles(MODE, menu);
                else {
                    // A null group name throws here and is caught below, which skips
                    // initializeOfflineMenu.
                    if (Utils.getInstance()
                            .getGroupName(this, "SERVICE_ORDER")
                            .equalsIgnoreCase("technician")) {
                        if (AccessControlManager.getInstance().isFeatureIncluded(this, "FEATURE_DISABLE_TECH_ACTIONS")) {
                            menu.findItem(R.id.menu_attendance_report).setVisible(false);
                        }else {
                            menu.findItem(R.id.menu_attendance_report).setVisible(true);
                        }
                        // Runs after the feature check, so tenant "csmd" hides the attendance
                        // report whatever the feature flag says.
                        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd")) {
                            menu.findItem(R.id.menu_attendance_report).setVisible(false);
                        }
                        if (serviceOrder != null &&  serviceOrder.getEntityStatus() != null &&serviceOrder.getEntityStatus() != null && serviceOrder.getEntityStatus().equalsIgnoreCase("InWork")) {
                            menu.findItem(R.id.menu_completed).setVisible(true);
                            menu.findItem(R.id.mode_stop_work).setVisible(true);
                        } else {
                            menu.findItem(R.id.menu_completed).setVisible(false);
                            menu.findItem(R.id.mode_stop_work).setVisible(false);

                        }
                        menu.findItem(R.id.menu_completed).setVisible(true);
                        // Reject is offered only for Allocated, InWork or Accepted orders.
                        if (serviceOrder != null && serviceOrder.getEntityStatus()!=null && (serviceOrder.getEntityStatus().equalsIgnoreCase("Allocated") || serviceOrder.getEntityStatus().equalsIgnoreCase("InWork") || serviceOrder.getEntityStatus().equalsIgnoreCase("Accepted"))) {
                            menu.findItem(R.id.mode_reject).setVisible(true);
                        } else {
                            menu.findItem(R.id.mode_reject).setVisible(false);
                        }
                        if (serviceOrder != null && serviceOrder.getEntityStatus()!=null && serviceOrder.getEntityStatus().equalsIgnoreCase("Completed")) {
                            menu.findItem(R.id.mode_reject).setVisible(false);
                        }
                    } else {
                        menu.findItem(R.id.menu_attendance_report).setVisible(false);
                        menu.findItem(R.id.mode_reject).setVisible(false);
                        if (serviceOrder != null && serviceOrder.getEntityStatus()!=null && serviceOrder.getEntityStatus().equalsIgnoreCase("Completed")) {
                            menu.findItem(R.id.menu_delete).setVisible(false);
                        }
                    }
                    // Applies to every group and runs after the group block, so InWork always
                    // swaps In Work for Stop Work.
                    if (serviceOrder != null && serviceOrder.getEntityStatus()!=null && serviceOrder.getEntityStatus().equalsIgnoreCase("InWork")) {
                        menu.findItem(R.id.mode_in_work).setVisible(false);
                        menu.findItem(R.id.mode_stop_work).setVisible(true);
                    }
                    // The mode blocks run after the status rules and override them. The Completed
                    // block below runs later still and overrides these in turn.
                    if (MODE == 3) {
                        menu.findItem(R.id.mode_reject).setVisible(false);
                        menu.findItem(R.id.menu_completed).setVisible(false);
                        menu.findItem(R.id.mode_in_work).setVisible(false);
                        menu.findItem(R.id.mode_save).setVisible(false);
                        menu.findItem(R.id.menu_create_insp).setVisible(false);
                        menu.findItem(R.id.mode_print_pdf).setVisible(true);
                        menu.findItem(R.id.mode_print_invoice).setVisible(true);
                        menu.findItem(R.id.menu_copy).setVisible(true);
                        menu.findItem(R.id.mode_stop_work).setVisible(false);
                        menu.findItem(R.id.menu_create_po).setVisible(false);
                        menu.findItem(R.id.menu_create_return).setVisible(false);
                        menu.findItem(R.id.mode_signature).setVisible(false);
                        menu.findItem(R.id.mode_in_work).setVisible(false);
                        menu.findItem(R.id.menu_delete).setVisible(false);
                        menu.findItem(R.id.menu_attendance_report).setVisible(false);
                    }
                    if (MODE == 5) {
                        menu.findItem(R.id.mode_save).setVisible(true);
                        menu.findItem(R.id.menu_completed).setVisible(false);
                        menu.findItem(R.id.menu_create_insp).setVisible(false);
                        menu.findItem(R.id.mode_print_pdf).setVisible(false);
                        menu.findItem(R.id.mode_print_invoice).setVisible(false);
                        menu.findItem(R.id.menu_copy).setVisible(false);
                        menu.findItem(R.id.menu_create_po).setVisible(false);
                        menu.findItem(R.id.menu_on_video).setVisible(false);
                        menu.findItem(R.id.menu_attendance_report).setVisible(false);
                        menu.findItem(R.id.menu_delete).setVisible(false);
                        menu.findItem(R.id.menu_create_return).setVisible(false);
                        menu.findItem(R.id.mode_signature).setVisible(false);
                        menu.findItem(R.id.mode_in_work).setVisible(false);
                    }
                    // Kept last so a completed order ends with the create, inspection, video and
                    // signature actions hidden, whatever the mode.
                    if (serviceOrder != null && serviceOrder.getEntityStatus()!=null && serviceOrder.getEntityStatus()
                            .equalsIgnoreCase("Completed")) {
                        boolean flag = false;
                        // A null relation list or entity type throws and is caught below, leaving
                        // the remaining items unchanged.
                        for (Relation r : serviceOrder.getEntityRelationList()) {
                            if (r.getEntityType().equalsIgnoreCase("Claim")) {
                                flag = true;
                                break;
                            }
                        }
                        // Claim is offered only when no related entity of type Claim exists yet,
                        // so one order cannot start a second claim.
                        if (flag) {
                            menu.findItem(R.id.menu_claim).setVisible(false);
                        } else {
                            menu.findItem(R.id.menu_claim).setVisible(true);
                        }
                        menu.findItem(R.id.menu_create_return).setVisible(false);
                        menu.findItem(R.id.menu_create_po).setVisible(false);
                        menu.findItem(R.id.menu_create_insp).setVisible(false);
                        menu.findItem(R.id.menu_attendance_report).setVisible(false);
                        menu.findItem(R.id.menu_on_video).setVisible(false);
                        menu.findItem(R.id.mode_signature).setVisible(false);
                    }
                }
            }
            // Reached only on the generic branch.
            initializeOfflineMenu(menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Hides every action first, then re-enables by status, compared case-insensitively. A status
     * not matched below leaves all actions hidden. A null order or status throws, and the caller
     * catches it.
     */
    private void enableHPMenuOption(Menu menu) {

        menu.findItem(R.id.mode_save).setVisible(false);
        menu.findItem(R.id.mode_submit).setVisible(false);
        menu.findItem(R.id.mode_signature).setVisible(false);
        menu.findItem(R.id.mode_print_pdf).setVisible(false);
        menu.findItem(R.id.mode_in_work).setVisible(false);
        menu.findItem(R.id.mode_print_invoice).setVisible(false);
        // The completion item is retitled "Submit" while mode_submit stays hidden.
        menu.findItem(R.id.menu_completed).setVisible(false).setTitle("Submit");
        menu.findItem(R.id.mode_reject).setVisible(false);
        menu.findItem(R.id.menu_on_video).setVisible(false);
        menu.findItem(R.id.menu_claim).setVisible(false);
        menu.findItem(R.id.menu_offline_completed).setVisible(false);
        menu.findItem(R.id.menu_offline_incomplete).setVisible(false);
        menu.findItem(R.id.menu_create_insp).setVisible(false);
        menu.findItem(R.id.menu_copy).setVisible(false);
        menu.findItem(R.id.mode_stop_work).setVisible(false);
        menu.findItem(R.id.menu_create_po).setVisible(false);
        menu.findItem(R.id.menu_create_return).setVisible(false);
        menu.findItem(R.id.mode_in_work).setVisible(false);
        menu.findItem(R.id.menu_delete).setVisible(false);
        menu.findItem(R.id.menu_attendance_report).setVisible(false);

        // Read before the status checks but used only for InReview.
        boolean companyFlag = Utils.getInstance().getGroupName(this,
                "SERVICE_ORDER").equalsIgnoreCase("company");

        if (serviceOrder.getEntityStatus().equalsIgnoreCase("InWork")) {
            menu.findItem(R.id.mode_save).setVisible(true);
            menu.findItem(R.id.menu_completed).setVisible(true);
            menu.findItem(R.id.mode_signature).setVisible(true);
            menu.findItem(R.id.mode_print_pdf).setVisible(true);
            menu.findItem(R.id.mode_print_invoice).setVisible(true);

        } else if (serviceOrder.getEntityStatus().equalsIgnoreCase("Allocated")) {
            menu.findItem(R.id.mode_save).setVisible(true);
            menu.findItem(R.id.menu_completed).setVisible(true);
            menu.findItem(R.id.mode_signature).setVisible(true);
            menu.findItem(R.id.mode_print_pdf).setVisible(true);
            // Only Allocated shows In Work; an InWork order does not.
            menu.findItem(R.id.mode_in_work).setVisible(true);
            menu.findItem(R.id.mode_print_invoice).setVisible(true);

        } else if (serviceOrder.getEntityStatus().equalsIgnoreCase("InReview")) {
            // In review, only the company group can save or complete; other groups may only print.
            if (companyFlag) {
                menu.findItem(R.id.mode_save).setVisible(true);
                menu.findItem(R.id.menu_completed).setVisible(true);
                menu.findItem(R.id.mode_print_pdf).setVisible(true);
                menu.findItem(R.id.mode_print_invoice).setVisible(true);


            } else {
                menu.findItem(R.id.mode_print_pdf).setVisible(true);
                menu.findItem(R.id.mode_print_invoice).setVisible(true);


            }
        } else if (serviceOrder.getEntityStatus().equalsIgnoreCase("Completed")) {
            menu.findItem(R.id.mode_print_pdf).setVisible(true);
            menu.findItem(R.id.mode_print_invoice).setVisible(true);

        } else if (serviceOrder.getEntityStatus().equalsIgnoreCase("unallocated")) {
            menu.findItem(R.id.mode_print_pdf).setVisible(true);
            menu.findItem(R.id.mode_print_invoice).setVisible(true);

        }
    }
}
