package com.selvimex.widget;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.selvimex.channelconnect.R;

/**
 * Builds the state drawables and colour lists that branded buttons, texts and refresh indicators
 * use.
 */
public class MZSelector {

    private static MZSelector instance = new MZSelector();

    private MZSelector() {
    }

    public static MZSelector getInstance() {
        return instance;
    }

    // Pressed and selected states take pressedColor; every other state normalColor.
    public StateListDrawable getBackgroundSelector(int normalColor, int pressedColor) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{pressedColor, pressedColor}));
        selector.addState(new int[]{android.R.attr.state_selected}, new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{pressedColor, pressedColor}));
        selector.addState(new int[]{}, new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{normalColor, normalColor}));
        return selector;
    }

    // A shape ("rectangle" or "oval") filled with bgColor, with the given corner radius and a
    // stroke of strokeWidth in strokeColor.
    public GradientDrawable getBackgroundToView(int cornerRadius, int bgColor, String shape, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape("oval".equalsIgnoreCase(shape) ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(bgColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    // Text colour normalColor, selectedColor while pressed or selected.
    public ColorStateList textSelector(int normalColor, int selectedColor) {
        return new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}},
                new int[]{selectedColor, selectedColor, normalColor});
    }

    // Colour resources the swipe-to-refresh indicators cycle through.
    public int[] getSwipeToRefreshColors() {
        return new int[]{R.color.orange, R.color.menuIconColor, R.color.home_fragment_header_color};
    }
}
