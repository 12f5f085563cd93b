/*
 * Downloads master data and single records through MasterDataDownloadAyncTask, stores them as
 * Couchbase documents through CouchbaseHandler, and rebuilds list responses from those documents
 * when offline. downloadData saves an entity under the item source that
 * offline_downloads_list.json names for it, then registers the entity's table in the preference
 * under Constants.MASTERDATA_TABLE_MAPPER. getOfflineResponse reads those documents back and pulls
 * each result attribute out of the stored JSON by its domain path. downloadSBRecord and the
 * saveRecordToCouch overloads store single records keyed by an entity or inspection code, by
 * itemId or by a timestamp, and flag them with isNewForm and SyncReady. The asset text is cached
 * in offlineTopics by getOfflineSrcName, and addToMasterDataMapper parses that cache, so it
 * depends on getOfflineSrcName having run first, as it does in saveDataToCouch.
 */
package com.selvimex.androidutils.offline;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.Document;
import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.form.FormDefinition;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.domain.ResultDefinition;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.offlinedataapi.DownloadsForOfflineObj;
import com.selvimex.offlinedataapi.DownloadsforOffline;
import com.selvimex.offlinedataapi.MasterDataMapper;
import com.selvimex.offlinedataapi.MasterDataTableName;
import com.selvimex.offlinedataapi.OfflineDataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterDataDownloadHandler {
    /**
     * Created eagerly at class load; every caller shares this one instance and so the
     * offlineTopics cache.
     */
    private static MasterDataDownloadHandler ourInstance = new MasterDataDownloadHandler();
    /**
     * Raw text of offline_downloads_list.json, read lazily by getOfflineSrcName and then kept; if
     * the asset read gives null it stays null and the next lookup tries the read again.
     */
    private String offlineTopics = null;
    public static MasterDataDownloadHandler getInstance() {
        return ourInstance;
    }
    private MasterDataDownloadHandler() {
    }
    /**
     * Packs the request into a Bundle for MasterDataDownloadAyncTask and starts it; the listener
     * hears downloadStarted when the task starts and downloadCompleted with the raw response when
     * it ends, after the data is stored on success.
     */
    public void downloadData(final AppCompatActivity mContext, final String entityName, final String id, final MasterDataDownloadListner listner) {
        Bundle b = new Bundle();
        b.putString("item_id", id);
        b.putString("SelectedEntityName", entityName);
        // ProductCategoryAssets requests carry one extra key whose value is the literal string
        // "categoryCode".
        if(entityName.equalsIgnoreCase("ProductCategoryAssets")){
            b.putString("categoryCode","categoryCode");
        }
        MasterDataDownloadAyncTask masterDataDownloadAyncTask = new MasterDataDownloadAyncTask(mContext, b,
            new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {
                    listner.downloadStarted(entityName);
                }
                @Override
                public void OnTaskInProgress(int progress) {
                }
                @Override
                public void OnTaskCompleted(MizeResponse response) {
                    // Success needs a non-null response, a non-null items list and meta status
                    // "SUCCESS" (any case). An empty items list still counts here, except for
                    // FormDefinitionAssets, unlike downloadSBRecord.
                    if (response != null && response.getItems() != null){
                        if(response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")
                            && !(entityName.equalsIgnoreCase("FormDefinitionAssets") && response.getItems().isEmpty())){
                            // Storing happens before the listener is told, so a listener that
                            // re-reads the documents on success already finds the new one.
                            saveDataToCouch(mContext, id, entityName, response);
                            listner.downloadCompleted(true, response);
                        }else{
                            listner.downloadCompleted(false, response);
                        }
                    }else{
                        listner.downloadCompleted(false, response);
                    }
                }
            }, true);
        // The task runs asynchronously, so downloadData returns before anything has been stored.
        masterDataDownloadAyncTask.execute();
    }
    /**
     * Items and meta are serialized with Gson first. FormDefinitionAssets are re-parsed as
     * FormDefinition[] and stored with the form id, name, version and whole array, without
     * touching the table mapper. Every other entity stores items and meta as JSON strings under
     * entityData and entityMeta and then gets its table registered. The target in both cases is
     * the item source from getOfflineSrcName.
     */
    private void saveDataToCouch(AppCompatActivity mContext, String id, String entityName, MizeResponse response) {
        String dataString  = new Gson().toJson(response.getItems());
        String metaString  = new Gson().toJson(response.getMeta());
        Map<String, Object> offlineDoc = new HashMap<>();
        if(entityName.equalsIgnoreCase("FormDefinitionAssets")){
            FormDefinition[] formDefinitions = new Gson().fromJson(dataString, FormDefinition[].class);
            String dataVal = new Gson().toJson(formDefinitions);
            offlineDoc.put("id", id);
            offlineDoc.put("formDefId", id);
            // Name and version come from the first form only; downloadData rejects empty
            // FormDefinitionAssets responses, so index 0 exists on that path.
            offlineDoc.put("formDefName", formDefinitions[0].getIntls().get(0).getName());
            offlineDoc.put("formVersion", formDefinitions[0].getVersionNumber());
            offlineDoc.put("formDefData", dataVal);
            CouchbaseHandler.getInstance().createOfflineDocument(mContext, getOfflineSrcName(mContext, entityName), offlineDoc);
        }else{
            offlineDoc.put("id", id);
            offlineDoc.put("entityData", dataString);
            offlineDoc.put("entityMeta", metaString);
            CouchbaseHandler.getInstance().createOfflineDocument(mContext, getOfflineSrcName(mContext, entityName), offlineDoc);
            // Runs after getOfflineSrcName in the line above has loaded offlineTopics, which
            // addToMasterDataMapper parses without loading it itself.
            addToMasterDataMapper(mContext, entityName);
        }
    }
    /**
     * Keeps the entity and its table in the MASTERMAPPER preference, where offline lookups
     * (LookUpSearchAsyncTaskPost) find which downloaded master data answers them.
     */
    private void addToMasterDataMapper(AppCompatActivity mContext, String entityName) {
        // The mapper lives in preferences as JSON; when Gson yields null for the stored value, an
        // empty mapper is started instead.
        MasterDataMapper mapper = new Gson().fromJson(CommonUtilities.getInstance().getPreference(mContext, Constants.MASTERDATA_TABLE_MAPPER), MasterDataMapper.class);
        if (mapper == null) {
            mapper = new MasterDataMapper();
        }
        // An entity already present, compared ignoring case, leaves the preference untouched, so
        // repeated downloads add no duplicate entries.
        for (MasterDataTableName table : mapper.getMasterDataTableNameArrayList()) {
            if (table.getEntityName().equalsIgnoreCase(entityName)) {
                return;
            }
        }
        // Only the entity type is matched here, not the table name as in getOfflineSrcName; the
        // first match is added and saved, and if none matches nothing is written.
        for (DownloadsforOffline download : new Gson().fromJson(offlineTopics, DownloadsForOfflineObj.class).getDownloadsForOffline()) {
            if (entityName.equalsIgnoreCase(download.getEntityType())) {
                mapper.getMasterDataTableNameArrayList().add(new MasterDataTableName(entityName, download.getTableName()));
                CommonUtilities.getInstance().savePreference(mContext, Constants.MASTERDATA_TABLE_MAPPER, new Gson().toJson(mapper));
                return;
            }
        }
    }
    /**
     * The first list entry whose entity type or table name equals the argument, ignoring case,
     * supplies the item source. For example, an entry with entityType "A", tableName "B" and
     * itemSrc "C" answers both "a" and "B" with "C". Null comes back when the asset can't be read
     * or nothing matches.
     */
    private String getOfflineSrcName(AppCompatActivity mContext, String entityTypeTxt) {
        if(offlineTopics == null){
            offlineTopics = CommonUtilities.getInstance().getJsonFromLoaddedAssets(mContext, "offline_downloads_list.json");
        }
        if(offlineTopics != null){
            DownloadsForOfflineObj dwnlds = new Gson().fromJson(offlineTopics, DownloadsForOfflineObj.class);
            ArrayList<DownloadsforOffline> dwnldsList = dwnlds.getDownloadsForOffline();
            for (int dwnlLst = 0; dwnlLst < dwnldsList.size(); dwnlLst++) {
                if(entityTypeTxt.equalsIgnoreCase(dwnldsList.get(dwnlLst).getEntityType())){
                    return dwnldsList.get(dwnlLst).getItemSrc();
                }else if(entityTypeTxt.equalsIgnoreCase(dwnldsList.get(dwnlLst).getTableName())){
                    return dwnldsList.get(dwnlLst).getItemSrc();
                }
            }
        }
        return null;
    }
    /**
     * Returns null, not an empty list, when no item source resolves for the entity.
     */
    public List<Document> getDocuments(AppCompatActivity mContext, String entityName){
        String itemSrc = getOfflineSrcName(mContext, entityName);
        List<Document> offlineForms = null;
        if(itemSrc != null && !itemSrc.isEmpty()){
            offlineForms = CouchbaseHandler.getInstance().getOfflineDocuments(itemSrc);
        }
        return offlineForms;
    }
    /**
     * propId picks a result definition through OfflineDataHelper; every stored document of the
     * entity then becomes one HomeList whose attributes follow that definition's order, each
     * resolved by domain path. Null is returned for a blank entity or propId, a missing
     * definition, or no stored documents.
     */
    public MizeResponse getOfflineResponse(AppCompatActivity mContext, String entityName, String propId) {
        if((entityName != null && !entityName.isEmpty()) && (propId != null && !propId.isEmpty())){
            List<Document> offlineDocs = getDocuments(mContext, entityName);
            OfflineDataHelper offDbHelper = new OfflineDataHelper();
            String resultDefinitions = offDbHelper.getEntityFromDB(mContext, propId);
            if(resultDefinitions != null && !resultDefinitions.isEmpty()){
                ResultAttribute[] resultAttributeses = new Gson().fromJson(resultDefinitions, ResultDefinition.class).getAttributes();
                if(offlineDocs != null && offlineDocs.size() > 0){
                    List<HomeList> homeLists = new ArrayList<>();
                    for (Document eachDoc:offlineDocs) {
                        HomeList homeList = new HomeList();
                        // Sized to the definition; a slot whose JSON parse throws stays null.
                        Attributes[] attributes = new Attributes[resultAttributeses.length];
                        for (int index = 0; index < resultAttributeses.length; index++) {
                            String domainPath = resultAttributeses[index].getDomainPath();
                            String name = resultAttributeses[index].getName();
                            // localized values are read from the first entry of the list
                            if(domainPath != null && domainPath.contains("intls")){
                                // For example "intls.name" becomes "intls[0].name"; String.replace
                                // changes every occurrence, and only one of the two branches
                                // applies, "intls" being tested first.
                                domainPath = domainPath.replace("intls", "intls[0]");
                            }else if(domainPath != null && domainPath.contains("Intl")){
                                domainPath = domainPath.replace("Intl", "Intl[0]");
                            }
                            try {
                                // entityData is re-parsed for each attribute, and only the first
                                // element of the stored items array is read, so one document
                                // yields exactly one row.
                                JSONArray itemsArray = new JSONArray((String) eachDoc.getProperty("entityData"));
                                JSONObject fetchSb = itemsArray.getJSONObject(0);
                                System.out.println("NILS DOMAINPATH...."+domainPath);
                                String returnKey = MZDomainUtils.getValueForKey(domainPath, String.valueOf(fetchSb));
                                System.out.println("NILS RETURN KEY FOR DOMAINPATH...."+returnKey);
                                Attributes att = new Attributes();
                                att.setName(name);
                                att.setValue(returnKey);
                                attributes[index] = att;
                                // The same array is set again after each slot is filled; if every
                                // parse throws, setAttributes is never called for this row.
                                homeList.setAttributes(attributes);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        homeLists.add(homeList);
                    }
                    // Rows are wrapped in a response whose meta says SUCCESS, so callers can treat
                    // it like an online result.
                    return getOfflineMizeResponse(homeLists);
                } else {
                    System.out.println("NILS LOOKUP FAILED @@@ Reason @@ no offlineDocs / null");
                }
            } else {
                System.out.println("NILS LOOKUP FAILED @@@ Reason @@ no ResultDefinations / null");
            }
        }
        return null;
    }
    /**
     * The meta carries only the status, with no app messages.
     */
    private MizeResponse getOfflineMizeResponse(List<HomeList> homeLists) {
        ResponseMeta meta = new ResponseMeta();
        meta.setStatus("SUCCESS");
        MizeResponse mizeResponse = new MizeResponse();
        mizeResponse.setItems(homeLists);
        mizeResponse.setMeta(meta);
        return mizeResponse;
    }
    /**
     * The retrieve URL comes from CouchbaseHandler.getDownloadUrl; when it is null no task starts
     * and the listener is never called. Unlike downloadData, an empty items list counts as failure
     * here.
     */
    public void downloadSBRecord(final AppCompatActivity mContext, final String itemId, final String entityName, final DownloadListener listner, boolean showPrgDialog) {
        String returnUrl = CouchbaseHandler.getInstance().getDownloadUrl(mContext, entityName);
        if(returnUrl != null){
            Bundle b = new Bundle();
            b.putString("item_id", itemId);
            b.putString("retrieveUrl", returnUrl);
            MasterDataDownloadAyncTask masterDataDownloadAyncTask = new MasterDataDownloadAyncTask(mContext, b,
                new AsyncTaskListener() {
                    @Override
                    public void OnTaskStarted() {
                        listner.onDownloadStarted();
                    }
                    @Override
                    public void OnTaskInProgress(int progress) {
                    }
                    @Override
                    public void OnTaskCompleted(MizeResponse response) {
                        if (response != null && response.getItems() != null && response.getItems().size()>0){
                            if(response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
                                // Stored before the listener hears of success, as in downloadData.
                                saveRecordToCouch(mContext, entityName, itemId, response);
                                listner.onDownloadCompleted(true, response);
                            }else{
                                listner.onDownloadCompleted(false, response);
                            }
                        }else{
                            listner.onDownloadCompleted(false, response);
                        }
                    }
                }, showPrgDialog);
            masterDataDownloadAyncTask.execute();
        }else{
            System.out.println("download Url is null.. check offline_sb_list.json for downloadUrl to SB..");
        }
    }
    /**
     * The record id is the first InspectionForm's inspection code for SB_INSPECTION, SB_PDI and
     * SB_FORMS, otherwise the first item's entity code read as a ServiceEntity. That id and itemId
     * then choose among updating an existing document, creating one under the id or itemId, or
     * creating a new form under a timestamp. Any exception during parsing or storing is printed
     * and swallowed.
     */
    public void saveRecordToCouch(Context mContext, String entityName, String itemId, MizeResponse response) {
        if(response != null){
            if(response.getItems() != null && response.getItems().size()>0){
                Gson gson = new Gson();
                try {
                    String dataValue = "";
                    String metaValue = "";
                    String recId = "";
                    if(entityName.equalsIgnoreCase("SB_INSPECTION")
                        || entityName.equalsIgnoreCase("SB_PDI")
                        || entityName.equalsIgnoreCase("SB_FORMS")){
                        String items = gson.toJson(response.getItems());
                        String meta = gson.toJson(response.getMeta());
                        InspectionForm[] forms = gson.fromJson(items, InspectionForm[].class);
                        // Safe to index: the enclosing check requires at least one item.
                        recId = forms[0].getInspectionCode();
                        dataValue = gson.toJson(forms);
                        Meta metaObj = new Gson().fromJson(meta, Meta.class);
                        metaValue = gson.toJson(metaObj);
                    } else {
                        // Only the first item is stored for non-inspection entities.
                        dataValue = gson.toJson(response.getItems().get(0));
                        metaValue = gson.toJson(response.getMeta());
                        ServiceEntity serviceEntity = gson.fromJson(dataValue, ServiceEntity.class);
                        recId = serviceEntity.getEntityCode();
                    }
                    // No code in the data but an itemId given: a new document takes itemId as its
                    // id, while an existing one keeps its stored entityData, takes only the new
                    // meta, and is marked isNewForm true.
                    if(recId == null && (itemId != null && !itemId.isEmpty())){
                        Document doc = CouchbaseHandler.getInstance().getDocumentIfExist(itemId, entityName);
                        if(doc == null){
                            createOfflineRecord(mContext, itemId, entityName, dataValue, metaValue);
                        }else{
                            updateRecord(mContext, itemId, doc, (String) doc.getProperty("entityData"), metaValue, true);
                        }
                    }else if(recId != null){
                        final String tableName = recId;
                        Document doc = CouchbaseHandler.getInstance().getDocumentIfExist(itemId, entityName);
                        if(doc == null){
                            createOfflineRecord(mContext, tableName, entityName, dataValue, metaValue);
                        }else{
                            updateRecord(mContext, tableName, doc, dataValue, metaValue, false);
                        }
                    }else{
                        // Neither id is known, so the current time in milliseconds, as a string,
                        // becomes the document id of a new form.
                        final String tableName = String.valueOf(System.currentTimeMillis());
                        createNewOfflineRecord(mContext, tableName, entityName, dataValue, metaValue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("MasterDataHandler : Error in creating offline document Response Data is null/Empty");
                }
            }else{
                System.out.println("MasterDataHandler : Error in creating offline document Response Data is null/Empty");
            }
        }
    }
    public void deleteRecord(Document doc){
        CouchbaseHandler.getInstance().deleteDocument(doc);
    }
    /**
     * A non-empty itemId creates or updates that document, with an empty meta string; an update
     * keeps the stored isNewForm flag. Otherwise a timestamp is written into the entity code
     * before serializing, so the document id and the stored data carry the same code.
     */
    public void saveRecordToCouch(Context mContext, String entityName, String itemId, ServiceEntity response) {
        Gson gson = new Gson();
        String dataValue = gson.toJson(response);
        if(itemId != null && !itemId.isEmpty()){
            Document doc = CouchbaseHandler.getInstance().getDocumentIfExist(itemId, entityName);
            if(doc == null){
                createOfflineRecord(mContext, itemId, entityName, dataValue,"");
            }else{
                updateRecord(mContext, itemId, doc, dataValue,"", (Boolean) doc.getProperty("isNewForm"));
            }
        }else{
            final String tableName = String.valueOf(System.currentTimeMillis());
            response.setEntityCode(tableName);
            String dataValue1 = gson.toJson(response);
            createNewOfflineRecord(mContext, tableName, entityName, dataValue1,"");
        }
    }
    /**
     * SyncReady is true unless the meta parses to a status exactly "SUCCESS", compared
     * case-sensitively. An empty metaValue makes Gson return null, so locally saved edits get
     * SyncReady true, while a downloaded record whose meta reads SUCCESS gets false.
     */
    public void updateRecord(Context mContext, final String tableName, Document doc, String  dataValue, String metaValue, boolean isNewForm){
        Meta meta = new Gson().fromJson(metaValue, Meta.class);
        boolean syncReady = !((meta != null && meta.getStatus() != null) && meta.getStatus().equals("SUCCESS"));
        Map<String, Object> offlineDoc = new HashMap<>();
        offlineDoc.put("id", tableName);
        offlineDoc.put("entityData", dataValue);
        offlineDoc.put("entityMeta", metaValue);
        offlineDoc.put("isNewForm", isNewForm);
        offlineDoc.put("SyncReady", syncReady);
        CouchbaseHandler.getInstance().updateDocument(doc, offlineDoc);
        Toast.makeText(mContext, "Record updated Successfully", Toast.LENGTH_SHORT).show();
    }

    /**
     * Targets the collection named by entityName directly, not an item source, and marks the
     * record as a new form not yet ready to sync.
     */
    public void createNewOfflineRecord(Context mContext, final String tableName, String entityName, String  dataValue, String metaValue){
        Map<String, Object> offlineDoc = new HashMap<>();
        offlineDoc.put("id", tableName);
        offlineDoc.put("entityData", dataValue);
        offlineDoc.put("entityMeta", metaValue);
        offlineDoc.put("isNewForm", true);
        offlineDoc.put("SyncReady", false);
        CouchbaseHandler.getInstance().createOfflineDocument(mContext, entityName, offlineDoc);
        Toast.makeText(mContext, "Record downloaded successfully", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as createNewOfflineRecord except isNewForm is false, marking a record that came from
     * the server.
     */
    public void createOfflineRecord(Context mContext, final String tableName, String entityName, String  dataValue, String metaValue){
        Map<String, Object> offlineDoc = new HashMap<>();
        offlineDoc.put("id", tableName);
        offlineDoc.put("entityData", dataValue);
        offlineDoc.put("entityMeta", metaValue);
        offlineDoc.put("isNewForm", false);
        offlineDoc.put("SyncReady", false);
        CouchbaseHandler.getInstance().createOfflineDocument(mContext, entityName, offlineDoc);
        Toast.makeText(mContext, "Record downloaded successfully", Toast.LENGTH_SHORT).show();
    }

    /**
     * Scans the documents from getSBDocuments for an id equal to itemId, ignoring case; false when
     * either argument is null or nothing is stored.
     */
    public boolean isRecordDownloaded( String itemId,String entityName) {
        boolean downloadStatus = false;
        if(itemId != null && entityName != null){
            List<Document> offlineDocs = CouchbaseHandler.getInstance().getSBDocuments(entityName);
            if(offlineDocs != null && offlineDocs.size()>0){
                for(Document document : offlineDocs ){
                    if(document.getProperty("id").toString().equalsIgnoreCase(itemId)){
                        downloadStatus = true;
                        break;
                    }
                }
            }
        }
        return downloadStatus;
    }
}
