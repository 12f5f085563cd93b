/*
 * Lets an agent enter a support request number and then either watch a live support stream or
 * start publishing one. The Join button subscribes, either straight away or after the
 * /video/livestreams list shows a matching stream. The broadcast button, when the create-request
 * feature is on, first searches the audit trail for the number through OfflineSyncIntentService. A
 * match leads to a live-stream check that can offer to join. No match creates a draft support
 * request, and a publish session starts afterwards. Every path writes the stream name and the
 * subscribe or publish flags into the StreamConfig singleton before moveToFragment, and the next
 * fragment reads them there.
 */
package com.selvimex.livesupport.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.serviceentity.ServiceEntityRequest;
import com.selvimex.livesupport.R;
import com.selvimex.livesupport.StreamConfig;
import com.selvimex.livesupport.activity.LiveSupportActivity;
import com.selvimex.parser.JSONParser;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.syncengine.OfflineSyncIntentService;
import com.selvimex.widget.MZSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetStreamNameFragment extends Fragment {

	private TextView txtStreamName;
	private EditText etStreamName;
	private Button btnStart,btnStartBroadcast;
	public TextView text_back_arrow_img;
	/**
	 * Root of the inflated layout, kept so later methods can take its window token to hide the
	 * soft keyboard.
	 */
	View view;
	/**
	 * Created lazily and shared by the search call and the save call; each call's ResultReceiver
	 * dismisses it when its result arrives.
	 */
	ProgressDialog progressDialog;
	/**
	 * Holds the draft request while it is posted, then is replaced by the first entity the save
	 * service returns.
	 */
	ServiceEntity serviceEntity;
	/**
	 * Prefix for published stream names and the entityType put into bundles. A number "1234" at
	 * timestamp 1000 gives the stream "ProductSupport_1234_1000".
	 */
	public static final String PRODUCT_SUPPORT="ProductSupport";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.subscribe_stream_list, container, false);
		txtStreamName = (TextView) view.findViewById(R.id.textView4);
		etStreamName= (EditText) view.findViewById(R.id.edittext_stream_name);
		// The hint is the localized message if one exists, with the bundled default text as
		// fallback.
		etStreamName.setHint(LocalizationHelper.getInstance().getLocaleString(LiveSupportActivity.getInstance().getString(R.string.MSG_PLS_ENTRY_FILE_NUMBER), LiveSupportActivity.getInstance().getString(R.string.DEFAULT_MSG_PLS_ENTRY_FILE_NUMBER)));
		btnStart = (Button) view.findViewById(R.id.start_subscription);
		btnStartBroadcast = (Button) view.findViewById(R.id.start_broadcast);
		CXBranding.getInstance().setButtonColor(LiveSupportActivity.getInstance(), btnStart);
		CXBranding.getInstance().setButtonColor(LiveSupportActivity.getInstance(), btnStartBroadcast);
		// setBackgroundTintList exists only from API 21, so older devices keep the default field
		// tint.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			etStreamName.setBackgroundTintList(((AppCompatActivity) getActivity()).getResources().getColorStateList(R.color.edittext_tint));
		}
		txtStreamName.setText("Support Request#");
		etStreamName.setVisibility(View.VISIBLE);
		// When the session tenant name matches this value, ignoring case, the field is prefilled
		// so the user only adds the rest of the number.
		if (CommonUtilities.getInstance().getUserSessionInfo(LiveSupportActivity.getInstance()).getTenant().getName()
				.equalsIgnoreCase("CSM Direct")) {
			etStreamName.setText("CSMD");
		}
		// In conference mode only one button stays, relabelled to join. displayLocalization later
		// skips relabelling this button, so the label survives.
		if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "FEATURE_LIVE_VIDEO_CONFERENCE")) {
			btnStart.setVisibility(View.GONE);
			btnStartBroadcast.setText("Join Conference");
		}
		btnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Input that is empty or only whitespace never reaches a network call; it shows
				// the localized prompt instead.
				if(!etStreamName.getText().toString().trim().isEmpty()){
					// With the create-request feature, the live-stream list is checked in
					// subscribing mode without a bundle, so finding no stream ends in a toast
					// rather than a broadcast.
					if(AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity)getActivity(),"ON_VIDEO_CREATE_NEW_SUPPORT_REQUEST")){
						getLiveStreams(true,null);
					}else {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						// The subscribe and publish flags are set before navigation because
						// SubscribeStreamFragment reads them from StreamConfig.
						StreamConfig.getInstance().setSubscribing(true);
						StreamConfig.getInstance().setPublishing(false);
						Bundle bndBundleObject = new Bundle();
						bndBundleObject.putString("title",etStreamName.getText().toString().trim());
						SubscribeStreamFragment subscribeStreamFragment = new SubscribeStreamFragment();
						subscribeStreamFragment.setArguments(bndBundleObject);
						LiveSupportActivity.getInstance().moveToFragment(
								subscribeStreamFragment);
					}
				}else {
					Toast.makeText(LiveSupportActivity.getInstance(),
							LocalizationHelper.getInstance().getLocaleString(LiveSupportActivity.getInstance(),
									R.string.MSG_PLS_ENTRY_FILE_NUMBER,R.string.DEFAULT_MSG_PLS_ENTRY_FILE_NUMBER)
							, Toast.LENGTH_SHORT).show();
				}
			}
		});
		btnStartBroadcast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text is what is sent on, so " 1234 " becomes "1234".
				if (!etStreamName.getText().toString().trim().isEmpty()) {
					if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "ON_VIDEO_CREATE_NEW_SUPPORT_REQUEST")) {
						checkSupportRequest(etStreamName.getText().toString().trim());
					}else {
						startBroadCast(etStreamName.getText().toString().trim(), null);
					}
				} else if(AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity)getActivity(),"ON_VIDEO_CREATE_NEW_SUPPORT_REQUEST")){
					Toast.makeText(LiveSupportActivity.getInstance(),
							LocalizationHelper.getInstance().getLocaleString(LiveSupportActivity.getInstance(),
									R.string.MSG_PLS_ENTRY_FILE_NUMBER,R.string.DEFAULT_MSG_PLS_ENTRY_FILE_NUMBER)
							, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(LiveSupportActivity.getInstance(),
							"Please enter support request number"
							, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The back arrow lives in the activity's custom action bar view, not in this fragment's
		// layout. Its listener is set again each time the view is created.
		text_back_arrow_img = (TextView) LiveSupportActivity.getInstance().getSupportActionBar().getCustomView().findViewById(R.id.text_registration_cross2_Image);
		text_back_arrow_img.setText(R.string.arrow_left8);
		text_back_arrow_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// close the hosting activity
				getActivity().finish();
			}
		});
		LiveSupportActivity.getInstance().text_actionbar_title
				.setText(getString(R.string.livesupport));
		// Runs after the conference check above so it does not overwrite the "Join Conference"
		// label.
		displayLocalization();
		return view;
	}

	/**
	 * Sets up a publish session and navigates to it. The optional bundle carries entity details
	 * from the search or save step, and is reused rather than copied.
	 */
	private void startBroadCast(String supportRequestNum, Bundle bundle) {
		String stream = "";
		// Conference streams are named "<number>_<login id without spaces>". For example, "1234"
		// and login "a b" give "1234_ab", and the number becomes the conference id.
		if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "FEATURE_LIVE_VIDEO_CONFERENCE")) {
			stream  =   supportRequestNum + "_" +
					CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getLoginId().replaceAll(" ", "");
			StreamConfig.getInstance().setStreamName(stream);
			StreamConfig.getInstance().setConferenceId(supportRequestNum);
		} else {
			// Unix time in seconds makes each broadcast name unique per second, for example
			// "ProductSupport_1234_1000".
			Long tsLong = System.currentTimeMillis() / 1000;
			String ts = tsLong.toString();
			System.out.print("#jsmith current timestamp " + ts);
			stream = PRODUCT_SUPPORT + "_" + supportRequestNum + "_" + ts;
			StreamConfig.getInstance().setStreamName(stream);
		}
		// Publishing and subscribing are set as opposites, so the target fragment sees exactly one
		// mode.
		StreamConfig.getInstance().setSubscribing(false);
		StreamConfig.getInstance().setPublishing(true);
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		// The conference screen always gets a fresh bundle with recording off; the entity bundle
		// is not passed to it.
		if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "FEATURE_LIVE_VIDEO_CONFERENCE")) {
			Bundle bndBundleObject = new Bundle();
			bndBundleObject.putBoolean("isRecording", false);
			ConferenceFragment confFrag = new ConferenceFragment();
			confFrag.setArguments(bndBundleObject);
			LiveSupportActivity.getInstance().moveToFragment(
					confFrag);
		} else {
			PublishStreamFragment publishStreamFrag = new PublishStreamFragment();
			// A bundle from the search or save step keeps its entity keys, and only the recording
			// flag and title are added.
			if (bundle != null) {
				bundle.putBoolean("isRecording", false);
				bundle.putString("title", supportRequestNum);
				publishStreamFrag.setArguments(bundle);
			} else {
				Bundle bndBundleObject = new Bundle();
				bndBundleObject.putBoolean("isRecording", false);
				bndBundleObject.putString("title", supportRequestNum);
				publishStreamFrag.setArguments(bndBundleObject);
			}

			LiveSupportActivity.getInstance().moveToFragment(
					publishStreamFrag);
			// The input is cleared only on the publish path, so returning to this screen after a
			// conference keeps the typed number.
			etStreamName.setText("");
		}
	}

	/**
	 * A dialog that cannot be dismissed by tapping outside. Join subscribes to the given stream
	 * together with its sub-streams, and Cancel just closes it.
	 */
	private void showJoinCallDialog(final String streamName, final List<String> substreamList) {
		AlertDialog.Builder builder = new AlertDialog.Builder((AppCompatActivity) getActivity());
		builder.setMessage(LocalizationHelper.getInstance().getLocaleString(LiveSupportActivity.getInstance().getString(R.string.MSG_ALREDY_LIVE), LiveSupportActivity.getInstance().getString(R.string.DEFAULT_MSG_ALREDY_LIVE)))
				.setCancelable(false)
				.setPositiveButton("Join", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						joinTheCall(streamName,substreamList);
						dialog.cancel();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds a Draft SupportRequest in the ProductSupport/Support category and POSTs it to the
	 * SUPPORT_SAVE URL. On success it starts a broadcast named after the saved entity code.
	 */
	private void createNewSupportRequest(String entityCode) {
		try {
			serviceEntity = new ServiceEntity();
			// Guarantees the entity has a service request list with one request in it before it is
			// serialized.
			serviceEntity = getSkeletonOfServiceEntity(serviceEntity);
			serviceEntity.setEntityType("SupportRequest");
			serviceEntity.setEntityStatus("Draft");
			serviceEntity.setEntityCategory("ProductSupport");
			serviceEntity.setEntitySubCategory("Support");
			// A null or empty code is left unset, so the server's response decides the code.
			if (entityCode != null && !entityCode.isEmpty()) {
				serviceEntity.setEntityCode(entityCode);
			}
			if (progressDialog == null) {
				progressDialog = new ProgressDialog((AppCompatActivity) getActivity());
			}
			// Uses the shared localized loading text when it is loaded, and the resource string
			// otherwise.
			String msg = LocalizationCommonMessages.getInstance().getLocalised_loadingplswait_text();
			if (msg == null) {
				progressDialog.setMessage(getResources()
						.getString(R.string.msg_loading));
			} else {
				progressDialog.setMessage(msg);
			}
			progressDialog.show();
			// A Handler built without a looper binds to the calling thread's looper. Because this
			// runs from a click or another receiver on the UI thread, onReceiveResult can touch
			// views.
			ResultReceiver mReceiver = new ResultReceiver(new Handler()) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					super.onReceiveResult(resultCode, resultData);
					progressDialog.dismiss();
					if (resultData != null) {
						String result = resultData.getString("intent_service_result");
						if (result != null) {
							Gson gson = new Gson();
							JSONParser<MizeResponse> parser = new JSONParser<>();
							MizeResponse apiResponse = parser.covertJsonToDomain(result);
							if (apiResponse != null && apiResponse.getMeta() != null && apiResponse.getMeta().getStatus() != null) {
								if (apiResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
									if (apiResponse.getItems() != null) {
										// Items come back as generic objects, so they are written
										// out to JSON and read back to get typed ServiceEntity
										// values; only the first one is used.
										ServiceEntity[] serviceEntityItems =
												gson.fromJson(gson.toJson(apiResponse.getItems()), ServiceEntity[].class);
										serviceEntity = serviceEntityItems[0];
										// A broadcast starts only when the server returned a
										// non-empty entity code. Otherwise nothing further happens
										// after the dialog closes.
										if (serviceEntity != null && serviceEntity.getEntityCode() != null && !serviceEntity.getEntityCode().isEmpty()) {
											Bundle bundle = new Bundle();
											bundle.putString("entityCode", serviceEntity.getEntityCode());
											bundle.putString("entityStatus", serviceEntity.getEntityStatus());
											// The bundle's entityType comes from the entity
											// category, which is "ProductSupport" in the draft
											// above.
											bundle.putString("entityType", serviceEntity.getEntityCategory());
											bundle.putString("entityId", serviceEntity.getId().toString());
											startBroadCast(serviceEntity.getEntityCode(), bundle);
										}
									}
								} else {
									// A response that is not SUCCESS shows the server's messages
									// instead of broadcasting.
									showErrorDialog(apiResponse.getMeta());
								}
							}
						}
					}
				}
			};

			Properties props = CommonUtilities
					.getInstance()
					.getServiceProperties(
							(AppCompatActivity) getActivity(),
							"video_services.properties");
			// When the properties file or the SUPPORT_SAVE key is missing, the method returns
			// without starting the service.
			if (props == null) {
				return;
			}
			Object urlObj = props.get("SUPPORT_SAVE");
			if (urlObj == null) {
				return;
			}
			String url = urlObj.toString();
			Intent dataIntent = new Intent(
					(AppCompatActivity) getActivity(),
					OfflineSyncIntentService.class);
			Bundle extras = new Bundle();
			extras.putString("URL", url);
			extras.putString("ServiceRequestType","POST");
			String postString = new Gson().toJson(serviceEntity);
			extras.putString("postString",postString);
			// Passed to the sync service as false along with the listener, so the reply comes back
			// only through mReceiver.
			extras.putBoolean("save_to_realm", false);
			extras.putParcelable("intent_service_listener", mReceiver);

			dataIntent.putExtras(extras);
			getActivity().startService(dataIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins every app message's short description, each followed by a newline, into one info
	 * dialog. Messages "A" and "B" give "A\nB\n". A null or empty message list shows nothing.
	 */
	private void showErrorDialog(ResponseMeta responseMeta) {
		try {
			if (responseMeta != null && responseMeta.getAppMessages() != null && responseMeta.getAppMessages().size() > 0) {
				String errorMsg = "";
				for (int i = 0; i < responseMeta.getAppMessages().size(); i++) {
					errorMsg = errorMsg + responseMeta.getAppMessages().get(i).getShortDesc() + "\n";
				}
				CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, getActivity().getString(R.string.info), errorMsg, getActivity().getString(R.string.ok));
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Disables the button and gives it a background built from the disabled stream button colour.
	 */
	private void disableButton(Button view) {
		view.setEnabled(false);
		Drawable dr = MZSelector.getInstance().getBackgroundToView(10,
				getActivity().getResources().getColor(R.color.stream_disable_button_bg_color),
				"rectangle", 0,
				getActivity().getResources().getColor(R.color.stream_disable_button_bg_color));
		view.setBackground(dr);
	}

	/**
	 * The counterpart of disableButton, with the normal stream button colour.
	 */
	private void enableButton(Button view) {
		view.setEnabled(true);
		Drawable dr = MZSelector.getInstance().getBackgroundToView(10,
				getActivity().getResources().getColor(R.color.stream_button_bg_color),
				"rectangle", 0,
				getActivity().getResources().getColor(R.color.stream_button_bg_color));
		view.setBackground(dr);
	}

	/**
	 * Ensures index 0 of the service request list holds a request. A non-null first request is
	 * kept, and an empty or null list gets a new one. A null entity is returned unchanged.
	 */
	public ServiceEntity getSkeletonOfServiceEntity(ServiceEntity serviceEntity) {
		if (serviceEntity != null) {

			List<ServiceEntityRequest> serviceEntityRequestList = new ArrayList<>();
			if (serviceEntity.getServiceRequests() != null) {
				// The list from the getter is used directly, so changes made below go to that same
				// list.
				serviceEntityRequestList = serviceEntity.getServiceRequests();
			}
			ServiceEntityRequest serviceEntityRequest = new ServiceEntityRequest();
			// If the first element is null, a new request replaces it at index 0.
			if (serviceEntityRequestList.size() > 0
					&& serviceEntity.getServiceRequests() != null
					&& serviceEntity.getServiceRequests().get(0) != null) {
				serviceEntityRequest = serviceEntity.getServiceRequests().get(0);
			}
			if (serviceEntityRequestList.size() > 0) {
				serviceEntityRequestList.set(0, serviceEntityRequest);
			} else {
				serviceEntityRequestList.add(serviceEntityRequest);

			}
			serviceEntity.setServiceRequests(serviceEntityRequestList);
		}
		return serviceEntity;
	}


	/**
	 * POSTs a search on ProductSupport_AuditTrail for records whose master_EntityCode is the
	 * entered number. An existing record leads to the live-stream check with that record's
	 * details, and a missing record leads to createNewSupportRequest.
	 */
	private void checkSupportRequest(String entityCode) {
		try {
			SearchRequest searchRequest = new SearchRequest();
			List<SearchRequestAttribute> supportRequestAttributes = new ArrayList<>();
			SearchRequestAttribute searchRequestAttribute = new SearchRequestAttribute();
			searchRequestAttribute.setName("master_EntityCode");
			searchRequestAttribute.setValue(entityCode);
			// The IN condition is given a single value, the entered number.
			searchRequestAttribute.setCondition("IN");
			searchRequestAttribute.setType("STRING");
			supportRequestAttributes.add(searchRequestAttribute);
			searchRequest.setAttributes(supportRequestAttributes);
			searchRequest.setEntityName("ProductSupport_AuditTrail");
			if (progressDialog == null) {
				progressDialog = new ProgressDialog((AppCompatActivity) getActivity());
			}
			String msg = LocalizationCommonMessages.getInstance().getLocalised_loadingplswait_text();
			if (msg == null) {
				progressDialog.setMessage(getResources()
						.getString(R.string.msg_loading));
			} else {
				progressDialog.setMessage(msg);
			}
			progressDialog.show();
			ResultReceiver mReceiver = new ResultReceiver(new Handler()) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					super.onReceiveResult(resultCode, resultData);
					progressDialog.dismiss();
					if (resultData != null) {
						String result = resultData.getString("intent_service_result");
						if (result != null) {
							Gson gson = new Gson();
							JSONParser<MizeResponse> parser = new JSONParser<>();
							MizeResponse apiResponse = parser.covertJsonToDomain(result);
							if (apiResponse != null && apiResponse.getMeta() != null && apiResponse.getMeta().getStatus() != null) {
								if (apiResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
									if (apiResponse.getItems() != null) {
										HomeList[] homeLists =
												gson.fromJson(gson.toJson(apiResponse.getItems()), HomeList[].class);
										// The bundle is built from the first returned record.
										if (isSupportRequestAvailable(homeLists)) {
											getLiveStreams(false, getSupportRequestBundle(homeLists[0]));
										} else {
											createNewSupportRequest(entityCode);
										}
									}
								} else {
									// Any non-SUCCESS status also falls through to creating a new
									// request with the same code.
									createNewSupportRequest(entityCode);
								}
							}
						}
					}
				}
			};

			Properties props = CommonUtilities
					.getInstance()
					.getServiceProperties(
							(AppCompatActivity) getActivity(),
							"video_services.properties");
			if (props == null) {
				return;
			}
			// Like the save path, a missing properties file or key returns before the service
			// starts.
			Object urlObj = props.get("GENERIC_SEARCH_RESULTS");
			if (urlObj == null) {
				return;
			}
			String url = urlObj.toString();
			Intent dataIntent = new Intent(
					(AppCompatActivity) getActivity(),
					OfflineSyncIntentService.class);
			Bundle extras = new Bundle();
			extras.putString("URL", url);
			extras.putString("ServiceRequestType","POST");
			String postString = new Gson().toJson(searchRequest);
			extras.putString("postString",postString);
			extras.putBoolean("save_to_realm", false);
			extras.putParcelable("intent_service_listener", mReceiver);

			dataIntent.putExtras(extras);
			getActivity().startService(dataIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when any record has a master_EntityCode attribute equal, ignoring case, to the current
	 * trimmed field text. It compares with the field at the time the result arrives, not with the
	 * code that was sent.
	 */
	private boolean isSupportRequestAvailable(HomeList[] homeLists) {
		if (homeLists != null && homeLists.length > 0) {
			for (HomeList homeList : homeLists) {
				if (homeList != null && homeList.getAttributes() != null && homeList.getAttributes().length > 0) {
					for (int i =0; i < homeList.getAttributes().length; i++ ) {
						if (homeList.getAttributes()[i].getName().equalsIgnoreCase("master_EntityCode") &&
								homeList.getAttributes()[i].getValue().equalsIgnoreCase(etStreamName.getText().toString().trim())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Copies code, status and id from the attributes whose names match, and adds entityType
	 * "ProductSupport" only when attributes exist. A record without attributes gives an empty
	 * bundle.
	 */
	private Bundle getSupportRequestBundle(HomeList homeList) {
		Bundle bundle = new Bundle();
		if (homeList != null && homeList.getAttributes() != null && homeList.getAttributes().length > 0) {
			for (int i =0; i < homeList.getAttributes().length; i++ ) {
				if (homeList.getAttributes()[i].getName().equalsIgnoreCase("master_EntityCode")) {
					bundle.putString("entityCode", homeList.getAttributes()[i].getValue());
				} else if (homeList.getAttributes()[i].getName().equalsIgnoreCase("master_EntityStatus")) {
					bundle.putString("entityStatus", homeList.getAttributes()[i].getValue());
				} else if (homeList.getAttributes()[i].getName().equalsIgnoreCase("master_Id")) {
					bundle.putString("entityId", homeList.getAttributes()[i].getValue());
				}
			}
			bundle.putString("entityType", PRODUCT_SUPPORT);
		}
		return bundle;
	}

	/**
	 * GETs the live-stream list through GenericAsyncTask. It expects items[0] to hold a "response"
	 * string that is itself JSON with a "data" array of stream names. Every missing piece,
	 * non-SUCCESS status or exception goes to handleLiveStreamFailure.
	 */
	private void getLiveStreams(final boolean isSubscribing, final Bundle bundle){
		Bundle dataBundle = new Bundle();
		dataBundle.putString("REQUEST_TYPE","GET");
		dataBundle.putString("URL","/video/livestreams");

		AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
			@Override
			public void OnTaskStarted() {
			}

			@Override
			public void OnTaskInProgress(int progress) {
			}

			@Override
			public void OnTaskCompleted(MizeResponse apiResponse) {
				if (apiResponse != null && apiResponse.getMeta() != null && apiResponse.getMeta().getStatus() != null) {
					if (apiResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
						try {
							Gson gson = new Gson();
							JSONObject jsonObject = new JSONObject(gson.toJson(apiResponse.getItems().get(0)));
							JSONObject data = new JSONObject(jsonObject.getString("response"));
							if (data.has("data")) {
								JSONArray jsonArray = data.getJSONArray("data");
								if (jsonArray != null) {
									String streamName = getStreamName(jsonArray);
									List<String> list = null;
									// Sub-streams are collected only with the create-request
									// feature; without it the list stays null and single-stream
									// joining is used.
									if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "ON_VIDEO_CREATE_NEW_SUPPORT_REQUEST")) {
										list = getSubStreamList(jsonArray);
									}
									if (streamName != null && !streamName.isEmpty()) {
										if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "ON_VIDEO_CREATE_NEW_SUPPORT_REQUEST")) {
											// A subscriber joins at once. A would-be broadcaster
											// is asked first, because someone is already live on
											// this number.
											if (isSubscribing) {
												joinTheCall(streamName,list);
											} else {
												showJoinCallDialog(streamName,list);
											}

										} else {
											joinTheCall(streamName);
										}
									} else {
										handleLiveStreamFailure(isSubscribing,bundle);
									}
								} else {
									handleLiveStreamFailure(isSubscribing,bundle);
								}

							} else {
								handleLiveStreamFailure(isSubscribing,bundle);
							}
						} catch (Exception e) {
							handleLiveStreamFailure(isSubscribing,bundle);
						}

					} else {
						handleLiveStreamFailure(isSubscribing,bundle);
					}
				} else {
					handleLiveStreamFailure(isSubscribing,bundle);
				}
			}
		};

		GenericAsyncTask getSubStreamTask = new GenericAsyncTask((AppCompatActivity) getActivity(), dataBundle, asyncTaskListener, false);
		getSubStreamTask.execute();
	}

	/**
	 * When subscribing, no stream means a "no live streams" toast. When broadcasting, no live
	 * stream means publishing starts with the given entity bundle.
	 */
	private void handleLiveStreamFailure(boolean isSubscribing,Bundle bundle) {
		if (isSubscribing) {
			Toast.makeText((AppCompatActivity) getActivity(),
					LocalizationHelper.getInstance().getLocaleString(LiveSupportActivity.getInstance().getString(R.string.MSG_NO_LIVESTREAMS), LiveSupportActivity.getInstance().getString(R.string.DEFAULT_MSG_NO_LIVESTREAMS))
					, Toast.LENGTH_LONG).show();
		}else {
			startBroadCast(etStreamName.getText().toString().trim(),bundle);
		}
	}

	/**
	 * Returns the first stream whose name, with the part after its last underscore removed, equals
	 * "ProductSupport_<number>" ignoring case. For number 1234, "ProductSupport_1234_1000"
	 * matches, while "ProductSupport_1234_sub_7" does not, because its prefix is
	 * "ProductSupport_1234_sub". It returns "" when nothing matches.
	 */
	private String getStreamName(JSONArray jsonArray) {
		String streamName = "";
		try {
			String productSupport = PRODUCT_SUPPORT + "_" + etStreamName.getText().toString().trim();
			for (int i =0; i< jsonArray.length(); i++ ) {
				if (jsonArray.get(i) != null) {
					int firstIndex = jsonArray.get(i).toString().indexOf('_');
					int lastIndex = jsonArray.get(i).toString().lastIndexOf('_');
					streamName = jsonArray.get(i).toString().substring(0, lastIndex);
					if (streamName.equalsIgnoreCase(productSupport)) {
						return jsonArray.get(i).toString();
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Subscribes to the named stream without sub-stream data. An empty or null name does nothing.
	 */
	private void joinTheCall(String streamName) {
		if (streamName != null && !streamName.isEmpty()) {
			StreamConfig.getInstance().setStreamName(streamName);
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			StreamConfig.getInstance().setSubscribing(true);
			StreamConfig.getInstance().setPublishing(false);
			Bundle bndBundleObject = new Bundle();
			// The title is the typed number, not the stream name. The field is cleared after
			// navigation.
			bndBundleObject.putString("title",etStreamName.getText().toString().trim());
			SubscribeStreamFragment subscribeStreamFragment = new SubscribeStreamFragment();
			subscribeStreamFragment.setArguments(bndBundleObject);
			LiveSupportActivity.getInstance().moveToFragment(
					subscribeStreamFragment);
			etStreamName.setText("");
		}
	}

	/**
	 * Same as the one-argument join, but also passes the sub-streams.
	 */
	private void joinTheCall(String streamName,List<String> subStreamList) {
		if (streamName != null && !streamName.isEmpty()) {
			StreamConfig.getInstance().setStreamName(streamName);
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			StreamConfig.getInstance().setSubscribing(true);
			StreamConfig.getInstance().setPublishing(false);
			Bundle bndBundleObject = new Bundle();
			bndBundleObject.putString("title", etStreamName.getText().toString().trim());
			// A null list adds no key, while an empty list is still passed as "[]".
			if (subStreamList != null) {
				// Serialized as a JSON array string, for example ["ProductSupport_1234_sub_7"].
				bndBundleObject.putString("SUB_STREAM_LIST",new Gson().toJson(subStreamList));
			}
			SubscribeStreamFragment subscribeStreamFragment = new SubscribeStreamFragment();
			subscribeStreamFragment.setArguments(bndBundleObject);
			LiveSupportActivity.getInstance().moveToFragment(
					subscribeStreamFragment);
			etStreamName.setText("");
		}
	}

	/**
	 * Collects every stream whose name without its last underscore segment equals
	 * "ProductSupport_<number>_sub" ignoring case. For 1234, "ProductSupport_1234_sub_7" and
	 * "ProductSupport_1234_sub_9" are both returned in list order.
	 */
	private List<String> getSubStreamList(JSONArray jsonArray) {
		List<String> subStreamList = new ArrayList<>();
		String streamName = "";
		try {
			String productSupport = PRODUCT_SUPPORT + "_" +
					etStreamName.getText().toString().trim() + "_sub";
			for (int i =0; i< jsonArray.length(); i++ ) {
				if (jsonArray.get(i) != null) {
					int firstIndex = jsonArray.get(i).toString().indexOf('_');
					int lastIndex = jsonArray.get(i).toString().lastIndexOf('_');
					streamName = jsonArray.get(i).toString().substring(0, lastIndex);
					if (streamName.equalsIgnoreCase(productSupport)) {
						subStreamList.add(jsonArray.get(i).toString());
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return subStreamList;
	}

	/**
	 * Display localization label
	 */
	private void displayLocalization() {
		btnStart.setText(LocalizationHelper.getInstance().getLocaleString(LiveSupportActivity.getInstance().getString(R.string.MSG_JOIN), LiveSupportActivity.getInstance().getString(R.string.DEFAULT_MSG_JOIN)));
		// In conference mode the broadcast button keeps the "Join Conference" text set in
		// onCreateView.
		if (!AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "FEATURE_LIVE_VIDEO_CONFERENCE")) {
			btnStartBroadcast.setText(LocalizationHelper.getInstance().getLocaleString(LiveSupportActivity.getInstance().getString(R.string.LOCALE_LABEL_START_BROADCAST), LiveSupportActivity.getInstance().getString(R.string.LABEL_START_BROADCAST)));
		}
	}
}
