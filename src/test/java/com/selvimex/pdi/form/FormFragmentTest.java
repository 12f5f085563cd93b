/*
 * Parses a one-section inspection form from JSON with Gson and hands its fields to an anonymous
 * FormFragment subclass, which draws them into a plain LinearLayout. The test then reads the
 * results back by alias through FormFragment's static maps. The numeric formula result arrives
 * later than the layout, so the test polls the main looper before checking it.
 */
package com.selvimex.pdi.form;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;
import com.selvimex.pdi.activity.FormNestedFieldGroupActivity;
import com.selvimex.pdi.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * A section of an inspection form drawn by FormFragment: a numeric question with a formula shows
 * the value computed from the other answers, and a question whose hidden formula is true is
 * hidden.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormFragmentTest {

    /**
     * Worked values: area is 2 × 3.5 = 7. Because paint is "N", the hidden formula of paintNotes
     * evaluates to true, so that field alone is expected to be hidden.
     */
    private static final String FORM = "{\"sectionGroups\":[{\"sections\":[{\"fields\":["
            + "{\"id\":1,\"alias\":\"length\",\"type\":\"numeric\",\"value\":\"2\",\"label\":{\"intl\":[{\"name\":\"Length\"}]}},"
            + "{\"id\":2,\"alias\":\"width\",\"type\":\"numeric\",\"value\":\"3.5\",\"label\":{\"intl\":[{\"name\":\"Width\"}]}},"
            + "{\"id\":3,\"alias\":\"area\",\"type\":\"numeric\",\"formula\":\"{length}*{width}\",\"label\":{\"intl\":[{\"name\":\"Area\"}]}},"
            + "{\"id\":4,\"alias\":\"paint\",\"type\":\"text\",\"value\":\"N\",\"label\":{\"intl\":[{\"name\":\"Painted?\"}]}},"
            + "{\"id\":5,\"alias\":\"paintNotes\",\"type\":\"textarea\",\"label\":{\"intl\":[{\"name\":\"Paint notes\"}]},"
            + "\"attrs\":[{\"name\":\"hidden\",\"value\":\"Y\",\"formula\":\"{paint} == 'N'\"}]}]}]}]}";

    @Test
    public void sectionShowsComputedValueAndHidesByFormula() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(FormNestedFieldGroupActivity.class).setup().get();
        MainActivity.getMainActivityInstance().setActivity(activity);
        Form form = new Gson().fromJson(FORM, Form.class);
        List<Field> fields = form.getSectionGroups().get(0).getSections().get(0).getFields();
        LinearLayout page = new LinearLayout(activity);

        FormFragment section = new FormFragment() {
        };
        // The same layout, page, is passed in both layout slots. The count below expects one child
        // in it per field, five in all.
        section.init(activity, fields, form, page, page, "Draft", null, 0, 0, 0);
        section.getCatalogs();

        assertEquals(5, page.getChildCount());
        // NumericLayout and resultLayout are read through the class, keyed by field alias, so each
        // field's view is found without walking page.
        EditText area = FormFragment.NumericLayout.get("area");
        // Polls at most 50 times with 50 ms sleeps, about 2.5 s in all. Each round idles the main
        // looper so that a posted formula result can reach the EditText, and the loop stops as
        // soon as "7" appears.
        for (int i = 0; i < 50 && !"7".equals(area.getText().toString()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("7", area.getText().toString());
        assertEquals(View.GONE, FormFragment.resultLayout.get("paintNotes").getVisibility());
        assertEquals(View.VISIBLE, FormFragment.resultLayout.get("paint").getVisibility());
        // The stored answer comes back as the raw JSON string "3.5", not as a reformatted number.
        assertEquals("3.5", FormFragment.getAliasKeyValueFromMap("width"));
    }
}
