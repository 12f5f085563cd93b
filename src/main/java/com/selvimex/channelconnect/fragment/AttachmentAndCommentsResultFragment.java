package com.selvimex.channelconnect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.selvimex.channelconnect.activity.GlobalAttachmentsCommentsActivity;
import com.selvimex.domain.attachmentandcomments.GlobalAttachmentAndCommentsDomain;
import com.selvimex.domain.common.EntityAttachment;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of the record's attachments held by GlobalAttachmentsCommentsActivity.
 */
public class AttachmentAndCommentsResultFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        List<String> names = new ArrayList<>();
        GlobalAttachmentAndCommentsDomain domain = GlobalAttachmentsCommentsActivity.getInstance().getGlobalAttachmentAndCommentsDomain();
        if (domain != null && domain.getAttachments() != null) {
            for (EntityAttachment attachment : domain.getAttachments()) {
                names.add(attachment.getName());
            }
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        return listView;
    }
}
