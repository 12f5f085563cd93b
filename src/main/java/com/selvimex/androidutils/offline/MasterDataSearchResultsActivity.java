/*
 * Builds its layout in code: a vertical root with the horizontal keyword strip on top and a frame
 * below it that takes all the remaining height. On first creation a list fragment is added into
 * that frame with the activity's extras as its arguments. The strip is published through a static
 * field so other code can reach it, and it is cleared again on destroy.
 */
package com.selvimex.androidutils.offline;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the master-data records of one entity (extras entityName, search_text, item_selected)
 * that can be downloaded for offline lookups, in a MasterDataDownloadListFragment. The strip of
 * search keywords above the list is dynamicKeyLayout.
 */
public class MasterDataSearchResultsActivity extends AppCompatActivity {

    /**
     * Static, so it outlives the activity; onDestroy nulls it only while it still belongs to this
     * instance.
     */
    public static LinearLayout dynamicKeyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        dynamicKeyLayout = new LinearLayout(this);
        dynamicKeyLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.content + 1);
        root.addView(dynamicKeyLayout);
        // A height of 0 with weight 1 makes the frame fill all space below the strip.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Only on first creation; after a recreation the fragment manager restores the existing
        // fragment, and adding another would show two lists.
        if (savedInstanceState == null) {
            MasterDataDownloadListFragment fragment = new MasterDataDownloadListFragment();
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        // The context check keeps a newer instance's strip from being cleared when an older
        // instance is destroyed later.
        if (dynamicKeyLayout != null && dynamicKeyLayout.getContext() == this) {
            dynamicKeyLayout = null;
        }
        super.onDestroy();
    }
}
