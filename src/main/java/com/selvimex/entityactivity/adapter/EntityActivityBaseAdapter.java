/*
 * Shows a list of entity activity search results as cards, one row per EntityActivitySearchFields
 * item. getView inflates a row or reuses a recycled one, whose subviews are cached in a
 * ViewHolder, and then setValues fills the row. setValues picks the icon, preview text and buttons
 * from the activity type, feature flags, access checks and the share setting. Clicks are passed to
 * EASearchResultFragment: the card opens the chosen activity, the options icon opens the hotspot
 * bottom sheet, and the delete icon opens a delete dialog. The list reference is held as given, so
 * changes to it, including resetAdapter's clear, show only after notifyDataSetChanged.
 */
package com.selvimex.entityactivity.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.entityactivity.EntityActivityHandler;
import com.selvimex.entityactivity.common.EntityActivitySearchFields;
import com.selvimex.entityactivity.fragments.EASearchResultFragment;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import java.util.LinkedList;

public class EntityActivityBaseAdapter extends BaseAdapter {
    /**
     * Supplies assets, resources and the context for the feature, access and share checks made on
     * every bind.
     */
    AppCompatActivity activity;
    /**
     * The caller's list, stored by reference; this adapter reads it on each bind and each click,
     * and resetAdapter may empty it.
     */
    LinkedList<EntityActivitySearchFields> entityActivitySearchFieldsList;
    LayoutInflater inflater;
    /**
     * Receives the three row click callbacks; it must stay valid for as long as rows can be
     * clicked.
     */
    EASearchResultFragment eaSearchResultFragment;

    public EntityActivityBaseAdapter(AppCompatActivity activity, LinkedList<EntityActivitySearchFields> entityActivitySearchFieldsList, EASearchResultFragment eaSearchResultFragment) {
        this.activity = activity;
        this.entityActivitySearchFieldsList = entityActivitySearchFieldsList;
        this.eaSearchResultFragment = eaSearchResultFragment;
        // Built once from the activity so that each getView call that inflates can reuse it.
        this.inflater = LayoutInflater.from(this.activity);
    }

    /**
     * Returns the total number of items in the data set represented by this Adapter.
     *
     * @return The count of items.
     */
    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view asks for no rows and shows nothing.
        return entityActivitySearchFieldsList != null ? entityActivitySearchFieldsList.size() : 0;
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {
        // Lookup on a LinkedList walks the nodes, so the cost grows with the position.
        return entityActivitySearchFieldsList != null ? entityActivitySearchFieldsList.get(position) : null;
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow place in the list, not item identity, and
        // they change when items are added or removed.
        return position;
    }

