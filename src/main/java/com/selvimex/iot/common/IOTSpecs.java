package com.selvimex.iot.common;

import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.common.ModuleSpecs;

/**
 * Singleton holding the activity, container and drawer of the IoT activation screens.
 */
public class IOTSpecs extends ModuleSpecs {

    private static IOTSpecs instance = new IOTSpecs();

    private IOTSpecs() {
    }

    public static IOTSpecs getInstance() {
        return instance;
    }

    // The IoT activation screen (iot.fragment.SNM940ActivationFragment_1) is not in this tree yet: the module opens it here.
    public void initIOTSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
    }
}
