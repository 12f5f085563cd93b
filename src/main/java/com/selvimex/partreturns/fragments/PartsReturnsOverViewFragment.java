/*
 * Adapts the shared parts get-started screen to parts returns. It hides the add button for users
 * without parts-order access and opens a blank return built from a bundled JSON asset. It opens
 * the returns inbox fragment, and it reopens recent items by fetching their details in the
 * background before starting the returns view activity. Both view-activity launches pass the same
 * four JSON extras plus an IS_NEW flag, and a failed fetch shows the response's messages in a
 * dialog. Global search first downloads card JSON from the URL argument on a background task, then
 * starts the search result activity once that task finishes.
 */
package com.selvimex.partreturns.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.util.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.components.parts.MZPartsGetStartedFragment;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.purchaseorder.PurchaseOrder;
import com.selvimex.domain.purchaseorder.PurchaseOrderRequester;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.offlinedataapi.OfflineDataModel;
import com.selvimex.partreturns.activity.PartsReturnsViewActivity;
import com.selvimex.partreturns.asynctask.PartsReturnsDetailsAsyncPost;
import com.selvimex.partreturns.common.PartsReturnsSpecs;
import com.selvimex.partscatalog.R;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.web.MizeAsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import models.InboxCardObject;

public class PartsReturnsOverViewFragment extends MZPartsGetStartedFragment {

    /**
     * Card parsed from the downloaded JSON in moveToGlobalSearch; it is replaced on each global
     * search and stays null until the first one.
     */
    public InboxCardObject inboxCardObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The views changed below are fields of the base class, so they are touched only after it
        // has built the layout.
        View view = super.onCreateView(inflater, container, bundle);
        //Hiding the + button when the user has no access
        if (!AccessControlManager.getInstance().isAccessAllowed(PartsReturnsSpecs.getInstance().getActivityInstance(), "SB_PARTS_ORDER", null, null)) {
            frame_layout_fab_add.setVisibility(View.GONE);
        }

        txt_search_label.setText("Search Parts Order");

