/*
 * Shows a live camera preview that keeps decoding barcodes and passes each decode to one shared
 * callback. In single-scan mode the last decoded text goes back to the calling activity as the
 * "barcodeString" extra with RESULT_OK. That happens when the user taps OK, or straight after the
 * decode when the access-control feature "SCAN_BARCODE_WITHOUT_USER_CONFIRM" is included. In
 * multi-scan mode, chosen by the "enableMultiScan" argument, distinct codes pile up in a list that
 * the finish button returns under the same key. The decoder is started and stopped in step with
 * the fragment's onResume and onPause.
 */
package com.selvimex.androidutils.barcodescanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import java.util.ArrayList;
import java.util.List;

public class ScannerWithPreviewFragment extends Fragment {

    ImageButton btn_flash;
    Button btn_cancel,btn_ok;
    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    /**
     * Most recent accepted text; the callback uses it to drop repeat decodes, and both return
     * paths send it back to the caller.
     */
    private String lastText;
    ImageView imageView;
    private Button btn_finish;
    private LinearLayout buttonsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_scanner_with_button, container, false);

        barcodeView = (DecoratedBarcodeView) myView.findViewById(R.id.barcode_scanner);
        // Continuous decoding calls the callback for every decoded frame, not just once, so repeat
        // handling is done inside the callback.
        barcodeView.decodeContinuous(callback);
        barcodeView.setStatusText("Place a Barcode or QR code inside the Rectangle to Scan it.");
        imageView = (ImageView) myView.findViewById(R.id.barcodePreview);
        buttonsLayout = (LinearLayout) myView.findViewById(R.id.buttonsLayout);
        btn_ok = (Button) myView.findViewById(R.id.btn_pause);
        btn_flash = (ImageButton) myView.findViewById(R.id.btn_flash);
        btn_cancel = (Button) myView.findViewById(R.id.btn_resume);
        btn_finish = (Button) myView.findViewById(R.id.btn_finish);
        // The OK handler returns a result only while this tag reads "pick".
        btn_ok.setTag("pick");
        // With no arguments, or with the flag missing or false, the fragment stays in single-scan
        // mode.
        if(getArguments() != null && getArguments().getBoolean("enableMultiScan"))
        {
            isMultiScanEnabled=true;
        }
        // In auto-confirm single mode the callback finishes the activity itself, so the OK button
        // and the preview image are hidden.
        if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity)getActivity(), "SCAN_BARCODE_WITHOUT_USER_CONFIRM")&&!isMultiScanEnabled) {
            btn_ok.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }

        // Devices without the camera-flash system feature get no torch button.
        if(!hasFlash()) {
            btn_flash.setVisibility(View.GONE);
        }

        btn_flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // count holds the torch state (0 off, 1 on). The icon always shows the action the
                // next tap will take.
                if(count==0)
                {
                    barcodeView.setTorchOn();
                    btn_flash.setImageResource(R.drawable.ic_flash_off);
                    count = count+1;
                }
                else
                {
                    barcodeView.setTorchOff();
                    btn_flash.setImageResource(R.drawable.ic_flash_on);
                    count =0 ;
                }
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In multi-scan mode OK only greys itself out; decoding keeps running, and the
                // next new code re-enables it as "Scan Next".
                if (isMultiScanEnabled) {
                    btn_ok.setEnabled(false);
                    btn_ok.setBackgroundColor(((AppCompatActivity) getActivity()).getResources().getColor(R.color.viewGreyLine));
                } else {
                    if (btn_ok.getTag().toString().equalsIgnoreCase("pick")) {
                        Intent intent = new Intent();
                        // A scan started from QR-code login also saves the text under the
                        // "barcode" preference, then clears the flag so later scans don't save it.
                        if(CommonUtilities.getInstance().isFromQRCodeLogin) {
                            savePreference("barcode", lastText);
                            CommonUtilities.getInstance().isFromQRCodeLogin=false;
                        }
                        CommonUtilities.getInstance().IS_SCANNED_SSO = true;
                        intent.putExtra("barcodeString", lastText);
                        // setResult must run before finish so the caller gets the extra.
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult leaves the activity's default result,
                // RESULT_CANCELED.
                getActivity().finish();
            }
        });

        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Returns every distinct code in scan order as an ArrayList<String>, not as a
                // single string.
                intent.putStringArrayListExtra("barcodeString" , multipleBarCodes);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        beepManager = new BeepManager(((AppCompatActivity) getActivity()));
        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera and decoder run only while the fragment is resumed.
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    int count = 0;
    /**
     * Codes kept in insertion order; the contains check in the callback keeps duplicates out.
     */
    private ArrayList<String> multipleBarCodes = new ArrayList<>();
    private boolean isMultiScanEnabled=false;
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Null text, or text equal to the previous accepted one, is ignored so that a code
            // held in view doesn't fire again. Example for the sequence A, A, B, A: the second A
            // is dropped, while B and the final A are processed. In multi-scan mode the final A
            // then hits the "Already scanned" dialog.
            if(result.getText() == null || result.getText().equals(lastText)) {
                return;
            }

            // Empty text skips to the else branch, which disables OK.
            if(result.getText() != null && !result.getText().isEmpty()) {
                lastText = result.getText();
                if(isMultiScanEnabled)
                {
                    if(multipleBarCodes.contains(lastText)){
                            CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), "Already scanned " + lastText, "Alert", "Already scanned this code", "Ok");
                        }
                        else
                        {
                        btn_ok.setEnabled(true);
                        btn_finish.setEnabled(true);
                        btn_ok.setText("Scan Next");
                        btn_ok.setBackgroundColor(((AppCompatActivity) getActivity()).getResources().getColor(R.color.submit_button_background_color));
                        btn_finish.setBackgroundColor(((AppCompatActivity) getActivity()).getResources().getColor(R.color.submit_button_background_color));
                        btn_finish.setVisibility(View.VISIBLE);
                        multipleBarCodes.add(lastText);
                    }

                }
                else {

                    btn_ok.setEnabled(true);
                    btn_ok.setBackgroundColor(((AppCompatActivity) getActivity()).getResources().getColor(R.color.submit_button_background_color));
                    if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "SCAN_BARCODE_WITHOUT_USER_CONFIRM")) {
                        Intent intent = new Intent();
                        // Only one leading asterisk is stripped, and only on this auto-return
                        // path; for example "*12*" becomes "12*". The manual OK path returns
                        // lastText unchanged.
                        if (lastText.indexOf("*") == 0) {
                            lastText = lastText.replaceFirst("\\*", "");
                        }
                        if (CommonUtilities.getInstance().isFromQRCodeLogin) {
                            savePreference("barcode", lastText);
                            CommonUtilities.getInstance().isFromQRCodeLogin = false;
                        }
                        CommonUtilities.getInstance().IS_SCANNED_SSO = true;
                        intent.putExtra("barcodeString", lastText);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            } else {
                    btn_ok.setEnabled(false);
                    btn_ok.setBackgroundColor(((AppCompatActivity) getActivity()).getResources().getColor(R.color.viewGreyLine));
            }
            // The status text and the preview bitmap (result points drawn in red) are updated for
            // every decode that passes the first check, including repeats in multi-scan mode.
            barcodeView.setStatusText(result.getText());

            imageView.setImageBitmap(result.getBitmapWithResultPoints(Color.RED));
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> list) {        }
    };

    /**
     * Uses the same callback for a one-shot decode instead of continuous decoding.
     */
    public void triggerScan(View view) {
        barcodeView.decodeSingle(callback);
    }

    /**
     * Writes to the private "MIZE_PREF" file; commit writes synchronously before returning.
     */
    private void savePreference(String id, String value) {
        SharedPreferences settings = getActivity().getSharedPreferences("MIZE_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putString(id, value);
        ed.commit();
    }
    private boolean hasFlash() {
        return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

}
