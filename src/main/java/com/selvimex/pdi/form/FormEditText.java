/*
 * Builds the on-screen row for one free-text form field: an optional "Not Applicable" switch row,
 * a label, a multi-line input and a red validation label, all added to the _layout inherited from
 * FormWidget. The constructor finds the field by alias in the shared field list and fills the
 * input from its stored value. It then runs the first validation and hide rules, and registers the
 * validation label and the row in FormFragment's static maps keyed by alias. Each edit writes the
 * trimmed text back into the Field and then runs validation, target mapping and result-code
 * checks. validateResultCode evaluates "hidden" formulas as scripts and uses processFormula to set
 * the enabled state for "displayonly" rules.
 */
package com.selvimex.pdi.form;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.Constants;
import com.selvimex.androidutils.EvalListener;
import com.selvimex.common.AgcoValidationHelper;
import com.selvimex.common.MizeUtil;
import com.selvimex.common.ValidationHelper;
import com.selvimex.domain.form.EntityMapping;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.FieldMapping;
import com.selvimex.domain.form.FieldProperties;
import com.selvimex.domain.form.Form;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.fragment.ExpandableListFragment;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.validation.FormValidatorImpl;
import com.selvimex.validation.ValidatorFactory;
import com.selvimex.widget.EditTextChangeListener;
import com.selvimex.widget.EditTextWatcher;

import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * One instance per text field; every lookup goes through _fieldData.get(_index), so the list and
 * index must stay in step for the widget's lifetime.
 */
public class FormEditText extends FormWidget {
    protected TextView _label;
    protected EditText _input;
    protected Form mForm;
    /**
     * Position of this widget's field inside _fieldData, set once in the constructor and read by
     * every listener and check.
     */
    protected int _index;
    protected Switch _checkboxCanSkipRule;
    protected AppCompatActivity _activity;
    /**
     * The caller's field list, changed in place: the listeners write value and skiprules straight
     * into its Field objects.
     */
    protected List<Field> _fieldData;
    /**
     * Messages keyed by field alias; a hit is shown in the validation label when the row is built.
     */
    protected Map<String, String> _appMesagesMap;
    protected TextView checkTextCanSkipRule;
    public static boolean isHidden = false;

