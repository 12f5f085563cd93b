package com.selvimex.service.serviceorder.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.genericform.VOCFormActivity;
import com.selvimex.androidutils.offline.MasterDataDownloadHandler;
import com.selvimex.common.GetEntityDetailsAsyncPost;
import com.selvimex.common.ProgressAsyncTaskListener;
import com.selvimex.common.TechnicianActivitySaveAsync;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.common.EntitySchedule;
import com.selvimex.domain.common.Reason;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.domain.form.Form;
import com.selvimex.domain.resource.ResourceDefinition;
import com.selvimex.domain.resourceactivity.ResourceActivity;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.voc.VocForm;
import com.selvimex.dywidgets.FeedbackFormCreateAsyncTask;
import com.selvimex.dywidgets.MZActivity_template_SO;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceOrder_template_so extends MZActivity_template_SO {

	/**
	 * When non-null, a successful reject also writes the retrieved order to Couchbase under this
	 * id.
	 */
	public String tempOfflineNewFormID=null;
	/**
	 * Cached schedule of the current technician, filled by updateRespSch. It supplies the user,
	 * resource and schedule fields of every request built here.
	 */
	EntitySchedule respSchedule=null;
	
	/**
	 * Break, Clock Out, Clock In and Travel all go through updateTechStatusAndRefresh with no
	 * reasons.
	 */
	private void performSOBreak(){
		updateTechStatusAndRefresh("Break");
	}
	
	private void performSOClockOut(){
		updateTechStatusAndRefresh("Clock Out");		
	}
	private void performSOClockIn(){
		updateTechStatusAndRefresh("Clock In");		
	}
	
	private void performSOTravel(){
		updateTechStatusAndRefresh("Travel");
	}
	
	private void updateTechStatusAndRefresh(String typeStr){
		updateTechStatusAndRefresh(typeStr, null);
	}
	
	/**
	 * Records a technician status change for the current service order. reasons may be null and is
	 * attached only when present.
	 */
	private void updateTechStatusAndRefresh(final String typeStr, ArrayList<Reason> reasons){
		// Clock In opens a feedback form first only when FEATURE_ENABLE_CLOCK_IN_VOC_FORM is on.
		// With the feature off, Clock In takes the generic resource-activity path in the last
		// branch, like Break, Clock Out and Travel.
		if (typeStr.equalsIgnoreCase("Clock In") && AccessControlManager.getInstance().isFeatureIncluded(ServiceOrder_template_so.this, "FEATURE_ENABLE_CLOCK_IN_VOC_FORM")) {
			try {
				AsyncTaskListener feedbackTackAsynTaskListener =  new AsyncTaskListener() {

					@Override
					public void OnTaskStarted() {
						
					}

					@Override
					public void OnTaskInProgress(int percentCompleted) {
						
					}
					
					@Override
					public void OnTaskCompleted(MizeResponse mizeResponse){
						Log.e("4599-RESP", mizeResponse.toString());
						if(mizeResponse!=null){
							try {
								if(mizeResponse.getMeta()!=null){
									Gson gson =getGson();
									if(mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
										if(mizeResponse.getItems()!=null){
											// Only the first item of the response is used as the
											// form.
											String formJson= gson.toJson(mizeResponse.getItems().get(0));
											JSONObject formJsonObj = new JSONObject(formJson);
											// A missing formInstance or formDefinition throws
											// JSONException, which the catch below swallows. Then
											// no form opens and onActivityResult is not called.
											JSONObject formInstanceJsonObj = formJsonObj.getJSONObject("formInstance");
											// throws when the form definition is missing
											formInstanceJsonObj.getJSONObject("formDefinition");
											VocForm vocFormObj= getGson().fromJson(formJson, VocForm.class);
											Form form= vocFormObj.getFormInstance().getFormDefinition().getForm();
											if (form.getSectionGroups()!=null && form.getSectionGroups().size()>0) {
												Intent vocFormIntent = new Intent(ServiceOrder_template_so.this, VOCFormActivity.class);
												vocFormIntent.putExtra("FORM_INSTANCE_STR", formInstanceJsonObj.toString());
												vocFormIntent.putExtra("master_id", formJsonObj.getString("entityId"));
												vocFormIntent.putExtra("VOC_FORM_RESP", formJson);
	                                            if (typeStr.equalsIgnoreCase("Attendance Report")) {
													vocFormIntent.putExtra("ACTION_TITLE","Attendance Report" );
												}else{
													vocFormIntent.putExtra("ACTION_TITLE","Clock-in for "+formJsonObj.getString("entityId") );
												}
												if (typeStr.equalsIgnoreCase("Clock In")) {
													vocFormIntent.putExtra("ACTION_TYPE","Clock-In" );
												}
		
												vocFormIntent.putExtra("MODE", 4);
												startActivityForResult(vocFormIntent, 24489);
											} else {
												// With no section groups there is nothing to fill
												// in, so onActivityResult is called directly with
												// the same request code 24489 and RESULT_OK. The
												// same result handling then runs as if the form had
												// been closed.
												onActivityResult(24489, Activity.RESULT_OK, new Intent());
											}
										}
									}else{
										setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
										updateErrorCount(getErrorMsgMap());
										String errorMsg="";
										for(int i=0; i<mizeResponse.getMeta().getAppMessages().size(); i++){
											errorMsg=errorMsg+mizeResponse.getMeta().getAppMessages().get(i).getShortDesc()+"\n";
										}
										CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "Failed ", errorMsg, "OK");
										// Even a failed form request ends in onActivityResult with
										// RESULT_OK after the error dialog, so the clock-in flow
										// still continues.
										onActivityResult(24489, Activity.RESULT_OK, new Intent());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				};
				ServiceEntity serviceEntity = getGson().fromJson(domObjJSonString, ServiceEntity.class);
				JSONObject loginJsonObj;
				loginJsonObj = new JSONObject(CommonUtilities.getInstance().getJsonFromLoaddedAssets(ServiceOrder_template_so.this, "feedback_form_request.json"));
				// respSchedule is filled lazily by updateRespSch. If it or the service entity is
				// still null, the request is sent with only the template values from
				// feedback_form_request.json.
				if(respSchedule==null){
					updateRespSch();
				}

				if(respSchedule!=null && serviceEntity!=null){
					// The clock-in form is requested as type and category "Pre-Audit".
					loginJsonObj.put("type", "Pre-Audit");
					loginJsonObj.put("category", "Pre-Audit");
					loginJsonObj.put("userId", respSchedule.getUserId());
					loginJsonObj.put("loginId", respSchedule.getUserId());
					loginJsonObj.put("userName", respSchedule.getResourceDisplayName());
					loginJsonObj.put("email", respSchedule.getEmail());
					loginJsonObj.put("orgCode", serviceEntity.getProvider().getCode());
					loginJsonObj.put("orgType", serviceEntity.getProvider().getTypeCode());
					loginJsonObj.put("entityId", serviceEntity.getId());
					// entityCode carries the numeric id as a string, not the entity code.
					loginJsonObj.put("entityCode", serviceEntity.getId()+"");
					loginJsonObj.put("entityType", "ServiceOrder");
				}
				Bundle bundle=new Bundle();
				FeedbackFormCreateAsyncTask feedbackTask= new FeedbackFormCreateAsyncTask(ServiceOrder_template_so.this, loginJsonObj.toString(), bundle, feedbackTackAsynTaskListener);
				// THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing behind
				// other AsyncTasks on the serial executor.
				feedbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}else if (typeStr.equalsIgnoreCase("Attendance Report")) {
			try {
				AsyncTaskListener feedbackTackAsynTaskListener =  new AsyncTaskListener() {

					@Override
					public void OnTaskStarted() {
						
					}

					@Override
					public void OnTaskInProgress(int percentCompleted) {
						
					}
					
					@Override
					public void OnTaskCompleted(MizeResponse mizeResponse){
						Log.e("RESP", mizeResponse.toString());
						if(mizeResponse!=null){
							try {
								if(mizeResponse.getMeta()!=null){
									Gson gson =getGson();
									if(mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
										if(mizeResponse.getItems()!=null){
											String formJson= gson.toJson(mizeResponse.getItems().get(0));
											JSONObject formJsonObj = new JSONObject(formJson);
											JSONObject formInstanceJsonObj = formJsonObj.getJSONObject("formInstance");
											// throws when the form definition is missing
											formInstanceJsonObj.getJSONObject("formDefinition");
											VocForm vocFormObj= getGson().fromJson(formJson, VocForm.class);
											Form form= vocFormObj.getFormInstance().getFormDefinition().getForm();
											if (form.getSectionGroups()!=null && form.getSectionGroups().size()>0) {
												Intent vocFormIntent = new Intent(ServiceOrder_template_so.this, VOCFormActivity.class);
												vocFormIntent.putExtra("FORM_INSTANCE_STR", formInstanceJsonObj.toString());
												vocFormIntent.putExtra("master_id", formJsonObj.getString("entityId"));
	                                            vocFormIntent.putExtra("VOC_FORM_RESP", formJson);
												vocFormIntent.putExtra("ACTION_TITLE","Attendance Report" );
												vocFormIntent.putExtra("MODE", 4);
												startActivityForResult(vocFormIntent, 2499);
											} else {
												// An empty form is treated as completed, as in the
												// Clock In branch.
												onActivityResult(2499, Activity.RESULT_OK, new Intent());
											}
										}
									}else{
										setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
										updateErrorCount(getErrorMsgMap());
										String errorMsg="";
										for(int i=0; i<mizeResponse.getMeta().getAppMessages().size(); i++){
											errorMsg=errorMsg+mizeResponse.getMeta().getAppMessages().get(i).getShortDesc()+"\n";
										}
										CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "Failed ", errorMsg, "OK");
										onActivityResult(2499, Activity.RESULT_OK, new Intent());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				};
				ServiceEntity serviceEntity = getGson().fromJson(domObjJSonString, ServiceEntity.class);
				JSONObject loginJsonObj;
				loginJsonObj = new JSONObject(CommonUtilities.getInstance().getJsonFromLoaddedAssets(ServiceOrder_template_so.this, "feedback_form_request.json"));
				if(respSchedule==null){
					updateRespSch();
				}

				if(respSchedule!=null && serviceEntity!=null){
					loginJsonObj.put("type", "Attendance Report");
					loginJsonObj.put("category", "Attendance Report");
					loginJsonObj.put("userId", respSchedule.getUserId());
					loginJsonObj.put("loginId", respSchedule.getUserId());
					loginJsonObj.put("userName", respSchedule.getResourceDisplayName());
					loginJsonObj.put("email", respSchedule.getEmail());
					loginJsonObj.put("orgCode", serviceEntity.getProvider().getCode());
					loginJsonObj.put("orgType", serviceEntity.getProvider().getTypeCode());
					loginJsonObj.put("entityId", serviceEntity.getId());
					loginJsonObj.put("entityCode", serviceEntity.getId()+"");
					loginJsonObj.put("entityType", "ServiceOrder");
				}
				Bundle bundle=new Bundle();
				FeedbackFormCreateAsyncTask feedbackTask= new FeedbackFormCreateAsyncTask(ServiceOrder_template_so.this, loginJsonObj.toString(), bundle, feedbackTackAsynTaskListener);
				feedbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}else{
			// Break, Clock Out, Travel and Clock In with the form feature off are posted directly
			// as a ResourceActivity of type typeStr.
			ServiceEntity serviceEntity = getGson().fromJson(domObjJSonString, ServiceEntity.class);

			if(respSchedule==null){
				updateRespSch();
			}
			ResourceActivity resourceActivity = new ResourceActivity();
			// Without a schedule or entity, an empty ResourceActivity is still serialized and
			// sent.
			if(respSchedule!=null && serviceEntity!=null){
				ResourceDefinition resourceDefinition = new ResourceDefinition();
				resourceDefinition.setCode(respSchedule.getResourceCode());
				resourceDefinition.setId(respSchedule.getResourceId());
				resourceActivity.setResourceDefinition(resourceDefinition);
				resourceActivity.setScheduleCode(respSchedule.getCode());
				resourceActivity.setUserId(respSchedule.getUserId()+"");
				resourceActivity.setUserName(respSchedule.getResourceDisplayName());
				resourceActivity.setEmail(respSchedule.getEmail());
				resourceActivity.setType(typeStr);
				resourceActivity.setEntityId(serviceEntity.getId());
				resourceActivity.setEntityCode(serviceEntity.getEntityCode());
				resourceActivity.setEntityType(serviceEntity.getEntityType());
				resourceActivity.setEntityStatus(serviceEntity.getEntityStatus());
				
				if(reasons!=null){
					resourceActivity.setReasons(reasons);
				}
				if(serviceEntity.getEntityLockInfo()!=null){
					EntityLock entityLock = serviceEntity.getEntityLockInfo();
					// The lock is marked as held ("Y") before it is attached. The entity was just
					// parsed from domObjJSonString, so only this copy is changed.
					entityLock.setHoldLock("Y");
					resourceActivity.setEntityLockInfo(entityLock);
				}
			}
						
			String resourceActivityStr =getGson().toJson(resourceActivity);
			if(resourceActivityStr!=null && resourceActivityStr.length()>0){
				sendTechActivityAndUpdateUI(resourceActivityStr, typeStr);
			}		
		}
	}
	
	/**
	 * Posts a "Reject" ResourceActivity to /resourceActivity. On success it re-fetches the order
	 * and restarts this activity in MODE 4 with the new status.
	 */
	private void soTechRejectWithReasons(ArrayList<Reason> reasons){
		ServiceEntity serviceEntity = getGson().fromJson(domObjJSonString, ServiceEntity.class);

		// Unlike updateTechStatusAndRefresh, the schedule is always refreshed here, not only when
		// respSchedule is null.
		updateRespSch();
		ResourceActivity resourceActivity = new ResourceActivity();
		if(respSchedule!=null && serviceEntity!=null){
			ResourceDefinition resourceDefinition = new ResourceDefinition();
			resourceDefinition.setCode(respSchedule.getResourceCode());
			resourceDefinition.setId(respSchedule.getResourceId());
			resourceActivity.setResourceDefinition(resourceDefinition);
			resourceActivity.setScheduleCode(respSchedule.getCode());
			resourceActivity.setUserId(respSchedule.getUserId()+"");
			resourceActivity.setUserName(respSchedule.getResourceDisplayName());
			resourceActivity.setEmail(respSchedule.getEmail());
			resourceActivity.setType("Reject");
			resourceActivity.setEntityId(serviceEntity.getId());
			resourceActivity.setEntityCode(serviceEntity.getEntityCode());
			resourceActivity.setEntityType(serviceEntity.getEntityType());
			resourceActivity.setEntityStatus(serviceEntity.getEntityStatus());
			
			if(reasons!=null){
				resourceActivity.setReasons(reasons);
			}
			
			// Only the first schedule event supplies the start and end dates. With no events, both
			// dates stay unset.
			if(respSchedule.getScheduleEvents()!=null && respSchedule.getScheduleEvents().size()>0){
				resourceActivity.setScheduleEndDate(respSchedule.getScheduleEvents().get(0).getScheduledEndDate());
				resourceActivity.setScheduleStartDate(respSchedule.getScheduleEvents().get(0).getScheduledStartDate());
			}
			
			if(serviceEntity.getEntityLockInfo()!=null){
				EntityLock entityLock = serviceEntity.getEntityLockInfo();
				entityLock.setHoldLock("Y");
				resourceActivity.setEntityLockInfo(entityLock);
			}
		}
					
		String resourceActivityStr =getGson().toJson(resourceActivity);
		if(resourceActivityStr!=null && resourceActivityStr.length()>0){
			AsyncTaskListener resourceActAsyncTaskListener = new AsyncTaskListener() {

				@Override
				public void OnTaskStarted() {
					
				}

				@Override
				public void OnTaskInProgress(int percentCompleted) {
					
				}
				
				@Override
				public void OnTaskCompleted(MizeResponse mizeResponse){
					Log.e("DONE", mizeResponse.toString());
					if(mizeResponse!=null){
						try {
							if(mizeResponse.getMeta()!=null){
								getGson();
								// The error map is refreshed from the app messages on every
								// response, success included.
								setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
								updateErrorCount(getErrorMsgMap());
								if(mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
									if(mizeResponse.getItems()!=null){
										Bundle bundle=new Bundle();
										// The order is fetched again so the restarted screen shows
										// the status the server set after the reject.
										bundle.putString("ENTITY_URL", "/serviceorder/retrieve");
										bundle.putString("ENTITY_ID", String.valueOf(serviceOrder.getId()));
										GetEntityDetailsAsyncPost task = new GetEntityDetailsAsyncPost(ServiceOrder_template_so.this, bundle, 
										new ProgressAsyncTaskListener() {
											@Override
											public void OnTaskStarted() {
										
											}

											@Override
											public void OnTaskInProgress(int percentCompleted) {
										
											}
											
											@Override
											public void OnTaskCompleted(MizeResponse mizeResponse, ProgressDialog pd){
											if(pd!=null && !pd.isShowing()){
												pd.show();
											}
												try {
													if(mizeResponse!=null && mizeResponse.getMeta()!=null){
														Gson gson=getGson();
														if(mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
															if(mizeResponse.getItems()!=null){
																String respStr= gson.toJson(mizeResponse.getItems().get(0));				
																serviceEntityObj= gson.fromJson(respStr, ServiceEntity.class);
																// The fetched entity takes the lock held in
																// entityLockInfo, not whatever lock came back in the
																// retrieve response.
																serviceEntityObj.setEntityLockInfo(entityLockInfo);
																actionName="reject";
																// The retrieve response is saved to Couchbase only
																// when an offline form id exists, USE_COUCHDB is
																// enabled and SB_SERVICE_ORDER is offline-enabled.
																if(tempOfflineNewFormID!=null && AccessControlManager.getInstance().isFeatureIncluded(ServiceOrder_template_so.this, "USE_COUCHDB") && CouchbaseHandler.getInstance().isOfflineEnableForSB(ServiceOrder_template_so.this, "SB_SERVICE_ORDER")){
																	MasterDataDownloadHandler.getInstance().saveRecordToCouch(ServiceOrder_template_so.this, "SB_SERVICE_ORDER", tempOfflineNewFormID, mizeResponse);
																}														

																// The domain is stored before the dialog appears, so
																// it is set even if the user never taps ok.
																MZDataController.getInstance().setServiceOrderDomain(gson.toJson(serviceEntityObj));
																CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, null, "info",getAlertMessage(), "ok", new View.OnClickListener(){
																	@Override
																	public void onClick(View v) {
																		// Tapping ok replaces this activity with a fresh
																		// instance in MODE 4. The original extras are kept,
																		// and STATUS_CODE, IS_NEW, META_JSON and the rest
																		// override them.
																		MODE=4;
																		Intent intent = new Intent(ServiceOrder_template_so.this, ServiceOrder_template_so.class);
																		intent.putExtras(getIntent().getExtras());
																		intent.putExtra("STATUS_CODE", serviceEntityObj.getEntityStatus());
																		intent.putExtra("IS_NEW", false);
																		String jsonString=new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(ServiceOrder_template_so.this, SB_NAME)+"_META_JSON_UPDATED");
																		intent.putExtra("META_JSON", jsonString);
																		intent.putExtra("MODE", 4);
																		intent.putExtra("CUR_SEL_IND", 0);
																		// The error map passed on comes from the retrieve
																		// response, not the reject response.
																		intent.putExtra("ERR_MAP", gson.toJson(createErrorMsgMap(mizeResponse.getMeta().getAppMessages())));
																		// Both overridePendingTransition(0, 0) calls
																		// suppress the animation, so the restart looks like
																		// an in-place refresh.
																		overridePendingTransition(0, 0);
																		startActivity(intent);
																		overridePendingTransition(0, 0);
																		finish();
																					
																	}
																}); 
													    	}
														}
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
										task.execute();
									}
								}else{
									setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
									updateErrorCount(getErrorMsgMap());
									String errorMsg="";
									for(int i=0; i<mizeResponse.getMeta().getAppMessages().size(); i++){
										errorMsg=errorMsg+mizeResponse.getMeta().getAppMessages().get(i).getShortDesc()+"\n";
									}
									CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "Failed ", errorMsg, "OK");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			
			Bundle bundle = new Bundle();
	        bundle.putString("service_url", "/resourceActivity");
			TechnicianActivitySaveAsync task = new TechnicianActivitySaveAsync(ServiceOrder_template_so.this, resourceActivityStr, bundle, resourceActAsyncTaskListener);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		}
	}


}
