package com.selvimex.dywidgets;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

/**
 * Action button of a meta form ("action", "button"). Its text is the field's label. The screen's
 * click handler tells the buttons apart by their tags: the field itself, its actionModalKey
 * attribute (tag R.id.mzbtn) and its mapModalKey (tag R.id.mzbtn_parent_layout), the model key
 * the action fills. Disabled on view-only screens. The button stands in a layout of its own, so a
 * screen may tag that layout (the order screen's feedback tags it "submitFeedBack") while the
 * clicked button keeps its field.
 */
public class MZButton extends MZDynamicView {
    AppCompatActivity mzContext;
    MZDomainUtils domUtils;

    public MZButton(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils) {
        this.mzContext = activity;
        this.fieldObj = fieldObj;
        this.domUtils = domUtils;
    }

    @Override
    public View getView(int idNum) throws UIException {
        Button button = new Button(mzContext);
        button.setId(idNum);
        button.setText(getLabelText(fieldObj));
        button.setTag(fieldObj);
        button.setTag(R.id.mzbtn, MZDomainUtils.getValueFrmAttrs("actionModalKey", fieldObj.getAttrs()));
        button.setTag(R.id.mzbtn_parent_layout, getMapModalKey(fieldObj));
        button.setEnabled(!isReadOnly(mzContext, fieldObj));
        LinearLayout layout = new LinearLayout(mzContext);
        layout.addView(button);
        return layout;
    }

    public View getView(int idNum, View.OnClickListener clickListener) throws UIException {
        View layout = getView(idNum);
        layout.findViewById(idNum).setOnClickListener(clickListener);
        return layout;
    }
}
