/*
 * Edits the first contact of the customer business entity held by the CustomerNewActivity
 * singleton: it fills catalog-backed spinners and text fields from that contact, copies the form
 * back into a BusinessEntityContact on pause and on save, and shows the validation messages the
 * activity has collected. onCreateView fixes the order of work. It binds the views, copies the
 * activity's first contact into businessEntityContact, loads the spinners (which preselect stored
 * codes), wires the email lookup and lets setData fill the text fields. Each catalog list holds
 * its entries at the same positions as its spinner's items, and position 0 is treated as "nothing
 * chosen". Saving goes through the activity's saveCustomerDetails, whose callback reloads the form
 * from the saved entity.
 */
package com.selvimex.components.customer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.catalogs.CatalogAdapter;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.businessentitycontact.BEContactTask;
import com.selvimex.businessentitycontact.BEContactTaskListener;
import com.selvimex.common.EditTextClearWatcher;
import com.selvimex.common.MZStyleUtils;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.businessentity.BusinessEntityContact;
import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.common.EntityContact;
import com.selvimex.domain.common.EntityExtension;
import com.selvimex.domain.common.Meta;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.widget.EditTextChangeListener;
import com.selvimex.widget.EditTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import models.UserSessionInfo;

/**
 * Most state is shared through CustomerNewActivity.getInstance(). The fragment reads that
 * activity's businessEntity, typeFace, view pager and localErrorList, and writes its contact list
 * back into the same business entity.
 */
public class CustomerContactFragment extends Fragment {

    Spinner contactTypeSpinner;
    Spinner departmentSpinner;
    Spinner cntct_att1_spinner;
    Spinner ageSpinner;
    Spinner genderSpinner;
    EditText firstNameEditTxt;
    EditText lastNameEditTxt;
    EditText emailEditTxt;
    EditText altemail1EditTxt;
    EditText altemail2EditTxt;
    LinearLayout phoneLayout;
    EditText phoneEditTxt, phoneExtEditText;
    private TextView leftArrowIcon;
    TextView firstName_et_close_btn,
            lastName_et_close_btn
            , email_et_close_btn, altemail1_et_close_btn, altemail2_et_close_btn,
            contactRef_et_close_btn, phone_et_close_btn, phone_ext_et_close_btn;

