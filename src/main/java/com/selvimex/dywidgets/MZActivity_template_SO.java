package com.selvimex.dywidgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.couchbase.lite.Document;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.selvimex.Constants;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.product.ProductSerial;
import com.selvimex.domain.common.EntityAddress;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.serviceentity.ServiceEntityRequest;
import com.selvimex.dyadapters.CardsPagerAdapter;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.uimodel.MZMetaSectionGroup;
import com.selvimex.uimodel.MZMetaSummary;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the service-order and claim screens: above the record's sections it shows a summary
 * (status badges, schedule, customer, cards of amounts and times, related entities, error
 * count). The record comes from MZDataController's service-order domain (or the DOMAIN_OBJECT
 * extra), the definition from META_JSON.
 */
public class MZActivity_template_SO extends MZActivity {
    public MZMetaSectionGroup[] sectionGroupArr;
    public ServiceEntity serviceEntityObj;
    public ProductSerial productSerial;
    public String actionName;
    public String curSymbol = "$";
    public String customerName, customerAddress, customerContact, dispatcherContact;
    public AppCompatActivity entityDialogContext;
    public ProgressDialog intentProgress;
    public BottomSheetDialog totalSumDialog;
    public CardsPagerAdapter srCardsAdapter;
    public LayoutInflater mzInflater;
    public SimpleDateFormat inputFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy", Locale.US);
    public SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);

    public LinearLayout acceptRejectOptionsLayout, acceptedOptionsLayout, ll_so_complted_views, ll_so_lower_views, other_card_layout;
    public LinearLayout soStatusBadgeLayout, techStatusBadgeLayout, entityStatusBadgeLayoutCenter;
    public LinearLayout errorCountCard, relatedEntitiesCard, soTimeReportedCard, totalAmountCard, payoutCard, rsCard;
    public Button accept_so_btn, reject_so_btn;
    public TextView customerNameTxt, customerAddressTxt, entityLockIconText, entityStatusTxtCenter, soStatus, techStatusTxt;
    public TextView payoutValueText, rsValueText, rtValueText, tatCount, reportedTimeText, reportedTimeTextLable;
    public TextView textStartDate, textStartTime, textEndDate, textEndTime, totalAmountValueText, totalAmtTxt;
    public TextView textRoundActionIcon1, textRoundActionIcon2, textRoundActionIcon3;
    public TextView textRoundActionName1, textRoundActionName2, textRoundActionName3;
    public TextView summary_title_text, tv_template_record_id;
    public ImageView imgView;
    public ProgressBar left_nav_prog_bar, relEntityProgbar;
    public TextView textRelEntityCount;
    public ViewPager sr_card_pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen draws the record it is handed as DOMAIN_OBJECT, else the data controller's.
        // A screen that relaunches itself after a save or a status change (handing the new one its
        // MODE) gives the record through the controller and copies its own extras, DOMAIN_OBJECT
        // included: a screen so given its record (serviceOrder, read from the controller by the
        // subclass) draws the controller's.
        if (domObjJSonString == null && (getIntent().getExtras() == null || getIntent().getExtras().getString("DOMAIN_OBJECT") == null
                || (serviceOrder != null && getIntent().hasExtra("MODE")))) {
            domObjJSonString = MZDataController.getInstance().getServiceOrderDomain();
        }
        mzInflater = LayoutInflater.from(this);
        super.onCreate(savedInstanceState);
        if (serviceOrder == null) {
            serviceOrder = getGson().fromJson(domObjJSonString, ServiceEntity.class);
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("META_JSON") != null) {
            MZMetaSummary summary = getGson().fromJson(getIntent().getExtras().getString("META_JSON"), MZMetaSummary.class);
            sectionGroupArr = summary != null ? summary.getSectionGroups() : null;
        }
        acceptRejectOptionsLayout = (LinearLayout) findViewById(R.id.acceptRejectOptionsLayout);
        acceptedOptionsLayout = (LinearLayout) findViewById(R.id.acceptedOptionsLayout);
        ll_so_complted_views = (LinearLayout) findViewById(R.id.ll_so_complted_views);
        ll_so_lower_views = (LinearLayout) findViewById(R.id.ll_so_lower_views);
        other_card_layout = (LinearLayout) findViewById(R.id.other_card_layout);
        soStatusBadgeLayout = (LinearLayout) findViewById(R.id.soStatusBadgeLayout);
        techStatusBadgeLayout = (LinearLayout) findViewById(R.id.techStatusBadgeLayout);
        entityStatusBadgeLayoutCenter = (LinearLayout) findViewById(R.id.entityStatusBadgeLayoutCenter);
        errorCountCard = (LinearLayout) findViewById(R.id.errorCountCard);
        relatedEntitiesCard = (LinearLayout) findViewById(R.id.relatedEntitiesCard);
        soTimeReportedCard = (LinearLayout) findViewById(R.id.soTimeReportedCard);
        totalAmountCard = (LinearLayout) findViewById(R.id.totalAmountCard);
        payoutCard = (LinearLayout) findViewById(R.id.payoutCard);
        rsCard = (LinearLayout) findViewById(R.id.rsCard);
        accept_so_btn = (Button) findViewById(R.id.accept_so_btn);
        reject_so_btn = (Button) findViewById(R.id.reject_so_btn);
        customerNameTxt = (TextView) findViewById(R.id.customerNameTxt);
        customerAddressTxt = (TextView) findViewById(R.id.customerAddressTxt);
        entityLockIconText = (TextView) findViewById(R.id.entityLockIconText);
        entityStatusTxtCenter = (TextView) findViewById(R.id.entityStatusTxtCenter);
        soStatus = (TextView) findViewById(R.id.soStatus);
        techStatusTxt = (TextView) findViewById(R.id.techStatusTxt);
        payoutValueText = (TextView) findViewById(R.id.payoutValueText);
        rsValueText = (TextView) findViewById(R.id.rsValueText);
        rtValueText = (TextView) findViewById(R.id.rtValueText);
        tatCount = (TextView) findViewById(R.id.tatCount);
        reportedTimeText = (TextView) findViewById(R.id.reportedTimeText);
        reportedTimeTextLable = (TextView) findViewById(R.id.reportedTimeTextLable);
        textStartDate = (TextView) findViewById(R.id.textStartDate);
        textStartTime = (TextView) findViewById(R.id.textStartTime);
        textEndDate = (TextView) findViewById(R.id.textEndDate);
        textEndTime = (TextView) findViewById(R.id.textEndTime);
        totalAmountValueText = (TextView) findViewById(R.id.totalAmountValueText);
        totalAmtTxt = (TextView) findViewById(R.id.totalAmtTxt);
        textRoundActionIcon1 = (TextView) findViewById(R.id.textRoundActionIcon1);
        textRoundActionIcon2 = (TextView) findViewById(R.id.textRoundActionIcon2);
        textRoundActionIcon3 = (TextView) findViewById(R.id.textRoundActionIcon3);
        textRoundActionName1 = (TextView) findViewById(R.id.textRoundActionName1);
        textRoundActionName2 = (TextView) findViewById(R.id.textRoundActionName2);
        textRoundActionName3 = (TextView) findViewById(R.id.textRoundActionName3);
        summary_title_text = (TextView) findViewById(R.id.summary_title_text);
        tv_template_record_id = (TextView) findViewById(R.id.tv_template_record_id);
        imgView = (ImageView) findViewById(R.id.imgView);
        left_nav_prog_bar = (ProgressBar) findViewById(R.id.left_nav_prog_bar);
        sr_card_pager = (ViewPager) findViewById(R.id.sr_card_pager);
        relEntityProgbar = (ProgressBar) findViewById(R.id.relEntityProgbar);
        textRelEntityCount = (TextView) findViewById(R.id.textRelEntityCount);
        if (typeFace != null) {
            textRoundActionIcon1.setTypeface(typeFace);
            textRoundActionIcon2.setTypeface(typeFace);
            textRoundActionIcon3.setTypeface(typeFace);
            entityLockIconText.setTypeface(typeFace);
        }
        udateUIForStaus();
        loadSummaryCards();
    }

    /**
     * A service order (or quote) opened for editing is locked for this user, as the claim screen
     * does for a claim: once the screen has worked out its MODE, unless the record came with this
     * user's lock token.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if ("SERVICE_ORDER".equals(SB_NAME) && MODE == Constants.EDIT_MODE_CONSTATNT && !isSelfAcquiredEntityLock && serviceOrder != null
                && serviceOrder.getId() != null && serviceOrder.getId() > 0) {
            performEntityLockOperation(this, true, false);
        }
    }

    /**
     * The order screen's lock is released when it closes (also when it finishes to open again
     * after a save).
     */
    @Override
    protected void onDestroy() {
        if ("SERVICE_ORDER".equals(SB_NAME) && isSelfAcquiredEntityLock) {
            performEntityLockOperation(this, false, true);
        }
        super.onDestroy();
    }

    /**
     * Shows the record's status, schedule and customer in the summary; the screen fills it.
     */
    public void udateUIForStaus() {
    }

    /**
     * Draws the summary cards (requester, service requests, signature...); the screen fills it.
     */
    public void loadSummaryCards() {
    }

    /**
     * Opens the editor of one part of the record (section group groupPos, item childPos).
     */
    public void loadDetailsScreen(int groupPos, int childPos) {
    }

    /**
     * Shows how the record's total amount is made up.
     */
    public void showTotalAmountDetailsDialog() {
    }

    /**
     * Acquires or releases the record's edit lock.
     */
    public void performEntityLockOperation(AppCompatActivity context, boolean acquire, boolean release) {
    }

    @Override
    protected int getContentLayout() {
        return R.layout.mz_template_so_activity;
    }

    /**
     * True for the Bluestar tenant, whose service orders follow the dispatch/accept flow.
     */
    public boolean checkBlueStar() {
        return CXBranding.getInstance().getCxCloudConfigSource() != null
                && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null
                && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("BLUESTAR");
    }

    /**
     * The text of the dialog shown once the record was saved: the localized saved message, else
     * the plain one.
     */
    public String getAlertMessage() {
        String localized = LocalizationHelper.getMessageDisplayValue(getString(R.string.LOCALE_MSG_SAVED_SUCCESS));
        return localized != null ? localized : getString(R.string.MSG_SAVED_SUCCESS);
    }

    /**
     * The field errors of a save or validate response, keyed by field key.
     */
    public Map<String, AppMessage> updateErrorMsgMap(List<AppMessage> appMessages) {
        return createErrorMsgMap(appMessages);
    }

    /**
     * Index of the section group a summary card opens: the group whose label is the card's tag
     * ("Related"), or 0 when none matches.
     */
    public int getScreenPosition(View card) {
        if (sectionGroupArr != null && card.getTag() instanceof String) {
            for (int i = 0; i < sectionGroupArr.length; i++) {
                MZMetaSectionGroup group = sectionGroupArr[i];
                if (group.getLabel() != null && group.getLabel().getIntl() != null
                        && MZDomainUtils.getDispValue(group.getLabel().getIntl(), 0).trim().equalsIgnoreCase(((String) card.getTag()).trim())) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Marks the record's offline copy (kept under its entity code for sbName) as ready, or not,
     * to be synced.
     */
    public void makeRecordSyncReady(String entityCode, String sbName, boolean isSyncReady) {
        Document document = CouchbaseHandler.getInstance().getDocumentIfExist(entityCode, sbName);
        if (document != null) {
            Map<String, Object> properties = new HashMap<String, Object>(document.getProperties());
            properties.put("SyncReady", isSyncReady);
            CouchbaseHandler.getInstance().updateDocument(document, properties);
        }
    }

    /**
     * Shows how many field errors the record has on the error card; the card hides without
     * errors.
     */
    public void updateErrorCount(Map<String, AppMessage> errors) {
        int count = errors != null ? errors.size() : 0;
        ((TextView) findViewById(R.id.errorCountText)).setText(getLargeText(String.valueOf(count)));
        errorCountCard.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public SpannableString getLargeText(String text) {
        SpannableString s = new SpannableString(text != null ? text : "");
        s.setSpan(new RelativeSizeSpan(1.6f), 0, s.length(), 0);
        return s;
    }

    public SpannableString getVeryLargeText(String text) {
        SpannableString s = new SpannableString(text != null ? text : "");
        s.setSpan(new RelativeSizeSpan(2.0f), 0, s.length(), 0);
        return s;
    }

    public SpannableString getMediumText(String text) {
        SpannableString s = new SpannableString(text != null ? text : "");
        s.setSpan(new RelativeSizeSpan(1.3f), 0, s.length(), 0);
        return s;
    }

    /**
     * "10:30 AM" with the AM/PM part smaller than the time.
     */
    public SpannableString getTimeSpanText(String time) {
        SpannableString s = new SpannableString(time != null ? time : "");
        int split = s.toString().indexOf(' ');
        if (split > 0) {
            s.setSpan(new RelativeSizeSpan(1.4f), 0, split, 0);
            s.setSpan(new RelativeSizeSpan(0.8f), split, s.length(), 0);
        }
        return s;
    }

    /**
     * Seconds as hours and minutes, "HH:mm" (3900 gives "01:05").
     */
    public String getDisplayTimeFromSec(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 3600, (seconds % 3600) / 60);
    }

    /**
     * The colour resource of a technician/record status badge.
     */
    public int getStatusColor(String status) {
        if (status == null) {
            return R.color.gray;
        }
        switch (status.toLowerCase(Locale.US)) {
            case "completed":
            case "closed":
                return R.color.completed_status_color;
            case "cancelled":
                return R.color.STATUS_CANCELLED;
            case "inwork":
            case "in work":
            case "started":
            case "travel":
                return R.color.holo_green_light;
            case "break":
            case "onhold":
            case "on hold":
                return R.color.holo_orange_light;
            case "rejected":
            case "dispatchrejected":
                return R.color.holo_red_light;
            default:
                return R.color.holo_blue_bright;
        }
    }

    /**
     * Draws the record's sections again from the current domain JSON and definition, showing the
     * given progress bar meanwhile.
     */
    public class updateAndLoadMetaUI extends AsyncTask<String, Void, MZMetaSectionGroup[]> {
        private final ProgressBar progressBar;

        public updateAndLoadMetaUI(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        protected void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected MZMetaSectionGroup[] doInBackground(String... params) {
            return sectionGroupArr;
        }

        @Override
        protected void onPostExecute(MZMetaSectionGroup[] sectionGroups) {
            MZMetaSummary summary = null;
            if (sectionGroups != null) {
                summary = new MZMetaSummary();
                summary.setSectionGroups(sectionGroups);
            }
            updateAndReloadUI(domObjJSonString, summary, 0);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    // The request's repair site as one line for a map search ("street, city, state country - zip").
    public String getCustomerAddressString(ServiceEntityRequest request) {
        StringBuilder addressBuf = new StringBuilder();
        EntityAddress entityAddress = request != null ? request.getRepairSiteAddress() : null;
        if (entityAddress != null) {
            if (entityAddress.getAddress1() != null && entityAddress.getAddress1().length() > 0)
                addressBuf.append(entityAddress.getAddress1().trim()).append(", ");
            if (entityAddress.getAddress2() != null && entityAddress.getAddress2().length() > 0)
                addressBuf.append(entityAddress.getAddress2().trim()).append(", ");
            if (entityAddress.getCity() != null && entityAddress.getCity().length() > 0)
                addressBuf.append(entityAddress.getCity().trim()).append(", ");
            if (entityAddress.getState() != null && entityAddress.getState().getName() != null)
                addressBuf.append(entityAddress.getState().getName().trim()).append(" ");
            if (entityAddress.getCountry() != null && entityAddress.getCountry().getName() != null)
                addressBuf.append(entityAddress.getCountry().getName().trim());
            if (entityAddress.getZip() != null && entityAddress.getZip().length() > 0)
                addressBuf.append(" - ").append(entityAddress.getZip().trim());
        }
        return addressBuf.toString();
    }
}
