/*
 * Runs a lookup search for a JSON-serialised SearchRequest passed in the bundle under "postString"
 * and hands a MizeResponse to the listener. With a connection, onPreExecute may show a progress
 * dialog and doInBackground posts the request through the search manager. Without one,
 * onPreExecute answers from stored master data, using the table mapping saved as the
 * "MASTERMAPPER" preference, and cancels the task. The bundle also carries the optional
 * without-login URL and flag that choose which search call is made.
 */
package com.selvimex.androidutils.lookupsearch;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.offline.MasterDataDownloadHandler;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.home.HomeList;
import com.selvimex.offlinedataapi.MasterDataMapper;
import com.selvimex.offlinedataapi.MasterDataTableName;
import com.selvimex.searchapi.MZSearchManager;
import com.selvimex.searchapi.SearchFactory;

import java.util.HashMap;
import java.util.Map;

public class LookUpSearchAsyncTaskPost extends AsyncTaskManager{
    public LookUpSearchAsyncTaskPost(AppCompatActivity context,Bundle bundle, AsyncTaskListener listener){
        super(context,bundle,listener);
    }

    @Override
    protected void onPreExecute(){
        // When online, the progress dialog is skipped if hideProgress is set or the activity is
        // finishing, and the listener is then told the task started.
        if(ConnectionManager.getInstance().isInternetAvailable(context)){
            if(!hideProgress){
                if(!context.isFinishing())
                    showProgressDialog(context);
            }
            listener.OnTaskStarted();
        }else{
            // The listener is told of the start before the offline result is delivered, so it sees
            // the same order of events as when online.
            listener.OnTaskStarted();
            if(bundle != null && (bundle.containsKey("postString")) && bundle.getString("postString") != null) {
                String postString = bundle.getString("postString");
                SearchRequest searchRequest = new Gson().fromJson(postString, SearchRequest.class);
                String entityName = searchRequest.getEntityName();
                MizeResponse offlineResponse = null;
                String mmString = CommonUtilities.getInstance().getPreference(context,"MASTERMAPPER");
                // If the preference holds no mapping, masterDataMapper is null and a null response
                // is delivered.
                MasterDataMapper masterDataMapper = new Gson().fromJson(mmString,MasterDataMapper.class);
                if(masterDataMapper != null ){
                    // Offline data is only read when a table is mapped to this entity
                    for(MasterDataTableName currentTableName : masterDataMapper.getMasterDataTableNameArrayList()){
                        // The match ignores case, and the first matching table wins because of the
                        // break.
                        if(currentTableName.getEntityName().equalsIgnoreCase(entityName)){
                            String tableName = currentTableName.getTableName();
                            offlineResponse = MasterDataDownloadHandler.getInstance().getOfflineResponse(context,tableName,entityName);
                            break;
                        }
                    }
                }
                // The offline result is delivered from onPreExecute, even when no table matched,
                // and stands: the request is not sent.
                onTempPostExecute(offlineResponse);
                cancel(true);
                System.out.println("KIRA LookupSearch offline EntityName is : "+entityName);

            }else{
                // When offline with no request to answer locally, the task is cancelled and the
                // user sees a localised connection message.
                cancel(true);
                Toast.makeText(context.getApplicationContext(), LocalizationCommonMessages.getInstance().getLocalised_plzcheck_inet_con(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected MizeResponse doInBackground(Void... args) {
        String value = bundle.getString("postString");
        boolean with_out_login = bundle.getBoolean("with_out_login",false);
        String with_out_login_url = bundle.getString("with_out_login_service_url");
        MizeResponse<HomeList> mizeResponse = null;
        Map<String,String> pageParams = new HashMap<>();
        try {
            MZSearchManager manager = SearchFactory.getMZSearchManager();
            // Only the first page of ten results is ever requested.
            pageParams.put("pageIndex", "0");
            pageParams.put("pageSize", "10");
            // For example, a non-empty URL with with_out_login false still uses getProductList;
            // only a non-empty URL together with the flag set uses the without-login call.
            if(with_out_login_url == null || with_out_login_url.equals("")){
                mizeResponse = manager.getProductList(value,pageParams);
            }else{
                if(with_out_login){
                    mizeResponse = manager.getProductListforWithOutLoginUsers(with_out_login_url,value,pageParams);
                }else{
                    mizeResponse = manager.getProductList(value,pageParams);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return mizeResponse;
    }
}
