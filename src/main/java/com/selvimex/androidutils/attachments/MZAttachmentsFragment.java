/*
 * Shows an entity's attachments in a list and lets the user add files by picking or capturing
 * them, optionally annotating single images first, then uploading them. A tap on the add button
 * launches a chooser, and onActivityResult sends each result either to EditImageActivity or
 * straight to AttachmentManager.fetchAttachment. Every fetched file passes a size check before
 * uploadAttachment sends it through BitmapManager. A successful upload becomes an EntityAttachment
 * in attachmentsList, its bytes are saved locally, and the adapter is rebuilt. Subclasses fill the
 * list through showAttachments and set the public entity fields that new records copy.
 */
package com.selvimex.androidutils.attachments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.FileManager.FileUtils;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.bitmapmanager.BitmapUploadListener;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.form.MZUploadFile;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses implement the two hooks called from onCreateView and must set entityAttachmentType
 * before an upload completes, or the uploaded file is logged and not added to the list.
 */
public abstract class MZAttachmentsFragment extends Fragment {

    /**
     * Created in initViews for the hosting activity; it both uploads files and writes their bytes
     * to local storage under the server-generated name.
     */
    private BitmapManager bitmapManager;

    /**
     * Replaced by a new empty list on every onCreateView. It is the list whose size is checked
     * against MAX_NO_ATTACHMENTS before and after each upload.
     */
    public ArrayList<EntityAttachment> attachmentsList;
    private FloatingActionButton fabAddAttach;

    /**
     * Null until setAdapterToList first runs; each call replaces it with a new instance, so the
     * click handler and getAttachmentsList always read the latest one.
     */
    private MZAttachmentAdapter attachmentsListAdapter;
    private ListView attachmentsListView;

    private LinearLayout empty_layout;

    /**
     * Reset for each multi-item chooser result and set to true by a fetch callback when a file is
     * too large; the selection loop checks it after handling each item.
     */
    private boolean isLimitReached;

    /**
     * Copied onto each new EntityAttachment; uploads are discarded when it is null or empty, while
     * an empty entity name or id is just left unset.
     */
    public String entityAttachmentType;
    public String entityAttachmentEntityName;
    public String entityId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        View myView = inflater.inflate(R.layout.entity_attachments_frag, container,
                false);

        // Must run before the listeners below are set, since fabAddAttach and attachmentsListView
        // are null until initViews looks them up.
        initViews(myView);

        // Created before showAttachments runs so the subclass hook can add existing attachments to
        // it.
        attachmentsList = new ArrayList<EntityAttachment>();

