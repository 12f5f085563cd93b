/*
 * Shows one customer's summary screen, made of three parts: a preview card of business-entity
 * fields, an expandable list of sections that open detail fragments, and a grid of items that
 * opens searches. onCreateView reads the customer reference and id from the arguments and parses
 * the bundled panel JSON. It then starts the customer-details request and loads the grid, either
 * from an Elasticsearch panel record or from a local file keyed by tenant. A successful details
 * response stores the BusinessEntity on Customer360ViewActivity and only then starts two chains,
 * one for contacts and one for products. Each chain fetches result attributes and then runs a
 * search, and writes its count and list back to that activity. Grid items pass an access-control
 * filter before display, except when a tenant-specific local grid is found.
 */
package com.selvimex.customer360.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.attributes.Attributes;
import com.attributes.AttributesListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.lookupsearch.LookupTabItem;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.common.MZSearchRequest;
import com.selvimex.components.globalsearch.MZGlobalSearchActivity;
import com.selvimex.customer360.R;
import com.selvimex.customer360.activity.Customer360ViewActivity;
import com.selvimex.customer360.asynctask.ContactDetailsTask;
import com.selvimex.customer360.asynctask.ContactDetailsTaskListener;
import com.selvimex.customer360.asynctask.CustomerInformationServicePolicyAsyncTaskPost;
import com.selvimex.customer360.common.Customer360GridAdapter;
import com.selvimex.customer360.common.CustomerPanelCardItem;
import com.selvimex.customer360.common.CustomerPanelGridItem;
import com.selvimex.customer360.common.CustomerPreviewCardAdapter;
import com.selvimex.customer360.common.ExpandableListAdapter;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResultDefinition;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.businessentity.BusinessEntityBrand;
import com.selvimex.domain.businessentity.BusinessEntityContact;
import com.selvimex.domain.businessentity.BusinessEntityIntl;
import com.selvimex.domain.common.EntityContact;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.product.ProductSerial;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;
import com.selvimex.domain.savedsearchdetail.SavedSearchDetailItem;
import com.selvimex.domain.savedsearchdetail.SearchEntityDefn;
import com.selvimex.elasticsearch.ElasticRespListener;
import com.selvimex.elasticsearch.ElasticSearchHandler;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.web.MizeAsyncTask;
import com.selvimex.widget.MZVerticalExpandableListView;
import com.selvimex.widget.MZVerticalGridview;
import com.selvimex.widget.MZVerticalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Customer360ViewFragment extends Fragment {
	
	
	ExpandableListAdapter listAdapter;
	MZVerticalExpandableListView expListView;
	MZVerticalListView cardListView;
	/**
	 * Group headers in display order; their positions 0 to 4 are the values goToParentFragments
	 * switches on when a group is tapped.
	 */
	public List<String> listDataHeader;
	/**
	 * Child rows keyed by header text, so two headers with the same text would share one entry.
	 */
	HashMap<String, List<String>> listDataChild;
	Bundle bundle;
	/**
	 * Static handle on the current fragment, set in onCreateView and cleared in onDestroy only
	 * while it still points at this instance.
	 */
	public static Customer360ViewFragment instance;
	/**
	 * Read from the CUSTOMER_REF and CUSTOMER_ID arguments and left null when there are none. The
	 * id drives the details request; the contact and product searches take the reference from the
	 * activity instead.
	 */
	String customerReference,customerId;
	MZVerticalGridview countsGridView;
	Customer360GridAdapter gridAdapter;
	TextView CustomerNoTxt;
	Typeface typeFace;
	/**
	 * Parsed customerpanelgrid.json, the source of the default CustomerPanelGrid list and of the
	 * CustomerPanelCardList template read after customer details arrive.
	 */
	JSONObject grdJson;
	//keys
	final int PARENT_POSITION_BUSINESS_ENTITY_NAME_INFO = -1;
	/**
	 * Group positions in the expandable list, matching the order in which prepareListData adds
	 * headers.
	 */
	final int PARENT_POSITION_ADDRESS_INFO = 0;
	final int PARENT_POSITION_CONTACT_INFO = 1;
	final int PARENT_POSITION_PRODUCTS = 2;
	final int PARENT_POSITION_COMMENTS_INFO = 3;
	final int PARENT_POSITION_ATTACHMENTS_INFO = 4;
	final int PARENT_POSITION_RELATED_INFO = 5;

	/**
	 * Every grid item from the chosen source, before any access filtering.
	 */
	ArrayList<CustomerPanelGridItem> customer360GridList =  new ArrayList<>();
	/**
	 * Card rows, rebuilt from the CustomerPanelCardList template on each successful details
	 * response.
	 */
	ArrayList<CustomerPanelCardItem> previewCardArrayList = new ArrayList<>();
	CustomerPreviewCardAdapter previewCardAdapter;
	/**
	 * Entity parsed from the first item of the details response; it stays null until that response
	 * arrives.
	 */
	BusinessEntity businessEntityObj;
	/**
	 * The list actually bound to the grid adapter. A tap's position indexes this list, so it must
	 * always be the same list that was handed to the adapter.
	 */
	ArrayList<CustomerPanelGridItem> filteredGridList = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.customer360_view_fragment, container, false);
		instance = this;
		typeFace = Typeface.createFromAsset(Customer360ViewActivity.getInstance().getAssets(), "fonts/ccmize.ttf");
		// The activity's shared back view shows a cross icon, and tapping it finishes the whole
		// activity rather than popping this fragment.
		Customer360ViewActivity.text_back_arrow_img.setText(Customer360ViewActivity.getInstance().getResources().getString(R.string.cross_icon));
		Customer360ViewActivity.text_back_arrow_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Customer360ViewActivity.getInstance().finish();
			}
		});
		bundle = getArguments();
		// Without arguments both keys stay null, and the header text is set to null.
		if (bundle != null) {
			customerReference = bundle.getString("CUSTOMER_REF");
			customerId = bundle.getString("CUSTOMER_ID");
		}
		CustomerNoTxt = (TextView) view.findViewById(R.id.CustomerNoTxt);
		CustomerNoTxt.setText(customerReference);
		expListView = (MZVerticalExpandableListView) view.findViewById(R.id.cust_info_lv_exp);
		cardListView = (MZVerticalListView) view.findViewById(R.id.cardListView);


		// Headers and the child map must exist before the adapter is built on them.
		prepareListData();
		
		listAdapter = new ExpandableListAdapter((AppCompatActivity) getActivity(), listDataHeader, listDataChild);
		expListView.setAdapter(listAdapter);
		
		// Returning false keeps the list's default expand and collapse handling after navigation
		// has started.
		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				goToParentFragments(groupPosition);
				return false;
			}
		});
		
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				goToChildFragments(childPosition);
				return false;
			}

			
		});

		countsGridView = (MZVerticalGridview) view.findViewById(R.id.countsGridView);
		String strJson = CommonUtilities.getInstance().getJsonFromLoaddedAssets(Customer360ViewActivity.getInstance(),"customerpanelgrid.json");
		try{
			// grdJson must be set before getCustomerDetails, because that request's completion
			// callback reads CustomerPanelCardList from it. Any failure in this block, such as a
			// missing asset key, is only logged.
			grdJson = new JSONObject(strJson);
			getCustomerDetails();

			// The default grid is loaded before the Elasticsearch call so that its callback always
			// has a list to fall back on.
			customer360GridList = new Gson().fromJson(grdJson.getJSONArray("CustomerPanelGrid").toString(), new TypeToken<List<CustomerPanelGridItem>>() {
			}.getType());
			customerPanelElasticSearch();
		}catch (Exception e){
			Log.e("in exception "," e "+e.getMessage());
		}
        
		countsGridView.setOnItemClickListener( new  AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v,
					final int position, long id){
				// The position refers to filteredGridList, the adapter's list. Items whose
				// isSBExist is false ignore the tap.
				if(filteredGridList != null){
					CustomerPanelGridItem selectedItem = filteredGridList.get(position);
					if(selectedItem.isSBExist()){
						launchSelectedSB(selectedItem);
					}
				}
			}
		});
		
		// Back-key handling is attached to the root view before it is returned.
		addBackKeyListener(view);
		cardListView.setExpanded(true);
		expListView.setExpanded(true);
		countsGridView.setExpanded(true);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clear the static reference only if it still points here, since a newer fragment may
		// already have replaced it.
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Loads the grid. When the Elasticsearch properties file yields entries, it queries that index
	 * and filters the result; otherwise it reads customergrid.json and picks the grid for the
	 * session tenant and the user's group.
	 */
	private void customerPanelElasticSearch() {
		//For Elastic URL
		Properties properties = CommonUtilities.getInstance().getServiceProperties(Customer360ViewActivity.getInstance(),"elasticsearch_details_customer_360.properties");
		if (properties != null && properties.size() > 0){
			String url = properties.getProperty("LT_URL");
			String index = properties.getProperty("NAV_MENU_INDEX");
			String type = properties.getProperty("NAV_MENU_TYPE");
			// The endpoint is LT_URL/NAV_MENU_INDEX/NAV_MENU_TYPE, for example base/idx/typ.
			// Because of string concatenation, a missing property shows up as the text null in the
			// path.
			url = url+"/"+index+"/"+type;

			//For Elastic search username and password
			String userName=properties.getProperty("ELASTIC_API_USERNAME");
			String password=properties.getProperty("ELASTIC_API_PASSWORD");

			Map<String, String> params = new HashMap<String, String>();
			// The tenant id from CommonUtilities is the only request parameter.
			params.put("tenantId", String.valueOf(CommonUtilities.getInstance().getTenantId(Customer360ViewActivity.getInstance())));

			ElasticRespListener eListner = new ElasticRespListener() {

				@Override
				public void OnTaskStarted() {

				}

				@Override
				public void OnTaskInProgress(int secondsElapsed) {

				}

				@Override
				public void OnTaskCompleted(String response) {
					// The panel record's grid replaces the default one; without it the default stays.
					try {
						// The path hits.hits[0]._source.CustomerPanelGrid must exist at every
						// step; a missing step throws JSONException.
						JSONObject source = new JSONObject(response).getJSONObject("hits").getJSONArray("hits").getJSONObject(0).getJSONObject("_source");
						customer360GridList = new Gson().fromJson(source.getJSONArray("CustomerPanelGrid").toString(), new TypeToken<List<CustomerPanelGridItem>>() {
						}.getType());
					} catch (Exception e) {
						Log.e("in exception ", " e " + e.getMessage());
					}
					// This runs after the try in every case, so the grid is always rebound. It
					// uses either the panel list or the default from onCreateView, passed through
					// the access filter.
					filteredGridList = getFilteredList(customer360GridList);
					gridAdapter = new Customer360GridAdapter(Customer360ViewActivity.getInstance(), filteredGridList, customerReference);
					countsGridView.setAdapter(gridAdapter);
				}
			};
			ElasticSearchHandler.getInstance().getData(Customer360ViewActivity.getInstance(),url,"search",false,-1,userName,password,params,eListner);
		}else{
			// Local fallback, used when the Elasticsearch properties are missing or empty.
			String strJsonLocal = CommonUtilities.getInstance().getJsonFromLoaddedAssets(Customer360ViewActivity.getInstance(),"customergrid.json");
			try{
				JSONObject jSonLocal = new JSONObject(strJsonLocal);
				// getJSONArray throws when the key is absent, so a file without
				// customer360PanelGridItems ends in the catch below. The else branch handles only
				// an empty array.
				if(jSonLocal.getJSONArray("customer360PanelGridItems") != null && jSonLocal.getJSONArray("customer360PanelGridItems").length() >0){
					JSONArray customer360PanelGridItemsArr = jSonLocal.getJSONArray("customer360PanelGridItems");
					boolean isTenantPresent = false;
					if(customer360PanelGridItemsArr != null && customer360PanelGridItemsArr.length() >0 ){
						int len = customer360PanelGridItemsArr.length();
						for(int i=0; i<len; i++){
							// An entry matches when its tenantCode equals the session tenant code
							// ignoring case, so abc matches ABC. The session info, its tenant and
							// the tenant code are all checked for null first.
							if(customer360PanelGridItemsArr.getJSONObject(i) != null && customer360PanelGridItemsArr.getJSONObject(i).getString("tenantCode") != null &&
									CommonUtilities.getInstance().getUserSessionInfo(Customer360ViewActivity.getInstance()) != null && CommonUtilities.getInstance().getUserSessionInfo(Customer360ViewActivity.getInstance()).getTenant() != null &&
									CommonUtilities.getInstance().getUserSessionInfo(Customer360ViewActivity.getInstance()).getTenant().getCode() != null){
								if(customer360PanelGridItemsArr.getJSONObject(i).getString("tenantCode").equalsIgnoreCase(CommonUtilities.getInstance().getUserSessionInfo(Customer360ViewActivity.getInstance()).getTenant().getCode())){
									isTenantPresent = true;
									if(customer360PanelGridItemsArr.getJSONObject(i).getJSONObject("CustomerPanelGrid") != null){
										JSONObject customerPanelObj = customer360PanelGridItemsArr.getJSONObject(i).getJSONObject("CustomerPanelGrid");
										// Inside the matched tenant entry, the grid array is
										// chosen by using the user's group name as the key.
										JSONArray customerPanelArr = customerPanelObj.getJSONArray(CommonUtilities.getInstance().getGroupName(Customer360ViewActivity.getInstance()));
										if(customerPanelArr != null){
											customer360GridList = new Gson().fromJson(customerPanelArr.toString(), new TypeToken<List<CustomerPanelGridItem>>() {
											}.getType());
											// A tenant-specific grid is shown without the access
											// filter. The break keeps the first matching entry.
											filteredGridList = customer360GridList;
											break;
										}
									}
								}
							}
						}
					}
					// No entry for this tenant, so the bundled default grid is used, filtered by
					// access control.
					if(!isTenantPresent){
						customer360GridList = new Gson().fromJson(grdJson.getJSONArray("CustomerPanelGrid").toString(), new TypeToken<List<CustomerPanelGridItem>>() {
						}.getType());
						filteredGridList = getFilteredList(customer360GridList);
					}
				}else{
					customer360GridList = new Gson().fromJson(grdJson.getJSONArray("CustomerPanelGrid").toString(), new TypeToken<List<CustomerPanelGridItem>>() {
					}.getType());
					filteredGridList = getFilteredList(customer360GridList);
					gridAdapter = new Customer360GridAdapter(Customer360ViewActivity.getInstance(),filteredGridList,customerReference);
					countsGridView.setAdapter(gridAdapter);
				}
				// Binds whichever list the branches above chose.
				gridAdapter = new Customer360GridAdapter(Customer360ViewActivity.getInstance(),filteredGridList,customerReference);
				countsGridView.setAdapter(gridAdapter);

			}catch (Exception e){
				Log.e("in exception "," e "+e.getMessage());
			}
		}
	}

	/**
	 * Builds the search request and card format for the item's ACL code and entity name, passing
	 * this customer's reference. It then opens the global search screen with a lookup tab item
	 * flagged to hide search.
	 */
	private void launchSelectedSB(CustomerPanelGridItem selectedItem) {
		selectedItem.getItemAclCode();
		String entityName = selectedItem.getItemEntityName();
		Bundle bundle = MZSearchRequest.getInstance().getSearchReqAndCardFormatData((AppCompatActivity) getActivity(), selectedItem.getItemAclCode(),entityName,customerReference, false);
		Intent searchIntent = new Intent((AppCompatActivity)getActivity(),MZGlobalSearchActivity.class);
		bundle.putString("type_of_search","global_search");
		bundle.putString("entityName",entityName);
		LookupTabItem lookupTabItem = new LookupTabItem();
		lookupTabItem.setHideSearch(true);
		String lookupTabItemStr = new Gson().toJson(lookupTabItem);
		bundle.putString("SELECTED_LOOKUP_TAB_ITEM",lookupTabItemStr);
		bundle.putString("sb_name", selectedItem.getItemDefaultLabel());
		// sb_name carries the item's display label and launch_sb_name its ACL code, so the search
		// screen receives both.
		bundle.putString("launch_sb_name", selectedItem.getItemAclCode());
		searchIntent.putExtras(bundle);
		Customer360ViewActivity.getInstance().startActivity(searchIntent);
	}

	/**
	 * Receives attribute definitions for Related_Contact and forwards the resolved result
	 * attributes to getContactDetails. Only SUCCESS responses go on, and only the first item is
	 * read, so such a response must carry at least one item.
	 */
	AttributesListener contactAttributesListener = new AttributesListener() {

		@Override
		public void onAttributesTaskStarted() {

		}

		@Override
		public void onAttributesTaskCompleted(MizeResponse mizeResponse) {
			if (mizeResponse != null) {
				if (mizeResponse.getItems() != null) {
					Gson gson = new Gson();
					String json = gson.toJson(mizeResponse.getItems());

					if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
						SavedSearchDetailItem[] savedSearchDetailArr = gson.fromJson(json, SavedSearchDetailItem[].class);
						// Result attributes come from the first source present, in this order: the
						// entity definition's resultDefn (a JSON string parsed to
						// ResultDefinition), the entity definition's resultAttributes, the item's
						// own non-empty resultAttributes, then the item's resultDefn. If none is
						// present, no contact search is sent.
						SearchEntityDefn searchEntityDefn = savedSearchDetailArr[0].getSearchEntityDefn();
						if (searchEntityDefn != null && searchEntityDefn.getResultDefn() != null) {
							ResultDefinition resultDefinition = gson.fromJson(searchEntityDefn.getResultDefn(), ResultDefinition.class);
							getContactDetails(resultDefinition.getAttributes());
						} else if(searchEntityDefn != null && searchEntityDefn.getResultAttributes() != null){
							getContactDetails(searchEntityDefn.getResultAttributes());
						}else {
							if(savedSearchDetailArr[0].getResultAttributes() != null && savedSearchDetailArr[0].getResultAttributes().length > 0){
								getContactDetails(savedSearchDetailArr[0].getResultAttributes());
							}else{
								if (savedSearchDetailArr[0].getResultDefn() != null) {
									ResultDefinition resultDefinition = gson.fromJson(savedSearchDetailArr[0].getResultDefn(), ResultDefinition.class);
									getContactDetails(resultDefinition.getAttributes());
								}
							}
						}

					}
				}
			}
		}
	};
	
	/**
	 * Same attribute resolution as contactAttributesListener, for CustomerProducts, ending in
	 * getListOfProductsCount.
	 */
	AttributesListener productsAttributesListener = new AttributesListener() {

		@Override
		public void onAttributesTaskStarted() {

		}

		@Override
		public void onAttributesTaskCompleted(MizeResponse mizeResponse) {
			if (mizeResponse != null) {
				if (mizeResponse.getItems() != null) {
					Gson gson = new Gson();
					String json = gson.toJson(mizeResponse.getItems());

					if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
						SavedSearchDetailItem[] savedSearchDetailArr = gson.fromJson(json, SavedSearchDetailItem[].class);
						SearchEntityDefn searchEntityDefn = savedSearchDetailArr[0].getSearchEntityDefn();
						if (searchEntityDefn != null && searchEntityDefn.getResultDefn() != null) {
							ResultDefinition resultDefinition = gson.fromJson(searchEntityDefn.getResultDefn(), ResultDefinition.class);
							getListOfProductsCount(resultDefinition.getAttributes());
						} else if(searchEntityDefn != null && searchEntityDefn.getResultAttributes() != null){
							getListOfProductsCount(searchEntityDefn.getResultAttributes());
						}else {
							if(savedSearchDetailArr[0].getResultAttributes() != null && savedSearchDetailArr[0].getResultAttributes().length > 0){
								getListOfProductsCount(savedSearchDetailArr[0].getResultAttributes());
							}else{
								if (savedSearchDetailArr[0].getResultDefn() != null) {
									ResultDefinition resultDefinition = gson.fromJson(savedSearchDetailArr[0].getResultDefn(), ResultDefinition.class);
									getListOfProductsCount(resultDefinition.getAttributes());
								}
							}
						}

					}
				}
			}
		}
	};
	
	/**Get Contact Information**/
	private void getContactInformation(){
		// First step of the contact chain: request the attribute definitions of Related_Contact.
		// contactAttributesListener then sends the search.
		Attributes attrObj = new Attributes(contactAttributesListener);
		Bundle bundle = new Bundle();
		bundle.putString("entityName","Related_Contact");
		attrObj.getAttributes(Customer360ViewActivity.getInstance(), bundle);
	}
	
	/**
	 * Posts a Related_Contact search filtered by this customer, then stores the contact count and
	 * the contact list on the activity. Nothing is sent when the activity has no customer
	 * reference.
	 */
	private void getContactDetails(ResultAttribute[] resultDefinitionAttributes) {
		Bundle params = new Bundle();
		String customerRef = Customer360ViewActivity.getInstance().getCustomerRef();
		if(customerRef != null) {
			try {
				// The request has this shape: entityName, pageIndex "0", pageSize "0", attributes
				// holding the filters, and resultDefn.attributes holding the columns. Both paging
				// values are sent as strings.
				JSONObject searchRequest = new JSONObject();
				JSONArray jsonAttributeArray = new JSONArray();
				JSONObject attribute1 = new JSONObject();
				attribute1.put("name", "master_BeCode");
				attribute1.put("value", customerRef);
				attribute1.put("condition", "EQ");
				JSONObject attribute2 = new JSONObject();
				attribute2.put("name", "master_BeTypeCode");
				// The type-code filter is always added, but it gets a value only when the
				// activity's entity has a non-empty type code. Otherwise it is sent with just a
				// name and a condition.
				if (Customer360ViewActivity.getInstance() != null && Customer360ViewActivity.getInstance().getBusinessEntityObj() != null && Customer360ViewActivity.getInstance().getBusinessEntityObj().getTypeCode() != null && !Customer360ViewActivity.getInstance().getBusinessEntityObj().getTypeCode().isEmpty()) {
					attribute2.put("value",Customer360ViewActivity.getInstance().getBusinessEntityObj().getTypeCode());
				}
				attribute2.put("condition", "EQ");
				jsonAttributeArray.put(attribute1);
				jsonAttributeArray.put(attribute2);

				JSONObject resultDefnObj = new JSONObject();
				JSONArray attributeArray = new JSONArray();
				// Each result attribute is copied field by field into the column list; a null
				// array gives an empty column list.
				if (resultDefinitionAttributes != null) {
					for (int i = 0; i < resultDefinitionAttributes.length; i++) {
						JSONObject attrObj = new JSONObject();
						attrObj.put("name", resultDefinitionAttributes[i].getName());
						attrObj.put("type", resultDefinitionAttributes[i].getType());
						attrObj.put("label", resultDefinitionAttributes[i].getLabel());
						attrObj.put("hidden", resultDefinitionAttributes[i].getHidden());
						attrObj.put("alignment", resultDefinitionAttributes[i].getAlignment());
						attrObj.put("labelCode", resultDefinitionAttributes[i].getLabelCode());
						attrObj.put("displayType", resultDefinitionAttributes[i].getDisplayType());
						attributeArray.put(attrObj);
					}
				}
				resultDefnObj.put("attributes", attributeArray);
				
				searchRequest.put("entityName","Related_Contact");
				searchRequest.put("pageIndex", "0");
				searchRequest.put("pageSize", "0");
				searchRequest.put("attributes", jsonAttributeArray);
				searchRequest.put("resultDefn", resultDefnObj);
				
				params.putString("CONTACT_DETAILS_POST_DATA", searchRequest.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}


			ContactDetailsTaskListener contactDetailsTaskListener = new ContactDetailsTaskListener() {
				@Override
				public void onContactDetailsTaskStarted() {}

				@Override
				public void onContactDetailsTaskProgress(int i) {}

				@Override
				public void onContactDetailsTaskCompleted(MizeResponse mizeResponse) {

					if (mizeResponse != null && mizeResponse.getMeta() != null) {

						// The count is stored whenever totalRecords is present, even when the
						// status is not SUCCESS.
						if (mizeResponse.getMeta().getTotalRecords() != null) {
							Customer360ViewActivity.getInstance().setContactInfoCount(String.valueOf(mizeResponse.getMeta().getTotalRecords()));
						}
						if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
							if (mizeResponse.getItems() != null) {

								Gson gson = new Gson();
								String json = gson.toJson(mizeResponse.getItems());
								try {
									// Items are serialized back to JSON so that each one can be
									// read as a HomeList of name/value attributes.
									JSONArray jArray = new JSONArray(json);
									if (jArray.length() > 0) {
										List<BusinessEntityContact> beContactList = new ArrayList<>();
										for (int j = 0; j < jArray.length(); j++) {
											HomeList obj = gson.fromJson(jArray.getJSONObject(j).toString(), HomeList.class);
											if (obj != null && obj.getAttributes() != null) {
												com.selvimex.domain.home.Attributes attr[] = obj.getAttributes();
												String contactType = null;
												String firstName = null;
												String lastName = null;
												String department = null;
												String phonenumber = null;
												String emailId = null;
												String prefferedMethod = null;
												String phoneExt = null;
												// Known attribute names fill the matching local
												// variable. Unknown names are ignored, and a
												// repeated name keeps its last value.
												for (int kk = 0; kk < attr.length; kk++) {
													String name = attr[kk].getName();
													String value = attr[kk].getValue();

													switch (name) {
														case "master_ContactTypeName":
															contactType = value;
															break;
														case "master_FirstName":
															firstName = value;
															break;
														case "master_LastName":
															lastName = value;
															break;
														case "master_Department":
															department = value;
															break;
														case "master_Phone":
															phonenumber = value;
															break;
														case "master_Email":
															emailId = value;
															break;
														case "master_PrefferedContactMethod":
															prefferedMethod = value;
															break;
														case "master_PhoneExt":
															phoneExt = value;
															break;
													}
												}
												// Only non-null values are set, so a field with no
												// attribute keeps EntityContact's default.
												BusinessEntityContact beContact = new BusinessEntityContact();
												EntityContact entityContact = new EntityContact();
												if(contactType != null){
													entityContact.setContactType(contactType);
												}
												if(firstName != null){
													entityContact.setFirstName(firstName);
												}
												if(lastName != null){
													entityContact.setLastName(lastName);
												}
												if(department != null){
													entityContact.setDepartment(department);
												}
												if(phonenumber != null){
													entityContact.setPhone(phonenumber);
												}
												if(emailId != null){
													entityContact.setEmail(emailId);
												}
												if(prefferedMethod != null){
													entityContact.setPreferredContactMethod(prefferedMethod);
												}
												if(phoneExt != null){
													entityContact.setPhoneExt(phoneExt);
												}

												beContact.setEntityContact(entityContact);
												beContactList.add(beContact);
											}
										}
										// Replaces the activity's list only when at least one item
										// came back; an empty result leaves the earlier list in
										// place.
										Customer360ViewActivity.getInstance().setBusinessEntityContactList(beContactList);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					// The adapter is rebuilt and reattached after every completion, whatever the
					// status.
					listAdapter = new ExpandableListAdapter((AppCompatActivity)getActivity(), listDataHeader, listDataChild);
					expListView.setAdapter(listAdapter);
				}
			};
			// The endpoint is customer.search.results from customer360_services.properties. The
			// body and the URL both go under CONTACT_DETAILS_ keys.
			Properties props = CommonUtilities.getInstance().getServiceProperties(Customer360ViewActivity.getInstance(), "customer360_services.properties");
			params.putString("CONTACT_DETAILS_SERVICE_URL", props.getProperty("customer.search.results"));
			ContactDetailsTask task = new ContactDetailsTask(contactDetailsTaskListener);
			task.getContactDetails(Customer360ViewActivity.getInstance(), params);
		}
	}
	
	/**
	 * First step of the product chain, mirroring getContactInformation for CustomerProducts.
	 */
	private void getProducts(){
		Attributes attrObj = new Attributes(productsAttributesListener);
		Bundle bundle = new Bundle();
		bundle.putString("entityName","CustomerProducts");
		attrObj.getAttributes(Customer360ViewActivity.getInstance(), bundle);
	}
	
	/**
	 * Posts a CustomerProducts search for this customer, then stores the product count and the
	 * serial list on the activity. Nothing is sent when the activity has no customer reference.
	 */
	private void getListOfProductsCount(ResultAttribute[] resultDefinitionAttributes){
		Bundle params = new Bundle();
		String customerRef = Customer360ViewActivity.getInstance().getCustomerRef();
		if(customerRef != null) {
			try {
				JSONObject searchRequest = new JSONObject();
				JSONArray jsonAttributeArray = new JSONArray();
				JSONObject attribute1 = new JSONObject();
				// Filters on both the customer number (the reference) and the customer id. The id
				// filter carries a value only when the activity's entity has an id.
				attribute1.put("name", "master_CustomerNumber");
				attribute1.put("value", customerRef);
				attribute1.put("condition", "EQ");
				jsonAttributeArray.put(attribute1);
				JSONObject attribute2 = new JSONObject();
				attribute2.put("name", "master_CustomerId");
				if(Customer360ViewActivity.getInstance() != null && Customer360ViewActivity.getInstance().getBusinessEntityObj() != null && Customer360ViewActivity.getInstance().getBusinessEntityObj().getId() != null) {
					attribute2.put("value", Customer360ViewActivity.getInstance().getBusinessEntityObj().getId());
				}
				attribute2.put("condition", "EQ");
				jsonAttributeArray.put(attribute2);

				JSONObject resultDefnObj = new JSONObject();
				JSONArray attributeArray = new JSONArray();
				if (resultDefinitionAttributes != null) {
					for (int i = 0; i < resultDefinitionAttributes.length; i++) {
						JSONObject attrObj = new JSONObject();
						attrObj.put("name", resultDefinitionAttributes[i].getName());
						attrObj.put("type", resultDefinitionAttributes[i].getType());
						attrObj.put("label", resultDefinitionAttributes[i].getLabel());
						attrObj.put("hidden", resultDefinitionAttributes[i].getHidden());
						attrObj.put("alignment", resultDefinitionAttributes[i].getAlignment());
						attrObj.put("labelCode", resultDefinitionAttributes[i].getLabelCode());
						attrObj.put("displayType", resultDefinitionAttributes[i].getDisplayType());
						attributeArray.put(attrObj);
					}
				}
				resultDefnObj.put("attributes", attributeArray);

				searchRequest.put("entityName", "CustomerProducts");
				searchRequest.put("pageIndex", "0");
				searchRequest.put("pageSize", "0");
				searchRequest.put("attributes", jsonAttributeArray);
				searchRequest.put("resultDefn", resultDefnObj);

				// This task is given its body under postString and its endpoint under URL, unlike
				// the contact task's keys.
				params.putString("postString", searchRequest.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			AsyncTaskListener productListListener = new AsyncTaskListener() {
				@Override
				public void OnTaskStarted() {

				}

				@Override
				public void OnTaskInProgress(int i) {

				}

				@Override
				public void OnTaskCompleted(MizeResponse response) {
					try {
						// The count is stored before the status check, so it is also kept for a
						// non-SUCCESS response that has totalRecords.
						if (response != null && response.getMeta() != null) {
							if (response.getMeta().getTotalRecords() != null) {
								Customer360ViewActivity.getInstance().setProductsCount(String.valueOf(response.getMeta().getTotalRecords()));
							}
							if (response != null && response.getMeta() != null && response.getMeta().getStatus() != null) {
								if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
									if (response.getItems() != null) {
										Gson gson = new Gson();
										String json = gson.toJson(response.getItems());
										try {
											JSONArray jArray = new JSONArray(json);
											if (jArray.length() > 0) {

												List<ProductSerial> productSerialArrayList = new ArrayList<>();
												List<String> modelThSerialCount = new ArrayList<>();
												for (int j = 0; j < jArray.length(); j++) {
													HomeList obj = gson.fromJson(jArray.getJSONObject(j).toString(), HomeList.class);
													// A ProductSerial is added only for items that have
													// attributes. It holds the model, the serial number,
													// and the standard and extended warranty end dates;
													// other attribute names are ignored.
													ProductSerial productSerialobj = new ProductSerial();
													if (obj != null && obj.getAttributes() != null) {
														com.selvimex.domain.home.Attributes attr[] = obj.getAttributes();
														for (int kk = 0; kk < attr.length; kk++) {
															String name = attr[kk].getName();
															String value = attr[kk].getValue();

															switch (name) {
																case "master_Model":
																	productSerialobj.setModel(value);
																	break;
																case "master_ProductSerialNumber":
																	productSerialobj.setSerialNumber(value);
																	break;
																case "master_SerialStandardWarrantyExpiryDate":
																	productSerialobj.setStdWarrantyEndDate(value);
																	break;
																case "master_SerialExtendedWarrantyExpiryDate":
																	productSerialobj.setExtWarrantyEndDate(value);
																	break;
															}
														}
														productSerialArrayList.add(productSerialobj);
													}
												}
												// Stored only when the response held items; with
												// none, the activity keeps its earlier serial list.
												Customer360ViewActivity.getInstance().setProductSerialList(productSerialArrayList);
											}

										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} else {

								}
							} else {

							}
						}
						// As in the contact callback, the adapter is rebuilt after every
						// completion that reaches this line.
						listAdapter = new ExpandableListAdapter((AppCompatActivity) getActivity(), listDataHeader, listDataChild);
						expListView.setAdapter(listAdapter);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			};
			Properties props = CommonUtilities.getInstance().getServiceProperties(Customer360ViewActivity.getInstance(), "customer360_services.properties");
			// The endpoint is generic.search.results, and the task runs on
			// MizeAsyncTask.THREAD_POOL.
			params.putString("URL", props.getProperty("generic.search.results"));
			GenericPostDataAsyncTaskPost task = new GenericPostDataAsyncTaskPost(Customer360ViewActivity.getInstance(), params, productListListener);
			task.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
		}
	}



	/*
	 * Preparing the list data
	 */
	private void prepareListData() {
		// Headers are added in the order Address, Contacts, Products, Comments, Attachments,
		// giving positions 0 to 4. Each label uses the localized value when LocalizationHelper
		// returns one and an English default otherwise; Products is always the literal text.
		listDataHeader = new ArrayList<>();
		listDataChild = new HashMap<>();
 
		// Adding group data
		if(LocalizationHelper.getInstance().getLabelDisplayValue(Customer360ViewActivity.getInstance().getResources().getString(R.string.LOCALE_LABEL_ADDRESS)) != null){
			listDataHeader.add(LocalizationHelper.getInstance().getLabelDisplayValue(Customer360ViewActivity.getInstance().getResources().getString(R.string.LOCALE_LABEL_ADDRESS)));
		}else {
			listDataHeader.add("Address");
		}
		if(LocalizationHelper.getInstance().getLabelDisplayValue(Customer360ViewActivity.getInstance().getResources().getString(R.string.LOCALE_LABEL_CONTACT)) != null){
			listDataHeader.add(LocalizationHelper.getInstance().getLabelDisplayValue(Customer360ViewActivity.getInstance().getResources().getString(R.string.LOCALE_LABEL_CONTACT)));
		}else {
			listDataHeader.add("Contacts");
		}
		listDataHeader.add("Products");
		if(LocalizationHelper.getInstance().getLabelDisplayValue(Customer360ViewActivity.getInstance().getResources().getString(R.string.LOCALE_LABEL_COMMENTS)) != null){
			listDataHeader.add(LocalizationHelper.getInstance().getLabelDisplayValue(Customer360ViewActivity.getInstance().getResources().getString(R.string.LOCALE_LABEL_COMMENTS)));
		}else {
			listDataHeader.add("Comments");
		}
		if(LocalizationHelper.getInstance().getLabelDisplayValue(Customer360ViewActivity.getInstance().getResources().getString(R.string.LOCALE_LABEL_ATTACHMENTS)) != null){
			listDataHeader.add(LocalizationHelper.getInstance().getLabelDisplayValue(Customer360ViewActivity.getInstance().getResources().getString(R.string.LOCALE_LABEL_ATTACHMENTS)));
		}else {
			listDataHeader.add("Attachments");
		}

 
		// Adding child data
		List<String> businessEntityName_id = new ArrayList<>();

		List<String> address = new ArrayList<>();

		List<String> contacts = new ArrayList<>();
		
		List<String> products = new ArrayList<>();
		
		List<String> notes = new ArrayList<>();
		 
		List<String> attachments = new ArrayList<>();
		 
		List<String> related = new ArrayList<>();

		// Every header maps to an empty list, so no group shows child rows.
		listDataChild.put(listDataHeader.get(0), address); 
		listDataChild.put(listDataHeader.get(1), contacts);
		listDataChild.put(listDataHeader.get(2), products);
		listDataChild.put(listDataHeader.get(3), related); 
		listDataChild.put(listDataHeader.get(4), attachments);
	}
	
	
	
	/**
	 * Fills each preview card's value by its nameLocaleCode from the business entity; codes not
	 * listed keep whatever value the JSON template gave them. BE_TYP and RGN codes are turned into
	 * display names through the activity's catalog lookup.
	 */
	private void loadValuesToCustomerPanel(ArrayList<CustomerPanelCardItem> previewCardArrayList,
										   BusinessEntity businessEntityObj) {
		for (int i = 0; i < previewCardArrayList.size(); i++) {
			switch (previewCardArrayList.get(i).getNameLocaleCode()) {
				case "BE_TYP":
					previewCardArrayList.get(i).setValue(Customer360ViewActivity.getInstance().getNameFromCatalog("CustomerBusinessEntityType",businessEntityObj.getTypeCode()));
					break;
				case "BE_NO":
					if(businessEntityObj != null && businessEntityObj.getCode() != null){
						previewCardArrayList.get(i).setValue(businessEntityObj.getCode());
					}
					break;
				case "customer_no_loc_label":
					if(businessEntityObj != null && businessEntityObj.getCode() != null){
						previewCardArrayList.get(i).setValue(businessEntityObj.getCode());
					}
					break;
				case "customer_ref_no_loc_label":
					if(businessEntityObj != null && businessEntityObj.getBusinessEntityReference() != null){
						previewCardArrayList.get(i).setValue(businessEntityObj.getBusinessEntityReference());
					}
					break;
				case "local_label_sub_type":
					if(businessEntityObj != null && businessEntityObj.getSubTypeCode() != null){
						previewCardArrayList.get(i).setValue(businessEntityObj.getSubTypeCode());
					}
					break;
				case "local_label_is_active":
					if(businessEntityObj != null && businessEntityObj.getIsActive() != null){
						previewCardArrayList.get(i).setValue(businessEntityObj.getIsActive());
					}
					break;
				case "local_label_web_address":
					if(businessEntityObj != null && businessEntityObj.getBeAttribute() != null && businessEntityObj.getBeAttribute().getUrl() != null){
						previewCardArrayList.get(i).setValue(businessEntityObj.getBeAttribute().getUrl());
					}
					break;
				case "customer_name_loc_label":
					// The name comes from the first entry of the entity's intl list.
					if(businessEntityObj != null && businessEntityObj.getIntl() != null && businessEntityObj.getIntl().size() > 0 && businessEntityObj.getIntl().get(0) != null &&
							businessEntityObj.getIntl().get(0).getName() != null){
						previewCardArrayList.get(i).setValue(businessEntityObj.getIntl().get(0).getName());
					}
					break;
				case "BRNDS":
					if(businessEntityObj != null && businessEntityObj.getBeBrand() != null && businessEntityObj.getBeBrand().size()>0){
						previewCardArrayList.get(i).setValue(getBrandsList(businessEntityObj.getBeBrand()));
					}
					break;
				case "RGN":
					if(businessEntityObj.getBeAttribute() != null){
						previewCardArrayList.get(i).setValue(Customer360ViewActivity.getInstance().getNameFromCatalog("Region",businessEntityObj.getBeAttribute().getRegion()));
					}

					break;
				case "CRNCY":
					previewCardArrayList.get(i).setValue(businessEntityObj.getCurrencyCode());
					break;
			}
		}
	}

	/**
	 * Joins brand names with ", ", so brands A, B, C give "A, B, C". Earlier entries without a
	 * name are skipped. If only the last entry lacks a name, the result ends in a separator, for
	 * example "A, B, ".
	 */
	private String getBrandsList(List<BusinessEntityBrand> beBrand) {
		StringBuilder stringBuilder = new StringBuilder();
		if(beBrand != null && beBrand.size() > 0){
			for(int i=0; i<beBrand.size()-1;i++){
				if(beBrand.get(i) != null && beBrand.get(i).getBrand() != null && beBrand.get(i).getBrand().getName() != null){
					stringBuilder.append(beBrand.get(i).getBrand().getName() + ", ");
				}
			}
			if(beBrand.get(beBrand.size()-1) != null && beBrand.get(beBrand.size()-1).getBrand() != null && beBrand.get(beBrand.size()-1).getBrand().getName() != null){
				stringBuilder.append(beBrand.get(beBrand.size()-1).getBrand().getName());
			}
		}
		return stringBuilder.toString();
	}

	private void goToChildFragments(int childPosition) { 
		
	}
	
	/**
	 * Replaces the content_frame_cust360_info container with the detail fragment for the tapped
	 * group, using NavigationHandler.
	 */
	private void goToParentFragments(int groupPosition) {
		switch (groupPosition) { 
		case PARENT_POSITION_ADDRESS_INFO:
			Fragment addressDetailsFragment = new Customer360AddressDetailsFragment();
			NavigationHandler.getInstance().navigateToFragment(R.id.content_frame_cust360_info, getFragmentManager(),
					getFragmentManager().beginTransaction(), addressDetailsFragment);
			break;
		case PARENT_POSITION_CONTACT_INFO:
			Fragment contactDetailsFragment = new Customer360ContactDetailsFragment();
			NavigationHandler.getInstance().navigateToFragment(R.id.content_frame_cust360_info, getFragmentManager(),
					getFragmentManager().beginTransaction(), contactDetailsFragment);
			break;
		case PARENT_POSITION_PRODUCTS:
			Fragment productsFragment = new Customer360ProductsFragment();
			NavigationHandler.getInstance().navigateToFragment(R.id.content_frame_cust360_info, getFragmentManager(),
					getFragmentManager().beginTransaction(), productsFragment);
			break;
		case PARENT_POSITION_COMMENTS_INFO:
			Fragment commentsInfoFragment = new Customer360CommentsFragment();
			NavigationHandler.getInstance().navigateToFragment(R.id.content_frame_cust360_info, getFragmentManager(),
					getFragmentManager().beginTransaction(), commentsInfoFragment);
			break;
		case PARENT_POSITION_ATTACHMENTS_INFO: 
			Fragment attachmentsFragment = new Customer360AttachmentsFragment();
			NavigationHandler.getInstance().navigateToFragment(R.id.content_frame_cust360_info, getFragmentManager(),
					getFragmentManager().beginTransaction(), attachmentsFragment);
			break;
		case PARENT_POSITION_RELATED_INFO:
			Fragment relatedFragment = new Customer360RelatedFragment();
			NavigationHandler.getInstance().navigateToFragment(R.id.content_frame_cust360_info, getFragmentManager(),
					getFragmentManager().beginTransaction(), relatedFragment);
			break;

		case PARENT_POSITION_BUSINESS_ENTITY_NAME_INFO:

			Fragment b_entity_detailsFragment = new Customer360BusinessEntityDetailsFragment();
			NavigationHandler.getInstance().navigateToFragment(R.id.content_frame_cust360_info, getFragmentManager(),
					getFragmentManager().beginTransaction(), b_entity_detailsFragment);

			break;
		}
	}

	/**
	 * Keeps, in their original order, the items whose trimmed ACL code is non-empty, whose feature
	 * is included for the activity, and for which access is allowed. Items with a null or blank
	 * code are always dropped.
	 */
	private ArrayList<CustomerPanelGridItem> getFilteredList(ArrayList<CustomerPanelGridItem> customer360GridList){
		ArrayList<CustomerPanelGridItem> filteredList = new ArrayList<>();

		for (CustomerPanelGridItem customer360Grid : customer360GridList) {
			if(customer360Grid.getItemAclCode() != null && customer360Grid.getItemAclCode().trim().length() > 0 && AccessControlManager.getInstance().isFeatureIncluded(Customer360ViewActivity.getInstance(),customer360Grid.getItemAclCode().trim()) &&
					AccessControlManager.getInstance().isAccessAllowed((AppCompatActivity) getActivity(), customer360Grid.getItemAclCode().trim(), null, null)){
				filteredList.add(customer360Grid);
			}
		}

		return filteredList;
	}

	/**
	 * The root view must be focusable in touch mode and hold focus to receive key events. Back
	 * finishes the activity on key up and consumes that event; key down and all other keys return
	 * false.
	 */
	public void addBackKeyListener(View view){
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if( keyCode == android.view.KeyEvent.KEYCODE_BACK )
				{
					if(event.getAction() == KeyEvent.ACTION_UP){
						Customer360ViewActivity.getInstance().finish();
						return true;
					}
				}
				return false;
			}
		} );
	}

	/**
	 * Requests customer details using the CUSTOMER_ID argument, on the AsyncTaskManager pool.
	 */
	private void getCustomerDetails(){
		AsyncTaskListener customerInformationListener = new AsyncTaskListener() {
			@Override
			public void OnTaskStarted() {

			}

			@Override
			public void OnTaskInProgress(int i) {

			}

			@Override
			public void OnTaskCompleted(MizeResponse response) {
				try{
					if (response != null && response.getMeta() != null) {
						Gson gson = new Gson();
						if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
							if (response.getItems() != null) {
								String json = gson.toJson(response.getItems());
									// setCustomerDetailsObj must run first. It sets
									// businessEntityObj, which the card values below read, and it
									// starts the contact and product chains.
									setCustomerDetailsObj(json);
									// A fresh card list is read from the template on each
									// response, so values never carry over from an earlier one.
									previewCardArrayList = new Gson().fromJson(grdJson.getJSONArray("CustomerPanelCardList").toString(), new TypeToken<List<CustomerPanelCardItem>>() {
									}.getType());
									loadValuesToCustomerPanel(previewCardArrayList,businessEntityObj);
									previewCardAdapter = new CustomerPreviewCardAdapter(Customer360ViewActivity.getInstance(),previewCardArrayList);
									cardListView.setAdapter(previewCardAdapter);
							}
						} else {
							// A non-SUCCESS response has its app messages shown in a dialog.
							handleFailureData(gson.toJson(response.getMeta()));
						}
					}

				}catch (Exception e){
					e.printStackTrace();
				}
			}
		};

		Bundle params = new Bundle();
		params.putString("id", customerId);
		CustomerInformationServicePolicyAsyncTaskPost customerInfoServiceAsync = new CustomerInformationServicePolicyAsyncTaskPost(Customer360ViewActivity.getInstance(),params,customerInformationListener);
		customerInfoServiceAsync.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
	}

	/**
	 * Parses only the first item into BusinessEntity and publishes it on the activity before
	 * starting the contact and product requests. Their filters read the entity's type code and id
	 * from the activity. An empty array changes nothing.
	 */
	private void setCustomerDetailsObj(String json){
		try {
			JSONArray jsonArray = new JSONArray(json);
			if(jsonArray.length() > 0){
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				if(jsonObject != null){
					businessEntityObj = new Gson().fromJson(jsonObject.toString(), BusinessEntity.class);

					Customer360ViewActivity.getInstance().setBusinessEntityObj(businessEntityObj);
					getContactInformation();
					getProducts();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Joins each app message's short description, each followed by a line break, so messages X and
	 * Y become X, break, Y, break. Shows them in one info dialog with an OK button; when there are
	 * no messages, no dialog appears.
	 */
	private void handleFailureData(String json){
		try{
			Gson gson = new Gson();
			Meta meta = gson.fromJson(json,Meta.class);
			String appMessage ="";
			for(int appMeg=0; appMeg<meta.getAppMessages().size(); appMeg++){
				appMessage = appMessage.concat(meta.getAppMessages().get(appMeg).getShortDesc() + "\n");
			}
			if(meta != null && meta.getAppMessages().size() > 0 ){
				CommonUtilities.getInstance().showDialog(Customer360ViewActivity.getInstance(),null,Customer360ViewActivity.getInstance().getString(R.string.MSG_INFO),appMessage,Customer360ViewActivity.getInstance().getString(R.string.MSG_OK));
			}
		}catch(JsonSyntaxException e){
			e.printStackTrace();
		}
	}

}
