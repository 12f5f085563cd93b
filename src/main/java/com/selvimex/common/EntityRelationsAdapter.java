/*
 * Shows a list of Relation records as cards, one related_entities_card_layout row per item.
 * getView inflates a row and populateRow fills its text views from the Relation at that position.
 * It turns entity type codes into catalog names and joins source type, status, message and
 * relation type into one detail line. When built with isLinkClickable and a non-null sbEntityType,
 * the entity and source numbers become tappable and go through showSelectedEntity, which maps an
 * entity type to a screen key for SBNavUtils. The list is held in a field, not in ArrayAdapter's
 * own storage, so getCount and getItem read it directly.
 */
package com.selvimex.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.domain.relatedentity.Relation;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import java.util.List;

public class EntityRelationsAdapter extends ArrayAdapter<Relation> {
    private List<Relation> entityRelationList;
    private int rowLayout;
    private AppCompatActivity activity;
    boolean isLinkClickable=false;
    /**
     * Type of the entity whose screen hosts this list, compared case-insensitively with each row's
     * entity type to decide which number acts as a link; null disables both links.
     */
    String sbEntityType= null;

    /**
     * Builds an adapter with links disabled: isLinkClickable stays false and sbEntityType null, so
     * populateRow attaches no click listeners.
     */
    public EntityRelationsAdapter(AppCompatActivity context, List<Relation> entityRelationList) {
        // The superclass gets no list, so its own item storage stays empty and getCount and
        // getItem are overridden to read entityRelationList instead.
        super(context, R.layout.related_entities_card_layout);
        this.activity = context;
        this.rowLayout = R.layout.related_entities_card_layout;
        this.entityRelationList= entityRelationList;
    }

    public EntityRelationsAdapter(AppCompatActivity context, List<Relation> entityRelationList, boolean isLinkClickable, String sbEntityType) {
        super(context, R.layout.related_entities_card_layout);
        this.activity = context;
        this.rowLayout = R.layout.related_entities_card_layout;
        this.entityRelationList = entityRelationList;
        this.isLinkClickable=isLinkClickable;
        this.sbEntityType=sbEntityType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a new row from rowLayout with attachToRoot false, so any view
        // populateRow leaves unset keeps the layout's default text.
        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = inflater.inflate(rowLayout, parent, false);
        populateRow(rowView, position);

        return rowView;
    }

    @Override
    public Relation getItem(int position) {

        // Reads the field list directly; position must be below getCount or List.get throws.
        return entityRelationList.get(position);
    }

