package com.selvimex.androidutils.FileManager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers of the attachment pickers: the extension and the local file of a picked Uri, and a
 * new image file for the camera or the image editor to write to.
 */
public class FileUtils {

    /** The extension of a picked file: from its content type, else from its name. */
    public static String getFileExtension(Context context, Uri uri) {
        if (uri == null)
            return null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String type = context.getContentResolver().getType(uri);
            String ext = type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type) : null;
            if (ext != null)
                return ext;
            String name = getDisplayName(context, uri);
            if (name != null && name.lastIndexOf('.') >= 0)
                return name.substring(name.lastIndexOf('.') + 1);
            return null;
        }
        String path = uri.getPath();
        return path != null && path.lastIndexOf('.') >= 0 ? path.substring(path.lastIndexOf('.') + 1) : null;
    }

    /** The local file of a file Uri; null for content Uris, which have no file to name. */
    public static File getFile(Context context, Uri uri) {
        if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath());
        }
        return null;
    }

    /** A new, empty JPEG file named after the current time in the app's pictures folder. */
    public static File createImageFile(Context context) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null)
            storageDir = context.getFilesDir();
        try {
            return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
        } catch (IOException e) {
            return new File(storageDir, "JPEG_" + timeStamp + ".jpg");
        }
    }

    private static String getDisplayName(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null)
            return null;
        try {
            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            return cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : null;
        } finally {
            cursor.close();
        }
    }
}
