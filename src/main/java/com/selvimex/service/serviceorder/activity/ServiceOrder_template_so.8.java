package com.selvimex.service.serviceorder.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.domain.relatedentity.Relation;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.dywidgets.MZActivity_template_SO;
import com.selvimex.service.R;
import java.util.List;
import org.json.JSONObject;

public class ServiceOrder_template_so extends MZActivity_template_SO {

	boolean feedBackSubmitClicked = false;

	private boolean isHPClient = false;

	private List<String> removeKeys;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		feedBackSubmitClicked = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			break;
		}

		// When checkBlueStar() holds, every item except Home goes to performSelections, and
		// neither the key removal nor the handlers below run.
		if (checkBlueStar()) {
			performSelections(item);
			return true;
		}

		// The keys in removeKeys are stripped from domObjJSonString before any handler reads it.
		// If parsing fails, the string is left as it was and the selected action still runs.
		try {
			JSONObject object = new JSONObject(domObjJSonString);
			object = removeObjectFromJson(object, removeKeys);
			domObjJSonString = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (item.getItemId() == R.id.mode_save) {

			ServiceEntity serviceEntity = getGson().fromJson(
					domObjJSonString, ServiceEntity.class);
			// A technician saving a draft moves it to Allocated. Every other save sends the JSON
			// unchanged.
			if (isTechnician(this)
					&& serviceEntity.getEntityStatus().equalsIgnoreCase(
							"draft")) {
				serviceEntity.setEntityStatus("Allocated");
				sendAndSaveInfo(getGson().toJson(serviceEntity));
			} else
				sendAndSaveInfo(domObjJSonString);

			return true;
		} else if (item.getItemId() == R.id.mode_submit) {
			// Submit sets Pending whatever the current status is.
			ServiceEntity serviceEntity = getGson().fromJson(
					domObjJSonString, ServiceEntity.class);
			serviceEntity.setEntityStatus("Pending");
			sendAndSaveInfo(getGson().toJson(serviceEntity));
			return true;
		} else if (item.getItemId() == R.id.mode_reject) {
			updateTechStatusAndRefresh("Reject");
			return true;
		} else if (item.getItemId() == R.id.mode_in_work) {
			ServiceEntity serviceEntity = getGson().fromJson(
					domObjJSonString, ServiceEntity.class);
			serviceEntity.setEntityStatus("InWork");
			sendAndSaveInfo(getGson().toJson(serviceEntity));
			return true;
		} else if (item.getItemId() == R.id.menu_completed) {
			ServiceEntity serviceEntity = getGson().fromJson(
					domObjJSonString, ServiceEntity.class);

			// For this client only the "company" group completes an order directly. Other groups
			// send the status from the else branch.
			if (isHPClient) {
				String groupName = Utils.getInstance().getGroupName(this,
						"SERVICE_ORDER");
				if (groupName.equalsIgnoreCase("company"))
					serviceEntity.setEntityStatus("Completed");
				else
					serviceEntity.setEntityStatus("InReview ");
			} else
				serviceEntity.setEntityStatus("Completed");

			sendAndSaveInfo(getGson().toJson(serviceEntity));
			return true;
		} else if (item.getItemId() == R.id.mode_print_pdf) {
			printAndInvoiceServiceCall(false);
			return true;
		} else if (item.getItemId() == R.id.mode_print_invoice) {
			printAndInvoiceServiceCall(true);
			return true;
		} else if (item.getItemId() == R.id.menu_create_insp) {
			createInspection(domObjJSonString);
			return true;
		} else if (item.getItemId() == R.id.menu_create_po) {
			createPO(domObjJSonString);
			return true;
		}else if (item.getItemId() == R.id.menu_create_return) {
			createReturn(domObjJSonString);
			return true;
		} else if (item.getItemId() == R.id.menu_attendance_report) {
			updateTechStatusAndRefresh("Attendance Report");
			return true;
		} else if (item.getItemId() == R.id.menu_on_video) {
			// The live-support screen is started by an action name read from the intent properties
			// and is limited to this app's package. The order's entity code is used as the stream
			// name, so serviceOrder must be non-null here.
			String entityName = Utils.getInstance().getIntentProperty(this,
					"ACTIVITY_LIVE_SUPPORT");
			Intent videoActivityIntent = new Intent(entityName);
			videoActivityIntent.setPackage(getPackageName());
			videoActivityIntent.putExtra("LOGIN_ID_AS_STREAM_NAME", false);
			videoActivityIntent.putExtra("STREAM_NAME",
					serviceOrder.getEntityCode());
			videoActivityIntent.putExtra("IS_PUBLISHING", true);
			videoActivityIntent.putExtra("IS_CALLED_FROM_HANDLER", true);
			startActivity(videoActivityIntent);
			return true;
		} else if (item.getItemId() == R.id.menu_copy) {
			createCopy();
			return true;
		} else if (item.getItemId() == R.id.menu_delete) {
			showDeleteConfirmation();
			return true;
		} else if (item.getItemId() == R.id.menu_offline_completed) {
			makeRecordSyncReady(true);
			return true;
		} else if (item.getItemId() == R.id.menu_offline_incomplete) {
			makeRecordSyncReady(false);
			return true;
		} else if (item.getItemId() == R.id.mode_stop_work) {
			showReasons("reason");
			return true;
		} else if (item.getItemId() == R.id.menu_claim) {
			createClaim();
			return true;
		} else if (item.getItemId() == R.id.mode_signature) {
			captureSignature();
			return true;
		}
		// Items not matched above are passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Video and the two offline items are hidden first. If the order or its status is null, or the
	 * mode is not 3, 4 or 5, they stay hidden and all other items keep their current visibility.
	 */
	private void enableMenuOptionsBasedOnRoles(int templateMode, Menu menu) {

		menu.findItem(R.id.menu_on_video).setVisible(false);
		menu.findItem(R.id.menu_offline_completed).setVisible(false);
		menu.findItem(R.id.menu_offline_incomplete).setVisible(false);

		if (serviceOrder != null && serviceOrder.getEntityStatus() != null) {

			String menuRoles = Utils.getInstance().getMenuOptionsRolesJson(
					ServiceOrder_template_so.this);
			boolean isInternetAvailable = ConnectionManager.getInstance()
					.isInternetAvailable(ServiceOrder_template_so.this);

			// Each flag is looked up for the order's current status, so the same user can see
			// different items as the status changes.
			boolean isViewOnly = Utils.getInstance().isMenuOptionEnabled(this,
					menuRoles, "ServiceOrder", "VIEW_ONLY",
					serviceOrder.getEntityStatus());
			boolean isAdmin = Utils.getInstance().isMenuOptionEnabled(this,
					menuRoles, "ServiceOrder", "IS_ADMIN",
					serviceOrder.getEntityStatus());
			Utils.getInstance().isMenuOptionEnabled(this,
					menuRoles, "ServiceOrder", "IS_USER",
					serviceOrder.getEntityStatus());
			boolean isSave = Utils.getInstance().isMenuOptionEnabled(this,
					menuRoles, "ServiceOrder", "SAVE",
					serviceOrder.getEntityStatus());

			switch (templateMode) {
			case 3:
				menu.findItem(R.id.mode_reject).setVisible(false);
				menu.findItem(R.id.menu_completed).setVisible(false);
				menu.findItem(R.id.mode_in_work).setVisible(false);
				menu.findItem(R.id.mode_save).setVisible(false);
				menu.findItem(R.id.mode_submit).setVisible(false);
				menu.findItem(R.id.menu_create_insp).setVisible(false);
				menu.findItem(R.id.mode_stop_work).setVisible(false);
				menu.findItem(R.id.menu_create_po).setVisible(false);
				menu.findItem(R.id.mode_print_pdf).setVisible(true);
				menu.findItem(R.id.mode_print_invoice).setVisible(true);
				menu.findItem(R.id.menu_copy).setVisible(false);
				menu.findItem(R.id.menu_create_return).setVisible(false);
				menu.findItem(R.id.menu_delete).setVisible(false);
				menu.findItem(R.id.menu_claim).setVisible(false);
				menu.findItem(R.id.mode_signature).setVisible(false);

				// Items that act on a stored record need a connection and an id above zero.
				if (isInternetAvailable && serviceOrder != null
						&& serviceOrder.getId() != null
						&& serviceOrder.getId() > 0) {

					boolean isCopy = Utils.getInstance().isMenuOptionEnabled(
							this, menuRoles, "ServiceOrder", "COPY",
							serviceOrder.getEntityStatus());
					if (isCopy)
						menu.findItem(R.id.menu_copy).setVisible(true);
				}

				// Inspection can be created from a pending order only for the csmd client
				if (Utils.getInstance().isAClient("csmd")
						&& isInternetAvailable && serviceOrder != null
						&& serviceOrder.getId() != null
						&& serviceOrder.getId() > 0
						&& serviceOrder.getEntityStatus() != null
						&& serviceOrder.getEntityStatus().equalsIgnoreCase(
								"Pending")) {
					boolean isInsp = Utils.getInstance().isMenuOptionEnabled(
							this, menuRoles, "ServiceOrder", "CREATEINSP",
							serviceOrder.getEntityStatus());
					if (isInsp)
						menu.findItem(R.id.menu_create_insp).setVisible(true);
				}
				break;
			// Mode 4 hides every item first and then turns each back on by role, connection and
			// id, so the order of the blocks below decides the result.
			case 4:
				menu.findItem(R.id.mode_save).setVisible(false);
				menu.findItem(R.id.mode_submit).setVisible(false);
				menu.findItem(R.id.menu_attendance_report)
						.setVisible(false);
				menu.findItem(R.id.menu_completed).setVisible(false);
				menu.findItem(R.id.mode_stop_work).setVisible(false);
				menu.findItem(R.id.mode_reject).setVisible(false);
				menu.findItem(R.id.menu_delete).setVisible(false);
				menu.findItem(R.id.mode_in_work).setVisible(false);
				menu.findItem(R.id.menu_create_insp).setVisible(false);
				menu.findItem(R.id.menu_create_po).setVisible(false);
				menu.findItem(R.id.menu_copy).setVisible(false);
				menu.findItem(R.id.menu_claim).setVisible(false);
				menu.findItem(R.id.menu_on_video).setVisible(true);
				menu.findItem(R.id.mode_print_pdf).setVisible(false);
				menu.findItem(R.id.mode_print_invoice).setVisible(false);
				menu.findItem(R.id.menu_create_return).setVisible(false);
				menu.findItem(R.id.mode_signature).setVisible(false);
				
				if (isInternetAvailable && !isViewOnly && serviceOrder != null
						&& serviceOrder.getId() != null
						&& serviceOrder.getId() > 0) {
					boolean isAttdRpt = Utils.getInstance()
							.isMenuOptionEnabled(this, menuRoles,
									"ServiceOrder", "ATTD_RPRT",
									serviceOrder.getEntityStatus());
					if (isAttdRpt)
						menu.findItem(R.id.menu_attendance_report).setVisible(
								true);
				}

				// With no status, reject depends on whether the logged-in user holds a schedule on
				// this order that is not rejected.
				if (isInternetAvailable && !isViewOnly
						&& isAllowReject(serviceOrder.getEntityStatus())) {
					boolean isRjct = Utils.getInstance().isMenuOptionEnabled(
							this, menuRoles, "ServiceOrder", "RJCT",
							serviceOrder.getEntityStatus());
					if (isRjct)
						menu.findItem(R.id.mode_reject).setVisible(true);
				}

				if (isInternetAvailable && serviceOrder != null
						&& serviceOrder.getId() != null
						&& serviceOrder.getId() > 0) {

					boolean isCopy = Utils.getInstance().isMenuOptionEnabled(
							this, menuRoles, "ServiceOrder", "COPY",
							serviceOrder.getEntityStatus());
					if (isCopy)
						menu.findItem(R.id.menu_copy).setVisible(true);
				}

				if (isInternetAvailable && serviceOrder != null
						&& serviceOrder.getId() != null
						&& serviceOrder.getId() > 0 && !isViewOnly) {

					boolean isDel = Utils.getInstance().isMenuOptionEnabled(
							this, menuRoles, "ServiceOrder", "DELETE",
							serviceOrder.getEntityStatus());
					if (isDel)
						menu.findItem(R.id.menu_delete).setVisible(true);
				}
				if (isInternetAvailable && serviceOrder != null
						&& serviceOrder.getId() != null
						&& serviceOrder.getId() > 0 && !isViewOnly) {

					boolean isStpWrk = Utils.getInstance().isMenuOptionEnabled(
							this, menuRoles, "ServiceOrder", "STP_WRK",
							serviceOrder.getEntityStatus());
					if (isStpWrk)
						menu.findItem(R.id.mode_stop_work).setVisible(true);
				}

				// If claim is previously linked to this entity, this option
				// should not be shown to the user
				boolean isAClaimlinked = false;
				// The relation list is iterated without a null check, so it must be non-null in
				// mode 4. Any relation of type Claim, in any case, hides Create Claim.
				for (Relation r : serviceOrder.getEntityRelationList()) {
					if (r.getEntityType().equalsIgnoreCase("Claim")) {
						isAClaimlinked = true;
						break;
					}
				}
				if (isInternetAvailable && !isAClaimlinked) {
					boolean isClm = Utils.getInstance().isMenuOptionEnabled(
							this, menuRoles, "ServiceOrder", "CREATECLM",
							serviceOrder.getEntityStatus());
					if (isClm)
						menu.findItem(R.id.menu_claim).setVisible(true);
				}

				if (isInternetAvailable && serviceOrder != null
						&& serviceOrder.getId() != null
						&& serviceOrder.getId() > 0) {
					boolean isInsp = Utils.getInstance().isMenuOptionEnabled(
							this, menuRoles, "ServiceOrder", "CREATEINSP",
							serviceOrder.getEntityStatus());
					if (isInsp)
						menu.findItem(R.id.menu_create_insp).setVisible(true);
				}
				if (isInternetAvailable && !isViewOnly) {
					boolean isCrtPO = Utils.getInstance().isMenuOptionEnabled(
							this, menuRoles, "ServiceOrder", "CRT_PO",
							serviceOrder.getEntityStatus());
					if (isCrtPO)
						menu.findItem(R.id.menu_create_po).setVisible(true);
				}

				boolean isCSMD = false;
				// This tenant check must stay after the blocks that enable attendance report,
				// claim and PO, because on the csmd tenant it hides them again whatever the roles
				// allow.
				if (CXBranding.getInstance().getCxCloudConfigSource() != null
						&& CXBranding.getInstance().getCxCloudConfigSource()
								.getTenantCode() != null) {

					isCSMD = CXBranding
							.getInstance()
							.getCxCloudConfigSource()
							.getTenantCode()
							.equalsIgnoreCase("csmd") ? true
							: false;

					if (isCSMD) {
						menu.findItem(R.id.menu_attendance_report).setVisible(
								false);
						menu.findItem(R.id.menu_claim).setVisible(false);
						menu.findItem(R.id.menu_create_po).setVisible(false);

					}
				}

				if (isInternetAvailable && serviceOrder != null
						&& serviceOrder.getId() != null
						&& serviceOrder.getId() > 0) {
					menu.findItem(R.id.mode_print_pdf).setVisible(true);
					menu.findItem(R.id.mode_print_invoice).setVisible(true);
				}

				if (isInternetAvailable && !isViewOnly) {
					boolean isInWork = Utils.getInstance()
							.isMenuOptionEnabled(this, menuRoles,
									"ServiceOrder", "INWORK",
									serviceOrder.getEntityStatus());
					if (isInWork)
						menu.findItem(R.id.mode_in_work).setVisible(true);
				}

				// Save is shown when the order is not view-only and the SAVE flag is set. On the
				// csmd client, Submit is shown along with it.
				if (!isViewOnly
						&& ((isAdmin && isSave) || (!isAdmin && isSave))) {
					menu.findItem(R.id.mode_save).setVisible(true);
					if (Utils.getInstance().isAClient("csmd")) {
						menu.findItem(R.id.mode_submit).setVisible(true);
					}
				}

				// Outside csmd, Completed is shown in mode 4 regardless of roles or connection.
				if (Utils.getInstance().isAClient("csmd"))
					menu.findItem(R.id.menu_completed).setVisible(false);
				else
					menu.findItem(R.id.menu_completed).setVisible(true);

				if (isInternetAvailable && !isViewOnly && serviceOrder != null
						&& serviceOrder.getId() != null
						&& serviceOrder.getId() > 0) {
					menu.findItem(R.id.mode_signature).setVisible(true);
				}
				break;
			// In mode 5 only Save and Submit can be turned on. Reject and stop work are not
			// touched here and keep their current visibility.
			case 5:
				menu.findItem(R.id.mode_save).setVisible(false);
				menu.findItem(R.id.mode_submit).setVisible(false);
				menu.findItem(R.id.menu_completed).setVisible(false);
				menu.findItem(R.id.menu_create_insp).setVisible(false);
				menu.findItem(R.id.mode_print_pdf).setVisible(false);
				menu.findItem(R.id.mode_print_invoice).setVisible(false);
				menu.findItem(R.id.menu_copy).setVisible(false);
				menu.findItem(R.id.menu_create_po).setVisible(false);
				menu.findItem(R.id.menu_attendance_report).setVisible(false);
				menu.findItem(R.id.menu_delete).setVisible(false);
				menu.findItem(R.id.menu_claim).setVisible(false);
				menu.findItem(R.id.menu_create_return).setVisible(false);
				menu.findItem(R.id.mode_in_work).setVisible(false);
				menu.findItem(R.id.mode_signature).setVisible(false);

				if (!isViewOnly
						&& ((isAdmin && isSave) || (!isAdmin && isSave))) {
					menu.findItem(R.id.mode_save).setVisible(true);
					if (Utils.getInstance().isAClient("csmd")) {
						menu.findItem(R.id.mode_submit).setVisible(true);
					}
				}
				break;
			default:
				break;
			}// end of switch
		}
	}

	// Reject is allowed in the Accept, Clock In and Travel statuses; without a
	// status it depends on the current user being scheduled on the order.
	private boolean isAllowReject(String status) {
		// An empty status is treated like a null one.
		if (status != null && !status.isEmpty())
			return status.equalsIgnoreCase("Accept")
					|| status.equalsIgnoreCase("Clock In")
					|| status.equalsIgnoreCase("Travel");
		else
			return isAllowedUser();
	}

	// True if a schedule of the order belongs to the logged-in user and has not been rejected.
	private boolean isAllowedUser() {
		if (serviceOrder != null && serviceOrder.getSchedules() != null
				&& serviceOrder.getSchedules().size() > 0) {
			for (int i = 0; i < serviceOrder.getSchedules().size(); i++) {
				// A null schedule or user id is skipped. The schedule's user id is compared as
				// text, ignoring case, with the session's id.
				if (serviceOrder.getSchedules().get(i) != null
						&& serviceOrder.getSchedules().get(i).getUserId() != null
						&& CommonUtilities.getInstance().getUserSessionInfo(
								ServiceOrder_template_so.this) != null
						&& CommonUtilities.getInstance()
								.getUserSessionInfo(
										ServiceOrder_template_so.this)
								.getUserProfile().getId() != null
						&& serviceOrder
								.getSchedules()
								.get(i)
								.getUserId()
								.toString()
								.equalsIgnoreCase(
										CommonUtilities
												.getInstance()
												.getUserSessionInfo(
														ServiceOrder_template_so.this)
												.getId())) {
					// A schedule without a status counts as not rejected. The first such match
					// returns true, and a rejected match lets the loop go on.
					if (serviceOrder.getSchedules().get(i).getStatus() == null 
							|| !serviceOrder.getSchedules().get(i).getStatus().equalsIgnoreCase("Rejected"))
						return true;
				}
			}

		}
		return false;
	}

}
