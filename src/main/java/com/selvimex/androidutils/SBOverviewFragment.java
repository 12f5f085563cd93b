/*
 * Shows one selected entry from the bundled sb_overview.json asset as a list of expandable cards,
 * one card per sub-entry, each holding that sub-entry's action items. onCreateView builds the list
 * only if selectedSB is already non-empty; it looks up the matching SbItem and hands it to the
 * inner adapter. Cards and action items appear only when their function list contains "Allow" or
 * passes the access-control or inbox check. A tap on an item is passed to the subclass through
 * onActionItemClicked, stored as the selection in the offline data holder and shown as the
 * activity title, and taps within two seconds of the last accepted one are ignored.
 */
package com.selvimex.androidutils;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.actions.ActionsHelper;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.common.ActionItem;
import com.selvimex.common.OverviewItems;
import com.selvimex.common.SbItem;
import com.selvimex.common.SubSmartblox;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.domain.common.NavMenu;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.widget.MZSelector;

import java.util.Arrays;
import java.util.List;

/**
 * Subclasses supply only onActionItemClicked; loading, filtering, rendering and tap throttling all
 * happen here.
 */
public abstract class SBOverviewFragment extends Fragment {

    /**
     * Source key of the entry to show, compared without regard to case against each SbItem's
     * sbSrc; it must be set before the view is created for the list to be filled.
     */
    public String selectedSB;

    ListView listView;

    /**
     * Time in milliseconds of the last accepted action-item tap, read and updated only by
     * isAlreadyClicked; it starts at zero, so the first tap passes.
     */
    private long onRecentPressedTime;

