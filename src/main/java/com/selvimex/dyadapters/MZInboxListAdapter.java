/*
 * Turns each HomeList row's attribute name/value pairs into a card view for an Android list, using
 * card layout settings chosen once in the constructor. getView reuses or inflates a row and calls
 * populateRow, which takes one of two paths. When loadNewCard is set, it builds a
 * GenericInboxCardObj from the bundled Inbox_new_card.json entry whose sbSrcName matches the
 * selected item's source. Otherwise it fills header, body and footer maps from the
 * CardDisplayFormat lists and has CardLayout render them. Both paths finish in addCardToView,
 * which wraps the card in a CardView and wires the action, checkbox and offline-download click
 * listeners. The offline document list, the status string and the new-card item lists are shared
 * fields that populateRow resets for every row it draws.
 */
package com.selvimex.dyadapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.couchbase.lite.Document;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.cardlayout.CardLayout;
import com.selvimex.androidutils.offline.DownloadIconClickListener;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.common.NavMenu;
import com.selvimex.domain.globalsearch.SearchCardData;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import models.CardDisplayFormat;
import models.CardItem;
import models.GenericInboxCardItem;
import models.GenericInboxCardObj;
import models.InboxCardObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every row uses one layout resource and is rebuilt from scratch on each getView call, so a
 * recycled row never shows stale card content once populateRow reaches addCardToView.
 */
public class MZInboxListAdapter extends ArrayAdapter<HomeList> {
    /**
     * Rows are read from this field, not from the superclass, so getCount and populateRow follow
     * whatever list updateResults last set.
     */
    private ArrayList<HomeList> inboxList;
    public AppCompatActivity activity;
    private int rowLayout;
    /**
     * Keeps the source object because getRequiredCardLayout looks up the display format in it
     * again on each call.
     */
    private InboxCardObject inboxCardObject;
    /**
     * Chosen once in the constructor: the first format whose card type is "Inbox", or else the
     * first format in the array.
     */
    private CardDisplayFormat inboxCardDisplayFormat = null;
    /**
     * Maps attribute names to display labels. The looked-up labels become keys in the card maps,
     * so a name with no entry adds a null key, and later null-key entries overwrite earlier ones.
     */
    public HashMap<String, String> labelNamesMap;
    /**
     * Stays null when no listener is passed, and addCardToView then attaches no download click
     * handler.
     */
    private DownloadIconClickListener downloadIconListenr;
    /**
     * Computed once per adapter for the selected item's source and checked again on every row.
     */
    private boolean isOfflineEnabled;
    /**
     * Reloaded at the start of each populateRow, so a row always checks against the documents
     * stored at the moment it is drawn.
     */
    private List<Document> offlineDocsList;
    /**
     * Read from the CDBOfflineDataHolder singleton at construction time. Its item source picks the
     * offline setting, the matching JSON card entry and the severity handling.
     */
    private NavMenu selectedSB;
    /**
     * Reset to null for each row and then filled from that row's status attributes, so after
     * drawing it holds the status of the last row populated.
     */
    public String status = null;
    /**
     * Only the second constructor sets these. With the first constructor they stay null and no
     * action or checkbox handlers are attached.
     */
    private View.OnClickListener action1ClickListner,action2ClickListner;
    /**
     * These three constants are the section keys of the map handed to SearchCardData in the legacy
     * card path.
     */
    public static final String SP_LABEL_HEADER = "header";
    public static final String SP_LABEL_BODY = "body";
    public static final String SP_LABEL_FOOTER = "footer";
    /**
     * Raw text of the asset file. It is searched with path-style keys such as
     * "inboxNewCard[0].bodyList" while building new-style cards.
     */
    private final String newInboxJson;
    /**
     * These are rebuilt for each row in the new-card path. setOfflineDownloadValues appends to
     * cardFooterList, so the list must be created before it is called.
     */
    private GenericInboxCardObj inboxCard;
    List<GenericInboxCardItem> cardHeaderList,cardFooterList,cardBodyList;
    /**
     * Picks the card path in populateRow. The constructors shown leave it false, so rows go
     * through the legacy map-based path.
     */
    private boolean loadNewCard;

