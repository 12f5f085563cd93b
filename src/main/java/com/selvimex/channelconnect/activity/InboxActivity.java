/*
 * Shows the inbox entries the user may open and returns the chosen one to the calling activity as
 * a result. onCreate applies the branding theme and builds a custom action bar. It then loads
 * entries from NavigationMenuHelper's ElasticNavData or from the inboxitems.json asset, filters
 * them through checkACL, and hands the allowed list to InboxItemsAdapter. Tapping a row puts that
 * entry's itemSrc and itemName into the result intent under SELECTED_INBOX_SRC and
 * SELECTED_INBOX_NAME and finishes with RESULT_OK. The back arrow and the back key finish without
 * setting a result of their own. The action bar title and arrow views live in static fields, and
 * onDestroy clears them.
 */
package com.selvimex.channelconnect.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.actions.ActionsHelper;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.brandingapi.BrandingFactory;
import com.selvimex.brandingapi.MZBrandingManager;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.adapters.InboxItemsAdapter;
import com.selvimex.common.AccessContoller;
import com.selvimex.domain.branding.MZBrandCommon;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.privileges.cc_privileges.Access_Control_Key_Constants;
import com.selvimex.registration.db.MyDataBaseHelper;
import com.selvimex.syncengine.SyncHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for displaying the list of inbox items for the user to choose one
 */
public class InboxActivity extends AppCompatActivity implements Constants, Access_Control_Key_Constants {
    public MZBrandingManager brandManager = BrandingFactory.getBrandingManager();
    /**
     * Filled by setAppTheme during onCreate; it stays null when getMZBranding finds no
     * brand.properties asset, and then the default theme is used.
     */
    public MZBrandCommon branding = null;
    Typeface typeFace;
    InboxItemsAdapter adapter;
    public Typeface typeface_images;
    public ImageView txtActionBarImage;
    public TextView txtActionBarTitleView;
    private JSONObject sbNamesJson;
    private ListView sbListView;
    /**
     * Name and source of the inbox the caller currently shows, read from the launch intent extras.
     */
    private String prevSBName;
    private String prevSBSrc;

    private MyDataBaseHelper mydbhelper;
    public static TextView text_actionbar_title, text_back_arrow_img;
    public static final int INBOX_REQUESTCODE = 234;

    /**
     * Every entry read from the source, each a map with itemName and itemSrc keys; sbListAllowed
     * is the filtered subset, and the adapter and the click handler both index into that same list
     * by position.
     */
    ArrayList<Map<String, String>> sbListAll;
    ArrayList<Map<String, String>> sbListAllowed;
    ResultAttribute[] resultAttr;
    public static Button button_login;
    public ImageView txtActionBar_appicon;

