/*
 * Builds the form row for one nested field group or section: an optional "Not Applicable" switch,
 * a tappable bordered header with the label, a preview of child values and an arrow, and a hidden
 * validation message below. The row finds its own Field in the shared list by alias and registers
 * its message label and whole layout in static FormFragment maps under that alias. Tapping opens
 * FormNestedFieldGroupActivity for a result, and a long press may open the nested fragment's
 * options dialog. The constructor ends with validateResultCode, which applies the field's hidden
 * and displayonly attributes and runs again each time the switch changes.
 */
package com.selvimex.pdi.form;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.EvalListener;
import com.selvimex.common.AgcoValidationHelper;
import com.selvimex.common.MizeUtil;
import com.selvimex.common.ValidationHelper;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.FormNestedFieldGroupActivity;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.fragment.ExpandableListFragment;
import com.selvimex.pdi.fragment.NestedFieldGroupFragment;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.validation.FormValidatorImpl;

import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Row widget that adds its views to the inherited _layout; all state comes from the constructor,
 * and later behaviour reads _fieldData and _index.
 */
public class FormNestedFieldGroup extends FormWidget
{
    public static boolean isHidden = false;
    /**
     * Alias used to find this row's Field in _fieldData; matched case-insensitively.
     */
    protected String _aliasId;

    /**
     * Server messages keyed by the field id as a decimal string, for example "42"; may be null.
     */
    protected Map<String,String> _appMesagesMap;
    protected Form mForm;
    /**
     * Shared field list; this row reads and writes the entry at _index and, for displayonly
     * formulas, reads other entries by alias.
     */
    protected List<Field> _fieldData;
    protected TextView _input;
    protected AppCompatActivity _activity;
    protected LinearLayout groupLayout;
    protected Switch _checkboxCanSkipRule;
    protected TextView checkTextCanSkipRule;
    protected Typeface typeface;

    /**
     * Position in _fieldData of the field whose alias matches _aliasId. When several match, the
     * last one wins; when none match, it stays 0.
     */
    protected int _index;

