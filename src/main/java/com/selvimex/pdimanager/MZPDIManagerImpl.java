/*
 * Every save, sync and lookup call goes through post(), which sends a UTF-8 body via
 * ServiceManager and parses the reply with JSONParser. post() returns null on a null response or
 * any exception. Downloads build their own MizeResponse and never return null; they report SUCCESS
 * or FAILURE in its meta. Both upload methods share upload(), which spools the body to a temporary
 * file that is deleted however the call ends. The class keeps no state besides TAG, and PdiFactory
 * hands out one shared instance.
 */
package com.selvimex.pdimanager;

import android.util.Log;

import com.google.gson.Gson;
import com.selvimex.domain.FileAttachment;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.form.FormEntityRequest;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Inspection forms are saved with POST /inspectionForm/save; the sync check posts the held
 * records (id, entity name, last update) to /inspectionForm/sync and gets back those changed on
 * the server; the form type comes from POST /inspectionForm/formType and the date formats from
 * POST /dateFormat/retrieve. Attachments go up as multipart part "upload" to /attachment/upload
 * and come down from GET /attachment/file (or the given service URL, e.g. the generated PDF of
 * /inspectionForm/generatePdf, named <id>.pdf) as a FileAttachment.
 */
class MZPDIManagerImpl implements MZPDIManager {

    private static final String TAG = "MZPDIManager";

    @Override
    public MizeResponse postInspectionForm(String inspectionFormJson) {
        return post("/inspectionForm/save", inspectionFormJson);
    }

    @Override
    public MizeResponse doGetFormSyncValues(FormEntityRequest formEntityRequest) {
        return post("/inspectionForm/sync", new Gson().toJson(formEntityRequest));
    }

    @Override
    public MizeResponse getFormType(String formTypeRequestJson) {
        return post("/inspectionForm/formType", formTypeRequestJson);
    }

    @Override
    public MizeResponse getUpdatedDateFormat(String localeJson) {
        return post("/dateFormat/retrieve", localeJson);
    }

    @Override
    public MizeResponse<FileAttachment> downloadAttachment(Map<String, String> params) {
        // The name comes from the "fileName" entry in params. When that entry is absent, the name
        // falls back to the id. For example, {id: "42"} gives "42.pdf".
        return downloadAttachment(params, params.get("fileName"), "/attachment/file");
    }

    @Override
    public MizeResponse<FileAttachment> downloadAttachment(Map<String, String> params, String fileName, String serviceURL) {
        // The meta is attached before the request, so callers always get a non-null meta whichever
        // branch returns.
        MizeResponse<FileAttachment> mizeResponse = new MizeResponse<FileAttachment>();
        ResponseMeta meta = new ResponseMeta();
        mizeResponse.setMeta(meta);
        try {
            MZNetworkRequest request = new MZNetworkRequest();
            request.setServiceURL(serviceURL);
            request.setRequestType("GET");
            request.setContentType("download");
            request.setQueryParameters(params);
            MZNetworkResponse response = NetworkFactory.getNetworkManager().processRequest(request);
            // A response without a stream counts as a failure, the same as no response.
            if (response != null && response.getStream() != null) {
                FileAttachment attachment = new FileAttachment();
                // a generated document (e.g. /inspectionForm/generatePdf, asked without a name) is
                // named after its record
                attachment.setFileName(fileName != null ? fileName : params.get("id") + ".pdf");
                // The stream is handed over unread and is not closed here, so the caller consumes
                // it.
                attachment.setInputStream(response.getStream());
                List<FileAttachment> items = new ArrayList<FileAttachment>();
                items.add(attachment);
                mizeResponse.setItems(items);
                meta.setStatus("SUCCESS");
                return mizeResponse;
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        // This line is reached on a null response, a null stream or an exception. Items stay unset
        // in each of these cases.
        meta.setStatus("FAILURE");
        return mizeResponse;
    }

    @Override
    public MizeResponse uploadAttachment(ByteArrayBody fileBody) {
        // This does the same as uploadFileAttachment: both post to /attachment/upload.
        return upload(fileBody);
    }

    @Override
    public MizeResponse uploadFileAttachment(ByteArrayBody fileBody) {
        return upload(fileBody);
    }

    private MizeResponse upload(ByteArrayBody fileBody) {
        File file = null;
        try {
            // The request is given a file path and a FileBody, so the in-memory body is first
            // written to a temp file with a default ".tmp" suffix.
            file = File.createTempFile("upload", null);
            FileOutputStream out = new FileOutputStream(file);
            // The stream is closed in finally, so the handle is released even if writeTo throws,
            // and before the request reads the file.
            try {
                fileBody.writeTo(out);
            } finally {
                out.close();
            }
            MZNetworkRequest request = new MZNetworkRequest();
            request.setServiceURL("/attachment/upload");
            request.setRequestType("POST");
            request.setContentType("multipart/form-data");
            request.setPath(file.getPath());
            // Reuses the ByteArrayBody's filename and MIME type, so the server sees the original
            // name instead of the temp file's name.
            request.setFileBody(new FileBody(file, fileBody.getFilename(), fileBody.getMimeType(), null));
            MZNetworkResponse response = NetworkFactory.getNetworkManager().processRequest(request);
            // A null response gives null, not a failure response.
            return response != null ? new JSONParser<Object>().covertJsonToDomain(response.getData()) : null;
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            return null;
        } finally {
            // The temp file is deleted after processRequest returns, whether the upload succeeded,
            // failed or threw.
            if (file != null)
                file.delete();
        }
    }

    private MizeResponse post(String url, String body) {
        try {
            MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse(url, "POST", null, null,
                    new StringEntity(body == null ? "{}" : body, "UTF-8"));
            return response != null ? new JSONParser<Object>().covertJsonToDomain(response.getData()) : null;
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            return null;
        }
    }
}
