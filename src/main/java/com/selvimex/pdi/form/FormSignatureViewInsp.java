package com.selvimex.pdi.form;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.imageannotations.MZSignatureActivity;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.domain.form.Attachments;
import com.selvimex.domain.form.Field;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.fragment.ExpandableListFragment;
import com.selvimex.pdi.fragment.FormDefinitionFragment;


import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A signature question: Sign opens the signature screen from the form page (request 1947, which
 * hands the result back here); the drawn signature (extra imageBytes) is shown under the label,
 * uploaded and kept as the field's attachment; with no network it is kept on the device with no
 * url, for the offline form sync to upload.
 */
public class FormSignatureViewInsp extends FormWidget {

    private AppCompatActivity _activity;
    private Field _field;
    private ImageView signature;

    public FormSignatureViewInsp(List<Field> fields, Context context, String label, int index, String status) {
        super(context, label);
        _activity = (AppCompatActivity) context;
        _field = fields.get(index);
        TextView title = new TextView(context);
        title.setText(label);
        _layout.addView(title);
        signature = new ImageView(context);
        signature.setLayoutParams(new LinearLayout.LayoutParams(320, 160));
        _layout.addView(signature);
        TextView sign = new TextView(context);
        sign.setText(R.string.form_sign);
        sign.setPadding(10, 10, 10, 10);
        sign.setEnabled(FormFragment.enableOrDisableFields(context, status));
        sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormDefinitionFragment.getInstance().setCurrentSignView(FormSignatureViewInsp.this);
                FormDefinitionFragment.getInstance().startActivityForResult(new Intent(_activity, MZSignatureActivity.class), 1947);
            }
        });
        _layout.addView(sign);
        if (_field.getAttachments() != null && !_field.getAttachments().isEmpty()) {
            Attachments kept = _field.getAttachments().get(0);
            if (kept.getUrl() != null)
                Glide.with(_activity).load(CommonUtilities.getInstance().getBaseURL(_activity) + "/attachment/file?fileName="
                        + Uri.encode(kept.getName()) + "&generatedFileName=" + CommonUtilities.getInstance().getEncodedFileName(kept.getUrl())).into(signature);
            else
                Glide.with(_activity).load(new File(new BitmapManager(_activity).getAttachmentPath(_activity, kept.getName()))).into(signature);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final byte[] bytes = data != null ? data.getByteArrayExtra("imageBytes") : null;
        if (bytes == null)
            return;
        FormAttachmentsView.isOnActivityResultCalled = true;
        signature.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        if (!MainActivity.getMainActivityInstance().connectedToInternet()) {
            // with no network the signature is kept on the device under its own name with no url:
            // the offline form sync (SyncHelper) uploads such attachments
            String name = "SignatureImage_" + System.currentTimeMillis() + ".jpg";
            new BitmapManager(_activity).copyInputStreamToFile(_activity, bytes, name);
            keep(name, null);
            return;
        }
        upload(_activity, bytes, "SignatureImage", "jpg", new UploadedListener() {
            @Override
            public void onUploaded(String url) {
                keep("SignatureImage.jpg", url);
            }
        });
    }

    /** Keeps the signature as the field's attachment (url: the uploaded file's name). */
    private void keep(String name, String url) {
        Attachments attachment = new Attachments();
        attachment.setName(name);
        attachment.setUrl(url);
        List<Attachments> attachments = new ArrayList<Attachments>();
        attachments.add(attachment);
        _field.setAttachments(attachments);
        ExpandableListFragment.isEdited = true;
    }
}
