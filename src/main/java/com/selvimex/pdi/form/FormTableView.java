/*
 * Builds a tappable summary row for a table field in a form: the label, a row count and an arrow
 * glyph, with a red validation label below it. The constructor finds the field among its siblings
 * by alias and registers the validation label and outer layout in FormFragment's static
 * alias-keyed maps. It then wires a tap to open one of two table activities, may run validation,
 * shows any message for the field, and applies a pending one-shot hide. Last, validateResultCode
 * applies the hidden and displayonly attributes. The attribute helpers read FieldProperties by
 * name, ignoring case, and the processFormula overloads compare a simple alias-operator-value
 * expression with a field's stored value.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.EvalListener;
import com.selvimex.androidutils.Utils;
import com.selvimex.common.AgcoValidationHelper;
import com.selvimex.common.MizeUtil;
import com.selvimex.common.ValidationHelper;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.FieldProperties;
import com.selvimex.domain.form.Form;
import com.selvimex.domain.form.Intl;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.FormTableRowsActivity;
import com.selvimex.pdi.activity.FormTableViewActivity;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.fragment.ExpandableListFragment;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.validation.FormValidatorImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Builds on FormWidget, whose constructor receives the label and whose _layout holds the row and
 * the validation label added here.
 */
public class FormTableView extends FormWidget {

    /**
     * Sibling fields: this table field is found in it by alias, and so is the field named by a
     * displayonly formula.
     */
    protected List<Field> _fieldData;

    /**
     * Position of this table field in _fieldData; it stays 0 when no alias matches, so the first
     * field is then used in every lookup below.
     */
    protected int _index;
    /**
     * Font loaded from assets so that the arrow string resource renders as a glyph.
     */
    protected Typeface typeface;
    protected LinearLayout tableLayout;
    /**
     * Shows the field label, not a value; its text is what the validators receive, and displayonly
     * toggles its enabled state.
     */
    protected TextView _input;

    protected AppCompatActivity _activity;
    protected Form mForm;
    /**
     * Messages keyed by field id as a decimal string; may be null.
     */
    protected Map<String, String> _appMesagesMap;

    /**
     * Static, so it is shared by every instance; validateResultCode resets it to false, together
     * with the same flag on other widget classes, before a hidden formula is evaluated.
     */
    public static boolean isHidden;