    /**
     * Get a View that displays the data at the specified position in the data set. A recycled
     * convertView is reused when available, otherwise a new view is inflated from the layout.
     *
     * @param position    The position of the item within the adapter's data set of the item whose
     *                    view we want.
     * @param convertView The old view to reuse, if possible.
     * @param parent      The parent that this view will eventually be attached to.
     * @return A view corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row the parent's layout params,
            // while the list view adds the row itself.
            convertView = inflater.inflate(R.layout.entity_activity_results_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Runs for new and recycled rows alike, so setValues must set every field that varies per
        // row, or values from an earlier item stay visible.
        setValues(viewHolder, position);
        return convertView;
    }

    private void setValues(ViewHolder holder, final int position) {
        // The icon font is loaded from assets on each bind and applied to the type icon once the
        // switch below has set its text.
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/ccmize.ttf");

        // Nothing is set unless the item and its activity type are non-null; the switch below
        // needs a non-null type because it lowercases it.
        if (this.entityActivitySearchFieldsList != null && this.entityActivitySearchFieldsList.size() > 0 && this.entityActivitySearchFieldsList.get(position) != null && this.entityActivitySearchFieldsList.get(position).getActivityType() != null) {
            holder.txt_ea_type.setText(entityActivitySearchFieldsList.get(position).getActivityType());
            holder.txt_ea_created_time.setText(entityActivitySearchFieldsList.get(position).getCreatedTime());

            // Under this client feature, an item whose first extension code equals either of the
            // two source names, ignoring case, shows the extension date/time and third extension
            // value in place of the creator and created date. For example, a code of "salesforce"
            // matches, while a null or any other code falls back to the creator fields.
            if (AccessControlManager.getInstance().isFeatureIncluded(activity, "FEATURE_TRIMBLE_CLIENT")) {
                if (this.entityActivitySearchFieldsList.get(position).getMaster_Extn01Code() != null
                        && (this.entityActivitySearchFieldsList.get(position).getMaster_Extn01Code().equalsIgnoreCase("Remedy") || this.entityActivitySearchFieldsList.get(position).getMaster_Extn01Code().equalsIgnoreCase("SalesForce"))) {
                    holder.txt_ea_created_date.setText(entityActivitySearchFieldsList.get(position).getMaster_Extn01DateTime());
                    holder.txt_ea_created_by.setText(entityActivitySearchFieldsList.get(position).getMaster_Extn03Value());
                } else {
                    holder.txt_ea_created_by.setText(entityActivitySearchFieldsList.get(position).getCreatedBy());
                    holder.txt_ea_created_date.setText(entityActivitySearchFieldsList.get(position).getCreatedDateTime());
                }

            } else {
                // Without the feature flag, the creator and created date/time are always shown.
                holder.txt_ea_created_by.setText(entityActivitySearchFieldsList.get(position).getCreatedBy());
                holder.txt_ea_created_date.setText(entityActivitySearchFieldsList.get(position).getCreatedDateTime());
            }

            // An empty or null subtype clears the subtype text.
            if (entityActivitySearchFieldsList.get(position).getSubTypeName() != null &&
                    !entityActivitySearchFieldsList.get(position).getSubTypeName().isEmpty()) {
                holder.txt_entity_activity_sub_type.setText(entityActivitySearchFieldsList.get(position).getSubTypeName());
            } else {
                holder.txt_entity_activity_sub_type.setText("");
            }
            // The participants line is shown only when sharing is enabled and the hotspot string
            // has text once trimmed. It reads as the localized participants label, then " : ",
            // then the hotspot string, so a blank string such as "  " hides the line.
            if (CommonUtilities.getInstance().isEnableShareInActivity(activity)) {
                if (entityActivitySearchFieldsList.get(position).getMaster_ParticipantHotSpots() != null && !entityActivitySearchFieldsList.get(position).getMaster_ParticipantHotSpots().trim().isEmpty()) {
                    holder.txt_participant_hotspots.setVisibility(View.VISIBLE);
                    holder.txt_participant_hotspots.setText(LocalizationHelper.getInstance().getLocaleString(activity, R.string.locale_label_participants, R.string.label_participants) + " : " + entityActivitySearchFieldsList.get(position).getMaster_ParticipantHotSpots());
                } else {
                    holder.txt_participant_hotspots.setVisibility(View.GONE);
                }
            } else {
                holder.txt_participant_hotspots.setVisibility(View.GONE);
            }

            // Defaults applied before the switch: creator shown, preview hidden, options menu
            // INVISIBLE, which keeps its space, unlike GONE. The cases below turn on only what
            // their type needs.
            holder.txt_ea_created_by.setVisibility(View.VISIBLE);
            holder.txt_latestComments.setVisibility(View.GONE);
            holder.txt_hspot_options_menu.setVisibility(View.INVISIBLE);

            // Matching the lowercased type lets "Comment", "COMMENTS" and similar forms reach the
            // same case, and each of the first four cases takes both the singular and the plural.
            switch (entityActivitySearchFieldsList.get(position).getActivityType().toLowerCase()) {
                case "comment":
                case "comments":
                    // Whether comments can be deleted is decided by the handler, for the activity
                    // as a whole.
                    if (EntityActivityHandler.getInstance().isEACommentDeleteFnAvailable(activity)) {
                        holder.txt_hspot_delete.setVisibility(View.VISIBLE);
                    } else {
                        holder.txt_hspot_delete.setVisibility(View.GONE);
                    }
                    holder.txt_ea_type_icon.setText(activity.getResources().getString(R.string.icon_comments));
                    // The options menu appears only when sharing is on and the subtype is non-null
                    // and not "External", ignoring case; a null subtype keeps it hidden. The call
                    // and attachment cases use the same test.
                    if (CommonUtilities.getInstance().isEnableShareInActivity(activity)
                            && entityActivitySearchFieldsList.get(position).getMaster_SubType() != null && !entityActivitySearchFieldsList.get(position).getMaster_SubType().equalsIgnoreCase("External")) {
                        holder.txt_hspot_options_menu.setVisibility(View.VISIBLE);
                    }else {
                        holder.txt_hspot_options_menu.setVisibility(View.INVISIBLE);
                    }
                    // The subtype text is made visible only for users allowed ACTIVITY_SAVE.
                    if (AccessControlManager.getInstance().isAccessAllowed(activity, "ACTIVITY_SAVE", null, null)) {
                        holder.txt_entity_activity_sub_type.setVisibility(View.VISIBLE);
                    }
                    // The latest comment text is used as the preview when it is non-empty.
                    if (entityActivitySearchFieldsList.get(position).getLatestComments() != null && !entityActivitySearchFieldsList.get(position).getLatestComments().isEmpty()) {
                        holder.txt_latestComments.setText(entityActivitySearchFieldsList.get(position).getLatestComments());
                        holder.txt_latestComments.setVisibility(View.VISIBLE);
                    } else {
                        holder.txt_latestComments.setVisibility(View.GONE);
                    }
                    break;
                case "call":
                case "calls":
                    // Calls never show a delete button.
                    holder.txt_hspot_delete.setVisibility(View.GONE);
                    holder.txt_ea_type_icon.setText(activity.getResources().getString(R.string.icon_phone));
                    if (CommonUtilities.getInstance().isEnableShareInActivity(activity)
                            && entityActivitySearchFieldsList.get(position).getMaster_SubType() != null && !entityActivitySearchFieldsList.get(position).getMaster_SubType().equalsIgnoreCase("External")) {
                        holder.txt_hspot_options_menu.setVisibility(View.VISIBLE);
                    }else{
                        holder.txt_hspot_options_menu.setVisibility(View.INVISIBLE);
                    }
                    break;
                case "email":
                case "emails":
                    holder.txt_hspot_delete.setVisibility(View.GONE);
                    holder.txt_ea_type_icon.setText(activity.getResources().getString(R.string.icon_email));

                    // Under the client feature, the creator line for emails is hidden unless
                    // ACTIVITY_SAVE is allowed; when it is allowed, the line shows the
                    // notification sender in place of the creator set above.
                    if (AccessControlManager.getInstance().isFeatureIncluded(activity, "FEATURE_TRIMBLE_CLIENT")) {
                        holder.txt_ea_created_by.setVisibility(View.GONE);
                        if (AccessControlManager.getInstance().isAccessAllowed(activity, "ACTIVITY_SAVE", null, null)) {
                            holder.txt_ea_created_by.setText((entityActivitySearchFieldsList.get(position).getMaster_Notification_NotificationFrom()));
                            holder.txt_ea_created_by.setVisibility(View.VISIBLE);
                        }
                    }
                    // For emails the activity type description is the preview text.
                    if (entityActivitySearchFieldsList.get(position).getActivityTypeDesc() != null
                            && !entityActivitySearchFieldsList.get(position).getActivityTypeDesc().isEmpty()) {
                        holder.txt_latestComments.setText(entityActivitySearchFieldsList.get(position).getActivityTypeDesc());
                        holder.txt_latestComments.setVisibility(View.VISIBLE);
                    } else {
                        holder.txt_latestComments.setVisibility(View.GONE);
                    }
                    break;
                case "attachment":
                case "attachments":
                    if (CommonUtilities.getInstance().isEnableShareInActivity(activity)
                            && entityActivitySearchFieldsList.get(position).getMaster_SubType() != null && !entityActivitySearchFieldsList.get(position).getMaster_SubType().equalsIgnoreCase("External")) {
                        holder.txt_hspot_options_menu.setVisibility(View.VISIBLE);
                    }else{
                        holder.txt_hspot_options_menu.setVisibility(View.INVISIBLE);
                    }
                    // Whether attachments can be deleted is decided by a separate handler check
                    // from the one used for comments.
                    if (EntityActivityHandler.getInstance().isEAAttachmentDeleteFnAvailable(activity)) {
                        holder.txt_hspot_delete.setVisibility(View.VISIBLE);
                    } else {
                        holder.txt_hspot_delete.setVisibility(View.GONE);
                    }
                    holder.txt_ea_type_icon.setText(activity.getResources().getString(R.string.icon_attachments));
                    // The latest attachment name is the preview when it is non-empty.
                    if (entityActivitySearchFieldsList.get(position).getMaster_LatestAttachmentName() != null && !entityActivitySearchFieldsList.get(position).getMaster_LatestAttachmentName().isEmpty()) {
                        holder.txt_latestComments.setText(entityActivitySearchFieldsList.get(position).getMaster_LatestAttachmentName());
                        holder.txt_latestComments.setVisibility(View.VISIBLE);
                    } else {
                        holder.txt_latestComments.setVisibility(View.GONE);
                    }
                    break;
                // The text, print and video types set only their icon and hide delete; the options
                // menu and preview keep the defaults set before the switch.
                case "text":
                    holder.txt_ea_type_icon.setText(activity.getResources().getString(R.string.icon_sms_text));
                    holder.txt_hspot_delete.setVisibility(View.GONE);
                    break;
                case "print":
                    holder.txt_ea_type_icon.setText(activity.getResources().getString(R.string.ICON_PRINT));
                    holder.txt_hspot_delete.setVisibility(View.GONE);
                    break;
                case "video":
                    holder.txt_ea_type_icon.setText(activity.getResources().getString(R.string.icon_onvideo_text));
                    holder.txt_hspot_delete.setVisibility(View.GONE);
                    break;
                case "assign":
                    // Assign rows always show the delete button, with no handler check.
                    holder.txt_hspot_delete.setVisibility(View.VISIBLE);
                    holder.txt_ea_type_icon.setText(activity.getResources().getString(R.string.icon_assign));
                    break;
            }
            // The icon strings are meant to be drawn with the icon font, so the typeface is
            // applied after the switch has set the icon text.
            holder.txt_ea_type_icon.setTypeface(tf);

            // Listeners are set again on every bind, so a recycled row always calls back with its
            // current position. The item is looked up in the list when the click happens, not when
            // the row is bound.
            holder.card_view_results_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the detail for this row's entity type id, activity type and type
                    // description.
                    eaSearchResultFragment.launchSelectedTypeFragment(entityActivitySearchFieldsList.get(position).getEntityTypeId(),
                            entityActivitySearchFieldsList.get(position).getActivityType(),
                            entityActivitySearchFieldsList.get(position).getActivityTypeDesc());
                }
            });
            holder.txt_hspot_options_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row's participant hotspot string and entity type id to the bottom
                    // sheet.
                    eaSearchResultFragment.displayHotspotOptionsMenuInBottomSheet(entityActivitySearchFieldsList.get(position).getMaster_ParticipantHotSpots(), entityActivitySearchFieldsList.get(position).getEntityTypeId());
                }
            });
            holder.txt_hspot_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole item goes to the delete dialog, which can then act on that exact
                    // item.
                    eaSearchResultFragment.showDeleteDialog(entityActivitySearchFieldsList.get(position));
                }
            });
        }
    }

    /**
     * Empties the list only when it holds exactly one item; with two or more items it keeps them
     * and only asks for a redraw. For example, with one item the list becomes empty and getCount
     * then returns 0.
     */
    public void resetAdapter() {
        // a single remaining item is cleared before the list is refreshed
        if (entityActivitySearchFieldsList != null && entityActivitySearchFieldsList.size() == 1) {
            entityActivitySearchFieldsList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * An inner, non-static class, because it reads the enclosing adapter's activity to load the
     * icon font.
     */
    public class ViewHolder {
        TextView txt_ea_type, txt_ea_type_icon, txt_ea_created_by, txt_ea_created_date, txt_ea_created_time,
                txt_latestComments, txt_participant_hotspots, txt_entity_activity_sub_type, txt_hspot_options_menu,
                txt_hspot_delete;
        CardView card_view_results_list_item;

        public ViewHolder(View view) {
            // The delete and options views show icon glyphs, so they get the icon font once here,
            // when the row is created; the type icon gets it in setValues.
            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/ccmize.ttf");

            txt_ea_type = view.findViewById(R.id.txt_entity_activity_type);
            txt_ea_type_icon = view.findViewById(R.id.txt_ea_type_icon);
            card_view_results_list_item = view.findViewById(R.id.card_view_results_list_item);
            txt_ea_created_date = view.findViewById(R.id.txt_created_date);
            txt_ea_created_by = view.findViewById(R.id.txt_created_by);
            txt_ea_created_time = view.findViewById(R.id.txt_created_time);
            txt_latestComments = view.findViewById(R.id.txt_latestComments);
            txt_participant_hotspots = view.findViewById(R.id.txt_participant_hotspots);
            txt_entity_activity_sub_type = view.findViewById(R.id.txt_entity_activity_sub_type);
            txt_hspot_options_menu = view.findViewById(R.id.txt_hspot_options_menu);
            // These lookups rely on every listed id being present in the row layout, since the two
            // lines below call methods on the results straight away.
            txt_hspot_delete = view.findViewById(R.id.txt_hspot_delete);

            txt_hspot_delete.setTypeface(tf);
            txt_hspot_options_menu.setTypeface(tf);
        }
    }
}
