/*
 * Shows a search screen made of a list of past keywords, a product filter summary, and search,
 * scan and clear controls that sit in the host activity's custom action bar. Typing filters the
 * list through getSearchList. A keyboard search, a barcode result or certain arguments run
 * performSearch, and tapping a history row calls goToResultsPage. These paths swap an
 * MZGlobalSearchResultsFragment into the display_result container and hand it this fragment's own
 * arguments bundle; performSearch and goToResultsPage(String, int) do so only for the
 * "global_search" type. The host must be MZGlobalSearchResultDisplayActivity or
 * MZGlobalSearchActivity, whose static instances supply the history helper and the action bar.
 * Filter state is read from the GlobalFilterDetails singleton at creation and again on every
 * resume.
 */
package com.selvimex.components.globalsearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.barcodescanner.CameraTestActivity;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.components.R;
import com.selvimex.components.common.MZDatabaseHelper;
import com.selvimex.components.common.MZSQLiteHelper;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.productfilter.GlobalFilterDetails;
import com.selvimex.domain.productfilter.GlobalFilterModel;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.productfilter.activity.GlobalFilterActivity;

public class MZSearchKeyWordsFragment extends Fragment {

    private ListView listViewSearchHistory;
    EditText search;
    Button buttonScan;
    Button buttonFavourite;
    /**
     * Cursor over the whole history table, taken from mydbhelper. It starts as the adapter's
     * cursor and is replaced in refreshList.
     */
    public Cursor cursor;
    /**
     * Stays null when the history cursor was null at creation, and every use of it below is
     * guarded for that case except goToResultsPage(int).
     */
    private MZCustomCursorAdapter adapter;
    /**
     * History helper owned by the host activity; it reads, saves, flags and deletes keywords,
     * while the filtered list queries go through database instead.
     */
    private MZDatabaseHelper mydbhelper;
    String typeSearch;
    private Typeface typeFace;

    /**
     * The same Bundle object returned by getArguments(), so the keys written into it before a
     * results fragment is created also change this fragment's arguments.
     */
    Bundle extras;
    SearchRequest searchRequest;
    String json_name;
    LinearLayout scannerLayout;
    LinearLayout filterLayout;
    LinearLayout productFilterDetailsLayout;
    LinearLayout scannerFilterLayout;
    RelativeLayout historyKeywordsLayout;
    TextView scannerIcon;
    TextView clearFilterIcon;
    TextView filterIcon;
    TextView productFilterIcon;
    TextView productFilterDetailsText;
    GlobalFilterModel globalFilterModelObj;
    /**
     * Helper and database this fragment opens itself. They are used only by getSearchList and are
     * closed in onDestroyView.
     */
    private MZSQLiteHelper dbHelper;
    private SQLiteDatabase database;

