/*
 * Keeps one BusinessEntity that other screens reach through the static instance;
 * CustomerAddressListFragment reads it. The entity comes from BUSINESS_ENTITY_OBJ JSON, or else is
 * a new active entity of TYPE_CODE. A view pager shows the summary, address and contact pages, and
 * drops the contact page for a bluestar client in edit mode. isDataValid checks the held entity
 * into localErrorList. saveCustomerDetails posts an entity, replaces the held one with the
 * server's copy on success, and tells the listener on either outcome.
 */
package com.selvimex.components.customer;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.businessentity.BusinessEntityAddress;
import com.selvimex.domain.businessentity.BusinessEntityContact;
import com.selvimex.domain.common.EntityAddress;
import com.selvimex.domain.common.EntityContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Creates or edits a customer (business entity): pages summary, address and, unless a bluestar
 * customer is edited, contact, in a view pager. Extras: TYPE_CODE + IS_IN_NEW_MODE for a new one,
 * BUSINESS_ENTITY_OBJ + IS_IN_EDIT_MODE for an existing one, IS_BUSINESS_ENTITY, ACTION_BAR_NAME,
 * IS_USER_SESION_INFO_REQRD. Saving posts the entity to /businessentity/save; the saved entity
 * goes back to the caller as BUSINESS_ENTITY_OBJ (RESULT_OK).
 */
