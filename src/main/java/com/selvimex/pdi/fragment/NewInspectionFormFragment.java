package com.selvimex.pdi.fragment;

/**
 * State of the new-inspection page: isNewFormCreated is set once a form has been submitted, so
 * the next new inspection starts from an empty form.
 */
public class NewInspectionFormFragment {

    public static boolean isNewFormCreated = false;
}
