package com.selvimex.components.phone;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;

/**
 * Builds one phone row (type spinner, number, extension, add/remove buttons) for the address
 * screens.
 */
public class PhoneLayout {
    private static PhoneLayout instance;

    public static PhoneLayout getInstance() {
        if (instance == null) {
            instance = new PhoneLayout();
        }
        return instance;
    }

    public View getPhoneView(AppCompatActivity activity) {
        return activity.getLayoutInflater().inflate(R.layout.customer_phone_layout, null);
    }
}
