/*
 * Builds its screen in code: a vertical layout with a "<" text view that closes the activity,
 * above a frame container that fills the rest of the height. On a fresh start it adds
 * OwnerSupportHomeFragment to that container. onCreate also stores the activity in a static field,
 * so fragments can reach it and its public back-arrow view through getInstance.
 */
package com.selvimex.knowledgecenter.activity;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.knowledgecenter.R;
import com.selvimex.knowledgecenter.fragment.OwnerSupportHomeFragment;

/**
 * Owner support: finds the documents of a product model. Hosts OwnerSupportHomeFragment (and the
 * results after it) in the activity_knowledge_center container under a back arrow, which the
 * fragments rebind.
 */
public class OwnerSupportActivity extends AppCompatActivity {

    /**
     * Null until the first onCreate, then set on each creation and never cleared, so it keeps
     * pointing at the last created activity even after that activity finishes.
     */
    private static OwnerSupportActivity instance;
    public TextView text_back_arrow_img;

    public static OwnerSupportActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        text_back_arrow_img = new TextView(this);
        text_back_arrow_img.setText("<");
        text_back_arrow_img.setPadding(24, 16, 24, 16);
        text_back_arrow_img.setOnClickListener(v -> finish());
        FrameLayout container = new FrameLayout(this);
        // The container takes this resource id so fragment transactions can find it by
        // R.id.activity_knowledge_center.
        container.setId(R.id.activity_knowledge_center);
        root.addView(text_back_arrow_img);
        // Height 0 with weight 1 makes the container take all the height left below the arrow.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // On recreation the fragment manager restores its own fragments, so adding here again
        // would stack a second home fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.activity_knowledge_center, new OwnerSupportHomeFragment()).commit();
        }
    }
}