    public FormEditText(List<Field> field, Form form, final Context context, String label, int id, final String alias, Map<String, String> appMessageMap,
                        String status) {
        super(context, label);
        _appMesagesMap = appMessageMap;
        mForm = form;
        _activity = (AppCompatActivity) context;
        // Fixed 25dp height used by both the label and the validation label; the same variable is
        // later reused with WRAP_CONTENT for the input.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) MizeUtil.convertDpToPixel(25, _activity));
        lp.setMargins(10, 0, 10, 0);
        _fieldData = field;
        // Scans every field, so with duplicate aliases the last match wins; with no match _index
        // keeps its default 0 and the first field is used.
        for (int i = 0; i < field.size(); i++) {
            if (alias.equalsIgnoreCase(field.get(i).getAlias())) {
                _index = i;
            }
        }
        // The switch row is built only when canskiprules is "Y" in any letter case; otherwise
        // _checkboxCanSkipRule and checkTextCanSkipRule stay null.
        if (_fieldData != null && _fieldData.get(_index) != null && _fieldData.get(_index).getCanskiprules() != null
                && _fieldData.get(_index).getCanskiprules().equalsIgnoreCase("Y")) {
            LinearLayout checkboxParentLayout = new LinearLayout(context);
            LinearLayout.LayoutParams checkboxLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            checkboxLayoutParams.weight = 1;
            checkboxParentLayout.setLayoutParams(checkboxLayoutParams);
            checkboxParentLayout.setGravity(Gravity.LEFT);
            checkboxParentLayout.setPadding(10, 0, 0, 0);
            checkboxParentLayout.setOrientation(LinearLayout.HORIZONTAL);
            _checkboxCanSkipRule = new Switch(context);
            _checkboxCanSkipRule.setScaleX((float) 0.88);
            _checkboxCanSkipRule.setScaleY((float) 0.88);
            LinearLayout.LayoutParams checkboxCanSkipRuleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            checkboxCanSkipRuleLayoutParams.setMargins(30, 10, 10, 0);
            checkboxCanSkipRuleLayoutParams.weight = (float) 0.30;
            _checkboxCanSkipRule.setLayoutParams(checkboxCanSkipRuleLayoutParams);
            _checkboxCanSkipRule.setText("   ");
            _checkboxCanSkipRule.setBackgroundColor(_activity.getResources().getColor(R.color.trans));
            _checkboxCanSkipRule.setTextOff("");
            _checkboxCanSkipRule.setTextOn("");
            _checkboxCanSkipRule.setButtonDrawable(_activity.getResources().getDrawable(R.drawable.toggle_selector));
            _checkboxCanSkipRule.setThumbDrawable(_activity.getResources().getDrawable(R.drawable.track_bg));
            _checkboxCanSkipRule.setTrackDrawable(_activity.getResources().getDrawable(R.drawable.track_bg));
            _checkboxCanSkipRule.setChecked(false);
            // The initial switch state mirrors the stored skiprules flag, so a field saved as "Y"
            // reopens switched on.
            if (_fieldData.get(_index).getSkiprules() != null && _fieldData.get(_index).getSkiprules().equalsIgnoreCase("Y"))
                _checkboxCanSkipRule.setChecked(true);
            // Clicking stores "Y" or "N" in skiprules first, because the updated form is built
            // from that Field. The FEATURE_AGCO_CLIENT check then picks the helper that builds it;
            // only the non-AGCO path passes FormFragment._tableType.
            _checkboxCanSkipRule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_checkboxCanSkipRule.isChecked()) _fieldData.get(_index).setSkiprules("Y");
                    else _fieldData.get(_index).setSkiprules("N");
                    Form newFormData;
                    if (AccessControlManager.getInstance().isFeatureIncluded(MainActivity.getInstance(), "FEATURE_AGCO_CLIENT")) {
                        newFormData = AgcoValidationHelper.getUpdatedForm(mForm, _fieldData.get(_index));
                    }
                    else {
                        newFormData = ValidationHelper.getUpdatedForm(mForm, _fieldData.get(_index),FormFragment._tableType);
                    }
                    // Validation on toggle runs only when the field already holds a value; the
                    // result-code check below runs on every click.
                    if (_fieldData.get(_index).getValue() != null) {
                        ValidationHelper.validateField(_activity, newFormData, _fieldData.get(_index), _index, _input.getText().toString());
                    }
                    FormFormulaCalculations.validateResultCode(_activity, newFormData, _fieldData, _index);
                }
            });
            // The label takes weight 0.70 and the switch 0.30, and the label is added first, so
            // the text sits left of the switch.
            checkTextCanSkipRule = new TextView(context);
            LinearLayout.LayoutParams checkTextCanSkipRuleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            checkTextCanSkipRuleLayoutParams.weight = (float) 0.70;
            checkTextCanSkipRule.setLayoutParams(checkTextCanSkipRuleLayoutParams);
            checkTextCanSkipRule.setText("Not Applicable");
            checkTextCanSkipRule.setGravity(Gravity.CENTER_VERTICAL);
            checkTextCanSkipRule.setTextSize(14);
            checkTextCanSkipRule.setTextColor(context.getResources().getColor(R.color.form_label_checkbox_color));
            checkboxParentLayout.addView(checkTextCanSkipRule);
            checkboxParentLayout.addView(_checkboxCanSkipRule);
            _layout.addView(checkboxParentLayout);
        }
        _label = new TextView(context);
        // Only an empty label is hidden; a null label keeps the TextView visible with no text.
        if (label != null && (label.isEmpty()))
            _label.setVisibility(View.GONE);
        _label.setText(label);
        _label.setLayoutParams(lp);
        _label.setTextSize(14);
        _label.setTextColor(_activity.getResources().getColor(R.color.form_label_color));
        // Each build puts a new validation TextView into the static map, replacing any earlier one
        // for the same alias. It starts empty, red and GONE, and is added under the input further
        // down.
        FormFragment.validationLabels.put(_fieldData.get(_index).getAlias(), new TextView(context));
        FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setText("");
        FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setLayoutParams(lp);
        FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setTextColor(context.getResources().getColor(R.color.red));
        FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setTextSize(14);
        FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setVisibility(View.GONE);
        _input = new EditText(context);
        _input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        _input.setSingleLine(false);
        _input.setVerticalScrollBarEnabled(true);
        _input.setPadding(25, 15, 5, 15);
        _input.setGravity(Gravity.TOP);
        EditTextWatcher etWatcher = new EditTextWatcher(_activity, _input, null, 0, false);
        // The input starts from the stored value, or empty when none is stored, before any change
        // listener is attached.
        if (field.get(_index).getValue() != null) {
            _input.setText(field.get(_index).getValue());
        } else {
            _input.setText("");
        }
        etWatcher = new EditTextWatcher(_activity, _input, null, 0, false);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 0, 10, 10);
        _input.setLayoutParams(lp);
        _input.setBackground(context.getResources().getDrawable(R.drawable.background_border_form_def_elements));
        EditTextChangeListener textChangeLis = new EditTextChangeListener() {
            @Override
            public void OnEditTextChanged(String text) {
                // Work happens only when the trimmed text differs from the stored value, or no
                // value is stored yet. A change of case alone, such as abc to ABC, is also
                // saved. The stored value is trimmed, but validation and target mapping
                // receive the untrimmed text.
                if ((_fieldData.get(_index) != null && _fieldData.get(_index).getValue() != null && !_fieldData.get(_index).getValue().equals(_input.getText().toString().trim()))
                        || (_fieldData.get(_index) != null && _fieldData.get(_index).getValue() == null)) {
                    // Marks the inspection as changed for ExpandableListFragment before the value
                    // is saved.
                    ExpandableListFragment.isEdited = true;
                    _fieldData.get(_index).setValue(_input.getText().toString().trim());
                    System.out.println("On Text change listener.....");
                    Form newFormData;
                    if (AccessControlManager.getInstance().isFeatureIncluded(MainActivity.getInstance(), "FEATURE_AGCO_CLIENT")) {
                        newFormData = AgcoValidationHelper.getUpdatedForm(mForm, _fieldData.get(_index));
                        ValidationHelper.validateField(_activity, newFormData, _fieldData.get(_index), _index, _input.getText().toString());
                    } else {
                        newFormData = ValidationHelper.getUpdatedForm(mForm, _fieldData.get(_index),FormFragment._tableType);
                        ValidationHelper.validateField(_activity, newFormData, _fieldData.get(_index), _index, _input.getText().toString());
                    }
                    // Target mapping and the result-code check run after validation, and both use
                    // the updated form built in the branch above.
                    FormFragment.setTargetValueMapping(context, newFormData, _fieldData.get(_index), _input.getText().toString());
                    FormFormulaCalculations.validateResultCode(_activity, newFormData, _fieldData, _index);
                }
            }
        };
        // Only this watcher is given textChangeLis, with Constants.EDIT_TEXT_CHANGE_DELAY as its
        // delay argument; the two earlier watchers get a null listener and zero.
        etWatcher = new EditTextWatcher(_activity, _input, textChangeLis, Constants.EDIT_TEXT_CHANGE_DELAY, false);
        _input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Order on screen: optional switch row, label, input, then validation label.
        _layout.addView(_label);
        _layout.addView(_input);
        _layout.addView(FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()));
        // The whole row is stored under the field alias so other code can reach it through
        // FormFragment.resultLayout.
        FormFragment.resultLayout.put(_fieldData.get(_index).getAlias(), _layout);
        // The first validation runs only for an existing inspection, not a new one. Here the AGCO
        // path calls AgcoValidationHelper.validateField, while the edit listener calls
        // ValidationHelper.validateField on both paths.
        if (!ExpandableListFragment.isNewInspect) {
            if (AccessControlManager.getInstance().isFeatureIncluded(MainActivity.getInstance(), "FEATURE_AGCO_CLIENT")) {
                AgcoValidationHelper.validateField(_activity, form, field.get(_index), _index, _input.getText().toString());
            }
            else {

                ValidationHelper.validateField(_activity, form, field.get(_index), _index, _input.getText().toString());
            }
        }
        // A preset message is shown only when neither NA flag on the main activity is set. The +
        // "" turns a null alias into the key "null".
        if (!MainActivity.getMainActivityInstance().getParentNAFlag() && !MainActivity.getMainActivityInstance().getNAFlag()) {
            if (_appMesagesMap.get(_fieldData.get(_index).getAlias() + "") != null) {
                String message = _appMesagesMap.get(_fieldData.get(_index).getAlias() + "");
                FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setText(message);
                FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setVisibility(View.VISIBLE);
            }
        }
        // Calls the static FormFragment.setValueMapping, not this class's own setValueMapping.
        FormFragment.setValueMapping(mForm, _fieldData.get(_index), _input);
        FormFormulaCalculations.validateResultCodeHideDisplay(_activity, mForm, _fieldData, _index);
        // Hiding through these sets happens once per alias: the alias is removed after the row is
        // hidden, so a later build of the same field is not hidden by the same entry.
        if (FormFragment.hideEditTextField != null && FormFragment.hideEditTextField.size() > 0 && FormFragment.hideEditTextField.contains(_fieldData.get(_index).getAlias() + "")) {
            _layout.setVisibility(View.GONE);
            FormFragment.hideEditTextField.remove(_fieldData.get(_index).getAlias() + "");
        }
        if (FormFragment.hideTextAreaField != null && FormFragment.hideTextAreaField.size() > 0 && FormFragment.hideTextAreaField.contains(_fieldData.get(_index).getAlias() + "")) {
            _layout.setVisibility(View.GONE);
            FormFragment.hideTextAreaField.remove(_fieldData.get(_index).getAlias() + "");
        }
    }

    @Override
    public String getValue() {
        return _input.getText().toString();
    }

    @Override
    public void setValue(String value) {
        _input.setText(value);
    }

    @Override
    public void setHint(String hint) {
        _input.setHint(hint);
    }

    /**
     * Two passes. First, for each field named by this field's formula fields, a "hidden" formula
     * is filled in and evaluated. Second, this field's own "hidden" and "displayonly" attributes
     * are applied. Script results arrive later through EvalListener callbacks.
     */
    public void validateResultCode() {
        System.out.println("Index in TextArea: " + _index);
        List<String> fields = ValidatorFactory.getFormValidator().getFormulaFields(_fieldData.get(_index), _fieldData);
        if (fields.size() > 0) {
            for (int i = 0; i < fields.size(); i++) {
                for (int j = 0; j < _fieldData.size(); j++) {
                    // Formula fields are matched by id in text form. The break stops at the first
                    // field with that id, whether or not it had a usable hidden attribute.
                    if (((fields.get(i)).equalsIgnoreCase(_fieldData.get(j).getId() + ""))) {
                        if (_fieldData.get(j).getAttrs() != null && _fieldData.get(j).getAttrs().size() > 0) {
                            for (int k = 0; k < _fieldData.get(j).getAttrs().size(); k++) {
                                // The attribute needs name "hidden", value "Y" and a formula that
                                // is neither null nor a single space.
                                if (_fieldData.get(j).getAttrs().get(k).getName().equalsIgnoreCase("hidden")
                                        && _fieldData.get(j).getAttrs().get(k).getValue().equalsIgnoreCase("Y") &&
                                        _fieldData.get(j).getAttrs().get(k).getFormula() != null &&
                                        !_fieldData.get(j).getAttrs().get(k).getFormula().equalsIgnoreCase(" ")) {
                                    String formula = _fieldData.get(j).getAttrs().get(k).getFormula();
                                    if (formula != null && formula.contains("{")) {
                                        // Placeholders are filled only when the formula has at
                                        // least one '{' and as many '{' as '}'.
                                        if (FormFragment.getCountOf(formula, '{') > 0 && FormFragment.getCountOf(formula, '{') == FormFragment.getCountOf(formula, '}')) {
                                            // Replace {alias} placeholders with the quoted field values
                                            int numFormulasCount = FormFragment.getCountOf(formula, '{');
                                            // Each pass takes the first {...} pair and replaces
                                            // every copy of it with the quoted value. For example,
                                            // "{engine} == 'Y'" with engine holding Y becomes "'Y'
                                            // == 'Y'". A name with a space, or one with no value
                                            // in the alias map, is left as written.
                                            for (int m = 0; m < numFormulasCount; m++) {
                                                int start = formula.indexOf('{', 0);
                                                int end = formula.indexOf('}', 1);
                                                if (formula.contains("{")) {
                                                    String matched_text = formula.substring(start + 1, end);
                                                    if (matched_text.indexOf(' ') == -1) {
                                                        String val = FormFragment.getAliasKeyValueFromMap(matched_text);
                                                        if (val != null) {
                                                            formula = formula.replace("{" + matched_text + "}", quoteForScript(val));
                                                        }
                                                    }
                                                }
                                            }
                                            // The anonymous listener can only capture an
                                            // effectively final local, so j is copied before the
                                            // callback is built.
                                            int finalJ = j;
                                            EvalListener evalListener = new EvalListener() {
                                                @Override
                                                public void onResult(final String result) {
                                                    Log.e("ON_RES", result);
                                                    if (result != null) {
                                                        // The script result goes to hideOrShowFields for the
                                                        // field that owns the formula; a null result is
                                                        // ignored.
                                                        FormFragment.hideOrShowFields(_fieldData, finalJ, result);
                                                    }
                                                }

                                                @Override
                                                public void onError(final String errorMessage) {
                                                    Log.e("ON_ERR", errorMessage);
                                                }
                                            };
                                            FormFragment.JSEvaluateString(_activity, formula, evalListener);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }

                }
            }
        }

        // Copied into a local that is never reassigned, so the callbacks below can capture it.
        int i = _index;
        if (_fieldData.get(i).getAttrs() != null && _fieldData.get(i).getAttrs().size() > 0) {
            for (int k = 0; k < _fieldData.get(i).getAttrs().size(); k++) {
                // Unlike the first pass, this check guards a null attribute value before comparing
                // it with "Y".
                if (_fieldData.get(i).getAttrs().get(k).getName().equalsIgnoreCase("hidden")
                        && _fieldData.get(i).getAttrs().get(k).getValue() != null && _fieldData.get(i).getAttrs().get(k).getValue().equalsIgnoreCase("Y")) {
                    if (_fieldData.get(i).getAttrs().get(k).getFormula() != null && !_fieldData.get(i).getAttrs().get(k).getFormula().equalsIgnoreCase(" ")) {
                        String formula = _fieldData.get(i).getAttrs().get(k).getFormula();
                        // A formula with no '{' is neither substituted nor evaluated, so the
                        // hidden state is left as it is.
                        if (formula != null && formula.contains("{")) {
                            if (FormFragment.getCountOf(formula, '{') > 0 && FormFragment.getCountOf(formula, '{') == FormFragment.getCountOf(formula, '}')) {
                                int numFormulasCount = FormFragment.getCountOf(formula, '{');
                                for (int m = 0; m < numFormulasCount; m++) {
                                    int start = formula.indexOf('{', 0);
                                    int end = formula.indexOf('}', 1);
                                    if (formula.contains("{")) {
                                        String matched_text = formula.substring(start + 1, end);
                                        if (matched_text.indexOf(' ') == -1) {
                                            String val = FormFragment.getAliasKeyValueFromMap(matched_text);
                                            if (val != null) {
                                                formula = formula.replace("{" + matched_text + "}", quoteForScript(val));
                                            }
                                        }
                                    }
                                }
                                EvalListener evalListener = new EvalListener() {
                                    @Override
                                    public void onResult(final String result) {
                                        Log.e("ON_RES", result);
                                        if (result != null) {
                                            FormFragment.hideOrShowFields(_fieldData, i, result);
                                        }
                                    }

                                    @Override
                                    public void onError(final String errorMessage) {
                                        Log.e("ON_ERR", errorMessage);
                                    }
                                };

                                FormFragment.JSEvaluateString(_activity, formula, evalListener);
                            }
                        }
                    } else
                        FormFragment.hideOrShowFields(_fieldData, i, "true");
                }
                // "displayonly" set to "Y" locks or unlocks the input. With a formula, the outcome
                // depends on another field's value; without one, the input is always disabled.
                if ( _fieldData.get(i).getAttrs().get(k).getName().equalsIgnoreCase("displayonly") &&
                        _fieldData.get(i).getAttrs().get(k).getValue() != null &&
                        _fieldData.get(i).getAttrs().get(k).getValue().equalsIgnoreCase("Y")) {
                    if (_fieldData.get(i).getAttrs().get(k).getFormula() != null &&
                            !_fieldData.get(i).getAttrs().get(k).getFormula().equalsIgnoreCase(" ")) {
                        String formula = _fieldData.get(i).getAttrs().get(k).getFormula();
                        String strippedFormula = FormValidatorImpl.stripFormula(formula);
                        String alias = null;
                        // "!=" is tested first, so a formula with both operators uses "!=". The
                        // left side up to the first '!' or '=' is taken as the alias of the field
                        // to compare.
                        if (strippedFormula.contains("!=")) {
                            StringTokenizer st = new StringTokenizer(strippedFormula);
                            alias = st.nextToken("!=").trim();
                        } else if (strippedFormula.contains("==")) {
                            StringTokenizer st = new StringTokenizer(strippedFormula);
                            alias = st.nextToken("==").trim();
                        }
                        // If no field has that alias, the enabled state is left as it was.
                        if (alias != null && !alias.isEmpty()) {
                            for (int j = 0; j < _fieldData.size(); j++) {
                                if (alias.equalsIgnoreCase(_fieldData.get(j).getAlias())) {
                                    if (processFormula(strippedFormula, j)) {
                                        _input.setEnabled(false);
                                    }
                                    else {
                                        _input.setEnabled(true);
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        _input.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Compares the right side of "alias != value" or "alias == value" with the value of this
     * widget's own field; the alias on the left is parsed but not used. Of the two forms, only
     * "!=" here turns a double-quoted "Y" or "N" into a bare letter.
     */
    public boolean processFormula(String formula) {
        if (formula.contains("!=")) {
            // nextToken with "!=" sets the delimiters to the characters '!' and '=', and they stay
            // set. The second nextToken therefore returns the next run without those characters:
            // for "status != 'Y'" the parts are "status" and "'Y'".
            StringTokenizer st = new StringTokenizer(formula);
            String alias = st.nextToken("!=").trim();
            String result = st.nextToken().trim();
            String value = _fieldData.get(_index).getValue();
            if (result.equalsIgnoreCase("\"Y\"") || result.equalsIgnoreCase("'Y'")) result = "Y";
            if (result.equalsIgnoreCase("\"N\"") || result.equalsIgnoreCase("'N'")) result = "N";
            // Inequality: false when the right side equals the stored value, otherwise true,
            // including when the stored value is null.
            if (result.equals(value)) return false;
        } else if (formula.contains("==")) {
            StringTokenizer st = new StringTokenizer(formula);
            String alias = st.nextToken("==").trim();
            String result = st.nextToken().trim();
            String value = _fieldData.get(_index).getValue();
            if (result.equalsIgnoreCase("'Y'")) result = "Y";
            if (result.equalsIgnoreCase("'N'")) result = "N";
            // Equality: false unless the right side equals the stored value exactly, case
            // included, so a null stored value gives false.
            if (!result.equals(value)) return false;
        } else
            return false;
        return true;
    }

    /**
     * Same parsing as the overload above, but compares against the field at the given index, and
     * both operators unwrap 'Y', "Y", 'N' and "N". Example: "door == 'N'" with that field holding
     * N returns true. A formula with nothing after the operator makes the second nextToken throw
     * NoSuchElementException.
     */
    public boolean processFormula(String formula, int index) {
        if (formula.contains("!=")) {
            StringTokenizer st = new StringTokenizer(formula);
            String alias = st.nextToken("!=").trim();
            String result = st.nextToken().trim();
            String value = _fieldData.get(index).getValue();
            if (result.equalsIgnoreCase("\"Y\"") || result.equalsIgnoreCase("'Y'")) result = "Y";
            if (result.equalsIgnoreCase("\"N\"") || result.equalsIgnoreCase("'N'")) result = "N";
            if (result.equals(value)) return false;
        } else if (formula.contains("==")) {
            StringTokenizer st = new StringTokenizer(formula);
            String alias = st.nextToken("==").trim();
            String result = st.nextToken().trim();
            String value = _fieldData.get(index).getValue();
            if (result.equalsIgnoreCase("'Y'") || result.equalsIgnoreCase("\"Y\"")) result = "Y";
            if (result.equalsIgnoreCase("'N'") || result.equalsIgnoreCase("\"N\"")) result = "N";
            if (!result.equals(value)) return false;
        } else
            return false;
        return true;
    }

    /**
     * When the field has any source mapping, the input text is left unchanged. Otherwise the input
     * is set from the field value, or cleared when that value is null.
     */
    public void setValueMapping(Form form, Field field, EditText inputControl) {
        String mapping = null;
        if (field.getSourceMapping() != null && field.getSourceMapping().size() > 0) {
            if (field.getSourceMapping().get(0).getFieldMapping() != null && field.getSourceMapping().get(0).getFieldMapping().size() > 0
                    && field.getSourceMapping().get(0).getFieldMapping().get(0) != null) {
                mapping = field.getSourceMapping().get(0).getFieldMapping().get(0).getFieldPath();
                if (mapping != null) {
                    int periodCount = mapping.split("\\.").length;
                }
            }
        } else {
            if (field.getValue() != null) {
                inputControl.setText(field.getValue());
            } else {
                inputControl.setText("");
            }
        }
    }

    private static String quoteForScript(String value) {
        // Sized for the value plus both quotes; escapes only make the builder grow past that.
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (int n = 0; n < value.length(); n++) {
            char c = value.charAt(n);
            if (c == '\'' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('\'');
        return sb.toString();
    }
}
