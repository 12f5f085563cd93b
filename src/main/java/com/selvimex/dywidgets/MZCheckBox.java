/*
 * Renders one metadata-driven checkbox and binds it both ways to the JSON domain string that the
 * hosting MZBaseDyActivity holds. The constructor reads the field's attributes once and caches the
 * swap and reset flags. getView inflates the layout and sets the label, the error text and the
 * starting checked state. It then installs the change listener and applies the enabled state from
 * the activity mode and the editable attribute. Each write goes through MZDomainUtils, which
 * returns updated JSON. The listener stores that string back on the activity and rebuilds domUtils
 * from it, so later steps in the same event read the change. getView must run before any listener
 * fires, because it assigns the view fields the listeners use.
 */
package com.selvimex.dywidgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.Constants;
import com.selvimex.androidutils.EvalListener;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.MZStyleUtils;
import com.selvimex.common.UIException;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one checkbox from a MZMetaField and keeps it in step with the host activity's domain JSON
 * string under the field's "mapModalKey" (attribute, else the field's own key): checking writes "Y",
 * and unchecking writes "N" unless the key holds a value other than "Y". The change listener casts the activity to MZBaseDyActivity without
 * a type check, so the widget must be hosted by one.
 */
public class MZCheckBox extends MZDynamicView {

    /**
     * Taken from fieldObj.getAttrs(); every attribute lookup in this class scans this list.
     */
    ArrayList<MZMetaAttrs> attrArr;
    CheckBox checkBox;
    MZMetaField fieldObj;
    AppCompatActivity mzContext;
    LayoutInflater mzInfalter;
    /**
     * The change listener replaces this with a fresh instance built from the activity's JSON after
     * each write, so it does not stay the instance passed to the constructor.
     */
    MZDomainUtils domUtils;
    LinearLayout checkbox_outline_view;
    TextView mzcheckbox_lable_info_icon;
    Typeface typeface;
    /**
     * True when a swapArrayModelkey attribute exists. On checking, the first two entries of the
     * JSON array under that key are swapped.
     */
    boolean hasSwappingModelKeys=false;
    /**
     * True only when resetValues equals "Y", ignoring case. On checking, each key listed in
     * resetMapModalKeys is then blanked.
     */
    boolean hasResetModelKeys=false;

    LinearLayout cbValueLinearLayout;

    TextView checkbox_error_msg;

    public MZCheckBox(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils) {
        this.mzContext = activity;
        this.mzInfalter = (LayoutInflater) mzContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fieldObj = fieldObj;
        this.attrArr = this.fieldObj.getAttrs();
        this.domUtils = domUtils;
        // The icon font is loaded from assets for each instance and applied only to the label info
        // icon.
        this.typeface = Typeface.createFromAsset(this.mzContext.getAssets(), "fonts/ccmize.ttf");

        if(MZDomainUtils.getValueFrmAttrs("swapArrayModelkey", attrArr)!=null){
            hasSwappingModelKeys=true;

        }
        // The null check comes first, so equalsIgnoreCase is never called on a missing attribute.
        if(MZDomainUtils.getValueFrmAttrs("resetValues",attrArr)!=null
                && MZDomainUtils.getValueFrmAttrs("resetValues",attrArr).equalsIgnoreCase("Y")){
            hasResetModelKeys=true;
        }


    }

    int idNum;

