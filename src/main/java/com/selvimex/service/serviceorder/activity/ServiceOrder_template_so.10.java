package com.selvimex.service.serviceorder.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.common.EntityExtension;
import com.selvimex.domain.relatedentity.Relation;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.dywidgets.MZActivity_template_SO;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.dywidgets.ReasonsActivity;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.uimodel.MZMetaSummary;
import com.selvimex.web.MizeAsyncTask;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceOrder_template_so extends MZActivity_template_SO {
	
	private void showReasons(String stateCd) {
		String resp =
				 CommonUtilities.getInstance().getJsonFromLoaddedAssets(this, "so_stop_work_reason.json");
		// When checkBlueStar() is true, reject_reason_bs.json replaces the stop-work reason asset.
		if(checkBlueStar()){
			 resp =
					 CommonUtilities.getInstance().getJsonFromLoaddedAssets(this, "reject_reason_bs.json");
		}
		
		Log.v("From JSON-SERVER", resp);
			
			JSONObject obj;
			MZMetaSummary metaSummary= null;
			try {
				obj = new JSONObject(resp).getJSONObject("hits");
				// A missing "total" reads as -1, so metadata is parsed and stored only when at
				// least one hit exists. Otherwise metaSummary stays null and the screen still
				// opens.
				if(obj.optInt("total",-1)>0) {
					  JSONArray resultsArr = obj.getJSONArray("hits");
					  
					  JSONObject source = resultsArr.getJSONObject(0).getJSONObject("_source");
					  
					  if(source.has("meta-json")) {
						  metaSummary = getGson().fromJson(source.getJSONObject("meta-json").toString(), MZMetaSummary.class);
						  
						  // Each section is stored under the SO_STOP_WORK storage name plus its
						  // own suffix. Sections absent from the hit are skipped and left as they
						  // were.
						  new OfflineDataHelper().saveOrUpdateEntityToDB(this,Utils.getInstance().getMetaStorageName(this, "SO_STOP_WORK")+"_META_JSON",source.getJSONObject("meta-json").toString());
					  }

					  if(source.has("catalog-defn")) {
						  new OfflineDataHelper().saveOrUpdateEntityToDB(this,
								  Utils.getInstance().getMetaStorageName(this, "SO_STOP_WORK")+"_CATALOG_DEFN",
								  source.getJSONObject("catalog-defn").toString());
					  }

					  if(source.has("lookup-defn")) {
						  new OfflineDataHelper().saveOrUpdateEntityToDB(this,
								  Utils.getInstance().getMetaStorageName(this, "SO_STOP_WORK")+"_LOOKUP_DEFN",
								  source.getJSONObject("lookup-defn").toString());
					  }

					  if(source.has("multilookup-defn")) {
						  new OfflineDataHelper().saveOrUpdateEntityToDB(this,
								  Utils.getInstance().getMetaStorageName(this, "SO_STOP_WORK")+"_MULTI_LOOKUP_DEFN",
								  source.getJSONObject("multilookup-defn").toString());
					  }
				}
				
					  List<ServiceEntity> svcList = new ArrayList<ServiceEntity>();
					  getGson().toJson(svcList);
					  final JSONObject sosInvoke =
								new JSONObject(CommonUtilities.getInstance().getJsonFromLoaddedAssets(this, "service_order_domain.json"));
				
					  JSONArray reasonArr = sosInvoke.getJSONArray("reasons");
					  // The reasons array is wrapped under a "reasons" key so the reasons screen
					  // gets an object, not a bare array.
					  String domainJson = "{reasons:"+ reasonArr.toString() + "}";
					  
					  
					  updateMetaForGivenEntity(domainJson,metaSummary);
					  
					  if(metaSummary!=null) {
						  if(metaSummary.getSectionGroups()!=null)
						  MZDataController.getInstance().setSectionGroupArr(getGson().toJson(metaSummary.getSectionGroups()));
					  }
					  
					  MZDataController.getInstance().setDomObjJSonString(domainJson);
					 
					  Intent myIntent = null; 
					  myIntent = new Intent(ServiceOrder_template_so.this, ReasonsActivity.class);
					  
					  myIntent.putExtra("DOMAIN_OBJECT", domainJson);
					  myIntent.putExtra("META_JSON", getGson().toJson(metaSummary));
					  myIntent.putExtra("BRANDING_JSON", 
							  CommonUtilities.getInstance().getJsonFromLoaddedAssets(this, "new_shipment_branding.json"));
							  myIntent.putExtra("TEMPLATE_JSON_OBJ", 
									  CommonUtilities.getInstance().getJsonFromLoaddedAssets(this, "reasons_template.json"));
					  myIntent.putExtra("IS_NEW", false);
					  myIntent.putExtra("sb_name", "SO_STOP_WORK");
					  myIntent.putExtra("MODE", 4);
					  myIntent.putExtra("STATUS",serviceOrder.getEntityStatus());
					  myIntent.putExtra("REC_ID", serviceOrder.getEntityCode());
					  // "reason", in any case, uses request code 21888. Any other stateCd uses
					  // 22188.
					  if(stateCd.equalsIgnoreCase("reason")){
					  startActivityForResult(myIntent, 21888);
					  }else{
						  startActivityForResult(myIntent, 22188); 
					  }
				
			} catch (Exception e) {
			}
			
		}
	
	
	public void showDeleteConfirmation() {
		final AlertDialog builder = CommonUtilities.getInstance().getDialog(this, "Delete Confirmation");
		// The dialog cannot be dismissed by back or an outside touch, so it closes only through
		// Yes or No.
		builder.setCancelable(false);
		builder.setCanceledOnTouchOutside(false);
		builder.setMessage("Are you sure you want to Delete?");
		builder.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	try {
		    		delete();
		        } finally {
		        	dialog.dismiss();
		        }
		    }
		});
		builder.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		    }
		});
		builder.show();
	}
	
	private void createCopy()
	{
		// serviceOrder is reparsed from domObjJSonString first, so the copy is built from the last
		// loaded JSON, not from any in-memory edits.
		serviceOrder = getGson().fromJson(domObjJSonString, ServiceEntity.class);
		
		// The copy starts as a fresh Draft ServiceOrder. The source's id and entity code are never
		// set on it; they appear only inside the COPY relation.
		ServiceEntity repairOrders = new ServiceEntity();
		repairOrders.setEntityType("ServiceOrder");
		repairOrders.setEntityStatus("Draft");
		repairOrders.setProvider(serviceOrder.getProvider());
		// The requester object itself is handed to the copy, so clearing these two extension
		// values also changes it on serviceOrder.
		if(serviceOrder.getRequester()!=null){
		  if(serviceOrder.getRequester()!=null && serviceOrder.getRequester().getExtension()!=null
				  && serviceOrder.getRequester().getExtension().getExtn01Value()!=null)
		    serviceOrder.getRequester().getExtension().setExtn01Value(null);
		  if(serviceOrder.getRequester()!=null && serviceOrder.getRequester().getExtension()!=null
				  && serviceOrder.getRequester().getExtension().getExtn02Value()!=null)
		    serviceOrder.getRequester().getExtension().setExtn02Value(null);
		}
		repairOrders.setRequester(serviceOrder.getRequester());
		
		
		 if (serviceOrder!=null 
		            && serviceOrder.getServiceRequests()!=null
		            && serviceOrder.getServiceRequests().size()>0) {
		            
		            for(int j=0; j<serviceOrder.getServiceRequests().size(); j++){
		            	if(serviceOrder.getServiceRequests().get(j)!=null)
		            	{
		            		
		            		if(serviceOrder.getServiceRequests().get(j).getProduct()!=null && serviceOrder.getServiceRequests().get(j).getProduct().size()>0)
		            		{
		            			
		            			for(int k=0; k<serviceOrder.getServiceRequests().get(j).getProduct().size(); k++)
		            			{
		            				serviceOrder.getServiceRequests().get(j).getProduct().get(k).setAttachments(new ArrayList<>());
		            				serviceOrder.getServiceRequests().get(j).getProduct().get(k).setComments(new ArrayList<>());
		            				serviceOrder.getServiceRequests().get(j).getProduct().get(k).setEntityRelationList(new ArrayList<Relation>());
		            			    
		            				serviceOrder.getServiceRequests().get(j).getProduct().get(k).setIsInspect("N");
		            			}
		            			
		            			// Labor and other-charge flags are reset only for requests with at
		            			// least one product, because these loops sit inside the product
		            			// check.
		            			for(int l=0; l<serviceOrder.getServiceRequests().get(j).getLabors().size(); l++)
		            			{
		            			    
		            				serviceOrder.getServiceRequests().get(j).getLabors().get(l).setIsInvoiced("N");
		            			}
		            			
		            			for(int m=0; m<serviceOrder.getServiceRequests().get(j).getOtherCharges().size(); m++)
		            			{
			            			    
			            				serviceOrder.getServiceRequests().get(j).getOtherCharges().get(m).setIsVerified("N");
			            				serviceOrder.getServiceRequests().get(j).getOtherCharges().get(m).setIsInvoiced("N");
			            				serviceOrder.getServiceRequests().get(j).getOtherCharges().get(m).setIsShipItem("N");
		            			}
		            			
		            		}
		            	}
		            }
		 
		        }
		 // The source extension is reused when present, otherwise an empty one is made. Either way
		 // these three values are blanked on the copy.
		 EntityExtension extn = null;
		    if(serviceOrder.getExtension()!=null)
		    	extn = serviceOrder.getExtension();
		    else
		    	extn = new EntityExtension();
		    extn.setExtn01Long(null);
		    extn.setExtn15Value(null);
		    extn.setExtn11Value(null);
		    repairOrders.setExtension(extn);
		    
		    // Serial number and registration fields are cleared only on the first product of the
		    // first request. Other products keep theirs.
		    if(serviceOrder.getServiceRequests()!=null && serviceOrder.getServiceRequests().get(0)!=null && serviceOrder.getServiceRequests().get(0).getProduct()!=null
		    	&& serviceOrder.getServiceRequests().get(0).getProduct().get(0)!=null	)
		    {
		    	serviceOrder.getServiceRequests().get(0).getProduct().get(0).setSerialNumber(null);
		    	serviceOrder.getServiceRequests().get(0).getProduct().get(0).setRegnReference(null);
		    	serviceOrder.getServiceRequests().get(0).getProduct().get(0).setRegnStatus(null);
		    }
		    
		    repairOrders.setServiceRequests(serviceOrder.getServiceRequests());
		    repairOrders.setPartAmount(serviceOrder.getPartAmount());
		    repairOrders.setLaborAmount(serviceOrder.getLaborAmount());
		    repairOrders.setOtherAmount(serviceOrder.getOtherAmount());
		    repairOrders.setTotalAmount(serviceOrder.getTotalAmount());
		    
		   
		    // The source's own relation list is reused, and a COPY relation pointing at the
		    // source's id, code and type is appended, so the copy links back to the order it came
		    // from.
		    List<Relation> entityRelationList=   new ArrayList<Relation>();
		    if(serviceOrder.getEntityRelationList()!=null)
		     entityRelationList  =  	serviceOrder.getEntityRelationList();
		     Relation rl = new Relation();
		     rl.setEntityId(serviceOrder.getId());
		     rl.setEntityCode(serviceOrder.getEntityCode());
		     rl.setEntityType(serviceOrder.getEntityType());
		     rl.setEntityRelationType("COPY");
		     entityRelationList.add(rl);
		     repairOrders.setEntityRelationList(entityRelationList);
		     
		     
			String postString = getGson().toJson(repairOrders);
	    	
	    	final Intent intent = new Intent(ServiceOrder_template_so.this, ServiceOrder_template_so.class);
			// The copy travels through the MZDataController singleton, not as an extra. MODE 5
			// with IS_NEW true opens it as a new entry.
			MZDataController.getInstance().setServiceOrderDomain(postString);
	    	intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(this, SB_NAME)+"_META_JSON"));
	    	
	    	intent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(this, SB_NAME)+"_BRANDING_JSON"));
			intent.putExtra("SB_NAME","SERVICE_ORDER");
			intent.putExtra("MODE",5);
			
			
			
			intent.putExtra("TEMPLATE_JSON_OBJ", 
					CommonUtilities.getInstance().getJsonFromLoaddedAssets(ServiceOrder_template_so.this, "service_order_domain.json"));
	    	intent.putExtra("IS_NEW", true);
			startActivity(intent);
	    	// The current screen is finished so going back does not return to the source order.
	    	finish();
		    
		    
	}
	
