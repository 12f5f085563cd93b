/*
 * Shows the first page of customer create and edit: code, name, reference, title, sub-type, parent
 * entity type and number, a read-only JOIG label and an active checkbox, all bound to the
 * BusinessEntity held by CustomerNewActivity. setData copies the entity into the widgets, and
 * assignValueToObj copies the widgets back. assignValueToObj runs on pause, on the next-page
 * arrow, on every parent-type pick and before save, so the entity passed to saveCustomerDetails
 * carries the current edits. Spinner choices come from local catalogs, and the parent type comes
 * from a cross-reference service whose answer is cached for offline use. A lookup activity fills
 * the parent number field, and a flag stops onResume from overwriting that result.
 */
package com.selvimex.components.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.catalogs.CatalogAdapter;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.androidutils.catalogs.XrefCatalogAdapter;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.common.EditTextClearWatcher;
import com.selvimex.common.MZStyleUtils;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.businessentity.BusinessEntityIntl;
import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.common.EntityExtension;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.xref.EntityXRef;
import com.selvimex.domain.xref.EntityXRefCriteria;
import com.selvimex.domain.xref.EntityXRefResult;
import com.selvimex.entityxref.EntityXrefAsynchTask;
import com.selvimex.entityxref.EntityXrefListener;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.servicemanager.ServiceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import models.UserSessionInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CustomerSummaryFragment used for summary screen in Customer create and edit Screen.
 */

public class CustomerSummaryFragment extends Fragment {

    private EditText businessEntityNoVal;
    private EditText businessEntityNameVal;
    private EditText businessEntityRefVal;
    private EditText et_parent_entityNo;
    private Spinner spinner_parent_entityType, spinner_customer_title;
    /**
     * Clear buttons for the three text fields; initializeView wires each one to its field through
     * EditTextClearWatcher.
     */
    private TextView businessEntityNoCloseBtn;
    private TextView businessEntityRefCoseBtn;
    private TextView businessEntityNameValCloseBtn;
    private TextView rightArrowIcon;
    private TextView spinner_parent_entityType_icon;
    private TextView txt_parent_entity_search_icon;
    /**
     * Parent entity types from the cross-reference call or the offline cache.
     * setAdapterForParentTypeSpinnerValuesByXRef inserts a blank entry at index 0, so each index
     * matches a position of spinner_parent_entityType. The list stays null until one of those two
     * sources delivers it.
     */
    List<EntityXRefResult> entityXRefResultsList;
    private CheckBox isActive;
    private TextView txtJOIG;
    TextView txtJOIGVal;
    private TextView summaryHeaderPageNo;
    private TextView txtParentEntityTypeVal;
    private TextView txtParentEntityNoVal;
    TextView txt_title;

    TextView customerSummaryHeader;
    TextView txtBusinessEntityNo;
    TextView txtBusinessEntityName;
    TextView txtBusinessEntityRef;
    TextView txtParentEntityType;
    /**
     * Rows that setData shows only for the csmd tenant, replacing the read-only parent type and
     * number texts.
     */
    private LinearLayout ll_parentEntityNO;
    private LinearLayout ll_spinner_parent_entityType;

    TextView txt_sub_type_code, rqrd_sub_type_code_txt, spinner_sub_type_code_icon, sub_type_code_validation;
    TextView txt_extn1_code, txt_extn1_code_val;
    /**
     * Sub-type catalog entries after addEmptyValues. Positions of spinner_sub_type_code index
     * straight into this list, both in its listener and in assignValueToObj.
     */
    ArrayList<CatalogEntryCaches> subTypeCatalogEntryCachesList = null;
    /**
     * Title catalog entries in spinner order. The chosen entry code is stored as the middle
     * initial of the entity's first intl record.
     */
    private ArrayList<CatalogEntryCaches> titleCatalogEntryCacheList;
    /**
     * Rebuilt on every setJOIGValues call and used only to turn extn07Code into the name shown in
     * txtJOIGVal.
     */
    private ArrayList<CatalogEntryCaches> JOIGCatalogEntryCachesList;
    Spinner spinner_sub_type_code;
    TextView txtParentEntityNo, spinner_title_icon;
    /**
     * The extension and sub-type rows are made visible by enableFiledsBasedOnfeature when
     * isBlueStar is set.
     */
    LinearLayout ll_extn_extn1_code, ll_sub_type_code, ll_spinner_sub_type_code;
    private TextView be_name_validation, be_title_validation;
    /**
     * Session info whose business entity supplies fallback parent type and parent code when the
     * activity sets IS_USER_SESION_INFO_REQRD.
     */
    private UserSessionInfo userSessionInfo;

    private String[] parentEntityTypeEntryCodes;
    private String[] parentEntityTypeEntryNames;
    /**
     * The activity's entity, read in onCreateView and read again after save and on resume.
     * assignValueToObj writes form values into this object, and it is the object handed to
     * saveCustomerDetails.
     */
    private BusinessEntity businessEntity;

    /**
     * Set to false when the parent lookup starts and to true when the lookup returns RESULT_OK.
     * While it is true, onResume skips its refresh, so the picked parent name in
     * et_parent_entityNo is not replaced by setData. It stays true until the next lookup starts.
     */
    public boolean isOnactivityResultCalled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are bound first, because every later step in this method reads the fields that
        // initializeView sets.
        View rootView = inflater.inflate(R.layout.customer_summary_fragment, container, false);
        initializeView(rootView);
        setHasOptionsMenu(true);
        userSessionInfo = CommonUtilities.getInstance().getUserSessionInfo(CustomerNewActivity.getInstance());
        CustomerNewActivity.getInstance().addIcon.setVisibility(View.GONE);
        // The entity has to be fetched before setSubTypeCodeSpinnerValues, which uses its sub-type
        // code to preselect a spinner entry.
        businessEntity = CustomerNewActivity.getInstance().getBusinessEntity();
        setSubTypeCodeSpinnerValues();
        // The page label changes only when isContactInBEEdit is set. Edit mode with isBlueStar
        // uses the one_of_two string, and every other case uses one_of_three. onResume repeats the
        // same choice.
        if (CustomerNewActivity.getInstance().isContactInBEEdit) {
            if (CustomerNewActivity.getInstance().isBlueStar && CustomerNewActivity.getInstance().IS_IN_EDIT_MODE) {
                summaryHeaderPageNo.setText(CustomerNewActivity.getInstance().getResources().getString(R.string.one_of_two));
            } else {
                summaryHeaderPageNo.setText(CustomerNewActivity.getInstance().getResources().getString(R.string.one_of_three));
            }

        }

        rightArrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Form values are copied into the entity before moving on, so the next page works
                // with the current edits.
                assignValueToObj();
                // With a view pager the arrow advances exactly one page. Otherwise, a new
                // CustomerAddressListFragment replaces the content of customer_result through
                // NavigationHandler.
                if (CustomerNewActivity.getInstance().isViewPagerRequied
                        && CustomerNewActivity.getInstance().customer_view_pager != null && CustomerNewActivity.getInstance().customer_view_pager.getCurrentItem() >= 0) {
                    CustomerNewActivity.getInstance().customer_view_pager.setCurrentItem(CustomerNewActivity.getInstance().customer_view_pager.getCurrentItem() + 1);
                } else {
                    CustomerAddressListFragment customerAddressListFragment = new CustomerAddressListFragment();
                    NavigationHandler.getInstance().navigateToFragment(R.id.customer_result, getFragmentManager(),
                            getFragmentManager().beginTransaction(), customerAddressListFragment);
                }
            }
        });

        // setData fills the widgets from the entity and also starts the parent-type download. In
        // edit mode the code field is then locked by checkForEditMode.
        setData();
        if (CustomerNewActivity.getInstance().IS_IN_EDIT_MODE) {
            checkForEditMode();
        }
        // Every parent-type pick writes the selected type code back at once, which also refreshes
        // the validation labels.
        spinner_parent_entityType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                assignValueToObj();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The title spinner is built after setData, so its preselection reads the middle initial
        // of the entity as loaded here.
        setTitleSpinnerValues();
        setParentEntityNoLookUp();
        displayLocaleLabel(rootView);
        setJOIGValues();
        enableFiledsBasedOnfeature();
        // Title/value styling and a 5-pixel left padding are applied only in view pager mode;
        // other layouts keep the look they were inflated with.
        if (CustomerNewActivity.getInstance().isViewPagerRequied) {
            MZStyleUtils.loadTitleValueStyle(businessEntityNoVal, txtBusinessEntityNo, CustomerNewActivity.getInstance().typeFace, null);
            businessEntityNoVal.setPadding(5, 0, 0, 0);
            MZStyleUtils.loadTitleValueStyle(businessEntityNameVal, txtBusinessEntityName, CustomerNewActivity.getInstance().typeFace, null);
            businessEntityNameVal.setPadding(5, 0, 0, 0);
            MZStyleUtils.loadTitleValueStyle(businessEntityRefVal, txtBusinessEntityRef, CustomerNewActivity.getInstance().typeFace, null);
            businessEntityRefVal.setPadding(5, 0, 0, 0);
            MZStyleUtils.loadTitleValueStyle(txtParentEntityTypeVal, txtParentEntityType, CustomerNewActivity.getInstance().typeFace, null);
            txtParentEntityTypeVal.setPadding(5, 0, 0, 0);
            MZStyleUtils.loadTitleValueStyle(txtParentEntityNoVal, txtParentEntityNo, CustomerNewActivity.getInstance().typeFace, null);
            txtParentEntityNoVal.setPadding(5, 0, 0, 0);
            MZStyleUtils.loadTitleValueStyle(txt_extn1_code_val, txt_extn1_code, CustomerNewActivity.getInstance().typeFace, null);
            txt_extn1_code_val.setPadding(5, 0, 0, 0);
            MZStyleUtils.loadCatalogStyle(rqrd_sub_type_code_txt, txt_sub_type_code, spinner_sub_type_code_icon, CustomerNewActivity.getInstance().typeFace);
            MZStyleUtils.loadCatalogStyle(null, txt_title, spinner_title_icon, CustomerNewActivity.getInstance().typeFace);
            MZStyleUtils.loadTitleValueStyle(txtJOIGVal, txtJOIG, CustomerNewActivity.getInstance().typeFace, null);
            MZStyleUtils.loadCheckBoxStyle(isActive);
        }
        // For isBlueStar, an entity that already has an id gets a read-only name field.
        if(CustomerNewActivity.getInstance().isBlueStar && businessEntity!= null && businessEntity.getId() != null)
            setNonEditableBENameVal();

        // The arrow icons beside the two catalog spinners open the spinners' drop-downs by
        // simulating a click on them.
        spinner_title_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner_customer_title.performClick();
            }
        });
        spinner_sub_type_code_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner_sub_type_code.performClick();
            }
        });
        return rootView;
    }

    /**
     * Only makes the extension and sub-type rows visible when isBlueStar is set; nothing here
     * hides them otherwise.
     */
    private void enableFiledsBasedOnfeature() {
        if (CustomerNewActivity.getInstance().isBlueStar) {
            ll_extn_extn1_code.setVisibility(View.VISIBLE);
            ll_sub_type_code.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Tapping the search icon opens the parent entity lookup with the current field text and
     * parent type.
     */
    private void setParentEntityNoLookUp() {
        txt_parent_entity_search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchParentEntityLookup();
            }
        });
    }

    /**
     * Loads the CustomerTitle catalog, pads it with addEmptyValues and binds it to the title
     * spinner at the catalog's default position. It then moves the selection to the entry whose
     * code matches the middle initial of the entity's first intl record, ignoring case. Any
     * exception, such as one from an empty intl list, is printed and leaves the spinner as set so
     * far.
     */
    private void setTitleSpinnerValues() {
        try {
            titleCatalogEntryCacheList = new ArrayList<>();
            List<CatalogItem> catalogItemList = CatalogUtils.getInstance().getCatalogsFromDB("CustomerTitle", (AppCompatActivity) getActivity());
            if (catalogItemList != null && catalogItemList.size() != 0) {
                titleCatalogEntryCacheList.addAll(catalogItemList.get(0).getCatalogEntryCaches());
            }
            // The padded list replaces the field, so later positions for selection and for
            // assignValueToObj refer to the padded list.
            titleCatalogEntryCacheList = CatalogUtils.getInstance().addEmptyValues(titleCatalogEntryCacheList);

            CatalogAdapter catalogAdapter = new CatalogAdapter((AppCompatActivity) getActivity(), titleCatalogEntryCacheList);
            spinner_customer_title.setAdapter(catalogAdapter);
            spinner_customer_title.setSelection(CatalogUtils.getInstance().getDefaultCatalogPosition(titleCatalogEntryCacheList));

            if (businessEntity != null && businessEntity.getIntl() != null && businessEntity.getIntl().get(0).getMiddleInitial() != null &&
                    titleCatalogEntryCacheList != null && titleCatalogEntryCacheList.size() > 0) {
                // The scan starts at index 1, so index 0 is never matched. With no match, the
                // default position stays selected.
                for (int j = 1; j < titleCatalogEntryCacheList.size(); j++) {
                    if (titleCatalogEntryCacheList.get(j) != null && titleCatalogEntryCacheList.get(j).getEntryCode() != null &&
                            businessEntity.getIntl().get(0).getMiddleInitial().equalsIgnoreCase(titleCatalogEntryCacheList.get(j).getEntryCode())) {
                        spinner_customer_title.setSelection(j);
                        break;
                    }
                }
            }
        } catch (Exception localEX) {
            localEX.printStackTrace();
        }
    }

    /**
     * Opens LookupSearchResultDisplayActivity for BusinessEntityLookup. The search uses a
     * search_text CONTAINS condition on the text in et_parent_entityNo and a master_TypeCode IN
     * condition on the selected parent type. The request goes as JSON together with the lookup
     * layout JSON from assets and the registration.db name. The chosen row comes back through
     * onActivityResult under request code 10101.
     */
    private void searchParentEntityLookup() {
        SearchRequest searchRequest = new SearchRequest();
        List<SearchRequestAttribute> attributeList = new ArrayList<>();

        SearchRequestAttribute requestAttribute = new SearchRequestAttribute();
        requestAttribute.setName("search_text");
        requestAttribute.setValue(et_parent_entityNo.getText().toString());
        requestAttribute.setCondition("CONTAINS");
        attributeList.add(requestAttribute);

        SearchRequestAttribute requestAttribute1 = new SearchRequestAttribute();
        requestAttribute1.setName("master_TypeCode");
        // When entityXRefResultsList is loaded, the selected position indexes it directly;
        // otherwise the type code sent is the empty string. With the blank entry selected, the
        // type code sent is also the empty string.
        requestAttribute1.setValue(entityXRefResultsList != null
                ? entityXRefResultsList.get(spinner_parent_entityType.getSelectedItemPosition()).getCode() : "");
        requestAttribute1.setCondition("IN");
        attributeList.add(requestAttribute1);

        searchRequest.setAttributes(attributeList);
        searchRequest.setEntityName("BusinessEntityLookup");
        Intent intent = new Intent(CustomerNewActivity.getInstance(), LookupSearchResultDisplayActivity.class);
        Bundle extras = new Bundle();
        extras.putString("type_of_search", "lookup_search");
        extras.putString("dbName", "registration.db");
        extras.putString("search_request", new Gson().toJson(searchRequest));
        extras.putString("json_name", CommonUtilities.getInstance().getJsonFromLoaddedAssets(CustomerNewActivity.getInstance(),
                "customerParentEntityLookup.json"));
        extras.putString("sb_img_font", CustomerNewActivity.getInstance().getResources().getString(R.string.sb_inbox));
        extras.putString("sb_name", LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance().getResources().getString(R.string.LABEL_REGISTRATION), CustomerNewActivity.getInstance().getResources().getString(R.string.STRING_REGISTRATION)));
        intent.putExtras(extras);
        // Cleared before launch, so a cancelled lookup lets the next onResume refresh again.
        isOnactivityResultCalled = false;
        startActivityForResult(intent, 10101);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the parent lookup is handled, and the selected row arrives as
        // HomeList JSON under item_selected. The flag is set after the field is filled, so the
        // onResume that follows skips setData.
        if (requestCode == 10101 && resultCode == Activity.RESULT_OK) {
            HomeList listItem = new Gson().fromJson(data.getStringExtra("item_selected"), HomeList.class);
            setParentEntityValues(listItem);
            isOnactivityResultCalled = true;
        }
    }

    /**
     * Copies the value of the row's intl_Name attribute into the parent number field; other
     * attributes are ignored, and a null row changes nothing. The text reaches the parent code on
     * the next assignValueToObj.
     */
    private void setParentEntityValues(HomeList listItem) {
        if (listItem != null) {
            Attributes[] attributesArray = listItem.getAttributes();
            for (int i = 0; i < attributesArray.length; i++) {
                String strAttributeName = attributesArray[i].getName();
                String strAttributeValue = attributesArray[i].getValue();
                switch (strAttributeName) {

                    case "intl_Name":
                        et_parent_entityNo.setText(strAttributeValue);
                        break;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        assignValueToObj();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isOnactivityResultCalled) {
            showValidationMsgs();
            if (CustomerNewActivity.getInstance().isContactInBEEdit) {
                if (CustomerNewActivity.getInstance().isBlueStar && CustomerNewActivity.getInstance().IS_IN_EDIT_MODE) {
                    summaryHeaderPageNo.setText(CustomerNewActivity.getInstance().getResources().getString(R.string.one_of_two));
                } else {
                    summaryHeaderPageNo.setText(CustomerNewActivity.getInstance().getResources().getString(R.string.one_of_three));
                }
            }
            if (businessEntity != null) {
                businessEntity = CustomerNewActivity.getInstance().getBusinessEntity();
                setData();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isResumed()) {
            onPause();
        }
    }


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
     * Copies the form into the entity, then saves through the activity. With isBlueStar, the
     * activity's isDataValid check must pass first; otherwise the validation labels are shown and
     * nothing is saved. Without isBlueStar the save goes ahead unchecked. In both cases the
     * listener reads the saved entity back from the activity and redraws the form.
     */
    public void saveData() {
        assignValueToObj();
        if (CustomerNewActivity.getInstance().isBlueStar) {
            if (CustomerNewActivity.getInstance().isDataValid()) {
                CustomerChangeListener customerChangeListener = new CustomerChangeListener() {
                    @Override
                    public void onBusinessEntityTaskCompleted() {
                        businessEntity = CustomerNewActivity.getInstance().getBusinessEntity();
                        setData();
                    }

                };
                CustomerNewActivity.getInstance().saveCustomerDetails(businessEntity, customerChangeListener);
            } else {
                showValidationMsgs();
            }
        } else {
            CustomerChangeListener customerChangeListener = new CustomerChangeListener() {
                @Override
                public void onBusinessEntityTaskCompleted() {
                    businessEntity = CustomerNewActivity.getInstance().getBusinessEntity();
                    setData();
                }

            };
            CustomerNewActivity.getInstance().saveCustomerDetails(businessEntity, customerChangeListener);
        }
    }


    /**
     * Reads the activity's localErrorList and handles three keys: BE_TITLE, BE_NAME and
     * BE_SUBTYPE. For each key present, the label shows the message's short text in the color
     * mapped to its severity. When a key is absent, its label is hidden. A present key with a null
     * message or short text shows the label with its old text, and a null map leaves all three
     * labels unchanged.
     */
    private void showValidationMsgs() {
        HashMap<String, AppMessage> appMessages = CustomerNewActivity.getInstance().localErrorList;

        if (appMessages != null) {
            if (appMessages.containsKey("BE_TITLE")) {
                AppMessage appMessage = appMessages.get("BE_TITLE");
                be_title_validation.setVisibility(View.VISIBLE);
                if (appMessage != null && appMessage.getShortDesc() != null) {
                    String color = MZStyleUtils.componentStyle.getErrorSeverityColor().get(String.valueOf(appMessage.getSeverity()));
                    be_title_validation.setText(appMessage.getShortDesc());
                    be_title_validation.setTextColor(Color.parseColor(color));
                }
            } else {
                be_title_validation.setVisibility(View.GONE);
            }
            if (appMessages.containsKey("BE_NAME")) {
                AppMessage appMessage = appMessages.get("BE_NAME");
                be_name_validation.setVisibility(View.VISIBLE);
                if (appMessage != null && appMessage.getShortDesc() != null) {
                    String color = MZStyleUtils.componentStyle.getErrorSeverityColor().get(String.valueOf(appMessage.getSeverity()));
                    be_name_validation.setText(appMessage.getShortDesc());
                    be_name_validation.setTextColor(Color.parseColor(color));

                }
            } else {
                be_name_validation.setVisibility(View.GONE);
            }
            if (appMessages.containsKey("BE_SUBTYPE")) {
                AppMessage appMessage = appMessages.get("BE_SUBTYPE");
                sub_type_code_validation.setVisibility(View.VISIBLE);
                if (appMessage != null && appMessage.getShortDesc() != null) {
                    String color = MZStyleUtils.componentStyle.getErrorSeverityColor().get(String.valueOf(appMessage.getSeverity()));
                    sub_type_code_validation.setText(appMessage.getShortDesc());
                    sub_type_code_validation.setTextColor(Color.parseColor(color));
                }
            } else {
                sub_type_code_validation.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Binds every view field and gives the icon text views the activity's typeface. Each of the
     * three text fields gets its clear button through EditTextClearWatcher.
     */
    private void initializeView(View rootView) {
        summaryHeaderPageNo = (TextView) rootView.findViewById(R.id.summaryHeaderPageNo);
        rightArrowIcon = (TextView) rootView.findViewById(R.id.summaryRightArrowIcon);
        rightArrowIcon.setTypeface(CustomerNewActivity.getInstance().typeFace);
        businessEntityNoVal = (EditText) rootView.findViewById(R.id.businessEntityNoVal);
        ll_spinner_parent_entityType = (LinearLayout) rootView.findViewById(R.id.ll_spinner_parent_entityType);
        ll_parentEntityNO = (LinearLayout) rootView.findViewById(R.id.ll_parententityNO);
        businessEntityNameVal = (EditText) rootView.findViewById(R.id.businessEntityNameVal);
        businessEntityRefVal = (EditText) rootView.findViewById(R.id.businessEntityRefVal);
        et_parent_entityNo = (EditText) rootView.findViewById(R.id.et_parent_entityNo);
        spinner_parent_entityType = (Spinner) rootView.findViewById(R.id.spinner_parent_entityType);
        spinner_customer_title = (Spinner) rootView.findViewById(R.id.spinner_title);
        businessEntityNoCloseBtn = (TextView) rootView.findViewById(R.id.businessEntityNoCloseBtn);
        businessEntityNoCloseBtn.setTypeface(CustomerNewActivity.getInstance().typeFace);
        businessEntityNameValCloseBtn = (TextView) rootView.findViewById(R.id.businessEntityNameValCloseBtn);
        businessEntityNameValCloseBtn.setTypeface(CustomerNewActivity.getInstance().typeFace);
        businessEntityRefCoseBtn = (TextView) rootView.findViewById(R.id.businessEntityRefCoseBtn);
        businessEntityRefCoseBtn.setTypeface(CustomerNewActivity.getInstance().typeFace);
        txtParentEntityTypeVal = (TextView) rootView.findViewById(R.id.txtParentEntityTypeVal);
        txtParentEntityNoVal = (TextView) rootView.findViewById(R.id.txtParentEntityNoVal);
        spinner_parent_entityType_icon = (TextView) rootView.findViewById(R.id.spinner_parent_entityType_icon);
        spinner_parent_entityType_icon.setTypeface(CustomerNewActivity.getInstance().typeFace);
        txt_parent_entity_search_icon = (TextView) rootView.findViewById(R.id.txt_parent_entity_search_icon);
        txt_parent_entity_search_icon.setTypeface(CustomerNewActivity.getInstance().typeFace);
        isActive = (CheckBox) rootView.findViewById(R.id.isActive);
        txtJOIGVal = (TextView) rootView.findViewById(R.id.txtJOIGVal);
        txtJOIG = (TextView) rootView.findViewById(R.id.txtJOIG);
        customerSummaryHeader = (TextView) rootView.findViewById(R.id.customerSummaryHeader);
        txtBusinessEntityNo = (TextView) rootView.findViewById(R.id.txtBusinessEntityNo);
        txtBusinessEntityName = (TextView) rootView.findViewById(R.id.txtBusinessEntityName);
        txtBusinessEntityRef = (TextView) rootView.findViewById(R.id.txtBusinessEntityRef);
        txtParentEntityType = (TextView) rootView.findViewById(R.id.txtParentEntityType);
        txtParentEntityNo = (TextView) rootView.findViewById(R.id.txtParentEntityNo);
        txt_title = (TextView) rootView.findViewById(R.id.txt_title);
        be_name_validation = (TextView) rootView.findViewById(R.id.be_name_validation);
        be_title_validation = (TextView) rootView.findViewById(R.id.be_title_validation);
        ll_extn_extn1_code = (LinearLayout) rootView.findViewById(R.id.ll_extn_extn1_code);
        ll_sub_type_code = (LinearLayout) rootView.findViewById(R.id.ll_sub_type_code);
        ll_spinner_sub_type_code = (LinearLayout) rootView.findViewById(R.id.ll_spinner_sub_type_code);
        txt_extn1_code = (TextView) rootView.findViewById(R.id.txt_extn1_code);
        txt_extn1_code_val = (TextView) rootView.findViewById(R.id.txt_extn1_code_val);
        txt_sub_type_code = (TextView) rootView.findViewById(R.id.txt_sub_type_code);
        rqrd_sub_type_code_txt = (TextView) rootView.findViewById(R.id.rqrd_sub_type_code_txt);
        sub_type_code_validation = (TextView) rootView.findViewById(R.id.sub_type_code_validation);
        spinner_sub_type_code_icon = (TextView) rootView.findViewById(R.id.spinner_sub_type_code_icon);
        spinner_title_icon = (TextView) rootView.findViewById(R.id.spinner_title_icon);
        spinner_sub_type_code_icon.setTypeface(CustomerNewActivity.getInstance().typeFace);
        spinner_sub_type_code = (Spinner) rootView.findViewById(R.id.spinner_sub_type_code);
        spinner_title_icon.setTypeface(CustomerNewActivity.getInstance().typeFace);
        EditTextClearWatcher.getInstance().clearEditTextWithButton(businessEntityNoVal, businessEntityNoCloseBtn, CustomerNewActivity.getInstance().typeFace);
        EditTextClearWatcher.getInstance().clearEditTextWithButton(businessEntityNameVal, businessEntityNameValCloseBtn, CustomerNewActivity.getInstance().typeFace);
        EditTextClearWatcher.getInstance().clearEditTextWithButton(businessEntityRefVal, businessEntityRefCoseBtn, CustomerNewActivity.getInstance().typeFace);
    }


    /**
     * Fills the widgets from the entity. Fields whose source value is null keep their current
     * content, and every error is caught and printed.
     */
    public void setData() {
        try {
            // For the csmd tenant, the parent type spinner and the editable parent number row
            // replace the read-only parent type and number texts.
            if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null
                    && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd")) {
                ll_spinner_parent_entityType.setVisibility(View.VISIBLE);
                txtParentEntityType.setVisibility(View.VISIBLE);
                txtParentEntityTypeVal.setVisibility(View.GONE);
                txtParentEntityNoVal.setVisibility(View.GONE);
                ll_parentEntityNO.setVisibility(View.VISIBLE);
            }
            // The download runs on every call, so each refresh rebuilds the parent type spinner.
            downloadParentTypeValuesByXRef();
            if (businessEntity != null) {
                if (businessEntity.getCode() != null) {
                    businessEntityNoVal.setText(businessEntity.getCode());
                    // Once a new customer has been saved, its code field is disabled, greyed and
                    // loses its clear button.
                    if (CustomerNewActivity.getInstance().IS_IN_NEW_MODE && CustomerNewActivity.getInstance().isSaveSuccess) {
                        businessEntityNoVal.setEnabled(false);
                        businessEntityNoVal.setTextColor(Utils.getInstance().getColor(CustomerNewActivity.getInstance(), R.color.new_text_disabled_color));
                        businessEntityNoCloseBtn.setVisibility(View.GONE);
                    }
                }
                if (businessEntity.getBusinessEntityReference() != null) {
                    businessEntityRefVal.setText(businessEntity.getBusinessEntityReference());
                }
                // Only the first intl record supplies the name.
                if (businessEntity.getIntl() != null && businessEntity.getIntl().size() != 0 && businessEntity.getIntl().get(0).getName() != null) {
                    businessEntityNameVal.setText(businessEntity.getIntl().get(0).getName());
                }
                if (businessEntity.getExtension() != null && businessEntity.getExtension().getExtn10Code() != null) {
                    txt_extn1_code_val.setText(businessEntity.getExtension().getExtn10Code());
                }
                // Without isBlueStar, the parent type comes from the entity's parent. If that is
                // missing and IS_USER_SESION_INFO_REQRD is set, it comes from the session entity.
                // It is shown by its UserOrganizationType catalog name, or as the raw code when
                // the catalog returns no name.
                if (!CustomerNewActivity.getInstance().isBlueStar) {
                    String parentTypeCode = null;
                    if (businessEntity.getParentBE() != null && businessEntity.getParentBE().getTypeCode() != null) {
                        parentTypeCode = businessEntity.getParentBE().getTypeCode();
                    } else if (CustomerNewActivity.getInstance().IS_USER_SESION_INFO_REQRD && userSessionInfo != null && userSessionInfo.getBusinessEntity() != null) {
                        parentTypeCode = userSessionInfo.getBusinessEntity().getTypeCode();
                    }
                    if (parentTypeCode != null && CatalogUtils.getInstance() != null) {
                        String parentTypeValue = CatalogUtils.getInstance().getNameFromCatalog(CustomerNewActivity.getInstance(), "UserOrganizationType", parentTypeCode);
                        if (parentTypeValue != null) {
                            txtParentEntityTypeVal.setText(parentTypeValue);
                        } else {
                            txtParentEntityTypeVal.setText(parentTypeCode);
                        }
                    }
                } else {
                    // With isBlueStar, only the entity's own parent is shown, and a blank type
                    // code is skipped.
                    if (businessEntity != null && businessEntity.getParentBE() != null && businessEntity.getParentBE().getTypeCode() != null &&
                            !businessEntity.getParentBE().getTypeCode().trim().isEmpty()) {
                        txtParentEntityTypeVal.setText(CatalogUtils.getInstance().getNameFromCatalog((AppCompatActivity) getActivity(), "UserOrganizationType",
                                businessEntity.getParentBE().getTypeCode()));
                    }
                    if (businessEntity != null && businessEntity.getParentBE() != null && businessEntity.getParentBE().getCode() != null) {
                        txtParentEntityNoVal.setText(businessEntity.getParentBE().getCode());
                    }
                }

                // The parent number follows the same order: the entity's parent code first, then
                // the session entity's code.
                if (!CustomerNewActivity.getInstance().isBlueStar) {
                    if (businessEntity.getParentBE() != null && businessEntity.getParentBE().getCode() != null) {
                        et_parent_entityNo.setText(businessEntity.getParentBE().getCode());
                    }
                    if (businessEntity.getParentBE() != null && businessEntity.getParentBE().getCode() != null) {
                        txtParentEntityNoVal.setText(businessEntity.getParentBE().getCode());
                        et_parent_entityNo.setText(businessEntity.getParentBE().getCode());
                    } else if (CustomerNewActivity.getInstance().IS_USER_SESION_INFO_REQRD && userSessionInfo != null && userSessionInfo.getBusinessEntity() != null) {
                        txtParentEntityNoVal.setText(userSessionInfo.getBusinessEntity().getCode());
                        et_parent_entityNo.setText(userSessionInfo.getBusinessEntity().getCode());
                    }
                }

                // A value of Y in any case checks the box, any other value clears it, and null
                // leaves it as it was.
                if (businessEntity.getIsActive() != null) {
                    if (businessEntity.getIsActive().equalsIgnoreCase("Y")) {
                        isActive.setChecked(true);
                    } else {
                        isActive.setChecked(false);
                    }
                }
            }
        } catch (Exception localEX) {
            localEX.printStackTrace();
        }

    }

    private int getParentTypePos(String aParentEntityType) {
        for (int i = 0; i < parentEntityTypeEntryCodes.length; i++) {
            if (parentEntityTypeEntryCodes[i].equalsIgnoreCase(aParentEntityType)) {
                return i;
            }
        }
        return 1;
    }

    private int getParentTypePosByXref(String aParentEntityType) {
        for (int i = 0; i < entityXRefResultsList.size(); i++) {
            if (entityXRefResultsList.get(i).getCode().equalsIgnoreCase(aParentEntityType)) {
                return i;
            }
        }
        return 1;
    }

    /**
     * Copies the form back into the entity, after first refreshing the validation labels. A
     * missing or empty intl list and a missing parent are created first, so the later get(0) and
     * getParentBE calls have a target. With no entity nothing is written, and an exception is
     * printed and stops the copy where it happened.
     */
    private void assignValueToObj() {
        showValidationMsgs();
        try {
            if (businessEntity != null) {
                if (businessEntity.getIntl() == null) {
                    businessEntity.setIntl(new ArrayList<BusinessEntityIntl>());
                }
                if (businessEntity.getIntl().size() == 0) {
                    BusinessEntityIntl businessEntityIntl = new BusinessEntityIntl();
                    businessEntity.getIntl().add(businessEntityIntl);
                }
                if (businessEntity.getParentBE() == null) {
                    businessEntity.setParentBE(new BusinessEntity());
                }
                // Position 0 is the blank entry. At position 0 the type falls back to the session
                // entity's type when IS_USER_SESION_INFO_REQRD is set; with neither source, the
                // previous type code is kept. For example, with list [blank, A, B] and position 2,
                // B is stored.
                if (!CustomerNewActivity.getInstance().isBlueStar) {
                    if (entityXRefResultsList != null && spinner_parent_entityType.getSelectedItemPosition() != 0) {
                        businessEntity.getParentBE().setTypeCode(entityXRefResultsList.get(spinner_parent_entityType.getSelectedItemPosition()).getCode());
                    } else if (CustomerNewActivity.getInstance().IS_USER_SESION_INFO_REQRD && userSessionInfo != null
                            && userSessionInfo.getBusinessEntity() != null && userSessionInfo.getBusinessEntity().getTypeCode() != null) {
                        businessEntity.getParentBE().setTypeCode(userSessionInfo.getBusinessEntity().getTypeCode());
                    }
                    // The parent number field's text is written even when it is empty.
                    if (et_parent_entityNo.getText() != null) {
                        businessEntity.getParentBE().setCode(et_parent_entityNo.getText().toString());
                    } else if (CustomerNewActivity.getInstance().IS_USER_SESION_INFO_REQRD && userSessionInfo != null
                            && userSessionInfo.getBusinessEntity() != null && userSessionInfo.getBusinessEntity().getCode() != null) {
                        businessEntity.getParentBE().setCode(userSessionInfo.getBusinessEntity().getCode());
                    }
                }
                // Sub-type and title are written only for isBlueStar, and only when the selected
                // catalog entry has a code.
                if (CustomerNewActivity.getInstance().isBlueStar) {
                    if (spinner_sub_type_code.getSelectedItemPosition() >= 0 && subTypeCatalogEntryCachesList != null && subTypeCatalogEntryCachesList.size() > 0 &&
                            subTypeCatalogEntryCachesList.get(spinner_sub_type_code.getSelectedItemPosition()) != null &&
                            subTypeCatalogEntryCachesList.get(spinner_sub_type_code.getSelectedItemPosition()).getEntryCode() != null) {
                        businessEntity.setSubTypeCode(subTypeCatalogEntryCachesList.get(spinner_sub_type_code.getSelectedItemPosition()).getEntryCode());
                    }
                    if (spinner_customer_title.getSelectedItemPosition() >= 0 && titleCatalogEntryCacheList != null && titleCatalogEntryCacheList.size() > 0 &&
                            titleCatalogEntryCacheList.get(spinner_customer_title.getSelectedItemPosition()) != null && titleCatalogEntryCacheList.get(spinner_customer_title.getSelectedItemPosition()).getEntryCode() != null) {
                        // The title is kept in the first intl record's middle initial, the same
                        // field setTitleSpinnerValues matches against.
                        businessEntity.getIntl().get(0).setMiddleInitial(titleCatalogEntryCacheList.get(spinner_customer_title.getSelectedItemPosition()).getEntryCode());
                    }
                }
                // Code, reference and name are overwritten with the field text, and the checkbox
                // is stored as Y or N.
                if (businessEntityNoVal.getText() != null) {
                    businessEntity.setCode(businessEntityNoVal.getText().toString());
                }
                if (businessEntityRefVal.getText() != null) {
                    businessEntity.setBusinessEntityReference(businessEntityRefVal.getText().toString());
                }
                if (businessEntityNameVal.getText() != null) {
                    businessEntity.getIntl().get(0).setName(businessEntityNameVal.getText().toString());
                }

                if (isActive.isChecked()) {
                    businessEntity.setIsActive("Y");
                } else {
                    businessEntity.setIsActive("N");
                }
            }
        } catch (Exception localEX) {
            localEX.printStackTrace();
        }
    }

    /**
     * Set the parentEntityType spinner values
     */
    private void setParentEntityTypeSpinnerValues() {
        List<CatalogItem> catalogItemList = null;
        try {
            catalogItemList = LocalizationHelper.getInstance().datasource.getCatalogs(CustomerNewActivity.getInstance(), "UserOrganizationType");
            List<CatalogEntryCaches> mapCategories = null;

            if (catalogItemList != null && catalogItemList.size() != 0) {
                mapCategories = catalogItemList.get(0).getCatalogEntryCaches();
            }
            parentEntityTypeEntryCodes = new String[mapCategories.size() + 1];
            parentEntityTypeEntryNames = new String[mapCategories.size() + 1];

            parentEntityTypeEntryCodes[0] = "";
            parentEntityTypeEntryNames[0] = "";
            int selectedItem = -1;

            for (int i = 0; i < mapCategories.size(); i++) {
                parentEntityTypeEntryCodes[i + 1] = mapCategories.get(i).getEntryCode();
                parentEntityTypeEntryNames[i + 1] = mapCategories.get(i).getEntryName();
                if (CustomerNewActivity.getInstance().IS_USER_SESION_INFO_REQRD && userSessionInfo != null
                        && userSessionInfo.getBusinessEntity() != null && userSessionInfo.getBusinessEntity().getTypeCode().equalsIgnoreCase(mapCategories.get(i).getEntryCode())) {
                    selectedItem = i + 1;
                }

                if (businessEntity != null && businessEntity.getParentBE() != null && businessEntity.getParentBE().getTypeCode() != null &&
                        businessEntity.getParentBE().getTypeCode().equalsIgnoreCase(mapCategories.get(i).getEntryCode())) {
                    selectedItem = i + 1;
                }
            }
            setAdapterForparentEntityTypeSpinner(selectedItem);
        } catch (Exception localEX) {
            localEX.printStackTrace();
        }
    }

    /**
     * Loads the CustomerSubType catalog, pads it and binds it to the spinner. Like the title
     * spinner, it preselects the entry from index 1 on whose code matches the entity's sub-type
     * code. Its listener then keeps extn07Code and the JOIG label in step with the chosen
     * sub-type.
     */
    private void setSubTypeCodeSpinnerValues() {
        try {
            subTypeCatalogEntryCachesList = new ArrayList<>();
            List<CatalogItem> catalogItemList = CatalogUtils.getInstance().getCatalogsFromDB("CustomerSubType", CustomerNewActivity.getInstance());
            if (catalogItemList != null && catalogItemList.size() != 0) {
                subTypeCatalogEntryCachesList.addAll(catalogItemList.get(0).getCatalogEntryCaches());
            }
            subTypeCatalogEntryCachesList = CatalogUtils.getInstance().addEmptyValues(subTypeCatalogEntryCachesList);
            CatalogAdapter catalogAdapter = new CatalogAdapter(CustomerNewActivity.getInstance(), subTypeCatalogEntryCachesList);
            spinner_sub_type_code.setAdapter(catalogAdapter);
            spinner_sub_type_code.setSelection(CatalogUtils.getInstance().getDefaultCatalogPosition(subTypeCatalogEntryCachesList));

            if (businessEntity != null && businessEntity.getSubTypeCode() != null && subTypeCatalogEntryCachesList != null && subTypeCatalogEntryCachesList.size() > 0) {
                for (int j = 1; j < subTypeCatalogEntryCachesList.size(); j++) {
                    if (subTypeCatalogEntryCachesList.get(j) != null && subTypeCatalogEntryCachesList.get(j).getEntryCode() != null &&
                            businessEntity.getSubTypeCode().equalsIgnoreCase(subTypeCatalogEntryCachesList.get(j).getEntryCode())) {
                        spinner_sub_type_code.setSelection(j);
                        break;
                    }
                }
            }

            spinner_sub_type_code.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Residential sets extn07Code to 0 and Commercial sets it to 1, compared
                    // without case; any other code leaves it unchanged. For example, choosing
                    // Commercial stores 1, and setJOIGValues then shows the JOIG entry whose code
                    // is 1.
                    if (businessEntity != null) {
                        if (businessEntity.getExtension() == null) {
                            businessEntity.setExtension(new EntityExtension());
                        }
                        if (subTypeCatalogEntryCachesList.get(pos).getEntryCode().equalsIgnoreCase("Residential")) {
                            businessEntity.getExtension().setExtn07Code("0");
                        } else if (subTypeCatalogEntryCachesList.get(pos).getEntryCode().equalsIgnoreCase("Commercial")) {
                            businessEntity.getExtension().setExtn07Code("1");
                        }
                    }
                    setJOIGValues();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception localEX) {
            localEX.printStackTrace();
        }
    }

    /**
     * Shows a JOIGClassification entry name in txtJOIGVal. The catalog's default entry is shown
     * first, then replaced by the entry from index 1 on whose code matches extn07Code, ignoring
     * case. Without an entity, an extension or an extn07Code, the default name stays.
     */
    private void setJOIGValues() {
        try {
            JOIGCatalogEntryCachesList = new ArrayList<>();
            List<CatalogItem> JOIGcatalogItemList = CatalogUtils.getInstance().getCatalogsFromDB("JOIGClassification", CustomerNewActivity.getInstance());
            if (JOIGcatalogItemList != null && JOIGcatalogItemList.size() != 0) {
                JOIGCatalogEntryCachesList.addAll(JOIGcatalogItemList.get(0).getCatalogEntryCaches());
            }
            JOIGCatalogEntryCachesList = CatalogUtils.getInstance().addEmptyValues(JOIGCatalogEntryCachesList);
            CatalogAdapter JOIGCatalogAdapter = new CatalogAdapter(CustomerNewActivity.getInstance(), JOIGCatalogEntryCachesList);
            txtJOIGVal.setText(JOIGCatalogEntryCachesList.get(CatalogUtils.getInstance().getDefaultCatalogPosition(JOIGCatalogEntryCachesList)).getEntryName());
            if (businessEntity != null && businessEntity.getExtension() != null && businessEntity.getExtension().getExtn07Code() != null &&
                    JOIGCatalogEntryCachesList != null && JOIGCatalogEntryCachesList.size() > 0) {
                for (int j = 1; j < JOIGCatalogEntryCachesList.size(); j++) {
                    if (JOIGCatalogEntryCachesList.get(j) != null && JOIGCatalogEntryCachesList.get(j).getEntryCode() != null &&
                            businessEntity.getExtension().getExtn07Code().equalsIgnoreCase(JOIGCatalogEntryCachesList.get(j).getEntryCode())) {
                        txtJOIGVal.setText(JOIGCatalogEntryCachesList.get(j).getEntryName());
                        break;
                    }
                }
            }
        } catch (Exception localEX) {
            localEX.printStackTrace();
        }
    }

    private void setAdapterForparentEntityTypeSpinner(int aItemSelected) {

        if (parentEntityTypeEntryNames == null || parentEntityTypeEntryNames.length == 0) {
            parentEntityTypeEntryNames = new String[1];
            parentEntityTypeEntryNames[0] = "";
        }
        ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_layout, parentEntityTypeEntryNames);
        spinner_parent_entityType.setAdapter(aa);
        if (aItemSelected > -1) {
            spinner_parent_entityType.setSelection(aItemSelected);
        }

    }

    /**
     * Disable edit text field in case of edit mode
     */
    private void checkForEditMode() {
        businessEntityNoVal.setEnabled(false);
        // The text is greyed as well, so the locked state is visible.
        businessEntityNoVal.setTextColor(Utils.getInstance().getColor(CustomerNewActivity.getInstance(), R.color.new_text_disabled_color));
    }

    /**
     * Disables the name field, gives it a grey filled border and hides its clear button.
     */
    private void setNonEditableBENameVal() {
        businessEntityNameVal.setEnabled(false);
        businessEntityNameVal.setBackgroundDrawable(((AppCompatActivity) getActivity()).getResources().getDrawable(R.drawable.grey_border_lightgrey_filled));
        businessEntityNameValCloseBtn.setVisibility(View.GONE);
    }

    /**
     * Display the Locale labels
     */
    private void displayLocaleLabel(View rootView) {
        // Each label is resolved by LocalizationHelper from a pair of string resources.
        // IS_BUSINESS_ENTITY picks business entity wording over customer wording for the code and
        // name labels.
        customerSummaryHeader.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(), R.string.LOCALE_LABEL_SUMMARY, R.string.STRING_CUSTOMER_SUMMARY));
        if (CustomerNewActivity.getInstance().IS_BUSINESS_ENTITY) {
            txtBusinessEntityNo.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(), R.string.locale_business_entity_code, R.string.business_entity_code));
            txtBusinessEntityName.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(), R.string.locale_business_entity_name, R.string.business_entity_name));
        } else {
            txtBusinessEntityNo.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(), R.string.customer_no_loc_label, R.string.customer_no_label));
            txtBusinessEntityName.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(), R.string.customer_name_loc_label, R.string.customer_name_label));
        }
        txtParentEntityType.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(), R.string.LOCALE_LABEL_PARENT_ENTITY_TYPE, R.string.STRING_PARENT_ENTITY_TYPE));
        txtParentEntityNo.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(), R.string.LOCALE_LABEL_PARENT_ENTITY_NO, R.string.STRING_PARENT_ENTITY_REF));
        isActive.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(), R.string.LOCALE_LABEL_IS_ACTIVE, R.string.STRING_IS_ACTIVE));

    }

    /**
     * Gets the parent types from one of two sources, chosen by connectivity. Online,
     * EntityXrefAsynchTask posts the request from getPostDataForParentEntTypeXref to the
     * RETRIEVE_XREF URL read from android_utils_services. Offline, the JSON stored under
     * ParentEntityTypeSpinnerValues is used. Both paths end in
     * setAdapterForParentTypeSpinnerValuesByXRef. Offline with nothing stored, the spinner is left
     * as it was.
     */
    private void downloadParentTypeValuesByXRef() {
        EntityXrefListener entityXrefListener = new EntityXrefListener() {
            @Override
            public void onEntityXrefCompleted(MizeResponse mizeResponse) {
                // The response callback only stores the offline cache; the list callback drives
                // the spinner.
                if (mizeResponse != null) {
                    cacheTypeSpinnerValues(mizeResponse);
                }
            }

            @Override
            public void onEntityXrefCompleted(List<EntityXRefResult> entityXRefResults) {
                entityXRefResultsList = entityXRefResults;
                setAdapterForParentTypeSpinnerValuesByXRef();
            }
        };

        ConnectionManager connectionManager = ConnectionManager.getInstance();
        if (connectionManager.isInternetAvailable((AppCompatActivity) getActivity())) {
            EntityXrefAsynchTask entityXrefAsynchTask = new EntityXrefAsynchTask(entityXrefListener);
            Bundle postdataBundle = new Bundle();
            EntityXRef postData = getPostDataForParentEntTypeXref();
            if (postData != null) {
                postdataBundle.putString("entityXRef", new Gson().toJson(postData));
                Properties serviceUrlProp = new Properties();
                try {
                    serviceUrlProp.load(ServiceManager.getInstance().loadPropertiesFile((AppCompatActivity) getActivity(), "android_utils_services"));
                    // When the property is missing, the bundle goes out without a service_url
                    // entry. A failed properties read is printed and ends the same way.
                    if (serviceUrlProp.get("RETRIEVE_XREF") != null) {
                        postdataBundle.putString("service_url", serviceUrlProp.get("RETRIEVE_XREF").toString());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // For the bluestar client, an extra true argument is passed to the task.
                if (Utils.getInstance().isAClient("bluestar")) {
                    entityXrefAsynchTask.processEntityXrefRequest((AppCompatActivity) getActivity(), postdataBundle, true);
                } else {
                    entityXrefAsynchTask.processEntityXrefRequest((AppCompatActivity) getActivity(), postdataBundle);
                }
            }
        } else {
            OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
            String parentEntityTypeSpinnerValues = offlineDataHelper.getEntityFromDB((AppCompatActivity) getActivity(), "ParentEntityTypeSpinnerValues");
            if (parentEntityTypeSpinnerValues != null && !parentEntityTypeSpinnerValues.isEmpty()) {
                EntityXRef entityXRef = new Gson().fromJson(parentEntityTypeSpinnerValues, EntityXRef.class);
                // The stored JSON is read as an EntityXRef, which pairs with the first response
                // item that cacheTypeSpinnerValues stores.
                entityXRefResultsList = entityXRef.getResultList();
                setAdapterForParentTypeSpinnerValuesByXRef();
            }
        }
    }

    /**
     * Inserts a blank entry at index 0, so position 0 means no parent type, then binds the list
     * and selects the blank. For the csmd tenant, it then selects the first index whose code
     * matches either the session entity's type (when IS_USER_SESION_INFO_REQRD is set) or the
     * entity's parent type. For example, with [blank, A, B], session type B and parent type A,
     * index 1 matches A first, so A is selected.
     */
    private void setAdapterForParentTypeSpinnerValuesByXRef() {
        if (entityXRefResultsList != null) {
            EntityXRefResult entityXRefResult = new EntityXRefResult();
            entityXRefResult.setName("");
            entityXRefResult.setCode("");
            entityXRefResultsList.add(0, entityXRefResult);
        }

        XrefCatalogAdapter entityXRefResultAdapter = new XrefCatalogAdapter((AppCompatActivity) getActivity(), entityXRefResultsList);
        spinner_parent_entityType.setAdapter(entityXRefResultAdapter);
        spinner_parent_entityType.setSelection(0);
        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null
                && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd")) {
            if (entityXRefResultsList != null && entityXRefResultsList.size() > 0) {
                for (int i = 0; i < entityXRefResultsList.size(); i++) {
                    if (entityXRefResultsList.get(i) != null && entityXRefResultsList.get(i).getCode() != null) {
                        if (CustomerNewActivity.getInstance().IS_USER_SESION_INFO_REQRD && userSessionInfo != null && userSessionInfo.getBusinessEntity() != null
                                && entityXRefResultsList.get(i).getCode().equalsIgnoreCase(userSessionInfo.getBusinessEntity().getTypeCode())) {
                            spinner_parent_entityType.setSelection(i);
                            break;
                        } else if (businessEntity != null && businessEntity.getParentBE() != null && businessEntity.getParentBE().getTypeCode() != null &&
                                businessEntity.getParentBE().getTypeCode().equalsIgnoreCase(entityXRefResultsList.get(i).getCode())) {
                            spinner_parent_entityType.setSelection(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the first item of a response whose status is SUCCESS, compared without case, as JSON
     * under ParentEntityTypeSpinnerValues through OfflineDataHelper. Any other status, missing
     * items or an empty array store nothing, and parse errors are printed.
     */
    private void cacheTypeSpinnerValues(MizeResponse aMizeResponse) {
        try {
            if (aMizeResponse != null && aMizeResponse.getItems() != null) {
                if (aMizeResponse.getMeta() != null && aMizeResponse.getMeta().getStatus() != null) {
                    if (aMizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                        String strParentEntityTypeValues = new Gson().toJson(aMizeResponse.getItems());
                        if (strParentEntityTypeValues != null) {
                            JSONArray jsonArray = new JSONArray(strParentEntityTypeValues);
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                if (jsonObject != null) {
                                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                                    offlineDataHelper.saveOrUpdateEntityToDB((AppCompatActivity) getActivity(), "ParentEntityTypeSpinnerValues", jsonObject.toString());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception localEX) {
            localEX.printStackTrace();
        }
    }

    /**
     * Builds the cross-reference request: type UserOrganizationType without all catalogs, filtered
     * by a single criterion of that type with value servicecenter. A new object is always
     * returned.
     */
    public EntityXRef getPostDataForParentEntTypeXref() {
        EntityXRef entityXRef = new EntityXRef();
        entityXRef.setAllCatalog(false);
        entityXRef.setType("UserOrganizationType");
        List<EntityXRefCriteria> entityXRefCriteriaList = new ArrayList<>();
        EntityXRefCriteria criteria = new EntityXRefCriteria();
        criteria.setType("UserOrganizationType");
        criteria.setValue("servicecenter");
        entityXRefCriteriaList.add(criteria);
        entityXRef.setCriteriaList(entityXRefCriteriaList);
        return entityXRef;
    }
}
