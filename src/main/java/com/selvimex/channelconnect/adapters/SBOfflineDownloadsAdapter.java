/*
 * Shows one card per record map for the item currently selected in CDBOfflineDataHolder and, when
 * offline mode is on for that item, lets each card download its record. populateData splits each
 * map into header fields (status, record id, sync flag) and body fields, hands them to CardLayout
 * and wraps the result in a CardView inside the row. Tapping the card's download icon calls
 * downloadData, which drives MasterDataDownloadHandler and swaps the icon for a progress bar until
 * the listener reports the outcome.
 */
package com.selvimex.channelconnect.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.cardlayout.CardLayout;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.androidutils.offline.MasterDataDownloadHandler;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.common.NavMenu;
import com.selvimex.domain.globalsearch.SearchCardData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SBOfflineDownloadsAdapter extends BaseAdapter {

    AppCompatActivity mActivity;

    /**
     * These two strings are the keys under which populateData stores the header and body maps for
     * SearchCardData.
     */
    public final String SP_LABEL_HEADER = "header";
    public final String SP_LABEL_BODY = "body";

    ArrayList<HashMap<String, String>> mappingList = null;
    /**
     * Read once in the constructor, so a change to the offline setting is not seen by an adapter
     * already built.
     */
    private final boolean isOfflineEnabled;
    NavMenu selectedSB = null;

    public SBOfflineDownloadsAdapter(AppCompatActivity activity, ArrayList<HashMap<String, String>> mappingList) {
        mActivity = activity;
        this.mappingList = mappingList;
        // The selected item is fixed at construction and reused as the item source for every
        // download.
        selectedSB = CDBOfflineDataHolder.getInstance().getSelectedSBObj();

        isOfflineEnabled = CouchbaseHandler.getInstance().isOfflineEnableForSB(activity, selectedSB.getItemSrc());
    }

    @Override
    public int getCount() {
        return mappingList.size();
    }

    @Override
    public Object getItem(int position) {
        return mappingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Row views are reused through the ViewHolder stored as the tag, but populateData rebuilds
        // the card itself on every call.
        if(convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.dummylayout, parent, false);
            holder = new ViewHolder();
            holder.mainLayout = convertView.findViewById(R.id.dummy);
            holder.unusedTv = convertView.findViewById(R.id.mz_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        populateData(position, holder);
        return convertView;
    }

    private void populateData(int position, ViewHolder holder) {

        String recordId;

        Map<String, String> body = new LinkedHashMap<>();
        Map<String, String> header = new LinkedHashMap<>();

        Map<String, String> mapper = mappingList.get(position);
        // body starts as a copy of every entry, and the bookkeeping keys are removed below so they
        // do not appear as card fields.
        body.putAll(mapper);
        recordId = mapper.get("recordId");
        final String isNewForm = mapper.get("isNewForm");
        // A header is built only when recordId is present and non-null; otherwise header stays
        // empty and the card gets a null status. For example, isNewForm "true" gives Status Draft
        // and RecordId New Form, and any other value takes Status from recordStatus.
        if (mapper.containsKey("recordId")) {
            if (recordId != null) {
                if (isNewForm.equals("true")) {
                    header.put("Status", "Draft");
                    header.put("RecordId", "New Form");
                } else {
                    header.put("Status", mapper.get("recordStatus"));
                    header.put("recordId", recordId);
                }
                header.put("master_Download_Offline", "true");
                header.put("SyncReady", mapper.get("Sync Ready"));

                body.remove("isNewForm");
                body.remove("recordId");
                body.remove("recordStatus");
                body.remove("Sync Ready");
            }
        }
        SearchCardData data = new SearchCardData();
        Map<String, Map<String, String>> mMap = new HashMap<>();
        mMap.put(SP_LABEL_BODY, body);
        mMap.put(SP_LABEL_HEADER, header);
        data.setCardData(mMap);
        CardLayout mCardLayout = new CardLayout();
        // The header status is passed on its own to CardLayout as well as inside the header map in
        // data.
        LinearLayout mLayout = mCardLayout.getCardLayout(mActivity, data, null, header.get("Status"));

        // Clearing first matters because the row may be recycled and still hold the card of a
        // previous position.
        holder.mainLayout.removeAllViews();
        CardView cardView = new CardView(mActivity);
        LinearLayout.LayoutParams cardLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins, radius and elevation are raw pixel values, not dp.
        cardLayoutParams.setMargins(5, 0, 5, 0);
        cardView.setLayoutParams(cardLayoutParams);
        cardView.setRadius(5);
        cardView.setPadding(0, 0, 0, 0);
        cardView.setCardElevation(5);
        cardView.setCardBackgroundColor(mActivity.getResources().getColor(R.color.white));
        mLayout.setLayoutParams(cardLayoutParams);
        cardView.addView(mLayout);
        holder.unusedTv.setVisibility(View.GONE);
        holder.mainLayout.addView(cardView);
        if(isOfflineEnabled){
            // Child 0 is the CardView added just above, because mainLayout was emptied first.
            CardView cv = (CardView) holder.mainLayout.getChildAt(0);
            final TextView downloadIcon = cv.findViewById(R.id.card_offline_download_icon);
            final ProgressBar downloadProgrss = cv.findViewById(R.id.card_offline_download_progress);
            // Cards whose layout has no offline icon get no click handler.
            if(downloadIcon != null) {
                final ViewHolder finalHolder = holder;
                downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadData(finalHolder, recordId, downloadProgrss, downloadIcon);
                    }
                });
            }
        }
    }
    /**
     * Caches the row container and the text view that populateData always hides.
     */
    public class ViewHolder {
        LinearLayout mainLayout;
        TextView unusedTv;
    }

    private void downloadData(final ViewHolder h_holder, final String recordId, final ProgressBar downloadProgrss, final TextView downloadIcon){
        // A card with no record id does nothing when tapped.
        if(recordId != null) {
            MasterDataDownloadHandler.getInstance().downloadSBRecord(mActivity, recordId, selectedSB.getItemSrc(), new DownloadListener() {
                @Override
                public void onDownloadStarted() {
                    downloadIcon.setVisibility(View.GONE);
                    downloadProgrss.setVisibility(View.VISIBLE);
                }

                @Override
                public void onDownloadProgress(Integer progress) {
                }

                @Override
                public boolean onDownloadCompleted(boolean success, Object result) {
                    // Either way the icon comes back in place of the progress bar, and its colour
                    // and text then show done or retry.
                    downloadIcon.setVisibility(View.VISIBLE);
                    downloadProgrss.setVisibility(View.GONE);
                    if(success){
                        downloadIcon.setTextColor(mActivity.getResources().getColor(R.color.download_complete));
                        downloadIcon.setText(mActivity.getResources().getString(R.string.ICON_DOWNLOAD_DONE));
                    } else {
                        downloadIcon.setTextColor(mActivity.getResources().getColor(R.color.download_failed));
                        downloadIcon.setText(mActivity.getResources().getString(R.string.download_retry_icon));
                    }
                    // notifyDataSetChanged makes the list call getView again, which rebuilds the
                    // cards through populateData.
                    notifyDataSetChanged();
                    // The listener returns the same success value it received.
                    return success;
                }
            }, true);
        }
    }
}
