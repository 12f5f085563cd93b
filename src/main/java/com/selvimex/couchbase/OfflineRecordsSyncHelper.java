/*
 * Pushes locally stored offline records to the server's save endpoints, uploading their
 * attachments first. Each entry point picks documents by a source key, maps that key to a display
 * name and endpoint, and handles only documents whose SyncReady property is true. A document's
 * "entityData" JSON is parsed into a ServiceEntity. If it has attachments, they are uploaded
 * through BitmapManager and the record is sent once the last upload callback arrives; otherwise it
 * goes straight to syncRecord. syncRecord hands the JSON to SyncHandler, whose result callbacks
 * update one shared progress dialog, write the server response back to the local store and show a
 * toast.
 */
package com.selvimex.couchbase;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.couchbase.lite.Document;
import com.google.gson.Gson;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.offline.MasterDataDownloadHandler;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.bitmapmanager.BitmapUploadListener;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.form.MZUploadFile;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.syncengine.IntentServiceListener;
import com.selvimex.syncengine.SyncHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;

public class OfflineRecordsSyncHelper {

	/**
	 * Shared by every record synced through this instance; status updates from any record rewrite
	 * its message, and it is dismissed only when the waiting count reaches zero.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Built only once, so it stays bound to the Context of the first call even if later calls pass
	 * another one.
	 */
	private void initProgressBar(Context context) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Syncing ...  please wait");
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
	}

	public void startSyncingSupportOfflineDocs(Context context, String sbSrc) {

		initProgressBar(context);

		List<Document> docsList = CouchbaseHandler.getInstance()
				.getSBDocuments(sbSrc);

		if (docsList != null && docsList.size() > 0) {
			String sbName = "";

			if (sbSrc.equalsIgnoreCase("SB_PARTS_SUPPORT")) {
				sbName = "PartsSupport";
			} else if (sbSrc.equalsIgnoreCase("SB_SUPPORT")) {
				sbName = "ProductSupport";
			} else {
				sbName = sbSrc;
			}

			Bundle bundle = new Bundle();
			bundle.putString("serviceUrl", "/supportrequest/save");
			bundle.putString("selected_SmartBlox", sbName);
			bundle.putString("selected_smartBlox_src", sbSrc);
			// Each document is routed through syncNsaveSupportDocument, which works out the name
			// itself and always posts to /supportrequest/save.
			for (int i = 0; i < docsList.size(); i++) {
				syncNsaveSupportDocument(context, docsList.get(i), sbSrc);
			}
		}
	}

	/**
	 * Any source other than SB_SERVICE_ORDER, whatever its value, is sent as ServiceQuote to
	 * /servicequote/save.
	 */
	public void startSyncingSOOfflineDocs(Context context, String sbSrc) {

		initProgressBar(context);

		List<Document> docsList = CouchbaseHandler.getInstance()
				.getSBDocuments(sbSrc);

		if (docsList != null && docsList.size() > 0) {
			Bundle bundle = new Bundle();

			String sbName = "";
			String serviceUrl = "";

			if (sbSrc.equalsIgnoreCase("SB_SERVICE_ORDER")) {
				sbName = "ServiceOrder";
				serviceUrl = "/serviceorder/save";
			} else {
				sbName = "ServiceQuote";
				serviceUrl = "/servicequote/save";
			}

			bundle.putString("serviceUrl", serviceUrl);
			bundle.putString("selected_SmartBlox", sbName);
			bundle.putString("selected_smartBlox_src", sbSrc);

			// The same bundle carries endpoint, display name and source key to syncNsaveDocument
			// for every document in the list.
			for (int i = 0; i < docsList.size(); i++) {
				syncNsaveDocument(context, docsList.get(i), bundle);
			}
		}
	}


	/**
	 * Name and endpoint are fixed to Warranty and /claim/save; sbSrc only chooses which documents
	 * are loaded and where results are stored.
	 */
	public void startSyncingWarrantyOfflineDocs(Context context, String sbSrc) {

		initProgressBar(context);

		List<Document> docsList = CouchbaseHandler.getInstance()
				.getSBDocuments(sbSrc);

		if (docsList != null && docsList.size() > 0) {
			Bundle bundle = new Bundle();

			String sbName = "Warranty";
			String serviceUrl = "/claim/save";

			bundle.putString("serviceUrl", serviceUrl);
			bundle.putString("selected_SmartBlox", sbName);
			bundle.putString("selected_smartBlox_src", sbSrc);

			for (int i = 0; i < docsList.size(); i++) {
				syncNsaveDocument(context, docsList.get(i), bundle);
			}
		}
	}


	/**
	 * Matches the source key case-insensitively; SB_WARRANTY goes to /claim/save here, and a key
	 * matching none of the five does nothing.
	 */
	public void saveNsyncDocument(Context context, Document document,
			String sbSrc) {

		if (sbSrc.equalsIgnoreCase("SB_SUPPORT")
				|| sbSrc.equalsIgnoreCase("SB_PARTS_SUPPORT")) {
			syncNsaveSupportDocument(context, document, sbSrc);
		} else if (sbSrc.equalsIgnoreCase("SB_SERVICE_ORDER") 
				|| sbSrc.equalsIgnoreCase("SB_SERVICE_QUOTE")
				|| sbSrc.equalsIgnoreCase("SB_WARRANTY")) {
			syncNsaveSODocument(context, document, sbSrc);
		}
	}

	private void syncNsaveSupportDocument(final Context context,
			final Document document,final String sbSrc) {

		if (document != null) {
			initProgressBar(context);

			// SyncReady must be a Boolean; a missing property skips the document, as does false.
			if (document.getProperty("SyncReady") != null && (Boolean) document.getProperty("SyncReady")) {
				String entityJsonStr = "";
				String recordId = "", sbName = "";

				startProgressDialog();

				entityJsonStr = (String) document.getProperty("entityData");


				Gson gson = new Gson();
				ServiceEntity serviceEntity = gson.fromJson(entityJsonStr, ServiceEntity.class);

				if (sbSrc.equalsIgnoreCase("SB_PARTS_SUPPORT")) {
					sbName = "PartsSupport";
				} else if (sbSrc.equalsIgnoreCase("SB_SUPPORT")) {
					sbName = "ProductSupport";
				} else {
					sbName = sbSrc;
				}

				recordId = (String) document.getProperty("id");

				final String serviceUrl = "/supportrequest/save";
				final String name = sbName;
				final String id = recordId;
				final String jsonStr = entityJsonStr;
				final ServiceEntity entity = serviceEntity;

				// With attachments, sending the record is left to the upload callbacks; without
				// them, the stored JSON is sent unchanged.
				List<EntityAttachment> attachmentsList = serviceEntity.getAttachments();

				if (attachmentsList != null && attachmentsList.size() > 0) {
					syncAttachments(context, attachmentsList, entity,
							document, name, sbSrc, serviceUrl, id);
				} else {
					syncRecord(context, serviceUrl, name, sbSrc, id,
							jsonStr);
				}
			}
		}
	}

	/**
	 * Only attachments with a non-null url are uploaded and counted; one with a null url is never
	 * added to uploadedAttachmentList, so it is absent from the payload. Example: three
	 * attachments, one with a null url, give a count of 2, and the record is sent from the second
	 * completed callback with at most two attachments.
	 */
	private void syncAttachments(final Context context,
			final List<EntityAttachment> attachmentsList,
			final ServiceEntity servicEntity, Document document,
			final String sbName, final String sbSrc,
			final String serviceUrl, final String recordId) {

		// Attachments are uploaded, and the record then synced, for new documents (isNewForm) and
		// downloaded ones alike. A downloaded record's attachments already on the server have no
		// copy on the device to upload and are sent as they are.
		final boolean isNewForm = (Boolean) document.getProperty("isNewForm");
		final List uploadedAttachmentList = new ArrayList();
		// Counts the uploads still pending. The record is synced when it reaches zero.
		int pendingUploads = 0;
		for (EntityAttachment pending : attachmentsList) {
			if (pending.getUrl() != null) {
				pendingUploads++;
			}
		}
		// Each upload callback decrements this, and only the callback that brings it to zero sends
		// the record, so the record is sent once even though callbacks finish in any order.
		final AtomicInteger remainingUploads = new AtomicInteger(pendingUploads);
		// With no url to upload, the record is sent at once with an empty attachment list.
		if (pendingUploads == 0) {
			servicEntity.setAttachments(uploadedAttachmentList);
			syncRecord(context, serviceUrl, sbName, sbSrc, recordId,
					new Gson().toJson(servicEntity));
			return;
		}
		// One BitmapManager serves every upload of this record.
		BitmapManager bitmapManager = new BitmapManager(context);
		for (int i = 0; i < attachmentsList.size(); i++) {

			final EntityAttachment attachment = attachmentsList.get(i);
			if (attachment.getUrl() != null) {
				// The index of this attachment in the list.
				final int attachmentSerialNo = i;

				// The picture is read from the copy kept on the device under the attachment's name
				// (the name the offline upload answered), not from the url as a file path.
				bitmapManager.uploadBitmap(context, (String) null, FilenameUtils.getBaseName(attachment.getUrl()), FilenameUtils.getExtension(attachment.getUrl()),
						new BitmapUploadListener() {

					@Override
					public void onBitmapUploadTaskStarted() {
						System.out.println("Uploading Attachments of id: " + recordId);
					}

					@Override
					public void OnBitmapUploadTaskCompleted(
							MizeResponse response) {
						// Success needs a non-empty item list; only the first item is converted,
						// and a null conversion drops the attachment while the count still goes
						// down.
						if (response != null && response.getItems() != null && response.getItems().size() > 0) {
							EntityAttachment uloadedAttachment = setAttachmentsToTxnObj(context, sbSrc,
									attachment.getUrl(), response.getItems());
							if (uloadedAttachment != null) {
								uploadedAttachmentList.add(uloadedAttachment);
							}
						} else if (!isNewForm) {
							uploadedAttachmentList.add(attachment);
						} else {
							// For a new record, a failed upload is only logged; the attachment is
							// dropped but the record is still sent.
							System.out.println("Attachment error of id : " + recordId);
						}
						// The record is synced once every attachment's upload has completed
						if (remainingUploads.decrementAndGet() == 0) {
							// Only attachments that uploaded and converted successfully, and a
							// downloaded record's others, are sent. A new record's failed ones
							// are left out of the payload.
							servicEntity.setAttachments(null);
							servicEntity.setAttachments(uploadedAttachmentList);

							String jsonStr = new Gson()
							.toJson(servicEntity);
							syncRecord(context, serviceUrl, sbName,
									sbSrc, recordId, jsonStr);
						}
					}
				});
			}
		}
	}

	/**
	 * Looks up the stored document again; when its isNewForm is true, entityCode is cleared from
	 * the JSON before sending, otherwise jsonStr goes out as given. new Handler() binds to the
	 * calling thread's Looper, so this must run on a thread that has one.
	 */
	private void syncRecord(final Context context, final String serviceUrl,
			final String name, final String sbSrc, final String recordId,
			final String jsonStr) {

		String syncRecordjasonStr = jsonStr;
		final Gson gson = new Gson();
		
		Document document = CouchbaseHandler.getInstance().getDocumentIfExist(recordId, sbSrc);
		
		if(document != null && document.getProperty("isNewForm") != null && (Boolean) document.getProperty("isNewForm"))
		{
			ServiceEntity entity = gson.fromJson(jsonStr, ServiceEntity.class);
			entity.setEntityCode(null);
			syncRecordjasonStr = gson.toJson(entity);
		}
		
		SyncHandler.getInstance().syncOfflineSBRecords(context,
				serviceUrl, name, recordId, syncRecordjasonStr,
				new IntentServiceListener(new Handler()) {

			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {

				super.onReceiveResult(resultCode, resultData);

				try {
					// Status-update bundles only refresh the dialog text and return early, so they
					// never reach result parsing or closeProgressDialog.
					if (updateProgressDialog(resultData))
						return;

					if (resultData != null
							&& resultData.containsKey("RECORD_ID")
							&& resultData
							.get("RECORD_ID") != null) {

						String recId = (String) resultData
								.get("RECORD_ID");
						System.out
						.println("ARUNNNNN...check intentservice id : "
								+ recId);
					}

					String resultJson = "";

					// Only bundles carrying intent_service_result are parsed; others skip straight
					// to closeProgressDialog.
					if (resultData != null
							&& resultData
							.containsKey("intent_service_result")
							&& resultData
							.get("intent_service_result") != null) {
						resultJson = (String) resultData
								.get("intent_service_result");

						MizeResponse mizeResponse = gson.fromJson(
								resultJson, MizeResponse.class);

						// Status must equal "SUCCESS" exactly; a response with no meta throws here
						// and ends in the catch with a failure toast.
						if (mizeResponse != null
								&& mizeResponse.getMeta().getStatus()
								.equals("SUCCESS")) {

							MasterDataDownloadHandler.getInstance()
							.saveRecordToCouch(context, sbSrc,
									recordId, mizeResponse);
							Toast.makeText(context,
									"Sync Successful \n" + name + " id : "
											+ recordId, Toast.LENGTH_SHORT)
											.show();
						} else {
							handleFailure(context, mizeResponse);
							// The server response is saved locally on failure too, after its
							// messages are logged by handleFailure.
							MasterDataDownloadHandler.getInstance()
							.saveRecordToCouch(context, sbSrc,
									recordId, mizeResponse);
							Toast.makeText(context,
									"Sync failed \n" + name + "id : "
											+ recordId, Toast.LENGTH_SHORT)
											.show();
						}
					}
					closeProgressDialog(resultData);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context,
							"Sync failed \n" + name + " id : " + recordId,
							Toast.LENGTH_SHORT).show();
					closeProgressDialog(resultData);
				}
			}
		});
	}

	/**
	 * Serializes the upload items to JSON, reads the first element as MZUploadFile, and builds a
	 * new attachment whose url is the server's generated file name and whose name is the original
	 * url passed in. The type is "Activity" when the ENTITY_ACTIVITY feature is on, else the
	 * source's attachment type. Any exception returns null.
	 */
	private EntityAttachment setAttachmentsToTxnObj(Context context,
			String selectedsmartBlox, String fileName, List uploadResponseList) {
		MZUploadFile mzUploadFile = null;
		EntityAttachment entityAttachment = null;

		try {
			String mzUploadFileStr = new Gson().toJson(uploadResponseList);
			JSONArray jsonArray = new JSONArray(mzUploadFileStr);
			mzUploadFileStr = jsonArray.getJSONObject(0).toString();

			mzUploadFile = new Gson().fromJson(mzUploadFileStr,
					MZUploadFile.class);

			entityAttachment = new EntityAttachment();

			if (AccessControlManager.getInstance().isFeatureIncluded(context,
					"ENTITY_ACTIVITY")) {
				entityAttachment.setType("Activity");
			} else {
				entityAttachment.setType(CouchbaseHandler.getInstance()
						.getEntityAttachmentType(context, selectedsmartBlox));
			}
			entityAttachment.setUrl(mzUploadFile.getGeneratedFileName());

			String extension = "."
					+ FilenameUtils.getExtension(mzUploadFile
							.getGeneratedFileName());
			entityAttachment.setName(fileName);
			System.out.println("attach...uploaded filename === " + fileName);
		} catch (Exception e) {
			e.printStackTrace();
			entityAttachment = null;
		}

		return entityAttachment;
	}

	private void startProgressDialog() {
		// Showing only when hidden lets every document of a batch share one visible dialog.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private boolean updateProgressDialog(Bundle resultBundle) {
		// True only when the status-update flag is true and smartblox_name is present; the message
		// becomes the loading text, then "Syncing <name>: <RECORD_ID>" on a new line.
		if (resultBundle != null
				&& resultBundle
				.containsKey("intent_service_status_update")
				&& resultBundle.getBoolean(
						"intent_service_status_update", false)
						&& resultBundle.containsKey("smartblox_name")
						&& resultBundle.getString("smartblox_name", null) != null) {
			if (progressDialog != null) {
				progressDialog.setMessage(progressDialog.getContext()
						.getResources().getString(R.string.msg_loading)
						+ "\nSyncing "
						+ resultBundle.getString("smartblox_name", null)
						+ ": "
						+ resultBundle.getString("RECORD_ID"));
			}
			return true;
		} else {
			return false;
		}
	}

	private void closeProgressDialog(Bundle resultData) {
		// Bundle.getInt returns 0 for a missing key, so a result with no waitingIntentCount also
		// closes the dialog.
		if (resultData.getInt("waitingIntentCount") <= 0) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	private void handleFailure(Context context, MizeResponse mizeResponse) {

		// Joins the short description of every app message, one per line; a toast appears only
		// when that text contains the connection error, and the joined text is always logged.
		if (mizeResponse != null
				&& mizeResponse.getMeta().getAppMessages() != null
				&& mizeResponse.getMeta().getAppMessages().size() > 0) {

			final StringBuffer buffer = new StringBuffer();

			for (int i = 0; i < mizeResponse.getMeta().getAppMessages().size(); i++) {

				buffer.append(mizeResponse.getMeta().getAppMessages().get(i)
						.getShortDesc()
						+ "\n");
			}

			if (buffer.toString().contains("Cannot connect to server !")) {
				Toast.makeText(context, "Cannot connect to server ! Try Again..",
						Toast.LENGTH_SHORT).show();
			}

			System.out.println("saving errors : " + buffer);
		}
	}

	private void syncNsaveSODocument(final Context context,final Document document, final String sbSrc) {
		if (document != null) {
			initProgressBar(context);
			if (document.getProperty("SyncReady") != null && (Boolean) document.getProperty("SyncReady")) {
				String entityJsonStr = "";
				String recordId = "", sbName = "", serviceUrl = "";

				startProgressDialog();

				entityJsonStr = (String) document.getProperty("entityData");

				Gson gson = new Gson();

				ServiceEntity serviceEntity = gson.fromJson(entityJsonStr, ServiceEntity.class);

				// Chooses name and endpoint from the three recognised keys, compared
				// case-insensitively.
				if (sbSrc.equalsIgnoreCase("SB_SERVICE_ORDER")) {
					sbName = "ServiceOrder";
					serviceUrl = "/serviceorder/save";
				} else if (sbSrc.equalsIgnoreCase("SB_SERVICE_QUOTE")) {
					sbName = "ServiceQuote";
					serviceUrl = "/servicequote/save";
				} else if (sbSrc.equalsIgnoreCase("SB_WARRANTY")) {
					sbName = "Warranty";
					serviceUrl = "/claim/save";
				}

				recordId = (String) document.getProperty("id");

				final String name = sbName;
				final String url = serviceUrl;
				final String id = recordId;
				final String jsonStr = entityJsonStr;
				final ServiceEntity entity = serviceEntity;

				List<EntityAttachment> attachmentsList = serviceEntity
						.getAttachments();

				if (attachmentsList != null && attachmentsList.size() > 0) {
					syncAttachments(context, attachmentsList, entity,
							document, name, sbSrc, url, id);
				} else {
					syncRecord(context, url, name, sbSrc, id, jsonStr);

				}
			}
		}
	}

	private void syncNsaveDocument(final Context context,
			final Document document, Bundle bundle) {

		// Name, endpoint and source come from the bundle; a null or empty serviceUrl or sbSrc
		// skips the document without showing the dialog.
		if (document != null && bundle != null) {
			initProgressBar(context);

			String entityJsonStr = "";
			String recordId = "";

			final String serviceUrl = bundle.getString("serviceUrl");
			final String sbName = bundle.getString("selected_SmartBlox");
			final String sbSrc = bundle.getString("selected_smartBlox_src");

			if (document.getProperty("SyncReady") != null && (Boolean) document.getProperty("SyncReady")) {
				if (serviceUrl != null
						&& !serviceUrl.isEmpty() && sbSrc != null
						&& !sbSrc.isEmpty()) {
					startProgressDialog();

					entityJsonStr = (String) document.getProperty("entityData");

					Gson gson = new Gson();
					ServiceEntity serviceEntity = gson.fromJson(
							entityJsonStr, ServiceEntity.class);
					recordId = (String) document.getProperty("id");

					List<EntityAttachment> attachmentsList = serviceEntity
							.getAttachments();

					if (attachmentsList != null
							&& attachmentsList.size() > 0) {
						syncAttachments(context, attachmentsList,
								serviceEntity, document, sbName, sbSrc,
								serviceUrl, recordId);
					} else {
						syncRecord(context, serviceUrl, sbName, sbSrc,
								recordId, entityJsonStr);
					}
				}
			}
		}
	}

	private void saveOrUpdateRecord(final Context context, final Document document,
			final String recordId, final String sbSrc, final String entityDataJson) {


		// Both branches build the same map from the new entity JSON and the document's current
		// entityMeta, then create or update the offline document.
		Map<String, Object> propertyMap = new HashMap<String, Object>();

		if (document == null) { //create new doc
			propertyMap.put("id", recordId);
    		propertyMap.put("entityData", entityDataJson);
    		propertyMap.put("entityMeta", document.getProperty("entityMeta"));
    		// Both flags set to false mark the stored record as no longer new and not waiting to
    		// be synced.
    		propertyMap.put("isNewForm", false);
    		propertyMap.put("SyncReady", false);

			CouchbaseHandler.getInstance().createOfflineDocument(context,
    				sbSrc, propertyMap);
		} else {  //update existing doc

			propertyMap.put("id", recordId);
    		propertyMap.put("entityData", entityDataJson);
    		propertyMap.put("entityMeta", document.getProperty("entityMeta"));
    		propertyMap.put("isNewForm", false);
    		propertyMap.put("SyncReady", false);

			CouchbaseHandler.getInstance().updateDocument(document, propertyMap);
		}
	}
}