    /**
     * context must be an AppCompatActivity because it is cast at once, and field is expected in
     * fieldData; id and inspectionStatus are forwarded in the bundle of the activity opened on
     * tap.
     */
    public FormTableView(List<Field> fieldData, final Form form,
                         Context context, final Field field, String sbLabel, final int id, Map<String, String> appMesagesMap, String from,
                         final int _sectionIndex, final int _fieldGroupIndex, final int _fieldGrpIterationCount, final
    String inspectionStatus) {
        super(context, sbLabel);

        mForm = form;
        _appMesagesMap = appMesagesMap;
        _activity = (AppCompatActivity) context;

        // Validation label layout: full width, with a fixed 25dp height converted to pixels for
        // the device density.
        LinearLayout.LayoutParams lab_Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) MizeUtil.convertDpToPixel(25f, _activity));
        lab_Params.setMargins(10, 0, 10, 0);

        this._fieldData = fieldData;

        // Matches aliases ignoring case and keeps the first match; with no match _index keeps its
        // default of 0.
        for (int i = 0; i < fieldData.size(); i++) {
            if (field.getAlias().equalsIgnoreCase(
                    fieldData.get(i).getAlias())) {
                _index = i;
                break;
            }
        }

        typeface = Typeface.createFromAsset(_activity.getAssets(), "fonts/ccmize.ttf");

        // Creates a fresh hidden label and stores it under the alias, replacing any label an
        // earlier widget registered for the same alias, so that code holding the map reaches this
        // instance's label.
        FormFragment.validationLabels.put(_fieldData.get(_index).getAlias(), new TextView((context)));
        FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setText("");
        FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setLayoutParams(lab_Params);
        FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setTextColor(context.getResources().getColor(R.color.red));
        FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setTextSize((float) 16);
        FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setVisibility(View.GONE);

        tableLayout = new LinearLayout(context);
        LinearLayout.LayoutParams buttonsLayoutParams = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tableLayout.setBackground(context.getResources().getDrawable(R.drawable.nested_fieldgroup_bg_border));
        buttonsLayoutParams.setMargins(10, 15, 10, 15);
        tableLayout.setGravity(Gravity.CENTER);
        tableLayout.setLayoutParams(buttonsLayoutParams);

        _input = new TextView(context);
        _input.setMaxLines(3);
        _input.setEllipsize(TextUtils.TruncateAt.END);
        _input.setPadding(5, 5, 5, 5);
        _input.setBackground(null);

        String _fieldValue = sbLabel;

        // For this client only, appends the first translated name of the first child field, e.g.
        // label Readings with child name Pressure gives Readings-Pressure; every step is
        // null-guarded, so a missing piece leaves the label unchanged.
        if (Utils.getInstance().isAClient("bluestar")) {
            if (field.getFieldList() != null && field.getFieldList().size() > 0 && field.getFieldList().get(0) != null) {
                if (field.getFieldList().get(0).getLabel() != null && field.getFieldList().get(0).getLabel().getIntl() != null && field.getFieldList().get(0).getLabel().getIntl().size() > 0) {
                    if (field.getFieldList().get(0).getLabel().getIntl().get(0).getName() != null) {
                        _fieldValue += "-" + field.getFieldList().get(0).getLabel().getIntl().get(0).getName();
                    }
                }
            }
        }

        _input.setText(_fieldValue);
        _input.setTextColor(context.getResources().getColor(R.color.PDI_blue));
        _input.setTextSize((float) 18);

        // Falls back to blockTable when no tableType attribute has a non-empty value.
        String _tableType = getTableType(field.getAttrs());

        List<Field> fieldList = getTableRowList(field.getFieldList(), _tableType);

        final TextView rowsCountTextView = new TextView(context);
        LinearLayout.LayoutParams rowsCountTextViewLayoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowsCountTextViewLayoutParams.setMargins(0, 0, 10, 0);
        rowsCountTextView.setLayoutParams(rowsCountTextViewLayoutParams);
        rowsCountTextView.setTextSize((float) 14);
        rowsCountTextView.setTextColor(context.getResources().getColor(R.color.PDI_blue));

        // A table with no matching rows reads 0 rows, since getTableRowList returns an empty list.
        if (fieldList != null) {
            rowsCountTextView.setText(fieldList.size() + " rows");
        }

        // The arrow gets a fixed 45px width, while the label gets width 0 and weight 1, so it
        // takes whatever space the count and the arrow leave.
        LinearLayout.LayoutParams _rightArrow_Params = new LinearLayout.LayoutParams(45, LinearLayout
                .LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams sb_input_Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        sb_input_Params.weight = 1.0f;

        _input.setLayoutParams(sb_input_Params);

        _rightArrow_Params.setMargins(0, 0, 10, 0);

        TextView _rightArrow = new TextView(context);
        _rightArrow.setLayoutParams(_rightArrow_Params);
        _rightArrow.setTypeface(typeface);

        _rightArrow.setTextSize((float)18);
        _rightArrow.setTextColor(context.getResources().getColor(R.color.PDI_blue));
        _rightArrow.setText(context.getResources().getString(R.string.INSP_RIGHT_ARROW));

        tableLayout.setWeightSum(1);

        tableLayout.addView(_input);
        tableLayout.addView(rowsCountTextView);
        tableLayout.addView(_rightArrow);

        tableLayout.setTag("TABLE");

        // Order inside _layout: the table row first, the validation label beneath it.
        _layout.addView(tableLayout);

        _layout.addView(FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()));
        // Publishes the whole widget layout under the alias in a static map reached through
        // FormFragment.
        FormFragment.tableViewLayout.put(_fieldData.get(_index).getAlias(), _layout);

        // tableType is read again on each tap; both bundles carry the same keys, so only the
        // target differs: FormTableRowsActivity for dataTable and FormTableViewActivity otherwise.
        // Request code 1949 identifies the reply in the host activity's onActivityResult.
        tableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tableType = getTableType(field.getAttrs());
                if (tableType != null && tableType.equalsIgnoreCase("dataTable")) {
                    Intent formTableRowsIntent = new Intent(_activity, FormTableRowsActivity.class);
                    Bundle _tableValues = new Bundle();
                    _tableValues.putInt("FIELD_ID", id);
                    _tableValues.putString("FIELD_ALIAS_ID", field.getAlias());
                    _tableValues.putString("TABLE_TYPE", getTableType(field.getAttrs()));
                    _tableValues.putBoolean("IS_DISPLAY_LABEL", isDisplayLabelEnabled(field.getAttrs()));
                    _tableValues.putString("FORM_STATUS", inspectionStatus);
                    formTableRowsIntent.putExtras(_tableValues);
                    _activity.startActivityForResult(formTableRowsIntent, 1949);
                } else {
                    Intent tableViewIntent = new Intent(_activity, FormTableViewActivity.class);
                    Bundle _tableValues = new Bundle();
                    _tableValues.putInt("FIELD_ID", id);
                    _tableValues.putString("FIELD_ALIAS_ID", field.getAlias());
                    _tableValues.putString("TABLE_TYPE", getTableType(field.getAttrs()));
                    _tableValues.putBoolean("IS_DISPLAY_LABEL", isDisplayLabelEnabled(field.getAttrs()));
                    _tableValues.putString("FORM_STATUS", inspectionStatus);
                    tableViewIntent.putExtras(_tableValues);
                    _activity.startActivityForResult(tableViewIntent, 1949);
                }
            }
        });

        // For an existing inspection, validates at once using the displayed label text; the AGCO
        // feature selects the client-specific helper.
        if (!ExpandableListFragment.isNewInspect) {
            if (AccessControlManager.getInstance().isFeatureIncluded(_activity, "FEATURE_AGCO_CLIENT")) {
                AgcoValidationHelper.validateField(_activity, mForm, _fieldData.get(_index), _index,
                        _input.getText().toString());
            } else {
                ValidationHelper.validateField(_activity, mForm, _fieldData.get(_index), _index,
                        _input.getText().toString());
            }
        }

        // Messages are suppressed while either NA flag of the main activity is set; otherwise a
        // message for this field's id makes the red label visible.
        if (!MainActivity.getMainActivityInstance().getParentNAFlag() && !MainActivity.getMainActivityInstance().getNAFlag()) {
            if (_appMesagesMap != null && _appMesagesMap.get("" + _fieldData.get(_index).getId()) != null) {
                String _msg = _appMesagesMap.get("" + _fieldData.get(_index).getId());
                FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setText(_msg);
                FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setVisibility(View.VISIBLE);
            }
        }

        // One-shot hide: the alias is removed after hiding, so the next widget built for the same
        // alias stays visible unless it is queued again.
        if (FormFragment.hideTableViewField != null && FormFragment.hideTableViewField.size() > 0 && FormFragment.hideTableViewField.contains("" + _fieldData.get(_index).getAlias())) {
            _layout.setVisibility(View.GONE);
            FormFragment.hideTableViewField.remove("" + _fieldData.get(_index).getAlias());
        }

        // Must run after _input exists, because the displayonly rule sets its enabled state.
        validateResultCode();
    }

    /**
     * Returns true only when some displayLabel attribute equals Y, ignoring case; a displayLabel
     * with another value does not stop the search, and an empty list gives false.
     */
    private boolean isDisplayLabelEnabled(List<FieldProperties> _attributeList) {

        boolean isDisplayLabel = false;

        for (int i = 0; i < _attributeList.size(); i++) {

            if (_attributeList.get(i).getName().equalsIgnoreCase("displayLabel")) {

                if ("Y".equalsIgnoreCase(_attributeList.get(i).getValue())) {
                    isDisplayLabel = true;
                    break;
                }

            }
        }
        return isDisplayLabel;
    }

    /**
     * The first tableType attribute with a non-empty value wins, e.g. tableType=dataTable returns
     * dataTable; a blank value is skipped, and no match gives blockTable.
     */
    private String getTableType(List<FieldProperties> _attributeList) {

        String tableType = "blockTable";

        for (int i = 0; i < _attributeList.size(); i++) {

            if (_attributeList.get(i).getName().equalsIgnoreCase("tableType") && _attributeList.get(i).getValue() != null && !_attributeList.get(i).getValue().isEmpty()) {
                tableType = _attributeList.get(i).getValue();
                break;
            }
        }

        return tableType;
    }

    /**
     * Applies only the first hidden and the first displayonly attribute of this field, and leaves
     * the loop once both have been seen. hidden=Y with a formula is evaluated asynchronously in
     * JavaScript; hidden=Y without one hides at once and returns, so displayonly is not processed
     * in that case.
     */
    public void validateResultCode() {
        System.out.println("Index in TextArea: " + _index);
        // Held in a final local so the asynchronous listener below can use it.
        final int fieldIndex = _index;

        if (_fieldData.get(fieldIndex).getAttrs() != null && _fieldData.get(fieldIndex).getAttrs().size() > 0) {
            boolean isHiddenSet = false;
            boolean isDisplayOnly = false;

            for (int j = 0; j < _fieldData.get(fieldIndex).getAttrs().size(); j++) {
                if (!isHiddenSet && _fieldData.get(fieldIndex).getAttrs().get(j).getName().equalsIgnoreCase("hidden")) {
                    if (_fieldData.get(fieldIndex).getAttrs().get(j).getValue() != null && _fieldData.get(fieldIndex).getAttrs().get(j).getValue().equalsIgnoreCase("Y")) { // static  case. just check value is yes or no
                        if (_fieldData.get(fieldIndex).getAttrs().get(j).getFormula() != null && !_fieldData.get(fieldIndex).getAttrs().get(j).getFormula().trim().isEmpty()) { // dynamic case. just evaluate formula and apply showor hidde on basis of result.
                            // Clears the static hidden flags of all six widget classes before the
                            // formula is evaluated.
                            FormSpinner.isHidden = false;
                            FormAttachmentsView.isHidden = false;
                            FormEditText.isHidden = false;
                            FormTextArea.isHidden = false;
                            isHidden = false;
                            FormNestedFieldGroup.isHidden = false;
                            String _exp = _fieldData.get(fieldIndex).getAttrs().get(j).getFormula();
                            if (_exp != null) {
                                // Substitution and evaluation happen only when the formula has at
                                // least one { and equal counts of { and }; otherwise nothing is
                                // evaluated and visibility stays as it is.
                                if (_exp.contains("{") && (FormFragment.getCountOf(_exp, '{') > 0) && FormFragment.getCountOf(_exp, '{') == FormFragment.getCountOf(_exp, '}')) {
                                    int _count = FormFragment.getCountOf(_exp, '{');
                                    // Each pass replaces the first placeholder; e.g. with status
                                    // mapped to Open, {status} == 'Open' becomes 'Open' == 'Open'.
                                    for (int k = 0; k < _count; k++) {
                                        int _start, _end;
                                        _start = _exp.indexOf('{', 0);
                                        _end = _exp.indexOf('}', 1);
                                        if (_exp.contains("{")) {
                                            String _omitBraces = _exp.substring((_start + 1), _end);
                                            // A placeholder that contains a space is not treated
                                            // as an alias reference and is left in place.
                                            boolean _isStatic = _omitBraces.indexOf(' ') == -1;
                                            if (_isStatic) {
                                                String _aliasKeyValue = FormFragment.getAliasKeyValueFromMap(_omitBraces);
                                                if (_aliasKeyValue != null) {
                                                    // Escapes backslashes before quotes so the value
                                                    // stays a valid single-quoted JavaScript string,
                                                    // e.g. it's becomes it\'s; a null value is
                                                    // concatenated as the text null.
                                                    _aliasKeyValue = _aliasKeyValue.replace("\\", "\\\\").replace("'", "\\'");
                                                }
                                                _exp = _exp.replace("{" + _omitBraces + "}", "'" + _aliasKeyValue + "'");
                                            }
                                        }
                                    }

                                    // Fires when the JavaScript result arrives, which can be after
                                    // the constructor has returned; hideOrShowFields receives the
                                    // raw result string.
                                    EvalListener _evalListener = new EvalListener() {
                                        @Override
                                        public void onResult(String result) {
                                            Log.e("ON_RES", result);
                                            if (result != null) {
                                                FormFragment.hideOrShowFields(_fieldData, fieldIndex, result);
                                            }
                                        }

                                        @Override
                                        public void onError(String error) {
                                            Log.e("ON_ERR", error);
                                        }
                                    };
                                    FormFragment.JSEvaluateString(_activity, _exp, _evalListener);
                                }
                            }
                        } else {
                            // A static hide with no formula is treated as a true result; the
                            // return skips the displayonly attribute.
                            FormFragment.hideOrShowFields(_fieldData, fieldIndex, "true");
                            return;
                        }
                    }

                    // Marked as seen whatever the value, so only the first hidden attribute
                    // counts.
                    isHiddenSet = true;
                }

                // displayonly=Y with a formula enables or disables _input by the formula's result;
                // a null formula, or one that is exactly one space, disables _input outright.
                if (!isDisplayOnly && _fieldData.get(fieldIndex).getAttrs().get(j).getName().equalsIgnoreCase("displayonly")) {
                    if (_fieldData.get(fieldIndex).getAttrs().get(j).getValue() != null && _fieldData.get(fieldIndex).getAttrs().get(j).getValue().equalsIgnoreCase("Y")) {
                        if (_fieldData.get(fieldIndex).getAttrs().get(j).getFormula() != null && !_fieldData.get(fieldIndex).getAttrs().get(j).getFormula().equalsIgnoreCase(" ")) {
                            String _formula = FormValidatorImpl.stripFormula(_fieldData.get(fieldIndex).getAttrs().get(j).getFormula());

                            String fieldAlias = null;

                            // The alias is the text before the first ! or = character, because
                            // nextToken with those delimiters splits on each character; e.g.
                            // approved == 'Y' yields approved.
                            if (_formula.contains("!="))
                                fieldAlias = new StringTokenizer(_formula).nextToken("!=").trim();
                            else if (_formula.contains("=="))
                                fieldAlias = new StringTokenizer(_formula).nextToken("==").trim();

                            if (fieldAlias != null && !fieldAlias.isEmpty()) {
                                // Only the first field with a matching alias is evaluated; with no
                                // match _input keeps its enabled state.
                                for (int i = 0; i < _fieldData.size(); i++) {
                                    if (fieldAlias.equalsIgnoreCase(_fieldData.get(i).getAlias())) {
                                        if (processFormula(_formula, i)) {
                                            _input.setEnabled(false);
                                        } else {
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
                    // Marked as seen even when the value is not Y, so later displayonly attributes
                    // are ignored.
                    isDisplayOnly = true;
                }

                if (isDisplayOnly && isHiddenSet)
                    break;
            }
        }
    }

    /**
     * Compares this field's own stored value with the literal after the operator. The tokenizer
     * keeps ! and = as delimiters, so in status != 'Y' the second token is 'Y', which is unquoted
     * to Y. Unlike the two-argument overload, the == branch here unquotes only single-quoted Y or
     * N. An expression with neither operator gives false.
     */
    public boolean processFormula(String _expression) {
        boolean res = true;

        //   if expression has !=
        if (_expression.contains("!=")) {
            StringTokenizer tokenizer = new StringTokenizer(_expression);
            // skip the alias, the next token is the compared value
            tokenizer.nextToken("!=");
            // A token must follow the operator; StringTokenizer throws NoSuchElementException if
            // the expression ends there.
            String _val = tokenizer.nextToken().trim();
            String _actualVal = _fieldData.get(_index).getValue();
            if (_val.equalsIgnoreCase("\"Y\"") || _val.equalsIgnoreCase("'Y'")) {
                _val = "Y";
            }
            if (_val.equalsIgnoreCase("\"N\"") || _val.equalsIgnoreCase("'N'")) {
                _val = "N";
            }
            // A null stored value never equals the literal, so the != branch then gives true.
            res = !_val.equals(_actualVal);
        } else if (_expression.contains("==")) {
            StringTokenizer tokenizer = new StringTokenizer(_expression);
            // skip the alias, the next token is the compared value
            tokenizer.nextToken("==");
            String _val = tokenizer.nextToken().trim();
            String _actualVal = _fieldData.get(_index).getValue();
            if (_val.equalsIgnoreCase("'Y'")) {
                _val = "Y";
            }
            if (_val.equalsIgnoreCase("'N'")) {
                _val = "N";
            }
            // The comparison is case-sensitive: a stored y does not match Y.
            res = _val.equals(_actualVal);
        } else res = false;
        return res;
    }

    /**
     * Same comparison, made against the field at fieldIndex chosen by alias in validateResultCode;
     * both "Y" and 'Y', and likewise N, are unquoted in either branch. Other literals keep their
     * quotes, so 'Open' matches only a stored value that itself contains the quotes.
     */
    public boolean processFormula(String _expression, int fieldIndex) {
        boolean res = true;

        //   if expression has !=
        if (_expression.contains("!=")) {
            StringTokenizer tokenizer = new StringTokenizer(_expression);
            // skip the alias, the next token is the compared value
            tokenizer.nextToken("!=");
            String _val = tokenizer.nextToken().trim();
            String _actualVal = _fieldData.get(fieldIndex).getValue();
            if (_val.equalsIgnoreCase("\"Y\"") || _val.equalsIgnoreCase("'Y'")) {
                _val = "Y";
            }
            if (_val.equalsIgnoreCase("\"N\"") || _val.equalsIgnoreCase("'N'")) {
                _val = "N";
            }
            res = !_val.equals(_actualVal);
        } else if (_expression.contains("==")) {
            StringTokenizer tokenizer = new StringTokenizer(_expression);
            // skip the alias, the next token is the compared value
            tokenizer.nextToken("==");
            String _val = tokenizer.nextToken().trim();
            String _actualVal = _fieldData.get(fieldIndex).getValue();
            if (_val.equalsIgnoreCase("\"Y\"") || _val.equalsIgnoreCase("'Y'")) {
                _val = "Y";
            }
            if (_val.equalsIgnoreCase("\"N\"") || _val.equalsIgnoreCase("'N'")) {
                _val = "N";
            }
            res = _val.equals(_actualVal);
        } else res = false;
        return res;
    }

    /**
     * Depth-first search of a field tree for the field whose id is fieldId; it returns that
     * field's child list, or null when nothing matches. Outside recursion, a non-table field with
     * isdynamic=Y is represented by its instance list: on a match that list is returned, and the
     * search descends into it with recursion set. Inside that descent a match returns the plain
     * fieldList, and deeper levels are searched through fieldList with recursion cleared. Null
     * entries are skipped, and the first match in list order wins.
     */
    private List<Field> getFieldList(List<Field> _field, boolean recursion, int fieldId) {
        List<Field> returnList = null;
        if (_field != null && _field.size() > 0) {
            for (int indexCount = 0; indexCount < _field.size(); indexCount++) {
                if (_field.get(indexCount) != null) {

                    if (_field.get(indexCount).getId() == fieldId) {
                        if (!recursion && (_field.get(indexCount).getType() != null && !_field.get(indexCount).getType().equalsIgnoreCase("table")) && (_field.get(indexCount).getAttrs() != null && isDynamicEnabled(_field.get(indexCount).getAttrs()))) {
                            returnList = _field.get(indexCount).getInstance();
                        } else {
                            returnList = _field.get(indexCount).getFieldList();
                        }
                        return returnList;
                    }

                    if (!recursion && (_field.get(indexCount).getType() != null && !_field.get(indexCount).getType().equalsIgnoreCase("table")) && (_field.get(indexCount).getAttrs() != null && isDynamicEnabled(_field.get(indexCount).getAttrs()))) {
                        returnList = getFieldList(_field.get(indexCount).getInstance(), true, fieldId);

                        if (returnList != null) {
                            return returnList;
                        }
                    } else {
                        returnList = getFieldList(_field.get(indexCount).getFieldList(), false, fieldId);

                        if (returnList != null) {
                            return returnList;
                        }
                    }
                }
            }
        }
        return returnList;
    }

    /**
     * Only children typed row count. For dataTable, the instance list of the first row with a
     * non-empty one is returned alone, and later rows are ignored; other table types collect each
     * row child itself. For example, a blockTable with three row children and one label child
     * yields three entries, and no rows yield an empty list.
     */
    private List<Field> getTableRowList(List<Field> _field, String tabletype) {
        List<Field> rowFieldList = new ArrayList<>();
        if (_field != null && _field.size() > 0) {
            for (int indexCount = 0; indexCount < _field.size(); indexCount++) {
                if ((_field.get(indexCount).getType() != null && _field.get(indexCount).getType().equalsIgnoreCase("row"))) {
                    if (tabletype != null && tabletype.equalsIgnoreCase("dataTable")) {
                        if (_field.get(indexCount).getInstance() != null && _field.get(indexCount).getInstance().size() > 0) {
                            rowFieldList.addAll(_field.get(indexCount).getInstance());
                            return rowFieldList;
                        }
                    } else {
                        if (_field.get(indexCount) != null)
                            rowFieldList.add(_field.get(indexCount));
                    }
                }
            }
        }
        return rowFieldList;
    }

    /**
     * True when any isdynamic attribute has the value Y, ignoring case; that attribute's value
     * must not be null, because equalsIgnoreCase is called on it.
     */
    private boolean isDynamicEnabled(List<FieldProperties> _attributeList) {

        boolean isDynamicset = false;

        for (int i = 0; i < _attributeList.size(); i++) {

            if (_attributeList.get(i).getName().equalsIgnoreCase("isdynamic")) {

                if (_attributeList.get(i).getValue().equalsIgnoreCase("Y")) {
                    isDynamicset = true;
                    break;
                }

            }
        }
        return isDynamicset;
    }
}
