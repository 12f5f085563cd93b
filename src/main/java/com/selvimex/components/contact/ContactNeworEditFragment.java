/*
 * Shows a form for creating or editing a business-entity contact, fills it from a contact passed
 * as JSON in the fragment arguments, and sends the edited contact back through BEContactTask.
 * onCreateView wires everything in a fixed order: it looks up the views, parses the arguments,
 * loads the catalog spinners and preselects them from the parsed contact, fills the text fields,
 * then applies the email lock and the localized labels. Saving builds the request in
 * assignValueToObj. The response goes to handleResponseAppMessage, which stores server errors by
 * field key in localErrorList for showValidationMsgs to show under each field. A separate lookup
 * checks, after the email changes, whether a user with that email exists.
 */
package com.selvimex.components.contact;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import java.util.List;

import models.UserSessionInfo;

/**
 * Relies on ContactNeworEditActivity.getInstance() for context, typeface and passing results back,
 * and even a field initializer calls it, so that instance must be set before this fragment is
 * constructed.
 */
public class ContactNeworEditFragment extends Fragment
{
	LinearLayout ll_contactType, ll_department, phoneLayout, ll_mobile, ll_fax;
	LinearLayout ll_cntct_att1, ll_prefContactMethod, ll_certificationInfo, ll_user_exist;
	TextView contactTypeTxt, firstNameTxt, lastNameTxt, contactRefTxt, departmentTxt, phoneTxt, emailTxt, altemail1Txt, altemail2Txt;
	TextView prefContactMethodTxt, txt_certificate_info_field, txt_user_exist_field, mobileTxt, faxTxt, txt_user_exist_value,
			cntct_att1_txt;
	Spinner contactTypeSpinner, departmentSpinner, prefContactMethodSpinner, cntct_att1_spinner;
	TextView prefContactMethodSpinnerIcon, contactTypeSpinnerIcon, departmentSpinnerIcon, cntct_att1_spinner_icon;
	/**
	 * showValidationMsgs and resetErrorValues show and hide six of these views.
	 * contactTypeValidation is also set directly when a save is attempted with no type chosen.
	 */
	TextView contactTypeValidation, firstNameValidation, lastNameValidation, contactPh1Validation, contactAttribute1Validation, emailValidation, contactRefValidation;
	TextView firstName_et_close_btn, lastName_et_close_btn, contactRef_et_close_btn, phone_et_close_btn, phone_ext_et_close_btn, email_et_close_btn,
			altemail1_et_close_btn;
	TextView mobile_et_close_btn, fax_et_close_btn, altemail2_et_close_btn;
	EditText firstNameEditTxt, lastNameEditTxt, contactRefEditTxt, phoneEditTxt, emailEditTxt, altemail1EditTxt, altemail2EditTxt, et_certificate_info_value;
	EditText mobileExtEditText, mobileEditTxt, faxExtEditText, faxEditTxt, phoneExtEditText;
	Button btnSave;
	BusinessEntityContact businessEntityContact;
	TextView emailSearchIcon;
	TextView rqrd_cnt_att1_txt, rqrd_cnt_type_txt, rqrd_email_txt, rqrd_fname_txt, rqrd_lname_txt, rqrd_phone_txt;
	/**
	 * Each list backs one spinner's adapter, so a spinner's selected position indexes straight
	 * into its list when values are read back for saving.
	 */
	private ArrayList<CatalogEntryCaches> contactTypeCatalogEntryCacheses, prefContMethodCatalogEntryCacheses, deptTypeCatalogEntryCacheses,
	cntct_att1_CatalogEntryCacheses, genderTypeCatalogEntryCacheses;
	/**
	 * typeCode and code become the business entity's type code and code on every save. They stay
	 * null when the fragment has no arguments, and assignValueToObj then sends empty strings.
	 * serviceUrl is the save endpoint path handed to BEContactTask.
	 */
	String typeCode = null, code = null, serviceUrl = "";
	private BusinessEntity businessEntity;
	/**
	 * Resolved when the fragment object is constructed, not in onCreateView; it is used only to
	 * hide the keyboard before an email lookup.
	 */
	InputMethodManager imm = (InputMethodManager) ContactNeworEditActivity.getInstance()
			.getSystemService(Activity.INPUT_METHOD_SERVICE);
	/**
	 * When true, checkForEditMode disables the email field of a contact that already has an email.
	 * isRemoveCertificateInfo hides the certification section.
	 */
	boolean isEmailNonEditable = false;
	boolean isRemoveCertificateInfo = false;
	 private Spinner ageSpinner;
	 private TextView ageSpinnerIcon;
	   private TextView genderSpinnerIcon;
	 private Spinner genderSpinner;
	private ArrayList<CatalogEntryCaches> ageTypeCatalogEntryCacheses;
	/**
	 * Server validation messages keyed by field key. handleResponseAppMessage fills it and
	 * showValidationMsgs reads it; resetErrorValues replaces it with an empty map before each save
	 * request.
	 */
	public HashMap<String, AppMessage> localErrorList=new HashMap<String, AppMessage>();
	private UserSessionInfo userSessionInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.contact_new_or_edit_fragment, container, false);
		initializeView(rootView);
		// Hides the contact-type error as soon as a real type is picked; position 0 means no
		// selection and leaves the message as it is.
		contactTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				if (position > 0)
				{
					if (contactTypeValidation.getVisibility() == View.VISIBLE)
					{
						contactTypeValidation.setVisibility(View.GONE);
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
		userSessionInfo = CommonUtilities.getInstance().getUserSessionInfo(ContactNeworEditActivity.getInstance());
		// Defaults for a new contact; they are replaced below only when the arguments carry a
		// contact JSON string.
		businessEntityContact = new BusinessEntityContact();
		businessEntity =new BusinessEntity();
		serviceUrl = "/beContact/save";
		Bundle extras = getArguments();
		if (extras != null)
		{
			if (extras.getString("contact") != null)
			{
				Gson gson = new Gson();
				// The parsed contact can be null, so later code null-checks businessEntityContact
				// instead of assuming it.
				businessEntityContact = gson.fromJson(extras.getString("contact"), BusinessEntityContact.class);
				if(businessEntityContact!=null && businessEntityContact.getBusinessEntity()!=null )
					businessEntity=businessEntityContact.getBusinessEntity();
				// A caller can override the save endpoint only together with a contact; without
				// one the save always posts to /beContact/save.
				serviceUrl = extras.getString("service_url") != null ? extras.getString("service_url") : "/beContact/save";
				// The boolean read under IS_EMAIL_EDITABLE is stored as isEmailNonEditable; a
				// missing key reads as false, which leaves the email editable.
				isEmailNonEditable = extras.getBoolean("IS_EMAIL_EDITABLE");
				isRemoveCertificateInfo = extras.getBoolean("HIDE_CERTIFICATE");
			}
			// With arguments present, a missing typeCode or code becomes an empty string; without
			// arguments both stay null.
			typeCode = extras.getString("typeCode") != null ? extras.getString("typeCode") : "";
			code = extras.getString("code") != null ? extras.getString("code") : "";
		}
		
		// Must run after the arguments are parsed, because each spinner preselects the entry that
		// matches the parsed contact.
		processSpinnerCatalogCacheValues();
		
		// Each icon beside a spinner opens that spinner's dropdown by simulating a click on the
		// spinner.
		contactTypeSpinnerIcon.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				contactTypeSpinner.performClick();
			}
		});
		
		departmentSpinnerIcon.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				departmentSpinner.performClick();
			}
		});
		
		cntct_att1_spinner_icon.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				cntct_att1_spinner.performClick();
			}
		});

		prefContactMethodSpinnerIcon.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				prefContactMethodSpinner.performClick();
			}
		});

		// Looks up whether a user exists for the entered email once typing pauses
		new EditTextWatcher(ContactNeworEditActivity.getInstance(), emailEditTxt, new EditTextChangeListener()
		{
			// Holds the last value seen, so a callback with unchanged text does not start another
			// lookup; the user-exists row is still shown or hidden on every call.
			String dummyEmail = "";

			@Override
			public void OnEditTextChanged(String emailEnteredVal)
			{
				if (!dummyEmail.equals(emailEnteredVal))
					verifyEnteredEmailId(emailEnteredVal);
				dummyEmail = emailEnteredVal;

				// Whitespace-only text hides the row, but because it is not empty it was still
				// sent to the lookup if it changed.
				if (emailEnteredVal != null && emailEnteredVal.trim().length() > 0)
					ll_user_exist.setVisibility(View.VISIBLE);
				else
					ll_user_exist.setVisibility(View.GONE);
			}


		}, 3500, false);

		// The field values must be filled after argument parsing. checkForEditMode runs after the
		// save listener is set and decides from the loaded contact whether to disable the email.
		displayFieldsBasedOnFeaturesandConditions();
		setData();
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveBusinessContactInfo();
			}
		});
		// The cast assumes the host activity is an AppCompatActivity.
		CXBranding.getInstance().setButtonColor((AppCompatActivity) ContactNeworEditFragment.this.getActivity(), btnSave);
		checkForEditMode();
		
		// Labels are applied last and replace any text the layout set.
		displayLocaleLabel(rootView);
		
		return rootView;
	}
	
	/**
	 * Loads all six catalog-backed spinners. Each method writes only its own list and spinner, so
	 * the order of these calls does not change the result.
	 */
	private void processSpinnerCatalogCacheValues(){
		setDepartmentSpinnerValues();
		setContactAttr2SpinnerValues();
		setPrefContactMethodSpinnerValues();
		setContactTypeSpinnerValues();
		setAgeSpinnerValues();
		setGenderSpinnerValues();
	}
	
	/**
	 * Only hides the certification section or reveals the fax and mobile rows; when a feature is
	 * not included, the row keeps whatever visibility the layout gives it.
	 */
	private void displayFieldsBasedOnFeaturesandConditions(){
		if (isRemoveCertificateInfo)
			ll_certificationInfo.setVisibility(View.GONE);
		
		if (AccessControlManager.getInstance().isFeatureIncluded(ContactNeworEditActivity.getInstance(), "BE_CONTACT_ENABLE_FAX_FIELD"))
			ll_fax.setVisibility(View.VISIBLE);
		if (AccessControlManager.getInstance().isFeatureIncluded(ContactNeworEditActivity.getInstance(), "BE_CONTACT_ENABLE_MOBILE_FIELD"))
			ll_mobile.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Redraws the stored server errors, so messages from an earlier save reappear when the
		// screen comes back to the foreground.
		showValidationMsgs();

	}

	/**
	 * Builds the department list from the first catalog returned for BusinessEntityDepartmentType,
	 * binds it to the spinner and selects the catalog default. It then moves the selection to the
	 * entry whose code matches the contact's department, ignoring case. Example: department
	 * "sales" against entries [empty, "SALES", "HR"] selects index 1. If nothing matches, the
	 * default stays. An exception is printed and leaves the spinner as far as it got.
	 */
	private void setDepartmentSpinnerValues()
	{
		try
		{
			deptTypeCatalogEntryCacheses = new ArrayList<CatalogEntryCaches>();
			List<CatalogItem> catalogList = CatalogUtils.getInstance()
					.getCatalogsFromDB("BusinessEntityDepartmentType", ContactNeworEditActivity.getInstance());
			if (catalogList != null && catalogList.size() != 0)
			{
				deptTypeCatalogEntryCacheses.addAll(catalogList.get(0)
						.getCatalogEntryCaches());
			}
			// The field is reassigned to the list addEmptyValues returns, and the adapter and
			// every later lookup by position use that returned list.
			deptTypeCatalogEntryCacheses = CatalogUtils.getInstance()
					.addEmptyValues(deptTypeCatalogEntryCacheses);
			CatalogAdapter catalogAdapter = new CatalogAdapter(
					ContactNeworEditActivity.getInstance(), deptTypeCatalogEntryCacheses);
			departmentSpinner.setAdapter(catalogAdapter);
			int defaultItem = CatalogUtils.getInstance()
					.getDefaultCatalogPosition(deptTypeCatalogEntryCacheses);
			departmentSpinner.setSelection(defaultItem);
			if (businessEntityContact != null
					&& businessEntityContact.getEntityContact() != null
					&& businessEntityContact.getEntityContact().getDepartment() != null
					&& deptTypeCatalogEntryCacheses != null
					&& deptTypeCatalogEntryCacheses.size() > 0)
			{
				// Starts at 1 because position 0 is treated as no selection everywhere in this
				// class.
				for (int m = 1; m < deptTypeCatalogEntryCacheses.size(); m++)
				{
					if (deptTypeCatalogEntryCacheses.get(m) != null
							&& deptTypeCatalogEntryCacheses.get(m).getEntryCode() != null
							&& businessEntityContact.getEntityContact()
									.getDepartment()
									.equalsIgnoreCase(deptTypeCatalogEntryCacheses.get(m).getEntryCode()))
					{
						departmentSpinner.setSelection(m);
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same steps as the department spinner, using the BSContactDesignation catalog and the
	 * contact's contactAttribute1 code.
	 */
	private void setContactAttr2SpinnerValues()
	{
		try
		{
			cntct_att1_CatalogEntryCacheses = new ArrayList<CatalogEntryCaches>();
			List<CatalogItem> catalogList = CatalogUtils.getInstance()
					.getCatalogsFromDB("BSContactDesignation", ContactNeworEditActivity.getInstance());
			if (catalogList != null && catalogList.size() != 0)
			{
				cntct_att1_CatalogEntryCacheses.addAll(catalogList.get(0)
						.getCatalogEntryCaches());
			}
			cntct_att1_CatalogEntryCacheses = CatalogUtils.getInstance()
					.addEmptyValues(cntct_att1_CatalogEntryCacheses);
			CatalogAdapter catalogAdapter = new CatalogAdapter(
					ContactNeworEditActivity.getInstance(), cntct_att1_CatalogEntryCacheses);
			cntct_att1_spinner.setAdapter(catalogAdapter);
			int defaultItem = CatalogUtils.getInstance()
					.getDefaultCatalogPosition(cntct_att1_CatalogEntryCacheses);
			cntct_att1_spinner.setSelection(defaultItem);
			if (businessEntityContact != null
					&& businessEntityContact.getEntityContact() != null
					&& businessEntityContact.getEntityContact().getContactAttribute1() != null
					&& cntct_att1_CatalogEntryCacheses != null
					&& cntct_att1_CatalogEntryCacheses.size() > 0)
			{
				for (int m = 1; m < cntct_att1_CatalogEntryCacheses.size(); m++)
				{
					if (cntct_att1_CatalogEntryCacheses.get(m) != null
							&& cntct_att1_CatalogEntryCacheses.get(m).getEntryCode() != null
							&& businessEntityContact.getEntityContact()
									.getContactAttribute1()
									.equalsIgnoreCase(cntct_att1_CatalogEntryCacheses.get(m).getEntryCode()))
					{
						cntct_att1_spinner.setSelection(m);
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as the department spinner, using the PreferredContactMethod catalog and the
	 * contact's preferred contact method.
	 */
	private void setPrefContactMethodSpinnerValues()
	{
		try
		{
			prefContMethodCatalogEntryCacheses = new ArrayList<CatalogEntryCaches>();
			List<CatalogItem> catalogList = CatalogUtils.getInstance()
					.getCatalogsFromDB("PreferredContactMethod", ContactNeworEditActivity.getInstance());
			if (catalogList != null && catalogList.size() != 0)
			{
				prefContMethodCatalogEntryCacheses.addAll(catalogList.get(0)
						.getCatalogEntryCaches());
			}
			prefContMethodCatalogEntryCacheses = CatalogUtils.getInstance()
					.addEmptyValues(prefContMethodCatalogEntryCacheses);
			CatalogAdapter catalogAdapter = new CatalogAdapter(
					ContactNeworEditActivity.getInstance(), prefContMethodCatalogEntryCacheses);
			prefContactMethodSpinner.setAdapter(catalogAdapter);
			int defaultItem = CatalogUtils.getInstance()
					.getDefaultCatalogPosition(prefContMethodCatalogEntryCacheses);
			prefContactMethodSpinner.setSelection(defaultItem);
			if (businessEntityContact != null
					&& businessEntityContact.getEntityContact() != null
					&& businessEntityContact.getEntityContact().getPreferredContactMethod() != null
					&& prefContMethodCatalogEntryCacheses != null
					&& prefContMethodCatalogEntryCacheses.size() > 0)
			{
				for (int m = 1; m < prefContMethodCatalogEntryCacheses.size(); m++)
				{
					if (prefContMethodCatalogEntryCacheses.get(m) != null
							&& prefContMethodCatalogEntryCacheses.get(m).getEntryCode() != null
							&& businessEntityContact.getEntityContact()
									.getPreferredContactMethod()
									.equalsIgnoreCase(prefContMethodCatalogEntryCacheses.get(m).getEntryCode()))
					{
						prefContactMethodSpinner.setSelection(m);
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other spinners, this one passes the catalog's own default item code to
	 * getDefaultCatalogPosition. itemCode stays empty when the catalog or its default code is
	 * missing. A type already on the contact then overrides that default.
	 */
	private void setContactTypeSpinnerValues()
	{
		try
		{
			contactTypeCatalogEntryCacheses = new ArrayList<CatalogEntryCaches>();
			List<CatalogItem> catalogList = CatalogUtils.getInstance()
					.getCatalogsFromDB("BusinessEntityContactType", ContactNeworEditActivity.getInstance());
			String itemCode = "";
			if (catalogList != null && catalogList.size() != 0)
			{
				contactTypeCatalogEntryCacheses.addAll(catalogList.get(0)
						.getCatalogEntryCaches());
				// The default code is read only from the first catalog item, the same item the
				// entries come from.
				if (catalogList.get(0) != null && catalogList.get(0).getDefaultItemCode() != null)
					itemCode = catalogList.get(0).getDefaultItemCode();
			}
			contactTypeCatalogEntryCacheses = CatalogUtils.getInstance()
					.addEmptyValues(contactTypeCatalogEntryCacheses);
			CatalogAdapter catalogAdapter = new CatalogAdapter(
					ContactNeworEditActivity.getInstance(), contactTypeCatalogEntryCacheses);
			contactTypeSpinner.setAdapter(catalogAdapter);
			int defaultItem = CatalogUtils.getInstance()
					.getDefaultCatalogPosition(contactTypeCatalogEntryCacheses, itemCode);
			contactTypeSpinner.setSelection(defaultItem);
			if (businessEntityContact != null
					&& businessEntityContact.getEntityContact() != null
					&& businessEntityContact.getEntityContact().getContactType() != null
					&& contactTypeCatalogEntryCacheses != null
					&& contactTypeCatalogEntryCacheses.size() > 0)
			{
				for (int m = 1; m < contactTypeCatalogEntryCacheses.size(); m++)
				{
					if (contactTypeCatalogEntryCacheses.get(m) != null
							&& contactTypeCatalogEntryCacheses.get(m).getEntryCode() != null
							&& businessEntityContact.getEntityContact()
									.getContactType()
									.equalsIgnoreCase(contactTypeCatalogEntryCacheses.get(m).getEntryCode()))
					{
						contactTypeSpinner.setSelection(m);
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the request from the form, posts it to serviceUrl and sends the result to
	 * handleResponseAppMessage. assignValueToObj runs before the contact-type check, so with no
	 * type chosen it only shows the contact-type error and nothing is sent. When a type is chosen,
	 * the old errors are cleared first so the response's errors replace them.
	 */
	public void saveBusinessContactInfo()
	{
		try
		{
			Bundle extras = new Bundle();
			Gson gson = new Gson();
			extras.putString("contact", gson.toJson(assignValueToObj()));
			extras.putString("service_url", serviceUrl);
			BEContactTaskListener taskListener = new BEContactTaskListener()
			{
				@Override
				public void onBusinessEntityContactRetrieveTaskCompleted(MizeResponse response)
				{
					// The meta is turned into JSON here and parsed back into a Meta inside
					// handleResponseAppMessage.
					if (response != null && response.getMeta() != null){
						Gson gson = new Gson();
						String jsonMeta=gson.toJson(response.getMeta());
						handleResponseAppMessage(jsonMeta);
					}
				}

				@Override
				public void getBEContactAfterRetrieved(BusinessEntityContact contact)
				{
					// The returned contact becomes the fragment's current contact and is also
					// stored on the activity; the email lock is then reapplied against it.
					businessEntityContact = contact;
					ContactNeworEditActivity.getInstance().responseBusinessEntityContact=contact;
					checkForEditMode();
				}
			};
			if (contactTypeSpinner.getSelectedItemPosition() > 0 ){
				resetErrorValues();
			new BEContactTask(taskListener).retrieveBEContactDetails(ContactNeworEditActivity.getInstance(), extras);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Clears the stored errors and hides six validation views; contactRefValidation is not touched
	 * here.
	 */
	private void resetErrorValues(){
		localErrorList=new HashMap<String, AppMessage>();
		contactTypeValidation.setVisibility(View.GONE);
		firstNameValidation.setVisibility(View.GONE);
		lastNameValidation.setVisibility(View.GONE);
		contactPh1Validation.setVisibility(View.GONE);
		contactAttribute1Validation.setVisibility(View.GONE);
		emailValidation.setVisibility(View.GONE);

	}
/**
 * Looks up every view by id, gives the icon and clear-button views the activity's typeface, and
 * links eight text fields to their clear buttons through EditTextClearWatcher. It must run before
 * anything else in onCreateView reads a view field.
 */
private void initializeView(View rootView){
	ll_contactType = (LinearLayout) rootView.findViewById(R.id.ll_contactType);
	contactTypeTxt = (TextView) rootView.findViewById(R.id.contactTypeTxt);
	contactTypeSpinner = (Spinner) rootView.findViewById(R.id.contactTypeSpinner);
	contactTypeSpinnerIcon = (TextView)rootView.findViewById(R.id.contactTypeSpinnerIcon);
	contactTypeSpinnerIcon.setTypeface(ContactNeworEditActivity.getInstance().typeFace);
	contactTypeValidation=(TextView)rootView.findViewById(R.id.contactTypeValidation);
	firstNameTxt = (TextView) rootView.findViewById(R.id.firstNameTxt);
	firstNameEditTxt = (EditText) rootView.findViewById(R.id.firstNameEditTxt);
	firstName_et_close_btn=(TextView)rootView.findViewById(R.id.firstName_et_close_btn);
	firstName_et_close_btn.setTypeface(ContactNeworEditActivity.getInstance().typeFace);
	firstNameValidation=(TextView)rootView.findViewById(R.id.firstNameValidation);

	lastNameTxt = (TextView) rootView.findViewById(R.id.lastNameTxt);
	contactRefTxt = (TextView) rootView.findViewById(R.id.contactRefTxt);
	lastNameEditTxt = (EditText) rootView.findViewById(R.id.lastNameEditTxt);
	contactRefEditTxt = (EditText) rootView.findViewById(R.id.contactRefEditTxt);
	lastName_et_close_btn=(TextView)rootView.findViewById(R.id.lastName_et_close_btn);
	lastName_et_close_btn.setTypeface(ContactNeworEditActivity.getInstance().typeFace);
	contactRef_et_close_btn=(TextView)rootView.findViewById(R.id.contactRef_et_close_btn);
	contactRef_et_close_btn.setTypeface(ContactNeworEditActivity.getInstance().typeFace);
	lastNameValidation=(TextView)rootView.findViewById(R.id.lastNameValidation);
	contactRefValidation=(TextView)rootView.findViewById(R.id.contactRefValidation);
	ll_department = (LinearLayout) rootView.findViewById(R.id.ll_department);
	ll_cntct_att1 = (LinearLayout)rootView.findViewById(R.id.ll_cntct_att1);
	departmentTxt = (TextView) rootView.findViewById(R.id.departmentTxt);
	cntct_att1_txt = (TextView)rootView.findViewById(R.id.cntct_att1_txt);
	departmentSpinner = (Spinner) rootView.findViewById(R.id.departmentSpinner);
	cntct_att1_spinner = (Spinner)rootView.findViewById(R.id.cntct_att1_spinner);
	departmentSpinnerIcon=(TextView)rootView.findViewById(R.id.departmentSpinnerIcon);
	departmentSpinnerIcon.setTypeface(ContactNeworEditActivity.getInstance().typeFace);
	cntct_att1_spinner_icon=(TextView)rootView.findViewById(R.id.cntct_att1_spinner_icon);
	cntct_att1_spinner_icon.setTypeface(ContactNeworEditActivity.getInstance().typeFace);
	phoneTxt = (TextView) rootView.findViewById(R.id.phoneTxt);
	phoneLayout = (LinearLayout) rootView.findViewById(R.id.phoneLayout);
	phoneExtEditText=(EditText) rootView.findViewById(R.id.phoneExtEditText);
	phoneEditTxt = (EditText) rootView.findViewById(R.id.phoneEditTxt);
	phone_et_close_btn =(TextView)rootView.findViewById(R.id.phone_et_close_btn);
	phone_et_close_btn.setTypeface(ContactNeworEditActivity.getInstance().typeFace);
	phone_ext_et_close_btn =(TextView)rootView.findViewById(R.id.phone_ext_et_close_btn);
	phone_ext_et_close_btn.setTypeface(ContactNeworEditActivity.getInstance().typeFace);
	emailTxt = (TextView) rootView.findViewById(R.id.emailTxt);
	altemail1Txt = (TextView) rootView.findViewById(R.id.altemail1Txt);
	altemail2Txt = (TextView) rootView.findViewById(R.id.altemail2Txt);
	emailEditTxt = (EditText) rootView.findViewById(R.id.emailEditTxt);
	altemail1EditTxt = (EditText) rootView.findViewById(R.id.altemail1EditTxt);
	altemail2EditTxt = (EditText) rootView.findViewById(R.id.altemail2EditTxt);
	email_et_close_btn=(TextView)rootView.findViewById(R.id.email_et_close_btn);
	altemail1_et_close_btn =(TextView)rootView.findViewById(R.id.altemail1_et_close_btn);
	altemail2_et_close_btn =(TextView)rootView.findViewById(R.id.altemail2_et_close_btn);
	mobile_et_close_btn=(TextView)rootView.findViewById(R.id.mobile_et_close_btn);
	fax_et_close_btn=(TextView)rootView.findViewById(R.id.fax_et_close_btn);
	email_et_close_btn.setTypeface(ContactNeworEditActivity.getInstance().typeFace);
	altemail1_et_close_btn.setTypeface(ContactNeworEditActivity.getInstance().typeFace);
	altemail2_et_close_btn.setTypeface(ContactNeworEditActivity.getInstance().typeFace);
	mobile_et_close_btn.setTypeface(ContactNeworEditActivity.getInstance().typeFace);
	fax_et_close_btn.setTypeface(ContactNeworEditActivity.getInstance().typeFace);
	emailSearchIcon=(TextView)rootView.findViewById(R.id.emailSearchIcon);
	emailSearchIcon.setTypeface(ContactNeworEditActivity.getInstance().typeFace);
	emailValidation=(TextView)rootView.findViewById(R.id.emailValidation);
	ll_prefContactMethod = (LinearLayout) rootView.findViewById(R.id.ll_prefContactMethod);
	prefContactMethodTxt = (TextView) rootView.findViewById(R.id.prefContactMethodTxt);
	prefContactMethodSpinner = (Spinner) rootView.findViewById(R.id.prefContactMethodSpinner);
	prefContactMethodSpinnerIcon=(TextView)rootView.findViewById(R.id.prefContactMethodSpinnerIcon);
	prefContactMethodSpinnerIcon.setTypeface(ContactNeworEditActivity.getInstance().typeFace);
	ll_certificationInfo = (LinearLayout) rootView.findViewById(R.id.ll_certificationInfo);
	txt_certificate_info_field = (TextView) rootView.findViewById(R.id.txt_certificate_info_field);
	et_certificate_info_value = (EditText) rootView.findViewById(R.id.et_certificate_info_value);
	mobileExtEditText=(EditText) rootView.findViewById(R.id.mobileExtEditText);
	mobileEditTxt = (EditText) rootView.findViewById(R.id.mobileEditTxt);
	faxExtEditText=(EditText) rootView.findViewById(R.id.faxExtEditText);
	faxEditTxt = (EditText) rootView.findViewById(R.id.faxEditTxt);
	ll_user_exist = (LinearLayout) rootView.findViewById(R.id.ll_user_exist);
	ll_mobile = (LinearLayout) rootView.findViewById(R.id.ll_mobile);
	ll_fax = (LinearLayout) rootView.findViewById(R.id.ll_fax);
	txt_user_exist_field = (TextView) rootView.findViewById(R.id.txt_user_exist_field);
	mobileTxt = (TextView) rootView.findViewById(R.id.mobileTxt);
	faxTxt = (TextView) rootView.findViewById(R.id.faxTxt);
	txt_user_exist_value = (TextView) rootView.findViewById(R.id.txt_user_exist_value);

	rqrd_fname_txt=(TextView)rootView.findViewById(R.id.rqrd_fname_txt);
	rqrd_cnt_type_txt=(TextView)rootView.findViewById(R.id.rqrd_cnt_type_txt);
	rqrd_lname_txt=(TextView)rootView.findViewById(R.id.rqrd_lname_txt);
	rqrd_cnt_att1_txt=(TextView)rootView.findViewById(R.id.rqrd_cnt_att1_txt);
	rqrd_phone_txt=(TextView)rootView.findViewById(R.id.rqrd_phone_txt);
	ageSpinner = (Spinner) rootView.findViewById(R.id.ageSpinner);
	ageSpinnerIcon = (TextView)rootView.findViewById(R.id.ageSpinnerIcon);
	ageSpinnerIcon.setTypeface(ContactNeworEditActivity.getInstance().typeFace);
	genderSpinner = (Spinner) rootView.findViewById(R.id.genderSpinner);
	genderSpinnerIcon = (TextView)rootView.findViewById(R.id.genderSpinnerIcon);
	genderSpinnerIcon.setTypeface(ContactNeworEditActivity.getInstance().typeFace);
	emailValidation=(TextView)rootView.findViewById(R.id.emailValidation);
	contactPh1Validation=(TextView)rootView.findViewById(R.id.contactPh1Validation);
	contactAttribute1Validation=(TextView)rootView.findViewById(R.id.contactAttribute1Validation);
	btnSave = (Button) rootView.findViewById(R.id.btnSave);
		EditTextClearWatcher.getInstance().clearEditTextWithButton(firstNameEditTxt,firstName_et_close_btn,ContactNeworEditActivity.getInstance().typeFace);
		EditTextClearWatcher.getInstance().clearEditTextWithButton(lastNameEditTxt,lastName_et_close_btn,ContactNeworEditActivity.getInstance().typeFace);
		EditTextClearWatcher.getInstance().clearEditTextWithButton(phoneEditTxt,phone_et_close_btn,ContactNeworEditActivity.getInstance().typeFace);
		EditTextClearWatcher.getInstance().clearEditTextWithButton(emailEditTxt,email_et_close_btn,ContactNeworEditActivity.getInstance().typeFace);
		EditTextClearWatcher.getInstance().clearEditTextWithButton(altemail1EditTxt,altemail1_et_close_btn,ContactNeworEditActivity.getInstance().typeFace);
		EditTextClearWatcher.getInstance().clearEditTextWithButton(altemail2EditTxt,altemail2_et_close_btn,ContactNeworEditActivity.getInstance().typeFace);

		EditTextClearWatcher.getInstance().clearEditTextWithButton(phoneExtEditText,phone_ext_et_close_btn,ContactNeworEditActivity.getInstance().typeFace);
		EditTextClearWatcher.getInstance().clearEditTextWithButton(mobileEditTxt,mobile_et_close_btn,ContactNeworEditActivity.getInstance().typeFace);
}

	/**
	 * Copies the contact's text values into the form, using an empty string for each null, and
	 * sets the user-exists label to yes when the entity contact already has an id. When the
	 * contact or its entity contact is missing nothing is written, so the fields keep what the
	 * layout gave them.
	 */
	public void setData()
	{
		try
		{

			 if(businessEntityContact != null && businessEntityContact.getEntityContact() != null) {
				EntityContact entityContact = businessEntityContact.getEntityContact();
				emailEditTxt.setText(entityContact.getEmail() != null ? entityContact.getEmail() : "");
				firstNameEditTxt.setText(entityContact.getFirstName() != null ? entityContact.getFirstName() : "");
				lastNameEditTxt.setText(entityContact.getLastName() != null ? entityContact.getLastName() : "");
				phoneEditTxt.setText(entityContact.getPhone() != null ? entityContact.getPhone() : "");
				phoneExtEditText.setText(entityContact.getPhoneExt() != null ? entityContact.getPhoneExt() : "");

				// Here an id on the entity contact counts as an existing user; a later email
				// lookup can replace this label.
				if(entityContact.getId() != null){
					txt_user_exist_value.setText(
							LocalizationHelper.getInstance().getLocaleString(
									ContactNeworEditActivity.getInstance(),
									R.string.PF_LABEL_YES,
									R.string.PF_YES));

				}else {
					txt_user_exist_value.setText(
							LocalizationHelper.getInstance().getLocaleString(
									ContactNeworEditActivity.getInstance(),
									R.string.Locale_Label_No,
									R.string.No));
				}
				et_certificate_info_value.setText(businessEntityContact.getCertificationInfo() != null ? businessEntityContact.getCertificationInfo() : "");
				mobileEditTxt.setText(entityContact.getAlternatePhone() != null ? entityContact.getAlternatePhone() : "");
				mobileExtEditText.setText(entityContact.getAlternatePhoneExt() != null ? entityContact.getAlternatePhoneExt() : "");
				faxEditTxt.setText(entityContact.getFax() != null ? entityContact.getFax() : "");
				faxExtEditText.setText(entityContact.getFaxExt() != null ? entityContact.getFaxExt() : "");
				altemail2EditTxt.setText(entityContact.getAlternateEmail2()!= null? entityContact.getAlternateEmail2():"");
				altemail1EditTxt.setText(entityContact.getAlternateEmail1()!= null? entityContact.getAlternateEmail1():"");
			 }

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the save request from the form. For a contact with an id, the loaded object, its
	 * business entity and its entity contact are reused, so fields the form does not show keep
	 * their loaded values; otherwise fresh objects are filled. Spinner codes are written only for
	 * positions above 0, so an unselected spinner leaves any earlier code in place. Exceptions are
	 * printed and the partly filled object is still returned.
	 */
	private BusinessEntityContact assignValueToObj()
	{
		BusinessEntityContact businessEntityContactObj = null;
		try{
			BusinessEntity  businessEntityRequest= new BusinessEntity();
			businessEntityContactObj = new BusinessEntityContact();
			EntityContact entityContact = new EntityContact();
			if (businessEntityContact != null && businessEntityContact.getId() != null){
				// This is the same reference, not a copy, so every setter below also changes
				// businessEntityContact itself.
				businessEntityContactObj = businessEntityContact;
				if(businessEntityContact != null && businessEntityContact.getBusinessEntity() != null)
					businessEntityRequest=businessEntityContact.getBusinessEntity();

				businessEntityContactObj.setId(businessEntityContact.getId());

				if (businessEntityContactObj.getEntityContact() != null){
					entityContact = businessEntityContactObj.getEntityContact();
				}
				else{
					businessEntityContactObj.setEntityContact(entityContact);
				}

				if (businessEntityContact.getEntityContact() != null && businessEntityContact.getEntityContact().getId() != null){
					businessEntityContactObj.getEntityContact().setId(businessEntityContact.getEntityContact().getId());
				}
			}

				// With no type chosen, the error text is shown here; saveBusinessContactInfo then
				// skips sending the request.
				if (contactTypeSpinner.getSelectedItemPosition() > 0){
					if (contactTypeCatalogEntryCacheses != null && contactTypeCatalogEntryCacheses.size() > 0
						&& contactTypeCatalogEntryCacheses.get(contactTypeSpinner.getSelectedItemPosition()) != null
						&& contactTypeCatalogEntryCacheses.get(contactTypeSpinner.getSelectedItemPosition()).getEntryCode() != null)
					{
						entityContact.setContactType(contactTypeCatalogEntryCacheses.get(contactTypeSpinner.getSelectedItemPosition()).getEntryCode());
					}
				}
				else{
					contactTypeValidation.setVisibility(View.VISIBLE);

					contactTypeValidation.setText(LocalizationHelper.getInstance().getLocaleString(
							ContactNeworEditActivity
									.getInstance(),
							R.string.Locale_Mesg_Valid_Contact_type_Message,
							R.string.Valid_Contact_type_Message));
				}
				// Gender goes into extension value 02 and age into value 03, the same slots the
				// gender and age spinners read when they preselect.
				EntityExtension extension = entityContact.getExtension();
			if(extension==null){
				extension = new EntityExtension();
			}
				// Each spinner read checks that the position is above 0 and that the entry and its
				// code exist before writing anything.
				if(genderSpinner.getSelectedItemPosition()>0  && genderTypeCatalogEntryCacheses != null && genderTypeCatalogEntryCacheses.size() > 0 &&
						genderTypeCatalogEntryCacheses.get(genderSpinner.getSelectedItemPosition()) != null && genderTypeCatalogEntryCacheses.get(genderSpinner.getSelectedItemPosition()).getEntryCode() != null){

					extension.setExtn02Value(genderTypeCatalogEntryCacheses.get(genderSpinner.getSelectedItemPosition()).getEntryCode());
					entityContact.setExtension(extension);

				}
				if(ageSpinner.getSelectedItemPosition()>0 && ageTypeCatalogEntryCacheses != null && ageTypeCatalogEntryCacheses.size() > 0 &&
						ageTypeCatalogEntryCacheses.get(ageSpinner.getSelectedItemPosition()) != null && ageTypeCatalogEntryCacheses.get(ageSpinner.getSelectedItemPosition()).getEntryCode() != null){
					extension.setExtn03Value(ageTypeCatalogEntryCacheses.get(ageSpinner.getSelectedItemPosition()).getEntryCode());

				}
				// The extension is attached even when neither gender nor age is chosen, so the
				// request always carries one.
				entityContact.setExtension(extension);

				if (departmentSpinner.getSelectedItemPosition() > 0 ){
					if (deptTypeCatalogEntryCacheses != null && deptTypeCatalogEntryCacheses.size() > 0
						&& deptTypeCatalogEntryCacheses.get(departmentSpinner.getSelectedItemPosition()) != null
						&& deptTypeCatalogEntryCacheses.get(departmentSpinner.getSelectedItemPosition()).getEntryCode() != null)
					{
						entityContact.setDepartment(deptTypeCatalogEntryCacheses.get(departmentSpinner.getSelectedItemPosition()).getEntryCode());
					}
				}

				if (cntct_att1_spinner.getSelectedItemPosition() > 0){
					if (cntct_att1_CatalogEntryCacheses != null && cntct_att1_CatalogEntryCacheses.size() > 0
						&& cntct_att1_CatalogEntryCacheses.get(cntct_att1_spinner.getSelectedItemPosition()) != null
						&& cntct_att1_CatalogEntryCacheses.get(cntct_att1_spinner.getSelectedItemPosition()).getEntryCode() != null){
						entityContact.setContactAttribute1(cntct_att1_CatalogEntryCacheses.get(cntct_att1_spinner.getSelectedItemPosition()).getEntryCode());
					}
				}

				if (prefContactMethodSpinner.getSelectedItemPosition() > 0){
					if (prefContMethodCatalogEntryCacheses != null && prefContMethodCatalogEntryCacheses.size() > 0
						&& prefContMethodCatalogEntryCacheses.get(prefContactMethodSpinner.getSelectedItemPosition()) != null
						&& prefContMethodCatalogEntryCacheses.get(prefContactMethodSpinner.getSelectedItemPosition()).getEntryCode() != null){
						entityContact.setPreferredContactMethod(prefContMethodCatalogEntryCacheses.get(prefContactMethodSpinner.getSelectedItemPosition()).getEntryCode());
					}
				}

				// Text fields overwrite the loaded values, so clearing a field sends an empty
				// string instead of keeping the old value.
				if (emailEditTxt.getText() != null){
					entityContact.setEmail(emailEditTxt.getText().toString());
				}
				if (altemail1EditTxt.getText() != null){
					entityContact.setAlternateEmail1(altemail1EditTxt.getText().toString());
				}
				if (altemail2EditTxt.getText() != null){
					entityContact.setAlternateEmail2(altemail2EditTxt.getText().toString());
				}
				if (firstNameEditTxt.getText() != null){
					entityContact.setFirstName(firstNameEditTxt.getText().toString());
				}
				if (lastNameEditTxt.getText() != null){
					entityContact.setLastName(lastNameEditTxt.getText().toString());
				}
				if (phoneEditTxt.getText() != null){
					entityContact.setPhone(phoneEditTxt.getText().toString());
				}
				if (phoneExtEditText.getText() != null){
					entityContact.setPhoneExt(phoneExtEditText.getText().toString());
				}

			// Mobile and fax are always written, with an empty string as the fallback, so hidden
			// rows still send whatever text they hold.
			String mobile="";
				if (mobileEditTxt!=null && mobileEditTxt.getText() != null){
					mobile= mobileEditTxt.getText().toString();
				}
				entityContact.setAlternatePhone(mobile);
			String mobileExt="";
				if (mobileExtEditText!=null && mobileExtEditText.getText() != null){
					mobileExt=mobileExtEditText.getText().toString();
				}
				entityContact.setAlternatePhoneExt(mobileExt);
				String fax="";
				if (faxEditTxt!=null && faxEditTxt.getText() != null){
					fax=faxEditTxt.getText().toString();
				}
				entityContact.setFax(fax);
				String faxExt="";
				if (faxExtEditText!=null && faxExtEditText.getText() != null){
					faxExt=faxExtEditText.getText().toString();
				}
				entityContact.setFaxExt(faxExt);


				// The business entity's codes always come from the fragment arguments, replacing
				// any codes on a reused entity; null becomes an empty string.
				businessEntityRequest.setTypeCode(typeCode != null ? typeCode : "");
				businessEntityRequest.setCode(code != null ? code : "");
				businessEntityContactObj.setBusinessEntity(businessEntityRequest);
				businessEntityContactObj.setEntityContact(entityContact);
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return businessEntityContactObj;
	}

	/**
	 * Locks the email only when the caller asked for it and the contact already has an email, so a
	 * new contact can still enter one; nothing here re-enables the field.
	 */
	private void checkForEditMode(){
		if(isEmailNonEditable){
			if(businessEntityContact != null && businessEntityContact.getEntityContact() != null && businessEntityContact.getEntityContact().getEmail() != null){
				emailEditTxt.setFocusable(false);
				emailEditTxt.setEnabled(false);
			}
		}
	}
	

	
	/**
	 * Sets each label from LocalizationHelper, passing a locale key and a fallback string
	 * resource. When checkBlueStar is true, the phone, email and mobile labels use the numbered
	 * variants instead. The view parameter is not read.
	 */
	private void displayLocaleLabel(View view){

		contactTypeTxt.setText(LocalizationHelper.getInstance().getLocaleString(
				ContactNeworEditActivity.getInstance(),
				R.string.Locale_Label_Contact_Type,
				R.string.Contact_Type));

		firstNameTxt.setText(LocalizationHelper.getInstance().getLocaleString(
				ContactNeworEditActivity.getInstance(),
				R.string.Locale_Label_First_Name,
				R.string.First_Name));

		lastNameTxt.setText(LocalizationHelper.getInstance().getLocaleString(
				ContactNeworEditActivity.getInstance(),
				R.string.Locale_Label_Last_Name,
				R.string.Last_Name));

		departmentTxt.setText(LocalizationHelper.getInstance().getLocaleString(
				ContactNeworEditActivity.getInstance(),
				R.string.Locale_Label_Department,
				R.string.Department));
		

		if(checkBlueStar()) {
			phoneTxt.setText(LocalizationHelper.getInstance().getLocaleString(
				ContactNeworEditActivity.getInstance(),
				R.string.Locale_Label_Mobile1,	
				R.string.mobile1));
		} else {
			phoneTxt.setText(LocalizationHelper.getInstance().getLocaleString(
				ContactNeworEditActivity.getInstance(),
				R.string.Locale_Label_Phone,
				R.string.Phone));
		}

		if(checkBlueStar()) {
			emailTxt.setText(LocalizationHelper.getInstance().getLocaleString(
				ContactNeworEditActivity.getInstance(),
				R.string.Locale_Label_Email1,
				R.string.Email1));
		} else {
		emailTxt.setText(LocalizationHelper.getInstance().getLocaleString(
				ContactNeworEditActivity.getInstance(),
				R.string.Locale_Label_Email,
				R.string.Email));
		}

		altemail1Txt.setText(LocalizationHelper.getInstance().getLocaleString(
				ContactNeworEditActivity.getInstance(),
				R.string.Locale_Label_Email2,
				R.string.Email2));
		altemail2Txt.setText(LocalizationHelper.getInstance().getLocaleString(
				ContactNeworEditActivity.getInstance(),
				R.string.Locale_Label_Email3,
				R.string.Email3));
		
		prefContactMethodTxt.setText(LocalizationHelper.getInstance().getLocaleString(
				ContactNeworEditActivity.getInstance(),
				R.string.Locale_Label_Preferred_Contact_Method,
				R.string.Preferred_Contact_Method));

		txt_certificate_info_field.setText(LocalizationHelper.getInstance().getLocaleString(
				ContactNeworEditActivity.getInstance(),
				R.string.Locale_Label_Certification_Info,
				R.string.Certification_Info));
		
		txt_user_exist_field.setText(LocalizationHelper.getInstance().getLocaleString(
				ContactNeworEditActivity.getInstance(),
				R.string.Locale_Label_User_Exists,
				R.string.User_Exists));

		btnSave.setText(LocalizationHelper.getInstance().getLocaleString(
				ContactNeworEditActivity.getInstance(),
				R.string.LOCALE_LABEL_SAVE,
				R.string.STRING_SAVE));

		
		if(checkBlueStar()) {
			mobileTxt.setText(LocalizationHelper.getInstance().getLocaleString(
				ContactNeworEditActivity.getInstance(),
				R.string.Locale_Label_Mobile2,
				R.string.mobile2));
		} else {
			mobileTxt.setText(LocalizationHelper.getInstance().getLocaleString(
				ContactNeworEditActivity.getInstance(),
				R.string.Locale_Label_Mobile,
				R.string.mobile));
		}

		faxTxt.setText(LocalizationHelper.getInstance().getLocaleString(
				ContactNeworEditActivity.getInstance(),
				R.string.Locale_Label_Fax,
				R.string.fax));

	}
	/**
	 * Parses the response meta and chooses the dialog. Each message's short description is
	 * appended with a trailing newline, so messages "A" and "B" give "A\nB\n". Each message is
	 * also stored under its field key; a later message with the same key replaces the earlier one
	 * in the map, while both stay in the dialog text. Any message means an error dialog plus field
	 * errors. Only with no messages and status SUCCESS is the saved dialog shown, with localized
	 * text when LocalizationHelper has it and the plain resource otherwise.
	 */
	private void handleResponseAppMessage(String jsonMeta)
	{
		try
		{
			Gson gson = new Gson();
			Meta meta = gson.fromJson(jsonMeta, Meta.class);

			String appMessage = "";

			// Entries are added to whatever resetErrorValues left, which is an empty map when the
			// call comes from a save.
			for (int i = 0; i < meta.getAppMessages().size(); i++)
			{
				appMessage = appMessage + meta.getAppMessages().get(i)
						.getShortDesc() + "\n";
				localErrorList.put(meta.getAppMessages().get(i).getFieldKey(), meta.getAppMessages().get(i));
			}
			if (meta != null && meta.getAppMessages().size() > 0)
			{
				showValidationMsgs();
				CommonUtilities.getInstance().showDialog(
						ContactNeworEditActivity.getInstance(),
						null,
						ContactNeworEditActivity.getInstance().getString(
								R.string.error), appMessage,
						ContactNeworEditActivity.getInstance().getString(R.string.MSG_OK));
			}
			else if (meta.getStatus().equalsIgnoreCase("SUCCESS"))
			{
				if (LocalizationHelper.getInstance().getMessageDisplayValue(ContactNeworEditActivity.getInstance().getResources().getString(R.string.LOCALE_MSG_SAVED_SUCCESS)) != null){
					CommonUtilities.getInstance().showDialog(
							ContactNeworEditActivity.getInstance(),
							LocalizationHelper.getInstance().getMessageDisplayValue(ContactNeworEditActivity.getInstance().getResources().getString(R.string.LOCALE_MSG_SAVED_SUCCESS)),
							ContactNeworEditActivity.getInstance().getResources().getString(R.string.LOCALE_LABEL_INFO),
							LocalizationHelper.getInstance().getMessageDisplayValue(ContactNeworEditActivity.getInstance().getResources().getString(R.string.LOCALE_MSG_SAVED_SUCCESS)),
							ContactNeworEditActivity.getInstance().getResources().getString(R.string.LOCALE_LABEL_OK));
				}
				else{
					CommonUtilities.getInstance().showDialog(
							ContactNeworEditActivity.getInstance(),
							ContactNeworEditActivity.getInstance().getResources().getString(R.string.MSG_SAVED_SUCCESS),
							ContactNeworEditActivity.getInstance().getResources().getString(R.string.LOCALE_LABEL_INFO),
							ContactNeworEditActivity.getInstance().getResources().getString(R.string.MSG_SAVED_SUCCESS),
							ContactNeworEditActivity.getInstance().getResources().getString(R.string.LOCALE_LABEL_OK));
				}
			}

		}
		catch (JsonSyntaxException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Asks the /user/byEmail service whether a user exists for the email and writes yes or no into
	 * the user-exists value. A response whose meta status equals SUCCESS, ignoring case, counts as
	 * yes; a null response, a null meta or any other status shows no. Null or empty input sends
	 * nothing and clears the label. The keyboard is hidden first in every case.
	 */
	public void verifyEnteredEmailId(final String email)
	{
		imm.hideSoftInputFromWindow(emailEditTxt.getWindowToken(), 0);
		if (email != null && !email.isEmpty())
		{
			try
			{
				BEContactTaskListener taskListener = new BEContactTaskListener()
				{
					@Override
					public void onBusinessEntityContactRetrieveTaskCompleted(MizeResponse response)
					{
						if (response != null && response.getMeta() != null && response.getMeta().getStatus() != null && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS"))
							txt_user_exist_value.setText(
									LocalizationHelper.getInstance().getLocaleString(
											ContactNeworEditActivity.getInstance(),
											R.string.PF_LABEL_YES,
											R.string.PF_YES));
						else
							txt_user_exist_value.setText(
									LocalizationHelper.getInstance().getLocaleString(
											ContactNeworEditActivity.getInstance(),
											R.string.Locale_Label_No,
											R.string.No));
					}
					@Override
					public void getBEContactAfterRetrieved(BusinessEntityContact contact)
					{
					}
				};
				// Unlike a save, this bundle carries the email, this service path and
				// is_mail_check instead of a contact JSON; only the response status is used, so
				// getBEContactAfterRetrieved is empty.
				Bundle extras = new Bundle();
				extras.putString("email", email);
				extras.putString("service_url", "/user/byEmail");
				extras.putBoolean("is_mail_check", true);
				new BEContactTask(taskListener).retrieveBEContactDetails(ContactNeworEditActivity.getInstance(), extras);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
			txt_user_exist_value.setText("");
	}
	/**
	 * Shows or hides six validation views from localErrorList. A key that is present makes its
	 * view visible. If the message has a short description, that text is shown in the color mapped
	 * from the message's severity, turned into a string before the lookup. A missing key hides the
	 * view. The contact-type key starts with beContact_0_ and the others with entityContact_, so
	 * the server's field keys must match these strings exactly.
	 */
	private void showValidationMsgs()
	{

		if (localErrorList!=null){
			if(localErrorList.containsKey("beContact_0_entityContact_contactType")){
				AppMessage appMessage=localErrorList.get("beContact_0_entityContact_contactType");
				contactTypeValidation.setVisibility(View.VISIBLE);
				if(appMessage != null && appMessage.getShortDesc() != null ){
					String severity=	String.valueOf(appMessage.getSeverity());
					String colorCode=MZStyleUtils.componentStyle.getErrorSeverityColor().get(severity);
					contactTypeValidation.setText(appMessage.getShortDesc());
					contactTypeValidation.setTextColor(Color.parseColor(colorCode));


				}
			}else{
				contactTypeValidation.setVisibility(View.GONE);
			}
			if(localErrorList.containsKey("entityContact_firstName")){
				AppMessage appMessage=localErrorList.get("entityContact_firstName");
				firstNameValidation.setVisibility(View.VISIBLE);
				if(appMessage != null && appMessage.getShortDesc() != null ){
					String severity=	String.valueOf(appMessage.getSeverity());
					String colorCode=MZStyleUtils.componentStyle.getErrorSeverityColor().get(severity);
					firstNameValidation.setText(appMessage.getShortDesc());
					firstNameValidation.setTextColor(Color.parseColor(colorCode));

				}
			}
			else{
				firstNameValidation.setVisibility(View.GONE);
			}
			if(localErrorList.containsKey("entityContact_lastName")){
				AppMessage appMessage=localErrorList.get("entityContact_lastName");
				lastNameValidation.setVisibility(View.VISIBLE);
				if(appMessage != null && appMessage.getShortDesc() != null ){
					String severity=	String.valueOf(appMessage.getSeverity());
					String colorCode=MZStyleUtils.componentStyle.getErrorSeverityColor().get(severity);
					lastNameValidation.setText(appMessage.getShortDesc());
					lastNameValidation.setTextColor(Color.parseColor(colorCode));
				}
			}
			else{
				lastNameValidation.setVisibility(View.GONE);
			}
			if(localErrorList.containsKey("entityContact_phone")){
				AppMessage appMessage=localErrorList.get("entityContact_phone");
				contactPh1Validation.setVisibility(View.VISIBLE);
				if(appMessage != null && appMessage.getShortDesc() != null ){
					String severity=	String.valueOf(appMessage.getSeverity());
					String colorCode=MZStyleUtils.componentStyle.getErrorSeverityColor().get(severity);
					contactPh1Validation.setText(appMessage.getShortDesc());
					contactPh1Validation.setTextColor(Color.parseColor(colorCode));

				}
			}
			else{
				contactPh1Validation.setVisibility(View.GONE);
			}
			if(localErrorList.containsKey("entityContact_contactAttribute1")){
				AppMessage appMessage=localErrorList.get("entityContact_contactAttribute1");
				contactAttribute1Validation.setVisibility(View.VISIBLE);
				if(appMessage != null && appMessage.getShortDesc() != null ){
					String severity=	String.valueOf(appMessage.getSeverity());
					String colorCode=MZStyleUtils.componentStyle.getErrorSeverityColor().get(severity);
					contactAttribute1Validation.setText(appMessage.getShortDesc());
					contactAttribute1Validation.setTextColor(Color.parseColor(colorCode));

				}
			}
			else{
				contactAttribute1Validation.setVisibility(View.GONE);
			}
			if(localErrorList.containsKey("entityContact_email")){
				AppMessage appMessage=localErrorList.get("entityContact_email");
				emailValidation.setVisibility(View.VISIBLE);
				if(appMessage != null && appMessage.getShortDesc() != null ){
					String severity=	String.valueOf(appMessage.getSeverity());
					String colorCode=MZStyleUtils.componentStyle.getErrorSeverityColor().get(severity);
					emailValidation.setText(appMessage.getShortDesc());
					emailValidation.setTextColor(Color.parseColor(colorCode));

				}
			}
			else{
				emailValidation.setVisibility(View.GONE);
			}

		}
	}
	/**
	 * True only when branding has a config source whose tenant code equals the checked value,
	 * ignoring case; a null config or tenant code gives false.
	 */
	private boolean checkBlueStar(){
		boolean isBlueStar=false;
		if(CXBranding.getInstance().getCxCloudConfigSource()!=null){
			if(CXBranding.getInstance().getCxCloudConfigSource().getTenantCode()!=null
					&& CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("bluestar")){
				isBlueStar=true;
			}
		}
		return isBlueStar;
	}

	/**
	 * Gender options come from the BS_Gender catalog and are preselected from extension value 02.
	 * This method and setAgeSpinnerValues get their context from the fragment's own activity, not
	 * the activity singleton.
	 */
	private void setGenderSpinnerValues()
	{
		try {
			genderTypeCatalogEntryCacheses = new ArrayList<CatalogEntryCaches>();
			List<CatalogItem> catalogList = CatalogUtils.getInstance()
					.getCatalogsFromDB("BS_Gender", (AppCompatActivity)this.getActivity());
			if (catalogList != null && catalogList.size() != 0) {
				genderTypeCatalogEntryCacheses.addAll(catalogList.get(0)
						.getCatalogEntryCaches());
			}
			genderTypeCatalogEntryCacheses = CatalogUtils.getInstance()
					.addEmptyValues(genderTypeCatalogEntryCacheses);
			CatalogAdapter catalogAdapter = new CatalogAdapter(
					(AppCompatActivity)this.getActivity(), genderTypeCatalogEntryCacheses);
			genderSpinner.setAdapter(catalogAdapter);
			int defaultItem = CatalogUtils.getInstance()
					.getDefaultCatalogPosition(genderTypeCatalogEntryCacheses);
			genderSpinner.setSelection(defaultItem);
			if (businessEntityContact != null
					&& businessEntityContact.getEntityContact() != null
					&& businessEntityContact.getEntityContact().getExtension() != null
					&& businessEntityContact.getEntityContact().getExtension().getExtn02Value() != null
					&& genderTypeCatalogEntryCacheses != null
					&& genderTypeCatalogEntryCacheses.size() > 0) {
				for (int m = 1; m < genderTypeCatalogEntryCacheses.size(); m++) {
					if (genderTypeCatalogEntryCacheses.get(m) != null
							&& genderTypeCatalogEntryCacheses.get(m).getEntryCode() != null
							&& businessEntityContact.getEntityContact()
							.getExtension().getExtn02Value()
							.equalsIgnoreCase(genderTypeCatalogEntryCacheses.get(m).getEntryCode())) {
						genderSpinner.setSelection(m);
						break;
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Age works like gender, using the BS_Age catalog and extension value 03.
	 */
	private void setAgeSpinnerValues()
	{
		try
		{
			ageTypeCatalogEntryCacheses = new ArrayList<CatalogEntryCaches>();
			List<CatalogItem> catalogList = CatalogUtils.getInstance()
					.getCatalogsFromDB("BS_Age", (AppCompatActivity)this.getActivity());
			if (catalogList != null && catalogList.size() != 0)
			{
				ageTypeCatalogEntryCacheses.addAll(catalogList.get(0)
						.getCatalogEntryCaches());
			}
			ageTypeCatalogEntryCacheses = CatalogUtils.getInstance()
					.addEmptyValues(ageTypeCatalogEntryCacheses);
			CatalogAdapter catalogAdapter = new CatalogAdapter(
					(AppCompatActivity)this.getActivity(), ageTypeCatalogEntryCacheses);
			ageSpinner.setAdapter(catalogAdapter);
			int defaultItem = CatalogUtils.getInstance()
					.getDefaultCatalogPosition(ageTypeCatalogEntryCacheses);
			ageSpinner.setSelection(defaultItem);
			if (businessEntityContact != null
					&& businessEntityContact.getEntityContact() != null
					&& businessEntityContact.getEntityContact().getExtension() != null
					&& businessEntityContact.getEntityContact().getExtension().getExtn03Value() != null
					&& ageTypeCatalogEntryCacheses != null
					&& ageTypeCatalogEntryCacheses.size() > 0)
			{
				for (int m = 1; m < ageTypeCatalogEntryCacheses.size(); m++)
				{
					if (ageTypeCatalogEntryCacheses.get(m) != null
							&& ageTypeCatalogEntryCacheses.get(m).getEntryCode() != null
							&& businessEntityContact.getEntityContact()
							.getExtension().getExtn03Value()
							.equalsIgnoreCase(ageTypeCatalogEntryCacheses.get(m).getEntryCode()))
					{
						ageSpinner.setSelection(m);
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
