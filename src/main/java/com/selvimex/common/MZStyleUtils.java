/*
 * Colours the TextViews of meta widgets with fixed label, value and mandatory-star colours, and
 * sets the icon font where one is given. Every method skips null views, so callers can pass views
 * that a layout lacks. The lookup variant and the shorter title variant delegate to the fuller
 * methods, and loadMandatory is the one place the star colour is applied.
 */
package com.selvimex.common;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selvimex.style.ComponentStyle;

import java.util.HashMap;

/**
 * Styles shared by the meta form widgets: label/value text, the red mandatory star and the icon
 * font. componentStyle holds the branding of the open screen; until a screen sets it, the message
 * colours fall back to red for errors and amber for warnings.
 */
public class MZStyleUtils {
    /**
     * Public and static, so it is shared by every caller; a screen that replaces it changes the
     * severity colours that all later readers see.
     */
    public static ComponentStyle componentStyle = defaultStyle();

    private static final int LABEL_COLOR = Color.parseColor("#555555");
    private static final int VALUE_COLOR = Color.parseColor("#222222");
    private static final int MANDATORY_COLOR = Color.parseColor("#D32F2F");

    /**
     * Keys are severities as strings: "0" to "3" map to the first colour and "4" to "9" to the
     * second. Example: looking up "5" gives "#D32F2F", while "10" has no entry at all.
     */
    private static ComponentStyle defaultStyle() {
        ComponentStyle style = new ComponentStyle();
        HashMap<String, String> colors = new HashMap<String, String>();
        for (int severity = 0; severity <= 3; severity++) {
            colors.put(String.valueOf(severity), "#F57C00");
        }
        for (int severity = 4; severity <= 9; severity++) {
            colors.put(String.valueOf(severity), "#D32F2F");
        }
        style.setErrorSeverityColor(colors);
        return style;
    }

    public static void loadTitleValueStyle(TextView valueText, TextView titleText, Typeface typeface, TextView mandatoryText) {
        if (valueText != null) {
            valueText.setTextColor(VALUE_COLOR);
        }
        if (titleText != null) {
            titleText.setTextColor(LABEL_COLOR);
        }
        loadMandatory(mandatoryText);
    }

    public static void loadTitleValueStyle(TextView titleText, Typeface typeface, TextView mandatoryText) {
        loadTitleValueStyle(null, titleText, typeface, mandatoryText);
    }

    public static void loadCatalogStyle(TextView mandatoryText, TextView labelText, TextView iconText, Typeface typeface) {
        if (labelText != null) {
            labelText.setTextColor(LABEL_COLOR);
        }
        // The icon font is applied only when both the view and a typeface are given, so a null
        // typeface leaves the view's current font in place.
        if (iconText != null && typeface != null) {
            iconText.setTypeface(typeface);
        }
        loadMandatory(mandatoryText);
    }

    /**
     * Styles label, icon and star exactly as for a catalog field, then also colours the editable
     * value like other values.
     */
    public static void loadLookUpStytle(TextView mandatoryText, TextView labelText, EditText valueText, TextView iconText, Typeface typeface) {
        loadCatalogStyle(mandatoryText, labelText, iconText, typeface);
        if (valueText != null) {
            valueText.setTextColor(VALUE_COLOR);
        }
    }

    public static void loadCheckBoxStyle(CheckBox checkBox) {
        if (checkBox != null) {
            checkBox.setTextColor(VALUE_COLOR);
        }
    }

    private static void loadMandatory(TextView mandatoryText) {
        if (mandatoryText != null) {
            mandatoryText.setTextColor(MANDATORY_COLOR);
        }
    }
}
