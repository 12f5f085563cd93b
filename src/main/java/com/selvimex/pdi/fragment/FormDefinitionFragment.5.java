package com.selvimex.pdi.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.common.LocalizationHelper;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.form.FormFragment;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.privileges.cc_privileges.Access_Control_Key_Constants;
import java.util.Arrays;
import java.util.Map;

public class FormDefinitionFragment extends Fragment {


    public static FormDefinitionFragment instance;
    public int childIndex;
    public int groupIndex;
    public int fieldGroupIndex = 0;
    public LinearLayout fieldGroupsLayout, fieldGroupTextLayout;
    public int currQuestion = 0, totalQuestions = 0;
    public int OPTION_RIGHT = 0;
    public int OPTION_LEFT = 1;
    public TextView tvSpinner;
    private LinearLayout imgLeftArrow;
    private LinearLayout imgRightArrow;
    InspectionForm inspectionForm;


    /**
     * Checks the current section for a visible attachment field that has an error entry in the app
     * error messages. If one is found, it asks the user before moving; otherwise it moves at once
     * in the direction of option. When the parent or field NA flag is set, the check is skipped
     * and navigation goes ahead.
     */
    public void checkAttachement(final int option) {
        boolean alretPopShown = false;
        int i;
        int j;

        try {
            Map<String, String> map = MainActivity.getMainActivityInstance().getValidationResponse().getAppErrorMessages();
            if (MainActivity.getMainActivityInstance().getParentNAFlag()
                    || MainActivity.getMainActivityInstance().getNAFlag()) {

            } else {
                // i is one flat running index across every field list in the section, in nested
                // loop order. It must stay in step with the positions in
                // FormFragment.attachmentLayout. For example, lists of sizes 2 and 3 give the
                // second list's first field i = 2.
                i = -1;
                for (int j2 = 0; j2 < ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getFields().size(); j2++) {
                    for (j = 0; j < ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getFields().get(j2).getFieldList().size(); j++) {
                        ++i;
                        if (map.get("" + ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getFields().get(j2).getFieldList().get(j).getId()) != null &&
                                ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getFields().get(j2).getFieldList().get(j).getType().toLowerCase().equals("attachment")
                                && FormFragment.attachmentLayout.get(i) != null) {
                            if (FormFragment.attachmentLayout.get(i).getVisibility() == View.VISIBLE) {
                                // Setting this flag before returning keeps the finally block from
                                // also navigating.
                                alretPopShown = true;
                                showTwoButtonDialog(option);
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            // This also runs after the early return and after any caught exception. A failure
            // during the check therefore still moves the user instead of leaving them stuck.
            if (!alretPopShown) {
                if (option == OPTION_RIGHT) {
                    handleRightArrow();
                } else if (option == OPTION_LEFT) {
                    handleLeftArrow();
                }
            }
        }


    }

    /**
     * The button roles swap with the direction so the "go" label sits on the side matching the
     * arrow. For OPTION_RIGHT, the positive button (Next) moves on and the negative button (OK)
     * only dismisses. For OPTION_LEFT, the negative button (Previous) moves back and the positive
     * button (OK) only dismisses.
     */
    private void showTwoButtonDialog(final int option) {
        // Building an Alert Dialog with two buttons
        final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.getInstance()).create();
        String nextTxt = "", prevText = "";

        if (option == OPTION_RIGHT) {
            // A localized label is used when the lookup returns one; otherwise the bundled string
            // resource is used.
            nextTxt = LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_NEXT)) != null ? LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_NEXT)) : getResources().getString(R.string.next);
            prevText = LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_OK)) != null ? LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_OK)) : getResources().getString(R.string.ok);
        } else if (option == OPTION_LEFT) {
            prevText = LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_PREV)) != null ? LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_PREV)) : getResources().getString(R.string.previous);
            nextTxt = LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_OK)) != null ? LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_OK)) : getResources().getString(R.string.ok);
        }

        String attachmentMandatoryStr = LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_ATTACHMENT_MAN)) != null ? LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_ATTACHMENT_MAN)) : MainActivity.getInstance().getResources().getString(R.string.attachment_man_title);
        String attachmentMandatoryInfoStr = LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_ATTACHMENT_MAN_INFO)) != null ? LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_ATTACHMENT_MAN_INFO)) : MainActivity.getInstance().getResources().getString(R.string.attachment_man_info);

        alertDialog.setTitle(attachmentMandatoryStr);
        alertDialog.setMessage(attachmentMandatoryInfoStr);

        // Setting positive button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, nextTxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (option == OPTION_RIGHT) {
                    handleRightArrow();
                } else if (option == OPTION_LEFT) {
                    alertDialog.dismiss();
                    return;

                }

            }
        });

        // Setting negative button
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, prevText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (option == OPTION_RIGHT) {
                        alertDialog.dismiss();
                        return;
                    } else if (option == OPTION_LEFT) {
                        handleLeftArrow();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * The left arrow is hidden only on the very first position: group 0, section 0, and either the
     * first field group or a section with a single one. The right arrow is hidden only when the
     * group, the section and fieldGroupIndex are all the last in their lists. Everywhere else both
     * arrows stay visible.
     */
    public void updateLeftRightArrows() {

        int iFieldGroupLength = getFieldGroupLength();
        int sectionChild = 0;
        int sectionGroupRow = ExpandableListFragment.sectionGroup.size();


        sectionChild = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().size();
        int fieldGroupIndexRow = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getFields().size();


        if (groupIndex == 0 && childIndex == 0 && (iFieldGroupLength == 1 || fieldGroupIndex == 0)) {
            imgLeftArrow.setVisibility(View.INVISIBLE);
        } else {
            imgLeftArrow.setVisibility(View.VISIBLE);
        }
        if (groupIndex == sectionGroupRow - 1 && childIndex == sectionChild - 1 &&
                (iFieldGroupLength == iFieldGroupLength || fieldGroupIndex == iFieldGroupLength)) {

            if (fieldGroupIndex == fieldGroupIndexRow - 1) {
                imgRightArrow.setVisibility(View.INVISIBLE);
            } else {
                imgRightArrow.setVisibility(View.VISIBLE);
            }
        } else {
            imgRightArrow.setVisibility(View.VISIBLE);
        }

    }


    /**
     * A form is editable only when it is not locked by an outside entity and has a status. Draft
     * and NeedInfo are editable for anyone, and Pending is editable only for admins. A null status
     * gives false.
     */
    private boolean isInEditMode() {
        boolean bEditMode = false;
        if (!MainActivity.getMainActivityInstance().isOutsideEntityLock && inspectionForm.getInspectionStatus() != null) {
            if (inspectionForm.getInspectionStatus().equalsIgnoreCase("Draft")
                    || inspectionForm.getInspectionStatus().equalsIgnoreCase("NeedInfo")
                    || (isAdmin() && inspectionForm.getInspectionStatus().equalsIgnoreCase("Pending"))) {
                bEditMode = true;
            }
        }
        return bEditMode;
    }

    /**
     * The counter is shown 1-based, so fieldGroupIndex 2 with 5 questions reads "3 of 5". A
     * non-positive total is shown as "of 1".
     */
    public void setQuestionsCount() {

        currQuestion = fieldGroupIndex;

        if (totalQuestions > 0) {
            tvSpinner.setText((currQuestion + 1) + " of " + totalQuestions);
        } else {
            tvSpinner.setText((currQuestion + 1) + " of " + "1");
        }

        // Only the exact text "false", in any case, hides the question text. Any other value shows
        // it.
        if (MainActivity.getMainActivityInstance().isSingleQuestion.toLowerCase().equals("false")) {
            fieldGroupTextLayout.setVisibility(View.GONE);
        } else {
            fieldGroupTextLayout.setVisibility(View.VISIBLE);
        }
        // The field-group layout is hidden on every call, whatever the mode.
        fieldGroupsLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated with MainActivity's inflater, not the inflater passed in.
        MainActivity.getInstance().getMenuInflater().inflate(R.menu.bs_insp_menu, menu);
        enableBlueStarMenuOptions(menu);
    }

    /**
     * Items here are only switched on from their inflated state. The one exception is the offline
     * check, which hides print and submit. With no form or no status, the menu is left as
     * inflated.
     */
    private void enableBlueStarMenuOptions(Menu menu) {
        InspectionForm inspectionForm = this.inspectionForm;

        MenuItem itemSave = menu.findItem(R.id.saveItem);
        MenuItem itemSubmit = menu.findItem(R.id.submit);
        MenuItem itemApprove = menu.findItem(R.id.approve);
        MenuItem itemPrintPdf = menu.findItem(R.id.printPdf);
        boolean isUserRoleExist = AccessControlManager.getInstance().isUserRoleExist(InspectionSpecs.getInstance().getActivityInstance(), Arrays.asList(Access_Control_Key_Constants.VIEW_ONLY_ROLES));

        if (inspectionForm != null && inspectionForm.getInspectionStatus() != null) {
            // View-only roles and outside-entity locks never get Save, Submit or Approve.
            if (!isUserRoleExist
                    && !MainActivity.getMainActivityInstance().isOutsideEntityLock
                    && inspectionForm.getInspectionStatus().equalsIgnoreCase("Draft")) {
                itemSave.setVisible(true);
                itemSubmit.setVisible(true);
            }
            if (!isUserRoleExist
                    && !MainActivity.getMainActivityInstance().isOutsideEntityLock
                    && inspectionForm.getInspectionStatus().equalsIgnoreCase("Pending")) {
                if (isAdmin()) {
                    itemSave.setVisible(true);
                }
                itemApprove.setVisible(true);
            }
            itemPrintPdf.setVisible(true);

            // This must come after Print PDF is made visible, so being offline overrides it.
            if (!ConnectionManager.getInstance().isInternetAvailable((AppCompatActivity) getActivity())) {
                itemPrintPdf.setVisible(false);
                itemSubmit.setVisible(false);
            }

        }
    }

    private boolean isTechnician() {
        return Utils.getInstance().getGroupName(InspectionSpecs.getInstance().getActivityInstance(), "SB_INSPECTION").equalsIgnoreCase("technician");
    }

    private boolean isDealer() {
        return Utils.getInstance().getGroupName(InspectionSpecs.getInstance().getActivityInstance(), "SB_INSPECTION").equalsIgnoreCase("dealer");
    }


    /**
     * The group name "company" is what counts as admin here.
     */
    private boolean isAdmin() {
        return Utils.getInstance().getGroupName(InspectionSpecs.getInstance().getActivityInstance(), "SB_INSPECTION").equalsIgnoreCase("company");
    }


    /**
     * Everything is hidden first, so an item appears only when a rule below turns it on. Download
     * stays hidden in every path.
     */
    private void enablePDIOptionMenusBasedOnFunctions(Menu menu) {
        InspectionForm inspectionForm = MainActivity.getMainActivityInstance().getInspectionForm();

        boolean isInternetAvailable = ConnectionManager.getInstance().isInternetAvailable(InspectionSpecs.getInstance().getActivityInstance());

        MenuItem itemSave = menu.findItem(R.id.saveItem);
        MenuItem itemSubmit = menu.findItem(R.id.submit);
        MenuItem itemCopy = menu.findItem(R.id.copy);
        MenuItem itemDelete = menu.findItem(R.id.delete);
        MenuItem itemApprove = menu.findItem(R.id.approve);
        MenuItem itemNeedInfo = menu.findItem(R.id.needInfo);
        MenuItem itemReject = menu.findItem(R.id.reject);
        MenuItem itemCompleted = menu.findItem(R.id.completed);
        MenuItem itemDownload = menu.findItem(R.id.download);
        MenuItem itemPrintPdf = menu.findItem(R.id.printPdf);
        MenuItem itemPrintBlankPdf = menu.findItem(R.id.printBlankPdf);
        MenuItem itemCreateQuote = menu.findItem(R.id.createQuote);
        MenuItem itemCreateSO = menu.findItem(R.id.createSO);
        MenuItem itemCreateClaim = menu.findItem(R.id.createClaim);

        itemCreateSO.setVisible(false);
        itemCreateClaim.setVisible(false);

        itemSave.setVisible(false);
        itemSubmit.setVisible(false);
        itemCopy.setVisible(false);
        itemDelete.setVisible(false);
        itemDownload.setVisible(false);
        itemPrintPdf.setVisible(false);
        itemPrintBlankPdf.setVisible(false);
        itemCreateQuote.setVisible(false);
        itemApprove.setVisible(false);
        itemNeedInfo.setVisible(false);
        itemReject.setVisible(false);
        itemCompleted.setVisible(false);

        if (inspectionForm != null && inspectionForm.getInspectionStatus() != null) {

            String sFunctionsDetailsJsonObject = Utils.getInstance().getMenuOptionsRolesJson(InspectionSpecs.getInstance().getActivityInstance());
            // In this menu, admin status comes from the role JSON for PDI, not from the group name
            // used by isAdmin().
            boolean isAdmin = Utils.getInstance().isMenuOptionEnabled(InspectionSpecs.getInstance().getActivityInstance(), sFunctionsDetailsJsonObject, "PDI", "IS_ADMIN", inspectionForm.getInspectionStatus());
            boolean isViewOnly = determineIsViewOnly(sFunctionsDetailsJsonObject, inspectionForm.getInspectionStatus(), isAdmin);
            boolean isEdit = Utils.getInstance().isMenuOptionEnabled(InspectionSpecs.getInstance().getActivityInstance(), sFunctionsDetailsJsonObject, "PDI", "SAVE", inspectionForm.getInspectionStatus());
            // Server actions need a saved form, meaning an id greater than 0, and a connection.
            // View-only blocks the changing actions but not Copy, Create Quote or printing.
            if (inspectionForm.getId() != null && inspectionForm.getId() > 0) {
                if (isInternetAvailable) {
                    if (Utils.getInstance().isMenuOptionEnabled(InspectionSpecs.getInstance().getActivityInstance(), sFunctionsDetailsJsonObject, "PDI", "COPY", inspectionForm.getInspectionStatus())) {
                        itemCopy.setVisible(true);
                    }
                }
                if (isInternetAvailable) {
                    if (!isViewOnly && Utils.getInstance().isMenuOptionEnabled(InspectionSpecs.getInstance().getActivityInstance(), sFunctionsDetailsJsonObject, "PDI", "NEED_INFO", inspectionForm.getInspectionStatus())) {
                        itemNeedInfo.setVisible(true);
                    }
                }

                if (isInternetAvailable) {
                    if (!isViewOnly && Utils.getInstance().isMenuOptionEnabled(InspectionSpecs.getInstance().getActivityInstance(), sFunctionsDetailsJsonObject, "PDI", "RJCT", inspectionForm.getInspectionStatus())) {
                        itemReject.setVisible(true);
                    }
                }
                if (isInternetAvailable) {
                    if (!isViewOnly && Utils.getInstance().isMenuOptionEnabled(InspectionSpecs.getInstance().getActivityInstance(), sFunctionsDetailsJsonObject, "PDI", "DELETE", inspectionForm.getInspectionStatus())) {
                        itemDelete.setVisible(true);
                    }
                }
                if (isInternetAvailable) {

                    if (Utils.getInstance().isMenuOptionEnabled(InspectionSpecs.getInstance().getActivityInstance(), sFunctionsDetailsJsonObject, "PDI", "CREATE_QUOTE", inspectionForm.getInspectionStatus())) {
                        itemCreateQuote.setVisible(true);
                    }
                }
                if (isInternetAvailable) {
                    if (!isViewOnly && Utils.getInstance().isMenuOptionEnabled(InspectionSpecs.getInstance().getActivityInstance(), sFunctionsDetailsJsonObject, "PDI", "APPR", inspectionForm.getInspectionStatus())) {
                        itemApprove.setVisible(true);
                    }
                }
                if (isInternetAvailable) {
                    if (!isViewOnly && Utils.getInstance().isMenuOptionEnabled(InspectionSpecs.getInstance().getActivityInstance(), sFunctionsDetailsJsonObject, "PDI", "SUBMIT", inspectionForm.getInspectionStatus())) {
                        itemSubmit.setVisible(true);
                    }
                }
                if (isInternetAvailable) {
                    itemDownload.setVisible(false);
                    itemPrintPdf.setVisible(true);
                    itemPrintBlankPdf.setVisible(true);
                }

            }

            // Save does not depend on the connection. Admins may save Pending forms even without
            // the SAVE option, unless they are view-only.
            if (!isViewOnly && (isEdit || (isAdmin && inspectionForm.getInspectionStatus().equalsIgnoreCase("Pending")))) {
                itemSave.setVisible(true);
            }

            // Completed is offered only while offline.
            if (!isInternetAvailable) {
                if (Utils.getInstance().isMenuOptionEnabled(InspectionSpecs.getInstance().getActivityInstance(), sFunctionsDetailsJsonObject, "PDI", "CMPLTD", inspectionForm.getInspectionStatus())) {
                    itemCompleted.setVisible(true);
                }
            }
        }
    }

}
