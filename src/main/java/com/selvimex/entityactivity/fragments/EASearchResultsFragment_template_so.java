/*
 * Builds the activity-search screen shown as one section of a multi-section form, and wires every
 * control on it. onCreateView inflates the layout and reads the entity code, id and type from the
 * fragment arguments. It then attaches listeners for the search field, filter icon, add button,
 * result list, section navigation, back and options icons, and pull-to-refresh. The search text
 * and the selected type filters live in the EntityActivityUtils singleton, so they outlive this
 * view and are read back on each service call. The new-activity bottom sheet is built before the
 * add button's listener and the final Assign-row visibility rule refer to its rows.
 */
package com.selvimex.entityactivity.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.dywidgets.MZBaseDyActivity;
import com.selvimex.entityactivity.activity.EntityActivityTypeFilter;
import com.selvimex.entityactivity.common.EntityActivityUtils;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import java.util.LinkedList;

/**
 * Inherits most of its working state from EASearchResultFragment: bundle, adapter, pageNumber, the
 * result list, the search flags and the bottom-sheet rows that onCreateView fills or reads.
 */
public class EASearchResultsFragment_template_so extends EASearchResultFragment {


    /**
     * Title view in the custom header, set to a fixed "Activity" label and tinted by branding.
     */
    private TextView actionbarTitle;
    /**
     * Header labels showing the host activity's entity id and status, or "New"/"Draft" for a new
     * record.
     */
    TextView entity_id_text, entity_status_text;
    /**
     * Section navigation buttons; their background marks whether a previous or next section
     * exists.
     */
    Button previous_section_btn, next_section_btn;
    /**
     * Icon-font glyph views for the options menu and back arrow, drawn with typeface_images.
     */
    TextView options_menu_text, back_btn_text;
    /**
     * Wraps the result list; a pull gesture reruns onResume to reload.
     */
    SwipeRefreshLayout pullToRefresh;

    /**
     * Zero-based position of this section among SECTION_TOTAL_COUNT sections, read from arguments
     * late in onCreateView.
     */
    int SECTION_INDEX = 0;
    int SECTION_TOTAL_COUNT = 0;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(
                R.layout.fragment_easearch_result_template_so, container, false);
        // The asset font renders the icon glyphs on the search, add, back and options text views,
        // so those views show icons rather than letters.
        typeface_images = Typeface.createFromAsset(((AppCompatActivity) getActivity()).getAssets(),
                "fonts/ccmize.ttf");
        list_ea_result = (ListView) rootView.findViewById(R.id.list_ea_result);
        // Defaults to true both when there are no arguments and when the key is absent.
        isFilureAlertReqrd = getArguments() != null ? getArguments().getBoolean("failure_alert", true) : true;
        initializeViews(rootView);
        pullToRefresh = rootView.findViewById(R.id.pullToRefresh);

        // Build Section Header for Smart Block Level
        initializeRequiredValuesForSectionHeaderInSmartBlockLevel();
        setUpActionBarForSmartBlockLevel();
        setUpSectionHeader();

