/*
 * updateMetaTemplate walks each section of a definition and keeps it once or replaces it with one
 * copy per entry of the domain array it maps to. The result is held in updSGArr until the next
 * call. getUpdSGArr therefore reads the last expansion done on the same object, and it stays null
 * before any call or when the definition was null. launchNewForDealer builds a Draft plan, expands
 * the stored service plan definition with it, hands both to MZDataController and starts the plan
 * screen.
 */
package com.selvimex.serviceplan.meta.common;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.Constants;
import com.selvimex.CommonUtilities;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.serviceplan.ServicePlan;
import com.selvimex.dywidgets.MZDataController;
import models.UserSessionInfo;
import com.selvimex.serviceplan.meta.activity.ServicePlanTemplateActivity;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSectionGroup;
import com.selvimex.uimodel.MZMetaSummary;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Fits the service plan screen definition to a plan (each repeatable section becomes one section
 * per entry of its mapModalKey array; getUpdSGArr gives the groups) and opens a new plan.
 */
public class ServicePlanMetaUtils {

    private MZMetaSectionGroup[] updSGArr = null;

    public MZMetaSectionGroup[] getUpdSGArr() {
        return updSGArr;
    }

    // Works on a copy, so the stored definition keeps its "[index]" templates for the next plan.
    public void updateMetaTemplate(String domainJson, MZMetaSummary metaSummary) {
        // A null definition leaves updSGArr unchanged, null on a new object.
        if (metaSummary == null)
            return;
        MZDomainUtils.getInstance(domainJson);
        MZMetaSummary copy = new Gson().fromJson(new Gson().toJson(metaSummary), MZMetaSummary.class);
        // Incremented before use, so group positions start at 1, and groups skipped for null
        // sections still take a position.
        int sgInd = 0;
        for (MZMetaSectionGroup sectionGroup : copy.getSectionGroups()) {
            sgInd++;
            if (sectionGroup.getSections() == null)
                continue;
            ArrayList<MZMetaSection> sections = new ArrayList<MZMetaSection>();
            int secIndex = 0;
            for (MZMetaSection section : sectionGroup.getSections()) {
                secIndex++;
                // A section without attrs gets an empty map and so is never repeatable.
                HashMap<String, String> attrs = section.getAttrs() != null ? MZDomainUtils.getAttrMap(section.getAttrs()) : new HashMap<String, String>();
                String groupName = sectionGroup.getLabel() != null ? MZDomainUtils.getDispValue(sectionGroup.getLabel().getIntl(), 1) : null;
                // The flag matches in any case. For example, repeatable Y with mapModalKey
                // servicePlanProducts over a plan with two products gives 2.
                int repeatLength = "Y".equalsIgnoreCase(attrs.get("repeatable")) ? getRepeatableCount(attrs.get("mapModalKey"), domainJson) : 0;
                // Non-repeatable sections, and repeatable ones whose array is empty or missing,
                // are kept once without curInd or repeatLength.
                if (repeatLength == 0) {
                    section.setSectionGroupName(groupName);
                    section.setSgIndex(sgInd);
                    section.setSectionIndex(secIndex);
                    sections.add(section);
                    continue;
                }
                // Serialized once, then each copy is parsed with every "[index]" in its JSON
                // replaced by its position, so a key like servicePlanProducts[index].model becomes
                // servicePlanProducts[1].model in the second copy.
                String sectionJson = new Gson().toJson(section);
                for (int i = 0; i < repeatLength; i++) {
                    MZMetaSection repeated = new Gson().fromJson(sectionJson.replace("[index]", "[" + i + "]"), MZMetaSection.class);
                    repeated.setSectionGroupName(groupName);
                    repeated.setCurInd(i);
                    repeated.setRepeatLength(repeatLength);
                    repeated.setSgIndex(sgInd);
                    // All copies share the template's section position and differ only in curInd.
                    repeated.setSectionIndex(secIndex);
                    sections.add(repeated);
                }
            }
            sectionGroup.setSections(sections);
        }
        updSGArr = copy.getSectionGroups();
    }

    // Length of the array at a dotted key ("servicePlanProducts", "a.b", "a[0].b"); 0 when none.
    protected int getRepeatableCount(String mapModalKey, String domainJson) {
        if (mapModalKey == null)
            return 0;
        try {
            Object node = new JSONObject(domainJson);
            // Removing "[index]" first lets servicePlanProducts[index] read the whole array.
            for (String part : mapModalKey.replace("[index]", "").split("\\.")) {
                int index = -1;
                if (part.contains("[")) {
                    // For a[0].b the part a[0] gives index 0 and name a, so the walk takes a, then
                    // its element 0, then b.
                    index = Integer.parseInt(part.substring(part.indexOf("[") + 1, part.indexOf("]")).trim());
                    part = part.substring(0, part.indexOf("["));
                }
                // A non-object node along the path makes this cast throw, which the catch turns
                // into 0.
                node = ((JSONObject) node).opt(part);
                if (index >= 0 && node instanceof JSONArray)
                    node = ((JSONArray) node).opt(index);
                if (node == null)
                    return 0;
            }
            // A key that ends on an object or a plain value counts as 0.
            return node instanceof JSONArray ? ((JSONArray) node).length() : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // A new Draft plan sold by the dealer's business entity, opened in the plan screen (IS_NEW gives
    // MODE 5, as for a copy; the MODE extra, 4, is what the screen restarted after a save keeps).
    public void launchNewForDealer(AppCompatActivity activity) {
        UserSessionInfo sessionInfo = CommonUtilities.getInstance().getUserSessionInfo(activity);
        ServicePlan servicePlan = new ServicePlan();
        servicePlan.setStatus("Draft");
        servicePlan.setCreatedDate(DateFormatManager.getDateFormatForLocale(activity).format(new Date()));
        // Without session info or a business entity the plan carries no dealer fields.
        if (sessionInfo != null && sessionInfo.getBusinessEntity() != null) {
            servicePlan.setInvoiceBEId(sessionInfo.getBusinessEntity().getId());
            servicePlan.setInvoiceBECode(sessionInfo.getBusinessEntity().getCode());
            servicePlan.setInvoiceBETypeCode(sessionInfo.getBusinessEntity().getTypeCode());
            servicePlan.setInvoiceBEName(sessionInfo.getBusinessEntity().getName());
        }
        String servicePlanJson = new Gson().toJson(servicePlan);
        // Gson leaves out null fields, so the new plan has no product array and every repeatable
        // section stays single.
        updateMetaTemplate(servicePlanJson, ServicePlanSpecsMeta.getServicePlanSpecsInstance().servicePlanMetaSummeryObj);
        // The plan screen receives the plan and its fitted groups through MZDataController rather
        // than in the intent, so these must be set before it starts.
        MZDataController.getInstance().setDomObjJSonString(servicePlanJson);
        MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(getUpdSGArr()));
        Intent intent = new Intent(activity, ServicePlanTemplateActivity.class);
        intent.putExtra("BRANDING_JSON", new Gson().toJson(ServicePlanSpecsMeta.getServicePlanSpecsInstance().compStyle));
        intent.putExtra("SB_NAME", "SERVICE_PLAN");
        intent.putExtra("MODE", Constants.EDIT_MODE_CONSTATNT);
        intent.putExtra("IS_NEW", true);
        intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity, "service_plan_template.json"));
        intent.putExtra("STATUS_CODE", servicePlan.getStatus());
        activity.startActivity(intent);
    }
}
