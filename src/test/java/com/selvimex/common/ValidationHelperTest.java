/*
 * Checks ValidationHelper.getValidationMessage against Field objects built from JSON: null means
 * the value passes, otherwise the returned text is the message shown.
 */
package com.selvimex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.selvimex.domain.form.Field;

import org.junit.Test;

public class ValidationHelperTest {

    private Field field(String attrs) {
        // Gson fills a Field from an alias and an attrs array of name/value pairs, the form the
        // rules are read from.
        return new Gson().fromJson("{\"alias\":\"hours\",\"attrs\":" + attrs + "}", Field.class);
    }

    @Test
    public void requiredValueUnlessNotApplicable() {
        Field required = field("[{\"name\":\"required\",\"value\":\"Y\"}]");
        // A single space counts as empty for the required rule.
        assertEquals("This field is required", ValidationHelper.getValidationMessage(required, " "));
        assertNull(ValidationHelper.getValidationMessage(required, "5"));
        // With skip rules set to Y, even an empty value gets no message.
        required.setSkiprules("Y");
        assertNull(ValidationHelper.getValidationMessage(required, ""));
    }

    @Test
    public void numberRangeAndLength() {
        Field hours = field("[{\"name\":\"minValue\",\"value\":\"0\"},{\"name\":\"maxValue\",\"value\":\"24\"},{\"name\":\"maxLength\",\"value\":\"4\"}]");
        assertNull(ValidationHelper.getValidationMessage(hours, "8"));
        assertEquals("Value must be at most 24", ValidationHelper.getValidationMessage(hours, "25"));
        assertEquals("Value must be at least 0", ValidationHelper.getValidationMessage(hours, "-1"));
        assertEquals("Enter a number", ValidationHelper.getValidationMessage(hours, "eight"));
        // 12.50 is within 0 to 24, but its 5 characters exceed maxLength 4, so the length message
        // is returned.
        assertEquals("At most 4 characters", ValidationHelper.getValidationMessage(hours, "12.50"));
    }
}
