/*
 * Builds and sends an email activity for one entity from a compose screen hosted in
 * EntityActivity, and takes over that activity's action bar icons for sending and attaching. On
 * creation it reads the fragment arguments, fills the priority spinner and asks the server for the
 * entity's email templates. A template picked later has its recipients, subject and body loaded
 * into the editors. Picked, captured or edited files pass through onActivityResult to a fetch and
 * then uploadAttachment, which appends each uploaded file to the shared attachments list and
 * redraws the list view. Sending runs validateEmail, then serializes an EntityActivity carrying a
 * Notification and posts it through EntityActivityHandler; extras and entityActivityProperties
 * must be set in onCreateView first, because the network methods read their ids and service URLs
 * from them.
 */
package com.selvimex.entityactivity.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.FileManager.FileUtils;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.attachments.AttachmentDetails;
import com.selvimex.androidutils.attachments.AttachmentFullScreenActivity;
import com.selvimex.androidutils.attachments.AttachmentListener;
import com.selvimex.androidutils.attachments.AttachmentManager;
import com.selvimex.androidutils.catalogs.CatalogAdapter;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.bitmapmanager.BitmapUploadListener;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.common.EntityComment;
import com.selvimex.domain.form.MZUploadFile;
import com.selvimex.domain.notification.Notification;
import com.selvimex.domain.notification.NotificationDefinition;
import com.selvimex.entityactivity.EntityActivityHandler;
import com.selvimex.entityactivity.activity.EmailTemplatesActivity;
import com.selvimex.entityactivity.activity.EntityActivity;
import com.selvimex.entityactivity.adapter.EntityActivityAttachmentsListAdapter;
import com.selvimex.entityactivity.common.EntityActivityUtils;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.widget.MZVerticalListView;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class EANewEmailFragment extends Fragment {
    LinearLayout ll_email_templates;
    TextView txt_activity_email_to;
    TextView txt_activity_email_sub;
    TextView txt_activity_email_template_icon;
    TextView txt_activity_email_templates;
    EditText edt_activity_email_to;
    EditText edt_activity_email_subject;
    EditText edt_activity_email_compose;
    Typeface typeface_images;
    String entityTypeId;
    Properties entityActivityProperties;
    /**
     * Template codes from the notification list, parallel to strArrayTemplatesIds: the code and id
     * at the same index belong to one template. Both stay null until retrieveAllEmailNotifications
     * gets a response.
     */
    ArrayList<String> strArrayTemplates;
    ArrayList<String> strArrayTemplatesIds;
    List<Notification> notificationsList;
    Bundle extras;
    MZVerticalListView mz_vertical_list_view_email;
    private EntityActivityAttachmentsListAdapter attachmentsListAdapter;
    public BitmapManager bitmapManager;
    List<EntityAttachment> attachments;
    /**
     * Counts fetch callbacks completed during one multi-file pick and is reset at the start of
     * each pick; fetches past 25 are refused rather than uploaded.
     */
    int countAttachment = 0;
    /**
     * Set by a fetch callback when a file is over the size limit; the multi-pick loop checks it
     * after each item to stop early.
     */
    boolean isLimitReached = false;
    boolean isEmailReplay = false;
    private LinearLayout commentsLayout;
    private EditText et_comments;
    private LinearLayout spinnerLayout;
    private Spinner prioritySpinner;
    private CheckBox notifyCheckBox;
    /**
     * Read from the IS_FROM_CART argument; when true, the comment, priority and notify controls
     * are shown and their values go into the posted activity.
     */
    private boolean isFromCart;
    private CheckBox entityAsAttach;

    /**
     * Priority catalog entries behind the spinner. Spinner positions index straight into this
     * list, so the send handler reads the chosen entry code from it by the selected position.
     */
    ArrayList<CatalogEntryCaches> colorCatalogEntryCaches = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ea_new_email, container, false);
        // Icon font loaded from the host activity's assets; it is only applied to the template
        // icon text view, which draws its glyph from this font.
        typeface_images = Typeface.createFromAsset(EntityActivity.getInstance().getAssets(),
                "fonts/ccmize.ttf");

        ll_email_templates=(LinearLayout)view.findViewById(R.id.ll_email_templates);
        commentsLayout = (LinearLayout) view.findViewById(R.id.ll_activity_email_comments);
        spinnerLayout = (LinearLayout) view.findViewById(R.id.ll_activity_email_priority);
        prioritySpinner =(Spinner) view.findViewById(R.id.spnr_activity_email_compose);
        et_comments =(EditText) view.findViewById(R.id.et_activity_email_comments);
        notifyCheckBox =(CheckBox) view.findViewById(R.id.cb_activity_email_compose);
        entityAsAttach =(CheckBox) view.findViewById(R.id.ea_email_entity_as_attch);
        mz_vertical_list_view_email = (MZVerticalListView)view.findViewById(R.id.mz_vertical_list_view_email);
        // Expanded mode is set before any adapter exists; the adapter is attached later by
        // setAdapterToListView after each upload.
        mz_vertical_list_view_email.setExpanded(true);
        mz_vertical_list_view_email.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // The tapped row's position indexes the adapter's attachment list inside
                // openAttachment.
                openAttachment(index, arg1.getTag(R.id.iv_attachment_thumbnail));
            }
        });
        // Must exist before retrieveAllEmailNotifications runs, because its response appends to
        // this list rather than replacing it.
        notificationsList=new ArrayList<>();
        // Service properties supply the URLs under the keys
        // entityActivity_email_retrieveAllNotifications and entityActivity_retrieve_notification;
        // if either key is missing, the matching request is skipped.
        entityActivityProperties= CommonUtilities.getInstance().getServiceProperties(EntityActivity.getInstance(),"entityActivity_services.properties");
        bitmapManager = new BitmapManager(EntityActivity.getInstance());
        // Starts empty; each successful upload appends one EntityAttachment, and the list is
        // posted with the email only when it is non-empty.
        attachments = new ArrayList<>();

        txt_activity_email_to = (TextView)view.findViewById(R.id.txt_activity_email_to);
        txt_activity_email_sub= (TextView)view.findViewById(R.id.txt_activity_email_sub);
        txt_activity_email_template_icon= (TextView)view.findViewById(R.id.txt_activity_email_template_icon);
        txt_activity_email_templates= (TextView)view.findViewById(R.id.txt_activity_email_templates);
        edt_activity_email_to = (EditText)view.findViewById(R.id.edt_activity_email_to);
        edt_activity_email_subject= (EditText)view.findViewById(R.id.edt_activity_email_subject);
        edt_activity_email_compose= (EditText) view.findViewById(R.id.edt_activity_email_compose);
        txt_activity_email_template_icon.setTypeface(typeface_images);
        // Kept for later use: sending needs entityCode, entityId and entityType, and both template
        // requests need entityId and entityType.
        extras=getArguments();

        if(getArguments()!=null){
            entityTypeId=getArguments().getString("activityTypeId");
            // Bundle.getBoolean returns false for a missing key, so these flags are off unless the
            // caller sets them.
            isFromCart=getArguments().getBoolean("IS_FROM_CART");
            if(isFromCart){
                // The cart-only controls are made visible only here; otherwise they keep whatever
                // visibility the layout gives them.
                spinnerLayout.setVisibility(View.VISIBLE);
                notifyCheckBox.setVisibility(View.VISIBLE);
                commentsLayout.setVisibility(View.VISIBLE);
            }
            isEmailReplay=getArguments().getBoolean("IS_EMAIL_REPLY");
            // Callers can hide the template row entirely; it is also hidden later when the
            // template request returns nothing.
            if(getArguments().getBoolean("IS_HIDE_EMAIL_TEMPLATES")){
                ll_email_templates.setVisibility(View.GONE);
            }
        }

        ll_email_templates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until the template request has produced at least one code, so
                // an early tap or an empty template list does nothing.
                if(strArrayTemplates!=null && strArrayTemplates.size()>0){
                    Intent intent = new Intent(EntityActivity.getInstance(), EmailTemplatesActivity.class);
                    intent.putExtra("TEMPLATES_LIST",strArrayTemplates);
                    intent.putExtra("TEMPLATES_IDS_LIST",strArrayTemplatesIds);
                    // The chosen template returns through onActivityResult under the same request
                    // code, carrying ACTIVITY_EMAIL_TEMPLATE_CODE and ACTIVITY_EMAIL_TEMPLATE_ID.
                    startActivityForResult(intent, Constants.ACTIVITY_REQ_CODE_EMAIL_TEMPLATES);
                    EntityActivity.getInstance().overridePendingTransition(R.anim.slide_from_right,R.anim.utils_slide_in_left);
                }
            }
        });

        // Filled before the template request is started, so colorCatalogEntryCaches is ready
        // before any send can read it.
        setPrioritySpinnerAdapter();

        // The title and back arrow belong to the host activity, so this fragment rewires them each
        // time its view is created.
        EntityActivity.getInstance().text_actionbar_title.setText("Email");
        EntityActivity.getInstance().text_back_arrow_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EntityActivity.getInstance().onBackPressed();
            }
        });
        // Needed so onCreateOptionsMenu is called; that is where the send and attach icons get
        // their listeners.
        setHasOptionsMenu(true);
        // Runs asynchronously; the templates row works only after the response fills
        // strArrayTemplates.
        retrieveAllEmailNotifications();

        return view;
    }

    /**
     * Loads the ActivityPriority catalog from the local database and uses only the entries of the
     * first catalog item. The list is then passed through addEmptyValues and replaced by its
     * result, so the adapter and the send handler read the same list. The spinner starts at the
     * position getDefaultCatalogPosition returns. Any exception is printed and swallowed, which
     * can leave the spinner without an adapter.
     */
    private void setPrioritySpinnerAdapter() {
        try{
            colorCatalogEntryCaches=new ArrayList<>();
            List<CatalogItem> priorityList= CatalogUtils.getInstance().getCatalogsFromDB("ActivityPriority",(AppCompatActivity) getActivity());

            // A null or empty catalog result leaves the list empty before addEmptyValues is
            // applied.
            if(priorityList!=null && priorityList.size()!=0)
                colorCatalogEntryCaches.addAll(priorityList.get(0).getCatalogEntryCaches());

            colorCatalogEntryCaches=CatalogUtils.getInstance().addEmptyValues(colorCatalogEntryCaches);

            CatalogAdapter catalogAdapter = new CatalogAdapter((AppCompatActivity)getActivity(), colorCatalogEntryCaches);
            prioritySpinner.setAdapter(catalogAdapter);
            prioritySpinner.setSelection(CatalogUtils.getInstance().getDefaultCatalogPosition(colorCatalogEntryCaches));

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Opens the full-screen viewer with the whole attachment list serialized as JSON, plus the
     * tapped item's URL as SELECTED_IMAGE when that URL is non-null. It does nothing until an
     * upload has created the adapter.
     */
    private void openAttachment(int position, Object tag) {

        if(attachmentsListAdapter!=null && attachmentsListAdapter.getAttachmentList()!=null){
            Bundle bundle = new Bundle();
            bundle.putString("ENTITY_ATTACHMENT", new Gson().toJson(attachmentsListAdapter.getAttachmentList()) );
            if(attachmentsListAdapter.getAttachmentList().get(position).getUrl()!=null){
                bundle.putString("SELECTED_IMAGE", attachmentsListAdapter.getAttachmentList().get(position).getUrl());
            }
            Intent intent = new Intent((AppCompatActivity)getActivity(), AttachmentFullScreenActivity.class);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Takes over two host icons: txt_attachment_icon is given the send glyph and sends the email,
     * and txt_filter_icon is given the attachments glyph and opens the file chooser. Go by these
     * listeners, not by the icon names.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        EntityActivity.getInstance().txt_attachment_icon.setVisibility(View.VISIBLE);
        EntityActivity.getInstance().txt_filter_icon.setVisibility(View.VISIBLE);
        EntityActivity.getInstance().txt_attachment_icon.setText(EntityActivity.getInstance().getResources().getString(R.string.icon_email_send));
        EntityActivity.getInstance().txt_filter_icon.setText(EntityActivity.getInstance().getResources().getString(R.string.icon_attachments));
        EntityActivity.getInstance().txt_attachment_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // validateEmail shows its own toast or dialog on failure, so a failed check simply
                // ends the tap here.
                if(validateEmail()){
                    // Clears the filter and search state held by EntityActivityUtils before the
                    // save is posted.
                    EntityActivityUtils.getInstance().setSelctedFilters(null);
                    EntityActivityUtils.getInstance().setSearchCriteria(null);

                    // prepare post string
                    if(extras!=null && extras.getString("entityCode")!=null && extras.getString("entityId")!=null && extras.getString("entityType")!=null){

                        com.selvimex.domain.common.EntityActivity entityActivity = new com.selvimex.domain.common.EntityActivity();
                        entityActivity.setEntityType(extras.getString("entityType"));
                        // entityId must be a decimal string; Long.parseLong throws
                        // NumberFormatException otherwise, and nothing in this handler catches it.
                        entityActivity.setEntityId(Long.parseLong(extras.getString("entityId")));
                        entityActivity.setEntityCode(extras.getString("entityCode"));
                        entityActivity.setEntityStatus(extras.getString("entityStatus"));

                        // The cart branch adds exactly one comment, a Y or N notify flag taken
                        // from the checkbox, and a priority taken from the spinner.
                        if(isFromCart){
                            List<EntityComment> comments=new ArrayList<>();
                            EntityComment entityComment=new EntityComment();
                            // A group name of "company", in any case, makes the comment Internal;
                            // every other group makes it External.
                            if(CommonUtilities.getInstance().getGroupName((AppCompatActivity)getActivity()).equalsIgnoreCase("company")){
                                entityComment.setCommentType("Internal");
                            }else{
                                entityComment.setCommentType("External");
                            }
                            entityComment.setComments(et_comments.getText().toString());
                            comments.add(entityComment);
                            entityActivity.setComments(comments);
                            if(notifyCheckBox.isChecked()){
                                entityActivity.setNotify("Y");
                            }else {
                                entityActivity.setNotify("N");
                            }
                            // The priority is the entry code at the selected position, converted
                            // with String.valueOf; for example, selecting position 2 sends
                            // colorCatalogEntryCaches.get(2).getEntryCode().
                            if(prioritySpinner!=null && prioritySpinner.getSelectedItemPosition()!=-1 && colorCatalogEntryCaches!=null){
                                entityActivity.setPriority(String.valueOf(colorCatalogEntryCaches.get(prioritySpinner.getSelectedItemPosition()).getEntryCode()));
                            }
                        }

                        // The activityTypeId argument becomes the activity's own id; when it is
                        // absent the id stays unset.
                        if(entityTypeId!=null) {
                            entityActivity.setId(Long.parseLong(entityTypeId));
                        }
                        entityActivity.setType("Email");
                        entityActivity.setSubType("External");
                        // Outside the cart flow, notify is always Y; inside it, the checkbox value
                        // set above is kept.
                        if(!isFromCart) entityActivity.setNotify("Y");


                        Notification notification=new Notification();
                        notification.setType("E-mail");

                        if(entityAsAttach!=null && entityAsAttach.isChecked()){
                            notification.setEntityAsAttachment("Y");
                        }else {
                            notification.setEntityAsAttachment("N");
                        }
                        // The recipient text is sent exactly as typed, with its commas or
                        // semicolons. The split done in validateEmail is used only for checking.
                        notification.setNotificationTo(edt_activity_email_to.getText().toString());

                        // With no uploads, setAttachments is never called, so the notification's
                        // attachments stay at their default.
                        if(attachments!=null && attachments.size()>0)
                            notification.setAttachments(attachments);

                        List<NotificationDefinition> notificationDefinitions=new ArrayList<>();
                        NotificationDefinition notificationDefinition=new NotificationDefinition();
                        // Body and subject are passed through getEncodedJson before the whole
                        // object is serialized with Gson.
                        notificationDefinition.setBody(CommonUtilities.getInstance().getEncodedJson(edt_activity_email_compose.getText().toString()));
                        notificationDefinition.setSubject(CommonUtilities.getInstance().getEncodedJson(edt_activity_email_subject.getText().toString()));

                        notificationDefinitions.add(notificationDefinition);
                        notification.setDefns(notificationDefinitions);

                        entityActivity.setNotification(notification);

                        String postString=new Gson().toJson(entityActivity);

                        Bundle bundle = new Bundle();
                        bundle.putString("postString", postString);

                        AsyncTaskListener listener = new AsyncTaskListener() {
                            @Override
                            public void OnTaskStarted() {

                            }
                            @Override
                            public void OnTaskInProgress(int progress) {
                            }
                            @Override
                            public void OnTaskCompleted(MizeResponse mizeResponse) {
                                System.out.println("dev----save---"+mizeResponse);
                                if(mizeResponse!=null && mizeResponse.getItems()!=null &&
                                        mizeResponse.getMeta()!=null && mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
                                    CommonUtilities.getInstance().showDialog((AppCompatActivity)getActivity(), null,
                                            "Info", "Email sent Successfully", "Ok");
                                    edt_activity_email_subject.setText("");
                                    edt_activity_email_to.setText("");
                                    edt_activity_email_compose.setText("");
                                    attachments=new ArrayList<>();
                                    attachmentsListAdapter = new EntityActivityAttachmentsListAdapter((AppCompatActivity)getActivity(), new ArrayList<EntityAttachment>(), true);
                                    EntityActivity.getInstance().onBackPressed();

                                }else if(mizeResponse != null && mizeResponse.getMeta()!=null) {
                                    EntityActivity.getInstance().handleFailureData(mizeResponse.getMeta());
                                }
                            }
                        };
                        // saveEntityActivity reads the serialized activity from the bundle key
                        // postString.
                        EntityActivityHandler.getInstance().saveEntityActivity((AppCompatActivity)getActivity(), bundle, listener, false);
                    }
                }
            }
        });

        EntityActivity.getInstance().txt_filter_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPickPhoto();
            }
        });

    }

    private boolean validateEmail() {
        boolean emailValid = false, subjectValid = false;
        String emailobjects =edt_activity_email_to.getText().toString();
        String[] emailarray = null;
        // Blank or whitespace-only text leaves emailarray null; the branch below then fails on the
        // trimmed length and shows the recipient dialog.
        if(emailobjects != null && !emailobjects.trim().isEmpty()){
            boolean hasComma = emailobjects.contains(",");
            boolean hasSemicolon = emailobjects.contains(";");
            if(!hasComma && !hasSemicolon){
                emailarray = new String[1];
                emailarray[0] = emailobjects;
            }else{
                if(hasSemicolon){
                    emailobjects = emailobjects.replaceAll(";", ",");
                }
                if(emailobjects.contains(",")){
                    emailarray = emailobjects.split(",");
                }
            }
        }
        // Replacing ";" with "," keeps the length unchanged, so this emptiness test gives the same
        // answer as on the typed text.
        if (!emailobjects.isEmpty() && edt_activity_email_to.getText().toString().trim().length() > 0) {
            String to = null;
            if (!edt_activity_email_subject.getText().toString().isEmpty() && edt_activity_email_subject.getText().toString().trim().length() > 0) {
                subjectValid=true;
            } else {
                // A missing subject shows a toast here, and nothing is sent.
                Toast.makeText(EntityActivity.getInstance(), R.string.EMAIL_SUBJECT_FAILED, Toast.LENGTH_LONG).show();
                subjectValid=false;
            }
            if(emailarray!=null && emailarray.length>0){
                boolean validEmails = false;
                for (int i=0; i<emailarray.length; i++){
                    if(emailarray[i]!=null && !emailarray[i].trim().isEmpty()){
                        if(CommonUtilities.getInstance().validEmail(emailarray[i])){
                            validEmails = true;
                        }else{
                            validEmails = false;
                            to = emailarray[i];
                            break;
                        }
                    }
                }
                if(validEmails){
                    emailValid = true;
                }else{
                    emailValid = false;
                }
            }
            if(!emailValid){

                CommonUtilities.getInstance().showDialog(EntityActivity.getInstance(), null,
                        EntityActivity.getInstance().getString(R.string.PF_INFO),//title
                        EntityActivity.getInstance().getResources().getString(R.string.EMAIL_TO_FAILED),//message
                        EntityActivity.getInstance().getString(R.string.PF_OK));//okBtntext
            }
        } else {
            CommonUtilities.getInstance().showDialog(EntityActivity.getInstance(), null,
                    EntityActivity.getInstance().getString(R.string.PF_INFO),//title
                    EntityActivity.getInstance().getResources().getString(R.string.EMAIL_TO_FAILED),//message
                    EntityActivity.getInstance().getString(R.string.PF_OK));//okBtntext
        }
        return emailValid && subjectValid;
    }



    private void goToPickPhoto() {
        // Request code 0 is the value onActivityResult treats as the attachment chooser result.
        startActivityForResult(AttachmentManager.getInstance().getAttachmentChooserIntent(EntityActivity.getInstance()), 0);
    }

    /**
     * Handles three separate results in turn: a template choice, the attachment chooser (request
     * code 0), and the image editor. An Exception prints its message and shows the upload failure
     * toast, and an OutOfMemoryError is only printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try{
            // Both template extras must be present; the code and id are passed on together because
            // the template request needs both.
            if (requestCode == Constants.ACTIVITY_REQ_CODE_EMAIL_TEMPLATES && resultCode == Activity.RESULT_OK &&
                    data!=null && data.hasExtra("ACTIVITY_EMAIL_TEMPLATE_CODE") &&
                    data.hasExtra("ACTIVITY_EMAIL_TEMPLATE_ID")) {
                retrieveSelectedTemplateData(data.getStringExtra("ACTIVITY_EMAIL_TEMPLATE_CODE"),
                        data.getStringExtra("ACTIVITY_EMAIL_TEMPLATE_ID"));
            }
            if (requestCode == 0) {
                if (resultCode == Activity.RESULT_OK) {
                    // When image annotation is enabled, a single picked image goes to the editor
                    // first and is uploaded only after the edit returns; otherwise files are
                    // fetched and uploaded directly.
                    boolean imageAnnotationFeatureEnabled = AccessControlManager.getInstance().isFeatureIncluded(EntityActivity.getInstance(), "FEATURE_IMAGE_ANNOTATION");

                    if ((data != null && data.getData() != null) || (data != null && data.getClipData() != null)) {
                        // Multi-select result: counters reset here so each pick gets its own
                        // 25-file allowance and size-stop flag.
                        if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                            countAttachment = 0;
                            isLimitReached = false;
                            for (int i = 0; i < data.getClipData().getItemCount(); i++) {

                                // Only the extension is derived here.
                                String extension = FileUtils.getFileExtension(EntityActivity.getInstance(), data.getClipData().getItemAt(0).getUri());
                                // The editor is used only when exactly one item was picked, the
                                // annotation feature is on, and the extension is png, jpg, jpeg,
                                // gif or bmp, in any case. Otherwise each item i is fetched on its
                                // own.
                                if (data.getClipData().getItemCount() == 1 && extension != null && imageAnnotationFeatureEnabled && (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("gif") || extension.equalsIgnoreCase("bmp"))) {
                                    File actualfile = FileUtils.getFile(EntityActivity.getInstance(), data.getClipData().getItemAt(0).getUri());
                                    // The editor input is a file URI when FileUtils resolves a
                                    // local file, and falls back to the original content URI
                                    // string when it does not.
                                    String uri = (actualfile == null ? data.getClipData().getItemAt(0).getUri().toString() : Uri.fromFile(actualfile).toString());
                                    // createImageFile supplies a new destination file; the editor
                                    // is told to write its output there.
                                    String filepath = Uri.fromFile(FileUtils.createImageFile(EntityActivity.getInstance())).toString();
                                    startEditImageActivity(uri, filepath, Constants.ACTIVITY_REQ_CODE_IMAGE_EDIT);
                                } else {
                                    AttachmentManager.getInstance().fetchAttachment(EntityActivity.getInstance(), data.getClipData().getItemAt(i).getUri(), new AttachmentListener() {
                                        @Override
                                        public void onAttachmentFetchingStarted() {

                                        }

                                        @Override
                                        public void onAttachmentFetchingCompleted(AttachmentDetails details) {
                                            countAttachment++;
                                            // Counts completed fetches, so with 27 picked files
                                            // the 26th and 27th callbacks show the limit dialog
                                            // instead of uploading. Files of 50.0 or more, in the
                                            // units getFileSize reports, get the size warning and
                                            // set isLimitReached.
                                            if (countAttachment <= 25) {
                                                if (details.getFileSize() < 50.0F) {
                                                    uploadAttachment(details.getFile_path(), details.getBytes(), details.getFileName(), details.getFileExtension());
                                                } else {
                                                    Utils.getInstance().showAttachmentSizeWarning(EntityActivity.getInstance(), details.getFileSize());
                                                    isLimitReached = true;
                                                }
                                            } else {
                                                CommonUtilities.getInstance().showDialog(EntityActivity.getInstance(), null,
                                                        EntityActivity.getInstance().getString(R.string.REGISTRATION_INFO),//title
                                                        EntityActivity.getInstance().getResources().getString(R.string.MAX_ATTACH_LIMIT_MSG)
                                                                + "25" + EntityActivity.getInstance().getResources().getString(R.string.ATTACHMENTS),//message
                                                        EntityActivity.getInstance().getString(R.string.REGISTRATION_OK));//okBtntext
                                            }
                                        }
                                    });
                                }
                                // The loop stops early only if a fetch callback has already set
                                // the flag by the time this check runs.
                                if (isLimitReached) {
                                    break;
                                }
                            }

                        } else if((data != null && data.getData() != null)){
                            try {
                                String extension = FileUtils.getFileExtension(EntityActivity.getInstance(), data.getData());
                                if (imageAnnotationFeatureEnabled && extension != null && (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("gif") || extension.equalsIgnoreCase("bmp"))) {
                                    File actualfile = FileUtils.getFile(EntityActivity.getInstance(), data.getData());
                                    String uri = (actualfile == null ? data.getData().toString() : Uri.fromFile(actualfile).toString());
                                    String filepath = Uri.fromFile(FileUtils.createImageFile(EntityActivity.getInstance())).toString();
                                    startEditImageActivity(uri, filepath, Constants.ACTIVITY_REQ_CODE_IMAGE_EDIT);
                                } else {
                                    AttachmentManager.getInstance().fetchAttachment(EntityActivity.getInstance(), data, new AttachmentListener() {
                                        @Override
                                        public void onAttachmentFetchingStarted() {

                                        }

                                        @Override
                                        public void onAttachmentFetchingCompleted(AttachmentDetails details) {

                                            // The single-file path has no 25-file count; only the
                                            // size limit applies.
                                            if (details.getFileSize() < 50.0F) {
                                                uploadAttachment(details.getFile_path(), details.getBytes(), details.getFileName(), details.getFileExtension());
                                            } else {
                                                Utils.getInstance().showAttachmentSizeWarning(EntityActivity.getInstance(), details.getFileSize());
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (AttachmentManager.getInstance().getImageFile() != null && AttachmentManager.getInstance().getImageFile().exists()) {
                        try{
                            if(imageAnnotationFeatureEnabled) {
                                String uri = AttachmentManager.getInstance().getMakePhotoUri().toString();
                                String filepath = Uri.fromFile(FileUtils.createImageFile((AppCompatActivity) getActivity())).toString();
                                startEditImageActivity(uri, filepath, Constants.ACTIVITY_REQ_CODE_IMAGE_EDIT);
                            }else
                                fetchAttachment(AttachmentManager.getInstance().getMakePhotoUri());
                        }catch (Exception e){
                            // Any failure while setting up the editor falls back to uploading the
                            // captured photo as it is.
                            fetchAttachment(AttachmentManager.getInstance().getMakePhotoUri());
                        }
                    } else if (AttachmentManager.getInstance().getVideoFile() != null && AttachmentManager.getInstance().getVideoFile().exists()) {
                        fetchAttachment(Uri.fromFile(AttachmentManager.getInstance().getVideoFile()));
                    }
                }
            }
            // Editor result: the edited image's path comes back in extra_output and goes through
            // the same fetch and size check before upload. resultCode is not consulted here.
            if (requestCode == Constants.ACTIVITY_REQ_CODE_IMAGE_EDIT && data != null && data.getStringExtra("extra_output") != null) {
                AttachmentManager.getInstance().fetchAttachment(EntityActivity.getInstance(), Uri.parse(data.getStringExtra("extra_output")), new AttachmentListener() {
                    @Override
                    public void onAttachmentFetchingStarted() {

                    }

                    @Override
                    public void onAttachmentFetchingCompleted(AttachmentDetails details) {
                        if (details.getFileSize() < 50.0F) {
                            uploadAttachment(details.getFile_path(), details.getBytes(), details.getFileName(), details.getFileExtension());
                        } else {
                            Utils.getInstance().showAttachmentSizeWarning(EntityActivity.getInstance(), details.getFileSize());
                        }
                    }
                });
            }
        }catch (Exception e){System.out.println("exception in adding photo: "+e.getMessage());
            Toast.makeText(EntityActivity.getInstance(), R.string.FILE_UPLOAD_FAILURE_MSG, Toast.LENGTH_LONG).show();
        }catch (OutOfMemoryError outOfMemoryError){
            outOfMemoryError.printStackTrace();
        }
    }

    /**
     * Used by the camera and video paths: fetches the URI through AttachmentManager and uploads it
     * if it is under the 50.0 size limit, otherwise shows the size warning.
     */
    private void fetchAttachment(Uri uri) {
        AttachmentManager.getInstance().fetchAttachment((AppCompatActivity)getActivity(), uri, new AttachmentListener() {
            @Override
            public void onAttachmentFetchingStarted() {

            }

            @Override
            public void onAttachmentFetchingCompleted(AttachmentDetails details) {
                if (details.getFileSize() < 50.0F) {
                    uploadAttachment(details.getFile_path(), details.getBytes(), details.getFileName(), details.getFileExtension());
                } else {
                    Utils.getInstance().showAttachmentSizeWarning((AppCompatActivity) getActivity(), details.getFileSize());
                }
            }
        });
    }

    /**
     * Uploads the file through BitmapManager and, on success, turns the first returned item into
     * an MZUploadFile. It records an EntityAttachment of type Activity whose URL is the
     * server-generated name, and whose display name is the given filename plus the generated
     * name's extension. For example, filename "photo" with generated name "k9.jpg" gives URL
     * "k9.jpg" and name "photo.jpg". The bytes are also written locally under the generated name,
     * and the list view is rebuilt.
     */
    public void uploadAttachment(String uri, byte[] bytes, String filename, String fileImgExtension) {
        System.out.println("attach...filename === "+filename);
        BitmapUploadListener listener = new BitmapUploadListener() {
            @Override
            public void onBitmapUploadTaskStarted() {
            }

            @Override
            public void OnBitmapUploadTaskCompleted(MizeResponse mizeResponse) {
                Gson gson = new Gson();
                try {
                    // Failure handling: a status other than SUCCESS goes to handleFailureData, a
                    // missing meta or status shows the upload failure toast, and a null response
                    // does nothing.
                    if (mizeResponse != null) {
                        if(mizeResponse.getMeta()!=null && mizeResponse.getMeta().getStatus()!=null){
                            if(mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
                                if (mizeResponse.getItems() != null) {
                                    String str = gson.toJson(mizeResponse.getItems());
                                    JSONArray jsonArray = new JSONArray(str);
                                    // Only the first item of the response array is read; any
                                    // further items are ignored.
                                    String json = jsonArray.getJSONObject(0).toString();
                                    MZUploadFile mzUploadFile = new Gson().fromJson(json, MZUploadFile.class);
                                    EntityAttachment attachment=new EntityAttachment();
                                    attachment.setType("Activity");
                                    attachment.setUrl(mzUploadFile.getGeneratedFileName());
                                    String extension= FilenameUtils.getExtension(mzUploadFile.getGeneratedFileName());
                                    attachment.setName(filename+"."+extension);
                                    // Appends to the same list the send handler attaches to the
                                    // notification, so every successful upload is included in the
                                    // next send.
                                    attachments.add(attachment);
                                    String newFileName = CommonUtilities.getInstance().getEncodedFileName(mzUploadFile.getGeneratedFileName());
                                    System.out.println("attach...uploadGenFile filename === "+newFileName);
                                    bitmapManager.copyInputStreamToFile((AppCompatActivity)getActivity(),
                                            bytes, mzUploadFile.getGeneratedFileName());

                                    setAdapterToListView(attachments);
                                }
                            }else
                                EntityActivity.getInstance().handleFailureData(mizeResponse.getMeta());
                        } else
                            Toast.makeText(EntityActivity.getInstance(), R.string.FILE_UPLOAD_FAILURE_MSG, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        bitmapManager.uploadBitmap(EntityActivity.getInstance(), uri, filename, fileImgExtension, listener);
    }


    /**
     * Creates a new adapter over the given list on every call instead of notifying an existing
     * one; openAttachment reads the attachments through the adapter set here.
     */
    private void setAdapterToListView(List<EntityAttachment> attachment) {
        attachmentsListAdapter = new EntityActivityAttachmentsListAdapter((AppCompatActivity)getActivity(), attachment, true);
        mz_vertical_list_view_email.setAdapter(attachmentsListAdapter);
    }


    /**
     * Starts the image editor with the source URI under both file_path and intent_uri, and the
     * destination under extra_output. An empty source URI shows a toast and returns. When
     * FEATURE_SHOW_DATE_TIME_ON_IMAGE is enabled, the locale's date-time pattern and add_timestamp
     * are added as well. The result comes back under editImgRequestCode.
     */
    private void startEditImageActivity(String uri, String filePath, int editImgRequestCode) {
        if (TextUtils.isEmpty(uri)) {
            Toast.makeText(EntityActivity.getInstance(), R.string.no_choose, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(EntityActivity.getInstance(), EditImageActivity.class);
        intent.putExtra("file_path", uri);
        intent.putExtra("extra_output", filePath);
        intent.putExtra("intent_uri", uri);

        if(AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity)getActivity(),
                "FEATURE_SHOW_DATE_TIME_ON_IMAGE")) {
            intent.putExtra("date_time_format"
                    , DateFormatManager.getDateTimeFormatForLocale((AppCompatActivity)getActivity()).toPattern());
            intent.putExtra("add_timestamp", true);
        }
        startActivityForResult(intent, editImgRequestCode);
    }

    /**
     * Posts the entity type and id with notification type E-mail to the retrieve-all service URL.
     * Any template-list state is built only from the first returned activity's notifications. It
     * does nothing unless the property and both extras are present.
     */
    private void retrieveAllEmailNotifications() {
        if (entityActivityProperties != null && entityActivityProperties.getProperty("entityActivity_email_retrieveAllNotifications") != null) {
            if (extras != null && extras.getString("entityId") != null && extras.getString("entityType") != null) {
                com.selvimex.domain.common.EntityActivity entityActivity = new com.selvimex.domain.common.EntityActivity();
                entityActivity.setEntityType(extras.getString("entityType"));
                entityActivity.setEntityId(Long.parseLong(extras.getString("entityId")));
                entityActivity.setNotificationType("E-mail");

                String postString = new Gson().toJson(entityActivity);
                String serverURL = entityActivityProperties.getProperty("entityActivity_email_retrieveAllNotifications");

                Bundle args = new Bundle();
                args.putString("POST_DATA", postString);
                args.putString("SERVICE_URL", serverURL);
                AsyncTaskListener listener = new AsyncTaskListener() {
                    @Override
                    public void OnTaskStarted() {
                    }

                    @Override
                    public void OnTaskInProgress(int progress) {
                    }

                    @Override
                    public void OnTaskCompleted(MizeResponse response) {
                        System.out.println("dev---id--" + response);
                        // A null response or null items hides the template row. An empty activity
                        // array, or null notifications, leaves the row as it was.
                        if (response != null && response.getItems() != null) {
                            String str = new Gson().toJson(response.getItems());
                            com.selvimex.domain.common.EntityActivity[] activities = new Gson().fromJson(str, com.selvimex.domain.common.EntityActivity[].class);
                            if (activities != null && activities.length > 0 && activities[0].getNotifications() != null) {
                                // Appends to the existing list; the template lists below are
                                // rebuilt from its whole contents.
                                notificationsList.addAll(activities[0].getNotifications());
                                if (notificationsList.size() > 0) {
                                    strArrayTemplates = new ArrayList<String>();
                                    strArrayTemplatesIds = new ArrayList<String>();
                                    for (Notification notification : notificationsList) {
                                        // Only notifications with a non-null code and an id of
                                        // zero or more become templates. If all are filtered out,
                                        // the row stays visible but taps are ignored by the guard
                                        // in the click handler.
                                        if(notification.getCode() != null && notification.getId()>=0){
                                            strArrayTemplates.add(notification.getCode());
                                            strArrayTemplatesIds.add(String.valueOf(notification.getId()));
                                        }
                                    }

                                    String templateCode = null;
                                    String templateId =  null;
                                    if(strArrayTemplates != null && strArrayTemplates.size()>0)
                                        templateCode = strArrayTemplates.get(0);
                                    if(strArrayTemplatesIds != null && strArrayTemplatesIds.size()>0)
                                        templateId = strArrayTemplatesIds.get(0);
                                    // For the client checked by isAClient, the first template is
                                    // loaded at once; a null code or id is absorbed by the early
                                    // return in retrieveSelectedTemplateData.
                                    if(Utils.getInstance().isAClient("bluestar")){
                                        retrieveSelectedTemplateData(templateCode, templateId);
                                    }
                                } else {
                                    ll_email_templates.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            ll_email_templates.setVisibility(View.GONE);
                        }
                    }
                };
                EntityActivityHandler.getInstance().getEntityActivtyManager().retrieveEmailNotifications(EntityActivity.getInstance(), args, listener, false);
            }
        }
    }

    /**
     * Fetches one template by code and id and copies its recipients, subject and body into the
     * editors. Each field is overwritten only when the response holds a non-null value, so other
     * fields keep their typed text. Only the first definition of the returned notification is
     * read.
     */
    private void retrieveSelectedTemplateData(String templateCode, String templateId) {
        if (templateCode == null || templateId == null)
            return;

        if (entityActivityProperties != null && entityActivityProperties.getProperty("entityActivity_retrieve_notification") != null && templateCode != null) {
            if (extras != null && extras.getString("entityId") != null && extras.getString("entityType") != null) {
                com.selvimex.domain.common.EntityActivity entityActivity = new com.selvimex.domain.common.EntityActivity();
                entityActivity.setEntityType(extras.getString("entityType"));
                entityActivity.setEntityId(Long.parseLong(extras.getString("entityId")));
                entityActivity.setNotificationType("E-mail");
                Notification notification=new Notification();
                // The id is parsed back to a long; ids built in retrieveAllEmailNotifications come
                // from String.valueOf of a long, so they parse back to the same value.
                notification.setId(Long.parseLong(templateId));
                notification.setCode(templateCode);
                entityActivity.setNotification(notification);

                String postString = new Gson().toJson(entityActivity);

                Bundle args = new Bundle();
                args.putString("POST_DATA", postString);
                args.putString("SERVICE_URL", entityActivityProperties.getProperty("entityActivity_retrieve_notification"));
                AsyncTaskListener listener = new AsyncTaskListener() {
                    @Override
                    public void OnTaskStarted() {
                    }

                    @Override
                    public void OnTaskInProgress(int progress) {
                    }
                    @Override
                    public void OnTaskCompleted(MizeResponse response) {
                        System.out.println("dev---id--" + response);
                        if (response != null && response.getItems() != null) {
                            String str = new Gson().toJson(response.getItems());
                            com.selvimex.domain.common.EntityActivity[] activities = new Gson().fromJson(str, com.selvimex.domain.common.EntityActivity[].class);

                            if (activities != null && activities.length > 0 && activities[0].getNotification() != null) {
                                if(activities[0].getNotification().getNotificationTo()!=null){
                                    edt_activity_email_to.setText(activities[0].getNotification().getNotificationTo());
                                }

                                if(activities[0].getNotification().getDefns()!=null && activities[0].getNotification().getDefns().get(0)!=null
                                        && activities[0].getNotification().getDefns().get(0).getSubject()!=null){
                                    edt_activity_email_subject.setText(activities[0].getNotification().getDefns().get(0).getSubject());
                                }
                                if(activities[0].getNotification().getDefns()!=null && activities[0].getNotification().getDefns().get(0)!=null
                                        && activities[0].getNotification().getDefns().get(0).getBody()!=null){

                                    // Non-breaking space entities become plain spaces before
                                    // Html.fromHtml turns the HTML body into styled text for the
                                    // editor.
                                    String bodyData = activities[0].getNotification().getDefns().get(0).getBody().replace("&nbsp;", " ");
                                    edt_activity_email_compose.setText(Html.fromHtml(bodyData));
                                }
                            }
                        }
                    }
                };
                // The same manager call serves both template requests; the SERVICE_URL in args
                // decides which endpoint is hit.
                EntityActivityHandler.getInstance().getEntityActivtyManager().retrieveEmailNotifications(EntityActivity.getInstance(), args, listener, false);
            }
        }
    }
}
