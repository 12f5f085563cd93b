package com.selvimex.common;

import android.app.Activity;

import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;

import java.util.List;

/**
 * Validation of inspection forms for the AGCO client (FEATURE_AGCO_CLIENT): the field rules of
 * ValidationHelper; its forms' fields are found without a table type.
 */
public class AgcoValidationHelper {

    public static boolean validateField(Activity activity, Form form, Field field, int index, String value) {
        return ValidationHelper.validateField(activity, form, field, index, value);
    }

    public static boolean validateForm(Activity activity, Form form, List<Field> fields) {
        return ValidationHelper.validateForm(activity, form, fields);
    }

    public static Form getUpdatedForm(Form form, Field field) {
        return ValidationHelper.getUpdatedForm(form, field, null);
    }
}
