/*
 * Shows the signed-in user's profile and lets the user edit the email opt-out flag, the permanent
 * and transient locales and the transient brand. onCreateView binds the views, applies feature
 * flags, branding and localized labels, then fills data one of two ways. With the client feature
 * flag on, data comes from the stored session; otherwise user details are fetched asynchronously
 * and parsed into mUser. Listeners edit mUser in place. Save posts all of mUser, Apply posts only
 * the transient locale id and brand code. On success either one writes locale codes to
 * preferences, reloads the local cache and redraws labels.
 */
package com.selvimex.channelconnect.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.cache.CacheHandler;
import com.selvimex.channelconnect.R;
import com.selvimex.androidutils.brandingmanager.BrandingHelper;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.GetUserDetailsAsyncTaskPost;
import com.selvimex.channelconnect.activity.ProfileNewActivity;
import com.selvimex.channelconnect.asynctaskpost.SaveUserProfileAsyncTaskPost;
import com.selvimex.channelconnect.common.CouchDBUpdate;
import com.selvimex.common.EditTextClearWatcher;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.auth.User;
import com.selvimex.domain.branding.MZUserProfileBrandProperties;
import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.localization.Locale;
import com.selvimex.domain.user.TransientBrand;
import com.selvimex.domain.user.UserProfile;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.registration.common.RegistrationSpecs;
import com.selvimex.web.MizeAsyncTask;

import java.util.ArrayList;
import java.util.List;

