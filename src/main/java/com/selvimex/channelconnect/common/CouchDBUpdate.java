/*
 * Builds the Couchbase Lite views that offline mode needs and records which sources have them in
 * the CDBOfflineDataHolder singleton. UpdateCDBName loads the Couchbase properties and creates the
 * named database. Only when that creation succeeds does it build views for every enabled entry in
 * the offline_sb_list.json asset, and then for every enabled entry in offline_downloads_list.json.
 * makeGlobalSearchSBList keeps the global-search entries that pass the ACL check and stores them
 * in the holder as a map of [source, name, offline flag] lists. The two-argument createCouchDBView
 * reads a map of that same shape. This class holds no state of its own; all results are written to
 * the holder.
 */
package com.selvimex.channelconnect.common;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.Database;
import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.common.AccessContoller;
import com.selvimex.common.OfflineSB;
import com.selvimex.common.OfflineSbListObj;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.couchbase.DatabaseCreateListener;
import com.selvimex.couchbase.DatabaseErrorModel;
import com.selvimex.offlinedataapi.DownloadsForOfflineObj;
import com.selvimex.offlinedataapi.DownloadsforOffline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouchDBUpdate {


    /**
     * Created eagerly when the class loads; every caller shares this one instance.
     */
    private static CouchDBUpdate ourInstance = new CouchDBUpdate();

    public static CouchDBUpdate getInstance() {
        return ourInstance;
    }

    /**
     * Properties are loaded even when cdbName is null or empty, but in that case no database is
     * created and no views are built. A creation failure is only printed, so the views are never
     * built.
     */
    public void UpdateCDBName(final AppCompatActivity activity, String cdbName) {
        CouchbaseHandler.getInstance().loadCouchDBProperties(activity);
        if(cdbName != null && !cdbName.isEmpty()){
            CouchbaseHandler.getInstance().createCouchDB(activity, cdbName, new DatabaseCreateListener() {
                @Override
                public void onSuccess(Database database) {
                    Log.e("raj", database.getName());
                    // Views are built inside the success callback, so they are created only once
                    // the database exists.
                    createCouchDBView(activity);
                }

                @Override
                public void onFailure(DatabaseErrorModel modelE) {
                    System.out.println("raj Error creating couch DB: " + modelE.getReason());

                }
            }, false);
        }
    }

    /**
     * Expects keys 0 to size-1, because entries are fetched with get(i), and each value is a
     * [source, name, offline flag] list. makeGlobalSearchSBList builds keys this way. A missing
     * key or a short list throws, the exception is caught, and the holder keeps its earlier
     * values. An empty map leaves the holder unchanged.
     */
    public void createCouchDBView(AppCompatActivity activity, LinkedHashMap<Integer, List> srcList){
        List<String> sbList = new ArrayList<String>();
        LinkedHashMap<String,String> sbNamesBySrc = new LinkedHashMap<>();
        if(srcList != null) {
            try {
                if(srcList.size()>0){
                    for(int i =0; i<srcList.size(); i++){
                        String sbName = srcList.get(i).get(1).toString();
                        String sbSrc= srcList.get(i).get(0).toString();
                        // Only a "yes" flag (any case) gets a view. The source is lowercased, so
                        // the view, the map key and the list entry all agree; for example "SrcA"
                        // becomes "srca".
                        if(srcList.get(i).get(2).toString().equalsIgnoreCase("yes")){
                            CouchbaseHandler.getInstance().createCouchDBSBView(sbSrc.toLowerCase());  // source
                            System.out.println("couch === sbviews created"+sbSrc.toLowerCase());
                            sbNamesBySrc.put(sbSrc.toLowerCase(),sbName);
                            sbList.add(sbSrc.toLowerCase());
                        }
                    }
                    // Unlike the one-argument variant, the list stored here holds lowercased
                    // sources rather than display names.
                    CDBOfflineDataHolder.getInstance().setOfflinSBList(sbNamesBySrc);
                    CDBOfflineDataHolder.getInstance().setSbNames(sbList);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    // Creates couch DB views for master data
    private void createCouchDBViewsToMasterData(AppCompatActivity activity){
        // If the asset is missing (null), no master-data views are built. Otherwise each enabled
        // entry gets a view keyed by its item source.
        String jsonObj = CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity, "offline_downloads_list.json");
        if(jsonObj != null){
            Gson gson = new Gson();
            DownloadsForOfflineObj descO = gson.fromJson(jsonObj, DownloadsForOfflineObj.class);
            ArrayList<DownloadsforOffline> downloadsforOfflines =descO.getDownloadsForOffline();
            for(int i=0; i< downloadsforOfflines.size(); i++){
                if(downloadsforOfflines.get(i).getIsEnabled().equalsIgnoreCase("yes")) {
                    CouchbaseHandler.getInstance().createCouchDBView(downloadsforOfflines.get(i).getItemSrc());
                    System.out.println("couch === masterviews created"+downloadsforOfflines.get(i).getItemName());
                }
            }

        }
    }

    /**
     * Reads the SB list asset, builds a view for each enabled SB, records the results in the
     * holder, and then always moves on to the master-data views.
     */
    public void createCouchDBView(AppCompatActivity activity) {
        String jsonObj = CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity, "offline_sb_list.json");
        if (jsonObj != null && !jsonObj.isEmpty()) {
            Gson gson = new Gson();
            OfflineSbListObj descO = gson.fromJson(jsonObj, OfflineSbListObj.class);
            if (descO != null) {
                List<String> sbList = new ArrayList<String>();
                LinkedHashMap<String,String> sbNamesBySrc = new LinkedHashMap<>();
                ArrayList<OfflineSB> offLineSbList = descO.getOfflineSbList();
                if (offLineSbList != null && offLineSbList.size() > 0) {
                    for (OfflineSB obj : offLineSbList) {
                        if(obj.getOfflineEnabled().equalsIgnoreCase("yes")) {
                            CouchbaseHandler.getInstance().createCouchDBSBView(obj.getSbSrcName());  // source
                            // In this variant the list gets display names, while the map keys are
                            // the unmodified source names.
                            sbList.add(obj.getSbName());
                            sbNamesBySrc.put(obj.getSbSrcName(),obj.getSbName());
                            System.out.println("couchDb view create for :"+obj.getSbSrcName());
                        }
                    }
                }
                // Runs whenever the JSON parses to an object, so an empty or fully disabled list
                // replaces earlier holder values with empty ones.
                CDBOfflineDataHolder.getInstance().setSbNames(sbList);
                CDBOfflineDataHolder.getInstance().setOfflinSBList(sbNamesBySrc);
            }
        }
        // Sits outside the asset check, so master-data views are still attempted when the SB asset
        // is missing or empty.
        createCouchDBViewsToMasterData(activity);
    }

    /**
     * Keeps each globalSearchSB entry whose itemSrc passes the ACL check. If the array is absent,
     * an empty map is stored. A missing field or a non-string value throws, the holder is left
     * untouched, and the exception is printed.
     */
    public void makeGlobalSearchSBList(AppCompatActivity activity){
        String jsonObj = CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity, "globalSearch_sb_list.json");
        if (jsonObj != null && !jsonObj.isEmpty()) {
            LinkedHashMap<Integer, List> aclList = new LinkedHashMap<Integer, List>();
            JSONArray global_search_sb_list = null;
            try {
                JSONObject jsonObjResponse = CommonUtilities.getInstance().getJsonObject(jsonObj);
                if(jsonObjResponse.has("globalSearchSB")){
                    global_search_sb_list = (JSONArray) jsonObjResponse.get("globalSearchSB");
                }

                if(global_search_sb_list != null && global_search_sb_list.length()>0){
                    int count=0;
                    for(int i=0; i<global_search_sb_list.length(); i++ ){
                        JSONObject obj = global_search_sb_list.getJSONObject(i);
                        String field = (String) obj.get("itemName");
                        String value = (String) obj.get("itemSrc");
                        String isOffline = (String) obj.get("isOffline");
                        boolean checkAcl = AccessContoller.getInstance().checkACL(ChannelConnectActivity.getInstance(), value);
                        if(checkAcl) {
                            // Using count rather than i keeps the keys contiguous. For example, if
                            // the second of three entries is denied, the first and third entries
                            // are stored under keys 0 and 1, which is what the get(i) loop in
                            // createCouchDBView needs.
                            aclList.put(count, Arrays.asList(new String[]{value, field, isOffline}));
                            count++;
                        }

                    }
                }
                CDBOfflineDataHolder.getInstance().setAclList(aclList);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces each '@', '.' and '-' with two underscores, removes space characters only, and
     * lowercases the result. A null input gives null. For example, "Ab C-d.e" becomes "abc__d__e".
     */
    public String getFormatedString(String name)
    {
        String fString= null;
        if(name != null){
            fString = name.replaceAll("[@.-]", "__").replaceAll("[ ]","").toLowerCase();
        }
        return fString;
    }

}
