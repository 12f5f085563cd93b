/*
 * Holds the tenant configuration source in a process-wide singleton; every colour is recomputed
 * from it on each call rather than cached. When no source is set, a branding value is missing or a
 * colour fails to parse, parseColor falls back to fixed defaults. The bar colour fills bars, tabs
 * and dynamic layouts. The title colour is used for text, glyph icons, menu icons and tab
 * indicators. The button colour chains from the button branding to the bar colour and then to the
 * default.
 */
package com.selvimex.androidutils.brandingmanager;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.selvimex.domain.branding.MZBrandCommon;
import com.selvimex.domain.cxcloudconfig.CXCloudConfigSource;

/**
 * The tenant configuration the splash screen chose, and the colours of its branding applied to
 * action bars, buttons and the other branded views.
 */
public class CXBranding {

    /**
     * These defaults apply when there is no branding or its colour text is empty or invalid.
     */
    private static final int DEFAULT_BAR_COLOR = Color.parseColor("#1565C0");
    private static final int DEFAULT_TITLE_COLOR = Color.WHITE;

    private static CXBranding cxBranding = new CXBranding();

    /**
     * Stays null until setCxCloudConfigSource is called. Until then getBrandingObj returns null
     * and every setter paints the defaults.
     */
    private CXCloudConfigSource cxCloudConfigSource;
    private String screenDataJson;

    public static CXBranding getInstance() {
        return cxBranding;
    }

    private CXBranding() {
    }

    public CXCloudConfigSource getCxCloudConfigSource() {
        return cxCloudConfigSource;
    }

    public void setCxCloudConfigSource(CXCloudConfigSource cxCloudConfigSource) {
        this.cxCloudConfigSource = cxCloudConfigSource;
    }

    public MZBrandCommon getBrandingObj() {
        return cxCloudConfigSource != null ? cxCloudConfigSource.getBranding() : null;
    }

    public void setScreenDataJson(String screenDataJson) {
        this.screenDataJson = screenDataJson;
    }

    /**
     * Examples: null or "  " returns defaultColor without parsing. "#12" throws
     * IllegalArgumentException, which is printed, and defaultColor is returned. "#00AA00" is
     * returned as its parsed colour.
     */
    private int parseColor(String color, int defaultColor) {
        try {
            if (color != null && !color.trim().isEmpty()) {
                return Color.parseColor(color.trim());
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return defaultColor;
    }

    /** The bar colour of the branding (navBarColor). */
    private int getBarColor() {
        MZBrandCommon branding = getBrandingObj();
        return parseColor(branding != null ? branding.getNavBarColor() : null, DEFAULT_BAR_COLOR);
    }

    /** The colour of text on the bar (navBarTitleColor). */
    private int getTitleColor() {
        MZBrandCommon branding = getBrandingObj();
        return parseColor(branding != null ? branding.getNavBarTitleColor() : null, DEFAULT_TITLE_COLOR);
    }

    /**
     * Falls back in three steps: the button branding's background colour, then the bar colour when
     * that is missing or invalid, then the default bar colour.
     */
    private int getButtonColor() {
        MZBrandCommon branding = getBrandingObj();
        if (branding != null && branding.getButtonBranding() != null) {
            return parseColor(branding.getButtonBranding().getButtonBgColor(), getBarColor());
        }
        return getBarColor();
    }

    public void setAppTheme(Activity activity, int themeResId) {
        activity.setTheme(themeResId);
    }

    public void setActionBarColor(Activity activity, View actionBarView) {
        if (actionBarView != null) {
            actionBarView.setBackgroundColor(getBarColor());
        }
    }

    public void setActionBarTitleColor(Activity activity, TextView titleView) {
        if (titleView != null) {
            titleView.setTextColor(getTitleColor());
        }
    }

    public void setActionBarBackArrowColor(Activity activity, TextView backArrowView) {
        // The back arrow is a TextView glyph, so it takes the same colour as the title text.
        setActionBarTitleColor(activity, backArrowView);
    }

    public void setBottomBarColor(Activity activity, TextView iconView) {
        if (iconView != null) {
            iconView.setTextColor(getTitleColor());
        }
    }

    public void setButtonColor(Activity activity, View button) {
        if (button != null) {
            button.setBackgroundColor(getButtonColor());
            // Button extends TextView, so plain buttons also get their label in the title colour,
            // matching text on the bar.
            if (button instanceof TextView) {
                ((TextView) button).setTextColor(getTitleColor());
            }
        }
    }

    public void setOverFlowMenuIcon(Activity activity, MenuItem menuItem) {
        if (menuItem != null && menuItem.getIcon() != null) {
            // mutate() gives this item its own drawable state, so the filter does not also
            // recolour other users of the same icon resource. SRC_ATOP keeps the icon's shape and
            // replaces its colour.
            menuItem.getIcon().mutate().setColorFilter(getTitleColor(), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Each of the three views is optional; null ones are skipped. The indicator takes the title
     * colour so it stands apart from the bar-coloured tabs.
     */
    public void setTabColors(Activity activity, ActionBar actionBar, View tabView, View indicatorView) {
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getBarColor()));
        }
        if (tabView != null) {
            tabView.setBackgroundColor(getBarColor());
        }
        if (indicatorView != null) {
            indicatorView.setBackgroundColor(getTitleColor());
        }
    }

    public void setDynamicLayoutBGColor(Activity activity, View layout) {
        if (layout != null) {
            layout.setBackgroundColor(getBarColor());
        }
    }

    public void setDynamicKeyWordsBGColor(Activity activity, View layout) {
        if (layout != null) {
            layout.setBackgroundColor(getBarColor());
        }
    }

    public void setDynamicKeyWordsTextColor(Activity activity, TextView textView) {
        if (textView != null) {
            textView.setTextColor(getTitleColor());
        }
    }
}
