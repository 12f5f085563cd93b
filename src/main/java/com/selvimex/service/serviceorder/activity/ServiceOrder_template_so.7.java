package com.selvimex.service.serviceorder.activity;

import android.view.Menu;
import android.view.MenuItem;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.domain.relatedentity.Relation;
import com.selvimex.domain.serviceentity.ServiceEntityRequest;
import com.selvimex.domain.serviceentity.ServiceEntityRequestPart;
import com.selvimex.dywidgets.MZActivity_template_SO;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.privileges.cc_privileges.Access_Control_Key_Constants;
import com.selvimex.service.R;
import java.util.Arrays;
import java.util.List;

/* Service order activity. This part works out which options in the action
menu are visible for the current order, and holds helpers that check the
order's products, checklists, relations and parts. */
public class ServiceOrder_template_so extends MZActivity_template_SO {

    /**
     * Sets the visibility of each action-menu item from the current order's status, the mode, the
     * user's group and access rules. If the order or its status is null, no item is touched. Any
     * exception is caught at the end, so items already set keep their new state and the rest keep
     * their previous state.
     */
    private void enableBlueStarMenuOption(Menu menu) {
		MenuItem menuItemSave = menu.findItem(R.id.menu_save);
		MenuItem menuItemCopy = menu.findItem(R.id.menu_copy);
		MenuItem menuItemCancel = menu.findItem(R.id.menu_cancel);
		MenuItem menuItemAccept = menu.findItem(R.id.menu_accept);
		MenuItem menuItemReject = menu.findItem(R.id.menu_reject);
		MenuItem menuItemPrint_ST = menu.findItem(R.id.menu_print_st);
		MenuItem menuItemCreate_MR = menu.findItem(R.id.menu_create_mr);
		MenuItem menuItemAssign = menu.findItem(R.id.menu_assign);
		MenuItem menuItemMarkResolved = menu.findItem(R.id.menu_start_work);
		MenuItem menuItemCompleted = menu.findItem(R.id.menu_completed);
		MenuItem menuItemCreate_INSP = menu.findItem(R.id.menu_create_insp);
		MenuItem menuItemCreate_FGR = menu.findItem(R.id.menu_create_fgr);
		MenuItem menuItemCA = menu.findItem(R.id.menu_cust_approval_awaited);
		// The group name is compared without regard to case. Only one of these three flags can be
		// true.
		boolean isTechnician = Utils.getInstance().getGroupName(this, "SERVICE_ORDER").equalsIgnoreCase("technician");
		boolean isCompany = Utils.getInstance().getGroupName(this, "SERVICE_ORDER").equalsIgnoreCase("company");
		boolean isSDE = Utils.getInstance().getGroupName(this, "SERVICE_ORDER").equalsIgnoreCase("sde");
		try {
			if (serviceOrder != null && serviceOrder.getEntityStatus() != null) {
				// Both "Dispatch Rejected" and "DispatchRejected" spellings of the status are
				// treated as closed, and MODE 3 always hides Save.
				if (MODE != 3
						&& !serviceOrder.getEntityStatus().equalsIgnoreCase("Cancelled")
						&& !serviceOrder.getEntityStatus().equalsIgnoreCase("Deleted")
						&& !serviceOrder.getEntityStatus().equalsIgnoreCase("Dispatch Rejected")
						&& !serviceOrder.getEntityStatus().equalsIgnoreCase("Completed")
						&& !serviceOrder.getEntityStatus().equalsIgnoreCase("DispatchRejected")) {

					menuItemSave.setVisible(true);
					// Technicians cannot save while the order is only dispatched or accepted.
					if (isTechnician) {
						if (serviceOrder.getEntityStatus().equalsIgnoreCase("DispatchAccepted") || serviceOrder
								.getEntityStatus()
								.equalsIgnoreCase("Dispatched")) {
							menuItemSave.setVisible(false);
						}

					}
				} else {

					menuItemSave.setVisible(false);
					// Company and SDE users may still save a rejected dispatch, even though the
					// status above hides Save.
					if ((serviceOrder.getEntityStatus().equalsIgnoreCase("DispatchRejected") || serviceOrder.getEntityStatus()
							.equalsIgnoreCase("Dispatch " +
									"Rejected")) && (isCompany || isSDE)) {
						menuItemSave.setVisible(true);
					}


				}
				// Copy needs both the role and an order that has been saved, meaning its id is
				// greater than 0.
				if (AccessControlManager.getInstance().isUserRoleExist(this, Arrays.asList(Access_Control_Key_Constants.SO_COPY_ROLES_BLSTR)) && serviceOrder != null && serviceOrder
						.getId() != null && serviceOrder
						.getId() > 0) {
					menuItemCopy.setVisible(true);
				} else {
					menuItemCopy.setVisible(false);
				}
				// Customer-approval-awaited applies only to an in-work order, in either spelling,
				// whose first request is not Maintenance.
				if (AccessControlManager.getInstance()
						.isUserRoleExist(this, Arrays.asList(Access_Control_Key_Constants.SO_CUST_APPRVL_AWAITED_BLSTR)) && serviceOrder != null && serviceOrder
						.getId() != null && serviceOrder
						.getId() > 0 && serviceOrder.getEntityStatus() != null && (serviceOrder.getEntityStatus().equalsIgnoreCase("InWork") || serviceOrder
						.getEntityStatus()
						.equalsIgnoreCase("In Work")) && serviceOrder.getServiceRequests() != null && serviceOrder.getServiceRequests()
						.get(0) != null && serviceOrder.getServiceRequests().get(0).getRequestType() != null && !(serviceOrder.getServiceRequests()
						.get(0)
						.getRequestType()
						.equalsIgnoreCase("Maintenance"))) {
					menuItemCA.setVisible(true);
				} else {
					menuItemCA.setVisible(false);
				}
				if (MODE != 3 && AccessControlManager.getInstance()
						.isAccessAllowed(this, "SO_CANCEL_BLSTR", "SO_CANCEL_STATUS_BLSTR",
								serviceOrder.getEntityStatus())) {
					// For holders of the SDE save role, Cancel is hidden on Maintenance requests.
					if (AccessControlManager.getInstance().isUserRoleExist(this, "ServiceOrder_SDE_Save")) {
						if (serviceOrder.getServiceRequests() != null && serviceOrder.getServiceRequests().get(0) != null && serviceOrder.getServiceRequests()
								.get(0)
								.getRequestType() != null && (serviceOrder.getServiceRequests()
								.get(0)
								.getRequestType()
								.equalsIgnoreCase("Maintenance"))) {
							menuItemCancel.setVisible(false);
						} else {
							menuItemCancel.setVisible(true);
						}


					} else {
						menuItemCancel.setVisible(true);
					}


				} else {
					menuItemCancel.setVisible(false);
				}

				// Assign is refused for Branch providers. An empty provider type code counts as
				// non-Branch.
				if (serviceOrder.getId() != null && serviceOrder.getId() > 0 && MODE != 3 && AccessControlManager.getInstance()
						.isAccessAllowed(this, "SO_ASSIGN_BLSTR", "SO_ASSIGN_STATUS_BLSTR",
								serviceOrder.getEntityStatus()) && serviceOrder.getServiceRequests() != null && serviceOrder.getServiceRequests()
						.size() > 0
						&& serviceOrder.getServiceRequests().get(0).getRequestType() != null && !(serviceOrder.getServiceRequests()
						.get(0)
						.getRequestType()
						.equalsIgnoreCase("Maintenance"))
						&& serviceOrder.getProvider() != null && (serviceOrder.getProvider().getTypeCode().isEmpty() || !serviceOrder
						.getProvider()
						.getTypeCode()
						.equalsIgnoreCase("Branch"))) {
					menuItemAssign.setVisible(true);
					// Technicians lose Assign once the dispatch is accepted.
					if (isTechnician) {
						if (serviceOrder.getEntityStatus().equalsIgnoreCase("DispatchAccepted")) {
							menuItemAssign.setVisible(false);
						}

					}
				} else {
					menuItemAssign.setVisible(false);
				}


				if (MODE != 3 && AccessControlManager.getInstance()
						.isAccessAllowed(this, "SO_ACCEPT_BLSTR", "SO_ACCEPT_STATUS_BLSTR",
								serviceOrder.getEntityStatus())) {
					menuItemAccept.setVisible(true);
					if (isTechnician) {
						// A technician cannot accept a dispatched order from this menu.
						if (serviceOrder.getEntityStatus().equalsIgnoreCase("Dispatched")) {
							menuItemAccept.setVisible(false);
						}

					}
				} else {
					menuItemAccept.setVisible(false);
				}

				// The mode and non-Maintenance checks guard all three alternatives. Start Work
				// shows for a non-Branch provider under the normal status key, for a
				// non-technician on CustomerApprovalAwaited, or for a Branch provider under the
				// branch status key.
				if (MODE != 3 && !(serviceOrder.getServiceRequests()
						.get(0)
						.getRequestType()
						.equalsIgnoreCase("Maintenance")) && ((AccessControlManager.getInstance()
						.isAccessAllowed(this, "SO_START_WORK_BLSTR", "SO_START_WORK_STATUS_BLSTR",
								serviceOrder.getEntityStatus()) && serviceOrder.getProvider() != null && (serviceOrder.getProvider()
						.getTypeCode()
						.isEmpty() || !serviceOrder.getProvider().getTypeCode().equalsIgnoreCase("Branch")))
						|| !isTechnician(this) && serviceOrder != null && serviceOrder.getEntityStatus() != null && serviceOrder.getEntityStatus()
						.equalsIgnoreCase("CustomerApprovalAwaited") || ((AccessControlManager.getInstance()
						.isAccessAllowed(this, "SO_START_WORK_BLSTR", "SO_START_WORK_STATUS_BRANCH_BLSTR",
								serviceOrder.getEntityStatus()) && serviceOrder.getProvider() != null && !serviceOrder
						.getProvider()
						.getTypeCode()
						.isEmpty() && serviceOrder.getProvider().getTypeCode().equalsIgnoreCase("Branch")))

						)) {
					menuItemMarkResolved.setVisible(true);
				} else {
					menuItemMarkResolved.setVisible(false);
				}
				// && binds tighter than ||, so a "Resolved" order enters this branch even when
				// MODE is 3 or access is denied.
				if (MODE != 3 && AccessControlManager.getInstance()
						.isAccessAllowed(this, "SO_COMPLETED_BLSTR", "SO_COMPLETED_STATUS_BLSTR",
								serviceOrder.getEntityStatus()) || (serviceOrder
						.getEntityStatus()
						.equalsIgnoreCase("Resolved"))) {
					// This branch only ever shows the item. For a Maintenance request, Completed
					// keeps whatever visibility it had before.
					if (serviceOrder.getServiceRequests() != null && serviceOrder.getServiceRequests().size() > 0 && serviceOrder
							.getServiceRequests()
							.get(0) != null && serviceOrder.getServiceRequests().get(0).getRequestType() != null && !(serviceOrder.getServiceRequests()
							.get(0)
							.getRequestType()
							.equalsIgnoreCase("Maintenance"))) {
						menuItemCompleted.setVisible(true);
					}

				} else {
					menuItemCompleted.setVisible(false);
				}


				if (MODE != 3 && AccessControlManager.getInstance()
						.isAccessAllowed(this, "SO_REJECT_BLSTR", "SO_REJECT_STATUS_BLSTR",
								serviceOrder.getEntityStatus())) {
					menuItemReject.setVisible(true);
					if (isTechnician) {
						if (serviceOrder.getEntityStatus().equalsIgnoreCase("DispatchAccepted") || serviceOrder
								.getEntityStatus()
								.equalsIgnoreCase("Dispatched")) {
							menuItemReject.setVisible(false);
						}

					}
				} else {
					menuItemReject.setVisible(false);
				}


				// Printing needs a saved order, regardless of mode or status.
				if (serviceOrder != null && serviceOrder.getId() != null && serviceOrder.getId() > 0) {
					menuItemPrint_ST.setVisible(true);
				} else {
					menuItemPrint_ST.setVisible(false);
				}
				// Material request is only ever made visible here. For a saved order in any other
				// status, or when one already exists, the item keeps its prior state.
				if (MODE != 3 && (serviceOrder.getId() != null && serviceOrder.getId() > 0)) {
					if ((serviceOrder.getEntityStatus()
							.equalsIgnoreCase("InWork") ||
							serviceOrder.getEntityStatus()
									.equalsIgnoreCase("MaterialPending")) && !isMRExists()) {
						menuItemCreate_MR.setVisible(true);
					}
				} else {
					menuItemCreate_MR.setVisible(false);
				}
				if (MODE != 3 && (AccessControlManager.getInstance()
						.isAccessAllowed(this, "SO_CREATE_CHECKLIST_BLSTR",
								"SO_CREATE_CHECKLIST_STATUS_BLSTR", serviceOrder.getEntityStatus()))) {
					if (serviceOrder.getId() != null && serviceOrder.getId() > 0 && serviceOrder.getServiceRequests() != null && serviceOrder.getServiceRequests()
									.size() > 0
									&& serviceOrder.getServiceRequests().get(0) != null && serviceOrder.getServiceRequests().get(0).getRequestType() != null && serviceOrder
									.getServiceRequests()
									.get(0)
									.getRequestType()
									.equalsIgnoreCase("Maintenance")) {

						// Users with an inspection-creation role get the option only for a Branch
						// provider. Other users get it for any provider.
						if (AccessControlManager.getInstance()
								.isUserRoleExist(this, Arrays.asList(Access_Control_Key_Constants.SO_CREATE_INSP_ROLES_BLSTR))) {
							if (serviceOrder.getProvider() != null && serviceOrder.getProvider().getTypeCode() != null && serviceOrder.getProvider()
									.getTypeCode()
									.equalsIgnoreCase("Branch")) {
								if (!isCheckListExists()) {
									menuItemCreate_INSP.setVisible(true);
								}
							}
						} else if (!isCheckListExists()) {
							menuItemCreate_INSP.setVisible(true);

						}


					}
				} else {
					menuItemCreate_INSP.setVisible(false);
				}


				if (MODE != 3 && (serviceOrder.getId() != null && serviceOrder
						.getId() > 0) && AccessControlManager.getInstance()
						.isUserRoleExist(this, Arrays.asList(Access_Control_Key_Constants.SO_CREATE_FGR_ROLES_BLSTR)) && !AccessControlManager.getInstance()
						.isUserRoleExist(this, Arrays.asList(Access_Control_Key_Constants.SO_CREATE_NO_FGR_ROLES_BLSTR))) {
					// Return goods applies only to a non-cancelled order whose requester has a
					// type code.
					if (!serviceOrder.getEntityStatus().equalsIgnoreCase("Cancelled") && serviceOrder.getRequester() != null && (serviceOrder.getRequester()
							.getTypeCode() != null && !serviceOrder.getRequester().getTypeCode().isEmpty())) {
						if ((serviceOrder.getProvider() != null && serviceOrder.getProvider()
								.getTypeCode() != null && !serviceOrder.getProvider()
								.getTypeCode()
								.isEmpty()) && !CatalogUtils.getInstance()
								.isValidCatalogEntryCode(this, "ReturnLocationType", serviceOrder.getProvider()
								.getTypeCode())
						) {

							menuItemCreate_FGR.setVisible(false);
						}
						// This runs after the hide above and wins over it. An order without an
						// existing return request shows the item even when the provider type is
						// not a valid ReturnLocationType entry.
						if (!isFGRExists()) {
							menuItemCreate_FGR.setVisible(true);
						}

					}

				} else {
					menuItemCreate_FGR.setVisible(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Returns true, which keeps the return option hidden, when the first product has no serial
	 * number or no model. It also returns true when that product carries a "ReturnRequest"
	 * relation. It returns false when there is no request or no product.
	 */
	private boolean isFGRExists() {
		List<ServiceEntityRequest> serviceRequestList = serviceOrder.getServiceRequests();
		if (serviceRequestList != null && serviceRequestList.size() > 0 && serviceRequestList.get(0) != null && serviceRequestList.get(0).getProduct() != null && serviceRequestList
				.get(0)
				.getProduct() != null && serviceRequestList.get(0).getProduct().size() > 0) {
			if (serviceRequestList.get(0).getProduct().get(0).getSerialNumber() != null && serviceRequestList
					.get(0)
					.getProduct()
					.get(0)
					.getModel() != null) {
				List<Relation> entityRelationList = serviceRequestList.get(0).getProduct().get(0).getEntityRelationList();
				if (entityRelationList != null && entityRelationList.size() > 0) {
					for (int relIndex = 0; relIndex < entityRelationList.size(); relIndex++) {
						if (entityRelationList.get(relIndex).getEntityType().equalsIgnoreCase("ReturnRequest")) {
							return true;
						}
					}
				}
			} else {

				return true;
			}
		}

		return false;
	}

	/**
	 * Unlike isFGRExists, this returns true when there is no request or product at all. It checks
	 * the order's own relations, not the product's, for an "InspectionForm".
	 */
	private boolean isCheckListExists() {

		List<ServiceEntityRequest> serviceRequestList = serviceOrder.getServiceRequests();
		if (serviceRequestList != null && serviceRequestList.size() > 0 && serviceRequestList.get(0) != null && serviceRequestList.get(0).getProduct() != null && serviceRequestList
				.get(0)
				.getProduct() != null && serviceRequestList.get(0).getProduct().size() > 0) {
			if (serviceRequestList.get(0).getProduct().get(0).getSerialNumber() != null && serviceRequestList
					.get(0)
					.getProduct()
					.get(0)
					.getModel() != null) {
				List<Relation> entityRelationList = serviceOrder.getEntityRelationList();
				if (entityRelationList != null && entityRelationList.size() > 0) {
					for (int relIndex = 0; relIndex < entityRelationList.size(); relIndex++) {
						if (entityRelationList.get(relIndex).getEntityType().equalsIgnoreCase("InspectionForm")) {
							return true;
						}
					}
				}
			} else {
				return true;
			}
		} else {
			return true;
		}

		return false;
	}

	/**
	 * Returns false as soon as any ship part (IsShipPart "Y") across all requests has no
	 * relations. With no requests or no ship parts it returns true, which hides the create option.
	 */
	private boolean isMRExists() {
		if (serviceOrder != null && serviceOrder.getServiceRequests() != null && serviceOrder.getServiceRequests().size() > 0) {
			for (ServiceEntityRequest srvReq : serviceOrder.getServiceRequests()) {
				if (srvReq.getParts() != null && srvReq.getParts().size() > 0) {
					for (ServiceEntityRequestPart part : srvReq.getParts()) {
						if (part.getIsShipPart().equalsIgnoreCase("Y")) {
							if (part.getEntityRelationList() == null || (part.getEntityRelationList() != null && part.getEntityRelationList().size() == 0)) {
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}
}
