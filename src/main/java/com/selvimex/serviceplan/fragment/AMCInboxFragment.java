/*
 * Shows an inbox list of service contract rows with checkboxes, and lets the user send the checked
 * rows either for bulk approval or back for more information. Checkbox clicks keep
 * selectedCheckList in step with the rows, matched by their master_Code. The Approve or Need Info
 * menu item then opens ReasonsActivity, whose meta is loaded from bundled assets and expanded for
 * repeatable sections against the reasons domain. The request code used for that screen decides
 * which status the returned reasons and the post carry, and the post goes to /bulkUpdate/save with
 * the master_Id values of the selected rows. After a successful post and the user's OK, the
 * selection is cleared and the inbox is reloaded through onResume.
 */
package com.selvimex.serviceplan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.Constants;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.offline.DownloadIconClickListener;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.common.MZCustomListView;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.components.inbox.MZInboxFragment;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.common.Reason;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.dywidgets.MZInboxListView;
import com.selvimex.dywidgets.ReasonsActivity;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.serviceplan.R;
import com.selvimex.serviceplan.activity.ServicePlanViewActivity;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSectionGroup;
import com.selvimex.uimodel.MZMetaSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMCInboxFragment extends MZInboxFragment {
    /**
     * Rows the user has checked. It is handed to the list view and read when the post's entityIds
     * are built.
     */
    private List<HomeList> selectedCheckList = new ArrayList<HomeList>();
    Gson gson = new Gson();
    /**
     * Request codes for ReasonsActivity; onActivityResult uses them to choose between
     * PROPOSAL_APPROVED and WIP-SME.
     */
    private final int REQ_CODE_APPROVE = 1;
    private final int REQ_CODE_NEED_INFO = 2;
    /**
     * Counters set by updateMetaObjectForDomain that count from 1, so the first section of the
     * first group gets sgInd 1 and secIndex 1.
     */
    int sgInd ,secIndex ;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // super is not called here, so this method adds only the approve and need-info items.
        inflater.inflate(R.menu.amc_inbox_menu, menu);
        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The parent sees every item first, but its return value is ignored.
    	super.onOptionsItemSelected(item);
        // Both actions consume the click even when nothing is checked; in that case no reasons
        // screen opens.
        if (item.getItemId() == R.id.approve){
        	if(this.selectedCheckList != null && this.selectedCheckList.size() > 0){
        		showReasons(REQ_CODE_APPROVE);
        	}
    		return true;
    		
    	}else if(item.getItemId() == R.id.needInfo){
        	if(this.selectedCheckList != null && this.selectedCheckList.size() > 0){
        		showReasons(REQ_CODE_NEED_INFO);
        	}
    		return true;
    		
    	}
    	// Any other item reports unhandled, whatever super returned.
    	return false;
    }

    /**
     * Left empty, so rows offer no entity options in this inbox.
     */
    @Override
    protected void showEntityOptions(HomeList list, int position) {
        
    }

    @Override
    public void getDetails(HomeList list) {
        // The row opens the plan's view pages, which fetch the plan by its id.
        Bundle spViewBundle = new Bundle();
        for (Attributes attribute : list.getAttributes()) {
            // Names are compared ignoring case. If an attribute appears twice the later value
            // wins, and a missing one leaves its extra unset.
            if (attribute.getName().equalsIgnoreCase("master_Id")) spViewBundle.putString("id", attribute.getValue());
            if (attribute.getName().equalsIgnoreCase("master_Code")) spViewBundle.putString("planNumber", attribute.getValue());
        }
        startActivity(new Intent(getActivity(), ServicePlanViewActivity.class).putExtra("spViewBundle", spViewBundle));
    }

    /**
     * Handles checkbox clicks from the list view. The box's tag under R.string.check_box_id must
     * hold the row's master_Code, since getItem and removeItemFromCheckedList both match on that
     * attribute.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                // Assumes the clicked view is a CheckBox; any other view would fail this cast.
                CheckBox chk = (CheckBox)v;
                if(chk.isChecked()){
                	String ID = chk.getTag(R.string.check_box_id).toString();
                	HomeList jsonObject = getItem(ID);
                	// Skips rows not found in the loaded inbox, and keeps a row from being added
                	// twice.
                	if(jsonObject != null && !selectedCheckList.contains(jsonObject)){
                		selectedCheckList.add(jsonObject);
                	}
                    chk.setChecked(true);
                }else{
                	String ID = chk.getTag(R.string.check_box_id).toString();
                	HomeList jsonObject = getItem(ID);
                	if(jsonObject != null){
                		removeItemFromCheckedList(jsonObject);
                	}
                }
            }
        }
    };

    @Override
    protected void launchGlobalSearch() {
        
    }

    @Override
    public MZInboxListView getMzInboxListView(String hostUrl, DownloadIconClickListener dListener, View.OnClickListener listener,View.OnClickListener chkListener){
		// Passes this fragment's onClickListener instead of the listener parameter, together with
		// selectedCheckList and the fragment argument id, so getArguments() must be non-null here.
		return new MZCustomListView((AppCompatActivity)getActivity(),hostUrl,entityNameFromBundle, getAttributes().toString(),"mz_inbox_database.db",false,dListener,onClickListener,chkListener,selectedCheckList,getArguments().getString("id"));
	}
    
    @Override
    protected void launchNew() {
        
    }

    /**
     * Linear search of the inherited inboxHomeList for the first row whose master_Code equals
     * masterCode, ignoring case. Null rows, names and values are skipped, and null is returned
     * when the list is null or no row matches.
     */
    private HomeList getItem(String masterCode){
    	HomeList jsonObject =null;
    	if(mzInboxListView.inboxHomeList != null){
    		for(int j = 0;j<mzInboxListView.inboxHomeList.size();j++){
    			if(mzInboxListView.inboxHomeList.get(j) != null && mzInboxListView.inboxHomeList.get(j).getAttributes() != null && mzInboxListView.inboxHomeList.get(j).getAttributes().length > 0){
    				for(int i = 0;i<mzInboxListView.inboxHomeList.get(j).getAttributes().length;i++){
    					if(mzInboxListView.inboxHomeList.get(j).getAttributes()[i] != null && mzInboxListView.inboxHomeList.get(j).getAttributes()[i].getName() != null && mzInboxListView.inboxHomeList.get(j).getAttributes()[i].getName().toString().equalsIgnoreCase("master_Code")){
    						if(mzInboxListView.inboxHomeList.get(j).getAttributes()[i].getValue() != null && mzInboxListView.inboxHomeList.get(j).getAttributes()[i].getValue().equalsIgnoreCase(masterCode)){
    							return mzInboxListView.inboxHomeList.get(j);
    						}
    					}
    				}
    			}
    		}
    	}
    	return jsonObject;
    }
    
    /**
     * Removes at most one entry by comparing codes rather than objects: it reads the row's
     * master_Code, then removes the first selected row with an equal code, ignoring case.
     */
    private void removeItemFromCheckedList(HomeList homeList){
    	if(selectedCheckList != null && selectedCheckList.size() > 0){
    		if(homeList != null && homeList.getAttributes() != null && homeList.getAttributes().length > 0){
    			for(int i = 0;i<homeList.getAttributes().length;i++){
    				if(homeList.getAttributes()[i].getName() != null && homeList.getAttributes()[i].getName().equalsIgnoreCase("master_Code")){
    					String masterCode = homeList.getAttributes()[i].getValue();
    					for(int j =0;j<selectedCheckList.size();j++){
    						HomeList list = selectedCheckList.get(j);
    						if(list != null && list.getAttributes() != null && list.getAttributes().length > 0){
    							for(int j1 =0;j1<list.getAttributes().length;j1++){
    								if(list.getAttributes()[j1].getName() != null && list.getAttributes()[j1].getName().equalsIgnoreCase("master_Code")){
    									if(masterCode != null && list.getAttributes()[j1].getValue() != null){
    										if(masterCode.equalsIgnoreCase(list.getAttributes()[j1].getValue())){
    											// Returning right after remove(j) stops the loop
    											// from going on over a list whose indices have just
    											// shifted.
    											selectedCheckList.remove(j);
    											return;
    										}
    									}
    								}
    							}
    						}
    					}
    				}
    			}
    		}
    	}
    }
    
    /**
     * Builds and opens the reasons screen. The meta comes from the bundled amc_reason.json and the
     * domain from the reasons array of service_order_domain.json, and reqCode is passed through so
     * the result can be routed.
     */
    private void showReasons(int reqCode){
    	String fileName = "amc_reason.json";
    	String fileJson = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(), fileName);
    	Log.v("From JSON-SERVER", fileJson);
    	
    	try {
    		JSONObject jsonObject = new JSONObject(fileJson);
    		JSONObject hitsObj = jsonObject.getJSONObject("hits");
    		// A missing total reads as -1, so with no hits metaSummary stays null.
    		int total = hitsObj.optInt("total", -1);
    		MZMetaSummary metaSummary = null;
    		if(total > 0){
    			// Only the first hit's _source is used.
    			JSONObject objx = hitsObj.getJSONArray("hits").getJSONObject(0).getJSONObject("_source");
    			if(objx.has("meta-json")){
    				metaSummary = gson.fromJson(objx.getJSONObject("meta-json").toString(), MZMetaSummary.class);
    				// Each definition that is present is also stored offline under the
    				// SO_STOP_WORK storage name plus a suffix, such as _META_JSON for the meta.
    				new OfflineDataHelper().saveOrUpdateEntityToDB((AppCompatActivity)getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity)getActivity(), "SO_STOP_WORK")+"_META_JSON",objx.getJSONObject("meta-json").toString());
    			}
    			if(objx.has("catalog-defn")){
    				new OfflineDataHelper().saveOrUpdateEntityToDB((AppCompatActivity)getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity)getActivity(), "SO_STOP_WORK")+"_CATALOG_DEFN",objx.getJSONObject("catalog-defn").toString());
    			}
    			if(objx.has("lookup-defn")){
    				new OfflineDataHelper().saveOrUpdateEntityToDB((AppCompatActivity)getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity)getActivity(), "SO_STOP_WORK")+"_LOOKUP_DEFN",objx.getJSONObject("lookup-defn").toString());
    			}
    			if(objx.has("multilookup-defn")){
    				new OfflineDataHelper().saveOrUpdateEntityToDB((AppCompatActivity)getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity)getActivity(), "SO_STOP_WORK")+"_MULTI_LOOKUP_DEFN",objx.getJSONObject("multilookup-defn").toString());
    			}
    		}
    		List<Reason> reasonsList = new ArrayList<Reason>();
			gson.toJson(reasonsList);
    		
			String fileDomainObj = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(), "service_order_domain.json");
			JSONObject domainJsObj = new JSONObject(fileDomainObj);
			JSONArray reasonsArr = domainJsObj.getJSONArray("reasons");
			// Wraps the asset's reasons array as the domain object, for example {reasons:[...]},
			// and both updateMetaForGivenEntity and the reasons screen receive this string.
			String domain = "{reasons:"+reasonsArr.toString()+"}";
			
			// Expands repeatable sections in metaSummary before it is serialized below, so the
			// controller and the intent get the expanded form. If metaSummary is null, the
			// getSectionGroups call on the next line throws and the empty catch ends the method
			// without opening the screen.
			updateMetaForGivenEntity(domain, metaSummary);
			MZDataController.getInstance().setSectionGroupArr(gson.toJson(metaSummary.getSectionGroups()));
			MZDataController.getInstance().setDomObjJSonString(domain);
			
			// Hands ReasonsActivity the domain, the expanded meta, and the branding and template
			// assets, marked as not new, with sb_name SO_STOP_WORK and edit mode.
			Intent intent = new Intent((AppCompatActivity)getActivity(),ReasonsActivity.class);
			intent.putExtra("DOMAIN_OBJECT", domain);
			intent.putExtra("META_JSON", gson.toJson(metaSummary));
			intent.putExtra("BRANDING_JSON", CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(), "new_shipment_branding.json"));
			intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(), "reasons_template.json"));
			intent.putExtra("IS_NEW", false);
			intent.putExtra("sb_name", "SO_STOP_WORK");
			intent.putExtra("MODE", Constants.EDIT_MODE_CONSTATNT);
			startActivityForResult(intent, reqCode);
    	} catch (Exception e) {
    	}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only the results of the two reason requests are handled here, but every request code
    	// still reaches super afterwards.
    	switch (requestCode) {
		case REQ_CODE_APPROVE:
			// Testing RESULT_OK first also covers a cancelled screen, where data may be null. The
			// returned reasons arrive as a JSON array string.
			if(resultCode == Activity.RESULT_OK && data.getExtras() != null && data.getExtras().containsKey("reasons") && data.getStringExtra("reasons") != null){
				try {
					// Parses the returned reasons, then builds a post such as
					// {entityLockInfo:{holdLock:Y}, reasons:[...], entityType:ServiceContract,
					// entityStatus:PROPOSAL_APPROVED, entityIds:[...]}.
					ArrayList<Reason> itemsList = gson.fromJson(data.getStringExtra("reasons"), new TypeToken<ArrayList<Reason>>() {}.getType());
					JSONObject postObj = new JSONObject();
					JSONObject lockObj = new JSONObject();
					lockObj.put("holdLock", "Y");
					postObj.put("entityLockInfo", lockObj);
					
					JSONArray reasonsArr = new JSONArray();
					// Each reason is stamped with the same status and type as the post itself
					// before it is serialized back into the body.
					for(Reason reason : itemsList){
						reason.setEntityStatus("PROPOSAL_APPROVED");
						reason.setEntityType("ServiceContract");
					}
					
					postObj.put("reasons", new JSONArray(gson.toJson(itemsList)));
					
					postObj.put("entityType", "ServiceContract");
					postObj.put("entityStatus", "PROPOSAL_APPROVED");
					
					// With an empty selection the helper returns null, and entityIds is left out
					// of the post.
					if(getEntityIdJsonArray(selectedCheckList) != null){
						postObj.put("entityIds",getEntityIdJsonArray(selectedCheckList));
					}
					
					updateBulkAMCAndSave(postObj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case REQ_CODE_NEED_INFO:
			if(resultCode == Activity.RESULT_OK && data.getExtras() != null && data.getExtras().containsKey("reasons") && data.getStringExtra("reasons") != null){
				try {
					// Builds the same post as for approval, except that the status is WIP-SME.
					ArrayList<Reason> itemsList = gson.fromJson(data.getStringExtra("reasons"), new TypeToken<ArrayList<Reason>>() {}.getType());
					JSONObject postObj = new JSONObject();
					JSONObject lockObj = new JSONObject();
					lockObj.put("holdLock", "Y");
					postObj.put("entityLockInfo", lockObj);
					
					JSONArray reasonsArr = new JSONArray();
					for(Reason reason : itemsList){
						reason.setEntityStatus("WIP-SME");
						reason.setEntityType("ServiceContract");
					}
					
					postObj.put("reasons", new JSONArray(gson.toJson(itemsList)));
					
					postObj.put("entityType", "ServiceContract");
					postObj.put("entityStatus", "WIP-SME");
					
					if(getEntityIdJsonArray(selectedCheckList) != null){
						postObj.put("entityIds",getEntityIdJsonArray(selectedCheckList));
					}
					
					updateBulkAMCAndSave(postObj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Posts the body in the background to the relative URL /bulkUpdate/save; the listener reacts
     * only to completion.
     */
    private void updateBulkAMCAndSave(String postString){
    	
    	Bundle bundle = new Bundle();
		bundle.putString("URL", "/bulkUpdate/save");
		bundle.putString("postString", postString);
		
		
    	new GenericPostDataAsyncTaskPost((AppCompatActivity)getActivity(),bundle,new AsyncTaskListener() {
			@Override
			public void OnTaskInProgress(int status) {
			}
			
			@Override
			public void OnTaskCompleted(MizeResponse mizeResposne) {
				if(mizeResposne != null){
					// Success means a meta status of SUCCESS in any case, and the user is told the
					// update will finish later.
					if(mizeResposne.getMeta() != null && mizeResposne.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
						CommonUtilities.getInstance().showDialog((AppCompatActivity)getActivity(), null, getString(R.string.MSG_INFO), "Bulk update process is initiated.Please check after some time.", getString(R.string.MSG_OK), new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// isInboxLoaded is cleared and the selection emptied before
								// onResume is called directly, so the inherited resume code sees
								// the inbox as not loaded and the new list starts with no checked
								// rows.
								isInboxLoaded = false;
								if(selectedCheckList != null){
				    				selectedCheckList.clear();
				    			}
								AMCInboxFragment.this.onResume();
							}
						});
					}else{
						
						Gson gson = new Gson();
						// Round-trips the response meta through Gson into a Meta to read its app
						// messages; a null meta ends up null and shows nothing.
						Meta xMeta = gson.fromJson(AMCInboxFragment.this.gson.toJson(mizeResposne.getMeta()), Meta.class);
				    	String strMsg = "";
				    	if(xMeta != null && xMeta.getAppMessages() != null){
				    		for(int i =0;i<xMeta.getAppMessages().size();i++){
				    			// Each short description ends with a newline, so messages A and B
				    			// give A, newline, B, newline.
				    			strMsg += xMeta.getAppMessages().get(i).getShortDesc()+"\n";
				    		}
				    	}
				    	// The dialog appears only when there is at least one app message.
				    	if(xMeta != null && xMeta.getAppMessages() != null && xMeta.getAppMessages().size() > 0){
			    			CommonUtilities.getInstance().showDialog((AppCompatActivity)getActivity(), null, getString(R.string.MSG_INFO), strMsg, getString(R.string.MSG_OK));
						}
					}
				}
			}

			@Override
			public void OnTaskStarted() {
			}
		}).execute();
    }
    
    /**
     * Collects the first master_Id value of each selected row into a JSON array, skipping rows
     * without one, so three rows with one lacking the attribute give two ids. Returns null, not an
     * empty array, for a null or empty list.
     */
    private JSONArray getEntityIdJsonArray(List<HomeList> homeList){
    	JSONArray array = null;
    	if(homeList != null && homeList.size() > 0){
    		array = new JSONArray();
    		for(int i =0;i<homeList.size();i++){
    			HomeList attr = homeList.get(i);
    			if(attr != null && attr.getAttributes() != null && attr.getAttributes().length > 0){
    				for(int j =0;j<attr.getAttributes().length;j++){
    					if(attr.getAttributes()[j] != null && attr.getAttributes()[j].getName() != null && attr.getAttributes()[j].getName().equalsIgnoreCase("master_Id")){
    						array.put(attr.getAttributes()[j].getValue());
    						break;
    					}
    				}
    			}
    		}
    	}
    	return array;
    }
    
	/**
	 * Swallows any error from the expansion, so metaSummary may be left unchanged or only partly
	 * updated.
	 */
	public void updateMetaForGivenEntity(String domainObjJson, MZMetaSummary metaSummary){
		try {
			updateMetaObjectForDomain(metaSummary, domainObjJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Expands each section marked repeatable Y, in any case, that also has a mapModalKey into one
	 * copy per matching domain entry. Groups and sections are counted from 1 in sgInd and
	 * secIndex.
	 */
	private void updateMetaObjectForDomain(MZMetaSummary metaSummary, String domainObjJson) throws Exception{
		if (metaSummary == null) {
			throw new UIException("meta-json cannot be null");
		}
		if (metaSummary.getSectionGroups() == null) {
			throw new UIException("SectionGroups cannot be null");
		}
		
		this.sgInd =0;
		for (MZMetaSectionGroup secGrp : metaSummary.getSectionGroups()) {
			this.sgInd++;
			if (secGrp.getSections() != null) {
				// secIndex restarts for each group, so section indices are positions within their
				// group.
				this.secIndex = 0;
			}
			ArrayList<MZMetaSection> newSecArr;
			for (MZMetaSection metaSection : secGrp.getSections()) {
				this.secIndex++;
				if (metaSection.getAttrs() != null
						&& metaSection.getAttrs().size() > 0) {
					HashMap<String, String> attrsHashMap = MZDomainUtils.getAttrMap(metaSection.getAttrs());
					if (attrsHashMap.containsKey("repeatable")
							&& attrsHashMap.get("repeatable") != null
							&& attrsHashMap.get("repeatable").equalsIgnoreCase("Y")) {//It should be in Y mode
						if (attrsHashMap.containsKey("mapModalKey")) {
							//mapModalKey can have any simple or complex expression
							//1. if exists means it return array directly
							//2. contains 'index' word &  [x]
							//3. contains '[ ]' index based array separated by '.'
							//4. Only '.' separated
							int repCount = getRepeatableCountFromDomain(attrsHashMap.get("mapModalKey"), domainObjJson);
							// With no matching entries the section is kept once, tagged only with
							// its group's label and indices.
							if(repCount == 0){
								metaSection.setSectionGroupName(MZDomainUtils.getDispValue(secGrp.getLabel().getIntl(), 1));
								metaSection.setSgIndex(this.sgInd);
								metaSection.setSectionIndex(this.secIndex);
							}else{
								// For a count of 3 this builds copies with curInd 0, 1 and 2, each
								// with repeatLength 3 and with [index] in its JSON replaced by its
								// own number. All copies share the original's sgInd and secIndex,
								// and the group's section list is then set to these copies.
								newSecArr = new ArrayList<MZMetaSection>(repCount);
								for(int i =0;i<repCount;i++){
									MZMetaSection section = updateMapModelKey(metaSection, i, domainObjJson);
									section.setSectionGroupName(MZDomainUtils.getDispValue(secGrp.getLabel().getIntl(), 1));
									section.setCurInd(i);
									section.setRepeatLength(Integer.valueOf(repCount));
									section.setSgIndex(this.sgInd);
									section.setSectionIndex(this.secIndex);
									newSecArr.add(section);
								}
								secGrp.setSections(newSecArr);
							}
						}
					} 
				}
			}
		}
	}
	
	/**
	 * Counts how many domain entries a mapModalKey refers to. Any JSONException, including one for
	 * a missing key, yields 0.
	 */
	private int getRepeatableCountFromDomain(String primKey, String originalJson) {
		try {
			JSONObject domainObjectJSon = new JSONObject(originalJson);
			if (primKey != null) {// Handling if case 1
				if (domainObjectJSon.has(primKey)) {
					try {
						// Case 1: the key names a top-level array, so reasons with 4 elements
						// gives 4. A value that is not an array falls through to 0.
						JSONArray secondJsonArray = domainObjectJSon.getJSONArray(primKey);
						if (secondJsonArray != null) {
							return secondJsonArray.length();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {// sub modellist
					// Case 2: a key like list[index].items sums the items arrays of every element
					// of list, so elements with 2 and 3 items give 5.
					if(primKey.contains("[index]")){
						int indInd = primKey.indexOf("[index]");
						String arrKey = primKey.substring(0, indInd);
						Log.e("primKey", arrKey);
						JSONArray secondJsonArray = domainObjectJSon.getJSONArray(arrKey);
						JSONObject subDomainObjectJSon;
						String secKey;
						int rCount = 0;
						int rJS = secondJsonArray.length();
						for(int i =0;i<rJS;i++){
							subDomainObjectJSon = secondJsonArray.getJSONObject(i);
							int indInd1 = primKey.indexOf("[index].");
							// 8 is the length of [index]. including its dot, so secKey is whatever
							// follows it.
							secKey = primKey.substring(indInd1+8);
							Log.e("secKey", secKey);
							rCount = rCount + subDomainObjectJSon.getJSONArray(secKey).length();
						}
						return rCount == 0 ? 0 : rCount;
					} else if (primKey.contains("[") && primKey.contains("]")&& primKey.contains(".")) {
						int arrayStartI = primKey.indexOf("[");
						int arrayEndI = primKey.indexOf("]");
						String arrKey = primKey.substring(0,primKey.indexOf("["));// primary objects which contains array

						if (domainObjectJSon.has(arrKey)) {
							JSONArray secondJsonArray = domainObjectJSon.getJSONArray(arrKey);
							int length = secondJsonArray.length();
							if (length > 0) {
								// arrayEndI + 2 skips both the closing bracket and the dot.
								String secKey = primKey.substring(arrayEndI + 2,
										primKey.length());// sub object ,if exists..then it contains array
								int mapModelIndex = 0;
								try {
									mapModelIndex = Integer.parseInt(primKey
											.substring(arrayStartI + 1,
													arrayEndI).trim());
									Log.e("mapModelIndex ", mapModelIndex
											+ " -" + " getRepeatableCountFromDomain");
								} catch (Exception exc) {
									Log.e("ERR2", "failed to convert "+primKey.substring(arrayStartI + 1,
											arrayEndI).trim()+" to int".trim());
								}
								JSONObject jObj = secondJsonArray.getJSONObject(mapModelIndex);
								if (jObj.has(secKey)) {
									return jObj.getJSONArray(secKey).length();
								}else{
									return getRepeatableCountFromDomain(secKey, jObj.toString());
								}
							} else {
								return 0;
							}
						}
					} else if(primKey.contains(".")){
						String objKey = primKey.substring(0,primKey.indexOf("."));
						Log.e("primKey for . ", objKey);
						String secKey = primKey.substring(primKey.indexOf(".")+1);
						JSONObject subDomainObjectJSon = domainObjectJSon.getJSONObject(objKey);
						if(subDomainObjectJSon.has(secKey)){
							if(subDomainObjectJSon.get(secKey) instanceof JSONArray){
								return subDomainObjectJSon.getJSONArray(secKey).length();
							}
						}else{
							return getRepeatableCountFromDomain(secKey, subDomainObjectJSon.toString());
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	// update MapModalKey based on index value.
		private MZMetaSection updateMapModelKey(MZMetaSection metaSection,int mapModelIndex,String secondDomainJson){
			// Copies the section through a Gson round trip and replaces each literal [index] in
			// its JSON with the given number, so reasons[index].items becomes reasons[2].items for
			// index 2. The original section is not changed.
			String mSecJSonArr = gson.toJson(metaSection);
			mSecJSonArr = mSecJSonArr.replace("[index]", "["+mapModelIndex+"]");
			return gson.fromJson(mSecJSonArr, MZMetaSection.class);
		}
}
