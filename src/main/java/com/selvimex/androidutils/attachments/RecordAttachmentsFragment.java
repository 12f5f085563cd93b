package com.selvimex.androidutils.attachments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import android.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.androidutils.R;
import com.selvimex.domain.common.EntityAttachment;

import java.util.List;

/**
 * The editable attachments of a record, as its host (RecordAttachmentsActivity) was given them in
 * the extra ATTACHMENTS (a JSON array): pictures and files are added from the chooser (edited
 * when the tenant has image annotation, then uploaded), a tap shows one, a long press deletes one
 * after asking. Uploads are typed ATTACHMENT_TYPE and tied to ENTITY_NAME / ENTITY_ID. With
 * READ_ONLY the list is only shown.
 */
public class RecordAttachmentsFragment extends MZAttachmentsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (getActivity().getIntent().getBooleanExtra("READ_ONLY", false)) {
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
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                return true;
            }
        });
        return view;
    }

    @Override
    public void showAttachments() {
        String given = getActivity().getIntent().getStringExtra("ATTACHMENTS");
        if (given != null) {
            List<EntityAttachment> attachments = new Gson().fromJson(given, new TypeToken<List<EntityAttachment>>() {}.getType());
            if (attachments != null)
                attachmentsList.addAll(attachments);
        }
    }

    @Override
    public void addRequiredSBEntityDetails() {
        entityAttachmentType = getActivity().getIntent().getStringExtra("ATTACHMENT_TYPE");
        entityAttachmentEntityName = getActivity().getIntent().getStringExtra("ENTITY_NAME");
        entityId = getActivity().getIntent().getStringExtra("ENTITY_ID");
    }
}
