/*
 * Builds a read-only labelled text field whose value is picked on a tree screen and kept under the
 * field's mapModalKey attribute in the hosting activity's domain JSON string. getView inflates and
 * styles the layout, shows any stored validation error, fills the box from the domain data or a
 * default, and wires the icon to launch TreeViewActivity. Before launching, the widget records
 * itself as the activity's curEditTextTreeView. The picker's reply must then reach
 * onActivityResult, which clears that record and stores the returned 'sku' value. In view mode the
 * picker icon, clear icon, hint and required marker are hidden.
 */
package com.selvimex.dywidgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.Constants;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.MZStyleUtils;
import com.selvimex.common.UIException;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MZEditTextWithIcon extends MZDynamicView {

	AppCompatActivity mzContext;
	LayoutInflater mzInfalter;
	MZMetaField fieldObj;

	TextView lableText, iscompulsoryText, et_error_msg,
	mz_et_error_icon, mzedittxt_ttf_clear_icon, mzedittext_lable_info_icon, mz_icon_location;
	EditText valueEditText;
	LinearLayout etValueLinearLayout;

	Typeface typeface;
	ArrayList<MZMetaAttrs> attrArr;
	MZDomainUtils domUtils;
	String mapModalKey = null;
   MZDynamicViewContainer parentViewContainer;

	public MZEditTextWithIcon(AppCompatActivity mzCx, MZMetaField field, MZDomainUtils domUtils, MZDynamicViewContainer parentViewContainer) {
		mzContext = mzCx;
		mzInfalter = (LayoutInflater) mzCx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fieldObj = field;
		this.typeface = Typeface.createFromAsset(mzCx.getAssets(), "fonts/ccmize.ttf");
		attrArr = fieldObj.getAttrs();
		this.domUtils = domUtils;
		mapModalKey = getValueForKey("mapModalKey", attrArr);
      this.parentViewContainer= parentViewContainer;
	}

	@Override
	public View getView(int extraInfo) throws UIException {
		View m_view = mzInfalter.inflate(R.layout.mzedittxt_with_icon_layout, null);
		lableText = m_view
				.findViewById(R.id.mzedittxt_lable_text);
		
		iscompulsoryText = m_view
				.findViewById(R.id.iscompulsoryText);
		
		valueEditText = m_view.findViewById(R.id.mzedittxt_edit_text);
		
		et_error_msg = m_view.findViewById(R.id.et_error_msg);

		etValueLinearLayout = m_view.findViewById(R.id.etValueLinearLayout);
		mz_et_error_icon = m_view.findViewById(R.id.mz_et_error_icon);
		
		mzedittxt_ttf_clear_icon = m_view
				.findViewById(R.id.mzedittxt_ttf_clear_icon);
		
		mz_icon_location = m_view.findViewById(R.id.icon);
		
		mz_et_error_icon.setTypeface(typeface);
		mzedittxt_ttf_clear_icon.setTypeface(typeface);
		mz_icon_location.setTypeface(typeface);
		MZStyleUtils.loadTitleValueStyle(valueEditText, lableText, typeface, iscompulsoryText);
		setErrorMessage();
		// mapModalKey came from getValueForKey, so a field without a mapModalKey attribute uses
		// its own map model key here.
		setValueFromDomainMap(mapModalKey, valueEditText);
		
		mz_icon_location.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// onActivityResult sets this back to null once a reply with the matching request
				// code arrives.
				if(mzContext instanceof MZBaseDyActivity){
					((MZBaseDyActivity)mzContext).curEditTextTreeView = MZEditTextWithIcon.this;
				}
				Intent treeViewIntent = new Intent(mzContext,
						TreeViewActivity.class);
				// The picker receives the domain value of the key named by the
				// conditionalDisplayTreeValue attribute, or null when that attribute is absent.
				String condKey = MZDomainUtils.getValueFrmAttrs("conditionalDisplayTreeValue", attrArr);
				treeViewIntent.putExtra("conditionalDisplayTreeValue", condKey != null ? domUtils.getValue(condKey) : null);
				// onActivityResult accepts only replies carrying this same request code.
				mzContext.startActivityForResult(treeViewIntent,
						Constants.SKU_REQ_CODE);
				
			}
		});
		
		// Only a 'Y' value, in any case, shows the marker. Because getValueForKey falls back to
		// the map model key, a field with no required attribute is tested against that key.
		if(getValueForKey("required",attrArr)!=null && getValueForKey("required",attrArr).equalsIgnoreCase("Y")){
			iscompulsoryText.setVisibility(View.VISIBLE);
		}
		else{
			iscompulsoryText.setVisibility(View.GONE);
		}
		// The label uses the same three sources: the localized code with an intl fallback, the
		// intl display value alone, or the localized code with the code as its fallback.
		if ((fieldObj.getLabel().getIntl() != null) && (fieldObj.getLabel().getCode() != null))
			lableText.setText(LocalizationHelper.getInstance().getLocaleString(fieldObj.getLabel().getCode(),
					MZDomainUtils.getDispValue(fieldObj.getLabel().getIntl(), 0)));
		else if (fieldObj.getLabel().getIntl() != null) {
			if (fieldObj.getLabel().getCode() == null)
				lableText.setText(MZDomainUtils.getDispValue(fieldObj.getLabel().getIntl(), 0));
		} else if (fieldObj.getLabel().getCode() != null)
			lableText.setText(LocalizationHelper.getInstance().getLocaleString(fieldObj.getLabel().getCode(),
					fieldObj.getLabel().getCode(), mzedittext_lable_info_icon));

		// The box is disabled in every mode, so its text changes only through the domain data, a
		// default value or the picker result.
		valueEditText.setEnabled(false);
		etValueLinearLayout.setBackgroundResource(
				R.drawable.grey_border_lightgrey_filled);
		// for Disable View Mode is 3-
		if(mzContext instanceof MZBaseDyActivity && ((MZBaseDyActivity) mzContext).MODE == Constants.VIEW_MODE_CONSTATNT){

			// View mode also hides the hint, both icons and the required marker, so the value can
			// be neither picked nor cleared.
			valueEditText.setEnabled(false);
			valueEditText.setHint("");
			mzedittxt_ttf_clear_icon.setVisibility(View.GONE);
			mz_icon_location.setVisibility(View.GONE);
			etValueLinearLayout.setBackgroundResource(
					R.drawable.grey_border_lightgrey_filled);
			iscompulsoryText.setVisibility(View.GONE);
		}

		return m_view;
	}

	/**
	 * Returns the trimmed value of the first attribute whose name matches inKey, ignoring case.
	 * With no match it returns the field's map model key for any inKey.
	 */
	public String getValueForKey(String inKey, ArrayList<MZMetaAttrs> inAttrArr) {
		if (inAttrArr != null && inAttrArr.size() > 0) {
			for (int i = 0; i < inAttrArr.size(); i++) {
				if (inAttrArr.get(i).getName().equalsIgnoreCase(inKey))
					return inAttrArr.get(i).getValue().trim();
			}
		}
		return fieldObj.getMapModalKey();
	}

	/**
	 * sets the Error Message by accessing the Errors From The HashMap
	 */
	private void setErrorMessage() {
		// Errors show only for an MZBaseDyActivity outside view mode with a non-null error map.
		// The map key is derived from the mapModalKey attribute by getUpdatedErrorMapKey.
		if (mzContext instanceof MZBaseDyActivity) {
			if (((MZBaseDyActivity) mzContext).MODE != Constants.VIEW_MODE_CONSTATNT) {
				if (((MZBaseDyActivity) mzContext).getErrorMsgMap() != null) {
					String errKey = MZDomainUtils.getUpdatedErrorMapKey(MZDomainUtils.getValueFrmAttrs("mapModalKey",
							fieldObj.getAttrs()));
					if (((MZBaseDyActivity) mzContext).getErrorMsgMap().containsKey(errKey)) {
						if (((MZBaseDyActivity) mzContext).getErrorMsgMap().get(errKey) != null) {

							AppMessage errMsg = ((MZBaseDyActivity) mzContext).getErrorMsgMap().get(errKey);
							if (errMsg != null && errMsg.getShortDesc() != null) {
								mz_et_error_icon.setVisibility(View.VISIBLE);
								// The severity, turned into a string, selects a colour string from
								// the style's severity map. Color.parseColor throws if that entry
								// is missing or malformed.
								String str_colorCode = MZStyleUtils.componentStyle.getErrorSeverityColor()
										.get(String.valueOf(errMsg.getSeverity()));
								mz_et_error_icon.setTextColor((Color.parseColor(str_colorCode)));

								et_error_msg.setText(errMsg.getShortDesc());
								et_error_msg.setTextColor((Color.parseColor(str_colorCode)));
								et_error_msg.setVisibility(View.VISIBLE);
							}
						}
					}
					else{
						// With no entry for the key, the icon is hidden and the message view keeps
						// its layout visibility. An entry without a short description changes
						// nothing.
						mz_et_error_icon.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * sets the Value from Domain
	 */
	private void setValueFromDomainMap(String inKey, EditText inEdittext) {
		// A null or blank key leaves the box as inflated. A nonblank domain value wins; otherwise
		// a nonblank defaultValue attribute is shown and written to the domain JSON, so the stored
		// data matches the text. Example: an empty domain value and defaultValue 'A1' show 'A1'
		// and store 'A1'.
		if (inKey != null && inKey.trim().length() > 0) {
			String domVal = domUtils.getValue(inKey);
			Log.e("MZEDIT", "inKey : " + inKey + " domVal : " + domVal);
			if (domVal != null && domVal.trim().length() > 0) {
				inEdittext.setText(domVal);
			} else {
				domVal = MZDomainUtils.getValueFrmAttrs("defaultValue", fieldObj.getAttrs());
				if (domVal != null && domVal.trim().length() > 0) {
					inEdittext.setText(domVal);
					if (mzContext instanceof MZBaseDyActivity) {
					// On a JSON parse error the default is shown but not stored.
					try {
						((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(
								MZDomainUtils.getValueFrmAttrs(
										"mapModalKey", attrArr),
								domVal.toString(),
								new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),
								((MZBaseDyActivity) mzContext).templateJSONObject).toString();
						
					} catch (JSONException err) {
						Log.e(MZEditTextWithIcon.class.getName(),  " - Err in onTextChanged");
						err.printStackTrace();
					}
					}
				}
			}
		}
	}

	/**
	 * The activity must forward replies here. Any reply with SKU_REQ_CODE clears
	 * curEditTextTreeView, even a cancelled one. Only RESULT_OK with data updates the text and the
	 * domain JSON, and that write casts the activity to MZBaseDyActivity without a check.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Constants.SKU_REQ_CODE) {
			if(mzContext instanceof MZBaseDyActivity){
				((MZBaseDyActivity)mzContext).curEditTextTreeView = null;
			}
			if (null != data && resultCode == Activity.RESULT_OK) {
				// A missing 'sku' extra gives null, which empties the box and is passed on to the
				// domain write.
				String selectedSKU = data.getStringExtra("sku");
				valueEditText.setText(selectedSKU);
				try {
					((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(
							MZDomainUtils.getValueFrmAttrs(
									"mapModalKey", attrArr),
									selectedSKU,
							new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),
							((MZBaseDyActivity) mzContext).templateJSONObject).toString();
					
				} catch (JSONException err) {
					Log.e(MZEditTextWithIcon.class.getName(),  " - Err in onActivityResult");
					err.printStackTrace();
				}
			}
		}
	}
}
