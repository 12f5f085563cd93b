package com.selvimex.style;

import java.util.HashMap;

/**
 * Component branding read from a screen's BRANDING_JSON: the colour ("#RRGGBB") each message
 * severity is shown in, keyed by the severity number as text.
 */
public class ComponentStyle {
    private HashMap<String, String> errorSeverityColor;

    public HashMap<String, String> getErrorSeverityColor() {
        return errorSeverityColor;
    }

    public void setErrorSeverityColor(HashMap<String, String> errorSeverityColor) {
        this.errorSeverityColor = errorSeverityColor;
    }
}
