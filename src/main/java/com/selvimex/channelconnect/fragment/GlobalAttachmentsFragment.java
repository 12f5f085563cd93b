/*
 * Shows the attachments of the domain object held by the GlobalAttachmentsCommentsActivity
 * singleton. onCreateView inflates the layout, looks up its views, takes over the activity's
 * action-bar title and back arrow, reads the domain from the activity, then tries to display it.
 * Attachments are shown only if the domain has at least one attachment and the internet is
 * reachable; offline, a toast is shown instead. The attachment layout is built by AttachmentsView
 * from the activity's image map entries plus the domain's attachment list, and is added to the
 * main layout.
 */
package com.selvimex.channelconnect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.attachments.AttachmentsView;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.activity.GlobalAttachmentsCommentsActivity;
import com.selvimex.domain.attachmentandcomments.GlobalAttachmentAndCommentsDomain;

import java.util.Iterator;

public class GlobalAttachmentsFragment extends Fragment {
    LinearLayout llmainLayout;
    GlobalAttachmentAndCommentsDomain globalAttachmentAndCommentsDomain;
    private LinearLayout ll_header_reg_view_attachment_details;
    private BitmapManager bitmapManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_global_attachments, container, false);

        initializeViews(rootView);


        // The title and back arrow belong to the activity, so they are set again every time this
        // view is created.
        GlobalAttachmentsCommentsActivity.getInstance().text_actionbar_title.setText("Attachments");
        GlobalAttachmentsCommentsActivity.getInstance().text_back_arrow_img.setText(GlobalAttachmentsCommentsActivity.getInstance().getResources().getString(R.string.arrow_left8));
        // Back replaces this fragment with AttachmentAndCommentsResultFragment inside the
        // activity's content_frame_attachments_comments container.
        GlobalAttachmentsCommentsActivity.getInstance().text_back_arrow_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Fragment attachmentsFragment = new AttachmentAndCommentsResultFragment();
                NavigationHandler.getInstance().navigateToFragment(R.id.content_frame_attachments_comments,
                        getFragmentManager(), getFragmentManager().beginTransaction(), attachmentsFragment);

            }
        });


        // Must run after initializeViews and before displayAttachmentDetails, which reads this
        // field and adds views to llmainLayout.
        globalAttachmentAndCommentsDomain = GlobalAttachmentsCommentsActivity.getInstance().getGlobalAttachmentAndCommentsDomain();
        displayAttachmentDetails();

        setHasOptionsMenu(true);
        return rootView;
    }

    private void initializeViews(View rootView) {
        bitmapManager = new BitmapManager(((AppCompatActivity) getActivity()));
        llmainLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_layout);
        ll_header_reg_view_attachment_details = (LinearLayout) rootView.findViewById(R.id.ll_header_attachment_comments);

    }

    private void displayAttachmentDetails() {
        // A null domain, a null list or an empty list shows nothing and gives no toast.
        if (globalAttachmentAndCommentsDomain != null && globalAttachmentAndCommentsDomain.getAttachments() != null
                && globalAttachmentAndCommentsDomain.getAttachments().size() > 0) {

            ConnectionManager connectionManager = ConnectionManager.getInstance();
            boolean isNetworkAvailable = connectionManager.isInternetAvailable(GlobalAttachmentsCommentsActivity.getInstance());

            // Offline, only the toast appears and no attachment views are added.
            if (isNetworkAvailable) {
                displayAttachments();
            } else {
                Toast.makeText(((AppCompatActivity) getActivity()).getApplicationContext(),
                        "Please check internet connection", Toast.LENGTH_SHORT).show();
            }


        }
    }

    public void displayAttachments() {
        try {
            // With no image map on the activity, nothing is built or added.
            if (GlobalAttachmentsCommentsActivity.getInstance().getmMapImages() != null) {
                RelativeLayout relativeLayoutAttachments = null;
                AttachmentsView attachmentsView = new AttachmentsView();

                // The iterator walks the activity's image map entries; AttachmentsView consumes it
                // together with the domain's attachment list to build one RelativeLayout.
                Iterator it = GlobalAttachmentsCommentsActivity.getInstance().getmMapImages().entrySet().iterator();

                relativeLayoutAttachments = attachmentsView.getAttachmentsLayout((
                                (AppCompatActivity) getActivity()),
                        it, globalAttachmentAndCommentsDomain.getAttachments());

                // The layout is built even for an empty map but is only attached when the map
                // holds at least one entry.
                if (GlobalAttachmentsCommentsActivity.getInstance().getmMapImages().size() > 0) {
                    llmainLayout.addView(relativeLayoutAttachments);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
