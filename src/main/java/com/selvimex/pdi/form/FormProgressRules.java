package com.selvimex.pdi.form;

import android.content.Context;

import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Section;
import com.selvimex.domain.form.SectionGroup;

import java.util.Collections;
import java.util.List;

/**
 * Counts the questions of an inspection form and those answered, for the progress the form pages
 * show. Labels and instructions are no questions; a question counts as answered when it has a
 * value or is marked not applicable (skiprules Y, on itself or on the part that holds it); a field
 * group counts its child questions.
 */
public class FormProgressRules {

    public FormProgressRules(Context context) {
    }

    /** A section group marked not applicable counts all its questions as answered. */
    public FormProgressResponse getSectionGroupCount(SectionGroup sectionGroup) {
        FormProgressResponse response = new FormProgressResponse();
        response.setCheckSectionGroupNA("Y".equalsIgnoreCase(sectionGroup.getSkiprules()));
        if (response.isCheckSectionGroupNA() && sectionGroup.getSections() != null) {
            int total = 0;
            for (Section section : sectionGroup.getSections())
                total += getFieldsCount(section).getTotalFields();
            response.setTotalCompletedSectionGroups(total);
        }
        return response;
    }

    public FormProgressResponse getFieldsCount(Section section) {
        FormProgressResponse response = new FormProgressResponse();
        count(section.getFields(), "Y".equalsIgnoreCase(section.getSkiprules()), response);
        return response;
    }

    /** One question (or field group) of a form without sections, with its and its child's skiprules. */
    public FormProgressResponse getFieldsCount(Field field, String skiprules, String childSkiprules) {
        FormProgressResponse response = new FormProgressResponse();
        boolean skipped = "Y".equalsIgnoreCase(skiprules) || "Y".equalsIgnoreCase(childSkiprules);
        if (field.getFieldList() != null && !field.getFieldList().isEmpty())
            count(field.getFieldList(), skipped, response);
        else
            count(Collections.singletonList(field), skipped, response);
        return response;
    }

    private void count(List<Field> fields, boolean skipped, FormProgressResponse response) {
        if (fields == null)
            return;
        for (Field field : fields) {
            if (field == null)
                continue;
            if (field.getFieldList() != null && !field.getFieldList().isEmpty()) {
                count(field.getFieldList(), skipped || "Y".equalsIgnoreCase(field.getSkiprules()), response);
                continue;
            }
            String type = field.getType() == null ? "" : field.getType();
            if (type.equalsIgnoreCase("label") || type.equalsIgnoreCase("instruction"))
                continue;
            response.setTotalFields(response.getTotalFields() + 1);
            if (skipped || "Y".equalsIgnoreCase(field.getSkiprules()) || (field.getValue() != null && !field.getValue().trim().isEmpty()))
                response.setCompletedFields(response.getCompletedFields() + 1);
        }
    }
}
