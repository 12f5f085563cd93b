package com.selvimex.pdi.form;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.evgenii.jsevaluator.JsEvaluator;
import com.evgenii.jsevaluator.interfaces.JsCallback;
import com.selvimex.Constants;
import com.selvimex.androidutils.EvalListener;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.FieldProperties;
import com.selvimex.domain.form.Form;
import com.selvimex.domain.form.Section;
import com.selvimex.domain.form.SectionGroup;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.widget.EditTextChangeListener;
import com.selvimex.widget.EditTextWatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Renders the fields of one section of an inspection form into the page's layout, one form
 * widget per field (text, numeric, table, field group, attachment, signature), and keeps, in
 * static maps by field alias, the views the widgets and the validation share. Formulas name
 * other fields as {alias}; their values come from the form being shown.
 */
public abstract class FormFragment extends Fragment {

    /** Validation message label of each rendered field, by field alias. */
    public static Map<String, TextView> validationLabels = new HashMap<String, TextView>();

    /** Table type of the table view being edited (null outside a table). */
    public static String _tableType;

    // Layouts of the rendered widgets by field alias, so a formula can hide or show them.
    public static Map<String, LinearLayout> resultLayout = new HashMap<String, LinearLayout>();
    public static Map<String, LinearLayout> NumericFieldLayout = new HashMap<String, LinearLayout>();
    public static Map<String, EditText> NumericLayout = new HashMap<String, EditText>();
    public static Map<String, LinearLayout> tableViewLayout = new HashMap<String, LinearLayout>();
    public static Map<String, LinearLayout> nestedFieldGroupLayout = new HashMap<String, LinearLayout>();
    // Attachment and image strips of the page, by field position.
    public static Map<Integer, LinearLayout> attachmentLayout = new HashMap<Integer, LinearLayout>();
    public static Map<Integer, LinearLayout> imagesLayout = new HashMap<Integer, LinearLayout>();

    // Aliases a formula hid before their widget was built; the widget hides itself and drops it.
    public static List<String> hideEditTextField = new ArrayList<String>();
    public static List<String> hideTextAreaField = new ArrayList<String>();
    public static List<String> hideTableViewField = new ArrayList<String>();
    public static List<String> hideNestedFieldGroupField = new ArrayList<String>();

    /** Catalog values already read for the form's lists, by catalog name. */
    public static Map<String, List<String>> catalogs = new HashMap<String, List<String>>();

    private static Form sForm;

    private AppCompatActivity mActivity;
    private List<Field> mFields;
    private LinearLayout mRenderer;
    private String mStatus;
    private ProgressDialog mProgress;
    private int mSectionIndex;
    private int mFieldGroupIndex;

    /**
     * Takes the section to render: its fields, the whole form (for formulas and validation), the
     * layout to fill and the form status (which decides whether fields can be changed).
     */
    public void init(AppCompatActivity activity, List<Field> fields, Form form, LinearLayout renderer,
                     LinearLayout fieldGroupsLayout, String status, ProgressDialog progress,
                     int groupIndex, int sectionIndex, int fieldGroupIndex) {
        mActivity = activity;
        mFields = fields;
        sForm = form;
        mRenderer = renderer;
        mStatus = status;
        mProgress = progress;
        mSectionIndex = sectionIndex;
        mFieldGroupIndex = fieldGroupIndex;
    }

