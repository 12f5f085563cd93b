/*
 * Moves attachment files between the app and the server. Byte uploads run on an AsyncTask in the
 * thread pool: the bytes are written to a temporary cache file, posted through NetworkFactory's
 * network manager and parsed into a MizeResponse, which reaches the BitmapUploadListener on the
 * main thread. Path uploads go to UploadAttachmentService instead, and its answer comes back
 * through a ResultReceiver on the main looper. Downloads block the calling thread, send the
 * session cookie from USER_PREF, and also keep their result in the static attachment field. The
 * other helpers read and write local files and decode, downscale and rotate bitmaps.
 */
package com.selvimex.bitmapmanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;


import com.selvimex.CommonUtilities;
import com.selvimex.domain.FileAttachment;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.parser.JSONParser;
import com.selvimex.syncengine.UploadAttachmentService;

import org.apache.commons.io.IOUtils;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Moves attachment files between the device and the server: uploads bytes (a signature, a picked
 * file) as multipart part "upload" to /attachment/upload, downloads a stored file from
 * /attachment/file, and keeps downloaded files in the app's files folder.
 */
public class BitmapManager {

    /** The last file downloaded by downloadBitmap. */
    public static FileAttachment attachment;

    /**
     * Used only by downloadBitmap, for the preferences and the base URL; the upload and file
     * methods take their own Context.
     */
    private Context context;

    public BitmapManager(Context context) {
        this.context = context;
    }

