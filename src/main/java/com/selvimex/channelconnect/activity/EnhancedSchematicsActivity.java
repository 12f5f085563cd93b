/*
 * Activity that hosts the schematics screens. It keeps a static pointer to its live instance,
 * applies its theme and, when launched with extras, shows a SchematicsListFragment in its frame.
 * Other screens change fragments in that frame through the two moveToFragment methods, which pass
 * the work to NavigationHandler. On back, the activity finishes when its back stack holds one
 * entry or none.
 */
package com.selvimex.channelconnect.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.fragment.SchematicsListFragment;

public class EnhancedSchematicsActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy; getInstance returns null while no instance is
     * alive.
     */
    private static EnhancedSchematicsActivity activityinstance;
    public static TextView text_actionbar_title,text_back_arrow_img;
    FrameLayout frame_enhanced_schematics;
    Bundle extras;

    public static EnhancedSchematicsActivity getInstance(){
        return activityinstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so getInstance already returns this activity while
        // super.onCreate runs.
        activityinstance=this;
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so that the inflated layout uses it.
        setAppTheme();
        setContentView(R.layout.activity_enhanced_schematics);
        Typeface.createFromAsset(getAssets(), "fonts/ccmize.ttf");
        frame_enhanced_schematics=(FrameLayout)findViewById(R.id.frame_enhanced_schematics);
        getSupportActionBar().setCustomView(R.layout.parts_catalog_actionbar_in_keywords);
        extras = getIntent().getExtras();
        // Without extras, no fragment is added and the frame stays empty.
        if(extras!=null) {
            // Sets go_to_results to 0, overriding any value from the launching intent, before the
            // bundle becomes the fragment's arguments.
            extras.putInt("go_to_results",0);
            SchematicsListFragment schematicsListFragment = new SchematicsListFragment();
            schematicsListFragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_enhanced_schematics, schematicsListFragment).commit();
        }
    }

    private void setAppTheme() {
        setTheme(R.style.BlueActionBarTheme2);
    }

    @Override
    protected void onDestroy() {
        // Cleared only if this is still the registered instance, so a newer instance created
        // before this one is destroyed keeps its pointer.
        if (activityinstance == this) {
            activityinstance = null;
        }
        super.onDestroy();
    }

    /**
     * Navigation failures are only printed, and the current fragment stays on screen.
     */
    public void moveToFragment(Fragment fragment) {
        try {
            NavigationHandler navigationHandler = NavigationHandler.getInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            navigationHandler.navigateToFragment(R.id.frame_enhanced_schematics, getSupportFragmentManager(), transaction, fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same as above, but also hands the extras bundle to NavigationHandler along with the
     * fragment.
     */
    public void moveToFragment(Fragment fragment, Bundle extras) {
        try {
            NavigationHandler navigationHandler = NavigationHandler.getInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            navigationHandler.navigateToFragment(R.id.frame_enhanced_schematics, getSupportFragmentManager(), transaction, fragment, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Counts the support fragment manager's back stack; with one entry or none the activity
        // finishes, and super.onBackPressed still runs after it.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            EnhancedSchematicsActivity.this.finish();
        }
        super.onBackPressed();
    }
}
