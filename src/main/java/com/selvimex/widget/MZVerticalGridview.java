package com.selvimex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that can sit inside a ScrollView: once expanded it measures itself at the full height of
 * its rows instead of scrolling on its own.
 */
public class MZVerticalGridview extends GridView {
    private boolean expanded = false;

    public MZVerticalGridview(Context context) {
        super(context);
    }

    public MZVerticalGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MZVerticalGridview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