    EditText contactRefEditTxt;
    LinearLayout ll_contactType, ll_department, ll_cntct_att1,
            ll_prefContactMethod, ll_fax, ll_mobile, ll_user_exist, ll_certificationInfo;
    TextView  emailSearchIcon, contactTypeTxt, firstNameTxt,
            lastNameTxt, departmentTxt, cntct_att1_txt, phoneTxt, emailTxt, altemail1Txt, altemail2Txt,
            contactRefTxt, prefContactMethodTxt, contactTypeValidation, cntct_att1_spinner_icon,
            firstNameValidation, lastNameValidation, emailValidation, contactAttribute1Validation,
            departmentSpinnerIcon, contactTypeSpinnerIcon, prefContactMethodSpinnerIcon,
            genderSpinnerIcon, ageSpinnerIcon,
            contactPh1Validation, contactRefValidation, faxTxt,
            mobileTxt, txt_user_exist_field,
            txt_certificate_info_field, mobile_et_close_btn, fax_et_close_btn;
    EditText faxEditTxt, faxExtEditText, mobileEditTxt, mobileExtEditText, et_certificate_info_value;
    Spinner prefContactMethodSpinner;
    Button btnSave;
    /**
     * Type code and code of the activity's business entity, read in onCreateView and defaulted to
     * "" there when null; assignValueToObj copies them onto the business entity reference attached
     * to the saved contact.
     */
    String typeCode = null, code = null;
    TextView txt_user_exist_value;
    private UserSessionInfo userSessionInfo;
    /**
     * Each list backs one spinner through a CatalogAdapter, so a spinner position is used directly
     * as an index into its list; the lists are rebuilt every time the matching setXxxSpinnerValues
     * loader runs.
     */
    private ArrayList<CatalogEntryCaches> contactTypeCatalogEntryCacheses, deptTypeCatalogEntryCacheses, prefContMethodCatalogEntryCacheses,
    cntct_att1_CatalogEntryCacheses, genderTypeCatalogEntryCacheses, ageTypeCatalogEntryCacheses;
    /**
     * Working contact for this form. onCreateView gives it the entity contact of the activity's
     * first beContact, spinner loaders and setData read from it, and assignValueToObj may hand
     * this same object back as the one to save.
     */
    BusinessEntityContact businessEntityContact;
    /**
     * Replaced by the activity's business entity at the start of saveData; the first save callback
     * reads it back after the save completes.
     */
    private BusinessEntity businessEntity;
    /**
     * Used for service call
     */
    String serviceUrl = "";
    private TextView genderTxt, ageTxt;
    TextView rqrd_lname_txt, rqrd_fname_txt, rqrd_cnt_type_txt,
            rqrd_cnt_att1_txt, rqrd_phone_txt, rqrd_email_txt;
    /**
     * Taken from the activity singleton when the fragment object is constructed, so
     * CustomerNewActivity must already exist before this fragment is created.
     */
    InputMethodManager imm = (InputMethodManager)
            CustomerNewActivity.getInstance().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
    /**
     * Both flags start false. checkForEditMode reads the first to lock the email field, and
     * displayFieldsBasedOnFeaturesandConditions reads the second to hide the certification row.
     */
    boolean isEmailNonEditable = false;
    boolean isRemoveCertificateInfo = false;
    /**
     * Builds the form and wires its behaviour in an order that matters: views are bound first, the
     * stored contact is copied in before the spinner loaders run so they can preselect saved
     * codes, and setData runs after the spinners so text fields show the same contact.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_contact_fragment, container,
                false);
        initializeView(view);
        setHasOptionsMenu(true);
        // Selecting any real contact type (position above 0) clears a contact-type error that
        // showValidationMsgs or assignValueToObj made visible; choosing position 0 leaves the
        // error as it is.
        contactTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (position > 0) {
                    if (contactTypeValidation.getVisibility() == View.VISIBLE) {
                        contactTypeValidation.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        userSessionInfo = CommonUtilities.getInstance().getUserSessionInfo(CustomerNewActivity.getInstance());
        // Both objects are created before processSpinnerCatalogCacheValues runs; if the activity
        // has no usable contact, businessEntityContact keeps a null entity contact and every
        // spinner stays on its default position.
        businessEntityContact = new BusinessEntityContact();
        businessEntity = new BusinessEntity();
        // Back arrow. Inside the pager it moves to the previous page. Otherwise it replaces the
        // customer_result container with an address screen, the single-address fragment for the
        // client that Utils.isAClient names here and the address list for every other client.
        leftArrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three conditions must hold to page back. For example, with the pager on item
                // 2 the arrow sets item 1; when the pager is null or not required the navigation
                // branch runs instead.
                if (CustomerNewActivity.getInstance().isViewPagerRequied &&
                        CustomerNewActivity.getInstance().customer_view_pager != null &&
                        CustomerNewActivity.getInstance().customer_view_pager.getCurrentItem() >= 0) {
                    CustomerNewActivity.getInstance().customer_view_pager.setCurrentItem(
                            CustomerNewActivity.getInstance().customer_view_pager.getCurrentItem() - 1);
                } else {
                    if (Utils.getInstance().isAClient("bluestar")) {
                        NavigationHandler.getInstance().
                                navigateToFragment(R.id.customer_result,
                                        getFragmentManager(), getFragmentManager().beginTransaction(),
                                        new CustomerAddressFragment());
                    } else {
                            NavigationHandler.getInstance().
                                    navigateToFragment(R.id.customer_result,
                                            getFragmentManager(), getFragmentManager().beginTransaction(),
                                            new CustomerAddressListFragment());
                    }
                }
            }
        });
        serviceUrl = "/beContact/save";
        // Only the first beContact is used. Its entity contact is copied only when the list is
        // non-empty and both the first element and its entity contact are non-null.
        if (CustomerNewActivity.getInstance().businessEntity != null) {
            if (CustomerNewActivity.getInstance().businessEntity.getBeContact() != null && CustomerNewActivity.getInstance().businessEntity.getBeContact().size() > 0 &&
                    CustomerNewActivity.getInstance().businessEntity.getBeContact().get(0) != null &&
                    CustomerNewActivity.getInstance().businessEntity.getBeContact().
                            get(0).getEntityContact() != null) {
                businessEntityContact.setEntityContact(
                        CustomerNewActivity.getInstance().businessEntity.getBeContact().
                                get(0).getEntityContact());
            }
            // Nulls become "" here, so assignValueToObj always writes a non-null type code and
            // code when the activity supplied a business entity.
            typeCode = CustomerNewActivity.getInstance().businessEntity.getTypeCode() != null
                    ? CustomerNewActivity.getInstance().businessEntity.getTypeCode() : "";
            code = CustomerNewActivity.getInstance().businessEntity.getCode() != null
                    ? CustomerNewActivity.getInstance().businessEntity.getCode() : "";
        }
        // Must run after businessEntityContact is set above, because each loader compares the
        // stored contact values against catalog entry codes to pick the initial selection.
        processSpinnerCatalogCacheValues();
        // Each spinner has a separate icon view; these listeners forward a tap on the icon to
        // performClick on the spinner so the icon opens the dropdown too.
        contactTypeSpinnerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactTypeSpinner.performClick();
            }
        });
        departmentSpinnerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                departmentSpinner.performClick();
            }
        });
        cntct_att1_spinner_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cntct_att1_spinner.performClick();
            }
        });
        prefContactMethodSpinnerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefContactMethodSpinner.performClick();
            }
        });
        genderSpinnerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderSpinner.performClick();
            }
        });
        ageSpinnerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ageSpinner.performClick();
            }
        });
        // Email lookup is wired for every client except the one named in the check; for that
        // client the user-exists row is simply hidden.
        if(!Utils.getInstance().isAClient("bluestar")){
            new EditTextWatcher( CustomerNewActivity.
                    getInstance(), emailEditTxt, new EditTextChangeListener(){
                String dummyEmail = "";
                @Override
                public void OnEditTextChanged(String s) {
                    if (!dummyEmail.equals(s)) {
                        verifyEnteredEmailId(s);
                    }

                    dummyEmail = s;
                    // The user-exists row is shown only while the trimmed email is non-empty;
                    // whitespace-only input hides it.
                    if (s != null && s.trim().length() > 0) {
                        ll_user_exist.setVisibility(View.VISIBLE);
                    } else {
                        ll_user_exist.setVisibility(View.GONE);
                    }
                }
            }, 5500, false);
        }else{
            ll_user_exist.setVisibility(View.GONE);
        }

        // Row visibility depends on access-control features, so it is applied once here before
        // data is filled in.
        displayFieldsBasedOnFeaturesandConditions();
        // Fills text fields from businessEntityContact; it is called again by the save callbacks
        // after the activity reloads the contact.
        setData();
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The fragment's host activity is cast to AppCompatActivity for the branding call, so this
        // fragment expects an AppCompat host.
        CXBranding.getInstance().setButtonColor((AppCompatActivity)this.getActivity() ,btnSave);
        // Pager styling only. Each title/value pair gets the activity typeface and its
        // required-marker view (null where the field has none), and each value field gets a left
        // padding of 5 pixels with no other padding.
        if (CustomerNewActivity.getInstance().isViewPagerRequied==true) {
            // Change look and feel if load from pager

            MZStyleUtils.loadCatalogStyle(rqrd_cnt_type_txt, contactTypeTxt,contactTypeSpinnerIcon,
                    CustomerNewActivity.getInstance().typeFace);

            MZStyleUtils.loadTitleValueStyle(firstNameEditTxt, firstNameTxt,
                    CustomerNewActivity.getInstance().typeFace, rqrd_fname_txt);
            firstNameEditTxt.setPadding(5, 0, 0, 0);

            MZStyleUtils.loadTitleValueStyle(lastNameEditTxt, lastNameTxt,
                    CustomerNewActivity.getInstance().typeFace, rqrd_lname_txt);
            lastNameEditTxt.setPadding(5, 0, 0, 0);

            MZStyleUtils.loadTitleValueStyle(contactRefEditTxt, contactRefTxt,
                    CustomerNewActivity.getInstance().typeFace, null);
            contactRefEditTxt.setPadding(5, 0, 0, 0);

            MZStyleUtils.loadCatalogStyle( null, departmentTxt,departmentSpinnerIcon,
                    CustomerNewActivity.getInstance().typeFace);

            MZStyleUtils.loadCatalogStyle( rqrd_cnt_att1_txt, cntct_att1_txt,cntct_att1_spinner_icon ,
                    CustomerNewActivity.getInstance().typeFace);

            MZStyleUtils.loadCatalogStyle( null, prefContactMethodTxt ,prefContactMethodSpinnerIcon,
                    CustomerNewActivity.getInstance().typeFace);

            MZStyleUtils.loadTitleValueStyle(phoneEditTxt, phoneTxt,
                    CustomerNewActivity.getInstance().typeFace, rqrd_phone_txt);
            phoneEditTxt.setPadding(5, 0, 0, 0);
            MZStyleUtils.loadTitleValueStyle(phoneExtEditText, null,
                    CustomerNewActivity.getInstance().typeFace, null);

            phoneExtEditText.setPadding(5, 0, 0, 0);

            MZStyleUtils.loadTitleValueStyle(mobileEditTxt, mobileTxt,
                    CustomerNewActivity.getInstance().typeFace, null);

            mobileEditTxt.setPadding(5, 0, 0, 0);
            MZStyleUtils.loadTitleValueStyle(mobileExtEditText, null,
                    CustomerNewActivity.getInstance().typeFace, null);
            mobileExtEditText.setPadding(5, 0, 0, 0);

            MZStyleUtils.loadTitleValueStyle(emailEditTxt, emailTxt,
                    CustomerNewActivity.getInstance().typeFace, rqrd_email_txt);
            emailEditTxt.setPadding(5, 0, 0, 0);

            MZStyleUtils.loadTitleValueStyle(altemail1EditTxt, altemail1Txt,
                    CustomerNewActivity.getInstance().typeFace, null);
            altemail1EditTxt.setPadding(5, 0, 0, 0);

            MZStyleUtils.loadTitleValueStyle(altemail2EditTxt, altemail2Txt,
                    CustomerNewActivity.getInstance().typeFace, null);
            altemail2EditTxt.setPadding(5, 0, 0, 0);

            MZStyleUtils.loadTitleValueStyle(txt_user_exist_value,txt_user_exist_field,
                    CustomerNewActivity.getInstance().typeFace, null);
            txt_user_exist_value.setPadding(5, 0, 0, 0);

            MZStyleUtils.loadCatalogStyle( null, genderTxt ,genderSpinnerIcon,
                    CustomerNewActivity.getInstance().typeFace);

            MZStyleUtils.loadCatalogStyle( null, ageTxt ,ageSpinnerIcon,
                    CustomerNewActivity.getInstance().typeFace);

        }
        // Runs after setData so the email field, already holding the stored address, can be locked
        // when the flag asks for it.
        checkForEditMode();
        // Labels are set last, so they replace any text the layout or the styling calls gave these
        // views.
        displayLocaleLabel(view);
        return view;
    }

    /**
     * Handles only the customer_save menu item by calling saveData and reporting it as consumed;
     * every other item returns false so other handlers may take it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        super.onOptionsItemSelected(menuItem);
        if (menuItem.getItemId() == R.id.customer_save) {
            saveData();
            return true;
        } else {
            return false;
        }
    }


    /**
     * Copies the form into the activity's business entity and asks the activity to save it. Save
     * runs without a local check for most clients; for the client marked on the activity it runs
     * only after isDataValid passes, and otherwise the collected errors are shown beside the
     * fields. Both callbacks copy the first saved contact back into businessEntityContact and
     * refill the text fields.
     */
    public void saveData() {
        businessEntity = CustomerNewActivity.getInstance().getBusinessEntity();
        BusinessEntityContact entityContact = assignValueToObj();
        // The form contact replaces the whole beContact list with a one-element list, so any other
        // contacts on the entity are dropped from what gets saved.
        if (entityContact != null) {
            List<BusinessEntityContact> beContacts = new LinkedList<>();
            beContacts.add(entityContact);
            if (businessEntity != null) {
                businessEntity.setBeContact(beContacts);
            }

            CustomerNewActivity.getInstance().setBusinessEntity(businessEntity);
        }
        if( CustomerNewActivity.getInstance().isBlueStar){
            if(CustomerNewActivity.getInstance().isDataValid()){
                // Reads the businessEntity field captured at the start of saveData, so it sees the
                // saved contact only if the activity updates that same object in place.
                CustomerChangeListener customerChangeListener = new CustomerChangeListener() {
                    @Override
                    public void onBusinessEntityTaskCompleted() {
                        if (businessEntity != null &&
                                businessEntity.getBeContact() != null && businessEntity.getBeContact().
                                size() > 0 &&
                                businessEntity.getBeContact().get(0) != null &&
                                businessEntity.getBeContact().
                                        get(0).getEntityContact() != null) {
                            businessEntityContact.setEntityContact(
                                    businessEntity.getBeContact().get(0).getEntityContact());
                            setData();
                        }
                    }
                };
                // Passes the activity's businessEntity field itself, which setBusinessEntity above
                // has just replaced with the entity holding the new contact list.
                CustomerNewActivity.getInstance().saveCustomerDetails(CustomerNewActivity.getInstance().businessEntity, customerChangeListener);
            } else{
                showValidationMsgs();
            }

        } else{
            // Unlike the validated branch, this callback re-reads the business entity from the
            // activity first, so it also picks up an entity object the activity replaced during
            // the save.
            CustomerChangeListener customerChangeListener = new CustomerChangeListener() {
                @Override
                public void onBusinessEntityTaskCompleted() {
                    businessEntity = CustomerNewActivity.getInstance().getBusinessEntity();
                    if (businessEntity != null &&
                            businessEntity.getBeContact() != null && businessEntity.getBeContact().
                            size() > 0 &&
                            businessEntity.getBeContact().get(0) != null &&
                            businessEntity.getBeContact().
                                    get(0).getEntityContact() != null) {
                        businessEntityContact.setEntityContact(
                                businessEntity.getBeContact().get(0).getEntityContact());
                        setData();
                    }
                }
            };
            CustomerNewActivity.getInstance().saveCustomerDetails(CustomerNewActivity.getInstance().businessEntity, customerChangeListener);
        }

    }

