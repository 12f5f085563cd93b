/*
 * Builds a form row with a labelled text box and an icon button that adds one removable extra text
 * row, and stores the combined text under the field's mapModalKey attribute in the hosting
 * activity's domain JSON string. getView inflates the layout, sets the label and attaches a
 * watcher to each box. Each watcher rebuilds the comma-joined value from the other box's latest
 * text and writes it through setValueAndRetUpdateJSON. The watchers share addtionalEmailId1,
 * altEmail2 and addtionalEmailId2, and addtionalEmailId1 holds the main box's text so the extra
 * row can prefix it. The hosting activity must be an MZBaseDyActivity, because every write casts
 * to it.
 */
package com.selvimex.dywidgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MZEditTextWithButton extends MZDynamicView {
	AppCompatActivity mzContext;
	MZMetaField mField;

	LayoutInflater mzInflater;

	TextView lableText, clickable_btn_text;
	EditText editTextValue, altEmail2;
	ArrayList<MZMetaAttrs> attrArr;
	MZDomainUtils domUtils;
	Typeface typeface;
	LinearLayout container;
	StringBuilder errorMsg;

	String mapModalKey = null;

	/**
	 * addtionalEmailId1 holds the main box's text. addtionalEmailId2 holds the value last built
	 * for the extra row and stays null until a row is added.
	 */
	String addtionalEmailId1 = "",addtionalEmailId2;

	public MZEditTextWithButton(AppCompatActivity mzCx, MZMetaField field, MZDomainUtils domUtils) {
		mzContext = mzCx;
		mField = field;
		this.domUtils = domUtils;
		mzInflater = (LayoutInflater) mzCx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		attrArr = field.getAttrs();
		mapModalKey = getValueForKey("mapModalKey", attrArr);
		this.domUtils = domUtils;
		typeface = Typeface.createFromAsset(mzCx.getAssets(), "fonts/ccmize.ttf");

	}

	/**
	 * Returns the trimmed value of the first attribute whose name matches inKey, ignoring case.
	 * When nothing matches, or the list is null or empty, it returns the field's map model key,
	 * whatever inKey was.
	 */
	public String getValueForKey(String inKey, ArrayList<MZMetaAttrs> inAttrArr) {
		if (inAttrArr != null && inAttrArr.size() > 0) {
			for (int i = 0; i < inAttrArr.size(); i++) {
				if (inAttrArr.get(i).getName().equalsIgnoreCase(inKey))
					return inAttrArr.get(i).getValue().trim();
			}
		}
		return mField.getMapModalKey();
	}

	@Override
	public View getView(int extraInfo) throws UIException {
		View m_view = mzInflater.inflate(R.layout.mzedittext_with_button, null);
		lableText = (TextView)m_view.findViewById(R.id.label);
		clickable_btn_text = (TextView)m_view.findViewById(R.id.clickable_btn_text);
		container = (LinearLayout)m_view.findViewById(R.id.container1);
		clickable_btn_text.setText(mzContext.getResources().getString(R.string.add_circle_icon));
		clickable_btn_text.setTypeface(typeface);

		editTextValue = m_view.findViewById(R.id.edit_text_value);


		clickable_btn_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new row is inflated on each click, but the button is hidden below, so at most
				// one extra row exists until it is removed.
				final View addView = mzInflater.inflate(R.layout.alternate_email_row_layout, null);
				errorMsg = new StringBuilder();
				if(errorMsg!=null && !errorMsg.toString().isEmpty()){
					CommonUtilities.getInstance().showDialog(mzContext, null, "Error..!", errorMsg.toString().trim(), "Ok");
				}
				else{
					altEmail2 = (EditText) addView.findViewById(R.id.altEmail2);
					altEmail2.requestFocus();
					altEmail2.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							if(addtionalEmailId1.isEmpty()){
								addtionalEmailId2 = s.toString();
							}
							else if(s.length()>0){
								addtionalEmailId2 = addtionalEmailId1+","+s.toString();
							}
							else{
								addtionalEmailId2 = addtionalEmailId1;
							}

							// Only JSONException is caught. A failed parse leaves domObjJSonString
							// unchanged, so that edit is not stored.
							try {
								((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(
										MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr),
										addtionalEmailId2,
										new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),
										((MZBaseDyActivity) mzContext).templateJSONObject).toString();
							} catch (JSONException e) {
								Log.e(MZEditTextWithButton.class.getName(), " - Err in onTextChanged");
								e.printStackTrace();
							}
						}
					});
					if(altEmail2!=null && altEmail2.getText()!=null){
						addtionalEmailId2 = altEmail2.getText().toString();
					}
					// INVISIBLE rather than GONE keeps the button's space, so the layout does not
					// shift when the button reappears.
					clickable_btn_text.setVisibility(View.INVISIBLE);
					container.addView(addView);
					TextView remove_btn = (TextView) addView.findViewById(R.id.remove_btn);
					remove_btn.setTypeface(typeface);
					remove_btn.setOnClickListener(new View.OnClickListener() {
						// Clearing the text before removing the row fires the row watcher, which
						// writes back the main box's text alone. The emptied altEmail2 then adds
						// nothing to later joins, because the main watcher checks length() > 0.
						@Override
						public void onClick(View v) {
							((EditText) addView.findViewById(R.id.altEmail2)).setText("");
							((LinearLayout)addView.getParent()).removeView(addView);
							clickable_btn_text.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});


		// With both intl and code, the label is the localized string for the code, falling back to
		// the first intl display value. With intl only, that display value is shown. With code
		// only, the code itself is the fallback, and with neither the layout's text stays.
		if ((mField.getLabel().getIntl() != null) && (mField.getLabel().getCode() != null))
			lableText.setText(LocalizationHelper.getInstance().getLocaleString(mField.getLabel().getCode(),
					MZDomainUtils.getDispValue(mField.getLabel().getIntl(), 0),
					null));
		else if (mField.getLabel().getIntl() != null)
		{
			if (mField.getLabel().getCode() == null)
				lableText.setText(MZDomainUtils.getDispValue(mField.getLabel().getIntl(), 0));
		}
		else if (mField.getLabel().getCode() != null)
			lableText.setText(LocalizationHelper.getInstance().getLocaleString(mField.getLabel().getCode(),
					mField.getLabel().getCode(),
					null));

		editTextValue.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Kept so the extra row's watcher can prefix it. Each edit here writes this
				// field's text joined with the extra row's text, if any, to the mapped key.
				addtionalEmailId1 = s.toString();
				String joinedValue = addtionalEmailId1;
				if (altEmail2 != null && altEmail2.length() > 0) {
					joinedValue = joinedValue.isEmpty() ? altEmail2.getText().toString() : joinedValue + "," + altEmail2.getText().toString();
				}
				try {
					((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSON(
							MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr),
							joinedValue,
							new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),
							((MZBaseDyActivity) mzContext).templateJSONObject).toString();
				} catch (JSONException e) {
					Log.e(MZEditTextWithLable.class.getName(), " - Err in onTextChanged");
					e.printStackTrace();
				}
			}
		});

		// Seeds addtionalEmailId1 with any text the layout already holds, because the watcher runs
		// only on later edits.
		if(editTextValue!=null && editTextValue.getText().toString()!=null){
			addtionalEmailId1 = editTextValue.getText().toString();
		}

		// The id becomes the layout id plus extraInfo, so instances built with different extraInfo
		// values get different ids.
		editTextValue.setId( editTextValue.getId() + extraInfo);


		return m_view;
	}
}
