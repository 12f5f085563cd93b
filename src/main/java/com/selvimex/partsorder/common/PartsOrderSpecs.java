package com.selvimex.partsorder.common;

import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.cache.CacheHandler;
import com.selvimex.uimodel.MZMetaSummary;

/**
 * Singleton holding the activity, container and drawer of the parts order screens; each init
 * opens the parts order get-started screen or inbox (see PartsInboxSpecs).
 */
public class PartsOrderSpecs extends PartsInboxSpecs {

    private static PartsOrderSpecs instance = new PartsOrderSpecs();

    public static String SB_NAME = "PURCHASE_ORDER";

    // The parts order screen definition, as stored by the meta download of SB_NAME.
    public MZMetaSummary purchaseOrderSummaryMetaObj;

    private PartsOrderSpecs() {
    }

    public static PartsOrderSpecs getInstance() {
        return instance;
    }

    public void initPartsOrderSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        initPartsOrderSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList, null);
    }

    public void initPartsOrderSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList, Bundle data) {
        // The cart's checkout comes here without the Parts Order tile's meta download: the
        // definition is downloaded first when it is not stored, and the screen opens once it is.
        if (storedMeta(activityInstance, SB_NAME) == null) {
            CacheHandler.getInstance().downloadCompletePOMeta(activityInstance, false, metaAnswers(new DownloadListener() {
                public void onDownloadStarted() {
                }

                public void onDownloadProgress(Integer progress) {
                }

                public boolean onDownloadCompleted(boolean isStored, Object unused) {
                    if (isStored)
                        initPartsOrderSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList, data);
                    return isStored;
                }
            }, () -> storedMeta(activityInstance, SB_NAME) != null));
            return;
        }
        init(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList, data, SB_NAME, "PurchaseOrderWQ",
                "com.selvimex.parts.PartsOrderOverViewFragment", "com.selvimex.partsorder.fragments.PartsOrderInboxFragment");
    }

    @Override
    protected void keepMeta(MZMetaSummary meta) {
        purchaseOrderSummaryMetaObj = meta;
    }
}