    /**
     * Maps error keys from the activity's localErrorList onto the validation views: a present key
     * shows its view with the message's short text in the colour for its severity, and an absent
     * key hides the view. A null error list leaves every view as it was.
     */
    private void showValidationMsgs() {
        HashMap<String, AppMessage> localErrList = CustomerNewActivity.getInstance().localErrorList;
        if( localErrList !=null){
            if (localErrList.containsKey("beContact_0_entityContact_contactType")) {
                AppMessage appMessage = localErrList.get("beContact_0_entityContact_contactType");
                contactTypeValidation.setVisibility(View.VISIBLE);
                if (appMessage != null && appMessage.getShortDesc() != null) {
                    // The severity number is turned into a string key for the style's colour map.
                    // For example, severity 2 looks up "2", and the colour string found there is
                    // parsed by Color.parseColor.
                    String severity = MZStyleUtils.componentStyle.getErrorSeverityColor()
                            .get(String.valueOf(appMessage.getSeverity()));
                    contactTypeValidation.setText(appMessage.getShortDesc());
                    contactTypeValidation.setTextColor(Color.parseColor(severity));
                }
            } else {
                // Hiding on an absent key clears errors left over from an earlier validation, so
                // calling this method again after the user fixes a field removes the message.
                contactTypeValidation.setVisibility(View.GONE);
            }
            if (localErrList.containsKey("entityContact_firstName")) {
                AppMessage appMessage = localErrList.get("entityContact_firstName");
                firstNameValidation.setVisibility(View.VISIBLE);
                if (appMessage != null && appMessage.getShortDesc() != null) {
                    String severity = MZStyleUtils.componentStyle.getErrorSeverityColor()
                            .get(String.valueOf(appMessage.getSeverity()));
                    firstNameValidation.setText(appMessage.getShortDesc());
                    firstNameValidation.setTextColor(Color.parseColor(severity));
                }
            } else {
                firstNameValidation.setVisibility(View.GONE);
            }

            if (localErrList.containsKey("entityContact_lastName")) {
                AppMessage appMessage = localErrList.get("entityContact_lastName");
                lastNameValidation.setVisibility(View.VISIBLE);
                if (appMessage != null && appMessage.getShortDesc() != null) {
                    String severity = MZStyleUtils.componentStyle.getErrorSeverityColor()
                            .get(String.valueOf(appMessage.getSeverity()));
                    lastNameValidation.setText(appMessage.getShortDesc());
                    lastNameValidation.setTextColor(Color.parseColor(severity));
                }
            } else {
                lastNameValidation.setVisibility(View.GONE);
            }
            if (localErrList.containsKey("entityContact_phone")) {
                AppMessage appMessage = localErrList.get("entityContact_phone");
                contactPh1Validation.setVisibility(View.VISIBLE);
                if (appMessage != null && appMessage.getShortDesc() != null) {
                    String severity = MZStyleUtils.componentStyle.getErrorSeverityColor()
                            .get(String.valueOf(appMessage.getSeverity()));
                    contactPh1Validation.setText(appMessage.getShortDesc());
                    contactPh1Validation.setTextColor(Color.parseColor(severity));
                }
            } else {
                contactPh1Validation.setVisibility(View.GONE);
            }
            if (localErrList.containsKey("entityContact_contactAttribute1")) {
                AppMessage appMessage = localErrList.get("entityContact_contactAttribute1");
                contactAttribute1Validation.setVisibility(View.VISIBLE);
                if (appMessage != null && appMessage.getShortDesc() != null) {
                    String severity = MZStyleUtils.componentStyle.getErrorSeverityColor()
                            .get(String.valueOf(appMessage.getSeverity()));
                    contactAttribute1Validation.setText(appMessage.getShortDesc());
                    contactAttribute1Validation.setTextColor(Color.parseColor(severity));
                }
            } else {
                contactAttribute1Validation.setVisibility(View.GONE);
            }
            if (localErrList.containsKey("entityContact_email")) {
                AppMessage appMessage = localErrList.get("entityContact_email");
                emailValidation.setVisibility(View.VISIBLE);
                if (appMessage != null && appMessage.getShortDesc() != null) {
                    String severity = MZStyleUtils.componentStyle.getErrorSeverityColor()
                            .get(String.valueOf(appMessage.getSeverity()));
                    emailValidation.setText(appMessage.getShortDesc());
                    emailValidation.setTextColor(Color.parseColor(severity));
                }
            } else {
                emailValidation.setVisibility(View.GONE);
            }
        }

    }

    /**
     * All six loaders follow the same pattern: load a catalog, run addEmptyValues, bind an
     * adapter, apply the default position, then select the stored code if one matches.
     */
    private void processSpinnerCatalogCacheValues() {
        setGenderSpinnerValues();
        setAgeSpinnerValues();
        setDepartmentSpinnerValues();
        setContactAttr2SpinnerValues();
        setPrefContactMethodSpinnerValues();
        setContactTypeSpinnerValues();
    }

