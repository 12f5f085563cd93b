package com.selvimex.pdi.form;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.bitmapmanager.BitmapUploadListener;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.form.MZUploadFile;

import org.json.JSONArray;

/**
 * Base of the inspection form widgets: each one builds its label, input and validation label
 * into _layout, which the form adds to the section's page.
 */
public abstract class FormWidget {

    protected LinearLayout _layout;
    protected String _labelText;

    public FormWidget(Context context, String label) {
        _labelText = label;
        _layout = new LinearLayout(context);
        _layout.setOrientation(LinearLayout.VERTICAL);
        _layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public LinearLayout getLayout() {
        return _layout;
    }

    /** The entered answer; widgets without a single input give null. */
    public String getValue() {
        return null;
    }

    public void setValue(String value) {
    }

    public void setHint(String hint) {
    }

    /** What an upload hands back: the uploaded file's generated name. */
    protected interface UploadedListener {
        void onUploaded(String url);
    }

    /** Uploads the file and hands its generated name to uploaded; tells the user when the upload fails. */
    protected static void upload(final AppCompatActivity activity, byte[] bytes, String name, String extension, final UploadedListener uploaded) {
        new BitmapManager(activity).uploadBitmap(activity, bytes, name, extension, new BitmapUploadListener() {
            @Override
            public void onBitmapUploadTaskStarted() {
            }

            @Override
            public void OnBitmapUploadTaskCompleted(MizeResponse response) {
                try {
                    if (response != null && response.getMeta() != null && "SUCCESS".equalsIgnoreCase(response.getMeta().getStatus())
                            && response.getItems() != null) {
                        Gson gson = new Gson();
                        MZUploadFile file = gson.fromJson(new JSONArray(gson.toJson(response.getItems())).getJSONObject(0).toString(), MZUploadFile.class);
                        uploaded.onUploaded(file.getGeneratedFileName());
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(activity, "Upload failed, please try again..", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