    public final static String INBOX_COUNT_ATTR = "_InboxCount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout picks up the
        // branded style.
        setAppTheme();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(false);
        }

        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        setContentView(R.layout.inbox_layout);

        // Icon font for the back arrow glyph, also passed to the adapter; it must be created
        // before createActionBar, which applies it to the arrow.
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/ccmize.ttf");

        createActionBar();

        prevSBName = getIntent().getStringExtra("CURRENT_SB_NAME"); //Service Orders
        prevSBSrc = getIntent().getStringExtra("CURRENT_SB_SRC"); //SB_SERVICE_ORDER

        sbListView = (ListView) findViewById(R.id.inbox_sb_listview);

        // When the source has no entries or fails to parse, sbListAll is null and getAllowedList
        // returns null as well.
        sbListAll = loadAllSBListFromJSON("inboxitems.json");
        sbListAllowed = getAllowedList(sbListAll);

        mydbhelper = new MyDataBaseHelper(InboxActivity.this);
        adapter = new InboxItemsAdapter(this, sbListAllowed, mydbhelper, typeFace);
        sbListView.setAdapter(adapter);
        sbListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes sbListAllowed, the same list the adapter was given, so a
                // row and its entry always match.
                handleInboxClickForSB(sbListAllowed.get(position));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // When this feature is enabled, the screen is locked to portrait each time it returns to
        // the foreground.
        if(AccessControlManager.getInstance().isFeatureIncluded(this,"FEATURE_FORCE_ENABLE_PORTRAIT")){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Resets the shared isFromGlobalInbox flag whenever this screen resumes.
        CommonUtilities.getInstance().isFromGlobalInbox = false;
    }

    /**
     * Reads the source key and display label out of a row map; a missing key passes null into the
     * result extras.
     */
    private void handleInboxClickForSB(Map<String, String> sbMAp)
    {
        String itemSrc = sbMAp.get("itemSrc");
        String itemLabel = sbMAp.get("itemName");
        launchSeletedOptionInSB(itemSrc, itemLabel);
    }

    /**
     * Hands the selection back to the caller through onActivityResult; overridePendingTransition
     * is called after finish so that the reverse slide plays on close.
     */
    public void launchSeletedOptionInSB(String selInbox,String name){

        Intent resultIntent=new Intent();
        resultIntent.putExtra("SELECTED_INBOX_SRC",selInbox);
        resultIntent.putExtra("SELECTED_INBOX_NAME",name);
        setResult(RESULT_OK ,resultIntent);
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Keeps, in their original order, the entries whose itemSrc passes checkACL, and drops entries
     * that have no itemSrc key. It returns null for a null or empty input and an empty list when
     * nothing passes. For example, entries SB_SUPPORT, SB_WARRANTY and SB_OTHER, with only
     * INBOX-PRD_SPRT enabled, give a one-element list holding the support entry.
     */
    private ArrayList<Map<String, String>> getAllowedList(ArrayList<Map<String, String>> sbList_all) {
        if (sbList_all == null || sbList_all.size() <= 0) return null;

        ArrayList<Map<String, String>> sbListallowed = new ArrayList<Map<String, String>>();
        for(int i=0 ;i<sbList_all.size();i++){
            if (sbList_all.get(i).containsKey("itemSrc")) {
                if (checkACL(sbList_all.get(i).get("itemSrc"))) {
                    sbListallowed.add(sbList_all.get(i));
                }
            }
        }
        return sbListallowed;
    }

    /**
     * Maps an itemSrc, compared case-insensitively, to the inbox metadata key whose enablement
     * decides whether the entry is shown; any source not listed returns false. For SB_REGISTRATION
     * either of two keys is enough, and with neither enabled the call falls through to false. The
     * feature argument must be non-null.
     */
    private boolean checkACL(String feature) {
        if (feature.equalsIgnoreCase("SB_REGISTRATION")) {
            if((ActionsHelper.getInstance().isInboxEnabled(this,"INBOX-REGN")) ||(ActionsHelper.getInstance().isInboxEnabled(this,"INBOX-REGN-TECH"))){
                return true;
            }
        } else if (feature.equalsIgnoreCase("SB_SUPPORT")) {
            return ActionsHelper.getInstance().isInboxEnabled(this, "INBOX-PRD_SPRT");
        } else if (feature.equalsIgnoreCase("SB_PARTS_SUPPORT")) {
            return ActionsHelper.getInstance().isInboxEnabled(this, "INBOX-PARTS_SPRT");
        } else if (feature.equalsIgnoreCase("SB_FORMS")) {
            return ActionsHelper.getInstance().isInboxEnabled(this, "INBOX-PDI");
        } else if (feature.equalsIgnoreCase("SB_INSPECTION")) {
            return ActionsHelper.getInstance().isInboxEnabled(this,"INBOX-INSP");
        } else if (feature.equalsIgnoreCase("SB_SERVICE_PLAN")) {
            // One client checks the plan-quote inbox and every other client checks the
            // service-plan inbox; parts orders and returns switch to AccessContoller for that same
            // client.
            if(Utils.getInstance().isAClient("Bluestar"))
               return ActionsHelper.getInstance().isInboxEnabled(this,"INBOX-PLANQUOTE");
            else
                return ActionsHelper.getInstance().isInboxEnabled(this,"INBOX-SRVCPLAN");
        } else if (feature.equalsIgnoreCase("SB_PARTS_ORDER")) {
            if(Utils.getInstance().isAClient("Bluestar")) {
                return AccessContoller.getInstance().checkACL(this, "SB_PARTS_ORDER");
            }else
                return ActionsHelper.getInstance().isInboxEnabled(this,"INBOX-PRTSODR");
        } else if (feature.equalsIgnoreCase("SB_SERVICE_ORDER") || feature.equalsIgnoreCase("sb_service_order_pms")) {
            // Service orders use INBOX-SO when its client metadata exists, else the tech-queue
            // inbox; when neither metadata entry exists the method falls through to false.
            if(SyncHandler.getInstance().getSBClientMetaData(this,"INBOX-SO") != null) {
                return ActionsHelper.getInstance().isInboxEnabled(this, "INBOX-SO");
            }else if(SyncHandler.getInstance().getSBClientMetaData(this,"INBOX-SO-TECHQUEUE") != null){
                return ActionsHelper.getInstance().isInboxEnabled(this, "INBOX-SO-TECHQUEUE");
            }
        } else if (feature.equalsIgnoreCase("SB_RETURNS")) {
            if(Utils.getInstance().isAClient("Bluestar")) {
                return AccessContoller.getInstance().checkACL(this, "SB_RETURNS");
            }else
                return ActionsHelper.getInstance().isInboxEnabled(this,"INBOX-RMA");
        } else if (feature.equalsIgnoreCase("SB_WARRANTY")) {
            return ActionsHelper.getInstance().isInboxEnabled(this,"INBOX-CLMS");
        } else if (feature.equalsIgnoreCase("SB_SERVICE_QUOTE")) {
            return ActionsHelper.getInstance().isInboxEnabled(this,"INBOX-SOQUOTE");
        }
        return false;
    }

    /**
     * Reads entries from ElasticNavData when isNavDataFromElastic is true and that string is
     * non-null, otherwise from the named asset. The two sources keep the array under different
     * keys, SmartBlox and inboxItems. It returns null for an empty array or on any JSONException,
     * including an element that lacks either field, so one bad element discards the whole list.
     */
    private ArrayList<Map<String, String>> loadAllSBListFromJSON(String fileName) {
        ArrayList<Map<String, String>> sbListAll = new ArrayList<Map<String, String>>();
        Map<String, String> sbMap = new HashMap();
        JSONArray SmartBlox;
        try {
            if (NavigationMenuHelper.getInstance().isNavDataFromElastic()
                    && NavigationMenuHelper.getInstance().ElasticNavData != null) {
                String jsonFileContent = NavigationMenuHelper.getInstance().ElasticNavData;
                SmartBlox = new JSONObject(jsonFileContent).getJSONArray("SmartBlox");
            } else {
                String jsonFileContent = CommonUtilities.getInstance().getJsonFromLoaddedAssets(ChannelConnectActivity.getInstance(), fileName);
                SmartBlox = new JSONObject(jsonFileContent).getJSONArray("inboxItems");

            }
            if (SmartBlox == null || SmartBlox.length() <= 0) return null;
            for (int i = 0; i < SmartBlox.length(); i++) {
                // A new map is needed for each element; reusing one map would make every list
                // entry the same object holding the last element's values.
                sbMap = new HashMap();
                // Each element is re-parsed from its string form, so an element that is not a JSON
                // object raises JSONException.
                JSONObject sbJsonStr = new JSONObject(SmartBlox.get(i).toString());
                sbMap.put("itemName", sbJsonStr.getString("itemName"));
                sbMap.put("itemSrc", sbJsonStr.getString("itemSrc"));
                sbListAll.add(sbMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return sbListAll;
    }

    /**
     * Chooses the branded theme when brand.properties yields branding, else the default blue
     * theme. The nav bar and font color strings must parse with Color.parseColor. If either is
     * invalid or null, the error is logged and both the action bar recolouring and the CXBranding
     * theme call are skipped, leaving only the setTheme call in effect.
     */
    private void setAppTheme() {
        branding = getMZBranding();
        if (branding != null) { //custom theme
            try {
                setTheme(R.style.BaseActionBarTheme);
                int navBarColor = Color.parseColor(branding.getNavBarColor());
                int fontColor = Color.parseColor(branding.getFontColor());
                ColorDrawable cd = new ColorDrawable(navBarColor);
                // When this client feature flag is included, the action bar keeps its default
                // background and the CXBranding theme is not applied.
                if(!AccessControlManager.getInstance().isFeatureIncluded(this,"FEATURE_TRIMBLE_CLIENT")) {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setBackgroundDrawable(cd);
                    }
                    CXBranding.getInstance().setAppTheme(this, R.style.BaseActionBarTheme);
                }
            } catch (IllegalArgumentException | NullPointerException ex) {
                Log.e(ChannelConnectActivity.class + "", "no valid colors " + ex.getMessage());
                ex.printStackTrace();
            }
        } else { //default theme
            CXBranding.getInstance().setAppTheme(this, R.style.BlueActionBarTheme);
        }
    }

    /**
     * Initialises the branding manager from the brand.properties asset and returns its
     * MZBrandCommon properties, cast to the caller's type. It returns null when the asset does not
     * exist, which setAppTheme treats as the default-theme case. Other I/O errors are logged, and
     * the properties lookup still runs.
     */
    public <T extends MZBrandCommon> T getMZBranding() {
        brandManager = BrandingFactory.getBrandingManager();
        AssetManager am = getAssets();
        InputStream inputStream;

        try {
            inputStream = am.open("brand.properties");
            brandManager.init(inputStream);

        } catch (FileNotFoundException fe) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return (T) brandManager.getBrandingProperties(MZBrandCommon.class.getName());
    }

    /**
     * Replaces the standard action bar content with the inflated custom bar, which holds a
     * localized title, a back arrow glyph drawn in the icon font, and colors from CXBranding. It
     * writes the static text_actionbar_title and text_back_arrow_img fields, which onDestroy
     * clears.
     */
    protected ActionBar createActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        if (getSupportActionBar() != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        final LayoutInflater inflator = LayoutInflater.from(this);
        final View customNavigationBar = inflator.inflate(R.layout.profile_actionbar_custom, null);

        text_actionbar_title = (TextView) customNavigationBar.findViewById(R.id.text_new_reg_actionbar_title);
        text_actionbar_title.setTypeface(null, Typeface.BOLD);
        text_actionbar_title.setText(LocalizationHelper.getInstance().getLocaleString(getResources().getString(R.string.LABEL_INBOX),getResources().getString(R.string.Inbox)));

        text_back_arrow_img = (TextView) customNavigationBar.findViewById(R.id.text_registration_cross2_Image);
        text_back_arrow_img.setText(R.string.arrow_left8);
        text_back_arrow_img.setTypeface(typeFace);


        CXBranding.getInstance().setActionBarTitleColor(this, text_actionbar_title);
        CXBranding.getInstance().setActionBarBackArrowColor(this, text_back_arrow_img);
        CXBranding.getInstance().setActionBarColor(this, customNavigationBar);


        if (getSupportActionBar() != null) {
            actionBar.setCustomView(customNavigationBar);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // The arrow finishes without calling setResult, so the caller receives RESULT_CANCELED
        // rather than a selection.
        text_back_arrow_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

            }
        });

        return actionBar;
    }

    @Override
    public void setTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        if (title != null) {
            if (branding != null && branding.getNavBarTitleColor() != null && !branding.getNavBarTitleColor().equals("")) {
                txtActionBarTitleView.setTextColor(Color.parseColor(branding.getNavBarTitleColor()));
            }
            txtActionBarTitleView.setText(title);
        }
    }

    /**
     * The default back handling finishes with no result set; the reverse slide is then applied to
     * match the arrow button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onDestroy() {
        // Static references would otherwise keep this destroyed activity's views reachable after
        // it closes.
        text_actionbar_title = null;
        text_back_arrow_img = null;
        super.onDestroy();
    }

}
