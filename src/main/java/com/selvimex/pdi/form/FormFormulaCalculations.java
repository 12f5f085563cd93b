package com.selvimex.pdi.form;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.EvalListener;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.FieldProperties;
import com.selvimex.domain.form.Form;
import com.selvimex.validation.ValidatorFactory;

import java.util.List;

/**
 * Evaluates the "hidden" formulas of inspection form fields: a field with attribute hidden = Y
 * and a formula such as "{paint} == 'N'" is hidden while the formula is true; without a formula
 * it is always hidden.
 */
public class FormFormulaCalculations {

    /**
     * After the field at index changed: evaluates the hidden formulas of the fields that name it.
     */
    public static void validateResultCode(AppCompatActivity activity, Form form, List<Field> fields, int index) {
        List<String> ids = ValidatorFactory.getFormValidator().getFormulaFields(fields.get(index), fields);
        for (String id : ids) {
            for (int i = 0; i < fields.size(); i++) {
                if (id.equalsIgnoreCase("" + fields.get(i).getId())) {
                    evaluateHidden(activity, fields, i);
                    break;
                }
            }
        }
    }

    /** When the field at index is shown: evaluates its own hidden formula. */
    public static void validateResultCodeHideDisplay(AppCompatActivity activity, Form form, List<Field> fields, int index) {
        evaluateHidden(activity, fields, index);
    }

    private static void evaluateHidden(AppCompatActivity activity, final List<Field> fields, final int index) {
        List<FieldProperties> attrs = fields.get(index).getAttrs();
        if (attrs == null)
            return;
        for (FieldProperties attr : attrs) {
            if (attr == null || !"hidden".equalsIgnoreCase(attr.getName()) || !"Y".equalsIgnoreCase(attr.getValue()))
                continue;
            String formula = attr.getFormula();
            if (formula == null || formula.trim().isEmpty()) {
                FormFragment.hideOrShowFields(fields, index, "true");
                continue;
            }
            if (FormFragment.getCountOf(formula, '{') != FormFragment.getCountOf(formula, '}'))
                continue;
            int from = 0;
            while (formula.indexOf('{', from) >= 0) {
                int start = formula.indexOf('{', from);
                int end = formula.indexOf('}', start);
                String alias = formula.substring(start + 1, end);
                String value = FormFragment.getAliasKeyValueFromMap(alias);
                String quoted = quote(value == null ? "" : value);
                formula = formula.substring(0, start) + quoted + formula.substring(end + 1);
                from = start + quoted.length();
            }
            FormFragment.JSEvaluateString(activity, formula, new EvalListener() {
                @Override
                public void onResult(String result) {
                    FormFragment.hideOrShowFields(fields, index, result);
                }

                @Override
                public void onError(String errorMessage) {
                }
            });
        }
    }

    private static String quote(String value) {
        return "'" + value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "'";
    }
}
