/*
 * Lists downloadable master data records, each row showing up to four labelled values and a
 * download icon. Values are placed by matching each HomeList attribute name against the four keys
 * of every CardItem, and the record id is kept as a tag on the version TextView. Each bind asks
 * MasterDataDownloadHandler.getDocuments whether a stored document carries that id and shows the
 * done or the plain icon. Tapping the icon calls downloadData, which swaps the icon for a progress
 * bar and then either rebuilds the list or shows a retry icon and an error dialog.
 */
package com.selvimex.androidutils.offline;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.Document;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;

import java.util.ArrayList;
import java.util.List;

import models.CardItem;

public class MasterDataDownloadListAdapter extends BaseAdapter {
    ArrayList<HomeList> mHomeList;
    AppCompatActivity mContext;
    /**
     * The row most recently bound by getView, or the row whose download last failed.
     * setDownloadIcon works on this field, not on a parameter.
     */
    FormDefHolder holder;
    /**
     * Card definitions, each giving four attribute keys with their titles and locale codes.
     */
    private ArrayList<CardItem> mCardItems;
    private Typeface typeFace;
    /**
     * The entity name handed to MasterDataDownloadHandler for both lookup and download.
     */
    private String mSelectedEntityName;
    /**
     * Stored documents of the entity, fetched again on every isRecordDownloaded call.
     */
    private List<Document> offlineForms;
    public MasterDataDownloadListAdapter(AppCompatActivity mContext, ArrayList<HomeList> mHomeList, ArrayList<CardItem> cardItems, String selectedCatgory) {
        this.mHomeList = mHomeList;
        this.mContext = mContext;
        this.mCardItems = cardItems;
        this.mSelectedEntityName = selectedCatgory;
    }

