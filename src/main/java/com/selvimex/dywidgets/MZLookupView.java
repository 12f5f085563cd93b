/*
 * Builds one dynamic-form field that edits a single key of the hosting activity's JSON domain
 * object, named by the field's mapModalKey attribute. The user can type a value, scan a barcode,
 * or pick a row from a lookup search screen. The constructor reads the field's metadata attributes
 * into flags, and getView inflates the layout, loads the lookup definition from offline storage
 * and wires every listener, so getView must run before the getters and setters have any effect.
 * Each input path writes into the activity's domObjJSonString through MZDomainUtils, may blank
 * dependent clearKeys, and may call an on-selection service or a GET action whose response is
 * mapped back into the same JSON. After that the activity UI and any open field-group dialogs are
 * refreshed. Searches and scans are started with startActivityForResult after the view registers
 * itself as the activity's curLookupView; onActivityResult here is an ordinary method, so results
 * reach it only when something calls it.
 */
package com.selvimex.dywidgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.EvalListener;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.barcodescanner.CameraTestActivity;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity;
import com.selvimex.androidutils.lookupsearch.LookupTabItem;
import com.selvimex.androidutils.lookupsearch.expandablemultilookupsearch.ExpandableMultiLookUpDisplayActivity;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.common.DropdownAction;
import com.selvimex.common.EditTextClearWatcher;
import com.selvimex.common.GetMizeRespAsyncTaskPost;
import com.selvimex.common.GetMizeRespListener;
import com.selvimex.common.GetProductInfoAsyncTaskPost;
import com.selvimex.common.LookupDefn;
import com.selvimex.common.LookupParam;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.MZStyleUtils;
import com.selvimex.common.MapModelKeyObj;
import com.selvimex.common.ProductInformationServiccePolicyAsyncTaskPost;
import com.selvimex.common.SBNavUtils;
import com.selvimex.common.SelctionDefn;
import com.selvimex.common.ServiceParams;
import com.selvimex.common.UIException;
import com.selvimex.common.onSelectionAsyncTaskPost;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.product.ProductRegistration;
import com.selvimex.domain.product.ProductSerial;
import com.selvimex.domain.smartlink.LinkResolver;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.syncengine.SyncHandler;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.uimodel.MZMetaSummary;
import com.selvimex.widget.EditTextChangeListener;
import com.selvimex.widget.EditTextWatcher;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MZLookupView extends MZDynamicView {

	/**
	 * Asset name of the fallback display-key JSON, used by every search path when the chosen
	 * lookup definition has no displayKeys.
	 */
	public final String LABEL_LOOKUP_SEARCH_PRODUCT_SERIAL_JSON = "lookup_search_product_serial.json";
	/**
	 * Host activity; most methods cast it to MZBaseDyActivity to reach the shared domain JSON
	 * string, template object, error map and dialogs, so the field only works inside that activity
	 * type.
	 */
	AppCompatActivity mzContext;
	LayoutInflater mzInfalter;
	MZDomainUtils domUtils;

	/**
	 * All widget references stay null until getView runs, which is why the public setters and
	 * getValue check lookupEditText for null.
	 */
	EditText lookupEditText;
	TextView lableText ;
	TextView mz_lookup_error_icon;
	TextView lookup_error_msg;
	TextView iscompulsoryText ;
	TextView mzlookup_ttf_clear_icon;
	TextView mzlookup_lable_info_icon;
	TextView mzlookup_show_info_icon;
	TextView mzlookup_ttf_search_icon;

	TextView mzlookup_ttf_scan_icon;

	LinearLayout lookup_outline_view ;
	LinearLayout lookUpValueLayout; 

	View inflatedView;
	Typeface typeface;
	MZMetaField fieldObj; 
	/**
	 * Passed to EditTextWatcher as its change delay; the autoSearchDelay attribute overrides it
	 * through Integer.parseInt, so a non-numeric attribute throws NumberFormatException in the
	 * constructor.
	 */
	private int autoSearchDelay = Constants.EDIT_TEXT_CHANGE_DELAY; //default value in case not set in json
	ArrayList<MZMetaAttrs> attrArr;
	/**
	 * Set only in getView for single (non multi-tab) lookups, already rewritten by
	 * updateLookupDefnWithIndexes so its keys carry concrete indexes.
	 */
	LookupDefn lookupDefnObj;
	/**
	 * One definition per search tab; stays null when the multi-lookup map lacks the lookup name,
	 * and then the search icon does nothing.
	 */
	ArrayList<LookupDefn> multiLookupDefnList;
	/**
	 * Text between the first bracket pair of the model key, and repeatedIndex the text between the
	 * last pair; both replace placeholders in lookup definitions and formulas.
	 */
	String index;
	String  repeatedIndex;
	String lookupName;
	String entityType;
	private boolean showOnlyScan = false;
	/**
	 * Reset to 1 on each icon search, as is prevVisibleItem.
	 */
	protected int mPdiPageIndex = 1;
	boolean isImportLookup = false;
	boolean isMultiTabLookup = false;
	/** This Flag is to specify the previous visible item */
	public int prevVisibleItem = 0;
	/**
	 * Set to "Serial" whenever a search starts from the icon or the keyboard search action.
	 */
	public String mSearchType="";
	boolean isSearchScanType = false;
	/**
	 * True only for SearchAndScan fields whose separateValueWithDot attribute is Y; then a scanned
	 * code is split at its first dot across two model keys.
	 */
	boolean hasMultiScanItems = false;
	/**
	 * Domain value of the field as it was before the latest keystroke, captured by the immediate
	 * TextWatcher and compared by the delayed change listener to detect a real change.
	 */
	String prevSerialValue = null;
	/**
	 * True only when the field asks for meridian time and the app property enableAMPMFormat is
	 * "yes"; it is passed to the single-lookup search screen.
	 */
	private boolean enableAMPMFormat = false;
	private String meridianTimeInUI;
	private String enableKeyBoardActionDone;
	/**
	 * Captured once in the constructor; together with hasEditableCondition it decides whether
	 * typing marks saveStatus as unsaved.
	 */
	boolean hasValueInDomain = false;
	boolean hasEditableCondition = false;
	/**
	 * Container whose reloadUI runs after the delayed listener blanks clearKeys for an emptied
	 * field.
	 */
	private MZDynamicViewContainer mzDynamicViewContainer;


	/**
	 * Reads every attribute-driven flag up front so getView and the listeners only test booleans;
	 * nothing here touches widgets, which do not exist yet.
	 */
	public MZLookupView(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils, MZDynamicViewContainer mzDynamicViewContainer) {
		mzContext = context;
		mzInfalter = (LayoutInflater) mzContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fieldObj = field;
		this.mzDynamicViewContainer = mzDynamicViewContainer;
		this.domUtils = domUtils;

		AssetManager mgr = mzContext.getAssets();
		// Icon font applied to the error, info, clear, search and scan glyph views.
		typeface = Typeface.createFromAsset(mgr, "fonts/ccmize.ttf");

		// attrArr must be set before getIndex and getRepeatedIndex, because both read the
		// mapModalKey attribute through getValueForKey, which scans attrArr.
		attrArr = field.getAttrs();
		index = getIndex();
		repeatedIndex = getRepeatedIndex();
		meridianTimeInUI = MZDomainUtils.getValueFrmAttrs("ui_convert_time_into_meridian", attrArr);
		enableKeyBoardActionDone = MZDomainUtils.getValueFrmAttrs("enableKeyBoardActionDone", attrArr);

		// "Y" in any letter case selects the multi-tab lookup; any other value, or no attribute,
		// keeps the single lookup.
		if (MZDomainUtils.getValueFrmAttrs("isMultiLookUp", attrArr) != null) {
			isMultiTabLookup = MZDomainUtils.getValueFrmAttrs("isMultiLookUp", attrArr).equalsIgnoreCase("Y")?true : false ;
		}

		// entityType is read only when the importLookUp attribute exists; it is passed to the
		// import search screen.
		if (MZDomainUtils.getValueFrmAttrs("importLookUp", attrArr) != null) {
			isImportLookup = MZDomainUtils.getValueFrmAttrs("importLookUp", attrArr).equalsIgnoreCase("Y")?true : false ;
			entityType = MZDomainUtils.getValueFrmAttrs("entityType", attrArr);
		}

		if((MZDomainUtils.getValueFrmAttrs("onlyScan", attrArr) != null) && MZDomainUtils.getValueFrmAttrs("onlyScan", attrArr).equalsIgnoreCase("Y")){
			showOnlyScan = true;
		}

		// Overrides the default delay used by EditTextWatcher; the attribute is expected to hold a
		// whole number of the same unit as the constant it replaces.
		if (MZDomainUtils.getValueFrmAttrs("autoSearchDelay", attrArr) != null ) {
			autoSearchDelay = Integer.parseInt(MZDomainUtils.getValueFrmAttrs("autoSearchDelay", attrArr));
		}

		// Field type "SearchAndScan" (any letter case) enables the scan icon in edit mode and
		// dot-splitting of scanned codes.
		if(fieldObj.getType().equalsIgnoreCase("SearchAndScan")){
			isSearchScanType = true;
		}

		if (isSearchScanType && (MZDomainUtils.getValueFrmAttrs("separateValueWithDot", attrArr) != null)) {
			hasMultiScanItems = MZDomainUtils.getValueFrmAttrs("separateValueWithDot", attrArr).equalsIgnoreCase("Y")?true : false ;
		}

		// Both conditions are required: a field attribute of exactly Y after trimming, and the app
		// property equal to "yes"; every other combination leaves the flag false.
		if(meridianTimeInUI != null && !meridianTimeInUI.trim().isEmpty() && meridianTimeInUI.trim().equalsIgnoreCase("Y")){
			if(CommonUtilities.getInstance().getAppPropertiesValueByUsingKey(mzContext, "enableAMPMFormat") != null && CommonUtilities.getInstance().getAppPropertiesValueByUsingKey(mzContext, "enableAMPMFormat").equalsIgnoreCase("yes")){
				enableAMPMFormat = true;
			}else {
				enableAMPMFormat = false; 
			}
		}else {
			enableAMPMFormat = false;
		}
		
		// getValueForKey falls back to the field's own mapModalKey when no attribute is named
		// mapModalKey, so this tests the domain value of the bound key either way.
		if ((domUtils.getValue(getValueForKey("mapModalKey")) != null)) {
			hasValueInDomain = true;
		}else {
			hasValueInDomain = false;
		}

		// Only an editable attribute with a formula counts here; a plain Y or N value without a
		// formula leaves hasEditableCondition false.
		MZMetaAttrs editableAttr = (MZDomainUtils.getAttrFromList("editable", attrArr));

		if ((editableAttr != null) && (editableAttr.getFormula() != null)) {
			hasEditableCondition = true;
		}else {
			hasEditableCondition = false;
		}
	}



	/**
	 * Has no effect before getView; the label is trimmed, the hint in setLocaleHint is not.
	 */
	public void setLocaleLable(String resTxt){
		if(lableText != null){
			lableText.setText(resTxt.trim());
		}
	}

	public void setLocaleHint(String resTxt){
		if(lookupEditText != null){
			lookupEditText.setHint(resTxt);
		}
	}

	/**
	 * Returns the trimmed text, or null before getView has created the edit text.
	 */
	public String getValue(){
		if(lookupEditText != null){
			return lookupEditText.getText().toString().trim();
		}
		return null;
	}

	public void setValue(String resVal){
		if(lookupEditText != null){
			lookupEditText.setText(resVal);
		}
	}

	/**
	 * Uses the last bracket pair; for "lines[2].parts[5].code" it returns "5", for a key with a
	 * single pair it matches getIndex, and it returns "0" when there is no key or no brackets.
	 */
	private String getRepeatedIndex() {

		String modekey = getValueForKey("mapModalKey");
		if (modekey != null) {
			// lastIndexOf is used for both brackets, so a closing bracket that comes before the
			// last opening one would make substring throw.
			int openB = modekey.lastIndexOf('[');
			int closeB = modekey.lastIndexOf(']');
			if (openB != -1 && closeB != -1) {
				Log.e("MZCATVIEW", "RepeatedIndex is : "+modekey.substring(openB + 1, closeB));
				return modekey.substring(openB + 1, closeB);
			} else {
				return "0";
			}

		} else {
			return "0";
		}
	}

	/**
	 * Uses the first bracket pair; for "lines[2].parts[5].code" it returns "2", and "0" when there
	 * is no key or no brackets.
	 */
	private String getIndex() {

		String modekey = getValueForKey("mapModalKey");
		if (modekey != null) {
			int openB = modekey.indexOf('[');
			int closeB = modekey.indexOf(']');
			if (openB != -1 && closeB != -1) {
				Log.e("MZCATVIEW", "Index is : "+modekey.substring(openB + 1, closeB));
				return modekey.substring(openB + 1, closeB);
			} else {
				return "0";
			}

		} else {
			return "0";
		}
	}




	/**
	 * Inflates the field, fills it from the domain, loads its lookup definition, wires all
	 * listeners and applies read-only rules in a set order; it throws UIException when a single
	 * lookup's definition cannot be found, so no view is returned for a field whose lookupName has
	 * no stored definition.
	 */
	@Override
	public View getView(int viewID_Offset) throws UIException {
		// Inflated with no parent, so the caller attaches the returned root to its container.
		inflatedView = mzInfalter.inflate(com.selvimex.androidutils.R.layout.mzlookup_view_layout, null);

		lookup_outline_view = (LinearLayout) inflatedView.findViewById(com.selvimex.androidutils.R.id.lookup_outline_view);
		lableText = (TextView) inflatedView.findViewById(com.selvimex.androidutils.R.id.mzlookup_lable_text);

		mz_lookup_error_icon =  (TextView) inflatedView.findViewById(com.selvimex.androidutils.R.id.mz_lookup_error_icon);
		mz_lookup_error_icon.setTypeface(typeface);
		lookup_error_msg = (TextView) inflatedView.findViewById(com.selvimex.androidutils.R.id.lookup_error_msg);

		iscompulsoryText = (TextView) inflatedView.findViewById(com.selvimex.androidutils.R.id.iscompulsoryText);
		mzlookup_lable_info_icon = (TextView) inflatedView.findViewById(com.selvimex.androidutils.R.id.mzlookup_lable_info_icon);
		mzlookup_show_info_icon = (TextView) inflatedView.findViewById(com.selvimex.androidutils.R.id.mzlookup_show_info_icon);
		mzlookup_lable_info_icon.setTypeface(typeface);
		mzlookup_show_info_icon.setTypeface(typeface);

		lookupEditText = (EditText) inflatedView.findViewById(com.selvimex.androidutils.R.id.mzlookup_edit_text);
		lookUpValueLayout = (LinearLayout) inflatedView.findViewById(com.selvimex.androidutils.R.id.lookUpValueLayout);
		// Fills the text before any TextWatcher is attached, so this initial setText does not echo
		// back into the domain or trigger clearKeys.
		String inKey =MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr);
		setValueFromDomain(inKey, lookupEditText, domUtils);

		// getValueForKey returns the field's mapModalKey when no "required" attribute exists, so
		// the asterisk shows only for an explicit Y.
		if(getValueForKey("required") != null && getValueForKey("required").equalsIgnoreCase("Y")){
			iscompulsoryText.setVisibility(View.VISIBLE);
		}else{
			iscompulsoryText.setVisibility(View.GONE);
		}
		// The info icon is shown only for a non-empty infoLinkType; its click handler below
		// dispatches on that value.
		if(MZDomainUtils.getValueFrmAttrs("infoLinkType", attrArr) != null && MZDomainUtils.getValueFrmAttrs("infoLinkType", attrArr).length() > 0){
			mzlookup_show_info_icon.setVisibility(View.VISIBLE);
		}else{
			mzlookup_show_info_icon.setVisibility(View.GONE);
		}

		// Switches the keyboard to a Done key, which the editor action listener below handles as a
		// commit.
		if (enableKeyBoardActionDone != null && enableKeyBoardActionDone.equalsIgnoreCase("Y")) {

			lookupEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			lookupEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}

		// Opens a detail screen for the current text; nothing happens for empty text or for an
		// infoLinkType other than the four handled values.
		mzlookup_show_info_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(MZDomainUtils.getValueFrmAttrs("infoLinkType", attrArr) != null && lookupEditText.getText().toString().trim().length() > 0){
					{                       
						if(MZDomainUtils.getValueFrmAttrs("infoLinkType", attrArr).equalsIgnoreCase("PRODUCT360")){
							launchProduct360(lookupEditText.getText().toString().trim());
						}else if(MZDomainUtils.getValueFrmAttrs("infoLinkType", attrArr).equalsIgnoreCase("PRODUCTINFO")){
							// PRODUCTINFO passes the tenant code read from the domain path
							// serviceEntityRequest[0].tenantCode along with the typed model.
							launchProductInfo(domUtils.getValue("serviceEntityRequest[0].tenantCode"),lookupEditText.getText().toString().trim());
						}else if(MZDomainUtils.getValueFrmAttrs("infoLinkType", attrArr).equalsIgnoreCase("CUSTOMER360")){
							// CUSTOMER360 reads the customer id from the domain key named by
							// infoParamKey; without that attribute only an error is logged.
							if(MZDomainUtils.getValueFrmAttrs("infoParamKey", attrArr) != null && !MZDomainUtils.getValueFrmAttrs("infoParamKey", attrArr).isEmpty()){
								launchCustomer360(domUtils.getValue(MZDomainUtils.getValueFrmAttrs("infoParamKey", attrArr)),lookupEditText.getText().toString().trim());
							}else {
								Log.e("META_ERROR", "Attribute with name 'infoLinkType' is missing in field attributes");
							}
						}else if(MZDomainUtils.getValueFrmAttrs("infoLinkType", attrArr).equalsIgnoreCase("PARTINFO")){
							launchPartInfo(lookupEditText.getText().toString().trim());
						}
					}
				}

			}
		});


		// The tooltip text is the localized description of the label code, shown anchored to the
		// parent of the outline layout.
		mzlookup_lable_info_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new MZSnackbar().showToolTip(mzContext,(View) lookup_outline_view.getParent(), LocalizationHelper.getInstance().getLabelDescription(fieldObj.getLabel().getCode()));
			}
		});

		// lookupName selects which stored definition drives the search; when it is absent both
		// definition fields stay null and the icon search sends an empty entity name.
		lookupName = MZDomainUtils.getValueFrmAttrs("lookupName", fieldObj.getAttrs());

		// Single lookup: the stored definition map is read from the offline database under the
		// sub-business meta storage name plus "_LOOKUP_DEFN" and parsed with Gson.
		if((lookupName != null) && !isMultiTabLookup){

			String metaJSON = new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_LOOKUP_DEFN");
			Type storageType = new TypeToken<HashMap<String,LookupDefn>>(){}.getType();
			HashMap<String, LookupDefn> lookupDefnMap  = getGson().fromJson(metaJSON, storageType);
			// A missing map or a missing entry aborts getView with UIException; on success the
			// placeholders in the definition are replaced for this row.
			if(lookupDefnMap != null && lookupDefnMap.containsKey(lookupName)){
				lookupDefnObj = lookupDefnMap.get(lookupName);
				lookupDefnObj = updateLookupDefnWithIndexes(lookupDefnObj);
			}else{
				throw new UIException("LookupDefnMap cannot be null for lookUpName :" +MZDomainUtils.getValueFrmAttrs("lookUpName", attrArr));
			}
		}else if((lookupName != null) && isMultiTabLookup){

			// Multi-tab lookup: a list of definitions per name under "_MULTI_LOOKUP_DEFN"; a
			// missing entry is only logged, leaving multiLookupDefnList null.
			String metaJSON = new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_MULTI_LOOKUP_DEFN");
			Type storageType = new TypeToken<HashMap<String, ArrayList<LookupDefn>>>(){}.getType();
			HashMap<String, ArrayList<LookupDefn>> multiLookupDefnMap = getGson().fromJson(metaJSON, storageType);

			// The lookup name is trimmed for the multi-tab map but used as is for the single map.
			if (multiLookupDefnMap != null && multiLookupDefnMap.get(lookupName.trim()) != null) {
				multiLookupDefnList  = multiLookupDefnMap.get(lookupName.trim());
				ArrayList<LookupDefn> multiLookupDefnListUpdated  = new ArrayList<>();
				for (LookupDefn lookupDefn : multiLookupDefnList) {
					multiLookupDefnListUpdated.add(updateLookupDefnWithIndexes(lookupDefn));
				}
				multiLookupDefnList = multiLookupDefnListUpdated;
			} else {
				Log.e("Error : ", "multiLookupDefnMap - cannot be null");
			}
		}

		// Label precedence: code and intl give a localized string with the intl text as fallback;
		// intl alone gives its first display value; a code alone is localized with the code itself
		// as fallback.
		if (fieldObj.getLabel().getIntl() != null && ( fieldObj.getLabel().getCode() != null)) {
			lableText.setText(LocalizationHelper.getInstance().getLocaleString(fieldObj.getLabel().getCode(),MZDomainUtils.getDispValue(fieldObj.getLabel().getIntl(),0),mzlookup_lable_info_icon));
		} else if (fieldObj.getLabel().getIntl() != null) {
			if (fieldObj.getLabel().getCode() == null) {
				lableText.setText(MZDomainUtils.getDispValue(fieldObj.getLabel().getIntl(),0));
			}
		} else if (fieldObj.getLabel().getCode() != null) {
			lableText.setText(LocalizationHelper.getInstance().getLocaleString(fieldObj.getLabel().getCode(),fieldObj.getLabel().getCode(),mzlookup_lable_info_icon));
		}

		mzlookup_ttf_clear_icon = (TextView) inflatedView .findViewById(com.selvimex.androidutils.R.id.mzlookup_ttf_clear_icon);
		mzlookup_ttf_search_icon = (TextView) inflatedView .findViewById(com.selvimex.androidutils.R.id.mzlookup_ttf_search_icon);

		mzlookup_ttf_scan_icon = (TextView) inflatedView .findViewById(com.selvimex.androidutils.R.id.mzlookup_ttf_scan_icon);

		mzlookup_ttf_clear_icon.setTypeface(typeface);
		mzlookup_ttf_search_icon.setTypeface(typeface);
		mzlookup_ttf_scan_icon.setTypeface(typeface);

		// Registers this view as the activity's curLookupView and starts the camera scanner; the
		// barcode comes back through onActivityResult with SCANNER_REQUEST_CODE.
		mzlookup_ttf_scan_icon.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {

				if(mzContext instanceof MZBaseDyActivity){
					((MZBaseDyActivity) mzContext).curLookupView = MZLookupView.this;
				}

				Intent intent = new Intent(mzContext,CameraTestActivity.class);
				mzContext.startActivityForResult(intent,Constants.SCANNER_REQUEST_CODE);
			}
		});

		// Clears only a non-empty field; setText("") fires the TextWatcher below synchronously, so
		// performClearKeys and the domain write for the empty value have already run before the
		// code after it.
		mzlookup_ttf_clear_icon.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {

				if(lookupEditText.getText() != null && lookupEditText.getText().toString() != null
						&&!lookupEditText.getText().toString().trim().isEmpty()){
					// Everything after this point sees the empty text, so the mapModalKey write
					// below stores "".
					lookupEditText.setText("");

					try {
						boolean isClearKeysExist = false;

						// clearKeys is a comma-separated list of domain keys to blank; entries are
						// not trimmed, so "a, b" yields " b" as the second key.
						String clearKeys = MZDomainUtils.getValueFrmAttrs("clearKeys", attrArr);
						if (clearKeys != null && !clearKeys.trim().isEmpty()) {
							String[] clearKeyarr = null;
							if (clearKeys.contains(",")) {
								// A single key without commas is wrapped in a one-element array so
								// one loop serves both cases.
								clearKeyarr = clearKeys.split(",");
							} else {
								clearKeyarr = new String[]{clearKeys};
							}

							if (clearKeyarr != null && clearKeyarr.length > 0) {
								for(int clearKeyCount = 0; clearKeyCount < clearKeyarr.length; clearKeyCount++) {

									((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(clearKeyarr[clearKeyCount], "", new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
								}
							}
							isClearKeysExist = true;

						} else {
							isClearKeysExist = false;
						}

						((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr), lookupEditText.getText().toString(),new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject).toString();
						// Pushes the rewritten JSON string into domUtils so its reads match the
						// activity's copy.
						domUtils.setDomainObjectAndUpdate(((MZBaseDyActivity) mzContext).domObjJSonString);
						// For a single lookup any configured service reacts to the cleared value
						// and refreshes the UI itself; the UI is refreshed here only when neither
						// onSelection nor action exists and clearKeys were configured.
						if (lookupDefnObj != null && !isMultiTabLookup) {
							if (lookupDefnObj.getOnSelection() != null) {
								performOnSelection(lookupDefnObj.getOnSelection());
							}
							if (lookupDefnObj.getAction() != null) {
								performAction(lookupDefnObj.getAction());
							}
							if ((lookupDefnObj.getOnSelection() == null)
									&& (lookupDefnObj.getAction() == null)
									&& isClearKeysExist) {
								if (mzContext instanceof MZBaseDyActivity) {
									((MZBaseDyActivity) mzContext).updateUI();
								}
								if (mzContext instanceof MZBaseDyActivity) {
									if (((MZBaseDyActivity) mzContext).showingFieldGroupDialog != null) {
										((MZBaseDyActivity) mzContext).showingFieldGroupDialog.invalidateViews(domUtils);
									}

									if (((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog != null) {

										((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog.invalidateViews(domUtils);
									}
								}
							}
						} else if (isMultiTabLookup && (multiLookupDefnList != null)
								&& isClearKeysExist) {
							if (mzContext instanceof MZBaseDyActivity) {
								((MZBaseDyActivity) mzContext).updateUI();
							}
							if (mzContext instanceof MZBaseDyActivity) {
								if (((MZBaseDyActivity) mzContext).showingFieldGroupDialog != null) {
									((MZBaseDyActivity) mzContext).showingFieldGroupDialog.invalidateViews(domUtils);
								}
								if (((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog != null) {
									((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog.invalidateViews(domUtils);
								}
							}
						}

					} catch (Exception e) {

						// Any failure ends the clear sequence at that point; keys already written
						// stay in the activity's JSON.
						e.printStackTrace();
					}
				}
			}
		});

		mzlookup_ttf_search_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleLookupIconClick();
			}
		});

		// Consumes the keyboard Search and Done actions and returns false for every other action
		// so default handling still applies.
		lookupEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// The search action hides the keyboard and runs the same search as the icon.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					CommonUtilities.hideSoftKeyboard(mzContext);
					handleLookupIconClick();
					return true;
				}
				else if (actionId == EditorInfo.IME_ACTION_DONE) {

					// Done commits the text: dependent keys are blanked first, then the trimmed
					// text and saveStatus "unsaved" are written, and the selection service is
					// called for single lookups; the UI is not refreshed here.
					try {

						CommonUtilities.hideSoftKeyboard(mzContext);

						performClearKeys();

						((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr), lookupEditText.getText().toString().trim(),new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject).toString();
						((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON("saveStatus", "unsaved", new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();

						if (lookupDefnObj != null && !isMultiTabLookup) {
							if (lookupDefnObj.getOnSelection() != null) {
								performOnSelection(lookupDefnObj.getOnSelection());
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return true;
				}
				return false;
			}
		});


		// Delayed listener: called after the typing pause set by autoSearchDelay, it does the
		// heavier work (clearing keys, service calls, UI refresh) while the plain TextWatcher
		// below writes the raw text on every keystroke.
		EditTextWatcher editTexWatcher = new EditTextWatcher(mzContext, lookupEditText, new EditTextChangeListener() {
			
			@Override
			public void OnEditTextChanged(String currentValue) {

				boolean isClearKeysExist = false;
				try {
					// An empty value blanks clearKeys here only when autoServiceCallExist is
					// absent or not Y; with Y the clearing happens through the service branch
					// further down.
					if((currentValue == null || currentValue.length() <= 0) && ((MZDomainUtils.getValueFrmAttrs("autoServiceCallExist", attrArr) == null) || (MZDomainUtils.getValueFrmAttrs("autoServiceCallExist", attrArr) != null) && !MZDomainUtils.getValueFrmAttrs("autoServiceCallExist", attrArr).equalsIgnoreCase("Y"))){
						String clearKeys = MZDomainUtils.getValueFrmAttrs("clearKeys", attrArr);

						if(clearKeys != null && !clearKeys.trim().isEmpty()){
							boolean isKeysCleared = false;
							String[] clearKeyarr = null;
							if(clearKeys.contains(",")) {
								clearKeyarr = clearKeys.split(",");
							}else {
								clearKeyarr = new String[]{clearKeys};
							}

							if(clearKeyarr != null && clearKeyarr.length > 0) {

								for(int clearKeyCount=0; clearKeyCount < clearKeyarr.length; clearKeyCount++) {

									 try {

										// Keys ending in "id" or "Id" are reset to a null long;
										// other keys are set to "" only when
										// MZDomainUtils.getJSType reports 99 for their current
										// value, and are otherwise left unchanged.
										if (clearKeyarr[clearKeyCount].endsWith("id") || clearKeyarr[clearKeyCount].endsWith("Id")) {

											((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.reSetLongValueAndRetUpdateJSON(clearKeyarr[clearKeyCount], null, new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();

										} else if (MZDomainUtils.getJSType(domUtils.getValue(clearKeyarr[clearKeyCount])) == 99) {

											((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(clearKeyarr[clearKeyCount], "", new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
										}
										// Set for every key whose step did not throw, even when
										// neither branch wrote anything, so the reload below still
										// runs.
										isKeysCleared = true;
									} catch (Exception e) {
										 e.printStackTrace();
									}
								}

							}else {
								isKeysCleared = false;
							}

							// Rebuilds the container and refreshes an open field-group dialog only
							// when it is showing and its current group is known.
							if (isKeysCleared) {
								mzDynamicViewContainer.reloadUI();

								if (((MZBaseDyActivity) mzContext).showingFieldGroupDialog != null
										&& ((MZBaseDyActivity) mzContext).curFieldGrp != null
										&& ((MZBaseDyActivity) mzContext).showingFieldGroupDialog.dialog.isShowing()) {
									((MZBaseDyActivity) mzContext).showingFieldGroupDialog.updateDetailsDialog(domUtils,
											((MZBaseDyActivity) mzContext).curFieldGrp);
								}

								if (((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog != null
										&& ((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog.fgDialog != null
										&& ((MZBaseDyActivity) mzContext).curFGFieldGrp != null
										&& ((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog.fgDialog.isShowing()) {
									((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog.updateDetailsDialog(domUtils,
											((MZBaseDyActivity) mzContext).curFGFieldGrp);
								}
							}
						}
					}

					// Normalizes null to "" so the equalsIgnoreCase comparisons below cannot fail
					// on it.
					if (prevSerialValue == null) {
						prevSerialValue = "";
					}
					// With autoServiceCallExist Y, a text that differs from prevSerialValue and an
					// onSelection definition, dependent keys are cleared and the selection service
					// is forced. Example: domain "AB", user types "C"; the TextWatcher stores
					// prevSerialValue "AB", so "ABC" differs and the service runs.
					if(currentValue != null){

						//This is for resetting the edit text values
						if((MZDomainUtils.getValueFrmAttrs("autoServiceCallExist", attrArr) != null) && MZDomainUtils.getValueFrmAttrs("autoServiceCallExist", attrArr).equalsIgnoreCase("Y")
								&& (!prevSerialValue.equalsIgnoreCase(lookupEditText.getText().toString())) && (lookupDefnObj != null)
								&& (lookupDefnObj.getOnSelection() != null) ) {
							performClearKeys();
							isClearKeysExist = true;
						} else if(mzContext instanceof MZBaseDyActivity && (MZDomainUtils.getValueFrmAttrs("parentSerialMapModalKey", attrArr) != null) && (lookupDefnObj != null) && (lookupDefnObj.getOnSelection() == null)) {

							if((prevSerialValue.equalsIgnoreCase(lookupEditText.getText().toString()))){

							}
						}

						((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr), currentValue ,new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject).toString();
						
						// Marks the record unsaved only when the field started empty and its
						// editability comes from a formula.
						if (!hasValueInDomain && hasEditableCondition) {
							((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON("saveStatus", "unsaved", new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();

						}
						updateUI();

						// The selection service runs for single lookups when clearing was forced
						// above or serviceCallReq is Y.
						if ((isClearKeysExist || ((MZDomainUtils.getValueFrmAttrs("serviceCallReq", attrArr) != null) && MZDomainUtils.getValueFrmAttrs("serviceCallReq", attrArr).equalsIgnoreCase("Y")))
								&& ((lookupDefnObj != null) && !isMultiTabLookup) && (lookupDefnObj.getOnSelection() != null)) {
							performOnSelection(lookupDefnObj.getOnSelection());
						}

					}
				} catch (JSONException e) {
					Log.e(MZLookupView.class.getName(), " - MZLookupView Err in onTextChanged");
					e.printStackTrace();
				}
				// Set after every delayed change, including when the JSON update threw.
				isDirty = true;
				// Rebuilds domUtils from the activity's string so later reads in this view see the
				// value just written.
				domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);

				Log.e("SETVALUE AFTER", "MZLookupView  key : " + MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr) + " # value : " + domUtils.getValue(MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr)));
			}
		}, autoSearchDelay, false);
		
		// Runs on every keystroke, before the delayed listener, and writes the untrimmed text
		// straight into the domain.
		lookupEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Blank text, spaces only included, blanks the dependent clearKeys at once.
				if(s != null && s.toString().trim().length() < 1){
					performClearKeys();
				}

				if(s != null){
					// Read before the write below, so prevSerialValue holds the domain value from
					// before this keystroke.
					prevSerialValue = MZDomainUtils.getValueForKey(MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr), ((MZBaseDyActivity) mzContext).domObjJSonString);
					try {
						domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
						((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr), s.toString() ,new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject).toString();

						// In view mode the clear icon is hidden again after each change, in case
						// the clear watcher showed it.
						if (mzContext instanceof MZBaseDyActivity && ((MZBaseDyActivity) mzContext).MODE == Constants.VIEW_MODE_CONSTATNT) {
							mzlookup_ttf_clear_icon.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						Log.e(MZLookupView.class.getName(), " - MZLookupView Err in onTextChanged");
						e.printStackTrace();
					}
				}
			}
		});
		
		// Hands the edit text and clear icon to the shared EditTextClearWatcher with the icon
		// font.
		EditTextClearWatcher clearWatcher = EditTextClearWatcher.getInstance();
		clearWatcher.clearEditTextWithButton(lookupEditText, mzlookup_ttf_clear_icon, typeface);

		MZStyleUtils.loadLookUpStytle(iscompulsoryText,lableText,lookupEditText,mzlookup_ttf_search_icon,typeface);
		// Offsets the layout ids so several lookup fields in one hierarchy get distinct ids; an id
		// of 100 with offset 5 becomes 105.
		lookupEditText.setId(lookupEditText.getId()+viewID_Offset);
		lableText .setId(lableText.getId()+viewID_Offset);
		mzlookup_ttf_search_icon.setId(mzlookup_ttf_search_icon.getId()+viewID_Offset);
		iscompulsoryText.setId(iscompulsoryText.getId()+viewID_Offset);

		// View mode makes the field read-only: text and search disabled, search hidden, clear icon
		// invisible, grey background, no asterisk.
		if(mzContext instanceof MZBaseDyActivity){
			if(((MZBaseDyActivity) mzContext).MODE == Constants.VIEW_MODE_CONSTATNT){

				lookupEditText.setEnabled(false);
				lookupEditText.setHint("");

				mzlookup_ttf_search_icon.setEnabled(false);
				mzlookup_ttf_search_icon.setVisibility(View.GONE);

				mzlookup_ttf_clear_icon.setVisibility(View.INVISIBLE);
				lookUpValueLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);

				iscompulsoryText.setVisibility(View.GONE);
			}else{

				lookupEditText.setEnabled(true);
				mzlookup_ttf_search_icon.setEnabled(true);
				mzlookup_ttf_search_icon.setVisibility(View.VISIBLE);
				lookUpValueLayout.setBackgroundResource(R.drawable.grey_border_trans);

			}
		}

		if (fieldObj.getIsValid()!= null){
			if (fieldObj.getIsValid().equalsIgnoreCase("N")){
			}
		}

		// Tapping the error icon toggles the error message text.
		mz_lookup_error_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(lookup_error_msg.getVisibility()== View.VISIBLE){
					lookup_error_msg.setVisibility(View.GONE);
				}else{
					lookup_error_msg.setVisibility(View.VISIBLE);
				}
			}
		});

		// The scan icon appears only for SearchAndScan fields outside view mode; showOnlyScan then
		// hides the search icon.
		if(fieldObj.getType().equalsIgnoreCase("SearchAndScan")){
			if(mzContext instanceof MZBaseDyActivity){
			    if(((MZBaseDyActivity) mzContext).MODE == Constants.VIEW_MODE_CONSTATNT){

					mzlookup_ttf_scan_icon.setVisibility(View.GONE);
			    }else{

					if(showOnlyScan){
						mzlookup_ttf_scan_icon.setVisibility(View.VISIBLE);
						mzlookup_ttf_search_icon.setVisibility(View.GONE);
					}else{
						mzlookup_ttf_scan_icon.setVisibility(View.VISIBLE);
						mzlookup_ttf_search_icon.setVisibility(View.VISIBLE);
					}
			    }
			}

		}else{

			mzlookup_ttf_scan_icon.setVisibility(View.GONE);
		}

		MZMetaAttrs editableAttr = (MZDomainUtils.getAttrFromList("editable", attrArr));

		// A field bound to the same key as parentSerialMapModalKey is locked while the activity's
		// isISN2Exist flag is set; performOnSelection sets that flag when the response holds a
		// parent serial.
		if ((MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr) != null) && (MZDomainUtils.getValueFrmAttrs("parentSerialMapModalKey", attrArr) != null) && MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr).equalsIgnoreCase(MZDomainUtils.getValueFrmAttrs("parentSerialMapModalKey", attrArr))) {

			if (mzContext instanceof MZBaseDyActivity) {

				if (((MZBaseDyActivity) mzContext).isISN2Exist) {

					lookupEditText.setEnabled(false);
					lookupEditText.setHint("");

					mzlookup_ttf_search_icon.setEnabled(false);
					mzlookup_ttf_search_icon.setVisibility(View.GONE);

					mzlookup_ttf_clear_icon.setVisibility(View.INVISIBLE);
					lookUpValueLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
					if(fieldObj.getType().equalsIgnoreCase("SearchAndScan")){

						mzlookup_ttf_scan_icon.setVisibility(View.GONE);
					}
				}
			}
		}

		// Same lock for the field bound to originalSerialMapModalKey, driven by isISN3Exist.
		if ((MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr) != null) && (MZDomainUtils.getValueFrmAttrs("originalSerialMapModalKey", attrArr) != null) && MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr).equalsIgnoreCase(MZDomainUtils.getValueFrmAttrs("originalSerialMapModalKey", attrArr))) {

			if (mzContext instanceof MZBaseDyActivity) {

				if (((MZBaseDyActivity) mzContext).isISN3Exist) {

					lookupEditText.setEnabled(false);
					lookupEditText.setHint("");

					mzlookup_ttf_search_icon.setEnabled(false);
					mzlookup_ttf_search_icon.setVisibility(View.GONE);

					mzlookup_ttf_clear_icon.setVisibility(View.INVISIBLE);
					lookUpValueLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
					if(fieldObj.getType().equalsIgnoreCase("SearchAndScan")){

						mzlookup_ttf_scan_icon.setVisibility(View.GONE);
					}
				}
			}
		}

		// Read once here and captured by the formula callback below.
		MZMetaAttrs forceEditable = (MZDomainUtils.getAttrFromList("forceEditable", attrArr));


		// An editable attribute with a value drives the enabled state; with a formula the result
		// arrives asynchronously through EvalListener, so the state set here can change after
		// getView returns.
		if((editableAttr != null) && (editableAttr.getValue() != null)){

			if((editableAttr.getFormula() != null) && !editableAttr.getFormula().isEmpty()){

				if(editableAttr.getValue().equalsIgnoreCase("Y")){
					// Editable Y with a formula: "true" unlocks the field only when forceEditable
					// is also Y, restoring icons by field type; "false" enables text unless the
					// activity's disableField is set, in which case the field is locked.
					EvalListener evalListener = new EvalListener() {
						@Override
						public void onResult(String messageString) {

							Log.e("ON_RES", messageString);
							if ((messageString != null) && messageString.equalsIgnoreCase("true")) {

								// Shows the scan icon and hides search first, then the type check
								// below sets the final icon pair: both for SearchAndScan (search
								// hidden again for showOnlyScan), search only for "lookup".
								if (forceEditable != null && (forceEditable.getValue() != null) && forceEditable.getValue().equalsIgnoreCase("Y")) {
									lookupEditText.setEnabled(true);
									mzlookup_ttf_search_icon.setEnabled(true);
									mzlookup_ttf_search_icon.setVisibility(View.GONE);
									mzlookup_ttf_scan_icon.setVisibility(View.VISIBLE);
									lookUpValueLayout.setBackgroundResource(R.drawable.grey_border_trans);

									if(fieldObj.getType().equalsIgnoreCase("SearchAndScan")){

										mzlookup_ttf_scan_icon.setVisibility(View.VISIBLE);
										mzlookup_ttf_search_icon.setVisibility(View.VISIBLE);

										if(showOnlyScan){
											mzlookup_ttf_search_icon.setVisibility(View.GONE);
										}

									}else if(fieldObj.getType().equalsIgnoreCase("lookup")){
										mzlookup_ttf_search_icon.setVisibility(View.VISIBLE);
										mzlookup_ttf_scan_icon.setVisibility(View.GONE);
									}
								}

							} else if ((messageString != null) && messageString.equalsIgnoreCase("false")) {

								// disableField is read from the activity when the result arrives,
								// not when getView ran.
								if (!((MZBaseDyActivity) mzContext).disableField) {
									lookupEditText.setEnabled(true);
								} else {

									lookupEditText.setEnabled(false);
									lookupEditText.setHint("");

									mzlookup_ttf_search_icon.setEnabled(false);
									mzlookup_ttf_search_icon.setVisibility(View.GONE);

									mzlookup_ttf_clear_icon.setVisibility(View.INVISIBLE);
									lookUpValueLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
									if(fieldObj.getType().equalsIgnoreCase("SearchAndScan")){

										mzlookup_ttf_scan_icon.setVisibility(View.GONE);
									}
								}
							}
						}

						@Override
						public void onError(String errMsg) {
							Log.e("ON_ERR", errMsg);
						}
					};

					domUtils.evalJSFormula(mzContext, editableAttr.getFormula().trim(), evalListener);


				}else if(editableAttr.getValue().equalsIgnoreCase("N")){
					// Editable N with a formula applies the same rule to every outcome, "true",
					// any other result and an error: enabled unless disableField is set, otherwise
					// fully locked.
					EvalListener evalListener = new EvalListener() {
						@Override
						public void onResult(String messageString) {

							Log.e("ON_RES", messageString);
							if ((messageString != null) && messageString.equalsIgnoreCase("true")) {

								if (!((MZBaseDyActivity) mzContext).disableField) {
									lookupEditText.setEnabled(true);
								} else {

									lookupEditText.setEnabled(false);
									lookupEditText.setHint("");

									mzlookup_ttf_search_icon.setEnabled(false);
									mzlookup_ttf_search_icon.setVisibility(View.GONE);

									mzlookup_ttf_clear_icon.setVisibility(View.INVISIBLE);
									lookUpValueLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
									if(fieldObj.getType().equalsIgnoreCase("SearchAndScan")){

										mzlookup_ttf_scan_icon.setVisibility(View.GONE);
									}
								}

							} else if ((messageString == null) || !messageString.equalsIgnoreCase("false")) {

								if (!((MZBaseDyActivity) mzContext).disableField) {
									lookupEditText.setEnabled(true);
								} else {

									lookupEditText.setEnabled(false);
									lookupEditText.setHint("");

									mzlookup_ttf_search_icon.setEnabled(false);
									mzlookup_ttf_search_icon.setVisibility(View.GONE);

									mzlookup_ttf_clear_icon.setVisibility(View.INVISIBLE);
									lookUpValueLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
									if(fieldObj.getType().equalsIgnoreCase("SearchAndScan")){

										mzlookup_ttf_scan_icon.setVisibility(View.GONE);
									}
								}
							}
						}

						// An evaluation error falls back to the same disableField rule as the
						// results.
						@Override
						public void onError(String errMsg) {

							Log.e("ON_ERR", errMsg);
							if (!((MZBaseDyActivity) mzContext).disableField) {
								lookupEditText.setEnabled(true);
							} else {

								lookupEditText.setEnabled(false);
								lookupEditText.setHint("");

								mzlookup_ttf_search_icon.setEnabled(false);
								mzlookup_ttf_search_icon.setVisibility(View.GONE);

								mzlookup_ttf_clear_icon.setVisibility(View.INVISIBLE);
								lookUpValueLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
								if(fieldObj.getType().equalsIgnoreCase("SearchAndScan")){

									mzlookup_ttf_scan_icon.setVisibility(View.GONE);
								}
							}
						}
					};
					domUtils.evalJSFormula(mzContext, editableAttr.getFormula().trim(), evalListener);
				}

			}else {
				// Without a formula, Y changes nothing and N applies the disableField rule
				// immediately.
				if (editableAttr.getValue().equalsIgnoreCase("Y")) {

				} else if (editableAttr.getValue().equalsIgnoreCase("N")) {

					if (!((MZBaseDyActivity) mzContext).disableField) {
						lookupEditText.setEnabled(true);
					} else {

						lookupEditText.setEnabled(false);
						lookupEditText.setHint("");

						mzlookup_ttf_search_icon.setEnabled(false);
						mzlookup_ttf_search_icon.setVisibility(View.GONE);

						mzlookup_ttf_clear_icon.setVisibility(View.INVISIBLE);
						lookUpValueLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
						if(fieldObj.getType().equalsIgnoreCase("SearchAndScan")){

							mzlookup_ttf_scan_icon.setVisibility(View.GONE);
						}
					}
				}
			}
		}

		// Runs before the check below so that a runtime-disable override made by setErrorMessage
		// is already reflected in disableField.
		setErrorMessage();

		String formula = MZDomainUtils.getValueFrmAttrs("formula", attrArr);
		// Enables the text box whenever the activity's disableField is false.
		if (!((MZBaseDyActivity) mzContext).disableField) {
			lookupEditText.setEnabled(true);
		}

		// disableTextEdit Y disables typing and greys the text box itself, after all other rules.
		if((MZDomainUtils.getValueFrmAttrs("disableTextEdit", attrArr) != null) && MZDomainUtils.getValueFrmAttrs("disableTextEdit", attrArr).equalsIgnoreCase("Y")){
			lookupEditText.setEnabled(false);
			lookupEditText.setHint("");
			lookupEditText.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
		}

		// Scan-only fields accept typed text too, and the Done key routes through the editor
		// action commit path.
		if(showOnlyScan){
			lookupEditText.setHint("Enter or Scan");
			lookupEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			lookupEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}

		return inflatedView;
	}

	/**
	 * Refreshes the activity, then each open field-group dialog only if it is showing and has a
	 * current group.
	 */
	private void updateUI() {
		((MZBaseDyActivity) mzContext).updateUI();

		if (((MZBaseDyActivity) mzContext).showingFieldGroupDialog != null 
				&& ((MZBaseDyActivity) mzContext).curFieldGrp != null 
				&& ((MZBaseDyActivity) mzContext).showingFieldGroupDialog.dialog.isShowing()) {
			((MZBaseDyActivity) mzContext).showingFieldGroupDialog.updateDetailsDialog(domUtils,
					((MZBaseDyActivity) mzContext).curFieldGrp);
		}

		if (((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog != null 
				&& ((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog.fgDialog != null
				&& ((MZBaseDyActivity) mzContext).curFGFieldGrp != null 
				&& ((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog.fgDialog.isShowing()) {
			((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog.updateDetailsDialog(domUtils,
					((MZBaseDyActivity) mzContext).curFGFieldGrp);
		}
	}

	/**
	 * Blanks every key listed in clearKeys according to its current type: keys holding a JSON
	 * object get {}, all others "".
	 */
	private void performClearKeys() {

		String clearKeys = MZDomainUtils.getValueFrmAttrs("clearKeys", attrArr);

		// Example: clearKeys "customer,serialNo" with customer holding an object turns customer
		// into {} and serialNo into "".
		if(clearKeys != null && !clearKeys.trim().isEmpty()){
			String[] clearKeyarr = null;
			if(clearKeys.contains(",")) {
				clearKeyarr = clearKeys.split(",");
			}else {
				clearKeyarr = new String[]{clearKeys};
			}

			if(clearKeyarr != null && clearKeyarr.length > 0) {

				for(int clearKeyCount=0; clearKeyCount < clearKeyarr.length; clearKeyCount++) {

					// Each key has its own try, so a failure on one key does not stop the rest.
					try {
						domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);

						// domUtils is rebuilt from the activity's string before each key so the
						// type check sees earlier writes in this loop.
						if (domUtils.getJSONValue(clearKeyarr[clearKeyCount]) != null) {
							((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(clearKeyarr[clearKeyCount], new JSONObject(), new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
						} else {

							((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(clearKeyarr[clearKeyCount], "", new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}


	/**
	 * Opens the customer view through SBNavUtils with the id and the typed reference.
	 */
	private void launchCustomer360(String customerId,String customerRef){

		SBNavUtils sbNavUtils = new SBNavUtils() ;
		Bundle regViewExtras = new Bundle();
		// String.valueOf turns a null id into the text "null".
		regViewExtras.putString("CUSTOMER_ID", String.valueOf(customerId));
		regViewExtras.putString("CUSTOMER_REF", customerRef);
		sbNavUtils.openCustomer360View(mzContext, regViewExtras);
	}



	/**
	 * Posts a ProductSerial holding only the typed serial; on success the items go to
	 * setProductSerialObj, otherwise the app messages are shown in a dialog.
	 */
	private void launchProduct360(String serialNumber){

		ProductSerial registration = new ProductSerial();
		registration.setSerialNumber(serialNumber);

		AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {

			@Override
			public void OnTaskStarted() {

			}										

			@Override
			public void OnTaskInProgress(int progress) {

			}										

			@Override
			public void OnTaskCompleted(MizeResponse asyncResponse) {

				try {

					if (asyncResponse != null && asyncResponse.getMeta() != null) {
						Gson gson = getGson();
						if (asyncResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

							// Items are re-serialized to a JSON array string for
							// setProductSerialObj.
							if (asyncResponse.getItems() != null) {
								String fetchedProdSerialObj = gson.toJson(asyncResponse.getItems());
								setProductSerialObj(fetchedProdSerialObj);
							}
						} else {
							// Each message's short description is followed by a newline; the loop
							// expects getAppMessages to be non-null, and any exception here is
							// caught below.
							String msg = "";
							for (int i = 0; i < asyncResponse.getMeta().getAppMessages().size(); i++) {
								msg = msg + asyncResponse.getMeta().getAppMessages().get(i).getShortDesc() + "\n";
							}
							CommonUtilities.getInstance().showDialog(mzContext, "",
									"Failed to Save", msg, "OK");
						}

					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		};

		// The serial object is sent as JSON under registrationObj.
		String registrationObj = getGson().toJson(registration);
		
		Bundle serviceBundle = new Bundle();
		serviceBundle.putString("registrationObj", registrationObj);

		ProductInformationServiccePolicyAsyncTaskPost asyncTask = new ProductInformationServiccePolicyAsyncTaskPost(mzContext, serviceBundle, asyncTaskListener);
		asyncTask.executeOnExecutor(AsyncTaskManager.THREAD_POOL, new Void[0]);
	}

	/**
	 * Uses only the first array element; a missing serial number, a missing id or an id of 0 or
	 * less shows a no-results dialog, otherwise the product information screen opens.
	 */
	private void setProductSerialObj(String prodSerialString){

		try {

			JSONArray jsonArray = new JSONArray(prodSerialString);
			JSONObject prodSerialJson  = null;

			if(jsonArray.length() > 0){
				// An empty array does nothing, with no dialog.
				prodSerialJson = jsonArray.getJSONObject(0);

				if(prodSerialJson != null){

					ProductSerial  prodSerialObj = getGson().fromJson(prodSerialJson.toString(), ProductSerial.class);
					ProductRegistration registration = getGson().fromJson(prodSerialJson.toString(), ProductRegistration.class);
					// Example: an id of 0 counts as not found even when a serial number is
					// present.
					if (prodSerialObj == null || prodSerialObj.getSerialNumber() == null|| prodSerialObj.getId() == null
							||prodSerialObj.getId() <= 0 ) {

						CommonUtilities.getInstance().showDialog(mzContext, null,
								mzContext.getString(R.string.REGISTRATION_INFO),
								mzContext.getString(R.string.STRING_NO_RESULTS_FOUND), mzContext.getString(R.string.REGISTRATION_OK));
					}else{
						Bundle prodBundle = new Bundle();
						prodBundle.putString("productNumber", "");
						prodBundle.putString("recordStatus", prodSerialObj.getStatusCode());
						prodBundle.putInt("tabIndex", 1);
						prodBundle.putString("Serial", prodSerialObj.getSerialNumber());
						prodBundle.putString("PROD_SERIAL_OBJ", getGson().toJson(prodSerialObj));
						prodBundle.putBoolean("isFromSO",true);
						String intentActivity = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_PRODUCT_INFORMATION_VIEW");
						Intent intentPInfo = new Intent(intentActivity);
						// The screen's action comes from the intent property
						// ACTIVITY_PRODUCT_INFORMATION_VIEW, and setPackage limits resolution to
						// this app.
						intentPInfo.setPackage(mzContext.getPackageName());
						intentPInfo.putExtra("regViewBundle", prodBundle);
						mzContext.startActivity(intentPInfo);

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
	 * Fetches product information for the typed model and tenant; on success the first item opens
	 * the details screen as JSON_STRING, and any other outcome shows nothing.
	 */
	private void launchProductInfo(String tenantCode, String model){

		AsyncTaskListener asyncTaskListener =new AsyncTaskListener() {
			
			@Override
			public void OnTaskStarted() {
				
			}
			
			@Override
			public void OnTaskInProgress(int progress) {
				
			}
			
			@Override
			public void OnTaskCompleted(MizeResponse asyncResponse) {

				// A response without meta or with a non-SUCCESS status is ignored.
				if(asyncResponse != null
						&& asyncResponse.getMeta() != null
						&& asyncResponse
						.getMeta()
						.getStatus()
						.equalsIgnoreCase(
								"SUCCESS")){

					if(asyncResponse.getItems() != null){

						try {

							String fetchedProdInfoObj = getGson().toJson(asyncResponse.getItems());

							if(fetchedProdInfoObj != null){

								// The items are re-serialized and parsed as an array so the first
								// element can be passed on as raw JSON.
								JSONArray prodInfoArray = new JSONArray(fetchedProdInfoObj );

								if(prodInfoArray.length() > 0){

									JSONObject prodInfoJsonObj = prodInfoArray.getJSONObject(0);
									if(prodInfoJsonObj != null){

										Bundle extras = new Bundle();
										extras.putString("JSON_STRING", prodInfoJsonObj.toString());
										extras.putBoolean("isFromSO",true);
										String intentActivity = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_PRODUCT_DETAILS");
										Intent intent =  new Intent(intentActivity);
										intent.setPackage(mzContext.getPackageName());
										intent.putExtras(extras);
										mzContext.startActivity(intent);
									}

								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		};
		
		// Both service parameters are sent under the keys model and tenantCode.
		Bundle serviceBundle= new Bundle();
		serviceBundle.putString("model", model);
		serviceBundle.putString("tenantCode", tenantCode);

		GetProductInfoAsyncTaskPost asyncTask = new GetProductInfoAsyncTaskPost(mzContext, serviceBundle, asyncTaskListener);
		asyncTask.executeOnExecutor(AsyncTaskManager.THREAD_POOL, new Void[0]);		

	}

	/**
	 * Shows a blocking progress dialog, requests the part by code through SyncHandler and opens
	 * the part screen with the first returned item.
	 */
	private void launchPartInfo(String partCode){
		final ProgressDialog progressBar;
		progressBar = new ProgressDialog(mzContext);
		progressBar.setMessage(mzContext.getResources().getString(R.string.msg_loading));
		progressBar.setCancelable(false);
		progressBar.setCanceledOnTouchOutside(false);
		progressBar.show(); 

		Bundle serviceParams = new Bundle();
		serviceParams.putString("code", partCode);

		// The Handler is created on the calling thread, so onReceiveResult runs there and may
		// touch views and dialogs.
		ResultReceiver returnResultCallback = new ResultReceiver(
				new Handler()) {

			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode,
						resultData);

				// The progress dialog is dismissed on every result before any checks, so a failed
				// or empty reply only closes it.
				progressBar.dismiss();
				if (resultData != null) {
					if (resultData
							.containsKey("intent_service_result")) {
						String strResult = resultData
								.getString("intent_service_result");
						if (strResult != null) {

							MizeResponse items = getGson().fromJson(
									strResult, MizeResponse.class);

							Gson gson = getGson();
							// getMeta is assumed non-null on a parsed reply; a status other than
							// SUCCESS shows nothing.
							if (items.getMeta()
									.getStatus() != null
									&& items.getMeta()
									.getStatus()
									.equalsIgnoreCase(
											"SUCCESS")) {
								// An empty item list shows the no-results dialog instead of
								// opening the part screen.
								if (items.getItems() != null && !items.getItems().isEmpty()) {

									String intentActivity = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_PART_INFORMATION");
									Intent partIntent = new Intent(
											intentActivity);

									partIntent.setPackage(mzContext.getPackageName());
									partIntent.putExtra("partObj",gson.toJson(items.getItems().get(0)));
									partIntent.putExtra("part_code",partCode);
									partIntent.putExtra("PART_SUBSTITITE_FROM_CTXMENU",false);
									partIntent.putExtra("isFromOtherSB", true);

									mzContext.startActivity(partIntent);
								} else {
									CommonUtilities
											.getInstance()
											.showDialog(
													mzContext,
													null,
													mzContext.getString(R.string.REGISTRATION_INFO),
													mzContext.getString(R.string.STRING_NO_RESULTS_FOUND),
													mzContext.getString(R.string.REGISTRATION_OK));
								}
							}
						}
					}
				}
			}
		};

		// GET to /part/retrieveInfo with the code parameter; the final false argument is passed to
		// processGetRequest as given.
		SyncHandler mSvHandler = SyncHandler.getInstance();
		mSvHandler.processGetRequest(mzContext,
				"/part/retrieveInfo", "GET", serviceParams, returnResultCallback,false);
	}


	/**
	 * Starts the search shared by the icon and the keyboard search action.
	 */
	private void handleLookupIconClick() {

		if(mzContext instanceof MZBaseDyActivity){
			((MZBaseDyActivity) mzContext).curLookupView = MZLookupView.this;
		}

		Log.e(" TODO ", "Lookup using icon "+lookupEditText.getText().toString().trim());
		InputMethodManager im = (InputMethodManager) mzContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		im.hideSoftInputFromWindow(lookupEditText
				.getWindowToken(), 0);

		// Rebuilds domUtils from the activity's current JSON so "self" parameters read the latest
		// values.
		domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);

		// Each search starts from the first page and the top of the list.
		mPdiPageIndex = 1;
		prevVisibleItem = 0;
		mSearchType = "Serial";
		// Multi-tab takes precedence over import; the plain single lookup is the default.
		if (isMultiTabLookup) {

			getMultiLookupValues(mPdiPageIndex, multiLookupDefnList, false);
		} else if (isImportLookup) {
			
			getLookupValues(mPdiPageIndex, lookupDefnObj, true);
		} else {
			getLookupValues(mPdiPageIndex, lookupDefnObj);
		}
	}

	/**
	 * Shows the error recorded for this field in the activity's error map, which holds keys from
	 * MZDomainUtils.getUpdatedErrorMapKey applied to the field's mapModalKey.
	 */
	private void setErrorMessage() {

		if (mzContext instanceof MZBaseDyActivity && ((MZBaseDyActivity) mzContext).getErrorMsgMap() != null) {
			// The error icon is hidden only when the map has no entry for the key; an entry
			// without a short description leaves both views as they are.
			String errFieldKey =  MZDomainUtils.getUpdatedErrorMapKey(MZDomainUtils.getValueFrmAttrs("mapModalKey", fieldObj.getAttrs()));

			String runtimeDisable = MZDomainUtils.getValueFrmAttrs("runTimeDisable", attrArr);
			String minSeverity = MZDomainUtils.getValueFrmAttrs("minSeverity", attrArr);

			if (((MZBaseDyActivity) mzContext).getErrorMsgMap().containsKey(errFieldKey)
					&& (((MZBaseDyActivity) mzContext).getErrorMsgMap().get(errFieldKey) != null)) {
				AppMessage errMsg = ((MZBaseDyActivity) mzContext).getErrorMsgMap().get(errFieldKey);

				if ((errMsg != null) && (errMsg.getShortDesc() != null)) {

					// runTimeDisable Y clears the activity's disableField when the severity
					// exceeds minSeverity; with minSeverity "2" a severity of 3 clears it and 2
					// does not. Integer.valueOf throws on a non-numeric minSeverity.
					if ((runtimeDisable != null) && runtimeDisable.equalsIgnoreCase("Y") && (minSeverity != null) && (errMsg.getSeverity() > Integer.valueOf(minSeverity))) {
						((MZBaseDyActivity) mzContext).disableField = false;
					}

					// The severity must have an entry in the style's color map, since the color
					// string goes straight to Color.parseColor.
					String severityColor = MZStyleUtils.componentStyle.getErrorSeverityColor().get(String.valueOf(errMsg.getSeverity()));
					mz_lookup_error_icon.setVisibility(View.VISIBLE);
					mz_lookup_error_icon.setTextColor(Color.parseColor(severityColor));

					lookup_error_msg.setText(errMsg.getShortDesc());
					lookup_error_msg.setTextColor(Color.parseColor(severityColor));
					lookup_error_msg.setVisibility(View.VISIBLE);
				}
			} else {
				// Without an entry only the icon is hidden; the message view keeps its current
				// visibility.
				mz_lookup_error_icon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Recolors the error indicator by severity; a failure is swallowed and the passed drawable is
	 * used instead.
	 */
	private Drawable getSeverityDrawable(Drawable drawable,Integer severity) {
		try {
			String severityColor = MZStyleUtils.componentStyle.getErrorSeverityColor().get(String.valueOf(severity.intValue()));
			drawable = MZDomainUtils.changeDrawableColor(R.drawable.indicator_input_error, severityColor, mzContext);
		} catch (Exception e) {
		}
		// Bounds are fixed at 50 by 50 pixels.
		drawable.setBounds(0, 0, 50, 50);
		return drawable;
	}

	/**
	 * Rewrites a definition for this row by round-tripping it through JSON and replacing every
	 * "[index]" and "[repetableIndex]" in any string, including params, map keys and formulas.
	 * With index "2", "lines[index].qty" becomes "lines[2].qty".
	 */
	private LookupDefn updateLookupDefnWithIndexes(LookupDefn lookupDefn) {

		Gson gson = getGson();
		String lookupDefString = gson.toJson(lookupDefn);

		// String.replace swaps every occurrence, not only the first.
		if (lookupDefString.contains("[index]")) {
			lookupDefString = lookupDefString.replace("[index]", "[" + index + "]");
		}

		if (lookupDefString.contains("[repetableIndex]")) {
			lookupDefString = lookupDefString.replace("[repetableIndex]", "[" + repeatedIndex + "]");
		}

		// fromJson builds a new object, so the definition read from storage is not changed.
		return gson.fromJson(lookupDefString, LookupDefn.class);
	}


	/**
	 * Updates map model keys in place and throws UIException when the definition or its map model
	 * keys are null; unlike updateLookupDefnWithIndexes it touches nothing else.
	 */
	private void updaateLookupDefnWithIndexes(LookupDefn lookupDefn) throws UIException {

		if(lookupDefn == null){
			throw new UIException("m_lookupDefnObj cannot be null for "  +MZDomainUtils.getValueFrmAttrs("lookUpName", fieldObj.getAttrs()));
		}
		if(lookupDefn.getMapModelKeys() == null){
			throw new UIException("mapModelKeys cannot be null for "+MZDomainUtils.getValueFrmAttrs("lookUpName", fieldObj.getAttrs()));
		}


		// Each key gets both substitutions; a key without placeholders stays as it is.
		for (MapModelKeyObj mapModelKey : lookupDefn.getMapModelKeys()) {

			if (mapModelKey.getModelKey().contains("[index]")) {

				mapModelKey.setModelKey(mapModelKey.getModelKey().replace("[index]", "[" + index + "]"));
			}

			if (mapModelKey.getModelKey().contains("[repetableIndex]")) {

				mapModelKey.setModelKey(mapModelKey.getModelKey().replace("[repetableIndex]", "[" + repeatedIndex + "]"));
			}
		}
	}

	/**
	 * Builds a SearchRequest from the definition's lookUpParams and opens the single-lookup result
	 * screen with request code 1224, which onActivityResult matches. mPageIndex is not read.
	 */
	private void getLookupValues(int mPageIndex,LookupDefn selectedLookdefnObj) {

		
		SearchRequest searchRequest = new SearchRequest();
		SearchRequestAttribute reqAttribute = new SearchRequestAttribute();
		List<SearchRequestAttribute> reqAttributes = new ArrayList<SearchRequestAttribute>();

		// Without a definition or params the request has an empty entity name and no attributes,
		// and the screen still opens.
		if((selectedLookdefnObj != null) && (selectedLookdefnObj.getLookUpParams() != null)){

			List<LookupParam> keys = selectedLookdefnObj.getLookUpParams();
			for (LookupParam lookupParam : keys) {

				reqAttribute = new SearchRequestAttribute();
				reqAttribute.setName(lookupParam.getParamName());
				reqAttribute.setCondition(lookupParam.getParamCondition());

				// modelObject NONE takes the value from modelKey: SEARCHTEXT is the typed text,
				// CURRENT_DATE today's date in the locale format, NONE an empty string, anything
				// else the modelKey itself as a literal.
				if((lookupParam.getModelObject() != null) && lookupParam.getModelObject().equalsIgnoreCase("NONE")){

					if((lookupParam.getModelKey() != null) && lookupParam.getModelKey().equalsIgnoreCase("SEARCHTEXT")){
						reqAttribute.setValue(lookupEditText.getText().toString());

					}else if((lookupParam.getModelKey() != null) && lookupParam.getModelKey().equalsIgnoreCase("CURRENT_DATE")){                                

						reqAttribute.setValue( DateFormatManager.getDateFormatForLocale(mzContext).format(new Date()));
					}else if((lookupParam.getModelKey() != null) && lookupParam.getModelKey().equalsIgnoreCase("NONE")){          

						reqAttribute.setValue("");
					}else if((lookupParam.getModelKey() != null) && !lookupParam.getModelKey().equalsIgnoreCase("NONE")){          

						reqAttribute.setValue(lookupParam.getModelKey().trim());
					}

				}else if((lookupParam.getModelObject() != null) && lookupParam.getModelObject().equalsIgnoreCase("usersession")){

					// usersession reads modelKey as a path into the serialized user session.
					String userSession = getGson().toJson(CommonUtilities.getInstance().getUserSessionInfo(mzContext)) ;

					String userSessionValue= MZDomainUtils.getValueForKey(lookupParam.getModelKey(), userSession );
					reqAttribute.setValue(userSessionValue);

				}else if((lookupParam.getModelObject() != null) && lookupParam.getModelObject().equalsIgnoreCase("self")){

					// self reads modelKey from the domain and may yield null; the default rules
					// below then skip this parameter because they require a non-null value.
					String key_value= domUtils.getValue(lookupParam.getModelKey()) ;

					reqAttribute.setValue(key_value);

				}
				
				// A session default applies when the value is blank or the text "NULL"; it
				// concatenates defaultParamWithKey from every element of the session array.
				// Example: elements with codes "A" and "B" give "AB".
				if (lookupParam.getDefaultParamValue() != null && lookupParam.getDefaultParamWithKey() != null) {
					if ((reqAttribute.getValue() != null) && ((reqAttribute.getValue().trim().length() <= 0)
							|| reqAttribute.getValue().trim().equalsIgnoreCase("NULL"))) {
						if (lookupParam.getDefaultParamValue().startsWith("userSession")) {

							// The "userSession." prefix is removed so the rest is used as a path
							// into the session JSON.
							JSONArray jsonArray = MZDomainUtils.getJSONArrValueForKey(lookupParam.getDefaultParamValue().replace("userSession.", ""),
									getGson().toJson(CommonUtilities.getInstance().getUserSessionInfo(mzContext)));
							if(jsonArray != null && jsonArray.length() > 0)  {

								String resultValue = "";
								// Elements are joined with no separator; an element that fails to
								// parse is skipped after printing its stack trace.
								for (int i = 0; i < jsonArray.length(); i++) {
									try {

										resultValue = resultValue + jsonArray.getJSONObject(i).opt(lookupParam.getDefaultParamWithKey()).toString();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								reqAttribute.setValue(resultValue);
							}
						}
					}
				}
				// defaultValue fills only an empty string, not a null value; "sessionDefaultBrand"
				// means the user's default brand code, trimmed, and leaves the value empty when no
				// brand code exists.
				if((reqAttribute.getValue() != null) && (reqAttribute.getValue().isEmpty()) && (lookupParam.getDefaultValue() != null)){

					if(!lookupParam.getDefaultValue().trim().isEmpty() && lookupParam.getDefaultValue().equalsIgnoreCase("sessionDefaultBrand")) {

						if(mzContext != null && CommonUtilities.getInstance().getDefaultUserBrand(mzContext) != null
								&& CommonUtilities.getInstance().getDefaultUserBrand(mzContext).getCode() != null
								&& !CommonUtilities.getInstance().getDefaultUserBrand(mzContext).getCode().trim().isEmpty()){
							reqAttribute.setValue(CommonUtilities.getInstance().getDefaultUserBrand(mzContext).getCode().trim());
						}

					}else {

						reqAttribute.setValue(lookupParam.getDefaultValue());
					}
				}

				// filterKey and type are copied only when non-empty.
				if((lookupParam.getFilterKey() != null) && !lookupParam.getFilterKey().isEmpty()){
					reqAttribute.setFilterKey(lookupParam.getFilterKey());
				}

				// appendValue is added to the end of the value when appendFormula, after index
				// substitution, evaluates to true.
				if((lookupParam.getAppendFormula() != null) && !lookupParam.getAppendFormula().isEmpty() && domUtils.evalFormula(mzContext, updateFomulaForIndices(lookupParam.getAppendFormula())) && (lookupParam.getAppendValue() != null) && !lookupParam.getAppendValue().isEmpty() ){
					reqAttribute.setValue(reqAttribute.getValue() + lookupParam.getAppendValue());
				}

				if ((lookupParam.getType() != null) && !lookupParam.getType().isEmpty()) {
					reqAttribute.setType(lookupParam.getType());
				}

				// A param whose formula evaluates to true is left out of the request; a false
				// formula or no formula keeps it.
				if(lookupParam.getFormula() != null){ 
					if(domUtils.evalFormula(mzContext, updateFomulaForIndices(lookupParam.getFormula()))){
						continue;
					}else {
						reqAttributes.add(reqAttribute);
					}
				}else{
					reqAttributes.add(reqAttribute);
				}
			}

			searchRequest.setEntityName(selectedLookdefnObj.getEntityName());

			// linkResolverData SELF sends the whole domain JSON as link-resolver data with the
			// definition's resolver type.
			if((selectedLookdefnObj.getLinkResolverData() != null) && !selectedLookdefnObj.getLinkResolverData().trim().isEmpty() && selectedLookdefnObj.getLinkResolverData().equalsIgnoreCase("SELF")){

				LinkResolver linkResolver = new LinkResolver();

				linkResolver.setType(selectedLookdefnObj.getLinkResolverType());
				linkResolver.setData(((MZBaseDyActivity) mzContext).domObjJSonString);

				searchRequest.setLinkResolver(linkResolver);
			}

			// A linkResolver param list builds a second resolver that replaces the first: "type"
			// from a NONE modelKey, "data" from the domain when its modelObject is self.
			if (selectedLookdefnObj.getLinkResolver() != null) {

				ArrayList<LookupParam> linkResolverParams = selectedLookdefnObj.getLinkResolver();
				if (linkResolverParams != null) {

					LinkResolver linkResolver = new LinkResolver();
					for (LookupParam param : linkResolverParams) {

						if(param.getParamName().equalsIgnoreCase("type")) {
							if ((param.getModelObject()).equalsIgnoreCase("NONE")) {
								linkResolver.setType(param.getModelKey());
							}

						}else if(param.getParamName().equalsIgnoreCase("data") && param.getModelObject().equalsIgnoreCase("self")){

							linkResolver.setData(((MZBaseDyActivity) mzContext).domObjJSonString);
						}
					}

					searchRequest.setLinkResolver(linkResolver);
				}
			}


		}else{
			// searchRequest keeps its empty attribute list in this branch.
			searchRequest.setEntityName("");
		}

		// Params are sent in definition order, minus those skipped by formula.
		searchRequest.setAttributes(reqAttributes);

		((MZBaseDyActivity) mzContext).selLookupDefnObj = selectedLookdefnObj;
		// selLookupDefnObj is set on the activity just before this, so the activity knows which
		// definition produced the result.
		Intent lookupSearchIntent = new Intent(mzContext, LookupSearchResultDisplayActivity.class);
		Bundle extras = new Bundle();

		extras.putString("type_of_search", "lookup_search");
		
		extras.putString("search_request", getGson().toJson(searchRequest));

		extras.putString("dbName", "registration.db");
		extras.putString("sb_name",getSBName(((MZBaseDyActivity) mzContext).SB_NAME));
		extras.putString("sb_img_font", getSBIcon(((MZBaseDyActivity) mzContext).SB_NAME));
		extras.putBoolean("enableAMPMFormat",enableAMPMFormat);
		// The screen receives the definition's display keys as JSON, or the bundled fallback asset
		// when there are none.
		String jsonString = selectedLookdefnObj != null && selectedLookdefnObj.getDisplayKeys() != null ? getGson().toJson(selectedLookdefnObj.getDisplayKeys()) : CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, LABEL_LOOKUP_SEARCH_PRODUCT_SERIAL_JSON);

		extras.putString("json_name", jsonString);


		lookupSearchIntent.putExtras(extras);
		mzContext.startActivityForResult(lookupSearchIntent, 1224);

	}

	/**
	 * Replaces every "[index]" with the first-bracket index and every "[repetableIndex]" with the
	 * last; null stays null. With index "1" and repeatedIndex "3", "a[index].b[repetableIndex]"
	 * becomes "a[1].b[3]".
	 */
	private String updateFomulaForIndices(String formula) {

		if (formula != null) {
			if (formula.indexOf("[index]") != -1) {
				formula = formula.replace("[index]", "[" + index + "]");
			}
		}

		if (formula != null) {
			if (formula.indexOf("[repetableIndex]") != -1) {
				formula = formula.replace("[repetableIndex]", "[" + repeatedIndex + "]");
			}
		}

		return formula;
	}

	/**
	 * Import variant: the same value rules without CURRENT_DATE, session-array defaults,
	 * filterKey, type or per-param formulas, so every param is sent, and the expandable import
	 * screen opens.
	 */
	private void getLookupValues(int mPageIndex,LookupDefn selectedLookdefnObj,boolean isImportLookup) {

		
		Bundle searchActivityExtras = new Bundle();

		SearchRequest searchRequest = new SearchRequest();
		SearchRequestAttribute reqAttribute = new SearchRequestAttribute();
		List<SearchRequestAttribute> reqAttributes = new ArrayList<SearchRequestAttribute>();

		// Without a definition the bundle has no entityName extra and the request has an empty
		// entity name.
		if((selectedLookdefnObj != null) && (selectedLookdefnObj.getLookUpParams() != null)){

			List<LookupParam> keys = selectedLookdefnObj.getLookUpParams();
			for (LookupParam lookupParam : keys) {

				reqAttribute = new SearchRequestAttribute();
				reqAttribute.setName(lookupParam.getParamName());
				reqAttribute.setCondition(lookupParam.getParamCondition());

				if((lookupParam.getModelObject() != null) && lookupParam.getModelObject().equalsIgnoreCase("NONE")){

					if((lookupParam.getModelKey() != null) && lookupParam.getModelKey().equalsIgnoreCase("SEARCHTEXT")){
						reqAttribute.setValue(lookupEditText.getText().toString());
					}else if((lookupParam.getModelKey() != null) && lookupParam.getModelKey().equalsIgnoreCase("NONE")){          

						reqAttribute.setValue("");
					}else if((lookupParam.getModelKey() != null) && !lookupParam.getModelKey().equalsIgnoreCase("NONE")){          

						reqAttribute.setValue(lookupParam.getModelKey().trim());
					}

				}else if((lookupParam.getModelObject() != null) && lookupParam.getModelObject().equalsIgnoreCase("usersession")){

					String userSession = getGson().toJson(CommonUtilities.getInstance().getUserSessionInfo(mzContext)) ;

					String userSessionValue= MZDomainUtils.getValueForKey(lookupParam.getModelKey(), userSession );
					reqAttribute.setValue(userSessionValue);

				}else if((lookupParam.getModelObject() != null) && lookupParam.getModelObject().equalsIgnoreCase("self")){

					String key_value= domUtils.getValue(lookupParam.getModelKey()) ;
					reqAttribute.setValue(key_value);

				}
				

				// Only an exact empty string takes defaultValue; null values stay null.
				if((reqAttribute.getValue() != null) && (reqAttribute.getValue().isEmpty()) && (lookupParam.getDefaultValue() != null)){

					if(!lookupParam.getDefaultValue().trim().isEmpty() && lookupParam.getDefaultValue().equalsIgnoreCase("sessionDefaultBrand"))
					{

						if(mzContext != null && CommonUtilities.getInstance().getDefaultUserBrand(mzContext) != null
								&& CommonUtilities.getInstance().getDefaultUserBrand(mzContext).getCode() != null
								&& !CommonUtilities.getInstance().getDefaultUserBrand(mzContext).getCode().trim().isEmpty())
						{
							reqAttribute.setValue(CommonUtilities.getInstance().getDefaultUserBrand(mzContext).getCode().trim());
						}


					}else {
						reqAttribute.setValue(lookupParam.getDefaultValue());
					}
				}

				if((lookupParam.getAppendFormula() != null) && !lookupParam.getAppendFormula().isEmpty() && domUtils.evalFormula(mzContext, updateFomulaForIndices(lookupParam.getAppendFormula())) && (lookupParam.getAppendValue() != null) && !lookupParam.getAppendValue().isEmpty() ){
					reqAttribute.setValue(reqAttribute.getValue() + lookupParam.getAppendValue());
				}

				// Every param is added, with no formula-based skipping.
				reqAttributes.add(reqAttribute);
			}

			searchRequest.setEntityName(selectedLookdefnObj.getEntityName());
			searchActivityExtras.putString("entityName", selectedLookdefnObj.getEntityName());

		}else{
			searchRequest.setEntityName("");
		}

		searchRequest.setAttributes(reqAttributes);
		
		((MZBaseDyActivity) mzContext).selLookupDefnObj = selectedLookdefnObj;
		// Opens the import display screen with the same request code 1224 as the other searches.
		Intent lookupSearchIntent = new Intent(mzContext, ExpandableMultiLookUpDisplayActivity.class);
		
		searchActivityExtras.putString("search_request", getGson().toJson(searchRequest));
		searchActivityExtras.putString("sb_name", getSBName(((MZBaseDyActivity) mzContext).SB_NAME));
		// Database name and entityType are fixed extras of the import screen; entityType is null
		// unless importLookUp was set.
		searchActivityExtras.putString("dbName", "importlookup.db");
		searchActivityExtras.putString("entityType", entityType);
		String jsonString = selectedLookdefnObj != null && selectedLookdefnObj.getDisplayKeys() != null ? getGson().toJson(selectedLookdefnObj.getDisplayKeys()) : CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, LABEL_LOOKUP_SEARCH_PRODUCT_SERIAL_JSON);

		searchActivityExtras.putString("json_name", jsonString);
		lookupSearchIntent.putExtras(searchActivityExtras);
		// Adds one more string extra to the intent with a fixed value.
		lookupSearchIntent.putExtra("dummyExtra", "HoHo");
		mzContext.startActivityForResult(lookupSearchIntent, 1224);
	}

	/**
	 * Builds one search tab per definition, each with its own request, and opens the result screen
	 * in multi-tab mode; an empty or null list opens nothing. mPageIndex and isCallServiceForIcon
	 * are not read.
	 */
	private void getMultiLookupValues(int mPageIndex,ArrayList<LookupDefn> multiLookupDefnList,boolean isCallServiceForIcon) {


		if(multiLookupDefnList != null && multiLookupDefnList.size() > 0 ){

			/*Tab Item*/
			ArrayList<LookupTabItem> tabItemList = new ArrayList<LookupTabItem>();

			// Each definition gets its own request and attribute list so tabs do not share state.
			for(LookupDefn curLookupDefn : multiLookupDefnList){
				SearchRequest searchRequest = new SearchRequest();
				SearchRequestAttribute reqAttribute = new SearchRequestAttribute();
				List<SearchRequestAttribute> reqAttributes = new ArrayList<SearchRequestAttribute>();

				if((curLookupDefn != null) && (curLookupDefn.getLookUpParams() != null)){

					List<LookupParam> keys = curLookupDefn.getLookUpParams();
					for (LookupParam lookupParam : keys) {

						reqAttribute = new SearchRequestAttribute();
						reqAttribute.setName(lookupParam.getParamName());
						reqAttribute.setCondition(lookupParam.getParamCondition());

						if((lookupParam.getModelObject() != null) && lookupParam.getModelObject().equalsIgnoreCase("NONE")){

							if((lookupParam.getModelKey() != null) && lookupParam.getModelKey().equalsIgnoreCase("SEARCHTEXT")){
								reqAttribute.setValue(lookupEditText.getText().toString());
							}else if((lookupParam.getModelKey() != null) && lookupParam.getModelKey().equalsIgnoreCase("NONE")){          

								reqAttribute.setValue("");
							}else if((lookupParam.getModelKey() != null) && !lookupParam.getModelKey().equalsIgnoreCase("NONE")){          

								reqAttribute.setValue(lookupParam.getModelKey().trim());
							}

						}else if((lookupParam.getModelObject() != null) && lookupParam.getModelObject().equalsIgnoreCase("usersession")){

							String userSession = getGson().toJson(CommonUtilities.getInstance().getUserSessionInfo(mzContext)) ;

							String userSessionValue= MZDomainUtils.getValueForKey(lookupParam.getModelKey(), userSession );
							reqAttribute.setValue(userSessionValue);

						}else if((lookupParam.getModelObject() != null) && lookupParam.getModelObject().equalsIgnoreCase("self")){

							String key_value= domUtils.getValue(lookupParam.getModelKey()) ;
							
							reqAttribute.setValue(key_value);

						}

						// Defaults apply to exactly empty values; sessionDefaultBrand uses the
						// trimmed default brand code when one exists.
						if((reqAttribute.getValue() != null) && (reqAttribute.getValue().isEmpty()) && (lookupParam.getDefaultValue() != null)){

							if(lookupParam.getDefaultValue().equalsIgnoreCase("sessionDefaultBrand"))
							{
								if(mzContext != null && CommonUtilities.getInstance().getDefaultUserBrand(mzContext) != null
										&& CommonUtilities.getInstance().getDefaultUserBrand(mzContext).getCode() != null
										&& !CommonUtilities.getInstance().getDefaultUserBrand(mzContext).getCode().trim().isEmpty())
								{
									reqAttribute.setValue(CommonUtilities.getInstance().getDefaultUserBrand(mzContext).getCode().trim());
								}


							}else {
								reqAttribute.setValue(lookupParam.getDefaultValue());
							}
						}

						if((lookupParam.getAppendFormula() != null) && !lookupParam.getAppendFormula().isEmpty() && domUtils.evalFormula(mzContext, updateFomulaForIndices(lookupParam.getAppendFormula())) && (lookupParam.getAppendValue() != null) && !lookupParam.getAppendValue().isEmpty() ){
							reqAttribute.setValue(reqAttribute.getValue() + lookupParam.getAppendValue());
						}

						reqAttributes.add(reqAttribute);
					}

					// Unlike the single lookup, only the SELF link resolver is supported for tabs.
					searchRequest.setEntityName(curLookupDefn.getEntityName());

					if((curLookupDefn.getLinkResolverData() != null) && !curLookupDefn.getLinkResolverData().trim().isEmpty() && curLookupDefn.getLinkResolverData().equalsIgnoreCase("SELF")){

						LinkResolver linkResolver = new LinkResolver();

						linkResolver.setType(curLookupDefn.getLinkResolverType());
						linkResolver.setData(((MZBaseDyActivity) mzContext).domObjJSonString);

						searchRequest.setLinkResolver(linkResolver);
					}

				}else{
					searchRequest.setEntityName("");
				}

				searchRequest.setAttributes(reqAttributes);

				// The tab carries its request, display keys, title and the definition itself,
				// which comes back in SELECTED_LOOKUP_TAB_ITEM when a row is picked.
				LookupTabItem tabItem = new LookupTabItem();

				tabItem.setTabName(curLookupDefn.getLookUpTitle());
				tabItem.setTypeOfSearchFlag("lookup_search");
				tabItem.setSearchRequest(searchRequest);

				tabItem.setDbName("support.db");
				String jsonString = curLookupDefn != null && curLookupDefn.getDisplayKeys() != null ? getGson().toJson(curLookupDefn.getDisplayKeys()) : CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, LABEL_LOOKUP_SEARCH_PRODUCT_SERIAL_JSON);

				tabItem.setJsonName(jsonString);
				tabItem.setSbIconStr(mzContext.getResources().getString(R.string.SQUARE_IMAGE));
				tabItem.setSbName(getSBName(((MZBaseDyActivity) mzContext).SB_NAME));
				tabItem.setIsMultiSelectedLookup(false);
				tabItem.setHideSearch(false);
				// Each tab asks for pages of 200 rows.
				tabItem.setPageSize("200");
				tabItem.setShowHelpText(false);
				tabItem.setCurLookupDefn(curLookupDefn);

				tabItemList.add(tabItem);
			}

			// The outer screen receives an empty search_request because each tab carries its own
			// request inside LOOKUP_TAB_ITEM_LIST.
			Intent lkupSearchIntent = new Intent(mzContext, LookupSearchResultDisplayActivity.class);
			Bundle srchActExtras = new Bundle();

			srchActExtras.putString("type_of_search", "lookup_search");
			srchActExtras.putString("search_request", "");
			srchActExtras.putString("dbName", "registration.db");
			// Outer display keys come from the first definition, or the bundled asset when it has
			// none.
			String jsonString =  multiLookupDefnList.get(0) != null && multiLookupDefnList.get(0).getDisplayKeys() != null ? getGson().toJson(multiLookupDefnList.get(0).getDisplayKeys()) : CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, LABEL_LOOKUP_SEARCH_PRODUCT_SERIAL_JSON);

			srchActExtras.putString("json_name", jsonString);
			srchActExtras.putString("sb_img_font", getSBIcon(((MZBaseDyActivity) mzContext).SB_NAME));
			srchActExtras.putString("sb_name", getSBName(((MZBaseDyActivity) mzContext).SB_NAME));
			srchActExtras.putBoolean("IS_MULTI_SELECTED_LOOKUP", false);
			srchActExtras.putBoolean("HIDE_SEARCH_IN_LOOKUP", false);
			srchActExtras.putBoolean("IS_MULTI_TAB_LOOKUP", true);
			srchActExtras.putString("LOOKUP_TAB_ITEM_LIST", getGson().toJson(tabItemList));
			lkupSearchIntent.putExtras(srchActExtras);

			mzContext.startActivityForResult(lkupSearchIntent, 1224);
		}
	}

	/**
	 * Maps a sub-business code to a display title by substring; the first match wins and an
	 * unmatched code is returned unchanged.
	 */
	private String getSBName(String sbCode) {

		String serviceName = sbCode;

		// Order matters: SB_PARTS_SUPPORT is tested before SB_SUPPORT and
		// BULK_REGISTRATION_BY_INVOICE before BULK_REGISTRATION, so
		// "SB_BULK_REGISTRATION_BY_INVOICE" gives "Registration By Invoice".
		if (sbCode.contains("WARRANTY")) {
			serviceName = "Warranty";
		} else if (sbCode.contains("SERVICE_ORDER")) {
			serviceName = "Service Order";
		}else if (sbCode.contains("QUOTE")) {
			serviceName = "Service Quote";
		} else if (sbCode.contains("PURCHASE_ORDER")) {
			// Some titles switch to different wording when Utils reports one specific client.
			if (Utils.getInstance().isAClient("bluestar")) {
				serviceName = "MR";
			}else {
				serviceName = "Order";
			}
		} else if (sbCode.contains("RETURNS")) {
			if (Utils.getInstance().isAClient("bluestar")) {
				serviceName = "FGR";
			}else {
				serviceName = "Returns";
			}
		} else if (sbCode.contains("SERVICE_PLAN")) {
			serviceName = "Service Plan";
		} else if (sbCode.contains("SB_PARTS_SUPPORT")) {
			serviceName = "Parts Support";
		} else if (sbCode.contains("SB_SUPPORT")) {
			serviceName = "Product Support";
		} else if (sbCode.contains("SB_REGISTRATION")) {
			serviceName = "Registration";
		} else if (sbCode.contains("BULK_REGISTRATION_BY_INVOICE")) {
			serviceName = "Registration By Invoice" ;
		} else if (sbCode.contains("BULK_REGISTRATION")) {
			serviceName = "Bulk Registration";
		}else if (sbCode.contains("SO_STOP_WORK")) {
			if (Utils.getInstance().isAClient("bluestar")) {
				serviceName = "Reasons";
			}else {
				serviceName = "Stop Work";
			}
		}else if (sbCode.contains("SB_SO_CLK")) {
			serviceName = "Clock In/Clock Out";
		}else if (sbCode.contains("SO_DISPATCH")) {
			if (Utils.getInstance().isAClient("bluestar")) {
				serviceName = "Allocate";
			}else {
				serviceName = "Dispatch";
			}
		}else if (sbCode.contains("ReportTime")) {
			serviceName = "Report Time";
		}else if (sbCode.contains("SB_INSPECTION")) {
			serviceName = "Inspection";
		}
		else if (sbCode.contains("_REASON")) {
			serviceName = "Reasons";
		}

		return serviceName;
	}

	/**
	 * Maps the same codes to icon glyph strings with the same order, returning "" for an unmatched
	 * code; only this method also accepts TIME_REPORT.
	 */
	private String getSBIcon(String sbCode) {

		String serviceIcon = "";

		if (sbCode.contains("WARRANTY")) {
			serviceIcon = mzContext.getResources().getString(R.string.sb_warranty);
		} else if (sbCode.contains("SERVICE_ORDER")) {
			serviceIcon = mzContext.getResources().getString(R.string.sb_service);
		}else if (sbCode.contains("QUOTE")) {
			serviceIcon =  mzContext.getResources().getString(R.string.sb_service);
		} else if (sbCode.contains("PURCHASE_ORDER")) {
			serviceIcon =  mzContext.getResources().getString(R.string.sb_parts_order);
		} else if (sbCode.contains("RETURNS")) {
			serviceIcon =  mzContext.getResources().getString(R.string.sb_service);
		} else if (sbCode.contains("SERVICE_PLAN")) {
			serviceIcon =  mzContext.getResources().getString(R.string.sb_service_plan);
		} else if (sbCode.contains("SB_PARTS_SUPPORT")) {
			serviceIcon =  mzContext.getResources().getString(R.string.sb_support);
		} else if (sbCode.contains("SB_SUPPORT")) {
			serviceIcon =  mzContext.getResources().getString(R.string.sb_support);
		} else if (sbCode.contains("SB_REGISTRATION")) {
			serviceIcon = mzContext.getResources().getString(R.string.sb_registration);
		} else if (sbCode.contains("BULK_REGISTRATION_BY_INVOICE")) {
			serviceIcon = mzContext.getResources().getString(R.string.sb_registration);
		} else if (sbCode.contains("BULK_REGISTRATION")) {
			serviceIcon =  mzContext.getResources().getString(R.string.sb_registration);
		}else if (sbCode.contains("SO_STOP_WORK")) {
			serviceIcon = mzContext.getResources().getString(R.string.sb_service);

		}else if (sbCode.contains("SB_SO_CLK")) {
			serviceIcon = mzContext.getResources().getString(R.string.sb_clock_in_clock_out);

		}else if (sbCode.contains("SO_DISPATCH")) {
			serviceIcon = mzContext.getResources().getString(R.string.sb_service);

		}else if (sbCode.contains("ReportTime") || sbCode.contains("TIME_REPORT")) {
			// Either ReportTime or TIME_REPORT selects the report time glyph.
			serviceIcon = mzContext.getResources().getString(R.string.sb_report_time);
		}else if (sbCode.contains("SB_INSPECTION")) {
			serviceIcon = mzContext.getResources().getString(R.string.sb_inspection);
		}

		return serviceIcon;
	}

	/**
	 * Handles results for request code 1224 (any lookup search) and the scanner code; other
	 * request codes are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// curLookupView is cleared for every search result, including a cancel, before the result
		// code is checked.
		if(requestCode == 1224){
			if(mzContext instanceof MZBaseDyActivity){
				((MZBaseDyActivity) mzContext).curLookupView = null;
			}
			// Only RESULT_OK carries a selection; the picked row arrives as HomeList JSON under
			// item_selected.
			if (resultCode == MZBaseDyActivity.RESULT_OK) {

				String result =  data.getStringExtra("item_selected");
				// Each result attribute is a name/value pair that the definition's map model keys
				// match by name.
				HomeList listAttrItems= getGson().fromJson(result, HomeList.class);
				Attributes[] searchResultAttributesArr  = listAttrItems.getAttributes();

				// Single lookup: each map model key is filled from the result attribute with the
				// same name (any letter case), or else from its fixed modelValue, or else with "".
				if((lookupDefnObj != null) && (lookupDefnObj.getMapModelKeys() != null) && !isMultiTabLookup){

					for (MapModelKeyObj mapModelKey : lookupDefnObj.getMapModelKeys()) {

						// When the result has the attribute, the value is written, the record
						// marked unsaved and any error for that key removed; the error key is the
						// model key with dots turned into underscores, so "customer.name" clears
						// "customer_name".
						if (isAttrKeyPresent(mapModelKey.getAttrKey(), searchResultAttributesArr)) {

							for (Attributes searchRslAttr : searchResultAttributesArr) {

								// Only the first matching attribute is used because of the break.
								if((mapModelKey.getAttrKey() != null) && mapModelKey.getAttrKey().equalsIgnoreCase(searchRslAttr.getName())){
									try {
										((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(mapModelKey.getModelKey(), searchRslAttr.getValue(), new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject).toString();
										((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON("saveStatus", "unsaved", new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject).toString();
										((MZBaseDyActivity) mzContext).setErrorMsgMap(removeErrorFromMsgMap(((MZBaseDyActivity) mzContext).getErrorMsgMap(), mapModelKey.getModelKey().replace(".", "_")));

										// Only MZActivity and MZActivity_Edit_SO get this refresh;
										// other activity types are refreshed by the dialog update
										// only.
										if (mzContext instanceof MZActivity) {
											((MZActivity) mzContext).updateUI();
										} else if (mzContext instanceof MZActivity_Edit_SO) {
											((MZActivity_Edit_SO) mzContext).updateUI();
										}
										updateDialog();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									break;
								}
							}

							// domUtils is rebuilt after each key so the next write builds on the
							// updated JSON.
							domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
						} else {
							// A key missing from the result takes its fixed modelValue, or "" when
							// none is set.
							if (mapModelKey.getModelValue() != null) {
								try {
									((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(mapModelKey.getModelKey(), mapModelKey.getModelValue(), new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject).toString();
									domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								try {
									((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(mapModelKey.getModelKey(), "", new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject).toString();
									domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					// After all keys are mapped, the screen and dialogs are refreshed once more,
					// then the selection service and the action run in that order.
					if (mzContext instanceof MZActivity) {
						((MZActivity) mzContext).updateUI();
					} else if (mzContext instanceof MZActivity_Edit_SO) {
						((MZActivity_Edit_SO) mzContext).updateUI();
					}

					updateDialog();

					// Both service calls read the JSON just written, so they must run after the
					// mapping loop.
					if (lookupDefnObj.getOnSelection() != null) {
						performOnSelection(lookupDefnObj.getOnSelection());
					}

					if ((lookupDefnObj.getAction() != null)) {
						performAction(lookupDefnObj.getAction());
					}

				} else if(isMultiTabLookup && (multiLookupDefnList != null) && (data != null) && data.hasExtra("SELECTED_LOOKUP_TAB_ITEM") && (data.getStringExtra("SELECTED_LOOKUP_TAB_ITEM") != null) ){

					// Multi-tab: the definition comes from the tab item echoed back by the result
					// screen, not from multiLookupDefnList.
					LookupTabItem curSelTabItem= getGson().fromJson(data.getStringExtra("SELECTED_LOOKUP_TAB_ITEM"), LookupTabItem.class);
					LookupDefn curLookupDefn = curSelTabItem.getCurLookupDefn();


					// Same mapping as above but without marking unsaved or removing errors; the
					// JSON is pushed into domUtils and handed to the activity, then the UI
					// refresh, selection service and action follow.
					if((curLookupDefn != null) && (curLookupDefn.getMapModelKeys() != null)){

						for (MapModelKeyObj mapModelKey : curLookupDefn.getMapModelKeys()) {

							if (isAttrKeyPresent(mapModelKey.getAttrKey(), searchResultAttributesArr)) {

								for (Attributes searchRslAttr : searchResultAttributesArr) {

									if((mapModelKey.getAttrKey() != null) && mapModelKey.getAttrKey().equalsIgnoreCase(searchRslAttr.getName())){
										try {
											((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(mapModelKey.getModelKey(), searchRslAttr.getValue(), new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject).toString();
										} catch (JSONException e) {
											e.printStackTrace();
										}
										break;
									}
								}
							}else{

								if(mapModelKey.getModelValue() != null){
									try {
										((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(mapModelKey.getModelKey(), mapModelKey.getModelValue(), new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject).toString();
										domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}else{
									try {
										((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(mapModelKey.getModelKey(), "", new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject).toString();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}	}

						}

						// Pushes the final JSON into domUtils and shares that instance with the
						// activity so both read the same state.
						domUtils.setDomainObjectAndUpdate(((MZBaseDyActivity) mzContext).domObjJSonString);
						((MZBaseDyActivity) mzContext).domUtils = domUtils;
						if(mzContext instanceof MZBaseDyActivity){
							((MZBaseDyActivity) mzContext).updateUI();
						}

						if((curLookupDefn.getOnSelection() != null)) {
							performOnSelection(curLookupDefn.getOnSelection());
						}


						if(((curLookupDefn.getAction() != null))) {
							performAction(curLookupDefn.getAction());
						}
					}

				}

			}

		}else if((requestCode == Constants.SCANNER_REQUEST_CODE) && (data != null)){

			// Scanner results require a non-null intent; a cancel shows the intent's failure text
			// as a toast.
			if (resultCode == MZBaseDyActivity.RESULT_OK) {

				String barCodeString = data.getStringExtra("barcodeString");

				// Multi-scan splits at literal dots and writes the first part to modelKeyBeforeDot
				// and the second to modelKeyAfterDot; "ABC.123.X" stores "ABC" and "123" and
				// ignores "X".
				if (hasMultiScanItems && (barCodeString != null)) {

					// The regex escapes the dot so it matches a literal period.
					String[] items = barCodeString.split("\\.");
					// A code with no dot writes nothing in this branch and leaves the text box
					// untouched.
					if ((items != null) && (items.length > 1)) {

						try {
							((MZBaseDyActivity) mzContext).domObjJSonString = (domUtils.setValueAndRetUpdateJSON(MZDomainUtils.getValueFrmAttrs("modelKeyBeforeDot", attrArr), items[0], new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject)).toString();
							((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(MZDomainUtils.getValueFrmAttrs("modelKeyAfterDot", attrArr), items[1], new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
						} catch (JSONException e) {
							
							Log.e(MZEditTextWithLable.class.getName(), " - MZLookupView Err in onTextChanged");
							e.printStackTrace();
						}

						domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);

						if (mzContext instanceof MZActivity) {
							((MZActivity) mzContext).updateUI();
						} else if (mzContext instanceof MZActivity_Edit_SO) {
							((MZActivity_Edit_SO) mzContext).updateUI();
						}

						if (mzContext instanceof MZBaseDyActivity) {
						
							if (((MZBaseDyActivity) mzContext).showingFieldGroupDialog != null) {
								((MZBaseDyActivity) mzContext).showingFieldGroupDialog.invalidateViews(domUtils);
							}

							if (((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog != null) {

								((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog.invalidateViews(domUtils);
							}
						}
					}


				} else {

					// Plain scans go through setText, so the TextWatcher and delayed listener
					// store the value and run their usual clearing and service logic.
					lookupEditText.setText(barCodeString);
				}

			} else if (resultCode == MZBaseDyActivity.RESULT_CANCELED) {
				// Handle cancel
				String failureMsg = data.getStringExtra("failure");
				// The toast text is the intent's failure extra, which may be null.
				Toast.makeText(mzContext, failureMsg, Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Update the Dialog on Lookup selection
	 */
	private void updateDialog() {
		// Invalidates open field-group dialogs without checking whether they are showing, unlike
		// updateFieldGroup.
		if(mzContext instanceof MZBaseDyActivity){
			
			if (((MZBaseDyActivity) mzContext).showingFieldGroupDialog != null) {
				((MZBaseDyActivity) mzContext).showingFieldGroupDialog.invalidateViews(domUtils);
			}
			if (((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog != null) {
				((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog.invalidateViews(domUtils);
			}
		}
	}

	/**
	 * Only a serviceGET action with both a type and a service URL is executed; other types are
	 * ignored.
	 */
	private void performAction(DropdownAction curDDcActon) {

		if ((curDDcActon != null) && (curDDcActon.getActionType() != null) && (curDDcActon.getServiceURL() != null) ) {
			if (curDDcActon.getActionType().equalsIgnoreCase("serviceGET")) {
				performGetAction(curDDcActon);
			}
		}
	}


	/**
	 * Calls a GET service with parameters resolved from the domain or session, then copies
	 * response values into the domain by the action's map model keys; on a null response it blanks
	 * those keys instead.
	 */
	private void performGetAction(final DropdownAction curAction) {

		ArrayList<ServiceParams> parameters = curAction.getServiceParams();
		Map<String, String> serviceParams= new HashMap<String,String>();
		// Each parameter value comes from getValueForModelKey, so "self" keys get only the [index]
		// substitution.
		for (ServiceParams serviceParam : parameters) {


			String value = getValueForModelKey(serviceParam.getModelObject(), serviceParam.getModelKey(), mzContext);
			serviceParams.put(serviceParam.getParamKey(), value);
		}


		Bundle serviceBundle=new Bundle();
		String gsonPostPair = getGson().toJson(serviceParams);
		// The parameter map is sent as one JSON object under PARAM_LIST.
		serviceBundle.putString("PARAM_LIST", gsonPostPair);
		// A leading slash is always added to the trimmed service URL.
		serviceBundle.putString("SERVICE_URL", "/"+curAction.getServiceURL().trim() );

		GetMizeRespListener getActionTaskListener= new GetMizeRespListener() {

			// Stays false when no key was written, so the UI is not refreshed for a response that
			// changed nothing.
			boolean needUpdate =false;
			@Override
			public void OnTaskStarted() {

			}


			@Override
			public void OnTaskInProgress(int progress) {

			}

			@Override
			public void OnTaskCompleted(MizeResponse asyncResponse) {

				// A non-null response is mapped from its first item; an empty item list throws and
				// is caught below with a log line.
				if (asyncResponse != null) {

					try {
						// The first item is re-serialized so MZDomainUtils can read it by key
						// path.
						JSONObject jsResponseObj = new JSONObject(getGson().toJson(asyncResponse.getItems().get(0)));

						if ((curAction != null) && (curAction.getMapModelKeys() != null)
								&& (curAction.getMapModelKeys().size() > 0)) {

							MZDomainUtils responseUtils = MZDomainUtils.getInstance(jsResponseObj.toString());

							List<MapModelKeyObj> mapModelKeysList = curAction.getMapModelKeys();
							for (MapModelKeyObj mapModelKeyObj : mapModelKeysList) {

								// Each response key is tried as a plain value first, then as a
								// JSON object, then as an array, and the first non-null kind is
								// written.
								String responseKeyToFetch = mapModelKeyObj.getResponseKey();

								// Scalar writes rebuild domUtils; object and array writes leave it
								// on its previous state until the next rebuild.
								if (responseUtils.getValue(responseKeyToFetch) != null) {
									String respKeyVal = responseUtils.getValue(responseKeyToFetch);
									try {
										((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(mapModelKeyObj.getModelKey(), respKeyVal ,new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject).toString();
										needUpdate = true;
										domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
									} catch (JSONException e) {
										Log.e(MZLookupView.class.getName(), " - Err in MZLookup get Action");
										e.printStackTrace();
									}

								}else if (responseUtils.getJSONValue(responseKeyToFetch) != null) {

									JSONObject respKeyJSONObjectVal = responseUtils.getJSONValue(responseKeyToFetch);
									try {
										((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapModelKeyObj.getModelKey(), respKeyJSONObjectVal ,new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject).toString();
										needUpdate = true;
									} catch (JSONException e) {
										Log.e(MZLookupView.class.getName(), " - Err in MZlookup - get Act");
										e.printStackTrace();
									}
								}else if (responseUtils.getJSArrayValue(responseKeyToFetch) != null) {

									JSONArray respKeyJSONArrayObjectVal =responseUtils.getJSArrayValue(responseKeyToFetch);


									// With condition fields the array is searched for the first
									// element whose conditionKey value equals conditionValue in
									// any letter case, falling back to the first element; its
									// conditionResponseKey sub-object is stored, or {} when the
									// array is empty.
									if((mapModelKeyObj.getConditionKey() != null) && (mapModelKeyObj.getConditionResponseKey() != null) && (mapModelKeyObj.getConditionValue() != null)){
										JSONObject useableJSONObj= null;

										boolean isObjFound= false;
										for (int i = 0; i < respKeyJSONArrayObjectVal.length(); i++) {
											JSONObject respObj = respKeyJSONArrayObjectVal.getJSONObject(i);
											if(respObj.has(mapModelKeyObj.getConditionKey())){
												if(MZDomainUtils.getValueForKey(mapModelKeyObj.getConditionKey(), respObj.toString()) != null &&
														MZDomainUtils.getValueForKey(mapModelKeyObj.getConditionKey(), respObj.toString()).equalsIgnoreCase(mapModelKeyObj.getConditionValue())){

													useableJSONObj = respObj;
													isObjFound=true;
													break;

												}
											}
										}
										// Example: no element has status "OPEN", so element 0 is
										// used; an empty array leaves useableJSONObj null.
										if(!isObjFound){

											JSONObject jsonObjectAtZeroIndex= respKeyJSONArrayObjectVal.optJSONObject(0);
											if(jsonObjectAtZeroIndex != null){
												useableJSONObj = respKeyJSONArrayObjectVal.getJSONObject(0);
											}

										}

										try {
											// A null useableJSONObj stores an empty object so the
											// target key is reset.
											if (useableJSONObj == null) {
												((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapModelKeyObj.getModelKey(), new JSONObject("{}"), new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
											} else {
												((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapModelKeyObj.getModelKey(), useableJSONObj.optJSONObject(mapModelKeyObj.getConditionResponseKey()), new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
											}
											needUpdate = true;
										} catch (JSONException e) {
											Log.e(MZLookupView.class.getName(), " - Err in MZlookup - get Act");
											e.printStackTrace();
										}
									}else{
									
									// Without condition fields the whole array is stored under the
									// model key.
									try {
										((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSONArray(mapModelKeyObj.getModelKey(), respKeyJSONArrayObjectVal.toString() ,new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString)).toString();
										needUpdate = true;
									} catch (JSONException e) {
										Log.e(MZLookupView.class.getName(), " - Err in MZlookup - get Act");
										e.printStackTrace();
									}
								}
							}
							}

							// One UI refresh after all keys, covering the activity and any showing
							// dialogs.
							if(needUpdate){
								if(mzContext instanceof MZBaseDyActivity){
									((MZBaseDyActivity) mzContext).updateUI();
								}

								if(mzContext instanceof MZBaseDyActivity){
									if (((MZBaseDyActivity) mzContext).showingFieldGroupDialog != null 
											&& ((MZBaseDyActivity) mzContext).curFieldGrp != null 
											&& ((MZBaseDyActivity) mzContext).showingFieldGroupDialog.dialog.isShowing()) {
										((MZBaseDyActivity) mzContext).showingFieldGroupDialog.updateDetailsDialog(domUtils,
												((MZBaseDyActivity) mzContext).curFieldGrp);
									}

									if (((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog != null 
											&& ((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog.fgDialog != null
											&& ((MZBaseDyActivity) mzContext).curFGFieldGrp != null 
											&& ((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog.fgDialog.isShowing()) {
										((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog.updateDetailsDialog(domUtils,
												((MZBaseDyActivity) mzContext).curFGFieldGrp);
									}
								}
							}
						}}

					catch (Exception e) {
						Log.e("MZLookupView", "Action - GET - RESP ERR "+e.getMessage());
					}
				}
				else{
					// A null response blanks each mapped key by its current type: non-empty
					// strings become "", objects and arrays become {}.
					if ((curAction != null) && (curAction.getMapModelKeys() != null) && (curAction.getMapModelKeys().size() > 0)) {

						for (MapModelKeyObj mapModelKeyObj : curAction.getMapModelKeys()) {

							String keyToSet = mapModelKeyObj.getModelKey();
							
							// A key that is already blank text and not an object or array is
							// skipped.
							if(domUtils.getValue(keyToSet) != null && !domUtils.getValue(keyToSet).trim().isEmpty()){

							
								try {
									((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(mapModelKeyObj.getModelKey(), "" ,new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject).toString();
									needUpdate = true;
								} catch (JSONException e) {
									Log.e(MZLookupView.class.getName(), " - Err in MZLookup get Action");
									e.printStackTrace();
								}

							}else if(domUtils.getJSONValue(keyToSet) != null){

									// Object-valued keys are replaced with an empty object.
									JSONObject curJsonObj = new JSONObject();
									try {
										((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapModelKeyObj.getModelKey(), curJsonObj ,new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject).toString();
										needUpdate = true;
									} catch (JSONException e) {
										Log.e(MZLookupView.class.getName(), " - Err in MZlookup - get Act");
										e.printStackTrace();
									}
							}else if(domUtils.getJSArrayValue(keyToSet) != null){

									// Array-valued keys are replaced with an empty object too, and
									// this path does not set needUpdate.
									try{
										JSONObject curJsonObj = new JSONObject("{}");
										((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapModelKeyObj.getModelKey(), curJsonObj ,new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject).toString();
									}catch (JSONException e) {

										e.printStackTrace();
									}
							}
						}
						if(needUpdate){
							if(mzContext instanceof MZBaseDyActivity){
								((MZBaseDyActivity) mzContext).updateUI();
							}
						}
					}
				}
			}
		};



		// The request is sent only with internet available; otherwise a network message dialog is
		// shown and nothing is changed.
		if (ConnectionManager.getInstance().isInternetAvailable(mzContext)) {
			GetMizeRespAsyncTaskPost apostAsyncTaskPost = new GetMizeRespAsyncTaskPost(mzContext, serviceBundle, getActionTaskListener, true);
			apostAsyncTaskPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

		} else {
			CommonUtilities.getInstance().showDialog(mzContext, null,
					mzContext.getString(R.string.MSG_INFO),
					mzContext.getString(R.string.MSG_NETWORK_MSG),
					mzContext.getString(R.string.MSG_OK));
		}


	}

	/**
	 * Getting the Value from SESSION or SELF OBJECTS for passing to AsyncTask
	 * @param modelObject - "self" or "userSession"
	 * @param modelKey - key of the value
	 * @return - Value for the key, empty for any other model object
	 */
	private String getValueForModelKey(String modelObject, String modelKey,AppCompatActivity mzContext) {
		// Only "[index]" is replaced for self keys, not "[repetableIndex]"; modelObject is
		// compared ignoring case, and a null modelObject is not handled.
		String result = null;
		if(modelObject.equalsIgnoreCase("self")){

			Log.e("MZDDC", "Actual modelKey : " + modelKey);
			// With index "4", "lines[index].code" becomes "lines[4].code" before the domain read.
			if (modelKey.indexOf("[index]") != -1) {
				modelKey = modelKey.replace("[index]", "[" + index + "]");
			}
			Log.e("MZDDC", "updated modelKey : " + modelKey);

			result = domUtils.getValue(modelKey);

		}else if(modelObject.equalsIgnoreCase("userSession")){

			String userSession = getGson().toJson(CommonUtilities.getInstance().getUserSessionInfo(mzContext)) ;
			result= MZDomainUtils.getValueForKey(modelKey, userSession );

		} else{
			// Any model object other than self or userSession yields "" rather than null.
			result = "";
		}
		return result;

	}

	/**
	 * Calls the on-selection service and applies its response to the domain object
	 * @param selDefnObj - selection definition with the service details
	 */
	private void performOnSelection(SelctionDefn selDefnObj)
	{

		// URL, service type and post body must all be non-blank, even for service types that build
		// their own body.
		if((selDefnObj.getServiceURL() != null) && (selDefnObj.getServiceURL().trim().length() > 0)
				&& (selDefnObj.getServiceType() != null) && (selDefnObj.getServiceType().trim().length() > 0)
				&& ((selDefnObj.getPostBody() != null) && (selDefnObj.getPostBody().trim().length() > 0))){

			// POST is handled only with body SELF; GET does nothing, and among the other types
			// only POSTJSONSTR acts.
			if(selDefnObj.getServiceType().equalsIgnoreCase("POST")){

				// SELF posts the whole current domain JSON as the request body.
				if(selDefnObj.getPostBody().trim().equalsIgnoreCase("SELF")){

					// On success the first response item replaces the domain JSON with saveStatus
					// carried over, the serial lock flags are recomputed, and the response
					// messages become the field error map.
					AsyncTaskListener selectionSrvAsyncTaskListener = new AsyncTaskListener() {


						@Override
						public void OnTaskStarted() {

						}


						@Override
						public void OnTaskInProgress(int progress) {

						}


						@Override
						public void OnTaskCompleted(MizeResponse asyncResponse) {

							if (asyncResponse != null && asyncResponse.getMeta() != null) {
								if (asyncResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

									Gson gson = getGson();
									if (asyncResponse.getItems() != null) {

										/*Updating domainObj with Response*/
										String responseString = getUpdateResponseWithSaveStatus(asyncResponse);
										((MZBaseDyActivity) mzContext).domObjJSonString = responseString;
										// domUtils is rebuilt so every later read uses the
										// replaced domain.
										domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);

										try {
											// isISN2Exist becomes true when the domain value at
											// parentSerialMapModalKey is non-empty after the
											// replacement; getView reads it to lock that field.
											if ((mzContext instanceof MZBaseDyActivity) && (MZDomainUtils.getValueFrmAttrs("parentSerialMapModalKey", attrArr) != null)) {

												String parentSerialValue = MZDomainUtils.getValueForKey(MZDomainUtils.getValueFrmAttrs("parentSerialMapModalKey", attrArr)
														, ((MZBaseDyActivity) mzContext).domObjJSonString);

												if ((parentSerialValue != null) && !parentSerialValue.isEmpty()) {

													((MZBaseDyActivity) mzContext).isISN2Exist = true;
												} else {

													((MZBaseDyActivity) mzContext).isISN2Exist = false;
												}
											}

											// isISN3Exist follows the value at
											// originalSerialMapModalKey the same way.
											if ((mzContext instanceof MZBaseDyActivity) && (MZDomainUtils.getValueFrmAttrs("originalSerialMapModalKey", attrArr) != null)) {

												String originalSerialValue = MZDomainUtils.getValueForKey(MZDomainUtils.getValueFrmAttrs("originalSerialMapModalKey", attrArr)
														, ((MZBaseDyActivity) mzContext).domObjJSonString);

												if ((originalSerialValue != null) && !originalSerialValue.isEmpty()) {

													((MZBaseDyActivity) mzContext).isISN3Exist = true;
												} else {

													((MZBaseDyActivity) mzContext).isISN3Exist = false;
												}
											}
											// The error map is replaced, not merged, so messages
											// from earlier calls disappear.
											if (asyncResponse.getMeta() != null) {

												((MZBaseDyActivity) mzContext).setErrorMsgMap(createErrorMsgMap(asyncResponse.getMeta().getAppMessages()));
											}
										} catch (Exception e) {
											e.printStackTrace();
										}

										// Dialogs are refreshed first; the full activity refresh
										// runs only when the definition's updateUI is Y.
										updateFieldGroup();
										if((selDefnObj.getUpdateUI() != null) && selDefnObj.getUpdateUI().equalsIgnoreCase("Y")){
											((MZBaseDyActivity) mzContext).updateUI();
										}
									}


								} else {

									// On failure both serial lock flags are cleared when either
									// serial key attribute is configured.
									if((MZDomainUtils.getValueFrmAttrs("parentSerialMapModalKey", attrArr) != null) || (MZDomainUtils.getValueFrmAttrs("originalSerialMapModalKey", attrArr) != null)){
										((MZBaseDyActivity) mzContext).isISN2Exist = false;
										((MZBaseDyActivity) mzContext).isISN3Exist = false;
										updateFieldGroup();
									}
									// For one specific client a failed response is still applied:
									// errors shown, domain replaced from its items and the UI
									// refreshed.
									if (Utils.getInstance().isAClient("bluestar")) {
										if (asyncResponse.getMeta() != null) {

											((MZBaseDyActivity) mzContext).setErrorMsgMap(createErrorMsgMap(asyncResponse.getMeta().getAppMessages()));
											
											Gson gson = getGson();
											if (asyncResponse.getItems() != null) {

												String responseString = getUpdateResponseWithSaveStatus(asyncResponse);
												
												((MZBaseDyActivity) mzContext).domObjJSonString = responseString;

												domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
											}

											if (mzContext instanceof MZBaseDyActivity) {
											
												((MZBaseDyActivity) mzContext).updateUI();
											}
											
											updateFieldGroup();
										}

									}
								}
							}

						}
					};

					// A leading slash is added only when the URL lacks one.
					Bundle bundle = new Bundle();
					
					if(selDefnObj.getServiceURL().trim().startsWith("/")) {
						bundle.putString("SERVICE_URL", selDefnObj.getServiceURL().trim());
					} else {

						bundle.putString("SERVICE_URL", "/"+selDefnObj.getServiceURL().trim());
					}
					// Captured when the request is built, so later edits do not change the posted
					// body.
					bundle.putString("POST_DATA", ((MZBaseDyActivity) mzContext).domObjJSonString);


					// Runs on the shared thread pool executor; results arrive through the listener
					// above.
					onSelectionAsyncTaskPost apostAsyncTaskPost = new onSelectionAsyncTaskPost(mzContext, bundle, selectionSrvAsyncTaskListener, false);
					apostAsyncTaskPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				}
			}else if(!selDefnObj.getServiceType().equalsIgnoreCase("GET")){

				// POSTJSONSTR treats the post body as a template and replaces the model key texts
				// in it with live values before posting.
				if(selDefnObj.getServiceType().equalsIgnoreCase("POSTJSONSTR")){
					String servicePostBody =  selDefnObj.getPostBody();
					ArrayList<LookupParam> replaceKeysList = selDefnObj.getReplaceKeys();

					// Without replace keys the template is posted unchanged.
					if((replaceKeysList  != null) && (replaceKeysList.size() > 0)){
						String actualModelKey = "";
						String modifiedValueToReplace ="" ;

						// Each key is replaced with String.replace, so every occurrence of its
						// text in the body changes, including inside longer text.
						for (LookupParam replaceKey : replaceKeysList) {

							if((replaceKey.getModelKey() != null) && (replaceKey.getModelObject() != null)){

								if(replaceKey.getModelObject().equalsIgnoreCase("self")){
									actualModelKey =  replaceKey.getModelKey();
									if(servicePostBody.contains(actualModelKey)){
										modifiedValueToReplace = domUtils.getValue(actualModelKey);
										if((modifiedValueToReplace != null) && !modifiedValueToReplace.isEmpty() &&  !modifiedValueToReplace.equalsIgnoreCase("null")){
											// Domain values are JSON-escaped before insertion; a
											// value of AB"1 becomes AB\"1 in the body. Null, empty
											// or "null" values are replaced by nothing.
											servicePostBody = servicePostBody.replace(actualModelKey, escapeJsonValue(modifiedValueToReplace));
										}else{
											servicePostBody = servicePostBody.replace(actualModelKey, "");
										}
									}

								}else if(replaceKey.getModelObject().equalsIgnoreCase("userSession")){
									// Session values are inserted as they are, without JSON
									// escaping.
									actualModelKey =  replaceKey.getModelKey();

									if(servicePostBody.contains(actualModelKey)){
										modifiedValueToReplace = MZDomainUtils.getValueForKey(replaceKey.getModelKey(), getGson().toJson(CommonUtilities.getInstance().getUserSessionInfo(mzContext)));
										if((modifiedValueToReplace != null) && !modifiedValueToReplace.isEmpty() &&  !modifiedValueToReplace.equalsIgnoreCase("null")){
											// The key text is swapped for the session value.
											servicePostBody = servicePostBody.replace(actualModelKey, modifiedValueToReplace);
										}else{
											servicePostBody = servicePostBody.replace(actualModelKey, "");
										}
									}
								}	
							}
						}
						Log.e("POSTJSONSTR", servicePostBody);
					}
					
					
					// On success, map model keys copy response values into the domain as in
					// performGetAction; without them the whole first item replaces the domain and
					// the full UI is rebuilt.
					AsyncTaskListener postJSONStrAsyncTaskListener  = new AsyncTaskListener() {


						@Override
						public void OnTaskStarted() {

						}


						@Override
						public void OnTaskInProgress(int progress) {

						}


						@Override
						public void OnTaskCompleted(MizeResponse asyncResponse) {

							if (asyncResponse != null && asyncResponse.getMeta() != null) {
								if (asyncResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

									Gson gson = getGson();
									if (asyncResponse.getItems() != null) {

										try {

											// Only the first response item is read.
											JSONObject jsResponseObj = new JSONObject(getGson().toJson(asyncResponse.getItems().get(0)));

											if ((selDefnObj != null) && (selDefnObj.getMapModelKeys() != null)
													&& (selDefnObj.getMapModelKeys().size() > 0)) {

												MZDomainUtils responseUtils = MZDomainUtils.getInstance(jsResponseObj.toString());

												// Local to this callback, so each response starts
												// with no pending refresh.
												boolean needUpdate = false;

												List<MapModelKeyObj> mapModelKeysList = selDefnObj.getMapModelKeys();
												for (MapModelKeyObj mapModelKeyObj : mapModelKeysList) {

													String responseKeyToFetch = mapModelKeyObj.getResponseKey();

													if (responseUtils.getValue(responseKeyToFetch) != null) {
														String respKeyVal = responseUtils.getValue(responseKeyToFetch);
														try {
															((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(mapModelKeyObj.getModelKey(), respKeyVal ,new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject).toString();
															needUpdate = true;
														} catch (JSONException e) {
															Log.e(MZLookupView.class.getName(), " - Err in MZLookup get Action");
															e.printStackTrace();
														}
													}else if (responseUtils.getJSONValue(responseKeyToFetch) != null) {

														JSONObject respKeyJSONObjectVal = responseUtils.getJSONValue(responseKeyToFetch);
														try {
															((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapModelKeyObj.getModelKey(), respKeyJSONObjectVal ,new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject).toString();
															needUpdate = true;
														} catch (JSONException e) {
															Log.e(MZLookupView.class.getName(), " - Err in MZlookup - get Act");
															e.printStackTrace();
														}
													} else if (responseUtils.getJSArrayValue(responseKeyToFetch) != null) {

														JSONArray respKeyJSONArrayObjectValue=responseUtils.getJSArrayValue(responseKeyToFetch);

														// Same conditional array selection as the GET
														// action, with first-element fallback.
														if((mapModelKeyObj.getConditionKey() != null) && (mapModelKeyObj.getConditionResponseKey() != null) && (mapModelKeyObj.getConditionValue() != null)){
															JSONObject useableJSONObj= null;

															boolean isObjFound= false;
															for (int i = 0; i < respKeyJSONArrayObjectValue.length(); i++) {
																JSONObject respObj = respKeyJSONArrayObjectValue.getJSONObject(i);
																if(respObj.has(mapModelKeyObj.getConditionKey())){
																	if(MZDomainUtils.getValueForKey(mapModelKeyObj.getConditionKey(), respObj.toString()) != null &&
																			MZDomainUtils.getValueForKey(mapModelKeyObj.getConditionKey(), respObj.toString()).equalsIgnoreCase(mapModelKeyObj.getConditionValue())){

																		useableJSONObj = respObj;
																		isObjFound=true;
																		break;
																	}
																}
															}
															if(!isObjFound){
															
																JSONObject jsonObjectAtZeroIndex= respKeyJSONArrayObjectValue.optJSONObject(0);
																if(jsonObjectAtZeroIndex != null){
																	useableJSONObj = respKeyJSONArrayObjectValue.getJSONObject(0);
																}

															}

															try {
																// NONE or SELF as conditionResponseKey stores the
																// whole selected element; any other value stores
																// that named sub-object.
																if (useableJSONObj == null) {
																	((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapModelKeyObj.getModelKey(), new JSONObject("{}") , new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject).toString();
																} else if (mapModelKeyObj.getConditionResponseKey() != null) {
																	if (!mapModelKeyObj.getConditionResponseKey().equalsIgnoreCase("NONE")
																			&& !mapModelKeyObj.getConditionResponseKey().equalsIgnoreCase("SELF")) {
																		((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapModelKeyObj.getModelKey(), useableJSONObj.optJSONObject(mapModelKeyObj.getConditionResponseKey()) ,new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject).toString();
																	} else {
																		((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapModelKeyObj.getModelKey(), useableJSONObj ,new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject).toString();
																	}
																}
																needUpdate = true;
															} catch (JSONException e) {
																Log.e(MZLookupView.class.getName(), " - Err in MZlookup - get Act");
																e.printStackTrace();
															}
														}else{
														
														try {
															((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSONArray(mapModelKeyObj.getModelKey(), respKeyJSONArrayObjectValue.toString() ,new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString)).toString();
															needUpdate = true;
														} catch (JSONException e) {
															Log.e(MZLookupView.class.getName(), " - Err in MZlookup - get Act");
															e.printStackTrace();
														}
													}
												}
												}

												if(needUpdate){
													if(mzContext instanceof MZBaseDyActivity){
														((MZBaseDyActivity) mzContext).updateUI();
													}
												}
											} else {

												// Without map model keys the first item becomes the
												// new domain, keeping saveStatus.
												String responseString = getUpdateResponseWithSaveStatus(asyncResponse);
												((MZBaseDyActivity) mzContext).domObjJSonString = responseString;
												domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);

												// The stored page meta under "_META_JSON" is parsed
												// and the whole page rebuilt from the new domain.
												String metaJSON = new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON");
												((MZBaseDyActivity) mzContext).updateAndReloadUI(((MZBaseDyActivity) mzContext).domObjJSonString, getGson().fromJson(metaJSON, MZMetaSummary.class), 0);

												if (((MZBaseDyActivity) mzContext).showingFieldGroupDialog != null
														&& ((MZBaseDyActivity) mzContext).showingFieldGroupDialog.dialog != null
														&& ((MZBaseDyActivity) mzContext).curFieldGrp != null
														&& ((MZBaseDyActivity) mzContext).showingFieldGroupDialog.dialog.isShowing()) {
													((MZBaseDyActivity) mzContext).showingFieldGroupDialog.updateDetailsDialog(domUtils,
															((MZBaseDyActivity) mzContext).curFieldGrp);
												}
											}
										}

										catch (Exception e) {
											Log.e("MZLookupView", "Action - GET - RESP ERR "+e.getMessage());
										}
									}
								}
							}
						}
					};
					// Same URL normalization as the SELF branch.
					Bundle bundle = new Bundle();
					
					if(selDefnObj.getServiceURL().trim().startsWith("/")) {
						bundle.putString("SERVICE_URL", selDefnObj.getServiceURL().trim());
					} else {

						bundle.putString("SERVICE_URL", "/"+selDefnObj.getServiceURL().trim());
					}
					// Sends the filled template rather than the domain JSON.
					bundle.putString("POST_DATA", servicePostBody);


					onSelectionAsyncTaskPost apostAsyncTaskPost = new onSelectionAsyncTaskPost(mzContext, bundle, postJSONStrAsyncTaskListener, false);
					apostAsyncTaskPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				}
			}
		}
	}

	/**
	 * Refreshes each field-group dialog only when it exists, has a current group and is showing.
	 */
	private void updateFieldGroup() {

		if(mzContext instanceof MZBaseDyActivity){
			if (((MZBaseDyActivity) mzContext).showingFieldGroupDialog != null 
					&& ((MZBaseDyActivity) mzContext).curFieldGrp != null 
					&& ((MZBaseDyActivity) mzContext).showingFieldGroupDialog.dialog.isShowing()) {
				((MZBaseDyActivity) mzContext).showingFieldGroupDialog.updateDetailsDialog(domUtils,
						((MZBaseDyActivity) mzContext).curFieldGrp);
			}

			if (((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog != null 
					&& ((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog.fgDialog != null
					&& ((MZBaseDyActivity) mzContext).curFGFieldGrp != null 
					&& ((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog.fgDialog.isShowing()) {
				((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog.updateDetailsDialog(domUtils,
						((MZBaseDyActivity) mzContext).curFGFieldGrp);
			}
		}
	}


	/**
	 * Finds an attribute by name ignoring case and returns its trimmed value; the loop variable
	 * shadows the index field, which is not touched.
	 */
	public String getValueForKey(String key) {

		if ((attrArr != null) && (attrArr.size() > 0)) {
			for (int index = 0; index < attrArr.size(); index++) {
				if (attrArr.get(index).getName().equalsIgnoreCase(key)) {
					return attrArr.get(index).getValue().trim();
				}
			}
		}

		// For any name not found, and also when attrArr is null or empty, this returns the field's
		// mapModalKey, not null.
		return fieldObj.getMapModalKey();
	}

	/**
	 * Shows the domain value of inKey in the edit text, or "" when the key has no value.
	 */
	private void setValueFromDomain(String inKey, EditText inEdit,MZDomainUtils inDomUtil) {

		// A null or blank key leaves the text unchanged.
		if((inKey != null )&&(inKey.trim().length()>0)){
			String domVal = inDomUtil.getValue(inKey);
			Log.e("MZEDIT","inKey : "+inKey+" domVal : "+domVal);
			if(domVal != null){
				inEdit.setText(domVal);
			}else{
				// A missing value shows as empty text.
				inEdit.setText("");
			}
		}
	}

	/**
	 * Uses the EditText error popup, which is separate from the attribute-driven error views set
	 * by the no-argument overload.
	 */
	public void setErrorMessage(String errorMsg) {
		lookupEditText.setError(errorMsg);
	}

	/**
	 * Case-insensitive name match; a null key is never present.
	 */
	private boolean isAttrKeyPresent(String attrKey, Attributes[] searchResultAttributesArr) {
		boolean result = false;

		if (attrKey != null) {
			for (Attributes searchRslAttr : searchResultAttributesArr) {

				if(attrKey.equalsIgnoreCase(searchRslAttr.getName())){
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Groups response messages by trimmed field key, joining the short descriptions of one key
	 * with newlines and skipping a description already stored for it; a null list returns null.
	 */
	public Map<String, AppMessage> createErrorMsgMap(List<AppMessage> list) {

		Map<String, AppMessage> appMessageMap = null;
		if(list != null) {

			appMessageMap = new HashMap<String, AppMessage>();

			for (AppMessage appMessage : list) {

				// The fieldKey checks come first, so hasShortDesc only sees messages with a
				// non-empty key.
				if ((appMessage.getFieldKey() != null) && !appMessage.getFieldKey().isEmpty() && !hasShortDesc(appMessageMap, appMessage)) {

					// Example: "Required" then "Invalid" for serialNo store "Required\nInvalid"; a
					// later "Required" for that key is skipped.
					if (appMessageMap.containsKey(appMessage.getFieldKey().trim())) {

						String appDescStr = appMessage.getShortDesc();
						// The later message object is stored with its description changed, so the
						// caller's AppMessage is modified.
						appMessage.setShortDesc(appMessageMap.get(appMessage.getFieldKey().trim()).getShortDesc() + "\n" + appDescStr);
						appMessageMap.put(appMessage.getFieldKey().trim(), appMessage);
					} else {
						appMessageMap.put(appMessage.getFieldKey().trim(), appMessage);
					}
				}
			}
		} 
		return appMessageMap;
	}


	/**
	 * Returns a new map without the entry whose field key equals keyForMatchingError ignoring
	 * case; a null map returns null.
	 */
	public Map<String, AppMessage> removeErrorFromMsgMap(Map<String, AppMessage> appMessageMap, String keyForMatchingError) {

		if(appMessageMap != null) {

			Map<String, AppMessage> tmpAppMessageMap = new HashMap<String, AppMessage>();
			Iterator it = appMessageMap.keySet().iterator();
			while (it.hasNext()) {

				String key = it.next().toString();
				AppMessage appMessage =  appMessageMap.get(key);
				// Entries with a null or empty field key are also left out of the new map.
				if ((appMessage.getFieldKey() != null) && !appMessage.getFieldKey().isEmpty() && !appMessage.getFieldKey().equalsIgnoreCase(keyForMatchingError)) {

					// Entries are re-keyed by their trimmed field key rather than the old map key.
					tmpAppMessageMap.put(appMessage.getFieldKey().trim(), appMessage);
				} 
			}
			return tmpAppMessageMap;
		}
		return null;
	}

	/**
	 * Turns the first response item into the new domain JSON string and keeps the current
	 * saveStatus, so the unsaved marker survives the replacement.
	 */
	private String getUpdateResponseWithSaveStatus(MizeResponse asyncResponse) {
		JSONObject jResponseObj = new JSONObject();

		try {
			if ((asyncResponse != null) && (asyncResponse.getItems() != null) && (asyncResponse.getItems().size() > 0) && (asyncResponse.getItems().get(0) != null)) {

				// With no usable item the result starts as an empty object.
				jResponseObj = new JSONObject(getGson().toJson(asyncResponse.getItems().get(0)));

			}

			// A plain substring test on the domain text; when it passes, the saveStatus value read
			// through domUtils is copied in.
			if (((MZBaseDyActivity) mzContext).domObjJSonString.contains("saveStatus")) {
				jResponseObj.put("saveStatus", domUtils.getValue("saveStatus"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jResponseObj.toString();
	}

	/**
	 * Escapes a value for use inside a JSON string literal, without the surrounding quotes.
	 */
	private static String escapeJsonValue(String value) {
		// JSONObject.quote wraps the text in quotes and escapes it; the first and last characters
		// are removed. Example: a"b quotes to "a\"b", and a\"b is returned.
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * True when the entry already stored for the message's field key holds the same description.
	 */
	private static boolean hasShortDesc(Map<String, AppMessage> map, AppMessage msg) {
		// Looks up the entry already stored for the trimmed field key; missing entries or null
		// descriptions count as not found.
		AppMessage prev = map.get(msg.getFieldKey().trim());
		if (prev == null || prev.getShortDesc() == null || msg.getShortDesc() == null) {
			return false;
		}
		// Compares each stored line exactly, case-sensitive, so "required" does not match
		// "Required".
		for (String line : prev.getShortDesc().split("\n")) {
			if (line.equals(msg.getShortDesc())) {
				return true;
			}
		}
		return false;
	}
}
