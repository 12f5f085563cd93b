package com.selvimex.channelconnect.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvimex.AsyncTaskListener;
import com.selvimex.channelconnect.R;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.common.GetDetailsAsyncPost;
import com.selvimex.channelconnect.fragment.AttachmentAndCommentsResultFragment;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.attachmentandcomments.GlobalAttachmentAndCommentsDomain;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.serviceentity.ServiceEntity;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The attachments of a record (extras entityId, entityType): the record is fetched (GET
 * /serviceorder/retrieve?id=) and its attachments shown to add, view and delete
 * (AttachmentAndCommentsResultFragment); each change is saved with the record
 * (POST /serviceorder/save). The attachment screens read the record's attachments and their
 * loaded images from the running instance.
 */
public class GlobalAttachmentsCommentsActivity extends AppCompatActivity {

    private static GlobalAttachmentsCommentsActivity instance;
    public TextView text_actionbar_title;
    public TextView text_back_arrow_img;
    private GlobalAttachmentAndCommentsDomain globalAttachmentAndCommentsDomain = new GlobalAttachmentAndCommentsDomain();
    private final LinkedHashMap<String, Bitmap> mMapImages = new LinkedHashMap<>();
    private final Gson gson = new Gson();
    private JsonObject record;

    public static GlobalAttachmentsCommentsActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.content_frame_attachments_comments);
        setContentView(content);
        ActionBar actionBar = getSupportActionBar();
        View customBar = LayoutInflater.from(this).inflate(R.layout.profile_actionbar_custom, null);
        text_actionbar_title = (TextView) customBar.findViewById(R.id.text_new_reg_actionbar_title);
        text_back_arrow_img = (TextView) customBar.findViewById(R.id.text_registration_cross2_Image);
        text_actionbar_title.setText("Attachments");
        text_back_arrow_img.setText("<");
        text_back_arrow_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(customBar);
        }
        new GetDetailsAsyncPost(this, getIntent().getStringExtra("entityId"), new Bundle(), new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                if (response != null && response.getItems() != null && !response.getItems().isEmpty()) {
                    record = gson.toJsonTree(response.getItems().get(0)).getAsJsonObject();
                    ServiceEntity entity = gson.fromJson(record, ServiceEntity.class);
                    globalAttachmentAndCommentsDomain.setAttachments(entity.getAttachments());
                }
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame_attachments_comments, new AttachmentAndCommentsResultFragment()).commit();
            }

            @Override
            public void OnTaskInProgress(int percentProgress) {
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Saves the fetched record with these attachments; the saved record is kept for the next change. */
    public void saveAttachments(List<EntityAttachment> attachments) {
        if (record == null) {
            Toast.makeText(this, "Attachments not saved", Toast.LENGTH_LONG).show();
            return;
        }
        record.add("attachments", gson.toJsonTree(attachments));
        Bundle args = new Bundle();
        args.putString("URL", "/serviceorder/save");
        args.putString("postString", record.toString());
        new GenericPostDataAsyncTaskPost(this, args, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                if (response != null && response.getMeta() != null && "SUCCESS".equalsIgnoreCase(response.getMeta().getStatus())
                        && response.getItems() != null && !response.getItems().isEmpty()) {
                    record = gson.toJsonTree(response.getItems().get(0)).getAsJsonObject();
                } else {
                    Toast.makeText(GlobalAttachmentsCommentsActivity.this, "Attachments not saved", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void OnTaskInProgress(int percentProgress) {
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public GlobalAttachmentAndCommentsDomain getGlobalAttachmentAndCommentsDomain() {
        return globalAttachmentAndCommentsDomain;
    }

    public LinkedHashMap<String, Bitmap> getmMapImages() {
        return mMapImages;
    }
}
