/*
 * Turns the usual labelled text field into a form picker. The text box stays as the hidden holder
 * of the value, and a Spinner placed just after it in the same row stands in for it on screen. The
 * forms are fetched in the background for the record's formCategory. When the answer arrives, the
 * spinner is filled, and each choice is written into the hidden text box. The text box's own edit
 * listener, added by the parent class for editable fields, then carries the code into the domain
 * JSON.
 */
package com.selvimex.dywidgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.domain.form.ResultList;
import com.selvimex.pdi.web.GetFormTypeAsyncTaskPost;
import com.selvimex.uimodel.MZMetaField;

import java.util.ArrayList;
import java.util.List;

/**
 * Form of an inspection ("formname"): the forms (form types) of the record's formCategory,
 * fetched by GetFormTypeAsyncTaskPost, offered by name; the chosen form's code is written under
 * the field's mapModalKey.
 */
public class MZFormNameCatalog extends MZTextFieldView {
    Spinner formSpinner;

    public MZFormNameCatalog(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils) {
        super(activity, fieldObj, domUtils);
    }

    @Override
    public View getView(int idNum) throws UIException {
        View v = super.getView(idNum);
        ViewGroup row = (ViewGroup) valueEditText.getParent();
        formSpinner = new Spinner(mzContext);
        // The spinner follows the text box's enabled state, which the parent class turns off for a
        // read-only field, so read-only forms can't be changed.
        formSpinner.setEnabled(valueEditText.isEnabled());
        row.addView(formSpinner, row.indexOfChild(valueEditText) + 1);
        valueEditText.setVisibility(View.GONE);
        JsonObject request = new JsonObject();
        // With no domain JSON, the request is sent with a null formCategory.
        request.addProperty("formCategory", domUtils != null ? domUtils.getValue("formCategory") : null);
        new GetFormTypeAsyncTaskPost(mzContext, request.toString()) {
            @Override
            protected void onPostExecute(String result) {
                // Runs the task's own completion step first, then fills the spinner from the
                // answer the task kept in mReturnString.
                onPostExecute();
                showFormTypes(mReturnString);
            }
        }.execute();
        return v;
    }

    /** Offers the answered forms (an empty first entry: none chosen) with the record's form selected. */
    private void showFormTypes(String response) {
        // With no answer, the spinner stays empty, and the hidden text box keeps the record's
        // value.
        if (response == null)
            return;
        final ResultList[] types = new Gson().fromJson(JsonParser.parseString(response).getAsJsonObject().get("items"), ResultList[].class);
        List<String> names = new ArrayList<>();
        // Position 0 is the blank "none chosen" entry, so form i sits at position i + 1.
        names.add("");
        int selected = 0;
        for (int i = 0; types != null && i < types.length; i++) {
            names.add(types[i].getName());
            // If the record's code is "B" and types[1] has code "B", then selected becomes 2. If
            // no form matches, the blank entry stays selected. If several match, the last one
            // wins.
            if (types[i].getCode().equals(valueEditText.getText().toString()))
                selected = i + 1;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mzContext, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formSpinner.setAdapter(adapter);
        formSpinner.setSelection(selected, false);
        formSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the blank entry clears the value only when it holds one of the listed
                // codes. A stored code that isn't offered survives a selection of position 0, such
                // as the one the spinner reports once it is first laid out.
                if (position > 0)
                    valueEditText.setText(types[position - 1].getCode());
                else if (isListedCode(types, valueEditText.getText().toString()))
                    valueEditText.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** Whether the code belongs to one of the offered forms. */
    private static boolean isListedCode(ResultList[] types, String code) {
        // A null list holds no codes.
        for (int i = 0; types != null && i < types.length; i++) {
            if (types[i].getCode().equals(code))
                return true;
        }
        return false;
    }
}