    /**
     * Builds the section's widgets once the form's lists are known, then closes the progress: after
     * what is already posted to this thread has run, as the caller may have posted a show() of it.
     */
    public void getCatalogs() {
        Map<String, String> messages = MainActivity.getMainActivityInstance().getValidationResponse().getAppErrorMessages();
        if (mFields != null && mRenderer != null) {
            FormWidget[] widgets = new FormWidget[mFields.size()];
            for (int i = 0; i < mFields.size(); i++) {
                widgets[i] = createWidget(mFields.get(i), i, messages);
                if (widgets[i] != null)
                    mRenderer.addView(widgets[i].getLayout());
            }
            calculateOnChange(widgets, messages);
        }
        final ProgressDialog progress = mProgress;
        if (progress != null)
            new Handler(Looper.myLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (progress.isShowing())
                        progress.dismiss();
                }
            });
        gradeProgressStatus(mStatus);
    }

    /**
     * A formula question's widget works its formula out when it is built: it is built again once
     * an answer the formula reads is kept (the answer's widget keeps it after the same pause), and
     * the value it shows is kept at once, so a save holds the computed value.
     */
    private void calculateOnChange(final FormWidget[] widgets, final Map<String, String> messages) {
        for (int i = 0; i < widgets.length; i++) {
            if (!(widgets[i] instanceof FormNumeric) || mFields.get(i).getFormula() == null)
                continue;
            final int index = i;
            final List<Field> fields = mFields;
            keepComputed(fields.get(i), (FormNumeric) widgets[i]);
            for (int k = 0; k < widgets.length; k++) {
                EditText answer = widgets[k] instanceof FormNumeric ? ((FormNumeric) widgets[k])._input
                        : widgets[k] instanceof FormEditText ? ((FormEditText) widgets[k])._input : null;
                if (answer == null || k == i || !mFields.get(i).getFormula().contains("{" + mFields.get(k).getAlias() + "}"))
                    continue;
                new EditTextWatcher(mActivity, answer, new EditTextChangeListener() {
                    @Override
                    public void OnEditTextChanged(String text) {
                        int at = mRenderer.indexOfChild(widgets[index].getLayout());
                        if (fields != mFields || at < 0)
                            return; // the page shows another section by now
                        FormWidget built = createWidget(fields.get(index), index, messages);
                        mRenderer.removeViewAt(at);
                        mRenderer.addView(built.getLayout(), at);
                        widgets[index] = built;
                        keepComputed(fields.get(index), (FormNumeric) built);
                    }
                }, Constants.EDIT_TEXT_CHANGE_DELAY, false);
            }
        }
    }

    private void keepComputed(final Field field, FormNumeric widget) {
        new EditTextWatcher(mActivity, widget._input, new EditTextChangeListener() {
            @Override
            public void OnEditTextChanged(String text) {
                field.setValue(text.trim());
            }
        }, 0, true);
    }

    private FormWidget createWidget(Field field, int index, Map<String, String> messages) {
        String type = field.getType() == null ? "" : field.getType().toLowerCase();
        String label = getLabel(field);
        String alias = field.getAlias() == null ? "" : field.getAlias();
        switch (type) {
            case "textarea":
                return new FormTextArea(mFields, sForm, mActivity, label, index, alias, messages, mStatus);
            case "text":
            case "email":
            case "phone":
                return new FormEditText(mFields, sForm, mActivity, label, index, alias, messages, mStatus);
            case "numeric":
            case "number":
            case "decimal":
                return new FormNumeric(mFields, sForm, mActivity, label, index, alias, messages, null);
            case "table":
                return new FormTableView(mFields, sForm, mActivity, field, label, index, messages, null,
                        mSectionIndex, mFieldGroupIndex, 0, mStatus);
            case "fieldgroup":
            case "sectiongroup":
                return new FormNestedFieldGroup(mFields, sForm, mActivity, label, index, alias, messages, null,
                        0, 0, 0, mStatus);
            case "attachment":
                return new FormAttachmentsView(mFields, mActivity, label, index, mStatus);
            case "signature":
                return new FormSignatureViewInsp(mFields, mActivity, label, index, mStatus);
            default:
                Log.i("FormFragment", "no widget for field type " + type);
                return null;
        }
    }

    private static String getLabel(Field field) {
        if (field.getLabel() != null && field.getLabel().getIntl() != null && field.getLabel().getIntl().size() > 0
                && field.getLabel().getIntl().get(0).getName() != null)
            return field.getLabel().getIntl().get(0).getName();
        return field.getAlias();
    }

    /** Told the form status after a page is built; pages that show progress override it. */
    public void gradeProgressStatus(String status) {
    }

    /** Pages that block the form while it is busy override it. */
    public void enableAccessPage(boolean isToEnable) {
    }

    /** Fields can be changed while the form is new, a draft, pending or sent back for info. */
    public static boolean enableOrDisableFields(Context context, String status) {
        return status == null || status.isEmpty() || status.equalsIgnoreCase("Draft")
                || status.equalsIgnoreCase("Pending") || status.equalsIgnoreCase("NeedInfo");
    }

    private static boolean isAttrSet(List<FieldProperties> attrs, String name) {
        if (attrs != null) {
            for (FieldProperties attr : attrs) {
                if (attr != null && name.equalsIgnoreCase(attr.getName()) && "Y".equalsIgnoreCase(attr.getValue()))
                    return true;
            }
        }
        return false;
    }

    /** A repeatable section group (attribute "Add" or "isdynamic" = Y) can get a new section. */
    public static boolean isSectionAddEnabled(List<FieldProperties> attrs, String type) {
        return "sectiongroup".equalsIgnoreCase(type) && (isAttrSet(attrs, "Add") || isAttrSet(attrs, "isdynamic"));
    }

    /** A repeatable field group (attribute "Add" or "isdynamic" = Y) can get a new row. */
    public static boolean isFieldGroupAddEnabled(List<FieldProperties> attrs, String type) {
        return "fieldgroup".equalsIgnoreCase(type) && (isAttrSet(attrs, "Add") || isAttrSet(attrs, "isdynamic"));
    }

    /** Fields with attribute "preview" = Y show their value on the group's card. */
    public static boolean isPreviewEnabled(List<FieldProperties> attrs) {
        return isAttrSet(attrs, "preview");
    }

    /** Counts a character, e.g. "{a}+{b}" with '{' gives 2. */
    public static int getCountOf(String text, char ch) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ch)
                count++;
        }
        return count;
    }

    /** The value of the field with this alias anywhere in the shown form; null if none. */
    public static String getAliasKeyValueFromMap(String alias) {
        Field field = findField(alias);
        return field != null ? field.getValue() : null;
    }

    /** The field with this alias anywhere in the shown form; null if none. */
    public static Field getField(String alias) {
        return findField(alias);
    }

    /** The form whose section was rendered last. */
    public static Form getForm() {
        return sForm;
    }

    private static Field findField(String alias) {
        if (sForm == null || alias == null)
            return null;
        List<List<Field>> lists = new ArrayList<List<Field>>();
        lists.add(sForm.getFields());
        if (sForm.getSections() != null) {
            for (Section section : sForm.getSections())
                lists.add(section.getFields());
        }
        if (sForm.getSectionGroups() != null) {
            for (SectionGroup group : sForm.getSectionGroups()) {
                if (group.getSections() != null) {
                    for (Section section : group.getSections())
                        lists.add(section.getFields());
                }
            }
        }
        for (List<Field> list : lists) {
            Field found = findField(list, alias);
            if (found != null)
                return found;
        }
        return null;
    }

    private static Field findField(List<Field> fields, String alias) {
        if (fields == null)
            return null;
        for (Field field : fields) {
            if (field == null)
                continue;
            if (alias.equalsIgnoreCase(field.getAlias()))
                return field;
            Field child = findField(field.getFieldList(), alias);
            if (child != null)
                return child;
        }
        return null;
    }

    /**
     * The values of the fields with this alias among the given ones and their rows (instances),
     * comma separated, for list formulas such as sum(["{a}"]); null when none has a value.
     */
    public static String getAliasKeyValue(List<Field> fields, String alias, String formula, String type) {
        List<String> values = new ArrayList<String>();
        collectValues(fields, alias, values);
        if (values.isEmpty())
            return null;
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            if (joined.length() > 0)
                joined.append(',');
            joined.append(value);
        }
        return joined.toString();
    }

    private static void collectValues(List<Field> fields, String alias, List<String> values) {
        if (fields == null)
            return;
        for (Field field : fields) {
            if (field == null)
                continue;
            if (alias.equalsIgnoreCase(field.getAlias()) && field.getValue() != null && !field.getValue().isEmpty())
                values.add(field.getValue());
            collectValues(field.getFieldList(), alias, values);
            collectValues(field.getInstance(), alias, values);
        }
    }

    /**
     * Hides the field at index when the hidden formula gave "true", shows it otherwise. A field
     * whose widget is not built yet is remembered, so the widget hides itself.
     */
    public static void hideOrShowFields(List<Field> fields, int index, String result) {
        if (fields == null || index < 0 || index >= fields.size() || fields.get(index) == null)
            return;
        Field field = fields.get(index);
        boolean hide = "true".equalsIgnoreCase(result);
        String alias = field.getAlias() + "";
        LinearLayout layout = resultLayout.get(alias);
        if (layout == null)
            layout = NumericFieldLayout.get(alias);
        if (layout == null)
            layout = tableViewLayout.get(alias);
        if (layout == null)
            layout = nestedFieldGroupLayout.get(alias);
        if (layout != null) {
            layout.setVisibility(hide ? View.GONE : View.VISIBLE);
            return;
        }
        if (!hide) {
            hideTextAreaField.removeAll(Collections.singleton(alias));
            hideTableViewField.removeAll(Collections.singleton(alias));
            hideNestedFieldGroupField.removeAll(Collections.singleton(alias));
            hideEditTextField.removeAll(Collections.singleton(alias));
            return;
        }
        String type = field.getType() == null ? "" : field.getType();
        if (type.equalsIgnoreCase("textarea"))
            hideTextAreaField.add(alias);
        else if (type.equalsIgnoreCase("table"))
            hideTableViewField.add(alias);
        else if (type.equalsIgnoreCase("fieldgroup") || type.equalsIgnoreCase("sectiongroup"))
            hideNestedFieldGroupField.add(alias);
        else
            hideEditTextField.add(alias);
    }

    /** Evaluates a JavaScript expression on the UI thread; the listener gets the result. */
    public static void JSEvaluateString(final AppCompatActivity activity, final String expression, final EvalListener evalListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new JsEvaluator(activity).evaluate(expression, new JsCallback() {
                    @Override
                    public void onResult(String result) {
                        evalListener.onResult(result);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        evalListener.onError(errorMessage);
                    }
                });
            }
        });
    }

    /** Shows the field's stored value in its input (an empty input when it has none). */
    public static void setValueMapping(Form form, Field field, EditText input) {
        input.setText(field.getValue() != null ? field.getValue() : "");
    }

    /**
     * Copies an entered value to the fields that take it: those whose source mapping names this
     * field's alias as field path.
     */
    public static void setTargetValueMapping(Context context, Form form, Field field, String value) {
        if (field.getAlias() == null)
            return;
        List<Field> all = new ArrayList<Field>();
        collectAll(form.getFields(), all);
        if (form.getSections() != null) {
            for (Section section : form.getSections())
                collectAll(section.getFields(), all);
        }
        if (form.getSectionGroups() != null) {
            for (SectionGroup group : form.getSectionGroups()) {
                if (group.getSections() != null) {
                    for (Section section : group.getSections())
                        collectAll(section.getFields(), all);
                }
            }
        }
        for (Field target : all) {
            if (target != field && target.getSourceMapping() != null && !target.getSourceMapping().isEmpty()
                    && target.getSourceMapping().get(0).getFieldMapping() != null
                    && !target.getSourceMapping().get(0).getFieldMapping().isEmpty()
                    && field.getAlias().equalsIgnoreCase(target.getSourceMapping().get(0).getFieldMapping().get(0).getFieldPath())) {
                target.setValue(value);
            }
        }
    }

    private static void collectAll(List<Field> fields, List<Field> all) {
        if (fields == null)
            return;
        for (Field field : fields) {
            if (field != null) {
                all.add(field);
                collectAll(field.getFieldList(), all);
            }
        }
    }
}
