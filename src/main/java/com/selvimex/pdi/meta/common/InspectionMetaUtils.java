/*
 * Fits a summary screen template to one form's JSON. updateMetaTemplate walks the template's
 * section groups and sections. Each section whose attrs hold repeatable Y and a mapModalKey is
 * sized by getRepeatableCountFromDomain. The group's sections are then set to that many copies
 * made by updateMapModelKey, each tagged with its entry index. The template is changed in place.
 * updSGArr, sgInd and secIndex are instance state, so a caller runs updateMetaTemplate before
 * reading getUpdSGArr.
 */
package com.selvimex.pdi.meta.common;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.selvimex.androidutils.Utils;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSectionGroup;
import com.selvimex.uimodel.MZMetaSummary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fits the inspection summary screen definition to a form: each repeatable section is expanded
 * into one section per entry the form holds (getUpdSGArr gives the result), as the inspection
 * summary screen does; also tells the user's group (technician, dealer ...) for inspections.
 */
public class InspectionMetaUtils {

    private MZMetaSectionGroup[] updSGArr = null;

    public MZMetaSectionGroup[] getUpdSGArr() {
        return updSGArr;
    }

    public String getGroupName(Context context) {
        return Utils.getInstance().getGroupName(context, "SB_INSPECTION");
    }

