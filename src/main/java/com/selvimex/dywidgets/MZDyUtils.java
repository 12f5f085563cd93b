/*
 * Static helpers that turn a smart blox code into a display title or an icon-font glyph, and a
 * record status into a badge colour. None of them keep state. Each returns a fallback on null
 * input: "" for the two name helpers and the default colour for the status.
 */
package com.selvimex.dywidgets;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.selvimex.androidutils.R;

import java.util.Locale;

/**
 * Names, icons and colours of a meta screen's smart blox and record status.
 */
public class MZDyUtils {

    /**
     * The smart blox code as a title: "SERVICE_ORDER" gives "Service Order".
     */
    public static String getSBName(String sbName) {
        if (sbName == null) {
            return "";
        }
        StringBuilder name = new StringBuilder();
        // The leading "SB_" is dropped first, then each underscore-separated word is title-cased:
        // "SB_FIELD_VISIT" gives "Field Visit".
        for (String word : sbName.replaceFirst("^SB_", "").split("_")) {
            // Empty pieces from doubled or leading underscores are skipped, so "A__B" gives "A B",
            // and "SB_" alone gives "".
            if (word.isEmpty()) {
                continue;
            }
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(word.substring(0, 1).toUpperCase(Locale.US)).append(word.substring(1).toLowerCase(Locale.US));
        }
        return name.toString();
    }

    /**
     * The icon-font glyph of the smart blox (string "sb_" + code, e.g. sb_registration), or ""
     * when it has none.
     */
    public static String getSBIcon(Context context, String sbName) {
        if (sbName == null) {
            return "";
        }
        // The string resource is looked up by name at run time, so "SB_REGISTRATION" looks for
        // sb_registration; 0 means no such resource exists.
        int resId = context.getResources().getIdentifier("sb_" + sbName.replaceFirst("^SB_", "").toLowerCase(Locale.US), "string", context.getPackageName());
        return resId != 0 ? context.getString(resId) : "";
    }

    /**
     * The colour of a service-order status badge.
     */
    public static int getSOStatusColor(Context context, String status) {
        // A null status or any status not listed keeps this default. Matching ignores case, so
        // "InWork" and "INWORK" both give the green colour.
        int colorRes = R.color.holo_blue_bright;
        if (status != null) {
            switch (status.toLowerCase(Locale.US)) {
                case "completed":
                case "closed":
                    colorRes = R.color.completed_status_color;
                    break;
                case "cancelled":
                    colorRes = R.color.STATUS_CANCELLED;
                    break;
                case "draft":
                    colorRes = R.color.gray;
                    break;
                case "pending":
                case "customerapprovalawaited":
                    colorRes = R.color.holo_orange_light;
                    break;
                case "dispatchrejected":
                case "rejected":
                    colorRes = R.color.holo_red_light;
                    break;
                case "inwork":
                case "submitted":
                    colorRes = R.color.holo_green_light;
                    break;
                default:
                    break;
            }
        }
        return ContextCompat.getColor(context, colorRes);
    }
}
