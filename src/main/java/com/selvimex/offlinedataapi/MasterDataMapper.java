package com.selvimex.offlinedataapi;

import java.util.ArrayList;

/**
 * The entity-to-table map of downloaded master data (kept as JSON in the MASTERMAPPER preference).
 */
public class MasterDataMapper {

    private ArrayList<MasterDataTableName> masterDataTableNameArrayList = new ArrayList<>();

    public ArrayList<MasterDataTableName> getMasterDataTableNameArrayList() {
        return masterDataTableNameArrayList;
    }
}
