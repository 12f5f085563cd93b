package com.selvimex.dywidgets;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

/**
 * Text field of a meta form ("text", "textarea", "decimal"): shows the label, the record's value
 * under the field's mapModalKey and its error message, and writes every edit back into the host's
 * domain JSON.
 */
public class MZEditTextWithLable extends MZTextFieldView {
    MZDynamicViewContainer container;
    boolean singleLine = true;

    public MZEditTextWithLable(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils, MZDynamicViewContainer container) {
        super(activity, fieldObj, domUtils);
        this.container = container;
    }

    public View getView(int idNum, boolean singleLine) throws UIException {
        this.singleLine = singleLine;
        return getView(idNum);
    }

    /** "decimal" takes numbers; a text area several lines; any other text one line. */
    @Override
    void prepareValue(EditText valueEditText) {
        if (fieldObj.getType() != null && fieldObj.getType().equalsIgnoreCase("decimal")) {
            valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (!singleLine) {
            valueEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            valueEditText.setMinLines(3);
        } else {
            valueEditText.setSingleLine(true);
        }
    }
}