    public void updateMetaTemplate(String soJSON, MZMetaSummary mzMetaSummaryTemplate) {
        MZDomainUtils.getInstance(soJSON);
        // Assigned before the try, so when expansion throws (the exception is only printed)
        // getUpdSGArr still gives the template's groups as they stand.
        updSGArr = mzMetaSummaryTemplate.getSectionGroups();
        try {
            updateMetaObject(mzMetaSummaryTemplate, soJSON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mzMetaSummaryTemplate != null) {
            updSGArr = mzMetaSummaryTemplate.getSectionGroups();
        }


    }
    /**
     * One-based positions of the current group and section, kept as fields; sgInd is reset at each
     * walk and secIndex at each group.
     */
    int sgInd = 0;
    int secIndex = 0;

    private void updateMetaObject(MZMetaSummary mzMetaSummaryTemplate, String formJSON) throws Exception {
        if (mzMetaSummaryTemplate == null) {
            throw new UIException("meta-json cannot be null");
        }
        MZMetaSectionGroup[] sectionGroups = mzMetaSummaryTemplate.getSectionGroups();
        if (sectionGroups == null) {
            throw new UIException("SectionGroups cannot be null");
        }
        sgInd = 0;
        for (MZMetaSectionGroup sgroup : mzMetaSummaryTemplate.getSectionGroups()) {
            sgInd++;
            if (sgroup.getSections() == null) {
                continue;
            }
            secIndex = 0;
            // iterate all sections
            for (MZMetaSection section : sgroup.getSections()) {
                secIndex++;
                // Sections with no attrs, or not marked repeatable Y with a mapModalKey, are left
                // as they are.
                if (section.getAttrs() != null && section.getAttrs().size() > 0) {
                    HashMap<String, String> secAttrMap = MZDomainUtils.getAttrMap(section.getAttrs());
                    if (secAttrMap.containsKey("repeatable") && secAttrMap.get("repeatable") != null && secAttrMap.get("repeatable").equalsIgnoreCase("Y") && secAttrMap.containsKey("mapModalKey")) {
                        // get the modal key and get the array count.
                        String mapModalKey = secAttrMap.get("mapModalKey");
                        int repeatLength = getRepeatableCountFromDomain(mapModalKey, formJSON);
                        // With no entries the section is kept once, unexpanded, but still gets the
                        // group name and its positions.
                        if (repeatLength == 0) {
                            // no repeat length has been found.
                            section.setSectionGroupName(MZDomainUtils.getDispValue(sgroup.getLabel().getIntl(), 1));
                            section.setSgIndex(sgInd);
                            section.setSectionIndex(secIndex);
                            continue;
                        }
                        // expand the section and set the modelKey
                        ArrayList<MZMetaSection> newSecList = new ArrayList<MZMetaSection>(repeatLength);
                        // For a count of 3 this makes three copies with curInd 0, 1 and 2, each
                        // with repeatLength 3 and the same sgIndex and secIndex as the template
                        // section.
                        for (int i = 0; i < repeatLength; i++) {
                            MZMetaSection tmpMetaSection = updateMapModelKey(section, i, formJSON);
                            tmpMetaSection.setSectionGroupName(MZDomainUtils.getDispValue(sgroup.getLabel().getIntl(), 1));
                            tmpMetaSection.setCurInd(i);
                            tmpMetaSection.setRepeatLength(repeatLength);
                            tmpMetaSection.setSgIndex(sgInd);
                            tmpMetaSection.setSectionIndex(secIndex);
                            newSecList.add(tmpMetaSection);
                        }
                        sgroup.setSections(newSecList);
                    } // repeatable

                }
            }
        }
    }

    // number of entries the mapModalKey addresses in the form json, 0 when none or on error
    private int getRepeatableCountFromDomain(String mapModalKey, String formJSON) {
        // Invalid form JSON or a null key gives 0.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(formJSON);
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
        if (mapModalKey == null) {
            return 0;
        }
        // A top-level key gives the length of the array stored there; a value that is not an array
        // ends in 0.
        if (jsonObject.has(mapModalKey)) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray(mapModalKey);
                if (jsonArray != null)
                    return jsonArray.length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }
        // sum of the child arrays over all parent entries
        if (mapModalKey.contains("[index]")) {
            String primKey = mapModalKey.substring(0, mapModalKey.indexOf("[index]"));
            Log.e("primKey", primKey);
            try {
                JSONArray jsonArray = jsonObject.getJSONArray(primKey);
                int parentLen = jsonArray.length();
                int totalCount = 0;
                for (int i = 0; i < parentLen; i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String secKey = mapModalKey.substring(mapModalKey.indexOf("[index].") + 8);
                    Log.e("secKey", secKey);
                    JSONArray childArray = obj.getJSONArray(secKey);
                    int chardLen = childArray.length();
                    totalCount = totalCount + chardLen;
                }
                if(totalCount==0)
                return 0;
                return totalCount;
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        }
        // This branch is entered when the key lacks any of "[", "]" or "."; a key without "." was
        // not found at the top level, so it gives 0.
        if (!mapModalKey.contains("[") || !mapModalKey.contains("]") || !mapModalKey.contains(".")) {
            if (mapModalKey.contains(".")) {
                // The split is at the first dot, so "a.b.c" gives primKey "a" and subKey "b.c".
                String primKey = mapModalKey.substring(0, mapModalKey.indexOf("."));
                Log.e("primKey for . ", primKey);
                String subKey = mapModalKey.substring(mapModalKey.indexOf(".") + 1);


                JSONObject json_obj = null;
                try {
                    json_obj = jsonObject.getJSONObject(primKey);
                    if (json_obj.has(subKey)) {
                        Object obj = json_obj.get(subKey);
                        if (obj instanceof JSONArray) {
                            JSONArray jsonArray = json_obj.getJSONArray(subKey);
                            return jsonArray.length();
                        } else {
                            return 0;
                        }
                    } else {
                        // When subKey is not a direct child, the search repeats inside the nested
                        // object with the rest of the key.
                        return getRepeatableCountFromDomain(subKey, json_obj.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return 0;
                }

            } else {
                return 0;
            }

        }

        // key of the form prim[n].sub
        int from = mapModalKey.indexOf("[");
        int to = mapModalKey.indexOf("]");

        // Remaining keys have the form prim[n].sub. For "parts[2].items", primKey is "parts" and
        // subKey starts two characters after "]", giving "items"; n is 2.
        String primKey = mapModalKey.substring(0, mapModalKey.indexOf("["));
        if (jsonObject.has(primKey)) {
            JSONArray ary = null;
            try {
                ary = jsonObject.getJSONArray(primKey);
                if (ary.length() > 0) {
                    String subKey = mapModalKey.substring(to + 2, mapModalKey.length());
                    int mapModelIndex = 0;
                    try {
                        mapModelIndex = Integer.parseInt(mapModalKey.substring(from + 1, to).trim());
                        Log.e("mapModelIndex ", mapModelIndex + " - getRepeatableCountFromDomain");
                    } catch (Exception e) {
                        Log.e("ERR3", "failed to convert " + mapModalKey.substring(from + 1, to).trim() + " to int");
                    }
                    // An index past the end of the array throws, which is caught and ends in 0.
                    JSONObject jsonObj = ary.getJSONObject(mapModelIndex);
                    if (jsonObj.has(subKey)) {
                        JSONArray subAry = jsonObj.getJSONArray(subKey);
                        return subAry.length();
                    }else{
                       // When the entry lacks subKey directly, the search repeats inside that
                       // entry with subKey as the new key.
                       return getRepeatableCountFromDomain(subKey, jsonObj.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Makes a deep copy by writing the section to JSON with Gson and reading it back. Between the
     * two steps every "[index]" in the text becomes the entry index. For index 1,
     * "parts[index].name" becomes "parts[1].name", so each copy addresses its own entry.
     */
    private MZMetaSection updateMapModelKey(MZMetaSection section, int index, String formJSON) {
        Gson gson = new Gson();
        String secStr = gson.toJson(section);
        secStr = secStr.replace("[index]", "[" + index + "]");
        MZMetaSection newMetaSection = gson.fromJson(secStr, MZMetaSection.class);
        return newMetaSection;
    }
}
