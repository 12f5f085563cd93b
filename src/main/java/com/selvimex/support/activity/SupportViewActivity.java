/*
 * Builds its layout in code as one vertical column and starts the retrieve task on the shared
 * thread pool. When a successful answer with at least one item arrives, it converts the first item
 * to a ServiceEntity and publishes it to the SupportProductDetails singleton for the other support
 * screens. It then fills the column with one TextView per field. Any other answer leaves the
 * screen empty.
 */
package com.selvimex.support.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.serviceentity.ServiceEntityRequest;
import com.selvimex.support.asynctaskpost.SupportRequestedIdAsynchTaskPost;
import com.selvimex.support.domainhandler.SupportProductDetails;

/**
 * Shows one support request read-only (extra "supViewBundle" with "supportNumber", the record
 * id): the request is retrieved, kept in SupportProductDetails and its number, status, category,
 * customer and complaint are listed.
 */
public class SupportViewActivity extends AppCompatActivity {

    /**
     * The column that show() clears and refills; it is created in onCreate before any answer can
     * arrive.
     */
    private LinearLayout fields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fields = new LinearLayout(this);
        fields.setOrientation(LinearLayout.VERTICAL);
        setContentView(fields);
        Bundle supViewBundle = getIntent().getBundleExtra("supViewBundle");
        Bundle args = new Bundle();
        // A missing supViewBundle extra sends a null id instead of failing here.
        args.putString("id", supViewBundle != null ? supViewBundle.getString("supportNumber") : null);
        new SupportRequestedIdAsynchTaskPost(this, args, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int progress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                // All checks must pass; a failed status, missing meta or empty items list shows
                // nothing and leaves the stored entity unchanged.
                if (response != null && response.getMeta() != null && "SUCCESS".equalsIgnoreCase(response.getMeta().getStatus())
                        && response.getItems() != null && response.getItems().size() > 0) {
                    // The item comes back as a generic object, so it is serialised to JSON and
                    // parsed again as a ServiceEntity.
                    ServiceEntity entity = new Gson().fromJson(new Gson().toJson(response.getItems().get(0)), ServiceEntity.class);
                    // Stored before display so SupportActionHandler's part checks work on this
                    // record.
                    SupportProductDetails.getInstance().setServiceEntity(entity);
                    show(entity);
                }
            }
        }).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }

    private void show(ServiceEntity entity) {
        // Cleared first, so a repeated answer replaces the rows instead of appending.
        fields.removeAllViews();
        // Only the first service request supplies the complaint text.
        ServiceEntityRequest request = entity.getServiceRequests() != null && entity.getServiceRequests().size() > 0
                ? entity.getServiceRequests().get(0) : null;
        // Fixed order: code, status, category, requester name, complaint. A null field becomes an
        // empty row, so each value keeps its position.
        String[] lines = {entity.getEntityCode(), entity.getEntityStatus(), entity.getEntityCategory(),
                entity.getRequester() != null ? entity.getRequester().getName() : null,
                request != null ? request.getComplaintDescription() : null};
        for (String line : lines) {
            TextView text = new TextView(this);
            text.setText(line != null ? line : "");
            fields.addView(text);
        }
    }
}
