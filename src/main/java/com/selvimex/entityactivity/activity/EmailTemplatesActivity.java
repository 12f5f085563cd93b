/*
 * Lets the user pick one email template from a list and returns it to the caller as an activity
 * result. onCreate reads two parallel lists of template codes and ids from the intent, builds a
 * branded custom action bar and lists the codes. A tap puts the code and the id at the same
 * position into the result intent with RESULT_OK, then closes the screen with a slide animation.
 */
package com.selvimex.entityactivity.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.brandingmanager.CXBranding;

import java.util.ArrayList;

public class EmailTemplatesActivity extends AppCompatActivity {
    public TextView text_actionbar_title, txt_actionbar_filter_icon, text_back_arrow_img;
    Typeface typeface;

    ArrayList<String> templatesCodeList, templatesIdsList;
    ListView listview_templates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The theme is applied before setContentView so the inflated layout uses it.
        setAppTheme();
        setContentView(R.layout.activity_email_templates);

        // The font is read through EntityActivity's assets, so an EntityActivity instance must
        // still be alive when this screen is created.
        typeface = Typeface.createFromAsset(EntityActivity.getInstance().getAssets(),
                "fonts/ccmize.ttf");

        listview_templates = (ListView)findViewById(R.id.listview_templates);

        // Both lists are required. If either extra is missing, neither field is set and the list
        // gets no adapter, so there is nothing to tap.
        if (getIntent().getSerializableExtra( "TEMPLATES_LIST") != null &&
                getIntent().getSerializableExtra( "TEMPLATES_IDS_LIST") != null) {
            templatesCodeList = (ArrayList<String>) getIntent().getSerializableExtra(
                    "TEMPLATES_LIST");
            templatesIdsList = (ArrayList<String>) getIntent().getSerializableExtra(
                    "TEMPLATES_IDS_LIST");
        }

        // Show and Hide Actionbar Icons
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);

        }

        LayoutInflater inflator = LayoutInflater.from(EmailTemplatesActivity.this);
        View v = inflator.inflate(R.layout.actionbar_entity_activity_layout, null);

        text_actionbar_title = (TextView)v.findViewById(R.id.txt_title);
        txt_actionbar_filter_icon = (TextView)v.findViewById(R.id.txt_actionbar_filter_icon);
        text_back_arrow_img = (TextView)v.findViewById(R.id.text_cross_Image);

        text_actionbar_title.setText("Templates");
        text_actionbar_title.setTypeface(null, Typeface.BOLD);
        text_back_arrow_img.setText(R.string.arrow_left8);
        text_back_arrow_img.setTypeface(typeface);

        txt_actionbar_filter_icon.setTypeface(typeface);
        txt_actionbar_filter_icon.setVisibility(View.GONE);

        // Finishing without setResult returns RESULT_CANCELED to the caller.
        text_back_arrow_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

            }
        });

        // Set color programatically
        CXBranding.getInstance().setActionBarColor(EmailTemplatesActivity.this, v);
        CXBranding.getInstance().setActionBarBackArrowColor(EmailTemplatesActivity.this,
                text_back_arrow_img);
        CXBranding.getInstance().setActionBarTitleColor(EmailTemplatesActivity.this,
                text_actionbar_title);

        if (actionBar != null) {
            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);

        }

        // Each code string is shown in the framework's text1 view inside the spinner_item layout.
        if (templatesCodeList != null) {
            ArrayAdapter arrayAdapter = new ArrayAdapter(EmailTemplatesActivity.this,
                    R.layout.spinner_item, android.R.id.text1, templatesCodeList);

            listview_templates.setAdapter(arrayAdapter);
        }

        listview_templates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The code list and the id list are read at the same position, so the id list must
                // be in the same order and at least as long as the code list.
                intent.putExtra("ACTIVITY_EMAIL_TEMPLATE_CODE", templatesCodeList.get(position));
                intent.putExtra("ACTIVITY_EMAIL_TEMPLATE_ID", templatesIdsList.get(position));
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
    }

    private void setAppTheme() {
        CXBranding.getInstance().setAppTheme(this, R.style.BlueActionBarTheme);
    }

    /**
     * Uses the same slide-out animation as the back arrow, so both ways out of the screen look the
     * same.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
