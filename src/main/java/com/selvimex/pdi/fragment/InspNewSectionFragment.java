package com.selvimex.pdi.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selvimex.common.InspectionActionHandler;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.activity.MainActivity;

import java.util.HashMap;

/**
 * One section of the new-inspection summary (InspectionNewActivity): the fields of the open
 * inspection form (MainActivity's) that the section holds, each written back to the form as it
 * is edited. Each field has a line for the server's message on it (fieldKey), shown after a
 * failed save.
 */
public abstract class InspNewSectionFragment extends Fragment {

    protected LinearLayout page;
    private final HashMap<String, TextView> validationMap = new HashMap<>();

    /** Writes an edited value back to the form. */
    protected interface Setter {
        void set(String value);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getActivity());
        page = new LinearLayout(getActivity());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(24, 24, 24, 24);
        scrollView.addView(page);
        InspectionForm form = MainActivity.getMainActivityInstance().getInspectionForm();
        if (form != null)
            buildSection(form);
        InspectionActionHandler.getInstance().setValidationMap(validationMap);
        InspectionActionHandler.getInstance().displayServerSideValidationsAtFieldLevel();
        return scrollView;
    }

    protected abstract void buildSection(InspectionForm form);

    /** A labelled field; without a setter it is shown read only. */
    protected EditText addField(String fieldKey, String label, String value, final Setter setter) {
        addText(label);
        EditText editText = new EditText(getActivity());
        editText.setText(value);
        editText.setTag(fieldKey);
        if (setter == null) {
            editText.setEnabled(false);
        } else {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    setter.set(s.toString());
                }
            });
        }
        page.addView(editText);
        TextView message = new TextView(getActivity());
        message.setVisibility(View.GONE);
        page.addView(message);
        validationMap.put(fieldKey, message);
        return editText;
    }

    protected TextView addText(String text) {
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        page.addView(textView);
        return textView;
    }
}
