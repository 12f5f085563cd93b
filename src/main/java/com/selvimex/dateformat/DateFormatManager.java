package com.selvimex.dateformat;

import android.content.Context;

import com.selvimex.CommonUtilities;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The date and date-time formats of the user's locale, as the app-data download stored them
 * (DATE_FORMATS preference, format types "Date" and "DateTime"); the dashboard's dd-MMM-yyyy formats until then.
 */
public class DateFormatManager {

    private static final String DEFAULT_DATE_FORMAT = "dd-MMM-yyyy";
    private static final String DEFAULT_DATE_TIME_FORMAT = "dd-MMM-yyyy HH:mm:ss";

    public static SimpleDateFormat getDateFormatForLocale(Context context) {
        SimpleDateFormat format = CommonUtilities.getInstance().getDateFormat(context, "Date");
        return format != null ? format : new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.US);
    }

    public static SimpleDateFormat getDateTimeFormatForLocale(Context context) {
        SimpleDateFormat format = CommonUtilities.getInstance().getDateFormat(context, "DateTime");
        return format != null ? format : new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT, Locale.US);
    }
}
