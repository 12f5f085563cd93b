/*
 * Binds rows of a service-order cursor into job cards and wires each card's icons to dialing, map
 * navigation, comments, activities and offline download. The adapter keeps the cursor passed at
 * construction, and its helper methods move or read that stored cursor, so they depend on its
 * current row. A one-time feature check in the constructor picks between two modes, and the mode
 * decides what each icon's view tags hold and what a tap on it does. In one mode the comments icon
 * opens an options dialog whose items come from a bundled JSON asset. A row's position or record
 * id travels from bind time to the later tap through those view tags.
 */
package com.selvimex.channelconnect.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.gpstracker.LatLong;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.androidutils.offline.MasterDataDownloadHandler;
import com.selvimex.androidutils.webview.WebViewActivity;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.GlobalAttachmentsCommentsActivity;
import com.selvimex.channelconnect.calendar.ServiceLocationMapFragment;
import com.selvimex.channelconnect.common.OnTechJobMenuClickLisetner;
import com.selvimex.common.SBNavUtils;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.xref.EntityXRefResult;
import com.selvimex.entityactivity.activity.EntityActivity;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.service.serviceorder.common.SOCardItem;
import com.selvimex.service.serviceorder.common.SOCardOptionDomain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Column names read here (service_order_id, master_id, service_status, customer_* and the rest)
 * must exist in the bound cursor, because each lookup goes through getColumnIndex on the current
 * row.
 */
public class TechnicianJobListAdapter extends ResourceCursorAdapter {
    /**
     * Cursor given to the constructor; the phone and address helpers read this object, not the
     * cursor handed to bindView.
     */
    Cursor cursor;
    AppCompatActivity mActivity;
    /**
     * Listener kept from the constructor but never invoked anywhere in this adapter.
     */
    OnTechJobMenuClickLisetner onMenuClickLisetner;
    /**
     * Locale-dependent format used both to parse and to print dates in getDateTime.
     */
    private final SimpleDateFormat dateFormat;
    /**
     * Icon font applied to every glyph-style TextView on the card.
     */
    Typeface typeface;
    /**
     * Code-to-name pairs used to turn a service request type code into a display name.
     */
    List<EntityXRefResult> serviceTypeXrefList;

    /**
     * Fields read by showRouteMap; only the address is assigned here, set when the locator icon is
     * tapped.
     */
    String selctedCustomerName = null;
    String selctedCustomerAddr = null;
    String selctedCustomerContact = null;
    Location currentLoction = null;
    LatLong customerLoction = null;

    /**
     * Chosen once in the constructor and never changed, so every bound row uses the same icon
     * behaviour.
     */
    private boolean isHPClient = false;

    /**
     * Builds the adapter with a row layout, a cursor that may be null, optional type xrefs and the
     * icon typeface.
     */
    public TechnicianJobListAdapter(AppCompatActivity activity, int layout, Cursor c, List<EntityXRefResult> serviceTypeXrefResultList, int flags, Typeface typeFace, OnTechJobMenuClickLisetner onMenuClickLisetner) {
        super(activity, layout, c, flags);
        this.typeface = typeFace;
        this.cursor = c;
        this.onMenuClickLisetner = onMenuClickLisetner;
        mActivity = activity;
        dateFormat = DateFormatManager.getDateFormatForLocale(activity);
        // The feature lookup runs once here instead of on each bind, and it switches the card into
        // the options-dialog mode.
        if (AccessControlManager.getInstance().isFeatureIncluded(mActivity, "FEATURE_HP_CLIENT")) {
            isHPClient = true;
        }

        this.serviceTypeXrefList = serviceTypeXrefResultList;
    }

