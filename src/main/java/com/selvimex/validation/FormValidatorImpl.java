package com.selvimex.validation;

import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.FieldProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the formulas of inspection form fields. A formula names another field as {alias}, e.g.
 * "{engineHours} > 100" or "{paint} == 'N'".
 */
public class FormValidatorImpl {

    /**
     * Ids (as text) of the fields among the given ones whose own formula or attribute formulas
     * name this field's alias: the fields to refresh when its value changes.
     */
    public List<String> getFormulaFields(Field field, List<Field> fields) {
        List<String> ids = new ArrayList<String>();
        if (field == null || field.getAlias() == null || fields == null)
            return ids;
        String placeholder = "{" + field.getAlias() + "}";
        for (Field other : fields) {
            if (other == null || other == field)
                continue;
            boolean named = other.getFormula() != null && other.getFormula().contains(placeholder);
            if (other.getAttrs() != null) {
                for (FieldProperties attr : other.getAttrs()) {
                    if (attr != null && attr.getFormula() != null && attr.getFormula().contains(placeholder))
                        named = true;
                }
            }
            if (named)
                ids.add("" + other.getId());
        }
        return ids;
    }

    /** The formula without its placeholder braces, e.g. "{paint} == 'N'" gives "paint == 'N'". */
    public static String stripFormula(String formula) {
        if (formula == null)
            return null;
        return formula.replace("{", "").replace("}", "").trim();
    }
}
