/*
 * Shows, edits and acts on one support service entity whose JSON comes from MZDataController,
 * built on the inherited edit screen. onCreate chooses SB_NAME and the mode, records the entity in
 * recents, starts lookups for organization types and the complaint name, then reuses or acquires
 * an entity lock. Menu visibility is worked out from privileges, mode, status, relations and lock
 * state. Each action re-parses domObjJSonString, changes it and posts it. A successful response is
 * published back to MZDataController and the screen restarts itself with REFRESH set; a failure
 * shows the messages and reloads the returned entity. Imports append parts to the service request
 * chosen by the bracketed index in importToModalKey and reload the UI.
 */
package com.selvimex.support.meta.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.couchbase.lite.Document;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.FileManager.FileUtils;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.attachments.AttachmentDetails;
import com.selvimex.androidutils.attachments.AttachmentListener;
import com.selvimex.androidutils.attachments.AttachmentManager;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.cart.CartCheckoutAsyncTaskPost;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.bitmapmanager.BitmapUploadListener;
import com.selvimex.common.EntityLockListener;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.MZStyleUtils;
import com.selvimex.common.PerformEntityLock;
import com.selvimex.common.UIException;
import com.selvimex.contact.ContactHandler;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.common.EntityRelation;
import com.selvimex.domain.common.Locale;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.domain.form.MZUploadFile;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.part.Part;
import com.selvimex.domain.partscatalog.PickListItem;
import com.selvimex.domain.purchaseorder.PurchaseOrderItem;
import com.selvimex.domain.relatedentity.Relation;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.serviceentity.ServiceEntityAmount;
import com.selvimex.domain.serviceentity.ServiceEntityRequest;
import com.selvimex.domain.serviceentity.ServiceEntityRequestPart;
import com.selvimex.domain.serviceentity.ServiceEntityRequestProduct;
import com.selvimex.domain.xref.EntityXRef;
import com.selvimex.domain.xref.EntityXRefCriteria;
import com.selvimex.domain.xref.EntityXRefResult;
import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.entityxref.EntityXrefListener;
import com.selvimex.offlinedataapi.OfflineDataConstants;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.style.ComponentStyle;
import com.selvimex.support.R;
import com.selvimex.support.asynctaskpost.SupportEntityXRefAsyncTaskPost;
import com.selvimex.support.asynctaskpost.SupportPdfDownloadAttachment;
import com.selvimex.support.asynctaskpost.SupportPrintPdfAsyncTaskPost;
import com.selvimex.support.common.SupportActionHandler;
import com.selvimex.support.common.SupportHelper;
import com.selvimex.support.common.SupportXrefHandler;
import com.selvimex.support.domainhandler.SupportProductDetails;
import com.selvimex.support.meta.common.SupportSpecsMeta;
import com.selvimex.syncengine.SyncHandler;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSectionGroup;
import com.selvimex.uimodel.MZMetaSummary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited state, mainly SB_NAME, MODE, domObjJSonString, the entity lock flags and
 * token, and the inherited reload and error-map helpers. Every action handler reads and rewrites
 * that shared JSON string, so the order of parse, mutate and serialize steps matters.
 */
public class SupportTemplateActivity extends MZActivity_Edit_SO {

	/**
	 * Holds the section groups of the meta summary after updateMetaTemplate has expanded
	 * repeatable sections. It is handed to MZDataController as JSON just before the screen
	 * restarts, so the next instance renders the expanded layout.
	 */
	MZMetaSectionGroup[] updSGArr = null;
	/**
	 * A parsed view of domObjJSonString. The lock callback and the import handlers reassign it by
	 * re-parsing the string, so it can lag behind domObjJSonString between those points.
	 */
	private ServiceEntity serviceEntity;
	/**
	 * Read from the REFRESH extra. Restarts after a save or create set it to true, and that stops
	 * onCreate from acquiring the entity lock a second time.
	 */
	private boolean isRefreshed = false;
	/**
	 * These are running 1-based counters written by updateMetaObject. sgInd numbers section groups
	 * across the whole meta; secIndex restarts for each group.
	 */
	int sgInd = 0;
	int secIndex = 0;
	/**
	 * Model key taken from the tag of the tapped button's parent layout. getIndex later reads the
	 * number in its first brackets to choose which service request receives imported parts, for
	 * example 1 for "serviceRequests[1]".
	 */
	private String importToModalKey;
	/**
	 * Created fresh on each complaint lookup and used by its listener to cache the returned xref
	 * JSON.
	 */
	private OfflineDataHelper offlineXrefDataHelper;
	
	/**
	 * Lock indicator view, looked up after super.onCreate. updateEntityLockIcon toggles it.
	 */
	public TextView entityLockIconText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// When an "sb_name" extra is present it replaces the singleton's supportTypeSrc. A later
		// launch without the extra therefore keeps the last value set here.
		if (getIntent()!=null && getIntent().getExtras()!=null
				&& getIntent().getExtras().containsKey("sb_name")
				&& getIntent().getExtras().getString("sb_name")!=null) {
			SupportSpecsMeta.getInstance().supportTypeSrc = getIntent().getExtras().getString("sb_name");
		}
		SB_NAME = SupportSpecsMeta.getInstance().supportTypeSrc;
		// The domain object comes from the shared MZDataController, not from the intent. If that
		// string is null, Gson returns null and serviceEntity stays null, which skips the recents,
		// lock and complaint steps below.
		domObjJSonString = MZDataController.getInstance().getDomObjJSonString();
		serviceEntity = new Gson().fromJson(domObjJSonString, ServiceEntity.class);
		// getInt returns 0 when "MODE" is absent. IS_NEW then overrides this value with the
		// new-mode constant, and only in that case is the status rule below skipped.
		MODE = getIntent().getExtras().getInt("MODE");
		isRefreshed = getIntent().getExtras().getBoolean("REFRESH");
		if (getIntent().getBooleanExtra("IS_NEW", false)) {
			MODE = Constants.NEW_MODE_CONSTATNT;
		}
		// Example: a saved entity with status "Pending" opens in view mode, while "needinfo" opens
		// in edit mode, because the comparison ignores case.
		if (MODE != Constants.NEW_MODE_CONSTATNT) {
			// Only Draft and NeedInfo entities (or entities without a status) open editable (4); all others read-only (3)
			if (serviceEntity != null && serviceEntity.getEntityStatus() != null && !serviceEntity.getEntityStatus().equalsIgnoreCase("Draft")
					&& !serviceEntity.getEntityStatus().equalsIgnoreCase("NeedInfo")) {
				MODE = Constants.VIEW_MODE_CONSTATNT;
			}else {
				MODE = Constants.EDIT_MODE_CONSTATNT;
			}
		}

		// Branding for the shared component style comes from the BRANDING_JSON extra and is stored
		// in a static field, so it affects every screen that reads MZStyleUtils.componentStyle
		// afterwards.
		MZStyleUtils.componentStyle = new Gson().fromJson(getIntent().getStringExtra("BRANDING_JSON"), ComponentStyle.class);

		// Copies code and status into inherited fields before the base onCreate runs.
		if(serviceEntity != null) {
			entityId = serviceEntity.getEntityCode();
			entityStatus = serviceEntity.getEntityStatus();
			if (serviceEntity.getEntityCode()!=null && !serviceEntity.getEntityCode().isEmpty()) {
				// Only entities that already have a non-empty code are recorded as viewed recents,
				// so an unsaved new entity leaves no entry. The key is the code as a string, and
				// the created and updated dates are stored with it.
				new OfflineDataHelper().saveOrUpdateToRecents(
						SupportTemplateActivity.this,
						""+serviceEntity.getEntityCode(),
						SB_NAME,
						OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(),
						domObjJSonString,serviceEntity.getCreatedDate(),serviceEntity.getUpdatedDate()
				);
			}
		}

