/*
 * Drives the barcode scanner screen under Robolectric. One test checks that a decoded text comes
 * back as the screen's result. The other follows the text from the global search's scanner button
 * into the search keyword field. Both feed the decode through decoded, which calls the scanner
 * fragment's private callback field directly instead of going through a camera frame. Both idle
 * the main looper after setup so the fragment is attached before it is looked up.
 */
package com.selvimex.androidutils.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.selvimex.androidutils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import android.content.Intent;
import android.widget.EditText;

import com.selvimex.components.globalsearch.MZGlobalSearchActivity;
import com.selvimex.standin.StandIn;

/**
 * Barcode scan: the code the camera decodes reaches the scanner's callback, OK hands it back
 * as "barcodeString", and the global search puts it in its keyword field.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    @Test
    public void aDecodedSerialIsReturnedOnOk() throws Exception {
        CameraTestActivity activity = Robolectric.buildActivity(CameraTestActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The scanner is read as the activity's first fragment. The looper idle above lets the
        // fragment transaction finish, so the fragment list holds it by now.
        Fragment scanner = activity.getSupportFragmentManager().getFragments().get(0);

        decoded(scanner, "SN-4711");
        // The click comes after the decode, so the result it sets carries the decoded text.
        activity.findViewById(R.id.btn_pause).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("SN-4711", shadowOf(activity).getResultIntent().getStringExtra("barcodeString"));
    }

    @Test
    public void aScannedSerialFillsTheSearchKeyword() throws Exception {
        StandIn.app("dealer1", "dealer1pass");
        MZGlobalSearchActivity search = Robolectric.buildActivity(MZGlobalSearchActivity.class,
                new Intent().putExtra("entityName", "ServiceOrder").putExtra("type_of_search", "global_search")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        search.findViewById(com.selvimex.components.R.id.mz_scanner_layout).performClick();
        // The scanner is started for a result. receiveResult below finds the request by this same
        // recorded intent.
        Intent scan = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(CameraTestActivity.class.getName(), scan.getComponent().getClassName());
        // Robolectric does not launch the started activity itself, so the camera screen is built
        // here from the scanner intent.
        CameraTestActivity camera = Robolectric.buildActivity(CameraTestActivity.class, scan).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        decoded(camera.getSupportFragmentManager().getFragments().get(0), "SN-9001");
        camera.findViewById(R.id.btn_pause).performClick();
        // The camera screen's result code and intent are handed back to the search by hand, since
        // finishing one Robolectric activity does not deliver a result to the other.
        shadowOf(search).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        // The keyword field lives in the action bar's custom view, not in the content view, so it
        // is looked up there.
        EditText keyword = search.getSupportActionBar().getCustomView().findViewById(com.selvimex.components.R.id.searchfield);
        assertEquals("SN-9001", keyword.getText().toString());
    }

    /** The camera is a device: its decoded frame arrives at the fragment's callback. */
    private static void decoded(Fragment scanner, String text) throws Exception {
        // The callback field is private, so reflection reads it. Renaming that field makes
        // getDeclaredField throw NoSuchFieldException.
        Field field = ScannerWithPreviewFragment.class.getDeclaredField("callback");
        field.setAccessible(true);
        // The result is built with no raw bytes, no result points and no source data. The override
        // gives any caller of getBitmapWithResultPoints a blank 4 by 4 bitmap instead of a frame
        // image.
        BarcodeResult result = new BarcodeResult(new Result(text, null, null, BarcodeFormat.CODE_128), null) {
            @Override
            public Bitmap getBitmapWithResultPoints(int color) {
                return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            }
        };
        ((BarcodeCallback) field.get(scanner)).barcodeResult(result);
    }
}
