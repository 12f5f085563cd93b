package com.selvimex.androidutils.attachments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.selvimex.Constants;
import com.selvimex.androidutils.FileManager.FileUtils;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Create the static instance of this
 * particular class. Constructor is kept private to avoid any instance creation
 * outside this class. Use getInstance to make any kind of Constructor
 * calls.
 */
public class AttachmentManager implements Constants {

    /**
     * Eagerly created singleton. Every chooser method writes into the shared fields below, so the
     * most recent call decides which capture file a later fetch reads.
     */
    private static AttachmentManager ourInstance = new AttachmentManager();

    // filename of the selected image clicked in camera.
    String imageFileName;
    /**
     * Set by getAttachmentChooserIntent, getCameraIntent and
     * getAttachmentChooserIntentCaptureOnly. getImageAttachment leaves it unchanged.
     */
    File image_file;
    /**
     * Output Uri of the last image capture. getImageAttachment resets it to null once the chooser
     * is built.
     */
    private Uri makePhotoUri;

    private Uri video_uri;

    /**
     * The video target file. doInBackground prefers it over the returned Uri whenever it exists on
     * disk.
     */
    File video_file;

    public File getImageFile() {
        return image_file;
    }

    public static AttachmentManager getInstance() {
        return ourInstance;
    }

    private AttachmentManager() {

    }

