package com.selvimex.support.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.couchbase.lite.Document;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.serviceentity.ServiceEntityRequest;
import com.selvimex.domain.serviceentity.ServiceEntityRequestPart;
import com.selvimex.service.ServiceActionHandler;
import com.selvimex.support.activity.SupportViewActivity;
import com.selvimex.support.domainhandler.SupportProductDetails;
import com.selvimex.support.meta.common.SupportSpecsMeta;

import java.util.List;

/**
 * Singleton shared by the support screens: server messages of the last opened record, the lock
 * state of the record, its offline copy, the record options and the part actions' applicability.
 */
public class SupportActionHandler {

    private static SupportActionHandler instance = new SupportActionHandler();

    public EntityLock entityLockInfo;
    public boolean lockedByOtherUser = false;
    private List<AppMessage> serverSideAppMessagesList;

    public static SupportActionHandler getInstance() {
        return instance;
    }

    // The same options as the service records ("Download for Offline").
    public void showOptionsDialog(Context context, DialogInterface.OnClickListener clickListener) {
        ServiceActionHandler.getInstance().showOptionsDialog(context, clickListener);
    }

    public void setServerSideAppMessagesList(List<AppMessage> serverSideAppMessagesList) {
        this.serverSideAppMessagesList = serverSideAppMessagesList;
    }

    // Shows the stored server messages, one a line; nothing when there are none.
    public void displayServerSideValidations() {
        if (serverSideAppMessagesList == null || serverSideAppMessagesList.isEmpty())
            return;
        String msgs = "";
        for (AppMessage message : serverSideAppMessagesList) {
            if (message != null && message.getShortDesc() != null)
                msgs += message.getShortDesc() + "\n";
        }
        Context context = SupportSpecs.getInstance().getActivityInstance() != null
                ? SupportSpecs.getInstance().getActivityInstance() : SupportSpecsMeta.getInstance().getActivityInstance();
        if (!msgs.isEmpty() && context != null)
            Toast.makeText(context, msgs.trim(), Toast.LENGTH_LONG).show();
    }

    // Opens the record with the given id in the support view, in the given mode ("Edit", "View").
    public void openInRequiredMode(Long id, String mode) {
        Context context = SupportSpecs.getInstance().getActivityInstance() != null
                ? SupportSpecs.getInstance().getActivityInstance() : SupportSpecsMeta.getInstance().getActivityInstance();
        Bundle bundle = new Bundle();
        bundle.putString("supportNumber", String.valueOf(id));
        bundle.putString("mode", mode);
        Intent intent = new Intent(context, SupportViewActivity.class);
        intent.putExtra("supViewBundle", bundle);
        context.startActivity(intent);
    }

    // The offline copy of the record of this code, in the current support type's folder.
    public Document getDocumentIfExist(String entityCode) {
        return CouchbaseHandler.getInstance().getDocumentIfExist(entityCode, SupportSpecsMeta.getInstance().supportTypeSrc);
    }

    // A parts order applies while a part of the record is not ordered yet.
    public boolean checkPartsOrderOptionsVisibility() {
        for (ServiceEntityRequestPart part : parts()) {
            if (part != null && (part.getOrderReference() == null || part.getOrderReference().isEmpty()))
                return true;
        }
        return false;
    }

    // A parts return applies while a part marked for return is not returned yet.
    public boolean checkReturnsOptionsVisibility() {
        for (ServiceEntityRequestPart part : parts()) {
            if (part != null && "Y".equalsIgnoreCase(part.getIsReturn())
                    && (part.getReturnReference() == null || part.getReturnReference().isEmpty()))
                return true;
        }
        return false;
    }

    private List<ServiceEntityRequestPart> parts() {
        List<ServiceEntityRequestPart> parts = new java.util.ArrayList<ServiceEntityRequestPart>();
        ServiceEntity entity = SupportProductDetails.getInstance().getServiceEntity();
        if (entity != null && entity.getServiceRequests() != null) {
            for (ServiceEntityRequest request : entity.getServiceRequests()) {
                if (request != null && request.getParts() != null)
                    parts.addAll(request.getParts());
            }
        }
        return parts;
    }
}