    /**
     * Rows are recycled, so every visibility, tag and listener set here must be reset on both
     * branches, or a card keeps state from an earlier row.
     */
    @Override
    public void bindView(View view, final Context context, Cursor c) {
        TextView customer_icon = (TextView) view.findViewById(R.id.customer_icon);

        TextView entity_ref_text = (TextView) view.findViewById(R.id.entity_ref_text);
        TextView entity_ref_icon = (TextView) view.findViewById(R.id.entity_ref_icon);
        TextView prd_qty_icon = (TextView) view.findViewById(R.id.prd_qty_icon);
        TextView prd_qty_text = (TextView) view.findViewById(R.id.prd_qty_text);

        TextView textCustomerName = (TextView) view.findViewById(R.id.textCustomerName);
        TextView textSONubmer = (TextView) view.findViewById(R.id.textSONubmer);
        TextView textSOStatus = (TextView) view.findViewById(R.id.textSOStatus);
        TextView address_icon = (TextView) view.findViewById(R.id.address_icon);
        TextView address_txt = (TextView) view.findViewById(R.id.address_txt);
        TextView clockInIcon = (TextView) view.findViewById(R.id.clockInIcon);
        TextView clockOutIcon = (TextView) view.findViewById(R.id.clockOutIcon);
        TextView textServiceStartTime = (TextView) view.findViewById(R.id.textServiceStartTime);
        TextView textServiceEndTime = (TextView) view.findViewById(R.id.textServiceEndTime);
        TextView customerLocatorText = (TextView) view.findViewById(R.id.txtCustomerLocator);
        TextView phone_icon = (TextView) view.findViewById(R.id.phone_icon);
        TextView comments_icon = (TextView) view.findViewById(R.id.comments_icon);
        TextView textLockIconDash = (TextView) view.findViewById(R.id.textLockIconDash);
        TextView icon_download = (TextView) view.findViewById(R.id.icon_download);

        View statusLine = view.findViewById(R.id.status_line);

        // These four views are only switched to visible for the "csmd" client and are never hidden
        // here, so the layout's default state applies otherwise.
        if (Utils.getInstance().isAClient("csmd")) {
            prd_qty_text.setVisibility(View.VISIBLE);
            prd_qty_icon.setVisibility(View.VISIBLE);
            entity_ref_text.setVisibility(View.VISIBLE);
            entity_ref_icon.setVisibility(View.VISIBLE);
        }
        TextView sr_type_icon = (TextView) view.findViewById(R.id.sr_type_icon);
        TextView sr_type_text = (TextView) view.findViewById(R.id.sr_type_text);

        // Icon glyphs render only with the custom typeface, so each icon view gets it on every
        // bind.
        customer_icon.setTypeface(typeface);
        address_icon.setTypeface(typeface);
        clockInIcon.setTypeface(typeface);
        clockOutIcon.setTypeface(typeface);
        customerLocatorText.setTypeface(typeface);
        phone_icon.setTypeface(typeface);
        comments_icon.setTypeface(typeface);
        sr_type_icon.setTypeface(typeface);
        textLockIconDash.setTypeface(typeface);

        icon_download.setTypeface(typeface);

        // The two modes put different data in the default tag: the row position as a string in the
        // first mode, the service status in the other. handleActionItems parses the default tag as
        // a position, so it only works with the first mode's tagging.
        if (isHPClient) {
            comments_icon.setTag(c.getPosition() + "");
            // When master_id or service_status is null, the keyed tags set by a recycled row are
            // kept in this mode.
            if (c != null && c.getString(c.getColumnIndex("master_id")) != null && c.getString(c.getColumnIndex("service_status")) != null) {
                comments_icon.setTag(R.id.comments_icon, c.getString(c.getColumnIndex("master_id")));
                comments_icon.setTag(R.string.status, c.getString(c.getColumnIndex("service_status")));
                // The download marker shows whether this service order is already stored for
                // offline use under the "ServiceOrder" type.
                if (MasterDataDownloadHandler.getInstance().isRecordDownloaded((String) comments_icon.getTag(R.id.comments_icon), "ServiceOrder")) {
                    icon_download.setVisibility(View.VISIBLE);
                } else {
                    icon_download.setVisibility(View.GONE);
                }
            }
        } else {
            icon_download.setVisibility(View.GONE);
            // Without both ids the tags are cleared so a recycled card cannot open the comments
            // screen for another order.
            if (c != null && c.getString(c.getColumnIndex("master_id")) != null && c.getString(c.getColumnIndex("service_status")) != null) {
                comments_icon.setTag(R.id.comments_icon, c.getString(c.getColumnIndex("master_id")));
                comments_icon.setTag(R.id.ea_tag, c.getString(c.getColumnIndex("service_order_id")));
                comments_icon.setTag(c.getString(c.getColumnIndex("service_status")));
            } else {
                comments_icon.setTag(R.id.comments_icon, null);
                comments_icon.setTag(R.id.ea_tag, null);
                comments_icon.setTag(null);
            }
        }

        // Reads only the tags at tap time, so the click uses whatever row last bound this view.
        comments_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHPClient) {
                    handleOptionsClick(comments_icon, icon_download);
                } else {
                    // Both the status tag and the master_id tag must be present; otherwise the tap
                    // does nothing.
                    if (v.getTag() != null && v.getTag(R.id.comments_icon) != null) {
                        String status = (String) v.getTag();
                        String entityId = (String) v.getTag(R.id.comments_icon);
                        String entityCode = null;
                        if (v.getTag() != null && v.getTag(R.id.ea_tag) != null) {
                            entityCode = (String) v.getTag(R.id.ea_tag);
                        }
                        Bundle args = new Bundle();
                        args.putBoolean("IS_FROM_SO", true);
                        args.putBoolean("IS_FROM_GLOBAL_ACTIVITY", true);
                        // entityCode prefers service_order_id and falls back to master_id, while
                        // entityId is always master_id.
                        if (entityCode != null) {
                            args.putString("entityCode", entityCode);
                        } else {
                            args.putString("entityCode", entityId);
                        }
                        args.putString("entityId", entityId);
                        args.putString("entityType", "ServiceOrder");
                        args.putString("searchEntityType", "ServiceOrder");
                        args.putString("entityStatus", status);
                        Intent upIntent = new Intent(mActivity, GlobalAttachmentsCommentsActivity.class);
                        upIntent.putExtras(args);
                        mActivity.startActivity(upIntent);
                    }
                }
            }
        });

        if (c != null) {
            // Prefixes the order number with the localized short label, for example label "SO#"
            // and id "1002" give "SO#1002".
            textSONubmer.setText(mActivity.getResources().getText(R.string.so_no_short_cut) + c.getString(c.getColumnIndex("service_order_id")));
            // For one named client the start and end columns are read as epoch milliseconds and
            // printed with AM/PM; otherwise they are parsed with the locale format.
            if (Utils.getInstance().isAClient("bluestar")) {
                textServiceStartTime.setText(getDateTimeInMeridian(c.getString(c.getColumnIndex("service_start_date"))));
            } else {
                textServiceStartTime.setText(getDateTime(c.getString(c.getColumnIndex("service_start_date"))));
            }

            // Empty and null values both clear the text, so a recycled card shows no value from a
            // previous row.
            String entityRef = c.getString(c.getColumnIndex("service_entity_ref"));
            if (null != entityRef && !entityRef.isEmpty()) {
                entity_ref_text.setText(entityRef);
            } else {
                entity_ref_text.setText("");
            }
            String prdQty = c.getString(c.getColumnIndex("service_prd_qty"));
            if (null != prdQty && !prdQty.isEmpty()) {
                prd_qty_text.setText(prdQty);
            } else {
                prd_qty_text.setText("");
            }

            if (Utils.getInstance().isAClient("bluestar")) {
                textServiceEndTime.setText(getDateTimeInMeridian(c.getString(c.getColumnIndex("service_end_date"))));
            } else {
                textServiceEndTime.setText(getDateTime(c.getString(c.getColumnIndex("service_end_date"))));
            }
            textSOStatus.setText(c.getString(c.getColumnIndex("service_status")));

            // Shows the xref name for the type code, or the raw code when no xref matches.
            sr_type_text.setText(getValueFromCode(c.getString(c.getColumnIndex("service_request_type"))));
            // The colour strip follows the status text; unknown statuses fall back to the draft
            // colour.
            int color = getStatusColor(c.getString(c.getColumnIndex("service_status")));
            statusLine.setBackgroundColor(color);

            String CustomerName = c.getString(c.getColumnIndex("customer_name"));

            // A null or empty customer name shows a fixed placeholder instead of a blank field.
            if (CustomerName == null || (CustomerName != null && CustomerName.isEmpty())) {
                textCustomerName.setText("< Not Available >");
            } else {
                textCustomerName.setText(c.getString(c.getColumnIndex("customer_name")));
            }
            customerLocatorText.setTypeface(typeface);

            // The lock icon only shows when entity locking is enabled and locked_by holds
            // non-blank text.
            if (AccessControlManager.getInstance().isFeatureIncluded(mActivity, "ENABLE_ENTITY_LOCK")) {
                if (c.getString(c.getColumnIndex("locked_by")) != null && !c.getString(c.getColumnIndex("locked_by")).trim().isEmpty()) {
                    textLockIconDash.setVisibility(View.VISIBLE);
                } else {
                    textLockIconDash.setVisibility(View.GONE);
                }
            } else {
                textLockIconDash.setVisibility(View.GONE);
            }
        }
        // Final copies are needed because the click listeners below capture the position and the
        // address.
        final int abspos = c.getPosition();
        final StringBuilder address = new StringBuilder();
        // getSelectedAddress reads the stored cursor's current row, which matches the bound row
        // only while that cursor sits where bindView was called.
        address.append(getSelectedAddress(abspos));
        address_txt.setText(address);

        // In the first mode the phone icon opens an inspection; in the other it dials the
        // customer.
        if (isHPClient) {
            // master_inspectionId wins when both ids are set; a blank id after trimming counts as
            // missing.
            if ((c.getString(c.getColumnIndex("master_inspectionId")) != null && !c.getString(c.getColumnIndex("master_inspectionId")).trim().isEmpty()) || (c.getString(c.getColumnIndex("product_inspectionId")) != null && !c.getString(c.getColumnIndex("product_inspectionId")).trim().isEmpty())) {
                phone_icon.setTextColor(mActivity.getResources().getColor(R.color.status_inwork));
                phone_icon.setClickable(true);
                String inspectioinId = null;
                if (c.getString(c.getColumnIndex("master_inspectionId")) != null && !c.getString(c.getColumnIndex("master_inspectionId")).trim().isEmpty()) {
                    inspectioinId = c.getString(c.getColumnIndex("master_inspectionId")).trim();
                } else if (c.getString(c.getColumnIndex("product_inspectionId")) != null && !c.getString(c.getColumnIndex("product_inspectionId")).trim().isEmpty()) {
                    inspectioinId = c.getString(c.getColumnIndex("product_inspectionId")).trim();
                }
                if (inspectioinId != null) {
                    phone_icon.setTag(R.string.master_inspectionId, inspectioinId);
                }
            } else {
                // With no inspection id the icon is greyed, made non-clickable, and its inspection
                // tag is cleared for recycling.
                phone_icon.setTextColor(mActivity.getResources().getColor(R.color.status_draft_so));
                phone_icon.setClickable(false);
                phone_icon.setTag(R.string.master_inspectionId, null);
            }
        } else {
            // The row position is stored as a string in the default tag so the listener can read
            // it back with parseInt.
            phone_icon.setTag(abspos + "");
        }

        phone_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inspection id is read from the tag at tap time, not captured, so a recycled
                // view opens its current row's inspection.
                if (isHPClient) {
                    if (phone_icon.getTag(R.string.master_inspectionId) != null) {
                        new SBNavUtils().openItemFromSB(mActivity, "SB_INSPECTION", phone_icon.getTag(R.string.master_inspectionId).toString(), 3, "");
                    }
                } else {
                    // The captured position is the fallback when the tag is missing or not a
                    // number.
                    int pos = abspos;
                    if (phone_icon.getTag() != null) {
                        try {
                            int tempPos = Integer.parseInt((String) phone_icon.getTag());
                            pos = tempPos;
                        } catch (Exception ex) {
                            Log.e("phone_icon Er", ex.getMessage());
                        }
                    }
                    // This moves the stored cursor to pos, so anything that later reads its
                    // current row sees this row.
                    String phoneNumber = getSelectedPhoneNumber(pos);
                    if (phoneNumber != null && !phoneNumber.isEmpty()) {
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "Phone number is not available", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Navigates to the address captured for this row at bind time.
        customerLocatorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the tapped address in the field that showRouteMap reads.
                selctedCustomerAddr = address.toString();
                // Uri.encode with " ," as allowed characters keeps spaces and commas unescaped, so
                // "5 Park Rd, Pune" stays the same while other reserved characters are
                // percent-encoded.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + Uri.encode(selctedCustomerAddr, " ,"));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Binding the intent to the maps app package lets resolveActivity tell whether
                // that app is installed.
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(mapIntent);
                } else {
                    //Google Maps app isn't installed
                    Uri uri = Uri.parse("http://maps.google.co.in/maps?q=" + Uri.encode(selctedCustomerAddr, " ,"));
                    // Browser fallback with the same query, used when no activity handles the
                    // navigation intent.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Moves the stored cursor to position and returns that row's service_order_id.
     */
    private String getSelectedSONumber(int position) {
        Cursor jobCursor = cursor;
        cursor.moveToPosition(position);
        String woNumber = jobCursor.getString(jobCursor.getColumnIndex("service_order_id"));

        return woNumber;
    }

    /**
     * Moves the stored cursor and returns customer_phone1, which may be null; an out-of-range
     * position makes moveToPosition fail and the read then throws.
     */
    private String getSelectedPhoneNumber(int position) {
        Cursor jobCursor = cursor;
        cursor.moveToPosition(position);
        String phoneNumber = jobCursor.getString(jobCursor.getColumnIndex("customer_phone1"));
        return phoneNumber;
    }

    /**
     * Builds the provider's dispatch number by putting the extension column in front of the phone
     * column.
     */
    private String getDispatchPhoneNumber(int position) {
        Cursor jobCursor = cursor;
        cursor.moveToPosition(position);
        String contactPhone = jobCursor.getString(jobCursor.getColumnIndex("provider_contactphone"));
        String contactPhoneExt = jobCursor.getString(jobCursor.getColumnIndex("provider_contactphone_ext"));
        String phoneNumber = null;
        // For example, ext "+91" and phone "2240001111" give "+912240001111"; a null ext returns
        // the phone alone, and a null phone returns null whatever the ext is.
        if (contactPhone != null && contactPhoneExt != null) {
            phoneNumber = contactPhoneExt + contactPhone;
        } else if (contactPhone != null && contactPhoneExt == null) {
            phoneNumber = contactPhone;
        } else {
            return null;
        }


        return phoneNumber;
    }

    /**
     * Joins the address parts with ", " from the stored cursor's current row; the position
     * argument is not used to move it.
     */
    private String getSelectedAddress(int position) {
        StringBuilder Addr = new StringBuilder();
        Addr.append("");
        Cursor jobCursor = cursor;
        // Address lines are skipped when null, empty, or when they contain the literal word
        // "Address", which drops placeholder text.
        if (jobCursor.getString(jobCursor.getColumnIndex("customer_address1")) != null) {
            if (!jobCursor.getString(jobCursor.getColumnIndex("customer_address1")).isEmpty()) {
                // If address1 is skipped but later parts exist, the result starts with ", ", for
                // example ", Pune, 411001".
                if (!jobCursor.getString(jobCursor.getColumnIndex("customer_address1")).contains("Address")) {
                    Addr.append(jobCursor.getString(jobCursor.getColumnIndex("customer_address1")));

                }
            }
        }

        if (jobCursor.getString(jobCursor.getColumnIndex("customer_address3")) != null) {
            if (!jobCursor.getString(jobCursor.getColumnIndex("customer_address3")).isEmpty()) {
                if (!jobCursor.getString(jobCursor.getColumnIndex("customer_address3")).contains("Address")) {
                    Addr.append(", " + jobCursor.getString(jobCursor.getColumnIndex("customer_address3")));
                }
            }
        }

        if (jobCursor.getString(jobCursor.getColumnIndex("customer_city")) != null) {
            if (!jobCursor.getString(jobCursor.getColumnIndex("customer_city")).isEmpty()) {
                Addr.append(", " + jobCursor.getString(jobCursor.getColumnIndex("customer_city")));
            }
        }

        // The state is only added for the "csmd" client.
        if (Utils.getInstance().isAClient("csmd")) {
            if (jobCursor.getString(jobCursor.getColumnIndex("customer_state")) != null) {
                if (!jobCursor.getString(jobCursor.getColumnIndex("customer_state")).isEmpty()) {
                    Addr.append(", " + jobCursor.getString(jobCursor.getColumnIndex("customer_state")));
                }
            }
        }

        if (jobCursor.getString(jobCursor.getColumnIndex("customer_zip")) != null) {
            if (!jobCursor.getString(jobCursor.getColumnIndex("customer_zip")).isEmpty()) {
                Addr.append(", " + jobCursor.getString(jobCursor.getColumnIndex("customer_zip")));
            }
        }

        return Addr.toString();
    }

    /**
     * Parses the text with the locale format and prints it back, which normalises it; null input
     * or text that does not match gives null, and setText then shows an empty field.
     */
    private String getDateTime(String d1) {

        Date date = null;
        String dateString = null;
        try {
            date = dateFormat.parse(d1);
            dateString = dateFormat.format(date);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }

        return dateString;

    }

    /**
     * Expects epoch milliseconds as text; for example a time of 17:05 prints as "05:05 PM" with
     * the day, short month and year in front, in the device time zone.
     */
    private String getDateTimeInMeridian(String d1) {
        SimpleDateFormat sdf;
        Date date = null;
        String dateString = null;
        try {
            // Null or non-numeric input throws here, the catch swallows it, and null is returned.
            date = new Date(Long.parseLong(d1));
            sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm aa");
            dateString = sdf.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return dateString;

    }

    /**
     * Opens the location map fragment with the customer fields and whichever coordinate pairs are
     * set.
     */
    private void showRouteMap() {
        Bundle args = new Bundle();
        args.putString("CUSTOMER_NAME", selctedCustomerName);
        args.putString("CUSTOMER_ADDRESS", selctedCustomerAddr);
        args.putString("CUSTOMER_CONTACT", selctedCustomerContact);
        args.putBoolean("IS_FROM_DASHBOARD", true);
        // Each latitude/longitude pair goes into the bundle only when its location object is
        // non-null, so the fragment has to handle them missing.
        if (currentLoction != null) {
            args.putDouble("CURRENT_LOCATION_LAT", currentLoction.getLatitude());
            args.putDouble("CURRENT_LOCATION_LONG", currentLoction.getLongitude());
        }

        if (customerLoction != null) {
            args.putDouble("CUSTOMER_LOCATION_LAT", customerLoction.getLatitude());
            args.putDouble("CUSTOMER_LOCATION_LONG", customerLoction.getLongitude());
        }

        // Replaces whatever the activity shows in content_frame with the map fragment.
        NavigationHandler.getInstance().navigateToFragment(R.id.content_frame, mActivity.getSupportFragmentManager(), mActivity.getSupportFragmentManager().beginTransaction(), new ServiceLocationMapFragment(), args);
    }

    /**
     * Maps a status text to its colour resource; the match is exact and case-sensitive.
     */
    private int getStatusColor(String status) {
        int color = mActivity.getResources().getColor(R.color.status_draft_so);
        // Null status, and any status not listed below, keeps the draft colour set above.
        if (status == null) {
            return color;
        }
        switch (status) {
            case "Draft": {
                color = mActivity.getResources().getColor(R.color.status_draft_so);
                break;
            }
            case "Allocated": {
                color = mActivity.getResources().getColor(R.color.status_allocated);
                break;
            }
            case "In Work": {
                color = mActivity.getResources().getColor(R.color.status_inwork);
                break;
            }
            case "Stop Work": {
                color = mActivity.getResources().getColor(R.color.STATUS_ESTIMATE_REJECT);
                break;
            }
            case "Need Info": {
                color = mActivity.getResources().getColor(R.color.status_need_info);
                break;
            }
            case "Completed": {
                color = mActivity.getResources().getColor(R.color.status_completed);
                break;
            }
            case "Unallocated": {
                color = mActivity.getResources().getColor(R.color.status_unallocated);
                break;
            }
            case "Deleted": {
                color = mActivity.getResources().getColor(R.color.status_deleted);
                break;
            }
            case "Rejected": {
                color = mActivity.getResources().getColor(R.color.status_rejected);
                break;
            }
            case "Cancelled": {
                color = mActivity.getResources().getColor(R.color.STATUS_CANCELLED);
                break;
            }
        }
        return color;
    }


    /**
     * Reports no rows while no cursor is set, instead of leaving that case to the parent.
     */
    @Override
    public int getCount() {
        if (getCursor() == null) {
            return 0;
        }
        return super.getCount();
    }

    /**
     * Loads the card options from the bundled "socardoptions.json" asset each time the icon is
     * tapped and shows them as a dialog.
     */
    private void handleOptionsClick(TextView commentsIcon, TextView downloadIcon) {
        String json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(ChannelConnectActivity.getInstance(), "socardoptions.json");
        SOCardOptionDomain soCardOptionDomain = new Gson().fromJson(json, SOCardOptionDomain.class);
        List<SOCardItem> soCardOptionItems = soCardOptionDomain.getSoCardOptionItems();
        // The names array keeps the item list's order, so the dialog's clicked index is also an
        // index into soCardOptionItems.
        String[] soOptionNames = getOptionNames(soCardOptionItems);
        displaySOCardOptionsDialog(soOptionNames, soCardOptionItems, commentsIcon, downloadIcon);
    }

    /**
     * Gives one localized label per option, with the item code passed as the key and the item name
     * passed beside it.
     */
    private String[] getOptionNames(List<SOCardItem> cardItems) {
        // The array is sized before the null check, so a null list throws here, while an empty
        // list gives an empty array.
        String[] nameList = new String[cardItems.size()];
        if (cardItems != null && cardItems.size() > 0) {
            for (int iCnt = 0; iCnt < cardItems.size(); iCnt++) {
                nameList[iCnt] = LocalizationHelper.getInstance().getLocaleString(cardItems.get(iCnt).getItemCode(), cardItems.get(iCnt).getItemName());
            }
        }
        return nameList;
    }

    /**
     * Shows nothing when either the labels or the items are null or empty.
     */
    private void displaySOCardOptionsDialog(String[] list, final List<SOCardItem> optionItemList, final TextView commentsIcon, final TextView downloadIcon) {
        if (list != null && list.length > 0 && optionItemList != null && optionItemList.size() > 0) {
            // The dialog uses the activity from ChannelConnectActivity.getInstance() rather than
            // the adapter's own activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(ChannelConnectActivity.getInstance());
            builder.setTitle("Select");
            // The tapped item index goes straight to handleActionItems, relying on labels and
            // items sharing order.
            builder.setItems(list, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    handleActionItems(optionItemList, item, commentsIcon, downloadIcon);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Dispatches the chosen option by its item code, compared case-insensitively; codes that match
     * no branch do nothing.
     */
    private void handleActionItems(List<SOCardItem> cardItems, int pos, final TextView commentsIcon, final TextView downloadIcon) {
        if (cardItems != null && cardItems.size() > 0) {

            // The row position comes from the comments icon's default tag, which only the first
            // mode fills with a position string.
            if (cardItems.get(pos).getItemCode().equalsIgnoreCase("CALL_DISPTCH")) {
                int position = -1;
                if (commentsIcon != null && commentsIcon.getTag() != null) {
                    try {
                        int tempPos = Integer.parseInt((String) commentsIcon.getTag());
                        position = tempPos;
                    } catch (Exception ex) {
                        Log.e("phone_icon Er", ex.getMessage());
                    }
                }
                String phoneNumber = null;
                // A missing or unparseable tag leaves the position at -1, which skips the lookup
                // and shows the "not available" toast.
                if (position != -1) {
                    phoneNumber = getDispatchPhoneNumber(position);
                }
                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
                    mActivity.startActivity(intent);
                } else {
                    Toast.makeText(mActivity, "Phone number is not available", Toast.LENGTH_LONG).show();
                }
            } else if (cardItems.get(pos).getItemCode().equalsIgnoreCase("CALL_CUST")) {
                int position = -1;
                if (commentsIcon != null && commentsIcon.getTag() != null) {
                    try {
                        int tempPos = Integer.parseInt((String) commentsIcon.getTag());
                        position = tempPos;
                    } catch (Exception ex) {
                        Log.e("phone_icon Er", ex.getMessage());
                    }
                }
                String phoneNumber = null;
                if (position != -1) {
                    phoneNumber = getSelectedPhoneNumber(position);
                }
                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
                    mActivity.startActivity(intent);
                } else {
                    Toast.makeText(mActivity, "Phone number is not available", Toast.LENGTH_LONG).show();
                }
            } else if (cardItems.get(pos).getItemCode().equalsIgnoreCase("ADD_ACTIVITY")) {
                Bundle args = new Bundle();
                // These keyed tags can be null if the row had no master_id or status, and that
                // null is passed as the entityCode extra.
                args.putString("entityCode", (String) commentsIcon.getTag(R.id.comments_icon));
                args.putString("entityStatus", (String) commentsIcon.getTag(R.string.status));
                args.putString("entityType", "ServiceOrder");
                args.putString("searchEntityType", "ServiceOrder");
                args.putString("title", "Activity");
                args.putBoolean("IS_FROM_INBOX", true);
                Intent upIntent = new Intent(mActivity, EntityActivity.class);
                upIntent.putExtras(args);
                mActivity.startActivity(upIntent);
            } else if (cardItems.get(pos).getItemCode().equalsIgnoreCase("TEXT_CUST")) {
                Bundle args = new Bundle();
                args.putString("entityCode", (String) commentsIcon.getTag(R.id.comments_icon));
                args.putString("entityId", (String) commentsIcon.getTag(R.id.comments_icon));
                args.putString("entityStatus", (String) commentsIcon.getTag(R.string.status));
                args.putString("entityType", "ServiceOrder");
                args.putString("searchEntityType", "ServiceOrder");
                args.putString("ACTIVITY_TYPE_NAME", "text");
                args.putString("ACTIVITY_TYPE_MODE", "new");
                Intent upIntent = new Intent(mActivity, EntityActivity.class);
                upIntent.putExtras(args);
                mActivity.startActivity(upIntent);
            } else if (cardItems.get(pos).getItemCode().equalsIgnoreCase("DWLD")) {
                downloadRecordForOffline((String) commentsIcon.getTag(R.id.comments_icon), downloadIcon, false);
            } else if (cardItems.get(pos).getItemCode().equalsIgnoreCase("INST_HELP")) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                String accessUrl = "https://instanthelp.support.example/open/team_page";
                intent.putExtra("ACCESS_URL", accessUrl);
                intent.putExtra("WEBVIEW_TITLE", LocalizationHelper.getInstance().getLocaleString(mActivity.getResources().getString(R.string.label_instant_help), mActivity.getResources().getString(R.string.instant_help)));
                mActivity.startActivity(intent);
            }
        }
    }


    /**
     * Downloads one record under the "SB_SERVICE_ORDER" type; the icon is hidden while the
     * download runs and shown with a done or retry glyph when it ends.
     */
    private void downloadRecordForOffline(final String id, final TextView downloadIcon, boolean isDownloadData) {
        // A null id starts no download and leaves the icon as it is.
        if (id != null) {
            MasterDataDownloadHandler.getInstance().downloadSBRecord(mActivity, id, "SB_SERVICE_ORDER", new DownloadListener() {
                @Override
                public void onDownloadStarted() {
                    if (downloadIcon != null) {
                        downloadIcon.setVisibility(View.INVISIBLE);
                    }
                    System.out.println("ALDEN so record download started id :" + id);
                }

                @Override
                public void onDownloadProgress(Integer progress) {
                }

                // The listener returns isSuccess unchanged to the download handler.
                @Override
                public boolean onDownloadCompleted(boolean isSuccess, Object result) {
                    if (downloadIcon != null) {
                        downloadIcon.setVisibility(View.VISIBLE);
                        if (isSuccess) {
                            // Success and failure use different colour and glyph resources from
                            // the shared utils module, so a failed download shows a retry glyph.
                            downloadIcon.setTextColor(mActivity.getResources().getColor(com.selvimex.androidutils.R.color.download_complete));
                            downloadIcon.setText(mActivity.getResources().getString(com.selvimex.androidutils.R.string.ICON_DOWNLOAD_DONE));
                        } else {
                            downloadIcon.setTextColor(mActivity.getResources().getColor(com.selvimex.androidutils.R.color.download_failed));
                            downloadIcon.setText(mActivity.getResources().getString(com.selvimex.androidutils.R.string.download_retry_icon));
                        }
                    }
                    return isSuccess;
                }
            }, isDownloadData);
        }
    }

    /**
     * Returns the name of the first xref whose code equals the given code ignoring case; otherwise
     * returns the code itself.
     */
    private String getValueFromCode(String code) {
        if (serviceTypeXrefList != null && (!serviceTypeXrefList.isEmpty())) {
            for (EntityXRefResult entityXRefResult : serviceTypeXrefList) {
                // For example, code "rep" matches an xref with code "REP" and returns its name; a
                // null code matches nothing because equalsIgnoreCase(null) is false.
                if (entityXRefResult != null && entityXRefResult.getCode() != null && entityXRefResult.getCode().equalsIgnoreCase(code)) {
                    return entityXRefResult.getName();
                }
            }
        }
        // Falls back to the raw code, which may be null, when the list is null, empty or has no
        // match.
        return code;
    }
}
