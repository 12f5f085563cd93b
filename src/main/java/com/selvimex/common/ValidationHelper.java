package com.selvimex.common;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.FieldProperties;
import com.selvimex.domain.form.Form;
import com.selvimex.domain.form.Section;
import com.selvimex.domain.form.SectionGroup;
import com.selvimex.pdi.form.FormFragment;

import java.util.List;

/**
 * Checks the values of an inspection form against the rules its fields carry as attributes:
 * "required" (Y: a value must be given unless the field is marked not applicable), "minValue" /
 * "maxValue" (numbers), "maxLength" and "regex". The first broken rule's message is shown under
 * the field (FormFragment.validationLabels by alias); a valid field's message is hidden.
 */
public class ValidationHelper {

    /** The message of the first rule value breaks, or null when it breaks none. */
    public static String getValidationMessage(Field field, String value) {
        if (field == null || "Y".equalsIgnoreCase(field.getSkiprules())) {
            return null;
        }
        String text = value == null ? "" : value.trim();
        if (text.isEmpty()) {
            return "Y".equalsIgnoreCase(attr(field, "required")) ? "This field is required" : null;
        }
        String min = attr(field, "minValue");
        String max = attr(field, "maxValue");
        if (min != null || max != null) {
            try {
                double number = Double.parseDouble(text);
                if (min != null && number < Double.parseDouble(min)) {
                    return "Value must be at least " + min;
                }
                if (max != null && number > Double.parseDouble(max)) {
                    return "Value must be at most " + max;
                }
            } catch (NumberFormatException e) {
                return "Enter a number";
            }
        }
        String maxLength = attr(field, "maxLength");
        if (maxLength != null) {
            try {
                if (text.length() > Integer.parseInt(maxLength.trim())) {
                    return "At most " + maxLength.trim() + " characters";
                }
            } catch (NumberFormatException e) {
                // a malformed rule checks nothing
            }
        }
        String regex = attr(field, "regex");
        if (regex != null && !text.matches(regex)) {
            return "Invalid value";
        }
        return null;
    }

    static String attr(Field field, String name) {
        if (field.getAttrs() != null) {
            for (FieldProperties property : field.getAttrs()) {
                if (property != null && name.equalsIgnoreCase(property.getName())) {
                    return property.getValue();
                }
            }
        }
        return null;
    }

    /** Checks value of the field and shows or hides its message; true when it is valid. */
    public static boolean validateField(Activity activity, Form form, Field field, int index, String value) {
        return validateField(activity, form, field, index, value, true);
    }

    /** As above; with showMessage false the field's message is left as it is. */
    public static boolean validateField(Activity activity, Form form, Field field, int index, String value, boolean showMessage) {
        String message = getValidationMessage(field, value);
        TextView label = FormFragment.validationLabels != null && field != null ? FormFragment.validationLabels.get(field.getAlias()) : null;
        if (showMessage && label != null) {
            label.setText(message == null ? "" : message);
            label.setVisibility(message == null ? View.GONE : View.VISIBLE);
        }
        return message == null;
    }

    /** Checks every field given with its stored value; true when all are valid. */
    public static boolean validateForm(Activity activity, Form form, List<Field> fields) {
        boolean valid = true;
        if (fields != null) {
            for (int i = 0; i < fields.size(); i++) {
                valid &= validateField(activity, form, fields.get(i), i, fields.get(i).getValue());
            }
        }
        return valid;
    }

    /** The form with the changed field put in place of the field of the same alias. */
    public static Form getUpdatedForm(Form form, Field field, String tableType) {
        if (form != null && field != null) {
            if (replace(form.getFields(), field)) {
                return form;
            }
            if (form.getSections() != null) {
                for (Section section : form.getSections()) {
                    if (replace(section.getFields(), field)) {
                        return form;
                    }
                }
            }
            if (form.getSectionGroups() != null) {
                for (SectionGroup group : form.getSectionGroups()) {
                    if (group.getSections() == null) {
                        continue;
                    }
                    for (Section section : group.getSections()) {
                        if (replace(section.getFields(), field)) {
                            return form;
                        }
                    }
                }
            }
        }
        return form;
    }

    private static boolean replace(List<Field> fields, Field field) {
        if (fields == null) {
            return false;
        }
        for (int i = 0; i < fields.size(); i++) {
            Field current = fields.get(i);
            if (current == null) {
                continue;
            }
            if (current == field || (field.getAlias() != null && field.getAlias().equals(current.getAlias()))) {
                fields.set(i, field);
                return true;
            }
            if (replace(current.getFieldList(), field)) {
                return true;
            }
        }
        return false;
    }
}