private void delete() {
	AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
				
				@Override
				public void OnTaskStarted() {
					String domainJson2 = domObjJSonString;
					
				}
				
				@Override
				public void OnTaskInProgress(int currentProgressValue) {
					
				}
				
				@Override
				public void OnTaskCompleted(final MizeResponse result) {
					Log.e("DONE", String.valueOf(result));
					if(result!=null) {
						try{
						if(result.getMeta()!=null) {
								if(result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
									
									if(result.getItems()!=null) {
										
										// Only the first returned item is used. An empty item list
										// throws here and ends in the catch below.
										String reponseDomainJson = getGson().toJson(result.getItems().get(0));
										
										ServiceEntity doc = getGson().fromJson(reponseDomainJson, ServiceEntity.class);
										
										Toast.makeText(ServiceOrder_template_so.this, doc.getEntityCode()+" Deleted Successfully", Toast.LENGTH_SHORT).show();
										
										Intent intent = new Intent(ServiceOrder_template_so.this, ServiceOrder_template_so.class);
										MZDataController.getInstance().setServiceOrderDomain(reponseDomainJson);
										
										intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(ServiceOrder_template_so.this, SB_NAME)+"_META_JSON"));
										
								    	intent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(ServiceOrder_template_so.this, SB_NAME)+"_BRANDING_JSON"));
										intent.putExtra("SB_NAME","SERVICE_ORDER");
										// After a successful delete the screen reopens in MODE 3
										// on the entity returned by the server, and this screen is
										// closed.
										intent.putExtra("MODE",3);
										
										
										intent.putExtra("TEMPLATE_JSON_OBJ", 
												CommonUtilities.getInstance().getJsonFromLoaddedAssets(ServiceOrder_template_so.this, "service_order_domain.json"));
								    	intent.putExtra("IS_NEW", false);
								    	intent.putExtra("STATUS_CODE", doc.getEntityStatus());
								    	startActivity(intent);
								    	finish();
									}
								}else{
									
									setErrorMsgMap(createErrorMsgMap(result.getMeta().getAppMessages()));
									
									// Each app message's short description becomes its own line in
									// the failure dialog.
									String msg="";
									for(int i=0;i<result.getMeta().getAppMessages().size();i++){
										msg=msg+result.getMeta().getAppMessages().get(i).getShortDesc()+"\n";
									}								
									
									
									CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "Failed to Save", msg, "OK");
								}
							
						}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
			};
			
			Bundle extraParams = new Bundle();
			
			extraParams.putString("URL", "/serviceorder/save");
			
			 // Deletion is a status change. The whole entity is posted to the save URL with status
			 // "Deleted".
			 ServiceEntity serviceOrderDomain = getGson().fromJson(domObjJSonString, ServiceEntity.class);
			 serviceOrderDomain.setEntityStatus("Deleted");
			String domainJson="";
			domainJson = getGson().toJson(serviceOrderDomain);
			extraParams.putString("postString", domainJson);
			
			GenericPostDataAsyncTaskPost callAsync = new GenericPostDataAsyncTaskPost(this, extraParams, asyncTaskListener);
			callAsync.executeOnExecutor(MizeAsyncTask.THREAD_POOL, new Void[0]);	
	
	}

}