    @Override
    public int getCount() {
        if(mHomeList != null){
            return mHomeList.size();
        }else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the HomeList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // The holder is built once per inflated view and reused through the view tag; the icon
        // font is loaded each time a view is inflated.
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.master_data_dwnld_list_item, viewGroup, false);
            typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/ccmize.ttf");
            holder = new FormDefHolder();
            holder.code = (TextView) convertView.findViewById(R.id.txt_code_value);
            holder.formCatagory = (TextView) convertView.findViewById(R.id.txt_form_catagory_value);
            holder.name = (TextView) convertView.findViewById(R.id.txt_name_value);
            holder.version = (TextView) convertView.findViewById(R.id.txt_version_value);
            holder.dwnldIcon = (TextView) convertView.findViewById(R.id.txt_download);
            holder.dwnldProgress = (ProgressBar) convertView.findViewById(R.id.progress_download);
            // Progress starts hidden; only a running download shows it.
            holder.dwnldProgress.setVisibility(View.GONE);
            holder.dwnldIcon.setTypeface(typeFace);
            convertView.setTag(holder);
        } else {
            holder = (FormDefHolder) convertView.getTag();
        }
        // setDownloadIcon inside setData works on the field holder, which was just set to this
        // row's holder.
        setData(position, holder);
        return convertView;
    }
    /**
     * Every field and the id tag are cleared first so a recycled view shows nothing from its
     * previous row. For each attribute every card item is checked; a match on the first, second,
     * third or fourth key fills code, name, category or version as "title : value", so a title
     * that localizes to "Code" and a value "X1" show "Code : X1".
     */
    private void setData(int position, FormDefHolder holder) {
        Attributes[] homeListAttributes = mHomeList.get(position).getAttributes();
        holder.code.setText("");
        holder.name.setText("");
        holder.formCatagory.setText("");
        holder.version.setText("");
        holder.version.setTag(R.id.txt_version_value, null);
        for (int index = 0; index < homeListAttributes.length; index++) {
            String attributeName = homeListAttributes[index].getName();
            for (int i = 0; i < mCardItems.size(); i++) {
                String firstKey = mCardItems.get(i).getFirstKey().trim();
                String firstKeyTitle = mCardItems.get(i).getFirstKeyTitle().trim();
                String firstKeyLocaleCode = mCardItems.get(i).getFirstKeyLocaleCode().trim();
                String secondKey = mCardItems.get(i).getSecondKey().trim();
                String secondKeyTitle = mCardItems.get(i).getSecondKeyTitle().trim();
                String secondKeyLocaleCode = mCardItems.get(i).getSecondKeyLocaleCode().trim();
                String thirdKey = mCardItems.get(i).getThirdKey().trim();
                String thirdKeyTitle = mCardItems.get(i).getThirdKeyTitle().trim();
                String thirdKeyLocaleCode = mCardItems.get(i).getThirdKeyLocaleCode().trim();
                String forthKey = mCardItems.get(i).getForthKey();
                String forthKeyTitle = mCardItems.get(i).getForthKeyTitle().trim();
                String forthKeyLocaleCode = mCardItems.get(i).getForthKeyLocaleCode().trim();
                String firstLocaleKey = LocalizationHelper.getInstance().getLocaleString(firstKeyLocaleCode,firstKeyTitle);
                String secondLocaleKey = LocalizationHelper.getInstance().getLocaleString(secondKeyLocaleCode,secondKeyTitle);
                String thirdLocaleKey = LocalizationHelper.getInstance().getLocaleString(thirdKeyLocaleCode,thirdKeyTitle);
                String forthLocaleKey = LocalizationHelper.getInstance().getLocaleString(forthKeyLocaleCode,forthKeyTitle);
                // The else-if chain lets one attribute fill at most one field per card item; a
                // later card or attribute with the same key overwrites the text.
                if (attributeName.equalsIgnoreCase(firstKey)) {
                    String val = homeListAttributes[index].getValue();
                    holder.code.setText(firstLocaleKey + " : " + val);
                } else if (attributeName.equalsIgnoreCase(secondKey)) {
                    String val = homeListAttributes[index].getValue();
                    holder.name.setText(secondLocaleKey + " : " + val);
                } else if (attributeName.equalsIgnoreCase(thirdKey)) {
                    String val = homeListAttributes[index].getValue();
                    holder.formCatagory.setText(thirdLocaleKey + " : " + val);
                } else if (attributeName.equalsIgnoreCase(forthKey)) {
                    String val = homeListAttributes[index].getValue();
                    holder.version.setText(forthLocaleKey + " : " + val);
                }else if(attributeName.equalsIgnoreCase("master_ProductSerialId")){
                    if(mSelectedEntityName.equalsIgnoreCase("ProductSerialAssets")){
                        String val = homeListAttributes[index].getValue();
                        holder.version.setTag(R.id.txt_version_value, val);
                    }
                }else if(attributeName.equalsIgnoreCase("master_Id")){
                    if(!mSelectedEntityName.equalsIgnoreCase("ProductSerialAssets")){
                        String val = homeListAttributes[index].getValue();
                        holder.version.setTag(R.id.txt_version_value, val);
                    }
                }
            }
        }
        if(offlineForms == null){
            offlineForms = new ArrayList<Document>();
        }
        // A null tag, meaning the row has no id, always shows the plain download icon.
        setDownloadIcon(isRecordDownloaded((String) holder.version.getTag(R.id.txt_version_value)));
        // The listener captures this row's holder parameter, not the field, and rows without an id
        // tag ignore taps.
        holder.dwnldIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.version.getTag(R.id.txt_version_value) != null){
                    downloadFormDetails(holder);
                }
            }
        });
    }
    /**
     * Sets the icon on the holder field.
     */
    private void setDownloadIcon(boolean downloaded) {
        if (downloaded) {
            holder.dwnldIcon.setText(mContext.getResources().getString(R.string.ICON_DOWNLOAD_DONE));
            holder.dwnldIcon.setTextColor(mContext.getResources().getColor(R.color.header_title_color));

        } else {
            holder.dwnldIcon.setText(mContext.getResources().getString(R.string.ICON_DOWNLOAD));
            holder.dwnldIcon.setTextColor(mContext.getResources().getColor(R.color.gray));
        }
    }
    /**
     * Compares ids with exact equals, case-sensitive, on a fresh database fetch for every row
     * bound.
     */
    private boolean isRecordDownloaded(String id) {
        boolean downloadStatus = false;
        offlineForms = getOfflineForms();
        if(offlineForms != null && offlineForms.size() > 0 && id != null){
            for (int index=0; index<offlineForms.size(); index++){
                if(offlineForms.get(index).getProperty("id").equals(id)){
                    downloadStatus = true;
                    break;
                }
            }
        }
        return downloadStatus;
    }
    private List<Document> getOfflineForms() {
        return MasterDataDownloadHandler.getInstance().getDocuments(mContext, mSelectedEntityName);
    }

    private void downloadFormDetails(final FormDefHolder holder) {
        // The tag is non-null here because the click listener checks it first.
        final String id = String.valueOf(holder.version.getTag(R.id.txt_version_value));
        final String entityTypeTxt = mSelectedEntityName;
        MasterDataDownloadHandler.getInstance().downloadData(mContext, entityTypeTxt, id, new MasterDataDownloadListner(){
            @Override
            public void downloadStarted(String entityName) {
                System.out.println("Downloading.....data of entityName : "+entityName);
                holder.dwnldProgress.setVisibility(View.VISIBLE);
                holder.dwnldIcon.setVisibility(View.GONE);
            }
            @Override
            public void downloadCompleted(boolean status, MizeResponse response) {
                // The handler saves the document before this callback runs, so the refresh
                // below finds it.
                if(status){
                    holder.dwnldIcon.setVisibility(View.VISIBLE);
                    System.out.println("nils couch offline masterdata created with id : "+id);
                    holder.dwnldProgress.setVisibility(View.GONE);
                    // notifyDataSetChanged then rebinds every row, so each icon is recomputed from
                    // the stored documents, which now include this one.
                    setDownloadIcon(true);
                    updateAdapter();
                }else{
                    handleFailure(holder, response);
                }
            }
        });
    }

    /**
     * Points the field holder at the failing row so setDownloadIcon styles it, then overrides that
     * icon with the retry glyph and failure colour. The dialog lists each app message's short
     * description on its own line, or "No Response" when the response is null or has no messages.
     */
    private void handleFailure(FormDefHolder holder, MizeResponse mizeResponse) {
        this.holder = holder;
        setDownloadIcon(false);
        holder.dwnldProgress.setVisibility(View.GONE);
        holder.dwnldIcon.setVisibility(View.VISIBLE);
        holder.dwnldIcon.setText(mContext.getResources().getString(R.string.download_retry_icon));
        holder.dwnldIcon.setTextColor(mContext.getResources().getColor(R.color.download_failed));
        if(mizeResponse != null && mizeResponse.getMeta().getAppMessages().size()>0){
            StringBuffer sb = new StringBuffer();
            for (int i =0; i<mizeResponse.getMeta().getAppMessages().size(); i++){
                sb.append(mizeResponse.getMeta().getAppMessages().get(i).getShortDesc().toString()+"\n");
            }
            CommonUtilities.getInstance().showDialog(mContext, null, "Error!", sb.toString(), "ok");
        }else{
            CommonUtilities.getInstance().showDialog(mContext, null, "Error!", "No Response", "ok");
        }
    }
    private void updateAdapter(){
        notifyDataSetChanged();
    }
    /**
     * Views of one row; version also carries the record id as a tag under R.id.txt_version_value.
     */
    class FormDefHolder {
        TextView code;
        TextView formCatagory;
        TextView name;
        TextView version;
        TextView dwnldIcon;
        ProgressBar dwnldProgress;
    }
}
