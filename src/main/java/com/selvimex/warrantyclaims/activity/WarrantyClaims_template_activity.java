/*
 * Drives the detail screen of one warranty claim, keeping it as the JSON string domObjJSonString
 * and re-parsing it into serviceOrder whenever menus or cards are rebuilt. MODE comes from the
 * IS_NEW extra and the claim status, and it decides which menu items show and how the section
 * editor opens. Save, submit, delete, recalculate and parts-order posts run asynchronously, and on
 * success their listeners relaunch this activity with the server's claim and finish this one. The
 * editor trades the working JSON through MZDataController under request code 225. An entity lock
 * taken in onCreate is released in onDestroy, and offline saves go to Couchbase.
 */
package com.selvimex.warrantyclaims.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.Document;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selvimex.Constants;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.offline.MasterDataDownloadHandler;
import com.selvimex.androidutils.print.PdfDownloadAsyncTaskListener;
import com.selvimex.androidutils.print.PdfDownloadAsyncTaskPost;
import com.selvimex.common.CollectionAdapter;
import com.selvimex.common.EntityLockAsyncTaskPost;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.common.GetProductInfoAsyncTaskPost;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.ProductInformationServiccePolicyAsyncTaskPost;
import com.selvimex.contact.ContactHandler;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.product.ProductRegistration;
import com.selvimex.domain.product.ProductSerial;
import com.selvimex.domain.relatedentity.Relation;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.serviceentity.ServiceEntityProvider;
import com.selvimex.domain.serviceentity.ServiceEntityRequest;
import com.selvimex.domain.serviceentity.ServiceEntityRequestPart;
import com.selvimex.domain.serviceentity.ServiceEntityRequestProduct;
import com.selvimex.domain.serviceentity.ServiceEntityRequester;
import com.selvimex.domain.xref.EntityXRefResult;
import com.selvimex.dyadapters.CardsPagerAdapter;
import com.selvimex.dywidgets.MZActivity_template_SO;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.service.serviceorder.asynctask.SOCreateInspAsyncTaskPost;
import com.selvimex.entityxref.EntityXrefListener;
import com.selvimex.offlinedataapi.OfflineDataConstants;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.syncengine.SyncHandler;
import com.selvimex.warrantyclaims.R;
import com.selvimex.warrantyclaims.asynctask.WarrantySaveAsyncTaskPost;
import com.selvimex.warrantyclaims.common.WarrantyClaimsSpecs;
import com.selvimex.web.MizeAsyncTask;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the detail screen for a warranty claim. It handles the entity lock, the mode-driven
 * menu, the summary cards, and the save, submit, delete, copy, print, recalculate and parts-order
 * actions. domObjJSonString is the working copy of the claim.
 */
public class WarrantyClaims_template_activity extends MZActivity_template_SO {

    /**
     * Search results filled by the three callbacks in getWarrantyDetails: campaigns here, then
     * warranty details and claim history below. They stay null until a response arrives, and
     * showWarrantyDetails reads only the attributes of element 0 of each array.
     */
    private HomeList[] campaignList;
    private HomeList[] claimDetailsList;
    private HomeList[] claimHistoryList;

    /**
     * Index of the last service request, set in udateUIForStaus as size minus one, so three
     * requests give 2. The "Add SR" round action opens the section editor at this index. An empty
     * list gives -1, and a null list leaves the previous value.
     */
    int lastSRInd = 0;
    /**
     * Null unless sendAndSaveInfo finds a local Couchbase document flagged isNewForm for the
     * claim's entity code. It then holds that code, so the saved server copy can be written back
     * under the same local key.
     */
    public String tempOfflineNewFormID = null;

    /**
     * Looked up afresh in initializeOfflineMenu every time the menu is built. checkNDisplayOptions
     * toggles them, so that method needs a built menu before it can run.
     */
    MenuItem menu_completed, menu_incompleted;

