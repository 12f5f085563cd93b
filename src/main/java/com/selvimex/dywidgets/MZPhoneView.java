/*
 * Builds an editable list of phone entries (type, number, extension) for one form field, backed by
 * a JSON array held in the hosting activity's domObjJSonString. The constructor reads the array
 * stored at the field's "mapModalKey" into entityAddressPhoneList with Gson, and getView inflates
 * the container and calls addPhoneLayout once per loaded entry. Each row finds its entry by its
 * position in phoneViewList, which is kept parallel to entityAddressPhoneList. Every row edit, add
 * or delete changes that list and then writes the whole serialized list back into
 * domObjJSonString. In view mode the add controls are disabled, row fields become read-only, and
 * tapping a number opens the dialer.
 */
package com.selvimex.dywidgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.reflect.TypeToken;
import com.selvimex.Constants;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.catalogs.CatalogAdapter;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.common.EntityAddressPhone;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MZPhoneView extends MZDynamicView {
    AppCompatActivity mzContext;
    LayoutInflater mzInfalter;
    /**
     * Text between the first '[' and first ']' of the mapModalKey, or "0"; set once in the
     * constructor.
     */
    String index;
    /**
     * Text between the last '[' and last ']' of the mapModalKey, or "0"; differs from index only
     * when the key has several bracket pairs.
     */
    String repeatedIndex;
    Typeface typeface;
    /**
     * In-memory model of the phone array; entry i belongs to the row at position i of
     * phoneViewList, so both lists must grow and shrink together.
     */
    ArrayList<EntityAddressPhone> entityAddressPhoneList;
    /**
     * Row layouts in display order; a row's position here is both its tag and the index of its
     * entry in entityAddressPhoneList.
     */
    ArrayList<LinearLayout> phoneViewList = new ArrayList<>();
    private LinearLayout ll_phone_main, ll_add_phone;
    View inflatedView;
    private TextView mz_add_phone_icon, mz_add_phone_txt;
    /**
     * Replaced with a freshly loaded list each time setPhoneTypeSpinnerValues runs, so all rows'
     * spinner listeners read the catalog list built for the most recently added row.
     */
    ArrayList<CatalogEntryCaches> phoneTypeCatalogEntryCacheses;
    /**
     * Reassigned from the activity's current JSON before and after every write, so it reflects the
     * latest domObjJSonString.
     */
    MZDomainUtils domUtils;
    ArrayList<MZMetaAttrs> attrArr;

    /**
     * The cast of mzContext to MZBaseDyActivity below means construction needs that activity type,
     * or a ClassCastException is thrown.
     */
    public MZPhoneView(AppCompatActivity mzContext, MZMetaField fieldObj, MZDomainUtils domUtils) {
        this.mzContext = mzContext;
        mzInfalter = (LayoutInflater) mzContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fieldObj = fieldObj;
        this.domUtils = domUtils;
        typeface = Typeface.createFromAsset(mzContext.getAssets(), "fonts/ccmize.ttf");
        // Must be assigned before getIndex and getRepeatedIndex, because both read attrArr through
        // getValueForKey.
        attrArr = fieldObj.getAttrs();
        index = getIndex();
        repeatedIndex = getRepeatedIndex();

        JSONArray jsonArr = MZDomainUtils.getJSONArrValueForKey(MZDomainUtils.getValueFrmAttrs("mapModalKey", this.attrArr),
                ((MZBaseDyActivity) mzContext).domObjJSonString);
        // When no array exists at the key the model starts empty, so getView adds no rows and the
        // empty-state add area stays visible.
        if (jsonArr != null)
            entityAddressPhoneList = getGson().fromJson(jsonArr.toString(), new TypeToken<List<EntityAddressPhone>>() {
            }.getType());
        else
            entityAddressPhoneList = new ArrayList<>();
    }

    /**
     * Inflates a fresh container on each call, replacing the layout fields the row code writes
     * into, then adds one row per model entry; position is not used.
     */
    @Override
    public View getView( int position) throws UIException {
        inflatedView = mzInfalter.inflate(R.layout.mz_phone_add_view, null);
        mz_add_phone_icon = inflatedView.findViewById(R.id.mz_add_phone_icon);
        mz_add_phone_txt = inflatedView.findViewById(R.id.mz_add_phone_txt);
        ll_phone_main = inflatedView.findViewById(R.id.ll_phone_main);
        ll_add_phone = inflatedView.findViewById(R.id.ll_add_phone);
        mz_add_phone_icon.setTypeface(typeface);
        mz_add_phone_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends the blank model entry before adding its row, so the new row's position
                // in phoneViewList points at that entry; this path does not write JSON until the
                // row is edited.
                if (entityAddressPhoneList != null) {
                    entityAddressPhoneList.add(new EntityAddressPhone());
                    addPhoneLayout(null);
                }
            }
        });
        mz_add_phone_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entityAddressPhoneList != null) {
                    entityAddressPhoneList.add(new EntityAddressPhone());
                    addPhoneLayout(null);
                }
            }
        });

        // Rows built here receive an existing entry, so addPhoneLayout adds no model entry and the
        // two lists stay the same length.
        if (entityAddressPhoneList != null && entityAddressPhoneList.size() > 0) {
            for (int i = 0; i < entityAddressPhoneList.size(); i++) {
                addPhoneLayout(entityAddressPhoneList.get(i));
            }
        }
        // In view mode only the empty-state add controls are disabled here; per-row controls are
        // locked inside addPhoneLayout.
        if (mzContext instanceof MZBaseDyActivity) {
            if (((MZBaseDyActivity) mzContext).MODE == Constants.VIEW_MODE_CONSTATNT) {
                mz_add_phone_txt.setEnabled(false);
                mz_add_phone_icon.setEnabled(false);
            }
        }
        return inflatedView;
    }


    /**
     * Builds one row and wires its listeners; a null argument means a blank row whose model entry
     * the caller has already appended.
     */
    private void addPhoneLayout(EntityAddressPhone entityAddressPhone) {
        final View phoneLayoutView = mzInfalter.inflate(R.layout.mzphone_layout, null);

        final LinearLayout mz_ll_phoneLayout = phoneLayoutView.findViewById(R.id.mz_ll_phoneLayout);
        final LinearLayout phoneTypeSpinnerLayout = phoneLayoutView.findViewById(R.id.ll_phone_type_spinner);
        final TextView mz_phone_txt = phoneLayoutView.findViewById(R.id.mz_phone_txt);
        final Spinner mzPhoneTypeSpinner = (Spinner) phoneLayoutView.findViewById(R.id.mzPhoneTypeSpinner);
        final TextView mzPhoneTypeSpinnerIcon = (TextView) phoneLayoutView.findViewById(R.id.mzPhoneTypeSpinnerIcon);
        mzPhoneTypeSpinnerIcon.setTypeface(typeface);
        // Sets the adapter before any saved type is restored below, since setSelection needs the
        // adapter's entries.
        setPhoneTypeSpinnerValues(mzPhoneTypeSpinner);
        final EditText mzPhoneValue = (EditText) phoneLayoutView.findViewById(R.id.mzPhoneValue);
        final EditText mzPhoneExtValue = (EditText) phoneLayoutView.findViewById(R.id.mzPhoneExtValue);
        final Button mzBtnAddPhone = (Button) phoneLayoutView.findViewById(R.id.mz_btn_AddPhone);
        mzBtnAddPhone.setTypeface(typeface);

        // Rounded background tinted from the addBtnColor resource; setCornerRadius takes pixels.
        GradientDrawable shape_ = new GradientDrawable();
        shape_.setColor(Utils.getInstance().getColor(mzContext,R.color.addBtnColor));
        shape_.setCornerRadius(8);
        mzBtnAddPhone.setBackground(shape_);

        final Button mzBtnDeletePhone = (Button) phoneLayoutView.findViewById(R.id.mz_btn_deletePhone);
        mzBtnDeletePhone.setTypeface(typeface);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Utils.getInstance().getColor(mzContext,R.color.removeBtnColor));
        shape.setCornerRadius(8);
        mzBtnDeletePhone.setBackground(shape);
        // The row was just appended, so indexOf returns the last position; for example the third
        // row gets tag 2 on both the row and its delete button.
        phoneViewList.add(mz_ll_phoneLayout);
        mz_ll_phoneLayout.setTag(phoneViewList.indexOf(mz_ll_phoneLayout));
        mzBtnDeletePhone.setTag(phoneViewList.indexOf(mz_ll_phoneLayout));
        ll_phone_main.addView(mz_ll_phoneLayout);
        // Hides the empty-state add area once at least one row exists; the delete handler shows it
        // again when the last row goes.
        ll_add_phone.setVisibility(View.GONE);
        mzPhoneTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is looked up at event time instead of captured at creation, so
                // removing an earlier row shifts this row's index correctly (a row at 2 becomes 1
                // after row 0 is deleted).
                int index = phoneViewList.indexOf(mz_ll_phoneLayout);
                if (entityAddressPhoneList != null && entityAddressPhoneList.size() >= index) {

                    // Stores the entry code of the selected catalog item as the phone type; the
                    // checks skip the update when the selected item or its code is null.
                    if (phoneTypeCatalogEntryCacheses != null && phoneTypeCatalogEntryCacheses.size() >= mzPhoneTypeSpinner.getSelectedItemPosition()
                            && phoneTypeCatalogEntryCacheses.get(mzPhoneTypeSpinner.getSelectedItemPosition()) != null
                            && phoneTypeCatalogEntryCacheses.get(mzPhoneTypeSpinner.getSelectedItemPosition()).getEntryCode() != null)
                        entityAddressPhoneList.get(index).setPhoneType(phoneTypeCatalogEntryCacheses.get(mzPhoneTypeSpinner.getSelectedItemPosition()).getEntryCode());

                    // Rebuilds the helper from the current JSON, writes the whole serialized list
                    // under mapModalKey, stores the result on the activity, then rebuilds the
                    // helper from the new string.
                    domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
                    try {
                        ((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSONArray(MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr),
                                getGson().toJson(entityAddressPhoneList), new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString)).toString();

                        domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
                    } catch (JSONException e) {
                        // On a JSON error the model already holds the change but the activity's
                        // string keeps its old value until a later write succeeds.
                        Log.e(MZEditTextWithLable.class.getName(), " - Err in onTextChanged");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mzPhoneValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every keystroke and serializes the entire list each time; the watcher is
                // registered before the saved number is restored, so that setText also fires it
                // and rewrites the JSON with the same value.
                int index = phoneViewList.indexOf(mz_ll_phoneLayout);
                if (entityAddressPhoneList != null && entityAddressPhoneList.size() >= index) {
                    entityAddressPhoneList.get(index).setPhoneValue(charSequence.toString());
                    domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
                    try {
                        ((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSONArray(MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr),
                                getGson().toJson(entityAddressPhoneList), new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString)).toString();

                        domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
                    } catch (JSONException e) {
                        Log.e(MZEditTextWithLable.class.getName(), " - Err in onTextChanged");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mzPhoneExtValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same pattern as the number field, but updates the extension of the entry at this
                // row's position.
                int index = phoneViewList.indexOf(mz_ll_phoneLayout);
                if (entityAddressPhoneList != null && entityAddressPhoneList.size() >= index) {
                    entityAddressPhoneList.get(index).setPhoneExt(charSequence.toString());
                    domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
                    try {
                        ((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSONArray(MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr),
                                getGson().toJson(entityAddressPhoneList), new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString)).toString();

                        domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
                    } catch (JSONException e) {
                        Log.e(MZEditTextWithLable.class.getName(), " - Err in onTextChanged");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Appends the new entry and row at the end of the list, not after the clicked row, then
        // writes the JSON at once.
        mzBtnAddPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (entityAddressPhoneList != null) {
                    entityAddressPhoneList.add(new EntityAddressPhone());
                    addPhoneLayout(null);
                    domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
                    try {
                        ((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSONArray(MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr),
                                getGson().toJson(entityAddressPhoneList), new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString)).toString();

                        domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
                    } catch (JSONException e) {
                        Log.e(MZEditTextWithLable.class.getName(), " - Err in onTextChanged");
                        e.printStackTrace();
                    }
                }
            }
        });

        mzBtnDeletePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finds the row whose tag equals its current position; for example with three
                // rows, deleting the middle one gives index 1, leaving rows tagged 0 and 1.
                int index = phoneViewList.indexOf(mz_ll_phoneLayout);
                View viewRemoved = getViewWithTag(index, phoneViewList);
                if (viewRemoved != null) {

                    phoneViewList.remove(viewRemoved);
                    // keep each row's tag equal to its position in the list
                    for (int i = 0; i < phoneViewList.size(); i++) {
                        phoneViewList.get(i).setTag(i);
                    }
                    ll_phone_main.removeView(viewRemoved);
                    ll_phone_main.invalidate();
                    if (entityAddressPhoneList != null && entityAddressPhoneList.size() >= index) {
                        // List.remove(int) removes by position, so the entry at the same index as
                        // the removed row is dropped and the remaining entries stay aligned with
                        // the rows.
                        entityAddressPhoneList.remove(index);
                        domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
                        try {
                            ((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSONArray(MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr),
                                    getGson().toJson(entityAddressPhoneList), new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString)).toString();

                            domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
                        } catch (JSONException e) {
                            Log.e(MZEditTextWithLable.class.getName(), " - Err in onTextChanged");
                            e.printStackTrace();
                        }
                    }
                }
                // Shows the empty-state add area again once no rows remain.
                if (phoneViewList.size() == 0) {
                    ll_add_phone.setVisibility(View.VISIBLE);
                }
            }
        });

        // Restores a loaded entry: the type match starts at catalog position 1, so position 0 is
        // never matched, the first case-insensitive match wins, and the spinner keeps its default
        // when none match.
        if (entityAddressPhone != null) {
            if (entityAddressPhone.getPhoneType() != null
                    && phoneTypeCatalogEntryCacheses != null && phoneTypeCatalogEntryCacheses.size() > 0) {
                for (int i = 1; i < phoneTypeCatalogEntryCacheses.size(); i++) {

                    if (phoneTypeCatalogEntryCacheses.get(i) != null && phoneTypeCatalogEntryCacheses.get(i).getEntryCode() != null && entityAddressPhone.getPhoneType()
                            .equalsIgnoreCase(phoneTypeCatalogEntryCacheses.get(i).getEntryCode())) {
                        mzPhoneTypeSpinner.setSelection(i);
                        break;
                    }
                }
            }

            if (entityAddressPhone.getPhoneValue() != null)
                mzPhoneValue.setText(entityAddressPhone.getPhoneValue());
            if (entityAddressPhone.getPhoneExt() != null)
                mzPhoneExtValue.setText(entityAddressPhone.getPhoneExt());
        }

        // Captured once after restoring the saved value, so the dialer uses the number the row was
        // built with.
        final String phoneNumber=mzPhoneValue.getText().toString();


        // In view mode the text fields stay enabled and clickable but not focusable, so they
        // cannot be typed into yet still receive taps.
        if(mzContext instanceof MZBaseDyActivity){
            if (((MZBaseDyActivity) mzContext).MODE == Constants.VIEW_MODE_CONSTATNT) {
                mzPhoneExtValue.setEnabled(false);
                mzBtnAddPhone.setVisibility(View.GONE);
                mzBtnDeletePhone.setVisibility(View.GONE);
                mzPhoneValue.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
                mzPhoneExtValue.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
                phoneTypeSpinnerLayout.setEnabled(false);
                mzPhoneTypeSpinner.setEnabled(false);
                phoneTypeSpinnerLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
                mzPhoneTypeSpinnerIcon.setVisibility(View.GONE);
                mzPhoneValue.setFocusable(false);
                mzPhoneValue.setClickable(true);
                mzPhoneValue.setEnabled(true);

                mzPhoneExtValue.setFocusable(false);
                mzPhoneExtValue.setClickable(true);
                mzPhoneExtValue.setEnabled(true);

                mzPhoneValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Blank rows do nothing on tap; otherwise the number is passed as a tel:
                        // URI to the dialer without placing a call.
                        if (phoneNumber != null && !phoneNumber.isEmpty()) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + phoneNumber));
                            mzContext.startActivity(intent);
                        }
                    }
                });

            } else {
                // Edit mode re-enables every row control; nothing changes when the context is not
                // an MZBaseDyActivity.
                mzPhoneValue.setEnabled(true);
                mzPhoneExtValue.setEnabled(true);
                mzBtnAddPhone.setVisibility(View.VISIBLE);
                mzBtnDeletePhone.setVisibility(View.VISIBLE);
                phoneTypeSpinnerLayout.setEnabled(true);
                mzPhoneTypeSpinnerIcon.setVisibility(View.VISIBLE);
                mzPhoneTypeSpinner.setEnabled(true);


            }
        }
    }

    /**
     * Loads the "PhoneType" catalog from the database, takes the first catalog's entries, lets
     * CatalogUtils add its empty values, then sets the adapter and default position; any exception
     * is only printed, which can leave the spinner without an adapter.
     */
    private void setPhoneTypeSpinnerValues(Spinner mzPhoneSpinner) {
        try {
            phoneTypeCatalogEntryCacheses = new ArrayList<CatalogEntryCaches>();
            List<CatalogItem> catalogs = CatalogUtils.getInstance().getCatalogsFromDB("PhoneType", mzContext);
            if (null != catalogs && catalogs.size() !=0) {
                phoneTypeCatalogEntryCacheses.addAll(catalogs.get(0).getCatalogEntryCaches());
            }
            phoneTypeCatalogEntryCacheses = CatalogUtils.getInstance().addEmptyValues(phoneTypeCatalogEntryCacheses);
            mzPhoneSpinner.setAdapter(new CatalogAdapter(mzContext, phoneTypeCatalogEntryCacheses));
            mzPhoneSpinner.setSelection(CatalogUtils.getInstance().getDefaultCatalogPosition(phoneTypeCatalogEntryCacheses));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Linear scan that returns the first row whose tag equals tagValue, or null when none match;
     * tags are integers set by addPhoneLayout and the delete handler, which the cast below
     * unboxes.
     */
    private View getViewWithTag(int tagValue, ArrayList<LinearLayout> phoneViewList) {
        View view = null;
        if (phoneViewList != null) {
            for (View views : phoneViewList) {
                int tag = (int) views.getTag();
                if (tag == tagValue) {
                    view = views;
                    break;
                }
            }
            return view;
        }
        return view;
    }

    /**
     * Takes the first bracket pair of the mapModalKey; for "phones[2].list[5]" it returns "2", and
     * it returns "0" when either bracket is missing.
     */
    private String getIndex() {
        String key = getValueForKey("mapModalKey");
        String index = "0";
        if (null != key) {
            int startIndexOfIndex = key.indexOf("[");
            int endIndexOfIndex = key.indexOf("]");
            if (startIndexOfIndex != -1 && endIndexOfIndex != -1) {
                index = key.substring(startIndexOfIndex + 1, endIndexOfIndex);
                Log.e("MZPHONEVIEW", "Index is : " + index);
            }
            return index;
        } else
            return index;
    }

    /**
     * Matches attribute names case-insensitively and returns the trimmed value; when no attribute
     * matches, whatever keyName was asked for, it falls back to the field's own mapModalKey.
     */
    public String getValueForKey(String keyName) {
        if (attrArr != null && attrArr.size() > 0) {
            for (int i = 0; i < attrArr.size(); i++) {
                if (attrArr.get(i).getName().equalsIgnoreCase(keyName)) {
                    return attrArr.get(i).getValue().trim();
                }
            }
        }
        return fieldObj.getMapModalKey();
    }

    /**
     * Takes the last bracket pair instead; for "phones[2].list[5]" it returns "5".
     */
    private String getRepeatedIndex() {
        String key = getValueForKey("mapModalKey");
        String index = "0";
        if (null != key) {
            int startIndexOfIndex = key.lastIndexOf('[');
            int endIndexOfIndex = key.lastIndexOf(']');

            if (startIndexOfIndex != -1 && endIndexOfIndex != -1) {
                index = key.substring(startIndexOfIndex + 1, endIndexOfIndex);
                Log.e("MZCATVIEW", "RepeatedIndex is : " + index);
            }
            return index;
        } else
            return index;
    }
}