import models.UserSessionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileFragment extends Fragment implements Constants {

	/**
	 * Session snapshot read in onCreateView. It feeds displayProfileData and
	 * getupdatedCouchDBName, and updateTransientLocalePreferences changes it and saves it back as
	 * JSON.
	 */
	private UserSessionInfo userSessionInfo;

	private TextView txtUserIdTitle, txtUserIdValue, txtDeviceIdTitle,
			txtDeviceIdValue, txtEmailTitle, txtEmailValue, txtOrgTypeTitle,
			txtOrgTypeValue, txtOrgTitle, txtOrgValue, txtEmailOptTitle,
			txtEmailOptValue, txtLocaleTitle, txtTransientLocaleTitle,
			txtBrandTitle;

	private LinearLayout ll_email, ll_local_name;
	public TextView txtNameTitle,txtNameValidation;
	public EditText etNameValue;
	public  TextView etNameValue_close_btn;
	private Spinner spinnerLocale, spinnerTransientLocale,spinnerBrand;
	/**
	 * Parsed from the cached locale JSON. One adapter built from it backs both locale spinners, so
	 * a position in either spinner is a direct index into this array.
	 */
	private Locale[] localesList;
	/**
	 * Filled in pairs with brandCodes in updateProfileData, so index i in both lists is the same
	 * brand and matches spinner position i.
	 */
	private List<String> brandsArray;
	private List<String> brandCodes;
	/**
	 * The user object the listeners edit and Save serializes. It is null until user details
	 * arrive, or until displayProfileData builds it from the session when the client feature flag
	 * is on.
	 */
	private User mUser;
	private String profileInfo;
	private TextView brandDropdown;
	private TextView transLocaleDropdown;
	private TextView localeDropdown;
	private InputMethodManager imm;
	private Typeface typeFace;


	private AlertDialog device_block_alertDialog;

	/**
	 * Read from the "USER_PREF" store with an empty-string default, so getUser runs and sends ""
	 * when no ID has been stored.
	 */
	private String userId = null;

	/**
	 * YES and NO are the "Y"/"N" values used for the opt-out flag; isEmailOpt follows the switch
	 * text and starts at NO.
	 */
	private String YES = "Y";
	private String NO = "N";
	private String isEmailOpt = NO;
	/**
	 * Default instance that initBrandPropertiesObject replaces with the brand manager's properties
	 * when those exist.
	 */
	private MZUserProfileBrandProperties mzUserProfileBrandProperties = new MZUserProfileBrandProperties();
	/**
	 * The keyboard service is taken from the profile activity's static instance at construction,
	 * so that activity must exist before this fragment is created.
	 */
	public UserProfileFragment() {
		super();
		imm = (InputMethodManager) ProfileNewActivity.getInstance()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.user_profile_layout, container,
				false);
		// Runs before the session and views are read; it only needs the fragment's resources and
		// the activity's static title view.
		setScreenName();

		userSessionInfo = CommonUtilities.getInstance().getUserSessionInfo(
				ChannelConnectActivity.getInstance());

		SharedPreferences pref = ChannelConnectActivity.getInstance()
				.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
		// Stored ID or "" when none; getUser sends it as the "userId" parameter.
		userId = pref.getString("ID", "");


		// Icon font from the app assets, applied to the three dropdown arrows and the opt-out
		// switch, and used for the name field's clear button. It is a local, separate from the
		// typeFace field.
		Typeface typeFace = Typeface.createFromAsset(((AppCompatActivity) getActivity()).getAssets(),"fonts/ccmize.ttf");
		brandDropdown =(TextView)view.findViewById(R.id.brandDropdown);
		transLocaleDropdown =(TextView)view.findViewById(R.id.transLocaleDropdown);
		localeDropdown=(TextView)view.findViewById(R.id.localeDropdown);
		txtEmailOptValue=(TextView)view.findViewById(R.id.txtEmailOptValue);

		brandDropdown.setTypeface(typeFace);
		transLocaleDropdown.setTypeface(typeFace);
		localeDropdown.setTypeface(typeFace);
		txtEmailOptValue.setTypeface(typeFace);


		txtUserIdTitle = (TextView) view.findViewById(R.id.txtUserIdTitle);
		txtUserIdValue = (TextView) view.findViewById(R.id.txtUserIdValue);

		txtDeviceIdTitle = (TextView) view.findViewById(R.id.txtDeviceIdTitle);
		txtDeviceIdValue = (TextView) view.findViewById(R.id.txtDeviceIdValue);

		txtEmailTitle = (TextView) view.findViewById(R.id.txtEmailTitle);
		txtEmailValue = (TextView) view.findViewById(R.id.txtEmailValue);

		txtOrgTypeTitle = (TextView) view.findViewById(R.id.txtOrgTypeTitle);
		txtOrgTypeValue = (TextView) view.findViewById(R.id.txtOrgTypeValue);

		txtOrgTitle = (TextView) view.findViewById(R.id.txtOrgTitle);
		txtOrgValue = (TextView) view.findViewById(R.id.txtOrgValue);

		txtEmailOptTitle = (TextView) view.findViewById(R.id.txtEmailOptTitle);

		txtLocaleTitle = (TextView) view.findViewById(R.id.txtLocaleTitle);
		spinnerLocale = (Spinner) view.findViewById(R.id.spinnerLocale);

		txtTransientLocaleTitle = (TextView) view
				.findViewById(R.id.txtTransientLocaleTitle);
		spinnerTransientLocale = (Spinner) view
				.findViewById(R.id.spinnerTransientLocale);
		txtBrandTitle = (TextView) view.findViewById(R.id.txtBrandTitle);
		spinnerBrand = (Spinner) view.findViewById(R.id.spinnerBrand);
		LinearLayout localeSpinnerLayout=(LinearLayout) view.findViewById(R.id.ll_locale_spinner);
		LinearLayout llOrgTitle=(LinearLayout) view.findViewById(R.id.layoutOrgTitle);
		LinearLayout llOrgType=(LinearLayout) view.findViewById(R.id.layoutOrgTypeTitle);
		LinearLayout layoutEmailOptTitle=(LinearLayout) view.findViewById(R.id.layoutEmailOptTitle);
		LinearLayout layoutBrandTitle=(LinearLayout) view.findViewById(R.id.layoutBrandTitle);
		ll_email= (LinearLayout) view.findViewById(R.id.ll_email);
		ll_local_name= (LinearLayout) view.findViewById(R.id.ll_local_name);
		etNameValue= (EditText) view.findViewById(R.id.etNameValue);
		txtNameValidation= (TextView) view.findViewById(R.id.txtNameValidation);
		txtNameTitle = (TextView) view.findViewById(R.id.txtNameTitle);
		etNameValue_close_btn= (TextView) view.findViewById(R.id.etNameValue_close_btn);
		// With the client feature flag on, the local-name row is shown and pre-filled with the
		// stored internal name. The clear watcher links the close button to the edit text.
		if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(),
				"FEATURE_AGCO_CLIENT")){
			ll_local_name.setVisibility(View.VISIBLE);
			etNameValue.setVisibility(View.VISIBLE);


			etNameValue.setText(CommonUtilities.getInstance().getIntenalNameForApp(ProfileNewActivity.getInstance()));
			EditTextClearWatcher.getInstance().clearEditTextWithButton(etNameValue, etNameValue_close_btn, typeFace);
		}






		// These five blocks test the same "FEATURE_HIDE_PROFILE_ORG_TITLE" key. Each one hides one
		// section when the key is on and shows it otherwise: the locale spinner row, organization,
		// organization type, email opt-out and brand.
		if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_HIDE_PROFILE_ORG_TITLE")) {
			localeSpinnerLayout.setVisibility(View.GONE);
		}
		else
		{
			localeSpinnerLayout.setVisibility(View.VISIBLE);
		}
		if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_HIDE_PROFILE_ORG_TITLE")) {
			llOrgTitle.setVisibility(View.GONE);
		}
		else
		{
			llOrgTitle.setVisibility(View.VISIBLE);
		}

		if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_HIDE_PROFILE_ORG_TITLE")) {
			llOrgType.setVisibility(View.GONE);
		}
		else
		{
			llOrgType.setVisibility(View.VISIBLE);
		}

		if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_HIDE_PROFILE_ORG_TITLE")) {
			layoutEmailOptTitle.setVisibility(View.GONE);
		}
		else
		{
			layoutEmailOptTitle.setVisibility(View.VISIBLE);
		}

		if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_HIDE_PROFILE_ORG_TITLE")) {
			layoutBrandTitle.setVisibility(View.GONE);
		}
		else
		{
			layoutBrandTitle.setVisibility(View.VISIBLE);
		}



		// Replaces title texts with localized values where the localization helper has them, and
		// invalidates the options menu so its titles are localized too.
		displayLocaleLabels();



		ProfileNewActivity.getInstance();
		// text_back_arrow_img is a static view of the profile activity, so this handler is
		// installed again on every view creation and replaces the previous one.
		ProfileNewActivity.text_back_arrow_img
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// With the client flag on, leaving needs a stored internal name. The text
						// merely typed in the field does not count. Example: the user types "Ann"
						// but has not pressed Apply, so the stored name is still empty and the
						// validation message shows instead of closing.
						if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(),
								"FEATURE_AGCO_CLIENT")){
							if(!CommonUtilities.getInstance().getIntenalNameForApp(ProfileNewActivity.getInstance()).isEmpty()){
								txtNameValidation.setVisibility(View.GONE);
								imm.hideSoftInputFromWindow(ProfileNewActivity.text_back_arrow_img.getWindowToken(), 0);
								ProfileNewActivity.getInstance().finish();
							}else{
								displayUserNameValidation();
							}

						}else{
							ProfileNewActivity.getInstance().finish();
						}

					}
				});

		// Flips the local opt-out flag and the flag on mUser's profile; nothing is sent until
		// Save. Before mUser and its profile are loaded, only the local flag and switch change.
		txtEmailOptValue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEmailOpt.equalsIgnoreCase(YES)) {
					isEmailOpt = NO;
					if (mUser != null && mUser.getUserProfile() != null) {
						mUser.getUserProfile().setEmailOptOut(NO);
					}
					txtEmailOptValue.setText(((AppCompatActivity) getActivity())
							.getResources().getString(R.string.sb_toggle_off));
				} else {
					isEmailOpt = YES;
					if (mUser != null && mUser.getUserProfile() != null) {
						mUser.getUserProfile().setEmailOptOut(YES);
					}
					txtEmailOptValue.setText(((AppCompatActivity) getActivity())
							.getResources().getString(R.string.sb_toggle_on));
				}

			}
		});

		// Writes the chosen locale into the profile. The guard drops selections that fire while
		// the list, the user or the profile is not yet loaded, for example when the adapter is
		// first attached.
		spinnerLocale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if (localesList != null && localesList.length > 0 && position >= 0 && mUser != null && mUser.getUserProfile() != null )
				mUser.getUserProfile().setLocale(
						localesList[position]);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The transient locale sits on the User itself, so only mUser needs to exist for the
		// choice to be kept.
		spinnerTransientLocale
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						if (localesList != null && localesList.length > 0 && position >= 0 && mUser != null ){
						mUser.setTransientLocale(localesList[position]);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		spinnerBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// brandsArray holds brand names and brandCodes the matching codes, so the value set
				// as the transient brand code is the selected brand's code. BRAND_CODE is written
				// only when a transient brand already exists; a newly created one is only kept on mUser.
				if (brandsArray != null && brandsArray.size() > 0 && position >= 0 && mUser != null ){
					if(mUser.getTransientBrand() != null){
						mUser.getTransientBrand().setCode(brandCodes.get(position));
						CommonUtilities.getInstance().savePreference(
								(AppCompatActivity) getActivity(), "BRAND_CODE", mUser.getTransientBrand().getCode());
					}else{
						TransientBrand transientBrand = new TransientBrand();
						transientBrand.setCode(brandCodes.get(position));
						mUser.setTransientBrand(transientBrand);

					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Without this the fragment's onCreateOptionsMenu is not called and the Save and Apply
		// items do not appear.
		setHasOptionsMenu(true);

		// Branding properties must be loaded before ApplyBrandingToProfile reads their sizes and
		// colours.
		initBrandPropertiesObject();
		ApplyBrandingToProfile();

		// Flag path: the email row is hidden, and locales are loaded from the cache before
		// displayProfileData so its spinner selection can find an index. Otherwise getUser starts
		// the fetch, and the screen is filled when it completes.
		if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_AGCO_CLIENT")) {
			ll_email.setVisibility(View.GONE);
			getLocaleListBaseOnUser();
			displayProfileData();
		}else{
			getUser();
		}

		return view;
	}
	/**
	 * Looks the properties up by fully qualified class name in the host activity's brand manager.
	 * When none are registered, the default instance is kept so the styling calls get a non-null
	 * object.
	 */
	private void initBrandPropertiesObject() {
		// Get Brand Properties, based on the custom class name.
		mzUserProfileBrandProperties = (MZUserProfileBrandProperties) ((ChannelConnectActivity
				.getInstance()).brandManager
				.getBrandingProperties("com.selvimex.domain.branding.MZUserProfileBrandProperties"));
		if (mzUserProfileBrandProperties == null)
			mzUserProfileBrandProperties = new MZUserProfileBrandProperties();
	}


	/**
	 * Title views get the label font size and colour, and value views get the value size and
	 * colour. The name validation text, the name field and the spinners are not styled here.
	 */
	private void ApplyBrandingToProfile()
	{
		BrandingHelper.setFontSizeToTextView(txtUserIdTitle,
				mzUserProfileBrandProperties.getLabelFontSize());
		BrandingHelper.setTextColorToTextViewText(txtUserIdTitle,
				mzUserProfileBrandProperties.getLabelFontColor());

		BrandingHelper.setFontSizeToTextView(txtUserIdValue,
				mzUserProfileBrandProperties.getValueFontSize());
		BrandingHelper.setTextColorToTextViewText(txtUserIdValue,
				mzUserProfileBrandProperties.getValueFontColor());

		BrandingHelper.setFontSizeToTextView(txtDeviceIdTitle,
				mzUserProfileBrandProperties.getLabelFontSize());
		BrandingHelper.setTextColorToTextViewText(txtDeviceIdTitle,
				mzUserProfileBrandProperties.getLabelFontColor());

		BrandingHelper.setFontSizeToTextView(txtDeviceIdValue,
				mzUserProfileBrandProperties.getValueFontSize());
		BrandingHelper.setTextColorToTextViewText(txtDeviceIdValue,
				mzUserProfileBrandProperties.getValueFontColor());

		BrandingHelper.setFontSizeToTextView(txtNameTitle,
				mzUserProfileBrandProperties.getLabelFontSize());
		BrandingHelper.setTextColorToTextViewText(txtNameTitle,
				mzUserProfileBrandProperties.getLabelFontColor());

		BrandingHelper.setFontSizeToTextView(txtEmailTitle,
				mzUserProfileBrandProperties.getLabelFontSize());
		BrandingHelper.setTextColorToTextViewText(txtEmailTitle,
				mzUserProfileBrandProperties.getLabelFontColor());

		BrandingHelper.setFontSizeToTextView(txtEmailValue,
				mzUserProfileBrandProperties.getValueFontSize());
		BrandingHelper.setTextColorToTextViewText(txtEmailValue,
				mzUserProfileBrandProperties.getValueFontColor());

		BrandingHelper.setFontSizeToTextView(txtOrgTypeTitle,
				mzUserProfileBrandProperties.getLabelFontSize());
		BrandingHelper.setTextColorToTextViewText(txtOrgTypeTitle,
				mzUserProfileBrandProperties.getLabelFontColor());

		BrandingHelper.setFontSizeToTextView(txtOrgTypeValue,
				mzUserProfileBrandProperties.getValueFontSize());
		BrandingHelper.setTextColorToTextViewText(txtOrgTypeValue,
				mzUserProfileBrandProperties.getValueFontColor());

		BrandingHelper.setFontSizeToTextView(txtOrgTitle,
				mzUserProfileBrandProperties.getLabelFontSize());
		BrandingHelper.setTextColorToTextViewText(txtOrgTitle,
				mzUserProfileBrandProperties.getLabelFontColor());

		BrandingHelper.setFontSizeToTextView(txtOrgValue,
				mzUserProfileBrandProperties.getValueFontSize());
		BrandingHelper.setTextColorToTextViewText(txtOrgValue,
				mzUserProfileBrandProperties.getValueFontColor());

		BrandingHelper.setFontSizeToTextView(txtEmailOptTitle,
				mzUserProfileBrandProperties.getLabelFontSize());
		BrandingHelper.setTextColorToTextViewText(txtEmailOptTitle,
				mzUserProfileBrandProperties.getLabelFontColor());


		BrandingHelper.setFontSizeToTextView(txtLocaleTitle,
				mzUserProfileBrandProperties.getLabelFontSize());
		BrandingHelper.setTextColorToTextViewText(txtLocaleTitle,
				mzUserProfileBrandProperties.getLabelFontColor());

		BrandingHelper.setFontSizeToTextView(txtTransientLocaleTitle,
				mzUserProfileBrandProperties.getLabelFontSize());
		BrandingHelper.setTextColorToTextViewText(txtTransientLocaleTitle,
				mzUserProfileBrandProperties.getLabelFontColor());

		BrandingHelper.setFontSizeToTextView(txtBrandTitle,
				mzUserProfileBrandProperties.getLabelFontSize());
		BrandingHelper.setTextColorToTextViewText(txtBrandTitle,
				mzUserProfileBrandProperties.getLabelFontColor());
	}


	/**
	 * Description : Fetching Locale list from the cache based on the user
	 */

	protected void getLocaleListBaseOnUser() {
		String findMessage = "";
		String messageList = "";
		try {

			// This session comes from the registration activity instance, not the userSessionInfo
			// field; its id is the key used to read the user's cached locales.
			UserSessionInfo userSessionInfo = CommonUtilities.getInstance()
					.getUserSessionInfo(
							RegistrationSpecs.getInstance().activityInstance);
			findMessage = LocalizationHelper
					.getInstance()
					.datasource
					.getUserLocales(
							userSessionInfo.getId());

			// The cached string is a JSON array of locales, parsed and bound to the spinners by
			// displayLocaleList.
			displayLocaleList(findMessage);

		} 
		catch (Exception e) {

			// Any failure is logged here, and the spinners stay empty.
			e.printStackTrace();
			messageList += e.getMessage();

		}

	}

	/**
	 * Parses the JSON into localesList and builds a name array in the same order. The single
	 * adapter is shared by both spinners. A null result leaves the spinners as they were, and a
	 * parse error is logged while localesList keeps its earlier value.
	 */
	private void displayLocaleList(String message) {

		try {

			Gson gson = new Gson();
			localesList = gson.fromJson(message, Locale[].class);

			if (localesList != null) {

				String[] localeNames = new String[localesList.length];

				for (int i = 0; i < localesList.length; i++) {
					localeNames[i] = localesList[i].getName();
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(), R.layout.spinner_item, localeNames);

				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerLocale.setAdapter(adapter);
				spinnerTransientLocale.setAdapter(adapter);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Description: To get the user details
	 */

	protected void getUser() {

			// userId holds "" rather than null when no ID was stored, so in practice this check
			// passes.
			if (userId != null) {

				Bundle parameters = new Bundle();
				parameters.putString("userId", userId);

				AsyncTaskListener mListener = new AsyncTaskListener() {

					@Override
					public void OnTaskStarted() {
					}

					@Override
					public void OnTaskInProgress(int status) {
					}

					@Override
					public void OnTaskCompleted(MizeResponse mizeResponse) {
						// A null response is ignored. With status "SUCCESS" the items are turned
						// back into JSON and parsed as users; a success with null items changes
						// nothing. Any other status hands the meta to handleFailureMessage.
						if (mizeResponse != null) {

							Gson gson = new Gson();

							Meta meta = mizeResponse.getMeta();

							if (meta.getStatus().equalsIgnoreCase(
									"SUCCESS")) {

								if (mizeResponse.getItems() != null) {

									String str = gson.toJson(mizeResponse
											.getItems());

									handleGetUserDetailsSuccess(str);
								}

							} else {

								String str = gson.toJson(mizeResponse.getMeta());
								handleFailureMessage(str);

							}

						}

					}

				};

				// The request runs on the shared pool executor, so this method returns at once and
				// the screen fills in later from OnTaskCompleted.
				GetUserDetailsAsyncTaskPost getUserDetailsTask = new GetUserDetailsAsyncTaskPost(
						ProfileNewActivity.getInstance(), parameters, mListener);

				getUserDetailsTask
						.executeOnExecutor(MizeAsyncTask.THREAD_POOL);

			}

	}

	/**
	 * Only the first user in the array is used. mUser is set and the locale list loaded before
	 * updateProfileData, because that method looks up spinner positions in localesList.
	 */
	private void handleGetUserDetailsSuccess(String str) {

		User[] userArrays = null;
		User user = null;

		if (str != null) {
			try {
				Gson gson = new Gson();
				userArrays = gson.fromJson(str, User[].class);
				if (userArrays != null && userArrays.length > 0) {
					user = userArrays[0];
					mUser = user;
					getLocaleListBaseOnUser();
					updateProfileData(user);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void updateProfileData(User user) {

		
		// The device id shown here comes from the main activity's "DEVICE_UUID" preference and is
		// set only when that preference exists.
		if(MainActivity.getMainActivityInstance().getPreference("DEVICE_UUID")!=null) {
			txtDeviceIdValue.setText(MainActivity.getMainActivityInstance().getPreference("DEVICE_UUID"));
		}
		UserProfile userProfile = user.getUserProfile();
		if (userProfile != null) {
			txtUserIdValue.setText(user.getLoginId());
			txtEmailValue.setText(user.getEmail());
			// Only an exact "Y" counts as opted out; "y", null or any other value shows the switch
			// off and sets isEmailOpt to NO.
			if (YES.equals(user.getUserProfile().getEmailOptOut())) {
				isEmailOpt = YES;
				txtEmailOptValue.setText(((AppCompatActivity) getActivity())
						.getResources().getString(R.string.sb_toggle_on));
			} else {
				isEmailOpt = NO;
				txtEmailOptValue.setText(((AppCompatActivity) getActivity())
						.getResources().getString(R.string.sb_toggle_off));
			}
			// Matches by numeric locale id. The loop does not stop at a match, so if ids repeat,
			// the last matching index is the one selected.
			if (user.getUserProfile().getLocale() != null && localesList != null) {
				for (int i = 0; i < localesList.length; i++) {
					if (localesList[i].getId() == user.getUserProfile()
							.getLocale().getId()) {
						spinnerLocale.setSelection(i);
					}
				}
			}
		}

		if (user.getTransientLocale() != null && localesList != null) {
			for (int i = 0; i < localesList.length; i++) {
				if (localesList[i].getId() == user.getTransientLocale().getId()) {
					spinnerTransientLocale.setSelection(i);
				}
			}
		}

		if (user.getBusinessEntity() != null) {
			if (user.getBusinessEntity().getTypeCode() != null) {
				// getNameFromCatalog returns the catalog entry name, or the type code itself when
				// no entry matches, so the field shows either the readable name or the raw code.
				if(getNameFromCatalog("UserOrganizationType", user.getBusinessEntity().getTypeCode())!=null){
					txtOrgTypeValue.setText(getNameFromCatalog(
							"UserOrganizationType", user.getBusinessEntity()
									.getTypeCode()));
				}
			}
			if (user.getBusinessEntity().getCode() != null) {
				txtOrgValue.setText(user.getBusinessEntity().getCode());
			}
		}
		// Rebuilt on each call. Brands with no first localized name go into neither list. Example:
		// brands A ("Alpha"), B (no name) and C ("Gamma") give names ["Alpha","Gamma"] and codes
		// ["A","C"], so spinner position 1 maps to code "C".
		brandsArray = new ArrayList<String>();
		brandCodes = new ArrayList<String>();

		for (int k = 0; k < user.getUserBrands().size(); k++) {
			if (user.getUserBrands().get(k).getIntls().length > 0) {
				if (user.getUserBrands().get(k).getIntls()[0].getName() != null) {
					brandsArray
							.add(user.getUserBrands().get(k).getIntls()[0].getName());
					brandCodes.add(user.getUserBrands().get(k).getCode());
				}
			}
		}
		if (user.getUserBrands() != null) {

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item, brandsArray);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerBrand.setAdapter(adapter);

			if (user.getUserBrands() != null
					&& user.getUserBrands().size() > 0) {
				// The first brand marked "Y" (case-insensitive) is selected by its index in
				// brandCodes, not in getUserBrands, because skipped brands shift positions. Its
				// code is saved as BRAND_CODE even when it is missing from the list and nothing is
				// selected.
				for (int j = 0; j < user.getUserBrands().size(); j++) {
					if (user.getUserBrands().get(j) != null
							&& user.getUserBrands().get(j).getIsDefault() != null) {
						if (user.getUserBrands().get(j).getIsDefault()
								.equalsIgnoreCase("Y")) {
							int position = brandCodes.indexOf(user.getUserBrands().get(j).getCode());
							if (position >= 0) {
								spinnerBrand.setSelection(position);
							}
							CommonUtilities.getInstance().savePreference(
									(AppCompatActivity) getActivity(),
									"BRAND_CODE",
									user.getUserBrands().get(j).getCode());
							break;
						}
					}
				}

			}
		}

	}

	/**
	 * Description: To show the error message
	 */

	private void handleFailureMessage(String str) {

		Gson gson = new Gson();
		Meta meta = gson.fromJson(str, Meta.class);

		// Each app message's short description is added with a trailing newline and shown in one
		// dialog. Example: "Invalid" and "Retry" give "Invalid\nRetry\n". With no messages no
		// dialog appears.
		if (meta.getAppMessages() != null && meta.getAppMessages().size() > 0) {

			String message = "";

			for (int i = 0; i < meta.getAppMessages().size(); i++) {

				message += meta.getAppMessages().get(i).getShortDesc() + "\n";
			}

			CommonUtilities.getInstance().showDialog(
					ProfileNewActivity.getInstance(), "", "", message, "OK");
		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// With the client flag on, destroying this fragment also finishes the profile activity and
		// moves the main activity to its home fragment.
		if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(),
				"FEATURE_AGCO_CLIENT")){
			ProfileNewActivity.getInstance().finish();
			ChannelConnectActivity.getInstance().moveToFragment(ChannelConnectActivity.getInstance().getHomeFragment());
		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Inflates with the activity's menu inflater; the inflater passed in is not used.
		getActivity().getMenuInflater().inflate(R.menu.user_menu, menu);

		MenuItem saveMenuItem = menu.findItem(R.id.saveItem);
		// the Save item shows as its action view, whose tap saves as the item does
		saveMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePermanantLocale();
			}
		});

		// The Save and Apply titles change only when a localized label exists; otherwise the menu
		// resource titles stay.
		if (LocalizationHelper.getInstance().getLabelDisplayValue(
				getResources().getString(R.string.Label_Save)) != null) {
			saveMenuItem.setTitle(LocalizationHelper.getInstance()
					.getLabelDisplayValue(
							getResources().getString(R.string.Label_Save)));
		}

		MenuItem applyMenuItem = menu.findItem(R.id.applyItem);
		if (LocalizationHelper.getInstance().getLabelDisplayValue(
				getResources().getString(R.string.Label_Apply)) != null) {
			applyMenuItem.setTitle(LocalizationHelper.getInstance()
					.getLabelDisplayValue(
							getResources().getString(R.string.Label_Apply)));
		}
		// With the client flag on, only Apply is offered, and it is forced into the action bar.
		if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(),
				"FEATURE_AGCO_CLIENT")){
			saveMenuItem.setVisible(false);
			applyMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The superclass result is ignored. Save and Apply return true, and any other item returns
		// false so other handlers can take it.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {

		case R.id.saveItem:

			savePermanantLocale();
			return true;

		case R.id.applyItem:

			saveTransientLocaleService();
			return true;

		}

		return false;
	}

	/**
	 * Save the locale which is selected permanently
	 */
	public void savePermanantLocale() {

		// On success the dialog shows the server's first short description when there is one,
		// otherwise a fixed text. Then the profile locale's codes are written to preferences and
		// labels are reloaded in the new language.
		AsyncTaskListener mListener = new AsyncTaskListener() {

			@Override
			public void OnTaskStarted() {
			}

			@Override
			public void OnTaskInProgress(int status) {
			}

			@Override
			public void OnTaskCompleted(MizeResponse mizeResponse) {
				if (mizeResponse != null) {

					Gson gson = new Gson();

					Meta meta = mizeResponse.getMeta();

					if (meta.getStatus().equalsIgnoreCase("SUCCESS")) {

						if (mizeResponse.getMeta().getAppMessages() != null && 
								mizeResponse.getMeta().getAppMessages().size() > 0 && 
								mizeResponse.getMeta().getAppMessages().get(0) != null && 
								mizeResponse.getMeta().getAppMessages().get(0).getShortDesc() != null){
							CommonUtilities
							.getInstance()
							.showDialog(
									(AppCompatActivity) getActivity(),
									"Success",
									"Info",
									mizeResponse.getMeta().getAppMessages().get(0).getShortDesc(), "Ok");
						}else{
							CommonUtilities
							.getInstance()
							.showDialog(
									(AppCompatActivity) getActivity(),
									"Success",
									"Info",
									"Saved Successfully", "Ok");
						}


						updatePermanatLocalePreferences();
						refreshLocalizationData();

					} else {

						String str = gson.toJson(mizeResponse.getMeta());
						handleFailureMessage(str);

					}

				}
			}

		};

		 // The whole user, as edited by the listeners (opt-out flag, profile locale, transient
		 // locale and brand), is sent as one JSON string.
		 String userObj = new Gson().toJson(mUser);
		 
		Bundle parameters = new Bundle();
		parameters.putString("USER_OBJ", userObj);

		// The "PERMANANT" mode string marks this request apart from the "TEMP" request sent by
		// saveTransientLocaleService.
		SaveUserProfileAsyncTaskPost saveUserProfileTask = new SaveUserProfileAsyncTaskPost(
				(AppCompatActivity) getActivity(), "PERMANANT", parameters, mListener);
		saveUserProfileTask.executeOnExecutor(MizeAsyncTask.THREAD_POOL);

	}

	/**
	 * Save the transient locale data.
	 */

	public void saveTransientLocaleService() {

		// With the client flag on, the typed name must be visible and not blank, or the method
		// stops before anything is sent. The name is saved before getupdatedCouchDBName runs,
		// because that method reads the stored internal name.
		if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(),
				"FEATURE_AGCO_CLIENT")){
			if(!isInternalUserNameValid())
			{
				String name_validation_locale =  LocalizationHelper.getInstance().getLocaleString(ProfileNewActivity.getInstance(),R.string.name_validation_locale,R.string.name_validation);
				txtNameValidation.setText(name_validation_locale);
				txtNameValidation.setVisibility(View.VISIBLE);
				return;
			}
			txtNameValidation.setVisibility(View.GONE);
			CommonUtilities.getInstance().saveIntenalNameForApp(ProfileNewActivity.getInstance(), etNameValue.getText().toString());// set internal user name
			if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(),
					"USE_COUCHDB")) {
				CouchDBUpdate.getInstance().UpdateCDBName(ProfileNewActivity.getInstance(), getupdatedCouchDBName());
			}
			imm.hideSoftInputFromWindow(etNameValue.getWindowToken(), 0);
		}

		// The body carries only the transient locale id and the brand code, with "" when there is
		// no brand code. When mUser is null the body stays "{}".
		JSONObject JObject=new JSONObject();

		try{
			if (mUser != null){

				JObject.put("transientLocale", mUser.getTransientLocale().getId());

				if(mUser.getTransientBrand()!=null &&mUser.getTransientBrand().getCode()!=null){
					JObject.put("transientBrand",mUser.getTransientBrand().getCode());
				}else{
					JObject.put("transientBrand","");
				}
			}

		}catch (JSONException e){
			e.printStackTrace();
		}

		AsyncTaskListener mListener = new AsyncTaskListener() {

			@Override
			public void OnTaskStarted() {
			}

			@Override
			public void OnTaskInProgress(int status) {
			}

			@Override
			public void OnTaskCompleted(MizeResponse mizeResponse) {
				if (mizeResponse != null) {

					Gson gson = new Gson();

					Meta meta = mizeResponse.getMeta();

					// A non-success status sends the meta to handleFailureMessage, and no
					// preferences change.
					if (meta.getStatus().equalsIgnoreCase("SUCCESS")) {
						if (mizeResponse.getMeta().getAppMessages() != null && 
								mizeResponse.getMeta().getAppMessages().size() > 0 && 
								mizeResponse.getMeta().getAppMessages().get(0) != null && 
								mizeResponse.getMeta().getAppMessages().get(0).getShortDesc() != null){
							CommonUtilities
							.getInstance()
							.showDialog(
									(AppCompatActivity) getActivity(),
									"Success",
									"Info",
									mizeResponse.getMeta().getAppMessages().get(0).getShortDesc(), "Ok");
						}else{
							CommonUtilities
							.getInstance()
							.showDialog(
									(AppCompatActivity) getActivity(),
									"Success",
									"Info",
									"Applied Successfully", "Ok");
						}

						// Store the selected locale and reload the localized data
						updateTransientLocalePreferences();
						refreshLocalizationData();

					} else {

						String str = gson.toJson(mizeResponse.getMeta());
						handleFailureMessage(str);

					}

				}
			}

		};

		Bundle parameters = new Bundle();
		// Sent under the same "USER_OBJ" key as the full save, but holding only the two transient
		// fields.
		parameters.putString("USER_OBJ", JObject.toString());

		SaveUserProfileAsyncTaskPost saveUserProfileTask = new SaveUserProfileAsyncTaskPost(
				(AppCompatActivity) getActivity(), "TEMP", parameters, mListener);
		saveUserProfileTask.executeOnExecutor(MizeAsyncTask.THREAD_POOL);

	}

	/**
	 * Save the permanently selected locale codes to the preferences.
	 */
	private void updatePermanatLocalePreferences() 
	{
		// Language and country codes are written separately, each only when present. The transient
		// path writes the same keys, so the later successful save decides the stored values.
		if (mUser.getUserProfile().getLocale() != null)
		{
			if (mUser.getUserProfile().getLocale().getLanguageCode() != null)
			{

				CommonUtilities.getInstance().savePreference(
						(AppCompatActivity) getActivity(), "LANG_CODE",
						mUser.getUserProfile().getLocale().getLanguageCode());
			}

			if (mUser.getUserProfile().getLocale().getCountryCode() != null)
			{

				CommonUtilities.getInstance()
						.savePreference((AppCompatActivity) getActivity(),
								"COUNTRY_CODE",
								mUser.getUserProfile().getLocale()
										.getCountryCode());
			}
		}

	}

	/**
	 * Save the temporarily selected locale to the preferences.
	 */
	private void updateTransientLocalePreferences() {

		// Also stores LOCALE_ID when the id is not 0. With the client flag on, the locale is
		// copied into the session, with the id as a string (7 becomes "7"), and the session JSON
		// is saved again; displayProfileData and loadUserFromSharedPref read from that session.
		if (mUser.getTransientLocale() != null) {

			if (mUser.getTransientLocale().getLanguageCode() != null) {

				CommonUtilities.getInstance().savePreference(
						(AppCompatActivity) getActivity(), "LANG_CODE",
						mUser.getTransientLocale().getLanguageCode());
			}

			if (mUser.getTransientLocale().getCountryCode() != null) {

				CommonUtilities.getInstance()
						.savePreference((AppCompatActivity) getActivity(),
								"COUNTRY_CODE",
								mUser.getTransientLocale().getCountryCode());
			}
			if(mUser.getTransientLocale().getId()!=0)
			{
				CommonUtilities.getInstance()
				.savePreference((AppCompatActivity) getActivity(),
						"LOCALE_ID",
						""+mUser.getTransientLocale().getId());
			}
			if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_AGCO_CLIENT")) {
				if(mUser.getTransientLocale().getId()!=0) {
					if (userSessionInfo != null) {
						if (userSessionInfo.getTransientLocale() == null) {
							userSessionInfo.setTransientLocale(new com.selvimex.domain.common.Locale());
						}
						userSessionInfo.getTransientLocale().setId(String.valueOf(mUser.getTransientLocale().getId()));
						userSessionInfo.getTransientLocale().setCountryCode(mUser.getTransientLocale().getCountryCode());
						userSessionInfo.getTransientLocale().setName(mUser.getTransientLocale().getName());
						userSessionInfo.getTransientLocale().setLanguageCode(mUser.getTransientLocale().getLanguageCode());
						userSessionInfo.getTransientLocale().setIsActive(mUser.getTransientLocale().getIsActive());

						String userSessionJson = new Gson().toJson(userSessionInfo);
						CommonUtilities.getInstance().savePreference(ChannelConnectActivity.getInstance(), "USER_SESSION_INFO", userSessionJson);
					}
				}
			}
		}
	}

	private void displayLocaleLabels() {

		// Each title is looked up once to test for a value and again to set it, and it changes
		// only when a localized value exists. This lets refreshLocalizationData reuse the method
		// after a locale change.
		String val = LocalizationHelper.getInstance().getLabelDisplayValue(
				getResources().getString(R.string.Label_UserId));
		if (val != null) {
			txtUserIdTitle.setText(LocalizationHelper.getInstance()
					.getLabelDisplayValue(
							((AppCompatActivity) getActivity())
									.getResources().getString(
											R.string.Label_UserId)));
		}

		val = LocalizationHelper.getInstance().getLabelDisplayValue(
				getResources().getString(R.string.Label_Device_Uid));
		if (val != null) {
			txtDeviceIdTitle.setText(LocalizationHelper.getInstance()
					.getLabelDisplayValue(
							((AppCompatActivity) getActivity())
									.getResources().getString(
											R.string.Label_Device_Uid)));
		}

		val = LocalizationHelper.getInstance().getLabelDisplayValue(
				getResources().getString(R.string.Label_Email));
		if (val != null) {
			txtEmailTitle.setText(LocalizationHelper.getInstance()
					.getLabelDisplayValue(
							((AppCompatActivity) getActivity())
									.getResources().getString(
											R.string.Label_Email)));
		}

		val = LocalizationHelper.getInstance().getLabelDisplayValue(
				getResources().getString(R.string.Label_OrgType));
		if (val != null) {
			txtOrgTypeTitle.setText(LocalizationHelper.getInstance()
					.getLabelDisplayValue(
							((AppCompatActivity) getActivity())
									.getResources().getString(
											R.string.Label_OrgType)));
		}

		val = LocalizationHelper.getInstance().getLabelDisplayValue(
				getResources().getString(R.string.Label_Organization));
		if (val != null) {
			txtOrgTitle.setText(LocalizationHelper.getInstance()
					.getLabelDisplayValue(
							((AppCompatActivity) getActivity())
									.getResources().getString(
											R.string.Label_Organization)));
		}

		val = LocalizationHelper.getInstance().getLabelDisplayValue(
				getResources().getString(R.string.Label_Locale));
		if (val != null) {
			txtLocaleTitle.setText(LocalizationHelper.getInstance()
					.getLabelDisplayValue(
							((AppCompatActivity) getActivity())
									.getResources().getString(
											R.string.Label_Locale)));
		}

		val = LocalizationHelper.getInstance().getLabelDisplayValue(
				getResources().getString(R.string.Label_Brand));
		if (val != null) {
			txtBrandTitle.setText(LocalizationHelper.getInstance()
					.getLabelDisplayValue(
							((AppCompatActivity) getActivity())
									.getResources().getString(
											R.string.Label_Brand)));
		}

		// getLocaleString takes a localized resource and a fallback resource, so the name title
		// and the hint always get some text.
		String usernameLocal =  LocalizationHelper.getInstance().getLocaleString(ProfileNewActivity.getInstance(),R.string.username_locale_lable,R.string.username);
		txtNameTitle.setText(usernameLocal);

		String usernameHint=LocalizationHelper.getInstance().getLocaleString(ProfileNewActivity.getInstance(),R.string.SUPPORT_LOCAL_LABEL_HINT_ENTER,R.string.name_hint);
		etNameValue.setHint(usernameHint);
		// The screen title and menu titles are refreshed here too, so one call redraws every
		// localized text on the screen.
		setScreenName();
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Description : To set the screen name
	 */
	private void setScreenName() {

		// Uses the localized profile label when there is one, otherwise the fixed English title.
		if (LocalizationHelper.getInstance().getLabelDisplayValue(
				getResources().getString(R.string.Label_UserProfile)) != null) {

			ProfileNewActivity.text_actionbar_title
					.setText(LocalizationHelper.getInstance()
							.getLabelDisplayValue(
									((AppCompatActivity) getActivity())
											.getResources().getString(
													R.string.Label_UserProfile)));
		} else {

			ProfileNewActivity.text_actionbar_title.setText("User Profile");
		}

	}

	/**
	 * Description : Call the cache method to refresh the data to display the in
	 * selected loale
	 * 
	 */
	private void refreshLocalizationData() {

		// The local cache is reinitialized first so that displayLocaleLabels then reads labels in
		// the newly saved locale.
		CacheHandler.getInstance().initializeLocalData(
				(AppCompatActivity) getActivity());

		displayLocaleLabels();

	}

	@Override
	public void onResume() {

		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The view must be focusable in touch mode and hold focus to get key events. Back finishes the
	 * activity on key release only, and other keys are passed on by returning false.
	 */
	public void addBackKeyListener(View view) {

		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View keyView, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					getActivity().finish();
					return true;
				}
				return false;
			}
		});
	}

	/*
	 * Display user profile data
	 */
	private void displayProfileData() {

		// Fills the screen from the session rather than a server call. It prefers the transient
		// locale id, then the permanent one, parsing each from a string. A parse failure jumps to
		// the catch, so mUser is not built.
		try {

			if (userSessionInfo != null) {

				String userId = "", email = "";
				userId = userSessionInfo.getLoginId();
				txtUserIdValue.setText(userId);

				email = userSessionInfo.getEmail();
				txtEmailValue.setText(email);

				if (userSessionInfo.getTransientLocale() != null && userSessionInfo.getTransientLocale().getId()!=null) {
					setTransientLocaleSpinnerValue(Integer.parseInt(userSessionInfo
							.getTransientLocale().getId()));

				} else {
					if (userSessionInfo.getLocale() != null && userSessionInfo.getLocale().getId()!=null ) {
						setTransientLocaleSpinnerValue(Integer.parseInt(userSessionInfo
								.getLocale().getId()));
					}
				}


			}


			// The device id here comes from getDeviceUID, not from the "DEVICE_UUID" preference
			// used in updateProfileData.
			if (CommonUtilities.getDeviceUID(ChannelConnectActivity.getInstance()) != null) {
				txtDeviceIdValue.setText(CommonUtilities.getDeviceUID(ChannelConnectActivity.getInstance()));
			}


			// Built last, after the views are filled, so the listeners and save methods have a
			// User to work on.
			mUser = loadUserFromSharedPref(userSessionInfo);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a User from the session. Transient locale fields are copied one by one, with the id
	 * parsed to int, and so is the brand code. The profile object is shared, not copied. For a
	 * non-null session both transient objects are set even when empty; a null session gives a bare
	 * User.
	 */
	private User loadUserFromSharedPref(UserSessionInfo userSessionInfo) {

		User user = new User();
		if (userSessionInfo != null) {

			Locale locale = new Locale();
			if (userSessionInfo.getTransientLocale() != null) {

				if (userSessionInfo.getTransientLocale().getId() != null) {
					locale.setId(Integer.parseInt(userSessionInfo.getTransientLocale().getId()));
				}
				if (userSessionInfo.getTransientLocale().getCountryCode() != null) {
					locale.setCountryCode(userSessionInfo.getTransientLocale().getCountryCode());
				}
				if (userSessionInfo.getTransientLocale().getName() != null) {
					locale.setName(userSessionInfo.getTransientLocale().getName());
				}
				if (userSessionInfo.getTransientLocale().getIsActive() != null) {
					locale.setIsActive(userSessionInfo.getTransientLocale().getIsActive());
				}
				if (userSessionInfo.getTransientLocale().getLanguageCode() != null) {
					locale.setLanguageCode(userSessionInfo.getTransientLocale().getLanguageCode());
				}
			}

			user.setTransientLocale(locale);

			TransientBrand transientBrand = new TransientBrand();
			if (userSessionInfo.getTransientBrand() != null) {
				if (userSessionInfo.getTransientBrand().getCode() != null) {
					transientBrand.setCode(userSessionInfo.getTransientBrand().getCode());
				}
			}
			user.setTransientBrand(transientBrand);

			UserProfile userProfile = userSessionInfo.getUserProfile();
			user.setUserProfile(userProfile);

		}

		return user;
	}

	/**
	 * Selects the first locale with this id and stops. With no locales loaded, the spinner is left
	 * unchanged.
	 */
	private void setTransientLocaleSpinnerValue(int locale_id) {

		if (localesList != null && localesList.length > 0) {

			for (int i = 0; i < localesList.length; i++) {

				if (localesList[i].getId() == locale_id) {
					spinnerTransientLocale.setSelection(i);
					break;
				}
			}
		}

	}

	/**
	 * Uses the first catalog with this name and compares entry codes without case. Example: code
	 * "abc" matches an entry coded "ABC" and returns its name. With no catalog or no match the
	 * code itself is returned.
	 */
	private String getNameFromCatalog(String catalogName, String catalogCode) {

		List<CatalogItem> catalogItems = LocalizationHelper.getInstance().datasource
				.getCatalogs(ChannelConnectActivity.getInstance(), catalogName);
		List<CatalogEntryCaches> catalogEntryCaches = null;

		if (catalogItems != null && catalogItems.size() != 0) {
			catalogEntryCaches = catalogItems.get(0).getCatalogEntryCaches();
		}

		if (catalogEntryCaches != null) {
			for (int i = 0; i < catalogEntryCaches.size(); i++) {

				if (catalogEntryCaches.get(i).getEntryCode()
						.equalsIgnoreCase(catalogCode)) {
					return catalogEntryCaches.get(i).getEntryName();
				}
			}
		}

		return catalogCode;

	}

	/**
	 * Valid only when the field exists, is visible and has non-blank text after trimming; for
	 * example "  " is invalid, and a hidden field is always invalid.
	 */
	public boolean isInternalUserNameValid(){
		return etNameValue != null  &&
				etNameValue.getVisibility() == View.VISIBLE &&
				etNameValue.getText() != null  &&
				!etNameValue.getText().toString().trim().isEmpty();
	}

	/**
	 * Used by the back arrow when no name is stored. A valid typed name means it was not yet
	 * applied, so the select-required message shows; otherwise the name message shows.
	 */
	public void displayUserNameValidation(){

		if(isInternalUserNameValid())
		{
			String requiredSelectMessage = LocalizationHelper.getInstance().getLocaleString(ProfileNewActivity.getInstance(),R.string.REQUIRED_SELECT_LOCALE,R.string.REQUIRED_SELECT);
			txtNameValidation.setText(requiredSelectMessage);
		}
		else
		{
			String name_validation_locale =  LocalizationHelper.getInstance().getLocaleString(ProfileNewActivity.getInstance(),R.string.name_validation_locale,R.string.name_validation);
			txtNameValidation.setText(name_validation_locale);
		}
		txtNameValidation.setVisibility(View.VISIBLE);
	}

	/**
	 * Joins base instance, login id, tenant id, business entity code and internal name with
	 * underscores, the last two passed through getCouchDBSupportedName; for example "b", "u1", 5,
	 * "E", "N" give "b_u1_5_E_N" before formatting. Returns null without a session or base
	 * instance.
	 */
	public String getupdatedCouchDBName(){
		String mainUrl = CommonUtilities.getInstance().getBaseInstance(ProfileNewActivity.getInstance());
		if(userSessionInfo != null && mainUrl != null){

			String couchDBName = mainUrl + "_" + userSessionInfo.getLoginId() + "_" + userSessionInfo.getTenant().getId() + "_"
					+ CommonUtilities.getInstance().getCouchDBSupportedName(userSessionInfo.getBusinessEntity().getCode()) + "_" + CommonUtilities.getInstance().getCouchDBSupportedName(CommonUtilities.getInstance().getIntenalNameForApp(ProfileNewActivity.getInstance()));
			String validCouchDBName = CouchDBUpdate.getInstance().getFormatedString(couchDBName);
			return validCouchDBName;

		}
		return null;

	}

}
