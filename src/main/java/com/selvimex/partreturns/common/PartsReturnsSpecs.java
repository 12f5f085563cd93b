package com.selvimex.partreturns.common;

import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.partsorder.common.PartsInboxSpecs;
import com.selvimex.uimodel.MZMetaSummary;

/**
 * Singleton holding the activity, container and drawer of the part return screens; init opens
 * the part returns get-started screen or inbox (see PartsInboxSpecs).
 */
public class PartsReturnsSpecs extends PartsInboxSpecs {

    private static PartsReturnsSpecs instance = new PartsReturnsSpecs();

    public static String SB_NAME = "SB_RETURNS";

    // The part return screen definition, as stored by the meta download of SB_NAME.
    public MZMetaSummary partsReturnsSummaryMetaObj;

    private PartsReturnsSpecs() {
    }

    public static PartsReturnsSpecs getInstance() {
        return instance;
    }

    public void initPartsReturnsSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList, Bundle data) {
        init(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList, data, SB_NAME, "PartsReturnWQ",
                "com.selvimex.partreturns.fragments.PartsReturnsOverViewFragment", "com.selvimex.partreturns.fragments.PartsReturnsInboxFragment");
    }

    @Override
    protected void keepMeta(MZMetaSummary meta) {
        partsReturnsSummaryMetaObj = meta;
    }
}