    /**
     * Font loaded in onCreateView and applied to the arrow and icon text views so their text draws
     * in it.
     */
    private Typeface typeFace;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.common_overview, container, false);
        // The cast assumes the host is an AppCompatActivity and throws ClassCastException
        // otherwise; the font is loaded again on every view creation.
        typeFace = Typeface.createFromAsset(((AppCompatActivity) getActivity()).getAssets(), "fonts/ccmize.ttf");
        listView =  rootView.findViewById(R.id.ov_listview);
        // With a null or empty source the list gets no adapter and shows nothing.
        if(selectedSB != null && !selectedSB.isEmpty()){
            setUpOverview(selectedSB);
        }
        return rootView;
    }

    /**
     * Receives the tapped sub-entry's trimmed source and the item's trimmed tag, or null when the
     * tag is missing; it runs before the selection is stored and the title is set.
     */
    public abstract void onActionItemClicked(String selectedSBSrc, String itemName);

    @Override
    public void onResume() {
        super.onResume();
        // The asset is read and parsed again on each resume; the title changes only when both
        // locale code and default string are present.
        SbItem selectedSB = getSelectedSBDetails(this.selectedSB);
        if (selectedSB != null && selectedSB.getLocaleCode() != null && selectedSB.getDefaultString() != null){
                getActivity().setTitle(LocalizationHelper.getInstance().getLocaleString(
                        selectedSB.getLocaleCode(),
                        selectedSB.getDefaultString()
                ));
        }
    }

    /**
     * Parses the whole asset on every call and returns the first SbItem whose sbSrc matches
     * ignoring case, or null for an empty list or no match; a null argument never matches because
     * equalsIgnoreCase(null) returns false.
     */
    private SbItem getSelectedSBDetails(String selectedSB){

        String json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(
                ((AppCompatActivity) getActivity()), "sb_overview.json"
        );
        Gson gson = new Gson();
        OverviewItems overviewItem = gson.fromJson(json, OverviewItems.class);
        if(overviewItem != null && overviewItem.getSbItems() != null && overviewItem.getSbItems().size() > 0) {
            for (SbItem sb : overviewItem.getSbItems()) {
                System.out.println("sam overview smartblox : " + sb.getSbName());
                if (sb.getSbSrc().equalsIgnoreCase(selectedSB)) {
                    return sb;
                }
            }
        }
        return null;
    }

    private void setUpOverview(String sbSource){
        // The SbItem may be null, in which case the adapter reports zero rows.
        OverviewAdapter overviewAdapter = new OverviewAdapter(((AppCompatActivity) getActivity()),
                getSelectedSBDetails(sbSource));
        listView.setAdapter(overviewAdapter);
    }

    /**
     * Ignores ArrayAdapter's own item storage: the row count and every row come from the sub-entry
     * list of the single SbItem it holds.
     */
    private class OverviewAdapter extends ArrayAdapter<SbItem> {

        SbItem selectedSb;

        public OverviewAdapter(AppCompatActivity activity, SbItem mySb) {
            super(activity, R.layout.overview_item);
            this.selectedSb = mySb;
        }

        @Override
        public int getCount() {
            // For example, three sub-entries give three rows; a null item or null list gives none.
            return (selectedSb == null || selectedSb.getSubSmartblox() == null) ? 0 : selectedSb.getSubSmartblox().size();
        }

        @Override
        public int getViewTypeCount() {
            // ListView rejects a type count below one, so at least 1 is returned; with four rows
            // it reports four types.
            return Math.max(1, getCount());
        }

        @NonNull
        @Override
        public View getView(int groupPos, @Nullable View convertView, @NonNull ViewGroup parent) {
            SbItem sb = this.selectedSb;
            // A fresh row is inflated every time instead of reusing convertView, so the child area
            // below starts empty and action items are never added twice to one row.
            View rowView = getActivity().getLayoutInflater().inflate(R.layout.overview_item, parent, false);
            if (sb != null) {
                CardView cv = rowView.findViewById(R.id.ov_parent_main);
                LinearLayout childlayout = rowView.findViewById(R.id.ov_ll_child);
                LinearLayout parentlayout = rowView.findViewById(R.id.ov_ll_parent);
                View line = rowView.findViewById(R.id.ov_line_view);
                TextView parentText = rowView.findViewById(R.id.ov_parent_txt);
                TextView ivRight = rowView.findViewById(R.id.ov_parent_arrow);

                parentlayout.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Visibility is read before collapseOrExpandView toggles it: a
                                // visible child means this tap collapses it, so the divider is
                                // hidden; otherwise the divider is shown.
                                if(childlayout.getVisibility() == View.VISIBLE) {
                                    line.setVisibility(View.GONE);
                                    ivRight.setText((((AppCompatActivity) getActivity())
                                            .getResources().getString(R.string.DOWN_CIRCLE_ARROW)));
                                }else{
                                    line.setVisibility(View.VISIBLE);
                                    ivRight.setText((((AppCompatActivity) getActivity())
                                            .getResources().getString(R.string.DOWN_CIRCLE_ARROW)));
                                }
                                Utils.getInstance().collapseOrExpandView(parentlayout, childlayout);
                            }
                        }
                );

                ivRight.setTypeface(typeFace);
                List<SubSmartblox> subSmartBlox = sb.getSubSmartblox();
                if (subSmartBlox != null) {
                    // groupPos can index the list directly because getCount returns this same
                    // list's size.
                    SubSmartblox subSmartbox = subSmartBlox.get(groupPos);
                    if(subSmartbox != null && subSmartbox.getFunctions() != null && subSmartbox.getFunctions().length > 0){
                        // A card is shown only when a function is "Allow" or matches the user's
                        // roles; otherwise the whole card is set to GONE, though its row position
                        // remains.
                        if(isUserFunctionsExists(subSmartbox.getFunctions())) {
                            parentText.setText(LocalizationHelper.getInstance().getLocaleString(
                                    subSmartbox.getLocaleCode().trim(),
                                    subSmartbox.getDefaultString().trim()
                            ));
                            // Null comes back when the sub-entry has no action items, leaving the
                            // child area empty.
                            View childView = getActionItemsLayout(subSmartbox);
                            if (childView != null) {
                                childlayout.addView(childView);
                            }
                        }else{
                            cv.setVisibility(View.GONE);
                            System.out.println("sam Overview SB : " + subSmartbox.getSbName() +  " dont have required privilage/funtion");
                        }
                    }else{
                        cv.setVisibility(View.GONE);
                        System.out.println("sam Overview SB : " + (subSmartbox != null ? subSmartbox.getSbName() : null) +  " dont have required privilage/funtion");
                    }
                }
            }
            return rowView;
        }

        /**
         * Returns null when the action item list is null or empty, and may return an empty layout
         * when no item passes its privilege check.
         */
        private View getActionItemsLayout(final SubSmartblox subSB){
            List<ActionItem> actionItems = subSB.getActionItems();
            LinearLayout mainLL = null;
            if(actionItems != null && actionItems.size() > 0){

                LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mainLL = new LinearLayout((AppCompatActivity) getActivity());
                mainLL.setOrientation(LinearLayout.VERTICAL);
                mainLL.setLayoutParams(lparams1);

                for(final ActionItem actionItem : actionItems){
                    // Null and disabled items are skipped before any view is inflated for them.
                    if(actionItem != null && actionItem.getIsEnable()) {
                        View childView = getChildView();
                        final TextView tvIcon = childView.findViewById(R.id.ov_child_icon);
                        final TextView tvName = childView.findViewById(R.id.ov_child_name);

                        // One colour state list built from two resource colours, used by the name
                        // and, after a tap, by the icon too.
                        final ColorStateList textStateList = MZSelector.getInstance().textSelector(
                                (((AppCompatActivity) getActivity()).getResources().getColor(R.color.expListGroupHdrColor)),
                                (((AppCompatActivity) getActivity()).getResources().getColor(R.color.on_seletion_color))
                        );

                        tvName.setTextColor(textStateList);

                        tvIcon.setTypeface(typeFace);

                        tvIcon.setText(actionItem.getItemIcon());
                        tvName.setText(LocalizationHelper.getInstance().getLocaleString(
                                actionItem.getLocaleCode(), actionItem.getDefaultString()));
                        // The item key is kept as a tag under the ov_child_name id and read back
                        // from the clicked view in the listener.
                        tvName.setTag(R.id.ov_child_name, actionItem.getItem());

                        tvName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tvIcon.setTextColor(textStateList);

                                // isAlreadyClicked both checks and records the time, so only the
                                // first tap in each two-second window reaches the subclass.
                                if(!isAlreadyClicked()) {
                                    Object itemTag = v.getTag(R.id.ov_child_name);
                                    onActionItemClicked(subSB.getSbSrc().trim(), itemTag != null ? itemTag.toString().trim() : null);
                                    // The same localized sub-entry name is stored with the
                                    // selection and then set as the title.
                                    setSelectedSB(subSB.getSbSrc(), LocalizationHelper.getInstance().getLocaleString(
                                            subSB.getLocaleCode().trim(), subSB.getDefaultString().trim()));
                                    getActivity().setTitle(LocalizationHelper.getInstance().getLocaleString(
                                            subSB.getLocaleCode().trim(), subSB.getDefaultString().trim()));
                                }
                            }
                        });

                        // Items with no functions are inflated but never added. An INBOX item that
                        // fails the inbox check still gets the general role check below.
                        if (actionItem.getFunctions() != null && actionItem.getFunctions().length > 0 ) {
                            if (actionItem.getItem() != null  && actionItem.getItem().equalsIgnoreCase("INBOX")
                                    && checkInboxPrivilage(actionItem.getFunctions())) {
                                mainLL.addView(childView);
                            }else if(isUserFunctionsExists(actionItem.getFunctions())) {
                                mainLL.addView(childView);
                            }else{
                                System.out.println("sam Overview actionitem : " + actionItem.getItem() + " dont have required privilage/funtion");
                            }
                        }
                    }
                }
            }
            return mainLL;
        }
    }

    /**
     * Inflated with no parent; the layout params come from the addView call that places it.
     */
    private View getChildView(){
        return View.inflate((AppCompatActivity) getActivity(), R.layout.overview_child_layout, null);
    }

    /**
     * The window runs from the last accepted tap, since rejected taps leave the time unchanged:
     * last accepted at 10000, a tap at 11500 differs by 1500 and is ignored, while one at 12500
     * differs by 2500 and is accepted.
     */
    private boolean isAlreadyClicked() {
        if ((System.currentTimeMillis() - onRecentPressedTime) > 2000) {
            onRecentPressedTime = System.currentTimeMillis();
            return false;
        }
        return true;
    }

    /**
     * Returns true on the first non-null feature that the inbox check accepts in upper case or
     * that equals "Allow"; null entries are skipped and an empty array gives false.
     */
    private boolean checkInboxPrivilage(String[] features) {
        for(String feature : features) {
            if (feature != null) {
                if (ActionsHelper.getInstance().isInboxEnabled(((AppCompatActivity) getActivity()), feature.toUpperCase()))
                    return true;
            }
            if (feature != null && feature.equalsIgnoreCase("Allow")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps source and title in a NavMenu and hands it to the shared offline data holder
     * singleton.
     */
    private void setSelectedSB(String sbSource, String title){
        NavMenu menu = new NavMenu();
        menu.setItemSrc(sbSource);
        menu.setItemName(title);
        CDBOfflineDataHolder.getInstance().setSelectedSBObj(menu);
    }

    /**
     * Public so subclasses or hosts can show an information dialog with a single OK button.
     */
    public void showNoInternetDialog() {
        CommonUtilities.getInstance().showDialog(((AppCompatActivity) getActivity()), null, getString(R.string.MSG_INFO),
                getString(R.string.Msg_NoInternetConn), getString(R.string.MSG_OK));
    }

    public void showOfflineMetaNotAvailableDialog() {
        CommonUtilities.getInstance().showDialog(((AppCompatActivity) getActivity()), null, getString(R.string.MSG_INFO),
                getString(R.string.msg_no_offline_meta), getString(R.string.MSG_OK));
    }

    /**
     * Any "Allow" entry grants access without a role lookup; otherwise the whole array is passed
     * as a list to the role check. Null or empty input gives false.
     */
    private boolean isUserFunctionsExists(String[] features){
        if (features != null && features.length > 0){
            for(String feture : features){
                if(feture != null && feture.equalsIgnoreCase("Allow")){
                    return true;
                }
            }
            if(AccessControlManager.getInstance().isUserRoleExist(((AppCompatActivity) getActivity()), Arrays.asList(features))){
                return true;
            }
        }
        return false;
    }
}
