/*
 * On first creation it adds the main Customer 360 fragment, with the launch intent's extras as its
 * arguments; after a recreation the fragment manager restores that fragment instead. The activity
 * also serves as a shared store. A static instance reference lets fragments and adapters read and
 * write the customer, its contacts and products, and the display counts, all of which stay null
 * until set. That reference and the static back-arrow view are cleared on destroy only while they
 * still belong to this instance.
 */
package com.selvimex.customer360.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.customer360.R;
import com.selvimex.customer360.fragment.Customer360ViewFragment;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.businessentity.BusinessEntityContact;
import com.selvimex.domain.product.ProductSerial;

import java.util.List;

/**
 * Customer 360: hosts Customer360ViewFragment (extras CUSTOMER_ID, CUSTOMER_REF handed on) and
 * its section pages in content_frame_cust360_info, and keeps what they share: the customer, its
 * contacts and products and their counts. Started by the action ACTIVITY_CUSTOMER_360_VIEW
 * (SBNavUtils.openCustomer360View).
 */
public class Customer360ViewActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before the first
     * creation and after the current instance is gone.
     */
    private static Customer360ViewActivity instance;
    /**
     * Public static view shared with other classes; it is cleared together with instance so it
     * does not outlive the activity.
     */
    public static TextView text_back_arrow_img;

    private BusinessEntity businessEntityObj;
    private List<BusinessEntityContact> businessEntityContactList;
    private List<ProductSerial> productSerialList;
    private String contactInfoCount;
    private String productsCount;

    public static Customer360ViewActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the fragment transaction so that code run by the fragment can already reach
        // the activity through getInstance.
        instance = this;
        setContentView(R.layout.customer360_view_activity);
        text_back_arrow_img = (TextView) findViewById(R.id.text_back_arrow_img);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.label_customer_360);
        }
        // When state is restored, the fragment manager re-adds the earlier fragment; replacing it
        // here would discard that fragment's restored state.
        if (savedInstanceState == null) {
            Customer360ViewFragment fragment = new Customer360ViewFragment();
            // An empty bundle is used when the activity is launched without extras, so the
            // fragment always receives non-null arguments.
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame_cust360_info, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If a later instance has already replaced the static reference, clearing it here would
        // leave that live instance unreachable, so both fields are nulled only when they still
        // point at this activity.
        if (instance == this) {
            instance = null;
            text_back_arrow_img = null;
        }
    }

    /**
     * The customer's code (CUSTOMER_REF, else the loaded customer's code): the searches for its
     * contacts and products filter by it.
     */
    public String getCustomerRef() {
        // Example: CUSTOMER_REF "  " is blank after trim, so with a loaded customer whose code is
        // "C100" the result is "C100". With no customer loaded, the blank string itself is
        // returned.
        String ref = getIntent().getStringExtra("CUSTOMER_REF");
        if ((ref == null || ref.trim().isEmpty()) && businessEntityObj != null) {
            ref = businessEntityObj.getCode();
        }
        return ref;
    }

    public String getNameFromCatalog(String catalogName, String code) {
        String name = CatalogUtils.getInstance().getNameFromCatalog(this, catalogName, code);
        // Falls back to the raw code when the catalog gives null or an empty name, so an unknown
        // code "XY" is shown as "XY".
        return name != null && !name.isEmpty() ? name : code;
    }

    public BusinessEntity getBusinessEntityObj() {
        return businessEntityObj;
    }

    public void setBusinessEntityObj(BusinessEntity businessEntityObj) {
        this.businessEntityObj = businessEntityObj;
    }

    public void setBusinessEntityContactList(List<BusinessEntityContact> businessEntityContactList) {
        this.businessEntityContactList = businessEntityContactList;
    }

    public List<ProductSerial> getProductSerialList() {
        return productSerialList;
    }

    public void setProductSerialList(List<ProductSerial> productSerialList) {
        this.productSerialList = productSerialList;
    }

    public String getContactInfoCount() {
        return contactInfoCount;
    }

    public void setContactInfoCount(String contactInfoCount) {
        this.contactInfoCount = contactInfoCount;
    }

    public String getProductsCount() {
        return productsCount;
    }

    public void setProductsCount(String productsCount) {
        this.productsCount = productsCount;
    }
}
