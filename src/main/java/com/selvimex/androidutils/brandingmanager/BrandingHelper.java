/*
 * Every method is static, and the singleton instance carries no state. Each colour or size setter
 * skips a null view or a null or blank value, trims the text, parses it and applies it. A parse
 * failure is caught and printed, so the view keeps whatever it had. The icon methods look up a
 * resource by name with getIdentifier and do nothing when it returns 0, meaning no resource by
 * that name exists.
 */
package com.selvimex.androidutils.brandingmanager;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Applies the sizes, colours and icon glyphs that the branding properties give as text
 * ("14", "#RRGGBB", the name of an icon-font string resource). Empty or invalid values leave the
 * view as it is.
 */
public class BrandingHelper {

    private static BrandingHelper brandingHelper = new BrandingHelper();

    public static BrandingHelper getInstance() {
        return brandingHelper;
    }

    private BrandingHelper() {
    }

    public static void setFontSizeToTextView(TextView textView, String fontSize) {
        try {
            if (textView != null && fontSize != null && !fontSize.trim().isEmpty()) {
                // The value is applied in sp, so "14" becomes 14sp and scales with the user's font
                // setting. A decimal such as "14.5" also works. A suffixed value such as "14sp"
                // throws NumberFormatException and leaves the size unchanged.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(fontSize.trim()));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public static void setTextColorToTextViewText(TextView textView, String color) {
        try {
            if (textView != null && color != null && !color.trim().isEmpty()) {
                // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a few colour names, and
                // throws IllegalArgumentException for anything else.
                textView.setTextColor(Color.parseColor(color.trim()));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static void setColorToLayout(View layout, String color) {
        try {
            if (layout != null && color != null && !color.trim().isEmpty()) {
                layout.setBackgroundColor(Color.parseColor(color.trim()));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /** Shows the glyph of the icon-font string resource named fontImgName. */
    public static void changeBrandIcon(TextView iconView, String fontImgName, Context context) {
        if (iconView != null && fontImgName != null && !fontImgName.trim().isEmpty()) {
            // The resource type is "string", so fontImgName must be the name of a string resource
            // in this package, not its text.
            int resId = context.getResources().getIdentifier(fontImgName.trim(), "string", context.getPackageName());
            if (resId != 0) {
                iconView.setText(context.getString(resId));
            }
        }
    }

    /** Shows the drawable named imgName. */
    public static void changeBrandIcon(ImageView imageView, String imgName) {
        if (imageView != null && imgName != null && !imgName.trim().isEmpty()) {
            Context context = imageView.getContext();
            // The resource is resolved in the package of the ImageView's own context.
            int resId = context.getResources().getIdentifier(imgName.trim(), "drawable", context.getPackageName());
            if (resId != 0) {
                imageView.setImageResource(resId);
            }
        }
    }
}
