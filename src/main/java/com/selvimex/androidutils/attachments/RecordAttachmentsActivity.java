package com.selvimex.androidutils.attachments;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.androidutils.R;

/**
 * Hosts a record's editable attachments (RecordAttachmentsFragment, given the extras as its
 * arguments; TITLE for the title). Leaving it hands the attachments back as the extra ATTACHMENTS (a JSON array).
 */
public class RecordAttachmentsActivity extends AppCompatActivity {

    private RecordAttachmentsFragment attachments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.content_frame);
        setContentView(frame);
        setTitle(getIntent().getStringExtra("TITLE"));
        if (savedInstanceState != null) {
            attachments = (RecordAttachmentsFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        } else {
            attachments = new RecordAttachmentsFragment();
            attachments.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, attachments).commitNow();
        }
    }

    /** The restored fragment reads its list from its arguments, so they take the edited list. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (attachments != null && attachments.getArguments() != null && attachments.attachmentsList != null)
            attachments.getArguments().putString("ATTACHMENTS", new Gson().toJson(attachments.attachmentsList));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        if (attachments.attachmentsList != null)
            setResult(RESULT_OK, new Intent().putExtra("ATTACHMENTS", new Gson().toJson(attachments.attachmentsList)));
        super.finish();
    }
}
