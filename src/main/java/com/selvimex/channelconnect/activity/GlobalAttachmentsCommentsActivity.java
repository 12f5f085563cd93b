package com.selvimex.channelconnect.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.channelconnect.R;
import com.selvimex.common.GetDetailsAsyncPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.attachmentandcomments.GlobalAttachmentAndCommentsDomain;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.serviceentity.ServiceEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The attachments of a record (extras entityId, entityType): the record is fetched (GET
 * /serviceorder/retrieve?id=) and its attachments listed by name. The attachment screens read the
 * record's attachments and their loaded images from the running instance.
 */
public class GlobalAttachmentsCommentsActivity extends AppCompatActivity {

    private static GlobalAttachmentsCommentsActivity instance;
    public TextView text_actionbar_title;
    public TextView text_back_arrow_img;
    private GlobalAttachmentAndCommentsDomain globalAttachmentAndCommentsDomain = new GlobalAttachmentAndCommentsDomain();
    private final LinkedHashMap<String, Bitmap> mMapImages = new LinkedHashMap<>();

    public static GlobalAttachmentsCommentsActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        final ListView attachmentsList = new ListView(this);
        setContentView(attachmentsList);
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
                List<String> names = new ArrayList<>();
                if (response != null && response.getItems() != null && !response.getItems().isEmpty()) {
                    Gson gson = new Gson();
                    ServiceEntity entity = gson.fromJson(gson.toJson(response.getItems().get(0)), ServiceEntity.class);
                    globalAttachmentAndCommentsDomain.setAttachments(entity.getAttachments());
                    if (entity.getAttachments() != null) {
                        for (EntityAttachment attachment : entity.getAttachments()) {
                            names.add(attachment.getName());
                        }
                    }
                }
                attachmentsList.setAdapter(new ArrayAdapter<>(GlobalAttachmentsCommentsActivity.this, android.R.layout.simple_list_item_1, names));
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
