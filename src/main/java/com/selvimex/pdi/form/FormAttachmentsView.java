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
import com.selvimex.androidutils.attachments.AttachmentDetails;
import com.selvimex.androidutils.attachments.AttachmentListener;
import com.selvimex.androidutils.attachments.AttachmentManager;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.domain.form.Attachments;
import com.selvimex.domain.form.Field;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.fragment.ExpandableListFragment;
import com.selvimex.pdi.fragment.FormDefinitionFragment;


import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Attachments question of an inspection form: its pictures in a strip under the label and an Add
 * action that opens the attachment chooser from the form page. The picked file comes back through
 * the page's activity result (ExpandableListFragment), is uploaded and kept in the field's
 * attachments (name and the uploaded file's name as url); with no network it is kept on the device
 * with no url, for the offline form sync to upload. It also keeps the state the form pages
 * share while pictures are taken or picked.
 */
public class FormAttachmentsView extends FormWidget {

    /** Request code of the attachment chooser started from the form page. */
    public static final int REQUEST_ATTACHMENT = 1949;

    public static boolean isHidden = false;
    /** Set while the camera is open, so the network-return broadcast does not reload the page. */
    public static boolean isCameraSelected = false;
    /** Set while a picked picture comes back, so resuming the page keeps its widgets. */
    public static boolean isOnActivityResultCalled = false;
    public static boolean isRemoveAllWidgets = false;
    public static Map<Integer, LinearLayout> sectionImagesLayout = new HashMap<Integer, LinearLayout>();

    /** The question whose chooser is open; its result goes to it. */
    private static FormAttachmentsView pendingView;

    private AppCompatActivity _activity;
    private Field _field;
    private LinearLayout _images;

    public FormAttachmentsView(List<Field> fields, Context context, String label, int index, String status) {
        super(context, label);
        _activity = (AppCompatActivity) context;
        _field = fields.get(index);
        TextView title = new TextView(context);
        title.setText(label);
        _layout.addView(title);
        _images = new LinearLayout(context);
        _images.setOrientation(LinearLayout.HORIZONTAL);
        _layout.addView(_images);
        TextView add = new TextView(context);
        add.setText(R.string.form_add_attachment);
        add.setPadding(10, 10, 10, 10);
        add.setEnabled(FormFragment.enableOrDisableFields(context, status));
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingView = FormAttachmentsView.this;
                isCameraSelected = true;
                FormDefinitionFragment.getInstance().startActivityForResult(
                        AttachmentManager.getInstance().getAttachmentChooserIntent(_activity), REQUEST_ATTACHMENT);
            }
        });
        _layout.addView(add);
        FormFragment.attachmentLayout.put(index, _layout);
        FormFragment.imagesLayout.put(index, _images);
        if (_field.getAttachments() != null) {
            for (Attachments attachment : _field.getAttachments()) {
                if (attachment.getUrl() != null)
                    Glide.with(_activity).load(CommonUtilities.getInstance().getBaseURL(_activity) + "/attachment/file?fileName="
                            + Uri.encode(attachment.getName()) + "&generatedFileName="
                            + CommonUtilities.getInstance().getEncodedFileName(attachment.getUrl())).into(addImage());
                else
                    Glide.with(_activity).load(new File(new BitmapManager(_activity).getAttachmentPath(_activity, attachment.getName()))).into(addImage());
            }
        }
    }

    private ImageView addImage() {
        ImageView image = new ImageView(_activity);
        image.setLayoutParams(new LinearLayout.LayoutParams(160, 160));
        image.setPadding(4, 4, 4, 4);
        _images.addView(image);
        return image;
    }

    /** Hands a chooser's result to the question that opened it. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ATTACHMENT && pendingView != null) {
            isOnActivityResultCalled = true;
            if (resultCode == AppCompatActivity.RESULT_OK && data != null)
                pendingView.attach(data);
            pendingView = null;
        }
    }

    private void attach(Intent data) {
        AttachmentManager.getInstance().fetchAttachment(_activity, data, new AttachmentListener() {
            @Override
            public void onAttachmentFetchingStarted() {
            }

            @Override
            public void onAttachmentFetchingCompleted(final AttachmentDetails details) {
                if (details == null || details.getBytes() == null)
                    return;
                if (!MainActivity.getMainActivityInstance().connectedToInternet()) {
                    // with no network the picture is kept on the device under its name with no url:
                    // the offline form sync (SyncHelper) uploads such attachments
                    String name = details.getFileName() + "." + details.getFileExtension();
                    new BitmapManager(_activity).copyInputStreamToFile(_activity, details.getBytes(), name);
                    keep(name, null, details.getBytes());
                    return;
                }
                upload(_activity, details.getBytes(), details.getFileName(), details.getFileExtension(), new UploadedListener() {
                    @Override
                    public void onUploaded(String url) {
                        keep(details.getFileName() + "." + details.getFileExtension(), url, details.getBytes());
                    }
                });
            }
        });
    }

    /** Keeps the picture in the question's attachments (url: the uploaded file's name) and shows it. */
    private void keep(String name, String url, byte[] bytes) {
        Attachments attachment = new Attachments();
        attachment.setName(name);
        attachment.setUrl(url);
        if (_field.getAttachments() == null)
            _field.setAttachments(new ArrayList<Attachments>());
        _field.getAttachments().add(attachment);
        ExpandableListFragment.isEdited = true;
        addImage().setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }
}
