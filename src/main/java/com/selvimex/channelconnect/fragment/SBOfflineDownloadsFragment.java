/*
 * Lists the locally stored Couchbase documents for the SB chosen in CDBOfflineDataHolder, labels
 * each row from an asset JSON config, and lets the user open, sync or delete a record.
 * onCreateView reads the selection and config and wires the listeners. refreshOfflineDocList then
 * loads the documents, turns each into a label map through getCardItems and getValuesLabelMap, and
 * rebinds a new adapter. It runs on create, on resume, on swipe, on database pull events and after
 * a delete. Click handlers index into offlineDocsList, the list that refresh last replaced.
 * onResume registers a pull listener and onPause removes it, so the two must stay paired.
 */
package com.selvimex.channelconnect.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.couchbase.lite.Document;
import com.couchbase.lite.replicator.Replication;
import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.offline.OfflineSBDownloadsObj;
import com.selvimex.androidutils.offline.OfflineSbRecord;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.adapters.SBOfflineDownloadsAdapter;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.SBNavUtils;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CDBPullListener;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.couchbase.OfflineRecordsSyncHelper;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.widget.MZSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import models.CardItem;

public class SBOfflineDownloadsFragment extends Fragment {

    TextView txt_sb_name;
    TextView txt_no_of_records;
    /**
     * Holds the SB name read from CDBOfflineDataHolder in onCreateView. Document lookup, config
     * lookup, navigation and sync all key on it, so it must be set before the first refresh.
     */
    String selectedSb = "";
    ListView listview;
    SwipeRefreshLayout swipe_to_refresh;
    /**
     * Replaced on every refresh, in the same order as the rows passed to the adapter. That
     * ordering is what lets a list position pick the matching document in the click, long-click
     * and dialog handlers.
     */
    List<Document> offlineDocsList;
    /**
     * Created the first time a sync is requested and reused after that.
     */
    OfflineRecordsSyncHelper syncHelper;

