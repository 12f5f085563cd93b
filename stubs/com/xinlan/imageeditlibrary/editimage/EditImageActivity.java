// Stand-in for the image editor com.xinlan.imageeditlibrary.editimage.EditImageActivity: no
// editing; it copies the picked image ("file_path") unchanged to "extra_output" and returns
// RESULT_OK with "extra_output" set, or RESULT_CANCELED when the copy fails.
package com.xinlan.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class EditImageActivity extends Activity {

    /** Opens the editor on inPath; the result is written to outPath (request code requestCode). */
    public static void start(Activity activity, String inPath, String outPath, int requestCode) {
        activity.startActivityForResult(new Intent(activity, EditImageActivity.class)
                .putExtra("file_path", inPath).putExtra("extra_output", outPath), requestCode);
    }

    /** Same, asking for the date and time (in datePattern) to be stamped on the image. */
    public static void start(Activity activity, String inPath, String outPath, boolean stampDateTime, String datePattern, int requestCode) {
        start(activity, inPath, outPath, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String source = getIntent().getStringExtra("file_path");
        String output = getIntent().getStringExtra("extra_output");
        try {
            Uri sourceUri = Uri.parse(source);
            InputStream in = sourceUri.getScheme() == null
                    ? new java.io.FileInputStream(source)
                    : getContentResolver().openInputStream(sourceUri);
            Uri outputUri = Uri.parse(output);
            OutputStream out = new FileOutputStream(new File(outputUri.getScheme() == null ? output : outputUri.getPath()));
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
                out.close();
            }
            setResult(RESULT_OK, new Intent().putExtra("extra_output", output));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
