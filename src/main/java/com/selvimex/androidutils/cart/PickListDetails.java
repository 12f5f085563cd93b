package com.selvimex.androidutils.cart;

import com.selvimex.domain.partscatalog.PickListTemp;

/**
 * Process-wide holder of the cart being shown: the signed-in user's pick list and the temporary
 * pick list of a guest.
 */
public class PickListDetails {

    private static PickListDetails instance = new PickListDetails();

    private PickListTemp pickList = new PickListTemp();
    private PickListTemp pickListTemp = new PickListTemp();

    public static PickListDetails getInstance() {
        return instance;
    }

    public PickListTemp getPickList() {
        return pickList;
    }

    public PickListTemp getPickListTemp() {
        return pickListTemp;
    }
}