    /**
     * id and status are captured by the click handlers; rowType, colType, nestedRows and
     * nestedCols are not read here.
     */
    public FormNestedFieldGroup(List<Field> fieldData, Form form, Context context, String label, int id,
                                String aliasId, Map<String,String> appMesagesMap, String rowType,
                                int colType, int nestedRows, int nestedCols, String status)
    {
        super(context, label);
        this.mForm = form;
        _aliasId = aliasId;
        _appMesagesMap = appMesagesMap;
        // The context must be an AppCompatActivity, since it is cast and later used to start an
        // activity for a result.
        _activity = (AppCompatActivity)context;
        LinearLayout.LayoutParams layoutParamsForAppMessages = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) MizeUtil.convertDpToPixel(25, _activity));
        layoutParamsForAppMessages.setMargins(10, 0, 10, 0);
        _fieldData = fieldData;
        // Scans the whole list with no break, so a duplicate alias later in the list replaces an
        // earlier match.
        for(int i =0;i< _fieldData.size();i++){
            if(_aliasId.equalsIgnoreCase(_fieldData.get(i).getAlias())) {
                _index = i;
            }
        }
        // Icon font used to draw the arrow glyph from R.string.INSP_RIGHT_ARROW.
        typeface = Typeface.createFromAsset(_activity.getAssets(), "fonts/ccmize.ttf");

        // The switch row is built only when canskiprules is "Y" (any case); otherwise the row
        // begins with the group header.
        if(_fieldData != null && _fieldData.get(_index) != null
                && _fieldData.get(_index).getCanskiprules() !=null && _fieldData.get(_index).getCanskiprules().equalsIgnoreCase("Y")) {
            LinearLayout checkboxLayout = new LinearLayout(context);
            LinearLayout.LayoutParams checkLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            checkLayoutParams.weight = 1f;
            checkboxLayout.setLayoutParams(checkLayoutParams);
            checkboxLayout.setGravity(Gravity.LEFT);
            checkboxLayout.setPadding(10, 0, 0, 0);
            checkboxLayout.setOrientation(LinearLayout.HORIZONTAL);

            _checkboxCanSkipRule = new Switch(context);
            _checkboxCanSkipRule.setScaleX((float) 0.88);
            _checkboxCanSkipRule.setScaleY((float)0.88);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.setMargins(30, 10, 10, 0);
            layoutParams1.weight = 0.3f;
            _checkboxCanSkipRule.setLayoutParams(layoutParams1);
            _checkboxCanSkipRule.setText("   ");
            _checkboxCanSkipRule.setBackgroundColor(_activity.getResources().getColor(R.color.trans));

            _checkboxCanSkipRule.setTextOff("");
            _checkboxCanSkipRule.setTextOn("");
            _checkboxCanSkipRule.setButtonDrawable(_activity.getResources().getDrawable(R.drawable.toggle_selector));
            _checkboxCanSkipRule.setThumbDrawable(_activity.getResources().getDrawable(R.drawable.track_bg));
            _checkboxCanSkipRule.setTrackDrawable(_activity.getResources().getDrawable(R.drawable.track_bg));

            // Starts unchecked and is switched on only when skiprules is already "Y", so a null or
            // other value shows as off.
            _checkboxCanSkipRule.setChecked(false);
            if(_fieldData.get(_index).getSkiprules() !=null && _fieldData.get(_index).getSkiprules().equalsIgnoreCase("Y")) {
                _checkboxCanSkipRule.setChecked(true);
            }

            // On each tap the new state is written to the field as "Y" or "N", the form is
            // recomputed from that field, and the hidden and displayonly attributes are applied
            // again. The recompute must come before validateResultCode so the attributes read
            // updated values.
            _checkboxCanSkipRule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_checkboxCanSkipRule.isChecked()) {
                        _fieldData.get(_index).setSkiprules("Y");
                    } else {
                        _fieldData.get(_index).setSkiprules("N");
                    }
                    // Clients with the FEATURE_AGCO_CLIENT feature use the AGCO helper; others use
                    // the generic helper, which also takes the current table type.
                    if (AccessControlManager.getInstance().isFeatureIncluded(MainActivity.getInstance(), "FEATURE_AGCO_CLIENT")) {
                        AgcoValidationHelper.getUpdatedForm(mForm, _fieldData.get(_index));
                    } else {
                        ValidationHelper.getUpdatedForm(mForm, _fieldData.get(_index),FormFragment._tableType);
                    }
                    validateResultCode();
                }
            });


            checkTextCanSkipRule = new TextView(context);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            textParams.weight = 0.7f;
            checkTextCanSkipRule.setLayoutParams(textParams);
            checkTextCanSkipRule.setText("Not Applicable");
            checkTextCanSkipRule.setGravity(Gravity.CENTER_VERTICAL);
            checkTextCanSkipRule.setTextSize(14);
            checkTextCanSkipRule.setTextColor(context.getResources().getColor(R.color.form_label_checkbox_color));
            checkboxLayout.addView(checkTextCanSkipRule);

            // Label goes in first, so the text sits left of the switch; the weights 0.7 and 0.3
            // split the width.
            checkboxLayout.addView(_checkboxCanSkipRule);
            _layout.addView(checkboxLayout);
        }
            // Creates this alias's message label in the static map and replaces any earlier label
            // under the same alias. It starts empty and GONE and is shown only when a server
            // message exists.
            FormFragment.validationLabels.put(_fieldData.get(_index).getAlias(), new TextView(context));
            FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setText("");
            FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setLayoutParams(layoutParamsForAppMessages);
            FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setTextColor(context.getResources().getColor(R.color.red));
            FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setTextSize(16);
            FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setVisibility(View.GONE);

        // Bordered, tappable header holding the label text (with an optional preview line) and an
        // arrow on the right.
        groupLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        groupLayout.setBackground(context.getResources().getDrawable(R.drawable.nested_fieldgroup_bg_border));
        layoutParams.setMargins(10, 15, 5, 15);
        groupLayout.setPadding(0, 0, 5, 0);
        groupLayout.setGravity(Gravity.CENTER_VERTICAL);
        groupLayout.setLayoutParams(layoutParams);

        _input =new TextView(context);
        // The label is limited to two lines and ends with an ellipsis when longer.
        _input.setMaxLines(2);
        _input.setEllipsize(TextUtils.TruncateAt.END);
        _input.setPadding(5, 5, 5, 5);
        _input.setBackground(null);
        _input.setText(label);
        _input.setTextColor(context.getResources().getColor(R.color.PDI_blue));
        _input.setTextSize(18);
        LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        inputLayoutParams.weight = 1.0f;
        _input.setLayoutParams(inputLayoutParams);

        TextView arrow = new TextView(context);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowParams.setMargins(0,0,5,0);
        arrow.setPadding(5, 5, 10, 5);
        arrow.setLayoutParams(arrowParams);
        arrow.setTypeface(typeface);
        arrow.setTextSize(18);
        arrow.setTextColor(context.getResources().getColor(R.color.PDI_blue));
        arrow.setText(""+ context.getResources().getString(R.string.INSP_RIGHT_ARROW));

        groupLayout.setWeightSum(1.0f);

        // Collects values of children marked as previewable, joined with " | ". With children "A",
        // a null value, and "B", the result is "A | B". Null values are skipped, and the separator
        // is added only once the text is non-empty.
        String fieldPreviewData = "";
        // Previewable section data
        if(_fieldData.get(_index).getFieldList()!=null && _fieldData.get(_index).getType() != null
                && (_fieldData.get(_index).getType().equalsIgnoreCase("section")
                || _fieldData.get(_index).getType().equalsIgnoreCase("sectiongroup"))) {
                        for(Field fieldList: _fieldData.get(_index).getFieldList()){

                            if(FormFragment.isPreviewEnabled(fieldList.getAttrs())){
                                if(fieldPreviewData.isEmpty() && fieldList.getValue() != null) {
                                    fieldPreviewData = fieldPreviewData + fieldList.getValue();
                                }else{
                                    if(fieldList.getValue() != null){
                                        fieldPreviewData = fieldPreviewData + " | "+ fieldList.getValue();
                                    }
                                }
                            }
                        }
        }

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setWeightSum(1.0f);
        LinearLayout.LayoutParams textSumLayoutParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textSumLayoutParams.weight = 1.0f;
        textLayout.setLayoutParams(textSumLayoutParams);

        LinearLayout.LayoutParams textViewSubParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewSubParams.setMargins(0,0,5,0);

        TextView textHeaderCollapsed = new TextView(context);
        textHeaderCollapsed.setEllipsize(TextUtils.TruncateAt.END);
        textHeaderCollapsed.setBackground(null);
        textHeaderCollapsed.setTextSize(14);
        textHeaderCollapsed.setMaxLines(2);
        textHeaderCollapsed.setTextColor(context.getResources().getColor(R.color.PDI_blue));
        textHeaderCollapsed.setText(fieldPreviewData);
        textHeaderCollapsed.setLayoutParams(textViewSubParams);

        // With a preview, label and preview stack vertically in textLayout; without one, the label
        // alone takes the width left of the arrow.
        if(!fieldPreviewData.isEmpty()) {
            textLayout.addView(_input);
            textLayout.addView(textHeaderCollapsed);
            groupLayout.addView(textLayout);
        }else{
            groupLayout.addView(_input);
        }
        groupLayout.addView(arrow);
        // The tag marks this view as a nested group header for code that searches by tag.
        groupLayout.setTag("NESTED_FIELD_GROUP");
        _layout.addView(groupLayout);
        // The message label is added under the header, inside the same outer layout, so hiding
        // _layout hides both.
        _layout.addView(FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()));
        // Publishes the outer layout by alias, which lets FormFragment show or hide this row
        // later.
        FormFragment.nestedFieldGroupLayout.put(_fieldData.get(_index).getAlias(),_layout);
        // Opens the nested group screen, passing the list id, this field's alias and the form
        // status. The result arrives in the activity's onActivityResult with request code 1948.
        groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(_activity, FormNestedFieldGroupActivity.class);
                Bundle b = new Bundle();
                b.putInt("NESTED_FIELD_LIST_ID", id);
                b.putString("NESTED_FIELD_LIST_ALIAS_ID", _fieldData.get(_index).getAlias());
                b.putString("FORM_STATUS", status);
                intent.putExtras(b);
                _activity.startActivityForResult(intent, 1948);

            }
        });
        // Always consumes the long press. The dialog opens for id - 1 only when id is not 1,
        // fields are editable for this status, and the nested fragment exists. One of two cases
        // must also hold: adding sections is allowed and the instance list is present but empty,
        // or adding field groups is allowed.
        groupLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(id != 1
                        && FormFragment.enableOrDisableFields(context, status)
                        && FormFragment.isSectionAddEnabled(_fieldData.get(_index).getAttrs(), _fieldData.get(_index).getType())
                        && _fieldData.get(_index).getInstance()!=null
                        && _fieldData.get(_index).getInstance().size() == 0
                        && NestedFieldGroupFragment.getInstance() != null) {
                    NestedFieldGroupFragment.getInstance().showOptionsDialog(_activity, id - 1);
                }else if (id != 1 && FormFragment.enableOrDisableFields(context, status) && FormFragment.isFieldGroupAddEnabled(_fieldData.get(_index).getAttrs(), _fieldData.get(_index).getType())
                && NestedFieldGroupFragment.getInstance() != null){
                    NestedFieldGroupFragment.getInstance().showOptionsDialog(_activity, id - 1);
                }
                return true;
            }
        });


        // Initial validation is skipped when a new inspection is starting and runs for existing
        // ones. The current label text is passed as the value.
        if (ExpandableListFragment.isNewInspect == false) {
            if (AccessControlManager.getInstance().isFeatureIncluded(MainActivity.getInstance(), "FEATURE_AGCO_CLIENT")) {
                AgcoValidationHelper.validateField(_activity, mForm, _fieldData.get(_index), _index, _input.getText().toString());
            }else{
                ValidationHelper.validateField(_activity, mForm, _fieldData.get(_index), _index, _input.getText().toString());
            }
        }
        // Server messages are shown only when neither the parent nor this screen has its NA flag
        // set; the lookup key is the field id as a string.
        if (!MainActivity.getMainActivityInstance().getParentNAFlag() && !MainActivity.getMainActivityInstance().getNAFlag()) {
                if (_appMesagesMap != null && _appMesagesMap.get(""+_fieldData.get(_index).getId()) != null) {
                    String message = _appMesagesMap.get(""+_fieldData.get(_index).getId());
                    FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setText(message);
                    FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setVisibility(View.VISIBLE);
                }
        }
        // A pending hide request for this alias hides the whole row once. The alias is then
        // removed from the set, so a later rebuild shows the row again unless the alias is added
        // back.
        if(FormFragment.hideNestedFieldGroupField != null && FormFragment.hideNestedFieldGroupField.size() > 0
                && FormFragment.hideNestedFieldGroupField.contains(""+_fieldData.get(_index).getAlias())){
            _layout.setVisibility(View.GONE);
            FormFragment.hideNestedFieldGroupField.remove(""+_fieldData.get(_index).getAlias());
        }
        // Applies the hidden and displayonly attributes now that _input and the layouts exist,
        // because the displayonly branch enables or disables _input.
        validateResultCode();
    }

    /**
     * Applies at most one "hidden" and one "displayonly" attribute to this field and stops
     * scanning once both names have been seen. A name counts as seen even when its value is not
     * "Y", so a later attribute with the same name is ignored.
     */
    public void validateResultCode() {
        System.out.println("Index in NestedFieldGrp: " +_index);
        boolean isHiddenAttrAvailable = false;
        boolean isDisplayOnlyAttrAvailable = false;

        // Copied into a final local so the asynchronous evaluation callback uses the index current
        // at call time.
        final int fieldIndex = _index;
        if (_fieldData.get(fieldIndex).getAttrs() != null && _fieldData.get(fieldIndex).getAttrs().size() > 0) {
            for (int i = 0; i < _fieldData.get(fieldIndex).getAttrs().size(); i++) {
                if (!isHiddenAttrAvailable) {
                    if (_fieldData.get(fieldIndex).getAttrs().get(i).getName().equalsIgnoreCase("hidden")) {
                        if (_fieldData.get(fieldIndex).getAttrs().get(i).getValue() != null && _fieldData.get(fieldIndex).getAttrs().get(i).getValue().equalsIgnoreCase("Y")) {
                            // An empty or blank formula counts as no formula, and the field
                            // is then hidden unconditionally.
                            if (_fieldData.get(fieldIndex).getAttrs().get(i).getFormula() != null
                                    && !_fieldData.get(fieldIndex).getAttrs().get(i).getFormula().trim().isEmpty()) {
                                // replace {alias} placeholders in the formula with the aliases' current values
                                String formula = _fieldData.get(fieldIndex).getAttrs().get(i).getFormula();
                                String aliasKeyValue;
                                // Placeholders are filled only when the formula holds at least one
                                // '{' and as many '{' as '}'. Otherwise nothing is evaluated and
                                // the field's visibility is left as it was.
                                if (formula != null && formula.contains("{") && FormFragment.getCountOf(formula, '{') > 0 && FormFragment.getCountOf(formula, '{') == FormFragment.getCountOf(formula, '}')) {
                                    int size = FormFragment.getCountOf(formula, '{');
                                    // Each pass fills the first remaining {alias} with the alias's
                                    // current value, quoted and escaped. For example "{A} == 'Y'"
                                    // with A holding Y becomes "'Y' == 'Y'". A value that is null
                                    // or an alias with a space leaves that placeholder in place.
                                    for (int k = 0; k < size; k++) {
                                        int start = formula.indexOf('{', 0);
                                        int end = formula.indexOf('}', start);
                                        String alias = "";
                                        if (formula.contains("{")) {
                                            alias = formula.substring(start + 1, end);
                                            if (alias.indexOf(' ') == -1) {//Alias should not contain spaces
                                                aliasKeyValue = FormFragment.getAliasKeyValueFromMap(alias);
                                                if (aliasKeyValue != null)
                                                    formula = formula.replace("{" + alias + "}", "'" + escapeJsString(aliasKeyValue) + "'");
                                            }
                                        }
                                    }
                                    // Evaluation is asynchronous. Only a non-null result string
                                    // reaches hideOrShowFields, and errors are logged only, so the
                                    // field keeps its current visibility on failure.
                                    EvalListener evalListener = new EvalListener() {
                                        @Override
                                        public void onResult(String jsonString) {
                                            Log.e("ON_RES", jsonString);
                                            if (jsonString != null) {
                                                FormFragment.hideOrShowFields(_fieldData, fieldIndex, jsonString);
                                            }
                                        }

                                        @Override
                                        public void onError(String error) {
                                            Log.e("ON_ERR", error);
                                        }
                                    };
                                    FormFragment.JSEvaluateString(_activity, formula, evalListener);
                                }
                            } else {
                                // Without a formula, hidden = Y is passed on as the literal result
                                // "true".
                                FormFragment.hideOrShowFields(_fieldData, fieldIndex, "true");
                            }
                        }
                        isHiddenAttrAvailable = true;
                    }
                }

                if (!isDisplayOnlyAttrAvailable) {
                    // displayonly = Y disables the input, optionally only when its formula on another field holds
                    if (_fieldData.get(fieldIndex).getAttrs().get(i).getName().equalsIgnoreCase("displayonly")) {
                        if (_fieldData.get(fieldIndex).getAttrs().get(i).getValue() != null && _fieldData.get(fieldIndex).getAttrs().get(i).getValue().equalsIgnoreCase("Y")) {
                            // Only a null formula or one that is exactly a single space counts as
                            // absent here; any other text is stripped and parsed.
                            if (_fieldData.get(fieldIndex).getAttrs().get(i).getFormula() != null
                                    && !_fieldData.get(fieldIndex).getAttrs().get(i).getFormula().equalsIgnoreCase(" ")) {
                                String formula = FormValidatorImpl.stripFormula(_fieldData.get(fieldIndex).getAttrs().get(i).getFormula());
                                String alias = null;
                                // "!=" is tested before "==". The alias is the text left of the
                                // operator, cut at the first '!' or '='.
                                if (formula.contains("!=")) {
                                    StringTokenizer strTok = new StringTokenizer(formula);
                                    alias = strTok.nextToken("!=").trim();
                                } else if (formula.contains("==")) {
                                    StringTokenizer strTok = new StringTokenizer(formula);
                                    alias = strTok.nextToken("==").trim();
                                }
                                if (alias != null && !alias.isEmpty()) {
                                    // Only the first field whose alias matches decides, and its
                                    // value is tested against the formula. When no field matches,
                                    // _input keeps its current enabled state.
                                    for (int f = 0; f < _fieldData.size(); f++) {
                                        if (alias.equalsIgnoreCase(_fieldData.get(f).getAlias())) {
                                            if (processFormula(formula, f)) {
                                                _input.setEnabled(false);
                                            } else {
                                                _input.setEnabled(true);
                                            }
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // displayonly = Y without a formula always disables the label.
                                _input.setEnabled(false);
                            }
                        }
                        isDisplayOnlyAttrAvailable = true;
                    }
                }
                if (isHiddenAttrAvailable && isDisplayOnlyAttrAvailable)
                    break;
            }
        }

    }



    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Same test as the two-argument form, but it compares against this row's own field at _index,
     * not the field named in the formula. In the "==" branch only single-quoted Y or N is
     * unquoted, so "\"Y\"" stays quoted and never equals a field value of Y.
     */
    public boolean processFormula(String formula) {
        String alias;
        String value;
        if (formula.contains("!=")) {
            StringTokenizer strTok = new StringTokenizer(formula);
            // The first call switches the tokenizer's delimiters to '!' and '='. The next call
            // skips those and returns the rest up to the next '!' or '=', so "A != 'N'" yields "A"
            // and then "'N'".
            alias = strTok.nextToken("!=").trim();
            String aliasFormulaValue = strTok.nextToken().trim();
            value = _fieldData.get(_index).getValue();

            if (aliasFormulaValue.equalsIgnoreCase("\"Y\"") || aliasFormulaValue.equalsIgnoreCase("'Y'"))
                aliasFormulaValue = "Y";
            if (aliasFormulaValue.equalsIgnoreCase("\"N\"") || aliasFormulaValue.equalsIgnoreCase("'N'"))
                aliasFormulaValue = "N";

            // The match is case-sensitive. With "A != 'N'" and a value of "Y", "N" differs from
            // "Y", so the method returns true; a null value also returns true.
            if (aliasFormulaValue.equals(value)) {
                return false;
            }

        } else if (formula.contains("==")) {
            StringTokenizer strTok = new StringTokenizer(formula);
            alias = strTok.nextToken("==").trim();
            String aliasFormulaValue = strTok.nextToken().trim();

            value = _fieldData.get(_index).getValue();
            if (aliasFormulaValue.equalsIgnoreCase("'Y'"))
                aliasFormulaValue = "Y";
            if (aliasFormulaValue.equalsIgnoreCase("'N'"))
                aliasFormulaValue = "N";

            // A null field value never equals the literal, so "==" returns false for an empty
            // field.
            if (!aliasFormulaValue.equals(value)) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Tests a "!=" or "==" formula against the value of _fieldData[index]. It returns true when
     * the condition holds and false for any other operator. The delimiter set passed to the first
     * nextToken stays in effect for the second, so "A == 'Y'" yields "'Y'", which is then unquoted
     * to "Y". Both forms unquote single- or double-quoted Y or N.
     */
    public boolean processFormula(String formula, int index) {
        String alias;
        String value;
        if (formula.contains("!=")) {
            StringTokenizer strTok = new StringTokenizer(formula);
            alias = strTok.nextToken("!=").trim();
            String aliasFormulaValue = strTok.nextToken().trim();
            // The value comes from the field at the given index, which the caller finds by
            // matching the formula's alias.
            value = _fieldData.get(index).getValue();

            if (aliasFormulaValue.equalsIgnoreCase("\"Y\"") || aliasFormulaValue.equalsIgnoreCase("'Y'"))
                aliasFormulaValue = "Y";
            if (aliasFormulaValue.equalsIgnoreCase("\"N\"") || aliasFormulaValue.equalsIgnoreCase("'N'"))
                aliasFormulaValue = "N";

            // For example, with "A != 'N'" and the field's value "N", the unquoted "N" matches and
            // the method returns false, so displayonly enables the label.
            if (aliasFormulaValue.equals(value)) {
                return false;
            }

        } else if (formula.contains("==")) {
            StringTokenizer strTok = new StringTokenizer(formula);
            alias = strTok.nextToken("==").trim();
            String aliasFormulaValue = strTok.nextToken().trim();

            value = _fieldData.get(index).getValue();
            if (aliasFormulaValue.equalsIgnoreCase("\"Y\"") || aliasFormulaValue.equalsIgnoreCase("'Y'"))
                aliasFormulaValue = "Y";
            if (aliasFormulaValue.equalsIgnoreCase("\"N\"") || aliasFormulaValue.equalsIgnoreCase("'N'"))
                aliasFormulaValue = "N";

            // The comparison is case-sensitive after unquoting, so a formula value of 'y' becomes
            // "Y" while a stored value "y" does not match.
            if (!aliasFormulaValue.equals(value)) {
                return false;
            }
        } else {
            return false;
        }
        // Reached only when the operator's condition holds.
        return true;
    }
}