    private void populateRow(View rowView, final int position) {

        // Any exception while filling the row is caught and printed, so one bad Relation leaves
        // its row partly filled instead of breaking the list.
        try {
            // Get reference to views of row layout
            TextView txtId = (TextView) rowView.findViewById(R.id.txtEntityType);
            TextView txtEntityNo = (TextView) rowView.findViewById(R.id.txtEntityNo);
            TextView txtSourceEntityType = (TextView) rowView.findViewById(R.id.txtSourceEntityType);
            TextView txtSourceEntityNo =  (TextView) rowView.findViewById(R.id.txtSourceEntityNo);
            TextView txtEntityId = (TextView) rowView.findViewById(R.id.txtEntityId);
            TextView txtSourceEntityDetails = (TextView) rowView.findViewById(R.id.txtSourceEntityDetails);

            // For Field Labels
            String sourceTypeStr = LocalizationHelper.getInstance().getLocaleString(activity, R.string.LOCALE_LABEL_SOURCE_TYPE, R.string.STRING_SRC_TYPE);
            // Each label comes from LocalizationHelper with a locale key and a fallback string
            // resource, resolved once per row and reused in the detail line below.
            String sourceRefNoStr = LocalizationHelper.getInstance().getLocaleString(activity, R.string.LOCALE_LABEL_SOURCE_ENTITY_REF, R.string.STRING_SRC_ENTITY_REF);
            String relationStatusStr = LocalizationHelper.getInstance().getLocaleString(activity, R.string.LOCALE_LABEL_RELATION_STATUS, R.string.STRING_RELATION_STATUS);
            String messageStr = LocalizationHelper.getInstance().getLocaleString(activity, R.string.LOCALE_LABEL_MESSAGE, R.string.STRING_MSG);

            if (entityRelationList != null && entityRelationList.size() != 0)
            {
                // Set data in views
                if (entityRelationList.get(position).getEntityType() != null) {
                    // The trimmed type code is looked up in the EntityType catalog; a null or
                    // empty name falls back to the raw, untrimmed code, and either is followed by
                    // " # ".
                    String entityType = CatalogUtils.getInstance().getNameFromCatalog(activity, "EntityType", entityRelationList.get(position).getEntityType().trim());

                    if (entityType != null && !entityType.isEmpty()){
                    txtId.setText(entityType + " # ");
                    }
                    else{
                        txtId.setText(entityRelationList.get(position).getEntityType() + " # ");
                    }
                }

                if(entityRelationList.get(position).getEntityCode() != null){
                    txtEntityNo.setText(entityRelationList.get(position).getEntityCode());
                }

                if (entityRelationList.get(position).getEntityId() != null) {
                    txtEntityId.setText(String.valueOf(entityRelationList.get(position).getEntityId()));
                }

                // The source reference label and number are set only for a non-empty source code;
                // otherwise both views keep their layout text.
                if (entityRelationList.get(position).getSourceEntityCode() != null && !entityRelationList.get(position).getSourceEntityCode().isEmpty()) {
                    txtSourceEntityType.setText(sourceRefNoStr);
                    txtSourceEntityNo.setText(entityRelationList.get(position).getSourceEntityCode().trim());
                }

                // entityMsg collects up to four parts in fixed order, each only when its value is
                // non-empty. For example, source type name "X", status "Open", no message and
                // relation type "COPY" give the source type label + " : X | " + the status label +
                // " : Open | Source entity Type : Copy From".
                String entityMsg = "";
                if (entityRelationList.get(position).getSourceEntityType() != null && !entityRelationList.get(position).getSourceEntityType().isEmpty()) {
                    String sourceType = CatalogUtils.getInstance().getNameFromCatalog(activity, "EntityType", entityRelationList.get(position).getSourceEntityType().trim());

                    if (sourceType != null && !sourceType.isEmpty())
                        entityMsg = sourceTypeStr + " : " + sourceType + " | ";
                    else
                        entityMsg = sourceTypeStr + " : " + entityRelationList.get(position).getSourceEntityType().trim() + " | ";
                }
                if (entityRelationList.get(position).getStatus() != null && !entityRelationList.get(position).getStatus().isEmpty()) {
                    entityMsg += relationStatusStr + " : " + entityRelationList.get(position).getStatus().trim() + " | ";
                }
                if (entityRelationList.get(position).getMessage() != null && !entityRelationList.get(position).getMessage().isEmpty()) {
                    entityMsg += messageStr + " : " + entityRelationList.get(position).getMessage().trim();
                }
                if (entityRelationList.get(position).getEntityRelationType() != null && !entityRelationList.get(position).getEntityRelationType().isEmpty()) {
                    // COPY is matched ignoring case and shown as "Copy From"; any other relation
                    // type is appended as given, untrimmed.
                    if (entityRelationList.get(position).getEntityRelationType().equalsIgnoreCase("COPY")){
                        entityMsg += "Source entity Type : "+"Copy From";}
                    else
                        entityMsg += "Source entity Type : "+ entityRelationList.get(position).getEntityRelationType();

                }
                txtSourceEntityDetails.setText(entityMsg);
            }

            // Listeners are attached only when links are enabled and sbEntityType is set; each
            // captures the final position and re-reads the list when tapped.
            if (isLinkClickable && sbEntityType != null) {
                txtEntityNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The entity number opens the related entity only when its type differs
                        // from sbEntityType, ignoring case, so a row of the hosting entity's own
                        // type is not a link target.
                        if (entityRelationList.get(position) != null && entityRelationList.get(position).getEntityType() != null && !entityRelationList.get(position).getEntityType().equalsIgnoreCase(sbEntityType)) {
                            showSelectedEntity(entityRelationList.get(position).getEntityCode(), entityRelationList.get(position).getEntityType());
                        }

                    }
                });
                txtSourceEntityNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The source number opens the source entity only when the row's entity
                        // type equals sbEntityType and the relation type is COPY, both ignoring
                        // case; it navigates with the source code and source type.
                        if (entityRelationList.get(position) != null && entityRelationList.get(position).getEntityType() != null && entityRelationList.get(position).getEntityType().equalsIgnoreCase(sbEntityType)&& entityRelationList.get(position).getEntityRelationType() != null && entityRelationList.get(position).getEntityRelationType().equalsIgnoreCase("COPY")) {
                            showSelectedEntity(entityRelationList.get(position).getSourceEntityCode(), entityRelationList.get(position).getSourceEntityType());
                        }

                    }
                });
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public int getCount() {


        // A null list counts as zero rows, so the list shows nothing instead of throwing.
        if (entityRelationList != null) {
            return entityRelationList.size();
        } else {
            return 0;
        }
    }

    /**
     * Maps an entity type to a screen key for SBNavUtils.openItemFromSB and passes the entity
     * number along; types match exactly and case-sensitively, and unlisted types open nothing.
     */
    public void showSelectedEntity(String entityNo,String entityType)
    {
        // Both checks are needed because switching on a null String throws NullPointerException.
        if(entityType == null)
            return;
        if(entityNo == null)
            return;
        switch (entityType)
        {
            case "Order":
                new SBNavUtils().openItemFromSB(activity, "PURCHASE_ORDER", entityNo, 3, null);
                break;
            case "Return":
                new SBNavUtils().openItemFromSB(activity, "SB_RETURNS", entityNo, 3, null);
                break;
            case "ServiceQuote":
                // Without braces this if guards the navigation call below, so a ServiceQuote opens
                // nothing when the FEATURE_REMOVE_NAV_TO_SQ_FROM_INSP feature is included.
                if(!AccessControlManager.getInstance().isFeatureIncluded(activity, "FEATURE_REMOVE_NAV_TO_SQ_FROM_INSP"))

                new SBNavUtils().openItemFromSB(activity, "SERVICE_QUOTE", entityNo, 3, null);
                break;
            case "ServiceOrder":
                new SBNavUtils().openItemFromSB(activity, "SERVICE_ORDER", entityNo, 3, null);
                break;
            case "SupportRequest":
                // SupportRequest and ProductRegistration pass "Draft" as the last argument, where
                // most other cases pass null.
                new SBNavUtils().openItemFromSB(activity, "SB_SUPPORT", entityNo, 3, "Draft");
                break;
            case "InspectionForm":
                // An InspectionForm opens SB_INSPECTION with an empty last argument when the
                // activity's intent carries ACTIVITY_TO_OPEN_IF_IN_FOREGROUND; otherwise it opens
                // SERVICE_ORDER with the same number.
                if(Utils.getInstance().getIntentProperty(activity, "ACTIVITY_TO_OPEN_IF_IN_FOREGROUND")!=null)
                new SBNavUtils().openItemFromSB(activity, "SB_INSPECTION", entityNo, 3, "");
                else
                new SBNavUtils().openItemFromSB(activity, "SERVICE_ORDER", entityNo, 3, null);
                break;
            case "ProductRegistration":
                new SBNavUtils().openItemFromSB(activity, "SB_REGISTRATION", entityNo, 3, "Draft");
                break;
        }
    }

}
