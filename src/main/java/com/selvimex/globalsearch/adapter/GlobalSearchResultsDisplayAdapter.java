/*
 * Turns search results, each a HomeList holding name/value attributes, into card rows for a list
 * view. getView reuses one ViewHolder per row view, and populateRow builds ordered header, body
 * and footer maps by matching the keys parsed from jsonString against the row's attributes,
 * renaming each key through labelNamesMap. CardLayout then renders the card, and addCardToView
 * wraps it in a CardView inside the row. When offline mode is on for the selected source, the
 * row's record id is stored as the row layout's tag and checked against the locally stored
 * documents. The download icon then uses that tag to fetch the record and refresh the list.
 */
package com.selvimex.globalsearch.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.couchbase.lite.Document;
import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.cardlayout.CardLayout;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.androidutils.offline.MasterDataDownloadHandler;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.branding.MZGlobalSearchCardBrandProperties;
import com.selvimex.domain.common.NavMenu;
import com.selvimex.domain.globalsearch.DisplayKeys;
import com.selvimex.domain.globalsearch.Key;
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

import models.GenericInboxCardItem;
import models.GenericInboxCardObj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSearchResultsDisplayAdapter extends ArrayAdapter<HomeList> {
	/**
	 * Layout inflated for every row; all three constructors set it to the same search-results
	 * layout.
	 */
	private int rowLayout;
	private ArrayList<HomeList> searchResults;
	/**
	 * Maps an attribute name to the label shown on the card; the looked-up label, not the
	 * attribute name, becomes the key in the card maps.
	 */
	private HashMap<String, String> labelNamesMap;
	/**
	 * JSON text that populateRow parses with Gson into DisplayKeys, giving the header, body and
	 * footer key lists that decide which attributes appear on a card.
	 */
	String jsonString;
	private AppCompatActivity activity;
	public MZGlobalSearchCardBrandProperties mzGlobalSearchCardBrandProperties = new MZGlobalSearchCardBrandProperties();
	/**
	 * The currently selected source entry, read once at construction; its item source picks the
	 * offline documents, severity handling and download target.
	 */
	private final NavMenu selectedSB;
	/**
	 * Decided once per adapter; it gates the record-id tagging, the offline flags on the card and
	 * the download icon wiring.
	 */
	private boolean isOfflineEnabled;
	private View.OnClickListener action2ClickListner;
	private View.OnClickListener action1ClickListner;
	private boolean loadNewCard;

	private GenericInboxCardObj inboxCard;
	private final String newInboxJson;
	/**
	 * Keys of the outer card-data map passed to CardLayout; the footer key is added only when at
	 * least one footer value was found.
	 */
	public static final String LABEL_HEADER = "header";
	public static final String LABEL_BODY = "body";
	public static final String LABEL_FOOTER = "footer";
	public static final String  LABEL_MASTER_PRODUCT_SERIAL_NUMBER = "master_ProductSerialNumber";
	/**
	 * Reloaded at the start of every row bind so the downloaded flags reflect the current store,
	 * including records fetched after an earlier bind.
	 */
	private List<Document> offlineDocsList;

	List<GenericInboxCardItem> cardHeaderList;
	List<GenericInboxCardItem> cardFooterList;
	List<GenericInboxCardItem> cardBodyList;
	/**
	 * Requested per adapter through the last constructor, but populateRow only keeps it true while
	 * the app property enableAMPMFormat is also "yes".
	 */
	private boolean enableAMPMFormat = false;
	private boolean isClearListRequired = false;

	/**
	 * A source must already be selected in CDBOfflineDataHolder, since selectedSB.getItemSrc() is
	 * called here and a null selection would throw.
	 */
	public GlobalSearchResultsDisplayAdapter(AppCompatActivity activity, ArrayList<HomeList> searchResults, HashMap<String, String> labelNamesMap, String jsonString) {
		super(activity, R.layout.layout_global_search_results_display,searchResults);
		this.activity = activity;
		this.rowLayout = R.layout.layout_global_search_results_display;
		this.searchResults = searchResults;
		this.labelNamesMap = labelNamesMap;
		this.jsonString = jsonString;
		this.selectedSB=CDBOfflineDataHolder.getInstance().getSelectedSBObj();
		this.isOfflineEnabled = CouchbaseHandler.getInstance().isOfflineEnableForSB(activity, selectedSB.getItemSrc());
		initBrandPropertiesObject();
		newInboxJson = CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity,"Inbox_new_card.json");

	}

	/**
	 * Same setup as the basic constructor, plus the two footer action listeners.
	 */
	public GlobalSearchResultsDisplayAdapter(AppCompatActivity activity, ArrayList<HomeList> searchResults, HashMap<String, String> labelNamesMap, String jsonString, View.OnClickListener action1ClickListner, View.OnClickListener action2ClickListner) {
		super(activity, R.layout.layout_global_search_results_display,searchResults);
		this.activity = activity;
		this.rowLayout = R.layout.layout_global_search_results_display;
		this.searchResults = searchResults;
		this.labelNamesMap = labelNamesMap;
		this.jsonString = jsonString;
		this.selectedSB=CDBOfflineDataHolder.getInstance().getSelectedSBObj();
		this.isOfflineEnabled = CouchbaseHandler.getInstance().isOfflineEnableForSB(activity, selectedSB.getItemSrc());
		initBrandPropertiesObject();
		newInboxJson = CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity,"Inbox_new_card.json");
		this.action2ClickListner = action2ClickListner;
		this.action1ClickListner = action1ClickListner;
		this.loadNewCard = false;

	}

    /**
     * Adds the AM/PM request and the clear-list flag to the listener constructor; all other state
     * is set up as in the basic constructor.
     */
    public GlobalSearchResultsDisplayAdapter(AppCompatActivity activity, ArrayList<HomeList> searchResults, HashMap<String, String> labelNamesMap, String jsonString, View.OnClickListener action1ClickListner, View.OnClickListener action2ClickListner,
                                             boolean enableAMPMFormat, boolean isClearListRequired) {
        super(activity, R.layout.layout_global_search_results_display,searchResults);
        this.activity = activity;
        this.rowLayout = R.layout.layout_global_search_results_display;
        this.searchResults = searchResults;
        this.labelNamesMap = labelNamesMap;
        this.jsonString = jsonString;
        this.selectedSB=CDBOfflineDataHolder.getInstance().getSelectedSBObj();
        this.isOfflineEnabled = CouchbaseHandler.getInstance().isOfflineEnableForSB(activity, selectedSB.getItemSrc());
        initBrandPropertiesObject();
        newInboxJson = CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity,"Inbox_new_card.json");
        this.action2ClickListner = action2ClickListner;
        this.action1ClickListner = action1ClickListner;
        this.loadNewCard = false;
        this.enableAMPMFormat = enableAMPMFormat;
        if(CommonUtilities.getInstance().getAppPropertiesValueByUsingKey(activity, "enableAMPMFormat") != null) {
            boolean enableAMPMGlobal = CommonUtilities.getInstance().getAppPropertiesValueByUsingKey(activity, "enableAMPMFormat").equalsIgnoreCase("yes") ? true : false;
        }
        this.isClearListRequired = isClearListRequired;

    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Standard holder pattern: a new view gets its holder stored as the tag, and a recycled
		// view gets the holder back from that tag, which avoids repeated findViewById calls.
		ViewHolder viewHolder = null;
		if(convertView == null) {
			convertView = activity.getLayoutInflater().inflate(rowLayout, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.mainLayout = (LinearLayout)convertView.findViewById(R.id.mainHomeListLayout);
			viewHolder.lineView = convertView.findViewById(R.id.lower_view_in_search);
			convertView.setTag(viewHolder);
		} else {
			// recycle existing view recycle their instances
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(isClearListRequired) {
		    if(position >= 0) {
		        populateRow(viewHolder, position);
            }
        }else{
            populateRow(viewHolder, position);
        }

		return convertView;
	}

	/**
	 * Builds the card for one position from scratch each time, so recycled rows never keep data
	 * from the row they showed before.
	 */
	private void populateRow(ViewHolder viewHolder, int position) {
		offlineDocsList = CouchbaseHandler.getInstance().getSBDocuments(selectedSB.getItemSrc());

		// Parsed again for every row; headerKeys and bodyKeys are used without a null check, so
		// the JSON has to supply both lists.
		DisplayKeys displayKeys = new Gson().fromJson(jsonString, DisplayKeys.class);
		HomeList homeList = searchResults.get(position);
		Attributes attributes[] = homeList.getAttributes();
		String downloadrecordId = null;

		// The flag can only go from true to false here, because it is combined with its own value.
		// Once a bind finds the property missing or not "yes", later binds keep plain dates.
		if(enableAMPMFormat && CommonUtilities.getInstance().getAppPropertiesValueByUsingKey(activity, "enableAMPMFormat") != null &&
				CommonUtilities.getInstance().getAppPropertiesValueByUsingKey(activity, "enableAMPMFormat").equalsIgnoreCase("yes")){
			enableAMPMFormat = true;
		}else{
			enableAMPMFormat = false;
		}

		if(loadNewCard){
			inboxCard = new GenericInboxCardObj();
			cardHeaderList = new ArrayList<>();
			cardFooterList = new ArrayList<>();
			cardBodyList = new ArrayList<>();
			List<List<GenericInboxCardItem>> cardHeaderLists = new ArrayList<>();
			List<List<GenericInboxCardItem>> cardFooterLists = new ArrayList<>();
			List<List<GenericInboxCardItem>> cardBodyLists = new ArrayList<>();

			JSONArray inboxNewCardArr = MZDomainUtils.getJSONArrValueForKey("inboxNewCard",newInboxJson);
			GenericInboxCardItem item = null;
			for (int i= 0; i < inboxNewCardArr.length();i++){
				String sbString = MZDomainUtils.getValueForKey("inboxNewCard["+i+"].sbSrcName",newInboxJson);
				if (selectedSB == null || selectedSB.getItemSrc() == null || !selectedSB.getItemSrc().equalsIgnoreCase(sbString)) {
					continue;
				}
				JSONArray cardBodyArr = MZDomainUtils.getJSONArrValueForKey("inboxNewCard["+i+"].bodyList",newInboxJson);

				for(int j=0;j<cardBodyArr.length();j++){
					try {
						JSONObject cardBodyJsonObj= cardBodyArr.getJSONObject(j);
						item = new GenericInboxCardItem();
						String blobalSearchKey = null;
						String bodyValue = null;
						String bodyString = cardBodyJsonObj.getString("label");
						blobalSearchKey = cardBodyJsonObj.getString("globalSearchKey");
						bodyValue = cardBodyJsonObj.getString("value");

						// Replace the configured value and key with the attribute value and its label name
						String actualValueString = bodyValue;
						if (blobalSearchKey != null) {
							for(int k=0;k<attributes.length;k++){
								if (attributes[k].getName().equalsIgnoreCase(blobalSearchKey)) {
									actualValueString = attributes[k].getValue();
									blobalSearchKey = labelNamesMap.get(blobalSearchKey);
								}
							}
						}
						item.setLabel(bodyString);
						item.setKey(blobalSearchKey);
						item.setValue(actualValueString);
						cardBodyList.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				String bodyHeaderString = null;
				JSONArray cardHeaderArr = MZDomainUtils.getJSONArrValueForKey("inboxNewCard["+i+"].headerList",newInboxJson);
				for(int j=0;j<cardHeaderArr.length();j++) {
					try {
						JSONObject cardHeaderJsonObj = cardHeaderArr.getJSONObject(j);
						item = new GenericInboxCardItem();
						bodyHeaderString = cardHeaderJsonObj.getString("label");
						String cardGlobalKey = cardHeaderJsonObj.getString("globalSearchKey");
						String bodyValue = cardHeaderJsonObj.getString("value");
						if(cardGlobalKey != null){

							for(int k=0;k<attributes.length;k++){
								if (attributes[k].getName().equalsIgnoreCase(cardGlobalKey)) {
									bodyValue = attributes[k].getValue();
								}

							}
						}
						if(bodyHeaderString != null && bodyHeaderString.equalsIgnoreCase("recordId")){
							downloadrecordId = bodyValue;
							setOfflineDownloadValues(downloadrecordId);
						}
						item.setLabel(bodyHeaderString);
						item.setKey(cardGlobalKey);
						item.setValue(bodyValue);
						cardHeaderList.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				JSONArray cardFooterArr = MZDomainUtils.getJSONArrValueForKey("inboxNewCard["+i+"].footerList",newInboxJson);
				String footerString = null;
				for(int j=0;j<cardFooterArr.length();j++){
					try {
						JSONObject cardFooterJsonObj= cardFooterArr.getJSONObject(j);
						item = new GenericInboxCardItem();
						footerString = cardFooterJsonObj.getString("label");
						String cardGlobalKey = cardFooterJsonObj.getString("globalSearchKey");
						String bodyValue;
						if(footerString != null && footerString.equalsIgnoreCase("severity")){
							bodyValue = getSeverityValue(attributes);
						}else {
							bodyValue = cardFooterJsonObj.getString("value");
						}
						if(footerString != null && footerString.equalsIgnoreCase("action1") && bodyValue.equalsIgnoreCase("print pdf")){
							bodyValue = null;
						}
						item.setLabel(footerString);
						item.setValue(bodyValue);
						item.setKey(cardGlobalKey);
						cardFooterList.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				cardBodyLists.add(cardBodyList);
				cardFooterLists.add(cardFooterList);
				cardHeaderLists.add(cardHeaderList);
				inboxCard.setBodyList(cardBodyLists);
				inboxCard.setFooterList(cardFooterLists);
				inboxCard.setHeaderList(cardHeaderLists);
				LinearLayout cardItemLinearLayout = new CardLayout().getNewInboxCard(activity, inboxCard);
				addCardToView(cardItemLinearLayout, viewHolder);
				break;
			}
		}else {
			// Card branch: each section map lists, in display-key order, the label and value of
			// every key whose attribute exists on this row.
			List<Key> headerKeys = displayKeys.getHeader();
			List<Key> bodyKeys = displayKeys.getBody();
			List<Key> footerKeys = displayKeys.getFooter();
			SearchCardData searchCardData = new SearchCardData();
			Map<String, Map<String, String>> cardData = new HashMap<>();
			// Insertion order is kept, so the header and body show values in the order the display
			// keys are configured; the footer map below uses a plain HashMap and has no fixed
			// order.
			Map<String, String> headerKeyMap = new LinkedHashMap<>(); // LinkedHashMap to avoid shuffle in key-values
			Map<String, String> bodyKeyMap = new LinkedHashMap<>(); // LinkedHashMap to avoid shuffle in key-values

			Map<String, String> footerKeyMap = new HashMap<>();
			String statusCode = null;
			// The status shown on the card is taken from the first attribute, in attribute order,
			// whose name is one of these status fields and whose value is not null. For example,
			// if master_Status comes before master_StatusCode and has a value, its value wins.
			for (int j = 0; j < attributes.length; j++){
				if ((attributes[j].getName().equalsIgnoreCase("master_StatusCode") ||
						attributes[j].getName().equalsIgnoreCase("master_EntityStatus") ||
						attributes[j].getName().equalsIgnoreCase("master_StatusName") ||
						attributes[j].getName().equalsIgnoreCase("master_EntityStatusName") ||
						attributes[j].getName().equalsIgnoreCase("master_Status") ||
						attributes[j].getName().equalsIgnoreCase("master_InspectionStatusName")) ) {
					if(attributes[j].getValue() != null) {
						statusCode = attributes[j].getValue();
						break;
					}
				}
			}

			// For each header key only the first matching attribute is used, matched
			// case-insensitively, because of the break. Keys with no matching attribute are simply
			// left out.
			for (int i = 0; i < headerKeys.size(); i++) {
				for(int j = 0; j < attributes.length; j++) {
					if(headerKeys.get(i).getKey().equalsIgnoreCase(attributes[j].getName())) {
						headerKeyMap.put(labelNamesMap.get(headerKeys.get(i).getKey()), attributes[j].getValue());
						if(isOfflineEnabled){
							// The record id comes from master_EntityCode or master_Id. If both are
							// header keys, the one processed later in key order overwrites the tag
							// and the id. downloadData later reads this tag.
							if(headerKeys.get(i).getKey().equalsIgnoreCase("master_EntityCode")) {
								viewHolder.mainLayout.setTag(attributes[j].getValue());
								downloadrecordId = attributes[j].getValue();
							}else if(headerKeys.get(i).getKey().equalsIgnoreCase("master_Id")){
								viewHolder.mainLayout.setTag(attributes[j].getValue());
								downloadrecordId = attributes[j].getValue();
							}

						}
						break;
					}
				}
			}
			// The two flags go into the header map under fixed keys, not labels. A record found in
			// the offline documents gets master_Download_Offline "true" plus its SyncReady
			// property when present; otherwise both flags are "false".
			if(downloadrecordId !=null && !downloadrecordId.isEmpty() && isOfflineEnabled){
				Document document =  getDownloadedDocument(downloadrecordId);
				if(offlineDocsList != null && document != null){
					headerKeyMap.put("master_Download_Offline","true");
					if(document.getProperty("SyncReady") !=null) {
						headerKeyMap.put("SyncReady", String.valueOf(document.getProperty("SyncReady")));
					}
					
				}else{
					headerKeyMap.put("master_Download_Offline","false");
					headerKeyMap.put("SyncReady", "false");
				}
			}
			for (int i = 0; i < bodyKeys.size(); i++) {
				for(int j = 0; j < attributes.length; j++) {
					try {
						// A null body key entry is skipped for every attribute instead of failing
						// the whole row.
						if (bodyKeys.get(i) == null || bodyKeys.get(i).getKey() == null) {
							continue;
						}
						if(bodyKeys.get(i).getKey().equalsIgnoreCase(attributes[j].getName())) {
							// master_TotalTime holds a whole number of seconds that is turned into
							// display text. A non-numeric value throws NumberFormatException,
							// which the catch below logs, so that key is left off the card and
							// matching goes on with the next attribute.
							if(bodyKeys.get(i).getKey().equalsIgnoreCase("master_TotalTime") && attributes[j].getValue() !=null && !attributes[j].getValue().trim().isEmpty()) {
								Long totalTime = Long.parseLong(attributes[j].getValue().trim());
								bodyKeyMap.put(labelNamesMap.get(bodyKeys.get(i).getKey()),
										CommonUtilities.getInstance().getDisplayTimeFromSec(totalTime));
							}else if (enableAMPMFormat && (bodyKeys.get(i).getKey().equalsIgnoreCase("master_StartDate") || bodyKeys.get(i).getKey().equalsIgnoreCase("master_EndDate")) ||
									bodyKeys.get(i).getKey().equalsIgnoreCase("scheduleEvent_ScheduledEndDate") || bodyKeys.get(i).getKey().equalsIgnoreCase("scheduleEvent_ScheduledStartDate")){

								bodyKeyMap.put(labelNamesMap.get(bodyKeys.get(i).getKey()), getDateTime(attributes[j].getValue()));
							}else {
								bodyKeyMap.put(labelNamesMap.get(bodyKeys.get(i).getKey()), attributes[j].getValue());
							}
							break;
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
			// The footer is optional in the display keys. Only master_StartDate and master_EndDate
			// are reformatted, and only while AM/PM formatting is on.
			if(footerKeys != null) {
				for (int i = 0; i < footerKeys.size(); i++) {
					for (int j = 0; j < attributes.length; j++) {
						if (footerKeys.get(i).getKey().equalsIgnoreCase(attributes[j].getName())) {
							if(enableAMPMFormat && (footerKeys.get(i).getKey().equalsIgnoreCase("master_StartDate") || footerKeys.get(i).getKey().equalsIgnoreCase("master_EndDate"))) {
								footerKeyMap.put(labelNamesMap.get(footerKeys.get(i).getKey()), getDateTime(attributes[j].getValue()));
							}else {
								footerKeyMap.put(labelNamesMap.get(footerKeys.get(i).getKey()), attributes[j].getValue());
							}
							break;
						}
					}
				}
			}

			cardData.put(LABEL_HEADER,headerKeyMap);
			cardData.put(LABEL_BODY,bodyKeyMap);
			if(footerKeyMap.size() > 0) {
				cardData.put(LABEL_FOOTER, footerKeyMap);
			}
			System.out.print(cardData);
			searchCardData.setCardData(cardData);
			LinearLayout cardItemLinearLayout ;
			// Forms and inspection sources use the severity overload, so severityValue must be an
			// integer string; getSeverityValue supplies "0" for an empty severity.
			String severityValue = getSeverityValue(attributes);
			if(severityValue == null){
				cardItemLinearLayout = new CardLayout().getCardLayout(activity, searchCardData, mzGlobalSearchCardBrandProperties, statusCode);
			} else {
				cardItemLinearLayout = new CardLayout().getCardLayout(activity, searchCardData, mzGlobalSearchCardBrandProperties, statusCode, false, Integer.valueOf(severityValue));
			}

			addCardToView(cardItemLinearLayout, viewHolder);
		}
	}
	/**
	 * Converts a "MM-dd-yyyy HH:mm:ss" timestamp into "dd MMM yy hh:mm a" in the default locale,
	 * so a time of 14:05:00 shows as 02:05 PM. Null, empty or unparseable input returns an empty
	 * string.
	 */
	private String getDateTime(String value){
		String changedValue = "";
		DateFormat srcDf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
		DateFormat destDf = new SimpleDateFormat("dd MMM yy hh:mm a");
		if(value!=null && !value.isEmpty()) {
			try {
				Date date = srcDf.parse(value);
				changedValue=   destDf.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return  changedValue;
	}
	private void setOfflineDownloadValues(String downloadrecordId){
		if(downloadrecordId !=null && !downloadrecordId.isEmpty() && isOfflineEnabled){
			Document document =  getDownloadedDocument(downloadrecordId);
			if(offlineDocsList != null && document != null){
				GenericInboxCardItem item = new GenericInboxCardItem();
				item.setLabel("download");
				item.setKey("SyncReady");
				item.setValue(String.valueOf(document.getProperty("SyncReady")));
				cardFooterList.add(item);

				GenericInboxCardItem item1 = new GenericInboxCardItem();
				item1.setLabel("download");
				item1.setKey("master_Download_Offline");
				item1.setValue(String.valueOf(true));

				cardFooterList.add(item1);
			}else{
				GenericInboxCardItem item = new GenericInboxCardItem();
				item.setLabel("download");
				item.setKey("SyncReady");
				item.setValue(String.valueOf(false));
				cardFooterList.add(item);

				GenericInboxCardItem item1 = new GenericInboxCardItem();
				item1.setLabel("download");
				item1.setKey("master_Download_Offline");
				item1.setValue(String.valueOf(false));

				cardFooterList.add(item1);
			}

		}
	}

	/**
	 * Linear search of the offline documents loaded for this bind by their "id" property; it
	 * returns null when the list is null or nothing matches.
	 */
	private Document getDownloadedDocument(String downloadrecordId){
		if(offlineDocsList != null) {
			for (Document document : offlineDocsList) {
				if (document.getProperty("id").equals(downloadrecordId)) {
					return document;
				}
			}
		}
		return null;
	}

	private void addCardToView(LinearLayout cardItemLinearLayout, ViewHolder viewHolder) {
		// A recycled row may still hold the previous card, so the container is cleared before
		// adding the new one. That also makes getChildAt(0) below the card just added.
		viewHolder.mainLayout.removeAllViews();
		CardView cv = new CardView(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins, radius, padding and elevation are given as raw pixel values, not density-scaled
		// units.
		params.setMargins(8, 0, 8, 5);
		cv.setLayoutParams(params);
		cv.setRadius(5);
		cv.setPadding(5, 5, 5, 5);
		cv.setCardElevation(5);
		cv.setCardBackgroundColor(activity.getResources().getColor(R.color.white));
		cardItemLinearLayout.setLayoutParams(params);
		cv.addView(cardItemLinearLayout);

		viewHolder.mainLayout.addView(cv);
		CardView cardView = (CardView)viewHolder.mainLayout.getChildAt(0);

		if(isOfflineEnabled) {
			// The icon and progress bar are found by id inside the rendered card; a layout without
			// the icon gets no click handler.
			final TextView downloadIcon = (TextView) cardView.findViewById(R.id.card_offline_download_icon);
			final ProgressBar downloadProgrss = (ProgressBar) cardView.findViewById(R.id.card_offline_download_progress);
			if(downloadIcon != null) {
				downloadIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						downloadData(viewHolder, downloadProgrss, downloadIcon);
					}
				});
			}
		}
		if(loadNewCard){
			TextView action1 = (TextView) cardView.findViewById(R.id.new_card_footer_action1);
			TextView action2 = (TextView) cardView.findViewById(R.id.new_card_footer_action2);

			action1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					action1ClickListner.onClick(view);
				}
			});
			action2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					action2ClickListner.onClick(view);
				}
			});
		}
		// The separator line is always hidden, because the card's own margins and elevation divide
		// the rows.
		viewHolder.lineView.setVisibility(View.GONE);

	}
	private void initBrandPropertiesObject() {
		if (mzGlobalSearchCardBrandProperties == null) {
			mzGlobalSearchCardBrandProperties = new MZGlobalSearchCardBrandProperties();
		}

	}
	/**
	 * Starts a download for the record id tagged on the row during populateRow. The download runs
	 * only when the id is non-null and no document with that id exists yet for the selected
	 * source; otherwise a toast reports the record as already downloaded.
	 */
	private void downloadData(final ViewHolder viewHolder,final ProgressBar downloadProgrss,final TextView downloadIcon) {
			final String selectedId = (String) viewHolder.mainLayout.getTag();

			Document onlineDoc = CouchbaseHandler.getInstance().getDocumentIfExist(selectedId, selectedSB.getItemSrc());
			if(selectedId != null && onlineDoc == null) {
				MasterDataDownloadHandler.getInstance().downloadSBRecord(activity, selectedId, selectedSB.getItemSrc(), new DownloadListener() {
					@Override
					public void onDownloadStarted() {
						downloadIcon.setVisibility(View.INVISIBLE);
						downloadProgrss.setVisibility(View.VISIBLE);
						System.out.println("ZED support record download started id :" + selectedId);
					}

					@Override
					public void onDownloadProgress(Integer progress) {

					}

					@Override
					public boolean onDownloadCompleted(boolean isSucces, Object object) {
						downloadIcon.setVisibility(View.VISIBLE);
						downloadProgrss.setVisibility(View.INVISIBLE);

						if (isSucces == true) {
							downloadIcon.setTextColor(activity.getResources().getColor(R.color.download_complete));
							downloadIcon.setText(activity.getResources().getString(R.string.ICON_DOWNLOAD_DONE));
						} else {
							downloadIcon.setTextColor(activity.getResources().getColor(R.color.download_failed));
							downloadIcon.setText(activity.getResources().getString(R.string.download_retry_icon));
						}
						updateAdapter();
						return isSucces;
					}
				}, true);
			}else{
				Toast.makeText(activity, "Record Already Downloaded", Toast.LENGTH_SHORT).show();
			}
	}

	/**
	 * Forces every visible row to be rebound after a download ends.
	 */
	private void updateAdapter () {
		this.notifyDataSetChanged();
	}

	/**
	 * Reads severity only for the sb_forms and sb_Inspection sources, ignoring case and
	 * surrounding spaces. It returns the first master_ErrorSeverity value, "0" when that value is
	 * null or empty, and null when the source differs or the attribute is absent, which selects
	 * the plain card layout.
	 */
	private String getSeverityValue(Attributes[] attributes) {
		String severityValue = null;
		if (selectedSB.getItemSrc() !=null && (selectedSB.getItemSrc().trim().equalsIgnoreCase("sb_forms") ||
				selectedSB.getItemSrc().trim().equalsIgnoreCase("sb_Inspection"))) {
			for (int i = 0; i < attributes.length; i++) {
				if (attributes[i].getName().equalsIgnoreCase("master_ErrorSeverity")) {
					severityValue = (attributes[i].getValue() == null || attributes[i].getValue().isEmpty() ? "0" : attributes[i].getValue());
					return  severityValue;
				}
			}
		}
		return null;
	}

	/**
	 * Holds the row container that receives the card and whose tag carries the record id, plus the
	 * separator view.
	 */
	class ViewHolder {
		LinearLayout mainLayout;
		View lineView;
	}
}