        return view;
    }


    @Override
    protected void launchNew(String newEntityName) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Starts from the bundled template record rather than an empty object, so its defaults
        // carry into the new return; only the requester is filled in here.
        String domainObjectJson = CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity, "newpartsreturn_domain.json");
        PurchaseOrder purchaseOrder = new Gson().fromJson(domainObjectJson, PurchaseOrder.class);
        PurchaseOrderRequester requester = new PurchaseOrderRequester();
        // Code and type code both come from the business entity of the logged-in user's session,
        // read through the same call twice.
        requester.setBeCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getCode());
        requester.setBeTypeCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getTypeCode());
        purchaseOrder.setRequester(requester);
        Gson gson = new Gson();
        // Serialised again after the requester is set, so the extra holds the template fields plus
        // the requester.
        String domainObjectJsonFinal = gson.toJson(purchaseOrder).toString();

        Intent partOrderOverViewIntentForNewActivity = new Intent((AppCompatActivity) getActivity(), PartsReturnsViewActivity.class);
        partOrderOverViewIntentForNewActivity.putExtra("DOMAIN_OBJECT", domainObjectJsonFinal);
        partOrderOverViewIntentForNewActivity.putExtra("META_JSON", new Gson().toJson(PartsReturnsSpecs.getInstance().partsReturnsSummaryMetaObj));
        partOrderOverViewIntentForNewActivity.putExtra("BRANDING_JSON", new Gson().toJson(PartsReturnsSpecs.getInstance().compStyle));
        partOrderOverViewIntentForNewActivity.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "parts_return_template.json"));
        // True here and false on the recents path, which opens the same activity with a fetched
        // record.
        partOrderOverViewIntentForNewActivity.putExtra("IS_NEW", true);
        getActivity().startActivity(partOrderOverViewIntentForNewActivity);
    }


    @Override
    public void launchInbox(String defaultTab) {
        Bundle args = new Bundle();
        // defaultTab is not read; this overload always opens the inbox on the PurchaseOrderWQ
        // entity.
        args.putString("entityName", "PurchaseOrderWQ");
        args.putString("sb_name", PartsReturnsSpecs.SB_NAME);
        args.putString("BRANDING_JSON", new Gson().toJson(PartsReturnsSpecs.getInstance().compStyle));
        args.putString("URL", "URL");
        PartsReturnsInboxFragment fragment = new PartsReturnsInboxFragment();
        // The fragment goes into the container held by PartsReturnsSpecs, using that activity's
        // fragment manager rather than this fragment's own.
        NavigationHandler.getInstance().navigateToFragment(
                PartsReturnsSpecs.getInstance().getContainerID(),
                PartsReturnsSpecs.getInstance().getActivityInstance().getSupportFragmentManager(),
                PartsReturnsSpecs.getInstance().getActivityInstance().getSupportFragmentManager().beginTransaction(),
                fragment,
                args);
    }

    @Override
    public void launchInbox(String defaultTab, String defaultFilter) {
        Bundle args = new Bundle();
        // Same as the one-argument form, except that defaultFilter replaces the fixed entity name;
        // defaultTab is again unused.
        args.putString("entityName", defaultFilter);
        args.putString("sb_name", PartsReturnsSpecs.SB_NAME);
        args.putString("BRANDING_JSON", new Gson().toJson(PartsReturnsSpecs.getInstance().compStyle));
        args.putString("URL", "URL");
        PartsReturnsInboxFragment fragment = new PartsReturnsInboxFragment();
        NavigationHandler.getInstance().navigateToFragment(
                PartsReturnsSpecs.getInstance().getContainerID(),
                PartsReturnsSpecs.getInstance().getActivityInstance().getSupportFragmentManager(),
                PartsReturnsSpecs.getInstance().getActivityInstance().getSupportFragmentManager().beginTransaction(),
                fragment,
                args);
    }

    @Override
    public void handleRecentsSelection(OfflineDataModel offlineDataModel) {

        // The recent entry's entity id is the record key sent to the details task; with no id,
        // nothing is fetched and nothing opens.
        String badgeNumber = offlineDataModel.getEntityId();
        if (badgeNumber != null) {
            PartsReturnsDetailsAsyncPost partsOrderDetailsAsyncPost = new PartsReturnsDetailsAsyncPost((AppCompatActivity) getActivity(), badgeNumber, new Bundle(), PartsOrderDetailsTaskListener);
            // Runs on the shared MizeAsyncTask pool rather than the default serial executor; the
            // result arrives in PartsOrderDetailsTaskListener.
            partsOrderDetailsAsyncPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
        }
    }

    /**
     * Only completion is handled for the details lookup; the start and progress callbacks do
     * nothing.
     */
    AsyncTaskListener PartsOrderDetailsTaskListener = new AsyncTaskListener() {
        @Override
        public void OnTaskStarted() {

        }

        @Override
        public void OnTaskInProgress(int id) {

        }

        @Override
        public void OnTaskCompleted(MizeResponse mizeResponse) {
            Log.e("DONE", String.valueOf(mizeResponse));
            // A null response, or one without meta, is dropped without any message to the user.
            if (mizeResponse != null && mizeResponse.getMeta() != null) {
                try {
                    Gson gson = new Gson();
                    // On SUCCESS the first item is taken as the record, and a null item list leads
                    // to no navigation; any other status goes to handleFailureData.
                    if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                        if (mizeResponse.getItems() != null) {
                            String domainobject = gson.toJson(mizeResponse.getItems().get(0));
                            Intent partsReturnsIntent = new Intent((AppCompatActivity) getActivity(), PartsReturnsViewActivity.class);
                            partsReturnsIntent.putExtra("DOMAIN_OBJECT", domainobject);
                            partsReturnsIntent.putExtra("META_JSON", new Gson().toJson(PartsReturnsSpecs.getInstance().partsReturnsSummaryMetaObj));
                            partsReturnsIntent.putExtra("BRANDING_JSON", new Gson().toJson(PartsReturnsSpecs.getInstance().compStyle));
                            partsReturnsIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "parts_return_template.json"));
                            partsReturnsIntent.putExtra("IS_NEW", false);
                            getActivity().startActivity(partsReturnsIntent);
                        }
                    } else {
                        handleFailureData(gson.toJson(mizeResponse.getMeta()));
                    }
                } catch (Exception ex) {
                    // Any exception while building or starting the intent is only logged, leaving
                    // the user on this screen.
                    ex.printStackTrace();
                }
            }
        }
    };


    /**
     * Downloads text from the first parameter's URL while a non-cancellable spinner covers the
     * screen. The body is kept in serverResponse instead of being returned, so callers read that
     * field in onPostExecute; it stays null after a non-200 status or an I/O error.
     */
    class GetCardJSonAsyncTask extends AsyncTask<String, Void, String> {

        private ProgressDialog progressDialog;
        String serverResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog((AppCompatActivity) getActivity());
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(R.string.msg_loading));
            progressDialog.setCancelable(false);
            // The dialog is shown only while the host activity is not finishing, since showing a
            // dialog over a finishing activity can throw a window error.
            if (!PartsReturnsOverViewFragment.this.getActivity().isFinishing()) {
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            URL url;
            try {
                url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                int responseCode = connection.getResponseCode();
                // Only HTTP 200 reads the body; any other status leaves serverResponse unchanged.
                if (responseCode == 200) {
                    serverResponse = readStream(connection.getInputStream());
                    android.util.Log.v("CatalogClient", serverResponse);

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Always null; the body travels through serverResponse instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so a subclass that calls super first has the spinner
            // dismissed before its own code runs.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void launchGlobalSearch() {
        // Calls super first to dismiss the spinner, then passes the downloaded body, which may be
        // null, to moveToGlobalSearch.
        GetCardJSonAsyncTask task = new GetCardJSonAsyncTask() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.e("Response", "" + serverResponse);
                moveToGlobalSearch(serverResponse);
            }
        };
        // The URL is read from this fragment's arguments under the key URL; doInBackground ignores
        // the second parameter.
        task.execute(getArguments().getString("URL"), "");
    }

    private void moveToGlobalSearch(String cardJson) {
        // The card is parsed before navigation and kept on the fragment, but it is not put into
        // the intent.
        inboxCardObject = new Gson().fromJson(cardJson, InboxCardObject.class);
        Intent PartOrderGlobalSearchActivity = new Intent((AppCompatActivity) getActivity(), GlobalSearchResultDisplayActivity.class);
        Bundle intentExtras = new Bundle();
        intentExtras.putString("selectedSmartBlock", "SB_RETURNS");
        intentExtras.putString("type_of_search", "global_search");
        PartOrderGlobalSearchActivity.putExtras(intentExtras);
        // The smart block is written to a static field on the search activity before
        // startActivity, as well as being passed in the extras.
        GlobalSearchResultDisplayActivity.smartBlockToSearch = "SB_RETURNS";
        startActivity(PartOrderGlobalSearchActivity);
    }


    private void handleFailureData(String jsonData) {
        try {
            // Joins each app message's short description, one per line, so messages A and B give
            // "A\nB\n". The info dialog appears only when there is at least one message, and a
            // JSON syntax error is only logged.
            Meta responseMetaObj = new Gson().fromJson(jsonData, Meta.class);
            String message = "";
            for (int i = 0; i < responseMetaObj.getAppMessages().size(); i++) {
                message += responseMetaObj.getAppMessages().get(i).getShortDesc() + "\n";
            }
            if (responseMetaObj != null && responseMetaObj.getAppMessages().size() > 0) {
                CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, getString(R.string.MSG_INFO), message, getString(R.string.MSG_OK));
            }
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        }

    }
}