    /**
     * Cached in the row view's tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        LinearLayout mainLayout;
        View lineView;
    }

    /**
     * The constructor variant without action listeners; it leaves loadNewCard at its default of
     * false.
     */
    public MZInboxListAdapter(AppCompatActivity activity, ArrayList<HomeList> inboxList, HashMap<String, String> labelNamesMap, InboxCardObject inboxCardObject, DownloadIconClickListener downloadIconListenr) {
        super(activity, R.layout.mzinbox_list_adapter, inboxList);
        this.activity = activity;
        rowLayout = R.layout.mzinbox_list_adapter;
        this.inboxList = inboxList;
        this.labelNamesMap = labelNamesMap;
        this.inboxCardObject = inboxCardObject;
        if (downloadIconListenr != null) {
            this.downloadIconListenr = downloadIconListenr;
        }

        // To get required card format from card objects array
        inboxCardDisplayFormat = getInboxCardDisplayFormat(inboxCardObject);

        selectedSB = CDBOfflineDataHolder.getInstance().getSelectedSBObj();
        if (selectedSB != null && selectedSB.getItemName() != null) {
            // The screen title follows the selected item whenever the item and its name are both
            // present.
            activity.setTitle(selectedSB.getItemName());
        }
        // selectedSB must be non-null here, because its item source is read without a check.
        isOfflineEnabled = CouchbaseHandler.getInstance().isOfflineEnableForSB(activity, selectedSB.getItemSrc());

        // The asset is read once for each adapter, not once for each row.
        newInboxJson = CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity, "Inbox_new_card.json");
    }


    /**
     * Same setup as the first constructor, plus the two listeners that addCardToView attaches to
     * the footer action views and the checkbox.
     */
    public MZInboxListAdapter(AppCompatActivity activity, ArrayList<HomeList> inboxList, HashMap<String, String> labelNamesMap, InboxCardObject inboxCardObject, DownloadIconClickListener downloadIconListenr, View.OnClickListener action1ClickListner, View.OnClickListener action2ClickListner) {
        super(activity, R.layout.mzinbox_list_adapter, inboxList);
        this.activity = activity;
        rowLayout = R.layout.mzinbox_list_adapter;
        this.inboxList = inboxList;
        this.labelNamesMap = labelNamesMap;
        this.inboxCardObject = inboxCardObject;
        if (downloadIconListenr != null) {
            this.downloadIconListenr = downloadIconListenr;
        }
        this.action2ClickListner = action2ClickListner;
        this.action1ClickListner = action1ClickListner;

        // To get required card format from card objects array
        inboxCardDisplayFormat = getInboxCardDisplayFormat(inboxCardObject);

        selectedSB = CDBOfflineDataHolder.getInstance().getSelectedSBObj();
        if (selectedSB != null && selectedSB.getItemName() != null) {
            activity.setTitle(selectedSB.getItemName());
        }
        isOfflineEnabled = CouchbaseHandler.getInstance().isOfflineEnableForSB(activity, selectedSB.getItemSrc());

        newInboxJson = CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity, "Inbox_new_card.json");
        loadNewCard = false;
    }

    /**
     * The standard ViewHolder pattern: inflate and tag only when the list provides no view to
     * reuse, then always repopulate.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;

        final View result;
        LayoutInflater inflator = activity.getLayoutInflater();

        if (view == null) {
            // Inflating with attachToRoot false lets the ListView attach the row itself.
            result = inflator.inflate(rowLayout, parent, false);
            holder = new ViewHolder();
            holder.mainLayout = (LinearLayout) result.findViewById(R.id.mainHomeListLayout);
            holder.lineView = result.findViewById(R.id.lower_view_in_search);
            result.setTag(holder);
        } else {
            result = view;
            holder = (ViewHolder) view.getTag();
        }

        // Runs for both new and recycled rows, because addCardToView clears the old card before
        // adding the new one.
        populateRow(holder, position);
        return result;
    }

    /**
     * Builds the card for one row and replaces the contents of the holder's main layout. It also
     * resets status and reloads offline documents as side effects.
     */
    private void populateRow(final ViewHolder viewHolder, final int position) {
        status = null;
        // Called before either path so that both the header offline check and
        // setOfflineDownloadValues see the current stored documents.
        offlineDocsList = CouchbaseHandler.getInstance().getSBDocuments(selectedSB.getItemSrc());

        if (inboxCardObject != null && inboxCardDisplayFormat != null) {
                List<CardItem> headerCardItems = inboxCardDisplayFormat.getHeaderCardItems();
                List<CardItem> bodyCardItems = inboxCardDisplayFormat.getBodyCardItems();
                List<CardItem> footerCardItems = inboxCardDisplayFormat.getFooterCardItems();

                // All lookups below match these attributes by name, ignoring case.
                Attributes[] listAttributes = inboxList.get(position).getAttributes();

                // New-card path: header, body and footer items come from the JSON config entry for
                // the selected item source, not from CardDisplayFormat.
                if(loadNewCard){
                    inboxCard = new GenericInboxCardObj();
                    cardHeaderList = new ArrayList<>();
                    cardFooterList = new ArrayList<>();
                    cardBodyList = new ArrayList<>();
                    List<List<GenericInboxCardItem>> allFooterList = new ArrayList<>();
                    List<List<GenericInboxCardItem>> allHeaderList = new ArrayList<>();
                    List<List<GenericInboxCardItem>> allBodyList = new ArrayList<>();

                    // Entries are scanned in order, and the break after the first match means only
                    // the first entry whose sbSrcName equals the item source is used.
                    JSONArray inboxNewCard = MZDomainUtils.getJSONArrValueForKey("inboxNewCard",newInboxJson);
                    for(int i=0;i<inboxNewCard.length();i++){
                        String sbSrcName = MZDomainUtils.getValueForKey("inboxNewCard["+i+"].sbSrcName",newInboxJson);
                        if(selectedSB != null && selectedSB.getItemSrc() != null && selectedSB.getItemSrc().equalsIgnoreCase(sbSrcName)){
                            JSONArray cardBodyArr = MZDomainUtils.getJSONArrValueForKey("inboxNewCard["+i+"].bodyList",newInboxJson);
                            for(int j=0;j<cardBodyArr.length();j++){
                                try {
                                    JSONObject cardBody = cardBodyArr.getJSONObject(j);
                                    GenericInboxCardItem cardItemObj = new GenericInboxCardItem();
                                    String label = cardBody.getString("label");
                                    String key = cardBody.getString("inboxKey");
                                    String value = cardBody.getString("value");
                                    // When an attribute name matches inboxKey, its value replaces
                                    // the configured value and the key becomes the display label.
                                    // There is no break, so with two matching attributes the last
                                    // one wins.
                                    if(key != null) {
                                        for (int k = 0; k < listAttributes.length; k++) {
                                            if (listAttributes[k].getName().equalsIgnoreCase(key)) {
                                                value = listAttributes[k].getValue();
                                                // After this reassignment, later iterations compare
                                                // attribute names against the label rather than the
                                                // original inboxKey.
                                                key = labelNamesMap.get(key);
                                            }
                                        }
                                    }

                                    cardItemObj.setLabel(label);
                                    cardItemObj.setKey(key);
                                    cardItemObj.setValue(value);
                                    cardBodyList.add(cardItemObj);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                            // Header items are resolved like body items, except that the key keeps
                            // its raw inboxKey instead of being turned into a label.
                            JSONArray cardHeaderArray = MZDomainUtils.getJSONArrValueForKey("inboxNewCard["+i+"].headerList",newInboxJson);
                            for(int k=0;k<cardHeaderArray.length();k++){
                                try {
                                    JSONObject cardHeader = cardHeaderArray.getJSONObject(k);
                                    GenericInboxCardItem cardItemObj = new GenericInboxCardItem();
                                    String label = cardHeader.getString("label");
                                    String key = cardHeader.getString("inboxKey");
                                    String value = cardHeader.getString("value");
                                    if(key != null) {
                                        for (int j = 0; j < listAttributes.length; j++) {
                                            if (listAttributes[j].getName().equalsIgnoreCase(key)) {
                                                value = listAttributes[j].getValue();
                                            }
                                        }
                                    }
                                    // A header item labelled "recordId" adds the two
                                    // download-state items to cardFooterList. They are added
                                    // before the configured footer items, because the footer array
                                    // is processed after the header array.
                                    if(label != null && label.equalsIgnoreCase("recordId")){
                                        setOfflineDownloadValues(value);
                                    }

                                    cardItemObj.setLabel(label);
                                    cardItemObj.setKey(key);
                                    cardItemObj.setValue(value);
                                    cardHeaderList.add(cardItemObj);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                            JSONArray cardFooterArr = MZDomainUtils.getJSONArrValueForKey("inboxNewCard["+i+"].footerList",newInboxJson);
                            for(int l=0;l<cardFooterArr.length();l++){
                                try {
                                    JSONObject cardFooterObj = cardFooterArr.getJSONObject(l);
                                    GenericInboxCardItem cardItemObj = new GenericInboxCardItem();
                                    String label = cardFooterObj.getString("label");
                                    String key = cardFooterObj.getString("inboxKey");
                                    String value = "";
                                    // A footer item labelled "severity" takes its value from the
                                    // row's attributes through getSeverityValue, which may return
                                    // null. Every other footer item keeps its configured value.
                                    if (label != null && label.equalsIgnoreCase("severity")) {
                                        value = getSeverityValue(listAttributes);
                                    } else {
                                        value = cardFooterObj.getString("value");
                                    }
                                    cardItemObj.setLabel(label);
                                    cardItemObj.setKey(key);
                                    cardItemObj.setValue(value);
                                    cardFooterList.add(cardItemObj);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                            // Each section is wrapped as a list holding one list, the nested shape
                            // GenericInboxCardObj expects.
                            allBodyList.add(cardBodyList);
                            allFooterList.add(cardFooterList);
                            allHeaderList.add(cardHeaderList);
                            inboxCard.setBodyList(allBodyList);
                            inboxCard.setFooterList(allFooterList);
                            inboxCard.setHeaderList(allHeaderList);
                            LinearLayout genericCard = new CardLayout().getNewInboxCard(activity,inboxCard);
                            addCardToView(genericCard, viewHolder);
                            break;
                        }

                    }
                }else {
                    // Legacy path: builds ordered string maps for header, body and footer, then
                    // lets CardLayout draw them along with status and severity.
                    SearchCardData data = new SearchCardData();
                    Map<String, String> bodyData = new HashMap<String, String>();
                    LinkedHashMap<String, String> headerData = new LinkedHashMap<>();
                    LinkedHashMap<String, String> bodyDataMap = new LinkedHashMap<>();
                    LinkedHashMap<String, String> footerData = new LinkedHashMap<>();
                    Map<String, Map<String, String>> cardMap = new HashMap<String, Map<String, String>>();

                    // Get status of current ticket
                    for (int j = 0; j < listAttributes.length; j++) {
                        if (listAttributes[j].getName().equalsIgnoreCase("master_EntityStatus") ||
                                listAttributes[j].getName().equalsIgnoreCase("master_EntityStatusName")) {
                            status = listAttributes[j].getValue() != null ? listAttributes[j].getValue() : "";
                            break;
                        }
                    }
                    // Fallback used when the first pass found nothing or only blanks. The first
                    // attribute, in attribute order, that matches any of the three names wins; so
                    // if master_StatusName comes before master_EntityStatusName, master_StatusName
                    // is used.
                    if (status == null || status.trim().length() <= 0) {
                        for (int j = 0; j < listAttributes.length; j++) {
                            if (listAttributes[j].getName().equalsIgnoreCase("master_EntityStatusName")) {
                                status = listAttributes[j].getValue() != null ? listAttributes[j].getValue() : "";
                                break;
                            } else if (listAttributes[j].getName().equalsIgnoreCase("master_StatusName")) {
                                status = listAttributes[j].getValue() != null ? listAttributes[j].getValue() : "";
                                break;
                            } else if (listAttributes[j].getName().equalsIgnoreCase("master_InspectionStatusName")) {
                                status = listAttributes[j].getValue() != null ? listAttributes[j].getValue() : "";
                                break;
                            }
                        }
                    }

                    // Setting data for header
                    String offlineDownlodCode = null;
                    // Header items are walked from last to first into a LinkedHashMap, so display
                    // order is the reverse of the config: items A, B, C come out as C, B, A.
                    for (int k = headerCardItems.size() - 1; k >= 0; k--) {
                        for (int l = 0; l < listAttributes.length; l++) {
                            if (headerCardItems.get(k).getDisplayKey().equalsIgnoreCase(listAttributes[l].getName())) {
                                // The display label from labelNamesMap is used when present and
                                // non-empty; otherwise the raw attribute name is the header key.
                                if (labelNamesMap.get(headerCardItems.get(k).getDisplayKey()) != null && !labelNamesMap.get(headerCardItems.get(k).getDisplayKey()).isEmpty()) {
                                    headerData.put(labelNamesMap.get(headerCardItems.get(k).getDisplayKey()), listAttributes[l].getValue());
                                } else {
                                    headerData.put(headerCardItems.get(k).getDisplayKey(), listAttributes[l].getValue());
                                }
                                if (headerCardItems.get(k).getDisplayKey().equalsIgnoreCase("master_EntityCode") ||
                                        headerCardItems.get(k).getDisplayKey().equalsIgnoreCase("master_InspectionCode") ||
                                        headerCardItems.get(k).getDisplayKey().equalsIgnoreCase("master_Code")) {
                                    // Tags the row with its code value. The download click handler
                                    // later reads this tag as the record identifier.
                                    viewHolder.mainLayout.setTag(listAttributes[l].getValue());
                                    // check for offline

                                    if (isOfflineEnabled && (headerCardItems.get(k).getDisplayKey().equalsIgnoreCase("master_EntityCode") ||
                                            headerCardItems.get(k).getDisplayKey().equalsIgnoreCase("master_InspectionCode") ||
                                            headerCardItems.get(k).getDisplayKey().equalsIgnoreCase("master_Code"))) {
                                        viewHolder.mainLayout.setTag(listAttributes[l].getValue());
                                        // The code is recorded for the offline lookup only when
                                        // offline support is on for this item source.
                                        offlineDownlodCode = listAttributes[l].getValue();
                                    }
                                }
                                // Only the first attribute matching each header item is used.
                                break;
                            }
                        }
                    }

                    // Adds download flags only for rows that have a code and offline support.
                    // SyncReady is copied only when the stored document has that property.
                    if (offlineDownlodCode != null && !offlineDownlodCode.isEmpty() && isOfflineEnabled) {
                        Document downloadedDocs = getDownloadedDocument(offlineDownlodCode);
                        if (offlineDocsList != null && downloadedDocs != null) {
                            headerData.put("master_Download_Offline", "true");
                            if (downloadedDocs.getProperty("SyncReady") != null) {
                                headerData.put("SyncReady", String.valueOf(downloadedDocs.getProperty("SyncReady")));
                            }
                        } else {
                            headerData.put("master_Download_Offline", "false");
                            headerData.put("SyncReady", "false");
                        }
                    }

                    // Setting data for footer
                    // Supports multiple footer items in the generic card

                    if (footerCardItems != null && footerCardItems.size() > 0) {
                        // Footer items are added in config order, unlike header and body items.
                        addFooterData(footerData, footerCardItems, listAttributes, position);
                    }

                    // Setting data for body
                    // for customer address for bulk inspection

                    if (inboxCardDisplayFormat != null && inboxCardDisplayFormat.getInboxEntityName() != null && inboxCardDisplayFormat.getInboxEntityName().equalsIgnoreCase("BulkInspectionByCustomer")) {
                        String customerAddress = null;
                        for (int j = 0; j < listAttributes.length; j++) {
                            // Attributes with a null name or value are skipped, so they add
                            // neither text nor a separator.
                            if (listAttributes[j].getName() == null || listAttributes[j].getValue() == null) {
                                continue;
                            }

                            if (listAttributes[j].getName().equalsIgnoreCase("master_EquipmentOwner_addr_Address1")) {
                                if (customerAddress != null) {
                                    customerAddress += ", " + listAttributes[j].getValue().trim();
                                } else {
                                    customerAddress = "" + listAttributes[j].getValue().trim();
                                }
                            } else if (listAttributes[j].getName().equalsIgnoreCase("master_EquipmentOwner_addr_Address2")) {
                                if (customerAddress != null) {
                                    customerAddress += ", " + listAttributes[j].getValue().trim();
                                } else {
                                    customerAddress = "" + listAttributes[j].getValue().trim();
                                }

                            } else if (listAttributes[j].getName().equalsIgnoreCase("master_EquipmentOwner_addr_Address3")) {
                                if (customerAddress != null) {
                                    customerAddress += ", " + listAttributes[j].getValue().trim();
                                } else {
                                    customerAddress = "" + listAttributes[j].getValue().trim();
                                }

                            } else if (listAttributes[j].getName().equalsIgnoreCase("master_EquipmentOwner_addr_Address4")) {
                                if (customerAddress != null) {
                                    customerAddress += ", " + listAttributes[j].getValue().trim();
                                } else {
                                    customerAddress = "" + listAttributes[j].getValue().trim();
                                }

                            } else if (listAttributes[j].getName().equalsIgnoreCase("master_Requestor_cnt_ContactAttribute5")) {
                                if (customerAddress != null) {
                                    customerAddress += ", " + listAttributes[j].getValue().trim();
                                } else {
                                    customerAddress = "" + listAttributes[j].getValue().trim();
                                }
                            } else if (listAttributes[j].getName().equalsIgnoreCase("master_EquipmentOwner_addr_City")) {
                                if (customerAddress != null) {
                                    customerAddress += ", " + listAttributes[j].getValue().trim();
                                } else {
                                    customerAddress = "" + listAttributes[j].getValue().trim();
                                }

                            } else if (listAttributes[j].getName().equalsIgnoreCase("master_EquipmentOwner_addr_State")) {
                                if (customerAddress != null) {
                                    customerAddress += ", " + listAttributes[j].getValue().trim();
                                } else {
                                    customerAddress = "" + listAttributes[j].getValue().trim();
                                }

                            } else if (listAttributes[j].getName().equalsIgnoreCase("master_EquipmentOwner_addr_CountryName")) {
                                if (customerAddress != null) {
                                    customerAddress += ", " + listAttributes[j].getValue().trim();
                                } else {
                                    customerAddress = "" + listAttributes[j].getValue().trim();
                                }
                            } else if (listAttributes[j].getName().equalsIgnoreCase("master_EquipmentOwner_addr_Zip")) {
                                if (customerAddress != null) {
                                    customerAddress += ", " + listAttributes[j].getValue().trim();
                                } else {
                                    customerAddress = "" + listAttributes[j].getValue().trim();
                                }
                            }
                        }
                        // Always adds the line for this entity, as an empty string when no address
                        // parts were found.
                        bodyDataMap.put("Customer Address", customerAddress != null ? customerAddress : "");
                    }

                    //For combined attributes
                    if (inboxCardDisplayFormat != null && inboxCardDisplayFormat.getInboxEntityName() != null
                            && inboxCardDisplayFormat.getCombinedAttributes() != null
                            && inboxCardDisplayFormat.getCombinedAttributes().size() > 0) {

                        List<CardItem> combinedAttrsList = inboxCardDisplayFormat.getCombinedAttributes();
                        String combinedAddress = null;

                        for (int g = 0; g < combinedAttrsList.size(); g++) {
                            for (int h = 0; h < listAttributes.length; h++) {
                                if (listAttributes[h].getName() == null || listAttributes[h].getValue() == null || listAttributes[h].getValue().isEmpty()) {
                                    continue;
                                }
                                if (combinedAttrsList.get(g).getDisplayKey().equalsIgnoreCase(listAttributes[h].getName()) && !listAttributes[h].getValue().isEmpty()) {
                                    if (combinedAddress != null) {
                                        combinedAddress += ", " + listAttributes[h].getValue().trim();
                                    } else {
                                        combinedAddress = "" + listAttributes[h].getValue().trim();
                                    }
                                    break;
                                }
                            }
                        }
                        // Stored under the configured combined name. If nothing matched, the value
                        // is an empty string.
                        bodyDataMap.put(inboxCardDisplayFormat.getCombinedAttrName(), combinedAddress != null ? combinedAddress : "");
                    }
                    // Body items are also walked in reverse, so their display order is the reverse
                    // of the config. Items of type "date" are reformatted by getDateTime.
                    for (int k = bodyCardItems.size() - 1; k >= 0; k--) {
                        for (int l = 0; l < listAttributes.length; l++) {
                            if (bodyCardItems.get(k).getDisplayKey().equalsIgnoreCase(listAttributes[l].getName())) {
                                // since we want to show date and time in a specific format
                                if (bodyCardItems.get(k).getItemType().equalsIgnoreCase("date")) {
                                    bodyDataMap.put(labelNamesMap.get(bodyCardItems.get(k).getDisplayKey()), getDateTime(listAttributes[l].getValue()));
                                } else {
                                    bodyDataMap.put(labelNamesMap.get(bodyCardItems.get(k).getDisplayKey()), listAttributes[l].getValue());
                                }
                                break;
                            }
                        }
                    }

                    cardMap.put(SP_LABEL_HEADER, headerData);
                    cardMap.put(SP_LABEL_BODY, bodyDataMap);
                    cardMap.put(SP_LABEL_FOOTER, footerData);
                    // Logs the whole card map at error level for every row drawn.
                    Log.e("CARD_DATA", cardMap.toString());
                    data.setCardData(cardMap);
                    // A non-null severity from getSeverityValue selects the severity-aware card
                    // layout.
                    LinearLayout linearLayout = getRequiredCardLayout(data, getSeverityValue(listAttributes));
                    addCardToView(linearLayout, viewHolder);
                }
        } else {
            // Reached when either the card object or its display format is missing; the row then
            // keeps whatever card it already showed.
            System.out.println("Error in MZInboxAdapter.class =========inboxCardObject is null");
        }
    }

    /**
     * For each non-null footer item in config order, takes the first attribute whose name matches
     * the item's display key. The looked-up label becomes the map key, and the position argument
     * is not used.
     */
    public void addFooterData(Map<String, String> footerData, List<CardItem> footerCardItems, Attributes[] listAttributes, final int position) {
        // Setting data for footer
        // Supports multiple footer items in the generic card
        for (int j = 0; j < footerCardItems.size(); j++) {
            for (int k = 0; k < listAttributes.length; k++) {
                if (footerCardItems.get(j) == null) continue;
                if (footerCardItems.get(j).getDisplayKey().equalsIgnoreCase(listAttributes[k].getName())) {
                    footerData.put(labelNamesMap.get(footerCardItems.get(j).getDisplayKey()), listAttributes[k].getValue());
                    break;
                }
            }
        }
    }

    /**
     * Three variants: with a severity, it passes status and the severity parsed as an int;
     * otherwise it passes status, or null when the format hides the status line.
     */
    public LinearLayout getRequiredCardLayout(final SearchCardData data, String severityValue) {
        LinearLayout cardDisplayLayout = null;
        if (severityValue != null) {
            // The severity must be numeric text. getSeverityValue turns empty values into "0", but
            // any other non-numeric text makes Integer.valueOf throw NumberFormatException.
            cardDisplayLayout = new CardLayout().getCardLayout(activity, data, null, status, false, Integer.valueOf(severityValue));
        } else {
            if (getInboxCardDisplayFormat(inboxCardObject).isHideStatusLine()) {
                cardDisplayLayout = new CardLayout().getCardLayout(activity, data, null, null);
            } else {
                cardDisplayLayout = new CardLayout().getCardLayout(activity, data, null, status);
            }
        }
        return cardDisplayLayout;
    }


    /**
     * Appends a SyncReady item and a master_Download_Offline item to cardFooterList. Both are
     * "false" when no stored document has this id; otherwise SyncReady is the document's property,
     * which becomes "null" if the property is absent.
     */
    private void setOfflineDownloadValues(String offlineDownlodCode) {
        if (offlineDownlodCode != null && !offlineDownlodCode.isEmpty() && isOfflineEnabled) {
            Document downloadedDocs = getDownloadedDocument(offlineDownlodCode);
            if (offlineDocsList != null && downloadedDocs != null) {
                GenericInboxCardItem cardItem = new GenericInboxCardItem();
                cardItem.setLabel("download");
                cardItem.setKey("SyncReady");
                cardItem.setValue(String.valueOf(downloadedDocs.getProperty("SyncReady")));
                cardFooterList.add(cardItem);

                GenericInboxCardItem cardItem1 = new GenericInboxCardItem();
                cardItem1.setLabel("download");
                cardItem1.setKey("master_Download_Offline");
                cardItem1.setValue(String.valueOf(true));
                cardFooterList.add(cardItem1);
            } else {
                GenericInboxCardItem cardItem = new GenericInboxCardItem();
                cardItem.setLabel("download");
                cardItem.setKey("SyncReady");
                cardItem.setValue(String.valueOf(false));
                cardFooterList.add(cardItem);

                GenericInboxCardItem cardItem1 = new GenericInboxCardItem();
                cardItem1.setLabel("download");
                cardItem1.setKey("master_Download_Offline");
                cardItem1.setValue(String.valueOf(false));
                cardFooterList.add(cardItem1);
            }
        }
    }

    /**
     * Linear scan returning the first stored document whose "id" property equals the code. Each
     * document needs a non-null id, since equals is called on it.
     */
    private Document getDownloadedDocument(String offlineDownlodCode) {
        if (offlineDocsList != null) {
            for (Document doc : offlineDocsList) {
                if (doc.getProperty("id").equals(offlineDownlodCode)) {
                    return doc;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first format whose card type is "Inbox", ignoring case, or else element 0. An
     * empty array throws ArrayIndexOutOfBoundsException.
     */
    private CardDisplayFormat getInboxCardDisplayFormat(InboxCardObject inboxCardObject) {
        CardDisplayFormat[] cardObjectArray = inboxCardObject.getCardDisplayFormat();
        for (CardDisplayFormat currentCardFormatObj : cardObjectArray) {
            if (currentCardFormatObj.getCardType() != null && currentCardFormatObj.getCardType().equalsIgnoreCase("Inbox")) {
                return currentCardFormatObj;
            }
        }
        return cardObjectArray[0];
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows nothing instead of failing.
        if (inboxList != null) {
            return inboxList.size();
        } else {
            return 0;
        }
    }

    /**
     * Replaces only this adapter's own list field and asks the view to redraw. The superclass
     * keeps the list passed to the constructor.
     */
    public void updateResults(ArrayList<HomeList> results) {
        inboxList = results;
        notifyDataSetChanged();
    }

    /**
     * Converts "MM-dd-yyyy HH:mm:ss" text to "dd MMM yy hh:mm a" using the default locale, so an
     * hour of 14 shows as 02 with PM. Null, empty or unparseable input returns an empty string.
     */
    private String getDateTime(String dateTime) {
        String out = "";
        DateFormat readFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        DateFormat writeFormat = new SimpleDateFormat("dd MMM yy hh:mm a");
        Date date = null;

        if (dateTime != null && !dateTime.isEmpty()) {
            try {
                date = readFormat.parse(dateTime);
                out = writeFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return out;
    }

    /**
     * Only for item sources "sb_forms" or "sb_Inspection" (trimmed, any case), this returns the
     * first master_ErrorSeverity value, or "0" when that value is null or empty. It returns null
     * when the source differs or no such attribute exists.
     */
    private String getSeverityValue(Attributes[] cardAttributes) {
        if (selectedSB.getItemSrc() != null && (selectedSB.getItemSrc().trim().equalsIgnoreCase("sb_forms") ||
                selectedSB.getItemSrc().trim().equalsIgnoreCase("sb_Inspection"))) {
            for (int i = 0; i < cardAttributes.length; i++) {
                if (cardAttributes[i].getName().equalsIgnoreCase("master_ErrorSeverity")) {
                    return cardAttributes[i].getValue() != null && !cardAttributes[i].getValue().isEmpty() ? cardAttributes[i].getValue() : "0";
                }
            }
        }
        return null;
    }

    /**
     * Clears the row, wraps the card in a white CardView with fixed margins, radius and elevation,
     * and hides the separator line. It then finds the optional child views inside the card and
     * attaches whichever listeners are available.
     */
    private void addCardToView(LinearLayout cardDisplayLayout, final ViewHolder viewHolder) {
        viewHolder.mainLayout.removeAllViews();
        CardView cardView = new CardView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(8, 0, 8, 5);
        cardView.setLayoutParams(params);
        cardView.setRadius(5);
        cardView.setPadding(5, 5, 5, 5);
        cardView.setCardElevation(5);
        cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.white));
        cardDisplayLayout.setLayoutParams(params);
        cardView.addView(cardDisplayLayout);

        viewHolder.mainLayout.addView(cardView);
        viewHolder.lineView.setVisibility(View.GONE);
        // The CardView just added is the only child, because removeAllViews ran first.
        CardView cardItemRoot = (CardView) viewHolder.mainLayout.getChildAt(0);
        final TextView downloadIcon = (TextView) cardItemRoot.findViewById(R.id.card_offline_download_icon);
        TextView action1View = (TextView)cardItemRoot.findViewById(R.id.new_card_footer_action1);
        TextView action2View = (TextView)cardItemRoot.findViewById(R.id.new_card_footer_action2);
        // The checkbox is found by a fixed numeric view id given as a string literal, so
        // CardLayout must assign that same id for it to be found.
        CheckBox homeListCheckBox = (CheckBox)cardItemRoot.findViewById(Integer.parseInt("1234"));

        // The checkbox shares the first action listener, so both report clicks through the same
        // callback.
        if(homeListCheckBox != null && action1ClickListner != null){
            homeListCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action1ClickListner.onClick(v);
                }
            });
        }

        if (action1View != null && action1ClickListner != null) {
            action1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action1ClickListner.onClick(v);
                }
            });
        }

        if (action2View != null && action2ClickListner != null) {
            action2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action2ClickListner.onClick(v);
                }
            });
        }

        // The download handler passes the progress bar, the icon and the row's tag, which the
        // header loop set to the entity, inspection or generic code value.
        if (isOfflineEnabled) {
            final ProgressBar downloadProgrss = (ProgressBar) cardItemRoot.findViewById(R.id.card_offline_download_progress);
            if (downloadIcon != null && downloadProgrss != null &&
                    downloadIconListenr != null && isOfflineEnabled) {
                downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadIconListenr.onDownloadIconClicked(downloadProgrss, downloadIcon, (String) viewHolder.mainLayout.getTag());
                    }
                });
            }
        }
    }
}
