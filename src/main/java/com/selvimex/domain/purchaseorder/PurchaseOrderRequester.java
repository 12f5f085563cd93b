package com.selvimex.domain.purchaseorder;

/**
 * The business entity that places a purchase order.
 */
public class PurchaseOrderRequester extends PurchaseOrderParty {
}