    /**
     * Creates the intent containing images, videos, audio and pdf file attachments
     *
     * @return Intent containing the filetypes and content
     */
    public Intent getAttachmentChooserIntent(Context context) {

        // Stays null if any step throws, so callers must null-check before starting the chooser.
        Intent chooser = null;

        try {

            //Fetch content related attachments
            Intent getFileIntent = new Intent();
            getFileIntent.setType("image/*");
            getFileIntent.setAction(Intent.ACTION_PICK);

            Intent pickVideoIntent = new Intent(Intent.ACTION_PICK);
            pickVideoIntent.setType("video/*");

            Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getContentIntent.setType("*/*");

            // A null context only skips the multi-select check. The getExternalFilesDir call below
            // then throws, the catch swallows it, and the method returns null.
            if (context != null) {
                if (AccessControlManager.getInstance().isFeatureIncluded(context, "FEATURE_MULTIPLE_ATTACHMENTS")) {
                    // Enable multiple images, videos, audios and files as input
                    getFileIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    pickVideoIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    getContentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
            }

            //Fetch camera related attachments
            //Take image with camera
            Intent captureImageIntent = new Intent("android.media.action.IMAGE_CAPTURE");

            //Capture a video.
            Intent captureVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

            // The random suffix gives each capture its own file in the app-specific external DCIM
            // directory.
            video_file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "video_" + FileUtils.getRandomNumber() + ".mp4");

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                video_uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", video_file);
            } else {
                video_uri = Uri.fromFile(video_file);
            }
            captureVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, video_uri);
            captureVideoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            captureVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            System.out.println("alex package name: " + context.getPackageName() + "\nURI: " + video_uri);
            // The flags above grant read access only. The camera app needs write access to save
            // into video_uri, so every package that can handle the capture intent gets an explicit
            // read/write grant.
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(captureVideoIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, video_uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            //Video duration and size constraints added
            captureVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, Constants.VIDEO_DURATION);
            // 1024 * 1024 * 20 = 20,971,520 bytes. The cast makes the product a long, which is the
            // type this extra is read as. The duration limit above is 30 seconds.
            captureVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, (long) 1024 * 1024 * Constants.MAX_VIDEO_FILE_SIZE_MB);//20MB

            imageFileName = "img_" + FileUtils.getRandomNumber() + ".jpeg";
            image_file = FileUtils.createImageFile(imageFileName, context);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                makePhotoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", image_file);
            } else {
                makePhotoUri = Uri.fromFile(image_file);
            }

            captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, makePhotoUri);

            // The image picker is the chooser's main target. Camera, video capture, generic
            // content and video pick appear as extra entries through EXTRA_INITIAL_INTENTS.
            chooser = Intent.createChooser(getFileIntent, "Select or take a new File");
            chooser.putExtra(MediaStore.EXTRA_OUTPUT, makePhotoUri);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureImageIntent, captureVideoIntent, getContentIntent, pickVideoIntent});
            chooser.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } catch (Exception e) {
            System.out.println("alex Exception in creating the Attachment Chooser Intent");
            e.printStackTrace();
        }
        return chooser;
    }

    /**
     * Creates the chooser intent for capturing an image with the camera
     *
     * @return Intent for the image capture
     */
    public Intent getCameraIntent(Context context) {

        Intent chooser = null;

        try {

            Intent captureImageIntent = new Intent("android.media.action.IMAGE_CAPTURE");


            imageFileName = "img_" + FileUtils.getRandomNumber() + ".jpeg";
            image_file = FileUtils.createImageFile(imageFileName, context);

            // Same FileProvider rule as for the video Uri. The authority must match the manifest
            // provider.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                makePhotoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", image_file);

            } else {
                makePhotoUri = Uri.fromFile(image_file);
            }

            captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, makePhotoUri);
            captureImageIntent.putExtra("uriPath", makePhotoUri);
            chooser = Intent.createChooser(captureImageIntent, "Capture");
            chooser.putExtra(MediaStore.EXTRA_OUTPUT, makePhotoUri);
            // An empty array keeps the chooser limited to apps that handle the image capture
            // intent.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{});
            chooser.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } catch (Exception e) {
            System.out.println("alex Exception in creating the Attachment Chooser Intent");
            e.printStackTrace();
        }
        return chooser;
    }

    /**
     * Creates the chooser intent for capturing a video or an image with the camera
     *
     * @return Intent for the video and image capture
     */
    public Intent getAttachmentChooserIntentCaptureOnly(Context context) {

        Intent chooser = null;

        try {

            Intent captureImageIntent = new Intent("android.media.action.IMAGE_CAPTURE");

            //Capture a video.
            Intent captureVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

            video_file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "video_" + FileUtils.getRandomNumber() + ".mp4");

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                video_uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", video_file);

            } else {
                video_uri = Uri.fromFile(video_file);
            }
            captureVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, video_uri);
            captureVideoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            captureVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            System.out.println("alex package name: " + context.getPackageName() + "\nURI: " + video_uri);
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(captureVideoIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, video_uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            //Video duration and size constraints added
            captureVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, Constants.VIDEO_DURATION);
            captureVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, (long) 1024 * 1024 * Constants.MAX_VIDEO_FILE_SIZE_MB);//20MB

            imageFileName = "img_" + FileUtils.getRandomNumber() + ".jpeg";
            image_file = FileUtils.createImageFile(imageFileName, context);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                makePhotoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", image_file);

            } else {
                makePhotoUri = Uri.fromFile(image_file);
            }

            captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, makePhotoUri);
            // Video capture is the main target and image capture is the only extra entry.
            chooser = Intent.createChooser(captureVideoIntent, "Capture");
            chooser.putExtra(MediaStore.EXTRA_OUTPUT, makePhotoUri);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureImageIntent});
            chooser.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } catch (Exception e) {
            System.out.println("alex Exception in creating the Attachment Chooser Intent");
            e.printStackTrace();
        }
        return chooser;
    }
    /**
     * Creates the chooser intent for picking or capturing images
     *
     * @return Intent containing the filetypes and content
     */
    public Intent getImageAttachment(Context context, boolean isMultipleImagesAllowed) {

        Intent chooser = null;

        try {

            //Fetch content related attachments
            Intent getFileIntent = new Intent();
            getFileIntent.setType("image/*");
            getFileIntent.setAction(Intent.ACTION_PICK);

            Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getContentIntent.setType("*/*");

            if (context != null) {
                if (AccessControlManager.getInstance().isFeatureIncluded(context, "FEATURE_MULTIPLE_ATTACHMENTS") && isMultipleImagesAllowed) {
                    // Enable multiple images and files as input
                    getFileIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    getContentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
            }

            //Fetch camera related attachments
            //Take image with camera
            Intent captureImageIntent = new Intent("android.media.action.IMAGE_CAPTURE");

            // This name is what doInBackground uses later to rebuild the capture file. Its random
            // string differs in form from the numeric suffix used by the other chooser methods.
            imageFileName = "img_" + FileUtils.getRandomString(12) + ".jpeg";
            File captureFile = FileUtils.createImageFile(imageFileName, context);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                makePhotoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", captureFile);
            } else {
                makePhotoUri = Uri.fromFile(captureFile);
            }
            // This chooser records no video, so an earlier video file must not be picked up.
            video_file = null;
            captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, makePhotoUri);

            chooser = Intent.createChooser(getFileIntent, "Select or take a new File");
            chooser.putExtra(MediaStore.EXTRA_OUTPUT, makePhotoUri);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureImageIntent, getContentIntent});

        } catch (Exception e) {
            System.out.println("alex Exception in creating the Attachment Chooser Intent");
        } finally {
            // Runs on success too, so getMakePhotoUri() returns null after this method. A capture
            // result is then located only through imageFileName in doInBackground.
            makePhotoUri = null;
        }
        return chooser;
    }

    /**
     * Fetches excel files and opens chooser
     *
     * @return Intent containing the filetypes and content
     */
    public Intent getExcelCSSVChooserIntent() {

        Intent chooser = null;

        try {
            String[] mimeTypes =
                    {"application/vnd.ms-excel",
                            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                            "text/csv"}; // .csv file

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            // Overwrites the shared imageFileName even though this chooser captures nothing. A
            // later fetch without a data Uri looks for a file with this name.
            imageFileName = "img_" + System.currentTimeMillis() + ".jpeg";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
                if (mimeTypes.length > 0) {
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                }
            } else {
                // Older platforms get one pipe-joined type string. For example "a|b|c|" becomes
                // "a|b|c" once the trailing separator is cut.
                String mimeTypesStr = "";
                for (String mimeType : mimeTypes) {
                    mimeTypesStr += mimeType + "|";
                }
                intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
            }

            chooser = Intent.createChooser(intent, "pick a file");

        } catch (Exception e) {
            System.out.println("alex Exception in creating the Attachment Chooser Intent: " + e);
        }
        return chooser;
    }

    /**
     * Method is called to fetch the attachment data and performs the specified
     * callback action after the task has completed.
     *
     * @param context            Context. Used to create an instance of attachment instance fetching
     *                           AsyncTask and display a progress dialog.
     * @param data               Intent. Information received in the onActivityResult callback and provided by the
     *                           fetchAttachment method.
     * @param attachmentListener AttachmentListener. Listener to be called after the fetching is completed
     *                           and specified callback action needs to be performed with fetched attachment.
     */
    public void fetchAttachment(AppCompatActivity context, Intent data, AttachmentListener attachmentListener) {
        // THREAD_POOL_EXECUTOR lets several fetches run in parallel instead of queueing on
        // AsyncTask's serial default.
        new AttachmentAsyncTask(context, data, attachmentListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Method is called to fetch the attachment data using uri and performs the
     * specified callback action after the task has completed.
     *
     * @param context            Context. Used to create an instance of attachment instance fetching
     *                           AsyncTask and display a progress dialog.
     * @param uri                Uri of the bytes that needs to be fetched
     * @param attachmentListener AttachmentListener. Listener to be called after the fetching is completed
     *                           and specified callback action needs to be performed with fetched attachment.
     */
    public void fetchAttachment(AppCompatActivity context, Uri uri, AttachmentListener attachmentListener) {
        new AttachmentAsyncTask(context, uri, attachmentListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void fetchAttachment(AppCompatActivity context, Uri uri, boolean resize, AttachmentListener attachmentListener) {
        new AttachmentAsyncTask(context, uri, resize, attachmentListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Get the attachment instance using the file path directly
     * persisted on device
     *
     * @param context  Context needed for file opening operations
     * @param resize   true to compress the image with lower quality
     * @param filePath Path of the file which needs to be fetched
     * @return Instance of Attachment created using the file contained
     * in the specified path
     */
    public AttachmentDetails getAttachmentByPath(Context context, boolean resize, String filePath) {
        AttachmentDetails details = new AttachmentDetails();
        try {
            // The image is decoded down-sampled toward 300x300 before rotation, so this method
            // never returns full-resolution bytes.
            Bitmap bitmap = BitmapManager.decodeSampledBitmap(filePath, 300, 300);
            BitmapManager bitmapManager = new BitmapManager(context);
            bitmap = new BitmapManager(context).getRotatedImg(filePath, bitmap);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (resize) {
                // Quality 60 when resize is set, 100 otherwise. Both always produce JPEG bytes,
                // whatever the source format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            }
            byte[] byteArray = stream.toByteArray();
            details.setBytes(byteArray);
            details.setFile_path(filePath);
            // The size comes from the compressed bytes, not from the file on disk.
            details.setFileSize(FileUtils.getFileSize(byteArray, "MB"));
            details.setFileExtension(FileUtils.getExtension(filePath));
            details.setFileName(FileUtils.getAttachmentName(filePath));
            // Called only after the bytes have been copied into the stream.
            bitmapManager.clearBitmap(bitmap);
        } catch (Exception e) {
            System.out.println("alex Exception: " + e);
        }
        return details;
    }

    /**
     * Get the attachment instance using the uri directly
     * persisted on device
     *
     * @param context       Context needed for file opening operations
     * @param attachmentUri Uri of the bytes which needs to be fetched
     * @return Instance of Attachment created using the file contained
     * in the specified URI
     */
    public AttachmentDetails getAttachmentFromUri(Context context, Uri attachmentUri) {
        AttachmentDetails attachment = new AttachmentDetails();
        try (InputStream inputStream = context.getContentResolver().openInputStream(attachmentUri)) {
            String filePath = FileUtils.getPath(context, attachmentUri);
            File file = FileUtils.getFile(context, attachmentUri);
            String uri;
            if (file == null) {
                uri = attachmentUri.toString();
            } else {
                uri = Uri.fromFile(file).toString();
            }


            if (filePath == null) {
                filePath = attachmentUri.getPath();
                String fileExt = FileUtils.getFileExtension(context, uri);
                if (fileExt.trim().equalsIgnoreCase("")) {
                    fileExt = FileUtils.getFileExtension(context, attachmentUri);
                    filePath = uri + "." + fileExt;
                    System.out.println("sam.." + "filePath :" + filePath);
                } else {
                    filePath = uri;
                }
            }

            //Basic information of attachment
            attachment.setFile_path(filePath);
            // The size is taken from the resolver-reported length before any bytes are read.
            float fileSizeInMb = FileUtils.getFileSize(FileUtils.getFileSize(context, attachmentUri), "MB");
            // Above 50 MB only the path and size are set. Bytes, name and extension stay unset, so
            // callers must handle a null byte array.
            if (fileSizeInMb <= Constants.MAX_FILE_SIZE_MB) {
                //does not read the bytes of files larger than 50 MB
                try {
                    String imageExtension = FileUtils.getFileExtension(context, attachmentUri);
                    // These five extensions are decoded, rotated and re-encoded as JPEG quality
                    // 100. The stored bytes are then JPEG even when the extension says png, gif or
                    // bmp.
                    if (imageExtension != null && (imageExtension.equalsIgnoreCase("png") ||
                            imageExtension.equalsIgnoreCase("jpg") ||
                            imageExtension.equalsIgnoreCase("jpeg") ||
                            imageExtension.equalsIgnoreCase("gif") ||
                            imageExtension.equalsIgnoreCase("bmp"))) {

                        Bitmap bm = BitmapFactory.decodeStream(inputStream);
                        bm = new BitmapManager(context).getRotatedImg(filePath, bm);
                        if (bm != null) {
                            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            attachment.setBytes(stream.toByteArray());
                        } else
                            attachment.setBytes(readUriBytes(context, attachmentUri));
                    } else
                        attachment.setBytes(FileUtils.getBytesFromInputStream(inputStream));
                } catch (Exception e) {
                    attachment.setBytes(readUriBytes(context, attachmentUri));
                }
                // Recomputed from the bytes actually stored, which for images is the re-encoded
                // JPEG rather than the original file.
                attachment.setFileSize(FileUtils.getFileSize(attachment.getBytes(), "MB"));
                //Extension, for example: pdf,xlsx,doc
                attachment.setFileExtension(FileUtils.getFileExtension(context, attachmentUri));
                //Name of the attachment
                attachment.setFileName(FileUtils.getAttachmentName(context, attachmentUri));
            } else {
                attachment.setFileSize(fileSizeInMb);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachment;
    }

    /**
     * Get the attachment instance using the uri directly
     * persisted on device
     *
     * @param context       Context needed for file opening operations
     * @param attachmentUri Uri of the bytes which needs to be fetched
     * @return Instance of Attachment created using the file contained
     * in the specified URI
     */
    public AttachmentDetails getAttachmentFromUri(Context context, Uri attachmentUri, boolean resize) {
        // Same flow as the two-argument overload. The only difference is JPEG quality 60 instead
        // of 100 for images when resize is true.
        AttachmentDetails attachment = new AttachmentDetails();
        try (InputStream inputStream = context.getContentResolver().openInputStream(attachmentUri)) {
            String filePath = FileUtils.getPath(context, attachmentUri);
            File file = FileUtils.getFile(context, attachmentUri);

            String uri;
            if (file == null) {
                uri = attachmentUri.toString();
            } else {
                uri = Uri.fromFile(file).toString();
            }


            if (filePath == null) {
                filePath = attachmentUri.getPath();
                String fileExt = FileUtils.getFileExtension(context, uri);
                if (fileExt.trim().equalsIgnoreCase("")) {
                    fileExt = FileUtils.getFileExtension(context, attachmentUri);
                    filePath = uri + "." + fileExt;
                    System.out.println("sam.." + "filePath :" + filePath);
                } else {
                    filePath = uri;
                }
            }

            //Basic information of attachment
            attachment.setFile_path(filePath);
            // Same 50 MB cutoff as the two-argument overload.
            float fileSizeInMb = FileUtils.getFileSize(FileUtils.getFileSize(context, attachmentUri), "MB");
            if (fileSizeInMb <= Constants.MAX_FILE_SIZE_MB) {
                //does not read the bytes of files larger than 50 MB
                try {
                    String imageExtension = FileUtils.getFileExtension(context, attachmentUri);
                    if (imageExtension != null && (imageExtension.equalsIgnoreCase("png") ||
                            imageExtension.equalsIgnoreCase("jpg") ||
                            imageExtension.equalsIgnoreCase("jpeg") ||
                            imageExtension.equalsIgnoreCase("gif") ||
                            imageExtension.equalsIgnoreCase("bmp"))) {

                        Bitmap bm = BitmapFactory.decodeStream(inputStream);
                        bm = new BitmapManager(context).getRotatedImg(filePath, bm);
                        if (bm != null) {
                            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            if (resize) {
                                bm.compress(Bitmap.CompressFormat.JPEG, 60, stream);
                            } else {
                                bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            }
                            attachment.setBytes(stream.toByteArray());
                        } else
                            attachment.setBytes(readUriBytes(context, attachmentUri));
                    } else
                        attachment.setBytes(FileUtils.getBytesFromInputStream(inputStream));
                } catch (Exception e) {
                    attachment.setBytes(readUriBytes(context, attachmentUri));
                }
                attachment.setFileSize(FileUtils.getFileSize(attachment.getBytes(), "MB"));
                //Extension, for example: pdf,xlsx,doc
                attachment.setFileExtension(FileUtils.getFileExtension(context, attachmentUri));
                //Name of the attachment
                attachment.setFileName(FileUtils.getAttachmentName(context, attachmentUri));
            } else {
                attachment.setFileSize(fileSizeInMb);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return attachment;
    }

    /**
     * The extension argument is set directly as the MIME type, so it must be a type such as
     * "image/jpeg".
     */
    public void shareFile(AppCompatActivity appCompatActivity, Uri uri, String extension) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sharingIntent.setType(extension);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
        appCompatActivity.startActivity(Intent.createChooser(sharingIntent, "Share File"));
    }

    public Uri getMakePhotoUri() {
        return makePhotoUri;
    }

    public Uri getMakeVideoUri() {
        return video_uri;
    }

    public File getVideoFile() {
        return video_file;
    }

    /**
     * Uses only the text after the last dot of the path. Content Uris without an extension
     * therefore count as non-images.
     */
    private boolean checkImageExtension(String filePath) {
        String fileExt = FilenameUtils.getExtension(filePath);
        if (fileExt != null)
            return fileExt.equalsIgnoreCase("png") ||
                    fileExt.equalsIgnoreCase("jpg") ||
                    fileExt.equalsIgnoreCase("jpeg") ||
                    fileExt.equalsIgnoreCase("gif") ||
                    fileExt.equalsIgnoreCase("bmp");
        else
            return false;
    }

    private byte[] readUriBytes(Context context, Uri uri) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return FileUtils.getBytesFromInputStream(in);
        }
    }


    /**
     * Call this method on worker thread.
     * Creates a new scaled bitmap from the given bitmap object; preserving its aspect ratio
     * and stretching it as per the given MAX_IMAGE_SIZE.
     *
     * @param bitmap          source bitmap object
     * @param MAX_IMAGE_SIZE  fixed width or height to resize the bitmap to maintained aspect ratio.
     * @param filter          true if the source should be filtered
     * @return scaled new bitmap from given bitmap object.
     */
    public Bitmap scaleDown(Bitmap bitmap, float MAX_IMAGE_SIZE, boolean filter) {
        // The smaller ratio keeps the whole image inside the bound. For example, 4000x3000 with
        // 1000 gives min(0.25, 0.333) = 0.25, so 1000x750. Smaller images are scaled up: 500x250
        // with 1000 gives ratio 2, so 1000x500.
        float ratio = Math.min(MAX_IMAGE_SIZE / bitmap.getWidth(), MAX_IMAGE_SIZE / bitmap.getHeight());
        int width = Math.round(ratio * bitmap.getWidth());
        int height = Math.round(ratio * bitmap.getHeight());
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, filter);
        return newBitmap;
    }

    /**
     * Custom AsyncTask class for creating an instance of Attachment from the
     * data provided in the onActivityResult callback or from a uri.
     */
    public class AttachmentAsyncTask extends AsyncTask<Void, Void, AttachmentDetails> {

        private ProgressDialog progressDialog;
        AppCompatActivity context;
        Intent data;
        AttachmentListener attachmentListener;
        Uri uri;
        boolean resize;

        /**
         * Constructor of this custom AsyncTask class.
         *
         * @param context            Context in which the attachment needs to be fetched. Used to
         *                           display a progress dialog.
         * @param data               Intent. Information received in the onActivityResult callback and provided by the
         *                           fetchAttachment method.
         * @param attachmentListener AttachmentListener. Listener to be called after the fetching is completed
         *                           and specified callback action needs to be performed with fetched attachment.
         */
        public AttachmentAsyncTask(AppCompatActivity context, Intent data, AttachmentListener attachmentListener) {
            this.context = context;
            this.data = data;
            this.attachmentListener = attachmentListener;

        }

        public AttachmentAsyncTask(AppCompatActivity context, Uri uri, boolean resize, AttachmentListener attachmentListener) {
            this.context = context;
            this.uri = uri;
            this.resize = resize;
            this.attachmentListener = attachmentListener;

        }

        /**
         * Leaves resize false, so doInBackground takes the full-quality path.
         */
        public AttachmentAsyncTask(AppCompatActivity context, Uri uri, AttachmentListener attachmentListener) {
            this.context = context;
            this.uri = uri;
            this.attachmentListener = attachmentListener;

        }

        @Override
        protected AttachmentDetails doInBackground(Void... params) {
            // A local variable that shadows the outer image_file field.
            File image_file = null;
            // Uri-only tasks skip all capture-file logic. Only resize picks between the two
            // getAttachmentFromUri overloads.
            if (data == null && uri != null) {

                if (resize) {
                    return getAttachmentFromUri(context, uri, resize);
                } else {
                    return getAttachmentFromUri(context, uri);
                }
            }
            // Rebuilds the capture file from the last imageFileName. A chooser method must have
            // run before this fetch.
            image_file = FileUtils.createImageFile(imageFileName, context);
            AttachmentDetails attachmentDetails = new AttachmentDetails();
            // No data or data pointing at the captured image file: read the captured image
            boolean isCapturedImage = data != null && data.getData() != null ? data.getData().equals(Uri.fromFile(image_file)) : true;
            if (isCapturedImage) {
                return getAttachmentByPath(context, resize, FileUtils.getPath(context, Uri.fromFile(image_file)));

            } else if (data != null) {
                String path = null;
                try {
                    // The saved photo file wins only when the returned Uri looks like an image and
                    // that file exists. Otherwise an existing video file wins. Only then is the
                    // returned Uri itself resolved.
                    if (data.getData() != null && checkImageExtension(data.getData().getPath()) &&
                            getInstance().getMakePhotoUri() != null && new File(getInstance().getMakePhotoUri().getPath()).exists()) {
                        File temp_pic = new File(getInstance().getMakePhotoUri().getPath());
                        path = FileUtils.getPath(context, Uri.fromFile(temp_pic));
                    } else if (getInstance().getVideoFile() != null && getInstance().getVideoFile().exists()) {
                        File temp_pic = getInstance().getVideoFile();
                        path = FileUtils.getPath(context, Uri.fromFile(temp_pic));
                    } else {
                        path = FileUtils.getPath(context, data.getData());
                    }
                } catch (Exception e) {
                    // If resolving a path throws, the result is read through the content resolver
                    // and returned immediately.
                    try {
                        return getAttachmentFromUri(context, data.getData());
                    } catch (Exception ex) {
                        path = null;
                    }
                }
                // No local path could be found, so the bytes are streamed from the data Uri
                // instead.
                if (path == null) {
                    try {
                        attachmentDetails = getAttachmentFromUri(context, data.getData());
                    } catch (Exception e) {
                    }

                } else {
                    try {
                        File fi = null;
                        // The same photo, then video, then data Uri order as above, but without
                        // the image-extension check.
                        if (getInstance().getMakePhotoUri() != null && new File(getInstance().getMakePhotoUri().getPath()).exists()) {
                            fi = FileUtils.getFile(context, Uri.fromFile(new File(getInstance().getMakePhotoUri().getPath())));
                        } else if (getInstance().getVideoFile() != null && getInstance().getVideoFile().exists()) {
                            fi = FileUtils.getFile(context, Uri.fromFile(getInstance().getVideoFile()));

                        } else {
                            fi = FileUtils.getFile(context, data.getData());
                        }
                        byte[] bites = new BitmapManager(context).convertFileToBytes(fi);
                        attachmentDetails.setBytes(bites);
                        // The name always comes from the data Uri, even when the bytes come from
                        // the photo or video file.
                        attachmentDetails.setFileName(FileUtils.getAttachmentName(context, data.getData()));
                        attachmentDetails.setFile_path(FileUtils.getPath(context, FileUtils.getUri(fi)));
                        attachmentDetails.setFileSize(FileUtils.getFileSize(bites, "MB"));
                        attachmentDetails.setFileExtension(FileUtils.getExtension(path));
                        // For images, the raw file bytes are replaced by a rotated JPEG at quality
                        // 100. Size and extension keep the values taken from the raw file.
                        try {
                            String imageExtension = FileUtils.getFileExtension(context, path);
                            if (imageExtension != null && (imageExtension.equalsIgnoreCase("png") ||
                                    imageExtension.equalsIgnoreCase("jpg") ||
                                    imageExtension.equalsIgnoreCase("jpeg") ||
                                    imageExtension.equalsIgnoreCase("gif") ||
                                    imageExtension.equalsIgnoreCase("bmp"))) {

                                Bitmap bm = BitmapFactory.decodeFile(path);
                                bm = new BitmapManager(context).getRotatedImg(path, bm);
                                if (bm != null) {
                                    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                    byte[] imageByte = stream.toByteArray();
                                    attachmentDetails.setBytes(null);//clears old bytes
                                    attachmentDetails.setBytes(imageByte);// pass bytes of rotated image
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return attachmentDetails;
                }

            }
            return attachmentDetails;
        }


        @Override
        protected void onPreExecute() {
            // No dialog is shown for a finishing activity, but the listener is still notified.
            if (!context.isFinishing()) {
                showProgressDialog(context);
            }
            attachmentListener.onAttachmentFetchingStarted();
        }

        @Override
        protected void onPostExecute(AttachmentDetails attachment) {
            // The dialog is dismissed before the listener runs, so the listener may open a new
            // dialog.
            closeProgressDialog();
            attachmentListener.onAttachmentFetchingCompleted(attachment);
        }

        /**
         * Method to display the progress dialog while the instance of attachment
         * corresponding to the specified data is being prepared.
         *
         * @param context activity context
         */
        private void showProgressDialog(AppCompatActivity context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Fetching attachment...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);

            if (!context.isFinishing()) {
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }


        /**
         * Method to close the progress dialog when the fetching of attachment instance
         * is completed.
         */
        private void closeProgressDialog() {
            // progressDialog stays null when onPreExecute skipped it for a finishing activity.
            if (progressDialog != null) {
                if (!context.isFinishing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

}
