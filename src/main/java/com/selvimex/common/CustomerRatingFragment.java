/*
 * Builds a feedback screen from the user_feedback_dialog layout with a "Thank You" heading, a star
 * rating, employee ID and name fields and a signature image. Icons use a font loaded from the app
 * assets, and the chosen star value is kept in starRating. Tapping the signature edit icon opens
 * MZSignatureActivity for a result. The close and save buttons have empty handlers here.
 */
package com.selvimex.common;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.imageannotations.MZSignatureActivity;

public abstract class CustomerRatingFragment extends Fragment {
    /**
     * Updated on every rating change and stays 0 until the user rates.
     */
    private float starRating;
    private LinearLayout ll_employeeDetails;
    private ImageView imgSignature;
    private Typeface typeFace;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_feedback_dialog, container, false);

        // Loaded again on each view creation; createFromAsset throws if the font file is missing,
        // so the asset path must match the packaged file.
        typeFace = Typeface.createFromAsset(((AppCompatActivity)getActivity()).getAssets(), "fonts/ccmize.ttf");
        TextView dialogCloseIcon = (TextView) view.findViewById(R.id.dialogCloseIcon_user_fb);
        dialogCloseIcon.setTypeface(typeFace);
        dialogCloseIcon.setText(getResources().getString(R.string.icon_back_arrow_title));
        dialogCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        TextView txtHeading = (TextView) view.findViewById(R.id.txtHeading_user_fb);
        TextView signEditIcon = (TextView) view.findViewById(R.id.txt_sign_edit_user_fb);
        signEditIcon.setTypeface(typeFace);

        EditText et_employeeId = (EditText) view.findViewById(R.id.et_employeeId_value_user_fb);
        EditText et_employeeName = (EditText) view.findViewById(R.id.et_employeeName_value_user_fb);

        ll_employeeDetails = (LinearLayout) view.findViewById(R.id.ll_employeeDetails);

        RatingBar rt_rating = (RatingBar) view.findViewById(R.id.rt_rating_user_fb);

        Button saveButton = (Button) view.findViewById(R.id.btn_save_user_fb);

        imgSignature = view.findViewById(R.id.iv_sign_label_user_fb);

        txtHeading.setText("Thank You");

        signEditIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mzSignSec = new Intent((AppCompatActivity) getActivity(), MZSignatureActivity.class);
                // Request code 2017 identifies this signature request when its result is delivered
                // back to the fragment.
                startActivityForResult(mzSignSec, 2017);
            }
        });

        rt_rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                starRating = rating;

            }
        });

        // These reads happen while the view is built, so they hold the fields' initial text, not
        // what the user types afterwards.
        String employeeID = et_employeeId.getText().toString();
        String employeeName = et_employeeName.getText().toString();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return view;
    }
}
