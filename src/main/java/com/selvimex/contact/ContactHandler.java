/*
 * Builds and sends the UserOrganizationType cross-reference request for the session's business
 * entity type, and keeps the returned list in one shared instance.
 * doXrefServiceforUserOrganizationTypeValues only sends the request; the answer goes to the
 * caller's listener. The list is held only once something passes it to
 * setUserOrganizationTypeXrefValues, so both checks answer false until then.
 */
package com.selvimex.contact;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.domain.form.CriteriaList;
import com.selvimex.domain.form.EntityXRefRequest;
import com.selvimex.domain.form.Locale;
import com.selvimex.domain.xref.EntityXRefResult;
import com.selvimex.entityxref.EntityXrefAsynchTask;
import com.selvimex.entityxref.EntityXrefListener;

import java.util.List;

import models.UserSessionInfo;

/**
 * Keeps the organization types (customer, dealer...) the user's own organization type may work
 * with: the UserOrganizationType cross reference of the session's business entity type, fetched
 * once from /entityXRef/retrievexref and kept for the record screens.
 */
public class ContactHandler {

    private static ContactHandler instance = new ContactHandler();

    private List<EntityXRefResult> userOrganizationTypeXrefResultList;

    private ContactHandler() {
    }

    public static ContactHandler getInstance() {
        return instance;
    }

    public List<EntityXRefResult> getUserOrganizationTypeXrefResultList() {
        return userOrganizationTypeXrefResultList;
    }

    public void setUserOrganizationTypeXrefValues(List<EntityXRefResult> results) {
        this.userOrganizationTypeXrefResultList = results;
    }

    public void doXrefServiceforUserOrganizationTypeValues(AppCompatActivity activity, EntityXrefListener listener) {
        EntityXRefRequest request = new EntityXRefRequest();
        request.setType("UserOrganizationType");
        request.setIsActive("Y");
        // Language and country codes come from the USER_PREF preferences; a missing key yields an
        // empty code, not null.
        SharedPreferences userPref = activity.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        Locale locale = new Locale();
        locale.setLanguageCode(userPref.getString("LANG_CODE", ""));
        locale.setCountryCode(userPref.getString("COUNTRY_CODE", ""));
        request.setLocale(locale);
        UserSessionInfo session = CommonUtilities.getInstance().getUserSessionInfo(activity);
        CriteriaList[] criteriaList = new CriteriaList[1];
        criteriaList[0] = new CriteriaList();
        criteriaList[0].setType("OrganizationType");
        // The only criterion is the session's business entity type code; with no session or no
        // business entity, the value is sent as null.
        criteriaList[0].setValue(session != null && session.getBusinessEntity() != null ? session.getBusinessEntity().getTypeCode() : null);
        request.setCriteriaList(criteriaList);
        Bundle bundle = new Bundle();
        // The task reads the Gson-serialized request and the service path from this bundle.
        bundle.putString("entityXRef", new Gson().toJson(request));
        bundle.putString("service_url", "/entityXRef/retrievexref");
        new EntityXrefAsynchTask(listener).processEntityXrefRequest(activity, bundle, true);
    }

    /** True when the user's organization works with one organization type only. */
    public boolean isSingleCustomer(Context context) {
        // Exactly one stored type gives true; an empty or unset list gives false.
        return userOrganizationTypeXrefResultList != null && userOrganizationTypeXrefResultList.size() == 1;
    }

    public boolean isCodeExistedInUserOrganizationTypeValues(String typeCode) {
        if (userOrganizationTypeXrefResultList != null && typeCode != null) {
            for (EntityXRefResult result : userOrganizationTypeXrefResultList) {
                // Case is ignored, so "dealer" matches a stored code "DEALER". A null code on a
                // result never matches, and a null typeCode returns false without looping.
                if (typeCode.equalsIgnoreCase(result.getCode())) {
                    return true;
                }
            }
        }
        return false;
    }
}
