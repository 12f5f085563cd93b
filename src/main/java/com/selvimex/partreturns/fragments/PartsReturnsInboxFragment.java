/*
 * Creates and opens parts-return orders from an inbox, either as new drafts or as existing records
 * picked from the list. onCreateView works out the user's group from roles and, when the arguments
 * carry FROM_CART, starts a new return at once, with a pick list when one is supplied. Each new
 * draft starts from the bundled asset newpartsreturn_domain.json, which is parsed into a
 * PurchaseOrder, given a requester, a created date and sometimes a shipment, then turned back into
 * JSON. An inbox row instead triggers an async details fetch, and the result is routed the same
 * way. BlueStar clients open PartsReturnsEditActivity with data handed through the
 * MZDataController singleton; all others open PartsReturns_template_so with the JSON as an intent
 * extra.
 */
package com.selvimex.partreturns.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.couchbase.lite.util.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.common.GetBusinessEntityAsyncPost;
import com.selvimex.components.inbox.MZInboxFragment;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.businessentity.BusinessEntityAddress;
import com.selvimex.domain.common.EntityAddress;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.purchaseorder.PurchaseOrder;
import com.selvimex.domain.purchaseorder.PurchaseOrderPayment;
import com.selvimex.domain.purchaseorder.PurchaseOrderRequester;
import com.selvimex.domain.purchaseorder.PurchaseOrderShipment;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.partreturns.activity.PartsReturnsEditActivity;
import com.selvimex.partreturns.activity.PartsReturns_template_so;
import com.selvimex.partreturns.asynctask.PartsReturnsDetailsAsyncPost;
import com.selvimex.partreturns.common.PartsReturnsSpecs;
import com.selvimex.partscatalog.R;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.web.MizeAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PartsReturnsInboxFragment extends MZInboxFragment{

		/**
		 * Group from getGroupName(); launchNew() acts only on "dealer" and "company", so
		 * "customer" and "technician" users get no new-return screen from it.
		 */
		String userTypeCode;
		
		public View onCreateView(final LayoutInflater inflater,
				final ViewGroup container, Bundle savedInstanceState) {
			// Set on every view creation, before the FROM_CART branch below, because launchNew()
			// reads it.
			userTypeCode = getGroupName(); 
			View returns =  super.onCreateView(inflater, container,savedInstanceState);

			 // The FROM_CART key must be present and true; a missing or null PICK_LIST_JSON falls
			 // back to the role-based launchNew(), while a present one is trimmed and passed on.
			 if( this.getArguments()!=null && this.getArguments().containsKey("FROM_CART") && this.getArguments().getBoolean("FROM_CART")){
				 if(this.getArguments().containsKey("PICK_LIST_JSON") && this.getArguments().getString("PICK_LIST_JSON")!=null) {
				     launchNew(this.getArguments().getString("PICK_LIST_JSON").trim());
			}
			  else{
				 	 launchNew();
				  }
			}
		
						
			return returns;

		}

		
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			
			// Hides the inherited global filter icon for this inbox once the base menu has been
			// built.
			globalFilterIcon.setVisibility(View.GONE);
		}
		
		/**
		 * Role dispatch, compared case-insensitively; a null or unrecognised group does nothing.
		 */
		protected  void launchNew(){
			if(userTypeCode != null){
				if(userTypeCode.equalsIgnoreCase("dealer")){
					 launchNewForDealer();
				}else if(userTypeCode.equalsIgnoreCase("company")){
					 launchNewForAdmin();
				}
			}
		}
		
		/**
		 * Fetches the session user's own business entity, then builds the draft inside
		 * OnTaskCompleted. A null response, missing meta, non-success status, null items or any
		 * exception ends silently with no screen opened.
		 */
		private void launchNewForDealer(){
			AsyncTaskListener poNewTaskListener = new AsyncTaskListener() {

				@Override
				public void OnTaskStarted() {

				}

				@Override
				public void OnTaskCompleted(MizeResponse response) {
					try {
						if (response != null) {
							if (response.getMeta() != null) {
								Gson gsonRes = new Gson();
								if (response.getMeta().getStatus()
										.equalsIgnoreCase("SUCCESS")) {
									if (response.getItems() != null) {
										Gson gson = new Gson();
										// Only the first item is used; a JSON round trip converts
										// it to BusinessEntity. An empty list throws, and the
										// empty catch below swallows it.
										String domObjJSon = gson.toJson(response
												.getItems().get(0));
										BusinessEntity brobjnew = new Gson()
												.fromJson(domObjJSon, BusinessEntity.class);
										
										// The returned address is discarded here; the same lookup
										// runs again for the shipment's from-address.
										getPreferredAddr(brobjnew);
										
										String purchaseOrderJson = CommonUtilities
												.getInstance().getJsonFromLoaddedAssets(
														(AppCompatActivity) getActivity(),
														"newpartsreturn_domain.json");
										PurchaseOrder purchaseOrderObj = new Gson()
												.fromJson(purchaseOrderJson, PurchaseOrder.class);
										// This locale-format date is replaced further down by the
										// "DateTime" format, which is the value that reaches the
										// JSON.
										purchaseOrderObj
												.setCreatedDate(DateFormatManager
														.getDateFormatForLocale(
																(AppCompatActivity) getActivity())
														.format(new Date()));
										
										PurchaseOrderRequester poRequester = new PurchaseOrderRequester();
										poRequester.setBusinessEntity(brobjnew);
										poRequester.setBeCode(brobjnew.getCode());
										poRequester.setBeName(brobjnew.getName());
										// With FEATURE_KCMA_CLIENT the requester type is forced to
										// "dealer" whatever the entity's own type code is.
										if(AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(),
												"FEATURE_KCMA_CLIENT")){
											poRequester.setBeTypeCode("dealer");	
										}else{
											poRequester.setBeTypeCode(brobjnew.getTypeCode());
										}
										
										
										purchaseOrderObj.setRequester(poRequester);
										
										SimpleDateFormat dtFormat = CommonUtilities
												.getInstance().getDateFormat(
														(AppCompatActivity) getActivity(),
														"DateTime");
										// Falls back to the default format when no "DateTime"
										// format is configured, so format() never runs on null.
										if (dtFormat == null)
											dtFormat = CommonUtilities.getInstance()
													.getDefaultDateFormat();

										purchaseOrderObj.setCreatedDate(dtFormat
												.format(new Date()));
										
										
										
										// The shipment goes from the dealer's own entity to a
										// warehouse; its from-address is the preferred address,
										// else the first one, else null.
										PurchaseOrderShipment poShipment = new PurchaseOrderShipment();
										poShipment.setFromBECode(brobjnew.getCode());
										poShipment.setFromBETypeCode(brobjnew.getTypeCode());
										poShipment.setFromBEName(brobjnew.getName());
										poShipment.setBeTypeCode("warehouse");
										poShipment.setShipmentFromAddress(getPreferredAddr(brobjnew));
										
										purchaseOrderObj.setShipment(poShipment);
										
										// These three values mark the order as an unsubmitted
										// return draft.
										purchaseOrderObj.setStatus("Draft");
										
										purchaseOrderObj.setType("PartsReturn");
										purchaseOrderObj.setRequestType("Return");
										// This serialized order is the domain object the edit
										// screen starts from.
										String jsonRequest = gsonRes.toJson(purchaseOrderObj).toString();
										Intent intent = new Intent();

										// BlueStar clients get the section groups and the domain
										// JSON through the MZDataController singleton instead of
										// an extra. Both values must be stored before
										// startActivity, which reads nothing back.
										if (isBlueStarClient()) {
											intent.setClass(
													(AppCompatActivity) getActivity(),
													PartsReturnsEditActivity.class);
											MZDataController.getInstance()
													.setSectionGroupArr(
															new Gson().toJson(PartsReturnsSpecs
																	.getInstance().partsReturnsSummaryMetaObj
																	.getSectionGroups()));
											MZDataController.getInstance()
													.setDomObjJSonString(jsonRequest);
										} else {
											intent.setClass(
													(AppCompatActivity) getActivity(),
													PartsReturns_template_so.class);
											intent.putExtra("DOMAIN_OBJECT",
													jsonRequest);
										}
										// These extras are shared by both target activities:
										// summary metadata, branding style and the template asset.
										intent.putExtra("META_JSON", new Gson()
												.toJson(PartsReturnsSpecs
														.getInstance().partsReturnsSummaryMetaObj));
										intent.putExtra("BRANDING_JSON", new Gson().toJson(PartsReturnsSpecs
												.getInstance().compStyle));
										intent.putExtra("TEMPLATE_JSON_OBJ",
												CommonUtilities.getInstance()
														.getJsonFromLoaddedAssets(
																(AppCompatActivity) getActivity(),
																"parts_return_template.json"));
										// Tells the target screen that this is a draft, not a
										// fetched record.
										intent.putExtra("IS_NEW", true);
										getActivity().startActivity(intent);
									}
								}
							}
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void OnTaskInProgress(int percentage) {

				}
			};
			// CODE and TYPE_CODE come from the session's business entity, so the fetch returns the
			// logged-in dealer's own entity with its addresses.
			Bundle bndReq = new Bundle();
			bndReq.putString("CODE",CommonUtilities.getInstance()
					.getUserSessionInfo(((AppCompatActivity)getActivity()))
				     .getBusinessEntity().getCode());
			bndReq.putString("TYPE_CODE",CommonUtilities.getInstance()
					.getUserSessionInfo(((AppCompatActivity)getActivity()))
				     .getBusinessEntity().getTypeCode());
			new GetBusinessEntityAsyncPost((AppCompatActivity) getActivity(), bndReq, poNewTaskListener)
					.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
		}
		/**
		 * Builds the draft locally with no network call. The requester and shipment carry only
		 * their type codes, "dealer" and "warehouse", and leave code, name and address unset. The
		 * created date keeps the locale format.
		 */
		private  void launchNewForAdmin(){
			
			String purchaseOrderJson = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "newpartsreturn_domain.json");
			PurchaseOrder purchaseOrderObj = new Gson().fromJson(purchaseOrderJson, PurchaseOrder.class);
			purchaseOrderObj.setCreatedDate(DateFormatManager.getDateFormatForLocale((AppCompatActivity) getActivity()).format(new Date()));

			PurchaseOrderRequester poRequester = new PurchaseOrderRequester();
			poRequester.setBeTypeCode("dealer");
			purchaseOrderObj.setRequester(poRequester);
			
			PurchaseOrderShipment poShipment = new PurchaseOrderShipment();
			poShipment.setBeTypeCode("warehouse");
			purchaseOrderObj.setShipment(poShipment);

			String jsonRequest = new Gson().toJson(purchaseOrderObj).toString();
			Intent intent = new Intent();
			
			if(isBlueStarClient()){
				intent.setClass((AppCompatActivity) getActivity(), PartsReturnsEditActivity.class);
				MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(PartsReturnsSpecs.getInstance().partsReturnsSummaryMetaObj.getSectionGroups()));
				MZDataController.getInstance().setDomObjJSonString(jsonRequest);
			}else{
				intent.setClass((AppCompatActivity) getActivity(), PartsReturns_template_so.class);
				intent.putExtra("DOMAIN_OBJECT", jsonRequest);
			}

			intent.putExtra("META_JSON", new Gson().toJson(PartsReturnsSpecs.getInstance().partsReturnsSummaryMetaObj));
			intent.putExtra("BRANDING_JSON", new Gson().toJson(PartsReturnsSpecs.getInstance().compStyle));
			intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "parts_return_template.json"));
			intent.putExtra("IS_NEW", true);
			getActivity().startActivity(intent);
			
		}

		/**
		 * Starts a draft from a cart pick list. With FEATURE_KCMA_CLIENT the requester is typed
		 * "dealer" and payment is set to "PurchaseOrder"; otherwise the requester takes the
		 * session entity's code and type. No shipment or META_JSON is set here, and the pick list
		 * JSON goes through unchanged as PICK_LIST_JSON.
		 */
		protected void launchNew(String pickListJsonStr) {
			String purchaseOrderJson = CommonUtilities.getInstance()
					.getJsonFromLoaddedAssets(
							(AppCompatActivity) getActivity(),
							"newpartsreturn_domain.json");
			PurchaseOrder purchaseOrderObj = new Gson().fromJson(
					purchaseOrderJson, PurchaseOrder.class);
			PurchaseOrderRequester poRequester = new PurchaseOrderRequester();
			if(AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(),
					"FEATURE_KCMA_CLIENT")){
				poRequester.setBeTypeCode("dealer");
				PurchaseOrderPayment prodPayment = new PurchaseOrderPayment();
				prodPayment.setMethod("PurchaseOrder");
				purchaseOrderObj.setPayment(prodPayment);
			}else
			{
				poRequester.setBeCode(CommonUtilities.getInstance()
						.getUserSessionInfo(((AppCompatActivity) getActivity()))
					     .getBusinessEntity().getCode());
				poRequester.setBeTypeCode(CommonUtilities.getInstance()
						.getUserSessionInfo(((AppCompatActivity) getActivity()))
					     .getBusinessEntity().getTypeCode());
				
			}
			purchaseOrderObj.setRequester(poRequester);

			// Same "DateTime"-or-default formatting as the dealer path.
			SimpleDateFormat dtFormat = CommonUtilities
					.getInstance().getDateFormat(
							(AppCompatActivity) getActivity(), "DateTime");
			if (dtFormat == null)
				dtFormat = CommonUtilities.getInstance().getDefaultDateFormat();

			purchaseOrderObj.setCreatedDate(dtFormat.format(new Date()));

			String jsonRequest = new Gson().toJson(purchaseOrderObj).toString();
			Intent intent = new Intent();

			if (isBlueStarClient()) {
				intent.setClass((AppCompatActivity) getActivity(),
						PartsReturnsEditActivity.class);
				MZDataController.getInstance().setSectionGroupArr(
						new Gson().toJson(PartsReturnsSpecs.getInstance().partsReturnsSummaryMetaObj
										.getSectionGroups()));
				MZDataController.getInstance().setDomObjJSonString(
						jsonRequest);
			} else {
				intent.setClass((AppCompatActivity) getActivity(),
						PartsReturns_template_so.class);
				intent.putExtra("DOMAIN_OBJECT", jsonRequest);
			}
			 
			intent.putExtra("BRANDING_JSON", new Gson().toJson(PartsReturnsSpecs
					.getInstance().compStyle));
			intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance()
					.getJsonFromLoaddedAssets((AppCompatActivity) getActivity(),

							"parts_return_template.json"));
			intent.putExtra("IS_NEW", true);
			intent.putExtra("PICK_LIST_JSON", pickListJsonStr);
			getActivity().startActivity(intent);
		}
		
		@Override
		public void getDetails(HomeList list) {
			// getPartsOrderId returns "" when no master_Id attribute exists, so rows without an id
			// start no request.
			String pickListIdStr = getPartsOrderId(list);
			if (pickListIdStr != null && !pickListIdStr.isEmpty()) {

				// Runs on MizeAsyncTask.THREAD_POOL; the shared PartsOrderDetailsTaskListener
				// field handles the result.
				new PartsReturnsDetailsAsyncPost((AppCompatActivity) getActivity(),
						pickListIdStr, new Bundle(),
						PartsOrderDetailsTaskListener)
						.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
			}
		
		}

		/**
		 * One listener instance serves every getDetails call. On success it opens the first
		 * returned item as an existing record; on a non-success status it shows the meta's
		 * messages in a dialog. Exceptions are only printed.
		 */
		AsyncTaskListener PartsOrderDetailsTaskListener = new AsyncTaskListener() {

			@Override
			public void OnTaskStarted() {

			}

			@Override
			public void OnTaskCompleted(MizeResponse response) {
				Log.e("DONE", String.valueOf(response));
				try {
					if (response != null) {
						if (response.getMeta() != null) {
							Gson gson = new Gson();
							if (response.getMeta().getStatus()
									.equalsIgnoreCase("SUCCESS")) {
								// An empty items list throws at get(0), and the catch block below
								// only prints the stack trace.
								if (response.getItems() != null) {
									String domObjJSon = gson.toJson(response
											.getItems().get(0));
									Intent intent = new Intent();

									if (isBlueStarClient()) {
										intent.setClass(
												(AppCompatActivity) getActivity(),
												PartsReturnsEditActivity.class);
										MZDataController
												.getInstance()
												.setSectionGroupArr(
														new Gson()
																.toJson(PartsReturnsSpecs
																		.getInstance().partsReturnsSummaryMetaObj
																		.getSectionGroups()));
										MZDataController.getInstance()
												.setDomObjJSonString(domObjJSon);
									} else {
										intent.setClass(
												(AppCompatActivity) getActivity(),
												PartsReturns_template_so.class);
										intent.putExtra("DOMAIN_OBJECT",
												domObjJSon);
									}

									intent.putExtra(
											"META_JSON",
											new Gson().toJson(PartsReturnsSpecs
													.getInstance().partsReturnsSummaryMetaObj));
									intent.putExtra("BRANDING_JSON",
											new Gson().toJson(PartsReturnsSpecs
													.getInstance().compStyle));
									intent.putExtra("TEMPLATE_JSON_OBJ",
											CommonUtilities
													.getInstance()
													.getJsonFromLoaddedAssets(
															(AppCompatActivity) getActivity(),
															"parts_return_template.json"));
									// IS_NEW false marks a fetched record. ERR_MAP carries the
									// response's app messages, mapped by the base class's
									// createErrorMsgMap.
									intent.putExtra("IS_NEW", false);
									intent.putExtra("ERR_MAP",
											new Gson().toJson(
													createErrorMsgMap(response
															.getMeta()
															.getAppMessages()))
											);
									// The item JSON is parsed again as a PurchaseOrder only to
									// read its status for STATUS_CODE.
									PurchaseOrder purchaseOrder = new Gson().fromJson(domObjJSon,PurchaseOrder.class);
									intent.putExtra("STATUS_CODE",purchaseOrder.getStatus());
									getActivity().startActivity(intent);
								}
							} else {
								// The meta is serialized back to JSON because handleFailureData
								// parses a Meta from a string.
								handleFailureData(gson.toJson(response.getMeta()));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void OnTaskInProgress(int percentage) {

			}

		};
		
		@Override
		protected void launchGlobalSearch() {
				// SB_RETURNS is passed both as a bundle extra and through the activity's static
				// smartBlockToSearch field, which is set before startActivity.
				Intent intent = new Intent((AppCompatActivity) getActivity(),
						GlobalSearchResultDisplayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("selectedSmartBlock", "SB_RETURNS");
				bundle.putString("type_of_search", "global_search");
				intent.putExtras(bundle); 
				GlobalSearchResultDisplayActivity.smartBlockToSearch = "SB_RETURNS";
				startActivity(intent);
		}

		/**
		 * Replaces the content_frame container with the given fragment through NavigationHandler;
		 * any failure is printed and no navigation happens.
		 */
		public void moveToFragment(Fragment fragmentPressed){
			try {
				NavigationHandler navHandler = NavigationHandler.getInstance();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				navHandler.navigateToFragment(R.id.content_frame, getFragmentManager(), transaction, fragmentPressed);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Inbox rows in this screen offer no per-entity options.
		 */
		@Override
		protected void showEntityOptions(HomeList homeList, int position) {
			
		}


		/**
		 * Returns the value of the first attribute whose name matches "master_Id"
		 * case-insensitively, or "" when attributes are null, empty or lack it.
		 */
		private String getPartsOrderId(HomeList list) {
			if (list.getAttributes() != null && list.getAttributes().length > 0) {
				for (Attributes attribute : list.getAttributes()) {
					if (attribute.getName().equalsIgnoreCase("master_Id")) {
						return attribute.getValue();
					}
				}
			}

			return "";
		}

		/**
		 * Joins the shortDesc of each app message, one per line, and shows an info dialog only
		 * when there is at least one message. For example, messages "A" and "B" give "A\nB\n".
		 * Only JsonSyntaxException is caught.
		 */
		private void handleFailureData(String jsonRes) {

			try {
				String errors = "";
				Gson gson = new Gson();
				Meta meta = gson.fromJson(jsonRes, Meta.class);
				for (int i = 0; i < meta.getAppMessages().size(); i++) {
					errors = errors + meta.getAppMessages().get(i).getShortDesc()
							+ "\n";
				}
				if (meta != null && meta.getAppMessages().size() > 0) {
					CommonUtilities.getInstance().showDialog(
							(AppCompatActivity) getActivity(), null,
							getString(R.string.MSG_INFO), errors,
							getString(R.string.MSG_OK));
				}

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		/**
		 * The checks are separate ifs, so a later match overrides an earlier one: company beats
		 * technician, which beats dealer, and "customer" remains only when no role matches. For
		 * example, a user with both PartsReturn_User_Save and PartsReturn_Save gets "company".
		 */
		private String getGroupName(){
			String name = "customer";
			
			if(CommonUtilities.getInstance().isRoleAvailable("PartsReturn_User_Save", (AppCompatActivity)getActivity())){
				name = "dealer";
			}if(CommonUtilities.getInstance().isRoleAvailable("ServiceCalendarUser_Retrieve", (AppCompatActivity)getActivity())){
				name = "technician";
			}if(CommonUtilities.getInstance().isRoleAvailable("PartsReturn_Save", (AppCompatActivity)getActivity())){
				name = "company"; //Company Admin
			}
			return name;
		}
		/**
		 * 
		 * @param brObj business entity whose addresses are searched
		 * @return preferred address if found else returns first address.
		 */
		private EntityAddress getPreferredAddr(BusinessEntity brObj){
			
			// A null entity or a null or empty address list yields null, which the dealer path
			// then stores as the shipment's from-address.
			if( brObj!=null && brObj.getAddresses()!=null && brObj.getAddresses().size() > 0){
				for (BusinessEntityAddress beAddress : brObj.getAddresses()) {
					// The literal is the receiver, so a null flag never matches and "y" counts as
					// preferred; the first such address wins.
					if ("Y".equalsIgnoreCase(beAddress.getIsPreferred())) {
						return beAddress.getEntityAddress();
					}
				}
				return brObj.getAddresses().get(0).getEntityAddress();
			}
			return null;
		}

	}
