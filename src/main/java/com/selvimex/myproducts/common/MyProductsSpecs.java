package com.selvimex.myproducts.common;

import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.common.ModuleSpecs;

/**
 * Singleton holding the activity, container and drawer of the my-products list screens.
 */
public class MyProductsSpecs extends ModuleSpecs {

    private static MyProductsSpecs instance = new MyProductsSpecs();

    private MyProductsSpecs() {
    }

    public static MyProductsSpecs getInstance() {
        return instance;
    }

    // The my-products list is not in this tree yet: the module opens it here.
    public void initMyProductsSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
    }
}