        fabAddAttach.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                uploadAttachments();
            }
        });

        showAttachments();

        // The adapter is only set when the hook added items; otherwise the list stays without an
        // adapter until the first successful upload.
        if(attachmentsList.size()>0)
            setAdapterToList(attachmentsList,false);

        addRequiredSBEntityDetails();

        attachmentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With an adapter, the whole list is sent to the full-screen viewer as JSON, plus
                // the tapped URL. For a URL such as "report.pdf" DIRECT_OPEN_URL is also set,
                // while "photo.JPG" only sets SELECTED_IMAGE.
                if (attachmentsListAdapter != null && attachmentsListAdapter.getAttachmentList()!= null) {
                    Bundle bundle = new Bundle();

                    bundle.putString("ENTITY_ATTACHMENT", new Gson().
                            toJson(attachmentsListAdapter.getAttachmentList()));

                    if (attachmentsListAdapter.getAttachmentList().get(position).getUrl() != null) {
                        bundle.putString("SELECTED_IMAGE",
                                attachmentsListAdapter.getAttachmentList().get(position).getUrl());

                        if (!isImageExtension(attachmentsListAdapter.getAttachmentList().get(position).getUrl())) {
                            bundle.putString("DIRECT_OPEN_URL",
                                    attachmentsListAdapter.getAttachmentList().get(position).getUrl());
                        }
                    }

                    Intent intent = new Intent((AppCompatActivity) getActivity(), AttachmentFullScreenActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else{
                    // Without an adapter, the row's tag stored under the thumbnail id is passed on
                    // so openAttachment can tell placeholder thumbnails apart.
                    openAttachment(position,view.getTag(R.id.iv_attachment_thumbnail));
                }
            }
        });

        return myView;

    }

    private void uploadAttachments() {

        showChooser();

    }

    private void initViews(View myView) {
        attachmentsListView = (ListView) myView.findViewById(R.id.ea_attachments_list);
        empty_layout = (LinearLayout) myView.findViewById(R.id.ll_empty);
        // Needs an attached activity, which holds while onCreateView runs.
        bitmapManager = new BitmapManager((AppCompatActivity) getActivity());
        fabAddAttach = (FloatingActionButton) myView
                .findViewById(R.id.ea_fab_attachment);
        fabAddAttach.setImageResource(R.drawable.icon_plus);
        fabAddAttach.setSize(FloatingActionButton.SIZE_NORMAL);
    }

    private void showChooser() {
        // The AttachmentManager singleton builds the chooser and also keeps the photo and video
        // files that onActivityResult reads back when a capture returns no data.
        Intent target = AttachmentManager.getInstance().getAttachmentChooserIntent(
                (AppCompatActivity) getActivity());

        // Request code 1120 must match the check in onActivityResult, or the chosen files are
        // ignored.
        startActivityForResult(target, 1120);


    }

    /**
     * Handles the chooser (1120) and the image editor (ACTIVITY_REQ_CODE_IMAGE_EDIT) results. Any
     * exception or OutOfMemoryError is printed and swallowed, so a failed pick leaves the list
     * unchanged.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 1120) {

                // RESULT_OK is the static Activity constant reached through the instance;
                // cancelled or failed results fall through and nothing is uploaded.
                if (resultCode == getActivity().RESULT_OK) {
                    // This feature flag decides whether picked or captured images go through
                    // EditImageActivity before upload.
                    boolean isFeatureIncluded = AccessControlManager.getInstance().
                            isFeatureIncluded((AppCompatActivity) getActivity(), "FEATURE_IMAGE_ANNOTATION");

                    // When the result has neither a single URI nor clip data, it is treated as a
                    // camera capture. The pre-created image file is checked first, then the video
                    // file.
                    if ((data == null || data.getData() == null) && (data == null || data.getClipData() == null)) {
                        if (AttachmentManager.getInstance().getImageFile() != null
                                && AttachmentManager.getInstance().getImageFile().exists()) {

                            // If launching the editor throws, for example while creating the
                            // output file, the unedited photo is uploaded instead.
                            try {
                                if (isFeatureIncluded) {
                                    // The editor reads the captured photo and writes to a newly
                                    // created image file. Its result comes back under
                                    // ACTIVITY_REQ_CODE_IMAGE_EDIT and is uploaded from there.
                                    startEditImageActivity(AttachmentManager.getInstance().getMakePhotoUri().toString(),
                                            Uri.fromFile(FileUtils.createImageFile((AppCompatActivity) getActivity())).toString(),
                                            Constants.ACTIVITY_REQ_CODE_IMAGE_EDIT);
                                } else {
                                    fetchAttachment(AttachmentManager.getInstance().getMakePhotoUri());
                                }
                            } catch (Exception e) {
                                fetchAttachment(AttachmentManager.getInstance().getMakePhotoUri());
                            }
                        } else if (AttachmentManager.getInstance().getVideoFile() != null
                                && AttachmentManager.getInstance().getVideoFile().exists()) {
                            // Captured video skips the editor and goes straight to fetch and
                            // upload.
                            fetchAttachment(Uri.fromFile(AttachmentManager.getInstance().getVideoFile()));

                        }
                    } else if (data != null && (data.getData() != null || data.getClipData() != null)) {
                        // Multiple selection: each item is fetched and uploaded unless the editor
                        // branch is taken.
                        if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                            isLimitReached = false;
                            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                                // The value is an extension string from
                                // FileUtils.getFileExtension, compared below with five image
                                // extensions; it is read from the first clip item.
                                String mimeType = FileUtils.getFileExtension((AppCompatActivity) getActivity()
                                        , data.getClipData().getItemAt(0).getUri());
                                // The editor is only used when exactly one item was selected, the
                                // feature is on and the extension is png, jpg, jpeg, gif or bmp.
                                // Three selected photos are all uploaded unedited.
                                if (data.getClipData().getItemCount() == 1 && mimeType != null && isFeatureIncluded &&
                                        (mimeType.equalsIgnoreCase("png") ||
                                                mimeType.equalsIgnoreCase("jpg") ||
                                                mimeType.equalsIgnoreCase("jpeg") ||
                                                mimeType.equalsIgnoreCase("gif") ||
                                                mimeType.equalsIgnoreCase("bmp"))) {
                                    // getFile can return null when the URI does not map to a local
                                    // file; the raw URI string is then passed to the editor.
                                    File source = FileUtils.getFile((AppCompatActivity) getActivity(), data.getClipData().getItemAt(0).getUri());
                                    startEditImageActivity(source == null ? data.getClipData().getItemAt(0).getUri().toString() : Uri.fromFile(source).toString(),
                                            Uri.fromFile(FileUtils.createImageFile((AppCompatActivity) getActivity())).toString(),
                                            Constants.ACTIVITY_REQ_CODE_IMAGE_EDIT);
                                } else {
                                    AttachmentManager.getInstance().fetchAttachment((AppCompatActivity) getActivity(), data.getClipData().getItemAt(i).getUri(), new AttachmentListener() {
                                        @Override
                                        public void onAttachmentFetchingStarted() {
                                        }

                                        @Override
                                        public void onAttachmentFetchingCompleted(AttachmentDetails attachmentDetails) {
                                            // Sizes equal to or above MAX_FILE_SIZE_MB are
                                            // rejected with a warning, since the comparison is
                                            // strict.
                                            if (attachmentDetails.getFileSize() < Constants.MAX_FILE_SIZE_MB) {
                                                uploadAttachment(attachmentDetails.getFile_path(), attachmentDetails.getBytes(),
                                                        attachmentDetails.getFileName(), attachmentDetails.getFileExtension());

                                            } else {
                                                Utils.getInstance().showAttachmentSizeWarning((AppCompatActivity) getActivity()
                                                        , attachmentDetails.getFileSize());

                                                // Marks the limit so the selection loop stops after
                                                // the current item.
                                                isLimitReached = true;
                                            }
                                        }
                                    });
                                }
                                if (isLimitReached)
                                    break;
                            }
                        } else if (data.getData() != null) {
                            try {
                                String mimeType = FileUtils.getFileExtension((AppCompatActivity) getActivity(), data.getData());
                                if ( isFeatureIncluded && mimeType != null && (
                                                mimeType.equalsIgnoreCase("png") ||
                                                mimeType.equalsIgnoreCase("jpg") ||
                                                mimeType.equalsIgnoreCase("jpeg") ||
                                                mimeType.equalsIgnoreCase("gif") ||
                                                mimeType.equalsIgnoreCase("bmp"))) {
                                    File source = FileUtils.getFile((AppCompatActivity) getActivity(), data.getData());
                                    startEditImageActivity(source == null ? data.getData().toString() : Uri.fromFile(source).toString(),
                                            Uri.fromFile(FileUtils.createImageFile((AppCompatActivity) getActivity())).toString(),
                                            Constants.ACTIVITY_REQ_CODE_IMAGE_EDIT);
                                } else {
                                    AttachmentManager.getInstance().fetchAttachment((AppCompatActivity) getActivity(), data, new AttachmentListener() {
                                        @Override
                                        public void onAttachmentFetchingStarted() {
                                        }

                                        @Override
                                        public void onAttachmentFetchingCompleted(AttachmentDetails attachmentDetails) {
                                            if (attachmentDetails.getFileSize() < Constants.MAX_FILE_SIZE_MB) {
                                                uploadAttachment(attachmentDetails.getFile_path(), attachmentDetails.getBytes(),
                                                        attachmentDetails.getFileName(), attachmentDetails.getFileExtension());

                                            } else {
                                                Utils.getInstance().showAttachmentSizeWarning((AppCompatActivity) getActivity()
                                                        , attachmentDetails.getFileSize());
                                            }
                                        }
                                    });
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }

            }

            //REQUEST CODE FOR Edit Image Activity
            if (requestCode == Constants.ACTIVITY_REQ_CODE_IMAGE_EDIT) {
                // The editor reports the saved file under "extra_output", the same key that
                // startEditImageActivity uses for the destination. Without it nothing is uploaded.
                if (data != null && data.getStringExtra("extra_output") != null) {
                    AttachmentManager.getInstance().fetchAttachment((AppCompatActivity) getActivity(),
                            Uri.parse(data.getStringExtra("extra_output")), new AttachmentListener() {
                                @Override
                                public void onAttachmentFetchingStarted() {
                                }

                                @Override
                                public void onAttachmentFetchingCompleted(AttachmentDetails attachmentDetails) {
                                    if (attachmentDetails.getFileSize() < Constants.MAX_FILE_SIZE_MB) {
                                        uploadAttachment(attachmentDetails.getFile_path(), attachmentDetails.getBytes(),
                                                attachmentDetails.getFileName(), attachmentDetails.getFileExtension());

                                    } else {
                                        Utils.getInstance().showAttachmentSizeWarning((AppCompatActivity) getActivity()
                                                , attachmentDetails.getFileSize());
                                    }
                                }
                            });
                }
            }
        } catch (Exception ex) {
            // Only the message is printed; the user gets no feedback for this failure.
            System.out.println("exception in adding photo: " + ex.getMessage());
        } catch (OutOfMemoryError ome) {
            ome.printStackTrace();
        }

    }

    /**
     * Checks the attachment count before starting the upload and again when it completes. Only the
     * completion callback changes attachmentsList.
     */
    private void uploadAttachment(String path, final byte[] bytes, final String fileName,
                                  String fileExtension) {

        System.out.println("attach...filename === " + fileName);
        // At or above MAX_NO_ATTACHMENTS no upload starts. The dialog text puts the fixed number
        // 25 between two localized strings.
        if (attachmentsList != null && attachmentsList.size() < Constants.MAX_NO_ATTACHMENTS) {

            // Runs when BitmapManager finishes. A null response is ignored without any message.
            BitmapUploadListener attachmentUploadListener = new BitmapUploadListener() {

                @Override
                public void onBitmapUploadTaskStarted() {
                }

                @Override
                public void OnBitmapUploadTaskCompleted(MizeResponse response) {
                    if (response != null) {
                        Gson gson = new Gson();

                        if (response != null) {
                            try {
                                // Status "SUCCESS" in any case goes on to build the record, any
                                // other status shows the server messages, and a missing meta or
                                // status shows an "upload failed" toast.
                                if (response.getMeta() != null && response.getMeta().getStatus() != null) {

                                    if (response.getMeta().getStatus()
                                            .equalsIgnoreCase("SUCCESS")) {
                                        if (response.getItems() != null) {

                                            // The items are turned into JSON and reparsed with
                                            // org.json to take only the first element, which is
                                            // mapped onto MZUploadFile. An empty array throws
                                            // JSONException, which is caught below.
                                            String json = gson.toJson(response
                                                    .getItems());

                                            JSONArray jArr = new JSONArray(json);

                                            JSONObject jObj = jArr.getJSONObject(0);

                                            MZUploadFile uploadFile = null;

                                            if (jObj != null) {

                                                json = jObj.toString();

                                                Gson gson2 = new Gson();

                                                uploadFile = gson2.fromJson(json,
                                                        MZUploadFile.class);

                                                //CREATE NEW OBJ FOR ATTACHMENT

                                                if (entityAttachmentType != null && !entityAttachmentType.isEmpty()) {

                                                    // The new record takes its type and entity details
                                                    // from the public fields that the subclass sets.
                                                    EntityAttachment ea = new EntityAttachment();
                                                    ea.setType(entityAttachmentType);
                                                    if (entityAttachmentEntityName != null && !entityAttachmentEntityName.isEmpty()){
                                                        ea.setEntityName(entityAttachmentEntityName);
                                                    }

                                                    if (entityId != null && !entityId.isEmpty()) {
                                                        ea.setEntityName(entityAttachmentEntityName);
                                                        ea.setEntityId(entityId);
                                                    }
                                                    // The URL is the server-generated file name, and the
                                                    // display name joins the original name with the
                                                    // generated extension. fileName "invoice" with a
                                                    // generated "a1b2.pdf" gives "invoice.pdf".
                                                    ea.setUrl(uploadFile.getGeneratedFileName());
                                                    String fileExtension = FilenameUtils.
                                                            getExtension(uploadFile.getGeneratedFileName());
                                                    ea.setName(fileName + "." + fileExtension);
                                                    System.out.println("attach...uploaded filename === " + fileName);

                                                    // Checked again because several uploads can be in
                                                    // flight, and earlier completions may have filled
                                                    // the list since the check in uploadAttachment.
                                                    if (attachmentsList.size() >= Constants.MAX_NO_ATTACHMENTS) {
                                                        CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null,
                                                                getString(R.string.info), getString(R.string.MAX_ATTACH_LIMIT_MSG)
                                                                        + " 25 " + getString(R.string.ATTACHMENTS), getString(R.string.Label_OK));
                                                        return;
                                                    }
                                                    attachmentsList.add(ea);

                                                    // genFileName is only logged; the local copy below
                                                    // is keyed by the raw generated name.
                                                    String genFileName = CommonUtilities.getInstance().getEncodedFileName(uploadFile.getGeneratedFileName());
                                                    System.out.println("attach...uploadGenFile filename === " + genFileName);
                                                    // Keeps the uploaded bytes locally under the
                                                    // generated name so the new entry can be shown
                                                    // without downloading it.
                                                    bitmapManager.copyInputStreamToFile((AppCompatActivity) getActivity(),
                                                            bytes, uploadFile.getGeneratedFileName());

                                                    // Rebuilds the adapter with needUpdate set to true
                                                    // so the new entry appears.
                                                    setAdapterToList(attachmentsList,true);
                                                }else {
                                                    Log.e("MZATTACHMENTSFRAGMENT", "entityType is null/empty...");
                                                }

                                            }
                                        }
                                    } else {
                                        handleFailureData(response.getMeta());
                                    }

                                } else {
                                    Toast.makeText((AppCompatActivity) getActivity(),
                                            "upload failed", Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };

            bitmapManager.uploadBitmap((AppCompatActivity) getActivity(),
                    path, fileName, fileExtension, attachmentUploadListener);
        } else {
            CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null,
                    getString(R.string.info), getString(R.string.MAX_ATTACH_LIMIT_MSG)
                            + " 25 " + getString(R.string.ATTACHMENTS), getString(R.string.Label_OK));
        }

    }

    /**
     * Builds a new adapter on each call over the given list and passes needUpdate to
     * MZAttachmentAdapter unchanged.
     */
    public void setAdapterToList(ArrayList<EntityAttachment> attachments,boolean needUpdate) {

        attachmentsListAdapter = new MZAttachmentAdapter((AppCompatActivity) getActivity(),attachments,needUpdate);
        attachmentsListView.setAdapter(attachmentsListAdapter);

    }

    /**
     * Joins each message's short description, each followed by a newline, so "A" and "B" become
     * "A\nB\n". No dialog appears when the list is null or empty.
     */
    private void handleFailureData(ResponseMeta meta) {
        try {
            if (meta != null && meta.getAppMessages() != null) {
                if (meta.getAppMessages().size() > 0) {
                    String message = "";
                    for (int i = 0; i < meta.getAppMessages().size(); i++) {

                        message += meta.getAppMessages().get(i).getShortDesc()
                                + "\n";
                    }

                    CommonUtilities.getInstance().showDialog(
                            (AppCompatActivity) getActivity(), null,
                            getActivity().getString(R.string.info), message,
                            getActivity().getString(R.string.ok));
                }
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An empty source path shows a toast and starts nothing. Otherwise the path is sent as both
     * file_path and intent_uri, and the destination as extra_output.
     */
    private void startEditImageActivity(String filePath, String destinationFile, int requestCode) {
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText((AppCompatActivity) getActivity(), R.string.no_choose, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent((AppCompatActivity) getActivity(), EditImageActivity.class);
            intent.putExtra("file_path", filePath);
            intent.putExtra("extra_output", destinationFile);
            intent.putExtra("intent_uri", filePath);

            // With this feature on, the editor gets the locale's date-time pattern and the
            // add_timestamp flag.
            if (AccessControlManager.getInstance().isFeatureIncluded(
                    (AppCompatActivity) getActivity(), "FEATURE_SHOW_DATE_TIME_ON_IMAGE")) {
                intent.putExtra("date_time_format",
                        DateFormatManager.getDateTimeFormatForLocale((AppCompatActivity) getActivity()).toPattern());
                intent.putExtra("add_timestamp", true);
            }
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Fetches and uploads one URI for the camera branches, using the same size gate as the inline
     * listeners in onActivityResult.
     */
    private void fetchAttachment(Uri uri) {
        AttachmentManager.getInstance().fetchAttachment((AppCompatActivity) getActivity(), uri, new AttachmentListener() {
            @Override
            public void onAttachmentFetchingStarted() {
            }

            @Override
            public void onAttachmentFetchingCompleted(AttachmentDetails attachmentDetails) {
                if (attachmentDetails.getFileSize() < Constants.MAX_FILE_SIZE_MB) {
                    uploadAttachment(attachmentDetails.getFile_path(), attachmentDetails.getBytes(),
                            attachmentDetails.getFileName(), attachmentDetails.getFileExtension());

                } else {
                    Utils.getInstance().showAttachmentSizeWarning((AppCompatActivity) getActivity()
                            , attachmentDetails.getFileSize());
                }
            }
        });
    }

    /**
     * Shows a corrupted-file toast when the row shows the placeholder drawable and the path's
     * extension is "corrupt". Any other placeholder row gets an unsupported-file toast, and real
     * thumbnails are opened through ViewProjector.
     */
    private void openAttachment(int position, Object attachmentBitmapType) {

        if (attachmentsList != null && attachmentsList.size() > 0){

            String path = attachmentsList.get(position).getUrl();

            String extension = FileUtils.getExtension(path);

            // The cast requires the tag to be an Integer resource id; the null check comes first
            // so untagged rows reach the open branch.
            if (attachmentBitmapType != null && (int) attachmentBitmapType == R.drawable.default_img && extension.equalsIgnoreCase("corrupt")){
                Toast.makeText((AppCompatActivity) getActivity(),
                        getActivity().getResources().getString(R.string.MSG_CORRUPTED_FILE), Toast.LENGTH_SHORT).show();
            }else if (attachmentBitmapType != null && (int) attachmentBitmapType == R.drawable.default_img){
                Toast.makeText((AppCompatActivity) getActivity(),
                        LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(),
                                R.string.LOCALE_MSG_UNSUPPORTED_FILE, R.string.MSG_UNSUPPORTED_FILE), Toast.LENGTH_SHORT).show();
            }else {

                // The stored URL is first converted by getEncodedFileName before it is opened.
                String originalFileName = CommonUtilities.getInstance().getEncodedFileName(path);
                ViewProjector.getInstance().openFile(originalFileName,
                        (AppCompatActivity) getActivity());
            }
        }
    }

    /**
     * Compares the path's extension with five image types, ignoring case. "a/b.JPEG" gives true,
     * "doc.pdf" gives false, and null, empty or extension-less paths give false.
     */
    private boolean isImageExtension(String path) {

        boolean isImage = false;

        if (path != null && !path.isEmpty()) {

            String fileExtension = FilenameUtils.getExtension(path);

            if (fileExtension.equalsIgnoreCase("png")
                    || fileExtension
                    .equalsIgnoreCase("jpg")
                    || fileExtension
                    .equalsIgnoreCase("jpeg")
                    || fileExtension
                    .equalsIgnoreCase("gif")
                    || fileExtension
                    .equalsIgnoreCase("bmp")) {

                isImage = true;
            }
        }
        return isImage;

    }

    /**
     * update attachment adapter with the new attachments.
     * @param needUpdate
     */
    public void updateAdapter(boolean needUpdate){
        // Rebuilds the adapter over the current attachmentsList, for example after a subclass
        // changes the list.
        setAdapterToList(attachmentsList,needUpdate);
    }



    /**
     * Called from onCreateView right after attachmentsList is recreated, so attachments added here
     * are shown at once.
     */
    public abstract void showAttachments();
    /**
     * Called from onCreateView after showAttachments and before the item click listener is set.
     */
    public abstract void addRequiredSBEntityDetails();

    /**
     * Only delegates and adds no menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Reads the list through the current adapter, so it returns null until an adapter exists,
     * which means no preloaded attachments and no successful upload yet.
     */
    public List<EntityAttachment> getAttachmentsList(){
        if(attachmentsListAdapter!=null){
            return attachmentsListAdapter.getAttachmentsList();
        }else{
            return null;
        }
    }
}
