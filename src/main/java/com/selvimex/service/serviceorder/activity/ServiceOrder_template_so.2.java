package com.selvimex.service.serviceorder.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.common.EntityLockAsyncTaskPost;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.common.RetrieveEntityRelationsAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.common.EntitySchedule;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.domain.relatedentity.EntityRelationHelper;
import com.selvimex.domain.resource.ResourceDefinition;
import com.selvimex.domain.resourceactivity.ResourceActivity;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.dywidgets.MZActivity_template_SO;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.service.R;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceOrder_template_so extends MZActivity_template_SO {

    TextView timerText;
    EntitySchedule respSchedule = null;
    private List<String> removeKeys;
    private AppCompatActivity entityDialogContext;
    private boolean isHPClient = false;
    AsyncTaskListener entityLockAsyncTaskListenerSE;

    // ************************ TECHNICIAN STOP TIMER ***************************

    private void stopResourceActivity() {
        try {
            // Strips the keys in removeKeys from the domain JSON before it is parsed. If this
            // fails, domObjJSonString keeps its old value and the exception is only printed. The
            // stripped string is also what gets stored on success.
            String jsonStr = removeObjectFromJson(new JSONObject(domObjJSonString), removeKeys).toString();
            domObjJSonString = jsonStr;
        } catch (Exception r) {
            r.printStackTrace();
        }

        ServiceEntity serviceEntity = getGson().fromJson(domObjJSonString, ServiceEntity.class);

        // updateRespSch may still leave respSchedule null. In that case re is posted without
        // schedule or entity fields.
        if (respSchedule == null) {
            updateRespSch();
        }

        ResourceActivity re = new ResourceActivity();

        if (respSchedule != null && serviceEntity != null) {
            ResourceDefinition resourceDef = new ResourceDefinition();
            resourceDef.setCode(respSchedule.getResourceCode());
            resourceDef.setId(respSchedule.getResourceId());
            re.setResourceDefinition(resourceDef);
            re.setScheduleCode(respSchedule.getCode());
            re.setUserId("" + respSchedule.getUserId());
            re.setUserName(respSchedule.getResourceDisplayName());
            re.setEmail(respSchedule.getEmail());
            // End date is a two-digit month and day plus a four-digit year, taken from the device
            // clock in its default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
            String currentDate = sdf.format(Calendar.getInstance().getTime());
            System.out.println("jdoe_end date: "+currentDate);

            re.setEndDate(currentDate);

            // Maps the schedule status to the activity type, ignoring case. A status matching none
            // of the four values leaves the type as an empty string.
            String statusForNimsoft = "";
            if (respSchedule.getStatus().equalsIgnoreCase("Clocked-In"))
                statusForNimsoft = "Clock In";
            if (respSchedule.getStatus().equalsIgnoreCase("Clocked-out"))
                statusForNimsoft = "Clock Out";
            if (respSchedule.getStatus().equalsIgnoreCase("Travelling"))
                statusForNimsoft = "Travel";
            if (respSchedule.getStatus().equalsIgnoreCase("Break"))
                statusForNimsoft = "Break";

            re.setType(statusForNimsoft);
            re.setEntityId(serviceEntity.getId());
            re.setEntityCode(serviceEntity.getEntityCode());
            re.setEntityType(serviceEntity.getEntityType());
            re.setEntityStatus(serviceEntity.getEntityStatus());

            // Reuses the entity's own lock info with holdLock set to "Y", the same flag sent by
            // performEntityLockOperation. This changes the lock object of the freshly parsed
            // serviceEntity in place.
            if(serviceEntity.getEntityLockInfo() != null) {
                EntityLock entityLock = serviceEntity.getEntityLockInfo();
                entityLock.setHoldLock("Y");
                re.setEntityLockInfo(entityLock);
            }
        }

        String postString = getGson().toJson(re);

        if (postString != null && postString.length() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("URL", "/stopresourceActivity");
            bundle.putString("postString", postString);

            AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {
                }

                @Override
                public void OnTaskCompleted(MizeResponse response) {
                    Log.e("DONE", String.valueOf(response));
                    if (response != null) {
                        try {
                            if (response.getMeta() != null && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                // Re-parses the stripped JSON and stores it in the shared
                                // controller before the dialog is shown. The relaunched screen
                                // then starts from the updated domain.
                                serviceEntityObj = getGson().fromJson(domObjJSonString, ServiceEntity.class);
                                MZDataController.getInstance().setServiceOrderDomain(domObjJSonString);
                                CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, null, "info", getAlertMessage(), "ok", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Restarts this same screen with the original extras, the
                                        // new status, IS_NEW false, the updated meta JSON and the
                                        // first index. The zero transitions around startActivity
                                        // suppress the animation. finish() keeps only one copy on
                                        // the back stack.
                                        Intent intent = new Intent(ServiceOrder_template_so.this, ServiceOrder_template_so.class);
                                        intent.putExtras(getIntent().getExtras());
                                        intent.putExtra("STATUS_CODE", serviceEntityObj.getEntityStatus());
                                        intent.putExtra("IS_NEW", false);
                                        intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(ServiceOrder_template_so.this, SB_NAME) + "_META_JSON_UPDATED"));
                                        intent.putExtra("MODE", MODE);
                                        intent.putExtra("CUR_SEL_IND", 0);
                                        overridePendingTransition(0,0);
                                        startActivity(intent);
                                        overridePendingTransition(0, 0);
                                        finish();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void OnTaskInProgress(int value) {
                }
            };

            GenericPostDataAsyncTaskPost asyncTask = new GenericPostDataAsyncTaskPost(this, bundle, asyncTaskListener);
            asyncTask.execute();
        }

    }

    private void showTechStartLayout() {
        LinearLayout statusLayout = findViewById(R.id.hpStartWorkLayout);
        Button startBtn = findViewById(R.id.startbtn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTechDialog();
            }
        });

        statusLayout.setVisibility(View.VISIBLE);
    }

    private void showTechDialog() {
        // The switch below depends on this order: index 0 clocks in, 1 is break, 2 is travel.
        // Reordering the options means reordering the cases.
        CharSequence options[] = new CharSequence[]{"Work", "Break", "Travel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Actions");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        performSOClockIn();
                        break;

                    case 1:
                        performSOBreak();
                        break;

                    case 2:
                        performSOTravel();
                        break;

                    default:
                        break;
                }

                // Runs for every selection, including an index outside the three cases.
                initializeTimer();
            }
        });
        builder.create().show();
    }

    private void showTechStartedLayout() {
        LinearLayout statusLayout = findViewById(R.id.hpInworkOptionsLayout);
        Button stopBtn = findViewById(R.id.stop_btn);
        timerText = findViewById(R.id.techTimer);
        TextView techStatus = findViewById(R.id.techStatus);

        // Reads respSchedule without a null check, so a schedule must be set before this is
        // called. With the client flag set, a Clocked-In status is shown as "Work".
        if (respSchedule.getStatus() != null) {
            techStatus.setText(respSchedule.getStatus());
            if (isHPClient && respSchedule.getStatus().equalsIgnoreCase("Clocked-In")) {
                techStatus.setText("Work");
            }
        }

        statusLayout.setVisibility(View.VISIBLE);

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stoptimertask(view);
            }
        });

        startTimer();
    }


    private void assignEntityLockValues() {
        // The lock counts as self-acquired only when a token exists and is not blank after
        // trimming.
        if(serviceOrder != null && serviceOrder.getEntityLockInfo() != null
                && serviceOrder.getEntityLockInfo().getLockToken() != null
                && !serviceOrder.getEntityLockInfo().getLockToken().trim().isEmpty()) {

            isSelfAcquiredEntityLock = true;
            entityLockedToken = serviceOrder.getEntityLockInfo().getLockToken();
            entityLockInfo = serviceOrder.getEntityLockInfo();

        } else {
            if(serviceOrder != null && serviceOrder.getId() != null && serviceOrder.getId().longValue() > 0) {
            }
        }
    }

    private void retrieveRelatedEntityDetails(String serviceOrderId, String entityType) {
        AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
                relEntityProgbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                relEntityProgbar.setVisibility(View.GONE);
                try {
                    // Only a failed or missing response, or an exception, resets the badge to "0".
                    // A successful response with no items, or with no relations, leaves the badge
                    // text unchanged.
                    if (response != null && response.getMeta() != null && response.getMeta().getStatus() != null && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                        if(response.getItems() != null) {
                            String strItemList = getGson().toJson(response.getItems());
                            if(strItemList != null) {
                                JSONArray entityRelationHelperList = new JSONArray(strItemList);
                                if(entityRelationHelperList.length() > 0) {
                                    // Only the relations of the first helper in the list are
                                    // counted.
                                    JSONObject jsonObj = entityRelationHelperList.getJSONObject(0);

                                    if(jsonObj != null) {
                                        EntityRelationHelper helper = getGson().fromJson(jsonObj.toString(),EntityRelationHelper.class);

                                        if(helper != null && helper.getRelations() != null && helper.getRelations().size() > 0) {
                                            textRelEntityCount.setText(getLargeText(""+helper.getRelations().size()));
                                        }
                                    }
                                }
                            }
                        }
                    } else { // showing default '0' in the badge..
                        textRelEntityCount.setText(getLargeText("0"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    textRelEntityCount.setText(getLargeText("0")); // showing default '0' in case of any exception in response
                }
            }

            @Override
            public void OnTaskInProgress(int value) {
            }
        };

        Bundle bundle = new Bundle();
        try {
            JSONObject requestObj = new JSONObject();

            requestObj.put("sourceEntityId", serviceOrderId);
            requestObj.put("sourceEntityType", entityType);

            bundle.putString("ENTITY_RELATION_STRING", requestObj.toString());

            RetrieveEntityRelationsAsyncTaskPost task = new RetrieveEntityRelationsAsyncTaskPost(this, bundle, asyncTaskListener);
            // Runs on the thread pool, so this request is not queued behind tasks started with
            // plain execute(), which run one at a time.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the special instructions of the service order in a full screen dialog with an OK button
     */
    private void showSpecialInstructions() {
        Dialog summaryDialog = new Dialog(this, com.selvimex.androidutils.R.style.FullScreenDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.dialog_special_instruction, null);
        summaryDialog.setContentView(view);

        TextView txtInstructionHeader = (TextView) view.findViewById(R.id.instructionHeader);
        TextView txtInstructionDesc = (TextView) view.findViewById(R.id.instructionDesc);
        txtInstructionHeader.setText("SO# "+serviceOrder.getId()+" - Special Instructions");
        // Assumes serviceOrder is set and has at least one reason. Only the first reason's
        // description is shown.
        txtInstructionDesc.setText(serviceOrder.getReasons().get(0).getReasonDesc());
        TextView btnOK = (TextView) view.findViewById(R.id.btnOk);
        btnOK.setTypeface(typeFace);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                summaryDialog.dismiss();
            }
        });

        // The back key does not close the dialog, but a touch outside it does.
        summaryDialog.setCancelable(false);
        summaryDialog.setCanceledOnTouchOutside(true);
        if (summaryDialog.getWindow() != null)
            summaryDialog.getWindow().setBackgroundDrawableResource(com.selvimex.androidutils.R.color.trans_black);
        summaryDialog.show();
    }

    @Override
    public void performEntityLockOperation(AppCompatActivity context, boolean acquire, boolean release) {
        // When the feature is off, nothing is sent and the activity is not finished, even for a
        // release.
        boolean isLockEnabled = AccessControlManager.getInstance().isFeatureIncluded(this, "ENABLE_ENTITY_LOCK");

        if (isLockEnabled) {
            try {
                this.entityDialogContext = context;
                JSONObject entityObj = new JSONObject();
                entityObj.put("entityId", serviceOrder.getId());
                entityObj.put("entityType", serviceOrder.getEntityType());
                entityObj.put("entityCode", serviceOrder.getEntityCode());

                JSONObject entityLockInfo = new JSONObject();
                entityLockInfo.put("holdLock", "Y");

                entityObj.put("entityLockInfo", entityLockInfo);

                Bundle bundle = new Bundle();
                EntityLockAsyncTaskPost postTask = null;

                // If both flags are true, only the acquire request is made. The result goes to
                // entityLockAsyncTaskListenerSE, so that listener must be set first.
                if (acquire) {
                    // Entity status is sent only with an acquire request.
                    entityObj.put("entityStatus", serviceOrder.getEntityStatus());

                    bundle.putString("URL", "/entitylock/acquire");

                    postTask = new EntityLockAsyncTaskPost(this, entityObj.toString(), bundle, entityLockAsyncTaskListenerSE);
                    postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (release) {

                    if (serviceOrder.getEntityLockInfo() != null && serviceOrder.getEntityLockInfo().getLockToken() != null && !serviceOrder.getEntityLockInfo().getLockToken().isEmpty()) {
                        entityObj.put("lockToken", serviceOrder.getEntityLockInfo().getLockToken());

                        bundle.putString("URL", "/entitylock/release");

                        postTask = new EntityLockAsyncTaskPost(this, entityObj.toString(), bundle, new AsyncTaskListener() {
                            @Override
                            public void OnTaskStarted() {
                            }

                            @Override
                            public void OnTaskCompleted(MizeResponse response) {
                                // Finishes once the release call returns, whatever the response,
                                // including null.
                                finish();
                            }

                            @Override
                            public void OnTaskInProgress(int value) {
                            }
                        });
                        postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        // With no lock token there is nothing to release, so the screen closes at
                        // once.
                        finish();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
