package com.selvimex.dywidgets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.Constants;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.attachments.ViewProjector;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.domain.FileAttachment;
import com.selvimex.common.LookupDefn;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.dyadapters.ErrorListAdapter;
import com.selvimex.dyadapters.MZSectionFragPagerAdapter;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.uimodel.MZMetaSectionGroup;
import com.selvimex.uimodel.MZMetaSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A record screen drawn from a meta definition. It holds the state the widgets read and write:
 * the record as domain JSON (domObjJSonString), its template (templateJSONObject), the mode
 * (3 view only, 4 edit, 5 new), the record's id and status, and the field errors keyed by model
 * key. The sections of the definition are shown one per page (MZSectionFragPagerAdapter ->
 * MZSectionFragment).
 *
 * Subclasses set SB_NAME, MODE and, if they have it, domObjJSonString before super.onCreate.
 * Extras read here: DOMAIN_OBJECT, META_JSON, TEMPLATE_JSON_OBJ, ERR_MAP.
 */
public class MZBaseDyActivity extends AppCompatActivity {
    public int MODE = Constants.EDIT_MODE_CONSTATNT;
    public String SB_NAME;
    public String entityId;
    public String entityStatus;
    public String domObjJSonString;
    public JSONObject templateJSONObject;
    public MZDomainUtils domUtils;
    public ServiceEntity serviceOrder;
    /** Uploads and downloads the record's attachments and signatures. */
    public BitmapManager bitmapManager;

    public MZFieldGroupDetailsDialog showingFieldGroupDialog;
    public MZFieldGroupDetailsDialog showingFGFieldGroupDialog;
    public MZMetaField curFieldGrp;
    public MZMetaField curFGFieldGrp;
    public Map<String, Object> curRepFGMap = new HashMap<String, Object>();
    public boolean isFromAddItem = false;
    public String curRepeatModalKey;
    public boolean isOutsideEntityLock = false;
    public boolean isISN = false;
    public boolean isISN2Exist = false;
    public boolean isISN3Exist = false;
    public boolean disableField = false;

    public MZLookupView curLookupView;
    public LookupDefn selLookupDefnObj;
    public MZBusinessEntityEdit mzBusinessEntityEdit;
    public MZMetaSignatureView mzMetaSignatureView;
    public MZAttachmentsView mzAttachmentsView;
    public MZDateTimeView mzDateTimeView;
    public MZEditTextWithIcon curEditTextTreeView;

    public TextView txt_left_nav_icon;
    public TextView txt_left_nav_icon_opened;
    public ViewPager content_frag_pager;

    public EntityLock entityLockInfo;
    public String entityLockedToken;
    public boolean isSelfAcquiredEntityLock = false;
    public Typeface typeFace;

    protected Map<String, AppMessage> errorMsgMap;
    public HashMap<String, AppMessage> curErrMsgMap;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bitmapManager = new BitmapManager(this);
        setContentView(getContentLayout());
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/ccmize.ttf");
        txt_left_nav_icon = (TextView) findViewById(R.id.txt_left_nav_icon);
        txt_left_nav_icon_opened = (TextView) findViewById(R.id.txt_left_nav_icon_opened);
        content_frag_pager = (ViewPager) findViewById(R.id.content_frag_pager);

