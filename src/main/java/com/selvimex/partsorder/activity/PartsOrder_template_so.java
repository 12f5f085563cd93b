package com.selvimex.partsorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.common.SBNavUtils;
import com.selvimex.dywidgets.MZActivity;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.dywidgets.NewShipmentActivity;
import com.selvimex.domain.partscatalog.PickListItem;
import com.selvimex.domain.purchaseorder.PurchaseOrder;
import com.selvimex.domain.purchaseorder.PurchaseOrderItem;
import com.selvimex.dywidgets.MZBaseDyActivity;
import com.selvimex.partsorder.common.PartsRecordSave;
import com.selvimex.partscatalog.R;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.privileges.cc_privileges.Access_Control_Key_Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * A parts order's screen: its sections (the parts order definition, META_JSON or the one stored
 * for PURCHASE_ORDER) drawn over the order (DOMAIN_OBJECT), headed by its code and status; an opened saved
 * order becomes a recent one. Its menu saves or submits the order (PartsRecordSave); New Shipment (for
 * holders of PARTS_ORDER_NEW_SHIPMENT) opens the shipment screen on the order.
 */
public class PartsOrder_template_so extends MZActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SB_NAME = "PURCHASE_ORDER";
        String order = withCartLines(this, getIntent().getStringExtra("DOMAIN_OBJECT"));
        if (order != null)
            domObjJSonString = order;
        super.onCreate(savedInstanceState);
        PartsRecordSave.show(this);
    }

    /**
     * A new order from the cart (FROM_CART, PICK_LIST_JSON) gets the cart lines as SBNavUtils adds
     * them to an opened order; null when the screen was not opened from the cart.
     */
    public static String withCartLines(MZBaseDyActivity screen, String order) {
        SBNavUtils navUtils = new SBNavUtils();
        List<PickListItem> cartItems = navUtils.getCartItemsListToAdd(screen.getIntent().getExtras());
        if (cartItems == null)
            return null;
        PurchaseOrder newOrder = screen.getGson().fromJson(order, PurchaseOrder.class);
        List<PurchaseOrderItem> orderItems = new ArrayList<>();
        for (PickListItem item : cartItems)
            orderItems.add(navUtils.getPickListItemObj(item));
        newOrder.setOrderItems(orderItems);
        return screen.getGson().toJson(newOrder);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return onCreateOrderMenu(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onOrderMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /** The order screens' menu: Save, Submit and, for holders of PARTS_ORDER_NEW_SHIPMENT, New Shipment. */
    public static boolean onCreateOrderMenu(MZBaseDyActivity screen, Menu menu) {
        screen.getMenuInflater().inflate(R.menu.parts_order_menu, menu);
        menu.findItem(R.id.menu_new_shipment).setVisible(AccessControlManager.getInstance()
                .isAccessAllowed(screen, Access_Control_Key_Constants.PARTS_ORDER_NEW_SHIPMENT, null, null));
        return true;
    }

    /** Save, Submit, or New Shipment, which opens the shipment screen (its definition new_shipment_meta.json: weight, carrier) on the order. */
    public static boolean onOrderMenuItem(MZBaseDyActivity screen, MenuItem item) {
        if (item.getItemId() == R.id.menu_new_shipment) {
            MZDataController.getInstance().setDomObjJSonString(screen.domObjJSonString);
            screen.startActivity(new Intent(screen, NewShipmentActivity.class).putExtra("MODE", Constants.NEW_MODE_CONSTATNT)
                    .putExtra("META_JSON", CommonUtilities.getInstance().getJsonFromLoaddedAssets(screen, "new_shipment_meta.json"))
                    .putExtra("BRANDING_JSON", CommonUtilities.getInstance().getJsonFromLoaddedAssets(screen, "new_shipment_branding.json")));
            return true;
        }
        if (item.getItemId() == R.id.mode_save || item.getItemId() == R.id.mode_submit) {
            PartsRecordSave.save(screen, item.getItemId() == R.id.mode_submit);
            return true;
        }
        return false;
    }
}
