package com.selvimex.pdimanager;

import com.selvimex.domain.FileAttachment;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.form.FormEntityRequest;

import org.apache.http.entity.mime.content.ByteArrayBody;

import java.util.Map;

/**
 * Talks to the server for the inspection (PDI) forms in the calling thread: saves a form,
 * checks which stored forms changed, reads the form type and the date formats, and moves
 * attachments and generated PDFs. Each call returns the parsed answer, or null when it failed.
 */
public interface MZPDIManager {

    MizeResponse postInspectionForm(String inspectionFormJson);

    MizeResponse doGetFormSyncValues(FormEntityRequest formEntityRequest);

    MizeResponse getFormType(String formTypeRequestJson);

    MizeResponse getUpdatedDateFormat(String localeJson);

    MizeResponse<FileAttachment> downloadAttachment(Map<String, String> params);

    MizeResponse<FileAttachment> downloadAttachment(Map<String, String> params, String fileName, String serviceURL);

    MizeResponse uploadAttachment(ByteArrayBody fileBody);

    MizeResponse uploadFileAttachment(ByteArrayBody fileBody);
}
