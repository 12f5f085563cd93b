/*
 * Renders a field's related entities as a vertical stack of tappable rows, one per relation. The
 * constructor reads the field attribute "mapModalKey", looks up the JSON array for that value
 * through domUtils, and has Gson turn it into entityRelationList. getView then inflates one row
 * per relation. Tapping a row's number opens the matching item through showSelectedEntity. If no
 * array is found, the list stays null and getView returns only the empty container.
 */
package com.selvimex.dywidgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.SBNavUtils;
import com.selvimex.common.UIException;
import com.selvimex.domain.relatedentity.Relation;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MZRelatedEntityLineItemView extends MZDynamicView {

    AppCompatActivity mzContext;
    LayoutInflater mzInfalter;
    MZMetaField fieldObj;
    Typeface typeface;
    ArrayList<MZMetaAttrs> attrArr;
    MZDomainUtils domUtils;

    /**
     * Stays null when the domain has no array for the key, and getView checks for null rather than
     * for an empty list.
     */
    List<com.selvimex.domain.relatedentity.Relation> entityRelationList = null;

    /**
     * These are reassigned for each row in getView, so after rendering they point at the last
     * row's views. The click handlers never read them.
     */
    TextView re_lable_txt,re_entity_num_txt;

    public MZRelatedEntityLineItemView(AppCompatActivity context, MZMetaField fieldObj, MZDomainUtils domUtils) {
        mzContext = context;
        mzInfalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fieldObj = fieldObj;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ccmize.ttf");
        attrArr = fieldObj.getAttrs();
        this.domUtils = domUtils;
        attrArr = fieldObj.getAttrs();
        JSONArray mapCordArr = domUtils.getJSArrayValue(MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr));
        if (mapCordArr != null) {
            Gson gson = getGson();
            Type type = new TypeToken<List<Relation>>() {
            }.getType();
            // Gson needs the TypeToken to keep the List<Relation> element type, which erasure
            // would otherwise lose; without it the elements would not be Relation objects.
            entityRelationList = gson.fromJson(mapCordArr.toString(), type);
        }
    }

    @Override
    public View getView(int position) throws UIException {
        View root_view = mzInfalter.inflate(R.layout.related_entity_line_item_view, null);

        LinearLayout mainLayout = (LinearLayout) root_view.findViewById(R.id.mzrelentity_line_view_layout);

        if (entityRelationList != null){
            // curRel is final, so each anonymous click listener captures its own relation and
            // reads it at click time.
            for (final Relation curRel : entityRelationList) {
                View root_view1 = mzInfalter.inflate(R.layout.related_line_item_layout, null);

                re_lable_txt = (TextView) root_view1.findViewById(R.id.re_lable_txt);
                re_entity_num_txt = (TextView) root_view1.findViewById(R.id.re_entity_num_txt);

                // The catalog "EntityType" display name is preferred, and a missing or empty name
                // falls back to the raw type; for example, a type with no catalog entry shows as
                // "Return # ". A null type leaves the label as the layout defines it.
                if (curRel.getEntityType() != null) {
                    String displayName = CatalogUtils.getInstance().getNameFromCatalog(mzContext, "EntityType", curRel.getEntityType().trim());
                    if (displayName != null && !displayName.isEmpty()) {
                        re_lable_txt.setText(displayName + " # ");
                    } else {
                        re_lable_txt.setText(curRel.getEntityType() + " # ");
                    }
                }
                // Concatenating with "" gives the id's string form, and the click handler builds
                // the same string for showSelectedEntity.
                re_entity_num_txt.setText(curRel.getEntityId() + "");

                re_entity_num_txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectedEntity(curRel.getEntityId() + "", curRel.getEntityType());
                    }
                });

                mainLayout.addView(root_view1);
            }
        }

        return root_view;
    }

    /**
     * Maps a relation type to a smart-block name and opens the item with SBNavUtils, always
     * passing 3 as the fourth argument. Types not listed open nothing. SupportRequest and
     * ProductRegistration pass "Draft" as the last argument, and the others pass null.
     */
    private void showSelectedEntity(String iD, String type) {
        if(type != null && iD != null) {
            switch (type) {
                case "ServiceOrder":
                    new SBNavUtils().openItemFromSB(mzContext, "SERVICE_ORDER", iD, 3, null);
                    break;
                case "SupportRequest":
                    new SBNavUtils().openItemFromSB(mzContext, "SB_SUPPORT", iD, 3, "Draft");
                    break;
                case "ServiceQuote":
                    new SBNavUtils().openItemFromSB(mzContext, "SERVICE_QUOTE", iD, 3, null);
                    break;
                case "Order":
                    new SBNavUtils().openItemFromSB(mzContext, "PURCHASE_ORDER", iD, 3, null);
                    break;
                case "Return":
                    new SBNavUtils().openItemFromSB(mzContext, "SB_RETURNS", iD, 3, null);
                    break;
                case "ProductRegistration":
                    new SBNavUtils().openItemFromSB(mzContext, "SB_REGISTRATION", iD, 3, "Draft");
                    break;
                case "InspectionForm":
                    // InspectionForm depends on the intent property
                    // "ACTIVITY_TO_OPEN_IF_IN_FOREGROUND". When it is present, the item opens in
                    // SB_INSPECTION with an empty string as the last argument.
                    if(Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_TO_OPEN_IF_IN_FOREGROUND") != null)
                        new SBNavUtils().openItemFromSB(mzContext, "SB_INSPECTION",iD,3,"");
                    else
                        // without a foreground activity the item is opened in the service order block
                        new SBNavUtils().openItemFromSB(mzContext, "SERVICE_ORDER", iD, 3, null);
                    break;
            }
        }
    }
}
