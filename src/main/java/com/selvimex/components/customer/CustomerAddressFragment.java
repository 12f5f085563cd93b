/*
 * Edits the first address of the customer that CustomerNewActivity holds, as one page of the
 * customer flow. Values travel both ways through a shared working object. setData copies
 * businessEntityAddress into the views, and assignValueToObj copies the views back into it and
 * writes the result onto the activity's BusinessEntity. Paging, pausing, sector selection and
 * saving all trigger assignValueToObj. Country and state lists come from asynchronous services and
 * are kept as parallel name and code arrays that have a blank first slot. City, state, country and
 * pin code can be filled from a pin code search, a place suggestion or the device location, and
 * the spinners then pick rows by the fetched names. Phone rows are built on demand and tracked in
 * phoneViewList by an integer tag.
 */
package com.selvimex.components.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.catalogs.CatalogAdapter;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity;
import com.selvimex.androidutils.mzlocationhandler.MZLocaionManager;
import com.selvimex.androidutils.mzlocationhandler.MZLocationListener;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.placesAPI.FetchAddressAsyncTask;
import com.selvimex.androidutils.placesAPI.FetchAddressListener;
import com.selvimex.androidutils.placesAPI.PlacesAutocompleteAdapter;
import com.selvimex.common.EditTextClearWatcher;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.common.MZStyleUtils;
import com.selvimex.components.phone.PhoneLayout;
import com.selvimex.countrieslist.RetrieveCountries;
import com.selvimex.countrieslist.RetrieveCountryListListener;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.businessentity.BusinessEntityAddress;
import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.clientproperties.AppProperties;
import com.selvimex.domain.common.Country;
import com.selvimex.domain.common.EntityAddress;
import com.selvimex.domain.common.EntityAddressPhone;
import com.selvimex.domain.common.State;
import com.selvimex.domain.geo.GeocodeResponse;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.statelistservice.RetreiveStateListener;
import com.selvimex.statelistservice.RetrieveStates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import models.AddressComponents;
import models.AutoPopulateAddresses;

import org.json.JSONObject;

/**
 * Single address page of the customer flow, reached through a ViewPager or by fragment navigation.
 * Most of its logic reads and writes shared state on the CustomerNewActivity singleton.
 */
public class CustomerAddressFragment extends Fragment {

    /**
     * Each spinner position indexes straight into a list or array that has a blank entry at
     * position 0, so position 0 means nothing chosen.
     */
    private Spinner addressTypeSpinner, countrySpinner, addressStateSpinner, residentialConfSpinner;
    private TextView addressLine1CloseBtn, addressLine2CloseBtn, addressLine3CloseBtn, addressLine4CloseBtn, addressCityCloseBtn, addressZIPCodeCloseBtn, addressEmailCloseBtn,addressSectorSearchIcon;
    /**
     * Working copy of the address being edited. Both onCreateView and onResume point it at the
     * entity's first address before calling setData, and assignValueToObj creates it if it is
     * still null.
     */
    BusinessEntityAddress businessEntityAddress = null;
    private TextView addressTypeSpinnerIcon, countrySpinnerIcon, addressStateSpinnerIcon, txtAddPhoneIcon, spinnerResConfIcon;
    TextView deleteIcon, leftArrowIcon, rightArrowIcon;
    /**
     * Phone rows in the order they were added. assignValueToObj and checkForClientSideValidation
     * walk this list, so its order is the order the phones are saved in.
     */
    ArrayList<LinearLayout> phoneViewList = new ArrayList<>();
    /**
     * Only increments, so a removed row's tag is not handed out again while this fragment instance
     * lives, and the remove button can find its row by tag.
     */
    private int nextPhoneTag = 0;
    Button btnAddAddress, btnClose;
    private LinearLayout mainLayout;
    LinearLayout ll_google_api,ll_map_my_india;
    private TextView txtAddPhone;
    public Typeface typeFace;
    /**
     * map_addressZIPCodeVal is the pin field inside ll_map_my_india. addressZIPCodeVal (below) is
     * the suggestion-backed zip field. The flag getEnableMapMyIndiaAutoSuggest decides which of
     * the two setData and the location callbacks fill.
     */
    private EditText addressLine1Val, addressLine2Val,addressSectorVal, addressLine3Val, addressLine4Val, addressCityVal, addressEmailVal, map_addressZIPCodeVal;
    private AutoCompleteTextView addressZIPCodeVal;
    /**
     * Starts at -1 and is read by onCreateView, displayLocaleLabels and confirmDeleteDialog. At -1
     * the button label is Add and server-side errors are not shown on create.
     */
    private int position = -1;
    private boolean isNewPosition = false;
    TextView addressHeaderPageNo;
    TextView mandatoryStarMark, txtAddressType, txtAddressLine1,txtAddressLine1Req, txtAddressLine2, txtAddressLine3, txtAddressLine4, txtAddressCity, txtAddressZIPCode, txtCountry, txtAddressState, txtTitle, txtAddressEMAIL,txtAddressSector,txt_residence_conf;
    private TextView errorAddressType, errorAddressLine1, errorCity, errorZipCode, errorCountry, errorState;
    /**
     * Maps a server message code such as INVALID_ZIP to the error view that shows it.
     * displayServerSideValidation looks codes up here.
     */
    HashMap<String, TextView> validateMap;
    /**
     * stateCodes and stateNames are parallel. Index i in either array is spinner position i, and
     * index 0 holds the blank entry.
     */
    private String[] stateCodes;
    private String[] stateNames;
    /**
     * Parallel like the state arrays: countryNames feeds the spinner and countryCodes[i] is the
     * code3 saved for position i.
     */
    private String[] countryCodes;
    private String[] countryNames;
    private CheckBox isPrimaryAddress;
    private boolean isFromAddressAutoPopulate;
    private AutoCompleteTextView autoCompleteAddressLine1;
    private PlacesAutocompleteAdapter placesAutocompleteAdapter;
    /**
     * Names obtained from the pin search, Places details or the device location.
     * setAdapterForCountrySpinner and setAdapterForStateSpinner use them to choose rows by name
     * when no saved code is available.
     */
    private String countryNameFetched, stateNameNameFetched;
    private TextView map_addressZIPCodeCloseBtn;
    /**
     * Catalog entries with a blank entry added by addEmptyValues, so a spinner position doubles as
     * an index into the matching list.
     */
    ArrayList<CatalogEntryCaches> addTypeTypeCatalogEntryCacheses;
    ArrayList<CatalogEntryCaches> phoneTypeCatalogEntryCacheses;
    ArrayList<CatalogEntryCaches> residenceConfCache;
    /**
     * Reused one-element list. assignValueToObj clears it and puts the working address in it, so
     * the entity never receives more than this one address from this page.
     */
    List<BusinessEntityAddress> customerAddressList;
    Bundle data;
    private ImageView iconMyLocation;
    List<Address> newLocationAddresses;
    List<AppMessage> appMessagesList;
    InputMethodManager imm;
    /**
     * Client properties whose auto-suggest flags choose the Google or pin-code layout. It may be
     * null, and most readers check for null first.
     */
    AppProperties appProperties = null;
    /**
     * Same BusinessEntity as CustomerNewActivity's. It is re-read at several points because other
     * pages and save callbacks replace it.
     */
    private BusinessEntity businessEntity;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so layout parameters from the container are not applied to the
        // root.
        View view = inflater.inflate(R.layout.customer_new_address_fragment, null);
        validateMap = new HashMap<>();
        // Icon font used by the arrow, close and spinner-icon TextViews that initializeView binds
        // next.
        typeFace = Typeface.createFromAsset(((AppCompatActivity) getActivity()).getAssets(), "fonts/ccmize.ttf");
        newLocationAddresses = null;
        customerAddressList = new ArrayList<>();
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        appProperties = CommonUtilities.getInstance().getAppPropertiesObject((AppCompatActivity) getActivity());

        // Binds every view field. Everything below dereferences them, so this call has to come
        // first.
        initializeView(view);
        // For the tenant matched by checkBlueStar, country and state cannot be changed by hand. In
        // edit mode the header also reads page 2 of 2 and the forward arrow is hidden.
        if(checkBlueStar()){
            addressStateSpinner.setEnabled(false);
            countrySpinner.setEnabled(false);
            if(CustomerNewActivity.getInstance().IS_IN_EDIT_MODE){
                addressHeaderPageNo.setText(((AppCompatActivity) getActivity()).getResources().getString(R.string.page_no_2_of_2));
                rightArrowIcon.setVisibility(View.GONE);
            }

        }
        // Chooses the entry method. The Google layout follows its own flag, but when the pin-code
        // flag is set or the tenant matches, the pin layout is shown and the Google layout is
        // hidden. With both flags true, only ll_map_my_india stays visible.
        if(appProperties!=null){
            if(appProperties.getClientProperties()!=null){
                if(appProperties.getClientProperties().getEnableGoogleAutoSuggest()){
                    ll_google_api.setVisibility(View.VISIBLE);
                }else {
                    ll_google_api.setVisibility(View.GONE);
                }
                if(appProperties.getClientProperties().getEnableMapMyIndiaAutoSuggest() ||checkBlueStar()){
                    ll_map_my_india.setVisibility(View.VISIBLE);
                    ll_google_api.setVisibility(View.GONE);
                }else {
                    ll_map_my_india.setVisibility(View.GONE);
                }
            }
        }


