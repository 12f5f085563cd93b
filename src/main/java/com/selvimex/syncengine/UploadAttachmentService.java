/*
 * Uploads one attachment in the background and reports the outcome to a caller-supplied
 * ResultReceiver. onHandleIntent reads the file name, extension, path, record id, smartblox name
 * and upload flag from the intent extras. When online, it reads the bytes from a file path, from a
 * content URI, or from a file stored by SyncHandler. It then uploads them through uploadAttachment
 * and turns the response into JSON. When offline, it builds a local SUCCESS response instead, and
 * each intent that carries extras ends in sendResult.
 */
package com.selvimex.syncengine;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.form.MZUploadFile;
import com.selvimex.pdimanager.MZPDIManager;
import com.selvimex.pdimanager.PdiFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.entity.mime.content.ByteArrayBody;

public class UploadAttachmentService extends IntentService {

	public UploadAttachmentService() {

		// The name passed to IntentService becomes the worker thread's name; intents are handled
		// one at a time on that thread.
		super(UploadAttachmentService.class.getName());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Delegating keeps IntentService's queueing, so each start is queued and later handled by
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {

		// Gets data from the incoming Intent
		Bundle bundle = workIntent.getExtras();
		if (bundle != null) {
			// If no receiver is under this key, the work still runs but sendResult skips sending.
			ResultReceiver receiver = bundle.getParcelable("intent_service_listener");
			String fileName = null, fileExtension = null, filePath = null;
			String recordId = null;
			String smartBloxName = null;
			boolean isFileUpload = false;
			String mizeResponse = null;

			// Each string extra is taken only when present and non-null, so a missing one stays
			// null through the rest of the method.
			if (bundle.containsKey("fileName") && bundle.getString("fileName") != null) {
				fileName = bundle.getString("fileName");
			}
			if (bundle.containsKey("fileExtension") && bundle.getString("fileExtension") != null) {
				fileExtension = bundle.getString("fileExtension");
			}
			if (bundle.containsKey("filePath") && bundle.getString("filePath") != null) {
				filePath = bundle.getString("filePath");
			}

			if (bundle.containsKey("RECORD_ID") && bundle.getString("RECORD_ID") != null) {
				recordId = bundle.getString("RECORD_ID");
			}

			if(bundle.containsKey("smartblox_name") && bundle.getString("smartblox_name")!=null) {
				smartBloxName = bundle.getString("smartblox_name");
			}

			// A missing flag leaves false, which makes uploadAttachment use the plain
			// uploadAttachment call.
			if (bundle.containsKey("IS_UPLOADING_FILE")) {
				isFileUpload = bundle.getBoolean("IS_UPLOADING_FILE");
			}

			Bundle resultData = new Bundle();

			if (CommonUtilities.getInstance().isInternetAvailable(UploadAttachmentService.this)) {
				if(filePath!=null && !filePath.isEmpty()) {
					File file = new File(filePath);
					try {
						byte[] data = getBytesFromInputStream(new FileInputStream(file));
						mizeResponse = toJsonOrNull(uploadAttachment(data, fileName, fileExtension, isFileUpload));
					} catch (Exception e1) {
						// Not a plain file path, so try it as a content URI
						try {
							// Second attempt: the same string parsed as a URI and opened through
							// the content resolver. If this also fails, mizeResponse stays null.
							// The first exception is printed whether or not this attempt succeeds.
							byte[] data = getBytesFromInputStream(getContentResolver().openInputStream(Uri.parse(filePath)));
							mizeResponse = toJsonOrNull(uploadAttachment(data, fileName, fileExtension, isFileUpload));
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						System.out.println("Exception in uploading attachments: " + e1);
					}
				} else {
					if(fileName!=null && fileExtension!=null) {
						String extension = FilenameUtils.getExtension(fileName);
						String file = fileName;
						// Example: fileName "photo" with extension "jpg" looks up "photo.jpg";
						// fileName "photo.png" is looked up unchanged.
						if(extension==null || extension.isEmpty()) {
							file = file+"."+fileExtension;
						}
						if(SyncHandler.getInstance().isFileExists(UploadAttachmentService.this, file)) {
							byte[] data = SyncHandler.getInstance().getFile(UploadAttachmentService.this, file);
							mizeResponse = toJsonOrNull(uploadAttachment(data, fileName, fileExtension, isFileUpload));
						}
						else {
							System.out.println("Exception in getting Attachment of filename : " + file);
						}
					}
					else {
						System.out.println("Exception in getting Attachment of filename : " + fileName);
					}
				}
			} else {
				// Offline: nothing is read or uploaded. The result is a SUCCESS response with one
				// item named fileName.fileExtension, e.g. "photo" and "jpg" give "photo.jpg".
				List<MZUploadFile> files = new ArrayList<>();
				MZUploadFile file = new MZUploadFile();
				file.setGeneratedFileName(fileName+"."+fileExtension);
				files.add(file);

				ResponseMeta meta = new ResponseMeta();
				meta.setStatus("SUCCESS");

				MizeResponse<MZUploadFile> mzUploadFile = new MizeResponse<>();
				mzUploadFile.setMeta(meta);
				mzUploadFile.setItems(files);

				mizeResponse = new Gson().toJson(mzUploadFile);
			}

			// All three keys are sent on every path; mizeResponse is null when reading or
			// uploading failed.
			resultData.putString("smartblox_name", smartBloxName);
			resultData.putString("RECORD_ID", recordId);
			resultData.putString("mizeResponse", mizeResponse);
			sendResult(receiver, resultData);
		}
	}

	private void sendResult(ResultReceiver receiver, Bundle bundle) {

		if (receiver != null) {
			receiver.send(Constants.INTENT_SERVICE_ATTACHMENT_RESULT_CODE, bundle);
		}
	}

	/**
	 * Any exception from the factory, body building or the call is printed and yields null, which
	 * toJsonOrNull passes on as a null JSON string.
	 */
	private MizeResponse uploadAttachment(byte[] data, String fileName, String fileExtension, boolean isFileUpload) {

		MizeResponse mzUploadFile = null;
		try {
			MZPDIManager mzPdiManager = PdiFactory.getMZPDIManager();
			ByteArrayBody fileObj = BitmapManager.getByteArrayBody(data, fileName, fileExtension);
			// The flag chooses between the file-attachment and plain attachment upload calls with
			// the same body.
			if (isFileUpload) {
				mzUploadFile = mzPdiManager.uploadFileAttachment(fileObj);

			} else {
				mzUploadFile = mzPdiManager.uploadAttachment(fileObj);

			}
		} catch (Exception e) {
			System.out.println("Exception in uploading attachments: " + e);
		}

		return mzUploadFile;
	}

	private String toJsonOrNull(MizeResponse response) {
		return response == null ? null : new Gson().toJson(response);
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, e.g. a 2500-byte file may
	 * arrive as 1024, 1024 and 452. The stream is closed in finally, even on failure, so callers
	 * must not reuse it.
	 */
	private byte[] getBytesFromInputStream(InputStream ins) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		try {
			while ((len = ins.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
		} finally {
			ins.close();
		}
		return baos.toByteArray();
	}
}
