/*
 * Builds the schematics start screen, which has a search field with a button and an action-bar
 * search icon. Typed text reaches performQuickSearch from either the button or the keyboard's
 * search action; it hides the keyboard and opens the schematics result screen with the trimmed
 * text, flagged as a quick search. The action-bar icon opens a global search with no text, and a
 * feature check picks the shared global-search screen or the schematics one. Fonts, resources and
 * most intent contexts come from the activity held by SchematicsSpecs, so that singleton must hold
 * an activity before this fragment builds its view.
 */
package com.selvimex.schematics.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.schematics.R;
import com.selvimex.schematics.activity.SchematicsGlobalResultDisplayActivity;
import com.selvimex.schematics.common.SchematicsSpecs;

public class SchematicsGetStartedFragment extends Fragment {

    TextView schematics_logo,txt_heading;

    /**
     * Loaded in onCreateView and reused in onCreateOptionsMenu, which expects it to be set
     * already.
     */
    Typeface typeFace;
    public TextView txtSearchIcon;
    public EditText searchKeyword;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_schematics_get_started, container, false);

        // The font is read from assets again each time the view is created, because a recreated
        // fragment runs onCreateView again.
        typeFace = Typeface.createFromAsset(SchematicsSpecs.getInstance().getActivityInstance().getAssets(), "fonts/ccmize.ttf");

        // Without this call onCreateOptionsMenu is never invoked, so the action-bar search icon
        // would not appear.
        setHasOptionsMenu(true);
        txtSearchIcon = (TextView) rootView.findViewById(R.id.kc_search_icon);
        searchKeyword = (EditText) rootView.findViewById(R.id.kc_search_value);

        schematics_logo = (TextView) rootView.findViewById(R.id.schematics_logo);
        schematics_logo.setTypeface(typeFace);

        txt_heading = (TextView) rootView.findViewById(R.id.txt_heading);

        txtSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performQuickSearch();
            }
        });

        searchKeyword.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; other editor actions are
                // ignored.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performQuickSearch();
                }
                // Returns false even after a search, so the editor still applies its default
                // handling of the action.
                return false;
            }
        });



        // Without the feature, the button shows a glyph from the custom font on a white
        // background; with it, the button shows localized "Go" text.
        if(!AccessControlManager.getInstance().isFeatureIncluded(SchematicsSpecs.getInstance().getActivityInstance(), "FEATURE_USE_GO_BUTTON_IN_KO")){
            txtSearchIcon.setText(SchematicsSpecs.getInstance().getActivityInstance().getResources().getString(R.string.PARTS_CATALOG_GLOBAL_SEARCH_IMAGE));
            txtSearchIcon.setTypeface(typeFace);
            txtSearchIcon.setBackgroundColor(SchematicsSpecs.getInstance().getActivityInstance().getResources().getColor(R.color.white));
        }else{
            txtSearchIcon.setText(getLocalizedString(R.string.KC_LABEL_GO, R.string.KC_BUTTON_GO));
        }

        return rootView;
    }


    /**
     * Empty or whitespace-only input is not blocked: it is trimmed to "" and the search screen
     * still opens.
     */
    public void performQuickSearch(){

        String searchKeywordValue = searchKeyword.getText().toString().trim();
        CommonUtilities.getInstance().hideSoftKeyboard(SchematicsSpecs.getInstance().getActivityInstance());

        Intent globalSearchIntent = new Intent(SchematicsSpecs.getInstance().getActivityInstance(), SchematicsGlobalResultDisplayActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("type_of_search", "global_search");
        // This flag marks the typed-text path; the menu-icon path leaves it and search_text out.
        mBundle.putBoolean("IS_QUICK_SEARCH", true);
        mBundle.putString("search_text", searchKeywordValue);
        globalSearchIntent.putExtras(mBundle);
        startActivity(globalSearchIntent);
    }

    /**
     * Turns the key resource into a label name and asks LocalizationHelper for its display value;
     * if that is null, it returns the text of defaultId. For example, KC_LABEL_GO with no
     * localized entry yields the KC_BUTTON_GO string. The lookup runs twice when a value exists.
     */
    private String getLocalizedString(int key, int defaultId){

        String value;

        if(LocalizationHelper.getInstance().getLabelDisplayValue(SchematicsSpecs.getInstance().getActivityInstance().getResources().getString(key)) != null)
            value = LocalizationHelper.getInstance().getLabelDisplayValue(SchematicsSpecs.getInstance().getActivityInstance().getResources().getString(key));
        else
            value = SchematicsSpecs.getInstance().getActivityInstance().getResources().getString(defaultId);

        return value;
    }

    /**
     * Set only in onCreateOptionsMenu, so it stays null until the menu has been built.
     */
    TextView globalSearchIcon;
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.schematics_menu, menu);
        MenuItem globalSearch = menu.findItem(R.id.global_search);
        // The cast requires the global_search item's action view to be a LinearLayout that
        // contains text_search_icon.
        LinearLayout layoutSearch = (LinearLayout) globalSearch.getActionView();
        globalSearchIcon = (TextView) layoutSearch.findViewById(R.id.text_search_icon);
        globalSearchIcon.setTypeface(typeFace);

        globalSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the feature, the shared global-search screen opens scoped to the
                // enhanced-schematics block; without it, the schematics result screen opens.
                if(AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity)getActivity(), "ENABLE_GLOBAL_SEARCH_IN_SB")){
                    Intent globalSearchIntent = new Intent((AppCompatActivity)getActivity(), GlobalSearchResultDisplayActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("selectedSmartBlock", "SB_ENHANCED_SCHEMATICS");
                    mBundle.putString("type_of_search", "global_search");
                    globalSearchIntent.putExtras(mBundle);
                    // The block name goes both into the extras and into this static field, so the
                    // target activity can read it either way.
                    GlobalSearchResultDisplayActivity.smartBlockToSearch = "SB_ENHANCED_SCHEMATICS";
                    startActivity(globalSearchIntent);
                } else {
                    // This branch takes its context from SchematicsSpecs rather than from
                    // getActivity().
                    Intent globalSearchIntent = new Intent(SchematicsSpecs.getInstance().getActivityInstance(), SchematicsGlobalResultDisplayActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("type_of_search", "global_search");
                    globalSearchIntent.putExtras(mBundle);
                    startActivity(globalSearchIntent);
                }
            }
        });

        // Branding
        CXBranding.getInstance().setActionBarBackArrowColor((AppCompatActivity) getActivity(), globalSearchIcon);
    }
}
