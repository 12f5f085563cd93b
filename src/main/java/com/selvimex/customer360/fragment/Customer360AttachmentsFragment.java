/*
 * Plugs the customer into the RecordAttachmentsFragment base. showAttachments fills the inherited
 * attachmentsList from the customer's stored attachments, and addRequiredSBEntityDetails names the
 * entity the attachments belong to. onAttachmentsChanged writes the list back onto the customer
 * and posts the whole customer as JSON to be saved. Each method reads the customer through
 * Customer360ViewActivity.getInstance(), so the activity must have loaded it first. The save runs
 * on the platform thread pool, and only a failure is reported, as a long toast.
 */
package com.selvimex.customer360.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.androidutils.attachments.RecordAttachmentsFragment;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.customer360.activity.Customer360ViewActivity;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.businessentity.BusinessEntity;

/**
 * Customer 360 attachments section: the customer's attachments, to add, view and delete; each
 * change is saved with the customer (POST /businessentity/save).
 */
public class Customer360AttachmentsFragment extends RecordAttachmentsFragment {

    @Override
    public void showAttachments() {
        BusinessEntity customer = Customer360ViewActivity.getInstance().getBusinessEntityObj();
        // Appends to whatever attachmentsList already holds; nothing is cleared first.
        if (customer.getAttachments() != null)
            attachmentsList.addAll(customer.getAttachments());
    }

    @Override
    public void addRequiredSBEntityDetails() {
        BusinessEntity customer = Customer360ViewActivity.getInstance().getBusinessEntityObj();
        entityAttachmentType = "Attachment";
        entityAttachmentEntityName = "BusinessEntity";
        // A customer without an id gives a null entityId; otherwise the id becomes its string
        // form, e.g. 42 becomes "42".
        entityId = customer.getId() != null ? String.valueOf(customer.getId()) : null;
    }

    @Override
    protected void onAttachmentsChanged() {
        final Customer360ViewActivity host = Customer360ViewActivity.getInstance();
        final Gson gson = new Gson();
        // The edited list is stored on the shared customer before serialising, so the JSON sent
        // and the in-memory customer carry the same attachments.
        host.getBusinessEntityObj().setAttachments(attachmentsList);
        Bundle args = new Bundle();
        args.putString("URL", "/businessentity/save");
        // The whole customer, not only its attachments, is serialised and posted.
        args.putString("postString", gson.toJson(host.getBusinessEntityObj()));
        // The toast uses host, the activity captured before the request, because the callback runs
        // later. The task is started on AsyncTask.THREAD_POOL_EXECUTOR.
        new GenericPostDataAsyncTaskPost((AppCompatActivity) getActivity(), args, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                // Anything but a meta status equal to "SUCCESS" (ignoring case) counts as failure.
                // A null response, missing meta or a status such as "ERROR" all show the toast,
                // while success stays silent.
                if (response == null || response.getMeta() == null || !"SUCCESS".equalsIgnoreCase(response.getMeta().getStatus()))
                    Toast.makeText(host, "Attachments not saved", Toast.LENGTH_LONG).show();
            }

            @Override
            public void OnTaskInProgress(int percentProgress) {
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
