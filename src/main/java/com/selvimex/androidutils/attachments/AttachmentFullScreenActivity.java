/*
 * Opens a stored attachment by name, preferring the copy in the app's files folder and otherwise
 * downloading it on a background thread and saving it there first. Once the file is local, show
 * either decodes it into the image view or, when DIRECT_OPEN_URL was given, passes it to
 * ViewProjector to open outside this screen.
 */
package com.selvimex.androidutils.attachments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.domain.FileAttachment;

import java.io.File;

/**
 * Shows one attachment full screen: the stored file named by the extra SELECTED_IMAGE (its
 * generated name), from the app's files when kept there, else downloaded from the server first.
 * A file that is no image (extra DIRECT_OPEN_URL) is handed to the app the device has for it.
 */
public class AttachmentFullScreenActivity extends AppCompatActivity {

    ImageView imageView;
    TextView txtName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built in code: the name on top, and the image filling the rest of the
        // screen.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        txtName = new TextView(this);
        imageView = new ImageView(this);
        root.addView(txtName);
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        final String fileName = getIntent().getStringExtra("SELECTED_IMAGE");
        // Only whether the extra is present matters; its value is never read.
        final boolean openDirect = getIntent().getStringExtra("DIRECT_OPEN_URL") != null;
        // With no file name the screen stays empty.
        if (fileName == null)
            return;
        txtName.setText(fileName);
        // A file already saved under this name is shown with no download.
        if (new File(getFilesDir(), fileName).exists()) {
            show(fileName, openDirect);
            return;
        }
        // The download runs on the thread pool so it does not block the main thread, and
        // onPostExecute runs back on the main thread, where views can be updated.
        new AsyncTask<Void, Void, FileAttachment>() {
            @Override
            protected FileAttachment doInBackground(Void... voids) {
                return new BitmapManager(AttachmentFullScreenActivity.this).downloadBitmap(fileName, fileName);
            }

            @Override
            protected void onPostExecute(FileAttachment attachment) {
                if (attachment != null && attachment.getInputStream() != null) {
                    // Saving the stream under the same name lets show read it from the files
                    // folder, and lets the next open find it and skip the download.
                    new BitmapManager(AttachmentFullScreenActivity.this).copyInputStreamToFile(AttachmentFullScreenActivity.this, attachment.getInputStream(), fileName);
                    show(fileName, openDirect);
                } else {
                    txtName.setText(fileName + ": not found");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void show(String fileName, boolean openDirect) {
        if (openDirect) {
            ViewProjector.getInstance().openFile(fileName, this);
            return;
        }
        // decodeFile returns null for a file it cannot decode, which leaves the image view blank.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(getFilesDir(), fileName).getPath());
        imageView.setImageBitmap(bitmap);
    }
}
