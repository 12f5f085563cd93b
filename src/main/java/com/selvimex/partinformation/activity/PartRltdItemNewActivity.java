/*
 * Builds a form from the subclass's field list, edits one Gson JsonObject, and posts it. onCreate
 * gets the starting item from the subclass and adds one EditText per field, tagged with the
 * field's dotted path and filled from it. save writes every EditText back into that same object by
 * path and posts the JSON. On success the screen closes; otherwise the first app message is shown.
 */
package com.selvimex.partinformation.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.partscatalog.R;
import com.selvimex.web.MizeAsyncTask;

/**
 * Form of one related item of the part shown in PartInformationActivity (a kit item, serial,
 * substitute or component): one field per value, saved with POST to the item's service.
 */
public abstract class PartRltdItemNewActivity extends AppCompatActivity {

    private LinearLayout fieldsLayout;
    private JsonObject item;

    /** The item's service; POST saves an item. */
    abstract String serviceUrl();

    /** The form's fields: the value's path in the item ("originalPart.code") and its label. */
    abstract String[][] fields();

    /** The item the form starts from: a new one of the part partCode, or the one being edited. */
    abstract JsonObject startItem(String partCode);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_related_new);
        fieldsLayout = (LinearLayout) findViewById(R.id.ll_fields);
        // With no PartInformationActivity instance the code is null, and startItem receives null.
        String partCode = PartInformationActivity.getInstance() != null
                ? PartInformationActivity.getInstance().getIntent().getStringExtra("part_code") : null;
        item = startItem(partCode);
        // The order of fields() sets the order of the EditTexts; save casts every child of
        // fieldsLayout to EditText, so only these views may be added.
        for (String[] field : fields()) {
            EditText editText = new EditText(this);
            editText.setHint(field[1]);
            editText.setTag(field[0]);
            JsonElement value = get(item, field[0]);
            // Nested objects, arrays and missing or JSON-null values show as empty. For example,
            // on {"part":{"code":"A1"}} the path part.code shows A1.
            editText.setText(value != null && value.isJsonPrimitive() ? value.getAsString() : "");
            fieldsLayout.addView(editText);
        }
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    private void save() {
        for (int i = 0; i < fieldsLayout.getChildCount(); i++) {
            EditText editText = (EditText) fieldsLayout.getChildAt(i);
            // Every field is written back as a trimmed string, so quantity 3 goes out as "3" and
            // an empty field stores "".
            put(item, (String) editText.getTag(), editText.getText().toString().trim());
        }
        Bundle args = new Bundle();
        args.putString("URL", serviceUrl());
        args.putString("postString", new Gson().toJson(item));
        new GenericPostDataAsyncTaskPost(this, args, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int progress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                // A null response, a missing meta, or a failure with no app messages leaves the
                // screen open and shows nothing.
                if (response != null && response.getMeta() != null && "SUCCESS".equalsIgnoreCase(response.getMeta().getStatus())) {
                    Toast.makeText(PartRltdItemNewActivity.this, R.string.MSG_SAVED_SUCCESS, Toast.LENGTH_SHORT).show();
                    finish();
                } else if (response != null && response.getMeta() != null && response.getMeta().getAppMessages() != null
                        && !response.getMeta().getAppMessages().isEmpty()) {
                    CommonUtilities.getInstance().showDialog(PartRltdItemNewActivity.this, null, getString(R.string.MSG_INFO),
                            response.getMeta().getAppMessages().get(0).getShortDesc(), getString(R.string.MSG_OK));
                }
            }
        }).executeOnExecutor(MizeAsyncTask.THREAD_POOL);
    }

    /**
     * Steps through the path one key at a time and yields null once a step is missing or not an
     * object. For example, a.b on {"a":5} gives null.
     */
    private static JsonElement get(JsonObject object, String path) {
        JsonElement value = object;
        for (String key : path.split("\\.")) {
            value = value != null && value.isJsonObject() ? value.getAsJsonObject().get(key) : null;
        }
        return value;
    }

    /**
     * Any intermediate key that is absent or not an object is replaced by an empty object. For
     * example, putting "x" at a.b on {"a":5} gives {"a":{"b":"x"}} and discards the 5.
     */
    private static void put(JsonObject object, String path, String value) {
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!object.has(keys[i]) || !object.get(keys[i]).isJsonObject()) {
                object.add(keys[i], new JsonObject());
            }
            object = object.getAsJsonObject(keys[i]);
        }
        object.addProperty(keys[keys.length - 1], value);
    }
}