        // Pressing Done on the pin field hides the keyboard and runs the pin search. Returning
        // false lets the editor finish its default action too.
        map_addressZIPCodeVal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    imm.hideSoftInputFromWindow(map_addressZIPCodeVal.getWindowToken(), 0);
                    performPinCodeSearch();
                }
                return false;
            }
        });



        // Copies the form into the entity before leaving. In pager mode this moves one page back;
        // otherwise it replaces this fragment with CustomerSummaryFragment.
        leftArrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                assignValueToObj();
                if (CustomerNewActivity.getInstance().isViewPagerRequied && CustomerNewActivity.getInstance().customer_view_pager != null && CustomerNewActivity.getInstance().customer_view_pager.getCurrentItem() >= 0) {
                    CustomerNewActivity.getInstance().customer_view_pager.setCurrentItem(CustomerNewActivity.getInstance().customer_view_pager.getCurrentItem() - 1);
                } else {
                    NavigationHandler.getInstance().navigateToFragment(R.id.customer_result, getFragmentManager(), getFragmentManager().beginTransaction(), new CustomerSummaryFragment());
                }
            }
        });

        // Mirror of the back arrow: saves the form, then moves one page forward or shows
        // CustomerContactFragment.
        rightArrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                assignValueToObj();
                if (CustomerNewActivity.getInstance().isViewPagerRequied && CustomerNewActivity.getInstance().customer_view_pager != null && CustomerNewActivity.getInstance().customer_view_pager.getCurrentItem() >= 0) {
                    CustomerNewActivity.getInstance().customer_view_pager.setCurrentItem(CustomerNewActivity.getInstance().customer_view_pager.getCurrentItem() + 1);
                } else {
                    NavigationHandler.getInstance().navigateToFragment(R.id.customer_result, getFragmentManager(), getFragmentManager().beginTransaction(), new CustomerContactFragment());
                }
            }
        });

        // Needed so the save item reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
        // Keeps the shared entity current while the user swipes: each page selection and each
        // scroll-state change copies this form into it, even when this page is not the one in
        // view.
        CustomerNewActivity.getInstance().customer_view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                assignValueToObj();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                assignValueToObj();
            }
        });

        businessEntity = CustomerNewActivity.getInstance().getBusinessEntity();

        // Position 0 is the blank country, so the state list is reset to just its blank entry. Any
        // other position requests that country's states. Setting a new adapter on countrySpinner
        // can also fire this listener.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (position == 0) {
                    stateCodes = null;
                    stateNames = null;
                    setAdapterForStateSpinner();
                } else {
                    getStates();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Both the add-phone text and its icon add one empty phone row. addPhoneLayout hides them
        // again once a row exists.
        txtAddPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPhoneLayout(null);
            }
        });

        txtAddPhoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPhoneLayout(null);
            }
        });

        // Opens the sector lookup screen. The chosen sector comes back through onActivityResult.
        addressSectorSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchSectorValue();
            }
        });

        // The icon next to each spinner opens that spinner's dropdown on tap.
        addressTypeSpinnerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressTypeSpinner.performClick();
            }
        });

        spinnerResConfIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                residentialConfSpinner.performClick();
            }
        });

        countrySpinnerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countrySpinner.performClick();
            }
        });

        addressStateSpinnerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressStateSpinner.performClick();
            }
        });


        // Keys are the codes of server messages. displayServerSideValidation shows each message
        // under the mapped view.
        validateMap.put("INVALID_ADDRESS_TYPE", errorAddressType);
        validateMap.put("INVALID_ADDRESS1", errorAddressLine1);
        validateMap.put("INVALID_COUNTRY", errorCountry);
        validateMap.put("INVALID_STATE", errorState);
        validateMap.put("INVALID_CITY", errorCity);
        validateMap.put("INVALID_ZIP", errorZipCode);
        // This fills the spinner before setData runs.
        setResidentialConfValues();
        // Country retrieval is asynchronous. updateCountry fills the spinner when the answer
        // arrives, by which time setData below has usually set businessEntityAddress, so the saved
        // country can be selected.
        getCountry();

        businessEntity = CustomerNewActivity.getInstance().getBusinessEntity();

        // Only the first address of the entity is edited here. With no addresses, the form starts
        // empty and businessEntityAddress stays null until assignValueToObj creates it.
        if (businessEntity != null && businessEntity.getAddresses() != null && businessEntity.getAddresses().size() > 0) {
            businessEntityAddress = businessEntity.getAddresses().get(0);
            setData();
        }
        // The address type is selected from businessEntityAddress, assigned above.
        setAddressTypeSpinnerValues();

        // Server errors are shown on create only when position is 0 or more.
        if (position >= 0) {
            displayServerSideValidation();
        }
        displayLocaleLabels();
        // With the CUSTOMER_NEW_UI feature, each field gets the title/value style and a 5 px left
        // padding, and the catalog spinners and checkbox get their own styles.
        if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "CUSTOMER_NEW_UI")) {
            MZStyleUtils.loadTitleValueStyle(addressLine1Val, txtAddressLine1, typeFace, txtAddressLine1Req);
            addressLine1Val.setPadding(5, 0, 0, 0);

            MZStyleUtils.loadTitleValueStyle(autoCompleteAddressLine1, txtAddressLine1, typeFace, txtAddressLine1Req);
            autoCompleteAddressLine1.setPadding(5, 0, 0, 0);

            MZStyleUtils.loadTitleValueStyle(addressLine2Val, txtAddressLine2, typeFace, null);
            addressLine2Val.setPadding(5, 0, 0, 0);

            MZStyleUtils.loadTitleValueStyle(addressLine3Val, txtAddressLine3, typeFace, null);
            addressLine3Val.setPadding(5, 0, 0, 0);

            MZStyleUtils.loadTitleValueStyle(addressLine4Val, txtAddressLine4, typeFace, null);
            addressLine4Val.setPadding(5, 0, 0, 0);

            MZStyleUtils.loadTitleValueStyle(addressCityVal, txtAddressCity, typeFace, null);
            addressCityVal.setPadding(5, 0, 0, 0);

            MZStyleUtils.loadTitleValueStyle(addressZIPCodeVal, txtAddressZIPCode, typeFace, null);
            addressZIPCodeVal.setPadding(5, 0, 0, 0);

            MZStyleUtils.loadTitleValueStyle(addressEmailVal, txtAddressEMAIL, typeFace, null);
            addressEmailVal.setPadding(5, 0, 0, 0);

            MZStyleUtils.loadTitleValueStyle(addressSectorVal, txtAddressSector, typeFace, null);
            addressSectorVal.setPadding(5, 0, 0, 0);

            MZStyleUtils.loadCatalogStyle(mandatoryStarMark, txtAddressType, addressTypeSpinnerIcon, typeFace);
            MZStyleUtils.loadCatalogStyle(null, txt_residence_conf, spinnerResConfIcon, typeFace);
            MZStyleUtils.loadCatalogStyle(null, txtCountry, countrySpinnerIcon, typeFace);
            MZStyleUtils.loadCatalogStyle(null, txtAddressState, addressStateSpinnerIcon, typeFace);
            MZStyleUtils.loadCheckBoxStyle(isPrimaryAddress);

        }

        // For this tenant, a customer that already has an id keeps its zip: the field is disabled
        // and greyed.
        if (CustomerNewActivity.getInstance().isBlueStar) {

            if (businessEntity != null && businessEntity.getId() != null) {
                setNonEditableZip();
            }

        }

        return view;
    }

    /**
     * Looks up the six-character pin in map_addressZIPCodeVal through GenericAsyncTask against
     * /map/placeDetail. On success it fills the city and stores the state name for the state
     * spinner; on a bad pin or a failed answer it shows the pin validation message.
     */
    private void performPinCodeSearch() {
        AsyncTaskListener listener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int percentageCompleted) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse result) {
                String mmy_state = null;
                String mmy_city = null;

                // An answer counts only with status SUCCESS, ignoring case, and at least one item.
                // Anything else shows the pin error and leaves city and state as they are.
                if (result != null && result.getItems() != null && result.getMeta() != null && result.getItems().size() > 0 && result.getMeta().getStatus() != null && result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

                    try {
                        // The item arrives as a generic object, so it is serialised back to JSON
                        // and parsed again as GeocodeResponse to get typed results.
                        GeocodeResponse geoResponse = new Gson().fromJson(new Gson().toJson(result.getItems().get(0)), GeocodeResponse.class);
                        if (geoResponse != null && geoResponse.getResults() != null && geoResponse.getResults().size() > 0 && geoResponse.getResults().get(0) != null) {
                            // A blank or missing city falls back to the district of the first
                            // result.
                            if (geoResponse.getResults().get(0).getCity() != null && !geoResponse.getResults().get(0).getCity().trim().isEmpty()) {
                                mmy_city = geoResponse.getResults().get(0).getCity();
                            } else {
                                mmy_city = geoResponse.getResults().get(0).getDistrict();
                            }
                            mmy_state = geoResponse.getResults().get(0).getState();
                            // The state is not selected directly. The name is stored, and
                            // setAdapterForCountrySpinner rebuilds the country spinner, which
                            // leads to the state spinner being rebuilt and matched against
                            // stateNameNameFetched.
                            stateNameNameFetched = mmy_state;
                            addressCityVal.setText(mmy_city != null ? mmy_city : "");
                            setAdapterForCountrySpinner();
                        } else {
                            errorZipCode.setText(((AppCompatActivity) getActivity()).getResources().getString(R.string.pincode_validation));
                            errorZipCode.setVisibility(View.VISIBLE);
                        }

                        System.out.print("mmy_state : " + mmy_state + " |mmy_city : " + mmy_city);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    errorZipCode.setText(((AppCompatActivity) getActivity()).getResources().getString(R.string.pincode_validation));
                    errorZipCode.setVisibility(View.VISIBLE);
                }
            }
        };

        // Bundle keys understood by GenericAsyncTask: the relative URL and the HTTP method.
        Bundle bundle = new Bundle();
        bundle.putString("URL", "/map/placeDetail");
        bundle.putString("REQUEST_TYPE", "GET");

        HashMap<String, String> headersMap = new HashMap<>();
        // The pin travels as the place_id header, with region IND.
        headersMap.put("place_id", map_addressZIPCodeVal.getText().toString());
        headersMap.put("region", "IND");
        // Any earlier pin error is hidden before the length check, which may show it again.
        errorZipCode.setVisibility(View.GONE);

        // Only exactly six characters after trimming are sent. For example, 56001 has five
        // characters, so the error is shown and city and state are reset, while 560001 starts the
        // request.
        if (map_addressZIPCodeVal != null && map_addressZIPCodeVal.getText() != null && map_addressZIPCodeVal.getText().toString().trim().length() == 6) {
            GenericAsyncTask task = new GenericAsyncTask((AppCompatActivity) getActivity(), bundle, headersMap, listener, false);
            task.execute();
        } else {
            errorZipCode.setText(((AppCompatActivity) getActivity()).getResources().getString(R.string.pincode_validation));
            errorZipCode.setVisibility(View.VISIBLE);
            addressCityVal.getText().clear();
            addressStateSpinner.setSelection(0);
        }

    }

    /**
     * Makes the zip read-only: disabled, grey background, and no clear button.
     */
    private void setNonEditableZip() {
        addressZIPCodeVal.setEnabled(false);
        addressZIPCodeVal.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.grey_border_lightgrey_filled));
        addressZIPCodeCloseBtn.setVisibility(View.GONE);

    }

    /**
     * Looks up every view from the inflated layout, sets the icon font and wires the clear
     * buttons, the Places suggestions, the pin-field behaviour and the location button.
     */
    private void initializeView(View view) {

        leftArrowIcon = (TextView) view.findViewById(R.id.addressLeftArrowIcon);
        leftArrowIcon.setTypeface(typeFace);

        rightArrowIcon = (TextView) view.findViewById(R.id.addressRightArrowIcon);
        rightArrowIcon.setTypeface(typeFace);

        addressHeaderPageNo = (TextView) view.findViewById(R.id.addressHeaderPageNo);

        addressTypeSpinner = (Spinner) view.findViewById(R.id.addressTypeSpinner);
        countrySpinner = (Spinner) view.findViewById(R.id.countrySpinner);
        addressStateSpinner = (Spinner) view.findViewById(R.id.addressStateSpinner);
        residentialConfSpinner = (Spinner) view.findViewById(R.id.spinner_residence_conf);


        addressTypeSpinnerIcon = (TextView) view.findViewById(R.id.addressTypeSpinnerIcon);
        spinnerResConfIcon = (TextView) view.findViewById(R.id.spinner_res_conf_icon);
        addressTypeSpinnerIcon.setTypeface(typeFace);
        spinnerResConfIcon.setTypeface(typeFace);

        countrySpinnerIcon = (TextView) view.findViewById(R.id.countrySpinnerIcon);
        countrySpinnerIcon.setTypeface(typeFace);

        addressStateSpinnerIcon = (TextView) view.findViewById(R.id.addressStateSpinnerIcon);
        addressStateSpinnerIcon.setTypeface(typeFace);

        isPrimaryAddress = view.findViewById(R.id.isPrimaryAddress);

        addressLine1Val = (EditText) view.findViewById(R.id.addressLine1Val);
        autoCompleteAddressLine1 = view.findViewById(R.id.autoCompleteAddressLine1);
        addressLine2Val = (EditText) view.findViewById(R.id.addressLine2Val);
        addressLine3Val = (EditText) view.findViewById(R.id.addressLine3Val);
        addressLine4Val = (EditText) view.findViewById(R.id.addressLine4Val);
        addressCityVal = (EditText) view.findViewById(R.id.addressCityVal);
        addressSectorVal = (EditText) view.findViewById(R.id.et_sector);
        addressZIPCodeVal = (AutoCompleteTextView) view.findViewById(R.id.addressZIPCodeVal);
        addressEmailVal = (EditText) view.findViewById(R.id.addressEmailVal);


        // The close buttons are TextViews that draw a glyph from the icon font.
        addressLine1CloseBtn = (TextView) view.findViewById(R.id.addressLine1CloseBtn); //Image close
        addressLine1CloseBtn.setTypeface(typeFace);

        addressLine2CloseBtn = (TextView) view.findViewById(R.id.addressLine2CloseBtn); //Image close
        addressLine2CloseBtn.setTypeface(typeFace);

        addressLine3CloseBtn = (TextView) view.findViewById(R.id.addressLine3CloseBtn); //Image close
        addressLine3CloseBtn.setTypeface(typeFace);

        addressLine4CloseBtn = (TextView) view.findViewById(R.id.addressLine4CloseBtn); //Image close
        addressLine4CloseBtn.setTypeface(typeFace);

        addressCityCloseBtn = (TextView) view.findViewById(R.id.addressCityCloseBtn); //Image close
        addressCityCloseBtn.setTypeface(typeFace);

        addressZIPCodeCloseBtn = (TextView) view.findViewById(R.id.addressZIPCodeCloseBtn); //Image close
        addressZIPCodeCloseBtn.setTypeface(typeFace);

        addressEmailCloseBtn = (TextView) view.findViewById(R.id.addressEmailCloseBtn); //Image close
        addressEmailCloseBtn.setTypeface(typeFace);

        btnAddAddress = (Button) view.findViewById(R.id.btnAddAddress);

        txtAddPhoneIcon = (TextView) view.findViewById(R.id.txtAddPhoneIcon);
        txtAddPhoneIcon.setTypeface(typeFace);
        txtAddPhone = (TextView) view.findViewById(R.id.txtAddPhone);

        mainLayout = (LinearLayout) view.findViewById(R.id.layout_views);

        errorAddressType = (TextView) view.findViewById(R.id.errorAddressType);
        errorAddressLine1 = (TextView) view.findViewById(R.id.errorAddressLine1);
        errorCity = (TextView) view.findViewById(R.id.errorCity);
        errorZipCode = (TextView) view.findViewById(R.id.errorZipCode);
        errorCountry = (TextView) view.findViewById(R.id.errorCountry);
        errorState = (TextView) view.findViewById(R.id.errorState);
        ll_google_api = view.findViewById(R.id.ll_google_api);
        ll_map_my_india = view.findViewById(R.id.ll_map_my_india);
        map_addressZIPCodeVal = view.findViewById(R.id.map_addressZIPCodeVal);
        map_addressZIPCodeCloseBtn = (TextView) view.findViewById(R.id.map_addressZIPCodeCloseBtn); //Image close
        map_addressZIPCodeCloseBtn.setTypeface(typeFace);

        // Pairs each field named here with its close button, so the button clears that field.
        EditTextClearWatcher.getInstance().clearEditTextWithButton(map_addressZIPCodeVal, map_addressZIPCodeCloseBtn, typeFace);
        EditTextClearWatcher.getInstance().clearEditTextWithButton(addressLine2Val, addressLine2CloseBtn, typeFace);
        EditTextClearWatcher.getInstance().clearEditTextWithButton(addressLine3Val, addressLine3CloseBtn, typeFace);
        EditTextClearWatcher.getInstance().clearEditTextWithButton(addressLine4Val, addressLine4CloseBtn, typeFace);
        EditTextClearWatcher.getInstance().clearEditTextWithButton(addressCityVal, addressCityCloseBtn, typeFace);
        EditTextClearWatcher.getInstance().clearEditTextWithButton(addressEmailVal, addressEmailCloseBtn, typeFace);

        txtAddressType = (TextView) view.findViewById(R.id.txtAddressType);
        txtAddressLine1 = (TextView) view.findViewById(R.id.txtAddressLine1);
        txtAddressLine2 = (TextView) view.findViewById(R.id.txtAddressLine2);
        txtAddressLine3 = (TextView) view.findViewById(R.id.txtAddressLine3);
        txtAddressLine4 = (TextView) view.findViewById(R.id.txtAddressLine4);
        txtAddressCity = (TextView) view.findViewById(R.id.txtAddressCity);
        txtAddressZIPCode = (TextView) view.findViewById(R.id.txtAddressZIPCode);
        txtCountry = (TextView) view.findViewById(R.id.txtCountry);
        txtAddressState = (TextView) view.findViewById(R.id.txtAddressState);
        txtAddressEMAIL = (TextView) view.findViewById(R.id.txtAddressEMAIL);
        mandatoryStarMark = (TextView) view.findViewById(R.id.mandatoryStarMark);

        txtAddressLine1Req = (TextView) view.findViewById(R.id.txtAddressLine1Req);
        txtAddressSector = (TextView) view.findViewById(R.id.txt_sector);
        txt_residence_conf = view.findViewById(R.id.txt_residence_conf);

        addressSectorSearchIcon = (TextView) view.findViewById(R.id.txt_sector_search_icon);
        addressSectorSearchIcon.setTypeface(typeFace);

        iconMyLocation = view.findViewById(R.id.iconMyLocation);

        placesAutocompleteAdapter = new PlacesAutocompleteAdapter(((AppCompatActivity) getActivity()), R.layout.spinner_item);
        autoCompleteAddressLine1.setAdapter(placesAutocompleteAdapter);

        autoCompleteAddressLine1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String str = (String) adapterView.getItemAtPosition(i);
                fetchAddress(placesAutocompleteAdapter.getPlaceID(str));
                isFromAddressAutoPopulate = true;
            }
        });

        addressZIPCodeVal.setAdapter(placesAutocompleteAdapter);
        addressZIPCodeVal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String str = (String) adapterView.getItemAtPosition(i);
                fetchAddress(placesAutocompleteAdapter.getPlaceID(str));
                isFromAddressAutoPopulate = false;
            }
        });

        // Clearing the pin clears everything derived from it: city, state selection and both zip
        // fields.
        map_addressZIPCodeCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressCityVal.getText().clear();
                addressStateSpinner.setSelection(0);
                map_addressZIPCodeVal.setText("");
                addressZIPCodeVal.setText("");
            }
        });

        // Reacts after each edit of the pin field. An emptied field resets city, state and the
        // other zip field. For the tenant, reaching six characters starts the search with no Done
        // press: typing the sixth digit of 560001 triggers performPinCodeSearch.
        map_addressZIPCodeVal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    addressCityVal.getText().clear();
                    addressStateSpinner.setSelection(0);
                    addressZIPCodeVal.setText("");
                } else if (checkBlueStar() && s.length() == 6) {
                    performPinCodeSearch();
                }
            }
        });

        // Fills the address from the device location.
        iconMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCurrentLocation();
            }
        });

    }

    /**
     * Leaving the page copies the form into the shared entity so other pages and the save see the
     * edits.
     */
    public void onPause() {
        super.onPause();
        assignValueToObj();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            HashMap<String, AppMessage> clientSideErrorsMap = CustomerNewActivity.getInstance().localErrorList;
            List<AppMessage> errorList = CustomerNewActivity.getInstance().serverSideAppMessagesList;
            if (errorList != null && !errorList.isEmpty()) {
                for (AppMessage message : errorList) {
                    // Only the first message with the address-line-1 field key is shown, because
                    // of the break.
                    if (message != null && message.getFieldKey() != null && message.getFieldKey().equalsIgnoreCase("addresses_0_entityAddress_address1")) {
                        errorAddressLine1.setVisibility(View.VISIBLE);
                        errorAddressLine1.setText(message.getShortDesc());
                        // The colour comes from the style's severity table, keyed by the message
                        // severity as text.
                        String color = MZStyleUtils.componentStyle.getErrorSeverityColor().get(String.valueOf(message.getSeverity()));
                        errorAddressLine1.setTextColor(Color.parseColor(color));
                        break;
                    }
                }
            }
            if (clientSideErrorsMap != null) {
                // Local validation reruns only when the activity recorded a zip or address-line-1
                // error for the first address.
                boolean addressErrorExists = clientSideErrorsMap.containsKey("beAddress_0_entityAddress_zip") || clientSideErrorsMap.containsKey("beAddress_0_entityAddress_addressLine1");
                if (addressErrorExists) {
                    checkForClientSideValidation();
                }
            }
            businessEntity = CustomerNewActivity.getInstance().getBusinessEntity();
            if (businessEntity != null && businessEntity.getAddresses() != null && businessEntity.getAddresses().size() > 0) {
                businessEntityAddress = businessEntity.getAddresses().get(0);
                setData();
            }
        }
    }

    /**
     * The ViewPager calls this when a page becomes the visible one. onResume is reused so a swipe
     * to this page refreshes it as a real resume would.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    /**
     * Asks ConnectionManager to confirm GPS is on, which may show a settings dialog built from
     * this bundle. Only with GPS on and internet available does MZLocaionManager fetch the current
     * address, which the listener writes into the form.
     */
    private void setCurrentLocation() {

        Bundle settingsBundle = new Bundle();
        settingsBundle.putString("title", "GPS settings");
        settingsBundle.putString("message", "GPS is not enabled. Do you want to go to settings menu?");
        settingsBundle.putString("button_one", "Settings");
        settingsBundle.putString("button_two", "Cancel");
        boolean result = ConnectionManager.getInstance().isGpsEnableDialog((AppCompatActivity) getActivity(), settingsBundle);
        if (result) {
            MZLocationListener mzLocationListener = new MZLocationListener() {
                @Override
                public void onRecieveCurrentLocation(String locationStatus, Location location) {

                }

                @Override
                public void onRecieveCurrentAdrdressLocation(List<Address> addressList, Location location, boolean error) {
                    try {
                        // Uses only the first address, and only when the manager reports no error.
                        if (!error && addressList != null && addressList.get(0) != null) {
                            if (addressList.get(0).getAddressLine(0) != null && !addressList.get(0).getAddressLine(0).trim().isEmpty()) {
                                String myLocationAddressLine1 = addressList.get(0).getAddressLine(0).trim();
                                StringBuilder stringBuilder = new StringBuilder();
                                // Keeps the first two comma-separated parts of the address line.
                                // For 12 Main Rd, Sector 5, Town, State the builder holds 12 Main
                                // Rd, Sector 5, (with a trailing comma), and the substring drops
                                // that last comma. A line with no comma leaves the builder empty,
                                // so the whole line is kept.
                                StringTokenizer st = new StringTokenizer(myLocationAddressLine1, ",");
                                if (st.countTokens() > 1) {
                                    int count = 0;
                                    while (st.hasMoreElements() && count <= 1) {
                                        String tempStr = st.nextToken();
                                        stringBuilder.append(tempStr != null ? tempStr + "," : "");
                                        count++;
                                    }
                                }
                                myLocationAddressLine1 = (stringBuilder.toString() != null && !stringBuilder.toString().trim().isEmpty()) ? stringBuilder.toString().substring(0, stringBuilder.toString().lastIndexOf(",")) : myLocationAddressLine1;
                                addressLine1Val.setText(myLocationAddressLine1 != null ? myLocationAddressLine1 : "");
                                autoCompleteAddressLine1.setText(myLocationAddressLine1 != null ? myLocationAddressLine1 : "");
                            }
                            if (addressList.get(0) != null) {
                                addressLine2Val.setText(addressList.get(0).getSubLocality() != null ? addressList.get(0).getSubLocality() : "");
                                addressLine3Val.setText(addressList.get(0).getSubAdminArea() != null ? addressList.get(0).getSubAdminArea() : "");
                                addressCityVal.setText(addressList.get(0).getLocality() != null ? addressList.get(0).getLocality() : "");
                                setAdapterForCountrySpinner();

                                // The postal code goes to whichever zip field the pin-code flag
                                // puts on screen. A non-empty pin also hides a pending pin error.
                                if (appProperties != null && appProperties.getClientProperties() != null && appProperties.getClientProperties().getEnableMapMyIndiaAutoSuggest()) {
                                    map_addressZIPCodeVal.setText(addressList.get(0).getPostalCode() != null ? addressList.get(0).getPostalCode() : "");
                                    if (!map_addressZIPCodeVal.getText().toString().isEmpty()) {
                                        errorZipCode.setVisibility(View.GONE);
                                    }

                                } else {
                                    addressZIPCodeVal.setText(addressList.get(0).getPostalCode() != null ? addressList.get(0).getPostalCode() : "");
                                }

                                // The country and state names are stored only when non-blank, for
                                // later spinner rebuilds that match by name.
                                if (addressList.get(0).getCountryName() != null && !addressList.get(0).getCountryName().trim().isEmpty()) {
                                    countryNameFetched = addressList.get(0).getCountryName();
                                }
                                if (addressList.get(0).getAdminArea() != null && !addressList.get(0).getAdminArea().trim().isEmpty()) {
                                    stateNameNameFetched = addressList.get(0).getAdminArea();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            boolean isInternetExists = ConnectionManager.getInstance().isInternetAvailable((AppCompatActivity) getActivity());
            if (isInternetExists) {
                MZLocaionManager mzLocaionManager = new MZLocaionManager((AppCompatActivity) getActivity(), settingsBundle, mzLocationListener);
                mzLocaionManager.onRequestCurrentLocation(true);
            } else {
                Toast.makeText((AppCompatActivity) getActivity(), this.getResources().getString(R.string.internetconnection_info), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the Places details URL from google_api_services.properties (base, details type,
     * /json, key, place id, and the fields name and address_component). When the properties cannot
     * be read it returns with no request.
     */
    private void fetchAddress(String placeID) {
        try {
            StringBuilder apiBuilder = new StringBuilder();
            Properties googleApiServicesProperties = CommonUtilities.getInstance().getServiceProperties((AppCompatActivity) getActivity(), "google_api_services.properties");
            if (googleApiServicesProperties != null) {
                apiBuilder.append(googleApiServicesProperties.getProperty("PLACES_API_BASE")).append(googleApiServicesProperties.getProperty("PLACES_API_TYPE_DETAILS")).append("/json").append("?key=" + googleApiServicesProperties.getProperty("API_KEY")).append("&placeid=" + placeID).append("&fields=name," + "address_component");
            } else {
                return;
            }
            FetchAddressAsyncTask fetchAddressAsyncTask = new FetchAddressAsyncTask((AppCompatActivity) getActivity(), apiBuilder.toString(), new FetchAddressListener() {
                @Override
                public void onAddressFetched(String response) {
                    if (response != null) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // optString gives an empty string for a missing key, so the status
                            // test is what decides. Only status ok, ignoring case, reaches
                            // populateAddress.
                            if (json.optString("status") != null && json.optString("status").equalsIgnoreCase("ok") && json.optString("result") != null) {
                                AutoPopulateAddresses addresses = new Gson().fromJson(json.getString("result"), AutoPopulateAddresses.class);
                                populateAddress(addresses);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            fetchAddressAsyncTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Spreads Places address components over the form. Both fetched names are reset first, so a
     * place without a state or country does not keep names from an earlier lookup.
     */
    private void populateAddress(AutoPopulateAddresses addresses) {
        StringBuilder addressLine2 = new StringBuilder();
        StringBuilder addressLine3 = new StringBuilder();
        StringBuilder addressCity = new StringBuilder();
        StringBuilder addressPinCode = new StringBuilder();
        stateNameNameFetched = "";
        countryNameFetched = "";

        if (isFromAddressAutoPopulate) {
            // The adapter is detached while the text is set, so the programmatic text does not
            // open a new suggestion list, and then attached again.
            autoCompleteAddressLine1.setAdapter(null);
            autoCompleteAddressLine1.setText(addresses.getName());
            autoCompleteAddressLine1.setAdapter(placesAutocompleteAdapter);
        }


        // A component can carry several types and every if is checked, so one component can feed
        // more than one field.
        for (AddressComponents addressComponent : addresses.getAddress_components()) {
            if (addressComponent.getTypes().contains("sublocality_level_2")) {
                addressLine2.append(addressComponent.getLong_name());
            }
            if (addressComponent.getTypes().contains("sublocality_level_1")) {
                if (!addressLine2.toString().trim().isEmpty()) {
                    addressLine2.append(", ");
                }
                addressLine2.append(addressComponent.getLong_name());
            }
            if (addressComponent.getTypes().contains("administrative_area_level_2")) {

                addressLine3.append(addressComponent.getLong_name());
            }
            // The state and country are kept only as names. setAdapterForCountrySpinner below
            // matches them against the loaded lists.
            if (addressComponent.getTypes().contains("administrative_area_level_1")) {

                stateNameNameFetched = addressComponent.getLong_name();
            }
            if (addressComponent.getTypes().contains("locality")) {
                addressCity.append(addressComponent.getLong_name());
            }
            if (addressComponent.getTypes().contains("postal_code")) {
                addressPinCode.append(addressComponent.getLong_name());
            }
            if (addressComponent.getTypes().contains("country")) {
                countryNameFetched = (addressComponent.getLong_name());
            }
        }
        addressLine2Val.setText(addressLine2);
        addressLine3Val.setText(addressLine3);
        addressCityVal.setText(addressCity);
        setAdapterForCountrySpinner();

        addressZIPCodeVal.setAdapter(null);
        if (appProperties != null && appProperties.getClientProperties() != null && appProperties.getClientProperties().getEnableMapMyIndiaAutoSuggest()) {
            map_addressZIPCodeVal.setText(addressPinCode);
            if (!map_addressZIPCodeVal.getText().toString().isEmpty()) {
                errorZipCode.setVisibility(View.GONE);
            }
        } else {
            addressZIPCodeVal.setText(addressPinCode);
            addressZIPCodeVal.setAdapter(placesAutocompleteAdapter);
        }


    }

    /**
     * Builds one phone row from the PhoneLayout template, localises and styles it, and prefills it
     * from entityAddressPhone when one is given. It registers the row in phoneViewList and
     * mainLayout, hides the standalone add link, and wires the row's add and remove buttons.
     */
    private void addPhoneLayout(EntityAddressPhone entityAddressPhone) {
        LinearLayout phoneLayout = (LinearLayout) PhoneLayout.getInstance().getPhoneView((AppCompatActivity) getActivity());
        TextView txtPhoneType = (TextView) phoneLayout.findViewById(R.id.txtPhoneType);
        TextView mandatoryStarMark = (TextView) phoneLayout.findViewById(R.id.mandatoryField);
        txtPhoneType.setText(LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_LABEL_PHONE, R.string.STRING_PHONE));
        TextView phoneTypeSpinnerIcon = (TextView) phoneLayout.findViewById(R.id.phoneTypeSpinnerIcon);
        phoneTypeSpinnerIcon.setTypeface(typeFace);
        Spinner phoneTypeSpinner = (Spinner) phoneLayout.findViewById(R.id.phoneTypeSpinner);
        // Reloads the PhoneType catalog into the shared phoneTypeCatalogEntryCacheses, so each new
        // row refreshes the list that validation and saving index into.
        setPhoneTypeSpinnerValues(phoneTypeSpinner);
        EditText txtPhoneNo = (EditText) phoneLayout.findViewById(R.id.phoneNoValue);
        EditText txtPhoneExt = (EditText) phoneLayout.findViewById(R.id.phoneExtValue);

        txtPhoneNo.setHint(LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_LABEL_PHONE_NO, R.string.STRING_PHONE_NO));
        txtPhoneExt.setHint(LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_LABEL_PHONE_EXT, R.string.STRING_PHONE_EXT));

        if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "CUSTOMER_NEW_UI")) {
            MZStyleUtils.loadTitleValueStyle(txtPhoneNo, txtPhoneType, typeFace, mandatoryStarMark);
            txtPhoneNo.setPadding(5, 0, 0, 0);

            MZStyleUtils.loadTitleValueStyle(txtPhoneExt, txtPhoneType, typeFace, null);
            txtPhoneExt.setPadding(5, 0, 0, 0);

            MZStyleUtils.loadCatalogStyle(null, null, phoneTypeSpinnerIcon, typeFace);
        }
        Button addPhoneBtn = (Button) phoneLayout.findViewById(R.id.addPhoneBtn);
        addPhoneBtn.setTypeface(typeFace);
        // Add and remove buttons get rounded backgrounds (corner radius 8) in the add and remove
        // colours.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Utils.getInstance().getColor((AppCompatActivity) getActivity(), R.color.addBtnColor));
        shape.setCornerRadius(8);
        addPhoneBtn.setBackground(shape);

        Button removePhoneBtn = (Button) phoneLayout.findViewById(R.id.removePhoneBtn);
        removePhoneBtn.setTypeface(typeFace);
        GradientDrawable shape1 = new GradientDrawable();
        shape1.setColor(Utils.getInstance().getColor((AppCompatActivity) getActivity(), R.color.removeBtnColor));
        shape1.setCornerRadius(8);
        removePhoneBtn.setBackground(shape1);

        phoneTypeSpinnerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneTypeSpinner.performClick();
            }
        });

        if (entityAddressPhone != null) {
            if (entityAddressPhone.getPhoneType() != null) {
                if (phoneTypeCatalogEntryCacheses != null && phoneTypeCatalogEntryCacheses.size() > 0) {
                    // Starts at 1 to skip the blank entry, and selects the first entry whose code
                    // equals the phone type, ignoring case. With no match the catalog default
                    // stays selected.
                    for (int i = 1; i < phoneTypeCatalogEntryCacheses.size(); i++) {
                        if (phoneTypeCatalogEntryCacheses.get(i) != null && phoneTypeCatalogEntryCacheses.get(i).getEntryCode() != null && entityAddressPhone.getPhoneType().equalsIgnoreCase(phoneTypeCatalogEntryCacheses.get(i).getEntryCode())) {
                            phoneTypeSpinner.setSelection(i);
                            break;
                        }
                    }
                }
            }
            if (entityAddressPhone.getPhoneValue() != null) {
                txtPhoneNo.setText(entityAddressPhone.getPhoneValue());
            }
            if (entityAddressPhone.getPhoneExt() != null) {
                txtPhoneExt.setText(entityAddressPhone.getPhoneExt());
            }
        }
        phoneViewList.add(phoneLayout);
        // The tag is a number unique to the row. The remove button carries the same value,
        // and getViewWithTag uses it to find the row.
        int rowTag = nextPhoneTag++;
        phoneLayout.setTag(rowTag);
        removePhoneBtn.setTag(rowTag);
        mainLayout.addView(phoneLayout);

        // Once at least one row exists, each row's own add button replaces the standalone add
        // link.
        txtAddPhone.setVisibility(View.GONE);
        txtAddPhoneIcon.setVisibility(View.GONE);

        // Adds another empty row below the existing ones.
        addPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhoneLayout(null);
            }
        });


        removePhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag on the button equals its row's tag, so the lookup finds the right row
                // even after earlier rows were removed and list positions have shifted.
                int index = (int) v.getTag();
                View phoneView = getViewWithTag(index, phoneViewList);
                if (phoneView != null) {
                    phoneViewList.remove(phoneView);
                    mainLayout.removeView(phoneView);
                    mainLayout.invalidate();
                }

                // Removing the last row brings the standalone add link back.
                if (phoneViewList.size() == 0) {
                    txtAddPhone.setVisibility(View.VISIBLE);
                    txtAddPhoneIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Only the save item is handled here. Other items return false so the activity can handle
     * them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.customer_save) {
            saveData();
            return true;
        }
        return false;
    }

    /**
     * For the tenant, the form is copied and validated first, and the save goes ahead only when
     * the activity reports valid data; otherwise this page's errors are shown. The other path
     * saves the entity as last written by assignValueToObj from paging, pausing or sector
     * selection.
     */
    private void saveData() {
        if (checkBlueStar()) {
            assignValueToObj();
            if (CustomerNewActivity.getInstance().isDataValid()) {
                // After the save, the returned address replaces the working copy's address and
                // setData redraws the form, including phone rows, from it.
                CustomerChangeListener customerChangeListener = new CustomerChangeListener() {
                    @Override
                    public void onBusinessEntityTaskCompleted() {
                        businessEntity = CustomerNewActivity.getInstance().getBusinessEntity();
                        if (businessEntity != null && businessEntity.getAddresses() != null && businessEntity.getAddresses().size() > 0 && businessEntity.getAddresses().get(0) != null && businessEntity.getAddresses().get(0).getEntityAddress() != null) {
                            businessEntityAddress.setEntityAddress(businessEntity.getAddresses().get(0).getEntityAddress());
                            setData();
                        }

                    }
                };

                CustomerNewActivity.getInstance().saveCustomerDetails(businessEntity, customerChangeListener);
            } else {
                checkForClientSideValidation();
            }
        } else {
            CustomerChangeListener customerChangeListener = new CustomerChangeListener() {
                @Override
                public void onBusinessEntityTaskCompleted() {
                    businessEntity = CustomerNewActivity.getInstance().getBusinessEntity();
                    if (businessEntity != null && businessEntity.getAddresses() != null && businessEntity.getAddresses().size() > 0 && businessEntity.getAddresses().get(0) != null && businessEntity.getAddresses().get(0).getEntityAddress() != null) {
                        businessEntityAddress.setEntityAddress(businessEntity.getAddresses().get(0).getEntityAddress());
                        setData();
                    }

                }
            };

            CustomerNewActivity.getInstance().saveCustomerDetails(businessEntity, customerChangeListener);
        }
    }

    /**
     * Linear search for the row with this tag, or null if none. The cast requires each row's tag
     * to be an Integer, which addPhoneLayout sets.
     */
    private View getViewWithTag(int index, ArrayList<LinearLayout> phoneViewList) {

        if (phoneViewList != null) {
            for (View phoneView : phoneViewList) {
                int tag = (int) phoneView.getTag();
                if (tag == index) {
                    return phoneView;
                }
            }
        }
        return null;
    }

    /**
     * Loads the PhoneType catalog, prepends the blank entry, and selects the catalog default. A
     * failure is only logged, leaving the spinner as it was.
     */
    private void setPhoneTypeSpinnerValues(Spinner phoneTypeSpinner) {

        try {
            phoneTypeCatalogEntryCacheses = new ArrayList<>();
            List<CatalogItem> catalogItems;
            catalogItems = CatalogUtils.getInstance().getCatalogsFromDB("PhoneType", (AppCompatActivity) getActivity());
            if (catalogItems != null && catalogItems.size() != 0) {

                phoneTypeCatalogEntryCacheses.addAll(catalogItems.get(0).getCatalogEntryCaches());
            }
            phoneTypeCatalogEntryCacheses = CatalogUtils.getInstance().addEmptyValues(phoneTypeCatalogEntryCacheses);
            CatalogAdapter adapterType = new CatalogAdapter((AppCompatActivity) getActivity(), phoneTypeCatalogEntryCacheses);
            phoneTypeSpinner.setAdapter(adapterType);
            phoneTypeSpinner.setSelection(CatalogUtils.getInstance().getDefaultCatalogPosition(phoneTypeCatalogEntryCacheses));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each view into businessEntityAddress, creating it and its EntityAddress on first use,
     * then stores it as the only address on this fragment's entity and on the activity's. Any
     * exception is logged, and the copy stops at that point.
     */
    private void assignValueToObj() {

        try {
            if (businessEntityAddress == null) {
                businessEntityAddress = new BusinessEntityAddress();
            }
            if (businessEntityAddress.getEntityAddress() == null) {
                businessEntityAddress.setEntityAddress(new EntityAddress());
                businessEntityAddress.getEntityAddress().setAddressPhones(new ArrayList<>());
            }
            // The address type code is taken from the catalog entry at the spinner position.
            // Position 0 stores the blank entry's code.
            if (addressTypeSpinner.getSelectedItemPosition() >= 0 && addTypeTypeCatalogEntryCacheses != null && addTypeTypeCatalogEntryCacheses.size() > 0 && addTypeTypeCatalogEntryCacheses.size() >= addressTypeSpinner.getSelectedItemPosition() && addTypeTypeCatalogEntryCacheses.get(addressTypeSpinner.getSelectedItemPosition()) != null) {
                businessEntityAddress.getEntityAddress().setType(addTypeTypeCatalogEntryCacheses.get(addressTypeSpinner.getSelectedItemPosition()).getEntryCode());
            }

            // The residential-configuration code is stored in the zip extension field, and
            // setResidentialConfSpinnerSelection reads it back from there.
            if (residentialConfSpinner.getSelectedItemPosition() >= 0 && residenceConfCache != null && residenceConfCache.size() > 0 && residenceConfCache.size() >= residentialConfSpinner.getSelectedItemPosition() && residenceConfCache.get(residentialConfSpinner.getSelectedItemPosition()) != null) {
                businessEntityAddress.getEntityAddress().setZipExt(residenceConfCache.get(residentialConfSpinner.getSelectedItemPosition()).getEntryCode());
            }

            if(checkBlueStar()){
                businessEntityAddress.getEntityAddress().setType(addTypeTypeCatalogEntryCacheses.get(addressTypeSpinner.getSelectedItemPosition()).getEntryCode());
            }


            // The preferred flag is stored as Y or N.
            if (isPrimaryAddress.isChecked()) {
                businessEntityAddress.setIsPreferred("Y");
            } else {
                businessEntityAddress.setIsPreferred("N");
            }
            if (addressLine1Val.getText() != null) {
                businessEntityAddress.getEntityAddress().setAddress1(addressLine1Val.getText().toString());
            }
            if (autoCompleteAddressLine1.getText() != null) {
                businessEntityAddress.getEntityAddress().setAddress1(autoCompleteAddressLine1.getText().toString());
            }

            if (addressLine2Val.getText() != null) {
                businessEntityAddress.getEntityAddress().setAddress2(addressLine2Val.getText().toString());
            }
            if (addressLine3Val.getText() != null) {
                businessEntityAddress.getEntityAddress().setAddress3(addressLine3Val.getText().toString());
            }
            if (addressLine4Val.getText() != null) {
                businessEntityAddress.getEntityAddress().setAddress4(addressLine4Val.getText().toString());
            }
            if (addressCityVal.getText() != null) {
                businessEntityAddress.getEntityAddress().setCity(addressCityVal.getText().toString());
            }

            if (addressZIPCodeVal.getText() != null) {
                businessEntityAddress.getEntityAddress().setZip(addressZIPCodeVal.getText().toString());
            }
            // Written after the suggestion zip, so the pin field's text is what is kept.
            if (map_addressZIPCodeVal.getText() != null) {
                businessEntityAddress.getEntityAddress().setZip(map_addressZIPCodeVal.getText().toString());
            }

            if (addressEmailVal.getText() != null) {
                businessEntityAddress.getEntityAddress().setEmail(addressEmailVal.getText().toString());
            }
            // Country and state are new objects on every call, so an unmatched spinner leaves no
            // code from an earlier save.
            businessEntityAddress.getEntityAddress().setCountry(new Country());

            // The country code is the code3 at the spinner position. Position 0 gives the blank
            // code.
            if (countrySpinner.getSelectedItemPosition() >= 0 && countryCodes != null && countryCodes.length > 0 && countryCodes.length >= countrySpinner.getSelectedItemPosition()) {
                businessEntityAddress.getEntityAddress().getCountry().setCode3(countryCodes[countrySpinner.getSelectedItemPosition()]);
            }
            businessEntityAddress.getEntityAddress().setState(new State());
            if (addressStateSpinner.getSelectedItemPosition() >= 0 && stateCodes != null && stateCodes.length > 0 && stateCodes.length >= addressStateSpinner.getSelectedItemPosition()) {
                businessEntityAddress.getEntityAddress().getState().setCode(stateCodes[addressStateSpinner.getSelectedItemPosition()]);
            }
            // The phone list is rebuilt from the current rows, so removed rows drop out and the
            // order follows phoneViewList.
            businessEntityAddress.getEntityAddress().setAddressPhones(new ArrayList<>());
            if (phoneViewList.size() != 0) {
                for (int i = 0; i < phoneViewList.size(); i++) {
                    View phoneView = phoneViewList.get(i);
                    EntityAddressPhone entityAddressPhone = new EntityAddressPhone();
                    Spinner phoneTypeSpinner = (Spinner) phoneView.findViewById(R.id.phoneTypeSpinner);
                    EditText txtPhoneNo = (EditText) phoneView.findViewById(R.id.phoneNoValue);
                    EditText txtPhoneExt = (EditText) phoneView.findViewById(R.id.phoneExtValue);
                    if (txtPhoneNo.getText() != null) {
                        entityAddressPhone.setPhoneValue(txtPhoneNo.getText().toString());
                    }
                    if (txtPhoneExt.getText() != null) {
                        entityAddressPhone.setPhoneExt(txtPhoneExt.getText().toString());
                    }
                    if (phoneTypeSpinner.getSelectedItemPosition() >= 0 && phoneTypeCatalogEntryCacheses != null && phoneTypeCatalogEntryCacheses.size() > 0 && phoneTypeCatalogEntryCacheses.size() >= phoneTypeSpinner.getSelectedItemPosition() && phoneTypeCatalogEntryCacheses.get(phoneTypeSpinner.getSelectedItemPosition()) != null) {
                        entityAddressPhone.setPhoneType(phoneTypeCatalogEntryCacheses.get(phoneTypeSpinner.getSelectedItemPosition()).getEntryCode());
                    }
                    businessEntityAddress.getEntityAddress().getAddressPhones().add(entityAddressPhone);
                }
            }

            if (customerAddressList != null) {
                customerAddressList.clear();
                customerAddressList.add(businessEntityAddress);
            }

            // The same list object goes to both entities, and setBusinessEntity then hands this
            // fragment's entity back to the activity.
            businessEntity.setAddresses(customerAddressList);

            if (CustomerNewActivity.getInstance().businessEntity != null) {
                CustomerNewActivity.getInstance().businessEntity.setAddresses(customerAddressList);
            }
            CustomerNewActivity.getInstance().setBusinessEntity(businessEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkForClientSideValidation() {

        boolean isLayoutAvailable = false, isContactDetailExists = false, isAddressLine1 = false, isZIPCodeAvailable = false;
        try {
            // Position 0 or a blank entry code fails the address type check.
            if (addressTypeSpinner.getSelectedItemPosition() <= 0 || addTypeTypeCatalogEntryCacheses == null || addTypeTypeCatalogEntryCacheses.size() <= 0 || addTypeTypeCatalogEntryCacheses.get(addressTypeSpinner.getSelectedItemPosition()).getEntryCode() == null || addTypeTypeCatalogEntryCacheses.get(addressTypeSpinner.getSelectedItemPosition()).getEntryCode().trim().equalsIgnoreCase("")) {
                errorAddressType.setVisibility(View.VISIBLE);
            } else {
                errorAddressType.setVisibility(View.GONE);
                isLayoutAvailable = true;
            }

            if (phoneViewList.size() != 0) {
                isContactDetailExists = true;
                for (int i = 0; i < phoneViewList.size(); i++) {
                    View phoneView = phoneViewList.get(i);
                    Spinner phoneTypeSpinner = (Spinner) phoneView.findViewById(R.id.phoneTypeSpinner);
                    TextView errorPhoneType = (TextView) phoneView.findViewById(R.id.errorPhoneType);
                    // The phone-type message is set on every row before checking, and shown only
                    // on rows with no type.
                    errorPhoneType.setText(LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_MSG_VALID_PHONE_TYPE, R.string.MSG_VALID_PHONE_TYPE_REQUIRED));
                    if (phoneTypeSpinner.getSelectedItemPosition() <= 0 || phoneTypeCatalogEntryCacheses == null || phoneTypeCatalogEntryCacheses.size() <= 0 || phoneTypeCatalogEntryCacheses.get(phoneTypeSpinner.getSelectedItemPosition()).getEntryCode() == null || phoneTypeCatalogEntryCacheses.get(phoneTypeSpinner.getSelectedItemPosition()).getEntryCode().trim().equalsIgnoreCase("")) {
                        isContactDetailExists = false;
                        errorPhoneType.setVisibility(View.VISIBLE);
                    } else {
                        errorPhoneType.setVisibility(View.GONE);
                    }
                }
            } else {
                isContactDetailExists = true;
            }
            // The plain line-1 field passes only with more than 10 trimmed characters. Otherwise
            // the autocomplete field needs at least 10. For example, Main Road has 9 characters
            // and fails with the minimum-length message.
            if (addressLine1Val.getText() != null && !addressLine1Val.getText().toString().isEmpty() && addressLine1Val.getText().toString().trim().length() > 10) {
                errorAddressLine1.setVisibility(View.GONE);
                isAddressLine1 = true;

            } else if (autoCompleteAddressLine1.getText() != null && !autoCompleteAddressLine1.getText().toString().isEmpty()) {
                if (autoCompleteAddressLine1.getText().toString().trim().length() >= 10) {
                    isAddressLine1 = true;
                } else {
                    errorAddressLine1.setVisibility(View.VISIBLE);
                    errorAddressLine1.setText("Address Line 1 required\n" + "Min 10 characters required.");
                }
            } else {
                errorAddressLine1.setVisibility(View.VISIBLE);
                errorAddressLine1.setText("Address Line 1 required");
            }
            // With the pin-code flag on, the zip check passes whatever was typed, and a pending
            // zip error is hidden only for a six-character pin.
            if (appProperties != null && appProperties.getClientProperties() != null && appProperties.getClientProperties().getEnableMapMyIndiaAutoSuggest()) {
                if (map_addressZIPCodeVal.getText() != null && !map_addressZIPCodeVal.getText().toString().isEmpty() && map_addressZIPCodeVal.getText().toString().trim().length() == 6) {
                    errorZipCode.setVisibility(View.GONE);
                    isZIPCodeAvailable = true;
                } else {
                    isZIPCodeAvailable = true;
                }
            } else {
                // Otherwise the suggestion zip must be exactly six trimmed characters. For
                // example, 56001 shows Valid Pincode is required.
                if (addressZIPCodeVal.getText() != null && !addressZIPCodeVal.getText().toString().isEmpty() && addressZIPCodeVal.getText().toString().trim().length() == 6) {
                    errorZipCode.setVisibility(View.GONE);
                    isZIPCodeAvailable = true;
                } else {
                    errorZipCode.setVisibility(View.VISIBLE);
                    errorZipCode.setText("Valid Pincode is required");
                }
            }
        } catch (Exception e) {
            // a failure while validating is not held against the zip code
            isZIPCodeAvailable = true;
            e.printStackTrace();
        }

        return isLayoutAvailable && isContactDetailExists && isAddressLine1 && isZIPCodeAvailable ? true : false;
    }


    /**
     * Writes businessEntityAddress into the form. A null field leaves that view's text as it is,
     * and each phone gets a row in place of the rows shown before.
     */
    private void setData() {
        try {
            if (businessEntityAddress != null) {
                if (businessEntityAddress.getIsPreferred() != null) {
                    // Y, ignoring case, checks the box and any other value clears it. A null value
                    // leaves the box as it was.
                    if (businessEntityAddress.getIsPreferred().equalsIgnoreCase("Y")) {
                        isPrimaryAddress.setChecked(true);
                    } else {
                        isPrimaryAddress.setChecked(false);
                    }
                }

                if (businessEntityAddress.getEntityAddress() != null) {
                    if (businessEntityAddress.getEntityAddress().getAddress1() != null) {
                        addressLine1Val.setText(businessEntityAddress.getEntityAddress().getAddress1());
                    }
                    if (businessEntityAddress.getEntityAddress().getAddress1() != null) {
                        autoCompleteAddressLine1.setText(businessEntityAddress.getEntityAddress().getAddress1());
                        addressLine1Val.setText(businessEntityAddress.getEntityAddress().getAddress1());
                    }
                    if (businessEntityAddress.getEntityAddress().getAddress2() != null) {
                        addressLine2Val.setText(businessEntityAddress.getEntityAddress().getAddress2());
                    }
                    if (businessEntityAddress.getEntityAddress().getAddress3() != null) {
                        addressLine3Val.setText(businessEntityAddress.getEntityAddress().getAddress3());
                    }
                    if (businessEntityAddress.getEntityAddress().getAddress4() != null) {
                        addressLine4Val.setText(businessEntityAddress.getEntityAddress().getAddress4());
                    }
                    if (businessEntityAddress.getEntityAddress().getCity() != null) {
                        addressCityVal.setText(businessEntityAddress.getEntityAddress().getCity());
                    }
                    // A non-null zip goes to the pin field when the pin-code flag is on, otherwise
                    // to the suggestion zip field.
                    if (businessEntityAddress.getEntityAddress().getZip() != null || businessEntityAddress.getEntityAddress().getZip() != null && !businessEntityAddress.getEntityAddress().getZip().isEmpty()) {
                        if (appProperties != null && appProperties.getClientProperties() != null && appProperties.getClientProperties().getEnableMapMyIndiaAutoSuggest()) {
                            map_addressZIPCodeVal.setText(businessEntityAddress.getEntityAddress().getZip());
                            if (!map_addressZIPCodeVal.getText().toString().isEmpty()) {
                                errorZipCode.setVisibility(View.GONE);
                            }

                        } else {
                            addressZIPCodeVal.setText(businessEntityAddress.getEntityAddress().getZip());
                        }
                    }
                    if (businessEntityAddress.getEntityAddress().getEmail() != null) {
                        addressEmailVal.setText(businessEntityAddress.getEntityAddress().getEmail());
                    }

                    // Reselects the residential configuration from the zip extension, now that the
                    // catalog may have been loaded.
                    setResidentialConfSpinnerSelection();

                    // the rows are drawn again from the address (this runs on each resume)
                    for (View row : phoneViewList) mainLayout.removeView(row);
                    phoneViewList.clear();
                    if (businessEntityAddress.getEntityAddress().getAddressPhones() != null && businessEntityAddress.getEntityAddress().getAddressPhones().size() != 0) {
                        List<EntityAddressPhone> addressPhones = businessEntityAddress.getEntityAddress().getAddressPhones();
                        for (int i = 0; i < addressPhones.size(); i++) {
                            addPhoneLayout(addressPhones.get(i));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the AddressType catalog with a blank first entry, selects the catalog default, and
     * then, when the working address has a type, selects the first entry whose code equals it,
     * ignoring case. Entries from index 1 are compared, so the blank entry is skipped.
     */
    private void setAddressTypeSpinnerValues() {
        try {
            addTypeTypeCatalogEntryCacheses = new ArrayList<>();
            List<CatalogItem> catalogItems;
            catalogItems = CatalogUtils.getInstance().getCatalogsFromDB("AddressType", (AppCompatActivity) getActivity());
            if (catalogItems != null && catalogItems.size() != 0) {
                addTypeTypeCatalogEntryCacheses.addAll(catalogItems.get(0).getCatalogEntryCaches());
            }
            addTypeTypeCatalogEntryCacheses = CatalogUtils.getInstance().addEmptyValues(addTypeTypeCatalogEntryCacheses);

            CatalogAdapter adapterType = new CatalogAdapter((AppCompatActivity) getActivity(), addTypeTypeCatalogEntryCacheses);
            addressTypeSpinner.setAdapter(adapterType);
            addressTypeSpinner.setSelection(CatalogUtils.getInstance().getDefaultCatalogPosition(addTypeTypeCatalogEntryCacheses));
            if (businessEntityAddress != null && businessEntityAddress.getEntityAddress() != null && businessEntityAddress.getEntityAddress().getType() != null && addTypeTypeCatalogEntryCacheses != null && addTypeTypeCatalogEntryCacheses.size() > 0) {

                for (int i = 1; i < addTypeTypeCatalogEntryCacheses.size(); i++) {

                    if (addTypeTypeCatalogEntryCacheses.get(i) != null && addTypeTypeCatalogEntryCacheses.get(i).getEntryCode() != null && businessEntityAddress.getEntityAddress().getType().equalsIgnoreCase(addTypeTypeCatalogEntryCacheses.get(i).getEntryCode())) {
                        addressTypeSpinner.setSelection(i);
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the BS_Residential_Type catalog with a blank first entry, selects the default, and
     * then applies the saved code. A failure is only logged.
     */
    private void setResidentialConfValues() {
        try {
            residenceConfCache = new ArrayList<>();
            List<CatalogItem> catalogItems;
            catalogItems = CatalogUtils.getInstance().getCatalogsFromDB("BS_Residential_Type", (AppCompatActivity) getActivity());
            if (catalogItems != null && catalogItems.size() != 0) {
                residenceConfCache.addAll(catalogItems.get(0).getCatalogEntryCaches());
            }
            residenceConfCache = CatalogUtils.getInstance().addEmptyValues(residenceConfCache);

            CatalogAdapter adapterType = new CatalogAdapter((AppCompatActivity) getActivity(), residenceConfCache);
            residentialConfSpinner.setAdapter(adapterType);
            residentialConfSpinner.setSelection(CatalogUtils.getInstance().getDefaultCatalogPosition(residenceConfCache));
            setResidentialConfSpinnerSelection();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the first entry from index 1 whose code equals the zip extension, ignoring case.
     * With no saved value or no match, the current selection stays.
     */
    private void setResidentialConfSpinnerSelection() {
        if (businessEntityAddress != null && businessEntityAddress.getEntityAddress() != null && businessEntityAddress.getEntityAddress().getZipExt() != null && residenceConfCache != null && residenceConfCache.size() > 0) {
            for (int i = 1; i < residenceConfCache.size(); i++) {
                if (residenceConfCache.get(i) != null && residenceConfCache.get(i).getEntryCode() != null && businessEntityAddress.getEntityAddress().getZipExt().equalsIgnoreCase(residenceConfCache.get(i).getEntryCode())) {
                    residentialConfSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Requests the country list asynchronously. The JSON body carries the stored language and
     * country preferences, so with LANG_CODE en and COUNTRY_CODE US it reads
     * {"intls":[{"locale":{"languageCode":"en","countryCode":"US"}}]}.
     */
    private void getCountry() {


        RetrieveCountryListListener retrieveListListener = new RetrieveCountryListListener() {
            @Override
            public void onRetrieveAllCountriesAsList(MizeResponse mizeResponse) {
                if (mizeResponse != null) {
                    if (mizeResponse != null && mizeResponse.getMeta() != null && mizeResponse.getMeta().getStatus() != null) {
                        // Only a SUCCESS status with items reaches updateCountry. The items are
                        // serialised so they can be parsed as Country[].
                        if (mizeResponse.getItems() != null && mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                            String itemList = new Gson().toJson(mizeResponse.getItems());
                            updateCountry(itemList);
                        }
                    }
                }
            }
        };

        StringBuilder uri = new StringBuilder();
        uri.append("{\"intls\":[{\"locale\":{\"languageCode\":\"");
        uri.append(CommonUtilities.getInstance().getPreference((AppCompatActivity) getActivity(), "LANG_CODE"));
        uri.append("\",\"countryCode\":\"");
        uri.append(CommonUtilities.getInstance().getPreference((AppCompatActivity) getActivity(), "COUNTRY_CODE"));
        uri.append("\"}}]}");
        Bundle intentBundle = new Bundle();
        intentBundle.putString("json", uri.toString());
        RetrieveCountries retrieveCountries = new RetrieveCountries(retrieveListListener);
        retrieveCountries.getListOfCountries((AppCompatActivity) getActivity(), intentBundle);

    }

    /**
     * Builds arrays one longer than the list, with a blank entry at 0. Three countries give length
     * 4, and spinner positions 1 to 3 map to them in list order.
     */
    private void updateCountry(String jsonCountry) {
        try {
            Country[] countryArray = new Gson().fromJson(jsonCountry, Country[].class);
            countryNames = new String[(countryArray.length) + 1];
            countryCodes = new String[(countryArray.length) + 1];
            countryNames[0] = "";
            countryCodes[0] = "";
            for (int i = 0; i < countryArray.length; i++) {
                countryNames[i + 1] = countryArray[i].getName();
                countryCodes[i + 1] = countryArray[i].getCode3();


            }
            setAdapterForCountrySpinner();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Rebuilds the country spinner and chooses its row. A saved code3 wins; otherwise a fetched
     * country name is matched and, on a match, the state spinner is rebuilt; otherwise the blank
     * row is chosen. For the tenant, IND is then forced and the spinner locked.
     */
    protected void setAdapterForCountrySpinner() {
        try {
            // Before the list arrives, a single blank entry keeps the adapter non-empty.
            if (countryNames == null || countryNames.length == 0) {
                countryNames = new String[1];
                countryNames[0] = "";
            }
            ArrayAdapter<String> adapterCountry = new ArrayAdapter<String>(((AppCompatActivity) (getActivity())), R.layout.custom_spinner_layout, countryNames);
            countrySpinner.setAdapter(adapterCountry);
            if (businessEntityAddress != null && businessEntityAddress.getEntityAddress() != null && businessEntityAddress.getEntityAddress().getCountry() != null && businessEntityAddress.getEntityAddress().getCountry().getCode3() != null) {
                if (countryCodes != null && countryCodes.length > 0) {
                    for (int i = 0; i < countryCodes.length; i++) {
                        // The saved code is compared with each code, ignoring case, including the
                        // blank one at index 0.
                        if (businessEntityAddress.getEntityAddress().getCountry().getCode3().equalsIgnoreCase(countryCodes[i])) {
                            countrySpinner.setSelection(i);
                            break;
                        }
                    }
                }
            } else if (countryNameFetched != null) {
                boolean countrySelected = false;
                for (int i = 0; i < countryNames.length; i++) {

                    if (countryNameFetched.equalsIgnoreCase(countryNames[i])) {
                        countrySpinner.setSelection(i);
                        countrySelected = true;
                        break;
                    }
                }
                if (countrySelected) {
                    setAdapterForStateSpinner();
                }
            } else {
                countrySpinner.setSelection(0);
            }

            // This runs after the selection above, so for the tenant the IND row replaces any
            // saved or fetched country whenever IND is in the list.
            if (checkBlueStar()) {
                if (countryCodes != null && countryCodes.length > 0) {
                    for (int i = 0; i < countryCodes.length; i++) {
                        if ("IND".equalsIgnoreCase(countryCodes[i])) {
                            countrySpinner.setSelection(i);
                            break;
                        }
                    }
                }

                countrySpinner.setEnabled(false);
                countrySpinner.setClickable(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the states of the country at the current spinner position. The body adds code3 to
     * the same locale block that getCountry sends. A non-SUCCESS answer resets the state spinner
     * to its blank entry.
     */
    private void getStates() {
        try {
            RetreiveStateListener retreiveStateListener = new RetreiveStateListener() {
                @Override
                public void onRetreiveListOfStates(MizeResponse mizeResponse) {
                    if (mizeResponse != null && mizeResponse.getMeta() != null && mizeResponse.getMeta().getStatus() != null) {
                        if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                            String itemList = new Gson().toJson(mizeResponse.getItems());
                            handleStateList(itemList);
                        } else {
                            stateCodes = null;
                            stateNames = null;
                            setAdapterForStateSpinner();
                        }
                    }
                }
            };

            StringBuilder uri = new StringBuilder();
            uri.append("{\"code3\":\"");
            uri.append(countryCodes[countrySpinner.getSelectedItemPosition()]);
            uri.append("\",\"intls\":[{\"locale\":{\"languageCode\":\"");
            uri.append(CommonUtilities.getInstance().getPreference((AppCompatActivity) getActivity(), "LANG_CODE"));
            uri.append("\",\"countryCode\":\"");
            uri.append(CommonUtilities.getInstance().getPreference((AppCompatActivity) getActivity(), "COUNTRY_CODE"));
            uri.append("\"}}]}");
            Bundle intentBundle = new Bundle();
            intentBundle.putString("json", uri.toString());

            RetrieveStates retrieveStates = new RetrieveStates(retreiveStateListener);
            retrieveStates.getListOfStates((AppCompatActivity) getActivity(), intentBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as updateCountry: names and codes go into arrays one longer than the list, with
     * a blank entry at 0, then the spinner is rebuilt.
     */
    private void handleStateList(String jsonState) {
        try {
            State[] countryArray = new Gson().fromJson(jsonState, State[].class);
            stateNames = new String[(countryArray.length) + 1];
            stateCodes = new String[(countryArray.length) + 1];
            stateNames[0] = "";
            stateCodes[0] = "";
            for (int i = 0; i < countryArray.length; i++) {
                stateNames[i + 1] = countryArray[i].getName();
                stateCodes[i + 1] = countryArray[i].getCode();
                if (checkBlueStar()) {
                    countryArray[i].getName().equalsIgnoreCase("Orissa");
                }

            }
            setAdapterForStateSpinner();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Rebuilds the state spinner, selecting by saved state code first. A fetched state name is
     * then matched and, on a match, overrides the code choice. A blank selected row is reset to
     * position 0.
     */
    protected void setAdapterForStateSpinner() {
        try {
            if (stateNames == null || stateNames.length == 0) {
                stateNames = new String[1];
                stateNames[0] = "";
            }
            ArrayAdapter<String> adapterState = new ArrayAdapter<>((AppCompatActivity) getActivity(), R.layout.custom_spinner_layout, stateNames);
            addressStateSpinner.setAdapter(adapterState);
            if (businessEntityAddress != null && businessEntityAddress.getEntityAddress() != null && businessEntityAddress.getEntityAddress().getState() != null && businessEntityAddress.getEntityAddress().getState().getCode() != null) {
                if (stateCodes != null && stateCodes.length > 0) {
                    for (int i = 0; i < stateCodes.length; i++) {
                        if (businessEntityAddress.getEntityAddress().getState().getCode().equalsIgnoreCase(stateCodes[i])) {
                            addressStateSpinner.setSelection(i);
                            break;
                        }
                    }
                }
            }

            if (stateNameNameFetched != null) {
                for (int i = 0; i < stateNames.length; i++) {
                    String stateName = stateNames[i];
                    // For the tenant with Google suggestions enabled, a list entry named Orissa is
                    // compared as Odisha, so a fetched Odisha selects that row.
                    if (appProperties.getClientProperties().getEnableGoogleAutoSuggest() && checkBlueStar()) {
                        if (stateNames[i] != null && stateNames[i].equalsIgnoreCase("Orissa")) {
                            stateName = "Odisha";
                        }
                    }
                    if (stateName != null && stateNameNameFetched.equalsIgnoreCase(stateName)) {
                        addressStateSpinner.setSelection(i);
                        break;
                    }
                }

            }

            if (addressStateSpinner != null && addressStateSpinner.getSelectedItem().equals("")) {
                addressStateSpinner.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation. OK returns position as DELETED_ADDRESS_POSITION with RESULT_OK and
     * finishes the host activity; Cancel only closes the dialog.
     */
    public void confirmDeleteDialog() {
        AlertDialog.Builder alertDialog1 = new AlertDialog.Builder((AppCompatActivity) getActivity());
        // Setting Dialog Title
        final String title = LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_LABEL_INFO, R.string.MSG_INFO);
        final String message = LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_MSG_CONFIRM_DELETE, R.string.MSG_CONFIRM_DELETE);
        final String ok = LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_LABEL_OK, R.string.MSG_OK);
        final String cancel = LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_LABEL_CANCEL, R.string.STRING_CANCEL);
        alertDialog1.setTitle(title);

        // Setting Dialog Message
        alertDialog1.setMessage(message);

        // Setting OK Button
        alertDialog1.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                Bundle myBundle = new Bundle();
                myBundle.putInt("DELETED_ADDRESS_POSITION", position);
                intent.putExtras(myBundle);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();

            }
        });

        // Setting Cancel Button
        alertDialog1.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message

        alertDialog1.show();
    }

    /**
     * Shows each message whose code is a key of validateMap under its mapped view, using the short
     * description. Severity 2 and 5 get their own colours, and other severities keep the view's
     * current colour.
     */
    private void displayServerSideValidation() {

        try {
            if (appMessagesList != null && appMessagesList.size() > 0 && (validateMap != null && validateMap.size() > 0)) {
                for (AppMessage tempAppMessage : appMessagesList) {
                    if (tempAppMessage != null && validateMap.containsKey(tempAppMessage.getCode())) {
                        TextView errorMessageView = validateMap.get(tempAppMessage.getCode());
                        if (errorMessageView != null && tempAppMessage.getShortDesc() != null) {
                            errorMessageView.setVisibility(View.VISIBLE);
                            errorMessageView.setText(tempAppMessage.getShortDesc());
                            if (tempAppMessage.getSeverity() == 2)
                            {
                                errorMessageView.setTextColor(Utils.getInstance().getColor((AppCompatActivity) getActivity(), R.color.cc_error_msg_color_severity_2));
                            } else if (tempAppMessage.getSeverity() == 5) {
                                errorMessageView.setTextColor(Utils.getInstance().getColor((AppCompatActivity) getActivity(), R.color.cc_error_msg_color));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each label uses the localised string with a resource fallback. The main button reads Save
     * when position is 0 or more, and Add otherwise.
     */
    private void displayLocaleLabels() {
        txtAddressType.setText(LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_LABEL_ADDRESS_TYPE, R.string.STRING_ADDRESS_TYPE));
        isPrimaryAddress.setText(LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_LABEL_IS_PRIMARY_ADDRESS, R.string.STRING_IS_PRIMARY_ADDRESS));
        txtAddressLine1.setText(LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_LABEL_ADDRESS_LINE_1, R.string.STRING_ADDRESS_LINE_1));
        txtAddressLine2.setText(LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_LABEL_ADDRESS_LINE_2, R.string.STRING_ADDRESS_LINE_2));
        txtAddressLine3.setText(LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_LABEL_ADDRESS_LINE_3, R.string.STRING_ADDRESS_LINE_3));
        txtAddressLine4.setText(LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_LABEL_ADDRESS_LINE_4, R.string.STRING_ADDRESS_LINE_4));
        txtAddressCity.setText(LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_LABEL_CITY, R.string.STRING_CITY));
        txtAddressZIPCode.setText(LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_LABEL_ZIP_CODE, R.string.STRING_ZIP_CODE));
        txtCountry.setText(LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_LABEL_COUNTRY, R.string.STRING_COUNTRY));
        txtAddressState.setText(LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_LABEL_STATE_PROVINCE, R.string.STRING_STATE_PROVINCE));
        txtAddressEMAIL.setText(LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_LABEL_EMAIl, R.string.STRING_EMAIL));
        txtAddPhone.setText(LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_LABEL_ADD_PHONE, R.string.STRING_ADD_PHONE));
        if (position >= 0) {
            btnAddAddress.setText(LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_LABEL_SAVE, R.string.STRING_SAVE));
        } else {
            btnAddAddress.setText(LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_LABEL_ADD, R.string.STRING_ADD));
        }

        errorAddressType.setText(LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.LOCALE_MSG_VALID_ADDRESS_TYPE, R.string.MSG_VALID_ADDRESS_TYPE_REQUIRED));
    }

    /**
     * True only when the branding config has a tenant code equal, ignoring case, to the one fixed
     * tenant code. A missing config or code gives false.
     */
    private boolean checkBlueStar() {
        String tenantCode = CXBranding.getInstance().getCxCloudConfigSource() != null ? (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null ? CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() : null) : null;
        if (tenantCode != null && tenantCode.equalsIgnoreCase("bluestar")) {
            return true;
        }
        return false;
    }

    /**
     * Opens the generic lookup screen for sectors. The search has two conditions: the entered text
     * CONTAINS search_text, and master_Name EQ BSSector. Both are serialised as JSON in the
     * bundle, with the lookup display settings.
     */
    private void searchSectorValue() {
        // Start with search expression
        SearchRequest sr = new SearchRequest();
        SearchRequestAttribute attribute = new SearchRequestAttribute();
        List<SearchRequestAttribute> listAttributes = new ArrayList<>();
        // from the entered sector text
        attribute.setName("search_text");
        attribute.setValue(addressSectorVal.getText().toString());
        attribute.setCondition("CONTAINS");
        listAttributes.add(attribute);

        attribute = new SearchRequestAttribute();
        attribute.setName("master_Name");
        attribute.setValue("BSSector");
        attribute.setCondition("EQ");
        listAttributes.add(attribute);

        sr.setAttributes(listAttributes);
        sr.setEntityName("BSSectorLookup");

        // sector lookup search screen
        Intent searchStationList = new Intent((AppCompatActivity) getActivity(), LookupSearchResultDisplayActivity.class);
        Bundle intentBundle = new Bundle();
        intentBundle.putString("type_of_search", "lookup_search");
        intentBundle.putString("search_request", new Gson().toJson(sr));
        intentBundle.putString("dbName", "registration.db");
        intentBundle.putString("json_name", CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "generic_search_display_keys.json"));
        intentBundle.putString("sb_img_font", this.getResources().getString(R.string.sb_registration));
        intentBundle.putString("sb_name", "Contact");
        searchStationList.putExtras(intentBundle);
        startActivityForResult(searchStationList, Constants.ACTIVITY_REQ_CODE_SECTOR);
    }

    /**
     * Only a RESULT_OK answer to the sector request is handled. The chosen row arrives as JSON
     * under item_selected.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == Constants.ACTIVITY_REQ_CODE_SECTOR) {
            if (resultCode == Activity.RESULT_OK) {
                String stationSelected = intent.getStringExtra("item_selected");
                HomeList selectedItem = new Gson().fromJson(stationSelected, HomeList.class);
                setSectorValue(selectedItem);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Takes the value of the entryIntl_Name attribute (the last one if there are several), or an
     * empty string when there is none, puts it in the sector field, and then copies the whole form
     * into the entity.
     */
    private void setSectorValue(HomeList selectedItem) {
        try {
            Attributes[] attrArray = selectedItem.getAttributes();
            String masterEntryIntl_Name = "";

            for (int i = 0; i < attrArray.length; i++) {
                String attrName = attrArray[i].getName();
                String attrValue = attrArray[i].getValue();
                switch (attrName) {
                    case "entryIntl_Name":
                        masterEntryIntl_Name = attrValue;
                        break;
                }
            }
            addressSectorVal.setText(masterEntryIntl_Name);

            assignValueToObj();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
