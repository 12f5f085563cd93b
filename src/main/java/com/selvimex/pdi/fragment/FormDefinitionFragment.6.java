package com.selvimex.pdi.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.common.FloatingMenuHelper;
import com.selvimex.common.InspConstants;
import com.selvimex.common.InspectionActionHandler;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.common.LocalizationHelper;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.form.MySpinner;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows an inspection form and decides which options menu items appear, based on
 * roles, status, connectivity and tenant.
 */
public class FormDefinitionFragment extends Fragment {

    boolean feedBackSubmitClicked;

    public ProgressDialog progressBar;

    public MenuItem mCompletedMenu;
    /**
     * childIndex, groupIndex and fieldGroupIndex together give the current position: section
     * within group, group, and field group within section.
     */
    public int childIndex;
    public int groupIndex;
    public int fieldGroupIndex = 0;
    private MenuItem mSaveMenu;
    private MenuItem mSubmitMenu;

    private LinearLayout imgLeftArrow;
    private LinearLayout imgRightArrow;

    public static FormDefinitionFragment instance;
    private MySpinner fieldGroupSpinner;

    public List<String> questionArray = new ArrayList<>();

    public String master_id;
    InspectionForm inspectionForm;

    /**
     * Sets options menu visibility from the role JSON, the form's status, connectivity and the
     * tenant code.
     */
    private void enableInspOptionMenusBasedOnFunctions(Menu menu) {
        InspectionForm inspectionForm = MainActivity.getMainActivityInstance().getInspectionForm();

        boolean isOnline = ConnectionManager.getInstance().isInternetAvailable(MainActivity.getInstance());
        String roles = Utils.getInstance().getMenuOptionsRolesJson(MainActivity.getInstance());
        boolean isAdmin = Utils.getInstance().isMenuOptionEnabled(MainActivity.getInstance(),
                roles, "Inspection", "IS_ADMIN",
                inspectionForm.getInspectionStatus());
        boolean isViewOnly = determineIsViewOnly(roles, inspectionForm.getInspectionStatus(),
                isAdmin);
        boolean isSaveEnabled = Utils.getInstance().isMenuOptionEnabled(MainActivity.getInstance(),
                roles, "Inspection", "SAVE",
                inspectionForm.getInspectionStatus());
        final MenuItem saveItem = menu.findItem(R.id.saveItem);
        final MenuItem submitItem = menu.findItem(R.id.submit);
        final MenuItem copyItem = menu.findItem(R.id.copy);
        final MenuItem deleteItem = menu.findItem(R.id.delete);
        final MenuItem downloadItem = menu.findItem(R.id.download);
        final MenuItem approveItem = menu.findItem(R.id.approve);
        final MenuItem needInfoItem = menu.findItem(R.id.needInfo);
        final MenuItem rejectItem = menu.findItem(R.id.reject);
        final MenuItem completedItem = menu.findItem(R.id.completed);
        final MenuItem printPdfItem = menu.findItem(R.id.printPdf);
        final MenuItem printBlankPdfItem = menu.findItem(R.id.printBlankPdf);
        final MenuItem createQuoteItem = menu.findItem(R.id.createQuote);
        final MenuItem createSO = menu.findItem(R.id.createSO);
        final MenuItem createClaim = menu.findItem(R.id.createClaim);
        final MenuItem printFilterFormItem = menu.findItem(R.id.printFilterForm);
        final MenuItem printFullFormItem = menu.findItem(R.id.printFullForm);


        // Every item starts hidden so the checks below only ever turn items on. The tenant block
        // at the end runs last so that its hides win over any earlier show.
        createSO.setVisible(false);
        createClaim.setVisible(false);
        printFilterFormItem.setVisible(false);
        saveItem.setVisible(false);
        submitItem.setVisible(false);
        copyItem.setVisible(false);
        deleteItem.setVisible(false);
        downloadItem.setVisible(false);
        printPdfItem.setVisible(false);
        printBlankPdfItem.setVisible(false);
        createQuoteItem.setVisible(false);
        approveItem.setVisible(false);
        needInfoItem.setVisible(false);
        rejectItem.setVisible(false);
        completedItem.setVisible(false);

        if (inspectionForm != null && inspectionForm.getInspectionStatus() != null) {
            // Actions in this block need a form that already has a positive id. Save and completed
            // below are decided for unsaved forms as well.
            if (inspectionForm.getId() != null && inspectionForm.getId() > 0) {
                if (MainActivity.getMainActivityInstance().getInspectionForm() != null
                        && MainActivity.getMainActivityInstance().getInspectionForm().getId() != null) {
                    printFilterFormItem.setVisible(true);
                }

                if (Utils.getInstance().isMenuOptionEnabled(MainActivity.getInstance(), roles,
                        "Inspection", "COPY",
                        inspectionForm.getInspectionStatus())) {
                    copyItem.setVisible(true);
                }

                if (isOnline && !isViewOnly && Utils.getInstance()
                        .isMenuOptionEnabled(MainActivity.getInstance(), roles,
                                "Inspection", "NEED_INFO",
                                inspectionForm.getInspectionStatus())) {
                    needInfoItem.setVisible(true);
                }

                if (isOnline && !isViewOnly && Utils.getInstance()
                        .isMenuOptionEnabled(MainActivity.getInstance(), roles,
                                "Inspection", "RJCT",
                                inspectionForm.getInspectionStatus())) {
                    rejectItem.setVisible(true);
                }

                if (isOnline && !isViewOnly && Utils.getInstance()
                        .isMenuOptionEnabled(MainActivity.getInstance(), roles,
                                "Inspection", "DELETE",
                                inspectionForm.getInspectionStatus())) {
                    deleteItem.setVisible(true);
                }

                if (isOnline && Utils.getInstance()
                        .isMenuOptionEnabled(MainActivity.getInstance(), roles,
                                "Inspection", "CREATE_QUOTE",
                                inspectionForm.getInspectionStatus())) {
                    createQuoteItem.setVisible(true);
                }
                // This block always sets createQuote, so the final visibility of that item ignores
                // the CREATE_QUOTE role check above. It depends only on the source, edit mode and
                // tenant.
                if (InspectionSpecs.getInstance().selectedSrc.equalsIgnoreCase("SB_INSPECTION")
                        && InspConstants.IS_IT_IN_EDIT_MODE) {
                    //For the csmd tenant creating a quote is not allowed
                    if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null
                            && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd")) {
                        createQuoteItem.setVisible(false);
                    } else {
                        createQuoteItem.setVisible(true);
                    }
                } else {
                    createQuoteItem.setVisible(false);
                }

                if (isOnline && !isViewOnly && Utils.getInstance()
                        .isMenuOptionEnabled(MainActivity.getInstance(), roles,
                                "Inspection", "APPR",
                                inspectionForm.getInspectionStatus())) {
                    approveItem.setVisible(true);
                }

                if (isOnline && !isViewOnly && Utils.getInstance()
                        .isMenuOptionEnabled(MainActivity.getInstance(), roles,
                                "Inspection", "SUBMIT",
                                inspectionForm.getInspectionStatus())) {
                    submitItem.setVisible(true);
                }
                // Online, the download item stays hidden and both print items are shown. Offline,
                // all three keep the hidden state set above.
                if (isOnline) {
                    downloadItem.setVisible(false);
                    printPdfItem.setVisible(true);
                    printBlankPdfItem.setVisible(true);
                }
            }


            // Save needs a form that is not view only. Either the SAVE option is enabled, or an
            // admin is on a Pending form.
            if (!isViewOnly && (isSaveEnabled || (isAdmin && inspectionForm.getInspectionStatus()
                    .equalsIgnoreCase("Pending")))) {
                saveItem.setVisible(true);
            }

            // Completed is offered only while offline.
            if (!isOnline && Utils.getInstance()
                    .isMenuOptionEnabled(MainActivity.getInstance(), roles,
                            "Inspection", "CMPLTD",
                            inspectionForm.getInspectionStatus())) {
                completedItem.setVisible(true);
            }
            // printFullForm, createSO and createClaim are never shown by this method.
            // printFullForm is only ever hidden here, by the last tenant branch, so otherwise it
            // keeps whatever visibility it already had.
            if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null) {
                if (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("lp")) {
                    //No copy or delete in the menu options for this tenant
                    copyItem.setVisible(false);
                    deleteItem.setVisible(false);
                } else if (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("BLUESTAR")) {
                    deleteItem.setVisible(false);
                    downloadItem.setVisible(false);
                    copyItem.setVisible(false);
                    createQuoteItem.setVisible(false);
                    createSO.setVisible(false);
                    createClaim.setVisible(false);
                    printFullFormItem.setVisible(false);
                    printBlankPdfItem.setVisible(false);
                    printFilterFormItem.setVisible(false);
                    rejectItem.setVisible(false);
                    needInfoItem.setVisible(false);
                }
            }


        }
    }

    /**
     * Returns true when the form must open read only. inspectionStatus must be non-null because it
     * is dereferenced directly, and every status check ignores case.
     */
    private boolean determineIsViewOnly(String roles, String inspectionStatus, boolean isAdmin) {
        Utils utils = Utils.getInstance();
        boolean isUser = utils.isMenuOptionEnabled(InspectionSpecs.getInstance().getActivityInstance(),
                roles, "Inspection", "IS_USER",
                inspectionStatus);

        //Closed forms are always view only; users may only edit forms in NeedInfo or Draft
        return inspectionStatus.equalsIgnoreCase("Approved")
                || inspectionStatus.equalsIgnoreCase("Deleted")
                || inspectionStatus.equalsIgnoreCase("Rejected")
                || (isUser && !(inspectionStatus.equalsIgnoreCase("NeedInfo")))
                && (!(inspectionStatus.equalsIgnoreCase("Draft")))
                || (!isAdmin && !isUser);
    }

    /**
     * Both copy and delete are set on every call. Each is shown only when master_id, the form and
     * its status are all present and the access manager allows that action for the status.
     */
    private void checkPrivilegesForPDI(Menu menu) {
        final MenuItem copyMenu = menu.findItem(R.id.copy);
        final MenuItem deleteMenu = menu.findItem(R.id.delete);

        if (master_id != null && inspectionForm != null && inspectionForm.getInspectionStatus() != null) {
            if (AccessControlManager.getInstance().isAccessAllowed(InspectionSpecs.getInstance().getActivityInstance(), "PDI_COPY", "PDI_COPY_STATUS",
                    inspectionForm.getInspectionStatus())) {
                copyMenu.setVisible(true);
            } else {
                copyMenu.setVisible(false);
            }
        } else {
            copyMenu.setVisible(false);
        }

        if (master_id != null && inspectionForm != null && inspectionForm.getInspectionStatus() != null) {
            if (AccessControlManager.getInstance().isAccessAllowed(InspectionSpecs.getInstance().getActivityInstance(),
                    "PDI_DELETE", "PDI_DELETE_STATUS",
                    inspectionForm.getInspectionStatus())) {
                deleteMenu.setVisible(true);
            } else {
                deleteMenu.setVisible(false);
            }
        } else {
            deleteMenu.setVisible(false);
        }
    }

    /**
     * Same copy and delete rule as for PDI, using the INSP privilege keys. The tenant overrides
     * after that can only hide items.
     */
    private void checkPrivilegesForInspection(Menu menu) {
        final MenuItem inspectItem = menu.findItem(R.id.inspectItem);
        final MenuItem saveItem = menu.findItem(R.id.saveItem);
        final MenuItem submitItem = menu.findItem(R.id.submit);
        final MenuItem copyItem = menu.findItem(R.id.copy);
        final MenuItem deleteItem = menu.findItem(R.id.delete);
        final MenuItem downloadItem = menu.findItem(R.id.download);
        final MenuItem needInfoItem = menu.findItem(R.id.needInfo);
        final MenuItem rejectItem = menu.findItem(R.id.reject);
        final MenuItem printPdfItem = menu.findItem(R.id.printPdf);
        final MenuItem printBlankPdfItem = menu.findItem(R.id.printBlankPdf);
        final MenuItem createQuoteItem = menu.findItem(R.id.createQuote);
        final MenuItem createSO = menu.findItem(R.id.createSO);
        final MenuItem createClaim = menu.findItem(R.id.createClaim);
        final MenuItem printFilterFormItem = menu.findItem(R.id.printFilterForm);
        final MenuItem printFullFormItem = menu.findItem(R.id.printFullForm);

        if (master_id != null && inspectionForm != null && inspectionForm.getInspectionStatus() != null) {
            if (AccessControlManager.getInstance().isAccessAllowed(InspectionSpecs.getInstance().getActivityInstance(), "INSP_COPY", "INSP_COPY_STATUS", inspectionForm.getInspectionStatus())) {
                copyItem.setVisible(true);
            } else {
                copyItem.setVisible(false);
            }
        } else {
            copyItem.setVisible(false);
        }

        if (master_id != null && inspectionForm != null && inspectionForm.getInspectionStatus() != null) {
            if (AccessControlManager.getInstance().isAccessAllowed(InspectionSpecs.getInstance().getActivityInstance(), "INSP_DELETE", "INSP_DELETE_STATUS", inspectionForm.getInspectionStatus())) {
                deleteItem.setVisible(true);
            } else {
                deleteItem.setVisible(false);
            }
        } else {
            deleteItem.setVisible(false);
        }
        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null) {
            if (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("lp")) {
                //No copy or delete in the menu options for this tenant
                copyItem.setVisible(false);
                deleteItem.setVisible(false);
            } else if (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("BLUESTAR")) {
                deleteItem.setVisible(false);
                downloadItem.setVisible(false);
                copyItem.setVisible(false);
                createQuoteItem.setVisible(false);
                createSO.setVisible(false);
                createClaim.setVisible(false);
                printFullFormItem.setVisible(false);
                printBlankPdfItem.setVisible(false);
                printFilterFormItem.setVisible(false);
                rejectItem.setVisible(false);
                needInfoItem.setVisible(false);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Reset on every menu selection, whatever item was picked.
        feedBackSubmitClicked = false;

        //The kcma tenant only handles save and submit from the options menu
        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null
                && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma")) {
            // For this tenant every other item falls through to return false.
            if (item.getItemId() == R.id.saveItem) {
                FloatingMenuHelper.closeNavigationDrawer();
                saveForm1(0);

                return true;
            } else if (item.getItemId() == R.id.submit) {
                handleSubmitButton();
                return true;
            }
        } else {
            if (item.getItemId() == R.id.saveItem) {
                FloatingMenuHelper.closeNavigationDrawer();
                // Cleared before saveForm runs.
                ExpandableListFragment.isNewInspect = false;

                saveForm(0);
                return true;
            } else if (item.getItemId() == R.id.submit) {
                handleSubmitButton();
                return true;
            } else if (item.getItemId() == R.id.approve) {
                handleApproveButton();
                return true;
            } else if (item.getItemId() == R.id.reject) {
                showConfirmationDialog("Reject");
                return true;
            } else if (item.getItemId() == R.id.needInfo) {
                showConfirmationDialog("Need Info");
                return true;
            } else if (item.getItemId() == R.id.completed) {
                formCompletion(item);
                return true;
            } else if (item.getItemId() == R.id.reopen) {
                handleReOpenButton();
                return true;
            } else if (item.getItemId() == R.id.copy) {
                InspectionActionHandler.getInstance().openInCopyMode(inspectionForm);
                return true;
            } else if (item.getItemId() == R.id.delete) {
                InspectionActionHandler.getInstance().confirmDelete(inspectionForm);
                return true;
            } else if (item.getItemId() == R.id.download) {
                InspectionActionHandler.getInstance().downloadFormOffline((AppCompatActivity) getActivity(), inspectionForm);
                return true;
            } else if (item.getItemId() == R.id.printPdf) {
                // If the form has no id yet nothing is printed, but the click is still consumed.
                if (inspectionForm.getId() != null) {
                    Bundle pdfBundle = new Bundle();
                    pdfBundle.putString("formId", String.valueOf(inspectionForm.getId()));
                    pdfBundle.putString("serviceUrl", "/inspectionForm/generatePdf");
                    InspectionActionHandler.getInstance().formPrintPdf(InspectionSpecs.getActivityInstance(), pdfBundle, false);
                }

                return true;
            } else if (item.getItemId() == R.id.printBlankPdf) {
                if (inspectionForm.getId() != null) {
                    Bundle pdfBundle = new Bundle();
                    pdfBundle.putString("formId", String.valueOf(inspectionForm.getId()));
                    pdfBundle.putString("serviceUrl", "/inspectionForm/generatePdf");
                    // The print variants share formId and serviceUrl and differ only in the blank,
                    // filter and full flags.
                    pdfBundle.putBoolean("printBlankPdf", true);
                    InspectionActionHandler.getInstance().formPrintPdf((AppCompatActivity) getActivity(), pdfBundle, false);
                }

                return true;
            } else if (item.getItemId() == R.id.printFilterForm) {
                if (inspectionForm.getId() != null) {
                    Bundle pdfBundle = new Bundle();
                    pdfBundle.putString("formId", String.valueOf(inspectionForm.getId()));
                    pdfBundle.putString("serviceUrl", "/inspectionForm/generatePdf");
                    pdfBundle.putBoolean("printBlankPdf", false);
                    pdfBundle.putBoolean("filterPdf", true);
                    InspectionActionHandler.getInstance().formPrintPdf((AppCompatActivity) getActivity(), pdfBundle, false);
                }

                return true;
            } else if (item.getItemId() == R.id.printFullForm) {
                if (inspectionForm.getId() != null) {
                    Bundle pdfBundle = new Bundle();
                    pdfBundle.putString("formId", String.valueOf(inspectionForm.getId()));
                    pdfBundle.putString("serviceUrl", "/inspectionForm/generatePdf");
                    pdfBundle.putBoolean("printBlankPdf", false);
                    pdfBundle.putBoolean("filterPdf", false);
                    pdfBundle.putBoolean("fullPdf", true);
                    InspectionActionHandler.getInstance().formPrintPdf((AppCompatActivity) getActivity(), pdfBundle, false);
                }

                return true;
            } else if (item.getItemId() == R.id.createQuote) {
                // Missing form or id makes the click a no-op that is still consumed.
                if (inspectionForm != null && inspectionForm.getId() != null) {
                    InspectionActionHandler.getInstance().createQuote(inspectionForm);
                }

                return true;
            } else if (item.getItemId() == R.id.createSO) {
                if (inspectionForm != null && inspectionForm.getId() != null) {
                    InspectionActionHandler.getInstance().createSO(inspectionForm, false);
                }

                return true;
            } else if (item.getItemId() == R.id.createClaim) {
                if (inspectionForm != null && inspectionForm.getId() != null) {
                    InspectionActionHandler.getInstance().createClaim(inspectionForm, false);
                }

                return true;
            }
        }
        // False lets other handlers process items this fragment does not handle.
        return false;
    }

    public void setReadyToSyncStatus(MenuItem readyToSyncStatus) {
        // mCompletedMenu must already be assigned, or this throws.
        mCompletedMenu.setVisible(false);
    }

    /**
     * mSaveMenu and mSubmitMenu must already be assigned. A title is replaced only when a
     * localized label exists, so otherwise the resource title stays.
     */
    protected void displayLocaleLabels() {
        if (LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_Save)) != null) {
            mSaveMenu.setTitle(LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_Save)));
        }
        if (LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_Submit)) != null) {
            mSubmitMenu.setTitle(LocalizationHelper.getLabelDisplayValue(MainActivity.getInstance().getResources()
                    .getString(R.string.Label_Submit)));
        }

    }

    /**
     * Moves one step back. In single question mode the order is field group, then section, then
     * group; otherwise it is section, then group. At the very first position nothing changes.
     * groupIndex must be a valid index into sectionGroup.
     */
    private void handleLeftArrow() {
        // Both arrows are shown first, and the left one is hidden again below only at the first
        // position.
        imgRightArrow.setVisibility(View.VISIBLE);
        imgLeftArrow.setVisibility(View.VISIBLE);

        if (ExpandableListFragment.sectionGroup != null && ExpandableListFragment.sectionGroup.size() > 0
                && ExpandableListFragment.sectionGroup.get(groupIndex) != null
                && ExpandableListFragment.sectionGroup.get(groupIndex).getSections() != null) {
            int length = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().size();

            // The flag is compared as lowercase text, so "TRUE" and "True" both enable single
            // question mode.
            if (MainActivity.getMainActivityInstance().isSingleQuestion.toLowerCase().equals("true")) {
                // Cleared before setQuestions refills it for the new position.
                questionArray.clear();
                if (fieldGroupIndex > 0) {
                    fieldGroupIndex--;
                } else if (fieldGroupIndex == 0 && childIndex > 0) {
                        childIndex--;
                        // childIndex is changed first so that getFieldGroupLength() measures the
                        // section being moved into.
                        fieldGroupIndex = getFieldGroupLength() - 1;
                } else if (fieldGroupIndex == 0 && childIndex == 0) {
                    if (groupIndex > 0) {
                        groupIndex--;
                        // For example, moving back from group 1, section 0, field group 0 when
                        // group 0 has 3 sections gives group 0, section 2, and the last field
                        // group of that section.
                        childIndex = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().size() - 1;
                        fieldGroupIndex = getFieldGroupLength() - 1;
                    }
                }

                int fieldCSectionSize = getFieldGroupLength();
                setQuestions(groupIndex, childIndex);

                fieldGroupSpinner.setSelection(fieldGroupIndex);
                setQuestionsCount();
                // The left arrow hides only at group 0, section 0, and then only when the section
                // has one field group or the first one is selected.
                if (groupIndex == 0 && childIndex == 0) {
                    if ((fieldCSectionSize == 1 || fieldGroupIndex == 0)) {
                        imgLeftArrow.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                if (childIndex > 0) {
                    childIndex--;
                } else {
                    if (groupIndex > 0) {
                        groupIndex--;
                        childIndex = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().size() - 1;

                    }
                }

                if (groupIndex == 0 && childIndex == 0) {
                    imgLeftArrow.setVisibility(View.INVISIBLE);
                }
            }
        }

        // The Handler binds to the calling thread's looper. Posting defers show() until the
        // current message finishes, so on the main thread the dialog appears after setFields has
        // returned.
        Handler handler = new Handler();

        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.show();
            }
        });

        setFields(groupIndex, childIndex);
    }


}
