package com.selvimex.dywidgets;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows a field's description (the info icon of a widget) as a snackbar over the field.
 */
public class MZSnackbar {

    public void showToolTip(AppCompatActivity context, View anchor, String text) {
        if (anchor == null || text == null || text.trim().isEmpty()) {
            return;
        }
        Snackbar.make(anchor, text, Snackbar.LENGTH_LONG).show();
    }
}
