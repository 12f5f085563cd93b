/*
 * Customizes a shared parts get-started screen for purchase orders: it hides the add button when
 * the user lacks access, starts new orders from a bundled asset template, opens order inboxes, and
 * runs global search. New orders and recent-item selections both end in PartsOrderViewActivity
 * with the same set of extras (domain JSON, summary meta, branding, empty template, IS_NEW); they
 * differ only in where the domain JSON comes from. Global search first fetches card JSON over HTTP
 * with an inner AsyncTask, then routes to one of two search activities depending on a feature
 * flag. Recent selections post a details request whose listener either opens the first returned
 * order or shows the server's messages in a dialog.
 */
package com.selvimex.parts;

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
import com.selvimex.partscatalog.R;
import com.selvimex.partscatalog.common.PartsCatalogSpecs;
import com.selvimex.partsorder.activity.PartsOrderGlobalSearchResultsActivity;
import com.selvimex.partsorder.activity.PartsOrderViewActivity;
import com.selvimex.partsorder.asynctask.PartsOrderDetailsAsyncPost;
import com.selvimex.partsorder.common.PartsOrderSpecs;
import com.selvimex.partsorder.fragments.PartsOrderInboxFragment;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.web.MizeAsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import models.InboxCardObject;

public class PartsOrderOverViewFragment extends MZPartsGetStartedFragment {