    /**
     * Fax and mobile rows are only ever made visible here, never hidden, so their layout
     * visibility is the starting state when a feature is absent.
     */
    private void displayFieldsBasedOnFeaturesandConditions() {
        if (isRemoveCertificateInfo)
            ll_certificationInfo.setVisibility(View.GONE);

        if (AccessControlManager.getInstance()
                .isFeatureIncluded(CustomerNewActivity.getInstance()
                        , "BE_CONTACT_ENABLE_FAX_FIELD")) {
            ll_fax.setVisibility(View.VISIBLE);
        }

        if (AccessControlManager.getInstance()
                .isFeatureIncluded(CustomerNewActivity.getInstance()
                        , "BE_CONTACT_ENABLE_MOBILE_FIELD")) {
            ll_mobile.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Writes current input into the activity's business entity whenever the fragment leaves the
     * foreground, so switching pages keeps unsaved edits; like saveData it replaces the beContact
     * list with just this contact.
     */
    @Override
    public void onPause() {
        super.onPause();
        BusinessEntityContact entityContact = assignValueToObj();
        if (entityContact != null) {
            List<BusinessEntityContact> beContacts = new LinkedList<>();
            beContacts.add(entityContact);
            CustomerNewActivity.getInstance().businessEntity.setBeContact(beContacts);
        }
    }

    /**
     * Re-applies validation messages each time the fragment returns, so errors collected while
     * another page was showing appear here.
     */
    @Override
    public void onResume() {
        super.onResume();
        showValidationMsgs();
    }


    /**
     * Department spinner. Entries come from the first catalog item of the department type catalog,
     * addEmptyValues adjusts the list, and the stored department code overrides the default
     * selection when it matches an entry.
     */
    private void setDepartmentSpinnerValues() {

        try {
            deptTypeCatalogEntryCacheses = new ArrayList<CatalogEntryCaches>();
            List<CatalogItem> catalogItemList = CatalogUtils.getInstance()
                    .getCatalogsFromDB("BusinessEntityDepartmentType", CustomerNewActivity.getInstance());
            if (catalogItemList != null && catalogItemList.size() != 0) {
                deptTypeCatalogEntryCacheses.addAll(catalogItemList.get(0).getCatalogEntryCaches());
            }
            // The list is replaced by the result of addEmptyValues; the adapter and the index loop
            // below must use this returned list, since spinner positions are mapped onto it.
            deptTypeCatalogEntryCacheses = CatalogUtils.getInstance().addEmptyValues(
                    deptTypeCatalogEntryCacheses);
            // For = department_spinner
            CatalogAdapter prefContactMethodDataAdapter = new CatalogAdapter(CustomerNewActivity.getInstance()
                    , deptTypeCatalogEntryCacheses);
            departmentSpinner.setAdapter(prefContactMethodDataAdapter);
            // Default first, stored value second: the loop below runs only when a department is
            // stored, and setSelection there overwrites this default.
            departmentSpinner.setSelection(CatalogUtils.getInstance().
                    getDefaultCatalogPosition(deptTypeCatalogEntryCacheses));
            if( businessEntityContact != null &&
                    businessEntityContact.getEntityContact() != null &&
                    businessEntityContact.getEntityContact().getDepartment() != null &&
                    deptTypeCatalogEntryCacheses != null && deptTypeCatalogEntryCacheses.size()>0 ){
                // Starts at 1 because position 0 is treated as the blank choice. Comparison
                // ignores case, so a stored "sales" selects an entry coded "SALES", for example at
                // index 2; without a match the default from above stays.
                for (int index = 1; index < deptTypeCatalogEntryCacheses.size(); index++) {
                       if( deptTypeCatalogEntryCacheses.get(index) != null &&
                               deptTypeCatalogEntryCacheses.get(index).getEntryCode() != null &&
                               businessEntityContact.getEntityContact().getDepartment().equalsIgnoreCase( deptTypeCatalogEntryCacheses.get(index).getEntryCode())){
                        departmentSpinner.setSelection(index);
                        break;
                    }
                }
                }

        } catch (Exception e) {
            // Any failure while loading is printed and ignored, leaving the spinner with whatever
            // adapter and selection it had reached.
            e.printStackTrace();
        }
    }


    /**
     * Same pattern as the department spinner. The stored value compared here is the extension's
     * Extn02Value.
     */
    private void setGenderSpinnerValues() {

        try {
            genderTypeCatalogEntryCacheses = new ArrayList<CatalogEntryCaches>();
            List<CatalogItem> catalogItemList = CatalogUtils.getInstance()
                    .getCatalogsFromDB("BS_Gender", CustomerNewActivity.getInstance());
            if (catalogItemList != null && catalogItemList.size() != 0) {
                genderTypeCatalogEntryCacheses.addAll(catalogItemList.get(0).getCatalogEntryCaches());
            }
            genderTypeCatalogEntryCacheses = CatalogUtils.getInstance().addEmptyValues(
                    genderTypeCatalogEntryCacheses);
            CatalogAdapter prefContactMethodDataAdapter = new CatalogAdapter(CustomerNewActivity.getInstance()
                    , genderTypeCatalogEntryCacheses);
            genderSpinner.setAdapter(prefContactMethodDataAdapter);
            genderSpinner.setSelection(CatalogUtils.getInstance().
                    getDefaultCatalogPosition(genderTypeCatalogEntryCacheses));
            if(businessEntityContact != null &&
                    businessEntityContact.getEntityContact() != null &&
                    businessEntityContact.getEntityContact().getExtension() != null &&
            businessEntityContact.getEntityContact().getExtension().getExtn02Value() != null &&
            genderTypeCatalogEntryCacheses != null && genderTypeCatalogEntryCacheses.size()>0 ){
               for (int index = 1; index < genderTypeCatalogEntryCacheses.size(); index++) {
                   if( genderTypeCatalogEntryCacheses.get(index) != null &&
                           genderTypeCatalogEntryCacheses.get(index).getEntryCode() != null &&
                           businessEntityContact.getEntityContact().getExtension().getExtn02Value().equalsIgnoreCase( genderTypeCatalogEntryCacheses.get(index).getEntryCode())){
                       genderSpinner.setSelection(index);
                       break;
                   }
               }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the department spinner. The stored value compared here is the extension's
     * Extn03Value.
     */
    private void setAgeSpinnerValues() {

        try {
            ageTypeCatalogEntryCacheses = new ArrayList<CatalogEntryCaches>();
            List<CatalogItem> catalogItemList = CatalogUtils.getInstance()
                    .getCatalogsFromDB("BS_Age", CustomerNewActivity.getInstance());
            if (catalogItemList != null && catalogItemList.size() != 0) {
                ageTypeCatalogEntryCacheses.addAll(catalogItemList.get(0).getCatalogEntryCaches());
            }
            ageTypeCatalogEntryCacheses = CatalogUtils.getInstance().addEmptyValues(
                    ageTypeCatalogEntryCacheses);
            CatalogAdapter prefContactMethodDataAdapter = new CatalogAdapter(CustomerNewActivity.getInstance()
                    , ageTypeCatalogEntryCacheses);
            ageSpinner.setAdapter(prefContactMethodDataAdapter);
            ageSpinner.setSelection(CatalogUtils.getInstance().
                    getDefaultCatalogPosition(ageTypeCatalogEntryCacheses));
            if(businessEntityContact != null &&
                    businessEntityContact.getEntityContact() != null &&
                    businessEntityContact.getEntityContact().getExtension() != null &&
            businessEntityContact.getEntityContact().getExtension().getExtn03Value() != null &&
            ageTypeCatalogEntryCacheses != null && ageTypeCatalogEntryCacheses.size()>0 ){

                for (int index = 1; index < ageTypeCatalogEntryCacheses.size(); index++) {
                    if( ageTypeCatalogEntryCacheses.get(index) != null &&
                            ageTypeCatalogEntryCacheses.get(index).getEntryCode() != null &&
                            businessEntityContact.getEntityContact().getExtension().getExtn03Value().equalsIgnoreCase( ageTypeCatalogEntryCacheses.get(index).getEntryCode())){
                        ageSpinner.setSelection(index);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills cntct_att1_spinner from the first catalog item of the designation catalog and
     * preselects the entry whose code equals the stored contactAttribute1, ignoring case.
     */
    private void setContactAttr2SpinnerValues() {

        try {
            cntct_att1_CatalogEntryCacheses = new ArrayList<CatalogEntryCaches>();
            List<CatalogItem> catalogItemList = CatalogUtils.getInstance()
                    .getCatalogsFromDB("BSContactDesignation", CustomerNewActivity.getInstance());
            if (catalogItemList != null && catalogItemList.size() != 0) {
                cntct_att1_CatalogEntryCacheses.addAll(catalogItemList.get(0).getCatalogEntryCaches());
            }
            cntct_att1_CatalogEntryCacheses = CatalogUtils.getInstance().addEmptyValues(
                    cntct_att1_CatalogEntryCacheses);
            CatalogAdapter prefContactMethodDataAdapter = new CatalogAdapter(CustomerNewActivity.getInstance()
                    , cntct_att1_CatalogEntryCacheses);
            cntct_att1_spinner.setAdapter(prefContactMethodDataAdapter);
            cntct_att1_spinner.setSelection(CatalogUtils.getInstance().
                    getDefaultCatalogPosition(cntct_att1_CatalogEntryCacheses));
            if( businessEntityContact != null &&
                    businessEntityContact.getEntityContact() != null &&
                    businessEntityContact.getEntityContact().getContactAttribute1() != null &&
                    cntct_att1_CatalogEntryCacheses != null && cntct_att1_CatalogEntryCacheses.size()>0 ){
                for (int idx = 1; idx < cntct_att1_CatalogEntryCacheses.size(); idx++) {
                    if( cntct_att1_CatalogEntryCacheses.get(idx) != null &&
                            cntct_att1_CatalogEntryCacheses.get(idx).getEntryCode() != null &&
                            businessEntityContact.getEntityContact().getContactAttribute1().equalsIgnoreCase( cntct_att1_CatalogEntryCacheses.get(idx).getEntryCode())){
                        cntct_att1_spinner.setSelection(idx);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Pref_Contact_Method
     */
    private void setPrefContactMethodSpinnerValues() {

        // Same pattern as the department spinner, with the stored preferredContactMethod as the
        // value compared.
        try {
            prefContMethodCatalogEntryCacheses = new ArrayList<CatalogEntryCaches>();
            List<CatalogItem> catalogItemList = CatalogUtils.getInstance()
                    .getCatalogsFromDB("PreferredContactMethod",
                            CustomerNewActivity.getInstance());
            if (catalogItemList != null && catalogItemList.size() != 0) {
                prefContMethodCatalogEntryCacheses.addAll(catalogItemList.get(0).getCatalogEntryCaches());
            }
            prefContMethodCatalogEntryCacheses = CatalogUtils.getInstance().addEmptyValues(
                    prefContMethodCatalogEntryCacheses);
            // For Pref_Contact_Method
            CatalogAdapter prefContactMethodDataAdapter = new CatalogAdapter(CustomerNewActivity.getInstance()
                    , prefContMethodCatalogEntryCacheses);
            prefContactMethodSpinner.setAdapter(prefContactMethodDataAdapter);
            prefContactMethodSpinner.setSelection(CatalogUtils.getInstance().
                    getDefaultCatalogPosition(prefContMethodCatalogEntryCacheses));
            if( businessEntityContact != null &&
                    businessEntityContact.getEntityContact() != null &&
                    businessEntityContact.getEntityContact().getPreferredContactMethod() != null &&
                    prefContMethodCatalogEntryCacheses != null && prefContMethodCatalogEntryCacheses.size()>0 ){
                for (int idx = 1; idx < prefContMethodCatalogEntryCacheses.size(); idx++) {
                    if( prefContMethodCatalogEntryCacheses.get(idx) != null &&
                            prefContMethodCatalogEntryCacheses.get(idx).getEntryCode() != null &&
                            businessEntityContact.getEntityContact().getPreferredContactMethod().equalsIgnoreCase( prefContMethodCatalogEntryCacheses.get(idx).getEntryCode())){
                        prefContactMethodSpinner.setSelection(idx);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Contact type spinner. Unlike the other loaders it passes the catalog's own default item code
     * to getDefaultCatalogPosition, then lets a stored contact type override that selection.
     */
    private void setContactTypeSpinnerValues() {

        try {
            contactTypeCatalogEntryCacheses = new ArrayList<CatalogEntryCaches>();
            List<CatalogItem> catalogItemList = CatalogUtils.getInstance()
                    .getCatalogsFromDB("BusinessEntityContactType", CustomerNewActivity.getInstance());
            // Stays "" when the catalog is missing or has no default code, so the default-position
            // lookup always receives a non-null code.
            String defaultItemCode = "";

            if (catalogItemList != null && catalogItemList.size() != 0) {
                contactTypeCatalogEntryCacheses.addAll(catalogItemList.get(0).getCatalogEntryCaches());
                if( catalogItemList.get(0) != null &&
                        catalogItemList.get(0).getDefaultItemCode() != null ){
                    defaultItemCode = catalogItemList.get(0).getDefaultItemCode();
                }
            }
            contactTypeCatalogEntryCacheses = CatalogUtils.getInstance().addEmptyValues(
                    contactTypeCatalogEntryCacheses);
            CatalogAdapter prefContactMethodDataAdapter = new CatalogAdapter(CustomerNewActivity.getInstance()
                    , contactTypeCatalogEntryCacheses);
            contactTypeSpinner.setAdapter(prefContactMethodDataAdapter);
                contactTypeSpinner.setSelection(CatalogUtils.getInstance().
                        getDefaultCatalogPosition(contactTypeCatalogEntryCacheses,defaultItemCode ));
            if( businessEntityContact != null &&
                    businessEntityContact.getEntityContact() != null &&
                    businessEntityContact.getEntityContact().getContactType() != null &&
                    contactTypeCatalogEntryCacheses != null && contactTypeCatalogEntryCacheses.size()>0 ){
                for (int jdx = 1; jdx < contactTypeCatalogEntryCacheses.size(); jdx++) {
                    if( contactTypeCatalogEntryCacheses.get(jdx) != null &&
                            contactTypeCatalogEntryCacheses.get(jdx).getEntryCode() != null &&
                            businessEntityContact.getEntityContact().getContactType().equalsIgnoreCase( contactTypeCatalogEntryCacheses.get(jdx).getEntryCode())){
                        contactTypeSpinner.setSelection(jdx);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view from the inflated layout and applies the activity typeface to the icon and
     * clear-button views; it must run before anything in onCreateView touches a view field.
     */
    private void initializeView(View view) {
        leftArrowIcon = (TextView) view.findViewById(R.id.cntctLeftArrowIcon);
        leftArrowIcon.setTypeface(CustomerNewActivity.getInstance().typeFace);
        ll_contactType = (LinearLayout) view.findViewById(R.id.ll_contactType);
        contactTypeTxt = (TextView) view.findViewById(R.id.contactTypeTxt);
        contactTypeSpinner = (Spinner) view.findViewById(R.id.contactTypeSpinner);
        contactTypeSpinnerIcon = (TextView) view.findViewById(R.id.contactTypeSpinnerIcon);
        contactTypeSpinnerIcon.setTypeface(CustomerNewActivity.getInstance().typeFace);
        contactTypeValidation = (TextView) view.findViewById(R.id.contactTypeValidation);

        firstNameTxt = (TextView) view.findViewById(R.id.firstNameTxt);
        firstNameEditTxt = (EditText) view.findViewById(R.id.firstNameEditTxt);
        firstName_et_close_btn = (TextView) view.findViewById(R.id.firstName_et_close_btn);

        firstName_et_close_btn.setTypeface(CustomerNewActivity.getInstance().typeFace);
        firstNameValidation = (TextView) view.findViewById(R.id.firstNameValidation);

        lastNameTxt = (TextView) view.findViewById(R.id.lastNameTxt);
        contactRefTxt = (TextView) view.findViewById(R.id.contactRefTxt);
        lastNameEditTxt = (EditText) view.findViewById(R.id.lastNameEditTxt);
        contactRefEditTxt = (EditText) view.findViewById(R.id.contactRefEditTxt);
        lastName_et_close_btn = (TextView) view.findViewById(R.id.lastName_et_close_btn);
        lastName_et_close_btn.setTypeface(CustomerNewActivity.getInstance().typeFace);
        contactRef_et_close_btn = (TextView) view.findViewById(R.id.contactRef_et_close_btn);
        contactRef_et_close_btn.setTypeface(CustomerNewActivity.getInstance().typeFace);
        lastNameValidation = (TextView) view.findViewById(R.id.lastNameValidation);
        contactRefValidation = (TextView) view.findViewById(R.id.contactRefValidation);

        ll_department = (LinearLayout) view.findViewById(R.id.ll_department);
        ll_cntct_att1 = (LinearLayout) view.findViewById(R.id.ll_cntct_att1);
        departmentTxt = (TextView) view.findViewById(R.id.departmentTxt);
        cntct_att1_txt = (TextView) view.findViewById(R.id.cntct_att1_txt);

        departmentSpinner = (Spinner) view.findViewById(R.id.departmentSpinner);
        cntct_att1_spinner = (Spinner) view.findViewById(R.id.cntct_att1_spinner);
        departmentSpinnerIcon = (TextView) view.findViewById(R.id.departmentSpinnerIcon);
        departmentSpinnerIcon.setTypeface(CustomerNewActivity.getInstance().typeFace);
        cntct_att1_spinner_icon = (TextView) view.findViewById(R.id.cntct_att1_spinner_icon);
        cntct_att1_spinner_icon.setTypeface(CustomerNewActivity.getInstance().typeFace);

        phoneTxt = (TextView) view.findViewById(R.id.phoneTxt);
        phoneLayout = (LinearLayout) view.findViewById(R.id.phoneLayout);
        phoneExtEditText = (EditText) view.findViewById(R.id.phoneExtEditText);
        phoneEditTxt = (EditText) view.findViewById(R.id.phoneEditTxt);
        phone_et_close_btn = (TextView) view.findViewById(R.id.phone_et_close_btn);
        phone_et_close_btn.setTypeface(CustomerNewActivity.getInstance().typeFace);

        phone_ext_et_close_btn = (TextView) view.findViewById(R.id.phone_ext_et_close_btn);
        phone_ext_et_close_btn.setTypeface(CustomerNewActivity.getInstance().typeFace);

        emailTxt = (TextView) view.findViewById(R.id.emailTxt);
        altemail1Txt = (TextView) view.findViewById(R.id.altemail1Txt);
        altemail2Txt = (TextView) view.findViewById(R.id.altemail2Txt);
        emailEditTxt = (EditText) view.findViewById(R.id.emailEditTxt);
        altemail1EditTxt = (EditText) view.findViewById(R.id.altemail1EditTxt);
        altemail2EditTxt = (EditText) view.findViewById(R.id.altemail2EditTxt);
        email_et_close_btn = (TextView) view.findViewById(R.id.email_et_close_btn);
        altemail1_et_close_btn = (TextView) view.findViewById(R.id.altemail1_et_close_btn);
        altemail2_et_close_btn = (TextView) view.findViewById(R.id.altemail2_et_close_btn);
        mobile_et_close_btn = (TextView) view.findViewById(R.id.mobile_et_close_btn);
        fax_et_close_btn = (TextView) view.findViewById(R.id.fax_et_close_btn);
        email_et_close_btn.setTypeface(CustomerNewActivity.getInstance().typeFace);
        altemail1_et_close_btn.setTypeface(CustomerNewActivity.getInstance().typeFace);
        altemail2_et_close_btn.setTypeface(CustomerNewActivity.getInstance().typeFace);
        mobile_et_close_btn.setTypeface(CustomerNewActivity.getInstance().typeFace);
        fax_et_close_btn.setTypeface(CustomerNewActivity.getInstance().typeFace);

        emailSearchIcon = (TextView) view.findViewById(R.id.emailSearchIcon);
        emailSearchIcon.setTypeface(CustomerNewActivity.getInstance().typeFace);
        emailValidation = (TextView) view.findViewById(R.id.emailValidation);

        ll_prefContactMethod = (LinearLayout) view.findViewById(R.id.ll_prefContactMethod);
        prefContactMethodTxt = (TextView) view.findViewById(R.id.prefContactMethodTxt);
        prefContactMethodSpinner = (Spinner) view.findViewById(R.id.prefContactMethodSpinner);
        prefContactMethodSpinnerIcon = (TextView) view.findViewById(R.id.prefContactMethodSpinnerIcon);
        prefContactMethodSpinnerIcon.setTypeface(CustomerNewActivity.getInstance().typeFace);
        ll_certificationInfo = (LinearLayout) view.findViewById(R.id.ll_certificationInfo);

        txt_certificate_info_field = (TextView) view.findViewById(R.id.txt_certificate_info_field);
        et_certificate_info_value = (EditText) view.findViewById(R.id.et_certificate_info_value);

        mobileExtEditText = (EditText) view.findViewById(R.id.mobileExtEditText);
        mobileEditTxt = (EditText) view.findViewById(R.id.mobileEditTxt);
        faxExtEditText = (EditText) view.findViewById(R.id.faxExtEditText);
        faxEditTxt = (EditText) view.findViewById(R.id.faxEditTxt);

        ll_user_exist = (LinearLayout) view.findViewById(R.id.ll_user_exist);

        ll_mobile = (LinearLayout) view.findViewById(R.id.ll_mobile);
        ll_fax = (LinearLayout) view.findViewById(R.id.ll_fax);

        txt_user_exist_field = (TextView) view.findViewById(R.id.txt_user_exist_field);
        mobileTxt = (TextView) view.findViewById(R.id.mobileTxt);
        faxTxt = (TextView) view.findViewById(R.id.faxTxt);

        txt_user_exist_value = (TextView) view.findViewById(R.id.txt_user_exist_value);

        rqrd_fname_txt = (TextView) view.findViewById(R.id.rqrd_fname_txt);
        rqrd_cnt_type_txt = (TextView) view.findViewById(R.id.rqrd_cnt_type_txt);
        rqrd_lname_txt = (TextView) view.findViewById(R.id.rqrd_lname_txt);
        rqrd_cnt_att1_txt = (TextView) view.findViewById(R.id.rqrd_cnt_att1_txt);
        rqrd_phone_txt = (TextView) view.findViewById(R.id.rqrd_phone_txt);

        ageTxt = (TextView) view.findViewById(R.id.ageTxt);
        genderTxt = (TextView) view.findViewById(R.id.genderTxt);
        emailValidation = (TextView) view.findViewById(R.id.emailValidation);
        contactPh1Validation = (TextView) view.findViewById(R.id.contactPh1Validation);
        contactAttribute1Validation = (TextView) view.findViewById(R.id.contactAttribute1Validation);

        btnSave = (Button) view.findViewById(R.id.btnSave);
        ageSpinner = (Spinner) view.findViewById(R.id.ageSpinner);
        ageSpinnerIcon = (TextView) view.findViewById(R.id.ageSpinnerIcon);
        ageSpinnerIcon.setTypeface(CustomerNewActivity.getInstance().typeFace);
        genderSpinner = (Spinner) view.findViewById(R.id.genderSpinner);

        genderSpinnerIcon = (TextView) view.findViewById(R.id.genderSpinnerIcon);
        genderSpinnerIcon.setTypeface(CustomerNewActivity.getInstance().typeFace);
        // Pairs each edit text with its clear button for first name, last name, phone, phone
        // extension, mobile and the three email fields.
        EditTextClearWatcher.getInstance().clearEditTextWithButton(firstNameEditTxt,
                firstName_et_close_btn, CustomerNewActivity.getInstance().typeFace);
        EditTextClearWatcher.getInstance().clearEditTextWithButton(lastNameEditTxt,
                lastName_et_close_btn, CustomerNewActivity.getInstance().typeFace);
        EditTextClearWatcher.getInstance().clearEditTextWithButton(phoneEditTxt,
                phone_et_close_btn, CustomerNewActivity.getInstance().typeFace);
        EditTextClearWatcher.getInstance().clearEditTextWithButton(emailEditTxt,
                email_et_close_btn, CustomerNewActivity.getInstance().typeFace);
        EditTextClearWatcher.getInstance().clearEditTextWithButton(altemail1EditTxt,
                altemail1_et_close_btn, CustomerNewActivity.getInstance().typeFace);
        EditTextClearWatcher.getInstance().clearEditTextWithButton(altemail2EditTxt,
                altemail2_et_close_btn, CustomerNewActivity.getInstance().typeFace);
        EditTextClearWatcher.getInstance().clearEditTextWithButton(phoneExtEditText,
                phone_ext_et_close_btn, CustomerNewActivity.getInstance().typeFace);
        EditTextClearWatcher.getInstance().clearEditTextWithButton(mobileEditTxt,
                mobile_et_close_btn, CustomerNewActivity.getInstance().typeFace);

    }


    /**
     * Copies the working contact into the text fields, using "" for each null value so old text is
     * always overwritten. The user-exists value reads Yes when the entity contact has an id and No
     * otherwise. Nothing changes when there is no entity contact.
     */
    public void setData() {
        try {
            if (businessEntityContact != null && businessEntityContact.getEntityContact() != null) {
                EntityContact entityContact = businessEntityContact.getEntityContact();
                emailEditTxt.setText(entityContact.getEmail() != null ? entityContact.getEmail() : "");
                firstNameEditTxt.setText(entityContact.getFirstName() != null ? entityContact.getFirstName() : "");
                lastNameEditTxt.setText(entityContact.getLastName() != null ? entityContact.getLastName() : "");
                phoneEditTxt.setText(entityContact.getPhone() != null ? entityContact.getPhone() : "");
                phoneExtEditText.setText(entityContact.getPhoneExt() != null ? entityContact.getPhoneExt() : "");
                if (entityContact.getId() != null) {
                    txt_user_exist_value.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(), R.string.PF_LABEL_YES, R.string.PF_YES));
                } else {
                    txt_user_exist_value.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(), R.string.Locale_Label_No, R.string.No));
                }
                // Certification info is read from the BusinessEntityContact itself, not from its
                // entity contact like the other fields.
                et_certificate_info_value.setText(businessEntityContact.getCertificationInfo() != null ?businessEntityContact.getCertificationInfo() : "");
                mobileEditTxt.setText(entityContact.getAlternatePhone() != null ? entityContact.getAlternatePhone() : "");
                mobileExtEditText.setText(entityContact.getAlternatePhoneExt() != null ? entityContact.getAlternatePhoneExt() : "");
                faxEditTxt.setText(entityContact.getFax() != null ? entityContact.getFax() : "");
                faxExtEditText.setText(entityContact.getFaxExt() != null ? entityContact.getFaxExt() : "");
                altemail2EditTxt.setText(entityContact.getAlternateEmail2() != null ? entityContact.getAlternateEmail2() : "");
                altemail1EditTxt.setText(entityContact.getAlternateEmail1() != null ? entityContact.getAlternateEmail1() : "");
                emailEditTxt.setText(entityContact.getEmail() != null ? entityContact.getEmail() : "");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the contact to save from the form. When the working contact has an id, that same
     * object, its business entity and its entity contact are reused and changed in place;
     * otherwise new objects are filled. Spinner fields are written only for a position above 0, so
     * a blank choice leaves a reused contact's earlier value unchanged.
     */
    private BusinessEntityContact assignValueToObj() {
        BusinessEntityContact beContact = null;
        try {
            BusinessEntity businessEntityRequest = new BusinessEntity();
             beContact = new BusinessEntityContact();
            EntityContact entityContact = new EntityContact();
            // For example, a contact with an id and an entity contact returns
            // businessEntityContact itself with its fields overwritten, while a new contact with
            // no id returns a new BusinessEntityContact.
            if (businessEntityContact != null && businessEntityContact.getId() != null) {
                beContact = businessEntityContact;
                if( businessEntityContact.getBusinessEntity() != null ){
                    businessEntityRequest = businessEntityContact.getBusinessEntity();
                }

                beContact.setId(businessEntityContact.getId());
                if( beContact.getEntityContact() != null) {
                    entityContact = beContact.getEntityContact();
                }else{
                    beContact.setEntityContact(entityContact);
                }
                if(businessEntityContact.getEntityContact() != null &&
                        businessEntityContact.getEntityContact().getId() !=null){
                    beContact.getEntityContact().setId(businessEntityContact.getEntityContact().getId());
                }
            }
            //     contactType
            if (contactTypeSpinner.getSelectedItemPosition() > 0 ) {
                // The chosen entry code is read from the catalog list at the spinner's own
                // position, which relies on the list and the adapter keeping the same order.
                if ( contactTypeCatalogEntryCacheses != null && contactTypeCatalogEntryCacheses.size() > 0 &&
                        contactTypeCatalogEntryCacheses.get(contactTypeSpinner.getSelectedItemPosition()) != null &&
                        contactTypeCatalogEntryCacheses.get(contactTypeSpinner.getSelectedItemPosition()).getEntryCode() != null) {
                    entityContact.setContactType(contactTypeCatalogEntryCacheses.get(contactTypeSpinner.getSelectedItemPosition()).getEntryCode());
                }
            }else{
                // A missing contact type only shows the localized message; the method continues
                // and still returns the contact, without setting a contact type.
                contactTypeValidation.setVisibility(View.VISIBLE);
                contactTypeValidation.setText(LocalizationHelper.getInstance().getLocaleString(
                        CustomerNewActivity.getInstance(), R.string.Locale_Mesg_Valid_Contact_type_Message,
                        R.string.Valid_Contact_type_Message));
            }
            // department
            if( departmentSpinner.getSelectedItemPosition() > 0 &&
                    deptTypeCatalogEntryCacheses != null && deptTypeCatalogEntryCacheses.size() > 0 &&
                    deptTypeCatalogEntryCacheses.get(departmentSpinner.getSelectedItemPosition()) != null &&
                    deptTypeCatalogEntryCacheses.get(departmentSpinner.getSelectedItemPosition()).getEntryCode() != null ){
                // Department, contact attribute 1 and preferred contact method all follow one
                // rule: write the entry code at the selected position only when that position is
                // above 0 and the entry and its code are non-null.
                entityContact.setDepartment(deptTypeCatalogEntryCacheses.get(departmentSpinner.getSelectedItemPosition()).getEntryCode());
            }
            // cntct_att1_spinner
            if( cntct_att1_spinner.getSelectedItemPosition() > 0 &&
                    cntct_att1_CatalogEntryCacheses != null && cntct_att1_CatalogEntryCacheses.size() > 0 &&
                    cntct_att1_CatalogEntryCacheses.get(cntct_att1_spinner.getSelectedItemPosition()) != null &&
                    cntct_att1_CatalogEntryCacheses.get(cntct_att1_spinner.getSelectedItemPosition()).getEntryCode() != null ){
                entityContact.setContactAttribute1(cntct_att1_CatalogEntryCacheses.get(cntct_att1_spinner.getSelectedItemPosition()).getEntryCode());
            }
            // preferredContactMethod
            if( prefContactMethodSpinner.getSelectedItemPosition() > 0 &&
                    prefContMethodCatalogEntryCacheses != null && prefContMethodCatalogEntryCacheses.size() > 0 &&
                    prefContMethodCatalogEntryCacheses.get(prefContactMethodSpinner.getSelectedItemPosition()) != null &&
                    prefContMethodCatalogEntryCacheses.get(prefContactMethodSpinner.getSelectedItemPosition()).getEntryCode() != null ){
                entityContact.setPreferredContactMethod(prefContMethodCatalogEntryCacheses.get(prefContactMethodSpinner.getSelectedItemPosition()).getEntryCode());
            }
            //gender
            if( genderSpinner.getSelectedItemPosition() > 0 &&
                    genderTypeCatalogEntryCacheses != null && genderTypeCatalogEntryCacheses.size() > 0 &&
                    genderTypeCatalogEntryCacheses.get(genderSpinner.getSelectedItemPosition()) != null &&
                    genderTypeCatalogEntryCacheses.get(genderSpinner.getSelectedItemPosition()).getEntryCode() != null ){

                // Gender and age share one extension object. Each block reuses the extension
                // already on the contact, so choosing both yields one extension holding
                // Extn02Value and Extn03Value.
                EntityExtension entityExtension = entityContact.getExtension();
                if (entityExtension == null) {
                    entityExtension = new EntityExtension();
                }
                entityExtension.setExtn02Value(genderTypeCatalogEntryCacheses
                        .get(genderSpinner.getSelectedItemPosition()).getEntryCode());
                entityContact.setExtension(entityExtension);
            }
            // ageSpinner ageTypeCatalogEntryCacheses
            if( ageSpinner.getSelectedItemPosition() > 0 &&
                    ageTypeCatalogEntryCacheses != null && ageTypeCatalogEntryCacheses.size() > 0 &&
                    ageTypeCatalogEntryCacheses.get(ageSpinner.getSelectedItemPosition()) != null &&
                    ageTypeCatalogEntryCacheses.get(ageSpinner.getSelectedItemPosition()).getEntryCode() != null ){
                EntityExtension entityExtension = entityContact.getExtension();
                if (entityExtension == null) {
                    entityExtension = new EntityExtension();
                }
                entityExtension.setExtn03Value(ageTypeCatalogEntryCacheses
                        .get(ageSpinner.getSelectedItemPosition()).getEntryCode());
                entityContact.setExtension(entityExtension);
            }
            // Text fields are copied exactly as typed, with no trimming, so an emptied field saves
            // "" rather than keeping the previous value.
            if (emailEditTxt.getText() != null) {
                entityContact.setEmail(emailEditTxt.getText().toString());
            }

            if (altemail1EditTxt.getText() != null) {
                entityContact.setAlternateEmail1(altemail1EditTxt.getText().toString());
            }

            if (altemail2EditTxt.getText() != null) {
                entityContact.setAlternateEmail2(altemail2EditTxt.getText().toString());
            }
            if (firstNameEditTxt.getText() != null) {
                entityContact.setFirstName(firstNameEditTxt.getText().toString());
            }
            if (lastNameEditTxt.getText() != null) {
                entityContact.setLastName(lastNameEditTxt.getText().toString());
            }
            if (phoneEditTxt.getText() != null) {
                entityContact.setPhone(phoneEditTxt.getText().toString());
            }
            if (phoneExtEditText.getText() != null) {
                entityContact.setPhoneExt(phoneExtEditText.getText().toString());
            }
            // Mobile and fax values fall back to "" when the view or its text is null, so these
            // four fields are always written even when their rows are hidden.
            entityContact.setAlternatePhone(mobileEditTxt != null && mobileEditTxt.getText() != null ?
                    mobileEditTxt.getText().toString():"");
            entityContact.setAlternatePhoneExt(mobileExtEditText != null && mobileExtEditText.getText() != null ?
                    mobileExtEditText.getText().toString():"");
            entityContact.setFax(faxEditTxt != null && faxEditTxt.getText() != null ?
                    faxEditTxt.getText().toString():"");
            entityContact.setFaxExt(faxExtEditText != null && faxExtEditText.getText() != null ?
                    faxExtEditText.getText().toString():"");
            // The business entity reference on the contact carries only the type code and code,
            // taken from the activity's entity in onCreateView.
            businessEntityRequest.setTypeCode( typeCode != null ? typeCode : "");
            businessEntityRequest.setCode( code != null ? code : "");
            beContact.setBusinessEntity(businessEntityRequest);
            beContact.setEntityContact(entityContact);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On an exception the partly filled object is still returned, because the catch only
        // prints the stack trace.
        return beContact;
    }

    /**
     * Disables the email field only when the flag is set and the working contact already has an
     * email, so a contact without an email stays editable.
     */
    private void checkForEditMode() {
        if (isEmailNonEditable) {
            if (businessEntityContact != null && businessEntityContact.getEntityContact() != null
                    && businessEntityContact.getEntityContact().getEmail() != null) {
                emailEditTxt.setFocusable(false);
                emailEditTxt.setEnabled(false);
            }
        }
    }

    /**
     * Each label gets its text from LocalizationHelper.getLocaleString with the Locale_ resource
     * id paired with a plain resource id; the phone label uses the mobile1 strings and the mobile
     * label the mobile2 strings.
     */
    private void displayLocaleLabel(View view) {
        contactTypeTxt.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(),
                R.string.Locale_Label_Contact_Type, R.string.Contact_Type));
        firstNameTxt.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(),
                R.string.Locale_Label_First_Name, R.string.First_Name));
        lastNameTxt.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(),
                R.string.Locale_Label_Last_Name, R.string.Last_Name));
        departmentTxt.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(),
                R.string.Locale_Label_Department, R.string.Department));
        phoneTxt.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(),
                R.string.Locale_Label_Mobile1, R.string.mobile1));
        emailTxt.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(),
                R.string.Locale_Label_Email1, R.string.Email1));
        altemail1Txt.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(),
                R.string.Locale_Label_Email2, R.string.Email2));
        altemail2Txt.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(),
                R.string.Locale_Label_Email3, R.string.Email3));
        prefContactMethodTxt.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(),
                R.string.Locale_Label_Preferred_Contact_Method, R.string.Preferred_Contact_Method));

        txt_certificate_info_field.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(),
                R.string.Locale_Label_Certification_Info, R.string.Certification_Info));

        txt_user_exist_field.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(),
                R.string.Locale_Label_User_Exists, R.string.User_Exists));
        btnSave.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(),
                R.string.LOCALE_LABEL_SAVE, R.string.STRING_SAVE));

        mobileTxt.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(),
                R.string.Locale_Label_Mobile2, R.string.mobile2));

