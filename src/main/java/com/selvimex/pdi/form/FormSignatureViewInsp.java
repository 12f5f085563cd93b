package com.selvimex.pdi.form;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * A signature question: the signature drawn in the signature screen (request 1947, extra
 * imageBytes) is shown under the label.
 */
public class FormSignatureViewInsp extends FormWidget {

    private ImageView signature;

    public FormSignatureViewInsp(Context context, String label) {
        super(context, label);
        signature = new ImageView(context);
        _layout.addView(signature);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        byte[] bytes = data != null ? data.getByteArrayExtra("imageBytes") : null;
        if (bytes != null)
            signature.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }
}
