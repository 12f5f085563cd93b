package com.selvimex.domain.partscatalog;

import com.selvimex.domain.purchaseorder.PurchaseOrderItemSerial;

/**
 * A product serial a cart line (plan) is bought for.
 */
public class PickListItemSerial extends PurchaseOrderItemSerial {
}