    /**
     * Filled from the fetched card JSON in moveToGlobalSearch and serialized again into INBOX_JSON
     * for the parts-order results activity; null until a search has completed.
     */
    public InboxCardObject inboxCardObject;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds the layout; the access check and the label below then adjust the
        // widgets it provides.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The add button is hidden unless access control grants SB_PARTS_ORDER for the catalog's
        // activity, so users without that privilege cannot start a new order from this screen.
        if(!AccessControlManager.getInstance().isAccessAllowed(PartsCatalogSpecs.getInstance().getActivityInstance(),"SB_PARTS_ORDER",null,null)){
            frame_layout_fab_add.setVisibility(View.GONE);
        }
        txt_search_label.setText("Search Parts Order");
        return view;
    }
    @Override
    protected void launchNew(String titleName) {
        // The asset newpartsorder_domain.json is the blank order template; it is parsed into a
        // PurchaseOrder so the requester can be filled in before it is serialized again.
        String domainJson=CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(),"newpartsorder_domain.json");
        PurchaseOrder purchaseOrder=new Gson().fromJson(domainJson,PurchaseOrder.class);
        PurchaseOrderRequester requester=new PurchaseOrderRequester();
        // Requester code and type code both come from the session's business entity, so the new
        // order carries the signed-in user's entity.
        requester.setBeCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity)getActivity()).getBusinessEntity().getCode());
        requester.setBeTypeCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity)getActivity()).getBusinessEntity().getTypeCode());
        purchaseOrder.setRequester(requester);
        Gson gson=new Gson();

        // The re-serialized order, now carrying the requester, replaces the raw template text as
        // DOMAIN_OBJECT.
        domainJson=gson.toJson(purchaseOrder).toString();

        Intent intent=new Intent((AppCompatActivity)getActivity(), PartsOrderViewActivity.class);

        intent.putExtra("DOMAIN_OBJECT",domainJson);
        Gson gson1 = new Gson();
        String metaJson = gson1.toJson(PartsOrderSpecs.getInstance().purchaseOrderSummaryMetaObj);
        intent.putExtra("META_JSON",metaJson);
        Gson gson2 = new Gson();
        String json = gson2.toJson(PartsOrderSpecs.getInstance().compStyle);
        intent.putExtra("BRANDING_JSON",json);

        // TEMPLATE_JSON_OBJ carries empty_domain.json, and IS_NEW true marks the order as newly
        // created, in contrast to the recents path, which sends the same extras with IS_NEW false.
        String template_json_obj=CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(),"empty_domain.json");
        intent.putExtra("TEMPLATE_JSON_OBJ",template_json_obj);
        intent.putExtra("IS_NEW",true);
        getActivity().startActivity(intent);
    }

    /**
     * Opens the order inbox for the fixed entity PurchaseOrderWQ inside the parts-order container,
     * with branding from PartsOrderSpecs; the two-argument overload below differs only in taking
     * the entity name from its domain argument.
     */
    @Override
    public void launchInbox(String entityname) {
        Bundle bundle=new Bundle();
        bundle.putString("entityName", "PurchaseOrderWQ");
        bundle.putString("sb_name", PartsOrderSpecs.SB_NAME);
        Gson gson = new Gson();
        String json = gson.toJson(PartsOrderSpecs.getInstance().compStyle);
        bundle.putString("BRANDING_JSON", json);
        bundle.putString("URL", "URL");

        PartsOrderInboxFragment mportalsInboxFragment = new PartsOrderInboxFragment();
        NavigationHandler.getInstance().navigateToFragment(PartsOrderSpecs.getInstance().getContainerID(), PartsOrderSpecs.getInstance().getActivityInstance().
                getSupportFragmentManager(), PartsOrderSpecs.getInstance().getActivityInstance().
                getSupportFragmentManager().beginTransaction(), mportalsInboxFragment, bundle);
    }

    @Override
    public void launchInbox(String titleName,String domain) {
        Bundle bundle=new Bundle();
        bundle.putString("entityName", domain);
        bundle.putString("sb_name", PartsOrderSpecs.SB_NAME);
        Gson gson1 = new Gson();
        String json = gson1.toJson(PartsOrderSpecs.getInstance().compStyle);
        bundle.putString("BRANDING_JSON", json);
        bundle.putString("URL", "URL");

        PartsOrderInboxFragment mportalsInboxFragment = new PartsOrderInboxFragment();
        NavigationHandler.getInstance().navigateToFragment(PartsOrderSpecs.getInstance().getContainerID(), PartsOrderSpecs.getInstance().getActivityInstance().
                getSupportFragmentManager(), PartsOrderSpecs.getInstance().getActivityInstance().
                getSupportFragmentManager().beginTransaction(), mportalsInboxFragment, bundle);
    }
    /**
     * Fetches the card JSON off the main thread; the override reads the field server_response
     * rather than the task's result, because doInBackground stores the body there and returns
     * null. super.onPostExecute runs first so the loading dialog is dismissed before navigating.
     */
    @Override
    protected void launchGlobalSearch() {
        GetCardJSonAsyncTask getCardJSonAsyncTask = new GetCardJSonAsyncTask(){
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.e("Response", "" + server_response);
                moveToGlobalSearch(server_response);
            }
        };
        getCardJSonAsyncTask.execute(getArguments().getString("URL"),"");

    }
    /**
     * Deserializes the fetched cards, then picks the destination: with ENABLE_GLOBAL_SEARCH_IN_SB
     * the shared global search activity is scoped to SB_PARTS_ORDER, otherwise the parts-order
     * results activity receives the cards as INBOX_JSON.
     */
    private void moveToGlobalSearch(String result)
    {

        inboxCardObject = new Gson().fromJson(result,
                InboxCardObject.class);
        if(AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity)getActivity(),"ENABLE_GLOBAL_SEARCH_IN_SB")){
            Intent intent = new Intent((AppCompatActivity) getActivity(), GlobalSearchResultDisplayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("selectedSmartBlock","SB_PARTS_ORDER");
            bundle.putString("type_of_search", "global_search");
            intent.putExtras(bundle);
            // Set before startActivity, so the scope is already in place when the new activity is
            // created.
            GlobalSearchResultDisplayActivity.smartBlockToSearch="SB_PARTS_ORDER";
            startActivity(intent);
        }else {
            Intent intent = new Intent((AppCompatActivity) getActivity(), PartsOrderGlobalSearchResultsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type_of_search","global_search");
            bundle.putString("entityName", "PurchaseOrder");
            bundle.putString("sb_name","Parts Order");
            bundle.putString("INBOX_JSON", new Gson().toJson(inboxCardObject));
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }
    /**
     * Only recents with a non-null entity ID trigger a lookup; the details request runs on
     * MizeAsyncTask.THREAD_POOL and its result goes to PartsOrderDetailsTaskListener, which opens
     * the order.
     */
    @Override
    public void handleRecentsSelection(OfflineDataModel data) {
        String entityID = data.getEntityId();
        if(entityID != null ){
            AppCompatActivity activity =  (AppCompatActivity)getActivity();
            Bundle mZDetailsCardBundle = new Bundle();

            new PartsOrderDetailsAsyncPost(activity, entityID, mZDetailsCardBundle, PartsOrderDetailsTaskListener).executeOnExecutor(MizeAsyncTask.THREAD_POOL);
        }

    }
    /**
     * Performs a single GET and keeps the body in server_response; doInBackground returns null in
     * every case, so callers read that field, which stays null when the status is not 200 or an
     * exception is caught.
     */
    class GetCardJSonAsyncTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;
        String server_response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner cannot be cancelled, so the user waits until onPostExecute dismisses it;
            // it is shown only while the activity is not finishing.
            progressDialog = new ProgressDialog((AppCompatActivity) getActivity());
            progressDialog.setIndeterminate(false);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(
                    R.string.msg_loading));
            progressDialog.setCancelable(false);
            if (!getActivity().isFinishing() && progressDialog != null) {
                progressDialog.show();
            }

        }

        @Override
        protected String doInBackground(String... urlEntityName) {
            URL url;
            HttpURLConnection urlConnection = null;

            int responseCode;

            try {
                url = new URL(urlEntityName[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Only an HTTP 200 reads the body; any other status leaves server_response as it
                // was.
                responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {


                    server_response = readStream(urlConnection
                            .getInputStream());
                    android.util.Log.v("CatalogClient", server_response);

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection is released on every path, including after a caught exception.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String entityName) {
            super.onPostExecute(entityName);

            // Dismisses only a dialog that is actually showing, which covers the case where
            // onPreExecute skipped show() because the activity was finishing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

    /**
     * Receives the details result started by handleRecentsSelection; the start and progress
     * callbacks do nothing.
     */
    AsyncTaskListener PartsOrderDetailsTaskListener = new AsyncTaskListener() {
        @Override
        public void OnTaskStarted() {

        }

        @Override
        public void OnTaskInProgress(int progress) {
        }

        @Override
        public void OnTaskCompleted(MizeResponse mizeResponse) {
            Log.e("DONE", String.valueOf(mizeResponse));

            // A null response or missing meta is ignored; any exception while building the intent,
            // such as get(0) on an empty item list, is caught and printed, leaving the screen
            // unchanged.
            if(mizeResponse != null){
                try{

                    if(mizeResponse!=null && mizeResponse.getMeta()!=null){
                        Gson gson = new Gson();
                        // On SUCCESS with a non-null item list the first item is opened; any other
                        // status re-serializes the meta so handleFailureData can show its
                        // messages. SUCCESS with null items does nothing.
                        if(mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
                            if(mizeResponse.getItems() != null){
                                // Open the first returned order in the details view
                                final String value = gson.toJson(mizeResponse.getItems().get(0));
                                Intent intent=new Intent((AppCompatActivity)getActivity(), PartsOrderViewActivity.class);

                                intent.putExtra("DOMAIN_OBJECT",value);
                                Gson gson1 = new Gson();
                                String metaJson = gson1.toJson(PartsOrderSpecs.getInstance().purchaseOrderSummaryMetaObj);
                                intent.putExtra("META_JSON",metaJson);
                                Gson gson2 = new Gson();
                                String json = gson2.toJson(PartsOrderSpecs.getInstance().compStyle);
                                intent.putExtra("BRANDING_JSON",json);

                                String template_json_obj=CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(),"empty_domain.json");
                                intent.putExtra("TEMPLATE_JSON_OBJ",template_json_obj);
                                // Same extras as launchNew, except that the domain is the fetched
                                // order and IS_NEW is false.
                                intent.putExtra("IS_NEW",false);
                                getActivity().startActivity(intent);
                            }
                        }
                        else{
                            String jSonMetaOfResult = gson.toJson(mizeResponse.getMeta());
                            handleFailureData(jSonMetaOfResult);
                        }
                    }

                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Joins the short descriptions of all app messages, each followed by a newline, so messages
     * "Out of stock" and "Retry" become "Out of stock\nRetry\n", and shows them in one info
     * dialog. Nothing is shown when the list is empty, and malformed JSON is caught and printed.
     */
    private void handleFailureData(String result)
    {
        Meta meta = null;
        String message="";

        try {
            meta=new Gson().fromJson(result,
                    Meta.class);

            for (int i = 0; i < meta.getAppMessages().size(); i++) {
                message = message
                        + meta.getAppMessages().get(i)
                        .getShortDesc() + "\n";
            }

            if (meta != null && meta.getAppMessages().size() > 0) {
                CommonUtilities.getInstance().showDialog(((AppCompatActivity)getActivity()), null, getString(R.string.MSG_INFO),
                        message,
                        getString(R.string.MSG_OK));
            }
        }catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
}
