/*
 * Reads the shared GlobalFilterModel once when the screen is created, shows its state, and clears
 * it on tap.
 */
package com.selvimex.productfilter.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.productfilter.GlobalFilterDetails;
import com.selvimex.domain.productfilter.GlobalFilterModel;

/**
 * The product filter the inboxes apply (GlobalFilterDetails): shows whether one is applied and
 * lets the user clear it.
 */
public class GlobalFilterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final TextView state = new TextView(this);
        final GlobalFilterModel model = GlobalFilterDetails.getInstance().getGlobalFilterModel();
        // When no model exists, the screen shows "not applied".
        state.setText(model != null && model.getIsFilterApplied() ? "A product filter is applied" : "No product filter is applied");
        Button clear = new Button(this);
        clear.setText("Clear filter");
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing only turns off the applied flag on the shared model; the rest of the
                // filter details stay as they are. With no model, the tap just closes the screen.
                if (model != null)
                    model.setIsFilterApplied(false);
                finish();
            }
        });
        root.addView(state);
        root.addView(clear);
        setContentView(root);
    }
}