		/*Fetch the user organization type values once if they are not loaded yet*/
		if (ContactHandler.getInstance().getUserOrganizationTypeXrefResultList() == null){
			// Only the list overload stores anything, and the results are cached on
			// ContactHandler. The check above means the request runs only while that cache is
			// still null.
			EntityXrefListener listener= new EntityXrefListener() {
				@Override
				public void onEntityXrefCompleted(List<EntityXRefResult> resultList) {
					ContactHandler.getInstance().setUserOrganizationTypeXrefValues(resultList);
				}

				@Override
				public void onEntityXrefCompleted(MizeResponse response) {

				}
			};
			ContactHandler.getInstance().doXrefServiceforUserOrganizationTypeValues(SupportTemplateActivity.this,listener);
		}
		/*Resolve the complaint name for display when only the code is known*/
		if (serviceEntity!=null && serviceEntity.getServiceRequests()!=null && serviceEntity.getServiceRequests().size()>0 && serviceEntity.getServiceRequests().get(0)!=null && serviceEntity.getServiceRequests().get(0).getComplaintCode()!=null && serviceEntity.getServiceRequests().get(0).getComplaintName()==null) {
			// The lookup runs asynchronously. When it finishes it updates serviceEntity and
			// domObjJSonString, but it does not reload the screen drawn by the base onCreate
			// below.
			List<EntityXRefCriteria> criteriaList = SupportXrefHandler.getInstance().getCriteriaForXrefCatalogs();
			getComplaintCatalogValues(criteriaList,serviceEntity.getServiceRequests().get(0).getComplaintCode());
		}
		// MODE, SB_NAME, domObjJSonString and the style are all set before the base onCreate, so
		// the base screen starts from the mode and data chosen above. The lock icon view can only
		// be looked up after it returns.
		super.onCreate(savedInstanceState);
		entityLockIconText = (TextView) findViewById(R.id.entityLockIconText);
		/* Reuse an entity lock the entity already carries, otherwise acquire one. */
		if (MODE == Constants.EDIT_MODE_CONSTATNT && !isRefreshed) {
			// A non-blank token already on the entity counts as this user's own lock, so the
			// screen takes the token and lock info as they are instead of calling the lock
			// service.
			if (serviceEntity != null && serviceEntity.getEntityLockInfo() != null && serviceEntity.getEntityLockInfo().getLockToken() != null
					&& !serviceEntity.getEntityLockInfo().getLockToken().trim().isEmpty()) {
					isSelfAcquiredEntityLock = true;
					entityLockedToken = serviceEntity.getEntityLockInfo().getLockToken();
					entityLockInfo=serviceEntity.getEntityLockInfo();
			} else {
				// The lock is requested with the entity id as a string plus category, code and
				// status. The result arrives later through the listener, so the screen is already
				// showing in edit mode when it does.
				PerformEntityLock.getInstance().acquireLock(SupportTemplateActivity.this, ""+serviceEntity.getId(), serviceEntity.getEntityCategory(),
								serviceEntity.getEntityCode(), serviceEntity.getEntityStatus(), new EntityLockListener() {
									@Override
									public void onLockSuccess(EntityLock lock) {
										isSelfAcquiredEntityLock = true;
										entityLockedToken = lock.getLockToken();
										ServiceEntity se = new Gson().fromJson(domObjJSonString, ServiceEntity.class);
										se.setEntityLockInfo(lock);
										domObjJSonString = new Gson().toJson(se);
										serviceEntity = se;
										updateEntityLockIcon();
									}

									@Override
									public void onLockFailure(String errorMessage) {
										CommonUtilities.getInstance().showDialog(SupportTemplateActivity.this, "", getResources().getString(R.string.lock_failed_heading), errorMessage, "OK");
										isOutsideEntityLock = true;
										MODE = Constants.VIEW_MODE_CONSTATNT;
										// Rebuilds the screen from the same domain JSON with the
										// meta stored locally under the meta storage name plus
										// "_META_JSON", so the fields are redrawn read-only. Menu
										// invalidation then re-runs the privilege checks under the
										// new MODE.
										updateAndReloadUI(domObjJSonString,
												new Gson()
														.fromJson(new OfflineDataHelper()
																		.getEntityFromDB(SupportTemplateActivity.this,
																				Utils.getInstance().getMetaStorageName(SupportTemplateActivity.this, SB_NAME) + "_META_JSON"),
																MZMetaSummary.class), 0);
										invalidateOptionsMenu();
										updateEntityLockIcon();
									}
								});
			}
		}
	}

	/**
	 * Resolves a complaint name from its code through a "Complaint" xref request made of the given
	 * criteria and an empty result list. Only the first returned item is read.
	 */
	private void getComplaintCatalogValues(List<EntityXRefCriteria> lstEntityXRefCriteria, String complaintCode) {
		EntityXRef entityXRef = new EntityXRef();
		entityXRef.setType("Complaint");
		entityXRef.setCriteriaList(lstEntityXRefCriteria);
		entityXRef.setResultList(new ArrayList<EntityXRefResult>());
		Bundle bundleXref = new Bundle();
		bundleXref.putString("entityXRef", new Gson().toJson(entityXRef));
		offlineXrefDataHelper = new OfflineDataHelper();
		AsyncTaskListener asyncTaskListenerXref = new AsyncTaskListener() {
			@Override
			public void OnTaskStarted() {

			}

			@Override
			public void OnTaskCompleted(MizeResponse response) {
				String jsonStr = "";
				// Responses without meta or status are dropped. Any response with a status, even a
				// failure, still goes on to the offline fallback and the re-serialization below.
				if (response != null && response.getMeta() != null && response.getMeta().getStatus() != null) {
					if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS") && response.getItems() != null) {
						jsonStr = new Gson().toJson(response.getItems());
						if (jsonStr != null) {
							JSONArray jArr = null;
							try {
								jArr = new JSONArray(jsonStr);
								if (jArr.length() > 0) {
									JSONObject jObj = jArr.getJSONObject(0);
									if (jObj != null) {
										EntityXRef responseXRef = new Gson().fromJson(jObj.toString(), EntityXRef.class);
										// Scans the result list for a code equal to complaintCode,
										// ignoring case, and stops at the first match. A blank or
										// null complaintCode never matches, so the name stays
										// unset.
										for (int i = 0; i < responseXRef.getResultList().size(); i++) {
											if (complaintCode != null && !complaintCode.trim().isEmpty()&& responseXRef.getResultList().get(i)!=null
													&& responseXRef.getResultList().get(i).getCode() != null  && responseXRef.getResultList().get(i).getCode().equalsIgnoreCase(complaintCode)) {
												serviceEntity.getServiceRequests().get(0).setComplaintName(responseXRef.getResultList().get(i).getName());
												break;
											}
										}
										// The xref item is cached under SB_NAME followed by the
										// type, whether or not a match was found. With SB_NAME
										// "SB_SUPPORT" the key would be "SB_SUPPORTComplaint".
										offlineXrefDataHelper.saveOrUpdateEntityToDB(SupportTemplateActivity.this, SB_NAME+entityXRef.getType(), jObj.toString());
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
					// Connectivity is checked again when the task completes. If the device went
					// offline meanwhile, the name is taken from the local "Symptom" catalog for
					// the stored code and replaces any name set above.
					if (!ConnectionManager.getInstance().isInternetAvailable(SupportTemplateActivity.this)) {
						if (serviceEntity != null && serviceEntity.getServiceRequests() != null && serviceEntity.getServiceRequests().size() > 0) {
							ServiceEntityRequest supportRequest = serviceEntity.getServiceRequests().get(0);
							if (supportRequest != null && supportRequest.getComplaintCode() != null) {
								String complaintName = serviceEntity.getServiceRequests().get(0).getComplaintCode();
								complaintName = CatalogUtils.getInstance().getNameFromCatalog(SupportTemplateActivity.this, "Symptom", serviceEntity.getServiceRequests().get(0).getComplaintCode());
								serviceEntity.getServiceRequests().get(0).setComplaintName(complaintName);
							}
						}
					}
					// Serializes serviceEntity back into domObjJSonString so the resolved name
					// travels with the shared domain string. The name is cleared again before any
					// post.
					domObjJSonString = new Gson().toJson(serviceEntity);
				}
			}

			@Override
			public void OnTaskInProgress(int progress) {

			}
		};
		// Only the online path posts the request, so the listener and the name update run only
		// when there is a connection at call time.
		if (ConnectionManager.getInstance().isInternetAvailable(SupportTemplateActivity.this)) {
			new SupportEntityXRefAsyncTaskPost(SupportTemplateActivity.this, bundleXref, asyncTaskListenerXref)
					.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
		} else {
			String jsonStr = offlineXrefDataHelper.getEntityFromDB(SupportTemplateActivity.this, SB_NAME+entityXRef.getType());
			EntityXRef offlineXRef = new Gson().fromJson(jsonStr, EntityXRef.class);
		}
	}

	/**
	 * The icon shows only while isOutsideEntityLock is set; lock failure sets it and lock release clears it.
	 */
	public void updateEntityLockIcon(){
		if (isOutsideEntityLock) {
			entityLockIconText.setVisibility(View.VISIBLE);
		}else{
			entityLockIconText.setVisibility(View.GONE);
		}
	}
	/**
	 * These references are captured from the menu inflated last, by
	 * displayLocaleLabelsForOptionsMenu. checkCompleteNDisplay needs them, so it can only run
	 * after the options menu has been created once.
	 */
	private MenuItem item_offline_notComplete;
	private MenuItem item_offline_complete;
	/**
	 * Snapshot of the two offline items' visibility as {notCompleted, completed}.
	 * onCreateOptionsMenu clears and re-inflates the menu, and without this snapshot the states
	 * would return to their XML defaults on every invalidation.
	 */
	private boolean[] offlineItemsVisibility = null;
	/**
	 * Each title is looked up by the resource string used as a localization key. The menu XML
	 * title is kept whenever no localized value exists, so a missing label never blanks an item.
	 */
	private void displayLocaleLabelsForOptionsMenu(Menu menu) {
		MenuItem item_save = menu.findItem(R.id.support_save);
		MenuItem item_submit = menu.findItem(R.id.support_submit);
		MenuItem item_need_info = menu.findItem(R.id.support_need_info);
		MenuItem item_resolved = menu.findItem(R.id.support_resolved);
		MenuItem item_copy = menu.findItem(R.id.support_copy);
		MenuItem item_delete = menu.findItem(R.id.support_delete);
		MenuItem item_reject = menu.findItem(R.id.support_reject);
		MenuItem item_reopen = menu.findItem(R.id.support_reopen);
		MenuItem item_close = menu.findItem(R.id.support_close);
		item_offline_complete = menu.findItem(R.id.support_Completed);
		item_offline_notComplete = menu.findItem(R.id.support_Not_Completed);
		MenuItem item_create_claim = menu.findItem(R.id.support_create_claim);
		MenuItem item_create_so = menu.findItem(R.id.support_create_so);
		MenuItem item_dispatch = menu.findItem(R.id.support_dispatch);
		MenuItem item_create_po = menu.findItem(R.id.support_create_po);
		MenuItem item_create_return = menu.findItem(R.id.support_create_return);
		MenuItem item_print_pdf = menu.findItem(R.id.support_print_pdf);

		if(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_BTN_SAVE)) != null)
			item_save.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_BTN_SAVE)));

		if(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_SUBMIT)) != null)
			item_submit.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_SUBMIT)));

		if(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_NEED_INFO)) != null)
			item_need_info.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_NEED_INFO)));

		if(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_RESOLVED)) != null)
			item_resolved.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_RESOLVED)));

		if(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_COPY)) != null)
			item_copy.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_COPY)));

		if(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_DELETE)) != null)
			item_delete.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_DELETE)));

		if(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_REJECT)) != null)
			item_reject.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_REJECT)));

		if(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_RE_OPEN)) != null)
			item_reopen.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_RE_OPEN)));

		if(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_CLOSE)) != null)
			item_close.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_CLOSE)));

		if(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_CREATE_CLAIM)) != null)
			item_create_claim.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_CREATE_CLAIM)));

		if(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_CREATE_SO)) != null)
			item_create_so.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_CREATE_SO)));

		if(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_DISPATCH)) != null)
			item_dispatch.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_DISPATCH)));

		if(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_CREATE_PO)) != null)
			item_create_po.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_CREATE_PO)));

		if(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_CREATE_RETURN)) != null)
			item_create_return.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_CREATE_RETURN)));

		if(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_PRINT_PDF)) != null)
			item_print_pdf.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LOCAL_LABEL_PRINT_PDF)));
	}
	/**
	 * Decides which offline sync-state item to show for the entity held by SupportProductDetails,
	 * which checkPrivileges fills in.
	 */
	public void checkCompleteNDisplay(){
		ServiceEntity se=SupportProductDetails.getInstance().getServiceEntity();
		// Example: category "ProductSupport" maps to "SB_SUPPORT" and any other category to
		// "SB_PARTS_SUPPORT". A null entity or category leaves "", and the offline check is then
		// made with that empty name.
		String sb_name ="";
		if(se!=null && se.getEntityCategory()!=null)
			sb_name = se.getEntityCategory().equalsIgnoreCase("ProductSupport")?"SB_SUPPORT":"SB_PARTS_SUPPORT";
		// Both items are shown only when the mapped SB is offline-enabled and there is no
		// connection. Online, or with no entity code, both are hidden.
		if (CouchbaseHandler.getInstance().isOfflineEnableForSB(SupportTemplateActivity.this,sb_name) && !ConnectionManager.getInstance().isInternetAvailable(SupportTemplateActivity.this)) {
			if (se!= null && se.getEntityCode()!=null) {
				Document doc = SupportActionHandler.getInstance().getDocumentIfExist(se.getEntityCode());
				// A local document whose SyncReady property is true shows the "Not Completed"
				// choice. A missing document, or SyncReady false, shows "Completed".
				if (doc != null && (Boolean) doc.getProperty("SyncReady")) {
					item_offline_notComplete.setVisible(true);
					item_offline_complete.setVisible(false);
				} else {
					item_offline_complete.setVisible(true);
					item_offline_notComplete.setVisible(false);
				}
			}else {
				item_offline_notComplete.setVisible(false);
				item_offline_complete.setVisible(false);
			}
		}else {
			item_offline_notComplete.setVisible(false);
			item_offline_complete.setVisible(false);
		}
		// The visibility is recorded before invalidation because the rebuilt menu starts from XML
		// defaults. onCreateOptionsMenu reapplies these two flags after inflating.
		offlineItemsVisibility = new boolean[]{item_offline_notComplete.isVisible(), item_offline_complete.isVisible()};
		invalidateOptionsMenu();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The order matters here: the privilege checks set the base visibility, the label pass
		// captures the offline item references that the snapshot then restores, and the
		// locked-entity pass runs last so it overrides everything earlier.
		menu.clear();
		getMenuInflater().inflate(R.menu.support_meta_new_menu, menu);
		checkPrivileges(menu);
		displayLocaleLabelsForOptionsMenu(menu);
		// The snapshot stays null until checkCompleteNDisplay has run, so the offline items keep
		// their XML visibility until then.
		if (offlineItemsVisibility != null) {
			item_offline_notComplete.setVisible(offlineItemsVisibility[0]);
			item_offline_complete.setVisible(offlineItemsVisibility[1]);
		}
		MenuItem item_overflow = menu.findItem(R.id.item_overflow_menu_icon);
		CXBranding.getInstance().setOverFlowMenuIcon(SupportTemplateActivity.this, item_overflow);
		// The feature flag is checked against the activity instance held by SupportSpecsMeta, not
		// this one. Items are hidden only when that feature is on and another user holds the lock.
		if(AccessControlManager.getInstance().isFeatureIncluded(SupportSpecsMeta.getInstance().getActivityInstance(), "ENABLE_ENTITY_LOCK")) {
			if(SupportActionHandler.getInstance().lockedByOtherUser){
				hideMenuItemsForLockedEntity(menu);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Hides the state-changing and create actions. Copy, print PDF, dispatch, create PO, create
	 * return and create inspection keep whatever checkPrivileges set.
	 */
	private void hideMenuItemsForLockedEntity(Menu menu) {
		MenuItem item_save = menu.findItem(R.id.support_save);
		MenuItem item_submit = menu.findItem(R.id.support_submit);
		MenuItem item_need_info = menu.findItem(R.id.support_need_info);
		MenuItem item_resolved = menu.findItem(R.id.support_resolved);
		MenuItem item_reject = menu.findItem(R.id.support_reject);
		MenuItem item_reopen = menu.findItem(R.id.support_reopen);
		MenuItem item_close = menu.findItem(R.id.support_close);
		MenuItem item_create_claim = menu.findItem(R.id.support_create_claim);
		MenuItem item_create_so = menu.findItem(R.id.support_create_so);
		MenuItem item_create_sq = menu.findItem(R.id.support_create_sq);
		MenuItem item_delete = menu.findItem(R.id.support_delete);
		item_save.setVisible(false);
		item_submit.setVisible(false);
		item_need_info.setVisible(false);
		item_resolved.setVisible(false);
		item_reject.setVisible(false);
		item_reopen.setVisible(false);
		item_close.setVisible(false);
		item_create_claim.setVisible(false);
		item_create_so.setVisible(false);
		item_create_sq.setVisible(false);
		item_delete.setVisible(false);
	}

	/**
	 * Sets each action's visibility from MODE, the status-scoped privileges from
	 * AccessControlManager, relations, ids and lock state. Most actions need MODE other than view
	 * plus isAccessAllowed with the action privilege, a status property name and the current
	 * status.
	 */
	private void checkPrivileges(Menu menu){
		MenuItem item_save = menu.findItem(R.id.support_save);
		MenuItem item_submit = menu.findItem(R.id.support_submit);
		MenuItem item_need_info = menu.findItem(R.id.support_need_info);
		MenuItem item_resolved = menu.findItem(R.id.support_resolved);
		MenuItem item_reject = menu.findItem(R.id.support_reject);
		MenuItem item_reopen = menu.findItem(R.id.support_reopen);
		MenuItem item_close = menu.findItem(R.id.support_close);
		MenuItem item_create_claim = menu.findItem(R.id.support_create_claim);
		MenuItem item_create_so = menu.findItem(R.id.support_create_so);
		MenuItem item_create_sq = menu.findItem(R.id.support_create_sq);
		MenuItem item_dispatch = menu.findItem(R.id.support_dispatch);
		MenuItem item_create_po = menu.findItem(R.id.support_create_po);
		MenuItem item_create_return = menu.findItem(R.id.support_create_return);
		MenuItem item_copy = menu.findItem(R.id.support_copy);
		MenuItem item_delete = menu.findItem(R.id.support_delete);
		MenuItem item_print_pdf = menu.findItem(R.id.support_print_pdf);
		MenuItem item_create_inspection = menu.findItem(R.id.support_create_inspection);
		// Publishes this screen's entity before any check, so readers of SupportProductDetails
		// such as checkCompleteNDisplay see the current entity.
		SupportProductDetails.getInstance().setServiceEntity(serviceEntity);
		// With no entity or no status, this whole block is skipped and items keep their XML
		// visibility, except the five hidden at the end.
		if(serviceEntity != null && serviceEntity.getEntityStatus() != null) {
			// Example: in edit mode, Save shows only if the SUPPORT_SAVE privilege allows the
			// current status under SUPPORT_SAVE_STATUS. In view mode it is hidden whatever the
			// privilege says.
			if(MODE != Constants.VIEW_MODE_CONSTATNT && AccessControlManager.getInstance().isAccessAllowed(SupportTemplateActivity.this, "SUPPORT_SAVE", "SUPPORT_SAVE_STATUS", serviceEntity.getEntityStatus()))
				item_save.setVisible(true);
			else
				item_save.setVisible(false);

			if(MODE != Constants.VIEW_MODE_CONSTATNT && AccessControlManager.getInstance().isAccessAllowed(SupportTemplateActivity.this, "SUPPORT_SAVE", "SUPPORT_SUBMIT_STATUS", serviceEntity.getEntityStatus()))
				item_submit.setVisible(true);
			else
				item_submit.setVisible(false);

			if(MODE != Constants.VIEW_MODE_CONSTATNT && AccessControlManager.getInstance().isAccessAllowed(SupportTemplateActivity.this, "SUPPORT_NEED_INFO", "SUPPORT_NEED_INFO_STATUS", serviceEntity.getEntityStatus()))
				item_need_info.setVisible(true);
			else
				item_need_info.setVisible(false);

			if(MODE != Constants.VIEW_MODE_CONSTATNT && AccessControlManager.getInstance().isAccessAllowed(SupportTemplateActivity.this, "SUPPORT_RESOLVED", "SUPPORT_RESOLVED_STATUS", serviceEntity.getEntityStatus()))
				item_resolved.setVisible(true);
			else
				item_resolved.setVisible(false);

			if(MODE != Constants.VIEW_MODE_CONSTATNT && AccessControlManager.getInstance().isAccessAllowed(SupportTemplateActivity.this, "SUPPORT_REJECT", "SUPPORT_REJECT_STATUS", serviceEntity.getEntityStatus()))
				item_reject.setVisible(true);
			else
				item_reject.setVisible(false);

			// With the client feature flag on, Re-open depends on category: "SupportRequest" only
			// when the status is "Resolved", "ReturnOrderShipping" always, and any other or null
			// category never. Without the flag, the privilege alone decides.
			if(MODE != Constants.VIEW_MODE_CONSTATNT && AccessControlManager.getInstance().isAccessAllowed(SupportTemplateActivity.this, "SUPPORT_REOPEN", "SUPPORT_REOPEN_STATUS", serviceEntity.getEntityStatus())) {
				if (AccessControlManager.getInstance().isFeatureIncluded(SupportTemplateActivity.this, "FEATURE_TRIMBLE_CLIENT")) {
					if (serviceEntity.getEntityCategory() != null) {
						switch (serviceEntity.getEntityCategory()) {
							case "SupportRequest":
								if (serviceEntity.getEntityStatus().equalsIgnoreCase("Resolved")) {
									item_reopen.setVisible(true);
								} else {
									item_reopen.setVisible(false);
								}
								break;
							case "ReturnOrderShipping":
								item_reopen.setVisible(true);
								break;
							default:
								item_reopen.setVisible(false);
								break;
						}
					} else {
						item_reopen.setVisible(false);
					}
				} else {
					item_reopen.setVisible(true);
				}
			}else {
				item_reopen.setVisible(false);
			}
			if(MODE != Constants.VIEW_MODE_CONSTATNT && AccessControlManager.getInstance().isAccessAllowed(SupportTemplateActivity.this, "SUPPORT_CLOSE", "SUPPORT_CLOSE_STATUS", serviceEntity.getEntityStatus()))
				item_close.setVisible(true);
			else
				item_close.setVisible(false);

			// Create Claim is hidden once any entity relation has type "SRTOCLM" or "SRTOSO",
			// ignoring case. Example: an entity that already has an SRTOSO relation cannot raise a
			// claim from here.
			if(MODE != Constants.VIEW_MODE_CONSTATNT && AccessControlManager.getInstance().isAccessAllowed(SupportTemplateActivity.this, "SUPPORT_CREATE_CLAIM", "SUPPORT_CREATE_CLAIM_STATUS", serviceEntity.getEntityStatus())){
				item_create_claim.setVisible(true);
				if(serviceEntity.getEntityRelations() != null && serviceEntity.getEntityRelations().size() > 0){
					for(int i = 0; i < serviceEntity.getEntityRelations().size(); i++){
						if(serviceEntity.getEntityRelations().get(i).getRelationType() != null && (serviceEntity.getEntityRelations().get(i).getRelationType().equalsIgnoreCase("SRTOCLM") || serviceEntity.getEntityRelations().get(i).getRelationType().equalsIgnoreCase("SRTOSO"))){
							item_create_claim.setVisible(false);
							break;
						}
					}
				}
			}
			else
				item_create_claim.setVisible(false);
			// Create SO ignores MODE but needs the entity not locked elsewhere, a privilege check
			// without status, and a saved entity with an id greater than 0.
			if (!isOutsideEntityLock &&AccessControlManager.getInstance().isAccessAllowed(SupportTemplateActivity.this, "SUPPORT_CREATE_SO", null, null)){
				if (serviceEntity.getId()!=null && serviceEntity.getId()>0) {
					item_create_so.setVisible(true);
					SupportHelper supportHelper = new SupportHelper();
					// The setVisible(true) above is replaced right away by the SupportHelper
					// decision, which uses the cached "SOProviderType" catalog and the provider's
					// type code (null when there is no provider). A ServiceOrder or Claim relation
					// then hides the item.
					item_create_so.setVisible(supportHelper.isCreateSOOptionNeedtoEnable(supportHelper.getListOfCatalogEntryCashes("SOProviderType", SupportTemplateActivity.this), serviceEntity.getProvider() != null ? serviceEntity.getProvider().getTypeCode() : null));
					if (serviceEntity.getEntityRelationList() != null && serviceEntity.getEntityRelationList().size() > 0) {
						for (int i = 0; i < serviceEntity.getEntityRelationList().size(); i++) {
							if (serviceEntity.getEntityRelationList().get(i).getType() != null) {
								if (serviceEntity.getEntityRelationList().get(i).getType().equalsIgnoreCase("ServiceOrder") || serviceEntity.getEntityRelationList().get(i).getType().equalsIgnoreCase("Claim")) {
									item_create_so.setVisible(false);
									break;
								}
							}
						}
					}
				}else {
					item_create_so.setVisible(false);
				}
			}
			else
				item_create_so.setVisible(false);
			// Create SQ follows the same rules as Create SO, but its privilege is status-scoped.
			if (!isOutsideEntityLock && AccessControlManager.getInstance().isAccessAllowed(SupportTemplateActivity.this, "SUPPORT_CREATE_SQ", "SUPPORT_CREATE_SERVICE_QUOTE_STATUS", serviceEntity.getEntityStatus())) {
				if (serviceEntity.getId()!=null && serviceEntity.getId()>0) {
					item_create_sq.setVisible(true);
					SupportHelper supportHelper = new SupportHelper();
					// The item also needs a requester with a type code. Any "ServiceQuote"
					// relation below hides it, so one quote per entity can be raised from here.
					item_create_sq.setVisible(supportHelper.isCreateSQOptionNeedtoEnable(supportHelper.getListOfCatalogEntryCashes("SOProviderType", SupportTemplateActivity.this), serviceEntity.getProvider() != null ? serviceEntity.getProvider().getTypeCode() : null) && serviceEntity.getRequester() != null && serviceEntity.getRequester().getTypeCode() != null);
					if (serviceEntity.getEntityRelationList() != null && serviceEntity.getEntityRelationList().size() > 0) {
						for (int i = 0; i < serviceEntity.getEntityRelationList().size(); i++) {
							if (serviceEntity.getEntityRelationList().get(i).getType() != null && serviceEntity.getEntityRelationList().get(i).getType().equalsIgnoreCase("ServiceQuote")) {
								item_create_sq.setVisible(false);
								break;
							}
						}
					}
				}else {
					item_create_sq.setVisible(false);
				}

			} else
				item_create_sq.setVisible(false);

			if(MODE != Constants.VIEW_MODE_CONSTATNT && AccessControlManager.getInstance().isAccessAllowed(SupportTemplateActivity.this, "SUPPORT_DISPATCH", "SUPPORT_DISPATCH_STATUS", serviceEntity.getEntityStatus()))
				item_dispatch.setVisible(true);
			else
				item_dispatch.setVisible(false);

			// Create PO needs the privilege, SupportActionHandler's parts-order check, and the
			// SPRT_REMOVE_CREATE_PO_OPTION feature to be absent. Create Return below follows the
			// same pattern with its own check and feature.
			if(MODE != Constants.VIEW_MODE_CONSTATNT && AccessControlManager.getInstance().isAccessAllowed(SupportTemplateActivity.this, "SUPPORT_CREATE_PO", "SUPPORT_CREATE_PO_STATUS", serviceEntity.getEntityStatus())){
				if(SupportActionHandler.getInstance().checkPartsOrderOptionsVisibility()){
					if (!AccessControlManager.getInstance().isFeatureIncluded(SupportTemplateActivity.this, "SPRT_REMOVE_CREATE_PO_OPTION"))
						item_create_po.setVisible(true);
					else
						item_create_po.setVisible(false);
				}else{
					item_create_po.setVisible(false);
				}
			}
			else
				item_create_po.setVisible(false);

			if(MODE != Constants.VIEW_MODE_CONSTATNT && AccessControlManager.getInstance().isAccessAllowed(SupportTemplateActivity.this, "SUPPORT_CREATE_RETURN", "SUPPORT_CREATE_RETURN_STATUS", serviceEntity.getEntityStatus())){
				if(SupportActionHandler.getInstance().checkReturnsOptionsVisibility()){
					if (!AccessControlManager.getInstance().isFeatureIncluded(SupportTemplateActivity.this, "SPRT_REMOVE_CREATE_RETURN_OPTION"))
						item_create_return.setVisible(true);
					else
						item_create_return.setVisible(false);
				}else {
					item_create_return.setVisible(false);
				}
			}
			else
				item_create_return.setVisible(false);
			// The inspection item ignores MODE but needs no outside lock. Install sub-category
			// entities never get it; others get it only once saved with an id greater than 0.
			if (!isOutsideEntityLock && AccessControlManager.getInstance().isAccessAllowed(SupportTemplateActivity.this, "SUPPORT_CREATE_INSPECTION", "SUPPORT_CREATE_INSPECTION_STATUS", serviceEntity.getEntityStatus())) {
				if (serviceEntity.getEntitySubCategory() != null && serviceEntity.getEntitySubCategory().equalsIgnoreCase("Install")) {
					item_create_inspection.setVisible(false);
				}
				else if (serviceEntity.getId()!=null && serviceEntity.getId()>0) {
					item_create_inspection.setVisible(true);
				}else {
					item_create_inspection.setVisible(false);
				}
			}else {
				item_create_inspection.setVisible(false);
			}

			// Copy is allowed in any mode, view included, but only for a saved entity that has a
			// code.
			if(serviceEntity.getEntityCode() != null ){
				if(AccessControlManager.getInstance().isAccessAllowed(SupportTemplateActivity.this, "SUPPORT_COPY", "SUPPORT_COPY_STATUS", serviceEntity.getEntityStatus()))
					item_copy.setVisible(true);
				else
					item_copy.setVisible(false);
			}else
				item_copy.setVisible(false);


			// Delete needs a saved entity, a mode other than view, and the status-scoped
			// privilege.
			if(serviceEntity.getEntityCode() != null ){
				if(MODE != Constants.VIEW_MODE_CONSTATNT && AccessControlManager.getInstance().isAccessAllowed(SupportTemplateActivity.this, "SUPPORT_DELETE", "SUPPORT_DELETE_STATUS", serviceEntity.getEntityStatus()))
					item_delete.setVisible(true);
				else
					item_delete.setVisible(false);
			}else
				item_delete.setVisible(false);

			// Print PDF is offered in every mode for saved entities that the privilege allows.
			if (serviceEntity != null && serviceEntity.getEntityCode() != null && AccessControlManager.getInstance().isAccessAllowed(SupportTemplateActivity.this, "SUPPORT_PRINT_PDF", "SUPPORT_PRINT_PDF_STATUS", serviceEntity.getEntityStatus()))
				item_print_pdf.setVisible(true);
			else
				item_print_pdf.setVisible(false);
		}

		// These options are always hidden on this screen.
		item_need_info.setVisible(false);
		item_resolved.setVisible(false);
		item_reject.setVisible(false);
		item_close.setVisible(false);
		item_dispatch.setVisible(false);
	}

	/**
	 * Dispatches the menu actions. The base handler runs first and its result is ignored. Only
	 * Save and Submit return true; every other branch falls through to false after starting its
	 * action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Lock info held by SupportActionHandler is copied onto the SupportProductDetails entity.
		// This does not change domObjJSonString, so the posted JSON keeps whatever lock info it
		// already had.
		if (SupportActionHandler.getInstance().entityLockInfo!=null) {
			SupportProductDetails.getInstance().getServiceEntity().setEntityLockInfo(SupportActionHandler.getInstance().entityLockInfo);
		}
		// Save first prepares the JSON, then posts it in the finally block. A parse or clean-up
		// failure still saves, using the string as it stood.
		if( item.getItemId() == R.id.support_save) {
			try {
				if (domObjJSonString != null && !domObjJSonString.isEmpty()) {
					ServiceEntity sr = new Gson().fromJson(domObjJSonString, ServiceEntity.class);
					if (sr != null && sr.getServiceRequests() != null && sr.getServiceRequests().size() > 0 && sr.getServiceRequests().get(0) != null && sr.getServiceRequests().get(0).getProduct() != null && sr.getServiceRequests().get(0).getProduct() != null && sr.getServiceRequests().get(0).getProduct().size() > 0) {
						for (int i = 0; i < sr.getServiceRequests().get(0).getProduct().size(); i++) {
							if (sr.getServiceRequests().get(0).getProduct().get(i) != null) {
								// For products with source "Other", the brand and category names
								// are copied into the code fields before saving. Example: brand
								// name "Acme" becomes brand code "Acme".
								if (sr.getServiceRequests().get(0).getProduct().get(i).getProductSource() != null && sr.getServiceRequests().get(0).getProduct().get(i).getProductSource().equalsIgnoreCase("Other")) {
									sr.getServiceRequests().get(0).getProduct().get(i).setBrandCode(sr.getServiceRequests().get(0).getProduct().get(i).getBrandName());
									sr.getServiceRequests().get(0).getProduct().get(i).setCategoryCode(sr.getServiceRequests().get(0).getProduct().get(i).getCategoryName());
								}
							}
						}
						// The complaint name is cleared before saving because it is looked up only
						// for display. This clean-up sits inside the products check, so an entity
						// without products keeps its name in the posted JSON.
						if (sr.getServiceRequests() != null && sr.getServiceRequests().size() > 0 && sr.getServiceRequests().get(0) != null && sr.getServiceRequests().get(0).getComplaintName() != null) {
							sr.getServiceRequests().get(0).setComplaintName(null);
						}
						domObjJSonString = new Gson().toJson(sr);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			} finally {
				saveServiceEntity(domObjJSonString);
			}
			return true;
		} else if (item.getItemId() == R.id.support_submit) {
			resetNotRequiredValuesInDomain();
			submitServiceEntity();
			return true;
		} else if (item.getItemId() == R.id.support_create_so) {
			resetNotRequiredValuesInDomain();
			createServiceOrder();
		} else if (item.getItemId() == R.id.support_create_claim) {
			resetNotRequiredValuesInDomain();
			createClaim();
		}else if (item.getItemId() == R.id.support_create_sq) {
			resetNotRequiredValuesInDomain();
			createServiceQuote();
		}else if (item.getItemId() == R.id.support_create_po) {
			resetNotRequiredValuesInDomain();
			requestGeneratePartsOrder();
		}else if (item.getItemId() == R.id.support_create_return) {
			resetNotRequiredValuesInDomain();
			requestGeneratePartsReturn();
		}else if (item.getItemId() == R.id.support_create_inspection) {
			resetNotRequiredValuesInDomain();
			createNewInspectionForm();
		}  else if (item.getItemId() == R.id.support_copy) {
			copySupportServiceEntity();
		} else if (item.getItemId() == R.id.support_delete) {
			confirmDelete();
		} else if (item.getItemId() == R.id.support_reopen) {
			confirmReOpen();
		}else if (item.getItemId() == R.id.support_print_pdf){
			printPdf();
		}
		// Create, copy, delete, re-open and print start work that completes later and report back
		// through listeners or dialogs, so the menu call itself returns false.
		return false;
	}
	/**
	 * Parses, clears the first request's complaint name and re-serializes. An empty string or a
	 * failed parse leaves domObjJSonString unchanged.
	 */
	private void resetNotRequiredValuesInDomain(){
		if (domObjJSonString != null && !domObjJSonString.isEmpty()) {
			try {
				ServiceEntity sr = new Gson().fromJson(domObjJSonString, ServiceEntity.class);
				if (sr != null) {
					if (sr.getServiceRequests() != null && sr.getServiceRequests().size() > 0 && sr.getServiceRequests().get(0) != null && sr.getServiceRequests().get(0).getComplaintName() != null) {
						sr.getServiceRequests().get(0).setComplaintName(null);
					}
					domObjJSonString = new Gson().toJson(sr);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requests a PDF of the current entity. Missing code or type are sent as "", and the URL comes
	 * from the SUPPORT_PRINT_PDF service property when that is configured.
	 */
	private void printPdf() {
		AsyncTaskListener AsyncTaskListenerServiceEntityPrintPdfResponse = new AsyncTaskListener() {

			@Override
			public void OnTaskStarted() {
			}

			@Override
			public void OnTaskInProgress(int values) {
			}

			@Override
			public void OnTaskCompleted(MizeResponse response) {
				Gson gson = new Gson();
				String jsonStr = "";

				try {
					// On success the first item must carry both generatedPdfName and pdfName.
					// JSONObject.getString throws when a key is missing, and that exception is
					// caught, so no download starts.
					if (response != null && response.getMeta() != null && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
						if (response.getItems() != null) {
							jsonStr = gson.toJson(response.getItems().get(0));
							JSONObject jObj = new JSONObject(jsonStr);
							// The download task gets the generated name and the display name, in
							// that order.
							if (jObj.getString("generatedPdfName") != null && jObj.getString("pdfName") != null) {
								new SupportPdfDownloadAttachment(SupportTemplateActivity.this, jObj.getString("generatedPdfName"), jObj.getString("pdfName")).execute();
							}
						}
					}else if (response != null){
						ResponseMeta metaResponse = response.getMeta();
						if (metaResponse != null && metaResponse.getAppMessages() != null && metaResponse.getAppMessages().size() > 0){
							String errMsgs="";
							for(int index=0; index< metaResponse.getAppMessages().size(); index++)
								errMsgs += metaResponse.getAppMessages().get(index).getShortDesc() + "\n";
							CommonUtilities.getInstance().showDialog(SupportTemplateActivity.this, null, getString(R.string.SUPPORT_DOWNLOAD_FAIL_INFO), errMsgs, getString(R.string.SUPPORT_OK));
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		Bundle bundlePrintPdf = new Bundle();
		// Failure messages are joined one per line and shown under the download-failed title. A
		// response with no app messages shows no dialog.
		bundlePrintPdf.putString("entityId", serviceEntity != null && serviceEntity.getEntityCode()!=null?serviceEntity.getEntityCode():"");
		bundlePrintPdf.putString("entityType", serviceEntity!=null && serviceEntity.getEntityType()!=null?serviceEntity.getEntityType():"");
		if (SupportSpecsMeta.getInstance().support_service_properties != null) {
			String supportPrintPdf = SupportSpecsMeta.getInstance().support_service_properties.getProperty("SUPPORT_PRINT_PDF");
			if (supportPrintPdf != null) {
				bundlePrintPdf.putString("URL", supportPrintPdf);
			}
		}
		new SupportPrintPdfAsyncTaskPost(SupportTemplateActivity.this, bundlePrintPdf, AsyncTaskListenerServiceEntityPrintPdfResponse).execute();
	}

	/**
	 * Asks for confirmation in a dialog that cannot be cancelled by back or outside touch.
	 * Re-opening is a status change to "Re-Opened" posted through the normal save.
	 */
	private void confirmReOpen(){
		if (domObjJSonString != null) {
			final AlertDialog alertDialog = new AlertDialog.Builder(
					this).create();
			String yesTxt = getResources().getString(R.string.SUPPORT_YES);
			String cancelTxt =  getResources().getString(R.string.SUPPORT_CANCEL);

			alertDialog.setCancelable(false);
			alertDialog.setMessage(getResources().getString(R.string.SUPPORT_CONFIRM_DEL_MSG));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, yesTxt,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
					try
					{
						// Works on a fresh parse of domObjJSonString, so the shared string only
						// changes when the save response restarts the screen.
						ServiceEntity se = new Gson().fromJson(domObjJSonString, ServiceEntity.class);
						se.setEntityStatus("Re-Opened");
						saveServiceEntity(new Gson().toJson(se));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelTxt, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			});
			alertDialog.show();
		}
	}

	/**
	 * Deletion is also a save: the entity is posted with status "Deleted" through
	 * saveServiceEntity, never through a separate delete call.
	 */
	private void confirmDelete(){
		if (domObjJSonString != null) {
			final AlertDialog alertDialog = new AlertDialog.Builder(
					this).create();
			String yesTxt = getResources().getString(R.string.SUPPORT_YES);
			String cancelTxt =  getResources().getString(R.string.SUPPORT_CANCEL);

			alertDialog.setCancelable(false);
			alertDialog.setMessage(getResources().getString(R.string.SUPPORT_CONFIRM_DEL_MSG));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, yesTxt,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
					try
					{
						ServiceEntity se = new Gson().fromJson(domObjJSonString, ServiceEntity.class);
						// A parse failure is caught and logged, so nothing is posted.
						se.setEntityStatus("Deleted");
						saveServiceEntity(new Gson().toJson(se));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelTxt, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			});
			alertDialog.show();
		}
	}

	/**
	 * Asks the server to generate a parts return for the current entity. The listener uses the
	 * same success and failure handling as the other create actions and save.
	 */
	private void requestGeneratePartsReturn() {
		AsyncTaskListener listener = new AsyncTaskListener() {

			@Override
			public void OnTaskStarted() {

			}

			@Override
			public void OnTaskInProgress(int values) {

			}

			@Override
			public void OnTaskCompleted(MizeResponse response) {

				Log.e("ServiceQuote Created : ", response.toString());

				if (response != null) {
					try {
						if (response.getMeta() != null) {
							Gson gson = new Gson();

							// The error map is replaced from the response messages before the
							// status check, so field errors show on both success and failure
							// paths.
							setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));

							// On success, the first returned item becomes the new domain. The meta
							// is expanded for it and both are published to MZDataController, which
							// the restarted instance reads in onCreate.
							if (response.getMeta().getStatus()
									.equalsIgnoreCase("SUCCESS")) {
								if (response.getItems() != null) {
									String jsonStr = gson.toJson(response.getItems().get(0));
									ServiceEntity sr = new Gson().fromJson(jsonStr, ServiceEntity.class);
									// updateMetaTemplate changes supportMetaSummeryObj in place
									// and sets updSGArr, which is serialized on the next lines.
									updateMetaTemplate(jsonStr, SupportSpecsMeta.getInstance().supportMetaSummeryObj);
									MZDataController.getInstance().setDomObjJSonString(jsonStr);
									MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(updSGArr));
									String shortDesc = "";
									if (response.getMeta().getAppMessages() != null) {
										// The toast shows the short description of the last
										// message whose type is "Application", or an empty toast
										// when there is none.
										for(AppMessage msgs : response.getMeta().getAppMessages()){
											if(msgs.getMsgType() != null && msgs.getMsgType().equalsIgnoreCase("Application")){
												shortDesc = msgs.getShortDesc();
											}
										}
									}
									Toast.makeText(SupportTemplateActivity.this, shortDesc,Toast.LENGTH_SHORT).show();
									// The screen restarts itself. It copies the current extras and
									// overrides the domain, template, IS_NEW=false and
									// REFRESH=true, so the new instance skips lock acquisition.
									Intent i = new Intent(SupportTemplateActivity.this, SupportTemplateActivity.class);
									i.putExtras(getIntent().getExtras());
									i.putExtra("DOMAIN_OBJECT", jsonStr);
									i.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(SupportTemplateActivity.this, "support_service_entity_domain.json"));
									i.putExtra("IS_NEW", false);
									// Because IS_NEW is false and MODE is view or edit, the new
									// instance's onCreate works out the mode again from the
									// returned status.
									if(sr.getEntityStatus().equalsIgnoreCase("Pending")){
										MODE = Constants.VIEW_MODE_CONSTATNT;
									} else {
										// Example: on a new entity with selected item 6, the
										// restarted screen opens at item 4. With selected item 3,
										// or an existing entity, the index is passed unchanged.
										if((MODE == Constants.NEW_MODE_CONSTATNT || getIntent().getBooleanExtra("IS_NEW", false)) && getCurSelectedItem() > 4){
											i.putExtra("CUR_SEL_IND", getCurSelectedItem() - 2);
										}else {
											i.putExtra("CUR_SEL_IND", getCurSelectedItem());
										}
										MODE = Constants.EDIT_MODE_CONSTATNT;
									}
									i.putExtra("MODE", MODE);
									i.putExtra("STATUS_CODE",sr.getEntityStatus());
									i.putExtra("ERR_MAP", new Gson().toJson(createErrorMsgMap(response.getMeta().getAppMessages())));
									i.putExtra("REFRESH", true);
									startActivity(i);
									finish();
								}
							} else {
								// The failure path leaves this instance running: it shows the
								// joined messages and then reloads the returned entity, if one
								// came back, with the locally stored meta.
								setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));
								String msgs = "";
								for(int indx=0;indx<response.getMeta().getAppMessages().size();indx++){
									msgs +=response.getMeta().getAppMessages().get(indx).getShortDesc() + "\n";
								}
								CommonUtilities.getInstance().showDialog(SupportTemplateActivity.this, "", "Failed to Save", msgs, "OK");
								/*Reload the entity returned with the error*/
								if (response!=null && response.getItems()!=null && response.getItems().size() > 0 && response.getItems().get(0)!=null) {
									String jsonStr = new Gson().toJson(response.getItems().get(0));
									if (jsonStr!=null) {
										ServiceEntity sr = new Gson().fromJson(jsonStr, ServiceEntity.class);
										if (sr != null){
											updateAndReloadUI(jsonStr,
													new Gson()
															.fromJson(new OfflineDataHelper()
																			.getEntityFromDB(SupportTemplateActivity.this,
																					Utils.getInstance().getMetaStorageName(SupportTemplateActivity.this, SB_NAME) + "_META_JSON"),
																	MZMetaSummary.class), 0);
										}
									}
								}

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		};

		// The request body is the current JSON after product trimming. The URL comes from the
		// SUPPORT_GENERATE_PARTS_RETURN service property when set, otherwise the key is left out
		// of the bundle.
		if(domObjJSonString != null) {
			try {
				Bundle bundle = new Bundle();
				bundle.putString("postString", checkSingleServiceEntityRequestProduct(domObjJSonString));
				if (SupportSpecsMeta.getInstance().support_service_properties != null) {

					String supportGeneratePartsReturn = SupportSpecsMeta.getInstance().support_service_properties.getProperty("SUPPORT_GENERATE_PARTS_RETURN");
					if (supportGeneratePartsReturn != null) {
						bundle.putString("URL", supportGeneratePartsReturn);
					}
				}
				// Offline, a network message is shown and nothing is posted.
				if (ConnectionManager.getInstance().isInternetAvailable(SupportTemplateActivity.this)){
					new GenericPostDataAsyncTaskPost(SupportTemplateActivity.this, bundle, listener).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
				} else {
					CommonUtilities.getInstance().showDialog(SupportTemplateActivity.this, null, getString(R.string.SUPPORT_INFO), getString(R.string.Label_netWorkMsg), getString(R.string.SUPPORT_OK));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Creates an inspection form for the entity using the SUPPORT_CREATE_INSPECION_FORM property,
	 * spelled as it stands. Handling matches the other create actions except for the failure
	 * dialog title.
	 */
	private void createNewInspectionForm() {
		AsyncTaskListener listener = new AsyncTaskListener() {

			@Override
			public void OnTaskStarted() {

			}

			@Override
			public void OnTaskInProgress(int values) {

			}

			@Override
			public void OnTaskCompleted(MizeResponse response) {
				Log.e("SprtTmpltActvtcrinsp:" , response.toString());

				if (response != null) {
					try {
						if (response.getMeta() != null) {
							Gson gson = new Gson();

							setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));

							if (response.getMeta().getStatus()
									.equalsIgnoreCase("SUCCESS")) {
								if (response.getItems() != null) {
									String jsonStr = gson.toJson(response.getItems().get(0));
									ServiceEntity sr = new Gson().fromJson(jsonStr, ServiceEntity.class);
									updateMetaTemplate(jsonStr, SupportSpecsMeta.getInstance().supportMetaSummeryObj);
									MZDataController.getInstance().setDomObjJSonString(jsonStr);
									MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(updSGArr));
									String shortDesc = "";
									if (response.getMeta().getAppMessages() != null) {
										for(AppMessage msgs : response.getMeta().getAppMessages()){
											if(msgs.getMsgType() != null && msgs.getMsgType().equalsIgnoreCase("Application")){
												shortDesc = msgs.getShortDesc();
											}
										}
									}
									Toast.makeText(SupportTemplateActivity.this, shortDesc,Toast.LENGTH_SHORT).show();
									Intent i = new Intent(SupportTemplateActivity.this, SupportTemplateActivity.class);
									i.putExtras(getIntent().getExtras());
									i.putExtra("DOMAIN_OBJECT", jsonStr);
									i.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(SupportTemplateActivity.this, "support_service_entity_domain.json"));
									i.putExtra("IS_NEW", false);
									if(sr.getEntityStatus().equalsIgnoreCase("Pending")){
										MODE = Constants.VIEW_MODE_CONSTATNT;
									} else {
										if((MODE == Constants.NEW_MODE_CONSTATNT || getIntent().getBooleanExtra("IS_NEW", false)) && getCurSelectedItem() > 4){
											i.putExtra("CUR_SEL_IND", getCurSelectedItem() - 2);
										}else {
											i.putExtra("CUR_SEL_IND", getCurSelectedItem());
										}
										MODE = Constants.EDIT_MODE_CONSTATNT;
									}
									i.putExtra("MODE", MODE);
									i.putExtra("STATUS_CODE",sr.getEntityStatus());
									i.putExtra("ERR_MAP", new Gson().toJson(createErrorMsgMap(response.getMeta().getAppMessages())));
									i.putExtra("REFRESH", true);
									startActivity(i);
									finish();
								}
							} else {
								setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));
								String msgs = "";
								for(int indx=0;indx<response.getMeta().getAppMessages().size();indx++){
									msgs +=response.getMeta().getAppMessages().get(indx).getShortDesc() + "\n";
								}
								// This flow titles its failure dialog "Info", where the other
								// create flows use "Failed to Save".
								CommonUtilities.getInstance().showDialog(SupportTemplateActivity.this, "", "Info", msgs, "OK");
								/*Reload the entity returned with the error*/
								if (response!=null && response.getItems()!=null && response.getItems().size() > 0 && response.getItems().get(0)!=null) {
									String jsonStr = new Gson().toJson(response.getItems().get(0));
									if (jsonStr!=null) {
										ServiceEntity sr = new Gson().fromJson(jsonStr, ServiceEntity.class);
										if (sr != null){
											updateAndReloadUI(jsonStr,
													new Gson()
															.fromJson(new OfflineDataHelper()
																			.getEntityFromDB(SupportTemplateActivity.this,
																					Utils.getInstance().getMetaStorageName(SupportTemplateActivity.this, SB_NAME) + "_META_JSON"),
																	MZMetaSummary.class), 0);
										}
									}
								}

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		};

		if(domObjJSonString != null) {
			try {
				Bundle bundle = new Bundle();
				bundle.putString("postString", checkSingleServiceEntityRequestProduct(domObjJSonString));
				if (SupportSpecsMeta.getInstance().support_service_properties != null) {

					// The property key must match this exact spelling for the URL to be found.
					String supportCreateInspectionForm = SupportSpecsMeta.getInstance().support_service_properties.getProperty("SUPPORT_CREATE_INSPECION_FORM");

					if (supportCreateInspectionForm != null) {
						bundle.putString("URL", supportCreateInspectionForm);
					}
				}
				if (ConnectionManager.getInstance().isInternetAvailable(SupportTemplateActivity.this)){
					new GenericPostDataAsyncTaskPost(SupportTemplateActivity.this, bundle, listener).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
				} else {
					CommonUtilities.getInstance().showDialog(SupportTemplateActivity.this, null, getString(R.string.SUPPORT_INFO), getString(R.string.Label_netWorkMsg), getString(R.string.SUPPORT_OK));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Generates a parts order for the entity through the SUPPORT_GENERATE_PARTS_ORDER property,
	 * with the same restart-on-success and reload-on-failure handling.
	 */
	private void requestGeneratePartsOrder() {
		AsyncTaskListener listener = new AsyncTaskListener() {

			@Override
			public void OnTaskStarted() {

			}

			@Override
			public void OnTaskInProgress(int values) {

			}

			@Override
			public void OnTaskCompleted(MizeResponse response) {

				Log.e("ServiceQuote Created : ", response.toString());

				if (response != null) {
					try {
						if (response.getMeta() != null) {
							Gson gson = new Gson();

							setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));

							if (response.getMeta().getStatus()
									.equalsIgnoreCase("SUCCESS")) {
								if (response.getItems() != null) {
									String jsonStr = gson.toJson(response.getItems().get(0));
									ServiceEntity sr = new Gson().fromJson(jsonStr, ServiceEntity.class);
									updateMetaTemplate(jsonStr, SupportSpecsMeta.getInstance().supportMetaSummeryObj);
									MZDataController.getInstance().setDomObjJSonString(jsonStr);
									MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(updSGArr));
									String shortDesc = "";
									if (response.getMeta().getAppMessages() != null) {
										for(AppMessage msgs : response.getMeta().getAppMessages()){
											if(msgs.getMsgType() != null && msgs.getMsgType().equalsIgnoreCase("Application")){
												shortDesc = msgs.getShortDesc();
											}
										}
									}
									Toast.makeText(SupportTemplateActivity.this, shortDesc,Toast.LENGTH_SHORT).show();
									Intent i = new Intent(SupportTemplateActivity.this, SupportTemplateActivity.class);
									i.putExtras(getIntent().getExtras());
									i.putExtra("DOMAIN_OBJECT", jsonStr);
									i.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(SupportTemplateActivity.this, "support_service_entity_domain.json"));
									i.putExtra("IS_NEW", false);
									if(sr.getEntityStatus().equalsIgnoreCase("Pending")){
										MODE = Constants.VIEW_MODE_CONSTATNT;
									} else {
										if((MODE == Constants.NEW_MODE_CONSTATNT || getIntent().getBooleanExtra("IS_NEW", false)) && getCurSelectedItem() > 4){
											i.putExtra("CUR_SEL_IND", getCurSelectedItem() - 2);
										}else {
											i.putExtra("CUR_SEL_IND", getCurSelectedItem());
										}
										MODE = Constants.EDIT_MODE_CONSTATNT;
									}
									i.putExtra("MODE", MODE);
									i.putExtra("STATUS_CODE",sr.getEntityStatus());
									i.putExtra("ERR_MAP", new Gson().toJson(createErrorMsgMap(response.getMeta().getAppMessages())));
									i.putExtra("REFRESH", true);
									startActivity(i);
									finish();
								}
							} else {
								setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));
								String msgs = "";
								for(int indx=0;indx<response.getMeta().getAppMessages().size();indx++){
									msgs +=response.getMeta().getAppMessages().get(indx).getShortDesc() + "\n";
								}
								CommonUtilities.getInstance().showDialog(SupportTemplateActivity.this, "", "Failed to Save", msgs, "OK");
								/*Reload the entity returned with the error*/
								if (response!=null && response.getItems()!=null && response.getItems().size() > 0 && response.getItems().get(0)!=null) {
									String jsonStr = new Gson().toJson(response.getItems().get(0));
									if (jsonStr!=null) {
										ServiceEntity sr = new Gson().fromJson(jsonStr, ServiceEntity.class);
										if (sr != null){
											updateAndReloadUI(jsonStr,
													new Gson()
															.fromJson(new OfflineDataHelper()
																			.getEntityFromDB(SupportTemplateActivity.this,
																					Utils.getInstance().getMetaStorageName(SupportTemplateActivity.this, SB_NAME) + "_META_JSON"),
																	MZMetaSummary.class), 0);
										}
									}
								}

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		};

		if(domObjJSonString != null) {
			try {
				Bundle bundle = new Bundle();
				bundle.putString("postString", checkSingleServiceEntityRequestProduct(domObjJSonString));
				if (SupportSpecsMeta.getInstance().support_service_properties != null) {

					// Without this property the bundle has no URL entry.
					String supportGeneratePartsPO = SupportSpecsMeta.getInstance().support_service_properties.getProperty("SUPPORT_GENERATE_PARTS_ORDER");

					if (supportGeneratePartsPO != null) {
						bundle.putString("URL", supportGeneratePartsPO);
					}
				}
				if (ConnectionManager.getInstance().isInternetAvailable(SupportTemplateActivity.this)){
					new GenericPostDataAsyncTaskPost(SupportTemplateActivity.this, bundle, listener).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
				} else {
					CommonUtilities.getInstance().showDialog(SupportTemplateActivity.this, null, getString(R.string.SUPPORT_INFO), getString(R.string.Label_netWorkMsg), getString(R.string.SUPPORT_OK));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Creates a service quote through the SUPPORT_CREATE_SERVICE_QUOTE property. The menu only
	 * offers it when no ServiceQuote relation exists yet.
	 */
	private void createServiceQuote() {
		AsyncTaskListener listener = new AsyncTaskListener() {

			@Override
			public void OnTaskStarted() {

			}

			@Override
			public void OnTaskInProgress(int values) {

			}

			@Override
			public void OnTaskCompleted(MizeResponse response) {

				Log.e("ServiceQuote Created : ", response.toString());

				if (response != null) {
					try {
						if (response.getMeta() != null) {
							Gson gson = new Gson();

							setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));

							if (response.getMeta().getStatus()
									.equalsIgnoreCase("SUCCESS")) {
								if (response.getItems() != null) {
									String jsonStr = gson.toJson(response.getItems().get(0));
									ServiceEntity sr = new Gson().fromJson(jsonStr, ServiceEntity.class);
									updateMetaTemplate(jsonStr, SupportSpecsMeta.getInstance().supportMetaSummeryObj);
									MZDataController.getInstance().setDomObjJSonString(jsonStr);
									MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(updSGArr));
									String shortDesc = "";
									if (response.getMeta().getAppMessages() != null) {
										for(AppMessage msgs : response.getMeta().getAppMessages()){
											if(msgs.getMsgType() != null && msgs.getMsgType().equalsIgnoreCase("Application")){
												shortDesc = msgs.getShortDesc();
											}
										}
									}
									Toast.makeText(SupportTemplateActivity.this, shortDesc,Toast.LENGTH_SHORT).show();
									Intent i = new Intent(SupportTemplateActivity.this, SupportTemplateActivity.class);
									i.putExtras(getIntent().getExtras());
									i.putExtra("DOMAIN_OBJECT", jsonStr);
									i.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(SupportTemplateActivity.this, "support_service_entity_domain.json"));
									i.putExtra("IS_NEW", false);
									if(sr.getEntityStatus().equalsIgnoreCase("Pending")){
										MODE = Constants.VIEW_MODE_CONSTATNT;
									} else {
										if((MODE == Constants.NEW_MODE_CONSTATNT || getIntent().getBooleanExtra("IS_NEW", false)) && getCurSelectedItem() > 4){
											i.putExtra("CUR_SEL_IND", getCurSelectedItem() - 2);
										}else {
											i.putExtra("CUR_SEL_IND", getCurSelectedItem());
										}
										MODE = Constants.EDIT_MODE_CONSTATNT;
									}
									i.putExtra("MODE", MODE);
									i.putExtra("REFRESH", true);
									i.putExtra("STATUS_CODE",sr.getEntityStatus());
									i.putExtra("ERR_MAP", new Gson().toJson(createErrorMsgMap(response.getMeta().getAppMessages())));
									startActivity(i);
									finish();
								}
							} else {
								setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));
								String msgs = "";
								for(int indx=0;indx<response.getMeta().getAppMessages().size();indx++){
									msgs +=response.getMeta().getAppMessages().get(indx).getShortDesc() + "\n";
								}
								CommonUtilities.getInstance().showDialog(SupportTemplateActivity.this, "", "Failed to Save", msgs, "OK");
								/*Reload the entity returned with the error*/
								if (response!=null && response.getItems()!=null && response.getItems().size() > 0 && response.getItems().get(0)!=null) {
									String jsonStr = new Gson().toJson(response.getItems().get(0));
									if (jsonStr!=null) {
										ServiceEntity sr = new Gson().fromJson(jsonStr, ServiceEntity.class);
										if (sr != null){
											updateAndReloadUI(jsonStr,
													new Gson()
															.fromJson(new OfflineDataHelper()
																			.getEntityFromDB(SupportTemplateActivity.this,
																					Utils.getInstance().getMetaStorageName(SupportTemplateActivity.this, SB_NAME) + "_META_JSON"),
																	MZMetaSummary.class), 0);
										}
									}
								}

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		};

		if(domObjJSonString != null) {
			try {
				Bundle bundle = new Bundle();
				bundle.putString("postString", checkSingleServiceEntityRequestProduct(domObjJSonString));
				if (SupportSpecsMeta.getInstance().support_service_properties != null) {

					String supportCreateServiceQuote = SupportSpecsMeta.getInstance().support_service_properties.getProperty("SUPPORT_CREATE_SERVICE_QUOTE");

					if (supportCreateServiceQuote != null) {
						bundle.putString("URL", supportCreateServiceQuote);
					}
				}
				if (ConnectionManager.getInstance().isInternetAvailable(SupportTemplateActivity.this)){
					new GenericPostDataAsyncTaskPost(SupportTemplateActivity.this, bundle, listener).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
				} else {
					CommonUtilities.getInstance().showDialog(SupportTemplateActivity.this, null, getString(R.string.SUPPORT_INFO), getString(R.string.Label_netWorkMsg), getString(R.string.SUPPORT_OK));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Creates a claim through the SUPPORT_CREATE_CLAIM property. Its restart flow is the shared
	 * one.
	 */
	private void createClaim() {
		AsyncTaskListener listener = new AsyncTaskListener() {

			@Override
			public void OnTaskStarted() {

			}

			@Override
			public void OnTaskInProgress(int values) {

			}

			@Override
			public void OnTaskCompleted(MizeResponse response) {

				Log.e("ServiceOrder Created : ", response.toString());

				if (response != null) {
					try {
						if (response.getMeta() != null) {
							Gson gson = new Gson();

							setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));

							if (response.getMeta().getStatus()
									.equalsIgnoreCase("SUCCESS")) {
								if (response.getItems() != null) {
									String jsonStr = gson.toJson(response.getItems().get(0));
									ServiceEntity sr = new Gson().fromJson(jsonStr, ServiceEntity.class);
									updateMetaTemplate(jsonStr, SupportSpecsMeta.getInstance().supportMetaSummeryObj);
									MZDataController.getInstance().setDomObjJSonString(jsonStr);
									MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(updSGArr));
									String shortDesc = "";
									if (response.getMeta().getAppMessages() != null) {
										for(AppMessage msgs : response.getMeta().getAppMessages()){
											if(msgs.getMsgType() != null && msgs.getMsgType().equalsIgnoreCase("Application")){
												shortDesc = msgs.getShortDesc();
											}
										}
									}
									Toast.makeText(SupportTemplateActivity.this, shortDesc,Toast.LENGTH_SHORT).show();
									Intent i = new Intent(SupportTemplateActivity.this, SupportTemplateActivity.class);
									i.putExtras(getIntent().getExtras());
									i.putExtra("DOMAIN_OBJECT", jsonStr);
									i.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(SupportTemplateActivity.this, "support_service_entity_domain.json"));
									i.putExtra("IS_NEW", false);
									if(sr.getEntityStatus().equalsIgnoreCase("Pending")){
										MODE = Constants.VIEW_MODE_CONSTATNT;
									} else {
										if((MODE == Constants.NEW_MODE_CONSTATNT || getIntent().getBooleanExtra("IS_NEW", false)) && getCurSelectedItem() > 4){
											i.putExtra("CUR_SEL_IND", getCurSelectedItem() - 2);
										}else {
											i.putExtra("CUR_SEL_IND", getCurSelectedItem());
										}
										MODE = Constants.EDIT_MODE_CONSTATNT;
									}
									i.putExtra("MODE", MODE);
									i.putExtra("STATUS_CODE",sr.getEntityStatus());
									i.putExtra("ERR_MAP", new Gson().toJson(createErrorMsgMap(response.getMeta().getAppMessages())));
									i.putExtra("REFRESH", true);
									startActivity(i);
									finish();
								}
							} else {
								setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));
								String msgs = "";
								for(int indx=0;indx<response.getMeta().getAppMessages().size();indx++){
									msgs +=response.getMeta().getAppMessages().get(indx).getShortDesc() + "\n";
								}
								CommonUtilities.getInstance().showDialog(SupportTemplateActivity.this, "", "Failed to Save", msgs, "OK");
								/*Reload the entity returned with the error*/
								if (response!=null && response.getItems()!=null && response.getItems().size() > 0 && response.getItems().get(0)!=null) {
									String jsonStr = new Gson().toJson(response.getItems().get(0));
									if (jsonStr!=null) {
										ServiceEntity sr = new Gson().fromJson(jsonStr, ServiceEntity.class);
										if (sr != null){
											updateAndReloadUI(jsonStr,
													new Gson()
															.fromJson(new OfflineDataHelper()
																			.getEntityFromDB(SupportTemplateActivity.this,
																					Utils.getInstance().getMetaStorageName(SupportTemplateActivity.this, SB_NAME) + "_META_JSON"),
																	MZMetaSummary.class), 0);
										}
									}
								}

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		};

		if(domObjJSonString != null) {
			try {
				Bundle bundle = new Bundle();
				bundle.putString("postString", checkSingleServiceEntityRequestProduct(domObjJSonString));
				if (SupportSpecsMeta.getInstance().support_service_properties != null) {

					String supportCreateClaim = SupportSpecsMeta.getInstance().support_service_properties.getProperty("SUPPORT_CREATE_CLAIM");

					if (supportCreateClaim != null) {
						bundle.putString("URL", supportCreateClaim);
					}
				}
				if (ConnectionManager.getInstance().isInternetAvailable(SupportTemplateActivity.this)){
					new GenericPostDataAsyncTaskPost(SupportTemplateActivity.this, bundle, listener).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
				} else {
					CommonUtilities.getInstance().showDialog(SupportTemplateActivity.this, null, getString(R.string.SUPPORT_INFO), getString(R.string.Label_netWorkMsg), getString(R.string.SUPPORT_OK));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Creates a service order through the SUPPORT_CREATE_SERVICE_ORDER property. Unlike the other
	 * create flows, its index adjustment starts above 5.
	 */
	private void createServiceOrder() {
		AsyncTaskListener listener = new AsyncTaskListener() {

			@Override
			public void OnTaskStarted() {

			}

			@Override
			public void OnTaskInProgress(int values) {

			}

			@Override
			public void OnTaskCompleted(MizeResponse response) {

				Log.e("ServiceOrder Created : ", response.toString());
				
				if (response != null) {
					try {
						if (response.getMeta() != null) {
							Gson gson = new Gson();

							setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));

							if (response.getMeta().getStatus()
									.equalsIgnoreCase("SUCCESS")) {
								if (response.getItems() != null) {
									String jsonStr = gson.toJson(response.getItems().get(0));
									ServiceEntity sr = new Gson().fromJson(jsonStr, ServiceEntity.class);
									updateMetaTemplate(jsonStr, SupportSpecsMeta.getInstance().supportMetaSummeryObj);
									MZDataController.getInstance().setDomObjJSonString(jsonStr);
									MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(updSGArr));
									String shortDesc = "";
									if (response.getMeta().getAppMessages() != null) {
										for(AppMessage msgs : response.getMeta().getAppMessages()){
											if(msgs.getMsgType() != null && msgs.getMsgType().equalsIgnoreCase("Application")){
												shortDesc = msgs.getShortDesc();
											}
										}
									}
									Toast.makeText(SupportTemplateActivity.this, shortDesc,Toast.LENGTH_SHORT).show();
									Intent i = new Intent(SupportTemplateActivity.this, SupportTemplateActivity.class);
									i.putExtras(getIntent().getExtras());
									i.putExtra("DOMAIN_OBJECT", jsonStr);
									i.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(SupportTemplateActivity.this, "support_service_entity_domain.json"));
									i.putExtra("IS_NEW", false);
									if(sr.getEntityStatus().equalsIgnoreCase("Pending")){
										MODE = Constants.VIEW_MODE_CONSTATNT;
									} else {
										// Example: on a new entity with selected item 5, this flow
										// passes 5, where the other create flows would pass 3;
										// item 6 gives 4.
										if((MODE == Constants.NEW_MODE_CONSTATNT || getIntent().getBooleanExtra("IS_NEW", false)) && getCurSelectedItem() > 5){
											i.putExtra("CUR_SEL_IND", getCurSelectedItem() - 2);
										}else {
											i.putExtra("CUR_SEL_IND", getCurSelectedItem());
										}
										MODE = Constants.EDIT_MODE_CONSTATNT;
									}
									i.putExtra("REFRESH", true);
									i.putExtra("MODE", MODE);
									i.putExtra("REFRESH", true);
									i.putExtra("STATUS_CODE",sr.getEntityStatus());
									i.putExtra("ERR_MAP", new Gson().toJson(createErrorMsgMap(response.getMeta().getAppMessages())));
									startActivity(i);
									finish();
								}
							} else {
								setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));
								String msgs = "";
								for(int indx=0;indx<response.getMeta().getAppMessages().size();indx++){
									msgs +=response.getMeta().getAppMessages().get(indx).getShortDesc() + "\n";
								}
								CommonUtilities.getInstance().showDialog(SupportTemplateActivity.this, "", "Failed to Save", msgs, "OK");
								/*Reload the entity returned with the error*/
								if (response!=null && response.getItems()!=null && response.getItems().size() > 0 && response.getItems().get(0)!=null) {
									String jsonStr = new Gson().toJson(response.getItems().get(0));
									if (jsonStr!=null) {
										ServiceEntity sr = new Gson().fromJson(jsonStr, ServiceEntity.class);
										if (sr != null){
											updateAndReloadUI(jsonStr,
													new Gson()
															.fromJson(new OfflineDataHelper()
																			.getEntityFromDB(SupportTemplateActivity.this,
																					Utils.getInstance().getMetaStorageName(SupportTemplateActivity.this, SB_NAME) + "_META_JSON"),
																	MZMetaSummary.class), 0);
										}
									}
								}

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		};

		if(domObjJSonString != null) {
			try {
				Bundle bundle = new Bundle();
				bundle.putString("postString", checkSingleServiceEntityRequestProduct(domObjJSonString));
				if (SupportSpecsMeta.getInstance().support_service_properties != null) {

					String supportCreateServiceOrder = SupportSpecsMeta.getInstance().support_service_properties.getProperty("SUPPORT_CREATE_SERVICE_ORDER");

					if (supportCreateServiceOrder != null) {
						bundle.putString("URL", supportCreateServiceOrder);
					}
				}
				if (ConnectionManager.getInstance().isInternetAvailable(SupportTemplateActivity.this)){
					new GenericPostDataAsyncTaskPost(SupportTemplateActivity.this, bundle, listener).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
				} else {
					CommonUtilities.getInstance().showDialog(SupportTemplateActivity.this, null, getString(R.string.SUPPORT_INFO), getString(R.string.Label_netWorkMsg), getString(R.string.SUPPORT_OK));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Releases the lock held under entityLockedToken, but only for an entity with an id.
	 */
	private void releaseLock() {
		if (serviceEntity!=null && serviceEntity.getId() != null) {
			PerformEntityLock.getInstance().releaseLock(SupportTemplateActivity.this, ""+serviceEntity.getId(),
					serviceEntity.getEntityCategory(), serviceEntity.getEntityCode(),
					entityLockedToken, new EntityLockListener() {
						@Override
						public void onLockSuccess(EntityLock lock) {
							// Success and failure clear the same four lock fields, so the screen
							// behaves as unlocked whatever the server answers.
							isOutsideEntityLock = false;
							isSelfAcquiredEntityLock = false;
							entityLockInfo = null;
							entityLockedToken =null;
						}

						@Override
						public void onLockFailure(String errorMessage) {
							isOutsideEntityLock = false;
							isSelfAcquiredEntityLock = false;
							entityLockInfo = null;
							entityLockedToken =null;
						}
					});
		}
	}

	/**
	 * Update the MetaSummary object with domain values wherever required.
	 * @param jsonStr domain json
	 * @param meta meta summary to update
	 */
	public void updateMetaTemplate(String jsonStr, MZMetaSummary meta) {
		// The returned instance is not kept. The call only passes the domain JSON to MZDomainUtils
		// before the sections are expanded.
		MZDomainUtils.getInstance(jsonStr);
		// The meta object is changed in place, so supportMetaSummeryObj itself ends up with the
		// expanded section lists that updSGArr points to.
		updSGArr = meta.getSectionGroups();
		try {
			updateMetaObject(meta, jsonStr);
		}catch (Exception ex){
			ex.printStackTrace();
		}

		if (meta != null) {
			updSGArr = meta.getSectionGroups();
		}
	}

	/**
	 * Expands repeatable sections to match the domain JSON and stamps each section with its group
	 * name, group index and section index. A null meta or null group array throws UIException,
	 * which updateMetaTemplate catches.
	 */
	private void updateMetaObject(MZMetaSummary metaObj, String inJsonObjStr) throws Exception {
		if(metaObj == null)
			throw new UIException("meta-json cannot be null");
		if(metaObj.getSectionGroups() == null)
			throw new UIException("SectionGroups cannot be null");

		// Group numbering starts at 1 for the first group. Section numbering restarts at 0 for
		// each group, then increments before each section.
		sgInd = 0;
		for(MZMetaSectionGroup secGroup: metaObj.getSectionGroups()){
			sgInd++;
			if(secGroup.getSections() != null) {
				secIndex = 0;
			}
			for(MZMetaSection secObj : secGroup.getSections()){
				secIndex++;
				if(secObj.getAttrs() != null && secObj.getAttrs().size() > 0){

					HashMap<String, String> attrMap = MZDomainUtils.getAttrMap(secObj.getAttrs());

					// A section repeats only when its attrs have repeatable="Y", ignoring case,
					// together with a mapModalKey that points at an array in the domain.
					if( attrMap.containsKey("repeatable") &&
							attrMap.get("repeatable") != null &&
							attrMap.get("repeatable").equalsIgnoreCase("Y") &&
							attrMap.containsKey("mapModalKey")){

						int repeatLength = getRepeatableCountFromDomain(attrMap.get("mapModalKey"), inJsonObjStr);

						// An empty or missing array keeps the single template section, which still
						// gets its group name and indices.
						if(repeatLength == 0) {
							secObj.setSectionGroupName(MZDomainUtils.getDispValue(secGroup.getLabel().getIntl(), 1));
							secObj.setSgIndex(sgInd);
							secObj.setSectionIndex(secIndex);
						}else {

							// Example: three array items give three copies with curInd 0, 1 and 2,
							// repeatLength 3, and the same group and section index.
							ArrayList<MZMetaSection> repeatedSecList = new ArrayList<>(repeatLength);
							MZMetaSection sectionCopy = null;
							for (int ind = 0; ind < repeatLength; ind++) {
								sectionCopy = updateMapModelKey(secObj, ind, inJsonObjStr);
								sectionCopy.setSectionGroupName(MZDomainUtils.getDispValue(secGroup.getLabel().getIntl(), 1));
								sectionCopy.setCurInd(ind);
								sectionCopy.setRepeatLength(repeatLength);
								sectionCopy.setSgIndex(sgInd);
								sectionCopy.setSectionIndex(secIndex);
								repeatedSecList.add(sectionCopy);
							}

							// The group's entire section list is replaced by the copies, so after
							// this step the group holds only this section's copies.
							secGroup.setSections(repeatedSecList);
						}
					}
				}
			}
		}
	}

	/**
	 * Counts how many domain items a model key refers to. Any JSON error, an unknown key shape or
	 * a null key gives 0.
	 */
	private int getRepeatableCountFromDomain(String inKey, String json) {

		int response = 0;
		try {
			JSONObject jsonObject = new JSONObject(json);
			if(inKey != null){
				// Case of a plain top-level key: returns the array length. A non-array value
				// throws inside the inner try and falls through to 0.
				if(jsonObject.has(inKey)) {
					try {
						JSONArray jsonArray = jsonObject.getJSONArray(inKey);
						if(jsonArray != null)
							return jsonArray.length();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					// Keys such as "a[index].b" sum b's length across every element of a. Example:
					// {"a":[{"b":[1,2]},{"b":[3]}]} gives 3.
					if (inKey.contains("[index]")) {
						String primKey = inKey.substring(0, inKey.indexOf("[index]"));
						Log.e("primKey", primKey);
						JSONArray jsonArray = jsonObject.getJSONArray(primKey);
						int totalLength = 0;
						if (jsonArray != null) {
							int arrSize = jsonArray.length();
							for (int count = 0; count < arrSize; count++) {
								JSONObject json1 = jsonArray.getJSONObject(count);
								String secKey = inKey.substring(inKey.indexOf("[index].") + 8);
								Log.e("secKey", secKey);
								JSONArray jsonArray1 = json1.getJSONArray(secKey);
								totalLength += jsonArray1.length();
							}
						}

						if (totalLength == 0)
							return 0;
						else
							return totalLength;
					} else if (inKey.contains("[") && inKey.contains("]") && inKey.contains(".")) {
						// Keys such as "a[n].rest" select element n of a. A bracket value that is
						// not a number falls back to element 0.
						int mapModelIndex = 0;
						int seprateIndex = inKey.indexOf("[");
						int seprateClosedIndex = inKey.indexOf("]");
						String primKey = inKey.substring(0, inKey.indexOf("["));
						if (jsonObject.has(primKey)) {
							JSONArray jsonArray = jsonObject.getJSONArray(primKey);
							if (jsonArray.length() > 0) {
								// The rest key starts two characters after "]", skipping the dot.
								// Example: "a[1].b" gives rest "b".
								String secKey = inKey.substring(seprateClosedIndex + 2, inKey.length());
								try {
									mapModelIndex = Integer.parseInt(inKey.substring(seprateIndex + 1, seprateClosedIndex).trim());
									Log.e("mapModelIndex ", mapModelIndex + " - getRepeatableCountFromDomain");
								} catch (Exception e) {
									mapModelIndex = 0;
									Log.e("ERR3", "failed to convert " + inKey.substring(seprateIndex + 1, seprateClosedIndex).trim() + " to int");
								}
								// If that element lacks the rest key directly, the count recurses
								// with rest inside the element, which handles further dotted
								// levels.
								JSONObject jsonObj = jsonArray.getJSONObject(mapModelIndex);

								if (jsonObj.has(secKey)) {
									JSONArray jsonArraySec = jsonObj.getJSONArray(secKey);
									return jsonArraySec.length();
								}else {
									return getRepeatableCountFromDomain(secKey, jsonObj.toString());
								}
							}
						}
					} else if (inKey.contains(".")) {
						// Keys such as "a.rest" step into object a. Example: "a.b.c" becomes "b.c"
						// inside a, then "c" inside b.
						String primKey = inKey.substring(0, inKey.indexOf("."));
						Log.e("primKey for . ", primKey);
						String secKey = inKey.substring(inKey.indexOf(".") + 1);
						JSONObject jsonObj = jsonObject.getJSONObject(primKey);
						if (jsonObj.has(secKey)) {
							// An existing non-array value counts as 0 repeats.
							if(jsonObj.get(secKey) instanceof JSONArray){
								JSONArray jsonArraySec = jsonObj.getJSONArray(secKey);
								return jsonArraySec.length();
							}else{
								return 0;
							}
						}else {
							return getRepeatableCountFromDomain(secKey, jsonObj.toString());
						}
					}
				}
			}


		}catch (JSONException jEx){
			jEx.printStackTrace();
		}
		// Reached only by paths that found no count, so it returns 0.
		return response;
	}

	/**
	 * Deep-copies a section by a Gson round trip. Every "[index]" in its serialized form becomes
	 * "[n]", so all bindings inside the copy point at item n.
	 */
	private MZMetaSection updateMapModelKey(MZMetaSection secObj, int modelIndex, String inJsonObjStr){
		String sec = new Gson().toJson(secObj);

		// Example: with modelIndex 2, "parts[index].partCode" becomes "parts[2].partCode"
		// everywhere in the section.
		sec = sec.replace("[index]", "["+modelIndex+"]");

		return new Gson().fromJson(sec, MZMetaSection.class);
	}

	/**
	 * Back uses the token stored on serviceEntity, not entityLockedToken. With a non-empty token,
	 * the screen closes only from the release callback, whatever its outcome; otherwise back
	 * behaves as normal.
	 */
	@Override
	public void onBackPressed() {
		/*Release the entity lock before leaving*/
		if(serviceEntity!=null && serviceEntity.getId()!=null && (serviceEntity.getEntityLockInfo()!=null && serviceEntity.getEntityLockInfo().getLockToken()!=null) && (!serviceEntity.getEntityLockInfo().getLockToken().isEmpty())) {
			// finish in both callbacks means the user stays on the screen until the lock service
			// answers.
			PerformEntityLock.getInstance().releaseLock(SupportTemplateActivity.this, ""+serviceEntity.getId(),
					serviceEntity.getEntityCategory(), serviceEntity.getEntityCode(), serviceEntity.getEntityLockInfo().getLockToken(), new EntityLockListener() {
						@Override
						public void onLockSuccess(EntityLock lock) {
							isOutsideEntityLock = false;
							isSelfAcquiredEntityLock = false;
							entityLockInfo = null;
							entityLockedToken =null;
							finish();
						}

						@Override
						public void onLockFailure(String errorMessage) {
							isOutsideEntityLock = false;
							isSelfAcquiredEntityLock = false;
							entityLockInfo = null;
							entityLockedToken =null;
							finish();
						}
					});
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Submit is a save with status "Pending". The save's success path then opens the restarted
	 * screen in view mode.
	 */
	public void submitServiceEntity(){
		if (domObjJSonString != null) {
			ServiceEntity se = new Gson().fromJson(domObjJSonString, ServiceEntity.class);
			if (se!=null) {
				// A null parse is still serialized and posted, as the JSON text "null".
				se.setEntityStatus("Pending");
			}
			saveServiceEntity(new Gson().toJson(se));
		}
	}

	/**
	 * Posts the given JSON to "/supportrequest/save" after product trimming. Success and failure
	 * handling matches the create actions, but the toast text is built differently.
	 */
	public void saveServiceEntity(final String inDomObjJSonString) {
		AsyncTaskListener listener = new AsyncTaskListener() {

			@Override
			public void OnTaskStarted() {
				String postString = inDomObjJSonString;
			}

			@Override
			public void OnTaskInProgress(int values) {

			}

			@Override
			public void OnTaskCompleted(MizeResponse response) {

				Log.e("DONE", response.toString());

				if (response != null) {
					try {
						if (response.getMeta() != null) {
							Gson gson = new Gson();

							setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));

							if (response.getMeta().getStatus()
									.equalsIgnoreCase("SUCCESS")) {
								if (response.getItems() != null) {
									String jsonStr = gson.toJson(response.getItems().get(0));
									ServiceEntity sr = new Gson().fromJson(jsonStr, ServiceEntity.class);
									updateMetaTemplate(jsonStr, SupportSpecsMeta.getInstance().supportMetaSummeryObj);
									MZDataController.getInstance().setDomObjJSonString(jsonStr);
									MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(updSGArr));
										// When an app message has the error code checked below,
										// its short description is put before the success text.
										// Example: "Code X\nSR-1 Saved succesfully", otherwise
										// just "SR-1 Saved succesfully".
										String orbittSystemProErrDesc = "";
										if (response.getMeta().getAppMessages() != null) {
											for(AppMessage msgs : response.getMeta().getAppMessages()){
												if(msgs.getCode().equalsIgnoreCase("SysproError")){
													orbittSystemProErrDesc = msgs.getShortDesc();
												}
											}
										}
										String shortDesc = "";
										if (orbittSystemProErrDesc!=null && orbittSystemProErrDesc.trim().length()>0) {
											shortDesc = orbittSystemProErrDesc + "\n" + sr.getEntityCode() + " Saved succesfully";
										}else {
											shortDesc = sr.getEntityCode() + " Saved succesfully";
										}

									Toast.makeText(SupportTemplateActivity.this, shortDesc,Toast.LENGTH_SHORT).show();
									Intent i = new Intent(SupportTemplateActivity.this, SupportTemplateActivity.class);
									i.putExtras(getIntent().getExtras());
									i.putExtra("DOMAIN_OBJECT", jsonStr);
									i.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(SupportTemplateActivity.this, "support_service_entity_domain.json"));
									i.putExtra("IS_NEW", false);
									// A "Pending" result, as from Submit, opens read-only. Other
									// statuses keep the current item index, with the same
									// adjustment for new entities as the create actions.
									if(sr.getEntityStatus().equalsIgnoreCase("Pending")){
										MODE = Constants.VIEW_MODE_CONSTATNT;
									} else {
										if((MODE == Constants.NEW_MODE_CONSTATNT || getIntent().getBooleanExtra("IS_NEW", false)) && getCurSelectedItem() > 4){
											i.putExtra("CUR_SEL_IND", getCurSelectedItem() - 2);
										}else {
											i.putExtra("CUR_SEL_IND", getCurSelectedItem());
										}
										MODE = Constants.EDIT_MODE_CONSTATNT;
									}
									i.putExtra("MODE", MODE);
									i.putExtra("STATUS_CODE",sr.getEntityStatus());
									i.putExtra("ERR_MAP", new Gson().toJson(createErrorMsgMap(response.getMeta().getAppMessages())));
									i.putExtra("REFRESH", true);
									startActivity(i);
									finish();
								}
							} else {
								setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));
								String msgs = "";
								for(int indx=0;indx<response.getMeta().getAppMessages().size();indx++){
									msgs +=response.getMeta().getAppMessages().get(indx).getShortDesc() + "\n";
								}
								CommonUtilities.getInstance().showDialog(SupportTemplateActivity.this, "", "Failed to Save", msgs, "OK");
								/*Reload the entity returned with the error*/
								if (response!=null && response.getItems()!=null && response.getItems().size() > 0 && response.getItems().get(0)!=null) {
									String jsonStr = new Gson().toJson(response.getItems().get(0));
									if (jsonStr!=null) {
										ServiceEntity sr = new Gson().fromJson(jsonStr, ServiceEntity.class);
										if (sr != null){
											updateAndReloadUI(jsonStr,
													new Gson()
															.fromJson(new OfflineDataHelper()
																			.getEntityFromDB(SupportTemplateActivity.this,
																					Utils.getInstance().getMetaStorageName(SupportTemplateActivity.this, SB_NAME) + "_META_JSON"),
																	MZMetaSummary.class), 0);
										}
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		ServiceEntity serviceEntity = new Gson().fromJson(inDomObjJSonString, ServiceEntity.class);
		String serviceEntityCode=serviceEntity.getEntityCode();

		// The save is posted only when a connection is available. Offline, no request is made and
		// no message is shown.
		if (ConnectionManager.getInstance().isInternetAvailable(SupportTemplateActivity.this)) {
			Bundle bundle = new Bundle();
			bundle.putString("URL", "/supportrequest/save");
			bundle.putString("postString", checkSingleServiceEntityRequestProduct(inDomObjJSonString));

			Log.d("CC#" + String.valueOf(SupportTemplateActivity.class),"req : "+inDomObjJSonString);
			// Runs on the platform AsyncTask pool, where the create actions use
			// AsyncTaskManager.THREAD_POOL.
			new GenericPostDataAsyncTaskPost(
					SupportTemplateActivity.this,bundle,listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	/*Install entities keep all products (filling in the customer locale for "Other" products); all others keep only the first product.*/
	public String checkSingleServiceEntityRequestProduct(String jsonStr){
		// Returns the input unchanged when it is null or empty, when parsing fails, or when there
		// are no products to adjust.
		String finalStr = jsonStr;
		if (jsonStr!=null && !jsonStr.isEmpty()) {
			try {
				ServiceEntity serviceEntity = new Gson().fromJson(jsonStr, ServiceEntity.class);
				if (serviceEntity!=null) {
					if (serviceEntity.getEntitySubCategory() !=null && serviceEntity.getEntitySubCategory().equalsIgnoreCase("Install")) {
						if (serviceEntity.getServiceRequests()!=null && serviceEntity.getServiceRequests().size()>0 && serviceEntity.getServiceRequests().get(0)!=null && serviceEntity.getServiceRequests().get(0).getProduct()!=null && serviceEntity.getServiceRequests().get(0).getProduct().size()>0) {
							for (ServiceEntityRequestProduct product : serviceEntity.getServiceRequests().get(0).getProduct()) {
								if (product != null) {
									if (product.getProductSource() != null && product.getProductSource().equalsIgnoreCase("Other")) {
										Locale customerBELocale = null;
										// A missing customer locale on an "Other" product is
										// created, so the session locale can be filled in.
										if (product.getCustomerBELocale() == null) {
											customerBELocale = new Locale();
										} else {
											customerBELocale = product.getCustomerBELocale();
										}
										if (customerBELocale != null) {
											// Only a null or blank locale id is replaced by the
											// user session's locale id, and only when the session
											// has one. An existing id is kept.
											if ((customerBELocale.getId() == null) || (customerBELocale.getId() != null && customerBELocale.getId().trim().isEmpty())) {
												if (CommonUtilities.getInstance().getUserSessionInfo(SupportTemplateActivity.this) != null && CommonUtilities.getInstance().getUserSessionInfo(SupportTemplateActivity.this).getLocale() != null && CommonUtilities.getInstance().getUserSessionInfo(SupportTemplateActivity.this).getLocale().getId() != null) {
													customerBELocale.setId(CommonUtilities.getInstance().getUserSessionInfo(SupportTemplateActivity.this).getLocale().getId());
												}
											}
										}
										product.setCustomerBELocale(customerBELocale);
									}

								}
							}
							finalStr = new Gson().toJson(serviceEntity);

						}
					}else if (serviceEntity!=null && serviceEntity.getServiceRequests()!=null && serviceEntity.getServiceRequests().size()>0 && serviceEntity.getServiceRequests().get(0)!=null && serviceEntity.getServiceRequests().get(0).getProduct()!=null && serviceEntity.getServiceRequests().get(0).getProduct().size()>1){
						// Removing at index 1 until one product is left keeps the first product.
						// Example: [A, B, C] becomes [A, C], then [A].
						int indexToRemove = 1;
						while (serviceEntity.getServiceRequests().get(0).getProduct().size() > 1) {
							serviceEntity.getServiceRequests().get(0).getProduct().remove(indexToRemove);
						}
						finalStr = new Gson().toJson(serviceEntity);
					}
				}
			} catch (Exception sE ){
				sE.printStackTrace();
			}
		}
		return finalStr;
	}

	/**
	 * Perform copy of Support Product Service Entity
	 */
	public void copySupportServiceEntity() {
		// Builds an unsaved Draft copy of the current entity and opens it in a fresh screen. The
		// copy carries no lock and is linked to the source only through a COPY relation.
		try
		{
			ServiceEntity se = new Gson().fromJson(domObjJSonString, ServiceEntity.class);
			// The source's lock is released before the copy is opened, since the new screen works
			// on a different, unsaved entity.
			releaseLock();

			se.setEntityLockInfo(null);

			// The COPY relation records the source's category, id, code and type, and it replaces
			// any relation list the source had.
			Relation sr = new Relation();
			sr.setEntityCategory(se.getEntityCategory());
			sr.setEntityId(se.getId());
			sr.setEntityCode(se.getEntityCode());
			sr.setEntityType(se.getEntityType());
			sr.setEntityRelationType("COPY");

			List<Relation> srList=new LinkedList<>();
			srList.add(sr);

			se.setEntityRelationList(srList);

			// Id, code, references, comments, attachments, relations and messages are cleared.
			// Comments end up as an empty list, not null.
			se.setId(null);
			se.setEntityCode(null);
			se.setEntityStatus("Draft");
			se.setEntityReference(null);
			se.setEntityReferenceId(null);
			se.setIntegrationReference(null);
			se.setIntegrationReferenceId(null);
			se.setComments(null);
			se.setComments(new LinkedList<>());
			se.setAttachments(null);
			se.setEntityRelations(null);
			se.setMessages(null);

			// The created date is the current time formatted for the device locale. The updated
			// date is cleared.
			se.setCreatedDate(DateFormatManager.getDateFormatForLocale(this).format(Calendar.getInstance().getTime()));
			se.setUpdatedDate(null);

			// Requester, provider and payment ids are cleared together with their addresses,
			// phones and contacts, so the copy carries none of the source's ids.
			if(se.getRequester() != null){
				se.getRequester().setId(null);

				if(se.getRequester().getAddress() != null){
					se.getRequester().getAddress().setId(null);

					if(se.getRequester().getAddress().getAddressPhones() != null && se.getRequester().getAddress().getAddressPhones().size() > 0){
						for(int index=0; index<se.getRequester().getAddress().getAddressPhones().size(); index++){
							if(se.getRequester().getAddress().getAddressPhones().get(index) != null){
								se.getRequester().getAddress().getAddressPhones().get(index).setId(null);
							}
						}
					}
				}

				if(se.getRequester().getContact() != null){
					se.getRequester().getContact().setId(null);
				}
			}

			if(se.getProvider() != null){
				se.getProvider().setId(null);
			}

			// Provider address and phone ids are cleared only when the address itself already has
			// an id.
			if(se.getProvider() != null && se.getProvider().getAddress() != null && se.getProvider().getAddress().getId() != null){
				se.getProvider().getAddress().setId(null);
				if(se.getProvider().getAddress().getAddressPhones() != null && se.getProvider().getAddress().getAddressPhones().size() > 0){
					for(int i=0, size=se.getProvider().getAddress().getAddressPhones().size(); i< size; i++){
						if(se.getProvider().getAddress().getAddressPhones().get(i) != null && se.getProvider().getAddress().getAddressPhones().get(i).getId() != null){
							se.getProvider().getAddress().getAddressPhones().get(i).setId(null);
						}
					}
				}
			}

			if(se.getPayment() != null){
				se.getPayment().setId(null);

				if(se.getPayment().getPayeeAddress() != null){
					se.getPayment().getPayeeAddress().setId(null);

					if(se.getPayment().getPayeeAddress().getAddressPhones() != null && se.getPayment().getPayeeAddress().getAddressPhones().size() > 0) {
						for (int index = 0; index < se.getPayment().getPayeeAddress().getAddressPhones().size(); index++) {
							if(se.getPayment().getPayeeAddress().getAddressPhones().get(index) != null) {
								se.getPayment().getPayeeAddress().getAddressPhones().get(index).setId(null);
							}
						}
					}
				}
				if(se.getPayment().getPayeeContact() != null){
					se.getPayment().getPayeeContact().setId(null);
				}
			}
			// Header amounts and, further down, request amounts are cleared, so totals are worked
			// out again for the copy.
			se.setPartAmount(null);
			se.setLaborAmount(null);
			se.setOtherAmount(null);
			se.setTotalAmount(null);

			if(se.getServiceRequests() != null && se.getServiceRequests().size() > 0){
				se.getServiceRequests().get(0).setId(null);

				if(se.getServiceRequests().get(0).getProduct() != null && se.getServiceRequests().get(0).getProduct().size() > 0 && se.getServiceRequests().get(0).getProduct().get(0) != null){
					// Every product loses its id and relations and has its return, inspect and
					// ship flags reset to "N". Only the first product's customer address, phones
					// and contact ids are cleared.
					for(ServiceEntityRequestProduct product : se.getServiceRequests().get(0).getProduct()){
						product.setId(null);
						product.setIsReturn("N");
						product.setIsInspect("N");
						product.setIsShipProduct("N");
						product.setEntityRelationList(new LinkedList<>());
					}

					if(se.getServiceRequests().get(0).getProduct().get(0).getCustomerAddress() != null){
						se.getServiceRequests().get(0).getProduct().get(0).getCustomerAddress().setId(null);
						if(se.getServiceRequests().get(0).getProduct().get(0).getCustomerAddress().getAddressPhones() != null && se.getServiceRequests().get(0).getProduct().get(0).getCustomerAddress().getAddressPhones().size() > 0){
							for(int index=0; index < se.getServiceRequests().get(0).getProduct().get(0).getCustomerAddress().getAddressPhones().size(); index++){
								if(se.getServiceRequests().get(0).getProduct().get(0).getCustomerAddress().getAddressPhones().get(index) != null){
									se.getServiceRequests().get(0).getProduct().get(0).getCustomerAddress().getAddressPhones().get(index).setId(null);
								}
							}
						}
					}
					if(se.getServiceRequests().get(0).getProduct().get(0).getCustomerBEContact() != null){
						se.getServiceRequests().get(0).getProduct().get(0).getCustomerBEContact().setId(null);
					}
				}

				if(se.getServiceRequests().get(0).getRepairSiteAddress() != null){
					se.getServiceRequests().get(0).getRepairSiteAddress().setId(null);

					if(se.getServiceRequests().get(0).getRepairSiteAddress().getAddressPhones() != null && se.getServiceRequests().get(0).getRepairSiteAddress().getAddressPhones().size() > 0){
						for(int index=0; index< se.getServiceRequests().get(0).getRepairSiteAddress().getAddressPhones().size(); index++){
							se.getServiceRequests().get(0).getRepairSiteAddress().getAddressPhones().get(index).setId(null);
						}
					}
				}

				se.getServiceRequests().get(0).setCoverage(null);
				if(se.getServiceRequests().get(0).getEntitlement() != null){
					se.getServiceRequests().get(0).getEntitlement().setId(null);
				}

				se.getServiceRequests().get(0).setPartAmount(null);
				se.getServiceRequests().get(0).setLaborAmount(null);
				se.getServiceRequests().get(0).setOtherAmount(null);
				se.getServiceRequests().get(0).setTotalAmount(null);

				if(se.getServiceRequests().get(0).getParts() != null && se.getServiceRequests().get(0).getParts().size() > 0){
					for(int i=0; i<se.getServiceRequests().get(0).getParts().size(); i++)
					{
						if(se.getServiceRequests().get(0).getParts().get(i) != null){
							se.getServiceRequests().get(0).getParts().get(i).setId(null);

							if(se.getServiceRequests().get(0).getParts().get(i).getPartAmount() != null){
								se.getServiceRequests().get(0).getParts().get(i).getPartAmount().setId(null);
							}

							if(se.getServiceRequests().get(0).getParts().get(i).getPartKits() != null && se.getServiceRequests().get(0).getParts().get(i).getPartKits().size() > 0){
								for(int j=0; j<se.getServiceRequests().get(0).getParts().get(i).getPartKits().size(); j++){
									se.getServiceRequests().get(0).getParts().get(i).getPartKits().get(j).setId(null);
								}
							}

							if(se.getServiceRequests().get(0).getParts().get(i).getPartSerials() != null &&
									se.getServiceRequests().get(0).getParts().get(i).getPartSerials().size() > 0){
								for(int j=0; j<se.getServiceRequests().get(0).getParts().get(i).getPartSerials().size(); j++){
									se.getServiceRequests().get(0).getParts().get(i).getPartSerials().get(j).setId(null);
								}
							}
							// Order and return references are set to "" rather than null, and only
							// where a value existed.
							if(se.getServiceRequests().get(0).getParts().get(i).getOrderReference() != null)
								se.getServiceRequests().get(0).getParts().get(i).setOrderReference("");
							ServiceEntityRequestPart srPart = se.getServiceRequests().get(0).getParts().get(i);
							if(srPart.getEntityRelationList().size()>0)
								srPart.setEntityRelationList(null);
							if(srPart.getEntityRelations().size()>0)
								srPart.setEntityRelations(new LinkedList<EntityRelation>());
							srPart.setIsShipPart("N");
							srPart.setIsReturn("N");
							if(se.getServiceRequests().get(0).getParts().get(i).getReturnReference() != null)
								se.getServiceRequests().get(0).getParts().get(i).setReturnReference("");
						}
					}
				}

				if(se.getServiceRequests().get(0).getLabors() != null && se.getServiceRequests().get(0).getLabors().size() > 0){
					for(int i=0; i<se.getServiceRequests().get(0).getLabors().size(); i++)
					{
						if(se.getServiceRequests().get(0).getLabors().get(i) != null){
							se.getServiceRequests().get(0).getLabors().get(i).setId(null);
						}
					}
				}

				if(se.getServiceRequests().get(0).getOtherCharges() != null && se.getServiceRequests().get(0).getOtherCharges().size() > 0){
					for(int i=0; i<se.getServiceRequests().get(0).getOtherCharges().size(); i++)
					{
						if(se.getServiceRequests().get(0).getOtherCharges().get(i) != null){
							se.getServiceRequests().get(0).getOtherCharges().get(i).setId(null);
						}
					}
				}
				se.getServiceRequests().get(0).setResolvedDate(null);
				// With the client feature flag on, the corrective action code and description are
				// cleared as well.
				if (AccessControlManager.getInstance().isFeatureIncluded(SupportTemplateActivity.this, "FEATURE_TRIMBLE_CLIENT")) {
					se.getServiceRequests().get(0).setCorrectiveActionCode(null);
					se.getServiceRequests().get(0).setCorrectiveActionDescription(null);
				}
				if(se.getServiceRequests().get(0).getResolution() != null){
					se.getServiceRequests().get(0).setResolution(null);
				}
			}

			// The copy is published to MZDataController together with its expanded sections, which
			// the next onCreate reads.
			String jsonStr = new Gson().toJson(se);
			updateMetaTemplate(jsonStr, SupportSpecsMeta.getInstance().supportMetaSummeryObj);
			MZDataController.getInstance().setDomObjJSonString(jsonStr);
			MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(updSGArr));
			Intent i = new Intent(SupportTemplateActivity.this, SupportTemplateActivity.class);
			i.putExtra("BRANDING_JSON", new OfflineDataHelper()
					.getEntityFromDB(SupportTemplateActivity.this, (Utils.getInstance().getMetaStorageName(SupportTemplateActivity.this, SB_NAME) + "_BRANDING_JSON")));
			i.putExtra("META_JSON", new OfflineDataHelper()
					.getEntityFromDB(SupportTemplateActivity.this, (Utils.getInstance().getMetaStorageName(SupportTemplateActivity.this, SB_NAME) + "_META_JSON")));
			// IS_NEW=true makes onCreate switch to new mode, so the copy opens editable without
			// trying to lock an entity that has no id.
			i.putExtra("MODE", Constants.EDIT_MODE_CONSTATNT);
			i.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(SupportTemplateActivity.this, "support_service_entity_domain.json"));
			i.putExtra("IS_NEW", true);
			startActivity(i);
			finish();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Handles dynamic buttons whose tag is their MZMetaField. The action key and the target model
	 * key come from two extra view tags.
	 */
	@Override
	public void performButtonClick(View mizeButtonView) {
		MZMetaField metaField = null;
		if(mizeButtonView.getTag() != null && mizeButtonView.getTag() instanceof MZMetaField) {
			metaField = (MZMetaField) mizeButtonView.getTag();
			if(mizeButtonView.getTag(com.selvimex.androidutils.R.id.mzbtn) != null && mizeButtonView.getTag(com.selvimex.androidutils.R.id.mzbtn) instanceof String){
				String actionKey = (String)mizeButtonView.getTag(com.selvimex.androidutils.R.id.mzbtn);
				// Stored in a field because the import results arrive later in onActivityResult,
				// which reads it to choose the target service request.
				importToModalKey = (String)mizeButtonView.getTag(com.selvimex.androidutils.R.id.mzbtn_parent_layout);
				Log.e("BUTTON_CLICK", "actionModalKey - " + actionKey);
				if(actionKey.equalsIgnoreCase("ShoppingCart")){
					checkOutCart(importToModalKey);
				} else if(actionKey.equalsIgnoreCase("PartsCatalog")) {
					launchPartsCatalog(importToModalKey);
				}else if (actionKey.equalsIgnoreCase("EXCEL")){
					// Excel and CSV open the same chooser and differ only in request code,
					// READ_EXCEL_CODE or READ_CSV_CODE. Both results go to importPartsFromExcelCSV,
					// which decides the type from the file extension.
					Intent excelChooser = AttachmentManager.getInstance().getExcelCSSVChooserIntent();
					startActivityForResult(excelChooser, Constants.READ_EXCEL_CODE);
				}else if (actionKey.equalsIgnoreCase("CSV")){
					Intent excelChooser = AttachmentManager.getInstance().getExcelCSSVChooserIntent();
					startActivityForResult(excelChooser, Constants.READ_CSV_CODE);
				} else if (actionKey.equalsIgnoreCase("Picklist")){
					// The pick list screen gets "Parts Support" when the support type is
					// "PartsSupport", ignoring case, and "Product Support" for any other or null
					// type.
					String entType = (SupportSpecsMeta.getInstance().getSupportType()!=null && SupportSpecsMeta.getInstance().getSupportType().equalsIgnoreCase("PartsSupport"))? "Parts Support" : "Product Support";
					launchPickList(SupportTemplateActivity.this , entType);
				} else if (actionKey.equalsIgnoreCase("Order")){
					openOrderForImport();
				} else if(actionKey.equalsIgnoreCase("Return")){
					openReturnForImport();
				}
			}
			String dispLabel = MZDomainUtils.getDispValue(metaField.getLabel().getIntl(), 0);
			if(!dispLabel.equalsIgnoreCase("go")){/*do nothing*/}
		}
	}


	/**
	 * Opens the parts catalog screen by explicit class name as an empty global search. Its result
	 * comes back under request code 12249.
	 */
	private void launchPartsCatalog(String modalKey) {
		Intent intent = new Intent("com.selvimex.activity_parts_catalog_global_search_results_activity");
		intent.setClassName(getPackageName(), "com.selvimex.partscatalog.activity.PartsCatalogGlobalResultDisplayActivity");
		Bundle bundle = new Bundle();
		bundle.putString("type_of_search","global_search");
		bundle.putString("search_text","");
		bundle.putString("isFrom","GetStarted");
		bundle.putString("importToModalKey", modalKey);
		// The inherited serviceOrder id is passed when positive; otherwise the literal "New SO" is
		// sent as the target id.
		if (serviceOrder != null && serviceOrder.getId()!=null && serviceOrder.getId()>0) {
			bundle.putString("importToEntityId", ""+serviceOrder.getId());
		}else {
			bundle.putString("importToEntityId", "New SO");
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, 12249);
	}


	/**
	 * Checks out the cart and appends its part lines to the service request selected by the
	 * bracketed index in checkOutTo.
	 */
	private void checkOutCart(final String checkOutTo) {
		Bundle bundle = new Bundle();
		bundle.putString("SERVICEURL","/cart/checkOutCart");
		AsyncTaskListener listener = new AsyncTaskListener() {

			@Override
			public void OnTaskStarted() {

			}

			@Override
			public void OnTaskInProgress(int values) {

			}

			@Override
			public void OnTaskCompleted(MizeResponse response) {

				if(response != null) {
					if(response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
						try {
							// The first response item holds a "listItems" array that is read as
							// pick list items.
							String strRes = new Gson().toJson(response.getItems().get(0));
							JSONObject jsonObj = new JSONObject(strRes);
							List<PickListItem> list = new Gson().fromJson(
									jsonObj.getJSONArray("listItems").toString(),
									new TypeToken<List<PickListItem>>() {
									}.getType());

							if(checkOutTo != null){
								int index = getIndex(checkOutTo);
								// Re-parses the shared JSON so the parts are appended to the
								// latest domain state. The result is then serialized back and the
								// screen reloaded with the stored meta.
								serviceEntity = new Gson().fromJson(domObjJSonString, ServiceEntity.class);
								List<ServiceEntityRequestPart> parts = serviceEntity.getServiceRequests().get(index).getParts();
								parts.addAll(convertPickListToParts(list));
								serviceEntity.getServiceRequests().get(index).setParts(parts);

								domObjJSonString = new Gson().toJson(serviceEntity);
								updateAndReloadUI(domObjJSonString,
										new Gson()
												.fromJson(new OfflineDataHelper()
																.getEntityFromDB(SupportTemplateActivity.this,
																		Utils.getInstance().getMetaStorageName(SupportTemplateActivity.this, SB_NAME) + "_META_JSON"),
														MZMetaSummary.class), 0);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}else{
						try{
							String msgs = "";
							for(int indx=0;indx<response.getMeta().getAppMessages().size();indx++){
								msgs +=response.getMeta().getAppMessages().get(indx).getShortDesc() + "\n";
							}
							CommonUtilities.getInstance().showDialog(SupportTemplateActivity.this, "Failed to Checkout : - " , "Info",msgs,"Ok");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

			}
		};
		if (ConnectionManager.getInstance().isInternetAvailable(SupportTemplateActivity.this)){
			new CartCheckoutAsyncTaskPost(this,bundle,listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else {
			CommonUtilities.getInstance()
					.showDialog(this, null, this.getString(com.selvimex.androidutils.R.string.info),getString(com.selvimex.androidutils.R.string.Label_netWorkMsg), this.getString(com.selvimex.androidutils.R.string.MSG_OK));
		}
	}


	/**
	 * Turns pick list lines into service request parts. Only lines of type "Part" that have a part
	 * become parts; a null list gives null.
	 */
	private ArrayList<ServiceEntityRequestPart> convertPickListToParts(List<PickListItem> list) {
		ArrayList<ServiceEntityRequestPart> parts = null;

		if (list != null) {
			parts = new ArrayList<>();
			for (PickListItem item : list) {
				ServiceEntityRequestPart part = new ServiceEntityRequestPart();
				if (item.getItemType().equalsIgnoreCase("Part") && item.getPart() != null) {
					if (item.getPart().getId() != null) {
						part.setPartId(item.getPart().getId().longValue());
					}
					part.setPart(convertPart(item.getPart()));

					ServiceEntityAmount poAmount = new ServiceEntityAmount();
					// The quantity is written with toPlainString, so a value such as 1E+1 is
					// stored as "10".
					poAmount.setRequestedQty(item.getPartQty().toPlainString());
					poAmount.setRequestedAmount(item.getAmount().getRequestedAmount());
					part.setPartAmount(poAmount);
					part.setIsKit(item.getPart().getIsKit());
					part.setPartName(item.getPart().getPartIntl().get(0).getName());
					part.setPartCode(item.getPart().getCode());
					part.setPartType(item.getPart().getType());
					parts.add(part);
				}
			}
		}
		return parts;
	}

	/**
	 * Copies only code, active flag, kit flag, unit of measure and type from the catalog part into
	 * the domain part.
	 */
	private Part convertPart(com.selvimex.domain.partscatalog.Part part) {
		Part miz8Part = new Part();
		miz8Part.setCode(part.getCode());
		miz8Part.setIsActive(part.getIsActive());
		miz8Part.setIsKit(part.getIsKit());
		miz8Part.setUom(part.getUom());
		miz8Part.setType(part.getType());
		return miz8Part;
	}

	/**
	 * Reads the number between the first '[' and the first ']'. Example:
	 * "serviceRequests[1].parts" gives 1; no brackets, a null key or a non-number gives 0.
	 */
	private int getIndex(String checkOutTo) {
		int index = 0;
		if (checkOutTo != null && checkOutTo.indexOf('[') != -1 && checkOutTo.indexOf(']') != -1){
			Log.e("checkOutTo - checkOutTo", checkOutTo);
			Log.e("checkOutTo - [ index   ", ""+checkOutTo.indexOf('['));
			Log.e("checkOutTo - ] index   ", ""+checkOutTo.indexOf(']'));
			String mapModelIndex = checkOutTo.substring(checkOutTo.indexOf('[')+1, checkOutTo.indexOf(']'));
			try{
				index = Integer.parseInt(mapModelIndex);
			}catch (Exception ex) {
				index = 0;
			}
			Log.e("checkOutTo - index   is", checkOutTo.substring(checkOutTo.indexOf('[')+1, checkOutTo.indexOf(']')));
		}
		return index;
	}

	/**
	 * Routes results from the catalog, file chooser, pick list, order and return screens. The base
	 * handler runs afterwards for every request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case 12249:
				if (intent != null){
					if (intent.getExtras() != null) {
						// A catalog result is used only when it carries both PICK_LIST_JSON and
						// FROM_CART. Its parts go to the model key returned in the result, not to
						// the stored importToModalKey.
						if(intent.getExtras().containsKey("PICK_LIST_JSON") && intent.getExtras().containsKey("FROM_CART")){
							try{
								JSONObject jsonObj = new JSONObject(intent.getExtras().getString("PICK_LIST_JSON"));
								List<PickListItem> list;
								list = new Gson().fromJson(jsonObj.getJSONArray("listItems").toString(), new TypeToken<List<PickListItem>>() {}.getType());
								String importToModalKey = intent.getExtras().getString("importToModalKey");

								if(importToModalKey != null){
									int index = getIndex(importToModalKey);
									serviceEntity = new Gson().fromJson(domObjJSonString, ServiceEntity.class);
									List<ServiceEntityRequestPart> parts = serviceEntity.getServiceRequests().get(index).getParts();
									parts.addAll(convertPickListToParts(list));

									serviceEntity.getServiceRequests().get(index).setParts(parts);

									domObjJSonString = new Gson().toJson(serviceEntity);
									updateAndReloadUI(domObjJSonString,
											new Gson()
													.fromJson(new OfflineDataHelper()
																	.getEntityFromDB(SupportTemplateActivity.this,
																			Utils.getInstance().getMetaStorageName(SupportTemplateActivity.this, SB_NAME) + "_META_JSON"),
															MZMetaSummary.class), 0);
								}
							}catch (Exception ex){
								Log.e("ERROR 111", ex.getMessage());
							}
						}

					}
				}
				break;
			// READ_EXCEL_CODE and READ_CSV_CODE come from the Excel and CSV choosers and share one import path.
			case Constants.READ_EXCEL_CODE:
				if (resultCode == Activity.RESULT_OK) {
					importPartsFromExcelCSV(intent);
				}
				break;
			case Constants.READ_CSV_CODE:
				if (resultCode == Activity.RESULT_OK) {
					importPartsFromExcelCSV(intent);
				}
				break;
			case Constants.IMPORT_PICKLIST:
				if (resultCode == Activity.RESULT_OK) {
					Gson gson = new Gson();
					// Finds the pick list code in the attribute named "master_PickListCode". The
					// last match wins, and "" is sent if there is none.
					Attributes[] attributes = gson.fromJson(intent.getStringExtra("item_selected"),HomeList.class).getAttributes();
					String pickListCode = "";
					for(int i=0; i<attributes.length; i++){
						if(attributes[i].getName().equalsIgnoreCase("master_PickListCode")) {
							pickListCode = attributes[i].getValue();
						}
					}

					// The selected request is marked as a PickList part import job. The server
					// performs the import, and its returned entity replaces the domain.
					int index = getIndex(importToModalKey);

					serviceEntity = new Gson().fromJson(domObjJSonString, ServiceEntity.class);
					ServiceEntityRequest request = serviceEntity.getServiceRequests().get(index);
					request.setJobCode("serviceEntityRequestPartImportJob");
					request.setImportFrom("PickList");
					request.setPickListCode(pickListCode);
					serviceEntity.getServiceRequests().set(index, request);
					final ProgressDialog progressBar = new ProgressDialog(SupportTemplateActivity.this);
					progressBar.setMessage(getResources().getString(R.string.msg_loading));
					progressBar.setCancelable(false);
					progressBar.setCanceledOnTouchOutside(false);
					progressBar.show();
					domObjJSonString = new Gson().toJson(serviceEntity);
					// A progress dialog that cannot be cancelled blocks the screen until the
					// result receiver runs on the main thread through the Handler.
					SyncHandler.getInstance().processPostRequest(SupportTemplateActivity.this, "/supportrequest/pickList", "POST",
							domObjJSonString, new ResultReceiver(new Handler()) {
								@Override
								protected void onReceiveResult(int resultCode, Bundle resultData) {
									super.onReceiveResult(resultCode, resultData);
									progressBar.dismiss();
									if (resultData != null && resultData.containsKey("intent_service_result")) {
										String jsonStr = resultData.getString("intent_service_result");
										if (jsonStr != null) {
											MizeResponse response = new Gson().fromJson(jsonStr, MizeResponse.class);

											if (response != null) {
												try {
													if (response.getMeta() != null) {
														Gson gson = new Gson();

														if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
															if (response.getItems() != null) {
																String itemJsonStr = gson.toJson(response.getItems().get(0));
																domObjJSonString = itemJsonStr;
																updateAndReloadUI(domObjJSonString,
																		new Gson()
																				.fromJson(new OfflineDataHelper()
																								.getEntityFromDB(SupportTemplateActivity.this,
																										Utils.getInstance().getMetaStorageName(SupportTemplateActivity.this, SB_NAME) + "_META_JSON"),
																						MZMetaSummary.class), 0);
															}
														} else {
															setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));
															String msgs = "";
															for (int indx = 0; indx < response.getMeta().getAppMessages().size(); indx++) {
																msgs += response.getMeta().getAppMessages().get(indx).getShortDesc() + "\n";
															}
															CommonUtilities.getInstance().showDialog(SupportTemplateActivity.this, "", "Failed to Save", msgs, "OK");

														}
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									}
								}
							},
							false);
				}
				break;
			case Constants.IMPORT_ORDERS:
				if (resultCode == Activity.RESULT_OK) {
					String jsonArray = intent.getStringExtra("importOrders");
					// Each imported order line becomes a "Standard" part with the line number as
					// the part code and its requested quantity.
					List<PurchaseOrderItem> orders = new Gson().fromJson(jsonArray, new TypeToken<List<PurchaseOrderItem>>() {}.getType());

					int index = getIndex(importToModalKey);
					serviceEntity = new Gson().fromJson(domObjJSonString, ServiceEntity.class);
					ServiceEntityRequest request = serviceEntity.getServiceRequests().get(index);
					List<ServiceEntityRequestPart> parts = request.getParts();
					// Parts are appended to the request's existing list, then the entity is posted
					// to calculatePartAmounts for the server to fill in amounts.
					for(PurchaseOrderItem item : orders){
						ServiceEntityRequestPart part = new ServiceEntityRequestPart();
						part.setPartType("Standard");
						part.setPartCode(item.getNumber());
						ServiceEntityAmount amount = new ServiceEntityAmount();
						amount.setRequestedQty(item.getRequestedQuantity());
						part.setPartAmount(amount);
						parts.add(part);
					}
					request.setParts(parts);
					serviceEntity.getServiceRequests().set(index, request);

					final ProgressDialog progressBar = new ProgressDialog(SupportTemplateActivity.this);
					progressBar.setMessage(getResources().getString(R.string.msg_loading));
					progressBar.setCancelable(false);
					progressBar.setCanceledOnTouchOutside(false);
					progressBar.show();
					domObjJSonString = new Gson().toJson(serviceEntity);
					SyncHandler.getInstance().processPostRequest(SupportTemplateActivity.this, "/supportrequest/calculatePartAmounts", "POST",
							domObjJSonString, new ResultReceiver(new Handler()) {
								@Override
								protected void onReceiveResult(int resultCode, Bundle resultData) {
									super.onReceiveResult(resultCode, resultData);
									progressBar.dismiss();
									if (resultData != null && resultData.containsKey("intent_service_result")) {
										String jsonStr = resultData.getString("intent_service_result");
										if (jsonStr != null) {
											MizeResponse response = new Gson().fromJson(jsonStr, MizeResponse.class);

											if (response != null) {
												try {
													if (response.getMeta() != null) {
														Gson gson = new Gson();

														// Any response with items replaces the domain here;
														// the status is not checked.
														if (response.getItems() != null) {
															String itemJsonStr = gson.toJson(response.getItems().get(0));
															ServiceEntity sr = new Gson().fromJson(itemJsonStr, ServiceEntity.class);
															if (sr != null) {
																domObjJSonString = itemJsonStr;
																updateAndReloadUI(domObjJSonString,
																		new Gson()
																				.fromJson(new OfflineDataHelper()
																								.getEntityFromDB(SupportTemplateActivity.this,
																										Utils.getInstance().getMetaStorageName(SupportTemplateActivity.this, SB_NAME) + "_META_JSON"),
																						MZMetaSummary.class), 0);
															}
														}
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									}
								}
							},
							false);

				}
				break;
			// Same handling as IMPORT_ORDERS, reading the "importReturns" extra.
			case Constants.IMPORT_RETURNS:
				if (resultCode == Activity.RESULT_OK) {
					// Returns are imported as "Standard" parts in the same way as orders.
					String jsonArray = intent.getStringExtra("importReturns");
					List<PurchaseOrderItem> orders = new Gson().fromJson(jsonArray, new TypeToken<List<PurchaseOrderItem>>() {}.getType());
					int index = getIndex(importToModalKey);
					serviceEntity = new Gson().fromJson(domObjJSonString, ServiceEntity.class);
					ServiceEntityRequest request = serviceEntity.getServiceRequests().get(index);
					List<ServiceEntityRequestPart> parts = request.getParts();
					for(PurchaseOrderItem item : orders){
						ServiceEntityRequestPart part = new ServiceEntityRequestPart();
						part.setPartType("Standard");
						part.setPartCode(item.getNumber());
						ServiceEntityAmount amount = new ServiceEntityAmount();
						amount.setRequestedQty(item.getRequestedQuantity());
						part.setPartAmount(amount);
						parts.add(part);
					}
					request.setParts(parts);
					serviceEntity.getServiceRequests().set(index, request);

					final ProgressDialog progressBar = new ProgressDialog(SupportTemplateActivity.this);
					progressBar.setMessage(getResources().getString(R.string.msg_loading));
					progressBar.setCancelable(false);
					progressBar.setCanceledOnTouchOutside(false);
					progressBar.show();
					domObjJSonString = new Gson().toJson(serviceEntity);
					SyncHandler.getInstance().processPostRequest(SupportTemplateActivity.this, "/supportrequest/calculatePartAmounts", "POST",
							domObjJSonString, new ResultReceiver(new Handler()) {
								@Override
								protected void onReceiveResult(int resultCode, Bundle resultData) {
									super.onReceiveResult(resultCode, resultData);
									progressBar.dismiss();
									if (resultData != null && resultData.containsKey("intent_service_result")) {
										String jsonStr = resultData.getString("intent_service_result");
										if (jsonStr != null) {
											MizeResponse response = new Gson().fromJson(jsonStr, MizeResponse.class);

											if (response != null) {
												try {
													if (response.getMeta() != null) {
														Gson gson = new Gson();

														if (response.getItems() != null) {
															String itemJsonStr = gson.toJson(response.getItems().get(0));
															ServiceEntity sr = new Gson().fromJson(itemJsonStr, ServiceEntity.class);
															if (sr != null) {
																domObjJSonString = itemJsonStr;
																updateAndReloadUI(domObjJSonString,
																		new Gson()
																				.fromJson(new OfflineDataHelper()
																								.getEntityFromDB(SupportTemplateActivity.this,
																										Utils.getInstance().getMetaStorageName(SupportTemplateActivity.this, SB_NAME) + "_META_JSON"),
																						MZMetaSummary.class), 0);
															}
														}
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									}
								}
							},
							false);

				}
				break;
			default:
		}
		// The base class still sees every result, including those handled above.
		super.onActivityResult(requestCode, resultCode, intent);

	}


	/**
	 * Imports parts from a chosen spreadsheet in a chain: fetch the file, upload it, mark the
	 * target request as an import job with the uploaded name, post it to importParts, and reload
	 * with the returned entity.
	 */
	private void importPartsFromExcelCSV(Intent intent) {
		if (intent.getData() != null) {

			try {
				final String fileExtension;
				// The extension is read from the chosen URI before fetching, and it alone decides
				// between CSV and Excel.
				fileExtension = FileUtils.getFileExtension(SupportTemplateActivity.this, intent.getData());

				AttachmentManager.getInstance().fetchAttachment(SupportTemplateActivity.this, intent, new AttachmentListener() {
					@Override
					public void onAttachmentFetchingStarted() {
					}

					// Uploads through the inherited bitmapManager. The response gives the
					// server-generated file name that the import job refers to.
					@SuppressWarnings("unchecked")
					@Override
					public void onAttachmentFetchingCompleted(AttachmentDetails attachmentDetails) {
						/* Upload the attachment to the server */
						bitmapManager.uploadImportFile(SupportTemplateActivity.this, attachmentDetails.getFile_path(),
								attachmentDetails.getFileName(),
								attachmentDetails.getFileExtension(),
								new BitmapUploadListener() {
									@Override
									public void onBitmapUploadTaskStarted() {
									}

									@Override
									public void OnBitmapUploadTaskCompleted(MizeResponse mizeResponse) {
										if (mizeResponse != null && mizeResponse.getMeta() != null && mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
											try {
												JSONArray jArr = new JSONArray(new Gson().toJson(mizeResponse.getItems()));
												// The first item of the upload response holds the
												// generated file name.
												String jsonStr = jArr.getJSONObject(0).toString();
												MZUploadFile mzUploadFile = new Gson().fromJson(jsonStr, MZUploadFile.class);
												// The target request comes from the model key saved
												// when the import button was tapped.
												int index = getIndex(importToModalKey);
												serviceEntity = new Gson().fromJson(domObjJSonString, ServiceEntity.class);
												ServiceEntityRequest request = serviceEntity.getServiceRequests().get(index);

												request.setJobCode("serviceEntityRequestPartImportJob");
												request.setImportFileName(mzUploadFile.getGeneratedFileName());

												// Example: an extension containing "csv" in any case
												// sets CSV for both source and file type; "xlsx"
												// sets Excel.
												if (fileExtension.toLowerCase().contains("csv")) {
													request.setImportFrom("CSV");
													request.setImportFileType("CSV");
												} else {
													request.setImportFrom("Excel");
													request.setImportFileType("Excel");
												}
												serviceEntity.getServiceRequests().set(index, request);

												final ProgressDialog progressBar = new ProgressDialog(SupportTemplateActivity.this);
												progressBar.setMessage(getResources().getString(R.string.msg_loading));
												progressBar.setCancelable(false);
												progressBar.setCanceledOnTouchOutside(false);
												progressBar.show();
												domObjJSonString = new Gson().toJson(serviceEntity);
												// On success the returned entity replaces the shared
												// JSON. On failure the messages are shown and the
												// posted state stays in domObjJSonString.
												SyncHandler.getInstance().processPostRequest(SupportTemplateActivity.this, "/supportrequest/importParts", "POST", domObjJSonString, new ResultReceiver(new Handler()) {

															@Override
															protected void onReceiveResult(int resultCode, Bundle resultData) {
																super.onReceiveResult(resultCode, resultData);
																progressBar.dismiss();
																if (resultData != null && resultData.containsKey("intent_service_result")) {
																	String jsonStr = resultData.getString("intent_service_result");
																	if (jsonStr != null) {
																		MizeResponse response = new Gson().fromJson(jsonStr, MizeResponse.class);

																		if (response != null) {
																			try {
																				if (response.getMeta() != null) {
																					Gson gson = new Gson();

																					if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
																						if (response.getItems() != null) {
																							String itemJsonStr = gson.toJson(response.getItems().get(0));
																							domObjJSonString = itemJsonStr;
																							updateAndReloadUI(domObjJSonString,
																									new Gson()
																											.fromJson(new OfflineDataHelper()
																															.getEntityFromDB(SupportTemplateActivity.this,
																																	Utils.getInstance().getMetaStorageName(SupportTemplateActivity.this, SB_NAME) + "_META_JSON"),
																													MZMetaSummary.class), 0);
																						}
																					} else {
																						setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));
																						String msgs = "";
																						for (int indx = 0; indx < response.getMeta().getAppMessages().size(); indx++) {
																							msgs += response.getMeta().getAppMessages().get(indx).getShortDesc() + "\n";
																						}
																						CommonUtilities.getInstance().showDialog(SupportTemplateActivity.this, "", "Failed to Save", msgs, "OK");
																					}
																				}
																			} catch (Exception e) {
																				e.printStackTrace();
																			}
																		}
																	}
																}
															}
														},
														false);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								});
					}
				});


			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared SupportProductDetails entity by putting in an empty ServiceEntity, so
		// later readers do not see this screen's entity.
		SupportProductDetails.getInstance().setServiceEntity(new ServiceEntity());
	}
}
