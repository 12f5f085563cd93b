/*
 * Routes a chosen record, given by a business-type name and an entity id, to the Android screen
 * that shows it. For many types the code checks access or a feature flag, builds search-server
 * query URLs from properties assets, fetches screen metadata, branding and inbox layout into the
 * offline store unless they are cached, and then requests the record's details, which
 * EntityDetailsTaskListener turns into an intent. Other types start an activity whose action comes
 * from an intent-property lookup. The current activity, type name, URLs and progress dialog live
 * in instance fields, so an open method must set them first, and a later open call changes what
 * pending callbacks read.
 */
package com.selvimex.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.channelconnect.activity.EnhancedSchematicsActivity;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.part.Part;
import com.selvimex.domain.partscatalog.PickListItem;
import com.selvimex.domain.partscatalog.PickListTemp;
import com.selvimex.domain.product.ProductRegistration;
import com.selvimex.domain.purchaseorder.PurchaseOrder;
import com.selvimex.domain.purchaseorder.PurchaseOrderAmount;
import com.selvimex.domain.purchaseorder.PurchaseOrderItem;
import com.selvimex.domain.purchaseorder.PurchaseOrderItemSerial;
import com.selvimex.domain.resourceactivity.ResourceActivity;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.serviceentity.ServiceEntityAmount;
import com.selvimex.domain.serviceentity.ServiceEntityRequestPart;
import com.selvimex.domain.serviceplan.ServicePlan;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.uimodel.MZMetaSummary;
import com.selvimex.web.MizeAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class SBNavUtils {


    /**
     * Activity of the latest open or loadMetaOnly call. The async callbacks, the cache check and
     * the detail listener use it to read the offline store and to start screens, so it must be set
     * before any of them runs.
     */
    AppCompatActivity mzContext = null;
    /**
     * Business-type name set by the open methods and read when the detail listener picks a screen.
     * Because it is read when the reply arrives, a second open call made before then changes how
     * the first reply is handled.
     */
    String SB_NAME;
    /**
     * Full inbox query URL: ELASTIC_BASE_URL plus the inbox service path with its placeholders
     * filled by initElasticURLS. The background fetch reads it.
     */
    public String elasticInboxURL;
    /**
     * Full metadata query URL, built like the inbox URL but also carrying the user function name
     * in place of %FN%.
     */
    public String elasticMetaURL;
    /**
     * Raw metadata path template as read from the properties asset or taken from the fallback; it
     * still holds the %..% placeholders.
     */
    public String ELASTIC_META_SERVICE_URL;
    /**
     * Raw inbox path template, placeholders not yet replaced.
     */
    public String ELASTIC_INBOX_SERVICE_URL;
    /**
     * Raw branding path template, which has only the installation code and tenant placeholders.
     */
    public String ELASTIC_BRANDING_URL;
    /**
     * Base address that is trimmed and prefixed to each of the three filled paths.
     */
    public String ELASTIC_BASE_URL;
    /**
     * Full branding query URL, filled with installation code and tenant id only.
     */
    public String elasticBrandingURL;
    /**
     * Dialog shown while metadata is fetched. Both background tasks assign a fresh instance to
     * this one field when they start and dismiss it when they finish.
     */
    ProgressDialog prDialog;
    /**
     * Created lazily by getGson and then reused for every JSON conversion.
     */
    Gson gson;
    /**
     * Callback stored by loadMetaOnly and called from its onPostExecute.
     */
    AsyncTaskListener listener;


    /**
     * Creates the Gson instance on first use and returns the same instance on every later call;
     * the detail listener's local g is this same object.
     */
    public Gson getGson(){
        if(gson==null)
            gson= new Gson();
        return gson;

    }
    /**
     * Stores the activity and type name in fields for the later callbacks, then dispatches on the
     * exact, case-sensitive type name. Null, empty or blank names and names with no case do
     * nothing. Each branch gets a new empty Bundle, so no isFromRelated flag is present and an
     * access refusal shows no toast.
     */
    public void openItemFromSB(AppCompatActivity mzContext, String sbName, String dispCode, int position, String recordStatus){
        this.mzContext=mzContext;
        this.SB_NAME=sbName;
        // trim() makes a name of only spaces count as empty, but the switch compares the untrimmed
        // name, so " SB_WARRANTY" matches no case.
        if(sbName != null && sbName.trim().length() > 0) {

            switch(sbName){

                case "PURCHASE_ORDER":
                    openPurchaseOrder(mzContext, dispCode, position, sbName,new Bundle());
                break;
                case "SB_RETURNS":
                    openReturns(mzContext,dispCode,position,sbName,new Bundle());
                   break;
                case "SB_WARRANTY":
                    openWarrantyClaim(mzContext, dispCode, position, sbName,new Bundle());
                break;
                case "SB_SERVICE_ORDER":
                // Both spellings reach the same method, and the URL builders map both to the
                // ServiceOrder type name.
                case "SERVICE_ORDER":
                    openServiceOrder(mzContext, dispCode, position, sbName,new Bundle());
                break;
                case "ReportTime":
                    openReportTime(mzContext, dispCode, position, sbName,new Bundle());
                break;
                case "SERVICE_PLAN":
                    openServicePlan(mzContext, dispCode, position, sbName,new Bundle());
                break;
                case "SERVICE_QUOTE":
                    openServiceQuote(mzContext, dispCode, position, sbName,new Bundle());
                break;
                // The lowercase sb_forms and SB_INSPECTION both open the form list screen, which
                // receives the name as SELECTED_SRC.
                case "sb_forms":
                case "SB_INSPECTION":
                    openInspectionFormActivity(mzContext, dispCode, position, sbName,new Bundle());
                    break;
                // Support and parts support share one method; recordStatus is passed on only here
                // and to openRegistration.
                case "SB_SUPPORT":
                case "SB_PARTS_SUPPORT":
                    openSupport(mzContext, dispCode, position, sbName,recordStatus,new Bundle());
                    break;
                case "SB_REGISTRATION":
                    openRegistration(mzContext,dispCode,position,sbName,recordStatus,new Bundle());
                    break;
            }

        }
    }

    /**
     * Same dispatch as the overload above, but the caller's extras are handed to the open methods,
     * which add keys such as SELECTED_ENTITY_ID to that same bundle. Only this overload handles
     * SB_ENHANCED_SCHEMATICS.
     */
    public void openItemFromSB(AppCompatActivity mzContext, String sbName, String dispCode, int position, String recordStatus, Bundle extras){
        this.mzContext=mzContext;
        this.SB_NAME=sbName;
        if(sbName != null && sbName.trim().length() > 0) {

            switch(sbName){

                case "PURCHASE_ORDER":
                    openPurchaseOrder(mzContext, dispCode, position, sbName,extras);
                    break;
                case "SB_RETURNS":
                    openReturns(mzContext,dispCode,position,sbName,extras);
                    break;
                case "SB_WARRANTY":
                    openWarrantyClaim(mzContext, dispCode, position, sbName,extras);
                    break;
                case "SB_SERVICE_ORDER":
                case "SERVICE_ORDER":
                    openServiceOrder(mzContext, dispCode, position, sbName,extras);
                    break;
                case "ReportTime":
                    openReportTime(mzContext, dispCode, position, sbName,extras);
                    break;
                case "SERVICE_PLAN":
                    openServicePlan(mzContext, dispCode, position, sbName,extras);
                    break;
                case "SERVICE_QUOTE":
                    openServiceQuote(mzContext, dispCode, position, sbName,extras);
                    break;
                case "sb_forms":
                case "SB_INSPECTION":
                    openInspectionFormActivity(mzContext, dispCode, position, sbName,extras);
                    break;
                case "SB_SUPPORT":
                case "SB_PARTS_SUPPORT":
                    openSupport(mzContext, dispCode, position, sbName,recordStatus,extras);
                    break;
                case "SB_REGISTRATION":
                    openRegistration(mzContext,dispCode,position,sbName,recordStatus, extras);
                    break;
                // Opens the schematics screen straight away with the extras, with no access check
                // and no metadata load.
                case "SB_ENHANCED_SCHEMATICS":
                    mzContext.startActivity(new Intent(mzContext, EnhancedSchematicsActivity.class).putExtras(extras));
                    break;
            }

        }
    }

    /**
     * Opens the activity named by the ACTIVITY_TO_OPEN_IF_IN_FOREGROUND property as a new
     * inspection from the inbox; of the parameters, only dispCode is passed on.
     */
    private void openInspectionForm(AppCompatActivity mzContext, String dispCode, int position,String sbName, Bundle extras) {
        Utils util=Utils.getInstance();
        String localActivityName="";
        localActivityName = util.getIntentProperty(mzContext,
                "ACTIVITY_TO_OPEN_IF_IN_FOREGROUND");

        Intent inspViewAct;

        // The property value is used as an intent action, and setPackage limits resolution to
        // components of this app.
        inspViewAct = new Intent(localActivityName);
        inspViewAct.setPackage(mzContext.getPackageName());
        inspViewAct.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // CLEAR_TOP with SINGLE_TOP makes an already running instance of the target receive the
        // intent, with the activities above it cleared, instead of a new instance being stacked.
        inspViewAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The receiving screen reads the inbox source, the inbox name, the serial number from
        // dispCode and the NEW mode from these four extras.
        inspViewAct.putExtra("SELECTED_INBOX_SRC", "SB_INSPECTION");
        inspViewAct.putExtra("SELECTED_INBOX_NAME",
                "INBOX");
        inspViewAct.putExtra("SELECTED_SERIAL_NUM", dispCode);
        inspViewAct.putExtra("SELECTED_SB_OPT", "NEW");

        mzContext.startActivity(inspViewAct);
    }

    /**
     * Opens the form list for the product in dispCode through the ACTIVITY_INSP_FORM_ACTIVITY
     * property. It builds its own bundle, so none of the caller's extras are forwarded.
     */
    private void openInspectionFormActivity(AppCompatActivity mzContext, String dispCode, int position,String sbName, Bundle extras) {

        Utils util=Utils.getInstance();
        String localActivityName="";
        localActivityName = util.getIntentProperty(mzContext,
                "ACTIVITY_INSP_FORM_ACTIVITY");

        Intent inspViewAct;

        inspViewAct = new Intent(localActivityName);
        inspViewAct.setPackage(mzContext.getPackageName());
        // These are the only extras the form screen gets: the product id, a fixed screen name, a
        // false completion flag, the FROM_NAV_UTILS marker and the source type name.
        Bundle formBundle = new Bundle();
        formBundle.putString("product_id", dispCode);
        formBundle.putString("screenName","PDI_LIST");
        formBundle.putBoolean("isCompleted_required", false);
        formBundle.putBoolean("FROM_NAV_UTILS", true);
        formBundle.putString("SELECTED_SRC",sbName);
        inspViewAct.putExtras(formBundle);
        mzContext.startActivity(inspViewAct);
    }
    /**
     * Starts the ACTIVITY_LIVE_SUPPORT screen with the caller's extras forwarded unchanged; the
     * other parameters are not read.
     */
    private void openLiveSupportActivity(AppCompatActivity mzContext, String dispCode, int position,String sbName, Bundle extras) {

        Utils util=Utils.getInstance();
        String localActivityName="";
        localActivityName = util.getIntentProperty(mzContext,
                "ACTIVITY_LIVE_SUPPORT");

        Intent inspViewAct;

        inspViewAct = new Intent(localActivityName);
        inspViewAct.setPackage(mzContext.getPackageName());

        inspViewAct.putExtras(extras);
        mzContext.startActivity(inspViewAct);
    }

    /**
     * Same launch as openInspectionForm, except that the inbox source extra is SB_FORMS.
     */
    private void openPDIForm(AppCompatActivity mzContext, String dispCode, int position,String sbName, Bundle extras) {

        Utils util=Utils.getInstance();
        String localActivityName="";
        localActivityName = util.getIntentProperty(mzContext,
                "ACTIVITY_TO_OPEN_IF_IN_FOREGROUND");

        Intent inspViewAct;

        inspViewAct = new Intent(localActivityName);
        inspViewAct.setPackage(mzContext.getPackageName());
        inspViewAct.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        inspViewAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        inspViewAct.putExtra("SELECTED_INBOX_SRC", "SB_FORMS");
        inspViewAct.putExtra("SELECTED_INBOX_NAME",
                "INBOX");
        inspViewAct.putExtra("SELECTED_SERIAL_NUM", dispCode);
        inspViewAct.putExtra("SELECTED_SB_OPT", "NEW");

        mzContext.startActivity(inspViewAct);
    }

    /**
     * With the REGISTARTION_WITH_META feature, it loads metadata and the registration's details,
     * and the detail listener then opens the metadata-driven screen. Otherwise it starts the view
     * screen directly, with its data nested in one bundle under regViewBundle.
     */
    public void openRegistration(AppCompatActivity mzContext, String regNumber, int position, String SB_NAME, String recordStatus, Bundle extras) {

        if(AccessControlManager.getInstance().isFeatureIncluded(mzContext,"REGISTARTION_WITH_META")) {
            // The parameter SB_NAME shadows the field here, and this branch names the field
            // explicitly, so it relies on openItemFromSB having set the field.
            initElasticURLS(this.SB_NAME,mzContext);
            // A null bundle is replaced so the entity id has a place to go; loadMetaAndDetails
            // requests details only when SELECTED_ENTITY_ID is present.
            if(extras==null)
                extras=new Bundle();
            extras.putString("SELECTED_ENTITY_ID",regNumber);
            loadMetaAndDetails(extras, this.SB_NAME);

        }
        else {
            // The fallback screen receives the record number and status and opens at tab index 1.
            Bundle b = new Bundle();
            b.putString("productNumber", regNumber);
            b.putString("recordStatus", recordStatus);
            b.putInt("tabIndex", 1);
            b.putBoolean("FROM_NAV_UTILS", true);


            String localActivityName = "";
            Utils util = Utils.getInstance();

            localActivityName = util.getIntentProperty(mzContext,
                    "ACTIVITY_REGISTRATION_VIEW");


            Intent inspViewAct = new Intent(localActivityName);
            inspViewAct.setPackage(mzContext.getPackageName());
            inspViewAct.putExtra("regViewBundle", b);

            mzContext.startActivity(inspViewAct);
        }

    }

    /**
     * Chooses among three launches: the support edit screen for one specific tenant code, a
     * metadata-driven view when the SUPPORT_WITH_META feature is on, and the plain view screen
     * otherwise. In the metadata branch, parts support also gets a SERVICE_URL, which
     * loadMetaAndDetails passes on with the entity id.
     */
    public void openSupport(AppCompatActivity mzContext, String supportID, int position, String SB_NAME, String recordStatus, Bundle extras) {

        // Each getter result is checked for null before the next call on it, and the tenant code
        // comparison ignores case.
        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null
                && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("edax")) {

            // supportID goes under both supportNumber and master_EntityCode, and the type name
            // travels as SUPPORT_TYPE, so one edit screen serves both support types.
            Bundle to_Bundle = new Bundle();
            to_Bundle.putString("supportNumber", supportID);
            to_Bundle.putString("master_EntityCode", supportID);

            to_Bundle.putString("recordStatus", recordStatus);
            to_Bundle.putString("SUPPORT_TYPE", SB_NAME);


            to_Bundle.putBoolean("FROM_NAV_UTILS", true);


            String localActivityName = "";
            Utils util = Utils.getInstance();

            localActivityName = util.getIntentProperty(mzContext,
                    "ACTIVITY_SUPPORT_EDIT");


            Intent inspViewAct = new Intent(localActivityName);
            inspViewAct.setPackage(mzContext.getPackageName());
            inspViewAct.putExtra("supViewBundle", to_Bundle);

            mzContext.startActivity(inspViewAct);
        } if(AccessControlManager.getInstance().isFeatureIncluded(mzContext,"SUPPORT_WITH_META")) {
            // The field this.SB_NAME picks the URLs and the metadata storage, while the parameter
            // SB_NAME decides the parts-support branch below.
            initElasticURLS(this.SB_NAME,mzContext);
            if(extras==null)
                extras=new Bundle();
            extras.putString("SELECTED_ENTITY_ID",supportID);
            if(SB_NAME != null && !SB_NAME.trim().isEmpty()) {
                if (SB_NAME.equalsIgnoreCase("SB_PARTS_SUPPORT")) {
                    // Default path. Any exception while the asset is read leaves it in place, so
                    // with the asset missing or without GET_PARTS_SUPPORTREQUEST, the detail
                    // request uses /partssupport/retrieve.
                    String serviceUrl = "/partssupport/retrieve";
                    try {
                        // AssetManager.open throws IOException when the asset does not exist, and
                        // the catch below absorbs it.
                        InputStream inputStream = mzContext.getAssets().open("support_services.properties");
                        Properties property = new Properties();
                        if (inputStream != null) {
                            property.load(inputStream);
                            inputStream.close();
                        }
                        if (property.containsKey("GET_PARTS_SUPPORTREQUEST")) {
                            serviceUrl = property.getProperty("GET_PARTS_SUPPORTREQUEST");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    extras.putString("SERVICE_URL", serviceUrl);
                }
            }
            loadMetaAndDetails(extras, this.SB_NAME);

        } else {
            // Plain view: the same keys as the tenant-specific bundle plus tabIndex 1, sent to the
            // ACTIVITY_SUPPORT_VIEW screen.
            Bundle to_Bundle = new Bundle();
            to_Bundle.putString("supportNumber", supportID);
            to_Bundle.putString("master_EntityCode", supportID);

            to_Bundle.putString("recordStatus", recordStatus);
            to_Bundle.putString("SUPPORT_TYPE", SB_NAME);
            to_Bundle.putInt("tabIndex",1);

            to_Bundle.putBoolean("FROM_NAV_UTILS", true);


            String localActivityName = "";
            Utils util = Utils.getInstance();

            localActivityName = util.getIntentProperty(mzContext,
                    "ACTIVITY_SUPPORT_VIEW");


            Intent inspViewAct = new Intent(localActivityName);
            inspViewAct.setPackage(mzContext.getPackageName());
            inspViewAct.putExtra("supViewBundle", to_Bundle);

            mzContext.startActivity(inspViewAct);

        }
    }

    /**
     * Starts a creation screen for the type. The name is upper-cased before matching, so sb_forms
     * and SB_FORMS both match, and names with no case start nothing. A null SB_NAME throws at
     * toUpperCase, and the SB_SUPPORT and SB_PARTS_SUPPORT branches read extras, so they need it
     * non-null.
     */
    public void openNewActivity(AppCompatActivity mzContext, String SB_NAME, Bundle extras) {
        Intent intent;
        Utils util;
        switch (SB_NAME.toUpperCase()) {

            case "SB_REGISTRATION":
                util = Utils.getInstance();
                String localActivityName = util.getIntentProperty(
                        mzContext, "ACTIVITY_REGISTRATION_NEW");

                intent = new Intent(localActivityName);
                intent.setPackage(mzContext.getPackageName());
                // SB_NAME is put before putExtras, so an SB_NAME key inside extras replaces it;
                // the support branch puts its own SB_NAME after the extras, so its value wins
                // there.
                intent.putExtra("SB_NAME", SB_NAME);
                intent.putExtras(extras);
                mzContext.startActivity(intent);
                break;

            case "SB_SUPPORT":
                util = Utils.getInstance();
                String localActivityName2 = util.getIntentProperty(
                        mzContext, "ACTIVITY_SUPPORT_NEW");

                intent = new Intent(localActivityName2);
                intent.setPackage(mzContext.getPackageName());
                intent.putExtras(extras);
                // The offline form object string is also placed in the shared data controller,
                // where the new support screen can read it besides the extras.
                MZDataController.getInstance().setDomObjJSonString(extras.getString("OFFLINE_FORM_OBJECT"));
                intent.putExtra("SB_NAME", SB_NAME);
                mzContext.startActivity(intent);
                break;

            case "SB_SERVICE_QUOTE":
                util = Utils.getInstance();
                String localActivityName3 = util.getIntentProperty(
                        mzContext, "ACTIVITY_SERVICE_QUOTE_NEW");

                intent = new Intent(localActivityName3);
                intent.setPackage(mzContext.getPackageName());
                intent.putExtra("SB_NAME", SB_NAME);
                mzContext.startActivity(intent);
                break;

            case "SERVICE_PLAN":

                util = Utils.getInstance();
                String localActivityName4 = util.getIntentProperty(
                        mzContext, "ACTIVITY_SERVICE_PLAN_TEMPLATE");

                intent = new Intent(localActivityName4);
                intent.setPackage(mzContext.getPackageName());
                intent.putExtra("SB_NAME", SB_NAME);
                mzContext.startActivity(intent);
                break;

            case "SB_SERVICE_ORDER":
                util = Utils.getInstance();
                String localActivityName5 = util.getIntentProperty(
                        mzContext, "ACTIVITY_SERVICE_QUOTE_NEW");

                intent = new Intent(localActivityName5);
                intent.setPackage(mzContext.getPackageName());
                intent.putExtra("SB_NAME", SB_NAME);
                mzContext.startActivity(intent);
                break;

            case "SB_FORMS":
                util = Utils.getInstance();
                String localActivityName6 = util.getIntentProperty(
                        mzContext, "ACTIVITY_INSP_VIEW");

                intent = new Intent(localActivityName6);
                intent.setPackage(mzContext.getPackageName());
                intent.putExtra("SB_NAME", SB_NAME);
                intent.putExtra("FROM_NAV_UTILS",true);
                intent.putExtra("IS_IT_NEW_INSPECTION",true);
                // Started for a result with request code 3000, so the calling activity's
                // onActivityResult must check that code to react when the new inspection screen
                // closes.
                mzContext.startActivityForResult(intent, 3000);
                break;

            // Identical to the SB_FORMS launch apart from the SB_NAME value it sends.
            case "SB_INSPECTION":
                util = Utils.getInstance();
                String localActivityName7 = util.getIntentProperty(
                        mzContext, "ACTIVITY_INSP_VIEW");

                intent = new Intent(localActivityName7);
                intent.setPackage(mzContext.getPackageName());
                intent.putExtra("SB_NAME", SB_NAME);
                intent.putExtra("FROM_NAV_UTILS",true);
                intent.putExtra("IS_IT_NEW_INSPECTION",true);
                mzContext.startActivityForResult(intent, 3000);
                break;


            case "SB_WARRANTY":
                util = Utils.getInstance();
                String localActivityName9 = util.getIntentProperty(
                        mzContext, "ACTIVITY_WARRANTY_CLAIM_NEW");

                intent = new Intent(localActivityName9);
                intent.setPackage(mzContext.getPackageName());
                intent.putExtra("SB_NAME", SB_NAME);
                mzContext.startActivity(intent);
                break;

            case "SB_PARTS_SUPPORT":
                util = Utils.getInstance();
                String localActivityName10 = util.getIntentProperty(
                        mzContext, "ACTIVITY_SUPPORT_NEW");

                intent = new Intent(localActivityName10);
                intent.setPackage(mzContext.getPackageName());
                // putExtras comes last, so any SELECTED_SERIAL_NUM or SB_NAME key inside extras
                // replaces the values set just before it.
                intent.putExtra("SELECTED_SERIAL_NUM", extras.getString("SELECTED_SERIAL_NUM"));
                intent.putExtra("SB_NAME", SB_NAME);
                intent.putExtras(extras);
                mzContext.startActivity(intent);
                break;

        }
    }

    /**
     * When the user may access SB_SERVICE_PLAN, it loads metadata and the plan's details, which
     * the listener opens in the plan template screen. On refusal a toast appears only when extras
     * holds isFromRelated set to false; with the key absent, as in the bundles openItemFromSB
     * creates, or set to true, the refusal is silent.
     */
    private void openServicePlan(AppCompatActivity mzContext, String servicePlanNo,
                                 int position, String SB_NAME, Bundle extras) {
        if(AccessControlManager.getInstance().isAccessAllowed(mzContext, "SB_SERVICE_PLAN", null, null)) {
            initElasticURLS(SB_NAME, mzContext);

            if (extras == null)
                extras = new Bundle();
            extras.putString("SELECTED_ENTITY_ID", servicePlanNo);
            loadMetaAndDetails(extras, SB_NAME);
        }else{
            if(extras!=null)
                if(extras.containsKey("isFromRelated")) {
                    if (!extras.getBoolean("isFromRelated"))
                        Toast.makeText(mzContext, "Access Denied", Toast.LENGTH_SHORT).show();

                }
        }

    }

    /**
     * Same access-then-load flow and refusal rule as openServicePlan, gated on SB_SERVICE_ORDER.
     * The type name passed in, with or without the SB_ prefix, picks the URLs and the screen the
     * listener opens.
     */
    private void openServiceOrder(AppCompatActivity mzContext, String serviceOrderNo, int position, String SB_NAME, Bundle extras) {
        if(AccessControlManager.getInstance().isAccessAllowed(mzContext, "SB_SERVICE_ORDER", null, null)) {
            initElasticURLS(SB_NAME, mzContext);

            if (extras == null)
                extras = new Bundle();
            extras.putString("SELECTED_ENTITY_ID", serviceOrderNo);
            loadMetaAndDetails(extras, SB_NAME);
        }else{
            if(extras!=null)
                if(extras.containsKey("isFromRelated")) {
                    if (!extras.getBoolean("isFromRelated"))
                        Toast.makeText(mzContext, "Access Denied", Toast.LENGTH_SHORT).show();

                }
        }
    }

    /**
     * Loads time-report metadata and details without any access check, then the listener opens the
     * report-time screen.
     */
    private void openReportTime(AppCompatActivity mzContext, String reqNo, int position, String SB_NAME, Bundle extras) {
        initElasticURLS(SB_NAME, mzContext);

        if (extras == null)
            extras = new Bundle();
        extras.putString("SELECTED_ENTITY_ID", reqNo);
        // Fixes the detail request path for time reports; loadMetaAndDetails copies it into the
        // bundle sent with the request.
        extras.putString("SERVICE_URL", "/resourceActivity");
        loadMetaAndDetails(extras, SB_NAME);

    }

    /**
     * Gated on SB_PARTS_ORDER, with the same refusal rule as the other open methods. On success it
     * writes SB_NAME and the entity id into extras before any null check, so the extras must be
     * non-null.
     */
    private void openPurchaseOrder(AppCompatActivity mzContext, String reqNo, int position, String SB_NAME, Bundle extras) {
        if(AccessControlManager.getInstance().isAccessAllowed(mzContext, "SB_PARTS_ORDER", null, null)) {
        initElasticURLS(SB_NAME, mzContext);
        extras.putString("SB_NAME", SB_NAME);
        extras.putString("SELECTED_ENTITY_ID", reqNo);
        loadMetaAndDetails(extras, SB_NAME);
        }else{
            if(extras!=null)
                if(extras.containsKey("isFromRelated")) {
                    if (!extras.getBoolean("isFromRelated"))
                        Toast.makeText(mzContext, "Access Denied", Toast.LENGTH_SHORT).show();

                }
        }
    }

    /**
     * Gated on SB_RETURNS. Like openPurchaseOrder it writes into extras without a null check, and
     * initElasticURLS reads the parts-order properties for this type as well.
     */
    private void openReturns(AppCompatActivity mzContext, String reqNo, int position, String SB_NAME, Bundle extras) {

        if(AccessControlManager.getInstance().isAccessAllowed(mzContext, "SB_RETURNS", null, null)) {
            initElasticURLS(SB_NAME, mzContext);
            extras.putString("SB_NAME", SB_NAME);
            extras.putString("SELECTED_ENTITY_ID", reqNo);
            loadMetaAndDetails(extras, SB_NAME);
        }else{
            if(extras!=null)
                if(extras.containsKey("isFromRelated")) {
                    if (!extras.getBoolean("isFromRelated"))
                        Toast.makeText(mzContext, "Access Denied", Toast.LENGTH_SHORT).show();

                }
        }
    }

    /**
     * Gated on SB_WARRANTY. It stores the claim number as SELECTED_ENTITY_ID in the non-null
     * extras and loads metadata and details, after which the listener merges any cart parts and
     * opens the warranty template screen.
     */
    private void openWarrantyClaim(AppCompatActivity mzContext, String claimNo, int position, String SB_NAME, Bundle extras) {
        if(AccessControlManager.getInstance().isAccessAllowed(mzContext, "SB_WARRANTY", null, null)) {
            initElasticURLS(SB_NAME, mzContext);
            extras.putString("SELECTED_ENTITY_ID", claimNo);
            loadMetaAndDetails(extras, SB_NAME);
        }else{
            if(extras!=null)
                if(extras.containsKey("isFromRelated")) {
                    if (!extras.getBoolean("isFromRelated"))
                        Toast.makeText(mzContext, "Access Denied", Toast.LENGTH_SHORT).show();

                }
        }

    }

    /**
     * Gated on SB_SERVICE_QUOTE with the same refusal rule; the listener handles the
     * SB_SERVICE_QUOTE and SERVICE_QUOTE names alike.
     */
    private void openServiceQuote(AppCompatActivity mzContext, String quoteNo, int position, String SB_NAME, Bundle extras) {

        if(AccessControlManager.getInstance().isAccessAllowed(mzContext, "SB_SERVICE_QUOTE", null, null)) {
            initElasticURLS(SB_NAME, mzContext);
            extras.putString("SELECTED_ENTITY_ID", quoteNo);
            loadMetaAndDetails(extras, SB_NAME);
        } else {
            if(extras!=null)
                if(extras.containsKey("isFromRelated")){
                if(!extras.getBoolean("isFromRelated"))
                    Toast.makeText(mzContext, "Access Denied", Toast.LENGTH_SHORT).show();

            }
        }
    }


    /**
     * Marks extras with FROM_NAV_UTILS and forwards all of them to the ACTIVITY_CUSTOMER_360_VIEW
     * screen. It uses only its parameters, not the stored fields, so it works without an earlier
     * open call, but extras must be non-null.
     */
    public void openCustomer360View(AppCompatActivity mzContext, Bundle extras) {

        extras.putBoolean("FROM_NAV_UTILS", true);


        String localActivityName = "";
        Utils util = Utils.getInstance();

        localActivityName = util.getIntentProperty(mzContext,
                "ACTIVITY_CUSTOMER_360_VIEW");


        Intent customerViewAct = new Intent(localActivityName);
        customerViewAct.setPackage(mzContext.getPackageName());
        customerViewAct.putExtras(extras);
        mzContext.startActivity(customerViewAct);
    }



    /**
     * Makes sure the type's metadata is in the offline store, then requests the record named by
     * SELECTED_ENTITY_ID. On a cache hit it adds the cached branding and inbox JSON to the bundle
     * and starts the detail request at once; otherwise a background task fetches metadata,
     * branding and inbox first, and the same steps run in onPostExecute. Without a
     * SELECTED_ENTITY_ID no details are requested.
     */
    private void loadMetaAndDetails(Bundle extras, String SB_NAME){

        // isCacheAvailable checks the SB_NAME field, while the reads below use this method's
        // parameter; when the call came through openItemFromSB both hold the same name.
        if(isCacheAvailable()) {
            // b is the caller's bundle itself when one was given, so the keys added below also
            // appear in extras.
            Bundle b = extras;
            if (b == null)
                b = new Bundle();
            // Storage keys are the type's meta storage name plus a suffix. _COMP_STYLE holds the
            // branding document that the fetch saved, and _INBOX_JSON the inbox layout.
            b.putString("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
            b.putString("INBOX_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_INBOX_JSON"));
            if (extras != null) {
                if (extras.containsKey("SELECTED_ENTITY_ID") && extras.getString("SELECTED_ENTITY_ID") != null) {
                    String masterEntityId = extras.getString("SELECTED_ENTITY_ID");
                    String SERVICE_URL = extras.getString("SERVICE_URL");
                    b.putString("SELECTED_ENTITY_ID", masterEntityId);
                    b.putString("SERVICE_URL", SERVICE_URL);
                    // In this branch extras is non-null, so b and extras are the same object. The
                    // detail request and the listener therefore see the same keys, including
                    // CART_SR_NO and the pick-list keys the listener needs for the cart merge.
                    new GetDetailsAsyncPost(mzContext, masterEntityId, b, new EntityDetailsTaskListener(extras)).executeOnExecutor(MizeAsyncTask.THREAD_POOL);

                }
            }
        }else{
            // metadata not cached yet: fetch it from the search server, then load the entity details
            final Bundle inBundle =extras;
            // AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on
            // a worker thread. execute() queues the task on the default serial executor, so it
            // waits behind other tasks started the same way.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // A new dialog replaces the shared field. The finishing check keeps a window
                    // from being shown for an activity that is closing, and a failed show is only
                    // logged.
                    prDialog = setUIForProgressDialog(prDialog);

                    if (prDialog != null && !mzContext.isFinishing()) {
                        try {

                            prDialog.show();
                        } catch (Exception e) {
                            Log.e("ERROR", e.getMessage());
                        }
                    }
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // The dialog is dismissed before the detail request starts, whether or not the
                    // fetch stored anything.
                    if (prDialog != null) {
                        if (prDialog.isShowing() && !mzContext.isFinishing())
                            prDialog.dismiss();
                    }
                    // Same bundle preparation as the cached path. It runs even after a failed
                    // fetch, so the detail request still goes out and the branding and inbox reads
                    // may find no stored entry.
                    Bundle b = inBundle;
                    if (b == null)
                        b = new Bundle();
                    b.putString("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                    b.putString("INBOX_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_INBOX_JSON"));
                    if (inBundle != null) {
                        if (inBundle.containsKey("SELECTED_ENTITY_ID") && inBundle.getString("SELECTED_ENTITY_ID") != null) {
                            String masterEntityId = inBundle.getString("SELECTED_ENTITY_ID");
                            String SERVICE_URL = inBundle.getString("SERVICE_URL");
                            b.putString("SELECTED_ENTITY_ID", masterEntityId);
                            b.putString("SERVICE_URL", SERVICE_URL);
                            new GetDetailsAsyncPost(mzContext, masterEntityId, b, new EntityDetailsTaskListener(inBundle)).executeOnExecutor(MizeAsyncTask.THREAD_POOL);

                        }
                    }
                }

                @Override
                protected Void doInBackground(Void... params) {

                    // Three requests run one after another with the same Basic credentials:
                    // metadata, branding, inbox. A status other than 200 skips only that request's
                    // parsing, and the next request still runs.
                    try {
                        URL url = new URL(elasticMetaURL);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                        // The Basic token comes from Utils, built from the USERNAME and PASSWORD
                        // entries of the json_user_auth.properties asset, and is recomputed for
                        // every request.
                        String encodedUser = Utils.getBasicAuthenticationEncoding(mzContext, "json_user_auth.properties", "USERNAME", "PASSWORD");
                        urlConnection.setRequestProperty("Authorization", "Basic " + encodedUser);
                        // getResponseCode sends the request. A network failure throws IOException
                        // to the outer catch, which skips every request that follows.
                        int responseCode = urlConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            String textResponse = readStream(urlConnection.getInputStream());
                            Log.v("From JSON-SERVER", "" + textResponse);
                            try {
                                // Parse errors in the metadata reply are caught here, so the
                                // branding and inbox requests still run; in the two later blocks a
                                // parse error reaches the outer catch and skips what follows.
                                JSONObject jsonNode = new JSONObject(textResponse);
                                jsonNode = jsonNode.getJSONObject("hits");
                                // optInt gives -1 when total is missing or not a number, and a
                                // count of 0 or less stores nothing. When there are hits, only the
                                // first hit's _source is read.
                                int totalCount= jsonNode.optInt("total",-1);
                                if (totalCount > 0) {
                                    JSONArray hitsNode = jsonNode.getJSONArray("hits");
                                    JSONObject payload = hitsNode.getJSONObject(0);
                                    JSONObject source = payload.getJSONObject("_source");
                                    // Each of the five sections found in _source is stored under
                                    // its own suffix, and these suffixes match the keys
                                    // checkForCachedData reads. A missing section leaves its
                                    // stored entry as it was.
                                    if (source.has("meta-json")) {
                                        new OfflineDataHelper().saveOrUpdateEntityToDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON", source.getJSONObject("meta-json").toString());
                                    }
                                    if (source.has("catalog-defn")) {
                                        new OfflineDataHelper().saveOrUpdateEntityToDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_CATALOG_DEFN", source.getJSONObject("catalog-defn").toString());
                                    }
                                    if (source.has("lookup-defn")) {
                                        new OfflineDataHelper().saveOrUpdateEntityToDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_LOOKUP_DEFN", source.getJSONObject("lookup-defn").toString());
                                    }
                                    if (source.has("multilookup-defn")) {
                                        new OfflineDataHelper().saveOrUpdateEntityToDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_MULTI_LOOKUP_DEFN", source.getJSONObject("multilookup-defn").toString());
                                    }
                                    if (source.has("genericSearch-defn")) {
                                        new OfflineDataHelper().saveOrUpdateEntityToDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_GEN_SEARCH_DEFN", source.getJSONObject("genericSearch-defn").toString());
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Branding request; it runs even when the metadata request failed its
                        // status check or found no hits.
                        url = new URL(elasticBrandingURL);
                        urlConnection = (HttpURLConnection) url.openConnection();


                        encodedUser = Utils.getBasicAuthenticationEncoding(mzContext, "json_user_auth.properties", "USERNAME", "PASSWORD");
                        urlConnection.setRequestProperty("Authorization", "Basic " + encodedUser);
                        responseCode = urlConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            String textResponse = readStream(urlConnection.getInputStream());
                            Log.v("From JSON-SERVER", "" + textResponse);
                            JSONObject jsonNode = new JSONObject(textResponse);
                            jsonNode = jsonNode.getJSONObject("hits");
                            int totalCount= jsonNode.optInt("total",-1);
                            if (totalCount > 0) {
                                JSONArray hitsNode = jsonNode.getJSONArray("hits");
                                JSONObject payload = hitsNode.getJSONObject(0);
                                JSONObject source = payload.getJSONObject("_source");
                                // The whole branding _source is stored twice: under _COMP_STYLE,
                                // which the cache check and the screens read, and under
                                // _BRANDING_JSON.
                                new OfflineDataHelper().saveOrUpdateEntityToDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE", source.toString());
                                new OfflineDataHelper().saveOrUpdateEntityToDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_BRANDING_JSON", source.toString());
                            }
                        }
                        // Inbox request, reached only if the branding block did not throw.
                        url = new URL(elasticInboxURL);
                        urlConnection = (HttpURLConnection) url.openConnection();

                        encodedUser = Utils.getBasicAuthenticationEncoding(mzContext, "json_user_auth.properties", "USERNAME", "PASSWORD");
                        urlConnection.setRequestProperty("Authorization", "Basic " + encodedUser);
                        responseCode = urlConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            String textResponse = readStream(urlConnection.getInputStream());
                            Log.v("From JSON-SERVER", "" + textResponse);
                            JSONObject jsonNode = new JSONObject(textResponse);
                            jsonNode = jsonNode.getJSONObject("hits");
                            int totalCount= jsonNode.optInt("total",-1);
                            if (totalCount > 0) {
                                JSONArray hitsNode = jsonNode.getJSONArray("hits");
                                JSONObject payload = hitsNode.getJSONObject(0);
                                JSONObject source = payload.getJSONObject("_source");
                                // The inbox _source becomes the _INBOX_JSON entry that
                                // onPostExecute adds to the bundle as INBOX_JSON.
                                new OfflineDataHelper().saveOrUpdateEntityToDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_INBOX_JSON", source.toString());
                            }
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Always returns null; onPostExecute reads its results from the offline store,
                    // not from this value.
                    return null;
                }
            }.execute();
        }

    }

    /**
     * Fetches and stores metadata, branding and inbox for sbName without opening a screen, then
     * notifies taskListener. The URLs are always built for the SERVICE_ORDER key, while results
     * are stored under sbName's storage name. It does not check the cache first, so every call
     * makes the three requests.
     */
    public void loadMetaOnly(AppCompatActivity activity, String sbName, Bundle extras, AsyncTaskListener taskListener){
            // initElasticURLS uses the activity passed to it as an argument, so it can run before
            // the mzContext field is set on the next line.
            initElasticURLS("SERVICE_ORDER", activity);
            this.mzContext=activity;
            this.SB_NAME=sbName;
            this.listener =taskListener;
            final Bundle inBundle =extras;
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    String LoadingPleaseWait = LocalizationCommonMessages
                            .getInstance().getLocalised_loadingplswait_text();
                    // Builds the same dialog as setUIForProgressDialog inline: the localized
                    // loading text when there is one, else the msg_loading resource, spinner style
                    // and not cancelable.
                    prDialog = new ProgressDialog(mzContext);
                    if (LoadingPleaseWait == null) {
                        prDialog.setMessage(mzContext.getResources().getString(
                                R.string.msg_loading));
                    } else {
                        prDialog.setMessage(LoadingPleaseWait);
                    }
                    prDialog.setIndeterminate(false);
                    prDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    prDialog.setCancelable(false);


                    if (prDialog != null && !mzContext.isFinishing()) {
                        try {

                            prDialog.show();
                        } catch (Exception e) {
                            Log.e("ERROR", e.getMessage());
                        }
                    }
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (prDialog != null) {
                        if (prDialog.isShowing() && !mzContext.isFinishing())
                            prDialog.dismiss();
                    }
                    // b is inBundle when one was given, so the branding and inbox JSON are written
                    // into the caller's bundle; the listener receives no bundle, so callers read
                    // these keys from their own extras.
                    Bundle b = inBundle;
                    if (b == null)
                        b = new Bundle();
                    b.putString("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                    b.putString("INBOX_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_INBOX_JSON"));
                    if (inBundle != null) {
                        if (inBundle.containsKey("SELECTED_ENTITY_ID") && inBundle.getString("SELECTED_ENTITY_ID") != null) {
                            b.putString("SELECTED_ENTITY_ID", inBundle.getString("SELECTED_ENTITY_ID"));
                           // The listener is called with a null response, and only when inBundle
                           // carries a non-null SELECTED_ENTITY_ID; without one it is not called
                           // at all.
                           listener.OnTaskCompleted(null);

                        }
                    }
                }

                @Override
                protected Void doInBackground(Void... params) {

                    // Same three requests and storage steps as in loadMetaAndDetails, including
                    // the separate catch around the metadata parse.
                    try {
                        URL url = new URL(elasticMetaURL);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                        String encodedUser = Utils.getBasicAuthenticationEncoding(mzContext, "json_user_auth.properties", "USERNAME", "PASSWORD");
                        urlConnection.setRequestProperty("Authorization", "Basic " + encodedUser);
                        int responseCode = urlConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            String textResponse = readStream(urlConnection.getInputStream());
                            Log.v("From JSON-SERVER", "" + textResponse);
                            try {
                                JSONObject jsonNode = new JSONObject(textResponse);
                                jsonNode = jsonNode.getJSONObject("hits");
                                int totalCount= jsonNode.optInt("total",-1);
                                if (totalCount > 0) {
                                    JSONArray hitsNode = jsonNode.getJSONArray("hits");
                                    JSONObject payload = hitsNode.getJSONObject(0);
                                    JSONObject source = payload.getJSONObject("_source");
                                    if (source.has("meta-json")) {
                                        new OfflineDataHelper().saveOrUpdateEntityToDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON", source.getJSONObject("meta-json").toString());
                                    }
                                    if (source.has("catalog-defn")) {
                                        new OfflineDataHelper().saveOrUpdateEntityToDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_CATALOG_DEFN", source.getJSONObject("catalog-defn").toString());
                                    }
                                    if (source.has("lookup-defn")) {
                                        new OfflineDataHelper().saveOrUpdateEntityToDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_LOOKUP_DEFN", source.getJSONObject("lookup-defn").toString());
                                    }
                                    if (source.has("multilookup-defn")) {
                                        new OfflineDataHelper().saveOrUpdateEntityToDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_MULTI_LOOKUP_DEFN", source.getJSONObject("multilookup-defn").toString());
                                    }
                                    if (source.has("genericSearch-defn")) {
                                        new OfflineDataHelper().saveOrUpdateEntityToDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_GEN_SEARCH_DEFN", source.getJSONObject("genericSearch-defn").toString());
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        url = new URL(elasticBrandingURL);
                        urlConnection = (HttpURLConnection) url.openConnection();


                        encodedUser = Utils.getBasicAuthenticationEncoding(mzContext, "json_user_auth.properties", "USERNAME", "PASSWORD");
                        urlConnection.setRequestProperty("Authorization", "Basic " + encodedUser);
                        responseCode = urlConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            String textResponse = readStream(urlConnection.getInputStream());
                            Log.v("From JSON-SERVER", "" + textResponse);
                            JSONObject jsonNode = new JSONObject(textResponse);
                            jsonNode = jsonNode.getJSONObject("hits");
                            int totalCount= jsonNode.optInt("total",-1);
                            if (totalCount > 0) {
                                JSONArray hitsNode = jsonNode.getJSONArray("hits");
                                JSONObject payload = hitsNode.getJSONObject(0);
                                JSONObject source = payload.getJSONObject("_source");
                                new OfflineDataHelper().saveOrUpdateEntityToDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE", source.toString());
                                new OfflineDataHelper().saveOrUpdateEntityToDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_BRANDING_JSON", source.toString());
                            }
                        }
                        url = new URL(elasticInboxURL);
                        urlConnection = (HttpURLConnection) url.openConnection();

                        encodedUser = Utils.getBasicAuthenticationEncoding(mzContext, "json_user_auth.properties", "USERNAME", "PASSWORD");
                        urlConnection.setRequestProperty("Authorization", "Basic " + encodedUser);
                        responseCode = urlConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            String textResponse = readStream(urlConnection.getInputStream());
                            Log.v("From JSON-SERVER", "" + textResponse);
                            JSONObject jsonNode = new JSONObject(textResponse);
                            jsonNode = jsonNode.getJSONObject("hits");
                            int totalCount= jsonNode.optInt("total",-1);
                            if (totalCount > 0) {
                                JSONArray hitsNode = jsonNode.getJSONArray("hits");
                                JSONObject payload = hitsNode.getJSONObject(0);
                                JSONObject source = payload.getJSONObject("_source");
                                new OfflineDataHelper().saveOrUpdateEntityToDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_INBOX_JSON", source.toString());
                            }
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return null;
                }
            }.execute();


    }




    /**
     * Receives the entity-details reply and opens the matching screen. inBundle keeps the caller's
     * original extras for the cart merge, and as an inner class it reads the outer mzContext and
     * SB_NAME fields at completion time.
     */
    class EntityDetailsTaskListener implements AsyncTaskListener{

        Bundle inBundle=null;

        public EntityDetailsTaskListener(Bundle inBundle){
            this.inBundle=inBundle;
        }

        /**
         * Start and progress events are ignored; only completion acts.
         */
        @Override
        public void OnTaskStarted() {

        }

        @Override
        public void OnTaskInProgress(int percentProgress) {

        }

        @Override
        public void OnTaskCompleted(MizeResponse response) {
            // Logged at error level whatever the outcome; a null response prints as null.
            Log.e("DONE",String.valueOf(response));
            // A screen opens only when the reply exists, its meta status is SUCCESS in any letter
            // case and its first item is non-null. An empty items list throws at get(0), and the
            // outer catch logs it.
            if(response!=null){
                try {
                    if (response.getMeta() != null) {
                        Gson g = getGson();
                        if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS") && response != null && response.getItems() != null
                                && response.getItems().get(0) != null) {
                        // The first item is serialized again so each case can parse it into its
                        // own domain class or pass the string on as DOMAIN_OBJECT.
                        String jsonStr = g.toJson(response.getItems().get(0));

                        // Switches on the outer SB_NAME field, so the screen follows the most
                        // recent open call, not necessarily the one that started this request.
                        switch (SB_NAME) {

                            case "SB_SERVICE_ORDER":
                            case "SERVICE_ORDER":

                                // The service-order screen is named by a fixed action rather than
                                // a property lookup; setPackage keeps resolution inside this app.
                                Intent intent = new Intent("com.selvimex.activity_service_order_view_template_so");
                                intent.setPackage(mzContext.getPackageName());
                                intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                intent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                intent.putExtra("IS_NEW", false);
                                intent.putExtra("IS_FROM_CALENDER", false);
                                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "service_order_domain.json"));
                                ServiceEntity seDomain = g.fromJson(jsonStr, ServiceEntity.class);
                                // With CART_SR_NO present, cart parts are appended to one service
                                // request. The value is one-based: "2" gives reqPos 1, the second
                                // request. A non-numeric value throws NumberFormatException and an
                                // index past the list throws as well; both end in the outer catch
                                // with no screen opened.
                                if (inBundle.containsKey("CART_SR_NO")) {
                                    int reqPos = Integer.parseInt(inBundle.getString("CART_SR_NO")) - 1;

                                    // getCartItemsListToAdd returns null unless the bundle marks a
                                    // cart, in which case the record is left unchanged.
                                    List<PickListItem> cartItems = getCartItemsListToAdd(inBundle);
                                    if (cartItems != null) {

                                        if (seDomain.getServiceRequests().get(reqPos) != null) {
                                            // Existing parts are copied first, so cart parts are
                                            // added after them; a null parts list starts empty.
                                            // Each cart item becomes one part through
                                            // getPartsList.
                                            List<ServiceEntityRequestPart> pList = new ArrayList<>();
                                            if (seDomain.getServiceRequests().get(reqPos).getParts() != null)
                                                pList.addAll(seDomain.getServiceRequests().get(reqPos).getParts());
                                            for (PickListItem item : cartItems) {

                                                pList.add(getPartsList(item));
                                            }
                                            seDomain.getServiceRequests().get(reqPos).setParts(pList);
                                        }
                                    }
                                }

                                intent.putExtra("STATUS_CODE", seDomain.getEntityStatus());
                                // ERR_MAP carries the reply's application messages, turned into a
                                // map by CommonUtilities and serialized to JSON.
                                intent.putExtra("ERR_MAP", getGson().toJson(CommonUtilities.getInstance().createErrorMsgMap(response.getMeta().getAppMessages())));
                                // The service-order screen receives the domain with the cart parts
                                // merged in through the shared data controller, not as a
                                // DOMAIN_OBJECT extra.
                                MZDataController.getInstance().setServiceOrderDomain(getGson().toJson(seDomain));
                                mzContext.startActivity(intent);
                                break;

                            case "ReportTime":
                                // The raw record is stored first and replaced further down by the
                                // version with a defaulted request code.
                                MZDataController.getInstance().setDomObjJSonString(jsonStr);
                                String metaJson = new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON");
                                // Gson.fromJson returns null for a null string, so with no stored
                                // metadata getSectionGroups throws and the outer catch ends the
                                // handling.
                                MZMetaSummary metaSummary = getGson().fromJson(metaJson, MZMetaSummary.class);
                                // The metadata's section groups go to the shared data controller
                                // for the report-time screen to read.
                                String secGrpJson = getGson().toJson(metaSummary.getSectionGroups());
                                MZDataController.getInstance().setSectionGroupArr(secGrpJson);

                                Intent rtAct = new Intent("com.selvimex.activity_so_report_time");
                                rtAct.setPackage(mzContext.getPackageName());
                                rtAct.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                rtAct.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                rtAct.putExtra("IS_NEW", false);
                                rtAct.putExtra("IS_FROM_CALENDER", false);
                                rtAct.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "report_time_new.json"));
                                ResourceActivity resActivity = getGson().fromJson(jsonStr, ResourceActivity.class);
                                if (resActivity != null) {
                                    // An empty or blank request code, such as two spaces, is
                                    // replaced with All.
                                    if (resActivity.getRequestCode() == null || resActivity.getRequestCode().trim().isEmpty())
                                        resActivity.setRequestCode("All");
                                }
                                try {
                                    MZDataController.getInstance().setDomObjJSonString(getGson().toJson(resActivity));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                rtAct.putExtra("STATUS_CODE", resActivity.getEntityStatus());
                                rtAct.putExtra("DOMAIN_OBJECT", getGson().toJson(resActivity));
                                mzContext.startActivity(rtAct);

                                break;

                            case "SB_SERVICE_QUOTE":
                            case "SERVICE_QUOTE":

                                String localActivityName = Utils.getInstance().getIntentProperty(
                                        mzContext, "ACTIVITY_SERVICE_QUOTE_VIEW");

                                intent = new Intent(localActivityName);
                                // setClassName makes the intent explicit, so the named class is
                                // started whatever action the property lookup returned.
                                intent.setClassName(mzContext.getPackageName(), "com.selvimex.service.servicequote.activity.ServiceQuote_template_so_activity");
                                intent.setPackage(mzContext.getPackageName());
                                intent.putExtra("DOMAIN_OBJECT", jsonStr);
                                intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                intent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                intent.putExtra("IS_NEW", false);
                                intent.putExtra("IS_FROM_CALENDER", false);
                                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "service_order_domain.json"));

                                // Parsed only to read the entity status for STATUS_CODE; the
                                // screen gets the unmodified string as DOMAIN_OBJECT.
                                ServiceEntity serviceEntity = getGson().fromJson(jsonStr, ServiceEntity.class);
                                intent.putExtra("ERR_MAP", getGson().toJson(CommonUtilities.getInstance().createErrorMsgMap(response.getMeta().getAppMessages())));
                                intent.putExtra("STATUS_CODE", serviceEntity.getEntityStatus());
                                mzContext.startActivity(intent);
                                break;

                            case "SB_PARTS_ORDER":
                            case "PURCHASE_ORDER":

                                String localActivityNamePurchaseOrderVIew = Utils.getInstance().getIntentProperty(
                                        mzContext, "ACTIVITY_PURCHASE_ORDER_VIEW_SO_TEMPLATE");
                                // For one particular client the edit screen opens instead, and it
                                // also receives the metadata section groups and the raw record
                                // through the shared data controller.
                                if(Utils.getInstance().isAClient("bluestar")){
                                    localActivityNamePurchaseOrderVIew = Utils.getInstance().getIntentProperty(mzContext,
                                            "ACTIVITY_PURCHASE_ORDER_EDIT");
                                    MZMetaSummary mzMeta = g
                                            .fromJson(new OfflineDataHelper().getEntityFromDB(
                                                            mzContext, Utils.getInstance()
                                                                    .getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"),
                                                    MZMetaSummary.class);
                                    MZDataController.getInstance()
                                            .setSectionGroupArr(getGson().toJson(mzMeta.getSectionGroups()));
                                    MZDataController.getInstance().setDomObjJSonString(jsonStr);
                                }

                                intent = new Intent(localActivityNamePurchaseOrderVIew);
                                intent.setPackage(mzContext.getPackageName());
                                intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                intent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                intent.putExtra("IS_NEW", false);
                                intent.putExtra("ERR_MAP", getGson().toJson(CommonUtilities.getInstance().createErrorMsgMap(response.getMeta().getAppMessages())));
                                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "purchase_order_template.json"));
                                PurchaseOrder purchaseOrderobj = getGson().fromJson(jsonStr, PurchaseOrder.class);
                                // Cart items are appended after the order's existing items.
                                // getPickListItemObj is called twice per item, so the null check
                                // and the added object come from separate conversions.
                                List<PickListItem> cartItems = getCartItemsListToAdd(inBundle);
                                if (cartItems != null) {
                                    List<PurchaseOrderItem> orderItems = new ArrayList<>();
                                    if (purchaseOrderobj.getOrderItems() != null)
                                        orderItems.addAll(purchaseOrderobj.getOrderItems());
                                    for (PickListItem item : cartItems) {
                                        if (getPickListItemObj(item) != null)
                                            orderItems.add(getPickListItemObj(item));
                                    }
                                    purchaseOrderobj.setOrderItems(orderItems);
                                }
                                // STATUS_CODE and DOMAIN_OBJECT come from the merged order, not
                                // from the raw reply.
                                intent.putExtra("STATUS_CODE", purchaseOrderobj.getStatus());
                                intent.putExtra("DOMAIN_OBJECT", getGson().toJson(purchaseOrderobj));
                                mzContext.startActivity(intent);
                                break;

                            case "SB_RETURNS":

                                // Same client-specific switch to an edit screen as for purchase
                                // orders, using the returns properties.
                                String localActivityRetunPurchaseOrderView =Utils.getInstance().getIntentProperty(
                                        mzContext, "ACTIVITY_RETURNS_VIEW_SO_TEMPLATE");
                                if(Utils.getInstance().isAClient("bluestar")){
                                    localActivityRetunPurchaseOrderView =Utils.getInstance().getIntentProperty(
                                            mzContext, "ACTIVITY_RETURNS_EDIT");
                                    MZMetaSummary mzMeta = g
                                            .fromJson(new OfflineDataHelper().getEntityFromDB(
                                                            mzContext, Utils.getInstance()
                                                                    .getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"),
                                                    MZMetaSummary.class);
                                    MZDataController.getInstance()
                                            .setSectionGroupArr(getGson().toJson(mzMeta.getSectionGroups()));
                                    MZDataController.getInstance().setDomObjJSonString(jsonStr);
                                }

                                intent = new Intent(localActivityRetunPurchaseOrderView);
                                intent.setPackage(mzContext.getPackageName());
                                // A return is parsed as PurchaseOrder only to read its status; the
                                // screen gets the unmodified string, and there is no cart merge
                                // here.
                                intent.putExtra("DOMAIN_OBJECT", jsonStr);
                                intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                intent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                intent.putExtra("IS_NEW", false);
                                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "parts_return_template.json"));
                                PurchaseOrder returnOrder = getGson().fromJson(jsonStr, PurchaseOrder.class);
                                intent.putExtra("ERR_MAP", getGson().toJson(CommonUtilities.getInstance().createErrorMsgMap(response.getMeta().getAppMessages())));
                                intent.putExtra("STATUS_CODE", returnOrder.getStatus());
                                mzContext.startActivity(intent);
                                break;

                            case "SB_WARRANTY":

                                String localActivityWarrantyView =Utils.getInstance().getIntentProperty(
                                        mzContext, "ACTIVITY_WARRANTY_CLAIM_VIEW");

                                intent = new Intent(localActivityWarrantyView);
                                intent.setClassName(mzContext.getPackageName(), "com.selvimex.warrantyclaims.activity.WarrantyClaims_template_activity");
                                intent.setPackage(mzContext.getPackageName());
                                intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                intent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                intent.putExtra("IS_NEW", false);
                                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "warranty_domain.json"));

                                // seDomain and cartItems are declared in earlier cases; all cases
                                // share the switch's scope, so those declarations must stay above
                                // this point.
                                seDomain = g.fromJson(jsonStr, ServiceEntity.class);
                                intent.putExtra("STATUS_CODE", seDomain.getEntityStatus());
                                intent.putExtra("ERR_MAP", getGson().toJson(CommonUtilities.getInstance().createErrorMsgMap(response.getMeta().getAppMessages())));
                                // Same one-based cart merge into a service request as in the
                                // service-order case.
                                if (inBundle.containsKey("CART_SR_NO")) {
                                    int reqPos = Integer.parseInt(inBundle.getString("CART_SR_NO")) - 1;

                                    cartItems = getCartItemsListToAdd(inBundle);
                                    if (cartItems != null) {

                                        if (seDomain.getServiceRequests().get(reqPos) != null) {
                                            List<ServiceEntityRequestPart> pList = new ArrayList<>();
                                            if (seDomain.getServiceRequests().get(reqPos).getParts() != null)
                                                pList.addAll(seDomain.getServiceRequests().get(reqPos).getParts());
                                            for (PickListItem item : cartItems) {

                                                pList.add(getPartsList(item));
                                            }
                                            seDomain.getServiceRequests().get(reqPos).setParts(pList);
                                        }
                                    }
                                }
                                intent.putExtra("STATUS_CODE", seDomain.getEntityStatus());
                                intent.putExtra("DOMAIN_OBJECT", getGson().toJson(seDomain));
                                mzContext.startActivity(intent);
                                break;


                            case "SERVICE_PLAN":

                                // Stores the raw plan and its metadata section groups in the
                                // shared data controller and also sends the plan as DOMAIN_OBJECT.
                                MZDataController.getInstance().setDomObjJSonString(jsonStr);
                                String metaJson2 = new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON");
                                MZMetaSummary metaSummary2 = getGson().fromJson(metaJson2, MZMetaSummary.class);
                                String secGrpJson2 = getGson().toJson(metaSummary2.getSectionGroups());
                                MZDataController.getInstance().setSectionGroupArr(secGrpJson2);
                                String localActivityNameServicePlan =Utils.getInstance().getIntentProperty(
                                        mzContext, "ACTIVITY_SERVICE_PLAN_TEMPLATE");

                                intent = new Intent(localActivityNameServicePlan);

                                intent.setClassName(mzContext.getPackageName(), "com.selvimex.serviceplan.meta.activity.ServicePlanTemplateActivity");
                                intent.setPackage(mzContext.getPackageName());
                                intent.putExtra("DOMAIN_OBJECT", jsonStr);
                                intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                intent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                intent.putExtra("IS_NEW", false);
                                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "service_plan_template.json"));
                                // Parsed as ServicePlan only to read the status for STATUS_CODE.
                                ServicePlan servicePlanStatus = getGson().fromJson(jsonStr, ServicePlan.class);
                                intent.putExtra("STATUS_CODE", servicePlanStatus.getStatus());
                                intent.putExtra("ERR_MAP", getGson().toJson(CommonUtilities.getInstance().createErrorMsgMap(response.getMeta().getAppMessages())));
                                mzContext.startActivity(intent);
                                break;
                            case "SB_PARTS_SUPPORT":
                            case "SB_SUPPORT":

                                // Both support types open the same template class with the same
                                // domain template asset, and the sb_name extra tells them apart.
                                MZDataController.getInstance().setDomObjJSonString(jsonStr);
                                String metaJsonForSupport = new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON");
                                MZMetaSummary metaSummaryForSupport = getGson().fromJson(metaJsonForSupport, MZMetaSummary.class);
                                String secGrpJsonForSupport = getGson().toJson(metaSummaryForSupport.getSectionGroups());
                                MZDataController.getInstance().setSectionGroupArr(secGrpJsonForSupport);
                                String localActivityNameSupport =Utils.getInstance().getIntentProperty(
                                        mzContext, "ACTIVITY_SUPPORT_META");

                                intent = new Intent(localActivityNameSupport);

                                intent.setClassName(mzContext.getPackageName(), "com.selvimex.support.meta.activity.SupportTemplateActivity");
                                intent.setPackage(mzContext.getPackageName());
                                intent.putExtra("DOMAIN_OBJECT", jsonStr);
                                intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                intent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                intent.putExtra("IS_NEW", false);
                                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "support_service_entity_domain.json"));
                                ServiceEntity supportEntity = getGson().fromJson(jsonStr, ServiceEntity.class);
                                intent.putExtra("STATUS_CODE", supportEntity.getEntityStatus());
                                intent.putExtra("sb_name", SB_NAME);
                                intent.putExtra("ERR_MAP", getGson().toJson(CommonUtilities.getInstance().createErrorMsgMap(response.getMeta().getAppMessages())));
                                mzContext.startActivity(intent);
                                break;

                            case "SB_REGISTRATION":

                                MZDataController.getInstance().setDomObjJSonString(jsonStr);
                                String metaJsonForRegistration = new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON");
                                MZMetaSummary metaSummaryForRegistration = getGson().fromJson(metaJsonForRegistration, MZMetaSummary.class);
                                String secGrpJsonForRegistration = getGson().toJson(metaSummaryForRegistration.getSectionGroups());
                                MZDataController.getInstance().setSectionGroupArr(secGrpJsonForRegistration);

                                String localActivityNameRegistration =Utils.getInstance().getIntentProperty(
                                        mzContext, "ACTIVITY_REGISTARTION_META");

                                intent = new Intent(localActivityNameRegistration);

                                intent.setClassName(mzContext.getPackageName(), "com.selvimex.registration.meta.activity.RegistrationTemplateActivity");
                                intent.setPackage(mzContext.getPackageName());
                                intent.putExtra("DOMAIN_OBJECT", jsonStr);
                                intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                intent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                intent.putExtra("IS_NEW", false);
                                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "product_registration_domain.json"));
                                // The registration status is read with getStatusCode, while the
                                // other types use getEntityStatus or getStatus.
                                ProductRegistration prReg = getGson().fromJson(jsonStr, ProductRegistration.class);
                                intent.putExtra("STATUS_CODE", prReg.getStatusCode());
                                intent.putExtra("sb_name", SB_NAME);
                                intent.putExtra("ERR_MAP", getGson().toJson(CommonUtilities.getInstance().createErrorMsgMap(response.getMeta().getAppMessages())));
                                mzContext.startActivity(intent);
                                break;
                        }
                        }
                    }
                }catch(Exception ex){
                        // Any failure while parsing or building the intent is printed, and no
                        // screen opens.
                        ex.printStackTrace();
                }
            }
        }
    }
    /**
     * Reads the whole stream line by line and joins the lines with no separator, so the lines "{"
     * and "}" come back as "{}". The reader uses the platform default charset. After a read error
     * it returns what it had read so far, and closing the reader also closes the stream.
     */
    private String readStream(InputStream is) {

        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            String read = br.readLine();

            while (read != null) {

                sb.append(read);
                read = br.readLine();

            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
    /**
     * Ignores the dialog passed in and returns a new one tied to the mzContext field: the
     * localized loading text when LocalizationCommonMessages has it, else the msg_loading string,
     * spinner style, not cancelable. The caller must show it.
     */
    private ProgressDialog setUIForProgressDialog(ProgressDialog prDialog) {
        String LoadingPleaseWait = LocalizationCommonMessages
                .getInstance().getLocalised_loadingplswait_text();
        prDialog = new ProgressDialog(mzContext);
        if (LoadingPleaseWait == null) {
            prDialog.setMessage(mzContext.getResources().getString(
                    R.string.msg_loading));
        } else {
            prDialog.setMessage(LoadingPleaseWait);
        }
        prDialog.setIndeterminate(false);
        prDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prDialog.setCancelable(false);
        return prDialog;
    }
    /**
     * Derives the function name for the metadata query from the user's roles. The checks run in
     * order and each match overwrites the previous one, so a user with both the dealer and the
     * company role gets company. Any type name other than SERVICE_ORDER uses the claim role names.
     */
    private String getUserGroupName(String str, Context appContext) {
        String roleSS="";
        String roleCustomer="";
        String roleSC="";
        String navFnName="";
        switch (str) {
            case "SERVICE_ORDER":
                roleSS="ServiceOrder_User_Save";
                roleCustomer="ServiceOrder_Save";
                roleSC="ServiceOrder_Customer_Save";
                break;
            default:
                roleSS="Claim_User_Save";
                roleCustomer="Claim_Save";
                roleSC="Claim_Customer_Save";
                break;
        }
        // customer is the result when none of the roles below is present.
        navFnName = "customer";
        if(CommonUtilities.getInstance().isRoleAvailable(roleSC,appContext))
        {
            navFnName = "customer";
        }
        if (CommonUtilities.getInstance().isRoleAvailable(roleSS,appContext)) {
            navFnName = "dealer";
        }
        if (CommonUtilities.getInstance().isRoleAvailable("ServiceCalendarUser_Retrieve",appContext)) {
            navFnName = "technician";
        }
        if (CommonUtilities.getInstance().isRoleAvailable(roleCustomer,appContext)) {
            navFnName = "company";
        }

        // For one particular client, certain session type codes replace the role-based name with a
        // code name, for example AM gives AM.
        if((Utils.getInstance().isAClient("Bluestar")) && CommonUtilities.getInstance().getUserSessionInfo(appContext).getTypeCode()!=null){
            if(CommonUtilities.getInstance().getUserSessionInfo(appContext).getTypeCode().equalsIgnoreCase("AM"))
                navFnName="AM";
            else  if(CommonUtilities.getInstance().getUserSessionInfo(appContext).getTypeCode().equalsIgnoreCase("RM"))
                navFnName="RM";
            else   if(CommonUtilities.getInstance().getUserSessionInfo(appContext).getTypeCode().equalsIgnoreCase("SDE"))
                navFnName="SDE";
            else   if(CommonUtilities.getInstance().getUserSessionInfo(appContext).getTypeCode().equalsIgnoreCase("SDH"))
                navFnName="SDE";

        }

        return navFnName;
    }
    /**
     * Builds the three search URLs for a type name. It reads the ELASTIC_* templates from the
     * properties asset for the key, fills in installation code, tenant id, type and user function,
     * and prefixes the base URL. When reading an asset throws IOException, the fixed templates in
     * the catch are used. Each URL builder reads the tenant id from the user session.
     */
    private void initElasticURLS(String key, AppCompatActivity mzContext) {

        InputStream is = null;
        Properties property = new Properties();
        try {

            // Service-family names read service_order.properties, order and return names read
            // parts_order.properties; a key in neither list loads nothing, and every getProperty
            // below then returns null.
            if (key.equalsIgnoreCase("SERVICE_ORDER")
                    || key.equalsIgnoreCase("SERVICE_QUOTE")
                    || key.equalsIgnoreCase("SB_WARRANTY")
                    || key.equalsIgnoreCase("SERVICE_PLAN")
                    || key.equalsIgnoreCase("SB_SUPPORT")
                    || key.equalsIgnoreCase("SB_PARTS_SUPPORT")
                    || key.equalsIgnoreCase("SB_REGISTRATION")
                    || key.equalsIgnoreCase("SB_SERVICE_ORDER")
                    || key.equalsIgnoreCase("SB_WARRANTY")
                    || key.equalsIgnoreCase("ReportTime")) {
                is = mzContext.getAssets().open("service_order.properties");
                property.load(is);
            }

            if (key.equalsIgnoreCase("PURCHASE_ORDER")
                    || key.equalsIgnoreCase("SB_PARTS_ORDER")) {
                is = mzContext.getAssets().open("parts_order.properties");
                property.load(is);
            }

            if ( key.equalsIgnoreCase("SB_RETURNS") ) {
                is = mzContext.getAssets().open("parts_order.properties");
                property.load(is);
            }
            ELASTIC_BASE_URL = property.getProperty("ELASTIC_BASE_URL");
            ELASTIC_INBOX_SERVICE_URL = property.getProperty("ELASTIC_INBOX_SERVICE_URL");
            ELASTIC_META_SERVICE_URL = property.getProperty("ELASTIC_META_SERVICE_URL");
            ELASTIC_BRANDING_URL = property.getProperty("ELASTIC_BRANDING_URL");

            // Each URL is the base plus the filled path, both trimmed. For example, with the
            // fallback template, tenant id 7 and key SB_WARRANTY, the inbox URL ends in
            // tenantId:7%20AND%20sbName:Claim.
            elasticInboxURL = this.ELASTIC_BASE_URL.trim() + updateElasticInboxUrl(ELASTIC_INBOX_SERVICE_URL, mzContext, key).trim();
            elasticMetaURL = this.ELASTIC_BASE_URL.trim() + updateElasticMetaUrl(ELASTIC_META_SERVICE_URL, mzContext, key).trim();
            elasticBrandingURL = this.ELASTIC_BASE_URL.trim() + updateElasticBrandingUrl(ELASTIC_BRANDING_URL, mzContext).trim();

            if (is != null)
                is.close();
        } catch (IOException e) {
            // Used only when an asset cannot be read: fixed base and query templates for inbox,
            // metadata and branding.
            ELASTIC_BASE_URL = "https://search-cluster.example:9243/";
            ELASTIC_INBOX_SERVICE_URL = "meta-form-inbox/inbox/_search?q=installationCode:%IC%%20AND%20tenantId:%TID%%20AND%20sbName:%SBN%";
            ELASTIC_META_SERVICE_URL = "meta-form-metadata/metadata/_search?q=installationCode:%IC%%20AND%20tenantId:%TID%%20AND%20sbName:%SBN%%20AND%20function:%FN%";
            ELASTIC_BRANDING_URL = "meta-form-meta-branding/meta-branding/_search?q=installationCode:%IC%%20AND%20tenantId:%TID%";

            elasticInboxURL = this.ELASTIC_BASE_URL.trim() + updateElasticInboxUrl(ELASTIC_INBOX_SERVICE_URL, mzContext, key).trim();
            elasticMetaURL = this.ELASTIC_BASE_URL.trim() + updateElasticMetaUrl(ELASTIC_META_SERVICE_URL, mzContext, key).trim();
            elasticBrandingURL = this.ELASTIC_BASE_URL.trim() + updateElasticBrandingUrl(ELASTIC_BRANDING_URL, mzContext).trim();

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces %IC% with the installation code and %TID% with the tenant id, then %SBN% with the
     * server's type name for the key. Prefixed and unprefixed names map to the same type, for
     * example SB_RETURNS gives OrderReturn, and a key with no case leaves %SBN% in the URL.
     */
    private String updateElasticInboxUrl(String serviceUrl, AppCompatActivity mzContext, String key) {
        // Appending an empty string turns the tenant id into text whatever its type.
        String tenantID = CommonUtilities.getInstance().getUserSessionInfo(mzContext).getTenant().getTenantId() + "";
        serviceUrl = serviceUrl.replace("%IC%", Utils.geteInstallationCode(mzContext)).replace("%TID%", tenantID);
        switch (key.trim()) {
            case "SB_SERVICE_ORDER":
            case "SERVICE_ORDER":
                serviceUrl = serviceUrl.replace("%SBN%", "ServiceOrder");
                break;
            case "SB_SERVICE_QUOTE":
            case "SERVICE_QUOTE":
                serviceUrl = serviceUrl.replace("%SBN%", "ServiceQuote");
                break;
            case "SB_PARTS_ORDER":
            case "PURCHASE_ORDER":
                serviceUrl = serviceUrl.replace("%SBN%", "PurchaseOrder");
                break;
            case "SB_RETURNS":
                serviceUrl = serviceUrl.replace("%SBN%", "OrderReturn");
                break;
            case "SB_SERVICE_PLAN":
            case "SERVICE_PLAN":
                serviceUrl = serviceUrl.replace("%SBN%", "ServicePlan");
                break;
            case "SB_WARRANTY":
                serviceUrl = serviceUrl.replace("%SBN%", "Claim");
                break;
            case "SB_PARTS_SUPPORT":
                serviceUrl = serviceUrl.replace("%SBN%", "PartSupport");
                break;
            case "SB_SUPPORT":
                serviceUrl = serviceUrl.replace("%SBN%", "ProductSupport");
                break;
            case "SB_REGISTRATION":
                serviceUrl = serviceUrl.replace("%SBN%", "ProductRegistration");
                break;
            case "ReportTime":
                serviceUrl = serviceUrl.replace("%SBN%", "ReportTime");
                break;
        }

        return serviceUrl;
    }

    /**
     * Same substitutions as the inbox URL, then %FN% is filled in the return statement.
     */
    private String updateElasticMetaUrl(String serviceUrl, AppCompatActivity mzContext, String key) {
        String tenantID = CommonUtilities.getInstance().getUserSessionInfo(mzContext).getTenant().getTenantId() + "";
        serviceUrl = serviceUrl.replace("%IC%", Utils.geteInstallationCode(mzContext)).replace(
                "%TID%", tenantID);
        switch (key.trim()) {
            case "SB_SERVICE_ORDER":
            case "SERVICE_ORDER":
                serviceUrl = serviceUrl.replace("%SBN%", "ServiceOrder");
                break;
            case "SB_SERVICE_QUOTE":
            case "SERVICE_QUOTE":
                serviceUrl = serviceUrl.replace("%SBN%", "ServiceQuote");
                break;
            case "SB_PARTS_ORDER":
            case "PURCHASE_ORDER":
                serviceUrl = serviceUrl.replace("%SBN%", "PurchaseOrder");
                break;
            case "SB_RETURNS":
                serviceUrl = serviceUrl.replace("%SBN%", "OrderReturn");
                break;
            case "SB_SERVICE_PLAN":
            case "SERVICE_PLAN":
                serviceUrl = serviceUrl.replace("%SBN%", "ServicePlan");
                break;
            case "SB_WARRANTY":
                serviceUrl = serviceUrl.replace("%SBN%", "Claim");
                break;
            case "SB_PARTS_SUPPORT":
                serviceUrl = serviceUrl.replace("%SBN%", "PartSupport");
                break;
            case "SB_SUPPORT":
                serviceUrl = serviceUrl.replace("%SBN%", "ProductSupport");
                break;
            case "SB_REGISTRATION":
                serviceUrl = serviceUrl.replace("%SBN%", "ProductRegistration");
                break;
            case "ReportTime":
                serviceUrl = serviceUrl.replace("%SBN%", "ReportTime");
                break;
        }

        // %FN% always gets the function name computed from the SERVICE_ORDER role names, whatever
        // the key.
        return serviceUrl.replace("%FN%", getUserGroupName("SERVICE_ORDER", mzContext));
    }

    /**
     * Branding depends only on tenant and installation, so no type or function placeholder is
     * filled here.
     */
    private String updateElasticBrandingUrl(String serviceUrl, AppCompatActivity mzContext) {
        String tenantID = CommonUtilities.getInstance().getUserSessionInfo(mzContext).getTenant().getTenantId() + "";
        serviceUrl = serviceUrl.replace("%IC%", Utils.geteInstallationCode(mzContext)).replace(
                "%TID%", tenantID);

        return serviceUrl;
    }

    /**
     * Opens a record from a JSON string already held on the device, with no access check and no
     * network request, for the warranty, service quote and service order names; other names do
     * nothing. Metadata and branding come from the offline store, so an earlier load must have
     * cached them.
     */
    public void openItemFromSBOffline(AppCompatActivity mzContext, String sbName, String dispItem, int position) {
        this.mzContext=mzContext;
        this.SB_NAME=sbName;

        if(sbName != null && sbName.trim().length() > 0) {

            Intent intent;
            switch(sbName){

                case "SB_WARRANTY":


                    String localActivityName = Utils.getInstance().getIntentProperty(
                            mzContext, "ACTIVITY_WARRANTY_CLAIM_VIEW");


                    intent = new Intent(localActivityName);
                    // There is no setPackage here; setClassName alone makes the intent explicit
                    // within this app.
                    intent.setClassName(mzContext.getPackageName(), "com.selvimex.warrantyclaims.activity.WarrantyClaims_template_activity");
                    intent.putExtra("DOMAIN_OBJECT", dispItem);
                    intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext,
                            Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                    intent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext,
                            Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                    intent.putExtra("IS_NEW", false);
                    intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(
                            mzContext,
                            "warranty_domain.json"));
                    ServiceEntity se = getGson().fromJson(dispItem, ServiceEntity.class);
                    intent.putExtra("STATUS_CODE", se.getEntityStatus());
                    mzContext.startActivity(intent);
                break;
                case "SB_SERVICE_QUOTE":
                case "SERVICE_QUOTE":

                    String localActivityName1 = Utils.getInstance().getIntentProperty(
                            mzContext, "ACTIVITY_SERVICE_QUOTE_VIEW");

                    intent = new Intent(localActivityName1);
                    intent.setClassName(mzContext.getPackageName(), "com.selvimex.service.servicequote.activity.ServiceQuote_template_so_activity");
                    intent.putExtra("DOMAIN_OBJECT", dispItem);
                    // The quote reads metadata stored under the SERVICE_ORDER storage name but
                    // branding under its own type name.
                    intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext,
                            Utils.getInstance().getMetaStorageName(mzContext, "SERVICE_ORDER") + "_META_JSON"));
                    intent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext,
                            Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                    intent.putExtra("IS_NEW", false);
                    intent.putExtra("IS_FROM_CALENDER", false);
                    intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(
                            mzContext,
                            "service_order_domain.json"));
                    ServiceEntity seQuote = getGson().fromJson(dispItem, ServiceEntity.class);
                    intent.putExtra("STATUS_CODE", seQuote.getEntityStatus());
                    // Quote and order screens also receive the raw record through the shared data
                    // controller.
                    MZDataController.getInstance().setServiceOrderDomain(dispItem);
                    mzContext.startActivity(intent);
                break;
                case "SB_SERVICE_ORDER":
                case "SERVICE_ORDER":

                    intent = new Intent("com.selvimex.activity_service_order_view_template_so");
                    intent.setClassName(mzContext.getPackageName(), "com.selvimex.service.serviceorder.activity.ServiceOrder_template_so");
                    intent.putExtra("DOMAIN_OBJECT", dispItem);
                    intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext,
                            Utils.getInstance().getMetaStorageName(mzContext, "SERVICE_ORDER") + "_META_JSON"));
                    intent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext,
                            Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                    intent.putExtra("IS_NEW", false);
                    intent.putExtra("IS_FROM_CALENDER", false);
                    intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(
                            mzContext,
                            "service_order_domain.json"));
                    ServiceEntity seOrder = getGson().fromJson(dispItem, ServiceEntity.class);
                    intent.putExtra("STATUS_CODE", seOrder.getEntityStatus());
                    MZDataController.getInstance().setServiceOrderDomain(dispItem);
                    mzContext.startActivity(intent);
                    break;
            }

        }
    }


    /**
     * Returns the pick-list items parsed from PICK_LIST_JSON only when FROM_CART is true and the
     * JSON is non-null; otherwise it returns null, which callers take as no cart to merge.
     * inBundle must be non-null.
     */
    public List<PickListItem> getCartItemsListToAdd(Bundle inBundle) {
        List<PickListItem> cartItemsList=null;
        if(inBundle.containsKey("FROM_CART") && inBundle.getBoolean("FROM_CART") && inBundle.containsKey("PICK_LIST_JSON")
                && inBundle.getString("PICK_LIST_JSON")!=null){
            String cartItemsJson = inBundle.getString("PICK_LIST_JSON");
            PickListTemp obj = getGson().fromJson(cartItemsJson, PickListTemp.class);
            cartItemsList = obj.getListItems();
        }else{
            System.out.println("##SBNAVUTILS----- cartItemsList is null..");
        }
        return cartItemsList;
    }
    /**
     * Turns a cart item into a service request part: the part code, the first localized name, the
     * item quantity as text and three amounts. An item with no localized names throws at get(0).
     */
    private ServiceEntityRequestPart getPartsList(PickListItem pickListItem) {
        ServiceEntityRequestPart part =  new ServiceEntityRequestPart();
        part.setPartCode(pickListItem.getPart().getCode());
        part.setPartName(pickListItem.getPart().getPartIntl().get(0).getName());
        part.setPartCode(pickListItem.getPart().getCode());
        ServiceEntityAmount amount = new ServiceEntityAmount();
        amount.setActualQty(pickListItem.getItemQty().toString());
        amount.setAdjustedAmount(pickListItem.getAmount().getAdjustedAmount());
        amount.setRequestedAmount(pickListItem.getAmount().getRequestedAmount());
        amount.setRequestedTotalAmount(pickListItem.getAmount().getTotalAmount());
        part.setPartAmount(amount);
        return part;
    }
    /**
     * Builds a purchase order item from a cart item. The item type, compared without case, picks
     * where the number and name come from: a Part from its part, a Product from its product, a
     * Plan from its policy term. Every item then gets the quantity, amounts, converted part and
     * type; any other type gets only those.
     */
    public PurchaseOrderItem getPickListItemObj(PickListItem pickOrderItem){
        PurchaseOrderItem pOItem = new PurchaseOrderItem();
        if(pickOrderItem.getItemType().equalsIgnoreCase("Part")){
            pOItem.setNumber(pickOrderItem.getPart().getCode());
            pOItem.setName(pickOrderItem.getPart().getPartIntl().get(0).getName());

        }else if(pickOrderItem.getItemType().equalsIgnoreCase("Product")){
            pOItem.setNumber(pickOrderItem.getProduct().getProductCode());
            pOItem.setName(pickOrderItem.getProduct().getProductIntl().get(0).getName());
            pOItem.setProduct(pickOrderItem.getProduct());
        }else if(pickOrderItem.getItemType().equalsIgnoreCase("Plan")){

            pOItem.setNumber(pickOrderItem.getPlan().getServicePolicyTerm().getCode());
            pOItem.setName(pickOrderItem.getPlan().getServicePolicyTerm().getIntls().get(0).getTermName());
            // attach the first serial of the pick list item to the order item
            PurchaseOrderItemSerial ser = new PurchaseOrderItemSerial();
            List<PurchaseOrderItemSerial> itemSerialList = new ArrayList<>();
            // Only the first serial is taken, so a plan item with no serials throws at get(0).
            ser.setItemProdId(pickOrderItem.getPickListItemSerials().get(0).getItemProdId());
            ser.setItemProdCode(pickOrderItem.getPickListItemSerials().get(0).getItemProdCode());
            itemSerialList.add(ser);
            pOItem.setType(pickOrderItem.getItemType());
            pOItem.setItemSerials(itemSerialList);
            pOItem.setPlan(pickOrderItem.getPlan());
        }
        PurchaseOrderAmount amount = new PurchaseOrderAmount();
        // The requested quantity comes from getPartQty, while getPartsList reads getItemQty.
        pOItem.setRequestedQuantity(pickOrderItem.getPartQty().toPlainString());
        amount.setRequestedAmount(pickOrderItem.getAmount().getRequestedAmount());
        amount.setAdjustedAmount(pickOrderItem.getAmount().getRequestedAmount());
        amount.setHandlingAmount(pickOrderItem.getAmount().getHandlingAmount());
        amount.setTotalAdjustedAmount(pickOrderItem.getAmount().getTotalAdjustedAmount());
        pOItem.setAmount(amount);
        // convertPart returns an empty Part for a null catalog part, so product and plan items
        // still carry a non-null part.
        Part pP= convertPart(pickOrderItem.getPart());
        pOItem.setPart(pP);
        pOItem.setType(pickOrderItem.getItemType());
        return pOItem;
    }
    /**
     * Copies code, active and kit flags, unit of measure and type from the catalog part into a new
     * domain Part; fields it does not copy keep their defaults.
     */
    private Part convertPart(com.selvimex.domain.partscatalog.Part partCatalog) {
        Part part = new Part();
        if (partCatalog != null) {

            part.setCode(partCatalog.getCode());
            part.setIsActive(partCatalog.getIsActive());
            part.setIsKit(partCatalog.getIsKit());
            part.setUom(partCatalog.getUom());
            part.setType(partCatalog.getType());
        }
        return part;
    }


    /**
     * Every check other than META_JSON falls through to the COMP_STYLE check, so this is true
     * exactly when the META_JSON and COMP_STYLE entries for the SB_NAME field are non-empty. The
     * other four entries do not change the result. It reads the mzContext and SB_NAME fields, so an open call must have set them
     * first.
     */
    public boolean isCacheAvailable(){
       // && stops at the first false, so META_JSON is read first and a miss there skips every
       // other store read.
       boolean isMetaAvailable= (checkForCachedData("META_JSON") && checkForCachedData("LOOKUP_DEFN") &&
                                checkForCachedData("MULTI_LOOKUP_DEFN") && checkForCachedData("GEN_SEARCH_DEFN") &&
                                checkForCachedData("CATALOG_DEFN") && checkForCachedData("COMP_STYLE"));
       return isMetaAvailable;
    }

    /**
     * META_JSON passes only when its own entry is non-empty. For the other keys, because of the
     * fall-through, the check passes when that entry or any entry listed after it is non-empty.
     * For example, CATALOG_DEFN passes with only COMP_STYLE cached. It returns false only when
     * every entry from the named key down to COMP_STYLE is null or empty.
     */
    private boolean checkForCachedData(String key) {
        // a missing entry other than META_JSON falls through to the checks of the following keys
        switch (key){
            case "META_JSON":
                String metaJson = new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON");
                return metaJson!=null && metaJson.length()>0;
            case "CATALOG_DEFN":
                String catJson = new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_CATALOG_DEFN");
                if(catJson!=null && catJson.length()>0)
                    return true;
            case "LOOKUP_DEFN":
                String lookUpJson = new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_LOOKUP_DEFN");
                if(lookUpJson!=null && lookUpJson.length()>0)
                    return true;
            case "MULTI_LOOKUP_DEFN":
                String mLookUpJson = new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_MULTI_LOOKUP_DEFN");
                if(mLookUpJson!=null && mLookUpJson.length()>0)
                    return true;
            case "GEN_SEARCH_DEFN":
                String gSearchJson = new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_GEN_SEARCH_DEFN");
                if(gSearchJson!=null && gSearchJson.length()>0)
                    return true;
            case "COMP_STYLE":
                String brandJson = new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE");
                if(brandJson!=null && brandJson.length()>0)
                    return true;
        }
        // Reached only after the COMP_STYLE check also fails, or for a key that matches no case.
        return false;
    }


}
