/*
 * Binds a list of inspection-form arrays to branded list rows, reading only element 0 of each
 * array, and starts a download sync when a row's status icon is tapped. getView recycles rows
 * through a ViewHolder kept in the view tag and hands each row to populatePDIList. That method
 * looks up every child view, applies branding fonts, colours and icons, fills model, serial, form,
 * status, updater and modified-date text, and picks the sync and error-severity icons. Some values
 * live in instance fields (holder, errorSeverity, formInstanceProgress, the record status pair)
 * and in the static outputFormat, so helpers called later read what the current row just wrote.
 * Tapping the icon runs downloadSyncStart, which shows a spinner, calls SyncHelper.syncAll and
 * restores the icon when a sync-complete broadcast arrives.
 */
package com.selvimex.pdi.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.common.ApplicationContext;
import com.selvimex.androidutils.brandingmanager.BrandingHelper;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.common.SyncHelper;
import com.selvimex.domain.branding.MZHomeListBrandProperties;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.form.ResultList;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.domain.user.DateFormat;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.fragment.DownloadFragment;
import com.selvimex.pdi.fragment.PdiListFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The adapter's item type is an array of forms per row, but every row-building step reads only
 * index 0 of that array, while the sync call passes the whole array.
 */
public class DownloadListAdapter extends ArrayAdapter<InspectionForm[]> {
    public AppCompatActivity activity;
    private int rowLayout;
    /**
     * The same list reference is handed to the ArrayAdapter superclass, and getCount and getItem
     * read this field directly, so changes made to the list through either path are seen by both.
     */
    private ArrayList<InspectionForm[]> mpdilist;
    /**
     * Static and rebuilt on each row whose modified date is non-null; getDate formats with it, so
     * it must be assigned before getDate runs.
     */
    public static SimpleDateFormat outputFormat;
    private View view_status_indicator;
    /**
     * Kept as a string and parsed back to an int for each row; it is only reassigned when the
     * row's element 0 is non-null.
     */
    public String errorSeverity;
    public double formInstanceProgress;
    /**
     * Holds the holder of the row most recently bound, not a per-row value; setTextStatus and the
     * icon click listener read it after populatePDIList has set it.
     */
    public ViewHolder holder;
    protected MZHomeListBrandProperties mzHomeListBrandProperties;

    protected String recordStatus = null;
    protected String recordStatusCode = null;

    /**
     * This constructor leaves mzHomeListBrandProperties null, and populatePDIList dereferences it
     * on every row; the resulting exception is caught there, leaving the row unstyled.
     */
    public DownloadListAdapter(AppCompatActivity act, ArrayList<InspectionForm[]> list) {
        super(act, R.layout.pdi_list_adapter_row, list);
        activity = act;
        rowLayout = R.layout.pdi_list_adapter_row;
        mpdilist = list;
    }
    /**
     * The fragment argument is not stored; only the branding properties are kept beyond what the
     * first constructor sets.
     */
    public DownloadListAdapter(AppCompatActivity act, ArrayList<InspectionForm[]> list, DownloadFragment downloadFragment, MZHomeListBrandProperties mzHomeListBrandProperties) {
        super(act, R.layout.pdi_list_adapter_row, list);
        activity = act;
        rowLayout = R.layout.pdi_list_adapter_row;
        mpdilist = list;
        this.mzHomeListBrandProperties = mzHomeListBrandProperties;
    }

    /**
     * Caches the views of one row so a recycled row can be re-bound; populatePDIList still looks
     * each view up again on every bind and writes it into these fields.
     */
    public class ViewHolder {
        public LinearLayout ll_statusBar;
        public ImageView img_Status;
        public LinearLayout layout;
        public LinearLayout layout_pdi_formStatus;
        public ProgressBar progress_Status;
        public ImageView img_ErrorStatus;
        public ImageView calenderIcon;
        public View view_status_indicator;
        public TextView txtProgressStatus, tv_home_formStatusvalue;
        public TextView txt_pdi_formStatus;
        public View view_pdi_formStatus;
    }