    /** Uploads the bytes as fileName.fileExtension; the listener gets the server's answer. */
    public void uploadBitmap(final Context activity, final byte[] bytes, final String fileName, final String fileExtension, final BitmapUploadListener listener) {
        // Runs on the thread pool rather than AsyncTask's serial executor, so several uploads can
        // run at once; onPreExecute and onPostExecute run on the main thread, which is where the
        // listener is told.
        new AsyncTask<Void, Void, MizeResponse>() {
            @Override
            protected void onPreExecute() {
                if (listener != null)
                    listener.onBitmapUploadTaskStarted();
            }

            @Override
            protected MizeResponse doInBackground(Void... voids) {
                // The name is joined with a dot, so fileExtension is passed without one: "sig" and
                // "png" give "sig.png".
                return upload(activity, bytes, fileName + "." + fileExtension);
            }

            @Override
            protected void onPostExecute(MizeResponse response) {
                if (listener != null)
                    listener.OnBitmapUploadTaskCompleted(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Hands the file at filePath (a path or content URI) to UploadAttachmentService, which uploads
     * it as fileName.fileExtension in the background (with no network it answers the local name,
     * for the record to keep until it is synced); the listener gets the service's answer.
     */
    public void uploadBitmap(Context activity, String filePath, String fileName, String fileExtension, final BitmapUploadListener listener) {
        // Unlike the byte uploads, the start is reported at once on the caller's thread, before
        // the service is started.
        if (listener != null)
            listener.onBitmapUploadTaskStarted();
        Intent intent = new Intent(activity, UploadAttachmentService.class);
        intent.putExtra("filePath", filePath);
        intent.putExtra("fileName", fileName);
        intent.putExtra("fileExtension", fileExtension);
        // The handler is bound to the main looper, so onReceiveResult, and with it the listener,
        // runs on the main thread whatever thread the service answers from.
        intent.putExtra("intent_service_listener", new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // The service's answer arrives as JSON text under "mizeResponse" and is parsed
                // here.
                if (listener != null)
                    listener.OnBitmapUploadTaskCompleted(new JSONParser<MizeResponse>().covertJsonToDomain(resultData.getString("mizeResponse")));
            }
        });
        activity.startService(intent);
    }

    /** Uploads the bytes under a generated name with the given extension. */
    public void uploadBitmap(Context activity, byte[] bytes, String fileExtension, BitmapUploadListener listener) {
        uploadBitmap(activity, bytes, "attachment_" + System.currentTimeMillis(), fileExtension, listener);
    }

    private MizeResponse upload(Context activity, byte[] bytes, String name) {
        File file = null;
        try {
            // The bytes are staged in the cache folder because the multipart FileBody reads from a
            // file; the finally block deletes the file whether the post succeeded or failed.
            file = new File(activity.getCacheDir(), name);
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            MZNetworkRequest request = new MZNetworkRequest();
            request.setServiceURL("/attachment/upload");
            request.setRequestType("POST");
            request.setContentType("multipart/form-data");
            request.setPath(file.getPath());
            request.setFileBody(new FileBody(file));
            MZNetworkResponse response = NetworkFactory.getNetworkManager().processRequest(request);
            // The server's JSON text becomes a MizeResponse; any exception on the way (writing,
            // network, parsing) is logged, and the method then answers null, which reaches the
            // listener as a failed upload.
            return new JSONParser<MizeResponse>().covertJsonToDomain(response.getData());
        } catch (Exception e) {
            Log.e("BitmapManager", "" + e.getMessage());
        } finally {
            if (file != null)
                file.delete();
        }
        return null;
    }

    /** Downloads a stored file; null when the server has no such file. */
    public FileAttachment downloadBitmap(String generatedFileName, String fileName) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            // The stored session cookie goes with the request; when none is saved, an empty Cookie
            // header is sent.
            String cookie = context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).getString("app_cookie", "");
            // Both names are URL-encoded, so spaces or ampersands in them cannot break the query
            // string.
            URL url = new URL(CommonUtilities.getInstance().getBaseURL(context) + "/attachment/file?fileName="
                    + URLEncoder.encode(fileName, "UTF-8") + "&generatedFileName=" + URLEncoder.encode(generatedFileName, "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Cookie", cookie);
            // Any status other than 200 gives null; getResponseCode is where the request is
            // actually sent.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            in = connection.getInputStream();
            // The whole body is read into memory in 8 KB chunks, so a file costs its full size in
            // heap.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                bytes.write(buffer, 0, read);
            in.close();
            // The result also replaces the static attachment, which all BitmapManager instances
            // share, so a later download overwrites what an earlier caller may still read there.
            attachment = new FileAttachment();
            attachment.setFileName(fileName);
            attachment.setInputStream(bytes.toByteArray());
            return attachment;
        } catch (Exception e) {
            Log.e("BitmapManager", "" + e.getMessage());
        } finally {
            // Closes the stream if reading failed midway; after the normal close above, closing
            // again quietly has no effect.
            IOUtils.closeQuietly(in);
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    /** Keeps the bytes as the named file in the app's files folder. */
    public void copyInputStreamToFile(Context context, byte[] bytes, String fileName) {
        // An existing file of the same name is overwritten.
        File file = new File(context.getFilesDir(), fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
            out.close();
            // Clearing out marks success: out is still set only when write or close threw, and
            // then the finally block closes it and deletes the partial file.
            out = null;
        } catch (Exception e) {
            Log.e("BitmapManager", "" + e.getMessage());
        } finally {
            if (out != null) {
                IOUtils.closeQuietly(out);
                file.delete();
            }
        }
    }

    /** Uploads the file at filePath as fileName.fileExtension. */
    public void uploadImportFile(final Context activity, final String filePath, final String fileName, final String fileExtension, final BitmapUploadListener listener) {
        try {
            // The whole file is read into memory and then uploaded like any byte array; a missing
            // or unreadable file reaches the listener as a completion with null, without
            // onBitmapUploadTaskStarted having been called.
            uploadBitmap(activity, convertFileToBytes(new File(filePath)), fileName, fileExtension, listener);
        } catch (Exception e) {
            Log.e("BitmapManager", "" + e.getMessage());
            if (listener != null)
                listener.OnBitmapUploadTaskCompleted(null);
        }
    }

    /** The local path of a file kept by copyInputStreamToFile. */
    public String getAttachmentPath(Context context, String fileName) {
        // Only builds the path; it does not check that the file exists.
        return new File(context.getFilesDir(), fileName).getPath();
    }

    /** The file's bytes. */
    public byte[] convertFileToBytes(File file) throws java.io.IOException {
        FileInputStream in = new FileInputStream(file);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1)
            bytes.write(buffer, 0, read);
        in.close();
        return bytes.toByteArray();
    }

    /** A multipart part holding the bytes as fileName.fileExtension. */
    public static ByteArrayBody getByteArrayBody(byte[] data, String fileName, String fileExtension) {
        // Follows the same name rule as uploadBitmap: fileName, a dot, then fileExtension.
        return new ByteArrayBody(data, fileName + "." + fileExtension);
    }

    /** The image at filePath scaled down (by powers of two) to about reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image's size into outWidth and outHeight, without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int inSampleSize = 1;
        // The factor doubles while both halved sides still reach the request. Example: 4000x3000
        // asked at 1000x750 goes from 1 to 2 (2000x1500) and then to 4 (1000x750), but stops
        // before 8 (500 is below 1000), so it ends at 4.
        while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth)
            inSampleSize *= 2;
        options.inSampleSize = inSampleSize;
        // The second pass decodes the pixels at the chosen factor; an image at least as large as
        // the request comes out no smaller than reqWidth x reqHeight.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /** The bitmap turned upright as the camera's EXIF orientation of the file says. */
    public Bitmap getRotatedImg(String filePath, Bitmap bitmap) {
        if (bitmap == null)
            return null;
        try {
            // A file with no orientation tag counts as normal, so the bitmap comes back unchanged.
            int orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are mapped; every other orientation value gives 0 and
            // leaves the bitmap as it is.
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees == 0)
                return bitmap;
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // A new, filtered bitmap is created, and the input is not recycled here, so the caller
            // still owns it and can free it with clearBitmap.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            // When the EXIF data cannot be read, the bitmap is returned as decoded instead of
            // failing.
            return bitmap;
        }
    }

    /** Frees the bitmap's pixels. */
    public void clearBitmap(Bitmap bitmap) {
        // Skips null and already recycled bitmaps; a recycled bitmap cannot be drawn afterwards.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }
}
