package com.selvimex.common;

/**
 * What the inspection (PDI) screens share: the form category chosen for downloads ("PDI",
 * "InspectionForm", "AdvancedInspection") and the name of the fragment shown.
 */
public class ApplicationContext {

    public static String formCategory;
    public static String mFragmentName;
}
