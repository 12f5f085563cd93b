/*
 * Renders a dropdown form field bound to one key of the hosting activity's JSON domain model, and
 * writes the chosen item's code, and optionally its name, back into that model. getView inflates
 * the layout and starts loadCatalogList, whose asynchronous callback stores the items and catalog
 * definition and then restores the current selection through setValue. Later user picks run
 * spinnerSelectedListener, which writes the model and then calls performAction and
 * performOnSelection; these may reset keys, change other fields' attributes, call a GET, POST or
 * XREF service, and reload the screen. The shared state is the activity's domObjJSonString, and a
 * fresh MZDomainUtils is rebuilt from it after most writes. MZDataController's action-performed
 * record, keyed by alias, code, index and repeated index, is checked before and recorded around
 * most side effects, so re-selecting the same code at the same position skips work already done.
 */
package com.selvimex.dywidgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.Constants;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.EvalListener;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.common.CatalogDefn;
import com.selvimex.common.DropdownAction;
import com.selvimex.common.DropdownModel;
import com.selvimex.common.GetAsyncTaskListener;
import com.selvimex.common.GetMizeRespAsyncTaskPost;
import com.selvimex.common.GetMizeRespListener;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.MZDropdownController;
import com.selvimex.common.MZStyleUtils;
import com.selvimex.common.MapModelKeyObj;
import com.selvimex.common.ResetMapModalObj;
import com.selvimex.common.SelctionDefn;
import com.selvimex.common.ServiceParams;
import com.selvimex.common.UIActionItem;
import com.selvimex.common.UIException;
import com.selvimex.common.onSelectionAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.form.CriteriaList;
import com.selvimex.domain.form.EntityXRefRequest;
import com.selvimex.domain.form.Locale;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.uimodel.MZMetaSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MZCatalogView extends MZDynamicView {
	/**
	 * Every model read and write casts this to MZBaseDyActivity, so the field only works inside
	 * that activity type; a few paths test instanceof first, most do not.
	 */
	AppCompatActivity mzContext;
	Typeface typeface;
	MZMetaField fieldObj;
	/**
	 * The spinner's three-argument setSelection is used throughout instead of the standard one,
	 * and the listener is detached and reattached around programmatic selections.
	 */
	MZTouchSpinner spinner;
	LinearLayout valueLinearLayout;
	TextView lableText, mzcatalog_ttf_downarrow_icon, mzcatalog_lable_info_icon;
	TextView iscompulsoryText, mz_error_icon, catalogErrorMsg;
	LinearLayout catalog_outline_view;

	ArrayList<MZMetaAttrs> attrArr;
	LayoutInflater mzInfalter;
	MZCatalogAdapter adapter;
	/**
	 * Null until the catalog load callback runs; getView resets it to null so a re-inflated view
	 * never shows the previous list before the new load completes.
	 */
	ArrayList<DropdownModel> catalogList = null;
	/**
	 * Replaced with a new instance built from the activity's JSON string after writes, so later
	 * reads in this view see the updated model.
	 */
	MZDomainUtils domUtils;
	private boolean isDirty = false;
	ProgressBar catalog_item_progressbar;
	View inflatedView = null;
	/**
	 * Read once in the constructor from the field attributes and forwarded to the dropdown
	 * controller with each catalog load when present.
	 */
	String appendMapModelKey =  null;
	/**
	 * Runs only for selections after setValue attaches it; programmatic restores in the load
	 * callback happen while it is detached, so restoring a stored value does not trigger actions
	 * or service calls.
	 */
	private AdapterView.OnItemSelectedListener spinnerSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// An empty or missing list means there is nothing to map, so the selection is ignored
			// entirely.
			if (catalogList != null && catalogList.size() > 0) {
				try {
					// The field's model key gets the selected code; the template JSON is passed so
					// the write can create missing path segments the same way for every field.
					String key = MZDomainUtils.getValueFrmAttrs("mapModalKey",
							attrArr);

					((MZBaseDyActivity)mzContext).domObjJSonString = domUtils
							.setValueAndRetUpdateJSON(key,
									catalogList.get(position).getCode(),new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString),((MZBaseDyActivity)mzContext).templateJSONObject)
							.toString();

					// A second key can receive the item's display name, but only when its value
					// differs (ignoring case) from the dropDownName attribute, so a field
					// configured with the same string for both does not overwrite its name slot.
					String dispKey = MZDomainUtils.getValueFrmAttrs(
							"valueMapModalKey", attrArr);
					if (dispKey != null
							&& !dispKey
									.equalsIgnoreCase(getValueForKey("dropDownName"))) {
						((MZBaseDyActivity)mzContext).domObjJSonString = domUtils
								.setValueAndRetUpdateJSON(
										dispKey,
										catalogList.get(position).getName(),new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString),((MZBaseDyActivity)mzContext).templateJSONObject)
								.toString();
					}

					// Country fields also copy the code to the matching state key; for example a
					// key "addr.country.code3" becomes "addr.state.code" and receives the same
					// code.
					if (key.indexOf("country.code3") != -1) {
						key = key.replace("country.code3", "state.code");
						((MZBaseDyActivity)mzContext).domObjJSonString = domUtils
								.setValueAndRetUpdateJSON(
										key,
										catalogList.get(position).getCode(),new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString),((MZBaseDyActivity)mzContext).templateJSONObject)
								.toString();
					}

					// Rebuilt here so the checks below read the model including the writes just
					// made.
					domUtils = MZDomainUtils
							.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);

					// Stays false unless the action configuration below asks for a reset.
					boolean resetModalAction = false;
					if (curCatDefn != null) {
						String alias = fieldObj.getAlias();
						
						// A non-numeric or missing bracket index falls back to 0, so the action
						// record still has a usable position.
						int index = 0;
						try {
							if(CommonUtilities.getInstance().isNumeric(MZCatalogView.this.index))
								index = Integer.parseInt(MZCatalogView.this.index);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						int repeatedIndex = 0;
						try {
							if(CommonUtilities.getInstance().isNumeric(MZCatalogView.this.repeatedIndex))
								repeatedIndex = Integer.parseInt(MZCatalogView.this.repeatedIndex);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Country-keyed fields reload the whole screen once per alias, code and
						// position, and only when the model now holds a value at that key.
						if (!MZDataController.getInstance().isActionPerformed(
								alias, catalogList.get(position)
										.getCode(),index,repeatedIndex)) {
							if (MZDomainUtils
									.getValueFrmAttrs("mapModalKey",
											fieldObj.getAttrs()) != null
									&& MZDomainUtils
											.getValueFrmAttrs("mapModalKey",
													fieldObj.getAttrs())
											.contains("countr")) {
								if (MZDomainUtils.getValueForKey(
										MZDomainUtils.getValueFrmAttrs(
												"mapModalKey",
												fieldObj.getAttrs()),
										((MZBaseDyActivity)mzContext).domObjJSonString) != null) {

									MZDataController.getInstance()
											.addToActionPeformedMap(alias,
													catalogList.get(position)
															.getCode(),index,repeatedIndex);

									// The screen metadata is read from the offline store under the
									// storage name plus "_META_JSON" and passed to
									// updateAndReloadUI together with the current model string.
									MZMetaSummary summary = getGson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext,Utils.getInstance().getMetaStorageName(
											mzContext, ((MZBaseDyActivity)mzContext).SB_NAME)+ "_META_JSON"),MZMetaSummary.class);
									((MZBaseDyActivity)mzContext).updateAndReloadUI(((MZBaseDyActivity)mzContext).domObjJSonString, summary,0);
									// An open field-group dialog shows its own copy of the fields,
									// so it is refreshed separately after the main reload.
									if (((MZBaseDyActivity)mzContext).showingFieldGroupDialog != null
											&& ((MZBaseDyActivity)mzContext).showingFieldGroupDialog.dialog != null && ((MZBaseDyActivity)mzContext).curFieldGrp != null&&((MZBaseDyActivity)mzContext).showingFieldGroupDialog.dialog.isShowing()) {
										((MZBaseDyActivity)mzContext).showingFieldGroupDialog
										.updateDetailsDialog(domUtils,((MZBaseDyActivity)mzContext).curFieldGrp);
										domUtils.getFieldWithGivenAlias(
												((MZBaseDyActivity)mzContext).curFieldGrp.getAlias(), mzContext);
									}
								}
							}

						}

					}
					// Both the action and on-selection steps need the catalog definition, which
					// exists only once the asynchronous load has completed.
					if (curCatDefn != null) {
							Log.e("MZCATALOGVIEW", "before performAction");
						boolean resetModal = false;
						if (curCatDefn.getAction() != null) {
							DropdownAction action1 = curCatDefn.getAction();

							// With a non-empty attrs list, each "criteria" attribute that has a
							// formula overwrites the result, so the last one decides; a non-empty
							// list with no such attribute, or an empty list, leaves it false, and
							// only a null list counts as passed.
							boolean criteriaPassed = false;
							if (action1.getAttrs() != null
									&& action1.getAttrs().size() > 0) {
								for (MZMetaAttrs attrs : action1.getAttrs()) {
									if (attrs != null && attrs.getName()!=null && attrs.getName()
											.equalsIgnoreCase("criteria")) {
										if(attrs.getFormula()!=null)
										criteriaPassed = domUtils.evalFormula(
												mzContext, attrs.getFormula());
									}
								}
							} else {
								if (action1.getAttrs() == null) {
									criteriaPassed = true;
								}

							}
							// A reset is requested only for the "resetModal" action type with at
							// least one reset key configured.
							if (criteriaPassed) {
								if (action1.getActionType() != null
										&& action1
												.getActionType()
												.equalsIgnoreCase("resetModal")) {
									if (action1.getResetModalKeys() != null
											&& action1.getResetModalKeys()
													.size() > 0) {
										resetModal = true;
									}
								}
							}

						}
						String mapModalKeyDisp = MZDomainUtils
								.getValueFrmAttrs("mapModalKey",
										fieldObj.getAttrs());
						// the reset is skipped only when the selected code equals the model key
						if (!resetModal
								|| mapModalKeyDisp == null
								|| !mapModalKeyDisp.equalsIgnoreCase(catalogList
										.get(position).getCode())) {
							// Otherwise resetModalAction keeps its false default.
							resetModalAction = resetModal;
						}
						// The model write and any reset happen before the on-selection service
						// call, so a SELF post sends the already updated model.
						performAction(position, catalogList.get(position)
								.getCode(), resetModalAction);

						if (curCatDefn.getOnSelection() != null) {
							performOnSelection(curCatDefn.getOnSelection(),
									catalogList.get(position).getCode());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

		// Clearing the selection changes nothing in the model.
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	};
	/**
	 * Set by the load callback after its bracket placeholders have been filled in; an overridden
	 * catalog name from a previous load is reused when getView runs again.
	 */
	CatalogDefn curCatDefn;
	/**
	 * Taken from the first and last bracketed parts of the mapModalKey attribute, as strings, with
	 * "0" when there are no brackets.
	 */
	String index, repeatedIndex;
	
	/**
	 * Uses the last bracket pair; for "items[2].parts[5].code" it returns "5", for "items[3].code"
	 * it returns "3", and for a key without brackets or a missing key it returns "0".
	 */
	private String getRepeatedIndex() {
		String catalogMapModalKey = getValueForKey("mapModalKey");
		if(catalogMapModalKey!=null){
			int startIndex = catalogMapModalKey.lastIndexOf('[');
			int endIndex = catalogMapModalKey.lastIndexOf(']');
			if(startIndex!=-1 && endIndex!=-1){
				Log.e("MZCATVIEW", "RepeatedIndex is : "
						+ catalogMapModalKey.substring(startIndex + 1, endIndex));
				return catalogMapModalKey.substring(startIndex + 1, endIndex);
			}
			else
				return "0";
		}
		else
			return "0";
	}

	/**
	 * Uses the first bracket pair; for "items[2].parts[5].code" it returns "2", so a nested field
	 * gets separate outer and inner positions.
	 */
	private String getIndex() {
		String catalogMapModalKey = getValueForKey("mapModalKey");
		if(catalogMapModalKey!=null){
			int startIndex = catalogMapModalKey.indexOf('[');
			int endIndex = catalogMapModalKey.indexOf(']');
			if(startIndex!=-1 && endIndex!=-1){
				Log.e("MZCATVIEW", "Index is : "
						+ catalogMapModalKey.substring(startIndex + 1, endIndex));
				return catalogMapModalKey.substring(startIndex + 1, endIndex);
			}
			else
				return "0";
		}
		else
			return "0";
	}

	/**
	 * The attribute list must be stored before getIndex, getRepeatedIndex and the
	 * appendMapModelKey read run, because all three read it through getValueForKey.
	 */
	public MZCatalogView(AppCompatActivity context, MZMetaField fieldObj,
			MZDomainUtils domUtils) {
		mzContext = context;
		this.fieldObj = fieldObj;
		mzInfalter = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The icon font is loaded from assets for each instance and shared by the error, info and
		// row indicator views.
		typeface = Typeface.createFromAsset(context.getAssets(),"fonts/ccmize.ttf");
		this.attrArr = fieldObj.getAttrs();
		this.domUtils = domUtils;

		index=getIndex();
		repeatedIndex=getRepeatedIndex();
		
		appendMapModelKey = getValueForKey("appendMapModelKey");
	}

	/**
	 * Runs only when the service URL, type and post body are all non-blank; the type chooses
	 * between posting the model itself ("POST") and a cross-reference lookup ("XREF"), and any
	 * other type does nothing.
	 */
	private void performOnSelection(SelctionDefn onSelection, String code) {

		if (onSelection.getServiceURL() != null
				&& onSelection.getServiceURL()
						.trim().length() > 0
				&& onSelection.getServiceType() != null 
				&& onSelection
						.getServiceType().trim()
						.length() > 0
				&& onSelection.getPostBody() != null 
				&& onSelection.getPostBody().trim()
						.length() > 0) {
			String alias = fieldObj.getAlias();
			
			int index = 0;
			try {
				if(CommonUtilities.getInstance().isNumeric(this.index))
					index = Integer.parseInt(this.index);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			int repeatedIndex = 0;
			try {
				if(CommonUtilities.getInstance().isNumeric(this.repeatedIndex))
					repeatedIndex = Integer.parseInt(this.repeatedIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (onSelection.getServiceType().equalsIgnoreCase("POST")) {
				// The "_ONSELECTION" suffix keeps these records apart from the ones performAction
				// stores under the bare alias, so both steps can run for the same selection.
				if (!MZDataController.getInstance().isActionPerformed(
						alias + "_ONSELECTION", code,index,repeatedIndex)) {
				
						// Recorded before the request is sent, so a second selection of the same
						// code at the same position does not post again even if the first request
						// is still running.
						MZDataController.getInstance()
						.addToActionPeformedMap(
								alias + "_ONSELECTION", code,index,repeatedIndex);
						// "SELF" means the request body is the current domain model itself.
						if (onSelection.getPostBody().trim()
							.equalsIgnoreCase("SELF")) {
						try {

							
							// Pre-update keys are written in list order before the body is
							// captured, so their values are part of the posted JSON.
							if (onSelection.getPreUpdateModelKeys() != null
									&& onSelection.getPreUpdateModelKeys()
											.size() > 0) {
								for (int i = 0; i < onSelection
										.getPreUpdateModelKeys().size(); i++) {
									((MZBaseDyActivity)mzContext).domObjJSonString = domUtils
											.setValueAndRetUpdateJSON(
													onSelection
															.getPreUpdateModelKeys()
															.get(i)
															.getModelKey(),
													onSelection
															.getPreUpdateModelKeys()
															.get(i)
															.getModelValue(),new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString),((MZBaseDyActivity)mzContext).templateJSONObject)
											.toString();

								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
								AsyncTaskListener OnPostCallback = new AsyncTaskListener() {

									@Override
									public void OnTaskStarted() {
									}

									@Override
									public void OnTaskInProgress(int progress) {

									}

									@Override
									public void OnTaskCompleted(
											MizeResponse resp) {

										// Only a response whose meta status is "SUCCESS" (any
										// case) changes anything; other responses leave the model
										// as it was.
										if (resp != null
												&& resp.getMeta() != null
												&& resp.getMeta().getStatus()
														.equalsIgnoreCase("SUCCESS")) {
											Gson gson = getGson();
											if (resp.getItems()!=null) {
												// The first returned item replaces the whole domain
												// model string, not just this field's key.
												String post = gson
														.toJson(resp.getItems().get(0));
												((MZBaseDyActivity)mzContext).domObjJSonString = post;
												domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
												/**
												 * this is the response from POST
												 * **/

												MZMetaSummary summary = getGson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext,Utils.getInstance().getMetaStorageName(
														mzContext, ((MZBaseDyActivity)mzContext).SB_NAME)+ "_META_JSON"),MZMetaSummary.class);
												((MZBaseDyActivity)mzContext).updateAndReloadUI(((MZBaseDyActivity)mzContext).domObjJSonString,summary,0);
												
												if (((MZBaseDyActivity)mzContext).showingFieldGroupDialog != null
														&& ((MZBaseDyActivity)mzContext).showingFieldGroupDialog.dialog != null && ((MZBaseDyActivity)mzContext).curFieldGrp != null&&
														((MZBaseDyActivity)mzContext).showingFieldGroupDialog.dialog.isShowing()) {
													((MZBaseDyActivity)mzContext).showingFieldGroupDialog.updateDetailsDialog(domUtils,((MZBaseDyActivity)mzContext).curFieldGrp);
												}
											}

										}

									}
								};

								// The task reads the URL and body from these bundle keys; the body
								// is the model as it stands after the pre-update writes.
								Bundle objBundle = new Bundle();
								objBundle.putString("SERVICE_URL", onSelection
										.getServiceURL().trim());
								objBundle.putString("POST_DATA",
										((MZBaseDyActivity)mzContext).domObjJSonString);

								onSelectionAsyncTaskPost asyncTaskPost = new onSelectionAsyncTaskPost(
										mzContext, objBundle, OnPostCallback,
										false);
								// THREAD_POOL_EXECUTOR lets this request run alongside other
								// AsyncTasks instead of waiting in the default serial queue.
								asyncTaskPost
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}

				}
			}
			else if(onSelection.getServiceType().equalsIgnoreCase("XREF")){
				// Uses the same "_ONSELECTION" record as the POST branch, so a code is looked up
				// once per position.
				if (!MZDataController.getInstance().isActionPerformed(
						alias + "_ONSELECTION", code,index,repeatedIndex)) {
					MZDataController.getInstance().addToActionPeformedMap(
							alias + "_ONSELECTION", code,index,repeatedIndex);
				
				
				AsyncTaskListener OnPOSTCallBackListener = new AsyncTaskListener() {

					@Override
					public void OnTaskStarted() {
						
					}

					@Override
					public void OnTaskInProgress(int progress) {
						
					}

					@Override
					public void OnTaskCompleted(MizeResponse resp) {

						if (resp != null && resp.getMeta() != null
								&& resp.getMeta().getStatus()
										.equalsIgnoreCase("SUCCESS")) {
							Gson gson = getGson();

							if (resp.getItems() != null) {
								String itemJson = gson.toJson(resp.getItems().get(0));

								((MZBaseDyActivity)mzContext).domObjJSonString = itemJson;
								domUtils = MZDomainUtils
										.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);

								MZMetaSummary summary = getGson().fromJson(
										new OfflineDataHelper()
												.getEntityFromDB(
														mzContext,
														Utils.getInstance()
																.getMetaStorageName(
																		mzContext,
																		((MZBaseDyActivity)mzContext).SB_NAME)
																+ "_META_JSON"),
										MZMetaSummary.class);

								((MZBaseDyActivity)mzContext).updateAndReloadUI(
										((MZBaseDyActivity)mzContext).domObjJSonString,
										summary,0);
								if (((MZBaseDyActivity)mzContext).showingFieldGroupDialog != null
										&& ((MZBaseDyActivity)mzContext).showingFieldGroupDialog.dialog != null && ((MZBaseDyActivity)mzContext).curFieldGrp != null&&
										((MZBaseDyActivity)mzContext).showingFieldGroupDialog.dialog.isShowing()) {
									((MZBaseDyActivity)mzContext).showingFieldGroupDialog.updateDetailsDialog(domUtils,((MZBaseDyActivity)mzContext).curFieldGrp);
								}

							}
						}

					}
				};
				ServiceParams[] serviceParamsArr=onSelection.getServiceParams();
				
				EntityXRefRequest req = new EntityXRefRequest();
				req.setType(onSelection.getXrefType());
				// Only active cross-references are requested.
				req.setIsActive("Y");
				
				// The request locale comes from stored user preferences; when none are stored both
				// codes are empty strings.
				SharedPreferences pref = mzContext
						.getSharedPreferences("USER_PREF",
								Context.MODE_PRIVATE);
				String langCode = pref.getString("LANG_CODE", "");
				String countryCode = pref.getString("COUNTRY_CODE", "");

				Locale localeObj = new Locale();
				localeObj.setLanguageCode(langCode);
				localeObj.setCountryCode(countryCode);
				req.setLocale(localeObj);
				
				// One criterion is built per service parameter, in the same order; for example a
				// parameter with paramKey "brand", modelObject "NONE" and modelKey "ABC" becomes
				// type "brand" with the literal value "ABC", while other model objects are
				// resolved through getValueForModelKey.
				if (serviceParamsArr != null
						&& serviceParamsArr.length > 0) {
					CriteriaList criteriaList[] = new CriteriaList[serviceParamsArr.length];

					for (int i = 0; i < criteriaList.length; i++) {
						criteriaList[i] = new CriteriaList();
						criteriaList[i].setType(serviceParamsArr[i].getParamKey());
						if (serviceParamsArr[i].getModelObject().equalsIgnoreCase(
								"NONE")) {
							criteriaList[i].setValue(serviceParamsArr[i]
									.getModelKey());
						} else {
							String modelValue = getValueForModelKey(
									serviceParamsArr[i].getModelObject(),
									serviceParamsArr[i].getModelKey(),mzContext);

							criteriaList[i].setValue(modelValue);

							
						}
					}

					// When there are no service parameters the request is sent without a criteria
					// list.
					req.setCriteriaList(criteriaList);

				}
				
				
				Gson gson = getGson();
				String post = gson.toJson(req);

				Bundle objBundle = new Bundle();
				objBundle.putString("SERVICE_URL",
						onSelection.getServiceURL().trim());
				objBundle.putString("POST_DATA", post);
				onSelectionAsyncTaskPost asyncTaskPost = new onSelectionAsyncTaskPost(
						mzContext, objBundle, OnPOSTCallBackListener,
						false);
				asyncTaskPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
			}
				
			}
			
		}
		
		

	}

	@Override
	public View getView(int offset) throws UIException {
		// A new view is inflated on every call, so all widget fields below point at the latest
		// view.
		inflatedView = mzInfalter.inflate(R.layout.mzcatalog_view_layout,
				null);
		
		catalog_outline_view= (LinearLayout) inflatedView.findViewById(R.id.catalog_outline_view);
		lableText = (TextView) inflatedView.findViewById(R.id.mzcatalog_lable_text);
		iscompulsoryText = (TextView) inflatedView
				.findViewById(R.id.iscompulsoryText);
		catalogErrorMsg = (TextView) inflatedView
				.findViewById(R.id.catalogErrorMsg);
		mz_error_icon = (TextView) inflatedView.findViewById(R.id.mz_error_icon);
		mz_error_icon.setTypeface(typeface);
		spinner = (MZTouchSpinner) inflatedView
				.findViewById(R.id.mzcatalog_spinner);
		mzcatalog_lable_info_icon = (TextView)inflatedView.findViewById(R.id.mzcatalog_lable_info_icon);
		mzcatalog_lable_info_icon.setTypeface(typeface);
		// Cleared so the restore and selection logic cannot use items from an earlier load until
		// the new load's callback fills it again.
		catalogList = null;

		catalog_item_progressbar = (ProgressBar) inflatedView
				.findViewById(R.id.catalog_item_progressbar);
		valueLinearLayout = (LinearLayout) inflatedView
				.findViewById(R.id.valueLinearLayout);

		// The required marker shows only for a "Y" value (any case); it is hidden again later in
		// view mode.
		if (getValueForKey("required") != null
				&& getValueForKey("required").equalsIgnoreCase("Y")) {
			iscompulsoryText.setVisibility(View.VISIBLE);
		} else {
			iscompulsoryText.setVisibility(View.GONE);
		}
		
		if (((MZBaseDyActivity) this.mzContext).MODE == Constants.VIEW_MODE_CONSTATNT) {

			spinner.setEnabled(false);

		} else {
			spinner.setEnabled(true);
		}
		// A label with both intl text and a code is localized with the intl text as fallback, intl
		// text alone is shown directly, and a code alone is localized with the code itself as
		// fallback.
		if(fieldObj.getLabel().getIntl()!=null&&fieldObj.getLabel().getCode()!=null)
			lableText.setText(LocalizationHelper.getInstance().getLocaleString(fieldObj.getLabel().getCode(), MZDomainUtils.getDispValue(fieldObj.getLabel().getIntl(), 0),mzcatalog_lable_info_icon));
		else if( fieldObj.getLabel().getIntl() != null && fieldObj.getLabel().getCode() == null)
			lableText.setText(MZDomainUtils.getDispValue(fieldObj.getLabel().getIntl(), 0));
		else if(fieldObj.getLabel().getCode()!=null)
			lableText.setText(LocalizationHelper.getInstance().getLocaleString(fieldObj.getLabel().getCode(), fieldObj.getLabel().getCode(),mzcatalog_lable_info_icon));
			
		

		mzcatalog_ttf_downarrow_icon = (TextView) inflatedView
				.findViewById(R.id.mzcatalog_ttf_downarrow_icon);
		// The arrow only forwards taps to the spinner while it is enabled, so disabled fields
		// cannot be opened through the icon.
		mzcatalog_ttf_downarrow_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (spinner != null && spinner.isEnabled()) {
					spinner.performClick();
				}
			}
		});
		mzcatalog_lable_info_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MZSnackbar snack = new MZSnackbar();
				// The tooltip is anchored to the parent of the outline view and shows the label
				// description looked up by the label code.
				snack.showToolTip(mzContext,(View)catalog_outline_view.getParent(), LocalizationHelper.getInstance().getLabelDescription(fieldObj.getLabel().getCode()));
			}
		});
		
		MZStyleUtils.loadCatalogStyle(iscompulsoryText, lableText, mzcatalog_ttf_downarrow_icon, typeface);

		// An overridden catalog name can only come from a definition stored by an earlier load;
		// otherwise the dropDownName attribute is used, and with no name the load is requested
		// without a catalog name.
		if (getValueForKey("dropDownName") != null) {

			if (curCatDefn != null
					&& curCatDefn.getOverRiddenCatalogName() != null
					&& !curCatDefn.getOverRiddenCatalogName().trim().isEmpty()) {
				loadCatalogList(curCatDefn.getOverRiddenCatalogName());
			} else {
				loadCatalogList(getValueForKey("dropDownName"));
			}
		} else {
			loadCatalogList(null);
		}

		// Offsets keep ids distinct when several catalog fields are on one screen; for example
		// with offset 3 and MODE 1 the spinner id grows by 31.
		lableText.setId(lableText.getId() + offset);
		spinner.setId(spinner.getId() + (offset * 10)
				+ ((MZBaseDyActivity)mzContext).MODE);

		if (mzContext instanceof MZBaseDyActivity) {
			if (((MZBaseDyActivity)mzContext).MODE == Constants.VIEW_MODE_CONSTATNT) {
				iscompulsoryText.setVisibility(View.GONE);
				mzcatalog_ttf_downarrow_icon.setVisibility(View.INVISIBLE);
				valueLinearLayout
						.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);

			} else {
				mzcatalog_ttf_downarrow_icon.setVisibility(View.VISIBLE);
				valueLinearLayout
				.setBackgroundResource(R.drawable.grey_border_trans);
			}
		}
		// The icon toggles the error text, which setErrorMessage fills.
		mz_error_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(catalogErrorMsg.getVisibility() == View.VISIBLE){
					catalogErrorMsg.setVisibility(View.GONE);
				}
				else{
					catalogErrorMsg.setVisibility(View.VISIBLE);
				}
			}
		});
		// With a formula and value "Y", editability is decided asynchronously by the JS formula
		// result; without a formula, any value other than "Y" disables the field at once.
		MZMetaAttrs attr = MZDomainUtils.getAttrFromList("editable", this.attrArr);
		if(attr!=null && attr.getValue()!=null) {
			if(attr.getFormula()!=null)
			{
				if(attr.getValue().equalsIgnoreCase("Y")) {
					EvalListener evallistener = new EvalListener() {
						@Override
						public void onResult(String result) {
							// A "true" result only makes the spinner clickable again and does not
							// re-enable it; any result other than "true" or "false" changes
							// nothing.
							if (result != null && result.trim().equalsIgnoreCase("true")) {
								spinner.setClickable(true);
							} else if (result != null && result.trim().equalsIgnoreCase("false")) {
								spinner.setEnabled(false);
								spinner.setClickable(false);
								mzcatalog_ttf_downarrow_icon.setVisibility(View.INVISIBLE);
								valueLinearLayout
										.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
							}
						}

						@Override
						public void onError(String error) {
							Log.e("catalog formula ON_ERR", error);
						}
					};
					domUtils.evalJSFormula(mzContext, attr.getFormula().trim(), evallistener);
				}
			}
			else
			{
				if(!attr.getValue().equalsIgnoreCase("Y")) {
					spinner.setEnabled(false);
					spinner.setClickable(false);
					mzcatalog_ttf_downarrow_icon.setVisibility(View.INVISIBLE);
					valueLinearLayout
							.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
				}
			}
		}

		// With disableOnError set, the field is enabled only while the error map has a non-null
		// entry for the derived error key, and disabled otherwise, replacing the earlier editable
		// and mode settings.
		if (getValueForKey("disableOnError") != null
				&& getValueForKey("disableOnError").equalsIgnoreCase("Y")) {
			if (getValueForKey("disableErrorKey") != null) {
				String errorKey = MZDomainUtils
						.getUpdatedErrorMapKey(getValueForKey("disableErrorKey"));
				if (((MZBaseDyActivity) this.mzContext).getErrorMsgMap() != null
						&& ((MZBaseDyActivity) this.mzContext).getErrorMsgMap()
								.containsKey(errorKey)
						&& ((MZBaseDyActivity) this.mzContext).getErrorMsgMap()
								.get(errorKey) != null) {

					spinner.setEnabled(true);
					mzcatalog_ttf_downarrow_icon.setVisibility(View.VISIBLE);
					valueLinearLayout
							.setBackgroundResource(R.drawable.grey_border_trans);
				} else {
					spinner.setEnabled(false);
					mzcatalog_ttf_downarrow_icon.setVisibility(View.INVISIBLE);
					valueLinearLayout
							.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
				}
			}
		}
		// Clickability follows the enabled state as it stands at this point; the load callback and
		// the formula listener can change the enabled state afterwards.
		if(spinner.isEnabled()){
			spinner.setClickable(true);
		}
		else{
			spinner.setClickable(false);
		}
		
		return inflatedView;

	}

	/**
	 * Applies the catalog definition's action for the selected item: a GET lookup, a model reset,
	 * UI attribute changes on other fields, or a section reload, with the index and repeated index
	 * parsed to ints for the action record.
	 */
	private void performAction(int position, String selCode,
			boolean resetModalAction) {
		if (curCatDefn != null) {
			String alias = fieldObj.getAlias();
			
			int index = 0;
			try {
				if(CommonUtilities.getInstance().isNumeric(this.index))
					index = Integer.parseInt(this.index);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			int repeatedIndex = 0;
			try {
				if(CommonUtilities.getInstance().isNumeric(this.repeatedIndex))
					repeatedIndex = Integer.parseInt(this.repeatedIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}

			DropdownAction action = curCatDefn.getAction();

			ArrayList<UIActionItem> uiAction = curCatDefn.getUiaction();

			if (action != null) {
				// A "serviceGET" action runs at most once per alias, code and position, and the
				// record is stored before the asynchronous request starts.
				if (action.getActionType().equalsIgnoreCase("serviceGET")) {
					if (!MZDataController.getInstance().isActionPerformed(
							alias, selCode,index,repeatedIndex)) {
						MZDataController.getInstance().addToActionPeformedMap(
								alias, selCode,index,repeatedIndex);

						performGetAction(curCatDefn);
					}
				} else {
					// Reset only happens when the listener decided it should and the selection has
					// not already been handled at this position.
					if (resetModalAction) {
						if (!MZDataController.getInstance().isActionPerformed(
								alias, selCode,index,repeatedIndex)) {
							ArrayList<ResetMapModalObj> curResetModalKeys = action
									.getResetModalKeys();
							for (ResetMapModalObj resetModalKey : curResetModalKeys) {
								if (resetModalKey != null) {

									try {
										// Keys ending in "Id" are reset through the long-valued
										// setter with null; all other keys get the configured
										// reset value.
										if (resetModalKey.getMapModalKey() != null
												&& resetModalKey
														.getMapModalKey()
														.endsWith("Id")) {
											((MZBaseDyActivity)mzContext).domObjJSonString = domUtils
													.reSetLongValueAndRetUpdateJSON(
															resetModalKey
																	.getMapModalKey(),
															null,new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString),((MZBaseDyActivity)mzContext).templateJSONObject)
													.toString();
										} else {
											((MZBaseDyActivity)mzContext).domObjJSonString = domUtils
													.setValueAndRetUpdateJSON(
															resetModalKey
																	.getMapModalKey(),
															resetModalKey
																	.getValue(),new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString),((MZBaseDyActivity)mzContext).templateJSONObject)
													.toString();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			}

			// UI actions change other fields' attributes or values; when the definition has none,
			// the reload-section branch below is used instead.
			if (uiAction != null) {
				if (!MZDataController.getInstance().isActionPerformed(alias,
						selCode,index,repeatedIndex)) {
					// Text after the first "-" in this field's alias is appended to each target
					// alias; for example alias "shipTo-2" turns target "city" into "city-2", which
					// lets repeated groups address their own copies.
					String appendString = null;
					if (alias.contains("-")) {
						appendString = alias.substring(alias.indexOf("-") + 1);
					}
					boolean isAttrChgd = false;
					for (UIActionItem actionItem : uiAction) {
						String[] aliasArr = actionItem.getAliasList().split(",");

						if (actionItem.getActionModelObject() != null) {
							if (actionItem.getActionModelObject()
									.equalsIgnoreCase("attrs")) {
								// Items whose selection code matches the selected code (ignoring
								// case) apply their update value; items with a different code
								// apply their default value, so switching away from a code
								// restores the defaults.
								if (actionItem.getActionModelKey() != null
										&& actionItem.getSelItemCode() != null
										&& actionItem
												.getSelItemCode()
												.equalsIgnoreCase(
														catalogList
																.get(position)
																.getCode())) {
									if (aliasArr != null && aliasArr.length > 0) {
										for (String aliasString : aliasArr) {

											if (appendString != null) {
												domUtils.updateAttrForGivenAliasField(
														aliasString
																+ "-"
																+ appendString,
														actionItem
																.getActionModelKey(),
														actionItem
																.getActionUpdateVal(),
														mzContext, this.index,
														this.repeatedIndex);
											} else {
												domUtils.updateAttrForGivenAliasField(
														aliasString,
														actionItem
																.getActionModelKey(),
														actionItem
																.getActionUpdateVal(),
														mzContext, this.index,
														this.repeatedIndex);
											}
											isAttrChgd = true;
										}
									}
								} else if (actionItem.getActionModelKey() != null
										&& actionItem.getSelItemCode() != null
										&& !actionItem
												.getSelItemCode()
												.equalsIgnoreCase(
														catalogList
																.get(position)
																.getCode())) {
									if (aliasArr != null && aliasArr.length > 0) {
										for (String aliasString : aliasArr) {

											if (appendString != null) {
												domUtils.updateAttrForGivenAliasField(
														aliasString
																+ "-"
																+ appendString,
														actionItem
																.getActionModelKey(),
														actionItem
																.getActionDefaultVal(),
														mzContext, this.index,
														this.repeatedIndex);
											} else {
												domUtils.updateAttrForGivenAliasField(
														aliasString,
														actionItem
																.getActionModelKey(),
														actionItem
																.getActionDefaultVal(),
														mzContext, this.index,
														this.repeatedIndex);
											}
											isAttrChgd = true;
										}
									}
								}

							}
						}

						// An empty action model object means plain field values are changed
						// instead of attributes; a null one applies neither kind.
						if (actionItem.getActionModelObject() != null
								&& actionItem.getActionModelObject().length() == 0) {
							if (actionItem.getActionModelKey() != null
									&& actionItem.getSelItemCode() != null
									&& actionItem
											.getSelItemCode()
											.equalsIgnoreCase(
													catalogList.get(position)
															.getCode())) {
								if (aliasArr != null && aliasArr.length > 0) {
									for (String aliasString : aliasArr) {

										if (appendString != null) {
											domUtils.updateGivenAliasField(
													aliasString + "-"
															+ appendString,
													actionItem
															.getActionModelKey(),
													actionItem
															.getActionUpdateVal(),
													mzContext);
										} else {
											domUtils.updateGivenAliasField(
													aliasString,
													actionItem
															.getActionModelKey(),
													actionItem
															.getActionUpdateVal(),
													mzContext);
										}
										isAttrChgd = true;
									}
								}
							} else if (actionItem.getActionModelKey() != null
									&& actionItem.getSelItemCode() != null
									&& !actionItem
											.getSelItemCode()
											.equalsIgnoreCase(
													catalogList.get(position)
															.getCode())) {
								if (aliasArr != null && aliasArr.length > 0) {
									for (String aliasString : aliasArr) {

										if (appendString != null) {
											domUtils.updateGivenAliasField(
													aliasString + "-"
															+ appendString,
													actionItem
															.getActionModelKey(),
													actionItem
															.getActionDefaultVal(),
													mzContext);
										} else {
											domUtils.updateGivenAliasField(
													aliasString,
													actionItem
															.getActionModelKey(),
													actionItem
															.getActionDefaultVal(),
													mzContext);
										}
										isAttrChgd = true;
									}
								}
							}
						}

					}
					// The record is added only when at least one target changed, and the screen
					// and any open field-group dialog are reloaded so the changed attributes take
					// effect.
					if (isAttrChgd) {
						
						int curIndex = 0;
						try {
							if(CommonUtilities.getInstance().isNumeric(this.index))
								curIndex = Integer.parseInt(this.index);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						int curRepeatedIndex = 0;
						try {
							if(CommonUtilities.getInstance().isNumeric(this.repeatedIndex))
								curRepeatedIndex = Integer.parseInt(this.repeatedIndex);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						MZDataController.getInstance()
								.addToActionPeformedMap(alias, selCode,curIndex,curRepeatedIndex);
						MZMetaSummary summary = getGson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext,Utils.getInstance().getMetaStorageName(
								mzContext, ((MZBaseDyActivity)mzContext).SB_NAME)+ "_META_JSON"),MZMetaSummary.class);
						((MZBaseDyActivity)mzContext).updateAndReloadUI(((MZBaseDyActivity)mzContext).domObjJSonString, summary,0);
						if (((MZBaseDyActivity)mzContext).showingFieldGroupDialog != null
								&& ((MZBaseDyActivity)mzContext).showingFieldGroupDialog.dialog != null && ((MZBaseDyActivity)mzContext).curFieldGrp != null&&((MZBaseDyActivity)mzContext).showingFieldGroupDialog.dialog.isShowing()) {
							((MZBaseDyActivity)mzContext).showingFieldGroupDialog
							.updateDetailsDialog(domUtils,((MZBaseDyActivity)mzContext).curFieldGrp);
							domUtils.getFieldWithGivenAlias(
									((MZBaseDyActivity)mzContext).curFieldGrp.getAlias(), mzContext);
						}
					}
				}
			} else {
				/**
				 * reload section
				 * ***/
				if (mzContext instanceof MZBaseDyActivity) {
					// Without UI actions, a field marked reloadSection "Y" reloads the whole
					// screen once per code and position.
					if (MZDomainUtils.getValueFrmAttrs("reloadSection",
							fieldObj.getAttrs()) != null
							&& MZDomainUtils.getValueFrmAttrs("reloadSection",
									fieldObj.getAttrs()).equalsIgnoreCase("Y")) {
						if (!MZDataController.getInstance().isActionPerformed(
								alias, selCode,index,repeatedIndex)) {
							MZDataController.getInstance()
									.addToActionPeformedMap(alias, selCode,index,repeatedIndex);
							// Rebuilt before and after the reload so both the reload and the
							// dialog refresh work on the current model string.
							domUtils = MZDomainUtils
									.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);

							MZMetaSummary summary = getGson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext,Utils.getInstance().getMetaStorageName(
									mzContext, ((MZBaseDyActivity)mzContext).SB_NAME)+ "_META_JSON"),MZMetaSummary.class);

							((MZBaseDyActivity)mzContext).updateAndReloadUI(((MZBaseDyActivity)mzContext).domObjJSonString, summary,0);
							domUtils = MZDomainUtils
									.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
							if (((MZBaseDyActivity)mzContext).showingFieldGroupDialog != null
									&& ((MZBaseDyActivity)mzContext).showingFieldGroupDialog.dialog != null && ((MZBaseDyActivity)mzContext).curFieldGrp != null&&((MZBaseDyActivity)mzContext).showingFieldGroupDialog.dialog.isShowing()) {
								((MZBaseDyActivity)mzContext).showingFieldGroupDialog
								.updateDetailsDialog(domUtils,((MZBaseDyActivity)mzContext).curFieldGrp);
								domUtils.getFieldWithGivenAlias(
										((MZBaseDyActivity)mzContext).curFieldGrp.getAlias(), mzContext);
							}
							// Only this branch also refreshes the second kind of field-group
							// dialog when it is showing.
							if (((MZBaseDyActivity)mzContext).showingFGFieldGroupDialog != null
									&& ((MZBaseDyActivity)mzContext).showingFGFieldGroupDialog.fgDialog != null && ((MZBaseDyActivity)mzContext).curFGFieldGrp != null&&((MZBaseDyActivity)mzContext).showingFGFieldGroupDialog.fgDialog.isShowing()) {
								((MZBaseDyActivity)mzContext).showingFGFieldGroupDialog.updateDetailsDialog(domUtils,((MZBaseDyActivity)mzContext).curFGFieldGrp);
								domUtils.getFieldWithGivenAlias(
										((MZBaseDyActivity)mzContext).curFGFieldGrp.getAlias(), mzContext);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the GET parameters from the action's service parameters, starts the request when the
	 * device is online, and maps the response into the model through the action's mapModelKeys.
	 */
	private void performGetAction(final CatalogDefn catalogDefn) {

		Log.e("MZCATALOGVIEW", "in performGetAction");

		final DropdownAction action = catalogDefn.getAction();
		ArrayList<ServiceParams> serviceParams = action.getServiceParams();

		Map<String, String> map = new HashMap<String, String>();

		// A parameter with a formula is sent only when the formula evaluates true; because the
		// values go into a map, a repeated paramKey keeps the last value.
		for (ServiceParams params : serviceParams) {
			String modelValue = getValueForModelKey(params.getModelObject(),
					params.getModelKey(),mzContext);
			if (params.getFormula() != null) {
				if (domUtils.evalFormula(mzContext, params.getFormula())) {
					map.put(params.getParamKey(), modelValue);
				}
			} else {
				map.put(params.getParamKey(), modelValue);
			}
		}

		Bundle objBundle = new Bundle();
		objBundle.putString("PARAM_LIST", getGson().toJson(map));
		// The configured service URL is sent with a leading "/".
		objBundle.putString("SERVICE_URL", "/" + action.getServiceURL().trim());

		GetMizeRespListener OnGetMizeCallback = new GetMizeRespListener() {

			@Override
			public void OnTaskStarted() {
			}

			@Override
			public void OnTaskInProgress(int progress) {

			}

			@Override
			public void OnTaskCompleted(MizeResponse resp) {
				boolean isAttrChgd = false;
				if (resp != null) {
					// A response with no items leaves the model untouched; only a null response
					// takes the clearing path below.
					if (resp.getItems() == null || resp.getItems().isEmpty()) {
						return;
					}

					Log.e("MZCATVIEW RESP",
							getGson().toJson(resp.getItems().get(0)));
					try {

						JSONObject responseObj = new JSONObject(getGson()
								.toJson(resp.getItems().get(0)));

						if (catalogDefn != null
								&& catalogDefn.getAction() != null) {

							DropdownAction action = catalogDefn.getAction();
							if (action.getMapModelKeys() != null) {
								for (MapModelKeyObj obj : action
										.getMapModelKeys()) {
									if (obj != null) {

										// Plain mappings copy one response value to one model key;
										// the write happens when the model has no value or when
										// the trimmed values differ ignoring case, so "ca" against
										// a stored "CA" causes no write.
										if (obj.getResponseKey() != null
												&& obj.getModelKey() != null
												&& obj.getConditionKey() == null
												&& obj.getConditionValue() == null) {
											String respKeyVal = MZDomainUtils
													.getValueForKey(obj
															.getResponseKey()
															.trim(), responseObj
															.toString());

											String valueInDomain = domUtils
													.getValue(obj.getModelKey()
															.trim());
											Log.e("MZCATVIEW ", " respKeyVal : "
													+ respKeyVal);
											Log.e("MZCATVIEW ", " ModelKey : "
													+ obj.getModelKey().trim());
											Log.e("MZCATVIEW ",
													" valueInDomain : "
															+ valueInDomain);

											// isAttrChgd is set once any mapping changes the model
											// and stays set for the rest of the loop.
											if (respKeyVal != null
													&& !respKeyVal.trim()
															.isEmpty()) {
												if (valueInDomain == null) {
													try {
														((MZBaseDyActivity)mzContext).domObjJSonString = domUtils
																.setValueAndRetUpdateJSON(
																		obj.getModelKey()
																				.trim(),
																		respKeyVal,new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString),((MZBaseDyActivity)mzContext).templateJSONObject)
																.toString();
													} catch (JSONException e) {
														e.printStackTrace();
													}
													isAttrChgd = true;
												} else if (!respKeyVal
														.trim()
														.equalsIgnoreCase(
																valueInDomain
																		.trim())) {
													try {
														((MZBaseDyActivity)mzContext).domObjJSonString = domUtils
																.setValueAndRetUpdateJSON(
																		obj.getModelKey()
																				.trim(),
																		respKeyVal,new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString),((MZBaseDyActivity)mzContext).templateJSONObject)
																.toString();
													} catch (JSONException e) {
														e.printStackTrace();
													}
													isAttrChgd = true;
												}
											}

										} else if (obj.getResponseKey() != null
												&& obj.getModelKey() != null
												&& obj.getConditionKey() != null
												&& obj.getConditionValue() != null
												&& obj.getConditionResponseKey() != null) {
											JSONArray respKeyValArr = domUtils
													.getJSArrayValueForKey(obj
															.getResponseKey()
															.trim(),
															responseObj
																	.toString());

											JSONObject curJSObjValueinDomain = domUtils
													.getJSONValue(obj
															.getModelKey()
															.trim());
											Log.e("MZCATVIEW ",
													" else  respKeyValArr : "
															+ respKeyValArr);
											Log.e("MZCATVIEW ",
													" else ModelKey : "
															+ obj.getModelKey());
											Log.e("MZCATVIEW ",
													" else curJSObjValueinDomain : "
															+ curJSObjValueinDomain);
											if (respKeyValArr != null
													&& curJSObjValueinDomain != null) {

												for (int i = 0; i < respKeyValArr
														.length(); i++) {
													JSONObject subObj = respKeyValArr
															.getJSONObject(i);
													// For example, with elements having type "BILL" and
													// "SHIP", condition key "type" and value "ship"
													// select the second element.
													if (subObj != null
															&& subObj.has(obj
																	.getConditionKey())
															&& subObj
																	.getString(
																			obj.getConditionKey())
																	.equalsIgnoreCase(
																			obj.getConditionValue())) {

														JSONObject preSubObj = MZDomainUtils
																.getJSONObjValueForKey(
																		obj.getConditionResponseKey(),
																		respKeyValArr
																				.getJSONObject(
																						i)
																				.toString());
														Log.e("MZCATVIEW ",
																" preSubObj : "
																		+ preSubObj);
														try {
															((MZBaseDyActivity)mzContext).domObjJSonString = domUtils
																	.setJsonObjValueAndRetUpdateJSON(
																			obj.getModelKey()
																					.trim(),
																			preSubObj,new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString),((MZBaseDyActivity)mzContext).templateJSONObject)
																	.toString();
														} catch (JSONException e) {
															e.printStackTrace();
														}
														// The change flag is set only if the copied object
														// differs from what the model held, so the UI is not
														// redrawn for identical data.
														if (!preSubObj
																.toString()
																.equals(curJSObjValueinDomain
																		.toString())) {

															isAttrChgd = true;
														}
														// Only the first matching element is used.
														break;
													}
												}
											}
										}
									}
								}

								if (isAttrChgd) {
									// The MZActivity test comes first, so it takes precedence over
									// the general MZBaseDyActivity branch.
									if (mzContext instanceof MZActivity
											&& MZDomainUtils.getValueFrmAttrs(
													"reloadSection", fieldObj
															.getAttrs()) != null
											&& MZDomainUtils
													.getValueFrmAttrs(
															"reloadSection",
															fieldObj.getAttrs())
													.equalsIgnoreCase("Y")) {
										// no updateUI for reload-section fields in MZActivity
									}

									else if (mzContext instanceof MZBaseDyActivity) {
										((MZBaseDyActivity) mzContext)
												.updateUI();
									}

								}

							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// A null response clears every mapped model key: objects become empty objects,
					// arrays are reset to the template's array at that key, scalars become an
					// empty string, and keys whose response key is "id" are reset through the long
					// setter with null.
					if (catalogDefn != null
							&& catalogDefn.getAction() != null) {

						DropdownAction action = catalogDefn.getAction();
						if (action.getMapModelKeys() != null) {
							for (MapModelKeyObj obj : action
									.getMapModelKeys()) {
								if (obj != null) {
									if (obj.getModelKey() != null) {

										if (domUtils.getJSONValue(obj
												.getModelKey()) != null) {
											try {
												((MZBaseDyActivity)mzContext).domObjJSonString = domUtils
														.setJsonObjValueAndRetUpdateJSON(
																obj.getModelKey(),
																new JSONObject(
																		"{}"),new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString),((MZBaseDyActivity)mzContext).templateJSONObject)
														.toString();
												isAttrChgd = true;
											} catch (JSONException e) {
												e.printStackTrace();
											}
											// Rebuilt after each cleared key so the type checks
											// for the next key see the model already updated.
											domUtils = MZDomainUtils
													.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
										} else if (domUtils
												.getJSArrayValue(obj
														.getModelKey()) != null) {
											// The array's reset value is read from the template
											// JSON at the same key.
											try {
												((MZBaseDyActivity)mzContext).domObjJSonString = domUtils
														.setValueAndRetUpdateJSONArray(
																obj.getModelKey(),
																domUtils.getJSArrayValueForKey(
																		obj.getModelKey(),
																		((MZBaseDyActivity)mzContext).templateJSONObject.toString())
																		.toString(),new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString))
														.toString();
												isAttrChgd = true;
											} catch (JSONException e) {
												e.printStackTrace();
											}
											domUtils = MZDomainUtils
													.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
										} else if (domUtils.getValue(obj
												.getModelKey()) != null) {
											if (obj.getResponseKey() != null
													&& obj.getResponseKey()
															.equalsIgnoreCase(
																	"id")) {
												try {
													((MZBaseDyActivity)mzContext).domObjJSonString = domUtils
															.reSetLongValueAndRetUpdateJSON(
																	obj.getModelKey(),
																	null,new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString),((MZBaseDyActivity)mzContext).templateJSONObject)
															.toString();
													isAttrChgd = true;
												} catch (JSONException e) {
													e.printStackTrace();
												}

												domUtils = MZDomainUtils
														.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
											} else {
												try {
													((MZBaseDyActivity)mzContext).domObjJSonString = domUtils
															.setValueAndRetUpdateJSON(
																	obj.getModelKey(),
																	"",new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString),((MZBaseDyActivity)mzContext).templateJSONObject)
															.toString();
													isAttrChgd = true;
												} catch (JSONException e) {
													e.printStackTrace();
												}
												domUtils = MZDomainUtils
														.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
											}

										} else if (obj.getResponseKey() != null
												&& obj.getResponseKey()
														.equalsIgnoreCase("id")) {
											try {
												((MZBaseDyActivity)mzContext).domObjJSonString = domUtils
														.reSetLongValueAndRetUpdateJSON(
																obj.getModelKey(),
																null,new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString),((MZBaseDyActivity)mzContext).templateJSONObject)
														.toString();
												isAttrChgd = true;
											} catch (JSONException e) {
												e.printStackTrace();
											}

											domUtils = MZDomainUtils
													.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
										}

									}
								}
							}

							if (isAttrChgd) {

								if (mzContext instanceof MZBaseDyActivity) {
									((MZBaseDyActivity) mzContext).updateUI();
								}

							}
						}
					}
				}

			}
		};
		// performAction has already recorded the action as performed before this runs, so the
		// offline branch shows the network message without removing that record.
		if (ConnectionManager.getInstance().isInternetAvailable(mzContext)) {
			GetMizeRespAsyncTaskPost asyncTaskPost = new GetMizeRespAsyncTaskPost(
					mzContext, objBundle, OnGetMizeCallback, true);
			asyncTaskPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			CommonUtilities.getInstance()
					.showDialog(
							mzContext,
							null,
							mzContext.getString(R.string.MSG_INFO),
							mzContext.getString(R.string.MSG_NETWORK_MSG),
							mzContext.getString(R.string.MSG_OK));
		}
	}

	/**
	 * Returns true when some array element equals the value by JSONObject.equals; null inputs give
	 * false, and if an element is not an object the exception is caught and false is returned.
	 */
	private boolean containsInJSArray(JSONObject value, JSONArray objArray) {
		boolean isPresent = false;
		try {
			if (value != null && objArray != null) {
				for (int i = 0; i < objArray.length(); i++) {
					if (objArray.getJSONObject(i).equals(value)) {
						isPresent = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isPresent;
	}

	/**
	 * "self" reads the domain model, with "[index]" replaced by this field's index, so
	 * "lines[index].sku" with index "2" reads "lines[2].sku"; "userSession" reads the key from the
	 * session info serialized as JSON; any other object gives an empty string.
	 */
	private String getValueForModelKey(String modelObject, String modelkey, AppCompatActivity mzContext) {
		String value = "";
		if (modelObject.equalsIgnoreCase("self")) {
			Log.e("MZDDC", "Actual modelKey : " + modelkey);
			if(modelkey.indexOf("[index]")!=-1) {
				modelkey= modelkey.replace("[index]", "[" + index + "]");
			}
			Log.e("MZDDC", "updated modelKey : " + modelkey);
			value = domUtils.getValue(modelkey);
		} else if (modelObject.equalsIgnoreCase("userSession")) {

			String userSessionJSONStr = getGson().toJson(CommonUtilities.getInstance().getUserSessionInfo(mzContext));
			value = MZDomainUtils.getValueForKey(modelkey, userSessionJSONStr);
		}
		return value;
	}

	/**
	 * Returns an empty string regardless of the selection; the listener stores the selected code
	 * in the activity's domain model instead.
	 */
	public String getValue() {

		return "";
	}

	/**
	 * Does nothing before getView has created the label; the passed text is trimmed.
	 */
	public void setLocaleLable(String lable) {
		if (lableText != null) {
			lableText.setText(lable.trim());
		}

	}

	/**
	 * Restores the spinner to a model value or a default and then attaches the selection listener;
	 * when a value is given the model is not written, because the value came from the model.
	 */
	public void setValue(String value, String defaultValue) {
		if (spinner != null && value != null && !value.trim().isEmpty()) {
			if (catalogList != null && catalogList.size() > 0) {
				// Position 0 is selected first, so a value not found in the list leaves the empty
				// placeholder item selected.
				spinner.setSelection(0, false, true);
				for (int i = 0; i < catalogList.size(); i++) {
					if (catalogList.get(i).getCode().equalsIgnoreCase(value)) {
						spinner.setSelection(i, false, true);
						break;
					}
				}

				spinner.setOnItemSelectedListener(spinnerSelectedListener);
			}
		} else if (spinner != null && (value == null || value.trim().isEmpty())) {

			if (catalogList != null && catalogList.size() > 0) {
				// With no stored value, a configured default code is selected and also written
				// into the model, so the default is saved even if the user never touches the
				// field.
				if (defaultValue != null) {

					spinner.setSelection(0, false, true);
					for (int i = 0; i < catalogList.size(); i++) {
						if (catalogList.get(i).getCode()
								.equalsIgnoreCase(defaultValue)) {
							spinner.setSelection(i, false, true);
							try {
								String key = MZDomainUtils
										.getValueFrmAttrs("mapModalKey",
												attrArr);

								((MZBaseDyActivity)mzContext).domObjJSonString = domUtils
										.setValueAndRetUpdateJSON(key,
												catalogList.get(i).getCode(),new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString),((MZBaseDyActivity)mzContext).templateJSONObject)
										.toString();
							} catch (Exception e) {
								Log.e(MZCatalogView.class.getName(),
										" - Err in setValue for default value");
								e.printStackTrace();
							}

							break;
						}
					}
					spinner.setOnItemSelectedListener(spinnerSelectedListener);
				} else {
					spinner.setSelection(0, false, true);
					// When noDefaultCatalog is "Y", pickDefaultItem is true and items flagged
					// isDefault are skipped, leaving position 0; otherwise, for items "", "A" and
					// "B" with B flagged, B is selected and "B" written to the model.
					boolean pickDefaultItem = false;
					String is_noEmpty_Catalog = MZDomainUtils.getValueFrmAttrs(
							"noDefaultCatalog", attrArr);
					if (is_noEmpty_Catalog != null
							&& is_noEmpty_Catalog.trim().equalsIgnoreCase("Y")) {
						pickDefaultItem = true;
					}
					for (int i = 0; i < catalogList.size(); i++) {
						if (!pickDefaultItem
								&& catalogList.get(i).getIsDefault() != null
								&& catalogList.get(i).getIsDefault()
										.equalsIgnoreCase("Y")) {
							spinner.setSelection(i, false, true);
							try {
								String key = MZDomainUtils
										.getValueFrmAttrs("mapModalKey",
												attrArr);

								((MZBaseDyActivity)mzContext).domObjJSonString = domUtils
										.setValueAndRetUpdateJSON(key,
												catalogList.get(i).getCode(),new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString),((MZBaseDyActivity)mzContext).templateJSONObject)
										.toString();
							} catch (Exception e) {
								Log.e(MZCatalogView.class.getName(),
										" - Err in setValue for default value");
								e.printStackTrace();
							}
							break;
						}
					}

					spinner.setOnItemSelectedListener(spinnerSelectedListener);
				}
			} else {
				// Reached when no items are loaded, either before the callback has run or when the
				// list is empty and the placeholder was suppressed; a one-item adapter with an
				// empty string keeps the spinner showing a blank entry.
				ArrayList<String> tempList = new ArrayList<String>();
				tempList.add("");

				ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(
						mzContext, android.R.layout.simple_spinner_item,
						tempList);

				arrAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				spinner.setAdapter(arrAdapter);

				spinner.setSelection(0, false, true);

				spinner.setOnItemSelectedListener(spinnerSelectedListener);

				spinner.setEnabled(true);

			}

		}

	}

	/**
	 * Returns the trimmed value of the first attribute whose name matches ignoring case, or null
	 * when there is no match or no attributes.
	 */
	public String getValueForKey(String key) {

		if (attrArr != null && attrArr.size() > 0) {
			for (int i = 0; i < attrArr.size(); i++) {
				if (attrArr.get(i).getName().equalsIgnoreCase(key)) {

					return attrArr.get(i).getValue().trim();
				}
			}
		}

		return null;
	}

	/**
	 * The catalog definitions are loaded before the item request, and the callback runs only after
	 * the controller returns both the items and the matching definition.
	 */
	private void loadCatalogList(final String dropDownName) throws UIException {
		GetAsyncTaskListener callback = new GetAsyncTaskListener() {

			@Override
			public void OnTaskStarted() {
				// The progress bar replaces the spinner only while online, on the assumption that
				// an online load takes time while an offline one is immediate.
				if (ConnectionManager.getInstance().isInternetAvailable(
						mzContext)) {
					catalog_item_progressbar.setVisibility(View.VISIBLE);
					spinner.setVisibility(View.GONE);
				} else {
					catalog_item_progressbar.setVisibility(View.GONE);
					spinner.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void OnTaskInProgress(int progress) {

			}

			@Override
			public void OnTaskCompleted(ArrayList<DropdownModel> catalogList,
					CatalogDefn catDefn) {
				curCatDefn = catDefn;
				
				// Bracket placeholders in the definition are filled with this field's positions
				// before any action reads model keys from it.
				curCatDefn=updateCatalogDefn(curCatDefn, index, repeatedIndex);
				catalog_item_progressbar.setVisibility(View.GONE);
				spinner.setVisibility(View.VISIBLE);
				MZCatalogView.this.catalogList = catalogList;

				// An empty placeholder item is put at position 0 unless no_empty_catalog is "Y";
				// the adapter and the selection logic treat position 0 as this blank entry.
				DropdownModel defObj = new DropdownModel();
				defObj.setCode("");
				defObj.setName("");

				String is_noEmpty_Catalog = MZDomainUtils.getValueFrmAttrs(
						"no_empty_catalog", attrArr);

				boolean doNotUseDefVal = false;

				if (is_noEmpty_Catalog != null
						&& !is_noEmpty_Catalog.trim().isEmpty()) {

					if (is_noEmpty_Catalog.equalsIgnoreCase("Y")) {
						doNotUseDefVal = true;
					}

				}

				if (MZCatalogView.this.catalogList != null) {

					if (!doNotUseDefVal) {
						MZCatalogView.this.catalogList.add(0, defObj);
					}

				} else {

					// A missing list becomes an empty one, so the adapter and setValue always get
					// a non-null list.
					MZCatalogView.this.catalogList = new ArrayList<DropdownModel>();

					if (!doNotUseDefVal) {
						MZCatalogView.this.catalogList.add(0, defObj);
					}

				}
				MZCatalogView.this.adapter = new MZCatalogAdapter(mzContext,
						R.layout.mzcatalog_item_view, MZCatalogView.this.catalogList);
				spinner.setAdapter(adapter);

				if (spinner != null) {
					// The listener is removed while the stored value is restored so the restore
					// does not re-run actions; setValue reattaches it, and the line after does
					// again for the case where no branch in setValue applied.
					spinner.setOnItemSelectedListener(null);

					setValue(
							domUtils.getValue(getValueForKey("mapModalKey")),
							getValueForKey("defaultValue"));

					spinner.setOnItemSelectedListener(spinnerSelectedListener);
				}

				setErrorMessage();
				// Runs after getView has returned and sets the enabled state again from MODE and
				// an editable value of "N" only, on top of the setup getView did.
				if (mzContext instanceof MZBaseDyActivity) {
					MZMetaAttrs attrInfo = MZDomainUtils.getAttrFromList(
							"editable", attrArr);
					if (((MZBaseDyActivity) mzContext).MODE == Constants.VIEW_MODE_CONSTATNT) {

						spinner.setEnabled(false);

					} else {
						spinner.setEnabled(true);
					}

					if (attrInfo != null && attrInfo.getValue() != null
							&& attrInfo.getValue().equalsIgnoreCase("N")) {

						spinner.setEnabled(false);
					}
				}

				if (curCatDefn != null) {
					if (curCatDefn.getAction() != null) {
						Log.e("MZCATVIEW", "catalog name : " + dropDownName);
						Log.e("MZCATVIEW",
								"catalog action : "
										+ getGson().toJson(
												curCatDefn.getAction()));
					}

				}

			}
		};

		// Definitions are loaded first so the controller can return the matching definition with
		// the items.
		MZDropdownController.getInstance().loadCatalogDefnFromJSON(mzContext);

		
		Bundle objBundle=new Bundle();
		objBundle.putString("INDEX", index);
		objBundle.putString("REPEATEDINDEX", repeatedIndex);
		// A blank catalog name is left out of the bundle rather than sent as an empty string.
		if (dropDownName != null && dropDownName.trim().length() > 0) {
			objBundle.putString("CATALOG_NAME", dropDownName);
		}

		if (this.appendMapModelKey != null) {
			objBundle.putString("appendMapModelKey", appendMapModelKey);
		}
		MZDropdownController.getInstance().getCatalogItemList(objBundle,mzContext,callback);
	}

	/**
	 * Fills placeholders by serializing the definition to JSON, replacing text, and parsing it
	 * back, so every string in it is covered; for index "2" and repeated index "5", "[index]"
	 * becomes "[2]" and "[repetableIndex]" becomes "[5]". A null definition or index returns the
	 * input unchanged.
	 */
	private CatalogDefn updateCatalogDefn(CatalogDefn curCatalogDefn, String index, String repeatableIndex) {

		if (curCatalogDefn == null || index == null || repeatableIndex == null) {
			return curCatalogDefn;
		}

		Gson gson = getGson();
		String catalogJSON = gson.toJson(curCatalogDefn);
		if (catalogJSON.contains("[index]")) {
			catalogJSON = catalogJSON.replace("[index]", "[" + index + "]");
		}

		if (catalogJSON.contains("[repetableIndex]")) {
			catalogJSON = catalogJSON.replace("[repetableIndex]", "[" + repeatableIndex + "]");
		}

		CatalogDefn updatedCatalogDefn = gson.fromJson(catalogJSON, CatalogDefn.class);
		return updatedCatalogDefn;
	}

	/**
	 * Renders dropdown items by name using the same list object as catalogList, so position 0 is
	 * the placeholder item whenever it was added.
	 */
	public class MZCatalogAdapter extends BaseAdapter {

		Context context;
		ArrayList<DropdownModel> objectList;
		/**
		 * These view fields are reassigned on every getView call and hold no per-row state.
		 */
		TextView textView, text_selected_Image;
		int textViewResourceId;
		private LayoutInflater inflater;

		public MZCatalogAdapter(Context context, int textViewResourceId,
				ArrayList<DropdownModel> objectList) {
			this.context = context;
			this.objectList = objectList;
			this.textViewResourceId = textViewResourceId;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			if (objectList != null) {
				return objectList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {

			return objectList.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Item ids are simply positions, since items carry no stable numeric id.
			return position;
		}

		/**
		 * Renders the collapsed spinner row with the item's name and tags the row with its
		 * DropdownModel; a recycled view is reused when given.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View listItem = convertView;
			if (listItem == null) {
				listItem = inflater.inflate(textViewResourceId, null);
			}

			textView = (TextView) listItem.findViewById(R.id.text1);

			textView.setText(objectList.get(position).getName());

			text_selected_Image = (TextView) listItem.findViewById(R.id.text_selected_Image);

			text_selected_Image.setTypeface(typeface);

			if (position == spinner.getSelectedItemPosition()) {

				text_selected_Image.setVisibility(View.VISIBLE);

			} else {
				text_selected_Image.setVisibility(View.GONE);
			}

			if (mzContext instanceof MZBaseDyActivity) {

				if (((MZBaseDyActivity)mzContext).MODE == Constants.VIEW_MODE_CONSTATNT) {
					text_selected_Image.setVisibility(View.GONE);
				}
			}

			if (position == 0) {
				text_selected_Image.setVisibility(View.GONE);
			}
			text_selected_Image.setVisibility(View.GONE);
			listItem.setTag(objectList.get(position));

			return listItem;
		}

		/**
		 * In the open list, the check icon marks the currently selected item, except for position
		 * 0, the placeholder.
		 */
		@Override
		public View getDropDownView(
				final int position,
				View convertView,
				ViewGroup parent) {
			View listItem = convertView;
			if (listItem == null) {
				listItem = inflater.inflate(textViewResourceId, null);
			}

			textView = (TextView) listItem.findViewById(R.id.text1);

			textView.setText(objectList.get(position).getName());

			text_selected_Image = (TextView) listItem
					.findViewById(R.id.text_selected_Image);

			text_selected_Image.setTypeface(typeface);

			if (position == spinner.getSelectedItemPosition()) {

				text_selected_Image.setVisibility(View.VISIBLE);

			} else {
				text_selected_Image.setVisibility(View.GONE);
			}

			if (position == 0) {
				text_selected_Image.setVisibility(View.GONE);
			}

			listItem.setTag(objectList.get(position));

			return listItem;
		}

	}

	/**
	 * Shows the error icon when the activity's error map holds a message with a non-blank short
	 * description for this field's derived error key; every other case, including view mode, hides
	 * the icon.
	 */
	private void setErrorMessage() {
		if (mzContext instanceof MZBaseDyActivity) {
			
			if (((MZBaseDyActivity)mzContext).MODE != Constants.VIEW_MODE_CONSTATNT) {
				if (((MZBaseDyActivity)mzContext).getErrorMsgMap() != null) {
					String errorKey = MZDomainUtils
							.getUpdatedErrorMapKey(MZDomainUtils
									.getValueFrmAttrs("mapModalKey",
											fieldObj.getAttrs()));
					if (errorKey != null
							&& ((MZBaseDyActivity)mzContext)
									.getErrorMsgMap().containsKey(errorKey)
							&& ((MZBaseDyActivity)mzContext)
									.getErrorMsgMap().get(errorKey) != null) {

						AppMessage errorObj = ((MZBaseDyActivity)mzContext)
								.getErrorMsgMap().get(errorKey);
						if (errorObj != null
								&& errorObj.getShortDesc() != null
								&& errorObj.getShortDesc().trim().length() > 0) {
							mz_error_icon.setVisibility(View.VISIBLE);

							// The message text and colour are applied only when the error has a
							// severity and a severity colour map is configured; the colour is
							// looked up with the severity as a string, and without a colour the
							// message appears in its default colour.
							if (errorObj.getSeverity() != null
									&& MZStyleUtils.componentStyle != null
									&& MZStyleUtils.componentStyle
											.getErrorSeverityColor() != null) {
								String errorColor = MZStyleUtils.componentStyle
										.getErrorSeverityColor().get(
												String.valueOf(errorObj
														.getSeverity()));

								if (errorColor != null
										&& errorColor.trim().length() > 0) {
									mz_error_icon.setTextColor(Color
											.parseColor(errorColor));
								}
								catalogErrorMsg.setVisibility(View.VISIBLE);
								catalogErrorMsg.setText(errorObj.getShortDesc());
								if (errorColor != null
										&& errorColor.trim().length() > 0) {
									catalogErrorMsg.setTextColor(Color
											.parseColor(errorColor));
								}
							}

						} else {
							mz_error_icon.setVisibility(View.GONE);
						}
					} else {
						mz_error_icon.setVisibility(View.GONE);
					}
				} else {
					mz_error_icon.setVisibility(View.GONE);
				}
			} else {
				mz_error_icon.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Puts the error on the arrow icon's TextView, which exists only after getView.
	 */
	public void setErrorMessage(String errorMsg) {
		mzcatalog_ttf_downarrow_icon.setError(errorMsg);
	}
}