    @Override
    public View getView(int idNum) throws UIException {

        this.idNum=idNum;
        // With a null root, the layout params from the XML root are not applied until the caller
        // adds the view to a parent.
        View v = mzInfalter.inflate(R.layout.mzcheckbox_layout,null);
        checkBox=(CheckBox)v.findViewById(R.id.chckbox);
        mzcheckbox_lable_info_icon = (TextView)v.findViewById(R.id.mzcheckbox_lable_info_icon);
        checkbox_error_msg = (TextView)v.findViewById(R.id.checkbox_error_msg);
        this.mzcheckbox_lable_info_icon.setTypeface(typeface);
        this.checkbox_outline_view = (LinearLayout)v.findViewById(R.id.checkbox_outline_view);
        // Only "Y" or "N" (any case) changes the layout's default state. The domain value read at
        // setValueFromDomainMap below overrides this when the domain has one.
        String defaultValue = MZDomainUtils.getValueFrmAttrs("defaultValue",attrArr);
        if ( defaultValue != null && defaultValue.equalsIgnoreCase("Y")) {
            checkBox.setChecked(true);
        } else if ( defaultValue != null && defaultValue.equalsIgnoreCase("N")) {
            checkBox.setChecked(false);
        }

        // Label choice: with both intl and code, the localized string is looked up by code, with
        // the first intl display value as fallback. With only intl, the first display value is
        // used as is. With only code, the code is its own fallback. With neither, the text is left
        // untouched.
        if(fieldObj.getLabel().getIntl()!=null && fieldObj.getLabel().getCode()!=null){
            checkBox.setText(LocalizationHelper.getInstance().getLocaleString(fieldObj.getLabel().getCode(),MZDomainUtils.getDispValue(fieldObj.getLabel().getIntl(),0),mzcheckbox_lable_info_icon));
        }else if(fieldObj.getLabel().getIntl()!=null ){
            if(fieldObj.getLabel().getCode()==null)
                checkBox.setText(MZDomainUtils.getDispValue(fieldObj.getLabel().getIntl(),0));
        }else if(fieldObj.getLabel().getCode()!=null){
            checkBox.setText(LocalizationHelper.getInstance().getLocaleString(fieldObj.getLabel().getCode(), fieldObj.getLabel().getCode(),mzcheckbox_lable_info_icon));
        }
        // Runs after checkbox_error_msg is looked up, which it needs.
        setErrorMessage();
        // Resolves the mapModalKey attribute, falling back to the field's own key.
        String mapModel = getValueForKey("mapModalKey");
        setValueFromDomainMap(mapModel, checkBox);

         cbValueLinearLayout = (LinearLayout) v.findViewById(R.id.cbValueLinearLayout);

        // Attached after the initial setChecked calls, so setting the starting state writes
        // nothing to the domain.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public boolean needUpdate = false;
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked: "Y" is written only when the activity has a domain string and domUtils
                // is non-null.
                if (b) {
                    if (((MZBaseDyActivity) mzContext).domObjJSonString != null
                            && domUtils != null) {
                        // Rebuilt from the activity's current string, so the write starts from the
                        // latest JSON and not from the copy this widget last saw.
                        domUtils = MZDomainUtils
                                .getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
                        try {
                            ((MZBaseDyActivity) mzContext).domObjJSonString = domUtils
                                    .setValueAndRetUpdateJSON(getValueForKey("mapModalKey"),
                                            "Y", new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject)
                                    .toString();

                            // Refreshed after the write, so the swap and reset steps below operate
                            // on the updated document.
                            domUtils = MZDomainUtils
                                    .getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }



                    // Only the first two entries are kept, in reverse order: [A,B,C] is written as
                    // [B,A]. A missing array or one with fewer than two entries is left alone.
                    // Non-object entries throw, and the exception is caught and printed.
                    if(hasSwappingModelKeys){

                        try {
                                JSONArray jsonArr = MZDomainUtils.getJSONArrValueForKey(MZDomainUtils.getValueFrmAttrs("swapArrayModelkey",attrArr),
                                        ((MZBaseDyActivity) mzContext).domObjJSonString);
                                if(jsonArr!=null && jsonArr.length()>1) {
                                    JSONArray reversedArr= new JSONArray();

                                    reversedArr.put(jsonArr.getJSONObject(1));
                                    reversedArr.put(jsonArr.getJSONObject(0));

                                    ((MZBaseDyActivity) mzContext).domObjJSonString = domUtils
                                            .setValueAndRetUpdateJSONArray(MZDomainUtils.getValueFrmAttrs("swapArrayModelkey", attrArr),
                                                    reversedArr.toString(), new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString))
                                            .toString();
                                    domUtils = MZDomainUtils
                                            .getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
                                }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    // resetting model keys after check box clicked
                    if (hasResetModelKeys) {
                        try {
                            String[] resetkeys = MZDomainUtils.getValueFrmAttrs("resetMapModalKeys", attrArr).split(",");
                            if (resetkeys != null && resetkeys.length > 0) {
                                for (String resetModelKey : resetkeys) {
                                    ((MZBaseDyActivity) mzContext).domObjJSonString = domUtils
                                            .setValueAndRetUpdateJSON(resetModelKey, "", new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject)
                                            .toString();
                                }
                            }

                            domUtils = MZDomainUtils
                                    .getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                } else {

                    // Unchecked: same guard as the checked branch.
                    if (((MZBaseDyActivity) mzContext).domObjJSonString != null
                            && domUtils != null) {
                        domUtils = MZDomainUtils
                                .getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
                        try {
                            String mapModel = getValueForKey("mapModalKey");
                            // A stored value other than "Y" is written back unchanged through the
                            // overload without templateJSONObject, so "X" stays "X". A "Y" or a
                            // missing value becomes "N" using the template.
                            if (domUtils.getValue(mapModel) != null
                                    && !domUtils.getValue(mapModel).equalsIgnoreCase("Y")) {

                                ((MZBaseDyActivity) mzContext).domObjJSonString = domUtils

                                        .setValueAndRetUpdateJSON(mapModel, domUtils
                                                        .getValue(mapModel),
                                                new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString))
                                        .toString();
                            } else {

                                ((MZBaseDyActivity) mzContext).domObjJSonString = domUtils
                                        .setValueAndRetUpdateJSON(mapModel,
                                                "N", new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString),((MZBaseDyActivity) mzContext).templateJSONObject)
                                        .toString();
                            }

                            domUtils = MZDomainUtils
                                    .getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // When set, this refreshes the host activity's UI and invalidates any open
                // field-group dialogs with the current domUtils.
                if(needUpdate) {
                    if (mzContext instanceof MZActivity)
                        ((MZActivity) mzContext).updateUI();
                    else if (mzContext instanceof MZActivity_Edit_SO)
                        ((MZActivity_Edit_SO) mzContext).updateUI();

                    if(mzContext instanceof MZBaseDyActivity) {
                        if (((MZBaseDyActivity) mzContext).showingFieldGroupDialog != null)
                            ((MZBaseDyActivity) mzContext).showingFieldGroupDialog.invalidateViews(domUtils);
                        if (((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog != null)
                            ((MZBaseDyActivity) mzContext).showingFGFieldGroupDialog.invalidateViews(domUtils);
                    }
                }
            }
        });

        // The tooltip shows the label code's description, anchored to the parent of the outline
        // view.
        mzcheckbox_lable_info_icon.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                MZSnackbar sb = new MZSnackbar();
                sb.showToolTip(mzContext,(View)checkbox_outline_view.getParent(),LocalizationHelper.getInstance().getLabelDescription(fieldObj.getLabel().getCode()));
            }
        });

        MZStyleUtils.loadCheckBoxStyle(checkBox);


        // View mode disables the box and greys it out, and any other mode enables it. The editable
        // rules below can only disable it further.
        if(mzContext instanceof MZBaseDyActivity){

            if(((MZBaseDyActivity) mzContext).MODE==Constants.VIEW_MODE_CONSTATNT){
                cbValueLinearLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
                checkBox.setEnabled(false);
            }else {
                cbValueLinearLayout.setBackgroundResource(android.R.color.transparent);
                checkBox.setEnabled(true);
            }

        }

        MZMetaAttrs editable = MZDomainUtils.getAttrFromList("editable",attrArr);

        // Without a formula, "N" disables the box and any other value leaves the mode result as it
        // is.
        if(editable!=null && editable.getValue()!=null) {
            if(editable.getFormula() ==null || editable.getFormula().isEmpty()){
                if (editable.getValue().equalsIgnoreCase("Y")) {
                } else {
                    if (editable.getValue().equalsIgnoreCase("N")) {
                        cbValueLinearLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
                        checkBox.setEnabled(false);
                    }
                }
            }else{

                // Formula with "Y": the box is disabled only when the formula yields "false".
                // "true", any other result, or an error leaves it as it is.
                if (editable.getValue().equalsIgnoreCase("Y")) {

                    EvalListener onEvent = new EvalListener() {
                        @Override
                        public void onResult(String evalResult) {
                            Log.e("ON_RES",evalResult);
                            if(evalResult!=null && evalResult.equalsIgnoreCase("true")) {
                            }else if( evalResult!=null && evalResult.equalsIgnoreCase("false")){
                                cbValueLinearLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
                                checkBox.setEnabled(false);
                            }

                        }

                        @Override
                        public void onError(String errorMessage) {
                            Log.e("ON_ERR",errorMessage);

                        }
                    };

                    domUtils.evalJSFormula(mzContext,editable.getFormula().trim(),onEvent);

                } else if(editable.getValue().equalsIgnoreCase("N")){


                    EvalListener onEvent = new EvalListener() {
                        @Override
                        public void onResult(String evalResult) {
                            Log.e("ON_RES",evalResult);
                            if(evalResult!=null && evalResult.equalsIgnoreCase("true") ) {
                                cbValueLinearLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
                                checkBox.setEnabled(false);

                            }else if( evalResult!=null && evalResult.equalsIgnoreCase("false")){
                            }else{
                                cbValueLinearLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
                                checkBox.setEnabled(false);

                            }

                        }

                        @Override
                        public void onError(String errorMessage) {
                            Log.e("ON_ERR",errorMessage);
                            cbValueLinearLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
                            checkBox.setEnabled(false);

                        }
                    };

                    domUtils.evalJSFormula(mzContext,editable.getFormula().trim(),onEvent);


                }

            }


        }

        // View mode is applied again after the editable rules, so in view mode the box ends
        // disabled whatever those rules did.
        if(mzContext instanceof MZBaseDyActivity) {
            if (((MZBaseDyActivity) mzContext).MODE == Constants.VIEW_MODE_CONSTATNT) {
                cbValueLinearLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
                checkBox.setEnabled(false);
            }
        }


        EvalListener onEvent = new EvalListener() {
            @Override
            public void onResult(String evalResult) {
                Log.e("ON_RES",evalResult);

            }

            @Override
            public void onError(String errorMessage) {
                Log.e("ON_ERR",errorMessage);

            }
        };

        return v;
    }
    /**
     * Shows or hides the error line for this field, and only outside view mode when the activity
     * has an error map. The key is derived from the mapModalKey attribute only, without the
     * field-key fallback that getValueForKey uses. The text colour comes from the style's
     * severity-colour map, looked up by the severity as a string. A stored error with no short
     * description leaves visibility unchanged.
     */
    private void setErrorMessage() {

        if (mzContext instanceof MZBaseDyActivity && ((MZBaseDyActivity) mzContext).MODE != Constants.VIEW_MODE_CONSTATNT) {

            if (((MZBaseDyActivity) mzContext).getErrorMsgMap() != null) {
                String key = MZDomainUtils.getUpdatedErrorMapKey(MZDomainUtils.getValueFrmAttrs("mapModalKey", fieldObj.getAttrs()));

                if (((MZBaseDyActivity) mzContext).getErrorMsgMap().containsKey(key) &&
                        ((MZBaseDyActivity) mzContext).getErrorMsgMap().get(key) != null) {
                    AppMessage error = ((MZBaseDyActivity) mzContext).getErrorMsgMap()
                            .get(key);
                    if (error != null && error.getShortDesc() != null) {
                        String msgColor = MZStyleUtils.componentStyle.getErrorSeverityColor().get(String.valueOf(error.getSeverity()));
                        checkbox_error_msg.setText(error.getShortDesc());
                        checkbox_error_msg.setTextColor(Color.parseColor(msgColor));
                        checkbox_error_msg.setVisibility(View.VISIBLE);
                    }
                } else {

                    checkbox_error_msg.setVisibility(View.GONE);
                }
            }

        }

    }


    /**
     * A blank key or a null domain value leaves the checked state unchanged. "Y" in any case
     * checks the box, and any other string, such as "N" or "", unchecks it.
     */
    private void setValueFromDomainMap(String key,CheckBox cb) {
        if(key!=null && key.trim().length()>0){
            String val = domUtils.getValue(key);
            if(val!=null){
                if(val.equalsIgnoreCase("Y")){
                    cb.setChecked(true);
                }else{
                    cb.setChecked(false);
                }
            }
        }

    }
    /**
     * The first attribute whose name matches, ignoring case, wins, and its value is trimmed. With
     * no match or no attributes, it returns fieldObj.getMapModalKey() untrimmed.
     */
    public String getValueForKey(String attrName) {

        if ( attrArr != null && attrArr.size() > 0) {
            for (int i = 0; i < attrArr.size(); i++) {
                if (attrArr.get(i).getName().equalsIgnoreCase(attrName)) {
                    return attrArr.get(i).getValue().trim();
                }
            }
        }

        return fieldObj.getMapModalKey();
    }


}
