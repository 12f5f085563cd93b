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

    /** The local path of a picked file: a file Uri's path; a content Uri is copied to the cache folder. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
            return uri.getPath();
        try {
            String name = getDisplayName(context, uri);
            if (name != null)
                name = name.substring(name.lastIndexOf('/') + 1);
            if (name != null && (name.isEmpty() || name.equals(".") || name.equals("..")))
                name = null;
            File copy = new File(context.getCacheDir(), name != null ? name : "picked_" + System.currentTimeMillis());
            try (java.io.InputStream in = context.getContentResolver().openInputStream(uri);
                 java.io.FileOutputStream out = new java.io.FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int read;
                while (in != null && (read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
            }
            return copy.getPath();
        } catch (IOException e) {
            return null;
        }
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

    /** The extension in a path or Uri string ("" when it has none). */
    public static String getFileExtension(Context context, String path) {
        String ext = getExtension(path);
        return ext != null ? ext : "";
    }

    /** The extension after the last dot of the name, null when there is none. */
    public static String getExtension(String path) {
        if (path == null)
            return null;
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1) : null;
    }

    /** The file name in the path, without its extension. */
    public static String getAttachmentName(String path) {
        if (path == null)
            return null;
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /** The name of a picked file, without its extension. */
    public static String getAttachmentName(Context context, Uri uri) {
        if (uri == null)
            return null;
        String name = ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) ? getDisplayName(context, uri) : null;
        return getAttachmentName(name != null ? name : uri.getPath());
    }

    /** The Uri of a local file. */
    public static Uri getUri(File file) {
        return file != null ? Uri.fromFile(file) : null;
    }

    /**
     * The file of the given name in the app's pictures folder, not created: the camera writes it,
     * and callers take its existence as a taken photo.
     */
    public static File createImageFile(String fileName, Context context) {
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null)
            storageDir = context.getFilesDir();
        return new File(storageDir, fileName);
    }

    /** A random positive number for unique file names. */
    public static long getRandomNumber() {
        return Math.abs(new java.util.Random().nextLong() % 1000000000L);
    }

    /** A random string of letters and digits. */
    public static String getRandomString(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        java.util.Random random = new java.util.Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++)
            sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /** The size in bytes of a picked file (0 when unknown). */
    public static long getFileSize(Context context, Uri uri) {
        if (uri == null)
            return 0;
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
            return uri.getPath() != null ? new File(uri.getPath()).length() : 0;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null)
            return 0;
        try {
            int index = cursor.getColumnIndex(OpenableColumns.SIZE);
            return cursor.moveToFirst() && index >= 0 ? cursor.getLong(index) : 0;
        } finally {
            cursor.close();
        }
    }

    /** A size in bytes expressed in the unit ("KB" or "MB"; bytes otherwise). */
    public static float getFileSize(long size, String unit) {
        if ("MB".equalsIgnoreCase(unit))
            return size / (1024f * 1024f);
        if ("KB".equalsIgnoreCase(unit))
            return size / 1024f;
        return size;
    }

    /** The size of the bytes in the unit ("KB" or "MB"). */
    public static float getFileSize(byte[] bytes, String unit) {
        return getFileSize(bytes != null ? bytes.length : 0, unit);
    }

    /** All bytes of the stream; the stream is closed. */
    public static byte[] getBytesFromInputStream(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
        in.close();
        return out.toByteArray();
    }

    /** The total size in bytes of the files under the folder. */
    public static long getDirectorySize(File dir) {
        long size = 0;
        File[] files = dir != null ? dir.listFiles() : null;
        if (files != null)
            for (File f : files)
                size += f.isDirectory() ? getDirectorySize(f) : f.length();
        return size;
    }

    /** Deletes the folder with everything under it. */
    public static void deleteRawFolder(File dir) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files != null)
            for (File f : files)
                deleteRawFolder(f);
        if (dir != null)
            dir.delete();
    }
}
