/*
 * Parts-order inbox screen: it works out the user's role group once, can start a new order at once
 * when opened from the cart, and opens existing orders when a card is picked. Every new order
 * starts from the bundled asset "newpartsorder_domain.json", gets its requester, created date and
 * sometimes shipment and payment filled in by role, and is serialized with Gson. The JSON then
 * goes to one of two editor activities. For one editor the domain JSON and section groups travel
 * through the MZDataController singleton; for the other they travel as intent extras. Each path
 * also reads the shared PartsOrderSpecs singleton for the META_JSON and BRANDING_JSON extras.
 */
package com.selvimex.partsorder.fragments;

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
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.common.GetBusinessEntityAsyncPost;
import com.selvimex.components.inbox.MZInboxFragment;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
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
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.partscatalog.R;
import com.selvimex.partsorder.activity.PartsOrderEditActivity;
import com.selvimex.partsorder.activity.PartsOrderGlobalSearchResultsActivity;
import com.selvimex.partsorder.activity.PartsOrder_template_so;
import com.selvimex.partsorder.asynctask.PartsOrderDetailsAsyncPost;
import com.selvimex.partsorder.common.PartsOrderSpecs;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.uimodel.MZMetaSummary;
import com.selvimex.web.MizeAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PartsOrderInboxFragment extends MZInboxFragment
{
	/**
	 * Role group from getGroupName(): one of "customer", "dealer", "technician" or "company".
	 * launchNew() reads it, and only "dealer" and "company" lead to a new order.
	 */
	String userTypeCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Set first, so it is already filled when the FROM_CART branch below calls launchNew().
		userTypeCode = getGroupName ();
		View view = super.onCreateView(inflater, container, savedInstanceState);



		// The cart path runs only when arguments exist and FROM_CART is true. A non-null
		// PICK_LIST_JSON string is trimmed and passed to the cart variant; without it the
		// role-based launchNew() is used.
		if((getArguments () != null)&&getArguments ().containsKey ("FROM_CART")&&getArguments ().getBoolean ("FROM_CART"))
		{
			if((getArguments ().containsKey ("PICK_LIST_JSON"))&&(getArguments ().getString ("PICK_LIST_JSON") != null))
			{
				launchNew(getArguments ().getString ("PICK_LIST_JSON").trim ());
			}
			else
			{
				launchNew ();
			}

		}

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// Hides the inherited global filter icon for this inbox.
		globalFilterIcon.setVisibility(View.GONE);

	}

	/**
	 * Compares userTypeCode ignoring case. A dealer must first fetch its business entity, so its
	 * order is built asynchronously. A company builds its order at once. Customer, technician and
	 * a null value start nothing.
	 */
	@Override
	protected void launchNew()
	{
		if (userTypeCode!=null)
		{
			if(userTypeCode.equalsIgnoreCase("dealer"))
			{
				launchNewForDealer();
			}
			else if(userTypeCode.equalsIgnoreCase("company"))
			{
				launchNewForAdmin ();
			}
		}
	
		
	}

	/**
	 * Asks GetBusinessEntityAsyncPost for the logged-in user's business entity. The order is built
	 * and the editor opened only inside the listener, after the fetch completes with a SUCCESS
	 * status.
	 */
	private void launchNewForDealer()
	{
		AsyncTaskListener bcardReqTaskListener = new AsyncTaskListener()
		{

			@Override
			public void OnTaskStarted() {

			}

			@Override
			public void OnTaskInProgress(int progressValue) {

			}

			@Override
			public void OnTaskCompleted(MizeResponse response) {
				try {
					if ((response != null) && (response.getMeta() != null)) {
						Gson g = new Gson();
						Meta meta = response.getMeta();
						// Status is compared ignoring case; any other status ends the callback
						// without building an order.
						if ((meta.getStatus()).equalsIgnoreCase("SUCCESS")) {

							if (response.getItems() != null) {
								// Only the first returned item is used. Serializing it and parsing
								// it back with Gson turns the untyped item into a typed
								// BusinessEntity.
								Object obj = response.getItems().get(0);
								String BEJsonStr = g.toJson(obj);
								BusinessEntity be = new Gson().fromJson(BEJsonStr, BusinessEntity.class);
								getPreferredAddr(be);


								// The asset template supplies the order's default fields; the
								// steps below overwrite requester, date, shipment, payment and
								// status.
								String domainObj = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(), "newpartsorder_domain.json");
								PurchaseOrder pOrder = new Gson().fromJson(domainObj,PurchaseOrder.class);
								SimpleDateFormat sdf = DateFormatManager.getDateFormatForLocale((AppCompatActivity)getActivity ());
								pOrder.setCreatedDate(sdf.format(new Date()));
								PurchaseOrderRequester requester = new PurchaseOrderRequester();
								requester.setBusinessEntity(be);
								requester.setBeCode(be.getCode());
								requester.setBeName(be.getName());
								// With FEATURE_KCMA_CLIENT the requester type is forced to
								// "dealer" whatever the entity's own type; otherwise the entity's
								// type code is copied.
								if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "FEATURE_KCMA_CLIENT"))
								{

									requester.setBeTypeCode ("dealer");
								}
								else
								{
									requester.setBeTypeCode(be.getTypeCode());
								}
								pOrder.setRequester(requester);

								// When no "DateTime" format is configured, the default format is
								// used so format() below has a formatter to run on.
								SimpleDateFormat dateTimeFormat = CommonUtilities.getInstance().getDateFormat((AppCompatActivity)getActivity(),"DateTime");

								if (dateTimeFormat==null)
									dateTimeFormat = CommonUtilities.getInstance().getDefaultDateFormat();

								pOrder.setCreatedDate(dateTimeFormat.format(new Date()));

								// Shipment and payment both carry the same entity's code, type,
								// name and address from getPreferredAddr. Shipment is billed to
								// "shipper", and the order starts in "Draft" status.
								PurchaseOrderShipment shipment = new PurchaseOrderShipment();
								shipment.setBeCode(be.getCode());
								shipment.setBeTypeCode(be.getTypeCode());
								shipment.setBeName(be.getName());
								shipment.setBusinessEntity(be);
								shipment.setAddress(getPreferredAddr(be));
								shipment.setBillTo("shipper");
								pOrder.setShipment(shipment);
								PurchaseOrderPayment payment = new PurchaseOrderPayment();
								payment.setBeCode(be.getCode());
								payment.setBeTypeCode(be.getTypeCode());
								payment.setBeName(be.getName());
								payment.setBusinessEntity(be);
								payment.setAddress(getPreferredAddr(be));
								pOrder.setPayment(payment);
								pOrder.setStatus("Draft");
								String jsonstr = new Gson().toJson(pOrder).toString();

								Intent intent = new Intent();

								// With isBlueStarClient() true, PartsOrderEditActivity receives
								// the domain JSON and section groups through MZDataController
								// instead of extras. Its meta is read from the offline DB under
								// the storage name plus "_META_JSON"; a storage name "PO" gives
								// the key "PO_META_JSON". The result replaces
								// PartsOrderSpecs.purchaseOrderSummaryMetaObj, so META_JSON below
								// carries the DB copy. Otherwise PartsOrder_template_so gets the
								// order as DOMAIN_OBJECT and the meta already held in
								// PartsOrderSpecs.
								if (isBlueStarClient ()) {
									intent.setClass((AppCompatActivity)getActivity (), PartsOrderEditActivity.class);

									String metaStorageName = Utils.getInstance ().getMetaStorageName ((AppCompatActivity)getActivity (), "PURCHASE_ORDER");
									metaStorageName = metaStorageName + "_META_JSON";
									 /* fetching Meta Json From Data Base*/
									String metaJSONStr = new OfflineDataHelper ().getEntityFromDB ((AppCompatActivity)getActivity (),metaStorageName);
									PartsOrderSpecs.getInstance ().purchaseOrderSummaryMetaObj = g.fromJson(metaJSONStr, MZMetaSummary.class);

									MZDataController.getInstance ().setSectionGroupArr (new Gson().toJson( PartsOrderSpecs.getInstance ().purchaseOrderSummaryMetaObj.getSectionGroups ()));

									MZDataController.getInstance ().setDomObjJSonString (jsonstr);
								}
								else {
									intent.setClass((AppCompatActivity)getActivity (), PartsOrder_template_so.class);
									intent.putExtra("DOMAIN_OBJECT", jsonstr);

								}
								// Both extras serialize shared singleton state, so they hold
								// whatever PartsOrderSpecs has at this moment.
								intent.putExtra("META_JSON", new Gson().toJson(PartsOrderSpecs.getInstance().purchaseOrderSummaryMetaObj));
								intent.putExtra("BRANDING_JSON", new Gson().toJson(PartsOrderSpecs.getInstance().compStyle));

								String jsonTemplate = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "purchase_order_template.json");
								intent.putExtra("TEMPLATE_JSON_OBJ", jsonTemplate);

								// IS_NEW true marks a fresh draft; the details path sends false
								// for an existing order.
								intent.putExtra("IS_NEW", true);

								getActivity().startActivity(intent);
							}
						}
					}
				} catch (Exception e) {

				}


			}


		};

		// CODE and TYPE_CODE come from the session's business entity and tell the task which
		// entity to fetch.
		Bundle extras = new Bundle ();
		extras.putString ("CODE", CommonUtilities.getInstance().getUserSessionInfo ((AppCompatActivity)getActivity ()).getBusinessEntity ().getCode ());
		extras.putString ("TYPE_CODE", CommonUtilities.getInstance().getUserSessionInfo ((AppCompatActivity)getActivity ()).getBusinessEntity ().getTypeCode ());
		// execute the async task to get the business entity details

		GetBusinessEntityAsyncPost getEntityAsycntskObjc= new GetBusinessEntityAsyncPost((AppCompatActivity)getActivity (), extras, bcardReqTaskListener);
		// THREAD_POOL_EXECUTOR lets this AsyncTask run in parallel instead of queueing behind
		// others on the default serial executor.
		getEntityAsycntskObjc.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Company users skip the entity fetch. The requester gets only the type "dealer", with no code
	 * or name, and shipment and payment are left as the template has them. Editor routing then
	 * matches the dealer path.
	 */
	private void launchNewForAdmin()
	{
		String domainObj = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(), "newpartsorder_domain.json");
		PurchaseOrder pOrder = new Gson().fromJson(domainObj,PurchaseOrder.class);
		PurchaseOrderRequester requester = new PurchaseOrderRequester();
		requester.setBeTypeCode ("dealer");
		pOrder.setRequester(requester);


		SimpleDateFormat dateTimeFormat = CommonUtilities.getInstance().getDateFormat((AppCompatActivity)getActivity(),"DateTime");

		if (dateTimeFormat==null)
			dateTimeFormat = CommonUtilities.getInstance().getDefaultDateFormat();

		pOrder.setCreatedDate(dateTimeFormat.format(new Date()));

		String jsonstr = new Gson().toJson(pOrder).toString();

		Intent intent = new Intent();
		if (isBlueStarClient ()) {
			intent.setClass((AppCompatActivity)getActivity (), PartsOrderEditActivity.class);

			String metaStorageName = Utils.getInstance ().getMetaStorageName ((AppCompatActivity)getActivity (), "PURCHASE_ORDER");
			metaStorageName = metaStorageName + "_META_JSON";
			 /* fetching Meta Json From Data Base*/
			String metaJSONStr = new OfflineDataHelper ().getEntityFromDB ((AppCompatActivity)getActivity (),metaStorageName);
			PartsOrderSpecs.getInstance ().purchaseOrderSummaryMetaObj =new Gson ().fromJson(metaJSONStr, MZMetaSummary.class);

			MZDataController.getInstance ().setSectionGroupArr (new Gson().toJson( PartsOrderSpecs.getInstance ().purchaseOrderSummaryMetaObj.getSectionGroups ()));

			MZDataController.getInstance ().setDomObjJSonString (jsonstr);
		}
		else {
			intent.setClass((AppCompatActivity)getActivity (), PartsOrder_template_so.class);
			intent.putExtra("DOMAIN_OBJECT", jsonstr);

		}
		intent.putExtra("META_JSON", new Gson().toJson(PartsOrderSpecs.getInstance().purchaseOrderSummaryMetaObj));
		intent.putExtra("BRANDING_JSON", new Gson().toJson(PartsOrderSpecs.getInstance().compStyle));

		String jsonTemplate = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "purchase_order_template.json");
		intent.putExtra("TEMPLATE_JSON_OBJ", jsonTemplate);


		intent.putExtra("IS_NEW", true);

		getActivity().startActivity(intent);
	}


	/**
	 * Cart variant of new-order creation. It uses no userTypeCode check and forwards the pick list
	 * and a FROM_CART flag to the editor.
	 */
	protected void launchNew(String pickListJson)
	{
		String domainObj = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(), "newpartsorder_domain.json");
		PurchaseOrder pOrder = new Gson().fromJson(domainObj,PurchaseOrder.class);
		PurchaseOrderRequester requester = new PurchaseOrderRequester();
		// With FEATURE_KCMA_CLIENT the requester is typed "dealer" and a payment with method
		// "PurchaseOrder" replaces the template's payment. Otherwise the requester takes code and
		// type from the session's business entity.
		if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "FEATURE_KCMA_CLIENT"))
		{
			requester.setBeTypeCode ("dealer");
			PurchaseOrderPayment purchaseOrderPayment = new PurchaseOrderPayment();
			purchaseOrderPayment.setMethod("PurchaseOrder");
			pOrder.setPayment(purchaseOrderPayment);

		}
		else
		{
			requester.setBeCode(CommonUtilities.getInstance ().getUserSessionInfo ((AppCompatActivity)getActivity ()).getBusinessEntity ().getCode ());
			requester.setBeTypeCode (CommonUtilities.getInstance ().getUserSessionInfo ((AppCompatActivity)getActivity ()).getBusinessEntity ().getTypeCode ());
		}
		pOrder.setRequester(requester);


		SimpleDateFormat dateTimeFormat = CommonUtilities.getInstance().getDateFormat((AppCompatActivity)getActivity(),"DateTime");

		if (dateTimeFormat==null)
			dateTimeFormat = CommonUtilities.getInstance().getDefaultDateFormat();

		pOrder.setCreatedDate(dateTimeFormat.format(new Date()));

		String jsonstr = new Gson().toJson(pOrder).toString();

		Intent intent = new Intent();
		if (isBlueStarClient ()) {
			intent.setClass((AppCompatActivity)getActivity (), PartsOrderEditActivity.class);

			String metaStorageName = Utils.getInstance ().getMetaStorageName ((AppCompatActivity)getActivity (), "PURCHASE_ORDER");
			metaStorageName = metaStorageName + "_META_JSON";
			 /* fetching Meta Json From Data Base*/
			String metaJSONStr = new OfflineDataHelper ().getEntityFromDB ((AppCompatActivity)getActivity (),metaStorageName);
			PartsOrderSpecs.getInstance ().purchaseOrderSummaryMetaObj =new Gson ().fromJson(metaJSONStr, MZMetaSummary.class);

			MZDataController.getInstance ().setSectionGroupArr (new Gson().toJson( PartsOrderSpecs.getInstance ().purchaseOrderSummaryMetaObj.getSectionGroups ()));

			MZDataController.getInstance ().setDomObjJSonString (jsonstr);
		}
		else {
			intent.setClass((AppCompatActivity)getActivity (), PartsOrder_template_so.class);
			intent.putExtra("DOMAIN_OBJECT", jsonstr);

		}
		intent.putExtra("META_JSON", new Gson().toJson(PartsOrderSpecs.getInstance().purchaseOrderSummaryMetaObj));
		intent.putExtra("BRANDING_JSON", new Gson().toJson(PartsOrderSpecs.getInstance().compStyle));

		String jsonTemplate = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "purchase_order_template.json");
		intent.putExtra("TEMPLATE_JSON_OBJ", jsonTemplate);


		intent.putExtra("IS_NEW", true);

		// PICK_LIST_JSON passes through unchanged apart from the trim done in onCreateView.
		intent.putExtra("PICK_LIST_JSON", pickListJson);
		intent.putExtra("FROM_CART", true);

		getActivity().startActivity(intent);
	}


	/**
	 * Left empty, so parts-order cards offer no per-entity options here.
	 */
	@Override
	protected void showEntityOptions(HomeList homeList, int layoutPos)
	{

	}

	/**
	 * Opens an existing order. The id comes from the card's "master_Id" attribute, and the service
	 * URL from the first card display format. PartsOrderDetailsAsyncPost does the fetch, and
	 * PartsOrderDetailsTaskListener opens the editor with the result.
	 */
	@Override
	public void getDetails(HomeList selectedList)
	{
		// getPartsOrderId returns an empty string, not null, when no attribute matches, so the
		// request below still runs, with an empty id.
		String masterId = getPartsOrderId (selectedList);
		String formURL = null;
		Bundle extrasToSend = new Bundle();

		// Only index 0 of the card display formats is read.
		formURL = inboxCardObject.getCardDisplayFormat()[0].getFormDetailsURL();
		extrasToSend.putString("SERVICE_URL", formURL);
		if(masterId!=null)
		{
			new PartsOrderDetailsAsyncPost ((AppCompatActivity) getActivity (),masterId,extrasToSend, PartsOrderDetailsTaskListener).executeOnExecutor (MizeAsyncTask.THREAD_POOL);
		}
	}

	@Override
	protected void launchGlobalSearch()
	{
		// Without ENABLE_GLOBAL_SEARCH_IN_SB, a parts-order search screen opens and receives the
		// whole inbox card as INBOX_JSON. With the feature, the shared global search screen opens,
		// limited to the SB_PARTS_ORDER smart block.
		if (!AccessControlManager.getInstance ().isFeatureIncluded ((AppCompatActivity)getActivity (), "ENABLE_GLOBAL_SEARCH_IN_SB"))
		{
			Intent intent = new Intent((AppCompatActivity)getActivity(),PartsOrderGlobalSearchResultsActivity.class);

			Bundle b = new Bundle();			
			b.putString("type_of_search", "global_search");
			b.putString("entityName", "PurchaseOrder");
			b.putString("sb_name", "Parts Order");
			b.putString("INBOX_JSON", new Gson().toJson(inboxCardObject));

			intent.putExtras(b);
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent((AppCompatActivity)getActivity(), GlobalSearchResultDisplayActivity.class);
			Bundle b = new Bundle ();
			b.putString ("selectedSmartBlock","SB_PARTS_ORDER");
			b.putString ("type_of_search", "global_search");
			intent.putExtras(b);
			// The smart block is passed twice: as an extra and on a static field of the target
			// activity, which is set before the activity starts.
			GlobalSearchResultDisplayActivity.smartBlockToSearch = "SB_PARTS_ORDER";
			startActivity(intent);
		}

	}

	/**
	 * Swaps the given fragment into R.id.content_frame through NavigationHandler. Any exception is
	 * printed, not thrown.
	 */
	public void moveToFragment(Fragment partsOrderTemplateFragment)
	{
		Fragment fragment = partsOrderTemplateFragment;
		try
		{
			NavigationHandler navHnadler = NavigationHandler.getInstance ();
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			navHnadler.navigateToFragment(R.id.content_frame,getFragmentManager(),fragmentTransaction,fragment);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Scans the attributes in order and returns the value of the first one named "master_Id",
	 * ignoring case. A null attribute array or no match gives "".
	 */
	private String getPartsOrderId(HomeList homeList)
	{
		if(homeList.getAttributes() != null)
		{
			Attributes[] attributes = homeList.getAttributes();
			for(Attributes attribute : attributes)
			{
				if(attribute.getName().equalsIgnoreCase("master_Id"))
					return attribute.getValue();
			}
		}
		return "";
	}


	/**
	 * Handles the detail fetch. On SUCCESS the first item's JSON becomes the domain object and is
	 * routed to the same two editors as a new order. It differs in three ways: IS_NEW false, an
	 * ERR_MAP built from the response's app messages, and a STATUS_CODE taken from the order. Any
	 * other status goes to handleFailureData.
	 */
	AsyncTaskListener PartsOrderDetailsTaskListener = new AsyncTaskListener() {

		@Override
		public void OnTaskStarted() {

		}

		@Override
		public void OnTaskInProgress(int progressValue) {

		}

		@Override
		public void OnTaskCompleted(MizeResponse response) {
			// Logs the response at error level under the tag "DONE", even when it is null.
			Log.e ("DONE", String.valueOf(response));
			try
			{
				if((response != null)&&(response.getMeta() != null))
				{
					Gson g = new Gson();
					Meta meta = response.getMeta();
					if((meta.getStatus()).equalsIgnoreCase("SUCCESS"))
					{

						if(response.getItems() != null)
						{
							Object obj = response.getItems().get(0);
							String jsonstr = g.toJson(obj);

							Intent intent = new Intent();
							if (isBlueStarClient ()) {
								intent.setClass((AppCompatActivity)getActivity (), PartsOrderEditActivity.class);

								String metaStorageName = Utils.getInstance ().getMetaStorageName ((AppCompatActivity)getActivity (), "PURCHASE_ORDER");
								metaStorageName = metaStorageName + "_META_JSON";
							 /* fetching Meta Json From Data Base*/
								String metaJSONStr = new OfflineDataHelper ().getEntityFromDB ((AppCompatActivity)getActivity (),metaStorageName);
								PartsOrderSpecs.getInstance ().purchaseOrderSummaryMetaObj =new Gson ().fromJson(metaJSONStr, MZMetaSummary.class);

								MZDataController.getInstance ().setSectionGroupArr (new Gson().toJson( PartsOrderSpecs.getInstance ().purchaseOrderSummaryMetaObj.getSectionGroups ()));

								MZDataController.getInstance ().setDomObjJSonString (jsonstr);
							}
							else {
								intent.setClass((AppCompatActivity)getActivity (), PartsOrder_template_so.class);
								intent.putExtra("DOMAIN_OBJECT", jsonstr);


							}
							intent.putExtra("META_JSON", new Gson().toJson(PartsOrderSpecs.getInstance().purchaseOrderSummaryMetaObj));
							intent.putExtra("BRANDING_JSON", new Gson().toJson(PartsOrderSpecs.getInstance().compStyle));

							String jsonTemplate = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(),"purchase_order_template.json");
							intent.putExtra("TEMPLATE_JSON_OBJ",jsonTemplate);

							intent.putExtra("IS_NEW", false);

							// The app messages are sent even on a successful fetch, so the editor
							// receives them along with the order.
							intent.putExtra("ERR_MAP", new Gson().toJson(createErrorMsgMap(meta.getAppMessages())));
							// The same JSON is parsed back into a PurchaseOrder only to read its
							// status for STATUS_CODE.
							PurchaseOrder pOrder = new Gson().fromJson(jsonstr,PurchaseOrder.class);
							String statusCode = pOrder.getStatus();
							intent.putExtra("STATUS_CODE", statusCode);
							getActivity().startActivity(intent);
						}
					}
					else
					{
						// The meta is serialized here and parsed again inside handleFailureData.
						handleFailureData(g.toJson(response.getMeta()));
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

	};

	/**
	 * Joins each app message's shortDesc with a trailing newline, so messages "A" and "B" give
	 * "A\nB\n". An info dialog with an OK button is shown only when at least one message exists.
	 * Only JsonSyntaxException is caught.
	 */
	private void handleFailureData(String responseData)
	{
		try
		{
			Gson g = new Gson();
			Meta meta = g.fromJson(responseData, Meta.class);
			String errMsgStr = new String();
			for(int i = 0; i < meta.getAppMessages().size(); i++)
			{
				errMsgStr = errMsgStr + meta.getAppMessages().get(i).getShortDesc() + "\n";
			}
			if((meta != null))
			{
				if(meta.getAppMessages().size() > 0)
				{
					CommonUtilities.getInstance ().showDialog ((AppCompatActivity)getActivity (), null, getString (R.string.MSG_INFO), errMsgStr, getString (R.string.MSG_OK));
				}
			}
		}
		catch(JsonSyntaxException e)
		{
			e.printStackTrace();
		}

	}

	// The last matching role wins, so later checks take precedence.
	private String getGroupName()
	{
		// "customer" is the result when no role matches. A user holding both
		// PurchaseOrder_User_Save and PurchaseOrder_Save ends up as "company", because that check
		// runs last.
		String groupName = "customer";
		 if(CommonUtilities.getInstance ().isRoleAvailable ("PurchaseOrder_Customer_Save", (AppCompatActivity)getActivity ()))
		{

			groupName = "customer";
		}

		if(CommonUtilities.getInstance ().isRoleAvailable ("PurchaseOrder_User_Save", (AppCompatActivity)getActivity ()))
		{

			groupName =  "dealer";
		}
		if(CommonUtilities.getInstance ().isRoleAvailable ("ServiceCalendarUser_Retrieve", (AppCompatActivity)getActivity ()))
		{

			groupName =  "technician";
		}
		if(CommonUtilities.getInstance ().isRoleAvailable ("PurchaseOrder_Save", (AppCompatActivity)getActivity ()))
		{

			groupName =  "company";
		}


		return groupName;
	}


	/**
	 * Returns the first address whose isPreferred is "Y", ignoring case; calling equalsIgnoreCase
	 * on the literal also copes with a null flag. With no preferred address, the first address is
	 * returned. A null entity or an empty address list gives null.
	 */
	private EntityAddress getPreferredAddr(BusinessEntity businessEntity)
	{
		EntityAddress entityAddress =null;
		if(businessEntity!=null)
		{
			if(businessEntity.getAddresses()!=null && businessEntity.getAddresses().size ()>0)
			{
				int noOfAdds = businessEntity.getAddresses().size ();
				for (int i=0;i<noOfAdds;i++)
				{
					BusinessEntityAddress businessEntityAddress = businessEntity.getAddresses().get(i);
					if("Y".equalsIgnoreCase (businessEntityAddress.getIsPreferred()))
					{
						return businessEntityAddress.getEntityAddress();
					}
				}
				// Fallback when no address is marked preferred: the first address in the list.
				entityAddress =  businessEntity.getAddresses().get(0).getEntityAddress();
			}
		}
		return entityAddress;
	}

}
