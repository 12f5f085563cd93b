package com.selvimex.pdi.form;

import android.content.Context;
import android.text.InputType;

import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;

import java.util.List;
import java.util.Map;

/**
 * Multi-line text question of an inspection form: a text question whose input takes several
 * lines.
 */
public class FormTextArea extends FormEditText {

    /** Cleared before a table's fields are shown again, so no text area stays hidden. */
    public static boolean isHidden = false;

    public FormTextArea(List<Field> field, Form form, Context context, String label, int id, String alias,
                        Map<String, String> appMessageMap, String status) {
        super(field, form, context, label, id, alias, appMessageMap, status);
        _input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        _input.setMinLines(3);
        _input.setSingleLine(false);
    }
}
