/*
 * Shows a labelled five-star bar for a numeric record value, with an error line beneath it. The
 * bar is filled from the value under the field's model key. When the field isn't read only, a star
 * tapped by the user is written back through writeValue, and the domain utilities that call
 * returns replace the ones held here.
 */
package com.selvimex.dywidgets;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

/**
 * Rating field ("rating"): five stars showing the number under the field's mapModalKey; a new
 * rating is written back as a whole number.
 */
public class MZRatingView extends MZDynamicView {
    AppCompatActivity mzContext;
    MZDomainUtils domUtils;

    public MZRatingView(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils) {
        this.mzContext = activity;
        this.fieldObj = fieldObj;
        this.domUtils = domUtils;
    }

    @Override
    public View getView(int idNum) throws UIException {
        LinearLayout layout = new LinearLayout(mzContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(mzContext);
        label.setText(getLabelText(fieldObj));
        layout.addView(label);
        RatingBar ratingBar = new RatingBar(mzContext);
        // The id goes on the bar itself, not on the outer layout.
        ratingBar.setId(idNum);
        ratingBar.setNumStars(5);
        // A step of 1 allows only whole stars.
        ratingBar.setStepSize(1);
        ratingBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // An absent value, or no domain JSON, leaves the bar at zero stars.
        String value = domUtils != null ? domUtils.getValue(getMapModalKey(fieldObj)) : null;
        try {
            if (value != null && !value.isEmpty()) {
                ratingBar.setRating(Float.parseFloat(value));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // As an indicator, the bar shows the rating but doesn't respond to touches.
        ratingBar.setIsIndicator(isReadOnly(mzContext, fieldObj));
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // Only changes made by the user are written, so a rating set in code doesn't write
                // back to the record.
                if (fromUser) {
                    // A rating of 4.0 is stored as "4". The returned domain utilities replace the
                    // field, so later ratings write into the updated JSON.
                    domUtils = writeValue(mzContext, getMapModalKey(fieldObj), String.valueOf((int) rating), domUtils);
                }
            }
        });
        layout.addView(ratingBar);
        TextView errorText = new TextView(mzContext);
        layout.addView(errorText);
        showError(mzContext, fieldObj, errorText);
        return layout;
    }
}
