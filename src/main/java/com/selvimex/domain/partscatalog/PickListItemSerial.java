package com.selvimex.domain.partscatalog;

/**
 * A product serial a cart line (plan) is bought for.
 */
public class PickListItemSerial {
    private Long itemProdId;
    private String itemProdCode;

    public Long getItemProdId() {
        return itemProdId;
    }

    public void setItemProdId(Long itemProdId) {
        this.itemProdId = itemProdId;
    }

    public String getItemProdCode() {
        return itemProdCode;
    }

    public void setItemProdCode(String itemProdCode) {
        this.itemProdCode = itemProdCode;
    }
}
