/*
 * Lets the user pick, capture or annotate files, uploads each one, and collects the results in a
 * list that is saved as one entity activity of type "Attachment". onCreateView opens the chooser
 * straight away, and the floating button opens it again. onActivityResult sends each picked item
 * either through the image editor, which answers under its own request code, or straight to fetch,
 * size check and upload. Each successful upload appends an EntityAttachment and rebuilds the
 * adapter. The Save footer sends the attachments that have no id, together with any notification
 * setup built in the share bottom sheet and kept in newEntityActivity. The callbacks share mutable
 * state: attachmentsList, the adapter, the last location and the selected participants.
 */
package com.selvimex.entityactivity.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.FileManager.FileUtils;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.attachments.AttachmentDetails;
import com.selvimex.androidutils.attachments.AttachmentFullScreenActivity;
import com.selvimex.androidutils.attachments.AttachmentListener;
import com.selvimex.androidutils.attachments.AttachmentManager;
import com.selvimex.androidutils.attachments.ViewProjector;
import com.selvimex.androidutils.gpstracker.GPSHandler;
import com.selvimex.androidutils.gpstracker.GPSTrackerListener;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.bitmapmanager.BitmapUploadListener;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.common.AccessDetails;
import com.selvimex.domain.common.EntityActivity;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.form.MZUploadFile;
import com.selvimex.domain.notification.Notification;
import com.selvimex.domain.notification.NotificationDefinition;
import com.selvimex.entityactivity.EntityActivityHandler;
import com.selvimex.entityactivity.adapter.EntityActivityAttachmentsListAdapter;
import com.selvimex.entityactivity.common.EntityActivityUtils;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class EANewAttachmentsFragment extends Fragment {

	private ListView listView;
	private EntityActivityAttachmentsListAdapter attachmentsListAdapter;
	/**
	 * Uploads append to this list. setAdapterToList hands it to a new adapter, and saveAttachments
	 * and updateList read it back from the adapter.
	 */
	private List<EntityAttachment> attachmentsList;
	private LinearLayout empty_layout;
	private BitmapManager bitmapManager;
	/**
	 * Incremented once for each multi-select item whose fetch completes.
	 */
	private int countAttachment;
	/**
	 * Reset before a multi-select batch and set when an item's size warning is shown. The batch
	 * loop checks it after each item and stops once it is set.
	 */
	private boolean isLimitReached;
	/**
	 * Passed to every adapter built by setAdapterToList. It is set by the floating button and by
	 * onResume.
	 */
	private boolean isNewAttachment = false;
	/**
	 * These come from the fragment arguments. activity_type_id is used as the activity id in the
	 * share sheet and decides whether saved notification channels are pre-ticked. entityType
	 * decides whether participant rows are listed.
	 */
	String activity_type_id = null;
	String entityType = null;
	String entityCode = null;
	private Typeface typeface_images;
	/**
	 * The last fix requested in onResume. It is stamped on each attachment created after it
	 * arrives; while it is null, latitude and longitude stay null.
	 */
	private Location mCurrentLocation;
	/**
	 * Holds the activity built when Done is pressed in the share sheet. saveAttachments uses it as
	 * the base object, so its notification and note travel with the save.
	 */
	private EntityActivity newEntityActivity = null;
	/**
	 * Both sheets are dismissed in onPause so that no dialog stays open over a paused fragment.
	 */
	Dialog bottomSheetHotSpotOptions;
	Dialog bottomSheetHotSpotOptionsmenu;

	/**
	 * Views inside the share sheet, rebound by initializeBottomSheetOptions each time a sheet is
	 * built, so they always refer to the latest sheet.
	 */
	private TextView tv_header_name, tv_header_dropdown;
	private Button btn_action;
	private CheckBox chk_email, chk_alert, chk_push;
	private TextView tv_notify_heading;
	private LinearLayout ll_action_items, ll_notify, ll_notify_desc;
	EditText  et_description;
	/**
	 * Participant names ticked in the share sheet. Opening the sheet replaces it with a fresh
	 * empty set.
	 */
	private HashSet<String> selectedParticipants;

	/**
	 * Inflates the list and footer, reads the arguments, wires the click handlers, and takes over
	 * the host activity's title and back arrow. The chooser is launched before the view is even
	 * returned, so the user lands directly in picking.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		View view = inflater.inflate(R.layout.entity_attachments_frag, container, false);
		// The font comes from the host activity's assets. It is later applied to the header
		// dropdown glyph of the share sheet.
		typeface_images = Typeface.createFromAsset(
				com.selvimex.entityactivity.activity.EntityActivity.getInstance()
						.getAssets(), "fonts/ccmize.ttf");
		listView = view.findViewById(R.id.ea_attachments_list);
		empty_layout = view.findViewById(R.id.ll_empty);
		bitmapManager = new BitmapManager((AppCompatActivity) getActivity());
		attachmentsList = new ArrayList<EntityAttachment>();
		FloatingActionButton fab_add_attachment = view.findViewById(R.id.ea_fab_attachment);
		fab_add_attachment.setImageResource(R.drawable.icon_plus);
		fab_add_attachment.setSize(FloatingActionButton.SIZE_NORMAL);

		// Arguments are optional here. Without them the three ids stay null, and the share sheet
		// then shows no participant rows.
		if (getArguments() != null) {
			activity_type_id = getArguments().getString("activityTypeId");
			entityCode = getArguments().getString("entityCode");
			entityType = getArguments().getString("searchEntityType");
		}

		uploadAttachments();
		fab_add_attachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Set before reopening the chooser so that adapters built from now on receive
				// true.
				isNewAttachment = true;
				uploadAttachments();

			}
		});
		
		// The host activity is reached through its static instance. Its title text and back arrow
		// are shared views, so this fragment overrides them while it is shown.
		com.selvimex.entityactivity.activity.EntityActivity.getInstance().text_actionbar_title.setText("Attachments");
		com.selvimex.entityactivity.activity.EntityActivity.getInstance().text_back_arrow_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				com.selvimex.entityactivity.activity.EntityActivity.getInstance().onBackPressed();
			}
		});

		// setFooterView adds the footer and only then sets the adapter. ListView required that
		// order before API 19.
		setFooterView(inflater);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When an adapter exists, the whole list is serialized to JSON for the full-screen
				// viewer along with the tapped url. A url without an image extension is also
				// passed as DIRECT_OPEN_URL so the viewer opens it directly rather than as a
				// picture.
				if (attachmentsListAdapter != null && attachmentsListAdapter.getAttachmentList() != null) {
					Bundle bundle = new Bundle();
					Gson gson = new Gson();
					String jsonAttachmnts = gson.toJson(attachmentsListAdapter.getAttachmentList());
					bundle.putString("ENTITY_ATTACHMENT", jsonAttachmnts);
					if (attachmentsListAdapter.getAttachmentList().get(position).getUrl() != null) {
						bundle.putString("SELECTED_IMAGE", attachmentsListAdapter.getAttachmentList().get(position).getUrl());
						if (!checkImageExtension(attachmentsListAdapter.getAttachmentList().get(position).getUrl())) {
							bundle.putString("DIRECT_OPEN_URL", attachmentsListAdapter.getAttachmentList().get(position).getUrl());
						}
					}
					Intent intent = new Intent((AppCompatActivity) getActivity(),
							AttachmentFullScreenActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					// Without an adapter, the thumbnail's tag decides whether the item can be
					// opened (see openAttachment).
					openAttachment(position, view.getTag(R.id.iv_attachment_thumbnail));
				}
			}
		});

		setHasOptionsMenu(true);
		return view;
	}

	/**
	 * The menu is cleared first so that entries from the host activity do not remain. Unless the
	 * client check matches, the shared action-mode menu is inflated with its tag and history items
	 * hidden.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		if (!Utils.getInstance().isAClient("Bluestar")) {
			inflater.inflate(R.menu.ea_actionmode_menu, menu);
			MenuItem item = menu.findItem(R.id.ea_tag);
			item.setVisible(false);
			item = menu.findItem(R.id.ea_history);
			item.setVisible(false);
		}
	}

	/**
	 * Only share is handled. It opens the participant sheet, using activity_type_id as the
	 * activity id and the localized share label as the sheet title. The method returns false for
	 * every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if (item.getItemId() == R.id.ea_share) {
			String strAction = getActivity().getResources().getString(R.string.label_option_share);
			displayHotspotOptionsInBottomSheet(activity_type_id, null,
					null, strAction);
		}
		return false;

	}

	

	

	/**
	 * Keeps only the entries whose url passes checkImageExtension. A null list gives an empty
	 * result rather than null.
	 */
	private List<EntityAttachment> getOnlyImagesList() {
		List<EntityAttachment> imagesList = new ArrayList<EntityAttachment>();
		if (attachmentsList != null) {
			for (int i = 0; i < attachmentsList.size(); i++) {
				if (checkImageExtension(attachmentsList.get(i).getUrl())) {
					imagesList.add(attachmentsList.get(i));
				}
			}
		}
		return imagesList;
	}

	/**
	 * Builds the Save button as a list footer, with its text localized with a fallback string and
	 * 10 px side margins. It then creates the first adapter over the still empty list created in
	 * onCreateView.
	 */
	private void setFooterView(LayoutInflater inflater) {
		View footerView = inflater.inflate(R.layout.only_button, null);
		Button save = footerView.findViewById(R.id.common_button);
		LinearLayout.LayoutParams save_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		save_params.setMargins(10, 0, 10, 0);
		save.setLayoutParams(save_params);
		save.setText(LocalizationHelper.getInstance().getLocaleString(
				getActivity().getResources().getString(R.string.Label_Save),
				getActivity().getResources().getString(R.string.STRING_SAVE)));
		save.setTextSize(15);
		save.setBackground(getResources().getDrawable(R.drawable.bg_button_save));
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveAttachments();
			}
		});
		listView.addFooterView(footerView);
		setAdapterToList(attachmentsList);
		if (attachmentsListAdapter != null && attachmentsListAdapter.getAttachmentList().size() > 0) {
			empty_layout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			empty_layout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only opens the chooser. The actual upload starts later in onActivityResult, once a file has
	 * been picked.
	 */
	private void uploadAttachments() {
		goToPickPhoto();
	}

	/**
	 * Joins the short description of each app message, each followed by a newline, into one
	 * dialog. For example, messages "A" and "B" give "A\nB\n". Nothing is shown when the meta is
	 * null or has no messages.
	 */
	private void handleFailureData(ResponseMeta responseMeta) {
		try {
			if (responseMeta != null && responseMeta.getAppMessages() != null && responseMeta.getAppMessages().size() > 0) {
				String appmsg = "";
				for (int i = 0; i < responseMeta.getAppMessages().size(); i++) {
					appmsg = appmsg + (responseMeta.getAppMessages().get(i).getShortDesc()) + "\n";
				}
				CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(),
						null, getActivity().getString(R.string.info), appmsg,
						getActivity().getString(R.string.ok));
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The location request is asynchronous. Uploads that finish before the fix arrives keep the
	 * previous location, which is null on first start.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isNewAttachment = true;
		GPSHandler.getInstance().getCurrentLocation((AppCompatActivity) getActivity(), new GPSTrackerListener() {
			@Override
			public void onLocationFetched(Location location) {
				mCurrentLocation = location;
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		if (bottomSheetHotSpotOptionsmenu != null) {
			bottomSheetHotSpotOptionsmenu.dismiss();
		}
		if (bottomSheetHotSpotOptions != null) {
			bottomSheetHotSpotOptions.dismiss();
		}
	}

	/**
	 * Reads ids from the arguments under keys that differ from onCreateView ("entityType" here
	 * rather than "searchEntityType"). It needs the adapter, which setFooterView always creates,
	 * and it needs arguments to be present.
	 */
	private void saveAttachments() {

		String entityCode = (String) getArguments().get("entityCode");
		String entityId = (String) getArguments().get("entityId");
		String statusId = (String) getArguments().get("entityStatus");
		String searchEntityType = (String) getArguments().get("entityType");
		attachmentsList = attachmentsListAdapter.getAttachmentList();

		// A save needs at least one attachment and all three ids. Otherwise a prompt is shown and
		// nothing is sent. entityId must also parse as a long, because Long.valueOf below throws
		// on anything else.
		if (!(attachmentsList != null && attachmentsList.size() > 0 && searchEntityType != null && entityId != null && entityCode != null)) {
			CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, "Info", "Please Add an Attachment", "ok");
			return;
		}
		// Clears the filters and search criteria held in EntityActivityUtils before the save
		// request goes out.
		EntityActivityUtils.getInstance().setSelctedFilters(null);
		EntityActivityUtils.getInstance().setSearchCriteria(null);
		AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {

			@Override
			public void OnTaskStarted() {

			}

			@Override
			public void OnTaskInProgress(int progress) {

			}

			// On success, ids are assigned and the confirm dialog closes the screen. A failed
			// response shows its messages. A null response shows nothing.
			@Override
			public void OnTaskCompleted(MizeResponse response) {
				if (response != null && response.getMeta() != null && response.getMeta().getStatus() != null
						&& response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
					updateList();
					showConfirmDialog();
				} else if (response != null) {
					handleFailureData(response.getMeta());
				}
				System.out.println("dana----attachmentsave---" + String.valueOf(response));
			}
		};

		// Only entries without an id are sent. After a successful save, updateList gives every
		// entry an id (0, 100, 200 for three items), so pressing Save again sends an empty
		// attachment list.
		ArrayList<EntityAttachment> newAttachments = new ArrayList<>();
		for (int i = 0; i < attachmentsList.size(); i++) {
			if (attachmentsList.get(i).getId() == null) {
				newAttachments.add(attachmentsList.get(i));
			}
		}
		EntityActivity activity;
		Bundle bundle = new Bundle();
		// Reusing the sheet-built activity keeps its action, note and notification. The fields set
		// below overwrite its entity code, type and date.
		if (getNewEntityActivity() != null) {
			activity = getNewEntityActivity();
		}else{
			activity = new EntityActivity();
		}
		activity.setEntityCode(entityCode);
		activity.setEntityType(searchEntityType);
		activity.setSubType("External");
		activity.setEntityId(Long.valueOf(entityId));
		activity.setType("Attachment");
		// The date uses the locale's date-only format and is trimmed. A null result becomes an
		// empty string.
		DateFormat dateFormat = DateFormatManager.getDateFormatForLocale((AppCompatActivity) getActivity());
		Date todayDate = Calendar.getInstance().getTime();
		String dateString = dateFormat.format(todayDate);

		activity.setDate(dateString != null ? dateString.trim() : "");

		activity.setEntityStatus(statusId);
		activity.setAttachments(newAttachments);
		// The whole activity travels to the handler as JSON under "postString".
		bundle.putString("postString", new Gson().toJson(activity));

		EntityActivityHandler.getInstance().saveEntityActivity((AppCompatActivity) getActivity(), bundle, asyncTaskListener, false);
	}

	/**
	 * The dialog cannot be cancelled, so the user must press OK, which triggers the host's back
	 * press and leaves this screen.
	 */
	private void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				(AppCompatActivity) getActivity());
		builder.setMessage("Attachments Saved Successfully")
				.setTitle("info").setCancelable(false);
		builder.setPositiveButton("ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						getActivity().onBackPressed();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Gives each entry its index times 100 as id, then rebuilds the adapter. For three entries the
	 * ids become 0, 100 and 200, and being non-null they mark the entries as already saved.
	 */
	private void updateList() {
		if (attachmentsListAdapter != null && attachmentsListAdapter.getAttachmentList() != null) {
			attachmentsList = attachmentsListAdapter.getAttachmentList();
			for (int i = 0; i < attachmentsList.size(); i++) {
				attachmentsList.get(i).setId((long) (i * 100));
			}
			setAdapterToList(attachmentsList);
		}
	}

	/**
	 * Compares the text after the last dot, ignoring case, against png, jpg, jpeg, gif and bmp.
	 * "photo.JPG" gives true and "doc.pdf" gives false. A null or empty path, or one with no
	 * extension, gives false.
	 */
	private boolean checkImageExtension(String picturePath) {
		if (picturePath != null && !picturePath.isEmpty()) {
			String extension = FilenameUtils.getExtension(picturePath);
			if (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")
					|| extension.equalsIgnoreCase("gif") || extension.equalsIgnoreCase("bmp")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Request code 0 is the code that onActivityResult treats as a chooser result.
	 */
	private void goToPickPhoto() {
		startActivityForResult(
				AttachmentManager.getInstance().getAttachmentChooserIntent(com.selvimex.entityactivity.activity.EntityActivity.getInstance()),
				0);
	}

	/**
	 * Handles two request codes. Code 0 is the chooser result, which can be gallery or file picks,
	 * a camera photo or a camera video. The image-edit code is the editor's output. Both paths end
	 * in a fetch that checks the reported size and calls uploadAttachment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A chooser result is handled only on RESULT_OK, so a cancelled pick does nothing.
			if (requestCode == 0) {
				if (resultCode == getActivity().RESULT_OK) {
					// When the annotation feature is on, images go to the editor before upload
					// instead of being uploaded directly.
					boolean isAnnotationSupportEnabled = AccessControlManager.getInstance().isFeatureIncluded(
							(AppCompatActivity) getActivity(), "FEATURE_IMAGE_ANNOTATION");
					
					// A result with a data uri or clip data comes from a picker. Otherwise the
					// camera output files held by AttachmentManager are checked.
					if ((data != null && data.getData() != null) || (data != null && data.getClipData() != null)) {
						if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
							isLimitReached = false;
							for (int i = 0; i < data.getClipData().getItemCount(); i++) {
								String extension = FileUtils.getFileExtension((AppCompatActivity) getActivity(), data.getClipData().getItemAt(0).getUri());
								
									// Only a single picked image with annotation enabled goes to
									// the editor. With two or more items, each one is fetched and
									// uploaded directly, images included.
									if (data.getClipData().getItemCount() == 1 && extension != null && isAnnotationSupportEnabled
											&& (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")
													|| extension.equalsIgnoreCase("gif") || extension.equalsIgnoreCase("bmp"))) {
										File file = FileUtils.getFile((AppCompatActivity) getActivity(), data.getClipData().getItemAt(0).getUri());
										// The editor input is a file uri when FileUtils resolves
										// the picked uri to a file, and the original uri
										// otherwise. The output is a new image file, and the
										// edited result comes back under
										// ACTIVITY_REQ_CODE_IMAGE_EDIT.
										startEditImageActivity((file == null) ? data.getClipData().getItemAt(0).getUri().toString() : Uri.fromFile(file).toString(), Uri.fromFile(FileUtils.createImageFile((AppCompatActivity) getActivity())).toString(),
												Constants.ACTIVITY_REQ_CODE_IMAGE_EDIT);
									} else {
										AttachmentManager.getInstance().fetchAttachment(
												(AppCompatActivity) getActivity(), data.getClipData().getItemAt(i).getUri(),
												new AttachmentListener() {

													@Override
													public void onAttachmentFetchingStarted() {
													}

													@Override
													public void onAttachmentFetchingCompleted(AttachmentDetails details) {
														countAttachment++;
														// Files reporting a size under 50.0 are uploaded.
														// Larger ones show a size warning instead, and in
														// this batch path they also set isLimitReached.
														if (details.getFileSize() < 50.0F) {
															uploadAttachment(details.getFile_path(), details.getBytes(), details.getFileName(), details.getFileExtension());
														} else {
															Utils.getInstance().showAttachmentSizeWarning((AppCompatActivity) getActivity(), details.getFileSize());
															isLimitReached = true;
														}
													}
												});
									}
									// Stops handing off further clip items once a size warning has
									// set the flag.
									if (isLimitReached) {
										break;
									}
							}
						} else if (data.getData() != null) {
							try {
								// A single picked uri follows the same rule: an image with
								// annotation enabled goes to the editor, and anything else is
								// fetched and uploaded.
								String extension = FileUtils.getFileExtension((AppCompatActivity) getActivity(), data.getData());
								if (isAnnotationSupportEnabled && extension != null && (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg")
										|| extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("gif") || extension.equalsIgnoreCase("bmp"))) {
									File file = FileUtils.getFile((AppCompatActivity) getActivity(), data.getData());
									startEditImageActivity((file == null) ? data.getData().toString() : Uri.fromFile(file).toString(), Uri.fromFile(FileUtils.createImageFile((AppCompatActivity) getActivity())).toString(),
											Constants.ACTIVITY_REQ_CODE_IMAGE_EDIT);
									
								} else {
									AttachmentManager.getInstance().fetchAttachment(
											(AppCompatActivity) getActivity(), data,
											new AttachmentListener() {

												@Override
												public void onAttachmentFetchingStarted() {
												}

												@Override
												public void onAttachmentFetchingCompleted(AttachmentDetails details) {
													if (details.getFileSize() < 50.0F) {
														uploadAttachment(details.getFile_path(), details.getBytes(), details.getFileName(), details.getFileExtension());
													} else {
														Utils.getInstance().showAttachmentSizeWarning((AppCompatActivity) getActivity(), details.getFileSize());
													}
												}
											});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (AttachmentManager.getInstance().getImageFile() != null
							&& AttachmentManager.getInstance().getImageFile()
									.exists()) {
						try {
								// A camera photo goes to the editor when annotation is enabled. If
								// preparing the editor throws, the catch below falls back to
								// uploading the photo as taken, so the capture is not lost.
								if (isAnnotationSupportEnabled) {
									startEditImageActivity(AttachmentManager.getInstance().getMakePhotoUri().toString(),
											Uri.fromFile(FileUtils.createImageFile((AppCompatActivity) getActivity())).toString(), Constants.ACTIVITY_REQ_CODE_IMAGE_EDIT);
								} else {
									fetchAttachment(AttachmentManager.getInstance()
											.getMakePhotoUri());
								}

						} catch (Exception e) {
							fetchAttachment(AttachmentManager.getInstance()
									.getMakePhotoUri());
						}

					} else if (AttachmentManager.getInstance().getVideoFile() != null
							&& AttachmentManager.getInstance().getVideoFile()
									.exists()) {
						// A recorded video is never edited. It is fetched from its file uri and
						// uploaded.
						fetchAttachment(Uri.fromFile(AttachmentManager
								.getInstance().getVideoFile()));
					}
				}
			}

			if (requestCode == Constants.ACTIVITY_REQ_CODE_IMAGE_EDIT) {
				// The editor returns its output path in "extra_output". It is parsed as a uri and
				// goes through the same size check and upload. This branch does not look at
				// resultCode.
				if (data != null && data.getStringExtra("extra_output") != null) {
					AttachmentManager.getInstance().fetchAttachment(
							(AppCompatActivity) getActivity(), Uri.parse(data.getStringExtra("extra_output")),
							new AttachmentListener() {

								@Override
								public void onAttachmentFetchingStarted() {
								}

								@Override
								public void onAttachmentFetchingCompleted(AttachmentDetails details) {

									if (details.getFileSize() < 50.0F) {
										uploadAttachment(details.getFile_path(), details.getBytes(), details.getFileName(), details.getFileExtension());

									} else {
										Utils.getInstance().showAttachmentSizeWarning((AppCompatActivity) getActivity(), details.getFileSize());
									}
								}
							});
				}
			}
		} catch (Exception e) {
			System.out.println("exception in adding photo: " + e.getMessage());
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared fetch-and-upload step for the camera photo and video paths, with the same size limit
	 * of 50.0 as the picker paths.
	 */
	private void fetchAttachment(Uri uri) {
		AttachmentManager.getInstance().fetchAttachment(
				(AppCompatActivity) getActivity(), uri,
				new AttachmentListener() {

					@Override
					public void onAttachmentFetchingStarted() {

					}

					@Override
					public void onAttachmentFetchingCompleted(AttachmentDetails details) {

						if (details.getFileSize() < 50.0F) {
							uploadAttachment(details.getFile_path(), details.getBytes(),
									details.getFileName(), details.getFileExtension());
						} else {
							Utils.getInstance().showAttachmentSizeWarning((AppCompatActivity) getActivity(), details.getFileSize());

						}
					}
				});
	}

	/**
	 * Uploads the file through BitmapManager. On success, it turns the first returned item into an
	 * attachment of type "Activity" carrying the current location and appends it to the list.
	 */
	private void uploadAttachment(String filePath, byte[] bytes, String fileName, String extension) {
		System.out.println("attach...filename === " + fileName);
		BitmapUploadListener listener = new BitmapUploadListener() {
			@Override
			public void onBitmapUploadTaskStarted() {
			}

			@Override
			public void OnBitmapUploadTaskCompleted(MizeResponse response) {
				if (response == null) {
					return;
				}
				Gson gson = new Gson();
				try {
					if (response != null) {
						if (response.getMeta() != null && response.getMeta().getStatus() != null) {
							if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
								if (response.getItems() != null) {
									// The items are serialized with Gson and re-read with org.json
									// so that only the first object is mapped to MZUploadFile. An
									// empty items array throws JSONException, which is caught
									// below.
									String serialized = gson.toJson(response.getItems());
									JSONArray jsonArray = new JSONArray(serialized);
									serialized = jsonArray.getJSONObject(0).toString();
									MZUploadFile uploadedFile = new Gson().fromJson(serialized, MZUploadFile.class);
									EntityAttachment attachment = new EntityAttachment();
									attachment.setType("Activity");
									Double latitude = null;
									Double longitude = null;
									if (mCurrentLocation != null) {
										longitude = mCurrentLocation.getLongitude();
										latitude = mCurrentLocation.getLatitude();
									}
									attachment.setLongitude(longitude);
									attachment.setLatitude(latitude);
									// The url is the name the server generated. The display name
									// joins the original name with the generated name's extension:
									// "receipt" plus "a1b2.jpg" gives "receipt.jpg".
									attachment.setUrl(uploadedFile.getGeneratedFileName());
									String ext = FilenameUtils.getExtension(uploadedFile.getGeneratedFileName());
									attachment.setName(fileName + "." + ext);
									System.out.println("attach...uploaded filename === " + fileName);
									attachmentsList.add(attachment);
									String attachmentFileName = CommonUtilities
											.getInstance()
											.getEncodedFileName(
													uploadedFile.getGeneratedFileName());
									System.out.println("attach...uploadGenFile filename === " + attachmentFileName);
									// The uploaded bytes are written locally under the generated
									// file name.
									bitmapManager.copyInputStreamToFile((AppCompatActivity) getActivity(), bytes, uploadedFile.getGeneratedFileName());
									// The list is rebuilt so the new attachment appears straight
									// away.
									setAdapterToList(attachmentsList);
								}
							} else {
								// A non-success status shows the server's messages. A response
								// with no meta or status shows a generic toast instead.
								handleFailureData(response.getMeta());
							}
						} else {
							Toast.makeText((AppCompatActivity) getActivity(),
									"upload failed", Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		bitmapManager.uploadBitmap((AppCompatActivity) getActivity(), filePath, fileName, extension, listener);
	}

	/**
	 * Builds a new adapter on every change instead of notifying the old one, so each rebuild also
	 * resets the list's scroll position.
	 */
	private void setAdapterToList(List<EntityAttachment> attachmentsList) {
		attachmentsListAdapter = new EntityActivityAttachmentsListAdapter(
				(AppCompatActivity) getActivity(), attachmentsList, isNewAttachment);
		listView.setAdapter(attachmentsListAdapter);
	}

	/**
	 * A thumbnail tagged with the default_img drawable id marks a file that cannot be previewed.
	 * It shows a "corrupted" toast when the url's extension is "corrupt" and an "unsupported"
	 * toast otherwise. Any other file name is encoded and opened through ViewProjector.
	 */
	private void openAttachment(int position, Object tag) {
		if (attachmentsList != null && attachmentsList.size() > 0) {
			String imageName = attachmentsList.get(position).getUrl();
			String extension = FileUtils.getExtension(imageName);
			if (tag != null && (int) tag == R.drawable.default_img) {
				if (extension.equalsIgnoreCase("corrupt")) {
					Toast.makeText((AppCompatActivity) getActivity(),
							getActivity().getResources().getString(R.string.MSG_CORRUPTED_FILE),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText((AppCompatActivity) getActivity(),
							LocalizationHelper
									.getInstance()
									.getLocaleString(
											(AppCompatActivity) getActivity(),
											R.string.LOCALE_MSG_UNSUPPORTED_FILE,
											R.string.MSG_UNSUPPORTED_FILE),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				imageName = CommonUtilities.getInstance()
						.getEncodedFileName(imageName);
				ViewProjector.getInstance().openFile(imageName,
						(AppCompatActivity) getActivity());
			}
		}
	}

	
	
	/**
	 * An empty input path only shows a toast. Otherwise the editor receives the input as both
	 * file_path and intent_uri and writes to outputPath. When the date-time feature is on, it also
	 * receives the locale date-time pattern and a flag to stamp it.
	 */
	private void startEditImageActivity(String imagePath,String outputPath,int reqcode) {
		if (TextUtils.isEmpty(imagePath)) {
			Toast.makeText((AppCompatActivity) getActivity(), R.string.no_choose, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent((AppCompatActivity) getActivity(), EditImageActivity.class);
		intent.putExtra("file_path", imagePath);
		intent.putExtra("extra_output", outputPath);
		intent.putExtra("intent_uri",imagePath);
		if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "FEATURE_SHOW_DATE_TIME_ON_IMAGE")) {
			intent.putExtra("date_time_format", DateFormatManager
					.getDateTimeFormatForLocale((AppCompatActivity) getActivity()).toPattern());
			intent.putExtra("add_timestamp", true);
		}
		startActivityForResult(intent, reqcode);
	}

	

	//BOTTOM SHEET
	
	
	public void displayHotspotOptionsInBottomSheet(final String actitvityId,
			String participant, final String excludeParticipant,
			final String action) {
		// Builds a fresh share sheet each time it is called. The sheet lists one checkbox per
		// participant from EntityActivityUtils, leaving out excludeParticipant. Boxes are
		// pre-ticked from the last saved notification or from the defaults, and Done stores the
		// resulting activity in newEntityActivity.
		if (bottomSheetHotSpotOptionsmenu != null) {
			bottomSheetHotSpotOptionsmenu.dismiss();
		}
		bottomSheetHotSpotOptions = new BottomSheetDialog(
				(AppCompatActivity) getActivity());
		bottomSheetHotSpotOptions.setContentView(R.layout.hotspot_options);
		// Binds the view fields to this new dialog. Everything below uses those fields, so this
		// call must come first.
		initializeBottomSheetOptions(bottomSheetHotSpotOptions, action);

		// Ticks from an earlier sheet are not carried over in this set. They come back only
		// through the pre-ticking below.
		setSelectedParticipants(new HashSet<String>());

		if (entityType != null && !entityType.trim().isEmpty()) {
			List<String> participants = EntityActivityUtils
					.getInstance()
					.excludeListOfExistingHotspotOptions(
							(AppCompatActivity) getActivity(),
							entityType, excludeParticipant);

			if (participants != null && participants.size() > 0) {
				for (int i = 0; i < participants.size(); i++) {
					if (participants.get(i) != null) {
						View view = null;
						LayoutInflater inflater = (LayoutInflater) getActivity()
								.getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);
						// Rows are appended in list order, one per non-null participant name.
						view = inflater.inflate(R.layout.hotspot_option_item, null);
						CheckBox pointBox = view
								.findViewById(R.id.chk_box_participant);
						pointBox.setText(participants.get(i));
						pointBox.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								onParticipantSelection(v);
							}
						});
						ll_action_items.addView(view,
								ll_action_items.getChildCount());

					}
				}
				// Pre-ticking uses performClick so that onParticipantSelection runs, fills
				// selectedParticipants and applies the External rule. A name is ticked when
				// "{name}" appears in the saved notificationTo. With no saved notification, the
				// default participants are ticked instead.
				for (int i = 0; i < participants.size(); i++) {
					if (participants.get(i) != null
							&& ll_action_items.getChildCount() > 0
							&& ll_action_items.getChildAt(i) != null) {
						CheckBox pointBox = ll_action_items.getChildAt(i)
								.findViewById(R.id.chk_box_participant);
						if (getNewEntityActivity() != null && getNewEntityActivity().getNotification() != null
								&& getNewEntityActivity().getNotification().getNotificationTo() != null) {
							if (participants.get(i) != null
									&& !participants.get(i).trim()
											.isEmpty()
									&& getNewEntityActivity().getNotification().getNotificationTo()
											.contains("{" + participants.get(i) + "}")) {
								pointBox.performClick();
							}
						} else if (EntityActivityUtils.getInstance()
								.isActivityDefault(
										(AppCompatActivity) getActivity(),
										participants.get(i), entityType)) {
							pointBox.performClick();
						}
					}
				}
			}
		}

		// With no activity type id, each saved channel type ticks its box: "Push" ticks push,
		// "Notify" ticks alert and "E-mail" ticks email. The description section is hidden in this
		// case.
		if (activity_type_id == null) {
			if (getNewEntityActivity() != null && getNewEntityActivity().getNotification() != null
					&& getNewEntityActivity().getNotification().getDefns() != null
					&& getNewEntityActivity().getNotification().getDefns().size() > 0) {
				for (NotificationDefinition definition : getNewEntityActivity().getNotification().getDefns()) {
					if (definition != null && definition.getNotificationType() != null) {
						switch (definition.getNotificationType()) {
							case "Push":
								chk_push.setChecked(true);
								break;
							case "Notify":
								chk_alert.setChecked(true);
								break;
							case "E-mail":
								chk_email.setChecked(true);
								break;
						}
					}
				}
			}
			ll_notify_desc.setVisibility(View.GONE);
		}

		tv_header_dropdown
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing through the header dropdown dismisses the sheet without building
						// anything, so newEntityActivity keeps its previous value.
						bottomSheetHotSpotOptions.dismiss();
					}

				});

		btn_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// prepareEntityActivityForRespectedAction returns null when no participant is
				// ticked. In that case Done keeps the earlier newEntityActivity instead of
				// clearing it.
				EntityActivity entityActivity = prepareEntityActivityForRespectedAction(
						actitvityId, null, action);
				if (entityActivity != null && entityActivity.getAction() != null) {
					setNewEntityActivity(entityActivity);
				}
				bottomSheetHotSpotOptions.dismiss();
			}
		});
		bottomSheetHotSpotOptions.setCancelable(true);
		// Looks up the material dialog's internal bottom-sheet frame and expands it fully, so all
		// rows show without dragging.
		BottomSheetBehavior behavior = BottomSheetBehavior
				.from((FrameLayout) bottomSheetHotSpotOptions.findViewById(R.id.design_bottom_sheet));

		behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

		bottomSheetHotSpotOptions.show();
	}
	
	/**
	 * Reads the state through the row's checkbox. Checking adds the name to the set and unchecking
	 * removes it. Unchecking a name that is not in the set, or when the set is empty, changes
	 * nothing.
	 */
	public void onParticipantSelection(View v) {
		boolean isChecked = false;
		View parentView = (View) v.getParent();

		CheckBox pointBox = parentView
				.findViewById(R.id.chk_box_participant);
		isChecked = pointBox.isChecked();
		if (isChecked) {// Selected
			selectedParticipants.add(pointBox.getText().toString());
			setSelectedParticipants(selectedParticipants);
			// "External" is exclusive: selecting it clears and disables all other participants
			if (pointBox.getText().toString()
					.equalsIgnoreCase("External")) {
				getSelectedParticipants().clear();

				selectedParticipants.add(pointBox.getText()
						.toString());
				setSelectedParticipants(selectedParticipants);
				if (ll_action_items.getChildCount() > 0) {
					for (int i = 0; i < ll_action_items
							.getChildCount(); i++) {
						CheckBox pointBox2 = (CheckBox) ll_action_items
								.getChildAt(i).findViewById(
										R.id.chk_box_participant);
						if (!pointBox2.getText().toString()
								.equalsIgnoreCase("External")) {
							// setChecked does not fire the click listener, so these boxes do not
							// remove themselves. The set was already cleared above.
							pointBox2.setChecked(false);
							pointBox2.setEnabled(false);
							pointBox2.setFocusable(false);
						}
					}
				}
			}
		} else if (getSelectedParticipants() != null
				&& getSelectedParticipants().size() > 0) {
			if (getSelectedParticipants().contains(
					pointBox.getText().toString())) {
				getSelectedParticipants().remove(
						pointBox.getText().toString());

				// Unchecking External enables every row again, but rows that were unchecked stay
				// unchecked.
				if (pointBox.getText().toString()
						.equalsIgnoreCase("External")) {
					if (ll_action_items.getChildCount() > 0) {
						for (int i = 0; i < ll_action_items
								.getChildCount(); i++) {
							pointBox = (CheckBox) ll_action_items
									.getChildAt(i).findViewById(
											R.id.chk_box_participant);
							pointBox.setEnabled(true);
							pointBox.setFocusable(true);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Binds the sheet's views to the fields from the given dialog, sets the header to the action
	 * label and labels the button "Done".
	 */
	public void initializeBottomSheetOptions(Dialog dialog, String action) {
		ll_action_items = (LinearLayout) dialog
				.findViewById(R.id.ll_action_items);
		tv_header_name = dialog.findViewById(R.id.tv_header_name);
		tv_header_dropdown = dialog.findViewById(R.id.tv_header_dropdown);
		tv_header_dropdown.setTypeface(typeface_images);
		tv_header_dropdown.bringToFront();
		ll_notify = dialog.findViewById(R.id.ll_notify);
		tv_notify_heading = dialog.findViewById(R.id.tv_notify_heading);
		chk_email = dialog.findViewById(R.id.chk_email);
		chk_alert = dialog.findViewById(R.id.chk_alert);
		chk_push = dialog.findViewById(R.id.chk_push);
		ll_notify_desc = dialog.findViewById(R.id.ll_notify_desc);
		et_description =  dialog.findViewById(R.id.et_description);
		btn_action = dialog.findViewById(R.id.btn_action);
		tv_header_name.setText(action);
		btn_action.setText("Done");
	}

	public HashSet<String> getSelectedParticipants() {
		return selectedParticipants;
	}

	public void setSelectedParticipants(HashSet<String> selectedParticipants) {
		this.selectedParticipants = selectedParticipants;
	}
	
	/**
	 * Null until Done in the share sheet builds an activity with an action. Both saveAttachments
	 * and the sheet's pre-ticking read it.
	 */
	public EntityActivity getNewEntityActivity() {
		return newEntityActivity;
	}

	public void setNewEntityActivity(EntityActivity newEntityActivity) {
		this.newEntityActivity = newEntityActivity;
	}
	
	/**
	 * Turns the ticked participants and channel boxes into an EntityActivity, or returns null when
	 * none is ticked. Each participant becomes "{name}", so A and B give notificationTo "{A},{B}"
	 * in the set's iteration order. Each participant also gives an AccessDetails whose hotspot is
	 * "{name}". A blank name still adds an AccessDetails, just without a hotspot.
	 */
	private EntityActivity prepareEntityActivityForRespectedAction(
			String activityId, String activityName, String action) {
		EntityActivity entityActivity = null;
		try {
			if (getSelectedParticipants() != null
					&& getSelectedParticipants().size() > 0) {
				String notificationTo = null;
				Iterator<String> participantItr = getSelectedParticipants()
						.iterator();

				if (participantItr != null) {

					AccessDetails accessDetails = null;
					Notification notification = new Notification();
					List<AccessDetails> accessDetail = new LinkedList<AccessDetails>();
					while (participantItr.hasNext()) {
						accessDetails = new AccessDetails();
						Object partcipant = participantItr.next();
						if (partcipant != null
								&& !partcipant.toString().trim().isEmpty()) {
							if (notificationTo != null) {
								notificationTo = notificationTo
										+ ","
										+ "{"
										+ partcipant.toString().trim()
										+ "}";
							} else {
								notificationTo = "{"
										+ partcipant.toString().trim() + "}";
							}
							accessDetails.setHotSpot("{"
									+ partcipant.toString().trim() + "}");
						}
						accessDetail.add(accessDetails);
						if (notificationTo != null) {
							// Strips a trailing comma, if there is one, before the list is stored
							// on the notification.
							if (notificationTo.trim().endsWith(",")) {
								notificationTo = notificationTo.substring(0,
										notificationTo.lastIndexOf(","));
							}
							notification.setNotificationTo(notificationTo);
						}
						notification.setIsActive("Y");
						notification.setEntityAsAttachment("N");
						notification.setIsDefault("N");
					}

					List<NotificationDefinition> definition = new LinkedList<NotificationDefinition>();

					NotificationDefinition notificationEMAIL = null;

					NotificationDefinition notificationPush = null;

					NotificationDefinition notificationAlert = null;

					// Each ticked channel gets its own definition with the same recipients. They
					// are added in a fixed order: email, then push, then alert.
					if (chk_email.isChecked()) {
						notificationEMAIL = new NotificationDefinition();
						notificationEMAIL
								.setNotificationType("E-mail");
						if (notification != null
								&& notification.getNotificationTo() != null
								&& !notification.getNotificationTo().trim()
										.isEmpty()) {
							notificationEMAIL.setNotificationTo(notification
									.getNotificationTo());
						}
						notificationEMAIL.setIsActive("Y");
						notificationEMAIL.setGroupEntities("N");
					}
					if (chk_push.isChecked()) {
						notificationPush = new NotificationDefinition();
						notificationPush.setNotificationType("Push");
						if (notification != null
								&& notification.getNotificationTo() != null
								&& !notification.getNotificationTo().trim()
										.isEmpty()) {
							notificationPush.setNotificationTo(notification
									.getNotificationTo());
						}
						notificationPush.setIsActive("Y");
						notificationPush.setGroupEntities("N");
					}
					if (chk_alert.isChecked()) {

						notificationAlert = new NotificationDefinition();
						notificationAlert.setNotificationType("Notify");
						if (notification != null
								&& notification.getNotificationTo() != null
								&& !notification.getNotificationTo().trim()
										.isEmpty()) {
							notificationAlert.setNotificationTo(notification
									.getNotificationTo());
						}
						notificationAlert.setIsActive("Y");
						notificationAlert.setGroupEntities("N");
					}

					if (notificationEMAIL != null) {
						definition.add(notificationEMAIL);
					}
					if (notificationPush != null) {
						definition.add(notificationPush);
					}
					if (notificationAlert != null) {
						definition.add(notificationAlert);
					}
					notification.setDefns(definition);
					entityActivity = new EntityActivity();
					entityActivity.setEntityType(entityType);
					entityActivity.setEntityCode(entityCode);
					entityActivity.setNote(et_description.getText() != null ? et_description
							.getText().toString().trim() : "");
					// Notify is "Y" only when at least one channel box was ticked.
					entityActivity.setNotify("N");
					if (notification != null && notification.getDefns() != null
							&& notification.getDefns().size() > 0) {
						entityActivity.setNotify("Y");
					}
					entityActivity.setIsQueueAssign("Y");
					entityActivity.setIsQueueDelete("N");
					// The date uses the "DateTime" format from CommonUtilities, falling back to
					// the default format when that lookup gives null.
					SimpleDateFormat sdfWorkDate = CommonUtilities.getInstance()
							.getDateFormat(getActivity(), "DateTime");
					if (sdfWorkDate == null) {
						sdfWorkDate = CommonUtilities.getInstance()
								.getDefaultDateFormat();
					}
					entityActivity
							.setDate(sdfWorkDate.format(new Date()));
					entityActivity.setAction(action);
					// A non-numeric activity id is logged and left unset, and the rest of the
					// activity is still returned.
					if (activityId != null) {
						try {
							entityActivity.setId(Long.parseLong(activityId));
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					entityActivity.setNotification(notification);
					entityActivity.setAccessDetails(accessDetail);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entityActivity;

	}

}
