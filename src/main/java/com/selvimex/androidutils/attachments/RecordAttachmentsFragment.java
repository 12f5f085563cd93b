package com.selvimex.androidutils.attachments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.androidutils.R;
import com.selvimex.domain.common.EntityAttachment;

import java.util.ArrayList;
import java.util.List;

/**
 * The editable attachments of a record, as given in the arguments (ATTACHMENTS, a JSON array):
 * pictures and files are added from the chooser (edited when the tenant has image annotation,
 * then uploaded), a tap shows one, a long press deletes one after asking. Uploads are typed
 * ATTACHMENT_TYPE and tied to ENTITY_NAME / ENTITY_ID. With READ_ONLY the list is only shown.
 * Subclasses may take the attachments from elsewhere (showAttachments, addRequiredSBEntityDetails)
 * and keep each change (onAttachmentsChanged).
 */
public class RecordAttachmentsFragment extends MZAttachmentsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // "No attachments" only while the list is empty
        ((ListView) view.findViewById(R.id.ea_attachments_list)).setEmptyView(view.findViewById(R.id.ll_empty));
        if (arguments().getBoolean("READ_ONLY", false)) {
            view.findViewById(R.id.ea_fab_attachment).setVisibility(View.GONE);
            return view;
        }
        ((ListView) view.findViewById(R.id.ea_attachments_list)).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View row, final int position, long id) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.delete) + " " + attachmentsList.get(position).getName() + "?")
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                attachmentsList.remove(position);
                                updateAdapter(false);
                                onAttachmentsChanged();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                return true;
            }
        });
        return view;
    }

    /** An upload lists the attachments anew (needUpdate): the list has changed. */
    @Override
    public void setAdapterToList(ArrayList<EntityAttachment> attachments, boolean needUpdate) {
        super.setAdapterToList(attachments, needUpdate);
        if (needUpdate)
            onAttachmentsChanged();
    }

    /** Called after an attachment was uploaded into attachmentsList or deleted from it. */
    protected void onAttachmentsChanged() {
    }

    @Override
    public void showAttachments() {
        String given = arguments().getString("ATTACHMENTS");
        if (given != null) {
            List<EntityAttachment> attachments = new Gson().fromJson(given, new TypeToken<List<EntityAttachment>>() {}.getType());
            if (attachments != null)
                attachmentsList.addAll(attachments);
        }
    }

    @Override
    public void addRequiredSBEntityDetails() {
        entityAttachmentType = arguments().getString("ATTACHMENT_TYPE");
        entityAttachmentEntityName = arguments().getString("ENTITY_NAME");
        entityId = arguments().getString("ENTITY_ID");
    }

    private Bundle arguments() {
        return getArguments() != null ? getArguments() : new Bundle();
    }
}
