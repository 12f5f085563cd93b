/*
 * Robolectric tests of ReasonsActivity, which draws a form from a JSON definition passed as
 * META_JSON and a record held in MZDataController. Edits are written back into the activity's
 * domObjJSonString. The open overloads seed locale preferences, the Priority catalog and the
 * record, then build the activity from a fixed intent. find, valueOf and widget walk the view tree
 * to reach inputs by label text or by their MZMetaField tag. Tests cover showing and editing
 * values, lookup and business entity searches through LookupSearchResultDisplayActivity, related
 * entities read from a saved order, a field group dialog and required-field errors.
 */
package com.selvimex.dywidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.selvimex.standin.StandIn.dialogMessage;
import static com.selvimex.standin.StandIn.item;
import static com.selvimex.standin.StandIn.nextStarted;
import static com.selvimex.standin.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity;
import com.selvimex.common.DropdownModel;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.standin.StandIn;
import com.selvimex.uimodel.MZMetaField;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A record screen (MZActivity_Edit_SO: ReasonsActivity) drawn from a definition: values shown,
 * edits written back into the record, field errors shown, the result returned.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReasonsActivityTest {

    /**
     * Adds the required attribute with value Y only when asked; otherwise attrs holds just the
     * mapModalKey entry.
     */
    private static String field(String type, String key, String label, boolean required) {
        return field(type, key, label, required ? ",{\"name\":\"required\",\"value\":\"Y\"}" : "");
    }

    /**
     * Builds one field definition as JSON text. attrs is spliced raw after the mapModalKey
     * attribute, so it must start with a comma or be empty. For example,
     * field("text","a.b","L","") yields attrs [{"name":"mapModalKey","value":"a.b"}].
     */
    private static String field(String type, String key, String label, String attrs) {
        return "{\"type\":\"" + type + "\",\"mapModalKey\":\"" + key + "\",\"label\":{\"intl\":[{\"name\":\"" + label
                + "\",\"locale\":{\"id\":1}}]},\"attrs\":[{\"name\":\"mapModalKey\",\"value\":\"" + key + "\"}" + attrs + "]}";
    }

    /**
     * One group with one section of nine fields, all keyed into reasons[0], covering each widget
     * type the first test reads. Only Reason Code is required, and only the dropdown names a
     * catalog (Priority).
     */
    private static final String META = "{\"sectionGroups\":[{\"idNum\":\"1\",\"label\":{\"intl\":[{\"name\":\"Reasons\"}]},\"attrs\":[],"
            + "\"sections\":[{\"idNum\":\"1\",\"label\":{\"intl\":[{\"name\":\"Reason\"}]},\"attrs\":[],\"fields\":["
            + field("text", "reasons[0].reasonCode", "Reason Code", true) + ","
            + field("textarea", "reasons[0].reasonName", "Description", false) + ","
            + field("date", "reasons[0].reasonDate", "Date", false) + ","
            + field("amounts", "reasons[0].amount", "Amount", false) + ","
            + field("checkbox", "reasons[0].active", "Active", false) + ","
            + field("address", "reasons[0].address", "Address", false) + ","
            + field("lookup", "reasons[0].partCode", "Part", false) + ","
            + field("dropdown", "reasons[0].priority", "Priority", ",{\"name\":\"dropDownName\",\"value\":\"Priority\"}") + ","
            + field("phone", "reasons[0].phones", "Phone", false) + "]}]}]}";

    /** The Priority catalog as the stand-in serves it (catalog.json), stored as the meta catalog download does. */
    private static final String PRIORITY = "[{\"catalogName\":\"Priority\",\"catalogId\":\"Priority\",\"languageCode\":\"en\",\"countryCode\":\"US\","
            + "\"defaultItemCode\":\"Normal\",\"defaultItemName\":\"Normal\",\"catalogEntryCaches\":["
            + "{\"entryCode\":\"Normal\",\"entryName\":\"Normal\",\"isDefault\":\"Y\"},{\"entryCode\":\"High\",\"entryName\":\"High\",\"isDefault\":\"N\"}]}]";

    private ReasonsActivity open(String domain) {
        return open(META, domain);
    }

    /**
     * Uses SO_STOP_WORK as sb_name, which also selects the storage name the lookup definitions are
     * saved under in lookupForm.
     */
    private ReasonsActivity open(String meta, String domain) {
        return open("SO_STOP_WORK", meta, domain);
    }

    private ReasonsActivity open(String sbName, String meta, String domain) {
        Application app = RuntimeEnvironment.getApplication();
        // Set to en and US to agree with the languageCode and countryCode of the PRIORITY entries
        // loaded on the next line.
        CommonUtilities.getInstance().savePreference(app, "LANG_CODE", "en");
        CommonUtilities.getInstance().savePreference(app, "COUNTRY_CODE", "US");
        MetaCatalogDataSource.getInstance(app).setLocaleCatalogs(new Gson().fromJson(PRIORITY, CatalogItem[].class), app);
        // MZDataController is a shared singleton, so its section groups are reset to null and its
        // record replaced before every screen is built.
        MZDataController.getInstance().setSectionGroupArr(null);
        MZDataController.getInstance().setDomObjJSonString(domain);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReasonsActivity.class);
        intent.putExtra("sb_name", sbName);
        intent.putExtra("META_JSON", meta);
        intent.putExtra("MODE", 4);
        intent.putExtra("REC_ID", "SO-1000");
        intent.putExtra("STATUS", "InWork");
        ReasonsActivity activity = Robolectric.buildActivity(ReasonsActivity.class, intent).setup().visible().get();
        // Idling after setup runs what the screen posted while drawing, so the fields hold their
        // values when the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Depth-first walk that collects every visible view of the given type in tree order, root
     * first. A hidden view is not collected, but its children are still visited and checked on
     * their own visibility flag.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private static EditText valueOf(Activity activity, String label) {
        return valueOf(activity.getWindow().getDecorView(), label);
    }

    private static EditText valueOf(View root, String label) {
        // A label is a non-editable TextView whose text equals label exactly; the first match in
        // tree order wins.
        for (TextView text : find(root, TextView.class, new ArrayList<TextView>())) {
            if (!(text instanceof EditText) && label.equals(text.getText().toString())) {
                // The label's grandparent is taken as the row holding its input. get(0) throws if
                // that row has no visible EditText.
                ViewGroup row = (ViewGroup) text.getParent().getParent();
                return find(row, EditText.class, new ArrayList<EditText>()).get(0);
            }
        }
        // Reached when no visible label matches, for example a typo or a field the definition did
        // not draw.
        throw new AssertionError("no field " + label);
    }

    /** The first input of type inside the view the section drew for the field of model key (tagged with its field). */
    private static <T extends View> T widget(Activity activity, String key, Class<T> type) {
        // Matches on the view tag rather than on label text, so inputs with no plain label, such
        // as the spinner or the phone field, can still be reached. The first tagged view in tree
        // order wins.
        for (View view : find(activity.getWindow().getDecorView(), View.class, new ArrayList<View>())) {
            if (view.getTag() instanceof MZMetaField && key.equals(((MZMetaField) view.getTag()).getMapModalKey())) {
                // The search starts at the tagged view itself, so that view is returned when it is
                // already of the requested type.
                return find(view, type, new ArrayList<T>()).get(0);
            }
        }
        throw new AssertionError("no field " + key);
    }

    @Test
    public void showsTheRecordTakesEditsAndReturnsTheReasons() throws Exception {
        // reasonCode starts empty so the test can fill the required field; every other field has a
        // value to check against what is shown.
        ReasonsActivity activity = open("{\"reasons\":[{\"reasonCode\":\"\",\"reasonName\":\"Part missing\","
                + "\"reasonDate\":\"03-15-2026\",\"amount\":\"12.5\",\"active\":\"Y\",\"address\":{\"city\":\"Pune\"},"
                + "\"partCode\":\"P-100\",\"priority\":\"High\",\"phones\":[{\"phoneValue\":\"9820012345\"}]}]}");

        assertEquals("Part missing", valueOf(activity, "Description").getText().toString());
        assertEquals("03-15-2026", valueOf(activity, "Date").getText().toString());
        // The record holds 12.5 but the field shows 12.50, so the amounts widget formats to two
        // decimals.
        assertEquals("12.50", valueOf(activity, "Amount").getText().toString());
        // City is not a field of META; it is a label the address field draws for address.city.
        assertEquals("Pune", valueOf(activity, "City").getText().toString());
        // Active is the only checkbox in the form, and its record value Y shows as checked.
        CheckBox active = find(activity.getWindow().getDecorView(), CheckBox.class, new ArrayList<CheckBox>()).get(0);
        assertTrue(active.isChecked());
        assertEquals("P-100", widget(activity, "reasons[0].partCode", EditText.class).getText().toString());
        Spinner priority = widget(activity, "reasons[0].priority", Spinner.class);
        // Spinner items are DropdownModel objects. The record's High is selected rather than the
        // catalog default, Normal.
        assertEquals("High", ((DropdownModel) priority.getSelectedItem()).getCode());
        EditText phone = widget(activity, "reasons[0].phones", EditText.class);
        assertEquals("9820012345", phone.getText().toString());

        valueOf(activity, "Reason Code").setText("STOP-01");
        valueOf(activity, "City").setText("Mumbai");
        // Index 1 holds Normal, as the priority assertion below shows. Idling lets the spinner's
        // selection reach the record.
        priority.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        phone.setText("9820099999");

        // Edits are checked in domObjJSonString before any button is pressed, showing the record
        // is updated as inputs change.
        JSONObject reason = new JSONObject(activity.domObjJSonString).getJSONArray("reasons").getJSONObject(0);
        assertEquals("STOP-01", reason.getString("reasonCode"));
        assertEquals("Mumbai", reason.getJSONObject("address").getString("city"));
        assertEquals("Normal", reason.getString("priority"));
        assertEquals("9820099999", reason.getJSONArray("phones").getJSONObject(0).getString("phoneValue"));

        // A new, unattached View is enough to run the save. With the required code now filled, the
        // screen returns RESULT_OK with the reasons JSON in the reasons extra and finishes.
        activity.performButtonClick(new View(activity));
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getStringExtra("reasons").contains("STOP-01"));
        assertTrue(activity.isFinishing());
    }

    /** One section of the given fields, with the lookup definitions the form reads (products, dealers). */
    private static String lookupForm(String... fields) throws Exception {
        // StandIn.app is called with the dealer1 credentials and returns the application used for
        // storage. The lookup definitions are saved under the SO_STOP_WORK meta name plus
        // _LOOKUP_DEFN, where a field finds them by its lookupName.
        Application app = StandIn.app("dealer1", "dealer1pass");
        // Products maps master_Model into reasons[0].partCode. Dealers limits BusinessEntity to
        // typeCode EQ Dealer and maps master_Code and master_Name into dealer.code and
        // dealer.name. Each definition's SEARCHTEXT parameter is where the typed text goes.
        new OfflineDataHelper().saveOrUpdateEntityToDB(app, Utils.getInstance().getMetaStorageName(app, "SO_STOP_WORK") + "_LOOKUP_DEFN",
                "{\"Products\":{\"entityName\":\"Product\",\"lookUpParams\":[{\"paramName\":\"\",\"modelObject\":\"NONE\",\"modelKey\":\"SEARCHTEXT\"}],"
                + "\"displayKeys\":[\"master_Model\",\"intl_Name\"],\"mapModelKeys\":[{\"modelKey\":\"reasons[0].partCode\",\"attrKey\":\"master_Model\"}]},"
                + "\"Dealers\":{\"entityName\":\"BusinessEntity\",\"lookUpParams\":[{\"paramName\":\"\",\"modelObject\":\"NONE\",\"modelKey\":\"SEARCHTEXT\"},"
                + "{\"paramName\":\"typeCode\",\"paramCondition\":\"EQ\",\"modelObject\":\"NONE\",\"modelKey\":\"Dealer\"}],\"displayKeys\":[\"master_Name\"],"
                + "\"mapModelKeys\":[{\"modelKey\":\"reasons[0].dealer.code\",\"attrKey\":\"master_Code\"},{\"modelKey\":\"reasons[0].dealer.name\",\"attrKey\":\"master_Name\"}]}}");
        // Wraps the given fields, in the order passed, in one group with one section.
        return "{\"sectionGroups\":[{\"idNum\":\"1\",\"label\":{\"intl\":[{\"name\":\"Reasons\"}]},\"attrs\":[],"
                + "\"sections\":[{\"idNum\":\"1\",\"label\":{\"intl\":[{\"name\":\"Reason\"}]},\"attrs\":[],\"fields\":["
                + String.join(",", fields) + "]}]}]}";
    }

    /** Taps the search icon of the field of key, picks the only row its lookup screen lists. */
    private static void searchAndPick(ReasonsActivity activity, String key, int searchIcon) throws Exception {
        // searchIcon must already include any id shift the field applies to its icon.
        widget(activity, key, View.class).findViewById(searchIcon).performClick();
        // The search is started for a result. Its intent is replayed into a real
        // LookupSearchResultDisplayActivity so the query actually runs.
        ShadowActivity.IntentForResult lookup = shadowOf(activity).getNextStartedActivityForResult();
        LookupSearchResultDisplayActivity picker = Robolectric.buildActivity(LookupSearchResultDisplayActivity.class, lookup.intent).setup().get();
        // The picker's list is taken as the first child of its content view.
        final ListView rows = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // waitFor polls until rows arrive. Exactly one row is then required, so the typed text
        // must match a single record.
        waitFor(() -> rows.getAdapter().getCount() != 0);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        // The picker's result code and intent are delivered back to the form as its activity
        // result. Idling lets the form write the picked values.
        shadowOf(activity).receiveResult(lookup.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLookupFieldSearchesTheProductsAndTakesThePickedModel() throws Exception {
        ReasonsActivity activity = open(lookupForm(field("lookup", "reasons[0].partCode", "Part", ",{\"name\":\"lookupName\",\"value\":\"Products\"}")),
                "{\"reasons\":[{\"partCode\":\"\"}]}");
        widget(activity, "reasons[0].partCode", EditText.class).setText("cooler");
        // the lookup shifts its icon's id by the field's base (first section, first field: 1100) + 1
        searchAndPick(activity, "reasons[0].partCode", com.selvimex.androidutils.R.id.mzlookup_ttf_search_icon + 1101);

        // The picked row's model value must reach both the record and the visible field.
        assertEquals("WC-200", new JSONObject(activity.domObjJSonString).getJSONArray("reasons").getJSONObject(0).getString("partCode"));
        assertEquals("WC-200", widget(activity, "reasons[0].partCode", EditText.class).getText().toString());
    }

    @Test
    public void aBusinessEntityFieldSearchesTheDealersAndTakesThePickedOne() throws Exception {
        ReasonsActivity activity = open(lookupForm(field("businessentity", "reasons[0].dealer.name", "Dealer", ",{\"name\":\"lookupName\",\"value\":\"Dealers\"}")),
                "{\"reasons\":[{\"dealer\":{\"code\":\"\",\"name\":\"\"}}]}");
        widget(activity, "reasons[0].dealer.name", EditText.class).setText("DLR100");
        // Unlike the lookup field, the business entity icon keeps its plain resource id with no
        // offset.
        searchAndPick(activity, "reasons[0].dealer.name", com.selvimex.androidutils.R.id.mzbeaddresses_lookup_ttf_search_icon);

        JSONObject dealer = new JSONObject(activity.domObjJSonString).getJSONArray("reasons").getJSONObject(0).getJSONObject("dealer");
        assertEquals("DLR100", dealer.getString("code"));
        // One pick fills both mapped keys: code from master_Code and name from master_Name.
        assertEquals("Service Dealer 100", dealer.getString("name"));
    }

    @Test
    public void theRelatedEntityFieldListsTheOrdersRelationsAndOpensOne() throws Exception {
        StandIn.app("dealer1", "dealer1pass");
        // Saves an order with exactly one relation, to SO-501. The new order's id is read from the
        // reply.
        String saved = StandIn.send("/serviceorder/save",
                "{\"entityType\":\"ServiceOrder\",\"entityStatus\":\"Draft\",\"entityRelationList\":[{\"entityRelationType\":\"ServiceOrder\","
                + "\"entityType\":\"ServiceOrder\",\"entityId\":501,\"entityCode\":\"SO-501\",\"sourceEntityType\":\"ServiceOrder\"}]}");
        String id = item(saved).get("id").getAsString();
        StandIn.blueStar(RuntimeEnvironment.getApplication());
        // the screen keeps its definition as the user's stored order definition, which later tests' order screens read
        String definition = Utils.getInstance().getMetaStorageName(RuntimeEnvironment.getApplication(), "SERVICE_ORDER") + "_META_JSON";
        // Read before the screen opens, so the finally block can put it back.
        String stored = new OfflineDataHelper().getEntityFromDB(RuntimeEnvironment.getApplication(), definition);
        try {
            ReasonsActivity activity = open("SERVICE_ORDER", "{\"sectionGroups\":[{\"idNum\":\"1\",\"label\":{\"intl\":[{\"name\":\"Related\"}]},\"attrs\":[],"
                    + "\"sections\":[{\"idNum\":\"1\",\"label\":{\"intl\":[{\"name\":\"Related\"}]},\"attrs\":[],\"fields\":["
                    + field("relatedentity", "entityRelationList", "Related", false) + "]}]}]}", "{\"id\":" + id + "}");
            ListView related = widget(activity, "entityRelationList", ListView.class);
            // The adapter can still be unset while the fetch is pending, hence the null check.
            waitFor(() -> related.getAdapter() != null && related.getAdapter().getCount() != 0);
            assertEquals(1, related.getAdapter().getCount());
            related.performItemClick(null, 0, 0);
            Intent opened = nextStarted(activity);
            // Tapping a relation starts an activity by action name rather than by class.
            assertEquals("com.selvimex.activity_service_order_view_template_so", opened.getAction());
        } finally {
            CXBranding.getInstance().setCxCloudConfigSource(null);
            new OfflineDataHelper().saveOrUpdateEntityToDB(RuntimeEnvironment.getApplication(), definition, stored);
        }
    }

    @Test
    public void aFieldGroupOpensItsDetailsDialogAndTakesTheEdit() throws Exception {
        // A fieldgroup has its own label and a nested fieldList; its one field is Contact Name,
        // bound to reasons[0].contactName.
        ReasonsActivity activity = open("{\"sectionGroups\":[{\"idNum\":\"1\",\"label\":{\"intl\":[{\"name\":\"Reasons\"}]},\"attrs\":[],"
                + "\"sections\":[{\"idNum\":\"1\",\"label\":{\"intl\":[{\"name\":\"Reason\"}]},\"attrs\":[],\"fields\":[{\"type\":\"fieldgroup\","
                + "\"label\":{\"intl\":[{\"name\":\"Contact\"},{\"name\":\"Contact\"}]},\"attrs\":[],\"fieldList\":["
                + field("text", "reasons[0].contactName", "Contact Name", false) + "]}]}]}]}", "{\"reasons\":[{\"contactName\":\"Ravi\"}]}");
        View group = null;
        for (View view : find(activity.getWindow().getDecorView(), View.class, new ArrayList<View>())) {
            // The last view with the fgContainerLayout id is kept. With no such view, group stays
            // null and the click below throws.
            if (view.getId() == com.selvimex.androidutils.R.id.fgContainerLayout) {
                group = view;
            }
        }
        group.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The group's fields are drawn in a dialog, whose decor view is searched because it is
        // outside the activity's tree.
        android.app.Dialog details = ShadowDialog.getLatestDialog();
        EditText name = valueOf(details.getWindow().getDecorView(), "Contact Name");
        assertEquals("Ravi", name.getText().toString());
        name.setText("Ravi Kumar");
        // After closing through dialogCloseIcon, the dialog must be gone and the record must hold
        // the edited name.
        details.findViewById(com.selvimex.androidutils.R.id.dialogCloseIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(details.isShowing());
        assertEquals("Ravi Kumar", new JSONObject(activity.domObjJSonString).getJSONArray("reasons").getJSONObject(0).getString("contactName"));
    }

    @Test
    public void emptyRequiredCodeKeepsTheScreenOpenAndShowsTheFieldError() {
        ReasonsActivity activity = open("{\"reasons\":[{\"reasonCode\":\"\"}]}");

        // With reasonCode empty the save is refused: the screen stays open and a dialog shows the
        // required message.
        activity.performButtonClick(new View(activity));
        assertFalse(activity.isFinishing());
        assertEquals("Valid Reason is required", dialogMessage());

        HashMap<String, AppMessage> errors = new HashMap<String, AppMessage>();
        AppMessage message = new AppMessage();
        message.setShortDesc("Valid Reason is required");
        message.setSeverity(5);
        errors.put("reasons[0].reasonCode", message);
        // The map is keyed by model key, so the message belongs to the Reason Code field; the
        // check below only requires that some visible text shows it.
        activity.setErrorMsgMap(errors);
        shadowOf(Looper.getMainLooper()).idle();

        boolean shown = false;
        for (TextView text : find(activity.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            // The |= keeps shown true once any visible TextView matches the message.
            shown |= "Valid Reason is required".equals(text.getText().toString());
        }
        assertTrue(shown);
    }
}