    public MZSearchKeyWordsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mz_search_key_words, container,	false);

        // type_of_search decides whether a search opens the results fragment, and search_request
        // arrives as JSON that Gson turns into a SearchRequest.
        extras = getArguments();
        if(extras!=null){
            typeSearch = extras.getString("type_of_search");
            searchRequest = new Gson().fromJson(extras.getString("search_request"), SearchRequest.class);
            json_name = extras.getString("json_name");
            extras.getInt("go_to_results");

        }
        // The history helper comes from whichever of the two host activities is present, reached
        // through its static instance rather than through getActivity().
        if (getActivity() instanceof MZGlobalSearchResultDisplayActivity) {
            mydbhelper = MZGlobalSearchResultDisplayActivity.getMZGlobalSearchResultDisplayActivityInstance().getMZDbHelper();
        }else {
            mydbhelper = MZGlobalSearchActivity.getMZGlobalSearchActivityInstance().getMZDbHelper();
        }

        // A readable handle is opened on "mz_inbox_database.db" for each created view, because the
        // adapter's filter queries it directly.
        dbHelper = new MZSQLiteHelper(
                (AppCompatActivity) getActivity(), "mz_inbox_database.db");
        database = dbHelper.getReadableDatabase();
        // May be null; in that case no adapter is built, so neither the list nor the typed-text
        // filtering is set up.
        cursor  = mydbhelper.getEntireHistory();
        globalFilterModelObj = GlobalFilterDetails.getInstance().getGlobalFilterModel();
        // This typeface is applied to the icon TextViews here and to the action bar buttons
        // further down.
        typeFace = Typeface.createFromAsset(((AppCompatActivity)getActivity()).getAssets(), "fonts/ccmize.ttf");
        listViewSearchHistory = (ListView) rootView.findViewById(R.id.list_history);
        TextView tv_clear_history = (TextView) rootView.findViewById(R.id.mz_txt_clear_history);
        historyKeywordsLayout = (RelativeLayout) rootView.findViewById(R.id.mz_history_keywords_layout);
        productFilterDetailsLayout = (LinearLayout) rootView.findViewById(R.id.mz_product_filter_details_layout);
        scannerFilterLayout = (LinearLayout) rootView.findViewById(R.id.mz_scanner_filter_layout);
        filterLayout = (LinearLayout) rootView.findViewById(R.id.mz_filter_layout);
        scannerLayout = (LinearLayout) rootView.findViewById(R.id.mz_scanner_layout);

        filterIcon = (TextView)rootView.findViewById(R.id.mz_filter_icon);
        filterIcon.setTypeface(typeFace);

        clearFilterIcon = (TextView)rootView.findViewById(R.id.mz_clear_filter_icon);
        clearFilterIcon.setTypeface(typeFace);

        scannerIcon = (TextView)rootView.findViewById(R.id.mz_scanner_icon);
        scannerIcon.setTypeface(typeFace);

        productFilterIcon = (TextView)rootView.findViewById(R.id.mz_product_filter_icon);
        productFilterIcon.setTypeface(typeFace);

        productFilterDetailsText = (TextView)rootView.findViewById(R.id.mz_product_filter_details_text);
        // Called after the details TextView is found and before the feature checks, so the summary
        // row starts out shown or hidden to match the current filter model.
        setFilterDetailsText();

        // When this feature is on, the scanner tile is removed and the row's weight sum drops to
        // 0.5 for the fewer children that are left.
        if(AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "FORCE_HIDE_SCAN_ICON")){
            scannerLayout.setVisibility(View.GONE);
            scannerFilterLayout.setWeightSum(0.5f);
        }

        // Opens the camera scanner for a result; the scan button in the action bar uses the same
        // request code, so onActivityResult handles both the same way.
        scannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent((AppCompatActivity) getActivity(),
                        CameraTestActivity.class);
                startActivityForResult(intent, Constants.SCANNER_REQUEST_CODE_SEARCH_HISTORY);
            }
        });

        // Opens the filter screen without waiting for a result; onResume then picks up any change
        // from the singleton.
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent((AppCompatActivity) getActivity(),
                        GlobalFilterActivity.class);
                startActivity(i);
            }
        });

        // The icon shows the selected colour only when a model exists and reports a filter as
        // applied; a null model counts as unselected.
        if(globalFilterModelObj != null && globalFilterModelObj.getIsFilterApplied()){
            productFilterIcon.setTextColor(getResources().getColor(R.color.product_filter_selected_color));
        }else{
            productFilterIcon.setTextColor(getResources().getColor(R.color.product_filter_unselected_color));
        }

        // This icon clears the product filter, not the history, after confirmClearAll asks the
        // user.
        clearFilterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmClearAll();
            }
        });

        SpannableString spannableString = new SpannableString(getResources().getString(R.string.LABEL_CLEAR_HISTORY));
        tv_clear_history.setText(spannableString);

        Button backbutton;
        Button clear_text;
        ActionBar actionBar;
        // Every control below lives in the host activity's action bar custom view, so that custom
        // view must already be set before this fragment is created.
        if (getActivity() instanceof MZGlobalSearchResultDisplayActivity) {
            actionBar = MZGlobalSearchResultDisplayActivity.getMZGlobalSearchResultDisplayActivityInstance().getSupportActionBar();
        }else {
            actionBar = MZGlobalSearchActivity.getMZGlobalSearchActivityInstance().getSupportActionBar();
        }
        backbutton = (Button) actionBar.getCustomView().findViewById(R.id.back_arrow);
        clear_text = (Button) actionBar.getCustomView().findViewById(R.id.button_clear_txt);
        search = (EditText) actionBar.getCustomView().findViewById(R.id.searchfield);

        // Falls back to START_TYPING when the localization helper has no value;
        // displayLocaleLabels may replace this hint again later.
        setLocalizationForEditText(R.string.LABEL_START_TYPING, search, R.string.START_TYPING);
        buttonScan = (Button) actionBar.getCustomView().findViewById(R.id.button_scan);
        backbutton.setTextColor(getResources().getColor(R.color.action_bar_back_arrow_color));
        clear_text.setTextColor(getResources().getColor(R.color.action_bar_clear_text_color));
        buttonScan.setTextColor(getResources().getColor(R.color.action_bar_scan_icon_color));
        search.setTextColor(getResources().getColor(R.color.search_edittext_color));

        CXBranding.getInstance().setActionBarBackArrowColor((AppCompatActivity)getActivity(), backbutton);
        CXBranding.getInstance().setActionBarBackArrowColor((AppCompatActivity)getActivity(), clear_text);
        CXBranding.getInstance().setActionBarBackArrowColor((AppCompatActivity)getActivity(), buttonScan);

        buttonScan.setTypeface(typeFace);
        buttonScan.setVisibility(View.VISIBLE);
        search.setVisibility(View.VISIBLE);

        // The favourite button belongs to the shared action bar and is hidden while this screen is
        // shown.
        buttonFavourite = (Button) actionBar.getCustomView().findViewById(R.id.button_favourite);
        buttonFavourite.setVisibility(View.GONE);
        search.requestFocus();

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Empties the action bar's keyword area and recolours it through CXBranding for the
        // current host.
        LinearLayout dynamicLayout = (LinearLayout) actionBar.getCustomView().findViewById(
                R.id.layout_dynamic_keywords_display);
        dynamicLayout.removeAllViews();
        if (getActivity() instanceof MZGlobalSearchResultDisplayActivity) {
            CXBranding.getInstance().setDynamicLayoutBGColor(
                    MZGlobalSearchResultDisplayActivity.getMZGlobalSearchResultDisplayActivityInstance(),
                    dynamicLayout);
        }else {
            CXBranding.getInstance().setDynamicLayoutBGColor(
                    MZGlobalSearchActivity.getMZGlobalSearchActivityInstance(),
                    dynamicLayout);
        }

        backbutton.setTypeface(typeFace);
        clear_text.setTypeface(typeFace);

        // Back finishes the host activity itself, not just this fragment, and then hides the soft
        // keyboard.
        backbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() instanceof MZGlobalSearchResultDisplayActivity) {
                    MZGlobalSearchResultDisplayActivity.getMZGlobalSearchResultDisplayActivityInstance().finish();
                }else {
                    MZGlobalSearchActivity.getMZGlobalSearchActivityInstance().finish();
                }
                imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
            }
        });

        // Shows the clear button only while the field holds text; for example, deleting the last
        // character hides it again.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (search.getText().toString().length() == 0) {
                    clear_text.setVisibility(View.GONE);
                } else {
                    clear_text.setVisibility(View.VISIBLE);
                }
            }
        });

        // Emptying the field also fires the text watchers, which rerun the filter with "" and so
        // show the full history.
        clear_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                search.setText("");
                clear_text.setVisibility(View.GONE);
            }
        });

        // Only the keyboard's search action starts a search. Returning false leaves the event to
        // the default handling as well.
        search.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                        performSearch();
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        // setDisplayOptions replaces every display flag, so only the custom view stays visible and
        // the title and home items are hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        /* Retrieves the previously searched keywords */
        if(cursor!=null){
            adapter = new MZCustomCursorAdapter((AppCompatActivity)getActivity(), this ,cursor);
            listViewSearchHistory.setAdapter(adapter);
            registerForContextMenu(listViewSearchHistory);

            // Only logs the position; the listener set later in this method takes the place of
            // this one, because a ListView keeps a single item click listener.
            listViewSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    System.out.println("trace Item Position: " + position);
                }
            });
        }

        if(adapter != null) {
            // The adapter's filter passes each constraint to runQuery, and the cursor it returns
            // becomes the list's data.
            adapter.setFilterQueryProvider(new FilterQueryProvider() {
                @Override
                public Cursor runQuery(CharSequence constraint) {
                    System.out.println("trace " + constraint.toString());
                    return getSearchList(constraint);
                }
            });
        }

        // Sends every edit to the adapter's filter. Typing "ab", for example, leads to
        // getSearchList("ab") and a list limited to keywords containing "ab".
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                System.out.println("trace  " + s.toString());
                if(adapter != null) {
                    adapter.getFilter().filter(s.toString());
                }

            }
        });

        // Opens results for the tapped row through goToResultsPage(int), which reads the keyword
        // from the adapter's current cursor.
        listViewSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                goToResultsPage(position);
            }
        });

        // The dialog cannot be cancelled by tapping outside it. "Yes" deletes every history row
        // through mydbhelper and then reloads the list with refreshList; "No" only closes the
        // dialog.
        tv_clear_history.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        (AppCompatActivity)getActivity());
                builder.setTitle("Warning !");
                builder.setMessage("Are you sure you want to clear History?")
                        .setCancelable(false)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        mydbhelper.deleteEntireHistory();
                                        refreshList();
                                        dialog.cancel();
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        // Does the same as the scanner tile: it starts CameraTestActivity for a result handled in
        // onActivityResult.
        buttonScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent((AppCompatActivity) getActivity(),
                        CameraTestActivity.class);
                startActivityForResult(intent, Constants.SCANNER_REQUEST_CODE_SEARCH_HISTORY);

            }
        });



        // With the scan icon in the action bar, the scanner and filter tiles and the filter
        // summary are hidden, and the history fills the parent with zero margins. Otherwise the
        // action bar scan button is made INVISIBLE, so it is hidden but keeps its space.
        if(AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "FEATURE_SCAN_ICON_IN_ACTIONBAR")){
            scannerFilterLayout.setVisibility(View.GONE);
            productFilterDetailsLayout.setVisibility(View.GONE);
            historyKeywordsLayout.setBackgroundColor(getResources().getColor(R.color.white));
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parms.setMargins( 0, 0, 0, 0);
            historyKeywordsLayout.setLayoutParams(parms);
        }else{
            buttonScan.setVisibility(View.INVISIBLE);
        }

        // Runs last, so any localized labels replace the layout texts and the hint set above.
        displayLocaleLabels(rootView);

        return rootView;
    }

    /**
     * Looks up the display value keyed by the textResource string. When there is none, the hint is
     * the resInt string instead.
     */
    private void setLocalizationForEditText(int textResource, EditText editView, int resInt){
        if(LocalizationHelper.getInstance().getLabelDisplayValue(((AppCompatActivity) getActivity()).getResources().getString(textResource))!=null){
            editView.setHint(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(textResource)));
        }
        else{
            editView.setHint(((AppCompatActivity) getActivity()).getResources().getString(resInt));
        }
    }

    /**
     * Always hides the action bar scan button first, even when no results fragment follows.
     */
    private void performSearch() {
        buttonScan.setVisibility(View.GONE);
        // The text is trimmed before lookup and save, so "  abc " is treated as "abc".
        String textKeyword = search.getText().toString().trim();
        int is_favourite = 0;
        // A keyword already in history keeps its stored favourite flag. A new, non-empty keyword
        // is saved with favourite 0, and an empty one is neither saved nor given a flag, so it is
        // sent on with 0.
        boolean result = mydbhelper.isExist(textKeyword);

        if(result){
            is_favourite = mydbhelper.isFavourite(textKeyword);
        }else{
            if ((textKeyword != null) && (!textKeyword.isEmpty())) {
                mydbhelper.saveKeyWord(textKeyword, 0);
            }
        }

        // The type is compared ignoring case, so "GLOBAL_SEARCH" also opens results; any other
        // type records the keyword and stops there.
        if(typeSearch.equalsIgnoreCase("global_search")){

            CommonUtilities.hideSoftKeyboard((AppCompatActivity) getActivity(),R.id.searchfield);
            MZGlobalSearchResultsFragment fragment = new MZGlobalSearchResultsFragment();
            // isFavourite and search_text are written into the shared bundle, which the new
            // fragment then receives as its arguments.
            extras.putInt("isFavourite",is_favourite);
            extras.putString("search_text",textKeyword);
            fragment.setArguments(extras);

            FragmentManager fragmentManager =  getFragmentManager();
            // Replaces whatever fragment is in display_result, this one included, and does not add
            // the change to the back stack.
            fragmentManager.beginTransaction().replace(R.id.display_result, fragment).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data Intent is ignored for both result codes, so nothing happens if the scanner
        // returns no Intent.
        if (requestCode == Constants.SCANNER_REQUEST_CODE_SEARCH_HISTORY && data != null){
            if (resultCode == Activity.RESULT_OK) {
                // The scanned value goes into the search field first, because performSearch reads
                // its keyword from that field.
                String barcodeData = data.getStringExtra("barcodeString");
                search.setText(barcodeData);
                performSearch();
            }else if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel, the scanner's "failure" extra is shown as a short toast.
                String errMessage = data.getStringExtra("failure");
                Toast.makeText((AppCompatActivity) getActivity(), errMessage,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The filter model is read again so that the summary and icon colour match the singleton
        // each time the fragment comes back to the foreground.
        globalFilterModelObj = GlobalFilterDetails.getInstance().getGlobalFilterModel();
        setFilterDetailsText();

        if(globalFilterModelObj != null && globalFilterModelObj.getIsFilterApplied()){
            productFilterIcon.setTextColor(getResources().getColor(R.color.product_filter_selected_color));
        }else{
            productFilterIcon.setTextColor(getResources().getColor(R.color.product_filter_unselected_color));
        }
        // Repeats the action bar scan feature check from onCreateView, but without changing the
        // history layout parameters.
        if(AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "FEATURE_SCAN_ICON_IN_ACTIONBAR")){
            scannerFilterLayout.setVisibility(View.GONE);
            productFilterDetailsLayout.setVisibility(View.GONE);
            historyKeywordsLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }else{
            buttonScan.setVisibility(View.INVISIBLE);
        }
        // Setting the text to itself fires both text watchers, so the clear button visibility and
        // the history filter are refreshed for the current text.
        search.setText(search.getText());

        // setText puts the cursor back at the start, so it is moved to the end of the text.
        search.setSelection(search.getText().length());
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Closes the handle opened in onCreateView; each new view opens a fresh one.
        if(database != null){
            database.close();
        }
    }

    public void goToResultsPage(int position){
        // The position is looked up in the adapter's current cursor, so it matches the row tapped
        // even when the list is filtered. The isFavourite value already in the
        // extras is passed on unchanged.
        Cursor cursor_temp = adapter.getCursor();
        cursor_temp.moveToPosition(position);
        String keyword = cursor_temp.getString(cursor_temp
                .getColumnIndex("keyword"));
        search.setText(keyword);

        CommonUtilities.hideSoftKeyboard((AppCompatActivity) getActivity(),R.id.searchfield);

        MZGlobalSearchResultsFragment fragment = new MZGlobalSearchResultsFragment();
        extras.putString("search_text",keyword);
        fragment.setArguments(extras);

        FragmentManager fragmentManager =  getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.display_result, fragment).commit();

    }


    /**
     * Hides the scan button and shows the keyword in the field, then opens results with the given
     * favourite flag. The history table is not read or written here.
     */
    public void goToResultsPage(String keyword, int isFav){

        buttonScan.setVisibility(View.GONE);
        search.setText(keyword);

        CommonUtilities.hideSoftKeyboard((AppCompatActivity) getActivity(),R.id.searchfield);
        // This type check is an exact match, case included, unlike the one in performSearch.
        if(typeSearch.equals("global_search")){

            MZGlobalSearchResultsFragment fragment = new MZGlobalSearchResultsFragment();
            extras.putString("search_text", keyword);
            extras.putInt("isFavourite", isFav);
            fragment.setArguments(extras);
            FragmentManager fragmentManager =  getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.display_result, fragment).commit();
        }

    }
    /**
     * Returns rows from the searchhistory table with the columns keyword, _id and favourite. The
     * _id column is needed because the list uses a cursor adapter. qb1 is used only in the
     * unfiltered branch.
     */
    public Cursor getSearchList(CharSequence constraint){
        SQLiteQueryBuilder qb1 = new SQLiteQueryBuilder();
        qb1.setTables("searchhistory");

        String[] asColumnsToReturn1 = new String[] { "searchhistory" + "."
                + "keyword" + ","
                + "searchhistory" + "." + "_id" + ","
                + "searchhistory" + "." + "favourite"};

        // With text, the query is DISTINCT and uses LIKE '%text%': "ab" matches "cab" and "abc",
        // and SQLite's LIKE ignores ASCII case. Both branches put higher favourite values first
        // and then sort keywords with the default collation, where uppercase comes before
        // lowercase.
        if (constraint != null && constraint.length()!=0){
            // The typed text is bound as an argument instead of being pasted into the SQL
            return database.query(	true, "searchhistory", asColumnsToReturn1, "keyword" + " LIKE ?", new String[] { "%" + constraint.toString() + "%" },null, null, "favourite" + " COLLATE NOCASE DESC, " + "keyword" + " ASC", null);
        }
        else
        {
            // An empty or null constraint returns every history row, so clearing the field shows
            // the full list again.
            return qb1.query(database,asColumnsToReturn1, null, null, null, null,"favourite" + " COLLATE NOCASE DESC, " + "keyword" + " ASC");
        }
    }

    /**
     * Does nothing when no adapter was built. Otherwise it loads a fresh full-history cursor, and
     * changeCursor closes the old one.
     */
    public void refreshList(){

        if(adapter!= null){
            adapter.notifyDataSetChanged();
            cursor = mydbhelper.getEntireHistory();
            adapter.changeCursor(cursor);
        }
        if(listViewSearchHistory != null && adapter!= null){
            // The same adapter is set on the list again after its cursor has been swapped.
            listViewSearchHistory.setAdapter(adapter);
        }
    }

    /**
     * Builds a summary of brand, category, series and model, skipping any that are null or empty
     * and joining the rest with " / ". For example, brand B1, no category, series S1 and model M1
     * give "B1 / S1 / M1".
     */
    private void setFilterDetailsText(){
        if(globalFilterModelObj != null) {
            // The layout is shown first and then hidden again below if the model gives no text at
            // all.
            productFilterDetailsLayout.setVisibility(View.VISIBLE);

            String filterDetailsTxt = "";
            if(globalFilterModelObj.getBrandItem() != null && globalFilterModelObj.getBrandItem().getBrandName() != null
                    && globalFilterModelObj.getBrandItem().getBrandName().length() != 0){
                filterDetailsTxt = globalFilterModelObj.getBrandItem().getBrandName() ;
            }
            if(globalFilterModelObj.getCategoryItem() != null && globalFilterModelObj.getCategoryItem().getName() != null
                    && globalFilterModelObj.getCategoryItem().getName().length() != 0){
                if(filterDetailsTxt != null && !filterDetailsTxt.equalsIgnoreCase("")){
                    filterDetailsTxt += " / ";
                }
                filterDetailsTxt += globalFilterModelObj.getCategoryItem().getName();
            }
            if(globalFilterModelObj.getSeriesItem() != null && globalFilterModelObj.getSeriesItem().getSeriesName() != null
                    && globalFilterModelObj.getSeriesItem().getSeriesName().length() != 0){
                if(filterDetailsTxt != null && !filterDetailsTxt.equalsIgnoreCase("")){
                    filterDetailsTxt += " / ";
                }
                filterDetailsTxt += globalFilterModelObj.getSeriesItem().getSeriesName();
            }
            if(globalFilterModelObj.getModelItem() != null && globalFilterModelObj.getModelItem().getName() != null
                    && globalFilterModelObj.getModelItem().getName().length() != 0){
                if(filterDetailsTxt != null && !filterDetailsTxt.equalsIgnoreCase("")){
                    filterDetailsTxt += " / ";
                }
                filterDetailsTxt += globalFilterModelObj.getModelItem().getName();
            }

            if(filterDetailsTxt != null && filterDetailsTxt.length() != 0) {
                productFilterDetailsText.setText(filterDetailsTxt);
            }
            else{
                //If filter model has empty data, hide filter layout.
                productFilterDetailsLayout.setVisibility(View.GONE);
            }
        }
        else{
            //If filter model has no data, hide filter layout.
            productFilterDetailsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the product filter only after the user confirms. The dialog cannot be cancelled, so
     * one of the two buttons must be pressed.
     */
    public void confirmClearAll(){
        final AlertDialog alertDialog = new AlertDialog.Builder((AppCompatActivity) getActivity()).create();
        String positiveString = getResources().getString(R.string.PF_YES);
        String negativeString = getResources().getString(R.string.PF_CANCEL);

        alertDialog.setCancelable(false);
        alertDialog.setMessage(getResources().getString(R.string.CLEAR_ALL_FILTERS));

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                // Clears the filter in three places: the field, the shared singleton and the
                // stored "GLOBAL_FILTER_MODEL" preference, which is set to an empty string. The
                // summary is then hidden and the icon goes back to the unselected colour.
                globalFilterModelObj = null;
                GlobalFilterDetails.getInstance().setGlobalFilterModel(globalFilterModelObj);
                CommonUtilities.getInstance().savePreference((AppCompatActivity) getActivity(), "GLOBAL_FILTER_MODEL", "");
                productFilterDetailsLayout.setVisibility(View.GONE);
                productFilterIcon.setTextColor(getResources().getColor(R.color.product_filter_unselected_color));
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Each label is replaced only when the localization helper has a value for its key; otherwise
     * the text from the layout stays.
     */
    private void displayLocaleLabels(View rootView){

        TextView tv_scanner_text = (TextView) rootView.findViewById(R.id.mz_scanner_text);
        TextView tv_filter_text = (TextView) rootView.findViewById(R.id.mz_filter_text);
        TextView tv_history_text = (TextView) rootView.findViewById(R.id.mz_txt_history);
        TextView tv_clear_text = (TextView) rootView.findViewById(R.id.mz_txt_clear_history);

        // When present, this value replaces the hint set earlier by setLocalizationForEditText.
        if(LocalizationHelper.getInstance().getLabelDisplayValue(((AppCompatActivity) getActivity()).getResources().getString(R.string.LOCALE_LABEL_START_TYPING))!=null){
            search.setHint(LocalizationHelper.getInstance().getLabelDisplayValue(((AppCompatActivity) getActivity()).getResources().getString(R.string.LOCALE_LABEL_START_TYPING)));
        }
        if(LocalizationHelper.getInstance().getLabelDisplayValue(((AppCompatActivity) getActivity()).getResources().getString(R.string.LOCALE_LABEL_SCAN_BARCODE))!=null){
            tv_scanner_text.setText(LocalizationHelper.getInstance().getLabelDisplayValue(((AppCompatActivity)getActivity()).getResources().getString(R.string.LOCALE_LABEL_SCAN_BARCODE)));
        }
        if(LocalizationHelper.getInstance().getLabelDisplayValue(((AppCompatActivity) getActivity()).getResources().getString(R.string.LOCALE_LABEL_PRODUCT_FILTER))!=null){
            tv_filter_text.setText(LocalizationHelper.getInstance().getLabelDisplayValue(((AppCompatActivity) getActivity()).getResources().getString(R.string.LOCALE_LABEL_PRODUCT_FILTER)));
        }
        if(LocalizationHelper.getInstance().getLabelDisplayValue(((AppCompatActivity) getActivity()).getResources().getString(R.string.LOCALE_LABEL_RECENTS_HISTORY))!=null){
            tv_history_text.setText(LocalizationHelper.getInstance().getLabelDisplayValue(((AppCompatActivity) getActivity()).getResources().getString(R.string.LOCALE_LABEL_RECENTS_HISTORY)));
        }
        if(LocalizationHelper.getInstance().getLabelDisplayValue(((AppCompatActivity) getActivity()).getResources().getString(R.string.LOCALE_LABEL_CLEAR))!=null){
            tv_clear_text.setText(LocalizationHelper.getInstance().getLabelDisplayValue(((AppCompatActivity) getActivity()).getResources().getString(R.string.LOCALE_LABEL_CLEAR)));
        }
    }

    /**
     * Runs after onCreateView has set up the search field and helpers, so an automatic search can
     * start as soon as the view exists.
     */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        Bundle bundle = getArguments();
        // A non-blank serialNum is searched once. The key is then set to null in the persisted
        // arguments, so a later recreation of the view does not search it again.
        if(bundle!=null && bundle.containsKey("serialNum") && bundle.getString("serialNum")!=null && bundle.getString("serialNum").trim().length()>0){
            search.setText(bundle.getString("serialNum").trim());
            performSearch();
            bundle.putString("serialNum", null);
        }
        // A customer reference is searched only when all four SELECTED_ keys are present and the
        // reference is not blank. It is then set to null, just like serialNum.
        if(bundle!=null && bundle.containsKey("SELECTED_CUST_REF") && bundle.containsKey("SELECTED_ATTR_NAME") && bundle.containsKey("SELECTED_ATTR_TYPE") && bundle.containsKey("SELECTED_ATTR_TYPE_VAL") && bundle.getString("SELECTED_CUST_REF")!=null && bundle.getString("SELECTED_CUST_REF").trim().length()>0){
            search.setText(bundle.getString("SELECTED_CUST_REF").trim());
            performSearch();
            bundle.putString("SELECTED_CUST_REF", null);
        }
        // This search uses whatever text the field already holds, because nothing is copied from
        // the request into the field here.
        if(bundle!=null && bundle.get("search_request")!=null){
            performSearch();
        }
    }
}
