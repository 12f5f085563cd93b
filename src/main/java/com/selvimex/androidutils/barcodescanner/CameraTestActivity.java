package com.selvimex.androidutils.barcodescanner;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The barcode scan screen: hosts ScannerWithPreviewFragment, handing it the launching intent's
 * extras (enableMultiScan); the fragment returns the scanned code(s) as "barcodeString".
 */
public class CameraTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            ScannerWithPreviewFragment fragment = new ScannerWithPreviewFragment();
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }
}
