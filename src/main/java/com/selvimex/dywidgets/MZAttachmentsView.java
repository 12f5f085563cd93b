package com.selvimex.dywidgets;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

import org.json.JSONArray;

/**
 * Attachment list of the record ("attachments"): shows the label and how many attachments the array under the field's
 * mapModalKey holds. The attachments themselves are kept in the record's attachment tab.
 */
public class MZAttachmentsView extends MZDynamicView {
    AppCompatActivity mzContext;
    MZDomainUtils domUtils;
    MZDynamicViewContainer container;
    int mode;

    public MZAttachmentsView(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils, MZDynamicViewContainer container, int mode) {
        this.mzContext = activity;
        this.fieldObj = fieldObj;
        this.domUtils = domUtils;
        this.container = container;
        this.mode = mode;
    }

    @Override
    public View getView(int idNum) throws UIException {
        TextView text = new TextView(mzContext);
        text.setId(idNum);
        int count = 0;
        if (domUtils != null) {
            JSONArray items = domUtils.getJSArrayValue(getMapModalKey(fieldObj));
            count = items != null ? items.length() : 0;
        }
        text.setText(getLabelText(fieldObj) + " (" + count + ")");
        text.setPadding(16, 16, 16, 16);
        return text;
    }
}
