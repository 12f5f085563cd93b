package com.selvimex.androidutils.attachments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens a downloaded file (kept in the app's files folder under its name) in the app the device
 * offers for its type.
 */
public class ViewProjector {

    private static ViewProjector instance = new ViewProjector();

    private ViewProjector() {
    }

    public static ViewProjector getInstance() {
        return instance;
    }

    public void openFile(String fileName, AppCompatActivity activity) {
        File file = new File(activity.getFilesDir(), fileName);
        // The extension is lowercased before lookup, so "report.PDF" and "report.pdf" resolve to
        // the same type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        String mimeType = extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase()) : null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority packageName + ".provider" must match the FileProvider declared for the
        // app. This call sits outside the try, so its exceptions reach the caller rather than the
        // toast.
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file), mimeType != null ? mimeType : "*/*");
        // Without this grant the viewing app cannot read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No application to open " + fileName, Toast.LENGTH_SHORT).show();
        }
    }
}