        faxTxt.setText(LocalizationHelper.getInstance().getLocaleString(CustomerNewActivity.getInstance(),
                R.string.Locale_Label_Fax, R.string.fax));


    }

    /**
     * Parses a JSON response into Meta with Gson. When it carries app messages, their short texts
     * are joined and shown in one info dialog; when it has none and its status is SUCCESS, a
     * saved-success dialog is shown using the localized message if one exists, else the plain
     * resource string.
     */
    private void handleResponseAppMessage(String response) {
        try {
            String msg = "";
            Gson gson = new Gson();
            Meta meta = gson.fromJson(response, Meta.class);
            // Each message adds its short text and a newline; for example, messages "A" and "B"
            // give "A\nB\n".
            for (int i = 0; i < meta.getAppMessages().size(); i++) {
                msg = msg + meta.getAppMessages().get(i).getShortDesc() + "\n";
            }
            if (meta != null && meta.getAppMessages().size() > 0) {
                CommonUtilities.getInstance().showDialog(CustomerNewActivity.getInstance(), null,
                        CustomerNewActivity.getInstance().getString(R.string.MSG_INFO), msg,
                        CustomerNewActivity.getInstance().getString(R.string.MSG_OK));
            } else if (meta.getStatus().equalsIgnoreCase("SUCCESS")) {
                // The localized lookup is keyed by the text of the LOCALE_MSG_SAVED_SUCCESS
                // resource; a null result selects the branch that uses the plain MSG_SAVED_SUCCESS
                // string.
                if (LocalizationHelper.getInstance().getMessageDisplayValue(CustomerNewActivity
                        .getInstance().getResources().getString(R.string.LOCALE_MSG_SAVED_SUCCESS)) != null) {
                    CommonUtilities.getInstance().showDialog(CustomerNewActivity.getInstance(),
                            LocalizationHelper.getInstance().getMessageDisplayValue(CustomerNewActivity.
                                    getInstance().getResources().getString(R.string.LOCALE_MSG_SAVED_SUCCESS)),
                            CustomerNewActivity.getInstance().getResources().getString(R.string.LOCALE_LABEL_INFO),
                            LocalizationHelper.getInstance().getMessageDisplayValue(
                                    CustomerNewActivity.getInstance().getResources().getString(
                                            R.string.LOCALE_MSG_SAVED_SUCCESS)),
                            CustomerNewActivity.getInstance().getResources().getString(R.string.LOCALE_LABEL_OK));
                } else {
                    CommonUtilities.getInstance().showDialog(CustomerNewActivity.getInstance(),
                            CustomerNewActivity.getInstance().getResources()
                                    .getString(R.string.MSG_SAVED_SUCCESS),
                            CustomerNewActivity.getInstance().getResources()
                                    .getString(R.string.LOCALE_LABEL_INFO),
                            CustomerNewActivity.getInstance().getResources()
                                    .getString(R.string.MSG_SAVED_SUCCESS),
                            CustomerNewActivity.getInstance().getResources()
                                    .getString(R.string.LOCALE_LABEL_OK));
                }

            }
        } catch (JsonSyntaxException e) {
            // Only JSON syntax errors are caught here; no dialog is shown in that case.
            e.printStackTrace();
        }
    }

    /**
     * Asks for a user record by email and sets the user-exists value to Yes on a SUCCESS status or
     * No otherwise. An empty or null email clears the value without a request, and the client
     * named in the check skips all of it.
     */
    public void verifyEnteredEmailId(String emailEditText) {

        if(!Utils.getInstance().isAClient("bluestar")) {
            // The soft keyboard is hidden before the lookup, even when the email turns out to be
            // empty.
            imm.hideSoftInputFromWindow(emailEditTxt.getWindowToken(), 0);
            if (emailEditText != null && !emailEditText.isEmpty()) {
                BEContactTaskListener beContactTaskListener = new BEContactTaskListener() {
                    @Override
                    public void getBEContactAfterRetrieved(BusinessEntityContact businessEntityContact) {

                    }

                    @Override
                    public void onBusinessEntityContactRetrieveTaskCompleted(MizeResponse response) {
                        // Any missing response, meta or status counts as No, so a failed request
                        // shows the same result as an unknown email.
                        if (response != null && response.getMeta() != null &&
                                response.getMeta().getStatus()!= null &&
                                response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                            txt_user_exist_value.setText(LocalizationHelper.getInstance().getLocaleString(
                                    CustomerNewActivity.getInstance(), R.string.PF_LABEL_YES, R.string.PF_YES));
                        }else{
                            // Set No
                            txt_user_exist_value.setText(LocalizationHelper.getInstance().getLocaleString(
                                    CustomerNewActivity.getInstance(), R.string.Locale_Label_No, R.string.No));
                        }

                    }
                };
                try {
                    // The bundle carries the email, the service path and an is_mail_check flag to
                    // BEContactTask, which performs the retrieval and reports back through the
                    // listener above.
                    Bundle requestBundle = new Bundle();
                    requestBundle.putString("email", emailEditText);
                    requestBundle.putString("service_url", "/user/byEmail");
                    requestBundle.putBoolean("is_mail_check", true);
                    BEContactTask beContactTask = new BEContactTask(beContactTaskListener);
                    beContactTask.retrieveBEContactDetails(CustomerNewActivity.getInstance(), requestBundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Blank text here, while setData shows Yes or No, so an emptied email shows
                // neither answer.
                txt_user_exist_value.setText("");
            }
        }
    }

}