    /**
     * Raw text of the offline_sb_downloads.json asset, loaded once per view creation. getCardItems
     * parses it again on each call and treats null or empty as "no card items".
     */
    @Nullable
    private String cardItemsJson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.global_search_results_layout, container, false);
        LinearLayout searchResultContainer = (LinearLayout) rootView.findViewById(R.id.searchResultContainer);
        searchResultContainer.setVisibility(View.VISIBLE);
        TextView txt_sb_img = (TextView) rootView.findViewById(R.id.txt_sb_img);
        ImageView img_polygon = (ImageView) rootView.findViewById(R.id.global_search_img_polygon);
        Drawable polygon = ((AppCompatActivity) getActivity()).getResources().getDrawable(R.drawable.polygon);
        img_polygon.setImageDrawable(polygon);
        // The SB icon is a text glyph, so it only renders correctly together with the image
        // typeface applied two lines below.
        txt_sb_img.setText(CDBOfflineDataHolder.getInstance().getSelectedSBObj().getItemIcon());
        selectedSb = CDBOfflineDataHolder.getInstance().getSelectedSBName();
        txt_sb_img.setTypeface(ChannelConnectActivity.getInstance().typeface_images);
        txt_sb_name = (TextView) rootView.findViewById(R.id.txt_sb_name);
        TextView txt_inbox = (TextView) rootView.findViewById(R.id.txt_inbox);
        txt_inbox.setText("Records");
        txt_inbox.setVisibility(View.GONE);
        txt_no_of_records = (TextView) rootView.findViewById(R.id.txt_no_of_records);
        listview = (ListView) rootView.findViewById(R.id.listViewResults);
        swipe_to_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.gbl_srch_swipe_to_refresh);

        cardItemsJson = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "offline_sb_downloads.json");

        listview.setDivider(null);
        // The map goes from SB name to display title; when the map itself is null, the raw SB name
        // is shown as the title instead.
        LinkedHashMap<String, String> offlinSBList = CDBOfflineDataHolder.getInstance().getOfflinSBList();
        if (offlinSBList != null) {
            String sbTitle = offlinSBList.get(selectedSb);
            txt_sb_name.setText(sbTitle);
        } else {
            txt_sb_name.setText(selectedSb);
        }
        // Setup refresh listener which triggers new data loading
        swipe_to_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads everything. handleSwipeToRefresh, at the end of the refresh,
                // then stops the spinner.
                refreshOfflineDocList();
            }
        });
        swipe_to_refresh.setColorSchemeResources(MZSelector.getInstance().getSwipeToRefreshColors());
        // Loads the rows before the click listeners exist. onResume will refresh again right after
        // this view is created.
        refreshOfflineDocList();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position from the ListView doubles as an index into offlineDocsList because
                // both come from the same refresh in the same order.
                if (offlineDocsList != null && offlineDocsList.get(position) != null) {
                    Bundle bundle = new Bundle();
                    SBNavUtils sbNavUtils = new SBNavUtils();
                    // String.valueOf turns a missing entityData property into the text "null"
                    // rather than throwing.
                    bundle.putString("OFFLINE_FORM_OBJECT", String.valueOf(offlineDocsList.get(position).getProperty("entityData")));
                    // These three SB names, matched ignoring case, open through
                    // openItemFromSBOffline with the raw entityData string. Every other SB opens a
                    // new activity that receives the bundle built above.
                    if (selectedSb.equalsIgnoreCase("SB_SERVICE_QUOTE") || selectedSb.equalsIgnoreCase("SB_SERVICE_ORDER") || selectedSb.equalsIgnoreCase("SB_WARRANTY")) {

                        sbNavUtils.openItemFromSBOffline(ChannelConnectActivity.getInstance(),
                                selectedSb.toUpperCase(),
                                String.valueOf(offlineDocsList.get(position).getProperty("entityData")), 4);
                    } else {
                        sbNavUtils.openNewActivity(ChannelConnectActivity.getInstance(), selectedSb.toUpperCase(), bundle);
                    }
                }
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showOptionsDialog(position);
                // Returning true marks the long press as consumed, so the normal item click does
                // not also fire and navigate away.
                return true;
            }
        });
        return rootView;
    }

    public void showOptionsDialog(final int listPos) {
        // The dialog indexes follow this array: 0 is "Sync" and 1 is "delete".
        final String[] items = {"Sync", "delete"};
        AlertDialog.Builder builder = new AlertDialog.Builder(ChannelConnectActivity.getInstance());
        builder.setTitle("Pick an Action")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 starts the sync flow for the pressed row.
                        if (which == 0) {
                            syncRecord(listPos);
                        } else if (which == 2 && offlineDocsList != null && offlineDocsList.get(listPos) != null) {
                            showErrorInfoDialog(offlineDocsList.get(listPos));
                        } else if (offlineDocsList != null && offlineDocsList.get(listPos) != null) {
                            CouchbaseHandler.getInstance().deleteDocument(offlineDocsList.get(listPos));
                            // Reloading rebuilds offlineDocsList and the adapter, so positions
                            // shift to match the shorter list and the deleted row disappears.
                            refreshOfflineDocList();
                            Toast.makeText((AppCompatActivity) getActivity(), "Record Deleted successfully", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Parses the document's entityMeta JSON into a ResponseMeta with Gson and shows its joined
     * short descriptions. The document's "id" property is used as the dialog title.
     */
    private void showErrorInfoDialog(Document offlineDoc) {
        AlertDialog errorDialog = new AlertDialog.Builder(ChannelConnectActivity.getInstance()).create();
        String entityMeta = (String) offlineDoc.getProperty("entityMeta");
        ResponseMeta metaObj = new Gson().fromJson(entityMeta, ResponseMeta.class);
        errorDialog.setMessage(getErrorMsgFromMeta(metaObj));
        errorDialog.setTitle((String) offlineDoc.getProperty("id"));
        errorDialog.setCanceledOnTouchOutside(true);
        errorDialog.setCancelable(true);
        errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        errorDialog.show();
    }

    /**
     * Checks connectivity before anything else; when offline it shows an info dialog and touches
     * no document. Online, the record is handed to the sync helper only when its SyncReady
     * property is true; otherwise a "not completed" toast is shown.
     */
    private void syncRecord(int position) {
        if (ConnectionManager.getInstance().isInternetAvailable((AppCompatActivity) getActivity())) {
            if (syncHelper == null) {
                syncHelper = new OfflineRecordsSyncHelper();
            }
            if (offlineDocsList != null) {
                Document offlineDoc = offlineDocsList.get(position);
                boolean isSyncReady = (boolean) offlineDoc.getProperty("SyncReady");
                if (isSyncReady) {
                    syncHelper.saveNsyncDocument(ChannelConnectActivity.getInstance(), offlineDoc, selectedSb);
                } else {
                    Toast.makeText(ChannelConnectActivity.getInstance(), "selected Document is Not completed..", Toast.LENGTH_SHORT).show();
                }

            }
        } else {
            CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, "info", "No internet COnnection", "ok");
        }
    }

    /**
     * Acts only on a non-null meta that carries at least one app message. It shows a retry toast
     * when the joined text contains the "Cannot connect to server !" phrase and always prints the
     * joined text to standard output.
     */
    private void handleFailure(ResponseMeta meta) {
        if (meta != null && meta.getAppMessages() != null && meta.getAppMessages().size() > 0) {
            String errorMessage = getErrorMsgFromMeta(meta);
            if (errorMessage.toString().contains("Cannot connect to server !")) {
                Toast.makeText(ChannelConnectActivity.getInstance(), "Cannot connect to server ! Try Again..", Toast.LENGTH_SHORT).show();
            }
            System.out.println("saving errors : " + errorMessage);
        }
    }

    /**
     * Joins each app message's short description, each followed by a newline. For example,
     * messages "A" and "B" give "A\nB\n". A null meta, a null list or an empty list returns the
     * fixed placeholder text instead.
     */
    private String getErrorMsgFromMeta(ResponseMeta metaObj) {

        if (metaObj != null && metaObj.getAppMessages() != null && metaObj.getAppMessages().size() > 0) {

            StringBuffer strBuffer = new StringBuffer();
            for (int i = 0; i < metaObj.getAppMessages().size(); i++) {
                strBuffer.append(metaObj.getAppMessages().get(i).getShortDesc() + "\n");
            }
            return strBuffer.toString();
        } else {
            return "no Errors found / meta is null";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pull listener is registered only when the USE_COUCHDB feature is enabled. onPause
        // removes it regardless of this check.
        if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "USE_COUCHDB")) {

            CouchbaseHandler.getInstance().addPullListener(new CDBPullListener() {
                @Override
                public void onPull(Replication.ChangeEvent event) {
                    System.out.println("kim database changed..");
                    // The refresh replaces the adapter and sets view text, so it is posted to the
                    // UI thread rather than run inside the replication callback.
                    ChannelConnectActivity.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshOfflineDocList();
                        }
                    });
                }
            });
        }
        // Runs whether or not the feature is enabled, so returning to the screen always shows the
        // current database contents.
        refreshOfflineDocList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the addPullListener call from onResume, so pull events stop reloading this
        // screen, and stop holding it, once it is left.
        CouchbaseHandler.getInstance().removePullListener();
    }

    /**
     * Fetches the selected SB's documents, maps each one to a row of label to value, and updates
     * the record count. It then binds a new adapter and ends any swipe spinner. A null document
     * list yields zero rows and "Records 0".
     */
    private void refreshOfflineDocList() {
        offlineDocsList = CouchbaseHandler.getInstance().getSBDocuments(selectedSb);
        ArrayList<HashMap<String, String>> displayInfoList = new ArrayList<>();

        if (offlineDocsList != null) {
            for (Document offlineDocument : offlineDocsList) {
                displayInfoList.add(getSBDocuments(offlineDocument));
            }
        }
        txt_no_of_records.setText("Records " + displayInfoList.size());
        SBOfflineDownloadsAdapter adapater = new SBOfflineDownloadsAdapter(ChannelConnectActivity.getInstance(), displayInfoList);
        listview.setAdapter(adapater);
        handleSwipeToRefresh();
    }

    /**
     * Looks up the card items for the current SB and flattens the document through them into one
     * row map.
     */
    private HashMap<String, String> getSBDocuments(Document offlineDocument) {
        return getValuesLabelMap(offlineDocument, getCardItems(selectedSb));
    }

    /**
     * Reads entityData, then for each card item resolves the first four key paths plus the record
     * id and status paths against it with MZDomainUtils, storing each result under that item's
     * label. The map keeps insertion order. When two card items share a label, the later item's
     * value overwrites the earlier one. A null entityData returns null instead of a map.
     */
    private HashMap<String, String> getValuesLabelMap(Document sbDoc, ArrayList<CardItem> cardItems) {
        String entityData = (String) sbDoc.getProperty("entityData");
        boolean isSyncReady = (boolean) sbDoc.getProperty("SyncReady");
        // Documents saved without an isNewForm property count as not new.
        boolean isNewForm = sbDoc.getProperty("isNewForm") != null ? (boolean) sbDoc.getProperty("isNewForm") : false;

        if (entityData != null) {
            HashMap<String, String> sbDocsHash = new LinkedHashMap<String, String>();
            if (cardItems != null) {
                for (int i = 0; i < cardItems.size(); i++) {
                    String keyFirstValue = cardItems.get(i).getFirstKeyDomainPath();
                    String keySecondValue = cardItems.get(i).getSecondKeyDomainPath();
                    String keyThirdValue = cardItems.get(i).getThirdKeyDomainPath();
                    String keyForthValue = cardItems.get(i).getForthKeyDomainPath();
                    String recordIdPath = cardItems.get(i).getRecordIdDomainPath();
                    String recordStatusPath = cardItems.get(i).getRecordStatusDomainPath();

                    String propertyValue = MZDomainUtils.getValueForKey(keyFirstValue, entityData);
                    sbDocsHash.put(cardItems.get(i).getFirstKey(), propertyValue);
                    String propertyValue2 = MZDomainUtils.getValueForKey(keySecondValue, entityData);
                    sbDocsHash.put(cardItems.get(i).getSecondKey(), propertyValue2);
                    String propertyValue3 = MZDomainUtils.getValueForKey(keyThirdValue, entityData);
                    sbDocsHash.put(cardItems.get(i).getThirdKey(), propertyValue3);
                    String propertyValue4 = MZDomainUtils.getValueForKey(keyForthValue, entityData);
                    sbDocsHash.put(cardItems.get(i).getForthKey(), propertyValue4);
                    String recordIdValue = MZDomainUtils.getValueForKey(recordIdPath, entityData);
                    sbDocsHash.put(cardItems.get(i).getRecordId(), recordIdValue);
                    String recordStatusValue = MZDomainUtils.getValueForKey(recordStatusPath, entityData);
                    sbDocsHash.put(cardItems.get(i).getRecordStatus(), recordStatusValue);
                    // The sync flag is stored as the text "true" or "false" under the card item's
                    // own key. isNewForm always uses the fixed key "isNewForm", so repeated card
                    // items just rewrite the same entry.
                    sbDocsHash.put(cardItems.get(i).getIsSyncReady(), String.valueOf(isSyncReady));
                    sbDocsHash.put("isNewForm", String.valueOf(isNewForm));
                }
            }
            return sbDocsHash;
        } else {
            System.out.println("Lee selected offline doc entity data is Null");
            return null;
        }
    }

    /**
     * Parses the config and returns the card items of the first record whose source name matches
     * selectedSb, ignoring case. It returns null when the JSON is missing or empty, parses to
     * null, has no record list, or no record matches.
     */
    private ArrayList<CardItem> getCardItems(String selectedSb) {
        if (cardItemsJson != null && !cardItemsJson.isEmpty()) {
            OfflineSBDownloadsObj offlineObj = new Gson().fromJson(cardItemsJson, OfflineSBDownloadsObj.class);
            if (offlineObj != null) {
                ArrayList<OfflineSbRecord> recordsList = offlineObj.getOfflineSbRecords();
                if (recordsList != null) {
                    for (OfflineSbRecord offlineSbRecord : recordsList) {

                        if (offlineSbRecord.getSbSrcName().equalsIgnoreCase(selectedSb)) {
                            return offlineSbRecord.getCardItems();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only an active refresh is changed: the spinner is stopped and the list is re-enabled. A
     * refresh that did not start from a swipe leaves both untouched.
     */
    private void handleSwipeToRefresh() {

        if (swipe_to_refresh != null) {
            if (swipe_to_refresh.isRefreshing()) {
                swipe_to_refresh.setRefreshing(false);
                listview.setEnabled(true);
            }
        }
    }
}
