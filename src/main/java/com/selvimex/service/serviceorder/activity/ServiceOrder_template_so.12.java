package com.selvimex.service.serviceorder.activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.common.GetEntityDetailsAsyncPost;
import com.selvimex.common.ProgressAsyncTaskListener;
import com.selvimex.common.TechnicianActivitySaveAsync;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.form.CriteriaList;
import com.selvimex.domain.form.EntityXRefRequest;
import com.selvimex.domain.form.Locale;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.dywidgets.MZActivity_template_SO;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.dywidgets.SOCreateInspAsyncTaskPost;
import com.selvimex.entityxref.EntityXrefAsynchTask;
import com.selvimex.entityxref.EntityXrefListener;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.service.R;
import com.selvimex.web.MizeAsyncTask;

/**
 * Service order screen built on MZActivity_template_SO. It generates return requests, saves
 * technician activities and reloads the order, and fills in the requester block. Several callbacks
 * restart this same activity with a fresh entity instead of refreshing views in place.
 */
public class ServiceOrder_template_so extends MZActivity_template_SO {


	ServiceEntity curSE;

    /**
     * Posts the service order to /serviceorder/generateReturnRequest. On success it reopens this
     * screen with the entity the server returned.
     */
    private void createFGR(String jsonObject) {

        final	AsyncTaskListener listener = new AsyncTaskListener() {

            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskInProgress(int progress) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse serviceResponse) {
                Log.e("DONE",String.valueOf(serviceResponse));
                if (serviceResponse != null && serviceResponse.getMeta() != null) {
                    Gson gson = getGson();
                    try {

                        if (serviceResponse
                                .getMeta().getStatus()
                                .equalsIgnoreCase("SUCCESS")) {

                            if (serviceResponse.getItems() != null) {
                                // Only the first returned item is used as the updated service
                                // order.
                                final	String serviceEntity = gson.toJson(serviceResponse.getItems().get(0));

                                final	ServiceEntity serviceEntityObj=getGson().fromJson(serviceEntity, ServiceEntity.class);
                                // On success the reopen is offered only when the response carries
                                // app messages. With none, no dialog appears and the screen stays
                                // as it was.
                                if (serviceResponse.getMeta().getAppMessages() != null && serviceResponse.getMeta().getAppMessages().size() > 0) {
                                    CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this,"","info", getAlertMessage(), "OK",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(ServiceOrder_template_so.this,ServiceOrder_template_so.class);
                                                    // Start from the original launch extras so the
                                                    // reopened screen keeps its context. The puts below
                                                    // then override individual keys.
                                                    intent.putExtras(ServiceOrder_template_so.this.getIntent().getExtras());
                                                    intent.putExtra("STATUS_CODE", serviceEntityObj.getEntityStatus());
                                                    intent.putExtra("IS_NEW", false);
                                                    intent.putExtra("CUR_SEL_IND", 0);
                                                    // The entity JSON is handed over through the
                                                    // MZDataController singleton, not as an intent
                                                    // extra.
                                                    MZDataController.getInstance().setServiceOrderDomain(serviceEntity);
                                                    // Meta JSON is read from the offline store under the
                                                    // screen's meta storage name plus
                                                    // "_META_JSON_UPDATED".
                                                    intent.putExtra("META_JSON",new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(ServiceOrder_template_so.this,SB_NAME) + "_META_JSON_UPDATED"));
                                                    intent.putExtra("MODE", MODE);
                                                    intent.putExtra("CUR_SEL_IND", 0);
                                                    startActivity(intent);
                                                    // Finishing prevents the old instance, holding the
                                                    // pre-request entity, from staying on the back
                                                    // stack.
                                                    finish();
                                                }
                                            });
                                }
                            }

                        } else {
                            // On a non-success status, a dialog is shown only for a message of
                            // type Application with code GEN_FGR_SUCESS. The loop stops at the
                            // first match, and any other messages produce no dialog.
                            if (serviceResponse.getMeta().getAppMessages() != null && serviceResponse.getMeta().getAppMessages().size() > 0) {
                                for(AppMessage msg:serviceResponse.getMeta().getAppMessages()){
                                    if(msg.getMsgType().equalsIgnoreCase("Application")
                                            &&msg.getCode().equalsIgnoreCase("GEN_FGR_SUCESS")) {
                                        CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this,"","",msg.getShortDesc(), "OK");
                                        return;
                                    }
                                }


                            }
                        }

                    } catch (Exception re) {
                        re.printStackTrace();
                    }



                }}
        };



        // jsonObject is reassigned only after both the parse and addLineNumbersToProduct succeed.
        // If either throws, the original JSON is posted unchanged.
        try{

            ServiceEntity se= getGson().fromJson(jsonObject, ServiceEntity.class);
            se=addLineNumbersToProduct(se);
            jsonObject=getGson().toJson(se);


        }catch (Exception e){
            e.printStackTrace();
        }
        Bundle b = new Bundle();
        b.putString("SERVICE_URL", "/serviceorder/generateReturnRequest");
        new SOCreateInspAsyncTaskPost(this, jsonObject, b, listener)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});

    }


    /**
     * Opens ServiceOrderEditActivity for the tapped group and child. Section groups and the domain
     * JSON go through MZDataController rather than the intent.
     */
    @Override
	public void loadDetailsScreen(int groupPos, int childPos) {
		intentProgress = new ProgressDialog(this);
		intentProgress.setMessage(getResources().getString(
				R.string.msg_loading));
		intentProgress.setIndeterminate(false);
		intentProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		intentProgress.setCancelable(false);
		intentProgress.show();
				try {
					MZDataController.getInstance().setSectionGroupArr(getGson().toJson(sectionGroupArr));
					MZDataController.getInstance().setDomObjJSonString(domObjJSonString);
					Intent intent = new Intent(ServiceOrder_template_so.this, ServiceOrderEditActivity.class);
					// Mode choice: MODE 5 is passed on and marked new. A completed or Pending
					// order, compared case-insensitively, opens as 3. Otherwise an outside entity
					// lock gives 3 and no lock gives 4.
					if (MODE == 5) {
						intent.putExtra("MODE",5);
                        intent.putExtra("IS_NEW", true);

					} else {
						if(serviceOrder.getEntityStatus().equalsIgnoreCase("completed")||serviceOrder.getEntityStatus().equalsIgnoreCase("Pending")) {
							intent.putExtra("MODE", 3);
						}else{
							if (isOutsideEntityLock)
								intent.putExtra("MODE", 3);
							else
								intent.putExtra("MODE", 4);
						}
                    }
					intent.putExtra("GROUP_POS", groupPos);
					intent.putExtra("CHILD_POS", childPos);
					// The error map travels as JSON so the edit screen can mark failing fields.
					intent.putExtra("ERR_MAP", getGson().toJson(getErrorMsgMap()));
					intent.putExtra("isEntityLocked", isOutsideEntityLock);
					intent.putExtra("TEMPLATE_JSON_OBJ", getIntent().getStringExtra("TEMPLATE_JSON_OBJ"));
					// 225 is the request code the result handling has to match.
					startActivityForResult(intent, 225);
				} catch (Exception e) {
					Log.e("ERROR1", e.getMessage());
					e.printStackTrace();
				}
		}
		/*
			Looks up the resource activity statuses for the given action type
		 */
       private void getTechStatusForGivenAction(String actionName,EntityXrefListener listener){
           //Calling To EntityXRefAsyncTask
           EntityXRefRequest entityXRefRequest = new EntityXRefRequest();
           // Asks only for active ResourceActivityStatus cross references. Results arrive through
           // the listener, not as a return value.
           entityXRefRequest.setType("ResourceActivityStatus");
           entityXRefRequest.setIsActive("Y");
           SharedPreferences userPref = getSharedPreferences("USER_PREF",MODE_PRIVATE);
           // Missing preferences yield empty language and country codes, which are sent as they
           // are.
           String languageCode = userPref.getString("LANG_CODE", "");
           String countryCode = userPref.getString("COUNTRY_CODE", "");
           Locale locale = new Locale();
           locale.setLanguageCode(languageCode);
           locale.setCountryCode(countryCode);
           entityXRefRequest.setLocale(locale);
           //Passing the Action code Name
           CriteriaList[] criteriaList = new CriteriaList[1];
           criteriaList[0] = new CriteriaList();
           criteriaList[0].setType("ResourceActivityType");
           criteriaList[0].setValue(actionName);
           entityXRefRequest.setCriteriaList(criteriaList);

           String entityXRefReqString = this.getGson().toJson(entityXRefRequest);
           Bundle bundle = new Bundle();
           bundle.putString("entityXRef", entityXRefReqString);
           bundle.putString("service_url", "/entityXRef/retrievexref");
           new EntityXrefAsynchTask(listener).processEntityXrefRequest(this, bundle);
       }

    /*
        Saves the technician activity, then reloads the service order and refreshes the screen
     */
    public void sendTechActivityAndUpdateUI(final String reqJsonStr,final String activityType){
            // Cleared so the dialog and the reopen below only ever use the entity fetched after
            // this save.
            curSE=null;
	       final AsyncTaskListener asyncTaskListener=new AsyncTaskListener() {
               @Override
               public void OnTaskStarted() {
                   Log.e("999-REQ",reqJsonStr);
               }

               @Override
               public void OnTaskInProgress(int progress) {

               }

               @Override
               public void OnTaskCompleted(MizeResponse serviceResponse) {
                   Log.e("999-RESP",String.valueOf(serviceResponse));
                   if (serviceResponse != null && serviceResponse.getMeta() != null) {
                       getGson();
                       try {

                           if (serviceResponse
                                   .getMeta().getStatus()
                                   .equalsIgnoreCase("SUCCESS")) {
                               // The save response isn't used as the new state. The full order is
                               // retrieved again by id to pick up server-side changes.
                               Bundle b = new Bundle();
                               b.putString("ENTITY_URL", "/serviceorder/retrieve");
                               b.putString("ENTITY_ID", String.valueOf(serviceOrder.getId()));

                                       GetEntityDetailsAsyncPost getEntityDetailsAsyncPost = new GetEntityDetailsAsyncPost(ServiceOrder_template_so.this, b, new ProgressAsyncTaskListener() {
                                           @Override
                                           public void OnTaskStarted() {

                                           }

                                           @Override
                                           public void OnTaskInProgress(int progress) {

                                           }

                                           @Override
                                           public void OnTaskCompleted(MizeResponse serviceResponse, ProgressDialog progDlg) {

                                               // Keeps the progress dialog visible while the
                                               // retrieved order is processed. It is dismissed at
                                               // the end on every path, including after a caught
                                               // exception.
                                               if (progDlg != null) {
                                                   if (!progDlg.isShowing()) {
                                                       progDlg.show();
                                                   }
                                               }
                                               try {
                                                   if (serviceResponse != null && serviceResponse.getMeta() != null) {
                                                       final Gson gson = getGson();

                                                       if (serviceResponse
                                                               .getMeta().getStatus()
                                                               .equalsIgnoreCase("SUCCESS")) {
                                                           if (serviceResponse.getItems() != null) {
                                                               String serviceEntity = gson.toJson(serviceResponse.getItems().get(0));

                                                              //Add EntityLock Info for update call.

                                                               curSE=getGson().fromJson(serviceEntity, ServiceEntity.class);

                                                               curSE.setEntityLockInfo(entityLockInfo);
                                                               domObjJSonString = gson.toJson(curSE);
                                                                // MODE becomes 3 when the fetched entity is
                                                                // completed or the current serviceOrder is Pending,
                                                                // otherwise 4.
                                                                if (curSE.getEntityStatus().equalsIgnoreCase("completed")||serviceOrder.getEntityStatus().equalsIgnoreCase("Pending")) {
                                                                    MODE = 3;
                                                                } else {
                                                                    MODE = 4;
                                                                }
                                                               // Set before the dialog so the action state reads
                                                               // "reject" while the dialog is open.
                                                               actionName="reject";
                                                               CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, null, "info", getAlertMessage(), "ok", new View.OnClickListener() {
                                                                       @Override
                                                                       public void onClick(View v) {
                                                                           //ReOpen the Full Page.
                                                                           Intent intent = new Intent(ServiceOrder_template_so.this,
                                                                                   ServiceOrder_template_so.class);
                                                                           intent.putExtras(ServiceOrder_template_so.this.getIntent().getExtras());
                                                                           intent.putExtra("STATUS_CODE", curSE.getEntityStatus());
                                                                           intent.putExtra("IS_NEW", false);
                                                                           MZDataController.getInstance().setServiceOrderDomain(domObjJSonString);
                                                                           intent.putExtra("META_JSON",new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(ServiceOrder_template_so.this,SB_NAME) + "_META_JSON_UPDATED"));

                                                                           intent.putExtra("CUR_SEL_IND", 0);
                                                                           // The reopened screen's MODE extra depends only on
                                                                           // the completed status. A Pending order gets 4 here.
                                                                           if (curSE.getEntityStatus().equalsIgnoreCase("completed")) {
                                                                               intent.putExtra("MODE", 3);
                                                                           } else {
                                                                               intent.putExtra("MODE", 4);
                                                                           }

                                                                           startActivity(intent);
                                                                           ServiceOrder_template_so.this.finish();


                                                                       }
                                                                   });



                                                           }

                                                       } else {
                                                           String message = "";
                                                           // Each short description is followed by a newline.
                                                           // For example, messages "A" and "B" give "A\nB\n".
                                                           // If getAppMessages() is null the loop throws, the
                                                           // catch prints it, and no dialog is shown.
                                                           for (int i = 0; i < serviceResponse.getMeta().getAppMessages().size(); i++) {
                                                               message = message + (serviceResponse.getMeta().getAppMessages().get(i)).getShortDesc() + "\n";

                                                           }
                                                           CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "Failed ", message, "OK");


                                                       }

                                                   }
                                               } catch (Exception se) {
                                                   se.printStackTrace();
                                               }
                                               if (progDlg != null) {
                                                   if (progDlg.isShowing()) {
                                                       progDlg.dismiss();
                                                   }

                                               }
                                           }
                                       });
                                       // Runs on MizeAsyncTask.THREAD_POOL rather than AsyncTask's
                                       // default serial executor.
                                       getEntityDetailsAsyncPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL, new Void[]{});

                           } else{
                               // A failed save also feeds the messages into the error map and
                               // error count, so field errors show beyond the dialog text.
                               setErrorMsgMap(createErrorMsgMap(serviceResponse.getMeta().getAppMessages()));
                               updateErrorCount(getErrorMsgMap());
                               String message = "";
                               for (int i = 0; i < serviceResponse.getMeta().getAppMessages().size(); i++) {
                                   message = message + (serviceResponse.getMeta().getAppMessages().get(i)).getShortDesc() + "\n";

                               }
                               CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "Failed ", message, "OK");
                           }
                       }
                       catch (Exception e){
                           e.printStackTrace();
                       }
                   }
               }
           };
           // Step one of two: post the technician activity to /resourceActivity. The reload
           // happens only in the success callback.
           Bundle b = new Bundle();
           b.putString("service_url", "/resourceActivity");
           new TechnicianActivitySaveAsync(this,reqJsonStr, b, asyncTaskListener)
                   .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
       }


    /**
     * Fills the requester reference, name and icons. It does nothing when serviceOrder or its
     * requester is null.
     */
    private void populateRequesterDetails(LinearLayout elementLinearLayout) {
        if (serviceOrder != null && serviceOrder.getRequester() != null) {
            TextView reqCallIcon = (TextView) elementLinearLayout.findViewById(com.selvimex.androidutils.R.id.call_req_icon_txt);
            TextView reqLocIcon = (TextView) elementLinearLayout.findViewById(com.selvimex.androidutils.R.id.loc_req_icon_txt);
            TextView reqEmailIcon = (TextView) elementLinearLayout.findViewById(com.selvimex.androidutils.R.id.email_req_icon_txt);
            // The icon TextViews render their glyphs through typeFace.
            reqCallIcon.setTypeface(typeFace);
            reqLocIcon.setTypeface(typeFace);
            reqEmailIcon.setTypeface(typeFace);

            TextView reqReferenceText = (TextView) elementLinearLayout.findViewById(com.selvimex.androidutils.R.id.req_reference_text);
            TextView reqNameText = (TextView) elementLinearLayout.findViewById(com.selvimex.androidutils.R.id.req_name_text);

            reqReferenceText.setText(serviceOrder.getRequester().getReference());
            reqNameText.setText(serviceOrder.getRequester().getName());

            // The dial action is wired only when a phone number exists. The location and email
            // icons get no listener here.
            if (serviceOrder.getRequester().getContact() != null
                    && serviceOrder.getRequester().getContact().getPhone() != null) {
                reqCallIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // The trimmed extension is appended directly, with no separator. For
                        // example, phone "5551234" with extension " 12 " dials "tel:555123412".
                        if(serviceOrder.getRequester().getContact().getPhoneExt()!=null &&
                                serviceOrder.getRequester().getContact().getPhoneExt().trim().length()>0)
                            intent.setData(Uri.parse("tel:" + serviceOrder.getRequester().getContact().getPhone() + serviceOrder.getRequester().getContact().getPhoneExt().trim()));
                        else
                            intent.setData(Uri.parse("tel:" + serviceOrder.getRequester().getContact().getPhone()));


                        // Without a dialer app there is no activity to resolve, so the tap is
                        // ignored instead of throwing ActivityNotFoundException.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                });
            }



        }

    }



}
