package com.selvimex.dywidgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selvimex.Constants;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.EvalListener;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity;
import com.selvimex.androidutils.lookupsearch.LookupTabItem;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.businessentity.BusinessEntityListener;
import com.selvimex.businessentity.RetrieveBusinessEntity;
import com.selvimex.common.DropdownAction;
import com.selvimex.common.GetMizeRespAsyncTaskPost;
import com.selvimex.common.GetMizeRespListener;
import com.selvimex.common.GetProductInfoAsyncTaskPost;
import com.selvimex.common.LookupDefn;
import com.selvimex.common.LookupParam;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.MZStyleUtils;
import com.selvimex.common.MapModelKeyObj;
import com.selvimex.common.SBNavUtils;
import com.selvimex.common.SelctionDefn;
import com.selvimex.common.ServiceParams;
import com.selvimex.common.UIException;
import com.selvimex.common.onSelectionAsyncTaskPost;
import com.selvimex.components.customer.CustomerNewActivity;
import com.selvimex.contact.ContactHandler;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.clientproperties.AppProperties;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.smartlink.LinkResolver;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.widget.EditTextChangeListener;
import com.selvimex.widget.EditTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MZBusinessEntityEdit extends MZDynamicView
{
	/**
	 * Page index for lookup searches. Every search trigger resets it to 1 before calling
	 * getLookupValues, so each new search starts from the first page.
	 */
	protected int mPdiPageIndex = 1;

	private int prevVisibleItem = 0;

	/**
	 * Search type label. Every search trigger sets it to "Serial" just before launching the
	 * lookup.
	 */
	private String mSearchType = "";

	/**
	 * Asset file read for the result display keys whenever a lookup definition has no display keys
	 * of its own.
	 */
	public final String LABEL_LOOKUP_SEARCH_PRODUCT_SERIAL_JSON = "lookup_search_product_serial.json";

	/**
	 * Watcher that writes typed text into the model. It is built only on the first getView call,
	 * against the text box inflated at that time, and its callback holds the search side effects.
	 */
	private EditTextWatcher autoSearchWatcher;

	/**
	 * Lookup definition for single-lookup mode, loaded by name in getView. It stays null in
	 * multi-tab mode, and most handlers check for null before using it.
	 */
	LookupDefn lookupDefnObj;
	/**
	 * Tabbed lookup definitions with their [index] and [repetableIndex] placeholders already
	 * filled in. The first entry also supplies the business-entity keys that removeContactDetails
	 * and the add and edit results use.
	 */
	ArrayList<LookupDefn> multiLookupDefnList;
	/**
	 * Name under which the lookup definition, or the list of definitions, is stored in the offline
	 * lookup maps.
	 */
	String lookupName;

	TextView mzbeaddresses_lookup_ttf_clear_icon, mzbeaddresses_lookup_ttf_search_icon;
	TextView mzbeaddresses_add_icon, mzbeaddresses_edit_icon, mzbeaddresses_remove_icon;
	TextView mzbeaddresses_lable_text, is_be_adrs_mandatoryText, mzbeaddresses_show_info_icon;
	TextView mzbeaddresses_error_icon, mzbeaddresses_error_msg;
	EditText mzbeaddresses_edit_text;
	LinearLayout be_address_outline_view;
	LinearLayout beaddressesLookUpValueLayout;
	/**
	 * These values come from field attributes. The four entity codes are model key paths, and the
	 * constructor replaces them with the values found at those paths in the domain JSON.
	 */
	String parentBECode = null;
	String parentBETypeCode = null;
	String code = null;
	String typeCode = null;
	String source = null;
	String isBusinessEntity = null;
	String isUserSessionRqrd = null;
	/**
	 * Substring that marks response keys needing the single-contact check when an added or edited
	 * entity returns in onActivityResult.
	 */
	String responseKeyMatcher = null;
	/**
	 * Static, so one value is shared by every instance of this widget.
	 */
	static String searchedString="";
	/**
	 * isMultiTabLookup starts from the isMultiLookUp attribute and can be forced off in getView.
	 * hideCustomerAdd hides the add icon and is also passed to the tabbed lookup screen.
	 */
	boolean isMultiTabLookup, hideCustomerAdd;

	/**
	 * Host activity. Most code casts it to MZBaseDyActivity and reads or replaces its
	 * domObjJSonString, so the host must be of that type.
	 */
	AppCompatActivity mzContext;
	LayoutInflater mzInfalter;
	View inflatedView;
	MZMetaField fieldObj;
	/**
	 * Reader over the domain JSON. Code that writes the model replaces it with a new instance
	 * built from the updated string, so later reads see current values.
	 */
	MZDomainUtils domUtils;
	/**
	 * Set to true when the search icon is tapped, and cleared by a cancelled lookup or a finished
	 * SELF post. performOnSelection compares it with its checkEdited flag to decide whether to
	 * post.
	 */
	private boolean isLookupSelected = false;
	Typeface typeface;
	ArrayList<MZMetaAttrs> attrArr;
	/**
	 * Bracket contents taken from the field's mapModalKey, from the first pair and the last pair.
	 * They fill the [index] and [repetableIndex] placeholders in lookup definitions and formulas.
	 */
	String index, repeatedIndex;
	AppProperties appPropertiesObject;
	
	/**
	 * Reads the field attributes once and resolves the entity codes against the host's domain JSON
	 * as it is at construction. Values chosen later are not reflected in code or typeCode here.
	 * The cast to MZBaseDyActivity requires the context to be one.
	 */
	public MZBusinessEntityEdit(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils)
	{
		this.mzContext = context;
		mzInfalter = (LayoutInflater) mzContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fieldObj = field;
		this.domUtils = domUtils;
		// The icon TextViews set up in getView draw their text in this font.
		this.typeface = Typeface.createFromAsset(mzContext.getAssets(), "fonts/ccmize.ttf");

		// attrArr must be set before getIndex and getRepeatedIndex run, because both read it
		// through getValueForKey.
		attrArr = field.getAttrs();
		index = getIndex();
		repeatedIndex = getRepeatedIndex();

		// App properties are read once here; getView uses them for the enableCustomLookUpChanges
		// check.
		appPropertiesObject = CommonUtilities.getInstance().getAppPropertiesObject(mzContext);

		code = MZDomainUtils.getValueFrmAttrs("code", attrArr);
		typeCode = MZDomainUtils.getValueFrmAttrs("typeCode", attrArr);
		parentBECode = MZDomainUtils.getValueFrmAttrs("parentBECode", attrArr);
		parentBETypeCode = MZDomainUtils.getValueFrmAttrs("parentBETypeCode", attrArr);
		source = MZDomainUtils.getValueFrmAttrs("source", attrArr);
		responseKeyMatcher = MZDomainUtils.getValueFrmAttrs("responseKeyMatcher", attrArr);
		isBusinessEntity = MZDomainUtils.getValueFrmAttrs("isBusinessEntity", attrArr);
		isUserSessionRqrd = MZDomainUtils.getValueFrmAttrs("isUserSessionRqrd", attrArr);
		// Only non-blank paths are resolved. For example, a code attribute of order.customerCode
		// is replaced with the string held at order.customerCode in the domain JSON, while a blank
		// or null attribute keeps its raw value.
		if(code!=null && !code.trim().isEmpty())
		{
			code = MZDomainUtils.getValueForKey(code, ((MZBaseDyActivity)mzContext).domObjJSonString);
		}
		if(typeCode!=null && !typeCode.trim().isEmpty())
		{
			typeCode = MZDomainUtils.getValueForKey(typeCode, ((MZBaseDyActivity)mzContext).domObjJSonString);
		}
		if(parentBECode!=null && !parentBECode.trim().isEmpty())
		{
			parentBECode = MZDomainUtils.getValueForKey(parentBECode, ((MZBaseDyActivity)mzContext).domObjJSonString);
		}
		if(parentBETypeCode!=null && !parentBETypeCode.trim().isEmpty())
		{
			parentBETypeCode = MZDomainUtils.getValueForKey(parentBETypeCode, ((MZBaseDyActivity)mzContext).domObjJSonString);
		}
		// Any value other than Y, ignoring case, leaves multi-tab mode off, and a missing
		// attribute leaves it at the default false.
		if(MZDomainUtils.getValueFrmAttrs("isMultiLookUp", attrArr)!=null)
		{
			isMultiTabLookup = MZDomainUtils.getValueFrmAttrs("isMultiLookUp", attrArr).equalsIgnoreCase("Y");
		}
	}

	/**
	 * Builds the widget's view. Each call inflates a new layout and rebinds every view field, so
	 * listeners and visibility rules act on the latest copy. The steps run in order: definitions
	 * load first, the model value is shown before the mode rules, and the editable and
	 * hideCustomerAdd checks come last so they override earlier visibility. Throws UIException
	 * when a single lookup definition cannot be found.
	 */
	@Override
	public View getView(int position) throws UIException
	{
		// The layout is inflated without a parent; the caller attaches the returned view.
		inflatedView = mzInfalter.inflate(R.layout.mzbusinessentityedit, null);
		
		be_address_outline_view = (LinearLayout) inflatedView.findViewById(R.id.be_address_outline_view);
		mzbeaddresses_lable_text = (TextView) inflatedView.findViewById(R.id.mzbeaddresses_lable_text);
		mzbeaddresses_error_icon = (TextView) inflatedView.findViewById(R.id.mzbeaddresses_error_icon);
		mzbeaddresses_error_icon.setTypeface(typeface);
		mzbeaddresses_error_msg = (TextView) inflatedView.findViewById(R.id.mzbeaddresses_error_msg);
		is_be_adrs_mandatoryText = (TextView) inflatedView.findViewById(R.id.is_be_adrs_mandatoryText);
		mzbeaddresses_edit_text = (EditText) inflatedView.findViewById(R.id.mzbeaddresses_edit_text);
		mzbeaddresses_show_info_icon = (TextView) inflatedView.findViewById(R.id.mzbeaddresses_show_info_icon);
		mzbeaddresses_show_info_icon.setTypeface(typeface);
		beaddressesLookUpValueLayout = (LinearLayout) inflatedView.findViewById(R.id.beaddressesLookUpValueLayout);

		mzbeaddresses_edit_icon = (TextView) inflatedView.findViewById(R.id.mzbeaddresses_edit_icon);
		mzbeaddresses_add_icon = (TextView) inflatedView.findViewById(R.id.mzbeaddresses_add_icon);
		mzbeaddresses_remove_icon = (TextView) inflatedView.findViewById(R.id.mzbeaddresses_remove_icon);
		// A new view starts with no pending lookup pick, so an earlier search icon tap does not
		// carry over.
		isLookupSelected = false;

		// The mandatory marker follows the required attribute, but view mode hides it again later
		// regardless.
		if (MZDomainUtils.getValueFrmAttrs("required", attrArr)!=null && MZDomainUtils.getValueFrmAttrs("required", attrArr).equalsIgnoreCase("Y"))
		{
			is_be_adrs_mandatoryText.setVisibility(View.VISIBLE);
		} else
		{
			is_be_adrs_mandatoryText.setVisibility(View.GONE);
		}
		
		// The icon is shown only when the field has a non-empty infoLinkType attribute, which is
		// what the click handler reads.
		if(MZDomainUtils.getValueFrmAttrs("infoLinkType", attrArr)!=null && MZDomainUtils.getValueFrmAttrs("infoLinkType", attrArr).trim().length()>0)
		{
			mzbeaddresses_show_info_icon.setVisibility(View.VISIBLE);
		}
		else
		{
			mzbeaddresses_show_info_icon.setVisibility(View.GONE);
		}
		
		// Does nothing while the text box is blank. Otherwise infoLinkType picks the target:
		// PRODUCTINFO sends the typed text as the product with the tenant code at
		// serviceEntityRequest[0].tenantCode, and CUSTOMER360 sends the model value at the
		// infoParamKey path as the customer id and the typed text as its reference.
		mzbeaddresses_show_info_icon.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(MZDomainUtils.getValueFrmAttrs("infoLinkType", attrArr)!=null && mzbeaddresses_edit_text.getText().toString().trim().length()>0)
				{
					if(MZDomainUtils.getValueFrmAttrs("infoLinkType", attrArr).equalsIgnoreCase("PRODUCTINFO"))
					{
						launchProductInfo(domUtils.getValue("serviceEntityRequest[0].tenantCode"),mzbeaddresses_edit_text.getText().toString().trim() );
					}
					else if(MZDomainUtils.getValueFrmAttrs("infoLinkType", attrArr).equalsIgnoreCase("CUSTOMER360"))
					{
						if(MZDomainUtils.getValueFrmAttrs("infoParamKey", attrArr)!=null && !MZDomainUtils.getValueFrmAttrs("infoParamKey", attrArr).isEmpty())
						{
							launchCustomer360(domUtils.getValue(MZDomainUtils.getValueFrmAttrs("infoParamKey", attrArr)), mzbeaddresses_edit_text.getText().toString().trim() );
						} else
						{
							Log.e("META_ERROR", "Attribute with name 'infoLinkType' is missing in field attributes");
						}
					}
				}
				
			}
		});

		// Null means no lookup is configured. In that case neither lookup map is read, and the
		// search icon later launches the search with a null definition.
		lookupName = MZDomainUtils.getValueFrmAttrs("lookupName", fieldObj.getAttrs());

		// Because this block runs before the definitions load, turning multi-tab mode off here,
		// when hideCustomerAdd is Y but enableCustomLookUpChanges is not Yes, makes the
		// single-definition branch below load instead.
		MZMetaAttrs hideCustomerAddAttr = MZDomainUtils.getAttrFromList("hideCustomerAdd", attrArr);
		if (hideCustomerAddAttr != null && hideCustomerAddAttr.getValue() != null  && hideCustomerAddAttr.getValue().equalsIgnoreCase("Y"))
		{
			// With the custom property set to Yes, the add icon is hidden and the flag is kept, so
			// the enable methods and the tabbed lookup screen hide it too.
			if(appPropertiesObject!=null && appPropertiesObject.getCustomProperties()!=null && appPropertiesObject.getCustomProperties().getEnableCustomLookUpChanges()!=null &&appPropertiesObject.getCustomProperties().getEnableCustomLookUpChanges().equalsIgnoreCase("Yes"))
			{
				mzbeaddresses_add_icon.setVisibility(View.GONE);
				hideCustomerAdd = true;
			}
			else
			{
				isMultiTabLookup =false;
				hideCustomerAdd = false;
			}
		}

		// The single-definition map is stored as JSON under the meta storage name plus
		// _LOOKUP_DEFN and decoded as a map from lookup name to LookupDefn. A missing map or a
		// missing name aborts getView with UIException.
		if ((lookupName != null) && (!isMultiTabLookup))
		{
			String lookupDefnObjMapKey = Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_LOOKUP_DEFN";
			OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
			String lookupDetails = offlineDataHelper.getEntityFromDB(mzContext, lookupDefnObjMapKey);
			Gson gson = getGson();
			HashMap<String, LookupDefn> lookupDefnMap = gson.fromJson(lookupDetails, new TypeToken<HashMap<String, LookupDefn>>(){}.getType());
			if (lookupDefnMap != null && lookupDefnMap.containsKey(lookupName))
			{
				lookupDefnObj = lookupDefnMap.get(lookupName);
			} else
			{
				throw new UIException("LookupDefnMap cannot be null");
			}
		}
		else if ((lookupName != null) && isMultiTabLookup)
		{
			String multiLookupDefnObjMapKey = Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_MULTI_LOOKUP_DEFN";
			OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
			String lookupDetails = offlineDataHelper.getEntityFromDB(mzContext, multiLookupDefnObjMapKey);
			Gson gson = getGson();
			HashMap<String, ArrayList<LookupDefn>> multiLookupDefnMap = gson.fromJson(lookupDetails, new TypeToken<HashMap<String, ArrayList<LookupDefn>>>(){}.getType());
			if (multiLookupDefnMap != null && multiLookupDefnMap.get(lookupName.trim()) != null)
			{
				multiLookupDefnList = multiLookupDefnMap.get(lookupName.trim());
				// Each definition is rebuilt with its placeholders filled in, so tab searches and
				// mapped keys address this field's own row.
				ArrayList<LookupDefn> updatedList = new ArrayList<>();
				for (LookupDefn curLookupDefn : multiLookupDefnList)
				{
					updatedList.add(updateLookupDefnWithIndexes(curLookupDefn));
				}
				multiLookupDefnList = updatedList;
			}else
			{
				Log.e("Error : ", "multiLookupDefnMap - cannot be null");
			}
		}
		// The callback receives the current text. It updates the clear icon, clears dependent
		// keys, writes the text into the field's model key, and may trigger a UI refresh or the
		// onSelection service call.
		if(autoSearchWatcher==null)
		{
			autoSearchWatcher = new EditTextWatcher(mzContext, mzbeaddresses_edit_text, new EditTextChangeListener()
			{
				@Override
				public void OnEditTextChanged(String txtVal)
				{
					boolean makeServiceCall = false;
					boolean updateData = false;
					// Emptying the box clears every business-entity key of the lookup, not only
					// the keys tied to the typed name or code.
					if(txtVal.isEmpty())
					{
						removeContactDetails();
						mzbeaddresses_lookup_ttf_clear_icon.setVisibility(View.GONE);
					}
					else
					{
						// The clear icon shows only outside view mode and only when the field is
						// editable.
						if(mzContext instanceof MZBaseDyActivity)
						{
							if (((MZBaseDyActivity)mzContext).MODE == Constants.VIEW_MODE_CONSTATNT)
							{
								mzbeaddresses_lookup_ttf_clear_icon.setVisibility(View.GONE);
							} else
							{
								MZMetaAttrs editableAtr = MZDomainUtils.getAttrFromList("editable", attrArr);
								if (editableAtr != null && editableAtr.getValue() != null && editableAtr.getValue().equalsIgnoreCase("N"))
								{
									mzbeaddresses_lookup_ttf_clear_icon.setVisibility(View.GONE);
								}
								else
								{
									mzbeaddresses_lookup_ttf_clear_icon.setVisibility(View.VISIBLE);
								}
							}
						}						
					}
					// curFieldVal is the value the model held before this edit. It is read before
					// the text is written, so the comparisons below can tell whether the user
					// changed it.
					String mapModalKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr);
					String curFieldVal = MZDomainUtils.getValueForKey(mapModalKey, ((MZBaseDyActivity)mzContext).domObjJSonString );
					if(curFieldVal==null)
					{
						curFieldVal = "";
					}
					if(txtVal!=null)
					{
						// The onSelection service call needs every one of these to hold:
						// autoServiceCallExist is Y, the model held a non-blank value, that value
						// differs from the box text ignoring case, and a lookup definition with
						// onSelection exists.
						if(MZDomainUtils.getValueFrmAttrs("autoServiceCallExist", attrArr)!=null && MZDomainUtils.getValueFrmAttrs("autoServiceCallExist", attrArr).equalsIgnoreCase("Y") && !curFieldVal.trim().isEmpty() && !curFieldVal.equalsIgnoreCase(mzbeaddresses_edit_text.getText().toString() ) && lookupDefnObj!=null && lookupDefnObj.getOnSelection()!=null)
						{
							makeServiceCall = true;
							// The keys listed in clearKeys are reset before the call, so a SELF
							// post below sends them already cleared.
							String clearKeys = MZDomainUtils.getValueFrmAttrs("clearKeys", attrArr);
							if(clearKeys!=null && !clearKeys.trim().isEmpty())
							{
								String[] dependantFields = null;
								// Keys are split on commas without trimming. clearKeys of a,b
								// gives a and b, but a, b gives a and a key with a leading space.
								if(clearKeys.contains(","))
								{
									dependantFields = clearKeys.split(",");
								}
								else
								{
									dependantFields = new String[1];
									dependantFields[0] = clearKeys;
								}
								if(dependantFields!=null && dependantFields.length>0)
								{
									for(int index=0;index<dependantFields.length;index++)
									{
										// id keys are cleared to null, all others to an empty string
										try
										{
											// The suffix test is case-sensitive on the last two
											// letters only. customerId and id match, but
											// customerID does not and is set to an empty string.
											if(dependantFields[index].endsWith("id") || dependantFields[index].endsWith("Id"))
											{
												((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(dependantFields[index], null, new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
											}
											else
											{
												((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(dependantFields[index], "", new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
											}
										}
										 catch (Exception e){
											 // A failing key is reported and skipped; the
											 // remaining keys are still cleared.
											 e.printStackTrace();
										 }

									}
								}
							}
						}
						else if(mzContext instanceof MZBaseDyActivity && MZDomainUtils.getValueFrmAttrs("parentSerialMapModalKey", attrArr)!=null && lookupDefnObj!=null && lookupDefnObj.getOnSelection()==null && !curFieldVal.equalsIgnoreCase(mzbeaddresses_edit_text.getText().toString() ))
						{
							updateData = true;
						}
						// The text is always written into the field's model key, and domUtils is
						// rebuilt so the refresh and the service call below read the new value.
						try
						{
							((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr), (txtVal != null) ? txtVal.toString() : "", new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
							domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
							// After updateUI redraws the page, any field group dialog that is
							// showing is refreshed with the new domUtils as well.
							if(updateData)
							{
								((MZBaseDyActivity)mzContext).updateUI();
								if( (((MZBaseDyActivity)mzContext).showingFieldGroupDialog!=null) &&  (((MZBaseDyActivity)mzContext).curFieldGrp!=null) && (((MZBaseDyActivity)mzContext).showingFieldGroupDialog.dialog.isShowing()))
								{
									((MZBaseDyActivity)mzContext).showingFieldGroupDialog.updateDetailsDialog(domUtils, ((MZBaseDyActivity)mzContext).curFieldGrp);
								}
								if( (((MZBaseDyActivity)mzContext).showingFGFieldGroupDialog!=null) && (((MZBaseDyActivity)mzContext).showingFGFieldGroupDialog.fgDialog !=null)&&  (((MZBaseDyActivity)mzContext).curFGFieldGrp!=null) && (((MZBaseDyActivity)mzContext).showingFGFieldGroupDialog.fgDialog.isShowing()))
								{
									((MZBaseDyActivity)mzContext).showingFGFieldGroupDialog.updateDetailsDialog(domUtils, ((MZBaseDyActivity)mzContext).curFGFieldGrp);
								}
							}

							// checkEdited is true here, so performOnSelection posts only when no
							// lookup pick is pending.
							if (makeServiceCall && lookupDefnObj!=null && lookupDefnObj.getOnSelection() != null)
							{
								performOnSelection(lookupDefnObj.getOnSelection(), true);
							}

						}
						catch (JSONException e)
						{
							Log.e(MZLookupView.class.getName(), " - MZLookupView " + "Err in onTextChanged");
							e.printStackTrace();
						}
					}
				}
			},3500, false);
		}


		
		// The label prefers a localized string looked up by label code, falling back to the first
		// intl display value. When no intl text exists, the code itself is the fallback.
		if (fieldObj.getLabel().getIntl() != null && fieldObj.getLabel().getCode() != null)
		{
			mzbeaddresses_lable_text.setText(LocalizationHelper.getInstance().getLocaleString(fieldObj.getLabel().getCode(), MZDomainUtils.getDispValue(fieldObj.getLabel().getIntl(), 0), mzbeaddresses_show_info_icon));
		} else if(fieldObj.getLabel().getIntl() != null)
		{
			if(fieldObj.getLabel().getCode() == null)
			{
			mzbeaddresses_lable_text.setText(MZDomainUtils.getDispValue(fieldObj.getLabel().getIntl(), 0));
			}
		}else if(fieldObj.getLabel().getCode() != null)
		{
			mzbeaddresses_lable_text.setText(LocalizationHelper.getInstance().getLocaleString(fieldObj.getLabel().getCode(), fieldObj.getLabel().getCode(), mzbeaddresses_show_info_icon));
		}

		// Assigned after the watchers are created. Their callbacks read these fields only when
		// they fire.
		mzbeaddresses_lookup_ttf_clear_icon = (TextView) inflatedView.findViewById(R.id.mzbeaddresses_lookup_ttf_clear_icon);
		mzbeaddresses_lookup_ttf_search_icon = (TextView) inflatedView.findViewById(R.id.mzbeaddresses_lookup_ttf_search_icon);
		mzbeaddresses_lookup_ttf_clear_icon.setTypeface(typeface);
		mzbeaddresses_lookup_ttf_search_icon.setTypeface(typeface);

		// Setting empty text triggers the text watchers, which hide this icon and clear the keys
		// tied to addresses, name and code. For the tenant that checkBlueStar matches, the full
		// removeContactDetails also runs.
		mzbeaddresses_lookup_ttf_clear_icon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mzbeaddresses_edit_text.setText("");
				if(checkBlueStar())
				{
					removeContactDetails();
				}
			}
		});

		// Marks a lookup pick as pending, so the onSelection post after the pick runs. For the
		// checkBlueStar tenant a blank box shows a no-results dialog instead of searching, while
		// every other tenant searches even with a blank box.
		mzbeaddresses_lookup_ttf_search_icon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				isLookupSelected = true;
				if(checkBlueStar())
				{
					if (mzbeaddresses_edit_text.getText().toString().trim().length() > 0)
					{
						Log.e(" TODO ", "Lookup using icon " + mzbeaddresses_edit_text.getText().toString().trim());
						// The keyboard is hidden and the paging state reset before the search
						// screen opens.
						InputMethodManager inputMgr = (InputMethodManager) mzContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMgr.hideSoftInputFromWindow(mzbeaddresses_edit_text.getWindowToken(), 0);
						mPdiPageIndex = 1;
						prevVisibleItem = 0;
						mSearchType = "Serial";
						getLookupValues(mPdiPageIndex, lookupDefnObj);
					}
					else
					{
						CommonUtilities.getInstance().showDialog(mzContext, null, "Info", "No Results Found", "ok");
					}
				}
				else
				{
					InputMethodManager inputMgr = (InputMethodManager) mzContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMgr.hideSoftInputFromWindow(mzbeaddresses_edit_text.getWindowToken(), 0);
					mPdiPageIndex = 1;
					prevVisibleItem = 0;
					mSearchType = "Serial";
					getLookupValues(mPdiPageIndex, lookupDefnObj);
				}
			}
		});

		// Handles only the keyboard's search action and consumes it. Unlike the search icon, it
		// leaves isLookupSelected unchanged, and for the checkBlueStar tenant a blank box does
		// nothing.
		mzbeaddresses_edit_text.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					if(checkBlueStar())
					{
						if (mzbeaddresses_edit_text.getText().toString().trim().length() > 0)
						{
							Log.e(" TODO ", "Lookup using ime " + mzbeaddresses_edit_text.getText().toString().trim());
							InputMethodManager inputMgr = (InputMethodManager) mzContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMgr.hideSoftInputFromWindow(mzbeaddresses_edit_text.getWindowToken(), 0);
							mPdiPageIndex = 1;
							prevVisibleItem = 0;
							mSearchType = "Serial";
							getLookupValues(mPdiPageIndex, lookupDefnObj);
						}
					}
					else
					{
						InputMethodManager inputMgr = (InputMethodManager) mzContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMgr.hideSoftInputFromWindow(mzbeaddresses_edit_text.getWindowToken(), 0);
						mPdiPageIndex = 1;
						prevVisibleItem = 0;
						mSearchType = "Serial";
						getLookupValues(mPdiPageIndex, lookupDefnObj);
					}
					return true;
				}
				return false;
			}
		});


		// Keeps the clear icon in step with every text change. When the box becomes empty while
		// the model still holds a non-blank value for the field, the keys tied to addresses, name
		// and code are cleared.
		mzbeaddresses_edit_text.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence txtVal, int arg1, int arg2, int arg3)
			{
				if (txtVal.length() > 0)
				{
					MZMetaAttrs editableAtr = MZDomainUtils.getAttrFromList("editable", attrArr);

					if (((MZBaseDyActivity)mzContext).MODE == Constants.VIEW_MODE_CONSTATNT)
					{
						mzbeaddresses_lookup_ttf_clear_icon.setVisibility(View.GONE);
					} else
					{
						if (editableAtr != null && editableAtr.getValue() != null && editableAtr.getValue().equalsIgnoreCase("N"))
						{
							mzbeaddresses_lookup_ttf_clear_icon.setVisibility(View.GONE);
						}
						else
						{
							mzbeaddresses_lookup_ttf_clear_icon.setVisibility(View.VISIBLE);
						}

					}
				} else
				{
					mzbeaddresses_lookup_ttf_clear_icon.setVisibility(View.GONE);
					// A blank mapModalKey is compared as it is; otherwise it is replaced by the
					// model value. Example: with model value C100 and empty text, C100 differs
					// from the empty string, so removeContactDetails(true) runs.
					String mapModalKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr);
					if(mapModalKey!=null && !mapModalKey.trim().isEmpty())
					{
						mapModalKey = MZDomainUtils.getValueForKey(mapModalKey, ((MZBaseDyActivity)mzContext).domObjJSonString);
					}
					if(mapModalKey!=null && !mapModalKey.trim().equalsIgnoreCase(txtVal.toString()))
					{
						removeContactDetails(true);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		
		
		mzbeaddresses_edit_icon.setTypeface(typeface);
		mzbeaddresses_add_icon.setTypeface(typeface);
		mzbeaddresses_remove_icon.setTypeface(typeface);
		
		// Add opens the new-entity screen, edit fetches the current entity first, and remove
		// clears the mapped keys without asking.
		mzbeaddresses_add_icon.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				launchAddContactActivity();
				
			}
		});
		mzbeaddresses_edit_icon.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				launchEditContact();
				
			}
		});
		mzbeaddresses_remove_icon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				removeContactDetails();
				
			}
		});

		// The stored value is shown before the mode rules run, so the text watcher above fires
		// against the model as it was loaded.
		setValueFromDomain();
		// View mode hides every action and the mandatory marker and disables the box. Edit and new
		// modes choose icons by tenant first, then by the single-customer user check.
		if(mzContext instanceof MZBaseDyActivity)
		{
			if (((MZBaseDyActivity)mzContext).MODE == Constants.VIEW_MODE_CONSTATNT )
			{
				is_be_adrs_mandatoryText.setVisibility(View.GONE);
				mzbeaddresses_remove_icon.setVisibility(View.GONE);
				mzbeaddresses_edit_icon.setVisibility(View.GONE);
				mzbeaddresses_add_icon.setVisibility(View.GONE);
				mzbeaddresses_edit_text.setEnabled(false);
				mzbeaddresses_lookup_ttf_clear_icon.setVisibility(View.GONE);
				mzbeaddresses_lookup_ttf_search_icon.setVisibility(View.GONE);
				mzbeaddresses_edit_text.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
			}
			else if (((MZBaseDyActivity)mzContext).MODE == Constants.EDIT_MODE_CONSTATNT || ((MZBaseDyActivity)mzContext).MODE == Constants.NEW_MODE_CONSTATNT)
			{
				// The bename attribute is a model path. A non-blank value at that path sets
				// isCreateAllowed, which selects the icon set that includes edit and remove.
				String acctName = MZDomainUtils.getValueFrmAttrs("bename", attrArr);
				String IS_UPDATABLE_ONLY_FOR_CUSTOMER_ATTR = MZDomainUtils.getValueFrmAttrs("isUpdatableOnlyForCustomer", attrArr);
				boolean isUpdateCustomer =  false;
				if(IS_UPDATABLE_ONLY_FOR_CUSTOMER_ATTR!=null && IS_UPDATABLE_ONLY_FOR_CUSTOMER_ATTR.trim().equalsIgnoreCase("Y"))
				{
					isUpdateCustomer = true;
				}

				if(acctName!=null && !acctName.trim().isEmpty())
				{
					acctName = MZDomainUtils.getValueForKey(acctName, ((MZBaseDyActivity)mzContext).domObjJSonString);
				}
				boolean isCreateAllowed = false;
				if(acctName!=null && !acctName.trim().isEmpty())
				{
					isCreateAllowed = true;
				}
				boolean isBlueStar = checkBlueStar();
				if(isBlueStar)
				{
					if(isCreateAllowed)
					{
						// existing case
						enableAllOpertaionIcons();
					}
					else
					{
						// new case
						// allow only search and add
						enableAddSearchOpertaionIcons();
					}
				}
				else if(checkCSMD())
				{
					enableAddSearchOpertaionIcons();
					if(isCreateAllowed)
					{
						enableAllOpertaionIcons();
					}
					else
					{
						enableAddSearchOpertaionIcons();
					}
				}
				else if(ContactHandler.getInstance().isSingleCustomer(mzContext))
				{
					// check the type code existed in user organization type values
					if(ContactHandler.getInstance().isCodeExistedInUserOrganizationTypeValues(typeCode))
					{
						if(isUpdateCustomer)
						{
							if(typeCode.equalsIgnoreCase("customer"))
							{
								if(isCreateAllowed)
								{
									enableAllOpertaionIcons();
								}
								else
								{
									enableAddSearchOpertaionIcons();
								}
							}
							else
							{
								enableOnlySearchOpertaionIcon();
							}
						}
						else
						{
							if(isCreateAllowed)
							{
								enableAllOpertaionIcons();
							}
							else
							{
								enableAddSearchOpertaionIcons();
							}
						}
					}
					else
					{
						enableOnlySearchOpertaionIcon();
					}
				}
				else
				{
					enableOnlySearchOpertaionIcon();
				}
			}
		}
		// Tapping the error icon toggles the message text that setErrorMessage filled.
		mzbeaddresses_error_icon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mzbeaddresses_error_msg.getVisibility() == View.VISIBLE)
				{
					mzbeaddresses_error_msg.setVisibility(View.GONE);
				}
				else
				{
					mzbeaddresses_error_msg.setVisibility(View.VISIBLE);
				}
				
			}
		});

		// Runs after the mode rules, so a field with editable N ends up read-only in every mode,
		// with its hint removed and the read-only background.
		final MZMetaAttrs editAttrObj = MZDomainUtils.getAttrFromList("editable", attrArr);
		if (editAttrObj != null && editAttrObj.getValue() != null && editAttrObj.getValue().equalsIgnoreCase("N"))
		{
			mzbeaddresses_remove_icon.setVisibility(View.GONE);
			mzbeaddresses_edit_icon.setVisibility(View.GONE);
			mzbeaddresses_add_icon.setVisibility(View.GONE);
			mzbeaddresses_edit_text.setEnabled(false);
			mzbeaddresses_edit_text.setHint("");
			mzbeaddresses_lookup_ttf_clear_icon.setVisibility(View.GONE);
			mzbeaddresses_lookup_ttf_search_icon.setVisibility(View.GONE);
			beaddressesLookUpValueLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
		}


		// Errors are applied after the view state is set; setErrorMessage decides which keys
		// match.
		setErrorMessage();

		MZStyleUtils.loadLookUpStytle(is_be_adrs_mandatoryText,mzbeaddresses_lable_text, mzbeaddresses_edit_text,mzbeaddresses_lookup_ttf_search_icon,typeface);

		// With a formula and value Y, the edit icon is hidden only when the formula evaluates to
		// true, and the result arrives through the listener rather than as a return value. Without
		// a formula, Y hides the icon at once, and any other value leaves it as it is.
		MZMetaAttrs hideEditAtr = MZDomainUtils.getAttrFromList("hideEdit", attrArr);
		if(hideEditAtr!=null && hideEditAtr.getValue()!=null)
		{
			if(hideEditAtr.getFormula()!=null)
			{
				if(hideEditAtr.getValue().equalsIgnoreCase("Y"))
				{
					EvalListener hideEditEvalListener = new EvalListener()
					{
						@Override
						public void onResult(String result)
						{
							if(result!=null && result.trim().equalsIgnoreCase("true"))
							{
								mzbeaddresses_edit_icon.setVisibility(View.GONE);
							}
							else if(result!=null && result.trim().equalsIgnoreCase("false"))
							{

							}
						}

						@Override
						public void onError(String error)
						{
							Log.e("Edit Text OnErr:", error);
						}
					};
					String formula = hideEditAtr.getFormula().trim();
					domUtils.evalJSFormula(mzContext, formula, hideEditEvalListener);
				}
			}
			else
			{
				if(hideEditAtr.getValue().equalsIgnoreCase("Y"))
				{
					mzbeaddresses_edit_icon.setVisibility(View.GONE);
				}
			}
		}

		// Repeats the earlier hideCustomerAdd check after every mode and editable rule, so the add
		// icon stays hidden whatever the branches above set.
		if (hideCustomerAddAttr != null && hideCustomerAddAttr.getValue() != null && hideCustomerAddAttr.getValue().equalsIgnoreCase("Y"))
		{
			if(appPropertiesObject!=null && appPropertiesObject.getCustomProperties()!=null && appPropertiesObject.getCustomProperties().getEnableCustomLookUpChanges()!=null &&appPropertiesObject.getCustomProperties().getEnableCustomLookUpChanges().equalsIgnoreCase("Yes"))
			{
				mzbeaddresses_add_icon.setVisibility(View.GONE);
				hideCustomerAdd = true;
			}
			else
			{
				isMultiTabLookup =false;
				hideCustomerAdd = false;
			}
		}
		return inflatedView;
	}

	/**
	 * Fills the placeholders in every string of a definition by turning it into JSON, replacing
	 * text and reading it back. This yields a new object and leaves the stored one untouched.
	 * Example: with index 2 and repeatedIndex 5, a model key
	 * lines[index].parts[repetableIndex].code becomes lines[2].parts[5].code. Any JSON text
	 * containing these markers is replaced, including formulas and URLs.
	 */
	private LookupDefn updateLookupDefnWithIndexes(LookupDefn curLookupDefn)
	{
		Gson gson = getGson();
		String defnString = gson.toJson(curLookupDefn);
		if (defnString.contains("[index]"))
		{
			defnString = defnString.replace("[index]", "[" + index + "]");
		}
		if (defnString.contains("[repetableIndex]"))
		{
			defnString = defnString.replace("[repetableIndex]", "[" + repeatedIndex + "]");
		}
		return gson.fromJson(defnString, LookupDefn.class);
	}

	/**
	 * Shows the field's server error only outside view mode, after normalizing the field's
	 * mapModalKey with getUpdatedErrorMapKey to match the host's error map keys. The severity
	 * picks a colour string from the style's errorSeverityColor map, which must hold a value that
	 * Color.parseColor accepts, or this throws. With no entry for the key, only the icon is
	 * hidden.
	 */
	private void setErrorMessage()
	{
		if(mzContext instanceof com.selvimex.dywidgets.MZBaseDyActivity && ((com.selvimex.dywidgets.MZBaseDyActivity)mzContext).MODE != Constants.VIEW_MODE_CONSTATNT && ((com.selvimex.dywidgets.MZBaseDyActivity)mzContext).getErrorMsgMap()!=null)
		{
			String errorMapKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", fieldObj.getAttrs());
			errorMapKey = MZDomainUtils.getUpdatedErrorMapKey(errorMapKey);
			if(((MZBaseDyActivity) mzContext).getErrorMsgMap().containsKey(errorMapKey) && ((MZBaseDyActivity) mzContext).getErrorMsgMap().get(errorMapKey)!=null)
			{
				AppMessage msgObj = ((com.selvimex.dywidgets.MZBaseDyActivity)mzContext).getErrorMsgMap().get(errorMapKey);
				if(msgObj!=null && msgObj.getShortDesc()!=null)
				{
					String errSevColor =  MZStyleUtils.componentStyle.getErrorSeverityColor().get(String.valueOf (msgObj.getSeverity()));
					mzbeaddresses_error_icon.setVisibility(View.VISIBLE);
					mzbeaddresses_error_icon.setTextColor(Color.parseColor(errSevColor));
					mzbeaddresses_error_msg.setText(msgObj.getShortDesc());
					mzbeaddresses_error_msg.setTextColor(Color.parseColor(errSevColor));
					mzbeaddresses_error_msg.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				mzbeaddresses_error_icon.setVisibility(View.GONE);
			}

		}

	}
	
	/**
	 * Clears every business-entity key of the current definition, using the first tabbed
	 * definition in multi-tab mode. A non-blank string becomes empty; otherwise an object value
	 * becomes {} and an array becomes []. domUtils is rebuilt before each key, so each check sees
	 * the earlier writes. The redraw runs only when keys are defined, and getView must have run,
	 * since the inflated view's root is invalidated.
	 */
	private void removeContactDetails()
	{
		if(!isMultiTabLookup && lookupDefnObj!=null && lookupDefnObj.getBEMapModalKeys()!=null && lookupDefnObj.getBEMapModalKeys().size()>0 )
		{
			for(MapModelKeyObj mapObj:lookupDefnObj.getBEMapModalKeys())
			{
				domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
				if (domUtils.getValue(mapObj.getModelKey()) != null && !domUtils.getValue(mapObj.getModelKey()).isEmpty())
				{
					try
					{
						((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(mapObj.getModelKey(), "", new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
				}
				else if(domUtils.getJSONValue(mapObj.getModelKey())!=null)
				{
					try
					{
						((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapObj.getModelKey(), new JSONObject("{}"), new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
				}
				else if(domUtils.getJSArrayValue(mapObj.getModelKey())!=null)
				{
					try
					{
						((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSONArray(mapObj.getModelKey(), "[]", new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString)).toString();
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
				}
			}
			if(mzContext instanceof com.selvimex.dywidgets.MZBaseDyActivity)
			{
				((MZBaseDyActivity)mzContext).updateUI();
			}
			
			inflatedView.getRootView().invalidate();
		}
		else if(isMultiTabLookup && multiLookupDefnList!=null && multiLookupDefnList.get(0)!=null && multiLookupDefnList.get(0).getBEMapModalKeys()!=null && multiLookupDefnList.get(0).getBEMapModalKeys().size()>0 )
		{
			for(MapModelKeyObj mapObj:multiLookupDefnList.get(0).getBEMapModalKeys())
			{
				domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
				if (domUtils.getValue(mapObj.getModelKey()) != null && !domUtils.getValue(mapObj.getModelKey()).isEmpty())
				{
					try
					{
						((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(mapObj.getModelKey(), "", new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
				}
				else if(domUtils.getJSONValue(mapObj.getModelKey())!=null)
				{
					try
					{
						((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapObj.getModelKey(), new JSONObject("{}"), new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
				}
				else if(domUtils.getJSArrayValue(mapObj.getModelKey())!=null)
				{
					try
					{
						((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSONArray(mapObj.getModelKey(), "[]", new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString)).toString();
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
				}
			}
			if(mzContext instanceof com.selvimex.dywidgets.MZBaseDyActivity)
			{
				((MZBaseDyActivity)mzContext).updateUI();
			}
			
			inflatedView.getRootView().invalidate();
		}
		
	}
	
	
	/**
	 * Partial clear used when the user empties the box. Only keys whose responseKey is addresses,
	 * intl[0].name or code, ignoring case, are reset, and only when isDirectTextChanged is true.
	 * Objects are checked first and become {}, arrays are reset to the array the template holds at
	 * the same key, and any other existing value becomes an empty string. The redraw runs whenever
	 * the definition has business-entity keys, even if none matched.
	 */
	private void removeContactDetails(boolean isDirectTextChanged)
	{
		if(!isMultiTabLookup && lookupDefnObj!=null && lookupDefnObj.getBEMapModalKeys()!=null && lookupDefnObj.getBEMapModalKeys().size()>0 )
		{
			for(MapModelKeyObj mapObj:lookupDefnObj.getBEMapModalKeys())
			{
				domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
				if(mapObj.getResponseKey()!=null && isDirectTextChanged && (mapObj.getResponseKey().equalsIgnoreCase("addresses") || mapObj.getResponseKey().equalsIgnoreCase("intl[0].name") || mapObj.getResponseKey().equalsIgnoreCase("code") ))
				{
					if(domUtils.getJSONValue(mapObj.getModelKey())!=null)
					{
						try
						{
							((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapObj.getModelKey(), new JSONObject("{}"), new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
					}
					else if(domUtils.getJSArrayValue(mapObj.getModelKey())!=null)
					{
						try
						{
							JSONArray newJSONArray = domUtils.getJSArrayValueForKey(mapObj.getModelKey(),((MZBaseDyActivity)mzContext).templateJSONObject.toString());
							((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSONArray(mapObj.getModelKey(), newJSONArray.toString(), new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString)).toString();
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
					}
					else if(domUtils.getValue(mapObj.getModelKey())!=null)
					{
						try
						{
							((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(mapObj.getModelKey(), "", new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
					}
				}
			}
			if(mzContext instanceof com.selvimex.dywidgets.MZBaseDyActivity)
			{
				((MZBaseDyActivity)mzContext).updateUI();
			}
			
			inflatedView.getRootView().invalidate();
		}
		else if(isMultiTabLookup && multiLookupDefnList!=null && multiLookupDefnList.get(0)!=null && multiLookupDefnList.get(0).getBEMapModalKeys()!=null && multiLookupDefnList.get(0).getBEMapModalKeys().size()>0 )
		{
			for(MapModelKeyObj mapObj:multiLookupDefnList.get(0).getBEMapModalKeys())
			{
				domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
				if(mapObj.getResponseKey()!=null && isDirectTextChanged && (mapObj.getResponseKey().equalsIgnoreCase("addresses") || mapObj.getResponseKey().equalsIgnoreCase("intl[0].name") || mapObj.getResponseKey().equalsIgnoreCase("code") ))
				{
					if(domUtils.getJSONValue(mapObj.getModelKey())!=null)
					{
						try
						{
							((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapObj.getModelKey(), new JSONObject("{}"), new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
					}
					else if(domUtils.getJSArrayValue(mapObj.getModelKey())!=null)
					{
						try
						{
							JSONArray newJSONArray = domUtils.getJSArrayValueForKey(mapObj.getModelKey(),((MZBaseDyActivity)mzContext).templateJSONObject.toString());
							((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSONArray(mapObj.getModelKey(), newJSONArray.toString(), new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString)).toString();
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
					}
					else if(domUtils.getValue(mapObj.getModelKey())!=null)
					{
						try
						{
							((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(mapObj.getModelKey(), "", new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
					}
				}
			}
			if(mzContext instanceof com.selvimex.dywidgets.MZBaseDyActivity)
			{
				((MZBaseDyActivity)mzContext).updateUI();
			}
			
			inflatedView.getRootView().invalidate();
		}
		
	}
	
	
	/**
	 * Fetches the entity named by code and typeCode, then opens CustomerNewActivity in edit mode
	 * with request code 6002 and the first returned item. A failed status shows the server
	 * messages, and an empty result opens nothing. The same business-entity and session flags go
	 * into both the retrieval bundle and the screen bundle.
	 */
	private void launchEditContact()
	{
		// Stores this widget on the host before launching, as every launch path in this class
		// does.
		if(mzContext instanceof MZBaseDyActivity)
		{
			((MZBaseDyActivity)mzContext).mzBusinessEntityEdit = this;
		}
		BusinessEntityListener listener = new BusinessEntityListener()
		{
			@Override
			public void onBusinessEntityTaskStarted()
			{

			}

			@Override
			public void onBusinessEntityTaskCompleted(BusinessEntity be)
			{
			}

			@Override
			public void onBusinessEntityTaskCompleted(MizeResponse mResponseObj)
			{
				if (mResponseObj != null && mResponseObj.getMeta() != null && mResponseObj.getMeta().getStatus() != null)
				{
					if (mResponseObj.getMeta().getStatus().equalsIgnoreCase("SUCCESS"))
					{
						Gson gson = getGson();
						// Items are re-serialized with Gson and read back as BusinessEntity
						// objects, so any item shape that Gson can map is accepted.
						String beResponseStr = gson.toJson(mResponseObj.getItems());
						if (beResponseStr != null)
						{
							BusinessEntity[] beObjectArr = gson.fromJson(beResponseStr, BusinessEntity[].class);
							if (beObjectArr != null && beObjectArr.length > 0)
							{
								Bundle bundle = new Bundle();
								if ((isBusinessEntity != null) && isBusinessEntity.trim().equalsIgnoreCase("Y"))
								{
									bundle.putBoolean("IS_BUSINESS_ENTITY", true);
									bundle.putString("ACTION_BAR_NAME", LocalizationHelper.getInstance().getLocaleString(mzContext.getResources().getString(R.string.locale_label_business_entity), mzContext.getResources().getString(R.string.label_business_entity)));
								}
								bundle.putBoolean("IS_IN_EDIT_MODE", true);
								if ((isUserSessionRqrd != null) && isUserSessionRqrd.trim().equalsIgnoreCase("Y"))
								{
									bundle.putBoolean("IS_USER_SESION_INFO_REQRD", true);
								}
								else
								{
									bundle.putBoolean("IS_USER_SESION_INFO_REQRD", false);
								}
								bundle.putString("BUSINESS_ENTITY_OBJ", gson.toJson(beObjectArr[0]));

								Intent launchIntent = new Intent(mzContext, CustomerNewActivity.class);
								launchIntent.putExtras(bundle);
								mzContext.startActivityForResult(launchIntent, 6002);
							}
						}
					}
					else
					{
						handleFailureData(mResponseObj.getMeta());
					}
				}

			}
		};

		Bundle bundle = new Bundle();
		bundle.putString("code", code);
		bundle.putString("typeCode", typeCode);
		if ((isBusinessEntity != null) && isBusinessEntity.trim().equalsIgnoreCase("Y"))
		{
			bundle.putBoolean("IS_BUSINESS_ENTITY", true);
			bundle.putString("ACTION_BAR_NAME", LocalizationHelper.getInstance().getLocaleString(mzContext.getResources().getString(R.string.locale_label_business_entity), mzContext.getResources().getString(R.string.label_business_entity)));
		}
		bundle.putBoolean("IS_IN_EDIT_MODE", true);
		if ((isUserSessionRqrd != null) && isUserSessionRqrd.trim().equalsIgnoreCase("Y"))
		{
			bundle.putBoolean("IS_USER_SESION_INFO_REQRD", true);
		}
		else
		{
			bundle.putBoolean("IS_USER_SESION_INFO_REQRD", false);
		}


		RetrieveBusinessEntity task = new RetrieveBusinessEntity(listener);

		task.getBusinessEntity(mzContext, bundle);

	}
	
	/**
	 * Opens CustomerNewActivity in new mode with request code 6001, passing only the entity type.
	 * The saved entity comes back through onActivityResult.
	 */
	private void launchAddContactActivity()
	{
		if(mzContext instanceof MZBaseDyActivity)
		{
			((MZBaseDyActivity)mzContext).mzBusinessEntityEdit = this;
		}
		Bundle bundle = new Bundle();
		bundle.putString("TYPE_CODE", typeCode);
		bundle.putBoolean("IS_IN_NEW_MODE", true);
		if ((isBusinessEntity != null) && isBusinessEntity.trim().equalsIgnoreCase("Y"))
		{
			bundle.putBoolean("IS_BUSINESS_ENTITY", true);
			bundle.putString("ACTION_BAR_NAME", LocalizationHelper.getInstance().getLocaleString(mzContext.getResources().getString(R.string.locale_label_business_entity), mzContext.getResources().getString(R.string.label_business_entity)));
		}
		Intent launchIntent     = new Intent(mzContext,CustomerNewActivity.class);
		launchIntent.putExtras(bundle);
		mzContext.startActivityForResult(launchIntent, 6001);
	}

	/**
	 * Shows the model value in the box: a non-blank value replaces the text, a blank value clears
	 * non-blank text, and null leaves the box untouched. When mapModalKey is blank, the attribute
	 * itself is used as the value. Setting the text fires the text watchers, so their clearing
	 * rules also run here.
	 */
	private void setValueFromDomain()
	{
		String mapKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr);
		String mapKeyValue=mapKey;
		if(mapKey!=null && !mapKey.trim().isEmpty())
		{
			mapKeyValue = MZDomainUtils.getValueForKey(mapKey, ((MZBaseDyActivity)mzContext).domObjJSonString);
		}
		if(mapKeyValue!=null)
		{
			if(!mapKeyValue.trim().isEmpty())
			{
				mzbeaddresses_edit_text.setText(mapKeyValue);
			}
			else if(!mzbeaddresses_edit_text.getText().toString().trim().isEmpty())
			{
				mzbeaddresses_edit_text.setText(mapKeyValue);
			}
		}
	}

	/**
	 * Returns the text between the last [ and the last ] of the field's mapModalKey, or 0 when
	 * either bracket is missing. Example: lines[1].parts[3].serial gives 3, and a key with one
	 * pair, such as lines[4].serial, gives 4.
	 */
	private String getRepeatedIndex()
	{
		String mapModelKey = getValueForKey("mapModalKey");
		if (mapModelKey != null)
		{
			int startBIndex = mapModelKey.lastIndexOf('[');
			int endBIndex = mapModelKey.lastIndexOf(']');
			if ((startBIndex != -1) && (endBIndex != -1))
			{
				String indexVal = mapModelKey.substring(startBIndex + 1, endBIndex);
				Log.e("MZBEMULTADRS", "RepeatedIndex is : " + indexVal);
				return indexVal;
			}

			return "0";
		}
		else
		{
			return "0";
		}
	}

	/**
	 * Same as getRepeatedIndex but uses the first bracket pair, so lines[1].parts[3].serial gives
	 * 1. The first ] must come after the first [.
	 */
	private String getIndex()
	{
		String mapModelKey = getValueForKey("mapModalKey");
		if (mapModelKey != null)
		{
			int startBIndex = mapModelKey.indexOf('[');
			int endBIndex = mapModelKey.indexOf(']');
			if ((startBIndex != -1) && (endBIndex != -1))
			{
				String indexVal = mapModelKey.substring(startBIndex + 1, endBIndex);
				Log.e("MZBEMULTADRS", "Index is : " + indexVal);
				return indexVal;
			}

			return "0";
		}
		else
		{
			return "0";
		}
	}

	/**
	 * Returns the trimmed value of the first attribute whose name matches ignoring case, and the
	 * matched attribute must have a value. With no match it returns the field's own mapModalKey,
	 * which the index helpers then read.
	 */
	public String getValueForKey(String key)
	{
		if ((attrArr != null) && (attrArr.size() > 0))
		{
			for (int m = 0; m < attrArr.size(); m++)
			{
				if ((attrArr.get(m).getName()).equalsIgnoreCase(key))
				{
					return attrArr.get(m).getValue().trim();
				}
			}
		}
		return fieldObj.getMapModalKey();
	}



	/**
	 * Builds a search request from the lookup definition's parameters and opens
	 * LookupSearchResultDisplayActivity with request code 6003. Multi-tab mode hands off to
	 * getMultiLookupValues instead, and without a connection only a toast is shown. The chosen
	 * definition is stored on the host as selLookupDefnObj before the launch.
	 */
	private void getLookupValues(int aPageIndex, LookupDefn aSelectedLookupDefn)
	{
		if (ConnectionManager.getInstance().isInternetAvailable(mzContext))
		{
			if(mzContext instanceof MZBaseDyActivity)
			{
				((MZBaseDyActivity)mzContext).mzBusinessEntityEdit =this;
			}
			if(isMultiTabLookup)
			{
				 getMultiLookupValues(mPdiPageIndex,multiLookupDefnList);
			}
			else
			{
				com.selvimex.domain.SearchRequest searchRequestObj = new SearchRequest();
				com.selvimex.domain.SearchRequestAttribute searchRequestAttrObj = new SearchRequestAttribute();
				List<SearchRequestAttribute> arrSearchRequestAttrs = new ArrayList<SearchRequestAttribute>();
				// A null definition still opens the search screen, with an empty entity name, no
				// attributes and the asset display keys.
				if (aSelectedLookupDefn != null && aSelectedLookupDefn.getLookUpParams() != null)
				{
					for (LookupParam param : aSelectedLookupDefn.getLookUpParams())
					{
						searchRequestAttrObj = new SearchRequestAttribute();
						searchRequestAttrObj.setName(param.getParamName());
						searchRequestAttrObj.setCondition(param.getParamCondition());
						// modelObject NONE takes the value from modelKey itself: SEARCHTEXT means
						// the box text, NONE means empty, and anything else is used literally
						// after trimming. Example: paramName serialNo with NONE and SEARCHTEXT,
						// and box text AB12, sends serialNo = AB12.
						if ((param.getModelObject() != null) && param.getModelObject().equalsIgnoreCase("NONE"))
						{
							if ((param.getModelKey() != null) && param.getModelKey().equalsIgnoreCase("SEARCHTEXT"))
							{
								searchRequestAttrObj.setValue(mzbeaddresses_edit_text.getText().toString());
							}
							else if ((param.getModelKey() != null) && param.getModelKey().equalsIgnoreCase("NONE"))
							{
								searchRequestAttrObj.setValue("");
							}
							else if ((param.getModelKey() != null) && (!param.getModelKey().equalsIgnoreCase("NONE")))
							{
								searchRequestAttrObj.setValue(param.getModelKey().trim());
							}
						}
						else if ((param.getModelObject() != null) && param.getModelObject().equalsIgnoreCase("usersession"))
						{
							Gson gson = getGson();
							String userSessionAttrStr = gson.toJson(CommonUtilities.getInstance().getUserSessionInfo(mzContext));
							String val = MZDomainUtils.getValueForKey(param.getModelKey(), userSessionAttrStr);
							searchRequestAttrObj.setValue(val);

						}
						else if ((param.getModelObject() != null) && param.getModelObject().equalsIgnoreCase("self"))
						{
							String val = domUtils.getValue(param.getModelKey());
							searchRequestAttrObj.setValue(val);
						}
						// A null or empty value falls back to the parameter's defaultValue when
						// one is set.
						if (((searchRequestAttrObj.getValue() == null) || ((searchRequestAttrObj.getValue() != null) && searchRequestAttrObj.getValue().isEmpty())) && (param.getDefaultValue() != null))
						{
							searchRequestAttrObj.setValue(param.getDefaultValue());
						}
						arrSearchRequestAttrs.add(searchRequestAttrObj);
					}
					searchRequestObj.setEntityName(aSelectedLookupDefn.getEntityName());
				}
				else
				{
					searchRequestObj.setEntityName("");
				}
				searchRequestObj.setAttributes(arrSearchRequestAttrs);
				((MZBaseDyActivity)mzContext).selLookupDefnObj = aSelectedLookupDefn;
				Intent intent = new Intent(mzContext, LookupSearchResultDisplayActivity.class);
				Bundle bundle = new Bundle();
				// json_name carries the display keys JSON itself, not a file name.
				bundle.putString("type_of_search", "lookup_search");
				bundle.putString("search_request", getGson().toJson(searchRequestObj));
				bundle.putString("dbName", "registration.db");
				// The screen's title and icon are derived from the host's SB_NAME through
				// MZDyUtils.
				bundle.putString("sb_name", MZDyUtils.getSBName(((MZBaseDyActivity)mzContext).SB_NAME));
				bundle.putString("sb_img_font", MZDyUtils.getSBIcon(mzContext, ((MZBaseDyActivity)mzContext).SB_NAME));

				String jsonString = "";
				if (aSelectedLookupDefn != null && aSelectedLookupDefn.getDisplayKeys() != null)
				{
					Gson gson = getGson();
					jsonString = gson.toJson(aSelectedLookupDefn.getDisplayKeys());
				}
				else
				{
					jsonString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, LABEL_LOOKUP_SEARCH_PRODUCT_SERIAL_JSON);
				}

				bundle.putString("json_name", jsonString);
				intent.putExtras(bundle);
				mzContext.startActivityForResult(intent, 6003);

			}


		}
		else
		{
			Toast.makeText(mzContext, mzContext.getResources().getString(R.string.internetconnection_info), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Builds one LookupTabItem per definition and opens the same search screen in tabbed mode with
	 * request code 6003. Parameter values follow getLookupValues with three changes: the default
	 * applies only to an empty string, not to null; the default sessionDefaultBrand means the
	 * user's default brand code; and an appendFormula, after its placeholders are filled, appends
	 * appendValue when it evaluates true. A null or empty list opens nothing.
	 */
	private void getMultiLookupValues(int aPageIndex, ArrayList<LookupDefn> aSelectedLookupDefnList)
	{
		if (aSelectedLookupDefnList != null && aSelectedLookupDefnList.size() > 0)
		{
			ArrayList<LookupTabItem> arrLookupTabItems = new ArrayList<>();
			for (LookupDefn aSelectedLookupDefn : aSelectedLookupDefnList)
			{
				com.selvimex.domain.SearchRequest searchRequestObj = new SearchRequest();
				com.selvimex.domain.SearchRequestAttribute searchRequestAttrObj = new SearchRequestAttribute();
				List<SearchRequestAttribute> arrSearchRequestAttrs = new ArrayList<SearchRequestAttribute>();
				if (aSelectedLookupDefn != null && aSelectedLookupDefn.getLookUpParams() != null)
				{
					for (LookupParam param : aSelectedLookupDefn.getLookUpParams())
					{
						searchRequestAttrObj = new SearchRequestAttribute();
						searchRequestAttrObj.setName(param.getParamName());
						searchRequestAttrObj.setCondition(param.getParamCondition());
						if ((param.getModelObject() != null) && param.getModelObject().equalsIgnoreCase("NONE"))
						{
							if ((param.getModelKey() != null) && param.getModelKey().equalsIgnoreCase("SEARCHTEXT"))
							{
								searchRequestAttrObj.setValue(mzbeaddresses_edit_text.getText().toString());
							}
							else if ((param.getModelKey() != null) && param.getModelKey().equalsIgnoreCase("NONE"))
							{
								searchRequestAttrObj.setValue("");
							}
							else if ((param.getModelKey() != null) && (!param.getModelKey().equalsIgnoreCase("NONE")))
							{
								searchRequestAttrObj.setValue(param.getModelKey().trim());
							}
						}
						else if ((param.getModelObject() != null) && param.getModelObject().equalsIgnoreCase("usersession"))
						{
							Gson gson = getGson();
							String userSessionAttrStr = gson.toJson(CommonUtilities.getInstance().getUserSessionInfo(mzContext));
							String val = MZDomainUtils.getValueForKey(param.getModelKey(), userSessionAttrStr);
							searchRequestAttrObj.setValue(val);

						}
						else if ((param.getModelObject() != null) && param.getModelObject().equalsIgnoreCase("self"))
						{
							String val = domUtils.getValue(param.getModelKey());
							searchRequestAttrObj.setValue(val);
						}
						// Example: a value resolved to empty with defaultValue sessionDefaultBrand
						// becomes the trimmed default brand code if one exists, and stays empty
						// otherwise.
						if (((searchRequestAttrObj.getValue() != null) && searchRequestAttrObj.getValue().isEmpty()) && (param.getDefaultValue() != null))
						{
							if(param.getDefaultValue().equalsIgnoreCase("sessionDefaultBrand"))
							{
								if((mzContext!=null) &&
										(CommonUtilities.getInstance().getDefaultUserBrand(mzContext)!=null) &&
										(CommonUtilities.getInstance().getDefaultUserBrand(mzContext).getCode()!=null) &&
										(!CommonUtilities.getInstance().getDefaultUserBrand(mzContext).getCode().trim().isEmpty())
										)
								{
									searchRequestAttrObj.setValue(CommonUtilities.getInstance().getDefaultUserBrand(mzContext).getCode().trim());
								}
							}
							else
							{
								searchRequestAttrObj.setValue(param.getDefaultValue());
							}
						}
						// Example: value AB12 with appendValue * and a formula that evaluates true
						// sends AB12*.
						if(param.getAppendFormula() != null && !param.getAppendFormula().isEmpty())
						{
							String appendFormula = updateFomulaForIndices(param.getAppendFormula());
							boolean formulaRes = domUtils.evalFormula(mzContext, appendFormula);
							if(formulaRes && param.getAppendValue() != null && !param.getAppendValue().isEmpty())
							{
								String fieldValue = searchRequestAttrObj.getValue() + param.getAppendValue();
								searchRequestAttrObj.setValue(fieldValue);
							}
						}
						arrSearchRequestAttrs.add(searchRequestAttrObj);
					}
					searchRequestObj.setEntityName(aSelectedLookupDefn.getEntityName());
					// linkResolverData SELF attaches the whole current domain JSON, together with
					// the definition's resolver type, to the request.
					if ((aSelectedLookupDefn.getLinkResolverData() != null) && !aSelectedLookupDefn.getLinkResolverData().trim().isEmpty()
							&& aSelectedLookupDefn.getLinkResolverData().equalsIgnoreCase("SELF"))
					{
						LinkResolver linkResolver = new LinkResolver();
						linkResolver.setType(aSelectedLookupDefn.getLinkResolverType());
						linkResolver.setData(((MZBaseDyActivity)mzContext).domObjJSonString);
						searchRequestObj.setLinkResolver(linkResolver);
					}
				}
				else
				{
					searchRequestObj.setEntityName("");
				}
				searchRequestObj.setAttributes(arrSearchRequestAttrs);

				LookupTabItem lookupTabItemObj = new LookupTabItem();
				lookupTabItemObj.setTabName(aSelectedLookupDefn.getLookUpTitle());
				lookupTabItemObj.setTypeOfSearchFlag("lookup_search");
				lookupTabItemObj.setSearchRequest(searchRequestObj);
				// Tabs read from support.db, while the outer bundle below names registration.db.
				lookupTabItemObj.setDbName("support.db");

				String jsonString = "";
				if ((aSelectedLookupDefn != null) && (aSelectedLookupDefn.getDisplayKeys() != null))
				{
					Gson gson = getGson();
					jsonString = gson.toJson(aSelectedLookupDefn.getDisplayKeys());
				}
				else
				{
					jsonString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, LABEL_LOOKUP_SEARCH_PRODUCT_SERIAL_JSON);
				}
				lookupTabItemObj.setJsonName(jsonString);
				// Every tab uses the SQUARE_IMAGE string resource as its icon and asks for a page
				// size of 200, passed as text.
				lookupTabItemObj.setSbIconStr(mzContext.getResources().getString(R.string.SQUARE_IMAGE));
				lookupTabItemObj.setSbName(getSBName(((MZBaseDyActivity)mzContext).SB_NAME));
				lookupTabItemObj.setIsMultiSelectedLookup(false);
				lookupTabItemObj.setHideSearch(false);
				lookupTabItemObj.setPageSize("200");
				lookupTabItemObj.setShowHelpText(false);
				lookupTabItemObj.setCurLookupDefn(aSelectedLookupDefn);
				arrLookupTabItems.add(lookupTabItemObj);

			}


			// The outer bundle has no search request of its own, because the tab list carries
			// them. The first definition supplies the top-level display keys.
			Intent intent = new Intent(mzContext, LookupSearchResultDisplayActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("type_of_search", "lookup_search");
			bundle.putString("search_request", "");
			bundle.putString("dbName", "registration.db");

			String jsonString = "";
			if (aSelectedLookupDefnList.get(0) != null && aSelectedLookupDefnList.get(0).getDisplayKeys() != null)
			{
				Gson gson = getGson();
				jsonString = gson.toJson(aSelectedLookupDefnList.get(0).getDisplayKeys());
			}
			else
			{
				jsonString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, LABEL_LOOKUP_SEARCH_PRODUCT_SERIAL_JSON);
			}

			bundle.putString("json_name", jsonString);

			// hideCustomerAdd is passed to the result screen, whose add_new_customer result
			// onActivityResult turns into a tap on the add icon.
			bundle.putBoolean("hideCustomerAdd", hideCustomerAdd);
			bundle.putString("sb_img_font",getSBIcon(((MZBaseDyActivity)mzContext).SB_NAME));
			bundle.putString("sb_name",getSBName(((MZBaseDyActivity)mzContext).SB_NAME));
			bundle.putBoolean("IS_MULTI_SELECTED_LOOKUP",false);
			bundle.putBoolean("HIDE_SEARCH_IN_LOOKUP",false);
			bundle.putBoolean("IS_MULTI_TAB_LOOKUP",true);
			bundle.putString("LOOKUP_TAB_ITEM_LIST",getGson().toJson(arrLookupTabItems));
			intent.putExtras(bundle);
			mzContext.startActivityForResult(intent, 6003);

		}
	}

	/**
	 * Maps a service-bundle name to an icon string by substring tests in order. The first match
	 * wins, and an empty string is returned when none matches; aSBName must be non-null. Order
	 * matters: BULK_REGISTRATION_BY_INVOICE is tested before BULK_REGISTRATION, which it contains.
	 * ReportTime and TIME_REPORT share one icon.
	 */
	private String getSBIcon(String aSBName)
	{
		if(aSBName.contains("WARRANTY"))
		{
			return mzContext.getResources().getString(R.string.sb_warranty);
		}
		else if(aSBName.contains("SERVICE_ORDER"))
		{
			return mzContext.getResources().getString(R.string.sb_service);
		}
		else if(aSBName.contains("QUOTE"))
		{
			return mzContext.getResources().getString(R.string.sb_service);
		}
		else if(aSBName.contains("PURCHASE_ORDER"))
		{
			return mzContext.getResources().getString(R.string.sb_parts_order);
		}
		else if(aSBName.contains("RETURNS"))
		{
			return mzContext.getResources().getString(R.string.sb_service);
		}
		else if(aSBName.contains("SERVICE_PLAN"))
		{
			return mzContext.getResources().getString(R.string.sb_service_plan);
		}
		else if(aSBName.contains("SB_PARTS_SUPPORT"))
		{
			return mzContext.getResources().getString(R.string.sb_support);
		}
		else if(aSBName.contains("SB_SUPPORT"))
		{
			return mzContext.getResources().getString(R.string.sb_support);
		}
		else if(aSBName.contains("SB_REGISTRATION"))
		{
			return mzContext.getResources().getString(R.string.sb_registration);
		}else if(aSBName.contains("BULK_REGISTRATION_BY_INVOICE"))
		{
			return mzContext.getResources().getString(R.string.sb_registration);
		}
		else if(aSBName.contains("BULK_REGISTRATION"))
		{
			return mzContext.getResources().getString(R.string.sb_registration);
		}
		else if(aSBName.contains("SO_STOP_WORK"))
		{
			return mzContext.getResources().getString(R.string.sb_service);
		}
		else if(aSBName.contains("SB_SO_CLK"))
		{
			return mzContext.getResources().getString(R.string.sb_clock_in_clock_out);
		}
		else if(aSBName.contains("SO_DISPATCH"))
		{
			return mzContext.getResources().getString(R.string.sb_service);
		}
		else if(aSBName.contains("ReportTime") || aSBName.contains("TIME_REPORT"))
		{
			return mzContext.getResources().getString(R.string.sb_report_time);
		}
		else if(aSBName.contains("SB_INSPECTION"))
		{
			return mzContext.getResources().getString(R.string.sb_inspection);
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * Uses the same ordered substring tests as getSBIcon but returns a display title, and an
	 * unmatched name is returned unchanged. Four titles change when Utils.isAClient reports the
	 * client it checks. Example: a name containing SERVICE_ORDER gives Service Order, and one
	 * containing only _REASON gives Reasons.
	 */
	private String getSBName(String aSBName)
	{
		if(aSBName.contains("WARRANTY"))
		{
			return "Warranty";
		}
		else if(aSBName.contains("SERVICE_ORDER"))
		{
			return "Service Order";
		}
		else if(aSBName.contains("QUOTE"))
		{
			return "Service Quote";
		}
		else if(aSBName.contains("PURCHASE_ORDER"))
		{
			if(Utils.getInstance().isAClient("bluestar"))
			{
				return "MR";
			}
			else
			{
				return "Order";
			}
		}
		else if(aSBName.contains("RETURNS"))
		{
			if(Utils.getInstance().isAClient("bluestar"))
			{
				return "FGR";
			}
			else
			{
				return "Returns";
			}
		}
		else if(aSBName.contains("SERVICE_PLAN"))
		{
			return "Service Plan";
		}
		else if(aSBName.contains("SB_PARTS_SUPPORT"))
		{
			return "Parts Support";
		}
		else if(aSBName.contains("SB_SUPPORT"))
		{
			return "Product Support";
		}
		else if(aSBName.contains("SB_REGISTRATION"))
		{
			return "Registration";
		}else if(aSBName.contains("BULK_REGISTRATION_BY_INVOICE"))
		{
			return "Registration By Invoice";
		}
		else if(aSBName.contains("BULK_REGISTRATION"))
		{
			return "Bulk Registration";
		}
		else if(aSBName.contains("SO_STOP_WORK"))
		{
			if(Utils.getInstance().isAClient("bluestar"))
			{
				return "Reasons";
			}
			else
			{
				return "Stop Work";
			}
		}
		else if(aSBName.contains("SB_SO_CLK"))
		{
			return "Clock In/Clock Out";
		}
		else if(aSBName.contains("SO_DISPATCH"))
		{
			if(Utils.getInstance().isAClient("bluestar"))
			{
				return "Allocate";
			}
			else
			{
				return "Dispatch";
			}
		}
		else if(aSBName.contains("ReportTime"))
		{
			return "Report Time";
		}
		else if(aSBName.contains("SB_INSPECTION"))
		{
			return "Inspection";
		}
		else if(aSBName.contains("_REASON"))
		{
			return "Reasons";
		}
		return aSBName;
	}

	/**
	 * String form of updateLookupDefnWithIndexes: every [index] and [repetableIndex] in the
	 * formula is replaced, and null passes through. Example: with index 0, items[index].qty > 0
	 * becomes items[0].qty > 0.
	 */
	private String updateFomulaForIndices(String formula)
	{
		if(formula!=null && formula.indexOf("[index]")!= -1)
		{
			formula = formula.replace("[index]", "["+index+"]");
		}
		if(formula!=null && formula.indexOf("[repetableIndex]")!= -1)
		{
			formula = formula.replace("[repetableIndex]", "["+repeatedIndex+"]");
		}
		return formula;
	}
	/**
	 * True when an attribute's name equals mapKey ignoring case. A null mapKey gives false, and
	 * attrs must be non-null.
	 */
	private boolean isAttrKeyPresent(String mapKey, Attributes[] attrs)
	{
		boolean isMapKeyPresent = false;
		if(mapKey!=null)
		{
			for(Attributes attr : attrs)
			{
				if(mapKey.equalsIgnoreCase(attr.getName()))
				{
					isMapKeyPresent = true;
					break;
				}
			}
		}
		return isMapKeyPresent;
	}

	/**
	 * Handles the three launches this widget makes: 6003 for lookup results, and 6001 or 6002 for
	 * added or edited entities. Any other request code is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 6003)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// Every business-entity key is cleared before the new pick is written, so keys the
				// pick does not supply do not keep values from an earlier entity.
				removeContactDetails();
				Gson gson = getGson();
				// The pick arrives as HomeList JSON under item_selected. Its attributes are
				// matched by name against each mapping's attrKey, and their values are written.
				String selectedHomeListData = data.getStringExtra("item_selected");
				HomeList lookupResult = gson.fromJson(selectedHomeListData, HomeList.class);
				if ((lookupDefnObj != null && lookupDefnObj.getMapModelKeys() != null) && !isMultiTabLookup )
				{
					Attributes attrArr[] = lookupResult.getAttributes();
					// For each mapping whose attrKey is among the attributes, every matching
					// attribute is written and the last one wins. Otherwise a non-null modelValue
					// is written as a constant, and a null one leaves the key as it was.
					for(MapModelKeyObj mapMoldelObj : lookupDefnObj.getMapModelKeys())
					{
						if(isAttrKeyPresent(mapMoldelObj.getAttrKey(), attrArr))
						{
							for (Attributes attribute : attrArr)
							{
								if ((mapMoldelObj.getAttrKey() != null) && ((mapMoldelObj.getAttrKey().equalsIgnoreCase(attribute.getName()))))
								{
									String key = mapMoldelObj.getModelKey();
									domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
									try
									{
										((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(key, attribute.getValue(), new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
									} catch (JSONException e)
									{
										e.printStackTrace();
									}
									domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
								}
							}
						}
						else
						{
							if(mapMoldelObj.getModelValue()!=null)
							{
								try
								{
									((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(mapMoldelObj.getModelKey(), mapMoldelObj.getModelValue(), new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
									domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						}
					}
					if(mzContext instanceof com.selvimex.dywidgets.MZBaseDyActivity)
					{
						((MZBaseDyActivity)mzContext).updateUI();
					}
					// This box shows the picked value too, whether or not the redraw above rebuilt
					// its page, so that its text watcher, still due from the typed search text,
					// writes the pick and not the search text back into the model.
					setValueFromDomain();
					if(mzContext instanceof com.selvimex.dywidgets.MZBaseDyActivity)
					{
						if( (((MZBaseDyActivity)mzContext).showingFieldGroupDialog)!=null)
						{
							((MZBaseDyActivity)mzContext).showingFieldGroupDialog.invalidateViews(domUtils);
						}
						if( (((MZBaseDyActivity)mzContext).showingFGFieldGroupDialog)!=null)
						{
							((MZBaseDyActivity)mzContext).showingFGFieldGroupDialog.invalidateViews(domUtils);
						}
					}
					
					// onSelection runs with checkEdited false, so it posts only when the pick
					// followed a search icon tap. The action, if any, runs after it either way.
					if(lookupDefnObj.getOnSelection() != null)
					{
						performOnSelection(lookupDefnObj.getOnSelection(), false);
					}
					
					if(lookupDefnObj.getAction() != null)
					{
						performAction(lookupDefnObj.getAction());
					}
				}
				else if(isMultiTabLookup && multiLookupDefnList!=null)
				{
					// A result flagged add_new_customer true opens the add screen instead of
					// applying a pick.
					if(data!=null && data.hasExtra("add_new_customer")  && data.getStringExtra("add_new_customer")!=null && data.getStringExtra("add_new_customer").equalsIgnoreCase("true") )
					{
						mzbeaddresses_add_icon.performClick();
					}
					else if( data!=null &&  data.hasExtra("SELECTED_LOOKUP_TAB_ITEM") && data.getStringExtra("SELECTED_LOOKUP_TAB_ITEM")!=null )
					{

						Attributes attrArr[] = lookupResult.getAttributes();
						String selectedItem = data.getStringExtra("SELECTED_LOOKUP_TAB_ITEM");
						Gson selectedLookupTabItemGson = getGson();
						LookupTabItem selectedLookupTabItem = selectedLookupTabItemGson.fromJson(selectedItem, LookupTabItem.class);
						LookupDefn curSelectedLookupDefn = selectedLookupTabItem.getCurLookupDefn();
						if( curSelectedLookupDefn != null && curSelectedLookupDefn.getMapModelKeys() != null)
						{
							// Tabbed picks use the selected tab's own definition. Unlike the
							// single path, only the first matching attribute is written, and a
							// mapping with no attribute and no modelValue is set to an empty
							// string.
							for(MapModelKeyObj mapMoldelObj : curSelectedLookupDefn.getMapModelKeys())
							{
								if(isAttrKeyPresent(mapMoldelObj.getAttrKey(), attrArr))
								{
									for (Attributes attribute : attrArr)
									{
										if ((mapMoldelObj.getAttrKey() != null) && ((mapMoldelObj.getAttrKey().equalsIgnoreCase(attribute.getName()))))
										{
											String key = mapMoldelObj.getModelKey();
											try
											{
												((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(key, attribute.getValue(), new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
											} catch (JSONException e)
											{
												e.printStackTrace();
											}
											break;
										}
									}
								}
								else
								{
									if(mapMoldelObj.getModelValue()!=null)
									{
										try
										{
											((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(mapMoldelObj.getModelKey(), mapMoldelObj.getModelValue(), new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
											domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
										} catch (JSONException e)
										{
											e.printStackTrace();
										}
									}
									else
									{
										try
										{
											((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(mapMoldelObj.getModelKey(), "", new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
										} catch (JSONException e)
										{
											e.printStackTrace();
										}
									}
									
								}
							}
							
							// domUtils is reloaded from the updated string and also given to the
							// host, so the host's own domUtils reflects the pick.
							domUtils.setDomainObjectAndUpdate(((MZBaseDyActivity)mzContext).domObjJSonString);
							((MZBaseDyActivity)mzContext).domUtils = domUtils;
							if(mzContext instanceof com.selvimex.dywidgets.MZBaseDyActivity)
							{
								((MZBaseDyActivity)mzContext).updateUI();
							}
							
							if(curSelectedLookupDefn.getOnSelection() != null)
							{
								performOnSelection(curSelectedLookupDefn.getOnSelection(), false);
							}
							
							if(curSelectedLookupDefn.getAction() != null)
							{
								performAction(curSelectedLookupDefn.getAction());
							}

						}
					}
				}
			}
			// A cancelled lookup drops the pending pick and resets the inherited isDirty flag.
			if (resultCode == Activity.RESULT_CANCELED )
			{
				isLookupSelected = false;
				isDirty = false;//forcefully resetting
			}

		}
		// Both add and edit return the saved entity as JSON under BUSINESS_ENTITY_OBJ. Its values
		// are copied into the model through the business-entity keys of a lookup definition.
		if(((requestCode == 6001) || (requestCode == 6002)) && (resultCode == Activity.RESULT_OK))
		{
			try
			{
				Bundle mBundle =  new Bundle();
				mBundle = data.getExtras();

				if(mBundle != null && mBundle.getString("BUSINESS_ENTITY_OBJ") != null )
				{
					BusinessEntity be = getGson().fromJson(mBundle.getString("BUSINESS_ENTITY_OBJ"),BusinessEntity.class);
					if(be!=null) {
						boolean doUpdate = false;
						boolean isSingleAddress = false;
						// isSingleAddress is true only when the entity has exactly one contact. It
						// gates the object copy for response keys that contain responseKeyMatcher.
						if (be.getBeContact() != null && be.getBeContact().size() == 1) {
							isSingleAddress = true;
						}
						MZDomainUtils domInstance = MZDomainUtils.getInstance(mBundle.getString("BUSINESS_ENTITY_OBJ"));

						// In multi-tab mode the first tabbed definition supplies the keys, the
						// same one removeContactDetails clears.
						LookupDefn beLookupDefn = (isMultiTabLookup && multiLookupDefnList != null && !multiLookupDefnList.isEmpty()) ? multiLookupDefnList.get(0) : lookupDefnObj;
						if (beLookupDefn != null && beLookupDefn.getBEMapModalKeys() != null && beLookupDefn.getBEMapModalKeys().size() > 0) {
							for (MapModelKeyObj mapObj : beLookupDefn.getBEMapModalKeys()) {
								String responseKey = mapObj.getResponseKey();
								// Each responseKey is looked up in the returned entity first as an
								// object, then as a string, then as an array, and the first kind
								// found decides how it is copied.
								if (domInstance.getJSONValue(responseKey) != null) {
									// Example: with responseKeyMatcher beContact, a responseKey of
									// beContact[0] is copied only when the entity has a single
									// contact. Keys without the matcher are copied whenever
									// present.
									if (responseKeyMatcher != null && !responseKeyMatcher.trim().isEmpty() && responseKey.contains(responseKeyMatcher)) {
										if (isSingleAddress) {
											JSONObject addressObj = domInstance.getJSONValue(responseKey);
											try {
												((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapObj.getModelKey(), addressObj, new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
												doUpdate = true;
											} catch (JSONException e) {
												Log.e(MZLookupView.class.getName(), " - " + "Err in MZlookup - get Act");
												e.printStackTrace();
											}
										}
									} else {
										JSONObject addressObj = domInstance.getJSONValue(responseKey);
										try {
											((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapObj.getModelKey(), addressObj, new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
											doUpdate = true;
										} catch (JSONException e) {
											Log.e(MZLookupView.class.getName(), " - " + "Err in MZlookup - get Act");
											e.printStackTrace();
										}
									}
								} else if (domInstance.getValue(responseKey) != null) {
									String value = domInstance.getValue(responseKey);
									try {
										((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(mapObj.getModelKey(), value, new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
										doUpdate = true;
									} catch (JSONException e) {
										Log.e(MZLookupView.class.getName(), " - " + "Err in MZLookup get Action");
										e.printStackTrace();
									}
								} else if (domInstance.getJSArrayValue(responseKey) != null) {
									JSONArray addressArr = domInstance.getJSArrayValue(responseKey);
									// When conditionKey, conditionValue and conditionResponseKey
									// are all set, the first element whose conditionKey value
									// equals conditionValue, ignoring case, is chosen. Example:
									// addresses [{type:BILL},{type:SHIP}] with conditionKey type
									// and conditionValue ship picks the second element.
									if (mapObj.getConditionKey() != null && mapObj.getConditionResponseKey() != null && mapObj.getConditionValue() != null) {
										JSONObject checkToConver = null;
										if (addressArr.length() != 0) {
											for (int i = 0; i < addressArr.length(); i++) {
												JSONObject adrsObj = addressArr.getJSONObject(i);

												if (adrsObj.has(mapObj.getConditionKey())) {
													String check = MZDomainUtils.getValueForKey(mapObj.getConditionKey(), adrsObj.toString());
													if (check != null && check.equalsIgnoreCase(mapObj.getConditionValue()))//matching addr found, now get value of conditionResponse Key
													{
														checkToConver = adrsObj;
														break;
													}
												}
											}
										} else {
											if (mapObj.getConditionResponseKey() != null) {
												JSONArray existedJSOnArrVal = domUtils.getJSArrayValueForKey(mapObj.getModelKey(), (((MZBaseDyActivity) mzContext).templateJSONObject).toString());
												if (existedJSOnArrVal != null) {
													if (mapObj.getConditionResponseKey().equalsIgnoreCase("NONE") || mapObj.getConditionResponseKey().equalsIgnoreCase("SELF")) {
														((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSONArray(mapObj.getModelKey(), domUtils.getJSArrayValueForKey(mapObj.getModelKey(), (((MZBaseDyActivity) mzContext).templateJSONObject).toString()).toString(), new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString)).toString();
													}
												} else {
													JSONObject existedObject = MZDomainUtils.getJSONObjValueForKey(mapObj.getModelKey(), (((MZBaseDyActivity) mzContext).templateJSONObject).toString());
													if (existedObject != null) {
														// update empty object
														JSONObject emp = new JSONObject("{}");
														((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapObj.getModelKey(), emp, new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
													}
												}
											}
										}
										// When no element matched the condition, the first element
										// is used if it is an object.
										if (checkToConver == null) {
											if (addressArr.optJSONObject(0) != null) {
												checkToConver = addressArr.getJSONObject(0);
											}
										}
										try {
											if(checkToConver==null)
											{
												((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapObj.getModelKey(),new JSONObject("{}"), new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
												doUpdate = true;
											}
											else if (mapObj.getConditionResponseKey() != null) {
												if (mapObj.getConditionResponseKey().equalsIgnoreCase("NONE") || mapObj.getConditionResponseKey().equalsIgnoreCase("SELF")) {
													JSONArray existedJSOnArrVal = domUtils.getJSArrayValueForKey(mapObj.getModelKey(), ((MZBaseDyActivity) mzContext).templateJSONObject.toString());
													if (existedJSOnArrVal != null) {
														JSONArray addressDetails = new JSONArray();
														addressDetails.put(checkToConver);
														((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSONArray(mapObj.getModelKey(), addressDetails.toString(), new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString)).toString();
														doUpdate = true;
													} else {
														((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapObj.getModelKey(), checkToConver, new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
														doUpdate = true;
													}
												} else {
													((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapObj.getModelKey(), checkToConver.optJSONObject(mapObj.getConditionResponseKey()), new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
													doUpdate = true;
												}
											}
										} catch (JSONException e) {
											Log.e(MZLookupView.class.getName(), " - " + "Err in MZlookup - get Act");
											e.printStackTrace();
										}
									} else {
										try {
											((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSONArray(mapObj.getModelKey(), addressArr.toString(), new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString)).toString();
											doUpdate = true;
										} catch (JSONException e) {
											Log.e(MZLookupView.class.getName(), " - " + "Err in MZlookup - get Act");
											e.printStackTrace();
										}
									}
								}
							}
							// The page and any open dialogs refresh only when at least one key was
							// written. An exception outside the per-key handlers ends the copy,
							// leaving earlier writes in place.
							if (doUpdate) {
								if (mzContext instanceof com.selvimex.dywidgets.MZBaseDyActivity) {
									((MZBaseDyActivity) mzContext).updateUI();
								}
								if (mzContext instanceof com.selvimex.dywidgets.MZBaseDyActivity)
								{
									if ((((MZBaseDyActivity) mzContext).showingFieldGroupDialog) != null)
									{
										((MZBaseDyActivity) mzContext).showingFieldGroupDialog.invalidateViews(domUtils);
									}
									if ((((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog) != null)
									{
										((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog.invalidateViews(domUtils);
									}
								}
							}
						}
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows only the search icon; in view mode every icon is hidden instead.
	 */
	private void enableOnlySearchOpertaionIcon()
	{
		if(((MZBaseDyActivity)mzContext).MODE != Constants.VIEW_MODE_CONSTATNT)
		{
			mzbeaddresses_lookup_ttf_search_icon.setVisibility(View.VISIBLE);
			mzbeaddresses_add_icon.setVisibility(View.GONE);
			mzbeaddresses_edit_icon.setVisibility(View.GONE);
			mzbeaddresses_remove_icon.setVisibility(View.GONE);
		}
		else
		{
			disableAllOperations();
		}
	}

	/**
	 * Shows search and, unless hideCustomerAdd is set, add. Edit and remove stay hidden, and view
	 * mode hides every icon.
	 */
	private void enableAddSearchOpertaionIcons()
	{
		if(((MZBaseDyActivity)mzContext).MODE != Constants.VIEW_MODE_CONSTATNT)
		{
			mzbeaddresses_lookup_ttf_search_icon.setVisibility(View.VISIBLE);
			if(hideCustomerAdd)
			{
				mzbeaddresses_add_icon.setVisibility(View.GONE);
			}
			else
			{
				mzbeaddresses_add_icon.setVisibility(View.VISIBLE);
			}
			mzbeaddresses_edit_icon.setVisibility(View.GONE);
			mzbeaddresses_remove_icon.setVisibility(View.GONE);
		}
		else
		{
			disableAllOperations();
		}
	}
	/**
	 * Shows every icon, except add when hideCustomerAdd is set, and except edit for users of the
	 * checkBlueStar tenant whose group is technician or dealer.
	 */
	private void enableAllOpertaionIcons()
	{
		if(((MZBaseDyActivity)mzContext).MODE != Constants.VIEW_MODE_CONSTATNT)
		{
			mzbeaddresses_lookup_ttf_search_icon.setVisibility(View.VISIBLE);
			if(hideCustomerAdd)
			{
				mzbeaddresses_add_icon.setVisibility(View.GONE);
			}
			else
			{
				mzbeaddresses_add_icon.setVisibility(View.VISIBLE);
			}
			boolean isBlueStar = checkBlueStar();
			if(isBlueStar && isTechnician())
			{
				mzbeaddresses_edit_icon.setVisibility(View.GONE);
			}else if(isBlueStar && isDealer())
			{
				mzbeaddresses_edit_icon.setVisibility(View.GONE);
			}
			else
			{
				mzbeaddresses_edit_icon.setVisibility(View.VISIBLE);
			}
			mzbeaddresses_remove_icon.setVisibility(View.VISIBLE);
		}
		else
		{
			disableAllOperations();
		}
	}
	
	/**
	 * The group name is compared ignoring case and must be non-null.
	 */
	private boolean isDealer()
	{
		String groupName = CommonUtilities.getInstance().getGroupName(mzContext);
		return groupName.equalsIgnoreCase("dealer");
	}

	/**
	 * Same check for the technician group.
	 */
	private boolean isTechnician()
	{
		String groupName = CommonUtilities.getInstance().getGroupName(mzContext);
		return groupName.equalsIgnoreCase("technician");
	}

	/**
	 * Hides the four action icons; callers handle the clear icon and the text box.
	 */
	private void disableAllOperations()
	{
		mzbeaddresses_lookup_ttf_search_icon.setVisibility(View.GONE);
		mzbeaddresses_add_icon.setVisibility(View.GONE);
		mzbeaddresses_edit_icon.setVisibility(View.GONE);
		mzbeaddresses_remove_icon.setVisibility(View.GONE);
	}
	
	/**
	 * handle failure data
	 * @param meta
	 */
	public void handleFailureData(ResponseMeta meta)
	{
		// All short descriptions are joined into one dialog, each followed by a newline. With no
		// messages, no dialog appears.
		try
		{
			String errorMsg = "";

			if ((meta != null) && (meta.getAppMessages() != null) && (meta.getAppMessages().size()>0))
			{
				for(int i=0;i<meta.getAppMessages().size();i++)
				{
					AppMessage appMsg = meta.getAppMessages().get(i);
					errorMsg = errorMsg + appMsg.getShortDesc()+"\n";
				}
				CommonUtilities.getInstance().showDialog(mzContext, null, mzContext.getString(R.string.MSG_INFO), errorMsg, mzContext.getString(R.string.MSG_OK));
			}
		}
		catch(JsonSyntaxException jsonException)
		{
			jsonException.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Runs a lookup's onSelection hook. URL, service type and post body must all be non-blank, or
	 * nothing happens. POST with body SELF sends the whole domain JSON and replaces the model with
	 * the first returned item, GET does nothing, and POSTJSONSTR sends the body as a template and
	 * maps chosen response keys into the model.
	 */
	private void performOnSelection(SelctionDefn curSelection, boolean checkEdited)
	{
		if ((curSelection.getServiceURL() != null) && (curSelection.getServiceURL().trim().length() > 0) && 
			 curSelection.getServiceType() != null && curSelection.getServiceType().trim().length() > 0 &&
			 curSelection.getPostBody() != null && curSelection.getPostBody().trim().length() > 0)
		{
			// Only POST bodies equal to SELF are handled; any other POST body does nothing.
			if(curSelection.getServiceType().equalsIgnoreCase("POST"))
			{
				if(curSelection.getPostBody().trim().equalsIgnoreCase("SELF"))
				{
					AsyncTaskListener listener = new AsyncTaskListener()
					{
						@Override
						public void OnTaskStarted()
						{

						}
						@Override
						public void OnTaskInProgress(int progressPercent)
						{

						}
						@Override
						public void OnTaskCompleted(MizeResponse mResponseObj)
						{
							// The pending pick is consumed as soon as any response arrives,
							// successful or not.
							isLookupSelected = false;
							if ((mResponseObj != null) && (mResponseObj.getMeta() != null) && (mResponseObj.getMeta().getStatus().equalsIgnoreCase("SUCCESS")))
							{
								Gson gson = getGson();

								String domainJsonObjString = null;
								if (mResponseObj.getItems() != null)
								{
									// The first item becomes the entire new domain JSON, so any
									// value the response leaves out disappears from the model.
									domainJsonObjString = gson.toJson(mResponseObj.getItems().get(0));

									((MZBaseDyActivity)mzContext).domObjJSonString = domainJsonObjString;
									domUtils = MZDomainUtils.getInstance(domainJsonObjString);
									((MZBaseDyActivity)mzContext).updateUI();
									if( (((MZBaseDyActivity)mzContext).showingFieldGroupDialog!=null) &&  (((MZBaseDyActivity)mzContext).curFieldGrp!=null) && (((MZBaseDyActivity)mzContext).showingFieldGroupDialog.dialog.isShowing()))
									{
										((MZBaseDyActivity)mzContext).showingFieldGroupDialog.updateDetailsDialog(domUtils, ((MZBaseDyActivity)mzContext).curFieldGrp);
									}
									if( (((MZBaseDyActivity)mzContext).showingFGFieldGroupDialog!=null) && (((MZBaseDyActivity)mzContext).showingFGFieldGroupDialog.fgDialog !=null)&&  (((MZBaseDyActivity)mzContext).curFGFieldGrp!=null) && (((MZBaseDyActivity)mzContext).showingFGFieldGroupDialog.fgDialog.isShowing()))
									{
										((MZBaseDyActivity)mzContext).showingFGFieldGroupDialog.updateDetailsDialog(domUtils, ((MZBaseDyActivity)mzContext).curFGFieldGrp);
									}
								}
								// Server messages become the host's error map, keyed by field,
								// through createErrorMsgMap.
								if ((mResponseObj.getMeta() != null) && (mResponseObj.getMeta().getAppMessages() != null))
								{
									((com.selvimex.dywidgets.MZBaseDyActivity)mzContext).setErrorMsgMap(createErrorMsgMap(mResponseObj.getMeta().getAppMessages()));
								}

							}

						}
					};


					Bundle bundle = new Bundle();
					// A leading slash is added when it is missing, so services/x and /services/x
					// post to the same path.
					if (curSelection.getServiceURL().trim().startsWith("/"))
					{
						bundle.putString("SERVICE_URL", curSelection.getServiceURL().trim());  
					}
					else
					{
						bundle.putString("SERVICE_URL", "/" + curSelection.getServiceURL().trim());
					}
					
					// POST_DATA is the current domain JSON, which already holds the text or pick
					// written just before.
					bundle.putString("POST_DATA", ((MZBaseDyActivity)mzContext).domObjJSonString);
					// Posts only when isLookupSelected differs from checkEdited. After a search
					// icon pick, isLookupSelected is true and onActivityResult passes false, so it
					// posts. A typed change passes true and posts only when no pick is pending. A
					// pick launched from the keyboard search action leaves both false and posts
					// nothing.
					if((isLookupSelected && !checkEdited) || (!isLookupSelected && checkEdited))
					{
						new onSelectionAsyncTaskPost(mzContext,bundle,listener,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					
				}
			}
			else if(curSelection.getServiceType().equalsIgnoreCase("GET"))
			{
				//TODO:GET implementation needs to be done
			}
			else if(curSelection.getServiceType().equalsIgnoreCase("POSTJSONSTR"))
			{
				// Each replaceKeys entry with modelObject SELF replaces every occurrence of its
				// modelKey text in the body with the model value at that path. Example: body
				// {"serial":"order.serial"}, with modelKey order.serial holding SN9, becomes
				// {"serial":"SN9"}.
				String postData = curSelection.getPostBody();
				ArrayList<LookupParam> selfReplaceableKeys = curSelection.getReplaceKeys();
				if(selfReplaceableKeys!=null && selfReplaceableKeys.size()>0)
				{
					for(LookupParam selfReplaceableKey : selfReplaceableKeys)
					{
						if(selfReplaceableKey.getModelKey()!=null && selfReplaceableKey.getModelObject()!=null && selfReplaceableKey.getModelObject().equalsIgnoreCase("SELF"))
						{
							if(postData.contains(selfReplaceableKey.getModelKey()) && domUtils.getValue(selfReplaceableKey.getModelKey())!=null)
							{
								postData = postData.replace(selfReplaceableKey.getModelKey(),domUtils.getValue(selfReplaceableKey.getModelKey()));
							}
						}
					}
					Log.e("POSTJSONSTR", postData);
				}
				// This post does not check isLookupSelected, so it runs for every trigger that
				// reaches it.
				AsyncTaskListener listener = new AsyncTaskListener()
				{
					@Override
					public void OnTaskStarted()
					{

					}
					@Override
					public void OnTaskInProgress(int progressPercent)
					{

					}
					@Override
					public void OnTaskCompleted(MizeResponse mResponseObj)
					{
						boolean needToUpdate = false;
						if ((mResponseObj != null) && (mResponseObj.getMeta() != null) && (mResponseObj.getMeta().getStatus().equalsIgnoreCase("SUCCESS")))
						{
							Gson gson = getGson();
							if(mResponseObj.getItems()!=null)
							{
								try
								{
									Object aItem = mResponseObj.getItems().get(0);
									String aPostActionItemStr = gson.toJson(aItem);
									JSONObject aPOstActionJsItem = new JSONObject(aPostActionItemStr);
									if((curSelection!=null) && (curSelection.getMapModelKeys()!=null) && (curSelection.getMapModelKeys().size()>0))
									{
										MZDomainUtils dommObj = MZDomainUtils.getInstance(aPOstActionJsItem.toString());

										for(MapModelKeyObj mapObj:curSelection.getMapModelKeys())
										{
											String responseKey = mapObj.getResponseKey();
											// Response keys are tried as a non-empty string, then
											// an object, then an array. Arrays follow the same
											// condition rules as the add and edit results in
											// onActivityResult, except that another
											// conditionResponseKey with a template array stores
											// the whole element in a one-element array.
											if(dommObj.getValue(responseKey)!=null && !dommObj.getValue(responseKey).isEmpty())
											{
												String value = dommObj.getValue(responseKey);
												try
												{
													((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(mapObj.getModelKey(), value, new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
													needToUpdate=true;
												} catch (JSONException e)
												{
													Log.e(MZLookupView.class.getName(), " - " + "Err in MZLookup get Action");
													e.printStackTrace();
												}
											}
											else if(dommObj.getJSONValue(responseKey)!=null)
											{
												JSONObject value = dommObj.getJSONValue(responseKey);
												try
												{
													((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapObj.getModelKey(), value, new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
													needToUpdate=true;
												}
												catch (JSONException e)
												{
													Log.e(MZLookupView.class.getName(), " - " + "Err in MZlookup - get Act");
													e.printStackTrace();
												}
											}
											else if(dommObj.getJSArrayValue(responseKey)!=null)
											{
												JSONArray addressArr = dommObj.getJSArrayValue(responseKey);
												if(mapObj.getConditionKey()!=null && mapObj.getConditionResponseKey()!=null && mapObj.getConditionValue()!=null)
												{
													JSONObject checkToConver = null;
													if(addressArr.length()!=0)
													{
														for(int i=0;i<addressArr.length();i++)
														{
															JSONObject adrsObj = addressArr.getJSONObject(i);

															if(adrsObj.has(mapObj.getConditionKey()))
															{
																String check = MZDomainUtils.getValueForKey(mapObj.getConditionKey(), adrsObj.toString());
																if(check!=null && check.equalsIgnoreCase(mapObj.getConditionValue()))//matching addr found, now get value of conditionResponse Key
																{
																	checkToConver = adrsObj;
																	break;
																}
															}
														}
													}
													else
													{
														if(mapObj.getConditionResponseKey()!=null)
														{
															JSONArray existedJSOnArrVal = domUtils.getJSArrayValueForKey(mapObj.getModelKey(), (((MZBaseDyActivity)mzContext).templateJSONObject).toString());
															if(existedJSOnArrVal!=null)
															{
																if(mapObj.getConditionResponseKey().equalsIgnoreCase("NONE") || mapObj.getConditionResponseKey().equalsIgnoreCase("SELF"))
																{
																	((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSONArray(mapObj.getModelKey(), domUtils.getJSArrayValueForKey(mapObj.getModelKey(), (((MZBaseDyActivity)mzContext).templateJSONObject).toString()).toString(), new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString)).toString();
																}
															}
															else
															{
																JSONObject existedObject = MZDomainUtils.getJSONObjValueForKey(mapObj.getModelKey(), (((MZBaseDyActivity)mzContext).templateJSONObject).toString());
																if(existedObject!=null)
																{
																	// update empty object
																	JSONObject emp = new JSONObject("{}");
																	((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapObj.getModelKey(), emp, new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
																}
															}
														}
													}
													if(checkToConver==null)
													{
														if(addressArr.optJSONObject(0)!=null)
														{
															checkToConver = addressArr.getJSONObject(0);
														}
													}
													try
													{
														if(checkToConver==null)
														{
															((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapObj.getModelKey(),new JSONObject("{}"), new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
															needToUpdate=true;
														}
														else if(mapObj.getConditionResponseKey()!=null)
														{
															if(mapObj.getConditionResponseKey().equalsIgnoreCase("NONE") || mapObj.getConditionResponseKey().equalsIgnoreCase("SELF"))
															{
																JSONArray existedJSOnArrVal = domUtils.getJSArrayValueForKey(mapObj.getModelKey(), (((MZBaseDyActivity)mzContext).templateJSONObject).toString());
																if(existedJSOnArrVal!=null)
																{
																	JSONArray addressDetails = new JSONArray();
																	addressDetails.put(checkToConver);
																	((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSONArray(mapObj.getModelKey(), addressDetails.toString(), new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString)).toString();
																	needToUpdate=true;
																}
																else
																{
																	((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapObj.getModelKey(),checkToConver, new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
																	needToUpdate=true;
																}
															}
															else
															{
																JSONArray existedJSOnArrVal = domUtils.getJSArrayValueForKey(mapObj.getModelKey(), (((MZBaseDyActivity)mzContext).templateJSONObject).toString());
																if(existedJSOnArrVal!=null)
																{
																	JSONArray addressDetails = new JSONArray();
																	addressDetails.put(checkToConver);
																	((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSONArray(mapObj.getModelKey(), addressDetails.toString(), new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString)).toString();
																}
																else
																{
																	((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapObj.getModelKey(), checkToConver.optJSONObject(mapObj.getConditionResponseKey()), new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString), ((MZBaseDyActivity)mzContext).templateJSONObject).toString();
																}
																needToUpdate=true;
															}
														}
													}
													catch (JSONException e)
													{
														Log.e(MZLookupView.class.getName(), " - " + "Err in MZlookup - get Act");
														e.printStackTrace();
													}
												}
												else
												{
													try
													{
														((MZBaseDyActivity)mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSONArray(mapObj.getModelKey(), addressArr.toString(), new JSONObject(((MZBaseDyActivity)mzContext).domObjJSonString)).toString();
														needToUpdate=true;
													}
													catch (JSONException e)
													{
														Log.e(MZLookupView.class.getName(), " - " + "Err in MZlookup - get Act");
														e.printStackTrace();
													}
												}
											}
										}
										// The host's error map is set from this response's
										// messages whenever meta is present.
										if(mResponseObj.getMeta()!=null)
										{
											((com.selvimex.dywidgets.MZBaseDyActivity)mzContext).setErrorMsgMap(createErrorMsgMap(mResponseObj.getMeta().getAppMessages()));
										}
										// The page is redrawn only when at least one mapped key
										// was written.
										if(needToUpdate)// only if the object is updated
										{
											if(checkBlueStar())
											{
												if(mzContext instanceof com.selvimex.dywidgets.MZBaseDyActivity)
												{
													((MZBaseDyActivity)mzContext).updateUI();
												}
											}
											else
											{
												if(mzContext instanceof com.selvimex.dywidgets.MZBaseDyActivity)
												{
													((MZBaseDyActivity)mzContext).updateUI();
												}
											}
										}
									}
								}
								catch (Exception e)
								{
									Log.e("MZLookupView", "Action - GET - RESP ERR " + e.getMessage());
								}
							}
						}
					}
				};


				Bundle bundle = new Bundle();
				if (curSelection.getServiceURL().trim().startsWith("/"))
				{
					bundle.putString("SERVICE_URL", curSelection.getServiceURL().trim());
				}
				else
				{
					bundle.putString("SERVICE_URL", "/" + curSelection.getServiceURL().trim());
				}

				bundle.putString("POST_DATA", postData);
				new onSelectionAsyncTaskPost(mzContext,bundle,listener, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	
	
	/**
	 * String.valueOf turns a null id into the text null before the bundle is passed to SBNavUtils.
	 */
	private void launchCustomer360(String customerId,String customerRef)
	{
		SBNavUtils sbNav = new SBNavUtils();
		Bundle bundle = new Bundle();
		bundle.putString("CUSTOMER_ID", String.valueOf(customerId));
		bundle.putString("CUSTOMER_REF", customerRef);
		sbNav.openCustomer360View(mzContext, bundle);
	}
	
	
	/**
	 * Posts the product and tenant code, then opens the product details screen with the first
	 * returned item as JSON. The screen is resolved from the ACTIVITY_PRODUCT_DETAILS intent
	 * property and limited to this app's package. Failures and empty results open nothing.
	 */
	private void launchProductInfo(String tenantCode, String productId)
	{      
		AsyncTaskListener listener = new AsyncTaskListener()
		{
			@Override
			public void OnTaskStarted()
			{

			}
			@Override
			public void OnTaskInProgress(int progressPercent)
			{

			}
			@Override
			public void OnTaskCompleted(MizeResponse mResponseObj)
			{
				// handle the Mize response object
				if ((mResponseObj != null) && (mResponseObj.getMeta() != null) && (mResponseObj.getMeta().getStatus().equalsIgnoreCase("SUCCESS")))
				{
					if (mResponseObj != null && mResponseObj.getItems() != null)
					{
						try 
						{
							Gson gson = getGson();
							String itemsJson = gson.toJson(mResponseObj.getItems());
							if (itemsJson != null)
							{
								JSONArray productDetails = new JSONArray(itemsJson);
								if (productDetails!= null &&        productDetails.length()>0) 
								{

								JSONObject curSelectedProduct = productDetails.getJSONObject(0);
								if (curSelectedProduct != null) 
								{
									Bundle bundle = new Bundle();
									bundle.putString("JSON_STRING", curSelectedProduct.toString());
									bundle.putBoolean("isFromSO",       true);
									String activityName = Utils.getInstance().getIntentProperty(mzContext,"ACTIVITY_PRODUCT_DETAILS");
									Intent intent = new Intent(activityName);
									intent.setPackage(mzContext.getPackageName());
									intent.putExtras(bundle);
									mzContext.startActivity(intent);
								}
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		};

		Bundle bundle = new Bundle();
		bundle.putString("model", productId);
		bundle.putString("tenantCode", tenantCode);
		
		// Runs on AsyncTaskManager's pool, while the other service calls in this class use
		// AsyncTask's thread pool.
		new GetProductInfoAsyncTaskPost(mzContext,bundle,listener).executeOnExecutor(AsyncTaskManager.THREAD_POOL);


	}

	/**
	 * Only serviceGET actions with a service URL run; other action types are ignored.
	 */
	private void performAction(DropdownAction action)
	{
		if((action!=null) && (action.getActionType() !=null) && action.getServiceURL()!=null
				&& action.getActionType().equalsIgnoreCase("serviceGET"))
		{
			performGetAction(action);
		}
	}
	/**
	 * Resolves each service parameter from the model or the user session, sends them as a JSON map
	 * under PARAM_LIST, and maps the response into the model much like the POSTJSONSTR hook. A
	 * null response clears the mapped keys instead.
	 */
	private void performGetAction(final DropdownAction curAction)
	{
		ArrayList<ServiceParams> paramList  = curAction.getServiceParams();
		Map<String, String> paramValues = new HashMap<String, String>();
		for(ServiceParams param:paramList)
		{
			// A parameter that resolves to null is still put in the map under its paramKey.
			String paramValue = getValueForModelKey(param.getModelObject(), param.getModelKey(),mzContext);
			paramValues.put(param.getParamKey(), paramValue);
		}
		Gson gson = getGson();
		Bundle bundle = new Bundle();
		bundle.putString("PARAM_LIST", gson.toJson(paramValues));
		bundle.putString("SERVICE_URL", "/" + curAction.getServiceURL().trim());
		GetMizeRespListener listener = new GetMizeRespListener()
		{
			// needUpdate belongs to this listener instance, so each call starts with false.
			boolean needUpdate = false;
			@Override
			public void OnTaskStarted()
			{
				
			}
			
			@Override
			public void OnTaskInProgress(int progressPercent)
			{
			}
			
			@Override
			public void OnTaskCompleted(MizeResponse mResponseObj)
			{
				if(mResponseObj!=null)
				{
					// handle success response and update ui
					try 
					{
						// Only the first item is read. A response without items fails here, and
						// the catch below logs it.
						Object aItem =mResponseObj.getItems().get(0);
						Gson gson = getGson();
						String aPostActionItemStr = gson.toJson(aItem);
						JSONObject aPOstActionJsItem  = new JSONObject(aPostActionItemStr);
						// The error map is set before the mapping, even when no mapped key
						// changes.
						if(mResponseObj.getMeta()!=null)
						{
							((MZBaseDyActivity)mzContext).setErrorMsgMap(createErrorMsgMap(mResponseObj.getMeta().getAppMessages()));
						}
						if ((curAction != null) && (curAction.getMapModelKeys() != null) && (curAction.getMapModelKeys().size() > 0))
						{
							MZDomainUtils dommObj = MZDomainUtils.getInstance(aPOstActionJsItem.toString());
	
							for (MapModelKeyObj mapObj : curAction.getMapModelKeys())
							{
								String responseKey = mapObj.getResponseKey();
								if (dommObj.getValue(responseKey) != null)
								{
									String value = dommObj.getValue(responseKey);

									try
									{
										((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(mapObj.getModelKey(), value, new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
										needUpdate = true;
									} catch (JSONException e)
									{
										Log.e(MZLookupView.class.getName(), " - " + "Err in MZLookup get Action");
										e.printStackTrace();
									}
								}
								else if (dommObj.getJSONValue(responseKey) != null)
								{
									JSONObject value = dommObj.getJSONValue(responseKey);

									try
									{
										((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapObj.getModelKey(), value, new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
										needUpdate = true;
									}
									catch (JSONException e)
									{
										Log.e(MZLookupView.class.getName(), " - " + "Err in MZlookup - get Act");
										e.printStackTrace();
									}
								}
								else if (dommObj.getJSArrayValue(responseKey) != null)
								{
									JSONArray addressArr = dommObj.getJSArrayValue(responseKey);
									// Unlike the lookup-result mapping, the chosen element always
									// supplies only its conditionResponseKey sub-object, and when
									// there is no element {} is stored.
									if ((mapObj.getConditionKey() != null) && (mapObj.getConditionResponseKey() != null) && (mapObj.getConditionValue() != null))
									{
										JSONObject checkToConver = null;
										for (int i = 0; i < addressArr.length(); i++)
										{
											JSONObject adrsObj = addressArr.getJSONObject(i);

											if (adrsObj.has(mapObj.getConditionKey()))
											{
												String check = MZDomainUtils.getValueForKey(mapObj.getConditionKey(), adrsObj.toString());
												if ((check != null) && (check.equalsIgnoreCase(mapObj.getConditionValue())))// matching addr found, now get value of conditionResponse Key
												{
													checkToConver = adrsObj;
													break;
												}
											}
										}
										if (checkToConver == null)
										{
											if (addressArr.optJSONObject(0) != null)
											{
												checkToConver = addressArr.getJSONObject(0);
											}
										}
										try
										{
											if (checkToConver == null)
											{
												((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapObj.getModelKey(), new JSONObject("{}"), new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
											}
											else
											{
												((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapObj.getModelKey(), checkToConver.optJSONObject(mapObj.getConditionResponseKey()), new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
											}
											needUpdate = true;
										}
										catch (JSONException e)
										{
											Log.e(MZLookupView.class.getName(), " - " + "Err in MZlookup - get Act");
											e.printStackTrace();
										}
									}
									else
									{
										try
										{
											((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSONArray(mapObj.getModelKey(), addressArr.toString(), new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString)).toString();
											needUpdate = true;
										}
										catch (JSONException e)
										{
											Log.e(MZLookupView.class.getName(), " - " + "Err in MZlookup - get Act");
											e.printStackTrace();
										}
									}
								}
							}
							if (needUpdate)
							{
								if (mzContext instanceof com.selvimex.dywidgets.MZBaseDyActivity)
								{
									((MZBaseDyActivity) mzContext).updateUI();
								}
								if (mzContext instanceof com.selvimex.dywidgets.MZBaseDyActivity)
								{
									if ((((MZBaseDyActivity) mzContext).showingFieldGroupDialog) != null)
									{
										((MZBaseDyActivity) mzContext).showingFieldGroupDialog.invalidateViews(domUtils);
									}
									if ((((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog) != null)
									{
										((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog.invalidateViews(domUtils);
									}
								}
							}
						}
					}
					catch (Exception e)
					{
						Log.e("MZLookupView", "Action - GET - RESP ERR " + e.getMessage());
					}
				}
				else// no response: clear the mapped model keys
				{
					// String values become empty, objects become {}, and an array value is
					// replaced by an empty object.
					if((curAction!=null)&&(curAction.getMapModelKeys()!=null) && curAction.getMapModelKeys().size()>0)
					{
						for(MapModelKeyObj mapObj:curAction.getMapModelKeys())
						{
							String key = mapObj.getModelKey();
							if(domUtils.getValue(key)!=null && !domUtils.getValue(key).trim().isEmpty())
							{
								try
								{
									((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(mapObj.getModelKey(), "", new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
									needUpdate = true;
								}
								catch (JSONException e)
								{
									Log.e(MZLookupView.class.getName(), " - " + "Err in MZLookup get Action");
									e.printStackTrace();
								}
							}
							else if(domUtils.getJSONValue(key)!=null)
							{
								JSONObject jsonObj = new JSONObject();
								try
								{
									((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapObj.getModelKey(), jsonObj, new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
									needUpdate = true;
								}
								catch (JSONException e)
								{
									Log.e(MZLookupView.class.getName(), " - " + "Err in MZlookup - get Act");
									e.printStackTrace();
								}
							}
							else if(domUtils.getJSArrayValue(key)!=null)
							{
								try
								{
									((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setJsonObjValueAndRetUpdateJSON(mapObj.getModelKey(), new JSONObject( "{}"), new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString), ((MZBaseDyActivity) mzContext).templateJSONObject).toString();
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						}
						if (needUpdate)
						{
							if (mzContext instanceof com.selvimex.dywidgets.MZBaseDyActivity)
							{
								((MZBaseDyActivity) mzContext).updateUI();
							}
							if (mzContext instanceof com.selvimex.dywidgets.MZBaseDyActivity)
							{
								if ((((MZBaseDyActivity) mzContext).showingFieldGroupDialog) != null)
								{
									((MZBaseDyActivity) mzContext).showingFieldGroupDialog.invalidateViews(domUtils);
								}
								if ((((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog) != null)
								{
									((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog.invalidateViews(domUtils);
								}
							}
						}
					}
				}
			}
		};
		// Offline, a dialog is shown and no request is made.
		if(ConnectionManager.getInstance().isInternetAvailable(mzContext))
		{
			GetMizeRespAsyncTaskPost task = new GetMizeRespAsyncTaskPost(mzContext, bundle, listener, true);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			CommonUtilities.getInstance().showDialog(mzContext, null, mzContext.getString(R.string.MSG_INFO), mzContext.getString(R.string.MSG_NETWORK_MSG), mzContext.getString(R.string.MSG_OK));
		}
	}
	
	/**
	 * Resolves a parameter value. self reads the model path after filling only [index],
	 * userSession reads the path from the serialized session info, and any other modelObject gives
	 * an empty string; modelObj must be non-null. Example: with index 1, items[index].sku reads
	 * items[1].sku.
	 */
	private String getValueForModelKey(String modelObj, String modelKey, AppCompatActivity mContext)
	{
		if(modelObj.equalsIgnoreCase("self"))
		{
			Log.e("MZDDC", "Actual modelKey : " + modelKey);
			if(modelKey.indexOf("[index]") != -1)
			{
				modelKey = modelKey.replace("[index]", "["+index+"]");
			}
			Log.e("MZDDC", "updated modelKey : " + modelKey);
			return domUtils.getValue(modelKey);
		}
		else if(modelObj.equalsIgnoreCase("userSession"))
		{
			String userSessionInfoObjJsonStr = getGson().toJson(CommonUtilities.getInstance().getUserSessionInfo(mContext));
			String mappedKeyVal = MZDomainUtils.getValueForKey(modelKey,userSessionInfoObjJsonStr);
			return mappedKeyVal;
		}
		return "";
	}

	/**
	 * True only when the branding config exists and its tenant code equals one fixed code,
	 * ignoring case. A missing config or tenant code gives false.
	 */
	private boolean checkBlueStar()
	{
		if(CXBranding.getInstance().getCxCloudConfigSource()!=null)
		{
			return CXBranding.getInstance().getCxCloudConfigSource().getTenantCode()!=null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("bluestar");
		}
		return false;
	}

	/**
	 * Same test against a second fixed tenant code.
	 */
	private boolean checkCSMD()
	{
		if(CXBranding.getInstance().getCxCloudConfigSource()!=null)
		{
			return CXBranding.getInstance().getCxCloudConfigSource().getTenantCode()!=null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd");
		}
		return false;
	}

	/**
	 * Groups server messages by trimmed field key for the host's error map. Messages without a
	 * field key are dropped, and a repeated text for the same key is skipped. Further texts for a
	 * key are joined with newlines into the later message object, which is changed in place. A
	 * null list gives null. Example: Required then Invalid for serial give one entry, Required
	 * newline Invalid.
	 */
	public Map<String, AppMessage> createErrorMsgMap(List<AppMessage> appMsgs)
	{
		if(appMsgs!=null)
		{
			Map<String, AppMessage> errorMsgs = new HashMap<>();
			for (AppMessage appMsg : appMsgs)
			{
				if (appMsg.getFieldKey() != null && !appMsg.getFieldKey().isEmpty() && !isDuplicateMsg(errorMsgs.get(appMsg.getFieldKey().trim()), appMsg.getShortDesc()))
				{
					if (errorMsgs.containsKey(appMsg.getFieldKey().trim()))
					{
						String appMegShortDesc = appMsg.getShortDesc();
						appMsg.setShortDesc(errorMsgs.get(appMsg.getFieldKey().trim()).getShortDesc() + "\n" + appMegShortDesc);
						errorMsgs.put(appMsg.getFieldKey().trim(), appMsg);
					}
					else
					{
						errorMsgs.put(appMsg.getFieldKey().trim(), appMsg);
					}
				}
			}
			return errorMsgs;
		}
		return null;
	}

	/**
	 * Compares whole lines: wrapping both sides in newlines stops a short text from matching part
	 * of a longer one. Example: existing lines Required and Invalid do not match Inv, but do match
	 * Invalid.
	 */
	private boolean isDuplicateMsg(AppMessage existing, String shortDesc)
	{
		if (existing == null || existing.getShortDesc() == null || shortDesc == null)
		{
			return false;
		}
		return ("\n" + existing.getShortDesc() + "\n").contains("\n" + shortDesc + "\n");
	}
}