public class CustomerNewActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this activity, so a
     * newer instance stays reachable; getInstance returns null when no activity is live.
     */
    private static CustomerNewActivity instance;

    public Typeface typeFace;
    public ViewPager customer_view_pager;
    public TextView addIcon;
    public BusinessEntity businessEntity;
    public boolean isBlueStar;
    public boolean isViewPagerRequied = true;
    public boolean isContactInBEEdit = true;
    /**
     * True only after the last save returned SUCCESS with at least one item; false before any save
     * and after a failed one.
     */
    public boolean isSaveSuccess;
    public boolean IS_IN_EDIT_MODE;
    public boolean IS_IN_NEW_MODE;
    public boolean IS_BUSINESS_ENTITY;
    public boolean IS_USER_SESION_INFO_REQRD;
    /**
     * Keyed by the field keys the pages look up; an empty map means the last check passed.
     */
    public HashMap<String, AppMessage> localErrorList = new HashMap<String, AppMessage>();
    /**
     * The server's messages from the last failed save; set to null at the start of every completed
     * save.
     */
    public List<AppMessage> serverSideAppMessagesList;

    public static CustomerNewActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/ccmize.ttf");
        isBlueStar = Utils.getInstance().isAClient("bluestar");
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        IS_IN_EDIT_MODE = extras.getBoolean("IS_IN_EDIT_MODE", false);
        // New mode defaults to the opposite of edit mode, so with neither extra given the screen
        // starts in new mode.
        IS_IN_NEW_MODE = extras.getBoolean("IS_IN_NEW_MODE", !IS_IN_EDIT_MODE);
        IS_BUSINESS_ENTITY = extras.getBoolean("IS_BUSINESS_ENTITY", false);
        IS_USER_SESION_INFO_REQRD = extras.getBoolean("IS_USER_SESION_INFO_REQRD", false);
        if (extras.getString("BUSINESS_ENTITY_OBJ") != null) {
            businessEntity = new Gson().fromJson(extras.getString("BUSINESS_ENTITY_OBJ"), BusinessEntity.class);
        }
        // Also reached in edit mode when BUSINESS_ENTITY_OBJ is missing, so the held entity is
        // never null after onCreate; TYPE_CODE may itself be null.
        if (businessEntity == null) {
            businessEntity = new BusinessEntity();
            businessEntity.setTypeCode(extras.getString("TYPE_CODE"));
            businessEntity.setIsActive("Y");
        }
        setContentView(R.layout.customer_new_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(extras.getString("ACTION_BAR_NAME") != null ? extras.getString("ACTION_BAR_NAME")
                    : getString(R.string.STRING_CUSTOMER_SUMMARY));
        }
        addIcon = (TextView) findViewById(R.id.customer_add_icon);
        addIcon.setTypeface(typeFace);
        customer_view_pager = (ViewPager) findViewById(R.id.customer_view_pager);
        // Final so the adapter can read it. A bluestar client editing a customer gets two pages;
        // every other case gets three.
        final boolean withContact = !(isBlueStar && IS_IN_EDIT_MODE);
        // A limit of 2 keeps every page of a three-page pager alive, so fragments are not rebuilt
        // while the user swipes.
        customer_view_pager.setOffscreenPageLimit(2);
        customer_view_pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new CustomerSummaryFragment();
                } else if (position == 1) {
                    return new CustomerAddressFragment();
                }
                // Position 2 and any higher position give the contact page; getCount decides
                // whether position 2 exists at all.
                return new CustomerContactFragment();
            }

            @Override
            public int getCount() {
                return withContact ? 3 : 2;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.customer_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public BusinessEntity getBusinessEntity() {
        return businessEntity;
    }

    public void setBusinessEntity(BusinessEntity businessEntity) {
        this.businessEntity = businessEntity;
    }

    /**
     * Checks the fields a customer needs before it is saved (name; first contact's first name and
     * phone; first address's line 1 and zip) and keeps a message per missing field in
     * localErrorList under the keys the pages show them by.
     */
    public boolean isDataValid() {
        // A new map on each call, so messages from an earlier check do not survive after the field
        // has been filled.
        localErrorList = new HashMap<String, AppMessage>();
        BusinessEntity be = businessEntity;
        // Only the name of the first intl entry counts; a null entity is also reported as a
        // missing name.
        if (be == null || be.getIntl() == null || be.getIntl().isEmpty() || isBlank(be.getIntl().get(0).getName())) {
            addError("BE_NAME", R.string.msg_customer_name_required);
        }
        // Contact fields are required only while the pager has more than two pages, that is, when
        // the contact page exists; before the adapter is set, contacts are not checked.
        if (be != null && customer_view_pager != null && customer_view_pager.getAdapter() != null && customer_view_pager.getAdapter().getCount() > 2) {
            List<BusinessEntityContact> contacts = be.getBeContact();
            EntityContact contact = contacts != null && !contacts.isEmpty() && contacts.get(0) != null ? contacts.get(0).getEntityContact() : null;
            if (contact == null || isBlank(contact.getFirstName())) {
                addError("entityContact_firstName", R.string.msg_contact_first_name_required);
            }
            if (contact == null || isBlank(contact.getPhone())) {
                addError("entityContact_phone", R.string.msg_contact_phone_required);
            }
        }
        List<BusinessEntityAddress> addresses = be != null ? be.getAddresses() : null;
        // Only the first address is checked; a null list, an empty list or a null first entry all
        // report both address errors.
        EntityAddress address = addresses != null && !addresses.isEmpty() && addresses.get(0) != null ? addresses.get(0).getEntityAddress() : null;
        if (address == null || isBlank(address.getAddress1())) {
            addError("beAddress_0_entityAddress_addressLine1", R.string.msg_address_line1_required);
        }
        if (address == null || isBlank(address.getZip())) {
            addError("beAddress_0_entityAddress_zip", R.string.msg_address_zip_required);
        }
        return localErrorList.isEmpty();
    }

    private boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private void addError(String key, int messageId) {
        AppMessage appMessage = new AppMessage();
        appMessage.setFieldKey(key);
        appMessage.setShortDesc(getString(messageId));
        // Every local message gets severity 5; because the field key is also the map key, each
        // field holds at most one message.
        appMessage.setSeverity(5);
        localErrorList.put(key, appMessage);
    }

    /**
     * Posts the entity to /businessentity/save. On success the saved entity replaces the held one
     * and is handed back to the caller; on failure the answer's messages are kept and shown.
     */
    public void saveCustomerDetails(BusinessEntity entity, final CustomerChangeListener customerChangeListener) {
        // Final because the callback reuses it to convert the reply.
        final Gson gson = new Gson();
        Bundle args = new Bundle();
        args.putString("URL", "/businessentity/save");
        args.putString("postString", gson.toJson(entity));
        new GenericPostDataAsyncTaskPost(this, args, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int percentProgress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                // Cleared first, so stale server messages never sit beside a successful save.
                serverSideAppMessagesList = null;
                // Success needs a meta status of SUCCESS, in any case, and at least one item; the
                // first item is taken as the saved entity.
                if (response != null && response.getMeta() != null && "SUCCESS".equalsIgnoreCase(response.getMeta().getStatus())
                        && response.getItems() != null && !response.getItems().isEmpty()) {
                    // The item is written to JSON and read back as a BusinessEntity; the held
                    // entity is replaced, not merged.
                    businessEntity = gson.fromJson(gson.toJson(response.getItems().get(0)), BusinessEntity.class);
                    isSaveSuccess = true;
                    Intent result = new Intent();
                    result.putExtra("BUSINESS_ENTITY_OBJ", gson.toJson(businessEntity));
                    // The result is set but the activity keeps running; a later failed save does
                    // not clear it, so the caller still gets the last saved entity on finish.
                    setResult(RESULT_OK, result);
                    CommonUtilities.getInstance().showDialog(CustomerNewActivity.this, null, getString(R.string.MSG_INFO),
                            getString(R.string.msg_customer_saved), getString(R.string.MSG_OK));
                } else {
                    isSaveSuccess = false;
                    String message = getString(R.string.msg_customer_not_saved);
                    if (response != null && response.getMeta() != null && response.getMeta().getAppMessages() != null
                            && !response.getMeta().getAppMessages().isEmpty()) {
                        // Copied into a new list that the pages can read after the response is
                        // gone.
                        serverSideAppMessagesList = new ArrayList<AppMessage>(response.getMeta().getAppMessages());
                        // The dialog shows the first server message when it has a short
                        // description; otherwise it shows the generic not-saved text.
                        if (serverSideAppMessagesList.get(0).getShortDesc() != null) {
                            message = serverSideAppMessagesList.get(0).getShortDesc();
                        }
                    }
                    CommonUtilities.getInstance().showDialog(CustomerNewActivity.this, null, getString(R.string.MSG_INFO), message,
                            getString(R.string.MSG_OK));
                }
                // Runs after the dialog is requested, on success and failure alike, so the page
                // can refresh its fields or show serverSideAppMessagesList.
                if (customerChangeListener != null) {
                    customerChangeListener.onBusinessEntityTaskCompleted();
                }
            }
        }).execute();
    }
}