        // Used below to hide the soft keyboard after a search is started or the field is cleared.
        imm = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);


        // isBlueStarClient later decides whether the Assign row may appear for dealer groups.
        isBlueStarClient = Utils.getInstance().isAClient("bluestar");
        isCSMDClient = Utils.getInstance().isAClient("csmd");

        edt_search_field = (EditText) rootView.findViewById(R.id.edt_search_field);
        actionbarTitle = (TextView) rootView.findViewById(R.id.titleTextView);
        fab_add_button = (FloatingActionButton) rootView.findViewById(R.id.fab_add_button);
        txt_field_search_icon = (TextView) rootView.findViewById(R.id.txt_field_search_icon);
        fab_add_icon_plus = (TextView) rootView.findViewById(R.id.fab_add_icon_plus);
        fab_add_icon_plus.setTypeface(typeface_images);
        txt_field_search_icon.setTypeface(typeface_images);
        LinearLayout bottomButtonsLayout = rootView.findViewById(R.id.bottomButtonsLayout);

        LinearLayout sectionHeaderLayout = rootView.findViewById(R.id.section_header_layout);

        // The same action-bar colour is applied to the bottom button bar and the section header so
        // they match the branded header.
        CXBranding.getInstance().setActionBarColor((AppCompatActivity) getActivity(),
                bottomButtonsLayout);
        CXBranding.getInstance().setActionBarColor((AppCompatActivity) getActivity(),
                sectionHeaderLayout);
        CXBranding.getInstance().setActionBarTitleColor((AppCompatActivity) getActivity(),
                actionbarTitle);

        setHasOptionsMenu(true);

        actionbarTitle.setText("Activity");

        // One dialog is created per view creation and reused on every add-button tap; only its
        // listeners are rebound each time.
        bottomSheetNew = new BottomSheetDialog((AppCompatActivity) getActivity());
        bottomSheetNew.setContentView(R.layout.eactivity_types_bottom_sheet_layout);
        initializeBottomSheetViews(bottomSheetNew);

        // This is the fragment's own arguments Bundle, so the bottom-sheet handlers that put
        // values into bundle also write into the arguments.
        bundle = getArguments();
        if (bundle != null) {

            isNewEmailOptionDisabled = getArguments().getBoolean("DISABLE_NEW_EMAIL_OPTION", false);
            // Each value is copied only when the key exists and is non-null, so otherwise the
            // inherited field keeps its current value.
            if (getArguments().containsKey("entityCode")) {
                if (getArguments().getString("entityCode") != null) {
                    entityCode = getArguments().getString("entityCode");
                }
            }
            if (getArguments().containsKey("entityId")) {
                if (getArguments().getString("entityId") != null) {
                    entityId = getArguments().getString("entityId");
                }
            }
            if (getArguments().containsKey("searchEntityType")) {
                if (getArguments().getString("searchEntityType") != null) {
                    entityType = getArguments().getString("searchEntityType");
                }
            }

        }

            // Clearing the field here cannot trigger a reload, because the TextWatcher is attached
            // further down; isForceFullEdit false also blocks the clear-to-reload path until a
            // search runs.
            if (EntityActivityUtils.getInstance().getSearchCriteria() == null) {
                edt_search_field.setText("");
                isForceFullEdit = false;
            }

            // A tenant feature flag turns the on-video option off; without it video stays enabled.
            if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "HIDE_ACTVT_ON_VIDEO")) {
                isVideoStreamEnabled = false;
            } else {
                isVideoStreamEnabled = true;
            }

            // Each tap first closes any open hotspot sheets and applies the feature-based
            // disabling, then rebinds every row's listener before showing the sheet.
            fab_add_button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (bottomSheetHotSpotOptions != null) {
                        bottomSheetHotSpotOptions.dismiss();
                    }
                    if (bottomSheetHotSpotOptionsmenu != null) {
                        bottomSheetHotSpotOptionsmenu.dismiss();
                    }
                    disableBottomSheetOptionsBasedOnFeaturesAndConditions();

                    ll_bottom_sheet_email.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // activityTypeId is reset to null by every new-activity row, so a type
                            // id left in the shared bundle by an earlier action is not carried
                            // into a new one.
                            bundle.putBoolean("IS_EMAIL_REPLY", false);
                            bundle.putString("activityTypeId", null);
                            launchEntityActivity(bundle, "email", "new");
                            bottomSheetNew.dismiss();
                        }
                    });

                    ll_bottom_sheet_onvideo.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Video does not go through launchEntityActivity; it starts the stream
                            // check instead.
                            checkVideoStreams(true);
                            bottomSheetNew.dismiss();
                        }
                    });

                    ll_bottom_sheet_sms.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            bundle.putString("activityTypeId", null);
                            launchEntityActivity(bundle, "text", "new");
                            bottomSheetNew.dismiss();
                        }
                    });

                    ll_bottom_sheet_call.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bundle.putString("activityTypeId", null);
                            launchEntityActivity(bundle, "call", "new");
                            bottomSheetNew.dismiss();
                        }
                    });

                    ll_bottom_sheet_attachments.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bundle.putString("activityTypeId", null);
                            launchEntityActivity(bundle, "attachment", "new");
                            bottomSheetNew.dismiss();
                        }
                    });

                    ll_bottom_sheet_comments.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bundle.putString("activityTypeId", null);
                            launchEntityActivity(bundle, "comment", "new");
                            bottomSheetNew.dismiss();
                        }
                    });


                    ll_bottom_sheet_Assign.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            bundle.putString("activityTypeId", null);
                            launchEntityActivity(bundle, "assign", "new");
                            bottomSheetNew.dismiss();
                        }
                    });
                    // Cancelable lets a tap outside or the back key close the sheet without
                    // choosing a type.
                    bottomSheetNew.setCancelable(true);
                    bottomSheetNew.show();
                }
            });


            txt_field_filter_icon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The request code lets the returned filter selection be matched to this
                    // request when the result comes back.
                    Intent newFormIntent = new Intent((AppCompatActivity) getActivity(), EntityActivityTypeFilter.class);
                    startActivityForResult(newFormIntent, Constants.ACTIVITY_REQ_CODE_ACTIVITY_TYPES);
                    getActivity().overridePendingTransition(R.anim.slide_from_right,
                            R.anim.utils_slide_in_left);

                }
            });

            txt_field_search_icon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A search restarts at page 1 with an empty list and stores the trimmed text
                    // as the shared criteria. It also sets isForceFullEdit, which arms the
                    // clear-to-reload path in afterTextChanged.
                    if (edt_search_field.getText() != null) {
                        pageNumber = 1;
                        EntityActivityUtils.getInstance().setSearchCriteria(edt_search_field.getText().toString().trim());
                        entityActivitySearchFieldsList = new LinkedList<>();
                        isForceFullEdit = true;
                        setNewListOfResults(true);
                        imm.hideSoftInputFromWindow(edt_search_field.getWindowToken(), 0);
                        // With no filters selected, an empty string is sent, so the call never
                        // receives null for the type filter.
                        String mActivityTypesFilter = (EntityActivityUtils.getInstance().getSelctedFilters() != null) ? EntityActivityUtils.getInstance().getSelctedFilters() : "";
                        doServiceCall((AppCompatActivity) getActivity(), getArguments().getString("entityId"), entityType,
                                mActivityTypesFilter, edt_search_field.getText().toString(), pageNumber, 0);
                    }
                }
            });
            edt_search_field.setOnEditorActionListener(new OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    // The keyboard Search key reuses the icon's click handler, so both paths run
                    // the same search; returning false leaves default IME handling in place.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        imm.hideSoftInputFromWindow(edt_search_field.getWindowToken(), 0);
                        txt_field_search_icon.performClick();
                    }
                    return false;
                }
            });

            edt_search_field.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Every edit resets paging and the result list, even when no reload follows.
                    pageNumber = 1;
                    entityActivitySearchFieldsList = new LinkedList<>();
                    // A server reload happens only after a search has run, the text has become
                    // empty, and arguments carry an entityId. For example, searching "abc" and
                    // then deleting all three characters clears the criteria and fetches with "".
                    if (isForceFullEdit && s.toString().isEmpty() && (getArguments() != null && getArguments().containsKey("entityId"))) {
                        EntityActivityUtils.getInstance().setSearchCriteria(null);
                        imm.hideSoftInputFromWindow(edt_search_field.getWindowToken(), 0);
                        String mActivityTypesFilter = (EntityActivityUtils.getInstance().getSelctedFilters() != null) ? EntityActivityUtils.getInstance().getSelctedFilters() : "";
                        doServiceCall((AppCompatActivity) getActivity(), getArguments().getString("entityId"), entityType,
                                mActivityTypesFilter, s.toString(), pageNumber, 0);
                    }

                    // Every edit also filters the current adapter locally, so typing narrows
                    // loaded rows without a service call.
                    if (adapter != null) {
                        adapter.getFilter().filter(s.toString());
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            list_ea_result.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    try {
                        Cursor resultCursor = null;
                        // The clicked position is applied directly to the helper's cursor, so list
                        // rows must be in the same order as cursor rows.
                        resultCursor = entityActivityDBHelper.getEntityActivityResultListCursor();
                        if (resultCursor != null) {
                            resultCursor.moveToPosition(position);

                            String entity_activity_type_id = resultCursor.getString(resultCursor
                                    .getColumnIndex("entity_activity_type_id"));
                            String entity_activity_type = resultCursor.getString(resultCursor
                                    .getColumnIndex("entity_activity_type"));
                            String entity_activity_type_description = resultCursor
                                    .getString(resultCursor
                                            .getColumnIndex("entity_activity_type_description"));

                            // The three type columns of the clicked row decide which activity-type
                            // screen opens.
                            launchSelectedTypeFragment(entity_activity_type_id,
                                    entity_activity_type, entity_activity_type_description);


                        }
                    } catch (Exception e) {
                        // Any failure while reading the row, such as a missing column, is printed
                        // and the click is ignored.
                        System.out.println("sam Exception: " + e);
                    }
                }

            });


            addBackKeyListener(rootView);

            entity_id_text = (TextView) rootView.findViewById(R.id.entity_id_text);
            CXBranding.getInstance().setActionBarTitleColor((AppCompatActivity) getActivity(),
                    entity_id_text);
            entity_status_text = (TextView) rootView.findViewById(R.id.entity_status_text);

            // Header text comes only from an MZBaseDyActivity host. New mode shows "New"/"Draft".
            // Otherwise a null id or the literal string "null" also shows "New", and the status is
            // set only when non-null.
            if (((AppCompatActivity) getActivity()) instanceof MZBaseDyActivity) {
                if (((MZBaseDyActivity) getActivity()).MODE == Constants.NEW_MODE_CONSTATNT) {
                    entity_id_text.setText("New");
                    entity_status_text.setText("Draft");
                } else {
                    if (((MZBaseDyActivity) getActivity()).entityId != null) {
                        if (((MZBaseDyActivity) getActivity()).entityId.equalsIgnoreCase("null")) {
                            entity_id_text.setText("New");
                        } else {
                            entity_id_text.setText(((MZBaseDyActivity) getActivity()).entityId);
                        }
                    } else {
                        entity_id_text.setText("New");
                    }
                    if (((MZBaseDyActivity) getActivity()).entityStatus != null) {
                        entity_status_text.setText(((MZBaseDyActivity) getActivity()).entityStatus);
                    }
                }
            }

            // getInt returns 0 for missing keys. With both missing, index 0 and total 0 grey only
            // Previous, since 0 does not equal -1.
            SECTION_INDEX = getArguments().getInt("SECTION_INDEX");
            SECTION_TOTAL_COUNT = getArguments().getInt("SECTION_TOTAL_COUNT");

            previous_section_btn = (Button) rootView.findViewById(R.id.previous_section_btn);
            next_section_btn = (Button) rootView.findViewById(R.id.next_section_btn);

            // Branding is applied before the backgrounds below are chosen; only the middle-section
            // branch reapplies it afterwards.
            CXBranding.getInstance().setButtonColor((AppCompatActivity) getActivity(),
                    previous_section_btn);
            CXBranding.getInstance().setButtonColor((AppCompatActivity) getActivity(),
                    next_section_btn);

            // The first section greys Previous and the last greys Next. With SECTION_TOTAL_COUNT
            // 1, index 0 is both first and last, so both buttons are greyed.
            if (SECTION_INDEX == 0) {
                previous_section_btn.setBackgroundResource(R.drawable.grey_button_white_border);
                if (SECTION_INDEX == (SECTION_TOTAL_COUNT - 1)) {
                    next_section_btn.setBackgroundResource(R.drawable.grey_button_white_border);
                }
            } else if (SECTION_INDEX == (SECTION_TOTAL_COUNT - 1)) {
                next_section_btn.setBackgroundResource(R.drawable.grey_button_white_border);
            } else {
                // A middle section, for example index 1 of 3, gets transparent backgrounds on both
                // buttons. Branding is reapplied because setBackgroundResource replaces the tinted
                // background.
                previous_section_btn.setBackgroundResource(R.drawable.trans_button_white_border);
                next_section_btn.setBackgroundResource(R.drawable.trans_button_white_border);

                CXBranding.getInstance().setButtonColor((AppCompatActivity) getActivity(),
                        previous_section_btn);
                CXBranding.getInstance().setButtonColor((AppCompatActivity) getActivity(),
                        next_section_btn);
            }

            // Navigation works only when the host is MZActivity_Edit_SO; under any other host the
            // buttons do nothing.
            previous_section_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((AppCompatActivity) getActivity()) instanceof MZActivity_Edit_SO) {
                        ((MZActivity_Edit_SO) getActivity()).moveToPreviousIndex();
                    }
                }
            });

            next_section_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((AppCompatActivity) getActivity()) instanceof MZActivity_Edit_SO) {
                        ((MZActivity_Edit_SO) getActivity()).moveToNextIndex();
                    }
                }
            });

            options_menu_text = (TextView) rootView.findViewById(R.id.options_menu_text);
            back_btn_text = (TextView) rootView.findViewById(R.id.back_btn_text);

            // Both glyph views take the action-bar back-arrow colour so they read against the
            // branded header.
            CXBranding.getInstance().setActionBarBackArrowColor((AppCompatActivity) getActivity(),
                    back_btn_text);
            CXBranding.getInstance().setActionBarBackArrowColor((AppCompatActivity) getActivity(),
                    options_menu_text);
            back_btn_text.setTypeface(typeface_images);
            options_menu_text.setTypeface(typeface_images);

            // The right-side menu exists only on MZBaseDyActivity hosts; other hosts ignore the
            // tap.
            options_menu_text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((AppCompatActivity) getActivity()) instanceof MZBaseDyActivity) {
                        ((MZBaseDyActivity) getActivity()).showRightMenu();
                    }
                }
            });

            // Back is delegated to the activity, so its own back handling decides what closes.
            back_btn_text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            // The spinner is stopped right after onResume returns, not when the reload it starts
            // finishes.
            pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onResume();
                    pullToRefresh.setRefreshing(false);
                }
            });

            // The group name is looked up from the upper-cased item source of the selected smart
            // block; each link in the chain is null-checked first.
            String groupName = null;
            if (CDBOfflineDataHolder.getInstance() != null &&
                    CDBOfflineDataHolder.getInstance().getSelectedSBObj() != null &&
                    CDBOfflineDataHolder.getInstance().getSelectedSBObj().getItemSrc() != null) {
                groupName = CommonUtilities.getInstance().getGroupName((AppCompatActivity) getActivity(),
                        CDBOfflineDataHolder.getInstance().getSelectedSBObj().getItemSrc().toUpperCase());
            }

            // Assign is shown for the company group, and for a bluestar dealer only on
            // ProductRegistration; every other group hides it. When groupName is null the row
            // keeps whatever visibility it already had.
            if (groupName != null) {
                if (groupName.equalsIgnoreCase("company")) {
                    ll_bottom_sheet_Assign.setVisibility(View.VISIBLE);
                } else if (isBlueStarClient) {
                    if (groupName.equalsIgnoreCase("dealer")) {
                        if ("ProductRegistration".equals(entityType)) {
                            ll_bottom_sheet_Assign.setVisibility(View.VISIBLE);
                        } else {
                            ll_bottom_sheet_Assign.setVisibility(View.GONE);
                        }
                    } else {
                        ll_bottom_sheet_Assign.setVisibility(View.GONE);
                    }
                } else {
                    ll_bottom_sheet_Assign.setVisibility(View.GONE);
                }
            }
        // The returned view is the inflated layout, already wired with all the listeners above.
        return rootView;
    }

}