    /**
     * MODE is computed once before super.onCreate and again after it. At this first pass
     * serviceOrder holds only what the field held before super.onCreate ran, so the IS_NEW branch
     * is the one that reliably sets a mode here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // SB_NAME keys the metadata and branding storage names that later relaunches build with
        // getMetaStorageName(..., SB_NAME), as well as the recents and Couchbase records.
        SB_NAME = "SB_WARRANTY";

        // Get item data from Intent
        if (getIntent().getBooleanExtra("IS_NEW", false)) {
            MODE = Constants.NEW_MODE_CONSTATNT;
        } else {
            if (serviceOrder == null || serviceOrder.getEntityStatus() == null) {
            } else {
                // The status match ignores case, so "paid" or "PAID" both give VIEW mode, while
                // "Draft" or "NeedInfo" fall through to EDIT. When serviceOrder or its status is
                // null, MODE is left as it was.
                if ((serviceOrder.getEntityStatus().equalsIgnoreCase("Approved")) || (serviceOrder.getEntityStatus().equalsIgnoreCase("Paid")) ||
                        (serviceOrder.getEntityStatus().equalsIgnoreCase("Return")) ||
                        (serviceOrder.getEntityStatus().equalsIgnoreCase("PartsReturn"))
                        || (serviceOrder.getEntityStatus().equalsIgnoreCase("Pending"))
                        || (serviceOrder.getEntityStatus().equalsIgnoreCase("PaymentPending"))
                        || (serviceOrder.getEntityStatus().equalsIgnoreCase("Deleted"))) {
                    MODE = Constants.VIEW_MODE_CONSTATNT;
                } else {
                    MODE = Constants.EDIT_MODE_CONSTATNT;
                }
            }
        }

        // The organization-type cross references are requested only while ContactHandler holds
        // none. The list callback stores them back into the same singleton, so later screens skip
        // the request. The response-only callback is empty, so a failed lookup stores nothing and
        // the next screen asks again.
        if (ContactHandler.getInstance().getUserOrganizationTypeXrefResultList() == null) {
            EntityXrefListener entityXrefListener = new EntityXrefListener() {
                @Override
                public void onEntityXrefCompleted(List<EntityXRefResult> entityXRefResults) {
                    ContactHandler.getInstance().setUserOrganizationTypeXrefValues(entityXRefResults);
                }

                @Override
                public void onEntityXrefCompleted(MizeResponse mizeResponse) {

                }
            };
            ContactHandler.getInstance().doXrefServiceforUserOrganizationTypeValues(WarrantyClaims_template_activity.this, entityXrefListener);
        }

        // Everything after this line dereferences serviceOrder directly, so super.onCreate must
        // leave it non-null.
        super.onCreate(savedInstanceState);
        // The section pages are headed with the claim's number and status.
        entityId = serviceOrder.getEntityCode();
        // entityId here is the entity code. updateTitle later replaces it with the numeric id once
        // the claim has been saved.
        entityStatus = serviceOrder.getEntityStatus();

        // Records this claim in the recents list as a view action, storing the working JSON with
        // its id and its created and updated dates.
        new OfflineDataHelper().saveOrUpdateToRecents(this,
                serviceOrder.getId() + "", "SB_WARRANTY", OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(),
                domObjJSonString, serviceOrder.getCreatedDate(), serviceOrder.getUpdatedDate());

        SB_NAME = "SB_WARRANTY";

        // This recomputes MODE after super.onCreate and overrides the earlier pass.
        if (getIntent().getBooleanExtra("IS_NEW", false)) {
            MODE = Constants.NEW_MODE_CONSTATNT;
        } else {
            if (serviceOrder == null || serviceOrder.getEntityStatus() == null) {
            } else {
                if ((serviceOrder.getEntityStatus().equalsIgnoreCase("Approved")) || (serviceOrder.getEntityStatus().equalsIgnoreCase("Paid"))
                        || (serviceOrder.getEntityStatus().equalsIgnoreCase("PartsReturn"))
                        || (serviceOrder.getEntityStatus().equalsIgnoreCase("Return"))
                        || (serviceOrder.getEntityStatus().equalsIgnoreCase("PaymentPending"))
                        || (serviceOrder.getEntityStatus().equalsIgnoreCase("Pending"))
                        || (serviceOrder.getEntityStatus().equalsIgnoreCase("Deleted"))
                ) {
                    MODE = Constants.VIEW_MODE_CONSTATNT;
                } else {
                    MODE = Constants.EDIT_MODE_CONSTATNT;
                }
            }
        }

        // The error card opens the stored message list only when the base class has already filled
        // a non-empty map. Otherwise the card keeps whatever listener it had.
        if (getErrorMsgMap() != null && getErrorMsgMap().size() > 0) {
            errorCountCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showErrorList(WarrantyClaims_template_activity.this, (HashMap<String, AppMessage>) getErrorMsgMap());
                }
            });
        }

        // ERR_MAP is put on the relaunch intent by save and submit. Here it is parsed lazily at
        // click time into errorMsgMap, replacing the listener above when both apply.
        // getIntent().getExtras() must be non-null for this check to run.
        if (getIntent().getExtras().containsKey("ERR_MAP") && getIntent().getStringExtra("ERR_MAP") != null) {
            errorCountCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorMsgMap = (Map<String, AppMessage>) new Gson().fromJson(getIntent().getStringExtra("ERR_MAP"), new TypeToken<Map<String, AppMessage>>() {
                    }.getType());
                    showErrorList(WarrantyClaims_template_activity.this, (HashMap<String, AppMessage>) errorMsgMap);
                }
            });
        }

        // In edit mode reuse an existing lock token, otherwise acquire a new lock
        if (MODE == Constants.EDIT_MODE_CONSTATNT) {
            // A blank or whitespace-only token counts as no token. Marking the lock as
            // self-acquired is what lets onDestroy release it later, because the release branch in
            // performEntityLockOperation runs only for self-acquired, non-empty tokens.
            if (serviceOrder != null && serviceOrder.getEntityLockInfo() != null && serviceOrder.getEntityLockInfo().getLockToken() != null && !serviceOrder.getEntityLockInfo().getLockToken().trim().isEmpty()) {
                isSelfAcquiredEntityLock = true;
                entityLockedToken = serviceOrder.getEntityLockInfo().getLockToken();
            } else {
                // Asks for a new lock only in edit mode. New and view modes never lock, so they
                // never release either.
                performEntityLockOperation(WarrantyClaims_template_activity.this, true, false);
            }
        }
    }

    /**
     * Handles the response to a lock acquire. On success it records the token and writes the lock
     * info into the working JSON, so later saves carry it. On a failure whose messages mention
     * "locked", it shows a dialog, marks the claim as locked by someone else, drops to VIEW mode
     * and rebuilds the menu so Edit disappears. Other failures only refresh the error map.
     */
    AsyncTaskListener entityLockAsyncTaskListenerSE = new AsyncTaskListener() {
        @Override
        public void OnTaskStarted() {

        }

        @Override
        public void OnTaskInProgress(int val) {

        }

        @Override
        public void OnTaskCompleted(MizeResponse mizeResponse) {

            try {
                if (mizeResponse != null && mizeResponse.getMeta() != null) {

                    // The error map is replaced on every response, success included, so a
                    // successful acquire clears messages left from an earlier failure.
                    setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));

                    if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                        // The first item is round-tripped through Gson into a JSONObject so its
                        // fields can be read by key. A missing "lockToken" or "entityLockInfo" key
                        // throws JSONException, which the catch at the end only prints.
                        JSONObject itemsJson = new JSONObject(new Gson().toJson(mizeResponse.getItems().get(0)));
                        isSelfAcquiredEntityLock = true;
                        entityLockedToken = itemsJson.getString("lockToken");
                        entityLockInfo = new Gson().fromJson(itemsJson.getString("entityLockInfo"), EntityLock.class);
                        // The lock is stored by parsing the working JSON, setting holdLock to "Y"
                        // on the returned lock info and serializing the whole entity back. Every
                        // later post built from domObjJSonString therefore includes the lock.
                        ServiceEntity se = new Gson().fromJson(domObjJSonString, ServiceEntity.class);
                        entityLockInfo.setHoldLock("Y");
                        se.setEntityLockInfo(entityLockInfo);
                        domObjJSonString = new Gson().toJson(se);

                    } else {
                        // Each short description is joined with a trailing newline. Messages "A"
                        // and "B is locked" give "A\nB is locked\n", and the case-sensitive
                        // "locked" test below then matches.
                        setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
                        String errorMsg = "";
                        for (int index = 0; index < mizeResponse.getMeta().getAppMessages().size(); index++) {
                            errorMsg = errorMsg + mizeResponse.getMeta().getAppMessages().get(index).getShortDesc() + "\n";
                        }
                        if (errorMsg.contains("locked")) {
                            CommonUtilities.getInstance()
                                    .showDialog(entityDialogContext, "", entityDialogContext.getResources().getString(R.string.lock_failed_heading),
                                            errorMsg, "OK");
                            // isOutsideEntityLock keeps Edit hidden in onCreateOptionsMenu and
                            // makes loadDetailsScreen open the editor read-only, even for editable
                            // statuses.
                            isOutsideEntityLock = true;
                            MODE = Constants.VIEW_MODE_CONSTATNT;
                            invalidateOptionsMenu();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Does nothing unless the ENABLE_ENTITY_LOCK feature is included for this user. It sends the
     * claim's id, type and code with holdLock "Y". lock=true posts an acquire that also carries
     * the status. Otherwise release=true posts a release with the held token, and its result is
     * ignored. When both flags are true, only the acquire runs.
     */
    @Override
    public void performEntityLockOperation(AppCompatActivity context, boolean lock, boolean release) {

        if (AccessControlManager.getInstance().isFeatureIncluded(this, "ENABLE_ENTITY_LOCK")) {
            try {
                // Kept in a field so the acquire listener can show its "locked" dialog on the
                // screen that asked for the lock.
                entityDialogContext = context;
                JSONObject postObject = new JSONObject();
                postObject.put("entityId", serviceOrder.getId());
                postObject.put("entityType", serviceOrder.getEntityType());
                postObject.put("entityCode", serviceOrder.getEntityCode());
                JSONObject entityLockObjetc = new JSONObject();
                entityLockObjetc.put("holdLock", "Y");
                postObject.put("entityLockInfo", entityLockObjetc);
                Bundle params = new Bundle();
                if (lock) {
                    postObject.put("entityStatus", serviceOrder.getEntityStatus());
                    params.putString("URL", "/entitylock/acquire");
                    EntityLockAsyncTaskPost async = new EntityLockAsyncTaskPost(this, postObject.toString(), params, entityLockAsyncTaskListenerSE);
                    async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (release) {
                    // A release is sent only for a token this screen acquired or reused. When the
                    // acquire failed because another user holds the lock, no token is set and
                    // nothing is released.
                    if (isSelfAcquiredEntityLock && entityLockedToken != null && !entityLockedToken.isEmpty()) {
                        postObject.put("lockToken", entityLockedToken);
                        params.putString("URL", "/entitylock/release");
                        EntityLockAsyncTaskPost async1 = new EntityLockAsyncTaskPost(this, postObject.toString(), params, new AsyncTaskListener() {
                            @Override
                            public void OnTaskStarted() {
                            }

                            @Override
                            public void OnTaskInProgress(int val) {

                            }

                            @Override
                            public void OnTaskCompleted(MizeResponse mizeResponse) {

                            }
                        });
                        async1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reuses the header's total-amount slot to show the created date. For a value of the form
     * MM-dd-yyyy followed by a space and a time, the part before the first space goes through
     * getFormattedDate and is shown as MM/dd/yy. A value with no space makes substring get -1 and
     * throw, the catch is empty, and the old text stays.
     */
    @Override
    public void loadSummaryCards() {

        totalAmtTxt.setText("Created Date");
        if (serviceOrder.getCreatedDate() == null || serviceOrder.getCreatedDate().trim().length() <= 0) {
            totalAmountValueText.setText(getLargeText("N/A"));
        } else {
            try {
                totalAmountValueText.setText(getLargeText(getFormattedDate(serviceOrder.getCreatedDate().substring(0, serviceOrder.getCreatedDate().indexOf(" ")))));
            } catch (Exception e) {

            }

        }

        // The related-entities card opens section group 5 at item 0.
        relatedEntitiesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetailsScreen(5, 0);
            }
        });

        // Cards are rebuilt only when the claim has a status. other_card_layout is cleared first,
        // because this method runs again after a failed save and after the editor returns, and
        // would otherwise stack duplicate requester cards.
        if (serviceOrder.getEntityStatus() != null) {

            other_card_layout.removeAllViews();
            if (serviceOrder != null) {

                ArrayList<View> mSRcards = new ArrayList<View>();
                // One card is built per service request and the pager adapter is replaced. With no
                // requests the pager keeps whatever adapter it already had.
                if (serviceOrder.getServiceRequests() != null && serviceOrder.getServiceRequests().size() > 0) {
                    for (int i = 0; i < serviceOrder.getServiceRequests().size(); i++) {
                        LinearLayout SRInfoLayout = (LinearLayout) mzInflater.inflate(com.selvimex.androidutils.R.layout.so_sr_card_layot, null);
                        updateSRdata(SRInfoLayout, serviceOrder.getServiceRequests().get(i), i);
                        mSRcards.add(SRInfoLayout);
                    }
                    srCardsAdapter = new CardsPagerAdapter(this, mSRcards);
                    sr_card_pager.setAdapter(srCardsAdapter);
                }

                // The requester card is skipped for the "ServiceQuote" entity type. Its icons get
                // default listeners here, and populateRequesterDetails may then overwrite the call
                // icon's listener.
                if (!serviceOrder.getEntityType().equalsIgnoreCase("ServiceQuote")) {
                    LinearLayout requesterLayout = (LinearLayout) mzInflater.inflate(com.selvimex.androidutils.R.layout.so_requester_card, null);

                    TextView call_req_icon_txt = (TextView) requesterLayout.findViewById(com.selvimex.androidutils.R.id.call_req_icon_txt);
                    TextView loc_req_icon_txt = (TextView) requesterLayout.findViewById(com.selvimex.androidutils.R.id.loc_req_icon_txt);
                    TextView email_req_icon_txt = (TextView) requesterLayout.findViewById(com.selvimex.androidutils.R.id.email_req_icon_txt);

                    // Dialing puts a non-blank trimmed extension straight after the number with no
                    // separator, so phone "5551000" and extension " 22 " dial "555100022". Without
                    // an extension it dials the phone alone, and the dialer opens only if some app
                    // resolves the intent.
                    call_req_icon_txt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            if (serviceOrder.getRequester() != null && serviceOrder.getRequester().getContact() != null
                                    && serviceOrder.getRequester().getContact().getPhoneExt() != null && serviceOrder.getRequester().getContact().getPhoneExt().trim().length() > 0) {
                                intent.setData(Uri.parse("tel:" + serviceOrder.getRequester().getContact().getPhone()+serviceOrder.getRequester().getContact().getPhoneExt().trim()));
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    WarrantyClaims_template_activity.this.startActivity(intent);
                                }
                            }else if(serviceOrder.getRequester() != null && serviceOrder.getRequester().getContact() != null && serviceOrder.getRequester().getContact().getPhone() != null) {
                                intent.setData(Uri.parse("tel:" + serviceOrder.getRequester().getContact().getPhone()));
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    WarrantyClaims_template_activity.this.startActivity(intent);
                                }
                            } else {
                                // This toast shows only when there is no requester, contact or
                                // phone number at all.
                                Toast.makeText(WarrantyClaims_template_activity.this, "Phone number is not available", Toast.LENGTH_LONG).show();
                            }

                        }
                    });

                    // Builds a mailto: SENDTO intent with the requester's address as recipient and
                    // empty subject and body. It is started for request code 1, which
                    // onActivityResult ignores apart from dismissing a spinner. A device with no
                    // mail app raises ActivityNotFoundException, caught here as a toast.
                    email_req_icon_txt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (serviceOrder.getRequester() != null && serviceOrder.getRequester().getContact() != null && serviceOrder.getRequester().getContact().getEmail() != null) {
                                Intent intent = new Intent(Intent.ACTION_SENDTO);
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{serviceOrder.getRequester().getContact().getEmail()});
                                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                                intent.putExtra(Intent.EXTRA_TEXT, "");
                                Intent.createChooser(intent, "Send e-mail");
                                intent.setData(Uri.parse("mailto:"));
                                try {
                                    WarrantyClaims_template_activity.this.startActivityForResult(intent, 1);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(WarrantyClaims_template_activity.this, "No e-mail apps to perform this Action", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(WarrantyClaims_template_activity.this, "No e-mail address found", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // Navigates to the customer address of the first service request, so at least
                    // one request must exist. Uri.encode leaves spaces and commas unescaped. The
                    // maps app is tried first. When it is not installed, a web maps URL is opened
                    // with no resolve check.
                    loc_req_icon_txt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String searchQuery = getCustomerAddressString(serviceOrder.getServiceRequests().get(0));
                            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + Uri.encode(searchQuery, " ,"));
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(mapIntent);
                            } else {
                                //try with http url
                                gmmIntentUri = Uri.parse("http://maps.google.co.in/maps?q=" + Uri.encode(searchQuery, " ,"));
                                mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                startActivity(mapIntent);
                            }
                        }
                    });


                    // Fills the text fields and, when a phone exists, replaces the call listener
                    // set above with one that skips the null checks already done there.
                    populateRequesterDetails(requesterLayout);
                    other_card_layout.addView(requesterLayout);
                }
            }
        }
    }


    /**
     * Applies the icon font to the three action icons and shows the requester's reference and
     * name. The call listener it installs assumes a non-null phone, which the guard at this line's
     * inner check confirms. With no requester nothing changes, and the loadSummaryCards listeners
     * stay.
     */
    private void populateRequesterDetails(LinearLayout requesterLayout) {
        if (serviceOrder != null && serviceOrder.getRequester() != null) {
            TextView call_req_icon_txt = (TextView) requesterLayout.findViewById(com.selvimex.androidutils.R.id.call_req_icon_txt);
            TextView loc_req_icon_txt = (TextView) requesterLayout.findViewById(com.selvimex.androidutils.R.id.loc_req_icon_txt);
            TextView email_req_icon_txt = (TextView) requesterLayout.findViewById(com.selvimex.androidutils.R.id.email_req_icon_txt);
            // typeFace is the icon font held by the base class. The icon TextViews render their
            // glyph text through it.
            call_req_icon_txt.setTypeface(typeFace);
            loc_req_icon_txt.setTypeface(typeFace);
            email_req_icon_txt.setTypeface(typeFace);


            TextView requesterRefText = (TextView) requesterLayout.findViewById(com.selvimex.androidutils.R.id.req_reference_text);
            TextView reuesterNameText = (TextView) requesterLayout.findViewById(com.selvimex.androidutils.R.id.req_name_text);

            requesterRefText.setText(serviceOrder.getRequester().getReference());
            reuesterNameText.setText(serviceOrder.getRequester().getName());
            if (serviceOrder.getRequester().getContact() != null && serviceOrder.getRequester().getContact().getPhone() != null) {
                call_req_icon_txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        if (serviceOrder.getRequester().getContact().getPhoneExt() != null && serviceOrder.getRequester().getContact().getPhoneExt().trim().length() > 0) {
                            intent.setData(Uri.parse("tel:" + serviceOrder.getRequester().getContact().getPhone()+serviceOrder.getRequester().getContact().getPhoneExt().trim()));
                        } else {
                            intent.setData(Uri.parse("tel:" + serviceOrder.getRequester().getContact().getPhone()));
                        }
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            WarrantyClaims_template_activity.this.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Binds one service-request card. A tap on the card opens group 1, parts open group 2, labor
     * group 3 and others group 4, each at this request's index. It reads product 0 before any null
     * check, so every request passed here must have at least one product.
     */
    private void updateSRdata(LinearLayout SRInfoLayout, final ServiceEntityRequest serviceEntityRequest, final int index) {

        SRInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDetailsScreen(1, index);
            }
        });

        TextView SRTypeValueTxt = (TextView) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.typeValueText);
        TextView SRProblemDescTxt = (TextView) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.prblm_desc_text);
        TextView SRModelNumText = (TextView) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.model_num_text);
        TextView SRSerialNumText = (TextView) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.serial_num_text);
        TextView SRCountText = (TextView) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.sr_count_text);


        TextView leftArrowIcon = (TextView) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.leftArrowIcon);
        TextView rightArrowIcon = (TextView) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.rightArrowIcon);

        TextView SRPartsAmtTxt = (TextView) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.partsAmountText);
        TextView SRLaborAmtTxt = (TextView) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.laborAmountText);
        TextView SROtherAmtTxt = (TextView) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.otherAmountText);


        TextView SRPartsLableTxt = (TextView) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.partsLableText);
        TextView SRLaborLableTxt = (TextView) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.laborLableText);
        TextView SROtherLableTxt = (TextView) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.otherLableText);

        RelativeLayout SRPartsLayout = (RelativeLayout) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.so_sr_parts_layout);
        RelativeLayout SRLaborLayout = (RelativeLayout) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.so_sr_labor_layout);
        RelativeLayout SROthersLayout = (RelativeLayout) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.so_sr_others_layout);

        TextView addPartsIconText = (TextView) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.addPartsIconText);
        TextView addLaborIconText = (TextView) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.addLaborIconText);
        TextView addOtherIconText = (TextView) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.addOtherIconText);

        TextView serialInfo = (TextView) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.serialInfoIconTxt);
        TextView modelInfo = (TextView) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.modelInfoIconTxt);

        FrameLayout modelInfoLayout = (FrameLayout) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.modelInfoIconFrame);
        FrameLayout serialInfoLayout = (FrameLayout) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.serialInfoIconFrame);

        // The info, arrow and add icons are glyphs in the icon font, so they need typeFace before
        // their text renders as icons.
        serialInfo.setTypeface(typeFace);
        modelInfo.setTypeface(typeFace);
        leftArrowIcon.setTypeface(typeFace);
        rightArrowIcon.setTypeface(typeFace);

        addPartsIconText.setTypeface(typeFace);
        addLaborIconText.setTypeface(typeFace);
        addOtherIconText.setTypeface(typeFace);

        // Re-sets each add icon's current text wrapped by getMediumText, so the glyph keeps its
        // character and only its styling changes.
        addPartsIconText.setText(getMediumText(addPartsIconText.getText().toString()));
        addLaborIconText.setText(getMediumText(addLaborIconText.getText().toString()));
        addOtherIconText.setText(getMediumText(addOtherIconText.getText().toString()));

        SRPartsLableTxt.setText(getMediumText("Parts"));
        SRLaborLableTxt.setText(getMediumText("Labor"));
        SROtherLableTxt.setText(getMediumText("Others"));

        final ServiceEntityRequest serviceEntityRequest1 = serviceEntityRequest;

        final String modelNumber = serviceEntityRequest.getProduct().get(0).getModel();

        final String tenantCodeFinal = serviceEntityRequest.getTenantCode();

        final String serialNumber = serviceEntityRequest.getProduct().get(0).getSerialNumber();

        // The model text opens product information only for a non-empty model. Serial text below
        // works the same way for the product 360 view.
        if (modelNumber != null && !modelNumber.isEmpty()) {
            modelInfo.setVisibility(View.VISIBLE);

            SRModelNumText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchProductInfo(tenantCodeFinal, modelNumber);
                }
            });
        }

        if (serialNumber != null && !serialNumber.isEmpty()) {
            serialInfo.setVisibility(View.VISIBLE);

            SRSerialNumText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchProduct360(serviceEntityRequest1.getProduct().get(0).getSerialNumber(), serviceEntityRequest1.getProduct().get(0).getCategoryCode(),
                            modelNumber, serviceEntityRequest1.getProduct().get(0).getBrandCode());
                }
            });
        }

        // The icon frames get their listeners whether or not the model or serial is present, so a
        // tap there with a null model still posts a product lookup.
        modelInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchProductInfo(tenantCodeFinal, modelNumber);
            }
        });

        serialInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchProduct360(serviceEntityRequest.getProduct().get(0).getSerialNumber(), serviceEntityRequest.getProduct().get(0).getCategoryCode(),
                        modelNumber, serviceEntityRequest.getProduct().get(0).getBrandCode());
            }
        });

        LinearLayout addPartsLayout = (LinearLayout) SRInfoLayout.findViewById(com.selvimex.androidutils.R.id.addPartsLayout);

        // Only a "completed" status, in any case, hides the add icons. INVISIBLE keeps their
        // space, and the layout listeners below stay active.
        if (serviceOrder.getEntityStatus().equalsIgnoreCase("completed")) {
            addPartsIconText.setVisibility(View.INVISIBLE);
            addLaborIconText.setVisibility(View.INVISIBLE);
            addOtherIconText.setVisibility(View.INVISIBLE);
        }

        addPartsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetailsScreen(2, index);
            }
        });

        SRPartsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDetailsScreen(2, index);
            }
        });

        SRLaborLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDetailsScreen(3, index);
            }
        });

        SROthersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDetailsScreen(4, index);
            }
        });

        if (serviceEntityRequest != null) {

            // Fields fall back to "Not Available" when null. An empty model or serial string is
            // shown as empty text.
            SRTypeValueTxt.setText(serviceEntityRequest.getRequestType());

            if (serviceEntityRequest.getComplaintDescription() != null) {
                SRProblemDescTxt.setText(serviceEntityRequest.getComplaintDescription());
            } else {
                SRProblemDescTxt.setText("Not Available");
            }


            if (serviceEntityRequest.getProduct().get(0).getModel() != null) {
                SRModelNumText.setText(serviceEntityRequest.getProduct().get(0).getModel());
            } else {
                SRModelNumText.setText("Not Available");
            }

            if (serviceEntityRequest.getProduct().get(0).getSerialNumber() != null) {
                SRSerialNumText.setText(serviceEntityRequest.getProduct().get(0).getSerialNumber());
            } else {
                SRSerialNumText.setText("Not Available");
            }

            // Shows a 1-based position, so index 1 of three requests reads "2 of 3".
            SRCountText.setText((index + 1) + " of " + serviceOrder.getServiceRequests().size());

            SRPartsAmtTxt.setText(getPartsAmount(serviceEntityRequest));

            SRLaborAmtTxt.setText(getLaborAmount(serviceEntityRequest));

            SROtherAmtTxt.setText(getOtherAmount(serviceEntityRequest));

        }


    }

    /**
     * Posts the model and tenant code for a product lookup. On success it opens the screen named
     * by the ACTIVITY_PRODUCT_DETAILS intent property inside this app's package, passing the first
     * returned item as JSON_STRING with isFromSO set. A failure or an empty result does nothing
     * visible.
     */
    private void launchProductInfo(String tenantCodeFinal, String modelFinal) {

        AsyncTaskListener mAsyncTaskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskInProgress(int val) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse mizeResponse) {
                if (mizeResponse != null && mizeResponse.getMeta() != null) {
                    if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                        if (mizeResponse.getItems() != null) {
                            try {
                                String obj = new Gson().toJson(mizeResponse.getItems());
                                if (obj != null) {
                                    // Items are serialized back to a JSON array so the first
                                    // element can be forwarded as raw JSON without knowing its
                                    // type.
                                    JSONArray lov = new JSONArray(obj);
                                    if (lov.length() > 0) {
                                        JSONObject defn = lov.getJSONObject(0);
                                        if (defn != null) {
                                            Bundle prodBundle = new Bundle();
                                            prodBundle.putString("JSON_STRING", defn.toString());
                                            prodBundle.putBoolean("isFromSO", true);
                                            String activityIntent = Utils.getInstance().getIntentProperty(WarrantyClaims_template_activity.this, "ACTIVITY_PRODUCT_DETAILS");
                                            Intent prodIntent = new Intent(activityIntent);
                                            prodIntent.setPackage(WarrantyClaims_template_activity.this.getPackageName());
                                            prodIntent.putExtras(prodBundle);
                                            startActivity(prodIntent);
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
        };

        // Both values may be null, for example a null model reached through the icon frame.
        Bundle bundle = new Bundle();
        bundle.putString("model", modelFinal);
        bundle.putString("tenantCode", tenantCodeFinal);
        GetProductInfoAsyncTaskPost getProductInfoAsyncTaskPost = new GetProductInfoAsyncTaskPost(WarrantyClaims_template_activity.this, bundle, mAsyncTaskListener);
        getProductInfoAsyncTaskPost.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }


    /**
     * Shows the adjusted parts total only when the request has at least one part line. Commas are
     * stripped before parsing, so "1,234.5" becomes 1234.5 and is formatted as "$1234.50". No
     * parts or a blank amount gives "$0.00". Text that is still not numeric makes BigDecimal throw
     * NumberFormatException, which is not caught here.
     */
    private CharSequence getPartsAmount(ServiceEntityRequest serviceEntityRequest) {
        String str = "0.00";
        if (serviceEntityRequest != null && serviceEntityRequest.getParts() != null && serviceEntityRequest.getParts().size() > 0) {
            String originalParts = "0.00";

            String sz = "0.00";
            BigDecimal partsBD = new BigDecimal(originalParts);
            if (serviceEntityRequest.getPartAmount() != null && serviceEntityRequest.getPartAmount().getAdjustedTotalAmount() != null && serviceEntityRequest.getPartAmount().getAdjustedTotalAmount().trim().length() > 0) {
                partsBD = new BigDecimal(serviceEntityRequest.getPartAmount().getAdjustedTotalAmount().replaceAll(",", "").trim());
            }
            // DecimalFormat uses the default locale, so the separator it prints follows the device
            // settings while the "$" prefix stays fixed.
            sz = new DecimalFormat("0.00").format(partsBD.doubleValue());
            str = sz;
        } else {
            str = new DecimalFormat("0.00").format(0.0);
        }
        return "$" + str;
    }

    /**
     * Unlike parts, labor is gated on the labor amount object rather than on any labor lines. An
     * object whose adjusted total is blank shows "$0.00", and " 45 " parses after trimming to
     * "$45.00".
     */
    private CharSequence getLaborAmount(ServiceEntityRequest serviceEntityRequest) {
        String str = "0.00";
        if (serviceEntityRequest != null && serviceEntityRequest.getLaborAmount() != null) {
            String originalParts = "0.00";

            String sz = "0.00";
            BigDecimal partsBD = new BigDecimal(originalParts);
            if (serviceEntityRequest.getLaborAmount() != null && serviceEntityRequest.getLaborAmount().getAdjustedTotalAmount() != null && serviceEntityRequest.getLaborAmount().getAdjustedTotalAmount().trim().length() > 0) {
                partsBD = new BigDecimal(serviceEntityRequest.getLaborAmount().getAdjustedTotalAmount().replaceAll(",", "").trim());
            }
            sz = new DecimalFormat("0.00").format(partsBD.doubleValue());
            str = sz;

        } else {
            str = new DecimalFormat("0.00").format(0.0);
        }
        return "$" + str;
    }

    /**
     * Same rules as labor, applied to the other-charges amount object.
     */
    private CharSequence getOtherAmount(ServiceEntityRequest serviceEntityRequest) {
        String str = "0.00";
        if (serviceEntityRequest != null && serviceEntityRequest.getOtherAmount() != null) {
            String originalParts = "0.00";

            String sz = "0.00";
            BigDecimal partsBD = new BigDecimal(originalParts);
            if (serviceEntityRequest.getOtherAmount() != null && serviceEntityRequest.getOtherAmount().getAdjustedTotalAmount() != null && serviceEntityRequest.getOtherAmount().getAdjustedTotalAmount().trim().length() > 0) {
                partsBD = new BigDecimal(serviceEntityRequest.getOtherAmount().getAdjustedTotalAmount().replaceAll(",", "").trim());
            }
            sz = new DecimalFormat("0.00").format(partsBD.doubleValue());
            str = sz;

        } else {
            str = new DecimalFormat("0.00").format(0.0);
        }

        return "$" + str;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Releases the lock before the activity goes away, including when a save or submit relaunches
     * this screen. The new instance then reuses a token carried by the returned claim or acquires
     * a fresh one in edit mode.
     */
    @Override
    protected void onDestroy() {
        performEntityLockOperation(WarrantyClaims_template_activity.this, false, true);
        super.onDestroy();
    }

    /**
     * Each build re-parses the working JSON into both serviceEntityObj and serviceOrder, so
     * invalidateOptionsMenu also refreshes them from domObjJSonString. Visibility is set in
     * passes: first by mode, then by status, then for offline. A later pass overrides an earlier
     * one.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_warranty, menu);
        serviceEntityObj = new Gson().fromJson(domObjJSonString, ServiceEntity.class);
        serviceOrder = new Gson().fromJson(domObjJSonString, ServiceEntity.class);
        // VIEW mode hides every change action. Edit stays offered only when no other user holds
        // the lock.
        if (MODE == Constants.VIEW_MODE_CONSTATNT) {

            if (isOutsideEntityLock) {
                menu.findItem(R.id.mode_edit).setVisible(false);
            } else {
                menu.findItem(R.id.mode_edit).setVisible(true);
            }
            menu.findItem(R.id.mode_save).setVisible(false);
            menu.findItem(R.id.mode_submit).setVisible(false);
            menu.findItem(R.id.menu_create_warranty_po).setVisible(false);
            menu.findItem(R.id.menu_delete).setVisible(false);


        } else if (MODE == Constants.EDIT_MODE_CONSTATNT) {
            // Items not touched in EDIT mode keep their visibility from menu_warranty.
            menu.findItem(R.id.mode_edit).setVisible(false);
            menu.findItem(R.id.mode_save).setVisible(true);
            menu.findItem(R.id.mode_submit).setVisible(true);
        }

        // For Draft or NeedInfo, Edit shows only in VIEW mode without an outside lock. For
        // example, a Draft opened read-only from a status change can be switched back to edit.
        // With an outside lock the empty branch leaves Edit hidden from the mode pass.
        if (serviceOrder.getEntityStatus().equalsIgnoreCase("NeedInfo") || serviceOrder.getEntityStatus().equalsIgnoreCase("Draft")) {
            if (MODE == Constants.EDIT_MODE_CONSTATNT) {
                menu.findItem(R.id.mode_edit).setVisible(false);
            } else if (MODE == Constants.NEW_MODE_CONSTATNT) {
                menu.findItem(R.id.mode_edit).setVisible(false);
            } else if (isOutsideEntityLock) {
            } else {
                menu.findItem(R.id.mode_edit).setVisible(true);
            }
        } else if ((serviceOrder.getEntityStatus().equalsIgnoreCase("Approved")) || (serviceOrder.getEntityStatus().equalsIgnoreCase("Pending"))
                || (serviceOrder.getEntityStatus().equalsIgnoreCase("PartsReturn"))) {
            // Approved, Pending and PartsReturn hide every change action whatever the mode.
            menu.findItem(R.id.mode_edit).setVisible(false);
            menu.findItem(R.id.mode_save).setVisible(false);
            menu.findItem(R.id.mode_submit).setVisible(false);
            menu.findItem(R.id.menu_create_warranty_po).setVisible(false);
            menu.findItem(R.id.menu_delete).setVisible(false);
        } else {
            // For any other status, Edit is hidden. A new claim also loses copy, print, delete and
            // parts order, since those need a saved record.
            if (MODE == Constants.NEW_MODE_CONSTATNT || getIntent().getBooleanExtra("IS_NEW", false)) {
                menu.findItem(R.id.mode_edit).setVisible(false);
                menu.findItem(R.id.menu_copy).setVisible(false);
                menu.findItem(R.id.menu_print_pdf).setVisible(false);
                menu.findItem(R.id.menu_delete).setVisible(false);
                menu.findItem(R.id.menu_create_warranty_po).setVisible(false);
            } else {
                menu.findItem(R.id.mode_edit).setVisible(false);
            }
        }
        // The offline pass runs last so that, without a connection, it can hide everything except
        // Save.
        initializeOfflineMenu(menu);
        return true;
    }

    /**
     * Save posts the working copy as it is. Submit posts a parsed copy with status "Pending" and
     * leaves domObjJSonString unchanged, so the status changes only if the server accepts it. The
     * two offline items mark the locally stored record sync-ready or not, keyed by entity code.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle presses on the action bar items
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.mode_save) {
            this.sendAndSaveInfo(domObjJSonString);
            return true;
        }
        if (item.getItemId() == R.id.mode_submit) {
            serviceEntityObj = new Gson().fromJson(domObjJSonString, ServiceEntity.class);
            // Only the submitted copy carries "Pending". On a failed submit the screen still holds
            // the earlier status.
            serviceEntityObj.setEntityStatus("Pending");
            this.sendAndSubmitInfo(new Gson().toJson(serviceEntityObj));
            return true;
        }
        if (item.getItemId() == R.id.menu_create_warranty_po) {
            createPO(domObjJSonString);
            return true;
        }
        if (item.getItemId() == R.id.menu_copy) {
            createCopy();
            return true;
        }
        if (item.getItemId() == R.id.menu_delete) {
            showDeleteConfirmation();
            return true;
        }
        if (item.getItemId() == R.id.menu_print_pdf) {
            printPDF();
            return true;
        }
        // true marks the local record complete for sync, and false takes that mark back.
        if (item.getItemId() == R.id.menu_offline_completed) {
            makeRecordSyncReady(serviceOrder.getEntityCode(), "SB_WARRANTY", true);
            return true;
        }
        if (item.getItemId() == R.id.menu_offline_incomplete) {
            makeRecordSyncReady(serviceOrder.getEntityCode(), "SB_WARRANTY", false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog cannot be dismissed by back or by an outside tap, so a choice is required. Yes
     * calls deleteClaim, and the finally closes the dialog even if deleteClaim throws.
     */
    public void showDeleteConfirmation() {
        AlertDialog alertDialog = CommonUtilities.getInstance().getDialog(this, "Delete Confirmation");
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setMessage("Are you sure you want to Delete?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // deleteClaim only starts the async post, so the dialog closes before the server
                // answers.
                try {
                    deleteClaim();
                } finally {
                    dialog.dismiss();
                }
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Builds a new Draft claim of type "Claim" from this one, copying db status, currency and
     * category. Requester and provider pass through removeObjectFromJson with the key "id".
     * Service requests have every nested "id" removed. A COPY relation points back to the source,
     * and the copy opens as a new claim in edit mode while this screen finishes.
     */
    private void createCopy() {
        try {
            ServiceEntity newServiceEntity = new ServiceEntity();
            newServiceEntity.setEntityType("Claim");
            newServiceEntity.setDbStatus(serviceOrder.getDbStatus());
            newServiceEntity.setEntityStatus("Draft");
            newServiceEntity.setCurrencyCode(serviceOrder.getCurrencyCode());
            newServiceEntity.setEntityCategory(serviceOrder.getEntityCategory());

            // Requester and provider are round-tripped through JSON so the new claim gets separate
            // objects rather than references into serviceOrder.
            if (serviceOrder.getRequester() != null) {
                JSONObject json = new JSONObject(new Gson().toJson(serviceOrder.getRequester()));
                ServiceEntityRequester requester = new Gson().fromJson(removeObjectFromJson(json, "id").toString(), ServiceEntityRequester.class);
                newServiceEntity.setRequester(requester);
            }

            if (serviceOrder.getProvider() != null) {
                JSONObject json = new JSONObject(new Gson().toJson(serviceOrder.getProvider()));
                ServiceEntityProvider serviceEntityProvider = new Gson().fromJson(removeObjectFromJson(json, "id").toString(), ServiceEntityProvider.class);
                newServiceEntity.setProvider(serviceEntityProvider);
            }


            // A claim whose request list is null throws here inside the try. The exception is only
            // printed, so no copy opens and this screen stays.
            List<ServiceEntityRequest> SRList = new ArrayList<ServiceEntityRequest>();
            for (ServiceEntityRequest entityRequest : serviceOrder.getServiceRequests()) {
                List<ServiceEntityRequestPart> partsList = new ArrayList<ServiceEntityRequestPart>();
                if (entityRequest != null && entityRequest.getParts() != null && entityRequest.getParts().size() > 0) {
                    for (ServiceEntityRequestPart part : entityRequest.getParts()) {
                        // Part relation lists are cleared on the source parts themselves, so
                        // serviceOrder is changed in place as well. This screen finishes right
                        // after, so it does not show the change.
                        if (part != null && part.getEntityRelationList() != null) {
                            part.setEntityRelationList(null);
                        }
                        partsList.add(part);
                    }
                    entityRequest.setParts(partsList);
                }

                JSONObject json = new JSONObject(new Gson().toJson(entityRequest));
                // The request is converted to org.json so removeIds can walk it generically before
                // Gson rebuilds a ServiceEntityRequest with no ids.
                json = (JSONObject) removeIds(json);
                ServiceEntityRequest newEntity = new Gson().fromJson(json.toString(), ServiceEntityRequest.class);
                SRList.add(newEntity);
            }

            newServiceEntity.setServiceRequests(SRList);

            List<Relation> entityRelationList = new ArrayList<Relation>();
            Relation erRel = new Relation();
            erRel.setEntityId(serviceOrder.getId());
            erRel.setEntityCode(serviceOrder.getEntityCode());
            erRel.setEntityType(serviceOrder.getEntityType());
            erRel.setEntityRelationType("COPY");
            entityRelationList.add(erRel);
            newServiceEntity.setEntityRelationList(entityRelationList);
            // CollectionAdapter is registered for all collections, so lists in the copy are
            // written the way that adapter decides rather than by Gson's default.
            Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(Collection.class, new CollectionAdapter()).create();
            String str = gson.toJson(newServiceEntity).toString();
            Intent showDetailActivityIntent = new Intent(this, WarrantyClaims_template_activity.class);
            showDetailActivityIntent.putExtra("DOMAIN_OBJECT", str);
            showDetailActivityIntent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(this, Utils.getInstance().getMetaStorageName(this, SB_NAME) + "_META_JSON"));
            showDetailActivityIntent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(this, Utils.getInstance().getMetaStorageName(this, SB_NAME) + "_BRANDING_JSON"));
            showDetailActivityIntent.putExtra("SB_NAME", "SB_WARRANTY");
            // The copy is opened in edit mode with IS_NEW true. onCreate then resolves MODE to
            // NEW, and the META, branding and template values are read the same way as for every
            // relaunch.
            showDetailActivityIntent.putExtra("MODE", Constants.EDIT_MODE_CONSTATNT);
            showDetailActivityIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(WarrantyClaims_template_activity.this, "warranty_domain.json"));
            showDetailActivityIntent.putExtra("IS_NEW", true);
            startActivity(showDetailActivityIntent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Recursively strips every "id" key so the copy is saved as new records
    private Object removeIds(Object obj) throws JSONException {
        // Mutates the tree in place and returns the same object, leaving primitives as they are.
        // For example, {"id":5,"parts":[{"id":7,"qty":1}]} becomes {"parts":[{"qty":1}]}. Keys
        // matching "id" in any case, such as "ID", are removed.
        if (obj instanceof JSONObject) {
            JSONObject json = ((JSONObject) obj);
            // names() returns a snapshot of the keys, so removing one inside the loop does not
            // disturb the indexes. An object with no keys returns null and is returned untouched.
            JSONArray keys = json.names();
            if (keys == null)
                return obj;
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.getString(i);
                if (key.equalsIgnoreCase("id")) {
                    json.remove(key);
                } else {
                    removeIds(json.get(key));
                }
            }
        } else if (obj instanceof JSONArray) {
            JSONArray json = ((JSONArray) obj);
            for (int i = 0; i < json.length(); i++) {
                removeIds(json.get(i));
            }
        }
        return obj;
    }


    /**
     * Deletion is a save with status "Deleted" sent to the claim save endpoint, built from a
     * parsed copy so the working JSON keeps its status. On success the returned claim reopens in
     * view mode, which onCreate also picks for "Deleted". On failure the messages are shown and
     * the screen stays.
     */
    private void deleteClaim() {
        AsyncTaskListener mAsyncTaskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
                String inJsonStr = domObjJSonString;
            }

            @Override
            public void OnTaskInProgress(int progress) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse mizeResponse) {
                Log.e("DONE", String.valueOf(mizeResponse));
                if (mizeResponse != null) {
                    try {
                        if (mizeResponse.getMeta() != null) {
                            Gson gson = new Gson();
                            if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                if (mizeResponse.getItems() != null) {
                                    String rmaObjJson = gson.toJson(mizeResponse.getItems().get(0));
                                    ServiceEntity serviceEntity = new Gson().fromJson(rmaObjJson, ServiceEntity.class);
                                    Toast.makeText(WarrantyClaims_template_activity.this, serviceEntity.getEntityCode() + " Deleted Successfully", Toast.LENGTH_SHORT).show();
                                    Intent showDetailActivityIntent = new Intent(WarrantyClaims_template_activity.this, WarrantyClaims_template_activity.class);
                                    showDetailActivityIntent.putExtra("DOMAIN_OBJECT", rmaObjJson);
                                    showDetailActivityIntent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(WarrantyClaims_template_activity.this, Utils.getInstance().getMetaStorageName(WarrantyClaims_template_activity.this, SB_NAME) + "_META_JSON"));
                                    showDetailActivityIntent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(WarrantyClaims_template_activity.this, Utils.getInstance().getMetaStorageName(WarrantyClaims_template_activity.this, SB_NAME) + "_BRANDING_JSON"));
                                    MODE = Constants.VIEW_MODE_CONSTATNT;
                                    showDetailActivityIntent.putExtra("SB_NAME", "SB_WARRANTY");
                                    showDetailActivityIntent.putExtra("MODE", Constants.VIEW_MODE_CONSTATNT);
                                    showDetailActivityIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(WarrantyClaims_template_activity.this, "warranty_domain.json"));
                                    showDetailActivityIntent.putExtra("IS_NEW", false);
                                    showDetailActivityIntent.putExtra("STATUS_CODE", serviceEntity.getEntityStatus());
                                    startActivity(showDetailActivityIntent);
                                    finish();
                                }
                            } else {
                                setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
                                String errorMsg = "";
                                for (int index = 0; index < mizeResponse.getMeta().getAppMessages().size(); index++) {
                                    errorMsg = errorMsg + mizeResponse.getMeta().getAppMessages().get(index).getShortDesc() + "\n";
                                }
                                CommonUtilities.getInstance().showDialog(WarrantyClaims_template_activity.this, "", "Failed to Save", errorMsg, "OK");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Bundle params = new Bundle();
        // The same save URL serves delete. The status on the posted body is the only thing that
        // marks it as a delete.
        params.putString("URL", "/claim/save");
        ServiceEntity serviceEntity = new Gson().fromJson(domObjJSonString, ServiceEntity.class);
        serviceEntity.setEntityStatus("Deleted");
        params.putString("postString", new Gson().toJson(serviceEntity));
        GenericPostDataAsyncTaskPost genericAsyncTask = new GenericPostDataAsyncTaskPost(this, params, mAsyncTaskListener);
        genericAsyncTask.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
    }

    /**
     * Needs a saved claim with an id and a type. The server builds the PDF, and its first result
     * item must carry both generatedPdfName and pdfName before DownloadAttachment is started with
     * them.
     */
    private void printPDF() {
        if (serviceOrder != null && serviceOrder.getId() != null && serviceOrder.getEntityType() != null) {
            Bundle params = new Bundle();
            params.putString("entityId", String.valueOf(serviceOrder.getId()));
            params.putString("entityType", serviceOrder.getEntityType());
            params.putString("serviceUrl", "/generate/pdf");
            PdfDownloadAsyncTaskPost mPdfDownloadAsyncTask = new PdfDownloadAsyncTaskPost(this, params, new PdfDownloadAsyncTaskListener() {
                @Override
                public void onDownloadCompleted(MizeResponse mizeResponse) {
                    try {
                        if (mizeResponse != null && mizeResponse.getMeta() != null) {
                            Gson gson = new Gson();
                            if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                if (mizeResponse.getItems() != null) {
                                    String filterResult = gson.toJson(mizeResponse.getItems().get(0));
                                    JSONObject filterResultJSON = new JSONObject(filterResult);
                                    // A missing key makes getString throw JSONException instead of
                                    // returning null. The catch below swallows it, so no download
                                    // starts.
                                    if (filterResultJSON.getString("generatedPdfName") != null && filterResultJSON.getString("pdfName") != null) {
                                        new DownloadAttachment(filterResultJSON.getString("generatedPdfName"), filterResultJSON.getString("pdfName")).execute();
                                    }
                                }
                            } else {
                                // Unlike delete, a PDF failure also updates the error badge count
                                // before the dialog opens.
                                setErrorMsgMap(createErrorMsgMap((mizeResponse.getMeta().getAppMessages())));
                                updateErrorCount(getErrorMsgMap());
                                String errorMsg = "";
                                for (int index = 0; index < mizeResponse.getMeta().getAppMessages().size(); index++) {
                                    errorMsg = errorMsg + mizeResponse.getMeta().getAppMessages().get(index).getShortDesc() + "\n";
                                }
                                CommonUtilities.getInstance().showDialog(WarrantyClaims_template_activity.this, "", "Failed to Save", errorMsg, "OK");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mPdfDownloadAsyncTask.execute();
        }
    }

    /**
     * Posts the given JSON through WarrantySaveAsyncTaskPost with empty params. Every response
     * refreshes the error map and badge. On success the returned claim reopens in VIEW mode, and
     * its messages travel as the ERR_MAP extra so warnings from a successful submit can still be
     * opened from the error card.
     */
    public void sendAndSubmitInfo(final String inJsonStr) {

        AsyncTaskListener mAsyncTaskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
                String inJsonStr = domObjJSonString;
            }

            @Override
            public void OnTaskInProgress(int progress) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse mizeResponse) {
                Log.e("DONE", String.valueOf(mizeResponse));
                if (mizeResponse != null) {
                    try {
                        if (mizeResponse.getMeta() != null) {
                            Gson gson = new Gson();
                            setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
                            updateErrorCount(getErrorMsgMap());
                            // A success response with null items changes nothing on screen except
                            // the error map and count.
                            if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                if (mizeResponse.getItems() != null) {
                                    String rmaObjJson = gson.toJson(mizeResponse.getItems().get(0));
                                    ServiceEntity serviceEntity = new Gson().fromJson(rmaObjJson, ServiceEntity.class);
                                    Toast.makeText(WarrantyClaims_template_activity.this, serviceEntity.getEntityCode() + " Saved succesfully", Toast.LENGTH_SHORT).show();
                                    Intent showDetailActivityIntent = new Intent(WarrantyClaims_template_activity.this, WarrantyClaims_template_activity.class);

                                    showDetailActivityIntent.putExtra("DOMAIN_OBJECT", rmaObjJson);
                                    showDetailActivityIntent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(WarrantyClaims_template_activity.this, Utils.getInstance().getMetaStorageName(WarrantyClaims_template_activity.this, SB_NAME) + "_META_JSON"));
                                    showDetailActivityIntent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(WarrantyClaims_template_activity.this, Utils.getInstance().getMetaStorageName(WarrantyClaims_template_activity.this, SB_NAME) + "_BRANDING_JSON"));
                                    showDetailActivityIntent.putExtra("SB_NAME", "SB_WARRANTY");

                                    showDetailActivityIntent.putExtra("MODE", Constants.VIEW_MODE_CONSTATNT);
                                    showDetailActivityIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(WarrantyClaims_template_activity.this, "warranty_domain.json"));
                                    showDetailActivityIntent.putExtra("IS_NEW", false);
                                    ServiceEntity rmaOrderEntity = new Gson().fromJson(rmaObjJson, ServiceEntity.class);
                                    showDetailActivityIntent.putExtra("STATUS_CODE", rmaOrderEntity.getEntityStatus());
                                    // createErrorMsgMap is applied again to the same messages so
                                    // the map can go into the intent as a JSON string.
                                    showDetailActivityIntent.putExtra("ERR_MAP", new Gson().toJson(createErrorMsgMap(mizeResponse.getMeta().getAppMessages())));

                                    startActivity(showDetailActivityIntent);
                                    finish();
                                }
                            } else {
                                setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
                                updateErrorCount(getErrorMsgMap());
                                String errorMsg = "";
                                for (int index = 0; index < mizeResponse.getMeta().getAppMessages().size(); index++) {
                                    errorMsg = errorMsg + mizeResponse.getMeta().getAppMessages().get(index).getShortDesc() + "\n";
                                }
                                CommonUtilities.getInstance().showDialog(WarrantyClaims_template_activity.this, "", "Failed to Save", errorMsg, "OK");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // No URL is put into params, so the endpoint comes from WarrantySaveAsyncTaskPost itself.
        Bundle params = new Bundle();
        WarrantySaveAsyncTaskPost mGenericSaveAsyncTask = new WarrantySaveAsyncTaskPost(this, inJsonStr, params, mAsyncTaskListener);
        mGenericSaveAsyncTask.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
    }

    /**
     * Shows a full-screen dialog from whatever search results are cached. Each field takes the
     * value of the matching attribute name in row 0 of its list. Names that never match, or lists
     * still null, leave the layout's default text.
     */
    private void showWarrantyDetails() {
        // A local icon font is loaded from assets for the close glyph. It shadows the base class
        // typeFace inside this method.
        final Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/ccmize.ttf");
        final Dialog warrantyDetailsDialog = new Dialog(this, com.selvimex.androidutils.R.style.FullScreenDialogTheme);
        warrantyDetailsDialog.setContentView(getLayoutInflater().inflate(R.layout.warranty_details, null));
        LinearLayout dailogLayout = (LinearLayout) warrantyDetailsDialog.findViewById(R.id.dailogContainer);

        TextView txtHeading = (TextView) warrantyDetailsDialog.findViewById(R.id.txtHeading);
        txtHeading.setText("Warranty Details");
        TextView dialogCloseIcon = (TextView) warrantyDetailsDialog.findViewById(R.id.dialogCloseIcon);
        dialogCloseIcon.setTypeface(typeFace);

        TextView txtCampainName = (TextView) warrantyDetailsDialog.findViewById(R.id.txtCampainName);
        TextView txtEndDate = (TextView) warrantyDetailsDialog.findViewById(R.id.txtEndDate);
        TextView txtWarrantyEndDate = (TextView) warrantyDetailsDialog.findViewById(R.id.txtWarrantyEndDate);
        TextView txtClaimCount = (TextView) warrantyDetailsDialog.findViewById(R.id.txtClaimCount);
        TextView txtTotalAmount = (TextView) warrantyDetailsDialog.findViewById(R.id.txtTotalAmount);

        // Only the first row of each result is read, and that row's attributes must be non-null or
        // the loop throws.
        if (campaignList != null && campaignList.length > 0) {
            Attributes[] attributes = campaignList[0].getAttributes();

            for (int k = 0; k < attributes.length; k++) {
                if (attributes[k].getName().equalsIgnoreCase("entitlement_PolicyName") && attributes[k].getValue() != null)
                    txtCampainName.setText(attributes[k].getValue());
                if (attributes[k].getName().equalsIgnoreCase("entitlement_EndDate") && attributes[k].getValue() != null)
                    txtEndDate.setText(attributes[k].getValue());
            }
        }

        if (claimDetailsList != null && claimDetailsList.length > 0) {
            Attributes[] attributes = claimDetailsList[0].getAttributes();

            for (int k = 0; k < attributes.length; k++) {
                if (attributes[k].getName().equalsIgnoreCase("master_SerialWarrantyExpiryDate") && attributes[k].getValue() != null)
                    txtWarrantyEndDate.setText(attributes[k].getValue());
            }
        }

        if (claimHistoryList != null && claimHistoryList.length > 0) {
            Attributes[] attributes = claimHistoryList[0].getAttributes();

            for (int k = 0; k < attributes.length; k++) {
                if (attributes[k].getName().equalsIgnoreCase("master_ClaimCount") && attributes[k].getValue() != null)
                    txtClaimCount.setText(attributes[k].getValue());
                if (attributes[k].getName().equalsIgnoreCase("master_TotalClaimsAmount") && attributes[k].getValue() != null)
                    txtTotalAmount.setText(attributes[k].getValue());
            }
        }


        dialogCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warrantyDetailsDialog.dismiss();
            }
        });

        warrantyDetailsDialog.show();
    }

    /**
     * Sends three generic searches keyed by the product serial id of the first product on the
     * first service request: open campaigns, claim warranty details and claim history. Result
     * definitions come from entries 0, 1 and 2 of "result-def" in the bundled
     * warranty_details.json. A blocking spinner is shown, and only the third callback closes it
     * and opens the dialog.
     */
    private void getWarrantyDetails() {
        try {
            Bundle bundle = new Bundle();

            JSONObject campaignsRequest = new JSONObject();

            // The asset supplies the result shape for each search. Its "result-def" array must
            // have at least three entries.
            JSONObject resultJson = new JSONObject(CommonUtilities.getInstance().getJsonFromLoaddedAssets(this, "warranty_details.json"));

            JSONArray attributes = new JSONArray();
            JSONObject attribute = new JSONObject();
            attribute.put("name", "master_ProductSerialId");
            ServiceEntityRequestProduct prod = serviceOrder.getServiceRequests().get(0).getProduct().get(0);
            attribute.put("value", prod.getProductSerialId());
            attribute.put("condition", "EQ");
            attributes.put(attribute);

            campaignsRequest.put("entityName", "OpenCampaigns");
            campaignsRequest.put("pageIndex", 0);
            campaignsRequest.put("pageSize", 0);
            campaignsRequest.put("attributes", attributes);
            // pageIndex and pageSize are both 0 in all three requests, and the result definition
            // is passed as a nested JSON object.
            campaignsRequest.put("resultDefn", resultJson.getJSONArray("result-def").get(0));

            JSONObject claimDetailsRequest = new JSONObject();

            JSONArray claimAttributes = new JSONArray();
            JSONObject claimAttribute = new JSONObject();
            claimAttribute.put("name", "master_ProductSerialId");
            ServiceEntityRequestProduct claimProd = serviceOrder.getServiceRequests().get(0).getProduct().get(0);
            claimAttribute.put("value", claimProd.getProductSerialId());
            claimAttribute.put("condition", "EQ");
            claimAttributes.put(claimAttribute);

            claimDetailsRequest.put("entityName", "ClaimWarrantyDetails");
            claimDetailsRequest.put("pageIndex", 0);
            claimDetailsRequest.put("pageSize", 0);
            claimDetailsRequest.put("attributes", claimAttributes);
            claimDetailsRequest.put("resultDefn", resultJson.getJSONArray("result-def").get(1));

            JSONObject claimHistoryRequest = new JSONObject();

            JSONArray claimHistoryAttributes = new JSONArray();
            JSONObject claimHistoryAttribute = new JSONObject();
            // The history search filters on "product_SerialId", while the other two use
            // "master_ProductSerialId". Each name has to match what its entity defines.
            claimHistoryAttribute.put("name", "product_SerialId");
            ServiceEntityRequestProduct claimHistoryProd = serviceOrder.getServiceRequests().get(0).getProduct().get(0);
            claimHistoryAttribute.put("value", claimHistoryProd.getProductSerialId());
            claimHistoryAttribute.put("condition", "EQ");
            claimHistoryAttributes.put(claimHistoryAttribute);

            claimHistoryRequest.put("entityName", "ClaimHistory");
            claimHistoryRequest.put("pageIndex", 0);
            claimHistoryRequest.put("pageSize", 0);
            claimHistoryRequest.put("attributes", claimHistoryAttributes);
            claimHistoryRequest.put("resultDefn", resultJson.getJSONArray("result-def").get(2));


            Bundle params = new Bundle();
            params.putString("URL", "/generic/searchResults");
            params.putString("postString", campaignsRequest.toString());

            Bundle claimDetailsParams = new Bundle();
            claimDetailsParams.putString("URL", "/generic/searchResults");
            claimDetailsParams.putString("postString", claimDetailsRequest.toString());

            Bundle claimHistoryParams = new Bundle();
            claimHistoryParams.putString("URL", "/generic/searchResults");
            claimHistoryParams.putString("postString", claimHistoryRequest.toString());

            // Not cancelable, so the screen stays blocked until the history callback runs.
            final ProgressDialog loadingProgressBar = new ProgressDialog(this);
            loadingProgressBar.setMessage(getResources().getString(R.string.msg_loading));
            loadingProgressBar.setCancelable(false);
            loadingProgressBar.setCanceledOnTouchOutside(false);
            loadingProgressBar.show();

            // The three requests are sent one after another without waiting, and each callback
            // fills only its own list. Results are read under the "intent_service_result" key. A
            // missing or unsuccessful result leaves that list null.
            SyncHandler.getInstance().processPostRequest(this, "/generic/searchResults", "POST", campaignsRequest.toString(), new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    super.onReceiveResult(resultCode, resultData);
                    if (resultData != null && resultData.containsKey("intent_service_result")) {
                        String result = resultData.getString("intent_service_result");
                        if (result != null) {
                            // The response is assumed to have meta. A null meta would throw here
                            // with no catch.
                            MizeResponse response = new Gson().fromJson(result, MizeResponse.class);
                            Gson gson = new Gson();
                            if (response.getMeta().getStatus() != null && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS") && response.getItems() != null) {
                                Log.i("Morgan", "campaigns List");
                                campaignList = gson.fromJson(gson.toJson(response.getItems()), HomeList[].class);
                            }
                        }
                    }
                }
            }, false);

            SyncHandler.getInstance().processPostRequest(this, "/generic/searchResults", "POST", claimDetailsRequest.toString(), new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    super.onReceiveResult(resultCode, resultData);
                    if (resultData != null && resultData.containsKey("intent_service_result")) {
                        String result = resultData.getString("intent_service_result");
                        if (result != null) {
                            MizeResponse response = new Gson().fromJson(result, MizeResponse.class);
                            Gson gson = new Gson();
                            if (response.getMeta().getStatus() != null && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS") && response.getItems() != null) {
                                claimDetailsList = new Gson().fromJson(gson.toJson(response.getItems()), HomeList[].class);
                            }
                        }
                    }
                }
            }, false);

            SyncHandler.getInstance().processPostRequest(this, "/generic/searchResults", "POST", claimHistoryRequest.toString(), new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    super.onReceiveResult(resultCode, resultData);
                    if (resultData != null && resultData.containsKey("intent_service_result")) {
                        String result = resultData.getString("intent_service_result");
                        if (result != null) {
                            MizeResponse response = new Gson().fromJson(result, MizeResponse.class);
                            Gson gson = new Gson();
                            if (response.getMeta().getStatus() != null && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS") && response.getItems() != null) {
                                claimHistoryList = new Gson().fromJson(gson.toJson(response.getItems()), HomeList[].class);
                            }
                        }
                    }

                    // This runs whether or not the history result arrived, and it does not wait
                    // for the other two searches. The dialog can therefore open with campaign or
                    // detail fields still at their defaults.
                    loadingProgressBar.dismiss();
                    showWarrantyDetails();
                }
            }, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens WarrantyClaimsEditActivity at section group id and item ind. The groups this screen
     * passes are 1 for a request card, 2 parts, 3 labor, 4 others and 5 related entities. Section
     * groups and the working JSON go through the MZDataController singleton rather than the
     * intent. The editor opens in NEW mode for a new claim, VIEW for the read-only statuses, and
     * otherwise EDIT unless another user holds the lock.
     */
    @Override
    public void loadDetailsScreen(int id, int ind) {
        // The spinner stays up until onActivityResult dismisses it.
        intentProgress = new ProgressDialog(this);
        intentProgress.setMessage(getResources().getString(R.string.msg_loading));
        intentProgress.setIndeterminate(false);
        intentProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        intentProgress.setCancelable(false);
        intentProgress.show();

        try {
            MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(sectionGroupArr));

            MZDataController.getInstance().setDomObjJSonString(domObjJSonString);
            Intent selIntentDet = new Intent(this, WarrantyClaimsEditActivity.class);

            if (MODE == Constants.NEW_MODE_CONSTATNT) {
                selIntentDet.putExtra("MODE", Constants.NEW_MODE_CONSTATNT);
                selIntentDet.putExtra("IS_NEW", true);
            } else if (serviceOrder.getEntityStatus().equalsIgnoreCase("Approved") || serviceOrder.getEntityStatus().equalsIgnoreCase("Paid")
                    || serviceOrder.getEntityStatus().equalsIgnoreCase("Return") || serviceOrder.getEntityStatus().equalsIgnoreCase("PartsReturn")
                    || serviceOrder.getEntityStatus().equalsIgnoreCase("Pending") || serviceOrder.getEntityStatus().equalsIgnoreCase("PaymentPending")
                    || serviceOrder.getEntityStatus().equalsIgnoreCase("Deleted")) {
                // Opening a read-only status also pins this screen's own MODE to VIEW.
                MODE = Constants.VIEW_MODE_CONSTATNT;
                selIntentDet.putExtra("MODE", Constants.VIEW_MODE_CONSTATNT);
            } else {
                if (isOutsideEntityLock)
                    selIntentDet.putExtra("MODE", Constants.VIEW_MODE_CONSTATNT);
                else
                    selIntentDet.putExtra("MODE", Constants.EDIT_MODE_CONSTATNT);

            }
            selIntentDet.putExtra("GROUP_POS", id);
            selIntentDet.putExtra("CHILD_POS", ind);
            // Passes the outside-lock flag so the editor knows the claim is held elsewhere.
            selIntentDet.putExtra("isEntityLocked", isOutsideEntityLock);
            selIntentDet.putExtra("TEMPLATE_JSON_OBJ", getIntent().getStringExtra("TEMPLATE_JSON_OBJ"));
            // A new claim hands off to the editor without a result and finishes in the finally
            // below. An existing claim waits for request code 225 so onActivityResult can reload
            // the edited JSON.
            if (getIntent().getBooleanExtra("IS_NEW", false)) {
                this.startActivity(selIntentDet);
            } else {
                this.startActivityForResult(selIntentDet, 225);
            }
        } catch (Exception e) {
            Log.e("ERROR1", e.getMessage());
            e.printStackTrace();
        } finally {
            // The finally also finishes a new-claim screen when building the intent throws.
            if (getIntent().getBooleanExtra("IS_NEW", false)) {
                finish();
            }
        }
    }

    /**
     * Online, it posts the working JSON, or, for a record first created offline, a copy with its
     * entity code cleared. On success it reopens the returned claim in EDIT mode. On failure it
     * adopts any returned claim in place, refreshes the screen and shows the messages. Offline, it
     * writes the parsed claim to Couchbase under its entity code and refreshes the sync-ready menu
     * items.
     */
    public void sendAndSaveInfo(final String inJsonStr) {
        AsyncTaskListener mAsyncTaskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
                String inJsonStr = domObjJSonString;
            }

            @Override
            public void OnTaskInProgress(int progress) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse mizeResponse) {
                Log.e("DONE", String.valueOf(mizeResponse));
                if (mizeResponse != null) {
                    try {
                        if (mizeResponse.getMeta() != null) {
                            Gson gson = new Gson();
                            setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
                            updateErrorCount(getErrorMsgMap());
                            if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                if (mizeResponse.getItems() != null) {
                                    String rmaObjJson = gson.toJson(mizeResponse.getItems().get(0));
                                    ServiceEntity serviceEntity = new Gson().fromJson(rmaObjJson, ServiceEntity.class);
                                    Toast.makeText(WarrantyClaims_template_activity.this, serviceEntity.getEntityCode() + " Saved succesfully", Toast.LENGTH_SHORT).show();
                                    Intent showDetailActivityIntent = new Intent(WarrantyClaims_template_activity.this, WarrantyClaims_template_activity.class);

                                    // Writes the server response into the local store under the
                                    // offline key only when this business area has offline storage
                                    // enabled.
                                    if (tempOfflineNewFormID != null && CouchbaseHandler.getInstance().isOfflineEnableForSB(WarrantyClaims_template_activity.this, "SB_WARRANTY")) {
                                        MasterDataDownloadHandler.getInstance().saveRecordToCouch(WarrantyClaims_template_activity.this, "SB_WARRANTY", tempOfflineNewFormID, mizeResponse);
                                    }

                                    showDetailActivityIntent.putExtra("DOMAIN_OBJECT", rmaObjJson);
                                    showDetailActivityIntent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(WarrantyClaims_template_activity.this, Utils.getInstance().getMetaStorageName(WarrantyClaims_template_activity.this, SB_NAME) + "_META_JSON"));
                                    // Unlike the other relaunches, branding is taken from the
                                    // in-memory WarrantyClaimsSpecs style instead of the stored
                                    // _BRANDING_JSON.
                                    showDetailActivityIntent.putExtra("BRANDING_JSON", new Gson().toJson(WarrantyClaimsSpecs.getInstance().compStyle));
                                    showDetailActivityIntent.putExtra("SB_NAME", "SB_WARRANTY");

                                    // A saved claim reopens for editing, not viewing. onCreate
                                    // then recomputes MODE from the returned status anyway.
                                    showDetailActivityIntent.putExtra("MODE", Constants.EDIT_MODE_CONSTATNT);

                                    showDetailActivityIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(WarrantyClaims_template_activity.this, "warranty_domain.json"));
                                    showDetailActivityIntent.putExtra("IS_NEW", false);
                                    ServiceEntity rmaOrderEntity = new Gson().fromJson(rmaObjJson, ServiceEntity.class);
                                    showDetailActivityIntent.putExtra("STATUS_CODE", rmaOrderEntity.getEntityStatus());
                                    showDetailActivityIntent.putExtra("ERR_MAP", new Gson().toJson(createErrorMsgMap(mizeResponse.getMeta().getAppMessages())));

                                    startActivity(showDetailActivityIntent);
                                    finish();
                                }
                            } else {
                                // A rejected save can still return the server's version of the
                                // claim. It becomes the working copy, and the menu, title, header,
                                // cards and metadata UI are refreshed before the error dialog
                                // shows.
                                if (mizeResponse.getItems() != null && mizeResponse.getItems().size() > 0) {
                                    String newDomObjJSonStr = gson.toJson(mizeResponse.getItems().get(0));
                                    domObjJSonString = newDomObjJSonStr;
                                    domUtils = MZDomainUtils.getInstance(domObjJSonString);
                                    serviceOrder = new Gson().fromJson(domObjJSonString, ServiceEntity.class);
                                    invalidateOptionsMenu();
                                    updateTitle();
                                    udateUIForStaus();
                                    loadSummaryCards();
                                    new updateAndLoadMetaUI(left_nav_prog_bar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                                setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
                                updateErrorCount(getErrorMsgMap());
                                String errorMsg = "";
                                for (int index = 0; index < mizeResponse.getMeta().getAppMessages().size(); index++) {
                                    errorMsg = errorMsg + mizeResponse.getMeta().getAppMessages().get(index).getShortDesc() + "\n";
                                }
                                CommonUtilities.getInstance().showDialog(WarrantyClaims_template_activity.this, "", "Failed to Save", errorMsg, "OK");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // The entity code doubles as the local Couchbase document key in both branches.
        ServiceEntity serviceEntity = new Gson().fromJson(domObjJSonString, ServiceEntity.class);
        String uuid = serviceEntity.getEntityCode();
        if (ConnectionManager.getInstance().isInternetAvailable(this)) {
            String saveJson = domObjJSonString;
            Document document = CouchbaseHandler.getInstance().getDocumentIfExist(uuid, "SB_WARRANTY");
            if (document != null) {
                // A saved Couchbase document flagged isNewForm holds a record that was created
                // offline. Its entity code is kept in tempOfflineNewFormID so that a successful
                // save can write the server response back under that same local key (see the
                // success branch above). The request below posts this parsed copy, so the code is
                // sent cleared.
                if (document.getProperty("isNewForm") != null && ((Boolean) document.getProperty("isNewForm"))) {
                    tempOfflineNewFormID = uuid;
                    // Only the posted copy loses its code. domObjJSonString and the local document
                    // keep it, which is what tempOfflineNewFormID relies on.
                    serviceEntity.setEntityCode(null);
                    saveJson = new Gson().toJson(serviceEntity);
                }
            }
            WarrantySaveAsyncTaskPost mGenericSaveAsyncTask = new WarrantySaveAsyncTaskPost(this, saveJson, new Bundle(), mAsyncTaskListener);
            mGenericSaveAsyncTask.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
        } else {
            // No network call and no toast here. The menu refresh below shows the complete or
            // incomplete sync item for the stored record.
            MasterDataDownloadHandler.getInstance().saveRecordToCouch(WarrantyClaims_template_activity.this, "SB_WARRANTY", uuid, serviceEntity);
            checkNDisplayOptions(serviceEntity, "SB_WARRANTY");
        }

    }

    /**
     * For a persisted claim (id above 0) this switches entityId to the numeric id and flips the
     * IS_NEW extra to false. Later menu builds and editor launches then treat it as existing, and
     * the editor returns through request code 225. A new claim without an id shows "New" as its
     * record id.
     */
    private void updateTitle() {
        if (serviceOrder != null && serviceOrder.getId() != null && serviceOrder.getId() > 0) {
            entityId = "" + serviceOrder.getId();
            entityStatus = serviceOrder.getEntityStatus();
            getIntent().putExtra("IS_NEW", false);
        } else {
            if (MODE == Constants.NEW_MODE_CONSTATNT) {
                tv_template_record_id.setText("New");
            }
        }
    }

    @Override
    public void udateUIForStaus() {
        // Header layout: the claim total sits in the large text slot and the "Total Amt." label in
        // the address slot, and every status badge is hidden.
        imgView.setVisibility(View.VISIBLE);
        // curSymbol is prefixed to the server's total as-is. A missing total shows the symbol
        // followed by "0.00".
        if (serviceOrder != null && serviceOrder.getTotalAmount() != null && serviceOrder.getTotalAmount().getTotalAmount() != null) {
            customerNameTxt.setText(getVeryLargeText(curSymbol + serviceOrder.getTotalAmount().getTotalAmount()));
        } else {
            customerNameTxt.setText(getVeryLargeText(curSymbol + "0.00"));
        }


        customerAddressTxt.setText("Total Amt.");
        techStatusBadgeLayout.setVisibility(View.GONE);
        soStatusBadgeLayout.setVisibility(View.GONE);
        entityStatusBadgeLayoutCenter.setVisibility(View.GONE);
        entityStatusTxtCenter.setText(serviceOrder.getEntityStatus());

        summary_title_text.setVisibility(View.VISIBLE);
        // Sets the three round actions: add a service request, recalculate amounts and show
        // warranty details. Their listeners are reinstalled on every call.
        textRoundActionName1.setText("Add SR");


        textRoundActionName2.setText("Recalculate");
        textRoundActionName3.setText("Warranty Details");

        textRoundActionIcon1.setText(getResources().getString(R.string.icon_add));
        textRoundActionIcon2.setText(getResources().getString(R.string.icon_recalculate));
        textRoundActionIcon3.setText(getResources().getString(R.string.icon_warranty_details));

        // Recomputed on each refresh, so after the editor adds a request the Add SR action points
        // at the new last index.
        if (serviceOrder.getServiceRequests() != null) {
            lastSRInd = serviceOrder.getServiceRequests().size() - 1;
        }

        textRoundActionIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetailsScreen(1, lastSRInd);
            }
        });

        textRoundActionIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recalculateAmounts();
            }
        });

        textRoundActionIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Warranty details need a non-zero product serial id on the first product of the
                // first request. Otherwise the tap does nothing.
                if (serviceOrder != null && serviceOrder.getServiceRequests() != null && serviceOrder.getServiceRequests().get(0) != null && serviceOrder.getServiceRequests().get(0).getProduct() != null
                        && serviceOrder.getServiceRequests().get(0).getProduct().get(0) != null && serviceOrder.getServiceRequests().get(0).getProduct().get(0).getProductSerialId() != null
                        && serviceOrder.getServiceRequests().get(0).getProduct().get(0).getProductSerialId() != 0) {
                    // Once any of the three lists has arrived, later taps reuse the cached results
                    // and never search again, even if the other two are still null.
                    if (campaignList != null || claimDetailsList != null || claimHistoryList != null)
                        showWarrantyDetails();
                    else
                        getWarrantyDetails();
                }
            }
        });
    }


    /**
     * Posts the working JSON to the recalculate endpoint. On success the recalculated claim
     * reopens in VIEW mode, even when this screen was editing. On failure the messages show in a
     * dialog, without updating the badge count.
     */
    private void recalculateAmounts() {

        AsyncTaskListener mAsyncTaskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
                String inJsonStr = domObjJSonString;
            }

            @Override
            public void OnTaskInProgress(int progress) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse mizeResponse) {
                Log.e("DONE", String.valueOf(mizeResponse));
                if (mizeResponse != null) {
                    try {
                        if (mizeResponse.getMeta() != null) {
                            Gson gson = new Gson();
                            if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                if (mizeResponse.getItems() != null) {
                                    String rmaObjJson = gson.toJson(mizeResponse.getItems().get(0));
                                    Intent showDetailActivityIntent = new Intent(WarrantyClaims_template_activity.this, WarrantyClaims_template_activity.class);
                                    showDetailActivityIntent.putExtra("DOMAIN_OBJECT", rmaObjJson);
                                    showDetailActivityIntent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(WarrantyClaims_template_activity.this, Utils.getInstance().getMetaStorageName(WarrantyClaims_template_activity.this, SB_NAME) + "_META_JSON"));
                                    showDetailActivityIntent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(WarrantyClaims_template_activity.this, Utils.getInstance().getMetaStorageName(WarrantyClaims_template_activity.this, SB_NAME) + "_BRANDING_JSON"));
                                    showDetailActivityIntent.putExtra("SB_NAME", "SB_WARRANTY");

                                    showDetailActivityIntent.putExtra("MODE", Constants.VIEW_MODE_CONSTATNT);

                                    showDetailActivityIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(WarrantyClaims_template_activity.this, "warranty_domain.json"));
                                    showDetailActivityIntent.putExtra("IS_NEW", false);
                                    ServiceEntity rmaOrderEntity = new Gson().fromJson(rmaObjJson, ServiceEntity.class);
                                    showDetailActivityIntent.putExtra("STATUS_CODE", rmaOrderEntity.getEntityStatus());

                                    startActivity(showDetailActivityIntent);
                                    finish();
                                }
                            } else {
                                setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
                                String errorMsg = "";
                                for (int index = 0; index < mizeResponse.getMeta().getAppMessages().size(); index++) {
                                    errorMsg = errorMsg + mizeResponse.getMeta().getAppMessages().get(index).getShortDesc() + "\n";
                                }
                                CommonUtilities.getInstance().showDialog(WarrantyClaims_template_activity.this, "", "Failed to Save", errorMsg, "OK");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // The body is domObjJSonString as it stands, so unsaved edits already merged into it are
        // included in the recalculation.
        Bundle params = new Bundle();
        params.putString("URL", "/claim/recalculateAmounts");
        params.putString("postString", domObjJSonString);
        GenericPostDataAsyncTaskPost genericAsyncTask = new GenericPostDataAsyncTaskPost(this, params, mAsyncTaskListener);
        genericAsyncTask.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
    }

    /**
     * Looks up the registered product by serial, category, model and brand, posted as
     * "registrationObj". On success setProductSerialObj receives the items as a JSON array. An
     * unsuccessful response is ignored.
     */
    private void launchProduct360(String serialNumberFinal, String categoryCodeFinal, String modelFinal, String brandCodeFinal) {
        ProductSerial productSerial = new ProductSerial();
        productSerial.setSerialNumber(serialNumberFinal);
        productSerial.setCategoryCode(categoryCodeFinal);
        productSerial.setModel(modelFinal);
        productSerial.setBrandCode(brandCodeFinal);

        AsyncTaskListener mAsyncTaskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskInProgress(int val) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse mizeResponse) {
                try {
                    if (mizeResponse != null && mizeResponse.getMeta() != null) {
                        Gson gson = new Gson();
                        if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                            if (mizeResponse.getItems() != null) {
                                String obj = gson.toJson(mizeResponse.getItems());
                                setProductSerialObj(obj);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        String postString = new Gson().toJson(productSerial);
        Bundle bundle = new Bundle();
        bundle.putString("registrationObj", postString);
        ProductInformationServiccePolicyAsyncTaskPost asyncTaskPost = new ProductInformationServiccePolicyAsyncTaskPost(this, bundle, mAsyncTaskListener);
        asyncTaskPost.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }

    /**
     * Reads the first returned item into the inherited productSerial. The product information view
     * opens only when it has a serial number and an id above 0. Otherwise a "no results" dialog
     * shows. An empty array does nothing.
     */
    private void setProductSerialObj(String productSerialObj) {
        try {

            JSONArray obj = new JSONArray(productSerialObj);
            if (obj.length() > 0) {
                JSONObject jsonObject = obj.getJSONObject(0);
                if (jsonObject != null) {
                    productSerial = new Gson().fromJson(jsonObject.toString(), ProductSerial.class);
                    ProductRegistration prodRegObj = new Gson().fromJson(jsonObject.toString(), ProductRegistration.class);
                    if (productSerial != null && productSerial.getSerialNumber() != null && productSerial.getId() != null && productSerial.getId() > 0) {
                        Bundle regViewBundle = new Bundle();
                        regViewBundle.putString("productNumber", "");
                        regViewBundle.putString("recordStatus", productSerial.getStatusCode());
                        regViewBundle.putInt("tabIndex", 1);
                        regViewBundle.putString("Serial", productSerial.getSerialNumber());
                        regViewBundle.putString("PROD_SERIAL_OBJ", new Gson().toJson(productSerial));
                        // The target activity is resolved from the
                        // ACTIVITY_PRODUCT_INFORMATION_VIEW intent property and limited to this
                        // app's package. Its data goes inside a nested "regViewBundle", with
                        // tabIndex 1.
                        String activityIntent = Utils.getInstance().getIntentProperty(this, "ACTIVITY_PRODUCT_INFORMATION_VIEW");
                        Intent regViewintent = new Intent(activityIntent);
                        regViewintent.setPackage(this.getPackageName());
                        regViewintent.putExtra("regViewBundle", regViewBundle);
                        startActivity(regViewintent);
                    } else {
                        CommonUtilities.getInstance().showDialog(this, null, getString(com.selvimex.androidutils.R.string.REGISTRATION_INFO), getString(com.selvimex.androidutils.R.string.STRING_NO_RESULTS_FOUND), getString(com.selvimex.androidutils.R.string.REGISTRATION_OK));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the working JSON to the generate-parts-order endpoint under the SERVICE_URL key, which
     * this task reads instead of URL. On success it toasts the first message and reopens the
     * returned claim in the current MODE. On failure it shows only an "Application" message whose
     * code is "GEN_PO_SUCESS". Any other failure is silent.
     */
    private void createPO(String domObjJSonStr) {

        AsyncTaskListener mAsyncTaskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskInProgress(int val) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse mizeResponse) {
                Log.e("DONE", String.valueOf(mizeResponse));
                if (mizeResponse != null) {
                    try {
                        if (mizeResponse.getMeta() != null) {
                            Gson gson = new Gson();
                            if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                if (mizeResponse.getItems() != null) {
                                    String wcObjJson = gson.toJson(mizeResponse.getItems().get(0));
                                    ServiceEntity serviceEntity = new Gson().fromJson(wcObjJson, ServiceEntity.class);
                                    if (mizeResponse.getMeta().getAppMessages() != null && mizeResponse.getMeta().getAppMessages().size() > 0) {
                                        Toast.makeText(WarrantyClaims_template_activity.this, mizeResponse.getMeta().getAppMessages().get(0).getShortDesc(), Toast.LENGTH_SHORT).show();
                                    }
                                    Intent currentintent = new Intent(WarrantyClaims_template_activity.this, WarrantyClaims_template_activity.class);

                                    // All current extras are copied first, so template and
                                    // branding carry over, and the claim, status, IS_NEW and
                                    // metadata extras set afterwards override them.
                                    currentintent.putExtras(getIntent().getExtras());
                                    currentintent.putExtra("STATUS_CODE", serviceEntity.getEntityStatus());
                                    currentintent.putExtra("IS_NEW", false);
                                    currentintent.putExtra("CUR_SEL_IND", 0);
                                    currentintent.putExtra("DOMAIN_OBJECT", wcObjJson);
                                    // Metadata is read from the "_META_JSON_UPDATED" storage entry
                                    // rather than "_META_JSON".
                                    currentintent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(WarrantyClaims_template_activity.this, Utils.getInstance().getMetaStorageName(WarrantyClaims_template_activity.this, SB_NAME) + "_META_JSON_UPDATED"));
                                    currentintent.putExtra("MODE", MODE);
                                    currentintent.putExtra("CUR_SEL_IND", 0);
                                    startActivity(currentintent);
                                    finish();
                                }
                            } else {
                                if (mizeResponse.getMeta().getAppMessages() != null && mizeResponse.getMeta().getAppMessages().size() > 0) {
                                    for (AppMessage msg : mizeResponse.getMeta().getAppMessages()) {
                                        // Scans in order and shows at most one dialog, for the
                                        // first matching message.
                                        if (msg.getMsgType().equalsIgnoreCase("Application") && msg.getCode().equalsIgnoreCase("GEN_PO_SUCESS")) {
                                            CommonUtilities.getInstance()
                                                    .showDialog(WarrantyClaims_template_activity.this, "", "", msg.getShortDesc(), "OK");
                                            break;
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

        Bundle params = new Bundle();
        params.putString("SERVICE_URL", "/claim/generatePartsOrder");
        SOCreateInspAsyncTaskPost mGenericSaveInspAsyncTaskPost = new SOCreateInspAsyncTaskPost(this, domObjJSonStr, params, mAsyncTaskListener);
        mGenericSaveInspAsyncTaskPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Overridden with an empty body, so calls to it on this screen do nothing.
     */
    @Override
    public void showTotalAmountDetailsDialog() {

    }

    /**
     * Every returning activity dismisses the editor spinner. For request code 225 the edited JSON
     * is taken back from MZDataController whatever the result code. The singleton's copy is
     * cleared so it cannot be picked up later, and the header, cards and metadata UI are rebuilt
     * from the new working copy.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (intentProgress != null && intentProgress.isShowing()) {
            intentProgress.dismiss();
        }
        if (requestCode == 225) {
            domObjJSonString = MZDataController.getInstance().getDomObjJSonString();
            domUtils = MZDomainUtils.getInstance(domObjJSonString);
            serviceOrder = new Gson().fromJson(domObjJSonString, ServiceEntity.class);
            // Clearing happens only after serviceOrder is rebuilt from the returned string,
            // because domUtils and serviceOrder both read domObjJSonString.
            MZDataController.getInstance().setDomObjJSonString(null);
            udateUIForStaus();
            loadSummaryCards();
            new updateAndLoadMetaUI(left_nav_prog_bar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Turns a date written as MM-dd-yyyy into MM/dd/yy, so a two-digit month, two-digit day and
     * four-digit year come back with the year cut to its last two digits. Text that fails to parse
     * is returned unchanged.
     */
    private String getFormattedDate(String fromDate) {
        try {
            DateFormat formatter, parser;
            formatter = new SimpleDateFormat("MM/dd/yy");
            parser = new SimpleDateFormat("MM-dd-yyyy");
            Date date = parser.parse(fromDate);
            String dateAsText = formatter.format(date);
            return dateAsText;
        } catch (ParseException e) {
            e.printStackTrace();
            return fromDate;
        }
    }

    /**
     * Captures the two offline menu items on every build before hideItemsInOffline uses them
     * through checkNDisplayOptions.
     */
    private void initializeOfflineMenu(Menu menu) {
        menu_completed = menu.findItem(R.id.menu_offline_completed);
        menu_incompleted = menu.findItem(R.id.menu_offline_incomplete);
        hideItemsInOffline(menu);
    }

    /**
     * Without a connection every item except Save is hidden, including the two offline items.
     * checkNDisplayOptions may then show one of those again.
     */
    private void hideItemsInOffline(Menu menu) {

        if (!ConnectionManager.getInstance().isInternetAvailable(this)) {
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getItemId() != R.id.mode_save)
                    menu.getItem(i).setVisible(false);
            }
        }
        checkNDisplayOptions(serviceOrder, "SB_WARRANTY");
    }

    /**
     * Acts only when the business area has offline storage enabled and there is no connection. A
     * claim without an entity code hides both items. A local document marked SyncReady shows only
     * "incomplete", so the mark can be undone. Any other claim shows only "completed". Online,
     * both are hidden.
     */
    private void checkNDisplayOptions(ServiceEntity serviceEntity, String sbName) {
        if (CouchbaseHandler.getInstance().isOfflineEnableForSB(this, sbName)
                && (!ConnectionManager.getInstance().isInternetAvailable(this))) {
            if (serviceEntity == null || serviceEntity.getEntityCode() == null) {
                menu_incompleted.setVisible(false);
                menu_completed.setVisible(false);
            } else {
                Document document = CouchbaseHandler.getInstance()
                        .getDocumentIfExist(serviceEntity.getEntityCode(), sbName);
                // SyncReady is read as a Boolean property of the stored document. A missing
                // document falls to the "completed" branch.
                if (document != null && (Boolean) document.getProperty("SyncReady")) {
                    menu_incompleted.setVisible(true);
                    menu_completed.setVisible(false);
                } else {
                    menu_completed.setVisible(true);
                    menu_incompleted.setVisible(false);
                }
            }
        } else {
            menu_incompleted.setVisible(false);
            menu_completed.setVisible(false);
        }
    }
}
