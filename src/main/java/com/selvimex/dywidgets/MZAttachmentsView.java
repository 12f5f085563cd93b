package com.selvimex.dywidgets;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.attachments.RecordAttachmentsActivity;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attachment list of the record ("attachments"): shows the label and how many attachments the array under the field's
 * mapModalKey holds; a tap opens them (RecordAttachmentsActivity, request 2031) to add, view, delete and upload, and
 * the list handed back is written under mapModalKey. Uploads are typed by the field's attachmentType attribute
 * ("Attachment" without it). The field shows the error filed under its errorKey attribute, else under mapModalKey.
 */
public class MZAttachmentsView extends MZCommentsView {

    static final int REQUEST_ATTACHMENTS = 2031;
    private TextView count;

    public MZAttachmentsView(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils, MZDynamicViewContainer container, int mode) {
        super(activity, fieldObj, domUtils, container, mode);
    }

    @Override
    public View getView(int idNum) throws UIException {
        LinearLayout field = new LinearLayout(mzContext);
        field.setOrientation(LinearLayout.VERTICAL);
        count = (TextView) super.getView(idNum);
        field.addView(count);
        TextView error = new TextView(mzContext);
        field.addView(error);
        String errorKey = MZDomainUtils.getValueFrmAttrs("errorKey", fieldObj.getAttrs());
        showError(mzContext, errorKey == null ? fieldObj : errorField(errorKey), error);
        count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });
        return field;
    }

    private void open() {
        MZBaseDyActivity host = (MZBaseDyActivity) mzContext;
        JSONArray attachments = MZDomainUtils.getInstance(host.domObjJSonString).getJSArrayValue(getMapModalKey(fieldObj));
        String type = MZDomainUtils.getValueFrmAttrs("attachmentType", fieldObj.getAttrs());
        Intent intent = new Intent(mzContext, RecordAttachmentsActivity.class)
                .putExtra("TITLE", getLabelText(fieldObj))
                .putExtra("ATTACHMENTS", attachments != null ? attachments.toString() : "[]")
                .putExtra("ATTACHMENT_TYPE", type != null ? type : "Attachment")
                .putExtra("ENTITY_NAME", host.SB_NAME)
                .putExtra("ENTITY_ID", MZDomainUtils.getInstance(host.domObjJSonString).getValue("id"))
                .putExtra("READ_ONLY", isReadOnly(mzContext, fieldObj));
        host.mzAttachmentsView = this;
        mzContext.startActivityForResult(intent, REQUEST_ATTACHMENTS);
    }

    /** Writes the attachments handed back into the record and shows their count. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_ATTACHMENTS || resultCode != AppCompatActivity.RESULT_OK || data == null)
            return;
        MZBaseDyActivity host = (MZBaseDyActivity) mzContext;
        host.mzAttachmentsView = null;
        try {
            host.domObjJSonString = MZDomainUtils.getInstance(host.domObjJSonString).setValueAndRetUpdateJSONArray(
                    getMapModalKey(fieldObj), data.getStringExtra("ATTACHMENTS"), new JSONObject(host.domObjJSonString)).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        host.domUtils = domUtils = MZDomainUtils.getInstance(host.domObjJSonString);
        isDirty = true;
        count.setText(getLabelText(fieldObj) + " (" + domUtils.getJSArrayValue(getMapModalKey(fieldObj)).length() + ")");
    }

    /** A field standing for the error key: showError looks errors up by a field's model key. */
    private static MZMetaField errorField(String errorKey) {
        MZMetaField field = new MZMetaField();
        field.setMapModalKey(errorKey);
        return field;
    }
}