        Bundle extras = getIntent().getExtras();
        if (domObjJSonString == null && extras != null && extras.getString("DOMAIN_OBJECT") != null) {
            domObjJSonString = extras.getString("DOMAIN_OBJECT");
        }
        if (domObjJSonString == null) {
            domObjJSonString = MZDataController.getInstance().getDomObjJSonString();
        }
        if (domObjJSonString == null) {
            domObjJSonString = "{}";
        }
        if (extras != null && extras.getString("TEMPLATE_JSON_OBJ") != null) {
            try {
                templateJSONObject = new JSONObject(extras.getString("TEMPLATE_JSON_OBJ"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (extras != null && extras.getString("ERR_MAP") != null) {
            Map<String, AppMessage> errors = getGson().fromJson(extras.getString("ERR_MAP"), new TypeToken<Map<String, AppMessage>>() {
            }.getType());
            errorMsgMap = errors != null ? new HashMap<String, AppMessage>(errors) : null;
        }
        domUtils = MZDomainUtils.getInstance(domObjJSonString);
        loadSections(loadSectionGroups(), extras != null ? extras.getInt("CUR_SEL_IND", 0) : 0);
    }

    /**
     * The screen's frame; it holds txt_left_nav_icon(_opened) and the section pager
     * content_frag_pager.
     */
    protected int getContentLayout() {
        return R.layout.mz_dy_activity;
    }

    /**
     * The section groups come from the META_JSON extra, else from the data controller, else from
     * the definition stored offline for SB_NAME. The stored copy is refreshed from the extra so
     * that the section pages, which read it by SB_NAME, see the same definition; it is also kept
     * as the "_META_JSON_UPDATED" copy the screens pass when they open the record again.
     */
    private MZMetaSectionGroup[] loadSectionGroups() {
        Bundle extras = getIntent().getExtras();
        String storageKey = Utils.getInstance().getMetaStorageName(this, SB_NAME) + "_META_JSON";
        OfflineDataHelper helper = new OfflineDataHelper();
        if (extras != null && extras.getString("META_JSON") != null) {
            helper.saveOrUpdateEntityToDB(this, storageKey, extras.getString("META_JSON"));
            helper.saveOrUpdateEntityToDB(this, storageKey + "_UPDATED", extras.getString("META_JSON"));
            MZMetaSummary summary = getGson().fromJson(extras.getString("META_JSON"), MZMetaSummary.class);
            if (summary != null && summary.getSectionGroups() != null) {
                return summary.getSectionGroups();
            }
        }
        if (MZDataController.getInstance().getSectionGroupArr() != null) {
            return getGson().fromJson(MZDataController.getInstance().getSectionGroupArr(), MZMetaSectionGroup[].class);
        }
        MZMetaSummary stored = getGson().fromJson(helper.getEntityFromDB(this, storageKey), MZMetaSummary.class);
        if (stored != null && stored.getSectionGroups() != null) {
            return stored.getSectionGroups();
        }
        return null;
    }

    private void loadSections(MZMetaSectionGroup[] sectionGroups, int index) {
        MZMetaSummary fitted = new MZMetaSummary();
        fitted.setSectionGroups(sectionGroups);
        updateMetaForGivenEntity(domObjJSonString, fitted);
        sectionGroups = fitted.getSectionGroups();
        MZSectionFragPagerAdapter adapter = new MZSectionFragPagerAdapter(getSupportFragmentManager(), sectionGroups, this);
        content_frag_pager.setAdapter(adapter);
        if (index > 0 && index < adapter.getCount()) {
            content_frag_pager.setCurrentItem(index, false);
        }
    }

    /**
     * Fits the definition's sections to the record before they are drawn; a screen whose
     * repeatable sections get a page per entry of their array (the service order) does it here.
     */
    public void updateMetaForGivenEntity(String domJsonstring, MZMetaSummary meta) {
    }

    /**
     * Takes a changed record (and definition) and draws the sections again, staying on the
     * current page. With reloadMode 1 the sections themselves changed (an item of a repeated
     * section was added or deleted): a page added by addItem is shown (the first item of an
     * empty repeated section takes the page the section had, which stays shown).
     */
    public void updateAndReloadUI(String domObjJSon, MZMetaSummary metaSummary, int reloadMode) {
        domObjJSonString = domObjJSon;
        domUtils = MZDomainUtils.getInstance(domObjJSonString);
        int index = content_frag_pager.getCurrentItem();
        MZMetaSectionGroup[] sectionGroups = null;
        if (metaSummary != null && metaSummary.getSectionGroups() != null) {
            sectionGroups = metaSummary.getSectionGroups();
        } else {
            sectionGroups = loadSectionGroups();
        }
        boolean added = reloadMode == 1 && isFromAddItem;
        int pages = content_frag_pager.getAdapter() != null ? content_frag_pager.getAdapter().getCount() : 0;
        isFromAddItem = false;
        loadSections(sectionGroups, index);
        if (added && content_frag_pager.getAdapter().getCount() > pages) {
            content_frag_pager.setCurrentItem(index + 1, false);
        }
    }

    /**
     * Redraws the widgets of the shown pages from the current domain JSON.
     */
    public void updateUI() {
        domUtils = MZDomainUtils.getInstance(domObjJSonString);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof MZDynamicViewContainer) {
                ((MZDynamicViewContainer) fragment).reloadUI();
            }
        }
    }

    public Map<String, AppMessage> getErrorMsgMap() {
        return errorMsgMap;
    }

    /**
     * Sets the field errors (model key -> message) and redraws the widgets, which show the
     * message of their key.
     */
    public void setErrorMsgMap(Map<String, AppMessage> errorMsgMap) {
        this.errorMsgMap = errorMsgMap;
        MZDataController.getInstance().setErrorMsgMap(errorMsgMap);
        if (content_frag_pager != null && content_frag_pager.getAdapter() != null) {
            updateUI();
        }
    }

    /**
     * Field errors of a service response keyed by field key; messages without a field key are
     * left out, a second message for a key is added on a new line.
     */
    public HashMap<String, AppMessage> createErrorMsgMap(List<AppMessage> appMessages) {
        HashMap<String, AppMessage> errorMsgs = new HashMap<String, AppMessage>();
        if (appMessages != null) {
            for (AppMessage appMsg : appMessages) {
                if (appMsg.getFieldKey() != null && !appMsg.getFieldKey().trim().isEmpty()) {
                    String key = appMsg.getFieldKey().trim();
                    if (errorMsgs.containsKey(key)) {
                        appMsg.setShortDesc(errorMsgs.get(key).getShortDesc() + "\n" + appMsg.getShortDesc());
                    }
                    errorMsgs.put(key, appMsg);
                }
            }
        }
        return errorMsgs;
    }

    /**
     * Lists the given errors in a dialog.
     */
    public void showErrorList(Context context, HashMap<String, AppMessage> errors) {
        LinkedHashMap<Integer, AppMessage> rows = new LinkedHashMap<Integer, AppMessage>();
        int i = 0;
        for (AppMessage msg : errors.values()) {
            rows.put(i++, msg);
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ErrorListAdapter(this, rows, typeFace));
        new AlertDialog.Builder(context).setView(listView).setPositiveButton(getString(R.string.MSG_OK), null).show();
    }

    /**
     * Index of the section page shown.
     */
    public int getCurSelectedItem() {
        return content_frag_pager.getCurrentItem();
    }

    /**
     * The toolbar's back arrow: leaves the screen. Screens with their own page logic override it.
     */
    public void handleBackArrowClick() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBackArrowClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setRecordId(String recordId) {
        entityId = recordId;
    }

    public void setRecordStatus(String status) {
        entityStatus = status;
    }

    public void showRightMenu() {
        openOptionsMenu();
    }

    public void moveToNextIndex() {
        if (content_frag_pager.getAdapter() != null && content_frag_pager.getCurrentItem() < content_frag_pager.getAdapter().getCount() - 1) {
            content_frag_pager.setCurrentItem(content_frag_pager.getCurrentItem() + 1);
        }
    }

    public void moveToPreviousIndex() {
        if (content_frag_pager.getCurrentItem() > 0) {
            content_frag_pager.setCurrentItem(content_frag_pager.getCurrentItem() - 1);
        }
    }

    /**
     * Removes, at every depth of json, the entries whose key or text value is key.
     */
    public JSONObject removeObjectFromJson(JSONObject json, String key) {
        List<String> keys = new ArrayList<String>();
        keys.add(key);
        return removeObjectFromJson(json, keys);
    }

    /**
     * Removes, at every depth of json, the entries whose key or text value is one of keys
     * ("saveStatus", "" and "0.00" drop the save flag, empty texts and zero amounts).
     */
    public JSONObject removeObjectFromJson(JSONObject json, List<String> keys) {
        if (json == null) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            names.add(it.next());
        }
        for (String name : names) {
            Object value = json.opt(name);
            if (keys.contains(name) || (value instanceof String && keys.contains(value))) {
                json.remove(name);
            } else if (value instanceof JSONObject) {
                removeObjectFromJson((JSONObject) value, keys);
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    if (array.opt(i) instanceof JSONObject) {
                        removeObjectFromJson(array.optJSONObject(i), keys);
                    }
                }
            }
        }
        return json;
    }

    /**
     * Hands a result to the widget that started the activity for it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (curEditTextTreeView != null) {
            curEditTextTreeView.onActivityResult(requestCode, resultCode, data);
        }
        if (mzMetaSignatureView != null) {
            mzMetaSignatureView.onActivityResult(requestCode, resultCode, data);
        }
        if (mzAttachmentsView != null) {
            mzAttachmentsView.onActivityResult(requestCode, resultCode, data);
        }
        if (mzBusinessEntityEdit != null) {
            mzBusinessEntityEdit.onActivityResult(requestCode, resultCode, data);
        }
        if (curLookupView != null) {
            curLookupView.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isTechnician(Context context) {
        String groupName = Utils.getInstance().getGroupName(context, SB_NAME);
        return groupName != null && groupName.equalsIgnoreCase("technician");
    }

    public boolean isTechnician() {
        return isTechnician(this);
    }

    public Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Downloads a generated PDF (GET /generate/pdf answer names it), keeps it in the app's files
     * and opens it, as MZInboxFragment's DownloadAttachment does.
     */
    public class DownloadAttachment extends AsyncTask<Void, Void, FileAttachment> {
        String fileName, generatedFileName;
        ProgressDialog progress;

        public DownloadAttachment(String _generatedFileName, String _fileName) {
            this.generatedFileName = _generatedFileName;
            this.fileName = _fileName;
        }

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(MZBaseDyActivity.this);
            progress.setMessage(getResources().getString(R.string.msg_loading));
            progress.setIndeterminate(false);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected FileAttachment doInBackground(Void... qr) {
            try {
                return new BitmapManager(MZBaseDyActivity.this).downloadBitmap(generatedFileName, fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(FileAttachment fileAttachment) {
            super.onPostExecute(fileAttachment);
            progress.dismiss();
            if (fileAttachment != null) {
                String name = fileAttachment.getFileName().replaceAll("%20", " ");
                new BitmapManager(MZBaseDyActivity.this).copyInputStreamToFile(MZBaseDyActivity.this, fileAttachment.getInputStream(), name);
                ViewProjector.getInstance().openFile(name, MZBaseDyActivity.this);
            }
        }
    }
}
