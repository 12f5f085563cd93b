/*
 * Holds form state shared across screens in one lazily created instance. The state covers the
 * mode, error messages, domain and form-definition JSON strings, the calling activity, and a map
 * of which actions were performed. The constructor is private, so callers reach it only through
 * getInstance, and every setter changes what all other readers see.
 */
package com.selvimex.dywidgets;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.appmsg.AppMessage;

import java.util.HashMap;
import java.util.Map;

public class MZDataController {

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private int mode;

    private Map<String, AppMessage> errorMsgMap;

    /**
     * Holds both composed "key-group-section" entries from addToActionPeformedMap and raw keys
     * from updateActionPerformed.
     */
    private HashMap<String, String> actionPerformedMap = new HashMap<String, String>();

    private String serviceOrderDomain = null;

    private String sectionGroupArr;
    private String domObjJSonString;

    private AppCompatActivity callingActivity;
    private String formDefn;

    public Map<String, AppMessage> getErrorMsgMap() {
        return errorMsgMap;
    }

    public void setErrorMsgMap(Map<String, AppMessage> errorMsgMap) {
        this.errorMsgMap = errorMsgMap;
    }

    public HashMap<String, String> getActionPerformedMap() {
        return actionPerformedMap;
    }

    public void setActionPerformedMap(
            HashMap<String, String> actionPerformedMap) {
        this.actionPerformedMap = actionPerformedMap;
    }

    /**
     * The composed key is key, groupInc and sectionInc joined by dashes: "save", 1, 3 gives
     * "save-1-3". A null key is ignored, and repeating a composed key overwrites its value.
     */
    public void addToActionPeformedMap(String key, String val, int groupInc,
                                       int sectionInc) {
        if (key != null) {
            actionPerformedMap.put(key + "-" + groupInc + "-" + sectionInc,
                    val);
            actionPerformedMap.get(key + "-" + groupInc + "-"
                    + sectionInc);

        }

    }

    /**
     * Stores under the key exactly as given, without the group and section suffix.
     */
    public void updateActionPerformed(String key, String val) {
        if (key != null) {
            actionPerformedMap.put(key, val);
        }
    }

    /**
     * Builds the same composed key as addToActionPeformedMap. An absent key gives false. A
     * non-null val matches the stored value ignoring case, and a null val is true only when the
     * key maps to null. After adding ("save","Y",1,3), ("save","y",1,3) is true and
     * ("save","Y",1,4) is false.
     */
    public boolean isActionPerformed(String key, String val, int groupInc,
                                     int sectionInc) {

        boolean returnStatus = false;
        String keyStr = key + "-" + groupInc + "-" + sectionInc;
        if (keyStr != null && actionPerformedMap.containsKey(keyStr)) {
            if (val != null) {
                if (actionPerformedMap.get(keyStr) != null) {
                    returnStatus = actionPerformedMap.get(keyStr).equalsIgnoreCase(
                            val);
                }
            } else {
                if (actionPerformedMap.get(keyStr) == null) {
                    return true;
                }
            }
        } else {
            return returnStatus;
        }
        return returnStatus;
    }


    /**
     * Set on the first getInstance call and kept for the life of the process.
     */
    static MZDataController instance;

    private MZDataController() {


    }

    public static MZDataController getInstance() {

        if (instance == null)
            instance = new MZDataController();

        return instance;

    }

    public String getSectionGroupArr() {
        return sectionGroupArr;
    }

    public void setSectionGroupArr(String sectionGroupArr) {
        this.sectionGroupArr = sectionGroupArr;
    }

    public String getDomObjJSonString() {
        return domObjJSonString;
    }

    public void setDomObjJSonString(String domObjJSonString) {
        this.domObjJSonString = domObjJSonString;
    }

    public AppCompatActivity getCallingActivity() {
        return callingActivity;
    }

    public void setCallingActivity(AppCompatActivity callingActivity) {
        this.callingActivity = callingActivity;
    }

    public String getServiceOrderDomain() {
        return serviceOrderDomain;
    }

    public void setServiceOrderDomain(String serviceOrderDomain) {
        this.serviceOrderDomain = serviceOrderDomain;
    }

    public String getFormDefn() {
        return formDefn;
    }

    public void setFormDefn(String formDefn) {
        this.formDefn = formDefn;
    }
}
