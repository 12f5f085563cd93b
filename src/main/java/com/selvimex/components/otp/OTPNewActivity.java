package com.selvimex.components.otp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;

/**
 * Verifies a customer's phone by a one-time code before a record is completed or registered: the
 * request step (OTPRequestFragment, given the extras PH_NUM_LIST, functionCode, entityId,
 * entityName), then the verify step; ends with RESULT_OK and MOBILE_NUMBER once verified.
 */
public class OTPNewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_new_activity);
        if (savedInstanceState == null) {
            OTPRequestFragment fragment = new OTPRequestFragment();
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.otp_frame, fragment).commit();
        }
    }
}
