/*
 * Drives the customer, contact, OTP, lookup, global search and Customer 360 screens as Robolectric
 * activities, each built from the intent an earlier screen started, so a test walks the path the
 * app takes. A screen starts an intent, the test takes it from the shadow, builds the next
 * activity from it, and hands the result back through receiveResult. setUp prepares the
 * application for tech1 with tenant, language and country preferences and the catalogs the forms
 * read; tests that need the shell log in again through StandIn.loggedInShell. Records are seeded
 * with StandIn.send and checked with StandIn.stored, and the helpers at the end search view trees,
 * pick catalog entries and wait for started intents.
 */
package com.selvimex.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.selvimex.standin.StandIn.fieldView;
import static com.selvimex.standin.StandIn.item;
import static com.selvimex.standin.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvimex.CommonUtilities;
import com.selvimex.components.contact.ContactNeworEditActivity;
import com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity;
import com.selvimex.components.customer.CustomerNewActivity;
import com.selvimex.components.globalsearch.MZGlobalSearchActivity;
import com.selvimex.components.otp.OTPNewActivity;
import com.selvimex.customer360.activity.Customer360ViewActivity;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.productfilter.activity.FilterResultsActivity;
import com.selvimex.productfilter.activity.GlobalFilterActivity;
import com.selvimex.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Customers, contacts, global search, Customer 360 and OTP through the app's screens against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {
    /**
     * Parses the customer JSON the screens return into BusinessEntity objects.
     */
    private final Gson gson = new Gson();
    /**
     * The application StandIn.app returns, used as the context for preferences and feature checks.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StandIn.app("tech1", "tech1pass");
        CommonUtilities.getInstance().savePreference(app, "TENANT_ID", "1");
        CommonUtilities.getInstance().savePreference(app, "LANG_CODE", "en");
        CommonUtilities.getInstance().savePreference(app, "COUNTRY_CODE", "US");
        // These catalogs feed the form's dropdowns; pick fails if the entry it names is missing.
        StandIn.catalogs(app, "BusinessEntityContactType", "CustomerTitle", "BSContactDesignation", "BS_Gender", "BS_Age");
    }

    /** The shell's tenant config, role features and tasks are not left to the next test. */
    @After
    public void tearDown() throws Exception {
        com.selvimex.androidutils.brandingmanager.CXBranding.getInstance().setCxCloudConfigSource(null);
        com.selvimex.privileges.cc_privileges.AccessControlManager.rolePreferences = null;
        // Runs after the statics are cleared, so no tenant config or feature list survives into
        // the next test.
        StandIn.settle();
    }

    @Test
    public void createCustomerWithContactAndAddressFromPostcode() throws Exception {
        // New mode with the Customer type code opens the editor on an empty form.
        CustomerNewActivity activity = Robolectric.buildActivity(CustomerNewActivity.class,
                new Intent().putExtra("TYPE_CODE", "Customer").putExtra("IS_IN_NEW_MODE", true)).setup().get();
        // nanoTime keeps the name unique across runs, so its stored record is told apart from
        // earlier ones.
        String name = "Meera Joshi " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.businessEntityNameVal)).setText(name);
        // Page 1 of the pager is the address page; idle lets the page's views be made before they
        // are looked up.
        activity.customer_view_pager.setCurrentItem(1);
        idle();
        ((EditText) activity.findViewById(R.id.autoCompleteAddressLine1)).setText("14 Baner Road");
        final EditText pin = activity.findViewById(R.id.map_addressZIPCodeVal);
        pin.setText("411045");
        // The Done action on the PIN field starts the lookup that fills the city; the wait below
        // polls until it shows.
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        final EditText city = activity.findViewById(R.id.addressCityVal);
        waitFor(() -> "Pune".equals(city.getText().toString()));
        // Page 2 is the contact page.
        activity.customer_view_pager.setCurrentItem(2);
        idle();
        ((EditText) activity.findViewById(R.id.firstNameEditTxt)).setText("Meera");
        ((EditText) activity.findViewById(R.id.lastNameEditTxt)).setText("Joshi");
        ((EditText) activity.findViewById(R.id.phoneEditTxt)).setText("9876543210");
        pick(activity, R.id.cntct_att1_spinner, "Purchase Officer");
        pick(activity, R.id.genderSpinner, "Male");
        pick(activity, R.id.ageSpinner, "51 and over");
        // the Contact page shows each field under its caption, or with a hint in it
        assertCaptioned((View) activity.findViewById(R.id.firstNameEditTxt).getParent());
        // Save is a menu item; isSaveSuccess becomes true once the save has answered.
        shadowOf(activity).clickMenuItem(R.id.customer_save);
        waitFor(() -> activity.isSaveSuccess);

        // The editor's result intent carries the saved customer as JSON under BUSINESS_ENTITY_OBJ.
        BusinessEntity saved = gson.fromJson(shadowOf(activity).getResultIntent().getStringExtra("BUSINESS_ENTITY_OBJ"), BusinessEntity.class);
        assertNotNull(saved.getId());
        assertEquals(name, saved.getIntl().get(0).getName());
        assertEquals("Meera", saved.getBeContact().get(0).getEntityContact().getFirstName());
        assertEquals("Pune", saved.getAddresses().get(0).getEntityAddress().getCity());
        assertEquals("14 Baner Road", saved.getAddresses().get(0).getEntityAddress().getAddress1());
        JsonObject customer = StandIn.stored("/businessentity/retrieve?id=" + saved.getId());
        JsonObject contact = customer.getAsJsonArray("beContact").get(0).getAsJsonObject().getAsJsonObject("entityContact");
        // The stored designation differs from the name picked in the spinner: the record keeps a
        // short value, the screen its entry name.
        assertEquals("Purchase", contact.get("contactAttribute1").getAsString());
        // the gender and age picked are kept in the contact's extension, and show picked in the contact editor from Customer 360
        assertEquals("Male", contact.getAsJsonObject("extension").get("extn02Value").getAsString());
        // Likewise the age is stored as a short value while the spinner shows the longer entry
        // name.
        assertEquals("51+", contact.getAsJsonObject("extension").get("extn03Value").getAsString());
        // The same stored customer is opened in Customer 360 through an order of theirs.
        Customer360ViewActivity view = customer360OfAnOrdersCustomer(customer);
        ExpandableListView sections = view.findViewById(R.id.cust_info_lv_exp);
        // Group 1 is the Contacts section; clicking its header view fills the info frame with the
        // contact rows.
        sections.performItemClick(sections.getExpandableListAdapter().getGroupView(1, false, null, sections), 1, 1);
        // The first Button in the info frame is the contact row's edit button; the wait lasts
        // until the row is drawn.
        waitFor(() -> findButton(view.findViewById(R.id.content_frame_cust360_info)) != null);
        findButton(view.findViewById(R.id.content_frame_cust360_info)).performClick();
        // startedFrom skips any other screens started on the way to the editor.
        ContactNeworEditActivity editor = Robolectric.buildActivity(ContactNeworEditActivity.class, startedFrom(view, ContactNeworEditActivity.class)).setup().visible().get();
        assertEquals("Male", picked(editor, R.id.genderSpinner));
        assertEquals("51 and over", picked(editor, R.id.ageSpinner));
    }

    @Test
    public void aNewCustomersContactPageShowsTheMobileRowWhenOnlyTheMobileFieldIsEnabled() throws Exception {
        // Called first so that rolePreferences is loaded before the next line adds to its
        // INCLUDED_FEATURES array; tearDown clears it again.
        com.selvimex.privileges.cc_privileges.AccessControlManager.getInstance().isFeatureIncluded(app, "BE_CONTACT_ENABLE_MOBILE_FIELD");
        com.selvimex.privileges.cc_privileges.AccessControlManager.rolePreferences.getJSONArray("INCLUDED_FEATURES").put("BE_CONTACT_ENABLE_MOBILE_FIELD");
        CustomerNewActivity activity = Robolectric.buildActivity(CustomerNewActivity.class,
                new Intent().putExtra("TYPE_CODE", "Customer").putExtra("IS_IN_NEW_MODE", true)).setup().visible().get();
        // Page 2 holds the contact rows whose visibility the feature decides.
        activity.customer_view_pager.setCurrentItem(2);
        idle();
        assertTrue(activity.findViewById(R.id.mobileEditTxt).isShown());
        assertFalse(activity.findViewById(R.id.faxEditTxt).isShown());
    }

    @Test
    public void customerWithoutNameOrAddressIsNotValid() {
        // Without new mode and with nothing typed, the form is checked as it opens.
        CustomerNewActivity activity = Robolectric.buildActivity(CustomerNewActivity.class,
                new Intent().putExtra("TYPE_CODE", "Customer")).setup().get();
        assertFalse(activity.isDataValid());
        // Each missing value is keyed in localErrorList by its field: the name, the first
        // address's zip and the contact's first name.
        assertTrue(activity.localErrorList.containsKey("BE_NAME"));
        assertTrue(activity.localErrorList.containsKey("beAddress_0_entityAddress_zip"));
        assertTrue(activity.localErrorList.containsKey("entityContact_firstName"));
    }

    @Test
    public void aContactEditedFromCustomer360IsSavedWithoutAnErrorAndShownThere() throws Exception {
        // saveCustomer gives one contact whose first name and phone the checks below expect back
        // unchanged.
        Customer360ViewActivity view = customer360OfAnOrdersCustomer(saveCustomer("Nisha " + System.nanoTime()));
        ExpandableListView sections = view.findViewById(R.id.cust_info_lv_exp);
        sections.performItemClick(sections.getExpandableListAdapter().getGroupView(1, false, null, sections), 1, 1);
        idle();
        // the section's header counts the contacts it lists: the customer's one
        waitFor(() -> "Contacts (1)".equals(((TextView) sections.getExpandableListAdapter().getGroupView(1, false, null, sections)).getText().toString()));
        // Exactly one Edit text in the frame: one contact row, so findButton reaches that row's
        // button.
        assertEquals(1, java.util.Collections.frequency(StandIn.texts(view.findViewById(R.id.content_frame_cust360_info)), "Edit"));
        findButton(view.findViewById(R.id.content_frame_cust360_info)).performClick();
        Intent editIntent = startedFrom(view, ContactNeworEditActivity.class);
        ContactNeworEditActivity editor = Robolectric.buildActivity(ContactNeworEditActivity.class, editIntent).setup().visible().get();
        // nanoTime % 999999999 is 0 to 999999998, so the phone is 9000000000 to 9999999998, always
        // ten digits starting with 9.
        String phone = String.valueOf(9000000000L + System.nanoTime() % 999999999L);
        ((EditText) editor.findViewById(R.id.phoneEditTxt)).setText(phone);
        pick(editor, R.id.cntct_att1_spinner, "Purchase Officer");
        // with its first name emptied the contact is refused: the message shows below the field and the stored contact is as it was
        EditText firstName = editor.findViewById(R.id.firstNameEditTxt);
        firstName.setText("");
        // The dialog before Save, so the wait can tell a new dialog from it; progress dialogs
        // shown meanwhile do not end the wait.
        android.app.AlertDialog before = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        editor.findViewById(R.id.btnSave).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != before
                && !(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        // The refusal is shown in an Error dialog as well as under the field.
        assertEquals("Error", String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        TextView firstNameMessage = editor.findViewById(R.id.firstNameValidation);
        assertEquals(View.VISIBLE, firstNameMessage.getVisibility());
        assertEquals("First name is required", firstNameMessage.getText().toString());
        // Read from the stored record: the values saveCustomer wrote are still there after the
        // refused save.
        JsonObject unchanged = StandIn.stored("/businessentity/retrieve?id=" + view.getBusinessEntityObj().getId()).getAsJsonArray("beContact").get(0).getAsJsonObject();
        assertEquals("Ravi", unchanged.getAsJsonObject("entityContact").get("firstName").getAsString());
        assertEquals("9812345678", unchanged.getAsJsonObject("entityContact").get("phone").getAsString());
        // Dismisses the error dialog before the name is typed back and the contact saved again.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        firstName.setText("Ravi");
        editor.findViewById(R.id.btnSave).performClick();
        // The contact the save answered with is set only when the save succeeds.
        waitFor(() -> editor.responseBusinessEntityContact != null);
        // Success shows an Info dialog.
        assertEquals("Info", String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // the action bar's up arrow leaves the editor with the saved contact
        editor.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        // Hands the editor's result back to the 360 screen, which then draws the edited contact.
        shadowOf(view).receiveResult(editIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        // shows matches a text containing the phone, anywhere in the frame's views.
        assertTrue(shows(view.findViewById(R.id.content_frame_cust360_info), phone));
        // the customer's record, as the 360 retrieves it when opened again, holds the edited contact in its place
        JsonObject contact = StandIn.stored("/businessentity/retrieve?id=" + view.getBusinessEntityObj().getId()).getAsJsonArray("beContact").get(0).getAsJsonObject();
        assertEquals(phone, contact.getAsJsonObject("entityContact").get("phone").getAsString());
        // The designation picked in the editor is stored too.
        assertEquals("Purchase", contact.getAsJsonObject("entityContact").get("contactAttribute1").getAsString());
        // opened again, the editor shows the designation picked under its label, and not the reference input that nothing reads or saves
        findButton(view.findViewById(R.id.content_frame_cust360_info)).performClick();
        ContactNeworEditActivity reopened = Robolectric.buildActivity(ContactNeworEditActivity.class, startedFrom(view, ContactNeworEditActivity.class)).setup().visible().get();
        assertEquals("Purchase Officer", picked(reopened, R.id.cntct_att1_spinner));
        TextView designation = reopened.findViewById(R.id.cntct_att1_txt);
        assertTrue(designation.isShown());
        assertEquals("Designation", designation.getText().toString());
        // Hidden, not just empty: isShown is false for a view that is GONE or under a hidden
        // parent.
        assertFalse(reopened.findViewById(R.id.contactRefEditTxt).isShown());
        // and every field it shows has its caption shown just above it, or a hint in it; the Department list offers departments
        assertCaptioned((View) designation.getParent().getParent());
        // More than one entry, so the list is filled from its catalog.
        assertTrue(((Spinner) reopened.findViewById(R.id.departmentSpinner)).getCount() > 1);
    }

    @Test
    public void otpIsVerifiedOnlyWithTheSentCode() throws Exception {
        ArrayList<String> phones = new ArrayList<String>();
        phones.add("9876501234");
        Intent intent = new Intent().putStringArrayListExtra("PH_NUM_LIST", phones).putExtra("functionCode", "SO_COMPLETE").putExtra("entityName", "ServiceOrder");
        OTPNewActivity activity = Robolectric.buildActivity(OTPNewActivity.class, intent).setup().get();
        // StandIn.requestOtp returns the code that was sent for this number.
        String sent = StandIn.requestOtp(activity, "9876501234");
        EditText code = activity.findViewById(R.id.otp_code_text);
        // A code sure to differ from the sent one: 111111 when 000000 was sent, 000000 otherwise.
        code.setText("000000".equals(sent) ? "111111" : "000000");
        activity.findViewById(R.id.verifyOTPButton).performClick();
        // A dialog after the wrong code, while the screen stays open.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        assertFalse(activity.isFinishing());
        code.setText(sent);
        activity.findViewById(R.id.verifyOTPButton).performClick();
        // The right code finishes the screen with RESULT_OK.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aCustomerWhosePhoneIsEmptyGetsTheOtpOnAnAlternateNumber() throws Exception {
        ArrayList<String> phones = new ArrayList<String>();
        // An empty number in the list is what makes the screen offer the alternate number row.
        phones.add("");
        Intent intent = new Intent().putStringArrayListExtra("PH_NUM_LIST", phones).putExtra("functionCode", "SO_COMPLETE").putExtra("entityName", "ServiceOrder");
        OTPNewActivity activity = Robolectric.buildActivity(OTPNewActivity.class, intent).setup().get();
        assertTrue(activity.findViewById(R.id.altPhNumText).isShown());
        ((EditText) activity.findViewById(R.id.altPhCountryCode)).setText("+91");
        StandIn.verifyOtp(activity, "9876501234");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void lookupSearchFindsAndReturnsAProduct() throws Exception {
        // A product search: search_text CONTAINS the model, each result giving model and name.
        String request = "{\"entityName\":\"product\",\"attributes\":[{\"name\":\"search_text\",\"value\":\"AC-1500\",\"condition\":\"CONTAINS\"}],"
                + "\"resultDefn\":{\"attributes\":[{\"name\":\"model\"},{\"name\":\"name\"}]}}";
        // json_name lists the fields each result row shows.
        LookupSearchResultDisplayActivity lookup = Robolectric.buildActivity(LookupSearchResultDisplayActivity.class,
                new Intent().putExtra("search_request", request).putExtra("json_name", "[\"model\",\"name\"]")).setup().get();
        // The lookup screen's content is a single list, its first child.
        ListView list = (ListView) ((android.view.ViewGroup) lookup.findViewById(android.R.id.content)).getChildAt(0);
        // Exactly one product matches, so the row shown is the one asserted.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(((TextView) list.getAdapter().getView(0, null, list)).getText().toString().contains("AC-1500"));
        // A null view is allowed; the tap sets RESULT_OK and puts the picked record under
        // item_selected.
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(lookup).getResultCode());
        assertTrue(shadowOf(lookup).getResultIntent().getStringExtra("item_selected").contains("AC-1500"));
    }

    @Test
    public void aNewContactIsAddedToACustomer() throws Exception {
        // Built from the extras naming the owner: type code and customer code.
        ContactNeworEditActivity editor = Robolectric.buildActivity(ContactNeworEditActivity.class, new Intent()
                .putExtra("typeCode", "Customer").putExtra("code", "CUST200")).setup().get();
        ((android.widget.Spinner) editor.findViewById(R.id.contactTypeSpinner)).setSelection(1);
        ((EditText) editor.findViewById(R.id.firstNameEditTxt)).setText("Sunil");
        ((EditText) editor.findViewById(R.id.lastNameEditTxt)).setText("Pawar");
        ((EditText) editor.findViewById(R.id.phoneEditTxt)).setText("9822001122");
        editor.findViewById(R.id.btnSave).performClick();
        waitFor(() -> editor.responseBusinessEntityContact != null);

        assertNotNull(editor.responseBusinessEntityContact.getId());
        // The saved contact belongs to the customer whose code was passed in the intent.
        assertEquals("CUST200", editor.responseBusinessEntityContact.getBusinessEntity().getCode());
        assertEquals("Sunil", editor.responseBusinessEntityContact.getEntityContact().getFirstName());
    }

    @Test
    public void aNewContactOfACustomerShowsTheFaxRowWhenOnlyTheFaxFieldIsEnabled() throws Exception {
        // Loads rolePreferences first, as in the mobile test, so the next line can add the fax
        // feature.
        com.selvimex.privileges.cc_privileges.AccessControlManager.getInstance().isFeatureIncluded(app, "BE_CONTACT_ENABLE_FAX_FIELD");
        com.selvimex.privileges.cc_privileges.AccessControlManager.rolePreferences.getJSONArray("INCLUDED_FEATURES").put("BE_CONTACT_ENABLE_FAX_FIELD");
        ContactNeworEditActivity editor = Robolectric.buildActivity(ContactNeworEditActivity.class, new Intent()
                .putExtra("typeCode", "Customer").putExtra("code", "CUST200")).setup().visible().get();
        // Only the fax row shows; the mobile row stays hidden.
        assertTrue(editor.findViewById(R.id.faxEditTxt).isShown());
        assertFalse(editor.findViewById(R.id.mobileEditTxt).isShown());
    }

    @Test
    public void aCustomerMadeFromADealersNewOrderIsACustomerTheFieldsLookupFindsAndTheSavedOrdersRequester() throws Exception {
        // The shell logged in as dealer1, from whose service tile the new order is made.
        com.selvimex.cxcloud.CxCloudActivity shell = StandIn.loggedInShell("dealer1", "dealer1pass");
        StandIn.blueStar(shell);
        StandIn.catalogs(shell, "BusinessEntityContactType", "CustomerTitle");
        StandIn.tapHomeTile(shell, "SB_SERVICE");
        ListView overview = shell.findViewById(R.id.ov_listview);
        // Taps New in the first row of the service overview list.
        StandIn.tapText(overview.getAdapter().getView(0, null, overview), "New");
        // the order meta (with its lookups) is downloaded first
        waitFor(() -> {
            StandIn.runStartedServices();
            return shadowOf(shell).peekNextStartedActivity() != null;
        });
        com.selvimex.service.serviceorder.activity.ServiceOrder_template_so order = Robolectric.buildActivity(
                com.selvimex.service.serviceorder.activity.ServiceOrder_template_so.class, StandIn.nextStarted(shell)).setup().visible().get();
        // The add icon appears once the order form has drawn its customer field.
        waitFor(() -> order.findViewById(R.id.mzbeaddresses_add_icon) != null);

        order.findViewById(R.id.mzbeaddresses_add_icon).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult adding = shadowOf(order).getNextStartedActivityForResult();
        // The request code the order starts the customer editor with.
        assertEquals(6001, adding.requestCode);
        // Built from the order's intent, so the editor gets the extras the order passed.
        CustomerNewActivity customer = Robolectric.buildActivity(CustomerNewActivity.class, adding.intent).setup().get();
        String name = "Leela Nair " + System.nanoTime();
        ((EditText) customer.findViewById(R.id.businessEntityNameVal)).setText(name);
        customer.customer_view_pager.setCurrentItem(1);
        idle();
        ((EditText) customer.findViewById(R.id.autoCompleteAddressLine1)).setText("14 Baner Road");
        final EditText pin = customer.findViewById(R.id.map_addressZIPCodeVal);
        pin.setText("411045");
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        final EditText city = customer.findViewById(R.id.addressCityVal);
        waitFor(() -> "Pune".equals(city.getText().toString()));
        customer.customer_view_pager.setCurrentItem(2);
        idle();
        ((EditText) customer.findViewById(R.id.firstNameEditTxt)).setText("Leela");
        ((EditText) customer.findViewById(R.id.lastNameEditTxt)).setText("Nair");
        ((EditText) customer.findViewById(R.id.phoneEditTxt)).setText("9876543210");
        shadowOf(customer).clickMenuItem(R.id.customer_save);
        waitFor(() -> customer.isSaveSuccess);
        BusinessEntity made = gson.fromJson(shadowOf(customer).getResultIntent().getStringExtra("BUSINESS_ENTITY_OBJ"), BusinessEntity.class);
        // A customer made from an order is of type Customer.
        assertEquals("Customer", made.getTypeCode());
        // Hands the new customer back to the order, as the framework would when the editor
        // finishes.
        shadowOf(order).receiveResult(adding.intent, shadowOf(customer).getResultCode(), shadowOf(customer).getResultIntent());
        idle();
        // The order's domain JSON holds the new customer as its requester, with the address typed
        // and the saved id.
        JsonObject madeRequester = com.google.gson.JsonParser.parseString(order.domObjJSonString).getAsJsonObject().getAsJsonObject("requester");
        assertEquals("14 Baner Road", madeRequester.getAsJsonObject("address").get("address1").getAsString());
        assertEquals(made.getId().longValue(), madeRequester.get("id").getAsLong());

        // the field's own lookup (customers only) finds the new customer and keeps it the requester
        StandIn.pickCustomer(order, name);
        idle();
        // Save shown in the order's menu; the wait below ends on a showing dialog that is not a
        // progress dialog.
        StandIn.tapShown(order, R.id.menu_save);
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && !(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Confirming the save's dialog starts the saved order's screen, built next from its
        // intent.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        com.selvimex.service.serviceorder.activity.ServiceOrder_template_so saved = Robolectric.buildActivity(
                com.selvimex.service.serviceorder.activity.ServiceOrder_template_so.class, StandIn.nextStarted(order)).setup().get();
        // The saved order's id, read from the domain of the screen opened after saving.
        String id = com.google.gson.JsonParser.parseString(saved.domObjJSonString).getAsJsonObject().get("id").getAsString();
        // The requester as stored with the order: code, name, type and id all of the customer
        // made.
        JsonObject requester = StandIn.stored("/serviceorder?id=" + id).getAsJsonObject("requester");
        assertEquals(made.getCode(), requester.get("code").getAsString());
        assertEquals(name, requester.get("name").getAsString());
        assertEquals("Customer", requester.get("typeCode").getAsString());
        assertEquals(made.getId().longValue(), requester.get("id").getAsLong());
    }

    @Test
    public void aCustomer360TileOfAnOrdersCustomerListsTheCustomersOrdersAndOffersTheirStatusFacet() throws Exception {
        com.selvimex.cxcloud.CxCloudActivity shell = StandIn.loggedInShell("dealer1", "dealer1pass");
        String name = "Gauri " + System.nanoTime();
        JsonObject customer = saveCustomer(name);
        // An order already saved; its requester is pointed at the new customer and saved again
        // before it is opened.
        JsonObject saved = StandIn.savedOrder(shell);
        saved.getAsJsonObject("requester").addProperty("code", customer.get("code").getAsString());
        saved.getAsJsonObject("requester").addProperty("name", name);
        StandIn.send("/serviceorder/save", saved.toString());
        // Opened from the inbox by its entity code, as a user reaches it.
        com.selvimex.service.serviceorder.activity.ServiceOrder_template_so order = StandIn.openOrderFromInbox(shell, saved.get("entityCode").getAsString());
        waitFor(() -> order.findViewById(R.id.mzbeaddresses_show_info_icon) != null);

        order.findViewById(R.id.mzbeaddresses_show_info_icon).performClick();
        Customer360ViewActivity view = Robolectric.buildActivity(Customer360ViewActivity.class, StandIn.nextStarted(order)).setup().get();
        final android.widget.GridView tiles = view.findViewById(R.id.countsGridView);
        // The grid's adapter and the loaded customer both have to be in place before a tile is
        // tapped.
        waitFor(() -> tiles.getAdapter() != null && view.getBusinessEntityObj() != null);
        // Tile 0 opens a search screen over the customer's orders.
        tiles.performItemClick(tiles.getAdapter().getView(0, null, tiles), 0, 0);
        MZGlobalSearchActivity search = Robolectric.buildActivity(MZGlobalSearchActivity.class, StandIn.nextStarted(view)).setup().get();
        // One result: the single order saved for this customer.
        results(search, 1);

        // The refine icon opens the facet list of the results.
        search.findViewById(R.id.txt_refine_search_icon).performClick();
        Intent filter = shadowOf(search).getNextStartedActivity();
        assertEquals(FilterResultsActivity.class.getName(), filter.getComponent().getClassName());
        FilterResultsActivity facets = Robolectric.buildActivity(FilterResultsActivity.class, filter).setup().get();
        // The facet screen's content is a single list, its first child.
        ListView values = (ListView) ((android.view.ViewGroup) facets.findViewById(android.R.id.content)).getChildAt(0);
        // A facet row reads field: value (count), here the one order's status.
        assertEquals("entityStatus: Draft (1)", values.getAdapter().getItem(0));
    }

    @Test
    public void aSupportRequestsPickListSearchKeepsItsKeywordAsAFavouriteInTheHistory() throws Exception {
        MZGlobalSearchActivity search = openPicklistSearchOfASupportRequest();
        // the keywords' filter row opens the product filter, none applied; its clear closes it
        search.findViewById(R.id.mz_filter_layout).performClick();
        GlobalFilterActivity filter = Robolectric.buildActivity(GlobalFilterActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        // firstView takes the first TextView under the content, which holds the no-filter message.
        assertEquals("No product filter is applied", StandIn.firstView(filter.findViewById(android.R.id.content), TextView.class).getText().toString());
        StandIn.tapText(filter.findViewById(android.R.id.content), "Clear filter");
        // Clear filter closes the filter screen.
        assertTrue(filter.isFinishing());
        // the scanner (a device) hands the scanned keyword back; the keywords search it at once
        search.findViewById(R.id.mz_scanner_layout).performClick();
        Intent scan = shadowOf(search).getNextStartedActivityForResult().intent;
        // A scanned keyword comes back as a string under barcodeString.
        shadowOf(search).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("barcodeString", "service kit"));
        results(search, 1);

        // The favourite button in the action bar stars the current keyword.
        search.getSupportActionBar().getCustomView().findViewById(R.id.button_favourite).performClick();
        // the keyword's chip leads back to the keywords, whose history lists it starred
        android.view.ViewGroup chips = search.getSupportActionBar().getCustomView().findViewById(R.id.layout_dynamic_keywords_display);
        // The first chip in the chips' scroll view leads back to the keywords screen.
        StandIn.firstView(chips, android.widget.HorizontalScrollView.class).getChildAt(0).findViewById(0).performClick();
        idle();
        ListView history = search.findViewById(R.id.list_history);
        // The history lists the one keyword searched, as one row.
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
        android.view.ViewGroup row = (android.view.ViewGroup) history.getAdapter().getView(0, null, history);
        // The row's first child shows the favourite icon text.
        assertEquals(search.getString(R.string.ICON_FAVOURITE), ((TextView) row.getChildAt(0)).getText().toString());
        // The keyword database marks it favourite with 1.
        assertEquals(1, search.getMZDbHelper().isFavourite("service kit"));
    }

    @Test
    public void aKeywordTappedInTheHistoryNarrowedByTypingIsTheOneSearched() throws Exception {
        MZGlobalSearchActivity search = openPicklistSearchOfASupportRequest();
        // two keywords searched before; typing narrows the history to the second, which is tapped
        search.getMZDbHelper().saveKeyWord("air filter", 0);
        search.getMZDbHelper().saveKeyWord("service kit", 0);
        EditText keyword = search.getSupportActionBar().getCustomView().findViewById(R.id.searchfield);
        // Typing serv narrows the history to the one keyword containing it.
        keyword.setText("serv");
        ListView history = search.findViewById(R.id.list_history);
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        // Tapping the history row puts the whole keyword into the search field.
        assertEquals("service kit", keyword.getText().toString());
    }

    @Test
    public void aResultOfACustomer360TileOpensItsRecord() throws Exception {
        JsonObject customer = saveCustomer("Gauri " + System.nanoTime());
        // The 360 screen of a customer with one order, the one orderOfCompany saved.
        Customer360ViewActivity view = customer360OfAnOrdersCustomer(customer);
        android.widget.GridView tiles = view.findViewById(R.id.countsGridView);
        // Tile 0 opens the search over this customer's orders.
        tiles.performItemClick(tiles.getAdapter().getView(0, null, tiles), 0, 0);
        MZGlobalSearchActivity search = Robolectric.buildActivity(MZGlobalSearchActivity.class, startedFrom(view, MZGlobalSearchActivity.class)).setup().get();
        ListView found = results(search, 1);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        Intent[] opened = {null};
        waitFor(() -> {
            StandIn.runStartedServices();
            // Once found, opened[0] is kept, so later polls do not take other screens.
            return opened[0] != null || (opened[0] = shadowOf(search).getNextStartedActivity()) != null;
        });
        // The result opens the service order view screen by its action.
        assertEquals("com.selvimex.activity_service_order_view_template_so", opened[0].getAction());
        com.selvimex.service.serviceorder.activity.ServiceOrder_template_so order = Robolectric.buildActivity(
                com.selvimex.service.serviceorder.activity.ServiceOrder_template_so.class, opened[0]).setup().get();
        // The order opened is one whose requester is this customer.
        assertEquals(customer.get("code").getAsString(), com.google.gson.JsonParser.parseString(order.domObjJSonString).getAsJsonObject().getAsJsonObject("requester").get("code").getAsString());
    }

    @Test
    public void aCustomer360TilesOrdersScrolledToTheirSecondPageAreAllStillListedAfterLeavingTheScreenAndComingBack() throws Exception {
        JsonObject customer = saveCustomer("Gauri " + System.nanoTime());
        Customer360ViewActivity view = customer360OfAnOrdersCustomer(customer);
        // the customer has 25 orders: a first page of 20 and a second of 5
        for (int i = 0; i < 24; i++) {
            JsonObject saved = StandIn.savedOrder(view);
            saved.getAsJsonObject("requester").addProperty("code", customer.get("code").getAsString());
            StandIn.send("/serviceorder/save", saved.toString());
        }
        android.widget.GridView tiles = view.findViewById(R.id.countsGridView);
        tiles.performItemClick(tiles.getAdapter().getView(0, null, tiles), 0, 0);
        org.robolectric.android.controller.ActivityController<MZGlobalSearchActivity> controller =
                Robolectric.buildActivity(MZGlobalSearchActivity.class, startedFrom(view, MZGlobalSearchActivity.class)).setup().visible();
        // The first page lists 20 records.
        ListView found = results(controller.get(), 20);
        // Selecting row 19, the last of the first page, makes the list load the second page, 25 in
        // all.
        found.setSelection(19);
        results(controller.get(), 25);
        // another screen is opened over the results and left with back
        android.widget.ListAdapter before = found.getAdapter();
        // Pause and stop, then restart, start and resume, as when a screen opened over the results
        // is left with back.
        controller.pause().stop();
        controller.restart().start().resume();
        // the list is searched again and shown anew
        waitFor(() -> found.getAdapter() != before);
        results(controller.get(), 25);
    }

    /**
     * Native graphics mode, so measureText below gives widths of text as drawn.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aCustomersPhoneAndAddressEditedFromAnOrdersCustomerFieldAreStored() throws Exception {
        // a customer the stand-in holds (one of its orders' customers)
        JsonObject customer = StandIn.stored("/businessentity/retrieve?code=CUST-ASHA");
        // An order of this customer, opened from company1's inbox, whose customer field offers the
        // edit icon.
        com.selvimex.service.serviceorder.activity.ServiceOrder_template_so order = orderOfCompany(customer);
        waitFor(() -> order.findViewById(R.id.mzbeaddresses_edit_icon) != null);
        order.findViewById(R.id.mzbeaddresses_edit_icon).performClick();
        // The editor started from the order's edit icon, other started screens skipped.
        CustomerNewActivity editor = Robolectric.buildActivity(CustomerNewActivity.class, startedFrom(order, CustomerNewActivity.class)).setup().get();
        assertEquals("Asha Rao", ((EditText) editor.findViewById(R.id.businessEntityNameVal)).getText().toString());
        editor.customer_view_pager.setCurrentItem(1);
        idle();
        // the address page: each field under its caption, the customer's address type chosen from its catalog
        android.view.ViewGroup page = (android.view.ViewGroup) editor.findViewById(R.id.txtAddressType).getParent();
        // Each pair is a caption id and the id of its field.
        int[][] captioned = {{R.id.txtAddressType, R.id.addressTypeSpinner}, {R.id.txtCountry, R.id.countrySpinner},
                {R.id.txtAddressState, R.id.addressStateSpinner}, {R.id.txt_residence_conf, R.id.spinner_residence_conf},
                {R.id.txtAddressLine1, R.id.addressLine1Val}, {R.id.txtAddressCity, R.id.addressCityVal}, {R.id.txt_sector, R.id.et_sector}};
        for (int[] field : captioned) {
            assertFalse(((TextView) editor.findViewById(field[0])).getText().toString().isEmpty());
            // The field is the child right after its caption in the same parent.
            assertEquals(page.indexOfChild(editor.findViewById(field[0])) + 1, page.indexOfChild(editor.findViewById(field[1])));
        }
        // the address saved as Shipping with a Home phone and an Apartment residence
        pick(editor, R.id.addressTypeSpinner, "Shipping");
        pick(editor, R.id.phoneTypeSpinner, "Home");
        pick(editor, R.id.spinner_residence_conf, "Apartment");
        // The nanoTime prefix keeps the street unique to this run.
        String street = System.nanoTime() + " FC Road";
        String phone = String.valueOf(9000000000L + System.nanoTime() % 999999999L);
        ((EditText) editor.findViewById(R.id.autoCompleteAddressLine1)).setText(street);
        ((EditText) editor.findViewById(R.id.phoneNoValue)).setText(phone);
        // Back to page 0 before Save.
        editor.customer_view_pager.setCurrentItem(0);
        idle();
        shadowOf(editor).clickMenuItem(R.id.customer_save);
        waitFor(() -> editor.isSaveSuccess);
        // opened again, the address page shows the saved types, and the customer's PIN is known
        order.findViewById(R.id.mzbeaddresses_edit_icon).performClick();
        CustomerNewActivity again = Robolectric.buildActivity(CustomerNewActivity.class, startedFrom(order, CustomerNewActivity.class)).setup().visible().get();
        again.customer_view_pager.setCurrentItem(1);
        // Settled here, mid-test, before the reopened editor's spinners and error view are read.
        StandIn.settle();
        assertEquals("Shipping", picked(again, R.id.addressTypeSpinner));
        assertEquals("Home", picked(again, R.id.phoneTypeSpinner));
        assertEquals("Apartment", picked(again, R.id.spinner_residence_conf));
        // GONE means the customer's PIN is accepted.
        assertEquals(View.GONE, again.findViewById(R.id.errorZipCode).getVisibility());
        // the saved phone reads whole beside the row's Extension field and + and - buttons on the 320 dp screen (text measured as drawn)
        idle();
        EditText phoneField = again.findViewById(R.id.phoneNoValue);
        assertEquals(phone, phoneField.getText().toString());
        // The text's drawn width fits the field's width less its left and right padding, so none
        // of the number is cut off.
        assertTrue(phoneField.getPaint().measureText(phone) <= phoneField.getWidth() - phoneField.getTotalPaddingLeft() - phoneField.getTotalPaddingRight());
        // and so does the Extension field's hint beside it
        EditText extField = again.findViewById(R.id.phoneExtValue);
        String hint = extField.getHint().toString();
        assertEquals("Extension", hint);
        // The same width check for the Extension field's hint.
        assertTrue(extField.getPaint().measureText(hint) <= extField.getWidth() - extField.getTotalPaddingLeft() - extField.getTotalPaddingRight());

        // The stored customer parsed into BusinessEntity, its first address read.
        com.selvimex.domain.common.EntityAddress stored = gson.fromJson(StandIn.stored("/businessentity/retrieve?id=" + customer.get("id").getAsString()), BusinessEntity.class)
                .getAddresses().get(0).getEntityAddress();
        assertEquals(street, stored.getAddress1());
        // The PIN is the customer's own, unchanged by the edit.
        assertEquals("411001", stored.getZip());
        // One phone on the address: the edit replaced the number rather than adding one.
        assertEquals(1, stored.getAddressPhones().size());
        assertEquals(phone, stored.getAddressPhones().get(0).getPhoneValue());
    }

    @Test
    public void aCustomersSavedContactDesignationGenderAndAgeShowPickedOnTheContactPageOfItsEditor() throws Exception {
        JsonObject customer = saveCustomer("Kiran " + System.nanoTime());
        JsonObject contact = customer.getAsJsonArray("beContact").get(0).getAsJsonObject().getAsJsonObject("entityContact");
        // The stored record is changed straight away: the designation's stored value and the
        // gender and age in the contact extension.
        contact.addProperty("contactAttribute1", "Purchase");
        contact.add("extension", gson.toJsonTree(java.util.Map.of("extn02Value", "Male", "extn03Value", "51+")));
        // The id of the record the save answered with.
        String id = item(StandIn.send("/businessentity/save", customer.toString())).get("id").getAsString();
        // Edit mode with the stored record as JSON, as the order's edit icon would open it.
        CustomerNewActivity editor = Robolectric.buildActivity(CustomerNewActivity.class, new Intent().putExtra("IS_IN_EDIT_MODE", true)
                .putExtra("BUSINESS_ENTITY_OBJ", StandIn.stored("/businessentity/retrieve?id=" + id).toString())).setup().visible().get();
        // Page 2 is the contact page.
        editor.customer_view_pager.setCurrentItem(2);
        idle();
        assertEquals("Purchase Officer", picked(editor, R.id.cntct_att1_spinner));
        assertEquals("Male", picked(editor, R.id.genderSpinner));
        assertEquals("51 and over", picked(editor, R.id.ageSpinner));
    }

    /** Chooses the entry of this name in the screen's catalog dropdown. */
    private static void pick(Activity screen, int id, String name) {
        android.widget.Spinner spinner = screen.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++)
            if (name.equals(((com.selvimex.domain.catalog.CatalogEntryCaches) spinner.getItemAtPosition(i)).getEntryName())) spinner.setSelection(i);
        assertEquals(name, picked(screen, id));
    }

    /** Every input and list shown under root has a shown caption just before it in its parent, or a hint in it. */
    private static void assertCaptioned(View root) {
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.Collections.singleton(root));
        while (!views.isEmpty()) {
            View field = views.pop();
            if (field instanceof ViewGroup && !(field instanceof Spinner))
                for (int i = 0; i < ((ViewGroup) field).getChildCount(); i++) views.push(((ViewGroup) field).getChildAt(i));
            if (!field.isShown() || !(field instanceof Spinner || field instanceof EditText && ((EditText) field).getHint() == null)) continue;
            // For a field that is its parent's first child the index is -1; getChildAt then
            // returns null and the assert fails.
            View caption = ((ViewGroup) field.getParent()).getChildAt(((ViewGroup) field.getParent()).indexOfChild(field) - 1);
            assertTrue(root.getResources().getResourceEntryName(field.getId()), caption instanceof TextView && caption.isShown() && ((TextView) caption).getText().length() > 0);
        }
    }

    /**
     * The selected item's entry name; the spinner's items must be CatalogEntryCaches.
     */
    private static String picked(Activity screen, int id) {
        return ((com.selvimex.domain.catalog.CatalogEntryCaches) ((android.widget.Spinner) screen.findViewById(id)).getSelectedItem()).getEntryName();
    }

    /** A new order of this customer, opened by company1 from the service tile's order inbox. */
    private static com.selvimex.service.serviceorder.activity.ServiceOrder_template_so orderOfCompany(JsonObject customer) throws Exception {
        com.selvimex.cxcloud.CxCloudActivity shell = StandIn.loggedInShell("company1", "company1pass");
        StandIn.blueStar(shell);
        StandIn.catalogs(shell, "BusinessEntityContactType", "CustomerTitle", "AddressType", "BSContactDesignation", "BusinessEntityDepartmentType", "PreferredContactMethod", "BS_Gender", "BS_Age");
        JsonObject saved = StandIn.savedOrder(shell);
        saved.getAsJsonObject("requester").addProperty("code", customer.get("code").getAsString());
        StandIn.send("/serviceorder/save", saved.toString());
        // Opened from the inbox by the saved order's entity code.
        return StandIn.openOrderFromInbox(shell, saved.get("entityCode").getAsString());
    }

    /** Customer 360 of this customer, opened from the Customer field of an order of theirs. */
    private static Customer360ViewActivity customer360OfAnOrdersCustomer(JsonObject customer) throws Exception {
        com.selvimex.service.serviceorder.activity.ServiceOrder_template_so order = orderOfCompany(customer);
        waitFor(() -> order.findViewById(R.id.mzbeaddresses_show_info_icon) != null);
        order.findViewById(R.id.mzbeaddresses_show_info_icon).performClick();
        Customer360ViewActivity view = Robolectric.buildActivity(Customer360ViewActivity.class, StandIn.nextStarted(order)).setup().visible().get();
        waitFor(() -> ((android.widget.GridView) view.findViewById(R.id.countsGridView)).getAdapter() != null && view.getBusinessEntityObj() != null);
        return view;
    }

    /** The intent of the screen of this class that the screen started (waiting for it), skipping others. */
    private static Intent startedFrom(Activity screen, Class<?> type) throws InterruptedException {
        Intent[] found = {null};
        waitFor(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(screen).getNextStartedActivity()) != null)
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** Whether a text view under this view shows this text. */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++)
            if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** The search screen's results once it lists this many records. */
    private static ListView results(MZGlobalSearchActivity search, int count) throws InterruptedException {
        waitFor(() -> search.findViewById(R.id.globalSearchListView) != null
                && ((ListView) search.findViewById(R.id.globalSearchListView)).getAdapter() != null
                && ((ListView) search.findViewById(R.id.globalSearchListView)).getAdapter().getCount() == count);
        return search.findViewById(R.id.globalSearchListView);
    }

    /** Opens a new draft support request from dealer1's support inbox and taps its Picklist button; the keywords search it opens. */
    private static MZGlobalSearchActivity openPicklistSearchOfASupportRequest() throws Exception {
        com.selvimex.cxcloud.CxCloudActivity shell = StandIn.loggedInShell("dealer1", "dealer1pass");
        // A draft product-support request saved first; its entity code is how the inbox opens it.
        String code = item(StandIn.send("/supportrequest/save", "{\"entityType\":\"SupportRequest\",\"entityCategory\":\"ProductSupport\",\"entityStatus\":\"Draft\","
                + "\"requester\":{\"name\":\"Asha\"},\"serviceRequests\":[{\"complaintDescription\":\"Filter\",\"product\":[{\"serialNumber\":\"SN-S1\",\"model\":\"AC1500\"}],\"parts\":[]}]}"))
                .get("entityCode").getAsString();
        StandIn.openFromInbox(shell, "SB_SUPPORT_MAIN", null, code);
        com.selvimex.support.meta.activity.SupportTemplateActivity request = Robolectric.buildActivity(
                com.selvimex.support.meta.activity.SupportTemplateActivity.class, StandIn.nextStarted(shell)).setup().visible().get();
        View[] picklist = {null};
        // The Picklist button is found by its form button tag once the form has drawn it.
        waitFor(() -> (picklist[0] = tagged(request.getWindow().getDecorView(), "Picklist")) != null);
        picklist[0].performClick();
        return Robolectric.buildActivity(MZGlobalSearchActivity.class, StandIn.nextStarted(request)).setup().get();
    }

    /** The first view under this one whose form button carries this action. */
    private static View tagged(View view, String action) {
        // The tag is read under the mzbtn key, where form buttons keep their action.
        if (action.equals(view.getTag(com.selvimex.androidutils.R.id.mzbtn))) return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = tagged(((android.view.ViewGroup) view).getChildAt(i), action);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void aModelLookupAProviderMultiLookupADateARequestTypeFromItsCatalogAndAScannedSerialAreFilledIntoAnOrderAndSaved() throws Exception {
        com.selvimex.cxcloud.CxCloudActivity shell = StandIn.loggedInShell("dealer1", "dealer1pass");
        StandIn.blueStar(shell);
        JsonObject saved = StandIn.savedOrder(shell);
        com.selvimex.service.serviceorder.activity.ServiceOrder_template_so order = StandIn.openOrderFromInbox(shell, saved.get("entityCode").getAsString());
        // More than 2 pages, since pages up to 2 are used below.
        waitFor(() -> order.content_frag_pager.getAdapter() != null && order.content_frag_pager.getAdapter().getCount() > 2);

        // false jumps without the pager animation.
        order.content_frag_pager.setCurrentItem(1, false);
        android.widget.Spinner[] type = new android.widget.Spinner[1];
        // The request type spinner on page 1 with its catalog's 4 entries; position 2 is the type
        // the domain is checked for.
        waitFor(() -> (type[0] = spinnerOf(pageView(order, 1))) != null && type[0].getAdapter() != null && type[0].getAdapter().getCount() == 4);
        type[0].setSelection(2);
        idle();
        // The domain JSON takes the chosen type's value.
        waitFor(() -> order.domObjJSonString.contains("\"requestType\":\"Installation\""));

        EditText[] model = new EditText[1];
        waitFor(() -> (model[0] = editTextOf(fieldView(pageView(order, 1), "modelLookup"))) != null);
        model[0].setText("AC-1500");
        // The search action starts the model lookup for a result.
        model[0].onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        org.robolectric.shadows.ShadowActivity.IntentForResult looking = shadowOf(order).getNextStartedActivityForResult();
        LookupSearchResultDisplayActivity picker = Robolectric.buildActivity(LookupSearchResultDisplayActivity.class, looking.intent).setup().get();
        final ListView found = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        // Hands the picked model back to the order, as the framework would.
        shadowOf(order).receiveResult(looking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> order.domObjJSonString.contains("\"model\":\"AC-1500\""));

        // the service provider is picked from the multi-lookup's tabs (dealers, companies)
        EditText[] provider = new EditText[1];
        waitFor(() -> (provider[0] = editTextOf(fieldView(pageView(order, 1), "providerLookup"))) != null);
        provider[0].setText("Service");
        provider[0].onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        org.robolectric.shadows.ShadowActivity.IntentForResult choosing = shadowOf(order).getNextStartedActivityForResult();
        // The provider field starts the lookup in its multi-tab form.
        assertTrue(choosing.intent.getBooleanExtra("IS_MULTI_TAB_LOOKUP", false));
        LookupSearchResultDisplayActivity tabs = Robolectric.buildActivity(LookupSearchResultDisplayActivity.class, choosing.intent).setup().get();
        // One list serves every tab; tapping a tab changes what it lists.
        final ListView dealers = StandIn.firstView(tabs.findViewById(android.R.id.content), ListView.class);
        waitFor(() -> dealers.getAdapter() != null && dealers.getAdapter().getCount() == 1);
        StandIn.tapText(tabs.findViewById(android.R.id.content), "Company");
        // Each tab lists one record, shown as code and name joined by a bar.
        waitFor(() -> dealers.getAdapter().getCount() == 1 && "CMP100  |  Bluestar Service Company".equals(dealers.getAdapter().getItem(0)));
        StandIn.tapText(tabs.findViewById(android.R.id.content), "Dealer");
        waitFor(() -> dealers.getAdapter().getCount() == 1 && "DLR100  |  Service Dealer 100".equals(dealers.getAdapter().getItem(0)));
        dealers.performItemClick(null, 0, 0);
        // The dealer picked is handed back to the order.
        shadowOf(order).receiveResult(choosing.intent, shadowOf(tabs).getResultCode(), shadowOf(tabs).getResultIntent());
        waitFor(() -> order.domObjJSonString.contains("\"code\":\"DLR100\""));

        // the resolved date is picked in the date field's picker
        EditText[] resolved = new EditText[1];
        waitFor(() -> (resolved[0] = editTextOf(fieldView(pageView(order, 1), "resolvedDate"))) != null);
        resolved[0].performClick();
        // Tapping the date field shows a date picker dialog, the latest dialog.
        android.app.DatePickerDialog picking = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 2 is stored below as 03.
        picking.updateDate(2026, 2, 14);
        picking.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitFor(() -> order.domObjJSonString.contains("\"resolvedDate\":\"03-14-2026\""));

        order.content_frag_pager.setCurrentItem(2, false);
        waitFor(() -> pageView(order, 2) != null);
        // The add button of page 2 offers two options in a bottom sheet: scan first, Manual
        // second.
        pageView(order, 2).findViewById(R.id.floatingAddSectionButton).performClick();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView options = sheet.findViewById(R.id.bottomSheetOptListView);
        assertEquals(2, options.getAdapter().getCount());
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult scanning = shadowOf(order).getNextStartedActivityForResult();
        // Option 0 starts the camera scanner screen for a result.
        assertEquals(com.selvimex.androidutils.barcodescanner.CameraTestActivity.class.getName(), scanning.intent.getComponent().getClassName());
        ArrayList<String> scanned = new ArrayList<>();
        scanned.add("SN-SCAN-42");
        // Here the scan result is a string list under barcodeString, each entry a scanned serial.
        shadowOf(order).receiveResult(scanning.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("barcodeString", scanned));
        waitFor(() -> order.domObjJSonString.contains("SN-SCAN-42"));
        // Manual adds a row to type into; the rows, drawn again, show the scanned serial
        pageView(order, 2).findViewById(R.id.floatingAddSectionButton).performClick();
        ListView manual = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bottomSheetOptListView);
        // Option 1, Manual, adds an empty product row to type into.
        manual.performItemClick(manual.getAdapter().getView(1, null, manual), 1, 1);
        idle();
        // the scanned product's page (after the order's own) shows its serial, the added one takes a typed serial
        order.content_frag_pager.setCurrentItem(3, false);
        waitFor(() -> editTextOf(fieldView(pageView(order, 3), "productSerialNumber")) != null
                && "SN-SCAN-42".equals(editTextOf(fieldView(pageView(order, 3), "productSerialNumber")).getText().toString()));
        order.content_frag_pager.setCurrentItem(4, false);
        EditText[] typed = {null};
        waitFor(() -> (typed[0] = editTextOf(fieldView(pageView(order, 4), "productSerialNumber"))) != null);
        typed[0].setText("SN-HAND-7");
        waitFor(() -> order.domObjJSonString.contains("SN-HAND-7"));
        // the BLUESTAR tenant's menu shows its own Save
        StandIn.tapShown(order, R.id.menu_save);

        // Waits until the stored order holds the typed serial, since the save answers after the
        // tap.
        waitFor(() -> StandIn.stored("/serviceorder?id=" + saved.get("id").getAsString()).toString().contains("SN-HAND-7"));
        JsonObject stored = StandIn.stored("/serviceorder?id=" + saved.get("id").getAsString());
        assertEquals("Installation", stored.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().get("requestType").getAsString());
        assertEquals("AC-1500", stored.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().getAsJsonArray("product").get(0).getAsJsonObject().get("model").getAsString());
        // Products in order: index 0 carries the model looked up, 1 the scanned serial, 2 the
        // typed one.
        assertEquals("SN-SCAN-42", stored.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().getAsJsonArray("product").get(1).getAsJsonObject().get("serialNumber").getAsString());
        assertEquals("SN-HAND-7", stored.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().getAsJsonArray("product").get(2).getAsJsonObject().get("serialNumber").getAsString());
        assertEquals("03-14-2026", stored.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().get("resolvedDate").getAsString());
        assertEquals("DLR100", stored.getAsJsonObject("provider").get("code").getAsString());
        // The provider kept is the dealer, with its type code.
        assertEquals("Dealer", stored.getAsJsonObject("provider").get("typeCode").getAsString());
    }

    /** The view of the record screen's page at this position, null while it is not made. */
    private static View pageView(com.selvimex.service.serviceorder.activity.ServiceOrder_template_so screen, int position) {
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("SECTION_INDEX", -1) == position && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * First EditText found depth-first; a null view gives null, so a field not drawn yet keeps a
     * wait going.
     */
    private static EditText editTextOf(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextOf(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /**
     * First Spinner found depth-first, null when there is none or the view is null.
     */
    private static android.widget.Spinner spinnerOf(View view) {
        if (view instanceof android.widget.Spinner) return (android.widget.Spinner) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.Spinner found = spinnerOf(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /**
     * A customer saved with one primary contact and one address with a mobile phone; the name is
     * put into the JSON text as it is.
     */
    private JsonObject saveCustomer(String name) {
        String body = "{\"typeCode\":\"Customer\",\"isActive\":\"Y\",\"intl\":[{\"name\":\"" + name + "\"}],"
                + "\"beContact\":[{\"entityContact\":{\"firstName\":\"Ravi\",\"lastName\":\"Rao\",\"phone\":\"9812345678\",\"contactType\":\"Primary\"}}],"
                + "\"addresses\":[{\"entityAddress\":{\"address1\":\"1 MG Road\",\"city\":\"Pune\",\"zip\":\"411045\",\"addressPhones\":[{\"phoneType\":\"Mobile\",\"phoneValue\":\"9812345678\"}]}}]}";
        // item takes the saved record out of the save's answer.
        return item(StandIn.send("/businessentity/save", body));
    }

    /**
     * First Button found depth-first; null when the tree has none.
     */
    private View findButton(View view) {
        if (view instanceof Button) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        // Runs the main looper's tasks due now; delayed work is left to waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