    /**
     * Standard recycling: a new row is inflated only when the list has no view to reuse, and in
     * both cases the holder is also stored in the adapter's holder field before the row is
     * populated.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // The holder starts empty; populatePDIList fills its view fields on the first and
            // every later bind.
            holder = new ViewHolder();
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(rowLayout, parent, false);
            // The holder is stored in the tag so the else branch can fetch it when this view comes
            // back as convertView.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        populateRow(holder, convertView, position);
        return convertView;
    }

    @Override
    public int getCount() {
        return mpdilist.size();
    }

    @Override
    public InspectionForm[] getItem(int position) {
        return mpdilist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they change when items are inserted or removed ahead of
        // a row.
        return position;
    }

    private void populateRow(ViewHolder holder, View vi, int position) {
        populatePDIList(holder, vi, position);
    }

    /**
     * Everything is wrapped in one try block, so an exception at any step stops the rest of the
     * binding and leaves the row with only what was set before the failure; the stack trace is
     * printed and nothing is rethrown.
     */
    protected void populatePDIList(ViewHolder holder, View vi, final int position) {

        try {
            holder.layout = (LinearLayout) vi.findViewById(R.id.mainHomeListLayout);
            holder.ll_statusBar = (LinearLayout)vi.findViewById(R.id.ll_statusBar);
            BrandingHelper.setColorToLayout(holder.ll_statusBar,mzHomeListBrandProperties.getStatusColor());
            holder.layout_pdi_formStatus = (LinearLayout) vi.findViewById(R.id.layout_pdi_formStatus);
            holder.view_pdi_formStatus = vi.findViewById(R.id.view_pdi_formStatus);
            holder.txt_pdi_formStatus = (TextView)vi.findViewById(R.id.txt_pdi_formStatus);

            BrandingHelper.setTextColorToTextViewText(holder.txt_pdi_formStatus,mzHomeListBrandProperties.getPrimCaptFontColor());
            BrandingHelper.setFontSizeToTextView(holder.txt_pdi_formStatus,mzHomeListBrandProperties.getFontSize());

            holder.tv_home_formStatusvalue = (TextView)vi.findViewById(R.id.tv_home_formStatusvalue);
            BrandingHelper.setFontSizeToTextView(holder.tv_home_formStatusvalue,mzHomeListBrandProperties.getFontSize());
            BrandingHelper.setTextColorToTextViewText(holder.tv_home_formStatusvalue,mzHomeListBrandProperties.getModelSerialFormValueColor());

            // The status strip is hidden on every bind, so a recycled row never shows it from an
            // earlier item.
            holder.layout_pdi_formStatus.setVisibility(View.GONE);
            // The row at the position the download fragment has marked for deletion turns red;
            // every other row is set transparent so a recycled red row is cleared.
            if(DownloadFragment.mDeletePosition==position)
                vi.setBackgroundColor(Color.RED);
            else
                vi.setBackgroundColor(Color.TRANSPARENT);
            InspectionForm[] inspectionForm;

            this.holder.img_Status = (ImageView) vi.findViewById(R.id.img_Status);

            // The inner layout stays white, so the red or transparent colour above shows only
            // where the outer row is not covered by it.
            holder.layout.setBackgroundColor(Color.WHITE);

            // Caption labels are set from localized values before the per-row values are filled in
            // below.
            displayLocaleLabels(vi);

            TextView textViewItem = (TextView) vi.findViewById(R.id.tv_home_itemvalue);
            BrandingHelper.setFontSizeToTextView(textViewItem,mzHomeListBrandProperties.getFontSize());

            LinearLayout ll_status = (LinearLayout) vi.findViewById(R.id.ll_statusBar);
            BrandingHelper.setColorToLayout(ll_status,mzHomeListBrandProperties.getStatusColor());

            TextView textViewStatus = (TextView) vi.findViewById(R.id.tv_home_status);
            BrandingHelper.setFontSizeToTextView(textViewStatus,mzHomeListBrandProperties.getFontSize());

            TextView textViewModel = (TextView) vi.findViewById(R.id.txt_pdi_model);
            BrandingHelper.setFontSizeToTextView(textViewModel,mzHomeListBrandProperties.getPrimCaptFontSize());
            BrandingHelper.setTextColorToTextViewText(textViewModel,mzHomeListBrandProperties.getPrimCaptFontColor());

            TextView textViewModelValue = (TextView) vi.findViewById(R.id.tv_home_modelvalue);
            BrandingHelper.setFontSizeToTextView(textViewModelValue,mzHomeListBrandProperties.getPrimCaptFontSize());
            BrandingHelper.setTextColorToTextViewText(textViewModelValue,mzHomeListBrandProperties.getModelSerialFormValueColor());

            TextView textViewSerial = (TextView) vi.findViewById(R.id.txt_pdi_serial);
            BrandingHelper.setFontSizeToTextView(textViewSerial,mzHomeListBrandProperties.getPrimCaptFontSize());
            BrandingHelper.setTextColorToTextViewText(textViewSerial,mzHomeListBrandProperties.getPrimCaptFontColor());

            TextView textViewSerialValue = (TextView) vi.findViewById(R.id.tv_home_serialvalue);
            BrandingHelper.setFontSizeToTextView(textViewSerialValue,mzHomeListBrandProperties.getPrimCaptFontSize());
            BrandingHelper.setTextColorToTextViewText(textViewSerialValue,mzHomeListBrandProperties.getModelSerialFormValueColor());

            TextView textViewFormType = (TextView) vi.findViewById(R.id.txt_pdi_formType);
            BrandingHelper.setFontSizeToTextView(textViewFormType,mzHomeListBrandProperties.getPrimCaptFontSize());
            BrandingHelper.setTextColorToTextViewText(textViewFormType,mzHomeListBrandProperties.getPrimCaptFontColor());

            TextView textViewFormValue = (TextView) vi.findViewById(R.id.tv_home_formtypevalue);
            BrandingHelper.setFontSizeToTextView(textViewFormValue,mzHomeListBrandProperties.getPrimCaptFontSize());
            BrandingHelper.setTextColorToTextViewText(textViewFormValue,mzHomeListBrandProperties.getModelSerialFormValueColor());

            TextView textViewForm = (TextView) vi.findViewById(R.id.txt_pdi_form);
            BrandingHelper.setFontSizeToTextView(textViewForm,mzHomeListBrandProperties.getPrimCaptFontSize());
            BrandingHelper.setTextColorToTextViewText(textViewForm,mzHomeListBrandProperties.getPrimCaptFontColor());

            TextView textViewFormTypeValue = (TextView) vi.findViewById(R.id.tv_home_formvalue);
            BrandingHelper.setFontSizeToTextView(textViewFormTypeValue,mzHomeListBrandProperties.getPrimCaptFontSize());
            BrandingHelper.setTextColorToTextViewText(textViewFormTypeValue,mzHomeListBrandProperties.getModelSerialFormValueColor());

            TextView textViewUpdatedBy = (TextView) vi.findViewById(R.id.txt_updatedby);
            BrandingHelper.setFontSizeToTextView(textViewUpdatedBy,mzHomeListBrandProperties.getSecCaptFontSize());
            BrandingHelper.setTextColorToTextViewText(textViewUpdatedBy,mzHomeListBrandProperties.getSecondaryCaptFontColor());

            TextView textViewModifiedByValue = (TextView) vi.findViewById(R.id.tv_home_modifiedbyvalue);
            BrandingHelper.setFontSizeToTextView(textViewModifiedByValue,mzHomeListBrandProperties.getSecCaptFontSize());

            TextView textViewModifiedDateValue = (TextView) vi.findViewById(R.id.tv_home_modifieddatevalue);
            BrandingHelper.setFontSizeToTextView(textViewModifiedDateValue,mzHomeListBrandProperties.getSecCaptFontSize());

            holder.progress_Status = (ProgressBar) vi.findViewById(R.id.progress_Status);
            holder.img_ErrorStatus = (ImageView) vi.findViewById(R.id.img_ErrorStatus);
            holder.calenderIcon = (ImageView) vi.findViewById(R.id.calenderIcon);
            BrandingHelper.changeBrandIcon(holder.calenderIcon,mzHomeListBrandProperties.getCallImgName());
            holder.img_ErrorStatus = (ImageView) vi.findViewById(R.id.img_ErrorStatus);
            //Textview for progress value
            holder.txtProgressStatus = (TextView) vi.findViewById(R.id.txtProgressStatus);
            //view for hiding while progress% text is hiding
            final View view_line = vi.findViewById(R.id.view_line);
            final View view_below_header_layout = vi.findViewById(R.id.view_below_header_layout);
            this.holder.view_status_indicator = vi.findViewById(R.id.view_status_indicator);

            // Each view is also stored in its own tag under its own id.
            holder.img_Status.setTag(R.id.img_status, holder.img_Status);
            holder.progress_Status.setTag(R.id.progress_Status, holder.progress_Status);

            switch ("") {
                case "Draft":
                    holder.img_Status.setImageResource(R.drawable.icon_download);
                    break;
                case "Pending":
                    holder.img_Status.setImageResource(R.drawable.icon_download);
                    break;
                case "Completed":
                    holder.img_Status.setImageResource(R.drawable.icon_download);
                    ll_status.setBackgroundColor(activity.getResources().getColor(R.color.completed_status_color));
                    break;
                case "Approved":
                    holder.img_Status.setImageResource(R.drawable.icon_download);
                    break;
                case "Deleted":
                    holder.img_Status.setImageResource(0);
                    break;
                case "Rejected":
                    holder.img_Status.setImageResource(0);
                    break;
                default:
                    holder.img_Status.setImageResource(0);
                    break;
            }

            // Every value defaults to an empty string, so a row whose element 0 is null shows
            // blank texts.
            String equipmentStatus = "";
            String itemId = "";
            String createdByUser = "";
            String modifiedOn = "";
            String serialId = "";
            String equipmentName = "";
            String formName = "";
            String inspectionType = "";

            // Only the first equipment of the form supplies model and serial; a form with no
            // equipments leaves both blank.
            if (mpdilist != null && mpdilist.get(position)[0] != null) {
                itemId = mpdilist.get((position))[0].getInspectionCode();
                equipmentStatus = mpdilist.get((position))[0].getInspectionStatus();
                if (mpdilist.get((position))[0].getInspectionEquipments().size() > 0) {
                    equipmentName = mpdilist.get((position))[0].getInspectionEquipments().get(0).getEquipmentModel();
                    serialId = mpdilist.get((position))[0].getInspectionEquipments().get(0).getEquipmentSerial();
                }
                inspectionType = mpdilist.get((position))[0].getInspectionType();
                createdByUser = mpdilist.get((position))[0].getCreatedByUser();
                modifiedOn = mpdilist.get((position))[0].getUpdatedDate();
                // The form name comes from the first entry of the form definition's intls list,
                // and only when every link of that chain is non-null and the list is non-empty.
                if (mpdilist.get((position))[0]!=null && mpdilist.get((position))[0].getFormInstance()!=null && mpdilist.get((position))[0].getFormInstance().getFormDefinition() != null && mpdilist.get((position))[0].getFormInstance().getFormDefinition().getIntls() != null && mpdilist.get((position))[0].getFormInstance().getFormDefinition().getIntls().size() > 0)
                    formName = mpdilist.get(position)[0].getFormInstance().getFormDefinition().getIntls().get(0).getName();

                // A null severity becomes 0, so the field holds a decimal string such as "0" or
                // "3" for the parse further down.
                errorSeverity = (mpdilist.get((position))[0].getErrorSeverity() != null ? mpdilist.get((position))[0].getErrorSeverity() : 0) + "";
                // A form without a form instance reports zero progress.
                formInstanceProgress = mpdilist.get((position))[0].getFormInstance() != null ? mpdilist.get((position))[0].getFormInstance().getProgress() : 0;
                recordStatus = mpdilist.get(position)[0].getRecordStatus();
                recordStatusCode = mpdilist.get(position)[0].getRecordStatusCode();
            }
            // The branded sync icon replaces whatever image the earlier steps left on the status
            // view.
            BrandingHelper.changeBrandIcon(holder.img_Status,mzHomeListBrandProperties.getSyncImgName());

            // The modified date is reformatted using the user's locale: the stored locale id
            // selects a matching date format entry, and the result is the formatted date plus the
            // raw time part.
            if (modifiedOn != null) {
                String localeID = MainActivity.getMainActivityInstance().getPreference("LOCALE_ID");
                List<DateFormat> dateFormats = MainActivity.getMainActivityInstance().getDatePreference("DATE_FORMATS");
                // With no date formats stored the list is empty, and the default format below is
                // used.
                List<DateFormat> newDateFormatsList = dateFormats != null ? new ArrayList<>(dateFormats) : new ArrayList<DateFormat>();
                String dateTimeFormat = null;
                if (newDateFormatsList.size() > 0) {
                    // The loop does not stop at the first match, so if several entries share the
                    // locale id and have the "Date" type, the last one wins. The locale id is
                    // turned into a string before being compared with the stored preference.
                    for (int i = 0; i < newDateFormatsList.size(); i++) {
                        if (("" + newDateFormatsList.get(i).getLocale().getId()).equals(localeID)) {
                            if (newDateFormatsList.get(i).getFormatType() != null && newDateFormatsList.get(i).getFormatType().equalsIgnoreCase("Date")) {
                                dateTimeFormat = newDateFormatsList.get(i).getFormatValue();
                            }
                        }
                    }
                }

                if (dateTimeFormat != null && !dateTimeFormat.equals("")) {
                    outputFormat = new SimpleDateFormat(dateTimeFormat);
                } else
                    outputFormat = new SimpleDateFormat("MM-dd-yyyy");
                // getDate parses with the server pattern and formats with outputFormat, so
                // outputFormat must be set just above; a parse failure returns null.
                String DateToStr = getDate(modifiedOn);
                // The time is taken from index 11 onward. With the server pattern "MM/dd/yyyy
                // HH:mm:ss", indices 0 to 9 are the date and index 10 is the space, so the result
                // is the "HH:mm:ss" part. A string shorter than 11 characters throws, and the
                // catch below ends the bind.
                String time = modifiedOn.substring(11, modifiedOn.length());
                textViewModifiedDateValue.setText(DateToStr + " " + time);
                textViewModifiedDateValue.setTextColor(Color.BLACK);

            }

            // The listener captures the final position and reads the holder field when clicked,
            // which by then may hold the holder of a different row bound later.
            holder.img_Status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadSyncStart(holder.img_Status, holder.progress_Status, position);
                }
            });

            // The whole array for the row is fetched here; the checks below still read element 0
            // through mpdilist.
            inspectionForm = mpdilist.get(position);


            if (inspectionForm != null) {

                // String.matches needs a full, case-sensitive match, so only the exact statuses
                // "Approved" or "Rejected" lose the icon and the click; any other spelling keeps
                // both.
                if (equipmentStatus.matches("Approved|Rejected")) {
                    holder.img_Status.setImageResource(0);
                    holder.img_Status.setClickable(false);
                } else {
                    holder.img_Status.setImageResource(R.drawable.icon_draft);
                    BrandingHelper.changeBrandIcon(holder.img_Status,mzHomeListBrandProperties.getSyncImgName());
                    holder.img_Status.setClickable(true);
                }

                // Forms with local changes not yet synced get the edited sync icon
                if (mpdilist.get(position)[0].getId() != null && !PdiListFragment.getSyncedForm(mpdilist.get(position)[0].getId().toString(), activity)) {
                    holder.img_Status.setImageResource(R.drawable.sync_h);
                    BrandingHelper.changeBrandIcon(holder.img_Status,mzHomeListBrandProperties.getEditedSyncImgName());
                    // When offline, the in-memory form is marked as not synced; nothing here saves
                    // that flag.
                    if (!MainActivity.getMainActivityInstance().connectedToInternet()) {
                        inspectionForm[0].setSyncStatus(false);
                    }
                } else if (!equipmentStatus.matches("Approved|Rejected")) {
                    holder.img_Status.setImageResource(R.drawable.icon_draft);
                    BrandingHelper.changeBrandIcon(holder.img_Status,mzHomeListBrandProperties.getSyncImgName());
                }

            }

            // errorSeverity was built from getErrorSeverity(), a null severity counting as 0. When
            // element 0 of the row is null, the field keeps the value from the last row populated.
            int errorSeverityi = Integer.parseInt(errorSeverity);

            // Error icon and progress text show only for statuses accepted by checkStatusOfForm;
            // for other statuses both, and the divider line, are hidden.
            if (checkStatusOfForm(equipmentStatus)) {
                // Severities 1 to 5 each get their own drawable. A severity above 5 makes the icon
                // visible without setting an image, so it shows whatever drawable the view already
                // had.
                if (errorSeverityi > 0) {
                    holder.img_ErrorStatus.setVisibility(View.VISIBLE);
                if (errorSeverityi == 1) {
                    holder.img_ErrorStatus.setImageResource(R.drawable.icon_error);
                } else if (errorSeverityi == 2) {
                    holder.img_ErrorStatus.setImageResource(R.drawable.icon_error_severity_2);
                } else if (errorSeverityi == 3) {
                    holder.img_ErrorStatus.setImageResource(R.drawable.icon_error_severity_3);
                } else if (errorSeverityi == 4) {
                    holder.img_ErrorStatus.setImageResource(R.drawable.icon_error_severity_4);
                } else if (errorSeverityi == 5) {
                    holder.img_ErrorStatus.setImageResource(R.drawable.icon_error_severity_5);
                }
            } else {
                holder.img_ErrorStatus.setVisibility(View.GONE);
            }

                // The cast truncates toward zero: a progress of 67.9 shows as "67%".
                int progressIndicator = (int)formInstanceProgress;
                holder.txtProgressStatus.setText(progressIndicator + "%");
                holder.txtProgressStatus.setVisibility(View.VISIBLE);
                view_line.setVisibility(View.VISIBLE);
                // The divider is hidden only when there is no error and the progress is negative;
                // a zero progress still shows the line.
                if (errorSeverityi == 0 && progressIndicator < 0) {
                    view_line.setVisibility(View.GONE);
                }
            } else {
                view_line.setVisibility(View.GONE);
                holder.img_ErrorStatus.setVisibility(View.GONE);
                holder.txtProgressStatus.setVisibility(View.GONE);
            }

            // Runs after the block above, so for the tenant handled in setErrorIcon its icon and
            // visibility override the choices made there.
            setErrorIcon(holder,errorSeverityi);
            textViewItem.setText(itemId);
            textViewModelValue.setText(equipmentName);
            textViewSerialValue.setText(serialId);
            // setTextStatus also colours the status indicator stored in the holder field, which
            // was assigned earlier in this method.
            setTextStatus(equipmentStatus,textViewStatus);
            setFormType(textViewFormType,textViewFormTypeValue,inspectionType,formName);

            textViewModifiedByValue.setText(createdByUser);
            // For the tenant code checked throughout this class, the updated-by row is removed and
            // its divider is made invisible, so the divider still takes up space.
            if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma")) {
                LinearLayout ll_modifiedBy = (LinearLayout) vi.findViewById(R.id.layout_updatedby);
                ll_modifiedBy.setVisibility(View.GONE);
                View view = vi.findViewById(R.id.view_updatedbyline);
                view.setVisibility(View.INVISIBLE);
            }
            // These closing assignments run last, so the status bar ends up white even though
            // branding colours were applied to it at the top of the method.
            view_below_header_layout.setVisibility(View.VISIBLE);
            this.holder.view_status_indicator.setVisibility(View.VISIBLE);
            this.holder.ll_statusBar.setBackgroundColor(Color.WHITE);
            textViewItem.setTextColor(activity.getResources().getColor(R.color.dark_gray));
            textViewStatus.setTextColor(activity.getResources().getColor(R.color.dark_gray));
            holder.txtProgressStatus.setTextColor(activity.getResources().getColor(R.color.dark_gray));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the server date string and re-renders it with the static outputFormat. The server
     * pattern is fixed for the special tenant and otherwise comes from the user's default format.
     * Returns null when parsing fails, since the catch only prints the error.
     */
    public String getDate(String dateString) {
        String DateToStr = null;
        SimpleDateFormat serverDateTimeFormat;
        if ((CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma"))) {
            serverDateTimeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        } else {
            serverDateTimeFormat = CommonUtilities.getInstance().getDefaultDateFormatOfUser(activity);
        }
        try {
            Date dateObject = serverDateTimeFormat.parse(dateString);
            DateToStr = outputFormat.format(dateObject);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return DateToStr;
    }

    /**
     * Resolves an inspection type code to its display name from the first "InspectionType"
     * catalog, matching entry codes exactly. It returns an empty string when the code or the
     * catalog source is null, when no entry matches, or when the matched name is null.
     */
    private String getFormNameUsingCode(String code){
        // The stored form types are decoded with Gson into ResultList entries and compared by
        // code, ignoring case; the name found there is not used for the result.
        String locale = MainActivity.getMainActivityInstance().getFormTypes(ApplicationContext.formCategory);
        if(locale!=null){
            Gson gson = new Gson();
            ResultList[] localRes = gson.fromJson(locale, ResultList[].class);
            if(localRes!=null){
                for(int k=0;k<localRes.length;k++){
                    if(localRes[k].getCode().equalsIgnoreCase(code))
                    {
                        localRes[k].getName();
                    }

                }
            }
        }
        // A one-element array holds the result; it stays null until a catalog entry matches, and
        // the null check before the return turns that into an empty string.
        final String[] modelDescription = new String[1];
        if(code!= null && MainActivity.getMainActivityInstance().fields!=null &&MainActivity.getMainActivityInstance().fields.datasource!=null) {
            List<CatalogItem> catalogList = MainActivity.getMainActivityInstance().fields.datasource.getCatalogs(MainActivity.getInstance(), "InspectionType");
            if(catalogList!=null && catalogList.size()>0) {
                // Only the first catalog returned is searched, and the loop stops at the first
                // entry whose code equals the given code.
                for (int i = 0; i < catalogList.get(0).getCatalogEntryCaches().size(); i++) {
                    if (catalogList.get(0).getCatalogEntryCaches().get(i).getEntryCode().equals(code)) {
                        modelDescription[0] = catalogList.get(0).getCatalogEntryCaches().get(i).getEntryName();
                        break;
                    }
                }
            }
        }else{
            modelDescription[0] = "";
        }
        if(modelDescription[0] == null)
            modelDescription[0] = "";

        return modelDescription[0];
    }

    /**
     * Applies only to the special tenant: the error icon is always shown, with a check mark for
     * severity 0 and the same severity-2 drawable for both 1 and 2. Outside that tenant the
     * earlier visibility and image are left as they were.
     */
    protected void setErrorIcon(ViewHolder holder,int errorSeverityi) {
        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma")) {
            holder.img_ErrorStatus.setVisibility(View.VISIBLE);

            if (errorSeverityi==0) {
                holder.img_ErrorStatus.setImageResource(R.drawable.icon_check);
            } else if (errorSeverityi==1) {
                holder.img_ErrorStatus.setImageResource(R.drawable.icon_error_severity_2);
            } else if (errorSeverityi==2) {
                holder.img_ErrorStatus.setImageResource(R.drawable.icon_error_severity_2);
            } else if (errorSeverityi==3) {
                holder.img_ErrorStatus.setImageResource(R.drawable.icon_error_severity_3);
            } else if (errorSeverityi==4) {
                holder.img_ErrorStatus.setImageResource(R.drawable.icon_error_severity_4);
            } else if (errorSeverityi==5) {
                holder.img_ErrorStatus.setImageResource(R.drawable.icon_error_severity_5);
            }
        }
    }

/**
 * Shows the localized catalog value for the status when one exists, otherwise the raw status; the
 * indicator colour is set only for a non-null status, because setBgStatus lowercases its argument.
 */
public void setTextStatus(String equipmentStatus,TextView textViewStatus){
    if (LocalizationHelper.getCatalogDisplayValue(equipmentStatus) != null)
        textViewStatus.setText(LocalizationHelper.getCatalogDisplayValue(equipmentStatus));
    else
        textViewStatus.setText(equipmentStatus);
    if(equipmentStatus!=null)
        setBgStatus(equipmentStatus,holder.view_status_indicator);

}
/**
 * Maps a status, ignoring case, to a background colour for a plain view. "completed" and
 * "complete" use different colour resources. Any status not listed leaves the background
 * unchanged, which on a recycled row keeps the previous row's colour.
 */
public void setBgStatus(String result, View view){
    switch (result.toLowerCase()) {
        case "draft":
            view.setBackgroundColor(activity.getResources().getColor(R.color.pdi_draft_bg_color));
            break;
        case "pending":
            view.setBackgroundColor(activity.getResources().getColor(R.color.pdi_pending_bg_color));
            break;
        case "completed":
            view.setBackgroundColor(activity.getResources().getColor(R.color.completed_status_color));
            break;
        case "complete":
            view.setBackgroundColor(activity.getResources().getColor(R.color.pdi_complete_bg_color));
            break;
        case "approved":
            view.setBackgroundColor(activity.getResources().getColor(R.color.pdi_approved_bg_color));
            break;
        case "needinfo":
            view.setBackgroundColor(activity.getResources().getColor(R.color.pdi_needinfo_bg_color));
            break;
        case "deleted":
            view.setBackgroundColor(activity.getResources().getColor(R.color.pdi_deleted_bg_color));
            break;
        case "rejected":
            view.setBackgroundColor(activity.getResources().getColor(R.color.pdi_rejected_bg_color));
            break;
        case "reopen":
            view.setBackgroundColor(activity.getResources().getColor(R.color.pdi_reopen_bg_color));
            break;
        case "inprogress":
            view.setBackgroundColor(activity.getResources().getColor(R.color.pdi_inprogress_bg_color));
            break;
        case "waiting":
            view.setBackgroundColor(activity.getResources().getColor(R.color.pdi_waiting_bg_color));
            break;
        case "errors":
            view.setBackgroundColor(activity.getResources().getColor(R.color.pdi_errors_bg_color));
            break;
        case "issues":
            view.setBackgroundColor(activity.getResources().getColor(R.color.pdi_issues_bg_color));
            break;
        case "others":
            view.setBackgroundColor(activity.getResources().getColor(R.color.pdi_other_bg_color));
            break;

    }
}
    /**
     * Same status-to-colour table as the View overload, for a LinearLayout argument; because of
     * the more specific parameter type, Java picks this overload whenever the static type of the
     * argument is LinearLayout.
     */
    public void setBgStatus(String result, LinearLayout layoutformStatus){
        switch (result.toLowerCase()) {
            case "draft":
                layoutformStatus.setBackgroundColor(activity.getResources().getColor(R.color.pdi_draft_bg_color));
                break;
            case "pending":
                layoutformStatus.setBackgroundColor(activity.getResources().getColor(R.color.pdi_pending_bg_color));
                break;
            case "completed":
                layoutformStatus.setBackgroundColor(activity.getResources().getColor(R.color.completed_status_color));
                break;
            case "complete":
                layoutformStatus.setBackgroundColor(activity.getResources().getColor(R.color.pdi_complete_bg_color));
                break;
            case "approved":
                layoutformStatus.setBackgroundColor(activity.getResources().getColor(R.color.pdi_approved_bg_color));
                break;
            case "needinfo":
                layoutformStatus.setBackgroundColor(activity.getResources().getColor(R.color.pdi_needinfo_bg_color));
                break;
            case "deleted":
                layoutformStatus.setBackgroundColor(activity.getResources().getColor(R.color.pdi_deleted_bg_color));
                break;
            case "rejected":
                layoutformStatus.setBackgroundColor(activity.getResources().getColor(R.color.pdi_rejected_bg_color));
                break;
            case "reopen":
                layoutformStatus.setBackgroundColor(activity.getResources().getColor(R.color.pdi_reopen_bg_color));
                break;
            case "inprogress":
                layoutformStatus.setBackgroundColor(activity.getResources().getColor(R.color.pdi_inprogress_bg_color));
                break;
            case "waiting":
                layoutformStatus.setBackgroundColor(activity.getResources().getColor(R.color.pdi_waiting_bg_color));
                break;
            case "errors":
                layoutformStatus.setBackgroundColor(activity.getResources().getColor(R.color.pdi_errors_bg_color));
                break;
            case "issues":
                layoutformStatus.setBackgroundColor(activity.getResources().getColor(R.color.pdi_issues_bg_color));
                break;
            case "others":
                layoutformStatus.setBackgroundColor(activity.getResources().getColor(R.color.pdi_other_bg_color));
                break;

        }
    }
    /**
     * Each caption is replaced only when LocalizationHelper returns a value for its resource key;
     * otherwise the text from the layout stays. The form, updater and status captions get a
     * trailing colon added.
     */
    protected void displayLocaleLabels(View view) {
        TextView textModel = (TextView) view.findViewById(R.id.txt_pdi_model);
        TextView textSerial = (TextView) view.findViewById(R.id.txt_pdi_serial);
        TextView textFormType = (TextView) view.findViewById(R.id.txt_pdi_formType);
        TextView textForm = (TextView) view.findViewById(R.id.txt_pdi_form);
        TextView textUpdatedBy = (TextView) view.findViewById(R.id.txt_updatedby);
        TextView textFormStatus = (TextView) view.findViewById(R.id.txt_pdi_formStatus);
        if (LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.LOCAL_LABEL_ITEM_NO)) != null)
            textModel.setText(LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.LOCAL_LABEL_ITEM_NO)));

        if (LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.LOCAL_LABEL_ITEM_SRL)) != null)
            textSerial.setText(LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.LOCAL_LABEL_ITEM_SRL)));

        if (LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Label_Form_Name)) != null)
            textFormType.setText(LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Label_Form_Name)));

        if (LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Label_InspectionForm)) != null)
            textForm.setText(LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Label_InspectionForm)) + ":");

        if (LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Label_Updatedby)) != null)
            textUpdatedBy.setText(LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Label_Updatedby)) + ":");

        if (LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Label_Status)) != null)
            textFormStatus.setText(LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Label_Status)) + ":");

        //For KCMA.
        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma")) {
            // For the special tenant, the form-type and serial captions are then overwritten from
            // string resources, whatever localized values were set above.
            textFormType.setText(MainActivity.getInstance().getString(R.string.fome_name));
            textSerial.setText(MainActivity.getInstance().getString(R.string.product_serial));
        }
    }

    /**
     * Starts a sync of the row's whole form array. The status icon is swapped for a progress bar
     * until a sync-complete broadcast arrives; when offline, a toast is shown and the icon stays.
     */
    public void downloadSyncStart(final ImageView img_Status, final ProgressBar progress_Status, final int position) {

        if (MainActivity.getMainActivityInstance().connectedToInternet()) {
            // If the icon already shows the upload drawable, the tap is ignored; drawables are
            // compared by their constant state because the drawable objects themselves differ.
            if(img_Status.getDrawable().getConstantState() == activity.getResources().getDrawable(R.drawable.upload_icon).getConstantState()) {
                return;
            }

            img_Status.setVisibility(View.GONE);
            progress_Status.setVisibility(View.VISIBLE);
            // Puts the icon back in its branded sync state; it runs only from the broadcast
            // receiver below.
            final PdiListAdapter.Command restore = new PdiListAdapter.Command() {
                @Override
                public void execute() {
                    progress_Status.setVisibility(View.GONE);
                    img_Status.setVisibility(View.VISIBLE);
                    img_Status.setImageResource(R.drawable.icon_draft);
                    BrandingHelper.changeBrandIcon(img_Status,mzHomeListBrandProperties.getSyncImgName());
                }
            };

            InspectionForm[] inspectionForms = mpdilist.get(position);
            if (inspectionForms != null) {
                if(MainActivity.getMainActivityInstance().connectedToInternet()) {
                    // Connectivity is checked again here; this inner else branch repeats the outer
                    // offline handling.
                    SyncHelper.registerSyncBR();
                    // The row's icon comes back once the sync reports its end.
                    activity.registerReceiver(new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // The receiver unregisters itself on the first broadcast, so each tap
                            // restores exactly one row; a second tap before the sync ends
                            // registers a second receiver.
                            activity.unregisterReceiver(this);
                            restore.execute();
                        }
                    }, new IntentFilter("com.selvimex.pdi.sync_complete_intent"));

                    MainActivity.is3GAlreadyAccepted = true;
                    // The form array and the "download_screen" tag are passed to
                    // SyncHelper.syncAll; the broadcast receiver above is registered before this
                    // call so it can receive the completion broadcast.
                    SyncHelper.syncAll(activity, inspectionForms, "download_screen");
                }
                else {
                    // The localized no-connection message is used when it is present and
                    // non-empty; otherwise the message falls back to a string resource.
                    if (LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Msg_NoInternetConn)) != null && !LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Msg_NoInternetConn)).equals("")) {
                        Toast.makeText(activity, LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Msg_NoInternetConn)), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.internetconnection_info), Toast.LENGTH_SHORT).show();
                    }
                    progress_Status.setVisibility(View.GONE);
                    img_Status.setVisibility(View.VISIBLE);
                }
            }

        } else {
            if (LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Msg_NoInternetConn)) != null && !LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Msg_NoInternetConn)).equals("")) {
                Toast.makeText(activity, LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Msg_NoInternetConn)), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.internetconnection_info), Toast.LENGTH_SHORT).show();
            }
            progress_Status.setVisibility(View.GONE);
            img_Status.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Accepts the needinfo and draft status strings from resources, ignoring case; for the special
     * tenant the pending status is also accepted. A null status throws, because equalsIgnoreCase
     * is called on it.
     */
    protected boolean checkStatusOfForm(String status) {
        if (status.equalsIgnoreCase(activity.getResources().getString(R.string.needinfo)) || status.equalsIgnoreCase(activity.getResources().getString(R.string.draft))) {
            return true;
        } else if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma") && (status.equalsIgnoreCase(MainActivity.getInstance().getResources().getString(R.string.needinfo)) || status.equalsIgnoreCase(MainActivity.getInstance().getResources().getString(R.string.draft)) || status.equalsIgnoreCase(MainActivity.getInstance().getResources().getString(R.string.pending)))) {
            return true;
        } else
            return false;
    }

    /**
     * For the special tenant the form-type caption is hidden and the value shows the bare form
     * name. Otherwise the caption becomes the catalog name for the inspection type when one is
     * found, and the value is wrapped in brackets: a form name of "Checklist" shows as
     * "(Checklist)", and an empty name shows as "()".
     */
    protected void setFormType(TextView textViewFormType,TextView textViewFormTypeValue,String inspectionType,String formName) {
        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma")) {
            textViewFormType.setVisibility(View.GONE);
            if (formName != null) {
                textViewFormTypeValue.setText(formName);
            }
        } else{
        // getFormNameUsingCode is evaluated up to three times here, each time decoding the stored
        // form types and searching the catalog again.
        if (inspectionType != null && getFormNameUsingCode(inspectionType)!=null && !getFormNameUsingCode(inspectionType).isEmpty()) {
            textViewFormType.setText(getFormNameUsingCode(inspectionType));
        }

        textViewFormTypeValue.setText("(" + formName + ")");}
    }
}
