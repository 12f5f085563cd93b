package com.selvimex.dywidgets;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.Constants;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.MZStyleUtils;
import com.selvimex.common.UIException;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One widget built from a meta field: getView(id) returns the view bound to the host's domain
 * JSON, with ids based on the given number. isDirty is set by a widget once the user changed its
 * value. fieldObj is the field the widget draws. The helpers below are what every widget does alike: its label, writing a value into the
 * host's record under a model key, the field's error message and the read-only state.
 */
public abstract class MZDynamicView {
    protected MZMetaField fieldObj;
    protected boolean isDirty = false;
    private Gson gson;

    public abstract View getView(int idNum) throws UIException;

    public boolean isDirty() {
        return isDirty;
    }

    protected Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * The localized label code with the intl name as fallback, else the intl name, else the code.
     */
    protected String getLabelText(MZMetaField field) {
        if (field.getLabel() == null) {
            return "";
        }
        if (field.getLabel().getIntl() != null && field.getLabel().getCode() != null) {
            return LocalizationHelper.getInstance().getLocaleString(field.getLabel().getCode(), MZDomainUtils.getDispValue(field.getLabel().getIntl(), 0));
        } else if (field.getLabel().getIntl() != null) {
            return MZDomainUtils.getDispValue(field.getLabel().getIntl(), 0);
        } else if (field.getLabel().getCode() != null) {
            return LocalizationHelper.getInstance().getLocaleString(field.getLabel().getCode(), field.getLabel().getCode());
        }
        return "";
    }

    protected static String getMapModalKey(MZMetaField field) {
        String key = MZDomainUtils.getValueFrmAttrs("mapModalKey", field.getAttrs());
        return key != null ? key : field.getMapModalKey();
    }

    protected static boolean isRequired(MZMetaField field) {
        String required = MZDomainUtils.getValueFrmAttrs("required", field.getAttrs());
        return required != null && required.equalsIgnoreCase("Y");
    }

    /**
     * View-only screens (MODE 3) and fields with editable=N take no input.
     */
    protected static boolean isReadOnly(AppCompatActivity context, MZMetaField field) {
        if (context instanceof MZBaseDyActivity && ((MZBaseDyActivity) context).MODE == Constants.VIEW_MODE_CONSTATNT) {
            return true;
        }
        MZMetaAttrs editable = MZDomainUtils.getAttrFromList("editable", field.getAttrs());
        return editable != null && editable.getValue() != null && editable.getValue().equalsIgnoreCase("N")
                && (editable.getFormula() == null || editable.getFormula().isEmpty());
    }

    /**
     * Writes value under modelKey into the host's domain JSON and returns the refreshed utils.
     */
    protected MZDomainUtils writeValue(AppCompatActivity context, String modelKey, String value, MZDomainUtils domUtils) {
        if (!(context instanceof MZBaseDyActivity) || modelKey == null) {
            return domUtils;
        }
        MZBaseDyActivity host = (MZBaseDyActivity) context;
        try {
            MZDomainUtils cur = MZDomainUtils.getInstance(host.domObjJSonString);
            host.domObjJSonString = cur.setValueAndRetUpdateJSON(modelKey, value, new JSONObject(host.domObjJSonString), host.templateJSONObject).toString();
            isDirty = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        host.domUtils = MZDomainUtils.getInstance(host.domObjJSonString);
        return host.domUtils;
    }

    /**
     * Shows the host's error message for the field's model key in errorView (coloured by
     * severity), or hides errorView when there is none. View-only screens show no errors.
     */
    protected void showError(AppCompatActivity context, MZMetaField field, TextView errorView) {
        errorView.setVisibility(View.GONE);
        if (!(context instanceof MZBaseDyActivity) || ((MZBaseDyActivity) context).MODE == Constants.VIEW_MODE_CONSTATNT
                || ((MZBaseDyActivity) context).getErrorMsgMap() == null) {
            return;
        }
        String key = MZDomainUtils.getUpdatedErrorMapKey(getMapModalKey(field));
        AppMessage error = ((MZBaseDyActivity) context).getErrorMsgMap().get(key);
        if (error != null && error.getShortDesc() != null) {
            String color = MZStyleUtils.componentStyle.getErrorSeverityColor().get(String.valueOf(error.getSeverity()));
            errorView.setText(error.getShortDesc());
            errorView.setTextColor(Color.parseColor(color != null ? color : "#D32F2F"));
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
