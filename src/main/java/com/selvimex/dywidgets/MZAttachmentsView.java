package com.selvimex.dywidgets;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.uimodel.MZMetaField;

/**
 * Attachment list of the record ("attachments"): shows the label and how many attachments the array under the field's
 * mapModalKey holds, as MZCommentsView does for comments. The attachments themselves are kept in the record's attachment tab.
 */
public class MZAttachmentsView extends MZCommentsView {

    public MZAttachmentsView(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils, MZDynamicViewContainer container, int mode) {
        super(activity, fieldObj, domUtils, container, mode);
    }
}
